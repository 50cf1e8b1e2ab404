/*
 * Mirrors the storage manager on the UI side: it holds the current storage, passes changes to the
 * bound StorageManager by message, and reacts to that manager's storage added, removed and list
 * events. Media mount, unmount and eject broadcasts, received only while resumed, and each preview
 * start request a fresh storage list; a request made before the manager is bound is held in a flag
 * and sent on binding. The first usable list chooses the initial storage from the system setting
 * and preferences, else internal slot 0 or the first listed storage. Every selection goes through
 * setStorageInternal, which writes the system setting, the preference and the property together.
 */
package com.htc.camera.io;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.htc.camera.CameraPreviewState;
import com.htc.camera.HTCCamera;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ProxyComponent;
import com.htc.camera.permission.PermissionUtil;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.List;

final class StorageManagerUI extends ProxyComponent<IStorageManager> implements IStorageManager {
    /**
     * One receiver instance is kept so the same object can be unregistered;
     * m_IsIntentReceiverReady makes register and unregister safe to call repeatedly.
     */
    private final BroadcastReceiver m_IntentReceiver;
    private boolean m_IsIntentReceiverReady;
    /**
     * Set once the first storage list has chosen the initial storage; this class never clears it,
     * so later lists skip initialization.
     */
    private boolean m_IsStorageInitialized;
    /**
     * Starts as IStorage.INVALID and is replaced only in setReadOnlyProperty, which also raises
     * the change notification.
     */
    private IStorage m_Storage;
    /**
     * Null until onTargetComponentBound; getProperty, refreshStorageList, getStorageFromSettings,
     * selectDefaultStorage and setStorage test for null before using it.
     */
    private StorageManager m_StorageManager;
    /**
     * Records a refresh asked for before binding, so the list request is sent once the manager
     * arrives instead of being lost.
     */
    private boolean m_StorageChangedBeforeManagerReady;


