/*
 * Drives the on-screen side of GIF capture: entering and leaving the mode, the hint toast, the
 * review image and the processing dialog around encoding. enterGifMode and exitGifMode flip
 * m_IsModeEntered, lock or unlock zoom and send messages 10000 and 10001 to the component named
 * "Gif Mode Controller", which linkToController looks up lazily and caches. Property callbacks on
 * the camera activity move m_State from 0 to 1 when taking a picture starts, and from 1 to 2 when
 * the capture button is released. Replies handled in handleMessage set it to 2 when encoding
 * starts and back to 0 when it stops. The static reviewImage bitmap is replaced by message 10006
 * and shown when the action screen opens.
 */
package com.htc.camera.sina;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureHandle;
import com.htc.camera.ExternalCommandEventArgs;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IBubbleToastManager;
import com.htc.camera.LOG;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.R;
import com.htc.camera.Resolution;
import com.htc.camera.TakingPictureState;
import com.htc.camera.UIState;
import com.htc.camera.component.CameraActivityComponent;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.NoneEffect;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.trigger.Trigger;

public final class GifModeUI extends CameraActivityComponent {
	private GifModeController		m_GifModeController = null;
	private LayoutInflater			m_Inflater = null;
	private ImageView				m_GifmodeReviewImage = null;
	/**
	 * Static, so it is shared by every instance; each replacement recycles the previous bitmap
	 * first, and exitGifMode and deinitializeOverride recycle it and set it to null.
	 */
	static Bitmap	reviewImage = null;
	// 0 = idle, 1 = capturing, 2 = capture released / encoding
	int 	m_State = 0;
	/**
	 * Read through canCapture(). It is set true only when taking a picture starts while m_State is
	 * 0, and cleared on button release, on exit, and on pause outside the mode; volatile makes
	 * each write visible to readers on other threads.
	 */
	volatile boolean 	m_CanCapture;
	boolean 	m_IsModeEntered = false;
	public static Resolution		sPreGifResolution = null;
	private boolean 				m_IsCaptureUIOpen = false;
	private boolean 				m_IsUiInitialized = false;
	private Handle m_ProcessingDialogHandle = null;
	
	public GifModeUI(HTCCamera cameraActivity) {
		// The layout is inflated by initializeUI when the mode is first entered, so automatic
		// inflation is turned off here.
		super("Gif Mode UI", true, cameraActivity, 2131689673);
		disableAutoInflateView();
	}
	
	public boolean canCapture() {
		return m_CanCapture;
	}
	
	/**
	 * True only on the main camera in photo mode, with no self-timer, a NoneEffect as current
	 * effect, and either no scene or a GifModeScene; any other combination returns false.
	 */
	final boolean canUseGifMode() {
		HTCCamera cameraActivity = getCameraActivity();
		if (getCameraType() != CameraType.Main)
			return false;
		if (getCameraMode() != CameraMode.Photo)
			return false;
		if (cameraActivity.getProperty(HTCCamera.PROPERTY_HAS_SELF_TIMER))
			return false;
		if (!(cameraActivity.currentEffect.getValue() instanceof NoneEffect))
			return false;
		EffectBase effect = cameraActivity.currentScene.getValue();
		if (effect == null || effect instanceof GifModeScene)
			return true;
		else
			return false;
	}
	
	public void enterGifMode(int why){
		LOG.V(TAG, "enterGifMode() - start");
		if (m_IsModeEntered){
			return;
		}
		// Set before initializeUI and openCaptureUI, because openCaptureUI and closeCaptureUI
		// return at once while this flag is false.
		m_IsModeEntered = true;
		HTCCamera cameraActivity = getCameraActivity();
		// Lock zooming (including zoom gestures) when gif mode does not support it.
		if (!GifModeController.isZoomingSupported())
		{
			cameraActivity.lockZoom();
		}
		initializeUI();
		// If the controller cannot be found, the mode still counts as entered and the capture UI
		// still opens; only the message to the controller is skipped.
		if (linkToController()) {
			
			sendMessage(m_GifModeController,
					10000, why, 0,
					null);
		}
		else {
			LOG.E(TAG, "enterGifMode() - Cannot link to controller");
		}
		openCaptureUI();
		// Matches canUseGifMode, which refuses GIF capture while a self-timer is set.
		getCameraActivity().disableSelfTimer();
		LOG.V(TAG, "enterGifMode() - end");
	}
	
