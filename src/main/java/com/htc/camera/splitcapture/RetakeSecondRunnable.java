/*
 * Holds the controller and the rename flag. When run, it only passes a RetakeSecondAsyncRunnable
 * built on itself to the controller's invokeAsync.
 */
package com.htc.camera.splitcapture;

class RetakeSecondRunnable implements Runnable {
	final SplitVideoController controller;
	final boolean isRenameNeeded;

	RetakeSecondRunnable(SplitVideoController controller, boolean isRenameNeeded) {
		this.controller = controller;
		this.isRenameNeeded = isRenameNeeded;
	}

	@Override
	public void run() {
		controller.invokeAsync(new RetakeSecondAsyncRunnable(this));
	}
}
