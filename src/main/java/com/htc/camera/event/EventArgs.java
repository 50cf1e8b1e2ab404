/*
 * Base payload type for events; empty serves events carrying no data.
 */
package com.htc.camera.event;

public class EventArgs
{
    public static final EventArgs empty = new EventArgs();
}
