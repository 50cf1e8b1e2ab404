package com.htc.camera;
import android.hardware.Camera;
import android.os.Trace;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.UserCaptureMode;
import com.htc.camera.component.CameraThreadComponentManager;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.debug.Profiler;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.Size;
import com.htc.camera.panorama.PanoramaCaptureMode;
import com.htc.camera.property.Property;
import com.htc.camera.rawphoto.RawPhotoCaptureMode;
import com.htc.camera.rotate.UIRotation;
import java.util.List;

public class CameraThread extends Thread implements IBaseObject, ComponentHost, EventHandler, PreservableCameraComponentHost{

    public Event<CameraDeviceEventArgs> cameraOpenEvent;
    public Event<CameraDeviceEventArgs> cameraOpeningEvent;
    public Event<CameraDeviceEventArgs> cameraOpenFailedEvent;
    public Property<CameraType> cameraType;
    public Property<CameraMode> mode;
    public Property<Size> previewSize;
    public Event<CameraParamsSetupEventArgs> preparingParamsBeforePreviewStartEvent;
    public Property<Boolean> isPreviewStarted;
    public Property<Range<Integer>> zoomRange;
    public Property<Integer> zoomValue;
    public Property<FlashMode> flashMode;
    public Property<UIRotation> captureRotation;
    public Property<Boolean> isContinuousAFSupported;

    public static interface PreviewFrameListener {
        public void onPreviewFrameReceived(CameraThread sender, Handle handle, byte[] data);
    }

    private final Object mPropertyOwnerKey = new Object();
    private MainHandler mCameraHandler;
    private CameraController mCamController;
    private CameraController.ErrorCallback mErrorCallback;
    private ICaptureModeManager mCaptureModeManager;
    private ICaptureResolutionManager mResolutionManager;
    private IAudioManager mAudioManager;
    private ISettingsManager mSettingsManager;
    private boolean mIsParamsPrepared;
    private volatile Handle mOpenCameraStartProfTimer;
    private volatile Handle mOpenCameraEndProfTimer;
    private PreservableCameraComponent mCameraDeviceManager;
    private CameraThreadComponentManager mComponentManager;


