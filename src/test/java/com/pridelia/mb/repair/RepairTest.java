/*
 * Tests the repair screens under Robolectric against the StandIn backend. On the reporter side it
 * covers the request list and its paging, a new request with camera and album photos, the detail
 * screen for each state, cancel, finish and full-size pictures. On the worker side it covers the
 * job tabs, job detail and starting work. Before each test, seedRepairs reloads the "repairs"
 * table from seed.json, empties the picture paths held in BaseTools.bimp and logs in as demo;
 * worker tests then log in again as worker. Helpers build detail intents, read texts and list
 * rows, and fetch a repair row or its first worker, so each test can check both the screen and the
 * stored data.
 */
package com.pridelia.mb.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridelia.mb.StandInTest;
import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.main.MainTest;
import com.pridelia.mb.view.CommonTitleBarView;
import com.pridelia.mb.view.imageshow.BaseTools;
import com.saas.mainpage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** Repairs: requests, detail per state, cancel, finish, pictures; the worker's jobs and start of work. */
public class RepairTest extends StandInTest {
	/**
	 * Used to build intents and to reach the cache and files directories.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void seedRepairs() throws Exception {
		// Tests change repairs, for example cancelRequest stores state "6", so reloading the table
		// before each test keeps the tests independent of run order.
		try (InputStream in = StandIn.class.getResourceAsStream("/seed.json")) {
			Map<String, Object> seed = StandIn.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
					new TypeToken<Map<String, Object>>() {}.getType());
			StandIn.DB.put("repairs", seed.get("repairs"));
		}
		// bimp is reached through the class, so its path list carries over between tests. Clearing
		// it keeps earlier photos out of the path assertion in submit().
		BaseTools.bimp.getDrr().clear();
		login("demo", "demo123");
	}

	/** The device's media scanner, which Android asks about a camera's file:// output: here it answers with the same file. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call by wrapping arg as a file Uri under EXTRA_STREAM. The other operations
		 * return null or 0.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		/**
		 * Returning true lets Robolectric treat the provider as created.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The id is sent as a String, so 3 becomes "3". The pageFlag value "wait" matches the one
	 * carried by the repair links in the timeline test.
	 */
	Intent detail(Class<?> c, int id) {
		return new Intent(app, c).putExtra("questionId", id + "").putExtra("msgFlag", "msg").putExtra("pageFlag", "wait");
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows a pull-to-refresh list shows (its header left out), by the view with id rowText. */
	List<String> rows(Activity a, int list, int rowText) {
		ListView lv = ((PullToRefreshListView) a.findViewById(list)).getRefreshableView();
		List<String> out = new ArrayList<>();
		// Starting at 1 skips the header row that the pull-to-refresh list adds. A null adapter
		// yields an empty list, so await loops can poll before the data loads.
		for (int i = 1; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(rowText)).getText().toString());
		return out;
	}

	/**
	 * The state label is only filled once the detail has loaded, so a non-empty label signals the
	 * screen is ready.
	 */
	QuestionDetailActivity question(int id) throws Exception {
		QuestionDetailActivity a = Robolectric.buildActivity(QuestionDetailActivity.class, detail(QuestionDetailActivity.class, id)).setup().get();
		awaitTrue(() -> text(a, R.id.questionstate).length() > 0, 5000);
		return a;
	}

	/** All the texts of the progress area, line by line. */
	String progress(Activity a) {
		StringBuilder sb = new StringBuilder();
		// Each child is a row whose TextViews are joined, followed by '|'. For example, two rows
		// give "a|b|", and an empty area gives "".
		ViewGroup p = (ViewGroup) a.findViewById(R.id.progress);
		for (int i = 0; i < p.getChildCount(); i++) {
			ViewGroup line = (ViewGroup) p.getChildAt(i);
			for (int j = 0; j < line.getChildCount(); j++)
				if (line.getChildAt(j) instanceof TextView) sb.append(((TextView) line.getChildAt(j)).getText());
			sb.append('|');
		}
		return sb.toString();
	}

