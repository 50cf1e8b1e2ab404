package com.htc.camera.component;

import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;

class CameraMenuUI$3 implements View.OnClickListener {
    final CameraMenuUI this$0;
    
    CameraMenuUI$3(final CameraMenuUI this$0) {
        this.this$0 = this$0;
    }
    
    public void onClick(final View view) {
        final HTCCamera cameraActivity = this$0.getCameraActivity();
        // Autofocus is cancelled before the UI-blocked check, so it happens even when the menu
        // does not open.
        cameraActivity.cancelAutoFocus();
        if (!(boolean)cameraActivity.isCaptureUIBlocked.getValue()) {
            this$0.openCameraMenuUI();
        }
        else {
            LOG.W(this$0.TAG, "onClick() - Capture UI is blocked");
        }
    }
}
