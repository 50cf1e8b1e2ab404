/*
 * UIState listener that shows the review screen when the state becomes Opening and hides it on
 * Closing. It acts only when Panorama+ is active and m_IsUISetup is true, and ignores all other
 * states.
 */
package com.htc.camera.panorama;

import com.htc.camera.UIState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

    class PanoramaPlusUI$5
        implements PropertyChangedListener<UIState>
    {

        final PanoramaPlusUI panoramaPlusUI;

        PanoramaPlusUI$5(PanoramaPlusUI panoramaplusui)
        {
            panoramaPlusUI = panoramaplusui;
        }

        @Override
        public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> propertychangedeventargs)
        {
            if(panoramaPlusUI.isPanoramaPlusActive.getValue().booleanValue() && panoramaPlusUI.m_IsUISetup)
            {
                // Reference comparison works because enum constants are single instances.
                if(propertychangedeventargs.newValue == UIState.Opening)
                    panoramaPlusUI.showReviewScreen(true);
                else
                if(propertychangedeventargs.newValue == UIState.Closing)
                    panoramaPlusUI.showReviewScreen(false);
            }
        }

    }
