/*
 * Serves a read-only content provider whose one matched path, "features" under authority
 * "com.htc.camera", answers queries with a one-row cursor of device capability values. query runs
 * the URI through the static UriMatcher and, on a match, hands the caller's projection to
 * queryFeatures. queryFeatures fills the row from FeatureConfig and DisplayDevice checks. insert,
 * update, delete and getType do nothing and return null or 0.
 */
package com.htc.camera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class CameraContentProvider extends ContentProvider {

	// [Static fields]-----------------------------------------------------------------------------
	private static final UriMatcher m_UriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	// [Static constructors]-----------------------------------------------------------------------
	static {
		m_UriMatcher.addURI("com.htc.camera", "features", 0);
	}
	
	// [Public methods]----------------------------------------------------------------------------
	@Override
	public boolean onCreate() {
		LOG.V("CameraContentProvider", "onCreate()");
		// Returning true reports successful creation; nothing is opened here.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		LOG.V("CameraContentProvider", "query() - URI : " + uri);
		Cursor cursor = null;
		switch (m_UriMatcher.match(uri)) {
		case 0:
			cursor = queryFeatures(projection, selection, selectionArgs);
			break;
			
		default:
			LOG.E("CameraContentProvider", "query() - Unknown URI");
			break;
		}
		// Null for an unknown URI, or when queryFeatures receives a null projection.
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
    
	/**
	 * Send camera features back to client as a single row holding the requested fields.
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @return MatrixCursor with the requested fields, or null if no projection is given
	 */
	private Cursor queryFeatures(String[] projection, String selection, String[] selectionArgs) {


		MatrixCursor cursor = null;
		MatrixCursor.RowBuilder row = null;
		if (projection != null) {
			// Columns keep the projection's order even though the loop walks from the last entry,
			// because RowBuilder.add places each value by column name.
			cursor = new MatrixCursor(projection);
			for (int i = projection.length - 1; i >= 0; --i) {
				String field = projection[i];
				if (field != null) {
					// The row is created lazily, so a projection holding only null entries gives a
					// cursor with zero rows. Unrecognised fields leave their column null.
					if (row == null) {
						row = cursor.newRow();
					}
					switch (field) {
					case "raw_capture_support_state":
						LOG.V("CameraContentProvider", "queryFeatures() - Field : " + field);
						if (FeatureConfig.isRawPhotoSupported()) {
							row.add("raw_capture_support_state", Integer.valueOf(1));
						} 
						else {
							row.add("raw_capture_support_state", Integer.valueOf(0));
						}
						break;
					case "dof_features_state":
						LOG.V("CameraContentProvider", "queryFeatures() - Field : " + field);
						if (FeatureConfig.isUFocusSupported()) {
							// The value depends on two checks: 289 with UFocus and a sub camera,
							// 545 with UFocus only, 273 with a sub camera only, and 0 with
							// neither.
							row.add("dof_features_state", 
									Integer.valueOf(DisplayDevice.hasSubCamera() ? 289 : 545));
						} else if (DisplayDevice.hasSubCamera()) {
							row.add("dof_features_state", 
									Integer.valueOf(273));
						} else {
							row.add("dof_features_state", 
									Integer.valueOf(0));
						}
						break;
					default:
						LOG.E("CameraContentProvider", "queryFeatures() - Unknown field : " + field);
						break;
					}
				}
			}
		}
		return cursor;
	}

}
