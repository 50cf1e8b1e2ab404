/*
 * Builds split video UI components, registered as "Split Video UI Controller" in the Launch
 * category, unlike the Realtime split factories above.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.HTCCameraComponentBuilder;

public class SplitVideoUIFactory extends HTCCameraComponentBuilder {

    public SplitVideoUIFactory() {
        super("Split Video UI Controller", ComponentCategory.Launch);
    }

    @Override
    public Component createComponent(HTCCamera application) {
        return createVideoUI(application);
    }
    
    /**
     * Each call constructs a new SplitVideoUI from the application object; createComponent only
     * forwards here.
     */
    public SplitVideoUI createVideoUI(HTCCamera application) {
        return new SplitVideoUI(application);
    }

}
