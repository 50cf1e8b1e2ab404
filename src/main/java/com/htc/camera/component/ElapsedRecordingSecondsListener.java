/*
 * Forwards each new elapsed recording seconds value to the capture bar.
 * RecordingStateChangeListener calls the same method with 0 when recording starts, so both paths
 * share one display update.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ElapsedRecordingSecondsListener implements PropertyChangedListener<Long>
{
    ElapsedRecordingSecondsListener(CaptureBar captureBar)
    {
        super();
        this.captureBar = captureBar;
    }
    
    @Override
    public void onPropertyChanged(Property<Long> sender, PropertyChangedEventArgs<Long> e)
    {
        this.captureBar.onElapsedRecordingSecondsChanged(e.newValue);
    }
    
    private final CaptureBar captureBar;
}
