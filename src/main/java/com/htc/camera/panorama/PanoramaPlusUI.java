/*
 * Runs the on-screen half of a panorama capture mode and exchanges messages with a
 * PanoramaPlusController that lives on the camera thread. enter() links the UI components and the
 * controller, sends MSG_CAPTURE_STARTED with a fresh session handle, takes exclusive holds on
 * flash, capture, zoom and fast shot-to-shot, and inflates the views. Controller messages then
 * arrive in handleMessage and move m_UIState forward: WaitingControllerReady,
 * WaitingDeviceRotationReady, Ready, Capturing, Stopping, Stopped. Accelerometer and gyroscope
 * samples are registered on the async handler and passed to the controller under its engine lock.
 * Device rotation picks the aimed frame, and drawPreview paints the viewfinder corners and a
 * navigation map of the frame grid over the preview. exit() releases every hold that enter() took.
 */
package com.htc.camera.panorama;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.widget.ImageView;

import com.htc.camera.CameraPreviewState;
import com.htc.camera.CaptureHandle;
import com.htc.camera.CloseableHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IBubbleToastManager;
import com.htc.camera.ICameraMenuUI;
import com.htc.camera.IFlashController;
import com.htc.camera.IObjectTracker;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.SessionHandle;
import com.htc.camera.TakingPictureState;
import com.htc.camera.ToastComponent;
import com.htc.camera.base.EventHandler;
import com.htc.camera.component.Component;
import com.htc.camera.gl.IOpenGLContext;
import com.htc.camera.io.FileUtility;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.DrawCameraPreviewOverlayEventArgs;
import com.htc.camera.ui.ICameraPreviewOverlay;
import com.htc.camera.ui.IOpenGLViewfinder;
import com.htc.camera.ui.IViewfinder;
import com.htc.camera.widget.CaptureBarButton;
import com.htc.camera.widget.ColorMultiplyRenderer;
import com.htc.lib1.cc.app.HtcProgressDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public final class PanoramaPlusUI extends IPanoramaPlusController {

	/**
	 * Latest device pose in degrees, copied from MSG_DEVICE_ROTATION_CHANGED. It is created lazily
	 * in onDeviceRotationChanged and dropped in onCaptureCompleted, and drawPreview draws the map
	 * only while it is non-null.
	 */
	private class DeviceRotation {
		public float rotation;
		public float elevation;
		public float roll;
	}

	static final String NAME = "Panorama+ UI";

	/**
	 * Message codes used in both directions. MSG_CAPTURE_STARTED, MSG_SETUP_FRAMES and
	 * MSG_DEVICE_ROTATION_CHANGED are also sent to m_Controller; the rest are dispatched by
	 * handleMessage here.
	 */
	static final int MSG_SETUP_FRAMES = 10001;
	static final int MSG_CAPTURE_STARTED = 10002;
	static final int MSG_DEVICE_ROTATION_CHANGED = 10003;
	static final int MSG_FRAME_CAPTURED = 10005;
	static final int MSG_FRAME_STATE_CHANGED = 10006;
	static final int MSG_CAPTURE_STOPPED = 10007;
	static final int MSG_CAPTURE_COMPLETED = 10011;
	static final int MSG_LASTFRAME_CAPTURED = 10012;
	static final int MSG_REVIEW_CREATED = 10014;
	static final int MSG_ON_NATIVE_ENGINE_CHANGED = 10016;
	static final int MSG_ENGINE_PREPARED = 10017;
	static final int MSG_STITCHING_PROGRESS = 10018;
	static final int MSG_RESET_SAVE_SCREEN = 10020;
	static final int MSG_HIDE_HOW_TO_START = 10021;
	static final int MSG_TAKE_PICTURE = 10030;
	static final int MSG_ON_CONTROLLER_ORIENTATION_READY = 10035;
	static final int MSG_APPLY_DEVICE_ORIENTATION = 10036;
	static final int MSG_CAPTURE_TIMEOUT = 10025;
	static final int MSG_HANDLE_CAPTURING_ERROR = 10040;
	/**
	 * These codes go through handleAsyncMessage, so sensor registration and the calibration file
	 * read run on the async handler rather than the main one.
	 */
	private static final int MSG_REGISTER_SENSOR = 10070;
	private static final int MSG_UNREGISTER_SENSOR = 10071;
	private static final int MSG_READ_SENSOR_CALIBRATION_DATA = 10072;
	/**
	 * Posted by exit() when the defer flag is set, so that forced 3D preview rendering is released
	 * on a later pass of handleMessage.
	 */
	private static final int MSG_RELEASE_3D_PREVIEW_RENDERING = 10050;

	/**
	 * Milliseconds. 120000 ms is two minutes without a new frame before MSG_CAPTURE_TIMEOUT stops
	 * capture; each captured frame restarts the timer.
	 */
	private static final int CAPTURE_TIMEOUT = 120000;
	/**
	 * Delay in ms between the first moment elevation lies inside ±3 degrees and the automatic
	 * takePicture call; leaving the band before then cancels the shot.
	 */
	private static final int TAKE_PICTURE_DELAY = 900;
	/**
	 * How long, in ms, the how-to-start bubble stays up before MSG_HIDE_HOW_TO_START closes it.
	 */
	private static final int HOW_TO_START_DURATION = 5000;
	/**
	 * Only the first line is read; fields 1 and 4 of its space-separated values are used, each
	 * divided by 100.
	 */
	private static final String SENSOR_CALIBRATION_FILE = "/sys/class/htc_sensorhub/sensor_hub/AP_calibrator_data_accRL";
	/**
	 * Nanoseconds, compared against System.nanoTime() differences; 3,000,000,000 ns is 3 s between
	 * rotation log lines.
	 */
	private static final long DUMP_SENSOR_DURATION = 3000000000L;// 3s
	
	// flags
	public static final int FLAG_PRESERVE_PREVIEW_STATE = 1;
	/**
	 * FLAG_PRESERVE_PREVIEW_STATE (bit 0) makes exit close the 3D rendering handle with argument
	 * 1. This flag (bit 16) instead posts MSG_RELEASE_3D_PREVIEW_RENDERING, whose handler always
	 * closes with 0, so bit 0 has no effect when both are set.
	 */
	public static final int FLAG_DEFER_RELEASE_3D_PREVIEW_RENDERING = 0x10000;

	/**
	 * Base angle for every threshold in updateCurrentDeviceOrientation.
	 */
	private static final int DEVICE_ORIENTATION_PORTRAIT = UIRotation.Portrait.deviceOrientation;

	private static final boolean GUIDE_ENABLED = false;

	/**
	 * Set once setupUI has inflated the views; after that setupUI only toggles visibility, and
	 * onReviewImageCreated refuses to show anything before it is set.
	 */
	boolean m_IsUISetup;
	// Component.
	private Handle m_UIRotationHandle;
	/**
	 * Token for one entry into the mode, created in enter and cleared in exit. onEnginePrepared
	 * compares by identity and drops any notice carrying another handle.
	 */
	private Handle m_CurrentHandle;
	/**
	 * Set by onCaptureStarted and cleared in onCaptureCompleted. While it is non-null,
	 * stopCapture() takes the finishing path, and frame callbacks are accepted only in that
	 * window.
	 */
	private CaptureHandle m_CaptureHandle;
	private DeviceRotation m_DeviceRotation;
	/**
	 * Frames indexed by PanoramaFrame.index, used by the capture callbacks that report by index.
	 */
	private PanoramaFrame[] m_FramesByIndex;
	/**
	 * The same frames arranged per row in map order, with each row rotated by setupFrameInfos;
	 * used for aiming and drawing.
	 */
	private PanoramaFrame[][] m_FramesByPosition;
	/**
	 * Frame whose rotation and elevation bounds contain the current pose; the map paints it in the
	 * hover colour.
	 */
	private PanoramaFrame m_CurrentAimedFrame;
	private IBubbleToastManager m_BubbleToastManager;
	private ToastComponent m_ToastManager;
	private IFlashController m_FlashController;
	private IOpenGLViewfinder m_Viewfinder;
	private IOpenGLContext m_OpenGLContext;
	private ICameraMenuUI m_CameraMenuUI;
	private IObjectTracker m_ObjectTracker;
	private IUIRotationManager m_UIRotationManager;
	private IRotateDialogManager m_DialogManager;
	private ICameraPreviewOverlay m_PreviewOverlay;
	/**
	 * Frames captured in the current shot. It is zero before the first frame, which enables
	 * auto-shooting and the ±6 degree abort, and it resets in onCaptureCompleted.
	 */
	int m_CapturedFrameCount;
	/**
	 * Volatile because it is also read outside the main handler, for example by the sensor path.
	 */
	volatile PanoramaPlusUIState m_UIState = PanoramaPlusUIState.Stopped;
	// Views.
	private View m_BaseView;
	private View m_ArrowsContainer;
	private ImageView m_LeftArrow;
	private ImageView m_TopArrow;
	private ImageView m_RightArrow;
	private ImageView m_BottomArrow;
	private Bitmap m_ReviewBitmap;
	private RotateRelativeLayout m_ReviewImageContainer;
	private ImageView m_ReviewImageView;
	private View m_ShutterBar;
	CaptureBarButton m_CancelBtn;
	private View m_FullScreenBaseView;
	/**
	 * Non-null only between onCaptureStopped with finishing and onCaptureCompleted;
	 * onStitchingProgress updates it.
	 */
	private HtcProgressDialog m_StitchingProgressDialog;
	// Toast Handles.
	private Handle m_ShutterToastHandle;
	private Handle m_HowToStartToastHandle;
	private Handle m_AimingToastHandle;
	private Handle m_RollCenterToastHandle;
	// Render & Filters.
	private Paint m_Paint;
	/**
	 * A valid handle means the 3D preview renderer is attached; drawPreview draws the corner marks
	 * only in that case.
	 */
	private CloseableHandle m_RendererHandle;
	/**
	 * Guards the overlay handler so that it is added and removed only once. onFrameCaptured treats
	 * false as capture already stopped.
	 */
	private boolean m_Is2DFilterStarted;
	private Canvas m_NaviCanvas;
	private Bitmap m_NaviBitmap;
	/**
	 * Held from enter until exit, or until the deferred release message arrives; enter only asks
	 * for a new one when none is valid.
	 */
	private CloseableHandle m_Force3DPreviewRenderingHandle;
	private CloseableHandle m_GLFrameRate;
	// Get Layout Value From XML.
	// Navigation Bitmap.
	private int m_NaviCanvasWidth;
	/**
	 * Two pixels taller than the map because cells and grid lines are shifted down by 1 px, so the
	 * bottom line lands on row height+1.
	 */
	private int m_NaviCanvasHeight;
	private float m_NaviRectWidth;
	private float m_NaviRectHeight;
	private float m_NaviRectMargin;
	private int m_NaviHoverColor;
	private int m_NaviCapturedColor;
	private int m_NaviLineColor;
	// Viewfinder
	private float m_VfRectWidth;
	private float m_VfRectHeight;
	private float m_VfLeft;
	private float m_VfTop;
	private float m_VfRight;
	private float m_VfBottom;
	private float m_VfLineLength;
	private int m_VfStrokeWidth;
	/**
	 * Twelve points in four triplets, one per corner; drawPreview strokes each triplet as a
	 * two-segment path.
	 */
	private PointF[] m_VfVertices;
	// 0: landscape, 1: reverse landscape.
	int m_CurrentDeviceOrientation = -1;
	/**
	 * Orientation already scheduled through MSG_APPLY_DEVICE_ORIENTATION, kept so the same target
	 * is not posted again.
	 */
	private int m_NextDeviceOrientation = -1;
	private int m_HAngle;
	private int m_VAngle;
	private boolean m_IsControllerOrientationReady;
	private long m_LastTimeDumpDeviceRotation;
	/**
	 * Wall-clock ms of the first gyro sample seen while the aiming toast is up; 0 means no sample
	 * has been seen yet.
	 */
	private long m_LastTimeReceivedGyro = 0;
	// Native Engine.
	long m_NativeEngine;
	long m_NativeUIRenderer;
	// Exception Handling.
	private Handle m_DisableCaptureHandle;
	private Handle m_DisableFastShotToShotHandle;
	private Handle m_FlashDisabledHandle;
	// Sensor.
	private SensorManager m_SensorManager;
	/**
	 * True between startSensor and stopSensor; both listeners and onDeviceRotationChanged ignore
	 * input while it is false.
	 */
	private boolean m_IsSensorStarted;
	long m_AccTimestamp;
	long m_GyroTimestamp;
	/**
	 * Values derived from the calibration file; they stay at 0 if the file is missing or empty.
	 */
	double m_CalibYAxisLandscape = 0;
	double m_CalibYAxisReverseLandscape = 0;
	long m_LastTimeOnDraw;
	long m_LastTimeDumpAcc;
	long m_LastTimeDumpGyro;

	private Handle m_ObjectTrackerHandle;

	private double m_PixelPerRotationDegree;

	private double m_PixelPerElevationDegree;

	/**
	 * Set by enter and by every finishing stop, cleared once onEnginePrepared has shown the
	 * how-to-start bubble.
	 */
	private boolean m_NeedShowHowToStart;

	/**
	 * Looked up lazily by linkToController; onSensorValuesChanged and stopCapture use it without a
	 * null check.
	 */
	PanoramaPlusController m_Controller;

	/**
	 * Added to the viewfinder by startRenderer and removed when stopRenderer closes
	 * m_RendererHandle.
	 */
	private final IOpenGLViewfinder.PreviewRenderer m_PreviewFilterRenderer = new PanoramaPlusUI$1(this);

	/**
	 * Registered on the overlay's EVENT_DRAW_OVERLAY by start2DPreviewFilter.
	 */
	private EventHandler<DrawCameraPreviewOverlayEventArgs> m_DrawPreviewFilterHandler = new PanoramaPlusUI$2(this);

	// The samples go to the engine as {x, y, z, seconds since the last} in the ready and capturing states.
	private final SensorEventListener m_AccelerometerListener = new PanoramaPlusUI$3(this);

	/**
	 * Receives each gyro event after the wrapper below has checked that sensors are running.
	 */
	private final SensorEventListener m_GyroscopeSamples = new PanoramaPlusUI$4(this);

	/**
	 * Wraps the gyro samples listener, so a sample already queued after stopSensor does not reach
	 * the engine. While the aiming toast is shown, it also times how long gyro data has been
	 * flowing.
	 */
	private final SensorEventListener m_GyroscopeListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			if (event == null || !m_IsSensorStarted) {
				return;
			}
			m_GyroscopeSamples.onSensorChanged(event);

			// Hide the aiming hint after gyro data has been received for a while.
			if (m_AimingToastHandle != null) {
				// The first sample records the start time. Once more than 5000 ms have passed, the
				// aiming toast is closed, which nulls its handle and ends this check.
				if (m_LastTimeReceivedGyro == 0) {
					m_LastTimeReceivedGyro = System.currentTimeMillis();
				}
				else if (System.currentTimeMillis() - m_LastTimeReceivedGyro > 5000) {
					hideAimingHintToast();
				}
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	static native long CreatePanoramaUIRenderer(int viewWidth, int viewHeight, int nativeOrientation);

	static native void ClosePanoramaUIRenderer(long rendererAddress);

	private static native boolean SetFrameIndicatorImage(int renderer, int rowIndex, int frameCount, byte[] image);

	static native void DrawFrame(long Handle, long engine);

	/**
	 * Message logging is turned off, since rotation and frame messages arrive many times per
	 * second.
	 */
	PanoramaPlusUI(HTCCamera application) {

		super(NAME, true, application, true);

		disableMessageLogs();

	}

	/**
	 * Each lookup runs only while its field is still null, so repeated calls fill gaps left by
	 * components that appeared late. A missing component is only logged and its field stays null.
	 */
	private void linkToComponents() {

		if (m_Viewfinder == null) {

			m_Viewfinder = getComponent(IOpenGLViewfinder.class);

			if (m_Viewfinder == null) {

				LOG.E(TAG, "linkToComponents() - No IOpenGLViewfinder interface");
			}
		}

		if (m_OpenGLContext == null) {

			m_OpenGLContext = getComponent(IOpenGLContext.class);

			if (m_OpenGLContext == null) {

				LOG.E(TAG, "linkToComponents() - No IOpenGLContext interface");
			}
		}

		if (m_PreviewOverlay == null) {

			m_PreviewOverlay = getComponent(ICameraPreviewOverlay.class);

			if (m_PreviewOverlay == null) {

				LOG.E(TAG, "linkToComponents() - No ICameraPreviewOverlay interface");
			}
		}

		if (m_BubbleToastManager == null) {

			m_BubbleToastManager = getUIComponent(IBubbleToastManager.class);

			if (m_BubbleToastManager == null) {

				LOG.E(TAG, "linkToComponents() - No IBubbleToastManager interface");
			}
		}

		if (m_ToastManager == null) {

			m_ToastManager = getUIComponent(ToastComponent.class);

			if (m_ToastManager == null) {

				LOG.E(TAG, "linkToComponents() - No IToastManager interface");
			}
		}

		if (m_UIRotationManager == null) {

			m_UIRotationManager = getUIComponent(IUIRotationManager.class);

			if (m_UIRotationManager == null) {

				LOG.E(TAG, "linkToComponents() - No IUIRotationManager interface");
			}
		}

		if (m_ObjectTracker == null) {

			m_ObjectTracker = getUIComponent(IObjectTracker.class);

			if (m_ObjectTracker == null) {

				LOG.E(TAG, "linkToComponents() - No IObjectTracker interface");
			}
		}

		if (m_DialogManager == null) {

			m_DialogManager = getUIComponent(IRotateDialogManager.class);

			if (m_DialogManager == null) {

				LOG.E(TAG, "linkToComponents() - No IRotateDialogManager interface");
			}
		}
	}

	/**
	 * Logs and stores only on a real change, so repeated calls with the same state are silent.
	 */
	private void changeUIStateTo(PanoramaPlusUIState uiState) {
		if (m_UIState != uiState) {
			LOG.V(TAG, "changeUIStateTo() - State: ", uiState);
			m_UIState = uiState;
		}
	}

    /**
     * Public entry; it does not force, so it does nothing while the mode is already active.
     */
    public void enter(int flag) {
        enter(flag, false);
    }

	/**
	 * The active flag is set before the controller link is tried. If linking fails, the method
	 * returns with the flag still set, and a later call passes the check only with force=true.
	 */
	final void enter(int flag, boolean force) {
		if (!force && this.isPanoramaPlusActive.getValue()) {
			LOG.V(TAG, "enter() - Already entered");
			return;
		}

		LOG.V(TAG, "enter(", flag, ")");
		
		this.isPanoramaPlusActive.setValue(this.propertyOwnerKey, true);
		
		linkToComponents();

		// Link to controller.
		if (linkToController() == false) {

			LOG.W(TAG, "enter() - Cannot linke to controller, enter later");

			return;
		}

		// A new token each time; MSG_CAPTURE_STARTED carries it to the controller, and
		// onEnginePrepared accepts only a reply that holds the same object.
		m_CurrentHandle = new SessionHandle();

		sendMessage(m_Controller, PanoramaPlusUI.MSG_CAPTURE_STARTED, flag, 0, m_CurrentHandle);

		// Only one forced 3D rendering request is held at a time; a handle still valid from a
		// deferred exit is reused.
		if (CloseableHandle.isValid(m_Force3DPreviewRenderingHandle) == false) {

			m_Force3DPreviewRenderingHandle = m_Viewfinder.force3DPreviewRendering(1);
		}

		// Cancel pending release of 3D preview rendering.
		removeMessages(MSG_RELEASE_3D_PREVIEW_RENDERING);

		// The previous rate handle is closed before a new one is requested, so at most one is
		// held.
		if (m_OpenGLContext != null) {

			m_GLFrameRate = CloseableHandle.close(m_GLFrameRate);

			m_GLFrameRate = m_OpenGLContext.setDefaultSurfaceRenderingRate(Float.NaN, Float.POSITIVE_INFINITY, 0);
		}

		// Orientation is applied at once here, not through the 500 ms delayed message, and only
		// when the camera is idle and ready to shoot.
		if (getCameraActivity().takingPictureState.getValue() == TakingPictureState.Ready) {

			this.updateCurrentDeviceOrientation(true);

			this.notifyDeviceOrientationChanged();
		}

		HTCCamera app = getCameraActivity();

		// Disable flash control.
		if (m_FlashController != null && m_FlashDisabledHandle == null) {

			// The null check keeps a second disable handle from being taken. If the flash
			// controller shows up after enter, onMonitoredComponentAdded disables it then.
			m_FlashDisabledHandle = m_FlashController.disableFlash();
		}

		app.disableSelfTimer();

		// Any earlier capture hold is returned before a new one is taken, so at most one exists.
		// Capture stays disabled until MSG_TAKE_PICTURE or exit gives it back.
		if (m_DisableCaptureHandle != null) {

			app.enableCapture(m_DisableCaptureHandle);
		}

		m_DisableCaptureHandle = app.disableCapture(NAME);

		// Zoom stays locked for the whole session; exit unlocks it.
		app.lockZoom();

		m_NeedShowHowToStart = true;

		if (m_ObjectTracker != null) {

			m_ObjectTrackerHandle = m_ObjectTracker.disableObjectDetection();
		}

		// Same one-handle pattern as the capture hold: return the old handle, then take a new one.
		if (m_DisableFastShotToShotHandle != null) {

			app.restoreFastShotToShot(m_DisableFastShotToShotHandle);
		}

		m_DisableFastShotToShotHandle = app.disableFastShotToShot(NAME);

		// The first call inflates the views; later calls only make them visible again.
		setupUI();
	}

    /**
     * Mirrors enter in reverse. It releases rendering, stops capture, resets orientation state,
     * tells the controller, and returns each hold enter took. Every hold is released only when its
     * handle is non-null.
     */
    public void exit(int flag) {
        if (this.isPanoramaPlusActive.getValue() == false) {

            LOG.V(TAG, "exit() - Not enter");

            return;
        }

        LOG.V(TAG, "exit(", flag, ")");

        if (CloseableHandle.isValid(m_Force3DPreviewRenderingHandle)) {

            // Example: flag 1 closes now with 1. Flag 0x10000 posts the deferred release, which
            // closes with 0. Flag 0 closes now with 0.
            int keep3DPipe = ((flag & PanoramaPlusUI.FLAG_PRESERVE_PREVIEW_STATE) != 0) ? 1 : 0;

            if ((flag & FLAG_DEFER_RELEASE_3D_PREVIEW_RENDERING) == 0) {

                m_Force3DPreviewRenderingHandle = CloseableHandle.close(m_Force3DPreviewRenderingHandle, keep3DPipe);
            }
            else {

                // Release later.
                sendMessage(this, MSG_RELEASE_3D_PREVIEW_RENDERING);
            }
        }

        // The frame-rate request is always dropped, whatever the flags.
        m_GLFrameRate = CloseableHandle.close(m_GLFrameRate);

        // Stop capture.
        this.stopCapture();

        // Removes a pending orientation change so it cannot relock rotation after the unlock just
        // below.
        removeMessages(PanoramaPlusUI.MSG_APPLY_DEVICE_ORIENTATION);

        this.unlockRotation();

        this.isPanoramaPlusActive.setValue(this.propertyOwnerKey, false);

        // Clearing the engine makes checkEngine in onSensorValuesChanged refuse any sample still
        // on its way.
        this.m_NativeEngine = 0;

        this.m_CurrentDeviceOrientation = -1;

        this.m_NextDeviceOrientation = -1;

        this.m_IsControllerOrientationReady = false;

        // Notify capture state.
        if (linkToController()) {

            // The session token is dropped, and the controller gets MSG_DEVICE_ROTATION_CHANGED
            // with arg1 set to the exit flag and no payload.
            m_CurrentHandle = null;

            sendMessage(m_Controller, PanoramaPlusUI.MSG_DEVICE_ROTATION_CHANGED, flag, 0, null);
        }

        // Clean up UI.
        removeMessages(PanoramaPlusUI.MSG_RESET_SAVE_SCREEN);

        HTCCamera app = getCameraActivity();

        // Enable flash control.
        if (m_FlashDisabledHandle != null) {

            // A non-null disable handle means a flash controller was present when it was taken.
            m_FlashController.enableFlash(m_FlashDisabledHandle);

            m_FlashDisabledHandle = null;
        }

        app.enableSelfTimer();

        if (m_DisableCaptureHandle != null) {

            app.enableCapture(m_DisableCaptureHandle);

            m_DisableCaptureHandle = null;
        }

        app.unlockZoom();

        // Clear hint objects.
        removeMessages(PanoramaPlusUI.MSG_HIDE_HOW_TO_START);

        hideHowToStartToast();

        if (m_ObjectTracker != null) {

            m_ObjectTracker.enableObjectDetection(m_ObjectTrackerHandle);
        }

        if (m_DisableFastShotToShotHandle != null) {

            app.restoreFastShotToShot(m_DisableFastShotToShotHandle);

            m_DisableFastShotToShotHandle = null;
        }

        // setupUI inflates both views together, so a non-null m_BaseView means the full-screen
        // view exists too.
        if (m_BaseView != null) {

            m_BaseView.setVisibility(View.GONE);

            m_FullScreenBaseView.setVisibility(View.GONE);
        }
    }

    /**
     * If a capture handle is held, it stops with finishing requested, which leads to the stitching
     * dialog; otherwise it stops without.
     */
    final void stopCapture() {

        if (m_CaptureHandle == null) {

            this.stopCapture(false, false);
        }
        else {

            this.stopCapture(true, false);
        }
    }

    /**
     * Runs on the async handler thread. Registering or unregistering sensors and reading the file
     * happen here, away from the main handler.
     */
    @Override
    protected void handleAsyncMessage(Message msg) {
        switch (msg.what) {
            case MSG_REGISTER_SENSOR:
                startSensor();
                break;
            case MSG_UNREGISTER_SENSOR:
                stopSensor();
                break;
            case MSG_READ_SENSOR_CALIBRATION_DATA:
                readSensorCalibrationData();
                break;
            default:
                break;
        }
    }

	/**
	 * Main-handler dispatch for controller notices and for the delayed self-messages (take
	 * picture, timeouts, hints, orientation, deferred release).
	 */
	@Override
	protected void handleMessage(Message msg) {

		switch (msg.what) {

		case MSG_SETUP_FRAMES:
            setupFrameInfos(msg.arg1, (PanoramaFrame[][]) msg.obj);
			break;

		case MSG_CAPTURE_STARTED:
            onCaptureStarted((CaptureHandle) msg.obj);
			break;

		// The payload is a float[3] holding rotation, elevation and roll, in that order.
		case MSG_DEVICE_ROTATION_CHANGED:
            float[] lastRotation = (float[]) msg.obj;
            onDeviceRotationChanged(lastRotation[0], lastRotation[1], lastRotation[2]);
			break;

		case MSG_FRAME_CAPTURED:
            onFrameCaptured(msg.arg1);
			break;

		case MSG_FRAME_STATE_CHANGED:
            onFrameStateChanged(msg.arg1, (PanoramaFrameState) msg.obj);
			break;

		case MSG_CAPTURE_STOPPED:
            onCaptureStopped((Boolean) msg.obj);
			break;

		case MSG_CAPTURE_COMPLETED:
			onCaptureCompleted();
			break;

		// After the last frame of the grid, capture stops with finishing requested, so stitching
		// follows.
		case MSG_LASTFRAME_CAPTURED:
			stopCapture(true, false);
			break;

		case MSG_REVIEW_CREATED:
            onReviewImageCreated((Bitmap) msg.obj);
			break;

		case MSG_ON_NATIVE_ENGINE_CHANGED:
            onNativeEngineChanged((Long) msg.obj);
			break;

		case MSG_ENGINE_PREPARED:
            onEnginePrepared((Handle) msg.obj);
			break;

		case MSG_STITCHING_PROGRESS:
            onStitchingProgress(msg.arg1);
			break;

		case MSG_RESET_SAVE_SCREEN:
			resetSaveScreen();
			break;

		case MSG_HIDE_HOW_TO_START:
			hideHowToStartToast();
			break;

		case MSG_CAPTURE_TIMEOUT:
			this.stopCapture();
			break;

		// Capture was disabled by enter so that only this path can shoot. The hold is returned
		// just before takePicture, and onCaptureCompleted takes it again.
		case MSG_TAKE_PICTURE:
			HTCCamera app = getCameraActivity();
			if (m_DisableCaptureHandle != null) {
				app.enableCapture(m_DisableCaptureHandle);
				m_DisableCaptureHandle = null;
			}
			getCameraActivity().takePicture("PanoramaPlus UI");
			// The state becomes Capturing right after the request, without waiting for the picture
			// pipeline to report back.
			changeUIStateTo(PanoramaPlusUIState.Capturing);
			break;

		case MSG_ON_CONTROLLER_ORIENTATION_READY:
			this.onControllerOrientationReady();
			break;

		case MSG_APPLY_DEVICE_ORIENTATION:
            applyDeviceOrientation(msg.arg1);
			break;

		case MSG_HANDLE_CAPTURING_ERROR:
            handleCaptureError(msg.arg1);
			break;

        // Deferred release always closes with 0, whatever FLAG_PRESERVE_PREVIEW_STATE was.
        case MSG_RELEASE_3D_PREVIEW_RENDERING:

            m_Force3DPreviewRenderingHandle = CloseableHandle.close(m_Force3DPreviewRenderingHandle, 0);
            break;

		default:
			super.handleMessage(msg);
			break;
		}
	}

	/**
	 * Registers, once, callbacks for action-screen, key, pause and taking-picture changes, plus a
	 * trigger that fires when preview state reaches STARTED.
	 */
	@Override
	protected void initializeOverride() {

		super.initializeOverride();

		final HTCCamera app = getCameraActivity();

		// Show or hide the review screen with the action screen.
		app.actionScreenState.addChangedCallback(new PanoramaPlusUI$5(this));

		app.keyDownEvent.addHandler(new PanoramaPlusUI$6(this));

		app.isActivityPaused.addChangedCallback(new PanoramaPlusUI$7(this));

		app.takingPictureState.addChangedCallback(new PanoramaPlusUI$8(this));

		// Enter Panorama+ once the camera preview has started.
		{
			triggers.add(new PanoramaPlusUI$9(this, app, HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STARTED));
		}

		// Start monitoring component.
		this.startMonitoringComponent(IFlashController.class);
		// Both components are reported through onMonitoredComponentAdded, which stops monitoring
		// each one after its first arrival.
		this.startMonitoringComponent(ICameraMenuUI.class);
	}

	/**
	 * Returns true when the controller is cached or was just found, and false only when the lookup
	 * fails.
	 */
	private boolean linkToController() {

		boolean linked = true;

		if (m_Controller != null) {

			linked = true;
		}
		else {

			m_Controller = getCameraThreadComponent(PanoramaPlusController.class);

			if (m_Controller != null) {

				// Sent only on the first successful lookup. It carries this UI as obj so the
				// controller can reply with the frame layout through MSG_SETUP_FRAMES.
				sendMessage(m_Controller, PanoramaPlusUI.MSG_SETUP_FRAMES, 0, 0, this);

				linked = true;
			}
			else {

				LOG.E(TAG, "linkToController() - Cannot find panorama+ controller");

				linked = false;
			}
		}

		return linked;
	}

	/**
	 * Caches late-arriving components. If the mode is already active when the flash controller
	 * arrives, flash is disabled at once so the session holds match those of enter.
	 */
	@Override
	protected void onMonitoredComponentAdded(Component component) {

		if (component instanceof IFlashController) {

			m_FlashController = (IFlashController) component;

			if (this.isPanoramaPlusActive.getValue() && m_FlashDisabledHandle == null) {

				// Disable flash control.
				m_FlashDisabledHandle = m_FlashController.disableFlash();
			}

			stopMonitoringComponent(IFlashController.class);
		}
		else if (component instanceof ICameraMenuUI) {

			m_CameraMenuUI = (ICameraMenuUI) component;

			// An opened camera menu stops an ongoing capture.
			m_CameraMenuUI.cameraMenuState.addChangedCallback(new PanoramaPlusUI$10(this));

			stopMonitoringComponent(ICameraMenuUI.class);
		}

		super.onMonitoredComponentAdded(component);
	}

	/**
	 * Idempotent: it returns early with no viewfinder or with a renderer already attached. The
	 * overlay is refreshed so the corner marks, which depend on the renderer handle, appear at
	 * once.
	 */
	private void startRenderer() {

		if (m_Viewfinder == null) {

			LOG.W(TAG, "startRenderer() - Viewfinder is not initialized");

			return;
		}

		if (CloseableHandle.isValid(m_RendererHandle)) {

			LOG.W(TAG, "startRenderer() - 3D Renderer is already started");

			return;
		}

		LOG.V(TAG, "startRenderer() - Add 3D renderer");

		m_RendererHandle = m_Viewfinder.addPreviewRenderer(m_PreviewFilterRenderer, 5, 0);

		refreshPreview();
	}

	/**
	 * Idempotent counterpart of startRenderer; closing the handle also hides the corner marks on
	 * the next draw.
	 */
	private void stopRenderer() {

		if (m_Viewfinder == null) {

			LOG.W(TAG, "stopRenderer() - Viewfinder is not initialized");

			return;
		}

		if (CloseableHandle.isValid(m_RendererHandle) == false) {

			LOG.W(TAG, "stopRenderer() - 3D Renderer is already destroyed");

			return;
		}

		LOG.V(TAG, "stopRenderer() - Remove 3D renderer");

		m_RendererHandle = CloseableHandle.close(m_RendererHandle);
	}

	/**
	 * Sample timestamps start at now, so the first sample deltas are measured from registration.
	 * The started flag is set even when no sensor manager exists, so stopSensor can still clear
	 * it.
	 */
	private void startSensor() {
		if (m_IsSensorStarted) {
			LOG.W(TAG, "startSensor() - Sensor already started");
			return;
		}

		LOG.V(TAG, "startSensor() - Register Accelerometer and Gyro listeners");
		
		if (m_SensorManager == null) {
			m_SensorManager = (SensorManager) getCameraActivity().getSystemService(Context.SENSOR_SERVICE);
		}

		m_AccTimestamp = System.nanoTime();
		m_GyroTimestamp = m_AccTimestamp;
		m_LastTimeDumpGyro = 0;
		m_LastTimeDumpAcc = 0;
		m_LastTimeDumpDeviceRotation = 0;
		
		if (m_SensorManager != null) {
			int sensorDelay = FeatureConfig.getSensorSamplingRateInPan360();
			m_SensorManager.registerListener(m_AccelerometerListener, m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					sensorDelay);
			m_SensorManager.registerListener(m_GyroscopeListener, m_SensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
					sensorDelay);
			LOG.V(TAG, "startSensor() - Acc: " + m_AccelerometerListener + ", Gyro: " + m_GyroscopeListener + " SamplingRate:" + sensorDelay);
		}
		else {
			LOG.E(TAG, "startSensor() - No sensor manager");
		}
		
		// Set after both registrations; until then the listeners ignore any early sample.
		m_IsSensorStarted = true;
	}

	/**
	 * Unregisters both listeners and clears the flag; the gyro wrapper then drops any late event.
	 */
	private void stopSensor() {
		if (m_IsSensorStarted == false) {
			LOG.W(TAG, "stopSensor() - Snesor already stopped");
			return;
		}

		LOG.V(TAG, "stopSensor() - unregister Accelerometer and Gyro listeners");

		if (m_SensorManager != null) {
			m_SensorManager.unregisterListener(m_AccelerometerListener);
			m_SensorManager.unregisterListener(m_GyroscopeListener);
		}

		m_IsSensorStarted = false;
	}

	/**
	 * Only the first line counts. Example: a line "a 250 b c -130" gives 2.5 for landscape and
	 * -1.3 for reverse landscape. The reader is closed in finally whether or not the read worked.
	 */
	private void readSensorCalibrationData() {
		File calibFile = null;
		String calibLine = null;
		BufferedReader reader = null;

		calibFile = new File(PanoramaPlusUI.SENSOR_CALIBRATION_FILE);

		if (calibFile.exists() == false) {
			LOG.W(TAG, "readSensorCalibrationData() - Sensor calibration file doesn't exist");
			return;
		}

		try {
			reader = new BufferedReader(new FileReader(calibFile));

			calibLine = reader.readLine();
		}
		catch (Exception ex) {
			LOG.E(TAG, "readSensorCalibrationData() - Fail: " + ex.getMessage());
		}
		finally {
			FileUtility.closeSilently(reader);
		}

		// A missing, unreadable or empty line leaves both calibration values at their defaults.
		if (calibLine == null || calibLine.length() <= 0) {
			return;
		}

		String[] calibData = calibLine.split(" ");
		m_CalibYAxisLandscape = Double.parseDouble(calibData[1]) / 100;
		m_CalibYAxisReverseLandscape = Double.parseDouble(calibData[4]) / 100;

		LOG.V(TAG, "readSensorCalibrationData() - " + "LY/100:", m_CalibYAxisLandscape, 
				" RY/100:", m_CalibYAxisReverseLandscape);
	}

	/**
	 * Adds the overlay draw handler once. A missing overlay or a second start is only logged.
	 */
	private void start2DPreviewFilter() {
		if (m_PreviewOverlay == null) {
			LOG.W(TAG, "start2DPreviewFilter() - CameraPreviewOverlay is not initialized");
		}
		else if (m_Is2DFilterStarted) {
			LOG.W(TAG, "start2DPreviewFilter() - 2D filter is already started");
		}
		else {
			LOG.V(TAG, "start2DPreviewFilter() - add 2D filter");
			m_PreviewOverlay.addEventHandler(ICameraPreviewOverlay.EVENT_DRAW_OVERLAY, m_DrawPreviewFilterHandler);
			m_Is2DFilterStarted = true;
		}
	}

	private void stop2DPreviewFilter() {
		if (m_PreviewOverlay == null) {
			LOG.W(TAG, "stop2DPreviewFilter() - CameraPreviewOverlay is not initialized");
		}
		else if (m_Is2DFilterStarted == false) {
			LOG.W(TAG, "stop2DPreviewFilter() - 2D filter is already stopped");
		}
		else {
			LOG.V(TAG, "stop2DPreviewFilter() - remove 2D filter");
			m_PreviewOverlay.removeEventHandler(ICameraPreviewOverlay.EVENT_DRAW_OVERLAY, m_DrawPreviewFilterHandler);
			m_Is2DFilterStarted = false;
		}
	}

	/**
	 * Ignored when the mode is inactive, so an engine reported after exit is not kept.
	 */
	private void onNativeEngineChanged(long nativeEngine) {
		if (this.isPanoramaPlusActive.getValue()) {
			LOG.V(TAG, "onNativeEngineChanged() - Set native engine: ", nativeEngine);
			m_NativeEngine = nativeEngine;
		}
	}

	/**
	 * Starts the live session: sensors, overlay filter, 3D renderer, optional hint and
	 * orientation. The state then waits for the controller's orientation notice.
	 */
	private void onEnginePrepared(Handle captureHandle) {
		if (this.isPanoramaPlusActive.getValue()) {
			// Identity comparison: a notice from an earlier enter carries an older SessionHandle
			// and is dropped.
			if (m_CurrentHandle != captureHandle) {
				LOG.W(TAG, "onEnginePrepared() - Invalid handle: " + captureHandle);
				return;
			}

			// While paused, nothing is registered; sensors and renderers stay off until a later
			// prepared notice.
			if (getCameraActivity().isActivityPaused.getValue()) {
				LOG.W(TAG, "onEnginePrepared() - Activity paused");
				return;
			}

			LOG.V(TAG, "onEnginePrepared()");

			// Register sensor listeners to start capturing frames.
			sendAsyncMessage(PanoramaPlusUI.MSG_REGISTER_SENSOR);

			this.start2DPreviewFilter();

			this.startRenderer();

			if (m_NeedShowHowToStart) {
				showHowToStartToast();
				// Closes the hint after HOW_TO_START_DURATION (5000 ms).
				sendMessage(this, PanoramaPlusUI.MSG_HIDE_HOW_TO_START, PanoramaPlusUI.HOW_TO_START_DURATION, true);
				m_NeedShowHowToStart = false;
			}

			// Uses the delayed path (false), so a sudden change is applied only after 500 ms.
			if (getCameraActivity().takingPictureState.getValue() == TakingPictureState.Ready) {

				this.updateCurrentDeviceOrientation(false);

				this.notifyDeviceOrientationChanged();
			}

			// Set last. MSG_ON_CONTROLLER_ORIENTATION_READY moves it on only from this state.
			this.changeUIStateTo(PanoramaPlusUIState.WaitingControllerReady);
		}
	}

	/**
	 * Acts only in the four live states; Stopping and Stopped are just logged, so a double stop is
	 * harmless. keepRenderer false also tears down the renderer, sensors and 2D filter. The
	 * controller is then sent message 10004 with arg1 1 when finishing is requested, else 0.
	 */
	private void stopCapture(boolean needFinishPost, boolean keepRenderer) {
		switch (m_UIState) {
			case WaitingDeviceRotationReady:
			case Ready:
			case Capturing:
			case WaitingControllerReady:
				LOG.W(TAG, "stopCapture(" + needFinishPost + ", " + keepRenderer + ")");

				// Clear pending messages.
				this.removeMessages(PanoramaPlusUI.MSG_RESET_SAVE_SCREEN);
				this.removeMessages(PanoramaPlusUI.MSG_TAKE_PICTURE);

				// Stop capture timer.
				this.stopCaptureTimer();

				// Tear-down order: renderer, then sensor unregistration (queued async), then
				// overlay filter.
				if (keepRenderer == false) {
					// Stop renderer.
					this.stopRenderer();

					// Remove sensor listeners to stop capturing frames.
					sendAsyncMessage(PanoramaPlusUI.MSG_UNREGISTER_SENSOR);

					// Stop 2D filter.
					
					this.stop2DPreviewFilter();
				}

				// onCaptureStopped acts only in Stopping, so this must be set before the
				// controller is told.
				this.changeUIStateTo(PanoramaPlusUIState.Stopping);
				
				// Stop the capture.
				sendMessage(m_Controller, 10004, needFinishPost ? 1 : 0, 0, null);
				break;

			default:
				LOG.W(TAG, "stopCapture() - Invalid state: " + m_UIState);
		}
	}

	/**
	 * Ends a shot that went through MSG_CAPTURE_STARTED: it clears per-shot frame data, closes the
	 * stitching dialog and completes the picture. Without a capture handle it does nothing.
	 */
	private void onCaptureCompleted() {

		if (m_CaptureHandle == null) {

			LOG.W(TAG, "onCaptureCompleted() - No capture handle");

			return;
		}

		LOG.V(TAG, "onCaptureCompleted() - Start");

		// With these cleared, drawPreview skips the map, and frame callbacks are rejected until
		// new frame data arrives.
		m_CapturedFrameCount = 0;
		m_DeviceRotation = null;
		m_FramesByIndex = null;
		m_FramesByPosition = null;

		// Hide stitching progress dialog.
		if (m_StitchingProgressDialog != null) {

			m_StitchingProgressDialog.dismiss();

			m_StitchingProgressDialog = null;
		}

		// Complete taking picture.
		getCameraActivity().completeTakingPicture(m_CaptureHandle);

		m_CaptureHandle = null;

		HTCCamera app = getCameraActivity();

		if (m_DisableCaptureHandle != null) {

			app.enableCapture(m_DisableCaptureHandle);
		}

		// Capture is disabled again, so the next shot must also come from the auto-shoot path.
		m_DisableCaptureHandle = app.disableCapture(NAME);

		refreshPreview();

		LOG.V(TAG, "onCaptureCompleted() - End");
	}

	/**
	 * Starts the screen-saver keep-alive loop and the two-minute timeout, then records the handle
	 * that gates the frame callbacks.
	 */
	private void onCaptureStarted(CaptureHandle captureHandle) {

		LOG.V(TAG, "onCaptureStarted()");

		// Reset screen saver timer.
		this.resetSaveScreen();

		// Enable capture timer.
		this.resetCaptureTimer();

		m_CaptureHandle = captureHandle;
	}

	/**
	 * Runs only while active and in Stopping. When finishing was requested, it shows a
	 * non-cancellable stitching dialog from 0 to 100 and marks pictures as processing.
	 */
	private void onCaptureStopped(boolean needFinishPost) {
		if (this.isPanoramaPlusActive.getValue() == false) {
			return;
		}

		switch (m_UIState) {
			case Stopping:
				LOG.V(TAG, "onCaptureStopped()");

				changeUIStateTo(PanoramaPlusUIState.Stopped);

				// Clean UI.
				this.showCancelButton(false, true);

				// Without finishing, only the cancel bar is hidden; no dialog or processing
				// indicator appears.
				if (needFinishPost == true) {

					// Show stitching dialog.
					if (m_DialogManager != null) {

						m_StitchingProgressDialog = new PanoramaPlusUI$11(this, getCameraActivity());

						m_StitchingProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						m_StitchingProgressDialog.setMax(100);
						m_StitchingProgressDialog.setTitle(R.string.panorama_plus_stitching_images);
						m_StitchingProgressDialog.setProgressNumberFormat("");
						m_StitchingProgressDialog.setCancelable(false);
						m_StitchingProgressDialog.setCanceledOnTouchOutside(false);

						// Use dialog manager to show the dialog.
						m_DialogManager.showDialog(m_StitchingProgressDialog);
					}
					else {

						LOG.E(TAG, "onCaptureStopped() - No IRotateDialogManager interface");
					}
					// Show processing indicator.
					getCameraActivity().notifyProcessingTakenPictures();

					// The how-to-start bubble is shown again the next time the engine is prepared.
					m_NeedShowHowToStart = true;
				}
				break;
			default:
				LOG.W(TAG, "onCaptureStopped() - Invalid state: " + m_UIState);
				break;
		}
	}

	/**
	 * Ignored in any state other than WaitingControllerReady, so a late notice cannot move a
	 * running capture back.
	 */
	private void onControllerOrientationReady() {
		LOG.V(TAG, "onControllerOrientationReady()");

		if (m_UIState.equals(PanoramaPlusUIState.WaitingControllerReady)) {
			changeUIStateTo(PanoramaPlusUIState.WaitingDeviceRotationReady);
		}
	}

	/**
	 * Gated by m_IsSensorStarted. In WaitingDeviceRotationReady, the first non-zero elevation
	 * means Ready. In Ready or Capturing, the pose is stored, may trigger or cancel the auto shot
	 * or abort the shot, updates orientation while idle, and re-aims the map.
	 */
	private void onDeviceRotationChanged(double rotationDegree, double elevationDegree, double rollDegree) {

		if (m_IsSensorStarted == false) {

			return;
		}

		long time = System.nanoTime();

		if (time - m_LastTimeDumpDeviceRotation > DUMP_SENSOR_DURATION) {
			m_LastTimeDumpDeviceRotation = time;
			LOG.V(TAG, "onDeviceRotationChanged()- rotation: ", rotationDegree,
					", elevation: ", elevationDegree,
					", roll: ", rollDegree);
		}

		switch (m_UIState) {
			case WaitingDeviceRotationReady:

				// An elevation of exactly 0 counts as no reading yet.
				if (elevationDegree != 0) {
					this.changeUIStateTo(PanoramaPlusUIState.Ready);
				}
				break;

			case Ready:
			case Capturing:

				// Store orientation.
				if (m_DeviceRotation == null) {

					m_DeviceRotation = new DeviceRotation();
				}

				m_DeviceRotation.rotation = (float) rotationDegree;
				m_DeviceRotation.elevation = (float) elevationDegree;
				m_DeviceRotation.roll = (float) rollDegree;

				if (getCameraActivity().takingPictureState.getValue() == TakingPictureState.Ready) {

					// Auto shot before the first frame. Example: elevation 1.5 posts
					// MSG_TAKE_PICTURE 900 ms ahead, and hasMessages keeps it from being posted
					// twice. If elevation reaches 4.0 before it fires, the pending message is
					// removed.
					if (m_CapturedFrameCount == 0 && elevationDegree != 0) {

						if (elevationDegree > -3 && elevationDegree < 3) {

							if (this.hasMessages(PanoramaPlusUI.MSG_TAKE_PICTURE) == false) {

								sendMessage(this, PanoramaPlusUI.MSG_TAKE_PICTURE, PanoramaPlusUI.TAKE_PICTURE_DELAY, true);
							}
						}
						else {

							if (this.hasMessages(PanoramaPlusUI.MSG_TAKE_PICTURE)) {

								this.removeMessages(PanoramaPlusUI.MSG_TAKE_PICTURE);
							}
						}
					}
				}

				else if (getCameraActivity().takingPictureState.getValue() == TakingPictureState.TakingPicture) {

					// Check if elevation exceed angle.
					if (m_UIState.equals(PanoramaPlusUIState.Capturing)) {

						// Example: elevation 7 while Capturing with no frame yet stops without
						// finishing, so nothing is stitched. Once any frame exists, elevation no
						// longer aborts.
						if ((elevationDegree < -6 || elevationDegree > 6) && m_CapturedFrameCount == 0) {

							this.stopCapture(false, false);
						}
					}
				}

				// Orientation follows the device only while idle; during a shot it stays as it
				// was.
				if (getCameraActivity().takingPictureState.getValue() == TakingPictureState.Ready) {

					this.updateCurrentDeviceOrientation(false);
				}

				// The overlay is redrawn only when the aimed frame actually changed.
				if (this.updateCurrentAimedFrame()) {
					// Refresh canvas preview filter.
					refreshPreview();
				}

				break;

			default:
				break;
		}
	}

	/**
	 * Needs a capture handle, frame data, a valid index and a running 2D filter; any failed guard
	 * is logged and the event dropped.
	 */
	private void onFrameCaptured(int frameIndex) {
		if (m_CaptureHandle == null) {
			LOG.E(TAG, "onFrameCaptured() - Not capturing");
			return;
		}

		if (m_FramesByIndex == null) {
			LOG.E(TAG, "onFrameCaptured() - No frame information");
			return;
		}

		if (frameIndex < 0 || frameIndex >= m_FramesByIndex.length) {
			LOG.E(TAG, "onFrameCaptured() - Invalid frame index : " + frameIndex);
			return;
		}

		if (m_Is2DFilterStarted == false) {
			LOG.E(TAG, "onFrameCaptured() - Already stopped");
			return;
		}

		LOG.V(TAG, "onFrameCaptured(", frameIndex, ")");

		// Update UI.
		m_CapturedFrameCount++;

		// Update frame state.
		m_FramesByIndex[frameIndex].state = PanoramaFrameState.Captured;

		// Reset capture timeout timer.
		if (this.hasMessages(PanoramaPlusUI.MSG_CAPTURE_TIMEOUT)) {

			// The timer is restarted only while one is pending, so a stopped capture does not get
			// a new timeout.
			this.resetCaptureTimer();
		}

		// The first frame is flagged so updateNavigationBitmap can centre the guide line on it,
		// and the cancel bar appears.
		if (m_CapturedFrameCount == 1) {
			m_FramesByIndex[frameIndex].isFirstFrame = true;
			showCancelButton(true, true);
		}
		else if (m_CapturedFrameCount == 2) {
		}

		// Refresh preview.
		refreshPreview();
	}

	/**
	 * Same guards as onFrameCaptured, minus the filter check; it stores the controller's new state
	 * for that frame and redraws.
	 */
	private void onFrameStateChanged(int frameIndex, PanoramaFrameState frameState) {
		if (m_CaptureHandle == null) {
			LOG.E(TAG, "onFrameStateChanged() - Not capturing");
			return;
		}

		if (m_FramesByIndex == null) {
			LOG.E(TAG, "onFrameStateChanged() - No frame information");
			return;
		}

		if (frameIndex < 0 || frameIndex >= m_FramesByIndex.length) {
			LOG.E(TAG, "onFrameStateChanged() - Invalid frame index : " + frameIndex);
			return;
		}

		LOG.V(TAG, "onFrameStateChanged(index = ", frameIndex, ", state = ", frameState, ")");

		// Update frame state.
		m_FramesByIndex[frameIndex].state = frameState;

		// Refresh preview.
		refreshPreview();
	}

	/**
	 * The timestamp is taken before waiting on the lock. The lock is shared with the controller,
	 * and checkEngine against m_NativeEngine keeps samples from reaching an engine other than the
	 * current one. m_Controller must already be linked.
	 */
	final void onSensorValuesChanged(int sensorType, float[] values) {
		long time = System.nanoTime();

		synchronized (m_Controller.getUIEngineLock()) {
			if (m_Controller.checkEngine(this.m_NativeEngine)) {
				m_Controller.updateSensorValues(sensorType, values, time);
			}
		}
	}

	private void onStitchingProgress(int progress) {
		LOG.V(TAG, "onStitchingProgress() - Progress: " + progress);
		if (m_StitchingProgressDialog != null) {
			m_StitchingProgressDialog.setProgress(progress);
		}
	}

	/**
	 * Takes ownership of the bitmap: it is either kept for the review view, to be recycled later
	 * by showReviewScreen(false), or recycled here at once.
	 */
	private void onReviewImageCreated(Bitmap reviewImage) {
		// Show review only while Panorama+ is still active and its UI is set up.
		if (!this.getCameraActivity().isIdleOrPaused() && this.isPanoramaPlusActive.getValue() && m_IsUISetup) {
			if (reviewImage == null) {
				LOG.W(TAG, "onReviewImageCreated() - Bitmap is null");
				return;
			}
			LOG.V(TAG, "onReviewImageCreated()");

			// Any earlier review bitmap is replaced without being recycled in this method.
			m_ReviewBitmap = reviewImage;
			m_ReviewImageView.setImageBitmap(m_ReviewBitmap);
		}
		else {
			LOG.W(TAG, "onReviewImageCreated() - No need to show review now");
			// Recycled here because no view will show it.
			if (reviewImage != null)
				reviewImage.recycle();
		}
	}

	private void refreshPreview() {
		if (m_PreviewOverlay != null) {
			m_PreviewOverlay.invalidateOverlay();
		}
	}

	/**
	 * Called while the overlay draws. Corner marks need the 3D renderer; the map needs at least
	 * one captured frame and a pose. The map matrix depends on UI mode and the current device
	 * orientation.
	 */
	final void drawPreview(DrawCameraPreviewOverlayEventArgs e) {
		// Draw viewfinder corner marks.
		if (CloseableHandle.isValid(m_RendererHandle)) {
			paintReset();
			m_Paint.setColor(0xFFFFFFFF);
			m_Paint.setStyle(Paint.Style.STROKE);
			m_Paint.setStrokeWidth(m_VfStrokeWidth);
			m_Paint.setStrokeJoin(Paint.Join.MITER);
			// Steps by three: vertices i, i+1 and i+2 make one corner as two joined strokes, so
			// twelve vertices give four corners.
			for (int i = 0; i < m_VfVertices.length; i = i + 3) {
				int j = i + 1;
				int k = i + 2;
				Path p = new Path();
				p.moveTo(m_VfVertices[i].x, m_VfVertices[i].y);
				p.lineTo(m_VfVertices[j].x, m_VfVertices[j].y);
				p.lineTo(m_VfVertices[k].x, m_VfVertices[k].y);
				e.canvas.drawPath(p, m_Paint);
			}
		}

		// Drawn only after the first frame, so there is no map while aiming for the start.
		if (m_CapturedFrameCount > 0 && m_DeviceRotation != null) {
			this.updateNavigationBitmap();
			final Matrix matrix = new Matrix();
			// In landscape, orientation 0 draws the bitmap at (margin, margin).
			if (UIRotation.isLandscapeMode()) {
				if (m_CurrentDeviceOrientation == 0) {
					matrix.setRotate(0);
					matrix.postTranslate(m_NaviRectMargin, m_NaviRectMargin);
				}
				else {
					// Rotating 180 degrees about the origin sends the bitmap to negative
					// coordinates; translating by (width+margin, height+margin) brings it back to
					// the box that orientation 0 uses, upside down.
					matrix.setRotate(180);
					matrix.postTranslate(m_NaviRectWidth + m_NaviRectMargin, m_NaviRectHeight + m_NaviRectMargin);
				}
			}
			else {
				if (m_CurrentDeviceOrientation == 0) {
					matrix.setRotate(-90);
					matrix.postTranslate(DisplayDevice.SCREEN_HEIGHT - m_NaviRectMargin, m_NaviRectMargin);
				}
				else {
					matrix.setRotate(90);
					matrix.postTranslate(DisplayDevice.SCREEN_HEIGHT - m_NaviRectHeight - m_NaviRectMargin, m_NaviRectWidth + m_NaviRectMargin);
				}
			}
			paintReset();
			e.canvas.drawBitmap(m_NaviBitmap, matrix, m_Paint);
		}

	}

	/**
	 * Redraws the map from scratch: each row is split evenly, captured cells are filled, the aimed
	 * cell is hover-coloured, and a horizontal guide line is drawn on each row boundary next to a
	 * captured or ready cell. The line spans at least five narrowest cells around the first frame
	 * and grows to cover the captured span.
	 */
	private void updateNavigationBitmap() {
		m_NaviBitmap.eraseColor(0x00);
		float rects[] = new float[2];
		rects[0] = PanoramaPlusUI.this.m_NaviRectWidth; // The most left edge of
														// the rects
		rects[1] = 0; // The most right edge of the rects
		float minRectWidth = 100000.0F; // Width of the narrowest grid
		float rectsWidth;
		// Holds one entry per row boundary, rows+1 in all; row r marks boundaries r and r+1.
		boolean[] drawLine = new boolean[m_FramesByPosition.length + 1];
		float currentIndicatorX = m_NaviRectWidth / 2;
		int rows = m_FramesByPosition.length;
		// Example: a map 120 px high with 3 rows gives rows 40 px high.
		float rectHeight = m_NaviRectHeight / rows;// figure out the height of the grids
		int cols = 0;
		for (int row = 0; row < m_FramesByPosition.length; row++) {
			cols = m_FramesByPosition[row].length;
			// Example: a width of 300 with 10 columns gives 30 px cells, so column 2 spans 61 to
			// 89 after the 1 px inset on each side.
			rectsWidth = m_NaviRectWidth / cols;// figure out the width of the grids
			if (rectsWidth < minRectWidth) {
				minRectWidth = rectsWidth;
			}

			for (int col = 0; col < cols; col++) {
				// Shift rect's top and bottom by 1 px to avoid gaps between rows.
				Rect currentRect = new Rect(
						(int) (col * rectsWidth) + 1,
						(int) (row * rectHeight) + 1,
						(int) ((col + 1) * rectsWidth) - 1,
						(int) (((row + 1) * rectHeight) + 1)
				);
				if (m_FramesByPosition[row][col].state == PanoramaFrameState.Captured) {

					// The first captured frame marks the indicator position.
					if (m_FramesByPosition[row][col].isFirstFrame == true) {
						// Only the first captured frame moves the indicator; otherwise it stays at
						// the map centre.
						currentIndicatorX = currentRect.centerX();
					}

					if (currentRect.left < rects[0]) {
						rects[0] = currentRect.left;
					}

					if (currentRect.right > rects[1]) {
						rects[1] = currentRect.right;
					}

					// Captured cells track the leftmost and rightmost captured edges for the guide
					// line.
					drawLine[row] = true;
					drawLine[row + 1] = true;
					this.paintReset();
					m_Paint.setColor(m_NaviCapturedColor);
					m_Paint.setStyle(Paint.Style.FILL);
					m_Paint.setStrokeWidth(2);
					// The outer edge of the first and last columns is trimmed by one more pixel.
					if (col == 0) {
						m_NaviCanvas.drawRect(new Rect(
								currentRect.left + 1,
								currentRect.top,
								currentRect.right,
								currentRect.bottom
						), m_Paint);
					}
					else if (col == cols - 1) {
						m_NaviCanvas.drawRect(new Rect(
								currentRect.left,
								currentRect.top,
								currentRect.right - 1,
								currentRect.bottom
						), m_Paint);
					}
					else {
						m_NaviCanvas.drawRect(new Rect(
								currentRect.left,
								currentRect.top,
								currentRect.right,
								currentRect.bottom
						), m_Paint);
					}
				}
				else if (m_FramesByPosition[row][col].state == PanoramaFrameState.ReadyToCapture) {
					drawLine[row] = true;
					drawLine[row + 1] = true;
				}

				// Painted after the captured fill, so the hover colour wins when the aimed frame
				// is already captured.
				if (m_FramesByPosition[row][col] == m_CurrentAimedFrame) {
					this.paintReset();
					m_Paint.setColor(m_NaviHoverColor);
					m_Paint.setStyle(Paint.Style.FILL);
					m_Paint.setStrokeWidth(2);
					m_NaviCanvas.drawRect(new Rect(
							currentRect.left,
							currentRect.top,
							currentRect.right,
							currentRect.bottom
					), m_Paint);
				}
			}
		}

		// Let the indicator line be 5 rects wide
		float lineLeft = currentIndicatorX - 2.5F * minRectWidth;
		float lineRight = 2.5F * minRectWidth + currentIndicatorX;

		// Example: width 300, narrowest cell 30, indicator at 150 gives a line from 75 to 225. If
		// the captured left edge is 31, the loop steps 75, 45, 15 and stops at 15, the first value
		// at or below 31.
		if (rects[0] > lineLeft) {
			rects[0] = lineLeft;
		}
		if (rects[1] < lineRight) {
			rects[1] = lineRight;
		}

		// Extend lineLeft to the most left edge in steps of one rect
		for (; lineLeft > rects[0] && lineLeft - rects[0] > 1; lineLeft -= minRectWidth) {
		}
		// Rounded to whole pixels before clamping to the map.
		lineLeft = Math.round(lineLeft);

		// avoid negative position
		if (lineLeft < 0) {
			lineLeft = 0;
		}

		// Extend lineRight to the most right edge in steps of one rect
		for (; lineRight < rects[1] && rects[1] - lineRight > 1; lineRight += minRectWidth) {
		}
		// The right end extends in whole-cell steps in the same way, then is clamped to the map
		// width.
		lineRight = Math.round(lineRight);

		// Clamp to the bitmap width
		if (lineRight > m_NaviRectWidth) {
			lineRight = m_NaviRectWidth;
		}

		// remove line if there is no captured or ready to capture
		for (int i = 0; i < drawLine.length; i++) {
			if (drawLine[i]) {
				this.paintReset();
				m_Paint.setColor(m_NaviLineColor);
				m_Paint.setStyle(Paint.Style.STROKE);
				m_Paint.setStrokeWidth(2);
				// Boundary i is drawn at y = i * rowHeight + 1, matching the 1 px downward shift
				// of the cells.
				m_NaviCanvas.drawLine(lineLeft, i * rectHeight + 1, lineRight, i * rectHeight + 1, m_Paint);
			}
		}
	}

	/**
	 * Creates the paint lazily, otherwise resets every setting, so each drawing step must set its
	 * own colour, style and width.
	 */
	private void paintReset() {
		if (m_Paint == null)
			m_Paint = new Paint();
		else
			m_Paint.reset();
	}

	/**
	 * Scans row by row and stops at the first frame whose bounds hold the current pose. Returns
	 * true only when that frame differs from the previous one. If no frame matches, the old aimed
	 * frame is kept and false is returned. Callers must have set m_DeviceRotation.
	 */
	private boolean updateCurrentAimedFrame() {
		boolean frameChanged = false;

		if (m_FramesByPosition != null) {
			int rows = m_FramesByPosition.length;

			for (int i = 0; i < rows; i++) {
				int cols = m_FramesByPosition[i].length;

				for (int j = 0; j < cols; j++) {
					boolean accord = false;

					if (m_DeviceRotation.elevation >= m_FramesByPosition[i][j].elevationBottom && m_DeviceRotation.elevation < m_FramesByPosition[i][j].elevationTop) {
						// Normal case: the frame's rotation range does not cross 0.
						if (m_FramesByPosition[i][j].rotationRight > m_FramesByPosition[i][j].rotationLeft) {
							if (m_DeviceRotation.rotation >= m_FramesByPosition[i][j].rotationLeft && m_DeviceRotation.rotation < m_FramesByPosition[i][j].rotationRight) {
								accord = true;
							}
						}
						else {
							// Wrap-around case, when the right bound is not above the left.
							// Example: left 350, right 10 accepts 355 and 5 but not 180.
							if ((m_DeviceRotation.rotation >= m_FramesByPosition[i][j].rotationLeft && m_DeviceRotation.rotation < 360.0F)
									|| (m_DeviceRotation.rotation >= 0 && m_DeviceRotation.rotation < m_FramesByPosition[i][j].rotationRight)) {
								accord = true;
							}
						}
					}

					if (accord) {
						if (m_CurrentAimedFrame != m_FramesByPosition[i][j]) {
							m_CurrentAimedFrame = m_FramesByPosition[i][j];
							frameChanged = true;
						}

						// The first match wins, so overlapping frames resolve to the earliest row
						// and column.
						return frameChanged;
					}
				}
			}
		}

		return frameChanged;
	}

	/**
	 * Builds both lookups from the controller's rows; totalFrameCount must be larger than every
	 * frame index.
	 */
	private void setupFrameInfos(int totalFrameCount, PanoramaFrame[][] frameInfos) {
		LOG.V(TAG, "setupFrameInfos() - Total frame count : ", totalFrameCount);

		m_FramesByIndex = new PanoramaFrame[totalFrameCount];

		// Fills by each frame's own index, so the loop order does not matter.
		for (int i = frameInfos.length - 1; i >= 0; i--) {
			for (int j = frameInfos[i].length - 1; j >= 0; j--) {
				m_FramesByIndex[frameInfos[i][j].index] = frameInfos[i][j];
			}
		}

		// Dynamic sorting grid and put center grid to the center of the row
		m_FramesByPosition = new PanoramaFrame[frameInfos.length][];
		for (int i = 0; i < m_FramesByPosition.length; i++) {
			m_FramesByPosition[i] = new PanoramaFrame[frameInfos[i].length];
			// Row slots rotate right by round(n/2)-1. Example: n=5 gives start 2, so inputs 0 to 4
			// land in slots 2, 3, 4, 0, 1. n=4 gives start 1, so inputs land in slots 1, 2, 3, 0.
			// Input frame 0 ends up at or just left of the middle.
			int start = Math.round(m_FramesByPosition[i].length / 2.0F) - 1;
			for (int j = 0; j < m_FramesByPosition[i].length; j++) {
				int centerIndex = j + start;
				if (centerIndex >= m_FramesByPosition[i].length) {
					centerIndex = centerIndex - m_FramesByPosition[i].length;
				}
				m_FramesByPosition[i][centerIndex] = frameInfos[i][j];
			}
		}
	}

	/**
	 * Inflates both stubs once, wires the cancel button, and computes map and viewfinder geometry
	 * from dimension resources. The viewfinder rectangle is centred on the preview bounds.
	 */
	private void setupUI() {

		// Later calls only make the inflated views visible again.
		if (m_IsUISetup) {

			if (m_BaseView != null) {

				LOG.V(TAG, "setupUI() - Set view visible");

				m_BaseView.setVisibility(View.VISIBLE);

				m_FullScreenBaseView.setVisibility(View.VISIBLE);
			}
			return;
		}

		m_BaseView = ((ViewStub) getCameraActivity().getCaptureUiContainer().findViewById(R.id.panorama_plus_base_stub)).inflate();
		m_FullScreenBaseView = ((ViewStub) getCameraActivity().getFullScreenCaptureUiContainer().findViewById(R.id.panorama_plus_base_stub2)).inflate();
		m_ArrowsContainer = m_FullScreenBaseView.findViewById(R.id.arrows_container);
		m_ReviewImageContainer = (RotateRelativeLayout) m_FullScreenBaseView.findViewById(R.id.review_image_container);
		m_ReviewImageView = (ImageView) m_FullScreenBaseView.findViewById(R.id.review_image);
		m_ShutterBar = m_BaseView.findViewById(R.id.shutter_bar);
		m_CancelBtn = (CaptureBarButton) m_ShutterBar.findViewById(R.id.cancel_button);
		m_CancelBtn.setIconResource(com.htc.lib1.cc.R.drawable.common_circle_pressed);
		m_CancelBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					view.setPressed(true);
					return true;
				}
				if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_OUTSIDE || event.getActionMasked() == MotionEvent.ACTION_UP) {
					view.setPressed(false);
					stopCapture();
					return true;
				}
				return false;
			}
		});
		// Get Layout Value From XML.
		// Navigation Bitmap in this project we only use one bitmap.
		m_Paint = new Paint();
		m_NaviRectWidth = getDimension(R.dimen.panorama_plus_map_width);
		m_NaviRectHeight = getDimension(R.dimen.panorama_plus_map_height);
		m_NaviRectMargin = getDimension(R.dimen.panorama_plus_map_margin);
		m_NaviCanvasWidth = (int) (m_NaviRectWidth);
		// Two extra rows hold the 1 px shift of the bottom cells and the last grid line.
		m_NaviCanvasHeight = (int) (m_NaviRectHeight + 2);
		m_NaviHoverColor = ColorMultiplyRenderer.getCategoryColor(getCameraActivity());
		m_NaviCapturedColor = getColor(R.color.panorama_plus_map_captured_color);
		m_NaviLineColor = getColor(R.color.panorama_plus_map_line_color);
		m_NaviBitmap = Bitmap.createBitmap(m_NaviCanvasWidth, m_NaviCanvasHeight, Bitmap.Config.ARGB_8888);
		m_NaviCanvas = new Canvas(m_NaviBitmap);

		// Viewfinder.
		m_VfRectWidth = getDimension(R.dimen.panorama_plus_viewfinder_rect_width);
		m_VfRectHeight = getDimension(R.dimen.panorama_plus_viewfinder_rect_height);
		m_VfLineLength = getDimension(R.dimen.panorama_plus_viewfinder_line_length);
		int centerX = 0;
		int centerY = 0;
		if (m_Viewfinder != null) {
			// Without a viewfinder the centre stays at (0, 0) and the marks are placed around the
			// origin.
			Rect previewRect = m_Viewfinder.getProperty(IViewfinder.PROPERTY_PREVIEW_BOUNDS);
			centerX = previewRect.centerX();
			centerY = previewRect.centerY();
		}

		// Example: centre (540, 960) with a 400 x 300 rectangle gives left 340, top 810, right
		// 740, bottom 1110.
		if (UIRotation.isLandscapeMode()) {
			m_VfLeft = centerX - m_VfRectWidth / 2;
			m_VfTop = centerY - m_VfRectHeight / 2;
			m_VfRight = centerX + m_VfRectWidth / 2;
			m_VfBottom = centerY + m_VfRectHeight / 2;
		}
		else {
			// In portrait mode the axes are swapped.
			m_VfTop = centerX - m_VfRectWidth / 2;
			m_VfLeft = centerY - m_VfRectHeight / 2;
			m_VfBottom = centerX + m_VfRectWidth / 2;
			m_VfRight = centerY + m_VfRectHeight / 2;
		}
		// Three vertices per corner: top-left, top-right, bottom-right, bottom-left.
		m_VfVertices = new PointF[] {
				new PointF(m_VfLeft, m_VfTop + m_VfLineLength),
				new PointF(m_VfLeft, m_VfTop), new PointF(m_VfLeft + m_VfLineLength, m_VfTop),
				new PointF(m_VfRight - m_VfLineLength, m_VfTop), new PointF(m_VfRight, m_VfTop), new PointF(m_VfRight, m_VfTop + m_VfLineLength),
				new PointF(m_VfRight, m_VfBottom - m_VfLineLength), new PointF(m_VfRight, m_VfBottom), new PointF(m_VfRight - m_VfLineLength, m_VfBottom),
				new PointF(m_VfLeft + m_VfLineLength, m_VfBottom), new PointF(m_VfLeft, m_VfBottom), new PointF(m_VfLeft, m_VfBottom - m_VfLineLength),
		};
		m_VfStrokeWidth = getDimension(R.dimen.panorama_plus_viewfinder_stroke_width);

		// Set only after every view and size is ready, so a failure midway leaves the next call to
		// retry inflation.
		m_IsUISetup = true;
	}

	/**
	 * Pairs with hideArrows, which hides the same four views and stops their animations.
	 */
	private void showArrows() {
		this.showUI(m_LeftArrow, true, true);
		this.showUI(m_TopArrow, true, true);
		this.showUI(m_RightArrow, true, true);
		this.showUI(m_BottomArrow, true, true);

		((AnimationDrawable) m_LeftArrow.getDrawable()).start();
		((AnimationDrawable) m_TopArrow.getDrawable()).start();
		((AnimationDrawable) m_RightArrow.getDrawable()).start();
		((AnimationDrawable) m_BottomArrow.getDrawable()).start();
	}

	/**
	 * Showing rotates the container to the current UI rotation. Hiding clears the image view
	 * before recycling the bitmap, so the view never draws a recycled bitmap.
	 */
	final void showReviewScreen(boolean visible) {
		LOG.V(TAG, "showReviewScreen() - visible=", visible);

		if (visible) {
			m_ReviewImageContainer.setRotation(this.getUIRotation());
			this.showUI(m_ReviewImageContainer, true, false);
			this.showUI(m_ReviewImageView, true, true);
		}
		else {
			this.showUI(m_ReviewImageContainer, false, false);
			this.showUI(m_ReviewImageView, false, true);

			m_ReviewImageView.setImageBitmap(null);
			if (m_ReviewBitmap != null) {
				m_ReviewBitmap.recycle();
				m_ReviewBitmap = null;
			}
		}
	}

	/**
	 * Showing turns the cancel button to the UI rotation first and tags the shutter bar true when
	 * the show completes; hiding tags the cancel button false.
	 */
	private void showCancelButton(boolean visible, boolean animated) {

		if (visible) {
			this.rotateView(m_CancelBtn, this.getUIRotation());
			this.showUI(m_ShutterBar, true, animated, new Runnable() {
				public void run() {
					m_ShutterBar.setTag(true);
				}
			});
		}
		else {

			m_CancelBtn.setTag(false);
            this.showUI(m_ShutterBar, false, animated);
		}
	}

	/**
	 * Closes the other hint toasts first, so only one hint bubble is up.
	 */
	private void showShutterHintToast() {
		if (m_BubbleToastManager != null) {
			hideHintToast();

			LOG.V(TAG, "showShutterHintToast()");

			m_ShutterToastHandle = m_BubbleToastManager.showBubbleToast(R.string.how_to_start_panorama_plus);
		}
	}

	private void showAimingHintToast() {
		if (m_BubbleToastManager != null) {
			LOG.V(TAG, "showAimingHintToast()");

			m_AimingToastHandle = m_BubbleToastManager.showBubbleToast(R.string.how_to_start_panorama_plus_aiming);
		}
	}

	private void showHowToStartToast() {
		// The handle check keeps at most one how-to-start bubble open.
		if (m_BubbleToastManager != null && m_HowToStartToastHandle == null) {
			LOG.V(TAG, "showHowToStartToast()");

			m_HowToStartToastHandle = m_BubbleToastManager.showBubbleToast(R.string.how_to_start_panorama_plus, 2);
		}
	}

	/**
	 * A plain toast for the out-of-memory capture error.
	 */
	private void showMemoryErrorToast() {
		if (m_ToastManager != null) {
			LOG.V(TAG, "showMemoryErrorToast()");

			m_ToastManager.showToast(R.string.unable_capture_panorama_photo);
		}
	}

	private void hideArrows() {
		m_LeftArrow.setVisibility(View.GONE);
		((AnimationDrawable) m_LeftArrow.getDrawable()).stop();

		m_TopArrow.setVisibility(View.GONE);
		((AnimationDrawable) m_TopArrow.getDrawable()).stop();

		m_RightArrow.setVisibility(View.GONE);
		((AnimationDrawable) m_RightArrow.getDrawable()).stop();

		m_BottomArrow.setVisibility(View.GONE);
		((AnimationDrawable) m_BottomArrow.getDrawable()).stop();
	}

	/**
	 * Closes the shutter, aiming and roll-centre bubbles and clears each handle, so repeated calls
	 * are harmless.
	 */
	private void hideHintToast() {
		if (m_BubbleToastManager != null) {
			LOG.V(TAG, "hideHintToast()");

			if (m_ShutterToastHandle != null) {
				m_BubbleToastManager.closeBubbleToast(m_ShutterToastHandle);
				m_ShutterToastHandle = null;
			}

			if (m_AimingToastHandle != null) {
				m_BubbleToastManager.closeBubbleToast(m_AimingToastHandle);
				m_AimingToastHandle = null;
			}

			if (m_RollCenterToastHandle != null) {
				m_BubbleToastManager.closeBubbleToast(m_RollCenterToastHandle);
				m_RollCenterToastHandle = null;
			}
		}
	}

	/**
	 * Closes only the aiming bubble; clearing its handle also stops the gyro listener's timing
	 * check.
	 */
	private void hideAimingHintToast() {
		if (m_BubbleToastManager != null) {
			LOG.V(TAG, "hideAimingHintToast()");

			if (m_AimingToastHandle != null) {
				m_BubbleToastManager.closeBubbleToast(m_AimingToastHandle);
				m_AimingToastHandle = null;
			}
		}
	}

	private void hideHowToStartToast() {
		if (m_BubbleToastManager != null && m_HowToStartToastHandle != null) {
			LOG.V(TAG, "hideHowToStartToast()");

			m_BubbleToastManager.closeBubbleToast(m_HowToStartToastHandle);
			m_HowToStartToastHandle = null;
		}
	}

	/**
	 * Keeps the screen awake during a session by rescheduling itself every 25000 ms while active.
	 * The loop ends once inactive, or when stopCapture or exit removes the pending message.
	 */
	private void resetSaveScreen() {
		LOG.W(TAG, "resetSaveScreen()");

		if (this.isPanoramaPlusActive.getValue()) {

			getCameraActivity().resetScreenSaveTimer();
			// Delay in ms before the next keep-alive.
			sendMessage(this, MSG_RESET_SAVE_SCREEN, 25000L);
		}
	}

	/**
	 * Chooses 0 (landscape) or 1 (reverse) from the device angle, with hysteresis so a tilt near
	 * the boundary does not flip back and forth. With P as the portrait value, a reading of P+90
	 * while at 0 switches to 1, and P+10 keeps 0.
	 */
	final void updateCurrentDeviceOrientation(boolean immediately) {

		if (m_UIRotationManager == null) {
			LOG.W(TAG, "updateCurrentDeviceOrientation() - NO UIRotationManager");
			return;
		}

		int newOrientation = 0, deviceOrientation;

		deviceOrientation = m_UIRotationManager.getAvailableDeviceOrientation();

		newOrientation = m_CurrentDeviceOrientation;
		// From 0, switch only inside (P+20, P+160). From 1, switch back only inside (P+200,
		// (P+340)%360). The gaps between these bands keep the current value.
		switch (m_CurrentDeviceOrientation) {
			case 0:
				if ((deviceOrientation > PanoramaPlusUI.DEVICE_ORIENTATION_PORTRAIT + 20) && (deviceOrientation < PanoramaPlusUI.DEVICE_ORIENTATION_PORTRAIT + 160)) {
					newOrientation = 1;
				}
				break;

			case 1:
				if ((deviceOrientation < (PanoramaPlusUI.DEVICE_ORIENTATION_PORTRAIT + 340) % 360)
						&& (deviceOrientation > PanoramaPlusUI.DEVICE_ORIENTATION_PORTRAIT + 200)) {
					newOrientation = 0;
				}
				break;

			default:
				// With no current choice, any angle in [P, P+180) gives 1 and anything else gives
				// 0.
				if (deviceOrientation >= PanoramaPlusUI.DEVICE_ORIENTATION_PORTRAIT && deviceOrientation < PanoramaPlusUI.DEVICE_ORIENTATION_PORTRAIT + 180) {
					newOrientation = 1;
				}
				else {
					newOrientation = 0;
				}
		}

		// immediately applies at once. Otherwise the change is posted 500 ms ahead, and
		// remembering the target stops the same change from being posted again.
		if (immediately) {

			this.applyDeviceOrientation(newOrientation);
		}
		else if (newOrientation != m_NextDeviceOrientation) {

				// Notify controller orientation changed with delay.
				sendMessage(this, MSG_APPLY_DEVICE_ORIENTATION, newOrientation, 0, null, 500, true);

				m_NextDeviceOrientation = newOrientation;
		}
	}

	/**
	 * Acts only on a real change. The rotation lock must be released first, because lockRotation
	 * does nothing while a handle is held; then the controller is told.
	 */
	private void applyDeviceOrientation(int newOrientation) {
		if (newOrientation != m_CurrentDeviceOrientation) {
			LOG.V(TAG, "applyDeviceOrientation() - Apply new orientation");

			m_CurrentDeviceOrientation = newOrientation;

			// Update rotation.
			unlockRotation();
			// Locks to the new current orientation.
			lockRotation();

			// Notify controller.
			notifyDeviceOrientationChanged();
		}
	}

	/**
	 * Sends message 10006 to the controller with arg1 set to the current orientation, which may
	 * still be -1.
	 */
	final void notifyDeviceOrientationChanged() {
		LOG.V(TAG, "notifyDeviceOrientationChanged() - Notify engine: ", m_CurrentDeviceOrientation);
		sendMessage(m_Controller, 10006, m_CurrentDeviceOrientation, 0, null);
	}

	/**
	 * Orientation 1 locks to inverse landscape; 0 or -1 locks to landscape. A second lock while
	 * holding a handle is ignored.
	 */
	final void lockRotation() {
		if (m_UIRotationManager == null) {
			LOG.W(TAG, "lockRotation() - NO UIRotationManager");
		}
		else if (m_UIRotationHandle != null) {
			LOG.W(TAG, "lockRotation() - Already locked");
		}
		else {
			if (m_CurrentDeviceOrientation == 1) {

				LOG.V(TAG, "lockRotation() - Lock rotation: reverselandscape");

				m_UIRotationHandle = m_UIRotationManager.lockRotation("Panorama+", UIRotation.InverseLandscape);
			}
			else {

				LOG.V(TAG, "lockRotation() - Lock rotation: landscape");

				m_UIRotationHandle = m_UIRotationManager.lockRotation("Panorama+", UIRotation.Landscape);
			}
		}
	}

	/**
	 * Releases the held lock, if any, and clears the handle so lockRotation can lock again.
	 */
	final void unlockRotation() {
		if (m_UIRotationManager == null) {
			LOG.W(TAG, "unlockRotation() - NO UIRotationManager");
		}
		else if (m_UIRotationHandle == null) {
			LOG.V(TAG, "unlockRotation() - No locked rotation");
		}
		else {

			LOG.V(TAG, "unlockRotation() - Unlock rotation");

			m_UIRotationManager.unlockRotation(m_UIRotationHandle);

			m_UIRotationHandle = null;
		}
	}

	/**
	 * Every error ends the capture. Only 406 asks for finishing, and 420 also shows the memory
	 * toast first.
	 */
	private void handleCaptureError(int errorCode) {

		LOG.E(TAG, "handleCaptureError() - Error code: " + errorCode);

		boolean finishPost;

		// Unknown codes fall to default and stop without finishing, just like 400 to 405 and 440.
		switch (errorCode) {
			case 400:
			case 401:
			case 402:
			case 403:
			case 404:
			case 405:
			case 440:
				finishPost = false;
				break;

			case 406:
				finishPost = true;
				break;

			case 420:
				this.showMemoryErrorToast();
				finishPost = false;
				break;

			default:
				finishPost = false;
				break;
		}

		if (finishPost == true) {

			// Stop the capture.
			this.stopCapture(true, false);
		}
		else {

			// Stop the capture.
			this.stopCapture(false, false);
		}
	}

	/**
	 * Schedules MSG_CAPTURE_TIMEOUT CAPTURE_TIMEOUT ms ahead; when it fires, handleMessage calls
	 * stopCapture().
	 */
	private void resetCaptureTimer() {

		LOG.V(TAG, "resetCaptureTimer() - Reset capture timer");

		sendMessage(this, MSG_CAPTURE_TIMEOUT, CAPTURE_TIMEOUT, true);
	}

	/**
	 * Removing the message cancels the pending timeout, and onFrameCaptured will not restart it.
	 */
	private void stopCaptureTimer() {

		LOG.V(TAG, "stopCaptureTimer() - Stop capture timer");

		this.removeMessages(MSG_CAPTURE_TIMEOUT);
	}

	/**
	 * UI states in the order a session normally passes through them; stopCapture leads to
	 * Stopping, and onCaptureStopped then moves it to Stopped.
	 */
	enum PanoramaPlusUIState {
		WaitingControllerReady,
		WaitingDeviceRotationReady,
		Ready,
		Capturing,
		Stopping,
		Stopped,
	}
}
