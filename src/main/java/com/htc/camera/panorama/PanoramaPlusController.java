/*
 * Runs the Panorama+ capture mode on the camera thread. It enters and leaves the mode, creates and
 * closes a native stitching engine that works inside a shared large native buffer, and carries one
 * capture from the first aimed frame to a saved, stitched image. Messages to handleMessage and
 * camera-thread events lead to enter, exit and onCreatingEngine, and onCreatingEngine creates,
 * prepares and starts the engine. takePicture builds the frame grid and hooks the preview, focus
 * and burst listeners; updatePreviewFrame then marks grid frames captured as the device turns.
 * stopCapture asks the engine to stitch, and the final-image callback saves the file and calls
 * completeCapture to reset the per-capture state.
 */
package com.htc.camera.panorama;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.Message;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.AutoFocusMode;
import com.htc.camera.CameraApplication;
import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraParamsSetupEventArgs;
import com.htc.camera.CameraPreviewEventArgs;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CaptureHandle;
import com.htc.camera.DefaultPhotoResolutionProvider;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IAutoFocusController;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IImageSettingsController;
import com.htc.camera.IPhotoCaptureHandler;
import com.htc.camera.ImageSettings;
import com.htc.camera.LOG;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.RemainingEstimator;
import com.htc.camera.Reference;
import com.htc.camera.Resolution;
import com.htc.camera.ResolutionOptions;
import com.htc.camera.ScreenResolution;
import com.htc.camera.burst.IBurstCamera;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.effect.EffectServiceComponent;
import com.htc.camera.effect.SceneControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.JpegEventArgs;
import com.htc.camera.imaging.RawImageEventArgs;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.DCFPath;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.io.FileCounter;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.Path;
import com.htc.camera.io.SaveImageTask;
import com.htc.camera.media.ThumbnailImageProvider;
import com.htc.camera.widget.ColorMultiplyRenderer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the photo capture handler whose takePicture starts a panorama shot, and as the storage
 * estimator while the mode is active. The per-capture fields at the bottom are set by takePicture,
 * aimAtFirstFrame and updatePreviewFrame, and completeCapture clears them again.
 */
