/*
 * Tracks the limits that can end a video recording and estimates how many seconds of recording the
 * current storage can still hold. Changes of the recording state drive the flow. Starting fixes a
 * safety reserve and a check interval. Started schedules a delayed self-message that keeps
 * re-estimating the remaining time and sets recordingLimitState to StorageSpaceLimitReached once
 * less than a second is left. Stopping cancels that message and Ready resets the state to None.
 * Media recorder info callbacks set the duration, file size or I/O limit states directly, and
 * storages found to have no room are cached in a set that deletion, storage removal and
 * pause/resume handlers prune.
 */
package com.htc.camera.component;

import android.net.Uri;
import android.os.Message;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraThread;
import com.htc.camera.Duration;
import com.htc.camera.HTCCamera;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IRecordingLimitController;
import com.htc.camera.LOG;
import com.htc.camera.MediaRecorderInfoEventArgs;
import com.htc.camera.RecordingLimitState;
import com.htc.camera.RecordingState;
import com.htc.camera.RemainingEstimator;
import com.htc.camera.MediaEventArgs;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.event.Event;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.io.StorageEventArgs;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.util.HashSet;

final class RecordingLimitController extends IRecordingLimitController {

    /**
     * What value handleMessage matches to run the periodic limit check; it is posted when
     * recording reaches Started and removed on Stopping.
     */
    private static final int MESSAGE_DELAY_CHECK_LIMIT_STATE = 10001;

    // 20MB
    private static final long RESERVED_SPACE_4K60 = 20 * 1024 * 1024;
    // 5MB
    private static final long RESERVED_SPACE_VIDEOLOG = 5 * 1024 * 1024;

    /**
     * Offset added to the video bit rate when estimating remaining seconds.
     */
    private static final int VIDEO_BITRATE_OFFSET = 20 * 1000;

    /**
     * Ratio of free space reserved for saving videos.
     */
    private static final double STORAGE_RESERVED_RATIO = 0.02;

    /**
     * Resolved in initializeOverride; while it is null, getRemainingRecordingDuration reports zero
     * seconds and the file size limit always maps to FileSizeLimitReached.
     */
    private ICaptureResolutionManager m_ResolutionManager;

    /**
     * URI of the most recent video reported by EVENT_MEDIA_SAVED, compared against deleted media
     * to tell when its space is given back.
     */
    Uri m_LastVideoContentUri;

    /**
     * Storage in use when recording last reached Started, so that only that storage is dropped
     * from m_FullStorages when its video is deleted.
     */
    IStorage m_LastVideoStorage;

    /**
     * Delay in milliseconds between limit checks while recording, recomputed from the remaining
     * seconds so that checks come more often as space runs out.
     */
    long m_RecordingLimitStateCheckInterval;

    /**
     * Reserve subtracted from free space while recording; it is computed once at Starting, so it
     * stays fixed for the whole recording rather than shrinking with free space.
     */
    private long m_SafetySpace;

    /**
     * Storages already found to have zero remaining seconds; for these
     * getRemainingRecordingDuration returns zero without querying free space until an entry is
     * removed or the set is cleared.
     */
    final HashSet<IStorage> m_FullStorages = new HashSet<IStorage>();

    /**
     * Initializes a new instance of the RecordingLimitController class.
     */
    RecordingLimitController(CameraThread cameraThread) {
        super("Recording Limit Controller", true, cameraThread.getCameraActivity(), cameraThread, false);

        this.recordingLimitState.enableLogs(4);
    }

