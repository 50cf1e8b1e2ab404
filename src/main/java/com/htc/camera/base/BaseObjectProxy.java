package com.htc.camera.base;

/**
 * The base class that is used to handle events and property changes by its owner instead.
 */
public class BaseObjectProxy extends BaseObject
{
    // Private fields.
    private final Object m_Owner;
    
    /**
     * Initialize new BaseObjectProxy instance.
     * @param owner The owner of the proxy.
     * @param TAGName The name of the proxy for debug.
     */
    @SuppressWarnings("RefusedBequest")
    public BaseObjectProxy(Object owner, String TAGName)
    {
        // A proxy without an owner could not redirect senders, so it is rejected at construction.
        if(owner == null)
            throw new IllegalArgumentException("No owner.");
        m_Owner = owner;
        // A null name keeps the TAG inherited from BaseObject.
        if(TAGName != null)
            TAG = TAGName + "(BaseObjectProxy)";
    }
    
    // Call event handler.
    @SuppressWarnings("RefusedBequest")
    @Override
    protected <TEventArgs extends EventArgs> void callEventHandler(Object sender, EventKey<TEventArgs> eventKey, TEventArgs e, EventHandler<? super TEventArgs> eventHandler)
    {
        // Replaces the sender with the owner, so handlers see the owner as the event source rather
        // than this proxy.
        super.callEventHandler(m_Owner, eventKey, e, eventHandler);
    }
    
    // Call property changed callback.
    @SuppressWarnings("RefusedBequest")
    @Override
    protected <TValue> void callPropertyChangedCallback(Object sender, PropertyKey<TValue> key, PropertyChangeEventArgs<TValue> e, PropertyChangedListener<? super TValue> propertyChangedCallback)
    {
        // Property callbacks likewise receive the owner as sender.
        super.callPropertyChangedCallback(m_Owner, key, e, propertyChangedCallback);
    }
    
    //raise event
    @SuppressWarnings({"CovariantMethodOverride", "RefusedBequest"})
    public <TEventArgs extends EventArgs> void raiseEvent(EventKey<TEventArgs> eventKey, TEventArgs e)
    {
        // Re-declared public so that the owner can raise events through the proxy.
        super.raiseEvent(eventKey, e);
    }
    
    //reset property
    @SuppressWarnings({"CovariantMethodOverride", "RefusedBequest"})
    public <TValue> boolean resetProperty(PropertyKey<TValue> key)
    {
        // Made public for the owner's use; the behaviour is unchanged.
        return super.resetProperty(key);
    }
    
    //set readonly property
    @SuppressWarnings({"CovariantMethodOverride", "RefusedBequest"})
    public <TValue> boolean setReadOnlyProperty(PropertyKey<TValue> key, TValue value)
    {
        // Made public so that the owner can set read-only properties held by the proxy.
        return super.setReadOnlyProperty(key, value);
    }
}
