/*
 * Drives the on-screen side of a barcode-scanning shopping mode: it locks the UI to portrait,
 * checks network access, asks for user consent, starts TaeSDK and its MaService, and then shows a
 * landing page or a hint dialog for each scan result. Work is split with ShoppingCameraController,
 * which linkToController reaches through numbered messages, and replies come back through
 * handleMessage. enter must run first: it stores the flags, disables flash, geo-tagging and
 * capture, and sets isShoppingCameraActive, which most listeners registered in initializeOverride
 * check before they act. exit gives those settings back and clears the session flags so a later
 * enter starts fresh.
 */
package com.htc.camera.shoppingcamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.Vibrator;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.camera.CameraPreviewState;
import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICameraMenuUI;
import com.htc.camera.ICaptureBar;
import com.htc.camera.IFlashController;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.ScreenResolution;
import com.htc.camera.UIState;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.component.Component.ComponentGetCallback;
import com.htc.camera.imaging.Size;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.DrawCameraPreviewOverlayEventArgs;
import com.htc.camera.ui.ICameraPreviewOverlay;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.useragree.HtcUserAgreeDialog;
import com.htc.lib1.useragree.OnUserClickListener;
import com.htc.lib1.useragree.UserAgreeContent;
import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.common.result.MaType;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.api.MaService;
import com.taobao.tae.sdk.callback.FailureCallback;
import com.taobao.tae.sdk.callback.InitResultCallback;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own AnimationListener for the scan AnimationSets built in initializeUI, so
 * onAnimationEnd sees the end of each of the four sets.
 */
public class ShoppingCameraUI extends IShoppingCameraController implements Animation.AnimationListener
{
	/**
	 * Host activity passed to the constructor; used to start activities, build dialogs and disable
	 * or enable capture.
	 */
	final HTCCamera mCameraActivity;
	/**
	 * Camera-thread peer, looked up lazily by linkToController and nulled by exit; while null,
	 * enter's already-active check does not return early.
	 */
	private ShoppingCameraController mShoppingCameraController;
	View m_IndicatorContainer;
	Handle m_ResultDialogHandle;
	Handle m_SettingDialogHandle;
	/**
	 * Flags from the last enter call that got past the already-active check; each retry path (menu
	 * closing, camera thread running, resume, dialog manager arriving) replays them.
	 */
	int m_EnterFlags;
	private boolean m_IsUIInitialized = false;
	/**
	 * Result of the last checkNetwork call; gates the consent dialog and startScanAnimation, and
	 * exit clears it.
	 */
	boolean m_IsNetWorkConnected = false;
	/**
	 * Set when the user taps the settings button in the no-network dialog; on resume it makes the
	 * pause listener call enter again, and it keeps the dialog's dismiss listener from returning
	 * to the previous mode.
	 */
	boolean m_leavingToSettings = false;
	/**
	 * Besides the menu retry, exit also treats this flag as active state, so a deferred enter can
	 * still be torn down.
	 */
	boolean m_reTryEnterShoppingCamera = false; // enter shopping camera again when camera menu closes

	/**
	 * Last preview-space rectangle that updateFocusRectPosition sent to the controller.
	 */
	private Rect focusRect;
	ImageView m_FocusFrame;
	/**
	 * True between startScanAnimation and stopAnimation; blocks a second start and lets
	 * stopAnimation skip when nothing runs.
	 */
	boolean m_AnimationStarted = false;
	/**
	 * True while the consent dialog is up, so the resume listener does not stack a no-network
	 * dialog on top of it.
	 */
	boolean m_IsUserAgreeDialogShowing = false;
	/**
	 * Records that geo-tagging was on at enter, so exit turns it back on only in that case.
	 */
	private boolean m_NeedToRestoreGeoTagSetting = false;
	private int ratioChangeColor;
	private boolean m_RetryEnterShoppingCamera = false;
	private Drawable mFocusFrameDrawable;
	View m_PowerMarkContainer;
	private View m_PowerMark;

	private TaeWebViewUiSettings mUISettings;
	private MaService mService;
	private boolean m_RetryHideCaptureBar;
	/**
	 * Set when message 1002 arrives; until then updateFocusRectPosition returns early and
	 * startScanAnimation does nothing. exit clears it.
	 */
	private boolean m_canStartAnimation;
	/**
	 * Last scan result delivered by message 1001 and read by showShoppingPage.
	 */
	private MaResult mScanResult;
	/**
	 * Obtained in initLandingService; showShoppingPage uses it for the short vibration after a
	 * result.
	 */
	private Vibrator mVibratorService;

	DialogHintAdapter	m_Adapter;
	ListView			m_DialogView;
	/**
	 * Built when no result dialog handle is held; reused while m_ResultDialogHandle is non-null.
	 */
	private HtcAlertDialog m_AnswerDialog;

	/**
	 * Handle from disableCapture; enter gives back any old one before taking a new one so disables
	 * don't stack, and exit gives it back.
	 */
	private Handle m_DisableCaptureHandle;
	/**
	 * Handle from disableFlash, taken in enter (directly or in the late component callback) and
	 * given back in exit.
	 */
	Handle m_FlashDisabledHandle;
	IFlashController m_FlashController;
	private ICaptureBar m_CaptureBar;
	/**
	 * Handle from hiding the capture bar in initializeUI; exit restores the bar with it.
	 */
	private Handle m_HideCaptureBarHandle;
	ICameraMenuUI m_CameraMenuUI;
	IUIRotationManager m_RotationManager;
	/**
	 * Non-null exactly while this class holds a portrait lock; controlRotationLock uses it so
	 * repeated lock or unlock calls do nothing extra.
	 */
	private Handle m_RotationLockHandle;
	ICameraPreviewOverlay m_PreviewOverlay;

	ShoppingCameraUI(HTCCamera cameraActivity)
	{
		super("Shopping-Camera UI", true, cameraActivity, false);
		mCameraActivity = cameraActivity;
	}
	
