/*
 * A List of BaseObject elements that is itself a BaseObject, forwarding each List operation to one
 * backing list held in m_InternalList. The public constructor backs it with a new ArrayList, while
 * subList wraps a view of that backing list, so edits through the sublist reach the parent list.
 * release walks the elements from last to first and releases each BaseObject it finds, but leaves
 * them all in the list.
 */
package com.htc.camera.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class BaseObjectList<T extends BaseObject> extends BaseObject implements List<T>
{
    // Private fields.
    private final List<T> m_InternalList;
    
    // Constructor.
    public BaseObjectList()
    {
        m_InternalList = new ArrayList<T>();
    }
    /**
     * Only subList calls this; the given list is kept as is and shared, not copied.
     */
    private BaseObjectList(List<T> internalList)
    {
        m_InternalList = internalList;
    }
    
    // Add object.
    public boolean add(T object)
    {
        return m_InternalList.add(object);
    }
    public void add(int index, T object)
    {
        m_InternalList.add(index, object);
    }
    public boolean addAll(Collection<? extends T> collection)
    {
        return m_InternalList.addAll(collection);
    }
    public boolean addAll(int index, Collection<? extends T> collection)
    {
        return m_InternalList.addAll(index, collection);
    }
    
    // Clear.
    public void clear()
    {
        m_InternalList.clear();
    }
    
    // Contains.
    public boolean contains(Object object)
    {
        return m_InternalList.contains(object);
    }
    public boolean containsAll(Collection<?> collection)
    {
        return m_InternalList.containsAll(collection);
    }
    
    // Get object.
    public T get(int index)
    {
        return m_InternalList.get(index);
    }
    
    // Check emptiness.
    public boolean isEmpty()
    {
        return m_InternalList.isEmpty();
    }
    
    // Index.
    public int indexOf(Object object)
    {
        return m_InternalList.indexOf(object);
    }
    public int lastIndexOf(Object object)
    {
        return m_InternalList.lastIndexOf(object);
    }
    
    // Enumerators.
    public Iterator<T> iterator()
    {
        return m_InternalList.iterator();
    }
    public ListIterator<T> listIterator()
    {
        return m_InternalList.listIterator();
    }
    public ListIterator<T> listIterator(int index)
    {
        return m_InternalList.listIterator(index);
    }
    
    // Release all objects.
    public void release()
    {
        // Counts down from the last index to 0; on an empty list the start index is -1, so the
        // loop body never runs.
        for(int index = m_InternalList.size() - 1 ; index >= 0 ; -- index)
        {
            Object object = m_InternalList.get(index);
            // A null element fails instanceof, so it is skipped instead of throwing.
            if(object instanceof BaseObject)
                ((BaseObject)object).release();
        }
    }
    
    // Remove objects.
    public T remove(int index)
    {
        return m_InternalList.remove(index);
    }
    /**
     * With an object argument this overload removes only the first element equal to it, while
     * remove(int) removes by position.
     */
    public boolean remove(Object object)
    {
        return m_InternalList.remove(object);
    }
    public boolean removeAll(Collection<?> collection)
    {
        return m_InternalList.removeAll(collection);
    }
    public boolean retainAll(Collection<?> collection)
    {
        return m_InternalList.retainAll(collection);
    }
    
    // Set.
    public T set(int index, T object)
    {
        return m_InternalList.set(index, object);
    }
    
    // Size.
    public int size()
    {
        return m_InternalList.size();
    }
    
    // Sub-list.
    public BaseObjectList<T> subList(int fromIndex, int toIndex)
    {
        // Wraps the backing list's view of the range [fromIndex, toIndex); for example, subList(1,
        // 3) on five items holds items 1 and 2. Structural changes made to the parent outside this
        // view can invalidate it.
        return new BaseObjectList<T>(m_InternalList.subList(fromIndex, toIndex));
    }
    
    // Convert to array.
    public Object[] toArray()
    {
        return m_InternalList.toArray();
    }
    public <TElement> TElement[] toArray(TElement[] array)
    {
        return m_InternalList.toArray(array);
    }
}
