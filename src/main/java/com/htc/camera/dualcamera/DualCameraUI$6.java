/*
 * Runnable that leaves review mode. Clearing m_IsReviewing lets DualCameraUI$8 draw the live
 * preview again. Both review image shaders go through EglObject.release, and each field is set to
 * what that call returns.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.gl.EglObject;

class DualCameraUI$6 implements Runnable
{

    final DualCameraUI dualCameraUI;

    DualCameraUI$6(DualCameraUI dualCameraUI)
    {
        this.dualCameraUI = dualCameraUI;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        dualCameraUI.m_IsReviewing = false;
        dualCameraUI.m_PrimaryReviewImageShader = EglObject.release(dualCameraUI.m_PrimaryReviewImageShader);
        dualCameraUI.m_SecondaryReviewImageShader = EglObject.release(dualCameraUI.m_SecondaryReviewImageShader);
        
    }
    
}
