/*
 * Tests the main screen's message timeline under Robolectric against the StandIn backend, logged
 * in as demo. Before each test, open() starts the backend, builds a MainActivity and waits for the
 * seeded rows. Most tests locate the birthday row by its msgId with birthday(), act on it through
 * the adapter's views or listeners, and then check both the list and the stored row read through
 * msg() or StandIn.table(). The last test inserts one message per kind and follows each click to
 * the screen it opens.
 */
package com.pridelia.mb.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelia.mb.StandInTest;
import com.pridelia.mb.activity.ApplyDetailActivity;
import com.pridelia.mb.attendance.JournalDetailActivity;
import com.pridelia.mb.bean.msg.MsgDetailInfo;
import com.pridelia.mb.checkwork.CheckWorkDetailActivity;
import com.pridelia.mb.contacts.ContactorActivity;
import com.pridelia.mb.pulltorefresh.PullToRefreshListView;
import com.pridelia.mb.repair.QuestionDetailActivity;
import com.pridelia.mb.repair.WorkerDetailActivity;
import com.pridelia.mb.share.ReplyDetailInfoActivity;
import com.saas.mainpage.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import standin.StandIn;

/** Message timeline (seed: demo has a notice and a birthday message, id 2). */
public class TimelineTest extends StandInTest {
	/**
	 * Built fresh in open() for every test. Its list l is what birthday() scans.
	 */
	MainActivity a;
	ListView l;

	@Before
	public void open() throws Exception {
		StandIn.start();
		login("demo", "demo123");
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		l = list(a);
		// Rows arrive asynchronously. Waiting for two rows ensures both seeded messages are
		// present before any test indexes into the list.
		await(() -> l.getAdapter().getCount() >= 2);
	}

	/**
	 * Unwraps the fragment's pull-to-refresh view to get the inner ListView, which holds the
	 * adapter and click listeners. It takes the activity as a parameter so it also works on a
	 * second MainActivity.
	 */
	static ListView list(MainActivity a) {
		return ((PullToRefreshListView) a.msgTimeLineFragment.getView().findViewById(R.id.ptrlv_msgtimelinefragment_msgs))
				.getRefreshableView();
	}

	/**
	 * Searches by msgId instead of using a fixed position, so list order does not matter. A
	 * missing row fails the test with an AssertionError rather than returning an index.
	 */
	int birthday() {
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if ("2".equals(((MsgDetailInfo) l.getAdapter().getItem(i)).getMsgId())) return i;
		throw new AssertionError("no birthday message");
	}

	/**
	 * The tests call this again inside each await lambda, so every poll looks up the current row
	 * for that id.
	 */
	static Map<String, Object> msg(Object id) {
		return StandIn.find("messages", "msgId", id);
	}

	/**
	 * Counts rows whose userId reads "1", using String.valueOf so numeric and string ids both
	 * match, then caps the count at 10. For example, 14 such rows give 10 and 3 give 3.
	 */
	static int mine() {
		int n = 0;
		for (Map<String, Object> m : StandIn.table("messages"))
			if ("1".equals(String.valueOf(m.get("userId")))) n++;
		return Math.min(n, 10);
	}

	@Test
	public void listShowsMyMessages() {
		assertEquals(mine(), l.getAdapter().getCount());
		View row = l.getAdapter().getView(birthday(), null, l);
		// The text is read from a freshly rendered row view, so this checks how the adapter binds
		// the row and not only the data behind it.
		assertEquals("今天是李新的生日，快去送上祝福吧！", ((TextView) row.findViewById(R.id.tv_timelineitem_item_msgcontent)).getText().toString());
		assertEquals("[生日]", ((TextView) row.findViewById(R.id.tv_timelineitem_msgtype)).getText().toString());
	}

	@Test
	public void offlineShowsCachedMessages() throws Exception {
		// With no active network the app sees itself as offline, so the second activity has to
		// fill its list from what was stored earlier.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView cached = list(b);
		// The birthday index is taken from l, not from cached. Reusing it relies on the offline
		// list keeping the same order, and the content check below verifies that.
		await(() -> cached.getAdapter().getCount() == l.getAdapter().getCount());
		assertEquals("今天是李新的生日，快去送上祝福吧！", ((MsgDetailInfo) cached.getAdapter().getItem(birthday())).getContent());
	}