	public void exitGifMode(int why){
		LOG.V(TAG, "exitGifMode() - start");
		if (!m_IsModeEntered){
			return;
		}
		m_CanCapture = false;
		HTCCamera cameraActivity = getCameraActivity();
		// Must run before m_IsModeEntered is cleared below; otherwise closeCaptureUI returns early
		// and the hint toast stays open.
		closeCaptureUI();
		if (reviewImage!=null&&(!reviewImage.isRecycled()))
		{
			reviewImage.recycle();
		}
		reviewImage = null;
		cameraActivity.enableSelfTimer();
		m_IsModeEntered = false;
		// Uses the cached controller only; no new lookup is made here, so an enter that failed to
		// link also sends no exit message.
		if (m_GifModeController != null) {
			sendMessage(m_GifModeController,
					10001, why, 0,
					null);
		}
		else {
			LOG.E(TAG, "exitGifMode() - Cannot link to controller");
		}
		// Unlock zooming again when zooming is not supported.
		if (!GifModeController.isZoomingSupported())
		{
			cameraActivity.unlockZoom();
		}
		LOG.V(TAG, "exitGifMode() - end");
	}
	
	

	@Override
	protected void deinitializeOverride() {
		// Leaves the mode first so the toast is closed, self-timer and zoom are restored and the
		// controller is told, before the controller reference is dropped.
		if (m_IsModeEntered) {
			exitGifMode(0);
		}
		m_GifModeController = null;
		if (reviewImage!=null&&(!reviewImage.isRecycled()))
		{
			reviewImage.recycle();
		}
		reviewImage = null;
		
		Property.destroyAllProperties(this);
		super.deinitializeOverride();
	}

	@Override
	protected void handleMessage(Message msg) {
		// Every message, including ones meant for the base class, is dropped while no controller
		// can be found.
		if (!linkToController()) {
			return;
		}
		switch (msg.what) {
		case 10000: {
			onGifEncodeStarted();
			break;
		}
		case 10001: {
			// msg.obj must be an Object[] whose first element is the CaptureHandle later passed to
			// completeTakingPicture.
			onGifEncodeStopped((CaptureHandle) ((Object[]) msg.obj)[0]);
			break;
		}
		case 10006: {
			Object[] objs = (Object[]) msg.obj;
			// The old bitmap is recycled before the new one from objs[0] takes its place, so only
			// one review bitmap is held.
			if (reviewImage!=null&&(!reviewImage.isRecycled()))
			{
				reviewImage.recycle();
			}
			reviewImage = (Bitmap) objs[0];
			break;
		}
		case 10007: {
			Uri uri = (Uri)msg.obj;
			GifGenerator.getInst(getCameraActivity()).notifyGifGenerateEnd(uri);
			break;
		}
		case 10004: {
			GifGenerator.getInst(getCameraActivity()).notifySenseChange();
			break;
		}
		case 10003: {
			// The enter notification goes out only while the generator reports the share key as
			// long-pressed.
			if (GifGenerator.getInst(getCameraActivity()).isShareKeyLongPressed.getValue() == true)
				GifGenerator.getInst(getCameraActivity()).notifyGifModeEnter();
			break;
		}
		default:
			super.handleMessage(msg);
			break;
		}
	}

	@Override
	protected void initializeOverride() {
		super.initializeOverride();
		// May be null; then changeRecording and hideToast do nothing and showHintToast only logs a
		// warning.
		m_BubbleToastManager = getUIComponent(IBubbleToastManager.class);
		registerListeners();
		setupPropertyChangedCallbacks();
	}
	
