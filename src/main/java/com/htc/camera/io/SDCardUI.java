/*
 * Watches the removable storage card and, when it is the active save location, warns the user
 * about it through two dialogs: one after repeated low-performance reports and one when a 4K2K
 * video resolution is chosen. Storage, resolution, carousel and state callbacks registered in
 * initializeOverride call the check methods. Those methods either update state directly or queue
 * numbered messages, and handleMessage turns each message into a setter or a dialog attempt. A
 * dialog attempt that finds the UI busy sets a pending flag, and the shared state callback reposts
 * the message when recording, capture, dialog or menu state changes. Class level and serial are
 * read on a shared background worker and handed back through messages 10001 and 10002.
 */
package com.htc.camera.io;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Message;

import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICameraMenuUI;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.Resolution;
import com.htc.camera.TakingPictureState;
import com.htc.camera.TaskQueueComponent;
import com.htc.camera.ToastComponent;
import com.htc.camera.UIState;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.ui.ISwitchCameraCarouselUI;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog.Builder;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage component that holds the card's class level, serial and low-performance count. Both
 * dialogs share the m_HasDialog flag and the queued-message ids 10004 and 10005, so only one of
 * its dialogs is on screen at a time.
 */
public class SDCardUI extends StorageComponent {
    private ICameraMenuUI m_CameraMenuUI;
    private int m_ClassLevel;
    private Handle m_ClassLevelBackgroundWorkerHandle;
    private Handle m_DialogHandle;
    /**
     * -1 means the count has not yet been loaded from "pref_4k_dialog_show_count"; check4k2kVideo
     * loads it on first use.
     */
    private int m_4KDialogShowCount = -1;
    /**
     * True while either of this component's dialogs is showing; each dialog's dismiss listener
     * clears it.
     */
    boolean m_HasDialog;
    private long m_LastTimeShowDialog;
    private int m_PerformanceLowCount;
    /**
     * Listeners handed in by notifySDCardPerformanceLow, kept until the improvement dialog is
     * dismissed or its showing is abandoned; finishImprovementDialog calls and clears them.
     */
    private List<OnDismissListener> m_PendingDismissListners = new ArrayList<>();
    /**
     * Set when show4k2kVideoDialog was blocked by busy UI; the state callback in
     * initializeOverride reposts message 10005 and clears it.
     */
    boolean m_PenddingShow4k2kDialog;
    /**
     * Same role as m_PenddingShow4k2kDialog, but for the improvement dialog and message 10004.
     */
    boolean m_PenddingShowDialog;
    private String m_Serial;
    private Handle m_SerialBackgroundWorkerHandle;
    /**
     * Looked up lazily by linkToBackgroundWorker and then cached.
     */
    private TaskQueueComponent m_SharedBackgroundWorker;
    private ISwitchCameraCarouselUI m_SwitchCameraCarouselUI;
    IStorageManager m_StorageManager;
    /**
     * Runs on the shared background worker and passes its result back as message 10001, so
     * setClassLevel runs from handleMessage and not on the worker.
     */
    private final Runnable m_ReadClassLevelRunnable = new Runnable() {
        public void run() {
            LOG.V(TAG, "Read SD card class level - Start");
            // Drops any 10001 still queued so an older read cannot be applied after this one.
            removeMessages(10001);
            sendMessage(SDCardUI.this, 10001, 0, 0, null);
            LOG.V(TAG, "Read SD card class level - End");
        }
    };
    /**
     * Reads the card serial on the background worker and sends it as the message object of 10002;
     * handleMessage casts it back to String for setSerial.
     */
    private final Runnable m_ReadSerialRunnable = new Runnable() {
        public void run() {
            LOG.V(TAG, "Read SD card serial - Start");
            removeMessages(10002);
            sendMessage(SDCardUI.this, 10002, 0, 0, StorageSlot.STORAGE_CARD.getSerial());
            LOG.V(TAG, "Read SD card serial - End");
        }
    };

