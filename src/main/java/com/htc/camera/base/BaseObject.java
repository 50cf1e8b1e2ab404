package com.htc.camera.base;

import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.htc.camera.ThreadDependencyObject;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Basic object.
 */
public abstract class BaseObject extends ThreadDependencyObject implements IBaseObject
{
    //########## Inner Class
    /**
     * Information of event.
     */
    private static final class EventInfo
    {
        //########## Private Member
        /**
         * List of adding handlers.
         */
        public List<EventHandler<?>> addingHandlers;

        /**
         * List of handlers.
         */
        public List<EventHandler<?>> handlers;

        /**
         * Raising event counter.
         */
        public int raisingCounter;

        /**
         * List of removing handlers.
         */
        public List<EventHandler<?>> removingHandlers;

        //########## Public Member
        /**
         * Integer value used for logging.
         */
        public int logFlags;

        /**
         * Event key.
         */
        public final EventKey<?> eventKey;

        //########## Constructor
        /**
         * Initialize EventInfo instance.
         * @param key Event key.
         */
        public EventInfo(EventKey<?> key)
        {
            // Raise logging is on by default for every event. Handler logging is off.
            this.logFlags = BaseObject.LOG_EVENT_RAISE;
            this.eventKey = key;
        }
    }

    /**
     * Information of property.
     */
    private final class PropertyInfo
    {
        //########## Private Member
        /**
         * List of adding call-back.
         */
        public List<PropertyChangedListener<?>> addingChangedCallbacks;

        /**
         * List of call-back.
         */
        public List<PropertyChangedListener<?>> changedCallbacks;

        /**
         * Check it is recursive property change
         */
        public boolean isRecursiveValueChange;

        /**
         * Backing field of property.
         */
        public Field propertyField;

        /**
         * List of removing call-back.
         */
        public List<PropertyChangedListener<?>> removingChangedCallbacks;

        /**
         * Property value changing counter.
         */
        public int valueChangingCounter;

        /**
         * Backing property value.
         */
        private Object m_PropertyValue;

        //########## Public Member
        /**
         * Integer value used for logging
         */
        public int logFlags;

        /**
         * Property key.
         */
        public final PropertyKey<?> propertyKey;

        //########## Constructor
        /**
         * Initialize PropertyInfo instance.
         * @param key Property key.
         */
        public PropertyInfo(PropertyKey<?> key)
        {
            // A new entry starts at the key's default until set.
            this(key, key.defaultValue);
        }

        /**
         * Initialize PropertyInfo instance.
         * @param key Property key.
         * @param propertyValue Property value.
         */
        public PropertyInfo(PropertyKey<?> key, Object propertyValue)
        {
            this.propertyKey = key;
            this.m_PropertyValue = propertyValue;
        }

        //########## Public Method
        /**
         * Get property value.
         * @return Property value.
         */
        public final Object getPropertyValue()
        {
            // A bound field is the single store. m_PropertyValue, seeded with the default, is then
            // ignored.
            if (this.propertyField == null)
                return this.m_PropertyValue;
            else
            {
                try
                {
                    return this.propertyField.get(BaseObject.this);
                }
                catch (Throwable ex)
                {
                    // Reflection failures, such as a type mismatch on the field, surface as
                    // unchecked exceptions carrying the field name.
                    throw new RuntimeException("Fail to get property from field '" + this.propertyField.getName() + "'", ex);
                }
            }
        }

        /**
         * Set property value.
         * @param value Property value.
         */
        public final void setPropertyValue(Object value)
        {
            if (this.propertyField == null)
                this.m_PropertyValue = value;
            else
            {
                try
                {
                    this.propertyField.set(BaseObject.this, value);
                }
                catch (Throwable ex)
                {
                    throw new RuntimeException("Fail to set property to field '" + this.propertyField.getName() + "'", ex);
                }
            }
        }
    }


    //########## Private Constant
    /**
     * Whether recently used events are cached.
     */
    private static final boolean USE_EVENT_CACHE = false;

    /**
     * Whether recently used properties are cached.
     */
    private static final boolean USE_PROPERTY_CACHE = false;

    /**
     * Capacity of recently used events.
     */
    private static final int RECENTLY_USED_EVENTS_COUNT = 4;

    /**
     * Capacity of recently used properties.
     */
    private static final int RECENTLY_USED_PROPERTIES_COUNT = 4;


    //########## Public Constant
    /**
     * Log event handlers.
     */
    public static final int LOG_EVENT_HANDLERS = 0x08;

    /**
     * Log event raising.
     */
    public static final int LOG_EVENT_RAISE = 0x04;

    /**
     * Log property change call-backs.
     */
    public static final int LOG_PROPERTY_CALLBACKS = 0x02;

    /**
     * Log property value change.
     */
    public static final int LOG_PROPERTY_VALUE_CHANGE = 0x01;


