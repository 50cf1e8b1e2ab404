/*
 * When run, applies the captured preview source rect handle through setPreviewSourceRectInternal.
 */
package com.htc.camera.viewfinder;

class SetPreviewSourceRectRunnable implements Runnable
{
    final GLViewFinder viewfinder;
    final GLViewFinder.PreviewSourceRectHandle handle;
    SetPreviewSourceRectRunnable(GLViewFinder viewfinder, GLViewFinder.PreviewSourceRectHandle h)
    {
        this.viewfinder = viewfinder;
        this.handle = h;
    }

    @Override
    public void run()
    { this.viewfinder.setPreviewSourceRectInternal(this.handle); }
}
