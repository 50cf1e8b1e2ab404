/*
 * Builds the Panorama+ controller as a camera-thread component in the Normal category. isSupported
 * allows it only when a camera is present, the camera is not in service mode, and FeatureConfig
 * enables Panorama+. createComponent hands off to createController.
 */
package com.htc.camera.panorama;

import com.htc.camera.CameraThread;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.CameraThreadComponentBuilder;

public final class PanoramaPlusControllerFactory extends CameraThreadComponentBuilder
{

    @Override
    public Component createComponent(CameraThread cameraThread)
    {
        return createController(cameraThread);
    }
    @Override
    protected boolean isSupported(HTCCamera camera)
    {
        if(camera == null || camera.isServiceMode())
            return false;
        return FeatureConfig.supportPanoramaPlus();
    }
    public PanoramaPlusControllerFactory()
    {
    	super("Panorama+ Controller", ComponentCategory.Normal);
    }
    /**
     * Returns the concrete PanoramaPlusController type, so callers get the full controller API
     * rather than the generic Component.
     */
    public PanoramaPlusController createController(CameraThread cameraThread)
    {
        return new PanoramaPlusController(cameraThread);
    }

}
