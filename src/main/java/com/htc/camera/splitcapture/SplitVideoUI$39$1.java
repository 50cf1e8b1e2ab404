/*
 * Callback given to prepareModel by SplitVideoUI$39; it runs SplitVideoUI$39$1$1 through
 * invokeAsync instead of inline.
 */
package com.htc.camera.splitcapture;

class SplitVideoUI$39$1 implements Runnable {
	final SplitVideoUI$39 parent;

	SplitVideoUI$39$1(SplitVideoUI$39 parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.outer.invokeAsync(new SplitVideoUI$39$1$1(this));
	}

}
