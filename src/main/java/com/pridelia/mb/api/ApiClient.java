/*
 * Static HTTP helpers built on Apache DefaultHttpClient: a GET, a URL-encoded form POST, a
 * multipart POST with images and files, and a bitmap download. The public entry points netServer
 * and netServerContentAndImagesFiles flatten an object through Gson into a string map and pass it
 * to the matching private post. Each request builds its own client and shuts its connection
 * manager down in finally; a non-200 status becomes AppException.http and an IOException becomes
 * AppException.network. Both posts send the session id held by AppContext as a JSESSIONID cookie;
 * the form post stores the returned JSESSIONID, and the multipart post saves every returned cookie
 * for later GETs.
 */
package com.pridelia.mb.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.share.WriteShareActivity;
import com.pridelia.mb.utils.ImageFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class ApiClient {

	private static final String TAG = "com.ch.epw.api.ApiClient";

	public final static String UTF_8 = "UTF-8";

	public final static String DESC = "descend";
	public final static String ASC = "ascend";

	/**
	 * appCookie is filled lazily from the stored "cookie" property; cleanCookie sets it to the
	 * literal "", which getCookie treats as unset, so the next GET reloads the stored value.
	 */
	private static String appCookie;
	private static String appUserAgent;

	public static void cleanCookie() {
		appCookie = "";
	}

	/**
	 * Replaced with a new instance at the start of each public post.
	 */
	private static Gson gson;

	private static final int RETRY_TIME = 3;
	/**
	 * Both timeouts are in milliseconds, so connecting and each socket read wait up to 15 seconds.
	 */
	private static final int TIMEOUT_CONNECTION = 15000;
	private static final int TIMEOUT_SOCKET = 15000;

	private static String getCookie(AppContext appContext) {
		if (appCookie == null || appCookie == "") {
			appCookie = appContext.getProperty("cookie");
		}
		return appCookie;
	}

	/**
	 * Built once and cached for the process; with versionName 1.2 and versionCode 5 it reads
	 * "appserver.example/1.2_5/Android/<release>/<model>".
	 */
	private static String getUserAgent(AppContext appContext) {
		if (appUserAgent == null || appUserAgent == "") {
			StringBuilder ua = new StringBuilder("appserver.example");
			ua.append('/' + appContext.getPackageInfo().versionName + '_'
					+ appContext.getPackageInfo().versionCode);// App版本
			ua.append("/Android");// 手机系统平台
			ua.append("/" + Build.VERSION.RELEASE);// 手机系统版本
			ua.append("/" + Build.MODEL); // 手机型号
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}

	private static DefaultHttpClient getHttpClient() {

		HttpParams httpParams = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParams,
				TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);

		// Sets UTF-8 as the default charset for request and response content.
		HttpProtocolParams.setContentCharset(httpParams, UTF_8);

		return new DefaultHttpClient(httpParams);
	}

	private static HttpGet getHttpGet(String url, String cookie, String userAgent) {
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader("Connection", "Keep-Alive");
		httpGet.addHeader("User-Agent", userAgent);
		httpGet.addHeader("Cookie", cookie);
		return httpGet;
	}

	private static HttpPost getHttpPost(String url, String cookie,
			String userAgent) {
		HttpPost httpPost = new HttpPost(url);
		// 设置连接属性
		httpPost.addHeader("Connection", "Keep-Alive");
		// 设置请求头属性
		httpPost.addHeader("User-Agent", userAgent);
		// 设置cookie
		httpPost.addHeader("Cookie", cookie);
		Log.i(TAG, "url=" + url);
		return httpPost;
	}

	/**
	 * Unlike the posts, the GET sends the persisted cookie string from getCookie rather than only
	 * JSESSIONID.
	 */
	private static String http_get(AppContext appContext, String url)
			throws AppException {
		String cookie = getCookie(appContext);
		String userAgent = getUserAgent(appContext);
		DefaultHttpClient httpClient = null;
		HttpGet httpGet = null;
		String responseBody = "";
		try {
			httpClient = getHttpClient();
			httpGet = getHttpGet(url, cookie, userAgent);
			HttpResponse response = httpClient.execute(httpGet);

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				throw AppException.http(statusCode);
			}
			responseBody = EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
			throw AppException.network(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return responseBody;
	}

	/**
	 * 发送json数据到Seler
	 * 
	 * @param appContext
	 * @param URL
	 * @param paramsJsonMap
	 * @return
	 * @throws AppException
	 */
	private static String _post(AppContext appContext, String URL,
			Map<String, String> paramsJsonMap) throws AppException {
		Log.i(TAG, "发送到sever的josn对象为：" + paramsJsonMap);
		// 设置Session到cookie里面作为参数递交
		String cookie = "JSESSIONID=" + appContext.getSessionId();

		String userAgent = getUserAgent(appContext);

		DefaultHttpClient httpClient = null;

		HttpPost httpPost = null;

		String responseBody = "";

		List<NameValuePair> formparams = null;

		// A null map sends the POST with no body at all; otherwise every value is trimmed before
		// it is encoded.
		if (paramsJsonMap != null) {

			formparams = new ArrayList<NameValuePair>();

			for (Map.Entry<String, String> entry : paramsJsonMap.entrySet()) {

				formparams.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue().trim()));

			}
		}

		try {
			httpClient = getHttpClient();
			httpPost = getHttpPost(URL, cookie, userAgent);

			if (formparams != null) {
				// Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8.
				httpPost.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
			}

			HttpResponse response = httpClient.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();

			Log.i(TAG, "statusCode" + statusCode);

			if (statusCode != HttpStatus.SC_OK) {
				throw AppException.http(statusCode);
			}

			if (statusCode == HttpStatus.SC_OK) {
				// The client is new for this call, so its cookie store holds only cookies set
				// during this exchange; a returned JSESSIONID is written back to AppContext so the
				// next post carries it.
				List<Cookie> cookies = httpClient.getCookieStore().getCookies();
				for (Cookie c : cookies) {
					String name = c.getName();
					String value = c.getValue();
					if ("JSESSIONID".equals(name)) {
						AppContext.getInstance().setSessionId(value);
					}
				}
			}
			responseBody = EntityUtils.toString(response.getEntity());
			Log.i(TAG, "responseBody=" + responseBody);
		} catch (IOException e) {

			e.printStackTrace();
			throw AppException.network(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return responseBody;
	}

	/**
	 * 发送内容并上传图片和文件
	 * 
	 * @param appContext
	 * @param URL
	 * @param paramsContent
	 * @param photoPathList
	 * @return
	 * @throws AppException
	 */
	private static String _post_contentandimages(AppContext appContext,
			String URL, Map<String, String> paramsContent,
			ArrayList<String> photoPathList, ArrayList<String> filePathList)
			throws AppException {
		String cookie = "JSESSIONID=" + appContext.getSessionId();

		String userAgent = getUserAgent(appContext);

		DefaultHttpClient httpClient = null;

		HttpPost httpPost = null;

		String responseBody = "";

		try {
			// Created without getHttpClient, so this upload does not get the 15-second connection
			// and socket timeouts.
			httpClient = new DefaultHttpClient();
			httpPost = getHttpPost(URL, cookie, userAgent);
			
			// BROWSER_COMPATIBLE mode with a UTF-8 charset writes non-ASCII field values and file
			// names as UTF-8 bytes.
			MultipartEntity mpEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null,
					Charset.forName("utf-8"));

			if (paramsContent != null) {
				for (Map.Entry<String, String> entry : paramsContent.entrySet()) {
					mpEntity.addPart(entry.getKey(), new StringBody(entry.getValue().trim(),Charset.forName("UTF-8")));
				}
			}
			
			if (photoPathList != null && photoPathList.size() > 0) {

				for (int i = 0; i < photoPathList.size(); i++) {
					Log.i(TAG, "---------" + photoPathList.get(i));
					
					// 压缩图片后上传压缩后的文件
					ImageFactory vv = new ImageFactory();
					 // Each image is compressed first, and the compressed copy at getSrcNew is
					 // what gets uploaded, not the original path.
					 vv.compressSizeAndQuality(photoPathList.get(i));
					String srcNew =	vv.getSrcNew();
 
					File fileNe = new File(srcNew);
					FileBody file =null;
					boolean kongbai=false;
					File	fileNew=null;

					// 文件名含空格时复制为去掉空格的文件
					if (fileNe.getName().contains(" ")) {
						kongbai=true;
						// Copies the file to a sibling name with spaces removed, e.g. "my pic.jpg"
						// becomes "mypic.jpg", and uploads the copy.
						fileNew = new File(fileNe.getParentFile(), fileNe.getName().replace(" ", ""));
						WriteShareActivity.MyFileUtils.copy(fileNe, fileNew);

					}
					
					if(!kongbai){
						  file =	new FileBody(fileNe);	
					}else{
						 file = new FileBody(fileNew);
					}

					
					
					ContentType PHOTO = ContentType.TEXT_HTML;
					
					// Every image is added under the same part name "pic", so the server receives
					// repeated parts; plain files go under "file" below.
					mpEntity.addPart("pic",file);
					
				}
			}

			// Plain files are sent as they are, without compression, and get the same
			// space-stripping copy as images.
			if (filePathList != null && filePathList.size() > 0) {
	
					for (int i = 0; i < filePathList.size(); i++) {
					
					String fileName	= filePathList.get(i);
					
					File	fileNe = new File(fileName);
					FileBody filess =null;
					boolean kongbai=false;
					File	fileNew=null;
					
					if (fileNe.getName().contains(" ")) {
						kongbai=true;
						fileNew = new File(fileNe.getParentFile(), fileNe.getName().replace(" ", ""));
						WriteShareActivity.MyFileUtils.copy(fileNe, fileNew);
					}
					Log.i(TAG, "上传的文件名fileName="+fileName);
					if(!kongbai){
						filess =	new FileBody(fileNe);	
					}else{
						filess = new FileBody(fileNew);
					}
					mpEntity.addPart("file",filess);
				}

			}

			httpPost.setEntity(mpEntity);

			HttpResponse response = httpClient.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();

			Log.i(TAG, "statusCode" + statusCode);

			if (statusCode != HttpStatus.SC_OK) {
				throw AppException.http(statusCode);
			}

			if (statusCode == HttpStatus.SC_OK) {
				
				List<Cookie> cookies = httpClient.getCookieStore().getCookies();
				Log.i(TAG, "cookies.size()=" + cookies.size());

				String tmpcookies = "";
				if (!cookies.isEmpty()) {
					for (Cookie ck : cookies) {
						// Joins every cookie as name=value followed by a semicolon, e.g. cookies
						// A=1 and B=2 give "A=1;B=2;".
						tmpcookies += ck.getName() + "=" + ck.getValue() + ";";
					}
				}
				// 保存cookie
				appContext.setProperty("cookie", tmpcookies);
				// Stored both as a persisted property and in the static cache, so later GETs send
				// these cookies without reading the property again.
				appCookie = tmpcookies;

			}
			// The body is decoded as UTF-8 explicitly, whatever charset the response declares.
			responseBody = EntityUtils.toString(response.getEntity(), "utf-8");
			Log.i(TAG, "responseBody=" + responseBody);

		} catch (IOException e) {
			e.printStackTrace();
			throw AppException.network(e);
		} finally{
			httpClient.getConnectionManager().shutdown();
		}
		return responseBody;
	}

	/**
	 * The object goes to JSON and back into a flat string map, e.g. fields name "a" and count 3
	 * become {"name":"a","count":"3"}; a null object posts with no body.
	 */
	public static String netServer(AppContext appContext, Object obj,
			String URL) throws AppException {
		gson = new Gson();
		String temp = null;
		Type type = new TypeToken<Map<String, String>>() {
		}.getType();
		Map<String, String> myMap = null;
		if (obj != null) {
			temp = gson.toJson(obj);
			myMap = gson.fromJson(temp, type);
		}
		try {
			return _post(appContext, URL, myMap);
		} catch (Exception e) {
			if (e instanceof AppException) {
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
	}

	/**
	 * 发送josn的内容和上传文件
	 * 
	 * @param appContext
	 * @param obj
	 * @param URL
	 * @param photoPathList
	 * @return
	 * @throws AppException
	 */
	public static String netServerContentAndImagesFiles(AppContext appContext,
			Object obj, String URL, ArrayList<String> photoPathList,
			ArrayList<String> filePathList) throws AppException {
		gson = new Gson();
		String temp = null;
		Type type = new TypeToken<Map<String, String>>() {
		}.getType();
		Map<String, String> myMap = null;
		if (obj != null) {
			temp = gson.toJson(obj);
			myMap = gson.fromJson(temp, type);
		}
		try {
			return _post_contentandimages(appContext, URL, myMap,
					photoPathList, filePathList);
		} catch (Exception e) {
			if (e instanceof AppException) {
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
	}

	/**
	 * Sends neither cookie nor user agent, reads the whole body into memory, and decodes it;
	 * decodeStream returns null when the bytes are not an image.
	 */
	public static Bitmap getNetBitmap(String path) throws AppException {

		Bitmap bm = null;
		String bitmapPath = path;
		DefaultHttpClient httpClient = null;
		try {
			httpClient = ApiClient.getHttpClient();
			HttpGet httpGet = ApiClient.getHttpGet(bitmapPath, null, null);
			Log.i(TAG, "url=" + bitmapPath);
			HttpResponse response = httpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.i(TAG, "statusCode=" + statusCode);
			if (statusCode != HttpStatus.SC_OK) {
				throw AppException.http(statusCode);

			}
			InputStream is = new ByteArrayInputStream(
					EntityUtils.toByteArray(response.getEntity()));

			bm = BitmapFactory.decodeStream(is);
			is.close();

		} catch (IOException e) {

			e.printStackTrace();
			throw AppException.network(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return bm;
	}

}
