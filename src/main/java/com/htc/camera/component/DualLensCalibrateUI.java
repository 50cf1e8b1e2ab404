package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.CaptureHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IBubbleToastManager;
import com.htc.camera.LOG;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.R;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

/**
 *
 * The DualLensCalibrate UI component of camera component framework.<br/>
 */
public final class DualLensCalibrateUI extends BaseUIComponent {
    /**
     *
     * Construct the new instance of DualLensCalibrateUI.
     * @param cameraAct The camera activity instance that the new DualLensCalibrateUI instance works for.
     *
     * The method is designed for constructor of class DualLensCalibrateUI.
     *
     */
    public DualLensCalibrateUI(HTCCamera cameraAct) {
        // Passes 0 as the last base-class argument, the same as FaceDetectionUI does.
        super("DUALLENSCALIBRATE UI", true, cameraAct, 0);
    }

    /**
     *
     * Enter DualLensCalibrate mode explicitly.
     *
     * The method is designed to enter DualLensCalibrate mode explicitly.<br/>
     * If the DualLensCalibrate mode had been entered, an exception (IllegalStateException) will be thrown.
     *
     */
    public void enterDualLensCalibrateMode() {
        LOG.V(TAG, "enterDualLensCalibrateMode()");

        // Entering twice is treated as a caller error and throws, unlike exit, which only logs a
        // warning on a repeat call.
        if (m_IsModeEntered) {
            LOG.E(TAG, "Re-enter DualLensCalibrate mode");
            throw new IllegalStateException("Re-enter DualLensCalibrate mode");
        }

        // The flag is set before the controller lookup, so the mode counts as entered even when no
        // controller is found and no message is sent.
        m_IsModeEntered = true;

        // Sends 10001 to enter the mode, then 10003 with the current capture mode's display name,
        // in that order.
        if (linkToController()) {
            // enter DualLensCalibrate mode.
            sendMessage(m_DualLensCalibrateController, 10001);
            sendMessage(m_DualLensCalibrateController, 10003, 0, 0,  m_CaptureModeManager.captureMode.getValue().getDisplayName());
        }
        else {
            LOG.E(TAG, "enterDualLensCalibrateMode() - No controller");
        }
    }

    /**
     *
     * Exit DualLensCalibrate mode explicitly.
     *
     * The method is designed to exit DualLensCalibrate mode explicitly.
     *
     */
    public void exitDualLensCalibrateMode() {
        LOG.V(TAG, "exitDualLensCalibrateMode()");

        // A repeated exit is tolerated and only logged, so property callbacks may call exit freely
        // when the mode is not active.
        if (!m_IsModeEntered) {
            LOG.W(TAG, "Re-exit DualLensCalibrate mode");
        }
        else {
            // The flag is cleared before the controller lookup, so the mode counts as exited even
            // when 10002 cannot be sent.
            m_IsModeEntered = false;

            if (linkToController()) {
                // exit DualLensCalibrate mode.
                sendMessage(m_DualLensCalibrateController, 10002);
            }
            else {
                LOG.E(TAG, "exitDualLensCalibrateMode() - No controller");
            }
        }
    }


    /*
     * Handles messages.<br/>
     * Deriving class may override this method to handle messages. In this case, overridden method should consume the handled message.<br/>
     * If the message can't be handled, overridden method should call super's implementation.
     *
     * @param msg The message to be handled.
     */
    @Override
    protected void handleMessage(Message msg) {
        // No message is handled, including ones for the base class, until a controller has been
        // linked.
        if (linkToController()) {
            switch (msg.what) {
            case 10002:
                // Expects msg.obj to be an Object[] whose first element is the CaptureHandle, and
                // arg1 to be the picture index.
                onPhotoProcessed((CaptureHandle)((Object[])msg.obj)[0], msg.arg1);
                break;

            case 10001:
                onPhotoProcessing((Boolean) msg.obj);
                break;

            case 10004: {
                hideToast();
                break;
            }

            case 10003: {
                // Replaces the linked controller with the one sent in the message before checking
                // the capture mode again.
                m_DualLensCalibrateController = (DualLensCalibrateController) msg.obj;
                if (linkToController()) {
                    // Compares characters 0 to 7 and 9 to 12 of the display name with the same
                    // positions of the pattern. Index 8 is skipped, so any character there
                    // matches. Names shorter than 13 characters never match.
                    if (m_CaptureModeManager.captureMode.getValue().getDisplayName().regionMatches(0, "*#*#3825X#*#*", 0, 8) &&
                            m_CaptureModeManager.captureMode.getValue().getDisplayName().regionMatches(9, "*#*#3825X#*#*", 9, 4)) {
                        // Enters the mode here only when the active capture mode already matches,
                        // since the change callback fires only on later changes.
                        enterDualLensCalibrateMode();
                    }
                }
                break;
            }
            default:
                super.handleMessage(msg);
            }

        }
    }

