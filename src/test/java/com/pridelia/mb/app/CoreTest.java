package com.pridelia.mb.app;

import static org.junit.Assert.*;

import com.pridelia.mb.StandInTest;
import com.pridelia.mb.bean.send.GetCodeSend;

import org.junit.Test;

import standin.StandIn;

public class CoreTest extends StandInTest {

	/** netServer posts a send bean as a form and reads the reply, carrying the session that login set. */
	@Test
	public void netServerPostsBeanWithSession() throws Exception {
		login("demo", "demo123");
		AppContext app = AppContext.getInstance();
		String reply = app.netServer(new GetCodeSend("13900000009", "注册"), "https://app.example/saas/moble/sendSmsValidation.action");
		assertTrue(reply, reply.contains("\"result\":true"));
		assertNotNull(StandIn.lastSms("13900000009"));
		String tree = app.netServer(null, "https://saas.example/saas/moble/showOrgUser.action");
		assertTrue(tree, tree.contains("张小明"));
	}

	/** A reply other than 200 becomes an AppException of kind http with its status. */
	@Test
	public void non200IsHttpException() {
		try {
			AppContext.getInstance().netServer(null, "https://app.example/saas/moble/noSuchAction.action");
			fail();
		} catch (AppException e) {
			assertEquals(AppException.TYPE_HTTP_CODE, e.getType());
			assertEquals(404, e.getCode());
		}
	}
}
