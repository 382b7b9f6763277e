/*
 * A ListView that keeps a ScrollViewAndGallery and a header RelativeLayout, both supplied through
 * setters after construction. Scroll handling passes straight through to ListView, so it scrolls
 * as a plain ListView.
 */
package com.dorvarex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class MyListViewAndScrollView extends ListView {

	//上一次滑动的距离
	private double yOnceDistance;
	//上次滑动的坐标
	private float ybefor=0f;
	//ScrollView布局
	private ScrollViewAndGallery scrollViewAndGallery;
	//图片hearLayout
	private RelativeLayout photoRelativeLayout;

	private MotionEvent motionEvent;

	public MyListViewAndScrollView(Context context) {
		super(context);
	}

	/**
	 * Stores only the reference; nothing else happens when it is set.
	 */
	public void setScrollView(ScrollViewAndGallery scrollViewAndGallery) {
		this.scrollViewAndGallery = scrollViewAndGallery;
	}

	public void setPhotoRelativeLayout(RelativeLayout photoRelativeLayout) {
		this.photoRelativeLayout = photoRelativeLayout;
	}

	public MyListViewAndScrollView(Context context, AttributeSet attrs,
			int defStyle) {	
		super(context, attrs, defStyle);
	}

	public MyListViewAndScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Only forwards the scroll offsets to ListView, with no change to position or header.
		super.onScrollChanged(l, t, oldl, oldt);
    }
}
