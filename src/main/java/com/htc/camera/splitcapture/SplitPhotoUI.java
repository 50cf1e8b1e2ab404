/*
 * Runs a split-photo capture mode in which two shots fill the right (primary) and left (secondary)
 * parts of one canvas, divided by a movable line that may slant. The first shot uses the main
 * camera and the second uses the opposite camera. A SplitPhotoState machine moves through
 * preparing, ready, taking-picture, processing, reviewing and swiping states, driven by enter,
 * onTakingPicture, handleMessage and prepareNextCapture. It exchanges numbered messages with
 * SplitPhotoController on the camera thread. Captured post-views are kept in m_SplitPanelInfos and
 * drawn as textured OpenGL models, while preview-bounds and source-rect callbacks narrow the live
 * preview to the empty panel. GL state changes are queued to the GL thread, and a nested flash
 * provider keeps a separate front-camera flash setting.
 */
package com.htc.camera.splitcapture;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraPreviewState;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureHandle;
import com.htc.camera.CaptureUIBlocker;
import com.htc.camera.CloseableHandle;
import com.htc.camera.DefaultPhotoFlashProvider;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FlashMode;
import com.htc.camera.FlashProvider;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICameraMenuUI;
import com.htc.camera.IFlashController;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.LOG;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.R;
import com.htc.camera.ScreenResolution;
import com.htc.camera.Settings;
import com.htc.camera.SlidingControlComponent;
import com.htc.camera.StopWatch;
import com.htc.camera.TakingPictureState;
import com.htc.camera.UIState;
import com.htc.camera.actionscreen.CommonActionScreen;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.effect.EffectPanelUI;
import com.htc.camera.gl.ColorFragmentShader;
import com.htc.camera.gl.DrawingContext;
import com.htc.camera.gl.IOpenGLContext;
import com.htc.camera.gl.Model;
import com.htc.camera.gl.Point3D;
import com.htc.camera.gl.Rectangle;
import com.htc.camera.gl.Texture2D;
import com.htc.camera.gl.TextureFragmentShader;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.menu.MenuItem;
import com.htc.camera.menu.MenuListView;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.IOpenGLViewfinder;
import com.htc.camera.ui.IThumbnailImageButton;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Split Photo controller
 */
public class SplitPhotoUI extends ISplitPhotoController {
    /**
     * Split position
     */
    protected enum SplitPosition {
        /**
         * Primary panel, on the right side
         */
        Primary,
        /**
         * Secondary panel, on the left side
         */
        Secondary
    }

    /**
     * Flash provider for Split Photo mode
     */
    static class SplitPhotoFlashProvider extends DefaultPhotoFlashProvider {
        static {
            // Registers the front-camera flash key as private before any instance exists. This
            // keeps the split-photo front flash choice apart from the regular settings;
            // onCameraTypeChanged2 and onSetFlashMode read and write this same key.
            Settings.addPrivateKey("pref_split_photo_front_flash_mode");
        }

        /**
         * Deactivates the provider whenever the activity raises EVENT_PAUSING, so it does not stay
         * active while the activity is paused.
         */
        public SplitPhotoFlashProvider(HTCCamera cameraActivity) {
            super(cameraActivity);
            cameraActivity.addEventHandler(HTCCamera.EVENT_PAUSING, new EventHandler<EventArgs>() {
                @Override
                public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
                    deactivate();
                }
            });
        }

        /**
         * Chooses the flash mode to publish when the camera type changes. The main camera takes
         * the regular settings' flash mode, the front camera takes the value stored under the
         * private split-photo key (Off when nothing is stored), and any other type stays at Off.
         * The log line runs only when setReadOnlyProperty reports that the value was accepted.
         */
        @Override
        protected void onCameraTypeChanged2(PropertyChangedEventArgs<CameraType> e) {
            HTCCamera activity = getCameraActivity();
            FlashMode newFlashMode = FlashMode.Off;
            switch (e.newValue) {
            case Main:
                // Get flash mode from settings
                CameraSettings settings = activity.getProperty(HTCCamera.PROPERTY_SETTINGS);
                newFlashMode = convertFromSettingsFlashMode(settings.flashMode.getValue());
                break;

            case Front:
                newFlashMode = activity.getProperty(HTCCamera.PROPERTY_SETTINGS).getEnum(
                        "pref_split_photo_front_flash_mode", FlashMode.class, FlashMode.Off);
                break;

            default:
                break;
            }

            if (setReadOnlyProperty(PROPERTY_FLASH_MODE, newFlashMode)) {
                LOG.V(TAG, "onCameraTypeChanged() - Set new flash mode: ", newFlashMode);
            }
        }

