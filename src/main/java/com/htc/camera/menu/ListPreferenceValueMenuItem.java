/*
 * Child row for one value of a ListPreferenceMenuItem: a click runs the base radio handling, then
 * hands its value to the owner, which stores it and refreshes.
 */
package com.htc.camera.menu;

import com.htc.camera.HTCCamera;

final class ListPreferenceValueMenuItem extends RadioButtonMenuItem {
	private final ListPreferenceMenuItem m_Owner;
	private final String m_Value;

	ListPreferenceValueMenuItem(final HTCCamera context,
			final ListPreferenceMenuItem owner,
			final String value) {
		super(context);
		m_Owner = owner;
		m_Value = value;
	}

	@Override
	protected boolean onClicked() {
		super.onClicked();
		m_Owner.onSubItemClicked(this, m_Value);
		return false;
	}
}
