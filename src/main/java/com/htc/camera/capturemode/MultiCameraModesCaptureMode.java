package com.htc.camera.capturemode;

import android.os.Handler;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraStartMode;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;

/**
 * <p>The {@code MultiCameraModesCaptureMode} class defines the base class of capture modes
 * which keep one {@link com.htc.camera.CameraType CameraType} for every camera mode.
 * Different from the simple capture mode {@link com.htc.camera.capturemode.SimpleCaptureMode SimplecaptureMode}, {@code CameraType} and
 * {@link com.htc.camera.CameraMode CameraMode} may not have a fixed mapping when
 * switching between {@code MultiCameraModesCaptureMode}'s.</p>
 *
 * @see com.htc.camera.capturemode.CaptureMode
 * @see com.htc.camera.capturemode.SimpleCaptureMode
 */
public abstract class MultiCameraModesCaptureMode extends CaptureMode {

    /**
     * Set once by initialize() and never reassigned; copies inherit the source mode's type, and
     * onEnter() always switches to it.
     */
    private CameraType m_CameraType;
    
    //====================================================================
    //  Runnables.
    //====================================================================
    
    final void updateCameraMode() {
    } // end of updateCameraMode()
    
    /**
     * Only ever removed from the main handler in onExit(); kept as one final instance so
     * removeCallbacks() matches the same object that was posted.
     */
    private final Runnable m_UpdateCameraModeRunnable = new Runnable() {
        public void run() {
            updateCameraMode();
        }
    };
    
    //====================================================================
    //  Internal methods.
    //====================================================================
    
    private void initialize(HTCCamera camera, CameraType cameraType, CameraMode defaultCameraMode) {
        
        // Obtain the start mode.
        CameraStartMode startMode = camera.getStartMode();
        
        // Check photo mode support.
        if (!startMode.supportsPhotoMode) {
            // When photo is unsupported, a Photo default is moved to Video; if neither mode is
            // supported, the second check moves it back to Photo.
            this.isPhotoModeSupported.setValue(this.propertyOwnerKey, false);
            if (defaultCameraMode == CameraMode.Photo) {
                LOG.W(TAG, "Photo mode is not supported in this Camera instance, start mode = " + startMode);
                defaultCameraMode = CameraMode.Video;
            }
        }
        
        // Check video mode support.
        if (!startMode.supportsVideoMode) {
            this.isVideoModeSupported.setValue(this.propertyOwnerKey, false);
            if (defaultCameraMode == CameraMode.Video) {
                LOG.W(TAG, "Video mode is not supported in this Camera instance, start mode = " + startMode);
                defaultCameraMode = CameraMode.Photo;
            }
        }
        
        // Update supporting flags for photo scene and video scene.
        this.isPhotoSceneSupported.setValue(this.propertyOwnerKey, startMode.supportsPhotoMode);
        // Scene flags mirror the start mode directly, unlike the mode flags, which are only ever
        // cleared here.
        this.isVideoSceneSupported.setValue(this.propertyOwnerKey, startMode.supportsVideoMode);
        
        // Update other public properties.
        this.needRestartPreviewAfterEntering.setValue(this.propertyOwnerKey, true);
        // Written after both support checks, so it holds the adjusted mode rather than the
        // requested one.
        this.defaultCameraMode.setValue(this.propertyOwnerKey, defaultCameraMode);
        
        // Update private properties.
        this.m_CameraType = cameraType;
        // Checked after the properties are already written, so a null type still leaves them set
        // before the constructor throws.
        if (this.m_CameraType == null) {
            throw new IllegalArgumentException("No camera type.");
        }
    }
    
    //====================================================================
    //  Lifecycle callbacks.
    //====================================================================
    
    @Override
    protected boolean onEnter(CaptureMode previousCaptureMode, int flags) {
        
        // Check photo mode support.
        CameraMode cameraMode = this.defaultCameraMode.getValue();
        // Entering targets the stored default mode, or Photo when none is stored; it falls back
        // to Video only when the start mode rules out photo.
        if (cameraMode == null) {
            cameraMode = CameraMode.Photo;
        }
        CameraStartMode startMode = this.getCameraActivity().getStartMode();
        if (!startMode.supportsPhotoMode) {
            LOG.W(TAG, "onEnter() - Photo mode is not supported in this Camera instance, start mode = " + startMode);
            cameraMode = CameraMode.Video;
        }
        
        // Switch CameraSrc to request preview start.
        boolean animated = (flags & 1) == 0;
        // Bit 0 of flags suppresses the switch animation; the capture mode enters only if
        // switchMode() succeeds.
        boolean switchResult = this.getCameraActivity().switchMode(this.m_CameraType, cameraMode, animated);
        return switchResult;
    }
    
    @Override
    protected void onExit(CaptureMode nextCaptureMode, int flags) {
        Handler mainThreadHandler = this.getCameraActivity().getMainHandler();
        if (mainThreadHandler != null) {
            mainThreadHandler.removeCallbacks(this.m_UpdateCameraModeRunnable);
        }
        else {
            // Logged rather than thrown so exiting still completes without a handler.
            LOG.E(TAG, "onExit() - No main thread handler");
        }
    }
    
    //====================================================================
    //  Internal members.
    //====================================================================
    
    /**
     * <p>Initialize multiple camera modes capture mode with given type and default camera mode.<p>
     *
     * @param cameraType the given {@link CameraType CameraType}
     * @param defaultCameraMode the given default {@link CameraMode CameraMode}
     */
    protected MultiCameraModesCaptureMode(
        String name,
        HTCCamera camera,
        CameraType cameraType,
        CameraMode defaultCameraMode,
        String customName
        ) {
        super(name, camera, customName);

        // Initialize.
        this.initialize(camera, cameraType, defaultCameraMode);
    }
    
    /**
     * Takes the type and current default mode from the source, so a later setDefaultCameraMode()
     * on the source carries into the copy.
     */
    protected MultiCameraModesCaptureMode(MultiCameraModesCaptureMode captureMode, String customName) {
        super(captureMode, customName);
        
        // Initialize.
        this.initialize(this.getCameraActivity(), captureMode.m_CameraType, captureMode.defaultCameraMode.getValue());
    }
    
    @Override
    public boolean setDefaultCameraMode(CameraMode cameraMode) {
        // Accepts any mode without checking start-mode support, unlike the checks made in
        // initialize().
        this.defaultCameraMode.setValue(this.propertyOwnerKey, cameraMode);
        return true;
    }

} // end of class MultiCameraModesCaptureMode
