/*
 * Carries the controller and the final video path. When run, it only passes a
 * FinishCaptureDeleteRunnable built on itself to the controller's invokeAsync.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.io.Path;

class FinishCaptureRunnable implements Runnable {

	final SplitVideoController controller;
	final Path finalPath;

	FinishCaptureRunnable(SplitVideoController controller, Path finalPath) {
		this.controller = controller;
		this.finalPath = finalPath;
	}

	@Override
	public void run() {
		controller.invokeAsync(new FinishCaptureDeleteRunnable(this));
	}
}