    /**
     * Returns the duration for remaining space.
     * 
     * @param storage
     * The storage to be checked, null to use current storage.
     * @param pendingFileSize
     * The pending reservation file size.
     * @param flags
     * Flags
     * @return The remaining recording duration.
     */
    @Override
    public Duration getRemainingRecordingDuration(IStorage storage, long pendingFileSize, int flags) {
        this.threadAccessCheck();
        Duration remainingDuration;

        if(!(isRunning())) {
            LOG.E(TAG, "getRemainingRecordingDuration() - Component is not running");
            remainingDuration = Duration.fromSeconds(0);
        }
        else if(m_ResolutionManager == null) {
            LOG.E(TAG, "getRemainingRecordingDuration() - No ICaptureResolutionManager interface");
            remainingDuration = Duration.fromSeconds(0);
        }
        else {
            if(storage == null) {
                storage = this.getCameraThread().getProperty(CameraThread.PROPERTY_STORAGE);
            }

            long remainingSeconds;

            // A cached full storage short-circuits to zero, so a storage that gains space stays
            // reported as full until one of the handlers in initializeOverride clears it.
            if(m_FullStorages.contains(storage)) {
                remainingDuration = Duration.fromSeconds(0);
            }
            else {
                try {
                    // Calculate remaining free space
                    long freeSpace = storage.getProperty(IStorage.PROPERTY_FREE_SPACE);

                    // Only bit 0 of flags is tested; when it is set the raw free space is used
                    // with no reserve taken off.
                    if((flags & 1) == 0) {
                        if(this.getCameraThread().recordingState.isValueEquals(RecordingState.Started)) {
                            // Recording state
                            freeSpace -= m_SafetySpace;
                        }
                        else {
                            // Is it reserving for saving videos
                            freeSpace -= this.getVideoReservedSize(storage);
                        }
                    }

                    // Estimate remaining recording seconds
                    if(freeSpace > 0) {
                        // -1 marks "no estimate yet"; the first RemainingEstimator to return a
                        // non-negative value wins, and if none does the bit-rate fallback below is
                        // used.
                        remainingSeconds = -1;

                        for(RemainingEstimator estimator : this.getCameraThread().getComponentManager().getComponents(RemainingEstimator.class)) {
                            remainingSeconds = estimator.estimateRemainingRecordingSeconds(null, freeSpace);

                            if(remainingSeconds >= 0) {
                                break;
                            }
                        }

                        if(remainingSeconds < 0) {
                            // Estimate by video encoding bit rate
                            int videoBitRate = m_ResolutionManager.videoBitRate.getValue();
                            // Worked example: a bit rate of 20,000,000 plus the 20,000 offset
                            // gives 20,020,000 bits, or 2,502,500 bytes per second, so
                            // 1,000,000,000 bytes of free space yields 399 seconds after integer
                            // division.
                            int videoBytesPerSecond = (videoBitRate + VIDEO_BITRATE_OFFSET) / 8;
                            remainingSeconds = freeSpace / videoBytesPerSecond;
                        }
                    }
                    else {
                        remainingSeconds = 0;
                    }

                    // Any zero result, whether from exhausted space or from an estimator, marks
                    // the storage as full for later calls.
                    if(remainingSeconds == 0) {
                        m_FullStorages.add(storage);
                    }

                    remainingDuration = Duration.fromSeconds(remainingSeconds);
                }
                catch(Throwable e) {
                    LOG.E(TAG, "getRemainingRecordingDuration() - Error", e);
                    remainingDuration = Duration.fromSeconds(0);
                }
            }
        }

        return remainingDuration;
    }

    /**
     * Returns the reserved space size of the storage for saving videos.
     * 
     * @param storage
     * The storage to get reserved size.
     * @return The reserved space size.
     */
    @Override
    public long getVideoReservedSize(IStorage storage) {
        // A null storage still yields the two fixed reserves, because only the ratio-based part
        // depends on free space.
        long freeSpace = 0;

        if(storage != null) {
            freeSpace = storage.getProperty(IStorage.PROPERTY_FREE_SPACE);
        }
        else {
            LOG.E(TAG, "getVideoReservedSize() - storage is null");
        }

        // 5MB + 20MB + 2% of free space
        long reservedSpace = RESERVED_SPACE_VIDEOLOG + RESERVED_SPACE_4K60 + (long) (freeSpace * STORAGE_RESERVED_RATIO);

        return reservedSpace;
    }

