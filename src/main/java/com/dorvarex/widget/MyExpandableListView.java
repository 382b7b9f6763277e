/*
 * An ExpandableListView that sets the application-wide isScroll flag on every touch before normal
 * list handling, and keeps a ScrollViewAndWebView given through setEventTransferObject.
 */
package com.dorvarex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.dorvarex.application.MyApplication;

public class MyExpandableListView extends ExpandableListView {

	private ScrollViewAndWebView scrollViewAndWebView;
	private Context context;
	public MyExpandableListView(Context context) {
		super(context);
		this.context=context;
	}

	public MyExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public void setEventTransferObject(ScrollViewAndWebView scrollViewAndWebView){
		this.scrollViewAndWebView=scrollViewAndWebView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Set for every event type (down, move and up) and never cleared in this class.
		MyApplication.getInstance().isScroll=true;
		return super.onTouchEvent(event);
	}

}
