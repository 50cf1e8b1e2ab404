package com.htc.camera;
import android.app.Activity;
import android.os.SystemClock;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.UIComponentManager;
import com.htc.camera.component.ComponentOwner;
import com.htc.camera.debug.Debugger;
import com.htc.camera.debug.ThreadMonitor;
import com.htc.camera.effect.DepthOfFieldEffect;
import com.htc.camera.effect.DistortionEffect;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.event.Event;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.io.StorageState;
import com.htc.camera.io.StorageType;
import com.htc.camera.io.StorageUtils;
import com.htc.camera.property.IPropertyOwner;
import com.htc.camera.property.Property;
import com.htc.camera.sina.GifModeScene;
import com.htc.camera.ufocus.IUFocusController;
import com.htc.camera.ui.IViewfinder;
import java.util.List;

public abstract class HTCCamera extends Activity implements IBaseObject,
		PropertyChangedListener, ComponentOwner, CameraActivityHost,
		IPropertyOwner {

	public static final PropertyKey<CameraPreviewState> PROPERTY_CAMERA_PREVIEW_STATE = new PropertyKey<CameraPreviewState>(
			"CameraPreviewState", CameraPreviewState.class, HTCCamera.class,
			CameraPreviewState.STOPPED);

	public static final PropertyKey<Duration> PROPERTY_SELF_TIMER_INTERVAL = new PropertyKey<Duration>(
			"SelfTimerInterval", Duration.class, HTCCamera.class,
			Duration.ZERO);

	/**
	 * Focus from press down
	 */
	public static boolean bFocusFromPress = false;

	CameraThread mCameraThread = null;
	private ThreadMonitor mThreadMonitor;
	UIComponentManager mComponentManager;
	MainHandler mUIHandler;
	IAudioManager mAudioManager;
	CaptureUIBlockManager mCaptureUIBlockManager;

	private IUFocusController mUFocusController;

	/**
	 * Property owner key for camera activity
	 */
	final Object mPropertyOwnerKey = new Object();

	public final Property<Boolean> isActivityPausing;

	public final Property<Boolean> isActivityPaused;

	public final Property<CameraMode> cameraMode;

	public final Property<CameraType> cameraType;

	@Deprecated
	public final Property<Boolean> isPreviewStarting;

	public final Property<TakingPictureState> takingPictureState;

	public final Property<RecordingState> recordingState;

	public final Property<Boolean> isResettingToDefault;

	public final Property<Boolean> isAutoFocusing;

	public final Property<AutoFocusMode> focusMode;

	public final Property<EffectBase> currentEffect;

	public final Property<EffectBase> currentScene;

	public final Property<AutoDetectedScene> autoDetectedScene;

	public final Property<String> lastTakingPictureTriggerSource;

	public final Property<Boolean> hasAutoFocus;

	public final Event<com.htc.camera.event.EventArgs> autoFocusCanceledEvent;

	private IStorageManager mStorageManager;

	public final Property<StorageState> storageState;

    private void showStorageToast() {
        // No toast before the camera thread exists, while paused, or when started for a contacts
        // photo.
        if(mCameraThread != null && !isActivityPaused.getValue() && mStartMode != CameraStartMode.ContactsPhoto) {
            ToastComponent manager = mComponentManager.getComponent(ToastComponent.class);
            if(manager == null) {
                LOG.W("HTCCamera", "showStorageToast() - No IToastManager interface");
            } else {
                int r = 0;
                switch(storageState.getValue()) {
                    case NoStorage:
                        r = R.string.camera_string_no_SD_card;
                        break;
                    case OK:
                        // A healthy storage shows no toast.
                        return;
                    case Shared:
                        // Wording depends on whether the current storage is internal phone storage
                        // or removable media, and for shared storage also on Photo versus video
                        // mode.
                        if(StorageUtils.getStorageType(mStorageManager.getProperty(IStorageManager.PROPERTY_STORAGE)) != StorageType.INTERNAL)
                            r = cameraMode.getValue() == CameraMode.Photo ? R.string.mass_storage_camera : R.string.mass_storage_camcorder;
                        else
                            r = cameraMode.getValue() == CameraMode.Photo ? R.string.mass_storage_phone_camera : R.string.mass_storage_phone_camcorder;
                        break;
                    case Full:
                        if(StorageUtils.getStorageType(mStorageManager.getProperty(IStorageManager.PROPERTY_STORAGE)) != StorageType.INTERNAL)
                            r = R.string.not_enough_space;
                        else
                            r = R.string.not_enough_phone_storage;
                        break;
                    case ReadOnly:
                        r = R.string.not_write_storage;
                        break;
                    default:
                        LOG.E("HTCCamera", (new StringBuilder()).append("Unknown storage state : ").append(storageState.getValue()).toString());
                        return;
                }
                manager.showToast(r);
            }
        }
    }

	public final ThreadMonitor getThreadMonitor() {
		return mThreadMonitor;
	}

	private void onCameraModeChanged(CameraModeChangeEventArgs args) {
		LOG.V("HTCCamera", "onCameraModeChanged() - Handle : ", args.handle);

		// A null current handle accepts any event; a different non-null handle means the event
		// belongs to a stale mode change.
		if (mChangingModeHandle != null && mChangingModeHandle != args.handle) {
			LOG.E("HTCCamera", "onCameraModeChanged() - Invalid handle, current handle : "
					+ mChangingModeHandle);
			return;
		}

		mChangingModeHandle = null;
	}

	private void onCameraModeChangeFailed(CameraModeChangeEventArgs args) {
		LOG.W("HTCCamera", "Failed to switching mode to " + args.targetMode);
		// Only two modes exist here, so the mode to restore is the opposite of the one that
		// failed.
		CameraMode lastMode = (args.targetMode == CameraMode.Photo) ? CameraMode.Video
				: CameraMode.Photo;
		switch (lastMode) {
		case Photo:
			changetoCameraMode(true, isPreviewStarting.getValue());
			break;
		case Video:
			changetoVideoMode(true, isPreviewStarting.getValue());
			break;
		}
		// A recording that was waiting on the switch to Video is put back to Ready so it does not
		// stay in Starting.
		if (args.targetMode == CameraMode.Video
				&& recordingState.isValueEquals(RecordingState.Starting)) {
			LOG.W("HTCCamera",
					"onCameraModeChangeFailed() - Cancel video recording");
			recordingState.setValue(mPropertyOwnerKey,
					RecordingState.Ready);
		}
		// Passing null still runs the preview-started handling so the UI leaves its waiting state
		// after the rollback.
		onPreviewStarted(null);
	}

	final void onAutoFocusStarting(AutoFocusEventArgs args) {
		// Events for a focus request that is no longer current are ignored silently.
		if (mCurrentFocusHandle != args.handle) {

		} else if (!isActivityPaused.getValue()
				&& mFocusingState != 0
				&& getProperty(PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTED 
				&& args.focusMode != AutoFocusMode.BeforeCapture) {
			if (mCameraThread != null && mAudioManager != null
					&& !FeatureConfig.isMuteFocusSound()
					&& mCameraThread.isShutterSoundNeeded()) {
				// The focusing sound is loaded into memory once, on first use, and the handle is
				// reused afterwards.
				if (mFocusingSoundHandle == null) {
					// focusing sound resource
					mFocusingSoundHandle = mAudioManager.loadSoundToMemory(2131165196);
				}
				if ((recordingState.getValue() == RecordingState.Ready)
						&& ((focusMode.getValue() == AutoFocusMode.Touch) || HTCCamera.bFocusFromPress)) {
					LOG.V("HTCCamera", "Play Focusing Sound");
					mAudioManager.playInMemorySound(mFocusingSoundHandle, 0, false);
				} else if (isAutoCaptureTask()) {
					LOG.V("HTCCamera", "Play Focusing Sound");
					mAudioManager.playInMemorySound(mFocusingSoundHandle, 0, false);
				} else if (((args.focusMode == AutoFocusMode.Face) || (args.focusMode == AutoFocusMode.Facetouch))
						&& mIsTouchFaceFocus) {
					LOG.V("HTCCamera", "Play Focusing Sound");
					mAudioManager.playInMemorySound(mFocusingSoundHandle, 0, false);
					mIsTouchFaceFocus = false;
				}
			}
			// The touch-face flag is cleared on every path, whether or not a sound was played, so
			// it applies only to the focus it was set for.
			mIsTouchFaceFocus = false;
		} else {
			mIsTouchFaceFocus = false;
		}
	}

	final void onAutoFocusFinished(AutoFocusEventArgs args) {
		LOG.V("HTCCamera", "onAutoFocusFinished() - Handle : \'", args.handle.name, "\'");
		if (mCurrentFocusHandle != args.handle) {
			LOG.W("HTCCamera", "onAutoFocusFinished() - Invalid handle");
			LOG.V("HTCCamera",
					"onAutoFocusFinished() - Current handle : \'",
					mCurrentFocusHandle != null ? mCurrentFocusHandle.name: "null", "\'");
			return;
		}

		mCurrentFocusHandle = null;
		isAutoFocusing.setValue(mPropertyOwnerKey, false);

		// Distortion and depth-of-field effects skip the delayed touch-focus message but still run
		// the post-focus actions below.
		if (currentEffect.getValue() instanceof DistortionEffect || currentEffect.getValue() instanceof DepthOfFieldEffect)
			;
		else if (hasAutoFocus.getValue()
				&& mIsTouchScreen
				&& (args.focusMode == AutoFocusMode.Touch || args.focusMode == AutoFocusMode.Facetouch)) {
			// Delay is whatever is left of one second since the last touch down, never negative;
			// e.g. touch at 5000 ms, focus done at 5300 ms gives 700 ms, done at 6200 ms gives 0.
			long timeoutMs = Math.max(
					0,
					1000 - (SystemClock.elapsedRealtime() - mLastTouchDownTime));
			// Only one pending message 10108 is kept, so repeated focus results restart the timer
			// instead of queuing several.
			mUIHandler.removeMessages(10108);
			mUIHandler.sendEmptyMessageDelayed(10108, timeoutMs);
		}

		performActionsAfterAutoFocus();
	}

	private void performActionsAfterAutoFocus() {
		LOG.V("HTCCamera", "performActionsAfterAutoFocus() - start");
		if (mIsUIReady == false) {
			LOG.V("HTCCamera", "performActionsAfterAutoFocus() - mIsUIReady = false");
			return;
		}

		// State 0 means focus was interrupted; the capture UI block and the flags are left
		// untouched here.
		if (mFocusingState == 0) {
			/**
			 * Focus is interrupted
			 */
			LOG.W("HTCCamera", "Enter this state only when interrupt focus !!!");
			LOG.V("HTCCamera", "performActionsAfterAutoFocus() - mFocusingState = NO_FOCUSING");
			return;
		}

		// States: 1 unblocks only, 2 unblocks and shoots in Photo mode only, 3 unblocks and
		// shoots, 4 unblocks and starts recording; any other value is only logged.
		switch (mFocusingState) {
		case 1:
			LOG.W("HTCCamera", "performActionsAfterAutoFocus() - UnBlock Capture UI - take focus end");
			mCaptureUIBlockManager.unblockCaptureUI(mAutoFocusingBlockHandle);
			mAutoFocusingBlockHandle = null;
			break;
		case 2:
			if (cameraMode.getValue() == CameraMode.Photo) {
				LOG.W("HTCCamera", "performActionsAfterAutoFocus() - take focus end, and then take picture");
				mCaptureUIBlockManager.unblockCaptureUI(mAutoFocusingBlockHandle);
				mAutoFocusingBlockHandle = null;

				LOG.W("HTCCamera", "performActionsAfterAutoFocus() - Freeze UI - take focus end, and then take picture");
				takePicture(lastTakingPictureTriggerSource.getValue());
			}
			break;
		case 3:
			LOG.W("HTCCamera", "performActionsAfterAutoFocus() - UnBlock Capture UI - take picture after focusing");
			mCaptureUIBlockManager.unblockCaptureUI(mAutoFocusingBlockHandle);
			mAutoFocusingBlockHandle = null;

			takePicture(lastTakingPictureTriggerSource.getValue());
			break;
		case 4:
			LOG.W("HTCCamera", "performActionsAfterAutoFocus() - UnBlock Capture UI - record after focusing");
			mCaptureUIBlockManager.unblockCaptureUI(mAutoFocusingBlockHandle);
			mAutoFocusingBlockHandle = null;

			triggerRecord();

			break;
		default:
			LOG.E("HTCCamera", "performActionsAfterAutoFocus() - unknown focus state !!!");
			break;
		}

		LOG.W("HTCCamera", "Finish Focus - mFocusingState = NO_FOCUSING");
		// Reset after every handled or unknown state so the next focus starts from NO_FOCUSING.
		mFocusingState = 0;
		HTCCamera.bFocusFromPress = false;

		LOG.V("HTCCamera", "performActionsAfterAutoFocus() - end");
	}
	
	final void onAutoFocusCanceled(AutoFocusEventArgs args) {
		LOG.V("HTCCamera", "onAutoFocusCanceled() - Handle : \'", args.handle.name, "\'");

		if (mCurrentFocusHandle != args.handle) {
			LOG.W("HTCCamera", "onAutoFocusCanceled() - Invalid handle");
			LOG.V("HTCCamera",
					"onAutoFocusCanceled() - Current handle : \'",
					mCurrentFocusHandle != null ? mCurrentFocusHandle.name
							: "null", "\'");
			return;
		}

		// Runs the pending action for the current focusing state before that state is cleared;
		// calling it after the reset would see state 0 and do nothing.
		performActionsAfterAutoFocus();
		mIsTouchFaceFocus = false;
		mCurrentFocusHandle = null;
		mFocusingState = 0;
		isAutoFocusing.setValue(mPropertyOwnerKey, false);
		// Unblocks again even though performActionsAfterAutoFocus may already have done it,
		// because that method returns early when the UI is not ready and leaves the block in
		// place.
		mCaptureUIBlockManager.unblockCaptureUI(mAutoFocusingBlockHandle);
		mAutoFocusingBlockHandle = null;

		autoFocusCanceledEvent.raise(this, com.htc.camera.event.EventArgs.empty);
	}

	private List<Handle> mDisableFastShotToShotHandles;

	/**
	 * Each call adds a new handle, even for the same reason; fast shot-to-shot stays disabled
	 * until every handle is passed back to restoreFastShotToShot.
	 */
	public final Handle disableFastShotToShot(String reason) {
		Handle handle = new Handle(reason);
		mDisableFastShotToShotHandles.add(handle);
		LOG.V("HTCCamera", "disableFastShotToShot() - Add disable handle: ", reason);
		return handle;
	}

	public final void restoreFastShotToShot(Handle handle) {
		mDisableFastShotToShotHandles.remove(handle);
		LOG.V("HTCCamera", "restoreFastShotToShot() - Remove handle: ", handle.name,
				", remaining handles size: ",
				mDisableFastShotToShotHandles.size());
	}

	private boolean mIdle;

	public final boolean isFastShotToShotMode() {
		boolean result = false;

		if (!isActivityPaused.getValue() && !mIdle
				&& cameraMode.isValueEquals(CameraMode.Photo)) {
			// A GIF scene enables fast shot-to-shot and ignores the disable handles and the other
			// checks.
			if (currentScene.getValue() instanceof GifModeScene) {
				result = true;
			} else {
				// Outside GIF scenes fast shot-to-shot also needs no self timer, no action screen
				// unless a continuous burst was detected, no service mode and no active UFocus.
				if ((getProperty(PROPERTY_SELF_TIMER_INTERVAL).getSeconds() <= 0)
						&& (!needsActionScreen() || autoDetectedScene
								.equals(AutoDetectedScene.ContinuousBurst))
						&& !isServiceMode()
						&& (mUFocusController == null
								|| !mUFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE))) {
					result = (mDisableFastShotToShotHandles.size() == 0) ? true
							: false;
				}
			}
		}

		return result;
	}

	/**
	 * Throws IllegalArgumentException when either property is null or the ownership rule is
	 * broken.
	 */
	public final void bindProperties(Property<?> source, Property<?> target) {
		threadAccessCheck();

		if (source == null) {
			Debugger.printArgumentNullLog("source");
			throw new IllegalArgumentException();
		}

		if (target == null) {
			Debugger.printArgumentNullLog("target");
			throw new IllegalArgumentException();
		}

		// Binding is one way into this activity's own properties: the source must be owned
		// elsewhere and the target by this activity.
		if (source.checkOwnerKey(mPropertyOwnerKey)) {
			LOG.E("HTCCamera", "bindProperty() - Cannot bind from HTCCamera's property");
			throw new IllegalArgumentException();
		}

		if (!target.checkOwnerKey(mPropertyOwnerKey)) {
			LOG.E("HTCCamera", "bindProperty() - Can only bind to HTCCamera's property");
			throw new IllegalArgumentException();
		}

		LOG.W("HTCCamera", "Bind [" + source.name + "] to [" + target.name
				+ "]");
		target.bind(source, mPropertyOwnerKey);
	}

	private void onEffectPanelStateChanged(UIState state) {
		switch (state) {
		case Opening:
			LOG.V("HTCCamera", "Effect Panel is opening");
			// Only a plain focus in progress (state 1) is cancelled when the effect panel opens,
			// and only if the device allows it.
			if (this.mFocusingState == 1) {
				if (DisplayDevice.canCancelFocus()) {
					LOG.W("HTCCamera", "onEffectPanelOpening when focusing, cancel focus");
					cancelAutoFocus();
					LOG.W("HTCCamera", "UnBlock Capture UI - onEffectPanelOpening and cancel focus");
				} else {
					LOG.E("HTCCamera", "onPanelMove when focusing, but device can't cancel focus");
				}
			}
			break;
		}
	}

	public final void resetToDefault() {
		LOG.W("HTCCamera", "resetToDefault() - start");
		threadAccessCheck();

		TakingPictureState takingPictureStateRef = takingPictureState.getValue();
		// A reset runs only when neither capture nor recording is under way; otherwise it is just
		// logged.
		switch (takingPictureStateRef) {
		case Preparing:
		case Ready:
			RecordingState recordingStateRef = recordingState.getValue();
			switch (recordingStateRef) {
			case Preparing:
			case Ready:
				// The camera is closed before the zoom reset and reopened by startPreview, so
				// defaults take effect on a fresh start.
				stopPreview();
				if (mCameraThread != null)
					mCameraThread.closeCamera();

				// The flag is raised only around the zoom reset so listeners can tell a reset from
				// a user zoom change.
				isResettingToDefault.setValue(mPropertyOwnerKey, true);
				if (mCameraThread != null)
					mCameraThread.resetZoom(true);
				isResettingToDefault.setValue(mPropertyOwnerKey, false);
				startPreview(false, null);
				LOG.W("HTCCamera", "resetToDefault() - end");
				break;
			default:
				LOG.E("HTCCamera", "resetToDefault() - Recording picture state is "
						+ recordingState);
				break;
			}
			break;
		default:
			LOG.E("HTCCamera", "resetToDefault() - Taking picture state is "
					+ takingPictureState);
		}
	}

	public final boolean startPreview() {
		return startPreview(true, null);
	}

	public final boolean startPreview(CameraType type) {
		return startPreview(false, type);
	}

	public final boolean startPreview(boolean direct) {
		return startPreview(direct, null);
	}

	/**
	 * Returns true when a start was issued or the preview is already running; false when a start
	 * is in progress, the activity is pausing or paused, the camera is idle, no camera thread
	 * exists, or the viewfinder is not ready.
	 */
	private boolean startPreview(boolean direct, CameraType type) {
		LOG.V("HTCCamera", "startPreview(", direct, ", ", type, ")");

		boolean isFinalStartSucceeded = false;

		CameraPreviewState estimatedState = getProperty(PROPERTY_CAMERA_PREVIEW_STATE);

		switch (estimatedState) {
		case STARTING:
			LOG.W("HTCCamera", "startPreview() - Preview is already starting");
			Debugger.printStackTrace("startPreview()");
			break;
		default:
			if (isActivityPausing.getValue()) {
				LOG.E("HTCCamera", "startPreview() - Activity is pausing");
				break;
			}

			if (isActivityPaused.getValue()) {
				LOG.E("HTCCamera", "startPreview() - Activity is paused");
				break;
			}

			if (mIdle) {
				LOG.E("HTCCamera", "startPreview() - Camera is deactivated");
				break;
			}

			if (mCameraThread == null) {
				LOG.E("HTCCamera", "startPreview() - No camera thread");
				break;
			}

			if (!mViewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY)) {
				LOG.E("HTCCamera", "startPreview() - Preview resource is not ready");
				Debugger.printStackTrace("startPreview()");
				break;
			}

			// A null type means the current camera type.
			if (type == null)
				type = cameraType.getValue();

			setReadOnlyProperty(PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STARTING);
			// setReadOnlyProperty can trigger listeners that stop the preview at once, so the
			// state is read back; only if it is still STARTING does the start go ahead and the
			// capture UI get blocked.
			if (getProperty(PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTING) {
				LOG.W("HTCCamera", "startPreview() - Stop preview while starting preview");
			} else {
				// Each new start resets the failure count and holds a capture UI block until the
				// start completes.
				mStartingPreviewFailureCount = 0;
				mStartingPreviewBlockHandle = mCaptureUIBlockManager.blockCaptureUI("Starting preview", 0);
				isPreviewStarting.setValue(mPropertyOwnerKey, true);

				if (direct) {
					mStartingPreviewHandle = mCameraThread.startPreviewDirectly();
				} else {
					mStartingPreviewHandle = mCameraThread.startPreview(type);
				}
				LOG.V("HTCCamera", "startPreview() - Handle : ", mStartingPreviewHandle);

				isFinalStartSucceeded = true;
			}
			break;
		case STARTED:
			LOG.V("HTCCamera", "startPreview() - Preview is already started");
			isFinalStartSucceeded = true;
			break;
		}

		return isFinalStartSucceeded;
	}

	public final boolean restartPreview() {
		LOG.V("HTCCamera", "restartPreview()");

		boolean isFinalStartSucceeded = false;

		CameraPreviewState estimatedState = getProperty(PROPERTY_CAMERA_PREVIEW_STATE);

		switch (estimatedState) {
		case STARTING:
			LOG.W("HTCCamera", "restartPreview() - Preview is already starting");
			break;
		case STOPPING:
			// Falls through on purpose: a restart is allowed while stopping and goes through the
			// same pause, idle, thread and viewfinder checks as the default case.
			LOG.W("HTCCamera", "restartPreview() - Start preview while stopping preview");
		default:
			if (isActivityPausing.getValue()) {
				LOG.E("HTCCamera", "restartPreview() - Activity is pausing");
				break;
			}

			if (isActivityPaused.getValue()) {
				LOG.E("HTCCamera", "restartPreview() - Activity is paused");
				break;
			}

			if (mIdle) {
				LOG.E("HTCCamera", "restartPreview() - Camera is deactivated");
				break;
			}

			if (mCameraThread == null) {
				LOG.E("HTCCamera", "restartPreview() - No camera thread");
				break;
			}

			if (!mViewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY)) {
				LOG.E("HTCCamera", "restartPreview() - Preview resource is not ready");
				Debugger.printStackTrace("restartPreview()");
				break;
			}

			setReadOnlyProperty(PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STARTING);
			// Listeners fired by setting STARTING may have stopped the preview already; in that
			// case nothing is blocked and the method returns false.
			if (getProperty(PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTING) {
				LOG.W("HTCCamera", "restartPreview() - Stop preview while starting preview");
				break;
			}
			mStartingPreviewFailureCount = 0;
			mStartingPreviewBlockHandle = mCaptureUIBlockManager.blockCaptureUI("Starting preview", 0);
			isPreviewStarting.setValue(mPropertyOwnerKey, true);

			mStartingPreviewHandle = mCameraThread.restartPreview(cameraType.getValue());
			LOG.V("HTCCamera", "restartPreview() - Handle : ", mStartingPreviewHandle);

			isFinalStartSucceeded = true;
			break;
		}

		return isFinalStartSucceeded;
	}

	public final void stopPreview() {
		stopPreview(false, false);
	}

	private boolean mIsTouchScreen;
	private Handle mCurrentFocusHandle;
	private int mStartingPreviewFailureCount;
	private Handle mStartingPreviewBlockHandle;
	public int mFocusingState;
	private Handle mAutoFocusingBlockHandle;
	private boolean mIsUIReady;
	private long mLastTouchDownTime;
	private Handle mFocusingSoundHandle;
	private boolean mIsTouchFaceFocus;
	private Handle mStartingPreviewHandle;
	private CameraStartMode mStartMode;
	private Handle mChangingModeHandle;
	private IViewfinder mViewfinder;
}
