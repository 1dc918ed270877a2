/*
 * Shows a swipeable full-screen gallery of the image paths passed in the "infos" extra, starting
 * at "imgPosition", with a page counter. Each page is a PhotoView that is created when the pager
 * asks for it, filled by an ImageLoader set to full images rather than thumbnails, and removed
 * when the pager drops it. Page changes update the counter through showPage.
 */
package com.pridelia.mb.view.imageshow;

import java.util.ArrayList;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridelia.mb.custom.HackyViewPager;
import com.pridelia.mb.utils.ImageLoader;
import com.saas.mainpage.R;

import uk.co.senab.photoview.PhotoView;

/**
 * 全屏查看服务器上的图片: extra "infos" 为图片路径列表, "imgPosition" 为先显示的一张
 */
public class ImageShowActivity extends Activity {
	private ArrayList<String> infos;
	private ImageLoader imageLoader;
	private TextView page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show);
		infos = getIntent().getStringArrayListExtra("infos");
		int position = getIntent().getIntExtra("imgPosition", 0);
		imageLoader = new ImageLoader(getApplication());
		imageLoader.setThumbnail(false);
		page = (TextView) findViewById(R.id.tv_image_show_page);

		HackyViewPager pager = (HackyViewPager) findViewById(R.id.vp_image_show);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return infos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the PhotoView itself as the page key, so comparing
				// identity is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView photoView = new PhotoView(container.getContext());
				imageLoader.loadImage(infos.get(position), photoView);
				container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				return photoView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages the pager discards must be removed here, or they would stay attached to
				// the container.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// showPage is also called directly because ViewPager fires onPageSelected only when the
		// item changes, so a start at position 0 would otherwise leave the counter empty.
		pager.setCurrentItem(position);
		showPage(position);
	}

	private void showPage(int position) {
		// The counter is 1-based: position 2 of 10 paths shows 3/10.
		page.setText((position + 1) + "/" + infos.size());
	}
}
