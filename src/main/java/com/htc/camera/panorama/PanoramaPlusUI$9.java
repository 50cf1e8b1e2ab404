/*
 * Trigger on the camera preview state that enters Panorama+ mode through enter(0, true) when the
 * trigger is entered. It acts only if Panorama+ is active and no controller exists yet; the
 * m_Controller null check stops a second entry.
 */
package com.htc.camera.panorama;

import com.htc.camera.CameraPreviewState;
import com.htc.camera.LOG;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;
import com.htc.camera.data.Trigger;

    class PanoramaPlusUI$9 extends Trigger<CameraPreviewState>
    {

        final PanoramaPlusUI panoramaPlusUI;

        @Override
        protected void onEnter()
        {
            if(panoramaPlusUI.m_Controller == null && panoramaPlusUI.isPanoramaPlusActive.getValue().booleanValue())
            {
                LOG.V(TAG, "Enter PanoramaPlus");
                panoramaPlusUI.enter(0, true);
            }
        }

        PanoramaPlusUI$9(PanoramaPlusUI panoramaplusui, PropertySource propertysource, PropertyKey propertykey, CameraPreviewState camerapreviewstate1)
        {
        	super(propertysource, propertykey, camerapreviewstate1, false);
        	panoramaPlusUI = panoramaplusui;
        	// Called only after panoramaPlusUI is assigned, because onEnter dereferences that
        	// field.
        	checkInitialState();
        }
    }
