/*
 * Robolectric tests cover work journals: the list tabs, writing a journal with a commenter and a
 * copy list, commenting on one, and which detail sections show for each page flag and state. Each
 * screen is built directly; its started intents are captured, and the tree picker's result is
 * handed back with receiveResult. Records are read back from the journals and messages tables. The
 * list helper waits for the newest row's jrzj value, and detail waits for the journal id field to
 * fill in.
 */
package com.pridelia.mb.sign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelia.mb.StandInTest;
import com.pridelia.mb.attendance.AddJournalActivity;
import com.pridelia.mb.attendance.JourTreeActivity;
import com.pridelia.mb.attendance.JournalDetailActivity;
import com.pridelia.mb.attendance.JournalListActivity;
import com.pridelia.mb.attendance.JourNode;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** Work journals: the three lists, writing one, the detail and its comment (against the stand-in). */
public class JournalTest extends StandInTest {

	/** Waits until the list's newest row is the journal with this summary. */
	ListView list(JournalListActivity a, String first) throws Exception {
		// The main looper is idled for 600 ms of simulated time so delayed posts run before the
		// wait starts. The wait then needs a non-empty adapter whose first row holds the given
		// summary.
		ListView lv = ((com.pridelia.mb.pulltorefresh.PullToRefreshListView) a.findViewById(R.id.journalList)).getRefreshableView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		awaitTrue(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0 && first.equals(journal(lv, 0)), 5000);
		return lv;
	}

	String journal(ListView lv, int i) {
		// Rows are maps. Adding "" turns a missing jrzj key into "null" instead of throwing.
		return ((Map<?, ?>) lv.getAdapter().getItem(i)).get("jrzj") + "";
	}

	@Test
	public void listShowsEachTabAndOpensTheDetail() throws Exception {
		login("demo", "demo123");
		JournalListActivity a = Robolectric.buildActivity(JournalListActivity.class).setup().get();
		// Each tab click reloads the same list, and the wait for a tab-specific first summary
		// makes sure the new tab's data has replaced the old.
		a.findViewById(R.id.mycopy).performClick();
		list(a, "整理部门年终考核材料");
		a.findViewById(R.id.mydp).performClick();
		ListView lv = list(a, "完成第四季度销售总结");
		// Clicking the first row starts the detail with rzId 1, the journal's stored state, and
		// the current tab (mydp) as pageFlag.
		lv.performItemClick(null, 0, 0);
		Intent d = shadowOf(a).getNextStartedActivity();
		assertEquals(JournalDetailActivity.class.getName(), d.getComponent().getClassName());
		assertEquals("1", d.getStringExtra("rzId"));
		assertEquals(String.valueOf(StandIn.find("journals", "id", 1).get("state")), d.getStringExtra("state"));
		assertEquals("mydp", d.getStringExtra("pageFlag"));
	}

	@Test
	public void writeJournalWithCommenterAndCopyList() throws Exception {
		login("demo", "demo123");
		AddJournalActivity a = Robolectric.buildActivity(AddJournalActivity.class).setup().get();
		((TextView) a.findViewById(R.id.jrzj)).setText("完成日志联调");
		((TextView) a.findViewById(R.id.mrjh)).setText("写测试");
		// Each button opens the user tree. pick chooses one person and returns the result, and the
		// chosen copy user's name shows in cpUserNames.
		a.findViewById(R.id.dpuser).performClick();
		pick(a, "王总", AddJournalActivity.RESULT_SELECT_DPUSER);
		a.findViewById(R.id.copyfw).performClick();
		pick(a, "管理员", AddJournalActivity.RESULT_SELECT_CSUSERS);
		assertEquals("管理员", ((TextView) a.findViewById(R.id.cpUserNames)).getText().toString());

		((CommonTitleBarView) a.findViewById(R.id.ctb_attendance_addjournal_common_title_bar)).getRightTextView().performClick();
		awaitTrue(a::isFinishing, 5000);
		// A saved journal finishes the screen with result code 7.
		assertEquals(7, shadowOf(a).getResultCode());
		// The new journal is the last row. Its commenter and copy ids are the ids of the two
		// picked users.
		Map<String, Object> j = StandIn.table("journals").get(StandIn.table("journals").size() - 1);
		assertEquals("完成日志联调", j.get("jrzj"));
		assertEquals("4", String.valueOf(j.get("dpUserId")));
		assertEquals("[2]", String.valueOf(j.get("copyIds")));
		// The second-to-last message goes to the commenter (user 4) and links to the new journal's
		// detail on the mydp page.
		Map<String, Object> m = StandIn.table("messages").get(StandIn.table("messages").size() - 2);
		assertEquals("journal/toJournalDetail.action?pageFlag=mydp&rzId=" + j.get("id"), m.get("appLink"));
		assertEquals("4", String.valueOf(m.get("userId")));

		// A fresh list screen shows the new journal as its newest row.
		JournalListActivity l = Robolectric.buildActivity(JournalListActivity.class).setup().get();
		list(l, "完成日志联调");
	}

