package com.pridelia.mb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/** Base of the app's tests: the stand-in backend runs, fresh from its seed, for each test class. */
@RunWith(AppTestRunner.class)
public abstract class StandInTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		StandIn.stop();
	}

	/** Lets what a test's background work posts (image loads, replies) run inside that test, not in the next one's set-up. */
	@After
	public void drainMainLooper() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** No session, password or code travels where others can read it; the update check carries none of them. */
	@After
	public void nothingSentInTheClear() {
		Set<String> exposed = new TreeSet<>(StandIn.EXPOSED);
		StandIn.EXPOSED.clear();
		exposed.remove("checkAppVersion");
		assertEquals("asked over plain HTTP or with the session in the URL", Collections.emptySet(), exposed);
	}

	/** Runs the main looper, 100 ms of its clock at a time, until cond holds; fails after ms. */
	public static void awaitTrue(BooleanSupplier cond, long ms) throws InterruptedException {
		long deadline = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	public static void await(BooleanSupplier cond) throws InterruptedException {
		awaitTrue(cond, 15000);
	}

	/** Logs in as utils.UpdateManager does and saves the same prefs; returns the JSESSIONID. */
	public static String login(String account, String password) throws Exception {
		HttpPost post = new HttpPost("https://saas.example/saas/security/userLoginMB.action");
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("userName", account),
				new BasicNameValuePair("password", password), new BasicNameValuePair("deviceToken", "test")), "utf-8"));
		HttpResponse res = HttpClients.createDefault().execute(post);
		Map<?, ?> reply = new Gson().fromJson(EntityUtils.toString(res.getEntity(), "utf-8"), Map.class);
		assertTrue("login failed: " + reply.get("msg"), (Boolean) reply.get("result"));
		Map<?, ?> o = (Map<?, ?>) reply.get("object");
		String session = res.getFirstHeader("Set-Cookie").getValue().replaceAll("JSESSIONID=([^;]*).*", "$1");
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("entId", Context.MODE_PRIVATE).edit()
				.putString("userId", ((Double) o.get("userId")).intValue() + "")
				.putString("entId", ((Double) o.get("entId")).intValue() + "")
				.putString("userName", o.get("name") + "").putString("admin", o.get("admin") + "").commit();
		c.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit().putString("JSESSIONID", session).commit();
		c.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).edit()
				.putString("MAP_LOGIN_USERNAME", account).putString("MAP_LOGIN_PASSWORD", password).commit();
		return session;
	}
}
