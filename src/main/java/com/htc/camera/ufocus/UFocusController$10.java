/*
 * Sets UFocus-related camera parameters when the camera's parameters are set up before preview.
 * With UFocus active, it either turns stereo refocus on and zsd mode off, or calls enableDualLens
 * with false, depending on which lens check the controller passes. With UFocus inactive, it sets
 * the dual-lens parameter to false only where the feature config asks for it.
 */
package com.htc.camera.ufocus;

import com.htc.camera.CameraController;
import com.htc.camera.CameraParamsSetupEventArgs;
import com.htc.camera.FeatureConfig;
import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class UFocusController$10 implements EventHandler<CameraParamsSetupEventArgs> {
    final /*synthetic*/ UFocusController uFocusController;

    UFocusController$10(UFocusController ufocuscontroller) {
        this.uFocusController = ufocuscontroller;
    }

    @Override
    public void onEventReceived(Event<CameraParamsSetupEventArgs> event, Object sender, CameraParamsSetupEventArgs e) {
        CameraController controller = e.cameraController;
        // With a null controller, no parameter is touched; the handler only logs an error.
        if (controller != null) {
            if (this.uFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE).booleanValue()) {
                // The MTK check comes first, so if both lens checks were true only this branch
                // would run.
                if (this.uFocusController.isDualLensMTK()) {
                    LOG.V(this.uFocusController.TAG, "Set refocus parameter");
                    controller.setCameraParameter("stereo-image-refocus", "on");
                    LOG.V(this.uFocusController.TAG, "Switch to non zsd mode");
                    controller.setCameraParameter("zsd-mode", "off");
                    // Only this branch reports a parameter change to the event args. The other
                    // branches set or delegate parameters without calling notifyParameterChanged.
                    e.notifyParameterChanged();
                } else if (this.uFocusController.isDualLensOrignal()) {
                    this.uFocusController.enableDualLens(controller, false);
                }
            } else if (FeatureConfig.isDualLensParamNeeded()) {
                LOG.V(this.uFocusController.TAG, "Disable dual-lens before starting preview");
                controller.setCameraParameter("enable-dual-lens", "false");
            }
        } else {
            LOG.E(this.uFocusController.TAG, "Camera controller is null, cannot set related parameter before starting preview");
        }
    }
}
