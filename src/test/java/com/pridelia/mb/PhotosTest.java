package com.pridelia.mb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.pridelia.mb.adapter.GridViewUploadImagesAdapter;
import com.pridelia.mb.utils.Gallery;
import com.pridelia.mb.view.imageshow.AlbumShowActivity;
import com.pridelia.mb.view.imageshow.BaseTools;
import com.pridelia.mb.view.imageshow.PhotoShowActivity;
import com.pridelia.mb.widget.selectphoto.CropImageActivity;
import com.saas.mainpage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Picking, removing and cropping pictures (no backend needed). */
@RunWith(AppTestRunner.class)
public class PhotosTest {
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void clearPicks() {
		BaseTools.bimp.getDrr().clear();
		BaseTools.bimp.getBmp().clear();
		BaseTools.bimp.setMax(0);
	}

	String picture(File f, int w, int h) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	/** Puts a picture into the device's images the way a camera app does; returns its DATA path. */
	String devicePicture(String name, int w, int h) throws Exception {
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		File f = new File(Gallery.getPath(app, uri));
		f.getParentFile().mkdirs();
		return picture(f, w, h);
	}

	@Test
	public void pickTwoInAlbumShowsThemInUploadGrid() throws Exception {
		List<String> device = Arrays.asList(devicePicture("a.png", 40, 30), devicePicture("b.png", 20, 50));

		AlbumShowActivity album = Robolectric.setupActivity(AlbumShowActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.gv_album);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		album.findViewById(R.id.btn_album_ok).performClick();
		assertEquals(new HashSet<String>(device), new HashSet<String>(BaseTools.bimp.getDrr()));
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());

		GridViewUploadImagesAdapter adapter = new GridViewUploadImagesAdapter(app);
		final boolean[] loaded = { false };
		adapter.update(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				loaded[0] = msg.what == 2;
			}
		});
		StandInTest.awaitTrue(() -> loaded[0], 5000);
		int widths = 0;
		for (int i = 0; i < 2; i++) {
			ImageView cell = (ImageView) adapter.getView(i, null, null).findViewById(R.id.iv_upload_image);
			widths += ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth();
		}
		assertEquals(40 + 20, widths);
	}

	@Test
	public void removeInPhotoShowLeavesOne() throws Exception {
		for (String p : new String[] { picture(new File(app.getCacheDir(), "a.png"), 40, 30),
				picture(new File(app.getCacheDir(), "b.png"), 20, 50) }) {
			BaseTools.bimp.getDrr().add(p);
			BaseTools.bimp.getBmp().add(BitmapFactory.decodeFile(p));
		}
		BaseTools.bimp.setMax(2);
		String kept = BaseTools.bimp.getDrr().get(1);

		PhotoShowActivity show = Robolectric.buildActivity(PhotoShowActivity.class,
				new Intent(app, PhotoShowActivity.class).putExtra("ID", 0)).setup().get();
		show.findViewById(R.id.btn_photo_del).performClick();
		assertEquals(Arrays.asList(kept), BaseTools.bimp.getDrr());
		assertEquals(1, BaseTools.bimp.getBmp().size());
		assertEquals(1, BaseTools.bimp.getMax());
		assertTrue(show.isFinishing());
	}

	@Test
	public void cropReturnsSquareFile() throws Exception {
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
				new Intent(app, CropImageActivity.class).putExtra("path", picture(new File(app.getCacheDir(), "c.png"), 60, 40))).setup().get();
		crop.findViewById(R.id.btn_crop_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		String path = shadowOf(crop).getResultIntent().getStringExtra("path");
		Bitmap out = BitmapFactory.decodeFile(path);
		assertEquals(40, out.getWidth());
		assertEquals(40, out.getHeight());
	}
}
