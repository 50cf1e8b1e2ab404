/*
 * Runs the UI-thread side of a capture mode layered on photo mode: it tracks isZoeActive, links
 * lazily to a ZoeController found on the camera thread, and turns capture-button presses,
 * camera-activity property changes and controller messages into UI changes and controller
 * commands. Timed steps run as messages this component posts to itself and handles in
 * handleMessage: the 500 ms long-press check, the 150 ms countdown ticks, the once-a-second
 * recording timer and the max-duration switch to video. Commands reach the controller as messages,
 * and the controller's isZoeActive changes come back through a callback registered on the camera
 * thread. Claimed resources such as disabled flash, disabled capture, audio focus, capture-bar
 * icons, indicators and toasts are kept in handle or flag fields and released when a capture
 * completes or the mode exits.
 */
package com.htc.camera.zoe;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureHandle;
import com.htc.camera.Duration;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IAudioManager;
import com.htc.camera.IBubbleToastManager;
import com.htc.camera.ICaptureBar;
import com.htc.camera.IFlashController;
import com.htc.camera.LOG;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.ScreenResolution;
import com.htc.camera.StopWatch;
import com.htc.camera.TakingPictureState;
import com.htc.camera.ToastComponent;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.Component;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.Size;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.io.StorageComponent;
import com.htc.camera.io.StorageType;
import com.htc.camera.io.StorageUtils;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.widget.CaptureBarButton;
import com.htc.camera.widget.ColorMultiplyRenderer;
import com.htc.camera.widget.ShadowPosition;
import com.htc.camera.widget.ShadowTextRenderer;
import com.htc.camera.widget.ZoeProgressIndicator;
import com.htc.camera.zoe.ZoeController.CaptureMode;

import java.util.Locale;

/**
 * No field here is synchronized; the camera-thread code in this class only registers or removes
 * callbacks, and controller changes reach this class by messages handled on the UI thread.
 */
final class ZoeUI extends IZoeController
{

	ZoeUI(HTCCamera cameraActivity)
	{
		super("Zoe UI Controller", true, cameraActivity, false);
		// Built once and reused for every capture; onCaptureStarted resets its percentage and
		// updateCountdownTimer advances it.
		this.m_CaptureIconDrawable = new CaptureIconDrawable(cameraActivity);
		disableFakeUIRotation();
	}
	
	//*********** Members ***********
	IAudioManager m_AudioManager;
	RotateRelativeLayout m_BaseLayout;
	/**
	 * Cleared when the activity pauses, so the preview-started trigger knows it must show the
	 * indicator and SD card toasts again after resume.
	 */
	Handle m_BubbleToastHandle;
	private IBubbleToastManager m_BubbleToastManager;
	ICaptureBar m_CaptureBar;
	private Handle m_CaptureDisablingHandle;
	/**
	 * Non-null from onCaptureStarted until onCaptureCompleted; stopCapture, the back-key handler
	 * and the release logic test it to tell whether a capture is actually running.
	 */
	CaptureHandle m_CaptureHandle;
	ZoeController m_Controller;
	private Handle m_DisableCaptureHandle;
	private IFlashController m_FlashController;
	private Handle m_FlashDisabledHandle;
	/**
	 * Guards every requestAudioFocus and abandonAudioFocus call here, so focus is requested at
	 * most once and abandoned only when it is held.
	 */
	boolean m_HasAudioFocus;
	/**
	 * Set by a press that arrives after the capture has switched to video, so
	 * onCaptureButtonReleased can tell the release of the press that started recording (keep
	 * recording) from the release of a later press (stop).
	 */
	private boolean m_IsCaptureButtonPressedInVideoMode;
	/**
	 * Set when the button goes up before onCaptureStarted arrives, or when TakingPicture starts
	 * without the button held; onCaptureStarted then stops the capture at once.
	 */
	boolean m_IsCaptureButtonReleasedBeforeCapture;
	/**
	 * Cleared when the picture state becomes Starting and set by onCaptureStarted; reaching Ready
	 * while it is still false is treated as a failed or cancelled capture.
	 */
	boolean m_IsCaptureStartSucceeded;
	/**
	 * True from the stop request (stopCapture or message 10008) until onCaptureCompleted; it
	 * blocks a second stop, the back-key stop and the max-duration switch to video.
	 */
	boolean m_IsStoppingCapturing;
	/**
	 * Pairs the Starting broadcast with a later Ready broadcast, so each is sent once per capture.
	 */
	boolean m_IsWirelessDisplayGestureDisabled;
	/**
	 * initializeUI inflates the view stub only once, and setSecondaryButtonsEnabled skips the
	 * buttons until this is true, since they are null before inflation.
	 */
	private boolean m_IsUIInitialized;
	/**
	 * System.nanoTime() taken when message 10008 arrives; onCaptureCompleted subtracts it to get
	 * the file saving time.
	 */
	private long m_PhotoSavingStartedTime;
	private Handle m_ProcessingDialogHandle;
	private ProcessingDialogComponent m_ProcessingDialogManager;
	ZoeProgressIndicator m_ProgressIndicator;
	private final CaptureIconDrawable m_CaptureIconDrawable;
	private Handle m_RecordingCaptureIconHandle;
	private Handle m_RecordingIndicatorHandle;
	private RecordingLockedDrawable m_RecordingLockedIndicatorDrawable;
	private Handle m_RecordingTimerHandle;
	private StorageComponent m_SDCardUI;
	/**
	 * Holds the last positive class from setSDCardClass, or 0 for any zero or negative result.
	 */
	private int m_SDCardValue;
	IStorageManager m_StorageManager;
	private CaptureBarButton m_VideoPauseButton;
	private Handle m_VideoPausedToastHandle;
	private CaptureBarButton m_VideoSnapshotButton;
	Handle m_ZoeCaptureIconHandle;
	private Handle m_ZoeIndicatorHandle;
	/**
	 * Unknown between captures, changed to Video by onCaptureModeChanged and reset by
	 * onCaptureCompleted; it picks the dialog text and decides whether stopCapture disables
	 * capture.
	 */
	CaptureMode m_CaptureMode = CaptureMode.Unknown;
	/**
	 * Restarted when a capture starts and stopped on pause and completion; its elapsed time feeds
	 * the countdown percentage, the recording timer text and the short-duration checks.
	 */
	private StopWatch m_CaptureTimer = new StopWatch();
	/**
	 * Registered on the controller's property from the camera thread, so it only forwards the new
	 * value to the UI thread as message 10001.
	 */
	final PropertyChangedListener<Boolean> m_IsZoeActiveChangedCallback = new PropertyChangedListener<Boolean>()
	{
		@Override
		public void onPropertyChanged(Property<Boolean> sender,	PropertyChangedEventArgs<Boolean> args)
		{
			sendMessage(ZoeUI.this, 10001, 0, 0, args.newValue);
		}
	};
	/**
	 * One-shot flag for the low-class SD card toast; it is set again on mode entry, on camera
	 * close and on a switch to non-internal storage.
	 */
	boolean m_NeedShowSDCardToast = true;
	/**
	 * Removing any queued 10007 before posting keeps at most one SD card read pending.
	 */
	private final Runnable m_ReadSDCardClassValue = new Runnable()
	{
		@Override
		public void run()
		{
			LOG.V(TAG, "readSDCardClassValue() - Run");
			removeMessages(10007);
			sendMessage(ZoeUI.this, 10007, 0, 0, null);
		}
	};
	
	/**
	 * Draws an icon with a text label underneath, both centered horizontally in the bounds.
	 */
	private static final class RecordingLockedDrawable extends Drawable
	{

		public RecordingLockedDrawable(Context context)
		{
			super();
			this.m_IconDrawable = context.getResources().getDrawable(2130838090);
			this.m_TextRenderer = new ShadowTextRenderer(context.getString(R.string.zoe_recording_locked));
			this.m_TextRenderer.setTextAppearance(context, 2130903384);
		}
		
		private final Drawable m_IconDrawable;
		private final ShadowTextRenderer m_TextRenderer;
		
		@Override
		public void draw(Canvas canvas)
		{
			Rect bounds = getBounds();
			int w = this.m_IconDrawable.getIntrinsicWidth();
			int h = this.m_IconDrawable.getIntrinsicHeight();
			// Centers the icon; with bounds 100 wide starting at 0 and an icon 40 wide, cx = (100
			// - 40) / 2 = 30, so the icon spans 30 to 70.
			int cx = bounds.left + (bounds.width() - w) / 2;
			Rect newBounds = new Rect(cx, bounds.top, cx + w, bounds.top + h);
			this.m_IconDrawable.setBounds(newBounds);
			this.m_IconDrawable.draw(canvas);
			Size textSize = new Size();
			this.m_TextRenderer.getBounds(textSize);
			// The label is centered by its measured width and placed at the icon's bottom edge, so
			// it sits directly below the icon.
			this.m_TextRenderer.draw(canvas, bounds.left + (bounds.width() - textSize.width) / 2, newBounds.bottom);
		}
		
		@Override
		public int getOpacity()
		{
			// 0 is PixelFormat.UNKNOWN, making no opacity promise to the framework.
			return 0;
		}
		
