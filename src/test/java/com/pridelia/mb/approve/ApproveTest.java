/*
 * Drives the approval screens against the StandIn backend and checks what they show and what they
 * write back to its applies and messages tables. Each test restarts the backend and logs in as
 * demo. Helpers open a detail screen and wait for it to load, find which action bar is visible,
 * work the approve popup, and play a user-picking tree screen whose result is handed back to the
 * caller. The later tests cover the older list, detail, approve, opinion and multi-select tree
 * screens.
 */
package com.pridelia.mb.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridelia.mb.StandInTest;
import com.pridelia.mb.activity.ApplyDetailActivity;
import com.pridelia.mb.bean.WorkBenchApplyItem;
import com.pridelia.mb.checkwork.CheckWorkNode;
import com.pridelia.mb.pulltorefresh.PullToRefreshBase;
import com.pridelia.mb.pulltorefresh.PullToRefreshListView;
import com.pridelia.mb.utils.DBManager;
import com.saas.mainpage.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandIn;

/**
 * Approvals (seed: applies 2-5 boss→demo pending, 6 boss→demo agreed, 7 demo→boss agreed, 8 demo→boss archived,
 * 9 boss→admin copied to demo, 1 and 10 demo→boss pending; 1 has an attachment).
 */
public class ApproveTest extends StandInTest {

	/**
	 * The base class starts the backend once per class. Starting it again before every test, then
	 * logging in, lets each test read the seeded applies even though other tests approve, archive
	 * or delete them.
	 */
	@Before
	public void fresh() throws Exception {
		StandIn.start();
		login("demo", "demo123");
	}

