/*
 * Pairs two MyCity values, province and city, both null until assigned.
 */
package com.dorvarex.bean.data;

public class MyCompanyCity {
	
	public MyCity province;
	public MyCity city;

}
