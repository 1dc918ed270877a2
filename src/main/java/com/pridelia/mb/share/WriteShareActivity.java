package com.pridelia.mb.share;

import com.pridelia.mb.base.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 写分享
 */
public class WriteShareActivity extends BaseActivity {

	public static class MyFileUtils {

		/**
		 * 把src复制为dst
		 */
		public static void copy(File src, File dst) throws IOException {
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(dst);
				try {
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}
}
