/*
 * Runs tests like RobolectricTestRunner, but keeps org.apache.http out of Robolectric's
 * instrumenting class loader. Those classes then come from the test class path instead of
 * android-all. StandInTest and PhotosTest run with this runner.
 */
package com.pridelia.mb;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Leaves org.apache.http to httpclient/httpcore 4.x (android-all has 2008 copies of some of its classes). */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
