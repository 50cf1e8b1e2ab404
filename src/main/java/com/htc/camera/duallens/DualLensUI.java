/*
 * Shows a warning overlay when the camera thread reports the second lens as hand-covered, and
 * hides it again under several conditions. Cover changes arrive on the camera thread and become
 * ON/OFF messages for handleMessage, which sets m_IsBlocked and calls showLensBlockUI or
 * hideLensBlockUI. Those two methods share m_IsShowingDualLensUI and m_ShowToastHandle. Showing
 * checks the capture-UI state, the camera mode and four other capture controllers; hiding proceeds
 * only for the handle that currently owns the overlay. showToast lets other code take that
 * ownership and set the icon and text.
 */
package com.htc.camera.duallens;

import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraThread;
import com.htc.camera.CloseableHandle;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.CameraComponent;
import com.htc.camera.component.Component;
import com.htc.camera.manualcapture.IManualCaptureController;
import com.htc.camera.panorama.IPanoramaController;
import com.htc.camera.panorama.IPanoramaPlusController;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.splitcapture.ISplitPhotoController;
import com.htc.camera.ui.ToastComponent;

public class DualLensUI extends CameraComponent implements ToastComponent {

    private final int SHOW_TOAST_DELAY = 0; // ms
    /**
     * Minimum on-screen time: MSG_DUALLENS_DELAY is queued with this delay whenever the overlay
     * appears, and an uncover that arrives before it fires leaves the hide to that message.
     */
    private final int SHOW_TOAST_DURATION_MIN = 500; // ms
    /**
     * Auto-hide delay, used only when FeatureConfig.isDualLensParamNeeded() is false.
     */
    private final int SHOW_TOAST_DURATION_MAX = 5000; // ms
    /**
     * ON and OFF carry hand-cover changes from the camera thread, DELAY ends the minimum display
     * window, and AUTOHIDE ends the maximum one.
     */
    private static final int MSG_DUALLENS_ON = 1000;
    private static final int MSG_DUALLENS_OFF = 1001;
    private static final int MSG_DUALLENS_DELAY = 1002;
    private static final int MSG_DUALLENS_AUTOHIDE = 1003;
    // showToast() flag: show the UI even when the capture UI is not open
    private static final int SHOW_DUALLENS_MANUAL = 1;
    private ISplitPhotoController m_SplitPhotoController; // hide our UI when split photo capture is active
    private IPanoramaController m_PanoramaController; // hide our UI when panorama is active
    private IPanoramaPlusController m_PanoramaPlusController; // hide our UI when panorama plus is active
    RotateRelativeLayout m_LensBlockToastContainer;
    /*-------------- Dual lens --------------*/
    boolean m_IsBlocked;
    /**
     * True while the overlay counts as shown, set even when the container is missing; it stops
     * showLensBlockUI from showing twice and re-queuing its timers.
     */
    boolean m_IsShowingDualLensUI;
    private IManualCaptureController m_ManualCaptureController;
    private ImageView m_IconImageView;
    private TextView m_textView;
    /**
     * Non-null while a showToast caller owns the overlay; every hideLensBlockUI(null) is then
     * ignored until that handle is closed.
     */
    CloseableHandle m_ShowToastHandle;
    /**
     * Set once setupUI has run, even if the base layout was missing, so the view lookup is never
     * retried.
     */
    private boolean m_IsSetupUI;
    /**
     * Shared by the panorama, panorama plus and split capture controllers, whose active flags all
     * map onto onModeActiveChanged.
     */
    private final PropertyChangedListener<Boolean> m_ModeActiveChangedCallback;

