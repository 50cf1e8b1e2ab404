package com.htc.camera.base;

/**
 * Watches a chain of properties, such as "A.B.C", where the value at each depth is the
 * PropertySource for the next. It reports changes of the final value even when a source in the
 * middle of the chain is replaced.
 */
public abstract class DynamicPropertyChangedListener<TValue> extends BaseObject
{
    // Fields.
    private final String[] m_PropertyNames;
    final int m_PropertyDepth;
    final PropertySource[] m_Sources;
    final PropertyKey<?>[] m_PropertyKeys;
    private final PropertyChangedListener<?>[] m_PropertyChangedCallbacks;
    /**
     * Holds the last final value that was reported. It is compared against the new value so that a
     * rebuild of the chain fires only on a real change.
     */
    TValue m_OldPropertyValue;
    
    /**
     * Initialize new DynamicPropertyChangedListener instance.
     * @param source The property source.
     * @param propertyPath The path of property.
     * @exception IllegalArgumentException 'source' or 'propertyPath' is null.
     */
    @Deprecated
    @SuppressWarnings("unchecked")
    protected DynamicPropertyChangedListener(PropertySource source, String propertyPath)
    {
        // Check parameter.
        if(source == null)
            throw new IllegalArgumentException("Source cannot be null");
        // The path is split on dots, so "A.B" gives a depth of 2. An empty path still gives one
        // element, an empty name.
        if(propertyPath == null)
            throw new IllegalArgumentException("Property path cannot be null");
        
        // Initialize property names and sources.
        m_PropertyNames = propertyPath.split("\\.");
        m_PropertyDepth = m_PropertyNames.length;
        m_Sources = new PropertySource[m_PropertyDepth];
        m_Sources[0] = source;
        m_PropertyKeys = new PropertyKey[m_PropertyDepth];
        
        // Initialize property changed callbacks.
        m_PropertyChangedCallbacks = new PropertyChangedListener[m_PropertyDepth];
        // Each depth gets its own callback. It captures currentDepth so that it knows whether it
        // sits on the final property or on a link in the chain.
        for(int i = m_PropertyDepth - 1 ; i >= 0 ; -- i)
        {
            // Store current depth.
            final int currentDepth = i;
            
            // Create property changed callback.
            m_PropertyChangedCallbacks[i] = new PropertyChangedListener<Object>()
            {
                @Override
                public void onPropertyChanged(Object sender, PropertyKey<Object> key, PropertyChangeEventArgs<Object> e)
                {
                    // Check current depth.
                    if(currentDepth == (m_PropertyDepth - 1))
                    {
                        // Update old property value.
                        m_OldPropertyValue = (TValue)e.newValue;
                        
                        // Notify.
                        DynamicPropertyChangedListener.this.onPropertyChanged((PropertyKey<TValue>)key, (PropertyChangeEventArgs<TValue>)e);
                    }
                    else
                    {
                        // Store previous property source.
                        PropertySource previousPropertySource = m_Sources[m_PropertyDepth - 1];
                        
                        // Detach and re-attach property changed callback.
                        detachPropertyChangedCallback(currentDepth);
                        // A link further up has changed, so every depth from here down is torn
                        // down and rebuilt against the new source objects.
                        attachPropertyChangedCallback(currentDepth);
                        
                        // Check property changed overall.
                        PropertySource propertySource = m_Sources[m_PropertyDepth - 1];
                        Object propertyValue = getPropertyValue();
                        // Identity comparison: the owner hook fires only when the final source
                        // object is replaced.
                        if(previousPropertySource != propertySource)
                            onPropertyOwnerOrKeyChanged(propertySource, (PropertyKey<TValue>)m_PropertyKeys[m_PropertyDepth - 1]);
                        // No event is sent if the new chain resolves to an equal value, for
                        // example when a new source holds the same value.
                        if(!checkEquality(m_OldPropertyValue, propertyValue))
                        {
                            // Update old property value.
                            Object oldPropertyValue = m_OldPropertyValue;
                            m_OldPropertyValue = (TValue)propertyValue;
                            
                            // Prepare event data.
                            PropertyKey<TValue> key2 = (PropertyKey<TValue>)m_PropertyKeys[m_PropertyDepth - 1];
                            PropertyChangeEventArgs<TValue> e2 = new PropertyChangeEventArgs<TValue>(key2, (TValue)oldPropertyValue, (TValue)propertyValue);
                            
                            // Notify changed.
                            DynamicPropertyChangedListener.this.onPropertyChanged(key2, e2);
                        }
                    }
                }
                @Override
                public String toString()
                {
                    return DynamicPropertyChangedListener.this.toString() + "*";
                }
            };
        }
        
        // Attach first property changed callback.
        attachPropertyChangedCallback(0);
        
        // To get property path overall information.
        m_OldPropertyValue = getPropertyValue();
        PropertySource propertySource = m_Sources[m_PropertyDepth - 1];
        if(propertySource != null)
            onPropertyOwnerOrKeyChanged(propertySource, (PropertyKey<TValue>)m_PropertyKeys[m_PropertyDepth - 1]);
    }
    
