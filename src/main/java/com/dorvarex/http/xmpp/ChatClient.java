/*
 * Wraps one XMPP connection, passed in by the caller, for account work and one multi-user chat
 * room. Login, password change and account deletion report failure as false, and registration
 * reports a string status code; each prints the exception instead of throwing it. Registration
 * sends an in-band registration IQ and waits for the reply that carries the same packet ID.
 * createChat joins a room and stores it in muc, and both sendMessage overloads send through that
 * stored room, so createChat must succeed before either is called.
 */
package com.dorvarex.http.xmpp;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInfo;

public class ChatClient {
	/**
	 * Shared by every method; the caller makes the connection before handing it over.
	 */
	private XMPPConnection conn;
	
	public interface IReceiveMessage {
		public void receiveTextMessage(Message message);
	}
	
	/**
	 * Set by createChat and read by both sendMessage overloads; each createChat call replaces the
	 * room held before.
	 */
	private MultiUserChat muc;
	
	public ChatClient(XMPPConnection conn) {
		this.conn = conn;
	}
	
	/**
	 * Returns false when conn.login throws XMPPException, for example on rejected credentials.
	 */
	public boolean login(String username, String password) {
        boolean flag = true;
        try {
            conn.login(username, password);
        } catch (XMPPException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }
	
	/** Returns "0" on no response, "1" on success, "2" on a name conflict, "3" on any other error. */
	public String register(String account, String password) {
		// Starts at "0" so that a missing reply leaves the no-response code.
		String result = "0";
		
		Registration reg = new Registration();
		reg.setType(IQ.Type.SET);
		reg.setTo(OpenfireServer.getHost());
		Map<String, String> attMap = new HashMap<String, String>();
		attMap.put("username", account);
		attMap.put("password", password);
		reg.setAttributes(attMap);

		// The filter matches only IQ packets carrying this request's packet ID. The collector is
		// created before sending so that a quick reply is already queued.
		PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()),new PacketTypeFilter(IQ.class));
		PacketCollector collector = conn.createPacketCollector(filter);

		conn.sendPacket(reg);

		// Waits at most Smack's packet reply timeout and gets null if nothing arrives.
		IQ reply = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		// Stop queuing results
		collector.cancel();
		// Trace: a timeout gives "0", a RESULT reply gives "1", an error whose condition is
		// "conflict" gives "2", and any other error gives "3".
		if (reply == null) {
			Log.e("RegistActivity", "No response from server.");
			result = "0";
		} else if (reply.getType() == IQ.Type.RESULT) {
			result = "1";
		} else {
			if ("conflict".equals(reply.getError().getCondition())) {
				Log.e("RegistActivity", "IQ.Type.ERROR: "
						+ reply.getError().toString());
				result = "2";
			} else {
				Log.e("RegistActivity", "IQ.Type.ERROR: "
						+ reply.getError().toString());
				result = "3";				
			}
		}		
		return result;
	}
	
	/**
	 * Same pattern as login: false only when the account manager throws XMPPException.
	 */
	public boolean changePassword(String password) {
        boolean flag = true;
        try {
        	conn.getAccountManager().changePassword(password);
        } catch (XMPPException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
	}
	
	public boolean deleteAccount() {
        boolean flag = true;
        try {
        	conn.getAccountManager().deleteAccount();
        } catch (XMPPException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
	}
	
	/** Joins a multi-user chat room and forwards its group chat messages; false when the join fails. */
	public boolean createChat(String nick, String roomName, final IReceiveMessage iReceiveMessage) {
		muc = new MultiUserChat(conn, roomName);
		try {
			// If the join throws, the room stays in muc but no listener is added.
			muc.join(nick);
		}catch(XMPPException e) {
			e.printStackTrace();
			return false;
		}
		
		muc.addMessageListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Message message = (Message)packet;
				// Only groupchat messages are forwarded, and messages of other types are dropped.
				if(message.getType().equals(Message.Type.groupchat)) {
					// Looks up the urn:xmpp:delay extension, which marks a message delivered late
					// with its timestamp. It is only logged, and the message is forwarded whether
					// or not it is present.
					DelayInfo timestamp =  (DelayInfo) packet.getExtension("delay", "urn:xmpp:delay");
					if(timestamp!=null){
					Log.e("ChatClient", "(DelayInfo) packet.getExtension: " + timestamp);
					}
					Log.e("ChatClient", "(DelayInfo) packet.getExtension: " + timestamp);
					iReceiveMessage.receiveTextMessage(message);
				}
			}
		});
		return true;
	}
	
	// Sends a chat-type text message addressed to the given JID through the room
	public void sendMessage(String toJID,String text) { 
		Message newMessage = new Message();
		newMessage.setBody(text);
		newMessage.setTo(toJID);
		newMessage.setType(Message.Type.chat);
		try {
			// Send errors are printed, not returned, so the caller cannot tell whether the message
			// went out.
			muc.sendMessage(newMessage);
		}catch(XMPPException e) {
			e.printStackTrace();
		}
	}
	
	// Sends a text message to the room
	public void sendMessage(String text) {
		try {
			muc.sendMessage(text);
		}catch(XMPPException e) {
			e.printStackTrace();
		}
	}
}
