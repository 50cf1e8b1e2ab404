/*
 * Device event raised while parameters are set up. Handlers call notifyParameterChanged to mark
 * that they changed something.
 */
package com.htc.camera;

public class CameraParamsSetupEventArgs extends CameraDeviceEventArgs {

	// [Private fields]----------------------------------------------------------------------------
	private boolean m_IsParameterChanged = false;
	
	// [Constructors]------------------------------------------------------------------------------
	public CameraParamsSetupEventArgs(Handle handle, CameraController cameraController) {
		super(handle, cameraController);
	}
	
	// [Public methods]----------------------------------------------------------------------------
	public final void notifyParameterChanged() {
		// The flag only ever goes to true; nothing here resets it.
		m_IsParameterChanged = true;
	}
	
}
