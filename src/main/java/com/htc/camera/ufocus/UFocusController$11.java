/*
 * Wraps a caller's auto-focus callback. When the camera finishes focusing, it first sends message
 * 10017 to the controller's m_UI target, logs the result, and then passes success on to the
 * caller, with the controller as the source.
 */
package com.htc.camera.ufocus;

import com.htc.camera.AutoFocusComponent;
import com.htc.camera.CameraController;
import com.htc.camera.LOG;

class UFocusController$11 implements CameraController.AutoFocusCallback {
    final /*synthetic*/ AutoFocusComponent.AutoFocusCallback callback;
    final /*synthetic*/ UFocusController uFocusController;

    UFocusController$11(UFocusController ufocuscontroller, AutoFocusComponent.AutoFocusCallback autofocuslistener) {
        this.uFocusController = ufocuscontroller;
        this.callback = autofocuslistener;
    }

    @Override
    public void onAutoFocus(boolean success, CameraController camera) {
        // The message goes out on both success and failure, and before the caller is notified.
        this.uFocusController.sendMessage(this.uFocusController.m_UI, 10017);
        LOG.W(this.uFocusController.TAG, "onAutoFocus() - success = " + success);
        this.callback.onAutoFocusFinished(this.uFocusController, success);
    }
}
