/*
 * List adapter backed by one mutable list of ExternalAppInfo that subclasses fill through
 * getAppInfoList. Count, item, id and view all read that list by position. Each row shows the
 * resolved activity's icon and label, loaded through the context's package manager.
 */
package com.htc.camera.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.camera.widget.AppListItem;

import java.util.ArrayList;

public abstract class MediaShareListAdapterBase extends BaseAdapter {

	private final ArrayList<ExternalAppInfo> m_AppInfoList = new ArrayList<ExternalAppInfo>();
	private final Context m_Context;

	protected MediaShareListAdapterBase(Context context) {
		// The context is required because the package manager and every row view come from it.
		if (null == context) {
			throw new IllegalArgumentException("context is NULL in MediaShareListAdapterBase()");
		}

		m_Context = context;
	}

	protected final ArrayList<ExternalAppInfo> getAppInfoList() {
		return m_AppInfoList;
	}

	public final Context getContext() {
		return m_Context;
	}

	@Override
	public int getCount() {
		return m_AppInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_AppInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// ExternalAppInfo does not override hashCode, so the id is the entry's identity hash.
		return m_AppInfoList.get(position).hashCode();
	}

	protected final PackageManager getPackageManager() {
		return m_Context.getPackageManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		AppListItem listItem;

		if (null == convertView) {
			listItem = new AppListItem(getContext());
		} else {
			// A recycled view is cast directly, so it must be an AppListItem created by this
			// adapter.
			listItem = (AppListItem) convertView;
		}

		ExternalAppInfo appInfo = m_AppInfoList.get(position);
		PackageManager packageManager = getPackageManager();

		listItem.setImageDrawable(
				appInfo.resolveInfo.loadIcon(packageManager));
		listItem.setText(
				appInfo.resolveInfo.loadLabel(packageManager));

		return (view = listItem);
	}

}
