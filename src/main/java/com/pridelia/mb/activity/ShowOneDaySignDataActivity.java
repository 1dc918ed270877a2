/*
 * Shows one day's sign-in records. onCreate reads the day extra, shows it as a header date, sets
 * up the title bar and starts GetOnedaySignedDataTask. The task posts the day to the server and
 * parses the JSON reply into OneDaySignGet. On the UI thread it splits the shift time sections
 * into standard clock times and builds one SignInItem per time. It then fills each item from the
 * server record with the same should-sign time and hands the items list to the list adapter.
 */
package com.pridelia.mb.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.adapter.OneDaySignDataAdapter;
import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.bean.GetSignItem;
import com.pridelia.mb.bean.OneDaySignGet;
import com.pridelia.mb.bean.SignInItem;
import com.pridelia.mb.bean.send.GetOneDaySignSend;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ShowOneDaySignDataActivity extends BaseActivity {

	private String day;
	private OneDaySignDataAdapter adapter;
	private TextView tv_activity_checkwork_new_detail_nodata, tv_activity_checkwork_new_detail_signdate;
	private ListView lv_activity_checkwork_new_detail_signdata;	
	
	//每天的所有打卡项，每个标准打卡时间（签到、签退，上班、下班的时间）对应一项
	private ArrayList<SignInItem> items;
	/**
	 * Set to the number of built items once the list is filled; here it is only logged.
	 */
	private Integer signCardCount=0;	
	//一天签到详情
	OneDaySignGet oneDaySignGet;
	//签到状态的字符串数组
	String[] signStates;
	
	/**
	 * Passed to String.split, so it is read as a regex; "~" has no special meaning there.
	 */
	String timeSeparator = "~";
	
	/**
	 * dateFormat1 parses the incoming day and dateFormat2 reformats it for the header.
	 */
	SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy年MM月dd日" );
    SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd" );
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showonedaysigndata);
		SysApplication.getInstance().addActivity(this);

		signStates = getResources().getStringArray(R.array.signstate);
		
		tv_activity_checkwork_new_detail_nodata = (TextView)findViewById(R.id.tv_activity_checkwork_new_detail_nodata);
		tv_activity_checkwork_new_detail_signdate = (TextView)findViewById(R.id.tv_activity_checkwork_new_detail_signdate);
		items = new ArrayList<SignInItem>();
		// The raw day string is also what the request sends, so the request is made even when the
		// header date could not be parsed.
		day = (String) getIntent().getCharSequenceExtra("day");
		try {
			tv_activity_checkwork_new_detail_signdate.setText(dateFormat2.format(dateFormat1.parse(day)));
		} catch (ParseException e) {
			Log.i(TAG, "时间转化出错");
			//这里不处理，只是日期没了而已，不影响内容显示
		}
		
		commonTitleBarView = (CommonTitleBarView) this
				.findViewById(R.id.cmt_ctivity_checkwork_new_detail_common_title_bar);  
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE,
				View.GONE, View.GONE, View.GONE);
		commonTitleBarView.getLeftTextView().setText(R.string.signin);
		commonTitleBarView.getIvLeft().setBackgroundResource(R.drawable.iconfont_fanhui32);
		commonTitleBarView.setTitleBarBackgroud(getResources().getColor(
				R.color.common_title_bg));
		
		commonTitleBarView.getLeftClickableArea().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						backAnim();
					}
				});
		lv_activity_checkwork_new_detail_signdata = (ListView)findViewById(R.id.lv_activity_checkwork_new_detail_signdata);
		
		//获取一天签到详情的数据
		GetOneDaySignSend getOneDaySignSend = new GetOneDaySignSend(day);
		showProgressDialog(this, R.string.isloading);
		new GetOnedaySignedDataTask().execute(getOneDaySignSend);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backAnim();
		this.finish();
	}
	
	/**
	 * Copies one server record onto the item already at index. The caller passes the index of the
	 * item it just added, so the index only matches while items started empty.
	 */
	private void GetSignItemToSignItem(GetSignItem getSignItem, int index) {
		items.get(index).setHasData(true);
		items.get(index).setBeforOrAfter(false);
		items.get(index).setImgUrl(getSignItem.getPicUrl());
		items.get(index).setSignTime(getSignItem.getSignTime());
		items.get(index).setSignState(getSignItem.getSignState() != null ? getSignItem.getSignState().intValue() : -1);
		items.get(index).setTimeDetail(getSignItem.getTimeDetail());
		items.get(index).setReMark(getSignItem.getRemark());
		// A null locy is stored as longitude 0.0, and a null locx as dimensionality 0.0, so the
		// adapter always gets numbers.
		if (getSignItem.getLocy() != null) {
			items.get(index).setLongitude(getSignItem.getLocy().doubleValue());
		} else {
			items.get(index).setLongitude(0.0);
		}
		if (getSignItem.getLocx() != null) {
			items.get(index).setDimensionality(getSignItem.getLocx().doubleValue());
		} else {
			items.get(index).setDimensionality(0.0);
		}
		items.get(index).setNormalTime(getSignItem.getShouldSignTime());
		items.get(index).setSiteInfo(getSignItem.getSignAddress());
		
		Integer state = -1;
		if (getSignItem.getSignState() != null) {
			state = getSignItem.getSignState().intValue();
		}
		
		items.get(index).setSignState(state);
		//根据签到状态，显示签到状态的字符串
		if (state < 7 && state > 0) {
			items.get(index).setSignStateInfo(signStates[state-1]);
		} else {
			items.get(index).setSignStateInfo("未知状态");
		}
	}
	
	/**
	 * 获取某一天签到的详细信息的异步任务
	 * @ClassName: GetOnedaySignedDataTask 
	 */
	private class GetOnedaySignedDataTask
			extends AsyncTask<GetOneDaySignSend, Void, OneDaySignGet> {
		/**
		 * Keeps the network failure from the background thread so onPostExecute can report it.
		 */
		AppException e = null;

		@Override
		protected OneDaySignGet doInBackground(GetOneDaySignSend... params) {
			try {
				// netServer returns the reply body as a JSON string, which gson maps onto the
				// activity-level field.
				oneDaySignGet = gson.fromJson(
						AppContext
						.getInstance()
						.netServer(
								params[0],
								"https://api.example/saas/moble/showOneDaySign.action"),
						OneDaySignGet.class);
			} catch (AppException e) {
				this.e = e;
				e.printStackTrace();
				AppException.network(e);
			}
			// On failure the field is left unchanged, so this is null unless an earlier run had
			// filled it.
			return oneDaySignGet;
		}
		
		@Override
		protected void onPostExecute(OneDaySignGet result) {
			closeProgressDialog();
			// Every missing level of the reply (no data, no oneDaySign map, no banciTimeSection)
			// takes the same path: the no-data text is shown and the list is hidden.
			if (result != null) {
				if (result.getResult()) {
					if (result.getOneDaySignData() != null) {
						if (result.getOneDaySignData().getOneDaySign() != null) {
							if (result.getOneDaySignData().getOneDaySign()
									.get("banciTimeSection") != null) {
								tv_activity_checkwork_new_detail_nodata.setVisibility(View.GONE);
								lv_activity_checkwork_new_detail_signdata.setVisibility(View.VISIBLE);
								
								//班次时间段以逗号隔开，每段的开始和结束时间以timeSeparator隔开
								String banciTimeSection = (String)result.getOneDaySignData().getOneDaySign()
										.get("banciTimeSection");
								ArrayList<GetSignItem> list = result.getOneDaySignData().getSignList1();

								// Example: "08:00~12:00,13:00~17:00" gives 2 sections and then
								// times 08:00, 12:00, 13:00, 17:00. That makes 4 items.
								String[] bancis = banciTimeSection.split(",");
								
								Log.i(TAG, "获取到的一天签到详情的数据："
										+"bancis.size()=" + bancis.length);
								
								ArrayList<String> times = new ArrayList<String>();// 存放标准的上下班时间
								//首先加入所有标准的签到签退时间，将它hh:mm取出来放到times这个List中
								for (int i = 0; i < bancis.length; i++) {
									//先取出~两边的时间，使用~作为分隔符split
									String[] timeTems = bancis[i].split(timeSeparator);
									for (int j = 0; j < timeTems.length; j++) {
										times.add(timeTems[j]);
									}
								}
								
								Log.i(TAG, "获取到的一天签到详情的数据："
										+"times.size()=" + times.size());
								SignInItem item;
								//首先根据所有的标准时间，将数据加入到列表中，每两个时间代表一对上下班
								for (int i = 0; i < times.size(); i++) {
									item = new SignInItem();
									//默认没有数据
									item.setHasData(false);
									item.setSignStateInfo("未打卡");
									item.setSignState(-1);
									//标准打卡时间
									item.setNormalTime(times.get(i));
									// Even positions are sign-in/start and odd positions are
									// sign-out/end. This pairing holds only if every section
									// splits into exactly two times; a section with one time
									// shifts every later item.
									if (i%2 == 1) {
										item.setSignType("签退");
										item.setWorkType("下班");
									} else {
										item.setSignType("签到");
										item.setWorkType("上班");
									}
									items.add(item);
									//然后根据后台发来的数据，填充到items中
									for (int j = 0; list != null && j < list.size(); j++) {
										// Matching is exact string equality on the should-sign
										// time, and only the first matching record is used. If a
										// standard time appears twice, both items take the same
										// record.
										if ((times.get(i)).equals(list.get(j).getShouldSignTime())) {
											GetSignItemToSignItem(list.get(j), i);
											//找到了数据，跳出循环
											break;
										}
									}
								}
								signCardCount = items.size();
								Log.i(TAG, "获取到的一天签到详情的数据："
										+"signCardCount=" + signCardCount);
								// The adapter is built only after items is complete.
								adapter = new OneDaySignDataAdapter(ShowOneDaySignDataActivity.this, items);
								lv_activity_checkwork_new_detail_signdata.setAdapter(adapter);
							} else {
								tv_activity_checkwork_new_detail_nodata.setVisibility(View.VISIBLE);
								lv_activity_checkwork_new_detail_signdata.setVisibility(View.GONE);
							}
							
						} else {
							tv_activity_checkwork_new_detail_nodata.setVisibility(View.VISIBLE);
							lv_activity_checkwork_new_detail_signdata.setVisibility(View.GONE);
						}
						
					} else {
						tv_activity_checkwork_new_detail_nodata.setVisibility(View.VISIBLE);
						lv_activity_checkwork_new_detail_signdata.setVisibility(View.GONE);
					}
				} else {
					// 提示获取失败的信息
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// 返回数据为空时，提示请求出错的信息
				if (e != null) {
					// A null result with no saved exception shows nothing.
					e.makeToast(context);
				}
			}
		}
	}
}
