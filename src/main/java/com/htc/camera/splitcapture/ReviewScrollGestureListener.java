package com.htc.camera.splitcapture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.htc.camera.LOG;
import com.htc.camera.R;

/**
 * In REVIEW, detects horizontal swipes only to warn that swiping is unsupported; always returns
 * false so the scroll is never consumed.
 */
class ReviewScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public ReviewScrollGestureListener(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Method methods
	//==================================================
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if(owner.getCameraActivity().isCaptureUIBlocked.getValue() || owner.getCameraActivity().hasDialog.getValue()) return false;
		if(owner.captureState.getValue() != SplitVideoCaptureState.REVIEW) return false;

		// swipe is not supported in Split Video Review
		if(owner.m_SplitCaptureReviewView != null) {
			// A negative m_ScrollThreshold falls back to 400px; for example, with -1 a swipe must
			// move at least 400px.
			int _Threshold = owner.m_ScrollThreshold >= 0 ? owner.m_ScrollThreshold : 400; //ignore swiping less than 400px (threshold)
			final int _ContainerCenterX = owner.m_SplitCaptureReviewView.getLeft() + (owner.m_SplitCaptureReviewView.getMeasuredWidth() / 2); //the center of container
			// The toast shows only if the swipe starts on the side it moves away from, with the
			// container center as the divider.
			if(e1.getX() - e2.getX() >= _Threshold) { //swipe from right to left
				//swipe started at right half of container, popup warning toast
				if(e1.getX() >= _ContainerCenterX && owner.m_ToastManager != null && owner.m_ToastHandle == null)
				{
					// Because m_ToastHandle stays set, the warning shows once per gesture until
					// ReviewTouchListener clears it on ACTION_UP.
					owner.m_ToastHandle = owner.m_ToastManager.showToast(R.string.swipe_not_support_in_splitvideo_review); //only toast one time
				}
			} else if(e2.getX() - e1.getX() >= _Threshold) //swipe from left to right
			{
				//swipe started at left half of container, popup warning toast
				if(e1.getX() <= _ContainerCenterX && owner.m_ToastManager != null && owner.m_ToastHandle == null)
				{
					owner.m_ToastHandle = owner.m_ToastManager.showToast(R.string.swipe_not_support_in_splitvideo_review); //only toast one time
				}
			}
		} else {
			LOG.E(owner.TAG, "onScroll() - m_SplitCaptureReviewView is null");
		}
		
		return false;
	}
}
