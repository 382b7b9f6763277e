package com.tencent.mm.sdk.platformtools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weixin (WeChat) SDK's picture helper that the home screens use to show
 * pictures: it really downloads the picture.
 */
public class BackwardSupportUtil {

	public static class BitmapFactory {

		/** The picture at url, or null when there is none or it can't be had. */
		public static Bitmap getBitmapFromURL(String url) {
			if (url == null || url.length() == 0) {
				return null;
			}
			HttpURLConnection conn = null;
			InputStream in = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				in = conn.getInputStream();
				return android.graphics.BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
