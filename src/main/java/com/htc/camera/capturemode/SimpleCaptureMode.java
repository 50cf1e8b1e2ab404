package com.htc.camera.capturemode;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

/**
 * <p>The {@code SimpleCaptureMode} class defines the base class of simple typical capture modes,
 * which have constant {@link com.htc.camera.CameraType CameraType} and
 * {@link com.htc.camera.CameraMode CameraMode} when they are enter or exit.</p>
 *
 * @see com.htc.camera.capturemode.CaptureMode
 * @see com.htc.camera.capturemode.MultiCameraModesCaptureMode
 */
public abstract class SimpleCaptureMode extends CaptureMode {
    
    /**
     * The target type and mode are fixed for the lifetime of this mode and its clones.
     */
    protected SimpleCaptureMode(
        String name, HTCCamera camera, CameraType targetCameraType, CameraMode targetCameraMode, String customName) {
        super(name, camera, customName);
        
        // Initialize.
        this.initialize(camera, targetCameraType, targetCameraMode);
    }
    
    protected SimpleCaptureMode(SimpleCaptureMode captureMode, String customName) {
        super(captureMode, customName);
        
        // Initialize.
        this.initialize(this.getCameraActivity(), captureMode.m_TargetCameraType, captureMode.m_TargetCameraMode);
    }
    
    /**
     * <p>
     * This constructor provides a shortcut as
     * {@link com.htc.camera.capturemode.SimpleCaptureMode#SimpleCaptureMode(String, HTCCamera, CameraType, CameraMode, String)}
     * by default parameter {@code customName} is set with {@code null}.
     * </p>
     *
     * @param targetCameraType the given {@link CameraType CameraType}
     * @param targetCameraMode the given {@link CameraMode CameraMode}
     */
    protected SimpleCaptureMode(String name, HTCCamera camera, CameraType targetCameraType, CameraMode targetCameraMode) {
        this(name, camera, targetCameraType, targetCameraMode, null);
    }
    
    /**
     * One shared instance registered for both cameraMode and cameraType, so onRelease() can remove
     * it from each.
     */
    private final PropertyChangedListener<Object> m_CameraModeTypeChangedCallback = new PropertyChangedListener<Object>() {
        @Override
        public void onPropertyChanged(Property<Object> sender, PropertyChangedEventArgs<Object> e) {
            updatePreviewRestartState();
        }
    };
    
    //====================================================================
    //  Internal methods.
    //====================================================================
    
    private void initialize(HTCCamera camera, CameraType targetCameraType, CameraMode targetCameraMode) {
        // Update properties.
        this.m_TargetCameraType = targetCameraType;
        this.m_TargetCameraMode = targetCameraMode;
        // Must follow the target assignment, since the comparison reads both targets.
        this.updatePreviewRestartState();
        
        // Only the unsupported side is cleared; any other mode value leaves both flags at their
        // defaults.
        switch (targetCameraMode) {
            case Photo:
                this.isPhotoSceneSupported.setValue(this.propertyOwnerKey, true);
                this.isVideoModeSupported.setValue(this.propertyOwnerKey, false);
                break;
            
            case Video:
                this.isPhotoModeSupported.setValue(this.propertyOwnerKey, false);
                this.isVideoSceneSupported.setValue(this.propertyOwnerKey, true);
                break;
        }

        // Forced true here, but the callbacks below recompute it on the next mode or type change.
        this.needRestartPreviewAfterEntering.setValue(this.propertyOwnerKey, true);

        // Stays registered until onRelease(); without that call, this mode keeps receiving camera
        // changes.
        camera.cameraMode.addChangedCallback(m_CameraModeTypeChangedCallback);
        camera.cameraType.addChangedCallback(m_CameraModeTypeChangedCallback);
    }
    
    final void updatePreviewRestartState() {
        HTCCamera camera = this.getCameraActivity();
        // Restart is needed when the current camera mode or type differs from the target.
        boolean syncPreview = !camera.cameraMode.equals(m_TargetCameraMode) || !camera.cameraType.equals(m_TargetCameraType);
        this.needRestartPreviewAfterEntering.setValue(this.propertyOwnerKey, syncPreview);
    }

    @Override
    protected void onRelease() {
        HTCCamera camera = this.getCameraActivity();
        camera.cameraMode.removeChangedCallback(this.m_CameraModeTypeChangedCallback);
        camera.cameraType.removeChangedCallback(this.m_CameraModeTypeChangedCallback);
    }

    //====================================================================
    //  Lifecycle callbacks.
    //====================================================================
    
    @Override
    protected boolean onEnter(CaptureMode previousCaptureMode, int flags) {
        // Bit 0 of flags suppresses the switch animation.
        boolean animated = (flags & 1) == 0;
        boolean switchResult = this.getCameraActivity().switchMode(m_TargetCameraType, m_TargetCameraMode, animated);
        return switchResult;
    }
    
    @Override
    protected void onExit(CaptureMode nextCaptureMode, int flags) {
        // Nothing to do.
    }
    
    //====================================================================
    //  Internal members.
    //====================================================================
    
    private CameraType m_TargetCameraType;
    private CameraMode m_TargetCameraMode;
    
} // end of class SimpleCaptureMode
