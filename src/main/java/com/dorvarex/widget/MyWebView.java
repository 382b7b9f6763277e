/*
 * Makes a WebView that shares vertical drags with an enclosing scroller through the
 * application-wide isScroll flag, which ScrollViewAndWebView reads. A drag that pulls down at the
 * top of the page, or pushes up at its bottom, sets the flag and goes to the WebView. Any other
 * moving drag clears the flag, cancels the page's pending press and scrolls the view itself
 * through MyAsyncTask, whose steps are posted to the UI thread.
 */
package com.dorvarex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dorvarex.application.MyApplication;

public class MyWebView extends WebView {
	private Rect outRect;
	private float yBefore, yDistance, yOnceDistance = 0;
	private float canScrollDistance = 0;
	private Context context;
	private boolean scrollFlag = true;
	private GestureDetector gestureDetector;
	private boolean scrollDownFlag = true;

	public MyWebView(Context context) {
		super(context);

	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public void setCanScrollDistance(Context context, int canScrollDistance) {
		this.canScrollDistance = canScrollDistance;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yBefore = event.getY();
			MyApplication.getInstance().isScroll = false;
			scrollFlag = false;
			// the page gets the press and its release, so that a tap reaches its links
			super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			scrollFlag = false;
			super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollFlag = true;
			float yAfter = event.getY();
			// Positive when the finger moves up: yBefore 300 and yAfter 280 give 20. yBefore then
			// advances, so each move measures only its own step.
			yOnceDistance = yBefore - yAfter;
			yBefore = yAfter;
			if (Math.abs(yOnceDistance) > 0) {// 消除点击误差
				if ((getScrollY() <= 0) && (yOnceDistance < 0)) {
					MyApplication.getInstance().isScroll = true;
					return super.onTouchEvent(event);
				} else if ((getScrollY() + getHeight() >= getContentHeight()
						* getScale() - 15)
						&& (yOnceDistance > 0)) {
					MyApplication.getInstance().isScroll = true;
					return super.onTouchEvent(event);
				} else {
					MyApplication.getInstance().isScroll = false;
					// a drag that this view scrolls itself is no tap: the page lets the press go
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					// Twenty times the move is scrolled, so 20 px of finger travel asks for 400
					// px; a move under 0.05 px casts to 0.
					new MyAsyncTask((int) (yOnceDistance * 20), 0).execute();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			super.onTouchEvent(event);
			break;
		}
		// Returns true while the flag is clear and false once an edge drag has set it, as for the
		// UP that ends such a drag.
		if (!MyApplication.getInstance().isScroll) {
			return true;

		} else {
			return !MyApplication.getInstance().isScroll;

		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (scrollDownFlag) {
			super.onScrollChanged(l, t, oldl, oldt);
		}
	}

	class MyAsyncTask extends AsyncTask<Integer, Integer, Void> {
		private Integer STEP = 5;
		private int moveDistance;
		private int currentMoveDistance;

		public MyAsyncTask(int moveDistance, int currentMoveDistance) {
			this.moveDistance = moveDistance;
			this.currentMoveDistance = currentMoveDistance;
		}

		@Override
		protected Void doInBackground(Integer... params) {

			if (moveDistance > 0) {

				// A distance of 12 goes in steps of 5, 5 and 2; currentMoveDistance then reaches
				// 15 and the loop stops, so the steps add up to exactly 12.
				while (currentMoveDistance <= moveDistance) {
					if (moveDistance - currentMoveDistance > STEP) {
						onProgressUpdate(STEP);
					} else {
						onProgressUpdate(moveDistance - currentMoveDistance);
					}
					currentMoveDistance += STEP;
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			} else {

				// Mirror case: -12 gives steps of -5, -5 and -2, and a distance of 0 lands here
				// and posts one step of 0.
				while (currentMoveDistance >= moveDistance) {
					if (moveDistance - currentMoveDistance < -STEP) {
						onProgressUpdate(-STEP);
					} else {
						onProgressUpdate(moveDistance - currentMoveDistance);
					}
					currentMoveDistance -= STEP;
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}

			return null;
		}

		/**
		 * 由后台线程直接调用，滚动步长通过 post 交给 UI 线程执行
		 * */
		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
			MyWebView.this.post(new Runnable() {
				@Override
				public void run() {
					// Upward steps are dropped once scrollY is 0 and downward ones once the
					// visible bottom reaches the scaled content height, so the view stops at
					// either end.
					if ((getScrollY() > 0) || (moveDistance >= 0)) {
						if ((getScrollY() + getHeight() >= getContentHeight()
								* getScale()) && (moveDistance > 0)) {
						} else {
							scrollBy(0, values[0]);
						}
					}
				}
			});
		}
	}
}
