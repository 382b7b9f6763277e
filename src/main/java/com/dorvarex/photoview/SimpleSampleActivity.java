package com.dorvarex.photoview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarex.task.TaskDownloadPhoto;
import com.lanrelix.russula.R;

/**
 * 查看聊天中的图片：extra "path"为图片地址，由TaskDownloadPhoto下载。图片适应屏幕居中显示，两指缩放、单指拖动，双击在原大小与放大之间切换。
 */
public class SimpleSampleActivity extends Activity {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private ImageView mImageView;
	private TextView mHint;
	private Bitmap mBitmap;

	/** 适应屏幕时的矩阵，缩放倍数以它为1 */
	private final Matrix mBaseMatrix = new Matrix();
	/** 在适应屏幕之上的缩放和移动 */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_sample);
		mImageView = (ImageView) findViewById(R.id.iv_photo);
		mHint = (TextView) findViewById(R.id.tv_photo_hint);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);

		mScaleDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = getScale();
						if (scale * factor > MAX_SCALE) {
							factor = MAX_SCALE / scale;
						} else if (scale * factor < 1f) {
							factor = 1f / scale;
						}
						mSuppMatrix.postScale(factor, factor,
								detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						mSuppMatrix.postTranslate(-distanceX, -distanceY);
						applyMatrix();
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (getScale() > 1f) {
							mSuppMatrix.reset();
						} else {
							mSuppMatrix.setScale(DOUBLE_TAP_SCALE,
									DOUBLE_TAP_SCALE, e.getX(), e.getY());
						}
						applyMatrix();
						return true;
					}
				});
		mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mBitmap == null) {
					return false;
				}
				mScaleDetector.onTouchEvent(event);
				if (!mScaleDetector.isInProgress()) {
					mGestureDetector.onTouchEvent(event);
				}
				return true;
			}
		});
		mImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				if (right - left != oldRight - oldLeft
						|| bottom - top != oldBottom - oldTop) {
					updateBaseMatrix();
				}
			}
		});

		String path = getIntent().getStringExtra("path");
		new TaskDownloadPhoto(new TaskDownloadPhoto.OnDownloadPhotoListener() {
			@Override
			public void onDownloadPhotoFinish(Bitmap result) {
				if (isFinishing()) {
					return;
				}
				if (result == null) {
					mHint.setText(R.string.photo_load_failed);
					return;
				}
				mBitmap = result;
				mImageView.setImageBitmap(result);
				mHint.setVisibility(View.GONE);
				mSuppMatrix.reset();
				updateBaseMatrix();
			}
		}).execute(path);
	}

	/** 图片适应视图大小并居中 */
	private void updateBaseMatrix() {
		int viewWidth = mImageView.getWidth();
		int viewHeight = mImageView.getHeight();
		if (mBitmap == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		RectF src = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		RectF dst = new RectF(0, 0, viewWidth, viewHeight);
		mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		applyMatrix();
	}

	/** 当前放大倍数（相对适应屏幕） */
	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 图片不小于视图的一边不露出空白，小于视图的一边居中 */
	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		if (mBitmap != null) {
			RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mDrawMatrix.mapRect(rect);
			float dx = fix(rect.left, rect.right, mImageView.getWidth());
			float dy = fix(rect.top, rect.bottom, mImageView.getHeight());
			if (dx != 0 || dy != 0) {
				mSuppMatrix.postTranslate(dx, dy);
				mDrawMatrix.postTranslate(dx, dy);
			}
		}
		mImageView.setImageMatrix(mDrawMatrix);
	}

	private static float fix(float start, float end, int viewSize) {
		float size = end - start;
		if (size <= viewSize) {
			return (viewSize - size) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}
}
