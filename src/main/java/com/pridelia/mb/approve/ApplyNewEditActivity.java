/*
 * A screen for creating an application. It loads the application types on start and lets the user
 * pick a type from a dialog. It picks the approver and copy recipients through TreeActivity after
 * loading the org-user tree, and picks one attachment file. It then posts everything to
 * addApply.action. The dialog and onActivityResult keep the selections in fields, and submit
 * checks them before starting SubmitTask. Both exits, back and a successful submit, set RESULT_OK
 * with an isSuccess extra so the caller can tell whether an application was created.
 */
package com.pridelia.mb.approve;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.utils.EmojiFilter;
import com.pridelia.mb.utils.Gallery;
import com.pridelia.mb.utils.HttpNode;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建申请：审批类型、申请内容、审批人、抄送人、附件
 */
public class ApplyNewEditActivity extends BaseActivity {
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	public static final int RESULT_SELECT_APPROVER = 1;
	public static final int RESULT_SELECT_COPY = 2;
	public static final int RESULT_SELECT_FILE = 3;
	/**
	 * Base path to which each action name used here is appended.
	 */
	public static final String HOST = "https://saas-app.example/saas/moble/";

	TextView tv_type, tv_approver, tv_copy, tv_file;
	EditText et_content;
	/**
	 * Type entries as Gson parsed them into untyped maps, so numeric values arrive as Double.
	 */
	List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
	/**
	 * applyTypeId and approvalid stay null until chosen and are required by submit; copyIds is
	 * optional.
	 */
	String applyTypeId, approvalid, copyIds;
	/**
	 * Holds at most one path, because each file choice clears the list first.
	 */
	ArrayList<String> files = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applynewedit);
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		commonTitleBarView.setCenterText("新建申请");
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_type = (TextView) findViewById(R.id.tv_activity_applynewedit_type);
		tv_approver = (TextView) findViewById(R.id.tv_activity_applynewedit_approver);
		tv_copy = (TextView) findViewById(R.id.tv_activity_applynewedit_copy);
		tv_file = (TextView) findViewById(R.id.tv_activity_applynewedit_file);
		et_content = (EditText) findViewById(R.id.et_activity_applynewedit_content);
		tv_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseType();
			}
		});
		tv_approver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The approver and copy buttons differ only in the flag extra passed to
				// TreeActivity and the request code their result returns under.
				new OrgTask("newapply", RESULT_SELECT_APPROVER).execute();
			}
		});
		tv_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new OrgTask("copy1", RESULT_SELECT_COPY).execute();
			}
		});
		tv_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				startActivityForResult(intent, RESULT_SELECT_FILE);
			}
		});
		findViewById(R.id.bt_activity_applynewedit_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// Types load once per onCreate; until the task succeeds, chooseType reports that there are
		// no types.
		new TypesTask().execute();
	}

	@Override
	public void onBackPressed() {
		// Back still reports RESULT_OK, with isSuccess false, so callers must read the extra
		// rather than the result code.
		setResult(RESULT_OK, new Intent().putExtra("isSuccess", false));
		finish();
		backAnim();
	}

	private void chooseType() {
		// Also reached while TypesTask is still running or after it failed.
		if (types.isEmpty()) {
			Toast.makeText(this, "暂无审批类型", Toast.LENGTH_SHORT).show();
			return;
		}
		String[] names = new String[types.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) types.get(i).get("appName");
		}
		new AlertDialog.Builder(this).setTitle("审批类型").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An untyped Gson map holds JSON numbers as Double, so an id of 12 arrives as 12.0
				// and is turned back into "12".
				applyTypeId = String.valueOf(((Double) types.get(which).get("id")).intValue());
				tv_type.setText((String) types.get(which).get("appName"));
			}
		}).show();
	}

	private void submit() {
		// Emoji are removed before both the empty check and the upload.
		String content = EmojiFilter.filterEmoji(et_content.getText().toString());
		// Checks run in order: type, non-blank content, then approver. Only the first missing item
		// is reported, and nothing is sent.
		if (TextUtils.isEmpty(applyTypeId)) {
			Toast.makeText(this, "请选择审批类型", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(content.trim())) {
			Toast.makeText(this, "请输入申请内容", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(approvalid)) {
			Toast.makeText(this, "请选择审批人", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> send = new HashMap<String, String>();
			send.put("applyTypeId", applyTypeId);
			send.put("applyContent", content);
			send.put("approvalid", approvalid);
			// Copy recipients are optional and go as an empty string when none were chosen.
			send.put("copyIds", copyIds == null ? "" : copyIds);
			// SubmitTask.onPostExecute closes this dialog whatever the outcome.
			showProgressDialog(this, "正在提交…");
			new SubmitTask().execute(send);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty pick returns early and keeps the earlier selections.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == RESULT_SELECT_APPROVER) {
			approvalid = data.getStringExtra("userid");
			tv_approver.setText(data.getStringExtra("username"));
		} else if (requestCode == RESULT_SELECT_COPY) {
			copyIds = data.getStringExtra("copyIds");
			tv_copy.setText(data.getStringExtra("copyNames"));
		} else if (requestCode == RESULT_SELECT_FILE) {
			// A uri that Gallery.getPath cannot turn into a path is ignored, and the previous
			// attachment stays.
			String path = data.getData() == null ? null : Gallery.getPath(this, data.getData());
			if (path != null) {
				files.clear();
				files.add(path);
				tv_file.setText(new File(path).getName());
			}
		}
	}

	/** 审批类型列表（getApplyList.action pageFlag=set） */
	private class TypesTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, String> send = new HashMap<String, String>();
			send.put("pageIndex", "1");
			send.put("pageFlag", "set");
			try {
				// Any failure, whether network or parse, returns null, which onPostExecute shows
				// as a connection failure.
				return gson.fromJson(AppContext.getInstance().netServer(send, HOST + "getApplyList.action"),
						new TypeToken<Map<String, Object>>() {}.getType());
			} catch (Exception e) {
				return null;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result == null) {
				Toast.makeText(context, "连接失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Types are added only when result is true and object.list exists; otherwise the list
			// stays empty without a message.
			if (Boolean.TRUE.equals(result.get("result")) && result.get("object") != null) {
				List<Map<String, Object>> list = (List<Map<String, Object>>) ((Map<String, Object>) result.get("object")).get("list");
				if (list != null) {
					types.addAll(list);
				}
			}
		}
	}

	/** 组织人员树（showOrgUser.action），然后在 TreeActivity 中选人 */
	private class OrgTask extends AsyncTask<Void, Void, HttpNode> {
		String flag;
		int requestCode;

		OrgTask(String flag, int requestCode) {
			this.flag = flag;
			this.requestCode = requestCode;
		}

		@Override
		protected HttpNode doInBackground(Void... params) {
			try {
				// Sends no form fields, only the session the request layer adds.
				return gson.fromJson(AppContext.getInstance().netServer(null, HOST + "showOrgUser.action"), HttpNode.class);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(HttpNode httpNode) {
			if (httpNode == null) {
				Toast.makeText(context, "连接失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle b = new Bundle();
			// TreeControl.getTree builds the selectable tree from the response, and it travels to
			// TreeActivity under "node" inside a Bundle.
			b.putSerializable("node", new TreeControl().getTree(httpNode, null));
			Intent intent = new Intent(context, TreeActivity.class);
			intent.putExtra("flag", flag);
			intent.putExtra("bundle", b);
			startActivityForResult(intent, requestCode);
		}
	}

	/** 提交申请（addApply.action，附件为 file 部分） */
	private class SubmitTask extends AsyncTask<Map<String, String>, Void, Map<String, Object>> {
		/**
		 * Keeps the caught error so onPostExecute, on the UI thread, can show it.
		 */
		AppException e;

		@Override
		protected Map<String, Object> doInBackground(Map<String, String>... params) {
			try {
				// The map goes as form fields, with no photos and the chosen file as the only
				// attachment.
				return gson.fromJson(AppContext.getInstance().netServerContentAndImagesFiles(params[0],
						HOST + "addApply.action", null, files), new TypeToken<Map<String, Object>>() {}.getType());
			} catch (AppException e) {
				this.e = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// Closed first, for every outcome below.
			closeProgressDialog();
			if (result == null) {
				// A null result with no recorded exception shows nothing.
				if (e != null) {
					e.makeToast(context);
				}
			} else if (!Boolean.TRUE.equals(result.get("result"))) {
				// On a false result the server's msg is shown and the screen stays open for
				// another try.
				Toast.makeText(context, (String) result.get("msg"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, (String) result.get("msg"), Toast.LENGTH_SHORT).show();
				// Broadcast so any registered approve-list receivers can refresh after the new
				// application.
				sendBroadcast(new Intent("com.pridelia.mb.approve.broadcast"));
				setResult(RESULT_OK, new Intent().putExtra("isSuccess", true));
				finish();
				backAnim();
			}
		}
	}
}
