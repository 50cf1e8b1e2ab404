/*
 * Stops an active video recording when the watched overheating flag turns true. It then releases
 * the recording's capture UI block and shows an overheating toast. Nothing happens when the flag
 * becomes false or when no video capture handle is held.
 */
package com.htc.camera;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;

/**
 * For 4K2K overheating
 */
class OverheatingRecording4K2KListener implements PropertyChangedListener<Boolean> {

    OverheatingRecording4K2KListener(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
        if (this.camera.mCurrentVideoCaptureHandle != null && args.newValue) {
            this.camera.mCameraThread.stopVideoRecording(this.camera.mCurrentVideoCaptureHandle, false, true);
            this.camera.mCaptureUIBlockManager.unblockCaptureUI(this.camera.mRecordingBlockHandle);
            // Cleared after unblocking so the field no longer refers to a block that has already
            // been released.
            this.camera.mRecordingBlockHandle = null;

            ToastComponent toastComponent = this.camera.mComponentManager.getComponent(ToastComponent.class);
            if (toastComponent != null) {
                toastComponent.showToast(R.string.stop_recording_due_to_overheating);
            } else {
                // Without a ToastComponent the recording is still stopped; only the user message
                // is replaced by a log warning.
                LOG.W("HTCCamera", "triggerRecord() -canTrigger4K2KRecord() is false - No IToastManager interface");
            }
        }
    }

    private final HTCCamera camera;
}
