/*
 * Picks the action screen at startup: outside service mode a CommonActionScreen, otherwise a
 * RequestActionScreen. Once initialized, it queues adding the chosen screen to the component
 * manager and then removing itself, so the selector exists only for that one step.
 */
package com.htc.camera.actionscreen;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.BaseUIComponent;

final class ActionScreenSelector extends BaseUIComponent {
    // Constructor
    ActionScreenSelector(HTCCamera activity) {
        super("Action Screen Selector", true, activity, 0);
    }

    // initializeOverride()
    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        // Select action screen
        HTCCamera activity = getCameraActivity();
        final ActionScreen screen = (!activity.isServiceMode() ? new CommonActionScreen(activity) : new RequestActionScreen(activity));
        // Add to component manager
        invokeAsync(() -> getCameraActivity().getComponentManager().addComponent(screen));
        // Remove self from component manager
        invokeAsync(() -> getCameraActivity().getComponentManager().removeComponent(ActionScreenSelector.this));
    }
}
