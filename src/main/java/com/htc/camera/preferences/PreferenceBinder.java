package com.htc.camera.preferences;

import com.htc.camera.LOG;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.Settings;
import com.htc.camera.debug.Debugger;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

/**
 * Base class of preference binder.
 * 
 * @param <TValue> Type of application preference value.
 */
public abstract class PreferenceBinder<TValue>
{
	//
	// Protected members
	//

	/// Tag for logging.
	protected final String TAG = this.getClass().getSimpleName();

	//
	// Constructor
	//

	/**
	 * Initializes a new instance.
	 * @param settings Application settings.
	 * @param preferenceName Name of application preference.
	 * @param property Bound property.
	 * @param propertyOwnerKey Key of property owner.
	 * @param defaultValue Default value of application preference.
	 */
	protected PreferenceBinder(Settings settings, String preferenceName, Property<TValue> property, Object propertyOwnerKey, TValue defaultValue)
	{
		// initialize
		if (settings == null)
		{
			// All three null checks log the argument name before throwing, so the failing argument
			// shows up in the log.
			Debugger.printArgumentNullLog("settings");
			throw new IllegalArgumentException();
		}
		if (preferenceName == null)
		{
			Debugger.printArgumentNullLog("preferenceName");
			throw new IllegalArgumentException();
		}
		if (property == null)
		{
			Debugger.printArgumentNullLog("property");
			throw new IllegalArgumentException();
		}
		this.settings = settings;
		this.preferenceName = preferenceName;
		this.property = property;
		m_DefaultValue = defaultValue;
		m_PropertyOwnerKey = propertyOwnerKey;

		// add listeners
		this.property.addChangedCallback(m_PropertyChangedCallback);
		// The binder listens to both sides. Changes to the property are written to settings, and
		// changes to settings for this name are read back into the property.
		settings.preferenceChangedEvent.addHandler(m_PrefValueChangedHandler);

		// update
		updateFromPreference();
	}

	//
	// Public members
	//

	/// Application settings.
	public final Settings settings;

	/// Name of application preference value property.
	public final String preferenceName;

	/// Bound property		
	public final Property<TValue> property;

	//
	// Private members
	//

	// Default value of application preference.
	private final TValue m_DefaultValue;

	// Whether the binding is active or not.
	private boolean m_IsBinding = true;

	// Whether synchronizion is running or not.
	boolean m_IsSynchronizing;

	// Key of property owner.
	private final Object m_PropertyOwnerKey;

	// Event handler of preference value changed event.
	private final EventHandler<OneValueEventArgs<String>> m_PrefValueChangedHandler = new EventHandler<OneValueEventArgs<String>>()
	{
		// Skipped while m_IsSynchronizing is set, so a write made by this binder does not echo
		// back into the property.
		public void onEventReceived(Event<OneValueEventArgs<String>> e, Object sender, OneValueEventArgs<String> args)
		{
			// check state
			if (m_IsSynchronizing)
				return;
			// check 
			String prefName = args.value;
			// Every binder receives every preference change, so only notifications carrying this
			// binder's own name cause a reload.
			if (preferenceName.equals(prefName))
			{
				updateFromPreference();
			}
		}
		@Override
		public String toString()
		{
			return PreferenceBinder.this.toString() + '*';
		}
	};

	// Callback when bound property is changed.
	private final PropertyChangedListener<TValue> m_PropertyChangedCallback = new PropertyChangedListener<TValue>()
	{
		@SuppressWarnings("unchecked")
		public void onPropertyChanged(Property<TValue> p, PropertyChangedEventArgs<TValue> args)
		{
			// check state
			if (m_IsSynchronizing)
				return;
			// Skipped during synchronizing, so setting the property from a preference does not
			// write the same value straight back.
			flushToPreference(args.newValue);
		}

		@Override
		public String toString()
		{
			return PreferenceBinder.this.toString() + '*';
		}
	};

	//
	// Methods
	//

	/**
	 * Save the value to application preference.
	 * @param value Value to be synchronized to application preference.
	 */
	final void flushToPreference(TValue value)
	{
		// Failures are logged and swallowed, so a bad write never propagates into the property
		// change notification.
		try
		{
			this.setPreferenceValue(value);
		}
		catch (Exception ex)
		{
			LOG.E(TAG, "flushToPreference() - Error updating preference '" + preferenceName + "'", ex);
		}
	}

	/**
	 * Get default value of application preference.
	 * @return Default value of application preference.
	 */
	public TValue getDefaultValue()
	{
		// A null constructor default falls back to the settings default for this preference name.
		return (m_DefaultValue == null) ? ((TValue)settings.getDefaultValue(preferenceName)) : m_DefaultValue;
	}

	/**
	 * Get value of application preference.
	 * @return Value of application preference.
	 */
	protected abstract TValue getPreferenceValue();

	/**
	 * Set the value of application preference.
	 * @param value New value of application preference.
	 */
	@SuppressWarnings("unchecked")
	protected void setPreferenceValue(TValue value)
	{
		settings.set(preferenceName, (Object)value);
	}

	/**
	 * Unbind application preference and property.
	 */
	public final void unbind()
	{
		// This is idempotent; a second call does nothing. After unbinding, updateFromPreference
		// returns early as well.
		if (m_IsBinding)
		{
			this.property.removeChangedCallback(m_PropertyChangedCallback);
			this.settings.preferenceChangedEvent.removeHandler(m_PrefValueChangedHandler);
			m_IsBinding = false;
		}
	}

	/**
	 * Update value of bound property with value of application preference.
	 */
	public void updateFromPreference()
	{
		// check state
		if (!m_IsBinding || m_IsSynchronizing)
			return;
		// The flag suppresses both listeners while the property is set, which breaks the property
		// to preference to property loop.
		m_IsSynchronizing = true;
		try
		{
			this.updateFromPreference(this.getPreferenceValue());
		}
		catch (Throwable ex)
		{
			LOG.E(TAG, "updateFromPreference() - Error retrieving preference '" + preferenceName + "', use default value", ex);
			// If the fallback set also throws, the exception escapes and m_IsSynchronizing stays
			// true, which blocks all later synchronizing.
			this.updateFromPreference(this.getDefaultValue());
		}
		m_IsSynchronizing = false;
	}

	/**
	 * Update value of bound property.
	 * @param newValue New value of bound property.
	 * 
	 * <p>SHOULD set m_IsSynchronizing to true before calling this method and SHOULD reset it to false after this method returned.</p>
	 */
	private void updateFromPreference(TValue newValue)
	{
		// The owner key is passed through to the property, which may require it to allow the set.
		this.property.setValue(m_PropertyOwnerKey, newValue);
	}
}
