/*
 * Loads the list of new questions every time the screen starts and shows them in a ListView.
 * onStart starts a thread that POSTs to the showAllNewQuestion endpoint with the stored JSESSIONID
 * and parses the JSON reply with Gson into a map. When "result" is true, it stores the "object"
 * list in the questions field. The thread then signals the Handler, which on success reformats
 * each row's id, content and createTime in place and binds them through a SimpleAdapter, and
 * otherwise shows a failure toast. The worker writes questions before sending the message, and the
 * handler reads it only after the message arrives.
 */
package com.pridelia.mb.repair;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.main.MainActivity;
import com.pridelia.mb.utils.SysApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

@SuppressLint("HandlerLeak") public class NewQuestionActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Raw list of maps from the JSON "object" field; the same map objects are edited for display
	 * and back the adapter, so click handling sees the formatted values.
	 */
	private List questions;
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_question);
		SysApplication.getInstance().addActivity(this);
		listView = (ListView) findViewById(R.id.questList);
		btn_back = (Button) findViewById(R.id.repair_back_btn);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Starts MainActivity without calling finish, so this activity stays on the back
				// stack.
				Intent intent = new Intent();
				intent.setClass(NewQuestionActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs on every start, so coming back to the screen fetches and binds the list again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				SharedPreferences preferences = getSharedPreferences("cookie",
						NewQuestionActivity.MODE_PRIVATE);
				String cookie = preferences.getString("JSESSIONID", "");
				HttpClient httpClient = new DefaultHttpClient();
				// 设置连接超时
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
						5 * 1000);
				HttpPost httppost = new HttpPost(
						"https://api.example/saas/moble/showAllNewQuestion.action");
				httppost.setHeader("Cookie", "JSESSIONID=" + cookie);
				HttpResponse response;
				try {
					response = httpClient.execute(httppost);
				} catch (Exception e) {
					// On a request failure an empty message is sent, so the failure toast is shown.
					httpClient.getConnectionManager().shutdown();
					handler.sendEmptyMessage(0);
					Log.e("saas", e.getMessage());
					return;
				}
				Message message = new Message();
				Bundle data = new Bundle();
				// Any status other than 200 is reported as result false and gets the same toast as
				// a parse failure.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr;
					try {
						jsonStr = EntityUtils.toString(response.getEntity(),
								"utf-8");
					} catch (Exception e) {
						httpClient.getConnectionManager().shutdown();
						handler.sendEmptyMessage(0);
						Log.e("saas", e.getMessage());
						return;
					}

					Gson gson = new Gson();
					Map<String, ?> maps = null;
					boolean result = false;
					try {
						// In an untyped map Gson turns JSON booleans into Boolean and numbers into
						// Double, so the cast on "result" works and ids arrive as values such as
						// 42.0.
						maps = gson.fromJson(jsonStr,
								new TypeToken<Map<String, ?>>() {
								}.getType());
						// Malformed JSON, or a missing or non-boolean "result", throws here and
						// leaves result false.
						result = (Boolean) maps.get("result");

					} catch (Exception e) {
						e.printStackTrace();
					}
					if (result) {
						questions = (List) maps.get("object");
						data.putBoolean("result", true);
					} else {
						data.putBoolean("result", false);
					}

				} else {
					data.putBoolean("result", false);
				}
				// The connection manager is shut down only after the body has been read into
				// jsonStr.
				httpClient.getConnectionManager().shutdown();
				message.setData(data);
				handler.sendMessage(message);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			boolean result = msg.getData().getBoolean("result");
			if (result) {
				SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
				// The null guard skips formatting when no list was stored.
				for (int i = 0; questions != null && i < questions.size(); i++) {
					Map map = (Map) questions.get(i);
					Object id = map.get("id");
					if (id instanceof Number) {
						// Turns the Double id into a whole-number string, for example 42.0 becomes
						// "42", so the row does not show "42.0".
						map.put("id", String.valueOf(((Number) id).longValue()));
					}

					String content = (String) map.get("content");
					// Content longer than 10 characters is cut to its first 10 plus "...", so a
					// 25-character text shows as 13 characters; texts of 10 or fewer stay as they
					// are.
					if (content != null && content.length() > 10) {
						map.put("content", content.substring(0, 10) + "...");
					}
					String createTime = (String) map.get("createTime");
					Date date;
					try {
						// Parsing with yyyy-MM-dd and formatting back keeps only the date, because
						// parse ignores text after the matched pattern, so a trailing time part is
						// dropped. A null or unparsable value leaves the entry unchanged.
						date = fm.parse(createTime);
						map.put("createTime", fm.format(date));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// The keys map in order onto the three row views: id, content, createTime.
				SimpleAdapter listItemAdapter = new SimpleAdapter(
						getApplicationContext(),
						questions,
						R.layout.nequestion_item,
						new String[] { "id", "content", "createTime" },
						new int[] { R.id.positionid, R.id.contentView,
								R.id.createView });
				listView.setAdapter(listItemAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 is the clicked row position, which indexes questions directly
						// because the adapter was built on the same list.
						Map map = (Map) questions.get(arg2);
						if (map != null) {
							Intent intent = new Intent();
							intent.putExtra("extra", map.get("id").toString());
						}
					}
				});
			} else {
				Toast.makeText(getApplicationContext(), "获取问题列表失败",Toast.LENGTH_SHORT).show();
			}

		}

	};

}
