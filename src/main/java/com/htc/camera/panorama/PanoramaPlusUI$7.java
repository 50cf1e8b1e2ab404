/*
 * Boolean property listener that calls stopCapture when the value changes to true while Panorama+
 * is active; a change to false does nothing. The property itself is not examined, so any Boolean
 * property it is attached to triggers the same stop.
 */
package com.htc.camera.panorama;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

    class PanoramaPlusUI$7
        implements PropertyChangedListener<Boolean>
    {

        final PanoramaPlusUI panoramaPlusUI;

        PanoramaPlusUI$7(PanoramaPlusUI panoramaplusui)
        {
            panoramaPlusUI = panoramaplusui;
        }

        @Override
        public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> propertychangedeventargs)
        {
            if(panoramaPlusUI.isPanoramaPlusActive.getValue().booleanValue() && propertychangedeventargs.newValue.booleanValue())
                panoramaPlusUI.stopCapture();
        }

    }
