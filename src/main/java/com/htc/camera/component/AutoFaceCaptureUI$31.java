/*
 * Passes each new list of tracked objects to the owner's checkFaceStable. It does this only while
 * auto face capture is enabled and the activity's takingPictureState is Ready or Starting.
 */
package com.htc.camera.component;

import com.htc.camera.ObjectTrackingInfo;
import com.htc.camera.TakingPictureState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.util.List;

class AutoFaceCaptureUI$31 implements PropertyChangedListener<List<ObjectTrackingInfo>> {
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$31(AutoFaceCaptureUI ui) {
        owner = ui;
    }

    @Override
    public void onPropertyChanged(Property<List<ObjectTrackingInfo>> property,
            PropertyChangedEventArgs<List<ObjectTrackingInfo>> args) {
        // Updates that arrive in any other picture state, or while auto capture is off, are
        // dropped rather than queued.
        if(owner.isAutoFaceCaptureEnabled()
                && (owner.getCameraActivity().takingPictureState.isValueEquals(TakingPictureState.Ready)
                    || owner.getCameraActivity().takingPictureState.isValueEquals(TakingPictureState.Starting))){
            owner.checkFaceStable(args.newValue);
        }
    }
}
