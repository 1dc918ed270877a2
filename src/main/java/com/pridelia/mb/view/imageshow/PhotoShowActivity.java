/*
 * Previews the picked bitmap at index "ID" of BaseTools.bimp. Delete removes that index from both
 * the bitmap and path lists and lowers max by one, keeping the three in step, then closes the
 * screen.
 */
package com.pridelia.mb.view.imageshow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.saas.mainpage.R;

/**
 * 预览已选的第 ID 张图片, 可将其从 BaseTools.bimp 中删除
 */
public class PhotoShowActivity extends Activity {
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_show);
		id = getIntent().getIntExtra("ID", 0);
		((ImageView) findViewById(R.id.iv_photo_show)).setImageBitmap(BaseTools.bimp.getBmp().get(id));

		findViewById(R.id.btn_photo_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_photo_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because id is an int, List.remove(int) removes by position in both lists.
				BaseTools.bimp.getBmp().remove(id);
				BaseTools.bimp.getDrr().remove(id);
				BaseTools.bimp.setMax(BaseTools.bimp.getMax() - 1);
				finish();
			}
		});
	}
}
