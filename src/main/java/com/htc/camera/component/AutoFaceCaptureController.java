/*
 * Runs a smile- or face-triggered selfie capture on the camera thread. takePicture takes the first
 * picture. In continuous burst mode, further shots come from later takePicture calls and from
 * MSG_TAKE_NEXT_PICTURE, both of which go through takeNextPicture. Three indexes track progress:
 * m_TakePictureIndex is the last shot issued, m_ShutterIndex the next shutter callback and
 * m_JpegIndex the next JPEG callback, and a new shot starts only when the shutter and JPEG counts
 * match. Every JPEG goes through the private onPictureTaken, which decides whether capture
 * continues, builds single or burst save tasks, drops tasks when the file writer's queue fills up
 * and, at the end, restores flash, releases suspensions and notifies the UI. SaveBurstImageTask
 * writes the burst files and posts its results back to this controller's message handlers, while
 * timeouts and cancellation force the Stopping state and replay the JPEG path with no data.
 */
package com.htc.camera.component;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Message;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraPreviewStartResult;
import com.htc.camera.CameraParamsSetupEventArgs;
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
import com.htc.camera.IAudioManager;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IPhotoCaptureHandler;
import com.htc.camera.LOG;
import com.htc.camera.MediaProvider;
import com.htc.camera.R;
import com.htc.camera.Reference;
import com.htc.camera.Resolution;
import com.htc.camera.TakingPictureState;
import com.htc.camera.ThumbnailMediaManager;
import com.htc.camera.duallens.DualLensService;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.effect.SceneControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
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
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Implements the camera picture and shutter callbacks itself, so one instance receives every
 * shutter and JPEG of the captures it starts.
 */
public final class AutoFaceCaptureController extends AsyncCameraThreadComponent implements CameraController.PictureCallback, CameraController.ShutterCallback, IPhotoCaptureHandler
{
    /**
     * Values of m_SelfieMode. With 1 the first JPEG is saved as an ordinary single photo and
     * capture stops. With 3 the JPEGs become numbered SaveBurstImageTasks. With 0 the mode is not
     * yet known, so the first continuing JPEG is parked in m_FirstJpegRawData until
     * onBurstModeChanged replays it.
     */
    private static final int BURST_MODE_1SHOT = 1;
    private static final int BURST_MODE_CONTINUOUS = 3;
    private static final int BURST_MODE_UNDEFINED = 0;
    /**
     * Wait passed to the per-shot JPEG timer started in takePicture and takeNextPicture; when it
     * runs out, onJpegCallbackTimeout moves a running capture to Stopping.
     */
    private static final int JPEG_TIMEOUT = 10000;
    /**
     * Limit on m_ContDroppingCounter, which grows by one for each continuing JPEG that finds the
     * writer queue at 95% or more. The counter is reset when the queue is between 80% and 95% full
     * or when shot 1 of a continuous burst starts. Reaching 8 stops the capture.
     */
    private static final int MAX_CONTINUOUS_DROP_COUNT = 8;
    /**
     * Shared DCF naming information, used both to find the next counters and to build the
     * directory names of all burst images.
     */
    private static final DCFInfo m_DcfInfo = DCFInfo.DEFAULT;

    /**
     * Buffer pressure after the last continuing JPEG. Unavailable means below 80% queue use.
     * Dropped means the current task was discarded at 80–95%. Dropping means the task was kept
     * because the previous one was dropped. ContinuousDropping means 95% or more. Under steady
     * 80–95% use, every other image is therefore dropped.
     */
    private enum DropState
    {
        Unavailable,
        Dropping,
        Dropped,
        ContinuousDropping
    }

    /**
     * Lifecycle of a capture sequence. Unavailable while not entered, Ready between sequences,
     * Capturing while shots continue, and Stopping while outstanding JPEGs are awaited after a
     * stop request, timeout, cancel or save failure.
     */
    enum CaptureState
    {
        Unavailable, Ready, Capturing, Stopping
    }
	
    private IAudioManager mAudioManager;
    /**
     * Set from MSG_UPDATE_SHUTTER_ENABLE_STATE; the shutter sound plays only when both this flag
     * and the camera thread ask for it.
     */
    private boolean mNeedPlayShutter;
    /**
     * Burst images counted in this sequence. The value becomes each SaveBurstImageTask index, is
     * checked against m_MaxPictureCount, and is decremented when a task is dropped for buffer
     * space, so the next image reuses the index.
     */
    private int m_AutoFaceCaptureImageCounter;
    /**
     * Handle of the running sequence. takePicture sets it, onPictureTaken clears it when the
     * sequence ends, and cancelTakingPicture requires the caller's handle to be this exact object.
     */
    CaptureHandle m_CaptureHandle;
    /**
     * Time from the start of the last shot to its JPEG, measured with System.nanoTime and cut to
     * int.
     */
    private int m_CaptureInterval; // Count by nano-second
    private int m_ContDroppingCounter;
    /**
     * Directory counter found by findNextDirectoryCounters at JPEG 0 of a burst; every
     * SaveBurstImageTask takes it along with m_ImageCounter.
     */
    private FileCounter m_DirectoryCounter;
    /**
     * Non-null while automatic thumbnail updates are switched off for a burst;
     * onPhotoSaveCompleted re-enables them with this handle and clears it.
     */
    private Handle m_DisableThumbUpdateHandle;
    private DropState m_DropState;
    private DualLensService m_DualLensServiceManager;
    /**
     * Taken when the first JPEG of a continuing sequence is handled, and released in
     * onPhotoSaveCompleted.
     */
    private Handle m_DualLensServiceSuspensionHandle;
    /**
     * Handle created for a capture started by MSG_TAKE_NEXT_PICTURE with a negative arg1.
     * takePicture compares handles against it by identity to tell that capture from other
     * requests, then clears it.
     */
    private CaptureHandle m_FaceMadeCaptureHandle;
    /**
     * First JPEG held while the burst mode is undefined. m_GotFirstPicture marks it valid, and
     * onBurstModeChanged replays it and then drops it.
     */
    private byte[] m_FirstJpegRawData;
    private boolean m_GotFirstPicture;
    /**
     * Image counter from the same lookup as m_DirectoryCounter; burst file names are built from
     * its main counter plus each task's index.
     */
    private FileCounter m_ImageCounter;
    boolean m_IsEnabled;
    private boolean m_IsEntered;
    /**
     * True from the start of a sequence in takePicture until the first JPEG passes the burst-mode
     * switch in onPictureTaken; updateSmileCaptureState also clears it when it applies parameters.
     */
    private boolean m_IsFirstPicture;
    /**
     * True from takePicture until onPhotoSaveCompleted; thumbnails that arrive after that are
     * discarded.
     */
    private boolean m_IsSavingPhotos;
    /**
     * Lets UI message 10000 go out at most once per sequence.
     */
    private boolean m_IsSavingStartMsgSent;
    /**
     * Set when takeNextPicture issues index 1; from then on, JPEG 0 no longer restarts the
     * preview.
     */
    private boolean m_IsSecondPictureTaken;
    /**
     * Index of the next expected JPEG callback, advanced in the public onPictureTaken after each
     * accepted JPEG.
     */
    private int m_JpegIndex;
    private Path m_LastSavedImageFilePath;
    /**
     * Orientation read from the first continuing JPEG and passed to the UI when saving completes.
     */
    private int m_Orientation;
    /**
     * Flash mode saved before shot 1 of a continuous burst, which switches flash off. It is
     * restored when the sequence ends, and it is null when nothing was changed.
     */
    private FlashMode m_OriginalFlashMode;
    /**
     * Capture request that arrived while a shutter callback was still waiting for its JPEG; the
     * public onPictureTaken issues it once that JPEG has been handled.
     */
    private CaptureHandle m_PendingCaptureHandle;
    /**
     * Output size from the resolution manager, with width and height swapped for portrait; copied
     * into every save task, and null when unknown.
     */
    private Size m_PhotoSize;
    /**
     * Burst save task held back by one JPEG. It can then be marked as the last (cover) image if
     * capture ends, or handed to saveImage when the next JPEG arrives.
     */
    private SaveImageTask m_PreviousSaveImageTask;
    private ICaptureResolutionManager m_ResolutionManager;
    /**
     * Number of MSG_IMAGE_SAVED messages received, used as the captured count when
     * MSG_SAVE_PHOTO_COMPLETED carries none.
     */
    private int m_SavedBurstImageCount;
    private SceneControllerBase m_SceneController;
    private int m_SelfieMode = BURST_MODE_UNDEFINED;
    private CaptureState m_CaptureState = CaptureState.Unavailable;
    private int m_ShutterIndex;
    private Handle m_ShutterSoundHandle;
    /**
     * System.nanoTime at the start of the latest shot, read when its JPEG arrives.
     */
    private long m_StartTime;
    private int m_TakePictureIndex;
    private ThumbnailMediaManager m_ThumbnailImageManager;
    /**
     * Filmstrip dimensions used for thumbnails made in onImageSaved.
     */
    private Size m_ThumbnailImageSize;
    private TimerControllerBase m_TimeoutController;
    /**
     * JPEG timer handles appended in shot order. onPictureTaken stops the one at m_JpegIndex, and
     * cancellation stops them all.
     */
    private final ArrayList<Handle> m_JpegTimeoutTimerHandles = new ArrayList<Handle>();

