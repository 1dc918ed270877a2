/*
 * Shows a full-screen popup anchored to the bottom of a parent view, with accept, deliver and
 * refuse rows, a reply text box and a dismiss area. The constructor inflates the layout, sets up
 * the window and shows it at once, then registers the popup itself as click handler for all five
 * views. Its onClick passes the clicked view unchanged to the caller's Listener, which tells the
 * rows apart by view id and reads the reply text through the getter.
 */
package com.pridelia.mb.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.saas.mainpage.R;

public class ApplyPopupWindow extends PopupWindow implements OnClickListener{

	private Context context;
	private LinearLayout dismiss;
	private View parent;
	private Listener listener;
	private RelativeLayout rl_apply_popupwindows_accept;
	private RelativeLayout rl_apply_popupwindows_deliver;
	private RelativeLayout rl_apply_popupwindows_refuse;
	private EditText ev_apply_popupwindows_replycontent;// 回复输出框
	
	public ApplyPopupWindow(Context context, View parent, Listener listener) {
		this.listener = listener;
		this.context = context;
		this.parent = parent;
		View view = LayoutInflater.from(context).inflate(
				R.layout.apply_popupwindows, null);

		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A background drawable is set so that the outside-touchable setting below can close the
		// popup when the user taps outside it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		// The popup is shown from inside the constructor, so creating the object puts it on
		// screen; the child views below are looked up afterwards in the content view that is
		// already displayed.
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		this.update();
		
		dismiss = (LinearLayout) view.findViewById(R.id.dismiss);
		rl_apply_popupwindows_accept = (RelativeLayout) view.findViewById(R.id.rl_apply_popupwindows_accept);
		rl_apply_popupwindows_deliver = (RelativeLayout) view.findViewById(R.id.rl_apply_popupwindows_deliver);
		rl_apply_popupwindows_refuse = (RelativeLayout) view.findViewById(R.id.rl_apply_popupwindows_refuse);
		ev_apply_popupwindows_replycontent = (EditText) view.findViewById(R.id.et_apply_popupwindows_replycontent);
		
		// The reply box is wired too, so taps on it also reach the listener, not just taps on the
		// three action rows and the dismiss area.
		ev_apply_popupwindows_replycontent.setOnClickListener(this);
		rl_apply_popupwindows_accept.setOnClickListener(this);
		rl_apply_popupwindows_deliver.setOnClickListener(this);
		rl_apply_popupwindows_refuse.setOnClickListener(this);
		dismiss.setOnClickListener(this);
	}
	
	
	/**
	 * 获取回复输出框
	 * @return
	 */
	public EditText getEv_apply_popupwindows_replycontent(){
		return ev_apply_popupwindows_replycontent;
	}
	
	
	/**
	 * 回调方法，点击事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Requires a non-null Listener: every registered view's click is forwarded here with no
		// check and no handling of its own.
		listener.Onclick(v);		
	}
	
	
	/**
	 * 定义接口
	 * 
	 */
	public interface Listener {

		/**
		 * Receives the tapped view; the implementer decides by its id whether to accept, deliver,
		 * refuse or dismiss.
		 */
		public void Onclick(View v);

	}

	

}
