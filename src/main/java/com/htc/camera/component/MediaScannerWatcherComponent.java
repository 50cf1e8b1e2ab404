/*
 * Builder that registers the Media Scanner Watcher under the Realtime category and creates a
 * MediaScannerWatcher bound to the camera activity for each request.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class MediaScannerWatcherComponent extends HTCCameraComponentBuilder {
    public MediaScannerWatcherComponent() {
        super("Media Scanner Watcher", ComponentCategory.Realtime);
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public MediaScannerWatcher createInstance(HTCCamera cameraActivity) {
        return new MediaScannerWatcher(cameraActivity);
    }

}
