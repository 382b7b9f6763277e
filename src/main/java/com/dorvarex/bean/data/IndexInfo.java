/*
 * Holds display settings and two item lists; theme_style defaults to 801, template_type to 1 and
 * both chat icons to empty strings.
 */
package com.dorvarex.bean.data;

import java.util.List;

public class IndexInfo {

	public String theme_filler;
	public String theme_bg_photo;
	public int theme_style = 801;  //主题风格
	public String theme_logo;

	public int template_type = 1;  //首页导航图标的选择

	public String android_chat_icon = "";
	public String ios_chat_icon = "";
	
	public String font_color;
	
	public List<Top_data> top_data;  //轮播图
	public List<Main_data> main_data;
}
