package com.dorvarex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that also tells a listener of the horizontal drags made on it (to slide a side panel
 * beside it) and of the finger being lifted; the page itself scrolls and zooms as usual.
 */
public class MyScrollWebView extends WebView {

	/**
	 * Horizontal drags on the web view. distanceX is the drag since the last call, as
	 * GestureDetector gives it: positive when the finger moves left.
	 */
	public interface MyScrollWebViewFling {
		public void doFlingLeft(float distanceX);

		public void doFlingRight(float distanceX);

		/** The finger is lifted: event is the ACTION_UP. */
		public void doFlingOver(MotionEvent event);
	}

	private MyScrollWebViewFling myScrollWebViewFling;
	private GestureDetector mGestureDetector;

	public MyScrollWebView(Context context) {
		super(context);
		init(context);
	}

	public MyScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// only a drag more sideways than up or down counts
				if (myScrollWebViewFling != null && Math.abs(distanceX) > Math.abs(distanceY)) {
					if (distanceX > 0) {
						myScrollWebViewFling.doFlingLeft(distanceX);
					} else {
						myScrollWebViewFling.doFlingRight(distanceX);
					}
				}
				return false;
			}
		});
		mGestureDetector.setIsLongpressEnabled(false);
	}

	public void setMyScrollWebViewFling(MyScrollWebViewFling myScrollWebViewFling) {
		this.myScrollWebViewFling = myScrollWebViewFling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		if (myScrollWebViewFling != null && ev.getAction() == MotionEvent.ACTION_UP) {
			myScrollWebViewFling.doFlingOver(ev);
		}
		return super.onTouchEvent(ev);
	}
}
