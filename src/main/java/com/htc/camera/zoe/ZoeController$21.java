package com.htc.camera.zoe;

import com.htc.camera.burst.BurstCameraState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ZoeController$21 implements PropertyChangedListener<BurstCameraState> {
    final ZoeController this$0;

    ZoeController$21(ZoeController this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onPropertyChanged(Property<BurstCameraState> sender, PropertyChangedEventArgs<BurstCameraState> e) {
        // Zoe capture counts as stopped only when leaving StoppingBurstShots for Ready or
        // Unavailable.
        if (e.oldValue == BurstCameraState.StoppingBurstShots && (e.newValue == BurstCameraState.Ready || e.newValue == BurstCameraState.Unavailable)) {
            this.this$0.onZoeCameraStopped();
        }
    }
}
