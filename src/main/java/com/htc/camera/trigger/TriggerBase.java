/*
 * Keeps an active flag so that onEnter and onExit run only on real transitions, alternating, and
 * stops both for good once destroy() is called; destroy itself does not call onExit.
 */
package com.htc.camera.trigger;

public abstract class TriggerBase
{
    private boolean m_IsActive;
    private boolean m_IsDestroyed;

    protected final void activate()
    {
        if (!m_IsDestroyed && !m_IsActive)
        {
            m_IsActive = true;
            onEnter();
        }
    }

    protected final void deactivate()
    {
        if (!m_IsDestroyed && m_IsActive)
        {
            m_IsActive = false;
            onExit();
        }
    }

    public void destroy()
    {
        m_IsDestroyed = true;
    }

    protected void onEnter()
    {
    }

    protected void onExit()
    {
    }
}
