/*
 * Stores chat messages in one SQLite table behind a content provider that answers only
 * CONTENT_URI. Inserts stamp a date when none is given and notify observers; queries sort oldest
 * first unless told otherwise and register their cursor on CONTENT_URI, so lists re-query after an
 * insert or delete. Rows cannot be updated, and the columns are fixed by the helper's CREATE
 * statement.
 */
package com.dorvarex.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 聊天记录的ContentProvider：把在线咨询收发的消息存在本地SQLite中。
 * FragmentOnline插入收到的消息，OnlineTalkActivity / OnlineTalkHistoryActivity按userFlag查询和删除。
 */
public class ChatProvider extends ContentProvider {

	public static final String AUTHORITY = "com.lanrelix.russula.provider.Chats";
	public static final String TABLE_NAME = "chats";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dorvarex.chat";

	/** 默认按时间先后排列，新消息在最后 */
	public static final String DEFAULT_SORT_ORDER = "date ASC, _id ASC";

	private static final String DATABASE_NAME = "chat.db";
	private static final int DATABASE_VERSION = 1;

	private static final int MESSAGES = 1;

	/**
	 * Only the whole table is matched; a URI with a row id appended is rejected by getType,
	 * insert, query and delete alike.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MESSAGES);
	}

	private ChatDatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new ChatDatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		if (URI_MATCHER.match(uri) != MESSAGES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return CONTENT_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (URI_MATCHER.match(uri) != MESSAGES) {
			throw new IllegalArgumentException("Cannot insert into URI: " + uri);
		}
		// Copies the values so adding the date never changes the caller's object; null values give
		// a row with only the date set.
		ContentValues values = (initialValues != null) ? new ContentValues(
				initialValues) : new ContentValues();
		if (!values.containsKey("date")) {
			values.put("date", System.currentTimeMillis());
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure instead of throwing, so the check below
		// turns that into an SQLException for the caller.
		long rowId = db.insert(TABLE_NAME, null, values);
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		// The returned URI is CONTENT_URI with the new _id appended, e.g. .../chats/42 for row 42.
		Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(uri, null);
		return rowUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (URI_MATCHER.match(uri) != MESSAGES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		String orderBy = TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER
				: sortOrder;
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
				orderBy);
		if (c != null) {
			// 新消息入库后，列表的游标收到通知并重新查询
			c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Messages are only added or removed; any update call fails.
		throw new UnsupportedOperationException("Cannot update URI: " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) != MESSAGES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// A null selection deletes every row of the table; the count is returned even when it is
		// zero, and observers are notified either way.
		int count = db.delete(TABLE_NAME, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * 建表：一行一条消息
	 */
	private static class ChatDatabaseHelper extends SQLiteOpenHelper {

		ChatDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "date INTEGER, "
					+ "from_me INTEGER, "
					+ "jid TEXT, "
					+ "message TEXT, "
					+ "read INTEGER, "
					+ "type INTEGER, "
					+ "duration INTEGER, "
					+ "imagewidth INTEGER, "
					+ "imageheight INTEGER, "
					+ "longitude TEXT, "
					+ "latitude TEXT, "
					+ "pid TEXT, "
					+ "userFlag TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Moving to a new DATABASE_VERSION drops the table, so all stored chat history is lost
			// on upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
