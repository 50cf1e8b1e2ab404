/*
 * When run, registers the viewfinder's one-shot preview callback with the camera thread.
 */
package com.htc.camera.viewfinder;

class OneShotPreviewCallbackRunnable implements Runnable
{
    final GLViewFinder viewfinder;
    OneShotPreviewCallbackRunnable(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void run()
    { this.viewfinder.getCameraThread().registerOneShotPreviewCallback(this.viewfinder.m_OneShotPreviewCallback); }
}
