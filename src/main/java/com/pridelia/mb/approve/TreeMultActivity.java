/*
 * Shows a checkable tree of people built from a serialized Node passed in the intent's "bundle"
 * extra, and turns the checked nodes into one of three results chosen by the "flag" extra.
 * onCreate reads the extras, builds the tree adapter and wires the confirm and back buttons, while
 * tapping a row toggles its check and expands or collapses it. For "copy" the confirm button posts
 * the comma-joined ids from a worker thread, and the applycopy handler reports the outcome on the
 * main thread. For "newapply"/"sp" it returns exactly one user through setResult, for "jsz" it
 * broadcasts a map of the chosen users, and back navigation reopens the page that matches the
 * flag.
 */
package com.pridelia.mb.approve;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.utils.SysApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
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

/**
 *@Description 复选树
 * 
 **/

/**
 * 1. |取消|||树形菜单|||确定|
 * 树形菜单一行三个控件从左到右分别是：取消返回按钮、标题、确定按钮
 * 
 * 2.复选树
 * value为org_XX的节点不可选中
 * 点击节点时选中此节点（org_节点除外），并展开或收起此节点
 * 
 */

public class TreeMultActivity extends Activity implements AdapterView.OnItemClickListener {

	private ImageButton back_btn;// 左边取消按钮
	private Button ensure;// 右边确定按钮
	ListView code_list;
	/**
	 * Passed as the Context when each TreeAdapter is constructed.
	 */
	TreeMultActivity oThis = this;// 当前Activity引用
	/**
	 * Root of the tree; setPreson, getSelected and onItemClick all dereference it, so it must be
	 * set from the bundle before any of them runs.
	 */
	Node node= null;
	
	/**
	 * Recognised values are "copy", "newapply", "sp" and "jsz"; any other value leaves the title
	 * unset and makes the confirm button do nothing.
	 */
	private String flag;// 按flag来区分是选择审批人/抄送人/@范围
	private TextView titlename;// 树形菜单名称
	private Dialog mLoading;

	/**
	 * Stays null unless a non-empty "applyId" extra arrives; it is passed back as "" + applyId,
	 * which yields the text "null" when it is absent.
	 */
	private Integer applyId = null;//申请ID
	private Integer applyUserId;
	/**
	 * Rebuilt on each confirm tap before the worker thread starts, and read inside that thread.
	 */
	private String strIds = "";//申请抄送人

	private String pageFlag;//来源页面标识，传递过来
	private String msgFlag;//消息点击来源标识
	
	/**
	 * Written by the worker thread from the server's "msg" field and copied into the message
	 * bundle.
	 */
	private String msgResult = null;// 调用后台抄送返回来的信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_tree_main);
		SysApplication.getInstance().addActivity(this);//管理列表
		
		
		// The caller must supply a "bundle" extra holding a Node under the key "node", which is
		// read further down.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		code_list = (ListView) findViewById(R.id.code_list);
		code_list.setOnItemClickListener(this);


		// 读取传入参数
		if (getIntent().getStringExtra("applyId") != null && !"".equals(getIntent().getStringExtra("applyId"))) {
			// Only a non-empty value is parsed, and it must be a decimal integer or parseInt
			// throws.
			applyId = Integer.parseInt(getIntent().getStringExtra("applyId"));
		}
		if (getIntent().getStringExtra("applyUserId") != null && !"".equals(getIntent().getStringExtra("applyUserId"))) {
			applyUserId = Integer.parseInt(getIntent().getStringExtra("applyUserId"));
		}
		if (getIntent().getStringExtra("pageFlag") != null && !"".equals(getIntent().getStringExtra("pageFlag"))) {
			pageFlag = getIntent().getStringExtra("pageFlag");
		}
		msgFlag = getIntent().getStringExtra("msgFlag");
		
		flag = getIntent().getStringExtra("flag");
		node = (Node)bundle.getSerializable("node");
		
		// Needs code_list and node, so it must follow the findViewById call and the bundle read
		// above.
		setPreson();
		ensure = (Button) findViewById(R.id.ensure);

		//左上角退回按键
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		//顶部title
		titlename = (TextView) findViewById(R.id.titlename);
		titlename.setVisibility(View.VISIBLE);
		if ("copy".equals(flag)) {
			titlename.setText("选择抄送人");
		} else if ("newapply".equals(flag) || "sp".equals(flag)) {
			titlename.setText("选择审批人");
		} else if ("jsz".equals(flag)) {
			titlename.setText("@范围");
		}

