/*
 * Closes the camera menu and flags it for relayout when the observed property enters the given
 * value.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

class CameraMenuCloseTrigger extends Trigger {
    private final CameraMenuUI menuUI;

    CameraMenuCloseTrigger(CameraMenuUI menuUI, Property<?> observeProp, Object value) {
        super(observeProp, value, false);
        this.menuUI = menuUI;
        // Runs only after menuUI is assigned, because onEnter dereferences it.
        checkInitialValue();
    }

    @Override
    protected void onEnter() {
        // Avoids a repeat close while CLOSING or CLOSED.
        if (menuUI.mMenuState != CameraMenuUI.MenuState.CLOSING && menuUI.mMenuState != CameraMenuUI.MenuState.CLOSED) {
            menuUI.closeCameraMenuUI();
        }
        menuUI.m_IsRelayoutNeeded = true;
    }
}
