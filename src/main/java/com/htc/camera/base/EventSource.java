package com.htc.camera.base;

/**
 * The interface provides event sending feature.
 */
public interface EventSource
{
    /**
     * Add event handler.
     * @param <TEventArgs> The type of event data.
     * @param eventKey The event key.
     * @param eventHandler The event handler.
     */
    <TEventArgs extends EventArgs> void addEventHandler(EventKey<TEventArgs> eventKey, EventHandler<? super TEventArgs> eventHandler);
    
    /**
     * Remove event handler.
     * @param <TEventArgs> The type of event data.
     * @param eventKey The event key.
     * @param eventHandler The event handler.
     */
    <TEventArgs extends EventArgs> void removeEventHandler(EventKey<TEventArgs> eventKey, EventHandler<? super TEventArgs> eventHandler);
}
