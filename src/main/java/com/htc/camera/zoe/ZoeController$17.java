/*
 * Taking-picture-state listener that forwards every new state, without filtering, to the UI
 * handler m_UI as message 10023. Both integer arguments are zero and the new state is the payload.
 */
package com.htc.camera.zoe;

import com.htc.camera.TakingPictureState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ZoeController$17 implements PropertyChangedListener<TakingPictureState> {
    final ZoeController zoeController;

    ZoeController$17(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onPropertyChanged(Property<TakingPictureState> sender, PropertyChangedEventArgs<TakingPictureState> e) {
        this.zoeController.sendMessage(this.zoeController.m_UI, 10023, 0, 0, e.newValue);
    }
}
