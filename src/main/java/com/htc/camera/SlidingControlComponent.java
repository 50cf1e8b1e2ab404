/*
 * Abstract UI component whose sliding can be disabled per event source, which yields a Handle, and
 * re-enabled by passing that Handle back.
 */
package com.htc.camera;

import com.htc.camera.component.BaseUIComponent;

public abstract class SlidingControlComponent extends BaseUIComponent {
	protected SlidingControlComponent() {
		super(null,false,null,0);
	}

	public abstract Handle disableSliding(int eventSource);
	public abstract void enableSliding(Handle handle , int eventSource);
	/**
	 * Convenience overload that uses event source 0, matching enableSliding(Handle) below.
	 */
	public Handle disableSliding() {
		return disableSliding(0);
	}
	public void enableSliding(Handle handle) {
		enableSliding(handle, 0);
	}
	
}
