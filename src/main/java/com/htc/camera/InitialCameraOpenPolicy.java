package com.htc.camera;

/**
 * Selects when the camera is first opened during activity start-up.
 */
public enum InitialCameraOpenPolicy 
{
	/// <summary>
    /// Open camera when create camera activity directly.
    /// </summary>
    DIRECT,

    /// <summary>
    /// Open camera after creating realtime components.
    /// </summary>
    AFTER_CREATING_REALTIME_COMPONENTS
}
