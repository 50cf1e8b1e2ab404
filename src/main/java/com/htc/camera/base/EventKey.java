/*
 * Identifies one event by pairing a name with the EventArgs subclass it carries, the class that
 * declares it and integer flags. Each constructed key takes a distinct id from a shared counter,
 * so two keys with the same name still differ.
 */
package com.htc.camera.base;

import java.util.Hashtable;
import java.util.List;

public final class EventKey<TEventArgs extends EventArgs>
{
    // Private static fields.
    private static final Hashtable<Class<?>, List<EventKey<?>>> m_KnownEventKeys = new Hashtable<Class<?>, List<EventKey<?>>>();
    private static volatile int m_NextId = 1;
    
    // Public fields.
    public final String name;
    public final int id;
    public final Class<TEventArgs> argumentsClass;
    public final Class<?> ownerClass;
    public final int flags;
    
    // Constructor.
    public EventKey(String name, Class<TEventArgs> argumentsClass, Class<?> ownerClass)
    {
        this(name, argumentsClass, ownerClass, 0);
    }
    /**
     * All three references are required; flags are stored as given, and the shorter constructor
     * passes 0.
     */
    public EventKey(String name, Class<TEventArgs> argumentsClass, Class<?> ownerClass, int flags)
    {
        if(name == null)
            throw new IllegalArgumentException("No event name.");
        if(argumentsClass == null)
            throw new IllegalArgumentException("No event arguments class.");
        if(ownerClass == null)
            throw new IllegalArgumentException("No event owner class.");
        this.name = name;
        id = generateId();
        this.argumentsClass = argumentsClass;
        this.ownerClass = ownerClass;
        this.flags = flags;
    }
    
    // Generate event key id.
    private static synchronized int generateId()
    {
        // synchronized keeps the read and the increment atomic; post-increment gives the first key
        // 1 and the next 2.
        return m_NextId ++;
    }
    
    // Get string representation.
    @Override
    public String toString()
    {
        // For example, a name of Click with id 3 gives "Click [3]".
        return name + " [" + Integer.toString(id) + "]";
    }
}
