/*
 * Lets an Event in SingleHandler mode stop calling handlers once this returns true.
 */
package com.htc.camera.event;

public interface Handleable
{
    public boolean isHandled();
}
