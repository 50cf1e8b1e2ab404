/*
 * Component builder labelled "Effect Panel" that creates an EffectPanelUI for the host activity.
 * It passes no category, and each createComponent call forwards to createEffectPanelUI for a new
 * instance.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

/**
 * EffectPanelUI factory
 */
public final class EffectPanelUIFactory extends HTCCameraComponentBuilder {
	public EffectPanelUIFactory() {
		super("Effect Panel");
	}

	@Override
	public Component createComponent(HTCCamera camera) {
		return createEffectPanelUI(camera);
	}
	public EffectPanelUI createEffectPanelUI(HTCCamera camera) {
		return new EffectPanelUI(camera);
	}
}
