/*
 * Receives the raising Event, the sender given to raise, and its args.
 */
package com.htc.camera.event;

public interface EventHandler<TEventArgs extends EventArgs>
{
    public void onEventReceived(Event<TEventArgs> sender, Object owner, TEventArgs args);
}
