package com.htc.camera.data;

/**
 * Represents a binding which defines relationship between two objects (source and target).
 */
public abstract class Binding
{
    //
    // Private members.
    //

    // State.
    private boolean m_IsActive;


    //
    // Protected members.
    //

    /**
     * Log tag.
     */
    protected final String TAG = getClass().getSimpleName();


    //
    // Constructor.
    //

    /**
     * Protected constructor.
     * @param source Binding source.
     * @param target Binding target.
     * @param mode Binding mode.
     */
    protected Binding(Object source, Object target, BindingMode mode)
    {
        // Check parameter.
        if(source == null)
            throw new IllegalArgumentException("No binding source.");
        if(target == null)
            throw new IllegalArgumentException("No binding target.");
        if(mode == null)
            throw new IllegalArgumentException("No binding mode.");

        // setup properties
        this.source = source;
        this.target = target;
        this.mode = mode;
    }


    //
    // Activation methods.
    //

    // Activate binding.
    final void activate()
    {
        // The flag is set before onActivated() runs, so a repeated activate() call, including one
        // made from inside the callback, does nothing and the subclass never registers its
        // listeners twice.
        if(!m_IsActive)
        {
            m_IsActive = true;
            onActivated();
        }
    }

    // Deactivate binding.
    final void deactivate()
    {
        // This mirrors activate(). Deactivating an inactive binding is a no-op, so clearBindings()
        // can call it on every entry without tracking state.
        if(m_IsActive)
        {
            m_IsActive = false;
            onDeactivated();
        }
    }


    //
    // Abstract methods.
    //

    /**
     * Called when binding has been activated.
     */
    protected abstract void onActivated();

    /**
     * Called when binding has been deactivated.
     */
    protected abstract void onDeactivated();


    //
    //	Public members.
    //

    /**
     * Check binding is activated or not.
     */
    public final boolean isActive()
    {
        return m_IsActive;
    }

    /**
     * Binding mode.
     */
    public final BindingMode mode;

    /**
     * Binding source.
     */
    public final Object source;

    /**
     * Binding target.
     */
    public final Object target;


}
