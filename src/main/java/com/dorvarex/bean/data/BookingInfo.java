/*
 * Plain holder of ten public String fields with no behaviour; every field stays null until
 * assigned.
 */
package com.dorvarex.bean.data;

public class BookingInfo
{
	public String realname;
	
	public String age;
	
	public String mobile_phone;
	
	public String visitor_id;
	
	public String subject;
	
	public String expert;
	
	public String address;
	
	public String medical_time;
	
	public String user_id;
	
	public String app_id;
}
