/*
 * Runnable that starts the half-split image swap animation on the held DualCameraUI each time it
 * is run.
 */
package com.htc.camera.dualcamera;

class DualCameraUI$4 implements Runnable
{

    final DualCameraUI dualCameraUI;

    DualCameraUI$4(DualCameraUI dualCameraUI)
    {
        this.dualCameraUI = dualCameraUI;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        dualCameraUI.startSwapHalfSplitImagesAnimation();
    }
    
}
