/*
 * Drives the on-screen side of sweep panorama capture for the camera activity. enterPanoramaMode
 * links to the PanoramaController2 camera-thread component, swaps in a photo resolution provider,
 * disables flash, the self-timer, fast shot-to-shot and the capture bar, then builds and opens the
 * capture UI; the normal exitPanoramaMode path gives these back through the handles stored on
 * entry. handleMessage routes incoming messages to handlers for frames, direction lock, stitching,
 * abort, errors and thumbnails, while the capture button, keys and activity property callbacks
 * start and stop a sweep. isPanoramaActive gates nearly every path, and m_IsCapturing tracks
 * whether a sweep is running.
 */
package com.htc.camera.component;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.camera.CaptureHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IBubbleToastManager;
import com.htc.camera.ICaptureBar;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IFlashController;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.LOG;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.Resolution;
import com.htc.camera.TakingPictureState;
import com.htc.camera.ToastComponent;
import com.htc.camera.UIState;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.event.Event;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.panorama.IPanoramaController;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.ISwitchCameraCarouselUI;
import com.htc.camera.ui.IThumbnailImageButton;
import com.htc.camera.ui.ThumbnailImageEventArgs;
import com.htc.camera.widget.CaptureBarButton;
import com.htc.camera.widget.ColorMultiplyImageView;
import com.htc.camera.widget.ColorMultiplyRenderer;
import com.htc.camera.widget.PanoramaIndicatorView;
import com.htc.camera.widget.PanoramaObject;
import com.htc.camera.widget.SweepPanoramaThumbnailView;
import com.htc.lib1.useragree.R;

public final class PanoramaUI2 extends IPanoramaController {
	private View m_ArrowsContainer;

	/**
	 * Handle of the hint bubble toast; it is null when no toast from showHintToast is open, which
	 * keeps showHintToast from opening a second one.
	 */
	private Handle m_BubbleToastHandle;

	private IBubbleToastManager m_BubbleToastManager;

	private ICaptureBar m_CaptureBar;

	private CaptureBarButton m_CaptureButton;

	private ImageView m_CenterIndicatorView;

	/**
	 * Handle returned by disableFastShotToShot; updateFastShotToShotMode keeps at most one of
	 * these alive.
	 */
	private Handle m_DisableFastShotToShotHandle;

	private IFlashController m_FlashController;

	/**
	 * Set while flash is disabled by this class; exitPanoramaMode passes it back to enableFlash
	 * and clears it.
	 */
	private Handle m_FlashDisabledHandle;

	/**
	 * Set while the capture bar is hidden on entry; restored and cleared on a normal exit.
	 */
	private Handle m_HideCaptureBarHandle;

	private View m_InitDirectionToast;

	/**
	 * True between openCaptureUI and closeCaptureUI, so repeated open requests from several
	 * property callbacks only show the UI once.
	 */
	private boolean m_IsCaptureUIOpen;

	/**
	 * When set, exitPanoramaMode only restores the resolution provider and clears
	 * isPanoramaActive, leaving the rest of the UI and controller untouched.
	 */
	private boolean m_IsInternalExit;

	/**
	 * Guards initializeUI so the extra content view is inflated and added to the preview layout
	 * only once.
	 */
	private boolean m_IsUIInitialized;

	private ImageView m_LeftArrow;

	private Handle m_ProcessingDialogHandle;

	private PanoramaResolutionProvider m_ResolutionProvider;

	private Handle m_ResolutionProviderHandle;

	private ISwitchCameraCarouselUI m_SwitchCameraCarouselUI;

	/**
	 * The dimension fields below are read once in initializeOverride; only the single-thumb sizes,
	 * border width and portrait bottom margin are used to size the sweep strip in
	 * onIntermediatePhoto.
	 */
	private int m_ThumbnailWidth;

	private int m_ThumbnailWidth_portrait;

	private int m_ThumbnailBottom_margin;

	private int m_SingleThumbWidth;

	private int m_SingleThumbHeight;

	private int m_ThumbnailHeight_portrait;

	private int m_ThumbnailHeight;

	private int m_SingleThumbnailWidth_portrait;

	private int m_SingleThumbnailHeight_portrait;

	private int m_ThumbnailBorder_Width;

	private ImageView m_panorama_spinner_line;

	/**
	 * Mirrors the activity's hasPopupBubble; while true the hint toast is not shown when the
	 * capture UI opens.
	 */
	boolean m_hasPopup;

	/**
	 * Set by onError and cleared by onCloseErrorToast or closeCaptureUI; while set, openCaptureUI
	 * skips the hint toast so it does not cover the error toast.
	 */
	private boolean m_HasError = false;

	/**
	 * Limits the how-to hint to once per capture-UI session; closeCaptureUI resets it.
	 */
	private boolean m_HintShowed = false;

	/**
	 * True from the first intermediate frame (frame id 0) until stopCapture or onStitchStarted;
	 * stopCapture and onError use it to decide whether a sweep is running.
	 */
	boolean m_IsCapturing;

	boolean m_IsCapturingFrame;

	/**
	 * Set when the touch-down that starts a capture succeeds, so the matching touch-up is
	 * swallowed instead of stopping the sweep it just started.
	 */
	boolean m_IsCaptureButtonPressedBeforeCapture;

	/**
	 * Set when the user picks a resolution while panorama is active; exitPanoramaMode then asks
	 * the resolution manager to sync that choice back (1) instead of not doing so (0).
	 */
	boolean m_IsResolutionSyncBackNeeded;

	PanoramaController2 m_PanoramaController;

	RotateRelativeLayout m_ReviewImageContainer;

	ImageView m_ReviewImageView;

	PanoramaIndicatorView m_SweepIndicator;

	View m_SweepIndicatorContainer;

	private ColorMultiplyImageView m_SweepIndicatorCircle;

	private SweepPanoramaThumbnailView m_SweepPanoramaThumb;

	private RotateRelativeLayout m_SweepThumbContainer;

	/**
	 * Auto inflation is disabled, so the views are only built in initializeUI when panorama mode
	 * is first entered with a base layout available.
	 */
	public PanoramaUI2(final HTCCamera activity) {
		super("Panorama UI2", true, activity, false);
		setBaseLayoutId(2131689671);
		disableAutoInflateView();
	}

