/*
 * Refreshes the main indicator when a Duration property changes, but only while
 * m_MainIndicatorHandles is empty.
 */
package com.htc.camera.component;

import com.htc.camera.Duration;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;

class MainIndicatorDurationListener implements PropertyChangedListener<Duration>
{
    MainIndicatorDurationListener(CaptureBar captureBar)
    {
        super();
        this.captureBar = captureBar;
    }

    @Override
    public void onPropertyChanged(Object source, PropertyKey<Duration> propertyKey,
            PropertyChangeEventArgs<Duration> e)
    {
        // While any handle is registered, duration changes leave the indicator untouched.
        if(this.captureBar.m_MainIndicatorHandles.size()==0)
        this.captureBar.updateMainIndicator();
    }

    private final CaptureBar captureBar;
}
