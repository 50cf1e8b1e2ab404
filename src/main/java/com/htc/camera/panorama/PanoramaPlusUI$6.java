/*
 * Key handler that stops the capture when Panorama+ is active, the key code is 4 and at least one
 * frame has been captured. With m_CapturedFrameCount at 0 the key does nothing here.
 */
package com.htc.camera.panorama;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.KeyEventArgs;

    class PanoramaPlusUI$6
        implements EventHandler<KeyEventArgs>
    {

        final PanoramaPlusUI panoramaPlusUI;

        PanoramaPlusUI$6(PanoramaPlusUI panoramaplusui)
        {
            panoramaPlusUI = panoramaplusui;
        }

        @Override
        public void onEventReceived(Event<KeyEventArgs> event, Object obj, KeyEventArgs keyeventargs)
        {
            if(panoramaPlusUI.isPanoramaPlusActive.getValue().booleanValue() && keyeventargs.keyCode == 4 && panoramaPlusUI.m_CapturedFrameCount > 0)
                panoramaPlusUI.stopCapture();
        }

    }
