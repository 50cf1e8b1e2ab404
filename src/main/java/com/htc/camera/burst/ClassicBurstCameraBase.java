/*
 * Base for burst cameras that pass isBurstShots true to BurstCameraBase and stop a burst only by
 * switching state, leaving the capture in flight to finish.
 */
package com.htc.camera.burst;

import com.htc.camera.CameraThread;
import com.htc.camera.LOG;

public abstract class ClassicBurstCameraBase extends BurstCameraBase
{
    private Integer     m_BurstFps;

    protected ClassicBurstCameraBase(String tag, CameraThread cameraThread)
    {
        super(tag, true, cameraThread, false);
    }

    public int getBurstFPS()
    {
      m_BurstFps=0;  
      return m_BurstFps; 
    }


    /**
     * Stop taking burst shots. Remaining JPEG callback will still be invoked.
     */
    @Override
    public void stopBurstShots()
    {
        LOG.V(TAG, "stopBurstShots()");

        // check running state
        if (!isRunning())
        {
            LOG.E(TAG, "stopBurstShots() - Component is not running");
            return;
        }

        // Only TakingBurstShots changes, to StoppingBurstShots; the next JPEG callback then sees
        // it and resets instead of requesting another picture.
        switch (burstCameraState.getValue())
        {
            case TakingBurstShots:
            {
                // change state
                burstCameraState.setValue(propertyOwnerKey, BurstCameraState.StoppingBurstShots);
                break;
            }
            
            case StoppingBurstShots:
                LOG.W(TAG, "stopBurstShots() - Stopping burst-shots");
                break;
            
            default:
                LOG.W(TAG, "stopBurstShots() - No need to stop burst-shots");
                break;
        }
    }
    
}
