/*
 * Robolectric tests cover attendance: the clock-in list built from the shift's times, clocking in
 * with a place, photo and remark, one record's detail, the month calendar, and one day's records.
 * setUp logs in, grants the phone-state permission, sets a last known GPS fix, and sets the
 * address that the PlaceGeocoder shadow (registered in @Config) returns, so every screen resolves
 * the same place. shift replaces the first shift's times and removes today's records, so a test
 * can add exactly the records it wants for today. Results are read from the SignInItem adapter
 * items and the signs table.
 */
package com.pridelia.mb.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelia.mb.PlaceGeocoder;
import com.pridelia.mb.StandInTest;
import com.pridelia.mb.activity.AttendanceStatisticActivity;
import com.pridelia.mb.activity.OneSigndataActivity;
import com.pridelia.mb.activity.ShowOneDaySignDataActivity;
import com.pridelia.mb.activity.SignInActivity;
import com.pridelia.mb.bean.SignInItem;
import com.pridelia.mb.checkwork.CheckWorkDetailActivity;
import com.pridelia.mb.utils.Gallery;
import com.pridelia.mb.view.imageshow.AlbumShowActivity;
import com.pridelia.mb.view.imageshow.BaseTools;
import com.saas.mainpage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** Attendance: clock in/out, one record, the calendar, one day's records (against the stand-in). */
@Config(shadows = PlaceGeocoder.class)
public class SignTest extends StandInTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		login("demo", "demo123");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(39.9087);
		l.setLongitude(116.3975);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		Address a = new Address(Locale.CHINA);
		a.setCountryName("中国");
		a.setAdminArea("北京市");
		a.setLocality("北京市");
		a.setSubLocality("东城区");
		a.setThoroughfare("东长安街");
		// The screens join locality, sub-locality and thoroughfare into the place text, and store
		// locality as the city, as the clock-in test checks.
		PlaceGeocoder.setFromLocation(a);
	}

	/**
	 * Times come in start/end pairs. For example, ("09:00","12:00","13:00","18:00") gives two
	 * segments and so four rows. An odd count throws ArrayIndexOutOfBoundsException on times[i +
	 * 1].
	 */
	@SuppressWarnings("unchecked")
	void shift(String... times) {
		List<Object> t = new ArrayList<>();
		for (int i = 0; i < times.length; i += 2) t.add(Map.of("start", times[i], "end", times[i + 1]));
		((Map<String, Object>) StandIn.table("shifts").get(0)).put("times", t);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Today's records are removed so that only records a test adds itself match today's rows.
		StandIn.table("signs").removeIf(s -> today.equals(s.get("dayTime")));
	}

	ListView rows(Activity a) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.lv_activity_attendancestatistic_listdata);
		// Waiting for a laid-out child, not just an adapter, means the row views exist for
		// getChildAt.
		awaitTrue(() -> lv.getAdapter() != null && lv.getChildCount() > 0, 5000);
		return lv;
	}

	SignInItem item(ListView lv, int i) {
		return (SignInItem) lv.getAdapter().getItem(i);
	}

	@Test
	public void rowsComeFromShiftTimesAndMatchTodaysRecords() throws Exception {
		shift("09:00", "12:00", "13:00", "18:00");
		// A copy of seed row 1, moved to today and tied to the second segment's 18:00 sign-out
		// with state 5, should match only the fourth row.
		Map<String, Object> rec = new LinkedHashMap<>(StandIn.table("signs").get(1));
		rec.put("banciTimeId", 2);
		rec.put("shouldSignTime", "18:00");
		rec.put("signState", 5);
		rec.put("dayTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		StandIn.table("signs").add(rec);

		ListView lv = rows(Robolectric.buildActivity(SignInActivity.class).setup().get());
		// Two segments give a sign-in and a sign-out each. Every row carries the whole section
		// text, and only the row with a record reports isBeforOrAfter false.
		assertEquals(4, lv.getAdapter().getCount());
		String[] want = { "签到09:00", "签退12:00", "签到13:00", "签退18:00" };
		for (int i = 0; i < 4; i++) {
			assertEquals(want[i], item(lv, i).getSignType() + item(lv, i).getNormalTime());
			assertEquals("09:00~12:00,13:00~18:00", item(lv, i).getBanciTimeSection());
			assertEquals(i != 3, item(lv, i).isBeforOrAfter());
		}
		assertEquals("正常签退", item(lv, 3).getSignStateInfo());
		assertEquals(Integer.valueOf(4), item(lv, 0).getSignCard());
	}

	@Test
	public void clockInWithPlacePhotoAndRemark() throws Exception {
		// A shift from 00:00 to 23:59 lets clocking in happen at any hour. Since the start is
		// 00:00, the clock-in is always late (signState 1).
		shift("00:00", "23:59");
		BaseTools.bimp.getDrr().clear();
		BaseTools.bimp.getBmp().clear();
		BaseTools.bimp.setMax(0);
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// The image is registered in MediaStore, and the PNG is written at the path
		// Gallery.getPath resolves for it, so the album screen has a picture to list.
		File pic = new File(Gallery.getPath(app, app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image)));
		pic.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ActivityController<SignInActivity> c = Robolectric.buildActivity(SignInActivity.class).setup();
		SignInActivity a = c.get();
		ListView lv = rows(a);
		awaitTrue(() -> item(lv, 0).getSiteInfo().length() > 0, 5000);
		assertEquals("北京市东城区东长安街", item(lv, 0).getSiteInfo());

		// photo: the row's picture → camera/album choice → album, one picked
		lv.getChildAt(0).findViewById(R.id.iv_signitem_pic).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumShowActivity.class.getName(), pick.getComponent().getClassName());
		// The clock-in screen is paused and stopped while the album screen runs, then restarted
		// and resumed. The picked picture shows in the row only after that.
		c.pause().stop();
		AlbumShowActivity album = Robolectric.buildActivity(AlbumShowActivity.class, pick).setup().get();
		((GridView) album.findViewById(R.id.gv_album)).performItemClick(null, 0, 0);
		album.findViewById(R.id.btn_album_ok).performClick();
		c.restart().resume();
		awaitTrue(() -> item(lv, 0).getPhoto() != null, 5000);
		assertEquals(pic.getAbsolutePath(), item(lv, 0).getPhotoUrl());

		// A new row view is built to type the remark and tap sign. Confirming the dialog sends the
		// record.
		View row = lv.getAdapter().getView(0, null, lv);
		((TextView) row.findViewById(R.id.et_signitem_remark)).setText("路上堵车");
		row.findViewById(R.id.tv_signitem_sign).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		// Row 0 stops reporting isBeforOrAfter once the record is saved and matched, which is the
		// signal that the clock-in finished.
		awaitTrue(() -> !item(lv, 0).isBeforOrAfter(), 10000);

		assertEquals("迟到", item(lv, 0).getSignStateInfo());
		Map<String, Object> s = StandIn.table("signs").get(StandIn.table("signs").size() - 1);
		assertEquals("1", String.valueOf(s.get("userId")));
		assertEquals("0", String.valueOf(s.get("isinOrout")));
		assertEquals("1", String.valueOf(s.get("signState")));
		assertEquals("路上堵车", s.get("remark"));
		assertEquals("北京市东城区东长安街", s.get("signAddress"));
		assertEquals("北京市", s.get("signCity"));
		assertEquals(39.9087, (Double) s.get("locx"), 1e-6);
		// The last path segment is removed from picUrl, and what is left must be exactly upload/.
		// The row then shows that same URL.
		assertEquals("upload/", String.valueOf(s.get("picUrl")).replaceAll("[^/]*$", ""));
		assertEquals(s.get("picUrl"), item(lv, 0).getImgUrl());
		assertEquals("北京市东城区东长安街", item(lv, 0).getSiteInfo());
	}

	@Test
	public void oneRecordShowsItsDataAndOpensItsPlace() throws Exception {
		shift("00:00", "23:59");
		// A copy of seed row 0, moved to today at 00:00 with a remark, fills the single row. The
		// shown time comes from the seed's signTime.
		Map<String, Object> rec = new LinkedHashMap<>(StandIn.table("signs").get(0));
		rec.put("shouldSignTime", "00:00");
		rec.put("dayTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		rec.put("remark", "早到");
		StandIn.table("signs").add(rec);
		SignInActivity s = Robolectric.buildActivity(SignInActivity.class).setup().get();
		ListView lv = rows(s);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_signitem_detail).performClick();

		OneSigndataActivity a = Robolectric.buildActivity(OneSigndataActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals("08:56:12", text(a, R.id.tv_activity_onesigndata_sigindate_time));
		assertEquals("北京市东城区东长安街", text(a, R.id.tv_activity_onesigndata_siginsite_info));
		assertEquals("早到", text(a, R.id.tv_activity_onesigndata_siginremark_info));
		assertEquals("正常签到", text(a, R.id.tv_activity_onesigndata_siginstate));
		GridView grid = (GridView) a.findViewById(R.id.nsgv_activity_onesigndata_pics);
		// Tapping the picture opens the map screen with the record's coordinates as CharSequence
		// extras.
		grid.performItemClick(null, 0, 0);
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(CheckWorkDetailActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("39.9087", map.getExtras().getCharSequence("locx").toString());
		assertEquals("116.3975", map.getExtras().getCharSequence("locy").toString());
	}

	@Test
	public void calendarOpensAPastDayAndClosesOnToday() throws Exception {
		AttendanceStatisticActivity a = Robolectric.buildActivity(AttendanceStatisticActivity.class).setup().get();
		ViewGroup cal = (ViewGroup) a.findViewById(R.id.ecv__activity_attendancestatistic_calendar);
		// Child 0 of the calendar is the header, whose first and third children move back or
		// forward one month. Child 2 is the day grid.
		GridView grid = (GridView) cal.getChildAt(2);
		((ViewGroup) cal.getChildAt(0)).getChildAt(0).performClick(); // 上月
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// The grid position of day 1 is its offset from Sunday. For a month starting on Wednesday,
		// DAY_OF_WEEK is 4, so the position is 3.
		int first = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		grid.performItemClick(null, first, first);
		Intent day = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowOneDaySignDataActivity.class.getName(), day.getComponent().getClassName());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), day.getStringExtra("day"));

		((ViewGroup) cal.getChildAt(0)).getChildAt(2).performClick(); // 下月: back to this month
		Calendar now = Calendar.getInstance();
		now.set(Calendar.DAY_OF_MONTH, 1);
		// Today's position is day 1's offset plus the day of the month minus 1. For a month
		// starting on Wednesday with today the 10th, that is 3 + 9 = 12. Clicking today finishes
		// the screen instead of opening a day.
		int today = now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
		grid.performItemClick(null, today, today);
		assertTrue(a.isFinishing());
	}

	@Test
	public void oneDayShowsEachShiftTimeWithItsRecord() throws Exception {
		// A copy of seed row 0, tied to the second segment at 13:00 with state 1, adds a late
		// sign-in to that day.
		Map<String, Object> late = new LinkedHashMap<>(StandIn.table("signs").get(0));
		late.put("banciTimeId", 2);
		late.put("shouldSignTime", "13:00");
		late.put("signState", 1);
		StandIn.table("signs").add(late);
		ShowOneDaySignDataActivity a = Robolectric.buildActivity(ShowOneDaySignDataActivity.class,
				new Intent(app, ShowOneDaySignDataActivity.class).putExtra("day", "2026-12-16")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_activity_checkwork_new_detail_signdata);
		awaitTrue(() -> lv.getAdapter() != null, 5000);
		assertEquals("2026年12月16日", text(a, R.id.tv_activity_checkwork_new_detail_signdate));
		// Each shift time gets its own row. The 18:00 sign-out has no record, so it shows as not
		// clocked and isHasData is false.
		String[] want = { "签到09:00正常签到", "签退12:00早退", "签到13:00迟到", "签退18:00未打卡" };
		for (int i = 0; i < 4; i++) {
			SignInItem it = (SignInItem) lv.getAdapter().getItem(i);
			assertEquals(want[i], it.getSignType() + it.getNormalTime() + it.getSignStateInfo());
		}
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("外出见客户", ((SignInItem) lv.getAdapter().getItem(1)).getReMark());
		assertFalse(((SignInItem) lv.getAdapter().getItem(3)).isHasData());
	}

	@Test
	public void oneDayRecordWithoutStateShowsUnknownState() throws Exception {
		Map<String, Object> noState = new LinkedHashMap<>(StandIn.table("signs").get(1));
		noState.put("shouldSignTime", "18:00");
		noState.put("dayTime", "2026-12-15");
		noState.put("signTime", "2026-12-15T18:05:00");
		// A record with a null signState, matched to the 18:00 row, shows the unknown-state label.
		noState.put("signState", null);
		StandIn.table("signs").add(noState);
		ShowOneDaySignDataActivity a = Robolectric.buildActivity(ShowOneDaySignDataActivity.class,
				new Intent(app, ShowOneDaySignDataActivity.class).putExtra("day", "2026-12-15")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_activity_checkwork_new_detail_signdata);
		awaitTrue(() -> lv.getAdapter() != null, 5000);
		SignInItem it = (SignInItem) lv.getAdapter().getItem(3);
		assertEquals("签退18:00未知状态", it.getSignType() + it.getNormalTime() + it.getSignStateInfo());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
