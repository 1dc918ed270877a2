/*
 * Lets the user tick receivers in a tree of nodes and appends their names as @-mentions to a given
 * EditText. onCreate finds the list, buttons and title, then installs a checkbox TreeAdapter built
 * from the root node. Clicking an item toggles that node's checked state and expands or collapses
 * it. On ensure, the checked nodes come from getSelected, are added to the caller's list and
 * written into the text box before the dialog closes; cancel only dismisses.
 */
package com.pridelia.mb.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.approve.Node;
import com.pridelia.mb.approve.TreeAdapter;
import com.saas.mainpage.R;

import java.util.List;

/**
 *  选择接收者
 */
public class SelectReceiversDialog extends Dialog implements OnItemClickListener,OnClickListener {
	
	Button ensure,cancel;
	private LeaveMyDialogListener listener;
	TextView titlename;
	Node node=null;
	private Context context;
	ListView code_list;
	String titleText;
	/**
	 * Caller's text box; on ensure its text is read, trimmed and replaced with the mentions
	 * appended.
	 */
	EditText etView;
	/**
	 * Caller-owned list that receives every node picked on ensure; this class only appends to it,
	 * so repeated confirmations can add the same node again.
	 */
	List<com.pridelia.mb.approve.Node> nodes;
	
	
	public SelectReceiversDialog(Context context){
		super(context);
	}
	/**
	 * 选择接收者的构造方法
	 * @param context
	 * @param theme
	 * @param node
	 * @param titleText
	 * @param nodes
	 * @param etView
	 */
	public SelectReceiversDialog(Context context,int theme,Node node,String titleText,List<com.pridelia.mb.approve.Node> nodes,EditText etView){
		super(context,theme);
		this.context = context;
		this.node=node;
		this.titleText = titleText;
		this.nodes = nodes;
		this.etView = etView;
	}
	
	/**
	 * Needs code_list, so it can only run after onCreate has found the list view; it sets expand
	 * level 1 and the expand and collapse icons.
	 */
	private void setPreson(){
		TreeAdapter ta = new TreeAdapter(context,node);
		ta.setCheckBox(true);
		ta.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex,R.drawable.sys_tree_tree_ec);
		ta.setExpandLevel(1);
		code_list.setAdapter(ta);
	}

	
    /**获取选中接收者
     * @return
     */
    public List<Node> getSelected(){
    	// Builds a new adapter over the same root node instead of reading the list's adapter, and
    	// returns what its getSeletedNodes reports.
    	TreeAdapter ta = new TreeAdapter(context,node);
    	List<Node> nodes = ta.getSeletedNodes();
    	return nodes;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_selecter_recevier);
		code_list = (ListView) findViewById(R.id.code_list);
		code_list.setOnItemClickListener(this);
		ensure = (Button) findViewById(R.id.ensure);
		ensure.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		titlename = (TextView) findViewById(R.id.titlename);
		setPreson();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	node.getText();
    	
    	TreeAdapter ta = (TreeAdapter)parent.getAdapter();
    	Node tn = (Node)ta.getItem(position);
    	// Nodes whose value starts with "org_" keep their checked state; clicking them only
    	// expands or collapses them.
    	if(tn.getValue().startsWith("org_")){//选中部门层不能改变选中状态
    	}else{
    		tn.setChecked(!tn.isChecked());
    		ta.notifyDataSetChanged();
    	}
    	
        //折叠ListView Item
    	((TreeAdapter)parent.getAdapter()).ExpandOrCollapse(position);	
	}
	
	public interface LeaveMyDialogListener{
        public void onClick(View v);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensure:
			List<Node> list = getSelected();
			for (Node node : list) {
				nodes.add(node);
			}
			if (list != null && list.size() != 0) {
				StringBuffer sBuffer = new StringBuffer();
				for (Node node : list) {
					sBuffer.append("@" + node.getText());
				}
				// Example: the text is "Reply @" and A and B are selected; the trailing "@" is
				// removed, leaving "Reply ", so the result is "Reply @A@B：". The "@" is stripped
				// before the "：" check, so text ending in "：@" loses both.
				String currentText = etView.getText().toString().trim();
				if (currentText.endsWith("@")) {
					currentText = currentText.substring(0, currentText.length() - 1);
				}
				if (currentText.endsWith("：")) {
					currentText = currentText.substring(0, currentText.length() - 1);
				}
				etView.setText(currentText + sBuffer.toString() + "：");
				// Moves the cursor to the end of the new text so the user continues typing after
				// the colon.
				etView.setSelection(etView.getText().toString().length());
				this.dismiss();
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard's current state rather than forcing it
				// hidden.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				Toast.makeText(context, "请先选择接收者!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.cancel:
			this.dismiss();
			break;
		}
	}

}
