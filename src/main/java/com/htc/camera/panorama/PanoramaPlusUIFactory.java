/*
 * Builds the Panorama+ UI component under its display name. It reports support only for a non-null
 * camera outside service mode, and only when FeatureConfig enables Panorama+. createComponent
 * hands off to createUI, which builds a new PanoramaPlusUI on each call.
 */
package com.htc.camera.panorama;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

public final class PanoramaPlusUIFactory extends HTCCameraComponentBuilder
{

    @Override
    public Component createComponent(HTCCamera htccamera)
    {
        return createUI(htccamera);
    }

    @Override
    protected boolean isSupported(HTCCamera htccamera)
    {
        if(htccamera == null || htccamera.isServiceMode())
            return false;
        else
            return FeatureConfig.supportPanoramaPlus();
    }
    public PanoramaPlusUI createUI(HTCCamera htccamera)
    {
        return new PanoramaPlusUI(htccamera);
    }
    public PanoramaPlusUIFactory()
    {
    	super("Panorama+ UI");
    }
}
