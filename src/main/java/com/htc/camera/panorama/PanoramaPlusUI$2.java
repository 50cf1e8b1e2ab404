/*
 * Event handler that passes each preview overlay draw event straight to
 * PanoramaPlusUI.drawPreview. It ignores the sender and the event key and keeps no state beyond
 * the owning UI.
 */
package com.htc.camera.panorama;

import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.ui.DrawCameraPreviewOverlayEventArgs;

    class PanoramaPlusUI$2
        implements EventHandler<DrawCameraPreviewOverlayEventArgs>
    {

        final PanoramaPlusUI panoramaPlusUI;

        PanoramaPlusUI$2(PanoramaPlusUI panoramaplusui)
        {
            panoramaPlusUI = panoramaplusui;
        }

        @Override
        public void onEventReceived(Object obj, EventKey<DrawCameraPreviewOverlayEventArgs> eventkey, DrawCameraPreviewOverlayEventArgs drawpreviewoverlayeventargs)
        {
            panoramaPlusUI.drawPreview(drawpreviewoverlayeventargs);
        }

    }
