/*
 * Holds one named request parameter whose value is a string, a file or a byte array. The
 * constructor used fixes the type, and only the matching getter returns a value; the others return
 * null.
 */
package com.dorvarex.http.base;

import java.io.File;

public class MyHttpParam {
	
	private String name;
	private File valueFile;
	private String valueStr;
	private byte[] valueData;
	/**
	 * MyHttpClient checks this value to decide between a file part and a text part.
	 */
	private int type;
	
	public static final int stringType = 0;
	public static final int fileType = 1;
	public static final int dataType = 2;
	
	public MyHttpParam (String name, String value) {
		this.name = name;
		this.valueStr = value;
		type = stringType;
	}
	
	public MyHttpParam (String name, File value) {
		this.name = name;
		this.valueFile = value;
		type = fileType;
	}
	
	public MyHttpParam (String name, byte[] value) {
		this.name = name;
		this.valueData = value;
		type = dataType;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValueStr() {
		return valueStr;
	}
	
	public File getValueFile() {
		return valueFile;
	}
	public byte[] getValueData() {
		return valueData;
	}
	
	public int getType() {
		return type;
	}
}
