/*
 * Runnable that, when run, sets the cancel button's tag to null; it is suited to posting as
 * deferred work.
 */
package com.htc.camera.panorama;

    class PanoramaPlusUI$13
        implements Runnable
    {

        final PanoramaPlusUI panoramaPlusUI;

        PanoramaPlusUI$13(PanoramaPlusUI panoramaplusui)
        {
            panoramaPlusUI = panoramaplusui;
        }

        @Override
        public void run()
        {
            panoramaPlusUI.m_CancelBtn.setTag(null);
        }

    }
