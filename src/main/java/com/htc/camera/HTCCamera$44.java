/*
 * Property listener that queues every property change through the activity's invokeAsync instead
 * of handling it in the notifying call, wrapping each change in a Runnable.
 */
package com.htc.camera;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class HTCCamera$44 implements PropertyChangedListener {
    final /* synthetic */ HTCCamera this$0;

    HTCCamera$44(HTCCamera this$0) {
        this.this$0 = this$0;
    }

    public void onPropertyChanged(Property property, PropertyChangedEventArgs e) {
        this.this$0.invokeAsync(new HTCCamera$44$1(this, property, e));
    }
}