    //########## Static Private Constant
    /**
     * Profile event handler flag.
     */
    private static final boolean PROFILE_EVENT_HANDLERS = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**
     * Profile property change callback flag.
     */
    private static final boolean PROFILE_PROPERTY_CHANGE_CALLBACKS = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**
     * Peroflie threshold for event handler,
     */
    private static final long PROFILE_EVENT_HANDLERS_THRESHOLD = 10;

    /**
     * Peroflie threshold for property change callback,
     */
    private static final long PROFILE_PROPERTY_CHANGE_CALLBACKS_THRESHOLD = 10;


    //########## Private Member
    /**
     * List of events.
     */
    private SparseArray<EventInfo> m_Events;

    /**
     * Check it has been released.
     */
    private boolean m_IsReleased;

    /**
     * List of properties.
     */
    private SparseArray<PropertyInfo> m_Properties;

    /**
     * Table of property backing fields by property name.
     */
    private Hashtable<String, Field> m_PropertyFields;

    /**
     * List of recently used events.
     */
    private final EventInfo[] m_RecentlyUsedEvents = (USE_EVENT_CACHE ? new EventInfo[RECENTLY_USED_EVENTS_COUNT] : null);

    /**
     * List of recently used properties.
     */
    private final PropertyInfo[] m_RecentlyUsedProperties = (USE_PROPERTY_CACHE ? new PropertyInfo[RECENTLY_USED_PROPERTIES_COUNT] : null);

    /**
     * Index of recently used event.
     */
    private int m_RecentlyUsedEventIndex;

    /**
     * Index of recently used property.
     */
    private int m_RecentlyUsedPropertyIndex;

    /**
     * Check it has this type marker
     */
    private final boolean m_HasAutoPropertyFieldBindings;


    //########## Constructor
    /**
     * Initialize BaseObject instance.
     */
    protected BaseObject()
    {
        // Field binding is enabled only for classes carrying BaseTypeMarker directly.
        // getAnnotation also finds an inherited marker only if the annotation is @Inherited.
        m_HasAutoPropertyFieldBindings = getClass().getAnnotation(BaseTypeMarker.class) != null;
    }


    //########## Public Method
    /**
     * Add handler to event.
     * @param key Event key.
     * @param handler Event handler.
     */
    @Override
    public <TEventArgs extends EventArgs> void addEventHandler(EventKey<TEventArgs> key, EventHandler<? super TEventArgs> handler)
    {
        // check argument
        if (key == null)
            throw new IllegalArgumentException("No event key.");
        if (handler == null)
            throw new IllegalArgumentException("No handler.");

        // check thread access
        this.threadAccessCheck();

        // get event information
        EventInfo eventInfo = this.getEventInfo(key, true);

        // add handler
        if (eventInfo.raisingCounter == 0) // add event handler displatly
        {
            this.addEventHandlerInternal(key, eventInfo, handler);
        }
        else
        {
            // During a raise, adding a handler that is queued for removal cancels the removal
            // instead of queueing an add. The handler is then still in the live list once.
            if (eventInfo.removingHandlers != null && eventInfo.removingHandlers.remove(handler))
            {
                if ((eventInfo.logFlags & LOG_EVENT_HANDLERS) != 0)
                    Log.d(TAG, "[Event] " + key.name + " : Remove [Pending-Remove] " + handler);
            }
            else
            {
                if (eventInfo.addingHandlers == null)
                    eventInfo.addingHandlers = new ArrayList<>();
                if ((eventInfo.logFlags & LOG_EVENT_HANDLERS) != 0)
                    Log.d(TAG, "[Event] " + key.name + " : Add [Pending] " + handler);
                eventInfo.addingHandlers.add(handler);
            }
        }
    }

    /**
     * Add handler to event (internal).
     * @param key Event key.
     * @param eventInfo Event information.
     * @param handler Event handler.
     */
    private <TEventArgs extends EventArgs> void addEventHandlerInternal(EventKey<TEventArgs> key, EventInfo eventInfo, EventHandler<? super TEventArgs> handler)
    {
        if (eventInfo == null)
            eventInfo = this.getEventInfo(key, true);
        if (eventInfo.handlers == null)
            eventInfo.handlers = new ArrayList<>();
        if ((eventInfo.logFlags & LOG_EVENT_HANDLERS) != 0)
            Log.d(TAG, "[Event] " + key.name + " : Add [" + eventInfo.handlers.size() + "] " + handler);
        eventInfo.handlers.add(handler);
    }

