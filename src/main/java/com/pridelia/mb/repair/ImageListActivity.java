/*
 * Shows a swipeable full-screen gallery of images whose server paths arrive in the launching
 * Intent's "pics" extra. It opens at "currentPage" and shows an "n/total" counter when "isPage" is
 * true. For each page the adapter takes a local file name from the last path segment and decodes
 * the cached copy in the app's files directory. A missing copy is fetched by loadImage on a
 * background thread through an HTTP POST with the stored JSESSIONID cookie and saved under that
 * name. All results come back to the UI thread through one Handler, whose bundle flags choose an
 * error toast, set the decoded bitmap on the target PhotoView, or refresh the counter after a page
 * change.
 */
package com.pridelia.mb.repair;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.custom.HackyViewPager;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import uk.co.senab.photoview.PhotoView;

public class ImageListActivity extends BaseActivity{
	private HackyViewPager mViewPager;
	Dialog mLoading;
	private List<String> pics;
	private TextView textView;
	/**
	 * Read as a boxed Boolean from the extras and unboxed in onCreate, so the launching Intent has
	 * to supply "isPage".
	 */
	private Boolean isPage;
	private int page;
	/**
	 * Zero-based index of the first page shown; the counter displays it plus one.
	 */
	private int currentPage = 0;
	/***
	 * 在后台线程中下载图片并保存到本地，完成后通知界面显示
	 * @param path
	 */
	public void loadImage(final String path, final PhotoView photoView) {
		if (path == null || path.equals("")) {
			return;
		}
		mLoading.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The cache key is only the text after the last '/', for example "upload/x/a.jpg"
				// gives "a.jpg", so two paths with the same final name share one cached file.
				int i = path.lastIndexOf("/");
				final String fileName = path.substring(i + 1);
				final String filePath = getFilesDir() + "/" + fileName;
				File file = new File(filePath);
				// A download starts only when the cache file is missing; if the file already
				// exists, the thread sends no message.
				if (!file.exists()) {
					// With no network only the NetError flag is sent, and the handler dismisses
					// the loading dialog and shows the connection toast.
					if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putBoolean("NetError", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						Message message = new Message();
						Bundle bundle = new Bundle();
						SharedPreferences preferences = getSharedPreferences("cookie", ImageListActivity.MODE_PRIVATE);
						String cookie = preferences.getString("JSESSIONID", "");
						String url = "https://api.example/saas/" + path ;
						HttpClient httpClient = new DefaultHttpClient();
						// 设置连接超时
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,5 * 1000);
						HttpPost httppost = new HttpPost(url);
						httppost.setHeader("Cookie", "JSESSIONID=" + cookie);
						try{
							HttpResponse httpResponse = httpClient.execute(httppost);
							if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
								// A non-200 status is turned into an IOException so it falls into
								// the generic catch and reports "otherException".
								throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode());
							}
							InputStream inputStream = httpResponse.getEntity().getContent();
							FileOutputStream fos = null;
							// saved becomes true only after every byte is written and flushed. If
							// copying throws, finally deletes the partial file, so the next
							// attempt downloads again instead of decoding a truncated cache entry.
							boolean saved = false;
							try {
								fos =getApplicationContext().openFileOutput(fileName, MODE_PRIVATE);
								byte[] bt= new byte[1024];
								int len;
								while((len = inputStream.read(bt))!=-1){
									fos.write(bt,0,len);
								}
								fos.flush();
								fos.close();
								saved = true;
							} finally {
								if (fos != null) {
									try { fos.close(); } catch (IOException ignored) { }
								}
								try { inputStream.close(); } catch (IOException ignored) { }
								if (!saved) {
									file.delete();
								}
							}
							// The decode runs on this worker thread. The bitmap travels in the
							// bundle as a Parcelable and the target view in msg.obj, because views
							// may only be changed on the UI thread.
							bundle.putParcelable("bitmap", BitmapFactory.decodeFile(filePath));
							bundle.putBoolean("load", true);
							message.setData(bundle);
							message.obj = photoView;
							handler.sendMessage(message);
						}catch(ConnectTimeoutException e){
							bundle.putBoolean("timeout", true);
							message.setData(bundle);
							handler.sendMessage(message);
						}catch(Exception e){
							bundle.putBoolean("otherException", true);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}
				}
			}
		}).start();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_list);
		SysApplication.getInstance().addActivity(this);
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,View.GONE, View.GONE);
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						backAnim();
					}
				});
		mLoading = LoadingDialog.createLoadingDialog(this, "加载中...");
		mViewPager = (HackyViewPager) findViewById(R.id.iv_photo);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// A page change sends only the "change" flag, so the counter is updated in the
				// handler next to load results; the handler reads the current item rather than
				// arg0.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("change", true);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		textView = (TextView) findViewById(R.id.info);
		Intent intent = getIntent();
		// pics is the ordered list of server paths, and its size is both the counter's denominator
		// and the adapter's page count.
		pics = (List<String>) intent.getSerializableExtra("pics");
		isPage = (Boolean) intent.getExtras().get("isPage");
		page = intent.getIntExtra("currentPage", 0);
		currentPage = page;
		if(isPage){
			// The counter is 1-based, for example currentPage 0 with 5 pics shows "1/5".
			textView.setText((currentPage+1)+"/"+pics.size());
		}
		mViewPager.setAdapter(new SamplePagerAdapter(pics));
		mViewPager.setCurrentItem(currentPage);
	}
	/**
	 * Builds one PhotoView per position on demand and removes it in destroyItem; the view itself
	 * is the page key, which isViewFromObject compares by identity.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		private List pics;

		public SamplePagerAdapter(List pics) {
			super();
			this.pics = pics;
		}

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			
			String filePath = (String) pics.get(position);
			int i = filePath.lastIndexOf("/");
			String fileName = filePath.substring(i + 1);
			String tmpPath = getFilesDir() + "/" + fileName;
			File file = new File(tmpPath);
			// A missing cache file starts an asynchronous download, so the PhotoView is added
			// empty and filled later by the handler.
			if (!file.exists()) {
				loadImage(filePath, photoView);
			} else {
				boolean res = false;
				Bitmap bm = null;
				try {
					bm = BitmapFactory.decodeFile(tmpPath);
					res = true;
				} catch (OutOfMemoryError e) {
					// 内存不足时先回收内存再重新解码
					while (!res) {
						System.gc();
						System.runFinalization();
						bm = BitmapFactory.decodeFile(tmpPath);
						res = true;
					}
				}
				photoView.setImageBitmap(bm);
			}
			
			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	/**
	 * Runs on the main thread and dismisses the loading dialog first for every message. It checks
	 * the error flags in the order NetError, timeout, otherException, and each returns early. An
	 * absent key reads as false, so a page-change message falls through to the "change" branch.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			mLoading.dismiss();
			boolean neterror = bundle.getBoolean("NetError");
			if(neterror){
				Toast.makeText(getApplicationContext(), "连接失败:\n1.请检查您的网络连接.\n2.请联系我们!", Toast.LENGTH_SHORT).show();
				return;
			}
			boolean timeout = bundle.getBoolean("timeout");
			if(timeout){
				Toast.makeText(getApplicationContext(), "连接超时,请稍等片刻!", Toast.LENGTH_SHORT).show();
				return;
			}
			boolean otherException = bundle.getBoolean("otherException");
			if(otherException){
				Toast.makeText(getApplicationContext(), "连接失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			boolean load = bundle.getBoolean("load");
			if(load){
				((PhotoView) msg.obj).setImageBitmap((Bitmap) bundle.getParcelable("bitmap"));
			}
			boolean change = bundle.getBoolean("change");
			if(change){
				// getCurrentItem is zero-based, so position 2 shows as "3/total".
				int i = mViewPager.getCurrentItem() + 1;
				textView.setText(i+"/"+pics.size());
			}
		}
	};
}
