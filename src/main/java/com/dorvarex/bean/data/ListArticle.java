/*
 * Holds two Top_data lists, both null until assigned.
 */
package com.dorvarex.bean.data;

import java.util.List;

public class ListArticle {

	public List<Top_data> article_list;
	public List<Top_data> recommend;
}
