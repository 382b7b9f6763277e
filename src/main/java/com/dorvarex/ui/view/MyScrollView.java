package com.dorvarex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that also tells a listener of the horizontal drags made on it (to slide a side
 * panel beside it) and of the finger being lifted; vertical drags scroll it as usual.
 */
public class MyScrollView extends ScrollView {

	/**
	 * Horizontal drags on the scroll view. distanceX is the drag since the last call, as
	 * GestureDetector gives it: positive when the finger moves left.
	 */
	public interface MyScrollViewFling {
		public void doFlingLeft(float distanceX);

		public void doFlingRight(float distanceX);

		/** The finger is lifted: event is the ACTION_UP. */
		public void doFlingOver(MotionEvent event);
	}

	/** Passes a view's touch events on to its listener as sideways drags and the finger lifted. */
	static class FlingTracker extends GestureDetector.SimpleOnGestureListener {
		MyScrollViewFling fling;
		private final GestureDetector detector;

		FlingTracker(Context context) {
			detector = new GestureDetector(context, this);
			detector.setIsLongpressEnabled(false);
		}

		void onTouch(MotionEvent ev) {
			detector.onTouchEvent(ev);
			if (fling != null && ev.getAction() == MotionEvent.ACTION_UP) {
				fling.doFlingOver(ev);
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// only a drag more sideways than up or down counts
			if (fling != null && Math.abs(distanceX) > Math.abs(distanceY)) {
				if (distanceX > 0) {
					fling.doFlingLeft(distanceX);
				} else {
					fling.doFlingRight(distanceX);
				}
			}
			return false;
		}
	}

	private final FlingTracker tracker;

	public MyScrollView(Context context) {
		super(context);
		tracker = new FlingTracker(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tracker = new FlingTracker(context);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		tracker = new FlingTracker(context);
	}

	public void setMyScrollViewFling(MyScrollViewFling myScrollViewFling) {
		tracker.fling = myScrollViewFling;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// seen here, before any child takes the touch
		tracker.onTouch(ev);
		return super.dispatchTouchEvent(ev);
	}
}
