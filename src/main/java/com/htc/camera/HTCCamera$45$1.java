/*
 * Passes the new recording-limit state from one change to the activity's
 * onRecordingLimitStateChanged when run.
 */
package com.htc.camera;

import com.htc.camera.property.PropertyChangedEventArgs;

class HTCCamera$45$1 implements Runnable {
    final /* synthetic */ HTCCamera$45 this$1;
    final /* synthetic */ PropertyChangedEventArgs e;

    HTCCamera$45$1(HTCCamera$45 this$1, PropertyChangedEventArgs propertyChangedEventArgs) {
        this.this$1 = this$1;
        this.e = propertyChangedEventArgs;
    }

    public void run() {
        // The cast relies on the RecordingLimitState type of the listener that built this
        // Runnable.
        this.this$1.this$0.onRecordingLimitStateChanged((RecordingLimitState) this.e.newValue);
    }
}
