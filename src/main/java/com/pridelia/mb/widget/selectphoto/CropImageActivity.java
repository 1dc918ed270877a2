/*
 * Loads the picture named by the "path" extra, capped at 1000 pixels a side, cuts the largest
 * centred square from it and shows it. Confirming writes the square as a PNG with a unique name in
 * the cache directory and returns that file's path in the "path" extra. Cancel, or a picture that
 * can't be loaded, just closes the screen.
 */
package com.pridelia.mb.widget.selectphoto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridelia.mb.view.imageshow.ImageUtils;
import com.saas.mainpage.R;

/**
 * 截取 extra "path" 图片中间的正方形, 确定后写入文件, 以 extra "path" 返回该文件路径
 */
public class CropImageActivity extends Activity {
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		Bitmap src = ImageUtils.getBitmapByPath(getIntent().getStringExtra("path"));
		if (src == null) {
			Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		int side = Math.min(src.getWidth(), src.getHeight());
		// For a 1000x750 picture the side is 750, the x offset is (1000-750)/2 = 125 and the y
		// offset is 0.
		cropped = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
		((ImageView) findViewById(R.id.iv_crop_image)).setImageBitmap(cropped);

		findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_crop_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(getCacheDir(), ImageUtils.getTempFileName() + ".png");
				try {
					FileOutputStream out = new FileOutputStream(file);
					cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (IOException e) {
					Toast.makeText(CropImageActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show();
					return;
				}
				setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
				finish();
			}
		});
	}
}
