/*
 * Blocking the capture UI returns a Handle, and passing that Handle back unblocks it.
 */
package com.htc.camera;

public interface CaptureUIBlocker {
	abstract Handle blockCaptureUI(String s, int flag);
	abstract boolean unblockCaptureUI(Handle handle);
}
