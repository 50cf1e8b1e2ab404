package com.htc.camera.widget;

import com.htc.camera.LOG;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

/**
 * This class just resets the static color IDs in {@link ColorMultiplyRenderer} when the theme ID update event is received.
 */
final class ThemeUpdateListener implements EventHandler<EventArgs> {
	//============================================================
    // EventHandler
    //============================================================
	@Override
	public void onEventReceived(Object obj, EventKey<EventArgs> key, EventArgs e) {
		// Clearing these statics makes ColorMultiplyRenderer fetch them again under the new theme.
		LOG.V(
				"ColorMultiplyRenderer", 
				"onEventReceived(updateThemeIDEvent) - reset all static color ID");
		
		ColorMultiplyRenderer.m_CategoryColor = null;
		ColorMultiplyRenderer.m_DarkCategoryColor = null;
		ColorMultiplyRenderer.m_LightCategoryColor = null;
		ColorMultiplyRenderer.m_MultiplyColor = null;
		ColorMultiplyRenderer.m_OverlayColor = null;
	}
}
