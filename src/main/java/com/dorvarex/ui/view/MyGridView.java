package com.dorvarex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A GridView that shows all its rows at full height, for use inside a ScrollView (which would
 * otherwise leave it one row high). A cell first made while measuring, that its adapter gives new
 * layout params when binding it again, is added as a new child so that it is attached to the
 * window (and drawn) like the others.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
		if (getWindowToken() != null && child.getWindowToken() == null && child.getParent() == null) {
			addViewInLayout(child, index, params, true);
		} else {
			super.attachViewToParent(child, index, params);
		}
	}
}
