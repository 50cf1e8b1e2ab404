/*
 * Storage entry in the settings menu. Its sub-menu lists each storage from the storage manager as
 * a radio item, sorted, with the current one checked, and its summary names the current storage.
 * Picking a sub-item asks the manager to switch to that storage. Each updateContent call rebuilds
 * the sub-items from the current list.
 */
package com.htc.camera.menu;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Storage mode selection in parent menu
 */
final class StorageMenuItem extends MenuItem {
	
	StorageMenuItem(HTCCamera activity) {
		super(activity, R.string.storage, 0);
		
		// Null when no storage manager component is found; updateContent then stops after the base
		// refresh.
		m_StorageManager = activity.getComponentManager().getComponent(IStorageManager.class);
	}
	
	private final class SubMenuItem extends RadioButtonMenuItem {
		
		public SubMenuItem(HTCCamera activity, IStorage storage) {
			super(activity);
			
			m_Storage = storage;
		}
		
		@Override
		protected boolean onClicked() {
			m_StorageManager.setStorage(m_Storage, 0);
			return false;
		}
		
		private final IStorage m_Storage;
	}
	
	@Override
	public void updateContent() {
		super.updateContent();
		if (m_StorageManager == null)
			return;
		
		// get storage list
		List<IStorage> list = m_StorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST);
		// An empty or absent list clears both the sub-menu and the summary, so entries from an
		// earlier list do not linger.
		if (list == null || list.isEmpty()) {
			setSummary(0);
			setItems((MenuItem[])null);
			return;
		}
		
		// sort
		final IStorage[] storageArray = new IStorage[list.size()];
		list.toArray(storageArray);
		// Uses natural ordering, so storages must be comparable or this throws.
		Arrays.sort(storageArray);
		
		// get activity
		HTCCamera activity = (HTCCamera)getContext();
		
		// update sub-menu
		final IStorage currentStorage = m_StorageManager.getProperty(IStorageManager.PROPERTY_STORAGE);
		ArrayList<MenuItem> subItems = new ArrayList<MenuItem>();
		for (int i = 0; i < storageArray.length; ++i) {
			SubMenuItem subItem = new SubMenuItem(activity, storageArray[i]);
			subItem.setTitle(storageArray[i].getProperty(IStorage.PROPERTY_DISPLAY_NAME));
			subItems.add(subItem);
			// Identity comparison: only the very object the manager reports as current gets
			// checked.
			if (currentStorage == storageArray[i])
				subItem.setChecked(true);
		}
		
		// set sub-menus
		setItems(subItems);
		
		// set summary
		if (currentStorage != null && currentStorage != IStorage.INVALID)
			setSummary(currentStorage.getProperty(IStorage.PROPERTY_DISPLAY_NAME));
		else
			setSummary(0);
	}
	
	private final IStorageManager m_StorageManager;
}