		@Override
		public int getIntrinsicHeight()
		{
			Size textSize = new Size();
			this.m_TextRenderer.getBounds(textSize);
			// Icon height plus text height plus a fixed 3, so the layout reserves room for both
			// pieces stacked.
			return this.m_IconDrawable.getIntrinsicHeight() + textSize.height + 3;
		}
		
		@Override
		public int getIntrinsicWidth()
		{
			Size textSize = new Size();
			this.m_TextRenderer.getBounds(textSize);
			// The wider of icon and label, since both are centered on the same column.
			return Math.max(this.m_IconDrawable.getIntrinsicWidth(), textSize.width);
		}
		
		/**
		 * Alpha is ignored; draw uses the child drawable and text renderer as they are.
		 */
		@Override
		public void setAlpha(int alpha)
		{
		}
		
		@Override
		public void setColorFilter(ColorFilter cf)
		{
		}
		
	}
	
	/**
	 * Capture-button icon that shows the base image faded and overlays a color-tinted copy across
	 * the left part in proportion to percentage.
	 */
	static final class CaptureIconDrawable extends Drawable
	{

		public CaptureIconDrawable(Context context)
		{
			super();
			Resources resources = context.getResources();
			this.m_Context = context;
			this.m_BaseDrawable = null;
			this.m_ProgressColor = resources.getColor(2131558627);
		}
		
		private final int m_ProgressColor;
		private final Context m_Context;
		final Drawable m_BaseDrawable;
		/**
		 * Expected range 0 to 100, written by onCaptureStarted and updateCountdownTimer; 0 or less
		 * draws only the faded base.
		 */
		public int percentage;
		
		@Override
		public void draw(final Canvas canvas)
		{
			Rect bounds = getBounds();
			this.m_BaseDrawable.setBounds(bounds);
			// Draws the base at 128 of 255 for the faded background, then restores 255 so the
			// tinted pass below uses full opacity.
			this.m_BaseDrawable.setAlpha(128);
			this.m_BaseDrawable.draw(canvas);
			this.m_BaseDrawable.setAlpha(255);
			if (this.percentage > 0)
			{
				// Width of the filled part; bounds 200 wide at 25 percent give w = (int)(200 *
				// 0.25) = 50, so x from left to left + 50 is tinted.
				int w = (int)(bounds.width() * (this.percentage / 100.0));
				RectF rect = new RectF(bounds.left, bounds.top, w + bounds.left, bounds.bottom);
				// The clip limits the tinted redraw to the filled rectangle; the rest of the icon
				// keeps the faded look.
				canvas.clipRect(rect);
				// The Runnable redraws the base inside rect, and ColorMultiplyRenderer combines
				// that drawing with m_ProgressColor.
				ColorMultiplyRenderer.render(this.m_Context, canvas, rect, new Runnable() {
					@Override
					public void run()
					{
						CaptureIconDrawable.this.m_BaseDrawable.draw(canvas);
					}
				}, this.m_ProgressColor);
			}
		}
		
		@Override
		public int getOpacity()
		{
			return 0;
		}
		
		@Override
		public void setAlpha(int alpha)
		{
		}
		
		@Override
		public void setColorFilter(ColorFilter cf)
		{
		}
		
		@Override
		public int getIntrinsicHeight()
		{
			return this.m_BaseDrawable.getIntrinsicHeight();
		}
		
		@Override
		public int getIntrinsicWidth()
		{
			return this.m_BaseDrawable.getIntrinsicWidth();
		}
	}
	
	//*********** Methods ***********
	
	/**
	 * Close recording UI.
	 */
	private void closeRecordingUI()
	{
		// Each handle is released and nulled, so a second call skips the capture-bar calls and
		// only hides the buttons again.
		if (this.m_RecordingTimerHandle != null)
		{
			this.m_CaptureBar.hideRecordingTimer(this.m_RecordingTimerHandle);
			this.m_RecordingTimerHandle = null;
		}
		// Cancels the pending timer tick; updateRecordingTimer reposts itself each time, so
		// without this it would keep running after the UI closes.
		this.removeMessages(10021);
		LOG.V(this.TAG, "closeRecordingUI() - Hide pause and snapshot buttons");
		this.showUI(this.m_VideoPauseButton, false, false);
		this.showUI(this.m_VideoSnapshotButton, false, false);
		this.hideVideoPausedToast();
	}

	@Override
	protected void deinitializeOverride()
	{
		// Queues removal of the isZoeActive callback on the camera thread and drops the controller
		// reference before the base class deinitializes.
		this.unlinkFromController();
		super.deinitializeOverride();
	}
	
	@Override
	public boolean enter(int mode)
	{
		return this.enterZoeMode(mode, false);
	}
	
	/**
	 * Mode is a bit set: bit 2 skips the photo-mode check, bit 1 skips the main-camera check and
	 * bit 8 is stripped before the controller sees it; force allows re-entry while isZoeActive is
	 * already true.
	 */
	private boolean enterZoeMode(int mode, boolean force)
	{
		this.threadAccessCheck();
		if (!this.isRunningOrInitializing())
		{
			LOG.E(this.TAG, "enterZoeMode() - Component is not running");
			return false;
		}
		// Without force, a repeated enter is a no-op that still reports success.
		if (this.isZoeActive.getValue().booleanValue() && !force)
		{
			LOG.W(this.TAG, "enterZoeMode() - Zoe mode is already entered");
			return true;
		}
		// With no controller yet, only the flag is set and true is returned; onCameraThreadRunning
		// later sees the flag and completes entry with enterZoeMode(12, true).
		if (!this.linkToController())
		{
			LOG.W(this.TAG, "enterZoeMode() - No ZoeController, enter later");
			this.isZoeActive.setValue(propertyOwnerKey, true);
			return true;
		}
		// 12 has neither bit 1 nor bit 2 set, so the deferred entry still requires photo mode and
		// the main camera.
		if ((mode & 2) == 0 && this.getCameraMode() != CameraMode.Photo)
		{
			LOG.E(this.TAG, "enterZoeMode() - Current camera mode is " + this.getCameraMode());
			return false;
		}
		if ((mode & 1) == 0 && this.getCameraType() != CameraType.Main)
		{
			LOG.E(this.TAG, "enterZoeMode() - Current camera type is " + this.getCameraType());
			return false;
		}
		LOG.V(this.TAG, "enterZoeMode(", mode, ")");
		// Clears bit 8; the deferred call with 12 passes 4 to the controller, and nothing below
		// runs if the controller refuses.
		if (this.m_Controller.enter(mode & ~8))
		{
			if (this.m_CaptureBar == null)
			{
				this.m_CaptureBar = this.getUIComponent(ICaptureBar.class);
			}
			this.isZoeActive.setValue(propertyOwnerKey, true);
			this.getCameraActivity().stopNotesRecording();
			// Focus is held for the whole mode only when requestAudioFocusInVideoMode is on;
			// otherwise the Starting state requests it per capture.
			if (FeatureConfig.requestAudioFocusInVideoMode() &&	this.m_AudioManager != null && !this.m_HasAudioFocus)
			{
				LOG.V(this.TAG, "enterZoeMode() - Request audio focus");
				this.m_AudioManager.requestAudioFocus(1);
				this.m_HasAudioFocus = true;
			}
			HTCCamera cameraActivity = this.getCameraActivity();
			// Flash is disabled once and the handle kept for exitZoeMode; if the flash controller
			// is not available yet, onMonitoredComponentAdded disables it on arrival.
			if (this.m_FlashController != null && this.m_FlashDisabledHandle == null)
			{
				this.m_FlashDisabledHandle = this.m_FlashController.disableFlash();
			}
			cameraActivity.disableSelfTimer();
			cameraActivity.disableActionScreen();
			cameraActivity.lockZoom();
			// UI inflation waits for a started preview; otherwise the isPreviewStarted trigger
			// inflates it later.
			if (this.getCameraActivity().isPreviewStarted.getValue().booleanValue())
			{
				this.initializeUI();
			}
			this.showIndicatorToast();
			this.m_NeedShowSDCardToast = true;
			this.showSDCardWarningToast();
			this.showProgressIndicator();
			if (this.m_CaptureBar != null)
			{
				// The handle lets exitZoeMode put back the capture icon that was there before.
				this.m_ZoeCaptureIconHandle = this.m_CaptureBar.setCaptureIcon(
					ICaptureBar.CaptureButton.Photo,
					this.getDrawable(2130837657),
					0);
			}
			return true;
		}
		return false;
	}

	@Override
	public void exit(int mode)
	{
		this.exitZoeMode(mode);
	}
	