    private boolean openCameraInternal(Handle handle, CameraType camType, int flags){
        LOG.V("CameraThread", "openCamera(" + camType + ") - start");
        LOG.V("CameraThread", "openCamera() - Flags : ", flags);

        boolean isSuccess = false;

        // An unsupported camera type fails before any device check. The open event is never raised
        // for it, and the method returns false.
        if(camType.isSupported == false){
            LOG.E("CameraThread", "openCamera() - Camera '" + camType + "' is not supported");
            cameraOpenFailedEvent.raise(this, new CameraDeviceEventArgs(handle, camType, CameraOpenFailedReason.InvalidCamera));
        }
        else if(mCamController != null){
            if(cameraType.isValueEquals(camType)){
                cameraOpenEvent.raise(this, new CameraDeviceEventArgs(handle, mCamController));
                isSuccess = true;
            }
            else{
                LOG.E("CameraThread", "openCamera() - Trying to open camera '" + camType + "', but camera '" + cameraType.getValue() + "' is already open");
                cameraOpenFailedEvent.raise(this, new CameraDeviceEventArgs(handle, camType, CameraOpenFailedReason.InvalidCamera));
            }
        }
        else if((flags & 1) != 0){
            LOG.W("CameraThread", "openCamera() - Change property directly");
            cameraType.setValue(mPropertyOwnerKey, camType);
            isSuccess = true;
        }
        else{
            cameraOpeningEvent.raise(this, new CameraDeviceEventArgs(handle, camType));

            Trace.beginSection("CameraThread.OpenCamera");
            mOpenCameraStartProfTimer = Profiler.startTimer("CameraThread.OpenCamera.Start");
            Reference<CameraController> outCamController = new Reference<>();
            CameraOpenFailedReason cameraOpenFailedReason = mCameraDeviceManager.openCamera(camType, outCamController);
            // The end timer is started right after openCamera returns, so checkInterval measures
            // only the device open. The property and parameter work that follows is excluded.
            mOpenCameraEndProfTimer = Profiler.startTimer("CameraThread.OpenCamera.End");

            Trace.endSection();
            Profiler.checkInterval(mOpenCameraStartProfTimer, mOpenCameraEndProfTimer);

            if(cameraOpenFailedReason != null){
                cameraOpenFailedEvent.raise(this, new CameraDeviceEventArgs(handle, camType, cameraOpenFailedReason));
            }
            else {
                // The error callback is attached before anything else touches the new controller,
                // so failures during the setup below still reach it.
                mCamController = outCamController.target;
                mCamController.setErrorCallback(mErrorCallback);
                // The property is changed only after a successful open. A failed open leaves
                // cameraType at its previous value.
                cameraType.setValue(mPropertyOwnerKey, camType);

                // Update zoom range
                CameraController.SettingInfo zoomSettingInfo = mCamController.getSettingsInfo("taking-picture-zoom");
                int min = zoomSettingInfo.getMin();
                int max = zoomSettingInfo.getMax();
                Range<Integer> oldZoomRange = zoomRange.getValue();
                Range<Integer> newZoomRange = new Range<>(min, max);
                zoomRange.setValue(mPropertyOwnerKey, newZoomRange);

                // With no earlier range there is no position to carry over, so the zoom starts at
                // the new minimum.
                if (oldZoomRange == null) {
                    zoomValue.setValue(mPropertyOwnerKey, newZoomRange.minimum);
                } else if (!oldZoomRange.equals(newZoomRange)) {
                    // Update zoom value
                    double percentInOldZoomRange = (zoomValue.getValue() - oldZoomRange.minimum) / (double) (oldZoomRange.maximum - oldZoomRange.minimum);
                    // The cast truncates toward zero before the new minimum is added, so the
                    // result can fall one step below the exact proportional value.
                    int zoomValueInNewZoomRange = (int) ((newZoomRange.maximum - newZoomRange.minimum) * percentInOldZoomRange) + newZoomRange.minimum;
                    zoomValue.setValue(mPropertyOwnerKey,zoomValueInNewZoomRange);
                }

                // Update isContinuousAFSupported
                isContinuousAFSupported.setValue(mPropertyOwnerKey, mCamController.isPictureCAFSupported());

                // Set antibanding after opening camera
                mCamController.setAntibanding("auto");

                // Set camera force-record flag on the audio manager, if there is one
                if(mAudioManager != null){
                    mAudioManager.setParameters("CAMERA_FORCE_RECORD=true");
                }

                // Listeners get the open event before the preview parameters are built, so changes
                // they make to the shared properties are picked up by
                // setupParamsBeforeStartingPreview.
                cameraOpenEvent.raise(this, new CameraDeviceEventArgs(handle, mCamController));
                setupParamsBeforeStartingPreview(handle);
                // This flag is set only after the parameters are prepared.
                // invalidateCameraParameters clears it to mark them stale.
                mIsParamsPrepared = true;

                LOG.V("CameraThread", "openCamera() - end");
                isSuccess =  true;
            }
        }

        return isSuccess;
    }

    public final void cancelOpeningCamera(){
	        HandlerUtils.removeMessage(mCameraHandler, 10000);
	    }

    /**
     * This must run on the camera thread. It only clears the prepared flag and reconfigures
     * nothing; if the preview is already running, it logs a warning and leaves the device as it
     * is.
     */
    public final void invalidateCameraParameters() {
        threadAccessCheck();

        if (mIsParamsPrepared) {
            LOG.V("CameraThread", "invalidateCameraParameters()");
            mIsParamsPrepared = false;

            if (isPreviewStarted.getValue()) {
                LOG.W("CameraThread", "invalidateCameraParameters() - Preview is already started");
            }
        }
    }

