/*
 * Lookup tables from enum ordinal to a small case number, one for TakingPictureState and one for
 * PanoramaPlusUIState, filled once when the class is first loaded and used by switch statements
 * over those enums.
 */
package com.htc.camera.panorama;

import com.htc.camera.TakingPictureState;

    class PanoramaPlusUI$14
    {

        /**
         * Sized by values().length so every ordinal has a slot; entries not assigned below stay 0,
         * which matches no case.
         */
        static final int $SwitchMap$com$htc$camera$TakingPictureState[] = new int[TakingPictureState.values().length];
        static final int $SwitchMap$com$htc$camera$panorama$PanoramaPlusUI$PanoramaPlusUIState[];

        static 
        {
            // Each assignment has its own try block catching NoSuchFieldError, so if a named
            // constant no longer exists in the enum, that entry stays 0 and the remaining entries
            // are still filled.
            try
            {
                // Example: TakingPicture maps to 1 and Ready to 4, whatever their declared
                // positions in the enum.
                $SwitchMap$com$htc$camera$TakingPictureState[TakingPictureState.TakingPicture.ordinal()] = 1;
            }
            catch(NoSuchFieldError nosuchfielderror) { }
            try
            {
                $SwitchMap$com$htc$camera$TakingPictureState[TakingPictureState.Starting.ordinal()] = 2;
            }
            catch(NoSuchFieldError nosuchfielderror) { }
            try
            {
                $SwitchMap$com$htc$camera$TakingPictureState[TakingPictureState.Preparing.ordinal()] = 3;
            }
            catch(NoSuchFieldError nosuchfielderror) { }
            try
            {
                $SwitchMap$com$htc$camera$TakingPictureState[TakingPictureState.Ready.ordinal()] = 4;
            }
            catch(NoSuchFieldError nosuchfielderror) { }
            // Filled after the first table in the same static block; WaitingDeviceRotationReady,
            // Ready, Capturing, WaitingControllerReady and Stopping get 1 to 5 in that order.
            $SwitchMap$com$htc$camera$panorama$PanoramaPlusUI$PanoramaPlusUIState = new int[PanoramaPlusUI.PanoramaPlusUIState.values().length];
            try
            {
                $SwitchMap$com$htc$camera$panorama$PanoramaPlusUI$PanoramaPlusUIState[PanoramaPlusUI.PanoramaPlusUIState.WaitingDeviceRotationReady.ordinal()] = 1;
            }
            catch(NoSuchFieldError nosuchfielderror) { }
            try
            {
                $SwitchMap$com$htc$camera$panorama$PanoramaPlusUI$PanoramaPlusUIState[PanoramaPlusUI.PanoramaPlusUIState.Ready.ordinal()] = 2;
            }
            catch(NoSuchFieldError nosuchfielderror) { }
            try
            {
                $SwitchMap$com$htc$camera$panorama$PanoramaPlusUI$PanoramaPlusUIState[PanoramaPlusUI.PanoramaPlusUIState.Capturing.ordinal()] = 3;
            }
            catch(NoSuchFieldError nosuchfielderror) { }
            try
            {
                $SwitchMap$com$htc$camera$panorama$PanoramaPlusUI$PanoramaPlusUIState[PanoramaPlusUI.PanoramaPlusUIState.WaitingControllerReady.ordinal()] = 4;
            }
            catch(NoSuchFieldError nosuchfielderror) { }
            try
            {
                $SwitchMap$com$htc$camera$panorama$PanoramaPlusUI$PanoramaPlusUIState[PanoramaPlusUI.PanoramaPlusUIState.Stopping.ordinal()] = 5;
            }
            catch(NoSuchFieldError nosuchfielderror) { }
        }
    }