	/**
	 * Resets per-session state: the hint may show again on the next open, and the pending message
	 * 103 is removed so a stale error-toast close does not run after the UI has closed.
	 */
	final void closeCaptureUI() {
		if (this.isPanoramaActive.getValue().booleanValue()) {
			this.m_HintShowed = false;
			removeMessages(103);
			this.m_HasError = false;
			this.m_IsCaptureUIOpen = false;
		}
	}

	public void enterPanoramaMode(final int cameraId) {
		this.enterPanoramaMode(cameraId, false);
	}

	/**
	 * isOpenUI forces the full entry sequence even when already active; the isPreviewStarted
	 * callback uses this to finish an entry that could not link to the controller earlier.
	 */
	public void enterPanoramaMode(final int cameraId, final boolean isOpenUI) {
		LOG.V(this.TAG, "enterPanoramaMode() - start");
		if (!isOpenUI && this.isPanoramaActive.getValue().booleanValue()) {
			LOG.V(this.TAG, "enterPanoramaMode() - Already entered");
		} else {
			// The active flag is set before linking, so if linkToController fails the flag stays
			// true with m_PanoramaController null, which is exactly the state the isPreviewStarted
			// callback checks to retry entry.
			this.isPanoramaActive.setValue(this.propertyOwnerKey, Boolean.valueOf(true));

			final HTCCamera activity = getCameraActivity();
			if (this.linkToController()) {
				// Message 1 with the camera id in arg1 goes to the controller first, before any UI
				// is shown.
				sendMessage(this.m_PanoramaController, 1, cameraId, 0, null);

				// The resolution provider is installed only once; a non-null handle means it is
				// already in place from an earlier entry.
				if (this.m_ResolutionProvider != null && this.m_ResolutionProviderHandle == null) {
					final ICaptureResolutionManager resolutionManager = getCameraThreadComponent(ICaptureResolutionManager.class);
					if (resolutionManager != null) {
						this.m_ResolutionProviderHandle = resolutionManager.setPhotoResolutionProvider(this.m_ResolutionProvider, 1);
						if (this.m_ResolutionProviderHandle != null) {
							LOG.V(this.TAG, "enterPanoramaMode() - Resolution provider changed");
						} else {
							LOG.E(this.TAG, "enterPanoramaMode() - Cannot change resolution provider");
						}
					} else {
						LOG.E(this.TAG, "enterPanoramaMode() - No ICaptureResolutionManager interface");
					}
				}
				// The UI components are looked up on every entry rather than cached at
				// initialization, so later steps and exitPanoramaMode use the instances present
				// now.
				this.m_BubbleToastManager = getUIComponent(IBubbleToastManager.class);
				this.m_CaptureBar = getUIComponent(ICaptureBar.class);
				this.m_FlashController = getUIComponent(IFlashController.class);
				this.m_SwitchCameraCarouselUI = getUIComponent(ISwitchCameraCarouselUI.class);

				// Zoom is locked only when the controller reports that zooming is not supported
				// during panorama; exitPanoramaMode unlocks under the same test.
				if (!PanoramaController2.isZoomingSupported()) {
					activity.lockZoom();
				}
				// initializeUI must run before openCaptureUI, because openCaptureUI reads the
				// sweep indicator and capture button that initializeUI binds.
				initializeUI();
				openCaptureUI();

				if (this.m_FlashController != null) {
					this.m_FlashDisabledHandle = this.m_FlashController.disableFlash();
				}
				activity.disableSelfTimer();
				if (this.m_CaptureBar != null) {
					this.m_HideCaptureBarHandle = this.m_CaptureBar.setCaptureBarVisibility(false);
				}
				updateFastShotToShotMode();
				LOG.V(this.TAG, "enterPanoramaMode() - end");
			} else {
				LOG.W(this.TAG, "enter() - Cannot linke to controller, enter later");
			}
		}
	}

	/**
	 * Undoes enterPanoramaMode in roughly reverse order; calling it when already inactive only
	 * logs an error.
	 */
	public void exitPanoramaMode(final int cameraId) {
		LOG.V(this.TAG, "exitPanoramaMode() - start");
		if (!this.isPanoramaActive.getValue().booleanValue()) {
			LOG.E(this.TAG, "Re-exit panorama mode");
		} else {
			if (this.m_ResolutionProviderHandle != null) {
				final ICaptureResolutionManager resolutionManager = getCameraThreadComponent(ICaptureResolutionManager.class);
				if (resolutionManager != null) {
					// The sync-back flag decides whether the resolution chosen during panorama is
					// carried back to the previous provider (1) or discarded (0).
					final boolean needSyncBack = this.m_IsResolutionSyncBackNeeded;
					resolutionManager.restorePhotoResolutionProvider(this.m_ResolutionProviderHandle, needSyncBack ? 1 : 0);
					LOG.V(this.TAG, "exitPanoramaMode() - Resolution provider restored");
				} else {
					LOG.E(this.TAG, "exitPanoramaMode() - No ICaptureResolutionManager interface");
				}
				this.m_ResolutionProviderHandle = null;
				this.m_IsResolutionSyncBackNeeded = false;
			}
			// The internal-exit path returns after only the resolution restore, so flash,
			// self-timer, zoom, capture bar and controller exit stay as they were; the flag is
			// one-shot and cleared here.
			if (this.m_IsInternalExit) {
				LOG.V(this.TAG, "Panorama InternalExit, return directly");
				this.m_IsInternalExit = false;
				this.isPanoramaActive.setValue(this.propertyOwnerKey, Boolean.valueOf(false));
			} else {
				closeCaptureUI();
				hideSweepIndicator();
				hideThumbnailBar();

				final HTCCamera activity = getCameraActivity();
				if (this.m_FlashDisabledHandle != null) {
					this.m_FlashController.enableFlash(this.m_FlashDisabledHandle);
					this.m_FlashDisabledHandle = null;
				}
				activity.enableSelfTimer();

				// The active flag is cleared before updateFastShotToShotMode runs below, which
				// makes that call release the fast shot-to-shot handle instead of taking a new
				// one.
				this.isPanoramaActive.setValue(this.propertyOwnerKey, Boolean.valueOf(false));
				if (this.m_PanoramaController != null) {
					// Message 2 with the camera id tells the linked controller to leave panorama
					// mode.
					sendMessage(this.m_PanoramaController, 2, cameraId, 0, null);
				} else {
					LOG.E(this.TAG, "Cannot exit panorama mode because there is no panorama controller");
				}

				if (!PanoramaController2.isZoomingSupported()) {
					activity.unlockZoom();
				}

				collapseContentLayout();

				if (this.m_HideCaptureBarHandle != null) {
					this.m_CaptureBar.restoreCaptureBarVisibility(this.m_HideCaptureBarHandle, 1);
					this.m_HideCaptureBarHandle = null;
				}

				updateFastShotToShotMode();
				LOG.V(this.TAG, "exitPanoramaMode() - end");
			}
		}
	}

