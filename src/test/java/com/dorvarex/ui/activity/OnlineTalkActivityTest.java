package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.Backend;
import com.dorvarex.application.MyApplication;
import com.dorvarex.cache.CacheUid;
import com.dorvarex.http.HttpGetMyAccessToken;
import com.dorvarex.http.HttpGetUid;
import com.dorvarex.http.xmpp.ChatClient;
import com.dorvarex.http.xmpp.ConnectServer;
import com.dorvarex.http.xmpp.OpenfireServer;
import com.dorvarex.photoview.SimpleSampleActivity;
import com.dorvarex.ui.fragment.FragmentOnline;
import com.dorvarex.util.MD5Util;
import com.lanrelix.russula.R;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat against this machine's Prosody (tools/prosody.sh) and the backend stand-in: the chat tab
 * logs in, and a second XMPP client plays the clinic in the visitor's room.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTalkActivityTest {

	private static boolean xmppChecked;
	private ActivityController<OnlineTalkActivity> talkScreen;
	private OnlineTalkActivity talk;
	private XMPPConnection clinic;

	/** Starts Prosody with the project's config unless one listens on 5222 (as .ci/run's does). */
	static synchronized void startXmpp() throws Exception {
		if (xmppChecked) {
			return;
		}
		boolean running;
		try (Socket s = new Socket("127.0.0.1", OpenfireServer.CLIENT_PORT)) {
			running = true;
		} catch (Exception e) {
			running = false;
		}
		ProcessBuilder pb = new ProcessBuilder("bash", "tools/prosody.sh", running ? "setup" : "start").inheritIO();
		pb.environment().put("JAVA_HOME", System.getProperty("java.home")); // trust its CA in this JVM
		assertEquals("tools/prosody.sh failed", 0, pb.start().waitFor());
		if (!running) {
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					new ProcessBuilder("bash", "tools/prosody.sh", "stop").start().waitFor();
				} catch (Exception e) {
					// nothing left to stop
				}
			}));
		}
		xmppChecked = true;
	}

	/**
	 * The chat tab of the main screen, as the app opens it, up to the talk screen logged in: the tab
	 * logs in, and the talk screen, whose intent was made before that login, logs in once more as the
	 * same visitor (Prosody ends the tab's older session).
	 */
	private void openChat() throws Exception {
		closeTalk(); // a start again: the earlier talk screen is gone
		Backend.start();
		startXmpp();
		// FragmentOnline keeps the application of the JVM's first test in static fields
		ReflectionHelpers.setStaticField(FragmentOnline.class, "mContext", RuntimeEnvironment.getApplication());
		ReflectionHelpers.setStaticField(FragmentOnline.class, "mContentResolver",
				RuntimeEnvironment.getApplication().getContentResolver());
		FragmentOnline.isLogin = false;
		MainTabActivity main = WelcomeActivityTest.startMainTab(info -> { }); // the app's start
		main.mTabHost.setCurrentTab(1); // the chat tab, as its tab's click does
		Backend.waitFor(() -> FragmentOnline.isLogin);
		String visitor = FragmentOnline.username;
		XMPPConnection tabs = ReflectionHelpers.getField(MyApplication.fragmentOnline, "mConn");
		final Exception[] ended = new Exception[1];
		tabs.addConnectionListener(new AbstractConnectionListener() {
			@Override
			public void connectionClosedOnError(Exception e) {
				ended[0] = e;
			}
		});
		talk = openTalk(shadowOf(main).getNextStartedActivity());
		assertEquals(visitor, FragmentOnline.username);
		// the tab's session ends with a conflict that Smack takes as such: it makes no new login, which would end the talk's
		Backend.waitFor(() -> ended[0] != null);
		assertEquals("conflict", ((XMPPException) ended[0]).getStreamError().getCode());
		assertEquals(FragmentOnline.username, new CacheUid().getUid());
		assertEquals(FragmentOnline.username + "_15@conference.chatserver.example", FragmentOnline.mChatRoom);
	}

	/** The talk screen's back button, and the screen closes. */
	private void closeTalk() {
		if (talkScreen != null) {
			talk.findViewById(R.id.left_btn).performClick();
			assertTrue(talk.isFinishing());
			talkScreen.pause().stop().destroy();
		}
	}

	/** The talk screen of an intent that says "not logged in", once its own login is done. */
	private OnlineTalkActivity openTalk(Intent open) throws Exception {
		talkScreen = Robolectric.buildActivity(OnlineTalkActivity.class, open).setup();
		assertTrue(!FragmentOnline.isLogin);
		Backend.waitFor(() -> FragmentOnline.isLogin);
		return talkScreen.get();
	}

	@After
	public void closeClinic() {
		if (clinic != null) {
			clinic.disconnect();
		}
	}

	/** The clinic's side: another caller's visitor account of the stand-in, in the room the app joined. */
	private MultiUserChat clinicJoins() throws Exception {
		return clinicJoins(FragmentOnline.mChatRoom, null);
	}

	/** As above, in the given room under the given name (null: "clinic_" and its visitor id). */
	private MultiUserChat clinicJoins(String roomName, String nick) throws Exception {
		String guest = new JSONObject(HttpGetMyAccessToken.getMyAccessToken().getValue()).getString("access_token");
		String id;
		try (InputStream in = new URL(Backend.start() + "/chat/visitor_id.json?access_token=" + guest).openStream()) {
			id = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("visitor_id");
		}
		clinic = ConnectServer.connectServer(OpenfireServer.getHost());
		assertTrue(new ChatClient(clinic).login(id, MD5Util.EncoderByMd5(id)));
		MultiUserChat room = new MultiUserChat(clinic, roomName);
		room.join(nick != null ? nick : "clinic_" + id);
		assertTrue(!id.equals(FragmentOnline.username));
		return room;
	}

	/** The next message from the app's user in the room, as JSON (the app's tasks run meanwhile). */
	private JSONObject nextFromVisitor(final MultiUserChat room) throws Exception {
		final String from = FragmentOnline.mChatRoom + "/" + FragmentOnline.username;
		final Message[] got = new Message[1];
		Backend.waitFor(() -> {
			Message m = room.pollMessage();
			if (m != null && from.equals(m.getFrom()) && m.getBody() != null) {
				got[0] = m;
			}
			return got[0] != null;
		});
		return new JSONObject(got[0].getBody());
	}

	/** The talk list's position of the message (fromMe 1: the user's, 0: the clinic's), -1 while it has none. */
	private int row(String message, int fromMe) {
		if (talk.adapter == null) {
			return -1;
		}
		Cursor c = talk.adapter.getCursor();
		for (int i = 0; i < talk.adapter.getCount(); i++) {
			c.moveToPosition(i);
			if (message.equals(c.getString(c.getColumnIndex("message"))) && c.getInt(c.getColumnIndex("from_me")) == fromMe) {
				return i;
			}
		}
		return -1;
	}

	/** Runs the step with the backend out of reach, and the screen says that the sending failed. */
	private static void failsToUpload(Runnable step) throws Exception {
		String kept = System.getProperty("backend.url");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort());
		}
		try {
			ShadowToast.reset();
			step.run();
			Backend.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("backend.url", kept);
		}
	}

	/** Types the text into the talk screen and sends it. */
	private void send(String text) {
		((EditText) talk.findViewById(R.id.msg_input)).setText(text);
		talk.findViewById(R.id.msg_send).performClick();
	}

	@Test
	public void exchangesTextWithTheClinicAndTheNotificationGoesOnWithTheSameTalk() throws Exception {
		openChat();
		MultiUserChat room = clinicJoins();
		EditText input = (EditText) talk.findViewById(R.id.msg_input);
		View send = talk.findViewById(R.id.msg_send);
		input.setText("");
		assertEquals("an empty text has no send button", View.GONE, send.getVisibility());
		input.append("你好\"医生\"");
		talk.findViewById(R.id.face_btn).performClick(); // the emoji panel: its first face
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager faces = (ViewPager) talk.findViewById(R.id.vp_emoji);
		((GridView) faces.getChildAt(0)).performItemClick(null, 0, 0);
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		send.performClick();
		JSONObject sent = nextFromVisitor(room);
		assertEquals("你好\"医生\"[微笑]", sent.getString("content"));
		assertEquals(0, sent.getInt("type"));
		assertEquals("", input.getText().toString());
		Backend.waitFor(() -> row("你好\"医生\"[微笑]", 1) >= 0); // the first text shows

		// the clinic answers while the chat is in the background; the notification's tap goes on with it
		String visitor = FragmentOnline.username;
		closeTalk();
		MyApplication.isNotification = true;
		room.sendMessage(new JSONObject().put("content", "请说[大笑]").put("type", 0).toString());
		NotificationManager notifications = (NotificationManager) talk.getSystemService(Context.NOTIFICATION_SERVICE);
		Backend.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("请说[大笑]", n.tickerText.toString());
		talk = openTalk(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(visitor, FragmentOnline.username);
		Backend.waitFor(() -> row("请说[大笑]", 0) >= 0);
		View row = talk.adapter.getView(row("请说[大笑]", 0), null, (ListView) talk.findViewById(R.id.msg_listView));
		Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.tv_chatcontent)).getText();
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		send("好的");
		assertEquals("好的", nextFromVisitor(room).getString("content"));
	}

	@Test
	public void aLoggedInUserStartingAgainIsTheSameVisitorAndFindsTheEarlierTalk() throws Exception {
		Backend.start();
		MyInfoActivityTest.logIn();
		openChat();
		String visitor = FragmentOnline.username;
		MultiUserChat room = clinicJoins();
		send("第一句");
		nextFromVisitor(room);
		Backend.waitFor(() -> row("第一句", 1) >= 0);

		openChat(); // the next start: the kept login, a new token
		assertEquals(visitor, FragmentOnline.username);
		talk.findViewById(R.id.talk_record).performClick(); // 聊天记录
		OnlineTalkHistoryActivity history = Robolectric.buildActivity(OnlineTalkHistoryActivity.class,
				shadowOf(talk).getNextStartedActivityForResult().intent).setup().get();
		Backend.waitFor(() -> history.adapter != null);
		assertEquals(1, history.adapter.getCount());
		Cursor c = history.adapter.getCursor();
		c.moveToFirst();
		assertEquals("第一句", c.getString(c.getColumnIndex("message")));
	}

	@Test
	public void aRoomThatRefusesTheJoinIsNoLogin() throws Exception {
		Backend.start();
		startXmpp();
		MyInfoActivityTest.logIn(); // a user keeps one visitor
		String visitor = new JSONObject(HttpGetUid.getGetUid().getValue()).getString("visitor_id");
		clinicJoins(visitor + "_15@conference.chatserver.example", visitor); // its name is taken in its room
		ReflectionHelpers.setStaticField(FragmentOnline.class, "mContext", RuntimeEnvironment.getApplication());
		ReflectionHelpers.setStaticField(FragmentOnline.class, "mContentResolver",
				RuntimeEnvironment.getApplication().getContentResolver());
		FragmentOnline.isLogin = false;
		ShadowToast.reset();
		MainTabActivity main = WelcomeActivityTest.startMainTab(info -> { });
		main.mTabHost.setCurrentTab(1); // the chat tab
		Backend.waitFor(() -> FragmentOnline.isLogin || ShadowToast.showedToast("连接客服失败.."));
		assertFalse(FragmentOnline.isLogin);
	}

	@Test
	public void sendsAnAlbumPictureThroughTheStandInAndOpensTheClinicsPicture() throws Exception {
		openChat();
		MultiUserChat room = clinicJoins();
		File picture = new File(talk.getCacheDir(), "album.png");
		Files.copy(new File("stubs/backend/files/pic_green.png").toPath(), picture.toPath());
		talk.findViewById(R.id.photo).performClick();
		Intent pick = shadowOf(talk).getNextStartedActivityForResult().intent;
		shadowOf(talk).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		JSONObject sent = nextFromVisitor(room);
		assertEquals(1, sent.getInt("type"));
		assertTrue(sent.getInt("image_width") > 0 && sent.getInt("image_height") > 0);
		String url = sent.getString("content");
		try (InputStream in = new URL(url).openStream()) {
			assertTrue("the stand-in keeps the picture", in.read(new byte[16]) > 0);
		}

		room.sendMessage(sent.toString()); // the clinic's picture
		Backend.waitFor(() -> row(url, 0) >= 0);
		ListView list = (ListView) talk.findViewById(R.id.msg_listView);
		talk.adapter.getView(row(url, 0), null, list).findViewById(R.id.container_chatcontent).performClick();
		Intent open = shadowOf(talk).getNextStartedActivity();
		assertEquals(url, open.getStringExtra("path"));
		SimpleSampleActivity photo = Robolectric.buildActivity(SimpleSampleActivity.class, open).setup().get();
		ImageView view = (ImageView) photo.findViewById(R.id.iv_photo);
		Backend.waitFor(() -> view.getDrawable() != null);

		// the clinic's text in the row that showed its picture opens nothing
		room.sendMessage(new JSONObject().put("content", "收到").put("type", 0).toString());
		Backend.waitFor(() -> row("收到", 0) >= 0);
		View pictureRow = talk.adapter.getView(row(url, 0), null, list);
		shadowOf(talk).clearNextStartedActivities();
		talk.adapter.getView(row("收到", 0), pictureRow, list).findViewById(R.id.container_chatcontent).performClick();
		assertNull(shadowOf(talk).getNextStartedActivity());

		// a camera that gives back only its small picture, which the media store does not take: nothing to send
		talk.findViewById(R.id.camera).performClick();
		Intent capture = shadowOf(talk).getNextStartedActivityForResult().intent;
		shadowOf(talk).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888)));
		// an upload that fails sends nothing
		talk.findViewById(R.id.photo).performClick();
		Intent again = shadowOf(talk).getNextStartedActivityForResult().intent;
		failsToUpload(() -> shadowOf(talk).receiveResult(again, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture))));
		send("图片没发出去");
		assertEquals("图片没发出去", nextFromVisitor(room).getString("content"));
	}

	@Test
	public void aCancelledRecordingIsDroppedAFailedVoiceUploadSendsNothingAndASecondTapStopsAVoice() throws Exception {
		openChat();
		MultiUserChat room = clinicJoins();
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		assertFalse("a key the screen has no use for is left to the system", talk.onKeyDown(volume.getKeyCode(), volume));

		talk.findViewById(R.id.sound_btn).performClick(); // hold to talk
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		talk.findViewById(R.id.btn_rcd).getLocationInWindow(at);
		final float x = at[0] + 10, y = at[1] + 10;
		View recording = talk.findViewById(R.id.rcChat_popup);
		talk.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		assertEquals(View.VISIBLE, recording.getVisibility());
		talk.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, y, 0)); // a call comes in
		assertEquals(View.GONE, recording.getVisibility());

		// the next recording, over a second long, whose upload fails
		talk.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		assertEquals(View.VISIBLE, recording.getVisibility());
		Thread.sleep(1100);
		failsToUpload(() -> talk.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0)));
		send("没说出来");
		assertEquals("没说出来", nextFromVisitor(room).getString("content"));

		// the clinic's voice: a tap plays it, a second one stops it
		String voice = Backend.start() + "/files/uploads/clinic.amr";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(talk, Uri.parse(voice)), new ShadowMediaPlayer.MediaInfo(5000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		room.sendMessage(new JSONObject().put("content", voice).put("voice_length", 5).put("type", 2).toString());
		Backend.waitFor(() -> row(voice, 0) >= 0);
		ListView list = (ListView) talk.findViewById(R.id.msg_listView);
		View bubble = talk.adapter.getView(row(voice, 0), null, list).findViewById(R.id.container_chatcontent);
		bubble.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		bubble.performClick();
		for (ShadowMediaPlayer player : players) {
			assertTrue(player.getState() != ShadowMediaPlayer.State.STARTED);
		}
	}
}
