package com.dorvarex.util.bitmapfun;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into image views off the main thread: a picture already in the memory cache is
 * shown at once, any other is made by processBitmap on a worker and then cached and shown
 * (faded in when asked). A view given a new picture drops the work still running for its old one.
 */
public abstract class ImageWorker {
	private static final int FADE_IN_TIME = 200;

	private ImageCache mImageCache;
	private ImageWorkerAdapter mImageWorkerAdapter;
	private boolean mFadeInBitmap = true;
	protected Context mContext;
	protected Resources mResources;

	protected ImageWorker(Context context) {
		mContext = context.getApplicationContext();
		mResources = context.getResources();
	}

	/**
	 * Shows the picture for data (a URL, as processBitmap reads it) in the view.
	 */
	public void loadImage(Object data, ImageView imageView) {
		if (data == null || imageView == null) {
			return;
		}
		Bitmap bitmap = null;
		if (mImageCache != null) {
			bitmap = mImageCache.getBitmapFromMemCache(String.valueOf(data));
		}
		if (bitmap != null) {
			cancelPotentialWork(data, imageView);
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(data, imageView)) {
			BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			imageView.setImageDrawable(new AsyncDrawable(task));
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
		}
	}

	/** Shows the adapter's item number num in the view. */
	public void loadImage(int num, ImageView imageView) {
		if (mImageWorkerAdapter != null) {
			loadImage(mImageWorkerAdapter.getItem(num), imageView);
		}
	}

	/**
	 * Makes the picture for the URL and writes it to filePath, on a worker thread; a picture that
	 * cannot be had leaves the file as it was.
	 */
	public void saveImage(final String url, final String filePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = processBitmap(url);
				if (bitmap != null) {
					Utils.saveBitmapToFile(bitmap, filePath);
				}
			}
		}).start();
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}

	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}

	/** Stops the work still running for the view, if any. */
	public static void cancelWork(ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * The picture for data, made on a worker thread; null when it cannot be had.
	 */
	protected abstract Bitmap processBitmap(Object data);

	/**
	 * False when the view already waits for the same data; else its old work is stopped.
	 */
	private static boolean cancelPotentialWork(Object data, ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (task.data != null && task.data.equals(data)) {
				return false;
			}
			task.cancel(true);
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getBitmapWorkerTask();
			}
		}
		return null;
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mResources, bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/** The work that makes one view's picture. */
	private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
		private Object data;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			data = params[0];
			Bitmap bitmap = null;
			if (!isCancelled() && getAttachedImageView() != null) {
				bitmap = processBitmap(data);
			}
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToCache(String.valueOf(data), bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				return;
			}
			ImageView imageView = getAttachedImageView();
			if (imageView != null) {
				if (bitmap != null) {
					setImageBitmap(imageView, bitmap);
				} else {
					imageView.setImageDrawable(null);
				}
			}
		}

		/** The view while it still waits for this work; null once it waits for other. */
		private ImageView getAttachedImageView() {
			ImageView imageView = imageViewReference.get();
			if (this == getBitmapWorkerTask(imageView)) {
				return imageView;
			}
			return null;
		}
	}

	/** Stands in a waiting view and ties it to its work. */
	private static class AsyncDrawable extends ColorDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(BitmapWorkerTask bitmapWorkerTask) {
			super(Color.TRANSPARENT);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/** The numbered pictures a worker shows (see loadImage(int, ImageView)). */
	public static abstract class ImageWorkerAdapter {
		public abstract Object getItem(int num);

		public abstract int getSize();
	}
}
