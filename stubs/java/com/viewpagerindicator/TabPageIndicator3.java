/*
 * Stand-in for com.viewpagerindicator.TabPageIndicator3, a tab-line indicator the app uses that
 * the published ViewPagerIndicator 2.4.1 lacks.
 * Made on the library's TabPageIndicator (binding to the pager, forwarding of page changes), but
 * it shows no titles: it draws the line under the current tab of a title strip of setTitleCount
 * equal tabs, the line following the pager as it scrolls.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The sliding line under a row of equal tabs: as wide as one tab (the view's width divided by the
 * title count) and moved by the pager's scroll. Bind it with setViewPager, or let a tab strip
 * forward the pager's changes to it.
 */
public class TabPageIndicator3 extends TabPageIndicator {
    private final Paint mPaint = new Paint();
    private int mTitleCount;
    private int mPosition;
    private float mPositionOffset;

    public TabPageIndicator3(Context context) {
        this(context, null);
    }

    public TabPageIndicator3(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        setWillNotDraw(false);
    }

    /** The number of tabs the line moves across. */
    public void setTitleCount(int count) {
        mTitleCount = count;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        // no title tabs of its own: only the line is drawn
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        mPositionOffset = 0;
        invalidate();
        super.onPageSelected(position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTitleCount <= 0) {
            return;
        }
        float tabWidth = (float) getWidth() / mTitleCount;
        float left = getScrollX() + (mPosition + mPositionOffset) * tabWidth;
        canvas.drawRect(left, 0, left + tabWidth, getHeight(), mPaint);
    }
}
