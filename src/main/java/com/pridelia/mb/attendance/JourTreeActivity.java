/*
 * Lets the user pick journal copy recipients or one reviewer from an organisation tree passed in
 * through the intent, and returns the choice as the activity result. onCreate reads the "flag"
 * mode and the serialized root JourNode, setPreson attaches the tree adapter, and item clicks
 * toggle check marks on the nodes. On confirm, getSelected reads the checked nodes back and the
 * "copy" or "dp" branch checks them before returning.
 */
package com.pridelia.mb.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

import java.util.List;

/**
 * 日志抄送人，点评人选择(树结构)
 */

public class JourTreeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener{
	JourTreeActivity oThis = this;
	ListView code_list;
	JourNode node = null;
	/**
	 * Mode from the "flag" extra: "copy" allows several recipients, "dp" exactly one reviewer, and
	 * "sp" only sets the title.
	 */
	private String flag;
	private Button ensure;
	private TextView titlename;
	private String strIds = "";// 选中人员的ID集
	private String strNames = "";// 选中人员名字集
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dp_tree_main);
		SysApplication.getInstance().addActivity(this);
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.ctb_dp_tree_main_common_title_bar);
        commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);        
        commonTitleBarView.getLeftTextView().setText(R.string.rz);
        commonTitleBarView.getIvLeft().setBackgroundResource(R.drawable.iconfont_fanhui32);
        commonTitleBarView.setTitleBarBackgroud(getResources().getColor(R.color.common_title_bg));
        commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                backAnim();
            }
        });
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		code_list = (ListView) findViewById(R.id.code_list);
		code_list.setOnItemClickListener(this);
		flag = getIntent().getStringExtra("flag");
		node = (JourNode) bundle.getSerializable("node");
		// Must run after code_list and flag are set, since setPreson attaches the adapter to that
		// list and reads the mode.
		setPreson();
		ensure = (Button) findViewById(R.id.ensure);
		titlename = (TextView) findViewById(R.id.titlename);
		titlename.setVisibility(View.VISIBLE);
		if ("copy".equals(flag)) {
			titlename.setText("选择抄送人");
		} else if ("dp".equals(flag)||"sp".equals(flag)) {
			titlename.setText("选择点评人");
		}
		ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				List<JourNode> nodes = getSelected();
				if ("copy".equals(flag)) {
				for (int i = 0; i < nodes.size(); i++) {
					// Each id is followed by a comma, so values 12 and 34 give "12,34,", and the
					// result keeps that trailing comma. With nothing selected strIds stays empty
					// and the toast below is shown.
					strIds += nodes.get(i).getValue()+",";
				}
				if (strIds == null || "".equals(strIds)) {
					Toast.makeText(JourTreeActivity.this, "请先选择抄送人员!",
							Toast.LENGTH_SHORT).show();
				} else {
					for (int i = 0; i < nodes.size(); i++) {
						// Nodes with children are followed by "-" and leaves by ","; group A plus
						// leaf B gives "A-B,", and the substring below drops the last separator to
						// return "A-B".
						if(nodes.get(i).getChildren().size()!=0){
							strNames += nodes.get(i).getText()+"-";
						}
						else{
							strNames += nodes.get(i).getText()+",";
						}
					}
					Intent intent = new Intent();
					intent.setClass(JourTreeActivity.this, AddJournalActivity.class);
					intent.putExtra("strIds", strIds);
					intent.putExtra("strNames", strNames.substring(0,
							strNames.length() - 1));
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				}
				else if("dp".equals(flag)){
					// Reviewer mode accepts exactly one checked node; none or several only show a
					// toast and keep the screen open.
					if (nodes == null || nodes.size() ==0) {
						Toast.makeText(JourTreeActivity.this, "请先选择点评人员!",
								Toast.LENGTH_SHORT).show();
					} else  {
						if(nodes==null||nodes.size() == 1 ||nodes.size() == 0){
							Intent intent = new Intent();
							intent.setClass(JourTreeActivity.this, AddJournalActivity.class);
							String userid  = nodes.get(0).getValue();
							String username = nodes.get(0).getText();
							intent.putExtra("userid", userid);
							intent.putExtra("username", username);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
						else{
							Toast.makeText(JourTreeActivity.this, "只能选择一个点评人!",
									Toast.LENGTH_SHORT).show();
						}
						
					}
					
				}
			}
		});

	}

	// 按返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			backAnim();
			return true;
		}
		// Only Back is consumed here; other keys get default handling.
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		node.getText();
		JourTreeAdapter ta = (JourTreeAdapter) parent.getAdapter();
		JourNode tn = (JourNode) ta.getItem(position);
		// 组织节点不可勾选
		if (!tn.getValue().startsWith("org_")) {
			tn.setChecked(!tn.isChecked());
			ta.notifyDataSetChanged();
		}
		((JourTreeAdapter) parent.getAdapter()).ExpandOrCollapse(position);
	}

	private void setPreson() {
		// Check boxes are shown and the tree opens one level deep; only the "copy" mode also turns
		// on setCheckNode.
		JourTreeAdapter ta = new JourTreeAdapter(oThis, node);
		ta.setCheckBox(true);
		ta.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex,
				R.drawable.sys_tree_tree_ec);
		ta.setExpandLevel(1);
		if ("copy".equals(flag)) {
			ta.setCheckNode(true);
		} 

		code_list.setAdapter(ta);
	}

	public List<JourNode> getSelected() {
		// Builds a new adapter over the same root instead of reading the list's adapter, so the
		// result depends on the checked state onItemClick stores on the JourNode objects.
		JourTreeAdapter ta = new JourTreeAdapter(oThis, node);
		List<JourNode> nodes = ta.getSeletedNodes();
		return nodes;
	}

}
