/*
 * Calls restorePreviewSourceRectInternal with the handle and flags captured at construction, so
 * the restore can be posted and run later.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.Handle;

class RestorePreviewSourceRectRunnable implements Runnable
{
    final GLViewFinder viewfinder;
    final Handle handle;
    final int flags;
    RestorePreviewSourceRectRunnable(GLViewFinder viewfinder, Handle h, int f)
    {
        this.viewfinder = viewfinder;
        this.handle = h;
        this.flags = f;
    }

    @Override
    public void run()
    { this.viewfinder.restorePreviewSourceRectInternal(this.handle, this.flags); }
}
