/*
 * Inserts chat rows for two userFlag values through the content resolver and reads them back
 * filtered by userFlag. The provider must return each user's rows by date, with an undated row
 * last, and a delete must touch only the selected user's rows.
 */
package com.dorvarex.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The chat's kept messages: per user (userFlag), in the order they came. */
@RunWith(RobolectricTestRunner.class)
public class ChatProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private void keep(String userFlag, String text, Long date) {
		ContentValues values = new ContentValues();
		values.put("message", text);
		values.put("userFlag", userFlag);
		// A null date leaves the column unset; the test below expects such a row to come after the
		// dated ones.
		if (date != null) {
			values.put("date", date);
		}
		resolver.insert(ChatProvider.CONTENT_URI, values);
	}

	private List<String> messages(String userFlag) {
		List<String> out = new ArrayList<String>();
		// No sort order is passed, so the order checked is the provider's own default.
		try (Cursor c = resolver.query(ChatProvider.CONTENT_URI, new String[] { "message" }, "userFlag = ?", new String[] { userFlag }, null)) {
			while (c.moveToNext()) {
				out.add(c.getString(0));
			}
		}
		return out;
	}

	@Test
	public void keepsEachUsersMessagesInTheOrderTheyCame() {
		keep("u1", "第二条", 2000L);
		keep("u2", "别人的", 1500L);
		keep("u1", "第一条", 1000L);
		keep("u1", "刚收到", null);
		// Inserted as 2000, 1500 for u2, 1000, then undated, u1 reads back 1000, 2000 and then the
		// undated row.
		assertEquals(List.of("第一条", "第二条", "刚收到"), messages("u1"));
		// The delete returns the count of u1's rows, three, and leaves u2's single row.
		assertEquals(3, resolver.delete(ChatProvider.CONTENT_URI, "userFlag = ?", new String[] { "u1" }));
		assertEquals(List.of("别人的"), messages("u2"));
	}
}