		//顶部确定按键，按确定键 保存
		ensure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final List<Node> nodes = getSelected();
				//处理申请抄送人
				if ("copy".equals(flag)) {
					// Reset on every tap so repeated presses don't accumulate ids. For example,
					// selected values "12" and "34" give "12,34," with a trailing comma.
					strIds = "";
					for (int i = 0; i < nodes.size(); i++) {
						// 添加到抄送字符串strIds中
						strIds = strIds + nodes.get(i).getValue() + ",";
					}
					// An empty string here means no node was selected.
					if (strIds == null || "".equals(strIds)) {
						Toast.makeText(TreeMultActivity.this, "请先选择抄送人员!",
								Toast.LENGTH_SHORT).show();
					} else {
						// 提交选中的抄送人员
						mLoading = LoadingDialog
								.createLoadingDialog(TreeMultActivity.this, "加载中...");
						// Dismissed again by the applycopy handler or by leaving through the back
						// button or back key.
						mLoading.show();
						Runnable copyTask = new Runnable() {

							public void run() {
								// 获得本地Cookie
				                SharedPreferences settings = getSharedPreferences("cookie", 0);
				                String ss = settings.getString("JSESSIONID", "");
				                // 创建一个HttpClient对象
				                HttpClient httpClient = new DefaultHttpClient();
				                // Connection timeout of 5000 ms; when it expires, the separate
				                // ConnectTimeoutException branch below reports "timeout" rather
				                // than a generic failure.
				                httpClient.getParams().setParameter(
				                        CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				                HttpResponse httpResponse = null;
				                // Carries boolean flags that the handler checks in order:
				                // NetError, timeout, otherException, then result.
				                Message message = new Message();
				                Bundle data = new Bundle();
				                try {
				                	
				                    List<BasicNameValuePair> parameters =
				                            new LinkedList<BasicNameValuePair>();
				                    parameters.add(new BasicNameValuePair("strIds", strIds));
				                    // If applyId is null, toString throws and the generic catch
				                    // reports otherException instead of sending the request.
				                    parameters.add(new BasicNameValuePair("applyId",
				                    		applyId.toString()));
				                    HttpPost httppost =
				                            new HttpPost("https://approval.example/saas/moble/copy.action");
				                    // Sends the session id stored under "JSESSIONID" in the
				                    // "cookie" preferences, or an empty value if none is stored.
				                    httppost.setHeader("Cookie", "JSESSIONID=" + ss);
				                    httppost.setEntity(new UrlEncodedFormEntity(parameters,
				                            "utf-8"));
				                    httpResponse = httpClient.execute(httppost);
				                } catch (ConnectTimeoutException e) {
				                    httpClient.getConnectionManager().shutdown();
				                    data.putBoolean("timeout", true);
				                    message.setData(data);
				                    // Results go through the handler because the worker thread
				                    // cannot touch views; the handler is a field created on the
				                    // main thread.
				                    applycopy.sendMessage(message);
				                    return;
				                } catch (Exception e) {
				                    httpClient.getConnectionManager().shutdown();
				                    data.putBoolean("otherException", true);
				                    message.setData(data);
				                    applycopy.sendMessage(message);
				                    return;
				                }
				                // 若状态码为200;能获取服务端data数据
				                if (httpResponse.getStatusLine().getStatusCode() == 200) {
				                	
				                    String response = null;
				                    try {
				                        response =
				                                EntityUtils.toString(
				                                        httpResponse.getEntity(), "utf-8");
				                    } catch (Exception e) {
				                        Log.e("saas", String.valueOf(e.getMessage()));
				                        httpClient.getConnectionManager().shutdown();
				                        data.putBoolean("otherException", true);
				                        message.setData(data);
				                        applycopy.sendMessage(message);
				                        return;
				                    }
				                    Gson gson = new Gson();
				                    boolean result = false;
				    				try {
				    					// Expects a JSON object with a boolean "result" and a
				    					// string "msg". If "result" is missing, unboxing null
				    					// throws, and the catch marks otherException, which the
				    					// handler checks before result.
				    					Map<String, ?> map = (Map<String, ?>) gson.fromJson(response, new TypeToken<Map<String, ?>>() {}.getType());
				    					result = (Boolean) map.get("result");
				    					msgResult = (String) map.get("msg");
				    				} catch (Exception e) {
				    					e.printStackTrace();
				    					data.putBoolean("otherException", true);
				    				}
				    				
				                    // After a parse failure, result stays false, but
				                    // otherException already decides what the handler shows.
				                    if (result) {
				                    	data.putString("msg", msgResult);
				                        data.putBoolean("result", true);
				                    } else {
				                    	
				                    	data.putString("msg", msgResult);
				                        data.putBoolean("result", false);
				                    }
				                } else {
				                    // 能连接服务器,却拿不到json数据
				                    data.putBoolean("result", false);
				                }
				                // Shuts the connection manager down on the normal path too; each
				                // error path above does the same before it returns.
				                httpClient.getConnectionManager().shutdown();
				                message.setData(data);
				                applycopy.sendMessage(message);
							}
						};
						new Thread(copyTask).start();
					}
				//（申请新建、审批）选择审批人
				} else if ("newapply".equals(flag) || "sp".equals(flag)) {
					if (nodes == null || nodes.size() == 0) {// 判断审批人是否已选择
						Toast.makeText(TreeMultActivity.this, "请先选择审批人员!", Toast.LENGTH_SHORT).show();
					} else {
						// Reached only with at least one node, so this rejects two or more. For
						// example, 2 selected gives the "only one approver" toast.
						if (nodes == null || nodes.size() != 1
								&& nodes.size() != 0) {//只能选一个审批人
							Toast.makeText(TreeMultActivity.this, "只能选择一个审批人!", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(TreeMultActivity.this, ApplyNewEditActivity.class);
							String userid = nodes.get(0).getValue();
							String username = nodes.get(0).getText();
							intent.putExtra("userid", userid);
							intent.putExtra("username", username);
							// Hands the single user's value and text back as "userid" and
							// "username" to the activity that started this one for a result.
							setResult(Activity.RESULT_OK, intent);
							// 关闭当前界面
							finish();
						}
					}
				//申请详情页  消息点击 选择 接收者
				} else if ("jsz".equals(flag)) {
					if (nodes == null || nodes.size() == 0) {// 判断接收人是否已选择
						Toast.makeText(TreeMultActivity.this, "请先选择接收者!", Toast.LENGTH_SHORT).show();
					} else {
						//已经选择 了 接收者
						Intent intent_broadcast = new Intent();
						HashMap<String, String> nodesMap = new HashMap<String, String>();
						for (int i = 0; i < nodes.size(); i++) {
							String userid = nodes.get(i).getValue();
							String username = nodes.get(i).getText();
							// Keyed by node value, so nodes that share an id collapse into one
							// entry.
							nodesMap.put(userid, username);
						}
						// A HashMap is Serializable, so the map travels as a serializable extra
						// with the broadcast.
						intent_broadcast.putExtra("nodesMap", nodesMap);//选择的用户信息放入intent
						// 设置Action//设置接收者过滤
						intent_broadcast.setAction("com.pridelia.mb.AT_SELECT_RECEIVERS");
						// 发送广播
						sendBroadcast(intent_broadcast);
						finish();
					}
				}
			}
		});

		// For "copy" it dismisses any loading dialog and reopens the detail page with applyId,
		// pageFlag and msgFlag. Only "newapply" and "sp" are handled otherwise, so for "jsz" the
		// button does nothing.
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//添加抄送人退回事件
				if ("copy".equals(flag)) {

					if (mLoading != null) {
						mLoading.dismiss();
					}
					Intent intent = new Intent();
					intent.setClass(TreeMultActivity.this,
							ApplyDetailActivity.class);
					intent.putExtra("applyId", "" + applyId);
					intent.putExtra("pageFlag", pageFlag);
					intent.putExtra("msgFlag", msgFlag);
					startActivity(intent);
					finish();
				//退回到新建申请
				} else {
					if ("newapply".equals(flag)) {
						Intent intent = new Intent();
						intent.setClass(TreeMultActivity.this,
								ApplyNewEditActivity.class);
						startActivity(intent);
						finish();
					} else if ("sp".equals(flag)) {// 退回到审批界面
						Intent intent = new Intent();
						intent.setClass(TreeMultActivity.this,
								ApplyApproveActivity.class);
						intent.putExtra("applyId", "" + applyId);
						intent.putExtra("msgFlag", msgFlag);
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button, except that the "sp" branch here passes only applyId, and an
		// unknown flag falls through to the default back behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//根据不同的情况退回不同界面
			if ("copy".equals(flag)) {
				//添加抄送人
				if (mLoading != null) {
					mLoading.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(TreeMultActivity.this,
						ApplyDetailActivity.class);
				intent.putExtra("applyId", "" + applyId);
				intent.putExtra("pageFlag", pageFlag);
				intent.putExtra("msgFlag", msgFlag);
				startActivity(intent);
				finish();
			} else if ("newapply".equals(flag)) {
				//申请新建
				Intent intent = new Intent();
				intent.setClass(TreeMultActivity.this,
						ApplyNewEditActivity.class);
				startActivity(intent);
				finish();
			} else if ("sp".equals(flag)) {
				//审批
				Intent intent = new Intent();
				intent.setClass(TreeMultActivity.this,
						ApplyApproveActivity.class);
				intent.putExtra("applyId", "" + applyId);
				startActivity(intent);
				finish();
			} else {
				return super.onKeyDown(keyCode, event);
			}
			// Consumes the key so the default back handling doesn't also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//根据不同序号获得在树形列表上的子多点
		@SuppressWarnings("unused")
		String aa = node.getText();
		TreeAdapter ta = (TreeAdapter) parent.getAdapter();
		// Taken from the adapter bound to the list, so the position matches the rows currently
		// shown.
		Node tn = (Node) ta.getItem(position);
		//设置check信息，org_节点无法check
		if (!(tn.getValue().startsWith("org_"))) {
			tn.setChecked(!(tn.isChecked()));
			ta.notifyDataSetChanged();
		}
		// 展开下面的节点
		((TreeAdapter) parent.getAdapter()).ExpandOrCollapse(position);
	}

	/**
	 * //树形用户选择
	 */
	private void setPreson() {
		// Shows checkboxes and starts expanded to level 1 with the given expand and collapse
		// icons.
		TreeAdapter ta = new TreeAdapter(oThis, node);
		// 设置用户选择显示checkbox
		ta.setCheckBox(true);
		// 设置树形结构展开收缩的图片
		ta.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex,R.drawable.sys_tree_tree_ec);
		// 设置树形结构展开层数
		ta.setExpandLevel(1);
		code_list.setAdapter(ta);
	}

	/**
	 * Builds a new TreeAdapter over the same root node and returns its getSeletedNodes list. The
	 * checks made in onItemClick are stored on the Node objects through setChecked.
	 */
	public List<Node> getSelected() {
		TreeAdapter ta = new TreeAdapter(oThis, node);
		List<Node> alist = ta.getSeletedNodes();
		return alist;
	}
	
	//提交用户抄送
	private Handler applycopy = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread with the flags set by the copy worker; the first flag that
			// is true decides the single toast or dialog shown.
			Bundle bundle = msg.getData();
			//判断加载框是否存在
			if (mLoading != null) {
				mLoading.dismiss();
			}
			//判断结果
			boolean neterror = bundle.getBoolean("NetError");
			if (neterror) {
				Toast.makeText(getApplicationContext(),
						"连接失败:\n1.请检查您的网络连接.\n2.请联系我们!", Toast.LENGTH_SHORT)
						.show();
			} else {
				boolean timeout = bundle.getBoolean("timeout");
				if (timeout) {
					Toast.makeText(getApplicationContext(), "连接超时,请稍等片刻!",
							Toast.LENGTH_SHORT).show();
				} else {
					boolean otherException = bundle
							.getBoolean("otherException");
					if (otherException) {
						Toast.makeText(getApplicationContext(), "连接失败！",
								Toast.LENGTH_SHORT).show();
					} else {
						//后台传来的结果
						boolean result = bundle.getBoolean("result");
						//后台返回结果成功
						if (result) {
							// On success, shows the server's message in a dialog whose confirm
							// button reopens the detail page with the same extras as the back
							// button.
							String sm = bundle.getString("msg");
							CustomDialog.Builder builder = new CustomDialog.Builder(
									TreeMultActivity.this);
							builder.setTitle("提示");
							builder.setMessage(sm);
							builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (dialog != null) {
										dialog.dismiss();
										Intent intent = new Intent();
										intent.setClass(TreeMultActivity.this,
												ApplyDetailActivity.class);
										intent.putExtra("applyId", "" + applyId);
										intent.putExtra("pageFlag", pageFlag);
										intent.putExtra("msgFlag", msgFlag);
										startActivity(intent);
										finish();
									}
								}
							});
							builder.create().show();
						} else {
							//后台返回结果失败
							if (mLoading != null) {
								mLoading.dismiss();
							}
							// On a server-side failure, the toast shows the server's "msg", which
							// is absent when the status wasn't 200.
							String sm = bundle.getString("msg");
							Toast.makeText(getApplicationContext(),
									sm, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};
	
	/* 友盟统计 */
	protected void onResume() {
		super.onResume();
		// MobclickAgent needs onResume and onPause reported in pairs to track this page's
		// sessions.
		MobclickAgent.onResume(this);
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
}
