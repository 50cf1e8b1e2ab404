/*
 * Cancels autofocus, then opens the camera menu unless the capture UI is blocked, in which case it
 * only logs a warning.
 */
package com.htc.camera.component;

import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;

class CameraMenuUI$3 implements View.OnClickListener {
    final CameraMenuUI cameraMenuUI;
    
    CameraMenuUI$3(final CameraMenuUI cameraMenuUI) {
        this.cameraMenuUI = cameraMenuUI;
    }
    
    public void onClick(final View view) {
        final HTCCamera cameraActivity = cameraMenuUI.getCameraActivity();
        // Autofocus is cancelled even when the menu then stays closed.
        cameraActivity.cancelAutoFocus();
        if (!(boolean)cameraActivity.isCaptureUIBlocked.getValue()) {
            cameraMenuUI.openCameraMenuUI();
        }
        else {
            LOG.W(cameraMenuUI.TAG, "onClick() - Capture UI is blocked");
        }
    }
}
