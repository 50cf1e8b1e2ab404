/*
 * Carries one self-timer notification: the timer handle, its name, its total and remaining time,
 * and caller-supplied state, all fixed at construction in public final fields.
 */
package com.htc.camera.photopattern;

import com.htc.camera.Handle;
import com.htc.camera.event.EventArgs;

public class SelfTimerEventArgs extends EventArgs {

	public SelfTimerEventArgs(Handle selfTimerHandle, String name, long totalTime, long remainingTime, Object userState) {
		mSelfTimerHandle = selfTimerHandle;
		mName = name;
		mTotalTime = totalTime;
		mRemainingTime = remainingTime;
		mUserState = userState;
	}
	
	final public Handle mSelfTimerHandle;
	final public String mName;
	final public long mTotalTime;
	final public long mRemainingTime;
	final public Object mUserState;
	
}
