/*
 * Wraps the viewfinder's onPreviewFilterRemoved as a Runnable so the call can be posted and run
 * later.
 */
package com.htc.camera.viewfinder;

class PreviewFilterRemovedCallbackRunnable implements Runnable
{
    final GLViewFinder viewfinder;
    PreviewFilterRemovedCallbackRunnable(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void run()
    { this.viewfinder.onPreviewFilterRemoved(); }
}