    /*
     * Initializes the deriving class.<br/>
     * Deriving class may override this method to initialize its members.
     *
     */
    @Override
    protected void initializeOverride() {
        super.initializeOverride();

        // get IBubbleToastManager
        m_BubbleToastManager = getUIComponent(IBubbleToastManager.class);

        // Must run after the base initialization, because it looks up other UI components.
        setupPropertyChangedCallbacks();
    }

    /**
     * Handles the photo-processed message.
     *
     * @param captureHandle The handle which associated with the capture request.
     * @param pictureIdx The index of the processed picture.
     */
    private void onPhotoProcessed(CaptureHandle captureHandle, int pictureIdx) {

        // Stored so that the media-saved handler can decide whether to take another picture.
        m_PictureIdx = pictureIdx;

        if (m_ProcessingDialogHandle != null) {
            ProcessingDialogComponent processingDialogManager = getUIComponent(ProcessingDialogComponent.class);
            if (processingDialogManager != null) {
                processingDialogManager.closeProcessingDialog(m_ProcessingDialogHandle);
            } else {
                LOG.E(TAG, "onPhotoProcessed() - No IProcessingDialogManager interface");
            }

            // Cleared even when no dialog component was found, so a later photo never reuses a
            // stale handle.
            m_ProcessingDialogHandle = null;
        }

        // Hide tooltip if there is any.
        hideToast();

        // The old toast is hidden first, so the null check in showHintToast always creates a new
        // toast for this index.
        showHintToast(m_PictureIdx);

        // Completes the capture last, after the dialog and toast updates.
        getCameraActivity().completeTakingPicture(captureHandle);
    }

    /**
     * Handles the photo-processing message.
     *
     * @param shutterEnabled Indicate whether the processing dialog should be shown.
     */
    private void onPhotoProcessing(boolean shutterEnabled) {
        // Show processing dialog.
        if (shutterEnabled) {
            ProcessingDialogComponent processingDialogManager = getUIComponent(ProcessingDialogComponent.class);
            if (processingDialogManager != null) {
                m_ProcessingDialogHandle = processingDialogManager.showProcessingDialog(R.string.processing_image);
            } else {
                LOG.E(TAG, "onPhotoProcessing() - No IProcessingDialogManager interface");
            }
        }
    }

    /**
     * Hide the toast.
     */
    private void hideToast() {
        if (m_BubbleToastManager != null) {
            // The handle may be null here, for example when no toast is showing or when the
            // delayed 10004 arrives after an earlier hide.
            m_BubbleToastManager.closeBubbleToast(m_BubbleToastHandle);
        }
        m_BubbleToastHandle = null;
    }

    private void showHintToast(int pictureIdx) {
        if (m_BubbleToastManager != null) {
            String ID = "Got VCM picture:" + pictureIdx;
            // An existing toast is kept and is not replaced with the new text.
            if (m_BubbleToastHandle == null) {
                m_BubbleToastHandle = m_BubbleToastManager.showBubbleToast(ID);
            }
            // Posts 10004 to this component after 5000 ms, which hides the toast. Each call
            // schedules another hide.
            sendMessage(this, 10004, 5000L, true); // 5000ms
        } else {
            LOG.W(TAG, "openCaptureUI() - No IBubbleToastManager interface");
        }
    }

