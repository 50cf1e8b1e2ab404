/*
 * When a boolean property becomes true during an active split capture in one of the ready states,
 * updates the GL overlays and may reveal the preview.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.CloseableHandle;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class SplitPhotoUI$14
        implements PropertyChangedListener<Boolean>
{
    final SplitPhotoUI splitPhotoUI;

    SplitPhotoUI$14(SplitPhotoUI splitPhotoUI)
    {
        this.splitPhotoUI = splitPhotoUI;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> ev)
    {
        if ((this.splitPhotoUI.isSplitCaptureActive.getValue().booleanValue()) && (ev.newValue.booleanValue())) {
            switch (this.splitPhotoUI.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE)) {
                case NextCaptureReady:
                case FirstCaptureReady:
                    // Only the first capture shows the mask and grips; for the next capture the
                    // mask is hidden and the grip visibility is left unchanged.
                    if (this.splitPhotoUI.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE) == ISplitPhotoController.SplitPhotoState.FirstCaptureReady) {
                        this.splitPhotoUI.setGLPreviewMaskVisibility(true);
                        this.splitPhotoUI.setGLGripUIVisibility(true);
                    } else if (this.splitPhotoUI.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE) == ISplitPhotoController.SplitPhotoState.NextCaptureReady) {
                        this.splitPhotoUI.setGLPreviewMaskVisibility(false);
                    }
                    // The rendering-disable handle is released and the cover removed only when the
                    // camera in use already matches nextCameraType; otherwise both stay in place.
                    if (this.splitPhotoUI.nextCameraType.equals(this.splitPhotoUI.getCameraType())) {
                        this.splitPhotoUI.m_DisableGLPreviewRenderingHandle = CloseableHandle.close(this.splitPhotoUI.m_DisableGLPreviewRenderingHandle);
                        this.splitPhotoUI.hidePreviewCover();
                    }
                    break;
            }
        }
    }
}
