/*
 * Passes each raw picture to the controller together with the current m_RawIndex, then advances
 * the index for the next frame.
 */
package com.htc.camera.ufocus;

import com.htc.camera.CameraController;

class UFocusController$2 implements CameraController.PictureCallback {
    final /*synthetic*/ UFocusController uFocusController;

    UFocusController$2(UFocusController ufocuscontroller) {
        this.uFocusController = ufocuscontroller;
    }

    @Override
    public void onPictureTaken(byte[] data, CameraController camera) {
        this.uFocusController.onRawPictureTaken(this.uFocusController.m_RawIndex, data, camera);
        // Incrementing after the call means that if the index starts at 0, frames arrive as 0, 1,
        // 2 and so on.
        ++this.uFocusController.m_RawIndex;
    }
}