    /**
     * Sum of m_CaptureInterval over the sequence, divided by jpegIndex + 1 for the logged average;
     * reset in takePicture.
     */
    private long m_TotalCaptureInterval; // Count by nano-second
    AutoFaceCaptureUI m_UI;
    /**
     * Upper limit of burst images; initializeOverride replaces this default of 10 with
     * Constants.MAX_CAPTURE_COUNT.
     */
    private int m_MaxPictureCount = 10;
    /**
     * Holds the media-store update suspension taken at JPEG 0 of a continuing sequence; EMPTY
     * until then, and closed when the sequence ends.
     */
    private CloseableHandleReference m_MediaStoreUpdateSuspendHandleRef = CloseableHandleReference.EMPTY;
    /**
     * Burst tasks whose files have been written. SaveBurstImageTask.onMediaSaved adds to it and
     * the SAVE_IMAGE_COMPLETED handler empties it, both while synchronizing on the set itself.
     */
    private final Set<SaveBurstImageTask> m_SavedImageTasks = new HashSet<SaveBurstImageTask>();

    /**
     * Creates an instance of AutoFaceCaptureController.
     */
    public AutoFaceCaptureController(CameraThread cameraThread)
    {
        super("Auto Face Capture Controller", true, cameraThread);
    }

    /**
     * Drops the links to the UI and the thumbnail manager before the base class cleans up;
     * linkToUI and takePicture look them up again on their next use.
     */
    @Override
    protected void deinitializeOverride()
    {
        m_UI = null;
        m_ThumbnailImageManager = null;
        super.deinitializeOverride();
    }

    /**
     * Asks DCFUtility for the next free directory and JPEG counters under the DCIM path of the
     * current storage and wraps them in new FileCounters. It returns false and leaves the old
     * counters in place when none are found; onPictureTaken then stops the capture.
     */
    private boolean findNextDirectoryCounters()
    {

        final Reference<Integer> dirCounterRef = new Reference<Integer>();
        final Reference<Integer> imageCounterRef = new Reference<Integer>();

        if (DCFUtility.findNextDirAndFileCounters(getSettings(), DCFUtility.getDcimPath(this.getCameraThread().getProperty(CameraThread.PROPERTY_STORAGE)), m_DcfInfo,
                FileFormat.Jpeg, dirCounterRef, imageCounterRef) == false)
        {
            return false;
        }

        m_DirectoryCounter = new FileCounter(dirCounterRef.target.intValue());
        m_ImageCounter = new FileCounter(imageCounterRef.target.intValue());

        return true;
    }

    /**
     * Async handler; SAVE_IMAGE_COMPLETED carries an array holding the finished task and its file
     * path.
     */
    @Override
    protected void handleAsyncMessage(Message msg)
    {
        switch (msg.what)
        {
            default:
                super.handleAsyncMessage(msg);
                break;

            case AsyncMessages.SAVE_IMAGE_COMPLETED:
                final Object[] objArray = (Object[]) msg.obj;
                final SaveBurstImageTask savedImageTask = (SaveBurstImageTask) objArray[0];
                // Under the set's lock, the finished task is removed and every other listed task
                // has its raw JPEG data cleared. The set is then emptied and queued copies of this
                // message are removed, so one message stands for all saves finished since the last
                // one. Only the task carried by this message gets a thumbnail.
                synchronized (m_SavedImageTasks)
                {
                    m_SavedImageTasks.remove(savedImageTask);
                    for (final SaveImageTask saveImageTask : m_SavedImageTasks)
                    {
                        saveImageTask.clearJpegRawData();
                    }
                    m_SavedImageTasks.clear();
                    removeAsyncMessages(AsyncMessages.SAVE_IMAGE_COMPLETED);
                }
                onImageSaved(savedImageTask, (Path) objArray[1]);
                break;
        }
    }

    /**
     * Dispatches the controller's own messages; unknown codes, and also
     * MSG_UPDATE_SHUTTER_ENABLE_STATE, are passed on to the base class.
     */
    @Override
    protected void handleMessage(Message msg)
    {
        Object[] objs;
        switch (msg.what)
        {
            default:
                super.handleMessage(msg);
                break;

            case Messages.MSG_ENTERED:
                this.onEntered();
                break;

            case Messages.MSG_EXITED:
                this.onExited();
                break;

            case Messages.MSG_BURST_MODE_CHANGED:
                this.onBurstModeChanged(msg.arg1);
                break;

            case Messages.MSG_SAVE_PHOTO_COMPLETED:
                objs = (Object[]) msg.obj;
                // The count is passed as null so that onPhotoSaveCompleted falls back to
                // m_SavedBurstImageCount; objs[1] is the bucket ID string or null from
                // onMediaStoreDataInserted.
                this.onPhotoSaveCompleted((CaptureHandle) objs[0], null, (String) objs[1]);
                break;

            case Messages.MSG_THUMBNAIL_IMAGE_CREATED:
                objs = (Object[]) msg.obj;
                this.onThumbnailImageCreated((MediaInfo) objs[0], (Bitmap) objs[1]);
                break;

            case Messages.MSG_IMAGE_SAVED:
                // Counts each written burst file and remembers its path for the completion message
                // to the UI.
                m_SavedBurstImageCount++;
                m_LastSavedImageFilePath = (Path) msg.obj;
                break;
            case Messages.MSG_IMAGE_SAVE_FAILED:
                this.onImageSaveFailed(msg.arg1, (Path) msg.obj);
                break;
            case Messages.MSG_TAKE_NEXT_PICTURE:
                // A negative arg1 starts a fresh first picture with a new handle, unless a first
                // picture is already in progress. Any other value is used only for its sign, and
                // the shot taken is m_JpegIndex.
                if (msg.arg1 < 0)
                {
                	if (!m_IsFirstPicture) 
                	{
	                    try
	                    {
	                    	// The scene is forced to auto before a face-triggered first shot;
	                    	// takePicture puts the user's scene back for other requests.
	                    	if(m_SceneController!=null)
	                        	m_SceneController.setScene("auto");
	
	                        // The new handle is kept so that takePicture can recognise this
	                        // request by identity.
	                        m_FaceMadeCaptureHandle = new CaptureHandle(CameraMode.Photo, (this.getCameraThread()).cameraType.getValue());
	                        if (!this.takePicture(m_FaceMadeCaptureHandle, this.getCameraController()))
	                        {
	                            LOG.E(TAG, "MSG_TAKE_NEXT_PICTURE - Cannot takePicture of first burst ");
	                        }
	                    }
	                    catch (Throwable err)
	                    {
	                        LOG.E(TAG, "MSG_TAKE_NEXT_PICTURE - takePicture ", err);
	                    }
                	}
                } 
                else 
                {
                    // Proceeds only when every shutter callback has its JPEG (m_JpegIndex ==
                    // m_ShutterIndex) and the last issued shot has already delivered (m_JpegIndex
                    // != m_TakePictureIndex). Example: after shot 0 is handled, take=0, shutter=1
                    // and jpeg=1, so shot 1 may start. While shot 1 is outstanding, take=1 and
                    // jpeg=1, so the request waits.
                    if (!((m_JpegIndex == m_ShutterIndex) && (m_JpegIndex != m_TakePictureIndex)))
                    {
                        LOG.W(TAG, "MSG_TAKE_NEXT_PICTURE - previous capture not finished " + "m_TakePictureIndex:"+m_TakePictureIndex +" m_ShutterIndex:"+m_ShutterIndex+" m_JpegIndex"+m_JpegIndex);
                        break;
                    }

                    if (this.takeNextPicture(m_JpegIndex) == false)
                    {
                        LOG.E(TAG, "MSG_TAKE_NEXT_PICTURE - Cannot takeNextPicture");
                    }
                }
                break;

            case Messages.MSG_UPDATE_SMILE_CAPTURE_STATE:
                this.updateSmileCaptureState((Boolean) msg.obj, (Boolean) msg.obj);
                break;
            case Messages.MSG_UPDATE_SHUTTER_ENABLE_STATE:
                // Stores the flag read by onShutter; the base class also handles the message.
                mNeedPlayShutter = (Boolean) msg.obj;
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Looks up the collaborating components, preloads the shutter sound and registers
     * camera-thread handlers. Any lookup may yield null, and later code guards their use with null
     * checks.
     */
    @Override
    protected void initializeOverride()
    {
        super.initializeOverride();

        // Replaces the field default of 10 with 20.
        m_MaxPictureCount = Constants.MAX_CAPTURE_COUNT;

        mAudioManager = getCameraThreadComponent(IAudioManager.class);
        m_DualLensServiceManager = getCameraThreadComponent(DualLensService.class);
        m_ResolutionManager = getCameraThreadComponent(ICaptureResolutionManager.class);
        m_TimeoutController = getCameraThreadComponent(TimerControllerBase.class);
        m_SceneController = getCameraThreadComponent(SceneControllerBase.class);

        // Create shutter sound
        if (mAudioManager != null)
        {
            // Stays null without an audio manager, in which case playShutterSound plays nothing.
            m_ShutterSoundHandle = mAudioManager.loadSoundToMemory(R.raw.camera_shutter);
        }

        // Get thumbnail image size
        m_ThumbnailImageSize = new Size(this.getDimension(R.dimen.filmstrip_image_width), this.getDimension(R.dimen.filmstrip_image_height));

        // Register events
        final CameraThread cameraThread = this.getCameraThread();
        cameraThread.preparingParamsBeforeTakingPictureEvent.addHandler(new EventHandler<CameraParamsSetupEventArgs>()
        {
            @Override
            public void onEventReceived(Event<CameraParamsSetupEventArgs> ev, Object sender, CameraParamsSetupEventArgs e)
            {
                setupParamsBeforeTakingPicture(e.cameraController);
            }
        });
        // When the camera opens while enabled, the smile parameter is set again without being
        // applied here; it is committed by a later doSetCameraParameters call, such as the one in
        // takePicture.
        cameraThread.cameraOpenEvent.addHandler(new EventHandler<EventArgs>()
        {
            @Override
            public void onEventReceived(Event<EventArgs> ev, Object sender, EventArgs e)
            {
                if (m_IsEnabled)
                {
                    updateSmileCaptureState(true, false);
                }
            }
        });

        // While enabled, forwards the MTK smile callback to the UI as message 10009.
        cameraThread.mtkSmileCallbackEvent.addHandler(new EventHandler<EventArgs>()
        {
            @Override
            public void onEventReceived(Event<EventArgs> ev, Object sender, EventArgs e)
            {
                if (m_IsEnabled)
                {
                    LOG.V(TAG, "onEventReceived - mtkSmileCallbackEvent");
                    sendMessage(m_UI, 10009,0,0,null,true);
                }
            }
        });
        // Copies only the Ready value of the camera thread's taking-picture state into this
        // handler's property, and only while enabled.
        cameraThread.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>()
        {
            @Override
            public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> e)
            {
                if (TakingPictureState.Ready.equals(e.newValue))
                {
                    if (m_IsEnabled)
                    {
                        setReadOnlyProperty(IPhotoCaptureHandler.PROPERTY_TAKING_PICTURE_STATE, e.newValue);
                    }
                }
            }
        });
    }

