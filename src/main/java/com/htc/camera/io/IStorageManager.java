package com.htc.camera.io;

import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;

import java.util.List;

/**
 * Storage manager.
 */
public interface IStorageManager extends IComponent
{
	
	//////////////////////////////////////////////////////////////////////////
	// Variable (Property Key)
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * Key of current storage.
	 * <p>Type: {@link IStorage}</p>
	 */
	final PropertyKey<IStorage> PROPERTY_STORAGE = new PropertyKey<IStorage>("Storage", IStorage.class, IStorageManager.class, IStorage.INVALID);
	
	/**
	 * Key of storage list.
	 * <p>Type: List&lt;IStorage&gt;</p>
	 */
	final PropertyKey<List<IStorage>> PROPERTY_STORAGE_LIST = new PropertyKey<List<IStorage>>("StorageList", (Class) List.class, IStorageManager.class, 2, null);
	
	
	//////////////////////////////////////////////////////////////////////////
	// Variable (Event)
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * Raised when storage is added.
	 * <p>Type: {@link EventKey}&lt;{@link StorageEventArgs}&gt;</p>
	 */
	final EventKey<StorageEventArgs> EVENT_STORAGE_ADDED = new EventKey<StorageEventArgs>("StorageAdded", StorageEventArgs.class, IStorageManager.class);
	
	/**
	 * Raised when storage is removed.
	 * <p>Type: {@link EventKey}&lt;{@link StorageEventArgs}&gt;</p>
	 */
	final EventKey<StorageEventArgs> EVENT_STORAGE_REMOVED = new EventKey<StorageEventArgs>("StorageRemoved", StorageEventArgs.class, IStorageManager.class);

	
	//////////////////////////////////////////////////////////////////////////
	// Methods
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * Change current storage.
	 * @param storage New storage to use.
	 * @param options Options.
	 * @return TRUE if successfully changed current storage.
	 */
	boolean setStorage(IStorage storage, int options);

}
