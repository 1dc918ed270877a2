/*
 * Lets the user tick pictures from the device's image store in a grid and, on confirm, appends the
 * ticked paths to the shared BaseTools.bimp.getDrr() list. onCreate reads every image path
 * newest-first into items, then wires the buttons and the grid. Each tap toggles
 * ImageItem.isSelected and the selected counter, and the adapter redraws each cell from those
 * flags. Thumbnails are decoded when a cell is shown and kept in a bounded cache.
 */
package com.pridelia.mb.view.imageshow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridelia.mb.photograph.ImageItem;
import com.pridelia.mb.utils.Constant;
import com.saas.mainpage.R;

/**
 * 从手机图片中选择, 最多 countPics 张(默认 UPLOAD_PHOTO_COUNT, 已选的也算在内);
 * 完成时把选中的路径加入 BaseTools.bimp.getDrr()
 */
public class AlbumShowActivity extends Activity {
	private List<ImageItem> items = new ArrayList<ImageItem>();
	private static final int MAX_THUMBS = 60;
	/**
	 * Because the third constructor argument is true, the map is access-ordered, and with
	 * removeEldestEntry it works as an LRU cache. Each get moves a path to the end, and a put that
	 * takes the size to 61 drops the least recently shown thumbnail, so at most MAX_THUMBS bitmaps
	 * stay referenced.
	 */
	private Map<String, Bitmap> thumbs = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > MAX_THUMBS;
		}
	};
	/**
	 * How many more pictures may be picked in this visit; it is zero or negative when the shared
	 * list already holds the limit.
	 */
	private int count;
	private int selected = 0;
	private Button ok;
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_show);
		// Pictures picked earlier count against the limit: countPics 9 with 3 paths already in drr
		// gives 6, and with 10 paths it gives -1.
		count = getIntent().getIntExtra("countPics", Constant.UPLOAD_PHOTO_COUNT)
				- BaseTools.bimp.getDrr().size();

		// Only the DATA column (the file path) is read, sorted by modification time descending so
		// the newest pictures come first. A null cursor leaves the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			int data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imagePath = cursor.getString(data);
				items.add(item);
			}
			cursor.close();
		}

		ok = (Button) findViewById(R.id.btn_album_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paths are appended after any already in drr, in grid order, not in the order
				// they were tapped.
				for (ImageItem item : items) {
					if (item.isSelected) {
						BaseTools.bimp.getDrr().add(item.imagePath);
					}
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.btn_album_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showCount();

		GridView grid = (GridView) findViewById(R.id.gv_album);
		adapter = new AlbumAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = items.get(position);
				// Unticking is always allowed; ticking is refused once selected reaches count.
				// With count 6 the seventh tick shows the limit toast, and with a negative count
				// no tick is accepted. The toast and the button both clamp the count to 0 for
				// display.
				if (!item.isSelected && selected >= count) {
					Toast.makeText(AlbumShowActivity.this,
							getString(R.string.photo_album_limit, Math.max(count, 0)), Toast.LENGTH_SHORT).show();
					return;
				}
				item.isSelected = !item.isSelected;
				// selected must change in step with the flag, because the limit check reads the
				// counter and never recounts the items.
				selected += item.isSelected ? 1 : -1;
				showCount();
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void showCount() {
		ok.setText(getString(R.string.photo_album_count, selected, Math.max(count, 0)));
	}

	class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so the checkbox is set from the item on every bind;
			// otherwise a reused view would keep the previous row's tick.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_album_image, parent, false);
			}
			ImageItem item = items.get(position);
			// A failed decode stores null, which reads back as a miss, so that path is decoded
			// again on the next bind.
			Bitmap thumb = thumbs.get(item.imagePath);
			if (thumb == null) {
				// 150 caps both sides; for example, a 4000x3000 picture decodes at sample 32 to
				// 125x93.
				thumb = ImageUtils.decodeSampled(item.imagePath, 150);
				thumbs.put(item.imagePath, thumb);
			}
			((ImageView) convertView.findViewById(R.id.iv_album_image)).setImageBitmap(thumb);
			((CheckBox) convertView.findViewById(R.id.cb_album_check)).setChecked(item.isSelected);
			return convertView;
		}
	}
}