	@Test
	public void openBirthdayMarksReadAndOpensContact() throws Exception {
		int i = birthday();
		// Passes a null view and uses i as both the position and the id.
		l.performItemClick(null, i, i);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactorActivity.class.getName(), next.getComponent().getClassName());
		// The started screen is for user "3", not for the message's own user.
		assertEquals("3", next.getStringExtra("userId"));
		// The read flag is written on the server asynchronously, so the test polls until
		// sysMsgRead becomes "2".
		await(() -> "2".equals(msg(2).get("sysMsgRead")));
	}

	@Test
	public void longPressDeletes() throws Exception {
		int i = birthday(), n = l.getAdapter().getCount();
		// Calls the long-click listener directly. The confirmation then comes from the positive
		// button of the dialog it shows.
		l.getOnItemLongClickListener().onItemLongClick(l, null, i, i);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		// Both conditions must hold: the server row is flagged as deleted and the list shrinks by
		// exactly one row.
		await(() -> Boolean.TRUE.equals(msg(2).get("deleted")) && l.getAdapter().getCount() == n - 1);
	}

	@Test
	public void praiseAndTakeBack() throws Exception {
		int i = birthday();
		// getView builds a new row, and the click handler on that row acts on item i.
		l.getAdapter().getView(i, null, l).findViewById(R.id.ll_timelineitem_msg_approve_line).performClick();
		// The praise state goes to "1" and the stored approveCount becomes 1. The second tap below
		// brings them back to "2" and 0.
		await(() -> "1".equals(((MsgDetailInfo) l.getAdapter().getItem(i)).getIsApprove()));
		assertEquals(1, ((Number) msg(2).get("approveCount")).intValue());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.get(sent.size() - 1).getIntExtra("praise", 0)); // the +1 animation
		Thread.sleep(1100); // past the repeat-tap guard (Prevent_Repeat_Click: 1 s of wall time)
		// A second, freshly built row is tapped to take the praise back.
		l.getAdapter().getView(i, null, l).findViewById(R.id.ll_timelineitem_msg_approve_line).performClick();
		await(() -> "2".equals(((MsgDetailInfo) l.getAdapter().getItem(i)).getIsApprove()));
		assertEquals(0, ((Number) msg(2).get("approveCount")).intValue());
	}

	@Test
	public void commentWithMention() throws Exception {
		int i = birthday();
		// Tapping the row's comment control should reveal the activity's reply bar.
		l.getAdapter().getView(i, null, l).findViewById(R.id.tv_timelineitem_sendcomment).performClick();
		assertEquals(View.VISIBLE, a.getMsg_reply_line().getVisibility());
		// Typing "@" opens the people picker, which appears asynchronously, hence the wait.
		a.getMsg_reply_text().setText("@");
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView people = (ListView) picker.findViewById(R.id.code_list);
		people.performItemClick(null, 2, 2); // 技术部 opens
		// Checking the text of item 4 first ensures that the following click picks the intended
		// person in the expanded tree.
		assertEquals("李新", ((com.pridelia.mb.approve.Node) people.getAdapter().getItem(4)).getText());
		people.performItemClick(null, 4, 4); // 李新 picked
		picker.findViewById(R.id.ensure).performClick();
		// The picker replaces the "@" with the chosen name followed by a full-width colon.
		assertEquals("@李新：", a.getMsg_reply_text().getText().toString());
		a.getMsg_reply_text().append("生日快乐");
		a.getSend_msg().performClick();
		// The reply list can be null before the first reply, so null is checked before size.
		await(() -> ((MsgDetailInfo) l.getAdapter().getItem(i)).getReplyList() != null
				&& ((MsgDetailInfo) l.getAdapter().getItem(i)).getReplyList().size() == 1);
		List<Map<String, Object>> replies = StandIn.table("replies");
		Map<String, Object> r = replies.get(replies.size() - 1);
		assertEquals("@李新：生日快乐", r.get("reply_content"));
		// replyTags stores the mentioned user's id, "3", which is the same user the birthday
		// message opens.
		assertEquals("3", r.get("replyTags"));
	}

	/** Each kind opens its screen behind the access check, with links as the areas make them for the seeded rows. */
	@Test
	@SuppressWarnings("unchecked")
	public void openEachKindOpensItsScreen() throws Exception {
		// Rows whose last column is 0 skip the final wait for text on the target screen.
		Object[][] kinds = { // to, kind, link, screen, extra, value, a text the screen then fills (0: none)
				{ 1, "审批", "approve/toApplyInfo.action?p=wdsp&id=1", ApplyDetailActivity.class, "applyId", "1", R.id.tv_activity_apply_detail_applytype },
				{ 1, "分享", "share/toShareInfo.action?pageFlag=shareme&shareId=1", ReplyDetailInfoActivity.class, "shareId", 1, R.id.share_replydetail_username },
				{ 1, "日志", "journal/toJournalDetail.action?pageFlag=mydp&rzId=1", JournalDetailActivity.class, "rzId", "1", R.id.journalId },
				{ 1, "外勤签到", "atten/showAtt.action?id=1&locx=39.98&locy=116.31", CheckWorkDetailActivity.class, "locy", "116.31", 0 },
				{ 1, "报修", "repair/toQuestionInfo.action?currTab=1&questionId=3", QuestionDetailActivity.class, "questionId", "3", R.id.questionstate },
				{ 6, "报修", "repair/toWorkerQuestion.action?pageFlag=wait&questionId=3", WorkerDetailActivity.class, "questionId", "3", R.id.shopcont } };
		Map<String, Object> leave = StandIn.find("applies", "id", 1); // its attachment rides on the approval message, as the stand-in sends it
		for (Object[] k : kinds) {
			// Inserts a message for user k[0] with the given kind and link, and returns its row.
			// The new msgId identifies it in the list.
			Map<String, Object> row = StandIn.message(k[0], null, (String) k[1], "-", (String) k[2]);
			// Only the approval kind gets an attachment, built from the fileName and filePath of
			// applies row 1.
			if ("审批".equals(k[1])) row.put("applyfile", List.of(Map.of("fileName", leave.get("fileName"), "filePath", leave.get("filePath"))));
			String id = row.get("msgId") + "";
			// The user-6 row comes last, so switching to the worker login here does not affect the
			// earlier rows.
			if ((Integer) k[0] == 6) login("worker", "worker123");
			MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView v = list(m);
			// One-element arrays let the lambdas store the found index and the started intent,
			// because captured locals must be effectively final.
			int[] at = { -1 };
			await(() -> {
				for (int i = 0; i < v.getAdapter().getCount(); i++)
					if (id.equals(((MsgDetailInfo) v.getAdapter().getItem(i)).getMsgId())) return (at[0] = i) >= 0;
				return false;
			});
			if ("审批".equals(k[1])) {
				TextView files = (TextView) v.getAdapter().getView(at[0], null, v).findViewById(R.id.tv_timelineitem_files);
				assertEquals("请假单.txt", files.getText().toString());
				assertEquals(View.VISIBLE, ((View) files.getParent()).getVisibility());
			}
			v.performItemClick(null, at[0], at[0]);
			Intent[] next = new Intent[1];
			// The click passes an access check before a screen starts, so the started intent is
			// polled for rather than read immediately.
			await(() -> (next[0] = shadowOf(m).getNextStartedActivity()) != null);
			assertEquals(((Class<?>) k[3]).getName(), next[0].getComponent().getClassName());
			// The extra is compared with Object equality, so its type matters: shareId must be the
			// Integer 1, while the other extras are Strings.
			assertEquals(k[5], next[0].getExtras().get((String) k[4]));
			Activity s = Robolectric.buildActivity((Class<? extends Activity>) k[3], next[0]).setup().get();
			// Building the target screen from the started intent and waiting for its text to fill
			// checks that the screen loads its record from the id in the link.
			if ((Integer) k[6] != 0) await(() -> ((TextView) s.findViewById((Integer) k[6])).length() > 0);
		}
	}
}
