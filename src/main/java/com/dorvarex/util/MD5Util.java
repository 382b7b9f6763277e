/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as 32 uppercase hexadecimal
 * characters; main prints one sample hash.
 */
package com.dorvarex.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	
	public static String EncoderByMd5(String str) {
		try {
			// 确定计算方法 
			byte[] bytes = str.getBytes(Constants.UTF8);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			StringBuffer buf = new StringBuffer();
			md5.update(bytes);
			// digest()返回16字节的md5 hash值
			byte digest[] = md5.digest();
			int i = 0;
			for (int n = 0; n < digest.length; n++) {
				i = digest[n];
				// Java bytes are signed, so a byte of -1 becomes 255 to give its unsigned value.
				if (i < 0) {
					i = i + 256;
				}
				// Pads values below 16 so that every byte yields two digits: 10 becomes "0a", not
				// "a".
				if (i < 16) {
					// 如果是十六进制的0f，默认情况下则把0f之前的0丢掉了，但实际情况是要有这个0。
					buf.append("0");
				}
				// 将整型十进制的hash值转换成十六进制。输出最后的MD5
				buf.append(Integer.toHexString(i));
			}
			return buf.toString().toUpperCase() ;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Both failure paths only print the stack trace and then return an empty string.
		return "" ;
	}

	public static void main(String[] agr) {
		String value = MD5Util.EncoderByMd5("110223") ;
		System.out.println(value) ;
	}
}
