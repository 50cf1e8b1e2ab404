/*
 * Starts retaking the second clip by storing whether the playback surface stays hidden during
 * preparation, then scheduling SplitVideoUI$42$1 asynchronously. When true, half-video shader
 * preparation builds a new shader instead of reusing one.
 */
package com.htc.camera.splitcapture;

class SplitVideoUI$42 implements Runnable {
	final SplitVideoUI outer;
	final boolean isNeedToHidePlayBackSurface;

	SplitVideoUI$42(SplitVideoUI outer, boolean isNeedToHidePlayBackSurface) {
		this.outer = outer;
		this.isNeedToHidePlayBackSurface = isNeedToHidePlayBackSurface;
	}

	@Override
	public void run() {
		outer.m_IsHidingPlaybackSurfaceWhilePreparingRetake = isNeedToHidePlayBackSurface;
		outer.invokeAsync(new SplitVideoUI$42$1(this));
	}

}
