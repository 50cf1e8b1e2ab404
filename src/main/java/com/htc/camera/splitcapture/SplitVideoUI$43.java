/*
 * Marks the swap-preview animation as STARTING and logs the transition.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.LOG;

class SplitVideoUI$43 implements Runnable {
	final SplitVideoUI outer;

	SplitVideoUI$43(SplitVideoUI outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		LOG.V(outer.TAG,
				"Set m_SwapPreivewAnimationState to \"STARTING\"");
		outer.m_SwapPreivewAnimationState = SplitVideoUI.AnimationState.STARTING;
	}

}
