package com.dorvarex.http.xmpp;

public class OpenfireServer {
	
	/* Server IP */
	public final static String DEFAULT_HOST = "203.0.113.10";

	/** The server the chat connects to: the system property xmpp.host, DEFAULT_HOST without it. */
	public static String getHost() {
		return System.getProperty("xmpp.host", DEFAULT_HOST);
	}
	
	/* Client connection port */
	public final static int CLIENT_PORT = 5222;
	
	/* Client SSL connection port */
	public final static int CLIENT_SSL_PORT = 5223;

}
