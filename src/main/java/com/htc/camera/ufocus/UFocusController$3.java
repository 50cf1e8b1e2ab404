/*
 * Runs once the auto-focus component is available. It stores the component in the controller's
 * m_AutoFocusController and registers four listeners on it, for focus distance, focus step, focus
 * finished and focus cancelled. Each of these forwards to the controller only while UFocus is
 * active.
 */
package com.htc.camera.ufocus;

import com.htc.camera.IAutoFocusController;
import com.htc.camera.component.Component;

class UFocusController$3 implements Component.ComponentGetCallback<IAutoFocusController> {
    final /*synthetic*/ UFocusController this$0;

    UFocusController$3(UFocusController ufocuscontroller) {
        this.this$0 = ufocuscontroller;
    }

    @Override
    public void onComponentGot(IAutoFocusController component, Object tag) {
        // Registration goes through this field, so it must be set first. If this method runs
        // again, another set of listeners is added and the earlier ones are not removed.
        this.this$0.m_AutoFocusController = component;
        this.this$0.m_AutoFocusController.addPropertyChangedCallback(IAutoFocusController.PROPERTY_FOCUS_DISTANCE, new UFocusController$3$1(this));
        this.this$0.m_AutoFocusController.addPropertyChangedCallback(IAutoFocusController.PROPERTY_FOCUS_STEP, new UFocusController$3$2(this));
        this.this$0.m_AutoFocusController.autoFocusFinishedEvent.addHandler(new UFocusController$3$3(this));
        this.this$0.m_AutoFocusController.autoFocusCanceledEvent.addHandler(new UFocusController$3$4(this));
    }
}
