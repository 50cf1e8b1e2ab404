/*
 * Presents one settings key as an expandable menu row whose children are radio-style value items,
 * one per entry of a string-array resource. Clicking a child writes its value to the camera
 * settings property and re-runs updateContent. updateContent relabels each child, asks
 * checkSubItemVisibility which children to show, checks the one matching the stored value and,
 * when summaries are enabled, copies that child's label into this row's summary.
 */
package com.htc.camera.menu;

import android.content.res.Resources;

import com.htc.camera.HTCCamera;

public class ListPreferenceMenuItem extends MenuItem {
	private final String m_DefaultValue;
	private final int m_DisplayValues;
	private final MenuItem[] m_Items;
	private final String m_PreferenceKey;
	private final Resources m_Resources;
	private final boolean m_showSummary;
	private final String[] m_Values;

	/**
	 * Shows the summary by default. Values are read once here, while display labels are re-read
	 * from their resource id on each update.
	 */
	public ListPreferenceMenuItem(HTCCamera context, String key, int titleRes,
			int valueRes, int displayValueRes, String defaultValue) {
		super(context, titleRes, 0);

		m_PreferenceKey = key;
		m_Resources = context.getResources();
		m_Values = m_Resources.getStringArray(valueRes);
		m_DisplayValues = displayValueRes;
		m_DefaultValue = defaultValue;
		m_showSummary = true;
		// init items
		m_Items = new MenuItem[m_Values.length];
		for (int i = m_Items.length - 1; i >= 0; --i) {
			m_Items[i] = new ListPreferenceValueMenuItem(context, this,
					m_Values[i]);
		}
		setItems(m_Items);
	}

	public ListPreferenceMenuItem(final HTCCamera context,
			final String key,final int titleRes,
			final int valueRes,final int displayValueRes,
			final String defaultValue, boolean isShowSummary) {
		super(context, titleRes, 0);

		m_PreferenceKey = key;
		m_Resources = context.getResources();
		m_Values = m_Resources.getStringArray(valueRes);
		m_DisplayValues = displayValueRes;
		m_DefaultValue = defaultValue;
		m_showSummary = isShowSummary;
		// init items
		m_Items = new MenuItem[m_Values.length];
		for (int i = m_Items.length - 1; i >= 0; --i) {
			m_Items[i] = new ListPreferenceValueMenuItem(context, this,
					m_Values[i]);
		}
		setItems(m_Items);
	}

	/**
	 * Hook for subclasses to hide values; updateContent also unchecks any value hidden here.
	 */
	protected boolean checkSubItemVisibility(
			final MenuItem subItem, String value) {
		return true;
	}

	protected void onSubItemClicked(
			final MenuItem subItem, final String value) {
		((HTCCamera) getContext()).getProperty(
				HTCCamera.PROPERTY_SETTINGS).set(
						m_PreferenceKey, value);
		updateContent();
	}

	@Override
	public void updateContent() {
		// update items visibility
		String[] displayValues = m_Resources.getStringArray(m_DisplayValues);
		String currentValue = ((HTCCamera) getContext()).getProperty(
				HTCCamera.PROPERTY_SETTINGS).getString(
						m_PreferenceKey);
		int valueIndex = -1;
		// Labels are matched to values by index, so the display array must be at least as long as
		// the value array.
		for (int i = m_Values.length - 1; i >= 0; --i) {
			m_Items[i].setTitle(displayValues[i]);
			if (checkSubItemVisibility(m_Items[i], m_Values[i])) {
				if (m_Values[i].equals(currentValue)) {
					m_Items[i].setChecked(true);
					valueIndex = i;
				} else {
					m_Items[i].setChecked(false);
				}
				m_Items[i].setVisibility(true);
			} else {
				m_Items[i].setChecked(false);
				m_Items[i].setVisibility(false);
			}
		}
		if(m_showSummary){
			// If the stored value is missing, null or hidden, the first visible child is checked
			// and its label shown instead, without writing the setting; e.g. with values a, b, c
			// and b stored but hidden, a's label is shown.
			if (valueIndex < 0) {
				for (int i = 0; i < m_Items.length; ++i) {
					if (m_Items[i].isVisible()) {
						setSummary(displayValues[i]);
						m_Items[i].setChecked(true);
						break;
					}
				}
			} else {
				setSummary(displayValues[valueIndex]);
			}
		}
		super.updateContent();
	}
}