	/**
	 * Replies from the controller: 1001 carries a MaResult in obj and shows the matching page,
	 * 1002 allows the scan to start and starts it, 1003 recomputes the focus rectangle; any other
	 * code goes to the base class.
	 */
	@Override
	protected void handleMessage(Message msg)
	{
		switch (msg.what) {
		case 1001:
			mScanResult = (MaResult) msg.obj;
			showShoppingPage();
			break;
		case 1002:
			m_canStartAnimation = true;
			startScanAnimation();
			break;
		case 1003:
			updateFocusRectPosition();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
	
	@Override
	protected void onUIRotationChanged(UIRotation oldRotation, UIRotation newRotation)
	{
		super.onUIRotationChanged(oldRotation, newRotation);
		
		// The containers are only found by initializeUI; before that they are null, so rotation is
		// skipped.
		if (m_IsUIInitialized)
		{
			rotateView(m_IndicatorContainer, newRotation, 0);
			rotateView(m_PowerMarkContainer, newRotation, 0); 
		}
	}
	
	/**
	 * Runs once per session, as exit clears m_IsUIInitialized: it inflates the shopping layout
	 * into the full-screen base layout, finds the frame and power-mark views, builds the scan
	 * animations and rotates the containers to the current UI rotation. If the content layout
	 * cannot be prepared it returns with nothing set, so a later call can try again.
	 */
	final void initializeUI()
	{
		if(!m_IsUIInitialized)
		{
			setBaseLayoutId(R.id.full_screen_layout);
			setContentLayoutId(R.layout.shopping_camera);
			View baseLayout = prepareContentLayout();
			if (baseLayout == null)
			{
				LOG.W(TAG, "initializeUI() - baseLayout is null");
				return;
			}
			LOG.V(TAG, "initializeUI() ");
			
			// Shade color that onDrawPreviewFilter paints outside the frame.
			ratioChangeColor = getCameraActivity().getResources().getColor(R.color.ratio_change_filter_color);
			
			// The intrinsic size of this drawable sets the clear window in onDrawPreviewFilter.
			mFocusFrameDrawable = getCameraActivity().getResources().getDrawable(R.drawable.ic_camera_frame_img_ic_normal);
			m_IndicatorContainer = baseLayout.findViewById(R.id.shopping_camera_container);
			
			m_FocusFrame = (ImageView) m_IndicatorContainer.findViewById(R.id.focus_frame);
			m_FocusFrame.setVisibility(View.VISIBLE);
			m_IndicatorContainer.setVisibility(View.VISIBLE);
			
			m_PowerMarkContainer = baseLayout.findViewById(R.id.power_marker_container);
			m_PowerMark = (RelativeLayout) m_PowerMarkContainer.findViewById(R.id.barcode_powermark);
			m_PowerMark.setVisibility(View.VISIBLE);
			m_PowerMarkContainer.setVisibility(View.VISIBLE);
			
			// The frame has no size until it is laid out; this one-shot pre-draw listener removes
			// itself and then computes the focus rectangle with real dimensions.
			m_FocusFrame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			    	@Override
			        public boolean onPreDraw() {
			    		m_FocusFrame.getViewTreeObserver().removeOnPreDrawListener(this);
			    		updateFocusRectPosition();
			    		return true;
			        }
			    });
			
			// Four sets: down sweeps from 1.8 view heights above the view's place to 1.8 below
			// over 1000 ms, up sweeps back over 1000 ms, rotate fades to transparent over 400 ms,
			// and show snaps back to opaque in 0 ms.
			animationSet_down = new AnimationSet(true);
    		animationSet_up = new AnimationSet(true);
    		animationSet_show = new AnimationSet(true);
    		animationSet_rotate = new AnimationSet(true);
     		
    		TranslateAnimation t_ani_down = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
    				-1.8f, Animation.RELATIVE_TO_SELF, 1.8f);
    		
    		AlphaAnimation a_ani_alpha = new AlphaAnimation(1, 0);
    		RotateAnimation r_ani_go = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    		AlphaAnimation r_ani_back = new AlphaAnimation(0, 1);
    		TranslateAnimation t_ani_up = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
    				1.8f, Animation.RELATIVE_TO_SELF, -1.8f);

    		

    		t_ani_down.setDuration(1000);
    		t_ani_down.setFillAfter(true);
    		animationSet_down.addAnimation(t_ani_down);

    		a_ani_alpha.setDuration(400);
    		// Fill on both ends keeps the view at full alpha before the fade starts and
    		// transparent after it ends.
    		a_ani_alpha.setFillEnabled(true);
    		a_ani_alpha.setFillBefore(true);
    		a_ani_alpha.setFillAfter(true);
    		animationSet_rotate.addAnimation(a_ani_alpha);

    		r_ani_back.setDuration(0);
    		r_ani_back.setFillAfter(true);
    		animationSet_show.addAnimation(r_ani_back);

    		t_ani_up.setDuration(1000);
    		t_ani_up.setFillBefore(false);
    		t_ani_up.setFillAfter(true);
    		animationSet_up.addAnimation(t_ani_up);
    		
    		// All four sets report to this class, so onAnimationEnd counts each set's end.
    		animationSet_down.setAnimationListener(this);
    		animationSet_rotate.setAnimationListener(this);
    		animationSet_show.setAnimationListener(this);
    		animationSet_up.setAnimationListener(this);
			
			// Set before the start below so that startScanAnimation's m_IsUIInitialized check
			// passes.
			m_IsUIInitialized = true;
			
			UIRotation rotation = getUIRotation();
			
