/*
 * Builder that registers the Grid View UI under the Normal category and creates a GridViewUI bound
 * to the camera activity.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class GridViewUIComponent extends HTCCameraComponentBuilder {
    protected GridViewUIComponent() {
        super("Grid View UI", ComponentCategory.Normal);
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public GridViewUI createInstance(HTCCamera cameraActivity) {
        return new GridViewUI(cameraActivity);
    }

    @Override
    protected boolean isSupported(HTCCamera cameraActivity) {
        return true;
    }
}
