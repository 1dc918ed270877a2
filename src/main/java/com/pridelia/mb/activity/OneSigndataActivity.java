/*
 * Shows the details of one sign-in record, a SignInItem passed as the serializable extra signItem.
 * onCreate sets up the title bar and fills the text views from the item: expected time, actual
 * time, site, remark and state. It also binds a picture grid whose first cell is a map tile.
 * Tapping the map opens CheckWorkDetailActivity with the item's coordinates, and tapping any other
 * cell opens ImageShowActivity at that picture. All of this is set once in onCreate.
 */
package com.pridelia.mb.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pridelia.mb.adapter.SignAdapter;
import com.pridelia.mb.adapter.SignIn_show_GridAdapter;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.bean.SignInItem;
import com.pridelia.mb.checkwork.CheckWorkDetailActivity;
import com.pridelia.mb.utils.MyImageLoader;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.CommonTitleBarView;
import com.pridelia.mb.view.NoScrollGridView;
import com.pridelia.mb.view.imageshow.ImageShowActivity;
import com.saas.mainpage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class OneSigndataActivity  extends BaseActivity  {
	private TextView tv_activity_onesigndata_info,tv_activity_onesigndata_sigindatetext,
	tv_activity_onesigndata_shouldsigindate_time,tv_activity_onesigndata_shouldsigindatetext
	,tv_activity_onesigndata_sigindate_time
	,tv_activity_onesigndata_siginsite_info,tv_activity_onesigndata_siginremark_info,
	tv_activity_onesigndata_siginstate;
	private MyImageLoader loader;
	private SignInItem item;
	String[] signStates;
	/**
	 * dateFormat1 parses the stored sign time and dateFormat2 renders only its clock part, so a
	 * value whose part after the T is 08:59:30 is shown as 08:59:30 with the date dropped.
	 */
	final SimpleDateFormat dateFormat1 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	final SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm:ss");
	NoScrollGridView nsgv_activity_onesigndata_pics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onesigndata);
		nsgv_activity_onesigndata_pics = (NoScrollGridView) findViewById(R.id.nsgv_activity_onesigndata_pics);
		signStates = getResources().getStringArray(R.array.signstate);
		/**
		 * loader静态实例
		 */
		loader = MyImageLoader.getInstance();
		// Callers must put a SignInItem under signItem; every view below is filled from it.
		item =(SignInItem) getIntent().getSerializableExtra("signItem");

		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.cmt_signinactivity_common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE,
				View.GONE, View.GONE);

		/**
		 * 设置commonTitleBar
		 */
		commonTitleBarView.getLeftTextView().setText(R.string.signin);
		//设置标题栏背景；
		commonTitleBarView.getIvLeft().setBackgroundResource(R.drawable.iconfont_fanhui32);
		commonTitleBarView.setTitleBarBackgroud(getResources().getColor(R.color.common_title_bg));
		commonTitleBarView.setLeftText(R.string.signin);

		commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				backAnim();
			}
		});
		commonTitleBarView.setCenterText(item.getSignType());

		tv_activity_onesigndata_info = (TextView) findViewById(R.id.tv_activity_onesigndata_info);
		tv_activity_onesigndata_sigindatetext = (TextView) findViewById(R.id.tv_activity_onesigndata_sigindatetext);
		tv_activity_onesigndata_shouldsigindate_time = (TextView) findViewById(R.id.tv_activity_onesigndata_shouldsigindate_time);
		tv_activity_onesigndata_shouldsigindatetext = (TextView) findViewById(R.id.tv_activity_onesigndata_shouldsigindatetext);
		tv_activity_onesigndata_sigindate_time = (TextView) findViewById(R.id.tv_activity_onesigndata_sigindate_time);
		tv_activity_onesigndata_siginsite_info = (TextView) findViewById(R.id.tv_activity_onesigndata_siginsite_info);
		tv_activity_onesigndata_siginremark_info = (TextView) findViewById(R.id.tv_activity_onesigndata_siginremark_info);
		tv_activity_onesigndata_siginstate = (TextView) findViewById(R.id.tv_activity_onesigndata_siginstate);

		// Each label is built by appending a time suffix to the item's sign type or work type, so
		// it names its own kind of record.
		tv_activity_onesigndata_sigindatetext.setText(item.getSignType()
				+ "时间：");
		tv_activity_onesigndata_shouldsigindatetext.setText(item.getWorkType()
				+ "时间：");
		// 去掉首尾空格，并把全角冒号换成半角冒号
		if (item.getNormalTime() != null) {
			// For example, " 09：00 " becomes "09:00"; a null normal time clears the view instead.
			tv_activity_onesigndata_shouldsigindate_time.setText(item
					.getNormalTime().trim().replace("：", ":"));
		}else{
			tv_activity_onesigndata_shouldsigindate_time
			.setText("");
		}

		// If the sign time does not match the dateFormat1 pattern, the exception is logged and the
		// view keeps its layout text.
		try {
			tv_activity_onesigndata_sigindate_time.setText(dateFormat2
					.format(dateFormat1.parse(item.getSignTime())));
		} catch (ParseException e) {
			Log.i(TAG, "在单个详情页面时间转化出错");
			e.printStackTrace();
		}
		if(item.getSignType() != null){
tv_activity_onesigndata_info.setText(item.getSignType()+"信息");
		}else{
			tv_activity_onesigndata_info.setText("打卡信息");
		}
		tv_activity_onesigndata_siginsite_info.setText(item.getSiteInfo());
		// A null or empty remark is shown as the "无" placeholder rather than left blank.
		if (item.getReMark() != null && item.getReMark().length() > 0) {
			tv_activity_onesigndata_siginremark_info.setText(item.getReMark());

		}else{
			tv_activity_onesigndata_siginremark_info.setText("无");
		}
		/**
		 * 设置签到状态
		 */
		if (item.getSignStateInfo() != null) {
			tv_activity_onesigndata_siginstate.setText(item.getSignStateInfo());
			// Only states 3 and 5 are coloured green and every other state code is red; colouring
			// happens only when state text is present.
			switch (item.getSignState()) {
			case 3:
				tv_activity_onesigndata_siginstate.setTextColor(context
						.getResources().getColor(R.color.green));
				break;

			case 5:
				tv_activity_onesigndata_siginstate.setTextColor(context
						.getResources().getColor(R.color.green));
				break;
			default:
				tv_activity_onesigndata_siginstate.setTextColor(context
						.getResources().getColor(R.color.red));
				break;
			}

		}
		// The adapter receives the pictures plus the map bitmap for its first cell, so grid
		// position 0 is the map and position n is picture n-1.
		SignIn_show_GridAdapter gridAdapter = new SignIn_show_GridAdapter(
				OneSigndataActivity.this, item.getPics(), getApplication(),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.msg_map));
		nsgv_activity_onesigndata_pics.setAdapter(gridAdapter);// 加载网格适配器

		nsgv_activity_onesigndata_pics
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 判断被点击的是哪张图
						// 第一项为地图
						if (position == 0) {
							Intent intent = new Intent(
									OneSigndataActivity.this,
									CheckWorkDetailActivity.class);
							Bundle bundle = new Bundle();
							// A record whose site text equals the adapter's location-failure
							// marker has no usable coordinates, so a toast is shown instead of
							// opening the map.
							if(SignAdapter.locationFailure.equals(item.getSiteInfo())){
								UIHelper.ToastMessage(context, R.string.locationerror);
							}else{
								// 传递数据到下一个页面
								bundle.putCharSequence("locx",item.getDimensionality()
										.toString());
								bundle.putCharSequence("locy",item.getLongitude()
										.toString());
								bundle.putCharSequence("poi_result",item.getSiteInfo());
								intent.putExtras(bundle);
								startActivity(intent);
							}


						}
						// 具体内容
						else {
							Intent intent = new Intent(OneSigndataActivity.this,
									ImageShowActivity.class);
							// Subtracting one undoes the map cell offset: tapping grid position 2
							// opens the viewer at picture index 1 of the same list passed as
							// infos.
							intent.putExtra("imgPosition", position - 1);
							intent.putStringArrayListExtra("infos",
									item.getPics());
							context.startActivity(intent);

						}

					}
				});

	}
}
