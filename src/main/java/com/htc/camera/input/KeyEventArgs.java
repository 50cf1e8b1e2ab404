/*
 * Event arguments for a key event, keeping its key code and repeat count; a null event is accepted
 * and gives key code -1 and repeat count 0.
 */
package com.htc.camera.input;

import android.view.KeyEvent;

import com.htc.camera.event.SingleHandlerEventArgs;

public class KeyEventArgs extends SingleHandlerEventArgs {
	public final KeyEvent keyEvent;
	public final int keyCode;
	public final int repeatCount;

	public KeyEventArgs(KeyEvent keyEvent) {
		this.keyEvent = keyEvent;
		if (keyEvent != null) {
			this.keyCode = keyEvent.getKeyCode();
			this.repeatCount = keyEvent.getRepeatCount();
		} else {
			this.keyCode = -1;
			this.repeatCount = 0;			
		}
	}
}
