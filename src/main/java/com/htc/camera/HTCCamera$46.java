/*
 * Applies one snapshot of camera state to the activity when run: preview size, zoom value,
 * camera-open flag and zoom range, all captured at construction.
 */
package com.htc.camera;

import com.htc.camera.imaging.Size;

class HTCCamera$46 implements Runnable {
    final /* synthetic */ HTCCamera htcCamera;
    final /* synthetic */ boolean isCameraOpen;
    final /* synthetic */ Size previewSize;
    final /* synthetic */ Range zoomRange;
    final /* synthetic */ Integer zoomvalue;

    HTCCamera$46(HTCCamera htcCamera, Size size, Integer num, boolean z, Range range) {
        this.htcCamera = htcCamera;
        this.previewSize = size;
        this.zoomvalue = num;
        this.isCameraOpen = z;
        this.zoomRange = range;
    }

    public void run() {
        // A null preview size leaves the current size as it is. The other three values are applied
        // whatever they hold.
        if (this.previewSize != null) {
            this.htcCamera.onPreviewSizeChanged(this.previewSize);
        }
        this.htcCamera.onZoomValueChanged(this.zoomvalue);
        this.htcCamera.setReadOnlyProperty(HTCCamera.PROPERTY_IS_CAMERA_OPEN, this.isCameraOpen);
        // The zoom range is written under mPropertyOwnerKey.
        this.htcCamera.zoomRange.setValue(this.htcCamera.mPropertyOwnerKey, this.zoomRange);
    }
}
