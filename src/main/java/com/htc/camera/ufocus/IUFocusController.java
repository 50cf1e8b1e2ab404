/*
 * Declares the abstract uFocus controller component. Subclasses implement enter and exit, which
 * take a flags bit set such as FLAG_PRESERVE_PREVIEW_STATE, and publish their state through the
 * three property keys. The active flag defaults to false, the capture state to UNAVAILABLE and the
 * type to SingleLens. enter reports whether the component could enter.
 */
package com.htc.camera.ufocus;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ServiceCameraComponent;

public abstract class IUFocusController extends ServiceCameraComponent
{
    enum DuoLensWarningType
    {
        READY, TOO_CLOSE, COVERED,
    }
    
    // Flag for enter() and exit().
    public static final int FLAG_PRESERVE_PREVIEW_STATE = 0x00000001;

    public static final PropertyKey<Boolean> PROPERTY_IS_UFOCUS_ACTIVE = new PropertyKey<Boolean>("isUFocusActive",
            Boolean.class, IUFocusController.class, false);

    public static final PropertyKey<UFocusCaptureState> PROPERTY_CAPTURE_STATE = new PropertyKey<UFocusCaptureState>(
            "CaptureState", UFocusCaptureState.class, IUFocusController.class, UFocusCaptureState.UNAVAILABLE);

    public static final PropertyKey<UFocusType> PROPERTY_UFOCUS_TYPE = new PropertyKey<UFocusType>("CaptureState",
            UFocusType.class, IUFocusController.class, 1, UFocusType.SingleLens);

    protected IUFocusController(String name, boolean isInitiallyEnabled, HTCCamera camera, boolean isCreateHooked,
            int propertyThreadMask, int eventThreadMask)
    {
        super(name, isInitiallyEnabled, camera, isCreateHooked);
    }

    protected IUFocusController(String name, boolean isInitiallyEnabled, CameraThread cameraThread, boolean isCreateHooked)
    {
        super(name, isInitiallyEnabled, cameraThread, isCreateHooked);
    }

    /**
     * @return True if the component entered successfully; false if the component cannot enter.
     */
    public abstract boolean enter(int flags);

    /**
     * Takes the same flag bits as enter(int) and returns nothing, so an exit cannot report failure
     * to the caller.
     */
    public abstract void exit(int flags);
}
