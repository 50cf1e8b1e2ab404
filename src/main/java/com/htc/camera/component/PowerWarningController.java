/*
 * Camera-thread side of the power warning; it keeps the UI component passed to link() and reports
 * the feature as unsupported.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;

public class PowerWarningController extends CameraThreadComponent
{
	private PowerWarningUI m_PowerWarningUI;

	public PowerWarningController(CameraThread cameraThread)
	{
		super("PowerWarning Controller", false, cameraThread);
	}

	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();
	}

	/// <summary>
	/// Link main thread UI component.
	/// </summary>
	void link(PowerWarningUI powerWarningUI)
	{
		// Set from PowerWarningUI.initializeOverride after it looks this component up by name.
		m_PowerWarningUI = powerWarningUI;
	}

	public static final boolean isSupported(HTCCamera HTCCamera)
	{
		// Returns false whatever camera is passed.
		return false;
	}
}
