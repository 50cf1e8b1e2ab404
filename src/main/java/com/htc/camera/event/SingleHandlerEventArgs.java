/*
 * Handleable args whose flag, once set by setHandled, stays set, so an Event in SingleHandler mode
 * skips the remaining handlers.
 */
package com.htc.camera.event;

public class SingleHandlerEventArgs extends EventArgs implements Handleable
{
    private boolean m_IsHandled;

    public SingleHandlerEventArgs()
    {
    }

    @Override
    public final boolean isHandled()
    {
        return m_IsHandled;
    }

    public final void setHandled()
    {
        m_IsHandled = true;
    }
}
