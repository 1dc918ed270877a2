/*
 * Downloads a file over HTTP GET with the stored session cookie and writes it to local storage, or
 * copies an already open input stream to a file path. Both download methods encode the URL the
 * same way and read JSESSIONID from the "cookie" preferences. They buffer the whole response body
 * in memory with FileUtils.toBytes, pass it to FileUtils.writeFile, and return 1 for a written
 * file and -1 otherwise. Each call builds its own DefaultHttpClient and shuts its connection
 * manager down in finally, while writeToSDCard works on its own and streams 4096-byte chunks.
 */
package com.pridelia.mb.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pridelia.mb.utils.FileUtils;
import com.pridelia.mb.view.imageshow.ImageUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DoloadFile {
	 private static String TAG = DoloadFile.class.getName();

	/**
	 * Writes under path with imageName prefixed by ImageUtils.getTempFileName(). Returns 1 only
	 * when the status is 200 and the write reports success, and -1 for any other status, a failed
	 * write, or any exception.
	 */
	public static int downloadFile(Context context,String urlStr, String imageName, String path) {
		String fileName = ImageUtils.getTempFileName() + imageName;
		
		// Stays -1 unless the 200 branch succeeds, so a 404 or 500 reaches the final return as -1.
		int flag = -1;
		HttpClient client=new DefaultHttpClient();
		try {
			System.out.println("urlStr="+urlStr);
			// 编码URL，但保留空格(%20)、冒号和斜杠
			String utf8 = URLEncoder.encode(urlStr, "utf-8");
			utf8 = utf8.replaceAll("\\+", "%20");
			utf8 = utf8.replaceAll("%3A", ":");
			utf8 = utf8.replaceAll("%2F", "/");
			HttpGet httpGet = new HttpGet(utf8);
			// The session id is read again on every call, and an absent key gives an empty string,
			// so the header goes out as "JSESSIONID=" with no value.
			SharedPreferences preferences =  context.getSharedPreferences("cookie",Context.MODE_PRIVATE);
			String cookie =  preferences.getString("JSESSIONID", "");
			httpGet.setHeader("Cookie", "JSESSIONID="+cookie);
			HttpResponse ressponse = client.execute(httpGet);
			int statusCode = ressponse.getStatusLine().getStatusCode();
			if(statusCode == 200){
				InputStream inputStream = ressponse.getEntity().getContent();
				byte[] toBytes = FileUtils.toBytes(inputStream);
				boolean write = FileUtils.writeFile(toBytes, path, fileName);
				if(!write){
					flag = -1;
				} else {
					flag = 1;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}finally{
			// Runs after success, after failure and after the early return in catch, releasing the
			// connections of this per-call client.
			client.getConnectionManager().shutdown();
		}
		return flag;
	}
	
	/**
	 * Follows the same flow as downloadFile, but writes to imagePath under imageName exactly as
	 * given, with no temporary-name prefix and no URL logging.
	 */
	public static int downloadFileforapply(Context context,String urlStr, String imageName, String  imagePath){
		int flag = -1;
		HttpClient client=new DefaultHttpClient();
		try {
			// 编码URL，但保留空格(%20)、冒号和斜杠
			String utf8 = URLEncoder.encode(urlStr, "utf-8");
			utf8 = utf8.replaceAll("\\+", "%20");
			utf8 = utf8.replaceAll("%3A", ":");
			utf8 = utf8.replaceAll("%2F", "/");
			HttpGet httpGet = new HttpGet(utf8);
			SharedPreferences preferences =  context.getSharedPreferences("cookie",Context.MODE_PRIVATE);
			String cookie =  preferences.getString("JSESSIONID", "");
			httpGet.setHeader("Cookie", "JSESSIONID="+cookie);
			HttpResponse ressponse = client.execute(httpGet);
			int statusCode = ressponse.getStatusLine().getStatusCode();
			if(statusCode == 200){
				InputStream inputStream = ressponse.getEntity().getContent();
				byte[] toBytes = FileUtils.toBytes(inputStream);
				boolean write = FileUtils.writeFile(toBytes, imagePath, imageName);
				if(!write){
					flag = -1;
				} else {
					flag = 1;
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}finally{
			client.getConnectionManager().shutdown();
		}
		return flag;
	}
	
	/**
	* 把输入流写到SDCard中
	 * @param inputStream 输入流
	 * @param fileName 文件名称
	 * @param sdCardPath 要写入的SDCard路径
	 * @return 是否写入成功
	 */
	public static boolean writeToSDCard(InputStream inputStream,String fileName,String sdCardPath) {
		boolean b = false;
		FileOutputStream fileOutputStream = null;
		try {
			// The path is a plain concatenation, so sdCardPath must end with a separator, for
			// example "/sdcard/img" + "a.jpg" gives "/sdcard/imga.jpg".
			fileOutputStream = new FileOutputStream(sdCardPath + fileName);
			Log.i(TAG, sdCardPath + fileName);
			byte[] buffer = new byte[4096]; // 缓存数
			int length = -1; 
			// read returns -1 only at end of stream, and each write copies only the length bytes
			// actually read, not the whole 4096-byte buffer.
			while ((length = inputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, length);
			}
			
			fileOutputStream.close();
			inputStream.close();
			
			// Assigns and returns true; any exception before this point skips it, and the method
			// returns false after finally runs.
			return b = true; // 写入成功
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// These closes cover the exception path, and any exception they throw is swallowed so
			// the result is unaffected.
			try { if (fileOutputStream != null) fileOutputStream.close(); } catch (Exception e) {}
			try { inputStream.close(); } catch (Exception e) {}
		}
		return b;
			
	}
}