    /**
     * Add property change call-back.
     * @param key Property key.
     * @param callback Property change call-back.
     */
    @Override
    public <TValue> void addPropertyChangedCallback(PropertyKey<TValue> key, PropertyChangedListener<? super TValue> callback)
    {
        // check argument
        if (key == null)
            throw new IllegalArgumentException("No property key.");
        if (callback == null)
            throw new IllegalArgumentException("No call-back.");

        // check thread access
        this.threadAccessCheck();

        // get property information
        PropertyInfo propertyInfo = this.getPropertyInfo(key, false, true);

        // add call-back
        if (propertyInfo.valueChangingCounter == 0)
        {
            this.addPropertyChangedCallbackInternal(key, propertyInfo, callback);
        }
        else
        {
            // During a notification, adding a callback that is queued for removal cancels the
            // removal instead of queueing a second copy.
            if (propertyInfo.removingChangedCallbacks != null && propertyInfo.removingChangedCallbacks.remove(callback))
            {
                if ((propertyInfo.logFlags & LOG_PROPERTY_CALLBACKS) != 0)
                    Log.d(TAG, "[Property] " + key.name + " : Remove [Pending-Remove] " + callback);
            }
            else
            {
                if (propertyInfo.addingChangedCallbacks == null)
                    propertyInfo.addingChangedCallbacks = new ArrayList<>();
                if ((propertyInfo.logFlags & LOG_PROPERTY_CALLBACKS) != 0)
                    Log.d(TAG, "[Property] " + key.name + " : Add [Pending] " + callback);
                propertyInfo.addingChangedCallbacks.add(callback);
            }
        }
    }

    /**
     * Add property change call-back (internal).
     * @param key Property key.
     * @param propertyInfo Property information.
     * @param callback Property change call-back.
     */
    private <TValue> void addPropertyChangedCallbackInternal(PropertyKey<TValue> key, PropertyInfo propertyInfo, PropertyChangedListener<? super TValue> callback)
    {
        if (propertyInfo == null)
            propertyInfo = this.m_Properties.get(key.id);
        if (propertyInfo == null)
        {
            propertyInfo = new PropertyInfo(key);
            this.m_Properties.append(key.id, propertyInfo);
        }
        if (propertyInfo.changedCallbacks == null)
            propertyInfo.changedCallbacks = new ArrayList<>();
        if ((propertyInfo.logFlags & LOG_PROPERTY_CALLBACKS) != 0)
            Log.d(TAG, "[Property] " + key.name + " : Add [" + propertyInfo.changedCallbacks.size() + "] " + callback);
        propertyInfo.changedCallbacks.add(callback);
    }

    /**
     * Call event handler.
     * @param sender Sender of event.
     * @param key Event key.
     * @param args Event arguments.
     * @param handler Event handler.
     */
    protected <TEventArgs extends EventArgs> void callEventHandler(Object sender, EventKey<TEventArgs> key, TEventArgs args, EventHandler<? super TEventArgs> handler)
    {
        ((EventHandler<TEventArgs>)handler).onEventReceived(sender, key, args);
    }

    /**
     * Call property change callback.
     * @param sender Sender of event.
     * @param key Property key.
     * @param args Property change information.
     * @param callback Property change call-back.
     */
    protected <TValue> void callPropertyChangedCallback(Object sender, PropertyKey<TValue> key, PropertyChangeEventArgs<TValue> args, PropertyChangedListener<? super TValue> callback)
    {
        ((PropertyChangedListener<TValue>)callback).onPropertyChanged(sender, key, args);
    }

    /**
     * Check property value equality.
     * @param oldValue Old value.
     * @param newValue New value.
     * @return True if property values are same; otherwise, false.
     */
    protected boolean checkEquality(Object oldValue, Object newValue)
    {
        // Null is treated equal only to null. Otherwise equals decides.
        if (oldValue != null)
            return oldValue.equals(newValue);
        if (newValue != null)
            return newValue.equals(oldValue);
        return true;
    }

    /**
     * Disable logging.
     * @param key Event key.
     * @param logFlags Logging flags.
     */
    public void disableEventLogs(EventKey<?> key, int logFlags)
    {
        // check argument
        if (key == null)
            throw new IllegalArgumentException("No event key.");

        // check thread access
        this.threadAccessCheck();

        // disable logs
        EventInfo eventInfo = this.getEventInfo(key, true);
        // This clears only the given bits, for example 0x0C & ~0x04 = 0x08. Creating the entry
        // keeps the setting for later handlers.
        eventInfo.logFlags &= ~logFlags;
    }

    /**
     * Disable logging.
     * @param key Property key.
     * @param logFlags Logging flags.
     */
    public void disablePropertyLogs(PropertyKey<?> key, int logFlags)
    {
        // check argument
        if (key == null)
            throw new IllegalArgumentException("No property key.");

        // check thread access
        this.threadAccessCheck();

        // disable logs
        PropertyInfo propertyInfo = this.getPropertyInfo(key, false, true);
        propertyInfo.logFlags &= ~logFlags;
    }

    /**
     * Enable logging.
     * @param key Event key.
     * @param logFlags Logging flags.
     */
    public void enableEventLogs(EventKey<?> key, int logFlags)
    {
        // check argument
        if (key == null)
            throw new IllegalArgumentException("No event key.");

        // check thread access
        this.threadAccessCheck();

        // enable logs
        EventInfo eventInfo = this.getEventInfo(key, true);
        // This sets the given bits, for example 0x04 | 0x08 = 0x0C.
        eventInfo.logFlags |= logFlags;
    }

