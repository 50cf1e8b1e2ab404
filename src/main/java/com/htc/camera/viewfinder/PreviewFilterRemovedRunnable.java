/*
 * A Runnable wrapper that calls the viewfinder's onPreviewFilterRemoved when it runs.
 */
package com.htc.camera.viewfinder;

class PreviewFilterRemovedRunnable implements Runnable
{
    final GLViewFinder viewfinder;
    PreviewFilterRemovedRunnable(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void run()
    { this.viewfinder.onPreviewFilterRemoved(); }
}
