/*
 * Makes a ScrollView that, once a Gallery and a MyListViewAndScrollView are set, undoes one sudden
 * jump. The first scroll change whose step equals a third of the screen height, 266 px, or the
 * gallery-plus-list height minus this view's height resets to the top instead of being reported.
 * firstScroll is static, so that one reset is shared by all instances and is re-armed by the
 * two-argument constructor.
 */
package com.dorvarex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;
import android.widget.ScrollView;

import com.dorvarex.application.MyApplication;

public class ScrollViewAndGallery extends ScrollView {
	private int canScrollDistance;
	public static boolean firstScroll = false;
	private MyListViewAndScrollView myListViewAndScrollView;
	private Gallery gallery;

	public ScrollViewAndGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		firstScroll = true;
	}

	public ScrollViewAndGallery(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollViewAndGallery(Context context) {
		super(context);
	}

	public void setCanScrollDistance(Context context, int canScrollDistance) {
		this.canScrollDistance = canScrollDistance;
	}

	public void setListView(MyListViewAndScrollView myListViewAndScrollView) {
		this.myListViewAndScrollView = myListViewAndScrollView;
	}

	public void setGallery(Gallery gallery) {
		this.gallery = gallery;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		if (gallery == null || myListViewAndScrollView == null) {
			super.onScrollChanged(l, t, oldl, oldt);
			return;
		}
		boolean isStepScroll = false, isEndScroll = false;
		// Example: with screenHeight 1200, a single change of 400 px counts as a step.
		if ((t - oldt == MyApplication.getInstance().screenHeight / 3)
				|| (t - oldt == 266)) {
			isStepScroll = true;
		}
		if (t - oldt == (gallery.getHeight()
				+ myListViewAndScrollView.getHeight() - getHeight())) {
			isEndScroll = true;

		}

		if (firstScroll && (isStepScroll || isEndScroll)) {
			firstScroll = false;
			this.scrollTo(0, 0);
		} else
			super.onScrollChanged(l, t, oldl, oldt);
	}

}
