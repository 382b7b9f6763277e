package com.dorvarex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that also tells a listener of the horizontal drags made on it (to slide a side panel
 * beside it) and of the finger being lifted; the page itself scrolls and zooms as usual.
 */
public class MyScrollWebView extends WebView {

	/** Horizontal drags on the web view and the finger lifted, as MyScrollView tells them. */
	public interface MyScrollWebViewFling extends MyScrollView.MyScrollViewFling {
	}

	private final MyScrollView.FlingTracker tracker;

	public MyScrollWebView(Context context) {
		super(context);
		tracker = new MyScrollView.FlingTracker(context);
	}

	public MyScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tracker = new MyScrollView.FlingTracker(context);
	}

	public MyScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		tracker = new MyScrollView.FlingTracker(context);
	}

	public void setMyScrollWebViewFling(MyScrollWebViewFling myScrollWebViewFling) {
		tracker.fling = myScrollWebViewFling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		tracker.onTouch(ev);
		return super.onTouchEvent(ev);
	}
}
