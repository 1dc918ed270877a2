package com.pridelia.mb.app;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.pridelia.mb.StandInTest;
import com.pridelia.mb.bean.send.GetCodeSend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandIn;

public class CoreTest extends StandInTest {

	/** netServer posts a send bean as a form and reads the reply, carrying the session that login set. */
	@Test
	public void netServerPostsBeanWithSession() throws Exception {
		login("demo", "demo123");
		AppContext app = AppContext.getInstance();
		String reply = app.netServer(new GetCodeSend("13900000009", "注册"), "http://app.example/saas/moble/sendSmsValidation.action");
		assertTrue(reply, reply.contains("\"result\":true"));
		assertNotNull(StandIn.lastSms("13900000009"));
		String tree = app.netServer(null, "http://saas.example/saas/moble/showOrgUser.action");
		assertTrue(tree, tree.contains("张小明"));
	}

	/** netServerContentAndImagesFiles sends the bean's fields as text parts and the pictures and files as parts. */
	@Test
	public void contentAndFilesAreSentAsParts() throws Exception {
		login("demo", "demo123");
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File pic = new File(dir, "p.jpg");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		File doc = new File(dir, "说明.txt");
		Files.write(doc.toPath(), "附件内容".getBytes("UTF-8"));
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("shareContent", "周报已上传");
		fields.put("copyUserIds", "4");
		String reply = AppContext.getInstance().netServerContentAndImagesFiles(fields, "http://saas.example/saas/moble/addShare.action",
				new ArrayList<String>(Arrays.asList(pic.getPath())), new ArrayList<String>(Arrays.asList(doc.getPath())));
		assertTrue(reply, reply.contains("\"result\":true"));
		List<Map<String, Object>> shares = StandIn.table("shares");
		Map<String, Object> s = shares.get(shares.size() - 1);
		assertEquals("周报已上传", s.get("shareContent"));
		assertEquals(1, ((List<?>) s.get("pics")).size());
		Map<?, ?> f = (Map<?, ?>) ((List<?>) s.get("files")).get(0);
		assertEquals("说明.txt", f.get("fileName"));
	}

	/** A reply other than 200 becomes an AppException of kind http with its status. */
	@Test
	public void non200IsHttpException() {
		try {
			AppContext.getInstance().netServer(null, "http://app.example/saas/moble/noSuchAction.action");
			fail();
		} catch (AppException e) {
			assertEquals(AppException.TYPE_HTTP_CODE, e.getType());
			assertEquals(404, e.getCode());
		}
	}
}