    public SDCardUI(HTCCamera activity) {
        super("SD Card UI", true, activity, activity.getCameraThread(), false);
    }

    /**
     * The dialog is queued only when a capture-resolution manager exists, its video resolution is
     * set and is 4K2K, storage is not internal, and the dialog has never been shown (count 0). In
     * every other case any open 4K2K dialog is closed. Example: the count is 0, so the dialog is
     * queued; showing it raises the count to 1, and later calls close instead until a reset to
     * defaults sets the count back to 0.
     */
    final void check4k2kVideo() {
        LOG.V(TAG, "check4k2kVideo()");
        // Loads the persisted count once; after that the field is the source and
        // set4KDialogShowCount keeps the preference in step.
        if (this.m_4KDialogShowCount < 0) {
            set4KDialogShowCount(getSettings().getInt("pref_4k_dialog_show_count", 0));
        }
        ICaptureResolutionManager manager = getCameraThreadComponent(ICaptureResolutionManager.class);
        if (manager == null || manager.videoResolution.isNull() || !manager.videoResolution.getValue().is4K2KVideo() || StorageUtils.getStorageType(getCameraActivity().getProperty(HTCCamera.PROPERTY_STORAGE)) == StorageType.INTERNAL || this.m_4KDialogShowCount > 0) {
            close4k2kVideoDialog();
        } else {
            // Queues message 10005, which handleMessage routes to show4k2kVideoDialog.
            sendMessage(this, 10005, 1000, true);
        }
    }

    /**
     * Cancels the 4K2K dialog in every stage: clears the pending flag, drops a queued 10005, and
     * hides a dialog already shown through the rotate dialog manager.
     */
    final void close4k2kVideoDialog() {
        LOG.V(TAG, "close4k2kVideoDialog() - close 4k2kVideo dialog");
        this.m_PenddingShow4k2kDialog = false;
        removeMessages(10005);
        if (this.m_DialogHandle != null) {
            IRotateDialogManager rotateDialogManager = getUIComponent(IRotateDialogManager.class);
            if (rotateDialogManager != null) {
                rotateDialogManager.hideDialog(this.m_DialogHandle);
            }
            // Cleared even when no dialog manager is found, so a second close does nothing.
            this.m_DialogHandle = null;
        }
    }

    /**
     * Cancels any class-level read still running before starting another, so at most one read is
     * in flight. Internal storage needs no read and sets level 0 at once.
     */
    final void checkQuality() {
        if (this.m_ClassLevelBackgroundWorkerHandle != null) {
            this.m_SharedBackgroundWorker.cancelTask(this.m_ClassLevelBackgroundWorkerHandle);
            this.m_ClassLevelBackgroundWorkerHandle = null;
        }
        if (StorageUtils.getStorageType(getCameraActivity().getProperty(HTCCamera.PROPERTY_STORAGE)) == StorageType.INTERNAL) {
            LOG.V(TAG, "checkQuality() - Storage is internal, set class level to 0");
            setClassLevel(0);
        } else {
            LOG.V(TAG, "checkQuality() - Check from worker thread");
            // If no worker can be found, nothing is queued and the class level keeps its previous
            // value.
            if (linkToBackgroundWorker()) {
                this.m_ClassLevelBackgroundWorkerHandle = this.m_SharedBackgroundWorker.enqueueTask(this.m_ReadClassLevelRunnable);
            } else {
                LOG.W(TAG, "checkQuality() - Cannot link to background worker");
            }
        }
    }

