/*
 * Abstract contract for the dual-camera controller component. It defines property keys for support
 * state, the secondary preview texture and split ratios, plus per-instance properties for the
 * controller, camera type, capture style and enabled state. Capture modes link to it through the
 * component manager and call enter, exit and setCaptureStyle.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraController;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.SupportState;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.gl.ExternalOESTexture;
import com.htc.camera.property.Property;

public abstract class IDualCameraController extends ServiceCameraComponent {


    /**
     * Both support keys start as UNKNOWN until an implementation publishes a state.
     */
    public static final PropertyKey<SupportState> PROPERTY_DUAL_CAPTURE_SUPPORT_STATE = new PropertyKey<SupportState>("DualCaptureSupportState", SupportState.class, IDualCameraController.class, SupportState.UNKNOWN);
    public static final PropertyKey<SupportState> PROPERTY_HUMAN_JOINT_SUPPORT_STATE = new PropertyKey<SupportState>("HumanJointSupportState", SupportState.class, IDualCameraController.class, SupportState.UNKNOWN);
    /**
     * Defaults to null until an implementation provides the secondary camera's preview texture.
     */
    public static final PropertyKey<ExternalOESTexture> PROPERTY_SECONDARY_PREVIEW_TEXTURE = new PropertyKey<ExternalOESTexture>("SecondaryPreviewTexture", ExternalOESTexture.class, IDualCameraController.class, 2, null);
    /**
     * Superseded by the separate top and bottom ratio keys; all three default to 0.5.
     */
    @Deprecated public static final PropertyKey<Float> PROPERTY_SPLIT_PRIMARY_RATIO = new PropertyKey<Float>("SplitPrimaryRatio", Float.class, IDualCameraController.class, 0.5F);
    public static final PropertyKey<Float> PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM = new PropertyKey<Float>("SplitPrimaryRatioBottom", Float.class, IDualCameraController.class, 0.5F);
    public static final PropertyKey<Float> PROPERTY_SPLIT_PRIMARY_RATIO_TOP = new PropertyKey<Float>("SplitPrimaryRatioTop", Float.class, IDualCameraController.class, 0.5F);
    /**
     * Starts null and is owned by propertyOwnerKey.
     */
    public final Property<CameraController> cameraController = new Property<CameraController>("IDualCameraController.CameraController", 1, propertyOwnerKey, null);
    public final Property<CameraType> cameraType = new Property<CameraType>("IDualCameraController.CameraType", 1, propertyOwnerKey, null);
    /**
     * Starts as Normal; DualCaptureMode resets it to Normal on every enter.
     */
    public final Property<CaptureStyle> captureStyle = new Property<CaptureStyle>("IDualCameraController.CaptureStyle", 3, propertyOwnerKey, CaptureStyle.Normal);
    /**
     * Starts false. DualCaptureMode calls exit only while this is true and the next mode is not a
     * dual-camera mode.
     */
    public final Property<Boolean> isDualCameraEnabled = new Property<Boolean>("IDualCameraController.IsDualCameraEnabled", 3, propertyOwnerKey, false);



    protected IDualCameraController(String name, boolean autoUpdateRealtime, HTCCamera cameraActivity, boolean autoUpdate) {
        super(name, autoUpdateRealtime, cameraActivity, autoUpdate);
        // Both constructors turn on logging for isDualCameraEnabled, whichever host the component
        // is built for.
        isDualCameraEnabled.enableLogs(4);
    }

    protected IDualCameraController(String name, boolean autoUpdateRealtime, CameraThread cameraThread, boolean autoUpdate) {
        super(name, autoUpdateRealtime, cameraThread, autoUpdate);
        isDualCameraEnabled.enableLogs(4);
    }

    /**
     * DualCaptureMode passes 0 or 1 here, and 0 or 65536 to exit.
     */
    public abstract void enter(int flags);
    public abstract void exit(int flags);
    /**
     * DualCaptureMode ignores the returned result.
     */
    public abstract boolean setCaptureStyle(CaptureStyle captureStyle);


    public enum CaptureStyle {
        Normal,
        HalfSplit,
        HumanJoint,
    }

}
