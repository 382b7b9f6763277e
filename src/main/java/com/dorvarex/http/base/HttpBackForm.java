/*
 * Defines the status codes that MyHttpClient stores in MyHttpBack, plus a lookup from each code to
 * a user-facing Chinese message that is filled once when the class loads.
 */
package com.dorvarex.http.base;

import android.util.SparseArray;

public class HttpBackForm {
	public static final int SUCCESS = 0;
	public static final int NETWORKERROR = 1;
	public static final int SERVICEERROR = 2;
	public static final int CLIENTPROTOCOLERROR = 3;
	public static final int IOERROR = 4;

	private static final String SUCCESSTR = "";
	private static final String NETWORKERRORSTR = "网络连接不可用";
	private static final String SERVICEERRORSTR = "连接服务器异常";
	private static final String CLIENTPROTOCOLERRORSTR = "客户端协议异常";
	private static final String IOERRORSTR = "数据读取异常";

	/**
	 * Keys are the five codes 0 to 4, appended in ascending order as SparseArray.append expects;
	 * get on any other code returns null.
	 */
	public static final SparseArray<String> array = new SparseArray<String>();
	static {
		array.append(SUCCESS, SUCCESSTR);
		array.append(NETWORKERROR, NETWORKERRORSTR);
		array.append(SERVICEERROR, SERVICEERRORSTR);
		array.append(CLIENTPROTOCOLERROR, CLIENTPROTOCOLERRORSTR);
		array.append(IOERROR, IOERRORSTR);
	}
}
