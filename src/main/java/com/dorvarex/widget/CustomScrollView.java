/*
 * A ScrollView that does not intercept touches starting inside a given Rect, leaving them to the
 * child there. Before each intercept decision, onInterceptTouchEvent sets the static canScroll
 * flag from that hit test, and YScrollDetector.onScroll returns it. Both flags are static, so
 * every instance shares them.
 */
package com.dorvarex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	/**
	 * Set by onScrollChanged: true when the vertical offset changed, false when it did not.
	 */
	public static boolean isScrolling = false;
	private GestureDetector mGestureDetector;
	View.OnTouchListener mGestureListener;
	// 事件自定义
	public static boolean canScroll;

	/**
	 * Compared with ev.getX/getY, which are relative to this view, so the rect must be in this
	 * view's coordinates; null means intercept normally.
	 */
	private Rect rect;
	
	public void setRect(Rect rect) {
		this.rect = rect;
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(new YScrollDetector());
		canScroll = true;
	}
	
	// 响应事件
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if(canScroll==true){
				return true;
			}else{
				return false;
			}
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if (rect!=null) {
			if (rect.contains((int)ev.getX(), (int)ev.getY())) {
				canScroll=false;
			}else{
				canScroll=true;
			}
		}else{
			canScroll=true;
		}
		
		// Intercepts only when ScrollView's own logic and the detector both agree. The detector
		// returns true just for scroll gestures while canScroll holds, so a touch starting inside
		// the rect is never taken. Because && short-circuits, the detector sees an event only
		// after super has returned true.
		if (super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return false;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// When the vertical offset did not change, ScrollView's own handling is skipped.
		if (t == oldt) {
			isScrolling = false;
		} else {
			isScrolling = true;
			super.onScrollChanged(l, t, oldl, oldt);
		}
		Log.i("CustomScrollView", isScrolling+"");
	}
	
}
