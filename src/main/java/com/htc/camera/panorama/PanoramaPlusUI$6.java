package com.htc.camera.panorama;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.KeyEventArgs;

    class PanoramaPlusUI$6
        implements EventHandler<KeyEventArgs>
    {

        final PanoramaPlusUI this$0;

        PanoramaPlusUI$6(PanoramaPlusUI panoramaplusui)
        {
            this$0 = panoramaplusui;
        }

        @Override
        public void onEventReceived(Event<KeyEventArgs> event, Object obj, KeyEventArgs keyeventargs)
        {
            // Key code 4 is KEYCODE_BACK; it stops capture only once at least one frame was
            // captured.
            if(this$0.isPanoramaPlusActive.getValue().booleanValue() && keyeventargs.keyCode == 4 && this$0.m_CapturedFrameCount > 0)
                this$0.stopCapture();
        }

    }
