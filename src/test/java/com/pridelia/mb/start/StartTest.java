/*
 * Robolectric tests that drive the app's start screens through login, changing a default password,
 * registering by email or phone, recovering a password by SMS or email, the terms page, auto-login
 * from a saved account and the update offer. The helpers type into views, click, wait for toasts,
 * message dialogs or started activities, and read shared preferences. Each test checks both what
 * the screens show and the records read back through StandIn.find and StandIn.table. Before each
 * test the saved-login preference files are cleared and the started-activity queue is drained, so
 * no test sees another test's login or intents.
 */
package com.pridelia.mb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridelia.mb.StandInTest;
import com.pridelia.mb.activity.FindPasswordActivity;
import com.pridelia.mb.activity.RegisterActivity;
import com.pridelia.mb.activity.RegisterForMobileActivity;
import com.pridelia.mb.activity.SetPasswordActivity;
import com.pridelia.mb.main.FindPasswordUiActivity;
import com.pridelia.mb.main.Login;
import com.pridelia.mb.main.MainActivity;
import com.pridelia.mb.main.UiActivity;
import com.pridelia.mb.main.Welcome;
import com.pridelia.mb.setup.UpdateDefaultPwdActivity;
import com.saas.mainpage.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandIn;

/**
 * awaitTrue, used by every waiting helper, comes from the StandInTest base class.
 */
public class StartTest extends StandInTest {
	/**
	 * JUnit makes a new instance for each test, so this context is fetched again per test.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void noSavedAccount() {
		// commit() writes synchronously, so the files are empty before the test body runs; the
		// loop that follows consumes every intent left in the queue by earlier tests.
		for (String p : new String[] { "MAP_SHARE_LOGIN_TAG", "cookie", "entId" })
			app.getSharedPreferences(p, 0).edit().clear().commit();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
	}

	/** Awaits the start of an activity of class c (others started meanwhile are passed over). */
	Intent started(Class<?> c) throws Exception {
		// The lambda cannot assign a captured local, so the result goes into this one-slot array.
		Intent[] found = { null };
		awaitTrue(() -> {
			// Each poll consumes every queued intent, and intents for other classes are dropped. A
			// later match overwrites an earlier one. A test that awaits two screens must therefore
			// await them in the order they start.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) found[0] = i;
			return found[0] != null;
		}, 15000);
		return found[0];
	}

