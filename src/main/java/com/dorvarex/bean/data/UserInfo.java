/*
 * Holds twelve public String fields plus a MyPhoto in avatar; with no methods, every field stays
 * null until assigned.
 */
package com.dorvarex.bean.data;

public class UserInfo
{
	public String uname;
	public String user_type;
	public String area;
	public String gender;
	public String is_marry;
	public String weight;
	public String height;
	public String telephone;
	public String bloodtype;
	public String uid;
	public MyPhoto avatar;
	public String birthday;
	public String trade;

}