    /**
     * This builds the device parameters in a set order and commits them all with one
     * doSetCameraParameters call at the end. Parameters set before that call take effect together.
     * It returns early and does nothing when no device is open.
     */
    private void setupParamsBeforeStartingPreview(Handle handle) {
        LOG.V("CameraThread", "setupParamsBeforeStartingPreview - Start");

        if (mCamController == null) {
            LOG.E("CameraThread", "setupParamsBeforeStartingPreview - No camera device");
            return;
        }

        CameraType currentCameraType = cameraType.getValue();
        CaptureMode captureMode = null;

        // Capture mode
        if (mCamController.getStringCameraParameter("capture-mode-values") != null) {

            if (DisplayDevice.isNvidiaPlatform() && currentCameraType == CameraType.Main && mode.isValueEquals(CameraMode.Photo)) {
                mCamController.setCameraParameter("capture-mode", "zsl");
            } else {
                mCamController.setCameraParameter("capture-mode", "normal");
            }
        }

        // The capture mode is looked up again on every call, so a mode change between opens is
        // honoured. Without a manager, captureMode stays null; on MTK that turns zsd on, and it
        // leaves dual-lens enabled.
        mCaptureModeManager = getCameraActivity().getComponentManager().getComponent(ICaptureModeManager.class);
        if (mCaptureModeManager != null) {
            captureMode = mCaptureModeManager.captureMode.getValue();
        }

        if (DisplayDevice.isMTKPlatform()) {
            if(captureMode instanceof RawPhotoCaptureMode){
                LOG.V("CameraThread", "Switch to non-zsd mode");
                mCamController.setCameraParameter("zsd-mode", "off");
            } else {
                LOG.V("CameraThread", "Switch to zsd mode");
                mCamController.setCameraParameter("zsd-mode", "on");
            }
            mCamController.setCameraParameter("mtk-cam-mode", 1);
        }

        if (FeatureConfig.IsSwitchZslAtApSide()) {
            mCamController.setCameraParameter("zsl", "on");
        }
        // Enable dual-lens before starting preview unless panorama is used
        if (mCamController.getStringCameraParameter("enable-dual-lens") != null && FeatureConfig.isDualLensDisabledInPanorama()){

            // A user capture mode counts as panorama when its default mode is a panorama mode.
            if(captureMode instanceof PanoramaCaptureMode
                    || (captureMode instanceof UserCaptureMode && ((UserCaptureMode)captureMode).getDefaultCaptureMode() instanceof PanoramaCaptureMode)){
                LOG.V("CameraThread", "Disable dual-lens before starting preview for panorama capture mode");
                mCamController.setCameraParameter("enable-dual-lens", "false");

            }else{
                LOG.V("CameraThread", "Enable dual-lens before starting preview");
                mCamController.setCameraParameter("enable-dual-lens",  "true");
            }
        }

        // Flash mode
        mCamController.setFlashMode(flashMode.getValue().value);

        // Camera mode, recording hint and video stabilization
        if (mode.getValue() == CameraMode.Video) {
            mCamController.setCameraParameter("cam-mode", 1);
            mCamController.setRecordingHint(true);

            if (mCamController.isVideoStabilizationSupported()) {
                Resolution resolution = mResolutionManager.videoResolution.getValue();
                if (resolution != null) {
                    boolean isEnabled = false;
                    // Stabilization is offered only on the main camera without OIS. The video
                    // width must be at least the smaller of the screen width and the 720p width,
                    // and strictly below the 3840x2160 width.
                    boolean isVideoStabilizationSupportedResolution = (currentCameraType == CameraType.Main &&
                            mCamController.isOisSupported() == false &&
                            resolution.width >= Math.min(ScreenResolution.CURRENT.actualWidth, Resolution.Video_720p.width) &&
                            resolution.width < Resolution.Video_3840x2160.getWidth());

                    if (isVideoStabilizationSupportedResolution) {
                        isEnabled = true;
                    }

                    // When the user can choose, the saved setting decides. It is ignored, and
                    // stabilization stays off, for QVGA, for MMS video, or when no settings are
                    // available.
                    if (isEnabled && FeatureConfig.canSelectVideoStabilization()) {
                        CameraSettings cameraSettings = mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);

                        if (cameraSettings != null
                                && !(resolution.equals(Resolution.Video_QVGA) || resolution.isMmsVideo())) {

                            isEnabled = cameraSettings.isVideoStabilizationEnabled.getValue();
                        }else{
                            isEnabled = false;
                        }
                    }
                    LOG.V("CameraThread", "videoStabilization : " + isEnabled);
                    mCamController.setVideoStabilization(isEnabled);
                }
            }
        } else {
            mCamController.setCameraParameter("cam-mode", 0);
            mCamController.setRecordingHint(false);
        }

