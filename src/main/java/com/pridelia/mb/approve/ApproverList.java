/*
 * Shows the approval steps of one application as a list. onCreate reads the application id from
 * the launching Intent. Each onStart either posts a network-error message or starts a worker
 * thread that sends the id with the saved session cookie and parses the JSON reply with Gson. The
 * worker stores the decoded list in approverList and sends a Bundle of flags to the handler, which
 * on the UI thread shows a toast for a failure or builds one row per approver through a
 * SimpleAdapter.
 */
package com.pridelia.mb.approve;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class ApproverList extends Activity{
	private ImageButton bacbtn;		//返回按钮
	private ListView listView;
	private Integer applyId = null;
	/**
	 * Raw list of maps decoded from the reply's object field, or null until a fetch succeeds. The
	 * worker thread writes it before sending its message, and the handler reads it afterward.
	 */
	private List approverList;
	private String pageFlag;	//显示区分标志
	private String msgFlag;	//消息区分标志
	/**
	 * Created on the thread that constructs the activity, so handleMessage runs on the UI thread.
	 * Flags are checked in a fixed order: NetError, timeout, otherException, then result. Absent
	 * keys read as false, so a bundle carrying only result false ends in the failure toast.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			
			boolean neterror = bundle.getBoolean("NetError");	//网络错误
			if(neterror){
				Toast.makeText(ApproverList.this.getApplicationContext(), "连接失败:\n" + "1.请检查您的网络连接.\n" +
						"2.请联系我们!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			boolean timeout = bundle.getBoolean("timeout");		//连接超时
			if(timeout){
				Toast.makeText(ApproverList.this.getApplicationContext(), "连接超时,请稍等片刻!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			boolean otherException = bundle.getBoolean("otherException");	//其他异常
			if(otherException){
				Toast.makeText(ApproverList.this.getApplicationContext(), "连接失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			boolean result = bundle.getBoolean("result");
			if(result){
				ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				for (int i = 0;approverList != null && i < approverList.size(); i++) {
					Map oneApprovalMap = (Map) approverList.get(i);//获取审批数据，创建列表

					HashMap<String, Object> map = new HashMap<String, Object>();
					// Gson decodes untyped JSON numbers as Double, so a state of 2 arrives as 2.0
					// and is truncated to 2, which maps to the agreed label. A state outside 0 to
					// 2 leaves the row with no result key.
					Double d = Double.parseDouble(oneApprovalMap.get("state").toString());
					int appState = d.intValue();
					if(appState == 0){	//审批中
						map.put("result", "审批中");
					}else if(appState == 1){	//拒绝
						map.put("result", "拒绝");
					} else if(appState == 2){//同意
						map.put("result", "同意");
					}
					map.put("approverName", oneApprovalMap.get("name"));	//审批人
					
					String approveDateStr = (String) oneApprovalMap.get("approdate"); //获取时间
					// A non-empty time in the form yyyy-MM-ddTHH:mm:ss is cut down to minutes,
					// dropping the T and the seconds. If parsing fails, the row gets no
					// approveDate key at all, unlike the empty string used when the time is
					// missing.
					if(approveDateStr != null && !"".equals(approveDateStr)){	//当时间不为空时才进行转换   
						SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						try {
							Date d1=sdf2.parse(approveDateStr);
							SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							approveDateStr = format2.format(d1);
							map.put("approveDate", approveDateStr);	//审批时间
						} catch (ParseException e) {
							e.printStackTrace();
						}   
					}else{
						map.put("approveDate", "");	//审批时间
					}
					
					String content = (String) oneApprovalMap.get("content");	//获取内容
					if(content != null && !"".equals(content)){
						map.put("content", content);
					}else{
						map.put("content", "暂无！");
					}
					listItem.add(map);
				}
				// The key array and the view id array are matched by position, so their order must
				// stay aligned.
				SimpleAdapter listItemAdapter = new SimpleAdapter(ApproverList.this, listItem,
						R.layout.one_approver_list, new String[] {"result","approverName", "approveDate", "content"}, 
						new int[] {R.id.result,R.id.approverName, R.id.approveDate, R.id.content });//注意布局文件中的ID名与此处对应。
				listView.setAdapter(listItemAdapter);
			}else{
				Toast.makeText(ApproverList.this.getApplicationContext(), "获取审批数据信息列表失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approver_list);
		SysApplication.getInstance().addActivity(this);	//加入Activity管理
		
		Intent intent = getIntent();
		// applyId arrives as a string extra, so a missing or non-numeric value makes parseInt
		// throw here.
		applyId = Integer.parseInt(intent.getStringExtra("applyId"));
		pageFlag = intent.getStringExtra("pageFlag");	//显示区分标志
		msgFlag = intent.getStringExtra("msgFlag");	//消息区分标志
		
		initView();
	}
	
	//初始化视图
	private void initView(){
		bacbtn = (ImageButton) findViewById(R.id.bacbtn);
		listView = (ListView) findViewById(R.id.approverList);
		
		bacbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ApproverList.this.finish();	//回退
			}
		});
	}
	
	// 监听系统返回键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: // 监控/拦截/屏蔽返回键
				finish();	//回退
				break;
		}
		// Returning true for the back key consumes it after finishing; all other keys go to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// onStart runs each time the screen becomes visible, so the list is fetched again on every
		// return to it. With no network, the handler is told directly and no thread starts.
		if(!NetWorkUtils.isNetworkAvailable(this.getApplicationContext())){	//检查网络状态
			Message msg = new Message();
			Bundle bundle = new Bundle();	//Bundle
			bundle.putBoolean("NetError", true);
			msg.setData(bundle);	//装载bundle	
			handler.sendMessage(msg);
		}else{
			startRun();	//开始线程,获取审批人列表
		}
	}
	
	//开始线程,获取审批人列表
	public void startRun(){
		new Thread(new Runnable() {
			
			@Override
			public void run() { 
				// The session id is stored under JSESSIONID; when it is absent, an empty value
				// gives a bare JSESSIONID= header.
				SharedPreferences share = ApproverList.this.getSharedPreferences("cookie", 0);
				String cookieId = share.getString("JSESSIONID", "");	//sessionId
				
				HttpClient client = new DefaultHttpClient();	//创建一个默认的Client端
				// Only connection setup is limited, to 5000 ms, and exceeding it raises the
				// ConnectTimeoutException caught below.
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);	//设置连接超时
				
				Message msg = new Message();	//消息
				Bundle bundle = new Bundle();	//其他信息
				HttpResponse response = null;
				
				try {
					//拼接请求参数
					List<BasicNameValuePair> paras=new LinkedList<BasicNameValuePair>();
					paras.add(new BasicNameValuePair("applyId", applyId.toString()));	//申请ID
					
					//创建请求消息
					HttpPost post = new HttpPost("https://saas.example/saas/moble/getAllApprovers.action");
					post.setHeader("Cookie", "JSESSIONID="+cookieId);
					post.setEntity(new UrlEncodedFormEntity(paras, "utf-8"));	//设置参数
					response = client.execute(post);	//发送消息，获取应答
				}catch(ConnectTimeoutException cte){	//连接超时异常
					client.getConnectionManager().shutdown();
					bundle.putBoolean("timeout", true);	//连接超时
			    	msg.setData(bundle);	//装载bundle
					handler.sendMessage(msg);
					return;
				}catch(Exception e){	//其他异常
					client.getConnectionManager().shutdown();
					bundle.putBoolean("otherException", true);
					msg.setData(bundle);	//装载bundle
					handler.sendMessage(msg);
					return;
				}

				if (response.getStatusLine().getStatusCode() == 200) {	//200表示请求成功
					String json = null;
					try {
						json = EntityUtils.toString(response.getEntity(), "utf-8");	//响应信息
					} catch (Exception e) {
						Log.e("saas", String.valueOf(e.getMessage()));
						client.getConnectionManager().shutdown();
						bundle.putBoolean("otherException", true);
						msg.setData(bundle);	//装载bundle
						handler.sendMessage(msg);
						return;
					}
					
					//解析消息
					Gson gson = new Gson();	//创建Gson对象
					boolean result = false;
					Map datas = null;
					try{
						// If the body is not valid JSON, or the result key is missing so the
						// Boolean cast unboxes null, the exception is swallowed and result stays
						// false.
						datas = gson.fromJson(json, new TypeToken<Map<String, Object>>(){}.getType());	//解析response
						result = (Boolean) datas.get("result");
					}catch(Exception e){
						e.printStackTrace();
					}
					
					if(result){
						// Set on this worker thread before sendMessage, so the handler sees the
						// list when it builds the rows.
						approverList = (List) datas.get("object");	//审批人列表
						bundle.putBoolean("result", true);
					}else{
						bundle.putBoolean("result", false);
					}
				}else{
					// Any status other than 200 is reported as a plain failure, not as a network
					// or timeout error.
					bundle.putBoolean("result", false);
				}
				msg.setData(bundle);	//装载bundle
				client.getConnectionManager().shutdown();
				handler.sendMessage(msg);	//发送消息
			}
		}).start();
	}
	
    @Override 
    protected void onResume() { 
        super.onResume(); 
        // Analytics session tracking is paired: started here in onResume and ended in onPause
        // below.
        MobclickAgent.onResume(this);  // 友盟统计 
    } 
	
    @Override 
    public void onPause() { 
        super.onPause(); 
        MobclickAgent.onPause(this);  // 友盟统计   
    }
}
