/*
 * Contract for home layout variants: createlayout inflates the root view, then initView binds
 * IndexInfo to it and sends item taps to the listener.
 */
package com.dorvarex.ui.fragment.homeLayout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.dorvarex.bean.data.IndexInfo;

public interface IFragmentHomeLayout {
	public View createlayout(LayoutInflater inflater);
	public void initView(View view, IndexInfo index, OnMyItemClickListener l, Activity context);
}