        // These values are read once, before the mode switch, so every branch below uses the same
        // snapshot.
        Size photoPreviewSize = mResolutionManager.photoPreviewSize.getValue();
        Size videoPreviewSize = mResolutionManager.videoPreviewSize.getValue();
        Resolution videoResolution = mResolutionManager.videoResolution.getValue();

        // Set photo/video preview size
        if (videoResolution != null) {
            // This is formatted as "WIDTHxHEIGHT", for example "1920x1080".
            String videoSize = videoResolution.width + "x" + videoResolution.height;
            mCamController.setCameraParameter("video-size", videoSize);
            LOG.V("CameraThread", "setCameraParameter('video-size','" + videoSize + "')");
        }

        switch (mode.getValue()) {
            case Photo:
                if (photoPreviewSize != null) {
                    LOG.V("CameraThread", "setupParamsBeforeStartingPreview() - Preview size (photo) is ", photoPreviewSize.width, " x ", photoPreviewSize.height);
                    mCamController.setPreviewSizeParameter(photoPreviewSize.width, photoPreviewSize.height);

                    Resolution resolution = mResolutionManager.photoResolution.getValue();
                    if (resolution != null) {

                        LOG.V("CameraThread", "setupParamsBeforeStartingPreview() - Photo resolution is ", resolution.getWidth(), " x ", resolution.getHeight());
                        mCamController.setPictureSizeParameter(resolution.getWidth(), resolution.getHeight());
                    } else {
                        LOG.E("CameraThread", "setupParamsBeforeStartingPreview() - No photo resolution");
                    }
                } else {
                    LOG.E("CameraThread", "setupParamsBeforeStartingPreview() - No photo preview size");
                }
                break;
            case Video:
                if (videoPreviewSize != null) {

                    // Use a 720p preview size for full HD video on NVIDIA platform
                    if (mResolutionManager.videoResolution.getValue().isFullHDVideo() && DisplayDevice.isNvidiaPlatform()) {
                        LOG.V("CameraThread", "setupParamsBeforeStartingPreview() - Preview size (video) is ",
                                1280, " x ", 720);
                        mCamController.setPreviewSizeParameter(1280, 720);
                    } else {
                        LOG.V("CameraThread", "setupParamsBeforeStartingPreview() - Preview size (video) is ",
                                videoPreviewSize.width, " x ", videoPreviewSize.height);
                        mCamController.setPreviewSizeParameter(videoPreviewSize.width, videoPreviewSize.height);
                    }

                    Resolution videoSize = mResolutionManager.videoResolution.getValue();
                    LOG.V("CameraThread", "setupParamsBeforeStartingPreview() - Videosnapshot, video size: ", videoSize);

                    // Picks the picture size for video snapshots. The search starts at the video
                    // size and keeps the widest supported picture size with the same aspect ratio.
                    // For a 1920x1080 video with supported sizes 4000x2250 and 3264x1836, it picks
                    // 4000x2250. If none is wider, the video size itself is used.
                    AspectRatio videoAspectRatio = AspectRatio.getAspectRatio(videoSize.getWidth(), videoSize.getHeight());
                    Size exceptedPhotoSize = new Size(videoSize.getWidth(), videoSize.getHeight());
                    AspectRatio photoAspectRatio = AspectRatio.Unknown;
                    List<Camera.Size> supportedPictureSizes = mCamController.getSupportedPictureSizes();
                    // Find a larger photo size that has same aspect ratio as video
                    for (int i = 0; i < supportedPictureSizes.size(); i++) {
                        photoAspectRatio = AspectRatio.getAspectRatio(supportedPictureSizes.get(i).width, supportedPictureSizes.get(i).height);
                        if (photoAspectRatio.equals(videoAspectRatio)) {
                            if (supportedPictureSizes.get(i).width > exceptedPhotoSize.width) {
                                exceptedPhotoSize.width = supportedPictureSizes.get(i).width;
                                exceptedPhotoSize.height = supportedPictureSizes.get(i).height;
                            }
                        }
                    }
                    LOG.V("CameraThread", "setupParamsBeforeStartingPreview() - Videosnapshot, expected photo size: ", exceptedPhotoSize.width, " x ", exceptedPhotoSize.height);
                    mCamController.setPictureSizeParameter(exceptedPhotoSize.width, exceptedPhotoSize.height);
                } else {
                    LOG.E("CameraThread", "setupParamsBeforeStartingPreview() - No video preview size");
                }
                break;
            default:
                LOG.E("CameraThread", "setupParamsBeforeStartingPreview() - Unknown camera mode : " + mode.getValue());
                break;
        }

