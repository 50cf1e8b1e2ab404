/*
 * On a scene change, recomputes the auto face capture state. If the preview is running, it also
 * restarts voice capture by aborting the current HFM session, reserving the service again and
 * requesting listening with 10403. Before the preview starts, only the state is updated.
 */
package com.htc.camera.component;

import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$24 implements PropertyChangedListener<EffectBase> {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$24(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onPropertyChanged(Property<EffectBase> property, PropertyChangedEventArgs<EffectBase> eventArgs) {
        LOG.V(this.ui.TAG, "currentScene:" + eventArgs.newValue);
        this.ui.updateAutoFaceCaptureState();
        if (this.ui.getCameraActivity().isPreviewStarted.getValue().booleanValue()) {
            // Without a client the abort is skipped, but the reservation and the listening request
            // still run.
            if (this.ui.mHFMClient != null) {
                Handle handle = new Handle("VoiceCaptureAbort");
                this.ui.m_VoiceCaptureHandles.add(handle);
                this.ui.mHFMClient.abort();
            }
            this.ui.reserveHFMService(true);
            this.ui.sendMessage(this.ui, 10403, 0, 0, null, true);
        }
    }
}
