package com.htc.camera.io;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore.Images.Media;

import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.component.CameraComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage manager.
 * <p>
 * ===== To manage storage =====<br>
 * 1. Change to the corresponding storage if the storage slot is locked and the activity's requested
 * URI is located in a storage directory.<br>
 * 2. Keep the list of internal and external storages up to date and raise events when storages are
 * added or removed.<br>
 * </p>
 */
final class StorageManager extends CameraComponent implements IStorageManager {

    // [Data member]
    /** List of storages. */
    private volatile List<IStorage> m_StorageList;

    /** Storage manager's UI. */
    private StorageManagerUI m_UI;

    /** Internal storage. */
    private IStorage m_InternalStorage;



    // [Constructor]
    /**
     * Create storage manager.
     * 
     * @param thread Thread which the manager runs on.
     */
    StorageManager(CameraThread thread) {
        super("Storage Manager", true, thread);
    }



    /**
     * Check is need to change to the given storage which is locked.
     */
    private void checkLockedStorage() {
        // The requested URI is matched to a storage only while the storage slot is locked;
        // otherwise the current storage is kept.
        if (getCameraActivity().isStorageSlotLocked()) {
            // Get requested URI
            Uri uri = getCameraActivity().getRequestedUri();
            if (uri != null) {
                LOG.V(TAG, "checkLockedStorage() - Requested URI : ", uri);

                // Get file path
                String filePath = null;
                String scheme = uri.getScheme();
                if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                    ContentProviderClient unstableClient = null;
                    Cursor cursor = null;
                    try {
                        // Any failure from here on, including a null client or cursor, is caught
                        // below and ends the check without a change.
                        unstableClient = getCameraActivity().getContentResolver().acquireUnstableContentProviderClient(uri);
                        cursor = unstableClient.query(uri, new String[] { Media.DATA }, null, null, null);
                        // Only the first row is read; its DATA column is taken as the file path.
                        if (cursor.moveToNext()) {
                            filePath = cursor.getString(0);
                        } else {
                            LOG.E(TAG, "checkLockedStorage() - No file path related to '" + uri + "'");
                            return;
                        }
                    } catch (Throwable e) {
                        LOG.E(TAG, "checkLockedStorage() - Fail to query file path for '" + uri + "'", e);
                        return;
                    } finally {
                        // The cursor is closed before its client is released, on every path,
                        // including the early returns.
                        if (cursor != null)
                            cursor.close();
                        if (unstableClient != null)
                            unstableClient.release();
                    }

                } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                    filePath = uri.getPath();
                } else {
                    LOG.E(TAG, "checkLockedStorage() - Unknown URI scheme : " + scheme);
                    return;
                }
                LOG.V(TAG, "checkLockedStorage() - Requested file path : ", filePath);
                if (filePath == null) {
                    LOG.E(TAG, "checkLockedStorage() - No file path related to '" + uri + "'");
                    return;
                }

                // Match the corresponding storage
                IStorage storage;
                // Matching appends '/' to the directory so that "/storage/sd" does not match
                // "/storage/sdcard1/x". The first match wins, scanning from the end of the list,
                // so external storages are tried before the internal one at index 0.
                for (int i = m_StorageList.size() - 1; i >= 0; --i) {
                    storage = m_StorageList.get(i);
                    if (filePath.startsWith(storage.getProperty(IStorage.PROPERTY_DIRECTORY) + '/')) {
                        LOG.V(TAG, "checkLockedStorage() - Use ", storage);
                        // The UI is told about the change here, because this path does not start
                        // from the UI.
                        this.setStorageInternal(storage, true);
                        break;
                    }
                } // for( i )
            } // If( get requested URI )
        } // If( storage slot is locked )
    }

    /** {@inheritDoc} */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 10000:
                LOG.V(TAG, "Linked to UI");
                // The UI reference must be stored before checkLockedStorage(), since
                // setStorageInternal() sends it a message.
                m_UI = (StorageManagerUI)msg.obj;
                this.checkLockedStorage();
                break;

            case 10002:
                this.refreshStorageList();
                break;

            case 10001:
                // This change comes from the UI, so the UI is not notified again.
                this.setStorageInternal((IStorage)msg.obj, false);
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void initializeOverride() {
        super.initializeOverride();

        // Register properties
        this.enablePropertyLogs(PROPERTY_STORAGE, 1);

        // Refresh storage list
        this.refreshStorageList();
    }

    /**
     * Refresh list of external storage.
     * 
     * @param storageList Collection for receive storages that are NOT changed.
     * @param addedList Collection for receive storages that are added since last refresh.
     * @param removedList Collection for receive storages that are removed since last refresh.
     */
    private void refreshExternalStorages(List<IStorage> storageList, List<IStorage> addedList, List<IStorage> removedList) {
        File[] externalVolumes = null;
        try {
            // A failing lookup is logged and then treated as having no external volumes, so every
            // known external storage is reported as removed.
            externalVolumes = com.htc.lib1.a.a.b(this.getCameraActivity());
        } catch (Throwable e) {
            LOG.E(TAG, "refreshExternalStorages() - Fail to check external storages", e);
        }

        if (externalVolumes != null && externalVolumes.length > 0) {
            //===== Add or keep external storages ====//
            String directory;
            IStorage existed;
            Storage external;
            for (File dir : externalVolumes) {
                directory = dir.getAbsolutePath();

                // Find is storage already existed ?
                existed = null;
                if (m_StorageList != null) {
                    // Storages are matched by absolute directory path, so a volume that is still
                    // present keeps its existing instance instead of getting a new one.
                    for (int k = m_StorageList.size() - 1; k >= 0; --k) {
                        if (directory.equals(m_StorageList.get(k).getProperty(IStorage.PROPERTY_DIRECTORY))) {
                            existed = m_StorageList.get(k);
                            break;
                        }
                    } // for( k )
                }

                if (existed != null) {
                    storageList.add(existed);
                } else {
                    // Create external storage
                    external = new Storage(this.getCameraActivity(), dir, false);
                    LOG.W(TAG, "refreshExternalStorages() - Create " + external);
                    storageList.add(external);
                    addedList.add(external);
                }
            } // for( dir )

            //===== Find is any external storage removed ? =====//
            if (m_StorageList != null) {
                IStorage storage;
                boolean isFound;
                for (int i = m_StorageList.size() - 1; i >= 0; --i) {
                    // Always skip internal storage
                    storage = m_StorageList.get(i);
                    // The internal storage is handled by refreshInternalStorage() and must not
                    // show up as a removed external one.
                    if (storage == m_InternalStorage)
                        continue;

                    // Find is storage still existed
                    isFound = false;
                    for (int k = externalVolumes.length - 1; k >= 0; --k) {
                        if (externalVolumes[k].getAbsolutePath().equals(storage.getProperty(IStorage.PROPERTY_DIRECTORY))) {
                            isFound = true;
                            break;
                        }
                    } // for( k )
                    if (!isFound) {
                        LOG.W(TAG, "refreshExternalStorages() - Remove " + storage);
                        removedList.add(storage);
                    }
                } // for( i )
            } // If( m_StorageList != null )

            //===== Remove all existing external storages ====//
        } else if (m_StorageList != null && !m_StorageList.isEmpty()) {
            IStorage existed;
            for (int i = m_StorageList.size() - 1; i >= 0; --i) {
                // Use storage cached before
                existed = m_StorageList.get(i);
                if (existed != m_InternalStorage)
                    removedList.add(existed);
            } // for( i )
        }
    }

    /**
     * Refresh internal storage.
     * 
     * @param storageList Collection for receive storages that are NOT changed.
     * @param addedList Collection for receive storages that are added since last refresh.
     * @param removedList Collection for receive storages that are removed since last refresh.
     */
    private void refreshInternalStorage(List<IStorage> storageList, List<IStorage> addedList, List<IStorage> removedList) {
        File internalVolume = null;
        try {
            internalVolume = com.htc.lib1.a.a.a(this.getCameraActivity());
            // A path that is missing or is not a directory counts as no internal storage.
            if (internalVolume == null || !internalVolume.exists() || !internalVolume.isDirectory())
                internalVolume = null;
        } catch (Throwable e) {
            LOG.E(TAG, "refreshInternalStorage() - Fail to check internal storage", e);
        }

        if (internalVolume != null) {
            if (m_InternalStorage == null) {
                // [CASE 1] New detected
                m_InternalStorage = new Storage(this.getCameraActivity(), internalVolume, true);
                // The internal storage is always placed at index 0. It is added before the
                // externals, which refreshStorageList() relies on through its call order.
                storageList.add(0, m_InternalStorage);
                LOG.W(TAG, "refreshInternalStorage() - Create " + m_InternalStorage);
                addedList.add(m_InternalStorage);

            } else if (!internalVolume.getAbsolutePath().equals(m_InternalStorage.getProperty(IStorage.PROPERTY_DIRECTORY))) {
                // [CASE 2] Internal storage is changed
                LOG.W(TAG, "refreshInternalStorage() - Re-create " + m_InternalStorage);
                // When the directory changes, the old instance is reported as removed and a new
                // one as added, instead of being updated in place.
                removedList.add(m_InternalStorage);
                m_InternalStorage = null;
                m_InternalStorage = new Storage(this.getCameraActivity(), internalVolume, true);
                storageList.add(0, m_InternalStorage);
                addedList.add(m_InternalStorage);

            } else {
                // [CASE 3] Re-use last storage
                storageList.add(0, m_InternalStorage);
            }
        } else if (m_InternalStorage != null) {
            LOG.W(TAG, "refreshInternalStorage() - Remove " + m_InternalStorage);
            removedList.add(m_InternalStorage);
            m_InternalStorage = null;
        }
    }

    /**
     * Refresh list of storage.
     */
    private void refreshStorageList() {
        List<IStorage> storageList = new ArrayList<IStorage>();
        List<IStorage> addedList = new ArrayList<IStorage>();
        List<IStorage> removedList = new ArrayList<IStorage>();

        // Refresh
        this.refreshInternalStorage(storageList, addedList, removedList);
        this.refreshExternalStorages(storageList, addedList, removedList);

        // Update storage list
        LOG.V(TAG, "refreshStorageList() - ", storageList);
        // The volatile field gets a fresh list each time rather than being changed in place, so
        // readers always see a complete list.
        m_StorageList = storageList;
        this.setReadOnlyProperty(PROPERTY_STORAGE_LIST, storageList);

        // Notify storage change
        for (int i = addedList.size() - 1; i >= 0; --i)
            this.raiseEvent(EVENT_STORAGE_ADDED, new StorageEventArgs(addedList.get(i)));
        for (int i = removedList.size() - 1; i >= 0; --i)
            this.raiseEvent(EVENT_STORAGE_REMOVED, new StorageEventArgs(removedList.get(i)));
    }

    /** {@inheritDoc} */
    @Override
    public boolean setStorage(IStorage storage, int timeout) {
        // Must be called on the component's own thread.
        this.threadAccessCheck();

        boolean result = false;
        if (!this.isRunningOrInitializing()) {
            LOG.E(TAG, "setStorage() - Component is not running");

        } else if (storage == null) {
            LOG.E(TAG, "setStorage() - No storage");

        } else if (storage == IStorage.INVALID) {
            LOG.E(TAG, "setStorage() - Invalid storage");

        } else if (m_StorageList.contains(storage)) {
            LOG.W(TAG, "setStorage() - Change to " + storage);
            result = this.setStorageInternal(storage, true);

        } else {
            LOG.E(TAG, "setStorage() - Storage " + storage + " is not contained in storage list");
        }

        return result;
    }

    /**
     * Set storage.
     * 
     * @param storage Storage to be set.
     * @param notifyUi Is need to notify UI ?
     * @return Is storage set ?
     */
    private boolean setStorageInternal(IStorage storage, boolean notifyUi) {
        LOG.W(TAG, "setStorageInternal() - Change to " + storage);

        // Notify UI
        if (notifyUi)
            this.sendMessage(m_UI, 10001, 0, 0, storage);

        // Update current storage
        this.setReadOnlyProperty(PROPERTY_STORAGE, storage);
        return true;
    }
}
