package com.htc.camera.panorama;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

    class PanoramaPlusUI$7
        implements PropertyChangedListener<Boolean>
    {

        final PanoramaPlusUI this$0;

        PanoramaPlusUI$7(PanoramaPlusUI panoramaplusui)
        {
            this$0 = panoramaplusui;
        }

        @Override
        public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> propertychangedeventargs)
        {
            // Only a change to true stops capture; a change to false is ignored.
            if(this$0.isPanoramaPlusActive.getValue().booleanValue() && propertychangedeventargs.newValue.booleanValue())
                this$0.stopCapture();
        }

    }