	/**
	 * Undoes enterZoeMode: controller first, then audio focus, toasts, indicators, layout, flags
	 * and the activity locks.
	 */
	private void exitZoeMode(int mode)
	{
		this.threadAccessCheck();
		if (!this.isRunning())
		{
			LOG.E(this.TAG, "exit() - Component is not running");
			return;
		}
		if (!this.isZoeActive.getValue().booleanValue())
		{
			LOG.W(this.TAG, "exit() - Zoe mode is not entered");
			return;
		}
		if (!this.linkToController())
		{
			LOG.E(this.TAG, "exit() - No ZoeController");
			return;
		}
		LOG.V(this.TAG, "exitZoeMode(", mode, ")");
		// The controller exits before the UI is torn down, so the capture side stops before its
		// indicators disappear.
		this.m_Controller.exit(mode);
		if (this.m_HasAudioFocus && this.m_AudioManager != null)
		{
			LOG.V(this.TAG, "exitZoeMode() - Abandon audio focus");
			this.m_AudioManager.abandonAudioFocus();
			this.m_HasAudioFocus = false;
		}
		this.hideIndicatorToast();
		this.hideProgressIndicator();
		if (this.m_ZoeIndicatorHandle != null)
		{
			this.m_CaptureBar.hideIndicator(this.m_ZoeIndicatorHandle);
			this.m_ZoeIndicatorHandle = null;
		}
		if (this.m_ZoeCaptureIconHandle != null)
		{
			this.m_CaptureBar.restoreCaptureIcon(this.m_ZoeCaptureIconHandle);
			this.m_ZoeCaptureIconHandle = null;
		}
		if (this.m_BaseLayout != null)
		{
			this.m_BaseLayout.setVisibility(View.GONE);
		}
		this.isZoeActive.setValue(propertyOwnerKey, false);
		// Cleared so a release recorded during this session cannot stop the first capture of the
		// next session.
		this.m_IsCaptureButtonReleasedBeforeCapture = false;
		HTCCamera camera = this.getCameraActivity();
		if (this.m_FlashDisabledHandle != null)
		{
			this.m_FlashController.enableFlash(this.m_FlashDisabledHandle);
			this.m_FlashDisabledHandle = null;
		}
		if (this.m_DisableCaptureHandle != null)
		{
			camera.enableCapture(this.m_DisableCaptureHandle);
			this.m_DisableCaptureHandle = null;
		}
		// 3 selects both secondary buttons; the two states are reset to Preparing so the next
		// entry starts from the same values a completed capture leaves.
		this.setSecondaryButtonsEnabled(3, false, false);
		this.recordingState.setValue(propertyOwnerKey, RecordingState.Preparing);
		this.videoSnapshotState.setValue(propertyOwnerKey, TakingPictureState.Preparing);
		camera.enableSelfTimer();
		camera.enableActionScreen();
		camera.unlockZoom();
	}

	@Override
	protected void handleMessage(Message msg)
	{
		Object[] args;
		switch (msg.what)
		{
		case 10001: // MSG_ZOE_ACTIVE_CHANGED
			
			break;
			
		case 10002: // MSG_CAPTURE_STARTED
			// obj is an Object[] holding the CaptureHandle then the Duration.
			args = (Object[])msg.obj;
			this.onCaptureStarted((CaptureHandle)args[0], (Duration)args[1]);
			break;
			
		case 10004: // MSG_CAPTURE_COMPLETED
			this.onCaptureCompleted();
			break;
			
		case 10005: // MSG_COUNTDOWN_TICK
			// arg1 is the maximum duration in milliseconds; it is carried into the next tick,
			// posted every 150 ms until updateCountdownTimer returns false.
			if (this.updateCountdownTimer(msg.arg1))
				this.sendMessage(this, 10005, msg.arg1, 0, null, 150L);
			break;
			
		case 10006: // MSG_ENTER_FAILED
			this.onEnterZoeFailed();
			break;
			
		case 10007: // MSG_READ_ZOE_SD_SPEED
			this.setSDCardClass(msg.arg1);
			break;
			
		case 10008: // MSG_READY_TO_SAVE
			// Saving has begun, so the pending max-duration switch to video is dropped and the
			// saving dialog is scheduled 1 s later.
			this.removeMessages(10050); // MSG_MAX_DURATION_EXCEEDED
			this.sendMessage(this, 10009, 1000L); // MSG_SHOW_PROGRESS_DIALOG
			// Stops the countdown only if the capture already passed the short duration; a shorter
			// capture keeps ticking until updateCountdownTimer sees m_IsStoppingCapturing and the
			// short duration reached.
			if (this.m_CaptureTimer.getElapsedMilliSeconds() >= ZoeController.SHORT_ZOE_CAPTURE_DURATION.getMilliseconds())
				this.removeMessages(10005); // MSG_COUNTDOWN_TICK
			this.m_IsStoppingCapturing = true;
			this.broadcastZoeStateIntent(RecordingState.Stopping);
			this.m_PhotoSavingStartedTime = System.nanoTime();
			break;
			
		case 10009: // MSG_SHOW_PROGRESS_DIALOG
			// The dialog appears only while the recording capture icon is still set;
			// onCaptureCompleted removes 10009, so a save finishing within 1 s shows no dialog.
			if (this.m_RecordingCaptureIconHandle != null)
			{
				if (this.m_ProcessingDialogManager != null)
				{
					this.m_ProcessingDialogHandle = this.m_ProcessingDialogManager.showProcessingDialog(
						(this.m_CaptureMode == CaptureMode.Video) ? R.string.saving_video : R.string.saving_photos);
				}
				this.closeRecordingUI();
			}
			break;
			
		case 10010: // MSG_MEDIARECORDER_PREPARE_FAIL
			LOG.V(this.TAG, "MSG_MEDIARECORDER_PREPARE_FAIL");
			// arg1 carries the error code; showAudioResourceBlockedWarningToast shows the
			// call-specific text for 2 and the general text otherwise.
			this.showAudioResourceBlockedWarningToast(msg.arg1);			
			break;
			
		case 10011: // MSG_KILLED_OCCUPIED_AUDIO_PROCESS
			LOG.V(this.TAG, "MSG_KILLED_OCCUPIED_AUDIO_PROCESS");
			this.showProcessKilledWarningToast();
			break;
			
		case 10020: // MSG_CHANGE_MODE
			this.onCaptureModeChanged((CaptureMode)msg.obj);
			break;
			
		case 10021: // MSG_UPDATE_RECORDING_TIMER
			this.updateRecordingTimer();
			break;
			
		case 10022: // MSG_RECORDING_STATE_CHANGE
			{
				// The old value is kept so Started can be told apart as a resume; the new one is
				// read back from the property after setting it.
				RecordingState oldState = this.recordingState.getValue();
				this.recordingState.setValue(this.propertyOwnerKey, (RecordingState)msg.obj);
				RecordingState newState = this.recordingState.getValue();
				switch (newState)
				{
				case Paused:
					// Stopping the timer freezes the elapsed time shown while paused; the tick is
					// cancelled and the pause button, disabled when pause was requested, is
					// enabled again.
					this.m_CaptureTimer.stop();
					this.showVideoPausedToast();
					this.removeMessages(10021); // MSG_UPDATE_RECORDING_TIMER
					if (this.m_RecordingTimerHandle != null)
					{
						this.m_CaptureBar.updateRecordingTimer(this.m_RecordingTimerHandle, false);
					}
					this.setSecondaryButtonsEnabled(2, true, true);					
					break;
					
				case Started:
					// Only a Started that follows Resuming is handled here; the first Started of a
					// capture is handled through onCaptureStarted.
					if (oldState.equals(RecordingState.Resuming))
					{
						this.m_CaptureTimer.start();
						this.hideVideoPausedToast();
						this.updateRecordingTimer();
						this.setSecondaryButtonsEnabled(2, true, true);
					}
					break;
					
				default:
					break;
				}
			}
			break;
			
		case 10023: // MSG_VIDEO_SNAPSHOT_STATE_CHANGE
			{
				this.videoSnapshotState.setValue(this.propertyOwnerKey, (TakingPictureState)msg.obj);
				TakingPictureState state = this.videoSnapshotState.getValue();
				switch (state)
				{
				case Ready:
					// Re-enables the snapshot button that onVideoSnapshotButtonPressed disabled
					// while the snapshot was taken.
					this.setSecondaryButtonsEnabled(1, true, true);
					break;
					
				default:
					break;
				}
			}
			break;
			
		case 10030: // MSG_CAPTURE_BUTTON_LONG_PRESSED
			this.onCaptureButtonLongPressed();
			break;
			
		case 10040: // MSG_SHOW_PROGRESS_INDICATOR_DELAYED
			this.showProgressIndicatorDelayed();
			break;
			
		case 10050: // MSG_MAX_DURATION_EXCEEDED
			// Reached LONG_ZOE_CAPTURE_DURATION after start without a stop, so the capture turns
			// into a video recording.
			if (!this.m_IsStoppingCapturing)
				this.onCaptureModeChanged(CaptureMode.Video);
			break;
			
		default:
			super.handleMessage(msg);
			break;
		}
	}

	private void hideIndicatorToast()
	{
		if (this.m_BubbleToastManager != null && this.m_BubbleToastHandle != null)
		{
			this.m_BubbleToastManager.closeBubbleToast(this.m_BubbleToastHandle);
			this.m_BubbleToastHandle = null;
		}
	}
	
