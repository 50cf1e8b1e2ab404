/*
 * Holds one property change, meaning the property and its change arguments, and replays it into
 * the activity's onCameraThreadPropertyChanged when invokeAsync executes it.
 */
package com.htc.camera;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;

class HTCCamera$44$1 implements Runnable {
    final /* synthetic */ HTCCamera$44 this$1;
    final /* synthetic */ PropertyChangedEventArgs e;
    final /* synthetic */ Property property;

    HTCCamera$44$1(HTCCamera$44 this$1, Property property, PropertyChangedEventArgs propertyChangedEventArgs) {
        this.this$1 = this$1;
        this.property = property;
        this.e = propertyChangedEventArgs;
    }

    public void run() {
        this.this$1.this$0.onCameraThreadPropertyChanged(this.property, this.e);
    }
}
