/*
 * Runs two hands-free capture triggers for the camera: smile-driven auto capture, and voice
 * commands handled through HfmClient. Face-tracker updates go to checkFaceStable. It tracks how
 * each face moves and how long each smile lasts, then posts messages to this component's own
 * handler. handleMessage acts on them through triggerFaceCapture, which takes a picture, or during
 * a self-timer countdown sends the shot through autofocus or the controller. For voice,
 * reserveHFMService builds the command lists and the prompt text and reserves the service;
 * HfmResultCallback then drives a listen-and-retry loop through voiceCommand and
 * triggerVoiceCommand. The listeners wired in initializeOverride keep both features in step with
 * camera state: they enter or exit auto capture, and they reserve or release the voice service.
 */
package com.htc.camera.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.AutoFocusMode;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.Duration;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IAutoFocusController;
import com.htc.camera.ICameraTelephonyManager;
import com.htc.camera.IObjectTracker;
import com.htc.camera.IStableFace;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.IVoiceHfmClient;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.LOG;
import com.htc.camera.ObjectTrackingInfo;
import com.htc.camera.ObjectTrackingInfoType;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.ToastComponent;
import com.htc.camera.UIState;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.NegativeEffect;
import com.htc.camera.effect.PanoramaScene;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.Path;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.panorama.IPanoramaPlusController;
import com.htc.camera.photopattern.IPhotoBoothController;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.splitcapture.ISplitPhotoController;
import com.htc.camera.splitcapture.ISplitVideoController;
import com.htc.camera.zoe.IZoeController;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.hfm.Speech;
import com.htc.lib1.hfmclient.HfmClient;
import com.htc.lib1.hfmclient.HfmDownloadClient;
import com.htc.lib1.useragree.HtcUserAgreeDialog;
import com.htc.lib1.useragree.UserAgreeContent;
import com.htc.lib1.useragree.UserAgreeLaunchHandler;

import dalvik.system.PathClassLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Extends IStableFace, whose isStableFace property this class sets through propertyOwnerKey. The
 * flags and lists below are read and written from handler messages, property listeners and
 * HfmClient callbacks.
 */
public final class AutoFaceCaptureUI extends IStableFace implements IVoiceHfmClient {
	/**
	 * Media info for a multi-photo save. onPhotoSaveStopped fills it and startAlbum reads the
	 * bucket id and count to open the review.
	 */
	private final class BurstMediaInfo extends MediaInfo {

		public volatile String bucketID;
		public volatile int photoCount;
	}

	/**
	 * Message codes for this component's own handler, all dispatched in handleMessage. The save
	 * and shutter codes carry their data in arg1 and obj, unpacked there.
	 */
	static final int MSG_PHOTO_SAVE_STARTED = 10000;
	static final int MSG_PHOTO_SAVE_STOPPED = 10001;
	static final int MSG_TRIGGER_FACE_CAPTURE = 10003;
	static final int MSG_ON_SHUTTER_CALLBACK = 10004;
	static final int MSG_TRIGGER_FACE_CAPTURE_TIMEOUT = 10005;
	static final int MSG_CLEAR_FACE = 10006;
	static final int MSG_RECOVER_AUTO_CAPTURE = 10007;
	static final int MSG_RETRY_VOICE_COMMAND = 10008;
	static final int MSG_MTK_FACE_CAPTURE = 10009;
	static final int MSG_MTK_FACE_CAPTURE_ENABLE = 10010;
	static final int MSG_DISPOSE = 10011;
	static final int MSG_TRIGGER_VOICE_COMMAND_TIMEOUT = 10403;
	static final int MSG_TRIGGER_VOICE_COMMAND = 10404;

	/**
	 * Delay, after the faces change or move, before MSG_TRIGGER_FACE_CAPTURE_TIMEOUT marks the
	 * faces as stable.
	 */
	private static final long AUTO_CAPTURE_FACE_STABLE_TIME = 700L;
	/**
	 * Delay, after the faces change or auto capture recovers, before the first
	 * MSG_TRIGGER_FACE_CAPTURE attempt.
	 */
	private static final long AUTO_CAPTURE_TIME_INTERVAL_MTK = 1500L;
	/**
	 * Period at which MSG_TRIGGER_FACE_CAPTURE posts itself again while canTriggerFaceCapture
	 * still holds.
	 */
	private static final long AUTO_CAPTURE_TIME_INTERVAL = 3000L;

	/**
	 * Shared by all instances and read by canShowUserAgreeToast. Both outcomes of the user-agree
	 * dialog set it to true, so the prompt stops once it has been answered.
	 */
	static boolean isUserAgree = true;

	/**
	 * Created on the first successful lookup in getIHFMServiceHMSClass and kept afterwards. Later
	 * lookups reuse it even if the APK path they resolve is different.
	 */
	private static PathClassLoader mIHFMServiceHMSClassLoader = null;;

	/**
	 * Voice captures still in progress. MSG_DISPOSE and the pause listener release the voice
	 * service only while this list is empty, and canSelectVoiceCommand requires it to be empty.
	 */
	final ArrayList<Handle> m_VoiceCaptureHandles = new ArrayList<Handle>();
	/**
	 * Cleared by exit and reported by canCapture. It is volatile so that reads from other threads
	 * see the latest write.
	 */
	volatile boolean m_CanCapture;
	/**
	 * Resolved by name in linkToController and cleared in deinitializeOverride. Messages sent to
	 * it from this class go through linkToController first, except the two autofocus forwards and
	 * the countdown path.
	 */
	AutoFaceCaptureController m_Controller;
	/**
	 * Photo count announced at save start. onPhotoSaveStopped compares it with the actual count
	 * and uses it to decide whether the save was a burst.
	 */
	int m_ExpectedPhotoCount;

	/**
	 * Latest index from MSG_ON_SHUTTER_CALLBACK. It is forwarded as arg1 when the controller is
	 * asked for the next picture.
	 */
	int m_ShutterIndex;
	private IAutoFocusController mAutoFocusController;
	/**
	 * Visible capture phrases loaded from resources. triggerVoiceCommand checks this list first.
	 */
	private String[] mCaptureCommands;
	HfmClient mHFMClient;
	HfmDownloadClient mHfmDownloadClient;
	private String[] mHiddenCaptureCommands;
	private String[] mHiddenRecordCommands;
	/**
	 * Set when a face's smile run reaches two frames and was not yet captured. checkFaceStable
	 * consumes it to post a single capture.
	 */
	private boolean mNeedCaptureThisSmile;
	/**
	 * Handle of the focus request made during a countdown capture. Only autofocus events carrying
	 * this handle move the countdown shot forward.
	 */
	Handle mPreCaptureAFHandle;
	private String[] mRecordCommands;

	/**
	 * Prompt text built by reserveHFMService or by a download callback. showVoiceCommandToast
	 * dereferences it, so it must be set before any prompt can be shown. The COMMAND_FOUND result
	 * splits it at its newline.
	 */
	private String mStrCommandToast;
	/**
	 * Full list handed to HfmClient.selectCommand in voiceCommand. reserveHFMService or
	 * DownloadConfirmedRunnable must build it before voiceCommand runs.
	 */
	String[] mStrCommands;
	private Handle m_AutoCaptureToastHandle;
	private ICaptureModeManager m_CaptureModeManager;
	/**
	 * Face count of the previous tracker frame. It is taken from m_LastFaceRects, so only
	 * Face-type objects count toward it.
	 */
	private int m_LastDetectedFaceCount;
	private MtkSmileCallbackController m_MtkController;
	private IPanoramaPlusController m_PanoramaPlusController;
	private IPhotoBoothController m_PhotoBoothController;
	private long m_PhotoSavingStartedTime;
	private int m_PictureCount;
	private Handle m_ProcessingDialogHandle;
	private ISplitPhotoController m_SplitPhotoController;
	private ISplitVideoController m_SplitVideoController;
	private ToastComponent m_ToastManager;
	private Handle m_UIRotationHandle;
	private IUIRotationManager m_UIRotationManager;
	private IZoeController m_ZoeController;
	private IObjectTracker m_objectTracker;
	private IEffectManager m_effectManager;
	private boolean m_IsPermissionIntentReceiverRegistered;
	/**
	 * Parallel per-face lists indexed by tracker position: last bounds, whether the current smile
	 * was already captured, and a signed smile run count. A change in face count clears all three
	 * and rebuilds them.
	 */
	private ArrayList<RectF> m_LastFaceRects = new ArrayList<RectF>();
	private ArrayList<Boolean> m_ThisSmileCaptured = new ArrayList<Boolean>();
	private ArrayList<Integer> m_SmileFrameCountList = new ArrayList<Integer>();
	private Handle m_VoiceCommandToastHandle;

	/**
	 * Entered state of auto capture. setValue returns whether the value changed, which makes enter
	 * and exit no-ops when repeated.
	 */
	private final Property<Boolean> isEntered;

	/**
	 * Allow each first-use prompt once. initializeOverride resets both, and
	 * HfmDownloadCallback.onStart also resets the voice one.
	 */
	boolean m_Is1stVoiceCaptureToastShown;
	boolean m_Is1stAutoCaptureToastShown;
	/**
	 * True while the hardware camera key is held. It suspends face capture and voice selection.
	 */
	boolean mIsHoldFocusKey = false;
	/**
	 * Set after a successful takePicture in triggerFaceCapture. While it is true, further face
	 * triggers are skipped.
	 */
	boolean mIsFaceCapturing = false;

	/**
	 * Gates every face capture path. MSG_RECOVER_AUTO_CAPTURE sets it back to true and restarts
	 * the stability and capture timers.
	 */
	boolean mCanAutoCapture = true;
	/**
	 * Throttle for MSG_MTK_FACE_CAPTURE. Cleared after each trigger and set again by
	 * MSG_MTK_FACE_CAPTURE_ENABLE one or two seconds later.
	 */
	boolean mCanMtkAutoCapture = true;
	
	/**
	 * True when the last face trigger fired during a self-timer countdown. onPhotoSaveStarted then
	 * leaves the action screen disabled for single-photo saves.
	 */
	boolean mTakePictureDuringCountdown = false;

	/**
	 * Last three accelerometer readings and a count of consecutive steady samples. checkFaceMoving
	 * uses the count to choose its movement threshold.
	 */
	private float[] m_AccelerometerValues = new float[3];
	private int m_HandShakeStableTime = 0;
	/**
	 * Device orientation in degrees, where -1 means none has been read yet.
	 */
	private int m_CurrentOri = -1;

	/**
	 * Reserved is set by reserveHFMService and by the reserve-success result; ready is set only by
	 * a successful select-command-ready result. canSelectVoiceCommand needs both.
	 */
	boolean mbHFMServiceReserved = false;
	boolean mbHFMServiceReady = false;
	/**
	 * Last value from HfmClient.isSupportedLocaleEx. isVoiceCaptureSupported maps it to a client
	 * status, and the sliding-camera listener checks it for 1.
	 */
	int mLocaleResult = 0; 
    private HfmDownloadClient.a mDownloadCallback = new com.htc.camera.component.AutoFaceCaptureUI.HfmDownloadCallback();
	
	/**
	 * Return value of the last reserveService call, kept for logging and for the permission
	 * branch.
	 */
	private int mReserveResult = 0; 
	
	
    private HfmClient.a mHfmCallback = new com.htc.camera.component.AutoFaceCaptureUI.HfmResultCallback();
	
	/**
	 * Attached to the photo and video support flags of the capture mode. When either flag changes,
	 * the prompt is hidden and the voice commands are rebuilt.
	 */
	PropertyChangedListener mPhotoVideoSupportedModeLisentner = new com.htc.camera.component.AutoFaceCaptureUI.SupportedModeChangedListener();
	
    PropertyChangedListener mDialogChangeLisentner = new AutoFaceCaptureUI$4(this);
	
	/**
	 * Registered only when reserveService asks for a permission result, and unregistered on a
	 * later reserve that does not.
	 */
	private final BroadcastReceiver mPermissionReceiver = new com.htc.camera.component.AutoFaceCaptureUI.PermissionStatusReceiver();
	
	/**
	 * Becomes false on exit. Nothing in this class sets it back to true.
	 */
	public boolean canCapture() {
		return m_CanCapture;
	}

	/**
	 * Drops the controller and toast references first, so later messages cannot reach them. Then
	 * it queues MSG_DISPOSE, which releases the voice service once no voice capture is pending,
	 * and closes the client.
	 */
	@Override
	protected void deinitializeOverride() {
		m_Controller = null;
		m_ToastManager = null;
		m_MtkController = null;
		sendMessage(this, MSG_DISPOSE, 0, 0, null, true);
		if (mHFMClient != null) {
			mHFMClient.close();
		}

		super.deinitializeOverride();
	}

	/**
	 * Sends the controller its start message only when the state actually changes. If neither
	 * controller can be linked, it rolls isEntered back so a later call can retry.
	 */
	public void enter() {
		LOG.V(TAG, "Enter");
		if (isEntered.setValue(true)) {
			if (linkToController()) {
				sendMessage(m_Controller, 10000);
			} else {
				LOG.E(TAG, "Cannot link to controller");
				isEntered.setValue(false);
			}
		}
	}

	/**
	 * Clears m_CanCapture before notifying the controller. Only a real change of isEntered sends a
	 * message.
	 */
	public void exit() {
		LOG.V(TAG, "Exit");
		if (isEntered.setValue(false)) {
			m_CanCapture = false;
			if (m_Controller != null) {
				sendMessage(m_Controller, 10001);
			} else {
				LOG.E(TAG, "No controller to notify");
			}
		}
	}