    /**
     * Does nothing until the storage manager has been found. When there is no external storage
     * slot, the serial is set to null, which resets the low-performance count if a serial was
     * stored before.
     */
    final void checkSerial() {
        if (this.m_StorageManager != null) {
            if (this.m_SerialBackgroundWorkerHandle != null) {
                this.m_SharedBackgroundWorker.cancelTask(this.m_SerialBackgroundWorkerHandle);
                this.m_SerialBackgroundWorkerHandle = null;
            }
            if (StorageUtils.findStorageByType(this.m_StorageManager, StorageType.EXTERNAL) == null) {
                LOG.V(TAG, "checkSerial() - SD card is not support, skip");
                setSerial(null);
            } else {
                LOG.V(TAG, "checkSerial() - Check from worker thread");
                if (linkToBackgroundWorker()) {
                    this.m_SerialBackgroundWorkerHandle = this.m_SharedBackgroundWorker.enqueueTask(this.m_ReadSerialRunnable);
                } else {
                    LOG.W(TAG, "checkSerial() - Cannot link to background worker");
                }
            }
        }
    }

    /**
     * Calls each waiting caller's dismiss listener with a null dialog and then empties the list,
     * so no listener is called twice.
     */
    final void finishImprovementDialog() {
        for (OnDismissListener listener : this.m_PendingDismissListners) {
            listener.onDismiss(null);
        }
        this.m_PendingDismissListners.clear();
    }

