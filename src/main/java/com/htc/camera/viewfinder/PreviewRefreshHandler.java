/*
 * On each refresh event, posts message 10070 to the front of the viewfinder's Handler queue, so it
 * is handled ahead of messages already waiting.
 */
package com.htc.camera.viewfinder;

import android.os.Handler;
import android.os.Message;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.EventHandler;

class PreviewRefreshHandler implements EventHandler<EventArgs>
{
    final GLViewFinder viewfinder;
    PreviewRefreshHandler(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
    {
        Handler handler = this.viewfinder.getHandler();
        // With no Handler, nothing is sent and the event is dropped.
        if (null != handler)
        { handler.sendMessageAtFrontOfQueue(Message.obtain(handler, 10070)); }
    }
}
