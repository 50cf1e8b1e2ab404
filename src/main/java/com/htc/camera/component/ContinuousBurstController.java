/*
 * Runs continuous burst capture on the camera thread. takePicture starts a session, and the
 * driver's shutter and JPEG call-backs (onShutter and onPictureTaken) advance three index counters
 * and decide whether to request another frame. Each burst frame becomes a SaveBurstImageTask,
 * which is handed to the camera thread one call-back late so the final one can be flagged as the
 * last media. Capture state moves from Ready to Capturing to Stopping and back to Ready. A session
 * ends through a JPEG call-back, a per-picture timeout, a failed save, cancelTakingPicture or, in
 * auto burst, a driver completion notice. Messages this component posts to itself keep UI notices,
 * shutter-sound stops and thumbnail updates on its handler, while file-writer notices with the
 * saved task arrive on the async handler.
 */
package com.htc.camera.component;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Message;
import android.os.SystemClock;

import com.htc.camera.CameraController;
import com.htc.camera.CameraParamsSetupEventArgs;
import com.htc.camera.CameraPreviewStartResult;
import com.htc.camera.CameraThread;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CaptureHandle;
import com.htc.camera.CloseableHandleReference;
import com.htc.camera.DisplayDevice;
import com.htc.camera.DriverCallBackEventArgs;
import com.htc.camera.FeatureConfig;
import com.htc.camera.FlashMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.HtcCallbackEventArgs;
import com.htc.camera.IAudioManager;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IPhotoCaptureHandler;
import com.htc.camera.LOG;
import com.htc.camera.MediaProvider;
import com.htc.camera.R;
import com.htc.camera.Reference;
import com.htc.camera.Resolution;
import com.htc.camera.ThumbnailMediaManager;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.duallens.DualLensService;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.ImageEventArgs;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;
import com.htc.camera.imaging.ThumbnailUtility;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.DCFPath;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.io.FileCounter;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.IMediaFileWriter;
import com.htc.camera.io.Path;
import com.htc.camera.io.SaveImageTask;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.media.ThumbnailImageProvider;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Serves as the picture and shutter call-back target for every driver capture it starts, and as
 * the IPhotoCaptureHandler that the camera thread calls for takePicture and cancelTakingPicture.
 * All per-session counters and flags are reset at the start of takePicture, so none of them carry
 * over between bursts.
 */
public final class ContinuousBurstController extends AsyncCameraThreadComponent implements CameraController.PictureCallback, CameraController.ShutterCallback, IPhotoCaptureHandler
{
    /**
     * Fixed at construction, and Auto when there is no camera controller yet. useAutoBurst
     * requires it to be Auto, and that check selects between the driver-driven and the
     * request-per-frame capture paths throughout the class.
     */
    private final CameraController.ContiBurstSupportMode  mContiBurstSupportMode;

    /**
     * Save task for one burst frame. It names the file from the controller's counters and the
     * burst index, marks the cover frame, writes the raw JPEG bytes itself and reports results
     * back to the controller through messages. The controller is held through a WeakReference, and
     * every call-back checks it for null before use.
     */
    private static class SaveBurstImageTask extends SaveImageTask
    {
        /**
         * The controller's m_ContinuousBurstImageCounter at creation, counted from 0. Index 1, the
         * second burst frame, is treated as the cover in the file name, the thumbnail step and the
         * media store values.
         */
        private final int              index;
        /**
         * Both counters are taken from the controller when the task is built.
         * findNextDirectoryCounters creates new counter objects at each first frame, so a task
         * keeps the counters of the session that made it.
         */
        private final FileCounter      directoryCounter;
        private final FileCounter      imageCounter;
        private final WeakReference<ContinuousBurstController> m_Controller;

        @SuppressWarnings("unchecked")
        public SaveBurstImageTask(ContinuousBurstController controller, CaptureHandle captureHandle, int index, byte[] jpegRawData, boolean isLastMedia)
        {
            super(controller.getCameraThread(), captureHandle, jpegRawData);

            this.isLastMedia = isLastMedia;
            this.index = index;
            this.dcfInfo = ContinuousBurstController.m_DcfInfo;
            this.directoryCounter = controller.m_DirectoryCounter;
            this.imageCounter = controller.m_ImageCounter;
            this.prepareThumbnailImage = false;
            this.isSingleShot = false;
            // When takePicture found no photo resolution, m_PhotoSize is null and the width and
            // height keep the superclass values.
            if (controller.m_PhotoSize != null)
            {
                this.imageWidth = controller.m_PhotoSize.width;
                this.imageHeight = controller.m_PhotoSize.height;
            }
            this.m_Controller = new WeakReference<ContinuousBurstController>(controller);
        }

        @Override
        protected DCFPath getAvailableFileName()
        {
            // The directory comes from the shared DCF info, the task's storage and the directory
            // counter copied at construction.
            String directoryPath = DCFUtility.getDirectoryPath(dcfInfo, storage, directoryCounter);
            String fileName = null;

            // Adding 10000 or 1000 and dropping the first digit pads with zeros. For example,
            // mainCounter 123 gives "10123", then "0123". Index 0 gives "1001", then "001", so the
            // prefix is IMAG0123_BURST001. The padding holds for counters 0 to 9999 and indexes 0
            // to 998.
            String fileNamePrefix = "IMAG" + String.format(Locale.US, "%d", imageCounter.mainCounter + 10000).substring(1) + "_BURST" + String.format(Locale.US, "%d", index + 1 + 1000).substring(1);
            // With index 1 the name becomes IMAG0123_BURST002_COVER followed by the JPEG file name
            // extension.
            fileName = ((this.index == 1) ? fileNamePrefix + "_COVER" : fileNamePrefix);
            fileName += FileFormat.Jpeg.fileNameExtension;


            return new DCFPath(directoryPath, fileName, directoryCounter, imageCounter);
        }

        @Override
        protected Handle onCreateThumbnailImageBeforeSavingMedia(ThumbnailImageProvider thumbnailImageProvider)
        {
            // Only the cover frame lets the superclass build a thumbnail before saving. Every
            // other burst frame returns null, and its thumbnail is made later by the controller's
            // onImageSaved.
            return (this.index == 1) ? super.onCreateThumbnailImageBeforeSavingMedia(thumbnailImageProvider) : null;
        }

        @Override
        protected void onMediaSaved(Path newFilePath)
        {
            // Save file name for auto review
            ContinuousBurstController controller = this.m_Controller.get();
            if (controller != null)
            {
                // The lock is the same set that handleAsyncMessage locks while it removes and
                // clears tasks, so a task cannot be added halfway through that clean-up.
                synchronized (controller.m_SavedImageTasks)
                {
                    controller.m_SavedImageTasks.add(this);

                    // Both messages use code 10009. The one to the main handler increments
                    // m_SavedBurstImageCount and records the last path. The async one carries this
                    // task so that handleAsyncMessage can build a thumbnail from its JPEG bytes.
                    controller.sendMessage(controller, 10009, 0, 0, newFilePath);
                    controller.sendAsyncMessage(10009, 0, 0, new Object[] { this, newFilePath });
                }
            }
        }

        @Override
        protected void onMediaSaveFailed(Path filePath, Throwable throwable)
        {
            ContinuousBurstController controller = this.m_Controller.get();
            if (controller != null)
            {
                LOG.E(TAG, "onMediaSaveFailed() - filepath=" + filePath);
                // The burst index travels in arg1. onImageSaveFailed acts on it only while the
                // controller is still Capturing.
                controller.sendMessage(controller, 10010, index, 0, filePath);
            }

            // The superclass handler still runs after the controller has been told, and also when
            // the controller has already been collected.
            super.onMediaSaveFailed(filePath, throwable);
        }

        @Override
        protected void onMediaStoreDataInserted(boolean succeeded, MediaInfo result)
        {
            // Only the task flagged isLastMedia reports completion of the whole burst. Earlier
            // frames insert their media store rows without notifying anyone here.
            if (this.isLastMedia)
            {
                ContinuousBurstController controller = this.m_Controller.get();
                if (controller != null && controller.m_UI != null)
                {
                    String bucketID = null;
                    // The bucket ID is looked up only when auto review is on. Otherwise null is
                    // passed, and onPhotoSaveCompleted stores that null as m_BucketId.
                    if (controller.getSettings().isContinuousBurstAutoReview.getValue())
                    {
                        bucketID = String.valueOf(MediaProvider.getBucketID(DCFUtility.getDirectoryName(ContinuousBurstController.m_DcfInfo, this.directoryCounter)));
                        LOG.V(TAG, "Get bucketID: result=" + bucketID);
                    }
                    // Code 10007 reaches handleMessage, which calls onPhotoSaveCompleted with a
                    // null count so the running m_SavedBurstImageCount is used.
                    controller.sendMessage(controller, 10007, 0, 0, new Object[] { this.captureHandle, bucketID });
                }
            }
        }

        @Override
        protected boolean onSaveMediaToFile(Path filePath)
        {
            boolean succeeded = false;
            FileOutputStream fileOutputStream = null;
            try
            {
                fileOutputStream = new FileOutputStream(filePath.getFullPath());
                // The bytes are written in one call. succeeded becomes true only after the write
                // returns, so a null buffer or an exception yields false.
                byte[] jpegData = this.getJpegRawData(false);
                if(jpegData != null)
                {
                    fileOutputStream.write(jpegData);
                    succeeded = true;
                }
                else
                {
                    LOG.E(TAG, "onSaveMediaToFile() - Cannot get JPEG raw data from native buffer");
                }
            }
            catch (Throwable e)
            {
                LOG.E(TAG, "onSaveMediaToFile() - Exception occurred while saving image to file", e);
                // The raw data is dropped only on an exception. The null-data branch leaves the
                // buffer state to the superclass.
                this.clearJpegRawData();
            }
            finally
            {
                // Runs on every path, so the stream is closed whether writing succeeded, failed or
                // opening the file threw.
                FileUtility.closeSilently(fileOutputStream);
            }
            return succeeded;
        }

        @Override
        protected ContentValues prepareMediaStoreValues(Path filePath)
        {
            // Only the "favorite" column is supplied. The cover frame gets the flag value used for
            // every other burst frame combined with one more bit.
            ContentValues values = new ContentValues();
            if (this.index != 1 ) {
                values.put("favorite", 0x10);
            }
            else {   // Cover image gets an extra flag.
                values.put("favorite", 0x10|0x20);
            }
            return values;
        }
    }

    /**
     * Shared by every SaveBurstImageTask and by findNextDirectoryCounters, so directory naming and
     * counter search use the same DCF layout.
     */
    private static final DCFInfo m_DcfInfo = DCFInfo.DEFAULT;

    /**
     * Set only by message 10004 and reset to 0 in onExited. onPictureTaken labels 1 as 1-shot and
     * 2 as 5-shots, and 3 is the mode in which frames keep being requested while the UI allows
     * capture.
     */
    private int                    m_BurstMode                    = 0;                           // 0 = undefined.
    private CaptureState           m_CaptureState                 = CaptureState.Unavailable;

