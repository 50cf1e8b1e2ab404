/*
 * Starts the GL animation by setting its state to Start and restarting the stopwatch, so elapsed
 * animation time is measured from this call.
 */
package com.htc.camera.splitcapture;

class SplitPhotoUI$20
        implements Runnable
{
    final SplitPhotoUI splitPhotoUI;

    SplitPhotoUI$20(SplitPhotoUI splitPhotoUI)
    {
        this.splitPhotoUI = splitPhotoUI;
    }

    @Override
    public void run()
    {
        this.splitPhotoUI.m_GLAnimationState = SplitPhotoUI.AnimationState.Start;
        this.splitPhotoUI.m_GLAnimationStopWatch.restart();
    }
}
