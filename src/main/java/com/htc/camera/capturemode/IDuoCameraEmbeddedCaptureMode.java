package com.htc.camera.capturemode;

import com.htc.camera.base.PropertyKey;

/**
 * <p>Defining interfaces of Duo camera embedded capture mode.</p>
 */
public interface IDuoCameraEmbeddedCaptureMode {

    /**
     * <p>True if switching to DuoCamera is possible.</p>
     */
    public static final PropertyKey<Boolean> PROPERTY_CAN_SWITCH_TO_DUO_CAMERA =
        new PropertyKey<Boolean>("CanSwitchToDuoCamera", Boolean.class, IDuoCameraEmbeddedCaptureMode.class, false);

    /**
     * <p>True if this is the default Duo camera capture mode.</p>
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_DEFAULT_DUO_CAMERA =
        new PropertyKey<Boolean>("IsDefaultDuoCamera", Boolean.class, IDuoCameraEmbeddedCaptureMode.class, 1, false);

    /**
     * <p>Activates the DuoCamera mode.</p>
     */
    public void activateDuoCamera();

    /**
     * <p>Deactivates the DuoCamera mode.</p>
     */
    public void deactivateDuoCamera();

} // end of interface IDuoCameraEmbeddedCaptureMode
