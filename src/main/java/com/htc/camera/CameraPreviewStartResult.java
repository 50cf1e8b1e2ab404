/*
 * Possible outcomes of starting the camera preview.
 */
package com.htc.camera;

public enum CameraPreviewStartResult {
	Successful,
	Canceled,
	UnknownError,
	NoCameraToken,
	InvalidState,
	CameraOpenFailed,
	LowPower,
	LowPowerRestrict3D,
	LowPowerDualModeCalling,
	CameraResourceOccupy,
	CameraInNoMem,
	CameraHWOpenFail,
	CameraPolicyDisabled,
}
