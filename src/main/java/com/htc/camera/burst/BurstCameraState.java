package com.htc.camera.burst;

/**
 * Capturing status for burst shots.
 */
public enum BurstCameraState
{
    /** Component is unavailable for taking pictures */
    Unavailable,
    
    /** Component is ready for taking pictures */
    Ready,
    
    /** Taking a one shot */
    TakingOneShot,
    
    /** Taking burst shots */
    TakingBurstShots,
    
    /** Stopping taking burst shots, still waiting for last JPEG callback */
    StoppingBurstShots,
}
