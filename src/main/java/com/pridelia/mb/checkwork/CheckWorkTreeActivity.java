/*
 * Shows a serialized CheckWorkNode tree, received in the "bundle" extra under "node", as a
 * checkable list and returns the chosen entries to the calling activity. A click on a row toggles
 * its checked state, except for values starting with "org_", and then expands or collapses it. On
 * confirm, the ids of the selected nodes are joined into strIds and their texts into strNames.
 * These are put on an Intent and returned with result code -1 (Activity.RESULT_OK) before the
 * screen closes.
 */
package com.pridelia.mb.checkwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.utils.SysApplication;
import com.saas.mainpage.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CheckWorkTreeActivity extends Activity implements AdapterView.OnItemClickListener{
	CheckWorkTreeActivity oThis=this;
    ListView code_list;
	private Button ensure; 
	private ImageButton back_btn;
	private TextView titlename;
	CheckWorkNode node=null;
	private String strIds = "";
	private String strNames = "";
	
	 protected void onCreate(Bundle savedInstanceState){
	    	super.onCreate(savedInstanceState);
	    	setContentView(R.layout.checkwork_tree_main);
	    	SysApplication.getInstance().addActivity(this); 
	    	Bundle bundle=getIntent().getBundleExtra("bundle");
	        code_list=(ListView)findViewById(R.id.code_list);
	        code_list.setOnItemClickListener(this);
	        // The tree must be read before setPreson, because the adapter is built from this node.
	        node = (CheckWorkNode)bundle.getSerializable("node");
		    setPreson();
	    	
	    	ensure=(Button) findViewById(R.id.ensure);
	    	back_btn=(ImageButton) findViewById(R.id.back_btn);
	    	ensure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					List<CheckWorkNode> listx = getSelected();
					for(int i=0;i<listx.size();i++){
						// Each id is followed by a comma. For ids "u1" and "u2" this gives
						// "u1,u2,", and the trailing comma is kept.
						strIds = strIds+listx.get(i).getValue()+",";
					}
					// strIds stays empty only when nothing is selected, so that case shows a toast
					// and the screen stays open.
					if(strIds == null || "".equals(strIds)){
						Toast.makeText(CheckWorkTreeActivity.this, "请先选择抄送人员!", Toast.LENGTH_SHORT).show();
					}else{
						for(int i=0;i<listx.size();i++){
							// A selected node that has children is followed by "-", and a leaf by
							// ",".
							if(listx.get(i).getChildren().size()!=0){
								strNames = strNames+""
										+listx.get(i).getText()+"-";
							}else{
								strNames = strNames+""
										+listx.get(i).getText()+",";
							}
						}
						Intent it = new Intent(CheckWorkTreeActivity.this,CheckWorkActivity.class);
						it.putExtra("strIds", strIds);
						// Drops the last separator. Leaves "A" and "B" give "A,B,", which becomes
						// "A,B".
						it.putExtra("strNames", strNames.substring(0,strNames.length()-1));
						setResult(-1, it);
						finish();
						overridePendingTransition(R.anim.slide_out, 0);
					}
				}
			});
	    	back_btn.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.slide_out, 0);
				}
			});
			
	    }
	    
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// The hardware back key closes the screen with the same slide animation as the back
	    	// button.
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		finish();
	    		overridePendingTransition(R.anim.slide_out, 0);
	    		return true;
	    	}
	    	// Other keys reach the default handling.
	    	return super.onKeyDown(keyCode, event);
	    }
	   
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
	    	node.getText();
	    	CheckWorkTreeAdapter ta = (CheckWorkTreeAdapter)parent.getAdapter();
	    	CheckWorkNode tn = (CheckWorkNode)ta.getItem(position);
	    	if(tn.getValue().startsWith("org_")){
				// organisation nodes cannot be checked, only expanded or collapsed
			}else{
				tn.setChecked(!tn.isChecked());
				ta.notifyDataSetChanged();
			}
			((CheckWorkTreeAdapter)parent.getAdapter()).ExpandOrCollapse(position);	    	
	    }
	
	    private void setPreson(){	
	    	CheckWorkTreeAdapter ta = new CheckWorkTreeAdapter(oThis, node);
	    	ta.setCheckBox(true);
	    	ta.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex, R.drawable.sys_tree_tree_ec);
	    	// Configures the adapter before it is attached to the list: rows show checkboxes, and
	    	// the two drawables are the expanded and collapsed icons.
	    	ta.setExpandLevel(1);
	    	code_list.setAdapter(ta);
	    }
	    /**
	     * Builds a second adapter over the same root node, so the selection is read from the
	     * checked flags stored on the nodes themselves.
	     */
	    public List<CheckWorkNode> getSelected(){
	    	CheckWorkTreeAdapter ta = new CheckWorkTreeAdapter(oThis,node);
	    	List<CheckWorkNode> list= ta.getSeletedNodes();
	    	return list;
	    }
	    public void onResume() {
			super.onResume();
			// Reports the page's resume and pause to the analytics agent so it can track the
			// session.
			MobclickAgent.onResume(this);
		}
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