    /**
     * Enable logging.
     * @param key Property key.
     * @param logFlags Logging flags.
     */
    public void enablePropertyLogs(PropertyKey<?> key, int logFlags)
    {
        // check argument
        if (key == null)
            throw new IllegalArgumentException("No property key.");

        // check thread access
        this.threadAccessCheck();

        // enable logs
        PropertyInfo propertyInfo = this.getPropertyInfo(key, false, true);
        propertyInfo.logFlags |= logFlags;
    }

    /**
     * Get event information.
     * @param key Event key.
     * @param add Add state.
     * @return Found event information; otherwise, null.
     */
    private EventInfo getEventInfo(EventKey<?> key, boolean add)
    {
        // get by key
        EventInfo eventInfo = null;
        if (m_Events != null)
            eventInfo = m_Events.get(key.id);

        // create
        if (eventInfo == null && add)
        {
            eventInfo = new EventInfo(key);
            if (m_Events == null)
                m_Events = new SparseArray<>();
            // append is SparseArray's fast path for increasing ids. Other ids still insert
            // correctly.
            m_Events.append(key.id, eventInfo);
        }

        // complete
        return eventInfo;
    }

    /**
     * Get property.
     * @param key Property key.
     * @return Property value.
     */
    @Override
    @SuppressWarnings({"unchecked", "UnusedDeclaration"})
    public <TValue> TValue getProperty(PropertyKey<TValue> key)
    {
        if (key == null)
            throw new IllegalArgumentException("No property key.");

        // This property is answered from m_IsReleased and never gets a PropertyInfo. release()
        // flips the field before notifying.
        if (key == PROPERTY_IS_RELEASED) {
            return (TValue)(Object) m_IsReleased;
        }

        // Without auto bindings, no entry is created just to read. A missing entry yields
        // key.defaultValue.
        PropertyInfo propertyInfo = this.getPropertyInfo(key, true, m_HasAutoPropertyFieldBindings);
        // With auto bindings, the entry is created so a field named by a matching FieldMarker is
        // read directly.
        return (TValue) (propertyInfo != null ? propertyInfo.getPropertyValue() : key.defaultValue);
    }

    /**
     * Get property information by key.
     * @param key Property key.
     * @param getValue Get-value flag.
     * @param add Add flag.
     * @return Property information.
     */
    private PropertyInfo getPropertyInfo(PropertyKey<?> key, boolean getValue, boolean add)
    {
        // get property by key
        PropertyInfo propertyInfo = null;
        if (this.m_Properties != null)
        {
            // Loops only while the entry found for key.id has a different key object.
            // SparseArray.get returns the same entry every pass, so if two keys share an id this
            // never ends. Ids must be unique per key instance.
            do
            {
                propertyInfo = this.m_Properties.get(key.id);
            }
            while (propertyInfo != null && propertyInfo.propertyKey != key);
        }

        // create
        if (propertyInfo == null && add)
        {
            // get property fields
            if (m_HasAutoPropertyFieldBindings && this.m_PropertyFields == null)
            {
                // create property field table
                this.m_PropertyFields = new Hashtable<>();

                // enumerate property fields
                Field[] fields = this.getClass().getDeclaredFields();
                // Only fields declared on the runtime class are scanned, not superclass fields. If
                // two fields share a marker name, the one earlier in the array wins, since it is
                // put last.
                for (int i = fields.length - 1; i >= 0; --i)
                {
                    Field field = fields[i];
                    FieldMarker marker = field.getAnnotation(FieldMarker.class);
                    if (marker != null)
                        this.m_PropertyFields.put(marker.name(), field);
                }
            }

            // create property table
            if (this.m_Properties == null)
                this.m_Properties = new SparseArray<>();

            // create property information
            propertyInfo = new PropertyInfo(key);

            // bind property field
            if (m_HasAutoPropertyFieldBindings)
            {
                // The field is matched by key.name. With no match the value lives in
                // m_PropertyValue.
                propertyInfo.propertyField = this.m_PropertyFields.get(key.name);
                if (propertyInfo.propertyField != null)
                    propertyInfo.propertyField.setAccessible(true);
            }

            // add property information
            this.m_Properties.append(key.id, propertyInfo);
        }

        // complete
        return propertyInfo;
    }

    /**
     * Notify property changed.
     * @param key Property key.
     * @param oldValue Old value.
     * @param newValue New value.
     */
    protected <TValue> void notifyPropertyChanged(PropertyKey<TValue> key, TValue oldValue, TValue newValue)
    {
        if (key == null)
            throw new IllegalArgumentException("No property key.");

        // check thread access
        this.threadAccessCheck();

        // get property
        PropertyInfo propertyInfo = this.getPropertyInfo(key, true, false);
        // A property never accessed has no callbacks, so nothing is logged or raised.
        if (propertyInfo != null)
            this.notifyPropertyChanged(key, propertyInfo, oldValue, newValue);
    }

