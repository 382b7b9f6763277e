/*
 * Runs the online customer-chat tab: each time its view is built it opens the chat activity
 * through the main tab activity, and when not yet logged in it starts a login chain. The chain is
 * TaskGetUid, then an AsyncTask that connects over XMPP, logs in with the uid and its MD5 hash,
 * and joins a per-user group-chat room. Login state, user name, room and chat client are static,
 * so they outlive any one fragment instance. Incoming messages come back through
 * receiveTextMessage, are filtered, stored through ChatProvider and announced with the
 * login-status broadcast. onDestroy drops the connection.
 */
package com.dorvarex.ui.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.ChatMsgEntity;
import com.dorvarex.cache.BaseCache;
import com.dorvarex.cache.CacheUid;
import com.dorvarex.db.ChatProvider;
import com.dorvarex.http.base.CheckNetworkAvailable;
import com.dorvarex.http.xmpp.ChatClient;
import com.dorvarex.http.xmpp.ConnectServer;
import com.dorvarex.http.xmpp.OpenfireServer;
import com.dorvarex.task.TaskGetUid;
import com.dorvarex.ui.activity.MainTabActivity;
import com.dorvarex.ui.activity.OnlineTalkActivity;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.MD5Util;
import com.dorvarex.util.NotificationUtil;
import com.lanrelix.russula.R;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to ChatClient.createChat as the message receiver, so messages from the joined room arrive
 * in receiveTextMessage.
 */
public class FragmentOnline extends Fragment implements ChatClient.IReceiveMessage {

	/**
	 * Action string of the login-status broadcast; the next two constants are the keys of its
	 * boolean status extra and its room-name extra.
	 */
	public static final String BROADCAST_MESSAGE_LOGIN_STATUS = "broadcast_message_login_status_15";
	public static final String BROADCAST_MESSAGE_LOGIN_VALUE = "broadcast_message_login_value";
	public static final String BROADCAST_MESSAGE_LOGIN_CHATROOM = "broadcast_message_login_chatroom";

	private XMPPConnection mConn;
	public static ChatClient mChatClient;
	private String password;
	public static String username = "";
	public static boolean isLogin = false;
	public static String mChatRoom = "";
	/**
	 * The application context backs toasts, broadcasts and the content resolver, so they keep
	 * working when this fragment is detached from its activity.
	 */
	private static Context mContext = MyApplication.getInstance();
	private static ContentResolver mContentResolver = mContext
			.getContentResolver();

	private MainTabActivity mtActivity;

	/**
	 * One static dialog instance shared by every FragmentOnline; it is hidden here only when no
	 * uid comes back.
	 */
	static WaitDialog WaitDialog = new WaitDialog();

	private View rootView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		gotoOnlineTalkActivity();

		View m_rootView = null;
		// The cached view is reused only after a successful login. A View may have only one
		// parent, so it is removed from its old container before it is returned again.
		if (isLogin && rootView != null) {
			ViewGroup parent = (ViewGroup) rootView
					.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			m_rootView = rootView;
		} else {
			if (inflater != null) {
				m_rootView = inflater.inflate(R.layout.fragment_online, null);
			} else {
				m_rootView = LayoutInflater.from(mContext).inflate(
						R.layout.fragment_online, null);
			}

			// Registers this instance in MyApplication before login starts. A failed or skipped
			// login leaves isLogin false, so the next onCreateView inflates and tries again.
			MyApplication.fragmentOnline = FragmentOnline.this;
			if (CheckNetworkAvailable.getNetworkState(mContext) == 0) {
				Toast.makeText(mContext, "网络无连接..", Toast.LENGTH_SHORT).show();
			} else {
				loginOnlineTalk();
			}

			rootView = m_rootView;

		}

