/*
 * Opens a local file in another app with ACTION_VIEW, picking the MIME type from the lower-cased
 * file extension.
 */
package com.pridelia.mb.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * 用手机上能打开该类型的应用打开文件（类型由后缀名得出）
 */
public class CallOtherOpeanFile {

	public static void openFile(Context context, File file) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				FileUtils.getFileFormat(file.getName()).toLowerCase(Locale.ROOT));
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the call work from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