    ContinuousBurstUI              m_UI;                                                         // Not null if UI has been linked.
    private ThumbnailMediaManager  m_ThumbnailImageManager;                                      // Not null if IThumbnailImageManager interface is available.
    private IAudioManager          mAudioManager;                                                  // Not null if IAudioManager interface is available.
    private DualLensService         m_DualLensServiceManager;                                     // Not null if DualLensServiceManager interface is available.
    private ICaptureResolutionManager m_ResolutionManager;                                       // Not null if ICaptureResolutionManager interface is available.
    private TimerControllerBase        m_TimeoutController;                                          // Not null if timeout controller is available.
    private IMakeUpController           m_MakeUpController;                                           //Not null if MUA is support.
    /**
     * Holds one timer handle per requested JPEG, in request order. onPictureTaken stops the handle
     * at position m_JpegIndex, so handles must be added in the same order the JPEGs are expected.
     */
    private final ArrayList<Handle> m_JpegTimeoutTimerHandles = new ArrayList<Handle>();        // JPEG call-back timeout timer handles.
    final static int               DEFAULT_UNLIMITED_PICTURE_COUNT = FeatureConfig.getBurstContinueousShotCount();
    /**
     * Overwritten from settings in initializeOverride and by message 10005. Non-positive values
     * fall back to 20, and exactly 20 makes takeNextPicture select the "limit-20" driver burst
     * type.
     */
    private int                    m_MaxPictureCount             = 20;    // Maximun number of picture to take at one time.
    Path                           m_LastSavedImageFilePath;                                      // Last saved image file path for auto-review use
    int                            m_SavedBurstImageCount;                                         // Number of saved burst picture for auto-review use
    int                            m_Orientation;                                                  // Orientation for auto-review use
    /**
     * Starts EMPTY. A fresh reference is built at the first frame of a burst and is closed when
     * the burst stops, so the media store stays suspended only for the duration of a burst.
     */
    private CloseableHandleReference m_MediaStoreUpdateSuspendHandleRef = CloseableHandleReference.EMPTY;
    private boolean               m_IsCaptureModeChanged;                                         // True if capture mode has been changed to continuous burst.
    boolean               m_IsEntered;                                                    // True if component has entered.
    boolean               m_IsSavingPhotos;                                               // True if component is saving images to storage.
    /**
     * Set once the driver's completion notice, or the 10012 timeout standing in for it, has ended
     * an auto-burst session. It is reset in takePicture, and onPhotoSaveCompleted uses it to
     * decide whether to notify the UI now or wait.
     */
    boolean               m_IfGotHTCCallback;
    private boolean               m_IsShutterSoundPlayed;
    private boolean               m_IsSavingStartMsgSent;                                         // True if UI has been told that saving started.
    private Integer               m_BurstFps;
    private Handle                m_ShutterSoundHandle;                                           // In memory shutter sound handler.
    private Handle                m_ShutterSoundStreamHandle;                                     // In memory shutter sound stream handler.
    private FlashMode             m_OriginalFlashMode;                                            // Original flash mode (Used for disabling flash in burst mode).
    private Handle                m_DualLensServiceSuspensionHandle;                              // DualLensServiceManager's suspension handle.
    private Handle                m_DisableThumbUpdateHandle;
    private Size                  m_ThumbnailImageSize;                                           // Thumbnail image width and height.

    /**
     * These three indexes are compared in onPictureTaken and onShutter. A JPEG whose index is not
     * below m_ShutterIndex had no shutter call-back before it. A JPEG above m_TakePictureIndex was
     * never requested and is dropped.
     */
    private int                   m_JpegIndex;                                                    // Index of JPEG call-back.
    private int                   m_TakePictureIndex;                                             // Index (from 0) of camera.takePicture() call.
    private int                   m_ShutterIndex;                                                 // Index of shutter sound call-back.

    /**
     * Cleared by the first pass through the private onPictureTaken that reaches its end. Used for
     * the undefined-mode hold and for the auto-burst shutter call made by isMTKPlatform devices.
     */
    private boolean               m_IsFirstPicture;                                               // True if picture taken is first picture.
    private boolean               m_GotFirstPicture;                                              // True if we get 1st picture.
    /**
     * Holds the first frame when the burst mode is still 0 on arrival. onBurstModeChanged replays
     * it through onPictureTaken with error code 0 and then drops the reference.
     */
    private byte[]                m_FirstJpegRawData;                                             // Temporary storage for 1st JPEG picture data.
    CaptureHandle                 m_CaptureHandle;                                                // Capture handle of current capturing session.
    /**
     * Sum of per-frame intervals in nanoseconds, measured from m_StartTime and reset in
     * takePicture.
     */
    private long                  m_TotalCaptureInterval;                                         // Total capture timer (for calculating the average of interval)
    private long                  m_StartTime;                                                    // Start time taking picture feedback from camera driver. Used for calulating capture interval.
    private int                   m_CaptureInterval;                                              // The last of take picture time-consuming
    /**
     * Milliseconds from SystemClock.elapsedRealtime. It is null when no sound is running, and
     * stopShutterSound treats null as 0, which stops the sound at once.
     */
    private Long                  m_ShutterSoundStartTime;                                        // Start time of shutter sound.
    private boolean               m_IsSecondPictureTaken;                                         // True if second picture is taken.
    /**
     * Moved by the file-writer queue check in onPictureTaken and reset to Unavailable at the start
     * of a session and at the second request in mode 3.
     */
    private DropState             m_DropState;                                                    //Drop state
    /**
     * Counts consecutive frames discarded while the writer queue was at least 95% full. The burst
     * stops when it reaches 8, and any frame seen below 95% resets it.
     */
    private int                  m_ContDroppingCounter;                                          //Count for Continuous Dropping because of slow content sync to SD card
    private static enum DropState
    {
        Unavailable,
        Dropping,
        Dropped,
        ContinuousDropping,
    }

    /**
     * Holds back one burst save. Each new frame first saves the held task, then is held in turn.
     * This way the final save can be marked isLastMedia once the burst is known to end, and a held
     * task can be flushed when a later frame is dropped.
     */
    private SaveImageTask         m_PreviousSaveImageTask;                                        // For last save task setting

    private FileCounter           m_DirectoryCounter;                                             // Directory counter
    private FileCounter           m_ImageCounter;                                                 // Image counter
    private int                   m_ContinuousBurstImageCounter;                                  // Burst shot image counter

    private Size                  m_PhotoSize;                                                    // Width and height of captured photo image.

    /**
     * Expected shutter sound length in milliseconds: 400 on low-end devices, 300 otherwise.
     * stopShutterSound doubles it when forced shutter sound is on and a wired headset is plugged
     * in.
     */
    private final static int      SHUTTER_SOUND_LENGTH                    = DisplayDevice.isLowEndDevice() ? 400 : 300;

    static
    {
        // Runs once when the class is loaded, so DCFUtility knows the burst file naming before any
        // counter search.
        DCFUtility.registerFileNameChecker(new BurstFileNameChecker());
    }

    /**
     * Bucket ID of the last completed burst, sent with every 10001 notice to the UI. It is set to
     * an empty string at the start of takePicture.
     */
    String                        m_BucketId;
    /**
     * Initializes a new instance of the ContinuousBurstController class.
     *
     * @param cameraThread
     *            The instance of camera thread.
     */
    public ContinuousBurstController(CameraThread cameraThread)
    {
        // The true flag and the camera thread go to AsyncCameraThreadComponent, which provides the
        // async handler used by handleAsyncMessage.
        super("Continuous Burst Controller", true, cameraThread);

        CameraController cameraController = this.getCameraController();
        if(cameraController != null)
        {
            this.mContiBurstSupportMode = cameraController.getContiBurstSupportMode();
        }
        else
        {
            this.mContiBurstSupportMode = CameraController.ContiBurstSupportMode.Auto;
        }
    }

    private Class<?> m_camera;
    private Class<?> m_ContinuousShotCallback;
    private Method m_setContinuousShotCallback;
    private Object m_BurstCallbackInstance;

    private Method m_cancelContinuousShot;
    /**
     * Does nothing unless isMTKPlatform is true and initializeOverride found cancelContinuousShot
     * by reflection. Reflection errors are logged and swallowed, so callers go on with their stop
     * sequence either way.
     */
    private void cancelContinuousShot(Camera inCamera)
    {
        if(!DisplayDevice.isMTKPlatform())
            return;
        if(inCamera != null && this.m_cancelContinuousShot != null)
        {
            LOG.W(TAG, "cancelContinuousShot())");
            try {
                this.m_cancelContinuousShot.invoke(inCamera);
            } catch (IllegalAccessException e) {
                LOG.E(TAG, "m_cancelContinuousShot.invoke failed", e);
            } catch (IllegalArgumentException e) {
                LOG.E(TAG, "m_cancelContinuousShot.invoke failed", e);
            } catch (InvocationTargetException e) {
                LOG.E(TAG, "m_cancelContinuousShot.invoke failed", e);
            }
        }
    }


    /**
     * Deinitializes the component.
     */
    @Override
    protected void deinitializeOverride() {
        // Dropping these references makes linkToUI and takePicture look them up again after the
        // next initialization.
        this.m_UI = null;
        this.m_ThumbnailImageManager = null;

        super.deinitializeOverride();
    }

    /**
     * Finds the next available directory and file counters.
     *
     * @return True if the counters were found.
     */
    private boolean findNextDirectoryCounters() {
        // DCFUtility fills the two Reference objects as out-parameters. New FileCounter objects
        // are made only on success, so on failure the previous session's counters stay in place.
        boolean succeeded;
        final Reference<Integer> directoryCounter = new Reference<Integer>();
        final Reference<Integer> fileCounter = new Reference<Integer>();

        // The search runs on the DCIM path of the storage currently set on the camera thread,
        // using JPEG as the file format for name collisions.
        if (!DCFUtility.findNextDirAndFileCounters(
                this.getSettings(),
                DCFUtility.getDcimPath(this.getCameraThread().getProperty(CameraThread.PROPERTY_STORAGE)),
                m_DcfInfo, FileFormat.Jpeg,
                directoryCounter,
                fileCounter)) {
            succeeded = false;
        } else {
            this.m_DirectoryCounter = new FileCounter(directoryCounter.target);
            this.m_ImageCounter = new FileCounter(fileCounter.target);
            succeeded = true;
        }
        return succeeded;
    }



    public int getBurstFPS(){
        this.m_BurstFps = 0;
        return m_BurstFps;
    }

    /* (non-Javadoc)
     * @see com.htc.camera.component.AsyncCameraThreadComponent#handleAsyncMessage(android.os.Message)
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void handleAsyncMessage(Message msg) {
        // Handles file-writer notices on the async handler so that thumbnail decoding does not run
        // on the main component handler.
        switch(msg.what)
        {
        case 10009:    // Image saved
            Object[] parms = (Object[])msg.obj;
            SaveBurstImageTask savedTask = (SaveBurstImageTask) parms[0];
            // The saved task is removed first so its JPEG data survives for onImageSaved. Any
            // other tasks that finished at the same time lose their raw data, and their pending
            // async 10009 messages are removed, so one notice builds one thumbnail for a batch of
            // saves.
            synchronized (this.m_SavedImageTasks) {
                this.m_SavedImageTasks.remove(savedTask);

                // Clear the remaining tasks that were not removed.
                for (SaveImageTask task : this.m_SavedImageTasks) {
                    task.clearJpegRawData();
                }
                this.m_SavedImageTasks.clear();

                // Remove pending messages because they are no longer used.
                this.removeAsyncMessages(10009);
            }
            // Called outside the lock so that decoding the thumbnail does not block onMediaSaved
            // on other tasks.
            this.onImageSaved(savedTask, (Path)parms[1]);
            break;
        default:
            super.handleAsyncMessage(msg);
            break;
        }
    }
    /* (non-Javadoc)
     * @see com.htc.camera.component.CameraThreadComponent#handleMessage(android.os.Message)
     */

