/*
 * Turns a watched Property into an on/off trigger that is active while the property's value equals
 * the target value, with two nulls counting as equal. A listener registered at construction
 * re-checks the match on every change and calls activate or deactivate. TriggerBase turns these
 * into one onEnter or onExit per transition. destroy() unregisters the listener before blocking
 * further transitions.
 */
package com.htc.camera.trigger;

import com.htc.camera.debug.Debugger;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.lang.ref.WeakReference;

public class Trigger extends TriggerBase
{
    /**
     * Holds the trigger through a WeakReference, so the property's listener list alone does not
     * keep the trigger reachable; once the trigger is collected, callbacks do nothing.
     */
    private static class ChangedCallback implements PropertyChangedListener
    {
        private final WeakReference<Trigger> m_Trigger;

        public ChangedCallback(Trigger trigger)
        {
            m_Trigger = new WeakReference<>(trigger);
        }

        @Override
        public void onPropertyChanged(Property property, PropertyChangedEventArgs args)
        {
            Trigger trigger = m_Trigger.get();
            if (trigger != null)
            {
                // The trigger's value is the receiver of equals, so a null target matches only a
                // null new value. Repeated matches are absorbed by TriggerBase, so onEnter runs
                // once per entry.
                if ((trigger.value != null && trigger.value.equals(args.newValue))
                        || (trigger.value == null && args.newValue == null))
                {
                    trigger.activate();
                }
                else
                {
                    trigger.deactivate();
                }
            }
        }

        @Override
        public String toString()
        {
            Trigger trigger = m_Trigger.get();
            if (trigger != null)
            {
                return trigger.toString() + "*";
            }
            return super.toString();
        }
    }

    public final Property property;

    public final Object value;

    private ChangedCallback m_ChangedCallback;

    public Trigger(Property property, Object value)
    {
        this(property, value, true);
    }

    /**
     * With checkNow false the initial match waits for checkInitialValue(), which a subclass whose
     * onEnter reads its own fields calls once they are set.
     */
    protected Trigger(Property property, Object value, boolean checkNow)
    {
        if (property == null)
        {
            Debugger.printArgumentNullLog("property");
            throw new IllegalArgumentException();
        }

        this.property = property;
        this.value = value;
        // Kept in a field so that destroy() removes the very instance that was added.
        m_ChangedCallback = new ChangedCallback(this);
        property.addChangedCallback(m_ChangedCallback);
        if (checkNow)
        {
            // Only activation is checked here, since a newly built trigger starts inactive.
            checkInitialValue();
        }
    }

    protected final void checkInitialValue()
    {
        Object currentValue = property.getValue();
        if ((value != null && value.equals(currentValue))
                || (value == null && currentValue == null))
        {
            activate();
        }
    }

    @Override
    public void destroy()
    {
        // Clearing the field below makes a repeated destroy() skip the removal.
        if (m_ChangedCallback != null)
        {
            property.removeChangedCallback(m_ChangedCallback);
            m_ChangedCallback = null;
        }
        super.destroy();
    }
}
