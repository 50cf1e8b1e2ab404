/*
 * Check box row bound to a boolean entry in the camera settings under a given key. The stored
 * value is read into the checked state on each content update and written back after each click.
 * The summary switches between an on and an off string resource.
 */
package com.htc.camera.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;

public class CheckBoxPreferenceMenuItem extends CheckBoxMenuItem
{

	private final String m_PreferenceKey;
	private final int m_SummaryOn;
	private final int m_SummaryOff;
	

	public CheckBoxPreferenceMenuItem(HTCCamera camera, String preferenceKey, int titleId)
	{
		this(camera, preferenceKey, titleId, R.string.on_capital, R.string.off_capital);
	}
	
	public CheckBoxPreferenceMenuItem(HTCCamera camera, String preferenceKey, int titleId, int summaryOnId, int summaryOffId)
	{
		// A summary id of zero is passed up because the summary is chosen per state each time the
		// row is drawn.
		super(camera, titleId, 0);
		this.m_PreferenceKey = preferenceKey;
		this.m_SummaryOn = summaryOnId;
		this.m_SummaryOff = summaryOffId;
	}
	
	@Override
	protected View getViewOverride(Context context, LayoutInflater inflater, int position, View convertView)
	{
		View view = super.getViewOverride(context, inflater, position, convertView);

		// Update summary text for the checked state
		ItemViewInfo itemViewInfo = (ItemViewInfo)view.getTag();
		
		if (itemViewInfo.textViews != null) {
			int summaryResId = isChecked() == true ? m_SummaryOn : m_SummaryOff;
			// A zero resource id for the current state hides the whole text view, title included.
			if (summaryResId != 0)
				super.setText(itemViewInfo.textViews, this.getTitle(), summaryResId);
			else
				itemViewInfo.textViews.setVisibility(View.GONE);
		}
		
		return view;
	}

	@Override
	protected boolean onClicked()
	{
		// The parent toggles the state first, so the value written to the settings is the new one.
		super.onClicked();
		((HTCCamera)this.getContext()).getProperty(HTCCamera.PROPERTY_SETTINGS).set(m_PreferenceKey, this.isChecked());
		return false;
	}
	
	@Override
	public void updateContent() {
		// Reads the stored value before the parent update, so the row reflects what is saved.
		this.setChecked(((HTCCamera)this.getContext()).getProperty(HTCCamera.PROPERTY_SETTINGS).getBoolean(m_PreferenceKey));		
		super.updateContent();
	}

}
