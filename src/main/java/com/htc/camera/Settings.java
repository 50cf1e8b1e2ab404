package com.htc.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.htc.camera.base.BaseObject;
import com.htc.camera.base.EventKey;
import com.htc.camera.data.BindingManager;
import com.htc.camera.event.Event;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.Path;
import com.htc.camera.preferences.DurationUpgradeWorker;
import com.htc.camera.preferences.ImageSettingsUpgradeWorker;
import com.htc.camera.preferences.PhotoSizeModeUpgradeWorker;
import com.htc.camera.preferences.PreferenceUpgradeWorker;
import com.htc.camera.preferences.TapCaptureUpgradeWorker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Represents settings data.
 */
public class Settings extends BaseObject {
	///////////////////////////////////////////////////////////////////////////
	// Internal constants.
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Current version of settings.
	 */
	private static final int SETTINGS_VERSION = 20140725;


	///////////////////////////////////////////////////////////////////////////
	// Constants.
	///////////////////////////////////////////////////////////////////////////
	/** Global default values. */
	protected static final Map<String, Object> GLOBAL_DEFALUT_VALUES = new HashMap<>();
	/** Keys of all settings that are private for each settings object. */
	protected static final HashSet<String> PRIVATE_PREFERENCE_KEYS = new HashSet<>();

	public static final EventKey<PreferenceEventArgs> EVENT_PREFERENCE_CHANGED = new EventKey<>("PreferenceChanged", PreferenceEventArgs.class, Settings.class);

	/**
	 * With a core size of 0 and an unbounded queue, tasks run one at a time in submission order,
	 * and the idle thread exits after 1 second.
	 */
	private static final ThreadPoolExecutor m_FileIOExecutor = new ThreadPoolExecutor(0, 2, 1, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());

	/**
	 * Workers are tried in array order and chained by version: each runs only when its source
	 * version equals the version reached so far. Keep the array sorted by source version.
	 */
	private static final PreferenceUpgradeWorker[] m_UpgradeWorkers = new PreferenceUpgradeWorker[] {
		new ImageSettingsUpgradeWorker(),
		new TapCaptureUpgradeWorker(),
		new PhotoSizeModeUpgradeWorker(),
		new DurationUpgradeWorker(),
	};


	///////////////////////////////////////////////////////////////////////////
	// Private fields.
	///////////////////////////////////////////////////////////////////////////
	/** Default values. */
	private volatile Map<String, Object> m_DefaultValues;
	private final boolean m_IsDefaultSettings;	// Mark that is default settings (PreferenceManager.getDefaultSharedPreferences)

