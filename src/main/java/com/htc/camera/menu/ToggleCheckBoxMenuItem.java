/*
 * Check box preference with on and off labels that stops refreshing from its setting while
 * disabled and unchecks itself when it becomes disabled.
 */
package com.htc.camera.menu;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;

// check box preference that only apply check status if it is enabled
public class ToggleCheckBoxMenuItem extends CheckBoxPreferenceMenuItem {
    public ToggleCheckBoxMenuItem(HTCCamera activity, String propertyKey, int titleId) {
        super(activity, propertyKey, titleId, R.string.on_capital, R.string.off_capital);
    }
    
    @Override
    public void updateContent() {
        if (isEnabled())
            super.updateContent();
    }
    
    @Override
    protected void onEnabledChanged(boolean newEnabled) {
        // Unchecks before the base handler runs, so the base sees the unchecked state.
        if (!newEnabled) {
            setChecked(false);
        }
        super.onEnabledChanged(newEnabled);
    }
}
