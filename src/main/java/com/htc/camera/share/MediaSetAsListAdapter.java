/*
 * Builds the "set as" target list for one media item and turns a chosen row into a launch intent.
 * At construction it queries the package manager for three fixed targets (contact photo attach,
 * footprint, wallpaper) and appends the matches in that order to the base adapter's list.
 * createIntent reads the row's ExternalAppInfo by position and builds an explicit intent carrying
 * the item's URI and MIME type.
 */
package com.htc.camera.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.htc.camera.media.MediaInfo;
import com.htc.lib1.mediamanager.MediaManager;

import java.util.ArrayList;

public class MediaSetAsListAdapter extends MediaShareListAdapterBase {

	private final MediaInfo m_MediaInfo;
	
	public MediaSetAsListAdapter(Context context, MediaInfo mediaInfo) {
		super(context);
		
		m_MediaInfo = mediaInfo;		
		// Must run after m_MediaInfo is assigned, because the first query uses the item's MIME
		// type.
		initializeAppInfos();
	}

	public final Intent createIntent(int position) {

		ExternalAppInfo appInfo = getAppInfoList().get(position);
		ActivityInfo activityInfo = appInfo.resolveInfo.activityInfo;

		// When the conversion returns null, the item's own content URI is used instead.
		Uri uri = MediaManager.convertURI_MMPtoMP(m_MediaInfo.contentUri);
		if (null == uri) {
			uri = m_MediaInfo.contentUri;
		}
		
		Intent intent = new Intent(appInfo.action);
		
		intent.addFlags(16777216);
		// Targets exactly the resolved activity, so no chooser is shown and the recorded action
		// goes only to that component.
		intent.setComponent(
				new ComponentName(
						activityInfo.applicationInfo.packageName,
						activityInfo.name));
		intent.setDataAndType(uri, m_MediaInfo.getMimeType());
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		
		// The footprint target also receives the URI in a bundle under "FILE_URI", on top of the
		// data URI and the stream extra.
		if ("com.htc.laputa.lb.action.SET_AS_FOOTPRINT".equals(intent.getAction())) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("FILE_URI", uri);
			intent.putExtras(bundle);
		}

		return intent;
	}

	private void initializeAppInfos() {

		ArrayList<ExternalAppInfo> appInfoList = getAppInfoList();
		PackageManager p = getPackageManager();
		Intent intent;

		// htc contact's, com.htc.contacts.AttachImage
		intent = new Intent();
		intent.setClassName("com.htc.contacts", "com.htc.contacts.AttachImage");
		intent.setType(m_MediaInfo.getMimeType());

		// The query names the contacts class directly, but the stored action is the generic
		// attach-image action, and createIntent launches with that stored action.
		appInfoList.addAll(
			ExternalAppInfo.fromResolveInfos(
					p.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY),
					"com.android.contacts.action.ATTACH_IMAGE"));

		// laputa, set as footprint
		intent = new Intent("com.htc.laputa.lb.action.SET_AS_FOOTPRINT");

		appInfoList.addAll(
			ExternalAppInfo.fromResolveInfos(
					p.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY),
					"com.htc.laputa.lb.action.SET_AS_FOOTPRINT"));

		// wallpaper, com.htc.photoenhancer.Wallpaper
		intent = new Intent("com.htc.photoenhancer.SET_WALLPAPER");
		// This query intent gets a fixed content URI and an image type so the target's data filter
		// has something to match; the real item URI is set later in createIntent.
		intent.setDataAndType(Uri.parse("content://media/external/images/media/58"), "image/*");
		intent.putExtra("mimeType", "image/*");
		intent.setClassName("com.htc.album", "com.htc.photoenhancer.Wallpaper");
		
		appInfoList.addAll(
			ExternalAppInfo.fromResolveInfos(
					p.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY),
					"com.htc.photoenhancer.SET_WALLPAPER"));
	}
}
