/*
 * Pauses and resumes voice capture around video recording. Starting aborts the HFM session if a
 * client exists, and Ready requests listening again with 10403 and shows the voice command toast.
 * Other recording states are only logged.
 */
package com.htc.camera.component;

import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.RecordingState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$23 implements PropertyChangedListener<RecordingState> {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$23(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onPropertyChanged(Property<RecordingState> property, PropertyChangedEventArgs<RecordingState> eventArgs) {
        LOG.V(this.ui.TAG, "recordingState:" + eventArgs.newValue);
        switch (eventArgs.newValue) {
            case Starting:
                if (this.ui.mHFMClient != null) {
                    // The handle is pushed only together with an abort, so each entry matches one
                    // abort completion that onAbortComplete will pop.
                    Handle handle = new Handle("VoiceCaptureAbort");
                    this.ui.m_VoiceCaptureHandles.add(handle);
                    this.ui.mHFMClient.abort();
                    return;
                }
                return;
            case Ready:
                this.ui.sendMessage(this.ui, 10403, 0, 0, null, true);
                this.ui.showVoiceCommandToast(true);
                return;
            default:
                return;
        }
    }
}
