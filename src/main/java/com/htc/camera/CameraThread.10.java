package com.htc.camera;
import android.graphics.RectF;
import android.location.Location;
import android.media.CameraProfile;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventCallback;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.CameraThreadComponentManager;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.debug.Debugger;
import com.htc.camera.debug.Profiler;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.ImageEventArgs;
import com.htc.camera.io.IMediaFileWriter;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.location.ILocationManager;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedCallback;
import com.htc.camera.rawphoto.IPhotoLabUI;
import com.htc.camera.rotate.UIRotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public class CameraThread extends Thread
	implements IBaseObject, ComponentHost, EventHandler, CameraActivityHost
{
	public interface PreviewFrameListener
	{
		void onPreviewFrameReceived(CameraThread sender, Handle previewDataHandle, byte[] data);
	}
	
	
	//==============================================================
	// Fields
	//==============================================================

	private ISettingsManager mSettingsManager;

    public Property<RecordingState> recordingState;

	private Handle mPreCaptureAFHandle;

    private boolean mCanStartPreview = true;

    public Property<CameraType> cameraType;
    public Property<UIRotation> captureRotation;
    public Property<Boolean> hasEnoughInternalDataSpace;
    public Property<Boolean> isContinuousAFSupported;
    public Property<Boolean> isPreviewStarted;
    public Property<CameraMode> mode;
    public Property<TakingPictureState> takingPictureState;
    private IAudioManager mAudioManager;
    private IAutoFocusController mAutoFocusController;
    private volatile Handle mAutoFocusEndProfTimer;
    private volatile Handle mAutoFocusStartProfTimer;
    private IAutoSceneController mAutoSceneController;
    private PreservableCameraComponent mCameraDeviceManager;
    private int mCaptureOrientation;
    private CameraThreadComponentManager mComponentManager;
    private boolean mIsGeoTaggingEnabled;
    private Location mLocation;
    private ILocationManager mLocationManager;
    private IMediaFileWriter mMediaFileWriter;
    private volatile IPhotoCaptureHandler mPhotoCaptureHandler;
    private IPhotoLabUI mPhotoLabUI;
    private IRecordingLimitController mRecordingLimitController;
    private ICaptureResolutionManager mResolutionManager;
    private Handle mShutterSoundHandle;
    private IStorageManager mStorageManager;
    private final Object mPropertyOwnerKey = new Object();
    private boolean mIsFirstFrameCached = true;
    private RectF[] m_LatestFocusAreas = null;
    private final ArrayList<Handle> mPreCaptureAFDisableHandles = new ArrayList<>();
    HTCCamera mCameraActivity = null;
    private final EventCallback<DriverCallBackEventArgs> mJpegReceivedHandler;
    private final EventCallback<ImageEventArgs> mPostviewReceivedHandler;
    private CameraController mCamController;
    private final AutoFocusHandler.PreCaptureCallback mPreCaptureAutoFocusCallback;
   
    //[---------------------------------------------------------------------------------------------------------]
    private boolean linkToRequiredServiceComponents()
    {
        LOG.V("CameraThread", "linkToRequiredServiceComponents()");

        //Link to required service components
        mStorageManager = mComponentManager.getComponent(IStorageManager.class);

        if (mStorageManager != null) {
            mStorageManager.addPropertyChangedCallback(IStorageManager.PROPERTY_STORAGE, new PropertyChangedCallback<IStorage>()
            {

                @Override
                public void onPropertyChanged(Property<IStorage> property, IStorage oldStorage, IStorage newStorage)
                {
                    if (oldStorage != newStorage) {
                        setReadOnlyProperty(PROPERTY_STORAGE, newStorage);
                    }
                }
            });
            // Seeds the property with the current storage, because the callback above only fires
            // on later changes.
            setReadOnlyProperty(PROPERTY_STORAGE, mStorageManager.getProperty(IStorageManager.PROPERTY_STORAGE));

            mCameraDeviceManager = mComponentManager.getComponent(PreservableCameraComponent.class);

            if (mCameraDeviceManager == null)
            {
                LOG.E("CameraThread", "linkToRequiredServiceComponents() - No ICameraDeviceManager interface");
            }
            else
            {
                mResolutionManager = mComponentManager.getComponent(ICaptureResolutionManager.class);

                if (mResolutionManager == null) {
                    LOG.E("CameraThread", "linkToRequiredServiceComponents() - No ICaptureResolutionManager interface");
                }
                else {
                    mRecordingLimitController = mComponentManager.getComponent(IRecordingLimitController.class);
                    if (mRecordingLimitController != null) {
                        mRecordingLimitController.recordingLimitState.addChangedCallback(new PropertyChangedCallback<RecordingLimitState>() {

                            @Override
                            public void onPropertyChanged(Property<RecordingLimitState> property, RecordingLimitState oldValue, RecordingLimitState newValue) {
                                // Only acts while previewing, and only on leaving the Initialized
                                // limit state. It clears the mode cover and shows the level string
                                // of a freshly created camera state.
                                if (isPreviewing() && (oldValue == RecordingLimitState.Initialized)) {
                                    IPhotoCaptureHandler.CameraState localCameraState = new IPhotoCaptureHandler.CameraState();
                                    ComponentManager.getInstance()
                                            .getComponent(UIOverlayer.class)
                                            .getProperty(UIOverlayer.PROPERTY_MODE_COVER).setValue(0);

                                    ComponentManager.getInstance()
                                            .getComponent(UIOverlayer.class)
                                            .localizedMessage
                                            .setValue(localCameraState.levelString);
                                }
                            }
                        });

                        mAudioManager = mComponentManager.getComponent(IAudioManager.class);
                        if (mAudioManager == null) {
                            LOG.W("CameraThread", "linkToRequiredServiceComponents() - No IAudioManager interface");
                        }

                        return true;
                    }

                    LOG.E("CameraThread", "linkToRequiredServiceComponents() - No IRecordingLimitController interface");
                }
            }
        }
        else {
            LOG.E("CameraThread", "linkToRequiredServiceComponents() - No IStorageManager interface");
        }
        return false;
    }
    
    
    //[---------------------------------------------------------------------------------------------------------]
    @SuppressWarnings("unchecked")
    private void linkToOptionalServiceComponents()
    {
        LOG.V("CameraThread", "linkToOptionalServiceComponents()");

        //Link to optional service components
        mAutoFocusController = mComponentManager.getComponent(IAutoFocusController.class);

        if (mAutoFocusController != null) {
            mAutoFocusController.autoFocusCanceledEvent.addHandler(new EventCallback<EventArgs>()
            {

                @Override
                public void onEvent(Object sender, EventArgs args)
                {
                    // A canceled auto-focus closes every pre-capture AF disable handle.
                    for (Handle h : mPreCaptureAFDisableHandles) {
                        h.close();
                    }
                }
            });

            mAutoFocusController.autoFocusFinishedEvent.addHandler(new EventCallback<AutoFocusEventArgs>()
            {

                @Override
                public void onEvent(Object sender, AutoFocusEventArgs args)
                {
                    	// While a capture is Starting, any finish that is not the BeforeCapture
                    	// focus means a touch focus took over. The pending pre-capture focus is
                    	// then closed and a cancel is raised when a custom handler owns it. The
                    	// finish is not processed further.
                    	if (takingPictureState.isValueEquals(TakingPictureState.Starting)) {
                    		if (args.autoFocusMode != AutoFocusMode.BeforeCapture) {
                    			LOG.W("CameraThread", "mAutoFocusController.autoFocusFinishedEvent - Auto-focusing before taking picture is caneled since touch event is handled");
                    			mPreCaptureAFHandle.close();
                    			if (mPreCaptureAutoFocusHandler != null) {
                    				raiseEventAsync((PropertyOwnerKey<IPreCaptureAFCancelable>)CameraThread.this, IPreCaptureAFCancelable.EVENT_CANCEL_PRE_CAPTURING_AUTO_FOCUS, CameraThread.this);
                    			}
                    		}

                    		return;
                    	}

                    	// After a failed start, focus results are ignored.
                    	if (takingPictureState.isValueEquals(TakingPictureState.StartFailed)) {
                    		return;
                    	}

                    doAutoFocusProcess(args);
                }
            });
        }
        else {
            LOG.W("CameraThread", "linkToOptionalServiceComponents() - Cannot find IAutoFocusController interface");
        }

        //[---------------------------------------------------------------------------------------------------------]
        mAutoSceneController = mComponentManager.getComponent(IAutoSceneController.class);

        if (mAutoSceneController == null) {
            LOG.W("CameraThread", "linkToOptionalServiceComponents() - Cannot find IAutoSceneController interface");
        }

        //[---------------------------------------------------------------------------------------------------------]
        mLocationManager = mComponentManager.getComponent(ILocationManager.class);

        if (mLocationManager == null) {
            LOG.W("CameraThread", "linkToOptionalServiceComponents() - Cannot find ILocationManager interface");
        }

        //[---------------------------------------------------------------------------------------------------------]
        mMediaFileWriter = mComponentManager.getComponent(IMediaFileWriter.class);

        if (mMediaFileWriter != null) {
            mMediaFileWriter.addEventHandler(IMediaFileWriter.EVENT_MEDIA_SAVED, new EventCallback<MediaEventArgs>()
            {

                // Storage is refreshed after every save, whether it succeeded or failed, so free
                // space stays current.
                @Override
                public void onEvent(Object sender, MediaEventArgs args)
                {
                    mStorageManager.refresh();
                }
            });

            mMediaFileWriter.addEventHandler(IMediaFileWriter.EVENT_MEDIA_SAVE_FAILED, new EventCallback<MediaEventArgs>()
            {

                @Override
                public void onEvent(Object sender, MediaEventArgs args)
                {
                    mStorageManager.refresh();
                }
            });
        }
        else {
            LOG.W("CameraThread", "linkToOptionalServiceComponents() - Cannot find IMediaFileWriter interface");
        }

        //[---------------------------------------------------------------------------------------------------------]
        mPhotoLabUI = mCameraActivity.getComponentManager().getComponent(IPhotoLabUI.class);
        if (mPhotoLabUI == null)
        {
            LOG.W("CameraThread", "linkToOptionalServiceComponents() - Cannot find IPhotoLabUI interface");
        }
    }
    
    
    //[---------------------------------------------------------------------------------------------------------]
    private void raiseCaptureFailedEvent(CaptureHandle handle, CaptureFailedReason reason)
    {
        captureFailedEvent.raise(this, new CaptureEventArgs(handle, reason));
    }


    //[---------------------------------------------------------------------------------------------------------]
    public final void raiseShutterEvent(CaptureHandle handle)
    {
        raiseShutterEvent(this, handle);
    }


    //[---------------------------------------------------------------------------------------------------------]
    public final void raiseShutterEvent(Object sender, CaptureHandle handle)
    {
        // The event is raised only for the handle of the capture in progress, and only when
        // handlers exist.
        if (handle == null) {
            Debugger.printArgumentNullLog("captureHandle");
        }
        else if (handle != mCurrentPhotoCaptureHandle) {
            LOG.E("CameraThread", "raiseShutterEvent() - Invalid capture handle");
        }
        else if (shutterEvent.hasHandlers()) {
            shutterEvent.raise(sender, new CaptureEventArgs(handle));
        }
    }
	
	
	//--------------------------------------------------------------
	// Taking picture
	//--------------------------------------------------------------

    /*package*/volatile CaptureHandle     mCurrentPhotoCaptureHandle;

	public static final PropertyKey<IStorage> PROPERTY_STORAGE               = new PropertyKey<IStorage>("Storage",           IStorage.class,  CameraThread.class, IStorage.INVALID);

	                       public Event<CaptureEventArgs>                captureStartingEvent;
	                       public Event<CaptureEventArgs>                captureStartedEvent;
	                       public Event<CaptureEventArgs>                captureFailedEvent;
	                       public Event<CaptureEventArgs>                shutterEvent;
	                       public Event<CameraParamsSetupEventArgs>      preparingParamsBeforeTakingPictureEvent;

	public static final EventKey<FocusAreasEventArgs> EVENT_FOCUS_BEFORE_CAPTURING = new EventKey<FocusAreasEventArgs>("FocusBeforeCapturing", FocusAreasEventArgs.class, CameraThread.class);

    public static final int DEFAULT_SHUTTER_SOUND = (FeatureConfig.isKDDI()) ? (FeatureConfig.forceSutterSound() ? (R.raw.kutter_sound_fchk) : (R.raw.camera)) : (R.raw.camera);


    //[---------------------------------------------------------------------------------------------------------]
    public final CaptureHandle takePicture(boolean checkStorage)
    {
        LOG.W("CameraThread", "takePicture(" + checkStorage + ")");
        final CaptureHandle r = new CaptureHandle(CameraMode.Photo, cameraType.getValue());
        LOG.V("CameraThread", "takePicture() - Handle : '", r.name, "' [", r.hashCode(), "]");
		invokeAsync(new Runnable() {
            @Override
            public void run() {
                takePictureInternal(r, checkStorage, false);
            }
        });
        return r;
    }
    
    
    //[---------------------------------------------------------------------------------------------------------]
    volatile AutoFocusHandler mPreCaptureAutoFocusHandler;
    volatile Handle mTakePictureStartProfTimer;
    //[---------------------------------------------------------------------------------------------------------]
    final void takePictureInternal(CaptureHandle captureHandle, boolean checkStorage, boolean performedAutoFocus)
    {
        LOG.W("CameraThread", "takePictureInternal(checkStorage = " + checkStorage + ", isFocusLocked = " + performedAutoFocus + ") - Start");
        LOG.V("CameraThread", "takePictureInternal() - Handle : '", captureHandle.name, "' [", captureHandle.hashCode(), "]");
        
        //Check camera state is ready
        if(mCamController == null)
        {
            LOG.E("CameraThread", "takePictureInternal() - Camera is closed");
            raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
            return;
        }
        //[---------------------------------------------------------------------------------------------------------]
        if (!performedAutoFocus) 
        {
        	if (!takingPictureState.isValueEquals(TakingPictureState.Ready)) 
        	{
        		LOG.E("CameraThread", "takePictureInternal() - Current taking picture state : " + takingPictureState.getValue());
                raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
        		return;
        	} 
        } 
        else if (!takingPictureState.isValueEquals(TakingPictureState.Starting)) {
    		LOG.E("CameraThread", "takePictureInternal() - Current taking picture state : "+takingPictureState.getValue());
            raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
            return;
        }
        //[---------------------------------------------------------------------------------------------------------]
        if(checkStorage)
        {
            LOG.V("CameraThread", "takePictureInternal() - Check storage");
            if(!checkCanTakePicture())
            {
                LOG.E("CameraThread", "takePictureInternal() - No available storage space");
                raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.StorageError);
                return;
            }
        }
        //[---------------------------------------------------------------------------------------------------------]
        // Check internal data partition
        if (!performedAutoFocus)
        {
            checkInternalDataSpace();
            if(!hasEnoughInternalDataSpace.getValue())
            {
                LOG.E("CameraThread", "takePictureInternal() - Low internal data space");
                raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.LowInternalDataSpace);
                return;
            }
        }
        
        // Check media queue state
        if (!performedAutoFocus && !checkMediaQueueState()) {
            LOG.E("CameraThread", "takePictureInternal() - Image queue is full");
            raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.ImageQueueIsFull);
            return;
        }


        //Pre-load shutter sound
        if (mShutterSoundHandle == null && mAudioManager != null) {
            mShutterSoundHandle = mAudioManager.loadSoundToMemory(DEFAULT_SHUTTER_SOUND);
        }
        //[---------------------------------------------------------------------------------------------------------]
        // Check recording state
        switch(recordingState.getValue())
        {
        case Preparing:
        case Ready:
            if(mode.isValueEquals(CameraMode.Video))
            {
                LOG.E("CameraThread", "takePictureInternal() - Camera Mode is still video");
                raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
                return;
            }
            break;
        case Started:
        case Paused:
            if (DisplayDevice.supportVideoSnapshot()) {
                LOG.W("CameraThread", "takePictureInternal() - Taking picture during video recording");
                break;
            }
            LOG.E("CameraThread", "takePictureInternal() - Video snapshot is not supported");
            raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
            return;
        default:
            LOG.E("CameraThread", "takePictureInternal() - Current recording state : " + recordingState.getValue());
            raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
            return;
        }

        //[---------------------------------------------------------------------------------------------------------]

        // Check preview state
        boolean isToBackgroundFirst = false;
        if (!isPreviewStarted.getValue()) {
            LOG.W("CameraThread", "takePictureInternal() - Start preview");

            // Preview is started quietly when needed. This also disables pre-capture focus for
            // this shot.
            if (startPreviewSilently() != CameraPreviewStartResult.Successful) {
                LOG.E("CameraThread", "takePictureInternal() - Cannot start preview");
                raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.DriverFail);
                return;
            }
            isPreviewStarted.setValue(mPropertyOwnerKey, true);
            isToBackgroundFirst = true;
        }

        // Blocks preview restarts from here on. It is reset to true only on the exception path
        // below.
        mCanStartPreview = false;


        // Set before the state changes, because raiseShutterEvent drops any handle that is not
        // this one.
        mCurrentPhotoCaptureHandle = captureHandle;

        //Update taking picture state
        if(takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Starting))
        {
            captureStartingEvent.raise(this, new CaptureEventArgs(captureHandle));
        }
        

        //Auto-focus before capturing photo
        if (!performedAutoFocus && isContinuousAFSupported.getValue() && mPreCaptureAFDisableHandles.size() == 0 && !mIsFirstFrameCached
                && !isToBackgroundFirst
                && (mAutoFocusController != null))
        {
            LOG.W("CameraThread", "takePictureInternal() - Auto-focusing before taking picture");

            FocusAreasEventArgs eventArgs = null;

            if (m_LatestFocusAreas != null)
            {
                eventArgs = new FocusAreasEventArgs(Arrays.asList(m_LatestFocusAreas));
            }
            else
            {
                eventArgs = new FocusAreasEventArgs(null);
            }

            raiseEvent(EVENT_FOCUS_BEFORE_CAPTURING, eventArgs);

            if (eventArgs.isHandled()) {
                LOG.W("CameraThread", "takePictureInternal() - EVENT_FOCUS_BEFORE_CAPTURING is handled");
            }

            // Handlers of EVENT_FOCUS_BEFORE_CAPTURING may replace the areas. A null or empty
            // result clears the cached areas, so the next capture focuses with null areas.
            if (eventArgs.focusAreas != null && eventArgs.focusAreas.size() != 0) {
                RectF[] rectFs = new RectF[eventArgs.focusAreas.size()];
                eventArgs.focusAreas.toArray(rectFs);
                m_LatestFocusAreas = rectFs;
            }
            else {
                m_LatestFocusAreas = null;
            }

            boolean handled = false;

            List<AutoFocusHandler> handlers = mComponentManager.getComponents(AutoFocusHandler.class);
            // Handlers are tried from last to first. The first one that accepts the request owns
            // the pre-capture focus and the rest are not asked.
            for (int i = handlers.size() - 1; i >= 0; -- i) {
                AutoFocusHandler h = handlers.get(i);
                if (h.preCaptureAutoFocus(eventArgs.focusAreas, mPreCaptureAutoFocusCallback, 0))
                {
                    LOG.V("CameraThread", "takePictureInternal() - Pre-Capture Auto Focus process is handled by '", ((Component)h).getName(), "'");

                    mPreCaptureAutoFocusHandler = h;
                    handled = true;
                    break;
                }
            }

            if (!handled) {
                LOG.V("CameraThread", "takePictureInternal() - Use default pre-capture auto focus process");
                mPreCaptureAFHandle = mAutoFocusController.autoFocus(AutoFocusMode.BeforeCapture, eventArgs.focusAreas);
            }
            //Start auto-focus timer
            mAutoFocusStartProfTimer = Profiler.startTimer("CameraThread.Focus_start");
            // Capture is not started here. The pre-capture focus result re-enters
            // takePictureInternal with performedAutoFocus true, and the state is left at Starting
            // for the checks on that pass.
            return;
        }
        else
        {
            // Only closes the focus timing interval when a pre-capture focus was actually started
            // on an earlier pass.
            if (mAutoFocusStartProfTimer != null) {
                mAutoFocusEndProfTimer = Profiler.startTimer("CameraThread.Focus_End");
                Profiler.checkInterval(mAutoFocusStartProfTimer, mAutoFocusEndProfTimer);
                mAutoFocusStartProfTimer = null;
            }

            // Preview is marked stopped before the capture, since the capture itself halts the
            // preview stream.
            isPreviewStarted.setValue(mPropertyOwnerKey, false);

            //update JPEG quality
            int quality = CameraProfile.getJpegEncodingQualityParameter(cameraType.getValue().id, CameraProfile.QUALITY_HIGH);
            mCamController.setJpegQuality(quality);

            //update rotation.
            mCaptureOrientation = captureRotation.getValue().deviceOrientation;
            if (!cameraType.getValue().is3DCamera()) {
            	if (cameraType.getValue().isFrontCamera()) {
            	    // Front camera: the sensor orientation minus the device rotation, plus 360 so
            	    // the value is never negative before the modulo. Example: orientation 270 and
            	    // device rotation 90 give (270 - 90 + 360) % 360 = 180.
            	    mCaptureOrientation = (cameraType.getValue().orientation - mCaptureOrientation + 360) % 360;
            	} else {
            	    // Back camera: the sensor orientation plus the device rotation, wrapped into
            	    // 0..359. Example: orientation 90 and device rotation 270 give (90 + 270) %
            	    // 360 = 0.
            	    mCaptureOrientation = (cameraType.getValue().orientation + mCaptureOrientation) % 360;
            	}
            } //If 3D cam, set capture rotation to landscape
            else {
                LOG.V("CameraThread", "takePictureInternal() - Set rotation landscape while 3D photo mode");
                // 3D cameras always capture in landscape, so the device rotation is ignored.
                mCaptureOrientation = 0;
            }

            LOG.W("CameraThread", "takePictureInternal() - Set rotation : " + mCaptureOrientation);
            mCamController.setRotation(mCaptureOrientation);

            //Check geo-tagging state
            CameraSettings settings = mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);
            // With no location manager, geotagging is forced off and the location is cleared, so a
            // value from an earlier capture is not reused.
            if(mLocationManager != null)
            {
                mLocation = mLocationManager.location.getValue();
                mIsGeoTaggingEnabled = settings != null && settings.getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED);


                mCamController.setLocation(mLocation);
            }
            else
            {
                mLocation = null;
                mIsGeoTaggingEnabled = false;
                LOG.W("CameraThread", "takePictureInternal() - No ILocationManager interface to get current location");
            }

            //Enable review
            if(mCameraActivity.needsActionScreen())
            {
                mCamController.enableReview();
            }
            else
            {
                mCamController.disableReview();
            }
            
            //Apply mirror image parameter
            if (DisplayDevice.supportSaveMirrorImage())
            {
                boolean enabled = cameraType.getValue().isFrontCamera() && (settings != null && settings.isSaveMirrorImageEnabled.getValue());
                String paramValue = (enabled == true) ? "true" : "false";

                mCamController.setCameraParameter("save_mirror", paramValue);
		
            }
            

            //Set preparing parameters before taking picture event
            if (preparingParamsBeforeTakingPictureEvent.hasHandlers()) {
                CameraParamsSetupEventArgs eventArgs = new CameraParamsSetupEventArgs(captureHandle, mCamController);
                preparingParamsBeforeTakingPictureEvent.raise(this, eventArgs);
            }

            //Apply camera parameters
            mCamController.doSetCameraParameters();

            //Set taking picture state
            takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.TakingPicture);

            //Check taking picture handler
            try {
                boolean capturing = false;

                List<IPhotoCaptureHandler> handlers = mComponentManager.getComponents(IPhotoCaptureHandler.class);

                // Capture handlers are tried from last to first. The accepting one keeps its place
                // in mPhotoCaptureHandler and gets the postview and JPEG listeners. If none
                // accepts, the field is null and the default path is used.
                for(int i=handlers.size()-1;i>=0;i--)
                {
                    mPhotoCaptureHandler = handlers.get(i);
                    if(mPhotoCaptureHandler.takePicture(captureHandle, mCamController))
                    {
                        LOG.V("CameraThread", "takePictureInternal() - Taking picture process is handled by '", ((Component)mPhotoCaptureHandler).getName(), "'");

                        mTakePictureStartProfTimer = Profiler.startTimer("CameraThread.takePicture_Start");

                        capturing = true;
                        mPhotoCaptureHandler.addEventHandler(IPhotoCaptureHandler.EVENT_POSTVIEW_RECEIVED, mPostviewReceivedHandler);
                        mPhotoCaptureHandler.addEventHandler(IPhotoCaptureHandler.EVENT_JPEG_RECEIVED, mJpegReceivedHandler);
                        break;
                    }
                }

                if(!capturing)
                {
                    LOG.V("CameraThread", "takePictureInternal() - Use default taking picture process");
                    mPhotoCaptureHandler = null;
                    takePicture();
                }

                //Raise event
                if(takingPictureState.checkValueEquality(TakingPictureState.TakingPicture))
                {
                    captureStartedEvent.raise(this, new CaptureEventArgs(captureHandle));
                }
                else
                {
                    LOG.W("CameraThread", "takePictureInternal() - takingPictureState is " + takingPictureState);
                    mPhotoCaptureHandler = null;
                }
            }
            catch (Throwable e) {
                LOG.E("CameraThread", "takePictureInternal() - Cannot take picture", e);

                mCanStartPreview = true;
                mPhotoCaptureHandler = null;

                mCurrentPhotoCaptureHandle = null;
                takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Ready);

                raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.Unknown);
            }
        }

        //[---------------------------------------------------------------------------------------------------------]
        LOG.W("CameraThread", "takePictureInternal() - End");
    }
}
