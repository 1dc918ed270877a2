/*
 * Shows the day's attendance sign-in and sign-out slots in a list and lets the user attach a photo
 * to a slot. onCreate sets up the title bar and starts GetSignDataAsyncTask, which fetches the
 * page data off the main thread. Its onPostExecute turns each shift time slot into a sign-in row
 * and a sign-out row, overlays the sign records the server already holds, then builds the
 * SignAdapter. Photo picking shares the BaseTools.bimp buffers with the picker screens: a row
 * click clears them and records the row in site, a camera result adds the file path, and
 * handlerImage copies the first buffered image back into that row.
 */
package com.pridelia.mb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.pridelia.mb.adapter.SignAdapter;
import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.base.BaseBean;
import com.pridelia.mb.bean.Banci;
import com.pridelia.mb.bean.GetSignItem;
import com.pridelia.mb.bean.Kq_ShowPage;
import com.pridelia.mb.bean.SignInItem;
import com.pridelia.mb.bean.SignTime;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.FileUtils;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.view.CommonTitleBarView;
import com.pridelia.mb.view.PopupWindows;
import com.pridelia.mb.view.imageshow.AlbumShowActivity;
import com.pridelia.mb.view.imageshow.BaseTools;
import com.pridelia.mb.view.imageshow.ImageUtils;
import com.saas.mainpage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

public class SignInActivity extends BaseActivity {
	public final static String TAG = SignInActivity.class.getName();
	CommonTitleBarView commonTitleBarView;
	ListView lv_activity_attendancestatistic_listdata;
	/**
	 * One row per sign-in or sign-out slot, rebuilt from scratch in onPostExecute and shared with
	 * the adapter, so rows are changed in place and then notifyDataSetChanged is called.
	 */
	ArrayList<SignInItem> items;
	/**
	 * Handed to the adapter and cancelled in onDestroy, so any task scheduled on it stops with the
	 * screen.
	 */
	Timer timer;
	SignAdapter adapter;
	/**
	 * Labels for sign states, indexed by state minus one in GetSignItemToSignItem.
	 */
	String[] signStates;
	private String[] stitles;
	BaseBean baseBean;
	/**
	 * Set only when the server sends no time slots and the default shift is used; decides whether
	 * the title bar shows banciName.
	 */
	private boolean showBanciName; // 是否显示了班次名称
	String banciName = "暂无班次";
	String timeSeparator = "~";// 时间格式分隔符
	PopupWindows popupWindows;
	/**
	 * Position of the row whose photo is being picked; -1 means no pending row, and handlerImage
	 * applies a picture only while it is set.
	 */
	private Integer site = -1;
	/**
	 * The clicked row's ImageView, kept so handlerImage can show the picked bitmap without looking
	 * the row up again.
	 */
	private ImageView photo;

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		SysApplication.getInstance().addActivity(this);

		Intent startingIntent = getIntent();// get Intent and get data send by
		// the other Activity
		String msg = startingIntent.getStringExtra("msg");
		signStates = getResources().getStringArray(R.array.signstate);
		timer = new Timer();
		showBanciName = false;

