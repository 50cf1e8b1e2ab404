package com.htc.camera.panorama;

import com.htc.camera.UIState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

    class PanoramaPlusUI$10
        implements PropertyChangedListener<UIState>
    {

        final PanoramaPlusUI this$0;

        PanoramaPlusUI$10(PanoramaPlusUI panoramaplusui)
        {
            this$0 = panoramaplusui;
        }

        @Override
        public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> propertychangedeventargs)
        {
            // Only when Panorama+ is active does reaching the Opened state stop any capture in
            // progress.
            if(this$0.isPanoramaPlusActive.getValue().booleanValue() && propertychangedeventargs.newValue.equals(UIState.Opened))
                this$0.stopCapture();
        }

    }