    /**
     * Initialize new DynamicPropertyChangedListener instance.
     * @param source The property source.
     * @param propertyKeys The keys of property path.
     * @exception IllegalArgumentException 'source' is null or 'propertyKeys' is empty.
     */
    @SuppressWarnings("unchecked")
    protected DynamicPropertyChangedListener(PropertySource source, PropertyKey<?>... propertyKeys)
    {
        // Check parameter.
        if(source == null)
            throw new IllegalArgumentException("Source cannot be null");
        // Accessing propertyKeys.length throws a NullPointerException, not an
        // IllegalArgumentException, if null is passed explicitly.
        if(propertyKeys.length == 0)
            throw new IllegalArgumentException("No properties");
        
        // Initialize property names and sources.
        m_PropertyNames = null;
        m_PropertyDepth = propertyKeys.length;
        m_Sources = new PropertySource[m_PropertyDepth];
        m_Sources[0] = source;
        // The keys are cloned because the detach and attach steps write into this array.
        m_PropertyKeys = propertyKeys.clone();
        
        // Initialize property changed callbacks.
        m_PropertyChangedCallbacks = new PropertyChangedListener[m_PropertyDepth];
        for(int i = m_PropertyDepth - 1 ; i >= 0 ; -- i)
        {
            // Store current depth.
            final int currentDepth = i;
            
            // Create property changed callback.
            m_PropertyChangedCallbacks[i] = new PropertyChangedListener<Object>()
            {
                @Override
                public void onPropertyChanged(Object sender, PropertyKey<Object> key, PropertyChangeEventArgs<Object> e)
                {
                    // Check current depth.
                    if(currentDepth == (m_PropertyDepth - 1))
                    {
                        // Update old property value.
                        m_OldPropertyValue = (TValue)e.newValue;
                        
                        // Notify.
                        DynamicPropertyChangedListener.this.onPropertyChanged((PropertyKey<TValue>)key, (PropertyChangeEventArgs<TValue>)e);
                    }
                    else
                    {
                        // Store previous property source.
                        PropertySource previousPropertySource = m_Sources[m_PropertyDepth - 1];
                        
                        // Detach and re-attach property changed callback.
                        detachPropertyChangedCallback(currentDepth);
                        // Depths from currentDepth down are rebuilt; depths above it are left
                        // untouched.
                        attachPropertyChangedCallback(currentDepth);
                        
                        // Check property changed overall.
                        PropertySource propertySource = m_Sources[m_PropertyDepth - 1];
                        Object propertyValue = getPropertyValue();
                        // Identity comparison: the owner hook fires only when the final source
                        // object is replaced.
                        if(previousPropertySource != propertySource)
                            onPropertyOwnerOrKeyChanged(propertySource, (PropertyKey<TValue>)m_PropertyKeys[m_PropertyDepth - 1]);
                        // No event is sent if the new chain resolves to an equal value.
                        if(!checkEquality(m_OldPropertyValue, propertyValue))
                        {
                            // Update old property value.
                            Object oldPropertyValue = m_OldPropertyValue;
                            m_OldPropertyValue = (TValue)propertyValue;
                            
                            // Prepare event data.
                            PropertyKey<TValue> key2 = (PropertyKey<TValue>)m_PropertyKeys[m_PropertyDepth - 1];
                            PropertyChangeEventArgs<TValue> e2 = new PropertyChangeEventArgs<TValue>(key2, (TValue)oldPropertyValue, (TValue)propertyValue);
                            
                            // Notify changed.
                            DynamicPropertyChangedListener.this.onPropertyChanged(key2, e2);
                        }
                    }
                }
            };
        }
        
        // Attach first property changed callback.
        attachPropertyChangedCallback(0);
        
        // To get property path overall information.
        m_OldPropertyValue = getPropertyValue();
        PropertySource propertySource = m_Sources[m_PropertyDepth - 1];
        if(propertySource != null)
            onPropertyOwnerOrKeyChanged(propertySource, (PropertyKey<TValue>)m_PropertyKeys[m_PropertyDepth - 1]);
    }
    
