/*
 * Keeps favourite articles in SQLite behind a content provider serving the whole table and single
 * rows by _id. Single-row URIs are handled by putting an _id test in front of the caller's
 * selection and the id in front of its arguments, so query, update and delete share one path. On
 * creation the database file is deleted when the flag kept in preferences differs from
 * Constants.APP_DB_FLAG, then the flag is saved. Deletes and updates notify observers only when
 * they touched a row; inserts only when they added one.
 */
package com.dorvarex.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvarex.util.Constants;

/**
 * The user's favourite articles, in SQLite: the columns of Constants.PROJECTION_IN plus
 * type_desc. CONTENT_URI lists and takes rows; CONTENT_URI/<_id> is one row. The store is made
 * anew whenever Constants.APP_DB_FLAG changes.
 */
public class CollectionProvider extends ContentProvider {
	public static final String AUTHORITY = "com.lanrelix.russula.provider.Collection";
	public static final String TABLE_NAME = "collection";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	private static final String DATABASE_NAME = "collection.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PREFERENCES_NAME = "collection_db";
	private static final String KEY_DB_FLAG = "app_db_flag";
	private static final String DEFAULT_SORT_ORDER = "_id DESC";

	private static final int COLLECTIONS = 1;
	private static final int COLLECTION_ID = 2;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, COLLECTIONS);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", COLLECTION_ID);
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		Context context = getContext();
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Runs before the helper opens anything, so the next open makes a new empty table; on a
		// first install the stored flag is null and this branch also runs.
		if (!Constants.APP_DB_FLAG.equals(preferences.getString(KEY_DB_FLAG, null))) {
			context.deleteDatabase(DATABASE_NAME);
			preferences.edit().putString(KEY_DB_FLAG, Constants.APP_DB_FLAG).commit();
		}
		mOpenHelper = new DatabaseHelper(context);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (URI_MATCHER.match(uri)) {
		case COLLECTIONS:
			break;
		case COLLECTION_ID:
			// For CONTENT_URI/7 with selection "title = ?" and args {"a"}, this yields "_id = ?
			// AND (title = ?)" with args {"7", "a"}.
			selection = whereWithId(selection);
			selectionArgs = argsWithId(uri, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null,
				TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != COLLECTIONS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(TABLE_NAME, null, values != null ? values : new ContentValues());
		if (rowId < 0) {
			// A failed insert gives null instead of an exception, so callers must check the
			// result.
			return null;
		}
		Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		// Observers are told the new row's URI, not CONTENT_URI.
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (URI_MATCHER.match(uri)) {
		case COLLECTIONS:
			break;
		case COLLECTION_ID:
			selection = whereWithId(selection);
			selectionArgs = argsWithId(uri, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count = mOpenHelper.getWritableDatabase().delete(TABLE_NAME, selection, selectionArgs);
		// No notification when nothing matched, so watching lists are not re-queried for nothing.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (URI_MATCHER.match(uri)) {
		case COLLECTIONS:
			break;
		case COLLECTION_ID:
			selection = whereWithId(selection);
			selectionArgs = argsWithId(uri, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count = mOpenHelper.getWritableDatabase().update(TABLE_NAME, values, selection,
				selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case COLLECTIONS:
			return "vnd.android.cursor.dir/vnd.lanrelix.collection";
		case COLLECTION_ID:
			return "vnd.android.cursor.item/vnd.lanrelix.collection";
		default:
			// Unknown URIs give null here, while the other methods throw.
			return null;
		}
	}

	private static String whereWithId(String selection) {
		// The caller's selection is wrapped in parentheses so an OR inside it cannot widen the
		// match beyond the one _id.
		return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private static String[] argsWithId(Uri uri, String[] selectionArgs) {
		// parseId reads the last path segment; the "#" pattern in URI_MATCHER already ensures it
		// is a number.
		String id = String.valueOf(ContentUris.parseId(uri));
		if (selectionArgs == null || selectionArgs.length == 0) {
			return new String[] { id };
		}
		String[] args = new String[selectionArgs.length + 1];
		// The id goes first because its placeholder comes first in the clause built by
		// whereWithId.
		args[0] = id;
		System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		return args;
	}

	/** Makes the table: _id a row number, every other column text. */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
			// Skips _id so it is not declared twice; e.g. PROJECTION_IN {"_id", "title"} gives
			// "CREATE TABLE collection (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,
			// type_desc TEXT)".
			for (String column : Constants.PROJECTION_IN) {
				if (!"_id".equals(column)) {
					sql.append(", ").append(column).append(" TEXT");
				}
			}
			sql.append(", type_desc TEXT)");
			db.execSQL(sql.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table and every saved favourite with it.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