    StorageManagerUI(final HTCCamera camera)
    {
        super("Storage Manager (UI)", camera, camera.getCameraThread(), IStorageManager.class);

        this.m_IntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StorageManagerUI.this.onIntentReceived(intent);
            }
        };
        this.m_Storage = IStorage.INVALID;
        this.enablePropertyLogs(IStorageManager.PROPERTY_STORAGE, 1);
    }


    /**
     * Get property.
     * @param key Key of property.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <TValue> TValue getProperty(PropertyKey<TValue> key)
    {
        // Storage is answered from the local field, not the target; the list is read straight from
        // the bound manager and is null before binding.
        if(key == IStorageManager.PROPERTY_STORAGE)
            return (TValue)(this.m_Storage);
        else if(key == IStorageManager.PROPERTY_STORAGE_LIST)
        {
            if(this.m_StorageManager == null)
                return null;
            return (TValue)this.m_StorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST);
        }
        return super.getProperty(key);
    }


    private IStorage getStorageFromSettings(boolean mustSync)
    {
        final StorageKey storageKey;
        IStorage storage;
        final String storageKeyString;

        // check storage
        if(this.m_StorageManager == null)
        {
            LOG.E(TAG, "getStorageFromSettings() - StorageManager is not ready");
            return IStorage.INVALID;
        }

        // sync db
        if(mustSync)
        {
            try
            {
                // getInt without a default throws when the setting is absent, which the catch
                // below logs; value 1 maps to internal storage and any other value, such as the 2
                // written by setStorageInternal, to external.
                final int intValue = android.provider.Settings.System.getInt(this.getCameraActivity().getContentResolver(),
                    "htc_app_storage_loc_com.htc.camera"
                );
                if(intValue == 1)
                {
                    storage = StorageUtils.findStorageByType(this.m_StorageManager, StorageType.INTERNAL);
                }
                else
                {
                    storage = StorageUtils.findStorageByType(this.m_StorageManager, StorageType.EXTERNAL);
                }
                // Only a storage that was found overwrites pref_storage, so a missing internal or
                // external storage keeps the saved preference.
                if(storage != null && storage != IStorage.INVALID)
                    this.getSettings().set("pref_storage", storage.getProperty(IStorage.PROPERTY_KEY));
            }
            catch(Throwable ex)
            {
                LOG.E(TAG, "getStorageFromSettings() - Fail to sync from database", ex);
            }
        }

        // get storage
        storageKeyString = this.getSettings().getString("pref_storage");
        // A missing preference becomes StorageKey.INVALID; the lookup result is returned unchanged
        // and callers treat null and INVALID alike.
        if(storageKeyString != null)
            storageKey = StorageKey.deserialize(storageKeyString);
        else
            storageKey = StorageKey.INVALID;
        return StorageUtils.findStorageByKey(this.m_StorageManager, storageKey);
    }


    @Override
    protected void handleMessage(Message msg)
    {
        switch(msg.what)
        {
            // set storage
            case 10001:
                // The storage arrives from the manager side, so false stops it from being sent
                // straight back to the manager.
                this.setStorageInternal((IStorage)(msg.obj), false);
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }


    @Override
    protected void initializeOverride()
    {
        // call super
        super.initializeOverride();

        // get camera activity
        HTCCamera camera = this.getCameraActivity();

        // register events
        camera.addEventHandler(HTCCamera.EVENT_PAUSING, new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
            {
                // The receiver is dropped while paused, so media broadcasts are not handled then.
                unregisterIntentReceiver();
            }
        });
        camera.addEventHandler(HTCCamera.EVENT_RESUMING, new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
            {
                // Re-registers on resume; registerIntentReceiver ignores the call if already
                // registered or not running.
                registerIntentReceiver();
            }
        });
        camera.addPropertyChangedCallback(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE, new com.htc.camera.base.PropertyChangedListener<CameraPreviewState>() {
            @Override
            public void onPropertyChanged(Object sender, PropertyKey<CameraPreviewState> key, PropertyChangeEventArgs<CameraPreviewState> e)
            {
                // Each preview start re-checks storage state on the camera thread and asks for a
                // new list, catching mounts or removals that happened while paused.
                if (e.newValue == CameraPreviewState.STARTED) {
                    StorageManagerUI.this.getCameraActivity().getCameraThread().checkStorageState(true);
                    StorageManagerUI.this.refreshStorageList();
                }
            }
        });
        camera.isResettingToDefault.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> args) {
                // Runs on every change of the reset flag in either direction, selecting internal
                // slot 0 or the first listed storage regardless of preferences, and tells the
                // manager.
                setStorageInternal(selectDefaultStorage(), true);
            }
        });

        // register intent receiver
        this.registerIntentReceiver();
    }


    final void refreshStorageList()
    {
        // Without a manager the request is only flagged; onTargetComponentBound sends it later.
        if(this.m_StorageManager != null)
        {
            // ask StorageManager to refresh storage list
            this.sendMessage(this.m_StorageManager, 10002);
        }
        else
            this.m_StorageChangedBeforeManagerReady = true;
    }


    final void onIntentReceived(Intent intent)
    {
        // Mount, unmount and eject are all treated alike: the intent's data is not read, only a
        // list refresh is requested.
        LOG.V(TAG, "onIntentReceived() - Action : ", intent.getAction());

        // refresh storage list
        this.refreshStorageList();
    }


    /**
     * Only an added external storage can start a switch; an added internal storage is just logged.
     */
    private void onStorageAdded(IStorage storage)
    {
        LOG.V(TAG, "onStorageAdded() - Storage : ", storage);

        // switch to external storage automatically
        if(StorageUtils.getStorageType(storage) == StorageType.EXTERNAL)
            this.switchStorage();
    }


    /**
     * Picks the initial storage once: the synced setting and preference first, then the default
     * rule.
     */
    private void onStorageListChanged(List<IStorage> storageList)
    {
        // check flag
        if(this.m_IsStorageInitialized)
            return;

        // check slot status
        if(this.getCameraActivity().isStorageSlotLocked())
        {
            // Returns without setting m_IsStorageInitialized, so a later list change tries again
            // once the slot is unlocked.
            LOG.W(TAG, "onStorageListChanged() - Storage is locked, waiting for StorageManager to check storage");
            return;
        }

        // get default storage
        IStorage storage = this.getStorageFromSettings(true);
        // Example: if the preference names an external card that is not in the list,
        // findStorageByKey gives null or INVALID and internal slot 0 is used.
        if(storage == null || storage == IStorage.INVALID)
            storage = this.selectDefaultStorage(storageList);
        LOG.W(TAG, "onStorageListChanged() - Initial storage is " + storage);
        // Set before setStorageInternal, so initialization is not retried even if that call fails
        // with a SecurityException.
        this.m_IsStorageInitialized = true;
        this.setStorageInternal(storage, true);
    }


    private void onStorageRemoved(IStorage storage)
    {
        LOG.V(TAG, "onStorageRemoved() - Storage : ", storage);

        // update settings
        List<IStorage> storageList = this.m_StorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST);
        // Recomputed from the current list after every removal, so taking out the card sets it
        // false and lets switchStorage offer its prompt again on the next insert.
        this.getSettings().set(
            "pref_has_external_storage", 
            StorageUtils.findStorageByType(storageList, StorageType.EXTERNAL) != null 
        );
        
        // select available storage
        if(this.m_Storage == storage)
        {
            // log
            LOG.W(TAG, "onStorageRemoved() - Current storage has been removed");
            
            // notify camera thread
            if(StorageUtils.getStorageType(storage) == StorageType.EXTERNAL)
            {
                // The camera thread is told only when the removed current storage was external.
                this.getCameraThread().OnNotifyExternalStorageRemoved();
            }

            // storage removed, use default storage
            this.setStorageInternal(this.selectDefaultStorage(), true);
            
            // check recording state
            switch(this.getCameraActivity().recordingState.getValue())
            {
                // Only these recording states continue; any other state ends the activity after
                // the default storage has been selected.
                case Preparing:
                case Ready:
                case Reviewing:
                    break;
                
                default:
                    LOG.W(TAG, "onStorageRemoved() - Storage removed, Camera app finished on recording");
                    this.getCameraActivity().finish(true);
                    break;
            }
        }
    }


    @Override
    protected void onTargetComponentBound(IStorageManager ssm)
    {
        // call super
        super.onTargetComponentBound(ssm);

        // setup
        this.m_StorageManager = (StorageManager)ssm;
        // Passes this proxy to the manager as the message object right after binding, before any
        // deferred refresh.
        this.sendMessage(this.m_StorageManager, 10000, 0, 0, this);

        // send message
        if (this.m_StorageChangedBeforeManagerReady) {
            // The flag is cleared before sending, so one deferred refresh is sent per bind.
            this.m_StorageChangedBeforeManagerReady = false;
            this.sendMessage(this.m_StorageManager, 10002);
        }
    }


    @Override
    protected boolean onTargetEventReceived(EventKey<?> key, EventArgs e)
    {
        // storage event
        if(key == IStorageManager.EVENT_STORAGE_ADDED)
            this.onStorageAdded(((StorageEventArgs)e).storage);
        else if(key == IStorageManager.EVENT_STORAGE_REMOVED)
            this.onStorageRemoved(((StorageEventArgs)e).storage);
        // Storage events are handled here and then still passed to the base class.
        return super.onTargetEventReceived(key, e);
    }


    /**
     * PROPERTY_STORAGE is handled without calling super, so the target's value does not pass
     * through the base class; the current storage is kept only in m_Storage.
     */
    @Override
    protected boolean onTargetPropertyBound(PropertyKey<?> key, Object newValue)
    {
        // check key
        if(key == IStorageManager.PROPERTY_STORAGE)
            return true;
        return super.onTargetPropertyBound(key, newValue);
    }


    /**
     * Changes of PROPERTY_STORAGE from the target are likewise stopped here; m_Storage changes
     * only through setReadOnlyProperty.
     */
    @Override
    protected boolean onTargetPropertyChanged(PropertyKey<?> key, PropertyChangeEventArgs<?> e)
    {
        // check key
        if(key == IStorageManager.PROPERTY_STORAGE)
            return true;
        return super.onTargetPropertyChanged(key, e);
    }


    /**
     * Set read only property.
     * @param key Key of property.
     * @param newValue New value.
     */
    @Override
    public <TValue> boolean setReadOnlyProperty(PropertyKey<TValue> key, TValue newValue)
    {
        // initialize
        boolean result = true;

        // update property
        if(key == IStorageManager.PROPERTY_STORAGE)
        {
            // Compared by identity; setting the same object again returns false and raises no
            // notification.
            if(this.m_Storage == newValue)
                return false;
            IStorage oldStorage = this.m_Storage;
            this.m_Storage = (IStorage)newValue;
            // Notifies with the old and new values after the field has been updated.
            this.notifyPropertyChanged(IStorageManager.PROPERTY_STORAGE, oldStorage, this.m_Storage);
        }
        else if(key == IStorageManager.PROPERTY_STORAGE_LIST)
        {
            // update property
            result = super.setReadOnlyProperty(key, newValue);

            // on storage list changed
            this.onStorageListChanged((List<IStorage>)newValue);
        }
        else
            result = super.setReadOnlyProperty(key, newValue);

        // return result
        return result;
    }


    /**
     * Does nothing if already registered or if the component is neither running nor initializing,
     * such as before initializeOverride.
     */
    final void registerIntentReceiver()
    {
        if (m_IsIntentReceiverReady || !this.isRunningOrInitializing())
            return;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_EJECT");
        // Media broadcasts carry a file: data URI, and an intent with data matches only a filter
        // that lists its scheme, so without this no broadcast would arrive.
        intentFilter.addDataScheme("file");
        this.getCameraActivity().registerReceiver(this.m_IntentReceiver, intentFilter);
        // Marked ready only after registerReceiver returns, which lets unregisterIntentReceiver
        // tell whether there is anything to remove.
        this.m_IsIntentReceiverReady = true;
    }


    final IStorage selectDefaultStorage()
    {
        // Without a bound manager the answer is always IStorage.INVALID.
        return (this.m_StorageManager != null)
            ? this.selectDefaultStorage(this.m_StorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST))
            : IStorage.INVALID;
    }


    /**
     * Rule: internal storage with index 0 if listed, otherwise the first element of the list; an
     * empty or null list gives INVALID.
     */
    private IStorage selectDefaultStorage(List<IStorage> storageList)
    {
        // initialize
        IStorage defaultStorage;

        // check storage list
        if (storageList == null || storageList.isEmpty()) 
        {
            LOG.E(TAG, "selectDefaultStorage() - Empty storage list");
            return IStorage.INVALID;
        }

        // select default storage
        defaultStorage = StorageUtils.findStorageByKey(storageList, new StorageKey(StorageType.INTERNAL, 0));
        if (defaultStorage == null || defaultStorage == IStorage.INVALID) {
            // Example: a list holding only an external card returns that card.
            defaultStorage = storageList.get(0);
            LOG.W(TAG, "selectDefaultStorage() - Cannot find internal storage, use " + defaultStorage);
        }

        // return default storage
        return defaultStorage;
    }


    /**
     * Set storage.
     * @param storage Storage.
     * @param flags Flags.
     * @return Result.
     */
    @Override
    public boolean setStorage(IStorage storage, int flags) 
    {
        // check thread
        this.threadAccessCheck();

        // check state
        if(!this.isRunningOrInitializing())
        {
            // Refused before initialization starts or after the component stops running.
            LOG.E(TAG, "setStorage() - Component is not running");
            return false;
        }

        // check storage
        if(storage == null)
        {
            LOG.E(TAG, "setStorage() - No storage");
            return false;
        }
        if(storage == IStorage.INVALID)
        {
            LOG.E(TAG, "setStorage() - Invalid storage");
            return false;
        }

        // check taking picture state
        switch(this.getCameraActivity().takingPictureState.getValue())
        {
            // Refused while a picture is starting, being taken, processed or reviewed.
            case Starting:
            case TakingPicture:
            case Processing:
            case Reviewing:
                LOG.E(TAG, "setStorage() - Taking picture state is " + this.getCameraActivity().takingPictureState);
                return false;
        }

        // check recording state
        switch(this.getCameraActivity().recordingState.getValue())
        {
            // Only Preparing and Ready allow a change, which is stricter than onStorageRemoved,
            // which also lets Reviewing continue.
            case Preparing:
            case Ready:
                break;

            default:
                LOG.E(TAG, "setStorage() - Recording state is " + this.getCameraActivity().recordingState);
                return false;
        }

        // set storage
        if(this.m_StorageManager == null)
        {
            LOG.E(TAG, "setStorage() - Binding to StorageManager is not ready");
            return false;
        }
        List<IStorage> storageList = this.m_StorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST);
        // The storage must be a member of the manager's current list, so a storage that has since
        // been removed is rejected.
        if(storageList != null && storageList.contains(storage))
        {
            LOG.W(TAG, "setStorage() - Change to " + storage);
            return this.setStorageInternal(storage, true);
        }
        LOG.E(TAG, "setStorage() - Storage " + storage + " is not contained in storage list");
        return false;
    }


    final boolean setStorageInternal(IStorage storage, boolean sendMessage)
    {
        LOG.W(TAG, "setStorageInternal() - Change to " + storage);
        // Writing system settings can throw SecurityException without the write-settings
        // permission.
        try {    // writing system settings may throw SecurityException
            // pass storage to StorageManager
            if (sendMessage)
                this.sendMessage((StorageManager) this.getTargetComponent(), 10001, 0, 0, storage);

            ContentResolver resovler = this.getCameraActivity().getContentResolver();

            // Writes 1 for internal and 2 for any other type; getStorageFromSettings reads only 1
            // as internal.
            if (StorageUtils.getStorageType(storage) == StorageType.INTERNAL)
                android.provider.Settings.System.putInt(resovler, "htc_app_storage_loc_com.htc.camera", 1);
            else
                android.provider.Settings.System.putInt(resovler, "htc_app_storage_loc_com.htc.camera", 2);

            // Because putInt runs before this, a SecurityException leaves pref_storage and
            // m_Storage unchanged, though any message to the manager has already been sent.
            this.getSettings().set("pref_storage", storage.getProperty(IStorage.PROPERTY_KEY));
            this.setReadOnlyProperty(IStorageManager.PROPERTY_STORAGE, storage);
        }catch(SecurityException e) {
            // Shows the write-settings permission dialog and reports failure to the caller.
            PermissionUtil.buildWriteSettingsPermissionDialog(this.getCameraActivity());
            return false;
        }
        return true;
    }


    /**
     * Decides whether a newly added external storage should become current: directly if there is
     * no internal storage, otherwise by asking the user, and only while internal storage is
     * current.
     */
    private void switchStorage()
    {
        final StorageType storageType;
        
        // check slot status
        if(this.getCameraActivity().isStorageSlotLocked())
            return;
        
        // get status
        final List<IStorage> storageList = this.m_StorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST);
        final boolean hasExternal = StorageUtils.findStorageByType(storageList, StorageType.EXTERNAL) != null;
        final boolean hasInternal = StorageUtils.findStorageByType(storageList, StorageType.INTERNAL) != null;
        
        // check external and internal first
        if(hasExternal && (!hasInternal))
        {
            // switch to external storage directly when only has external
            LOG.V(TAG, "switchStorage() - No internal storage, switch to external directly");
            // The target is searched again rather than the list read above, and setStorage may
            // still refuse during capture or recording.
            final IStorage storageToSwitch = StorageUtils.findStorageByType(this.getTargetComponent(), StorageType.EXTERNAL);
            if(storageToSwitch != null && storageToSwitch != IStorage.INVALID)
            {
                if(!this.setStorage(storageToSwitch, 0))
                {
                    LOG.E(TAG, "switchStorage() - Fail to switch storage directly");
                }
            }
            return;
        }
        
        // get current storage
        if(this.m_Storage == null || this.m_Storage == IStorage.INVALID)
        {
            LOG.E(TAG, "switchStorage() - Current storage is " + this.m_Storage);
            return;
        }

        // check storage manager
        if(this.m_StorageManager == null)
        {
            LOG.E(TAG, "switchStorage() - StorageManager is not ready");
            return;
        }
        // Only an internal current storage leads to the prompt; an external current storage ends
        // here with no change.
        storageType = StorageUtils.getStorageType(this.m_Storage);
        if(storageType == StorageType.INTERNAL)
        {
            // check whether external storage is already known
            if(this.getSettings().getBoolean("pref_has_external_storage", false))
            {
                // A known external storage means the prompt was already offered for it, so it is
                // not shown again until onStorageRemoved resets the flag.
                LOG.W(TAG, "switchStorage() - Already has a external storage");
                return;
            }
            // Without a started preview the flag is not recorded, so a later insert can prompt
            // again.
            if(this.getCameraActivity().getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTED)
            {
                LOG.V(TAG, "switchStorage() - Preview is not started yet");
                return;
            }
            // Recorded before the list checks below, so the prompt is offered at most once while
            // the card stays in.
            this.getSettings().set("pref_has_external_storage", hasExternal);
            
            // check storage list
            if(storageList == null || storageList.size() <= 1)
            {
                LOG.V(TAG, "switchStorage() - No storage to switch");
                return;
            }

            // check storages
            if((!hasExternal) || (!hasInternal))
            {
                LOG.V(TAG, "switchStorage() - No internal or external storage to switch");
                return;
            }

            // create dialog
            final boolean switchToExternal = StorageUtils.getStorageType(this.m_Storage) == StorageType.INTERNAL;
            // Yes switches storage and No does nothing; either way pref_has_external_storage stays
            // set.
            final HtcAlertDialog dialog = new HtcAlertDialog.Builder(this.getCameraActivity())
                .setTitle(R.string.txt_query_switch_storage_title)
                .setMessage(switchToExternal ? R.string.txt_query_switch_to_external_storage : R.string.txt_query_switch_to_phone_storage)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        // get target storage
                        IStorage storageToSwitch;
                        // The target storage is looked up at click time, because the list may have
                        // changed while the dialog was open.
                        if(switchToExternal)
                            storageToSwitch = StorageUtils.findStorageByType(getTargetComponent(), StorageType.EXTERNAL);
                        else
                            storageToSwitch = StorageUtils.findStorageByType(getTargetComponent(), StorageType.INTERNAL);
                        if(storageToSwitch == null || storageToSwitch == IStorage.INVALID)
                        {
                            LOG.W(TAG, "switchStorage() - No storage to switch after closing dialog");
                            return;
                        }

                        // switch storage
                        if(!setStorage(storageToSwitch, 0))
                            LOG.E(TAG, "switchStorage() - Fail to switch storage");
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                 })
                .create();
            
            // show dialog
            final IRotateDialogManager dialogManager = this.getComponent(IRotateDialogManager.class);
            // The dialog is shown only through IRotateDialogManager; without it no prompt appears.
            if(dialogManager != null) {
                dialogManager.showDialog(dialog);
            }else{
                LOG.E(TAG, "switchStorage() - No IRotateDialogManager interface");
            }
        }
    }


    final void unregisterIntentReceiver()
    {
        // Guarded by the flag, so calling this while paused, or twice, does not unregister a
        // receiver that is not registered.
        if(this.m_IsIntentReceiverReady)
        {
            this.getCameraActivity().unregisterReceiver(this.m_IntentReceiver);
            this.m_IsIntentReceiverReady = false;
        }
    }
}
