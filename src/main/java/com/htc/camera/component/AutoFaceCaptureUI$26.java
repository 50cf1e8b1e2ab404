/*
 * Logs each new value of the watched boolean property. It then either opens the owner's user
 * agreement dialog or posts message 10011 to the owner.
 */
package com.htc.camera.component;

import com.htc.camera.LOG;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;

/**
 * Reacts to voice capture being enabled or disabled.
 */
class AutoFaceCaptureUI$26 extends DynamicPropertyChangedListener<Boolean> {
    final AutoFaceCaptureUI owner;
    
    AutoFaceCaptureUI$26(AutoFaceCaptureUI ui, PropertySource self, String copyPrefix) {
        super(self, copyPrefix);
        owner = ui;
    }
    
    @Override
    protected void onPropertyChanged(PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
        LOG.V(owner.TAG, "isVoiceCaptureEnabled:" + args.newValue);

        // The dialog opens only when the value is true and the activity's preview has started. A
        // false value, or true before preview start, takes the message path instead.
        if (args.newValue && owner.getCameraActivity().isPreviewStarted.getValue()) {
            owner.showUserAgreeDialog();
        } else {
            owner.sendMessage(owner, 10011, 0,0,null,true);
        }
    }
    
}
