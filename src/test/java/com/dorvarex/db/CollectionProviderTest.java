/*
 * Exercises the favourites provider: rows are inserted, counted by column with
 * Constants.PROJECTION_IN, and one is deleted by the row URI its insert returned, while a row URI
 * for insert and an unknown path must throw. The second test writes a different app_db_flag into
 * the collection_db preferences and recreates the provider. The first recreation empties the
 * table, and a second one with no new flag keeps what was saved since.
 */
package com.dorvarex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorvarex.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourites store: what its URIs query, take and delete, and its version flag. */
@RunWith(RobolectricTestRunner.class)
public class CollectionProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private Uri save(String title, String photo) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("photo", photo);
		values.put("type_desc", "文章");
		return resolver.insert(CollectionProvider.CONTENT_URI, values);
	}

	/**
	 * Counts the rows matching a selection; a null selection with no arguments counts every row.
	 */
	private int count(String selection, String... args) {
		Cursor cursor = resolver.query(CollectionProvider.CONTENT_URI, Constants.PROJECTION_IN, selection, args, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	@Test
	public void rowsAreFoundByTheirColumnsNewestFirstAndDeletedOneByItsUri() {
		Uri first = save("甲", "a.png");
		save("乙", "b.png");
		save("丙", "a.png");
		// 甲 and 丙 share a.png, so two rows match.
		assertEquals(2, count(" photo = ? ", "a.png"));
		Cursor all = resolver.query(CollectionProvider.CONTENT_URI, null, null, null, null);
		all.moveToFirst();
		// With no sort order given, the first row is 丙, the last one inserted.
		assertEquals("丙", all.getString(all.getColumnIndex("title")));
		assertEquals("文章", all.getString(all.getColumnIndex("type_desc")));
		all.close();

		assertEquals(1, resolver.delete(first, null, null));
		// A second delete of the same row URI finds nothing and returns 0 rather than throwing.
		assertEquals(0, resolver.delete(first, null, null));
		assertEquals(1, count(" photo = ? ", "a.png"));
		assertEquals(2, count(null));
		try {
			// A URI naming one row cannot take an insert and throws IllegalArgumentException.
			resolver.insert(first, new ContentValues());
			fail("a row's own URI takes no new row");
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.query(Uri.parse("content://" + CollectionProvider.AUTHORITY + "/other"), null, null, null, null);
			fail("an unknown URI");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void anotherDatabaseFlagStartsTheStoreAnew() {
		save("甲", "a.png");
		// commit writes at once, so the provider created next already sees the older flag.
		RuntimeEnvironment.getApplication().getSharedPreferences("collection_db", Context.MODE_PRIVATE).edit()
				.putString("app_db_flag", "older").commit();
		Robolectric.setupContentProvider(CollectionProvider.class, CollectionProvider.AUTHORITY);
		// The flag differed from the provider's, so the earlier row is gone.
		assertEquals(0, count(null));
		save("乙", "b.png");
		Robolectric.setupContentProvider(CollectionProvider.class, CollectionProvider.AUTHORITY);
		// The row survives the next recreation, which requires the first reset to have stored the
		// current flag.
		assertEquals(1, count(null));
	}
}