	private void hideProgressIndicator()
	{
		if (this.m_ProgressIndicator != null)
		{
			// Shrinks and fades over 300 ms, then sets GONE in the end action, and drops any
			// delayed show so the indicator does not pop back.
			ViewPropertyAnimator animator = this.m_ProgressIndicator.animate();
			animator.scaleX(0.0f);
			animator.scaleY(0.0f);
			animator.alpha(0.0f);
			animator.withEndAction(new Runnable() {

				@Override
				public void run()
				{
					ZoeUI.this.m_ProgressIndicator.setVisibility(View.GONE);
				}
			});
			animator.setDuration(300);
			animator.start();
			this.removeMessages(10040); // MSG_SHOW_PROGRESS_INDICATOR_DELAYED
		}
	}
	
	private void hideVideoPausedToast()
	{
		// A repeated call only logs, since the handle is nulled after the first close.
		if (this.m_BubbleToastManager == null)
		{
			LOG.W(this.TAG, "hideVideoPausedToast() - No IBubbleToastManager");
		}
		else if (this.m_VideoPausedToastHandle == null)
		{
			LOG.V(this.TAG, "hideVideoPausedToast() - Video paused toast handle is null");
		}
		else
		{
			this.m_BubbleToastManager.closeBubbleToast(this.m_VideoPausedToastHandle);
			this.m_VideoPausedToastHandle = null;
		}
	}

	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();
		HTCCamera cameraActivity = this.getCameraActivity();
		// Leaving photo mode or switching off the main camera exits with mode 0, matching the
		// checks enterZoeMode makes.
		cameraActivity.cameraMode.addChangedCallback(new PropertyChangedListener<CameraMode>()
		{
			@Override
			public void onPropertyChanged(Property<CameraMode> sender, PropertyChangedEventArgs<CameraMode> args)
			{
				if (args.newValue != CameraMode.Photo)
					ZoeUI.this.exit(0);
			}
		});
		cameraActivity.cameraType.addChangedCallback(new PropertyChangedListener<com.htc.camera.CameraType>()
		{
			@Override
			public void onPropertyChanged(Property<CameraType> sender, PropertyChangedEventArgs<CameraType> args)
			{
				if (!args.newValue.isMainCamera())
					ZoeUI.this.exit(0);
			}
		});
		// On pause the bubble toast handle is forgotten and audio focus is released, so resume can
		// show the toasts and request focus again.
		this.legacyTriggers.add(new Trigger(cameraActivity.isActivityPaused, true) {
			@Override
			protected void onEnter()
			{
				ZoeUI.this.m_BubbleToastHandle = null;
				if (ZoeUI.this.m_AudioManager != null && ZoeUI.this.m_HasAudioFocus)
				{
					LOG.V(ZoeUI.this.TAG, "onEnter() - Abandon audio focus");
					ZoeUI.this.m_AudioManager.abandonAudioFocus();
					ZoeUI.this.m_HasAudioFocus = false;
				}
			}
		});
		// On resume, focus is taken back only when the mode is active and focus is held for the
		// whole mode.
		this.legacyTriggers.add(new Trigger(cameraActivity.isActivityPaused, false) {
			@Override
			protected void onEnter()
			{
				if (ZoeUI.this.isZoeActive.getValue().booleanValue())
				{
					ZoeUI.this.getCameraActivity().stopNotesRecording();
					if (FeatureConfig.requestAudioFocusInVideoMode() && ZoeUI.this.m_AudioManager != null && !ZoeUI.this.m_HasAudioFocus)
					{
						LOG.V(ZoeUI.this.TAG, "onEnter() - Request audio focus");
						ZoeUI.this.m_AudioManager.requestAudioFocus(1);
						ZoeUI.this.m_HasAudioFocus = true;
					}
				}
			}
		});
		// While pausing, blocks until the controller has stopped any running capture.
		this.legacyTriggers.add(new Trigger(cameraActivity.isActivityPausing, true) {
			@Override
			protected void onEnter()
			{
				if (ZoeUI.this.isZoeActive.getValue().booleanValue() && ZoeUI.this.linkToController())
				{
					ZoeUI.this.m_Controller.stopCapturingAndWait();
				}
			}
		});
		// Base layout visibility follows the capture UI; showProgressIndicator only schedules a
		// show when the indicator is hidden and the UI is open.
		cameraActivity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>()
		{
			@Override
			public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args)
			{
				if (ZoeUI.this.isZoeActive.getValue().booleanValue())
				{
					ZoeUI.this.showUI(ZoeUI.this.m_BaseLayout, args.newValue, args.newValue);
					ZoeUI.this.showProgressIndicator();
				}
			}
		});
		// Press and release are routed to the long-press and stop logic below.
		cameraActivity.isPhotoCaptureButtonPressed.addChangedCallback(new PropertyChangedListener<Boolean>()
		{
			@Override
			public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args)
			{
				if (args.newValue)
				{
					ZoeUI.this.onCaptureButtonPressed();
				}
				else
				{
					ZoeUI.this.onCaptureButtonReleased();
				}
			}
		});
		cameraActivity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>()
		{
			@Override
			public void onPropertyChanged(Property<TakingPictureState> sender, PropertyChangedEventArgs<TakingPictureState> args)
			{
				switch (args.newValue)
				{
				// Ready without a successful start means the capture failed or was cancelled, so
				// cleanup runs here; there is no break, so Ready also runs the Preparing steps
				// below.
				case Ready:
					if (ZoeUI.this.isZoeActive.getValue().booleanValue() && !ZoeUI.this.m_IsCaptureStartSucceeded)
					{
						LOG.W(ZoeUI.this.TAG, "onPropertyChanged() - Capture failed or cancelled");
						ZoeUI.this.onCaptureCompleted();
					}
				case Preparing:
					if (ZoeUI.this.m_IsWirelessDisplayGestureDisabled)
					{
						ZoeUI.this.m_IsWirelessDisplayGestureDisabled = false;
						ZoeUI.this.broadcastZoeStateIntent(RecordingState.Ready);
					}
					// Focus is dropped per capture only when it is not held for the whole mode.
					if (ZoeUI.this.m_HasAudioFocus && !FeatureConfig.requestAudioFocusInVideoMode() && ZoeUI.this.m_AudioManager != null)
					{
						LOG.V(ZoeUI.this.TAG, "onPropertyChanged() - Abandon audio focus");
						ZoeUI.this.m_AudioManager.abandonAudioFocus();
						ZoeUI.this.m_HasAudioFocus = false;
					}
					break;
					
				case Starting:
					// Broadcast Starting once per capture; the flag makes Ready or Preparing
					// broadcast Ready later.
					if (ZoeUI.this.isZoeActive.getValue().booleanValue() && !ZoeUI.this.m_IsWirelessDisplayGestureDisabled)
					{
						ZoeUI.this.m_IsWirelessDisplayGestureDisabled = true;
						ZoeUI.this.broadcastZoeStateIntent(RecordingState.Starting);
					}
					if (ZoeUI.this.isZoeActive.getValue().booleanValue() && FeatureConfig.requestAudioFocusWhileRecording()
							&& ZoeUI.this.m_AudioManager != null && !ZoeUI.this.m_HasAudioFocus)
					{
						LOG.V(ZoeUI.this.TAG, "onPropertyChanged() - Request audio focus");
						ZoeUI.this.m_AudioManager.requestAudioFocus(1);
						ZoeUI.this.m_HasAudioFocus = true;
					}
					// Reset so only an onCaptureStarted after this point counts as success.
					ZoeUI.this.m_IsCaptureStartSucceeded = false;
					break;
					
				case TakingPicture:
					// A capture that started without the button held, and not after an early
					// release, is forced into single-shot mode.
					if (ZoeUI.this.isZoeActive.getValue().booleanValue() &&
						(ZoeUI.this.m_CaptureBar == null || !ZoeUI.this.m_CaptureBar.isPhotoCaptureButtonPressed.getValue().booleanValue()) &&
						!ZoeUI.this.m_IsCaptureButtonReleasedBeforeCapture)
					{
						LOG.W(ZoeUI.this.TAG, "onPropertyChanged() - Capture is not triggered by capture button, change to single shot");
						ZoeUI.this.m_IsCaptureButtonReleasedBeforeCapture = true;
						ZoeUI.this.isSingleShotMode.setValue(ZoeUI.this.propertyOwnerKey, true);
					}
					break;
				}
			}
		});
		cameraActivity.keyDownEvent.addHandler(new EventHandler<KeyEventArgs>()
		{
			@Override
			public void onEventReceived(Event<KeyEventArgs> event, Object sender, KeyEventArgs args)
			{
				// Back stops a running video capture and is consumed; during a stop or a non-video
				// capture it passes through.
				if (args.keyCode == KeyEvent.KEYCODE_BACK && ZoeUI.this.isZoeActive.getValue().booleanValue() &&
						ZoeUI.this.m_CaptureHandle != null &&
						ZoeUI.this.m_CaptureMode == CaptureMode.Video && !ZoeUI.this.m_IsStoppingCapturing)
				{
					ZoeUI.this.stopCapture();
					args.setHandled();
				}
			}
		});
		this.triggers.add(new com.htc.camera.data.Trigger<Boolean>(cameraActivity, HTCCamera.PROPERTY_IS_CAMERA_OPEN, false) {
			@Override
			protected void onEnter()
			{
				// A camera close re-arms the SD card toast for the next session.
				ZoeUI.this.m_NeedShowSDCardToast = true;
			}
		});
		this.legacyTriggers.add(new Trigger(cameraActivity.isCameraThreadRunning, true) {

			@Override
			protected void onEnter()
			{
				ZoeUI.this.onCameraThreadRunning();
			}
		});
		this.legacyTriggers.add(new Trigger(cameraActivity.isPreviewStarted, true) {
			@Override
			protected void onEnter()
			{
				// Covers entry that happened before the preview started: inflates the UI and
				// installs the capture icon if enterZoeMode could not.
				if (ZoeUI.this.isZoeActive.getValue().booleanValue())
				{
					ZoeUI.this.initializeUI();
					ZoeUI.this.showProgressIndicator();
					if (ZoeUI.this.m_CaptureBar == null)
					{
						ZoeUI.this.m_CaptureBar = ZoeUI.this.getUIComponent(ICaptureBar.class);
					}
					if (ZoeUI.this.m_CaptureBar != null && ZoeUI.this.m_ZoeCaptureIconHandle == null)
					{
						ZoeUI.this.m_ZoeCaptureIconHandle = ZoeUI.this.m_CaptureBar.setCaptureIcon(
							ICaptureBar.CaptureButton.Photo,
							ZoeUI.this.getDrawable(2130837657),
							0);
					}
					// A null handle here means the activity was paused since the toasts were last
					// shown.
					if (ZoeUI.this.m_BubbleToastHandle == null)
					{
						ZoeUI.this.showIndicatorToast();
						ZoeUI.this.showSDCardWarningToast();
					}
				}
			}
		});
		this.getComponent(IStorageManager.class, new Component.ComponentGetCallback<IStorageManager>() {
			@Override
			public void onComponentGot(IStorageManager component, Object data)
			{
				ZoeUI.this.m_StorageManager = component;
				if (ZoeUI.this.m_StorageManager == null)
				{
					// Missing storage manager is treated as fatal.
					throw new RuntimeException("No StorageManager interface");
				}
				
				ZoeUI.this.m_StorageManager.<IStorage>addPropertyChangedCallback(IStorageManager.PROPERTY_STORAGE,
						new com.htc.camera.base.PropertyChangedListener<IStorage>() {

					@Override
					public void onPropertyChanged(Object sender, PropertyKey<IStorage> key,
							PropertyChangeEventArgs<IStorage> args)
					{
						// Only a change to non-internal storage during the mode re-arms and tries
						// the SD card toast.
						if (ZoeUI.this.isZoeActive.getValue().booleanValue() &&
							args.newValue != null && StorageUtils.getStorageType(args.newValue) != StorageType.INTERNAL)
						{
							ZoeUI.this.m_NeedShowSDCardToast = true;
							ZoeUI.this.showSDCardWarningToast();
						}
					}});
			}
		});
		// Audio manager and flash controller may arrive later; onMonitoredComponentAdded takes
		// them.
		this.startMonitoringComponent(IAudioManager.class);
		this.startMonitoringComponent(IFlashController.class);
	}
	
	final void initializeUI()
	{
		if (this.m_IsUIInitialized)
			return;
		View stubView = this.getCameraActivity().getFullScreenCaptureUiContainer().findViewById(R.id.Stub_ZoeUI);
		// A ViewStub can be inflated only once, which is why m_IsUIInitialized guards this method.
		View viewRoot = ((ViewStub)stubView).inflate();
		this.m_VideoPauseButton = (CaptureBarButton)viewRoot.findViewById(R.id.Video_Pause_Button);
		this.m_VideoSnapshotButton = (CaptureBarButton)viewRoot.findViewById(R.id.Video_Snapshot_Button);
		this.m_VideoSnapshotButton.setIconResource(2130837584);
		// Pushes the inflated root away from the navigation bar, on the right in landscape and at
		// the bottom otherwise.
		if (ScreenResolution.CURRENT.hasNavigationBar)
		{
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)viewRoot.getLayoutParams();
			if (UIRotation.SCREEN_ROTATION.isLandscape())
			{
				layoutParams.rightMargin += ScreenResolution.CURRENT.navigationBarHeight;
			}
			else
			{
				layoutParams.bottomMargin += ScreenResolution.CURRENT.navigationBarHeight;
			}
			viewRoot.requestLayout();
		}
		// Acts on ACTION_DOWN and returns false, so the button still gets its normal touch
		// handling.
		this.m_VideoPauseButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					ZoeUI.this.onVideoPauseButtonPressed();
				}
				return false;
			}
		});
		this.m_VideoSnapshotButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					ZoeUI.this.onVideoSnapshotButtonPressed();
				}
				return false;
			}
		});
		this.m_IsUIInitialized = true;
		// Applies the shadow side for the current rotation.
		this.updateProgressIndicatorRotation(this.getUIRotation());
	}
	
	/**
	 * Returns true once a controller is held; on first success it registers this UI with the
	 * controller and queues the callback registration on the camera thread.
	 */
	final boolean linkToController()
	{
		boolean hasController = false;
		if (this.m_Controller != null)
		{
			hasController = true;
		}
		else
		{
			this.m_Controller = this.<ZoeController>getCameraThreadComponent(ZoeController.class);
			if (this.m_Controller != null)
			{
				// Sends this UI object to the controller as message 10001.
				this.sendMessage(this.m_Controller, 10001, 0, 0, this);
				final ZoeController controller = this.m_Controller;
				// The registration runs on the camera thread; if it cannot be queued only an error
				// is logged, and the method still returns true.
				if (!this.m_Controller.invokeAsync(new Runnable() {
					@Override  
					public void run()
					{
						LOG.V(ZoeUI.this.TAG, "Linking to controller in camera thread");
						controller.isZoeActive.addChangedCallback(ZoeUI.this.m_IsZoeActiveChangedCallback);
					}
				}))
				{
					LOG.E(this.TAG, "linkToController() - Fail to link properties and events");
				}
				hasController = true;
			}
		}
		return hasController;
	}
	
	final void onCameraThreadRunning()
	{
		LOG.V(this.TAG, "onCameraThreadRunning()");
		// Completes a deferred entry: the flag was set while no controller existed, so force is
		// needed to get past the already-active check.
		if (this.linkToController() && this.isZoeActive.getValue().booleanValue())
		{
			LOG.V(this.TAG, "onCameraThreadRunning() - Enter Zoe mode");
			this.enterZoeMode(12, true);
		}
	}
	
	final void onCaptureCompleted()
	{
		// Cleanup for success and failure alike: stops timers and pending timed messages, then
		// releases handles in any order since each is nulled.
		this.m_CaptureTimer.stop();
		this.removeMessages(10005); // MSG_COUNTDOWN_TICK
		this.removeMessages(10050); // MSG_MAX_DURATION_EXCEEDED
		this.removeMessages(10009); // MSG_SHOW_PROGRESS_DIALOG
		this.closeRecordingUI();
		if (this.m_ProcessingDialogManager != null && this.m_ProcessingDialogHandle != null)
		{
			this.m_ProcessingDialogManager.closeProcessingDialog(this.m_ProcessingDialogHandle);
			this.m_ProcessingDialogHandle = null;
		}
		if (this.m_CaptureBar != null && this.m_RecordingCaptureIconHandle != null)
		{
			this.m_CaptureBar.restoreCaptureIcon(this.m_RecordingCaptureIconHandle);
			this.m_RecordingCaptureIconHandle = null;
		}
		if (this.m_CaptureDisablingHandle != null)
		{
			this.getCameraActivity().enableCapture(this.m_CaptureDisablingHandle);
			this.m_CaptureDisablingHandle = null;
		}
		if (this.m_ProgressIndicator != null)
		{
			this.m_ProgressIndicator.setProgressPercentage(0);
		}
		if (this.m_RecordingIndicatorHandle != null)
		{
			this.m_CaptureBar.hideIndicator(this.m_RecordingIndicatorHandle);
			this.m_RecordingIndicatorHandle = null;
		}
		if (this.m_ZoeIndicatorHandle != null)
		{
			this.m_CaptureBar.hideIndicator(this.m_ZoeIndicatorHandle);
			this.m_ZoeIndicatorHandle = null;
		}
		// Focus is dropped per capture only when it is not held for the whole mode.
		if (this.m_HasAudioFocus && !FeatureConfig.requestAudioFocusInVideoMode() && this.m_AudioManager != null)
		{
			LOG.V(this.TAG, "onCaptureCompleted() - Abandon audio focus");
			this.m_AudioManager.abandonAudioFocus();
			this.m_HasAudioFocus = false;
		}
		
		/*
		 * Show 'Low speed SD-Card' when file saving time exceeding 10 seconds.
		 */
		long fileSavingTime = System.nanoTime() - this.m_PhotoSavingStartedTime;
		LOG.V(this.TAG, "onCaptureCompleted() - File saving time:", fileSavingTime);
		// 10000000000 ns is 10 s; only recorded (non-single-shot) captures that took that long to
		// save report a slow SD card.
		if (this.isSingleShotMode.isFalse() && fileSavingTime >= 10000000000L)
		{
			if (this.m_SDCardUI == null)
			{
				this.m_SDCardUI = this.getUIComponent(StorageComponent.class);
			}
			if (this.m_SDCardUI != null)
			{
				LOG.V(this.TAG, "onCaptureCompleted() - Notify SD card performance low: Zoe");
				this.m_SDCardUI.notifySDCardPerformanceLow();
			}
			else
			{
				LOG.W(this.TAG, "onCaptureCompleted() - Cannot find ISDCardUI");
			}
		}
		
		this.setSecondaryButtonsEnabled(3, false, false);
		this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Preparing);
		this.videoSnapshotState.setValue(this.propertyOwnerKey, TakingPictureState.Preparing);
		
		// Tells the controller, through message 10015, that the UI has finished with the capture.
		this.sendMessage(this.m_Controller, 10015);
		// The handle is kept in a local so the fields can be reset before completeTakingPicture
		// gets it.
		CaptureHandle captureHandle = this.m_CaptureHandle;
		this.m_CaptureHandle = null;
		this.m_CaptureMode = CaptureMode.Unknown;
		this.m_IsCaptureButtonPressedInVideoMode = false;
		this.m_IsCaptureButtonReleasedBeforeCapture = false;
		this.m_IsStoppingCapturing = false;
		// null means undecided, so the next press again waits 500 ms to choose single shot or
		// recording.
		this.isSingleShotMode.setValue(this.propertyOwnerKey, null);
		this.isRecordingMode.setValue(this.propertyOwnerKey, false);
		
		this.getCameraActivity().cancelPendingCapture();
		this.getCameraActivity().completeTakingPicture(captureHandle);
	}
	
	/**
	 * Called when capture button is long pressed.
	 */
	private void onCaptureButtonLongPressed()
	{
		// Runs 500 ms after the press unless a release cancelled it first.
		if (this.isZoeActive.getValue().booleanValue())
		{
			switch (this.getCameraActivity().takingPictureState.getValue())
			{
			case Starting:
			case TakingPicture:
				// false selects recording; if the capture is not started yet, onCaptureStarted
				// later sees false and shows the recording UI itself.
				this.isSingleShotMode.setValue(this.propertyOwnerKey, false);
				if (this.m_CaptureHandle != null)
				{
					this.showRecordingUI();
					this.updateRecordingTimer();
					this.hideProgressIndicator();
					if (this.m_ProgressIndicator != null)
					{
						// Fills the indicator to 100 since a recording has no countdown.
						this.m_ProgressIndicator.setProgressPercentage(100);
					}
					if (this.m_CaptureBar != null && this.m_RecordingIndicatorHandle == null)
					{
						this.m_RecordingIndicatorHandle = this.m_CaptureBar.showIndicator(
							this.getDrawable(2130838090),
							0);
					}
				}
				else
				{
					LOG.V(this.TAG, "onCaptureButtonLongPressed() - Capture is not started yet, show recording UI later");
				}
				break;
				
			default:
				LOG.W(this.TAG, "onCaptureButtonLongPressed() - Not taking picture");
				// Not capturing, so the choice goes back to undecided.
				this.isSingleShotMode.setValue(this.propertyOwnerKey, null);
				break;
			}
		}
	}
	
	/**
	 * Called when capture button is pressed.
	 */
	final void onCaptureButtonPressed()
	{
		if (this.isZoeActive.getValue().booleanValue())
		{
			if (!this.linkToController())
			{
				LOG.E(this.TAG, "onCaptureButtonPressed() - Cannot link to controller");
			}
			else
			{
				// A press after the switch to video is recorded so its release will stop the
				// recording.
				if (this.m_CaptureMode == CaptureMode.Video && !this.m_IsCaptureButtonPressedInVideoMode)
				{
					LOG.V(this.TAG, "onCaptureButtonPressed() - Press capture button in video capture mode");
					this.m_IsCaptureButtonPressedInVideoMode = true;
				}
				// Schedules the long-press check only while the shot type is undecided and no
				// check is pending.
				if (this.isSingleShotMode.isNull() && !this.hasMessages(10030)) // MSG_CAPTURE_BUTTON_LONG_PRESSED
					this.sendMessage(this, 10030, 500L); // MSG_CAPTURE_BUTTON_LONG_PRESSED
			}
		}
	}
	
	/**
	 * Called when capture button is released.
	 */
	final void onCaptureButtonReleased()
	{
		if (this.isZoeActive.getValue().booleanValue())
		{
			if (!this.linkToController())
			{
				LOG.E(this.TAG, "onCaptureButtonReleased() - Cannot link to controller");
			}
			else
			{
				switch (this.getCameraActivity().takingPictureState.getValue())
				{
				case Starting:
				case TakingPicture:
					// Single shot already chosen; the capture ends by itself.
					if (this.isSingleShotMode.isTrue())
						break;
					// A pending long-press check means the button was held under 500 ms, so this
					// becomes a single shot and the controller gets message 10005.
					if (this.hasMessages(10030)) // MSG_CAPTURE_BUTTON_LONG_PRESSED
					{
						LOG.W(this.TAG, "onCaptureButtonReleased() - Change to single shot mode");
						this.isSingleShotMode.setValue(this.propertyOwnerKey, true);
						this.removeMessages(10030); // MSG_CAPTURE_BUTTON_LONG_PRESSED
						this.removeMessages(10005); // MSG_COUNTDOWN_TICK
						this.sendMessage(this.m_Controller, 10005);
						if (this.m_CaptureBar != null && this.m_RecordingCaptureIconHandle != null)
						{
							this.m_CaptureBar.restoreCaptureIcon(this.m_RecordingCaptureIconHandle);
							this.m_RecordingCaptureIconHandle = null;
						}
						break;
					}
					if (this.m_RecordingIndicatorHandle != null)
					{
						this.m_CaptureBar.hideIndicator(this.m_RecordingIndicatorHandle);
						this.m_RecordingIndicatorHandle = null;
					}
					// Release before onCaptureStarted: the flag makes onCaptureStarted stop the
					// capture as soon as it begins.
					if (this.m_CaptureHandle == null)
					{
						switch (this.getCameraActivity().takingPictureState.getValue())
						{
						case Starting:
						case TakingPicture:
							LOG.W(this.TAG, "onCaptureButtonReleased() - Release button before capturing");
							this.m_IsCaptureButtonReleasedBeforeCapture = true;
							break;
						}
					}
					else if (this.m_CaptureMode == CaptureMode.Video && !this.m_IsCaptureButtonPressedInVideoMode) { }
					else
					{
						this.stopCapture();
					}
					break;
					
				default:
					LOG.W(this.TAG, "onCaptureButtonReleased() - Not taking picture");
					this.removeMessages(10030); // MSG_CAPTURE_BUTTON_LONG_PRESSED
					this.isSingleShotMode.setValue(this.propertyOwnerKey, null);
					break;
				}
			}
		}
	}

	private void onCaptureModeChanged(CaptureMode mode)
	{
		LOG.V(this.TAG, "onCaptureModeChanged(", mode, ")");
		// Repeated calls with the same mode do nothing; only Video changes the UI.
		if (this.m_CaptureMode != mode)
		{
			this.m_CaptureMode = mode;
			switch (mode)
			{
			case Video:
				// Once a stop is under way, the locked indicator and recording buttons are not
				// shown, but the mode still changes.
				if (!this.m_IsStoppingCapturing)
				{
					if (this.m_RecordingIndicatorHandle != null)
					{
						this.m_CaptureBar.hideIndicator(this.m_RecordingIndicatorHandle);
						this.m_RecordingIndicatorHandle = null;
					}
					if (this.m_CaptureBar != null)
					{
						if (this.m_RecordingLockedIndicatorDrawable == null)
						{
							// The locked drawable is built on first use and reused.
							this.m_RecordingLockedIndicatorDrawable = new RecordingLockedDrawable(this.getCameraActivity());
						}
						this.m_RecordingIndicatorHandle = this.m_CaptureBar.showIndicator(
							this.m_RecordingLockedIndicatorDrawable,
							0);
					}
					LOG.V(this.TAG, "onCaptureModeChanged() - Show pause and snapshot buttons");
					UIRotation uiRotation = this.getUIRotation();
					this.m_VideoPauseButton.setIconResource(2130837629);
					this.showUI(this.m_VideoPauseButton, true, true);
					if (FeatureConfig.isSupportZoeInVideoCapture())
					{
						this.showUI(this.m_VideoSnapshotButton, true, true);
					}
					// Rotates the buttons to the current UI rotation, since they are shown only
					// now.
					this.rotateView(this.m_VideoPauseButton, uiRotation, 0);
					this.rotateView(this.m_VideoSnapshotButton, uiRotation, 0);
					// 3 enables both secondary buttons.
					this.setSecondaryButtonsEnabled(3, true, true);
					this.isRecordingMode.setValue(this.propertyOwnerKey, true);
				}
				else
				{
					LOG.W(this.TAG, "onCaptureModeChanged() - Capture is stopping, won't show recording UI");
				}
				// Already in video, so the max-duration switch is no longer needed.
				this.removeMessages(10050); // MSG_MAX_DURATION_EXCEEDED
				break;
				
			default:
				break;
			}
		}
	}
	
	private void onCaptureStarted(CaptureHandle handle, Duration duration)
	{
		// Fetched lazily on the first capture.
		if (this.m_BubbleToastManager == null)
		{
			this.m_BubbleToastManager = this.getUIComponent(IBubbleToastManager.class);
		}
		if (this.m_CaptureBar == null)
		{
			this.m_CaptureBar = this.getUIComponent(ICaptureBar.class);
		}
		if (this.m_ProcessingDialogManager == null)
		{
			this.m_ProcessingDialogManager = this.getUIComponent(ProcessingDialogComponent.class);
		}
		this.m_CaptureHandle = handle;
		this.m_IsCaptureStartSucceeded = true;
		this.broadcastZoeStateIntent(RecordingState.Started);
		// Elapsed time restarts from zero for the countdown and recording timer.
		this.m_CaptureTimer.restart();
		// isNotFalse covers both true and null, so the icon progress resets unless recording was
		// already chosen.
		if (this.isSingleShotMode.isNotFalse())
		{
			if (this.m_CaptureBar != null)
			{
				this.m_CaptureIconDrawable.percentage = 0;
			}
			else
			{
				LOG.E(this.TAG, "onCaptureStarted() - No ICaptureBar interface to change capture icon");
			}
		}
		// The button went up before the capture began, so it is stopped at once and no
		// max-duration message is posted.
		if (this.m_IsCaptureButtonReleasedBeforeCapture)
		{
			LOG.W(this.TAG, "onCaptureStarted() - Capture button is released before capturing, stop capture");
			this.stopCapture();
		}
		else
		{
			// Long press already chose recording, so the recording UI appears as soon as the
			// capture starts.
			if (this.isSingleShotMode.isFalse())
			{
				this.showRecordingUI();
				this.updateRecordingTimer();
				this.hideProgressIndicator();
				if (this.m_ProgressIndicator != null)
				{
					this.m_ProgressIndicator.setProgressPercentage(100);
				}
				if (this.m_CaptureBar != null && this.m_RecordingIndicatorHandle == null)
				{
					this.m_RecordingIndicatorHandle = this.m_CaptureBar.showIndicator(
						this.getDrawable(2130838090),
						0);
				}
			}
			// Switches to video after LONG_ZOE_CAPTURE_DURATION unless a stop or completion
			// removes this message first.
			this.sendMessage(this, 10050, ZoeController.LONG_ZOE_CAPTURE_DURATION); // MSG_MAX_DURATION_EXCEEDED
		}
	}
	
	protected void onEnterZoeFailed()
	{
		LOG.E(this.TAG, "onEnterZoeFailed()");
		// Exit runs only if the flag is still set.
		if (this.isZoeActive.getValue().booleanValue())
		{
			this.exitZoeMode(0);
		}
	}

	@Override
	protected void onMonitoredComponentAdded(Component component)
	{
		if (component instanceof IAudioManager)
		{
			this.m_AudioManager = (IAudioManager)component;
			if (this.isZoeActive.getValue().booleanValue() && !this.getCameraActivity().isActivityPaused.getValue().booleanValue() &&
				FeatureConfig.requestAudioFocusInVideoMode() && !this.m_HasAudioFocus)
			{
				LOG.V(this.TAG, "onMonitoredComponentAdded() - Request audio focus");
				this.m_AudioManager.requestAudioFocus(1);
				this.m_HasAudioFocus = true;
			}
			// Each component is taken once, then monitoring ends.
			this.stopMonitoringComponent(IAudioManager.class);
		}
		else if (component instanceof IFlashController)
		{
			this.m_FlashController = (IFlashController)component;
			// Covers a flash controller that arrives after enterZoeMode.
			if (this.isZoeActive.getValue().booleanValue() && this.m_FlashDisabledHandle == null)
			{
				this.m_FlashDisabledHandle = this.m_FlashController.disableFlash();
			}
			this.stopMonitoringComponent(IFlashController.class);
		}
		super.onMonitoredComponentAdded(component);
	}
	
	@Override
	protected void onUIRotationChanged(UIRotation value, UIRotation uiRotation)
	{
		super.onUIRotationChanged(value, uiRotation);
		// Keeps the indicator's shadow on the side that matches the new rotation.
		this.updateProgressIndicatorRotation(uiRotation);
	}
	
	final void onVideoPauseButtonPressed()
	{
		// Started goes to Pausing and Paused to Resuming; other states ignore the press, and the
		// pause button stays disabled until message 10022 reports the new state.
		if (this.recordingState.equals(RecordingState.Started))
		{
			this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Pausing);
			this.setSecondaryButtonsEnabled(2, false, false);
			this.m_VideoPauseButton.setIconResource(2130837577);
			// Message 10022 asks the controller to pause and 10023 to resume.
			this.sendMessage(this.m_Controller, 10022);
		}
		else if (this.recordingState.equals(RecordingState.Paused))
		{
			this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Resuming);
			this.setSecondaryButtonsEnabled(2, false, false);
			this.m_VideoPauseButton.setIconResource(2130837629);
			this.sendMessage(this.m_Controller, 10023);
		}
	}
	
	final void onVideoSnapshotButtonPressed()
	{
		// Only Ready starts a snapshot; the button stays disabled until message 10023 reports
		// Ready again.
		if (this.videoSnapshotState.equals(TakingPictureState.Ready))
		{
			this.videoSnapshotState.setValue(this.propertyOwnerKey, TakingPictureState.Starting);
			this.setSecondaryButtonsEnabled(1, false, false);
			this.sendMessage(this.m_Controller, 10025);
		}
	}

	private void unlinkFromController()
	{
		if (this.m_Controller != null)
		{
			final ZoeController controller = this.m_Controller;
			if (!this.m_Controller.invokeAsync(new Runnable() {
				@Override
				public void run()
				{
					LOG.V(ZoeUI.this.TAG, "Unlinking from controller in camera thread");
					controller.isZoeActive.removeChangedCallback(ZoeUI.this.m_IsZoeActiveChangedCallback);
				}
			}))
			{
				LOG.E(this.TAG, "unlinkFromController() - Fail to unlink properties and events");
			}
			// Nulled at once, so the next linkToController fetches the controller again and
			// registers a new callback.
			this.m_Controller = null;
		}
	}
	
	final void showIndicatorToast()
	{
	}
	
	private void setSDCardClass(int result)
	{
		// Zero or negative results store 0 and skip the toast; a positive class is stored and the
		// toast is tried.
		if (result <= 0)
		{
			this.m_SDCardValue = 0;
		}
		else
		{
			this.m_SDCardValue = result;
			this.showSDCardWarningToast();
		}
	}

	// flag bit 2: pause button, bit 1: snapshot button
	private void setSecondaryButtonsEnabled(int flag, final boolean enabled, boolean animated)
	{
		// Before initializeUI the buttons do not exist, so the call only logs a warning.
		if (this.m_IsUIInitialized)
		{
			boolean handled = false;
			if ((flag & 2) == 2)
			{
				LOG.V(this.TAG, "setSecondaryButtonsEnabled() - VideoPauseButton: ", enabled);
				this.m_VideoPauseButton.setEnabled(enabled);
				// Only animated calls change alpha: 1.0 when enabled, 0.5 when disabled.
				if (animated)
					this.m_VideoPauseButton.setAlpha(enabled ? 1.0f : 0.5f);
				handled = true;
			}
			if ((flag & 1) == 1)
			{
				LOG.V(this.TAG, "setSecondaryButtonsEnabled() - VideoSnapshotButton: ", enabled);
				this.m_VideoSnapshotButton.setEnabled(enabled);
				if (animated)
					this.m_VideoSnapshotButton.setAlpha(enabled ? 1.0f : 0.5f);
				handled = true;
			}
			// For example, flag 3 sets both buttons, while flag 0 sets neither and logs an error.
			if (!handled)
			{
				LOG.E(this.TAG, "setSecondaryButtonsEnabled() - Unknown type");
			}
			return;
		}
		LOG.W(this.TAG, "setSecondaryButtonsEnabled UI not been initialized!");
	}
	
	final void showProgressIndicator()
	{
		// Posts the delayed show only when the indicator is hidden and the capture UI is open;
		// hideProgressIndicator can cancel it within the 500 ms.
		if (this.m_ProgressIndicator != null && this.m_ProgressIndicator.getVisibility() != View.VISIBLE &&
			this.getCameraActivity().isCaptureUIOpen.getValue().booleanValue())
		{
			this.sendMessage(this, 10040, 500L /* Delay time */, true); // MSG_SHOW_PROGRESS_INDICATOR_DELAYED
		}
	}
	
	private void showProgressIndicatorDelayed()
	{
		if (this.m_ProgressIndicator != null)
		{
			ViewPropertyAnimator animator = this.m_ProgressIndicator.animate();
			animator.scaleX(1.0f);
			animator.scaleY(1.0f);
			animator.alpha(1.0f);
			animator.setDuration(300);
			animator.start();
			// Grows and fades in over 300 ms and is marked VISIBLE at once so the animation can be
			// seen.
			this.m_ProgressIndicator.setVisibility(View.VISIBLE);
		}
	}
	
	private void showRecordingUI()
	{
		if (this.m_CaptureBar != null)
		{
			// The timer handle is nulled by closeRecordingUI.
			this.m_RecordingTimerHandle = this.m_CaptureBar.showRecordingTimer(null, 0);
			// Restores any earlier recording icon first, so only one recording icon is installed
			// at a time.
			if (this.m_RecordingCaptureIconHandle != null)
			{
				this.m_CaptureBar.restoreCaptureIcon(this.m_RecordingCaptureIconHandle);
				this.m_RecordingCaptureIconHandle = null;
			}
			this.m_RecordingCaptureIconHandle = this.m_CaptureBar.setCaptureIcon(
				ICaptureBar.CaptureButton.Photo,
				this.getDrawable(com.htc.lib1.cc.R.drawable.common_circle_pressed),
				0);
		}
	}
	
	final void showSDCardWarningToast()
	{
		// Shown only while the activity runs, isLowQualitySDCard holds and the one-shot flag is
		// set.
		if (!this.getCameraActivity().isActivityPaused.getValue().booleanValue() && this.isLowQualitySDCard() && this.m_NeedShowSDCardToast)
		{
			ToastComponent toastManager = this.getUIComponent(ToastComponent.class);
			if (toastManager == null)
			{
				LOG.W(this.TAG, "showWarningToast() - No IToastManager interface");
				return;
			}
			// The flag is cleared only once a toast manager exists, so a missing manager leaves
			// the toast pending.
			this.m_NeedShowSDCardToast = false;
			toastManager.showToast(R.string.insert_highclass_sdcard_for_zoe);
		}
	}

	final void stopCapture()
	{
		// Ignored when no capture runs or a stop is already under way, so repeated calls send one
		// 10011 to the controller.
		if (this.m_CaptureHandle == null)
		{
			LOG.E(this.TAG, "stopCapture() - Not capturing");
		}
		else
		{
			if (this.m_IsStoppingCapturing)
			{
				LOG.W(this.TAG, "stopCapture() - Already stopping");
			}
			else
			{
				this.closeRecordingUI();
				LOG.W(this.TAG, "stopCapture()");
				if (this.linkToController())
				{
					this.sendMessage(this.m_Controller, 10011);
				}
				else
				{
					LOG.E(this.TAG, "stopCapture() - No controller to stop capture");
				}
				this.m_IsStoppingCapturing = true;
				// A capture past the short duration stops its countdown now; a shorter one keeps
				// ticking until updateCountdownTimer ends it.
				if (this.m_CaptureTimer.getElapsedMilliSeconds() >= ZoeController.SHORT_ZOE_CAPTURE_DURATION.getMilliseconds())
					this.removeMessages(10005); // MSG_COUNTDOWN_TICK
				// Non-single-shot captures keep capture disabled while saving; onCaptureCompleted
				// re-enables it with this handle.
				if (this.m_CaptureMode != CaptureMode.SingleShot)
					this.m_CaptureDisablingHandle = this.getCameraActivity().disableCapture("SavingZoe");
				this.removeMessages(10050); // MSG_MAX_DURATION_EXCEEDED
			}
		}
	}
	
	private boolean isLowQualitySDCard()
	{
		return false;
	}
	
	/**
	 * Sets the icon and indicator progress and returns whether another tick is needed; the +150
	 * looks one tick ahead, so with max 3000 and elapsed 1350 the percentage is min(1500, 3000) *
	 * 100 / 3000 = 50, and at elapsed 2900 it is already 100.
	 */
	private boolean updateCountdownTimer(int maxDuration)
	{
		long elapsedTime = this.m_CaptureTimer.getElapsedMilliSeconds();
		int newPercentage = (int)(Math.min(elapsedTime + 150, maxDuration) * 100L / maxDuration);
		this.m_CaptureIconDrawable.percentage = newPercentage;
		if (this.m_RecordingCaptureIconHandle != null)
		{
			this.m_CaptureBar.invalidateCaptureButtonIcon(this.m_RecordingCaptureIconHandle);
		}
		// The indicator is updated only from 500 ms on.
		if (this.m_ProgressIndicator != null && elapsedTime >= 500)
		{
			this.m_ProgressIndicator.setProgressPercentage(newPercentage);
		}
		// Stops when elapsed reaches maxDuration, or, once stopping, when the short duration has
		// passed.
		return !((elapsedTime >= maxDuration) || (
				this.m_IsStoppingCapturing && elapsedTime >= 
					ZoeController.SHORT_ZOE_CAPTURE_DURATION.getMilliseconds()));
	}

	private void updateProgressIndicatorRotation(UIRotation targetRotation)
	{
		if (this.m_ProgressIndicator != null)
		{
			// Each rotation puts the shadow on its own side; other values leave it unchanged.
			switch (targetRotation)
			{
			case Landscape:
				this.m_ProgressIndicator.setShadowPosition(ShadowPosition.Bottom);
				break;
				
			case Portrait:
				this.m_ProgressIndicator.setShadowPosition(ShadowPosition.Right);
				break;
				
			case InverseLandscape:
				this.m_ProgressIndicator.setShadowPosition(ShadowPosition.Top);
				break;
				
			case InversePortrait:
				this.m_ProgressIndicator.setShadowPosition(ShadowPosition.Left);
				break;
				
			default:
				break;
			}
		}
	}

	private void updateRecordingTimer()
	{
		long elapsedTime = this.m_CaptureTimer.getElapsedMilliSeconds();
		// Rounds to the nearest second; elapsed 61400 ms gives (int)(61.4 + 0.5) = 61, shown as
		// 01:01.
		int secondCount = (int)((elapsedTime / 1000.0) + 0.5);
		int min = secondCount / 60;
		int sec = secondCount % 60;
		String format = "%02d:%02d";
		// Locale.US keeps ASCII digits whatever the device locale.
		String time = String.format(Locale.US, format, min, sec);
		if (this.m_RecordingTimerHandle != null)
		{
			this.m_CaptureBar.updateRecordingTimer(this.m_RecordingTimerHandle, time);
			this.m_CaptureBar.updateRecordingTimer(this.m_RecordingTimerHandle, true);
		}
		// Aims the next tick at the next whole second after the rounded count: 61400 ms gives 1000
		// - 400 = 600 ms, and 61600 ms (rounded to 62) gives 1000 + 400 = 1400 ms, so both land at
		// 62000 or 63000.
		long delay = 1000 - (elapsedTime - secondCount * 1000);
		this.sendMessage(this, 10021, Math.max(0L, delay)); // MSG_UPDATE_RECORDING_TIMER
		// Resets the activity's screen-save timer on every tick while recording.
		this.getCameraActivity().resetScreenSaveTimer();
	}

	private void showAudioResourceBlockedWarningToast(int errorCode)
	{
		if (!this.getCameraActivity().isActivityPaused.getValue().booleanValue() && this.isZoeActive.getValue().booleanValue())
		{
			ToastComponent toastManager = this.getUIComponent(ToastComponent.class);
			if (toastManager == null)
			{
				LOG.W(this.TAG, "showWarningToast() - No IToastManager interface");
				return;
			}
			// Code 2 shows the in-call text and any other code shows the general audio-resource
			// text.
			if (2 == errorCode)
			{
				toastManager.showToast(R.string.unable_to_perform_zoe_during_call);
			}
			else
			{
				toastManager.showToast(R.string.unable_to_perform_zoe_due_to_unavailable_audio_resource);
			}
		}
	}
	
	private void showProcessKilledWarningToast()
	{
		if (!this.getCameraActivity().isActivityPaused.getValue().booleanValue() && this.isZoeActive.getValue().booleanValue())
		{
			ToastComponent toastManager = this.getUIComponent(ToastComponent.class);
			if (toastManager == null)
			{
				LOG.W(this.TAG, "showWarningToast() - No IToastManager interface");
				return;
			}
			toastManager.showToast(R.string.kill_occupied_audio_resource_process);
		}
	}

	private void showVideoPausedToast()
	{
		if (this.m_BubbleToastManager == null)
		{
			LOG.W(this.TAG, "showVideoPausedToast() - No IBubbleToastManager");
		}
		else
		{
			// Shows at most one paused toast; hideVideoPausedToast nulls the handle.
			if (this.m_VideoPausedToastHandle != null)
				return;
			this.m_VideoPausedToastHandle = this.m_BubbleToastManager.showBubbleToast(R.string.Video_Recording_Paused);
		}
	}
	
	/**
	 * The extra "RecordingState" holds the state's toString name; callers send Starting, Started,
	 * Stopping and Ready during a capture.
	 */
	final void broadcastZoeStateIntent(RecordingState state) {
        
        Intent intent = new Intent("com.htc.camera.intent.action.ZOE_STATE_CHANGED");
        intent.putExtra("RecordingState", state.toString());
        this.getCameraActivity().sendBroadcast(intent);
    }

}
