package com.htc.camera.data;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;

/**
 * Property trigger, to specify value of property.
 */
public class Trigger<TValue> extends TriggerBase
{
    //
    // Private members.
    //

    // Property changed callback.
    private final PropertyChangedListener<TValue> m_PropertyChangedCallback = new PropertyChangedListener<TValue>()
    {
        // The callback is created per instance at field initialisation, so it exists before the
        // constructor registers it.
        @Override
        public void onPropertyChanged(Object sender, PropertyKey<TValue> key, PropertyChangeEventArgs<TValue> e)
        {
            checkState(e.newValue);
        }
        @Override
        public String toString()
        {
            return Trigger.this.toString() + "*";
        }
    };
    // Property key.
    private final PropertyKey<TValue> m_PropertyKey;
    // Property owner.
    private final PropertySource m_PropertyOwner;
    // Target value.
    private final TValue m_TargetValue;


    //
    // Protected methods.
    //

    // Check state of trigger.
    final void checkState(TValue value)
    {
        if(isEntered())
        {
            // Equality is judged by checkEquality. A null target value is allowed, so matching a
            // null property depends on that method.
            if(!checkEquality(m_TargetValue, value))
                exit();
        }
        else
        {
            if(checkEquality(m_TargetValue, value))
                enter();
        }
    }


    //
    // Public methods.
    //

    @Override
    public void release()
    {
        // The listener is unregistered before base release, so no state check runs on a released
        // trigger.
        m_PropertyOwner.removePropertyChangedCallback(m_PropertyKey, m_PropertyChangedCallback);
        super.release();
    }


    //
    // Constructor.
    //

    /**
     * Initialize instance of {@link Trigger}.
     * @param propertyOwner Property owner.
     * @param propertyKey Property key.
     * @param targetValue Target value.
     */
    public Trigger(PropertySource propertyOwner, PropertyKey<TValue> propertyKey, TValue targetValue)
    {
        this(propertyOwner, propertyKey, targetValue, true);
    }

    /**
     * With checkNow false the current value waits for checkInitialState(), which a subclass whose
     * onEnter reads its own fields calls once they are set.
     */
    protected Trigger(PropertySource propertyOwner, PropertyKey<TValue> propertyKey, TValue targetValue, boolean checkNow)
    {
        // check parameter
        if(propertyOwner == null)
            throw new IllegalArgumentException("No property owner.");
        if(propertyKey == null)
            throw new IllegalArgumentException("No property key.");

        // setup properties
        m_PropertyOwner = propertyOwner;
        m_PropertyKey = propertyKey;
        m_TargetValue = targetValue;

        // setup property changed callback
        propertyOwner.addPropertyChangedCallback(propertyKey, m_PropertyChangedCallback);
        // The trigger checks the current value at once, so it starts entered when the property
        // already matches.
        if(checkNow)
            checkInitialState();
    }

    protected final void checkInitialState()
    {
        checkState(m_PropertyOwner.getProperty(m_PropertyKey));
    }


}