    /**
     * Setups property changed callbacks.
     */
    private void setupPropertyChangedCallbacks() {
        HTCCamera cameraAct = getCameraActivity();

        m_CaptureModeManager = getUIComponent(ICaptureModeManager.class);

        // Without a capture mode manager, no change callback is registered. The media-saved
        // handler below still reads this field.
        if(m_CaptureModeManager != null) {
            m_CaptureModeManager.captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>() {
                @Override
                public void onPropertyChanged(Property<CaptureMode> property, PropertyChangedEventArgs<CaptureMode> args) {
                    LOG.V(TAG, "new captureMode:" + args.newValue.getDisplayName());
                    // Uses the same character comparison as handleMessage: positions 0 to 7 and 9
                    // to 12, with index 8 ignored.
                    if (args.newValue.getDisplayName().regionMatches(0, "*#*#3825X#*#*", 0, 8) &&
                            args.newValue.getDisplayName().regionMatches(9, "*#*#3825X#*#*", 9, 4)) {
                        enterDualLensCalibrateMode();
                    } else {
                        // Every non-matching mode change calls exit. Exit only warns when the mode
                        // was not entered.
                        exitDualLensCalibrateMode();
                    }
                }
            });
        }
        cameraAct.addEventHandler(HTCCamera.EVENT_MEDIA_SAVED, new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
                // Keeps taking pictures after each save while the mode matches and fewer than
                // three pictures have been counted. For example, with m_PictureIdx equal to 2, one
                // more picture is taken; at 3 it stops.
                if (m_CaptureModeManager != null &&
                        m_CaptureModeManager.captureMode.getValue().getDisplayName().regionMatches(0, "*#*#3825X#*#*", 0, 8) &&
                        m_CaptureModeManager.captureMode.getValue().getDisplayName().regionMatches(9, "*#*#3825X#*#*", 9, 4) &&
                        m_PictureIdx < 3) {
                    getCameraActivity().takePicture("DualLensCalibrateUI");
                }
            }
        });
    }

    /**
     *
     * Link DualLensCalibrateUI object to its DualLensCalibrateController object.
     *
     * @return
     *                      - true, DualLensCalibrateUI had been linked with its controller object,
     *                      or linked successfully.
     *              - false, DualLensCalibrateUI didn't link to its controller object.
     *
     * This method is designed to link DualLensCalibrateUI object to its DualLensCalibrateController object.
     *
     */
    private boolean linkToController() {
        boolean rc = false;

        if (m_DualLensCalibrateController != null) {
            rc = true;
        }
        else {
            // When linking succeeds for the first time, sends 10000 with this component so the
            // controller can reply to it. Later calls reuse the cached controller.
            m_DualLensCalibrateController = getCameraThread().getComponentManager().getComponent(DualLensCalibrateController.class);

            if (m_DualLensCalibrateController != null) {
                // link to controller successfully.
                rc = true;
                sendMessage(m_DualLensCalibrateController, 10000, 0, 0, this);
            }
        }

        return rc;
    }

    /**
     * Bubble Toast Manager.
     */
    private IBubbleToastManager m_BubbleToastManager;

    /**
     * Processing dialog handle.
     */
    private Handle m_ProcessingDialogHandle;

    /**
     * DualLensCalibrate mode hint Bubble Toast Handle.
     */
    private Handle m_BubbleToastHandle;

    /**
     * DualLensCalibrateController mode controller.
     */
    private DualLensCalibrateController m_DualLensCalibrateController;

    /**
     * Set in setupPropertyChangedCallbacks. It stays null if no capture mode manager was found.
     */
    ICaptureModeManager m_CaptureModeManager;
    /**
     * The picture index reported by the last processed photo. It starts at 0.
     */
    int m_PictureIdx = 0;

    /**
     * Indicates whether DualLensCalibrate mode is entered.
     */
    private boolean m_IsModeEntered;
}
