/*
 * Runs burst shots as a chain of single captures: startBurstShots requests the first picture, and
 * each JPEG callback requests the next one while the state is still TakingBurstShots. A stop moves
 * the state to StoppingBurstShots, and the next JPEG then ends the burst through onResetStates. A
 * burst asked for while a one-shot is pending starts from that one-shot's JPEG. m_StartTime marks
 * the burst start for optional frame-rate pacing.
 */
package com.htc.camera.burst;

import com.htc.camera.CameraThread;
import com.htc.camera.Handle;
import com.htc.camera.LOG;

class ClassicBurstCamera extends ClassicBurstCameraBase
{
    /**
     * System.nanoTime() at burst start; the pacing code converts differences from it to
     * milliseconds.
     */
    private long    m_StartTime = 0;

    
    ClassicBurstCamera(String tag, CameraThread cameraThread)
    {
        super(tag, cameraThread);
    }


    /**
     * State and session are checked again after super has raised the JPEG event, since either can
     * change while the JPEG is being handled.
     */
    @Override
    protected boolean onBurstShotJpegReceived(Handle sessionHandle, byte[] data)
    {
        // handle JPEG
        if (!super.onBurstShotJpegReceived(sessionHandle, data))
            return false;
        
        // check burst camera state
        switch (burstCameraState.getValue())
        {
            case TakingBurstShots:
                break;

            case StoppingBurstShots:
                break;

            default:
                return false;
        }
        
        // check if in the same session (fast exiting may change session)
        if (!isCurrentSession(sessionHandle))
            return false;
        

        // continue to capture if no stopping burst-shots
        if (burstCameraState.checkValueEquality(BurstCameraState.TakingBurstShots))
        {
            // sleep if necessary
            int fps = getBurstFPS();
            // Paces captures to fps by comparing elapsed time with where the schedule should be.
            // With fps 5 each shot gets 1000 / 5 = 200 ms; after 3 taken pictures the target is
            // 600 ms, so at 450 ms elapsed it sleeps 150 ms, and when behind schedule it does not
            // sleep at all. The integer division rounds down, so fps 3 gives 333 ms per shot.
            if (fps > 0)
            {
                long endTime = System.nanoTime();
                LOG.V(TAG, "onBurstShotJpegReceived():[" + (numberOfTakenPictures.getValue().intValue() - 1) + "] Average capture interval = " + (((endTime - m_StartTime) / 1000000L) / numberOfTakenPictures.getValue().intValue()) + " ms");
                long targetInterval = ((long)numberOfTakenPictures.getValue().intValue() * ((long)(1000 / fps)));
                long sleepTime = targetInterval - ((endTime - m_StartTime) / 1000000L);
                if (sleepTime > 0)
                {
                    try
                    {
                        LOG.V(TAG, "Sleep:" + sleepTime);
                        Thread.sleep(sleepTime);
                    }
                    catch (InterruptedException e)
                    {
                        // ignore interruption
                    }
                }
            }

            // take next picture
            if (takePicture(true))
                return true;
            else
            {
                // A failed request ends the burst at once: the state passes through
                // StoppingBurstShots, and onResetStates below moves it on to Ready or Unavailable.
                LOG.E(TAG, "onBurstShotJpegReceived() - Fail to take next picture, stop capturing");
                burstCameraState.setValue(propertyOwnerKey, BurstCameraState.StoppingBurstShots);
            }
        }
        
        // reset states
        LOG.W(TAG, "onBurstShotJpegReceived() - Complete burst-shots");
        onResetStates();
        return true;
    }

    /**
     * Continues a burst that was requested while this one-shot was pending. For a plain one-shot,
     * super has already moved the state to Ready or Unavailable, so the switch below returns
     * false; onResetStates is reached only from StoppingBurstShots or from a failed next capture.
     */
    @Override
    protected boolean onOneShotJpegReceived(Handle sessionHandle, byte[] data)
    {
        // handle JPEG
        if (!super.onOneShotJpegReceived(sessionHandle, data))
            return false;
        
        // check burst camera state
        switch (burstCameraState.getValue())
        {
            case TakingBurstShots:
            case StoppingBurstShots:
            case TakingOneShot:
                break;
                
            default:
                return false;
        }
        
        // check if in the same session (fast exiting may change session)
        if (!isCurrentSession(sessionHandle))
            return false;
        
        // is it capturing burst shots?
        if (burstCameraState.checkValueEquality(BurstCameraState.TakingBurstShots))
        {
            // take next picture
            if (takePicture(true))
                return true;
            
            // reset states
            LOG.E(TAG, "onOneShotJpegReceived() - Fail to take next picture, stop capturing");
            burstCameraState.setValue(propertyOwnerKey, BurstCameraState.StoppingBurstShots);
            LOG.W(TAG, "onOneShotJpegReceived() - Complete burst-shots");
        }
        
        // reset states
        onResetStates();
        return true;
    }
    
    /**
     * From Ready, the start time is recorded and the first picture requested; from TakingOneShot
     * only the state changes, and onOneShotJpegReceived starts the chain. The state becomes
     * TakingBurstShots only if the first request succeeded, and a repeat call returns true without
     * changes.
     */
    @Override
    public boolean startBurstShots()
    {
        // check thread
        LOG.V(TAG, "startBurstShots()");
        threadAccessCheck();
        
        // check state
        if (!isRunning())
        {
            LOG.E(TAG, "startBurstShots() - Component is not running");
            return false;
        }
        
        switch (burstCameraState.getValue())
        {
            case Ready:
                break;
                
            case TakingOneShot:
                LOG.W(TAG, "startBurstShots() - Taking one-shot, start burst-shots later");
                break;
                
            case TakingBurstShots:
                LOG.W(TAG, "startBurstShots() - Burst-shots is already started");
                return true;
                
            default:
                LOG.E(TAG, "startBurstShots() - Current burst camera state is " + burstCameraState.getValue());
                return false;
        }
        
        // start burst-shots
        if (burstCameraState.checkValueEquality(BurstCameraState.Ready))
        {
            m_StartTime = System.nanoTime();

            // start first picture
            if (!takePicture(true))
                return false;
        }

        // update state directly
        burstCameraState.setValue(propertyOwnerKey, BurstCameraState.TakingBurstShots);
        
        return true;
    }
}
