/*
 * Builds a DefaultHttpClient with fixed timeouts, the UTF-8 content charset, browser-compatible
 * cookies and no Expect: 100-continue. It routes the client through the carrier proxy when
 * APNManager reports a WAP connection. Each call creates a fresh client and runs a new network
 * check.
 */
package com.dorvarex.http.base;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class HttpClientFactory {
	public static final String CHARSET_ENCODING = HTTP.UTF_8;
	/**
	 * Both values are in milliseconds: 10 s to connect and 12 s of socket silence while waiting
	 * for data.
	 */
	private static final int ConnectionTimeout = 10 * 1000;
	private static final int SoTimeout = 12 * 1000;

	public static DefaultHttpClient createHttpClient(Context context) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		setConnectionParams(context, httpClient.getParams());
		return httpClient;
	}

	private static void setConnectionParams(Context context, HttpParams params) {
		HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeout);
		HttpConnectionParams.setSoTimeout(params, SoTimeout);

		params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET,
				CHARSET_ENCODING);
		// With this off, the request body is sent at once instead of waiting for the server's
		// interim continue reply.
		params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		// 将Cookie策略设置为浏览器模式
		params.setParameter(ClientPNames.COOKIE_POLICY,
				CookiePolicy.BROWSER_COMPATIBILITY);

		APNManager manager = new APNManager(context);
		manager.checkNetworkType();
		// isUseWap is only true after a default proxy host was found, so the host and port passed
		// below come from that check.
		if (manager.isUseWap()) {
			HttpHost host = new HttpHost(manager.getProxy(),
					Integer.valueOf(manager.getPort()));
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
		}
	}
}
