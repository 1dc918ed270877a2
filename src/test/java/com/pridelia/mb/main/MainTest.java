/*
 * Exercises the main screen under Robolectric: its four tabs, the back-twice exit, the workbench
 * count, app entries opened after an access check, the title-bar popup and the side drawer. open
 * starts StandIn, logs in and builds MainActivity. next waits for the next started intent, because
 * app entries start their screen only after the access check returns. openApp combines both and is
 * public for use by other test classes. Expected values such as the approval count and the
 * installed apps come from StandIn data.
 */
package com.pridelia.mb.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridelia.mb.StandInTest;
import com.pridelia.mb.activity.AccessResultActivity;
import com.pridelia.mb.activity.FeedbackActivity;
import com.pridelia.mb.activity.SignInActivity;
import com.pridelia.mb.approve.MyWorkActivity;
import com.pridelia.mb.attendance.AddJournalActivity;
import com.pridelia.mb.attendance.JournalListActivity;
import com.pridelia.mb.setup.UpdatePwdActivity;
import com.pridelia.mb.setup.UpdateUserActivity;
import com.pridelia.mb.share.ShareActivity;
import com.pridelia.mb.view.TitleBarView;
import com.saas.mainpage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.StandIn;

/** Main screen: tabs, drawer, title popup, workbench count, apps behind the access check. */
public class MainTest extends StandInTest {

