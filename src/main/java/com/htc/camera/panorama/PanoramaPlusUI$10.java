/*
 * Listener on a UIState property that ends a Panorama+ capture when the state becomes Opened while
 * Panorama+ is active. Other states, and any change while Panorama+ is inactive, are ignored.
 */
package com.htc.camera.panorama;

import com.htc.camera.UIState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

    class PanoramaPlusUI$10
        implements PropertyChangedListener<UIState>
    {

        final PanoramaPlusUI panoramaPlusUI;

        PanoramaPlusUI$10(PanoramaPlusUI panoramaplusui)
        {
            panoramaPlusUI = panoramaplusui;
        }

        @Override
        public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> propertychangedeventargs)
        {
            if(panoramaPlusUI.isPanoramaPlusActive.getValue().booleanValue() && propertychangedeventargs.newValue.equals(UIState.Opened))
                panoramaPlusUI.stopCapture();
        }

    }
