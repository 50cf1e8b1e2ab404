/*
 * Implements IStorage with fixed answers: the display name "Invalid" and the key
 * StorageKey.INVALID. Every other property is resolved by BaseObject. Comparison is routed through
 * compareStorage.
 */
package com.htc.camera.io;

import com.htc.camera.base.BaseObject;
import com.htc.camera.base.PropertyKey;

class InvalidStorage extends BaseObject implements IStorage {

	@SuppressWarnings("unchecked")
	@Override
	public <TValue> TValue getProperty(PropertyKey<TValue> p) {
		if (p == IStorage.PROPERTY_DISPLAY_NAME) {
			return (TValue)"Invalid";
		} else if (p == IStorage.PROPERTY_KEY) {
			return (TValue)StorageKey.INVALID;
		} else {
			return super.getProperty(p);
		}
	}

	/**
	 * Compares equal only to itself, sorts before any other non-null storage (-1), and sorts after
	 * null (1).
	 */
	public int compareStorage(IStorage object) {
    	if (object == this) {
    		return 0;
    	} else if (object != null) {
    		return -1;
    	} else {
    		return 1;
    	}
	}

	@Override
	public int compareTo(IStorage object) {
		return this.compareStorage(object);
	}

	@Override
	public String toString() {
		return "(Invalid Storage)";
	}
}