    @Override
    protected void handleMessage(Message msg) {
        // Runs on the component handler. Entry, exit, burst-mode changes and all posted-to-self
        // messages are serialized here.
        switch (msg.what) {
        case 10000:    // Entered
            this.onEntered();
            break;
        case 10001:    // Exited
            this.onExited();
            break;
        case 10010:    // Image save failed
            this.onImageSaveFailed(msg.arg1, (Path) msg.obj);
            break;
        case 10004:    // Burst mode changed
            // arg1 carries the new mode. Changes before a session starts only store the mode,
            // while changes during capture can trigger sounds, a parameter reapply and the replay
            // of a held first frame.
            this.onBurstModeChanged(msg.arg1);
            break;
        case 10003:    // Stop shutter sound
            // Posted by stopShutterSound with the start time in element 0 and the stream handle in
            // element 1. When the delay expires, the stop is retried with these values, which by
            // then exceed the sound length and stop at once.
            Object[] obj = (Object[])msg.obj;
            if (this.mAudioManager != null) {
                if (((Handle)obj[1]) != null) {
                    this.stopShutterSound(((Long)obj[0]).longValue(), (Handle)obj[1]);
                }
            }
            break;
        case 10005:    // Update max picture count
            // Stored in settings under the same key that initializeOverride reads, so the limit
            // survives a restart. A value of 0 or less is stored as 20.
            this.m_MaxPictureCount = msg.arg1;
            if (this.m_MaxPictureCount <= 0) {
                this.m_MaxPictureCount = 20;
            }
            this.getSettings().set("pref_max_conti_burst_picture_count", this.m_MaxPictureCount);
            break;
        case 10006:
            this.stopShutterSound();
            break;
        case 10007:    // Photo save completed
            Object[] p = (Object[]) msg.obj;
            // The null count makes onPhotoSaveCompleted fall back to m_SavedBurstImageCount, which
            // the sync 10009 messages have been incrementing.
            this.onPhotoSaveCompleted((CaptureHandle) p[0], null, (String) p[1]);
            break;
        case 10002:    // Shutter call-back timeout
            // Posted by takePicture after m_ShutterSoundDelay in every mode but 2. The looping
            // sound starts only if capture is still running, no shutter sound has played and the
            // mode is still 0 or 3. playShutterSound also removes this message when sound starts
            // earlier.
            if (this.getCameraThread().isShutterSoundNeeded()) {
                if (this.m_CaptureState == CaptureState.Capturing && !this.m_IsShutterSoundPlayed) {
                    switch (this.m_BurstMode) {
                    case 0:
                    case 3:
                        LOG.W(TAG, "Timeout, play burst shutter sound");
                        this.playShutterSound(true);
                        break;
                    default:
                        break;
                    }
                }
            }
            break;
        case 10008:    // Thumbnail image created
            {
                Object[] result = (Object[]) msg.obj;
                this.onThumbnailImageCreated((MediaInfo) result[0], (Bitmap) result[1]);
            }
            break;
        case 10009:    // Image saved
            // Sync half of the notice sent by onMediaSaved. The count and path are the ones later
            // passed to the UI for auto review.
            this.m_SavedBurstImageCount++;                            // Increase saved count for auto-review use
            this.m_LastSavedImageFilePath = (Path) msg.obj;
            break;
        case 10012:    // HTC call-back timeout
            {
                LOG.E(TAG, "wait HTCCallback timeout");
                // msg.obj is the capture handle at the time the timeout was posted, compared by
                // reference. A timeout left over from an earlier session, or arriving after the
                // driver notice already cleared m_CaptureHandle, only logs.
                if (this.m_IsEntered && this.m_CaptureHandle == msg.obj){
                    this.m_IfGotHTCCallback = true;
                    this.getCameraThread().endTakePicture(this.m_CaptureHandle);

                    if (this.m_UI != null) {
                        // 10001 to the UI carries the saved count in arg1 and the handle, bucket
                        // ID, last saved path and JPEG orientation in the array. The same layout
                        // is used wherever 10001 is sent.
                        this.sendMessage(this.m_UI, 10001, this.m_SavedBurstImageCount, 0, new Object[] {
                                this.m_CaptureHandle, this.m_BucketId, this.m_LastSavedImageFilePath, this.m_Orientation});
                    }
                    this.setCaptureState(CaptureState.Ready);
                    this.m_CaptureHandle = null;
                }else {
                    LOG.E(TAG, "m_IsEntered:"+ this.m_IsEntered);
                }
            }
            break;
            case 10013:    // Update shutter sound delay
                // Replaces the 400 ms default delay used by takePicture before message 10002.
                this.m_ShutterSoundDelay = msg.arg1;
                LOG.V(TAG, "m_ShutterSoundDelay:", m_ShutterSoundDelay);
                break;
            default:
            super.handleMessage(msg);
            break;
        }
    }

    /**
     * Initializes the component.
     */
    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        // The limit persisted by message 10005 is restored here. Missing or non-positive values
        // give 20.
        this.m_MaxPictureCount = this.getSettings().getInt("pref_max_conti_burst_picture_count", 20);
        if (this.m_MaxPictureCount <= 0) { // Reset as default value.
            this.m_MaxPictureCount = 20;
        }

