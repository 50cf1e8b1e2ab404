/*
 * Capture mode that turns on dual-camera preview by flagging itself as a dual-camera mode and
 * driving the IDualCameraController component on enter and exit. The controller is looked up
 * lazily through the component manager. If it is not available when the mode is entered, m_Retry
 * is set. The activity's "normal components initialized" property callback then links and replays
 * the enter. A separate preview-started callback checks hardware support once the camera
 * controller exists and releases the mode when split capture is supported or dual camera is not.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraController;
import com.htc.camera.CameraSettings;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

public class DualCaptureMode extends CaptureMode {

    /**
     * Set by onEnter and cleared by onExit, so a delayed link only replays enter while the mode is
     * still active.
     */
    boolean m_IsEnter;
    /**
     * True when onEnter could not find the controller component; the components-initialized
     * callback consumes it.
     */
    boolean m_Retry;
    /**
     * Null until linkToComponent finds the component; once found it is kept and not looked up
     * again.
     */
    IDualCameraController m_UI;



    public DualCaptureMode(HTCCamera cameraActivity, String key) {
        super("Dual Capture Mode", cameraActivity, key);
        this.initialize(cameraActivity);
    }

    public DualCaptureMode(DualCaptureMode source, String key) {
        super(source, key);
        this.initialize(this.getCameraActivity());
    }



    /**
     * Returns false only when the camera controller does not exist yet, which keeps the preview
     * callback registered for another try. Every other path, including the ones that release the
     * mode, returns true.
     */
    final boolean checkSupportState() {
        if (FeatureConfig.isSplitCaptureModeSupported()) {
            LOG.W(TAG, "checkSupportState() - Split-capture is supported, release dual-capture mode");
            this.release();
            return true;
        }

        CameraController cameraController = getCameraThread().getCameraController();
        if (cameraController == null)
            return false;

        if (!cameraController.isDualCameraSupported()) {
            LOG.W(TAG, "checkSupportState() - Dual-capture is not supported");
            this.release();
            return true;
        }

        return true;
    }
    @Override
    public DualCaptureMode clone(String key) {
        return new DualCaptureMode(this, key);
    }
    @Override
    public String getDescription() {
        return this.getCameraActivity().getString(R.string.default_capture_mode_dual_capture_description);
    }
    @Override
    public String getDisplayName() {
        return this.getCameraActivity().getString(R.string.default_capture_mode_dual_capture);
    }
    @Override
    public int getImageResourceId(ImageUsage imageUsage) {
        switch (imageUsage) {
            case BANNER_BACKGROUND:
                return R.drawable.default_capture_mode_dual_capture_banner;
        }
        return 0;
    }
    private void initialize(HTCCamera cameraActivity) {
        // Both flags are set under this mode's owner key. onEnter and onExit of other modes read
        // isDualCameraMode to decide whether the switch needs enter or exit.
        isDualCameraMode.setValue(propertyOwnerKey, true);
        use3DPreviewRendering.setValue(propertyOwnerKey, true);

        cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_NORMAL_COMPONENTS_INITIALIZED, new com.htc.camera.base.PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) {
                if (e.newValue) {
                    if (m_Retry) {
                        if (linkToComponent()) {
                            if (m_IsEnter)
                                m_UI.enter(getCameraActivity().isPreviewStarted.getValue() ? 0 : 1);
                        }
                        // Cleared even when linking fails again, so only one deferred attempt is
                        // made per failed enter.
                        m_Retry = false;
                    }
                }
            }
        });
        // The callback is removed again once checkSupportState reaches a decision.
        cameraActivity.isPreviewStarted.addChangedCallback(m_IsPreviewStartedChangedCallback);
    }
    @Override
    protected CameraSettings onCreateCustomSettings(String key) {
        // A null key falls back to "dualcapture", so settings are stored apart from other modes
        // unless a clone supplies its own key.
        return new CameraSettings(this.getCameraActivity(), (key == null) ? "dualcapture" : key);
    }
    /**
     * Returns true if the component is already cached or was just found; returns false when the
     * component manager has no such component.
     */
    final boolean linkToComponent() {
        if (m_UI == null) {
            m_UI = this.getCameraActivity().getComponentManager().getComponent(IDualCameraController.class);
            return (m_UI != null);
        }
        return true;
    }
    final PropertyChangedListener<Boolean> m_IsPreviewStartedChangedCallback = new PropertyChangedListener<Boolean>() {
        @Override
        public void onPropertyChanged(Property<Boolean> source, PropertyChangedEventArgs<Boolean> e) {
            if (e.newValue) {
                if (checkSupportState()) {
                    // Removing itself here means the support check runs only until it first gets a
                    // camera controller.
                    getCameraActivity().isPreviewStarted.removeChangedCallback(this);
                }
            }
        }
    };
    @Override
    protected boolean onEnter(CaptureMode previousMode, int flags) {
        if (this.linkToComponent()) {
            m_UI.setCaptureStyle(IDualCameraController.CaptureStyle.Normal);
            // When the previous mode was already a dual-camera mode, the controller is not entered
            // again; only the capture style is reset to Normal.
            if (previousMode == null || !previousMode.isDualCameraMode.getValue()) {
                // Only bit 0 of the incoming flags is forwarded. For example, flags 3 becomes 1
                // and flags 2 becomes 0.
                int enterFlags = ((flags & 1) != 0) ? 1 : 0;
                m_UI.enter(enterFlags);
            } else {
                LOG.V(TAG, "onEnter() - No need to enter dual-camera mode");
            }
        } else {
            LOG.W(TAG, "onEnter() - Cannot link to component, link later");
            m_Retry = true;
        }

        // Entering counts as successful even when linking was deferred.
        return (m_IsEnter = true);
    }
    @Override
    protected void onExit(CaptureMode nextMode, int flags) {
        // m_UI stays null if the link never succeeded; then there is nothing to exit.
        if (m_UI != null && m_UI.isDualCameraEnabled.getValue() && (nextMode == null || !nextMode.isDualCameraMode.getValue())) {
            // Bit 1 of the incoming flags maps to 65536. For example, flags 2 gives 65536 and
            // flags 1 gives 0.
            int exitFlags = ((flags & 2) != 0) ? 65536 : 0;
            m_UI.exit(exitFlags);
        } else {
            LOG.V(TAG, "onExit() - No need to exit dual-camera mode");
        }
        // Resetting both flags also cancels any pending deferred enter.
        m_IsEnter = m_Retry = false;
    }
}
