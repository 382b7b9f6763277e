/*
 * Stand-in for com.viewpagerindicator.TabPageIndicator2, a tab strip the app uses that the
 * published ViewPagerIndicator 2.4.1 lacks.
 * Made on the library's TabPageIndicator: one tab per page title, tapping a tab turns the pager,
 * page changes are forwarded to the listener given with setOnPageChangeListener; the title of the
 * page shown is coloured.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A TabPageIndicator whose titles are centred in their tabs, the current one in colour and the
 * others in grey.
 */
public class TabPageIndicator2 extends TabPageIndicator {
    private static final int SELECTED_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int NORMAL_COLOR = Color.rgb(0x42, 0x42, 0x42);

    public TabPageIndicator2(Context context) {
        this(context, null);
    }

    public TabPageIndicator2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        if (getChildCount() == 0) {
            return;
        }
        // the tabs are the children of the strip's one child
        ViewGroup tabLayout = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setGravity(Gravity.CENTER);
                ((TextView) tab).setTextColor(i == item ? SELECTED_COLOR : NORMAL_COLOR);
            }
        }
    }
}