    /**
     * True only when FeatureConfig allows auto capture, the controller reports smile-from-face
     * support or the platform is MTK, and the activity is not in service mode.
     */
    public static final boolean isSupported(HTCCamera camera)
    {
        boolean result = false;
        
        if (FeatureConfig.canEnableAutoCapture())
        {
        	final CameraController cameraController = camera.getCameraThread().getCameraController();
            
            if ( (cameraController != null && cameraController.isSmileFromFaceSupported()) || (DisplayDevice.isMTKPlatform()))        
            {
                if (camera != null && camera.isServiceMode() == false)
                {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Looks up the UI component by name once and caches it in m_UI; returns whether a UI is
     * linked, which is false when there is no activity or no such component.
     */
    private boolean linkToUI()
    {
        if (m_UI == null)
        {
            final HTCCamera cameraActivity = this.getCameraThread().getCameraActivity();

            m_UI = (cameraActivity != null) ? (AutoFaceCaptureUI) cameraActivity.getComponentManager().getComponent("Auto-Face-Capture UI") : null;

            return (m_UI != null);
        }
        else
        {
            return true;
        }
    }

    /**
     * Ignored unless entered. If the first JPEG was parked while the mode was undefined, it is
     * replayed through the private onPictureTaken as index 0 with opFlags 0, so no interval is
     * recorded, and it is saved according to the new mode.
     */
    private void onBurstModeChanged(int burstMode)
    {
        if (m_IsEntered)
        {
            LOG.V(TAG, "onBurstModeChanged(", burstMode, ")");

            m_SelfieMode = burstMode;

            if (m_GotFirstPicture)
            {
                // Cleared before the replay, so the reset to undefined at the end of the replayed
                // sequence finds nothing left to replay.
                m_GotFirstPicture = false;

                LOG.W(TAG, "onBurstModeChanged() - Handle JPEG data again");
                this.onPictureTaken(0, m_FirstJpegRawData, this.getCameraController(), 0);
                m_FirstJpegRawData = null;
            }
        }
    }

    /**
     * Only the first MSG_ENTERED has an effect: it moves the state to Ready and links the UI, and
     * a failed link is only logged.
     */
    private void onEntered()
    {
        if (m_IsEntered == false)
        {
            m_IsEntered = true;
            this.setCaptureState(CaptureState.Ready);

            if (this.linkToUI() == false)
            {
                LOG.E(TAG, "Cannot link to UI");
            }
        }
    }

    /**
     * Discards any parked first JPEG and the burst mode. The Unavailable state then makes JPEG
     * callbacks drop their data and cancels do nothing.
     */
    private void onExited()
    {
        if (m_IsEntered)
        {
            m_IsEntered = false;
            m_FirstJpegRawData = null;
            m_GotFirstPicture = false;
            m_SelfieMode = BURST_MODE_UNDEFINED;

            this.setCaptureState(CaptureState.Unavailable);
        }
    }

    /**
     * Builds a filmstrip-size thumbnail from the task's in-memory JPEG, falling back to decoding
     * the saved file, and posts it with a MediaInfo as MSG_THUMBNAIL_IMAGE_CREATED. Whenever a
     * path is given, the raw data is cleared afterwards, even on failure; a null path is only
     * logged.
     */
    private void onImageSaved(SaveBurstImageTask task, final Path filePath)
    {
        LOG.V(TAG, "onImageSaved('", (filePath != null) ? filePath.getFullPath() : "null", "')");

        if (filePath != null)
        {
            try
            {
                // Create thumbnail image
                Bitmap bitmap = ThumbnailUtility.createJpegThumbnail(task.getJpegRawData(true), task.imageWidth.intValue(), task.imageHeight.intValue(), m_ThumbnailImageSize.width, m_ThumbnailImageSize.height);

                if (bitmap == null)
                {
                    bitmap = ThumbnailUtility.createThumbnailImage2(filePath.getFullPath(), ThumbnailUtility.MediaType.MEDIA_TYPE_IMAGE);
                }

                if (bitmap != null)
                {
                    // Update media information
                    this.sendMessage(this, Messages.MSG_THUMBNAIL_IMAGE_CREATED, 0, 0, new Object[] { new MediaInfo(null, filePath, FileFormat.Jpeg, task.takenDateTime), bitmap });
                }
                else
                {
                    LOG.E(TAG, "onImageSaved() - Cannot create thumbnail image");
                }
            }
            catch (Throwable e)
            {
                LOG.E(TAG, "onImageSaved() - Cannot create thumbnail image", e);
            }
            finally {
                task.clearJpegRawData();
            }
        }
    }

    /**
     * A failed write moves a running capture to Stopping, so the remaining JPEGs are handled as
     * the end of the sequence; in any other state the failure is only logged.
     */
    private void onImageSaveFailed(int index, final Path filePath)
    {
        LOG.E(TAG, "onImageSaveFailed() - Index : "+index+", file path = " + filePath);

        if (m_CaptureState != CaptureState.Capturing)
        {
            LOG.W(TAG, "onImageSaveFailed() - Capture state is " + m_CaptureState + ", ignore error");
            return;
        }

        LOG.W(TAG, "onImageSaveFailed() - Stop capture");
        this.setCaptureState(CaptureState.Stopping);
    }

    /**
     * Called by the timer with the shot index as its tag. In Capturing, it switches to Stopping
     * and runs the JPEG path with no data and flag 2. That path finishes once the index equals the
     * last issued shot: on index 0 through the camera thread's common timeout handling, on later
     * indexes by ending the take and closing the camera.
     */
    final void onJpegCallbackTimeout(int jpegIndex)
    {
        LOG.E(TAG, "onJpegCallbackTimeout(" + jpegIndex + ")");

        if (m_CaptureState != CaptureState.Capturing)
        {
            LOG.W(TAG, "onJpegCallbackTimeout() - Capture state is " + m_CaptureState + ", ignore timeout");
            return;
        }

        // Handle closing of capture sequence
        this.setCaptureState(CaptureState.Stopping);
        this.onPictureTaken(jpegIndex, null, this.getCameraController(), 2);
    }

    /**
     * Ends the saving phase; a null count means m_SavedBurstImageCount is used. Re-enables
     * thumbnail updates and the dual lens service if they were suspended, then sends UI message
     * 10001 with the count, handle, command, last saved path and orientation.
     */
    private void onPhotoSaveCompleted(CaptureHandle handle, Integer capturedCount, String command)
    {
        capturedCount = (capturedCount == null) ? m_SavedBurstImageCount : capturedCount;
        LOG.V(TAG, "onPhotoSaveCompleted(", capturedCount, ", ", command, ")");
        LOG.V(TAG, "onPhotoSaveCompleted() - Last file path : ", m_LastSavedImageFilePath);

        m_IsSavingPhotos = false;

        // Restore auto thumbnail update state
        if (m_DisableThumbUpdateHandle != null && m_ThumbnailImageManager != null)
        {
            m_ThumbnailImageManager.enableAutoUpdate(m_DisableThumbUpdateHandle);
            m_DisableThumbUpdateHandle = null;
        }

        if (m_DualLensServiceSuspensionHandle != null)
        {
            m_DualLensServiceManager.resumeDualLensService(m_DualLensServiceSuspensionHandle);
            m_DualLensServiceSuspensionHandle = null;
        }

        // Notify UI
        if (m_UI != null)
        {
        	sendMessage(m_UI, 10001, capturedCount.intValue(), 0, new Object[] { handle, command, m_LastSavedImageFilePath, m_Orientation });
        }
        else
        {
            LOG.E(TAG, "onPhotoSaveCompleted() - No UI to notify");
        }
    }

    /**
     * Camera JPEG callback for the shot at m_JpegIndex. It stops that shot's timer and treats a
     * JPEG without a preceding shutter callback as a timeout. In Capturing or Stopping it hands
     * the data to the private onPictureTaken with flag 1, advances m_JpegIndex, moves the
     * taking-picture property through Preparing to Ready and issues any pending request.
     */
    @Override
    public void onPictureTaken(byte[] data, CameraController cameraController)
    {
        // Stop JPEG callback timer
        if (m_JpegIndex < m_JpegTimeoutTimerHandles.size())
        {
        	if (m_TimeoutController != null)
        		m_TimeoutController.stopTimer(m_JpegTimeoutTimerHandles.get(m_JpegIndex));
        }
        else
        {
            LOG.E(TAG, "onPictureTaken() - JPEG index is " + m_JpegIndex + ", but there is no timeout timer");
        }

        // Shutter callbacks advance m_ShutterIndex first, so a JPEG must find it above
        // m_JpegIndex; shutter=1 with jpeg=1 means the JPEG for shot 1 came without its shutter.
        if (m_ShutterIndex <= m_JpegIndex)
        {
            // Missing Shutter callback somehow
            LOG.E(TAG, "onPictureTaken() - Shutter call-back[" + m_JpegIndex + "] is missing");
            this.onJpegCallbackTimeout(m_JpegIndex);
            return;
        }

        switch (m_CaptureState)
        {

            case Capturing:
            case Stopping:
                // A JPEG beyond the last issued shot is dropped without advancing m_JpegIndex.
                if ((m_JpegIndex > m_TakePictureIndex))
                {
                    LOG.W(TAG, "onPictureTaken() - Current capture state is " + m_CaptureState + ", drop picture "
                    		+ "m_JpegIndex:"+m_JpegIndex + ",m_TakePictureIndex:"+m_TakePictureIndex);
                    break;
                }

                raiseEvent(EVENT_JPEG_RECEIVED, new DriverCallBackEventArgs(DriverCallBackEventArgs.DriverCallBackType.onPictureTaken));
                onPictureTaken(m_JpegIndex, data, cameraController, 1);


                // Take next picture
                m_JpegIndex++;
                setReadOnlyProperty(IPhotoCaptureHandler.PROPERTY_TAKING_PICTURE_STATE,TakingPictureState.Preparing);
                setReadOnlyProperty(IPhotoCaptureHandler.PROPERTY_TAKING_PICTURE_STATE,TakingPictureState.Ready);

                // Runs a request that takePicture parked while a shutter was outstanding;
                // takePicture itself resets m_PendingCaptureHandle.
                if (m_PendingCaptureHandle != null)
                {
                    try
                    {
                        LOG.E(TAG, "onPictureTaken() - take Pending picture");
                        if (!this.takePicture(m_PendingCaptureHandle, this.getCameraController()))
                        {
                            LOG.E(TAG, "onPictureTaken() - Cannot takePicture ");
                        }
                    }
                    catch (Throwable err)
                    {
                        LOG.E(TAG, "onPictureTaken() - takePicture ", err);
                    }
                }
                break;

            default:
                LOG.W(TAG, "onPictureTaken() - Current capture state is " + m_CaptureState + ", drop picture");
                break;
        }
    }

    /**
     * Core per-JPEG logic, shared by the camera callback (flag 1), the timeout (flag 2),
     * cancellation (flag 4) and the burst-mode replay (0). It decides whether capture continues,
     * builds a single or burst save task, applies buffer-based dropping and holds each burst task
     * back by one JPEG. It also restarts the preview after the first JPEG. When capture ends it
     * releases suspensions, restores flash and notifies the UI, returning early while earlier
     * shots are still outstanding.
     */
    private void onPictureTaken(int jpegIndex, final byte[] data, final CameraController cameraController, int opFlags)
    {
        LOG.V(TAG, "JPEG call-back [", jpegIndex, "]");

        // opFlags is a bit set: 1 records capture timing, 2 marks a timeout, 4 marks a cancel.
        boolean isTimeout = ((opFlags & 2) != 0);

        // Update capture interval
        if ((opFlags & 1) != 0)
        {
            m_CaptureInterval = (int) (System.nanoTime() - m_StartTime);
            m_TotalCaptureInterval += m_CaptureInterval;
            // Example: intervals adding up to 900,000,000 ns at jpegIndex 2 log 900 / 3 = 300 ms.
            LOG.W(TAG, "onPictureTaken() - Average capture interval = " + (m_TotalCaptureInterval / 1000000) / (jpegIndex + 1) + " ms");
        }

        final CameraThread cameraThread = this.getCameraThread();

        // Keep capturing only while in capturing state
        boolean attachPictureToEmail = (m_CaptureState == CaptureState.Capturing);

        if (attachPictureToEmail)
        {
            if (data == null || data.length == 0)
            {
                attachPictureToEmail = false;
                LOG.W(TAG, "onPictureTaken() - No memory for JPEG RAW data, stop capturing");
            }
            else
            {
            	// With the limit of 20, the JPEG that finds the counter at 19 is the last kept: it
            	// is still saved, marked as the last image, but capture stops.
            	if (m_AutoFaceCaptureImageCounter >= m_MaxPictureCount - 1)
            	{
            		LOG.W(TAG, "onPictureTaken() - This is the " + m_MaxPictureCount + " picture, stop capturing");
            		attachPictureToEmail = false;
            	}
            }
        }
        else
        {
            if (data == null || data.length == 0)
            {
                LOG.W(TAG, "onPictureTaken() - No memory for JPEG RAW data");
            }
        }
        // On MTK platforms face detection is restarted after every pass through here, including
        // timeouts and cancels.
        if (DisplayDevice.isMTKPlatform()){
        	this.getCameraController().startFaceDetection();
        	LOG.V(TAG, "onPictureTaken() - startFaceDetection manually");
        }
        // Handle different burst modes
        switch (m_SelfieMode)
        {
            // Undefined mode parks the first continuing JPEG and returns before any save or state
            // change; onBurstModeChanged later replays it.
            case BURST_MODE_UNDEFINED:
                if (attachPictureToEmail)
                {
                    if (m_IsFirstPicture)
                    {
                        // Keep the data until the burst mode is known
                        LOG.W(TAG, "onPictureTaken() - Burst mode is undefined,");
                        m_FirstJpegRawData = data;
                        m_GotFirstPicture = true;
                        return;	
                    }
                    else
                    {
                        LOG.E(TAG, "onPictureTaken() - Burst mode is undefined, but this is not the first picture.");
                    }
                }
                break;

            // 1-shot mode stops capture after this JPEG, which is then saved below as a single
            // SaveImageTask.
            case BURST_MODE_1SHOT:
                LOG.W(TAG, "onPictureTaken() - Burst mode is 1-shot, stop taking picture.");

                if (!m_IsFirstPicture)
                {
                    LOG.E(TAG, "onPictureTaken() - Burst mode is 1-shot, but this is not the first picture.");
                }
                attachPictureToEmail = false;
                break;

            case BURST_MODE_CONTINUOUS:
            default:
                break;
        }
        // Reached in every case except parking, so later JPEGs skip the parking branch.
        m_IsFirstPicture = false;

        // Get next available directory counters
        if (jpegIndex == 0 && m_SelfieMode != BURST_MODE_1SHOT && ((attachPictureToEmail) || (jpegIndex != m_TakePictureIndex)))
        {
	        if (!findNextDirectoryCounters())
	        {
	            attachPictureToEmail = false;
	            LOG.E(TAG, "onPictureTaken() - Cannot find available directory counters, stop capturing");
	        }
        }

        // Create task
        SaveImageTask task = null;

        if (data != null)
        {
            // A single SaveImageTask is used in 1-shot mode, and when JPEG 0 is also the last
            // issued shot and capture is not continuing; any other JPEG with data becomes a
            // numbered SaveBurstImageTask.
            if ((m_SelfieMode == BURST_MODE_1SHOT)||((jpegIndex == 0) && (attachPictureToEmail == false) && (jpegIndex == m_TakePictureIndex)))
            {
                task = new SaveImageTask(cameraThread, m_CaptureHandle, data);
        
                if (m_PhotoSize != null)
                {
                    task.imageWidth = Integer.valueOf(m_PhotoSize.width);
                    task.imageHeight = Integer.valueOf(m_PhotoSize.height);
                }
                    
            }
            else
            {
                // Past the limit the JPEG is dropped and capture stops, but the counter still
                // advances, so the logged drop count is counter − max + 1; for example, counter 20
                // with max 20 logs 1.
                if(m_AutoFaceCaptureImageCounter < m_MaxPictureCount)
            	{
                	LOG.W(TAG, "onPictureTaken() - AutoFaceCaptureImageCounter:"+m_AutoFaceCaptureImageCounter);
	                task = new SaveBurstImageTask(this, m_CaptureHandle, m_AutoFaceCaptureImageCounter,
	                                              data, (attachPictureToEmail == false) && ((jpegIndex == m_TakePictureIndex)||(m_AutoFaceCaptureImageCounter==m_MaxPictureCount-1))
	                                              );
	                task.takenDateTime = new Date().getTime();
	                if ((m_DisableThumbUpdateHandle == null) && (m_ThumbnailImageManager != null))
	                {
	                    // Switch to manual updating, for updating file path of all burst images after getting directory information
	                    m_DisableThumbUpdateHandle = m_ThumbnailImageManager.disableAutoUpdate();
	                }
                }
                else
                {
                	LOG.W(TAG, "onPictureTaken() - Drop this index :"+m_AutoFaceCaptureImageCounter+",Drop count:"+(m_AutoFaceCaptureImageCounter-m_MaxPictureCount+1));
                	attachPictureToEmail = false;
                }
                m_AutoFaceCaptureImageCounter++;
            }
        }

        // Drop index checking
        boolean canDropTask = false;
        
        // Queue use is checked only while capture continues. Example: 96 of 100 entries used gives
        // 0.96, which logs 96.0% and counts as continuous dropping. 85 of 100 drops the current
        // task, unless the previous continuing JPEG's task was the one dropped.
        if (attachPictureToEmail)
        {
            // Get file writer
            final IMediaFileWriter fileWriter = getCameraThreadComponent(IMediaFileWriter.class);

            if (fileWriter != null)
            {
                // Check buffer space
                long bufferSize = fileWriter.getMediaQueueCapacity();
                long bufferUsed = fileWriter.getMediaQueueSize();

                double usedRatio = (double) bufferUsed / (double) bufferSize;
                int ratio = (int) (usedRatio * 10000.0);

                LOG.V(TAG, "onPictureTaken() - File buffer : " + bufferUsed + "/" + bufferSize + " (" + ratio / 100.0 + "%)");

                if (usedRatio >= 0.95f)
                {
                    m_DropState = DropState.ContinuousDropping;
                    canDropTask = true;
                    m_ContDroppingCounter++;
                    LOG.W(TAG, "onPictureTaken() - Drop previous save task, " + "DropState: Continuous(" + m_ContDroppingCounter + ")");

                    if (m_ContDroppingCounter >= MAX_CONTINUOUS_DROP_COUNT)
                    {
                        attachPictureToEmail = false;
                        LOG.W(TAG, "onPictureTaken() - Reach maximum continuous dropping limitation(" + MAX_CONTINUOUS_DROP_COUNT + "), stop capturing");
                    }
                }
                else if (usedRatio >= 0.80f)
                {
                    m_ContDroppingCounter = 0;
                    if (m_DropState != DropState.Dropped)
                    {
                        m_DropState = DropState.Dropped;
                        canDropTask = true;

                        LOG.W(TAG, "onPictureTaken() - Drop current save task");
                    }
                    else
                    {
                        // If current task is independent, drop previous task.
                        m_DropState = DropState.Dropping;
                        LOG.W(TAG, "onPictureTaken() - Save current save task due to previous was dropped");
                    }
                }
                else
                {
                    m_DropState = DropState.Unavailable;
                }

                // Dropping discards the current task only; a task held from the previous JPEG
                // stays held.
                if (canDropTask)
                {
                    if (task != null)
                    {
                        task.clearJpegRawData();
                        task = null;
                    }
                    // Gives the dropped image's slot back, so the next image reuses its index and
                    // file name.
                    m_AutoFaceCaptureImageCounter--;
                }
            }
            else
            {
                LOG.E(TAG, "onPictureTaken() - fileWriter is null");
            }
        }

        // Suspend updating media store while taking pictures
        if ((attachPictureToEmail) && (jpegIndex == 0))
        {
            final IMediaFileWriter fileWriter = getCameraThreadComponent(IMediaFileWriter.class);

            if (fileWriter != null)
            {
                // Any earlier suspension is closed before a new one is held, so at most one is
                // held.
                m_MediaStoreUpdateSuspendHandleRef.closeHandle();
                m_MediaStoreUpdateSuspendHandleRef = new CloseableHandleReference(fileWriter.suspendUpdatingMediaStore());
            }
            else
            {
                LOG.E(TAG, "onPictureTaken() - No IMediaFileWriter interface");
            }

            // Get image orientation
            m_Orientation = ImageUtility.getJpegImageOrientation(data);

            // Suspend Dual Lens service
            if (m_DualLensServiceManager != null)
            {
            	m_DualLensServiceSuspensionHandle = m_DualLensServiceManager.suspendDualLensService();
            }
        }

        // Save previous task in continuous mode
        if (m_PreviousSaveImageTask != null)
        {
            // Finish previous task
            if (task == null && !canDropTask)
            {
                m_PreviousSaveImageTask.isLastMedia = true;
            }
            if (canDropTask == false)
            {
                // Save previous image
                cameraThread.saveImage(m_PreviousSaveImageTask);
                m_PreviousSaveImageTask = null;
                LOG.V(TAG, "onPictureTaken() - Continuous Burst [" + m_AutoFaceCaptureImageCounter + "]");
            }
            else
            {
                if (attachPictureToEmail == false && canDropTask)
                {
                    // Marked previous task as last
                    m_PreviousSaveImageTask.isLastMedia = true;
                    cameraThread.saveImage(m_PreviousSaveImageTask);
                    m_PreviousSaveImageTask = null;
                    LOG.V(TAG, "onPictureTaken() - Continuous Burst [" + m_AutoFaceCaptureImageCounter + "]");
                }
            }
        }

        // Save task
        if (task != null)
        {
        	// A task for a continuing capture is held until the next JPEG; any other task is
        	// handed to saveImage at once.
        	if ( attachPictureToEmail
        	   )         
            {
            	m_PreviousSaveImageTask = task;
            }
            else
            {
                cameraThread.saveImage(task);
            }
        }
        else
        {
            // Call CaptureFailedEvent if capture failed, this event will let Dialog dismiss
            if (isTimeout == false && (opFlags & 4) == 0)
            {
                // Timeouts and cancels raise nothing here, and neither do later indexes outside
                // 1-shot mode.
                if ((m_SelfieMode == BURST_MODE_1SHOT) || (jpegIndex == 0))
                {
                    this.getCameraThread().captureFailedEvent.raise(this, new CaptureEventArgs(m_CaptureHandle, CaptureFailedReason.DriverFail));
                }
            }
        }

        // Restart preview
        if (attachPictureToEmail && (jpegIndex == 0) && !m_IsSecondPictureTaken)
        {
            
			LOG.V(TAG, "onPictureTaken() - Start preview");
			CameraPreviewStartResult result = cameraThread.startPreviewSilently();
            if (result != CameraPreviewStartResult.Successful)
            {
                LOG.E(TAG, "onPictureTaken() - Cannot start preview");

                attachPictureToEmail = false; // Stop taking picture
            }
        }

        // Reset states
        synchronized (this)
        {
            // From here capture is not continuing. In Capturing with later shots outstanding, the
            // state becomes Stopping and the remaining JPEGs finish the job; otherwise the held
            // task is saved as the last image. A cancel ends the sequence at once by treating this
            // index as the last issued. Other calls in Stopping wait until the last issued index
            // arrives.
            if (attachPictureToEmail == false)
            {
                if (m_CaptureState == CaptureState.Capturing)
                {   //if last burst has been taken
                	if(jpegIndex!=m_TakePictureIndex)
                	{
                        this.setCaptureState(CaptureState.Stopping);
                		LOG.W(TAG, "onPictureTaken() - Waiting for pending pictures");  
                		LOG.W(TAG, "index:"+jpegIndex+",m_TakePictureIndex:"+m_TakePictureIndex);						
						return;
                	}
                	else if (m_PreviousSaveImageTask != null)
                    {
                        LOG.V(TAG, "onPictureTaken() - Last Jpeg call-back, save last image task: ", ((m_PreviousSaveImageTask instanceof SaveBurstImageTask) ? ((SaveBurstImageTask) m_PreviousSaveImageTask).index : 0));
                        m_PreviousSaveImageTask.isLastMedia = true;
                        cameraThread.saveImage(m_PreviousSaveImageTask);
                        m_PreviousSaveImageTask = null;
                    }
                }
                else if (m_CaptureState != CaptureState.Stopping)
                {
                    LOG.E(TAG, "onPictureTaken() - Unexpected capture state : " + m_CaptureState);
                    return;
                }
                else if ((opFlags & 4) == 0)
                {
           			if (jpegIndex!= m_TakePictureIndex)
            		{            
        				LOG.W(TAG, "onPictureTaken() Stopping - Waiting for pending pictures");  
        				LOG.W(TAG, "index:"+jpegIndex+",m_TakePictureIndex:"+m_TakePictureIndex);	
						return;
            		}
                }
                else
                {
                	LOG.W(TAG, "onPictureTaken() - cancel taking picture - ignore jpeg call back");  
                	m_TakePictureIndex = jpegIndex;
                }

                LOG.V(TAG, "onPictureTaken() - Stop capturing");

                // Stop updating media store
                m_MediaStoreUpdateSuspendHandleRef = m_MediaStoreUpdateSuspendHandleRef.closeHandle();

                // Finish taking picture
                if (!isTimeout || jpegIndex > 0)
                {
                    cameraThread.endTakePicture(m_CaptureHandle);
                    if (isTimeout) {
                        LOG.W(TAG, "onPictureTaken() - Close camera for recovering");
                        cameraThread.closeCamera();
                    }
                }
                else
                {
                    cameraThread.handleCommonCallbackTimeout("JPEG [" + jpegIndex + "]");
                }

                if (m_OriginalFlashMode != null)
                {
                    // Restore flash mode
                    cameraThread.setFlashMode(m_OriginalFlashMode);
                }

                // Releases the audio focus that takePicture requested under the same two
                // conditions.
                if ((cameraThread.isShutterSoundNeeded()) && (FeatureConfig.forceSutterSound()))
                {
                    if (mAudioManager != null)
                    {
                        // Abandon audio focus
                        mAudioManager.abandonAudioFocus();
                    }
                }

                // Message 10000 carries jpegIndex + 1, the number of JPEG callbacks reached, and
                // goes out once per sequence; the burst mode is then reset to undefined.
                if (m_UI != null && m_IsSavingStartMsgSent == false)
                {
                    sendMessage(m_UI, 10000, jpegIndex + 1, 0, m_CaptureHandle);
                    m_IsSavingStartMsgSent = true;
                    this.onBurstModeChanged(BURST_MODE_UNDEFINED); // Reset burst mode
                }

                // Finish saving last JPEG
                if (jpegIndex == 0)
                {
                    if (task != null)
                    {
                        this.onPhotoSaveCompleted(m_CaptureHandle, Integer.valueOf(1), null);
                    }
                    else
                    {
                        LOG.E(TAG, "onPictureTaken() - No photo to save");
                        this.onPhotoSaveCompleted(m_CaptureHandle, Integer.valueOf(0), null);

                        if (m_ThumbnailImageManager != null)
                        {
                            // With nothing saved, the thumbnail manager is told to ignore this
                            // capture.
                            m_ThumbnailImageManager.ignoreCapture(m_CaptureHandle);
                        }
                        else
                        {
                            LOG.W(TAG, "onPictureTaken() - ThumbnailImageManager == null");
                        }
                    }
                }

                // The sequence ends Ready with no handle, so later callbacks drop their data and
                // cancels for the old handle are refused.
                this.setCaptureState(CaptureState.Ready);
                m_CaptureHandle = null;
            }
        }
    }

    /**
     * Shutter callback: reported for the current m_ShutterIndex, which is then advanced and later
     * compared with m_JpegIndex on the JPEG path.
     */
    @Override
    public void onShutter()
    {
        this.onShutter(m_ShutterIndex);
        m_ShutterIndex++;
    }

    /**
     * Sends UI message 10004 with the index, then plays the preloaded shutter sound when both the
     * camera thread and mNeedPlayShutter ask for it.
     */
    private void onShutter(int jpegIndex)
    {
        LOG.V(TAG, "Shutter call-back [", jpegIndex, "]");

        if (m_UI != null)
        {
            sendMessage(m_UI, 10004, jpegIndex, 0, null);
        }

        // Play shutter sound
        if ((getCameraThread().isShutterSoundNeeded())&&(mNeedPlayShutter))
        {
            playShutterSound();
                
        }
    }

    /**
     * Applies a thumbnail only while photos are still being saved; the bitmap is recycled once
     * this returns, whether or not it was used.
     */
    private void onThumbnailImageCreated(final MediaInfo info, final Bitmap thumbnailImage)
    {
        LOG.V(TAG, "onThumbnailImageCreated()");

        try
        {
            if (m_IsSavingPhotos == false)
            {
                return;
            }
            if (m_ThumbnailImageManager != null)
            {
            	m_ThumbnailImageManager.updateThumbnailImageDirectly(info, thumbnailImage);
            }
            else
            {
                LOG.E(TAG, "onThumbnailImageCreated() - No IThumbnailImageManager interface");
            }
        }
        finally
        {
            if (thumbnailImage != null)
            {
                thumbnailImage.recycle();
            }
        }
    }

    private void playShutterSound()
    {
        LOG.V(TAG, "playShutterSound()");
        if (mAudioManager != null && m_ShutterSoundHandle != null)
        {
            mAudioManager.playInMemorySound(m_ShutterSoundHandle, 0, false);
        }
    }

    private void setCaptureState(CaptureState state)
    {
        LOG.V(TAG, "setCaptureState(", state, ")");
        m_CaptureState = state;
    }

    /**
     * Reports only whether the mode is entered; no camera parameters are changed here.
     */
    final boolean setupParamsBeforeTakingPicture(CameraController cameraController)
    {
        if (m_IsEntered == false)
        {
            return false;
        }

        return true;
    }

    /**
     * Issues shot number index of a continuing burst under the preview resource lock. A JPEG timer
     * is started and stored, and the taking-picture property goes to Starting and then
     * TakingPicture. m_TakePictureIndex is set only when the camera call succeeds; on failure the
     * timer is stopped and the property is returned to Ready.
     */
    private boolean takeNextPicture(int index)
    {
        boolean succeed = true;
        Handle timerHandle = null;

        // Prepare for taking picture
        synchronized (this.getCameraActivity().getPreviewResourceLock())
        {
            // Check preview status
            if (this.getCameraActivity().isPreviewResourceReady() == false)
            {
                LOG.E(TAG, "takeNextPicture() - Preview resource is unavailable");
                return false;
            }

            // Check burst mode
            final CameraThread cameraThread = this.getCameraThread();

            if (m_IsEntered && (index == 1) && (m_SelfieMode == BURST_MODE_CONTINUOUS))
            {
                // Disable flash light (must do it before picture taken)
                m_OriginalFlashMode = cameraThread.flashMode.getValue();
                cameraThread.setFlashMode(FlashMode.Off);
            }

            // Shot 1 of a continuous burst starts drop tracking afresh.
            if (m_SelfieMode == BURST_MODE_CONTINUOUS && index == 1)
            {
                // Reset Drop state
                m_ContDroppingCounter = 0;
                m_DropState = DropState.Unavailable;
            }

            if (index == 1)
            {
                // From here on, the JPEG path no longer restarts the preview after JPEG 0.
                m_IsSecondPictureTaken = true;
            }

            // Start JPEG callback timer
            if (m_TimeoutController != null)
            {
                timerHandle = m_TimeoutController.startTimer("JPEG [" + index + "]", JPEG_TIMEOUT, m_JpegCallbackTimeoutCallback, this, Integer.valueOf(index));
                // Handles are appended in shot order, so a handle's position matches its index,
                // which is how onPictureTaken finds the timer to stop.
                m_JpegTimeoutTimerHandles.add(timerHandle);
            }
            m_StartTime = System.nanoTime();
            LOG.V(TAG, "Take picture [", index, "]");

            // Set taking picture state
            this.setReadOnlyProperty(IPhotoCaptureHandler.PROPERTY_TAKING_PICTURE_STATE, TakingPictureState.Starting);
            
            this.setReadOnlyProperty(IPhotoCaptureHandler.PROPERTY_TAKING_PICTURE_STATE, TakingPictureState.TakingPicture);

            // Take picture
            try
            {
            	if (index == 0)
            	{
            		getCameraController().disableReview();
            	}
            	
            	getCameraController().takePicture(this, null, this);

                // Recorded only after the call returns, so a failed call leaves the previous index
                // in place.
                m_TakePictureIndex = index;
            }
            catch (Throwable error)
            {
                LOG.E(TAG, "takeNextPicture() - Cannot take picture [" + index + "]", error);
                succeed = false;

                if (m_TimeoutController != null)
                {
                    m_TimeoutController.stopTimer(timerHandle);
                    m_JpegTimeoutTimerHandles.remove(index);
                }

                // Clear taking picture state
                this.setReadOnlyProperty(IPhotoCaptureHandler.PROPERTY_TAKING_PICTURE_STATE, TakingPictureState.Preparing);
                this.setReadOnlyProperty(IPhotoCaptureHandler.PROPERTY_TAKING_PICTURE_STATE, TakingPictureState.Ready);
            }

        }
        return succeed;
    }

    /**
     * Entry point for a capture request. In continuous mode it adds a shot to the running burst or
     * parks it as pending. Otherwise it sets up camera parameters, resets all per-sequence state
     * and takes shot 0. Returns false when not entered, and rethrows any error from the first shot
     * after rolling back its timer and property.
     */
    @Override
    public boolean takePicture(CaptureHandle captureHandle, CameraController cameraController)
    {
        boolean succeed = true;

        LOG.W(TAG, "takePicture() - IsFirstPicture:"+m_IsFirstPicture+" GotFirstPicture:"+m_GotFirstPicture +" SelfieMode:"+m_SelfieMode + " IsEntered:"+m_IsEntered);

        if (m_IsEntered == false)
        {
            return false;
        }
        m_PendingCaptureHandle = null;
        // A request that arrives while the first JPEG is still outstanding or parked switches the
        // mode to continuous, which replays any parked JPEG.
        if ((m_IsFirstPicture)&& (m_SelfieMode != BURST_MODE_CONTINUOUS))
            this.onBurstModeChanged(BURST_MODE_CONTINUOUS);

        if (m_SelfieMode == BURST_MODE_CONTINUOUS)
        {
            LOG.V(TAG, "takePicture() - BURST_MODE_CONTINUOUS");
            m_CaptureHandle = captureHandle;
			
			// Any request other than the face-triggered one is parked if a shutter is still
			// waiting for its JPEG; otherwise capture goes to Stopping, so the shot taken below
			// ends the sequence. The activity's current scene is also reapplied when it is not
			// auto.
			if (m_CaptureHandle != m_FaceMadeCaptureHandle)
			{
                LOG.V(TAG, "takePicture() - countdown end");
    			if (m_JpegIndex < m_ShutterIndex )
    			{
    				LOG.W(TAG, "takePicture() - only 1 shutter, pend takeNextPicture after previous capture finished");
    				m_PendingCaptureHandle = captureHandle;
    			}
    	        else
    	            this.setCaptureState(CaptureState.Stopping);

                if((m_SceneController!=null)&&!getCameraActivity().currentScene.getValue().equals("auto"))
                {
                    m_SceneController.setScene((getCameraActivity().currentScene.getValue()).getName());
                    LOG.V(TAG, "takePicture() - setScene:"+getCameraActivity().currentScene.getValue());
                }

			}
            m_FaceMadeCaptureHandle = null;
            // A new shot starts only when every shutter so far has its JPEG; otherwise nothing is
            // taken here and the result stays true.
            if (m_JpegIndex == m_ShutterIndex)
            {
                succeed = this.takeNextPicture(m_JpegIndex);
            }
            else
            {
            	LOG.W(TAG, "takePicture() - skip takeNextPicture m_JpegIndex:"+m_JpegIndex+", m_ShutterIndex:"+m_ShutterIndex);
            }
        }
        else
        {
            final CameraThread cameraThread = this.getCameraThread();

            if (cameraThread.isShutterSoundNeeded() && FeatureConfig.forceSutterSound())
            {
                // Get audio focus
                if (mAudioManager != null)
                {
                    mAudioManager.requestAudioFocus();
                }
            }

            // Get thumbnail image manager
            if (m_ThumbnailImageManager == null)
            {
                m_ThumbnailImageManager = getCameraThreadComponent(ThumbnailMediaManager.class);

                if (m_ThumbnailImageManager == null)
                {
                    LOG.W(TAG, "takePicture() - Cannot find IThumbnailImageManager interface");
                }
            }

            // Set flag for saving mirror image
            if (DisplayDevice.supportSaveMirrorImage())
            {
                // Mirror saving applies only to front cameras with the setting turned on.
                final boolean saveMirrorImage = (cameraThread.cameraType.getValue().isFrontCamera() && (this.getSettings().isSaveMirrorImageEnabled.getValue().booleanValue()));
                cameraController.setCameraParameter("save_mirror", (saveMirrorImage) ? "true" : "false");
            }

            // Set rotation of camera
            final int phoneOrientation = cameraThread.captureRotation.getValue().deviceOrientation;
            int cameraRotation;

            // Front camera: (sensor orientation − device orientation + 360) % 360, so 270 and 90
            // give 180. Back camera: the sum % 360, so 90 and 90 give 180. 3D cameras always use
            // 0.
            if (cameraThread.cameraType.getValue().is3DCamera() == false)
            {
                if (cameraThread.cameraType.getValue().isFrontCamera())
                {
                    cameraRotation = (cameraThread.cameraType.getValue().orientation - phoneOrientation + 360) % 360 ;
                }
                else
                {
                    cameraRotation = (cameraThread.cameraType.getValue().orientation + phoneOrientation) % 360;
                }
            }
            else
            {
                // 3D photo mode should be landscape
                LOG.V(TAG, "takePicture() - Set rotation landscape while 3D photo mode");
                cameraRotation = 0;
            }

            LOG.W(TAG, "takePicture() - Set rotation : " + cameraRotation);
            cameraController.setRotation(cameraRotation);
            // Commits the rotation and mirror parameters before the first shot.
            cameraController.doSetCameraParameters();

            if (m_ResolutionManager != null)
            {
                final Resolution resolution = m_ResolutionManager.photoResolution.getValue();

                if (resolution != null)
                {
                    // Portrait capture swaps width and height, so a 4000x3000 resolution gives an
                    // m_PhotoSize of 3000x4000.
                    if (cameraThread.captureRotation.getValue().isPortrait())
                    {
                        m_PhotoSize = new Size(resolution.getHeight(), resolution.getWidth());
                    }
                    else
                    {
                        m_PhotoSize = new Size(resolution.getWidth(), resolution.getHeight());
                    }
                }
                else
                {
                    LOG.E(TAG, "takePicture() - No photo resolution");
                    m_PhotoSize = null;
                }
            }
            else
            {
                LOG.E(TAG, "takePicture() - No ICaptureResolutionManager interface");
                m_PhotoSize = null;
            }

            // Per-sequence reset: indexes, counters, flags and the timer list all start again from
            // zero or empty for shot 0.
            m_IsFirstPicture = true;
            m_GotFirstPicture = false;
            m_TotalCaptureInterval = 0;
            m_IsSavingPhotos = true;
            m_OriginalFlashMode = null;
            m_IsSecondPictureTaken = false;

            m_TakePictureIndex = 0;
            m_ShutterIndex = 0;
            m_JpegIndex = 0;
            m_JpegTimeoutTimerHandles.clear();
            m_CaptureHandle = captureHandle;
            m_DropState = DropState.Unavailable;
            m_AutoFaceCaptureImageCounter = 0;
            m_IsSavingStartMsgSent = false;
            m_LastSavedImageFilePath = null;
            m_SavedBurstImageCount = 0;

            this.setCaptureState(CaptureState.Capturing);


            // If UI can not capture multiple pictures, switch to 1-shot mode
            if ((m_SelfieMode != BURST_MODE_1SHOT) && (m_UI != null) && (m_UI.canCapture() == false))
            {
                LOG.W(TAG, "takePicture() - Change to 1-shot ");
                this.onBurstModeChanged(BURST_MODE_1SHOT);
            }

            // Take first picture
            if (m_TimeoutController != null)
            {
                // The shot-0 timer becomes the first list entry, matching m_JpegIndex 0.
                Handle timerHandle = m_TimeoutController.startTimer("JPEG [0]", JPEG_TIMEOUT, m_JpegCallbackTimeoutCallback, this, Integer.valueOf(0));
                m_JpegTimeoutTimerHandles.add(timerHandle);
            }
            LOG.V(TAG, "Take picture [0]");

            // Set flag to indicate taking picture
            this.setReadOnlyProperty(IPhotoCaptureHandler.PROPERTY_TAKING_PICTURE_STATE, TakingPictureState.Starting);
            this.setReadOnlyProperty(IPhotoCaptureHandler.PROPERTY_TAKING_PICTURE_STATE, TakingPictureState.TakingPicture);
            try
            {
            	// Review is turned off only for the face-triggered first shot.
            	if(m_CaptureHandle == m_FaceMadeCaptureHandle)
            	{
            		cameraController.disableReview();
            	}
        	
                m_StartTime = System.nanoTime();
                // A postview callback is passed only when the activity needs its action screen;
                // the callback raises EVENT_POSTVIEW_RECEIVED.
                cameraController.takePicture(this, null, (this.getCameraActivity().needsActionScreen()) ? m_PostviewCallback : null, this);
            }
            catch (Throwable error)
            {
                // On failure the shot-0 timer is stopped, the property is returned to Ready and
                // the error is rethrown to the caller.
                if (m_TimeoutController != null)
                {
                    m_TimeoutController.stopTimer(m_JpegTimeoutTimerHandles.get(0));
                    m_JpegTimeoutTimerHandles.clear();
                }

                // Clear taking picture state
                this.setReadOnlyProperty(IPhotoCaptureHandler.PROPERTY_TAKING_PICTURE_STATE, TakingPictureState.Preparing);
                this.setReadOnlyProperty(IPhotoCaptureHandler.PROPERTY_TAKING_PICTURE_STATE, TakingPictureState.Ready);
                
                throw error;
            }

        }

        return succeed;
    }

    /**
     * Cancels the current handle on the dependency thread, posting itself there when called from
     * another thread; the posted form reads m_CaptureHandle when it runs, not when it is posted.
     */
    public void cancelTakingPicture()
    {
        LOG.V(TAG, "cancelTakingPicture() - start");
        
        if (!this.isDependencyThread())
        {
            this.invokeAsync(new Runnable()
            {
                @Override
                public void run()
                {
                    cancelTakingPicture(m_CaptureHandle, getCameraController());
                }
            });
        }
        else
        {
            cancelTakingPicture(m_CaptureHandle, this.getCameraController());
        }
        
        LOG.V(TAG, "cancelTakingPicture() - end");
    }

    /**
     * Cancels only the handle of a sequence in Capturing. It stops every JPEG timer, switches to
     * Stopping and runs the JPEG path with no data and flag 4, which ends the sequence at once.
     * Returns true only in that case; a null handle, a different handle or any other state changes
     * nothing.
     */
    @Override
    public boolean cancelTakingPicture(CaptureHandle captureHandle, CameraController cameraController)
    {
    	boolean canceled = false;
    	
        if (captureHandle != null)
        {
            if (captureHandle != m_CaptureHandle)
            {
                LOG.E(TAG, "handle is not equal , handle = "+captureHandle.name);
            }
            else if (m_CaptureState != CaptureState.Capturing)
            {
                LOG.W(TAG, "cancelTakingPicture() - Capture state is " + m_CaptureState);
            }
            else
            {
                LOG.W(TAG, "cancelTakingPicture()");
                canceled = true;

                // Stop all JPEG callback timers
                if (m_TimeoutController != null && m_JpegTimeoutTimerHandles.isEmpty() == false)
                {
                    for (int index = m_JpegTimeoutTimerHandles.size() - 1; index >= 0; index--)
                    {
                        LOG.V(TAG, "stopTimer [" + index + "]");
                        m_TimeoutController.stopTimer(m_JpegTimeoutTimerHandles.get(index));
                    }
                    m_JpegTimeoutTimerHandles.clear();
                }

                // Handle closing of capture sequence
                this.setCaptureState(CaptureState.Stopping);
                this.onPictureTaken(m_JpegIndex, null, cameraController, 4);
            }
        }
        
        return canceled;
    }

    /**
     * Ignored unless entered. Sets m_IsEnabled and the ola-sbd-options parameter: smile capture
     * when forSelfie, otherwise blink or normal depending on blink support and the blink
     * preference. With apply it also clears m_IsFirstPicture and commits the parameters, only
     * logging a failure.
     */
    final void updateSmileCaptureState(boolean forSelfie, boolean apply)
    {
        LOG.V(TAG, "updateSmileCaptureState(", forSelfie, "), IsEntered:", m_IsEntered);

        if (m_IsEntered == false)
        {
            return;
        }
        m_IsEnabled = forSelfie;

        final CameraController cc = this.getCameraController();

        if (cc != null)
        {
            if (forSelfie)
            {
                cc.setCameraParameter("ola-sbd-options", "120");  // Enable smile-capture
                LOG.W(TAG, "updateSmileCaptureState() - Enable smile-capturer");
            }
            else
            {
                if (DisplayDevice.supportBlinkDetect() && getSettings().getBoolean("pref_blink detection", false) == true)
                {
                    cc.setCameraParameter("ola-sbd-options", "103"); // Enable blink capture
                    LOG.W(TAG, "updateSmileCaptureState() - Enable blink");
                }
                else
                {
                    cc.setCameraParameter("ola-sbd-options", "100"); // SBD options to normal mode
                    LOG.W(TAG, "updateSmileCaptureState() - None");
                }
            }

            if (apply)
            {
                m_IsFirstPicture = false;
                try
                {
                    cc.doSetCameraParameters();
                }
                catch (Throwable error)
                {
                    LOG.E(TAG, "updateSmileCaptureState() - Cannot apply settings", error);
                }
            }
        }
        else
        {
            LOG.E(TAG, "updateSmileCaptureState() - No camera controller");
        }

    }

    /**
     * Codes posted through sendAsyncMessage and handled in handleAsyncMessage; they are kept apart
     * from the handleMessage codes in Messages even where the values coincide.
     */
    static final class AsyncMessages
    {

        static final int SAVE_IMAGE_COMPLETED = 10009;

        // Constructor
        private AsyncMessages()
        {
        }
    }

    /**
     * Burst limit copied into m_MaxPictureCount during initialization.
     */
    static final class Constants
    {

        // Class Constants
        static final int MAX_CAPTURE_COUNT = 20;

        // Constructor
        private Constants()
        {
        }
    }

    /**
     * Codes handled by handleMessage; several are sent from the SaveBurstImageTask callbacks.
     */
    static final class Messages
    {

        // Class Constants
        static final int MSG_ENTERED = 10000;

        static final int MSG_EXITED = 10001;

        static final int MSG_BURST_MODE_CHANGED = 10004;

        static final int MSG_SAVE_PHOTO_COMPLETED = 10007;

        static final int MSG_THUMBNAIL_IMAGE_CREATED = 10008;

        static final int MSG_IMAGE_SAVED = 10009;

        static final int MSG_IMAGE_SAVE_FAILED = 10010;

        static final int MSG_TAKE_NEXT_PICTURE = 10011;

        static final int MSG_UPDATE_SMILE_CAPTURE_STATE = 10012;

        static final int MSG_UPDATE_SHUTTER_ENABLE_STATE = 10013;

        // Constructor
        private Messages()
        {
        }
    }

    /**
     * Save task for one burst image. It takes the controller's DCF counters and photo size at
     * creation, names its file from the shared counter plus its own index, and builds a thumbnail
     * before saving only for the last image. Results go back through controller messages, and the
     * controller is held weakly, so callbacks are skipped once it is gone.
     */
    private static class SaveBurstImageTask extends SaveImageTask
    {
        private final int index;
        private final FileCounter directoryCounter;
        private final FileCounter imageCounter;
        private final WeakReference<AutoFaceCaptureController> m_Controller;

        public SaveBurstImageTask(AutoFaceCaptureController controller, CaptureHandle handle, int index, final byte[] jpegRawData, boolean lastMedia)
        {
            super(controller.getCameraThread(), handle, jpegRawData);

            this.isLastMedia = lastMedia;
            this.index = index;
            this.dcfInfo = m_DcfInfo;
            // The counter objects are shared, not copied, so every task built after one
            // findNextDirectoryCounters call uses the same base number.
            this.directoryCounter = controller.m_DirectoryCounter;
            this.imageCounter = controller.m_ImageCounter;
            this.prepareThumbnailImage = false;
            this.isSingleShot = false;
            if (controller.m_PhotoSize != null)
            {
                this.imageWidth = Integer.valueOf(controller.m_PhotoSize.width);
                this.imageHeight = Integer.valueOf(controller.m_PhotoSize.height);
            }
            this.m_Controller = new WeakReference<AutoFaceCaptureController>(controller);
        }

        @Override
        protected DCFPath getAvailableFileName()
        {
            String dirPath = DCFUtility.getDirectoryPath(this.dcfInfo, this.storage, this.directoryCounter);
            // The name uses four digits of the image counter and three of index + 1: counter 123
            // with index 0 gives IMAG0123_SELFIE001, and the last image adds _COVER before the
            // extension.
            String baseName = "IMAG" + String.format(Locale.US, "%d", this.imageCounter.mainCounter + 10000).substring(1) + "_SELFIE" + String.format(Locale.US, "%d",this.index+ 1001).substring(1);
            String fileName = (this.isLastMedia) ? baseName + "_COVER" + FileFormat.Jpeg.fileNameExtension : baseName + FileFormat.Jpeg.fileNameExtension;

            return new DCFPath(dirPath, fileName, this.directoryCounter, this.imageCounter);
        }

        @Override
        protected Handle onCreateThumbnailImageBeforeSavingMedia(ThumbnailImageProvider thumbnailProvider)
        {
            // Only the last image builds a thumbnail before saving; the others return null.
            return (this.isLastMedia) ? super.onCreateThumbnailImageBeforeSavingMedia(thumbnailProvider) : null;
        }

        /**
         * Adds itself to the controller's set and posts MSG_IMAGE_SAVED to the regular handler and
         * SAVE_IMAGE_COMPLETED to the async handler, all while holding the set's lock.
         */
        @Override
        protected void onMediaSaved(Path filePath)
        {
            // Send message
            AutoFaceCaptureController controller = this.m_Controller.get();
            if (controller != null)
            {
                synchronized (controller.m_SavedImageTasks)
                {
                    controller.m_SavedImageTasks.add(this);

                 	controller.sendMessage(controller, AutoFaceCaptureController.Messages.MSG_IMAGE_SAVED, 0,0,filePath);
                    controller.sendAsyncMessage(AutoFaceCaptureController.AsyncMessages.SAVE_IMAGE_COMPLETED, 0, 0, new Object[] { this, filePath });
                }
            }
        }

        /**
         * Reports the failure with this image's index, which stops a running capture through
         * onImageSaveFailed, then continues with the base handling.
         */
        @Override
        protected void onMediaSaveFailed(Path filePath, Throwable error)
        {
            AutoFaceCaptureController controller = this.m_Controller.get();

            if (controller != null)
            {
                LOG.E(TAG, "onMediaSaveFailed() - filepath="+filePath);
                controller.sendMessage(controller,AutoFaceCaptureController.Messages.MSG_IMAGE_SAVE_FAILED, this.index, 0, filePath);
            }

            super.onMediaSaveFailed(filePath, error);
        }

        @Override
        protected void onMediaStoreDataInserted(boolean isFirstInsertion, MediaInfo newMediaInfo)
        {
            // Only the last image sends MSG_SAVE_PHOTO_COMPLETED, and only while a UI is linked.
            // The bucket ID of the burst directory is included when the front review duration is
            // above zero; otherwise null is sent.
            if (isLastMedia)
            {
                AutoFaceCaptureController controller = this.m_Controller.get();
                if (controller != null && controller.m_UI != null)
                {
                    String directoryName = null;

                    if (controller.getSettings().frontReviewDuration.getValue().getSeconds() > 0)
                    {
                        directoryName = String.valueOf(MediaProvider.getBucketID(DCFUtility.getDirectoryName(m_DcfInfo, directoryCounter)));
                        LOG.V(TAG, "Get bucketID: result=" + directoryName);
                    }

                    controller.sendMessage(controller, AutoFaceCaptureController.Messages.MSG_SAVE_PHOTO_COMPLETED, 0, 0, new Object[] { this.captureHandle, directoryName });
                }
            }
        }

        /**
         * Writes the in-memory JPEG bytes straight to the file. Returns false when no data is
         * available or the write throws, clearing the data in the latter case; the stream is
         * closed either way.
         */
        @Override
        protected boolean onSaveMediaToFile(Path mediaFile)
        {
            boolean result = false;
            FileOutputStream outputStream = null;

            try
            {
                outputStream = new FileOutputStream(mediaFile.getFullPath());

                byte[] data = this.getJpegRawData(false);

                if (data != null)
                {
                    outputStream.write(data);
                    result = true;
                }
                else
                {
                    LOG.E(TAG, "onSaveMediaToFile() - Cannot get JPEG raw data from native buffer");
                }
            }
            catch (Throwable error)
            {
                LOG.E(TAG, "onSaveMediaToFile() - Exception occurred while saving image to file", error);
                this.clearJpegRawData();
            }
            finally
            {   
                FileUtility.closeSilently(outputStream);
            }

            return result;
        }

        /**
         * Supplies only an htc_type value, one for the last image and another for the rest.
         */
        @Override
        protected ContentValues prepareMediaStoreValues(Path filePath)
        {
            LOG.V(TAG, "prepareMediaStoreValues() - Set SELFIE type" +" isLast:"+isLastMedia);
            ContentValues result = new ContentValues();

            if (isLastMedia) {
                result.put("htc_type", Long.valueOf(6144L));
            } else {
                result.put("htc_type", Long.valueOf(2048L));
            }
            
            return result;
        }
    }

    /**
     * The tag is the shot index, boxed as an Integer by takePicture and takeNextPicture.
     */
    private final TimerControllerBase.TimerCallback m_JpegCallbackTimeoutCallback = new TimerControllerBase.TimerCallback()
    {
        @Override
        public void onTimeout(Handle timerHandle, final String operationName, long maximumWaitTime, long executionTime, Object tag)
        {
            onJpegCallbackTimeout(((Integer) tag).intValue());
        }
    };

    /**
     * Wraps the postview frame with the preview format and size and raises it as
     * EVENT_POSTVIEW_RECEIVED; the args are recycled right after raising, so they are valid only
     * during the event.
     */
    private final CameraController.PictureCallback m_PostviewCallback = new CameraController.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, CameraController cameraController)
        {
            int format = cameraController.getPreviewFormat();
            Camera.Size size = cameraController.getPreviewSizeParameter();
            ImageEventArgs e = ImageEventArgs.obtain(format, data, size.width, size.height);
            raiseEvent(EVENT_POSTVIEW_RECEIVED, e);
            e.recycle();
        }
    };

    static {
        // Registers SelfieFileExistenceChecker with DCFUtility once, when the class loads.
        DCFUtility.registerFileNameChecker(new SelfieFileExistenceChecker());
    }

}