        // Set zoom
        CameraController.SettingInfo zoomSettingInfo = mCamController.getSettingsInfo("taking-picture-zoom");
        // Non-main cameras start at minimum zoom unless the feature config gives every camera the
        // same features. Otherwise the shared zoom value is applied.
        if(!currentCameraType.isMainCamera() && !FeatureConfig.supportSameFeaturesForAllCameras()){
            mCamController.setZoom(zoomSettingInfo.getMin());
        }else{
            mCamController.setZoom(zoomValue.getValue());
        }

        // Set capture rotation before starting preview
        if (DisplayDevice.isMTKPlatform()){
            setCaptureRotationToMTKDriver(captureRotation.getValue());
        }

        // Set framerate range after setting other parameters (for MMS mode)
        if(FeatureConfig.canChangeFrameRate() && isMMSRecording()){
            mCamController.setPreviewFpsRange(false, 15 * 1000, 15 * 1000);
        } else {
            mCamController.setPreviewFpsRange(false, 1, 200 * 1000);
        }

        // Listeners may still change parameters here, because nothing has been committed to the
        // device yet.
        preparingParamsBeforePreviewStartEvent.raise(this, new CameraParamsSetupEventArgs(handle, mCamController));

        // The preview size is read back from the controller rather than from the requested size,
        // so the property reflects what the controller holds after listeners have run.
        Camera.Size previewSizeParameter = mCamController.getPreviewSizeParameter();
        previewSize.setValue(mPropertyOwnerKey, new Size(
                previewSizeParameter.width, previewSizeParameter.height
        ));

        // Set video-mode to 3 for MTK PIP mode
        if(DisplayDevice.isMTKPlatform()){
            IDualCameraController dualCameraController = mComponentManager.getComponent(IDualCameraController.class);
            if(dualCameraController != null && dualCameraController.isDualCameraEnabled.getValue()){
                LOG.V("setupParamsBeforeStartingPreview", "Set video-mode to 3 for MTK PIP mode");
                mCamController.setCameraParameter("video-mode", "3");
            }
        }

        LOG.V("CameraThread", "setupParamsBeforeStartingPreview - Set parameters");
        mCamController.doSetCameraParameters();

        LOG.V("CameraThread", "setupParamsBeforeStartingPreview - End");
    }

    /*** [API] Start preview */
    public Handle startPreview(){
        // A null camera type is passed through unchanged.
        return startPreview(null);
    }

    /*** [API] Start preview */
    public Handle startPreview(CameraType camType) {
        Handle hStartPreview = new SessionHandle("StartPreview");
        LOG.V("CameraThread", "startPreview() - Create handle : ", hStartPreview);

        // Calls from other threads are posted to the camera handler, and the handle is returned
        // right away before the preview starts. On the camera thread itself the preview starts
        // synchronously.
        if (Thread.currentThread() != this) {
            LOG.V("CameraThread", "startPreview() - Start preview from another thread");
            HandlerUtils.sendMessageObject(mCameraHandler, 10001, 0, 0, new Object[]{hStartPreview, camType});
        } else {
            startPreviewInternal(hStartPreview, camType);
        }

        return hStartPreview;
    }
}
