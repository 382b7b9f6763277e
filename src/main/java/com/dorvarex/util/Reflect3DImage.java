package com.dorvarex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * The mirrored-picture look of template 129: the picture with a fading reflection under it,
 * leaned by a vertical skew so it seems to stand in space.
 */
public class Reflect3DImage {
	/** Gap in pixels between the picture and its reflection. */
	private static final int REFLECTION_GAP = 4;

	/**
	 * Shows in the view the bitmap with its reflection (half its height, fading out), skewed
	 * vertically by skew (y moves by skew times x; e.g. -0.22 lifts the right edge).
	 */
	public void refreshImage(Bitmap bitmap, ImageView imageView, float skew) {
		if (bitmap == null || imageView == null) {
			return;
		}
		Bitmap reflected = createReflectedImage(bitmap);
		Matrix matrix = new Matrix();
		matrix.setSkew(0f, skew);
		Bitmap skewed = Bitmap.createBitmap(reflected, 0, 0, reflected.getWidth(),
				reflected.getHeight(), matrix, true);
		if (skewed != reflected) {
			reflected.recycle();
		}
		imageView.setImageBitmap(skewed);
	}

	/** The bitmap with the lower half of it mirrored below, fading from 40% to nothing. */
	public static Bitmap createReflectedImage(Bitmap original) {
		int width = original.getWidth();
		int height = original.getHeight();
		int reflectionHeight = Math.max(1, height / 2);

		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width,
				reflectionHeight, flip, false);

		Bitmap result = Bitmap.createBitmap(width, height + REFLECTION_GAP + reflectionHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);
		reflection.recycle();

		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height, 0, result.getHeight(), 0x66FFFFFF,
				0x00FFFFFF, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight(), paint);
		return result;
	}
}
