/*
 * Forwards action-screen state changes to the viewfinder: Opening and Closed each trigger their
 * own viewfinder callback, and any other UIState value is ignored.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.UIState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ActionScreenStateListener implements PropertyChangedListener<UIState>
{
    /**
     * Receives both callbacks; it is set once in the constructor.
     */
    final GLViewFinder viewfinder;
    ActionScreenStateListener(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> e)
    {
        if (e.newValue == UIState.Opening)
        { this.viewfinder.onActionScreenOpening(); }
        else if (e.newValue == UIState.Closed)
        { this.viewfinder.onActionScreenClosed(); }
    }
}
