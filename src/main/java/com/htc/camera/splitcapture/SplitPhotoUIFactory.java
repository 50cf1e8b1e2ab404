/*
 * Builds split photo UI components from the application object, registered as "Split Photo UI" in
 * the Realtime category.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.HTCCameraComponentBuilder;

public class SplitPhotoUIFactory extends HTCCameraComponentBuilder {

    public SplitPhotoUIFactory() {
        super("Split Photo UI", ComponentCategory.Realtime);
    }

    @Override
    public Component createComponent(HTCCamera application) {
        return createPhotoUI(application);
    }
    
    /**
     * Each call makes a new SplitPhotoUI; createComponent only forwards here.
     */
    public SplitPhotoUI createPhotoUI(HTCCamera application) {
        return new SplitPhotoUI(application);
    }

}
