/*
 * Runnable that stores a fixed animation state into the UI's GL animation state field, on whatever
 * thread runs it.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.splitcapture.SplitPhotoUI.AnimationState;

class SetAnimationStateRunnable implements Runnable {

	final SplitPhotoUI    splitPhotoUI ;
	final AnimationState  state        ;

	SetAnimationStateRunnable(SplitPhotoUI     splitPhotoUI, AnimationState  state) {
		this.splitPhotoUI = splitPhotoUI;
		this.state        = state       ;
	}

	@Override
	public void run() {
		splitPhotoUI.m_GLAnimationState = this.state;
	}
}
