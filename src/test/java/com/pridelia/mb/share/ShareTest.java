/*
 * Robolectric tests cover sharing: the list tabs, writing a share with receivers, a picture and a
 * file, the detail with replies and praise, archiving and deleting, forwarding, and opening an
 * attachment. Before every test, StandIn is restarted, the demo account logs in, and the static
 * BaseTools.bimp picture state is emptied so pictures cannot carry over between tests. Each screen
 * is built directly from the intent the previous screen started, which is fetched with next, and
 * results are handed back with receiveResult. Checks cover both views and the StandIn tables such
 * as shares and messages.
 */
package com.pridelia.mb.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelia.mb.StandInTest;
import com.pridelia.mb.approve.Node;
import com.pridelia.mb.bean.ShareInfo;
import com.pridelia.mb.pulltorefresh.PullToRefreshListView;
import com.pridelia.mb.view.CommonTitleBarView;
import com.pridelia.mb.view.imageshow.BaseTools;
import com.saas.mainpage.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandIn;

/** Sharing: list, write, detail, praise, reply, archive/delete, forward, attachments (seed: share 1 boss→demo,admin,newbie; share 2 demo→boss). */
public class ShareTest extends StandInTest {

	/**
	 * StandIn.start() is called before login, and then all three parts of the shared
	 * BaseTools.bimp state (paths, bitmaps, max) are reset so no test sees another test's
	 * pictures.
	 */
	@Before
	public void fresh() throws Exception {
		StandIn.start();
		login("demo", "demo123");
		BaseTools.bimp.getDrr().clear();
		BaseTools.bimp.getBmp().clear();
		BaseTools.bimp.setMax(0);
	}

	/** Idles the main looper (delayed posts too) until cond holds. */

	static ListView list(ShareActivity a) {
		// The pull-to-refresh wrapper holds the real ListView, and the adapter and its rows are
		// read from that inner list.
		return ((PullToRefreshListView) a.findViewById(R.id.share_refresh)).getRefreshableView();
	}

