/*
 * Closes the camera menu when the observed property enters the given value, unless a
 * non-user-defined mode was just created while the menu was not closed.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

class CameraMenuNewModeTrigger extends Trigger {
    private final CameraMenuUI menuUI;

    CameraMenuNewModeTrigger(CameraMenuUI menuUI, Property<?> observeProp, Object value) {
        super(observeProp, value, false);
        this.menuUI = menuUI;
        checkInitialValue();
    }

    @Override
    protected void onEnter() {
        // Both flags are cleared on every entry, so mNeedToShowNewCreateMode suppresses only one
        // close.
        if (!menuUI.mNeedToShowNewCreateMode) {
            menuUI.closeCameraMenuUI();
        }
        menuUI.mNeedToShowNewCreateMode = false;
        menuUI.mHiddenCaptureModeActivityStarted = false;
    }
}