	private IBubbleToastManager 	m_BubbleToastManager;
	private Handle 					m_BubbleToastHandle;

	private void initializeUI() {
        if (m_IsUiInitialized) {
            return;        
        }
        m_IsUiInitialized = true;
		m_Inflater = LayoutInflater.from(getCameraActivity());
		View view = m_Inflater.inflate(R.layout.sina_gif_mode_ui, null);
		((ViewGroup) getBaseLayout()).addView(view);
		m_GifmodeReviewImage = (ImageView) view.findViewById(R.id.sina_gif_review_image);
	}

	private void registerListeners() 
	{
		final HTCCamera cameraActivity = getCameraActivity();
		cameraActivity.externalCommendReceivedEvent.addHandler(new EventHandler<ExternalCommandEventArgs>() {

			@Override
			public void onEventReceived(Event<ExternalCommandEventArgs> event, Object sender, ExternalCommandEventArgs args) {
				// Answers the external "help" command with a usage line; other commands are
				// ignored.
				if(args.command.equals("help"))
					args.response(TAG, "set_conti_burst_long_press_timeout TIMEOUT(Milliseconds)");			
			}
			});
		cameraActivity.isPhotoCaptureButtonPressed.addChangedCallback(new PropertyChangedListener<Boolean>() {
			
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) 
			{
				// Button changes are ignored unless GIF capture is allowed. A press shows the
				// recording toast; a release closes the capture UI and moves state 1 to 2, while a
				// release in state 0 or 2 leaves it unchanged.
				if (canUseGifMode()) {
					if (e.newValue) {
						changeRecording(R.string.sina_camera_recording);
					}
					else {
						LOG.V(TAG, "Release capture button");			
						closeCaptureUI();
						if (m_State == 1)
							m_State = 2;
						m_CanCapture = false;
					}
				}
			}
		});
		cameraActivity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>() {
			
			@Override
			public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> e) 
			{
				if (!m_IsModeEntered){
					return;
				}
				switch (e.newValue) {
				case TakingPicture : {
					// Only the first TakingPicture while idle starts a capture: state 0 becomes 1,
					// so a repeat while capturing or encoding is ignored.
					if (canUseGifMode()&&m_State == 0) {
						m_CanCapture = true;
						m_State = 1;
					}
					break;
				}
				default: {
					break;
				}
				}
			}
		});
		
		// add triggers
		legacyTriggers.add(new Trigger(cameraActivity.isActivityPaused, true) {

			@Override
			protected void onEnter() {
			    if (!m_IsModeEntered) {
			        m_CanCapture = false;    
			    }
			}
			
		});
	}
	
	private void onGifEncodeStarted() {
		// Marks encoding; the dialog handle is kept so onGifEncodeStopped can close the same
		// dialog.
		m_State = 2;
		
		ProcessingDialogComponent dialogManager = getUIComponent(ProcessingDialogComponent.class);
		if (dialogManager != null) {
			m_ProcessingDialogHandle = dialogManager.showProcessingDialog(R.string.sina_camera_generating_gif);			
		}
		else {
			LOG.E(TAG, "onSmartShotCompleted() - No IProcessingDialogManager interface");
		}			
		getCameraActivity().notifyProcessingTakenPictures();	
	}
	
	private void onGifEncodeStopped(CaptureHandle captureHandle) {
		// Back to idle, so the next TakingPicture can start a new capture.
		m_State = 0;
		
		if (m_ProcessingDialogHandle != null) {
			ProcessingDialogComponent dialogManager = getUIComponent(ProcessingDialogComponent.class);
			if (dialogManager != null) {
				dialogManager.closeProcessingDialog(m_ProcessingDialogHandle);				
			}
			else {
				LOG.E(TAG, "onPhotoSaved() - No IProcessingDialogManager interface");
			}
			m_ProcessingDialogHandle = null;
		}

		// The generator is told GIF mode ended before the activity completes the picture with the
		// handle from the message.
		GifGenerator.getInst(getCameraActivity()).notifyGifMode(false);
		 getCameraActivity().completeTakingPicture(captureHandle);
	}
	
	private void setupPropertyChangedCallbacks() {
		final HTCCamera cameraActivity = getCameraActivity();
		cameraActivity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() {
			
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
				if (e.newValue) {
					openCaptureUI();
				}
				else {
					closeCaptureUI();
				}
			}
		});
		
		cameraActivity.isPreviewStarted.addChangedCallback(new PropertyChangedListener<Boolean>() {
			
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {			
				// Called for both true and false; openCaptureUI checks isPreviewStarted itself, so
				// a change to false does nothing.
				openCaptureUI();
			}
		});
		
		cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() {
			
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {			
				closeCaptureUI();
			}
		});
		
		cameraActivity.actionScreenState.addChangedCallback(new PropertyChangedListener<UIState>() {
			
			@Override
			public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> e)
			{
				if (!m_IsModeEntered){
					return;
				}
				switch (e.newValue) {
				// The review image appears while the action screen opens and is removed once it
				// has closed.
				case Opening:
					showReviewImage(reviewImage);
					break;
					
				case Closed:
					hideReviewImage();
					break;

				default:
					break;
				}
			}
		});
	}
	
	final void openCaptureUI() {
		if (!m_IsModeEntered) {
			return;
		}
		// Guards keep the toast from being shown twice and require a running preview;
		// m_IsCaptureUIOpen is set only after the toast is shown.
		if(m_IsCaptureUIOpen){
			return;
		}
		if (!getCameraActivity().isPreviewStarted.getValue()) {
			return;
		}
		
		showHintToast();
		m_IsCaptureUIOpen = true;
	}
	
	final void closeCaptureUI() {
		if (!m_IsModeEntered) {
			return;
		}
		hideToast();
		m_IsCaptureUIOpen = false;
	}

	private void hideToast() {
		if (m_BubbleToastManager != null)
			m_BubbleToastManager.closeBubbleToast(m_BubbleToastHandle);
		m_BubbleToastHandle = null;
	}

	private void showHintToast() {
		if (m_BubbleToastManager != null) {
			// Any earlier toast is closed first so only the newest handle is kept in
			// m_BubbleToastHandle.
			m_BubbleToastManager.closeBubbleToast(m_BubbleToastHandle);
			m_BubbleToastHandle = m_BubbleToastManager
					.showBubbleToast(R.string.sina_camera_gif_mode_maximum_recording_length);
		} else {
			LOG.W(TAG,
					"openCaptureUI() - No IBubbleToastManager interface");
		}
	}
	
	final void changeRecording(int resourceId)
	{
		if (m_BubbleToastManager != null) {
			m_BubbleToastManager.closeBubbleToast(m_BubbleToastHandle);
			m_BubbleToastHandle = m_BubbleToastManager.showBubbleToast(resourceId);
		}
	}
	
	private boolean linkToController() {
		boolean ret = true;
		if (m_GifModeController == null) {
			// Looked up once and cached; once found, later calls return true without a lookup.
			m_GifModeController = (GifModeController) getCameraThread().getComponentManager().getComponent("Gif Mode Controller");
			ret = (m_GifModeController != null);
		}
		return ret;
	}

	final void showReviewImage(Bitmap obj) {
		// Does nothing unless the activity needs an action screen and initializeUI has created the
		// image view.
		if (!getCameraActivity().needsActionScreen()){
			return;
		}
		if (m_GifmodeReviewImage == null)
			return;
		m_GifmodeReviewImage.setImageBitmap(obj);
		m_GifmodeReviewImage.setVisibility(View.VISIBLE);
	}

	final void hideReviewImage() {
		if (!getCameraActivity().needsActionScreen()){
			return;
		}
		if (m_GifmodeReviewImage == null)
			return;
		// The drawable is detached from the view before it is handed to
		// ImageUtility.recycleDrawable.
		Drawable drawable = m_GifmodeReviewImage.getDrawable();
		m_GifmodeReviewImage.setImageDrawable(null);
		ImageUtility.recycleDrawable(drawable);
	}
}
