/*
 * Burst-state listener that calls onZoeCameraStopped when a burst stop completes, that is, when
 * the state moves from StoppingBurstShots to Ready or Unavailable.
 */
package com.htc.camera.zoe;

import com.htc.camera.burst.BurstCameraState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ZoeController$21 implements PropertyChangedListener<BurstCameraState> {
    final ZoeController zoeController;

    ZoeController$21(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onPropertyChanged(Property<BurstCameraState> sender, PropertyChangedEventArgs<BurstCameraState> e) {
        // Other transitions are ignored, for example Ready to Unavailable, or reaching Ready from
        // a state other than StoppingBurstShots.
        if (e.oldValue == BurstCameraState.StoppingBurstShots && (e.newValue == BurstCameraState.Ready || e.newValue == BurstCameraState.Unavailable)) {
            this.zoeController.onZoeCameraStopped();
        }
    }
}
