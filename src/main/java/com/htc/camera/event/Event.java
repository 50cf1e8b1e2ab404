/*
 * Implements a single-threaded multicast event. Handlers are registered with addHandler, called in
 * list order by raise, and unregistered with removeHandler. While a raise runs, m_RaisingCounter
 * is above zero, so adds and removals are parked in m_AddingHandlers and m_RemovingHandlers. They
 * are applied only when the outermost raise finishes its handler loop, which keeps the list stable
 * under nested raises. After its handlers, raise forwards the same sender and args to each bound
 * event in m_BindingTargets.
 */
package com.htc.camera.event;

import android.os.SystemClock;
import android.util.Log;

import com.htc.camera.ThreadDependencyObject;
import com.htc.camera.debug.Debugger;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.ArrayList;

public class Event<TEventArgs extends EventArgs> extends ThreadDependencyObject
{
    /**
     * Handler timing is measured only when this debug flag is set; calls taking more than 10 ms
     * are logged as warnings.
     */
    private static final boolean PROFILE_HANDLERS = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**
     * Handlers added during a raise; they are appended to m_Handlers, in queued order, when the
     * outermost raise ends.
     */
    private ArrayList<EventHandler<TEventArgs>> m_AddingHandlers;
    /**
     * Events re-raised with the same sender and args after this event's handlers; iterated from
     * the end so destroyed entries can be removed in place.
     */
    private ArrayList<Event<TEventArgs>> m_BindingTargets;
    /**
     * When true, raise logs any Throwable from a handler and moves to the next one. Otherwise the
     * exception leaves raise, skipping the queue flush and the bound events of that call.
     */
    private boolean m_CanIgnoreHandlerException;
    /**
     * Bit 1 logs the start and end of each raise; bit 2 logs handler adds, removals and each call.
     * The static block sets it to 1, so new events log raises only.
     */
    private static int m_DefaultLogFlags;
    private final ArrayList<EventHandler<TEventArgs>> m_Handlers;
    private boolean m_IsDestroyed;
    private int m_LogFlags;
    public final String name;
    public final Object owner;
    /**
     * Nesting depth of raise on this event; it is decremented in finally, so a throwing handler
     * still restores it.
     */
    private int m_RaisingCounter;
    private ArrayList<EventHandler<TEventArgs>> m_RemovingHandlers;
    public final EventMode mode;


    public Event(Object owner, String name) {
        this(owner, name, EventMode.Normal);
    }
    public Event(Object owner, String name, EventMode eventMode) {
        m_Handlers = new ArrayList<EventHandler<TEventArgs>>();
        m_LogFlags = m_DefaultLogFlags;
        if ((owner == null)) {
            Debugger.printArgumentNullLog("owner");
            throw new IllegalArgumentException();
        }
        if ((name == null)) {
            Debugger.printArgumentNullLog("name");
            throw new IllegalArgumentException();
        }
        if ((eventMode == null)) {
            Debugger.printArgumentNullLog("mode");
            throw new IllegalArgumentException();
        }
        this.mode = eventMode;
        this.name = name;
        this.owner = owner;
    }

    static {
        m_DefaultLogFlags |= 1;
    }

    @SuppressWarnings("unchecked")
    public void addHandler(EventHandler<? super TEventArgs> handler) {
        if (handler == null) {
            Debugger.printArgumentNullLog("handler");
            throw new IllegalArgumentException();
        }
        threadAccessCheck();
        if (this.m_IsDestroyed) {
            Log.e(TAG, "Event '" + name + "' is destroyed, cannot add handler");
        }
        else {
            if ((m_LogFlags & 2) != 0) {
                Log.d(TAG, "[" + name + "] add handler '" + handler + "' (index = " + m_Handlers.size() + ")");
            }
            // Outside a raise the list changes directly, and duplicates are kept, so a handler
            // added twice runs twice per raise.
            if (m_RaisingCounter <= 0) {
                m_Handlers.add((EventHandler)handler);
            }
            else {
                // A pending removal is cancelled instead of queueing the handler again
                if (m_RemovingHandlers != null && m_RemovingHandlers.remove(handler) == true)
                    return;
                if (m_AddingHandlers == null)
                    m_AddingHandlers = new ArrayList<EventHandler<TEventArgs>>();
                m_AddingHandlers.add((EventHandler)handler);
            }
        }
    }

    public static <TEventArgs extends EventArgs> Event<TEventArgs> create(Object owner, String name) {
        return create(owner, name, EventMode.Normal);
    }
    public static <TEventArgs extends EventArgs> Event<TEventArgs> create(Object owner, String name, EventMode eventMode) {
        return new Event<TEventArgs>(owner, name, eventMode);
    }

    public static void destroyAllEvents(Object owner) {
    }

    /**
     * Clears the given bits; e.g. flags 3 with disableLogs(2) leaves 1, so only the start and end
     * of raises are logged.
     */
    public final void disableLogs(int flags) {
        m_LogFlags &= ~flags;
    }

    /**
     * Counts only m_Handlers, so handlers queued during a raise are not seen until it ends.
     */
    public final boolean hasHandlers() {
        return (m_Handlers.size() > 0);
    }

