package com.htc.camera.data;

import com.htc.camera.base.BaseObject;

/**
 * Trigger.
 */
public abstract class TriggerBase extends BaseObject
{
    //
    // Private members.
    //

    // State of trigger.
    private boolean m_IsEntered;


    //
    // Protected methods.
    //

    /**
     * Enter state of trigger.
     */
    protected final void enter()
    {
        // enter() and exit() only change state on a real transition, so onEnter() and onExit()
        // always alternate and never repeat.
        if(!m_IsEntered)
        {
            m_IsEntered = true;
            onEnter();
        }
    }

    /**
     * Exit state of trigger.
     */
    protected final void exit()
    {
        if(m_IsEntered)
        {
            m_IsEntered = false;
            onExit();
        }
    }

    /**
     * Get whether trigger is entered or not.
     */
    protected final boolean isEntered()
    {
        return m_IsEntered;
    }

    /**
     * Called when trigger is entered.
     */
    protected void onEnter()
    {
        // For sub-class override.
    }

    /**
     * Called when trigger is exited.
     */
    protected void onExit()
    {
        // For sub-class override.
    }


}
