// Stand-in for the device's media store (the "media" provider that MediaStore and the stand-in
// MediaManagerStore name), used by StartCamera under Robolectric, whose own media provider refuses
// the _data column. One table of files takes the columns the program inserts, gives images media
// type 1 and videos 3, and answers the program's queries on them. A URI that ends in a row's id
// (content://media/external/images/media/12) means that row alone; a delete also removes the rows'
// _data files, as the platform's does.
package com.htc.camera.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.io.File;

public class StandInMediaStore extends ContentProvider {
	private SQLiteDatabase m_Database;

	@Override
	public boolean onCreate() {
		// An in-memory database. Its rows last only as long as this provider.
		m_Database = SQLiteDatabase.create(null);
		m_Database.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, media_type INTEGER, favorite INTEGER, htc_type INTEGER,"
				+ " datetaken INTEGER, mime_type TEXT, orientation INTEGER, width INTEGER, height INTEGER)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Copied so that putting media_type leaves the caller's values unchanged.
		values = new ContentValues(values);
		String mimeType = values.getAsString("mime_type");
		// A "video/" MIME type gives 3. Any other type, or no MIME type, gives 1.
		values.put("media_type", (mimeType != null && mimeType.startsWith("video/") ? 3 : 1));
		for (String column : values.keySet()) {
			try {
				// Each key the program inserts becomes an untyped column the first time it
				// appears.
				m_Database.execSQL("ALTER TABLE files ADD COLUMN " + column);
			} catch (SQLiteException e) {
				// The column is there already.
			}
		}
		return ContentUris.withAppendedId(uri, m_Database.insert("files", null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return m_Database.query("files", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return m_Database.update("files", values, where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The same URI and selection pick the same rows here as in the delete below, so each row's
		// file is removed before its row.
		try (Cursor rows = query(uri, new String[] { "_data" }, selection, selectionArgs, null)) {
			while (rows.moveToNext()) {
				if (rows.getString(0) != null) {
					new File(rows.getString(0)).delete();
				}
			}
		}
		return m_Database.delete("files", where(uri, selection), whereArgs(uri, selectionArgs));
	}

	/**
	 * Only an all-digit last segment counts as an id: ".../media/12" does, ".../media" does not.
	 */
	private static boolean hasId(Uri uri) {
		return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
	}

	private static String where(Uri uri, String selection) {
		if (!hasId(uri)) {
			return selection;
		}
		// The parentheses keep an OR in the caller's selection under the id: "_id = ? AND (a OR
		// b)".
		return (selection == null || selection.isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")");
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (!hasId(uri)) {
			return selectionArgs;
		}
		// The id comes first because "_id = ?" comes first in the clause; the caller's arguments
		// follow in their own order.
		String[] args = new String[1 + (selectionArgs != null ? selectionArgs.length : 0)];
		args[0] = uri.getLastPathSegment();
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return args;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
