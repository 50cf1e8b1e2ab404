/*
 * Prepares the RIGHT split area with the half-video brush and the first texture vertex set,
 * passing isForcePrepare through. The callback chain SplitVideoUI$38$1 then SplitVideoUI$38$1$1
 * moves capture to nextState once preparation calls back.
 */
package com.htc.camera.splitcapture;

class SplitVideoUI$38 implements Runnable {
	final SplitVideoUI outer;
	final SplitVideoCaptureState nextState;
	final boolean doEnableActionScreen;
	final boolean isForcePrepare;

	SplitVideoUI$38(SplitVideoUI outer, SplitVideoCaptureState nextState, boolean doEnableActionScreen,
			boolean isForcePrepare) {
		this.outer = outer;
		this.nextState = nextState;
		this.doEnableActionScreen = doEnableActionScreen;
		this.isForcePrepare = isForcePrepare;
	}

	@Override
	public void run() {
		outer.prepareModel(SplitVideoUI.SplitAreaType.RIGHT, SplitVideoUI.BrushType.HALF_VIDEO,
				outer.m_FirstTextureVertexSet, true, new SplitVideoUI$38$1(this), isForcePrepare);
	}

}
