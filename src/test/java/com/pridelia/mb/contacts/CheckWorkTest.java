/*
 * Drives the field check-in screens under Robolectric: sending a check-in with a photo and picked
 * receivers, the paged list, the empty list filled by a pull-down, and the detail screen's place
 * label. Tests seed or read rows in the StandIn tables checkins and messages and compare them with
 * what the screens show or send. The first test sets the geocoder shadow, permissions, GPS fix,
 * device id, storage state and a media provider before building the activity; the values set there
 * come back in the saved row. The others log in and add rows copied from the table's first row.
 */
package com.pridelia.mb.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridelia.mb.PlaceGeocoder;
import com.pridelia.mb.StandInTest;
import com.pridelia.mb.checkwork.CheckWorkActivity;
import com.pridelia.mb.checkwork.CheckWorkDetailActivity;
import com.pridelia.mb.checkwork.CheckWorkListActivity;
import com.pridelia.mb.checkwork.CheckWorkTreeActivity;
import com.pridelia.mb.main.MainTest;
import com.saas.mainpage.R;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;

/** Field check-in (外勤): sending one, the list of check-ins, one on the map. */
public class CheckWorkTest extends StandInTest {
	/**
	 * Application context used to reach the location and telephony services and to build intents.
	 */
	Context app = RuntimeEnvironment.getApplication();

	/** The device's media scanner, which Android asks (path as arg) about a camera's file:// output: it keeps the file's uri. */
	public static class MediaScanner extends android.content.ContentProvider {
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
			return out;
		}
		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Sends one check-in end to end, then checks the stored row, the message it raised and the
	 * screen opened afterwards.
	 */
	@Test
	@Config(shadows = PlaceGeocoder.class)
	public void checkInWithPhotoAndReceivers() throws Exception {
		// The geocoder shadow returns this address. The asserted signAddress joins its parts with
		// no separator and holds the city name once, although admin area and locality are both
		// set; signCity gets the city name alone.
		Address addr = new Address(Locale.CHINA);
		addr.setCountryName("中国");
		addr.setAdminArea("北京市");
		addr.setLocality("北京市");
		addr.setSubLocality("海淀区");
		addr.setThoroughfare("中关村大街");
		addr.setSubThoroughfare("27号");
		PlaceGeocoder.setFromLocation(addr);
		// Granted up front so the screen can read the fix and the device id.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE);
		// These coordinates reappear as locx in the row and as locx and locy in the message's
		// appLink.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.98);
		fix.setLongitude(116.31);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Comes back as the row's signDevId.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Provider added before the activity is built, so it is in place when the photo is
		// handled.
		Robolectric.setupContentProvider(MediaScanner.class, "media");

		// Going through the main screen also runs the access check, which must let this account
		// open the check-in screen.
		Intent start = MainTest.openApp("demo", "demo123", R.id.checkwork); // 我的应用 → 外勤签到
		assertEquals(CheckWorkActivity.class.getName(), start.getComponent().getClassName());
		// Row count taken before sending, so the later check expects exactly one new row.
		int before = StandIn.table("checkins").size();
		CheckWorkActivity a = Robolectric.buildActivity(CheckWorkActivity.class, start).setup().get();
		ShadowActivity sa = shadowOf(a);
		// the photo: the camera writes the file it was given
		a.findViewById(R.id.takePhoto).performClick();
		// The takePhoto click must leave this camera request queued on the activity's shadow.
		ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Nothing else writes the file: a 200×150 bitmap is compressed to JPEG at quality 90 into
		// the path from EXTRA_OUTPUT, so the file exists before the result arrives.
		FileOutputStream f = new FileOutputStream(out.getPath());
		Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		f.close();
		// The result data is null, so the activity can only find the photo through the output path
		// it handed out.
		sa.receiveResult(camera.intent, Activity.RESULT_OK, null);
		// the receivers, picked in the tree
		a.findViewById(R.id.checkwork_copy).performClick();
		// One-element array because the lambda can only capture effectively final locals; it keeps
		// the picker request the wait found.
		final ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
		awaitTrue(() -> (pick[0] = sa.getNextStartedActivityForResult()) != null, 10000);
		CheckWorkTreeActivity tree = Robolectric.buildActivity(CheckWorkTreeActivity.class, pick[0].intent).setup().get();
		ListView codes = (ListView) tree.findViewById(R.id.code_list);
		// Opening the node at position 1 inserts its children right after it, so position 2
		// becomes its first child.
		codes.performItemClick(null, 1, 1); // 行政部 opens
		assertEquals("管理员", ((com.pridelia.mb.checkwork.CheckWorkNode) codes.getAdapter().getItem(2)).getText());
		codes.performItemClick(null, 2, 2); // 管理员 checked
		tree.findViewById(R.id.ensure).performClick();
		// The tree's result intent is handed back to the check-in screen as if the picker had
		// returned.
		sa.receiveResult(pick[0].intent, Activity.RESULT_OK, shadowOf(tree).getResultIntent());
		assertEquals("抄送范围:管理员", ((TextView) a.findViewById(R.id.checkwork_copy_text)).getText().toString());

		// Sending finishes the activity once the reply arrives; the list activity is started at
		// that point.
		a.findViewById(R.id.checkwork_enter).performClick();
		awaitTrue(() -> a.isFinishing(), 15000); // the reply came: then the list opens
		assertEquals(before + 1, StandIn.table("checkins").size());
		// The new check-in is the last row of the table.
		Map<String, Object> c = StandIn.table("checkins").get(StandIn.table("checkins").size() - 1);
		assertEquals("中国北京市海淀区中关村大街27号", c.get("signAddress"));
		assertEquals(39.98, (Double) c.get("locx"), 1e-6);
		assertEquals("北京市", c.get("signCity"));
		assertEquals("860000000000001", c.get("signDevId"));
		// The checked node's id arrives as the string "2".
		assertEquals(Arrays.asList("2"), c.get("receiverIds"));
		assertTrue(String.valueOf(c.get("picUrl")).startsWith("upload/"));
		// The message is found by its appLink, built from the new row's id and both coordinates;
		// its userId is 2 as a long.
		Map<String, Object> msg = StandIn.find("messages", "appLink", "atten/showAtt.action?id=" + c.get("id") + "&locx=39.98&locy=116.31");
		assertEquals(2L, msg.get("userId"));
		assertEquals(CheckWorkListActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Pages the list of check-ins and opens one on the map.
	 */
	@Test
	public void listPagesAndOpensTheMap() throws Exception {
		login("demo", "demo123");
		for (int i = 0; i < 11; i++) {
			// Each copy keeps row 0's other fields, so all new rows share its signer and
			// coordinates; the LinkedHashMap copy leaves row 0 unchanged.
			Map<String, Object> c = new LinkedHashMap<>(StandIn.table("checkins").get(0));
			c.put("id", StandIn.nextId("checkins"));
			c.put("signAddress", "中国北京市海淀区" + i + "号");
			// Minutes run from 10 to 20 and always have two digits, so the 11th copy has the
			// latest signTime.
			c.put("signTime", "2016-05-04T09:" + (10 + i) + ":00");
			StandIn.table("checkins").add(c);
		}
		CheckWorkListActivity a = Robolectric.buildActivity(CheckWorkListActivity.class).setup().get();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.checkworkList)).getRefreshableView();
		awaitTrue(() -> list.getAdapter() != null, 10000);
		// The table holds at least 12 rows, so the first page is full. Positions count the list's
		// header views, hence getItem(1) and the click at position 1 for the first check-in.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount()); // page 1 of 2, newest first
		Object first = list.getAdapter().getItem(1);
		// The row shows "签到人-", the signer's name, a colon and the address; the newest row is the
		// 11th copy.
		assertEquals("签到人-管理员:" + StandIn.table("checkins").get(StandIn.table("checkins").size() - 1).get("signAddress"),
				((com.pridelia.mb.checkwork.CheckWorkItem) first).getContent());
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CheckWorkDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries both coordinates as strings.
		assertEquals("39.98", detail.getStringExtra("locx"));
		assertEquals("116.31", detail.getStringExtra("locy"));
	}