        // Get interface
        this.mAudioManager = this.<IAudioManager>getCameraThreadComponent(IAudioManager.class);
        // Each manager may come back null. The rest of the class checks every one except the dual
        // lens manager, which is used only after a suspension handle was obtained from it.
        this.m_DualLensServiceManager = this.<DualLensService>getCameraThreadComponent(DualLensService.class);
        this.m_ResolutionManager = this.<ICaptureResolutionManager>getCameraThreadComponent(ICaptureResolutionManager.class);
        this.m_TimeoutController = this.<TimerControllerBase>getCameraThreadComponent(TimerControllerBase.class);
        this.m_MakeUpController = this.<IMakeUpController>getCameraThreadComponent(IMakeUpController.class);
        // Reflection is used for the continuous-shot API of android.hardware.Camera. Each lookup
        // that fails leaves its field null, which disables the related call in
        // cancelContinuousShot and setCaptureMode.
        if (DisplayDevice.isMTKPlatform()) {
            try {
                this.m_camera = Class.forName("android.hardware.Camera");
                this.m_ContinuousShotCallback = Class.forName("android.hardware.Camera$ContinuousShotCallback");
            } catch (ClassNotFoundException e) {
                LOG.E(TAG, "Reflect android.hardware.Camera failed", e);
            }
            if(this.m_camera != null) {
                try {
                    // Both methods are looked up in one try block. If the first lookup throws, the
                    // second is never attempted and m_setContinuousShotCallback stays null.
                    this.m_cancelContinuousShot = this.m_camera.getMethod("cancelContinuousShot");
                    this.m_setContinuousShotCallback = this.m_camera.getMethod("setContinuousShotCallback", this.m_ContinuousShotCallback);
                } catch (NoSuchMethodException e) {
                    LOG.E(TAG, "Reflect cancelContinuousShot failed", e);
                }
            }
            if(this.m_ContinuousShotCallback != null) {
                // The proxy implements the driver's callback interface at run time. Calls go
                // through this handler on whatever thread the driver uses.
                this.m_BurstCallbackInstance = Proxy.newProxyInstance(this.m_ContinuousShotCallback.getClassLoader(), new Class[] { this.m_ContinuousShotCallback }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object o, Method method, Object[] args) {
                        // The method name is matched exactly as written here. The completion
                        // handling runs only while the component is entered, and any other
                        // interface method gets -1.
                        if(method.getName().equals("onConinuousShotDone")) {
                            LOG.V(TAG, "onContinuousShotDone() - capNum:" + args[0].toString());
                            if(m_IsEntered) {
                                onContinuousShotDone();
                            }
                            return 1;
                        }
                        else {
                            return -1;
                        }
                    }
                });

            }

        }

        // Load shutter sound
        if (this.mAudioManager != null) {
            // Only one of the three sounds is loaded into memory, chosen by feature flags and
            // device class. playShutterSound does nothing when loading gave no handle.
            if (FeatureConfig.isKDDI() && FeatureConfig.forceSutterSound()) {
                this.m_ShutterSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.cs_ica_tm_snap_ver);
            } else if (DisplayDevice.isLowEndDevice()) {
                this.m_ShutterSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.lowend_continuousburst);
            } else {
                this.m_ShutterSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.continuousburst);
            }
        }

        // Get w/h of thumbnail image
        this.m_ThumbnailImageSize = new Size(this.getDimension(R.dimen.folder_thumb_width), this.getDimension(R.dimen.folder_thumb_height));

        // Events
        this.getCameraThread().preparingParamsBeforeTakingPictureEvent.addHandler(new EventHandler<CameraParamsSetupEventArgs>()
        {
            @Override
            public void onEventReceived(Event<CameraParamsSetupEventArgs> event, Object sender, CameraParamsSetupEventArgs e) {
                // Before each capture's parameters are sent, the camera thread raises this event.
                // setupParamsBeforeTakingPicture may then switch to the burst capture mode without
                // applying it.
                ContinuousBurstController.this.setupParamsBeforeTakingPicture(e.cameraController);
            }
        });

        this.getCameraThread().HtcCallbackReceivedEvent.addHandler(new EventHandler<HtcCallbackEventArgs>(){
            @Override
            public void onEventReceived(Event<HtcCallbackEventArgs> event, Object sender, HtcCallbackEventArgs e) {
                // Type 8 with status 3: continuous shot done
                if(e.type == 8){
                    LOG.V(TAG, "HtcCallback e.type:"+ e.type + ", e.arg1:"+ e.arg1);
                    // Mirrors onContinuousShotDone but also requires the component to be entered
                    // and no earlier completion in this session, so a repeated notice is ignored.
                    // Removing 10012 cancels the fallback timeout posted by onPhotoSaveCompleted.
                    if (e.arg1 == 3
                            && ContinuousBurstController.this.m_IsEntered && !ContinuousBurstController.this.m_IfGotHTCCallback) {
                        m_IfGotHTCCallback =  true;
                        removeMessages(10012);
                        ContinuousBurstController.this.getCameraThread().endTakePicture(ContinuousBurstController.this.m_CaptureHandle);
                        // While saving is still in progress, the UI notice is left to
                        // onPhotoSaveCompleted, which sends it directly because m_IfGotHTCCallback
                        // is now true.
                        if(!ContinuousBurstController.this.m_IsSavingPhotos) {
                            if (ContinuousBurstController.this.m_UI != null) {
                                ContinuousBurstController.this.sendMessage(ContinuousBurstController.this.m_UI, 10001, ContinuousBurstController.this.m_SavedBurstImageCount, 0, new Object[] {
                                        ContinuousBurstController.this.m_CaptureHandle, ContinuousBurstController.this.m_BucketId, ContinuousBurstController.this.m_LastSavedImageFilePath, m_Orientation});
                            }
                        } else {
                            LOG.V(TAG, "m_IsSavingPhotos true, wait saving picture to do OnExited");
                        }
                        ContinuousBurstController.this.setCaptureState(CaptureState.Ready);
                        ContinuousBurstController.this.m_CaptureHandle = null;
                    }
                }
            }
        });
    }

    /**
     * @param activity
     *            The camera activity.
     * @return True if continuous burst is supported in device.
     */
    public static final boolean isSupported(HTCCamera activity) {
        // Null activities and service mode both report unsupported before the feature flag is
        // read.
        return (null != activity) && !activity.isServiceMode() && FeatureConfig.isSupportContinuousBurstShot();
    }

    /**
     * @return True if link to UI was successful.
     */
    private boolean linkToUI() {
        // Returns true at once when already linked. Otherwise the UI component is looked up by its
        // registered name, and the result is false when there is no activity or no such component.
        boolean succeeded = true;
        if (this.m_UI == null) {
            final HTCCamera activity = this.getCameraThread().getCameraActivity();
            this.m_UI = activity != null ? (ContinuousBurstUI) activity.getComponentManager().getComponent("Continuous Burst UI") : null;
            succeeded = this.m_UI != null ? true : false;
        }
        return succeeded;
    }

    /**
     * Ignored until onEntered has run. The new mode can start sounds, reapply parameters, replay a
     * held first frame and, on isNvidiaPlatform devices, issue the second request.
     */
    private void onBurstModeChanged(int mode){
        if(!m_IsEntered)
            return;
        LOG.V(TAG, "onBurstModeChanged(", mode, ")");

        this.m_BurstMode = mode;
        if (this.getCameraThread().isShutterSoundNeeded()) {
            // Covers a mode that becomes known after the first shutter. Mode 1 plays a single
            // sound if exactly one shutter has arrived, and mode 3 starts the loop.
            if (this.m_CaptureState == CaptureState.Capturing || this.m_CaptureState == CaptureState.Stopping) {
                if (!this.m_IsShutterSoundPlayed) {
                    switch (this.m_BurstMode) {
                    case 1:
                        if (this.m_ShutterIndex == 1) {
                            this.playShutterSound(false);
                        }
                        break;
                    case 3:
                        this.playShutterSound(true);
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        if(this.m_BurstMode == 3)
            this.getCameraThread().disguardTakePictureTimer();

        // Switching to 1-shot mid-capture pushes the current parameters to the driver so the
        // capture mode it uses is refreshed.
        if (this.m_CaptureState == CaptureState.Capturing) {
            if (this.m_BurstMode == 1) {
                CameraController controller = this.getCameraController();
                if (controller != null) {
                    controller.doSetCameraParameters();
                }
                else {
                    LOG.E(TAG, "onBurstModeChanged() - No camera controller to update time-consuming post-processing mode");
                }
            }
        }

        // Only a first frame held in mode 0 reaches here. Replaying it with error code 0 skips
        // interval measurement and failure handling, and the now-known mode decides how it is
        // saved.
        if (this.m_GotFirstPicture) {
            this.m_GotFirstPicture = false;
            LOG.W(TAG, "onBurstModeChanged() - Handle JPEG data again");
            this.onPictureTaken(0, this.m_FirstJpegRawData, this.getCameraController(), 0);
            this.m_FirstJpegRawData = null;
        }

        if (DisplayDevice.isNvidiaPlatform()) {
            // On isNvidiaPlatform devices the second request in mode 3 is issued here, after the
            // first shutter and once preview restarts. Otherwise it waits for onShutter.
            if ((this.m_BurstMode == 3) && (this.m_CaptureState == CaptureState.Capturing) && (this.m_ShutterIndex == 1) && !this.m_IsSecondPictureTaken) {
                LOG.V(TAG, "onBurstModeChanged() - Start preview");
                if (this.getCameraThread().startPreviewSilently() == CameraPreviewStartResult.Successful) {
                    LOG.W(TAG, "onBurstModeChanged() - Start taking burst shots for nVidia platform");
                    if (!this.takeNextPicture(1)) {
                        LOG.E(TAG, "onBurstModeChanged() - Cannot take next picture");
                    }
                }
                else {
                    LOG.E(TAG, "onBurstModeChanged() - Cannot start preview");
                }
            }
        }
    }

    /**
     * Completion path for the reflected driver callback, run without the entered and duplicate
     * checks of the event handler. It ends the take-picture phase and clears the session handle
     * after the UI notice is sent, so the notice still carries the handle.
     */
    final void onContinuousShotDone()
    {
        m_IfGotHTCCallback =  true;
        removeMessages(10012);
        this.getCameraThread().endTakePicture(this.m_CaptureHandle);
        if(!this.m_IsSavingPhotos) {
            if (this.m_UI != null) {
                this.sendMessage(this.m_UI, 10001, this.m_SavedBurstImageCount, 0, new Object[] { this.m_CaptureHandle, this.m_BucketId, this.m_LastSavedImageFilePath, m_Orientation});
            }
        } else {
            LOG.V(TAG, "m_IsSavingPhotos true, wait saving picture to do OnExited");
        }
        this.setCaptureState(CaptureState.Ready);
        this.m_CaptureHandle = null;
    }

    /**
     * Entering twice has no further effect. A failed UI link is only logged, and later code checks
     * m_UI for null.
     */
    private void onEntered()
    {
        if(!m_IsEntered){
            m_IsEntered = true;
            // Change to ready state
            this.setCaptureState(CaptureState.Ready);

            // Link to UI
            if(!this.linkToUI())
                LOG.E(TAG, "Cannot link to UI");

        }
    }

    /**
     * Restores the single-shot capture mode only if setCaptureMode changed it. The reset uses the
     * scene mode when the driver lists no capture-mode values, and the capture-mode parameter
     * otherwise.
     */
    private void onExited()
    {
        if(m_IsEntered){
            m_IsEntered = false;
            this.m_FirstJpegRawData = null;
            this.m_GotFirstPicture = false;
            this.m_BurstMode = 0;

            // Change state to unavailable
            this.setCaptureState(CaptureState.Unavailable);

            // Reset capture mode
            if (this.m_IsCaptureModeChanged)
            {
                CameraController controller = this.getCameraController();
                if (controller != null)
                {
                    LOG.V(TAG, "onExited() - Set capture mode to normal");
                    if (controller.getStringCameraParameter("capture-mode-values") == null)
                        controller.setSceneMode("auto");
                    else
                    {
                        if (DisplayDevice.isNvidiaPlatform())
                            controller.setCameraParameter("capture-mode", "zsl");
                        else if(DisplayDevice.isMTKPlatform())
                            controller.setCameraParameter("capture-mode", "normal");
                        else
                            controller.setCameraParameter("capture-mode", "normal");
                    }
                    if (DisplayDevice.isMTKPlatform()) {
                        controller.setCameraParameter("cap-mode", "normal");
                    }

                    // Parameters are sent once after all resets, and m_IsCaptureModeChanged is
                    // cleared even when there was no controller.
                    controller.doSetCameraParameters();
                }
                else
                {
                    LOG.E(TAG, "onExited() - No camera controller to reset capture mode");
                }
                this.m_IsCaptureModeChanged = false;
            }
        }
    }
    /**
     * Occurs when file has been saved to storage.
     *
     * @param filePath
     *            The file path of saved image.
     */
    private void onImageSaved(SaveBurstImageTask savedTask, Path filePath)
    {
        // Runs on the async handler. The thumbnail is first decoded straight from the task's JPEG
        // bytes at the thumbnail size. If that yields null, the slower path reads the saved file.
        LOG.V(TAG, "onImageSaved('", (filePath != null ? filePath.getFullPath() : "null"), "')");
        if (filePath != null) {
            try {
                // Create thumbnail image directly
                Bitmap thumbnailImage = ThumbnailUtility.createJpegThumbnail(
                    savedTask.getJpegRawData(true),
                    savedTask.imageWidth, savedTask.imageHeight,
                    this.m_ThumbnailImageSize.width, this.m_ThumbnailImageSize.height
                    );
                if (thumbnailImage == null) {
                    // Read file to memory and decode. Note that it is slower.
                    thumbnailImage = ThumbnailUtility.createThumbnailImage2(filePath.getFullPath(), ThumbnailUtility.MediaType.MEDIA_TYPE_IMAGE);
                }
                if (thumbnailImage != null) {
                    // The bitmap goes back to the component handler as message 10008, so
                    // onThumbnailImageCreated updates the thumbnail manager on that thread.
                    this.sendMessage(this, 10008, 0, 0, new Object[] {
                        new MediaInfo(null, filePath, FileFormat.Jpeg, savedTask.takenDateTime),
                        thumbnailImage,
                    });
                }
                else {
                    LOG.E(TAG, "onImageSaved() - Cannot create thumbnail image");
                }
            }
            catch (Throwable e) {
                LOG.E(TAG, "onImageSaved() - Cannot create thumbnail image", e);
            }
            finally {
                // Clear JPEG data
                savedTask.clearJpegRawData();
            }
        }
    }

    /**
     * @param index
     *            The index of failed image.
     * @param filePath
     *            The file path of failed image.
     */
    private void onImageSaveFailed(int index, Path filePath)
    {
        // Errors are ignored outside Capturing, so a failure during Stopping or after the burst
        // does not restart the stop sequence.
        LOG.E(TAG, "onImageSaveFailed() - Index : " + index + ", file path = " + filePath);
        if (this.m_CaptureState != CaptureState.Capturing) {
            LOG.W(TAG, "onImageSaveFailed() - Capture state is " + this.m_CaptureState + ", ignore error");
            return;
        }

        LOG.W(TAG, "onImageSaveFailed() - Stop capture");
        this.setCaptureState(CaptureState.Stopping);

        // In auto burst the driver keeps producing frames, so it is told the burst is done and the
        // reflected cancel is called. The UI is told saving started, at most once per session.
        if(useAutoBurst()){
            CameraController controller = this.getCameraController();
            if(controller != null){
                LOG.W(TAG, "onImageSaveFailed() - stop driver capturing");
                controller.setCameraParameter("contiburst-state", "contiburst-done");
                controller.doSetCameraParameters();
                this.cancelContinuousShot(controller.getCamera());
            }

            if (this.m_UI != null && !this.m_IsSavingStartMsgSent) {
                this.sendMessage(this.m_UI, 10000, index, 0, this.m_CaptureHandle);
                this.m_IsSavingStartMsgSent = true;
            }

            // When one request is still outstanding, a failed frame is fed in to run the stop
            // path. For example, with m_JpegIndex 5 and m_TakePictureIndex 4, the request index
            // becomes 5 and onPictureTaken(5, null, ..., 2) runs, after which m_JpegIndex is 6.
            if(this.m_JpegIndex == this.m_TakePictureIndex + 1){
                this.m_TakePictureIndex++;
                LOG.W(TAG, "onImageSaveFailed- onPictureTaken");
                this.onPictureTaken(this.m_JpegIndex, null, this.getCameraController(), 2);
                this.m_JpegIndex++;
            }
        }
    }
    /**
     * Called from the timer call-back with the JPEG index the timer was started for. Outside
     * Capturing it only logs, so a timer firing after a stop has no effect.
     */
    final void onJpegCallbackTimeout(int index)
    {
        LOG.E(TAG, "onJpegCallbackTimeout(" + index + ")");
        if (this.m_CaptureState != CaptureState.Capturing) {
            LOG.W(TAG, "onJpegCallbackTimeout() - Capture state is " + this.m_CaptureState + ", ignore timeout");
            return;
        }
        this.setCaptureState(CaptureState.Stopping);
        // Error code 2 makes the private onPictureTaken treat the frame as failed. For index 0 it
        // reports a common callback timeout, and for later frames it closes the camera.
        this.onPictureTaken(index, null, this.getCameraController(), 2);
    }

    private void onPhotoSaveCompleted(CaptureHandle handle, Integer count, String bucketID) {
        // An explicit count comes from the single-frame path (1 or 0). The last-media path passes
        // null and uses the sync 10009 tally.
        count = count == null ? this.m_SavedBurstImageCount : count;// If have retry, count will be null and use m_SavedBurstImageCount.
        LOG.V(TAG, "onPhotoSaveCompleted(", count, ", ", bucketID, ")");
        LOG.V(TAG, "onPhotoSaveCompleted() - Last file path : ", this.m_LastSavedImageFilePath);

        this.m_IsSavingPhotos = false;
        this.m_BucketId = bucketID;
        // Thumbnail auto update was disabled at the first burst save. Re-enabling it here releases
        // that handle exactly once.
        if (this.m_DisableThumbUpdateHandle != null && this.m_ThumbnailImageManager != null) {
            this.m_ThumbnailImageManager.enableAutoUpdate(this.m_DisableThumbUpdateHandle);
            this.m_DisableThumbUpdateHandle = null;
        }

        // Resume dual lens service
        if (this.m_DualLensServiceSuspensionHandle != null) {
            this.m_DualLensServiceManager.resumeDualLensService(this.m_DualLensServiceSuspensionHandle);
            this.m_DualLensServiceSuspensionHandle = null;
        }

        // Auto Review
        if (this.m_UI != null) {
            // In auto burst the UI notice waits for the driver's completion. If it has already
            // arrived, the notice goes out now. Otherwise 10012 is posted with a 2000 ms delay and
            // the current capture handle as a fallback.
            if(useAutoBurst()){
                if(m_IfGotHTCCallback) {
                    this.sendMessage(this.m_UI, 10001, count.intValue(), 0, new Object[] { handle, bucketID, this.m_LastSavedImageFilePath, m_Orientation});
                } else {
                    this.sendMessage(this,10012,0,0,this.m_CaptureHandle,2000L,true);
                }
            } else {
                this.sendMessage(this.m_UI, 10001, count.intValue(), 0, new Object[] { handle, bucketID, this.m_LastSavedImageFilePath, m_Orientation});
            }
        }
        else {
            LOG.E(TAG, "onPhotoSaveCompleted() - No UI to notify");
        }
    }

    @Override
    public void onPictureTaken(byte[] jpegData, CameraController controller) {
        // Stop timeout timer
        if (this.m_JpegIndex < this.m_JpegTimeoutTimerHandles.size()) {
            if (this.m_TimeoutController != null) {
                this.m_TimeoutController.stopTimer(this.m_JpegTimeoutTimerHandles.get(this.m_JpegIndex));
            }
        }
        else {
            LOG.E(TAG, "onPictureTaken() - JPEG index is " + this.m_JpegIndex + ", but there is no timeout timer");
        }

        // Check index
        if (this.m_ShutterIndex <= this.m_JpegIndex) {
            if (DisplayDevice.isMTKPlatform()){
                LOG.V(TAG, "onPictureTaken() - Current capture state is " + this.m_CaptureState + ", drop extra picture");
            }
            else {
                LOG.E(TAG, "onPictureTaken() - Shutter call-back[" + this.m_JpegIndex + "] is missing");
                this.onJpegCallbackTimeout(this.m_JpegIndex);
            }
        }
        else {
            // Check capture state
            switch (this.m_CaptureState)
            {
                case Capturing:
                case Stopping:
                    // Frames beyond the last requested index are dropped without advancing
                    // m_JpegIndex.
                    if(this.m_JpegIndex > this.m_TakePictureIndex){
                        LOG.W(TAG, "onPictureTaken() - Current capture state is " + this.m_CaptureState + ", drop picture m_JpegIndex:" + this.m_JpegIndex + ",m_TakePictureIndex:" + this.m_TakePictureIndex);
                        break;
                    }
                    this.raiseEvent(EVENT_JPEG_RECEIVED, new DriverCallBackEventArgs(DriverCallBackEventArgs.DriverCallBackType.onPictureTaken));
                    // Error code 1 marks driver data, so the interval is measured. m_JpegIndex
                    // advances only after the frame is fully handled.
                    this.onPictureTaken(this.m_JpegIndex, jpegData, controller, 1);
                    this.m_JpegIndex++;
                    break;

                default:
                    LOG.W(TAG, "onPictureTaken() - Current capture state is " + this.m_CaptureState + ", drop picture");
                    break;
            }
        }
    }

    /**
     * Decides, for one frame or a synthetic failure, whether the burst continues. It creates and
     * queues the save task, applies writer-queue back-pressure, requests the next picture and,
     * when stopping, runs the end-of-session clean-up. The error code bits select failure
     * handling, and most early returns leave the session waiting for pending frames.
     */
    private void onPictureTaken(int jpegIndex, byte[] jpegData, CameraController controller, int errorCode) {
        // Check parameters
        LOG.V(TAG, "JPEG call-back [", jpegIndex, "]");
        // Bit 2: JPEG call-back timed out or failed
        boolean dispatchSkipped = (errorCode & 2) != 0;
        // Bit 1: JPEG data came from the driver, measure capture interval
        if ((errorCode & 1) != 0)
        {
            // The interval is measured from m_StartTime, which takePicture and takeNextPicture set
            // just before each request.
            m_CaptureInterval = (int) (System.nanoTime() - m_StartTime);
            m_TotalCaptureInterval += m_CaptureInterval;
            // The log shows the average over the frames so far. For example, a total of
            // 1,500,000,000 ns at jpegIndex 4 gives 1500 ms divided by 5, which is 300 ms.
            LOG.W(TAG, "onPictureTaken() - Average capture interval = " + (m_TotalCaptureInterval / 1000000L) / (jpegIndex + 1) + " ms");
        }

        boolean needSavePicture = false;
        boolean canCapture = false;

        CameraThread cameraThread = this.getCameraThread();
        // Check capture state
        if (this.m_CaptureState == CaptureState.Capturing) {
            // Check if capture UI has been pressed
            if(this.m_BurstMode == 2){
                // Mode 2 takes its fixed count even if the button is released. The other modes
                // continue only while the UI reports it can capture, and never without a linked
                // UI.
                canCapture = true;
            }
            else{
                canCapture = (this.m_UI != null) ? this.m_UI.canCapture() : false;
            }
        }

        // Check JPEG data
        if (canCapture) {
            if (jpegData != null && jpegData.length != 0) {
                // The counter has not yet been incremented for this frame. With a limit of 20,
                // counter 19 is the twentieth frame, which is kept but ends the burst.
                if (this.m_ContinuousBurstImageCounter >= m_MaxPictureCount - 1)
                {
                    LOG.W(TAG, "onPictureTaken() - This is the " + m_MaxPictureCount + " picture, stop capturing");
                    canCapture = false;
                }
            }
            else {
                LOG.W(TAG, "onPictureTaken() - No memory for JPEG RAW data, stop capturing");
                canCapture = false;
            }
        }
        else {
            if (jpegData == null || jpegData.length == 0) {
                LOG.W(TAG, "onPictureTaken() - No memory for JPEG RAW data");
            }
        }

        // Change capture mode back to 1-shot if user released capture button
        switch (this.m_BurstMode) {
        case 0:    // Undefined
            if (canCapture) {
                if (this.m_IsFirstPicture) {
                    LOG.W(TAG, "onPictureTaken() - Burst mode is undefined, handle JPEG raw data later.");
                    // The first frame of an undefined mode is held unsaved. The method returns
                    // before any save, timer or request, and onBurstModeChanged replays it when
                    // the mode arrives.
                    this.m_FirstJpegRawData = jpegData;
                    this.m_GotFirstPicture = true;
                    return;
                }
                LOG.E(TAG, "onPictureTaken() - Burst mode is undefined, but this is not the first picture.");
            }
            break;

        case 1:    // 1-shot
            // Take 1 picture and then stop
            LOG.W(TAG, "onPictureTaken() - Burst mode is 1-shot, stop taking picture.");
            canCapture = false;
            if (!this.m_IsFirstPicture) {
                LOG.E(TAG, "onPictureTaken() - Burst mode is 1-shot, but this is not the first picture.");
            }
            break;

        case 2:    // 5-shots
            if (canCapture) {
                // Take 5 pictures
                if (jpegIndex == 4) {
                    LOG.W(TAG, "onPictureTaken() - Burst mode is 5-shots, stop taking picture.");
                    canCapture = false;
                }
                else if (jpegIndex > 4) {
                    LOG.E(TAG, "onPictureTaken() - Burst mode is 5-shots, but we have taken more than 5 pictures.");
                    canCapture = false;
                }
                else {
                    // Mitigate banding
                    LOG.W(TAG, "onPictureTaken() - Start preview again");
                    controller = this.getCameraController();
                    if (controller != null) {
                        controller.startPreview();
                    }
                    else {
                        LOG.E(TAG, "onPictureTaken() - No camera controller");
                    }
                }
            }
            break;

        case 3:
            break;
        }
        // Find available directory counters
        if (jpegIndex == 0) {                      // First call-back we make sure the storage is available.
            // Counters are searched only at the first frame of a real burst. That means not
            // 1-shot, and either continuing or with a second request already issued. A failed
            // search ends the burst.
            if (this.m_BurstMode != 1 && (canCapture || (jpegIndex != this.m_TakePictureIndex))) {
                if (!this.findNextDirectoryCounters()) {
                    LOG.E(TAG, "onPictureTaken() - Cannot find available directory counters, stop capturing");
                    canCapture = false;
                }
            }
        }

        // Save to storage
        SaveImageTask saveImageTask = null;
        if (jpegData != null) {
            // A lone first frame that ends the session in a non-1-shot mode fails all three tests
            // and is saved as a normal image. For example: index 0, canCapture false and
            // m_TakePictureIndex 0. Any later frame, or one that continues, is a burst frame.
            if (this.m_BurstMode != 1 && (jpegIndex != 0 || canCapture || jpegIndex != this.m_TakePictureIndex)) {
                if (this.m_ContinuousBurstImageCounter < this.m_MaxPictureCount)
                {
                    LOG.W(TAG,"onPictureTaken() - m_ContinuousBurstImageCounter :" + this.m_ContinuousBurstImageCounter);

                    // Stopping with this being the last requested frame makes it the last media.
                    // Stopping with more frames pending makes it last only if it used the final
                    // slot. For example, counter 19 with a limit of 20 is true.
                    boolean isLastMedia = canCapture ? false : jpegIndex == this.m_TakePictureIndex ? true : this.m_ContinuousBurstImageCounter == this.m_MaxPictureCount - 1;

                    saveImageTask = new SaveBurstImageTask(this, this.m_CaptureHandle, this.m_ContinuousBurstImageCounter, jpegData, isLastMedia);

                    // Disable auto thumbnail image update to minimize delay during take consecutive pictures
                    if(this.m_DisableThumbUpdateHandle == null && this.m_ThumbnailImageManager != null){
                        // The disable handle is taken once per session and released in
                        // onPhotoSaveCompleted.
                        this.m_DisableThumbUpdateHandle = this.m_ThumbnailImageManager.disableAutoUpdate();
                    }
                }
                else {
                    // Frames past the limit still advance the counter. For example, counter 21
                    // with a limit of 20 logs a drop count of 2.
                    LOG.W(TAG, "onPictureTaken() - Drop this index :" + this.m_ContinuousBurstImageCounter + ",Drop count:" + (m_ContinuousBurstImageCounter - m_MaxPictureCount + 1));
                    canCapture = false;
                }
                this.m_ContinuousBurstImageCounter++;
            }
            else { // Single picture is saved as a normal image
                saveImageTask = new SaveImageTask(cameraThread, this.m_CaptureHandle, jpegData);
                if (this.m_PhotoSize != null) {
                    saveImageTask.imageWidth = this.m_PhotoSize.width;
                    saveImageTask.imageHeight = this.m_PhotoSize.height;
                }
            }
        }

        if(canCapture){
            // Drop pictures when the file writer queue is nearly full
            IMediaFileWriter fileWriter = this.<IMediaFileWriter>getCameraThreadComponent(IMediaFileWriter.class);
            if(fileWriter != null){
                long queueCapacity = fileWriter.getMediaQueueCapacity();
                long queueSize = fileWriter.getMediaQueueSize();
                // The ratio is queue fullness. A capacity of 0 with an empty queue gives NaN,
                // which fails both checks and lands in the last branch.
                double availableRatio = ((double) queueSize / queueCapacity);
                LOG.V(TAG, "onPictureTaken() - File buffer : " + queueSize + "/" + queueCapacity + " (" + ((int) (availableRatio * 10000)) / 100.0 + "%)");

                // At 95% full or more the new frame is discarded every time. Eight such frames in
                // a row end the burst.
                if (availableRatio >= 0.95f) {
                    this.m_DropState = DropState.ContinuousDropping;
                    needSavePicture = true;
                    this.m_ContDroppingCounter ++;
                    LOG.W(TAG, "onPictureTaken() - Drop previous save task, DropState: Continuous("+this.m_ContDroppingCounter+")");
                    if(this.m_ContDroppingCounter >= 8)
                    {
                        canCapture = false;
                        LOG.W(TAG, "onPictureTaken() - Reach maximum continuous dropping limitation(8), stop capturing");
                    }
                } else if (availableRatio >= 0.8f) {
                    this.m_ContDroppingCounter = 0;
                    if(this.m_DropState != DropState.Dropped){
                        this.m_DropState = DropState.Dropped;
                        needSavePicture = true;
                        LOG.W(TAG, "onPictureTaken() - Drop current save task");
                    }else
                    {
                        this.m_DropState = DropState.Dropping;
                        LOG.W(TAG, "onPictureTaken() - Save current save task due to previous was dropped");
                    }

                } else {
                    this.m_DropState = DropState.Unavailable;
                    this.m_ContDroppingCounter = 0;
                }

                // needSavePicture marks the new task for discarding. Its raw data is cleared and
                // the counter rolled back, so the next frame reuses the same burst index and file
                // name number.
                if(needSavePicture) {
                    if (saveImageTask != null) {
                        saveImageTask.clearJpegRawData();
                        saveImageTask = null;
                    }
                    this.m_ContinuousBurstImageCounter--;
                }
            }
            else{
                LOG.E(TAG, "onPictureTaken() - fileWriter is null");
            }
        }

        if(canCapture){
            if (jpegIndex == 0) {
                IMediaFileWriter fileWriter = this.<IMediaFileWriter>getCameraThreadComponent(IMediaFileWriter.class);
                if (fileWriter != null) {
                    // Any previous suspension is closed before a new one is taken, so only one
                    // suspension is open per session.
                    this.m_MediaStoreUpdateSuspendHandleRef.closeHandle();
                    this.m_MediaStoreUpdateSuspendHandleRef = new CloseableHandleReference(fileWriter.suspendUpdatingMediaStore());
                }
                else {
                    LOG.E(TAG, "onPictureTaken() - No IMediaFileWriter interface");
                }

                // Read Orientation for auto-review use
                this.m_Orientation = ImageUtility.getJpegImageOrientation(jpegData);

                // Suspend dual lens service before save photo to storage
                if (this.m_DualLensServiceManager != null) {
                    this.m_DualLensServiceSuspensionHandle = this.m_DualLensServiceManager.suspendDualLensService();
                }
            }
        }

        // A held task is saved now unless the new frame was discarded. With no new task and no
        // discard, it is the last frame, so it is flagged as last media.
        if(m_PreviousSaveImageTask != null) {
            if (saveImageTask == null && !needSavePicture) {
                m_PreviousSaveImageTask.isLastMedia = true;
            }

            if(!needSavePicture) {
                cameraThread.saveImage(m_PreviousSaveImageTask);
                m_PreviousSaveImageTask = null;
                LOG.V(TAG, "onPictureTaken() - Continuous Burst [" + m_ContinuousBurstImageCounter +"]");
            }
            else if(!canCapture && needSavePicture)
            {
                m_PreviousSaveImageTask.isLastMedia = true;
                cameraThread.saveImage(m_PreviousSaveImageTask);
                m_PreviousSaveImageTask = null;
                LOG.V(TAG, "onPictureTaken() - Continuous Burst [" + m_ContinuousBurstImageCounter +"]");
            }
        }
        if (saveImageTask != null)
        {
            // A continuing burst holds the new task for the next call-back. An ending one saves it
            // at once.
            if (canCapture)
            {
                m_PreviousSaveImageTask = saveImageTask;
            }
            else
            cameraThread.saveImage(saveImageTask);
        }
        else
        {
            // Bit 4: capture cancelled
            if (!dispatchSkipped && (errorCode & 4) == 0)
            {
                // Failures are reported only for 1-shot or the first frame, and never for timeouts
                // or cancels. Later missing frames just end the burst.
                if ((this.m_BurstMode == 1) || (jpegIndex == 0))
                {
                    this.getCameraThread().captureFailedEvent.raise(this, new CaptureEventArgs(this.m_CaptureHandle, CaptureFailedReason.DriverFail));
                }
            }
        }

        // Start preview and Lock AE (for continuous)
        if(canCapture &&
                (( jpegIndex == 0 && !m_IsSecondPictureTaken)
                   || (DisplayDevice.isMTKPlatform() && !useAutoBurst()))){
            // Preview restarts after the first frame until a second picture is taken, and after
            // every frame on isMTKPlatform devices without auto burst. Failing to restart preview
            // ends the burst.
            LOG.V(TAG, "onPictureTaken() - Start preview");
            if (cameraThread.startPreviewSilently() != CameraPreviewStartResult.Successful) {
                LOG.E(TAG, "onPictureTaken() - Cannot start preview");
                canCapture = false;
            }
        }

        // Take next picture
        synchronized(this){
            // In auto burst only frame 0 requests the next picture, because later frames come from
            // the driver. On isNvidiaPlatform devices the second request is made elsewhere, so
            // none is made here once it was taken.
            if(canCapture && (!DisplayDevice.isNvidiaPlatform() || !m_IsSecondPictureTaken)
                            && (!this.useAutoBurst() || jpegIndex ==  0)) {
                if (!this.takeNextPicture(jpegIndex + 1)) {
                    LOG.E(TAG, "onPictureTaken() - Cannot take next picture, stop capturing");
                    canCapture = false;
                }
            }

            if(this.useAutoBurst()) {
                // In auto burst the timer for the next JPEG is started here, since takeNextPicture
                // skips it in that mode.
                if ((canCapture || (jpegIndex != m_TakePictureIndex && !DisplayDevice.isMTKPlatform())) && m_TimeoutController != null) {
                    Handle handle = m_TimeoutController.startTimer("JPEG [" + (jpegIndex + 1) + "]", 10000L, this.m_JpegCallbackTimeoutCallback, this, Integer.valueOf(jpegIndex + 1));
                    this.m_JpegTimeoutTimerHandles.add(handle);
                }
                // isMTKPlatform devices in auto burst call onShutter here after each frame except
                // the first, which advances the shutter and request indexes.
                if(canCapture && DisplayDevice.isMTKPlatform() && !this.m_IsFirstPicture)
                    this.onShutter();
            }

            if (!canCapture) {
                if (this.getCameraThread().isShutterSoundNeeded()){ 
                    // A lone first frame that never played a sound plays the single shot now. A
                    // playing loop is stopped, respecting its minimum length.
                    if (!this.m_IsShutterSoundPlayed && (jpegIndex == 0) && (jpegIndex == this.m_TakePictureIndex)) {
                        this.playShutterSound(false);
                    }
                    else if (this.m_IsShutterSoundPlayed) {
                        this.stopShutterSound();
                    }
                }

                if(this.m_CaptureState == CaptureState.Capturing){
                    // When more frames were requested than received, the state moves to Stopping
                    // and the method returns before clean-up. The last pending frame then runs the
                    // clean-up.
                    if(jpegIndex != this.m_TakePictureIndex) {
                        this.setCaptureState(CaptureState.Stopping);
                        LOG.W(TAG,"onPictureTaken() - Waiting for pending pictures");
                        LOG.W(TAG,"index:"+jpegIndex + ",m_TakePictureIndex:"+this.m_TakePictureIndex);
                        if(useAutoBurst()) {
                            CameraController cController = this.getCameraController();
                            if (cController != null) {
                                LOG.W(TAG, "onPictureTaken() - stop driver capturing. one shot");
                                cController.setCameraParameter("contiburst-state", "contiburst-done");
                                cController.doSetCameraParameters();
                                this.cancelContinuousShot(cController.getCamera());
                            }

                            if (m_UI != null && !m_IsSavingStartMsgSent) {
                                this.sendMessage(m_UI, 10000, this.m_TakePictureIndex+1, 0, m_CaptureHandle);
                                m_IsSavingStartMsgSent = true;
                            }
                        }
                        return;
                    } else if (!useAutoBurst() && this.m_PreviousSaveImageTask != null) {
                        LOG.V(TAG, "onPictureTaken() - Last Jpeg call-back, save last image task: ", this.m_PreviousSaveImageTask instanceof SaveBurstImageTask ? ((SaveBurstImageTask) this.m_PreviousSaveImageTask).index : 0);
                        this.m_PreviousSaveImageTask.isLastMedia = true;
                        cameraThread.saveImage(this.m_PreviousSaveImageTask);
                        this.m_PreviousSaveImageTask = null;
                    }
                }else if(this.m_CaptureState == CaptureState.Stopping){
                    // Without the cancel bit, clean-up waits until the last requested frame
                    // arrives. A cancel instead moves the request index down to this frame so
                    // clean-up runs now.
                    if((errorCode & 4) == 0) {
                        if (jpegIndex != this.m_TakePictureIndex) {
                            LOG.W(TAG, "onPictureTaken() Stopping - Waiting for pending pictures");
                            LOG.W(TAG, "index:" + jpegIndex + ",m_TakePictureIndex:" + this.m_TakePictureIndex);
                            return;
                        }
                    } else {
                        LOG.W(TAG, "onPictureTaken() - cancel taking picture - ignore jpeg call back");
                        this.m_TakePictureIndex = jpegIndex;
                    }
                }else {
                    LOG.E(TAG, "onPictureTaken() - Unexpected capture state : " + this.m_CaptureState);
                    return;
                }

                // Stop capturing and restore preview
                LOG.V(TAG, "onPictureTaken() - Stop capturing");


                // closeHandle returns the reference to keep, so the field is replaced rather than
                // reused.
                this.m_MediaStoreUpdateSuspendHandleRef = this.m_MediaStoreUpdateSuspendHandleRef.closeHandle();
                // A first-frame timeout or failure is passed to the camera thread's common timeout
                // handling instead of ending the take-picture phase here.
                if(dispatchSkipped && jpegIndex <= 0){
                cameraThread.handleCommonCallbackTimeout("JPEG [" + jpegIndex + "]");

                } else {
                    // When the driver was given more than one request in auto burst, the
                    // take-picture phase is ended by the completion notice or the 10012 timeout
                    // instead.
                    if(useAutoBurst() && m_TakePictureIndex != 0) {
                        LOG.V(TAG, "wait HTCCallback to endTakePicture m_TakePictureIndex:" + m_TakePictureIndex);
                    } else {
                        cameraThread.endTakePicture(this.m_CaptureHandle);
                    }

                    if (dispatchSkipped){
                        LOG.W(TAG, "onPictureTaken() - Close camera for recovering");
                        // A later frame that timed out or failed closes the camera after the
                        // take-picture phase ends.
                        cameraThread.closeCamera();
                    }
                }
                // A single frame never becomes a SaveBurstImageTask flagged for completion, so
                // save completion is reported here with a count of 1 or 0.
                if (jpegIndex == 0) {
                    if (saveImageTask != null) {
                        this.onPhotoSaveCompleted(this.m_CaptureHandle, 1, null);
                    }
                    else {
                        LOG.E(TAG, "onPictureTaken() - No photo to save");
                        this.onPhotoSaveCompleted(this.m_CaptureHandle, 0, null);
                    }
                }
                if(useAutoBurst()){
                    CameraController cController = this.getCameraController();
                    if(cController != null){
                        LOG.W(TAG, "onPictureTaken() - stop driver capturing");
                        cController.setCameraParameter("contiburst-state", "contiburst-done");
                        cController.doSetCameraParameters();
                        this.cancelContinuousShot(cController.getCamera());
                    }
                }

                // Restore flash mode
                if (this.m_OriginalFlashMode != null) {
                    // Restores the flash mode saved when mode 2 or the second mode-3 request
                    // turned the flash off.
                    cameraThread.setFlashMode(this.m_OriginalFlashMode);
                }

                // Abandon audio focus.
                if (cameraThread.isShutterSoundNeeded() && FeatureConfig.forceSutterSound()) {
                    if (this.mAudioManager != null) {
                        this.mAudioManager.abandonAudioFocus();
                    }
                }

                if (this.m_UI != null && !this.m_IsSavingStartMsgSent) {
                    this.sendMessage(this.m_UI, 10000, jpegIndex+1, 0, this.m_CaptureHandle);
                    this.m_IsSavingStartMsgSent = true;
                }

                // Auto burst with more than one request keeps the session handle and state until
                // the completion notice, which then sets Ready and clears the handle.
                if(!useAutoBurst() || m_TakePictureIndex == 0) {
                    this.setCaptureState(CaptureState.Ready);
                    this.m_CaptureHandle = null;
                }
            }
        }
        // Done
        this.m_IsFirstPicture = false;
    }

    @Override
    public void onShutter() {
        // Drop the shutter call-back if previous pictures have not been taken yet.
        if(useAutoBurst()) {
            // In auto burst a shutter more than one ahead of the requests is dropped without
            // advancing the index. For example, shutter 3 with request index 1 is ignored.
            if(m_ShutterIndex > m_TakePictureIndex + 1) {
                LOG.W(TAG, "Shutter call-back ["+m_ShutterIndex+ "] to drop picture m_TakePictureIndex:"+m_TakePictureIndex+ ",m_ShutterIndex:"+m_ShutterIndex);
                return;
            }
        }
        this.onShutter(this.m_ShutterIndex);
        this.m_ShutterIndex ++;
    }

    /**
     * Sends UI messages 10003 and 10010 for the first two shutters only, starts the first sound
     * for modes 1 and 3, and in some cases issues or stops the next request.
     */
    private void onShutter(int shutterIndex) {
        LOG.V(TAG, "Shutter call-back [", shutterIndex, "]");
        if (shutterIndex == 0) {
            this.sendMessage(this.m_UI, 10003);
        }
        else if (shutterIndex == 1) {
            this.sendMessage(this.m_UI, 10010);
        }

        if (this.getCameraThread().isShutterSoundNeeded()) {
            if (!this.m_IsShutterSoundPlayed && shutterIndex == 0) {
                switch (this.m_BurstMode)
                {
                case 1:
                    this.playShutterSound(false);
                    break;

                case 3:
                    this.playShutterSound(true);
                    break;

                default:
                    break;
                }
            }
        }

        int errorCode = 0;
        // On isNvidiaPlatform devices, or in auto burst from the third shutter on, each shutter
        // drives the next request instead of the JPEG call-back.
        if (DisplayDevice.isNvidiaPlatform() || (this.useAutoBurst() && shutterIndex > 1))
        {
            if (this.m_CaptureState == CaptureState.Capturing) {
                LOG.W(TAG, "onShutter() - Trying to take next picture for nVidia platform or Proto");
                // continue only in burst mode
                if(this.m_BurstMode != 3){
                    LOG.W(TAG, "onShutter() - Burst mode is " + this.m_BurstMode + ", no need to take next picture");
                    return; // no need for take next picture
                }
                // A released button ends this branch outside auto burst. In auto burst it falls
                // through so that the stop check below can tell the driver to finish.
                if(this.m_UI == null || !this.m_UI.canCapture()){
                    LOG.W(TAG, "onShutter() - canCapture() = false, no need to take next picture");
                    if (!useAutoBurst()) {
                        return; // no need for take next picture
                    }
                }
                if (this.m_ContinuousBurstImageCounter >= m_MaxPictureCount - 1 && !useAutoBurst()) { // for auto burst stop at jpeg call back
                    LOG.W(TAG, "onShutter() - Max picture count reached, no need to take next picture");
                    return; // no need for take next picture
                }

                if (shutterIndex == 0) {
                    LOG.V(TAG, "onShutter() - Start preview");
                    if (this.getCameraThread().startPreviewSilently() != CameraPreviewStartResult.Successful) {
                        LOG.E(TAG, "onShutter() - Cannot start preview");
                        return;
                    }
                }

                // In auto burst takeNextPicture only issues real driver calls for indexes below 2.
                // From the third shutter on, it mainly records the shutter index as the request
                // index, so requested and shutter counts stay equal.
                if (!this.takeNextPicture(useAutoBurst() ? shutterIndex : shutterIndex + 1)) {
                    errorCode = 1;      // Error.
                    LOG.E(TAG, "onShutter() - Cannot take next picture");
                }
            }
        }

        if(this.useAutoBurst()){
            LOG.V(TAG, "Proto ShutterIndex " + shutterIndex);

            // Auto burst stops at the limit, or in mode 3 after at least one JPEG when the button
            // is released. The driver is told the burst is done, but cancelContinuousShot is not
            // called here.
            if (this.m_ContinuousBurstImageCounter >= m_MaxPictureCount - 1 || (((this.m_UI == null || !this.m_UI.canCapture())) && 3== this.m_BurstMode && m_JpegIndex > 0)) {
                this.setCaptureState(CaptureState.Stopping);
                CameraController cController = this.getCameraController();
                if(cController != null){
                    LOG.W(TAG, "onShutter() - stop driver capturing");
                    cController.setCameraParameter("contiburst-state", "contiburst-done");
                    cController.doSetCameraParameters();
                }
                if(this.m_UI != null && !this.m_IsSavingStartMsgSent) {
                    this.sendMessage(this.m_UI, 10000, shutterIndex+1, 0, this.m_CaptureHandle);
                    this.m_IsSavingStartMsgSent = true;
                }
                // When the request failed and one JPEG is outstanding, a failed frame is fed in
                // with error code 2 to run the stop path, as onImageSaveFailed does.
                if(m_JpegIndex == this.m_TakePictureIndex+1 && errorCode == 1){
                    this.m_TakePictureIndex++;
                    this.onPictureTaken(this.m_JpegIndex, null, this.getCameraController(), 2);
                    LOG.W(TAG, "onShutter- onPictureTaken");
                    this.m_JpegIndex ++;
                }
            }
        }
    }

    /**
     * Thumbnails arriving after onPhotoSaveCompleted are discarded. The bitmap is recycled after
     * the call in every path, including the early return, so the manager gets it only for the
     * duration of the update.
     */
    private void onThumbnailImageCreated(MediaInfo mediaInfo, Bitmap thumbnailImage) {
        LOG.V(TAG, "onThumbnailImageCreated()");
        try {
            if (!m_IsSavingPhotos) {
                return;
            }

            // Update thumbnail image cache and UI
            if (this.m_ThumbnailImageManager != null) {
                this.m_ThumbnailImageManager.updateThumbnailImageDirectly(mediaInfo, thumbnailImage);
            }
            else {
                LOG.E(TAG, "onThumbnailImageCreated() - No IThumbnailImageManager interface");
            }
        }
        finally {
            if (thumbnailImage != null) {
                thumbnailImage.recycle();
            }
        }
    }

    /**
     * Plays shutter sound.
     *
     * @param loop
     *            True if loop back sound.
     */
    private void playShutterSound(boolean loop){
        LOG.V(TAG, "playShutterSound(",loop,")");

        // -1 loops forever
        int loopCount = loop ? -1 : 0;

        if (this.mAudioManager != null && this.m_ShutterSoundHandle != null) {
            this.m_ShutterSoundStartTime = SystemClock.elapsedRealtime();
            // With the self timer property set, no stream is played but the sound is still
            // recorded as played, so no other path starts it during this session.
            if (!this.getCameraActivity().getProperty(HTCCamera.PROPERTY_HAS_SELF_TIMER).booleanValue()) {
                this.m_ShutterSoundStreamHandle = this.mAudioManager.playInMemorySound(this.m_ShutterSoundHandle, loopCount, false);
            }

            // A one-shot sound keeps no stream handle, so stopShutterSound leaves it to finish on
            // its own.
            if (!loop) {
                this.m_ShutterSoundStreamHandle = null;
            }
            this.m_IsShutterSoundPlayed = true;
        }
        // Cancels the delayed 10002 fallback, so a sound played for any reason is not started a
        // second time.
        this.removeMessages(10002);
    }

    /**
     * Sets capture mode
     *
     * @param applyParams True if needs to apply params to camera.
     */
    private void setCaptureMode(boolean applyParams)
    {
        // On isMTKPlatform devices without auto burst the capture mode is left untouched.
        if (DisplayDevice.isMTKPlatform()){
            if(!useAutoBurst()){
                LOG.V(TAG, "setCaptureMode() - No need to set burst mode for MTK face beauty burst shots");
                return;
            }
        }

        // Applied once per session. onExited clears the flag and restores the single-shot mode.
        if (!this.m_IsCaptureModeChanged) {
            CameraController controller = this.getCameraController();
            if (controller != null) {
                LOG.V(TAG, "setCaptureMode() - Set capture mode to contiburst");
                // Drivers without capture-mode values get the burst scene mode. The others get a
                // capture-mode value: the one-shot contiburst variant plus the capturing state in
                // auto burst, or plain contiburst otherwise.
                if (controller.getStringCameraParameter("capture-mode-values") == null)
                {
                    controller.setSceneMode("burst");

                    if(this.useAutoBurst())
                        controller.setCameraParameter("contiburst-state", "contiburst-capturing");
                }
                else
                {
                    if(this.useAutoBurst()){
                        controller.setCameraParameter("capture-mode", "contiburst-one-shot");
                        controller.setCameraParameter("contiburst-state", "contiburst-capturing");
                    }
                    else{
                        controller.setCameraParameter("capture-mode", "contiburst");
                    }
                }
                if( DisplayDevice.isMTKPlatform()) {
                    // MTK continuous shot mode uses scene mode.
                    controller.setSceneMode("continuous-shot");
                    controller.setCameraParameter("cap-mode", "continuousshot");
                    controller.setCameraParameter("burst-num", 0x0fffffff);

                    Camera inCamera = controller.getCamera();
                    // Registers the reflected proxy as the driver's continuous-shot callback,
                    // which is how onContinuousShotDone is reached on these devices.
                    if(this.m_setContinuousShotCallback != null && m_BurstCallbackInstance != null && inCamera != null) {
                        try {
                            this.m_setContinuousShotCallback.invoke(inCamera, this.m_BurstCallbackInstance);
                        } catch (IllegalAccessException e) {
                            LOG.E(TAG, "setContinuousShotCallback() failed", e);
                        } catch (IllegalArgumentException e) {
                            LOG.E(TAG, "setContinuousShotCallback() failed", e);
                        } catch (InvocationTargetException e) {
                            LOG.E(TAG, "setContinuousShotCallback() failed", e);
                        }
                    }
                }
                // setupParamsBeforeTakingPicture passes false, while takeNextPicture and the
                // burst-always path in takePicture pass true.
                if (applyParams) {
                    controller.doSetCameraParameters();
                }
                this.m_IsCaptureModeChanged = true;
            }
            else {
                LOG.E(TAG, "setCaptureMode() - No camera controller to set capture mode");
            }
        }
    }
    final void setCaptureState(CaptureState state){
        LOG.V(TAG, "setCaptureState(", state,")");
        this.m_CaptureState = state;
    }

    /**
     * Runs from the camera thread's parameter event before each capture. Mode 0 applies the
     * current parameters, mode 2 switches to burst capture without applying, and other modes or a
     * non-entered component return false.
     */
    final boolean setupParamsBeforeTakingPicture(CameraController cameraController) {
        boolean succeeded = false;
        if (m_IsEntered) {
            switch(this.m_BurstMode){
            case 0:
                cameraController.doSetCameraParameters();
                break;

            case 2:
                this.setCaptureMode(false);
                break;

            default:
                return succeeded;
            }
            succeeded = true;
        }
        return succeeded;
    }
    /**
     * Stops the looping stream, if any, and always clears the start time.
     */
    private void stopShutterSound() {
        if (this.mAudioManager != null && this.m_ShutterSoundStreamHandle != null) {
            this.stopShutterSound(this.m_ShutterSoundStartTime != null ? this.m_ShutterSoundStartTime.longValue() : 0L, this.m_ShutterSoundStreamHandle);
            this.m_ShutterSoundStreamHandle = null;
        }
        this.m_ShutterSoundStartTime = null;
    }

    /**
     * Stops shutter sound.
     *
     * @param startTime
     *            Start time of shutter sound.
     * @param stream
     *            Stream ID of shutter sound.
     */
    private void stopShutterSound(long startTime, Handle stream) {
        LOG.V(TAG, "stopShutterSound(", startTime, ", ", stream != null ? stream.name : "null", ")");

        // Callers check mAudioManager for null first, since it is used below without a check.
        if (startTime > 0)
        {
            // The minimum play length doubles with forced shutter sound and a wired headset. For
            // example, with a length of 300 and a start 120 ms ago, the stop is posted as 10003
            // after 180 ms.
            final long SHUTTER_SOUND_MAX_LENGTH = SHUTTER_SOUND_LENGTH * (FeatureConfig.forceSutterSound() && mAudioManager.isWiredHeadsetOn() ? 2 : 1);
            long sound_length = SystemClock.elapsedRealtime() - startTime;
            long stopDelay = SHUTTER_SOUND_MAX_LENGTH - sound_length;
            if (stopDelay > 0) {
                LOG.W(TAG,"stopShutterSound() - Stop shutter sound after " + stopDelay + " ms");
                // Send delay message with stream handle
                this.sendMessage(this, 10003, 0, 0, new Object[] {
                    Long.valueOf(startTime),
                    stream,
                    }, stopDelay);
                return;
            }
        }
        // Reached when no start time is known or the minimum length has already passed.
        this.mAudioManager.stopInMemorySound(stream);
    }

    /**
     * Takes next picture.
     *
     * @param jpegIndex
     *            Picture index.
     * @return If successful, return the value true; otherwise, return the value false.
     */
    private boolean takeNextPicture(int jpegIndex)
    {
        // Runs under the activity's preview resource lock and fails at once when preview resources
        // are unavailable.
        Handle handle = null;
        synchronized (this.getCameraActivity().getPreviewResourceLock())
        {
        // Check preview status
        if (!this.getCameraActivity().isPreviewResourceReady())
        {
            LOG.E(TAG, "takeNextPicture() - Preview resource is unavailable");
            return false;
        }
        CameraThread cCameraThread = this.getCameraThread();

        // Set capture mode to continuous shooting for 2nd picture if needed.
        if (this.m_IsEntered && jpegIndex == 1)
        {
            this.setCaptureMode(true);

            // Turn off flash for burst-mode.
            if (this.m_BurstMode == 3)
            {
                this.m_OriginalFlashMode = cCameraThread.flashMode.getValue();
                cCameraThread.setFlashMode(FlashMode.Off);
            }
        }

        // Play shutter sound.
        if (cCameraThread.isShutterSoundNeeded())
        {
            switch (this.m_BurstMode)
            {
            case 2:
                this.playShutterSound(false);
                break;
            case 3:
                // Mode 2 plays a single sound per request, while mode 3 starts the loop at the
                // second request unless a sound already played.
                if ((jpegIndex == 1) && !this.m_IsShutterSoundPlayed)
                {
                    this.playShutterSound(true);
                }
                break;
            }
        }

        if (this.m_BurstMode == 3 && (jpegIndex == 1))
        {
            m_ContDroppingCounter = 0;
            m_DropState = DropState.Unavailable;

            CameraController cc = this.getCameraController();

            // Only drivers that list capture-mode values get a burst type. A limit of exactly 20
            // selects "limit-20", and any other limit selects "unlimited".
            if (cc.getStringCameraParameter("capture-mode-values") != null)
            {
                if (m_MaxPictureCount == 20)
                {
                    LOG.V(TAG,"Set continuous burst type to limit-20");
                    cc.setCameraParameter("contiburst-type", "limit-20");
                }
                else
                {
                    LOG.V(TAG,"Set continuous burst type to unlimited");
                    cc.setCameraParameter("contiburst-type", "unlimited");
                }
                cc.doSetCameraParameters();
            }
        }

        if(jpegIndex == 1)
            this.m_IsSecondPictureTaken = true;

        // Start JPEG call-back timeout timer
        if (m_TimeoutController != null && !useAutoBurst()) {
            handle = this.m_TimeoutController.startTimer("JPEG [" + jpegIndex + "]", 10000L, this.m_JpegCallbackTimeoutCallback, this, Integer.valueOf(jpegIndex));
            this.m_JpegTimeoutTimerHandles.add(handle);
        }

        // Take picture
        this.m_StartTime = System.nanoTime();

        // Sleep to keep the requested burst FPS
        if(this.getBurstFPS() > 0){
            long deltaTime = (1000/(this.getBurstFPS()) * (jpegIndex));
            deltaTime = deltaTime - (this.m_TotalCaptureInterval / 1000000L);
            if(deltaTime > 0){
                try{
                    LOG.V(TAG, "Sleep:" + deltaTime);
                    Thread.sleep(deltaTime);
                } catch (InterruptedException e) {

                }
            }
        }
            LOG.V(TAG, "Take picture [", jpegIndex, "]");

            try {
                if(this.useAutoBurst()) {
                    // In auto burst index 1 is the only request issued here. Index 0 comes from
                    // takePicture, and later frames come from the driver.
                    if (jpegIndex < 2) {      //only take first two
                        this.getCameraController().takePicture(this, null, this);
                        LOG.V(TAG, "Proto takePicture()" + jpegIndex);
                    } else
                        LOG.V(TAG, "Proto NextPicture()" + jpegIndex);
                }else {
                    if (jpegIndex == 1) {
                        // Review is turned off before the second request, so the driver does not
                        // stop for review between frames.
                        this.getCameraController().disableReview();
                    }
                    this.getCameraController().takePicture(this, null, this);
                }
                // Keep picture index
                m_TakePictureIndex = jpegIndex;
            } catch (Throwable e) {
                LOG.E(TAG, "takeNextPicture() - Cannot take picture [" + jpegIndex + "]", e);
                if (m_TimeoutController != null) {
                    m_TimeoutController.stopTimer(handle);
                    m_JpegTimeoutTimerHandles.remove(handle);
                }
                return false;
        }

        return true;
        }
    }
    private final CameraController.PictureCallback m_PostviewCallback = new CameraController.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, CameraController controller) {
            // Wraps the postview data with the current preview format and size and raises
            // EVENT_POSTVIEW_RECEIVED. The args object is recycled right after, so handlers should
            // copy what they need during the event.
            int previewFormat = controller.getPreviewFormat();
            Camera.Size previewSize = controller.getPreviewSizeParameter();
            ImageEventArgs e = ImageEventArgs.obtain(previewFormat, data, previewSize.width, previewSize.height);
            ContinuousBurstController.this.raiseEvent(EVENT_POSTVIEW_RECEIVED, e);
            e.recycle();
        }
    };

    /**
     * Starts taking picture.
     *
     * @see com.htc.camera.IPhotoCaptureHandler#takePicture(CaptureHandle, CameraController)
     */
    @Override
    public boolean takePicture(CaptureHandle captureHandle, CameraController cameraController) {
        // Returns false before entry, without touching any state. Otherwise it resets the session,
        // issues request 0 and returns true, or rethrows the driver's exception.
        if (!this.m_IsEntered){
            return false;
        }
        CameraThread cCameraThread = this.getCameraThread();

        // Request audio focus if shutter sound is needed.
        if (cCameraThread.isShutterSoundNeeded() && FeatureConfig.forceSutterSound()) {
            if (this.mAudioManager != null) {
                this.mAudioManager.requestAudioFocus();
            }
        }

        // Get interface
        if (this.m_ThumbnailImageManager == null) {
            this.m_ThumbnailImageManager = this.<ThumbnailMediaManager>getCameraThreadComponent(ThumbnailMediaManager.class);
            if (this.m_ThumbnailImageManager == null) {
                LOG.W(TAG, "takePicture() - Cannot find IThumbnailImageManager interface");
            }
        }
        if(m_ResolutionManager != null){
            Resolution photoResolution = m_ResolutionManager.photoResolution.getValue();
            if (photoResolution != null) {
                // Portrait rotation swaps the resolution. For example, 4000 by 3000 becomes a
                // photo size of 3000 by 4000.
                if (cCameraThread.captureRotation.getValue().isPortrait()) {
                    this.m_PhotoSize = new Size(photoResolution.getHeight(), photoResolution.getWidth());
                }
                else{
                    this.m_PhotoSize = new Size(photoResolution.getWidth(), photoResolution.getHeight());
                }
            }
            else {
                LOG.E(TAG, "takePicture() - No photo resolution");
                this.m_PhotoSize = null;
            }
        }else{
            LOG.E(TAG, "takePicture() - No ICaptureResolutionManager interface");
            this.m_PhotoSize = null;
        }

        // Every per-session index, flag and tally is reset here, so nothing from a previous burst
        // affects this one.
        this.m_IsFirstPicture = true;
        this.m_GotFirstPicture = false;
        this.m_TotalCaptureInterval = 0;
        this.m_IsShutterSoundPlayed = false;
        this.m_IsSavingPhotos = true;
        this.m_OriginalFlashMode = null;
        this.m_IsSecondPictureTaken = false;
        this.m_TakePictureIndex = 0;
        this.m_ShutterIndex = 0;
        this.m_JpegIndex = 0;
        this.m_BucketId = "";
        this.m_IfGotHTCCallback = false;

        this.m_JpegTimeoutTimerHandles.clear();

        this.m_CaptureHandle = captureHandle;
        this.m_DropState = DropState.Unavailable;
        this.m_ContinuousBurstImageCounter = 0;
        this.m_IsSavingStartMsgSent = false;
        this.m_LastSavedImageFilePath = null;
        this.m_SavedBurstImageCount = 0;

        this.setCaptureState(CaptureState.Capturing);

        // Check UI
        if((this.m_BurstMode != 1) && (this.m_UI != null)) {
            if (!this.m_UI.canCapture()) {
                LOG.W(TAG, "takePicture() - Change to 1-shot mode because capture button was released");
                this.onBurstModeChanged(1);
            }
        }

        // Turn off flash
        if (this.m_BurstMode == 2) {
            this.m_OriginalFlashMode = cCameraThread.flashMode.getValue();
            cCameraThread.setFlashMode(FlashMode.Off);
        }

        // Play shutter sound
        if (cCameraThread.isShutterSoundNeeded()) {
            // Mode 2 plays its sound now. The other modes post 10002 after m_ShutterSoundDelay as
            // a fallback in case no shutter call-back starts the sound first.
            if (this.m_BurstMode == 2) {
                // Shutter sound immediately.
                this.playShutterSound(false);
            }
        // sending a delay message to play sound
        else {
                this.sendMessage(this, 10002, m_ShutterSoundDelay, true);
            }
        }

        // Start JPEG call-back timeout timer
        if (this.m_TimeoutController != null) {
            // The timer for index 0 is the first entry in the handle list, matching m_JpegIndex 0.
            Handle handle = this.m_TimeoutController.startTimer("JPEG [0]", 10000L, this.m_JpegCallbackTimeoutCallback, this, Integer.valueOf(0));
            this.m_JpegTimeoutTimerHandles.add(handle);
        }

        // Read the contiburst capture mode from camera parameters.
        String capture_mode = cameraController.getStringCameraParameter("burst-always");
        // When the driver reports "burst-always", the burst capture mode is set and applied before
        // the first request.
        if ((capture_mode != null) && (capture_mode.equals("true"))) {
            LOG.V(TAG, "takePicture() - burst always is true");
            this.setCaptureMode(true);
        }
        else {
            LOG.V(TAG, "takePicture() - burst always is false");
        }

        LOG.V(TAG, "Take picture [0]");
        try {
            // Calculate take interval
            m_StartTime = System.nanoTime();
            // A postview callback is passed only when the activity needs the action screen.
            cameraController.takePicture(this, null, this.getCameraActivity().needsActionScreen() ? this.m_PostviewCallback : null, this);
        } catch (Throwable e) {
            // Stop timeout timer.

            if (this.m_TimeoutController != null) {
                // On failure the index 0 timer is stopped and the list cleared before the
                // exception propagates to the camera thread.
                this.m_TimeoutController.stopTimer(this.m_JpegTimeoutTimerHandles.get(0));
                this.m_JpegTimeoutTimerHandles.clear();
            }
            throw e;
        }
        return true;
    }

    private boolean useAutoBurst() {
        // True only in the Auto support mode, and not when the make-up feature is enabled on
        // isMTKPlatform devices.
        return (this.m_MakeUpController == null || !this.m_MakeUpController.isMakeUpEnabled.getValue() || !DisplayDevice.isMTKPlatform()) && this.mContiBurstSupportMode == CameraController.ContiBurstSupportMode.Auto;
    }

    @Override
    public boolean cancelTakingPicture(CaptureHandle handle, CameraController controller) {
        // Check handle
        if (handle != null) {
            if (handle != this.m_CaptureHandle) {
                LOG.E(TAG, "handle is not equal , handle = " + handle.name);
                return false;
            }
            // Check state
            if (this.m_CaptureState != CaptureState.Capturing) {
                LOG.W(TAG, "cancelTakingPicture() - Capture state is " + this.m_CaptureState);
                return false;
            }

            LOG.W(TAG, "cancelTakingPicture()");
            if (m_TimeoutController != null && !this.m_JpegTimeoutTimerHandles.isEmpty()) {
                // Stop all timers
                for (int i=this.m_JpegTimeoutTimerHandles.size()-1; i>=0; i--) {
                    LOG.V(TAG,"stopTimer ["+i+"]");
                    m_TimeoutController.stopTimer(this.m_JpegTimeoutTimerHandles.get(i));
                }
                this.m_JpegTimeoutTimerHandles.clear();
            }
            // Back to state : Stop
            this.setCaptureState(CaptureState.Stopping);

            // Start process last imgtask
            this.onPictureTaken(this.m_JpegIndex, null, controller, 4);
            return true;
        }
        return false;
    }

    /**
     * Shared with SaveBurstImageTask and handleAsyncMessage, and always accessed under its own
     * lock.
     */
    private final Set<SaveBurstImageTask> m_SavedImageTasks = new HashSet<SaveBurstImageTask>();    // More than 1 task was finished in the same time.

    /**
     * Delay in milliseconds before the fallback shutter sound. It can be changed by message 10013.
     */
    private int                   m_ShutterSoundDelay                     = 400;

    /**
     * Capture state.
     */
    enum CaptureState {
        Unavailable,                    // Failed or stopped.
        Ready,                          // Ready to capture.
        Capturing,                      // Capturing pictures.
        Stopping,                       // Waiting for pending JPEG call-backs.
    }

    private final TimerControllerBase.TimerCallback m_JpegCallbackTimeoutCallback = new TimerControllerBase.TimerCallback() {
        @Override
        public void onTimeout(Handle handle, String name, long timeout, long startTime, Object userData) {
            // userData is the Integer JPEG index given when the timer was started, so the timeout
            // reports the frame it was armed for.
            ContinuousBurstController.this.onJpegCallbackTimeout(((Integer) userData).intValue());
        }
    };
}
