/*
 * When the taking-picture state becomes TakingPicture, queues the viewfinder's start-postview
 * runnable on the camera thread; every other state does nothing.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.TakingPictureState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class TakingPictureListener implements PropertyChangedListener<TakingPictureState>
{
    final GLViewFinder viewfinder;
    TakingPictureListener(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> e)
    {
        // The runnable is posted to the camera thread rather than run here, so the postview setup
        // happens on that thread.
        switch (e.newValue)
        {
            case TakingPicture:
                this.viewfinder.getCameraThread().invokeAsync(this.viewfinder.m_StartReceivingPostviewRunnable);
                break;
            default: break;
        }
    }
}
