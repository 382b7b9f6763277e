package com.dorvarex.tablinepagerindictor.data;

import android.view.View;

/**
 * The content of one page of a tabbed pager: the view the page shows.
 */
public class ContentStruct {

	public View view;

	public ContentStruct() {
	}
}
