package com.htc.camera.base;

/**
 * Handled state is changeable, so the shared EMPTY instance can be marked handled once and then
 * stays handled.
 */
public class EventArgs
{
    // Public static fields.
    public static final EventArgs EMPTY = new EventArgs();
    
    // Private fields.
    private boolean m_IsHandled;
    
    // Is handled.
    public boolean isHandled()
    {
        return m_IsHandled;
    }
    public void setHandled()
    {
        m_IsHandled = true;
    }
}
