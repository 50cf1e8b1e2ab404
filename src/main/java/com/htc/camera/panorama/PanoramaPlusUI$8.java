package com.htc.camera.panorama;

import com.htc.camera.TakingPictureState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

    class PanoramaPlusUI$8
        implements PropertyChangedListener<TakingPictureState>
    {

        final PanoramaPlusUI this$0;

        PanoramaPlusUI$8(PanoramaPlusUI panoramaplusui)
        {
            this$0 = panoramaplusui;
        }

        @Override
        public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> propertychangedeventargs)
        {
            if(this$0.isPanoramaPlusActive.getValue().booleanValue())
                switch(propertychangedeventargs.newValue)
                {
                default:
                    break;

                // Leaving Ready cancels pending message 10036 and releases the rotation lock.
                case Starting:
                case Preparing:
                    this$0.removeMessages(10036);
                    this$0.unlockRotation();
                    break;

                case Ready:
                    // Rotation is locked before the orientation is read, so the value sent cannot
                    // change right after.
                    this$0.lockRotation();
                    // Only a UI waiting on the controller refreshes and announces the orientation,
                    // which lets it continue.
                    if(this$0.m_UIState.equals(PanoramaPlusUI.PanoramaPlusUIState.WaitingControllerReady))
                    {
                        this$0.updateCurrentDeviceOrientation(true);
                        this$0.notifyDeviceOrientationChanged();
                    }
                    break;
                }
        }

    }
