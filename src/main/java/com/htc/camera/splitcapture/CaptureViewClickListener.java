/*
 * Turns taps on the two split capture views into message 10008 for the owner's controller.
 * isLeft2Right decides which view is the first-clip side and which is the second. A tap counts
 * only when the capture state allows it, and for some states also the recording state or the
 * first-clip animation. Every other tap is ignored.
 */
package com.htc.camera.splitcapture;

import android.view.View;

import com.htc.camera.LOG;
import com.htc.camera.RecordingState;

/**
 * Handles onClick() event of m_SplitCaptureRightView and m_SplitCaptureLeftView,
 * according to current SplitVideoCaptureState.
 */
class CaptureViewClickListener implements View.OnClickListener {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public CaptureViewClickListener(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
	@Override public void onClick(View v) {
		// While the activity blocks the capture UI, every tap is ignored before any state is read.
		if(owner.getCameraActivity().isCaptureUIBlocked.getValue()) return;

		// Both states are read once up front, so all checks below use the same values.
		RecordingState _RecordingState = owner.getCameraActivity().recordingState.getValue();
		SplitVideoCaptureState _CaptureState = owner.captureState.getValue();
		
		// Obtain command and send to application
		if( (!owner.isLeft2Right.getValue() && v == owner.m_SplitCaptureLeftView) || (owner.isLeft2Right.getValue() && v == owner.m_SplitCaptureRightView)) {
			// Event from left
			if( _CaptureState == SplitVideoCaptureState.READY_RECAPTURE_1ST ||
				_CaptureState == SplitVideoCaptureState.RE_CAPTURING_1ST && _RecordingState == RecordingState.Ready) {
					// With isLeft2Right false the left view is the first-clip side; with it true
					// the right view is. Because && binds tighter than ||, READY_RECAPTURE_1ST
					// always passes, while RE_CAPTURING_1ST passes only when recording is Ready.
					LOG.V(owner.TAG, "Clicked on m_SplitCaptureLeftView");
					owner.sendMessage(owner.m_Controller, 10008, 0, 0, false, true);
			}
		} else if((!owner.isLeft2Right.getValue() && v == owner.m_SplitCaptureRightView) || (owner.isLeft2Right.getValue() && v == owner.m_SplitCaptureLeftView)) {
			// Event from right
			if( _CaptureState == SplitVideoCaptureState.CAPTURED_1ST && owner.m_Captured1stAnimationState == SplitVideoUI.AnimationState.FINISHED ||
				_CaptureState == SplitVideoCaptureState.READY_RECAPTURE_2ND ||
				_CaptureState == SplitVideoCaptureState.CAPTURING_2ND && _RecordingState == RecordingState.Ready ||
				_CaptureState == SplitVideoCaptureState.RE_CAPTURING_2ND && _RecordingState == RecordingState.Ready) {
					// The second-clip side passes in four cases: the first clip is captured and
					// its animation is FINISHED; the state is ready to re-capture the second; or
					// the second is being captured or re-captured with recording Ready.
					LOG.V(owner.TAG, "Clicked on m_SplitCaptureRightView");
					// Both sides send the same arguments (10008, 0, 0, false, true), so which side
					// was tapped is not carried in the message.
					owner.sendMessage(owner.m_Controller, 10008, 0, 0, false, true);
			}
		}
	}
}
