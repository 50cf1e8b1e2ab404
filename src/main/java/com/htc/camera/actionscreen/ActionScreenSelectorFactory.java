/*
 * Component builder registered under the selector name that creates a new ActionScreenSelector for
 * the given camera activity; createComponent simply delegates to createSelector.
 */
package com.htc.camera.actionscreen;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

public final class ActionScreenSelectorFactory extends HTCCameraComponentBuilder {
	// Constructor
	public ActionScreenSelectorFactory() {
		super("Action Screen Selector");
	}
	
	// createComponent()
	@Override
	public Component createComponent(HTCCamera activity) {
		return createSelector(activity);
	}
	
	// Create action screen selector instance
	public ActionScreenSelector createSelector(HTCCamera activity) {
		return new ActionScreenSelector(activity);
	}
}
