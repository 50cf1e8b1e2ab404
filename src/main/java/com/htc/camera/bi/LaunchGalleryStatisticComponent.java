package com.htc.camera.bi;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.HTCCameraComponentBuilder;

/**
 * Builder that registers the launch gallery statistic controller as a Normal component.
 */
public class LaunchGalleryStatisticComponent extends HTCCameraComponentBuilder {
    /*
     * (non-Javadoc)
     * @see com.htc.camera.component.HTCCameraComponentBuilder#createComponent(com.htc.camera.HTCCamera)
     */
    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        // Each call builds a new controller for the given activity.
        return createController(cameraActivity);
    }

    /**
     * Constructor.
     */
    public LaunchGalleryStatisticComponent() {
        // This name matches the one given by ContinuousBurstStatisticComponent.
        super("Continuous Burst snap Statistic Controller", ComponentCategory.Normal);
    }

    /**
     * Creates the controller of the component.
     * 
     * @param cameraActivity
     *            The camera activity.
     * 
     * @return The controller of the component.
     */
    public LaunchGalleryStatisticController createController(HTCCamera cameraActivity) {
        return new LaunchGalleryStatisticController(cameraActivity);
    }
}
