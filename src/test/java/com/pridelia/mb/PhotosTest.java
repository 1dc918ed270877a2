/*
 * Checks the picked-pictures flow without the backend. clearPicks resets the shared BaseTools.bimp
 * before every test, picture writes blank PNGs into the cache, and the test presses
 * PhotoShowActivity's delete button on the first of two picks.
 */
package com.pridelia.mb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pridelia.mb.view.imageshow.BaseTools;
import com.pridelia.mb.view.imageshow.PhotoShowActivity;
import com.saas.mainpage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Picking, removing and cropping pictures (no backend needed). */
@RunWith(AppTestRunner.class)
public class PhotosTest {
	Context app = RuntimeEnvironment.getApplication();

	/**
	 * bimp is static and outlives a test, so without this reset picks from one test would appear
	 * in the next.
	 */
	@Before
	public void clearPicks() {
		BaseTools.bimp.getDrr().clear();
		BaseTools.bimp.getBmp().clear();
		BaseTools.bimp.setMax(0);
	}

	/**
	 * Writes a blank w×h ARGB PNG to f and returns its absolute path.
	 */
	String picture(File f, int w, int h) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	@Test
	public void removeInPhotoShowLeavesOne() throws Exception {
		for (String p : new String[] { picture(new File(app.getCacheDir(), "a.png"), 40, 30),
				picture(new File(app.getCacheDir(), "b.png"), 20, 50) }) {
			BaseTools.bimp.getDrr().add(p);
			BaseTools.bimp.getBmp().add(BitmapFactory.decodeFile(p));
		}
		BaseTools.bimp.setMax(2);
		// Deleting index 0 should leave only this second path, with the bitmap list and max each
		// dropping from 2 to 1.
		String kept = BaseTools.bimp.getDrr().get(1);

		PhotoShowActivity show = Robolectric.buildActivity(PhotoShowActivity.class,
				new Intent(app, PhotoShowActivity.class).putExtra("ID", 0)).setup().get();
		show.findViewById(R.id.btn_photo_del).performClick();
		assertEquals(Arrays.asList(kept), BaseTools.bimp.getDrr());
		assertEquals(1, BaseTools.bimp.getBmp().size());
		assertEquals(1, BaseTools.bimp.getMax());
		assertTrue(show.isFinishing());
	}
}
