/*
 * Carries one capture mode switch: the base args hold the new mode and this class adds the
 * previous mode, whether preview restarts and whether the switch succeeded.
 */
package com.htc.camera.capturemode;

public class CaptureModeChangeEventArgs extends CaptureModeEventArgs {
	///////////////////////////////////////////////////////////////////////////
	// Public fields
	///////////////////////////////////////////////////////////////////////////
	public final CaptureMode oldCaptureMode;
	/**
	 * Tells handlers whether the switch is restarting the camera preview.
	 */
	public final boolean restartingPreview;
	public final boolean isSuccessful;
	
	
	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////
	public CaptureModeChangeEventArgs(CaptureMode oldCaptureMode, CaptureMode newCaptureMode, boolean restartingPreview) {
		// The three-argument form reports the switch as successful.
		this(oldCaptureMode, newCaptureMode, restartingPreview, true);
	}
	
	
	public CaptureModeChangeEventArgs(CaptureMode oldCaptureMode, CaptureMode newCaptureMode, boolean restartingPreview, boolean isSuccessful) {
		// The new mode goes to the base args, so handlers read it through the inherited field.
		super(newCaptureMode);
		this.oldCaptureMode = oldCaptureMode;
		this.restartingPreview = restartingPreview;
		this.isSuccessful = isSuccessful;
	}
}
