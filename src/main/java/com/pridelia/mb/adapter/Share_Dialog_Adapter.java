/*
 * Lists shared files by name in a dialog and either opens or downloads a file when its name is
 * tapped. A tap first looks up a saved local path for the file's server path, in a table named by
 * a string resource. If a file exists at that path it is opened; otherwise a confirmation dialog
 * starts a DownloadFileTask. runState holds one flag per row and switches that row's progress bar
 * on while its download runs. On success the task records the local path in the same table and
 * opens the file, so a later tap finds it without downloading again.
 */
package com.pridelia.mb.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.app.AppException;
import com.pridelia.mb.bean.ShareFile;
import com.pridelia.mb.custom.NewCustomDialog;
import com.pridelia.mb.net.DoloadFile;
import com.pridelia.mb.utils.CallOtherOpeanFile;
import com.pridelia.mb.utils.DBManager;
import com.pridelia.mb.view.imageshow.ImageUtils;
import com.saas.mainpage.R;

import java.io.File;
import java.util.ArrayList;

public class Share_Dialog_Adapter extends BaseAdapter {
	/**
	 * Message code checked by the handler below; arg1 carries the result and arg2 the row
	 * position.
	 */
	public static final int DOWNLOADIFO = 10001;
	private ArrayList<ShareFile> datas;
	/**
	 * Per-row download flags indexed by position, filled with false in the constructor; this list
	 * must stay the same size as datas, because getView reads it by position.
	 */
	private ArrayList<Boolean> runState;
	private Context context;
	/**
	 * A single holder field shared by all rows and overwritten on every getView call; the click
	 * listener captures only position, not the holder.
	 */
	private ViewHolder holder;
	private String TAG=Share_Dialog_Adapter.class.getName();
	public Share_Dialog_Adapter(ArrayList<ShareFile> datas, Context context) {
		this.datas=datas;
		this.context=context;
		runState = new ArrayList<Boolean>();
		for (int i = 0; datas!=null&&i < datas.size(); i++) {
			runState.add(false);
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder=null;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.share_dialog_item, null);
			holder.fileName = (TextView) convertView.findViewById(R.id.share_dialog_item_filenane);
			holder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.share_dialog_item_downloadprogress);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		String filename=datas.get(position).getFileName();
		// Names over 20 characters are shortened. If the extension is shorter than 18 characters,
		// the start of the name is cut so that it plus the extension makes 19 characters: a
		// 32-character name ending in .pdf keeps its first 15 characters, then .pdf. Otherwise, or
		// when there is no dot, three dots are followed by the last 20 characters, 23 characters
		// in all.
		if(filename.length()>20){
			Log.i(TAG, filename);
			int dot=filename.lastIndexOf(".");
			if(dot>-1){
				String suffix=filename.substring(dot);
				if(suffix.length()>=18){
					filename="..."+filename.substring(filename.length()-20,filename.length());
				}else {
					filename=filename.substring(0,19-suffix.length())+suffix;
				}
			}else{
				filename="..."+filename.substring(filename.length()-20,filename.length());
			}
		}
		holder.fileName.setText(filename);
		// The progress bar follows only runState, so it is the notifyDataSetChanged call after a
		// flag changes that shows or hides it.
		if (runState.get(position)) {
			holder.downloadProgress.setVisibility(View.VISIBLE);
		} else {
			holder.downloadProgress.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, so a recycled row acts on the position it currently
		// shows.
		holder.fileName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String localPath = findFilePath(
						context.getString(R.string.sharefiletab),
						datas.get(
								position).getShareId(),
						datas.get(
								position).getFilePath());
				// Both cases, no recorded path or a recorded file that no longer exists, lead to
				// the download confirmation; only an existing file is opened directly.
				if (TextUtils.isEmpty(localPath)) {
					downloadfile(datas.get(position).getShareId(), datas
							.get(position).getFileName(), context
							.getString(R.string.sharefiletab), datas.get(
							position).getFilePath(), position);
				} else {
					if (new File(localPath).exists()) {
						CallOtherOpeanFile.openFile(context, new File(localPath));
					} else {
						downloadfile(datas.get(position).getShareId(), datas
								.get(position).getFileName(), context
								.getString(R.string.sharefiletab), datas.get(
								position).getFilePath(), position);
					}

				}

			}
		});
		return convertView;
	}
	class ViewHolder{
		TextView fileName;
		ProgressBar downloadProgress;
	}
	/**
	 * Returns the localpath of the last row matching internetPath, or null when no row matches or
	 * the query throws; the database is opened and closed around each lookup.
	 */
	String findFilePath(String tabName, Integer id, String internetPath) {
		String path = null;
		Cursor cursor = null;
		DBManager dm = DBManager.getInstance(context.getApplicationContext());
		dm.open();
		try {
			cursor = dm.find(tabName, new String[] { "internetPath" },
					new String[] { internetPath },
					new String[] { "localpath" }, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				path = cursor.getString(0);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dm.close();
		}
		return path;

	}
	/**
	 * Only asks for confirmation. When the positive button is pressed, the row's flag is set and
	 * the list refreshed first, so the progress bar appears before the task starts.
	 */
	private void downloadfile(final Integer id, final String downLoadFileName,
			final String tabName, final String internetpath, final Integer position) {
		NewCustomDialog.Builder downFileBuilder = new NewCustomDialog.Builder(
				context);
		downFileBuilder.setTitle("提示");
		downFileBuilder.setMessage("是否确定下载文件?");
		downFileBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 下载文件;
						runState.set(position, true);
						notifyDataSetChanged();
						dialog.dismiss();
						new DownloadFileTask(id, downLoadFileName, tabName,
								internetpath, position).execute();
					}
				});
		downFileBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				});
		downFileBuilder.create().show();
	}
	/**
	 * Downloads off the UI thread, then updates the row flag, the database and the screen in
	 * onPostExecute, which runs on the UI thread.
	 */
	class DownloadFileTask extends AsyncTask<Void, Void, Integer> {
		AppException e;
		String downLoadFileName;
		String tabName, internetpath;
		Integer id;
		Integer position;

		public DownloadFileTask(Integer id, String downLoadFileName,
				String tabName, String internetpath, Integer position) {
			// The saved name is the temp prefix from ImageUtils joined to the last path segment of
			// the given name, so any directory parts of that name are dropped.
			this.downLoadFileName = ImageUtils.getTempFileName()
					+ new File(downLoadFileName).getName();
			this.id = id;
			this.internetpath = internetpath;
			this.tabName = tabName;
			this.position = position;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Returns the downloader's status code; the server path is appended to a fixed base
			// URL, and /saas/filedownload/ is passed as the target folder.
			int flag = DoloadFile.downloadFileforapply(context,
					"https://app.example/saas/" + internetpath, downLoadFileName,
					"/saas/filedownload/");
			return flag;

		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The flag is cleared before the result is checked, so the progress bar hides for
			// every result code.
			runState.set(position, false);
			notifyDataSetChanged();
			switch (result) {
			case 1:
				Toast.makeText(context, "文件成功下载,\n请去/saas/filedownload/文件夹下查看", 0)
						.show();
				// The stored local path is built the same way as the path of the file opened
				// below, under external storage in saas/filedownload, so findFilePath can return
				// it on the next tap.
				insertFilePath(tabName, id, Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ "saas/filedownload/" + downLoadFileName, internetpath);

				CallOtherOpeanFile.openFile(context, new File(Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ "saas/filedownload/" + downLoadFileName));
				break;
			case -1:
				Toast.makeText(context, "文件下载失败", 0).show();
				break;
			// Codes other than 1 and -1 only clear the progress state and show no message.
			default:
				break;
			}

		}

		/**
		 * Inserts one row of shareId, localpath and internetpath and returns the insert result, or
		 * -1 when the insert throws.
		 */
		private long insertFilePath(String tabName, Integer shareId,
				String localpath, String internetpath) {
			DBManager dm = DBManager.getInstance(context
					.getApplicationContext());
			dm.open();
			ContentValues values = new ContentValues();
			values.put("shareId", shareId);
			values.put("localpath", localpath);
			values.put("internetpath", internetpath);
			long id = -1;
			try {
				id = dm.insert(tabName, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dm.close();
			}
			return id;
		}

		/**
		 * Deletes rows of sharefilelist whose shareId equals the parsed id; a non-numeric id makes
		 * parseInt throw inside the try, which is logged and leaves -1.
		 */
		private long deleteFilePath(String shareId) {
			DBManager dm = DBManager.getInstance(context
					.getApplicationContext());
			dm.open();
			long id = -1;
			try {
				id = dm.delete("sharefilelist", "shareId",
						Integer.parseInt(shareId));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dm.close();
			}
			return id;
		}
	}

	/**
	 * A Handler built without arguments binds to the looper of the thread that creates the
	 * adapter. For DOWNLOADIFO messages it clears the flag of the row in arg2, shows a message for
	 * results 1, -1 or 0 in arg1, and refreshes the list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADIFO:
				int p = msg.arg2;
				runState.set(p, false);
				switch (msg.arg1) {
				case 1:
					Toast.makeText(context, "文件成功下载,\n请去/saas/filedownload/文件夹下查看",
							Toast.LENGTH_LONG).show();
					break;
				case -1:
					Toast.makeText(context, "文件下载失败", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(context, "文件已存在", Toast.LENGTH_SHORT).show();
					break;
				}
				notifyDataSetChanged();
				break;
			}
		}
	};
}
