/*
 * Reacts to the Full HD overheating flag. When it becomes true during a recording, the handler
 * stops the video, lifts the recording's capture UI block and tells the user through a toast. A
 * false value, or no current video capture handle, leaves everything as it is.
 */
package com.htc.camera;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;

class OverheatingRecordingFullHdListener implements PropertyChangedListener<Boolean> {

    OverheatingRecordingFullHdListener(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
        if (this.camera.mCurrentVideoCaptureHandle != null && args.newValue) {
            this.camera.mCameraThread.stopVideoRecording(this.camera.mCurrentVideoCaptureHandle, false, true);
            this.camera.mCaptureUIBlockManager.unblockCaptureUI(this.camera.mRecordingBlockHandle);
            // The handle is nulled once its block is released, so the field no longer points at a
            // released block.
            this.camera.mRecordingBlockHandle = null;

            ToastComponent toastComponent = this.camera.mComponentManager.getComponent(ToastComponent.class);
            if (toastComponent != null) {
                toastComponent.showToast(R.string.stop_recording_due_to_overheating);
            } else {
                // When no ToastComponent is registered, only a warning is logged; stopping and
                // unblocking have already happened.
                LOG.W("HTCCamera", "triggerRecord() -canTriggerFullHDRecord() is false - No IToastManager interface");
            }
        }
    }

    private final HTCCamera camera;
}
