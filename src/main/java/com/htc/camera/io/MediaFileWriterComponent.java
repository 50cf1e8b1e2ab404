/*
 * Builder registered under the name "Media File Writer" that produces a MediaFileWriter bound to
 * the given CameraThread. createComponent simply forwards to the public createMediaFileWriter,
 * which returns a new instance on each call, so callers that need the concrete type can call it
 * directly.
 */
package com.htc.camera.io;

import com.htc.camera.CameraThread;
import com.htc.camera.component.Component;
import com.htc.camera.component.CameraThreadComponentBuilder;

public final class MediaFileWriterComponent extends CameraThreadComponentBuilder {

	//--------------------------------------------------------------------------
	//  Constructors
	//--------------------------------------------------------------------------

	public MediaFileWriterComponent() {
		super("Media File Writer");
	}

	@Override
	public Component createComponent(CameraThread cameraThread) {
		return this.createMediaFileWriter(cameraThread);
	}

	//--------------------------------------------------------------------------
	//  Methods
	//--------------------------------------------------------------------------

	public MediaFileWriter createMediaFileWriter(CameraThread cameraThread) {
		return new MediaFileWriter(cameraThread);
	}
}
