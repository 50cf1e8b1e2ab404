/*
 * Prepares the FULL area with the full-video brush and the given full-screen vertex set. It passes
 * no callback and false for forced preparation, so no state change is chained here.
 */
package com.htc.camera.splitcapture;

class SplitVideoUI$40 implements Runnable {
	final SplitVideoUI outer;
	final SplitVideoUI.TextureVertexSet fullScreenTextureVertexSet;

	SplitVideoUI$40(SplitVideoUI outer, SplitVideoUI.TextureVertexSet fullScreenTextureVertexSet) {
		this.outer = outer;
		this.fullScreenTextureVertexSet = fullScreenTextureVertexSet;
	}

	@Override
	public void run() {
		outer.prepareModel(SplitVideoUI.SplitAreaType.FULL, SplitVideoUI.BrushType.FULL_VIDEO,
				fullScreenTextureVertexSet, true, null, false);
	}

}