	/**
	 * Keeps only adapter items that are ShareInfo and skips any others. With no adapter yet it
	 * returns an empty list, so conditions on its size can be polled before data arrives without
	 * throwing.
	 */
	static List<ShareInfo> rows(ListView l) {
		List<ShareInfo> out = new ArrayList<ShareInfo>();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof ShareInfo) out.add((ShareInfo) l.getAdapter().getItem(i));
		return out;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Map<String, Object> share(int id) {
		return StandIn.find("shares", "id", id);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call gives the next started
	 * screen, not the same one again. The one-element array lets the lambda store that intent,
	 * because a captured local variable must be effectively final.
	 */
	static Intent next(Activity a) throws InterruptedException {
		final Intent[] i = { null };
		await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Clicks the tree row showing text (departments expand). */
	static void pick(TreeActivity t, String text) {
		ListView l = (ListView) t.findViewById(R.id.share_selectpersion_code_list);
		// Scans only the rows on display and clicks the first one whose text matches. A person
		// inside a collapsed department is not found, so that department has to be picked first.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (((Node) l.getAdapter().getItem(i)).getText().equals(text)) {
				l.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Opens a row's "more" menu, picks the action and confirms the follow-up dialog. This relies
	 * on every action passed in showing a confirmation dialog with a positive button.
	 */
	static void more(ListView l, int row, int action) {
		l.getAdapter().getView(row, null, l).findViewById(R.id.sharemoreselect).performClick();
		ShadowDialog.getLatestDialog().findViewById(action).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
	}

	/**
	 * Opens the detail with pageFlag 1 and waits until the author name is filled in, which marks
	 * the detail as loaded.
	 */
	ReplyDetailInfoActivity detail(int shareId) throws InterruptedException {
		ReplyDetailInfoActivity d = Robolectric.buildActivity(ReplyDetailInfoActivity.class, new Intent()
				.putExtra("shareId", shareId).putExtra("pageFlag", 1)).setup().get();
		await(() -> text(d.getWindow().getDecorView(), R.id.share_replydetail_username).length() > 0);
		return d;
	}

	@Test
	public void listShowsSharedToMeThenMine() throws Exception {
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
		ListView l = list(a);
		// The to-me tab starts with a single seeded share, whose row shows one attachment and one
		// reply.
		await(() -> rows(l).size() == 1);
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("王总", text(row, R.id.share_username));
		assertEquals("本周五下午三点在大会议室开季度总结会，请大家提前准备材料。", text(row, R.id.share_sharecontent));
		assertEquals("附件1个", text(row, R.id.share_file_count));
		assertEquals("1", text(row, R.id.share_reply_count));
		a.findViewById(R.id.sharefromme).performClick();
		// Switching to the from-me tab reloads the same ListView. The wait checks the share id so
		// it does not pass on the old tab's single row.
		await(() -> rows(l).size() == 1 && rows(l).get(0).getShareId() == 2);
		assertEquals("王总", rows(l).get(0).getCopyusernames());
	}

	@Test
	public void writeShareWithPictureAndFileShowsInMine() throws Exception {
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
		((CommonTitleBarView) a.findViewById(R.id.cmt_activity_share_main_common_title_bar)).getRightTextView().performClick();
		// The title bar's right text opens the write screen. Its intent is kept so the write
		// result can be returned to the list at the end.
		Intent writeIntent = next(a);
		WriteShareActivity w = Robolectric.buildActivity(WriteShareActivity.class, writeIntent).setup().get();
		((EditText) w.findViewById(R.id.et_activity_writeshare_content)).setText("新产品发布会的照片和议程");
		w.findViewById(R.id.tv_activity_writeshare_receivers).performClick();
		Intent treeIntent = next(w);
		TreeActivity t = Robolectric.buildActivity(TreeActivity.class, treeIntent).setup().get();
		pick(t, "王总");
		t.findViewById(R.id.share_selectpersion_ensure).performClick();
		// The picked receiver comes back to the write screen, which shows it on the receiver line.
		shadowOf(w).receiveResult(treeIntent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		assertEquals("分享给：王总", text(w.getWindow().getDecorView(), R.id.tv_activity_writeshare_receivers));

		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File pic = new File(dir, "photo.png");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The picture is added by path straight into the shared bimp list instead of going through
		// a picker.
		BaseTools.bimp.getDrr().add(pic.getAbsolutePath());
		// The document is placed in a folder with a space in its name and has a non-ASCII file
		// name. After the upload, the test checks that its name is kept and its content is
		// unchanged.
		File doc = new File(dir, "my docs/议程.txt");
		doc.getParentFile().mkdirs();
		Files.write(doc.toPath(), "议程".getBytes("UTF-8"));
		w.findViewById(R.id.tv_activity_writeshare_addfile).performClick();
		// Tapping add-file starts a picker, which is answered at once with a file Uri for the
		// document.
		shadowOf(w).receiveResult(next(w), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));

		((CommonTitleBarView) w.findViewById(R.id.cmt_activity_writeshare_common_title_bar)).getRightTextView().performClick();
		// On success the write screen finishes with the WRITESHARE result code, which the list
		// screen uses later.
		await(w::isFinishing);
		assertEquals(ShareActivity.WRITESHARE, shadowOf(w).getResultCode());
		// The two seeded shares take ids 1 and 2, so the new share is id 3, sent to user 4 with
		// one picture.
		Map<String, Object> s = share(3);
		assertEquals("新产品发布会的照片和议程", s.get("shareContent"));
		assertEquals("[4]", String.valueOf(s.get("copyuserIds")));
		assertEquals(1, ((List<?>) s.get("pics")).size());
		// With inJustDecodeBounds set, only the size of the compressed copy is read. That copy is
		// written next to the original as photo_compress.jpg.
		BitmapFactory.Options sent = new BitmapFactory.Options();
		sent.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(dir, "photo_compress.jpg").getPath(), sent);
		assertEquals(500, sent.outWidth); // a large square picture goes scaled down: round(1000 / 480) = 2
		assertEquals("议程.txt", ((Map<?, ?>) ((List<?>) s.get("files")).get(0)).get("fileName"));
		// The source document must still hold its original text, so the upload reads the file
		// without changing it.
		assertEquals("议程", new String(Files.readAllBytes(doc.toPath()), "UTF-8"));
		// The receiver gets a message whose appLink points at the new share on the share-me page.
		assertTrue(StandIn.table("messages").stream().anyMatch(m -> "4".equals(String.valueOf(m.get("userId")))
				&& "share/toShareInfo.action?pageFlag=shareme&shareId=3".equals(m.get("appLink"))));

		// Handing the write result to the list reloads it with two rows, with the new share 3
		// first and then the author's seeded share.
		shadowOf(a).receiveResult(writeIntent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		ListView l = list(a);
		await(() -> rows(l).size() == 2 && rows(l).get(0).getShareId() == 3);
		assertEquals(1, rows(l).get(0).getPics().size());
	}

	@Test
	public void detailShowsShareReceiversFilesAndReplies() throws Exception {
		ReplyDetailInfoActivity d = detail(1);
		View v = d.getWindow().getDecorView();
		assertEquals("王总", text(v, R.id.share_replydetail_username));
		// The seeded share has three receivers, shown as a count and as a name list.
		assertEquals("3位同事", text(v, R.id.share_replydetail_range));
		assertEquals("分享人:张小明，管理员，李新", text(v, R.id.share_replydetail_allsharepersions));
		assertEquals("附件1个", text(v, R.id.share_replydetail_filecount));
		ListView replies = (ListView) d.findViewById(R.id.share_replydetail_all_reply);
		assertEquals(1, replies.getAdapter().getCount());
		assertEquals("收到，我会准时参加。", text(replies.getAdapter().getView(0, null, replies), R.id.share_replycontent));
	}

	@Test
	public void praiseReplyAndTakeItBack() throws Exception {
		ReplyDetailInfoActivity d = detail(1);
		ListView replies = (ListView) d.findViewById(R.id.share_replydetail_all_reply);
		View row = replies.getAdapter().getView(0, null, replies);
		// The first click adds the current user (id 1) to praisers, and the second click on the
		// same row view removes them again. The header count follows each change.
		row.findViewById(R.id.share_reply_approve).performClick();
		await(() -> "1".equals(text(d.getWindow().getDecorView(), R.id.share_replydetail_praise_count)));
		assertEquals("[1]", String.valueOf(share(1).get("praisers")));
		// A newly built row view must show the updated praise count, so the adapter's data changed
		// along with the header.
		assertEquals("1", text(replies.getAdapter().getView(0, null, replies), R.id.share_reply_praise_count));
		row.findViewById(R.id.share_reply_approve).performClick();
		await(() -> "0".equals(text(d.getWindow().getDecorView(), R.id.share_replydetail_praise_count)));
		assertEquals("[]", String.valueOf(share(1).get("praisers")));
	}

	@Test
	public void replyShowsInDetailAndAuthorsTimeline() throws Exception {
		ReplyDetailInfoActivity d = detail(1);
		ListView replies = (ListView) d.findViewById(R.id.share_replydetail_all_reply);
		// The reply button on the first reply opens the write-reply screen, which is built from
		// the intent the detail screen started.
		replies.getAdapter().getView(0, null, replies).findViewById(R.id.share_reply_reply).performClick();
		ShareWriteReply w = Robolectric.buildActivity(ShareWriteReply.class, next(d)).setup().get();
		((EditText) w.findViewById(R.id.share_write_reply_content)).setText("😀😀"); // emoji alone is refused
		((CommonTitleBarView) w.findViewById(R.id.cmt_activity_sharewritereply_common_title_bar)).getRightTextView().performClick();
		assertEquals(w.getString(R.string.nosupportemoji), ShadowToast.getTextOfLatestToast());
		Thread.sleep(1100); // past the repeat-tap guard (Prevent_Repeat_Click: 1 s of wall time)
		((EditText) w.findViewById(R.id.share_write_reply_content)).setText("材料已经准备好了");
		((CommonTitleBarView) w.findViewById(R.id.cmt_activity_sharewritereply_common_title_bar)).getRightTextView().performClick();
		// After the reply is saved, the share's author (user 4) gets a message with the reply text
		// after the author-name prefix, and showLink is set to y.
		await(w::isFinishing);
		assertTrue(StandIn.table("messages").stream().anyMatch(m -> "4".equals(String.valueOf(m.get("userId")))
				&& "张小明评论：材料已经准备好了".equals(m.get("content")) && "y".equals(m.get("showLink"))));
		// A new detail instance reloads from StandIn, so the saved reply appears after the seeded
		// one.
		ReplyDetailInfoActivity again = detail(1);
		ListView l = (ListView) again.findViewById(R.id.share_replydetail_all_reply);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("材料已经准备好了", text(l.getAdapter().getView(1, null, l), R.id.share_replycontent));
	}

	@Test
	public void archiveCancelArchiveAndDelete() throws Exception {
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
		ListView l = list(a);
		await(() -> rows(l).size() == 1);
		// Archiving removes the share from the to-me tab and records user 1 in archived. The
		// archive tab then shows it, and cancelling the archive empties that tab and clears
		// archived again.
		more(l, 0, R.id.dialog_share_guidang);
		await(() -> rows(l).isEmpty());
		assertEquals("[1]", String.valueOf(share(1).get("archived")));
		a.findViewById(R.id.shareguidang).performClick();
		await(() -> rows(l).size() == 1);
		more(l, 0, R.id.dialog_share_cancelguidang);
		await(() -> rows(l).isEmpty());
		assertEquals("[]", String.valueOf(share(1).get("archived")));
		a.findViewById(R.id.sharetome).performClick();
		await(() -> rows(l).size() == 1);
		// Back on the to-me tab, delete removes the row, shows a success toast and records user 1
		// in deleted.
		more(l, 0, R.id.dialog_share_delte);
		await(() -> rows(l).isEmpty());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[1]", String.valueOf(share(1).get("deleted")));
	}

	@Test
	public void forwardToMorePeopleAndCancelPicker() throws Exception {
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
		ListView l = list(a);
		a.findViewById(R.id.sharefromme).performClick();
		await(() -> rows(l).size() == 1 && rows(l).get(0).getShareId() == 2);
		l.getAdapter().getView(0, null, l).findViewById(R.id.sharemoreselect).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_zhuanfa).performClick();
		// Forwarding opens the receiver tree, and its intent is used twice below.
		Intent treeIntent = next(a);

		// Backing out of the first picker returns its cancel result, and nothing should be
		// forwarded. A second picker is then built from the same intent for the real choice.
		TreeActivity cancelled = Robolectric.buildActivity(TreeActivity.class, treeIntent).setup().get();
		cancelled.onBackPressed();
		shadowOf(a).receiveResult(treeIntent, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());

		TreeActivity t = Robolectric.buildActivity(TreeActivity.class, treeIntent).setup().get();
		// Clicking the department expands it, so the member below becomes a visible row that pick
		// can find.
		pick(t, "技术部");
		pick(t, "李新");
		t.findViewById(R.id.share_selectpersion_ensure).performClick();
		shadowOf(a).receiveResult(treeIntent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		await(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new receiver is added after the existing one, and a share-me message with a link to
		// share 2 is sent to that user.
		assertEquals("[4, 3]", String.valueOf(share(2).get("copyuserIds")));
		assertTrue(StandIn.table("messages").stream().anyMatch(m -> "3".equals(String.valueOf(m.get("userId")))
				&& "share/toShareInfo.action?pageFlag=shareme&shareId=2".equals(m.get("appLink"))));
	}

	@Test
	public void openAttachmentDownloadsItOnceThenOpensIt() throws Exception {
		ReplyDetailInfoActivity d = detail(1);
		// Tapping the file count opens a dialog that lists the attachments.
		d.findViewById(R.id.share_replydetail_filecount).performClick();
		ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_list);
		View row = files.getAdapter().getView(0, null, files);
		assertEquals("季度总结模板.txt", text(row, R.id.share_dialog_item_filenane));
		row.findViewById(R.id.share_dialog_item_filenane).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The first open asks before downloading. After confirming, an ACTION_VIEW intent points
		// at a local file holding the downloaded text.
		confirm.findViewById(R.id.btn_custom_dialog_positive).performClick();
		Intent view = next(d);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		File local = new File(view.getData().getPath());
		assertEquals("附件：季度总结模板.txt", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
		// A second tap on the same row shows no new dialog (the latest dialog is still the first
		// confirmation) and opens the same local path straight away.
		row.findViewById(R.id.share_dialog_item_filenane).performClick();
		assertEquals(confirm, ShadowDialog.getLatestDialog());
		assertEquals(local.getPath(), next(d).getData().getPath());
	}
}
