/*
 * Holds public String fields plus a nested MyCompanyCity and a MyAddress list; with no methods,
 * every field stays null until set.
 */
package com.dorvarex.bean.data;

import java.util.List;

public class CustomerInfo {

	public String app_name;
	public String app_version;

	public String kf_avatar;
	public String kf_telephone;
	public String upload_max_size;

	public String company_name;
	
	public String theme_logo;
	public String theme_bg_photo;
	public String theme_template;
	public String app_id;

	public MyCompanyCity company_city;
	public List<MyAddress> address_list;
}