	/** Waits for the tree screen the button opened, ticks the named user, confirms and hands the result back. */
	void pick(AddJournalActivity a, String name, int request) throws Exception {
		// Peeking does not remove the started intent, so the wait can poll. get then takes it off
		// the queue.
		awaitTrue(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 5000);
		Intent tree = shadowOf(a).getNextStartedActivityForResult().intent;
		JourTreeActivity t = Robolectric.buildActivity(JourTreeActivity.class, tree).setup().get();
		ListView lv = (ListView) t.findViewById(R.id.code_list);
		// getCount is read again on every pass, so child rows inserted by expanding a department
		// are visited later in the same loop. This opens nested departments too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (!((JourNode) lv.getAdapter().getItem(i)).isLeaf() && !((JourNode) lv.getAdapter().getItem(i)).isExpanded()) lv.performItemClick(null, i, i);
		// Every row whose text equals the name is clicked, so a name listed twice is clicked
		// twice.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(((JourNode) lv.getAdapter().getItem(i)).getText())) lv.performItemClick(null, i, i);
		t.findViewById(R.id.ensure).performClick();
		shadowOf(a).receiveResult(tree, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
	}

	JournalDetailActivity detail(String rzId, String state, String pageFlag) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JournalDetailActivity.class).putExtra("rzId", rzId)
				.putExtra("state", state).putExtra("pageFlag", pageFlag).putExtra("msgFlag", "journal");
		JournalDetailActivity d = Robolectric.buildActivity(JournalDetailActivity.class, i).setup().get();
		// The journal id field fills in only once the detail has loaded, so the text checks that
		// follow do not read empty views.
		awaitTrue(() -> ((TextView) d.findViewById(R.id.journalId)).length() > 0, 5000);
		return d;
	}

	@Test
	public void commenterCommentsAndBothSidesSeeIt() throws Exception {
		login("demo", "demo123");
		// As commenter on journal 1 with state 0 the detail shows the author, and shows "no copy
		// users" since the copy list is empty.
		JournalDetailActivity d = detail("1", "0", "mydp");
		assertEquals("王总", text(d, R.id.tjr));
		assertEquals("无抄送人", text(d, R.id.csr));
		((TextView) d.findViewById(R.id.ksdp)).setText("计划清楚");
		((CommonTitleBarView) d.findViewById(R.id.ctb_journal_detail_common_title_bar)).getRightTextView().performClick();
		// Submitting the comment finishes with result code 6 and moves journal 1 to state 1.
		awaitTrue(d::isFinishing, 5000);
		assertEquals(6, shadowOf(d).getResultCode());
		assertEquals("1", String.valueOf(StandIn.find("journals", "id", 1).get("state")));

		// Logging in as the author and opening the same journal under myjournal shows the saved
		// comment and the commenter's name.
		login("boss", "boss123");
		JournalDetailActivity w = detail("1", "1", "myjournal");
		assertEquals("计划清楚", text(w, R.id.dpnr));
		assertEquals("张小明", text(w, R.id.dpr));
	}

	@Test
	public void detailLayoutFollowsPageFlagAndState() throws Exception {
		login("demo", "demo123");
		int[] ids = { R.id.ksdpbj, R.id.tjrbj, R.id.dpnrbj, R.id.dpsjbj };
		// Each case holds rzId, state, pageFlag and the expected visibility of the four sections,
		// in the order of ids.
		String[][] cases = { { "2", "1", "myjournal", "GONE GONE VISIBLE VISIBLE" }, { "3", "0", "mycopy", "GONE VISIBLE VISIBLE VISIBLE" },
				{ "1", "0", "mydp", "VISIBLE VISIBLE GONE GONE" }, { "1", "1", "mydp", "GONE VISIBLE VISIBLE VISIBLE" } };
		for (String[] c : cases) {
			JournalDetailActivity d = detail(c[0], c[1], c[2]);
			StringBuilder shown = new StringBuilder();
			// Any visibility other than VISIBLE, INVISIBLE included, is written as GONE, and the
			// four values are joined by single spaces.
			for (int id : ids) shown.append(shown.length() > 0 ? " " : "").append(d.findViewById(id).getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE");
			// The assertion message pageFlag+state tells which case failed.
			assertEquals(c[2] + c[1], c[3], shown.toString());
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
