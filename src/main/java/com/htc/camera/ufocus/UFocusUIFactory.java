/*
 * Registers the uFocus UI as a Launch component built from the camera object. createComponent
 * forwards to the overridable createUFocusUI, which constructs the UI.
 */
package com.htc.camera.ufocus;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.HTCCameraComponentBuilder;

public class UFocusUIFactory extends HTCCameraComponentBuilder
{
    @Override
    public Component createComponent(HTCCamera camera)
    {
        return createUFocusUI(camera);
    }

    public UFocusUIFactory()
    {
        super("UFocus UI Controller", ComponentCategory.Launch);
    }

    public UFocusUI createUFocusUI(HTCCamera camera)
    {
        return new UFocusUI(camera);
    }
}
