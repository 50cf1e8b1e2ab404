package com.htc.camera.data;

import com.htc.camera.LOG;
import com.htc.camera.PreferenceEventArgs;
import com.htc.camera.Settings;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;

/**
 * Preference to property data binding.
 */
public abstract class PreferenceBinding<TValue> extends Binding
{
    //
    // Private members.
    //

    // Preference event handler.
    private EventHandler<PreferenceEventArgs> m_EventHandler;
    // Flag indicates synchronization of source and target is occurring.
    boolean m_IsSynchronizing;
    // Property changed callback.
    private PropertyChangedListener<TValue> m_PropertyChangedCallback;
    // Property setter of preference.
    private final PropertySetter<TValue> m_PropertySetter;


    //
    // Protected methods.
    //

    /**
     * Get current preference value.
     */
    protected abstract TValue getPreferenceValue();

    /**
     * Called when preference property is changed.
     */
    final void flushToPreference(TValue value)
    {
        // Any exception from writing the preference is logged and swallowed. A bad value never
        // propagates back into the property change that caused it.
        try
        {
            setPreferenceValue(value);
        }
        catch(Exception e)
        {
            LOG.E(TAG, "flushToPreference() - Error updating preference '" + preferenceName + "'", e);
        }
    }
    
    /**
     * Try to get default value of preference.
     * <p>Default value will be used if failed to get preference value.</p>
     */
    @SuppressWarnings("unchecked")
    protected TValue getDefaultValue()
    {
        // The cast is unchecked. A default of the wrong type fails later where TValue is used, not
        // here.
        return (TValue)((Settings)source).getDefaultValue(preferenceName);
    }

    // Called when binding has been activated.
    @Override
    protected void onActivated()
    {
        // setup event handler 设置事件处理的程序
        if(m_EventHandler == null)
        {
            // Handlers are created once and reused across activations. This way removeEventHandler
            // in onDeactivated() gets the same instance that was added.
            m_EventHandler = new EventHandler<PreferenceEventArgs>()
            {
                @Override
                public void onEventReceived(Object sender, EventKey<PreferenceEventArgs> key, PreferenceEventArgs e)
                {
                    // Only changes to this binding's own preference are handled, and they are
                    // ignored while a sync is in progress. This stops the property write below
                    // from echoing back.
                    if(!m_IsSynchronizing && preferenceName.equals(e.preferenceName))
                        updateFromPreference();
                }
                @Override
                public String toString()
                {
                    return PreferenceBinding.this.toString() + "*";
                }
            };
        }
        
        // setup property changed callback
        if(m_PropertyChangedCallback == null)
        {
            m_PropertyChangedCallback = new PropertyChangedListener<TValue>()
            {
                @Override
                public void onPropertyChanged(Object source, PropertyKey<TValue> key, PropertyChangeEventArgs<TValue> e)
                {
                    // A property change caused by updateFromPreference() is skipped, so the value
                    // just read is not written straight back to the preference.
                    if(!m_IsSynchronizing)
                        flushToPreference(e.newValue);
                }
                @Override
                public String toString()
                {
                    return PreferenceBinding.this.toString() + "*";
                }
            };
        }
        
        // add handler and callback
        ((Settings)source).addEventHandler(Settings.EVENT_PREFERENCE_CHANGED, m_EventHandler);
        ((PropertySource)target).addPropertyChangedCallback(propertyKey, m_PropertyChangedCallback);
        
        // first time update
        updateFromPreference();
    }

    // Called when binding has been deactivated.
    @Override
    protected void onDeactivated()
    {
        // remove handler and callback
        ((Settings)source).removeEventHandler(Settings.EVENT_PREFERENCE_CHANGED, m_EventHandler);
        ((PropertySource)target).removePropertyChangedCallback(propertyKey, m_PropertyChangedCallback);
    }

    /**
     * Set current value to preference.
     */
    protected void setPreferenceValue(TValue value)
    {
        ((Settings)source).set(preferenceName, value);
    }
    
    /**
     * Update property from preference value.
     * <p>If failed to get preference value, then update property from default value.</p> 更新首选项值。
     */
    protected void updateFromPreference()
    {
        // skip while synchronizing
        if(m_IsSynchronizing)
            return;
        
        // The flag guards both listeners against re-entry while the property is being set.
        m_IsSynchronizing = true;
        try
        {
            // If reading the preference throws, the default value is used instead. If applying the
            // default also throws, the flag stays true and blocks all further syncing.
            updateFromPreference(getPreferenceValue());//通过首选参数值来更新属性值
        }
        catch(Throwable e)
        {
            // log
            LOG.E(TAG, "updateFromPreference() - Error retrieving preference '" + preferenceName + "', use default value", e);
            
            // get default value
            updateFromPreference(getDefaultValue());
        }
        // The flag is reset outside a finally block, so only the normal and default-value paths
        // reach it.
        m_IsSynchronizing = false;
    }
    
    // Update property from specific preference value.
    private void updateFromPreference(TValue value)
    {
        // With no custom setter, the value is written straight to the target property.
        if(m_PropertySetter == null)
        {
        	@SuppressWarnings("unchecked")
			PropertySource ps = (PropertySource)target;
            ps.setProperty(propertyKey, value);
        }
        else
            m_PropertySetter.setProperty((PropertySource)target, propertyKey, value);
    }

    
    //
    // Constructor.
    //

    /**
     * Initialize instance of {@link PreferenceBinding}
     * <p>Setup two way binding between preference and property, without preference setter.</p>
     * @param settings {@link Settings} object with needed preference.
     * @param preferenceName Name of preference.
     * @param target Target property owner.
     * @param propertyKey Key of target property.
     */
    protected PreferenceBinding(Settings settings, String preferenceName, PropertySource target, PropertyKey<TValue> propertyKey)
    {
        this(settings, preferenceName, target, propertyKey, null);
    }

    /**
     * Initialize instance of {@link PreferenceBinding}
     * <p>Setup two way binding between preference and property.</p>
     * @param settings {@link Settings} object with needed preference.
     * @param preferenceName Name of preference.
     * @param target Target property owner. 
     * @param propertyKey Key of target property.  参数的关键字。
     * @param propertySetter Property setter of preference.目标参数的设置
     */
    protected PreferenceBinding(Settings settings, String preferenceName, PropertySource target, PropertyKey<TValue> propertyKey, PropertySetter<TValue> propertySetter)
    {
        // Preference bindings are always TWO_WAY. The Settings object is the source, and the
        // property owner is the target.
        super(settings, target, BindingMode.TWO_WAY);

        // check parameter 验证参数是否为空
        if(preferenceName == null)
            throw new IllegalArgumentException("No preference name.");
        if(propertyKey == null)
            throw new IllegalArgumentException("No property key.");

        // setup properties 设置参数属性（已经利用了Binding的构造函数初始化了一部分）
        this.preferenceName = preferenceName;
        this.propertyKey = propertyKey;
        m_PropertySetter = propertySetter;
    }

    
    //
    // Public members.
    //

    /**
     * Name of preference.
     */
    public final String preferenceName;
    
    /**
     * Key of target property.
     */
    public final PropertyKey<TValue> propertyKey;
    

}
