/*
 * Captures a raw sensor frame, a JPEG and the capture metadata for one shot, and once all parts of
 * that shot have arrived hands them to a SaveRawJpegImageTask on the camera thread. takePicture
 * records the capture handle, works out the orientation, prepares a raw buffer that is reused
 * across shots, starts a JPEG timer and registers shutter, raw, postview and JPEG callbacks. Each
 * arrival handler sets a flag, and the one that finds the other parts already present calls
 * processRawAndJpegData. Per-shot state is keyed by m_CaptureHandle and cleared by resetStates on
 * completion, cancel or timeout. enter and exit switch PROPERTY_IS_RAW_PHOTO_ENABLED and the
 * "dng-raw" camera parameter; the class also estimates remaining shots and can delete the last
 * saved raw photo.
 */
package com.htc.camera.rawphoto;

import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.os.Message;

import com.htc.camera.CameraController;
import com.htc.camera.CameraPreviewEventArgs;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CaptureHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.Handle;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.LOG;
import com.htc.camera.PictureQuality;
import com.htc.camera.RemainingEstimator;
import com.htc.camera.Resolution;
import com.htc.camera.TaskQueueComponent;
import com.htc.camera.base.EventKey;
import com.htc.camera.component.CameraComponent;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.event.SingleHandlerEventArgs;
import com.htc.camera.imaging.ImageEventArgs;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.media.MediaInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class RawPhotoController extends CameraComponent implements RemainingEstimator, IRawPhotoController, RawPhotoCaptureHandler {
	
	//============================================================================================================
	// Static initializer
	//============================================================================================================

	static
	{
		// Runs once when the class loads, so the DNG file-name checker is registered with
		// DCFUtility before any instance exists.
		DCFUtility.registerFileNameChecker(new ExistingDngChecker());
	}
	
	
	//============================================================================================================
	// Constructor
	//============================================================================================================

	public RawPhotoController(CameraThread cameraThread)
	{
		super("Raw Photo Controller", true, cameraThread);

		enablePropertyLogs(PROPERTY_IS_RAW_PHOTO_ENABLED, 1);
	}


	//============================================================================================================
	// Constants
	//============================================================================================================

	private static final String TAG = "RawPhotoController";
	/**
	 * Fallback JPEG size in bytes, used by estimateRemainingPhotoCount when the resolution cannot
	 * give an encoded size.
	 */
	private static final long DEFAULT_JPEG_SIZE = 400000;
	/**
	 * Extra bytes added on top of width*height*2 when the raw buffer is allocated; 5 * 1024 * 1024
	 * is 5,242,880.
	 */
	private static final int DEFAULT_RAW_SIZE = 5 * 1024 * 1024;
	/**
	 * Passed to startTimer as the JPEG timeout; if the timer fires while a shot is still in
	 * progress, the shot is ended by m_JpegTimeoutCallback.
	 */
	private static final int JPEG_TIMEOUT = 10000;
	/**
	 * Storage thresholds in decimal bytes: 3.5e9 and 20e9 are total-capacity limits, and 3e9 and
	 * 2.5e9 are the free space needed above and below the 20e9 limit before the low-storage
	 * message is sent.
	 */
	private final static long STORAGE_LOW_U3 = (long)(3.5*1000*1000*1000);
	private final static long STORAGE_LOW_U6 = (long)20*1000*1000*1000;
	private final static long FREE_SIZE_NEEDED_ABOVE_U6 = (long)3*1000*1000*1000;
	private final static long FREE_SIZE_NEEDED_BELOW_U6 = (long)(2.5*1000*1000*1000);

	
	//============================================================================================================
	// Delegates
	//============================================================================================================

	private final CameraController.CaptureResultCallback m_CaptureResultCallback = new CameraController.CaptureResultCallback()
	{
		@Override
		public void onCaptureResult(CameraCharacteristics characteristics, CaptureResult result, CameraController controller)
		{
			// Forwards controller capture results to the shared handler, which ignores them when
			// no shot is in progress.
			RawPhotoController.this.onCaptureResultCallbackReceived(characteristics, result, controller);
		}
	};
	
	private final TimerControllerBase.TimerCallback m_JpegTimeoutCallback = new TimerControllerBase.TimerCallback()
	{
		@Override
		public void onTimeout(Handle handle, String token, long startTime, long timeElapsed, Object parameter)
		{
			// The null check skips the work when the shot has already finished or been cancelled.
			// Otherwise the timeout is reported, the shot is ended on the camera thread, and the
			// per-shot state is cleared so a later shot starts clean.
			if (RawPhotoController.this.m_CaptureHandle != null)
			{
				RawPhotoController.this.getCameraThread().handleCommonCallbackTimeout("Raw JPEG");
				RawPhotoController.this.getCameraThread().endTakePicture(RawPhotoController.this.m_CaptureHandle);
				RawPhotoController.this.resetStates();
			}
		}
	};

	
	//============================================================================================================
	// Fields - Mtk
	//============================================================================================================
	
	private Class<?> MetadataCallback;
	/**
	 * Both Method fields are set by getRaw16CallbackMethods, together with MetadataCallback, and
	 * are invoked on the camera object in enableRawPhoto.
	 */
	private Method mSetRaw16Callback;
	private Method mEnableRaw16;
	
	/**
	 * Raw callback used on the isMTKPlatform path. It replaces m_RawData with the array it
	 * receives and sets m_IsMtkRaw16Received, then runs the save only if the JPEG and the capture
	 * result are already in.
	 */
	private Camera.PictureCallback mRaw16Callback = new Camera.PictureCallback() 
	{
		public void onPictureTaken(final byte[] data, Camera camera) 
		{
			LOG.V(TAG, "mRaw16Callback - Handle: " + m_CaptureHandle);
			// This flag, not m_IsRawReceived, is what onJpegReceived checks on this path;
			// resetStates leaves it unchanged.
			m_IsMtkRaw16Received = true;
			m_RawData = data;
			
			LOG.V(TAG, "mRaw16Callback - m_IsJpegReceived: " + m_IsJpegReceived + ", m_IsCaptureResultReceived: " + m_IsCaptureResultReceived);
			if (m_IsJpegReceived && m_IsCaptureResultReceived)
			{
				processRawAndJpegData();
			}
		}
	};
	
	
	//============================================================================================================
	// Fields
	//============================================================================================================

	CaptureHandle m_CaptureHandle;
	/**
	 * Arrival flags for one shot. Each handler sets its own flag and checks the others, so
	 * whichever part arrives last starts processRawAndJpegData, whatever the order.
	 */
	boolean m_IsCaptureResultReceived;
	boolean m_IsJpegReceived;
	boolean m_IsMtkRaw16Received;
	private boolean m_IsRawReceived;
	private CameraCharacteristics m_CameraCharacteristics;
	private CaptureResult m_CaptureResult;
	/**
	 * Orientation in degrees, 0 to 359, computed in takePicture from the sensor and device
	 * orientation and passed to the save task.
	 */
	private int m_CaptureOrientation;
	private byte[] m_JpegData;
	/**
	 * Reused raw buffer. It is allocated once by createRawData, kept by resetStates, and dropped
	 * only when the camera closes.
	 */
	byte[] m_RawData;
	/**
	 * The timer handle is non-null only while the JPEG timer runs; every path that stops the timer
	 * also sets it back to null.
	 */
	private Handle m_JpegTimeoutHandle;
	private Handle m_SaveRawMediaHandle;
	/**
	 * The saved result of the current shot, used as the target for deleteLastRawPhoto; it is
	 * cleared on delete, on save failure, or when a save event belongs to another shot.
	 */
	private MediaSaveEventArgs m_LastSavedRawPhoto;
	private ICaptureResolutionManager m_CaptureResolutionManager;
	private TaskQueueComponent m_SharedBackgroundWorker;
	private TimerControllerBase m_OperationTimeoutController;
	private RawPhotoUI m_UI;


	//============================================================================================================
	// Methods
	//============================================================================================================

	@Override
	public boolean cancelTakingPicture(CaptureHandle handle, CameraController cameraController)
	{
		// Stops the JPEG timer first so that m_JpegTimeoutCallback cannot later end a shot that
		// has already been cancelled.
		if (m_JpegTimeoutHandle != null)
		{
			m_OperationTimeoutController.stopTimer(m_JpegTimeoutHandle);
			m_JpegTimeoutHandle = null;
		}

		this.resetStates();
		return true;
	}
	
	/**
	 * Allocates the buffer only when none exists, so repeated shots reuse the same array. It fails
	 * only when the main sensor size is unknown or empty.
	 */
	private boolean createRawData()
	{
		if (m_RawData == null)
		{
			Size rawSize = CameraType.Main.getSensorSize();
			if (rawSize == null || rawSize.isEmpty())
			{
				LOG.E(TAG, "createRawData() - Fail to get sensor size");
				return false;
			}
			// Two bytes per sensor pixel plus fixed headroom, for example 4000x3000 gives
			// 24,000,000 + 5,242,880 = 29,242,880 bytes.
			int bufferSize = (rawSize.width * rawSize.height * 2) + DEFAULT_RAW_SIZE;
			LOG.V(TAG, "createRawData() - Sensor size : ", rawSize, ", buffer size : ", bufferSize);
			m_RawData = new byte[bufferSize];
		}
		return true;
	}
	
	/**
	 * Returns false when there is no recorded save, so the requestDeleteLatestMediaEvent handler
	 * leaves the request unhandled; otherwise the delete is queued and the method returns true at
	 * once.
	 */
	final boolean deleteLastRawPhoto()
	{
		if (m_LastSavedRawPhoto == null || m_LastSavedRawPhoto.mediaInfo == null)
		{
			return false;
		}

		// Store latest media info for deleting
		final MediaInfo info = m_LastSavedRawPhoto.mediaInfo.clone();

		// To do delete
		Runnable deleteTask = new Runnable()
		{
			public void run()
			{
				if (info.contentUri == null || info.filePath == null)
				{
					LOG.W(TAG, "deleteLastRawPhoto() - No latest content URI");
					return;
				}
				LOG.V(TAG, "deleteLastRawPhoto() - Delete raw photo");
				boolean isSuccess = true;
				// The content URI is removed first. The DNG file at the same path with the Dng
				// extension is attempted only if that succeeds, and a failure in either step
				// reports false.
				if (!FileUtility.deleteFile(getCameraActivity(), info.contentUri))
				{
					isSuccess = false;
				}
				else if (!FileUtility.deleteFile(info.filePath.changeExtension(FileFormat.Dng.fileNameExtension).getFullPath(), true))
				{
					isSuccess = false;
				}
				final boolean result = isSuccess;
				// The outcome is posted back through invokeAsync, so notifyMediaDeleted is called
				// from the component's own thread rather than from the worker.
				invokeAsync(new Runnable()
				{
					public void run()
					{
						getCameraThread().notifyMediaDeleted(info, result);
					}
				});
			}
		};

		// Run
		if (m_SharedBackgroundWorker == null)
		{
			// The worker is looked up lazily and cached. Without it the delete runs on the calling
			// thread, and the file counter is not restored.
			m_SharedBackgroundWorker = getCameraThreadComponent(TaskQueueComponent.class);
		}
		if (m_SharedBackgroundWorker != null)
		{
			m_SharedBackgroundWorker.enqueueTask(deleteTask);
			// Restores the DCF file counter as soon as the task is queued, before the deletion
			// itself has run.
			DCFUtility.restoreFileCounter(getSettings(), DCFInfo.DEFAULT);
		}
		else
		{
			deleteTask.run();
		}
		
		m_LastSavedRawPhoto = null;
		return true;
	}
	
	private boolean disableRawPhoto()
	{
		CameraController cameraController = getCameraController();
		if (cameraController == null)
		{
			LOG.W(TAG, "disableRawPhoto() - No camera controller");
			return false;
		}
		LOG.V(TAG, "disableRawPhoto() - Disable");
		
		// Undoes what enableRawPhoto set; the null callback stops capture results from reaching
		// onCaptureResultCallbackReceived.
		cameraController.setCameraParameter("dng-raw", "false");
		
		cameraController.setHtcCaptureResultCallback(null);
		cameraController.doSetCameraParameters();
		return true;
	}

	/**
	 * Returns false only when there is no controller or the reflection lookup fails. Failures
	 * while invoking the reflected methods are logged and it still returns true.
	 */
	final boolean enableRawPhoto()
	{
		CameraController cameraController = this.getCameraController();
		if (cameraController == null)
		{
			LOG.W(TAG, "enableRawPhoto() - No camera controller");
			return false;
		}
		LOG.V(TAG, "enableRawPhoto() - Enable");
		
		cameraController.setCameraParameter("dng-raw", "true");
		
		cameraController.setHtcCaptureResultCallback(m_CaptureResultCallback);
		// Parameters are applied before the platform-specific setup, so "dng-raw" is on even if
		// the reflection steps below fail.
		cameraController.doSetCameraParameters();
		
		// MTK
		if (DisplayDevice.isMTKPlatform()) {
			LOG.V(TAG, "enableRawPhoto() - check zsd-mode: " + cameraController.getStringCameraParameter("zsd-mode"));    			
			// 1. Get the reflection class and method
			if (getRaw16CallbackMethods() == false || MetadataCallback == null) {
				return false;
			}
			// 2. Set metadata callback. The proxy instance will callback "onMetadataReceived".
			Object proxy = Proxy.newProxyInstance(
			        MetadataCallback.getClassLoader(), new Class[]{MetadataCallback},
			        new InvocationHandler() 
			        {
			        	@Override
			            public Object invoke(Object proxy, Method method, Object[] args) 
			        	{
			        		LOG.V(TAG, "enableRawPhoto() - check method name: " + method.getName());
			            	if (method.getName().equals("onMetadataReceived")) 
			            	{
			            		onMetadataReceived((CaptureResult)args[0], (CameraCharacteristics)args[1]);
			            		return true;
			            	}
			            	return false;
			            }
			      });
			
			try {
				LOG.V(TAG, "enableRawPhoto() - calling setRaw16Callback()");
				// Registers the proxy and mRaw16Callback on the underlying camera object, then
				// turns raw16 output on.
				mSetRaw16Callback.invoke(getCameraController().getCamera(), proxy, mRaw16Callback);
				LOG.V(TAG, "enableRawPhoto() - calling enableRaw16()");
				mEnableRaw16.invoke(getCameraController().getCamera(), true);
			} catch (IllegalAccessException | IllegalArgumentException
					| InvocationTargetException e) {
				LOG.E(TAG, "enableRawPhoto(): " + e.getMessage());
				e.printStackTrace();
			}
		}

		return true;
	}
	
	/**
	 * Raises mtkMetadataCallbackEvent and then feeds the metadata into the same path as controller
	 * capture results. Note that the argument order is swapped to match
	 * onCaptureResultCallbackReceived.
	 */
	final void onMetadataReceived(CaptureResult result, CameraCharacteristics t)
	{
		LOG.V(TAG, "onMetadataReceived()");
		
		this.getCameraThread().mtkMetadataCallbackEvent.raise(this, EventArgs.empty);

		this.onCaptureResultCallbackReceived(t, result, this.getCameraController());
	}
	
	/**
	 * Looks up the MetadataCallback class and the two camera methods by name on every call. Any
	 * missing class or method makes it return false, and the fields set before the failure keep
	 * their values.
	 */
	private boolean getRaw16CallbackMethods()
	{
        LOG.V(TAG, "getRaw16CallbackMethods() - start");
    	try {
			MetadataCallback = Class.forName("android.hardware.Camera$MetadataCallback");
			mSetRaw16Callback = getCameraController().getCamera().getClass()
	                .getMethod("setRaw16Callback", MetadataCallback, Camera.PictureCallback.class);
			mEnableRaw16 = getCameraController().getCamera().getClass()
                    .getMethod("enableRaw16", new Class[]{Boolean.TYPE});
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			LOG.E(TAG, "getRaw16CallbackMethods() failed", e);
			e.printStackTrace();
			return false;
		}
		LOG.V(TAG, "getRaw16CallbackMethods() - end");
		return true;
	}

	@Override
	public boolean enter(int flags)
	{
		LOG.V(TAG, "enter() - Flags: ", flags);
		
		// The property is set even when preview has not started yet; in that case the
		// previewStartedEvent handler enables raw photo when preview does start.
		this.setReadOnlyProperty(PROPERTY_IS_RAW_PHOTO_ENABLED, true);
		
		if (this.getCameraThread().isPreviewStarted.getValue())
		{
			this.enableRawPhoto();
		}
				
		return true;
	}

	@Override
	public boolean exit(int flags)
	{
		LOG.V(TAG, "exit() - Flags: ", flags);
		
		this.setReadOnlyProperty(PROPERTY_IS_RAW_PHOTO_ENABLED, false);
		
		// Disables unconditionally, whether or not preview is running.
		this.disableRawPhoto();
		
		return true;
	}

	@Override
	public long estimateRemainingPhotoCount(IStorage storage, long freeSize)
	{
		// A result of -1 means raw photo is off; otherwise the count is free space divided by one
		// raw plus one JPEG.
		if (!this.getProperty(PROPERTY_IS_RAW_PHOTO_ENABLED))
		{
			return -1;
		}
		long totalSize = storage.getProperty(IStorage.PROPERTY_TOTAL_SPACE);
		long photoSize = 0;
		
		// Raw
		Size rawSize = CameraType.Main.getSensorSize();
		if (rawSize != null && !rawSize.isEmpty())
		{
			// The raw size counts two bytes per pixel with no headroom. If the sensor size is
			// unknown, only the JPEG size is counted.
			photoSize += rawSize.width * rawSize.height * 2;
		}
		else
		{
			LOG.E(TAG, "estimateRemainingPhotoCount() - Fail to get sensor size");
		}
		
		// JPEG
		Resolution photoResolution = this.m_CaptureResolutionManager.photoResolution.getValue();
		PictureQuality quality = PictureQuality.Super;
		long jpegSize;
		if (photoResolution != null)
		{
			jpegSize = photoResolution.getEncodedPictureSize(quality);
		}
		else
		{
			jpegSize = -1;
			LOG.E(TAG, "estimateRemainingPhotoCount() - No photo resolution");
		}
		// Both a missing resolution and a failed size lookup reach this branch, so jpegSize is
		// never left at -1.
		if (-1 == jpegSize)
		{
			LOG.E(TAG, "estimateRemainingPhotoCount() - Fail: " + photoResolution + ", " + quality.key + ", " + jpegSize);
			jpegSize = DEFAULT_JPEG_SIZE;
		}
		photoSize += jpegSize;
		
		// Calculate
		long photoCount = freeSize / photoSize;
		if(photoCount < 0){
			photoCount = 0;
		}
		LOG.V(TAG, "estimateRemainingPhotoCount() - Freeshot: " + photoCount, ", total: ", totalSize, ", free: ", freeSize);

		//for storage low
		if (totalSize > STORAGE_LOW_U3) {
			
			if ((totalSize > STORAGE_LOW_U6 && freeSize < FREE_SIZE_NEEDED_ABOVE_U6)
					|| (totalSize < STORAGE_LOW_U6 && freeSize < FREE_SIZE_NEEDED_BELOW_U6)) {
				LOG.V(TAG, "estimateRemainingPhotoCount() - Storage low");
				this.sendMessage(this.m_UI, 10010, 0, 0, null, true);
			}
			
		} 
		return photoCount;
	}

	@Override
	public long estimateRemainingRecordingSeconds(IStorage storage, long freeSize)
	{
		// Returns -1, the same value estimateRemainingPhotoCount gives when raw photo is off.
		return -1;
	}

	@Override
	protected void handleMessage(Message msg)
    {
        // Codes not listed here go to the base class.
        switch (msg.what)
        {
        case 10001: // Set UI
            this.m_UI = (RawPhotoUI)msg.obj;
            break;

        case 10002: // Enter
            this.enter(msg.arg1);
            break;

        case 10003: // Exit
            this.exit(msg.arg1);
            break;

        case 10005: // Complete capture
            this.onCompleteCapture((CaptureHandle)msg.obj);
            break;

        default:
            super.handleMessage(msg);
            break;
        }
    }

	/**
	 * Missing components are logged but not fatal. Without the timer controller, takePicture runs
	 * without a JPEG timeout.
	 */
	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();
		
		// Get capture resolution manager
		this.m_CaptureResolutionManager = this.getCameraThreadComponent(ICaptureResolutionManager.class);
		if (this.m_CaptureResolutionManager == null)
		{
			LOG.E(TAG, "initializeOverride() - No ICaptureResolutionManager");
		}
		
		// Get timer controller
		this.m_OperationTimeoutController = this.getCameraThreadComponent(TimerControllerBase.class);
		if (this.m_OperationTimeoutController == null)
		{
			LOG.E(TAG, "initializeOverride() - No IOperationTimeoutController");
		}

		// Listen to preview started event
		CameraThread cameraThread = this.getCameraThread();
		cameraThread.previewStartedEvent.addHandler(new EventHandler<CameraPreviewEventArgs>()
		{
			@Override
			public void onEventReceived(Event<CameraPreviewEventArgs> event, Object sender, CameraPreviewEventArgs args)
			{

				// Re-applies the raw setup on every preview start while the property is true.
				if (getProperty(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED))
				{
					enableRawPhoto();
				}
				
			}
		});
		
		cameraThread.cameraClosedEvent.addHandler(new EventHandler<EventArgs>()
		{
			@Override
			public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs args)
			{
				// Dropping the buffer makes the next takePicture allocate a new one through
				// createRawData.
				if (m_RawData != null)
				{
					m_RawData = null;
				}
			}
		});

		// Listen to media saved events
		cameraThread.addEventHandler(CameraThread.EVENT_MEDIA_SAVED, new com.htc.camera.base.EventHandler<MediaSaveEventArgs>()
		{
			@Override
			public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> key, MediaSaveEventArgs args)
			{
				onMediaSaved(args);
			}
		});
		
		cameraThread.addEventHandler(CameraThread.EVENT_MEDIA_SAVE_FAILED, new com.htc.camera.base.EventHandler<MediaSaveEventArgs>()
		{
			@Override
			public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> key, MediaSaveEventArgs args)
			{
				onMediaSaveFailed(args);
			}
		});

		// Listen to delete latest media event
		cameraThread.requestDeleteLatestMediaEvent.addHandler(new EventHandler<SingleHandlerEventArgs>()
		{
			@Override
			public void onEventReceived(Event<SingleHandlerEventArgs> event, Object sender, SingleHandlerEventArgs args)
			{
				// The request is marked handled only when a raw photo was recorded, so other
				// handlers can act otherwise.
				if (deleteLastRawPhoto())
				{
					args.setHandled();
				}
			}
		});
		
		this.linkToUI();
	}
	
	/**
	 * Does nothing when a UI is already linked; otherwise it finds RawPhotoUI and sends this
	 * controller to it as message 10001.
	 */
	private boolean linkToUI()
	{
		if (this.m_UI != null)
		{
			return true;
		}
		this.m_UI = this.getUIComponent(RawPhotoUI.class);
		if (this.m_UI != null)
		{
			sendMessage(this.m_UI, 10001, 0, 0, this);
			return true;
		}
		return false;
	}

	private void onCompleteCapture(CaptureHandle handle)
	{
		// Completion for any handle other than the current one is ignored, so a stale message
		// cannot clear the state of a newer shot.
		if ((handle == null) || (handle != m_CaptureHandle))
		{
			LOG.E(TAG, "onCompleteCapture() - Invalid handle: " + handle + ", current handle: " + m_CaptureHandle);
			return;
		}
		
		this.resetStates();
	}

	final void onCaptureResultCallbackReceived(CameraCharacteristics characteristics, CaptureResult cr, CameraController cameraController)
	{
		// Results that arrive while no shot is in progress are dropped instead of being stored for
		// a later shot.
		if (m_CaptureHandle == null)
		{
		    LOG.E(TAG, "onCaptureResultCallbackReceived() - Handle is null");
		    return;
		}
		LOG.V(TAG, "onCaptureResultCallbackReceived() - Capture result: ", cr, ", characteristics: ", characteristics);
		m_CaptureResult = cr;
		m_CameraCharacteristics = characteristics;

		m_IsCaptureResultReceived = true;
		// This check uses m_IsRawReceived, while onJpegReceived uses the flag for the current
		// platform.
		if (m_IsRawReceived && m_IsJpegReceived)
		{
		    this.processRawAndJpegData();
		}
	}
	
	final void onJpegReceived(final CaptureHandle handle, final byte[] jpegData, CameraController cameraController)
	{
		if ((handle == null) || (handle != m_CaptureHandle))
		{
			LOG.E(TAG, "onJpegReceived() - Invalid handle: " + handle + ", current handle: " + m_CaptureHandle);
			return;
		}

		LOG.V(TAG, "onJpegReceived() - Handle: ", handle);
		m_JpegData = jpegData;
		m_IsJpegReceived = true;
		
		boolean isCaptureDataReceived = false;
		// On the isMTKPlatform path, raw data comes from mRaw16Callback instead of
		// onRawDataReceived, so its own flag is checked.
		if (DisplayDevice.isMTKPlatform()) {
			isCaptureDataReceived = m_IsMtkRaw16Received;
		} else {
			isCaptureDataReceived = m_IsRawReceived;
		}
		LOG.V(TAG, "onJpegReceived() - isRawReceived: " + isCaptureDataReceived + ", m_IsCaptureResultReceived: " + m_IsCaptureResultReceived);
		if (isCaptureDataReceived && m_IsCaptureResultReceived)
		{
			processRawAndJpegData();
		}
	}

	final void onMediaSaved(MediaSaveEventArgs args)
	{
		// A save from another shot clears the recorded photo, so deleteLastRawPhoto never targets
		// a file from an earlier shot.
		if ((args.captureHandle == null) || (args.captureHandle != m_CaptureHandle))
		{
			m_LastSavedRawPhoto = null;
			return;
		}
		LOG.V(TAG, "onMediaSaved() - Handle: ", args.captureHandle);
		m_LastSavedRawPhoto = args;

		// The UI is told only while raw photo is enabled; the recorded photo is kept either way.
		if (this.getProperty(PROPERTY_IS_RAW_PHOTO_ENABLED))
		{
			// Notify media saved
			this.sendMessage(this.m_UI, 10005, 0, 0, args.captureHandle);
		}
	}
	
	final void onMediaSaveFailed(MediaSaveEventArgs args)
	{
		if ((args.captureHandle == null) || (args.captureHandle != m_CaptureHandle))
		{
			m_LastSavedRawPhoto = null;
			return;
		}
		LOG.E(TAG, "onMediaSaveFailed() - Handle: " + args.captureHandle);
		m_LastSavedRawPhoto = null;

		if (this.getProperty(PROPERTY_IS_RAW_PHOTO_ENABLED))
		{
			// Notify media save failed
			this.sendMessage(this.m_UI, 10006, 0, 0, args.captureHandle);
		}	
	}

	final void onPostViewReceived(CaptureHandle handle, byte[] data, CameraController cameraController)
	{
		// Sends message 10003 to the UI and then raises EVENT_POSTVIEW_RECEIVED, using the preview
		// size as the image dimensions.
		if (handle == null || handle != m_CaptureHandle)
		{
			LOG.E(TAG, "onPostViewReceived() - Invalid handle: " + handle + ", current handle: " + m_CaptureHandle);
			return;
		}
		LOG.V(TAG, "onPostViewReceived() - Handle: ", handle);
		
		// Notify UI
		this.sendMessage(this.m_UI, 10003, 0, 0, handle);

		// Raise event
		Camera.Size previewSize = cameraController.getPreviewSizeParameter(); // Postview size should be equal to preview size
		ImageEventArgs eventArgs = ImageEventArgs.obtain(cameraController.getPreviewFormat(), data, previewSize.width, previewSize.height);
		this.raiseEvent(EVENT_POSTVIEW_RECEIVED, eventArgs);
		// The pooled args are recycled once raiseEvent returns.
		eventArgs.recycle();
	}

	final void onRawDataReceived(CaptureHandle handle, byte[] data, CameraController cameraController)
	{
		// On this platform the raw frame is delivered through mRaw16Callback, so the controller
		// callback is ignored before any handle check.
		if (DisplayDevice.isMTKPlatform())
		{
			LOG.W(TAG, "onRawDataReceived() - MTK platform doesn't use this raw data.");
			return;
		}
		if ((handle == null) || (handle != m_CaptureHandle))
		{
			LOG.E(TAG, "onRawDataReceived() - Invalid handle: " + handle + ", current handle: " + m_CaptureHandle);
			return;
		}
		// An identity check: the callback must return the same array that takePicture passed to
		// addRawImageCallbackBuffer, since that array is what gets saved.
		if (data != m_RawData)
		{
			LOG.E(TAG, "onRawDataReceived() - Invalid raw data");
			throw new RuntimeException("Invalid raw data");
		}
		LOG.V(TAG, "onRawDataReceived() - Handle: ", handle);
		
		// Set status
		m_IsRawReceived = true;

		LOG.V(TAG, "onRawDataReceived() - m_IsJpegReceived: " + m_IsJpegReceived + ", m_IsCaptureResultReceived: " + m_IsCaptureResultReceived);
		if (m_IsJpegReceived && m_IsCaptureResultReceived)
		{
			this.processRawAndJpegData();
		}
	}

	final void onShutterReceived(CaptureHandle handle)
	{
		if (handle == null || handle != m_CaptureHandle)
		{
			LOG.E(TAG, "onShutterReceived() - Invalid handle: " + handle + ", current handle: " + m_CaptureHandle);
			return;
		}
		LOG.V(TAG, "onShutterReceived() - Handle: ", handle);
		
		CameraThread cameraThread = this.getCameraThread();
		// The shutter sound plays only when the camera thread reports that it is needed.
		if (cameraThread.isShutterSoundNeeded())
		{
			cameraThread.playShutterSound();
		}
	}

	@SuppressWarnings("resource")
	final void processRawAndJpegData()
	{
		if (m_CaptureHandle == null)
		{
			LOG.W(TAG, "processRawAndJpegData() - Handle is null");
			return;
		}
		LOG.V(TAG, "processRawAndJpegData() - Handle: ", m_CaptureHandle);
		
		if (m_JpegTimeoutHandle != null)
		{
		    m_OperationTimeoutController.stopTimer(m_JpegTimeoutHandle);
		    m_JpegTimeoutHandle = null;
		}

		CameraThread cameraThread = this.getCameraThread();
		m_SaveRawMediaHandle = cameraThread.saveImage(new SaveRawJpegImageTask(cameraThread, m_CaptureHandle,
		                                                                       m_RawData, m_CameraCharacteristics, m_CaptureResult,
		                                                                       m_CaptureOrientation, m_JpegData));
		// A null handle means the save was not queued, so the shot is reported as failed with an
		// Unknown reason before endTakePicture.
		if (m_SaveRawMediaHandle == null)
		{
		    cameraThread.notifyTakingPictureFailed(m_CaptureHandle, CaptureFailedReason.Unknown);
		}
		this.getCameraThread().endTakePicture(m_CaptureHandle);
	}

	/**
	 * Clears the handle and the per-shot parts; the raw buffer, characteristics and orientation
	 * stay until the next shot overwrites them.
	 */
	final void resetStates()
	{
		m_CaptureHandle = null;
		m_CaptureResult = null;
		m_JpegData = null;
		m_IsCaptureResultReceived = false;
		m_IsJpegReceived = false;
		m_IsRawReceived = false;
	}

	@Override
	public boolean takePicture(final CaptureHandle handle, CameraController cameraController)
	{
		// Returns false at once when raw photo is off; otherwise it returns true or lets an
		// exception through.
		if (!this.getProperty(PROPERTY_IS_RAW_PHOTO_ENABLED))
		{
			return false;
		}
		LOG.V(TAG, "takePicture() - Handle: ", handle);
		// Stored before any callback is registered, because every callback compares its handle
		// against this field.
		m_CaptureHandle = handle;
		this.sendMessage(this.m_UI, 10002, 0, 0, m_CaptureHandle);
		
		CameraThread cameraThread = this.getCameraThread();
		// If capture orientation is needed
		m_CaptureOrientation = cameraThread.captureRotation.getValue().deviceOrientation;
		if (cameraThread.cameraType.getValue().isFrontCamera()) {
            // The front camera subtracts the device rotation and the back camera adds it, for
            // example (270 - 90 + 360) % 360 = 180 for a front camera, and (90 + 270) % 360 = 0
            // for a back camera.
            m_CaptureOrientation = (cameraThread.cameraType.getValue().orientation - m_CaptureOrientation + 360) % 360;
        } else {
            m_CaptureOrientation = (cameraThread.cameraType.getValue().orientation + m_CaptureOrientation) % 360;
        }
		// Create raw data
		if (createRawData() == false) {
			LOG.E(TAG, "takePicture() - Cannot create raw data");
			throw new RuntimeException("Cannot create raw data");
		}
		// Hands the controller the buffer that onRawDataReceived later checks by identity.
		cameraController.addRawImageCallbackBuffer(m_RawData);
		
		// Start jpeg timer
		if (m_OperationTimeoutController != null) {
			m_JpegTimeoutHandle = m_OperationTimeoutController.startTimer("RAW JPEG call-back", JPEG_TIMEOUT, m_JpegTimeoutCallback, this, null);
        }
		
		// Take picture
		try
		{
			cameraController.takePicture(new CameraController.ShutterCallback()
                                                {
										            @Override
										            public void onShutter()
										            {
											            onShutterReceived(handle);
										            }
                                                },
										         new CameraController.PictureCallback()
										            {
										                @Override
										                public void onPictureTaken(byte[] data, CameraController cameraController)
										                {
										                    onRawDataReceived(handle, data, cameraController);
										                }
										            },
										         new CameraController.PictureCallback()
										            {
										                @Override
										                public void onPictureTaken(byte[] data, CameraController cameraController)
										                {
										                    onPostViewReceived(handle, data, cameraController);
										                }
										            },
										         new CameraController.PictureCallback()
    										        {
										                @Override
										                public void onPictureTaken(byte[] data, CameraController cameraController)
										                {
										                    onJpegReceived(handle, data, cameraController);
										                }
										            });
		}
		// Stop jpeg timer if failed
		catch (Throwable e)
		{
			// If takePicture throws, the timer is stopped before the exception is rethrown, so no
			// timeout fires for a shot that never started.
			if (m_JpegTimeoutHandle != null)
			{
			    m_OperationTimeoutController.stopTimer(m_JpegTimeoutHandle);
			    m_JpegTimeoutHandle = null;
			}
			throw e;
		}
		return true;
	}
}
