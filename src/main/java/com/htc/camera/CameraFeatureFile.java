package com.htc.camera;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * Per-camera-type preference file whose entries are covered by a stored CRC32 value under
 * "hashCode".
 */
public class CameraFeatureFile {

	// [Private fields]----------------------------------------------------------------------------
	private SharedPreferences m_SharedPreferences;
	
	// [Constructors]------------------------------------------------------------------------------
	public CameraFeatureFile(Context context, CameraType cameraType) {
		// Each camera type gets its own file, named "camera-features-" followed by the type.
		m_SharedPreferences = context.getSharedPreferences("camera-features-" + cameraType, Context.MODE_PRIVATE);
	}

	// [Private constants]-------------------------------------------------------------------------
	private static final String KEY_HASH_CODE = "hashCode";
	
	// [Private methods]---------------------------------------------------------------------------
	/**
	 * Evaluate CRC32 check bits of all key-value items.
	 * @param ignoredKeys Specify all keys that should be ignored while evaluating the CRC32 check bits.
	 * @param newKeyValues Specify all new key-value items that hasn't been written into the SharedPreferences yet.
	 * @return Return the value of CRC32 check bits.
	 */
	private long evalCheckBits(Set<String> ignoredKeys, Map<String, ?> newKeyValues) {

		// Get all key-values
		Map<String, Object> all = new TreeMap<String, Object>(m_SharedPreferences.getAll());
		
		// Remove hashCode value
		all.remove(KEY_HASH_CODE);
		
		// Remove excluded keys
		if (ignoredKeys != null) {
			// Ignored keys cover entries about to be overwritten, so their old values are not
			// counted.
			for (String key : ignoredKeys) {
				all.remove(key);
			}
		}
		
		// Merge new key-value items (if possible)
		if (newKeyValues != null) {
			// Pending values are counted because the editor has not applied them yet.
			all.putAll(newKeyValues);
		}
		
		// Compute CRC32 check bits of all key-value items
		CRC32 crc32 = new CRC32();
		for (String key : all.keySet()) {
			
			// Update key
			crc32.update(key.hashCode());
			
			// Update value
			Object value = all.get(key);
			if (value != null) {
				crc32.update(value.toString().hashCode());
			}
			else {
				// A null value contributes 0.
				crc32.update(0);
			}
		}
		
		// Return result
		return crc32.getValue();
	}
	
	// [Public methods]----------------------------------------------------------------------------
	public String getStringValue(String key, String defaultValue) {
		return m_SharedPreferences.getString(key, defaultValue);
	}
	
	/**
	 * Writes one value and refreshes the check value within a single edit.
	 */
	public void setStringValue(String key, String value) {
		
		// Get editor
		SharedPreferences.Editor editor = m_SharedPreferences.edit();
		
		// Write key-value into editor
		editor.putString(key, value);
		
		// Evaluate CRC32 check bits
		Set<String> ignoredKeys = new HashSet<String>();
		Map<String, Object> newKeyValues = new HashMap<String, Object>();
		// The old stored value is ignored and the new value is counted, so the CRC matches the
		// state after apply().
		ignoredKeys.add(key);
		newKeyValues.put(key, value);
		long crc32CheckBits = this.evalCheckBits(ignoredKeys, newKeyValues);
		
		// Write CRC32 check bits to SharedPreferences
		editor.putLong(KEY_HASH_CODE, crc32CheckBits);
		
		// Apply to SharedPreferences
		editor.apply();
		
		LOG.V("CameraFeatureFile", "setStringValue() - Set: <", key, ",", value, ">, hashCode: ", crc32CheckBits);
	}
}
