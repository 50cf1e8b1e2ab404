package com.htc.camera.panorama;

import com.htc.camera.UIState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

    class PanoramaPlusUI$5
        implements PropertyChangedListener<UIState>
    {

        final PanoramaPlusUI this$0;

        PanoramaPlusUI$5(PanoramaPlusUI panoramaplusui)
        {
            this$0 = panoramaplusui;
        }

        @Override
        public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> propertychangedeventargs)
        {
            // Ignored until the UI is set up, since the review screen may not exist before then.
            if(this$0.isPanoramaPlusActive.getValue().booleanValue() && this$0.m_IsUISetup)
            {
                // Opening shows the review screen and Closing hides it; other states leave it as
                // is.
                if(propertychangedeventargs.newValue == UIState.Opening)
                    this$0.showReviewScreen(true);
                else
                if(propertychangedeventargs.newValue == UIState.Closing)
                    this$0.showReviewScreen(false);
            }
        }

    }
