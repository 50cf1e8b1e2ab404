/*
 * Builds a list row by inflating a layout resource, keeping its color icon and two-line text
 * views, and hiding the divider line; the setters then push an icon drawable or a single line of
 * primary text into those kept views.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemColorIcon;
import com.htc.lib1.useragree.R;

public class AppListItem extends RelativeLayout
{
	private final HtcListItemColorIcon m_ColorIcon;
	private final HtcListItem2LineText m_TextView;

	public AppListItem(Context context)
	{
		super(context);
		View v = LayoutInflater.from(context).inflate(R.layout.g2_camera_applist_item, null);
		// The layout is inflated with no parent, so the row supplies full width and content height
		// here.
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.m_ColorIcon = ((HtcListItemColorIcon)v.findViewById(R.id.icon));
		this.m_TextView = ((HtcListItem2LineText)v.findViewById(R.id.title));
		v.findViewById(R.id.divider_line).setVisibility(View.GONE);
	}

	public final void setImageDrawable(Drawable drawable)
	{
		this.m_ColorIcon.setColorIconImageDrawable(drawable);
	}

	public final void setText(CharSequence text)
	{
		this.m_TextView.setPrimaryText(text);
		// Each call hides the secondary line, so the row only ever shows the primary text.
		this.m_TextView.setSecondaryTextVisibility(View.GONE);
	}
}
