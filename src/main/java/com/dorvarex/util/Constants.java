package com.dorvarex.util;

public class Constants 
{	
	/** 此字段是数据库标记 ，如果想更新数据库则改变此值*/
	public static final String APP_DB_FLAG = "xx15"  ;  

	/**
	 * The backend's base address: the system property "backend.url" where it is set (runs and
	 * tests point it at a local server), else the product's own server.
	 */
	public static String getBackendUrl() {
		return System.getProperty("backend.url", "http://www.backend.example");
	}
	
	//SinaWeibo
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Must match the callback address registered for the Weibo app, or OAuth authorization is
	 * rejected.
	 */
	public static final String REDIRECT_URL = "http://www.sina.com";

	/**
	 * One comma-separated scope value with no spaces.
	 */
	public static final String SCOPE =
			"email,direct_messages_read,direct_messages_write," +
					"friendships_groups_read,friendships_groups_write," +
					"statuses_to_me_read,follow_app_official_microblog," + 
					"invitation_write";
	
	
	/**
	 * Charset name in the form String.getBytes accepts.
	 */
	public static final String UTF8 = "utf-8";
	/**
	 * 缓冲区大小
	 * */
	public static final int BUFFER_SIZE = 8192;
	
	/**
	 * 数据库检索字段列
	 * */
	public static final String[] PROJECTION_IN = new String[] { 
		"_id",
		"date",
		"app_id",
		"body",
		"category_id",
		"current_dir",
		"detail_link",
		"is_last",
		"link", 
		"name", 
		"next_template",
		"photo",
		"share_link", 
		"share_link_wx", 
		"show_type",
		"sub_title",
		"subname",
		"template",
		"time",
		"title",
		"type", 
		"uid" };
	
}
