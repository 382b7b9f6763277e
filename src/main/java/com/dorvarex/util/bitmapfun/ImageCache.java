package com.dorvarex.util.bitmapfun;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

/**
 * A memory cache of decoded pictures by key, sized to an eighth of the heap. One cache per name
 * lives as long as its activity, across configuration changes.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	private LruCache<String, Bitmap> mMemoryCache;

	public ImageCache() {
		int cacheSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/** The activity's cache of that name, made on first use. */
	public static ImageCache findOrCreateCache(FragmentActivity activity, String uniqueName) {
		FragmentManager fm = activity.getSupportFragmentManager();
		String tag = TAG + ":" + uniqueName;
		RetainFragment retainFragment = (RetainFragment) fm.findFragmentByTag(tag);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			fm.beginTransaction().add(retainFragment, tag).commitAllowingStateLoss();
		}
		if (retainFragment.cache == null) {
			retainFragment.cache = new ImageCache();
		}
		return retainFragment.cache;
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		synchronized (mMemoryCache) {
			if (mMemoryCache.get(key) == null) {
				mMemoryCache.put(key, bitmap);
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		if (key == null) {
			return null;
		}
		synchronized (mMemoryCache) {
			return mMemoryCache.get(key);
		}
	}

	/** A view-less fragment kept over configuration changes, holding one cache. */
	public static class RetainFragment extends Fragment {
		private ImageCache cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
