/*
 * Abstract base for split capture controllers, extending ServiceCameraComponent with two boolean
 * properties, shared event and property keys, and the enter/exit pair that subclasses implement.
 * Both constructors hand their camera context to the superclass and then create the same two
 * properties, each starting false. The keys are static, so every subclass and listener shares one
 * key instance per event or property.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.property.BooleanProperty;

public abstract class ISplitCaptureController extends ServiceCameraComponent
{
    public final BooleanProperty isSplitCaptureActive;
    public final BooleanProperty isLeft2Right;
    public static final EventKey<EventArgs> EVENT_LONG_PRESS_TO_RETAKE = new EventKey<EventArgs>("LongPressToRetake.", EventArgs.class, ISplitCaptureController.class);
    /**
     * The raw Class cast is needed because a class literal cannot carry the Integer[] type
     * argument; the payload array travels in SplitCaptureEventArgs.biRecord.
     */
    public static final EventKey<SplitCaptureEventArgs<Integer[]>> EVENT_SPLIT_CAPTRUE_FINISHED =
            new EventKey<SplitCaptureEventArgs<Integer[]>>("SplitCaptureFinished", (Class)SplitCaptureEventArgs.class, ISplitCaptureController.class);

    @Deprecated
    public static final PropertyKey<Float> PROPERTY_SPLIT_PRIMARY_RATIO =
            new PropertyKey<Float>("SplitPrimaryRatio", Float.class, ISplitCaptureController.class, 0.5F);

    /**
     * Top and bottom ratios both default to 0.5, the same default as the deprecated single ratio
     * key.
     */
    public static final PropertyKey<Float> PROPERTY_SPLIT_PRIMARY_RATIO_TOP =
        new PropertyKey<Float>("SplitPrimaryRatioTop", Float.class, ISplitCaptureController.class, 0.5F);
    public static final PropertyKey<Float> PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM =
        new PropertyKey<Float>("SplitPrimaryRatioBottom", Float.class, ISplitCaptureController.class, 0.5F);

    protected ISplitCaptureController(String name, boolean critical, CameraThread cameraThread, boolean enableSnapshot)
    {
        super(name, critical, cameraThread, enableSnapshot);
        // Created only after super returns, because propertyOwnerKey is inherited from the
        // superclass.
        this.isSplitCaptureActive = new BooleanProperty("ISplitCaptureController.IsSplitCaptureActive", 3, propertyOwnerKey, false);
        this.isLeft2Right = new BooleanProperty("ISplitCaptureController.IsLeft2Right", 3, propertyOwnerKey, false);
    }

    // The two trailing int arguments are accepted but not used here.
    protected ISplitCaptureController(String name, boolean critical, HTCCamera htcCamera, boolean enableSnapshot, int reserved, int reservedExtra)
    {
        super(name, critical, htcCamera, enableSnapshot);
        this.isSplitCaptureActive = new BooleanProperty("ISplitCaptureController.IsSplitCaptureActive", 3, propertyOwnerKey, false);
        this.isLeft2Right = new BooleanProperty("ISplitCaptureController.IsLeft2Right", 3, propertyOwnerKey, false);
    }

    public abstract boolean enter(int value);
    public abstract void exit(int value);
}
