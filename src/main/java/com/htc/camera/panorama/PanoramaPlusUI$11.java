/*
 * Progress dialog whose dispatchTouchEvent returns true without passing events on, so every touch
 * on it is consumed and none reaches its views.
 */
package com.htc.camera.panorama;

import android.content.Context;
import android.view.MotionEvent;

import com.htc.lib1.cc.app.HtcProgressDialog;

    class PanoramaPlusUI$11 extends HtcProgressDialog
    {

        final PanoramaPlusUI panoramaPlusUI;

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionevent)
        {
            return true;
        }

        PanoramaPlusUI$11(PanoramaPlusUI panoramaplusui, Context context)
        {
        	super(context);
        	panoramaPlusUI = panoramaplusui;
        }
    }
