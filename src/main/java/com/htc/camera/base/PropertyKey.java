/*
 * Typed, named property key that gets a process-wide id when built and registers itself under its
 * owner class in a shared static table. findByName resolves a name for a source object. It first
 * initializes each class so that class's static keys exist, then searches that class's keys, its
 * superclass chain, then its interfaces. equals is not overridden, so two keys with the same name
 * and owner stay distinct objects.
 */
package com.htc.camera.base;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class PropertyKey<TValue>
{
    // Private static fields.
    private static final Hashtable<Class<?>, List<PropertyKey<?>>> m_KnownPropertyKeys = new Hashtable<Class<?>, List<PropertyKey<?>>>();
    private static volatile int m_NextId = 1;
    
    // Public fields.
    public final String name;
    /**
     * Ids start at 1 and rise by one per key: the first key built gets 1, the second gets 2.
     */
    public final int id;
    public final Class<? super TValue> valueClass;
    public final Class<?> ownerClass;
    /**
     * Flag 1 : value cannot be null, flag 2 : read-only (see BaseObject.setPropertyInternal).
     */
    public final int flags;
    public final TValue defaultValue;
    
    // Constructor.
    public PropertyKey(String name, Class<? super TValue> valueClass, Class<?> ownerClass, TValue defaultValue)
    {
        // Flags default to 0, so the value may be null and is writable.
        this(name, valueClass, ownerClass, 0, defaultValue);
    }
    public PropertyKey(String name, Class<? super TValue> valueClass, Class<?> ownerClass, int flags, TValue defaultValue)
    {
        if(name == null)
            throw new IllegalArgumentException("No property name.");
        if(valueClass == null)
            throw new IllegalArgumentException("No property value class.");
        if(ownerClass == null)
            throw new IllegalArgumentException("No property owner class.");
        this.name = name;
        id = generateId();
        this.valueClass = valueClass;
        this.ownerClass = ownerClass;
        this.flags = flags;
        this.defaultValue = defaultValue;
        synchronized(m_KnownPropertyKeys)
        {
            List<PropertyKey<?>> keys = m_KnownPropertyKeys.get(ownerClass);
            if(keys == null)
            {
                keys = new ArrayList<PropertyKey<?>>();
                m_KnownPropertyKeys.put(ownerClass, keys);
            }
            keys.add(this);
        }
    }
    
    // Generate property key id.
    private static synchronized int generateId()
    {
        // Post-increment returns the current value and then advances it; the method lock makes the
        // read and the write one step, which volatile alone does not.
        return m_NextId ++;
    }
    
    /**
     * Find property key by name among the keys owned by the class of source, its super classes and
     * interfaces.
     */
    @SuppressWarnings("unchecked")
    public static <V> PropertyKey<V> findByName(PropertySource source, String name)
    {
        if(source == null)
            throw new IllegalArgumentException("No property source.");
        if(name == null)
            throw new IllegalArgumentException("No property name.");
        PropertyKey<?> key = findByName(source.getClass(), name);
        if(key == null)
            throw new IllegalArgumentException("Property '" + name + "' is not found in " + source.getClass());
        return (PropertyKey<V>)key;
    }
    
    // Find property key in class hierarchy.
    private static PropertyKey<?> findByName(Class<?> ownerClass, String name)
    {
        // Reached past Object, or as an interface's superclass, which ends that branch.
        if(ownerClass == null)
            return null;
        try
        {
            // initialize the class so that its static property keys are created
            Class.forName(ownerClass.getName(), true, ownerClass.getClassLoader());
        }
        catch(Throwable ex)
        {}
        synchronized(m_KnownPropertyKeys)
        {
            List<PropertyKey<?>> keys = m_KnownPropertyKeys.get(ownerClass);
            if(keys != null)
            {
                // Scanning from the end makes the newest key win if one owner registered the same
                // name twice.
                for(int i = keys.size() - 1 ; i >= 0 ; --i)
                {
                    PropertyKey<?> key = keys.get(i);
                    if(key.name.equals(name))
                        return key;
                }
            }
        }
        // The whole superclass chain is searched before any interface, so a base-class key wins
        // over an interface key with the same name.
        PropertyKey<?> key = findByName(ownerClass.getSuperclass(), name);
        if(key != null)
            return key;
        for(Class<?> interfaceClass : ownerClass.getInterfaces())
        {
            key = findByName(interfaceClass, name);
            if(key != null)
                return key;
        }
        return null;
    }
    
    // Get string representation.
    @Override
    public String toString()
    {
        // For example, a key named zoom with id 7 prints as zoom [7].
        return name + " [" + Integer.toString(id) + "]";
    }
}
