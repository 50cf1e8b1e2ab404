/*
 * Normal runs every handler; SingleHandler stops once Handleable args report handled.
 */
package com.htc.camera.event;

public enum EventMode
{
    Normal,
    SingleHandler,
}
