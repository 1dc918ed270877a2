/*
 * Robolectric tests drive the profile, password, phone-binding and feedback screens through their
 * views, then check both the on-screen text and the rows that StandIn stores. Each test first logs
 * in with the inherited login helper, then builds the screen and clicks the way a user would. When
 * a screen starts another one, the test takes the started Intent and hands the callee's result
 * back with receiveResult, because the test has to deliver that result itself. Static helpers read
 * and type text by view id, compare the latest toast, and write a small PNG into the cache
 * directory for the picture steps.
 */
package com.pridelia.mb.setup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pridelia.mb.StandInTest;
import com.pridelia.mb.activity.BindPhoneNumberActivity;
import com.pridelia.mb.activity.FeedbackActivity;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.view.CommonTitleBarView;
import com.pridelia.mb.view.imageshow.BaseTools;
import com.pridelia.mb.widget.selectphoto.CropImageActivity;
import com.saas.mainpage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

public class SetupTest extends StandInTest {

	/**
	 * Casts the view to TextView, so an id that points at another view type throws
	 * ClassCastException instead of returning text.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Looks only at the most recent toast, so a matching toast followed by any other toast gives
	 * false. Because s is the receiver of equals, a missing toast (null) gives false instead of
	 * throwing.
	 */
	static boolean toasted(String s) {
		return s.equals(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Writes a 40×30 ARGB_8888 bitmap as PNG to cache/pic.png and returns its absolute path. Each
	 * call overwrites the same file, so every caller gets the same path.
	 */
	static String picture() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		// Closing the stream before returning makes sure the PNG is fully written before any
		// screen decodes it.
		out.close();
		return f.getAbsolutePath();
	}

	/**
	 * Builds the profile screen and waits up to 5000 ms for the account field to show the expected
	 * account. After that, later reads see the loaded user data instead of empty fields.
	 */
	static UpdateUserActivity profile(String account) throws Exception {
		UpdateUserActivity a = Robolectric.setupActivity(UpdateUserActivity.class);
		awaitTrue(() -> account.equals(text(a, R.id.account)), 5000);
		return a;
	}

	@Test
	public void editProfileSavesAndTellsTheDrawer() throws Exception {
		login("demo", "demo123");
		UpdateUserActivity a = profile("demo");
		// The seeded phone and birth date must show before anything is edited, which proves the
		// profile was loaded from the stored user.
		assertEquals("13800000001", text(a, R.id.phone));
		assertEquals("1990-05-12", text(a, R.id.birth));
		type(a, R.id.username, "张大明");
		((RadioButton) a.findViewById(R.id.girl)).setChecked(true);
		type(a, R.id.myHomeUrl, "https://demo.example");
		// Tapping birth opens a date dialog. Confirming it without moving the picker sets today's
		// date, so the expected text is today in yyyy-MM-dd form, and the same value is checked
		// later in the stored row.
		a.findViewById(R.id.birth).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, text(a, R.id.birth));
		// picture: album, then crop
		a.findViewById(R.id.userimage1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_avatar_album).performClick();
		// The album choice starts an ACTION_PICK intent. Answering it with a file Uri for the
		// generated PNG makes the profile screen start the crop screen next.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture()))));
		Intent cropping = shadowOf(a).getNextStartedActivity();
		// The crop screen is built from the exact intent the profile screen started, so it gets
		// the same extras. Its result intent is then returned against that same intent.
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
		crop.findViewById(R.id.btn_crop_ok).performClick();
		shadowOf(a).receiveResult(cropping, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

		type(a, R.id.username, ""); // refused, then mended and saved at once
		a.findViewById(R.id.save).performClick();
		// The empty name is caught on the device before any request is sent, so the toast can be
		// checked at once without waiting.
		assertTrue(toasted("姓名不能为空!"));
		type(a, R.id.username, "张大明");
		a.findViewById(R.id.save).performClick();
		// Saving includes the picture upload and a server round trip. Finishing only happens on
		// success, so the wait is longer here (10000 ms).
		awaitTrue(a::isFinishing, 10000);
		assertTrue(toasted("修改成功"));
		// The profile screen must also send a broadcast with ACTION_SETTINGIMAGHEAD. Any one
		// broadcast with that action meets the check, however many others were sent.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> Constant.ACTION_SETTINGIMAGHEAD.equals(i.getAction())));
		// The stored row shows what was sent: the girl radio is saved as 女, birth is today's date,
		// and the cropped picture becomes a path under upload/.
		Map<String, Object> u = StandIn.find("users", "account", "demo");
		assertEquals("张大明", u.get("name"));
		assertEquals("女", u.get("sex"));
		assertEquals("https://demo.example", u.get("myHomeUrl"));
		assertEquals(today, u.get("birth"));
		assertTrue(String.valueOf(u.get("photo")).startsWith("upload/"));
	}

	/**
	 * Fills the old password, the new one and the confirmation with the same value, then submits.
	 * It returns without waiting, so each caller waits for the dialog or toast it expects.
	 */
	UpdatePwdActivity changePassword(String old, String npassword) {
		UpdatePwdActivity a = Robolectric.setupActivity(UpdatePwdActivity.class);
		type(a, R.id.oldpwd, old);
		type(a, R.id.newpwd, npassword);
		type(a, R.id.confirmnewpwd, npassword);
		a.findViewById(R.id.submit).performClick();
		return a;
	}

	@Test
	public void changePasswordThenTheNewOneLogsIn() throws Exception {
		login("boss", "boss123");
		changePassword("boss123", "bossNew123");
		// The success dialog only appears after the server replies, so the test waits for it
		// before reading its message.
		awaitTrue(() -> ShadowDialog.getLatestDialog() != null, 5000);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("密码修改成功", ((TextView) d.findViewById(R.id.tv_custom_dialog_message)).getText().toString());
		// Logging in again with the new password shows that the stored password really changed.
		login("boss", "bossNew123");
	}

	@Test
	public void newPasswordIsMeasuredWithoutItsSpaces() throws Exception {
		login("clerk", "clerk123");
		// "abcd efg" is 8 characters long but only 7 without the space. A rejection under the 8–20
		// rule therefore shows that spaces are not counted, and since the check happens on the
		// device, the stored password stays the same.
		changePassword("clerk123", "abcd efg");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("密码长度应为8-20个字符之间", ((TextView) d.findViewById(R.id.tv_custom_dialog_message)).getText().toString());
		assertEquals("clerk123", StandIn.find("users", "account", "clerk").get("password"));
	}

	@Test
	public void wrongOldPasswordShowsServerMessageAndChangesNothing() throws Exception {
		login("clerk", "clerk123");
		// A wrong old password is rejected by the server, so the test waits for the server's toast
		// and then confirms the stored password has not changed.
		changePassword("wrong123", "clerkNew123");
		awaitTrue(() -> toasted("原密码错误"), 5000);
		assertEquals("clerk123", StandIn.find("users", "account", "clerk").get("password"));
	}

	/**
	 * Builds the binding screen from the given intent, enters the phone number, asks for a code
	 * and waits for the sent toast. After that, StandIn.lastSms(phone) holds the code that was
	 * sent.
	 */
	BindPhoneNumberActivity sendCode(Intent bind, String phone) throws Exception {
		BindPhoneNumberActivity b = Robolectric.buildActivity(BindPhoneNumberActivity.class, bind).setup().get();
		type(b, R.id.cet_activity_bindphonenumber_phone, phone);
		b.findViewById(R.id.tv_activity_bindphonenumber_getverification).performClick();
		awaitTrue(() -> toasted("验证码已发送"), 5000);
		return b;
	}

	@Test
	public void bindPhoneFromTheProfile() throws Exception {
		login("worker", "worker123");
		UpdateUserActivity a = profile("worker");
		// Tapping the phone field starts the binding screen. The test keeps that intent so the
		// result it passes back later matches the request.
		a.findViewById(R.id.phone).performClick();
		Intent bind = shadowOf(a).getNextStartedActivity();
		String phone = "13912345678";
		BindPhoneNumberActivity b = sendCode(bind, phone);
		type(b, R.id.cet_activity_bindphonenumber_verification, StandIn.lastSms(phone));
		b.findViewById(R.id.btn_activity_bindphonenumbe_submit).performClick();
		awaitTrue(b::isFinishing, 5000);
		// The binding screen's result code and intent go back to the profile screen, which updates
		// its phone field from them.
		shadowOf(a).receiveResult(bind, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		assertEquals(phone, text(a, R.id.phone));
		assertEquals(phone, StandIn.find("users", "account", "worker").get("phone"));
	}

	@Test
	public void wrongCodeShowsServerMessageAndChangesNothing() throws Exception {
		login("admin", "admin123");
		String phone = "13911112222";
		BindPhoneNumberActivity b = sendCode(new Intent(RuntimeEnvironment.getApplication(), BindPhoneNumberActivity.class)
				.putExtra("phoneNumber", "13800000002"), phone);
		// Adding 1 modulo 1,000,000 and padding to six digits always gives a different six-digit
		// code. For example, 012345 becomes 012346 and 999999 wraps to 000000.
		String wrong = String.format("%06d", (Integer.parseInt(StandIn.lastSms(phone)) + 1) % 1000000);
		type(b, R.id.cet_activity_bindphonenumber_verification, wrong);
		b.findViewById(R.id.btn_activity_bindphonenumbe_submit).performClick();
		awaitTrue(() -> toasted("验证码错误"), 5000);
		// After a wrong code the screen stays open, and the stored phone keeps the value that was
		// passed in as the phoneNumber extra.
		assertFalse(b.isFinishing());
		assertEquals("13800000002", StandIn.find("users", "account", "admin").get("phone"));
	}

	@Test
	public void feedbackWithAPicture() throws Exception {
		login("demo", "demo123");
		// BaseTools.bimp is static and survives between tests. Clearing its path list first means
		// this feedback carries exactly the one picture added here.
		BaseTools.bimp.getDrr().clear();
		BaseTools.bimp.getDrr().add(picture());
		FeedbackActivity f = Robolectric.setupActivity(FeedbackActivity.class);
		type(f, R.id.et_activity_feedback_content, "希望增加夜间模式");
		((CommonTitleBarView) f.findViewById(R.id.common_title_bar)).getRightTextView().performClick();
		// The title bar's right text submits the feedback, and the screen finishes after the
		// upload and save succeed.
		awaitTrue(f::isFinishing, 10000);
		assertTrue(toasted(f.getString(R.string.feedback_submsg)));
		// Exactly one suggestion must exist, with the typed content and one entry in pics.
		List<Map<String, Object>> s = StandIn.table("suggestions");
		assertEquals(1, s.size());
		assertEquals("希望增加夜间模式", s.get(0).get("content"));
		assertEquals(1, ((List<?>) s.get(0).get("pics")).size());
	}
}
