/*
 * Displays one bitmap through a matrix built in two parts: mBaseMatrix fits and centres the
 * bitmap, and mSuppMatrix holds the user's zoom and pan. Their product goes to the view as
 * mDisplayMatrix. Pinches, drags and double taps change only mSuppMatrix and then call
 * applyMatrix, which shifts mSuppMatrix so that the picture stays over the fitted area. fitTo
 * resets both parts whenever a new bitmap or view size arrives, so a resize drops any zoom.
 */
package com.dorvarex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view for one picture: it starts fitted and centred, two fingers zoom it (up to four
 * times the fitted size), one finger moves a zoomed picture, and a double tap zooms in or back.
 */
public class ZoomableImageView extends ImageView {
	/**
	 * Upper bound on getScale, in multiples of the fitted size.
	 */
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private Bitmap mBitmap;
	/**
	 * The area that fitTo fits into and applyMatrix holds the picture over; it is the window size
	 * until the view is laid out.
	 */
	private int mFitWidth;
	private int mFitHeight;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ZoomableImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The MATRIX scale type is what makes setImageMatrix take effect.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Taking the down event lets the detector go on to report drags and double taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drags move the picture only when it is zoomed in; at the fitted size the picture
				// stays centred.
				if (getScale() > 1f) {
					// The detector gives the distance as the last position minus the current one,
					// so it is negated to follow the finger.
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap either returns to the fitted size or zooms in to twice that size
				// around the tapped point.
				if (getScale() > 1f) {
					mSuppMatrix.reset();
					applyMatrix();
				} else {
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	/**
	 * Shows the bitmap fitted and centred; until the view is laid out the activity's window size
	 * stands for its own.
	 */
	public void setImageBitmap(Bitmap bitmap, Activity activity) {
		mBitmap = bitmap;
		int width = getWidth();
		int height = getHeight();
		// Before layout the view's size is 0, so the window size is used; onSizeChanged refits
		// once the real size is known.
		if ((width <= 0 || height <= 0) && activity != null) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			width = dm.widthPixels;
			height = dm.heightPixels;
		}
		super.setImageBitmap(bitmap);
		fitTo(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mBitmap != null && w > 0 && h > 0) {
			fitTo(w, h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		// While a pinch is in progress, drags and taps are not passed on, so a pinch does not also
		// pan the picture.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Every event is consumed once a bitmap is shown.
		return true;
	}

	/** The zoom over the fitted size: 1 when fitted. */
	public float getScale() {
		// Zoom is always uniform, so the X scale alone gives it.
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void fitTo(int width, int height) {
		mFitWidth = width;
		mFitHeight = height;
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		if (mBitmap != null && width > 0 && height > 0) {
			float bw = mBitmap.getWidth();
			float bh = mBitmap.getHeight();
			// The smaller ratio fits the whole picture. For example, 1000x500 in 1080x1920 gives
			// min(1.08, 3.84) = 1.08, which makes 1080x540 moved down by (1920-540)/2 = 690.
			float scale = Math.min(width / bw, height / bh);
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((width - bw * scale) / 2f, (height - bh * scale) / 2f);
		}
		applyMatrix();
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// Clamps the result to 1 to 4. For example, scale 3 with factor 2 gives a target of 4, so
		// the factor applied becomes 4/3.
		float target = Math.max(1f, Math.min(MAX_ZOOM, scale * factor));
		factor = target / scale;
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/** Keeps the picture over the view: centred where smaller, edge to edge where bigger. */
	private void applyMatrix() {
		if (mBitmap != null) {
			mDisplayMatrix.set(mBaseMatrix);
			mDisplayMatrix.postConcat(mSuppMatrix);
			RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mDisplayMatrix.mapRect(rect);
			float dx = 0;
			float dy = 0;
			// A picture narrower than the area is centred; for example, 540 wide in 1080 needs
			// left at 270. A wider one has a gap at either edge pulled shut.
			if (rect.width() <= mFitWidth) {
				dx = (mFitWidth - rect.width()) / 2f - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < mFitWidth) {
				dx = mFitWidth - rect.right;
			}
			if (rect.height() <= mFitHeight) {
				dy = (mFitHeight - rect.height()) / 2f - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < mFitHeight) {
				dy = mFitHeight - rect.bottom;
			}
			// The correction goes into mSuppMatrix, so a drag past an edge does not build up an
			// offset to undo later.
			mSuppMatrix.postTranslate(dx, dy);
			// Rebuilt so that the matrix shown includes the correction.
			mDisplayMatrix.set(mBaseMatrix);
			mDisplayMatrix.postConcat(mSuppMatrix);
		} else {
			mDisplayMatrix.reset();
		}
		setImageMatrix(mDisplayMatrix);
	}
}
