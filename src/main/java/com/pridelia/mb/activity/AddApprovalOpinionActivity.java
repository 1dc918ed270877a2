/*
 * Edits an approval opinion for one application and returns it to the caller. On start it reads a
 * OneApply and an optional earlier reply from the Bundle stored under the "bundle" extra. It then
 * shows the applicant, the reformatted request time and the request content, and pre-fills the
 * opinion box. The right title-bar button checks the typed text. Empty input or text that filters
 * down to nothing is rejected with a toast. Otherwise the filtered text is put into the starting
 * Intent as "opinion" and returned with RESULT_OK.
 */
package com.pridelia.mb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.bean.OneApply;
import com.pridelia.mb.utils.EmojiFilter;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 编辑、添加审批意见
 */
public class AddApprovalOpinionActivity extends BaseActivity {
	private TextView tv_activity_addapprovalopinion_creater;
	private TextView tv_activity_addapprovalopinion_createtime;
	private TextView tv_activity_addapprovalopinion_accessoryname;
	private TextView tv_activity_addapprovalopinion_applycontent;
	private LinearLayout ll_activity_addapprovalopinion_accessory;
	
	/**
	 * The only input field; its text is read when the right title-bar button is tapped.
	 */
	private EditText et_activity_addapprovalopinion_opinion;
	OneApply oneApply=null;
	String replyContent=null;
	/**
	 * The Intent that started this screen, kept so it can be sent back as the result.
	 */
	Intent backIntent;
	Bundle bundle;
	
	/**
	 * dateFormat1 reads the stored time, dateFormat2 shows it. A value shaped
	 * yyyy-MM-dd'T'HH:mm:ss is displayed as MM月dd日 HH:mm:ss, dropping the year.
	 */
	SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM月dd日 HH:mm:ss");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addapprovalopinion);
		//取得上个页面Intent
		backIntent=this.getIntent();
		// The caller must supply a Bundle under "bundle" holding a OneApply under "oneApply";
		// "replycontent" may be absent, which leaves the box empty.
		bundle=backIntent.getBundleExtra("bundle");
		oneApply=(OneApply)bundle.get("oneApply");
		replyContent=bundle.getString("replycontent");
		
		// Binds the view fields, so it has to run before the setText calls further down.
		initView();
		
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(8, 0, 0, 8, 0);
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();// 退出本界面
				backAnim();
			}
		});
		commonTitleBarView.getRightClickableArea().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The check goes in this order: empty text gives one toast; text that
				// EmojiFilter.filterEmoji reduces to empty gives the emoji toast and clears the
				// box; anything else is accepted.
				String opinionStr=et_activity_addapprovalopinion_opinion.getEditableText().toString();
				if(TextUtils.isEmpty(opinionStr)){
					UIHelper.ToastMessage(AddApprovalOpinionActivity.this, AddApprovalOpinionActivity.this.getResources().getString(R.string.noapprovecontent));
				}else{
					if(TextUtils.isEmpty(EmojiFilter.filterEmoji(opinionStr))){
						//有表情
						UIHelper.ToastMessage(AddApprovalOpinionActivity.this, AddApprovalOpinionActivity.this.getResources().getString(R.string.nosupportemoji));
						et_activity_addapprovalopinion_opinion.setText("");
					} else {
						//正常字
						backIntent.putExtra("opinion", EmojiFilter.filterEmoji(opinionStr));
						// Because the starting Intent is reused, its original extras, including
						// "bundle", go back to the caller together with "opinion".
						AddApprovalOpinionActivity.this.setResult(Activity.RESULT_OK, backIntent);
						finish();// 退出本界面
						backAnim();
					}
				}	
			}
		});
		commonTitleBarView.setCenterText(R.string.suggestofapprovetext);
		
		// Pre-fills the box with the earlier reply so an existing opinion can be edited instead of
		// retyped.
		if(!TextUtils.isEmpty(replyContent)){
			et_activity_addapprovalopinion_opinion.setText(replyContent);
		}
		
		//填充内容申请人
		if(!TextUtils.isEmpty(oneApply.getUname())){
			tv_activity_addapprovalopinion_creater.setText(oneApply.getUname());
		}
		//填充内容申请时间
		if(!TextUtils.isEmpty(oneApply.getDatetime())){
			try {
				// A time that fails to parse is only logged, and the time view keeps its layout
				// text.
				tv_activity_addapprovalopinion_createtime.setText(dateFormat2.format(dateFormat1.parse(oneApply.getDatetime())));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}			
		//完成、保存
		commonTitleBarView.getIvRight().setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.iconfont_duihao));
		if(!TextUtils.isEmpty(oneApply.getApplyContent())){
			tv_activity_addapprovalopinion_applycontent.setText(oneApply.getApplyContent());
		}
		
		// The attachment row is hidden unconditionally, whatever the OneApply holds.
		ll_activity_addapprovalopinion_accessory.setVisibility(View.GONE);
	}
	
	private void initView() {
		ll_activity_addapprovalopinion_accessory=(LinearLayout) this.findViewById(R.id.ll_activity_addapprovalopinion_accessory);
		tv_activity_addapprovalopinion_applycontent=(TextView) this.findViewById(R.id.tv_activity_addapprovalopinion_applycontent);
		tv_activity_addapprovalopinion_accessoryname=(TextView) this.findViewById(R.id.tv_activity_addapprovalopinion_accessoryname);
		tv_activity_addapprovalopinion_createtime=(TextView) this.findViewById(R.id.tv_activity_addapprovalopinion_createtime);
		tv_activity_addapprovalopinion_creater=(TextView) this.findViewById(R.id.tv_activity_addapprovalopinion_creater);
		
		et_activity_addapprovalopinion_opinion=(EditText) this.findViewById(R.id.et_activity_addapprovalopinion_opinion);
	}
}