	/**
	 * Returns the apply row with that id, or null once it is deleted. Tests edit this map to
	 * change what the screens load next.
	 */
	static Map<String, Object> apply(int id) {
		return StandIn.find("applies", "id", id);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> row(int id, String key, int i) {
		return ((List<Map<String, Object>>) apply(id).get(key)).get(i);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	/** My-work tab i of MyWorkActivity, once its list has loaded. */
	static ListView tab(MyWorkActivity a, int i) throws Exception {
		((android.support.v4.view.ViewPager) a.findViewById(R.id.id_viewpager)).setCurrentItem(i);
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". The wait
		// ends once that page's fragment, its view and its list adapter all exist, and the
		// one-slot array lets the lambda hand the fragment out.
		final Fragment[] f = new Fragment[1];
		await(() -> (f[0] = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + i)) != null
				&& f[0].getView() != null && list(f[0]).getAdapter() != null);
		return list(f[0]);
	}

	static ListView list(Fragment f) {
		// The adapter and rows sit on the inner ListView that PullToRefreshListView wraps.
		return ((PullToRefreshListView) f.getView().findViewById(R.id.list)).getRefreshableView();
	}

	static List<String> rows(ListView l) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			WorkBenchApplyItem it = (WorkBenchApplyItem) l.getAdapter().getItem(i);
			// A day header becomes "#" plus the first six characters of its label, and any other
			// row becomes its apply id, so a tab reads as a short list like [#<day>, 5, 4].
			out.add(it.isLabel() ? "#" + it.getShowTimeLabel().substring(0, 6) : String.valueOf(it.getId()));
		}
		return out;
	}

	static ApplyDetailActivity detail(int id, String pageFlag) throws Exception {
		// applyId travels as a string. The wait ends when the type title, which is filled in after
		// the detail loads, ends with the approval suffix.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ApplyDetailActivity.class).putExtra("applyId", "" + id)
				.putExtra("pageFlag", pageFlag).putExtra("msgFlag", "apply");
		ApplyDetailActivity a = Robolectric.buildActivity(ApplyDetailActivity.class, in).setup().get();
		await(() -> text(a, R.id.tv_activity_apply_detail_applytype).endsWith("审批"));
		return a;
	}

	static int shown(Activity a) {
		// The bars are checked in this order and the first visible one wins; 0 means none of the
		// five is visible.
		for (int id : new int[] { R.id.ll_activity_apply_detail_giveanoffice, R.id.ll_activity_apply_detail_singlecopy,
				R.id.ll_activity_apply_detail_cancelpigeonhole, R.id.ll_activity_apply_detail_cancelcopy,
				R.id.ll_activity_apply_detail_pigeonholecopy })
			if (a.findViewById(id).getVisibility() == View.VISIBLE) return id;
		return 0;
	}

	/** The approve popup: type an opinion, press one of its buttons. */
	static void popup(ApplyDetailActivity a, String opinion, int button) {
		// The popup is found as the latest one the application opened, so it has to be fetched
		// right after this click.
		a.findViewById(R.id.tv_activity_apply_detail_giveanoffice).performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) p.getContentView().findViewById(R.id.et_apply_popupwindows_replycontent)).setText(opinion);
		p.getContentView().findViewById(button).performClick();
	}

	/** Waits for the tree screen the activity opens, ticks the users, presses 确定, hands its result back. */
	static void pick(Activity from, String... userIds) throws Exception {
		final Intent[] next = new Intent[1];
		// Peeking first means nothing is consumed before a request exists; the second call then
		// takes that request off the queue.
		await(() -> (next[0] = shadowOf(from).peekNextStartedActivityForResult() == null ? null
				: shadowOf(from).getNextStartedActivityForResult().intent) != null);
		TreeActivity t = Robolectric.buildActivity(TreeActivity.class, next[0]).setup().get();
		// A user id that is not in the tree fails the test here, with the id as the message.
		for (String id : userIds) assertNotNull(id, check(t.node, id));
		t.findViewById(R.id.ensure).performClick();
		await(t::isFinishing);
		// Robolectric does not pass results between separately built activities, so the tree
		// screen's result code and intent are delivered to the caller by hand.
		shadowOf(from).receiveResult(next[0], shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
	}

	/**
	 * Depth-first search by node value. The first match is ticked and returned, or null if nothing
	 * matches.
	 */
	static CheckWorkNode check(CheckWorkNode n, String id) {
		if (id.equals(n.getValue())) {
			n.setChecked(true);
			return n;
		}
		for (CheckWorkNode c : n.getChildren()) {
			CheckWorkNode f = check(c, id);
			if (f != null) return f;
		}
		return null;
	}

	static boolean messageFor(int userId, int applyId) {
		// userId is compared as text so that numeric and string ids match. A hit also needs the
		// detail link for that apply.
		for (Map<String, Object> m : StandIn.table("messages"))
			if (("" + userId).equals("" + m.get("userId")) && ("approve/toApplyInfo.action?p=wdsp&id=" + applyId).equals(m.get("appLink"))) return true;
		return false;
	}

	@Test
	public void myWorkListsShowEveryTab() throws Exception {
		MyWorkActivity a = Robolectric.buildActivity(MyWorkActivity.class, new Intent().putExtra("pageFlag", "apply")).setup().get();
		// Tab 0 lists the pending applies sent to demo, newest first under day headers. Tab 1
		// holds demo's own pending and agreed applies, tab 2 the copied one, and tab 3 the
		// archived one.
		assertEquals("[#12月17日, 5, 4, #12月16日, 3, 2]", rows(tab(a, 0)).toString());
		assertEquals("[#12月15日, 1, #12月14日, 10, #12月11日, 7]", rows(tab(a, 1)).toString());
		assertEquals("[#12月12日, 9]", rows(tab(a, 2)).toString());
		assertEquals("[#12月08日, 8]", rows(tab(a, 3)).toString());
		ListView l = tab(a, 0);
		// Position 1 is the first apply after the header, so this click opens apply 5 with the
		// list's pageFlag.
		l.performItemClick(null, 1, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("5", open.getStringExtra("applyId"));
		assertEquals("apply", open.getStringExtra("pageFlag"));
	}

	/** Rule: a page that starts on the day the last page ended adds no second day header. */
	@Test
	@SuppressWarnings("unchecked")
	public void nextPageJoinsTheDayHeader() throws Exception {
		// Ten copies of apply 1, with ids 100 to 109 at hours 10 to 19 of its day, fill the first
		// page. 11 rows means one header plus 10 applies, so apply 1 itself falls to the second
		// page.
		for (int i = 0; i < 10; i++) {
			Map<String, Object> r = new LinkedHashMap<String, Object>(apply(1));
			r.put("id", 100L + i);
			r.put("datetime", "2026-12-15T1" + i + ":00:00");
			StandIn.table("applies").add(r);
		}
		MyWorkActivity a = Robolectric.buildActivity(MyWorkActivity.class, new Intent().putExtra("pageFlag", "myapprove")).setup().get();
		ListView l = tab(a, 1);
		assertEquals(11, l.getAdapter().getCount());
		View p = l;
		while (!(p instanceof PullToRefreshListView)) p = (View) p.getParent();
		// With no gesture to simulate, the private refresh listener is taken by reflection. Its
		// pull-up callback is then called on the PullToRefreshListView found by walking up from
		// the inner list.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(p)).onPullUpToRefresh((PullToRefreshListView) p);
		await(() -> l.getAdapter().getCount() > 11);
		// The second page starts on the day the first page ended, so apply 1 follows 100 with no
		// new header.
		assertEquals("[#12月15日, 109, 108, 107, 106, 105, 104, 103, 102, 101, 100, 1, #12月14日, 10, #12月11日, 7]", rows(l).toString());
	}

	@Test
	public void deleteHandledEntryByLongPress() throws Exception {
		MyWorkActivity a = Robolectric.buildActivity(MyWorkActivity.class, new Intent().putExtra("pageFlag", "applyed")).setup().get();
		ListView l = tab(a, 0);
		assertEquals("[#12月10日, 6]", rows(l).toString());
		// Long-presses position 1, the first apply under the header, then confirms the dialog.
		l.getOnItemLongClickListener().onItemLongClick(l, null, 1, 1);
		click(ShadowDialog.getLatestDialog(), R.id.btn_custom_dialog_positive);
		await(() -> l.getAdapter().getCount() == 0);
		// The apply is not deleted but hidden for this user: its hidden field gains an entry
		// carrying demo's user id 1.
		assertTrue(apply(6).get("hidden").toString().contains("1:wdsp"));
	}

	/** Rule: the action bar fits the list the detail was opened from and the application's state. */
	@Test
	public void actionBarFitsPageAndState() throws Exception {
		// Each line pairs an apply's state with the list it is opened from. Pending apply 2 opened
		// from the to-approve list shows the approve bar, while demo's own pending apply 10 shows
		// the cancel bar.
		assertEquals(R.id.ll_activity_apply_detail_giveanoffice, shown(detail(2, "apply")));
		assertEquals(R.id.ll_activity_apply_detail_singlecopy, shown(detail(6, "applyed")));
		assertEquals(R.id.ll_activity_apply_detail_singlecopy, shown(detail(1, "myapprove")));
		assertEquals(R.id.ll_activity_apply_detail_cancelcopy, shown(detail(10, "myapply")));
		assertEquals(R.id.ll_activity_apply_detail_pigeonholecopy, shown(detail(7, "myapply")));
		assertEquals(R.id.ll_activity_apply_detail_singlecopy, shown(detail(9, "copy")));
		assertEquals(R.id.ll_activity_apply_detail_cancelpigeonhole, shown(detail(8, "ygd")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void detailShowsApplicationAndTimeline() throws Exception {
		ApplyDetailActivity a = detail(9, "copy");
		assertEquals("请假审批", text(a, R.id.tv_activity_apply_detail_applytype));
		assertEquals("事假两天", text(a, R.id.tv_activity_apply_detail_applycontent));
		assertEquals("王总", text(a, R.id.tv_activity_apply_detail_creatername));
		assertEquals("总经理", text(a, R.id.tv_activity_apply_detail_createrjob));
		ListView tl = (ListView) a.findViewById(R.id.nslv_activity_apply_detail_applycopy);
		assertEquals(2, tl.getAdapter().getCount()); // boss copied to demo, then admin pending

		// a copy sent in the noon hour comes after an approval made at 11:00
		((List<Object>) apply(6).get("copies")).add(new LinkedHashMap<>(Map.of("senderId", 4, "userId", 2, "copydate", "2026-12-10T12:30:00")));
		// The copy has to be added before the detail opens, because the screen reads the apply
		// while it loads.
		ListView six = (ListView) detail(6, "applyed").findViewById(R.id.nslv_activity_apply_detail_applycopy);
		assertEquals(2, ((com.pridelia.mb.bean.TimeShaftItem) six.getAdapter().getItem(0)).getType());
	}

	@Test
	public void openAttachment() throws Exception {
		ApplyDetailActivity a = detail(1, "myapply");
		assertEquals("请假单.txt", text(a, R.id.tv_activity_apply_detail_accessoryname));
		// Opening the attachment asks first. After confirming, the file is fetched and handed to a
		// viewer through an ACTION_VIEW intent whose data is the saved file.
		a.findViewById(R.id.tv_activity_apply_detail_accessoryname).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btn_custom_dialog_positive);
		final Intent[] view = new Intent[1];
		await(() -> (view[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals("附件：请假单.txt", new String(Files.readAllBytes(new File(view[0].getData().getPath()).toPath()), "UTF-8"));
		DBManager db = DBManager.getInstance(a);
		db.open();
		// The download is also recorded in the local applyfilelist table under apply 1.
		assertEquals(1, db.findById("applyfilelist", "applyId", 1, new String[] { "filepath" }).getCount());
		db.close();
	}

	@Test
	public void approveWithoutNextApprover() throws Exception {
		ApplyDetailActivity a = detail(2, "apply");
		popup(a, "同意报销", R.id.rl_apply_popupwindows_accept);
		click(ShadowDialog.getLatestDialog(), R.id.btn_custom_dialog_positive); // 不必了
		await(() -> shown(a) == R.id.ll_activity_apply_detail_singlecopy);
		// approvalstate ends at 2 here, becomes 1 after a refusal, and stays 0 while a next
		// approver is pending. The state is read only after the bar has switched.
		assertEquals(2L, apply(2).get("approvalstate"));
		assertEquals("同意报销", row(2, "approvers", 0).get("content"));
	}

	@Test
	public void approveWithNextApprover() throws Exception {
		ApplyDetailActivity a = detail(3, "apply");
		popup(a, "同意", R.id.rl_apply_popupwindows_accept);
		click(ShadowDialog.getLatestDialog(), R.id.btn_custom_dialog_negative); // 是
		// Picking user 2 as the next approver closes demo's step with state 2 and appends an
		// approver row for user 2. The apply itself stays at 0, and user 2 gets a message linking
		// to it.
		pick(a, "2");
		assertEquals(2L, row(3, "approvers", 0).get("state"));
		assertEquals("2", "" + row(3, "approvers", 1).get("userId"));
		assertEquals(0L, apply(3).get("approvalstate"));
		assertTrue(messageFor(2, 3));
		assertEquals(R.id.ll_activity_apply_detail_singlecopy, shown(a));
	}

	@Test
	public void refuse() throws Exception {
		ApplyDetailActivity a = detail(4, "apply");
		popup(a, "理由不足", R.id.rl_apply_popupwindows_refuse);
		await(() -> shown(a) == R.id.ll_activity_apply_detail_singlecopy);
		assertEquals(1L, apply(4).get("approvalstate"));
		assertEquals("理由不足", row(4, "approvers", 0).get("content"));
	}

	@Test
	public void handOn() throws Exception {
		ApplyDetailActivity a = detail(5, "apply");
		popup(a, "请管理员处理", R.id.rl_apply_popupwindows_deliver);
		pick(a, "2");
		// Handing on marks demo's step with state 3 and the name of whoever took over, then adds
		// the picked user as the next approver.
		assertEquals(3L, row(5, "approvers", 0).get("state"));
		assertEquals("管理员", row(5, "approvers", 0).get("takeovername"));
		assertEquals("2", "" + row(5, "approvers", 1).get("userId"));
		assertTrue(messageFor(2, 5));
	}

	@Test
	public void copyToUsers() throws Exception {
		ApplyDetailActivity a = detail(9, "copy");
		a.findViewById(R.id.tv_activity_apply_detail_singlecopy).performClick();
		pick(a, "5", "6");
		// The two picked users join the one seeded copy, and the timeline grows from 2 rows to 4.
		assertEquals(3, ((List<?>) apply(9).get("copies")).size());
		assertEquals("5", "" + row(9, "copies", 1).get("userId"));
		assertEquals(4, ((ListView) a.findViewById(R.id.nslv_activity_apply_detail_applycopy)).getAdapter().getCount());
	}

	@Test
	public void archiveCancelArchiveAndCancel() throws Exception {
		ApplyDetailActivity a = detail(7, "myapply");
		// Archiving demo's agreed apply 7 sets gdstate to 1 and closes the screen. Cancelling the
		// archive of apply 8 sets it back to 0, and cancelling pending apply 10 deletes its row.
		a.findViewById(R.id.tv_activity_apply_detail_pigeonhole).performClick();
		await(a::isFinishing);
		assertEquals(1L, apply(7).get("gdstate"));
		ApplyDetailActivity b = detail(8, "ygd");
		b.findViewById(R.id.tv_activity_apply_detail_cancelpigeonhole).performClick();
		await(b::isFinishing);
		assertEquals(0L, apply(8).get("gdstate"));
		ApplyDetailActivity c = detail(10, "myapply");
		c.findViewById(R.id.tv_activity_apply_detail_cancel).performClick();
		await(c::isFinishing);
		assertEquals(null, apply(10));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void createApplication() throws Exception {
		MyWorkActivity w = Robolectric.buildActivity(MyWorkActivity.class, new Intent().putExtra("pageFlag", "myapprove")).setup().get();
		w.findViewById(R.id.apply_add).performClick();
		// apply_add opens the new-application screen for a result. The screen is built from that
		// intent so the flow matches a real start.
		Intent in = shadowOf(w).getNextStartedActivityForResult().intent;
		ApplyNewEditActivity a = Robolectric.buildActivity(ApplyNewEditActivity.class, in).setup().get();
		// Waits for the three application types to load before opening the type dialog, then picks
		// item 1.
		await(() -> a.types.size() == 3);
		a.findViewById(R.id.tv_activity_applynewedit_type).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		((EditText) a.findViewById(R.id.et_activity_applynewedit_content)).setText("购买显示器");
		a.findViewById(R.id.tv_activity_applynewedit_approver).performClick();
		pick(a, "4");
		a.findViewById(R.id.tv_activity_applynewedit_copy).performClick();
		pick(a, "2");
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "报价单.txt");
		Files.write(f.toPath(), "1999元".getBytes("UTF-8"));
		a.findViewById(R.id.tv_activity_applynewedit_file).performClick();
		// Plays the file chooser by returning a file Uri to the screen's pending request.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		a.findViewById(R.id.bt_activity_applynewedit_submit).performClick();
		await(a::isFinishing);
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isSuccess", false));
		// The seed ends at apply 10, so the new apply gets id 11. The approver picked first is the
		// one who gets the message.
		Map<String, Object> n = apply(11);
		assertEquals("报销", n.get("appName"));
		assertEquals("购买显示器", n.get("applyContent"));
		assertEquals("报价单.txt", n.get("fileName"));
		assertEquals("4", "" + row(11, "approvers", 0).get("userId"));
		assertEquals("2", "" + row(11, "copies", 0).get("userId"));
		assertTrue(messageFor(4, 11));
	}

	/**
	 * Extras come as key and value pairs; an odd count throws when extras[i + 1] is read.
	 */
	static <T extends Activity> T start(Class<T> c, String... extras) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int i = 0; i < extras.length; i += 2) in.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(c, in).setup().get();
	}

	@Test
	public void olderListAndApplyTypes() throws Exception {
		ApplyListActivity l = start(ApplyListActivity.class, "pageFlag", "myapprove");
		ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) l.findViewById(R.id.applyList)).getRefreshableView();
		// Counts rows without the pull-to-refresh header views; this list holds 5 applies.
		await(() -> lv.getAdapter() != null && lv.getCount() - lv.getHeaderViewsCount() == 5);
		l.findViewById(R.id.add_apply).performClick(); // then back out of the new application
		// Backing out of the new application returns RESULT_CANCELED, which must leave the list
		// unchanged.
		shadowOf(l).receiveResult(shadowOf(l).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(5, lv.getCount() - lv.getHeaderViewsCount());
		ApplySetupActivity s = start(ApplySetupActivity.class, "pageFlag", "set");
		s.findViewById(R.id.addtype).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.inputview)).setText("加班");
		click(d, R.id.btn_custom_dialog_positive);
		// Waits until the typed name appears in the backend's applyTypes table.
		await(() -> StandIn.find("applyTypes", "appName", "加班") != null);
	}

	@Test
	public void olderDetailApproversAndApprove() throws Exception {
		com.pridelia.mb.approve.ApplyDetailActivity d = start(com.pridelia.mb.approve.ApplyDetailActivity.class, "applyId", "2",
				"pageFlag", "myapprove", "msgFlag", "apply");
		// The old detail screen counts as loaded once its content text shows apply 2's content.
		await(() -> text(d, R.id.applyContent).contains("差旅报销1280元"));
		ApproverList al = start(ApproverList.class, "applyId", "6", "pageFlag", "myapprove", "msgFlag", "apply");
		ListView lv = (ListView) al.findViewById(R.id.approverList);
		// The approver list for apply 6 shows one row.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		ApplyApproveActivity a = start(ApplyApproveActivity.class, "applyId", "2", "pageFlag", "myapprove", "msgFlag", "apply");
		await(() -> "王总".equals(text(a, R.id.applyuserName)));
		a.findViewById(R.id.disagree).performClick();
		((EditText) a.findViewById(R.id.approveContent)).setText("预算不足");
		a.findViewById(R.id.approve_submit).performClick();
		// Disagreeing with an opinion sets apply 2 to state 1 and stores the opinion on its first
		// approver row.
		await(() -> Long.valueOf(1).equals(apply(2).get("approvalstate")));
		assertEquals("预算不足", row(2, "approvers", 0).get("content"));
	}

	@Test
	public void olderNewDetailApproves() throws Exception {
		ApplyDetailNewActivity a = start(ApplyDetailNewActivity.class, "applyId", "3", "pageFlag", "myapprove", "msgFlag", "apply");
		await(() -> text(a, R.id.applyinfotext).contains("赴上海参加展会"));
		((EditText) a.findViewById(R.id.edit_reply)).setText("同意出差");
		a.findViewById(R.id.accept).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btn_custom_dialog_positive);
		// Accepting in ApplyDetailNewActivity and confirming the dialog sets apply 3 to the agreed
		// state 2.
		await(() -> Long.valueOf(2).equals(apply(3).get("approvalstate")));
		assertEquals("同意出差", row(3, "approvers", 0).get("content"));
	}

	@Test
	public void olderNewDetailShowsCreationWithoutTime() throws Exception {
		// With datetime removed from apply 3, the first timeline row still renders but leaves the
		// time part blank, so its text ends in two spaces.
		apply(3).remove("datetime");
		ApplyDetailNewActivity a = start(ApplyDetailNewActivity.class, "applyId", "3", "pageFlag", "myapprove", "msgFlag", "apply");
		await(() -> text(a, R.id.applyinfotext).contains("赴上海参加展会"));
		ListView t = (ListView) a.findViewById(R.id.applytimershaft);
		View first = t.getAdapter().getView(0, null, t);
		assertEquals("王总的出差申请  ", ((TextView) first.findViewById(R.id.timershaftinfo)).getText().toString());
	}

	@Test
	public void olderOpinionAndMultiTreeCopy() throws Exception {
		Bundle b = new Bundle();
		// The opinion screen takes a OneApply bean from the bundle and shows its creator. When the
		// title bar's right area is pressed, it returns the typed opinion in the "opinion" extra.
		b.putSerializable("oneApply", new com.google.gson.Gson().fromJson("{uname:'王总',applyContent:'病假一天',datetime:'2026-12-17T08:45:00'}",
				com.pridelia.mb.bean.OneApply.class));
		Intent in = new Intent(RuntimeEnvironment.getApplication(), com.pridelia.mb.activity.AddApprovalOpinionActivity.class).putExtra("bundle", b);
		Activity o = Robolectric.buildActivity(com.pridelia.mb.activity.AddApprovalOpinionActivity.class, in).setup().get();
		assertEquals("王总", text(o, R.id.tv_activity_addapprovalopinion_creater));
		((EditText) o.findViewById(R.id.et_activity_addapprovalopinion_opinion)).setText("同意");
		((com.pridelia.mb.view.CommonTitleBarView) o.findViewById(R.id.common_title_bar)).getRightClickableArea().performClick();
		assertEquals("同意", shadowOf(o).getResultIntent().getStringExtra("opinion"));

		Bundle tb = new Bundle();
		tb.putSerializable("node", new TreeControl().getTree(new com.google.gson.Gson().fromJson(
				"{id:'org_1',text:'公司',iconCls:'',children:[{id:'5',text:'赵文',iconCls:'icon-user'}]}", com.pridelia.mb.utils.HttpNode.class), null));
		// With flag "copy", the tree screen itself sends the ticked user as a copy of apply 9, so
		// the copies list grows from 1 to 2.
		TreeMultActivity t = Robolectric.buildActivity(TreeMultActivity.class, new Intent(RuntimeEnvironment.getApplication(), TreeMultActivity.class)
				.putExtra("flag", "copy").putExtra("applyId", "9").putExtra("bundle", tb)).setup().get();
		check(t.node, "5");
		t.findViewById(R.id.ensure).performClick();
		await(() -> ((List<?>) apply(9).get("copies")).size() == 2);

		// With flag "sp", nothing is sent. The screen finishes straight away and returns the
		// ticked user's name in the username extra.
		TreeMultActivity sp = Robolectric.buildActivity(TreeMultActivity.class, new Intent(RuntimeEnvironment.getApplication(), TreeMultActivity.class)
				.putExtra("flag", "sp").putExtra("applyId", "9").putExtra("bundle", tb)).setup().get();
		check(sp.node, "5");
		sp.findViewById(R.id.ensure).performClick();
		assertTrue(sp.isFinishing());
		assertEquals("赵文", shadowOf(sp).getResultIntent().getStringExtra("username"));
	}
}
