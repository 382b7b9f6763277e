/*
 * Builds a full-screen pager over the shared image list. onCreate sizes an ImageFetcher to the
 * screen, attaches the list adapter and a cache named "images", then gives the pager one
 * ArticlePhotoViewFragment per picture. Those fragments fetch the worker through getImageWorker in
 * their onActivityCreated, so the worker is set up before the pager adapter is attached. The title
 * shows the current position over the count, and a tap on any picture comes back to onClick.
 */
package com.dorvarex.ui.bitmapfun;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.provider.Images;
import com.dorvarex.util.bitmapfun.ImageCache;
import com.dorvarex.util.bitmapfun.ImageFetcher;
import com.dorvarex.util.bitmapfun.ImageResizer;
import com.dorvarex.util.bitmapfun.ImageWorker;
import com.lanrelix.russula.R;

/**
 * Pages through the pictures now held in Images.imageUrls (the chat backgrounds of
 * ImageGridActivity), full size, starting at the one whose number comes in "extra_image". A tap
 * on a picture shows or hides the title bar.
 */
public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener {
	public static final String EXTRA_IMAGE = "extra_image";
	private static final String IMAGE_CACHE_DIR = "images";
	private ImageResizer mImageWorker;
	private ViewPager mPager;
	private TextView title;
	private RelativeLayout topRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		// With no list there is nothing to page through, so the activity closes at once; the
		// return keeps the rest of onCreate from running on the missing data.
		if (Images.getImageUrls() == null) {
			finish();
			return;
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The worker gets the longer screen side, the same in either orientation; for example, a
		// 1080x1920 display gives 1920.
		int longAxis = Math.max(displaymetrics.heightPixels, displaymetrics.widthPixels);
		mImageWorker = new ImageFetcher(this, longAxis);
		mImageWorker.setAdapter(Images.imageWorkerUrlsAdapter);
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, IMAGE_CACHE_DIR));
		mImageWorker.setImageFadeIn(false);

		// Read once and shared by the page listener and the pager adapter, so both agree on the
		// count.
		final int size = mImageWorker.getAdapter().getSize();
		topRelativeLayout = (RelativeLayout) findViewById(R.id.topRelativeLayout);
		title = (TextView) findViewById(R.id.title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), size));
		mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions start at 0, so the first page reads "1/size".
				title.setText((position + 1) + "/" + size);
			}
		});

		int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, 0);
		// A start number from the intent that is out of range falls back to the first picture; for
		// example, 7 with 5 pictures opens picture 0.
		if (extraCurrentItem < 0 || extraCurrentItem >= size) {
			extraCurrentItem = 0;
		}
		mPager.setCurrentItem(extraCurrentItem);
		// Set directly so the title is right for the start page without relying on the page
		// listener.
		title.setText((extraCurrentItem + 1) + "/" + size);
	}

	public ImageWorker getImageWorker() {
		return mImageWorker;
	}

	@Override
	public void onClick(View v) {
		// Each tap flips the top bar between shown and gone.
		topRelativeLayout.setVisibility(topRelativeLayout.getVisibility() == View.VISIBLE
				? View.GONE : View.VISIBLE);
	}

	/** One page per picture, made and dropped as the pager moves. */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The count is fixed when the adapter is made; later changes to the list's length are not
		 * seen by the pager.
		 */
		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets only its index; the fragment reads the picture itself through
			// getImageWorker.
			return ArticlePhotoViewFragment.newInstance(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ArticlePhotoViewFragment) object).cancelWork();
			super.destroyItem(container, position, object);
		}
	}
}
