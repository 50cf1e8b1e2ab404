package com.htc.camera.panorama;

    class PanoramaPlusUI$13
        implements Runnable
    {

        final PanoramaPlusUI this$0;

        PanoramaPlusUI$13(PanoramaPlusUI panoramaplusui)
        {
            this$0 = panoramaplusui;
        }

        @Override
        public void run()
        {
            // Clears whatever tag marked the cancel button.
            this$0.m_CancelBtn.setTag(null);
        }

    }
