/*
 * Touch listener that calls stopCapture when the event action equals 1 and ignores every other
 * action. It always returns false, so the touch is not consumed and other handling on the view
 * still runs.
 */
package com.htc.camera.panorama;

import android.view.MotionEvent;
import android.view.View;

    class PanoramaPlusUI$12
        implements android.view.View.OnTouchListener
    {

        final PanoramaPlusUI panoramaPlusUI;

        PanoramaPlusUI$12(PanoramaPlusUI panoramaplusui)
        {
            panoramaPlusUI = panoramaplusui;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionevent)
        {
            switch(motionevent.getAction())
            {
            default:
                break;

            case 1:
                panoramaPlusUI.stopCapture();
                break;
            }
            return false;
        }

    }