	static MainActivity open(String account, String password) throws Exception {
		StandIn.start();
		login(account, password);
		// Built after login, so the screen starts as the logged-in user.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Waits for the next started activity (after the access check's round trip). */
	static Intent next(MainActivity a) throws InterruptedException {
		final Intent[] i = new Intent[1];
		// Each getNextStartedActivity call removes one intent from the queue; the lambda stores
		// the one found.
		await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Logs in, opens 我的应用 on the main screen and taps the entry; returns what it starts after the access check. */
	public static Intent openApp(String account, String password, int entry) throws Exception {
		MainActivity a = open(account, password);
		// The fourth tab is 我的应用.
		a.tabs.getChildAt(3).performClick();
		await(() -> a.findViewById(entry) != null && a.findViewById(entry).isShown());
		a.findViewById(entry).performClick();
		Intent i = next(a);
		while (shadowOf(a).getNextStartedActivityForResult() != null) ; // the starts are queued for results too
		// The same start may also be queued for results; emptying that queue keeps a later
		// for-result read from returning it again.
		return i;
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsAndBackTwiceExits() throws Exception {
		MainActivity a = open("demo", "demo123");
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tabs);
		assertEquals(4, tabs.getChildCount());
		assertEquals("时间轴", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("我的应用", ((TextView) tabs.getChildAt(3)).getText().toString());
		// Static call: the count shows on the first tab without going through the activity
		// instance.
		MainActivity.showMessageCount(3); // unread messages: the count shows on 时间轴's tab
		// The badge is the second child of the first tab.
		assertEquals("3", ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		assertTrue(tabs.getChildAt(1).isSelected());
		// Selecting the second tab starts SessionService.
		assertEquals(SessionService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		// The first back press leaves the activity running; only the second one finishes it and
		// stops the service.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
		assertEquals(SessionService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void workbenchCountsAndOpensMyWork() throws Exception {
		MainActivity a = open("demo", "demo123");
		a.tabs.getChildAt(1).performClick();
		// The badge fills in after loading; "4" is the count this account's data yields.
		await(() -> a.findViewById(R.id.approve_count) != null && "4".equals(text(a, R.id.approve_count)));
		a.findViewById(R.id.mywork_approve).performClick();
		Intent i = next(a);
		assertEquals(MyWorkActivity.class.getName(), i.getComponent().getClassName());
		// The workbench passes "apply" as pageFlag, while the app entry in the next test passes
		// "myapprove".
		assertEquals("apply", i.getStringExtra("pageFlag"));
	}

	@Test
	public void appsOpenBehindAccessCheck() throws Exception {
		MainActivity a = open("demo", "demo123");
		a.tabs.getChildAt(3).performClick();
		await(() -> a.findViewById(R.id.kq) != null && a.findViewById(R.id.kq).isShown());
		// Pairs of entry id and expected screen; after each click the test waits for its intent.
		Object[][] apps = { { R.id.app_approve, MyWorkActivity.class }, { R.id.journal, JournalListActivity.class },
				{ R.id.kq, SignInActivity.class }, { R.id.share, ShareActivity.class } };
		for (Object[] app : apps) {
			a.findViewById((Integer) app[0]).performClick();
			Intent i = next(a);
			assertEquals(((Class<?>) app[1]).getName(), i.getComponent().getClassName());
			if (app[1] == MyWorkActivity.class) assertEquals("myapprove", i.getStringExtra("pageFlag"));
		}
	}

	@Test
	public void adminSeesPlatformLinkForAppNotInstalled() throws Exception {
		MainActivity a = open("admin", "admin123");
		// Set after the activity is built but before the tap, so the access check sees a list
		// without 10, the share app's id asserted in userWithoutTheAppSeesNoAccess.
		StandIn.DB.put("apps", Arrays.asList(2, 6, 8, 11)); // the company has not installed 分享
		a.tabs.getChildAt(3).performClick();
		await(() -> a.findViewById(R.id.share) != null && a.findViewById(R.id.share).isShown());
		a.findViewById(R.id.share).performClick();
		Intent i = next(a);
		// The not-installed case passes the havenoinstall text as the code extra.
		assertEquals(a.getString(R.string.havenoinstall), i.getStringExtra("code"));
		AccessResultActivity r = Robolectric.buildActivity(AccessResultActivity.class, i).setup().get();
		TextView t = (TextView) r.findViewById(R.id.tv_accessresultactivity_result);
		assertTrue(t.getText().toString().contains("完成安装"));
		// The result text carries a link span; its first URL is the platform login page.
		assertEquals("https://portal.example//saas//security//login.jsp", ((Spanned) t.getText()).getSpans(0, t.length(), URLSpan.class)[0].getURL());
	}

	@Test
	public void userWithoutTheAppSeesNoAccess() throws Exception {
		Intent i = openApp("clerk", "clerk123", R.id.share);
		assertEquals(AccessResultActivity.class.getName(), i.getComponent().getClassName());
		// The share entry's app id is 10.
		assertEquals(10, i.getIntExtra("appid", 0));
		AccessResultActivity r = Robolectric.buildActivity(AccessResultActivity.class, i).setup().get();
		assertEquals(r.getString(R.string.havenoaccess), i.getStringExtra("code"));
		// The title shows the app's name and the result view shows the no-access text.
		assertEquals("分享", ((TextView) r.findViewById(R.id.tv_common_title_center)).getText().toString());
		assertEquals(r.getString(R.string.havenoaccess), ((TextView) r.findViewById(R.id.tv_accessresultactivity_result)).getText().toString());
	}

	@Test
	public void titlePopupOpensNewJournal() throws Exception {
		MainActivity a = open("demo", "demo123");
		((TitleBarView) a.findViewById(R.id.common_title_bar)).getRightClickableArea().performClick();
		// The popup is read from the application's shadow, the most recent one shown.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) p.getContentView();
		assertEquals("我要签到", ((TextView) items.getChildAt(0)).getText().toString());
		// The third popup item opens a new journal.
		items.getChildAt(2).performClick();
		assertEquals(AddJournalActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void drawerShowsMeAndOpensItsScreens() throws Exception {
		MainActivity a = open("demo", "demo123");
		// The drawer's name label fills in after loading, so the test waits for it.
		await(() -> "张小明".equals(text(a, R.id.tv_left_drawer_fragment_content_username)));
		// The email label shows the login account.
		assertEquals("demo", text(a, R.id.tv_left_drawer_fragment_content_email));
		a.findViewById(R.id.rl_left_drawr_fragment_content_changepassword).performClick();
		assertEquals(UpdatePwdActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.rl_left_drawr_fragment_content_personinfo).performClick();
		assertEquals(UpdateUserActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.rl_left_drawr_fragment_content_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.rl_left_drawr_fragment_content_logout).performClick();
		// Logout takes effect only after the dialog's positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		assertEquals(Login.class.getName(), next(a).getComponent().getClassName());
		// After logout the stored username is an empty string, not removed.
		assertEquals("", a.getSharedPreferences("MAP_SHARE_LOGIN_TAG", 0).getString("MAP_LOGIN_USERNAME", null));
	}
}
