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

	private MyScrollViewFling myScrollViewFling;
	private GestureDetector mGestureDetector;

	public MyScrollView(Context context) {
		super(context);
		init(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// only a drag more sideways than up or down counts
				if (myScrollViewFling != null && Math.abs(distanceX) > Math.abs(distanceY)) {
					if (distanceX > 0) {
						myScrollViewFling.doFlingLeft(distanceX);
					} else {
						myScrollViewFling.doFlingRight(distanceX);
					}
				}
				return false;
			}
		});
		mGestureDetector.setIsLongpressEnabled(false);
	}

	public void setMyScrollViewFling(MyScrollViewFling myScrollViewFling) {
		this.myScrollViewFling = myScrollViewFling;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// seen here, before any child takes the touch
		mGestureDetector.onTouchEvent(ev);
		if (myScrollViewFling != null && ev.getAction() == MotionEvent.ACTION_UP) {
			myScrollViewFling.doFlingOver(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
