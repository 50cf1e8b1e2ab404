/*
 * Recording-state listener that forwards every new recording state to the UI handler m_UI as
 * message 10022. Both integer arguments are zero and the new state is the payload.
 */
package com.htc.camera.zoe;

import com.htc.camera.RecordingState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ZoeController$16 implements PropertyChangedListener<RecordingState> {
    final ZoeController zoeController;

    ZoeController$16(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onPropertyChanged(Property<RecordingState> sender, PropertyChangedEventArgs<RecordingState> e) {
        this.zoeController.sendMessage(this.zoeController.m_UI, 10022, 0, 0, e.newValue);
    }
}
