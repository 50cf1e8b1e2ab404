package com.htc.camera.ufocus;

import com.htc.camera.AutoFocusComponent;
import com.htc.camera.CameraController;
import com.htc.camera.LOG;

class UFocusController$11 implements CameraController.AutoFocusCallback {
    final /*synthetic*/ AutoFocusComponent.AutoFocusCallback val$callback;
    final /*synthetic*/ UFocusController this$0;

    UFocusController$11(UFocusController ufocuscontroller, AutoFocusComponent.AutoFocusCallback autofocuslistener) {
        this.this$0 = ufocuscontroller;
        this.val$callback = autofocuslistener;
    }

    @Override
    public void onAutoFocus(boolean success, CameraController camera) {
        // The UI message is sent before the result is logged and before the listener is called,
        // whether focus succeeded or failed.
        this.this$0.sendMessage(this.this$0.m_UI, 10017);
        LOG.W(this.this$0.TAG, "onAutoFocus() - success = " + success);
        // The outer controller, not the camera, is passed on as the source of the result.
        this.val$callback.onAutoFocusFinished(this.this$0, success);
    }
}
