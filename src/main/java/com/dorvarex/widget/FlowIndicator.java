package com.dorvarex.widget;

import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * Indicator that follows a Gallery, updated through item-selection and scroll callbacks.
 */
public interface FlowIndicator extends AdapterView.OnItemSelectedListener {
    /**
     * Set the gallery this indicator follows.
     */
    public void setViewFlow(Gallery view);

    /**
     * The scroll position has been changed. Indicators should reposition
     * themselves.
     */
    public void onScrolled(int h, int v, int oldh, int oldv);
}
