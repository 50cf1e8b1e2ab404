package com.htc.camera.component;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;

import com.htc.camera.AutoDetectedScene;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureHandle;
import com.htc.camera.CloseableHandle;
import com.htc.camera.ExternalCommandEventArgs;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IAutoSceneController;
import com.htc.camera.ICaptureBar;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.LOG;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.R;
import com.htc.camera.Resolution;
import com.htc.camera.TakingPictureState;
import com.htc.camera.ToastComponent;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.dualcamera.DualCaptureMode;
import com.htc.camera.effect.AutoScene;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.NoneEffect;
import com.htc.camera.effect.SmartSceneDetectorScene;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.DCFPath;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.Path;
import com.htc.camera.io.StorageComponent;
import com.htc.camera.media.ImageMediaInfo;
import com.htc.camera.media.ThumbnailImageProvider;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rawphoto.IRawPhotoController;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.ufocus.IUFocusController;
import com.htc.camera.ui.IThumbnailImageButton;

import java.util.Locale;

/**
 * Component represents user interface of continuous burst.
 * It processes user interaction (press/release capture button)
 * to control continuous burst capture.
 *
 */
public final class ContinuousBurstUI extends BaseUIComponent
{
	/**
	 * Media info of burst photos.
	 */
	final class BurstMediaInfo extends ImageMediaInfo
	{

		//
		// Fields
		//


		// Bucket ID
		public volatile String bucketID;


		// Photo count
		public volatile int photoCount;


		private BurstMediaInfo()
		{}
	}


	//
	// Constants
	//


	// Burst mode constants, update [m_BurstMode] in main thread only.
	private final static int BURST_MODE_NONE = 0; 		// 1-shot
	private final static int BURST_MODE_1_SHOT = 1;		// One shot after long-pressed
	private final static int BURST_MODE_5_SHOT = 2;		// Five shots after pressed
	private final static int BURST_MODE_AUTO = 3;		// Auto burst after long-pressed


	// Messages
	private final static int MSG_NOTIFY_LONG_PRESSED = 10002;
	private final static int MSG_ON_PHOTO_SAVE_STARTED = 10000;
	private final static int MSG_ON_PHOTO_SAVE_STOPPED = 10001;
	private final static int MSG_ON_SHUTTER_CALLBACK = 10003;
	private final static int MSG_ON_BURST_CAPTURE_STARTED = 10010;

	// Capture state, update [m_State] in main thread only.
	private final static int STATE_NONE = 0;					// Any capture processing is done or not started yet
	private final static int STATE_READY_TO_CAPTURE = 1;		// User has not released capture button but not ready to capture, maybe user pressed but not long-pressed or the effect is auto-burst scene mode but auto-burst hasn't been detected
	private final static int STATE_BURST_CAPTURING = 2;			// Burst capturing is doing, waiting photo saving


	//
	// Fields
	//


	// Current auto-scene controller
	private IAutoSceneController m_AutoSceneController;


	// Current burst mode, all values defined in BURST_MODE_xxx. Update from main thread only.
	int m_BurstMode;


	// Whether or not [CAPTURE] command can be sent.
	// volatile: Value is assigned in main thread but it is checked in shutter callback from other thread.
	volatile boolean m_CanCapture;


	// Capture bar
	private ICaptureBar m_CaptureBar;


	// Mode manager
	private ICaptureModeManager m_CaptureModeManager;


	// Current controller
	ContinuousBurstController m_Controller;


	// Expected photo count, -1 means unlimited count.
	int m_ExpectedPhotoCount;


	// Whether or not shutter callback has been received during taking picture, if the shutter sound is off, we may not track capture button events, this flag is to check shutter callback was received or not.
	boolean m_IsShutterReceived;


	// Raw photo controller
	private IRawPhotoController m_RawPhotoController;


	// Resolution manager
	private ICaptureResolutionManager m_ResolutionManager;


	// SD card notification
	private StorageComponent m_SDCardUI;


	// Thumbnail button
	private IThumbnailImageButton m_ThumbnailButton;


	// Thumbnail button app handle
	private CloseableHandle m_ThumbnailButtonAppHandle;


	// Thumbnail button appearance
	private IThumbnailImageButton.Appearance m_ThumbnailButtonAppearance;


	// Toast manager
	private ToastComponent m_ToastManager;


	// uFocus controller
	private IUFocusController m_UFocusController;


	//
	// Constructors
	//


	/**
	 * Initialize new ContinuousBurstUI instance.
	 * @param camera Camera activity
	 */
	public ContinuousBurstUI(HTCCamera camera)
	{
		super("Continuous Burst UI", true, camera, 0);
	}


	//
	// Properties
	//


	/**
	 * Gets whether or not [CAPTURE] command can be sent.
	 * @return Value <b>true</b> if [CAPTURE] command can be sent
	 */
	public final boolean canCapture()
	{
		return this.m_CanCapture;
	}


