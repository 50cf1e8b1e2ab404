package com.htc.camera.media;

import com.htc.camera.CameraThread;
import com.htc.camera.component.CameraThreadComponentBuilder;
import com.htc.camera.component.Component;

/**
 *	Factory to create Thumbnail Image Pool object.
 */
public final class ThumbnailImagePoolFactory extends CameraThreadComponentBuilder {

    @Override
    public Component createComponent(CameraThread cameraThread) {
        // This delegates to the same method that callers use to build a typed pool.
        return createThumbnailImagePool(cameraThread);
    }

	/**
	 * Initializes a factory for Thumbnail Image Pool.
	 */
	public ThumbnailImagePoolFactory() {
		super("Thumbnail Image Pool");
	}

	public ThumbnailImagePool createThumbnailImagePool(CameraThread cameraThread) {
		// Each call builds a new pool, but all pools share the same static entry list and
		// counters.
		return new ThumbnailImagePool(cameraThread);
	}
}