    /**
     * Handles messages sent to this handler.
     * 
     * @param msg A <code>Message</code> object to process.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch(msg.what) {
            case MESSAGE_DELAY_CHECK_LIMIT_STATE:
                // Messages that arrive after recording has left Started are dropped, which ends
                // the check loop.
                if(this.getCameraThread().recordingState.isValueEquals(RecordingState.Started)) {
                    this.updateRecordingLimitState();

                    // The state is checked again after the update so that a new check is scheduled
                    // only if recording is still Started once the limit state has been set.
                    if(this.getCameraThread().recordingState.isValueEquals(RecordingState.Started)) {
                        LOG.V(TAG, "Check limit state after ", m_RecordingLimitStateCheckInterval, " ms");
                        this.sendMessage(this, MESSAGE_DELAY_CHECK_LIMIT_STATE, m_RecordingLimitStateCheckInterval);
                    }
                }
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Component is loaded. Supports initialization for this component.
     */
    @Override
    protected void initializeOverride() {
        super.initializeOverride();

        // Camera component
        m_ResolutionManager = this.getCameraThreadComponent(ICaptureResolutionManager.class);
        IStorageManager storageManager = this.getComponent(IStorageManager.class);

        // Camera objects
        final HTCCamera cameraActivity = this.getCameraActivity();
        CameraThread cameraThread = this.getCameraThread();

        cameraThread.mediaRecorderInfoCallbackEvent.addHandler(new com.htc.camera.event.EventHandler<MediaRecorderInfoEventArgs>() {

            @Override
            public void onEventReceived(Event<MediaRecorderInfoEventArgs> event, Object sender, MediaRecorderInfoEventArgs args) {
                onMediaRecorderInfoCallback(args);
            }
        });

        cameraThread.mediaDeletedEvent.addHandler(new com.htc.camera.event.EventHandler<MediaEventArgs>() {

            @Override
            public void onEventReceived(Event<MediaEventArgs> event, Object sender, MediaEventArgs args) {
                // Deleting the last saved video frees its space, so the storage it was recorded to
                // can no longer be assumed full.
                if(m_LastVideoContentUri != null && m_LastVideoContentUri.equals(args.contentUri)) {
                    m_LastVideoContentUri = null;

                    if(m_LastVideoStorage != null) {
                        m_FullStorages.remove(m_LastVideoStorage);
                        m_LastVideoStorage = null;
                    }
                    else {
                        // When the storage of that video is unknown, every cached entry is
                        // discarded, so the next query re-reads free space for each storage.
                        m_FullStorages.clear();
                    }
                }
            }
        });

        cameraThread.addEventHandler(CameraThread.EVENT_MEDIA_SAVED, new EventHandler<MediaSaveEventArgs>() {

            @Override
            public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> eventKey, MediaSaveEventArgs e) {
                // Only saves made in video mode update the tracked URI, so deleting a photo never
                // touches the full-storage cache.
                if(e.captureHandle != null && e.captureHandle.cameraMode == CameraMode.Video) {
                    m_LastVideoContentUri = e.mediaInfo.contentUri;
                }
            }
        });