	/**
	 * Property whether or not continuous burst has been entered.
	 */
	final Property<Boolean> isEntered = Property.create("ContinuousBurstUI.IsEntered", 2, this, false);


	//
	// Methods
	//


	/**
	 * Whether or not use continuous burst mode or not
	 * @return true, if we need to turn on continuous burst shot mode
	 */
	final boolean canUseContinuousBurst()
	{
		// Check camera activity
		final HTCCamera cameraActivity = getCameraActivity();

		// Check camera type
		if (this.getCameraType() != CameraType.Main)
			return false;

		// Check camera mode
		if (this.getCameraMode() != CameraMode.Photo)
			return false;

		// Check continuous burst enabled
		if (!getSettings().getProperty(CameraSettings.PROPERTY_IS_CONTINUOUS_BURST_ENABLED))
			return false;

		// Check if no self timer
		if (cameraActivity.getProperty(HTCCamera.PROPERTY_HAS_SELF_TIMER))
			return false;

		// Check if no effect
		if (!(cameraActivity.currentEffect.getValue() instanceof NoneEffect))
			return false;

		// Check if is smart scene detector scene or auto scene.
		final EffectBase scene = cameraActivity.currentScene.getValue();
		// No scene set counts as allowed; only a scene other than auto or smart scene detection
		// blocks burst.
		if (scene != null)
		{
			if (!(scene instanceof AutoScene) &&
				!(scene instanceof SmartSceneDetectorScene))
				return false;
		}

		// Burst capture is not supported by dual camera.
		final CaptureMode captureMode = m_CaptureModeManager != null ? m_CaptureModeManager.captureMode.getValue() : null;
		// Dual capture modes, enabled raw photos and active uFocus each rule out burst; a missing
		// manager or controller does not.
		if (captureMode != null && captureMode instanceof DualCaptureMode)
			return false;

		// Raw capture is not supported.
		if (m_RawPhotoController != null && m_RawPhotoController.getProperty(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED))
			return false;

		// uFocus capture is not supported.
		if (m_UFocusController != null && m_UFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE))
			return false;

