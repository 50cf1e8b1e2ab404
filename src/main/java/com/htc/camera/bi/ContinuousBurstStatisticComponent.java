package com.htc.camera.bi;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.HTCCameraComponentBuilder;

/**
 * Builder that registers the continuous burst statistic controller as a Normal component.
 */
public class ContinuousBurstStatisticComponent extends HTCCameraComponentBuilder {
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
    public ContinuousBurstStatisticComponent() {
        // This name identifies the component to the component builder.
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
    public ContinuousBurstStatisticController createController(HTCCamera cameraActivity) {
        return new ContinuousBurstStatisticController(cameraActivity);
    }
}
