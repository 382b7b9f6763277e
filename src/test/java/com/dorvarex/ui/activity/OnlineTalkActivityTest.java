package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.Backend;
import com.dorvarex.application.MyApplication;
import com.dorvarex.cache.CacheUid;
import com.dorvarex.http.HttpGetUid;
import com.dorvarex.http.xmpp.ChatClient;
import com.dorvarex.http.xmpp.ConnectServer;
import com.dorvarex.http.xmpp.OpenfireServer;
import com.dorvarex.photoview.SimpleSampleActivity;
import com.dorvarex.ui.fragment.FragmentOnline;
import com.dorvarex.util.MD5Util;
import com.lanrelix.russula.R;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

/**
 * The chat against this machine's Prosody (tools/prosody.sh) and the backend stand-in: the chat tab
 * logs in, and a second XMPP client plays the clinic in the visitor's room.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTalkActivityTest {

	private static boolean xmppChecked;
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

	/** The chat tab of the main screen, as the app opens it, up to the talk screen logged in. */
	@Before
	public void openChat() throws Exception {
		Backend.start();
		startXmpp();
		// FragmentOnline keeps the application of the JVM's first test in static fields
		ReflectionHelpers.setStaticField(FragmentOnline.class, "mContext", RuntimeEnvironment.getApplication());
		ReflectionHelpers.setStaticField(FragmentOnline.class, "mContentResolver",
				RuntimeEnvironment.getApplication().getContentResolver());
		FragmentOnline.isLogin = false;
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.mTabHost.setCurrentTab(1); // the chat tab, as its tab's click does
		Backend.waitFor(() -> FragmentOnline.isLogin);
		Intent open = shadowOf(main).getNextStartedActivity();
		// its intent, made while the tab logged in, says "not logged in": the talk screen logs in once more
		talk = Robolectric.buildActivity(OnlineTalkActivity.class, open).setup().get();
		assertTrue(!FragmentOnline.isLogin);
		Backend.waitFor(() -> FragmentOnline.isLogin);
		assertEquals(FragmentOnline.username, new CacheUid().getUid());
		assertEquals(FragmentOnline.username + "_15@conference.chatserver.example", FragmentOnline.mChatRoom);
	}

	@After
	public void closeClinic() {
		if (clinic != null) {
			clinic.disconnect();
		}
	}

	/** The clinic's side: a visitor account of the stand-in, in the room the app joined. */
	private MultiUserChat clinicJoins() throws Exception {
		String id = new JSONObject(HttpGetUid.getGetUid().getValue()).getString("visitor_id");
		clinic = ConnectServer.connectServer(OpenfireServer.getHost());
		assertTrue(new ChatClient(clinic).login(id, MD5Util.EncoderByMd5(id)));
		MultiUserChat room = new MultiUserChat(clinic, FragmentOnline.mChatRoom);
		room.join("clinic_" + id);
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

	/** The talk list's position of the clinic's message, -1 while it has none. */
	private int clinicRow(String message) {
		if (talk.adapter == null) {
			return -1;
		}
		Cursor c = talk.adapter.getCursor();
		for (int i = 0; i < talk.adapter.getCount(); i++) {
			c.moveToPosition(i);
			if (message.equals(c.getString(c.getColumnIndex("message"))) && c.getInt(c.getColumnIndex("from_me")) == 0) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void exchangesTextWithTheClinic() throws Exception {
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

		MyApplication.isNotification = true;
		room.sendMessage(new JSONObject().put("content", "请说[大笑]").put("type", 0).toString());
		Backend.waitFor(() -> clinicRow("请说[大笑]") >= 0);
		View row = talk.adapter.getView(clinicRow("请说[大笑]"), null, (ListView) talk.findViewById(R.id.msg_listView));
		Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.tv_chatcontent)).getText();
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		Notification n = shadowOf((NotificationManager) talk.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("请说[大笑]", n.tickerText.toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(OnlineTalkActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void sendsAnAlbumPictureThroughTheStandInAndOpensTheClinicsPicture() throws Exception {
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
		Backend.waitFor(() -> clinicRow(url) >= 0);
		ListView list = (ListView) talk.findViewById(R.id.msg_listView);
		talk.adapter.getView(clinicRow(url), null, list).findViewById(R.id.container_chatcontent).performClick();
		Intent open = shadowOf(talk).getNextStartedActivity();
		assertEquals(url, open.getStringExtra("path"));
		SimpleSampleActivity photo = Robolectric.buildActivity(SimpleSampleActivity.class, open).setup().get();
		ImageView view = (ImageView) photo.findViewById(R.id.iv_photo);
		Backend.waitFor(() -> view.getDrawable() != null);
	}
}
