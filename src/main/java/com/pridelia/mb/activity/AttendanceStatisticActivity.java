/*
 * Shows a calendar for sign-in records and handles taps on its days. Each tap compares the tapped
 * Day with today's date from DateUtil and builds a yyyy-MM-dd string. A day before today opens
 * ShowOneDaySignDataActivity with that string as the "day" extra. Today closes the screen, or
 * shows a toast when the "from" extra is "workbench". Any later day shows a no-data toast.
 */
package com.pridelia.mb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.utils.DateUtil;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.CommonTitleBarView;
import com.pridelia.mb.view.extendedcalendarview.Day;
import com.pridelia.mb.view.extendedcalendarview.ExtendedCalendarView;
import com.saas.mainpage.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AttendanceStatisticActivity extends BaseActivity {

	private ExtendedCalendarView ecv__activity_attendancestatistic_calendar;
	/**
	 * Formats today's date so it can be split on "-" into its year, month and day numbers.
	 */
	final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Rebuilt from the tapped Day on every click; it only holds meaning for the latest tap.
	 */
	String  getDay = "";
	String timeSeparator = "-";
	String from="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendancestatistic);
		Intent intent=this.getIntent();
		// Decides what tapping today does: "workbench" gives a toast, any other value, null
		// included, closes the screen.
		from=intent.getStringExtra("from");
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.cmt_activity_attendancestatistic_common_title_bar);
		commonTitleBarView.setCommonTitle(0, 0, 8, 8, 8);
		commonTitleBarView.getLeftTextView().setText(R.string.signin);
		commonTitleBarView.getIvLeft().setBackgroundResource(R.drawable.iconfont_fanhui32);
		commonTitleBarView.setTitleBarBackgroud(this.getResources().getColor(R.color.common_title_bg));
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();// 退出本界面
				backAnim();
			}
		});
		ecv__activity_attendancestatistic_calendar=(ExtendedCalendarView) this.findViewById(R.id.ecv__activity_attendancestatistic_calendar);
		ecv__activity_attendancestatistic_calendar.setOnDayClickListener(new ExtendedCalendarView.OnDayClickListener() {
			@Override
			public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) {
				// flag marks a day before today and back marks today; neither being set means a
				// later day.
				boolean flag=false;
				boolean back=false;
				Date mydate = DateUtil.getCurrntDate();
				String today = dateFormat.format(mydate);
				String[] arrDate = today.split("-");
				Integer yearS = Integer.parseInt(arrDate[0]);
				Integer monthS = Integer.parseInt(arrDate[1]);
				Integer dayS = Integer.parseInt(arrDate[2]);
				int year = day.getYear();
				if(yearS>year){
					flag = true;
				}
				getDay = String.valueOf(year);
				int month;
				// One is added because monthS comes from the 1-based MM of the formatted date, so
				// Day months are handled as zero-based.
				month = day.getMonth() + 1;
				if(yearS==year&&monthS>month){
					flag = true;
				}
				// Pads to two digits, so month 3 and day 7 add "-03" and then "-07" to the year.
				if (month < 10) {
					getDay += timeSeparator + "0" + month;
				} else {
					getDay += timeSeparator + month;
				}
				int da;
				da = day.getDay();
				if(yearS==year&&monthS==month&&dayS>da){
					flag = true;
				}
				// This check comes after the earlier-day checks and resets flag, so today can
				// never open the detail screen.
				if(yearS==year&&monthS==month&&dayS==da){
					back=true;
					flag = false;
				}
				if (da < 10) {
					getDay += timeSeparator + "0" + da;
				} else {
					getDay += timeSeparator + da;
				}
				Log.i(TAG,"现在的日期="+dayS);
				Log.i(TAG,"获取到的日期="+getDay);
				// A past day opens the detail screen with getDay as the "day" extra.
				if(flag){
					Intent intent=new Intent(AttendanceStatisticActivity.this, ShowOneDaySignDataActivity.class);
					intent.putExtra("day", getDay);
					startActivity(intent);
				}else if(back){
					if("workbench".equals(from)){
						UIHelper.ToastMessage(context, R.string.noaccesscheckdata);
					}else{
						finish();// 退出本界面
						backAnim();
					}
				}else{
					// Reached only when neither flag is set, that is for any date after today,
					// even in a later month or year.
					UIHelper.ToastMessage(context, R.string.nosigndata);
				}
				
			}
		});
	}

	
}