		// OK
		return true;
	}


	/**
	 * Finalize
	 */
	@Override
	protected void deinitializeOverride()
	{
		// Finalize fields
		this.m_Controller = null;

		// Destroy properties
		Property.destroyAllProperties(this);

		// Call super
		super.deinitializeOverride();
	}


	/**
	 * Called when entering continuous burst mode.
	 */
	public void enter()
	{
		LOG.V(TAG, "Enter");

		// Get current state
		if (this.isEntered.setValue(true))
		{
			// Disable self-timer
			this.getCameraActivity().disableSelfTimer();

			// Update controller
			if (this.linkToController())
				this.sendMessage(this.m_Controller, 10000);
			else
				LOG.E(TAG, "Cannot link to controller");
		}
	}


	/**
	 * Called when exiting continuous burst mode.
	 */
	public void exit()
	{
		LOG.V(TAG, "Exit");

		// Get current state
		if (this.isEntered.setValue(false))
		{
			// Set state
			this.m_CanCapture = false;

			// Enable self-timer
			this.getCameraActivity().enableSelfTimer();

			// Cancel long-pressing timer
			this.removeMessages(MSG_NOTIFY_LONG_PRESSED);

			// Update controller
			if (this.m_Controller != null)
				this.sendMessage(this.m_Controller, 10001);
			else
				LOG.E(TAG, "No controller to notify");
		}
	}


	/**
     * Handle notification message
     */
	@Override
	protected void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_NOTIFY_LONG_PRESSED:
				{
					this.onCaptureButtonLongPressed((Boolean)msg.obj);
				}
				break;

			case MSG_ON_BURST_CAPTURE_STARTED:
				{
					this.onBurstCaptureStarted();
				}
				break;

			case MSG_ON_PHOTO_SAVE_STARTED:
				{
					// Pass
					final CaptureHandle sensorHandle = (CaptureHandle)msg.obj;
					final int photoCount = msg.arg1;
					this.onPhotoSaveStarted(sensorHandle, photoCount);
				}
				break;

			case MSG_ON_PHOTO_SAVE_STOPPED:
				{
					// Get arguments
					final Object[] args = (Object[])msg.obj;
					final CaptureHandle cameraAppHandle = (CaptureHandle)args[0];
					final int photoCount = msg.arg1;
					final String bucketID = (String)args[1];
					final Path filePath = (Path)args[2];
					final int orientation = (Integer)args[3];

					// Handle photo saving stopped
					this.onPhotoSaveStopped(cameraAppHandle, photoCount, bucketID, filePath, orientation);
				}
				break;

			case MSG_ON_SHUTTER_CALLBACK:
				{
					// Check if the callback comes properly
					if (!this.getCameraActivity().takingPictureState.isValueEquals(TakingPictureState.TakingPicture))
					{
						LOG.W(TAG, "MSG_ON_SHUTTER_CALLBACK - Receive shutter callback but not taking picture");
						return;
					}
					this.m_IsShutterReceived = true;
					if (this.m_BurstMode == BURST_MODE_1_SHOT)
					{
						// Guards against a second WDR dialog when updateBurstMode already opened
						// one for this shot, since either path may run first.
						if (this.m_ProcessingDialogHandle == null)
							this.m_ProcessingDialogHandle = this.showWdrProcessingDialog();
						else
							LOG.W(TAG, "MSG_ON_SHUTTER_CALLBACK - WDR processing is already shown.");
					}
				}
				break;

			default:
				super.handleMessage(msg);
		}
	}


	/**
	 * Initialize
	 */
	@Override
	protected void initializeOverride()
	{
		// Call super
		super.initializeOverride();

		// Get settings
		this.m_LongPressTimeout = this.getSettings().getInt("pref_continuous_burst_long_press_timeout", 500);
		// A negative stored timeout falls back to 500 ms; zero is accepted.
		if (this.m_LongPressTimeout < 0)
			this.m_LongPressTimeout = 500;

		// Get camera activity
		final HTCCamera cameraActivity = this.getCameraActivity();

		// Add external command handler
		cameraActivity.externalCommendReceivedEvent.addHandler(new EventHandler<ExternalCommandEventArgs>() {

			@Override
			public void onEventReceived(Event<ExternalCommandEventArgs> event, Object sender, ExternalCommandEventArgs e)
			{
				// Get command
				final String command = e.command;

				// Response help
				if (command.equals("help"))
				{
					e.response(TAG, "set_conti_burst_long_press_timeout TIMEOUT(Milliseconds)");
					e.response(TAG, "set_max_conti_burst_pictures PICTURE_COUNT");
				}

				// Set long-press timeout
				else if (command.equals("set_conti_burst_long_press_timeout"))
				{
					// Check argument
					if (e.arguments.length == 0)
						m_LongPressTimeout = 500;

					// Parse argument
					else
					{
						try
						{
							m_LongPressTimeout = Integer.parseInt(e.arguments[0]);
							if (m_LongPressTimeout < 0)
								m_LongPressTimeout = 500;
						}
						catch (Throwable ex)
						{
							LOG.W(TAG, "onEventReceived() - Invalid timeout argument from external command");
							e.response(TAG, "Invalid timeout '" + e.arguments[0] + "'");
							e.setHandled();
							return;
						}
					}

					// Save parameter
					getSettings().set("pref_continuous_burst_long_press_timeout", m_LongPressTimeout);

					// Response
					e.response(TAG, "Long-press timeout has been changed to " + m_LongPressTimeout + " ms");
					e.setHandled();
				}

				// Change maximum picture count of continuous burst
				else if (command.equals("set_max_conti_burst_pictures"))
				{
					// Check current state
					if (m_State != STATE_NONE)
					{
						e.response(TAG, "Cannot change maximum picture count due to current state");
						e.setHandled();
						return;
					}

					// Check picture count
					if (e.arguments.length == 0)
					{
						e.response(TAG, "No picture count specified");
						e.setHandled();
						return;
					}

					int pictureCount;
					try
					{
						// Check parameter
						pictureCount = Integer.parseInt(e.arguments[0]);
						// Zero or negative counts become the limited default of 20.
						if (pictureCount <= 0)
							pictureCount = 20;
					}
					catch (Throwable ex)
					{
						LOG.W(TAG, "onEventReceived() - Invalid picture count from external command");
						e.response(TAG, "Invalid picture count '" + e.arguments[0] + "'");
						e.setHandled();
						return;
					}

					// Update maximum picture count in controller
					if (linkToController())
					{
						sendMessage(m_Controller, 10005, pictureCount, 0, null);
						e.response(TAG, "Maximum picture count has been changed to " + pictureCount);
					}
					else
						e.response(TAG, "Cannot change maximum picture count due to no controller");

					// Set handled
					e.setHandled();
				}
			}
		});

		// Add capture button event handler
		cameraActivity.isPhotoCaptureButtonPressed.addChangedCallback(new PropertyChangedListener<Boolean>(){

			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e)
			{
				// Presed
				if (e.newValue)
				{
					// Start timer to check long-press
					if (m_BurstMode == BURST_MODE_NONE)
						startLongPressTimer();
				}

				// Released
				else
				{
					// Cancel long-press timer
					LOG.V(TAG, "Release capture button");
					removeMessages(MSG_NOTIFY_LONG_PRESSED);

					// Check current auto-detected scene
					final AutoDetectedScene autoSceneCapturingMode = getCameraActivity().autoDetectedScene.getValue();
					// On release, a scene that would burst but never reached long-press is turned
					// into one shot, and the state is cleared so the next press can start again.
					if (m_BurstMode == BURST_MODE_NONE &&
						(getCameraActivity().currentScene.getValue() instanceof SmartSceneDetectorScene || autoSceneCapturingMode == AutoDetectedScene.ContinuousBurst) )
					{
						LOG.W(TAG, "Set burst mode to 1-shot");
						updateBurstMode(BURST_MODE_1_SHOT);

						// Reset state to wait next capture, this is for case of: 1, user press->long-press is triggered->release, 2, user press->quickly release, and auto scene mode is burst
						m_State = STATE_NONE;
					}

					// Reset state to wait burst capture complete
					if (m_State == STATE_READY_TO_CAPTURE && autoSceneCapturingMode == AutoDetectedScene.ContinuousBurst)
						m_State = STATE_BURST_CAPTURING;

					// Send stop capturing message immediately
					m_CanCapture = false;
					if (linkToController())
						sendMessage(m_Controller, 10006);
					else
						LOG.E(TAG, "No controller to stop playing shutter sound");

				}
			}
		});

		// Change photo count limited/unlimited
		this.dynamicPropertyChangedListeners.add(new DynamicPropertyChangedListener<Boolean>(cameraActivity, "Settings.IsContinuousBurstLimited") {

			@Override
			protected void onPropertyChanged(PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e)
			{
				// Update maximum picture count in controller
				if (linkToController())
					sendMessage(m_Controller, 10005, e.newValue.booleanValue() ? 20 : ContinuousBurstController.DEFAULT_UNLIMITED_PICTURE_COUNT, 0, null);
			}
		});

		// Reset settings to default
		this.legacyTriggers.add(new Trigger(cameraActivity.isResettingToDefault, true) {

			@Override
			protected void onEnter()
			{
				// Reset maximum picture count in controller to default
				if (linkToController())
					sendMessage(m_Controller, 10005, -1, 0, null);

				// Reset long-press timeout to default value and save to settings.
				m_LongPressTimeout = 500;
				getSettings().set("pref_continuous_burst_long_press_timeout", m_LongPressTimeout);
			}
		});

		// Add capture callbacks
		cameraActivity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>() {

			@Override
			public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> e)
			{
				// Load entering state
				int burstMode = BURST_MODE_NONE;

				// Check taking picture state
				switch (e.newValue)
				{
					// Enable continuous burst shot mode
					case TakingPicture:
						{
							// Not continuous burst
							if (!canUseContinuousBurst())
								return;

							// Reset shutter flag.
							m_IsShutterReceived = false;

							final HTCCamera cameraActivity = getCameraActivity();
							LOG.V(TAG, "currentScene = " + cameraActivity.currentScene.getValue());
							if (cameraActivity.currentScene.getValue() instanceof SmartSceneDetectorScene)
							{
								// Check is use burst in smart scene
								LOG.V(TAG, "takingPictureState.onPropertyChanged() - currentScene == SmartSceneDetectorScene");
								// If the button was already released when capture began, the
								// release event may have been missed, so one shot is chosen to let
								// the capture finish.
								if (!getCameraActivity().isPhotoCaptureButtonPressed.getValue())
									burstMode = 1;
							}
							else
							{
								// Check current auto-detected scene
								final AutoDetectedScene autoSceneCapturingMode = cameraActivity.autoDetectedScene.getValue();
								switch (autoSceneCapturingMode)
								{
									// Check if capture button is released or not pressed yet.
									// Sometimes we cannot receive the event of capture button released, we need to set to 1-shot to wait for the capture completed.
									// Or sometimes auto scene mode has not been changed from something that isn't ContinuousBurst yet when check here.
									case ContinuousBurst:

										// Check the real button state
										if (!getCameraActivity().isPhotoCaptureButtonPressed.getValue())
											burstMode = 1;
										break;

									// Take 5 shot directly.
									case FiveShots:

										// Set burst mode to 5-shot
										burstMode = 2;
										break;

									// Other scene modes should not come to here because we already make sure it is auto scene or smart scene detector scene
									default:

										return;
								}
							}

							// Press capture button
							LOG.V(TAG, "Press capture button");
							// Setup happens only on the first TakingPicture after entering; later
							// changes in the same session only reset the expected count.
							if (!isEntered.getValue())
							{
								enter();

								// Start timer to check long-press if capture button is not been released.
								if (cameraActivity.isPhotoCaptureButtonPressed.getValue() && !hasMessages(MSG_NOTIFY_LONG_PRESSED))
									startLongPressTimer();

								// Change burst mode
								updateBurstMode(burstMode);

								// Update state
								if (m_State == STATE_NONE)
								{
									m_CanCapture = true;
									m_State = STATE_READY_TO_CAPTURE;
								}
							}

							// Clean expected photo count
							m_ExpectedPhotoCount = -1;
						}
						break;

					// Release capture button
					case Preparing:
					case Ready:
						{
							if (isEntered.getValue())
							{
								// Reset to normal mode only if the burst mode is 1-shot
								if (m_BurstMode == BURST_MODE_1_SHOT)
								{
									m_State = STATE_NONE;
								}

								// Exit
								exit();
							}
						}
						break;

					// Processing
					case Processing:

					// Reviewing
					case Reviewing:

						// Cancel long-press timer.
						removeMessages(MSG_NOTIFY_LONG_PRESSED);
						break;
				}
			}
		});

		// Cancel long-press timer if activity is going to pause
		this.legacyTriggers.add(new Trigger(cameraActivity.isActivityPaused, true){

			@Override
			protected void onEnter()
			{
				// Update flag
				m_CanCapture = false;

				// Cancel long-press timer
				removeMessages(MSG_NOTIFY_LONG_PRESSED);
			}
		});

		// Get auto-scene controller
		this.m_AutoSceneController = this.getUIComponent(IAutoSceneController.class);

		// Get capture mode manager
		this.m_CaptureModeManager = this.getUIComponent(ICaptureModeManager.class);
		if (this.m_CaptureModeManager == null)
			LOG.W(TAG, "initializeOverride() - Cannot find ICaptureModeManager interface");

		// Get RAW photo controller
		this.m_RawPhotoController = this.getUIComponent(IRawPhotoController.class);
		if (this.m_RawPhotoController == null)
			LOG.W(TAG, "initializeOverride() - Cannot find IRawPhotoController interface");

		// Get uFocus controller
		this.m_UFocusController = this.getComponent(IUFocusController.class);

		// Get toast manager
		this.m_ToastManager = this.getUIComponent(ToastComponent.class);
	}


	/**
	 * Link to controller
	 * @return Value <b>true</b> if controller is linked
	 */
	final boolean linkToController()
	{
		// Find object
		if (this.m_Controller == null)
		{
			this.m_Controller = (ContinuousBurstController)this.getCameraThread().getComponentManager().getComponent("Continuous Burst Controller");
			if (this.m_Controller != null)
			{
				// Each new link first pushes the picture limit from settings: 20 when limited, the
				// controller's unlimited count otherwise.
				this.sendMessage(this.m_Controller, 10005, this.getSettings().getProperty(CameraSettings.PROPERTY_IS_CONTINUOUS_BURST_LIMITED) ? 20 : ContinuousBurstController.DEFAULT_UNLIMITED_PICTURE_COUNT, 0, null);
			}
		}

		// Return result
		return (this.m_Controller != null);
	}


	// Current long-press timeout in millisecond
	int m_LongPressTimeout;


	// Current state
	int m_State;


	// Start auto review
	final void startAlbum(BurstMediaInfo mediaInfo)
	{
		final HTCCamera cameraActivity = this.getCameraActivity();
		// Review is skipped while the activity is pausing, paused or idle.
		if (cameraActivity.isActivityPausing.getValue() || cameraActivity.isActivityPaused.getValue() ||
			cameraActivity.isIdle())
		{
			// Do nothing
		}

		// Auto-review
		else if (this.getSettings().isContinuousBurstAutoReview.getValue() && mediaInfo.photoCount > 1 )
		{
			// Create file path
			if (mediaInfo.filePath != null)
			{
				// Get intent
				final Intent intent = new Intent("com.htc.album.action.VIEW_CONTINUOUS_SHOT_FROM_CAMERA");
				intent.putExtra("key_bucket_id", mediaInfo.bucketID);

				// Start auto-review
				cameraActivity.startAlbum(intent, mediaInfo);
			}
			else
				LOG.E(TAG, "onPhotoSaveStopped() - No file path to start auto-review");
		}
	}


	/**
	 * Update burst mode.
	 * @param value new burst mode
	 */
	final void updateBurstMode(int value)
	{
		// Update
		this.m_BurstMode = value;

		// Show WDR UI if shutter callback is received before updating mode.
		if (this.m_IsShutterReceived && this.m_BurstMode == BURST_MODE_1_SHOT)
		{
			if (this.m_ProcessingDialogHandle == null)
				this.m_ProcessingDialogHandle = this.showWdrProcessingDialog();
			else
				LOG.W(TAG, "updateBurstMode() - WDR processing is already shown.");
		}

		// Update controller
		if (this.linkToController())
			this.sendMessage(this.m_Controller, 10004, this.m_BurstMode, 0, null, true);
		else
			LOG.E(TAG, "updateBurstMode() - No controller");
	}


    // Current processing dialog handle.
    private Handle m_ProcessingDialogHandle;


    // Time when photo saving started, in nanoseconds.
    private long m_PhotoSavingStartedTime;


    /**
     * Called when burst capture is started.
     */
	private void onBurstCaptureStarted()
	{
		// Get thumbnail button
		if (this.m_ThumbnailButton == null)
			this.m_ThumbnailButton = this.getComponent(IThumbnailImageButton.class);

		// Create thumbnail button appearance
		if (this.m_ThumbnailButton != null && this.m_ThumbnailButtonAppearance == null)
			this.m_ThumbnailButtonAppearance = new IThumbnailImageButton.Appearance();
	}


    /**
     * Called when capture button is long-pressed.
     * @param overheated Indicates capturing of burst is overheated.
     */
	private void onCaptureButtonLongPressed(boolean overheated)
	{
		// Check state
		if (!this.isEntered.getValue())
		{
			LOG.W(TAG, "onCaptureButtonLongPressed() - Not entered");
			return;
		}
		else if (this.m_State != STATE_READY_TO_CAPTURE)
		{
			LOG.E(TAG, "onCaptureButtonLongPressed() - Current state is " + this.m_State);
			return;
		}
		else
		{
			// Show info for unable to take burst because of overheeated
			if (overheated)
			{
				if (this.m_ToastManager != null)
					this.m_ToastManager.showToast(R.string.unable_to_takeburst_because_your_phone_is_overheating);
				else
					LOG.W(TAG, "onCaptureButtonLongPressed() -canTriggerBurstshot() is false - No IToastManager interface");

				// Reset mode and stop taking picture
				AutoDetectedScene autoSceneCapturingMode = getCameraActivity().autoDetectedScene.getValue();
			    if ( this.m_BurstMode == BURST_MODE_NONE &&
				     (getCameraActivity().currentScene.getValue() instanceof SmartSceneDetectorScene || autoSceneCapturingMode == AutoDetectedScene.ContinuousBurst) )
			    {
					LOG.W(TAG, "Set burst mode to 1-shot");
					this.updateBurstMode(BURST_MODE_1_SHOT);

					// Reset state to wait next capture, this is for case of: 1, user press->long-press is triggered->release, 2, user press->quickly release, and auto scene mode is burst
					this.m_State = STATE_NONE;
				}

			    // Reset state to wait burst capture complete
			    if (this.m_State == STATE_READY_TO_CAPTURE && autoSceneCapturingMode == AutoDetectedScene.ContinuousBurst)
					this.m_State = STATE_BURST_CAPTURING;

				// Send stop capturing message immediately
				this.m_CanCapture = false;
				if (this.linkToController())
					this.sendMessage(this.m_Controller, 10006);
				else
					LOG.E(TAG, "No controller to stop playing shutter sound");

				return;
			}
		}

		// Notify controller
		if (this.linkToController())
		{
			// Depending on current auto-scene capturing mode
			int burstMode = BURST_MODE_1_SHOT;
			// The smart scene detector always bursts on long-press; otherwise the detected auto
			// scene decides between auto burst, five shots and one shot.
			if (getCameraActivity().currentScene.getValue() instanceof SmartSceneDetectorScene)
			{
				LOG.V(TAG, "onCaptureButtonLongPressed() - currentScene == SmartSceneDetectorScene");
				burstMode = BURST_MODE_AUTO;
			}
			else
			{
				final AutoDetectedScene autoSceneCapturingMode = getCameraActivity().autoDetectedScene.getValue();
				switch (autoSceneCapturingMode)
				{
					// Use auto continuous burst
					case ContinuousBurst:
						{
							burstMode = BURST_MODE_AUTO;
						}
						break;

					// Capture only 5 shots
					case FiveShots:
						{
							burstMode = BURST_MODE_5_SHOT;
						}
						break;

					// Use 1-shot mode at auto continuous burst mode
					case None:
						{
							burstMode = BURST_MODE_1_SHOT;
						}
						break;

					// Should not enter here
					default:
						{
							LOG.E(TAG, "onCaptureButtonLongPressed() - Unsupported scene : " + getCameraActivity().autoDetectedScene.getValue());
							return;
						}
				}
			}

			// Update continuous burst info
			LOG.W(TAG, "onCaptureButtonLongPressed() - Set burst mode to : " + burstMode);
			// The take-picture timer is cancelled only for auto burst, whose length depends on how
			// long the button is held.
			if (burstMode == BURST_MODE_AUTO)
				this.getCameraActivity().cancelTakePictureProfTimer();
			this.updateBurstMode(burstMode);
		}
		else
			LOG.E(TAG, "onCaptureButtonLongPressed() - No controller");
	}


	/**
	 * Called by delegator if back-end started photo saving.
	 * @param cameraAppHandle Camera handle object
	 * @param photoCount Expected photo count
	 */
	private void onPhotoSaveStarted(CaptureHandle cameraAppHandle, int photoCount)
	{
		// Handle for burst
		if (photoCount > 1)
		{
			// Set state
			this.m_State = STATE_BURST_CAPTURING;

			// Disable action screen
			this.getCameraActivity().disableActionScreen();

			// Show info for saving photos
			final ProcessingDialogComponent processingDialogManager = this.getUIComponent(ProcessingDialogComponent.class);
			if (processingDialogManager != null)
				this.m_ProcessingDialogHandle = processingDialogManager.showProcessingDialog(R.string.saving_photos);
			else
				LOG.E(TAG, "onPhotoSaveStarted() - No IProcessingDialogManager interface");

			// Notify shutter animation component.
			this.getCameraActivity().notifyProcessingTakenPictures();
		}

		// Handle for single photo
		else
		{
			// Set state
			this.m_State = STATE_NONE;

			// Hide WDR processing UI.
			if (this.m_ProcessingDialogHandle != null)
			{
				LOG.V(TAG, "onPhotoSaveStarted() - hide WDR processing UI.");
				final ProcessingDialogComponent processingDialogManager = this.getUIComponent(ProcessingDialogComponent.class);
				if (processingDialogManager != null)
					processingDialogManager.closeProcessingDialog(this.m_ProcessingDialogHandle);
				else
					LOG.E(TAG, "onPhotoSaveStarted() - No IProcessingDialogManager interface");
				this.m_ProcessingDialogHandle = null;
			}

			// Complete taking picture in camera activity
			this.getCameraActivity().completeTakingPicture(cameraAppHandle);
		}

		// Record expected photo count and timestamp to judge SD card performance low
		this.m_ExpectedPhotoCount = photoCount;
		this.m_PhotoSavingStartedTime = System.nanoTime();
		LOG.V(TAG, "onPhotoSaveStarted() - Photo count:", this.m_ExpectedPhotoCount, ", timestamp:", this.m_PhotoSavingStartedTime);
	}


	/**
	 * Called by delegator if back-end stopped photo saving.
	 * @param cameraAppHandle Camera application handle
	 * @param photoCount Photo count
	 * @param bucketID Bucket ID (folder name)
	 * @param filePath Landscape cover file path
	 * @param orientation Photo orientation
	 */
	private void onPhotoSaveStopped(CaptureHandle cameraAppHandle, int photoCount, String bucketID, Path filePath, int orientation)
	{
		// Check photo count
		if (this.m_ExpectedPhotoCount != photoCount)
			LOG.W(TAG, "onPhotoSaveStopped() - Expected photo count : " + this.m_ExpectedPhotoCount + ", actual photo count : " + photoCount);

		// Close processing dialog
		if (this.m_ProcessingDialogHandle != null)
		{
			final ProcessingDialogComponent processingDialogManager = this.getUIComponent(ProcessingDialogComponent.class);
			if (processingDialogManager != null)
				processingDialogManager.closeProcessingDialog(this.m_ProcessingDialogHandle);
			else
				LOG.E(TAG, "onPhotoSaveStopped() - No IProcessingDialogManager interface");
			this.m_ProcessingDialogHandle = null;
		}

		// Close thumbnail button.
		this.m_ThumbnailButtonAppHandle = CloseableHandle.close(this.m_ThumbnailButtonAppHandle);

		// Calculate photo saving time to judge SD card performance
		final long savingTime = System.nanoTime() - this.m_PhotoSavingStartedTime;
		LOG.V(TAG, "onPhotoSaveStopped() - File saving time:", savingTime);

		// Start continuous review
		if (this.m_ExpectedPhotoCount > 1)
		{
			// Store camera activity
			final HTCCamera cameraActivity = this.getCameraActivity();

			// Reset state
			this.m_State = STATE_NONE;

			// Get cover file path
			Path bitmapPath = filePath;
			// The cover path is rebuilt from the DCF file number only when a thumbnail provider
			// exists and the saved path is a DCFPath; otherwise the landscape cover path passed in
			// is used as is.
			if (null != getComponent(ThumbnailImageProvider.class) && bitmapPath instanceof DCFPath)
			{
		        DCFPath dcfPath = (DCFPath)bitmapPath;
		        String fileName = "IMAG";
		        // Adding 10000 forces a leading digit so substring(1) keeps exactly four
		        // zero-padded digits of the main counter, e.g. counter 42 gives 10042, then
		        // "0042", so the cover name is IMAG0042_BURST002_COVER.jpg. A counter of 10000 or
		        // more yields five or more digits and keeps all but the first.
		        int fileNo = dcfPath.fileNumber.mainCounter + 10000;
		        fileName += String.format(Locale.US, "%d", fileNo).substring(1);
		        fileName += "_BURST002_COVER.jpg";
		        bitmapPath = new Path(bitmapPath.directoryPath, fileName);
			}

			// Create media info object
			final BurstMediaInfo mediaInfo = new BurstMediaInfo();
			mediaInfo.fileFormat = FileFormat.Jpeg;
			mediaInfo.filePath = bitmapPath;
			mediaInfo.orientation = orientation;
			mediaInfo.photoCount = photoCount;
			mediaInfo.bucketID = bucketID;

			// Check resolution manager
			if (this.m_ResolutionManager == null)
				this.m_ResolutionManager = this.getCameraThreadComponent(ICaptureResolutionManager.class);
			if (this.m_ResolutionManager != null)
			{
				final Resolution resolution = this.m_ResolutionManager.photoResolution.getValue();
				if (resolution != null)
				{
					// Pixel size follows the UI rotation: width and height are swapped in portrait
					// so the review matches the shown orientation.
					if (this.getUIRotation().isLandscape())
						mediaInfo.pixelSize = new Size(resolution.getWidth(), resolution.getHeight());
					else
						mediaInfo.pixelSize = new Size(resolution.getHeight(), resolution.getWidth());
				}
			}

			// Check whether or not notify SD card performance low.
			boolean notify = false;
			// Ten seconds in nanoseconds, since savingTime comes from System.nanoTime differences.
			// A burst that took this long or longer to save triggers the slow storage notice.
			final long LIMIT_TIME = 10000000000L;
			if (savingTime >= LIMIT_TIME)
			{
				// Check SD card UI
				if (this.m_SDCardUI == null)
					this.m_SDCardUI = this.getUIComponent(StorageComponent.class);
				if (this.m_SDCardUI != null)
				{
					LOG.V(TAG, "onPhotoSaveStopped() - Notify SD card performance low: Burst");
					// When the notice is shown, review, completing the picture and enabling the
					// action screen are deferred to its dismissal, so they run exactly once
					// through either this listener or the block below, never both.
					notify = this.m_SDCardUI.notifySDCardPerformanceLow(new DialogInterface.OnDismissListener(){

						@Override
						public void onDismiss(DialogInterface dialog)
						{
							// Start review
							startAlbum(mediaInfo);

							// Send message to activity to notify that it has completed taking picture
							cameraActivity.completeTakingPicture(cameraAppHandle);

							// Enable action screen
							cameraActivity.enableActionScreen();
						}
					});
				}
				else
                    LOG.W(TAG, "onPhotoSaveStopped() - Cannot find ISDCardUI");
			}

			// Start auto review
			if (!notify)
			{
				this.startAlbum(mediaInfo);

				// Send message to activity to notify that it has completed taking picture
				cameraActivity.completeTakingPicture(cameraAppHandle);

				// Enable action screen
				cameraActivity.enableActionScreen();
			}
		}
	}


	/**
	 * Show WDR processing dialog
	 *
	 */
	private Handle showWdrProcessingDialog()
	{
		LOG.V(TAG, "showWdrProcessingDialog()");

		Handle handle = null;
		if (this.m_AutoSceneController != null)
		{
			if (this.m_AutoSceneController.isWdrScene.getValue())
			{
				LOG.V(TAG, "showWdrProcessingDialog() - isWdrScene is true, show processing UI.");
				final ProcessingDialogComponent processingDialogManager = this.getUIComponent(ProcessingDialogComponent.class);
				if (processingDialogManager != null)
					handle = processingDialogManager.showProcessingDialog(R.string.processing_image);
				else
				    LOG.E(TAG, "showWdrProcessingDialog() - No IProcessingDialogManager interface");
			}
		}
		else
			LOG.W(TAG, "showWdrProcessingDialog() - Cannot find IAutoSceneController interface.");

		return handle;
	}


	/**
	 * Starts long-press timer
	 */
	final void startLongPressTimer()
	{
		// Get long-press timeout
		if (this.m_CaptureBar == null)
			this.m_CaptureBar = this.getComponent(ICaptureBar.class);
		// This overrides any timeout set from settings or the external command whenever a capture
		// bar is present.
		if (this.m_CaptureBar != null)
			this.m_LongPressTimeout = this.m_CaptureBar.getProperty(ICaptureBar.PROPERTY_IS_HW_CAMERA_BUTTON_PRESSED) ? 1100 : 500;

		// Start timer and check if thermal can trigger burst shot at the same time
		final boolean isOverheat = !getCameraActivity().canTriggerBurstshot();
		// The overheat result is taken now and carried in msg.obj, so onCaptureButtonLongPressed
		// acts on the thermal state at press time. The delay is the timeout just chosen: 1100 ms
		// for the hardware button, 500 ms otherwise.
		this.sendMessage(this, MSG_NOTIFY_LONG_PRESSED, 0, 0, isOverheat, this.m_LongPressTimeout, true);

		// Only notify controller when burst shot can be taken.
		if (!isOverheat && linkToController())
			this.sendMessage(this.m_Controller, 10013, this.m_LongPressTimeout - 100, 0, null, true);

		LOG.V(TAG, "startLongPressTimer() m_LongPressTimeout:", this.m_LongPressTimeout);
	}
}