        final EventHandler<EventArgs> pausingHandler = new EventHandler<EventArgs>() {

            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> eventKey, EventArgs e) {
                // The clearing is posted back to this component's thread instead of running on the
                // thread that raised the activity event, so m_FullStorages is changed from the
                // same place as the other accesses.
                invokeAsync(new Runnable() {

                    @Override
                    public void run() {
                        LOG.V(TAG, "Clear cached storage information");
                        m_FullStorages.clear();
                    }
                });
            }
        };

        // Registration on the activity is posted through the activity's own invokeAsync; pausing
        // and resuming share one handler, so both discard the cache.
        cameraActivity.invokeAsync(new Runnable() {

            @Override
            public void run() {
                cameraActivity.addEventHandler(HTCCamera.EVENT_PAUSING, pausingHandler);
                cameraActivity.addEventHandler(HTCCamera.EVENT_RESUMING, pausingHandler);
            }
        });

        if(storageManager != null) {
            // Without a storage manager, removed storages stay in the cache until a pause, resume
            // or deletion clears it.
            storageManager.addEventHandler(IStorageManager.EVENT_STORAGE_REMOVED, new EventHandler<StorageEventArgs>() {

                @Override
                public void onEventReceived(Object sender, EventKey<StorageEventArgs> eventKey, StorageEventArgs e) {
                    LOG.V(TAG, "Clear cached storage information for ", e.storage);
                    m_FullStorages.remove(e.storage);
                }
            });
        }

        cameraThread.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>() {

            @Override
            public void onPropertyChanged(Property<RecordingState> property, PropertyChangedEventArgs<RecordingState> e) {
                switch(e.newValue) {
                    case Ready:
                        // Going back to Ready resets any limit reached in the last recording, so
                        // the next recording starts from None.
                        recordingLimitState.setValue(propertyOwnerKey, RecordingLimitState.None);
                        break;

                    case Starting:
                        // Runs before Started so that the check interval and safety reserve exist
                        // before the first delayed check is posted.
                        onStartingRecording();
                        break;

                    case Started:
                        m_LastVideoStorage = getCameraThread().getProperty(CameraThread.PROPERTY_STORAGE);
                        LOG.V(TAG, "Check limit state after ", m_RecordingLimitStateCheckInterval, " ms");
                        sendMessage(RecordingLimitController.this, MESSAGE_DELAY_CHECK_LIMIT_STATE, m_RecordingLimitStateCheckInterval);
                        break;

                    case Stopping:
                        // Cancels the pending check so that no limit update happens while the
                        // recording is being finalized.
                        removeMessages(MESSAGE_DELAY_CHECK_LIMIT_STATE);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    final void onMediaRecorderInfoCallback(MediaRecorderInfoEventArgs e) {
        LOG.V(TAG, "onMediaRecorderInfoCallback(", e.what, ", ", e.extra, ")");

        // Info callbacks outside the Started state are logged and ignored, so late events cannot
        // change the limit state.
        if(!(this.getCameraThread().recordingState.isValueEquals(RecordingState.Started))) {
            LOG.E(TAG, "onMediaRecorderInfoCallback() - Current recording state is "
                    + String.valueOf(this.getCameraThread().recordingState.getValue()));
            return;
        }

        switch(e.what) {
            // Max duration reached
            case 800: {
                // Duration and file size limits are set only from None, so the first limit
                // reported is kept; the I/O busy case below overrides any state.
                if(recordingLimitState.isValueEquals(RecordingLimitState.None)) {
                    recordingLimitState.setValue(propertyOwnerKey, RecordingLimitState.DurationLimitReached);
                }
                break;
            }
            // Max file size reached
            case 801: {
                if(recordingLimitState.isValueEquals(RecordingLimitState.None)) {
                    // File size limited by the FAT32 file system
                    if(m_ResolutionManager != null && m_ResolutionManager.maxVideoFileSize.isValueEquals(4286578688L)) {
                        recordingLimitState.setValue(propertyOwnerKey, RecordingLimitState.FileSystemLimitReached);
                    }
                    else {
                        recordingLimitState.setValue(propertyOwnerKey, RecordingLimitState.FileSizeLimitReached);
                    }
                }
                break;
            }
            // I/O busy
            case 899: {
                recordingLimitState.setValue(propertyOwnerKey, RecordingLimitState.IOBusyError);
                break;
            }
        }
    }

    final void onStartingRecording() {
        // Update recording limit state check interval
        Duration remainingDuration = this.getRemainingRecordingDuration(this.getCameraThread().getPendingFileSize(), 0);
        this.updateRecordingLimitStateCheckInterval(remainingDuration);

        // Calculate safety space
        m_SafetySpace = this.getVideoReservedSize(this.getCameraThread().getProperty(CameraThread.PROPERTY_STORAGE));
    }

    private void updateRecordingLimitState() {
        LOG.V(TAG, "updateRecordingLimitState()");
        Duration remainingDuration = this.getRemainingRecordingDuration(this.getCameraThread().getPendingFileSize(), 0);

        if(remainingDuration == null) {
            LOG.W(TAG, "updateRecordingLimitState() - remainingDuration is null");
            remainingDuration = Duration.fromSeconds(0);
        }

        LOG.V(TAG, "updateRecordingLimitState() - Remaining seconds : ", remainingDuration.getSeconds());

        // Fractions of a second count as no space, because getSeconds below 1 means recording
        // cannot go on.
        if(remainingDuration.getSeconds() < 1) {
            LOG.W(TAG, "updateRecordingLimitState() - Storage space limit reached");
            recordingLimitState.setValue(propertyOwnerKey, RecordingLimitState.StorageSpaceLimitReached);
        }
        else {
            recordingLimitState.setValue(propertyOwnerKey, RecordingLimitState.None);
            // The interval is refreshed after each successful check, so the delay shrinks as the
            // remaining time drops.
            this.updateRecordingLimitStateCheckInterval(remainingDuration);
        }
    }

    private void updateRecordingLimitStateCheckInterval(Duration remainingDuration) {
        long remainingSeconds = (remainingDuration != null) ? remainingDuration.getSeconds() : 0;

        // Worked examples: 8 remaining seconds gives 100 ms, 12 gives 500 ms, and 16 gives 16 / 5
        // = 3 by integer division, so 3000 ms; 100 seconds gives 20000 ms, about a fifth of the
        // time left.
        if(remainingSeconds <= 10) {
            m_RecordingLimitStateCheckInterval = 100;
        }
        else if(remainingSeconds <= 15) {
            m_RecordingLimitStateCheckInterval = 500;
        }
        else {
            m_RecordingLimitStateCheckInterval = remainingSeconds / 5 * 1000;
        }
    }
}
