/*
 * Holds the controller and the rename flag. When run, it only passes a RetakeFirstAsyncRunnable
 * built on itself to the controller's invokeAsync.
 */
package com.htc.camera.splitcapture;

class RetakeFirstRunnable implements Runnable {
	final SplitVideoController controller;
	final boolean isRenameNeeded;

	RetakeFirstRunnable(SplitVideoController controller, boolean isRenameNeeded) {
		this.controller = controller;
		this.isRenameNeeded = isRenameNeeded;
	}

	@Override
	public void run() {
		controller.invokeAsync(new RetakeFirstAsyncRunnable(this));
	}
}