    /**
     * Notify property changed.
     * @param key Property key.
     * @param propertyInfo Property information.
     * @param oldValue Old value.
     * @param newValue New value.
     * @return False if a recursive change during call-backs left the new value in place; otherwise, true.
     */
    @SuppressWarnings("unchecked")
    private boolean notifyPropertyChanged(PropertyKey<?> key, PropertyInfo propertyInfo, Object oldValue, Object newValue)
    {
        // The counter is above zero while callbacks run. While it is, add/remove of callbacks is
        // queued and applied only when it returns to zero in the finally block.
        propertyInfo.valueChangingCounter++;
        try
        {
            // log value change
            if ((propertyInfo.logFlags & LOG_PROPERTY_VALUE_CHANGE) != 0)
                Log.d(TAG, "[Property] " + key.name + " : " + oldValue + " -> " + newValue);

            // raise call-backs
            propertyInfo.isRecursiveValueChange = false;
            this.onPropertyChanged(propertyInfo, oldValue, newValue);

            // check whether property value has been changed during call-backs
            if (propertyInfo.isRecursiveValueChange)
            {
                // A callback set the property again. If the value now equals the value this call
                // announced, the nested call's callbacks already ran, so report false. Otherwise
                // the value moved on and this change still counts.
                if (this.checkEquality(this.getProperty(key), newValue))
                    return (false);
                propertyInfo.isRecursiveValueChange = false;
            }
        }
        finally
        {
            propertyInfo.valueChangingCounter--;
            // Stays true while an outer notification for this property is still on the stack, so a
            // nested set makes the outer callback loop stop. At depth zero it is reset to false.
            propertyInfo.isRecursiveValueChange = (propertyInfo.valueChangingCounter > 0);
            // Pending lists are applied only when the outermost notification finishes. Adds go
            // first, then removes, so a callback both added and removed during dispatch ends up
            // removed.
            if (propertyInfo.valueChangingCounter == 0)
            {
                List<PropertyChangedListener<?>> callbacks;
                int count, i;

                // add call-backs
                callbacks = propertyInfo.addingChangedCallbacks;
                if (callbacks != null && callbacks.size() > 0)
                {
                    for (i = 0, count = callbacks.size(); i < count; i++)
                        this.addPropertyChangedCallbackInternal(key, propertyInfo, (PropertyChangedListener)callbacks.get(i));
                    propertyInfo.addingChangedCallbacks = null;
                }

                // remove call-backs
                callbacks = propertyInfo.removingChangedCallbacks;
                if (callbacks != null && callbacks.size() > 0)
                {
                    for (i = 0, count = callbacks.size(); i < count; i++)
                        this.removePropertyChangedCallbackInternal(key, propertyInfo, (PropertyChangedListener)callbacks.get(i));
                    propertyInfo.removingChangedCallbacks = null;
                }
            }
        }

        // complete
        return (true);
    }

    /**
     * Invoke property changed call-backs, stopping when a recursive property change occurs.
     * @param propertyInfo Property information.
     * @param oldValue Old value.
     * @param newValue New value.
     */
    @SuppressWarnings("unchecked")
    private void onPropertyChanged(PropertyInfo propertyInfo, Object oldValue, Object newValue)
    {
        // check call-backs
        List<PropertyChangedListener<?>> callbacks = propertyInfo.changedCallbacks;
        int logFlags = propertyInfo.logFlags;
        if (callbacks == null || callbacks.size() <= 0)
            return;

        // initialize PropertyChangeEventArgs instance
        final int callbackCount = callbacks.size();
        if ((logFlags & LOG_PROPERTY_CALLBACKS) != 0)
            Log.d(TAG, "[Property] " + propertyInfo.propertyKey.name + " : Call-back count : " + callbackCount);
        PropertyChangeEventArgs args = new PropertyChangeEventArgs(propertyInfo.propertyKey, oldValue, newValue);

        // raise call-backs
        for (int i = 0; i < callbackCount; i++)
        {
            // raise callback
            PropertyChangedListener callback = callbacks.get(i);
            if ((logFlags & LOG_PROPERTY_CALLBACKS) != 0)
                Log.d(TAG, "[Property] " + propertyInfo.propertyKey.name + " : Call [" + i + "] " + callback);
            long startTime = 0;
            if (PROFILE_PROPERTY_CHANGE_CALLBACKS)
                startTime = SystemClock.elapsedRealtime();
            this.callPropertyChangedCallback(this, propertyInfo.propertyKey, args, callback);
            if (PROFILE_PROPERTY_CHANGE_CALLBACKS)
            {
                long timeSpan = SystemClock.elapsedRealtime() - startTime;
                if (timeSpan > PROFILE_PROPERTY_CHANGE_CALLBACKS_THRESHOLD)
                    Log.w(TAG, "[Property] " + propertyInfo.propertyKey.name + " : Take " + timeSpan + " ms to call [" + i + "] " + callback);
            }

            // check if value changed
            if (propertyInfo.isRecursiveValueChange)
            {
                if ((logFlags & LOG_PROPERTY_VALUE_CHANGE) != 0)
                    Log.d(TAG, "[Property] " + propertyInfo.propertyKey.name + " : Recursive property change, break at call-back [" + i + "]");
                break;
            }
        }
    }