	/**
	 * Handler for the MSG_ codes above. Anything else goes to the base class.
	 */
	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_DISPOSE:
			// Waits in 200 ms steps until no voice capture is pending, and only then releases the
			// voice service.
			if (m_VoiceCaptureHandles.size() == 0) {
				releaseHFMService();
			} else {
				sendMessage(this, MSG_DISPOSE, 0, 0, null, 200L, true);
			}
			break;
		case MSG_PHOTO_SAVE_STARTED:
			// Drops any pending face trigger so that no new shot starts while photos are being
			// saved.
			removeMessages(MSG_TRIGGER_FACE_CAPTURE);
			onPhotoSaveStarted((CaptureHandle) msg.obj, msg.arg1);
			enableShutterSound(true);
			break;
		case MSG_PHOTO_SAVE_STOPPED:
			// obj is an array of handle, bucket id, file path and orientation (boxed), in that
			// order. arg1 is the saved photo count.
			Object[] objs = (Object[]) msg.obj;
			m_PictureCount = msg.arg1;
			LOG.V(TAG, (new StringBuilder()).append("MSG_PHOTO_SAVE_STOPPED last_selfie_index:").append(m_PictureCount).toString());
			onPhotoSaveStopped((CaptureHandle) objs[0], msg.arg1, (String) objs[1], (Path) objs[2], ((Integer) objs[3]).intValue());
			break;
		case MSG_ON_SHUTTER_CALLBACK:
			LOG.V(TAG, (new StringBuilder()).append("MSG_ON_SHUTTER_CALLBACK:").append(msg.arg1).toString());
			m_ShutterIndex = msg.arg1;
			// The first shutter callback switches the controller into burst mode with index 3.
			if (m_ShutterIndex == 1) {
				updateBurstMode(3);
			}
			getCameraActivity().enableSelfTimer();
			break;
		case MSG_TRIGGER_VOICE_COMMAND:
			triggerVoiceCommand((String) msg.obj);
			break;

		case MSG_TRIGGER_VOICE_COMMAND_TIMEOUT:
			voiceCommand();
			break;

		case MSG_TRIGGER_FACE_CAPTURE:
			triggerFaceCapture();
			// Face capture polls itself: each attempt schedules the next one 3000 ms later for as
			// long as the trigger conditions hold.
			if (canTriggerFaceCapture()) {
				sendMessage(this, MSG_TRIGGER_FACE_CAPTURE, 0, 0, null, AUTO_CAPTURE_TIME_INTERVAL, true);
			}
			break;
		case MSG_TRIGGER_FACE_CAPTURE_TIMEOUT:
			isStableFace.setValue(propertyOwnerKey, true);
			break;
		case MSG_CLEAR_FACE:
			m_LastFaceRects.clear();
			break;
		case MSG_RECOVER_AUTO_CAPTURE:
			mCanAutoCapture = true;
			if (canTriggerFaceCapture()) {
				sendMessage(this, MSG_TRIGGER_FACE_CAPTURE_TIMEOUT, 0, 0, null, AUTO_CAPTURE_FACE_STABLE_TIME, true);
				sendMessage(this, MSG_TRIGGER_FACE_CAPTURE, 0, 0, null, AUTO_CAPTURE_TIME_INTERVAL_MTK, true);
			}
			break;
		case MSG_MTK_FACE_CAPTURE:
			// Fires only when both gates are open, then closes the throttle for 2000 ms during a
			// countdown or 1000 ms otherwise. Example: at t=0 it fires, and a repeat at t=500
			// without a countdown is only logged.
			if ((mCanAutoCapture) && (mCanMtkAutoCapture)) {
				triggerFaceCapture();
				mCanMtkAutoCapture = false;
				if (getCameraActivity().isSelfTimerStarted.getValue() == true) {
					sendMessage(this, MSG_MTK_FACE_CAPTURE_ENABLE, 0, 0, null, 2000L, true);
				} else {
					sendMessage(this, MSG_MTK_FACE_CAPTURE_ENABLE, 0, 0, null, 1000L, true);
				}

			} else {
				LOG.V(TAG, (new StringBuilder()).append("MSG_MTK_FACE_CAPTURE - mCanMtkAutoCapture:").append(mCanMtkAutoCapture).toString());
			}
			break;
		case MSG_MTK_FACE_CAPTURE_ENABLE:
			mCanMtkAutoCapture = true;
			break;
		case MSG_RETRY_VOICE_COMMAND:

