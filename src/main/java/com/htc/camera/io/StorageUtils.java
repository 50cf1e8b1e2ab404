/*
 * Static lookups over a list of IStorage, passed either directly or read from an IStorageManager's
 * PROPERTY_STORAGE_LIST, plus two property helpers. Each lookup skips null entries. It returns
 * null when the list or manager is null or when no entry matches. The manager overloads only add a
 * null check and forward the list.
 */
package com.htc.camera.io;

import java.util.List;

public final class StorageUtils {

	//--------------------------------------------------------------------------
	//  Methods
	//--------------------------------------------------------------------------

	public static IStorage findStorageByKey(List<IStorage> storageList, StorageKey key) {
		// StorageKey.INVALID is never matched, so the invalid placeholder storage cannot be found
		// by key.
		if (storageList == null || key == null || key == StorageKey.INVALID) {
			return null;
		}
		
		// Scans from the end, so when two entries share a key, the one later in the list wins.
		for (int i = storageList.size() - 1; i >= 0; i--) {
			IStorage storage = storageList.get(i);
			if (storage == null) {
				continue;
			}
			
			StorageKey checkingKey = storage.getProperty(IStorage.PROPERTY_KEY);
			if (key.equals(checkingKey)) {
				return storage;
			}
		}
		
		return null;
	}

	public static IStorage findStorageByKey(IStorageManager storageManager, StorageKey key) {
		if (storageManager == null) {
			return null;
		}
		
		return StorageUtils.findStorageByKey(storageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST), key);
	}
	
	public static IStorage findStorageByType(List<IStorage> storageList, StorageType type) {
		if (storageList == null) {
			return null;
		}
		
		// Unlike the key and path lookups, this scans from the front. When two entries have the
		// same type, the earlier one is returned; entries without a key are skipped.
		for (int i = 0, count = storageList.size(); i < count; i++) {
			IStorage storage = storageList.get(i);
			if (storage == null) {
				continue;
			}
			
			StorageKey key = storage.getProperty(IStorage.PROPERTY_KEY);
			if (key != null && key.type == type) {
				return storage;
			}
		}
		
		return null;
	}

	public static IStorage findStorageByType(IStorageManager storageManager, StorageType type) {
		if (storageManager == null) {
			return null;
		}
		
		return StorageUtils.findStorageByType(storageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST), type);
	}

	public static IStorage findStorageByPath(List<IStorage> storageList, Path path) {
		if (storageList == null || path == null) {
			return null;
		}
		
		for (int i = storageList.size() - 1; i >= 0; i--) {
			IStorage storage = storageList.get(i);
			
			if (storage == null) {
				continue;
			}
			
			String storageDirectory = storage.getProperty(IStorage.PROPERTY_DIRECTORY);
			
			// Matches the storage directory itself or anything beneath it. The added "/" keeps a
			// storage at /sdcard from claiming /sdcard2/DCIM, while /sdcard/DCIM still matches.
			// The scan runs from the end, so the later entry wins.
			if (path.directoryPath.equals(storageDirectory) || 
			    path.directoryPath.startsWith(storageDirectory + "/")) {
				return storage;
			}
		}
		
		return null;
	}

	public static IStorage findStorageByPath(IStorageManager storageManager, Path path) {
		if (storageManager == null) {
			return null;
		}
		
		return StorageUtils.findStorageByPath(storageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST), path);
	}

	public static StorageType getStorageType(IStorage storage) {
		if (storage == null) {
			return StorageType.INVALID;
		}
		
		StorageKey key = storage.getProperty(IStorage.PROPERTY_KEY);
		// A storage that has no key is reported as INVALID rather than null.
		return key != null ? key.type : StorageType.INVALID;
	}

	public static boolean isAvailable(IStorage storage) {
		// A null storage counts as unavailable; otherwise the Boolean property value decides.
		return storage != null && storage.getProperty(IStorage.PROPERTY_IS_AVAILABLE).booleanValue();
	}
}
