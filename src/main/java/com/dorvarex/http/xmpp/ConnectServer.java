/*
 * Builds a Smack connection configuration and opens a socket to the XMPP server, returning the
 * connection or null if connect throws. The static method takes the host as an argument, and the
 * instance method uses OpenfireServer.getHost. Both use CLIENT_PORT, require TLS and turn off
 * SASL, and neither logs in.
 */
package com.dorvarex.http.xmpp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class ConnectServer {
	

	// Connects to the Openfire server; returns null on failure
	public static XMPPConnection connectServer(String server) {
		ConnectionConfiguration connConfig = new ConnectionConfiguration(
				server, OpenfireServer.CLIENT_PORT);
		connConfig.setSASLAuthenticationEnabled(false);
		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		connConfig.setCompressionEnabled(false);
		// Unlike the no-argument version, this one also turns off compression, refuses self-signed
		// certificates and verifies the certificate chain.
		connConfig.setSelfSignedCertificateEnabled(false);
														
		connConfig.setSASLAuthenticationEnabled(false);
		connConfig.setVerifyChainEnabled(true);
		
		XMPPConnection connection = new XMPPConnection(connConfig);
		try {
			 // Only connects; logging in is a separate step on the returned connection.
			 connection.connect();
		} catch (XMPPException e) {
			e.printStackTrace();
			connection = null;
		}
		
		return connection;
	}
	
		// Connects to the default Openfire server; returns null on failure
		public XMPPConnection connectServer() {
			ConnectionConfiguration connConfig = new ConnectionConfiguration(OpenfireServer.getHost(), OpenfireServer.CLIENT_PORT);
			connConfig.setSASLAuthenticationEnabled(false);
			connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			
			XMPPConnection connection = new XMPPConnection(connConfig);
			try {
				 connection.connect();
			} catch (XMPPException e) {
				e.printStackTrace();
				connection = null;
			}
			return connection;
		}
}
