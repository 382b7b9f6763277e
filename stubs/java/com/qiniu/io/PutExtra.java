package com.qiniu.io;

import java.util.HashMap;

/**
 * Stand-in for the Qiniu upload SDK's optional upload settings (com.qiniu.io.PutExtra):
 * checkCrc 1 = have IO.putFile check the stored file against the local one;
 * params = extra text fields ("x:name" -> value) sent along with the file.
 */
public class PutExtra {
	public int checkCrc = 0;
	public HashMap<String, String> params = new HashMap<String, String>();
}
