/*
 * Abstract service component that exposes a single boolean flag, isMakeUpEnabled, which starts
 * false. Concrete subclasses decide how the flag is driven and what turning it on does.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.property.BooleanProperty;
import com.htc.camera.property.Property;

public abstract class IMakeUpController extends ServiceCameraComponent {

    ////////////////////////////////////////////////////////////////////////
    //  Constructor
    ////////////////////////////////////////////////////////////////////////
    protected IMakeUpController(final String inName, final boolean inSupportCancelling, HTCCamera inCamera, CameraThread inCameraThread, final boolean inRequireCameraThread) {
        super(inName, inSupportCancelling, inCamera, inRequireCameraThread);
    }

    ////////////////////////////////////////////////////////////////////////
    //  Properties
    ////////////////////////////////////////////////////////////////////////
    public final Property<Boolean> isMakeUpEnabled = new BooleanProperty("IMakeUpController.isMakeUpEnabled", 3, this.propertyOwnerKey, false);
}
