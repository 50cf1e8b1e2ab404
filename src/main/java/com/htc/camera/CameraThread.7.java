package com.htc.camera;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.CameraThreadComponentManager;
import com.htc.camera.component.IComponentOwner;
import com.htc.camera.event.EventHandler;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.io.IMediaFileWriter;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.io.Path;
import com.htc.camera.io.StorageState;
import com.htc.camera.io.StorageType;
import com.htc.camera.io.StorageUtils;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.property.Property;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Locale;

public class CameraThread extends Thread implements IBaseObject, IComponentOwner, EventHandler, CameraActivityHost {
    public static final PropertyKey<IStorage> PROPERTY_STORAGE = new PropertyKey<>("Storage", IStorage.class,
            CameraThread.class, IStorage.INVALID);
    public Property<Boolean> hasEnoughInternalDataSpace;
    private CameraThreadComponentManager mComponentManager;
    private volatile CaptureHandle mCurrentVideoCaptureHandle;
    private volatile CameraType mInitialCameraType;
    private IMediaFileWriter mMediaFileWriter;
    private volatile boolean mOpenCameraDirectlyWhenStart;
    private IRecordingLimitController mRecordingLimitController;
    private Path mRequestedFilePath;
    private ICaptureResolutionManager mResolutionManager;
    ParcelFileDescriptor mServiceModeVideoFileDescriptor;
    private IStorageManager mStorageManager;
    public Property<CameraMode> mode;
    public Property<RecordingState> recordingState;
    public Property<StorageState> storageState;
    private final Object mPropertyOwnerKey = new Object();
    private CameraMode mInitialMode = CameraMode.Photo;
    HTCCamera mCameraActivity = null;
    private PictureQuality mJPEGQuality = PictureQuality.Super;
    private MediaInfo mLastMediaInfo = new MediaInfo();
    private byte[] mJpegData;
    Handler mUIHandler;
    private CameraController mCamController;

    public interface PreviewFrameListener {
        void onPreviewFrameReceived(CameraThread cameraThread, Handle handle, byte[] frameData);
    }

    /**
     * The values are stored before start() so the new thread sees them; the fields are volatile.
     */
    final void start(CameraType initialCameraType, CameraMode initialMode, boolean openCameraDirectlyWhenStart) {
        this.mInitialCameraType = initialCameraType;
        this.mInitialMode = initialMode;
        this.mOpenCameraDirectlyWhenStart = openCameraDirectlyWhenStart;
        start();
    }