final class PanoramaPlusController
        extends IPanoramaPlusController
        implements IPhotoCaptureHandler, RemainingEstimator
{
    /**
     * Returns -1 while Panorama+ is inactive. Otherwise it reserves a fixed 51,000,000 bytes and
     * counts 2,500,000 bytes per shot. Example: 56,000,000 free leaves 5,000,000, which gives 2
     * shots; 52,000,000 free leaves 1,000,000, which is below one shot and gives 0.
     */
    @Override
    public long estimateRemainingPhotoCount(IStorage storage, long freeSize)
    {
        // Check Panorama plus state
        if (!this.isPanoramaPlusActive.getValue())
        {
            return -1;
        }

        LOG.V(TAG, "estimateRemainingPhotoCount() - Free=", freeSize);

        // Subtract reserved storage, then estimate by per-shot size
        freeSize -= 51000000L;
        // A negative value left after the subtraction also falls into this branch, so the result
        // is never negative once the mode is active.
        if (freeSize < 2500000L)
        {
            return 0;
        }

        return freeSize / 2500000L;
    }

    /**
     * This controller never records video, so it always returns -1 whatever the storage or free
     * size.
     */
    @Override
    public long estimateRemainingRecordingSeconds(IStorage storage, long freeSize)
    {
        return -1;
    }

    /**
     * Called for each preview frame while the engine is aiming at the first frame, and returns
     * true only once the engine reports that frame aimed. updatePreviewFrame stores the result in
     * m_IsFirstFrame, so the next getAimedFrame call returns the centre-level frame that
     * takePicture marked ready.
     */
    private boolean aimAtFirstFrame()
    {
        // Check first frame
        if (!m_Engine.isFirstFrameAimed())
        {
            return false;
        }

        LOG.V(TAG, "aimAtFirstFrame() - First frame is aimed");

        // The white-balance lock handle is kept so completeCapture can hand it back to
        // unlockAutoWhiteBalance.
        if (m_ImageSettingsController != null) {
            m_AwbLockHandle = m_ImageSettingsController.lockAutoWhiteBalance("Panorama+");
        } else {
            LOG.E(TAG, "aimAtFirstFrame() - No IImageSettingsController interface");
        }
        // If focus is already locked, no focus pass is needed, so the shot starts at once through
        // on3ALocked.
        if (m_AutoFocusController.isAutoFocusLocked.getValue()) {
            LOG.V(TAG, "aimAtFirstFrame() - Already focus locked");
            this.on3ALocked();
        }
        else // Start auto focus
        {
            // The handle of this sensor-mode focus pass is matched by the focus finished and
            // canceled handlers, which then take the real focus lock; on3ALocked follows when that
            // lock reports finished.
            m_PreAFLockHandle = m_AutoFocusController.autoFocus(AutoFocusMode.Sensor, null);
        }

        return true;
    }

    /**
     * Panorama capture cannot be cancelled through this handler; it always reports false and
     * capture ends only through stopCapture.
     */
    @Override
    public boolean cancelTakingPicture(CaptureHandle captureHandle, CameraController camera)
    {
        return false;
    }

    /**
     * Check if the engine is available.
     */
    public boolean checkEngine(long engineHandle)
    {
        // Returns false when no engine exists or when the caller holds a native handle from an
        // engine that has since been replaced or closed. The caller's handle is the one sent to
        // the UI with message 10016.
        if (!m_HasEngine
                || engineHandle != m_Engine.getNativeEngine())
        {
            long now = System.nanoTime();
            // System.nanoTime counts nanoseconds, so the diagnostic log is written at most once
            // every 5 seconds even if this check fails on every frame.
            if (now - m_LastDumpCheckEngine > 5000000000L)
            {
                m_LastDumpCheckEngine = now;

                LOG.V(
                    TAG, "checkEngine() - "
                    +
                    "Has engine: ", this.m_HasEngine, ", "
                    +
                    "input native: ", engineHandle, ", "
                    +
                    "engine native: ", m_Engine != null ? m_Engine.getNativeEngine() : 0);
            }

            return false;
        }

        return true;
    }

    /**
     * Finishes one capture, whether it succeeded or failed. It runs only in the
     * AimingAtFirstFrame, Initializing or Stopped states; any other state is just logged, and the
     * capture state is left for a later call to clear.
     */
    private void completeCapture(boolean succeeded)
    {
        switch (this.getEngineState())
        {
            case AimingAtFirstFrame:
            case Initializing:
            case Stopped:
            {
                LOG.V(TAG, "completeCapture(", succeeded, ")");

                // Close engine
                if (m_NeedCloseEngine)
                {
                    this.closeEngine();
                    m_NeedCloseEngine = false;
                }

                // End capture
                if (m_CaptureHandle != null)
                {
                    // A failure is announced on the camera thread before endTakePicture, so
                    // listeners see the failure reason for the same capture handle.
                    if (!succeeded)
                    {
                        this.getCameraThread().captureFailedEvent.raise(
                            this, new CaptureEventArgs(m_CaptureHandle, CaptureFailedReason.Unknown)
                        );
                    }

                    this.getCameraThread().endTakePicture(m_CaptureHandle);
                    m_CaptureHandle = null;
                }

                // Unlock 3-A
                if (m_ImageSettingsController != null) {
                    m_ImageSettingsController.unlockAutoWhiteBalance(m_AwbLockHandle);
                    m_AELockHandle = null;
                    m_AwbLockHandle = null;
                }

                if (m_AutoFocusController != null)
                {
                    m_AutoFocusController.unlockAutoFocus(m_AFLockHandle);
                    m_AFLockHandle = null;
                }

                // These resets let the next takePicture rebuild the frame grid from scratch. A -1
                // orientation also makes the next updateDeviceOrientation push its value to the
                // engine again.
                m_TotalFrameCount    = 0;
                m_CapturedFrameCount = 0;
                m_Frames             = null;
                m_Is3ALocked         = false;
                m_CurrentOrientation = -1;

                // Notify UI
                this.sendMessage(m_UI, 10011);

                break;
            }

            default:
            {
                LOG.W(TAG, "completeCapture() - Current engine state is " + this.getEngineState());
                break;
            }
        }
    }

    /**
     * Gives back the shared native buffer before base teardown, so the buffer is not left locked
     * once this controller is deinitialized.
     */
    @Override
    protected void deinitializeOverride()
    {
        releaseMemory();

        super.deinitializeOverride();
    }

    /**
     * Each lookup runs only while its field is still null, so calling this again on every enter
     * retries only the components that were missing before.
     */
    private void linkToComponents()
    {
        if (m_ImageSettingsController == null)
        {
            m_ImageSettingsController = this.getCameraThreadComponent(IImageSettingsController.class);
            if (m_ImageSettingsController == null)
            {
                LOG.E(TAG, "linkToComponents() - Cannot find IAutoFocusController interface");
            }
        }
        if (m_AutoFocusController == null)
        {
            m_AutoFocusController = this.getCameraThreadComponent(IAutoFocusController.class);
            if (m_AutoFocusController == null)
            {
                LOG.E(TAG, "linkToComponents() - Cannot find IAutoFocusController interface");
            }
        }
        if (m_BurstCamera == null)
        {
            m_BurstCamera = this.getCameraThreadComponent(IBurstCamera.class);
            if (m_BurstCamera == null)
            {
                LOG.E(TAG, "linkToComponents() - Cannot find IBurstCamera interface");
            }
        }
        if (m_EffectController == null)
        {
            m_EffectController = this.getCameraThreadComponent(EffectServiceComponent.class);
            if (m_EffectController == null)
            {
                LOG.E(TAG, "linkToComponents() - Cannot find IEffectController interface");
            }
        }
        if (m_CaptureResolutionManager == null)
        {
            m_CaptureResolutionManager = this.getCameraThreadComponent(ICaptureResolutionManager.class);
            if (m_CaptureResolutionManager == null)
            {
                LOG.E(TAG, "linkToComponents() - Cannot find ICaptureResolutionManager interface");
            }
        }
    }

    /**
     * Called from handleMessage. It returns at once if the mode is already active, which makes a
     * repeated enter harmless.
     */
    private void enter(int reason, Handle source)
    {
        // Check arguments
        if (this.isPanoramaPlusActive.getValue())
        {
            LOG.V(TAG, "enter() - Already entered");
            return;
        }
        else
        {
            LOG.V(TAG, "enter(", reason, ", ", source, ")");
        }

        // Preserve memory
        preserveMemory();

        // Store source
        m_CurrentHandle = source;

        // Update panoramaplus active
        this.isPanoramaPlusActive.setValue(propertyOwnerKey, true);

        // Disable pre-capture auto focus
        m_PreCaptureAutoFocusHandle =
            this.getCameraThread().disablePreCaptureAutoFocus();

        // Link to components
        this.linkToComponents();

        // Reset effects
        if (m_EffectController != null)
        {
            // Color and GPU effects are cleared so that preview frames reach the stitching engine
            // without an effect applied.
            m_EffectController.setColorEffect(null, false);
            m_EffectController.setGpuEffect(null);
        }

        // Apply default image settings
        m_ImageSettingsController.applyImageSettings(
            ImageSettings.getDefaultSettings(this.getCameraActivity(), Integer.MAX_VALUE), true
        );

        // Set photo resolution provider
        if (this.m_CaptureResolutionManager != null)
        {
            // The provider handle is kept so that exit can restore the previous resolution
            // provider with the same argument.
            m_ResolutionProviderHandle = this.m_CaptureResolutionManager.setPhotoResolutionProvider(
                this.m_ResolutionProvider, 2
            );
        }

        // A running preview is restarted so that the new resolution provider and image settings
        // take effect; without a preview, the parameters are only invalidated, and the next
        // preview start applies them.
        if (this.getCameraThread().isPreviewStarted.getValue())
        {
            this.getCameraThread().restartPreview(null);
        }
        else
        {
            this.getCameraThread().invalidateCameraParameters();
        }
    }

    /**
     * Reverses enter: it closes the engine, frees the native buffer, drops any pending
     * engine-creation retry, restores autofocus and the resolution provider, and resets the scene.
     * It returns at once when the mode is not active.
     */
    private void exit(int reason)
    {
        // Check arguments
        if (!this.isPanoramaPlusActive.getValue())
        {
            LOG.V(TAG, "exit() - Not enter");
            return;
        }
        else
        {
            LOG.V(TAG, "exit(", reason, ")");
        }

        // Close engine
        this.closeEngine();

        // Release memory
        this.releaseMemory();

        // Clear messages
        this.removeMessages(10015);

        // Restore pre-capture auto focus
        this.getCameraThread().enablePreCaptureAutoFocus(
            m_PreCaptureAutoFocusHandle
        );
        m_PreCaptureAutoFocusHandle = null;

        // Update panoramaplus active
        this.isPanoramaPlusActive.setValue(propertyOwnerKey, false);

        // Reset orientation
        m_CurrentOrientation = -1;

        // Restore photo resolution provider
        if (m_ResolutionProviderHandle != null)
        {
            this.m_CaptureResolutionManager.restorePhotoResolutionProvider(
                m_ResolutionProviderHandle, 2
            );
            m_ResolutionProviderHandle = null;
        }

        // Reset scene mode
        if (m_SceneController != null && FeatureConfig.isPanoramaPlusSceneNeeded())
        {
            m_SceneController.setScene("auto", true);
        }

        // Close camera so that it is reopened
        if (FeatureConfig.isDualLensDisabledInPanorama())
        {
            LOG.V(TAG, "exit() - Reopen camera");
            this.getCameraThread().closeCamera();
            LOG.V(TAG, "exit() - Reopen camera end");
        }

        // Restart preview
        if ((reason & 1) == 0)
        {
            if (this.getCameraThread().isPreviewStarted.getValue())
            {
                this.getCameraThread().restartPreview(null);
            }
        }
    }

    /**
     * Maps the current device rotation and elevation to a grid frame. It returns null when the
     * grid is missing or empty, when a level is empty, or when no frame on the chosen level covers
     * the rotation.
     */
    private PanoramaFrame getAimedFrame()
    {
        if (m_Frames == null || m_Frames.length == 0)
        {
            LOG.E(TAG, "getAimedFrame() - No frame information");
            return null;
        }

        // The first call after aiming always returns the first frame of the middle level, the same
        // frame that takePicture marked ready. With 3 levels this is m_Frames[1][0].
        if (m_IsFirstFrame)
        {
            m_IsFirstFrame = false;

            int frameLevel = m_Frames.length / 2;
            return m_Frames[frameLevel][0];
        }

        // 1. Find frame level
        int elevation  = (int)m_DeviceRotation.elevation;
        int rotation   = (int)m_DeviceRotation.rotation;

        LOG.V(TAG, "getAimedFrame() - rotation=", rotation, ", elevation=", elevation);

        int   frameLevel = -1;
        int nearestDist  = 0;
        // The search runs from the last level down and stops at the first level whose distance to
        // the elevation does not shrink, so it relies on the levels being ordered by centre
        // elevation.
        for (int i = m_Frames.length - 1; i >= 0; --i)
        {
            if (m_Frames[i].length == 0)
            {
                LOG.E(TAG, "getAimedFrame() - No frame information at level " + i);
                return null;
            }

            int dist = Math.abs(m_Frames[i][0].centerElevation - elevation);
            if (frameLevel < 0 || dist < nearestDist)
            {
                frameLevel = i;
                nearestDist = dist;
            }
            else
            {
                // Most close
                break;
            }
        }
        LOG.V(TAG, "getAimedFrame() - frameLevel=", frameLevel);

        // 2. Find frame
        PanoramaFrame[] frames = m_Frames[frameLevel];
        for (int i = 0; i < frames.length; ++i)
        {
            int rotationLeft = frames[i].rotationLeft;
            int rotationRight = frames[i].rotationRight;

            // A frame whose right edge is greater than its left edge covers [left, right).
            // Example: left 23, right 68 accepts rotations 23 to 67.
            if (rotationRight > rotationLeft)
            {
                if (rotation >= rotationLeft && rotation < rotationRight)
                {
                    LOG.V(TAG, "getAimedFrame() - frameIndex=", frames[i].index);
                    return frames[i];
                }
            }
            else
            {
                // When the right edge is not greater than the left, the frame wraps through 0
                // degrees. Example: left 338, right 23 accepts rotations 338 to 359 and 0 to 22.
                if ((rotation >= 0 && rotation < rotationRight)
                    ||
                    (rotation < 360 && rotation >= rotationLeft))
                {
                    LOG.V(TAG, "getAimedFrame() - frameIndex=", frames[i].index);
                    return frames[i];
                }
            }
        }

        return null;
    }

    /**
     * The GL and UI locks are held together, GL first, by createEngine and closeEngine around
     * swapping m_Engine. Any other code that takes both must keep that order to avoid deadlock.
     */
    public Object getGLEngineLock()
    {
        return m_GLEngineLock;
    }

    public Object getUIEngineLock()
    {
        return m_UIEngineLock;
    }

    /**
     * A missing engine counts as Closed, so every state switch falls into its default branch after
     * closeEngine has run.
     */
    private PanoramaPlusEngine.State getEngineState()
    {
        return m_Engine != null ? m_Engine.getState() : PanoramaPlusEngine.State.Closed;
    }

    /**
     * Dispatches the controller's own message codes; any code not handled here goes to the base
     * class.
     */
    @Override
    protected void handleMessage(Message message)
    {
        switch (message.what)
        {
            case 10001:
            {
                // Stores the UI that receives the messages sent by sendMessage(m_UI, ...). Before
                // this message arrives, m_UI is null.
                m_UI = (PanoramaPlusUI)message.obj;
                break;
            }

            case 10002:
            {
                // Check has pending enter message
                if (this.hasMessages(10002))
                {
                    LOG.V(TAG, "handleMessage() - Enter panorama+ later");
                    break;
                }

                this.enter(message.arg1, (Handle)message.obj);
                break;
            }

            case 10003:
            {
                // Check has pending exit message
                if (this.hasMessages(10003))
                {
                    LOG.V(TAG, "handleMessage() - Exit panorama+ later");
                    break;
                }

                this.exit(message.arg1);
                break;
            }

            case 10004:
            {
                // An arg1 of 1 or more asks stopCapture to stitch and save; 0 stops without
                // saving.
                this.stopCapture(message.arg1 >= 1);
                break;
            }

            case 10006:
            {
                this.updateDeviceOrientation(message.arg1);
                break;
            }

            case 10015:
            {
                this.onCreatingEngine();
                break;
            }

            default:
            {
                super.handleMessage(message);
                break;
            }
        }
    }

    /**
     * Besides the base setup, this wires the camera-thread events that create the engine when the
     * preview starts, stop and close it when the preview stops or the camera closes, and set the
     * panorama scene before the preview parameters are applied.
     */
    @Override
    protected void initializeOverride()
    {
        super.initializeOverride();

        CameraThread cameraThread = this.getCameraThread();

        // Link to components
        m_SceneController =
            this.getCameraThreadComponent(SceneControllerBase.class);

        // Register event handlers
        cameraThread.previewStartingEvent
            .addHandler(new EventHandler<CameraPreviewEventArgs>()
            {
                @Override
                public void onEventReceived(
                    Event<CameraPreviewEventArgs> event,
                    Object sender,
                    CameraPreviewEventArgs args
                )
                    {
                        // Each handler below acts only while the mode is active on the main camera
                        // in photo mode; in any other case the event is ignored.
                        if (
                            !PanoramaPlusController.this.isPanoramaPlusActive.getValue() ||
                                PanoramaPlusController.this.getCameraType() != CameraType.Main ||
                                PanoramaPlusController.this.getCameraMode() != CameraMode.Photo
                        )
                        {
                            return;
                        }

                        // Reset create engine counter
                        m_CreateEngineRetryCount = 0;

                        PanoramaPlusController.this.onCreatingEngine();
                    }
            });

        cameraThread.previewStoppingEvent
            .addHandler(new EventHandler<EventArgs>()
            {
                @Override
                public void onEventReceived(
                    Event<EventArgs> event,
                    Object sender,
                    EventArgs args
                )
                    {
                        if (
                            !PanoramaPlusController.this.isPanoramaPlusActive.getValue() ||
                                PanoramaPlusController.this.getCameraType() != CameraType.Main ||
                                PanoramaPlusController.this.getCameraMode() != CameraMode.Photo
                        )
                        {
                            return;
                        }

                        // The capture is stopped without saving before the close, so closeEngine
                        // sees a state in which it can close at once.
                        PanoramaPlusController.this.stopCapture(true);
                        PanoramaPlusController.this.closeEngine();
                    }
            });

        cameraThread.cameraClosingEvent
            .addHandler(new EventHandler<EventArgs>()
            {

                @Override
                public void onEventReceived(
                    Event<EventArgs> event,
                    Object sender,
                    EventArgs args)
                    {
                        if (
                            !PanoramaPlusController.this.isPanoramaPlusActive.getValue() ||
                                PanoramaPlusController.this.getCameraType() != CameraType.Main ||
                                PanoramaPlusController.this.getCameraMode() != CameraMode.Photo
                        )
                        {
                            return;
                        }

                        PanoramaPlusController.this.stopCapture(true);
                        PanoramaPlusController.this.closeEngine();
                    }
            });

        // Set scene mode before preview
        cameraThread.preparingParamsBeforePreviewStartEvent
            .addHandler(new EventHandler<CameraParamsSetupEventArgs>()
            {
                @Override
                public void onEventReceived(
                    Event<CameraParamsSetupEventArgs> event,
                    Object sender,
                    CameraParamsSetupEventArgs args
                )
                    {
                        // PanoramaPlus was entered
                        if (PanoramaPlusController.this.isPanoramaPlusActive.getValue())
                        {
                            // The scene is set only when the feature table asks for it; exit sets
                            // it back to auto under the same check.
                            if (
                                PanoramaPlusController.this.m_SceneController != null &&
                                FeatureConfig.isPanoramaPlusSceneNeeded()
                            )
                            {
                                PanoramaPlusController.this.m_SceneController.setScene(
                                    "panorama360", true
                                );
                            }

                            // The parameters are marked changed even when no scene was set, so the
                            // camera parameters are applied again in Panorama+.
                            args.notifyParameterChanged();
                        }
                    }
            });
    }

    /**
     * Handles the burst JPEG taken in on3ALocked. Only the first JPEG after on3ALocked is used,
     * because on3ALocked clears the flag and this method sets it.
     */
    final void onJpegReceived(JpegEventArgs jpegEventArgs)
    {
        if (m_IsJpegReceived)
        {
            LOG.V(TAG, "onJpegReceived() - JPEG is already received, skip");
            return;
        }

        switch (this.getEngineState())
        {
            case Capturing:
            {
                m_IsJpegReceived = true;

                LOG.V(TAG, "onJpegReceived() - JPEG received");

                // Reset burst
                if (m_BurstCamera != null)
                {
                    m_BurstCamera.reset();
                }

                // Restart preview
                this.getCameraController().startPreview();

                // Check JPEG data
                if (jpegEventArgs == null)
                {
                    LOG.E(TAG, "onJpegReceived() - Jpeg event is null");
                    break;
                }

                byte[] jpegRawData = jpegEventArgs.jpegRawData;
                if (jpegRawData == null || jpegRawData.length == 0)
                {
                    LOG.E(TAG, "onJpegReceived() - Jpeg raw data is null");
                    break;
                }

                // The JPEG bytes are handed to the engine as metadata. Without them, the engine
                // still runs but gets no metadata from this shot.
                m_Engine.setMetadata(jpegRawData);

                break;
            }

            default:
            {
                LOG.W(TAG, "onJpegReceived() - Current engine state is " + this.getEngineState());
                break;
            }
        }
    }

    /**
     * A timeout value of 0 is reported to the UI as error 402. Other values are ignored.
     */
    final void onJpegTimeout(OneValueEventArgs<Integer> eventArgs)
    {
        if (eventArgs.value == 0)
        {
            LOG.E(TAG, "onJpegTimeout() - JPEG callback timeout");

            this.handleCommonCapturingError(402);
        }
    }

    /**
     * Only a value of 0 counts as a shutter; the flag only stops the log from repeating, since it
     * does not change the capture flow.
     */
    final void onShutterReceived(OneValueEventArgs<Integer> eventArgs)
    {
        if (eventArgs.value == 0)
        {
            if (m_IsShutterReceived)
            {
                LOG.V(TAG, "onShutterReceived() - Shutter is already received, skip");
            }
            else
            {
                m_IsShutterReceived = true;

                LOG.V(TAG, "onShutterReceived() - Shutter received");
            }
        }
    }

    /**
     * Relays the engine's stitching progress to the UI as arg1 of message 10018.
     */
    final void onStitchingProgressChanged(int progress)
    {
        this.sendMessage(m_UI, 10018, progress, 0, null);
    }

    /**
     * Reached once white balance is locked and focus is either already locked or has just finished
     * locking. In the Capturing state it opens frame capture and takes one burst shot, whose JPEG
     * feeds the engine's metadata.
     */
    final void on3ALocked()
    {
        switch (this.getEngineState())
        {
            case Capturing:
            {
                // Setting m_Is3ALocked lets updatePreviewFrame pass frames to the engine, and the
                // cleared flags let the coming JPEG and shutter events be handled.
                m_Is3ALocked = true;
                m_IsJpegReceived = false;
                m_IsShutterReceived = false;

                // Take one shot
                if (m_BurstCamera != null)
                {
                    m_BurstCamera.takeOneShot();
                }

                LOG.W(TAG, "on3ALocked()");
                break;
            }

            default:
            {
                LOG.W(TAG, "on3ALocked() - Current engine state is " + this.getEngineState());
                break;
            }
        }
    }

    /**
     * Called through the engine's final-image callback after stitching. It saves the image when
     * data is present and then completes the capture, marking it failed when the data is null or
     * empty.
     */
    final void onFinalImageReceived(byte[] imageRawData)
    {
        if (m_CaptureHandle == null)
        {
            LOG.E(TAG, "onFinalImageReceived() - Not capturing");
            return;
        }
        else
        {
            LOG.V(TAG, "onFinalImageReceived(", imageRawData != null ? "byte[" + imageRawData.length + "]" : "null", ")");
        }

        // Clearing the stitching flag before completeCapture lets a close that was deferred during
        // stitching go ahead.
        m_IsStitching = false;

        boolean isOK = imageRawData != null && imageRawData.length > 0;
        if (isOK)
        {
            // Send save image task
            SavePanoramaImageTask saveImageTask = new SavePanoramaImageTask(
                this.getCameraThread(), imageRawData, m_DirectoryCounter, m_FileCounter
            );
            // The capture handle ties the saved file to the capture that completeCapture ends
            // right after.
            saveImageTask.captureHandle = m_CaptureHandle;
            this.getCameraThread().saveImage(saveImageTask);
        }
        else
        {
            LOG.E(TAG, "onFinalImageReceived() - No JPEG raw data");
        }

        this.completeCapture(isOK);
    }

    /**
     * Called through the engine's review-image callback while stitching. The data is read as a
     * screen-sized RGB_565 bitmap and sent to the UI as message 10014.
     */
    final void onReviewImageReceived(byte[] imageRawData)
    {
        if (m_CaptureHandle == null)
        {
            LOG.E(TAG, "onFinalImageReceived() - Not capturing");
            return;
        }
        else
        {
            LOG.V(TAG, "onReviewImageReceived(", imageRawData != null ? "byte[" + imageRawData.length + "]" : "null", ")");
        }

        try
        {
            // RGB_565 uses 2 bytes per pixel, so copyPixelsFromBuffer needs at least width *
            // height * 2 bytes; a 1920 x 1080 screen needs 4,147,200. Data that is too short, or
            // null, ends in the catch and is reported as error 405.
            Bitmap bitmap = Bitmap.createBitmap(
                ScreenResolution.CURRENT.actualWidth,
                ScreenResolution.CURRENT.actualHeight,
                Bitmap.Config.RGB_565
            );
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(imageRawData));

            // Notify UI
            this.sendMessage(m_UI, 10014, 0, 0, bitmap);
        }
        catch (Exception e)
        {
            this.handleCommonCapturingError(405);

            LOG.E(TAG, "onReviewImageReceived() - Fail to convert bitmap", e);
        }
    }

    /**
     * Builds the capture grid from the engine's level list. The 180 degrees of elevation are split
     * evenly into one slot per level, each level is split into equal rotation blocks centred on 0
     * degrees, and overlapping frames on next levels are linked as neighbors. On a missing or
     * empty level m_Frames is left null.
     */
    private void setupFrameInfos()
    {
        LOG.V(TAG, "setupFrameInfos()");

        // Get frame level informations
        PanoramaPlusEngine.FrameLevelInfo[] frameLevelInfos = m_Engine.getFrameLevelInfos();
        if (frameLevelInfos == null || frameLevelInfos.length == 0)
        {
            LOG.E(TAG, "setupFrameInfos() - No frame level information");
            return;
        }

        // Setup frame informations
        m_TotalFrameCount = 0;
        m_Frames          = new PanoramaFrame[frameLevelInfos.length][];

        // Example: 3 levels give slots of 60 degrees, so level 0 spans 90 to 30, level 1 spans 30
        // to -30 and level 2 spans -30 to -90.
        float elevationSlotSize = 180.0f / frameLevelInfos.length;
        int   frameIndex        = 0;

        PanoramaPlusEngine.FrameLevelInfo frameLevelInfo;
        PanoramaFrame[] frames;

        int elevationTop, elevationBottom; // Absoluted
        int blockLineLeft;
        float blockLineRight;

        float blockWidth;

        for (int i = 0; i < m_Frames.length; ++i)
        {
            // Get frame level information
            elevationTop    = 90 - (int)(i       * elevationSlotSize);
            elevationBottom = 90 - (int)((i + 1) * elevationSlotSize);

            frameLevelInfo = frameLevelInfos[i];
            if (frameLevelInfo == null)
            {
                LOG.E(TAG, "setupFrameInfos() - No frame level information for level " + i);
                m_Frames = null;
                return;
            }
            if (frameLevelInfo.frameCount <= 0)
            {
                LOG.E(TAG, "setupFrameInfos() - No frame level information for level " + i);
                m_Frames = null;
                return;
            }

            // Setup frame informations
            blockWidth = 360.0f / frameLevelInfo.frameCount;

            blockLineLeft  = -(int)(blockWidth / 2.0f);
            blockLineRight = (int)blockWidth + blockLineLeft;

            frames = new PanoramaFrame[frameLevelInfo.frameCount];
            // m_TotalFrameCount counts frames over all levels, and frameIndex numbers them without
            // gaps across levels, so the first frame of level 1 follows the last frame of level 0.
            for (int j = 0; j < frames.length; ++j, ++m_TotalFrameCount)
            {
                // Create frame
                frames[j] = new PanoramaFrame();

                // Set frame parameters
                frames[j].   index             =    frameIndex++;
                // Frame 0 is centred on 0 and takes its left edge plus 360. In the 8-frame
                // example, frame 0 covers 338 to 23, frame 1 covers 23 to 68 with centre (68 + 23)
                // / 2 = 45, and frame 2 covers 68 to 113 with centre 90.
                frames[j].   centerRotation    =    j > 0 ? ((int)blockLineRight + blockLineLeft) / 2 : 0;
                frames[j].   centerElevation   = frameLevelInfo.elevationAngle;
                frames[j].   rotationLeft      =    j <= 0 ? blockLineLeft + 360 : blockLineLeft;
                frames[j].   rotationRight     = (int)blockLineRight;
                frames[j].   elevationTop      =    elevationTop;
                frames[j].   elevationBottom   =    elevationBottom;
                frames[j].   elevationHeight   = (int)elevationSlotSize;
                frames[j].   rotationWidth     = (int)blockWidth;

                // Get next block parameters; the last block wraps to the first one
                blockLineLeft   = (int)blockLineRight;
                // Up to the next-to-last frame, the right line moves on by one block width. Moving
                // from frame 6, the right line becomes frame 0's left edge, so frame 7 covers 293
                // to 338 and closes the ring without a gap from rounding.
                blockLineRight  = j < frames.length - 2 ? blockLineRight + blockWidth : frames[0].rotationLeft;
            }

            // Store frames
            m_Frames[i] = frames;
        }

        // Setup neighbor frames
        LOG.V(TAG, "setupFrameInfos() - Setup neighbor frame information");
        // Every frame is linked both ways to the frame before it on its level, with frame 0 linked
        // to the last frame, so each level forms a ring. A level with one frame links that frame
        // to itself.
        for (int levelIndex = m_Frames.length - 1; levelIndex >= 0; --levelIndex)
        {
            frames = m_Frames[levelIndex];
            for (int frameIndex_i = frames.length - 1; frameIndex_i >= 0; --frameIndex_i)
            {
                PanoramaFrame frame_1 = frames[frameIndex_i];

                // Neighbor frames on same level
                PanoramaFrame frame_2 = frames[frameIndex_i > 0 ? frameIndex_i - 1 : frames.length - 1];
                frame_1.neighborFrames.add(frame_2);
                frame_2.neighborFrames.add(frame_1);

                // Neighbor frames on upper level
                if (levelIndex < m_Frames.length - 1)
                {
                    int frame_1RotationLeft =   frame_1.rotationLeft;
                    int frame_1RotationRight =   frame_1.rotationRight;

                    for (PanoramaFrame upperFrame : m_Frames[levelIndex + 1])
                    {
                        boolean hasIntersection = false;

                        int frame_2RotationLeft  = upperFrame.rotationLeft;
                        int frame_2RotationRight = upperFrame.rotationRight;

                        // When the lower frame wraps past 0, any wrapping upper frame overlaps it,
                        // and a plain upper frame overlaps it if it starts before the lower
                        // frame's right edge or ends after its left edge.
                        if (frame_1RotationLeft > frame_1RotationRight)
                        {
                            if (frame_2RotationLeft > frame_2RotationRight)
                            {
                                hasIntersection = true;
                            }
                            else
                            {
                                if (frame_2RotationLeft < frame_1RotationRight || frame_2RotationRight > frame_1RotationLeft)
                                    hasIntersection = true;
                            }
                        }
                        else
                        {
                            if (frame_2RotationRight > frame_2RotationLeft)
                            {
                                // For two plain ranges, hasI and hasII test whether an upper edge
                                // lies strictly inside the lower frame; hasIII tests whether the
                                // upper frame contains the lower one, and hasIV whether it sits
                                // inside it.
                                Boolean hasI = (frame_2RotationLeft > frame_1RotationLeft) && (frame_2RotationLeft < frame_1RotationRight);
                                Boolean hasII = (frame_2RotationRight > frame_1RotationLeft) && (frame_2RotationRight < frame_1RotationRight);
                                Boolean hasIII = (frame_2RotationLeft <= frame_1RotationLeft) && (frame_2RotationRight >= frame_1RotationRight);
                                Boolean hasIV = (frame_2RotationLeft >= frame_1RotationLeft) && (frame_2RotationRight <= frame_1RotationRight);

                                if (     hasI
                                        || hasII
                                        || hasIII
                                        || hasIV
                                        ) // B between A
                                {
                                    hasIntersection = true;
                                }
                            }
                            else if (frame_2RotationLeft > frame_2RotationRight)
                            {
                                // A wrapping upper frame over a plain lower frame overlaps only if
                                // one of its edges lies strictly inside the lower frame's range.
                                if ((frame_2RotationLeft > frame_1RotationLeft && frame_2RotationLeft < frame_1RotationRight) ||
                                        (frame_2RotationRight > frame_1RotationLeft && frame_2RotationRight < frame_1RotationRight))
                                    hasIntersection = true;
                            }
                        }

                        if (hasIntersection)
                        {
                            frame_1.neighborFrames.add(upperFrame);
                            upperFrame.neighborFrames.add(frame_1);
                        }
                    }
                }
            }
        }

        for (int levelIndex = 0; levelIndex < m_Frames.length; ++levelIndex)
        {
            frames = m_Frames[levelIndex];
            for (int frameIndex_i = 0; frameIndex_i < frames.length; ++frameIndex_i)
            {
                PanoramaFrame frame_1 = frames[frameIndex_i];
            }
        }

        // Duplicate frame informations
        PanoramaFrame[][] dupeFrames = new PanoramaFrame[m_Frames.length][];
        for (int i = dupeFrames.length - 1; i >= 0; --i)
        {
            frames = m_Frames     [i];
            PanoramaFrame[] dupeFrameRows = dupeFrames[i] = new PanoramaFrame[frames.length];

            for (int j = dupeFrameRows.length - 1; j >= 0; --j)
            {
                PanoramaFrame frame     = frames          [j];
                PanoramaFrame dupeFrame = dupeFrameRows   [j] = new PanoramaFrame();

                dupeFrame.index             = frame.index;
                dupeFrame.centerRotation    = frame.centerRotation;
                dupeFrame.centerElevation   = frame.centerElevation;
                dupeFrame.rotationLeft      = frame.rotationLeft;
                dupeFrame.rotationRight     = frame.rotationRight;
                dupeFrame.elevationTop      = frame.elevationTop;
                dupeFrame.elevationBottom   = frame.elevationBottom;
                dupeFrame.elevationHeight   = frame.elevationHeight;
                dupeFrame.rotationWidth     = frame.rotationWidth;
            }
        }

        // Send frames information to UI
        this.sendMessage(
            m_UI, 10001, m_TotalFrameCount, 0, dupeFrames
        );
    }

    /**
     * Ends frame capture in the Ready, Capturing or AimingAtFirstFrame states. With saving, the
     * engine stitches and completion waits for the final-image callback; without saving, or when
     * stopping the engine throws, the capture is completed as failed right away.
     */
    final void stopCapture(boolean saveToFile)
    {
        switch (this.getEngineState())
        {
            case Ready:
            case Capturing:
            case AimingAtFirstFrame:
            {
                // There is nothing to stitch without a captured frame, so such a request is
                // handled as a stop without saving.
                if (saveToFile && m_CapturedFrameCount == 0)
                {
                    LOG.W(TAG, "stopCapture() - No captured frame to stitch");
                    saveToFile = false;
                }
                LOG.V(TAG, "stopCapture(", saveToFile, ")");

                m_IsStitching = saveToFile;

                boolean hasCaughtException = false;

                // 1. Stop engine
                try
                {
                    this.stopEngine(saveToFile);
                }
                catch (Throwable e)
                {
                    hasCaughtException = true;

                    LOG.E(TAG, "stopCapture() - Fail to stop engine", e);
                }

                // 2. Remove listeners
                this.getCameraThread().previewFrameRetrievedEvent.removeHandler(
                    m_PreviewFrameEventHandler
                );
                if (m_AutoFocusController != null)
                {
                    m_AutoFocusController.autoFocusCanceledEvent.removeHandler(
                        m_AutoFocusCanceledEventHandler
                    );

                    m_AutoFocusController.autoFocusFinishedEvent.removeHandler(
                        m_AutoFocusFinishedEventHandler
                    );
                }

                if (m_BurstCamera != null)
                {
                    // If the JPEG already came, onJpegReceived has reset the burst, so it is reset
                    // here only when the shot is still pending.
                    if (!m_IsJpegReceived)
                    {
                        m_BurstCamera.reset();
                    }

                    m_BurstCamera.jpegReceivedEvent.removeHandler(
                        m_JpegReceivedEventHandler
                    );
                    m_BurstCamera.jpegTimeoutEvent.removeHandler(
                        m_JpegTimeoutEventHandler
                    );
                }

                // 3. Notify UI
                this.sendMessage(m_UI, 10007, 0, 0, saveToFile);

                if (!saveToFile || hasCaughtException)
                {
                    this.completeCapture(false);
                }
                break;
            }

            default:
            {
                LOG.W(TAG, "stopCapture() - Current engine state is " + this.getEngineState());
                break;
            }
        }
    }

    /**
     * Starts the engine only from Ready; any other state is only logged.
     */
    private void startEngine()
    {
        switch (this.getEngineState())
        {
            case Ready:
            {
                m_Engine.start();
                break;
            }

            default:
            {
                LOG.W(TAG, "startEngine() - Current engine state is " + this.getEngineState());
                break;
            }
        }
    }

    /**
     * The stitching callbacks are passed only when saving, so the review and final-image handlers
     * run only for captures that are saved.
     */
    private void stopEngine(boolean saveToFile)
    {
        switch (this.getEngineState())
        {
            case Ready:
            case Capturing:
            case AimingAtFirstFrame:
            {
                if (saveToFile)
                {
                    m_Engine.stop(
                            saveToFile,
                            m_StitchingProgressCallBack,
                            m_ReviewImageReceivedCallback,
                            m_FinalImageReceivedCallback
                    );
                }
                else
                {
                    m_Engine.stop(saveToFile, null, null, null);
                }
                break;
            }

            default:
            {
                LOG.W(TAG, "stopEngine() - Current engine state is " + this.getEngineState());
                break;
            }
        }
    }

    /**
     * Does nothing if an engine exists. The engine is built over the locked shared native buffer
     * while both engine locks are held, and m_HasEngine is set only when construction succeeds.
     */
    private void createEngine()
    {
        if (m_Engine != null)
        {
            LOG.W(TAG, "createEngine() - Engine already exist");
            return;
        }

        LOG.V(TAG,
                "createEngine() - Create engine: heap=", m_NativeStitchHeap, " size=", CameraApplication.SHARED_LARGE_NATIVE_BUFFER_SIZE);

        synchronized (m_GLEngineLock)
        {
            synchronized (this.m_UIEngineLock)
            {
                try
                {
                    m_Engine = new PanoramaPlusEngine(
                            m_NativeStitchHeap, CameraApplication.SHARED_LARGE_NATIVE_BUFFER_SIZE
                    );
                }
                catch (Exception e)
                {
                    // If the engine cannot be built, m_Engine stays null, so prepareEngine, which
                    // onCreatingEngine calls next, sees the Closed state and only logs it.
                    LOG.E(TAG, "createEngine() - Cannot create engine");
                    return;
                }

                m_HasEngine = true;
            }
        }

        // Update properties
        int color = ColorMultiplyRenderer.getCategoryColor(this.getCameraActivity());
        // The frame indicator takes its color from the activity's category color, drawn at a fixed
        // alpha of 230 out of 255.
        m_Engine.setFrameIndicatorColor(
            230, // alpha
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        );

        int width  = this.getCameraActivity().getResources().getDimensionPixelSize(2131231159);
        int height = this.getCameraActivity().getResources().getDimensionPixelSize(2131231158);
        m_Engine.setFrameIndicatorSize(width, height);

        m_Engine.setGyroParameters(FeatureConfig.getGyroCutoff(), 1.0f);

        // Notify UI
        long engineHandle = m_Engine.getNativeEngine();
        this.sendMessage(
                m_UI, 10016, 0, 0, engineHandle
        );
    }

    /**
     * Closes at once only in the AimingAtFirstFrame, Initializing or Stopped states when no
     * stitching is running. Otherwise it sets m_NeedCloseEngine, and completeCapture carries out
     * the close later.
     */
    final void closeEngine()
    {
        if (m_Engine == null)
        {
            LOG.W(TAG, "closeEngine() - Engine already closed");
            return;
        }

        switch (this.getEngineState())
        {
            case AimingAtFirstFrame:
            case Initializing:
            case Stopped:
            {
                if (m_IsStitching)
                {
                    LOG.W(TAG, "closeEngine() - Stitching, pending close engine");

                    m_NeedCloseEngine = true;
                    return;
                }

                synchronized (m_GLEngineLock)
                {
                    synchronized (this.m_UIEngineLock)
                    {
                        LOG.V(TAG, "closeEngine() - Close engine");

                        // Release engine
                        m_Engine.close();
                        m_Engine    = null;
                        m_HasEngine = false;
                    }
                }

                // Release memory
                this.releaseMemory();

                // Notify UI
                this.sendMessage(m_UI, 10016, 0, 0, 0L);
                break;
            }

            default:
            {
                LOG.W(TAG, "closeEngine() - Current engine state is " + this.getEngineState() + ", pending close engine");
                m_NeedCloseEngine = true;
                break;
            }
        }
    }

    /**
     * Runs only in Initializing or Stopped. It gives the engine the current preview size, format
     * and view angles, prepares it, sets its cache directory and starts it.
     */
    private void prepareEngine()
    {
        switch (this.getEngineState())
        {
            case Initializing:
            case Stopped:
            {
                LOG.V(TAG, "prepareEngine() - Prepare engine");

                // Set preview format
                Camera.Size previewSize = this.getCameraController().getPreviewSizeParameter();
                int previewFormat       = this.getCameraController().getPreviewFormat();

                float horAngle = this.getCameraController().getHorizontalViewAngle();
                float verAngle = this.getCameraController().getVerticalViewAngle();

                LOG.V(TAG, "View angle: ", horAngle, ", ", verAngle);

                m_Engine.setPreviewFormat(
                        previewFormat,
                        previewSize.width,
                        previewSize.height,
                        horAngle, verAngle
                );

                // Prepare engine
                m_Engine.prepare();

                // Notify UI
                this.sendMessage(m_UI, 10017, 0, 0, m_CurrentHandle);

                // Set temp file directory
                m_Engine.setCacheDirectory(m_TmpFilePath);

                // Start engine
                try
                {
                    this.startEngine();
                }
                catch (Throwable e)
                {
                    // A start failure is reported to the UI as error 400, and the exception is
                    // rethrown, so the caller of onCreatingEngine sees it too.
                    this.handleCommonCapturingError(
                        400
                    );

                    throw new RuntimeException("Fail to take picture", e);
                }
                break;
            }

            default:
            {
                LOG.W(TAG, "prepareEngine() - Current engine state is " + this.getEngineState());
                break;
            }
        }
    }

    /**
     * Sends an error code to the UI as arg1 of message 10040; this class uses codes 400 to 406 and
     * 420.
     */
    final void handleCommonCapturingError(int message)
    {
        this.sendMessage(m_UI, 10040, message, 0, null);
    }

    /**
     * Returns false while the mode is inactive, leaving the picture to another handler. It needs
     * an engine and the focus controller, because both are used here without a null check.
     */
    @Override
    public boolean takePicture(CaptureHandle captureHandle, CameraController camera)
    {
        if (!this.isPanoramaPlusActive.getValue())
        {
            return false;
        }

        LOG.V(TAG, "takePicture() - find file counters");

        // Find file counters
        Reference<Integer> directoryCounter = new Reference<>();
        Reference<Integer> fileCounter      = new Reference<>();
        // The next free DCIM directory and file counters are found before anything starts, so the
        // engine's file-name prefix and the saved file share the same counters.
        boolean            isCounterFound   = DCFUtility.findNextDirAndFileCounters(
            this.getSettings(),
            DCFUtility.getDcimPath(this.getCameraThread().getProperty(CameraThread.PROPERTY_STORAGE)),
            DCFInfo.DEFAULT,
            FileFormat.Jpeg,
            directoryCounter, fileCounter
        );

        if (!isCounterFound)
        {
            LOG.E(TAG, "takePicture() - Cannot find available file counters");
            // Throwing here happens before m_CaptureHandle is set, so there is no half-started
            // capture to clean up.
            throw new RuntimeException("Cannot find available file counters");
        }

        m_DirectoryCounter = new FileCounter(directoryCounter.target);
        m_FileCounter      = new FileCounter(      fileCounter.target);

        String prefix = DCFUtility.getFileName(DCFInfo.DEFAULT, m_FileCounter, null);
        m_Engine.setImageNamePrefix(prefix);

        LOG.V(TAG, "takePicture() - temp file location: path=", m_TmpFilePath, ", name=", prefix);

        // Setup frame informations
        this.setupFrameInfos();

        // Display first frame
        m_CaptureHandle = captureHandle;
        this.sendMessage(m_UI, 10002, 0, 0, captureHandle);

        // The first frame of the middle level is the same frame that getAimedFrame returns first;
        // with 3 levels that is m_Frames[1][0]. The array must have been filled by setupFrameInfos
        // above.
        PanoramaFrame frame = m_Frames[m_Frames.length / 2][0];
        frame.state = PanoramaFrameState.ReadyToCapture;
        this.sendMessage(
            m_UI, 10006,
            frame.index, 0, PanoramaFrameState.ReadyToCapture
        );

        // Add listeners
        m_AutoFocusController.autoFocusCanceledEvent.addHandler(m_AutoFocusCanceledEventHandler);
        m_AutoFocusController.autoFocusFinishedEvent.addHandler(m_AutoFocusFinishedEventHandler);

        if (m_BurstCamera != null)
        {
            m_BurstCamera.jpegReceivedEvent.addHandler(m_JpegReceivedEventHandler);
            m_BurstCamera.jpegTimeoutEvent .addHandler(m_JpegTimeoutEventHandler);
            m_BurstCamera.shutterReceivedEvent.addHandler(m_ShutterEventHandler);
        }

        // The preview handler is added last, so by the time updatePreviewFrame runs, the frames,
        // focus handlers and burst handlers are all in place.
        this.getCameraThread().previewFrameRetrievedEvent.addHandler(m_PreviewFrameEventHandler);

        return true;
    }

    /**
     * Reads the engine's current rotation into m_DeviceRotation, which getAimedFrame also reads,
     * and sends rotation, elevation and roll to the UI in that order.
     */
    private void updateDeviceRotation()
    {
        if (m_Engine == null)
        {
            LOG.E(TAG, "updateDeviceRotation() - No engine to update device rotation");
            return;
        }
        m_Engine.getCurrentRotation(m_DeviceRotation);
        this.sendMessage(
            m_UI, 10003, 0, 0, new float[] {
                m_DeviceRotation.rotation, m_DeviceRotation.elevation, m_DeviceRotation.roll
            }
        );
    }

    /**
     * Called for each preview frame during a capture. While aiming it calls aimAtFirstFrame; while
     * capturing it feeds the engine once 3A is locked, marks the aimed frame captured and opens
     * that frame's unavailable neighbors for capture.
     */
    final void updatePreviewFrame(byte[] frameData)
    {
        if (frameData == null)
        {
            LOG.E(TAG, "updatePreviewFrame() - No frame data");
            return;
        }

        switch (this.getEngineState())
        {
            case AimingAtFirstFrame:
            {
                m_IsFirstFrame = this.aimAtFirstFrame();
                break;
            }

            case Capturing:
            {
                // Until on3ALocked runs, frames are dropped, so no frame is taken before focus and
                // white balance are fixed.
                if (!m_Is3ALocked)
                {
                    LOG.W(TAG, "updatePreviewFrame() - 3A not locked yet");
                    break;
                }

                try
                {
                    // Try update preview frame
                    if (m_Engine.updatePreviewFrame(frameData))
                    {
                        PanoramaFrame frame = getAimedFrame();
                        if (frame == null)
                        {
                            LOG.E(TAG, "updatePreviewFrame() - Cannot get captured frame for current rotation" +
                                    " : rotation=" + m_DeviceRotation.rotation + ", elevation=" + m_DeviceRotation.elevation);
                            break;
                        }

                        // Play shutter sound
                        if (this.getCameraThread().isShutterSoundNeeded())
                        {
                            this.getCameraThread().playShutterSound();
                        }

                        LOG.V(TAG, "updatePreviewFrame() - Frame ", frame.index, " captured");

                        // Update internal state
                        if (frame.state != PanoramaFrameState.ReadyToCapture)
                        {
                            LOG.E(TAG, "updatePreviewFrame() - Frame state is : " + frame.state);

                            this.handleCommonCapturingError(406);
                            break;
                        }

                        // Notify UI
                        frame.state = PanoramaFrameState.Captured;
                        ++m_CapturedFrameCount;
                        this.sendMessage(m_UI, 10005, frame.index, 0, null);

                        // Try to update unavailable to ready-to-capture
                        if (m_CapturedFrameCount < m_TotalFrameCount)
                        {
                            for (PanoramaFrame neighborFrame : frame.neighborFrames)
                            {
                                if (neighborFrame.state == PanoramaFrameState.Unavailable)
                                {
                                    neighborFrame.state = PanoramaFrameState.ReadyToCapture;
                                    this.sendMessage(m_UI, 10006, neighborFrame.index, 0, neighborFrame.state);
                                }
                            }
                        }
                        else
                        {
                            this.sendMessage(m_UI, 10012);
                        }
                    }
                }
                catch (Throwable e)
                {
                    this.handleCommonCapturingError(403);

                    LOG.E(TAG, "updatePreviewFrame() - Fail to update preview frame", e);
                }
                break;
            }

            default:
            {
                LOG.W(TAG, "updatePreviewFrame() - Current engine state is " + this.getEngineState());
                break;
            }
        }
    }

    /**
     * Pushes a new device orientation to the engine in the Ready, Initializing or
     * AimingAtFirstFrame states. The cached value is only updated when the engine gets it, so in
     * other states a later call with the same value will still try again.
     */
    public void updateDeviceOrientation(int orientation)
    {
        // Don't update if the orientation is not changed
        if (orientation == m_CurrentOrientation)
        {
            return;
        }

        switch (this.getEngineState())
        {
            case Ready:
            case Initializing:
            case AimingAtFirstFrame:
            {
                m_Engine.setOrientation(orientation);
                m_CurrentOrientation = orientation;

                LOG.V(TAG, "updateDeviceOrientation() - Engine orientation ready");
                this.sendMessage(m_UI, 10035, true);
                break;
            }

            default:
            {
                LOG.W(TAG, "updateDeviceOrientation() - Current engine state is " + this.getEngineState());
                break;
            }
        }
    }

    /**
     * Feeds accelerometer and gyroscope readings to the engine in any active state and then
     * refreshes the device rotation. An unknown sensor type, or an update that throws, skips the
     * rotation refresh.
     */
    public void updateSensorValues(int event, float[] values, long time)
    {
        switch (this.getEngineState())
        {
            case Ready:
            case Initializing:
            case AimingAtFirstFrame:
            case Capturing:
            {
                try
                {
                    switch (event)
                    {
                        case Sensor.TYPE_ACCELEROMETER:
                        {
                            m_Engine.updateAccelerometerValues(values, time);
                            break;
                        }

                        case Sensor.TYPE_GYROSCOPE:
                        {
                            m_Engine.updateGyroscopeValues(values, time);
                            break;
                        }

                        default:
                        {
                            LOG.E(TAG, "updateSensorValues() - Unknown sensor type : " + event);
                            return;
                        }
                    }
                }
                catch (Throwable e)
                {
                    this.handleCommonCapturingError(404);

                    LOG.E(TAG, "updateSensorValues() - Fail to update sensor values for sensor type : " + event, e);
                    break;
                }

                // Update device rotation
                this.updateDeviceRotation();
                break;
            }

            default:
            {
                LOG.W(TAG, "updateSensorValues() - Current engine state is " + this.getEngineState());
                break;
            }
        }
    }

    /**
     * A zero heap means no buffer is held, so this locks the shared buffer at most once until
     * releaseMemory frees it.
     */
    private void preserveMemory()
    {
        if (m_NativeStitchHeap == 0)
        {
            m_NativeStitchHeap = CameraApplication.current().lockSharedLargeNativeBuffer();
        }
    }

    /**
     * Frees the buffer and sets the heap back to zero, so calling this again does nothing.
     */
    private void releaseMemory()
    {
        if (m_NativeStitchHeap != 0)
        {
            CameraApplication.current().unlockSharedLargeNativeBuffer(m_NativeStitchHeap);
            m_NativeStitchHeap = 0;
        }
    }

    /**
     * Reached from the preview-starting handler and from the 10015 retry message. It creates and
     * prepares the engine once the shared buffer is locked, and otherwise schedules a retry.
     */
    final void onCreatingEngine()
    {
        // Lock shared memory buffer
        preserveMemory();

        // Success to lock, create engine
        if (m_NativeStitchHeap != 0)
        {
            this.createEngine();

            this.prepareEngine();
            return;
        }

        // Fail to lock, retry later
        if (m_CreateEngineRetryCount < 5)
        {
            LOG.V(TAG, "onCreatingEngine() - No reserved heap, retry later");
            // Message 10015 is sent back to this controller, and handleMessage calls this method
            // again; exit removes any retry still pending.
            this.sendMessage(
                this, 10015,
                1000L, true
            );

            if (m_CreateEngineRetryCount == 0)
            {
                this.handleCommonCapturingError(420);
            }
            ++m_CreateEngineRetryCount;
        }
        else
        {
            LOG.V(TAG, "onCreatingEngine() - No reserved heap, stop retry");
        }
    }

    /**
     * Saves the stitched JPEG using the DCIM counters that takePicture reserved, so the file name
     * matches the prefix given to the engine.
     */
    private static final class SavePanoramaImageTask extends SaveImageTask
    {
        public SavePanoramaImageTask(
            CameraThread    cameraThread,
            byte[]          photoData,
            FileCounter     directoryCounter,
            FileCounter     fileCounter
        )
        {
            super(cameraThread, photoData);
            _DirectoryCounter   = directoryCounter;
            _FileCounter        = fileCounter;
        }

        private final FileCounter _DirectoryCounter;
        private final FileCounter _FileCounter;

        /**
         * The directory and file name are both built from the stored counters and not looked up
         * again, and both counters go into the returned path.
         */
        @Override
        protected Path getAvailableFileName()
        {
            String  directory   = DCFUtility.getDirectoryPath(this.dcfInfo, this.storage, _DirectoryCounter);
            String  fileName    = DCFUtility.getFileName     (this.dcfInfo, _FileCounter, FileFormat.Jpeg);

            return new DCFPath(directory, fileName, _DirectoryCounter, _FileCounter);
        }

        @Override
        protected Handle onCreateThumbnailImageBeforeSavingMedia(ThumbnailImageProvider thumbImageProvider)
        {
            // No thumbnail is made before the image is saved.
            return null;
        }

        @Override
        protected ContentValues prepareMediaStoreValues(Path imagePath)
        {
            LOG.V(TAG, "prepareMediaStoreValues() - Set Panorama+ type");

            // The media store row for the panorama gets an htc_type value of 8.
            ContentValues values = new ContentValues();
            values.put("htc_type", 8);
            return values;
        }
    }

    /**
     * The base controller is named and set up on the given camera thread. The engine cache
     * directory is a private app directory named panoplus, and the resolution provider made here
     * is installed by enter.
     */
    PanoramaPlusController(CameraThread cameraThread)
    {
        super("Panorama+ Controller", true, cameraThread, false);

        this.disableMessageLogs();

        // Initialize temp cache directory
        m_TmpFilePath         = this.getCameraActivity().getDir("panoplus", Context.MODE_PRIVATE).getAbsolutePath();
        // Create resolution provider
        m_ResolutionProvider  = new PanoramaPlusResolutionProvider(this.getCameraActivity());
    }

    /**
     * -1 marks no orientation sent yet, so the first updateDeviceOrientation call always reaches
     * the engine.
     */
    private int m_CurrentOrientation = -1;
    private final DeviceRotation m_DeviceRotation = new DeviceRotation();
    private FileCounter m_DirectoryCounter;
    private FileCounter m_FileCounter;

    /**
     * Total grid frames and frames captured so far; when the two are equal, updatePreviewFrame
     * sends message 10012.
     */
    private int       m_TotalFrameCount;
    private int       m_CapturedFrameCount;
    private Handle    m_PreCaptureAutoFocusHandle;
    private Handle    m_AELockHandle;
    private Handle    m_AwbLockHandle;

    private boolean m_Is3ALocked;
    Handle m_AFLockHandle;
    boolean m_IsFirstFrame;
    private PanoramaFrame[][] m_Frames;

    private boolean           m_IsJpegReceived;
    private boolean           m_IsShutterReceived;

    /**
     * Set while the engine stitches after a saving stop; while it is set, closeEngine only defers
     * the close.
     */
    private boolean           m_IsStitching;
    private boolean           m_NeedCloseEngine;
    private String            m_TmpFilePath;
    private Handle            m_CurrentHandle;
    private CaptureHandle     m_CaptureHandle;
    /**
     * Counts failed buffer-lock attempts in onCreatingEngine; it is reset on each preview start.
     */
    int         m_CreateEngineRetryCount;
    /**
     * Volatile because checkEngine, which is public, reads it next to creation and close.
     */
    private volatile boolean  m_HasEngine;
    private long              m_LastDumpCheckEngine;
    private PanoramaPlusEngine m_Engine;

    private Object            m_GLEngineLock = new Object();
    private Object            m_UIEngineLock = new Object();

    private PanoramaPlusResolutionProvider m_ResolutionProvider;
    private Handle                        m_ResolutionProviderHandle;

    IAutoFocusController m_AutoFocusController;
    private IBurstCamera          m_BurstCamera;
    private IImageSettingsController     m_ImageSettingsController;
    private EffectServiceComponent        m_EffectController;
    SceneControllerBase  m_SceneController;
    private PanoramaPlusUI            m_UI;
    private ICaptureResolutionManager m_CaptureResolutionManager;

    /**
     * Handle of the sensor-mode focus pass started while aiming; the focus handlers compare event
     * handles against it and clear it once the real lock is taken.
     */
    Handle m_PreAFLockHandle;

    /**
     * Address of the locked shared native buffer, with 0 when none is held; the engine is built
     * over it.
     */
    private long              m_NativeStitchHeap;

    private final EventHandler<RawImageEventArgs>
        m_PreviewFrameEventHandler = new EventHandler<RawImageEventArgs>()
    {
        @Override
        public void onEventReceived(
            Event<RawImageEventArgs> event,
            Object sender,
            RawImageEventArgs args
        )
            {
                PanoramaPlusController.this.updatePreviewFrame(
                    args.rawImage
                );
            }
    };

    private final EventHandler<AutoFocusEventArgs>
        m_AutoFocusCanceledEventHandler = new EventHandler<AutoFocusEventArgs>()
    {
        @Override
        public void onEventReceived(
            Event<AutoFocusEventArgs> event,
            Object sender,
            AutoFocusEventArgs args
        )
            {
                LOG.V(
                    TAG, "onAutoFocusCanceled(): Handle=", args.handle.name, ", FocusMode=", args.focusMode
                );

                // When the pre-lock focus pass is cancelled, the focus lock is still taken, as
                // when it finishes. A cancelled lock-focus pass is reported to the UI as error
                // 401.
                if (args.handle == m_PreAFLockHandle)
                {
                    m_PreAFLockHandle = null;
                    m_AFLockHandle = m_AutoFocusController.lockAutoFocus("Panorama+");
                }
                else if (args.focusMode == AutoFocusMode.LockFocus)
                {
                    PanoramaPlusController.this.handleCommonCapturingError(
                        401
                    );
                }
            }
    };

    private final EventHandler<AutoFocusEventArgs>
        m_AutoFocusFinishedEventHandler = new EventHandler<AutoFocusEventArgs>()
    {
        @Override
        public void onEventReceived(
            Event<AutoFocusEventArgs> event,
            Object sender,
            AutoFocusEventArgs args
        )
            {
                LOG.V(
                    TAG, "onAutoFocusFinished(): Handle=", args.handle.name, ", FocusMode=", args.focusMode
                );

                // The end of the sensor-mode pass takes the focus lock; the end of that lock pass,
                // in LockFocus mode, then starts the shot through on3ALocked.
                if (args.handle == m_PreAFLockHandle)
                {
                    m_PreAFLockHandle = null;
                    m_AFLockHandle = m_AutoFocusController.lockAutoFocus("Panorama+");
                }
                else if (args.focusMode == AutoFocusMode.LockFocus)
                {
                    PanoramaPlusController.this.on3ALocked();
                }
            }
    };

    private final EventHandler<JpegEventArgs>
        m_JpegReceivedEventHandler = new EventHandler<JpegEventArgs>()
    {
        @Override
        public void onEventReceived(
            Event<JpegEventArgs> event,
            Object sender,
            JpegEventArgs args
        )
            {
                PanoramaPlusController.this.onJpegReceived(args);
            }
    };

    private final EventHandler<OneValueEventArgs<Integer>>
        m_JpegTimeoutEventHandler = new EventHandler<OneValueEventArgs<Integer>>()
    {
        @Override
        public void onEventReceived(
            Event<OneValueEventArgs<Integer>> event, Object sender, OneValueEventArgs<Integer> args
        )
            {
                PanoramaPlusController.this.onJpegTimeout(args);
            }
    };

    private final EventHandler<OneValueEventArgs<Integer>>
        m_ShutterEventHandler = new EventHandler<OneValueEventArgs<Integer>>()
    {
        @Override
        public void onEventReceived(
            Event<OneValueEventArgs<Integer>> event, Object sender, OneValueEventArgs<Integer> args
        )
            {
                PanoramaPlusController.this.onShutterReceived(args);
            }
    };

    private final PanoramaPlusEngine.PictureCallback  m_ReviewImageReceivedCallback =
        new PanoramaPlusEngine.PictureCallback()
    {
        @Override
        public void onPictureReceived(PanoramaPlusEngine engine, byte[] data)
        {
            PanoramaPlusController.this.onReviewImageReceived(data);
        }
    };

    private final PanoramaPlusEngine.PictureCallback  m_FinalImageReceivedCallback =
        new PanoramaPlusEngine.PictureCallback()
    {
        @Override
        public void onPictureReceived(PanoramaPlusEngine engine, byte[] data)
        {
            PanoramaPlusController.this.onFinalImageReceived(data);
        }
    };

    private final PanoramaPlusEngine.ProgressCallback m_StitchingProgressCallBack =
        new PanoramaPlusEngine.ProgressCallback()
    {
        @Override
        public void onProgressChanged(PanoramaPlusEngine engine, int progress)
        {
            PanoramaPlusController.this.onStitchingProgressChanged(progress);
        }
    };

    // ======================================================================
    // Panorama+ resolution provider
    // ======================================================================

    private static class PanoramaPlusResolutionProvider extends DefaultPhotoResolutionProvider
    {
        /**
         * The preview size is capped at 1280 x 720 whenever the wide main preview is wider than
         * 1280; otherwise the wide preview size is used as it is.
         */
        public PanoramaPlusResolutionProvider(HTCCamera activity)
        {
            super(activity);

            if (DisplayDevice.MAIN_CAMERA_PREVIEW_WIDTH_WIDE > 1280) {
               previewSize = new Size(1280, 720); 
            }else { 
               previewSize = new Size(DisplayDevice.MAIN_CAMERA_PREVIEW_WIDTH_WIDE,
                                       DisplayDevice.MAIN_CAMERA_PREVIEW_HEIGHT_WIDE);
            }
        }

        private List<Resolution> resolutionList;
        private Size previewSize;

        @Override
        public Size getPreviewSize(CameraType cameraType, Resolution resolution)
        {
            return this.previewSize;
        }

        /**
         * Only the wide photo size mode is offered while this provider is installed.
         */
        @Override
        public List<PhotoSizeMode> getSupportedPhotoSizeModes(CameraType cameraType, ResolutionOptions scene)
        {
            List<PhotoSizeMode> supportList = new ArrayList<>();
            supportList.add(PhotoSizeMode.Wide);
            return supportList;
        }

        /**
         * Caches the first non-empty answer. The last resolution in the base list is mapped
         * through the feature table's fixed Panorama+ resolution, and if the base list is empty or
         * null, null is returned and the base list is tried again on the next call.
         */
        @Override
        public List<Resolution> getResolutionList(CameraType cameraType, ResolutionOptions scene)
        {
            if (resolutionList == null)
            {
                List<Resolution> resolutions = super.getResolutionList(cameraType, scene);

                if (resolutions != null && resolutions.size() > 0) {
                	
                	for(Resolution res_dump : resolutions)
                		LOG.V("PanoramaPlusResolutionProvider", "getResolutionList() - Resolutions: ", res_dump);

                    Resolution resolution = resolutions.get(resolutions.size() - 1);
                    LOG.V("PanoramaPlusResolutionProvider", "getResolutionList() - Choosed resolution: ", resolution);

                    resolutionList = new ArrayList<>();
                    resolutionList.add(
                        FeatureTable.current().getResolution(
                            FeatureTable.FIXED_PHOTO_RESOLUTION_IN_PANORAMA_PLUS, resolution
                        )
                    );
                }
            }
            return resolutionList;
        }
    }
}
