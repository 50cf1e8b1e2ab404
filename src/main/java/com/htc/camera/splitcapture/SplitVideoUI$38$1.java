/*
 * Callback given to prepareModel by SplitVideoUI$38; it runs SplitVideoUI$38$1$1 through
 * invokeAsync instead of inline.
 */
package com.htc.camera.splitcapture;

class SplitVideoUI$38$1 implements Runnable {
	final SplitVideoUI$38 parent;

	SplitVideoUI$38$1(SplitVideoUI$38 parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.outer.invokeAsync(new SplitVideoUI$38$1$1(this));
	}

}
