/*
 * Marks the enlarge-quadrangle animation FINISHED. If a video stop was deferred until then, it
 * posts SplitVideoUI$34$1 to the handler to perform it.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.LOG;

class SplitVideoUI$34 implements Runnable {
	final SplitVideoUI outer;

	SplitVideoUI$34(SplitVideoUI outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		LOG.V(outer.TAG,
		"Set m_EnlargeQuadAnimationState to \"FINISHED\"");
		outer.m_EnlargeQuadAnimationState = SplitVideoUI.AnimationState.FINISHED;
		if (outer.m_IsNeedStoppingVideoLater) {
			// The flag is cleared before posting, so each deferred stop request produces one
			// triggerRecord.
			outer.m_IsNeedStoppingVideoLater = false;
			outer.getHandler().post(new SplitVideoUI$34$1(this));
		}
	}

}