    // Attach property changed callback.
    @SuppressWarnings("unchecked")
    final void attachPropertyChangedCallback(int depth)
    {
        // Check whether is in the marked depth or not.
        if(depth >= m_PropertyDepth)
            return;
        
        // Get property source.
        PropertySource source = null;
        // Depth 0 uses the fixed root source. Every deeper source is the value of the previous
        // depth's property.
        if(depth == 0)
            source = m_Sources[depth];
        else
        {
            PropertySource previousSource = m_Sources[depth - 1];
            // A broken chain stops here, leaving deeper sources null. getPropertyValue then
            // returns null.
            if(previousSource == null)
                return;
            // The cast throws a ClassCastException if an intermediate value is not a
            // PropertySource.
            source = (PropertySource)previousSource.getProperty((PropertyKey<Object>)m_PropertyKeys[depth - 1]);
        }
        if(source == null)
            return;
        m_Sources[depth] = source;
        
        // Get property key.
        PropertyKey<Object> key = null;
        // The test on m_PropertyKeys[0] lets a key already resolved at depth 0 be reused, so on
        // later re-attaches only depths above 0 are looked up again.
        if(depth == 0 && m_PropertyKeys[0] != null)
            key = (PropertyKey<Object>)m_PropertyKeys[0];
        else if(m_PropertyNames != null)
        {
            try
            {
                // In path mode, keys are resolved by name against each new source, since a
                // different source may expose a different key.
                key = PropertyKey.findByName(source, m_PropertyNames[depth]);
                m_PropertyKeys[depth] = key;
            }
            catch(Throwable t)
            {
                throw new RuntimeException("Property '" + m_PropertyNames[depth] + "' is not found", t);
            }
        }
        else
            key = (PropertyKey<Object>)m_PropertyKeys[depth];
        // A null key ends the chain, and deeper depths stay unattached.
        if(key == null)
            return;
        
        // Setup property changed callback.
        source.addPropertyChangedCallback(key, (PropertyChangedListener<Object>)m_PropertyChangedCallbacks[depth]);
        
        // Attach inner property changed callback.
        attachPropertyChangedCallback(depth + 1);
    }
    
    // Detach property changed callback.
    @SuppressWarnings("unchecked")
    final void detachPropertyChangedCallback(int depth)
    {
        // Check whether is in the marked depth or not.
        if(depth >= m_PropertyDepth)
            return;
        
        // Detach inner property changed callback.
        detachPropertyChangedCallback(depth + 1);
        
        // Remove from source.
        if(m_PropertyKeys[depth] != null)
        {
            // A deeper depth may never have been attached; in that case its source is null and
            // there is nothing to remove.
            if(m_Sources[depth] != null)
            {
                m_Sources[depth].removePropertyChangedCallback((PropertyKey<Object>)m_PropertyKeys[depth], (PropertyChangedListener<Object>)m_PropertyChangedCallbacks[depth]);
                // The root source is kept so that the chain can be re-attached from depth 0.
                if(depth > 0)
                    m_Sources[depth] = null;
            }
            // Only keys found by name are cleared, since keys passed by the caller must survive a
            // rebuild.
            if(depth > 0 && m_PropertyNames != null)
                m_PropertyKeys[depth] = null;
        }
    }
    
    /**
     * Get property value overall.
     * @return The property value overall.
     */
    @SuppressWarnings("unchecked")
    protected final TValue getPropertyValue()
    {
        // Get property source and property key.
        PropertySource source = m_Sources[m_PropertyDepth - 1];
        // The value is null whenever the chain is incomplete at any depth.
        PropertyKey<Object> propertyKey = (PropertyKey<Object>)m_PropertyKeys[m_PropertyDepth - 1];
        
        // Get property value.
        return (source != null && propertyKey != null) ? (TValue)source.getProperty(propertyKey) : null;
    }
    
    /**
     * Called when property source and property key are changed overall.
     * @param propertySource New property source.
     * @param propertyKey New property key.
     */
    protected void onPropertyOwnerOrKeyChanged(PropertySource propertySource, PropertyKey<TValue> propertyKey)
    {
        // Do nothing.
    }
    
    /**
     * Called when property changed overall.
     * @param key The property key.
     * @param e The property event data.
     */
    protected abstract void onPropertyChanged(final PropertyKey<TValue> key, PropertyChangeEventArgs<TValue> e);
    
    // Release all resources.
    @Override
    public void release()
    {
        // Detaching runs deepest first before the root references are dropped, so no callback is
        // left registered on any source.
        detachPropertyChangedCallback(0);
        m_Sources[0] = null;
        m_PropertyKeys[0] = null;
        m_OldPropertyValue = null;
        super.release();
    }
}
