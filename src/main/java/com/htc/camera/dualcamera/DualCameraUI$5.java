/*
 * Runnable that sets the reviewing flag on DualCameraUI, which DualCameraUI$8 checks to stop
 * drawing the live preview.
 */
package com.htc.camera.dualcamera;

class DualCameraUI$5 implements Runnable
{

    final DualCameraUI dualCameraUI;

    DualCameraUI$5(DualCameraUI dualCameraUI)
    {
        this.dualCameraUI = dualCameraUI;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        dualCameraUI.m_IsReviewing = true;
    }
    
}
