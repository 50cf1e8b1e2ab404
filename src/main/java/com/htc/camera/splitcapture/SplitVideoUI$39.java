/*
 * Prepares the LEFT split area with the half-video brush and the second texture vertex set,
 * passing isForcePrepare through. The callback chain SplitVideoUI$39$1 then SplitVideoUI$39$1$1
 * moves capture to nextState once preparation calls back.
 */
package com.htc.camera.splitcapture;

class SplitVideoUI$39 implements Runnable {
	final SplitVideoUI outer;
	final SplitVideoCaptureState nextState;
	final boolean doEnableActionScreen;
	final boolean isForcePrepare;

	SplitVideoUI$39(SplitVideoUI outer, SplitVideoCaptureState nextState, boolean doEnableActionScreen,
			boolean isForcePrepare) {
		this.outer = outer;
		this.nextState = nextState;
		this.doEnableActionScreen = doEnableActionScreen;
		this.isForcePrepare = isForcePrepare;
	}

	@Override
	public void run() {
		outer.prepareModel(SplitVideoUI.SplitAreaType.LEFT, SplitVideoUI.BrushType.HALF_VIDEO,
				outer.m_SecondTextureVertexSet, true, new SplitVideoUI$39$1(this), isForcePrepare);
	}

}
