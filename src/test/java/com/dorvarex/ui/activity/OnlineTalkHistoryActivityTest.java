/*
 * Checks the chat history screen against rows written straight into ChatProvider. keep inserts one
 * message as not from the user (from_me 0) under a user flag, and count counts the rows stored
 * under one flag. Each test sets a uid with CacheUid before calling keep, so the flag read by
 * BaseCache.getUserFlag belongs to that uid. The first test checks that the list and its menu's
 * delete touch only the current visitor's rows. The second checks voice playback and a reused row.
 */
package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvarex.Backend;
import com.dorvarex.cache.BaseCache;
import com.dorvarex.cache.CacheUid;
import com.dorvarex.db.ChatProvider;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The chat history: the kept messages of the visitor in use, and its menu's delete. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTalkHistoryActivityTest {

	private static void keep(String userFlag, int type, String text) {
		ContentValues values = new ContentValues();
		values.put("from_me", 0);
		values.put("type", type);
		values.put("message", text);
		values.put("userFlag", userFlag);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ChatProvider.CONTENT_URI, values);
	}

	/**
	 * The selection binds userFlag as an argument, and try-with-resources closes the cursor once
	 * it has been counted.
	 */
	private static int count(String userFlag) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChatProvider.CONTENT_URI,
				null, "userFlag = ?", new String[] { userFlag }, null)) {
			return c.getCount();
		}
	}

	@Test
	public void listsTheVisitorsMessagesAndTheMenuDeletesThemAlone() throws Exception {
		Backend.start();
		// A message under another uid is stored first, so the list must filter by the current
		// visitor rather than show everything.
		new CacheUid().setUid("vother");
		keep(BaseCache.getUserFlag(), 0, "别人的消息");
		new CacheUid().setUid("vmine1");
		keep(BaseCache.getUserFlag(), 0, "第一条");
		keep(BaseCache.getUserFlag(), 0, "第二条[微笑]");

		OnlineTalkHistoryActivity history = Robolectric.buildActivity(OnlineTalkHistoryActivity.class).setup().get();
		// Idling the main looper lets the screen's load finish before the adapter is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, history.adapter.getCount());

		// the menu key, as the window gets it
		history.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		history.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.action_sheet_btnCancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The assertions query by the uid strings themselves: the current visitor's rows are gone
		// and the other visitor's single row stays.
		assertEquals(0, count("vmine1"));
		assertEquals(1, count("vother"));
		assertEquals(0, history.adapter.getCount());
	}

	@Test
	public void aSecondTapStopsTheVoiceAndATextInARecycledRowOpensNothing() throws Exception {
		Backend.start();
		new CacheUid().setUid("vtaps");
		// This URL is never fetched; the MediaInfo registered below gives its data source a 5000
		// ms length so the shadow player can prepare and start.
		String voice = "http://127.0.0.1/uploads/v.amr";
		// The insertion order is taken as the list order: position 0 is the picture, 1 the text
		// and 2 the voice.
		keep(BaseCache.getUserFlag(), 1, "http://127.0.0.1/uploads/p.jpg");
		keep(BaseCache.getUserFlag(), 0, "文字");
		keep(BaseCache.getUserFlag(), 2, voice);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(voice)),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Each created player is collected, so the loop after the second tap checks every player,
		// not only the first.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		OnlineTalkHistoryActivity history = Robolectric.buildActivity(OnlineTalkHistoryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) history.findViewById(R.id.msg_listView);
		View bubble = history.adapter.getView(2, null, list).findViewById(R.id.container_chatcontent);
		bubble.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		bubble.performClick(); // stops it
		for (ShadowMediaPlayer player : players) {
			assertTrue(player.getState() != ShadowMediaPlayer.State.STARTED);
		}

		// the picture's row, scrolled away and reused for the text
		View row = history.adapter.getView(0, null, list);
		// The view built for the picture at position 0 is reused for the text at position 1; a tap
		// on it must start no activity.
		history.adapter.getView(1, row, list).findViewById(R.id.container_chatcontent).performClick();
		assertNull(shadowOf(history).getNextStartedActivity());
	}
}
