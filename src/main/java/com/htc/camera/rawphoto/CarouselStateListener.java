/*
 * Hides the introduction dialog when the switch-camera carousel is opening or open during raw
 * photo mode. It uses the base property API with sender and key, unlike the camera menu listener,
 * but applies the same rule.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.UIState;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertyChangedListener;

class CarouselStateListener implements PropertyChangedListener<UIState> {

    final RawPhotoUI owner;

    CarouselStateListener(RawPhotoUI owner) {
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(Object sender, PropertyKey<UIState> key,
            PropertyChangeEventArgs<UIState> args) {
        if (owner.getProperty(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED) &&
                (args.newValue == UIState.Opened || args.newValue == UIState.Opening)) {
            owner.hideIntroductionDialog();
        }
    }

}
