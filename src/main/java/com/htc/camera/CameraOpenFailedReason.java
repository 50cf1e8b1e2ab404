/*
 * Reasons a camera open can fail, carried in CameraDeviceEventArgs.
 */
package com.htc.camera;

public enum CameraOpenFailedReason {
	Unknown,
	NoToken,
	InvalidCamera,
	LowPower,
	LowPowerRestrict3D,
	LowPowerDualModeCalling,
	CameraResourceOccupy,
	CameraInNoMem,
	CameraHWOpenFail,
	CameraPolicyDisabled,
}
