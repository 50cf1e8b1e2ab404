/*
 * Logs a boolean labelled isActivityPausing. When it turns true, the owner's m_Controller is asked
 * to cancel taking a picture. A false value, or a null controller, leads to nothing beyond the
 * log.
 */
package com.htc.camera.component;

import com.htc.camera.LOG;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$8 implements PropertyChangedListener<Boolean> {
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$8(AutoFaceCaptureUI ui) {
        owner = ui;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
        LOG.V(owner.TAG, "isActivityPausing:" + String.valueOf(args.newValue));
        if (args.newValue && owner.m_Controller != null) {
            // Cancel the pending capture when the activity is pausing
            owner.m_Controller.cancelTakingPicture();
        }
    }
}
