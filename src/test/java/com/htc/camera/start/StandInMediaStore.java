// Stand-in for the device's media store (the "media" provider that MediaStore and the stand-in
// MediaManagerStore name), used by StartCamera under Robolectric, whose own media provider refuses
// the _data column. One table of files takes the columns the program inserts, gives images media
// type 1 and videos 3, and answers the program's queries on them.
package com.htc.camera.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class StandInMediaStore extends ContentProvider {
	private SQLiteDatabase m_Database;

	@Override
	public boolean onCreate() {
		m_Database = SQLiteDatabase.create(null);
		m_Database.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, media_type INTEGER, favorite INTEGER, htc_type INTEGER,"
				+ " datetaken INTEGER, mime_type TEXT, orientation INTEGER, width INTEGER, height INTEGER)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		String mimeType = values.getAsString("mime_type");
		values.put("media_type", (mimeType != null && mimeType.startsWith("video/") ? 3 : 1));
		for (String column : values.keySet()) {
			try {
				m_Database.execSQL("ALTER TABLE files ADD COLUMN " + column);
			} catch (SQLiteException e) {
				// The column is there already.
			}
		}
		return ContentUris.withAppendedId(uri, m_Database.insert("files", null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return m_Database.query("files", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return m_Database.update("files", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return m_Database.delete("files", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
