package com.dorvarex.tablinepagerindictor.data;

/**
 * The title of one page of a tabbed pager, as its tab shows it.
 */
public class TitleStruct {

	public String title;

	public TitleStruct(String title) {
		this.title = title;
	}
}