			rotateView(m_IndicatorContainer, rotation, 0);
			rotateView(m_PowerMarkContainer, rotation, 0);
			// In barcode type the scan starts right away and the capture bar is hidden; exit
			// restores the bar through m_HideCaptureBarHandle.
			if (currentShoppingType.getValue().equals(ShoppingType.Barcode))
			{
				startScanAnimation();
				hideCaptureUI();
			}
		}
	}
	
	/**
	 * Paints four strips in the shade color (left, right, top and bottom), leaving a window
	 * centered on the screen the size of the frame drawable. Example: screen width 1080,
	 * actualHeight 1920, frame 600 by 600: the left strip spans x 0 to 240, the right starts at
	 * 840, the top spans y 0 to 660 and the bottom starts at 1260.
	 */
	final void onDrawPreviewFilter(DrawCameraPreviewOverlayEventArgs args) {
		
		if (mFocusFrameDrawable != null)
		{
			// Shade the preview outside the focus frame
			Paint switchModeFilterPaint = new Paint();
			switchModeFilterPaint.setColor(ratioChangeColor);
			
			int height = mFocusFrameDrawable.getIntrinsicWidth();
			int width = mFocusFrameDrawable.getIntrinsicHeight();
			RectF leftRec = new RectF(0f, 0f, (ScreenResolution.CURRENT.width - width) / 2, ScreenResolution.CURRENT.actualHeight);
			RectF rightRec = new RectF((ScreenResolution.CURRENT.width + width) / 2, 0f, ScreenResolution.CURRENT.actualWidth,
					ScreenResolution.CURRENT.actualHeight);
			RectF topRec = new RectF((ScreenResolution.CURRENT.width - width) / 2, 0f, (ScreenResolution.CURRENT.width + width) / 2,
					(ScreenResolution.CURRENT.actualHeight - height) / 2);
			RectF bottomRec = new RectF((ScreenResolution.CURRENT.width - width) / 2,
					(ScreenResolution.CURRENT.actualHeight + height) / 2, (ScreenResolution.CURRENT.width + width) / 2,
					ScreenResolution.CURRENT.actualHeight);
			args.canvas.drawRect(leftRec, switchModeFilterPaint);
			args.canvas.drawRect(rightRec, switchModeFilterPaint);
			args.canvas.drawRect(topRec, switchModeFilterPaint);
			args.canvas.drawRect(bottomRec, switchModeFilterPaint);
		}
	}
	
	/**
	 * Maps the on-screen focus frame into preview coordinates and sends it to the controller. It
	 * returns early until the frame view exists, a preview size is known and message 1002 has set
	 * m_canStartAnimation, so both the pre-draw call and message 1003 may do nothing.
	 */
	final void updateFocusRectPosition()
	{
		if (m_FocusFrame == null)
		{
			LOG.E(TAG, "cannot find FocusFrame position");
			return;
		}

		final Size previewSize = getCameraActivity().previewSize.getValue();
		if (previewSize == null)
		{
			LOG.E(TAG, "preview size is null");
			return;
			
		}
		
		if(m_canStartAnimation == false){
			LOG.E(TAG, "preview frame not ready");
			return;
		}
		
		final int height = m_FocusFrame.getHeight();
		final int width = m_FocusFrame.getWidth();
		
		// Example: preview 1920 by 1080, screen width 1080, actualHeight 1920, frame 600 by 600
		// gives prevRatio 1.777 and uiRatio 0.5625, so l_height is 1066 and l_width is 337.
		double prevRatio = (double) (previewSize.width) / ScreenResolution.CURRENT.width;
		double uiRatio = (double) (previewSize.height) / ScreenResolution.CURRENT.actualHeight;
		@SuppressWarnings("unused")
		double ratio = Math.min(prevRatio, uiRatio);
		
		int l_height = (int) (prevRatio * height);
		int l_width = (int) (uiRatio * width);
		
		// Square reference rect whose side is the shorter preview side rounded down to a multiple
		// of 8, shifted right by half the side difference; it is only logged. For 1920 by 1080 it
		// spans 420,0 to 1500,1080.
		int m_left = Math.abs((previewSize.width - previewSize.height) / 2);
		int size = Math.min(previewSize.width, previewSize.height);
		int length = (size / 8) * 8;
		int m_top = 0;
		int m_right = m_left + length;
		int m_bottom = m_top + length;
		Rect ref_rect = new Rect(m_left, m_top, m_right, m_bottom);
		
		LOG.V(TAG,
				" updateFocusRectPosition - height:" + l_height + ", width:" + l_width + "previewSize :" + previewSize.toString());
	
		// Centers the scaled box on the preview's midpoint; with the example above the rect is
		// 427,372 to 1493,708.
		int l = previewSize.width/2 - l_height/2;
		int t = previewSize.height/2 - l_width/2;
		int r = previewSize.width/2 + l_height/2;
		int b = previewSize.height/2 + l_width/2;
		
		focusRect = new Rect(l, t, r, b);
		LOG.V(TAG,
				" updateFocusRectPosition - l:" + focusRect.left + ", t:" + focusRect.top + ", r:" + focusRect.right + ", b:"
						+ focusRect.bottom);
		LOG.V(TAG,
				" reference rect - l:" + ref_rect.left + ", t:" + ref_rect.top + ", r:" + ref_rect.right + ", b:"
						+ ref_rect.bottom);
		// The controller receives the rect as the object of message 10005.
		sendMessage(mShoppingCameraController, 10005, 0, 0, focusRect);
	}
	
	/**
	 * Registers the listeners that drive the mode: camera-menu state, camera thread, capture UI
	 * load, activity pause, capture UI open, preview state and overlay drawing. A component that
	 * is already there is used directly; otherwise the asynchronous getComponent callback attaches
	 * the same listener body later.
	 */
	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();

		m_CameraMenuUI = getUIComponent(ICameraMenuUI.class);
		if (m_CameraMenuUI != null) {
			m_CameraMenuUI.cameraMenuState.addChangedCallback(new PropertyChangedListener<UIState>() {
				
				@Override
				public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> args) {
					// An open or opening menu releases the portrait lock; when it closes, a retry
					// deferred by enter is replayed, or the lock is taken back if the mode is
					// active.
					if (args.newValue == UIState.Opened || args.newValue == UIState.Opening) {
						controlRotationLock(false);
					} else {
						if (m_reTryEnterShoppingCamera) {
					    	// retry need to set re-enter flag first, it will be reset when enter case success.  
							enter(m_EnterFlags, currentShoppingType.getValue(), "cameraMenuState change");
						} else if (isShoppingCameraActive.getValue()) {
							controlRotationLock(true);
						}
					}
				}
			});
		} else {
			getComponent(ICameraMenuUI.class, new ComponentGetCallback<ICameraMenuUI>() {

				@Override
				public void onComponentGot(ICameraMenuUI component, Object userData) {
					m_CameraMenuUI = component;
					m_CameraMenuUI.cameraMenuState.addChangedCallback(new PropertyChangedListener<UIState>() {
						
						@Override
						public void onPropertyChanged(Property<UIState> property,
								PropertyChangedEventArgs<UIState> args) {
							if (args.newValue == UIState.Opened || args.newValue == UIState.Opening) {
								controlRotationLock(false);
							} else {
								if (m_reTryEnterShoppingCamera) {
							    	// retry need to set re-enter flag first, it will be reset when enter case success.  
									enter(m_EnterFlags, currentShoppingType.getValue(), "cameraMenuState change");
								} else if (isShoppingCameraActive.getValue()) {
									controlRotationLock(true);			 
								}
							}
						}
					});}
			});
			
		}
		
		// When the camera thread is running again while active, enter runs with the stored flags;
		// if the controller link is still set, enter only retakes the rotation lock and returns.
		getCameraActivity().addPropertyChangedCallback(HTCCamera.PROPERTY_IS_CAMERA_THREAD_RUNNING, new com.htc.camera.base.PropertyChangedListener<Boolean>()
		{
			@Override
			public void onPropertyChanged(Object source, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args)
			{
				if (args.newValue && isShoppingCameraActive.getValue())
				{
					enter(m_EnterFlags, currentShoppingType.getValue(), "PROPERTY_IS_CAMERA_THREAD_RUNNING");
				}
			}
		});

		// initializeUI is one-shot per session, so repeated loads while active do nothing more.
		getCameraActivity().addPropertyChangedCallback(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED, new com.htc.camera.base.PropertyChangedListener<Boolean>()
		{
			@Override
			public void onPropertyChanged(Object source, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args)
			{
				if (args.newValue && isShoppingCameraActive.getValue())
				{
					initializeUI();
				}
			}
		});

		// On resume while active the portrait lock is taken back and the network is rechecked;
		// when offline the scan stops and the settings dialog appears unless the consent dialog is
		// showing. Coming back from the settings screen runs enter again. On pause the lock is
		// released.
		getCameraActivity().isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> owner, PropertyChangedEventArgs<Boolean> args)
			{
				if (args.newValue == false)
				{
					if (isShoppingCameraActive.getValue())
					{
						controlRotationLock(true);
						if (checkNetwork(getCameraActivity()) == false)
						{
							stopAnimation();
							if (m_IsUserAgreeDialogShowing == false)
								jumpToSettings();
							return;
						}
					}

					// only check go back from Setting Page
					if (m_leavingToSettings == true)
					{
						LOG.V(TAG, "ActivityPaused false -> resume shopping camera Mode ");
						enter(m_EnterFlags, currentShoppingType.getValue(), "isActivityPaused false");
					}
				}
				else
				{
					controlRotationLock(false);
				}
			}
		});
		

		// Closing the capture UI stops the scan; reopening it restarts the scan only once SDK init
		// has set isShoppingSDKinitReady.
		getCameraActivity().isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> owner, PropertyChangedEventArgs<Boolean> args)
			{
				if (isShoppingCameraActive.getValue()) {
						if(args.newValue == false){
							if(m_AnimationStarted){
								stopAnimation();
							}
						} else{
							if(isShoppingSDKinitReady.getValue()){
								startScanAnimation();
							}
						}
				}
			}
		});
		
		// Any preview state other than STARTED stops the scan and hides both containers; STARTED
		// shows them and tries to restart the scan.
		getCameraActivity().addPropertyChangedCallback(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE, new com.htc.camera.base.PropertyChangedListener<CameraPreviewState>() {
			@Override
			public void onPropertyChanged(Object sender, PropertyKey<CameraPreviewState> key, PropertyChangeEventArgs<CameraPreviewState> args)
			{
				if (isShoppingCameraActive.getValue()) {
					if (args.newValue != CameraPreviewState.STARTED) {
						stopAnimation();
						showUI(m_IndicatorContainer, false, false);
						showUI(m_PowerMarkContainer, false, false);
						LOG.V(TAG, "PROPERTY_CAMERA_PREVIEW_STATE - hideUI " + args.newValue);
					} else {
						showUI(m_IndicatorContainer, true, false);
						showUI(m_PowerMarkContainer, true, false);
						LOG.V(TAG, "PROPERTY_CAMERA_PREVIEW_STATE - showUI " + args.newValue);

						startScanAnimation();
					}
				}
			}
		});
		
		// If the rotation manager arrives later while active, the lock that earlier
		// controlRotationLock calls could only log about is taken here.
		m_RotationManager = getComponent(IUIRotationManager.class);
		if (m_RotationManager == null)
		{
			getComponent(IUIRotationManager.class, new ComponentGetCallback<IUIRotationManager>() {
				@Override
				public void onComponentGot(IUIRotationManager component, Object userData)
				{
					m_RotationManager = component;
					if (isShoppingCameraActive.getValue())
					{
						controlRotationLock(true);			 
					}
				}
			});
		} 
		
		getCameraActivity().addPropertyChangedCallback(HTCCamera.PROPERTY_IS_NORMAL_COMPONENTS_INITIALIZED, new com.htc.camera.base.PropertyChangedListener<Boolean>()
		{
			@Override
			public void onPropertyChanged(Object source, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args)
			{
				if (args.newValue && isShoppingCameraActive.getValue())
				{
					controlRotationLock(true);			 
				}
			}
		});
		
		
		// register draw overlay event handler
		
		m_PreviewOverlay = getComponent(ICameraPreviewOverlay.class);
		// The shading is drawn only while active; enter and exit call invalidateOverlay so the
		// overlay redraws with or without it.
		if (m_PreviewOverlay != null) {
			m_PreviewOverlay.addEventHandler(ICameraPreviewOverlay.EVENT_DRAW_OVERLAY, new EventHandler<DrawCameraPreviewOverlayEventArgs>() {
				@Override
				public void onEventReceived(Object sender, EventKey<DrawCameraPreviewOverlayEventArgs> key,
						DrawCameraPreviewOverlayEventArgs e) {
					if (isShoppingCameraActive.getValue()) {
						onDrawPreviewFilter(e);
					}					
				}
			});
		} else {
			getComponent(ICameraPreviewOverlay.class, new ComponentGetCallback<ICameraPreviewOverlay>() {

				@Override
				public void onComponentGot(ICameraPreviewOverlay component, Object userData) {
					m_PreviewOverlay = component;
					m_PreviewOverlay.addEventHandler(ICameraPreviewOverlay.EVENT_DRAW_OVERLAY, new EventHandler<DrawCameraPreviewOverlayEventArgs>() {
						@Override
						public void onEventReceived(Object sender, EventKey<DrawCameraPreviewOverlayEventArgs> key,
								DrawCameraPreviewOverlayEventArgs e) {
							if (isShoppingCameraActive.getValue()) {
								onDrawPreviewFilter(e);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Lock takes a portrait lock only when no handle is held, and unlock releases only a held
	 * handle, so the many listeners calling this never stack locks. Without a rotation manager it
	 * only logs; the manager callback in initializeOverride takes the lock later.
	 */
	final void controlRotationLock(boolean lock) {
		if (m_RotationManager != null) {
			if (m_RotationLockHandle == null) {
				if (lock) {
					m_RotationLockHandle = m_RotationManager.lockRotation("ShoppingCameraUI", UIRotation.Portrait);
				} else {
					LOG.V(TAG, "controlRotationLock - lock handle is null, no need to unlock");
				}
			} else {
				// handle non-null
				if (lock) {
					LOG.V(TAG, "controlRotationLock - already locked");
				} else {
					m_RotationManager.unlockRotation(m_RotationLockHandle);
					m_RotationLockHandle = null;
				}
			}
		} else {
			LOG.W(TAG, "RotationManager is null ,controlRotationLock - try to lock:" + lock + " fail");
		}
	}
	
	/**
	 * Used by the retry paths; clearing m_leavingToSettings first means a later resume does not
	 * run enter yet again.
	 */
	private void enter(int flags, ShoppingType shoppingType, String from) {
		LOG.V(TAG, "enter!! from:" + from);
		m_leavingToSettings = false;
		enter(flags, shoppingType);
	}
	
	/**
	 * Order: lock portrait, return if already linked and active, defer while the camera menu is
	 * open, show the settings dialog when offline, then link to the controller and set up the
	 * session. A failed link releases the lock taken at the start.
	 */
	@Override
	public void enter(int flags, ShoppingType shoppingType)
	{
		LOG.V(TAG, "enter()");
		if (mCameraActivity.getProperty(HTCCamera.PROPERTY_IS_NORMAL_COMPONENTS_INITIALIZED)) {
			controlRotationLock(true);			 
		}
		if (isShoppingCameraActive.getValue() && mShoppingCameraController != null)
		{
			LOG.V(TAG, "shopping camera already entered!");
			return;
		}

		m_EnterFlags = flags;
		
		// The retry flag is replayed by the camera-menu listener once the menu leaves Opening and
		// Opened.
		if (m_CameraMenuUI != null && (m_CameraMenuUI.cameraMenuState.getValue().equals(UIState.Opening) || m_CameraMenuUI.cameraMenuState.getValue().equals(UIState.Opened))) {
			LOG.V(TAG, "CameraMenu Open, re-enter later");
			controlRotationLock(false);
			m_reTryEnterShoppingCamera = true; // re-try when camera menu hidden.
			return;
		} else {
			m_reTryEnterShoppingCamera = false;
		}
		
		// check network
		if (checkNetwork(mCameraActivity) == false) {
			jumpToSettings();
			
			return;
		} else {
			m_leavingToSettings = false;
		}
		
		if (linkToController())
		{

			// The controller gets the flags and an array holding scan type PRODUCT and the
			// shopping type; the mode is marked active right after, so the listeners start
			// reacting.
			sendMessage(mShoppingCameraController, 10002, flags, 0, new Object[] { MaType.PRODUCT, shoppingType });
			isShoppingCameraActive.setValue(mPropertyOwnerKey, true);
			if (m_PreviewOverlay != null)
					m_PreviewOverlay.invalidateOverlay();

			// m_IsNetWorkConnected was set by checkNetwork above; agreeing in the consent dialog
			// leads on to initTaeSDK.
			if (m_IsNetWorkConnected)
				showUserAgreeDialog();
			
			// If the capture UI is not loaded yet, the PROPERTY_IS_CAPTURE_UI_LOADED listener
			// calls initializeUI later.
			if (mCameraActivity.getProperty(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED))
				initializeUI();

			m_FlashController = getUIComponent(IFlashController.class);
			if(m_FlashController != null){
				m_FlashDisabledHandle = m_FlashController.disableFlash();
			} else {
				getComponent(IFlashController.class, new ComponentGetCallback<IFlashController>() {

					@Override
					public void onComponentGot(IFlashController component, Object userData) {
						// The late callback disables flash only if still active and not already
						// disabled, so an exit before the component arrives leaves flash alone.
						if (m_FlashDisabledHandle == null && isShoppingCameraActive.getValue()) {
							m_FlashController = component;
							m_FlashDisabledHandle = m_FlashController.disableFlash();
						}
					}
				});
			}
			
			// Geo-tagging is turned off for the session; the flag remembers whether exit must turn
			// it back on.
			m_NeedToRestoreGeoTagSetting = getSettings().getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED);
			if (m_NeedToRestoreGeoTagSetting)
				getSettings().setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);

			//disable capture for enter shopping camera 
			if(m_DisableCaptureHandle != null){
				
				// Gives back a handle left from an earlier session before taking a new one.
				mCameraActivity.enableCapture(m_DisableCaptureHandle);
			}
			
			m_DisableCaptureHandle = mCameraActivity.disableCapture("Shopping-Camera UI");
			
			openCaptureUI();
			LOG.V(TAG, "enter() - end");
		} else
		{
			LOG.E(TAG, "enter() - cannot connect to shopping camera controller");
			
			// enable orientation if enter shopping camera fail
			controlRotationLock(false);
		}
	}

	/**
	 * Dismissal returns to the previous mode unless the user chose settings: the settings button
	 * clears the handle and sets m_leavingToSettings, the only combination that skips
	 * backToPrevMode.
	 */
	private final DialogInterface.OnDismissListener m_DialogDismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			LOG.V(TAG, "JumpTOSettings Dialog Dissmissed!");
			if( m_SettingDialogHandle != null || m_leavingToSettings ==false)
				backToPrevMode();
		}
	};

	/**
	 * Shows the no-network dialog through the rotate dialog manager and returns true when it was
	 * shown. Settings opens the system settings screen in a new task; cancel returns to the
	 * previous mode. Without the manager it returns false and runs enter when the manager arrives,
	 * which checks the network again and reaches this dialog again if still offline.
	 */
	final boolean jumpToSettings()
	{
		boolean ret = false;
		DialogInterface.OnClickListener onRelease_Clicked = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				m_leavingToSettings = true;

				m_SettingDialogHandle = null;
				Intent intent = new Intent("android.settings.SETTINGS");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    mCameraActivity.startActivity(intent);
			}
		};

		DialogInterface.OnClickListener cancel_Clicked = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				m_SettingDialogHandle = null;
				backToPrevMode();
			}
		};

		final HtcAlertDialog alert = new HtcAlertDialog.Builder(mCameraActivity).setTitle(mCameraActivity.getText(R.string.txt_title_account_no_network_access_title))
				.setMessage(mCameraActivity.getString(R.string.txt_content_no_network)).setPositiveButton(R.string.talkback_expandable_menu_settings, onRelease_Clicked)
				.setNegativeButton(R.string.camera_dialog_button_cancel, cancel_Clicked).setCancelable(true).create();
		IRotateDialogManager rotateDialogManager = getUIComponent(IRotateDialogManager.class);
		if (rotateDialogManager != null)
		{
			m_SettingDialogHandle = rotateDialogManager.showDialog(alert, m_DialogDismissListener, true);
			ret = true;
		} else
		{
			LOG.E(TAG, "jumpToSettings() -  Cannot find IRotateDialogManager interface");
			getComponent(IRotateDialogManager.class, new ComponentGetCallback<IRotateDialogManager>() {
				@Override
				public void onComponentGot(IRotateDialogManager component, Object userData){
					enter(m_EnterFlags, currentShoppingType.getValue(), "jumpToSettings");
				}
			});
		}

		return ret;
	}

	/**
	 * Index 1 starts SDK init, followed by the settings dialog if the network dropped meanwhile;
	 * any other index leaves the mode. If launching throws, the showing flag is cleared so the
	 * resume check can show the settings dialog.
	 */
	private void showUserAgreeDialog()
	{
		m_IsUserAgreeDialogShowing = true;
		String title;
		String message;
		String checkBoxText;

		title = getCameraActivity().getString(R.string.txt_title_enable_network_and_geo_tag);
		message = getCameraActivity().getString(R.string.txt_enable_network_and_geo_tag);
		checkBoxText = getCameraActivity().getString(R.string.txt_dont_ask_again);
		UserAgreeContent UserAgreeContent = new UserAgreeContent(title, message, checkBoxText, "", "");

		try
		{
			HtcUserAgreeDialog.launchUserAgreeDialog(mCameraActivity, new OnUserClickListener()
			{
				@Override
				public void onUserClick(int index)
				{
					m_IsUserAgreeDialogShowing = false;
					if (index == 1)
					{
						LOG.I("UserAgree", "result = " + index);

						initTaeSDK();
						
						if (m_IsNetWorkConnected == false)
							jumpToSettings();
					} else
					{
						LOG.I("UserAgree", "result = " + index);
						backToPrevMode();
					}
				}
			}, UserAgreeContent);
		}

		catch (Exception e)
		{
			LOG.E(TAG, "exception !!! " + e);
			m_IsUserAgreeDialogShowing = false;
		}
	}

	/**
	 * Updates m_IsNetWorkConnected as a side effect; the result is false when the connectivity
	 * service is missing or no active network is connected.
	 */
	final boolean checkNetwork(Context appContext)
	{
		LOG.V(TAG, "connected network info ****");
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null)
		{
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			result = networkInfo != null && networkInfo.isConnected();
			if (networkInfo != null)
				LOG.V(TAG, "connected network info:" + networkInfo);
	
		} else
		{
			LOG.E(TAG, "CONNECTIVITY_SERVICE not available");
		}
		m_IsNetWorkConnected = result;
		return result;
	}

	/**
	 * Clears both retry flags first so neither the menu listener nor the resume listener runs
	 * enter during the switch; without a recorded previous mode it uses the first mode in the
	 * list, and without a mode manager it does nothing.
	 */
	final void backToPrevMode()
	{
		LOG.V(TAG, "backToPrevMode -");
		m_leavingToSettings = false;
		m_reTryEnterShoppingCamera = false;
		ICaptureModeManager modeManager = getComponent(ICaptureModeManager.class);
		if (modeManager != null)
		{
			if (mPrevMode != null) {
				modeManager.setCaptureMode(mPrevMode);
			} else {
				LOG.W(TAG, "no previous Mode, enter default mode");
				modeManager.setCaptureMode(modeManager.captureModeList.getValue().get(0));
			}
			
		}
	}

	/**
	 * Asynchronous: success continues in initLandingService; failure passes the error text to
	 * showErrorToast and leaves the mode.
	 */
	final void initTaeSDK()
	{
		LOG.V(TAG, "------initTaeSDK-----");

		TaeSDK.setEnvIndex(1);

		TaeSDK.asyncInit(getCameraActivity(), new InitResultCallback()
		{
			@Override
			public void onSuccess()
			{

				LOG.W(TAG, "Shopping-----initTaeSDK----onSuccess()-------");
				initLandingService();
			}

			@Override
			public void onFailure(int code, String msg)
			{
				LOG.E(TAG, "Shopping-------onFailure----msg:" + msg + "  code:" + code);

				// Example: code 5 with message "x" becomes "Error#5,x".
				String info = "Error#" + code + "," + msg;
				showErrorToast(info);

				backToPrevMode();
			}
		});
	}

	/**
	 * After reporting, message 10004 with true goes to the controller, the same message
	 * startScanAnimation sends, so scanning resumes after a failed page open.
	 */
	final void onError(String errorMsg)
	{
		showErrorToast(errorMsg);

		sendMessage(mShoppingCameraController, 10004, true);
	}

	final void showErrorToast(String errorMsg)
	{
	}

	//SDK Init Complete
	final void initLandingService()
	{
		// The service is fetched once and kept; showShoppingPage may also reach this when SDK init
		// has not called it yet. The ready flag and message 10006 follow each call.
		if (mService == null)
			mService = TaeSDK.getService(MaService.class);
		isShoppingSDKinitReady.setValue(mPropertyOwnerKey,true);
		sendMessage(mShoppingCameraController, 10006);
		mVibratorService = (Vibrator) getCameraActivity().getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Starts only when the UI is built, message 1002 has arrived, no scan runs and the network was
	 * last seen connected; it sends 10004 with true to the controller and restarts the step
	 * counter.
	 */
	final void startScanAnimation()
	{
		if(m_IsUIInitialized && m_canStartAnimation && !(m_AnimationStarted) && m_IsNetWorkConnected){
			LOG.V(TAG, "startScanAnimation ******");
			LOG.V(TAG, "startScanAnimation -> resume shopping camera scan "+mShoppingCameraController);
			sendMessage(mShoppingCameraController, 10004, true);
			animationSteps = 0;
			m_AnimationStarted = true;
		}
	}

	private void openCaptureUI() {
		// Capture UI is left as it is here
		if (isShoppingCameraActive.getValue() && !getCameraActivity().isPreviewStarted.getValue())
		{
		}
    }

	/**
	 * The handle is kept so exit can restore the bar's visibility.
	 */
	private void hideCaptureUI() {
		m_CaptureBar = getCameraActivity().getComponentManager().getComponent(ICaptureBar.class);
		if (m_CaptureBar != null) {
			 m_HideCaptureBarHandle = m_CaptureBar.setCaptureBarVisibility(false);
		} else {
			m_RetryHideCaptureBar = true;
		}
	}

	/**
	 * Hides the result dialog through its handle; its dismiss listener then clears the handle and
	 * restarts the scan.
	 */
	public void DialogHinthide()
	{
		IRotateDialogManager rotateDialogManager = getCameraActivity().getComponentManager().getComponent(IRotateDialogManager.class);
		if (rotateDialogManager != null){
		  rotateDialogManager.hideDialog(m_ResultDialogHandle);
		}
	}
	
	/**
	 * Shows a QR result as a one-row list whose text is auto-linked; tapping the row closes the
	 * dialog. Each call builds a new ListView and adapter, while the dialog itself is rebuilt only
	 * when no result dialog handle is held.
	 */
	public void DialogHintPopUp (String QRDes)
	{
		final HTCCamera cameraActivity = getCameraActivity();
		List<String> options = new ArrayList<String>();
		m_DialogView = new ListView(cameraActivity);

		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, final long id)
			{
				m_Adapter.setCurrentSelected(position);
				DialogHinthide();
			}
		};
		options.add(QRDes);
		m_Adapter = new DialogHintAdapter(cameraActivity, options, true);
		m_DialogView.setAdapter(m_Adapter);
		m_DialogView.setOnItemClickListener(itemListener);

        // The list divider comes from the list style's attributes; the typed array is recycled
        // right after reading.
        TypedArray ta = cameraActivity.obtainStyledAttributes(com.htc.lib1.cc.R.m.HtcListView, R.styleable.HtcListView);
        Drawable divider = ta.getDrawable(1);
        ta.recycle();
        m_DialogView.setDivider(divider);

		LOG.V(TAG, "DialogHint popup");

		DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// Removes the list from the dialog's layout, clears the handle so the next popup
				// builds a new dialog, and restarts the scan.
				ViewGroup parent = (ViewGroup) m_DialogView.getParent();
				if (parent != null)
					parent.removeView(m_DialogView);
				m_ResultDialogHandle = null;
				startScanAnimation();
				LOG.V(TAG, "DialogHintPopUp() - onDismiss");
			}
		};

		DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				LOG.V(TAG, "DialogHintPopUp  - onShow");
			}
		};

		if (m_ResultDialogHandle == null)
			m_AnswerDialog = new HtcAlertDialog.Builder(cameraActivity).setTitle(R.string.default_capture_mode_barcode).setView(m_DialogView)
					.create();
		m_AnswerDialog.setOnShowListener(showListener);

		IRotateDialogManager rotateDialogManager = getUIComponent(IRotateDialogManager.class);
		if (rotateDialogManager != null)
		{
			m_ResultDialogHandle = rotateDialogManager.showDialog(m_AnswerDialog, dismissListener, true);
		} else
		{
			LOG.E(TAG, "onDeleteClicked() -  Cannot find IRotateDialogManager interface");
		}
	}
	
	/**
	 * Proceeds when active or when a menu-deferred enter is pending; otherwise it only logs. It
	 * tells the controller with 10003, gives back the capture bar, flash, geo-tag and capture
	 * settings, stops the scan and resets session state, then releases the portrait lock and hides
	 * the containers.
	 */
	@Override
	public void exit(int resumeFlags)
	{
		if ((isShoppingCameraActive.getValue() == false) && (m_reTryEnterShoppingCamera == false))
		{
			LOG.E(TAG, "exit() - already exit!");
			return;
		}
		// May link to the controller just to send the exit message, since enter could have stopped
		// before linking.
		if (linkToController())
			sendMessage(mShoppingCameraController, 10003, resumeFlags, 0, null);
        if(m_HideCaptureBarHandle != null) {
            m_CaptureBar.restoreCaptureBarVisibility(m_HideCaptureBarHandle, 1);
            m_HideCaptureBarHandle = null;
        }
		if (m_FlashDisabledHandle != null) {
			m_FlashController.enableFlash(m_FlashDisabledHandle);
			m_FlashDisabledHandle = null;
		}
		
		if (m_NeedToRestoreGeoTagSetting) 
			getSettings().setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, true);

		// re-enable capture ui
		if(m_DisableCaptureHandle !=null){
			
			mCameraActivity.enableCapture(m_DisableCaptureHandle);
			m_DisableCaptureHandle = null;
		}
		
		LOG.V(TAG, "exit()");
		
		stopAnimation();

		// Cleared so the next session's initializeUI rebuilds views and animations.
		m_IsUIInitialized = false;
		
		//reset all initialized variable
		mShoppingCameraController = null;
		m_AnimationStarted = false;
		m_canStartAnimation = false;
		m_leavingToSettings = false;
		m_IsNetWorkConnected = false;
		m_IsUserAgreeDialogShowing = false;
		m_reTryEnterShoppingCamera = false;
		m_SettingDialogHandle = null;
		m_ResultDialogHandle = null;
		m_NeedToRestoreGeoTagSetting =false;
		
		isShoppingCameraActive.setValue(mPropertyOwnerKey, false);
		isShoppingSDKinitReady.setValue(mPropertyOwnerKey,false);
		if (m_PreviewOverlay != null)
			m_PreviewOverlay.invalidateOverlay();
		
		// restore orientation after exit shopping camera
		controlRotationLock(false);
		
		showUI(m_IndicatorContainer, false, false);
		showUI(m_PowerMarkContainer, false, false);
	}
	
	/**
	 * Acts only when initialized and started; cancels and resets all four sets and zeroes the step
	 * counter so startScanAnimation can run again.
	 */
	final void stopAnimation(){

		if(m_IsUIInitialized && m_AnimationStarted){
			LOG.V(TAG, "stopAnimation ---");
			m_AnimationStarted = false;
			animationSteps = 0;
			animationSet_down.cancel();
			animationSet_up.cancel();
			animationSet_rotate.cancel();
			animationSet_show.cancel();
			animationSet_down.reset();
			animationSet_up.reset();
			animationSet_rotate.reset();
			animationSet_show.reset();
		}
	}

	/**
	 * Looks up the controller on the camera thread once and introduces this UI to it with message
	 * 10001 carrying this; later calls report the cached link. Returns false while the controller
	 * cannot be found.
	 */
	private boolean linkToController()
	{
		boolean bRet = false;
		if (mShoppingCameraController != null)
		{
			bRet = true;
		} else
		{
			mShoppingCameraController = getCameraThreadComponent(ShoppingCameraController.class);
			if (mShoppingCameraController != null)
			{
				sendMessage(mShoppingCameraController, 10001, 0, 0, this);
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Routes the last scan result: QR text goes to the hint dialog and stops the scan; express,
	 * product, TB_4G and anti-fake codes open the landing page; medicine codes open the medicine
	 * page. With a service present it then vibrates for 150 ms and raises
	 * EVENT_SHOPPING_PAGE_SHOWN, whatever the type.
	 */
	private void showShoppingPage(){ 		
		LOG.V(TAG, " showShoppingPage - start");
        // Fetches the service here if SDK init has not reached initLandingService yet; this also
        // obtains the vibrator used below.
        if (mService == null)
            initLandingService();
		if (mScanResult != null && mService != null) 
		{
			MaType type = mScanResult.getType();
			if (mUISettings == null) 
			{
				mUISettings = new TaeWebViewUiSettings();
			}
			if (type.equals(MaType.QR)) 
			{
				DialogHintPopUp(mScanResult.getText());
				stopAnimation();
			}
			else if (type.equals(MaType.EXPRESS) 
	    		|| type.equals(MaType.PRODUCT)
				|| type.equals(MaType.TB_4G) 
				|| type.equals(MaType.TB_ANTI_FAKE))
			{ 
				// Open failures go to mOpenFailCallback, which reports them and resumes scanning.
				mService.showLandingPage(getCameraActivity(),  mOpenFailCallback, null, mScanResult.getText());
				LOG.V(TAG, "  showShoppingPage - showLandingPage " + type + " : " + mScanResult.getText());
			}
			else if (type.equals(MaType.MEDICINE))
			{  
				mService.showMedicinePage(getCameraActivity(), mOpenFailCallback, null, mScanResult.getText());
				LOG.V(TAG, " showShoppingPage - showMedicinePage MEDICINE : " + mScanResult.getText()); 
			}
				
			mVibratorService.vibrate(150);
			raiseEvent(EVENT_SHOPPING_PAGE_SHOWN, EventArgs.EMPTY);
		}
		LOG.V(TAG, "showShoppingPage - end");
	}

	/**
	 * Step counter advanced by onAnimationEnd and zeroed by startScanAnimation and stopAnimation.
	 */
	private int animationSteps = 0;
	private AnimationSet animationSet_down;
	private AnimationSet animationSet_up;
	private AnimationSet animationSet_show;
	private AnimationSet animationSet_rotate;

	/**
	 * While a scan runs, each end advances the counter and wraps after 5: at 0 the case falls
	 * through to the increment, steps 1 to 4 go up by one, and at 5 the modulo gives 0 with a
	 * non-zero count, which resets it. Trace: 0, 1, 2, 3, 4, 5, 0.
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		LOG.V(TAG, "onAnimationEnd ---" + animationSteps);

			if (m_AnimationStarted)
			{
				int aniStep = (animationSteps % 5);
				switch (aniStep)
				{
				case 0:
					if (animationSteps != 0)
					{
						animationSteps=0;
						break;
					}
				case 1:
					animationSteps++;
					break;
				case 2:
					animationSteps++;
					break;
				case 3:
					animationSteps++;
					break;
				case 4:
					animationSteps++;
					break;
				default:
					animationSteps = 0;
				}
			}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		LOG.V(TAG, "onAnimationStart +++");
	}

	/**
	 * Adapter over a list of strings for the result dialog; each row shows its string in an
	 * auto-linked text view.
	 */
	@SuppressLint("InflateParams")
	class DialogHintAdapter extends BaseAdapter
	{
		protected class ItemViewInfo
		{
			public TextView description;
		}
		private String TAG = "DialogHintAdapter";
		private final HTCCamera m_CameraActivity;
		private List<String> m_OptionList;
		private int m_currentSelectedItem;
		private boolean m_hasdescription;

		public DialogHintAdapter(final HTCCamera cameraActivity, List<String> options, boolean description)
		{
			m_CameraActivity = cameraActivity;
			// A null list becomes an empty one, so getCount returns 0 instead of failing.
			m_OptionList = (options == null) ? new ArrayList<String>() : options;
			m_hasdescription = description;
			// Selection starts at 1 when a description row exists, else 0; only setCurrentSelected
			// changes it.
			m_currentSelectedItem = m_hasdescription ? 1 : 0;
		}

		public int getCount()
		{
			return this.m_OptionList.size();
		}

		public Object getItem(int position)
		{
			return this.m_OptionList.get(position);
		}

		public long getItemId(int position)
		{
			// Row ids are the strings' hash codes, so equal strings share an id.
			return this.m_OptionList.get(position).hashCode();
		}

		@Override
		public int getViewTypeCount()
		{
			// With a description there are two view types: position 0 (or below) is type 1, the
			// rest type 0.
			return (m_hasdescription == false) ? 1 : 2;
		}

		@Override
		public int getItemViewType(int position)
		{
			return ((position <= 0) && (m_hasdescription == true)) ? 1 : 0;
		}

		/**
		 * Inflates and binds a row only when no recycled view is given; a recycled view is
		 * returned as it is.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View itemView = convertView;
			ItemViewInfo itemInfo = null;

			if (itemView == null)
			{
				if (itemView == null)
				{
					itemView = m_CameraActivity.getLayoutInflater().inflate(R.layout.dialog_hint_popup, null);
					itemInfo = new ItemViewInfo();
					itemInfo.description = (TextView) itemView.findViewById(R.id.dialog_hint_popup);
				}

				itemInfo.description.setText(this.m_OptionList.get(position));
				// Mask 1 is Linkify.WEB_URLS, so web addresses in the text become links, and
				// LinkMovementMethod makes them clickable.
				itemInfo.description.setAutoLinkMask(1);
				itemInfo.description.setMovementMethod(LinkMovementMethod.getInstance());
				itemInfo.description.setVisibility(View.VISIBLE);

				setBackgroundForView(itemView);
				itemView.setTag(itemInfo);
				return itemView;
			}
			return itemView;

		}

		public void setBackgroundForView(View itemView)
		{
			itemView.setBackgroundResource(R.drawable.background);
		}

		public void setCurrentSelected(int position)
		{
			m_currentSelectedItem = position;
		}

	}
	
	/**
	 * Formats code and message the same way as SDK init failures and hands them to onError, which
	 * also resumes scanning.
	 */
	private FailureCallback mOpenFailCallback = new FailureCallback() {
        @Override
        public void onFailure(int code, String msg) {
                LOG.E(TAG, " open Page fail :" + code + " :" + msg);
                String info = "Error#" + code + "," + msg;
                ShoppingCameraUI.this.onError(info);
        }
	};
      
}
