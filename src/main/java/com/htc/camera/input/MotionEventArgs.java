/*
 * Event arguments for a touch event, keeping its action and the first pointer's x and y at
 * construction; a null event throws IllegalArgumentException.
 */
package com.htc.camera.input;

import android.view.MotionEvent;

import com.htc.camera.event.SingleHandlerEventArgs;

public class MotionEventArgs extends SingleHandlerEventArgs {
	public final MotionEvent motionEvent;
	public final int action;
	public final float x, y;
	
	public MotionEventArgs(MotionEvent motionEvent) {
		if (motionEvent == null) {
			throw new IllegalArgumentException();
		}

		this.motionEvent = motionEvent;
		this.action = motionEvent.getAction();
		this.x = motionEvent.getX();
		this.y = motionEvent.getY();
	}
}
