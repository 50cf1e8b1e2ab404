/*
 * Abstract service component for floating hints. Each show call, with or without a target
 * rectangle, returns a Handle that hideFloatingHint takes to remove that hint.
 */
package com.htc.camera;

import android.graphics.Rect;

import com.htc.camera.component.ServiceCameraComponent;

public abstract class FloatingHintComponent extends ServiceCameraComponent {

	protected FloatingHintComponent(String name,
			boolean needCameraActivity, HTCCamera cameraActivity,
			boolean needUIThread) {
		super(name, needCameraActivity, cameraActivity, needUIThread);
	}

	public abstract Handle showFloatingHint(String text);
	public abstract Handle showFloatingHint(Rect rect, String text);
	public abstract void hideFloatingHint(Handle floatingHintHandle);
}