	/**
	 * Works for EditText fields because they are TextViews; an id outside the layout gives a
	 * NullPointerException.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void toast(String text) throws Exception {
		// Only the latest toast is compared, so a toast already replaced by a newer one cannot
		// match.
		awaitTrue(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** Awaits the app's message dialog, checks its text and presses its first button. */
	static void dialog(String message) throws Exception {
		// Requiring the custom message view passes over any other dialog that is showing without
		// it.
		awaitTrue(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_message) != null, 10000);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) d.findViewById(R.id.tv_custom_dialog_message)).getText().toString());
		// The flows under test continue only after the positive button is pressed.
		d.findViewById(R.id.btn_custom_dialog_positive).performClick();
	}

	String pref(String file, String key) {
		// A missing key reads as "", so asserting "" means nothing was saved.
		return app.getSharedPreferences(file, 0).getString(key, "");
	}

	Login logIn(String account, String password) {
		// setup() runs create, start and resume. Each call builds a fresh Login, and the instance
		// is returned so callers can check isFinishing.
		Login l = Robolectric.buildActivity(Login.class).setup().get();
		type(l, R.id.login_username, account);
		type(l, R.id.login_password, password);
		l.findViewById(R.id.login_btn).performClick();
		return l;
	}

	/** Asks for a text code on the screen and types the one the stand-in "sent". */
	void smsCode(Activity a, String phone) throws Exception {
		type(a, R.id.cet_phoneregisterfragment_phone, phone);
		a.findViewById(R.id.tv_phoneregisterfragment_getverification).performClick();
		// Waiting for the toast ensures the code has been sent before StandIn.lastSms is read for
		// this phone.
		toast("验证码已发送");
		type(a, R.id.cet_phoneregisterfragment_verification, StandIn.lastSms(phone));
	}

	@Test
	public void loginRefusesEmptyAndWrongThenLogsIn() throws Exception {
		// Each attempt waits for its own toast before the next attempt, so the two messages are
		// checked in order.
		logIn("clerk", "");
		toast("请输入密码");
		logIn("clerk", "wrong");
		toast("用户名或密码错误");
		// A failed login must leave no session cookie saved.
		assertEquals("", pref("cookie", "JSESSIONID"));
		Login l = logIn("clerk", "clerk123");
		started(MainActivity.class);
		// Login finishes itself once MainActivity is started.
		assertTrue(l.isFinishing());
		assertEquals("5", pref("entId", "userId"));
		assertEquals("1", pref("entId", "entId"));
		assertEquals("0", pref("entId", "admin"));
		assertEquals("clerk123", pref("MAP_SHARE_LOGIN_TAG", "MAP_LOGIN_PASSWORD"));
	}

	@Test
	public void defaultPasswordMustBeChangedFirst() throws Exception {
		logIn("newbie", "123456");
		// The intent from started() is passed to buildActivity, so the screen receives the same
		// extras the app sent.
		UpdateDefaultPwdActivity u = Robolectric.buildActivity(UpdateDefaultPwdActivity.class, started(UpdateDefaultPwdActivity.class)).setup().get();
		toast(app.getString(R.string.change_default_password_toast));
		type(u, R.id.newpwd, "newbie2024");
		type(u, R.id.confirmnewpwd, "newbie2024");
		u.findViewById(R.id.submit).performClick();
		started(Login.class);
		toast("密码修改成功，请重新登录");
		Map<String, Object> user = StandIn.find("users", "account", "newbie");
		assertEquals("newbie2024", user.get("password"));
		// With defaultPwd cleared, the next login goes straight to MainActivity.
		assertEquals(false, user.get("defaultPwd"));
		logIn("newbie", "newbie2024");
		started(MainActivity.class);
	}

	@Test
	public void loginOpensRegisterAndFindPasswordScreens() throws Exception {
		Login l = Robolectric.buildActivity(Login.class).setup().get();
		// ids and screens are parallel arrays: clicking ids[i] must start screens[i]. Two screen
		// pairs share simple names across packages, hence the qualified names.
		int[] ids = { R.id.login_register, R.id.login_register_email, R.id.login_register_phone, R.id.login_findpwd_phone, R.id.login_findpwd_email };
		Class<? extends Activity>[] screens = new Class[] { RegisterActivity.class, com.pridelia.mb.main.RegisterActivity.class, RegisterForMobileActivity.class,
				FindPasswordActivity.class, com.pridelia.mb.main.FindPasswordActivity.class };
		for (int i = 0; i < ids.length; i++) {
			l.findViewById(ids[i]).performClick();
			// Building each started screen checks that it sets up from the app's own intent.
			Robolectric.buildActivity(screens[i], started(screens[i])).setup();
		}
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		ViewPager vp = (ViewPager) r.findViewById(R.id.vp_registeractivity_viewpager);
		assertEquals("手机号注册", vp.getAdapter().getPageTitle(0));
		assertEquals("邮箱注册", vp.getAdapter().getPageTitle(1));
	}

	@Test
	public void registerByEmailThenLogIn() throws Exception {
		com.pridelia.mb.main.RegisterActivity a = Robolectric.buildActivity(com.pridelia.mb.main.RegisterActivity.class).setup().get();
		RegisterActivity tabs = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Runs posted main-thread work before the fields are looked up by id.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String[] names = { "alice", "bob" };
		Activity[] screens = { a, tabs };
		// The same steps run on both register screens, each with its own user.
		for (int i = 0; i < 2; i++) {
			type(screens[i], R.id.username, names[i]);
			type(screens[i], R.id.email, names[i] + "@mail.example");
			type(screens[i], R.id.password, names[i] + "pass1");
			type(screens[i], R.id.repassword, names[i] + "pass2");
			screens[i].findViewById(R.id.regitser_btn).performClick();
			toast("两次密码输入不一致！"); // mended at once, the next tap registers
			type(screens[i], R.id.repassword, names[i] + "pass1");
			screens[i].findViewById(R.id.regitser_btn).performClick();
			dialog("注册成功，请查收邮件");
			// The UiActivity intent must carry pageFlag "mail", and the register screen must
			// finish.
			assertEquals("mail", started(UiActivity.class).getStringExtra("pageFlag"));
			assertTrue(screens[i].isFinishing());
			// The account is found by name, and the typed email must be stored on it.
			assertEquals(names[i] + "@mail.example", StandIn.find("users", "account", names[i]).get("email"));
			logIn(names[i], names[i] + "pass1");
			started(MainActivity.class);
		}
	}

	@Test
	public void registerByPhoneThenLogIn() throws Exception {
		RegisterActivity tabs = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		RegisterForMobileActivity m = Robolectric.buildActivity(RegisterForMobileActivity.class).setup().get();
		Activity[] screens = { tabs, m };
		// names and phones are parallel, one new user per screen.
		String[] names = { "carol", "dave" }, phones = { "13900000021", "13900000022" };
		for (int i = 0; i < 2; i++) {
			type(screens[i], R.id.cet_phoneregisterfragment_username, names[i]);
			smsCode(screens[i], phones[i]);
			type(screens[i], R.id.cet_phoneregisterfragment_password, names[i] + "pass1");
			type(screens[i], R.id.cet_phoneregisterfragment_ensurepassword, names[i] + "pass1");
			screens[i].findViewById(R.id.btn_phoneregisterfragment_register).performClick();
			// After the success toast the screen finishes and the user exists, looked up by phone.
			toast(app.getString(R.string.register_submsg));
			assertTrue(screens[i].isFinishing());
			assertEquals(names[i], StandIn.find("users", "phone", phones[i]).get("account"));
			logIn(names[i], names[i] + "pass1");
			started(MainActivity.class);
		}
	}

	@Test
	public void findPasswordBySmsThenLogIn() throws Exception {
		FindPasswordActivity f = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		// This phone belongs to the account "worker", whose password is checked below.
		smsCode(f, "13800000006");
		f.findViewById(R.id.btn_findpasswordbyphone_submit).performClick();
		Intent next = started(SetPasswordActivity.class);
		// The phone typed on the first screen must reach SetPasswordActivity as the mobilePhone
		// extra.
		assertEquals("13800000006", next.getStringExtra("mobilePhone"));
		SetPasswordActivity s = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
		type(s, R.id.newpwd, "worker2024");
		type(s, R.id.confirmnewpwd, "worker2024");
		s.findViewById(R.id.submit).performClick();
		toast("密码修改成功");
		assertTrue(s.isFinishing());
		// The new password must be stored on the account, and logging in with it must reach
		// MainActivity.
		assertEquals("worker2024", StandIn.find("users", "account", "worker").get("password"));
		logIn("worker", "worker2024");
		started(MainActivity.class);
	}

	@Test
	public void findPasswordByEmailSendsMail() throws Exception {
		com.pridelia.mb.main.FindPasswordActivity f = Robolectric.buildActivity(com.pridelia.mb.main.FindPasswordActivity.class).setup().get();
		type(f, R.id.findword_email, "boss@saas.example");
		f.findViewById(R.id.next_btn).performClick();
		dialog("密码已发送到您的邮箱，请查收");
		assertEquals("mail", started(FindPasswordUiActivity.class).getStringExtra("pageFlag"));
		// The first row of the mails table must be addressed to the email typed on the screen.
		assertEquals("boss@saas.example", StandIn.table("mails").get(0).get("to"));
	}

	@Test
	public void termsShowTheBundledPage() throws Exception {
		RegisterForMobileActivity m = Robolectric.buildActivity(RegisterForMobileActivity.class).setup().get();
		m.findViewById(R.id.tv_phoneregisterfragment_agreement).performClick();
		UiActivity u = Robolectric.buildActivity(UiActivity.class, started(UiActivity.class)).setup().get();
		// The terms link loads a bundled asset URL in the WebView, not a remote page.
		assertEquals("file:///android_asset/html/fuwutiaokuan.html", shadowOf((WebView) u.findViewById(R.id.webview1)).getLastLoadedUrl());
		// Reading the same asset proves the file exists and holds HTML.
		assertTrue(new String(app.getAssets().open("html/fuwutiaokuan.html").readAllBytes(), "UTF-8").contains("<html"));
	}

	@Test
	public void savedAccountWithALargeIdKeepsItWhole() throws Exception {
		// The demo row is copied into a new map, so the original row is not changed. The copy gets
		// an eight-digit id and its own account name.
		Map<String, Object> big = new LinkedHashMap<>(StandIn.find("users", "account", "demo"));
		big.put("id", 12345678);
		big.put("account", "big");
		StandIn.table("users").add(big);
		// With a saved name and password, Welcome logs in on its own without the Login screen.
		app.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).edit()
				.putString("MAP_LOGIN_USERNAME", "big").putString("MAP_LOGIN_PASSWORD", "demo123").commit();
		Robolectric.buildActivity(Welcome.class).setup();
		started(MainActivity.class);
		// The id must be saved as the full decimal string "12345678".
		assertEquals("12345678", app.getSharedPreferences("entId", 0).getString("userId", ""));
	}

	@Test
	public void newerVersionOffersDownloadThenGoesOn() throws Exception {
		// Raising the newest version code makes Welcome offer an update. The finally block puts 1
		// back so later tests see no offer.
		StandIn.settings().put("newestVersionCode", 2);
		try {
			Robolectric.buildActivity(Welcome.class).setup();
			awaitTrue(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("软件版本更新", ((TextView) d.findViewById(R.id.tv_custom_dialog_title)).getText().toString());
			assertEquals("修复已知问题\n优化登录速度", ((TextView) d.findViewById(R.id.tv_custom_dialog_message)).getText().toString());
			// Pressing the positive button starts the download, which must post a notification
			// using the down_notify layout.
			d.findViewById(R.id.btn_custom_dialog_positive).performClick();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("智管360开始下载更新", n.tickerText);
			assertEquals(R.layout.down_notify, n.contentView.getLayoutId());
			// After the download begins, the app still goes on to Login.
			started(Login.class);
		} finally {
			StandIn.settings().put("newestVersionCode", 1);
		}
	}
}