    public final void raise(Object sender, TEventArgs args) {
        threadAccessCheck();
        m_RaisingCounter++;
        try
        {
            if ((m_LogFlags & 1) != 0)
            {
                Log.d(TAG, "[" + name + "] rasing");
            }
            // count is read once; additions made during the loop are queued rather than appended,
            // so the bound stays valid. Handlers queued for removal are still called in this pass.
            for (int i = 0, count = m_Handlers.size(); i < count; i++)
            {
                if (this.m_IsDestroyed)
                {
                    Log.w(TAG, "[" + name + "] is destroyed while calling handlers");
                    break;
                }
                EventHandler<TEventArgs> handler = m_Handlers.get(i);
                if ((m_LogFlags & 2) != 0)
                {
                    Log.d(TAG, "[" + name + "] call handler[" + i + "] '" + handler + "'");
                }
                long startTime = PROFILE_HANDLERS ? SystemClock.elapsedRealtime() : 0;
                if (!m_CanIgnoreHandlerException)
                {
                    handler.onEventReceived(this, sender, args);
                }
                else
                {
                    try
                    {
                        handler.onEventReceived(this, sender, args);
                    }
                    catch (Throwable e)
                    {
                        Log.e(TAG, "[" + name + "] Unhandled exception occurred while calling handler '" + handler + "'", e);
                    }
                }
                if (PROFILE_HANDLERS)
                {
                    long t = SystemClock.elapsedRealtime() - startTime;
                    if (t > 10)
                    {
                        Log.w(TAG, "[" + name + "] Take " + t + " ms to call handler[" + i + "] '" + handler + "'");
                    }
                }
                // Example: three handlers with SingleHandlerEventArgs; the second calls
                // setHandled, so the third is skipped. Args that are not Handleable let every
                // handler run.
                if (mode == EventMode.SingleHandler)
                {
                    if (args instanceof Handleable)
                    {
                        if (((Handleable) args).isHandled())
                        {
                            if ((m_LogFlags & 2) != 0 && i < count - 1)
                            {
                                Log.d(TAG, "[" + name + "] interrupted");
                            }
                            break;
                        }
                    }
                }
            }
            // The counter is still 1 only in the outermost raise, which applies removals first and
            // then additions.
            if (m_RaisingCounter <= 1)
            {
                if (m_RemovingHandlers != null && m_RemovingHandlers.size() > 0)
                {
                    for (int i = m_RemovingHandlers.size() - 1; i >= 0; i--)
                    {
                        // ArrayList.remove(Object) drops the first entry equal to the queued
                        // handler.
                        m_Handlers.remove(m_RemovingHandlers.get(i));
                    }
                    m_RemovingHandlers.clear();
                }
                if (m_AddingHandlers != null && m_AddingHandlers.size() > 0)
                {
                    for (int i = 0, count = m_AddingHandlers.size(); i < count; i++)
                    {
                        m_Handlers.add(m_AddingHandlers.get(i));
                    }
                    m_AddingHandlers.clear();
                }
            }
            // Runs at every nesting level, after any flush; a bound event found destroyed is
            // removed instead of raised.
            if (m_BindingTargets != null)
            {
                for (int i = m_BindingTargets.size() - 1; i >= 0; i--)
                {
                    if (this.m_IsDestroyed)
                    {
                        Log.w(TAG, "[" + name + "] is destroyed while raising bound events");
                        break;
                    }
                    Event<TEventArgs> bindingTarget = m_BindingTargets.get(i);
                    if (!bindingTarget.m_IsDestroyed)
                    {
                        bindingTarget.raise(sender, args);
                    }
                    else
                    {
                        m_BindingTargets.remove(i);
                    }
                }
            }
            if ((m_LogFlags & 1) != 0)
                Log.d(TAG, "[" + name + "] raised");
        }
        finally
        {
            m_RaisingCounter--;
        }
    }

    @SuppressWarnings("unchecked")
    public boolean removeHandler(EventHandler<? super TEventArgs> handler) {
        boolean removed = false;
        if (handler == null) {
            Debugger.printArgumentNullLog("handler");
            throw new IllegalArgumentException();
        }
        threadAccessCheck();
        if (!this.m_IsDestroyed) {
            // Only the last entry identical (==) to the handler is removed, so a handler added
            // twice needs two calls.
            if (m_RaisingCounter <= 0) {
                for (int i = m_Handlers.size() - 1; i >= 0; i--) {
                    if (m_Handlers.get(i) == handler) {
                        m_Handlers.remove(i);
                        removed = true;
                        break;
                    }
                }
            }
            else if ((m_AddingHandlers != null) && (m_AddingHandlers.remove(handler) == true))
            {
                // A handler still waiting to be added is dropped from that queue and never runs.
                removed = true;
            }
            else if (m_Handlers.contains(handler) == true)
            {
                // A registered handler is only queued here and keeps being called until the
                // outermost raise ends its loop.
                if (m_RemovingHandlers == null) {
                    m_RemovingHandlers = new ArrayList<EventHandler<TEventArgs>>();
                }
                m_RemovingHandlers.add((EventHandler) handler);
                removed = true;
            }
            if ((removed == true) && ((m_LogFlags & 2) != 0)) {
                Log.d(TAG, "[" + name + "] remove handler '" + handler + "'");
            }
        }
        return removed;
    }

}