		items = new ArrayList<SignInItem>();
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.cmt_signinactivity_common_title_bar);
		// The third flag starts as GONE and is switched to VISIBLE together with setCenterText in
		// onPostExecute only in the default-shift case.
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE, View.GONE);
		commonTitleBarView.getLeftTextView().setText(R.string.signin);

		commonTitleBarView.getIvLeft().setBackgroundResource(
				R.drawable.iconfont_fanhui32);
		commonTitleBarView.setTitleBarBackgroud(getResources().getColor(
				R.color.common_title_bg));
		commonTitleBarView.setRightText("统计");

		commonTitleBarView.getLeftClickableArea().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empties the shared picked-image buffers so the next photo pick starts
						// with no leftover selection.
						BaseTools.bimp.getDrr().clear();
						BaseTools.bimp.getBmp().clear();
						BaseTools.bimp.setMax(0);
						finish();
						backAnim();
					}
				});
		commonTitleBarView.getRightClickableArea().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SignInActivity.this,
								AttendanceStatisticActivity.class);
						startActivity(intent);
						intoAnim();
					}
				});

		lv_activity_attendancestatistic_listdata = (ListView) findViewById(R.id.lv_activity_attendancestatistic_listdata);

		// The dialog stays up until onPostExecute or handlerImage closes it.
		showProgressDialog(this, R.string.isloading);
		
		new GetSignDataAsyncTask().execute();
		

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (adapter != null) {
			// Runs on return from another screen such as the album picker; handlerImage is passed
			// to the adapter, and its message 2 is what copies the picked image into the pending
			// row.
			adapter.update(handlerImage);
		}
	}
	
	Handler handlerImage = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					closeProgressDialog();
					// With no buffered bitmap there is nothing to show, and site -1 means no row
					// asked for a photo. Only the first bitmap and path are used, matching the
					// one-picture limit passed to the album. Resetting site afterwards stops a
					// later message from overwriting the same row.
					if (BaseTools.bimp.getBmp().size() > 0 && site != -1) {
						photo.setImageBitmap((Bitmap) BaseTools.bimp.getBmp().get(0));
						items.get(site).setPhoto((Bitmap) BaseTools.bimp.getBmp().get(0));
						items.get(site).setPhotoUrl((String) BaseTools.bimp.getDrr().get(0));
						adapter.notifyDataSetChanged();
						site = -1;
					}
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 6 is the request code the camera intent uses below, and -1 is Activity.RESULT_OK, so
		// only a completed capture is recorded. The path is rebuilt from the temp file name chosen
		// before launch. Once the buffer holds Constant.UPLOAD_PHOTO_COUNT paths, further captures
		// are ignored.
		if (requestCode == 6 && resultCode == -1) {
			Log.e(TAG, "选择了相册");
			File f = new File(FileUtils.FILE_SDCARD, localTempImageFileName);
			if (BaseTools.bimp.getDrr().size() >= Constant.UPLOAD_PHOTO_COUNT) {
				return;
			}
			BaseTools.bimp.getDrr().add(f.getAbsolutePath());
		}
	}

	/**
	 * 获取打卡信息
	 */
	class GetSignDataAsyncTask extends AsyncTask<Void, Void, Kq_ShowPage> {
		/**
		 * Holds the failure from doInBackground so onPostExecute, on the main thread, can show its
		 * toast.
		 */
		AppException e;

		@Override
		protected Kq_ShowPage doInBackground(Void... params) {
			// Stays null on a network failure, which onPostExecute treats as the error case.
			Kq_ShowPage kq_ShowPage = null;
			try {
				String json = AppContext.getInstance().netServer(null,
						"https://attendance-server.example/saas/moble/showKqPage.action");
				kq_ShowPage = gson.fromJson(json, Kq_ShowPage.class);

			} catch (AppException e) {
				Log.i(TAG, "出现了异常");
				this.e = e;
				e.printStackTrace();
				AppException.network(e);
			}
			return kq_ShowPage;
		}

		@Override
		protected void onPostExecute(Kq_ShowPage result) {
			closeProgressDialog();
			// Cleared before either branch, so a failed or rejected load leaves the list data
			// empty rather than stale.
			items.clear();
			if (result == null) {
				if (e != null) {
					e.makeToast(context);
				}
			} else {
				if (result.getResult()) {
					boolean signCardFlag = true;// 是否有班次打卡时间
					String banciTimeSection = "";// 班次的时间段

					// 如果班次打卡时间没有就使用默认的班次
					if (result.getKq_ShowPageData().getKqTimeList() == null) {
						signCardFlag = false;
						SignTime t = new SignTime();
						t.setSignInTime("09:00");
						t.setId(null);
						t.setSignOutTime("18:00");
						ArrayList<SignTime> list = new ArrayList<SignTime>();
						list.add(t);
						result.getKq_ShowPageData().setKqTimeList(list);
						// 班次设置为默认值
						Banci banci = new Banci();
						banci.setBanciName("暂无班次");
						showBanciName = true;
						banciName = "暂无班次";
						banci.setTanxingTime(0.0);
						banciTimeSection = "09:00" + timeSeparator + "18:00";
						result.getKq_ShowPageData().setBanciMap(banci);
					}

					String banciTimeNowSection = "";// 当前班次打卡的时间段
					Integer signCard = 0;// 打卡次数
					// Each slot yields two punches, so three slots give signCard 6; the default
					// case has one slot, so 2.
					if (signCardFlag) {
						signCard = result.getKq_ShowPageData().getKqTimeList()
								.size() * 2;
					} else {
						signCard = 2;
					}

					// 将班次时间：例如09:00~18:00 17:00~20:00的字符串拼接在一起
					for (int i = 0; result.getKq_ShowPageData().getKqTimeList() != null
							&& i < result.getKq_ShowPageData().getKqTimeList()
									.size(); i++) {
						SignTime time = (SignTime) result.getKq_ShowPageData()
								.getKqTimeList().get(i);
						if (i == 0) {
							banciTimeSection = time.getSignInTime()
									+ timeSeparator + time.getSignOutTime();
						} else {
							banciTimeSection = banciTimeSection
									+ ","
									+ time.getSignInTime()
									+ timeSeparator
									+ time.getSignOutTime();
						}
					}

					// 每个时间段生成签到和签退两项
					for (int i = 0; i < result.getKq_ShowPageData()
							.getKqTimeList().size() * 2; i++) {
						SignTime time = (SignTime) result.getKq_ShowPageData()
								.getKqTimeList().get(i / 2);
						SignInItem signInItem = new SignInItem();
						banciTimeNowSection = time.getSignInTime()
								+ timeSeparator + time.getSignOutTime();
						signInItem.setBanciName(result.getKq_ShowPageData()
								.getBanciMap().getBanciName());
						// Overwritten on every row, so it ends as the last row's shift name; all
						// rows read it from the same banci.
						banciName = signInItem.getBanciName();
						if (i % 2 == 0) {
							// 偶数是上班签到
							signInItem.setBeforOrAfter(true);
							signInItem.setNormalTime(time.getSignInTime());
							signInItem.setSignType("签到");
							signInItem.setWorkType("上班");
							signInItem.setIsInOrOut(0);

						} else {
							// 奇数是下班签退
							signInItem.setBeforOrAfter(true);
							signInItem.setNormalTime(time.getSignOutTime());
							signInItem.setSignType("签退");
							signInItem.setWorkType("下班");
							signInItem.setIsInOrOut(1);
						}
						// 设置当前班次有几次打卡信息
						signInItem.setSignCard(signCard);

						// 设置班次时间区间
						signInItem.setBanciTimeSection(banciTimeSection);
						// 当前班次的第i（次）时间区间
						signInItem.setBanciTimeNowSection(banciTimeNowSection);

						signInItem.setTanxingTime(result.getKq_ShowPageData()
								.getBanciMap().getTanxingTime().intValue());

						// The slot id becomes the row's shift id for matching server records; the
						// default slot has a null id, which forces the looser match below.
						if (time.getId() != null) {
							signInItem.setBaciId(time.getId().intValue());
						} else {
							signInItem.setBaciId(null);
						}

						// 初始化位置信息
						signInItem.setSiteInfo("");
						signInItem.setDimensionality(0.0);
						signInItem.setLongitude(0.0);

						// 将数据加入集合
						items.add(signInItem);
					}

					// 获取已有的打卡信息
					for (int i = 0; result.getKq_ShowPageData().getSignList() != null
							&& i < result.getKq_ShowPageData().getSignList()
									.size(); i++) {
						ArrayList<GetSignItem> signList = (ArrayList<GetSignItem>) result
								.getKq_ShowPageData().getSignList().get(i);
						// 无打卡信息
						if (signList == null) {

						}
						// 有打卡信息
						else {
							// 获取打卡信息有签到和签退
							for (int j = 0; j < signList.size() && j < 2; j++) {

								// 根据打卡列表来设置签到信息,检查是否有班次id
								for (int k = 0; k < items.size(); k++) {
									// When row and record both carry an in/out flag and a shift
									// id, a record is applied only to the row whose id and flag
									// both match. If any of those four values is null, the record
									// is applied to every row with the same in/out flag. For
									// example, a sign-in record with no banciTimeId fills all
									// sign-in rows.
									if (items.get(k).getIsInOrOut() != null
											&& signList.get(j).getIsinOrout() != null
											&& signList.get(j)
													.getBanciTimeId() != null
											&& items.get(k).getBaciId() != null) {
										// 与服务器返回的isinorout和banciTimeId匹配上
										if (items.get(k).getBaciId().intValue() == signList
												.get(j).getBanciTimeId().intValue()
												&& items.get(k).getIsInOrOut().intValue() == signList
														.get(j).getIsinOrout().intValue()) {
											// 设置显示
											GetSignItemToSignItem(
													signList.get(j), k);
										}
									} else {
										// 有为空的情况没法匹配班次id
										if (items.get(k).getIsInOrOut() != null
												&& signList.get(j)
														.getIsinOrout() != null
												&& items.get(k).getIsInOrOut().intValue() == signList
														.get(j).getIsinOrout().intValue()) {
											// 设置显示
											GetSignItemToSignItem(
													signList.get(j), k);
										}
									}
								}
							}

						}
					}

					// The callback fires when a row's photo view is clicked; the view's tag holds
					// the row position, stored in site so the picked image can be written back to
					// items.
					adapter = new SignAdapter(SignInActivity.this, items,timer,new SignAdapter.Callback() {
						
						@Override
						public void onClick(View v) {
							BaseTools.bimp.getDrr().clear();
							BaseTools.bimp.getBmp().clear();
							BaseTools.bimp.setMax(0);
							photo = (ImageView) v;
							site = (Integer)v.getTag();
							popupWindows = new PopupWindows(SignInActivity.this, v,new PopupWindows.LeaveMyDialogListener() {
									@Override
									public void onClick(View view) {
										switch (view.getId()) {
										case R.id.item_popupwindows_camera:
											// The camera is launched only when external storage is
											// mounted; otherwise the popup simply closes.
											String state = Environment .getExternalStorageState();
											if (state.equals(Environment.MEDIA_MOUNTED)) {
												// 隐式意图
												try {
													// The name is kept in the shared field so
													// onActivityResult can rebuild the same path after
													// the camera returns.
													localTempImageFileName = "";
													clientImgUrlPre = FileUtils.FILE_SDCARD;
													localTempImageFileName = ImageUtils.getTempFileName()+ ".JPEG";
													String clientImgUrl = clientImgUrlPre + localTempImageFileName;
													Log.i("TAG", "clientImgUrl="+ clientImgUrl);
													File filePath = new File(clientImgUrlPre);
													if (!filePath.exists()) {
														if (!filePath.mkdirs()) {
															// If the folder cannot be created, the switch is
															// left without launching the camera or dismissing
															// the popup.
															break;
														}
													}
													Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
													File f = new File(filePath,localTempImageFileName);
													Uri u = Uri.fromFile(f);
													intent.putExtra("orientation", 0);
													intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
													// Request code 6 is what onActivityResult checks
													// for.
													startActivityForResult(intent,6);
												} catch (android.content.ActivityNotFoundException e) {
													e.printStackTrace();
												}
											}
											popupWindows.dismiss();
											break;
											// 点击进入相册选择的布局
										case R.id.item_popupwindows_Photo:
											Intent intent = new Intent(SignInActivity.this,AlbumShowActivity.class);
											// Limits the album to one picture, matching the single
											// photo per row.
											intent.putExtra("countPics", 1);
											startActivity(intent);
											popupWindows.dismiss();
											break;
										case R.id.item_popupwindows_cancel:
											popupWindows.dismiss();
											break;
										}
									}
								});
						}
					});
					lv_activity_attendancestatistic_listdata
							.setAdapter(adapter);
					// Only the default-shift path sets showBanciName, so the centre title shows
					// the placeholder shift name in that case and stays hidden otherwise.
					if (showBanciName) {
						commonTitleBarView.setCommonTitle(View.VISIBLE,
								View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
						commonTitleBarView.setCenterText(banciName);
					} else {
						commonTitleBarView.setCommonTitle(View.VISIBLE,
								View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
					}

				} else {
					// The server answered but reported failure; its message is shown and the list
					// stays empty.
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
			}

		}

		/**
		 * Copies one server record into row k and flags it as having data. Null coordinates become
		 * 0.0, with locy stored as longitude and locx as dimensionality. The row's normal time is
		 * replaced by the server's should-sign time.
		 */
		private void GetSignItemToSignItem(GetSignItem getSignItem, int k) {
			// 设置显示
			items.get(k).setBeforOrAfter(false);
			if (getSignItem.getPicUrl() != null) {
				items.get(k).setImgUrl(getSignItem.getPicUrl());
			}
			items.get(k).setSignState(getSignItem.getSignState().intValue());
			items.get(k).setTimeDetail(getSignItem.getTimeDetail());
			items.get(k).setHasData(true);
			items.get(k).setSignTime(getSignItem.getSignTime());
			items.get(k).setReMark(getSignItem.getRemark());
			if (getSignItem.getLocy() != null) {
				items.get(k).setLongitude(getSignItem.getLocy().doubleValue());
			} else {
				items.get(k).setLongitude(0.0);
			}
			if (getSignItem.getLocx() != null) {
				items.get(k).setDimensionality(
						getSignItem.getLocx().doubleValue());
			} else {
				items.get(k).setDimensionality(0.0);
			}
			items.get(k).setNormalTime(getSignItem.getShouldSignTime());

			items.get(k).setSiteInfo(getSignItem.getSignAddress());
			Log.i(TAG, "签到地点：" + getSignItem.getSignAddress());

			Integer state = getSignItem.getSignState().intValue();
			items.get(k).setSignState(state);
			// 设置签到状态文字
			if (state < 7) {
				items.get(k).setSignStateInfo(
						signStates[state - 1]);
			} else {
				items.get(k).setSignStateInfo("未知状态");
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the shared picked-image buffers, as the title-bar back button does, so no
		// selection outlives this screen.
		BaseTools.bimp.getDrr().clear();
		BaseTools.bimp.getBmp().clear();
		BaseTools.bimp.setMax(0);
		finish();
		backAnim();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer shared with the adapter so its scheduled work ends with the activity.
		timer.cancel();
	}
}
