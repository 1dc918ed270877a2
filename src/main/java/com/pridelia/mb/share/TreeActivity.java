/*
 * Lets the user pick recipients for a new share, or for forwarding an existing one, from a tree of
 * Node objects. The root node, earlier picks, shareId, the author's userId and copied user ids
 * arrive through the intent. A ShareTreeAdapter shows the tree, and taps toggle person nodes.
 * Confirming returns result code 2 with "result" true and parallel ids and names lists. Cancelling
 * by the title bar or the back key returns code 2 with "result" false.
 */
package com.pridelia.mb.share;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.adapter.ShareTreeAdapter;
import com.pridelia.mb.approve.Node;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

import java.util.ArrayList;
import java.util.List;

public class TreeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * The activity itself, used as the adapters' context.
	 */
	TreeActivity oThis = TreeActivity.this;
	ListView code_list;
	Node node = null;
	private Dialog mLoading;
	private String msgFlag, pageFlag, flag;
	private Integer applyId = null;
	private Integer applyUserId;
	private String strIds = "";
	private Button ensure;
	private TextView titlename;
	private String msgResult = null;
	private String TAG = TreeActivity.class.getName();
	/**
	 * -1 means a new share; any other value means forwarding, which changes the result intent's
	 * class, the title, the adapter's arguments and the author check on confirm.
	 */
	private int shareId = -1;// 分享转发的选择收件人
	private int userId = -1;// 分享转发的发起人的userId
	private ArrayList<String> ids = null;
	private ArrayList<String> names = null;
	/**
	 * Ids passed to the adapter in forward mode, built from copyuserIds plus the author's userId.
	 */
	private ArrayList<String> noSelected = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_sys_tree_main);
		SysApplication.getInstance().addActivity(this);
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.ctb_share_sys_tree_main_common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, View.GONE);
		commonTitleBarView.getLeftTextView().setText(R.string.share);
		commonTitleBarView.getIvLeft().setBackgroundResource(
				R.drawable.iconfont_fanhui32);
		commonTitleBarView.setTitleBarBackgroud(getResources().getColor(
				R.color.common_title_bg));
		commonTitleBarView.getLeftClickableArea().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent ;
						if (shareId == -1) {
							intent= new Intent(TreeActivity.this,
									WriteShareActivity.class);
						}else{
							intent= new Intent(TreeActivity.this,
									ShareActivity.class);
						}
						
						// Code 2 with "result" false tells the caller nothing was chosen.
						intent.putExtra("result", false);
						setResult(2, intent);
						finish();
						backAnim();
					}
				});

		/**
		 * 查询已经选择的人
		 */
		ids = (ArrayList<String>) getIntent().getStringArrayListExtra("ids");
		if (ids == null) {
			Log.i(TAG, "还没选择任何人");
		} else {
			Log.i(TAG, "已选择人的人数为=" + ids.size());
		}
		shareId = getIntent().getIntExtra("shareId", -1);

		userId = getIntent().getIntExtra("userId", -1);
		String copyuserIds = getIntent().getStringExtra("copyuserIds");// 包括抄送人
		// copyuserIds is comma-separated; for example "3,7" with userId 5 gives ["3","7","5"], and
		// the author is added only when the string is non-empty.
		if (copyuserIds!=null&&copyuserIds.length() > 0) {
			String[] temNoSelects = copyuserIds.split(",");
			for (int i = 0; i < temNoSelects.length; i++) {
				noSelected.add(temNoSelects[i]);
			}
			noSelected.add(userId + "");
		}
		Log.i(TAG, "带来的userId=" + userId);
		Bundle bundle = getIntent().getBundleExtra("bundle");

		code_list = (ListView) findViewById(R.id.share_selectpersion_code_list);
		code_list.setOnItemClickListener(this);
		node = (Node) bundle.getSerializable("node");

		// Must run after code_list and node are assigned, because the adapter reads node and is
		// set on code_list.
		setPreson();
		ensure = (Button) findViewById(R.id.share_selectpersion_ensure);
		titlename = (TextView) findViewById(R.id.share_selectpersion_titlename);
		titlename.setVisibility(View.VISIBLE);

		if (shareId == -1) {
			titlename.setText("选择分享的人");
		} else {
			titlename.setText("选择转发的人");
		}
		ensure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				List<Node> nodes = getSelected();
				if (nodes == null || nodes.size() == 0) {
					Toast.makeText(TreeActivity.this, "请选择分享人!", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				ids = new ArrayList<String>();
				names = new ArrayList<String>();
				Intent intent;
				if (shareId == -1) {
					intent = new Intent(TreeActivity.this,
							WriteShareActivity.class);
				}else{
					intent = new Intent(TreeActivity.this,
							ShareActivity.class);
				}
				
				intent.putExtra("result", true);
				// ids and names grow together, so index i matches nodes.get(i); in forward mode,
				// picking the share's author shows a toast and returns before any result is set.
				for (int i = 0; i < nodes.size(); i++) {
					ids.add(nodes.get(i).getValue() + "");
					names.add(nodes.get(i).getText());
					// 如果选择的人中包含此分享的作者的
					if (shareId != -1
							&& ids.get(i).equals(userId + "")) {
						Log.i(TAG, "userId=" + userId);
						Log.i(TAG, "选择的userID=" + ids.get(i));
						Log.i(TAG, "选择的名字=" + names.get(i));
						Toast.makeText(TreeActivity.this, "请不要选择此分享的作者", Toast.LENGTH_SHORT)
								.show();
						return;
					}

				}
				// shareId is returned only in forward mode, so the caller can tell which share the
				// recipients are for.
				if (shareId != -1) {
					intent.putExtra("shareId", shareId);
				}
				intent.putExtra("ids", ids);
				intent.putExtra("names", names);
				setResult(2, intent);
				finish();

			}
		});
	}

	/**
	 * The back key behaves like the title bar's cancel: result false, code 2, and the event is
	 * consumed by returning true; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		/**
		 * 规定返回键的功能是返回
		 */
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent intent;
		if (shareId == -1) {
			intent= new Intent(TreeActivity.this,
					WriteShareActivity.class);
		}else{
			intent= new Intent(TreeActivity.this,
					ShareActivity.class);
		}
		intent.putExtra("result", false);
		setResult(2, intent);
		finish();

		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		node.getText();
		ShareTreeAdapter ta = (ShareTreeAdapter) parent.getAdapter();
		Node tn = (Node) ta.getItem(position);

		// Values starting with "org_" are departments, so they are never checked; every tapped
		// row, department or person, still expands or collapses after this.
		if (tn.getValue().startsWith("org_")) {
			// 部门不可选择，目前不做操作

		} else {
			// Toggles the person's check state and then redraws the list so the checkbox shows it.
			if (tn.isChecked())
				tn.setChecked(false);
			else
				tn.setChecked(true);

			Log.i(TAG, "获取到修改已选择的=" + tn.getValue() + "姓名=" + tn.getText()
					+ "是否选择=" + tn.isChecked());

			ta.notifyDataSetChanged();

		}

		((ShareTreeAdapter) parent.getAdapter()).ExpandOrCollapse(position);
	}

	/**
	 * In forward mode there are no earlier picks and noSelected is passed; in share mode the
	 * earlier ids are passed so those people show as picked. Checkboxes are on and the tree opens
	 * to level 1.
	 */
	private void setPreson() {
		ShareTreeAdapter ta;
		if (shareId != -1) {
			ta = new ShareTreeAdapter(oThis, node, null, noSelected);
		} else {
			ta = new ShareTreeAdapter(oThis, node, ids);
		}

		ta.setCheckBox(true);
		ta.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex,
				R.drawable.sys_tree_tree_ec);
		ta.setExpandLevel(1);
		code_list.setAdapter(ta);

	}

	/**
	 * Asks a new adapter built over the same root node for its selected nodes; in both modes it is
	 * built with null as the third argument.
	 */
	public List<Node> getSelected() {
		ShareTreeAdapter ta;
		if (shareId != -1) {
			ta = new ShareTreeAdapter(oThis, node, null);
		} else {
			ta = new ShareTreeAdapter(oThis, node, null);
		}
		List<Node> nodes = ta.getSeletedNodes();
		return nodes;
	}

}