	@Override
	protected int getContentLayoutID() {
		return 2130968664;
	}

	/**
	 * Reads the current device orientation from the rotation manager, or uses 0 when that
	 * component is absent, and converts it with the overload below.
	 */
	private int getVirtualDeviceOrientation() {
		int deviceOrientation = 0;
		final IUIRotationManager rm = getUIComponent(IUIRotationManager.class);
		if (rm != null) {
			deviceOrientation = rm.getAvailableDeviceOrientation();
		}
		return getVirtualDeviceOrientation(deviceOrientation);
	}

	/**
	 * Snaps an orientation in degrees to the nearest multiple of 90 when it is within 4 degrees of
	 * one, then offsets it by the UI's rotation relative to Landscape. For example, 93 gives
	 * remainder 3 and becomes 90; 357 gives remainder 87, distance 3 to 90, so it becomes 360 and
	 * is folded to 0; 45 is left at 45. The UI offset is (surfaceRotation of the current rotation
	 * minus that of Landscape) times 90, and a negative sum has 360 added once.
	 */
	final int getVirtualDeviceOrientation(final int deviceOrientation) {
		int ret = deviceOrientation;
		int parallel = deviceOrientation % 90;
		if (parallel <= 4) {
			ret -= parallel;
		} else if ((parallel = Math.abs(parallel - 90)) <= 4) {
			ret += parallel;
			if (ret % 360 == 0) {
				ret = 0;
			}
		}

		ret += (getUIRotation().surfaceRotation - UIRotation.Landscape.surfaceRotation) * 90;

		if (ret < 0) {
			ret += 360;
		}
		return ret;
	}

