/*
 * Registers the uFocus controller as a Realtime component built per camera thread. createComponent
 * only forwards to createUFocusController, which is public and non-final, so a subclass can supply
 * a different controller.
 */
package com.htc.camera.ufocus;

import com.htc.camera.CameraThread;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.CameraThreadComponentBuilder;

public class UFocusControllerFactory extends CameraThreadComponentBuilder
{
    @Override
    public Component createComponent(CameraThread thread)
    {
        return createUFocusController(thread);
    }

    public UFocusControllerFactory()
    {
        super("UFocus Controller", ComponentCategory.Realtime);
    }

    public UFocusController createUFocusController(CameraThread thread)
    {
        return new UFocusController(thread);
    }
}
