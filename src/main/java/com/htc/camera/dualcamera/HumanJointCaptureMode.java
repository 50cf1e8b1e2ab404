/*
 * Variant of DualCaptureMode that sets the human-joint style on its UI when entered, reads its
 * name and description from resources, and keeps its settings under its own key. clone builds a
 * copy holding a new key.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.capturemode.CaptureMode;

/**
 * Dual-camera capture mode that takes the picture in the human-joint capture style.
 */
public class HumanJointCaptureMode extends DualCaptureMode {

    public HumanJointCaptureMode(HTCCamera cameraActivity) {
        this(cameraActivity, null);
    }

    public HumanJointCaptureMode(HTCCamera cameraActivity, String key) {
        super(cameraActivity, key);
    }

    public HumanJointCaptureMode(HumanJointCaptureMode source, String key) {
        super(source, key);
    }

    @Override
    public HumanJointCaptureMode clone(String key) {
        return new HumanJointCaptureMode(this, key);
    }
    @Override
    public String getDescription() {
        return this.getCameraActivity().getString(R.string.default_capture_mode_human_joint_capture_description);
    }
    @Override
    public String getDisplayName() {
        return this.getCameraActivity().getString(R.string.default_capture_mode_human_joint_capture);
    }
    @Override
    protected CameraSettings onCreateCustomSettings(String key) {
        // For example, a null key uses the store named humanjoint, while the key hj2 uses hj2.
        return new CameraSettings(this.getCameraActivity(), (key == null) ? "humanjoint" : key);
    }
    /**
     * Same as the dual-capture entry, with the human-joint capture style.
     */
    @Override
    protected boolean onEnter(CaptureMode previousMode, int flags) {
        if (this.linkToComponent()) {
            m_UI.setCaptureStyle(IDualCameraController.CaptureStyle.HumanJoint);
            // The UI is entered only when coming from no mode or from a non-dual mode; switching
            // between dual modes keeps the UI and changes only the style. Only bit 0 of flags is
            // passed on.
            if (previousMode == null || !previousMode.isDualCameraMode.getValue())
                m_UI.enter(flags & 1);
        } else {
            LOG.W(TAG, "onEnter() - Cannot link to component, link later");
            // On failure it only records m_Retry, and still sets m_IsEnter and returns true, as in
            // the linked case.
            m_Retry = true;
        }
        return (m_IsEnter = true);
    }
}