    /**
     * Raise event.
     * @param key Event key.
     * @param args Event arguments.
     */
    @SuppressWarnings({"unchecked", "UnusedDeclaration"})
    public <TEventArgs extends EventArgs> void raiseEvent(EventKey<TEventArgs> key, TEventArgs args)
    {
        // check argument
        if (key == null)
            throw new IllegalArgumentException("No event key.");

        // check thread access
        this.threadAccessCheck();

        // get event infromation
        EventInfo eventInfo = this.getEventInfo(key, false);

        // raise event
        if (eventInfo != null)
            this.raiseEventInternal(eventInfo, key, (List<EventHandler<? super TEventArgs>>)(List<?>)eventInfo.handlers, args);
    }

    /**
     * Raise event with specific event handlers.
     * @param key Event key.
     * @param handlers Event handlers.
     * @param args Event arguments.
     */
    @SuppressWarnings({"unchecked", "UnusedDeclaration"})
    protected <TEventArgs extends EventArgs> void raiseEvent(EventKey<TEventArgs> key, List<EventHandler<? super TEventArgs>> handlers, TEventArgs args)
    {
        // check argument
        if (key == null)
            throw new IllegalArgumentException("No event key.");

        // check thread access
        this.threadAccessCheck();

        // get event infromation
        EventInfo eventInfo = this.getEventInfo(key, true);

        // raise event
        this.raiseEventInternal(eventInfo, key, handlers, args);
    }

    /**
     * Raise event (internal).
     * @param eventInfo Event information.
     * @param key Event key.
     * @param handlers Event handlers.
     * @param args Event arguments.
     */
    @SuppressWarnings("unchecked")
    private <TEventArgs extends EventArgs> void raiseEventInternal(EventInfo eventInfo, EventKey<TEventArgs> key, List<EventHandler<? super TEventArgs>> handlers, TEventArgs args)
    {
        // check arguments type
        if (args != null && !key.argumentsClass.isAssignableFrom(args.getClass()))
            throw new IllegalArgumentException("Invalid event arguments type.");

        // initialize
        int count;
        // The counter is above zero while handlers run. While it is, add/remove go to pending
        // lists instead of changing the list being iterated, which would shift indexes.
        eventInfo.raisingCounter++;
        boolean logEvent = ((eventInfo.logFlags & LOG_EVENT_RAISE) != 0);
        try
        {
            // log start
            if (logEvent)
                Log.d(TAG, "[Event] " + key.name + " : Start");

            // raise handlers
            if (handlers != null && handlers.size() > 0)
            {
                // load flags
                boolean interruptOnHandled = ((key.flags & 1) != 0);

                // check handlers
                count = handlers.size();
                boolean logHandlers = ((eventInfo.logFlags & LOG_EVENT_HANDLERS) != 0);
                if (logHandlers)
                    Log.d(TAG, "[Event] " + key.name + " : Handler count : " + count);

                // raise handlers
                for (int i = 0; i < count; i++)
                {
                    // raise handler
                    EventHandler<? super TEventArgs> handler = handlers.get(i);
                    if (logHandlers)
                        Log.d(TAG, "[Event] " + key.name + " : Call [" + i + "] " + handler);
                    long startTime = 0;
                    if (PROFILE_EVENT_HANDLERS)
                        startTime = SystemClock.elapsedRealtime();
                    this.callEventHandler(this, key, args, handler);
                    if (PROFILE_EVENT_HANDLERS)
                    {
                        long timeSpan = SystemClock.elapsedRealtime() - startTime;
                        if (timeSpan > PROFILE_EVENT_HANDLERS_THRESHOLD)
                            Log.w(TAG, "[Event] " + key.name + " : Take " + timeSpan + " ms to call [" + i + "] " + handler);
                    }

                    // check arguments
                    if (interruptOnHandled && args != null && args.isHandled())
                    {
                        if (logHandlers)
                            Log.d(TAG, "[Event] " + key.name + " : Interrupted");
                        return;
                    }
                }
            }
        }
        finally
        {
            eventInfo.raisingCounter--;
            // Pending changes are applied only at depth zero, in the finally block, so they also
            // happen when a handler throws or the loop returns early on a handled event.
            if (eventInfo.raisingCounter == 0)
            {
                List<EventHandler<?>> eventHandlers;
                int i;

                // add handlers
                eventHandlers = eventInfo.addingHandlers;
                if (eventHandlers != null && eventHandlers.size() > 0)
                {
                    for (i = 0, count = eventHandlers.size(); i < count; i++)
                        this.addEventHandlerInternal(key, eventInfo, (EventHandler<? super TEventArgs>) eventHandlers.get(i));
                    eventInfo.addingHandlers = null;
                }

                // remove handlers
                eventHandlers = eventInfo.removingHandlers;
                if (eventHandlers != null)
                {
                    // The list is walked from the end, but each entry is removed by value, so the
                    // order only decides which duplicate goes first.
                    for (i = eventHandlers.size() - 1; i >= 0; --i)
                        this.removeEventHandlerInternal(key, eventInfo, (EventHandler<? super TEventArgs>) eventHandlers.get(i));
                    eventInfo.removingHandlers = null;
                }
            }

            // log end
            if (logEvent)
                Log.d(TAG, "[Event] " + key.name + " : End");
        }
    }


