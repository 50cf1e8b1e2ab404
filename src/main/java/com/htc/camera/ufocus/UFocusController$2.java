package com.htc.camera.ufocus;

import com.htc.camera.CameraController;

class UFocusController$2 implements CameraController.PictureCallback {
    final /*synthetic*/ UFocusController this$0;

    UFocusController$2(UFocusController ufocuscontroller) {
        this.this$0 = ufocuscontroller;
    }

    @Override
    public void onPictureTaken(byte[] data, CameraController camera) {
        // The index is read before it is incremented, so the first frame gets the starting index
        // and each later frame gets the next one.
        this.this$0.onRawPictureTaken(this.this$0.m_RawIndex, data, camera);
        ++this.this$0.m_RawIndex;
    }
}
