package com.dorvarex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Shows pictures from the backend in image views through Universal Image Loader. A default
 * resource of 0 shows nothing while loading or when the address is empty or fails.
 */
public class ImageUtil {

	public static void setItemImageView(ImageView view, String url, int defaultResId,
			ImageScaleType scaleType) {
		setItemImageView(view, url, defaultResId, scaleType, null);
	}

	/**
	 * The processor gets the freshly decoded bitmap and may recycle it; its result is not kept in
	 * the memory cache, which the next decode would otherwise share.
	 */
	public static void setItemImageView(ImageView view, String url, int defaultResId,
			ImageScaleType scaleType, BitmapProcessor processor) {
		DisplayImageOptions.Builder options = options(defaultResId, scaleType);
		if (processor != null) {
			options.cacheInMemory(false).preProcessor(processor);
		}
		ImageLoader.getInstance().displayImage(url, view, options.build());
	}

	public static void setItemRoundScaleImageView(ImageView view, String url, int defaultResId,
			ImageScaleType scaleType, int roundPx) {
		ImageLoader.getInstance().displayImage(url, view,
				options(defaultResId, scaleType).displayer(new RoundedBitmapDisplayer(roundPx)).build());
	}

	/** Shows a drawable decoded at the given fraction of its size, to spare memory. */
	public static void setImage(ImageView view, int resId, float ratio) {
		Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), resId);
		int width = Math.max(1, (int) (bitmap.getWidth() * ratio));
		int height = Math.max(1, (int) (bitmap.getHeight() * ratio));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		view.setImageBitmap(scaled);
	}

	/** A copy of the bitmap with corners rounded to the given radius. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	private static DisplayImageOptions.Builder options(int defaultResId, ImageScaleType scaleType) {
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(scaleType);
		if (defaultResId != 0) {
			options.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
					.showImageOnFail(defaultResId);
		}
		return options;
	}
}
