/*
 * Builder that creates a NewMediaBroadcaster bound to the camera activity, one new instance per
 * createComponent call.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class NewMediaBroadcasterComponent extends HTCCameraComponentBuilder {
    protected NewMediaBroadcasterComponent() {
        super("New Media Broadcaster");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public NewMediaBroadcaster createInstance(HTCCamera cameraActivity) {
        return new NewMediaBroadcaster(cameraActivity);
    }

}