	private final SharedPreferences.OnSharedPreferenceChangeListener m_PreferenceChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		// on shared preference changed.
		public void onSharedPreferenceChanged(SharedPreferences sharePreferences, String key) {
			// get event arguments and raise event
			if (sharePreferences == m_GlobalPreferences || sharePreferences == m_PrivatePreferences || !PRIVATE_PREFERENCE_KEYS.contains(key)) {
				// Goes through raisePreferenceChangedEvent so handlers always run on the main
				// thread.
				Settings.this.raisePreferenceChangedEvent(Settings.this, new OneValueEventArgs<String>(key));
			}
		}
	};


	///////////////////////////////////////////////////////////////////////////
	// Protected fields.
	///////////////////////////////////////////////////////////////////////////
	/** TAG for logger. */
	protected final String TAG = getClass().getSimpleName();


	///////////////////////////////////////////////////////////////////////////
	// Internal fields.
	///////////////////////////////////////////////////////////////////////////
	final Context m_Context;
	/** Settings name. */
	final String m_Name;

	/**
	 * Global preferences. (Base of private preferences)
	 */
	final SharedPreferences m_GlobalPreferences;
	/**
	 * Preferences that is private for this settings object. (May be default preferences, see m_GlobalPreferences)
	 */
	final SharedPreferences m_PrivatePreferences;


	///////////////////////////////////////////////////////////////////////////
	// Private fields.
	///////////////////////////////////////////////////////////////////////////
	/** Flag that this settings object is volatile or not. */
	private final boolean m_IsVolatile;
	/** Volatile values of settings. (Throw away after quiting application. See also: PRIVATE_PREFERENCE_KEYS) */
	private final Hashtable<String, Object> m_VolatileSettings;


	///////////////////////////////////////////////////////////////////////////
	// Public events.
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Dispatched when some preferences are changed.
	 */
	public final Event<OneValueEventArgs<String>> preferenceChangedEvent;


	///////////////////////////////////////////////////////////////////////////
	// Static methods.
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Add key of preference to private preference list.
	 * @param key Key.
	 */
	public static void addPrivateKey(String key) {
		if (key == null)
			throw new IllegalArgumentException("No key specified.");
		synchronized (PRIVATE_PREFERENCE_KEYS) {
			PRIVATE_PREFERENCE_KEYS.add(key);
	    }
	}

	/**
	 * Add keys of preferences to private preference list.
	 * @param keys Key list.
	 */
	public static void addPrivateKeys(String[] keys) {
		if (keys == null)
			throw new IllegalArgumentException("No key specified.");
		synchronized (PRIVATE_PREFERENCE_KEYS) {
			for (int i = keys.length - 1; i >= 0; --i) {
				if (keys[i] != null)
					PRIVATE_PREFERENCE_KEYS.add(keys[i]);
			}
		}
	}

	/**
	 * Convert given value to valid object for saved to SharedPreferences.
	 * @param value Value to convert.
	 * @return Converted value.
	 */
	private Object convertToInternalValue(Object value) {
		// check value
		if (value instanceof Boolean)
			return (Boolean)value;
		else if (value instanceof Float)
			return (int)(((Float)value).floatValue() * 1000);
		else if (value instanceof String)
			return (String)value;
		else if (value instanceof Integer)
			return (Integer)value;
		else if (value instanceof StringSerializable)
			return ((StringSerializable)value).serializeToString();
		else if (value == null)
			return null;
		// Any other type is stored as its toString() text and reads back only as a String.
		return value.toString();
	}


	///////////////////////////////////////////////////////////////////////////
	// Constructor.
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Initialize new Settings instance.
	 * @param context Context.
	 * @param settingsName Name of settings.
	 */
	public Settings(Context context, String settingsName, boolean isVolatile) {
		// save context
		m_Context = context;

		// setup settings name
		m_Name = settingsName;
		// A null name selects the application's default preferences, which are shared with every
		// other default Settings instance.
		m_IsDefaultSettings = (settingsName == null);

		// setup volatile settings
		m_IsVolatile = isVolatile;
		// The in-memory map exists only for volatile settings; elsewhere it stays null, and every
		// access to it is guarded by m_IsVolatile.
		m_VolatileSettings = (isVolatile ? new Hashtable<String, Object>() : null);

		// setup preferences
		m_GlobalPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (m_IsDefaultSettings)
			m_PrivatePreferences = m_GlobalPreferences;
		else
			m_PrivatePreferences = context.getSharedPreferences(settingsName + "-settings", Context.MODE_PRIVATE);

		// create public events
		this.preferenceChangedEvent = Event.create(this, "Settings.PreferenceChanged");
		disableEventLogs(EVENT_PREFERENCE_CHANGED, 4);

		// upgrade
		upgrade(context);

		// load volatile settings
		if (isVolatile) {
			// Only private keys are copied into memory, once. Later volatile writes never reach
			// the file.
			Map<String, ?> preferences = m_PrivatePreferences.getAll();
			for (Entry<String, ?> settings : preferences.entrySet()) {
				String key = settings.getKey();
				if (PRIVATE_PREFERENCE_KEYS.contains(key))
					m_VolatileSettings.put(key, settings.getValue());
			}
		}

		// setup event handling
		m_GlobalPreferences.registerOnSharedPreferenceChangeListener(m_PreferenceChangedListener);
		// Volatile settings keep private values in memory, so file changes are not observed.
		// Default settings share one object, so a second registration is skipped.
		if (!isVolatile && !m_IsDefaultSettings) // just only 1 listener will be called if the settings is default settings
			m_PrivatePreferences.registerOnSharedPreferenceChangeListener(m_PreferenceChangedListener);
	}


	///////////////////////////////////////////////////////////////////////////
	// Methods.
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Copy all private preferences from the source settings.
	 * @param source The source settings to copy from.
	 */
	public void copyFrom(Settings source) {
		if (source == null)
			throw new IllegalArgumentException();
		if (source == this)
			return;
		Map<String, ?> srcPreferences = source.m_PrivatePreferences.getAll();
		// The editor is null for volatile settings; the loop uses it only on the non-volatile
		// path.
		Editor dstPreferenceEditor = !m_IsVolatile ? m_PrivatePreferences.edit() : null;
		for (Entry<String, ?> srcEntry : srcPreferences.entrySet()) {
			// check private key
			String key = srcEntry.getKey();
			if (!PRIVATE_PREFERENCE_KEYS.contains(key))
				continue;

			// check value
			Object value = srcEntry.getValue();
			if (!m_IsVolatile) {
				// Values are copied with their stored types unchanged. Long and string-set values
				// are skipped.
				if (value instanceof Boolean)
					dstPreferenceEditor.putBoolean(key, (Boolean)value);
				else if (value instanceof Float)
					dstPreferenceEditor.putFloat(key, (Float)value);
				else if (value instanceof String)
					dstPreferenceEditor.putString(key, (String)value);
				else if (value instanceof CharSequence)
					dstPreferenceEditor.putString(key, value.toString());
				else if (value instanceof Integer)
					dstPreferenceEditor.putInt(key, (Integer)value);
				// No event is raised here; the listener on the private file reports these changes
				// after apply().
				continue;
			}

			// set value as volatile settings
			m_VolatileSettings.put(key, value);

			// raise event
			raisePreferenceChangedEvent(this, new OneValueEventArgs<String>(key));
		}

		// commit changes
		if (!m_IsVolatile)
			dstPreferenceEditor.apply();
	}

	/**
	 * Deletes all private settings and release resources.
	 */
	public final void deleteAndRelease() {
		// release resources
		LOG.V(TAG, "deleteAndRelease() - Name : ", m_Name);
		// Release first so the listener is unregistered and clearing raises no change events.
		release();

		// clear all settings if not volatile
		if (!m_IsVolatile && m_PrivatePreferences != null) {
			LOG.V(TAG, "deleteAndRelease() - Clear settings for '", m_Name, "'");
			Editor editor = m_PrivatePreferences.edit();
			editor.clear();
			// commit() is synchronous, so the cleared contents are written before the file is
			// deleted.
			editor.commit();
		}

		// delete file
		if (!m_IsDefaultSettings) {
			// delete asynchronously
			m_FileIOExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// wait for commit of SharedPreferences
					try {
						// Delay so pending apply() writes for this file finish before it is
						// removed.
						Thread.sleep(500);
					} catch (InterruptedException ex) {
						// nothing to do
					}

					// delete file
					String fileName = Path.combine(m_Context.getFilesDir().getParent(), "shared_prefs", m_Name + "-settings.xml");
					LOG.V(TAG, "deleteAndRelease() - Delete settings file '", fileName, "'");
					FileUtility.deleteFile(fileName);
				}
			});
		}
		else // deleting default settings is dangerous...
			LOG.W(TAG, "deleteAndRelease() - This is default settings");
	}

	/**
	 * Get default value for given key.
	 * @param key Key of setting.
	 * @return Default value.
	 */
	public Object getDefaultValue(String key) {
		// A per-instance default overrides the global one. A missing or null entry falls through
		// to the global default.
		synchronized (this) {
			if (m_DefaultValues != null) {
				Object value = m_DefaultValues.get(key);
				if (value != null)
					return value;
			}
		}
		return getGlobalDefaultValue(key);
	}

	/**
	 * Get global default value for given key.
	 * @param key Key of setting.
	 * @return Default value.
	 */
	public static Object getGlobalDefaultValue(String key) {
		synchronized (GLOBAL_DEFALUT_VALUES) {
			return GLOBAL_DEFALUT_VALUES.get(key);
		}
	}

	/**
	 * Get name of settings.
	 * @return Name of settings.
	 */
	public final String getSettingsConfig() {
		return m_Name;
	}

	public final String getName() {
		return m_Name;
	}

	/**
	 * Retrieve a boolean value from the settings.
	 * @param key The name of the preference to retrieve.
	 * @return Returns the preference value if it exists, otherwise default value.
	 */
	public final boolean getBoolean(String key) {
		return getBoolean(key, null);
	}

	/**
	 * Retrieve a boolean value from the settings.
	 * @param key The name of the preference to retrieve.
	 * @param defValue Value to return if this preference does not exist.
	 * @return Returns the preference value if it exists, or defValue.
	 */
	public final boolean getBoolean(String key, boolean defValue) {
		return getBoolean(key, (Boolean)defValue);
	}
	private final boolean getBoolean(String key, Boolean defValue) {
		try {
			// check default value
			if (defValue == null) {
				// get default value
				Object defValueObj = getDefaultValue(key);
				if (defValueObj instanceof Boolean)
					defValue = (Boolean)defValueObj;
				else {
					// With no usable default, false is used; a default of the wrong type is
					// logged, not thrown.
					defValue = false;
					if (defValueObj != null)
						Log.e(TAG, "getBoolean() - Default value of '" + key + "' is not a boolean : " + defValueObj.getClass().getSimpleName());
				}
			}

			// get preference value
			synchronized (PRIVATE_PREFERENCE_KEYS) {
				// Non-private keys always read from the shared default preferences, even for named
				// settings.
				if (!PRIVATE_PREFERENCE_KEYS.contains(key))
					return m_GlobalPreferences.getBoolean(key, defValue);
				if (!m_IsVolatile)
					return m_PrivatePreferences.getBoolean(key, defValue);
				Object value = m_VolatileSettings.get(key);
				return (value != null ? (Boolean)value : defValue);
			}
		}
		catch (ClassCastException ex) {
			// A stored value of the wrong type is overwritten with the default, and the default is
			// returned.
			Log.e(TAG, "getBoolean() - Wrong type in preference '" + key + "'", ex);
			set(key, defValue);
		}
		catch (Throwable ex) {
			Log.e(TAG, "getBoolean() - Exception occurred while getting value of preference '" + key + "'", ex);
		}
		return defValue;
	}

	/**
	 * Get Enum value from settings.
	 * @param <TEnum> Type of Enum.
	 * @param key Name of preference.
	 * @param enumClass Class of Enum.
	 * @return Preference value if it exists and match one of Enum. Otherwise default value will be returned.
	 */
	@SuppressWarnings("unchecked")
	public final <TEnum extends Enum<TEnum>> TEnum getEnum(String key, Class<TEnum> enumClass) {
		return getEnum(key, enumClass, (TEnum)getDefaultValue(key));
	}

	/**
	 * Get Enum value from settings.
	 * @param <TEnum> Type of Enum.
	 * @param key Name of preference.
	 * @param enumClass Class of Enum.
	 * @param defValue Default value.
	 * @return Preference value if it exists and match one of Enum. Otherwise defValue will be returned.
	 */
	public final <TEnum extends Enum<TEnum>> TEnum getEnum(String key, Class<TEnum> enumClass, TEnum defValue) {
		// Enums are stored by their toString() text and parsed with valueOf, so toString must
		// return the constant name.
		String serializedValue = getString(key, defValue != null ? defValue.toString() : null);
		if (serializedValue != null) {
			try {
				return Enum.valueOf(enumClass, serializedValue);
			}
			catch (Throwable ex) {
				Log.e(TAG, "getEnum() - Invalid value in preference '" + key + "'", ex);
			}
		}
		return defValue;
	}

	/**
	 * Get float value from settings.
	 * @param key Name of preference.
	 * @return Preference value if it exists, otherwise default value will be returned.
	 */
	public final float getFloat(String key) {
		return getFloat(key, null);
	}

	/**
	 * Get float value from settings.
	 * @param key Name of preference.
	 * @param defValue Default value.
	 * @return Preference value if it exists, otherwise defValue will be returned.
	 */
	public final float getFloat(String key, float defValue) {
		return getFloat(key, (Float)defValue);
	}
	private final float getFloat(String key, Float defValue) {
		try {
			// check default value
			if (defValue == null) {
				// get default value
				Object defValueObj = getDefaultValue(key);
				if (defValueObj instanceof Float)
					defValue = (Float)defValueObj;
				else {
					// With no usable default, 0 is used.
					defValue = 0.0f;
					if (defValueObj != null)
						Log.e(TAG, "getFloat() - Default value of '" + key + "' is not a float : " + defValueObj.getClass().getSimpleName());
				}
			}

			// get preference value
			synchronized (PRIVATE_PREFERENCE_KEYS) {
				if (!PRIVATE_PREFERENCE_KEYS.contains(key))
					return (float)m_GlobalPreferences.getInt(key, (int)(defValue * 1000)) / 1000.0f;
				else if (!m_IsVolatile)
					return (float)m_PrivatePreferences.getInt(key, (int)(defValue * 1000)) / 1000.0f;
				else {
					Object value = m_VolatileSettings.get(key);
					// Volatile floats are held as Integer thousandths by convertToInternalValue;
					// any other type yields the default.
					return (value instanceof Integer ? (float)(Integer)value / 1000.0f : defValue);
				}
			}
		}
		catch (ClassCastException ex) {
			Log.e(TAG, "getFloat() - Wrong type in preference '" + key + "'", ex);
			set(key, defValue);
		}
		catch (Throwable ex) {
			Log.e(TAG, "getFloat() - Exception occurred while getting value of preference '" + key + "'", ex);
		}
		return defValue;
	}

	/**
	 * Get int value from settings.
	 * @param key Name of preference.
	 * @return Preference value if it exists, otherwise default value will be returned.
	 */
	public final int getInt(String key) {
		return getInt(key, null);
	}

	/**
	 * Get int value from settings.
	 * @param key Name of preference.
	 * @param defValue Default value.
	 * @return Preference value if it exists, otherwise defValue will be returned.
	 */
	public final int getInt(String key, int defValue) {
		return getInt(key, (Integer)defValue);
	}
	private final int getInt(String key, Integer defValue) {
		try {
			// check default value
			if (defValue == null) {
				// get default value
				Object defValueObj = getDefaultValue(key);
				if (defValueObj instanceof Integer)
					defValue = (Integer)defValueObj;
				else {
					// With no usable default, 0 is used.
					defValue = 0;
					if (defValueObj != null)
						Log.e(TAG, "getInt() - Default value of '" + key + "' is not an integer : " + defValueObj.getClass().getSimpleName());
				}
			}

			// get preference value
			synchronized (PRIVATE_PREFERENCE_KEYS) {
				if (!PRIVATE_PREFERENCE_KEYS.contains(key))
					return m_GlobalPreferences.getInt(key, defValue);
				if (!m_IsVolatile)
					return m_PrivatePreferences.getInt(key, defValue);
				Object value = m_VolatileSettings.get(key);
				return (value != null ? (Integer)value : defValue);
			}
		}
		catch (ClassCastException ex) {
			Log.e(TAG, "getInt() - Wrong type in preference '" + key + "'", ex);
			set(key, defValue);
		}
		catch (Throwable ex) {
			Log.e(TAG, "getInt() - Exception occurred while getting value of preference '" + key + "'", ex);
		}
		return defValue;
	}

	/**
	 * Get Duration value from settings.
	 * @param key Name of preference.
	 * @return Preference value if it exists and is valid. Otherwise default value will be returned.
	 */
	public final Duration getDuration(String key) {
		return getDuration(key, (Duration)getDefaultValue(key));
	}

	/**
	 * Get Duration value from settings.
	 * @param key Name of preference.
	 * @param defValue Default value.
	 * @return Preference value if it exists and is valid. Otherwise defValue will be returned.
	 */
	public final Duration getDuration(String key, Duration defValue) {
		// Durations are stored as their serialized string; text that cannot be parsed is logged
		// and the default returned.
		String serializedValue = getString(key, defValue != null ? defValue.serializeToString() : null);
		if (serializedValue != null) {
			try {
				return Duration.deserialize(serializedValue);
			}
			catch (Throwable ex) {
				Log.e(TAG, "getDuration() - Invalid value in preference '" + key + "'", ex);
			}
		}
		return defValue;
	}

	/**
	 * Get string value from settings.
	 * @param key Name of preference.
	 * @return Preference value if it exists, otherwise default value will be returned.
	 */
	public final String getString(String key) {
		Object objectDefaultValue = getDefaultValue(key);
		String strDefaultValue = null;
		if (objectDefaultValue != null) {
			// The default is serialized the same way set() would store it, so a missing value
			// reads back in stored form.
			if (objectDefaultValue instanceof StringSerializable)
				strDefaultValue = ((StringSerializable)objectDefaultValue).serializeToString();
			else
				strDefaultValue = objectDefaultValue.toString();
		}
		return getString(key, strDefaultValue);
	}

	/**
	 * Get string value from settings.
	 * @param key Name of preference.
	 * @param defValue Default value.
	 * @return Preference value if it exists, otherwise defValue will be returned.
	 */
	public final String getString(String key, String defValue) {
		try {
			synchronized (PRIVATE_PREFERENCE_KEYS) {
				if (!PRIVATE_PREFERENCE_KEYS.contains(key))
					return m_GlobalPreferences.getString(key, defValue);
				else if (!m_IsVolatile)
					return m_PrivatePreferences.getString(key, defValue);
				Object value = m_VolatileSettings.get(key);
				return (value != null ? (String)value : defValue);
			}
		}
		catch (ClassCastException ex) {
			Log.e(TAG, "getString() - Wrong type in preference '" + key + "'", ex);
			set(key, defValue);
		}
		catch (Throwable ex) {
			Log.e(TAG, "getString() - Exception occurred while getting value of preference '" + key + "'", ex);
		}
		return defValue;
	}

	/**
	 * Get context.
	 * @return Context.
	 */
	public final Context getContext() {
		return m_Context;
	}

	/**
	 * Raise preference changed event.
	 * @param sender Sender.
	 * @param e Event data.
	 */
	final void raisePreferenceChangedEvent(final Object sender, final OneValueEventArgs<String> e) {
		// check thread
		final CameraApplication app = CameraApplication.current();
		// Handlers always run on the main thread. Calls from other threads are posted, so their
		// events arrive later than the change.
		if (app.isMainThread()) {
			if (this.preferenceChangedEvent.hasHandlers())
				this.preferenceChangedEvent.raise(sender, e);
			PreferenceEventArgs pe = new PreferenceEventArgs(e.value);
			raiseEvent(EVENT_PREFERENCE_CHANGED, pe);

		}
		else
			app.getHandler().post(new Runnable() {
				public void run() {
					if (Settings.this.preferenceChangedEvent.hasHandlers())
						Settings.this.preferenceChangedEvent.raise(sender, e);
					PreferenceEventArgs pe = new PreferenceEventArgs(e.value);
					raiseEvent(EVENT_PREFERENCE_CHANGED, pe);
				}
			});
	}

	/**
	 * Release resources.
	 */
	@Override
	public void release() {
		// unregister listener
		m_GlobalPreferences.unregisterOnSharedPreferenceChangeListener(m_PreferenceChangedListener);
		if (!m_IsDefaultSettings)
			m_PrivatePreferences.unregisterOnSharedPreferenceChangeListener(m_PreferenceChangedListener);

		// remove all volatile settings
		if (m_VolatileSettings != null)
			m_VolatileSettings.clear();

		// clear bindings
		BindingManager.clearBindings(this);

		// destroy events
		Event.destroyAllEvents(this);

		// call super
		super.release();
	}

	/**
	 * Remove saved value.
	 * @param key Name of preference.
	 * @return True if success, Otherwise false.
	 */
	public final boolean remove(String key) {
		try {
			// get editor
			Editor editor;
			synchronized (PRIVATE_PREFERENCE_KEYS) {
				if (!PRIVATE_PREFERENCE_KEYS.contains(key))
					editor = m_GlobalPreferences.edit();
				else if (!m_IsVolatile)
					editor = m_PrivatePreferences.edit();
				else {
					// remove value from volatile space
					editor = null;
					// An event is raised only when a value was actually removed.
					if (m_VolatileSettings.remove(key) != null) {
						// raise event
						raisePreferenceChangedEvent(this, new OneValueEventArgs<String>(key));
					}
				}
			}

			// remove value
			if (editor != null) {
				editor.remove(key);
				editor.apply();
			}

			// complete
			return true;
		}
		catch (Throwable ex) {
			Log.e(TAG, "Exception occurred while removing preference '" + key + "'", ex);
		}
		return false;
	}

	/**
	 * Remove saved value list.
	 * @param keys Names of preferences.
	 */
	public final void remove(String[] keys) {
		// prepare
		if (keys == null || keys.length == 0)
			return;

		// update preferences
		try {
			// get editor
			Editor globalPreferenceEditor = m_GlobalPreferences.edit();
			// No private editor for volatile settings; private keys then go to the in-memory map
			// instead.
			Editor privatePreferenceEditor = ((m_PrivatePreferences != null && !m_IsVolatile) ? m_PrivatePreferences.edit() : null);
			String key;
			synchronized (PRIVATE_PREFERENCE_KEYS) {
				for (int i = keys.length - 1; i >= 0; i--) {
					// get key
					key = keys[i];
					if (key == null)
						continue;

					// update
					if (!PRIVATE_PREFERENCE_KEYS.contains(key))
						globalPreferenceEditor.remove(key);
					else if (!m_IsVolatile)
						privatePreferenceEditor.remove(key);
					else {
						// remove value from volatile space
						if (m_VolatileSettings.remove(key) != null) {
							// raise event
							raisePreferenceChangedEvent(this, new OneValueEventArgs<String>(key));
						}
					}
				}
			}
			// All removals in each file are applied in one batch after the loop.
			globalPreferenceEditor.apply();
			if (privatePreferenceEditor != null)
				privatePreferenceEditor.apply();
		}
		catch (Throwable ex) {
			Log.e(TAG, "Exception occurred while removing preferences", ex);
		}
	}

	/**
	 * Store value to settings.
	 * @param key Name of preference.
	 * @param value Value.
	 * @return True if success, Otherwise false.
	 */
	public final boolean set(String key, Object value) {
		try {
			// get editor
			Editor editor;
			synchronized (PRIVATE_PREFERENCE_KEYS) {
				if (!PRIVATE_PREFERENCE_KEYS.contains(key))
					editor = m_GlobalPreferences.edit();
				else if (!m_IsVolatile)
					editor = m_PrivatePreferences.edit();
				else {
					// set value to volatile space
					editor = null;
					// Stored in converted form so the getters see the same types as persisted
					// values. The event fires even if the value is unchanged.
					m_VolatileSettings.put(key, convertToInternalValue(value));

					// raise event
					raisePreferenceChangedEvent(this, new OneValueEventArgs<String>(key));
				}
			}

			// set value
			if (editor != null) {
				// Returns false without applying when the key is null.
				if (set(editor, key, value))
					editor.apply();
				else
					return false;
			}

			// complete
			return true;
		}
		catch (Throwable ex) {
			Log.e(TAG, "Exception occurred while updating preference '" + key + "' with value :" + value, ex);
		}
		return false;
	}
	private synchronized boolean set(Editor editor, String key, Object value) { // include private keys
		// check key
		if (key == null)
			return false;

		// update SharedPreferences
		value = convertToInternalValue(value);
		// After conversion only Boolean, String, Integer or null remain; null removes the key.
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean)value);
		else if (value instanceof String)
			editor.putString(key, (String)value);
		else if (value instanceof Integer)
			editor.putInt(key, (Integer)value);
		else if (value != null)
			throw new RuntimeException("Unknown value type : " + value.getClass().getName());
		else
			editor.remove(key);

		// complete
		return true;
	}

	/**
	 * Set default value for given key.
	 * @param key Key of setting.
	 * @param value Default value.
	 */
	public void setDefaultValue(String key, Object value) {
		synchronized (this) {
			// create default values if needed
			if (m_DefaultValues == null)
				m_DefaultValues = new HashMap<String, Object>();

			// add default value if needed
			synchronized (PRIVATE_PREFERENCE_KEYS) {
				// Only private keys can have per-instance defaults. The default is also written as
				// the stored value when none exists yet.
				if (!PRIVATE_PREFERENCE_KEYS.contains(key))
					throw new IllegalArgumentException("'" + key + "' is not private key.");
				m_DefaultValues.put(key, value);

				// initial private preferences if needed
				if ((m_VolatileSettings != null && !m_VolatileSettings.containsKey(key)) ||
					(m_VolatileSettings == null && !m_PrivatePreferences.getAll().containsKey(key)))
				{
					set(key, value);
				}
			}
		}
	}

	/**
	 * Set global default value for given key.
	 * @param key Key of setting.
	 * @param value Default value.
	 */
	public static void setGlobalDefaultValue(String key, Object value) {
		synchronized (GLOBAL_DEFALUT_VALUES) {
			GLOBAL_DEFALUT_VALUES.put(key, value);
		}
	}

	/**
	 * Get string for debugging.
	 * @return String for debugging.
	 */
	@Override
	public String toString() {
		return "(Settings) " + m_Name + " [" + hashCode() + "]";
	}

	/**
	 * Upgrade from old version
	 * @param context Context.
	 */
	private void upgrade(Context context) {
		if (m_IsDefaultSettings)
			upgrade(context, m_GlobalPreferences);
		else
			upgrade(context, m_PrivatePreferences);
	}
	private void upgrade(Context context, SharedPreferences preferences) {
		// get versions
		int oldVersion = preferences.getInt("version", 0);
		// A missing version (0) means fresh preferences, so no upgrade is run.
		if (oldVersion == SETTINGS_VERSION || oldVersion == 0) {
			Log.v(TAG, "upgrade() - Current version is the latest");
			if (oldVersion == 0)
				preferences.edit().putInt("version", SETTINGS_VERSION).apply(); // set latest version on first run
			return;
		}

		// upgrade
		Log.w(TAG, "upgrade() - Upgrade from " + oldVersion + " to " + SETTINGS_VERSION);
		int fromVersion = oldVersion;
		try {
			// A single snapshot is taken; every worker reads the values from before any upgrade,
			// not earlier workers' edits.
			Map<String, ?> oldSettings = preferences.getAll();
			Editor preferenceEditor = preferences.edit();
			for (int i = 0; i < m_UpgradeWorkers.length; ++i) {
				PreferenceUpgradeWorker worker = m_UpgradeWorkers[i];
				// A worker from version A to B runs only when A is the version reached; the next
				// one must start at B.
				if (worker.sourceVersion == fromVersion) {
					worker.upgradePreferences(context, oldSettings, preferenceEditor);
					fromVersion = worker.targetVersion;
				}
			}
			preferenceEditor.apply();
		}
		catch (Throwable ex) {
			Log.e(TAG, "upgrade() - Fail to upgrade preferences", ex);
			// The version is left unchanged on failure, so the upgrade is tried again next time.
			return;
		}
		// An incomplete chain is logged, but the version actually reached is still stored.
		if (fromVersion != SETTINGS_VERSION) {
			Log.e(TAG, "upgrade() - Cannot upgrade to latest version, current version is " + fromVersion);
		}
		Editor preferenceEditor = preferences.edit();
		preferenceEditor.putInt("version", fromVersion);
		preferenceEditor.apply();
	}
}