		return m_rootView;
	}

	/**
	 * Starts OnlineTalkActivity from the main tab activity with a fade transition and switches the
	 * tab pager back to page 0. This runs on every onCreateView, whether or not the login
	 * succeeded.
	 */
	private void gotoOnlineTalkActivity() {
		mtActivity = MyApplication.mainTabActivity;
		OnlineTalkActivity.startOnlineTalkActivity(mtActivity);
		mtActivity.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		mtActivity.setCurrentPage(0);
	}

	public void loginOnlineTalk() {
		// Cleared first, so onCreateView will not reuse the cached view while this login is still
		// in flight.
		isLogin = false;
		new TaskGetUid(new TaskGetUid.OnTaskGetUidListener() {
			@Override
			public void onTaskGetUid(String uid) {
				if (uid != null) {
					// 服务器返回用户模拟发言id后，接着连接XMMPP进行登陆
					username = uid;
					// The XMPP password is derived from the uid alone, so the uid is all that
					// needs to be known to log in again.
					password = MD5Util.EncoderByMd5(uid);
					// 缓存uid
					new CacheUid().setUid(uid);
					connectServer();
				} else {
					// 未获取到uid
					Toast.makeText(mContext, "暂时无法连接客服，请稍后再试...",
							Toast.LENGTH_SHORT).show();

					WaitDialog.hideDialog(MyApplication.mainTabActivity);
				}
			}
		}).execute();
	}

	/**
	 * 发送xmpp登送自定义广播
	 * 
	 * @param value
	 */
	public void broadcastCustomIntent(boolean value) {
		Intent intent = new Intent();
		intent.putExtra(BROADCAST_MESSAGE_LOGIN_VALUE, value);
		intent.putExtra(BROADCAST_MESSAGE_LOGIN_CHATROOM, mChatRoom);
		intent.setAction(BROADCAST_MESSAGE_LOGIN_STATUS);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 连接客服并登录
	 */
	private void connectServer() {
		// The connect and login run in doInBackground off the UI thread; onPostExecute then joins
		// the room and reports the result on the UI thread.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				// 配置并连接服务器
				mConn = ConnectServer.connectServer(OpenfireServer.getHost());
				if (mConn != null) {
					mChatClient = new ChatClient(mConn);
					// 登录服务器
					return mChatClient.login(username, password);
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The room name is built from the uid: a uid "abc" gives a room starting "abc_15"
				// on the conference host.
				if (result) {// 登录成功
					// 创建聊天室并加入
					mChatRoom = username + "_" + "15"
							+ "@conference.chatserver.example";

					// The room-join result replaces the login result, so the login only counts as
					// successful when both steps succeed.
					result = mChatClient.createChat(username, mChatRoom,
							FragmentOnline.this);
				}
				// Only success sends the broadcast. A null connection, a failed login and a failed
				// room join all end in the same toast.
				if (result) {
					isLogin = true;
					broadcastCustomIntent(isLogin);
				} else {
					isLogin = false;
					Toast.makeText(mContext, "连接客服失败..", Toast.LENGTH_SHORT)
							.show();
				}
			}// end onPostExecute

		}.execute();

	}

	/**
	 * 收到聊天消息
	 */
	@Override
	public void receiveTextMessage(final Message message) {

		// Group-chat messages that carry a urn:xmpp:delay stamp, which rooms add to replayed
		// history, are dropped before they reach the counter.
		String msgType = message.getType().name();
		DelayInfo inf = (DelayInfo) message.getExtension("delay",
				"urn:xmpp:delay");
		if (inf != null && msgType.equals("groupchat"))
			return;

		// 忽略收到的第一条消息
		firstTag++;
		if (firstTag == 1) {
			return;
		}

		// Storage, notification and broadcast all run on the main tab activity's UI thread.
		MyApplication.mainTabActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 收到消息入库
				String from = message.getFrom();
				// Only the last six characters of the sender are kept, and senders of six
				// characters or fewer are not stored at all. For example "room/user42" keeps
				// "user42". fromMe is true only when that tail equals username.
				if (from != null && from.length() > 6) {
					from = from.substring(from.length() - 6, from.length());

					ChatMsgEntity mMsgEntity = new ChatMsgEntity();
					mMsgEntity.name = from;
					mMsgEntity.msg = message.getBody();
					mMsgEntity.date = System.currentTimeMillis();
					mMsgEntity.fromMe = from.equals(username);
					// The type, content, uuid and media fields read further down are whatever
					// format() leaves on the entity.
					mMsgEntity.format();

					// 判断用户是否允许通知
					if (MyApplication.isNotification && !mMsgEntity.fromMe) {
						// 弹出通知
						try {
							JSONObject result = new JSONObject(message.getBody());
							NotificationUtil.startNotifications(mContext,
									result.getString("content"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (message != null) {
						// put data in db
						DelayInfo inf = (DelayInfo) message.getExtension(
								"delay", "urn:xmpp:delay");
						// The delay stamp supplies the time when there is one; otherwise the
						// receive time is used. This value is only used for type 0.
						long time = 0;
						if (inf != null)
							time = inf.getStamp().getTime();
						else
							time = System.currentTimeMillis();

						// 赋值jid
						from = getJabberID(message.getFrom());
						// Type 0 is stored with the computed time and the entity's uuid. Types 1
						// to 3 are stored with the current time and the packet id. Any other type
						// is not stored, but the broadcast below is still sent. Every stored row
						// has read set to 1.
						switch (mMsgEntity.type) {
						case 0:
							addChatMessageToDB(mMsgEntity, from, 1, time,
									mMsgEntity.uuid);
							break;
						case 1:
							// 此ID为多媒体消息id
							addChatMessageToDB(mMsgEntity, from, 1,
									System.currentTimeMillis(),
									message.getPacketID());
							break;
						case 2:
							// 此ID为多媒体消息id
							addChatMessageToDB(mMsgEntity, from, 1,
									System.currentTimeMillis(),
									message.getPacketID());
							break;
						case 3:
							// 此ID为多媒体消息id
							addChatMessageToDB(mMsgEntity, from, 1,
									System.currentTimeMillis(),
									message.getPacketID());
							break;
						default:
							break;
						}

						// 发送登录状态广播
						broadcastCustomIntent(isLogin);
					}

				}
			}
		});
	}

	/**
	 * Instance counter read by receiveTextMessage; it starts at 0, so the first counted message
	 * makes it 1.
	 */
	private int firstTag = 0;

	/**
	 * 消息入库xmpp方法
	 * 
	 * @param pMsgEntity
	 */
	private void addChatMessageToDB(ChatMsgEntity pMsgEntity,
			String pRemote_jid, int pDelivery_status, long pTs, String pPid) {

		ContentValues mContentValues = new ContentValues();
		mContentValues.put("from_me", (pMsgEntity.fromMe ? 1 : 0));
		mContentValues.put("type", pMsgEntity.type);
		mContentValues.put("message", pMsgEntity.content);
		mContentValues.put("duration", pMsgEntity.duration);
		mContentValues.put("imagewidth", pMsgEntity.imageWidth);
		mContentValues.put("imageheight", pMsgEntity.imageHeight);
		mContentValues.put("longitude", pMsgEntity.longitude);
		mContentValues.put("latitude", pMsgEntity.latitude);

		mContentValues.put("jid", pRemote_jid);
		mContentValues.put("read", pDelivery_status);
		mContentValues.put("date", pTs);
		mContentValues.put("pid", pPid);
		mContentValues.put("userFlag", BaseCache.getUserFlag());

		mContentResolver.insert(ChatProvider.CONTENT_URI, mContentValues);
	}

	/**
	 * 剥离聊天室jid
	 * 
	 * @param jabberID
	 * @return
	 */
	private String getJabberID(String jabberID) {
		// Cuts off the resource after the first '/' and lower-cases the rest: "Room@Conf/Nick"
		// becomes "room@conf". A string with no '/' is only lower-cased.
		return jabberID.split("/")[0].toLowerCase();
	}

	@Override
	public void onDestroy() {
		// Disconnects only a live connection. The static mChatClient, isLogin and mChatRoom keep
		// their values.
		if (mConn != null && mConn.isConnected())
			mConn.disconnect();

		super.onDestroy();
	}
}
