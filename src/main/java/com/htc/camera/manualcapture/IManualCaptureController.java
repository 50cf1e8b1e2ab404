/*
 * Property keys for the manual capture controller. All three are boolean flags owned by this
 * interface, and each defaults to false.
 */
package com.htc.camera.manualcapture;

import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;

/**
 * Define public interface and property of manual capture controller.
 */
public interface IManualCaptureController extends IComponent {

    static final PropertyKey<Boolean> PROPERTY_IS_MANUAL_CAPTURE_ENABLED = new PropertyKey<Boolean>("IsManualCaptureEnabled", Boolean.class, IManualCaptureController.class, Boolean.valueOf(false));
    static final PropertyKey<Boolean> PROPERTY_IS_MANUAL_EXPOSURE = new PropertyKey<Boolean>("IsManualExposure", Boolean.class, IManualCaptureController.class, Boolean.valueOf(false));
    static final PropertyKey<Boolean> PROPERTY_IS_MANUAL_FOCUS = new PropertyKey<Boolean>("IsManualFocus", Boolean.class, IManualCaptureController.class, Boolean.valueOf(false));
}
