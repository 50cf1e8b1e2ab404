package com.htc.camera;

import android.hardware.Camera;

 /**
  * Forwards autofocus move events; the focus distance is marked stale only while a listener is
  * registered.
  */
 class CameraController$2
    implements Camera.AutoFocusMoveCallback
{
    final CameraController this$0;

    CameraController$2(CameraController controller)
    {
        this$0 = controller;
    }

    @Override
    public void onAutoFocusMoving(boolean moving, Camera camera)
    {
        if(this$0.mAutoFocusMoveCallback != null)
        {
            this$0.mNeedUpdateFocusDistance = true;
            this$0.mAutoFocusMoveCallback.onAutoFocusMoving(moving, this$0);
        }
    }
}
