/*
 * Runnable that closes the UI's preview-rendering-disable handle and stores what close returns
 * back in that field.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CloseableHandle;

class DualCameraUI$11 implements Runnable {
    final DualCameraUI dualCameraUI;

    DualCameraUI$11(DualCameraUI ui) {
        this.dualCameraUI = ui;
    }

    @Override
    public void run() {
        this.dualCameraUI.m_PreviewRenderingDisableHandle = CloseableHandle.close(this.dualCameraUI.m_PreviewRenderingDisableHandle);
    }
}
