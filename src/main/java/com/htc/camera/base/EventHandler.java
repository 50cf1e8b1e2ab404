package com.htc.camera.base;

/**
 * Represents the method that handles an event.
 * @param <TEventArgs> The type of event data.
 */
public interface EventHandler<TEventArgs extends EventArgs>
{
    /**
     * Called when event received.
     * @param sender The event sender.
     * @param eventKey The event key.
     * @param e The additional data of event.
     */
    void onEventReceived(Object sender, EventKey<TEventArgs> eventKey, TEventArgs e);
}
