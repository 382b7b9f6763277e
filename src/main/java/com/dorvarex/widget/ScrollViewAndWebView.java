/*
 * While the shared isScroll flag is set, touches scroll this ScrollView; otherwise they are
 * consumed as handled without scrolling. MyWebView sets the flag when a drag reaches an edge of
 * its page.
 */
package com.dorvarex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.dorvarex.application.MyApplication;

// 仅当内部 WebView 允许时才自行处理触摸滚动
public class ScrollViewAndWebView extends ScrollView {
	public ScrollViewAndWebView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (MyApplication.getInstance().isScroll) {
			return super.onTouchEvent(ev);
		} else {
			return !MyApplication.getInstance().isScroll;
		}
	}

}
