/*
 * Queued on the viewfinder's rendering events by SplitVideoUI$36; when run there it marks the
 * enlarge-quadrangle animation STARTING, which SplitVideoUI$34 later sets to FINISHED.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.LOG;

class SplitVideoUI$36$1 implements Runnable {
	final SplitVideoUI$36 parent;

	SplitVideoUI$36$1(SplitVideoUI$36 parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		LOG.V(parent.outer.TAG,
				"Set m_EnlargeQuadAnimationState to \"STARTING\"");
		parent.outer.m_EnlargeQuadAnimationState = SplitVideoUI.AnimationState.STARTING;
	}

}