	CustomDialog awaitDialog() throws Exception {
		// Waits for a showing CustomDialog specifically; other dialogs do not satisfy the wait.
		awaitTrue(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	Map<String, Object> repair(Object id) {
		return StandIn.find("repairs", "id", id);
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> worker(Object id) {
		// Uses the first entry of the row's workers list. A missing or empty list makes this call
		// throw.
		return ((List<Map<String, Object>>) repair(id).get("workers")).get(0);
	}

	/** Files a request on MyProblemActivity with a photo from its camera button and one from its album button; returns the new row. */
	Map<String, Object> submit(String content) throws Exception {
		// Registers MediaScanner under the "media" authority so the camera's file output can be
		// resolved back to the same file.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		MyProblemActivity a = Robolectric.buildActivity(MyProblemActivity.class).setup().get();
		Spinner orgs = (Spinner) a.findViewById(R.id.department_spinner);
		awaitTrue(() -> orgs.getAdapter() != null, 5000);
		// The department spinner must load three entries before the form is used.
		assertEquals(3, orgs.getAdapter().getCount());

		a.findViewById(R.id.open_camera).performClick();
		// Capturing the started intent lets the test write the photo at the EXTRA_OUTPUT path the
		// app asked for, before delivering the result.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(shot);
		// Writes a real 60x40 JPEG so the app has an image it can decode.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result carries null data, so the app has to take the photo from the output file it
		// requested.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList(shot.getAbsolutePath()), BaseTools.bimp.getDrr());

		a.findViewById(R.id.open_tuku).performClick();
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File picked = new File(app.getCacheDir(), "picked.png");
		out = new FileOutputStream(picked);
		Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The album result returns the picked file's Uri as the intent data.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.problem_filepath)).getChildCount());

		((TextView) a.findViewById(R.id.problem_username)).setText("张小明");
		((TextView) a.findViewById(R.id.problem_description)).setText(content);
		a.findViewById(R.id.problem_submit).performClick();
		// Submitting is asynchronous. Once the activity is finishing, the new request is the last
		// row of the table.
		awaitTrue(a::isFinishing, 10000);
		Map<String, Object> q = StandIn.table("repairs").get(StandIn.table("repairs").size() - 1);
		assertEquals(content, q.get("content"));
		return q;
	}

	@Test
	public void repairMainOpensRequestsAndJobs() throws Exception {
		Intent start = MainTest.openApp("demo", "demo123", R.id.repair); // 我的应用 → 维修, behind the access check
		assertEquals(RepairMain.class.getName(), start.getComponent().getClassName());
		RepairMain a = Robolectric.buildActivity(RepairMain.class, start).setup().get();
		a.findViewById(R.id.questionList).performClick();
		assertEquals(QuestionListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.workerList).performClick();
		assertEquals(WorkerListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myRequestsArePagedAndOpenDetailOrNewRequest() throws Exception {
		// Adds copies of repair 1 with ids 8 through 12 to the seven seeded rows, making 12 in
		// total. The first page shows 10 rows, newest first.
		for (int i = 8; i <= 12; i++) {
			Map<String, Object> q = new LinkedHashMap<>(repair(1));
			q.put("id", i);
			q.put("content", "第" + i + "号报修");
			StandIn.table("repairs").add(q);
		}
		QuestionListActivity a = Robolectric.setupActivity(QuestionListActivity.class);
		awaitTrue(() -> rows(a, R.id.questList, R.id.questionId).size() == 10, 5000);
		assertEquals("12", rows(a, R.id.questList, R.id.questionId).get(0));
		assertEquals("第12号报修", rows(a, R.id.questList, R.id.contentView).get(0));

		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.questList)).getRefreshableView();
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		// Passing first 0, visible 11 and total 11 (header plus 10 rows) puts the last row in
		// view. Going idle then loads the next page, growing the list to 12 rows.
		scroll.onScroll(lv, 0, 11, 11);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		awaitTrue(() -> rows(a, R.id.questList, R.id.questionId).size() == 12, 5000);
		// After paging, the last of the 12 rows is id 1, the oldest.
		assertEquals("1", rows(a, R.id.questList, R.id.questionId).get(11));

		// Position 1 is the first row after the header, which is id 12.
		lv.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("12", open.getStringExtra("questionId"));
		((CommonTitleBarView) a.findViewById(R.id.common_title_bar)).getRightClickableArea().performClick();
		assertEquals(MyProblemActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void submitRequestWithPhotosIsStoredAndListed() throws Exception {
		Map<String, Object> q = submit("五楼男卫生间灯不亮");
		// String.valueOf lets the stored orgId match whether it is a number or a string.
		assertEquals("2", String.valueOf(q.get("orgId")));
		assertEquals(2, ((List<?>) q.get("pic")).size());

		QuestionListActivity list = Robolectric.setupActivity(QuestionListActivity.class);
		awaitTrue(() -> rows(list, R.id.questList, R.id.contentView).size() > 0, 5000);
		assertEquals("五楼男卫生间灯不亮", rows(list, R.id.questList, R.id.contentView).get(0));
	}

	@Test
	public void detailShowsEachState() throws Exception {
		String[] state = { "待确认", "待派工", "待维修", "修理中", "已完成", "被拒绝", "已撤销" };
		String approved = "管理员于2026-12-01核准|", assigned = "管理员于2026-12-01派工|";
		// Expected lines for repairs 1 to 7 in loop order: the first has none, the sixth has
		// approval and assignment only, and the others add times and a worker.
		String[] lines = { "", approved,
				approved + assigned + "开始时间：未开始|结束时间：未结束|维修工：陈师傅|",
				approved + assigned + "开始时间：2026-12-07|结束时间：未结束|维修工：陈师傅|",
				approved + assigned + "开始时间：2026-12-06|结束时间：2026-12-06|维修工：陈师傅|",
				approved + assigned,
				approved + assigned + "开始时间：未开始|结束时间：未结束|维修工：陈师傅|" };
		for (int s = 0; s < 7; s++) {
			QuestionDetailActivity a = question(s + 1);
			assertEquals(state[s], text(a, R.id.questionstate));
			assertEquals(lines[s], progress(a));
			// The finish area is shown only for index 3, the in-repair state.
			assertEquals(s == 3 ? View.VISIBLE : View.GONE, a.findViewById(R.id.completeLayout).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.pic).getVisibility());
		}
		assertEquals("2026-12-10", text(question(1), R.id.regTime));
	}

	@Test
	public void cancelRequest() throws Exception {
		QuestionDetailActivity a = question(3);
		((CommonTitleBarView) a.findViewById(R.id.common_title_bar)).getRightClickableArea().performClick();
		awaitTrue(a::isFinishing, 5000);
		// The stored state codes match indexes in the state array: "6" is the cancelled label
		// here, and later tests check "4" for finished and "3" for in-repair.
		assertEquals("6", repair(3).get("state"));
		assertEquals("已撤销", text(question(3), R.id.questionstate));
		// one not yet approved has no approval or assignment time
		QuestionDetailActivity pending = question(1);
		((CommonTitleBarView) pending.findViewById(R.id.common_title_bar)).getRightClickableArea().performClick();
		awaitTrue(pending::isFinishing, 5000);
		assertEquals("已撤销", text(question(1), R.id.questionstate));
	}

	@Test
	public void confirmWorkFinished() throws Exception {
		QuestionDetailActivity a = question(4);
		a.findViewById(R.id.endpic).performClick();
		awaitDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		// The label changes on the open screen without rebuilding the activity.
		assertEquals("已完成", text(a, R.id.questionstate));
		assertEquals(View.GONE, a.findViewById(R.id.completeLayout).getVisibility());
		assertEquals("4", repair(4).get("state"));
		assertNotNull(worker(4).get("end_time"));
		// The end time is expected to be today's date in yyyy-MM-dd format.
		assertTrue(progress(a).contains("结束时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
	}

	@Test
	public void picturesFullSize() throws Exception {
		@SuppressWarnings("unchecked")
		ArrayList<String> pics = new ArrayList<>((List<String>) submit("投影仪灯泡烧了").get("pic"));
		for (String path : pics) {
			// The local copy is named after the last path segment and kept in the files directory.
			// The test waits for it to appear, then deletes it.
			File local = new File(app.getFilesDir(), path.substring(path.lastIndexOf('/') + 1));
			awaitTrue(local::exists, 5000);
			local.delete(); // so the screen downloads it
		}
		ImageListActivity a = Robolectric.buildActivity(ImageListActivity.class, new Intent(app, ImageListActivity.class)
				.putExtra("pics", pics).putExtra("isPage", true).putExtra("currentPage", 0)).setup().get();
		// currentPage 0 of two pictures is shown one-based as "1/2".
		assertEquals("1/2", text(a, R.id.info));
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.iv_photo);
		// each page, the one shown and the one made ahead, gets its own download
		awaitTrue(() -> pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
				&& ((ImageView) pager.getChildAt(1)).getDrawable() != null, 10000);
	}

	@Test
	public void workerJobsByTab() throws Exception {
		login("worker", "worker123");
		WorkerListActivity a = Robolectric.setupActivity(WorkerListActivity.class);
		// The default tab lists jobs 4 and 3, the complete tab lists 5, and the all tab lists 7,
		// 5, 4 and 3, each in descending id order.
		awaitTrue(() -> rows(a, R.id.workerQuestionList, R.id.workQuestionId).equals(Arrays.asList("4", "3")), 5000);
		// The row joins the department and the reporter's name with a space.
		assertEquals("技术部 张小明", rows(a, R.id.workerQuestionList, R.id.shopcont).get(0));
		a.findViewById(R.id.complete).performClick();
		awaitTrue(() -> rows(a, R.id.workerQuestionList, R.id.workQuestionId).equals(Arrays.asList("5")), 5000);
		a.findViewById(R.id.all).performClick();
		awaitTrue(() -> rows(a, R.id.workerQuestionList, R.id.workQuestionId).equals(Arrays.asList("7", "5", "4", "3")), 5000);

		((PullToRefreshListView) a.findViewById(R.id.workerQuestionList)).getRefreshableView().performItemClick(null, 3, 3);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(WorkerDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("4", open.getStringExtra("questionId"));
	}

	@Test
	public void workerJobDetail() throws Exception {
		login("worker", "worker123");
		WorkerDetailActivity a = Robolectric.buildActivity(WorkerDetailActivity.class, detail(WorkerDetailActivity.class, 3)).setup().get();
		awaitTrue(() -> text(a, R.id.shopcont).length() > 0, 5000);
		assertEquals("技术部 张小明", text(a, R.id.shopcont));
		assertEquals("2026-12-01", text(a, R.id.timecont));
		assertEquals("办公室空调不制冷，开机后只吹热风", text(a, R.id.breakdowncont));
		// The start area is visible because job 3 has not been started yet.
		assertEquals(View.VISIBLE, a.findViewById(R.id.startLayout).getVisibility());
	}

	@Test
	public void workerStartsWorkAndReporterSeesIt() throws Exception {
		login("worker", "worker123");
		WorkerDetailActivity a = Robolectric.buildActivity(WorkerDetailActivity.class, detail(WorkerDetailActivity.class, 3)).setup().get();
		awaitTrue(() -> a.findViewById(R.id.startLayout).getVisibility() == View.VISIBLE, 5000);
		a.findViewById(R.id.startpic).performClick();
		Dialog d = awaitDialog();
		d.findViewById(R.id.btn_custom_dialog_positive).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.startLayout).getVisibility());
		// "3" is the in-repair code, so the stored row now matches the started job.
		assertEquals("3", repair(3).get("state"));
		assertNotNull(worker(3).get("start_time"));

		// Switches back to the reporter against the same stored data to check that the started job
		// appears on their side.
		login("demo", "demo123");
		QuestionDetailActivity q = question(3);
		assertEquals("修理中", text(q, R.id.questionstate));
		assertEquals(View.VISIBLE, q.findViewById(R.id.completeLayout).getVisibility());
	}

	@Test
	public void newRequestsList() throws Exception {
		NewQuestionActivity a = Robolectric.setupActivity(NewQuestionActivity.class);
		// This is a plain ListView with no header, so index 2 is the third row, id 3.
		ListView lv = (ListView) a.findViewById(R.id.questList);
		awaitTrue(() -> lv.getAdapter() != null, 5000);
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("3", ((TextView) row.findViewById(R.id.positionid)).getText().toString());
		// The content is cut to its first ten characters and "..." is appended.
		assertEquals("办公室空调不制冷，开...", ((TextView) row.findViewById(R.id.contentView)).getText().toString());
		assertEquals("2026-12-08", ((TextView) row.findViewById(R.id.createView)).getText().toString());
	}
}