    /**
     * Only runs when the storage slot is locked and a URI was requested. A content URI is resolved
     * to a file path through the "_data" column; a file URI uses its path directly. Any other
     * scheme, or a query with no rows, leaves the requested path unset.
     */
    private void initializeStorageSlot() {
        if (this.mCameraActivity.isStorageSlotLocked()) {
            Uri requestedUri = this.mCameraActivity.getRequestedUri();
            if (requestedUri != null) {
                LOG.V("CameraThread", "initializeStorageSlot() - Requested URI : ", requestedUri);
                String str = null;
                String scheme = requestedUri.getScheme();
                if ("content".equals(scheme)) {
                    ContentProviderClient contentProviderClient = null;
                    Cursor cursor = null;
                    try {
                        contentProviderClient = this.mCameraActivity.getContentResolver().acquireUnstableContentProviderClient(requestedUri);
                        cursor = contentProviderClient.query(requestedUri, new String[]{"_data"}, null, null, null);
                        if (cursor.moveToNext()) {
                            str = cursor.getString(0);
                        } else {
                            LOG.E("CameraThread", "initializeStorageSlot() - No file path related to '" + requestedUri + "'");
                            return;
                        }
                    } catch (Throwable th) {
                        LOG.E("CameraThread", "initializeStorageSlot() - Fail to query file path for '" + requestedUri + "'", th);
                        // No file path available, write through a file descriptor instead
                        try {
                            resetServiceModeVideoFileDescriptor();
                            this.mServiceModeVideoFileDescriptor = this.mCameraActivity.getContentResolver().openFileDescriptor(requestedUri, "rw");
                        } catch (FileNotFoundException e) {
                            LOG.E("CameraThread", e.toString());
                            resetServiceModeVideoFileDescriptor();
                        }
                        if (this.mServiceModeVideoFileDescriptor == null) {
                            return;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (contentProviderClient != null) {
                            contentProviderClient.release();
                        }
                    }
                } else if ("file".equals(scheme)) {
                    str = requestedUri.getPath();
                } else {
                    LOG.E("CameraThread", "initializeStorageSlot() - Unknown URI scheme : " + scheme);
                    return;
                }
                LOG.V("CameraThread", "initializeStorageSlot() - Requested file path : ", str);
                // A file descriptor takes priority, so the requested path is only set when no
                // descriptor is open.
                if (this.mServiceModeVideoFileDescriptor == null) {
                    this.mRequestedFilePath = new Path(str);
                }
            }
        }
    }

    public byte[] getJpegData() {
        return this.mJpegData;
    }

    public void setJpegData(byte[] data) {
        this.mJpegData = data;
    }

    public void resetJpegData() {
        this.mJpegData = null;
    }

    public final HTCCamera getCameraActivity() {
        return this.mCameraActivity;
    }

    public CameraController getCameraController() {
        return this.mCamController;
    }

    public final Uri getLastContentUri() {
        return this.mLastMediaInfo.contentUri;
    }

    /**
     * Matches codec MIME types as regular expressions against type, over the full codec list, and
     * stops at the first codec of the requested direction that supports it.
     */
    private boolean isCodecSupported(String type, boolean encoder) {
        MediaCodecInfo[] codecInfos = new MediaCodecList(1).getCodecInfos();
        boolean ifSupported = false;
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo.isEncoder() == encoder) {
                String[] supportedTypes = codecInfo.getSupportedTypes();
                int length = supportedTypes.length;
                for (int i = 0; i < length; i++) {
                    String supportedType = supportedTypes[i];
                    if (supportedType != null && supportedType.matches(type)) {
                        LOG.V("CameraThread", "[" + type + "] is supported");
                        ifSupported = true;
                        break;
                    }
                }
                if (ifSupported) {
                    break;
                }
            }
        }
        return ifSupported;
    }

    /**
     * True only in a non-photo mode whose video resolution is one of the 720p or 1080p entries; a
     * null resolution gives false.
     */
    public boolean IsEqualOrAbove720p() {
        if (this.mode.getValue() == CameraMode.Photo) {
            return false;
        }
        Resolution resolution = mResolutionManager.videoResolution.getValue();
        if (resolution == null) {
            return false;
        }
        if (resolution.equals(Resolution.Video_720p) || resolution.equals(Resolution.Video_720p_Online) || resolution.equals(Resolution.Video_1080p) || resolution.equals(Resolution.Video_1080p_Online)) {
            return true;
        }
        return false;
    }

    /**
     * Requires both an MMS video start or QCIF resolution and the feature flag. isMMSRecording
     * below applies the same test without the flag.
     */
    private boolean NeedToApplyAMR_NB() {
        if (this.mode.getValue() == CameraMode.Photo) {
            return false;
        }
        Resolution resolution = this.mResolutionManager.videoResolution.getValue();
        if (resolution == null) {
            return false;
        }
        return ((this.mCameraActivity.getStartMode() == CameraStartMode.MmsVideo || resolution.equals(Resolution.Video_QCIF)) && FeatureConfig.isMMSneedAMRNB()) ? true : false;
    }

    private boolean isMMSRecording() {
        if (this.mode.getValue() == CameraMode.Photo) {
            return false;
        }
        Resolution resolution = this.mResolutionManager.videoResolution.getValue();
        if (resolution == null) {
            return false;
        }
        return this.mCameraActivity.getStartMode() == CameraStartMode.MmsVideo || resolution.equals(Resolution.Video_QCIF);
    }

    /**
     * With no writer the capacity is Long.MAX_VALUE, so the queue is never reported full. Returns
     * true while there is room.
     */
    private boolean checkMediaQueueState() {
        long mediaQueueCapacity;
        if (this.mMediaFileWriter != null) {
            mediaQueueCapacity = this.mMediaFileWriter.getMediaQueueCapacity();
        } else {
            mediaQueueCapacity = Long.MAX_VALUE;
        }
        long mediaQueueSize = getMediaQueueSize();
        // The percentage is size * 100 / capacity; 3 of 4 logs 75.00%.
        LOG.W("CameraThread", String.format(Locale.US, "checkImageQueueState() - size = %d/%d (%.2f%%)", new Object[]{Long.valueOf(mediaQueueSize), Long.valueOf(mediaQueueCapacity), Double.valueOf((((double) mediaQueueSize) * 100.0d) / ((double) mediaQueueCapacity))}));
        return mediaQueueSize < mediaQueueCapacity;
    }

    /**
     * Any limit other than None stops an active recording. Only IOBusyError also shows a toast,
     * for 5000 ms. When no recording is running the change is only logged.
     */
    final void onRecordingLimitStateChanged(RecordingLimitState limitState) {
        LOG.W("CameraThread", "onRecordingLimitStateChanged(" + limitState + ")");
        if (limitState != RecordingLimitState.None) {
            if (this.recordingState.isValueEquals(RecordingState.Started)) {
                switch (limitState) {
                    case IOBusyError:
                        ToastComponent toastComponent = this.mCameraActivity.getComponentManager().getComponent(ToastComponent.class);
                        if (toastComponent != null) {
                            toastComponent.showToast(R.string.stop_recording_due_to_fragmentation, 5000);
                        }
                        break;
                }
                stopVideoRecordingInternal(this.mCurrentVideoCaptureHandle, true, false);
                return;
            }
            LOG.W("CameraThread", "onRecordingLimitStateChanged() - Current recording state is " + this.recordingState.getValue());
        }
    }

    /**
     * A non-OK state or fewer than one picture left triggers a storage check, which may switch
     * storage. Contacts photo mode always allows the shot, whatever the check found.
     */
    private boolean checkCanTakePicture() {
        boolean canTakePicture = true;
        long pendingFileSize = getPendingFileSize();
        StorageState storageState = this.storageState.getValue();
        if (storageState != StorageState.OK) {
            LOG.E("CameraThread", "storage error");
            checkStorageStateInternal(storageState, true, pendingFileSize);
            if (this.storageState.getValue() != StorageState.OK) {
                canTakePicture = false;
            }
        } else if (calculatePicturesRemaining(pendingFileSize) < 1) {
            checkStorageStateInternal(StorageState.Full, true, pendingFileSize);
            if (this.storageState.getValue() != StorageState.OK) {
                canTakePicture = false;
            }
        }
        if (this.mCameraActivity.getStartMode() != CameraStartMode.ContactsPhoto) {
            return canTakePicture;
        }
        return true;
    }

    /**
     * Same as the picture check but based on remaining recording time. Less than one second left
     * counts as full, and an unknown duration blocks recording.
     */
    private boolean checkCanTakeRecorder() {
        long pendingFileSize = getPendingFileSize();
        StorageState storageState = this.storageState.getValue();
        if (storageState != StorageState.OK) {
            LOG.E("CameraThread", "storage error");
            checkStorageStateInternal(storageState, true, pendingFileSize);
            if (this.storageState.getValue() != StorageState.OK) {
                return false;
            }
        } else {
            // The second argument is passed as 0.
            Duration remainingRecordingDuration = this.mRecordingLimitController.getRemainingRecordingDuration(pendingFileSize, 0);
            if (remainingRecordingDuration == null) {
                LOG.E("CameraThread", "checkCanTakeRecorder() - remainingRecordingDuration is null");
                return false;
            } else if (remainingRecordingDuration.getSeconds() < 1) {
                checkStorageStateInternal(StorageState.Full, true, pendingFileSize);
                if (this.storageState.getValue() != StorageState.OK) {
                    return false;
                }
            }
        }
        return true;
    }

    public long calculatePicturesRemaining() {
        return calculatePicturesRemaining(getPendingFileSize());
    }

    /**
     * Returns the number of pictures that still fit on the current storage, 0 when none fit, or -1
     * when the storage is unavailable or the estimate failed.
     */
    public long calculatePicturesRemaining(long pendedSize) {
        long picturesRemaining = -1L;
        LOG.V("CameraThread", "calculatePicturesRemaining() - start");
        try {
            IStorage storage = getProperty(PROPERTY_STORAGE);
            if (!StorageUtils.isAvailable(storage)) {
                return picturesRemaining;
            }
            // Keep 1 MB in reserve besides the files still pending
            long availableSpace = (storage.getProperty(IStorage.PROPERTY_FREE_SPACE).longValue() - 1048576) - pendedSize;
            picturesRemaining = -1L;
            // The first estimator that returns zero or more wins; a negative result means "no
            // estimate" and the next estimator is asked.
            for (RemainingEstimator estimator : this.mComponentManager.getComponents(RemainingEstimator.class)) {
                picturesRemaining = estimator.estimateRemainingPhotoCount(storage, availableSpace);
                if (picturesRemaining >= 0) {
                    break;
                }
            }
            // Fallback when no estimator gave an answer: divide the space by the encoded size of
            // one picture at the current resolution and JPEG quality.
            if (picturesRemaining < 0) {
                Resolution photoResolution = this.mResolutionManager.photoResolution.getValue();
                long encodedPictureSize;
                if (photoResolution != null) {
                    encodedPictureSize = photoResolution.getEncodedPictureSize(this.mJPEGQuality);
                } else {
                    LOG.E("CameraThread", "calculatePicturesRemaining() - No photo resolution");
                    encodedPictureSize = -1L;
                }
                // An unknown picture size falls back to 400000 bytes, so 7340032 bytes of space
                // gives 18 pictures.
                if (encodedPictureSize == -1L) {
                    LOG.E("CameraThread", "getResolutionSize fail: " + photoResolution + ", " + this.mJPEGQuality.key + ", " + encodedPictureSize);
                    encodedPictureSize = 400000L;
                }
                picturesRemaining = availableSpace / encodedPictureSize;
                // A negative available space would give a negative count, so it is clamped to 0;
                // -1 stays reserved for "cannot tell".
                if (picturesRemaining < 0) {
                    picturesRemaining = 0;
                }
            }
            LOG.V("CameraThread", "return freeshot = " + picturesRemaining);
        } catch (Exception e) {
            LOG.E("CameraThread", "catch - calculatePicturesRemaining with exception: ", e);
            LOG.E("CameraThread", "return freeshot = -1");
            picturesRemaining = -1L;
        }
        LOG.V("CameraThread", "calculatePicturesRemaining() - end");
        return picturesRemaining;
    }

    /**
     * Returns NoStorage when the slot is unavailable, ReadOnly when DCIM cannot be written,
     * Unknown when the test throws, and otherwise OK.
     */
    private StorageState hasStorageTest() {
        try {
            IStorage storageSlot = getProperty(PROPERTY_STORAGE);
            if (StorageUtils.isAvailable(storageSlot)) {
                return !DCFUtility.isDcimDirectoryWritable(storageSlot) ? StorageState.ReadOnly : StorageState.OK;
            } else {
                return StorageState.NoStorage;
            }
        } catch (Exception ex) {
            LOG.E("CameraThread", "cannot know storage state", ex);
            return StorageState.Unknown;
        }
    }

    /**
     * In photo mode at least one picture must fit; -1 counts as not enough. In other modes at
     * least one second of recording must remain, and a null duration counts as not enough.
     */
    private boolean hasEnoughFreeSpace(long pendedSize) {
        if (this.mode.getValue() == CameraMode.Photo) {
            if (calculatePicturesRemaining(pendedSize) <= 0) {
                return false;
            }
            return true;
        }
        Duration remainingRecordingDuration = this.mRecordingLimitController.getRemainingRecordingDuration(pendedSize, 0);
        if (remainingRecordingDuration == null) {
            LOG.E("CameraThread", "remainingRecordingDuration is null");
            return false;
        } else if (remainingRecordingDuration.getSeconds() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    public void OnNotifyExternalStorageRemoved() {
        LOG.V("CameraThread", "OnNotifyExternalStorageRemoved");
        ToastComponent toastComponent = this.mCameraActivity.getComponentManager().getComponent(ToastComponent.class);
        if (toastComponent != null) {
            toastComponent.showToast(R.string.txt_switch_to_phone_storage_external_storage_unavailable);
        }
    }

    /**
     * Storage checks always run on this thread; callers on other threads are queued through
     * invokeAsync.
     */
    public final void checkStorageState(final boolean checkSize) {
        if (Thread.currentThread() != this) {
            invokeAsync(new Runnable() {
                @Override
                public void run() {
                    checkStorageStateInternal(null, checkSize, getPendingFileSize());
                }
            });
        } else {
            checkStorageStateInternal(null, checkSize, getPendingFileSize());
        }
    }

    /**
     * Works out the storage state, may switch between internal and external storage when the
     * current one is unusable or full, publishes the result in storageState, and then notifies the
     * UI handler. A non-null initState skips the writability test and is used as the starting
     * state.
     */
    final void checkStorageStateInternal(StorageState initState, boolean checkSize, long pendingFileSize) {
        int resId;
        LOG.V("CameraThread", "checkStorageStateInternal(initState = ", initState, ", checkSize = ", Boolean.valueOf(checkSize), ")");
        IStorage storageSlot = getProperty(PROPERTY_STORAGE);
        // With no storage chosen yet, internal storage is preferred; otherwise the first listed
        // storage is used. An empty or null list leaves storageSlot null and no switch is made.
        if (storageSlot == IStorage.INVALID) {
            LOG.W("CameraThread", "checkStorageStateInternal() - Storage is '" + IStorage.INVALID + "', try to find available storage slot");
            List<IStorage> storageList = this.mStorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST);
            storageSlot = StorageUtils.findStorageByType(storageList, StorageType.INTERNAL);
            if (storageSlot != null) {
                LOG.W("CameraThread", "checkStorageStateInternal() - Use '" + storageSlot + "'");
                this.mStorageManager.setStorage(storageSlot, 0);
            } else if (storageList == null || storageList.isEmpty()) {
                LOG.E("CameraThread", "checkStorageStateInternal() - Still no available storage");
            } else {
                storageSlot = storageList.get(0);
                LOG.W("CameraThread", "checkStorageStateInternal() - Use '" + storageSlot + "'");
                this.mStorageManager.setStorage(storageSlot, 0);
            }
        }
        // Only a known slot that reports itself unavailable triggers a toggle; a null slot skips
        // this.
        if (!(storageSlot == null || storageSlot.getProperty(IStorage.PROPERTY_IS_AVAILABLE).booleanValue())) {
            LOG.E("CameraThread", "checkStorageStateInternal() - Storage '" + storageSlot + "' is unavailable, toggle storage");
            toggleStorageSlot();
        }
        if (initState == null) {
            initState = hasStorageTest();
        }
        // The size check can turn OK into Full, and any non-OK state then tries the other storage
        // when more than one exists.
        if (checkSize) {
            if (initState == StorageState.OK && !hasEnoughFreeSpace(pendingFileSize)) {
                initState = StorageState.Full;
            }
            if (initState != StorageState.OK) {
                List<IStorage> storageList2 = this.mStorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST);
                if (storageList2 == null || storageList2.size() <= 1) {
                    LOG.E("CameraThread", "checkStorageStateInternal() - No storage to switch");
                } else {
                    // Try the other storage; keep it only if it is writable and has room,
                    // otherwise toggle back so the original slot stays selected.
                    toggleStorageSlot();
                    StorageState storageState = hasStorageTest();
                    if (storageState == StorageState.OK && hasEnoughFreeSpace(pendingFileSize)) {
                        // The toast text depends on which storage was switched to and on whether
                        // the old one was full or unavailable.
                        if (StorageUtils.getStorageType(getProperty(PROPERTY_STORAGE)) == StorageType.INTERNAL) {
                            if (initState.equals(StorageState.Full)) {
                                resId = R.string.txt_switch_to_phone_storage_external_storage_full;
                            } else {
                                resId = R.string.txt_switch_to_phone_storage_external_storage_unavailable;
                            }
                        } else if (initState.equals(StorageState.Full)) {
                            resId = R.string.txt_switch_to_external_storage_phone_storage_full;
                        } else {
                            resId = R.string.txt_switch_to_external_storage_phone_storage_unavailable;
                        }
                        ToastComponent toastComponent = this.mCameraActivity.getComponentManager().getComponent(ToastComponent.class);
                        if (toastComponent != null) {
                            toastComponent.showToast(resId);
                        }
                        // After a successful switch the published state is the new storage's
                        // state, not the original failure.
                        initState = storageState;
                    } else {
                        LOG.W("CameraThread", "checkStorageStateInternal() - Storage error, switch storage back");
                        toggleStorageSlot();
                    }
                }
            }
        }
        // The state is published on every path, including when no switch was possible.
        this.storageState.setValue(this.mPropertyOwnerKey, initState);
        HandlerUtils.sendMessageDelayed(this.mUIHandler, 30, 0L);
    }

    /**
     * "Enough" means more than 1 MB (1048576 bytes) free under /data; an error reports false.
     */
    private void checkInternalDataSpace() {
        LOG.V("CameraThread", "checkInternalDataSpace()");
        try {
            long freeSpace = new StatFs("/data").getAvailableBytes();
            LOG.V("CameraThread", "checkInternalDataSpace() - internal memory : ", Long.valueOf(freeSpace));
            this.hasEnoughInternalDataSpace.setValue(this.mPropertyOwnerKey, Boolean.valueOf(freeSpace > 1048576));
        } catch (Exception ex) {
            LOG.E("CameraThread", "checkInternalDataSpace() - Error checking internal storage", ex);
            this.hasEnoughInternalDataSpace.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
        }
    }

    /**
     * Flips between internal and external storage. When the activity locks the storage slot
     * nothing changes. If the other type is missing, the storage property is set to INVALID rather
     * than kept.
     */
    private void toggleStorageSlot() {
        if (this.mCameraActivity == null || !this.mCameraActivity.isStorageSlotLocked()) {
            List<IStorage> storage_list = this.mStorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST);
            IStorage storage;
            if (StorageUtils.getStorageType(getProperty(PROPERTY_STORAGE)) == StorageType.INTERNAL) {
                storage = StorageUtils.findStorageByType(storage_list, StorageType.EXTERNAL);
                if (storage != null) {
                    LOG.V("CameraThread", "toggleStorageSlot() - Change to " + storage);
                    this.mStorageManager.setStorage(storage, 0);
                    return;
                }
                LOG.E("CameraThread", "toggleStorageSlot() - No external storage, change to " + IStorage.INVALID);
                setReadOnlyProperty(PROPERTY_STORAGE, IStorage.INVALID);
                return;
            }
            storage = StorageUtils.findStorageByType(storage_list, StorageType.INTERNAL);
            if (storage != null) {
                LOG.V("CameraThread", "toggleStorageSlot() - Change to " + storage);
                this.mStorageManager.setStorage(storage, 0);
                return;
            }
            LOG.E("CameraThread", "toggleStorageSlot() - No internal storage, change to " + IStorage.INVALID);
            setReadOnlyProperty(PROPERTY_STORAGE, IStorage.INVALID);
        } else {
            LOG.W("CameraThread", "toggleStorageSlot() - Storage slot settings is locked");
        }
    }
}