    /**
     * Routes the message ids queued by this component to their handlers; unknown ids are ignored.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 10001:
                setClassLevel(msg.arg1);
                return;
            case 10002:
                setSerial((String) msg.obj);
                return;
            case 10003:
                showHigherClassLevelToast();
                return;
            case 10004:
                showImprovePerformanceDialog();
                return;
            case 10005:
                show4k2kVideoDialog();
                return;
            default:
                return;
        }
    }

    /**
     * Components are looked up first because checkSerial needs m_StorageManager to be set, or it
     * returns without checking.
     */
    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        final HTCCamera cameraActivity = getCameraActivity();
        this.m_CameraMenuUI = getUIComponent(ICameraMenuUI.class);
        this.m_SwitchCameraCarouselUI = getUIComponent(ISwitchCameraCarouselUI.class);
        this.m_StorageManager = getComponent(IStorageManager.class);
        if (this.m_CameraMenuUI == null) {
            LOG.V(TAG, "initializeOverride() - Cannot find camera menu UI");
        }
        // Restores the low-performance count so reports made in earlier sessions count toward the
        // threshold of 3.
        this.m_PerformanceLowCount = getSettings().getInt("pref_performance_low_count", 0);
        checkQuality();
        checkSerial();
        cameraActivity.addEventHandler(HTCCamera.EVENT_NEW_INTENT, new EventHandler<EventArgs>() {
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs eventArgs) {
                SDCardUI.this.checkQuality();
            }
        });
        if (this.m_StorageManager != null) {
            // A change of the active storage can change both the class level and whether the 4K2K
            // warning applies, so both are checked again.
            this.m_StorageManager.addPropertyChangedCallback(IStorageManager.PROPERTY_STORAGE, new com.htc.camera.base.PropertyChangedListener<IStorage>() {
                public void onPropertyChanged(Object sender, PropertyKey<IStorage> key, PropertyChangeEventArgs<IStorage> pcea) {
                    SDCardUI.this.checkQuality();
                    SDCardUI.this.check4k2kVideo();
                }
            });
            EventHandler<StorageEventArgs> storageEventHandler = new EventHandler<StorageEventArgs>() {
                @Override
                public void onEventReceived(Object sender,
                        EventKey<StorageEventArgs> eventKey,
                        StorageEventArgs eventArgs) {
                    // Mounting or removing a card means its class level and performance history no
                    // longer apply, so both are reset, queued dialogs are dropped and waiting
                    // callers are released. Only a mount reads the new serial.
                    if (StorageUtils.getStorageType(eventArgs.storage) == StorageType.EXTERNAL) {
                        if (eventKey == IStorageManager.EVENT_STORAGE_ADDED) {
                            LOG.V(TAG, "Mount external storage");
                            checkSerial();
                        } else {
                            LOG.V(TAG, "Unmount external storage");
                        }
                        setClassLevel(0);
                        setPerformanceLowCount(0);
                        restFlagMsgState();
                        finishImprovementDialog();
                    }
                    // Runs for any storage add or remove, external or not.
                    close4k2kVideoDialog();
                }
            };
            this.m_StorageManager.addEventHandler(IStorageManager.EVENT_STORAGE_ADDED, storageEventHandler);
            this.m_StorageManager.addEventHandler(IStorageManager.EVENT_STORAGE_REMOVED, storageEventHandler);
        }
        // Re-post a postponed dialog once the blocking state changes
        PropertyChangedListener<Object> stateChangedCallback = new PropertyChangedListener<Object>() {

            // Runs on a change of any watched property, not only when it becomes idle. A reposted
            // dialog that is still blocked sets its pending flag again and waits for the next
            // change.
            public void onPropertyChanged( Property<Object> property,
                    PropertyChangedEventArgs<Object> eventArgs) {
                if (SDCardUI.this.m_PenddingShowDialog) {
                    // The flag is cleared after posting, so each change reposts at most once per
                    // dialog.
                    SDCardUI.this.sendMessage(SDCardUI.this, 10004, 1000, true);
                    SDCardUI.this.m_PenddingShowDialog = false;
                }
                if (SDCardUI.this.m_PenddingShow4k2kDialog) {
                    SDCardUI.this.sendMessage(SDCardUI.this, 10005, 1000, true);
                    SDCardUI.this.m_PenddingShow4k2kDialog = false;
                }
            }
        };
        cameraActivity.recordingState.addChangedCallback(stateChangedCallback);
        cameraActivity.takingPictureState.addChangedCallback(stateChangedCallback);
        cameraActivity.hasDialog.addChangedCallback(stateChangedCallback);
        if (this.m_CameraMenuUI != null) {
            this.m_CameraMenuUI.cameraMenuState.addChangedCallback(stateChangedCallback);
        } else {
            LOG.W(TAG, "initializeOverride() - No ICameraMenuUI");
        }
        // A reset to defaults sets the 4K2K show count back to 0, so check4k2kVideo can show the
        // warning once more.
        cameraActivity.isResettingToDefault.addChangedCallback(new PropertyChangedListener<Boolean>() {
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> eventArgs) {
                if (eventArgs.newValue) {
                    SDCardUI.this.set4KDialogShowCount(0);
                }
            }
        });
        // When the activity pauses, queued dialogs are dropped and waiting callers are released,
        // because both show methods refuse to show a dialog while paused.
        this.legacyTriggers.add(new Trigger(getCameraActivity().isActivityPaused, Boolean.valueOf(true)) {
            protected void onEnter() {
                SDCardUI.this.restFlagMsgState();
                SDCardUI.this.finishImprovementDialog();
            }
        });
        final PropertyChangedListener<Resolution> resolutionChangedCallback = new PropertyChangedListener<Resolution>() {

            public void onPropertyChanged(Property<Resolution> property, PropertyChangedEventArgs<Resolution> pcea) {
                LOG.V(TAG, "resolutionChangedCallback :" + pcea.newValue);
                SDCardUI.this.check4k2kVideo();
            }
        };
        // The capture-resolution manager is a camera-thread component, so the resolution callback
        // is registered from a task run on that thread.
        getCameraThread().invokeAsync(new Runnable() {
            public void run() {
                ICaptureResolutionManager manager = getCameraThreadComponent(ICaptureResolutionManager.class);
                if (manager != null) {
                    LOG.V(TAG, "addChangedCallback resolutionChangedCallback");
                    manager.videoResolution.addChangedCallback(resolutionChangedCallback);
                    return;
                }
                LOG.W(TAG, "No ICaptureResolutionManager interface");
            }
        });
        if (this.m_SwitchCameraCarouselUI != null) {
            this.m_SwitchCameraCarouselUI.addPropertyChangedCallback(ISwitchCameraCarouselUI.PROPERTY_CAROUSEL_UI_STATE, new com.htc.camera.base.PropertyChangedListener<UIState>() {
                
                public void onPropertyChanged(Object sender, PropertyKey<UIState> key,PropertyChangeEventArgs<UIState> args) {
                	// Any carousel state other than Closed closes the 4K2K dialog;
                	// show4k2kVideoDialog also refuses to show while the carousel is not Closed.
                	if(args.newValue != UIState.Closed) {
                		SDCardUI.this.close4k2kVideoDialog();
                	}
                }
            });
        }
    }

    /**
     * Returns true once a TaskQueueComponent is cached. A failed lookup is retried on the next
     * call.
     */
    private boolean linkToBackgroundWorker() {
        boolean available;
        if (this.m_SharedBackgroundWorker != null) {
            available = true;
        } else {
            this.m_SharedBackgroundWorker = getUIComponent(TaskQueueComponent.class);
            if (this.m_SharedBackgroundWorker != null) {
                available = true;
            } else {
                available = false;
            }
        }
        return available;
    }

    /**
     * Returns false when the report is skipped (internal storage, or fewer than 3 reports so far)
     * and true once the dialog is requested. Example: a stored count of 0 becomes 1 and then 2,
     * and both reports return false. The third report computes 3, queues the dialog and leaves the
     * stored count at 2, so every later report requests the dialog again until the count is reset.
     */
    @Override
    public boolean notifySDCardPerformanceLow(OnDismissListener dismissListener) {
        boolean success = true;
        threadAccessCheck();
        getCameraActivity();
        if (StorageUtils.getStorageType(getCameraActivity().getProperty(HTCCamera.PROPERTY_STORAGE)) == StorageType.INTERNAL) {
            LOG.W(TAG, "notifySDCardPerformanceLow() - Storage is internal, skip");
            success = false;
        } else {
            // The dialog is only shown after repeated low-performance reports
            int count = this.m_PerformanceLowCount + 1;
            if (count < 3) {
                LOG.V(TAG, "notifySDCardPerformanceLow() - Current count: ", Integer.valueOf(this.m_PerformanceLowCount), ", skip");
                setPerformanceLowCount(count);
                success = false;
            } else {
                LOG.V(TAG, "notifySDCardPerformanceLow()");
                if (dismissListener != null) {
                    // The listener is kept even if the dialog is already pending. It is called
                    // when the dialog is dismissed or its showing is abandoned.
                    this.m_PendingDismissListners.add(dismissListener);
                }
                // When the dialog is already pending, the state callback will repost 10004, so no
                // second message is queued.
                if (!this.m_PenddingShowDialog) {
                    sendMessage(this, 10004, 1000, true);
                }
            }
        }
        return success;
    }

    /**
     * Clears both pending flags and both queued dialog messages. It does not hide a dialog that is
     * already showing.
     */
    final void restFlagMsgState() {
        this.m_PenddingShowDialog = false;
        this.m_PenddingShow4k2kDialog = false;
        removeMessages(10004);
        removeMessages(10005);
    }

    /**
     * Writes the preference only when the value changes; for example, a reset to 0 while the count
     * is already 0 does nothing.
     */
    final void set4KDialogShowCount(int count) {
        if (this.m_4KDialogShowCount != count) {
            LOG.V(TAG, "set4KDialogShowCount() - Count: ", Integer.valueOf(count));
            this.m_4KDialogShowCount = count;
            getSettings().set("pref_4k_dialog_show_count", this.m_4KDialogShowCount);
        }
    }

    /**
     * Internal storage always stores 0. Values at or below zero are clamped to 0, and positive
     * values are stored as given: -1 gives 0, 4 gives 4.
     */
    final void setClassLevel(int classLevel) {
        Object[] objArr;
        getCameraActivity();
        if (StorageUtils.getStorageType(getCameraActivity().getProperty(HTCCamera.PROPERTY_STORAGE)) == StorageType.INTERNAL) {
            LOG.V(TAG, "setClassLevel() - Storage is internal, set class value to 0");
            this.m_ClassLevel = 0;
        } else if (classLevel <= 0) {
            this.m_ClassLevel = 0;
            objArr = new Object[2];
            objArr[0] = "setClassLevel() - Class: ";
            objArr[1] = Integer.valueOf(this.m_ClassLevel);
            LOG.V(TAG, objArr);
        } else {
            this.m_ClassLevel = classLevel;
            objArr = new Object[2];
            objArr[0] = "setClassLevel() - Class: ";
            objArr[1] = Integer.valueOf(this.m_ClassLevel);
            LOG.V(TAG, objArr);
        }
    }

    private void setSerial(String serial) {
        String oldSerial = getSettings().getString("pref_sdcard_serial");
        LOG.V(TAG, "setSerial() - Set serial: ", serial);
        this.m_Serial = serial;
        // True when exactly one of the stored and new serials is null, or both are non-null and
        // differ. Example: stored "A" and new null gives true, so the preference is removed and
        // the count is reset; null and null gives false.
        boolean serialChanged = (oldSerial == null && this.m_Serial != null) || ((oldSerial != null && this.m_Serial == null) || !(oldSerial == null || this.m_Serial == null || oldSerial.equals(this.m_Serial)));
        if (serialChanged) {
            if (this.m_Serial != null) {
                getSettings().set("pref_sdcard_serial", this.m_Serial);
            } else {
                getSettings().remove("pref_sdcard_serial");
            }
            LOG.V(TAG, "setSerial() - SD card changed, reset performance flag");
            setPerformanceLowCount(0);
        }
    }

    /**
     * Keeps the field and "pref_performance_low_count" in step on every call.
     */
    final void setPerformanceLowCount(int count) {
        LOG.V(TAG, "setPerformanceLowCount() - Count: ", Integer.valueOf(count));
        this.m_PerformanceLowCount = count;
        getSettings().set("pref_performance_low_count", this.m_PerformanceLowCount);
    }

    /**
     * Shows the toast only while the activity is not paused and a ToastComponent exists; otherwise
     * it does nothing.
     */
    private void showHigherClassLevelToast() {
        if (!getCameraActivity().isActivityPaused.getValue().booleanValue()) {
            ToastComponent toastComponent = getUIComponent(ToastComponent.class);
            if (toastComponent != null) {
                LOG.V(TAG, "showHigherClassLevelToast() - Show toast");
                toastComponent.showToast(R.string.insert_highclass_sdcard);
                return;
            }
            LOG.W(TAG, "showHigherClassLevelToast() - No IToastManager interface");
        }
    }

    /**
     * Checks run in order. An open carousel, a dialog of its own already showing, or a paused
     * activity drops the request without setting it pending. Another dialog, active recording, a
     * picture being taken or an open camera menu set the pending flag so the state callback can
     * repost.
     */
    private void show4k2kVideoDialog() {
        final HTCCamera activity = getCameraActivity();
        getSettings();
        if (this.m_SwitchCameraCarouselUI != null && this.m_SwitchCameraCarouselUI.getProperty(ISwitchCameraCarouselUI.PROPERTY_CAROUSEL_UI_STATE) != UIState.Closed) {
            LOG.W(TAG, "show4k2kVideoDialog() - CAROUSEL_UI not closed");
        } else if (this.m_HasDialog) {
            LOG.W(TAG, "show4k2kVideoDialog() - Already show dialog");
        } else if (activity.isActivityPaused.getValue().booleanValue()) {
            LOG.W(TAG, "show4k2kVideoDialog() - Activity is paused, skip");
        } else if (activity.hasDialog.getValue().booleanValue()) {
            LOG.W(TAG, "show4k2kVideoDialog() - Show dialog after previous dialog closed");
            this.m_PenddingShow4k2kDialog = true;
        } else {
            switch (activity.recordingState.getValue()) {
                case Started:
                case Starting:
                case Paused:
                case Pausing:
                case Resuming:
                    LOG.W(TAG, "show4k2kVideoDialog() - Show dialog after recording");
                    this.m_PenddingShow4k2kDialog = true;
                    break;
                default:
                    if (activity.takingPictureState.equals(TakingPictureState.Starting) || activity.takingPictureState.equals(TakingPictureState.TakingPicture)) {
                        LOG.W(TAG, "show4k2kVideoDialog() - Show dialog after taking picture");
                        this.m_PenddingShow4k2kDialog = true;
                        break;
                    }
                    // A missing camera menu does not block: the code goes on to build and show the
                    // dialog.
                    if (this.m_CameraMenuUI == null) {
                        LOG.W(TAG, "show4k2kVideoDialog() - Cannot find ICameraMenuUI");
                    } else if (this.m_CameraMenuUI.cameraMenuState.equals(UIState.Opened)) {
                        LOG.W(TAG, "show4k2kVideoDialog() - Show dialog after camera menu UI closed");
                        this.m_PenddingShow4k2kDialog = true;
                        break;
                    }
                    Builder builder = new Builder(activity);
                    builder.setTitle(R.string.txt_title_recording_4k2k_video);
                    builder.setMessage(R.string.txt_improve_switch_from_external_to_phone_storage_for_4k2k_video);
                    builder.setNegativeButton(R.string.txt_improve_use_external_storage, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Switches to internal storage when one is found; the storage callbacks then
                    // re-run the quality and 4K2K checks. The dialog is dismissed either way.
                    builder.setPositiveButton(R.string.txt_improve_switch_to_phone_storage, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            IStorage internalStorage = StorageUtils.findStorageByType(SDCardUI.this.m_StorageManager, StorageType.INTERNAL);
                            if (internalStorage != null) {
                                SDCardUI.this.m_StorageManager.setStorage(internalStorage, 0);
                            }
                            dialog.dismiss();
                        }
                    });
                    HtcAlertDialog alertDialog = builder.create();
                    IRotateDialogManager dialogManager = activity.getComponentManager().getComponent(IRotateDialogManager.class);
                    if (dialogManager != null) {
                        OnDismissListener onDismissListener = new OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                LOG.V(TAG, "show4k2kVideoDialog() -  Hide");
                                SDCardUI.this.m_HasDialog = false;
                            }
                        };
                        LOG.V(TAG, "show4k2kVideoDialog() -  Show");
                        this.m_HasDialog = true;
                        this.m_PenddingShow4k2kDialog = false;
                        // Counting at show time, not on dismiss, makes later check4k2kVideo calls
                        // close instead of queueing again.
                        set4KDialogShowCount(this.m_4KDialogShowCount + 1);
                        // Drops any duplicate 10005 queued before this show.
                        removeMessages(10005);
                        this.m_LastTimeShowDialog = System.nanoTime();
                        // The handle is kept so close4k2kVideoDialog can hide this dialog later.
                        this.m_DialogHandle = dialogManager.showDialog(alertDialog, onDismissListener, false);
                        return;
                    }
                    // Without a dialog manager nothing is shown and the pending flag is left
                    // unchanged.
                    LOG.W(TAG, "show4k2kVideoDialog() -  Cannot find IRotateDialogManager interface");
                    break;
            }
        }
    }

    /**
     * Uses the same gating as show4k2kVideoDialog, without the carousel check, plus the
     * m_LastTimeShowDialog timing test. Paths that give up for good release waiting callers
     * through finishImprovementDialog. Paths that only postpone keep them until the reposted
     * attempt.
     */
    private void showImprovePerformanceDialog() {
        final HTCCamera activity = getCameraActivity();
        getSettings();
        // Callers stay registered here; they are released when the dialog now showing is
        // dismissed, if it is the improvement dialog.
        if (this.m_HasDialog) {
            LOG.W(TAG, "showImprovePerformanceDialog() - Already show dialog");
        } else if (activity.isActivityPaused.getValue().booleanValue()) {
            LOG.W(TAG, "showImprovePerformanceDialog() - Activity is paused, skip");
            finishImprovementDialog();
        } else if (System.nanoTime() - this.m_LastTimeShowDialog < 0) {
            LOG.W(TAG, "showImprovePerformanceDialog() - Too close, skip");
            finishImprovementDialog();
        } else if (activity.hasDialog.getValue().booleanValue()) {
            LOG.W(TAG, "showImprovePerformanceDialog() - Show dialog after previous dialog closed");
            this.m_PenddingShowDialog = true;
        } else {
            switch (activity.recordingState.getValue()) {
                case Started:
                case Starting:
                case Paused:
                case Pausing:
                case Resuming:
                    LOG.W(TAG, "showImprovePerformanceDialog() - Show dialog after recording");
                    this.m_PenddingShowDialog = true;
                    break;
                default:
                    if (activity.takingPictureState.equals(TakingPictureState.Starting) || activity.takingPictureState.equals(TakingPictureState.TakingPicture)) {
                        LOG.W(TAG, "showImprovePerformanceDialog() - Show dialog after taking picture");
                        this.m_PenddingShowDialog = true;
                        break;
                    }
                    if (this.m_CameraMenuUI == null) {
                        LOG.W(TAG, "showImprovePerformanceDialog() - Cannot find ICameraMenuUI");
                    } else if (this.m_CameraMenuUI.cameraMenuState.equals(UIState.Opened)) {
                        LOG.W(TAG, "showImprovePerformanceDialog() - Show dialog after camera menu UI closed");
                        this.m_PenddingShowDialog = true;
                        break;
                    }
                    Builder builder = new Builder(activity);
                    builder.setTitle(R.string.txt_title_improve_performance);
                    builder.setMessage(R.string.txt_improve_switch_to_phone_storage_or_use_higher_sdcard);
                    builder.setNegativeButton(R.string.txt_improve_use_external_storage, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.txt_improve_switch_to_phone_storage, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            IStorage internalStorage = StorageUtils.findStorageByType(SDCardUI.this.m_StorageManager, StorageType.INTERNAL);
                            if (internalStorage != null) {
                                SDCardUI.this.m_StorageManager.setStorage(internalStorage, 0);
                            }
                            dialog.dismiss();
                        }
                    });
                    HtcAlertDialog alertDialog = builder.create();
                    IRotateDialogManager dialogManager = activity.getComponentManager().getComponent(IRotateDialogManager.class);
                    if (dialogManager != null) {
                        // Releases the waiting callers before clearing m_HasDialog, so each
                        // listener runs once for this dialog.
                        OnDismissListener onDismissListener = new OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                LOG.V(TAG, "showImprovePerformanceDialog() -  Hide");
                                SDCardUI.this.finishImprovementDialog();
                                SDCardUI.this.m_HasDialog = false;
                            }
                        };
                        LOG.V(TAG, "showImprovePerformanceDialog() -  Show");
                        this.m_HasDialog = true;
                        this.m_PenddingShowDialog = false;
                        removeMessages(10004);
                        this.m_LastTimeShowDialog = System.nanoTime();
                        // Unlike the 4K2K dialog, no handle is kept, so close4k2kVideoDialog
                        // cannot hide this dialog.
                        dialogManager.showDialog(alertDialog, onDismissListener, false);
                        return;
                    }
                    LOG.W(TAG, "showImprovePerformanceDialog() -  Cannot find IRotateDialogManager interface");
                    // Nothing was shown, so waiting callers are released at once instead of
                    // waiting for a dismiss that will not come.
                    finishImprovementDialog();
                    break;
            }
        }
    }
}
