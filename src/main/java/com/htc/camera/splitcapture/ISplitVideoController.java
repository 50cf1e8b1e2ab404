/*
 * Abstract split video controller that adds a capture-state property, a public preparing flag and
 * an abstract setDuration to the split capture base.
 */
package com.htc.camera.splitcapture;

import android.graphics.RectF;

import com.htc.camera.CameraThread;
import com.htc.camera.Duration;
import com.htc.camera.HTCCamera;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.property.Property;

public abstract class ISplitVideoController extends ISplitCaptureController
{
    public static final PropertyKey<RectF> PROPERTY_PREVIEW_VISIBLE_BOUNDS =
            new PropertyKey<RectF>("PreviewVisibleBounds", RectF.class, ISplitVideoController.class, new RectF());
    public final Property<SplitVideoCaptureState> captureState;
    /**
     * A plain public field with no change notification, so other code sees updates only by reading
     * it.
     */
    public boolean isPreparingRecord_1ST = false;
    public abstract void setDuration(Duration duration);

    protected ISplitVideoController(String name, boolean critical, HTCCamera htcCamera, boolean enableSnapshot, int reserved, int reservedExtra)
    {
        super(name, critical, htcCamera, enableSnapshot, reserved, reservedExtra);
        // Both constructors create captureState the same way after super, starting at UNAVAILABLE,
        // so any read before the controller updates it sees that value.
        captureState = new Property<SplitVideoCaptureState>("ISplitVideoController.CaptureState", 3, propertyOwnerKey, SplitVideoCaptureState.UNAVAILABLE);
    }

    protected ISplitVideoController(String name, boolean critical, CameraThread cameraThread, boolean enableSnapshot)
    {
        super(name, critical, cameraThread, enableSnapshot);
        captureState = new Property<SplitVideoCaptureState>("ISplitVideoController.CaptureState", 3, propertyOwnerKey, SplitVideoCaptureState.UNAVAILABLE);
    }
}