        /**
         * For the main camera the default handling applies. For the front camera the requested
         * mode is first narrowed by toValidFlashMode, then published and saved under the private
         * key, so the next switch to the front camera restores it. Returns true for every camera
         * type, including types that neither case handles.
         */
        @Override
        protected boolean onSetFlashMode(FlashMode flashMode) {
            HTCCamera activity = getCameraActivity();
            CameraType cameraType = activity.cameraType.getValue();
            switch (cameraType) {
            case Main:
                // Main
                return super.onSetFlashMode(flashMode);

            case Front:
                // Front
                FlashMode validFlashMode = toValidFlashMode(flashMode);
                LOG.V(TAG, "onSetFlashMode() - Set flash mode: ", validFlashMode);
                setReadOnlyProperty(PROPERTY_FLASH_MODE, validFlashMode);
                CameraSettings properties = activity.getProperty(HTCCamera.PROPERTY_SETTINGS);
                if (properties != null)
                    properties.set("pref_split_photo_front_flash_mode", validFlashMode);
                else
                    LOG.W(TAG, "onSetFlashMode() - No camera settings");
                break;

            default:
                break;
            }

            return true;
        }
    }

    /**
     * Information for a split panel
     */
    static class SplitPanelInfo {
        /**
         * Camera that captured this panel; findNextCameraType and the retake dialog read it to
         * pick the opposite or the same camera.
         */
        public CameraType cameraType = CameraType.Main;
        /**
         * Side the image currently occupies; swipePanelInfo flips it in place, so it can change
         * after capture.
         */
        public SplitPosition imagePosition;
        /**
         * Post-view image for the panel; it is recycled when replaced in addPostViewJpegData or
         * when the panel is retaken in prepareNextCapture.
         */
        public Bitmap jpegBitmap;

        /**
         * Initializes a new instance of SplitPanelInfo class
         * 
         * @param cameraType Camera type
         * @param imagePosition Image postion
         * @param jpegBitmap JPEG bitmap
         */
        public SplitPanelInfo(CameraType cameraType, SplitPosition imagePosition,
                Bitmap jpegBitmap) {
            this.cameraType = cameraType;
            this.imagePosition = imagePosition;
            this.jpegBitmap = jpegBitmap;
        }

        /**
         * Clones the panel information
         * 
         * @return The split panel information
         */
        @Override
        public SplitPanelInfo clone() {
            // Copies the bitmap with its own config and mutability, so the clone's bitmap can be
            // recycled separately. A null jpegBitmap makes this throw NullPointerException.
            return new SplitPanelInfo(this.cameraType, this.imagePosition,
                    jpegBitmap.copy(jpegBitmap.getConfig(), jpegBitmap.isMutable()));
        }

        public boolean isMainCamera() {
            return cameraType.isMainCamera();
        }

        /**
         * Gets the string description
         * 
         * @return The string description
         */
        @Override
        public String toString() {
            return "Image position: " + imagePosition + ", Camera type: " + cameraType
                    + ", Bitmap: " + jpegBitmap;
        }
    }

    /**
     * Represents the transform progress of the texture
     */
    enum AnimationState {
        /**
         * Draw the animation
         */
        Draw,
        /**
         * Draw only once
         */
        DrawOnce,
        /**
         * Do not draw any model
         */
        NotDraw,
        /**
         * Preparing the animation
         */
        Preparing,
        /**
         * The animation has been prepared
         */
        Prepared,
        /**
         * Start the animation
         */
        Start,
        /**
         * Stop the animation
         */
        Stop
    }

    /**
     * Animation type
     */
    enum AnimationType {
        /**
         * No animation
         */
        None,
        /**
         * To left-right
         */
        MoveToRight,
        /**
         * To right-left
         */
        MoveToLeft,
        /**
         * Exchange left-right
         */
        ExchangeLeftRight,
    }

    /**
     * Which end of the split line a ratio change applies to. Bottom and Top each move one end;
     * Center moves the whole line and keeps its tilt (see setSplitRatio).
     */
    enum ControlPosition {
        /**
         * Bottom control position
         */
        Bottom,

        /**
         * Center control position
         */
        Center,

        /**
         * Top control position
         */
        Top,
    }

    /**
     * Clamps a primary-panel ratio into [0.25, 0.75], so neither panel can shrink below a quarter
     * of the canvas width. For example 0.9 becomes 0.75, 0.1 becomes 0.25, and 0.6 is returned
     * unchanged.
     */
    private float adjustSplitRatio(float ratio) {
        if (ratio < 0.25f) {
            ratio = 0.25f;
        } else if (ratio > 0.75f) {
            ratio = 0.75f;
        }

        return ratio;
    }

    /**
     * Stores a post-view image delivered through message 10010 while a shot is in progress. A
     * position with no panel yet gets a new SplitPanelInfo tagged with the current camera type,
     * and the GL models are rebuilt. An existing panel has its previous bitmap recycled and
     * replaced, without a rebuild. In any other capture state the bitmap is only logged and is
     * neither stored nor recycled.
     */
    private void addPostViewJpegData(SplitPosition imagePosition, Bitmap jpegBitmap) {
        final SplitPhotoState captureState = getProperty(PROPERTY_CAPTURE_STATE);
        switch (captureState) {
        case TakingPicture:
            LOG.V(TAG, "addPostViewJpegData() - Position: ", imagePosition, ", bitmap: ",
                    jpegBitmap.getWidth(), "x", jpegBitmap.getHeight());
            SplitPanelInfo oldInfo = findPanelInfoFromPosition(imagePosition);
            if (oldInfo == null) {
                // Create a new panel information
                SplitPanelInfo newInfo = new SplitPanelInfo(getCameraType(), imagePosition,
                        jpegBitmap);
                m_SplitPanelInfos.add(newInfo);
                onPanelInfosChanged();
            } else {
                // Replace exist post view
                if (oldInfo.jpegBitmap != null && !oldInfo.jpegBitmap.isRecycled()) {
                    oldInfo.jpegBitmap.recycle();
                }

                oldInfo.jpegBitmap = jpegBitmap;
            }

            break;

        default:
            LOG.E(TAG, "addPostViewJpegData() - Invalid state: " + captureState);
            break;
        }
    }

    /**
     * Assigns texture coordinates
     * 
     * @param target The target texture coordinates
     * @param source The source texture coordinates
     */
    final void assignTextures(PointF[] target, PointF[] source) {
        // Arrays shorter than four points leave target unchanged. Null source entries are skipped,
        // so that slot keeps its old value. Target entries must be non-null because set is called
        // on each of them.
        if (source == null || source.length < 4) {
            return;
        }
        if (target == null || target.length < 4) {
            return;
        }

        for (int i = 0; i < 4; i++) {
            if (source[i] == null) {
                continue;
            }

            target[i].set(source[i].x, source[i].y);
        }
    }

    /**
     * Assigns vertices
     * 
     * @param target The target vertices
     * @param source The source vertices
     */
    final void assignVertices(Point3D[] target, Point3D[] source) {
        // Same four-point copy rule as assignTextures, applied to 3D vertices including z.
        if (source == null || source.length < 4) {
            return;
        }
        if (target == null || target.length < 4) {
            return;
        }

        for (int i = 0; i < 4; i++) {
            if (source[i] == null) {
                continue;
            }

            target[i].set(source[i].x, source[i].y, source[i].z);
        }
    }

    /**
     * Blocks capture UI
     */
    final void blockCaptureUI() {
        // Does nothing when no blocker component exists or a block is already held, so repeated
        // calls keep at most one block; unblockCaptureUI releases it.
        if (m_CaptureUIBlockManager == null || m_CaptureUIBlockHandle != null) {
            return;
        }

        m_CaptureUIBlockHandle = m_CaptureUIBlockManager.blockCaptureUI(TAG, 0);
    }

    /**
     * Finishes the activity's pending capture for m_CaptureHandle and clears the handle, so a
     * second call only logs and returns. It also requires the activity to still be in
     * TakingPicture. With resetPreview false, the action screen is disabled around the completion
     * and re-enabled after it; with true, the action screen is left alone.
     */
    private void completeTakingPicture(boolean resetPreview) {
        if (m_CaptureHandle == null) {
            LOG.W(TAG, "completeTakingPicture() - Invalid handle");
            return;
        }

        HTCCamera activity = getCameraActivity();
        if (!activity.takingPictureState.equals(TakingPictureState.TakingPicture)) {
            LOG.W(TAG, "completeTakingPicture() - Invalid taking picture state: "
                    + activity.takingPictureState);
            return;
        }

        if (!resetPreview) {
            activity.disableActionScreen();
        }

        // The pending capture is cancelled before the handle is completed, so no queued capture
        // outlives this handle.
        activity.cancelPendingCapture();
        activity.completeTakingPicture(m_CaptureHandle);
        m_CaptureHandle = null;
        if (!resetPreview) {
            activity.enableActionScreen();
        }
    }

    /**
     * Converts the specified screen position to the position in split photo mode.
     * 
     * @param x X coordinate of the point.
     * @param y Y coordinate of the point.
     * @return The split photo position; Or null if point is not in range of canvas.
     */
    final SplitPosition convertScreenPositionToSplitPosition(float x, float y) {
        // Translate the target from screen coordinates to split image coodinates
        SplitPosition imagePosition = null;
        // Points outside the canvas yield null, and so does every point before the canvas bounds
        // exist.
        if (m_CanvasBounds != null
                && !(x > m_CanvasBounds.right || x < m_CanvasBounds.left || y < m_CanvasBounds.top || y > m_CanvasBounds.bottom)) {
            // x positions of the split line at the top and bottom edges, measured from the right
            // edge because the primary panel is on the right. With a canvas 0..1000 wide, top
            // ratio 0.6 and bottom ratio 0.4, topX is 400 and bottomX is 600.
            float topX = m_CanvasBounds.right - m_CanvasBounds.width() * m_SplitPrimaryRatioTop;
            float bottomX = m_CanvasBounds.right - m_CanvasBounds.width()
                    * m_SplitPrimaryRatioBottom;
            // Equal ends mean a vertical line, so a plain x test decides the side; this also
            // avoids dividing by zero in the slope below.
            if (Math.abs(topX - bottomX) < 0.00001) {
                // Split line is vertical
                if (x >= topX) {
                    // Primary panel
                    imagePosition = SplitPosition.Primary;
                } else {
                    // Secondary panel
                    imagePosition = SplitPosition.Secondary;
                }
            } else {
                // Evaluate the linear function of the split line
                double a = (m_CanvasBounds.top - m_CanvasBounds.bottom) / (topX - bottomX);
                double b = m_CanvasBounds.top - a * topX;
                // The line passes through (topX, top) and (bottomX, bottom). Continuing the
                // example with a canvas 600 high: a = (0 - 600) / (400 - 600) = 3 and b = 0 -
                // 3*400 = -1200. Point (900, 300) gives 3*900 - 1200 = 1500, and 300 <= 1500, so
                // it is Primary. Point (100, 300) gives -900, so it is Secondary.
                if ((a >= 0 && y <= a * x + b) || (a < 0 && y > a * x + b)) {
                    // Primary panel
                    imagePosition = SplitPosition.Primary;
                } else {
                    // Secondary panel
                    imagePosition = SplitPosition.Secondary;
                }
            }

            LOG.V(TAG, "convertScreenPositionToSplitPosition() - Target: {", x, ", ", y,
                    "}, position: ", imagePosition);
        }

        return imagePosition;
    }

    /**
     * Releases the split-photo flash provider before the base class deinitializes.
     */
    @Override
    protected void deinitializeOverride() {
        if (m_FlashProvider != null) {
            m_FlashProvider.release();
        }

        super.deinitializeOverride();
    }

    /**
     * Ends the image processing when capturing next split photo
     */
    final void endNextImageProcessing() {
        // Returns to Reviewing from any of the three review-related states, re-enables the action
        // screen buttons and closes the processing dialog. setActionScreenButtonsEnabled acts only
        // in Reviewing, so the state must be set before it is called. Every other state is left
        // unchanged.
        switch (getProperty(PROPERTY_CAPTURE_STATE)) {
        case Reviewing:
        case WaitingNextSwiping:
        case NextImageProcessing:
            setReadOnlyProperty(PROPERTY_CAPTURE_STATE, SplitPhotoState.Reviewing);
            setActionScreenButtonsEnabled(true);
            hideProcessingDialog();
            break;

        default:
            break;
        }

        LOG.V(TAG, "endNextImageProcessing()");
    }

    /**
     * Ends the taking split photo
     */
    final void endTakingSplitPhoto() {
        // Tears down one split session and returns to Preparing. An in-progress capture is
        // completed, message 10011 is sent to the controller, and rotation and sliding locks are
        // released. The panels, canvas bounds and locked rotation are cleared, so the next session
        // starts at the primary position.
        LOG.V(TAG, "endTakingSplitPhoto()");
        if (getProperty(PROPERTY_CAPTURE_STATE) == SplitPhotoState.TakingPicture) {
            completeTakingPicture(false);
        }
        setReadOnlyProperty(PROPERTY_CAPTURE_STATE, SplitPhotoState.Preparing);
        sendMessage(m_Controller, 10011);
        unlockRotation();
        unlockSlidingCameraUI();
        m_CanvasBounds = null;
        m_CaptureRotation = null;
        m_SplitPanelInfos.clear();
        m_PreviewPosition = SplitPosition.Primary;

        // Hides the retake dialog if one was ever shown; the handle field itself is not cleared
        // here.
        if (m_RetakeDialogHandle != null) {
            m_RotateDialogManager.hideDialog(m_RetakeDialogHandle);
        }

        // A session that reached saving (onSavingImageComplete sets the flag) raises
        // EVENT_SPLIT_CAPTRUE_FINISHED, carrying the swipe count and the retake count in that
        // order. Both counters then restart at zero.
        if (m_SplitPhotoFinished) {
            Integer[] info = {
                    m_SwipeCounter, m_RetakeCounter
            };
            raiseEvent(EVENT_SPLIT_CAPTRUE_FINISHED, new SplitCaptureEventArgs(info));
            LOG.V(TAG, "EVENT_SPLIT_CAPTRUE_FINISHED, Swipe:" + m_SwipeCounter + " Retake:" + m_RetakeCounter);
            m_SplitPhotoFinished = false;
            m_SwipeCounter = 0;
            m_RetakeCounter = 0;
        }
    }

    /**
     * Starts split capture. A repeated call while active returns at once, except in
     * WaitingForController, where the link step runs again. Always returns true, even when the
     * controller could not be found.
     */
    @Override
    public boolean enter(int flags) {
        if (isSplitCaptureActive.getValue()
                && getProperty(PROPERTY_CAPTURE_STATE) != SplitPhotoState.WaitingForController) {
            LOG.W(TAG, "enter() - Already entered");
            return true;
        }

        LOG.V(TAG, "enter(", flags, ")");
        HTCCamera activity = getCameraActivity();
        m_SwipeCounter = 0;
        m_RetakeCounter = 0;
        switch (getProperty(PROPERTY_CAPTURE_STATE)) {
        // From Preparing, marks the mode active and selects the main camera in photo mode. It then
        // installs the preview cover, forced 3D rendering, the bounds calculator and the preview
        // renderer before linking to the controller. If linking fails, the state becomes
        // WaitingForController and onCameraThreadRunning calls enter again with the saved flags.
        // On success there is no break, so execution continues into the WaitingForController case.
        case Preparing:
            // Activate split capture
            isSplitCaptureActive.setValue(propertyOwnerKey, true);
            m_EnterFlags = flags;
            nextCameraType.setValue(propertyOwnerKey, CameraType.Main);
            activity.switchMode(nextCameraType.getValue(), CameraMode.Photo, false);

            if (m_Viewfinder != null) {
                // Show preview cover
                showPreviewCover();

                // Force 3D preview rendering
                if (m_Force3DPreviewRenderingHandle != null) {
                    // Closes any earlier forced-rendering handle before a new one is taken, so
                    // only one is held.
                    CloseableHandle.close(m_Force3DPreviewRenderingHandle);
                }
                // Takes a new force handle, and any pending message 10020 is removed.
                // handleMessage treats 10020 as a request to close this handle, so a message left
                // by a deferred exit would otherwise close the new one.
                m_Force3DPreviewRenderingHandle = m_Viewfinder.force3DPreviewRendering(1);

                // Remove pending request to stop forcing 3D preview rendering
                removeMessages(10020);

                // Add preview bound calculator to adjust the preview position
                m_PreviewBoundsCalcHandle = m_Viewfinder.addPreviewBoundsCalculator(
                        new IOpenGLViewfinder.PreviewBoundsCalculator() {
                            @Override
                            public boolean onCalculatePreviewBounds(
                                    IOpenGLViewfinder.PreviewBoundsCalculationParams params,
                                    Rect result) {
                                // The viewfinder asks this callback for the preview rectangle;
                                // onCalculatePreviewBounds narrows it to the panel that shows the
                                // live preview.
                                return SplitPhotoUI.this.onCalculatePreviewBounds(params, result);
                            }
                        }, 0);

                // Update preview source rectangle for normal state
                updatePreviewSourceRect(CameraType.Main);

                // Add preview renderer
                m_PreviewRendererHandle = m_Viewfinder.addPreviewRenderer(m_PreviewRenderer, 5, 0);
            }

            // Installs the flash provider here only when the flash controller has already arrived.
            // Otherwise the component callback in initializeOverride installs it while the mode is
            // active.
            if (linkToController()) {
                sendMessage(m_Controller, 10002, flags, 0, null);

                if (m_FlashController != null && m_FlashProviderHandle == null) {
                    m_FlashProviderHandle = m_FlashController.setFlashProvider(m_FlashProvider, 0);
                }
            } else {
                LOG.E(TAG, "enter() - Cannot link to controller, re-enter later");
                setReadOnlyProperty(PROPERTY_CAPTURE_STATE, SplitPhotoState.WaitingForController);
                return true;
            }

        case WaitingForController:
            // Reached both by falling through from Preparing and by re-entry. Sets Preparing,
            // links if needed and sends the start message. It builds the UI now when the
            // activity's normal components are already initialized; otherwise that step is skipped
            // here.
            setReadOnlyProperty(PROPERTY_CAPTURE_STATE, SplitPhotoState.Preparing);
            if (linkToController()) {
                sendMessage(m_Controller, 10002, flags, 0, null);
            } else {
                LOG.E(TAG, "enter() - Cannot find SplitPhotoController");
            }

            if (activity.getProperty(HTCCamera.PROPERTY_IS_NORMAL_COMPONENTS_INITIALIZED)) {
                onNormalComponentsInitialized();
            }

            break;

        default:
            break;
        }

        return true;
    }

    /**
     * Returns the horizontal slice of the camera frame, in 0..1 texture units, that feeds the live
     * panel; top and bottom always span 0..1. The slice width follows the live panel's widest
     * extent: the larger ratio on the primary side, the larger complement on the secondary side.
     * Main-camera slices end at 0.75 and front-camera slices start at 0.25. Unsupported
     * combinations log an error and return the full frame 0..1.
     */
    private RectF evaluatePreviewSourceRect(CameraType cameraType, boolean preview) {
        float left = 0;
        float right = 1;
        switch (m_SplitPanelInfos.size()) {
        case 0:
            // With no panel yet, only primary with the main camera is valid. With both ratios at
            // 0.5 the preview slice is 0.25..0.75, and the non-preview slice is 0..0.75.
            if (m_PreviewPosition == SplitPosition.Primary && cameraType.isMainCamera()) {
                // Primary panel, main camera
                if (preview) {
                    left = 0.75f - Math.max(m_SplitPrimaryRatioBottom, m_SplitPrimaryRatioTop);
                    right = 0.75f;
                } else {
                    left = 0;
                    right = 0.75f;
                }
            } else {
                LOG.E(TAG, "evaluatePreviewSourceRect() - Size: 0, preview position: "
                        + m_PreviewPosition + ", camera type: " + cameraType);
            }
            break;

        case 1:
            // Example with bottom 0.4 and top 0.6. Primary/main gives 0.15..0.75, and
            // primary/front gives 0.25..0.85. Secondary/main uses complements 0.6 and 0.4, giving
            // 0.15..0.75, and secondary/front gives 0.25..0.85.
            if (m_PreviewPosition == SplitPosition.Primary && cameraType.isMainCamera()) {
                // Primary panel, main camera
                left = 0.75f - Math.max(m_SplitPrimaryRatioBottom, m_SplitPrimaryRatioTop);
                right = 0.75f;
            } else if (m_PreviewPosition == SplitPosition.Primary && cameraType.isFrontCamera()) {
                // Primary panel, front camera
                left = 0.25f;
                right = left
                        + Math
                                .max(m_SplitPrimaryRatioBottom, m_SplitPrimaryRatioTop);
            } else if (m_PreviewPosition == SplitPosition.Secondary && cameraType.isMainCamera()) {
                // Secondary panel, main camera
                left = 0.75f - Math.max(1 - m_SplitPrimaryRatioBottom, 1 - m_SplitPrimaryRatioTop);
                right = 0.75f;
            } else if (m_PreviewPosition == SplitPosition.Secondary && cameraType.isFrontCamera()) {
                // Secondary panel, front camera
                left = 0.25f;
                right = left
                        + Math.max(1 - m_SplitPrimaryRatioBottom, 1 - m_SplitPrimaryRatioTop);
            } else {
                LOG.E(TAG, "evaluatePreviewSourceRect() - Size: 1, preview position: "
                        + m_PreviewPosition + ", camera type: " + cameraType);
            }

            break;

        default:
            LOG.E(TAG, "evaluatePreviewSourceRect() - Unknow panel size: "
                    + m_SplitPanelInfos.size());
            break;
        }

        RectF sourceRect = new RectF(left, 0, right, 1);
        LOG.V(TAG, "evaluatePreviewSourceRect() - Result: ", sourceRect, ", size: ",
                m_SplitPanelInfos.size(), ", preview position: ", m_PreviewPosition,
                ", camera type: ", cameraType);
        return sourceRect;
    }

    /**
     * Stops split capture and returns at once when the mode is not active. Otherwise it notifies
     * the controller if reachable, marks the mode inactive and returns to Preparing. It releases
     * the viewfinder and GL handles, restores the regular flash provider, and then ends any review
     * and the session.
     */
    @Override
    public void exit(int flags) {
        if (!isSplitCaptureActive.getValue()) {
            LOG.W(TAG, "exit() - Already exited");
            return;
        }

        if (linkToController()) {
            sendMessage(m_Controller, 10003, flags, 0, null);
        }

        LOG.V(TAG, "exit()");
        isSplitCaptureActive.setValue(propertyOwnerKey, false);
        setReadOnlyProperty(PROPERTY_CAPTURE_STATE, SplitPhotoState.Preparing);

        // Flag bit 1 asks for immediate closing of the handles that take a mode argument. Bit 2
        // defers closing the forced-3D handle by posting message 10020 to this object, which
        // handleMessage closes later.
        boolean immediate = (flags & 1) != 0;

        if (CloseableHandle.isValid(m_Force3DPreviewRenderingHandle)) {
            if ((flags & 2) == 0) {
                m_Force3DPreviewRenderingHandle = CloseableHandle.close(
                        m_Force3DPreviewRenderingHandle, immediate ? 1 : 0);
            } else {
                sendMessage(this, 10020);
            }
        }

        m_PreviewBoundsCalcHandle = CloseableHandle.close(m_PreviewBoundsCalcHandle,
                immediate ? 1 : 0);
        m_PreviewSourceRectHandle = CloseableHandle.close(m_PreviewSourceRectHandle,
                immediate ? 1 : 0);
        m_PreviewRendererHandle = CloseableHandle.close(m_PreviewRendererHandle);
        m_PreviewHighFrameRateOnAnimationHandle = CloseableHandle
                .close(m_PreviewHighFrameRateOnAnimationHandle);
        m_PreviewHighFrameRateOnTouchHandle = CloseableHandle
                .close(m_PreviewHighFrameRateOnTouchHandle);
        m_DisableGLPreviewRenderingHandle = CloseableHandle.close(m_DisableGLPreviewRenderingHandle);
        if (m_FlashProviderHandle != null) {
            m_FlashController.restoreFlashProvider(m_FlashProviderHandle, 0);
            m_FlashProviderHandle = null;
        }

        // The capture UI is unblocked and the cover removed before endNextImageProcessing and
        // endTakingSplitPhoto reset the state. endTakingSplitPhoto clears the panels and counters
        // last.
        unblockCaptureUI();
        hidePreviewCover();
        endNextImageProcessing();
        endTakingSplitPhoto();

        // Views exist only after setupUI has run once, so they are hidden only in that case.
        if (m_IsSetupUI) {
            // Hide panels
            m_SplitPhotoMainContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the camera for the next shot. With exactly one panel the opposite camera is used: a
     * main-camera panel yields Front and a front-camera panel yields Main. With zero or two panels
     * the result is Main.
     */
    private CameraType findNextCameraType() {
        CameraType cameraType;
        switch (m_SplitPanelInfos.size()) {
        case 1:
            CameraType firstPanelType = m_SplitPanelInfos.get(0).isMainCamera() ? CameraType.Front
                    : CameraType.Main;
            switch (firstPanelType) {
            case Main:
                cameraType = CameraType.Main;
                break;

            case Front:
                cameraType = CameraType.Front;
                break;

            default:
                cameraType = CameraType.Main;
                break;
            }
            break;

        default:
            cameraType = CameraType.Main;
            break;
        }

        return cameraType;
    }

    /**
     * Returns the first panel at the given position, or null. addPostViewJpegData reuses an
     * existing entry for a position instead of adding a second one.
     */
    private SplitPanelInfo findPanelInfoFromPosition(SplitPosition imagePosition) {
        for (SplitPanelInfo info : m_SplitPanelInfos) {
            if (info.imagePosition == imagePosition) {
                return info;
            }
        }

        return null;
    }

    /**
     * Finds the panel information from the specified location
     * 
     * @param x X coordinate
     * @param y Y coordinate
     * @return The panel information; Or null if not found any.
     */
    final SplitPanelInfo findPanelInfoFromLocation(float x, float y) {
        // Maps the point once per panel through convertScreenPositionToSplitPosition. A point
        // outside the canvas maps to null, which matches no panel, so the result is null.
        for (SplitPanelInfo panelInfo : m_SplitPanelInfos) {
            if (panelInfo.imagePosition == convertScreenPositionToSplitPosition(x, y)) {
                return panelInfo;
            }
        }

        return null;
    }

    /**
     * Decides where the live preview goes. The first shot always uses the primary panel. When the
     * only captured panel is primary, the next preview goes to the secondary side. Every other
     * case, including a lone secondary panel, uses primary.
     */
    private SplitPosition findPreviewPosition() {
        if (m_SplitPanelInfos.size() == 0) {
            // First shot, Always on primary panel
            return SplitPosition.Primary;
        } else if (m_SplitPanelInfos.size() == 1
                && m_SplitPanelInfos.get(0).imagePosition == SplitPosition.Primary) {
            // Second shot, preview on secondary panel
            return SplitPosition.Secondary;
        } else {
            return SplitPosition.Primary;
        }
    }

    /**
     * Dispatch helper used by the GL model builder; the ratio arguments let callers ask for the
     * coordinates of a layout other than the current one.
     */
    final PointF[] getPanelTextCoords(SplitPosition imagePosition, float ratioBottom, float ratioTop) {
        return imagePosition == SplitPosition.Primary ? getPrimaryPanelTextCoords(ratioBottom,
                ratioTop) : getSecondaryPanelTextCoords(ratioBottom, ratioTop);
    }

    /**
     * Vertices always follow the current ratios and are null until the canvas bounds are known.
     */
    final Point3D[] getPanelVertices(SplitPosition imagePosition) {
        return imagePosition == SplitPosition.Primary ? getPrimaryPanelVertices()
                : getSecondaryPanelVertices();
    }

    /**
     * Gets the outer bounds of the primary panel.
     * 
     * @return The outer bounds of the primary panel.
     */
    private RectF getPrimaryPanelOuterBounds() {
        // Bounding box of the primary trapezoid, from the split line's leftmost end to the right
        // edge. With canvas 0..1000 and ratios 0.4/0.6, left is 1000 - 600 = 400.
        if (m_CanvasBounds == null) {
            return null;
        }

        float ratio = Math.max(m_SplitPrimaryRatioBottom, m_SplitPrimaryRatioTop);
        float left = m_CanvasBounds.right - m_CanvasBounds.width() * ratio;
        return new RectF(left, m_CanvasBounds.top, m_CanvasBounds.right, m_CanvasBounds.bottom);
    }

    private SplitPanelInfo getPrimaryPanelInfo() {
        for (SplitPanelInfo panel : m_SplitPanelInfos) {
            if (panel.imagePosition == SplitPosition.Primary) {
                return panel;
            }
        }

        return null;
    }

    private PointF[] getPrimaryPanelTextCoords() {
        return getPrimaryPanelTextCoords(m_SplitPrimaryRatioBottom, m_SplitPrimaryRatioTop);
    }

    /**
     * Texture coordinates in vertex order left-bottom, right-bottom, left-top, right-top, with y
     * at 1 on the bottom and 0 on the top. The texture spans the panel's wider edge, and the
     * narrower edge's left corner moves inward by the ratio of the two widths. With bottom 0.4 and
     * top 0.6, the left-bottom corner gets x = 1 - 0.4/0.6 ≈ 0.333. The array is reused, so each
     * call overwrites the previous result.
     */
    private PointF[] getPrimaryPanelTextCoords(float ratioBottom, float ratioTop) {
        if (m_PrimaryPanelTextCoords == null) {
            m_PrimaryPanelTextCoords = new PointF[] {
                    new PointF(), new PointF(), new PointF(), new PointF()
            };
        }

        if (ratioTop >= ratioBottom) {
            m_PrimaryPanelTextCoords[0].set(1.0f - ratioBottom / ratioTop, 1.0f);
            m_PrimaryPanelTextCoords[1].set(1.0f, 1.0f);
            m_PrimaryPanelTextCoords[2].set(0.0f, 0.0f);
            m_PrimaryPanelTextCoords[3].set(1.0f, 0.0f);
        } else {
            m_PrimaryPanelTextCoords[0].set(0.0f, 1.0f);
            m_PrimaryPanelTextCoords[1].set(1.0f, 1.0f);
            m_PrimaryPanelTextCoords[2].set(1.0f - ratioTop / ratioBottom, 0.0f);
            m_PrimaryPanelTextCoords[3].set(1.0f, 0.0f);
        }

        LOG.V(TAG, "getPrimaryPanelTextCoords() - Texture coordinates: ",
                Arrays.toString(m_PrimaryPanelTextCoords));

        return m_PrimaryPanelTextCoords;
    }

    private Point3D[] getPrimaryPanelVertices() {
        return getPrimaryPanelVertices(m_SplitPrimaryRatioBottom, m_SplitPrimaryRatioTop);
    }

    /**
     * Sets vertex positions in the same corner order, with z at 0, and the right corners sit on
     * the canvas's right edge. With canvas 0..1000, bottom ratio 0.4 and top ratio 0.6, the
     * left-bottom corner is at x 600 and the left-top corner at x 400. Returns null before the
     * canvas bounds exist. The array is shared and overwritten on each call.
     */
    private Point3D[] getPrimaryPanelVertices(float ratioBottom, float ratioTop) {
        if (m_CanvasBounds == null) {
            return null;
        }

        if (m_PrimaryPanelVertices == null) {
            m_PrimaryPanelVertices = new Point3D[] {
                    new Point3D(), new Point3D(), new Point3D(), new Point3D()
            };
        }

        float lbX = m_CanvasBounds.right - m_CanvasBounds.width() * ratioBottom;
        float rtX = m_CanvasBounds.right - m_CanvasBounds.width() * ratioTop;
        // Left-Bottom
        m_PrimaryPanelVertices[0].set(lbX, m_CanvasBounds.bottom, 0);
        // Right-Bottom
        m_PrimaryPanelVertices[1].set(m_CanvasBounds.right, m_CanvasBounds.bottom, 0);
        // Left-Top
        m_PrimaryPanelVertices[2].set(rtX, m_CanvasBounds.top, 0);
        // Right-Top
        m_PrimaryPanelVertices[3].set(m_CanvasBounds.right, m_CanvasBounds.top, 0);

        LOG.V(TAG, "getPrimaryPanelVertices() - Vertices: ", Arrays.toString(m_PrimaryPanelVertices));

        return m_PrimaryPanelVertices;
    }

    /**
     * The center ratio is derived as the mean of the two stored ends, so bottom 0.4 and top 0.6
     * read as 0.5. Other keys go to the base class.
     */
    @Override
    public <TValue> TValue getProperty(PropertyKey<TValue> key) {
        if (key == PROPERTY_SPLIT_PRIMARY_RATIO) {
            return (TValue)Float.valueOf((m_SplitPrimaryRatioBottom + m_SplitPrimaryRatioTop) / 2.0f);
        } else if (key == PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM) {
            return (TValue)Float.valueOf(m_SplitPrimaryRatioBottom);
        } else if (key == PROPERTY_SPLIT_PRIMARY_RATIO_TOP) {
            return (TValue)Float.valueOf(m_SplitPrimaryRatioTop);
        } else {
            return super.getProperty(key);
        }
    }

    /**
     * Gets the outer bounds of the secondary panel.
     * 
     * @return The outer bounds of the secondary panel.
     */
    private RectF getSecondaryPanelOuterBounds() {
        // Bounding box of the secondary panel, from the left edge to the split line's rightmost
        // end, using the smaller ratio. With canvas 0..1000 and ratios 0.4/0.6, right is 1000 -
        // 400 = 600.
        if (m_CanvasBounds == null) {
            return null;
        }

        float ratio = Math.min(m_SplitPrimaryRatioBottom, m_SplitPrimaryRatioTop);
        float right = m_CanvasBounds.right - m_CanvasBounds.width() * ratio;
        return new RectF(m_CanvasBounds.left, m_CanvasBounds.top, right, m_CanvasBounds.bottom);
    }

    private SplitPanelInfo getSecondaryPanelInfo() {
        for (SplitPanelInfo panel : m_SplitPanelInfos) {
            if (panel.imagePosition == SplitPosition.Secondary) {
                return panel;
            }
        }

        return null;
    }

    private PointF[] getSecondaryPanelTextCoords() {
        return getSecondaryPanelTextCoords(m_SplitPrimaryRatioBottom, m_SplitPrimaryRatioTop);
    }

    /**
     * Mirrors the primary rule for the left panel, whose widths are the complements of the ratios.
     * With bottom 0.4 and top 0.6, the panel is 0.6 wide at the bottom and 0.4 at the top, so the
     * right-top corner gets x = 0.4/0.6 ≈ 0.667. The array is reused like the primary one.
     */
    private PointF[] getSecondaryPanelTextCoords(float ratioBottom, float ratioTop) {
        if (m_SecondaryPanelTextCoords == null) {
            m_SecondaryPanelTextCoords = new PointF[] {
                    new PointF(), new PointF(), new PointF(), new PointF()
            };
        }

        if (ratioTop >= ratioBottom) {
            m_SecondaryPanelTextCoords[0].set(0.0f, 1.0f);
            m_SecondaryPanelTextCoords[1].set(1.0f, 1.0f);
            m_SecondaryPanelTextCoords[2].set(0.0f, 0.0f);
            m_SecondaryPanelTextCoords[3].set((1.0f - ratioTop) / (1.0f - ratioBottom), 0.0f);
        } else {
            m_SecondaryPanelTextCoords[0].set(0.0f, 1.0f);
            m_SecondaryPanelTextCoords[1].set((1.0f - ratioBottom) / (1.0f - ratioTop), 1.0f);
            m_SecondaryPanelTextCoords[2].set(0.0f, 0.0f);
            m_SecondaryPanelTextCoords[3].set(1.0f, 0.0f);
        }

        LOG.V(TAG, "getSecondaryPanelTextCoords() - Texture coordinates: ",
                Arrays.toString(m_SecondaryPanelTextCoords));

        return m_SecondaryPanelTextCoords;
    }

    private Point3D[] getSecondaryPanelVertices() {
        return getSecondaryPanelVertices(m_SplitPrimaryRatioBottom, m_SplitPrimaryRatioTop);
    }

    /**
     * Secondary corners run from the canvas's left edge to the split line. The same example puts
     * right-bottom at x 600 and right-top at x 400, matching the primary panel's left corners so
     * the two meet along the line.
     */
    private Point3D[] getSecondaryPanelVertices(float ratioBottom, float ratioTop) {
        if (m_CanvasBounds == null) {
            return null;
        }

        if (m_SecondaryPanelVertices == null) {
            m_SecondaryPanelVertices = new Point3D[] {
                    new Point3D(), new Point3D(), new Point3D(), new Point3D()
            };
        }

        float lbX = m_CanvasBounds.right - m_CanvasBounds.width() * ratioBottom;
        float rtX = m_CanvasBounds.right - m_CanvasBounds.width() * ratioTop;
        // Left-Bottom
        m_SecondaryPanelVertices[0].set(m_CanvasBounds.left, m_CanvasBounds.bottom, 0);
        // Right-Bottom
        m_SecondaryPanelVertices[1].set(lbX, m_CanvasBounds.bottom, 0);
        // Left-Top
        m_SecondaryPanelVertices[2].set(m_CanvasBounds.left, m_CanvasBounds.top, 0);
        // Right-Top
        m_SecondaryPanelVertices[3].set(rtX, m_CanvasBounds.top, 0);

        LOG.V(TAG, "getSecondaryPanelVertices() - Vertices: ",
                Arrays.toString(m_SecondaryPanelVertices));

        return m_SecondaryPanelVertices;
    }

    /**
     * Routes this object's own messages. 10020 closes the forced 3D rendering handle, 10010
     * carries {position, bitmap} for a post-view, and 10018 carries the capture handle. The
     * remaining listed codes call the named callbacks, and any other code goes to the base class.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
        case 10020:
            m_Force3DPreviewRenderingHandle = CloseableHandle.close(
                    m_Force3DPreviewRenderingHandle, 0);
            break;

        case 10010:
            Object[] params = (Object[])msg.obj;
            addPostViewJpegData((SplitPosition)params[0], (Bitmap)params[1]);
            break;

        case 10011:
            onTakingPictureComplete();
            break;

        case 10018:
            // The handle can arrive after the session has left TakingPicture; the capture is then
            // completed at once so it is not left open. When a panel already exists in
            // TakingPicture, the shot in progress is the second, so the processing dialog appears.
            m_CaptureHandle = (CaptureHandle)msg.obj;
            LOG.V(TAG, "Set capture handle: ", m_CaptureHandle);
            final SplitPhotoState state = getProperty(PROPERTY_CAPTURE_STATE);
            if(state != SplitPhotoState.TakingPicture) {
                LOG.V(TAG, "Current state is ", state, ", complete capture");
                completeTakingPicture(false);
            }else if (m_SplitPanelInfos.size() >= 1) {
                showProcessingDialog();
            }

            break;

        case 10012:
            onSavingImageComplete();
            break;

        case 10013:
            onSavingImageFailed();
            break;

        case 10025:
            processFinalImage();
            break;

        case 10014:
            onCaptureCanceled();
            break;

        case 10016:
            onAnimationDrawOnce();
            break;
        case 10015:
            onAnimationPrepared();
            break;
        case 10017:
            onAnimationStopped();
            break;

        case 10050:
            onAbnormalReset();
            break;

        default:
            super.handleMessage(msg);
            break;
        }
    }

    /**
     * Hides the preview cover
     */
    final void hidePreviewCover() {
        m_PreviewCoverHandleRef = CloseableHandle.close(m_PreviewCoverHandleRef);
    }

    /**
     * Skips closing when no dialog is held, and clears the handle so repeated calls do nothing.
     */
    final void hideProcessingDialog() {
        if (m_ProcessingDialogHandle != null) {
            m_ProcessingDialogManager.closeProcessingDialog(m_ProcessingDialogHandle);
            m_ProcessingDialogHandle = null;
        }
    }

    /**
     * Looks up collaborators and wires activity callbacks. The flash controller and thumbnail
     * button arrive through callbacks rather than direct returns. A missing blocker, viewfinder or
     * GL context is logged, and the methods that use them check for null.
     */
    @Override
    protected void initializeOverride() {
        super.initializeOverride();

        m_CaptureUIBlockManager = getUIComponent(CaptureUIBlocker.class);
        if (m_CaptureUIBlockManager == null) {
            LOG.E(TAG, "initializeOverride() - Cannot find ICaptureUIBlockManager");
        }

        m_Viewfinder = getComponent(IOpenGLViewfinder.class);
        if (m_Viewfinder == null) {
            LOG.E(TAG, "initializeOverride() - Cannot find IOpenGLViewfinder");
        }

        m_OpenGLContext = getComponent(IOpenGLContext.class);
        if (m_OpenGLContext == null) {
            LOG.E(TAG, "initializeOverride() - Cannot find IOpenGLContext");
        }

        getComponent(IFlashController.class, new ComponentGetCallback<IFlashController>() {
            @Override
            public void onComponentGot(IFlashController component, Object param) {
                m_FlashController = component;
                // Attaches the provider once, and only while split capture is active; enter covers
                // the case where the controller arrived earlier.
                if (isSplitCaptureActive.getValue() && m_FlashProviderHandle == null) {
                    m_FlashProviderHandle = m_FlashController.setFlashProvider(m_FlashProvider, 0);
                }
            }
        });

        getComponent(IThumbnailImageButton.class, new ComponentGetCallback<IThumbnailImageButton>() {
            @Override
            public void onComponentGot(IThumbnailImageButton component, Object param) {
                // Disable the thumbnail button in the active preview
                component.setEnableInActivePreview(false);
            }
        });

        HTCCamera activity = getCameraActivity();

        // Setup flash provider
        m_FlashProvider = new SplitPhotoFlashProvider(activity);

        // Bind action screen state change
        activity.actionScreenState.addChangedCallback(new UIStateChangedListener(this));
        activity.actionScreenState.addChangedCallback(new PropertyChangedListener<UIState>() {
            @Override
            public void onPropertyChanged(Property<UIState> key, PropertyChangedEventArgs<UIState> e) {
                // Closing the review screen after a finished session ends that session; a retake
                // (Preparing) closes it to go on with the session.
                if (e.newValue == UIState.Closed) {
                    // Stops the auto-close timer on every close of the action screen, whether or
                    // not the session ends.
                    stopActionScreenTimer();
                    if (m_SplitPhotoFinished && getProperty(PROPERTY_CAPTURE_STATE) != SplitPhotoState.Preparing)
                        endTakingSplitPhoto();
                }
            }
        });

        // Bind paused state change
        activity.isActivityPaused.addChangedCallback(new SplitPhotoUI$10(this));

        activity.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_CAMERA_THREAD_RUNNING,
                new SplitPhotoUI$11(this));

        // Bind normal components initialized
        activity.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_NORMAL_COMPONENTS_INITIALIZED,
                new SplitPhotoUI$12(this));

        // Bind camera state change
        activity.addPropertyChangedCallback(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE,
                new SplitPhotoUI$13(this, activity));

        activity.isFirstPreviewFrameReceived
                .addChangedCallback(new SplitPhotoUI$14(this));

        // Bind the capture state change
        activity.takingPictureState.addChangedCallback(new SplitPhotoUI$15(this));

        // Bind the active event in order to refresh the panels
        activity.addEventHandler(HTCCamera.EVENT_ACTIVATED, new SplitPhotoUI$16(this));

        // Bind the AF starting event
        activity.addEventHandler(HTCCamera.EVENT_AUTO_FOCUS_STARTING, new SplitPhotoUI$17(this));

        // Bind the key down event in order to leave split photo on the back key
        activity.keyDownEvent.addHandler(new SplitPhotoUI$18(this, activity));

        // Bind preview size changed.
        activity.previewSize.addChangedCallback(new SplitPhotoUI$19(this));

        // Setup gesture detector
        m_GestureDetector = new GestureDetector(activity, m_GestureListener);
        // Enables long-press callbacks for m_GestureListener.
        m_GestureDetector.setIsLongpressEnabled(true);
    }

    /**
     * Checks whether the point intersects with the Grippy rectangle
     * 
     * @param x X coordinate
     * @param y Y coordinate
     * @return true if the specified point instersects with the Grippy rectangle, false otherwise.
     */
    final boolean isIntersectGripRectangle(float x, float y) {
        // Hit test for the center grip. The first unlocked check returns early when the grip is
        // missing or released. The check is repeated under m_GripLock because
        // updateGripRectangleBounds writes the bounds under the same lock on the GL thread. The
        // bounds grow by SPLIT_GRIPPING_TOLERANT on every side, so a 40-pixel grip accepts touches
        // across 40 plus twice the tolerance.
        RectF gripBounds = new RectF();
        if (m_GLGripRectangle == null || m_GLGripRectangle.isReleased()) {
            return false;
        }

        synchronized (m_GripLock) {
            if (m_GLGripRectangle == null || m_GLGripRectangle.isReleased()) {
                return false;
            }

            m_GLGripRectangle.getBounds(gripBounds);
        }

        gripBounds.inset(-SPLIT_GRIPPING_TOLERANT, -SPLIT_GRIPPING_TOLERANT);
        if (gripBounds.contains(x, y)) {
            return true;
        }

        return false;
    }

    /**
     * Checks whether the point intersects with the Grippy Bottom rectangle
     * 
     * @param x X coordinate
     * @param y Y coordinate
     * @return true if the specified point instersects with the Grippy Bottom rectangle, false
     *         otherwise.
     */
    final boolean isIntersectGripRectangleBottom(float x, float y) {
        // Same double-checked hit test, for the grip at the bottom end of the split line.
        RectF gripBounds = new RectF();

        if (m_GLGripRectangleBottom == null || m_GLGripRectangleBottom.isReleased()) {
            return false;
        }

        synchronized (m_GripLock) {
            if (m_GLGripRectangleBottom == null || m_GLGripRectangleBottom.isReleased()) {
                return false;
            }
            m_GLGripRectangleBottom.getBounds(gripBounds);
        }

        gripBounds.inset(-SPLIT_GRIPPING_TOLERANT, -SPLIT_GRIPPING_TOLERANT);
        if (gripBounds.contains(x, y)) {
            return true;
        }

        return false;
    }

    /**
     * Checks whether the point intersects with the Grippy Top rectangle
     * 
     * @param x X coordinate
     * @param y Y coordinate
     * @return true if the specified point instersects with the Grippy Top rectangle, false
     *         otherwise.
     */
    final boolean isIntersectGripRectangleTop(float x, float y) {
        // Same double-checked hit test, for the grip at the top end of the split line.
        RectF gripBounds = new RectF();
        if (m_GLGripRectangleTop == null || m_GLGripRectangleTop.isReleased()) {
            return false;
        }

        synchronized (m_GripLock) {
            if (m_GLGripRectangleTop == null || m_GLGripRectangleTop.isReleased()) {
                return false;
            }

            m_GLGripRectangleTop.getBounds(gripBounds);
        }

        gripBounds.inset(-SPLIT_GRIPPING_TOLERANT, -SPLIT_GRIPPING_TOLERANT);
        if (gripBounds.contains(x, y)) {
            return true;
        }

        return false;
    }

    /**
     * Finds the controller lazily on the camera thread. The first time it is found, message 10001
     * carrying this object is sent. Later calls reuse the cached reference and return true without
     * sending again. Returns false while no controller is available.
     */
    private boolean linkToController() {
        if (m_Controller != null) {
            return true;
        }

        m_Controller = getCameraThreadComponent(SplitPhotoController.class);
        if (m_Controller != null) {
            sendMessage(m_Controller, 10001, 0, 0, this);
            return true;
        }

        return false;
    }

    /**
     * Locks the rotation
     */
    final void lockRotation() {
        // Works only while split capture is active and a rotation manager exists. Any previous
        // lock is released first, so one lock is held. The rotation saved at the first shutter
        // press takes precedence over the current UI rotation.
        if (!isSplitCaptureActive.isTrue() || m_UIRotationManager == null) {
            return;
        }

        if (m_LockRotateHandle != null) {
            m_UIRotationManager.unlockRotation(m_LockRotateHandle);
        }

        m_LockRotateHandle = m_UIRotationManager.lockRotation(TAG, m_CaptureRotation != null ? m_CaptureRotation : getUIRotation());
    }

    /**
     * Locks sliding camera UI to forbid switch between front and main camera when split capturing
     */
    final void lockSlidingCameraUI() {
        // Fetches the sliding component lazily. An existing lock is released before disabling
        // again, so the stored handle always belongs to the latest disable call.
        if(m_SlidingCameraUI == null) {
            m_SlidingCameraUI = getUIComponent(SlidingControlComponent.class);
        }

        if(m_SlidingCameraUI != null) {
            unlockSlidingCameraUI();
            m_LockSlidingCameraHandle = m_SlidingCameraUI.disableSliding();
        }
    }

    /**
     * Recovery path for message 10050. It completes any open capture, hides the dialog, covers the
     * preview and stops drawing the captured panels. It then ends the session and rebuilds the GL
     * models from the now-empty panel list.
     */
    private void onAbnormalReset() {
        LOG.V(TAG, "onAbnormalReset()");

        if (m_CaptureHandle != null) {
            completeTakingPicture(false);
        }

        hideProcessingDialog();

        showPreviewCover();
        setGLAnimationState(AnimationState.NotDraw);
        endTakingSplitPhoto();
        onPanelInfosChanged();
    }

    /**
     * Runs after a single draw. The cover stays up when the preview has not started, or when the
     * active camera is not the one chosen for the next shot.
     */
    private void onAnimationDrawOnce() {
        if (getCameraActivity().getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTED
                || !nextCameraType.equals(getCameraType())) {
            showPreviewCover();
        }
    }

    /**
     * Runs after the GL thread has copied the source coordinates into the models. The surface
     * rendering rate is raised for the animation and closed again in onAnimationStopped. The
     * stopwatch starts or restarts on the GL thread together with the Start state, so timing
     * begins at the first animated frame.
     */
    private void onAnimationPrepared() {
        if (m_Viewfinder == null || !CloseableHandle.isValid(m_PreviewRendererHandle)) {
            return;
        }

        // Update preview cover
        showPreviewCover();

        // Change the surface rendering rate to draw constantly
        if (m_OpenGLContext != null) {
            CloseableHandle.close(m_PreviewHighFrameRateOnAnimationHandle);
            m_PreviewHighFrameRateOnAnimationHandle = m_OpenGLContext
                    .setDefaultSurfaceRenderingRate(Float.NaN, Float.POSITIVE_INFINITY, 0);
        }

        m_Viewfinder.queueRenderingEvent(new IOpenGLContext.GLRunnable() {
            @Override
            public void run(DrawingContext drawingContext) {
                // Update the animation state
                setGLAnimationState(AnimationState.Start);
                if (!m_GLAnimationStopWatch.isStarted()) {
                    m_GLAnimationStopWatch.start();
                } else {
                    m_GLAnimationStopWatch.restart();
                }

            }
        });
    }

    /**
     * Only the end of a swipe animation is handled. With two panels the session waits for another
     * swipe and the auto-close timer restarts. With fewer panels, the layout after the swipe
     * becomes the starting point for the next shot.
     */
    private void onAnimationStopped() {
        switch (getProperty(PROPERTY_CAPTURE_STATE)) {
        case Swiping:
            m_PreviewHighFrameRateOnAnimationHandle = CloseableHandle
                    .close(m_PreviewHighFrameRateOnAnimationHandle);
            // The animation is stopped, finish the swiping
            if (m_SplitPanelInfos.size() == 2) {
                startActionScreenTimer();// Restart the auto close timer
                setReadOnlyProperty(PROPERTY_CAPTURE_STATE, SplitPhotoState.WaitingNextSwiping);
            } else {
                setReadOnlyProperty(PROPERTY_CAPTURE_STATE, SplitPhotoState.Preparing);
                unblockCaptureUI();
                hidePreviewCover();
                prepareNextCapture();
            }
            return;

        default:
            break;
        }
    }

    /**
     * Narrows the viewfinder's preview rectangle horizontally to the live panel; top and bottom
     * keep the values the caller set. The canvas is the preview stretched into the container by
     * aspect ratio. It is recomputed only when unset or while the main camera is active, so the
     * front camera keeps the main camera's canvas. Returns false only for missing parameters.
     */
    final boolean onCalculatePreviewBounds(
            IOpenGLViewfinder.PreviewBoundsCalculationParams params, Rect result) {
        if (params == null || params.previewSize == null || params.containerSize == null) {
            return false;
        }

        if (m_CanvasBounds == null || getCameraActivity().cameraType.getValue().isMainCamera()) {
            m_CanvasBounds = ImageUtility.getRatioStretchBounds(0, 0, params.containerSize.width,
                    params.containerSize.height, params.previewSize.width, params.previewSize.height, true);
        }

        switch (m_SplitPanelInfos.size()) {
        case 0:
            // First shot: the preview covers the right three quarters, so a canvas 0..1000 gives
            // 250..1000.
            if (m_PreviewPosition == SplitPosition.Primary) {
                // Primary panel, set correct preview bounds
                result.left = Math.round(m_CanvasBounds.right - m_CanvasBounds.width() * 0.75f);
                result.right = Math.round(m_CanvasBounds.right);
            }

            break;

        case 1:
            // Second shot: primary uses the larger ratio and secondary the smaller one, so the
            // preview covers the panel's wider edge. With canvas 0..1000 and ratios 0.4/0.6,
            // primary is 400..1000 and secondary is 0..600.
            if (m_PreviewPosition == SplitPosition.Primary) {
                // Primary panel, set correct preview bounds
                float ratio = Math.max(m_SplitPrimaryRatioBottom, m_SplitPrimaryRatioTop);
                result.left = Math.round(m_CanvasBounds.right - m_CanvasBounds.width() * ratio);
                result.right = Math.round(m_CanvasBounds.right);
            } else {
                // Secondary panel, set correct preview bounds
                float ratio = Math.min(m_SplitPrimaryRatioBottom, m_SplitPrimaryRatioTop);
                result.left = Math.round(m_CanvasBounds.left);
                result.right = Math.round(m_CanvasBounds.right - m_CanvasBounds.width() * ratio);
            }

            break;

        default:
            LOG.W(TAG, "onCalculatePreviewBounds() - No preview");
            break;
        }

        LOG.V(TAG, "onCalculatePreviewBounds() - Preview position: ", m_PreviewPosition,
                ", ratio bottom: ", m_SplitPrimaryRatioBottom, ", ratio top: ",
                m_SplitPrimaryRatioTop, ", canvas: ", m_CanvasBounds, ", result: ", result);

        return true;
    }

    /**
     * Retries enter with the saved flags once the camera thread is running, for the case where
     * enter could not link to the controller.
     */
    final void onCameraThreadRunning() {
        if (getProperty(PROPERTY_CAPTURE_STATE) == SplitPhotoState.WaitingForController) {
            LOG.V(TAG, "onCameraThreadRunning() - Re-enter split photo");
            enter(m_EnterFlags);
        }
    }

    /**
     * A cancel during a shot or the first processing step is handled as a failed save; later
     * states ignore it.
     */
    private void onCaptureCanceled() {
        final SplitPhotoState state = getProperty(PROPERTY_CAPTURE_STATE);
        switch (state) {
        case TakingPicture:
        case FirstImageProcessing:
            onSavingImageFailed();
            break;

        default:
            break;
        }
    }

    /**
     * Releases the GL objects made by onInitializePreviewRenderer and onPanelInfosChanged. The
     * flag makes a second call return early and lets initialization run again.
     */
    final void onDeinitializePreviewRenderer() {
        if (!m_IsPreviewRendererInitialized)
            return;

        // Delete the temporary bitmap models
        for (Model model : m_GLBitmapModels) {
            model.release();
        }
        m_GLBitmapShaders.clear();
        m_GLBitmapModels.clear();

        m_GLGripRectangle.release();
        m_GLGripRectangleBottom.release();
        m_GLGripRectangleTop.release();
        m_GLPreviewMaskModel.release();

        m_IsPreviewRendererInitialized = false;
    }

    /**
     * Called for drawing preview renderer
     * 
     * @param drawingContext The drawing context
     * @param params The preview rendering params
     */
    final void onDrawPreviewRenderer(DrawingContext drawingContext,
            IOpenGLViewfinder.PreviewRenderingParams params) {
        // Render pass: draws the black mask over the secondary panel first, then the three grips
        // on top of it. Each is drawn only when its visibility flag was set through the GL queue.
        if (!m_IsPreviewRendererInitialized) {
            return;
        }

        if (m_GLShowPreviewMask) {
            drawingContext.draw(m_GLPreviewMaskModel);
        }

        if (m_GLShowGripUI) {
            drawingContext.draw(m_GLGripRectangle);
            drawingContext.draw(m_GLGripRectangleBottom);
            drawingContext.draw(m_GLGripRectangleTop);
        }
    }

    /**
     * Post-render pass over the preview: advances the animation state, then draws the captured
     * panels. Preparing copies source coordinates into the models and reports 10015. Start
     * interpolates for 300 ms, then snaps to the destination and reports 10017.
     */
    final void onDrawPostPreviewRenderer(DrawingContext drawingContext,
            IOpenGLViewfinder.PreviewRenderingParams params) {
        if (!m_IsPreviewRendererInitialized)
            return;

        // alpha serves as both the interpolation factor and the model opacity; it stays 1 outside
        // the Start state.
        float alpha = 1; // The alpha value uses to draw the model

        switch (m_GLAnimationState) {
        case Preparing:
            // Initialize models' coordinates
            m_GLBitmapModels.get(0).setVertices(m_GLAnimationPrimarySrcVertices);
            m_GLBitmapModels.get(0).setTextureCoordinates(m_GLAnimationPrimarySrcTextCoords);
            if (m_GLAnimationType.equals(AnimationType.ExchangeLeftRight)) {
                m_GLBitmapModels.get(1).setVertices(m_GLAnimationSecondarySrcVertices);
                m_GLBitmapModels.get(1).setTextureCoordinates(m_GLAnimationSecondarySrcTextCoords);
            }
            m_GLAnimationState = AnimationState.Prepared;
            sendMessage(this, 10015);
            break;

        case Start:
            long nanoSeconds = m_GLAnimationStopWatch.getElapsedNanoSeconds();
            // 300000000 ns is 300 ms, the animation length.
            if (nanoSeconds >= 300000000L) {
                // The animation is stopped
                m_GLBitmapModels.get(0).setVertices(m_GLAnimationPrimaryDstVertices);
                m_GLBitmapModels.get(0).setTextureCoordinates(m_GLAnimationPrimaryDstTextCoords);
                if (m_GLAnimationType.equals(AnimationType.ExchangeLeftRight)) {
                    m_GLBitmapModels.get(1).setVertices(m_GLAnimationSecondaryDstVertices);
                    m_GLBitmapModels.get(1).setTextureCoordinates(
                            m_GLAnimationSecondaryDstTextCoords);
                }
                m_GLAnimationState = AnimationState.Stop;
                m_GLAnimationStopWatch.stop();
                sendMessage(this, 10017);
                break;
            }

            // Animation is still running
            alpha = (float) Math.pow(nanoSeconds / 3E08F, 0.142);
            // Eases out with alpha = (t / 300 ms)^0.142, so 30 ms gives about 0.721 and 150 ms
            // about 0.906; most movement and fade-in happen early. Each coordinate is src + (dst -
            // src) * alpha.
            for (int i = 0; i < 4; i++) {
                m_GLBitmapModelTempVertices[i].x = m_GLAnimationPrimarySrcVertices[i].x
                        + (m_GLAnimationPrimaryDstVertices[i].x - m_GLAnimationPrimarySrcVertices[i].x)
                        * alpha;
                m_GLBitmapModelTempVertices[i].y = m_GLAnimationPrimarySrcVertices[i].y
                        + (m_GLAnimationPrimaryDstVertices[i].y - m_GLAnimationPrimarySrcVertices[i].y)
                        * alpha;
                m_GLBitmapModelTempTextCoords[i].x = m_GLAnimationPrimarySrcTextCoords[i].x
                        + (m_GLAnimationPrimaryDstTextCoords[i].x - m_GLAnimationPrimarySrcTextCoords[i].x)
                        * alpha;
                m_GLBitmapModelTempTextCoords[i].y = m_GLAnimationPrimarySrcTextCoords[i].y
                        + (m_GLAnimationPrimaryDstTextCoords[i].y - m_GLAnimationPrimarySrcTextCoords[i].y)
                        * alpha;
            }
            m_GLBitmapModels.get(0).setVertices(m_GLBitmapModelTempVertices);
            m_GLBitmapModels.get(0).setTextureCoordinates(m_GLBitmapModelTempTextCoords);
            // Model 1 moves only in the exchange animation, driven by the Secondary coordinate
            // sets.
            if (m_GLAnimationType.equals(AnimationType.ExchangeLeftRight)) {
                for (int i = 0; i < 4; i++) {
                    m_GLBitmapModelTempVertices[i].x = m_GLAnimationSecondarySrcVertices[i].x
                            + (m_GLAnimationSecondaryDstVertices[i].x - m_GLAnimationSecondarySrcVertices[i].x)
                            * alpha;
                    m_GLBitmapModelTempVertices[i].y = m_GLAnimationSecondarySrcVertices[i].y
                            + (m_GLAnimationSecondaryDstVertices[i].y - m_GLAnimationSecondarySrcVertices[i].y)
                            * alpha;
                    m_GLBitmapModelTempTextCoords[i].x = m_GLAnimationSecondarySrcTextCoords[i].x
                            + (m_GLAnimationSecondaryDstTextCoords[i].x - m_GLAnimationSecondarySrcTextCoords[i].x)
                            * alpha;
                    m_GLBitmapModelTempTextCoords[i].y = m_GLAnimationSecondarySrcTextCoords[i].y
                            + (m_GLAnimationSecondaryDstTextCoords[i].y - m_GLAnimationSecondarySrcTextCoords[i].y)
                            * alpha;
                }
                m_GLBitmapModels.get(1).setVertices(m_GLBitmapModelTempVertices);
                m_GLBitmapModels.get(1).setTextureCoordinates(m_GLBitmapModelTempTextCoords);
            }
            break;
        case DrawOnce:
            // Reports message 10016 so onAnimationDrawOnce can decide on the cover, then parks in
            // Stop so the report is sent once.
            sendMessage(this, 10016);
            m_GLAnimationState = AnimationState.Stop;
            break;

        default:
            break;
        }

        if (m_GLBitmapModels.size() > 1) {
            // Draw the model with lower width first, it could avoid foreground texture shaking
            // Left
            m_GLBitmapModels.get(0).getVertices(m_GLBitmapModelTempVertices);
            // Average width of the bottom and top edges, from vertex pairs 0-1 and 2-3.
            float leftWidth = (m_GLBitmapModelTempVertices[1].x - m_GLBitmapModelTempVertices[0].x + m_GLBitmapModelTempVertices[3].x - m_GLBitmapModelTempVertices[2].x) / 2.0f;
            // Right
            m_GLBitmapModels.get(1).getVertices(m_GLBitmapModelTempVertices);
            float rightWidth = (m_GLBitmapModelTempVertices[1].x - m_GLBitmapModelTempVertices[0].x + m_GLBitmapModelTempVertices[3].x - m_GLBitmapModelTempVertices[2].x) / 2.0f;

            // When model 0 is narrower by more than 0.01, it is drawn second, over model 1;
            // otherwise model 0 is drawn first. Both models get the current opacity.
            if (Math.abs(leftWidth - rightWidth) > 0.01 && leftWidth < rightWidth) {
                drawingContext.draw(m_GLBitmapModels.get(1).setOpacity(alpha));
                drawingContext.draw(m_GLBitmapModels.get(0).setOpacity(alpha));
            } else {
                drawingContext.draw(m_GLBitmapModels.get(0).setOpacity(alpha));
                drawingContext.draw(m_GLBitmapModels.get(1).setOpacity(alpha));
            }
        } else if (m_GLBitmapModels.size() == 1) {
            // Only one panel does not move, just draw it directly
            drawingContext.draw(m_GLBitmapModels.get(0));
        }
    }

    /**
     * Builds the GL objects once per renderer lifetime. This covers three grip rectangles sharing
     * one drawable resource, the black preview mask, and the scratch and animation coordinate
     * arrays. Grip bounds and mask vertices are filled at once, so they are set before the first
     * draw. The coordinate arrays survive deinitialization and are allocated only the first time.
     */
    final void onInitializePreviewRenderer(IOpenGLViewfinder.PreviewRenderingParams params) {
        if (m_IsPreviewRendererInitialized) {
            return;
        }

        // Initialize Grippy at this onIinitializePreviewRenderer callback.
        m_GLGripDrawable = getResources().getDrawable(2130837664);
        m_GLGripShader = new TextureFragmentShader(new Texture2D(m_GLGripDrawable), true);
        m_GLGripRectangle = new Rectangle();
        m_GLGripRectangle.setFragmentShader(m_GLGripShader, true);

        m_GLGripDrawableBottom = getResources().getDrawable(2130837664);
        m_GLGripShaderBottom = new TextureFragmentShader(new Texture2D(m_GLGripDrawableBottom),
                true);
        m_GLGripRectangleBottom = new Rectangle();
        m_GLGripRectangleBottom.setFragmentShader(m_GLGripShaderBottom, true);

        m_GLGripDrawableTop = getResources().getDrawable(2130837664);
        m_GLGripShaderTop = new TextureFragmentShader(new Texture2D(m_GLGripDrawableTop), true);
        m_GLGripRectangleTop = new Rectangle();
        m_GLGripRectangleTop.setFragmentShader(m_GLGripShaderTop, true);

        updateGripRectangleBounds();

        m_GLPreviewMaskModel = new Model(4);
        m_GLPreviewMaskModel.setFragmentShader(new ColorFragmentShader(Color.BLACK), true);
        updatePreviewMaskModelVertices();

        // Initialize the models and shaders for temporary use
        if (m_GLBitmapModelTempVertices == null) {
            // Four-point scratch and animation arrays; assignVertices and assignTextures copy into
            // these existing entries, so they must exist before any animation is set up.
            m_GLBitmapModelTempVertices = new Point3D[] {
                    new Point3D(), new Point3D(), new Point3D(), new Point3D()
            };
        }
        if (m_GLAnimationPrimarySrcVertices == null) {
            m_GLAnimationPrimarySrcVertices = new Point3D[] {
                    new Point3D(), new Point3D(), new Point3D(), new Point3D()
            };
        }

        if (m_GLAnimationPrimaryDstVertices == null) {
            m_GLAnimationPrimaryDstVertices = new Point3D[] {
                    new Point3D(), new Point3D(), new Point3D(), new Point3D()
            };
        }

        if (m_GLAnimationSecondarySrcVertices == null) {
            m_GLAnimationSecondarySrcVertices = new Point3D[] {
                    new Point3D(), new Point3D(), new Point3D(), new Point3D()
            };
        }

        if (m_GLAnimationSecondaryDstVertices == null) {
            m_GLAnimationSecondaryDstVertices = new Point3D[] {
                    new Point3D(), new Point3D(), new Point3D(), new Point3D()
            };
        }

        if (m_GLBitmapModelTempTextCoords == null) {
            m_GLBitmapModelTempTextCoords = new PointF[] {
                    new PointF(), new PointF(), new PointF(), new PointF()
            };
        }

        if (m_GLAnimationPrimarySrcTextCoords == null) {
            m_GLAnimationPrimarySrcTextCoords = new PointF[] {
                    new PointF(), new PointF(), new PointF(), new PointF()
            };
        }

        if (m_GLAnimationPrimaryDstTextCoords == null) {
            m_GLAnimationPrimaryDstTextCoords = new PointF[] {
                    new PointF(), new PointF(), new PointF(), new PointF()
            };
        }

        if (m_GLAnimationSecondarySrcTextCoords == null) {
            m_GLAnimationSecondarySrcTextCoords = new PointF[] {
                    new PointF(), new PointF(), new PointF(), new PointF()
            };
        }

        if (m_GLAnimationSecondaryDstTextCoords == null) {
            m_GLAnimationSecondaryDstTextCoords = new PointF[] {
                    new PointF(), new PointF(), new PointF(), new PointF()
            };
        }

        m_IsPreviewRendererInitialized = true;
    }

    /**
     * Builds the views and resolves the components that exist only after the activity's normal
     * components are initialized. Each lookup runs until it succeeds and the result is kept; a
     * missing component is logged.
     */
    final void onNormalComponentsInitialized() {
        setupUI();

        if (m_RotateDialogManager == null) {
            m_RotateDialogManager = getUIComponent(IRotateDialogManager.class);
            if (m_RotateDialogManager == null) {
                LOG.E(TAG, "onNormalComponentsInitialized() - Cannot find IRotateDialogManager");
            }
        }

        if (m_UIRotationManager == null) {
            m_UIRotationManager = getUIComponent(IUIRotationManager.class);
            if (m_UIRotationManager == null) {
                LOG.E(TAG, "onNormalComponentsInitialized() - Cannot find IUIRotationManager");
            }
        }

        if (m_CameraMenuUI == null) {
            m_CameraMenuUI = getUIComponent(ICameraMenuUI.class);
            if (m_CameraMenuUI != null) {
                m_CameraMenuUI.cameraMenuState
                .addChangedCallback(new SplitPhotoUI$21(this));
            } else {
                LOG.E(TAG, "onNormalComponentsInitialized() - Cannot find ICameraMenuUI");
            }
        }
    }

    /**
     * Rebuilds the GL models for the captured panels and, during a swipe, sets up the slide
     * animation. Returns without work until the preview renderer is installed. Coordinates are
     * computed on the calling thread into fresh arrays, and model creation is queued to the GL
     * thread. Source coordinates use complemented ratios because swipePanelInfo mirrors the ratios
     * before calling this, so 1 - ratio gives the layout before the swipe.
     */
    final void onPanelInfosChanged() {
        if (m_Viewfinder == null || !CloseableHandle.isValid(m_PreviewRendererHandle)) {
            return;
        }

        // Is animation needed
        AnimationType animationType = AnimationType.None;
        Point3D[] sourceVertices0 = new Point3D[] {
                new Point3D(), new Point3D(), new Point3D(), new Point3D()
        };
        Point3D[] destinationVertices0 = new Point3D[] {
                new Point3D(), new Point3D(), new Point3D(), new Point3D()
        };
        PointF[] sourceTextCoords0 = new PointF[] {
                new PointF(), new PointF(), new PointF(), new PointF()
        };
        PointF[] destinationTextCoords0 = new PointF[] {
                new PointF(), new PointF(), new PointF(), new PointF()
        };
        Point3D[] sourceVertices1 = new Point3D[] {
                new Point3D(), new Point3D(), new Point3D(), new Point3D()
        };
        Point3D[] destinationVertices1 = new Point3D[] {
                new Point3D(), new Point3D(), new Point3D(), new Point3D()
        };
        PointF[] sourceTextCoords1 = new PointF[] {
                new PointF(), new PointF(), new PointF(), new PointF()
        };
        PointF[] destinationTextCoords1 = new PointF[] {
                new PointF(), new PointF(), new PointF(), new PointF()
        };
        int size = m_SplitPanelInfos.size();
        // Three swipe cases. A lone panel now primary slides right from the old secondary place,
        // and a lone panel now secondary slides left from the old primary place. With two panels,
        // the panels trade places. Outside Swiping, no animation is set up.
        if (getProperty(SplitPhotoUI.PROPERTY_CAPTURE_STATE) == SplitPhotoState.Swiping
                && size == 1
                && m_SplitPanelInfos.get(0).imagePosition == SplitPosition.Primary) {
            // Animation flag
            animationType = AnimationType.MoveToRight;
            assignVertices(
                    sourceVertices0,
                    getSecondaryPanelVertices(1.0f - m_SplitPrimaryRatioBottom,
                            1.0f - m_SplitPrimaryRatioTop));
            assignVertices(destinationVertices0, getPrimaryPanelVertices());
            assignTextures(
                    sourceTextCoords0,
                    getSecondaryPanelTextCoords(1.0f - m_SplitPrimaryRatioBottom,
                            1.0f - m_SplitPrimaryRatioTop));
            assignTextures(destinationTextCoords0, getPrimaryPanelTextCoords());
        } else if (getProperty(SplitPhotoUI.PROPERTY_CAPTURE_STATE) == SplitPhotoState.Swiping
                && size == 1
                && m_SplitPanelInfos.get(0).imagePosition == SplitPosition.Secondary) {
            // Animation flag
            animationType = AnimationType.MoveToLeft;
            // Get source and destination panels
            assignVertices(
                    sourceVertices0,
                    getPrimaryPanelVertices(1.0f - m_SplitPrimaryRatioBottom,
                            1.0f - m_SplitPrimaryRatioTop));
            assignVertices(destinationVertices0, getSecondaryPanelVertices());
            assignTextures(
                    sourceTextCoords0,
                    getPrimaryPanelTextCoords(1.0f - m_SplitPrimaryRatioBottom,
                            1.0f - m_SplitPrimaryRatioTop));
            assignTextures(destinationTextCoords0, getSecondaryPanelTextCoords());
        } else if (getProperty(SplitPhotoUI.PROPERTY_CAPTURE_STATE) == SplitPhotoState.Swiping
                && size == 2) {
            // Animation flag
            animationType = AnimationType.ExchangeLeftRight;
            // Get source and destination panels
            assignVertices(
                    sourceVertices0,
                    getSecondaryPanelVertices(1.0f - m_SplitPrimaryRatioBottom,
                            1.0f - m_SplitPrimaryRatioTop));
            assignVertices(destinationVertices0, getPrimaryPanelVertices());
            assignVertices(
                    sourceVertices1,
                    getPrimaryPanelVertices(1.0f - m_SplitPrimaryRatioBottom,
                            1.0f - m_SplitPrimaryRatioTop));
            assignVertices(destinationVertices1, getSecondaryPanelVertices());

            assignTextures(
                    sourceTextCoords0,
                    getSecondaryPanelTextCoords(1.0f - m_SplitPrimaryRatioBottom,
                            1.0f - m_SplitPrimaryRatioTop));
            assignTextures(destinationTextCoords0, getPrimaryPanelTextCoords());
            assignTextures(
                    sourceTextCoords1,
                    getPrimaryPanelTextCoords(1.0f - m_SplitPrimaryRatioBottom,
                            1.0f - m_SplitPrimaryRatioTop));
            assignTextures(destinationTextCoords1, getSecondaryPanelTextCoords());
        }

        // Get the panel information
        final ArrayList<SplitPanelInfo> modelInfos = new ArrayList<SplitPanelInfo>();
        // Adds primary before secondary, so model 0 is the primary panel whenever one exists and
        // the Primary animation arrays drive it.
        SplitPanelInfo primaryInfo = getPrimaryPanelInfo();
        SplitPanelInfo secondaryInfo = getSecondaryPanelInfo();
        if (primaryInfo != null) {
            modelInfos.add(primaryInfo);
        }
        if (secondaryInfo != null) {
            modelInfos.add(secondaryInfo);
        }

        // Do actual OpenGL operations
        final AnimationType type = animationType;

        m_Viewfinder.queueRenderingEvent(new IOpenGLContext.GLRunnable() {
            @Override
            public void run(DrawingContext drawingContext) {
                // Release the previous bitmap models
                for (Model model : m_GLBitmapModels)
                    model.release();
                // Releases the previous models before new textures are built, so each rebuild
                // holds one texture per panel.
                m_GLBitmapShaders.clear();
                m_GLBitmapModels.clear();

                // Create a model for each panel, primary panel first
                for (SplitPanelInfo modelInfo : modelInfos) {
                    TextureFragmentShader shader = new TextureFragmentShader(new Texture2D(
                            modelInfo.jpegBitmap), true);
                    Model model = new Model(4);
                    model.setFragmentShader(shader, true);
                    Point3D[] vertices = getPanelVertices(modelInfo.imagePosition);
                    if (vertices != null) {
                        model.setVertices(vertices);
                    }
                    model.setTextureCoordinates(getPanelTextCoords(modelInfo.imagePosition,
                            m_SplitPrimaryRatioBottom, m_SplitPrimaryRatioTop));
                    m_GLBitmapShaders.add(shader);
                    m_GLBitmapModels.add(model);
                }

                m_GLAnimationType = AnimationType.None;

                // Copies the animation arrays here on the GL thread, where
                // onDrawPostPreviewRenderer reads them. Preparing is set last, after the
                // coordinates are in place.
                if (type != AnimationType.None && m_GLBitmapModels.size() > 0) {
                    // Setup the animation coordinates
                    assignVertices(m_GLAnimationPrimarySrcVertices, sourceVertices0);
                    assignVertices(m_GLAnimationPrimaryDstVertices, destinationVertices0);
                    assignTextures(m_GLAnimationPrimarySrcTextCoords, sourceTextCoords0);
                    assignTextures(m_GLAnimationPrimaryDstTextCoords, destinationTextCoords0);
                    assignVertices(m_GLAnimationSecondarySrcVertices, sourceVertices1);
                    assignVertices(m_GLAnimationSecondaryDstVertices, destinationVertices1);
                    assignTextures(m_GLAnimationSecondarySrcTextCoords, sourceTextCoords1);
                    assignTextures(m_GLAnimationSecondaryDstTextCoords, destinationTextCoords1);

                    m_GLAnimationType = type;

                    // Notify preview renderer to start animation
                    setGLAnimationState(AnimationState.Preparing);
                }

                // Notify preview renderer to update
                if (modelInfos.size() <= 1 && m_GLAnimationType == AnimationType.None) {
                    // With one or no panel and no animation, a single draw is requested; with two
                    // static panels the state is left as is.
                    setGLAnimationState(AnimationState.DrawOnce);
                }
            }
        });
    }

    /**
     * Called when a panel was long pressed
     * 
     * @param panelIndex The panel's index in the panel list
     */
    final void onPanelLongPressed(int panelIndex) {
        // Raises EVENT_LONG_PRESS_TO_RETAKE, then tries to open the retake dialog, which declines
        // in some states.
        raiseEvent(EVENT_LONG_PRESS_TO_RETAKE, EventArgs.EMPTY);
        showRetakePictureDialog();
    }

    /**
     * Handles message 10012. After reprocessing during review, review resumes. After the first
     * processing step, the capture completes and the session is marked finished. It goes to review
     * only when the activity needs the action screen and that screen is opening or open. Otherwise
     * the session ends at once, and endTakingSplitPhoto raises the finish event.
     */
    private void onSavingImageComplete() {
        LOG.V(TAG, "onSavingImageComplete()");

        HTCCamera activity = getCameraActivity();

        SplitPhotoState state = getProperty(PROPERTY_CAPTURE_STATE);
        switch (state) {
        case NextImageProcessing:
            endNextImageProcessing();
            break;

        case FirstImageProcessing:
            // Complete the taking picture
            completeTakingPicture(true);
            m_SplitPhotoFinished = true;

            if (activity.needsActionScreen()
                    && (activity.actionScreenState.equals(UIState.Opening) || activity.actionScreenState
                            .equals(UIState.Opened))) {
                // Review the capture
                reviewCapture();
            } else {
                showPreviewCover();
                setGLAnimationState(AnimationState.NotDraw);
                endTakingSplitPhoto();
                onPanelInfosChanged();
            }

            hideProcessingDialog();
            break;

        default:
            break;
        }
    }

    /**
     * Handles message 10013 and cancels. A failure before or during the first processing step
     * discards the session and rebuilds empty models. A failure during reprocessing returns to
     * review and then ends the session.
     */
    private void onSavingImageFailed() {
        LOG.V(TAG, "onSavingImageFailed()");
        SplitPhotoState state = getProperty(PROPERTY_CAPTURE_STATE);
        switch (state) {
        case TakingPicture:
        case FirstImageProcessing:
            completeTakingPicture(true);
            showPreviewCover();
            setGLAnimationState(AnimationState.NotDraw);
            endTakingSplitPhoto();
            onPanelInfosChanged();
            hideProcessingDialog();
            break;

        case NextImageProcessing:
            endNextImageProcessing();
            endTakingSplitPhoto();
            break;

        default:
            break;
        }
    }

    /**
     * Ignored unless the action screen is open. Each swipe disables the buttons and stops the
     * timer, then flips the panels and counts the swipe. It posts message 10025, which
     * handleMessage routes to processFinalImage.
     */
    final void onSwipingPanelWhenReviewing() {
        if (!getCameraActivity().isActionScreenOpen()) {
            LOG.W(TAG, "onSwipingPanelWhenReviewing() - Action screen is not opened, skip swipe");
            return;
        }

        // Disable the buttons while swiping
        setActionScreenButtonsEnabled(false);
        stopActionScreenTimer();
        swipePanelInfo();
        ++m_SwipeCountWhenReviewing;
        sendMessage(this, 10025, 800L, true);
    }

    /**
     * Shutter handler. The first shot also saves the rotation and locks rotation and camera
     * sliding for the session. Every other non-Preparing state then sends the controller the live
     * frame slice (preview true) and enters TakingPicture. In Preparing the press is ignored.
     */
    final void onTakingPicture() {
        switch (getProperty(PROPERTY_CAPTURE_STATE)) {
        case FirstCaptureReady:
            // Lock rotation and sliding for the first capture
            m_CaptureRotation = getUIRotation();
            lockRotation();
            lockSlidingCameraUI();
            // Deliberate no break here!

        default:
            // Click shutter button
            sendMessage(m_Controller, 10005,
                    0, 0, evaluatePreviewSourceRect(this.getCameraType(), true));
            setReadOnlyProperty(PROPERTY_CAPTURE_STATE, SplitPhotoState.TakingPicture);
            break;

        case Preparing:
            LOG.V(TAG, "onTakingPicture() - Capture not ready");
            break;
        }
    }

    /**
     * Handles message 10011. Fewer than two panels means the first shot: it completes, and the
     * next shot is prepared if the preview is running. Two panels means the second shot: the state
     * moves to FirstImageProcessing and GL preview rendering is disabled, taking the handle only
     * once. Any other state completes the capture so the UI is not left blocked.
     */
    private void onTakingPictureComplete() {
        switch (getProperty(PROPERTY_CAPTURE_STATE)) {
        case TakingPicture:
            LOG.V(TAG, "onTakingPictureComplete() - Handle:", m_CaptureHandle);

            if (m_SplitPanelInfos.size() < 2) {
                // Complete the capture of the first shot
                completeTakingPicture(false);

                // The first shot complete and we are not in capture state, enter Standby state
                // manually
                setReadOnlyProperty(PROPERTY_CAPTURE_STATE, SplitPhotoState.Preparing);

                // Prepare next capture if preview stated
                if (getCameraActivity().getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTED) {
                    prepareNextCapture();
                }
            } else {
                // Second shot completed, set to complete next image capturing
                setReadOnlyProperty(PROPERTY_CAPTURE_STATE, SplitPhotoState.FirstImageProcessing);

                if (m_DisableGLPreviewRenderingHandle == null
                        || !CloseableHandle.isValid(m_DisableGLPreviewRenderingHandle)) {
                    m_DisableGLPreviewRenderingHandle = m_Viewfinder.disablePreviewRendering(0);
                }
            }

            break;

        default:
            LOG.E(TAG, "onTakingPictureComplete() - Invalid state: "
                    + getProperty(PROPERTY_CAPTURE_STATE));
            // Make sure camera UI is unblocked
            completeTakingPicture(true);
            break;
        }
    }

    /**
     * Prepares the next shot without replacing a panel.
     */
    final void prepareNextCapture() {
        prepareNextCapture(null);
    }

    /**
     * Prepares the next capture
     * 
     * @param panelInfoToReplace The panel information to be replaced; Set to null if need not
     *            replace
     */
    final void prepareNextCapture(SplitPanelInfo panelInfoToReplace) {
        // Sets up the camera, preview slice and target position for the next shot, optionally
        // discarding one captured panel for a retake. Reviewing first ends the session and
        // Preparing continues as is. Any other state throws IllegalArgumentException.
        switch (getProperty(PROPERTY_CAPTURE_STATE)) {
        case Reviewing:
            endTakingSplitPhoto();
            break;

        case Preparing:
            break;

        default:
            LOG.E(TAG, "prepareNextCapture() - Invalid state: " + getProperty(PROPERTY_CAPTURE_STATE));
            throw new IllegalArgumentException();
        }

        CloseableHandle disablePreviewHandleRef = null;
        HTCCamera activity = getCameraActivity();
        if (activity.actionScreenState.equals(UIState.Opened)) {
            activity.closeActionScreen();
        }

        nextCameraType.setValue(propertyOwnerKey, findNextCameraType());

        SplitPosition imagePosition = null;
        // Retake path: the replaced panel's camera is reused, its bitmap recycled and the panel
        // removed, and the preview position is chosen from what remains. Retaking the primary of
        // two panels leaves a lone secondary, so findPreviewPosition returns Primary.
        if (panelInfoToReplace == null) {
            imagePosition = (m_PreviewPosition = findPreviewPosition());
        } else {
            // Select next camera type
            nextCameraType.setValue(propertyOwnerKey, panelInfoToReplace.cameraType);

            imagePosition = panelInfoToReplace.imagePosition;
            Bitmap disposeBitmap = panelInfoToReplace.jpegBitmap;
            panelInfoToReplace.jpegBitmap = null;
            disposeBitmap.recycle();

            m_SplitPanelInfos.remove(panelInfoToReplace);
            onPanelInfosChanged();

            // Find the new preview position
            m_PreviewPosition = findPreviewPosition();
        }

        LOG.V(TAG, "prepareNextCapture() - Preview position: ", m_PreviewPosition);
        LOG.V(TAG, "prepareNextCapture() - CameraType: ", getCameraType(), ", CameraMode: ",
                getCameraMode(), ", NextCameraType: ", nextCameraType.getValue(), ", position: ",
                imagePosition, ", preview state: ",
                activity.getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE));

        // Check whether the camera type / camera mode should be switched.
        if (activity.getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTED) {
            // A different camera or mode needs a switch. The method returns here with the cover
            // shown, so the rest of the setup does not run on this call.
            if (!nextCameraType.equals(getCameraType()) || getCameraMode() != CameraMode.Photo) {
                showPreviewCover();
                activity.switchMode(nextCameraType.getValue(), CameraMode.Photo);
                return;
            }
            else
            {
                // Same camera: the captured panels are drawn. Once a frame has arrived, the mask
                // and grips appear for the first shot and the cover is removed.
                setGLAnimationState(AnimationState.Draw);
                if (activity.isFirstPreviewFrameReceived.getValue()) {
                    if (m_SplitPanelInfos.size() == 0) {
                        setGLPreviewMaskVisibility(true);
                        setGLGripUIVisibility(true);
                    }
                    hidePreviewCover();
                }
            }
        }

        // Switch back to default split ratio
        if (m_PreviewPosition == SplitPosition.Primary && m_SplitPanelInfos.size() == 0) {
            // Restore split ratio setting when first capture
            setSplitRatio(ControlPosition.Bottom, m_LastSplitPrimaryRatioBottom);
            setSplitRatio(ControlPosition.Top, m_LastSplitPrimaryRatioTop);
        }    

        // Suspends rendering of the default surface while the source rect and bounds change. The
        // handle is closed in finally even if an update throws.
        if(m_OpenGLContext != null) {
            // Suspend rendering the default surface while updating the preview
            disablePreviewHandleRef = m_OpenGLContext.suspendRenderingDefaultSurface(0);
        }

        try {
            // Update preview source rectangle for next capture
            if (m_Viewfinder != null) {
                updatePreviewSourceRect(nextCameraType.getValue());
                m_Viewfinder.invalidatePreviewBounds();
                updatePreviewVisibleBounds();
            }
        } finally {
            CloseableHandle.close(disablePreviewHandleRef);
        }
        
        // Tells the controller which position the next image fills.
        sendMessage(m_Controller, 10010, 0,
                0, imagePosition);
        
        // Reset split ratio if this is the first capture
        if (m_SplitPanelInfos.size() == 0) {
            // First shot: leftover locks are released and the GL models rebuilt empty before
            // FirstCaptureReady. With one panel left, the state becomes NextCaptureReady.
            unlockRotation();
            unlockSlidingCameraUI();
            onPanelInfosChanged();
            
            // Ready for the first shot
            setReadOnlyProperty(PROPERTY_CAPTURE_STATE, SplitPhotoState.FirstCaptureReady);
        } else {
            // Ready for next shot
            setReadOnlyProperty(PROPERTY_CAPTURE_STATE, SplitPhotoState.NextCaptureReady);
        }
    }

    /**
     * Runs after swiping during review; the counter is reset before either path. An even swipe
     * count restores the layout present when review began, so review simply resumes. An odd count
     * sets NextImageProcessing, shows the dialog and asks the controller (message 10025) to
     * reprocess. Three swipes, for example, lead to reprocessing.
     */
    final void processFinalImage() {
        int swipeCount = m_SwipeCountWhenReviewing;
        m_SwipeCountWhenReviewing = 0;

        if (swipeCount % 2 == 0) {
            endNextImageProcessing();
        } else {
            setReadOnlyProperty(PROPERTY_CAPTURE_STATE, SplitPhotoState.NextImageProcessing);
            showProcessingDialog();
            sendMessage(m_Controller, 10025, true);
        }
    }

    /**
     * Reviews the first capture
     */
    private void reviewCapture() {
        // Enters review and resets the swipe count that processFinalImage reads.
        setReadOnlyProperty(PROPERTY_CAPTURE_STATE, SplitPhotoState.Reviewing);
        m_SwipeCountWhenReviewing = 0;
    }

    /**
     * Sets the action screen's buttons enabled or disabled.
     * 
     * @param isEnabled true to enable the buttons, false to disable it.
     */
    private void setActionScreenButtonsEnabled(boolean isEnabled) {
        // Acts only in Reviewing. Components are fetched lazily, and the delete, set-as, share,
        // back and retake controls and the effect button all follow isEnabled.
        if (getProperty(PROPERTY_CAPTURE_STATE) != SplitPhotoState.Reviewing) {
            return;
        }

        if (m_CommonActionScreen == null)
            m_CommonActionScreen = getUIComponent(CommonActionScreen.class);
        if (m_CommonActionScreen != null) {
            LOG.V(TAG, "setActionScreenButtonsEnabled() - Enabled action screen: ", isEnabled);
            m_CommonActionScreen.setDeleteButtonEnabled(isEnabled);
            m_CommonActionScreen.setSetAsButtonEnabled(isEnabled);
            m_CommonActionScreen.setShareButtonEnabled(isEnabled);
            m_CommonActionScreen.setBackKeyEnabled(isEnabled);
            m_CommonActionScreen.setRetakeKeyEnabled(isEnabled);
        }

        if (m_EffectPanelUI == null)
            m_EffectPanelUI = getUIComponent(EffectPanelUI.class);
        if (m_EffectPanelUI != null) {
            LOG.V(TAG, "setActionScreenButtonsEnabled() - Enabled effect panel button: ", isEnabled);
            m_EffectPanelUI.setEffectButtonDisabled(!isEnabled);
        }
    }

    /**
     * Sets the OpenGL's animation state
     * 
     * @param animationState The animation state
     */
    final void setGLAnimationState(AnimationState animationState) {
        // Writes the state through the GL queue rather than directly, keeping every write on the
        // thread where the renderer reads it. Without a viewfinder the call is dropped.
        if (m_Viewfinder == null) {
            return;
        }

        m_Viewfinder.queueRenderingEvent(new IOpenGLContext.GLRunnable() {
            @Override
            public void run(DrawingContext drawingContext) {
                m_GLAnimationState = animationState;
            }
        });

    }

    /**
     * Sets the visibility of the Grip UI
     * 
     * @param visible The Grip UI's visibility
     */
    final void setGLGripUIVisibility(final boolean visible) {
        // Writes the flag on the GL thread for onDrawPreviewRenderer; dropped without a
        // viewfinder.
        if (m_Viewfinder == null) {
            return;
        }

        m_Viewfinder.queueRenderingEvent(new IOpenGLContext.GLRunnable() {
            @Override
            public void run(DrawingContext drawingContext) {
                m_GLShowGripUI = visible;
            }
        });
    }

    /**
     * Sets the visibility of the preview mask
     * 
     * @param visible The preview mask's visibility
     */
    final void setGLPreviewMaskVisibility(final boolean visible) {
        // Writes the mask flag on the GL thread for onDrawPreviewRenderer; dropped without a
        // viewfinder.
        if (m_Viewfinder == null) {
            return;
        }

        m_Viewfinder.queueRenderingEvent(new IOpenGLContext.GLRunnable() {
            @Override
            public void run(DrawingContext drawingContext) {
                m_GLShowPreviewMask = visible;
            }
        });
    }

    /**
     * Routes the ratio keys through setSplitRatio, so written values are clamped and trigger grip,
     * mask and bounds updates; the center key moves both ends. Returns true for every ratio key.
     */
    @Override
    public <TValue> boolean setProperty(PropertyKey<TValue> key, TValue value) {
        boolean result = true;
        if (key == PROPERTY_SPLIT_PRIMARY_RATIO) {
            setSplitRatio(ControlPosition.Center, (Float)value);
        } else if (key == PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM) {
            setSplitRatio(ControlPosition.Bottom, (Float)value);
        } else if (key == PROPERTY_SPLIT_PRIMARY_RATIO_TOP) {
            setSplitRatio(ControlPosition.Top, (Float)value);
        } else {
            result = super.setProperty(key, value);
        }

        return result;
    }

    /**
     * Sets the rational of the primary panel
     * 
     * @param controlPosition The control position (top/bottom/center)
     * @param ratio The rational of the primary panel
     */
    final void setSplitRatio(ControlPosition controlPosition, float ratio) {
        // Clamps the ratio and applies it to one end or to the whole line, and remembers the
        // result as the last ratio. It then notifies all three ratio properties, sends both ends
        // to the controller (message 10050) and refreshes the grips, mask and visible bounds.
        final float newRatio = adjustSplitRatio(ratio);

        LOG.V(TAG, "setSplitRatio() - Primary ratio: ", newRatio, ", Control: ", controlPosition);

        // Update split ratio
        float oldSplitRatioBottom = m_SplitPrimaryRatioBottom;
        float oldSplitRatioTop = m_SplitPrimaryRatioTop;
        switch (controlPosition) {
        case Bottom:
            m_SplitPrimaryRatioBottom = newRatio;
            m_LastSplitPrimaryRatioBottom = newRatio;
            break;

        case Top:
            m_SplitPrimaryRatioTop = newRatio;
            m_LastSplitPrimaryRatioTop = newRatio;
            break;

        case Center:
            // Center move. First the current tilt is pulled toward
            // m_PerferredDistOfRatioBottomTop, split evenly between the ends so the center stays
            // put. Then both ends shift by the center change. Example with that field at 0, bottom
            // 0.4, top 0.6 and new ratio 0.7: the ends become 0.5 and 0.5, then both shift by 0.2
            // to 0.7.
            float oldRatioCenter = (m_SplitPrimaryRatioBottom + m_SplitPrimaryRatioTop) / 2.0f;
            float offsetCenter = newRatio - oldRatioCenter;

            float offsetTopBottom = m_PerferredDistOfRatioBottomTop
                    - (m_SplitPrimaryRatioBottom - m_SplitPrimaryRatioTop);
            float sharedOffsetTopBottom = 0;
            if (Math.abs(offsetTopBottom) > 0.0001) {
                sharedOffsetTopBottom = offsetTopBottom / 2.0f;
            }

            // Shared the diff of primary center and preferred center
            m_SplitPrimaryRatioBottom += sharedOffsetTopBottom;
            m_SplitPrimaryRatioTop -= sharedOffsetTopBottom;

            // Offsets the center position
            m_SplitPrimaryRatioBottom += offsetCenter;

            float unadjustedBottom = m_SplitPrimaryRatioBottom;
            m_SplitPrimaryRatioBottom = adjustSplitRatio(unadjustedBottom);
            m_SplitPrimaryRatioTop += offsetCenter;

            float unadjustedTop = m_SplitPrimaryRatioTop;
            m_SplitPrimaryRatioTop = adjustSplitRatio(unadjustedTop);

            // The bottom or top reaches the limitation; restore the other ratio
            if (unadjustedBottom != m_SplitPrimaryRatioBottom) {
                // When one end was clamped, the other is set so the mean still equals newRatio.
                // Example with preferred distance -0.2, bottom 0.4, top 0.6 and new 0.7: the ends
                // move to 0.6 and 0.8, top clamps to 0.75, and bottom becomes 1.4 - 0.75 = 0.65.
                // The recomputed end is not clamped again.
                m_SplitPrimaryRatioTop = newRatio * 2.0f - m_SplitPrimaryRatioBottom;
            } else if (unadjustedTop != m_SplitPrimaryRatioTop) {
                m_SplitPrimaryRatioBottom = newRatio * 2.0f - m_SplitPrimaryRatioTop;
            }

            // Save as last known split ratio
            m_LastSplitPrimaryRatioBottom = m_SplitPrimaryRatioBottom;
            m_LastSplitPrimaryRatioTop = m_SplitPrimaryRatioTop;

            break;

        default:
            break;
        }

        // Notify the split ratio changed
        notifyPropertyChanged(PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM, oldSplitRatioBottom,
                m_SplitPrimaryRatioBottom);
        notifyPropertyChanged(PROPERTY_SPLIT_PRIMARY_RATIO_TOP, oldSplitRatioTop,
                m_SplitPrimaryRatioTop);
        notifyPropertyChanged(PROPERTY_SPLIT_PRIMARY_RATIO,
                (oldSplitRatioBottom + oldSplitRatioTop) / 2.0f,
                (m_SplitPrimaryRatioBottom + m_SplitPrimaryRatioTop) / 2.0f);

        // Notify the split ratio of the preview panel to the SplitPhotoController
        sendMessage(m_Controller, 10050, 0, 0, new Float[] {
                m_SplitPrimaryRatioBottom, m_SplitPrimaryRatioTop
        });

        // Update UI
        updateGripRectangleBounds();
        updatePreviewMaskModelVertices();
        updatePreviewVisibleBounds();
    }

    /**
     * Do setup UI
     */
    private void setupUI() {
        // Inflates the panels on the first call and only shows them on later calls; the touch
        // listener is attached on every call.
        if (!m_IsSetupUI) {
            // Create the Split Photo view panels first time triggered

            // Associate content base layout
            setBaseLayoutId(2131689711);

            // Set Main layer content
            setContentLayoutId(2130968686);

            m_SplitPhotoMainContainer = prepareContentLayout();
            m_SplitPhotoPanel = m_SplitPhotoMainContainer.findViewById(R.id.split_photo_panels);
            m_IsSetupUI = true;
        } else {
            m_SplitPhotoMainContainer.setVisibility(View.VISIBLE);
        }

        m_SplitPhotoPanel.setOnTouchListener(m_TouchListener);
    }

    /**
     * Shows the preview cover
     */
    final void showPreviewCover() {
        // Takes a cover only when no valid handle exists, so repeated calls keep a single cover.
        if(m_Viewfinder == null)
        {
            return;
        }
        if (!CloseableHandle.isValid(m_PreviewCoverHandleRef)) {
            m_PreviewCoverHandleRef =  m_Viewfinder.showPreviewCover(0);
        }
    }

    /**
     * Closes any open dialog first, so one handle is held.
     */
    private void showProcessingDialog() {
        if (m_ProcessingDialogManager == null) {
            m_ProcessingDialogManager = getUIComponent(ProcessingDialogComponent.class);
        }

        if (m_ProcessingDialogManager != null) {
            hideProcessingDialog();
            m_ProcessingDialogHandle = m_ProcessingDialogManager
                    .showProcessingDialog(R.string.processing_image);
        }
    }

    /**
     * Shown only with a rotate dialog manager, while the activity is not paused and no other
     * dialog is up. Each panel gets an item whose id is its index in m_SplitPanelInfos, and
     * main-camera items are moved to the top. The dialog offset is the screen height minus a
     * dimension resource.
     */
    private void showRetakePictureDialog() {
        HTCCamera activity = getCameraActivity();

        if (m_RotateDialogManager == null) {
            LOG.V(TAG, "showRetakePictureDialog() - No IRotateDialogManager");
            return;
        } else if (activity.isActivityPaused.getValue()) {
            LOG.V(TAG, "showRetakePictureDialog() - Already paused");
            return;
        } else if (activity.hasDialog.getValue()) {
            LOG.V(TAG, "showRetakePictureDialog() - Has dialog");
            return;
        }

        LOG.V(TAG, "showRetakePictureDialog()");

        List<MenuItem> retakeItems = new ArrayList<MenuItem>();
        for (int i = 0; i < m_SplitPanelInfos.size(); i++) {
            SplitPanelInfo info = m_SplitPanelInfos.get(i);
            MenuItem retakeItem = info.isMainCamera() ? new MenuItem(activity, R.string.split_capture_retake_main, 0) : new MenuItem(activity, R.string.split_capture_retake_front, 0);

            retakeItem.setId(i);
            if(info.isMainCamera())
                retakeItems.add(0, retakeItem);
            else
                retakeItems.add(retakeItem);
        }

        MenuListView menuListView = new MenuListView(activity, null);
        menuListView.setItems(retakeItems);

        menuListView.setOnMenuItemClickedListener(new RetakeMenuItemClickListener(this));

        HtcAlertDialog splitShotReviewDialog = new HtcAlertDialog.Builder(activity)
                .setTitle(com.htc.camera.R.string.split_capture_retake_photo_title)
                .setView(menuListView).create();
        m_RetakeDialogHandle = m_RotateDialogManager.showDialog(splitShotReviewDialog,
                new RetakeDialogDismissListener(this), true, DisplayDevice.SCREEN_HEIGHT - (int) activity.getResources()
                .getDimension(com.htc.lib1.useragree.R.dimen.margin_m_2));
    }

    /**
     * Acts only after the action screen was fetched elsewhere; unlike stopActionScreenTimer, it
     * does not look it up.
     */
    private void startActionScreenTimer() {
        if (m_CommonActionScreen != null) {
            LOG.V(TAG, "startActionScreenTimer()");
            m_CommonActionScreen.startAutoCloseTimer();
        }
    }

    private void stopActionScreenTimer() {
        if (m_CommonActionScreen == null) {
            m_CommonActionScreen = getUIComponent(CommonActionScreen.class);
        }
        if (m_CommonActionScreen != null) {
            LOG.V(TAG, "stopActionScreenTimer()");
            m_CommonActionScreen.stopAutoCloseTimer();
        }
    }

    /**
     * Swaps the panels: mirrors the ratios, flips the positions, then rebuilds the models.
     * Mirroring must come first because onPanelInfosChanged recovers the pre-swipe layout as 1 -
     * ratio. For example, bottom 0.4 and top 0.6 become 0.6 and 0.4. The controller is then told
     * with message 10020.
     */
    final void swipePanelInfo() {
        setReadOnlyProperty(PROPERTY_CAPTURE_STATE, SplitPhotoState.Swiping);
        ++m_SwipeCounter;
        showPreviewCover();
        setSplitRatio(ControlPosition.Bottom, 1.0f - m_SplitPrimaryRatioBottom);
        setSplitRatio(ControlPosition.Top, 1.0f - m_SplitPrimaryRatioTop);

        for (SplitPanelInfo panelInfo : m_SplitPanelInfos) {
            if (panelInfo.imagePosition == SplitPosition.Primary) {
                panelInfo.imagePosition = SplitPosition.Secondary;
            } else if (panelInfo.imagePosition == SplitPosition.Secondary) {
                panelInfo.imagePosition = SplitPosition.Primary;
            }
        }
        onPanelInfosChanged();

        sendMessage(m_Controller, 10020);
    }

    /**
     * Unblocks capture UI
     */
    private void unblockCaptureUI() {
        // Returns when no block is held; clearing the handle lets blockCaptureUI block again.
        if (m_CaptureUIBlockManager == null || m_CaptureUIBlockHandle == null) {
            return;
        }

        m_CaptureUIBlockManager.unblockCaptureUI(m_CaptureUIBlockHandle);
        m_CaptureUIBlockHandle = null;
    }

    /**
     * Unlocks rotation
     */
    final void unlockRotation() {
        // Returns when no lock is held; clearing the handle makes repeated calls do nothing.
        if (m_LockRotateHandle == null) {
            return;
        }

        m_UIRotationManager.unlockRotation(m_LockRotateHandle);
        m_LockRotateHandle = null;
    }

    /**
     * Unlocks sliding camera UI to allow to slide between front and main camera
     */
    final void unlockSlidingCameraUI() {
        // Re-enables sliding with the handle from lockSlidingCameraUI and clears it, so repeated
        // calls do nothing.
        if (m_LockSlidingCameraHandle == null) {
            return;
        }

        m_SlidingCameraUI.enableSliding(m_LockSlidingCameraHandle);
        m_LockSlidingCameraHandle = null;
    }

    /**
     * Places the grips; off the GL thread it reposts itself through
     * m_UpdateGripRectangleBoundsRunnable and returns. The center grip sits at the middle of the
     * split line, and the bottom and top grips sit on the canvas edges at each end. With canvas
     * 0..1000 by 0..600, bottom 0.4 and top 0.6, the grips center on (500, 300), (600, 600) and
     * (400, 0).
     */
    final void updateGripRectangleBounds() {
        // Update UI rectangle bounds
        if (m_OpenGLContext == null) {
            LOG.E(TAG, "updateGripRectangleBounds() - No m_OpenGLContext interface");
            return;
        }

        if (m_Viewfinder == null) {
            return;
        }

        if (!m_OpenGLContext.isGLThread()) {
            m_OpenGLContext.runInGLThread(m_UpdateGripRectangleBoundsRunnable, 0);
        } else {
            if (m_GLGripDrawable == null || m_GLGripRectangle == null
                    || m_GLGripRectangle.isReleased()) {
                return;
            }

            if (m_CanvasBounds == null) {
                return;
            }

            // Center grip, on the middle of the split line
            int centerX = Math.round(m_CanvasBounds.right - m_CanvasBounds.width()
                    * (m_SplitPrimaryRatioBottom + m_SplitPrimaryRatioTop) / 2.0f);
            int centerY = m_CanvasBounds.centerY();
            // Half sizes use integer division of the intrinsic size, so an odd width of 41 offsets
            // by 20.
            float left = centerX - m_GLGripDrawable.getIntrinsicWidth() / 2;
            float top = centerY - m_GLGripDrawable.getIntrinsicHeight() / 2;
            float right = left + m_GLGripDrawable.getIntrinsicWidth();
            float bottom = top + m_GLGripDrawable.getIntrinsicHeight();
            // Writes the bounds under m_GripLock, so the touch hit tests read a complete
            // rectangle.
            synchronized (m_GripLock) {
                m_GLGripRectangle.setBounds(left, top, right, bottom);
            }

            if (m_GLGripDrawableBottom == null || m_GLGripDrawableTop == null
                    || m_GLGripRectangleBottom == null || m_GLGripRectangleBottom.isReleased()
                    || m_GLGripRectangleTop == null || m_GLGripRectangleTop.isReleased()
                    || m_CanvasBounds == null) {
                return;
            }
            // Bottom grip, on the bottom end of the split line
            centerX = Math.round(m_CanvasBounds.right - m_CanvasBounds.width()
                    * m_SplitPrimaryRatioBottom);
            centerY = m_CanvasBounds.bottom;
            left = centerX - m_GLGripDrawableBottom.getIntrinsicWidth() / 2;
            top = centerY - m_GLGripDrawableBottom.getIntrinsicHeight() / 2;
            right = left + m_GLGripDrawableBottom.getIntrinsicWidth();
            bottom = top + m_GLGripDrawableBottom.getIntrinsicHeight();

            // Top grip, on the top end of the split line
            int centerXTop = Math.round(m_CanvasBounds.right - m_CanvasBounds.width()
                    * m_SplitPrimaryRatioTop);
            int centerYTop = m_CanvasBounds.top;
            float leftTop = centerXTop - m_GLGripDrawableTop.getIntrinsicWidth() / 2;
            float topTop = centerYTop - m_GLGripDrawableTop.getIntrinsicHeight() / 2;
            float rightTop = leftTop + m_GLGripDrawableTop.getIntrinsicWidth();
            float bottomTop = topTop + m_GLGripDrawableTop.getIntrinsicHeight();

            synchronized (m_GripLock) {
                m_GLGripRectangleBottom.setBounds(left, top, right, bottom);
                m_GLGripRectangleTop.setBounds(leftTop, topTop, rightTop, bottomTop);
            }
        }
    }

    /**
     * Gives the mask model the secondary panel's vertices. Like the grips, it reposts itself to
     * the GL thread when called from another thread.
     */
    final void updatePreviewMaskModelVertices() {
        if (m_OpenGLContext == null) {
            return;
        } else if (m_Viewfinder == null) {
            return;
        } else if (m_GLPreviewMaskModel == null || m_GLPreviewMaskModel.isReleased()) {
            return;
        }

        if (!m_OpenGLContext.isGLThread()) {
            m_OpenGLContext.runInGLThread(m_UpdatePreviewMaskModelVerticesRunnable, 0);
        } else {
            Point3D[] vertices = getSecondaryPanelVertices();
            if (vertices != null) {
                m_GLPreviewMaskModel.setVertices(vertices);
            }
        }
    }

    /**
     * Updates panel's visible bounds
     */
    final void updatePreviewVisibleBounds() {
        // Publishes the bounding box of the panel that shows the live preview; nothing is
        // published before the canvas bounds exist.
        RectF visibleBounds = null;
        if (m_PreviewPosition == SplitPosition.Primary) {
            visibleBounds = getPrimaryPanelOuterBounds();
        } else {
            visibleBounds = getSecondaryPanelOuterBounds();
        }

        if (visibleBounds != null) {
            setReadOnlyProperty(PROPERTY_PREVIEW_VISIBLE_BOUNDS, visibleBounds);
        }
    }

    /**
     * Updates preview source rectangle for normal state
     * 
     * @param cameraType The camera type
     */
    final void updatePreviewSourceRect(CameraType cameraType) {
        // While active, the viewfinder gets the non-preview slice from evaluatePreviewSourceRect,
        // passing back the existing setter handle. When inactive, that handle is closed.
        if (m_Viewfinder == null) {
            return;
        }

        if (isSplitCaptureActive.getValue()) {
            RectF sourceRect = evaluatePreviewSourceRect(cameraType, false);
            LOG.V(TAG, "updatePreviewSourceRect() - Left: ", sourceRect.left, ", right: ",
                    sourceRect.right);
            m_PreviewSourceRectHandle = m_Viewfinder.setPreviewSourceRect(
                    m_PreviewSourceRectHandle, sourceRect.left, 0.0f, sourceRect.right, 1.0f,
                    2);
        } else {
            m_PreviewSourceRectHandle = CloseableHandle.close(m_PreviewSourceRectHandle,
                    2);
        }
    }


    /** Tolerance for touching the grips */
    private static final float SPLIT_GRIPPING_TOLERANT = ScreenResolution.CURRENT.actualHeight / 10;

    /**
     * Turns on logging for nextCameraType and for the capture state property.
     */
    SplitPhotoUI(HTCCamera cameraActivity) {
        super("Split Photo UI", true, cameraActivity, false, 0, 0);
        nextCameraType.enableLogs(4);
        enablePropertyLogs(PROPERTY_CAPTURE_STATE, 1);
    }

    /**
     * True if setup the UI, false otherwise
     */
    private boolean m_IsSetupUI;

    /** The root view of split photo panels */
    private View m_SplitPhotoMainContainer;
    /**
     * Touch target for panel gestures, found inside the inflated container by setupUI.
     */
    private View m_SplitPhotoPanel;
    /** Canvas bounds of the preview */
    private Rect m_CanvasBounds;
    /** Locked rotation */
    private UIRotation m_CaptureRotation;
    /** Locked rotation handle */
    private Handle m_LockRotateHandle;
    /**
     * Handle from disableSliding; non-null while camera sliding is locked.
     */
    private Handle m_LockSlidingCameraHandle;
    private SlidingControlComponent m_SlidingCameraUI;

    /** Preview position */
    SplitPosition m_PreviewPosition = SplitPosition.Primary;

    /** Panel infos */
    List<SplitPanelInfo> m_SplitPanelInfos = new ArrayList<SplitPanelInfo>();

    /**
     * Primary panel width at the bottom edge, as a fraction of canvas width measured from the
     * right; setSplitRatio keeps it in [0.25, 0.75]. Read on the GL thread by the grip, mask and
     * model code.
     */
    volatile float m_SplitPrimaryRatioBottom = 0.5f;
    /**
     * Same fraction at the top edge; differing from the bottom value slants the split line.
     */
    volatile float m_SplitPrimaryRatioTop = 0.5f;

    // Swipe counter
    private int m_SwipeCounter = 0;

    /**
     * Reported as the second value of the finish event and reset with it.
     */
    int m_RetakeCounter = 0;

    /**
     * Set when the first processing step saves, so endTakingSplitPhoto raises the finish event and
     * then clears the flag.
     */
    private boolean m_SplitPhotoFinished = false;

    /**
     * Touch listener of the split photo panels
     */
    private final View.OnTouchListener m_TouchListener = new SplitPhotoUI$2(this);

    private GestureDetector.OnGestureListener m_GestureListener = new SplitPhotoUI$1(this);

    /** Gesture detector */
    GestureDetector m_GestureDetector;

    /** Used to update grip rectangle bounds */
    private Runnable m_UpdateGripRectangleBoundsRunnable = new Runnable() {
        @Override
        public void run() {
            updateGripRectangleBounds();
        }
    };

    /** Used to update preview mask vertices */
    private Runnable m_UpdatePreviewMaskModelVerticesRunnable = new Runnable() {
        @Override
        public void run() {
            updatePreviewMaskModelVertices();
        }
    };

    /** OpenGL rendering infos */
    IOpenGLViewfinder m_Viewfinder;
    IOpenGLContext m_OpenGLContext;
    /** Controller */
    SplitPhotoController m_Controller;
    /** Split Photo animation state */
    AnimationState m_GLAnimationState = AnimationState.Stop;
    /** Animation timer */
    StopWatch m_GLAnimationStopWatch = new StopWatch();
    /** Animation type */
    AnimationType m_GLAnimationType = AnimationType.None;
    /** Open GL layer of source vertices */
    Point3D[] m_GLAnimationPrimarySrcVertices, m_GLAnimationSecondarySrcVertices;
    /** Open GL layer of destination vertices */
    Point3D[] m_GLAnimationPrimaryDstVertices, m_GLAnimationSecondaryDstVertices;
    /** Open GL layer of source texture position */
    PointF[] m_GLAnimationPrimarySrcTextCoords, m_GLAnimationSecondarySrcTextCoords;
    /** Open GL layer of destination texture position */
    PointF[] m_GLAnimationPrimaryDstTextCoords, m_GLAnimationSecondaryDstTextCoords;
    /** Open GL layer of the rectangle of grip UI */
    private Rectangle m_GLGripRectangle, m_GLGripRectangleBottom, m_GLGripRectangleTop;
    /**
     * Guards grip bounds shared between the GL thread, which writes them, and the touch hit tests,
     * which read them.
     */
    private volatile Object m_GripLock = new Object();
    private Drawable m_GLGripDrawable, m_GLGripDrawableBottom, m_GLGripDrawableTop;
    private TextureFragmentShader m_GLGripShader, m_GLGripShaderBottom, m_GLGripShaderTop;
    /** Open GL layer of preview mask */
    private Model m_GLPreviewMaskModel;
    /** Open GL layer of the visibility of split UI */
    boolean m_GLShowPreviewMask;
    /**
     * GL-thread flags, written only through the queued setters and read in onDrawPreviewRenderer.
     */
    boolean m_GLShowGripUI;
    /** Open GL layer of private used inter vars */
    private Point3D[] m_GLBitmapModelTempVertices;
    /**
     * Scratch arrays for interpolation and width measurement, touched only in the render
     * callbacks.
     */
    private PointF[] m_GLBitmapModelTempTextCoords;
    /**
     * One model per captured panel, primary first; replaced on each onPanelInfosChanged and
     * released on deinitialization.
     */
    List<Model> m_GLBitmapModels = new ArrayList<Model>();
    List<TextureFragmentShader> m_GLBitmapShaders = new ArrayList<TextureFragmentShader>();
    /** The rational value of preferred distance between primary topLeft and bottomRight */
    float m_PerferredDistOfRatioBottomTop;

    /** Texture coordinates */
    private PointF[] m_PrimaryPanelTextCoords, m_SecondaryPanelTextCoords;

    /** Vertices of primary and secondary panel */
    private Point3D[] m_PrimaryPanelVertices, m_SecondaryPanelVertices;

    /** True if setup OpenGL, false otherwise */
    private boolean m_IsPreviewRendererInitialized;
    /** Camera UI blocker */
    private CaptureUIBlocker m_CaptureUIBlockManager;
    /** Camera's menu UI */
    private ICameraMenuUI m_CameraMenuUI;
    /** Capture UI block handle */
    private Handle m_CaptureUIBlockHandle;
    /** Capture handle of current image being processed */
    private CaptureHandle m_CaptureHandle;
    /** Rotate dialog manager */
    IRotateDialogManager m_RotateDialogManager;
    /** The handle of the retake dialog */
    Handle m_RetakeDialogHandle;
    /** Flash provider */
    FlashProvider m_FlashProvider;
    /**
     * Arrives through the component callback in initializeOverride; setFlashProvider is called on
     * it once the mode is active.
     */
    IFlashController m_FlashController;
    /**
     * Non-null while the split provider is installed; exit restores the previous provider and
     * clears it.
     */
    Handle m_FlashProviderHandle;
    /** Common action screen */
    CommonActionScreen m_CommonActionScreen;
    /** Processing image dialog */
    private ProcessingDialogComponent m_ProcessingDialogManager;
    /**
     * Handle of the open processing dialog; non-null only between showProcessingDialog and
     * hideProcessingDialog.
     */
    private Handle m_ProcessingDialogHandle;
    /** UI rotation manager */
    private IUIRotationManager m_UIRotationManager;
    /** The enter flags */
    private int m_EnterFlags;
    /** Force 3D preview rendering handle */
    private CloseableHandle m_Force3DPreviewRenderingHandle;
    /** Preview renderer handle */
    private CloseableHandle m_PreviewRendererHandle;
    /** Effect panel changer */
    private EffectPanelUI m_EffectPanelUI;
    /** High frame rate handle while touching */
    CloseableHandle m_PreviewHighFrameRateOnTouchHandle;
    /** Animation effect handle */
    private CloseableHandle m_PreviewHighFrameRateOnAnimationHandle;
    /** Disable preview handle */
    CloseableHandle m_DisableGLPreviewRenderingHandle;
    /** Preview source rect setter handle. */
    private CloseableHandle m_PreviewSourceRectHandle;
    /** Preview bounds calculation handle. */
    private CloseableHandle m_PreviewBoundsCalcHandle;

    /** Preview cover's handle */
    private CloseableHandle m_PreviewCoverHandleRef;

    /** Last known ratio */
    private float m_LastSplitPrimaryRatioBottom = 0.5f;
    /**
     * Top-end ratio restored by prepareNextCapture before a first shot, paired with the bottom
     * value above.
     */
    private float m_LastSplitPrimaryRatioTop = 0.5f;

    // Counter of split photo reviewing swipes
    private int m_SwipeCountWhenReviewing;

    /** The next camera Type */
    Property<CameraType> nextCameraType = new Property<CameraType>("SplitPhotoUI.NextCameraType",
            1, propertyOwnerKey, CameraType.Main);

    /**
     * Preview renderer
     */
    private final IOpenGLViewfinder.PreviewRenderer m_PreviewRenderer = new IOpenGLViewfinder.PreviewRenderer() {
        // Bridges the renderer callbacks to this object. onRender draws the mask and grips,
        // onPostRender runs the animation and draws the panels, and the init and deinit hooks
        // build and free the GL objects. The EGL and pre-render hooks do nothing.
        @Override
        public void onEglContextCreated(IOpenGLViewfinder.PreviewRenderingParams params) {}

        @Override
        public void onEglContextDestroyed(IOpenGLViewfinder.PreviewRenderingParams params) {}

        @Override
        public void onPreRender(DrawingContext drawingContext, IOpenGLViewfinder.PreviewRenderingParams params) {}

        @Override
        public void onRender(DrawingContext drawingContext,
                IOpenGLViewfinder.PreviewRenderingParams params) {
            SplitPhotoUI.this.onDrawPreviewRenderer(drawingContext, params);
        }

        @Override
        public void onPostRender(DrawingContext drawingContext,
                IOpenGLViewfinder.PreviewRenderingParams params) {
            SplitPhotoUI.this.onDrawPostPreviewRenderer(drawingContext, params);
        }

        @Override
        public void onInitialize(IOpenGLViewfinder.PreviewRenderingParams params) {
            SplitPhotoUI.this.onInitializePreviewRenderer(params);
        }

        @Override
        public void onDeinitialize(IOpenGLViewfinder.PreviewRenderingParams params) {
            SplitPhotoUI.this.onDeinitializePreviewRenderer();
        }
    };
}
