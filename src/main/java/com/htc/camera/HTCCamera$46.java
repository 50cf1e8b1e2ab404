package com.htc.camera;

import com.htc.camera.imaging.Size;

/**
 * Applies a snapshot of preview size, zoom value, open state and zoom range, all captured together
 * at construction.
 */
class HTCCamera$46 implements Runnable {
    final /* synthetic */ HTCCamera this$0;
    final /* synthetic */ boolean val$isCameraOpen;
    final /* synthetic */ Size val$previewSize;
    final /* synthetic */ Range val$zoomRange;
    final /* synthetic */ Integer val$zoomvalue;

    HTCCamera$46(HTCCamera this$0, Size size, Integer num, boolean z, Range range) {
        this.this$0 = this$0;
        this.val$previewSize = size;
        this.val$zoomvalue = num;
        this.val$isCameraOpen = z;
        this.val$zoomRange = range;
    }

    public void run() {
        // A null preview size means no change, so the size handler is skipped. Zoom, open state
        // and range are applied every time.
        if (this.val$previewSize != null) {
            this.this$0.onPreviewSizeChanged(this.val$previewSize);
        }
        this.this$0.onZoomValueChanged(this.val$zoomvalue);
        this.this$0.setReadOnlyProperty(HTCCamera.PROPERTY_IS_CAMERA_OPEN, this.val$isCameraOpen);
        // The owner key is required to write this property.
        this.this$0.zoomRange.setValue(this.this$0.mPropertyOwnerKey, this.val$zoomRange);
    }
}
