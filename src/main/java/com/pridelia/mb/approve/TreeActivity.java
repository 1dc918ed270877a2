/*
 * Shows an organisation tree as a checkbox list and, when the confirm button is pressed, acts on
 * the checked people according to the "flag" extra. For "copy" it posts the chosen ids from a
 * background thread and reports back through the applycopy handler. For "sp" and "deliver" it
 * sends one chosen person through GiveAnOfficeTask. For "newapply" and "copy1" it only hands the
 * choice back to the caller. The launching intent is kept in a field and reused as the result
 * intent, so any extras written to it are what the caller receives.
 */
package com.pridelia.mb.approve;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.base.BaseBean;
import com.pridelia.mb.bean.send.GiveAnOfficeSend;
import com.pridelia.mb.utils.EmojiFilter;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.CommonTitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class TreeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	TreeActivity oThis = this;
	String replyContent = "";
	Node node = null;
	private Button ensure;
	/**
	 * Parsed from the "applyId" extra and left null when that extra is missing or empty; the copy,
	 * sp and deliver paths need it set.
	 */
	private Integer applyId = null;
	private Integer applyUserId;
	/**
	 * strIds holds the comma-joined values of the checked nodes, and copyNames their texts joined
	 * the same way; values "12" and "15" give "12,15".
	 */
	private String strIds = "", flag, pageFlag, msgFlag;
	String copyNames = "";
	private String orgNames = "";
	private Dialog mLoading;
	ListView code_list;
	/**
	 * Written by the worker thread from the server's "msg" field, then copied into the message
	 * bundle before the main thread reads it.
	 */
	private String msgResult = null;
	private TextView titlename;
	/**
	 * The launching intent, also used as the result intent, so setResult returns the caller's own
	 * extras plus those added here.
	 */
	private Intent intent;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_tree_main);
		SysApplication.getInstance().addActivity(this);
		intent = getIntent();
		replyContent = intent.getStringExtra("replyContent");
		System.out.println("过滤Tree前的=" + replyContent);
		// Only non-empty content is filtered; a null reply stays null and is sent as is.
		if (!TextUtils.isEmpty(replyContent)) {
			replyContent = EmojiFilter.filterEmoji(replyContent);
		}
		System.out.println("过滤Tree后的=" + replyContent);
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		code_list = (ListView) findViewById(R.id.code_list);
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.ctb_sys_tree_main_common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, View.GONE);
		code_list.setOnItemClickListener(this);
		commonTitleBarView.setLeftText("审批");
		commonTitleBarView.getLeftClickableArea().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mLoading != null)
						{
							mLoading.dismiss();
						}
						finish();
						backAnim();
					}
				});
		// Ids arrive as strings and are parsed to integers, so a non-numeric value throws
		// NumberFormatException here.
		if (intent.getStringExtra("applyId") != null
				&& !"".equals(getIntent().getStringExtra("applyId"))) {
			applyId = Integer.parseInt(getIntent().getStringExtra("applyId"));
		}
		if (getIntent().getStringExtra("applyUserId") != null
				&& !"".equals(getIntent().getStringExtra("applyUserId"))) {
			applyUserId = Integer.parseInt(getIntent().getStringExtra(
					"applyUserId"));
		}
		if (getIntent().getStringExtra("pageFlag") != null
				&& !"".equals(getIntent().getStringExtra("pageFlag"))) {
			pageFlag = getIntent().getStringExtra("pageFlag");
		}
		msgFlag = getIntent().getStringExtra("msgFlag");
		flag = getIntent().getStringExtra("flag");
		// The caller must put a Serializable Node under "node" inside the "bundle" extra.
		// setPreson builds the adapter from it, so this read has to come first.
		node = (Node) bundle.getSerializable("node");
		setPreson();
		ensure = (Button) findViewById(R.id.ensure);
		titlename = (TextView) findViewById(R.id.titlename);
		titlename.setVisibility(View.VISIBLE);
		// The title follows the mode; "copy1" leaves the title text unchanged.
		if ("copy".equals(flag)) {
			titlename.setText("选择抄送人");
		} else if ("newapply".equals(flag)) {
			titlename.setText("选择审批人");
		} else if ("deliver".equals(flag)) {
			titlename.setText("转交");
		} else if ("sp".equals(flag)) {
			titlename.setText("选择下级审批人");
		}

		ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The selection is recomputed from the tree on every press.
				List<Node> nodes = getSelected();
				// Both strings are reset before joining, so each press rebuilds them from the
				// current selection; the handler later returns these same values as result extras.
				if ("copy".equals(flag)) {
					strIds = "";
					copyNames = "";
					for (int i = 0; i < nodes.size(); i++) {
						if (i == 0) {
							strIds = nodes.get(i).getValue();
							copyNames = nodes.get(i).getText();
						} else {
							strIds = strIds + "," + nodes.get(i).getValue();
							copyNames = copyNames + "," + nodes.get(i).getText();
						}
					}
					// An empty selection gives a toast instead of a request.
					if (strIds != null && !"".equals(strIds)) {
						startService();
					} else {
						Toast.makeText(TreeActivity.this, "请先选择抄送人员!",
								Toast.LENGTH_SHORT).show();
					}
				} else if ("newapply".equals(flag)) {
					// Exactly one node is accepted; its value and text go back as "userid" and
					// "username" without contacting the server.
					if (nodes != null && nodes.size() != 0) {
						if ((nodes != null && nodes.size() == 1)
								|| nodes.size() == 0) {
							String userid = nodes.get(0).getValue();
							String username = nodes.get(0).getText();
							intent.putExtra("userid", userid);
							intent.putExtra("username", username);
							setResult(RESULT_OK, intent);
							finish();
							backAnim();
						} else {
							Toast.makeText(TreeActivity.this, "只能选择一个审批人!",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(TreeActivity.this, "请先选择审批人员!",
								Toast.LENGTH_SHORT).show();
					}
				} else if ("sp".equals(flag)) {
					if (nodes != null && nodes.size() != 0) {
						if ((nodes != null && nodes.size() == 1)
								|| nodes.size() == 0) {
							// The applicant cannot be picked; the check compares the string form
							// of applyUserId with the node value, so 42 matches a value of "42".
							if (applyUserId.toString().equals(
									nodes.get(0).getValue())) {
								Toast.makeText(TreeActivity.this, "不能选择申请人作为审批人！",Toast.LENGTH_SHORT).show();
							} else {
								String userid = nodes.get(0).getValue();
								String username = nodes.get(0).getText();
								intent.putExtra("userid", userid);
								intent.putExtra("username", username);
								GiveAnOfficeSend approveSend = new GiveAnOfficeSend();
								approveSend.setApplyId(applyId.toString());
								approveSend.setApprovalid(userid);
								approveSend.setContent(replyContent);
								// opo "0" marks an approval, while the deliver branch sends "2".
								// The task flag 1 or 3 chooses the success message and the result
								// extra in onPostExecute.
								approveSend.setOpo("0");
								showProgressDialog(TreeActivity.this,R.string.approveing);
								new GiveAnOfficeTask("https://approval-host.example/saas/moble/startApproveApply.action", 1,userid).execute(approveSend);
							}
						} else {
							Toast.makeText(TreeActivity.this, "只能选择一个审批人!",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(TreeActivity.this, "请先选择审批人员!",Toast.LENGTH_SHORT).show();
					}
				} else if ("copy1".equals(flag)) {
					// Joins ids and names like "copy", but returns them to the caller as "copyIds"
					// and "copyNames" instead of posting them.
					for (int i = 0; i < nodes.size(); i++) {
						if (i == 0) {
							strIds = nodes.get(i).getValue();
							copyNames = nodes.get(i).getText();
						} else {
							strIds = strIds + "," + nodes.get(i).getValue();
							copyNames = copyNames + "," + nodes.get(i).getText();
						}
					}
					if (strIds != null && !"".equals(strIds)) {
						intent.putExtra("copyIds", strIds);
						intent.putExtra("copyNames", copyNames);
						setResult(RESULT_OK, intent);
						finish();
						backAnim();
					} else {
						Toast.makeText(TreeActivity.this, "请先选择抄送人员!",Toast.LENGTH_SHORT).show();
					}
				} else if ("deliver".equals(flag)) {
					if (nodes != null && nodes.size() != 0) {
						if ((nodes != null && nodes.size() == 1)
								|| nodes.size() == 0) {
							// Same applicant check as in "sp", applied before a transfer.
							if (applyUserId.toString().equals(nodes.get(0).getValue())){
								Toast.makeText(TreeActivity.this, "不能选择申请人作为审批人！",Toast.LENGTH_SHORT).show();
							}else{
								String userid = nodes.get(0).getValue();
								String username = nodes.get(0).getText();
								GiveAnOfficeSend deliverSend = new GiveAnOfficeSend();
								deliverSend.setApplyId(applyId.toString());
								deliverSend.setApprovalid(userid);
								deliverSend.setContent(replyContent);
								deliverSend.setOpo("2");
								showProgressDialog(TreeActivity.this,R.string.approveing);
								new GiveAnOfficeTask("https://approval-host.example/saas/moble/startApproveApply.action", 3,userid).execute(deliverSend);
							}
						} else {
							Toast.makeText(TreeActivity.this, "只能选择一个审批人!",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(TreeActivity.this, "请先选择审批人员!",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	// 手机返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key dismisses any loading dialog, finishes with the exit animation and consumes
		// the event, so the default back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLoading != null)
			{
				mLoading.dismiss();
			}
			this.finish();
			backAnim();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The handler is created on the thread that builds the activity, so the worker thread in
	 * startService posts its results here to be shown on that thread. The bundle flags are checked
	 * in a fixed order: NetError, timeout, otherException, then result.
	 */
	private Handler applycopy = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (mLoading != null)
			{
				mLoading.dismiss();
			}
			boolean neterror = bundle.getBoolean("NetError");
			if (neterror) {
				Toast.makeText(TreeActivity.this.getApplicationContext(),
						"连接失败:" + "\n" + "1.请检查您的网络连接." + "\n" + "2.请联系我们!",
						Toast.LENGTH_SHORT).show();
			} else {
				boolean timeout = bundle.getBoolean("timeout");
				if (timeout) {
					Toast.makeText(TreeActivity.this.getApplicationContext(),
							"连接超时,请稍等片刻!", Toast.LENGTH_SHORT).show();
				} else {
					boolean otherException = bundle
							.getBoolean("otherException");
					if (otherException) {
						Toast.makeText(
								TreeActivity.this.getApplicationContext(),
								"连接失败！", Toast.LENGTH_SHORT).show();
					} else {
						// On success, the copy ids and names go back to the caller and the screen
						// closes. On failure it stays open with the server message, so the user
						// can try again.
						if (bundle.getBoolean("result")) {
							if (mLoading != null)
							{
								mLoading.dismiss();
							}
							String sm = bundle.getString("msg");
							Toast.makeText(TreeActivity.this.getApplicationContext(), sm, Toast.LENGTH_SHORT).show();
							intent.putExtra("copyIds", strIds);
							intent.putExtra("copyNames", copyNames);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							if (mLoading != null)
							{
								mLoading.dismiss();
							}
							String sm = bundle.getString("msg");
							Toast.makeText(TreeActivity.this.getApplicationContext(), sm, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String t = node.getText();
		TreeAdapter ta = (TreeAdapter) parent.getAdapter();
		Node tn = (Node) ta.getItem(position);
		// Nodes whose value starts with "org_" are never toggled. Every click, checked or not,
		// also expands or collapses the row.
		if (!tn.getValue().startsWith("org_")) {
			tn.setChecked(!tn.isChecked());
			ta.notifyDataSetChanged();
		}
		((TreeAdapter) parent.getAdapter()).ExpandOrCollapse(position);
	}

	// 后台线程提交抄送人，结果交给 applycopy 处理
	private void startService() {
		// Sends the stored JSESSIONID from the "cookie" preferences as a cookie and posts strIds
		// and applyId as a UTF-8 form. The connection timeout is 5000 ms.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String json = null;
				SharedPreferences setting = getSharedPreferences("cookie", 0);
				String sessionId = setting.getString("JSESSIONID", "");
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				HttpResponse response = null;
				try {
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("strIds", strIds));
					params.add(new BasicNameValuePair("applyId", applyId
							.toString()));
					String url = "https://approval-host.example/saas/moble/copy.action";
					HttpPost httppost = new HttpPost(url);
					httppost.setHeader("Cookie", "JSESSIONID=" + sessionId);
					httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
					response = httpClient.execute(httppost);
				} catch (ConnectTimeoutException e) {
					httpClient.getConnectionManager().shutdown();
					bundle.putBoolean("timeout", true);
					msg.setData(bundle);
					applycopy.sendMessage(msg);
					return;
				} catch (Exception e) {
					httpClient.getConnectionManager().shutdown();
					bundle.putBoolean("otherException", true);
					msg.setData(bundle);
					applycopy.sendMessage(msg);
					return;
				}
				// A non-200 status sends result false with no "msg", so the failure toast has null
				// text.
				if (response.getStatusLine().getStatusCode() == 200) {
					try {
						json = EntityUtils
								.toString(response.getEntity(), "utf-8");
					} catch (Exception e) {
						Log.e("saas", String.valueOf(e.getMessage()));
						httpClient.getConnectionManager().shutdown();
						bundle.putBoolean("otherException", true);
						msg.setData(bundle);
						applycopy.sendMessage(msg);
						return;
					}
					Gson gson2 = new Gson();
					Map<String, Object> registInfo = null;
					boolean result = false;
					// If parsing fails or a key is missing, result stays false and msgResult keeps
					// its earlier value.
					try {
						registInfo = gson2.fromJson(json,
								new TypeToken<Map<String, Object>>() {
								}.getType());
						result = (Boolean) registInfo.get("result");
						msgResult = (String) registInfo.get("msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (result == true) {
						bundle.putString("msg", msgResult);
						bundle.putBoolean("result", true);
					} else {
						bundle.putString("msg", msgResult);
						bundle.putBoolean("result", false);
					}
				} else {
					bundle.putBoolean("result", false);
				}
				httpClient.getConnectionManager().shutdown();
				msg.setData(bundle);
				applycopy.sendMessage(msg);
			}
		};
		Thread thread = new Thread(r);
		thread.start();
	}

	/**
	 * Builds the adapter over the root node with checkboxes and custom expand and collapse icons,
	 * showing the tree expanded to level 1 at first.
	 */
	private void setPreson() {
		TreeAdapter ta = new TreeAdapter(oThis, node);
		ta.setCheckBox(true);
		ta.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex,
				R.drawable.sys_tree_tree_ec);
		ta.setExpandLevel(1); // 设置初始展开级别
		code_list.setAdapter(ta);
	}

	/**
	 * Builds a separate TreeAdapter over the same root and asks it for the selected nodes. This
	 * relies on the checked state set in onItemClick being held by the nodes under node, not by
	 * the list's own adapter.
	 */
	public List<Node> getSelected() {
		Node cnode = node;
		TreeAdapter ta = new TreeAdapter(oThis, cnode);
		List<Node> nodes = ta.getSeletedNodes();
		return nodes;
	}

	/**
	 * Posts a GiveAnOfficeSend through AppContext.netServer and parses the reply into a BaseBean.
	 * flag 1 means approve and 3 means deliver; nextId is the chosen user, returned to the caller
	 * on success.
	 */
	private class GiveAnOfficeTask extends AsyncTask<GiveAnOfficeSend, Void, BaseBean> {
		String url;
		Integer flag;
		String nextId;
		BaseBean baseBean;
		AppException e;

		public GiveAnOfficeTask(String url, Integer flag, String nextId) {
			this.url = url;
			this.flag = flag;
			this.nextId = nextId;
		}

		@Override
		protected BaseBean doInBackground(GiveAnOfficeSend... params) {
			// An AppException is saved for onPostExecute and baseBean stays null, which tells
			// onPostExecute that the request failed.
			try {
				baseBean = gson.fromJson(AppContext.getInstance().netServer(
						params[0], url), BaseBean.class);
			} catch (AppException e) {
				this.e = e;
				e.printStackTrace();
				AppException.network(e);
			}
			return baseBean;
		}

		@Override
		protected void onPostExecute(BaseBean result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// A null result means the request itself failed, so the saved exception's toast is
			// shown if there is one.
			if (result == null) {
				if (e != null) {
					e.makeToast(context);
				}
			} else {
				// A false result keeps the screen open and shows the server message.
				if (result.getResult() == false) {
					Toast.makeText(context, result.getMsg(),Toast.LENGTH_SHORT).show();
				} else {
					if (flag == 3) {// 转交
						UIHelper.ToastMessage(context, R.string.deliversuccess);
						intent.putExtra("deliverId", nextId);
						setResult(RESULT_OK, intent);
						finish();
						backAnim();
					} else if (flag == 1) {// 审批
						UIHelper.ToastMessage(context,R.string.approvesuccess);
						intent.putExtra("nextId", nextId);
						setResult(RESULT_OK, intent);
						finish();
						backAnim();
					}
					// After any successful result, a broadcast with this action is sent. The local
					// intent shadows the activity's result intent.
					Intent intent = new Intent();
					intent.setAction("com.pridelia.mb.approve.broadcast");
					sendBroadcast(intent);
				}
			}
		}
	}

}
