/*
 * Holds two Main_data lists and a Top_data list, all null until set.
 */
package com.dorvarex.bean.data;

import java.util.List;

public class FlipDetailInfo {

	public List<Main_data> category_list;
	public List<Top_data> recommend;
	public List<Main_data> article_list;
}
