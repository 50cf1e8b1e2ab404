/*
 * Shows the merged cover image as the review image, then clears the flag that marks this as still
 * pending.
 */
package com.htc.camera.splitcapture;

class SplitVideoUI$35 implements Runnable {
	final SplitVideoUI outer;

	SplitVideoUI$35(SplitVideoUI outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.setReviewImage(outer.m_MergedCoverImage);
		outer.m_isNeedSetReviewImage = false;
	}

}