    /**
     * Mark this object as released; it can not be used after release.
     */
    public void release()
    {
        // check thread access
        this.threadAccessCheck();

        // update release state
        if (!m_IsReleased)
        {
            // The flag is set before notifying, so callbacks that read PROPERTY_IS_RELEASED
            // already see true. A second call does nothing.
            m_IsReleased = true;
            notifyPropertyChanged(PROPERTY_IS_RELEASED, false, true);
        }
    }

    /**
     * Remove event handler.
     * @param key Event key.
     * @param handler Event handler.
     */
    @Override
    public <TEventArgs extends EventArgs> void removeEventHandler(EventKey<TEventArgs> key, EventHandler<? super TEventArgs> handler)
    {
        // check argument
        if (key == null)
            throw  new IllegalArgumentException("No event key.");
        if (handler == null)
            throw  new IllegalArgumentException("No handler.");

        // check thread access
        this.threadAccessCheck();

        // get event information
        EventInfo eventInfo = this.getEventInfo(key, false);
        // An event with no entry has no handlers to remove.
        if (eventInfo == null)
            return;

        // remove handler
        if (eventInfo.raisingCounter == 0)
            this.removeEventHandlerInternal(key, eventInfo, handler);
        else
        {
            // During a raise, removing a handler that is queued for adding only cancels the add.
            // The live list stays untouched.
            if (eventInfo.addingHandlers != null && eventInfo.addingHandlers.remove(handler))
            {
                if ((eventInfo.logFlags & LOG_EVENT_HANDLERS) != 0)
                    Log.d(TAG, "[Event] " + key.name + " : Remove [Pending-Add] " + handler);
            }
            else
            {
                if (eventInfo.removingHandlers == null)
                    eventInfo.removingHandlers = new ArrayList<>();
                if ((eventInfo.logFlags & LOG_EVENT_HANDLERS) != 0)
                    Log.d(TAG, "[Event] " + key.name + " : Remove [Pending] " + handler);
                eventInfo.removingHandlers.add(handler);
            }
        }
    }

    /**
     * Remove event handler (internal).
     * @param key Event key.
     * @param eventInfo Event information.
     * @param handler Event handler.
     */
    private <TEventArgs extends EventArgs> void removeEventHandlerInternal(EventKey<TEventArgs> key, EventInfo eventInfo, EventHandler<? super TEventArgs> handler)
    {
        if (eventInfo == null)
            eventInfo = this.getEventInfo(key, false);
        if (eventInfo == null || eventInfo.handlers == null)
            return;
        // Only the first matching entry is removed. A handler added twice stays registered once.
        int handlerIndex = eventInfo.handlers.indexOf(handler);
        if (handlerIndex >= 0)
        {
            if ((eventInfo.logFlags & LOG_EVENT_HANDLERS) != 0)
                Log.d(TAG, "[Event] " + key.name + " : Remove [" + handlerIndex + "] " + handler);
            eventInfo.handlers.remove(handlerIndex);
        }
    }

    /**
     * Remove property change call-back.
     * @param key Property key.
     * @param callback Property change call-back.
     */
    @Override
    public <TValue> void removePropertyChangedCallback(PropertyKey<TValue> key, PropertyChangedListener<? super TValue> callback)
    {
        // check argument
        if (key == null)
            throw new IllegalArgumentException("No property key.");
        if (callback == null)
            throw new IllegalArgumentException("No call-back.");

        // check thread access
        this.threadAccessCheck();

        // get property information
        PropertyInfo propertyInfo = this.getPropertyInfo(key, true, false);
        // A property with no entry has no callbacks to remove.
        if (propertyInfo == null)
            return;

        // remove call-back
        if (propertyInfo.valueChangingCounter == 0)
            this.removePropertyChangedCallbackInternal(key, propertyInfo, callback);
        else
        {
            // During a notification, removing a callback that is queued for adding only cancels
            // the add.
            if (propertyInfo.addingChangedCallbacks != null && propertyInfo.addingChangedCallbacks.remove(callback))
            {
                if ((propertyInfo.logFlags & LOG_PROPERTY_CALLBACKS) != 0)
                    Log.d(TAG, "[Property] " + key.name + " : Remove [Pending-Add] " + callback);
            }
            else
            {
                if (propertyInfo.removingChangedCallbacks == null)
                    propertyInfo.removingChangedCallbacks = new ArrayList<>();
                if ((propertyInfo.logFlags & LOG_PROPERTY_CALLBACKS) != 0)
                    Log.d(TAG, "[Property] " + key.name + " : Remove [Pending] " + callback);
                propertyInfo.removingChangedCallbacks.add(callback);
            }
        }
    }

