package com.htc.camera;

import android.hardware.Camera;

/**
 * Delivers the autofocus result once to the registered controller callback.
 */
class CameraController$11
    implements Camera.AutoFocusCallback
{
    final CameraController this$0;

    CameraController$11(CameraController controller)
    {
        this$0 = controller;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        // The focus distance is marked stale after any autofocus result, even when no callback is
        // registered.
        this$0.mNeedUpdateFocusDistance = true;
        if(this$0.mAutoFocusCallback != null)
        {
            CameraController.AutoFocusCallback autofocuscallback = this$0.mAutoFocusCallback;
            // The callback is cleared before it is invoked, so it fires once and may register a
            // new callback.
            this$0.mAutoFocusCallback = null;
            autofocuscallback.onAutoFocus(success, this$0);
        }
    }
}
