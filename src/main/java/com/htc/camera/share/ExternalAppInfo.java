/*
 * Pairs a resolved activity with the intent action to launch it with, plus a fake flag that the
 * two-argument constructor sets to false; fromResolveInfos wraps each entry of a query result, in
 * order, using one shared action.
 */
package com.htc.camera.share;

import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public final class ExternalAppInfo {

	public final String action;
	public final boolean isFake;
	public final ResolveInfo resolveInfo;
	
	public ExternalAppInfo(ResolveInfo resolveInfo, String action) {
		this(resolveInfo, action, false);
	}

	public ExternalAppInfo(ResolveInfo resolveInfo, String action, boolean isFake) {
		this.action = action;
		this.isFake = isFake;
		this.resolveInfo = resolveInfo;
	}

	public static List<ExternalAppInfo> fromResolveInfos(
			List<ResolveInfo> resolveInfos, String action) {

		ArrayList<ExternalAppInfo> result = new ArrayList<ExternalAppInfo>();
		
		// A null query result gives an empty list rather than null, so callers can pass it
		// straight to addAll.
		if (resolveInfos != null) {
			for (int i = 0, iEnd = resolveInfos.size(); i < iEnd; ++i) {
				ResolveInfo resolveInfo = resolveInfos.get(i);
				result.add(new ExternalAppInfo(resolveInfo, action));
			}
		}

		return result;
	}

}
