/*
 * Abstract split photo controller that adds photo-specific property keys to the split capture base
 * and declares the set of capture states a split photo can report; both constructors only forward
 * to the base.
 */
package com.htc.camera.splitcapture;

import android.graphics.RectF;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.base.PropertyKey;

public abstract class ISplitPhotoController extends ISplitCaptureController
{
    /**
     * The default is a single empty RectF created once together with the key.
     */
    public static final PropertyKey<RectF> PROPERTY_PREVIEW_VISIBLE_BOUNDS =
            new PropertyKey<RectF>("PreviewVisibleBounds", RectF.class, ISplitPhotoController.class, new RectF());

    /**
     * Defaults to Preparing, not to the first enum constant WaitingForController.
     */
    public static final PropertyKey<SplitPhotoState> PROPERTY_CAPTURE_STATE =
            new PropertyKey<SplitPhotoState>("CaptureState", SplitPhotoState.class, ISplitPhotoController.class, SplitPhotoState.Preparing);

    protected ISplitPhotoController(String name, boolean critical, CameraThread cameraThread, boolean enableSnapshot)
    {
        super(name, critical, cameraThread, enableSnapshot);
    }

    protected ISplitPhotoController(String name, boolean critical, HTCCamera htcCamera, boolean enableSnapshot, int reserved, int reservedExtra)
    {
        super(name, critical, htcCamera, enableSnapshot, reserved, reservedExtra);
    }

    public static enum SplitPhotoState
    {
        WaitingForController,
        Preparing,
        FirstCaptureReady,
        TakingPicture,
        Swiping,
        WaitingNextSwiping,
        NextCaptureReady,
        FirstImageProcessing,
        Reviewing,
        NextImageProcessing;
    }
}