	/**
	 * Routes messages by what: 6 frame (arg1 frame id, obj bitmap), 9 direction lock, 10 stitch
	 * start (obj Boolean error flag), 11 stitch done, 12 abort, 13 review bitmap, 14 a two-element
	 * array of thumbnail bitmap and PanoramaObject, 101 show thumbnail strip, 102 error, and the
	 * timed 103 and 104 posted by this class.
	 */
	@Override
	protected void handleMessage(final Message msg) {
		switch (msg.what) {
			case 6:
				onIntermediatePhoto(msg.arg1, (Bitmap) msg.obj);
				break;
			case 9:
				onDirectionLocked(msg.arg1);
				break;
			case 10:
				onStitchStarted((Boolean) msg.obj);
				break;
			case 11:
				onStitchCompleted((CaptureHandle) msg.obj);
				break;
			case 12:
				onAborted((CaptureHandle) msg.obj);
				break;
			case 13:
				onReviewImageCreated((Bitmap) msg.obj);
				break;
			case 14:
				final Object[] ary = (Object[]) msg.obj;
				final Bitmap thumb = (Bitmap) ary[0];
				final PanoramaObject pano = (PanoramaObject) ary[1];
				// If either the view or the bitmap is missing the thumbnail update is skipped,
				// leaving the strip as it was.
				if (this.m_SweepPanoramaThumb == null || thumb == null) {
					LOG.W(this.TAG, "Failed to create panorama thumbnail");
				} else {
					this.m_SweepPanoramaThumb.setPanoramaObject(pano);
					this.m_SweepPanoramaThumb.setThumbnailBitmap(thumb);
					this.m_SweepPanoramaThumb.invalidate();
				}
				break;
			case 101:
				if (this.m_SweepThumbContainer != null) {
					this.m_SweepThumbContainer.setVisibility(View.VISIBLE);
				}
				hideToast();
				break;
			case 102:
				onError((PanoramaController2.ErrorType) msg.obj);
				break;
			case 103:
				onCloseErrorToast();
				break;
			case 104:
				hideToast();
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}

	/**
	 * Stops the arrow animation as well as hiding it, so the AnimationDrawable does not keep
	 * running while invisible.
	 */
	private void hideArrows() {
		if (this.m_LeftArrow != null) {
			this.m_LeftArrow.setVisibility(View.GONE);
			((AnimationDrawable) this.m_LeftArrow.getDrawable()).stop();
		}
	}

	/**
	 * The drawable is detached first and then stopped if it animates; a non-animated or null
	 * drawable is simply dropped.
	 */
	private void hideCenterIndicator() {
		if (this.m_CenterIndicatorView != null) {
			final Drawable drawable = this.m_CenterIndicatorView.getDrawable();
			this.m_CenterIndicatorView.setImageDrawable(null);
			if (drawable instanceof AnimationDrawable) {
				((AnimationDrawable) drawable).stop();
			}
		}
	}

	/**
	 * When the review container is visible it is hidden through showUI and the bitmap is released
	 * from the Runnable passed to it; otherwise the release happens immediately, since nothing is
	 * on screen.
	 */
	final void hideReviewScreen() {
		if (this.m_ReviewImageContainer != null) {
			if (this.m_ReviewImageContainer.getVisibility() == View.VISIBLE) {
				showUI(this.m_ReviewImageContainer, false, true, new Runnable() {
					@Override
					public void run() {
						ImageUtility.recycleDrawable(PanoramaUI2.this.m_ReviewImageView.getDrawable());
						PanoramaUI2.this.m_ReviewImageView.setImageDrawable(null);
						PanoramaUI2.this.m_ReviewImageView.setVisibility(View.INVISIBLE);
					}
				});
			} else {
				ImageUtility.recycleDrawable(this.m_ReviewImageView.getDrawable());
				this.m_ReviewImageView.setImageDrawable(null);
				this.m_ReviewImageView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Resetting the indicator direction to 0 clears the direction locked during the last sweep
	 * before the next capture.
	 */
	private void hideSweepIndicator() {
		if (this.m_SweepIndicatorContainer != null) {
			this.m_SweepIndicatorContainer.setVisibility(View.GONE);
			this.m_SweepIndicator.setPanoramaDirection(0);
		}
	}

	/**
	 * The strip is made INVISIBLE rather than GONE, and its content is reset so the next sweep
	 * starts empty.
	 */
	final void hideThumbnailBar() {
		if (this.m_SweepThumbContainer != null) {
			this.m_SweepThumbContainer.setVisibility(View.INVISIBLE);
		}
		if (this.m_SweepPanoramaThumb != null) {
			this.m_SweepPanoramaThumb.reset();
		}
	}

	@Override
	protected void initializeOverride() {
		super.initializeOverride();

		final Resources res = getCameraActivity().getResources();
		this.m_ThumbnailWidth = res.getDimensionPixelSize(2131231147);
		this.m_ThumbnailWidth_portrait = res.getDimensionPixelSize(2131231146);
		this.m_ThumbnailHeight_portrait = res.getDimensionPixelSize(2131231145);
		this.m_ThumbnailHeight = res.getDimensionPixelSize(2131231144);
		this.m_SingleThumbWidth = res.getDimensionPixelSize(2131231275);
		this.m_SingleThumbHeight = res.getDimensionPixelSize(2131231272);
		this.m_ThumbnailBorder_Width = res.getDimensionPixelSize(2131231276);
		this.m_SingleThumbnailHeight_portrait = res.getDimensionPixelSize(2131231273);
		this.m_SingleThumbnailWidth_portrait = res.getDimensionPixelSize(2131231274);
		this.m_ThumbnailBottom_margin = res.getDimensionPixelSize(2131231150);
		registerEventListeners();
		setupPropertyChangedCallbacks();
		this.m_hasPopup = getCameraActivity().hasPopupBubble.getValue().booleanValue();
	}

	/**
	 * prepareContentLayout runs on every call, but the views are bound only on the first call that
	 * gets a non-null base layout. The capture-bar views come from the base layout, while review,
	 * arrows and sweep indicator come from a second layout inserted at index 0 of the preview
	 * content layout, so they sit beneath its existing children.
	 */
	private void initializeUI() {
		final View baseLayout = prepareContentLayout();
		if (!this.m_IsUIInitialized) {
			if (baseLayout == null) {
				LOG.W(this.TAG, "initializeUI() - baseLayout is null");
			} else {
				final View parent = getCameraActivity().getFullScreenCaptureUiContainer().findViewById(R.id.preview_content_layout);
				final View contentView = getCameraActivity().getLayoutInflater().inflate(2130968665, null);
				final ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
				// The inserted view copies the preview layout's own layout params so it covers the
				// same area.
				contentView.setLayoutParams(new ViewGroup.LayoutParams(parentParams));

				((ViewGroup) parent).addView(contentView, 0);

				this.m_ReviewImageContainer = (RotateRelativeLayout) contentView.findViewById(R.id.review_img_container);
				this.m_ReviewImageView = (ImageView) this.m_ReviewImageContainer.findViewById(R.id.review_img_view);
				this.m_ArrowsContainer = contentView.findViewById(R.id.panorama_capture_bar_arrows_container);
				this.m_LeftArrow = (ImageView) this.m_ArrowsContainer.findViewById(R.id.panorama_capture_bar_arrows_left_arrow);
				this.m_SweepIndicatorContainer = contentView.findViewById(R.id.sweep_indicator_container);
				this.m_SweepIndicator = (PanoramaIndicatorView) this.m_SweepIndicatorContainer.findViewById(R.id.sweep_indicator_bottom);
				this.m_SweepIndicatorCircle = (ColorMultiplyImageView) this.m_SweepIndicatorContainer.findViewById(R.id.sweep_indicator_circle);
				this.m_panorama_spinner_line = (ImageView) this.m_SweepIndicatorContainer.findViewById(R.id.panorama_spinner_line);
				if (this.m_SweepIndicatorCircle != null) {
					this.m_SweepIndicatorCircle.setMultiplyColor(ColorMultiplyRenderer.getCategoryColor(getCameraActivity()));
					this.m_SweepIndicatorCircle.applyColorMultiplication(true);
				}
				((RotateRelativeLayout) this.m_ArrowsContainer.getParent()).setRotation(UIRotation.Landscape);
				((RotateRelativeLayout) this.m_SweepIndicatorContainer).setRotation(UIRotation.Landscape);
				this.m_SweepThumbContainer = (RotateRelativeLayout) baseLayout.findViewById(R.id.panorama_capture_bar_sweep_thumb_container);
				this.m_SweepPanoramaThumb = (SweepPanoramaThumbnailView) baseLayout.findViewById(R.id.panorama_sweep_thumbnail);
				// When the thumbnail strip reports its length limit, message 100 goes to the
				// controller, if linked.
				this.m_SweepPanoramaThumb.addLengthLimitCallback(new SweepPanoramaThumbnailView.LengthLimitListener() {
					@Override
					public void onLengthLimitReached() {
						LOG.V(PanoramaUI2.this.TAG, "Length limit is reached.");
						if (PanoramaUI2.this.m_PanoramaController != null) {
							sendMessage(PanoramaUI2.this.m_PanoramaController, 100);
						}
					}
				});
				this.m_CaptureButton = (CaptureBarButton) baseLayout.findViewById(R.id.panorama_capture_bar_capture_button);
				this.m_CaptureButton.setIconResource(2130837646);
				this.m_CaptureButton.setStaticIconResource(2130837724);
				// Tap to start, tap again to stop: ACTION_DOWN (0) starts a capture when none is
				// running, and the ACTION_UP (1) of that same tap is swallowed via
				// m_IsCaptureButtonPressedBeforeCapture; the next tap's up calls stopCapture. A
				// touch that leaves the button clears the flag and returns false, so its up is not
				// treated as a stop.
				this.m_CaptureButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View view, final MotionEvent event) {
						boolean ret;
						final float x = event.getX();
						final float y = event.getY();
						// Only handle touches that stay inside the button bounds
						if (!(x < 0.0F) && !(x > view.getWidth()) && !(y < 0.0F) && !(y > view.getHeight())) {
							switch (event.getAction()) {
								case 0:
									if (!PanoramaUI2.this.m_IsCapturing
											&& getCameraActivity().takePicture("Press panorama capture button")) {
										PanoramaUI2.this.m_IsCaptureButtonPressedBeforeCapture = true;
									}
									break;
								case 1:
									if (PanoramaUI2.this.m_IsCaptureButtonPressedBeforeCapture) {
										PanoramaUI2.this.m_IsCaptureButtonPressedBeforeCapture = false;
									} else {
										stopCapture();
									}
									break;
								default:
									break;
							}
							ret = true;
						} else {
							PanoramaUI2.this.m_IsCaptureButtonPressedBeforeCapture = false;
							ret = false;
						}
						return ret;
					}
				});
				// Applies the current UI rotation to the capture button once the views are bound.
				rotateView(this.m_CaptureButton, getUIRotation(), 0);
				this.m_IsUIInitialized = true;
			}
		}
	}

	/**
	 * The sweep indicator's base degree is 270 in portrait and 180 in landscape, matching the
	 * rotation applied to the spinner line and arrows.
	 */
	private void rotateToPortrait(final boolean portrait) {
		if (portrait) {
			rotateView(this.m_panorama_spinner_line, UIRotation.Landscape, UIRotation.Portrait, 0);
			rotateView(this.m_ArrowsContainer, UIRotation.Landscape, UIRotation.Portrait, 0);
			if (this.m_SweepIndicator != null) {
				this.m_SweepIndicator.setBaseDegree(270);
			}
		} else {
			rotateView(this.m_panorama_spinner_line, UIRotation.Portrait, UIRotation.Landscape, 0);
			rotateView(this.m_ArrowsContainer, UIRotation.Portrait, UIRotation.Landscape, 0);
			if (this.m_SweepIndicator != null) {
				this.m_SweepIndicator.setBaseDegree(180);
			}
		}
	}

	@Override
	protected void onUIRotationChanged(final UIRotation fromRotation, final UIRotation toRotation) {
		rotateToPortrait(toRotation.isPortrait());
		rotateView(this.m_CaptureButton, toRotation);
	}

	/**
	 * During a fake rotation the spinner line and indicator follow the target rotation, while the
	 * capture button is rotated back to fromRotation.
	 */
	@Override
	protected void onEnteringFakeUIRotation(final UIRotation fromRotation, final UIRotation toRotation) {
		if (toRotation.isLandscape()) {
			rotateView(this.m_panorama_spinner_line, UIRotation.Portrait, UIRotation.Landscape, 0);
			if (this.m_SweepIndicator != null) {
				this.m_SweepIndicator.setBaseDegree(180);
			}
		} else {
			rotateView(this.m_panorama_spinner_line, UIRotation.Landscape, UIRotation.Portrait, 0);
			if (this.m_SweepIndicator != null) {
				this.m_SweepIndicator.setBaseDegree(270);
			}
		}
		rotateView(this.m_CaptureButton, fromRotation, 0);
	}

	/**
	 * On leaving a fake rotation the capture button is rotated to toRotation, matching
	 * onUIRotationChanged.
	 */
	@Override
	protected void onExitingFakeUIRotation(final UIRotation fromRotation, final UIRotation toRotation) {
		if (toRotation.isLandscape()) {
			rotateView(this.m_panorama_spinner_line, UIRotation.Portrait, UIRotation.Landscape, 0);
			if (this.m_SweepIndicator != null) {
				this.m_SweepIndicator.setBaseDegree(180);
			}
		} else {
			rotateView(this.m_panorama_spinner_line, UIRotation.Landscape, UIRotation.Portrait, 0);
			if (this.m_SweepIndicator != null) {
				this.m_SweepIndicator.setBaseDegree(270);
			}
		}
		rotateView(this.m_CaptureButton, toRotation);
	}

	/**
	 * Returns false, leaving m_PanoramaController null, when the controller component is not yet
	 * available; otherwise links this object to it.
	 */
	private boolean linkToController() {
		boolean success = false;
		this.m_PanoramaController = getCameraThreadComponent(PanoramaController2.class);
		if (this.m_PanoramaController != null) {
			this.m_PanoramaController.link(this);
			success = true;
		}
		return success;
	}

	/**
	 * Clears the capture visuals and hands the capture handle back to the activity so the
	 * taking-picture sequence ends.
	 */
	private void onAborted(final CaptureHandle handle) {
		showUI(this.m_CaptureButton, false, false);
		this.m_IsCaptureButtonPressedBeforeCapture = false;
		hideThumbnailBar();
		hideCenterIndicator();

		getCameraActivity().completeTakingPicture(handle);
	}

	/**
	 * After the sweep direction is fixed, the arrows are replaced by the sweep indicator and the
	 * thumbnail strip is told which way to grow.
	 */
	private void onDirectionLocked(final int direction) {
		hideArrows();
		showUI(this.m_SweepIndicatorContainer, true, false);
		hideToast();
		if (this.m_SweepPanoramaThumb != null) {
			this.m_SweepPanoramaThumb.setMovingDirection(direction);
		}
		if (this.m_SweepThumbContainer != null) {
			this.m_SweepThumbContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every frame resets the screen-saver timer, but only frame 0, while the activity is not
	 * paused, marks the sweep as started and lays out the thumbnail strip for the current
	 * rotation.
	 */
	private void onIntermediatePhoto(final int frameId, final Bitmap thumbnail) {
		getCameraActivity().resetScreenSaveTimer();
		if (frameId == 0 && !getCameraActivity().isActivityPaused.getValue().booleanValue()) {
			this.m_IsCapturing = true;
			if (this.m_SweepThumbContainer != null) {
				this.m_SweepThumbContainer.setRotation(getUIRotation());
			}
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (getUIRotation().isLandscape()) {
				layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_s) * 3;
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// The strip width is one thumb width times MAX_FRAME_COUNT; with a 40 px thumb and
				// a count of 10 it would be 400 px, and the height adds the border width to the
				// thumb height.
				layoutParams.width = (int) (this.m_SingleThumbWidth * PanoramaController2.MAX_FRAME_COUNT);
				layoutParams.height = this.m_SingleThumbHeight + this.m_ThumbnailBorder_Width;
				this.m_SweepPanoramaThumb.setLayoutParams(layoutParams);
			} else {
				layoutParams.bottomMargin = this.m_ThumbnailBottom_margin;
				layoutParams.width = (int) (this.m_SingleThumbnailWidth_portrait * PanoramaController2.MAX_FRAME_COUNT);
				layoutParams.height = this.m_SingleThumbnailHeight_portrait + this.m_ThumbnailBorder_Width;
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				this.m_SweepPanoramaThumb.setLayoutParams(layoutParams);
			}
			this.m_SweepPanoramaThumb.setUiRotation(getUIRotation());
			showArrows();
		}
	}

	/**
	 * The bitmap is kept only while the activity is active, panorama is on and the review views
	 * exist; otherwise it is recycled at once so the unused bitmap is released.
	 */
	private void onReviewImageCreated(final Bitmap thumbnail) {
		if (!getCameraActivity().isIdleOrPaused() && this.isPanoramaActive.getValue().booleanValue() && this.m_ReviewImageContainer != null) {
			this.m_ReviewImageView.setImageBitmap(thumbnail);
		} else if (thumbnail != null) {
			thumbnail.recycle();
		}
	}

	/**
	 * Closes the processing dialog opened in onStitchStarted, if any, before completing the
	 * picture with the handle.
	 */
	private void onStitchCompleted(final CaptureHandle handle) {
		LOG.V(this.TAG, "onStitchCompleted()");
		if (this.m_ProcessingDialogHandle != null) {
			final ProcessingDialogComponent mgr = getUIComponent(ProcessingDialogComponent.class);
			if (mgr != null) {
				mgr.closeProcessingDialog(this.m_ProcessingDialogHandle);
			} else {
				LOG.E(this.TAG, "onStitchCompleted() - No IProcessingDialogManager interface");
			}
			this.m_ProcessingDialogHandle = null;
		}
		getCameraActivity().completeTakingPicture(handle);
	}

	/**
	 * Ends the sweep UI: capture stops, all sweep visuals are hidden, and a processing dialog with
	 * the normal or error message is shown unless the activity is idle or paused.
	 */
	private void onStitchStarted(final boolean hasError) {
		LOG.V(this.TAG, "onStitchStarted() - start");
		final boolean isActivityIdleOrPaused = getCameraActivity().isIdleOrPaused();
		this.m_IsCapturing = false;
		hideThumbnailBar();
		hideArrows();
		if (this.m_InitDirectionToast != null) {
			showUI(this.m_InitDirectionToast, false, false);
		}
		hideCenterIndicator();
		hideSweepIndicator();

		if (!isActivityIdleOrPaused) {
			final ProcessingDialogComponent mgr = getUIComponent(ProcessingDialogComponent.class);
			if (mgr != null) {
				this.m_ProcessingDialogHandle = mgr.showProcessingDialog(!hasError
						? com.htc.camera.R.string.panorama_stitching_images
						: com.htc.camera.R.string.panorama_stitching_error_images);
			} else {
				LOG.E(this.TAG, "onStitchStarted() - No IProcessingDialogManager interface");
			}
			getCameraActivity().notifyProcessingTakenPictures();
		} else {
			LOG.W(this.TAG, "Camera is paused or idle, will not show processing dialog");
		}
		showUI(this.m_CaptureButton, false, false);
		this.m_IsCaptureButtonPressedBeforeCapture = false;
		getCameraActivity().notifyProcessingTakenPictures();
		LOG.V(this.TAG, "onStitchStarted() - end");
	}

	/**
	 * Opens only when panorama is active, the UI is not already open, the camera carousel is not
	 * open and preview has started; several property callbacks call this, and these checks make
	 * the extra calls no-ops.
	 */
	final void openCaptureUI() {
		if (this.isPanoramaActive.getValue().booleanValue()
				&& !this.m_IsCaptureUIOpen
				&& (this.m_SwitchCameraCarouselUI == null || this.m_SwitchCameraCarouselUI.getProperty(ISwitchCameraCarouselUI.PROPERTY_CAROUSEL_UI_STATE) != UIState.Opened)
				&& getCameraActivity().isPreviewStarted.getValue().booleanValue()) {
			if (!this.m_HasError && !this.m_hasPopup) {
				showHintToast();
			}
			int deviceOrientation = getVirtualDeviceOrientation();
			final boolean isPortrait = getUIRotation().isPortrait();
			if (this.m_SweepIndicatorContainer != null) {
				hideSweepIndicator();
				if (isPortrait) {
					rotateToPortrait(true);
					// In portrait the indicator orientation is shifted by 90 degrees: 300 becomes
					// 210, while 90 becomes 180.
					if (deviceOrientation > 270) {
						deviceOrientation -= 90;
					} else {
						deviceOrientation += 90;
					}
				} else {
					rotateToPortrait(false);
				}
				this.m_SweepIndicator.setDeviceOrientation(deviceOrientation);
				showUI(this.m_SweepIndicatorContainer, true, true);
			}
			showUI(this.m_CaptureButton, true, true);
			this.m_IsCaptureUIOpen = true;
		}
	}

	/**
	 * The thumbnail button handler is registered only if that component exists at initialization
	 * time.
	 */
	private void registerEventListeners() {
		final HTCCamera activity = getCameraActivity();
		final IThumbnailImageButton thumbnailButton = getComponent(IThumbnailImageButton.class);
		activity.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new EventHandler<EventArgs>() {
			@Override
			public void onEventReceived(final Object sender, final EventKey<EventArgs> key, final EventArgs e) {
				// On deactivation a running sweep is stopped, unless a frame is being captured at
				// that moment.
				if (PanoramaUI2.this.isPanoramaActive.getValue().booleanValue() && PanoramaUI2.this.m_IsCapturing && !PanoramaUI2.this.m_IsCapturingFrame) {
					stopCapture();
				}
			}
		});
		activity.keyDownEvent.addHandler(new com.htc.camera.event.EventHandler<KeyEventArgs>() {
			@Override
			public void onEventReceived(final Event<KeyEventArgs> evt, final Object sender, final KeyEventArgs e) {
				if (PanoramaUI2.this.isPanoramaActive.getValue().booleanValue()) {
					// KEYCODE_BACK (4), DPAD_CENTER (23), CAMERA (27) and ENTER (66) stop a
					// running sweep; repeats of a held key are ignored, and the event is marked
					// handled only when stopCapture actually stopped something.
					switch (e.keyCode) {
						case 4:
						case 23:
						case 27:
						case 66:
							if (e.repeatCount == 0 && stopCapture()) {
								e.setHandled();
							}
							break;
						default:
							break;
					}
				}
			}
		});
		activity.resolutionSelectedEvent
				.addHandler(new com.htc.camera.event.EventHandler<OneValueEventArgs<Resolution>>() {
					@Override
					public void onEventReceived(final Event<OneValueEventArgs<Resolution>> evt,
							final Object sender, final OneValueEventArgs<Resolution> e) {
						if (PanoramaUI2.this.isPanoramaActive.getValue().booleanValue()) {
							PanoramaUI2.this.m_IsResolutionSyncBackNeeded = true;
						}
					}
				});
		if (thumbnailButton != null) {
			thumbnailButton.addEventHandler(IThumbnailImageButton.EVENT_BUTTON_CLICKED,
					new EventHandler<ThumbnailImageEventArgs>() {
						@Override
						public void onEventReceived(final Object sender,
								final EventKey<ThumbnailImageEventArgs> key, final ThumbnailImageEventArgs e) {
							// Opens the album's panorama view only for paths ending in a slash,
							// three digits and PANOR, such as /a/123PANOR; /a/123PANOR/b does not
							// match and falls through to other handlers.
							if (e.mediaInfo != null
									&& e.mediaInfo.filePath != null
									&& e.mediaInfo.filePath.getFullPath().matches(".+/[0-9]{3}PANOR$")) {
								LOG.V(PanoramaUI2.this.TAG, "Start album by PanoramaUI");
								final Intent intent = new Intent("com.htc.album.action.VIEW_PANORAMA_SHOTS");
								if (getCameraActivity().startAlbum(intent, e.mediaInfo)) {
									e.setHandled();
								}
							}
						}
					});
		}
	}

	/**
	 * Wires activity properties to the panorama UI; each callback checks its own conditions, since
	 * it can fire whether or not panorama is active.
	 */
	private void setupPropertyChangedCallbacks() {
		final HTCCamera activity = getCameraActivity();
		activity.actionScreenState.addChangedCallback(new PropertyChangedListener<UIState>() {
			@Override
			public void onPropertyChanged(final Property<UIState> property, final PropertyChangedEventArgs<UIState> e) {
				// The review screen is shown when the action screen starts opening, rotated to the
				// UI rotation current at that moment.
				if (e.newValue == UIState.Opening && PanoramaUI2.this.isPanoramaActive.getValue().booleanValue() && PanoramaUI2.this.m_ReviewImageContainer != null) {
					PanoramaUI2.this.m_ReviewImageContainer.setRotation(getUIRotation());
					showUI(PanoramaUI2.this.m_ReviewImageContainer, true, false);
					showUI(PanoramaUI2.this.m_ReviewImageView, true, true);
				}
			}
		});
		activity.deviceOrientation.addChangedCallback(new PropertyChangedListener<Integer>() {
			@Override
			public void onPropertyChanged(final Property<Integer> property, final PropertyChangedEventArgs<Integer> e) {
				// Live orientation updates reach the sweep indicator only while it is visible (0
				// is VISIBLE) and the orientation is known (not -1).
				if (PanoramaUI2.this.isPanoramaActive.getValue().booleanValue() && e.newValue.intValue() != -1 && PanoramaUI2.this.m_SweepIndicatorContainer != null
						&& PanoramaUI2.this.m_SweepIndicatorContainer.getVisibility() == 0) {
					final int deviceOrientation = getVirtualDeviceOrientation(e.newValue.intValue());
					PanoramaUI2.this.m_SweepIndicator.setDeviceOrientation(deviceOrientation);
				}
			}
		});
		activity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> e) {
				// On pause, a capture in progress is stopped first, then the thumbnails, review
				// screen and capture UI are cleared so nothing stale shows on resume.
				if (e.newValue.booleanValue() && PanoramaUI2.this.isPanoramaActive.getValue().booleanValue()) {
					if (getCameraActivity().takingPictureState.isValueEquals(TakingPictureState.TakingPicture)) {
						stopCapture();
					}
					hideThumbnailBar();
					hideReviewScreen();
					closeCaptureUI();
				}
			}
		});
		activity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> e) {
				if (e.newValue.booleanValue()) {
					openCaptureUI();
				} else {
					closeCaptureUI();
				}
				updateCaptureButton(e.newValue.booleanValue());
			}
		});
		activity.isPreviewStarted.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> e) {
				// A null controller with panorama active means entry earlier failed to link;
				// preview starting is the retry point.
				if (PanoramaUI2.this.m_PanoramaController == null && PanoramaUI2.this.isPanoramaActive.getValue().booleanValue()) {
					LOG.V(PanoramaUI2.this.TAG, "Enter Panorama");
					enterPanoramaMode(0, true);
				}
				hideReviewScreen();
				openCaptureUI();
			}
		});
		activity.hasPopupBubble.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> e) {
				// Acts only on a real change; when the popup goes away the hint is offered again,
				// subject to the once-per-session check in showHintToast.
				if (PanoramaUI2.this.isPanoramaActive.getValue().booleanValue() && PanoramaUI2.this.m_hasPopup != e.newValue.booleanValue()) {
					PanoramaUI2.this.m_hasPopup = e.newValue.booleanValue();
					if (!PanoramaUI2.this.m_hasPopup) {
						showHintToast();
					}
				}
			}
		});
	}

	/**
	 * Returns true only when panorama is active and a sweep is running; it then hides the button
	 * and indicator, clears m_IsCapturing and sends message 3 to the controller.
	 */
	public final boolean stopCapture() {
		boolean handled;
		if (!this.isPanoramaActive.getValue().booleanValue()) {
			handled = false;
		} else if (!this.m_IsCapturing) {
			LOG.W(this.TAG, "stopCapture() - Not capturing");
			handled = false;
		} else {
			showUI(this.m_CaptureButton, false, false);
			this.m_IsCaptureButtonPressedBeforeCapture = false;
			hideSweepIndicator();
			this.m_IsCapturing = false;
			if (this.m_PanoramaController != null) {
				sendMessage(this.m_PanoramaController, 3);
			} else {
				LOG.E(this.TAG, "Cannot stop capturing because there is no panorama controller");
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * While active, any held handle is released before a new one is taken, so each call leaves
	 * exactly one disable in force; while inactive, the held handle is released and cleared.
	 */
	private void updateFastShotToShotMode() {
		final HTCCamera activity = getCameraActivity();
		if (!this.isPanoramaActive.getValue().booleanValue()) {
			if (this.m_DisableFastShotToShotHandle != null) {
				activity.restoreFastShotToShot(this.m_DisableFastShotToShotHandle);
				this.m_DisableFastShotToShotHandle = null;
			}
		} else {
			if (this.m_DisableFastShotToShotHandle != null) {
				activity.restoreFastShotToShot(this.m_DisableFastShotToShotHandle);
			}
			this.m_DisableFastShotToShotHandle = activity.disableFastShotToShot(getName());
		}
	}

	/**
	 * Acts only when a carousel component exists and its state is anything other than Closed.
	 */
	final void updateCaptureButton(final boolean isShow) {
		if (this.m_SwitchCameraCarouselUI != null && this.m_SwitchCameraCarouselUI.getProperty(ISwitchCameraCarouselUI.PROPERTY_CAROUSEL_UI_STATE) != UIState.Closed) {
			if (isShow) {
				showUI(this.m_CaptureButton, true, true);
			} else {
				showUI(this.m_CaptureButton, false, false);
			}
		}
	}

	/**
	 * The handle is cleared even without a toast manager, so showHintToast can open a new toast
	 * later.
	 */
	private void hideToast() {
		if (this.m_BubbleToastManager != null) {
			this.m_BubbleToastManager.closeBubbleToast(this.m_BubbleToastHandle);
		}
		this.m_BubbleToastHandle = null;
	}

	private void showArrows() {
		showUI(this.m_LeftArrow, true, true);
		((AnimationDrawable) this.m_LeftArrow.getDrawable()).start();
	}

	/**
	 * Shows the hint at most once per capture-UI session and posts message 104 to hide it after
	 * 3000 ms; the session flag is set even when a toast was already open.
	 */
	final void showHintToast() {
		if (this.m_HintShowed) {
			LOG.V(this.TAG, "Hint have showed before");
		} else if (this.m_BubbleToastManager != null) {
			if (this.m_BubbleToastHandle == null) {
				this.m_BubbleToastHandle = this.m_BubbleToastManager.showBubbleToast(
						com.htc.camera.R.string.how_to_start_panorama,
						2);
			}
			this.m_HintShowed = true;
			sendMessage(this, 104, 3000L, true);
		} else {
			LOG.W(this.TAG, "openCaptureUI() - No IBubbleToastManager interface");
		}
	}

	/**
	 * Errors after a sweep has stopped are dropped, except InitFailed, which can arrive before
	 * capture begins. Each accepted error picks a message (the too-narrow text depends on
	 * orientation), sets m_HasError and posts message 103 to clear it after 3000 ms.
	 */
	private void onError(final PanoramaController2.ErrorType error) {
		int strRes = 0;
		if (error == null) {
			LOG.W(this.TAG, "onError() - error is null.");
			return;
		}
		if (!this.m_IsCapturing && !error.equals(PanoramaController2.ErrorType.InitFailed)) {
			LOG.W(this.TAG, "onError() -  Already stop to capture. return.");
		} else if (!this.isPanoramaActive.getValue().booleanValue()) {
			LOG.W(this.TAG, "onError() - nonActive.");
		} else {
			LOG.V(this.TAG, "onError()");
			this.m_HasError = true;

			switch (error) {
				case TooFast:
				case DetectFailed:
					strRes = com.htc.camera.R.string.panorama_too_fast_error;
					break;
				case TooNarrow:
					strRes = getUIRotation().isLandscape() ? com.htc.camera.R.string.panorama_too_narrow_error_landscape
							: com.htc.camera.R.string.panorama_too_narrow_error_portrait;
					break;
				case Backward:
					strRes = com.htc.camera.R.string.panorama_backward_error;
					break;
				case InitFailed:
					strRes = com.htc.camera.R.string.unable_capture_panorama_photo;
					break;
				default:
					break;
			}

			final ToastComponent mgr = getUIComponent(ToastComponent.class);
			if (mgr != null) {
				mgr.showToast(strRes);
			} else {
				LOG.W(this.TAG, "onError() - No IToastManager interface");
			}
			sendMessage(this, 103, 3000L);
		}
	}

	/**
	 * Runs from message 103; when an error is still set it clears it, closes the toast and, if the
	 * capture UI is open, asks for the hint again, which showHintToast skips if it was already
	 * shown this session.
	 */
	private void onCloseErrorToast() {
		if (!this.m_HasError) {
			LOG.W(this.TAG, "onCloseErrorToast() -  There is no error happend. Return");
		} else {
			this.m_HasError = false;
			hideToast();
			if (this.m_IsCaptureUIOpen) {
				showHintToast();
			}
		}
	}
}
