/*
 * TakingPictureState listener that acts only while Panorama+ is active. On Starting or Preparing
 * it drops queued message 10036 and unlocks rotation. On Ready it locks rotation again.
 */
package com.htc.camera.panorama;

import com.htc.camera.TakingPictureState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

    class PanoramaPlusUI$8
        implements PropertyChangedListener<TakingPictureState>
    {

        final PanoramaPlusUI panoramaPlusUI;

        PanoramaPlusUI$8(PanoramaPlusUI panoramaplusui)
        {
            panoramaPlusUI = panoramaplusui;
        }

        @Override
        public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> propertychangedeventargs)
        {
            if(panoramaPlusUI.isPanoramaPlusActive.getValue().booleanValue())
                switch(propertychangedeventargs.newValue)
                {
                default:
                    break;

                case Starting:
                case Preparing:
                    panoramaPlusUI.removeMessages(10036);
                    panoramaPlusUI.unlockRotation();
                    break;

                // If the UI is still in WaitingControllerReady on Ready, the device orientation is
                // refreshed and then reported. TakingPicture and any other state fall to default
                // and do nothing.
                case Ready:
                    panoramaPlusUI.lockRotation();
                    if(panoramaPlusUI.m_UIState.equals(PanoramaPlusUI.PanoramaPlusUIState.WaitingControllerReady))
                    {
                        panoramaPlusUI.updateCurrentDeviceOrientation(true);
                        panoramaPlusUI.notifyDeviceOrientationChanged();
                    }
                    break;
                }
        }

    }
