/*
 * Posted by SplitVideoUI$34 once the enlarge-quadrangle animation finishes; it calls triggerRecord
 * to stop the recording whose stop was deferred.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.LOG;

class SplitVideoUI$34$1 implements Runnable {
	final SplitVideoUI$34 parent;

	SplitVideoUI$34$1(SplitVideoUI$34 parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		LOG.V(parent.outer.TAG,
				"onEnlargingQuadrangleAnimationFinished() - animation finished, stop recording now");
		parent.outer.getCameraActivity().triggerRecord();
	}

}
