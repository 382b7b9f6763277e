/*
 * Holds two Main_data lists and one Top_data list, null until assigned.
 */
package com.dorvarex.bean.data;

import java.util.List;

public class ListCategory {

	public List<Main_data> category_list;
	public List<Top_data> recommend;
	public List<Main_data> article_list;
}