			sendMessage(this, MSG_TRIGGER_VOICE_COMMAND_TIMEOUT, 0, 0, null, true);
			showVoiceCommandToast(true);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	@Override
	protected void initializeOverride() {
		// Everything below needs the base initialization. The component lookups may return null,
		// and the code checks for that before each use.
		super.initializeOverride();
		m_ZoeController = getUIComponent(IZoeController.class);
		m_CaptureModeManager = getUIComponent(ICaptureModeManager.class);
		m_objectTracker = getUIComponent(IObjectTracker.class);
		m_effectManager = getUIComponent(IEffectManager.class);
		m_PanoramaPlusController = getUIComponent(IPanoramaPlusController.class);
		m_PhotoBoothController = getUIComponent(IPhotoBoothController.class);
		m_SplitPhotoController = getUIComponent(ISplitPhotoController.class);
		m_SplitVideoController = getUIComponent(ISplitVideoController.class);
		m_ToastManager = getUIComponent(ToastComponent.class);
		m_UIRotationManager = getUIComponent(IUIRotationManager.class);
		m_Is1stVoiceCaptureToastShown = false;
		m_Is1stAutoCaptureToastShown = false;
		// These events are created only here, so triggerFaceCapture and triggerVoiceCapture may
		// run only after initialization.
		voiceCapturedEvent = Event.create(this, "AutoFaceCaptureUI.voiceCaptured");
		voiceCapturingEvent = Event.create(this, "AutoFaceCaptureUI.voiceCapturing");
		faceCapturedEvent = Event.create(this, "AutoFaceCaptureUI.faceCaptured");
		faceCapturingEvent = Event.create(this, "AutoFaceCaptureUI.faceCapturing");
		final HTCCamera cameraActivity = getCameraActivity();
		// Feeds the steadiness counter that checkFaceMoving relies on.
		cameraActivity.accelerometerValues.addChangedCallback(new PropertyChangedListener<float[]>() {

			public void onPropertyChanged(Property<float[]> property, PropertyChangedEventArgs<float[]> e) {
				float[] newValue = e.newValue;
				onAccelerometerValuesChanged(newValue);
			}
		});
		cameraActivity.keyDownEvent.addHandler(new EventHandler<KeyEventArgs>() {
			@Override
			public void onEventReceived(Event<KeyEventArgs> event, Object sender, KeyEventArgs args) {
				// Holding the camera key sets mIsHoldFocusKey, which blocks canTriggerFaceCapture,
				// triggerFaceCapture and canSelectVoiceCommand.
				if (args.keyCode == KeyEvent.KEYCODE_CAMERA) {
					// Save focus key status
					mIsHoldFocusKey = true;
					if (canSelectVoiceCommand() && !mIsFaceCapturing) {
						sendMessage(AutoFaceCaptureUI.this, MSG_TRIGGER_VOICE_COMMAND_TIMEOUT, 0, 0, null, 1500L, true);

					}
				}
			}
		});
		cameraActivity.keyUpEvent.addHandler(new EventHandler<KeyEventArgs>() {
			@Override
			public void onEventReceived(Event<KeyEventArgs> event, Object sender, KeyEventArgs args) {
				// Releasing the key clears the hold and retries face capture 1500 ms later.
				if (args.keyCode == KeyEvent.KEYCODE_CAMERA) {
					mIsHoldFocusKey = false;
					sendMessage(AutoFaceCaptureUI.this, MSG_TRIGGER_FACE_CAPTURE, 0, 0, null, 1500L, true);
				}
			}
		});

		cameraActivity.isActivityPausing.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
				Boolean newValue = e.newValue;
				// On pause, the voice service is released only if no voice capture is pending;
				// auto capture is exited either way.
				if (newValue.booleanValue()) {
					if (m_VoiceCaptureHandles.size() == 0) {
						releaseHFMService();
					}
					AutoFaceCaptureUI.this.exit();
				}
			}
		});
		cameraActivity.isActivityPausing.addChangedCallback(new AutoFaceCaptureUI$8(this));

		cameraActivity.isPreviewStarted.addChangedCallback(new AutoFaceCaptureUI$9(this));
		cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() {

			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
				Boolean newValue = e.newValue;
				// Once paused, the voice service is released even if voice captures are pending.
				if (newValue.booleanValue()) {
					releaseHFMService();
				}
			}
		});
		cameraActivity.isSwitchingCamera.addChangedCallback(new PropertyChangedListener<Boolean>() {

			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
				Boolean newValue = e.newValue;
				if (newValue.booleanValue()) {
					releaseHFMService();
				}
			}
		});
		cameraActivity.isSwitchingCamera.addChangedCallback(new AutoFaceCaptureUI$11(this));
		cameraActivity.switchingCameraSlidingEvent.addHandler(new EventHandler<EventArgs>() {
			@Override
			public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs args) {
				// A locale result of 1 means the speech client is not installed, per
				// isVoiceCaptureSupported. Resetting it first means the download prompt appears
				// once per such result.
				if ((!DisplayDevice.ishtcChina()) && (mLocaleResult == 1)) {
					mLocaleResult = 0;
					showDownloadLangeConfirm();
				}
			}

		});
		cameraActivity.actionScreenState.addChangedCallback(new PropertyChangedListener<UIState>() {
			@Override
			public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> e) {
				// Opening or closing the action screen hides both prompts: passing false cancels
				// the auto-capture prompt and the voice prompt.
				if (canShowUserAgreeToast()) {
					showUserAgreeToast();
				}
				showVoiceCommandToast(false);
				showAutoCaptureToast(false);
			}
		});
		cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_TOUCH_ON_SCREEN, new AutoFaceCaptureUI$14(this));

		mAutoFocusController = getUIComponent(IAutoFocusController.class);
		// The autofocus events are routed back so that a countdown capture can continue once its
		// own focus request ends.
		if (mAutoFocusController != null) {
			mAutoFocusController.autoFocusCanceledEvent.addHandler(new EventHandler<AutoFocusEventArgs>() {
				public void onEventReceived(Event<AutoFocusEventArgs> event, Object sender, AutoFocusEventArgs args) {
					AutoFaceCaptureUI.this.onAutoFocusCanceled(args);
				}
			});
			mAutoFocusController.autoFocusFinishedEvent.addHandler(new EventHandler<AutoFocusEventArgs>() {
				public void onEventReceived(Event<AutoFocusEventArgs> event, Object sender, AutoFocusEventArgs args) {
					AutoFaceCaptureUI.this.onAutoFocusFinished(args);
				}
			});
		} else {
			LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IAutoFocusController interface");
		}
		final IEffectManager effectManager = getUIComponent(IEffectManager.class);
		cameraActivity.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>() {
			@Override
			public void onPropertyChanged(Property<CameraType> property, PropertyChangedEventArgs<CameraType> e) {
				// A camera switch reserves voice again, then shows either the user-agree prompt or
				// the new-version prompt.
				if (canSelectVoiceCommand()) {
					reserveHFMService(true);
				}
				if (canShowUserAgreeToast()) {
					showUserAgreeToast();
				} else {
					showGotNewVersion();
				}
			}
		});
		cameraActivity.cameraType.addChangedCallback(new AutoFaceCaptureUI$17(this));
		cameraActivity.cameraMode.addChangedCallback(new PropertyChangedListener<CameraMode>() {

			@Override
			public void onPropertyChanged(Property<CameraMode> property, PropertyChangedEventArgs<CameraMode> e) {
				// A camera mode change re-evaluates auto capture first, because
				// isAutoFaceCaptureEnabled depends on the mode.
				updateAutoFaceCaptureState();
				if (canShowUserAgreeToast()) {
					showUserAgreeToast();
				} else {
					showGotNewVersion();
				}
				if (canSelectVoiceCommand()) {
					reserveHFMService(true);
				}
			}
		});

		cameraActivity.settingsMenuState.addChangedCallback(new PropertyChangedListener<UIState>() {

			@Override
			public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> e) {
				if (canShowUserAgreeToast()) {
					showUserAgreeToast();
				}
				showVoiceCommandToast(false);
				showAutoCaptureToast(false);
			}

		});
		cameraActivity.hasDialog.addChangedCallback(mDialogChangeLisentner);
		cameraActivity.hasPopupBubble.addChangedCallback(mDialogChangeLisentner);

		cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL, new com.htc.camera.base.PropertyChangedListener<Duration>() {

			@Override
			public void onPropertyChanged(Object sender, PropertyKey<Duration> key, PropertyChangeEventArgs<Duration> e) {
				// The self-timer interval matters only while a countdown is running.
				if (!getCameraActivity().isSelfTimerStarted.getValue().booleanValue()) {
					return;
				}
				updateAutoFaceCaptureState();
			}

		});

		// Self-timer and picture-state tracking are not registered in service mode, where
		// triggerFaceCapture never shoots anyway.
		if (!getCameraActivity().isServiceMode()) {
			cameraActivity.isSelfTimerStarted.addChangedCallback(new PropertyChangedListener<Boolean>() {

				@Override
				public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
					Boolean oldValue = e.oldValue, newValue = e.newValue;
					updateAutoFaceCaptureState();
					if (canShowUserAgreeToast()) {
						showUserAgreeToast();
					} else if (AutoFaceCaptureUI.this.canSelectVoiceCommand()) {
						AutoFaceCaptureUI.this.showVoiceCommandToast(newValue.booleanValue());
					}
					if ((oldValue.booleanValue()) && (!newValue.booleanValue()) && 
						(mTakePictureDuringCountdown) && (getCameraActivity().needsActionScreen())) {
						LOG.V(TAG, (new StringBuilder()).append("Auto Face Capture: isSelfTimerStarted, mTakePictureDuringCountdown-").append(mTakePictureDuringCountdown).toString());
					}
				}
			});
			cameraActivity.isSelfTimerStarted.addChangedCallback(new AutoFaceCaptureUI$21(this));
			cameraActivity.takingPictureState.addChangedCallback(new AutoFaceCaptureUI$22(this));
		}
		cameraActivity.recordingState.addChangedCallback(new AutoFaceCaptureUI$23(this));
		if (effectManager != null) {
			effectManager.currentScene.addChangedCallback(new AutoFaceCaptureUI$24(this));
		}
		// The two dynamic listeners follow the settings. Turning voice capture off releases the
		// service at once; turning it on reserves only if a selection is already possible.
		dynamicPropertyChangedListeners.add(new DynamicPropertyChangedListener<Boolean>(cameraActivity, "Settings.IsFrontAutoFaceCaptureEnabled") {
			@Override
			protected void onPropertyChanged(PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) {
				updateAutoFaceCaptureState();
			}
		});
		dynamicPropertyChangedListeners.add(new DynamicPropertyChangedListener<Boolean>(cameraActivity, "Settings.IsVoiceCaptureEnabled") {
			@Override
			protected void onPropertyChanged(PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) {
				if (getSettings().getProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED).booleanValue()) {
					if (canSelectVoiceCommand()) {
						reserveHFMService(true);
					}
				} else {
					releaseHFMService();
				}
				updateAutoFaceCaptureState();
			}
		});

		cameraActivity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
				Boolean newValue = e.newValue;
				// Opening the capture UI shows both first-use prompts if either feature is
				// enabled. Each prompt method applies its own conditions on top of that.
				if ((newValue.booleanValue()) && ((getSettings().getProperty(CameraSettings.PROPERTY_IS_FRONT_FACE_AUTO_CAPTURE_ENABLED).booleanValue()) || (getSettings().getProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED).booleanValue()))) {
					showAutoCaptureToast(true);
					showVoiceCommandToast(true);
				} else if (newValue.booleanValue() == false) {
					showAutoCaptureToast(false);
					showVoiceCommandToast(false);
				}
			}
		});

		if (m_PanoramaPlusController != null) {
			m_PanoramaPlusController.isPanoramaPlusActive.addChangedCallback(new PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
					if (canSelectVoiceCommand()) {
						reserveHFMService(true);
					}
				}

			});
		}

		if (m_ZoeController != null) {
			// Auto capture is disabled while the isZoeActive flag of m_ZoeController is on, so the
			// entered state is recomputed whenever it changes.
			m_ZoeController.isZoeActive.addChangedCallback(new PropertyChangedListener<Object>() {

				@Override
				public void onPropertyChanged(Property<Object> property, PropertyChangedEventArgs<Object> e) {
					updateAutoFaceCaptureState();
				}
			});
		}
		if (m_CaptureModeManager != null) {
			m_CaptureModeManager.captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>() {

				@Override
				public void onPropertyChanged(Property<CaptureMode> property, PropertyChangedEventArgs<CaptureMode> e) {
					if (canSelectVoiceCommand()) {
						reserveHFMService(true);
					}
				}
			});
			m_CaptureModeManager.captureMode.addChangedCallback(new AutoFaceCaptureUI$30(this));
			// Attached to the capture mode current at init time; AutoFaceCaptureUI$30 moves them to
			// each later mode.
			m_CaptureModeManager.captureMode.getValue().isPhotoModeSupported.addChangedCallback(mPhotoVideoSupportedModeLisentner);
			m_CaptureModeManager.captureMode.getValue().isVideoModeSupported.addChangedCallback(mPhotoVideoSupportedModeLisentner);
		}

		if (m_objectTracker != null) {
			// Each tracker update is checked for movement and smiles. This is the only entry point
			// for smile-triggered capture.
			m_objectTracker.detectedObjects.addChangedCallback(new PropertyChangedListener<List<ObjectTrackingInfo>>() {
				@Override
				public void onPropertyChanged(Property<List<ObjectTrackingInfo>> property, PropertyChangedEventArgs<List<ObjectTrackingInfo>> e) {
					List<ObjectTrackingInfo> newValue = e.newValue;
					checkFaceStable(newValue);
				}
			});
		}
		// Sends the shutter-sound setting once the controllers can be linked. It is sent again
		// before every face capture.
		enableShutterSound(true);
	}

	/**
	 * Both outcomes set isUserAgree. Agreeing turns voice capture on, reserves the service and may
	 * show the download prompt; declining turns the setting off. Exceptions from launching the
	 * dialog are only logged.
	 */
	final void showUserAgreeDialog() {
		UserAgreeContent mUCont = new UserAgreeContent(getCameraActivity().getString(R.string.txt_title_enable_network_and_geo_tag), "", getCameraActivity().getString(R.string.txt_dont_ask_again), "", "");
		try {
			HtcUserAgreeDialog.launchUserAgreeDialog(getCameraActivity(), new UserAgreeLaunchHandler() {
				@Override
				protected void onUserAgreeLaunchResult(boolean isAgree, boolean arg1) {
					if (isAgree) {
						getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, true);
						if (canSelectVoiceCommand()) {
							reserveHFMService(true);
						}
						AutoFaceCaptureUI.isUserAgree = true;
						showGotNewVersion();
					} else {
						getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, false);
						AutoFaceCaptureUI.isUserAgree = true;
					}
				}

			}, mUCont);
		} catch (Exception e) {
			LOG.E(TAG, (new StringBuilder()).append("exception !!! ").append(e).toString());
		}
	}

	/**
	 * Looks up both controllers again if either one is missing. The result is true only when both
	 * resolve, so callers may rely on both being present.
	 */
	private boolean linkToController() {
		if ((m_Controller == null) || (m_MtkController == null)) {
			m_Controller = (AutoFaceCaptureController) getCameraThread().getComponentManager().getComponent(
					"Auto Face Capture Controller");
			m_MtkController = (MtkSmileCallbackController) getCameraThread().getComponentManager().getComponent(
					"Mtk SmileCallback Controller");
		}
		return ((m_Controller != null) && (m_MtkController != null));
	}

	/**
	 * Passes the flag to the controller as a Boolean in obj.
	 */
	final void enableShutterSound(boolean enable) {
		if (linkToController()) {
			sendMessage(m_Controller, 10013, 0, 0, Boolean.valueOf(enable));
		} else {
			LOG.E(TAG, "enableShutterSound() - No controller to enable shutter sound");
		}
	}

	/**
	 * True only when every condition holds: key not held, service both reserved and ready, no
	 * dialog, recording and picture states Ready, not paused, client status Support, setting on,
	 * and no pending voice capture. Any one failing blocks listening.
	 */
	private boolean canSelectVoiceCommand() {
		boolean canSelect = false;

		if (!mIsHoldFocusKey && mbHFMServiceReserved
				&& mbHFMServiceReady
				&& !getCameraActivity().hasDialog.getValue()
				&& getCameraActivity().recordingState.equals(RecordingState.Ready)
				&& getCameraActivity().takingPictureState.equals(TakingPictureState.Ready)
				&& !getCameraActivity().isActivityPaused.getValue()
				&& IVoiceHfmClient.VoiceClientState.Support.equals(getProperty(PROPERTY_VOICE_CLIENT_STATUS))
				&& getSettings().getProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED).booleanValue()
				&& m_VoiceCaptureHandles.size() == 0) {
			canSelect = true;
		}
		LOG.V(TAG, (new StringBuilder()).append("canSelect() - ").append(canSelect).toString());
		return canSelect;
	}

	/**
	 * True only on devices where DisplayDevice.ishtcChina() is true, before the user has agreed,
	 * with voice capture enabled and a client status of NotInstall, NotSupport or GotNewVersion.
	 */
	final boolean canShowUserAgreeToast() {
		boolean canShowToast = false;

		if ((DisplayDevice.ishtcChina())
				&& (!isUserAgree)
				&& (getSettings().getProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED).booleanValue())
				&& ((IVoiceHfmClient.VoiceClientState.NotInstall.equals(getProperty(PROPERTY_VOICE_CLIENT_STATUS)))
						|| (IVoiceHfmClient.VoiceClientState.NotSupport.equals(getProperty(PROPERTY_VOICE_CLIENT_STATUS)) 
						|| (IVoiceHfmClient.VoiceClientState.GotNewVersion.equals(getProperty(PROPERTY_VOICE_CLIENT_STATUS))))
					)
				) {
			
			canShowToast = true;
		} 
		LOG.V(TAG, (new StringBuilder()).append("showUserAgreeToast() - DisplayDevice.ishtcChina(): ").append(
				DisplayDevice.ishtcChina()).append(" isUserAgree:").append(isUserAgree).append(" voiceClientStatus:")
				.append(getProperty(AutoFaceCaptureUI.PROPERTY_VOICE_CLIENT_STATUS)).append(" canShowToast:")
				.append(canShowToast).toString());
		return canShowToast;
	}

	/**
	 * Requires a Ready picture state, no key hold, mCanAutoCapture, no dialog, auto capture
	 * enabled, no countdown, not paused, and at least one tracked object. The tracker presence is
	 * checked before its list is read.
	 */
	private boolean canTriggerFaceCapture() {
		boolean canTrigger = false;
		if ((getCameraActivity().takingPictureState.isValueEquals(TakingPictureState.Ready)) && (!mIsHoldFocusKey) && (mCanAutoCapture) && (!getCameraActivity().hasDialog.getValue())
				&& (isAutoFaceCaptureEnabled()) && (!getCameraActivity().isSelfTimerStarted.getValue())
				&& (!getCameraActivity().isActivityPaused.getValue()) 
				&& (m_objectTracker != null)
				&& (m_objectTracker.detectedObjects.getValue().size() > 0)) {
			canTrigger = true;
		}
		LOG.V(TAG, "canTriggerFaceCapture() - canTrigger:", Boolean.valueOf(canTrigger), " takingPictureState:", getCameraActivity().takingPictureState, " mCanAutoCapture:", Boolean.valueOf(mCanAutoCapture));
		return canTrigger;
	}

	/**
	 * Compares the larger of the two center offsets with a threshold. The threshold is 0.064 if
	 * the phone sits near a right angle and has been steady for more than 20 samples, and 0.016
	 * otherwise. Example: centers (0.50,0.40) then (0.53,0.41) give 0.03, which is steady with a
	 * steady phone and moving otherwise. A null rectangle counts as not moving.
	 */
	private boolean checkFaceMoving(RectF LastRect, RectF NowRect) {
		float threshold = 0.064F;
		float threshold2 = 0.016F;
		float fyOffset = 0.0F;

		if ((LastRect != null) && (NowRect != null)) {

			float fxOffset = Math.abs(LastRect.centerX() - NowRect.centerX());
			fyOffset = Math.abs(LastRect.centerY() - NowRect.centerY());
			if (isUnder4DimenThreshold() && (m_HandShakeStableTime > 20.0F)) {
				threshold2 = threshold;
			} else {
				threshold = threshold2;
			}
			LOG.V(TAG, "checkFaceMoving() - Threshold:", Float.valueOf(threshold), " fxOff:", Float.valueOf(fxOffset),
					" fyOff:", Float.valueOf(fyOffset));
			fyOffset = Math.max(fxOffset, fyOffset);
			return fyOffset > threshold;
		} else {
			return false;
		}
	}

	/**
	 * When the face count changes, the lists are reset, the stability timer is restarted, and each
	 * index is seeded with a zero smile count, so movement and smiles are checked only from the
	 * next frame with the same count. On matching frames, each face updates its movement and its
	 * signed smile run.
	 */
	final void checkFaceStable(List<ObjectTrackingInfo> detectedObjects) {
		int i;
		int nowFaceCount;
		boolean findSmile;
		nowFaceCount = detectedObjects.size();
		m_LastDetectedFaceCount = m_LastFaceRects.size();
		int smileFrameCountNow = 0;

		findSmile = false;
		

		if (nowFaceCount != m_LastDetectedFaceCount) {
			LOG.V(TAG, "checkFaceStable() - now face Count:" + nowFaceCount + ",Previous Count:"
					+ m_LastDetectedFaceCount);
			isStableFace.setValue(propertyOwnerKey, false);
			if (canTriggerFaceCapture()) {
				sendMessage(this, MSG_TRIGGER_FACE_CAPTURE_TIMEOUT, 0, 0, null, AUTO_CAPTURE_FACE_STABLE_TIME, true);
				sendMessage(this, MSG_TRIGGER_FACE_CAPTURE, 0, 0, null, AUTO_CAPTURE_TIME_INTERVAL_MTK, true);
			}
			m_SmileFrameCountList.clear();
			m_LastFaceRects.clear();
			m_ThisSmileCaptured.clear();
		}

		// Example: two faces where one was one before. Both indices get a count of 0 and an
		// uncaptured flag, but a bounds entry is added only for Face-type objects.
		for (i = 0; i < nowFaceCount; i++) {
			if (nowFaceCount != m_LastDetectedFaceCount) {
				if (detectedObjects.get(i).type == ObjectTrackingInfoType.Face) {
					m_LastFaceRects.add(detectedObjects.get(i).bounds);
				}
				m_SmileFrameCountList.add(Integer.valueOf(0));
				m_ThisSmileCaptured.add(Boolean.valueOf(false));
				continue;
			}
			LOG.V(TAG, "checkFaceStable() - faceIdx:" + i + ", smileDegree:" + detectedObjects.get(i).smileDegree
						+ ", smileScore" + detectedObjects.get(i).smileScore + ", SmileFrameCount:"
						+ m_SmileFrameCountList.get(i));
			boolean moving = checkFaceMoving(m_LastFaceRects.get(i), detectedObjects.get(i).bounds);
			// Any moving face cancels stability and restarts both timers, which delays the timed
			// capture.
			if (moving) {
				isStableFace.setValue(propertyOwnerKey, false);
				if (canTriggerFaceCapture()) {
					sendMessage(this, MSG_TRIGGER_FACE_CAPTURE_TIMEOUT, 0, 0, null, AUTO_CAPTURE_FACE_STABLE_TIME, true);
					sendMessage(this, MSG_TRIGGER_FACE_CAPTURE, 0,
							0, null, AUTO_CAPTURE_TIME_INTERVAL_MTK, true);
				}
			}
			smileFrameCountNow = m_SmileFrameCountList.get(i);
			// A smile counts when its degree is above 50 and its score above 500. Positive counts
			// are consecutive smiling frames and negative counts consecutive non-smiling frames,
			// and a change of sign restarts at 1 or -1.
			if ((detectedObjects.get(i).smileDegree > 50)
						&& (detectedObjects.get(i).smileScore > 500)) {
					if (smileFrameCountNow < 0) {
						smileFrameCountNow = 1;
					} else {
						smileFrameCountNow++;
					}
					m_SmileFrameCountList.set(i, smileFrameCountNow);
					// Captures on the second smiling frame, once per smile. Example: smiling
					// frames take the count 1 then 2, so the flag is set at 2.
					if ((!m_ThisSmileCaptured.get(i)) && (m_SmileFrameCountList.get(i) > 1)) {
						mNeedCaptureThisSmile = true;
						m_ThisSmileCaptured.set(i, true);
					}
					LOG.V(TAG, (new StringBuilder()).append("checkFaceStable() - index:").append(i)
								.append(", mNeedCaptureThisSmile:").append(mNeedCaptureThisSmile).append(", SmileFrameCount:")
								.append(m_SmileFrameCountList.get(i)).toString());
					findSmile = true;
				} else {
					if (smileFrameCountNow > 0) {
						smileFrameCountNow = -1;
					} else {
						smileFrameCountNow--;
					}
					m_SmileFrameCountList.set(i, smileFrameCountNow);
					// Three non-smiling frames in a row (-1, -2, -3) re-arm the face, so its next
					// smile can be captured again.
					if (m_SmileFrameCountList.get(i) < -2) {
						m_ThisSmileCaptured.set(i, false);
					}
				}
			// Copies the new bounds into the stored rectangle in place, so the next frame compares
			// against them.
			m_LastFaceRects.get(i).set(detectedObjects.get(i).bounds);
		}

		// it will trigger only when new smile is seen.
		if ((isAutoFaceCaptureEnabled()) && (!getCameraActivity().hasDialog.getValue()) && (findSmile) && (mNeedCaptureThisSmile)) {
			// Clears the flag before posting, so one smile yields one capture. The stored face
			// bounds are also cleared 2000 ms later.
			mNeedCaptureThisSmile = false;
			sendMessage(this, MSG_TRIGGER_FACE_CAPTURE, 0, 0, null, true);
			sendMessage(this, MSG_CLEAR_FACE, 0, 0, null, 2000L, true);
		}
		if (nowFaceCount <= 0) {
			// With no faces left, any pending timed capture is cancelled.
			removeMessages(MSG_TRIGGER_FACE_CAPTURE);
		}

	}

	/**
	 * Returns false as soon as any blocker applies: hardware support, rear camera, video mode, an
	 * active Zoe, photo booth or split capture, a panorama scene or a negative effect. Only then
	 * is the front auto-capture setting read.
	 */
	final boolean isAutoFaceCaptureEnabled() {
		if (!AutoFaceCaptureController.isSupported(getCameraActivity())) {
			return false;
		}
		if (!getCameraActivity().cameraType.getValue().isFrontCamera()) {
			return false;
		}
		if (getCameraActivity().cameraMode.equals(CameraMode.Video)) {
			return false;
		}
		if ((m_ZoeController != null)
				&& (m_ZoeController.isZoeActive.getValue().booleanValue())) {
			return false;
		}
		if ((m_PhotoBoothController != null)
				&& (m_PhotoBoothController.isPhotoBoothActive.getValue().booleanValue())) {
			return false;
		}
		
		if ((m_SplitVideoController != null)
				&& (m_SplitVideoController.isSplitCaptureActive.getValue().booleanValue())) {
			return false;
		}
		
		if ((m_SplitPhotoController != null)
				&& (m_SplitPhotoController.isSplitCaptureActive.getValue().booleanValue())) {
			return false;
		}
		EffectBase scene = (m_effectManager == null) ? null : m_effectManager.currentScene.getValue();
		EffectBase effect = (m_effectManager == null) ? null : m_effectManager.currentEffect.getValue();
		if (scene instanceof PanoramaScene) {
			return false;
		}
		if (effect instanceof NegativeEffect) {
			return false;
		}
			
		return getSettings().getProperty(CameraSettings.PROPERTY_IS_FRONT_FACE_AUTO_CAPTURE_ENABLED).booleanValue() == true;
	}
	
	
	/**
	 * Finds the speech APK path from a first package and falls back to a second one when the path
	 * is missing or empty. It then loads the service interface class from that APK on top of the
	 * system class loader. All failures are logged, and the method returns null.
	 */
	private Class<?> getIHFMServiceHMSClass(Context context) {
		LOG.V(TAG, "getIHFMServiceHMSClass: +++");
		Class<?> ret = null;
	    String apkName = null;

	    try {
	        apkName = context.getPackageManager().getApplicationInfo("com.htc.hfm", 0).sourceDir;
	    } catch (final PackageManager.NameNotFoundException e) {
	    	LOG.E(TAG, "Failed to get apk name, NameNotFound: " + e.getMessage());
	    } catch (final NullPointerException e) {
	    	LOG.E(TAG, "Failed to get apk name, NullPointer: " + e.getMessage());
	    }
	    
	    if (apkName == null || apkName.isEmpty()) {
	    	LOG.E(TAG, "getIHFMServiceHMSClass: get apk name from HtcSpeak");
	    	try {
	    		apkName = context.getPackageManager().getApplicationInfo("com.htc.HTCSpeaker", 0).sourceDir;
		    } catch (final PackageManager.NameNotFoundException e) {
		    	LOG.E(TAG, "Failed to get apk name, NameNotFound: " + e.getMessage());
		    } catch (final NullPointerException e) {
		    	LOG.E(TAG, "Failed to get apk name, NullPointer: " + e.getMessage());
		    }
	    }

	    if (apkName != null && !apkName.isEmpty()) {
	        try {
	            if (mIHFMServiceHMSClassLoader == null) {
	                LOG.V(TAG, "new mIHFMServiceHMSClassLoader");
	                mIHFMServiceHMSClassLoader = new PathClassLoader(apkName, ClassLoader.getSystemClassLoader());
	            }
	            ret = Class.forName("com.htc.hfm.IHfmServiceHMS", true, mIHFMServiceHMSClassLoader);
	        } catch (Exception e) {
	        	LOG.E(TAG, "Failed to get apk name, " + e.getMessage());
	        }
	    } else {
	    	LOG.E(TAG, "apk name is null or empty.");
	    }
	    return ret;
	}
	
	/**
	 * Has side effects besides the result. It creates the HfmClient on first support, publishes
	 * the supported flag and the client status, may turn the voice setting off or open the
	 * new-version flow, and rejects any call state other than idle. reserveHFMService and
	 * voiceCommand call it on every cycle.
	 */
	final boolean isVoiceCaptureSupported() {

		boolean isSupported = true;

		if ((FeatureConfig.canEnableVoiceCapture())
				&& (m_PanoramaPlusController == null || !m_PanoramaPlusController.isPanoramaPlusActive.getValue())) {
			isSupported = true;
		} else {
			isSupported = false;
			setReadOnlyProperty(AutoFaceCaptureUI.PROPERTY_IS_VOICE_CAPTURE_SUPPORTED, false);
		}

		if (isSupported) {
			if (mHFMClient == null) {
				getCameraActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
				Bundle options = new Bundle();
				options.putInt("audio_stream_type", AudioManager.STREAM_MUSIC);
				// The client is created once and kept until deinitializeOverride closes it. Media
				// volume keys are pointed at the music stream it uses.
				mHFMClient = new HfmClient(mHfmCallback, getCameraActivity(),
						options, "com.htc.camera", "com.htc.camera.hfm", 0, 1004);
			}
		}

		if (isSupported) {
			Locale locale = Locale.getDefault();
			mLocaleResult = 1;
			mLocaleResult = HfmClient.isSupportedLocaleEx(getCameraActivity(), locale);
			// Value 2 marks the locale as unsupported. It also falls through to the default case
			// below, so it is logged a second time.
			if (mLocaleResult == 2) { // unSupportLanguage
				isSupported = false;
				LOG.W(TAG, (new StringBuilder()).append("isVoiceCaptureSupported() - isSupported:").append(isSupported)
						.append(" Locale:").append(mLocaleResult).toString());
			} else {
				setReadOnlyProperty(AutoFaceCaptureUI.PROPERTY_IS_VOICE_CAPTURE_SUPPORTED, true);
			}
			switch (mLocaleResult) {
			case 0:
				setReadOnlyProperty(AutoFaceCaptureUI.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.Support);
				break;

			case 4:
				setReadOnlyProperty(AutoFaceCaptureUI.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.Downloading);
				break;

			// A missing speech client also turns the voice setting off.
			case 1:
				setReadOnlyProperty(AutoFaceCaptureUI.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.NotInstall);
				getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, false);
				break;

			case 3:
				setReadOnlyProperty(AutoFaceCaptureUI.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.GotNewVersion);
				showGotNewVersion();
				break;

			case 5:
				setReadOnlyProperty(AutoFaceCaptureUI.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.SupportWithoutPermission);
				break;
			default:
				LOG.W(TAG, (new StringBuilder()).append("isVoiceCaptureSupported() - unsupported system language mLocaleResult:").append(mLocaleResult).toString());
			}
			
		}
		LOG.W(TAG, (new StringBuilder()).append("isVoiceCaptureSupported() -PROPERTY_VOICE_CLIENT_STATUS:").append(
				getProperty(AutoFaceCaptureUI.PROPERTY_VOICE_CLIENT_STATUS)).toString());
		
		// some device built without hfm client
		if (isSupported && getIHFMServiceHMSClass(getCameraActivity()) == null) {
			LOG.W(TAG, "isVoiceCaptureSupported() IHFMServiceHMS does not exist!");
			setReadOnlyProperty(AutoFaceCaptureUI.PROPERTY_IS_VOICE_CAPTURE_SUPPORTED, false);
			isSupported = false;
		}

		// In one configuration the system telephony service is asked directly; in the other the
		// camera's own telephony component is asked. Either way, a call state other than idle
		// makes the result false.
		if (!FeatureConfig.isSupportSmallPhoneCallUIDialog()) {
			TelephonyManager telephonyManager = (TelephonyManager) getCameraActivity().getSystemService(Context.TELEPHONY_SERVICE);
			if (isSupported && telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				LOG.W(TAG, (new StringBuilder()).append("isVoiceCaptureSupported() - fase, phone CallState:").append(telephonyManager.getCallState()).toString());
				isSupported = false;
			}
		} else {
			CameraTelephonyManager mCameraTelephonyManager = (CameraTelephonyManager) getCameraActivity().getComponentManager().getComponent(ICameraTelephonyManager.class);
			if (mCameraTelephonyManager != null) {
				isSupported = mCameraTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE ? isSupported : false;
				LOG.V(TAG, (new StringBuilder()).append("isVoiceCaptureSupported() - false, phone CallState:").append(mCameraTelephonyManager.getCallState()).toString());
			}
		}

		LOG.V(TAG, (new StringBuilder()).append("isVoiceCaptureSupported() - isSupported:").append(isSupported).toString());
		return isSupported;
	}

	/**
	 * True when the orientation lies within 20 degrees of 0, 90, 180, 270 or 359. Example: 345
	 * gives |345-359| = 14, so true; 200 gives a difference of exactly 20, so false. The -1 check
	 * is needed because |-1| < 20 would otherwise pass.
	 */
	private boolean isUnder4DimenThreshold() {
		boolean result = (Math.abs(m_CurrentOri - 359) < 20 ||
							Math.abs(m_CurrentOri + 0) < 20 ||
							Math.abs(m_CurrentOri - 90) < 20 ||
							Math.abs(m_CurrentOri - 180) < 20 ||
							Math.abs(m_CurrentOri - 270) < 20) &&
							-1 != m_CurrentOri;// -1 means no orientation yet
		
		return result;
	}

	/**
	 * Looks up the rotation manager lazily and locks at most once. A second call only logs until
	 * unlockRotation clears the handle.
	 */
	final void lockRotation() {
		if (m_UIRotationManager == null) {
			m_UIRotationManager = getUIComponent(IUIRotationManager.class);
			if (m_UIRotationManager == null) {
				LOG.E(TAG, "lockRotation() - No IUIRotationManager interface");
				return;
			}
		}
		if (m_UIRotationHandle != null) {
			LOG.W(TAG, "lockRotation() - Already locked");
		} else {
			LOG.V(TAG, "lockRotation() - Lock rotation");
			m_UIRotationHandle = m_UIRotationManager.lockRotation("AutoFaceCapture", null);
		}
	}

	/**
	 * Releases only the handle that lockRotation stored, then clears it so the lock can be taken
	 * again.
	 */
	final void unlockRotation() {
		if (m_UIRotationManager == null) {
			LOG.W(TAG, "unlockRotation() - NO UIRotationManager");
		} else if (m_UIRotationHandle == null) {
			LOG.V(TAG, "unlockRotation() - No locked rotation");
		} else {
			LOG.V(TAG, "unlockRotation() - Unlock rotation");
			m_UIRotationManager.unlockRotation(m_UIRotationHandle);
			m_UIRotationHandle = null;
		}
	}

	/**
	 * Any axis that moves by more than 0.5 resets the steady count to zero; otherwise the count
	 * grows by one. It expects three values: a longer array would index past the stored three, and
	 * a shorter one fails the copy.
	 */
	final void onAccelerometerValuesChanged(float newValue[]) {
		m_CurrentOri = getCameraActivity().deviceOrientation.getValue().intValue();
		boolean moving = false;
		for (int i = 0; i < newValue.length; i++) {
			if (Math.abs(m_AccelerometerValues[i] - newValue[i]) > 0.5F) {
				moving = true;
				break;
			}
		}
		if (moving) {
			m_HandShakeStableTime = 0;
		} else {
			m_HandShakeStableTime++;
		}
		System.arraycopy(newValue, 0, m_AccelerometerValues, 0, 3);
	}

	/**
	 * Acts only on the focus request made for a countdown capture. It clears the handle first, so
	 * a second event for that request is ignored, and then asks the controller for the next
	 * picture with the current shutter index.
	 */
	final void onAutoFocusCanceled(AutoFocusEventArgs e) {
		if (e.handle == mPreCaptureAFHandle) {
			mPreCaptureAFHandle = null;
			sendMessage(m_Controller, 10011, m_ShutterIndex, 0, null, true);
			LOG.V(TAG, (new StringBuilder()).append("onAutoFocusCanceled() - takenextPicture:").append(m_ShutterIndex).toString());
		}
	}

	/**
	 * Handled like cancellation: whether focus succeeds or not, the countdown shot goes ahead.
	 */
	final void onAutoFocusFinished(AutoFocusEventArgs e) {
		if (e.handle == mPreCaptureAFHandle) {
			mPreCaptureAFHandle = null;
			sendMessage(m_Controller, 10011, m_ShutterIndex, 0, null, true);
			LOG.V(TAG, (new StringBuilder()).append("onAutoFocusFinished() - takenextPicture:").append(m_ShutterIndex).toString());
		}
	}

	/**
	 * A multi-photo save shows a processing dialog and keeps the action screen disabled until the
	 * save stops. A single photo completes at once and re-enables the action screen, unless it was
	 * taken during a countdown. The count and start time are stored for onPhotoSaveStopped.
	 */
	private void onPhotoSaveStarted(CaptureHandle handle, int expectedPhotoCount) {
		if (expectedPhotoCount > 1) {
			getCameraActivity().disableActionScreen();
			ProcessingDialogComponent manager = getUIComponent(ProcessingDialogComponent.class);
			if (manager != null) {
				m_ProcessingDialogHandle = manager.showProcessingDialog(R.string.saving_photos);
			} else {
				LOG.E(TAG, "onPhotoSaveStarted() - No IProcessingDialogManager interface");
			}
			getCameraActivity().notifyProcessingTakenPictures();
		} else {
			getCameraActivity().completeTakingPicture(handle);
			if (!mTakePictureDuringCountdown ) {
			getCameraActivity().enableActionScreen();
			}
		}
		m_ExpectedPhotoCount = expectedPhotoCount;
		m_PhotoSavingStartedTime = System.nanoTime();
		LOG.V(TAG, "onPhotoSaveStarted() - Photo count:", Integer.valueOf(m_ExpectedPhotoCount), ", timestamp:",
				Long.valueOf(m_PhotoSavingStartedTime));
	}

	/**
	 * A count mismatch is only logged. The processing dialog is closed if one was opened. For
	 * bursts, the saved photos are handed to the album review, and then the capture completes and
	 * the action screen comes back.
	 */
	private void onPhotoSaveStopped(CaptureHandle handle, int photoCount, String bucketID, Path filePath,
			int orientation) {
		if (m_ExpectedPhotoCount != photoCount) {
			LOG.W(TAG, (new StringBuilder()).append("onPhotoSaveStopped() - Expected photo count : ")
					.append(m_ExpectedPhotoCount).append(", actual photo count : ").append(photoCount).toString());
		}
		if (m_ProcessingDialogHandle != null) {
			ProcessingDialogComponent manager = getUIComponent(ProcessingDialogComponent.class);
			if (manager != null) {
				manager.closeProcessingDialog(m_ProcessingDialogHandle);
			} else {
				LOG.E(TAG, "onPhotoSaveStopped() - No IProcessingDialogManager interface");
			}
			m_ProcessingDialogHandle = null;
		}
		long savingTime = System.nanoTime() - m_PhotoSavingStartedTime;

		LOG.V(TAG, "onPhotoSaveStopped() - File saving time:", Long.valueOf(savingTime));
		if (m_ExpectedPhotoCount > 1) {
			HTCCamera activity = getCameraActivity();
			BurstMediaInfo info = new BurstMediaInfo();
			info.fileFormat = FileFormat.Jpeg;
			info.filePath = filePath;
			info.orientation = orientation;
			info.photoCount = photoCount;
			info.bucketID = bucketID;
			startAlbum(info);
			activity.completeTakingPicture(handle);
			activity.enableActionScreen();
		}
	}

	/**
	 * Uses the front or main review duration, matching the current camera. It does nothing while
	 * pausing, paused or idle, or for a zero duration or a single photo. Example: with
	 * m_PictureCount 4, the review opens at index 3.
	 */
	private void startAlbum(BurstMediaInfo info) {
		Duration reviewDuration = getCameraActivity().cameraType.getValue().isFrontCamera() ? getSettings().frontReviewDuration
				.getValue()
				: getSettings().mainReviewDuration.getValue();
		HTCCamera activity = getCameraActivity();
		if (!activity.isActivityPausing.getValue().booleanValue() && !activity.isActivityPaused.getValue().booleanValue()) {
			if (activity.isIdle()) {
				return;
			}
			if ((reviewDuration.getSeconds() > 0) && (info.photoCount > 1)) {
				if (info.filePath != null) {
					Intent intent = new Intent("com.htc.album.action.VIEW_SELFIE_FROM_CAMERA");
					intent.putExtra("key_bucket_id", info.bucketID);
					intent.putExtra("last_selfie_index", m_PictureCount - 1);
					LOG.V(TAG, "startAlbum() - m_PictureCount:" + m_PictureCount);
					activity.startAlbum(intent, info);
				} else {
					LOG.E(TAG, "startAlbum() - No file path to start auto-review");
				}
			} else {
				return;
			}
		}
	}

	/**
	 * Shows the auto-capture prompt at most once per initialization, and only while no countdown,
	 * recording or action screen is active. Any other call cancels a prompt that is showing.
	 */
	final void showAutoCaptureToast(boolean isVisible) {
		boolean canShowToast = false;
		if ((isVisible) && (!m_Is1stAutoCaptureToastShown) && (isAutoFaceCaptureEnabled())
				&& (!getCameraActivity().isSelfTimerStarted.getValue())
				&& (getCameraActivity().recordingState.getValue() != RecordingState.Starting)
				&& (getCameraActivity().recordingState.getValue() != RecordingState.Started)
				&& (getCameraActivity().actionScreenState.getValue().equals(UIState.Closed))) {
			canShowToast = true;
		}
		LOG.V(TAG,
				(new StringBuilder()).append("showAutoCaptureToast() - isVisible:").append(isVisible)
						.append(" canShowToast:").append(canShowToast).append(" m_Is1stAutoCaptureToastShown:")
						.append(m_Is1stAutoCaptureToastShown).toString());

		if (m_ToastManager != null) {
			if (canShowToast) {
				m_AutoCaptureToastHandle = m_ToastManager.showToast(R.string.auto_capture_toast);
				m_Is1stAutoCaptureToastShown = true;
			} else {
				if (m_AutoCaptureToastHandle != null)
					m_ToastManager.cancelToast(m_AutoCaptureToastHandle);
				m_AutoCaptureToastHandle = null;
			}
		} else {
			LOG.W(TAG, "showAutoCaptureToast() - No m_ToastManager interface");
		}
	}

	/**
	 * The download client is created and its callback started only once; later calls reuse it. The
	 * dialog names the main-camera feature or the selfie feature, depending on the current camera.
	 */
	final void showDownloadLangeConfirm() {
		if (mHfmDownloadClient == null) {
			mHfmDownloadClient = new HfmDownloadClient(getCameraActivity(), mDownloadCallback);
			mHfmDownloadClient.startDownloadCallback();
		}
		String featureName = getCameraActivity().cameraType.getValue().isMainCamera() ? getCameraActivity().getResources().getString(R.string.voice_capture_item):getCameraActivity().getResources().getString(R.string.voice_selfie_item);
		mHfmDownloadClient.showDownloadDialog(getCameraActivity(), featureName, new com.htc.camera.component.AutoFaceCaptureUI.DownloadConfirmedRunnable(), new com.htc.camera.component.AutoFaceCaptureUI.DownloadCanceledRunnable(), 
			new com.htc.camera.component.AutoFaceCaptureUI.DownloadDismissedRunnable());
	
	}

	/**
	 * Acts only under the same idle conditions as voice selection and with the GotNewVersion
	 * status. Some devices get the user-agree dialog; the others clear the reserved flag, so the
	 * next reserve runs again, and get the download prompt.
	 */
	private void showGotNewVersion() {
		boolean canShowToast = false;
		if ((!mIsHoldFocusKey)
				&& (!getCameraActivity().hasDialog.getValue())
				&& (getCameraActivity().recordingState.equals(RecordingState.Ready))
				&& (getCameraActivity().takingPictureState.equals(TakingPictureState.Ready))
				&& (!getCameraActivity().isActivityPaused.getValue())
				&& (IVoiceHfmClient.VoiceClientState.GotNewVersion.equals(getProperty(PROPERTY_VOICE_CLIENT_STATUS)))
				&& (getSettings().getProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED).booleanValue())) {
			canShowToast = true;
		}
		LOG.V(TAG, (new StringBuilder()).append("showGotNewVersion() - Force to show update dialog, ").append("canShow:").append(canShowToast).toString());
		if (canShowToast) {
			if (DisplayDevice.ishtcChina()) {
				// show user agree
				showUserAgreeDialog();
			} else {
				LOG.W(TAG, (new StringBuilder()).append("showGotNewVersion() - showDownloadLangeConfirm LocaleResult:").append(mLocaleResult).toString());
				mbHFMServiceReserved = false;
				showDownloadLangeConfirm();
			}
		}
	}

	/**
	 * Needs a selectable voice state, no countdown or recording, a closed action screen, and an
	 * idle split-video controller. Calling with true when these fail leaves any prompt on screen;
	 * only false cancels it.
	 */
	final void showVoiceCommandToast(boolean isVisible) {
		boolean canShowToast = false;
		if ((isVisible) && (!m_Is1stVoiceCaptureToastShown) && (canSelectVoiceCommand()))
			if ((!getCameraActivity().isSelfTimerStarted.getValue())
					&& (getCameraActivity().recordingState.getValue() != RecordingState.Starting)
					&& (getCameraActivity().recordingState.getValue() != RecordingState.Started)
					&& (getCameraActivity().actionScreenState.getValue().equals(UIState.Closed))
					&& (m_SplitVideoController != null)
					&& (!m_SplitVideoController.isPreparingRecord_1ST)) {
				canShowToast = true;
			}
		LOG.V(TAG, "showVoiceCommandToast() - isVisible:" + isVisible + " canShowToast:" + canShowToast
				+ " Is1stVoiceCaptureToastShown:" + m_Is1stVoiceCaptureToastShown + " bHFMServiceReserved:"
				+ mbHFMServiceReserved + " bHFMServiceReady:" + mbHFMServiceReady + " isVoiceCaptureEnabled:"
				+ getSettings().getProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED));

		if (m_ToastManager != null) {
			if (canShowToast) {
				// An empty prompt text is not shown, but the first-use flag is still set, so the
				// prompt will not be offered again.
				if (!mStrCommandToast.isEmpty()) {
					if (m_VoiceCommandToastHandle != null){
						m_ToastManager.cancelToast(m_VoiceCommandToastHandle);
						}
					m_VoiceCommandToastHandle = m_ToastManager.showToast(mStrCommandToast, 7000);
					LOG.V(TAG, "showVoiceCommandToast() shown");
				}
				m_Is1stVoiceCaptureToastShown = true;
			} else if (!isVisible) {
				if (m_VoiceCommandToastHandle != null) {
					m_ToastManager.cancelToast(m_VoiceCommandToastHandle);
					LOG.V(TAG, "showVoiceCommandToast() cancelToast");
				}
				m_VoiceCommandToastHandle = null;
			}
		} else {
			LOG.W(TAG, "showVoiceCommandToast() - No m_ToastManager interface");
		}
	}

	final void showUserAgreeToast() {
		// The message depends on the client status: not installed or new version asks for a
		// download, and not supported says so. Any other status shows nothing.
		if (m_ToastManager != null) {
				if (IVoiceHfmClient.VoiceClientState.NotInstall.equals(getProperty(PROPERTY_VOICE_CLIENT_STATUS))
						|| IVoiceHfmClient.VoiceClientState.GotNewVersion.equals(getProperty(PROPERTY_VOICE_CLIENT_STATUS))) {
					m_ToastManager.showToast(R.string.need_download_htcspeaker);
				} else if (IVoiceHfmClient.VoiceClientState.NotSupport.equals(getProperty(PROPERTY_VOICE_CLIENT_STATUS))) {
					m_ToastManager.showToast(R.string.no_support_htcspeaker);
				}
			LOG.V(TAG, "showUserAgreeToast() shown");
		} else {
			LOG.W(TAG, "showUserAgreeToast() - No m_ToastManager interface");
		}
	}

	/**
	 * Each guard logs and returns. During a self-timer countdown the shot is routed through
	 * pre-capture autofocus, or straight to the controller, and is skipped on non-ZSL sensors.
	 * mIsFaceCapturing stays true after a successful takePicture until the capture is Ready again.
	 */
	private void triggerFaceCapture() {
		// The guards are checked in order, and the first one that fails ends the call after
		// logging.
		LOG.W(TAG, "triggerFaceCapture()");
		if (mIsFaceCapturing) {
			LOG.W(TAG, "triggerFaceCapture() - Is fact capturing, skip");
		} else if (!isAutoFaceCaptureEnabled()) {
			LOG.W(TAG, "triggerFaceCapture() - auto-face-capture is not enabled");
		} else if (getCameraActivity().getProperty(HTCCamera.PROPERTY_IS_TOUCH_ON_SCREEN).booleanValue()) {
			LOG.W(TAG, "triggerFaceCapture() - isTouchOnScreen skip capture");
		} else if (mIsHoldFocusKey) {
			LOG.W(TAG, "triggerFaceCapture() - HoldFocusKey skip capture");
		} else if (!mCanAutoCapture) {
			LOG.W(TAG, "triggerFaceCapture() - user touch skip capture");
		} else {
			HTCCamera activity = getCameraActivity();
			if (activity.isServiceMode()) {
				LOG.W(TAG, "triggerFaceCapture() - isServiceMode return");
			} else if ((activity.isActivityPaused.getValue().booleanValue()) || (activity.isIdle())) {
				LOG.W(TAG, "triggerFaceCapture() - Activity is paused or idle");
			} else {
				// Take picture
				if (!activity.cameraMode.isValueEquals(CameraMode.Photo)) {
					LOG.W(TAG, (new StringBuilder()).append("triggerFaceCapture() - Current camera mode is ")
							.append(activity.cameraMode.getValue()).toString());
					return;
				}
				activity.resetScreenSaveTimer();
				enableShutterSound(true);
				if (activity.needsActionScreen()) {
					activity.disableActionScreen();
				}
				if (activity.isSelfTimerStarted.getValue() == true) {
					if (FeatureConfig.isNonZSLSensor())
						return;
					
					// A countdown shot skips takePicture. With an autofocus controller it focuses
					// on the last face bounds and waits for the focus event; without one it asks
					// the controller for the next picture at once.
					mTakePictureDuringCountdown = true;
					if (mAutoFocusController != null) {
						mPreCaptureAFHandle = mAutoFocusController.autoFocus(AutoFocusMode.BeforeCapture, m_LastFaceRects);
					} else {
						sendMessage(m_Controller, 10011, m_ShutterIndex, 0, null, true);
						LOG.V(TAG, (new StringBuilder()).append("triggerFaceCapture() takenextPicture:").append(m_ShutterIndex).toString());
					}
					return;
				}
				mTakePictureDuringCountdown = false;
				faceCapturingEvent.raise(this, EventArgs.empty);
				// If the picture cannot be taken, the action screen that was disabled above is
				// restored.
				if (!activity.takePicture("Auto face Capture")) {
					LOG.E(TAG, "triggerFaceCapture() - Cannot take picture");
					activity.enableActionScreen();
				} else {
					mIsFaceCapturing = true;
					LOG.V(TAG, "triggerFaceCapture() - takingPictureState:" + activity.takingPictureState.getValue());
					// Clearing the stored bounds makes the next tracker frame count as a
					// face-count change, which resets the smile runs and restarts the stability
					// timer.
					m_LastFaceRects.clear();
				}
				// The captured event is raised whether takePicture succeeded or not.
				faceCapturedEvent.raise(this, EventArgs.empty);
			}
		}
	}

	/**
	 * Listeners to EVENT_TRIGGER_VOICE_TAKE_PICTURE can take over by marking the args as handled;
	 * otherwise a normal picture is taken. Both voice events surround the attempt.
	 */
	private void triggerVoiceCapture() {
		LOG.W(TAG, "triggerVoiceCapture()");
		HTCCamera activity = getCameraActivity();
		voiceCapturingEvent.raise(this, EventArgs.empty);
		com.htc.camera.base.EventArgs args = new com.htc.camera.base.EventArgs();
		raiseEvent(AutoFaceCaptureUI.EVENT_TRIGGER_VOICE_TAKE_PICTURE, args);
		if (args.isHandled()) {
			LOG.W(TAG, "triggerVoiceCapture() - Event triggerVoiceTakePicture is handled");
		} else if (!activity.takePicture("voice capture")) {
			LOG.E(TAG, "triggerVoiceCapture() - Cannot take picture");
		}
		voiceCapturedEvent.raise(this, EventArgs.empty);
	}

	/**
	 * Same takeover pattern as voice capture, but falling back to the activity's record trigger.
	 */
	private void triggerVoiceRecord() {
		LOG.W(TAG, "triggerVoiceRecord()");
		HTCCamera activity = getCameraActivity();
		com.htc.camera.base.EventArgs args = new com.htc.camera.base.EventArgs();
		raiseEvent(AutoFaceCaptureUI.EVENT_TRIGGER_VOICE_RECORD, args);
		if (args.isHandled()) {
			LOG.W(TAG, "triggerVoiceRecord() - Event triggerVoiceRecord is handled");
		} else {
			activity.triggerRecord();
		}
	}

	/**
	 * A touch on the screen defers the command and resumes listening 1000 ms later. With both
	 * photo and video supported, the lists are searched in order (capture, record, hidden capture,
	 * hidden record) and the first match wins. With photo only, any command captures; with video
	 * only, any command records. A null command matches no list entry.
	 */
	private void triggerVoiceCommand(String command) {

		LOG.W(TAG, "triggerVoiceCommand()" + ":" + command);
		if (getCameraActivity().getProperty(HTCCamera.PROPERTY_IS_TOUCH_ON_SCREEN).booleanValue()) {
			LOG.W(TAG, "triggerVoiceCommand() - isTouchOnScreen skip capture");
			sendMessage(this, MSG_TRIGGER_VOICE_COMMAND_TIMEOUT, 0, 0, null, 1000L, true);
		} else {
			getCameraActivity().resetScreenSaveTimer();
			if (m_CaptureModeManager != null
					&& m_CaptureModeManager.captureMode.getValue().isPhotoModeSupported.getValue()) {
				if (m_CaptureModeManager.captureMode.getValue().isVideoModeSupported.getValue()) {
					for (int i = 0; i < mCaptureCommands.length; i++) {
						if (mCaptureCommands[i].equals(command)) {
							triggerVoiceCapture();
							return;
						}
					}

					for (int i = 0; i < mRecordCommands.length; i++) {
						if (mRecordCommands[i].equals(command)) {
							triggerVoiceRecord();
							return;
						}
					}
					
					for (int i = 0; i < mHiddenCaptureCommands.length; i++) {
						if (mHiddenCaptureCommands[i].equals(command)) {
							triggerVoiceCapture();
							return;
						}
					}

					for (int i = 0; i < mHiddenRecordCommands.length; i++) {
						if (mHiddenRecordCommands[i].equals(command)) {
							triggerVoiceRecord();
							return;
						}
					}

					LOG.W(TAG, "triggerVoiceCommand() no matched command !!!");
				} else {
					triggerVoiceCapture();
				}
			} else if (m_CaptureModeManager != null
					&& m_CaptureModeManager.captureMode.getValue().isVideoModeSupported.getValue()) {
				triggerVoiceRecord();
			}
		}
	}

	/**
	 * Both the enter and the exit checks run, and only the one that changes state acts. The
	 * controller, and on MTK platforms the second controller, is always told the decision, even
	 * when nothing changed.
	 */
	final void updateAutoFaceCaptureState() {

		boolean shouldEnter = false;

		if ((isAutoFaceCaptureEnabled())
				&& ((m_PhotoBoothController == null || 
				     !m_PhotoBoothController.isPhotoBoothActive.getValue()))
				&& ((m_SplitVideoController == null || 
					 !m_SplitVideoController.isSplitCaptureActive.getValue()))
				&& ((m_SplitPhotoController == null || 
					 !m_SplitPhotoController.isSplitCaptureActive.getValue()))) {
			shouldEnter = true;
		}
		if (!isEntered.getValue() && shouldEnter) {
			enter();
		}

		if (isEntered.getValue() && !shouldEnter) {
			exit();
		}

		if (linkToController()) {
			sendMessage(m_Controller, 10012, 0, 0,
					Boolean.valueOf(shouldEnter), true);
			if (DisplayDevice.isMTKPlatform()) {
				sendMessage(m_MtkController, 10012, 0, 0,
						Boolean.valueOf(shouldEnter), true);
			}
		}
	}

	/**
	 * Sends the shutter index to the controller as arg1 and logs an error when it cannot link.
	 */
	final void updateBurstMode(int shutterIndex) {
		if (linkToController()) {
			sendMessage(m_Controller, 10004, shutterIndex, 0, null, true);
		} else {
			LOG.E(TAG, "updateBurstMode() - No controller");
		}
	}

	/**
	 * Returns early unless voice capture is enabled and supported. Reserving happens only once
	 * until the reserved flag is cleared. A result of -72 registers the permission receiver, -73
	 * turns the setting off, and any other result unregisters a receiver left from before. The
	 * command lists and prompt text are rebuilt on every qualifying call.
	 */
	final void reserveHFMService(boolean enable) {
		LOG.V(TAG, (new StringBuilder()).append("reserveHFMService() - checkVersion: ").append(enable).toString());		

		if (getSettings().getProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED).booleanValue() && isVoiceCaptureSupported()) {
			if (!mbHFMServiceReserved) {
				if (mHFMClient != null) {
					LOG.V(TAG, "reserveHFMService()");
					mReserveResult = mHFMClient.reserveService(false, enable);
					if (mReserveResult == -72) {
						if (!m_IsPermissionIntentReceiverRegistered) {
							IntentFilter permissionFilter = new IntentFilter("com.htc.HTCSpeaker.SEND_PERMISSION_STATUS");
							try {
								getCameraActivity().registerReceiver(mPermissionReceiver, permissionFilter);
								m_IsPermissionIntentReceiverRegistered = true;
								LOG.V(TAG, "reserveHFMService() - register PermissionReceiver");
							} catch (Exception e) {
								LOG.E(TAG, "permissionFilter registerReceiver failed!!", e);
							}
						}
					} else if (mReserveResult == -73) {
						LOG.W(TAG, "HTCSpeaker is older version and cannot pop up the Permission Dialog to request permission");
						getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, false);
					} else if (m_IsPermissionIntentReceiverRegistered) {
							getCameraActivity().unregisterReceiver(mPermissionReceiver);
							m_IsPermissionIntentReceiverRegistered = false;
							LOG.V(TAG, "reserveHFMService() - unregister PermissionReceiver");
					}
					mbHFMServiceReserved = true;

				} else {
					LOG.W(TAG, "reserveHFMService() - mHFMClient is null");
				}
			}
			LOG.V(TAG, "reserveHFMService() - mbHFMServiceReserved:", Boolean.valueOf(mbHFMServiceReserved),
					" mbHFMServiceReady:", Boolean.valueOf(mbHFMServiceReady), " mReserveResult:", Integer.valueOf(mReserveResult));
			mCaptureCommands = getCameraActivity().getResources().getStringArray(R.array.capture_command);
			mHiddenCaptureCommands = getCameraActivity().getResources().getStringArray(R.array.hidden_capture_command);
			mRecordCommands = getCameraActivity().getResources().getStringArray(R.array.record_command);
			mHiddenRecordCommands = getCameraActivity().getResources().getStringArray(R.array.hidden_record_command);
			EffectBase scene = (m_effectManager == null) ? null : m_effectManager.currentScene.getValue();

			// With photo and video both supported outside panorama and photo booth, the list is
			// capture, record, hidden capture, hidden record, and the prompt has a capture line
			// and a record line separated by a newline.
			if (m_CaptureModeManager != null && m_CaptureModeManager.captureMode.getValue().isPhotoModeSupported.getValue()
					&& mCaptureCommands.length > 0) {
					if (m_CaptureModeManager.captureMode.getValue().isVideoModeSupported.getValue() && mRecordCommands.length > 0  && 
							!(scene instanceof PanoramaScene) &&
							(m_PhotoBoothController == null || !m_PhotoBoothController.isPhotoBoothActive.getValue())) {
						AutoFaceCaptureUI.this.mStrCommands = new String[mCaptureCommands.length + mRecordCommands.length + mHiddenCaptureCommands.length + mHiddenRecordCommands.length];
						for (int i = 0, iMax = mCaptureCommands.length; i < iMax; i++) {
							mStrCommands[i] = mCaptureCommands[i];
						}
						for (int i = mCaptureCommands.length, iMax = i + mRecordCommands.length; i < iMax; i++) {
							mStrCommands[i] = mRecordCommands[i - mCaptureCommands.length];
						}
						for (int i = mCaptureCommands.length + mRecordCommands.length, iMax = i + mHiddenCaptureCommands.length; i < iMax; i++) {
							mStrCommands[i] = mHiddenCaptureCommands[i - (mCaptureCommands.length + mRecordCommands.length)];
						}
						for (int i = mCaptureCommands.length + mRecordCommands.length + mHiddenCaptureCommands.length, iMax = i + mHiddenRecordCommands.length; i < iMax; i++) {
							mStrCommands[i] = mHiddenRecordCommands[i - (mCaptureCommands.length + mRecordCommands.length + mHiddenCaptureCommands.length)];
						}
						String strCaptureCommands, strRecordCommands;
						String strCommandToastCaptureLast, strCommandToastRecordLast;
	
						// Every command except the last is quoted and comma-joined, and the last
						// is passed separately. Example: A, B, C become "A","B" and "C".
						if (mCaptureCommands.length == 1) {
							strCaptureCommands = String.format(getCameraActivity().getResources().getString(R.string.voice_capture_one_command_toast), "\"" + mCaptureCommands[0] + "\"");
						} else {
							StringBuffer strCommandToastCapture = new StringBuffer("");
							for (int i = 0, iMax = mCaptureCommands.length - 1; i < iMax; i++) {
								if (i == mCaptureCommands.length - 2) {
									strCommandToastCapture.append("\"" + mCaptureCommands[i] + "\"");
								} else {
									strCommandToastCapture.append("\"" + mCaptureCommands[i] + "\",");
								}
							}
							strCommandToastCaptureLast = "\"" + mCaptureCommands[mCaptureCommands.length - 1] + "\"";
							strCaptureCommands = String.format(getCameraActivity().getResources().getString(R.string.voice_capture_toast), strCommandToastCapture, strCommandToastCaptureLast);
						}
	
						if (mRecordCommands.length == 1) { 
							strRecordCommands = String.format(getCameraActivity().getResources().getString(R.string.voice_record_one_command_toast), "\"" + mRecordCommands[0] + "\"");
						} else {
							StringBuffer strCommandToastRecord = new StringBuffer("");
							for (int i = 0, iMax = mRecordCommands.length - 1; i < iMax; i++) {
								if (i == mRecordCommands.length - 2) {
									strCommandToastRecord.append("\"" + mRecordCommands[i] + "\"");
								} else {
									strCommandToastRecord.append("\"" + mRecordCommands[i] + "\",");
								}
							}
							strCommandToastRecordLast = "\"" + mRecordCommands[mRecordCommands.length - 1] + "\"";
							strRecordCommands = String.format(getCameraActivity().getResources().getString(R.string.voice_record_toast), strCommandToastRecord, strCommandToastRecordLast);
						}
						mStrCommandToast = strCaptureCommands + "\n" + strRecordCommands;
						LOG.V(TAG, "reserveHFMService() - photo and video toast");
					} else {
						mStrCommands = new String[mCaptureCommands.length + mHiddenCaptureCommands.length];
						for (int i = 0, iMax = mCaptureCommands.length; i < iMax; i++) {
							mStrCommands[i] = mCaptureCommands[i];
						}
						for (int i = mCaptureCommands.length, iMax = i + mHiddenCaptureCommands.length; i < iMax; i++) {
							mStrCommands[i] = mHiddenCaptureCommands[i - mCaptureCommands.length];
						}
	
						String strCommandToastCaptureLast;
						// With a single command in the whole list, the prompt uses it without
						// quotes. Otherwise it is built from the visible capture list only, so
						// hidden commands never appear in the prompt.
						if (mStrCommands.length == 1) {
							mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_capture_one_command_toast), mStrCommands[0]);
						} else {
							StringBuffer strCommandToastCapture = new StringBuffer("");
							for (int i = 0, iMax = mCaptureCommands.length - 1; i < iMax; i++) {
								if (i == mCaptureCommands.length - 2) {
									strCommandToastCapture.append("\"" + mCaptureCommands[i] + "\"");
								} else {
									strCommandToastCapture.append("\"" + mCaptureCommands[i] + "\",");
								}
							}
							strCommandToastCaptureLast = "\"" + mCaptureCommands[mCaptureCommands.length - 1] + "\"";
							mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_capture_toast), strCommandToastCapture, strCommandToastCaptureLast);
						}
						LOG.V(TAG, "reserveHFMService() - photo toast");
					}
			} else if (m_CaptureModeManager != null && m_CaptureModeManager.captureMode.getValue().isVideoModeSupported.getValue()) {
				if (mRecordCommands.length > 0) {
					mStrCommands = new String[mRecordCommands.length + mHiddenRecordCommands.length];
					for (int i = 0, iMax = mRecordCommands.length; i < iMax; i++) {
						mStrCommands[i] = mRecordCommands[i - 0];
					}
					for (int i = mRecordCommands.length, iMax = i + mHiddenRecordCommands.length; i < iMax; i++) {
						mStrCommands[i] = mHiddenRecordCommands[i - mRecordCommands.length];
					}
					String strCommandToastRecordLast;
					if (mRecordCommands.length == 1) {
						mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_record_one_command_toast), mRecordCommands[0]);
					} else {
						StringBuffer strCommandToastRecord = new StringBuffer("");
						for (int i = 0, iMax = mRecordCommands.length - 1; i < iMax; i++) {
							if (i == mRecordCommands.length - 2) {
								strCommandToastRecord.append("\"" + mRecordCommands[i] + "\"");
							} else {
								strCommandToastRecord.append("\"" + mRecordCommands[i] + "\",");
							}
						}
						strCommandToastRecordLast = "\"" + mRecordCommands[mRecordCommands.length - 1] + "\"";
						mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_record_toast), strCommandToastRecord, strCommandToastRecordLast);
					}
					LOG.V(TAG, "reserveHFMService() - video toast");
				}
			}
		}		
	}

	/**
	 * Reports the reserved flag, which may be true before the service is ready to listen.
	 */
	@Override
	public boolean isVoiceCommandStarted() {
		return mbHFMServiceReserved;
	}

	@Override
	public void stopCamera() {
		releaseHFMService();
	}

	/**
	 * The ready flag is always cleared. The reserved flag is cleared only when a client exists to
	 * release.
	 */
	private void releaseHFMService() {
		LOG.V(TAG, (new StringBuilder()).append("releaseHFMService() - mbHFMServiceReserved:").append(mbHFMServiceReserved).append(", mbHFMServiceReady:").append(mbHFMServiceReady).toString());
		
		if (mbHFMServiceReserved) {
			if (mHFMClient != null) {
				mHFMClient.releaseService();
				mbHFMServiceReserved = false;
			} else {
				LOG.W(TAG, "releaseHFMService() - mHFMClient is null");
			}
		}
		mbHFMServiceReady = false;
	}

	/**
	 * Re-runs the support checks, then hands the combined command list to the client as text
	 * speeches. The client's answer comes back through HfmResultCallback.
	 */
	private void voiceCommand() {
		if (isVoiceCaptureSupported()) {
			if (!canSelectVoiceCommand()) {
				LOG.W(TAG, " voiceCommand canSelectVoiceCommand false");
				return;
			}
			if (mHFMClient != null) {
				Speech[] textCommands = new Speech[mStrCommands.length];
				for (int i = 0; i < mStrCommands.length; i++) {
					LOG.V(TAG, (new StringBuilder()).append("command:").append(mStrCommands[i]).toString());
					textCommands[i] = Speech.createSpeechFromText(mStrCommands[i]);
				}
				mHFMClient.selectCommand(textCommands);
			} else {
				LOG.W(TAG, "Hfm voiceCommand() mHFMClient is null");
			}
		}
	}

	/**
	 * Does not inflate a view automatically. isEntered starts false and is owned through
	 * propertyOwnerKey.
	 */
	AutoFaceCaptureUI(HTCCamera activity) {
		super("Auto-Face-Capture UI", true, activity, activity.getCameraThread(), false);
		disableAutoInflateView();
		isEntered = Property.create("AutoFaceCaptureUI.IsEntered", 2,
				propertyOwnerKey, Boolean.valueOf(false));
	}
	
	/**
	 * Callbacks from the language-download client.
	 */
	class HfmDownloadCallback implements com.htc.lib1.hfmclient.HfmDownloadClient.a{

		@Override
		public void onResult(boolean arg0, int arg1) {
			HfmDownloadClient.closeStatusBar();		
		}

		/**
		 * Reloads the command arrays and rebuilds the two-line prompt, then re-arms the first-use
		 * flag so the new prompt can show. The main camera quotes the visible commands; other
		 * cameras list the hidden ones without quotes, and the record list then ends with a
		 * trailing ", ".
		 */
		@Override
		public void onStart() {
			mLocaleResult = 0;
			mRecordCommands = getCameraActivity().getResources().getStringArray(R.array.record_command);
			mHiddenRecordCommands = getCameraActivity().getResources().getStringArray(R.array.hidden_record_command);
			mCaptureCommands = getCameraActivity().getResources().getStringArray(R.array.capture_command);
			mHiddenCaptureCommands = getCameraActivity().getResources().getStringArray(R.array.hidden_capture_command);
			StringBuffer strCommandToastRecord = new StringBuffer("");
			StringBuffer strCommandToastCapture = new StringBuffer("");
			Resources resource = getCameraActivity().getResources();
			if (getCameraActivity().cameraType.getValue().isMainCamera()) {
				for (int i = 0; i < mRecordCommands.length; i++) {
					if (i == mRecordCommands.length - 1) {
						strCommandToastRecord.append("\"" + mRecordCommands[i] + "\"");
					} else {
						strCommandToastRecord.append("\"" + mRecordCommands[i] + "\",");
					}
				}
				for (int i = 0; i < mCaptureCommands.length; i++) {
					if (i == mCaptureCommands.length - 1) {
						strCommandToastCapture.append("\"" + mCaptureCommands[i] + "\"");
					} else {
						strCommandToastCapture.append("\"" + mCaptureCommands[i] + "\",");
					}
				}
			} else {
				for (int i = 0, iMax = mHiddenRecordCommands.length; i < iMax; i++) {
					strCommandToastRecord.append(mHiddenRecordCommands[i] + ", ");
				}
				for (int i = 0, iMax = mHiddenCaptureCommands.length; i < iMax; i++) {
					if (i == mHiddenCaptureCommands.length - 1) {
						strCommandToastCapture.append(mHiddenCaptureCommands[i]);
					} else {
						strCommandToastCapture.append(mHiddenCaptureCommands[i] + ", ");
					}
				}
			}
			String recordCommands = String.format(resource.getString(R.string.voice_record_toast), strCommandToastRecord);
			String captureCommands = String.format(resource.getString(R.string.voice_capture_toast), strCommandToastCapture);
			mStrCommandToast = captureCommands + "\n" + recordCommands;
			m_Is1stVoiceCaptureToastShown = false;
		}
		
	}
	
	/**
	 * Drives the voice cycle. Reserve success sets reserved, and a ready result sets ready and
	 * starts listening. Errors and unmatched speech restart listening while no dialog is open and
	 * the service is ready. A found command hides the auto prompt and runs the command.
	 */
	class HfmResultCallback implements com.htc.lib1.hfmclient.HfmClient.a{

		@Override
		public void onResult(boolean resultOK, int resultCode) {
			String result = "";
			switch (resultCode) {
			case HfmClient.VOICE_CLIENT_RESERVE_SUCCESS:
				result = "onResult() - Hfm result: RESERVE_SUCCESS";
				mbHFMServiceReserved = true;
				break;

			case HfmClient.VOICE_CLIENT_RESERVE_FAILED:
				// A front-camera failure only hides the prompt. On the other cameras the status
				// bar is opened and a new download client forces a remote version check.
				if (getCameraActivity().cameraType.isValueEquals(CameraType.Front)) {
					result = "onResult() - frontcamera cannot use voiceCapture.";
					showVoiceCommandToast(false);
				} else {
					result = "Hfm reserveService FAILED.";
					HfmDownloadClient.openStatusBar();
					mHfmDownloadClient = new HfmDownloadClient(getCameraActivity(), mDownloadCallback);
					mHfmDownloadClient.startDownloadCallback();
					mHfmDownloadClient.forceCheckRemoteVersion();
				}
				break;
			case HfmClient.VOICE_CLIENT_SELECT_COMMAND_READY:
				result = (new StringBuilder()).append("onResult() - Voice select command ready:").append(resultOK)
						.toString();
				if (resultOK) {
					mbHFMServiceReady = true;
					
					sendMessage(AutoFaceCaptureUI.this, AutoFaceCaptureUI.MSG_RETRY_VOICE_COMMAND, 0, 0, null, true);
					
				} else {
					mbHFMServiceReady = false;
				}
				break;
		
			case HfmClient.VOICE_CLIENT_SELECT_COMMAND_ERROR:
				result = "onResult() - Voice select command error!";
				if (!getCameraActivity().hasDialog.getValue().booleanValue() && (mbHFMServiceReady)) {
					sendMessage(AutoFaceCaptureUI.this, AutoFaceCaptureUI.MSG_RETRY_VOICE_COMMAND, 0, 0, null, true);
				}
				break;
			case HfmClient.VOICE_CLIENT_SELECT_COMMAND_FINISH:
				result = "onResult() - Voice select command finish";
				break;
			case HfmClient.VOICE_CLIENT_SELECT_COMMAND_ABORT:
				result = "onResult() - Voice select command abort";
				break;

			case HfmClient.VOICE_CLIENT_COMMAND_FOUND:
				result = "Hfm voice command found!";

				showAutoCaptureToast(false);
				// A false resultOK passes the record line of the prompt on the main camera and the
				// capture line otherwise. A true resultOK passes null. A prompt without a newline
				// is passed whole.
				if (mStrCommandToast.indexOf("\n") != -1) {
					triggerVoiceCommand(resultOK ? null
							: getCameraActivity().cameraType.getValue().isMainCamera() ?
									mStrCommandToast.substring(mStrCommandToast.indexOf("\n") + 1) :
										mStrCommandToast.substring(0, mStrCommandToast.indexOf("\n")));
				} else { // one command only
					triggerVoiceCommand(resultOK ? null : mStrCommandToast);
				}
				break;
			case HfmClient.VOICE_CLIENT_COMMAND_DIDNOT_FOUND:
				result = "Hfm voice command didn't found!";
				if ((!getCameraActivity().hasDialog.getValue().booleanValue()) && (mbHFMServiceReady)) {
					sendMessage(AutoFaceCaptureUI.this, MSG_RETRY_VOICE_COMMAND, 0, 0, null, true);
				}
				break;
			}
			LOG.W(TAG, result);	
		}
		
	}
	
	/**
	 * Any change in a photo or video support flag hides the prompt and rebuilds the commands if
	 * voice selection is possible.
	 */
	class SupportedModeChangedListener implements com.htc.camera.property.PropertyChangedListener<Boolean>{

		@Override
		public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
			showVoiceCommandToast(false);

			if (AutoFaceCaptureUI.this.canSelectVoiceCommand()) {
				reserveHFMService(true);
			} 
		}
		
	}
	
	/**
	 * Runs after a download is confirmed. It loads the main-camera or selfie command arrays and
	 * rebuilds mStrCommands and the prompt for the current mode, then tells the download client it
	 * has finished.
	 */
	class DownloadConfirmedRunnable implements Runnable{

		@Override
		public void run() {
			mLocaleResult = 0; 
			
			if (getCameraActivity().cameraType.getValue().isMainCamera()) {
				mCaptureCommands = getCameraActivity().getResources().getStringArray(R.array.capture_command);
				mHiddenCaptureCommands = getCameraActivity().getResources().getStringArray(R.array.hidden_capture_command);
				mRecordCommands = getCameraActivity().getResources().getStringArray(R.array.record_command);
				mHiddenRecordCommands  = getCameraActivity().getResources().getStringArray(R.array.hidden_record_command);
			} else {
				mCaptureCommands = getCameraActivity().getResources().getStringArray(R.array.selfie_capture_command);
				mHiddenCaptureCommands = getCameraActivity().getResources().getStringArray(R.array.hidden_selfie_capture_command);
				mRecordCommands = getCameraActivity().getResources().getStringArray(R.array.selfie_record_command);
				mHiddenRecordCommands  = getCameraActivity().getResources().getStringArray(R.array.hidden_selfie_record_command);
			}
			EffectBase scene = (m_effectManager == null) ? null : m_effectManager.currentScene.getValue();
			if (m_CaptureModeManager != null && m_CaptureModeManager.captureMode.getValue().isPhotoModeSupported.getValue()) {
				if (m_CaptureModeManager.captureMode.getValue().isVideoModeSupported.getValue() && mRecordCommands.length > 0 && mCaptureCommands.length > 0) {
					// A panorama scene keeps capture commands only. Its prompt shows the first two
					// capture commands, or the first one twice when there is only one.
					if (scene instanceof PanoramaScene) {
						AutoFaceCaptureUI.this.mStrCommands = new String[mCaptureCommands.length + mHiddenCaptureCommands.length];
						for (int i = 0; i < mCaptureCommands.length; i++) {
							mStrCommands[i] = mCaptureCommands[i];
						}
						for (int i = mCaptureCommands.length, iMax = i + mHiddenCaptureCommands.length; i < iMax; i++) {
							mStrCommands[i] = mHiddenCaptureCommands[i - (mCaptureCommands.length)];
						}
						mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_capture_toast), mCaptureCommands[0], mCaptureCommands[mCaptureCommands.length > 1 ? 1 : 0]);
					} else if  (m_PhotoBoothController != null && m_PhotoBoothController.isPhotoBoothActive.getValue()) { 
						// In photo booth and both split modes, the list order is capture, hidden
						// capture, record, hidden record. The prompt names the first capture
						// command, the first record command and the current camera.
						AutoFaceCaptureUI.this.mStrCommands = new String[mCaptureCommands.length + mHiddenCaptureCommands.length + mRecordCommands.length + mHiddenRecordCommands.length];
						for (int i = 0; i < mCaptureCommands.length; i++) {
							mStrCommands[i] = mCaptureCommands[i];
						}
						for (int i = mCaptureCommands.length, iMax = i + mHiddenCaptureCommands.length; i < iMax; i++) {
							mStrCommands[i] = mHiddenCaptureCommands[i - (mCaptureCommands.length)];
						}
						for (int i = mCaptureCommands.length + mHiddenCaptureCommands.length, iMax = i + mRecordCommands.length; i < iMax; i++) {
							mStrCommands[i] = mRecordCommands[i - (mCaptureCommands.length + mHiddenCaptureCommands.length)];
						}
						for (int i = mCaptureCommands.length + mHiddenCaptureCommands.length + mRecordCommands.length, iMax = i + mHiddenRecordCommands.length; i < iMax; i++) {
							mStrCommands[i] = mHiddenRecordCommands[i - (mCaptureCommands.length + mHiddenCaptureCommands.length + mRecordCommands.length)];
						}
						if (getCameraActivity().cameraType.isValueEquals(CameraType.Main)) {
							mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_photo_booth_capture_with_record_toast),
										mCaptureCommands[0], mRecordCommands[0], getCameraActivity().getResources().getString(R.string.fn_main_camera));
						} else {
							mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_photo_booth_capture_with_record_toast),
										mCaptureCommands[0], mRecordCommands[0], getCameraActivity().getResources().getString(R.string.fn_selfie_camera));
						}
					} else if (m_SplitVideoController != null && 
							m_SplitVideoController.isSplitCaptureActive.getValue()) { 
						AutoFaceCaptureUI.this.mStrCommands = new String[mCaptureCommands.length + mHiddenCaptureCommands.length + mRecordCommands.length + mHiddenRecordCommands.length];
						for (int i = 0; i < mCaptureCommands.length; i++) {
							mStrCommands[i] = mCaptureCommands[i];
						}
						for (int i = mCaptureCommands.length, iMax = i + mHiddenCaptureCommands.length; i < iMax; i++) {
							mStrCommands[i] = mHiddenCaptureCommands[i - (mCaptureCommands.length)];
						}
						for (int i = mCaptureCommands.length + mHiddenCaptureCommands.length, iMax = i + mRecordCommands.length; i < iMax; i++) {
							mStrCommands[i] = mRecordCommands[i - (mCaptureCommands.length + mHiddenCaptureCommands.length)];
						}
						for (int i = mCaptureCommands.length + mHiddenCaptureCommands.length + mRecordCommands.length, iMax = i + mHiddenRecordCommands.length; i < iMax; i++) {
							mStrCommands[i] = mHiddenRecordCommands[i - (mCaptureCommands.length + mHiddenCaptureCommands.length + mRecordCommands.length)];
						}
						if (getCameraActivity().cameraType.isValueEquals(CameraType.Main)) {
							mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_photo_booth_capture_with_record_toast),
										mCaptureCommands[0], mRecordCommands[0], getCameraActivity().getResources().getString(R.string.fn_main_camera));
						} else {
							mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_photo_booth_capture_with_record_toast),
										mCaptureCommands[0], mRecordCommands[0], getCameraActivity().getResources().getString(R.string.fn_selfie_camera));
						}
					} else if (m_SplitPhotoController != null && 
							m_SplitPhotoController.isSplitCaptureActive.getValue()) { 
						AutoFaceCaptureUI.this.mStrCommands = new String[mCaptureCommands.length + mHiddenCaptureCommands.length + mRecordCommands.length + mHiddenRecordCommands.length];
						for (int i = 0; i < mCaptureCommands.length; i++) {
							mStrCommands[i] = mCaptureCommands[i];
						}
						for (int i = mCaptureCommands.length, iMax = i + mHiddenCaptureCommands.length; i < iMax; i++) {
							mStrCommands[i] = mHiddenCaptureCommands[i - (mCaptureCommands.length)];
						}
						for (int i = mCaptureCommands.length + mHiddenCaptureCommands.length, iMax = i + mRecordCommands.length; i < iMax; i++) {
							mStrCommands[i] = mRecordCommands[i - (mCaptureCommands.length + mHiddenCaptureCommands.length)];
						}
						for (int i = mCaptureCommands.length + mHiddenCaptureCommands.length + mRecordCommands.length, iMax = i + mHiddenRecordCommands.length; i < iMax; i++) {
							mStrCommands[i] = mHiddenRecordCommands[i - (mCaptureCommands.length + mHiddenCaptureCommands.length + mRecordCommands.length)];
						}
						if (getCameraActivity().cameraType.isValueEquals(CameraType.Main)) {
							mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_photo_booth_capture_with_record_toast),
										mCaptureCommands[0], mRecordCommands[0], getCameraActivity().getResources().getString(R.string.fn_main_camera));
						} else {
							mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_photo_booth_capture_with_record_toast),
										mCaptureCommands[0], mRecordCommands[0], getCameraActivity().getResources().getString(R.string.fn_selfie_camera));
						}
					} else {
						// The default order is capture, record, hidden capture, hidden record. The
						// third format argument repeats the first capture command.
						AutoFaceCaptureUI.this.mStrCommands = new String[mCaptureCommands.length + mRecordCommands.length + mHiddenCaptureCommands.length + mHiddenRecordCommands.length];
						for (int i = 0, iMax = mCaptureCommands.length; i < iMax; i++) {
							mStrCommands[i] = mCaptureCommands[i];
						}
						for (int i = mCaptureCommands.length, iMax = i + mRecordCommands.length; i < iMax; i++) {
							mStrCommands[i] = mRecordCommands[i - mCaptureCommands.length];
						}
						for (int i = mCaptureCommands.length + mRecordCommands.length, iMax = i + mHiddenCaptureCommands.length; i < iMax; i++) {
							mStrCommands[i] = mHiddenCaptureCommands[i - (mCaptureCommands.length + mRecordCommands.length)];
						}
						for (int i = mCaptureCommands.length + mRecordCommands.length + mHiddenCaptureCommands.length, iMax = i + mHiddenRecordCommands.length; i < iMax; i++) {
							mStrCommands[i] = mHiddenRecordCommands[i - (mCaptureCommands.length + mRecordCommands.length + mHiddenCaptureCommands.length)];
						}
						mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_photo_booth_capture_with_record_toast),
								mCaptureCommands[0], mRecordCommands[0], mCaptureCommands[0]);
					}
				} else if (mCaptureCommands.length > 0) {
					AutoFaceCaptureUI.this.mStrCommands = new String[mCaptureCommands.length + mHiddenCaptureCommands.length];
					for (int i = 0; i < mCaptureCommands.length; i++) {
						mStrCommands[i] = mCaptureCommands[i];
					}
					for (int i = mCaptureCommands.length, iMax = i + mHiddenCaptureCommands.length; i < iMax; i++) {
						mStrCommands[i] = mHiddenCaptureCommands[i - (mCaptureCommands.length)];
					}
					// Evaluates as (length == 2 && first non-empty) || second non-empty, and index
					// 1 is read only when the list has at least two entries.
					if (mCaptureCommands.length == 2 && mCaptureCommands[0].length() > 0 || mCaptureCommands.length > 1 && mCaptureCommands[1].length() > 0) {
						mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_capture_toast), mCaptureCommands[0], mCaptureCommands[1]);
					} else {
						mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_capture_toast), mCaptureCommands[0], mCaptureCommands[0]);
					}
				}
			} else if (m_CaptureModeManager != null && m_CaptureModeManager.captureMode.getValue().isVideoModeSupported.getValue() && mRecordCommands.length > 0) {
				if (scene instanceof PanoramaScene) {
					AutoFaceCaptureUI.this.mStrCommands = new String[mRecordCommands.length + mHiddenRecordCommands.length];
					for (int i = 0; i < mRecordCommands.length; i++) {
						mStrCommands[i] = mRecordCommands[i];
					}
					for (int i = mRecordCommands.length, iMax = i + mHiddenRecordCommands.length; i < iMax; i++) {
						mStrCommands[i] = mHiddenRecordCommands[i - (mRecordCommands.length)];
					}			
					mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_record_toast), mRecordCommands[0], mRecordCommands[mRecordCommands.length > 1 ? 1 : 0]);
				} else {
					AutoFaceCaptureUI.this.mStrCommands = new String[mRecordCommands.length + mHiddenRecordCommands.length];
					for (int i = 0; i < mRecordCommands.length; i++) {
						mStrCommands[i] = mRecordCommands[i];
					}
					for (int i = mRecordCommands.length, iMax = i + mHiddenRecordCommands.length; i < iMax; i++) {
						mStrCommands[i] = mHiddenRecordCommands[i - (mRecordCommands.length)];
					}			
					if (mRecordCommands.length == 2 && mRecordCommands[0].length() > 0 || mRecordCommands.length > 1 && mRecordCommands[1].length() > 0) {
						mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_record_toast), mRecordCommands[0], mRecordCommands[1]);
					} else {
						mStrCommandToast = String.format(getCameraActivity().getResources().getString(R.string.voice_record_toast), mRecordCommands[0], mRecordCommands[0]);
					}
				}
			}
			if (mHfmDownloadClient != null) {
				mHfmDownloadClient.finisCallback();
			}
		}
		
	}
	
	/**
	 * Cancelling the download closes the status bar, finishes the callback and turns voice capture
	 * off on either camera.
	 */
	class DownloadCanceledRunnable implements Runnable {

		@Override
		public void run() {
			HfmDownloadClient.closeStatusBar();
			if (mHfmDownloadClient != null) {
				mHfmDownloadClient.finisCallback();
			}
			
			if (getCameraActivity().cameraType.getValue().isMainCamera()) {
				getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, false);
			} else {
				getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, false);
			}
		}
		
	}
	
	/**
	 * Dismissing clears the ready flag, so no listening starts until the client reports ready
	 * again.
	 */
	class DownloadDismissedRunnable implements Runnable {

		@Override
		public void run() {
			HfmDownloadClient.closeStatusBar();
			
			mbHFMServiceReady = false;
			if (mHfmDownloadClient != null) {
				mHfmDownloadClient.finisCallback();
			}
		}
		
	}
	
	/**
	 * Accepts the permission broadcast only when its package extra is one of the camera's two
	 * names or is empty. Status 1 sets Support and clears the reserved flag so the next reserve
	 * runs again. Any other status, including a missing one read as -1, sets
	 * SupportWithoutPermission. The voice setting then follows canSelectVoiceCommand.
	 */
	class PermissionStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = intent.getStringExtra("package");
			if (("com.htc.camera".equals(packageName))
					|| ("com.htc.camera.hfm".equals(packageName))
					|| ("".equals(packageName))) {
				String action = intent.getAction();

				if ("com.htc.HTCSpeaker.SEND_PERMISSION_STATUS".equals(action)) {
					int status = intent.getIntExtra("status", -1);
					if (status == 1) {
						setReadOnlyProperty(AutoFaceCaptureUI.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.Support);
						mbHFMServiceReserved = false;
					} else {
						setReadOnlyProperty(AutoFaceCaptureUI.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.SupportWithoutPermission);
					}
					if (!AutoFaceCaptureUI.this.canSelectVoiceCommand()) {
						getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, false);
					} else {
						getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, true);
						AutoFaceCaptureUI.this.reserveHFMService(true);
					}
				}
				LOG.V(AutoFaceCaptureUI.this.TAG, (new StringBuilder()).append("Voice Capture permission changed, ").append(action)
						.append(", status:").append(intent.getIntExtra("status", 0)).toString());
			}
		}
		
	}
}