    /**
     * Remove property change call-back (internal).
     * @param key Property key.
     * @param propertyInfo Property information.
     * @param callback Property change call-back.
     * @return True if property change call-back has been removed; otherwise, false.
     */
    private <TValue> boolean removePropertyChangedCallbackInternal(PropertyKey<TValue> key, PropertyInfo propertyInfo, PropertyChangedListener<? super TValue> callback)
    {
        if (propertyInfo == null)
            propertyInfo = this.m_Properties.get(key.id);
        if (propertyInfo == null || propertyInfo.changedCallbacks == null)
            return (false);
        // Only the first matching entry is removed. A callback added twice keeps one registration.
        int handlerIndex = propertyInfo.changedCallbacks.indexOf(callback);
        if (handlerIndex < 0)
            return (false);
        if ((propertyInfo.logFlags & LOG_PROPERTY_CALLBACKS) != 0)
            Log.d(TAG, "[Property] " + key.name + " : Remove [" + handlerIndex + "] " + callback);
        propertyInfo.changedCallbacks.remove(handlerIndex);
        return (true);
    }

    /**
     * Reset property value.
     * @param key Property key.
     * @return True if value has been changed because of resetting; otherwise, false.
     */
    protected <TValue> boolean resetProperty(PropertyKey<TValue> key)
    {
        // check argument
        if (key == null)
            throw new IllegalArgumentException("No property key.");

        // set value
        return this.setPropertyInternal(key, key.defaultValue, false);
    }

    /**
     * Set property value.
     * @param key Property key.
     * @param value Property value.
     * @return True if value has been changed because of setting; otherwise, false.
     */
    @Override
    public <TValue> boolean setProperty(PropertyKey<TValue> key, TValue value)
    {
        return this.setPropertyInternal(key, value, true);
    }

    /**
     * Set property value (Internal).
     * @param key Property key.
     * @param value Property value.
     * @param checkReadOnly Check whether property is readonly.
     * @return True if value has been changed because of setting; otherwise, false.
     */
    private <TValue> boolean setPropertyInternal(PropertyKey<TValue> key, TValue value, boolean checkReadOnly)
    {
        // check argument
        if (key == null)
            throw new IllegalArgumentException("No property key.");

        // check thread access
        this.threadAccessCheck();

        // check whether property is readonly
        if (checkReadOnly && (key.flags & 2) != 0)
            throw new IllegalAccessError("Read-only property.");

        // avoid the new value to be null when property is not nullable
        if (value != null)
        {
            if (!key.valueClass.isAssignableFrom(value.getClass()))
                throw new IllegalArgumentException("Value '" + value + "' cannot be cast to " + key.valueClass);
        }
        else if ((key.flags & 1) != 0)
            throw new IllegalArgumentException("Value cannot be null.");

        // check changed
        TValue oldValue = getProperty(key);
        if (this.checkEquality(oldValue, value))
            return (false);

        // get property information
        PropertyInfo propertyInfo = this.getPropertyInfo(key, true, true);

        // set property value
        propertyInfo.setPropertyValue(value);

        // invoke call-backs
        return (this.notifyPropertyChanged(key, propertyInfo, oldValue, value));
    }

    /**
     * Set readonly property value. used when system changed readonly property only.
     * @param key Property key.
     * @param value Property value.
     * @return True if value has been changed because of setting; otherwise, false.
     */
    public <TValue> boolean setReadOnlyProperty(PropertyKey<TValue> key, TValue value)
    {
        // check argument
        if (key == PROPERTY_IS_RELEASED) {
            // The released state is changed only through release().
            throw new IllegalArgumentException("Cannot set value to " + PROPERTY_IS_RELEASED);
        }

        // set property value
        return this.setPropertyInternal(key, value, false);
    }

    /**
     * Throw if this module has been released.
     */
    protected final void throwIfReleased()
    {
        // This checks the calling thread before the released flag, so a wrong thread fails first.
        throwIfReleased(true);
    }

    protected final void throwIfReleased(boolean checkThread) {
        // check thread access
        if (checkThread)
            this.threadAccessCheck();

        // check release state
        if (m_IsReleased)
            throw new RuntimeException("Camera has been released");
    }
}