	@Test
	public void emptyListFillsOnPullDown() throws Exception {
		// The test expects this account to see no check-ins at first.
		login("boss", "boss123");
		CheckWorkListActivity a = Robolectric.buildActivity(CheckWorkListActivity.class).setup().get();
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.checkworkList);
		awaitTrue(() -> a.findViewById(R.id.nonum).getVisibility() == View.VISIBLE, 10000); // 暂无签到记录
		Map<String, Object> c = new LinkedHashMap<>(StandIn.table("checkins").get(0));
		c.put("id", StandIn.nextId("checkins"));
		// Naming receiver 4 makes the copied row reach this account, as the count after the pull
		// shows.
		c.put("receiverIds", Arrays.asList(4));
		StandIn.table("checkins").add(c);
		// A downward drag: press at y 0, move twice to y 300 and release there, all at x 10 and
		// with one timestamp t.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_UP, 300 } })
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		awaitTrue(() -> p.getRefreshableView().getAdapter() != null, 10000);
		// After the pull the list holds the one new row and the empty-state view is gone.
		assertEquals(1, p.getRefreshableView().getAdapter().getCount() - p.getRefreshableView().getHeaderViewsCount());
		assertEquals(View.GONE, a.findViewById(R.id.nonum).getVisibility());
	}

	/**
	 * Opens the detail screen from extras alone, without a list.
	 */
	@Test
	public void detailShowsThePlace() throws Exception {
		login("demo", "demo123");
		Intent i = new Intent(app, CheckWorkDetailActivity.class).putExtra("locx", "39.98").putExtra("locy", "116.31")
				.putExtra("poi_result", "中国北京市海淀区中关村大街27号");
		CheckWorkDetailActivity a = Robolectric.buildActivity(CheckWorkDetailActivity.class, i).setup().get();
		MapView map = (MapView) a.findViewById(R.id.checkwork_map);
		// The last child of the map view is the label; it shows poi_result without its leading
		// country name.
		assertEquals("北京市海淀区中关村大街27号", ((TextView) map.getChildAt(map.getChildCount() - 1)).getText().toString());
	}
}
