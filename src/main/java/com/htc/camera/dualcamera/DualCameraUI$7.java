/*
 * Runnable that has the held DualCameraUI recompute its secondary preview texture coordinates
 * whenever it is run.
 */
package com.htc.camera.dualcamera;

class DualCameraUI$7 implements Runnable
{

    final DualCameraUI dualCameraUI;

    DualCameraUI$7(DualCameraUI dualCameraUI)
    {
        this.dualCameraUI = dualCameraUI;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        dualCameraUI.setupSecondaryPreviewTexCoords();
    }
    
}
