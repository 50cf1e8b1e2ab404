/*
 * Handles the Back key during the second capture of an active split take when the preview has
 * started.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.CameraPreviewState;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.KeyEventArgs;

class SplitPhotoUI$18
        implements EventHandler<KeyEventArgs>
{
    final SplitPhotoUI splitPhotoUI;
    final HTCCamera cameraActivity;

    SplitPhotoUI$18(SplitPhotoUI splitPhotoUI, HTCCamera cameraActivity)
    {
        this.splitPhotoUI = splitPhotoUI;
        this.cameraActivity = cameraActivity;
    }

    @Override
    public void onEventReceived(Event<KeyEventArgs> sender, Object eventSource, KeyEventArgs e)
    {
        // keyCode 4 is Android's KEYCODE_BACK; in any other state or preview condition the key
        // passes through untouched.
        if ((this.splitPhotoUI.isSplitCaptureActive.getValue().booleanValue()) && (e.keyCode == 4) && (this.splitPhotoUI.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE) == ISplitPhotoController.SplitPhotoState.NextCaptureReady) && (this.cameraActivity.getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTED))
        {
            LOG.V(this.splitPhotoUI.TAG, "initializeOverride() - Back key");
            // The take is cancelled in this order: cover the preview, stop the GL animation, end
            // the take, refresh the panels, restart the preview, then mark the key handled.
            this.splitPhotoUI.showPreviewCover();
            this.splitPhotoUI.setGLAnimationState(SplitPhotoUI.AnimationState.NotDraw);
            this.splitPhotoUI.endTakingSplitPhoto();
            this.splitPhotoUI.onPanelInfosChanged();
            this.cameraActivity.restartPreview();
            e.setHandled();
        }
    }
}
