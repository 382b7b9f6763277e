/*
 * Callback through which home layouts report the adapter position of a tapped item.
 */
package com.dorvarex.ui.fragment.homeLayout;

public interface OnMyItemClickListener {
	public void onMyItemClickListener(int position);
}