    protected DualLensUI(HTCCamera activity) {
        super("Dual-lens block UI", true, activity);
        m_ModeActiveChangedCallback = new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
                onModeActiveChanged(args.newValue);
            }
        };
        setBaseLayoutId(R.layout.dual_lens_ui);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // Remembering the cover lets later capture-UI or mode changes show the overlay again.
            case MSG_DUALLENS_ON:
                m_IsBlocked = true;
                showLensBlockUI(false);
                break;
            case MSG_DUALLENS_OFF:
                m_IsBlocked = false;
                // While the DELAY message is still pending, the hide is left to it; for example, a
                // cover at 0 ms and an uncover at 200 ms keep the overlay up until 500 ms.
                if (!hasMessages(MSG_DUALLENS_DELAY))
                    hideLensBlockUI(null);
                break;
            case MSG_DUALLENS_DELAY:
                // If the lens was covered again within the minimum window, the overlay stays.
                if (!m_IsBlocked)
                    hideLensBlockUI(null);
                break;
            case MSG_DUALLENS_AUTOHIDE:
                // Hides even when still covered; m_IsBlocked stays true, so reopening the capture
                // UI shows the overlay again.
                hideLensBlockUI(null);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();

        final CameraThread cameraThread = getCameraThread();
        final HTCCamera cameraActivity = getCameraActivity();

        // Use CameraThread
        cameraThread.invokeAsync(new Runnable() {
            @Override
            public void run() {
                // The property is read and subscribed on the camera thread, and each change is
                // forwarded to this component's handler as an ON or OFF message.
                cameraThread.isDualLensHandCovered.addChangedCallback(new PropertyChangedListener<Boolean>() {
                    @Override
                    public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
                        if (args.newValue)
                            sendMessage(DualLensUI.this, MSG_DUALLENS_ON, 0, 0, null, 0, true);
                        else sendMessage(DualLensUI.this, MSG_DUALLENS_OFF, 0, 0, null, 0, true);
					}
                });
                // The listener reports only later changes, so a cover already present at
                // registration is sent here as ON.
                if (cameraThread.isDualLensHandCovered.getValue())
                    sendMessage(DualLensUI.this, MSG_DUALLENS_ON, 0, 0, null, 0, true);
            }
        });

        // On camera close the overlay is hidden, the cover state is cleared and all four pending
        // message types are dropped, so a queued ON or timer cannot act afterwards; the hide
        // itself is skipped while a showToast handle is outstanding.
        cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_CAMERA_OPEN, new com.htc.camera.base.PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Object sender, PropertyKey<Boolean> propertyKey, PropertyChangeEventArgs<Boolean> propertyChangeEventArgs) {
                if (!propertyChangeEventArgs.newValue) {
                    hideLensBlockUI(null);
                    m_IsBlocked = false;
                    removeMessages(MSG_DUALLENS_ON);
                    removeMessages(MSG_DUALLENS_OFF);
                    removeMessages(MSG_DUALLENS_DELAY);
                    removeMessages(MSG_DUALLENS_AUTOHIDE);
                }
            }
        });

        // Use Activity
        cameraActivity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
                // Opening the capture UI shows the overlay again only if the lens is still
                // covered; closing always attempts a hide.
                if (args.newValue) {
                    if (m_IsBlocked)
                        showLensBlockUI(false);
                } else hideLensBlockUI(null);
            }
        });
        cameraActivity.cameraMode.addChangedCallback(new PropertyChangedListener<CameraMode>() {
            @Override
            public void onPropertyChanged(Property<CameraMode> property, PropertyChangedEventArgs<CameraMode> args) {
                // Video mode also clears the cover state, and showLensBlockUI refuses Video, so
                // the overlay stays off in that mode.
                if (args.newValue == CameraMode.Video) {
                    hideLensBlockUI(null);
                    m_IsBlocked = false;
                }
            }
        });

        // Other components
        startMonitoringComponent(IManualCaptureController.class);
        // Each controller is handled once in onMonitoredComponentAdded, which subscribes to its
        // active flag.
        startMonitoringComponent(IPanoramaController.class);
        startMonitoringComponent(IPanoramaPlusController.class);
        startMonitoringComponent(ISplitPhotoController.class);

        // The view lookup runs last; setupUI returns early on a repeat call.
        setupUI();
    }

    @Override
    protected void onEnteringFakeUIRotation(UIRotation oldRotation, UIRotation newRotation) {
        // During a fake rotation the overlay is held at the old rotation.
        if (m_IsShowingDualLensUI && m_LensBlockToastContainer != null)
            m_LensBlockToastContainer.setRotation(oldRotation);
    }

    @Override
    protected void onExitingFakeUIRotation(UIRotation oldRotation, UIRotation newRotation) {
        // Leaving a fake rotation replays a normal rotation change, so the overlay picks up the
        // current rotation.
        onUIRotationChanged(oldRotation, newRotation);
    }

    /**
     * Any blocking mode becoming active hides the overlay; when it ends, the overlay returns only
     * if the lens is still covered.
     */
    final void onModeActiveChanged(boolean isActive) {
        if (isActive)
            hideLensBlockUI(null);
        else if (m_IsBlocked)
            showLensBlockUI(false);
    }

    @Override
    protected void onUIRotationChanged(UIRotation oldRotation, UIRotation newRotation) {
        // Hides the overlay, then in the callback applies the current rotation and shows it again;
        // the flag is checked a second time because a hide may have happened in between.
        if (m_IsShowingDualLensUI)
            showUI(m_LensBlockToastContainer, false, true, new Runnable() {
                @Override
                public void run() {
                    if (m_IsShowingDualLensUI) {
                        m_LensBlockToastContainer.setRotation(getUIRotation());
                        showUI(m_LensBlockToastContainer, true, false);
                    }
                }
            });
    }

    @Override
    protected void onMonitoredComponentAdded(Component component) {
        // Manual capture exposes a PropertyKey-based property, so it needs its own listener
        // instead of m_ModeActiveChangedCallback.
        if (component instanceof IManualCaptureController) {
            m_ManualCaptureController = (IManualCaptureController) component;
            m_ManualCaptureController.addPropertyChangedCallback(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED, new com.htc.camera.base.PropertyChangedListener<Boolean>() {
                @Override
                public void onPropertyChanged(Object sender, PropertyKey<Boolean> propertyKey, PropertyChangeEventArgs<Boolean> propertyChangeEventArgs) {
                    onModeActiveChanged(propertyChangeEventArgs.newValue);
                }
            });
            // A mode that is already active raises no change event, so the overlay is hidden here
            // directly.
            if (m_ManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED))
                hideLensBlockUI(null);
            // One instance of each controller is enough, so monitoring of that type stops after
            // the first one.
            stopMonitoringComponent(IManualCaptureController.class);
        } else if (component instanceof IPanoramaController) {
            m_PanoramaController = (IPanoramaController) component;
            m_PanoramaController.isPanoramaActive.addChangedCallback(m_ModeActiveChangedCallback);
            if (m_PanoramaController.isPanoramaActive.getValue())
                hideLensBlockUI(null);
            stopMonitoringComponent(IPanoramaController.class);
        } else if (component instanceof IPanoramaPlusController) {
            m_PanoramaPlusController = (IPanoramaPlusController) component;
            m_PanoramaPlusController.isPanoramaPlusActive.addChangedCallback(m_ModeActiveChangedCallback);
            if (m_PanoramaPlusController.isPanoramaPlusActive.getValue())
                hideLensBlockUI(null);
            stopMonitoringComponent(IPanoramaPlusController.class);
        } else if (component instanceof ISplitPhotoController) {
            m_SplitPhotoController = (ISplitPhotoController) component;
            m_SplitPhotoController.isSplitCaptureActive.addChangedCallback(m_ModeActiveChangedCallback);
            if (m_SplitPhotoController.isSplitCaptureActive.isTrue())
                hideLensBlockUI(null);
            stopMonitoringComponent(ISplitPhotoController.class);
        }

        super.onMonitoredComponentAdded(component);
    }

    private void setupUI() {
        if (m_IsSetupUI) {
            LOG.W(TAG, "setupUI() - UI already setup");
            return;
        }

        // The base layout is cast to RotateRelativeLayout so the rotation calls can be applied to
        // it.
        m_LensBlockToastContainer = (RotateRelativeLayout) getBaseLayout();
        if (m_LensBlockToastContainer != null) {
            m_IconImageView = (ImageView) m_LensBlockToastContainer.findViewById(R.id.dual_lens_m_textView);
            m_textView = (TextView) m_LensBlockToastContainer.findViewById(R.id.dual_lens_text_view);
        } else {
            // Both views stay null, and showToast then logs instead of setting the icon and text.
            LOG.E(TAG, "setupUI() - cannot find base layout, unable to initialize icon and string");
        }

        m_IsSetupUI = true;
    }

    final void showLensBlockUI(boolean isManual) {
        // Shows only when the overlay is not already showing, the capture UI is open or the call
        // is manual, no manual, panorama, panorama plus or split capture mode is active, and the
        // mode is not Video.
        if (!m_IsShowingDualLensUI&&
                (getCameraActivity().isCaptureUIOpen.getValue() || isManual) &&
                (m_ManualCaptureController == null || !m_ManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED)) &&
                (m_PanoramaController == null || !m_PanoramaController.isPanoramaActive.getValue()) &&
                (m_PanoramaPlusController == null || !m_PanoramaPlusController.isPanoramaPlusActive.getValue()) &&
                (m_SplitPhotoController == null || !m_SplitPhotoController.isSplitCaptureActive.isTrue()) &&
                !getCameraActivity().cameraMode.equals(CameraMode.Video)) {
            // Set even if the container is missing.
            m_IsShowingDualLensUI = true;
            if (m_LensBlockToastContainer != null) {
                showUI(m_LensBlockToastContainer, true, true);
                m_LensBlockToastContainer.setRotation(getUIRotation());
            }
            // Starts the minimum display window that the OFF case in handleMessage checks.
            sendMessage(this, MSG_DUALLENS_DELAY, 0, 0, null, SHOW_TOAST_DURATION_MIN, true);

            // The 5000 ms auto-hide is queued only when the dual-lens parameter is not needed.
            if (!FeatureConfig.isDualLensParamNeeded()) {
                sendMessage(this, MSG_DUALLENS_AUTOHIDE, 0, 0, null, SHOW_TOAST_DURATION_MAX, true);
            }
        }
    }

    @Override
    public CloseableHandle showToast(int textId, int imageId, int duration) {
        LOG.V(TAG, "showToast()");
        threadAccessCheck();

        // Only one owner at a time: a second call gets null until the first handle closes.
        if (m_ShowToastHandle != null) {
            LOG.W(TAG, "showToast() - m_ShowToastHandle != null, skip show toast process");
            return null;
        }

        // Holding this handle makes hideLensBlockUI ignore the null-handle hides that come from
        // cover, mode and camera events.
        m_ShowToastHandle = new CloseableHandle("DualLensUI.showToast") {
            @Override
            protected void onClose(int reason) {
                // The handle is released whether or not the warning was still showing, so later
                // showToast() calls can show again.
                hideLensBlockUI(m_ShowToastHandle);
                m_ShowToastHandle = null;
            }
        };

        if (m_LensBlockToastContainer != null) {
            if (m_IconImageView != null)
                m_IconImageView.setImageResource(imageId);
            else LOG.W(TAG, "showToast() - cannot find image view, unable to change icon");
            if (m_textView != null)
                m_textView.setText(textId);
            else LOG.W(TAG, "showToast() - cannot find text view, unable to change text");
        } else {
            LOG.E(TAG, "showToast() - cannot find base layout, unable to initialize icon and string");
        }

        // Bit 0 of duration is the manual flag: 1 or 3 shows even with the capture UI closed,
        // while 0 or 2 does not. The handle is returned even when the show conditions fail.
        showLensBlockUI((duration & SHOW_DUALLENS_MANUAL) != 0);

        return m_ShowToastHandle;
    }

    final boolean hideLensBlockUI(CloseableHandle handle) {
        // A null handle matches only when no toast owns the overlay; for example, after showToast,
        // an OFF message's hideLensBlockUI(null) returns false and the overlay stays.
        if (m_ShowToastHandle != handle) {
            LOG.W(TAG, "hideLensBlockUI() - handle doesn't match, skip process");
            return false;
        }

        if (m_IsShowingDualLensUI) {
            m_IsShowingDualLensUI = false;
            // Only AUTOHIDE is cancelled; a pending DELAY later finds nothing showing and its hide
            // returns false.
            showUI(m_LensBlockToastContainer, false, false);
            removeMessages(MSG_DUALLENS_AUTOHIDE);
            return true;
        }

        // Already hidden, so there was nothing to hide.
        return false;
    }
}
