/*
 * Listener for a RecordingLimitState property that defers each change through invokeAsync. Only
 * the change arguments are kept, because the property itself is not used downstream.
 */
package com.htc.camera;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class HTCCamera$45 implements PropertyChangedListener<RecordingLimitState> {
    final /* synthetic */ HTCCamera this$0;

    HTCCamera$45(HTCCamera this$0) {
        this.this$0 = this$0;
    }

    public void onPropertyChanged(Property<RecordingLimitState> property, PropertyChangedEventArgs<RecordingLimitState> e) {
        this.this$0.invokeAsync(new HTCCamera$45$1(this, e));
    }
}
