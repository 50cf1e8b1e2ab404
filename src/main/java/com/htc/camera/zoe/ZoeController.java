/*
 * Records a short video clip with MediaRecorder while a burst camera delivers JPEG frames. Each
 * frame is embedded in the recording, and the chosen cover frame is also saved as a separate
 * photo. takePicture starts the burst and the recorder together. JPEG callbacks, posted messages
 * and timers then move the capture between modes and adjust how many frames are expected.
 * preStopRecording, stopRecording and completeCapture then tear the capture down and prepare a new
 * recorder for the next shot. Work runs on the dependency thread; enter, exit and
 * stopCapturingAndWait hand calls over to it, and a semaphore held from takePicture to
 * completeCapture lets other threads wait for the end of a capture.
 */
package com.htc.camera.zoe;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.graphics.RectF;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Message;

import com.htc.camera.AutoFocusMode;
import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureHandle;
import com.htc.camera.CloseableHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.Duration;
import com.htc.camera.FeatureConfig;
import com.htc.camera.FlashMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.HardwarePlatform;
import com.htc.camera.IAudioManager;
import com.htc.camera.IAudioManager.ProcessType;
import com.htc.camera.IAutoFocusController;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IPhotoCaptureHandler;
import com.htc.camera.IRecordingLimitController;
import com.htc.camera.LOG;
import com.htc.camera.MediaRecorderParameters;
import com.htc.camera.PictureQuality;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.Reference;
import com.htc.camera.Resolution;
import com.htc.camera.StopWatch;
import com.htc.camera.TakingPictureState;
import com.htc.camera.burst.BurstCameraState;
import com.htc.camera.burst.IBurstCamera;
import com.htc.camera.component.Component;
import com.htc.camera.effect.SceneControllerBase;
import com.htc.camera.effect.EffectServiceComponent;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.DCFPath;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.io.FileCounter;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.IMediaFileWriter;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.Path;
import com.htc.camera.io.SaveImageTask;
import com.htc.camera.io.SaveVideoTask;
import com.htc.camera.io.StorageState;
import com.htc.camera.location.ILocationManager;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.RemainingEstimator;
import com.htc.camera.ThumbnailMediaManager;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.debug.TimerControllerBase.TimerCallback;
import com.htc.lib1.mediamanager.MediaManagerStore;
import com.htc.lib3.media.HtcMediaRecorderUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the whole capture state machine in fields shared by the message handler, the JPEG
 * callbacks and the recorder helpers. Most fields are reset together in completeCapture; fields
 * added here usually need a matching reset there, or a value can leak into the next capture.
 */
final class ZoeController extends IZoeController implements
		IPhotoCaptureHandler, RemainingEstimator

{
	/**
	 * Unknown means the capture length is not decided yet. Messages 10003 and 10004 promote
	 * Unknown or ShortZoe to LongZoe, then LongZoe to Video. stopCapturing settles an Unknown
	 * capture as ShortZoe, and SingleShot is the fallback when the recorder cannot start.
	 */
	public static enum CaptureMode
	{
		Unknown, SingleShot, ShortZoe, LongZoe, Video
	}

	/**
	 * Frame counts in this class multiply these seconds by 5. For example, a short clip expects 1
	 * * 5 frames after the cover frame, and a long one expects 3 * 5 frames.
	 */
	static final Duration SHORT_ZOE_CAPTURE_DURATION = Duration.fromSeconds(1);
	static final Duration LONG_ZOE_CAPTURE_DURATION = Duration.fromSeconds(3);
	/**
	 * Naming info for the clip and its photos, passed to counter lookup, the file-name helpers and
	 * every save task, so video and photos share one numbering scheme.
	 */
	private static final DCFInfo ZOENAMING = new DCFInfo("MEDIA", "ZOE_",
			"zoe_counter_file", "zoe_counter_filefolder");
	/**
	 * Capturing is the only state in which stopCapturing acts. Cancel moves Capturing or Stopping
	 * to Canceling, completeCapture returns to Ready, and exitZoeMode sets Unavailable.
	 */
	static enum CaptureState
	{
		Unavailable, Ready, Capturing, Stopping, Canceling
	}
	/**
	 * SingleShotFirst means the frame at index 0 is the plain single-shot picture and later frames
	 * are the burst. Sequential means frames arrive in order and the cover frame itself serves as
	 * the single shot.
	 */
	static enum JpegReceivingOrder
	{
		Sequential, SingleShotFirst
	}
	
	/**
	 * Registration runs once when the class loads, before any counter lookup or save task uses
	 * ZOENAMING.
	 */
	static
	{
		DCFUtility.registerDCFInfo(ZOENAMING);
	}
	
	private Size m_ActualPictureSize;
	private IAudioManager m_AudioManager;
	private IAutoFocusController m_AutoFocusController;
	private Handle m_CAFDisabledHandle;
	CaptureHandle m_CaptureHandle;
	/**
	 * Set once preStopZoeRecording has been issued for the current recording. stopRecording does
	 * nothing until it is set, and it is cleared in onRecordingStopped and enterZoeMode.
	 */
	private boolean m_CalledPreStopZoeRecording;
	private long m_CaptureStartTime;
	/**
	 * One permit. takePicture takes it with a timeout and completeCapture gives it back, so
	 * acquiring and releasing it blocks a caller until the active capture completes.
	 */
	private final java.util.concurrent.Semaphore m_CaptureSemaphore = new Semaphore(1);
	CaptureMode m_CaptureMode = CaptureMode.Unknown;
	CaptureState m_CaptureState = CaptureState.Unavailable;
	boolean m_IsCaptureRotationChanged;
	private FileCounter m_DirectoryCounter;
	private EffectServiceComponent m_EffectController;
	/**
	 * Upper bound on JPEG indexes for this capture. Frames at or above it are dropped, and in
	 * non-single-shot modes index count - 1 marks the last frame.
	 */
	private int m_ExpectedPictureCount;
	private FileCounter m_FileCounter;
	private boolean m_HasPendingShowKillProcessToastMsg;
	private boolean m_HasPendingShowPrepareFailToastMsg;
	boolean m_IsRecording;
	boolean m_IsShutterSoundPlayed;
	private boolean m_IsStoppingRecording;
	private IAudioManager.ProcessType m_OccupiedAudioResourceProcessType;
	
	/**
	 * Set when onJpegDataReceived decides the final frame has arrived. It lets the stop paths
	 * finish recording right away instead of waiting for more frames.
	 */
	private boolean m_IsLastImageReceived;
	private JpegReceivingOrder m_JpegReceivingOrder = JpegReceivingOrder.SingleShotFirst;
	private int m_JpegIndex;
	private Location m_location;
	private IMediaFileWriter m_MediaFileWriter;
	private CloseableHandle m_MediaStoreUpdateSuspendHandle;
	private FlashMode m_OriginalFlashMode;
	private Resolution m_PhotoResolution;
	
	/**
	 * Counters reserved by prepareMediaRecorder for the next clip. They survive a prepare that
	 * only switches storage and are cleared after each capture so the next clip gets fresh
	 * numbers.
	 */
	FileCounter m_PreparedDirectoryCounter;
	
	FileCounter m_PreparedFileCounter;
	
	/**
	 * A deferred image save. Every path that ends or advances a capture flushes it to the camera
	 * thread, and marks it as the last media when the capture is ending.
	 */
	private SaveZoeImageTask m_PrevSaveImageTask;
	
	MediaRecorder m_Recorder;
	private IRecordingLimitController m_RecordingLimitController;
	/**
	 * Reserved byte count from the recording limit controller, added to pending writes when
	 * computing how long recording can continue.
	 */
	private long m_RecordingSafetySpace;
	final StopWatch m_RecordingTimer = new StopWatch();
	private ICaptureResolutionManager m_ResolutionManager;
	private SceneControllerBase m_SceneController;
	private Handle m_ShutterSoundHandle;
	/**
	 * Holds the frame chosen as the single shot (index 0 or the cover frame, depending on
	 * receiving order), so it can be saved or re-sent to the recorder later.
	 */
	private byte[] m_SingleShotJpegRawData;
	/**
	 * Cover-frame data kept until the capture mode is known. setCaptureMode saves it as the cover
	 * photo and clears it.
	 */
	private byte[] m_T0JpegRawData;
	private Handle m_ThumbDisableHandle;
	
	private ThumbnailMediaManager m_ThumbImageManager;
	private TimerControllerBase m_TimeoutController;
	/**
	 * -1 means the cover frame index is not known yet. onJpegDataReceived adopts the first index
	 * of 5 or more in that case, and count formulas fall back to 5.
	 */
	int m_T0JpegIndex = -1;
	RectF[] m_LatestFocusAreas;
	
	ZoeUI m_UI;
	
	/**
	 * Output path of the prepared recorder. releaseMediaRecorder deletes whatever file this points
	 * to, so onRecordingStopped clears it before releasing a recording that must be kept.
	 */
	private DCFPath m_VideoFilePath;
	private Resolution m_VideoResolution;
	private Handle m_VideoResolutionProviderHandle;
	private Handle m_VideoSnapshotCallbackTimerHandle;
	
	Handle m_VideoSnapshotFocusHandle;
	IBurstCamera m_ZoeCamera;
	
	ZoeController(CameraThread cameraThread)
	{
		super("Zoe Controller", true, cameraThread, false);
	}
	
	/**
	 * Wrapper used by the message handler and stopCapturing. It passes the current handle and
	 * camera controller and logs any throwable, so a failed cancel cannot escape into message
	 * dispatch.
	 */
	private void cancelTakingPicture()
	{
		try
		{
			this.cancelTakingPicture(this.m_CaptureHandle, this.getCameraController());
		}
		catch (Throwable e)
		{
			LOG.E(this.TAG, "cancelTakingPicture() - Fail to cancel taking picture", e);
		}
	}
	
	/**
	 * Cancels only in Capturing or Stopping, and only for the handle currently in use. It halts
	 * the burst, ends the recording at once if one is running and not already stopping, and marks
	 * the capture Canceling. It returns false when zoe mode is off or the handle does not match;
	 * any other state counts as nothing to cancel and returns true.
	 */
	@Override
	public boolean cancelTakingPicture(CaptureHandle captureHandle, CameraController cameraController)
	{
		boolean result = false;
		
		if (!this.isZoeActive.getValue().booleanValue())
		{
			LOG.E(this.TAG, "cancelTakingPicture() - Zoe mode is not entered");
		}
		else
		{
			LOG.W(this.TAG, "cancelTakingPicture()");
			
			switch (this.m_CaptureState)
			{
				case Capturing:
				case Stopping:
				{
					if (this.m_CaptureHandle != captureHandle)
					{
						LOG.E(this.TAG, "cancelTakingPicture() - Invalid capture handle : " + captureHandle);
						LOG.E(this.TAG, "cancelTakingPicture() - Expected capture handle : " + this.m_CaptureHandle);
					}
					else
					{
						this.stopPhotoCapture();
						
						// preStopRecording must come first, because stopRecording returns without
						// stopping unless the pre-stop flag has been set.
						if (this.m_IsRecording && !this.m_IsStoppingRecording)
						{
							LOG.W(this.TAG, "cancelTakingPicture() - Stop recording directly");
							
							this.preStopRecording();
							this.stopRecording(true);
						}
						
						LOG.W(this.TAG, "cancelTakingPicture() - Change capture state to Canceling");
						this.m_CaptureState = CaptureState.Canceling;
						result = true;
					}
					
					break;
				}
				
				default:
				{
					LOG.W(this.TAG, "cancelTakingPicture() - Capture state is " + this.m_CaptureState + ", no need to cancel capture");
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Both takePicture and setCaptureMode size the capture through this method, and
	 * stopPhotoCapture shrinks it when the burst ends early.
	 */
	final void changeExpectedPictureCount(int count)
	{
		LOG.V(this.TAG, "changeExpectedPictureCount(", count, ")");
		this.m_ExpectedPictureCount = count;
	}
	
	/**
	 * Polls remaining space while capturing by re-posting message 10020 to itself. When the
	 * estimated recording time reaches zero it stops the capture, and it polls faster as the limit
	 * gets closer.
	 */
	private void checkRecordingLimitation()
	{
		if (this.m_RecordingLimitController == null)
		{
			LOG.E(this.TAG, "checkRecordingLimitation() - No IRecordingLimitController interface");
		}
		else
		{
			long pendingFileSize = this.getCameraThread().getPendingFileSize();
			// Pending writes are queued on the camera thread but not yet on disk, so they are
			// counted as already used.
			long minRemainingSpace = this.m_RecordingSafetySpace + pendingFileSize;
			Duration remainingRecordingDuration = this.m_RecordingLimitController.getRemainingRecordingDuration(minRemainingSpace, 1);
			long durationSeconds = remainingRecordingDuration.getSeconds();
			
			if (durationSeconds <= 0)
			{
				LOG.W(this.TAG, "checkRecordingLimitation() - Space limit reached, stop capturing");
				this.stopCapturing();
			}
			else
			{
				long delayMs;
				
				// Under 10 s left it checks every 100 ms; under 15 s, every 500 ms; otherwise
				// every fifth of the remaining time.
				if (durationSeconds <= 10)
				{
					delayMs = 100;
				}
				else if (durationSeconds <= 15)
				{
					delayMs = 500;
				}
				else
				{
					// Integer division truncates first. For example, 37 s left gives 37 / 5 = 7,
					// so the next check is 7000 ms later.
					delayMs = durationSeconds / 5 * 1000;
				}
				
				LOG.V(this.TAG, "checkRecordingLimitation() - Remaining recording duration is ", remainingRecordingDuration, ", check limitation ", delayMs, "ms later");
				this.sendMessage(this, 10020, delayMs);
			}
		}
	}
	
	/**
	 * Ends a capture and restores everything takePicture changed. It does nothing while the burst
	 * camera is still busy, when no capture handle is held, or while the recorder is still
	 * running; the recording-stop path calls it again once recording ends.
	 */
	private void completeCapture()
	{
		if (this.m_ZoeCamera != null)
		{
			switch (this.m_ZoeCamera.burstCameraState.getValue())
			{
				case Ready:
				case Unavailable:
					break;
				
				default:
				{
					LOG.W(this.TAG, "completeCapture() - Cannot complete capture, camera state is " + this.m_ZoeCamera.burstCameraState);
					return;
				}
			}
		}
		
		if (this.m_CaptureHandle == null)
		{
			LOG.W(this.TAG, "completeCapture() - Not capturing");
		}
		else if (this.m_IsRecording)
		{
			LOG.W(this.TAG, "completeCapture() - Complete capture after recording stop");
		}
		else
		{
			LOG.V(this.TAG, "completeCapture()");
			
			if (this.m_PrevSaveImageTask != null)
			{
				LOG.V(this.TAG, "completeCapture() - Save last photo");
				this.m_PrevSaveImageTask.isLastMedia = true;
				this.getCameraThread().saveImage(this.m_PrevSaveImageTask);
				this.m_PrevSaveImageTask = null;
			}
			
			if (this.isZoeActive.getValue().booleanValue())
			{
				CameraController cameraController = this.getCameraController();
				
				if (cameraController != null)
				{
					LOG.V(this.TAG, "completeCapture() - Change capture mode to Zoe");
					
					// Devices that do not list capture-mode values get the mode through the scene
					// mode instead. exitZoeMode and setupParamsBeforeStartingPreview use the same
					// fallback.
					if (cameraController.getStringCameraParameter("capture-mode-values") == null)
					{
						cameraController.setSceneMode("zoe");
					}
					else
					{
						cameraController.setCameraParameter("capture-mode", "zoe");
					}
					
					cameraController.doSetCameraParameters();
				}
				else
				{
					LOG.E(this.TAG, "completeCapture() - No camera controller to set capture mode");
				}
			}
			
			if (this.m_CAFDisabledHandle != null)
			{
				this.m_AutoFocusController.enableContinuousAutoFocus(this.m_CAFDisabledHandle);
				this.m_CAFDisabledHandle = null;
			}
			
			// close returns the value stored back into the field, so the suspend handle taken in
			// takePicture is closed once here and media store updates resume.
			this.m_MediaStoreUpdateSuspendHandle = CloseableHandle.close(this.m_MediaStoreUpdateSuspendHandle);
			
			if (this.m_OriginalFlashMode != null)
			{
				LOG.V(this.TAG, "completeCapture() - Restore flash mode to " + this.m_OriginalFlashMode);
				this.getCameraThread().setFlashMode(this.m_OriginalFlashMode);
				this.m_OriginalFlashMode = null;
			}
			
			// Clears the recording-mode flag that setCaptureMode(Video) set, then ends the camera
			// thread's take-picture session for this handle and cancels the space polling.
			this.isRecordingMode.setValue(this.propertyOwnerKey, Boolean.valueOf(false));
			this.getCameraThread().endTakePicture(this.m_CaptureHandle);
			this.removeMessages(10020);
			
			// Clearing these makes the prepareMediaRecorder call below look up new counters, so
			// the next clip does not reuse the file number just written.
			this.m_PreparedDirectoryCounter = null;
			this.m_PreparedFileCounter = null;
			
			if (this.isZoeActive.getValue().booleanValue() && this.getCameraController() != null)
			{
				// Preparing the next recorder here means a later takePicture finds m_Recorder set
				// and starts at once instead of taking its asynchronous branch.
				this.prepareMediaRecorder(false);
			}
			
			if (this.m_UI != null)
			{
				// Tells the UI the capture with this handle is finished. This must run before the
				// handle field is cleared below.
				this.sendMessage(this.m_UI, 10004, 0, 0, this.m_CaptureHandle);
			}
			else
			{
				LOG.E(this.TAG, "completeCapture() - No UI to notify");
			}
			
			if (this.m_ThumbImageManager != null && this.m_ThumbDisableHandle != null)
			{
				this.m_ThumbImageManager.enableAutoUpdate(this.m_ThumbDisableHandle);
				this.m_ThumbDisableHandle = null;
			}
			
			// Drops any queued promotion to LongZoe or Video so it cannot act on the next capture.
			this.removeMessages(10003);
			this.removeMessages(10004);
			
			this.m_ActualPictureSize = null;
			this.m_CaptureHandle = null;
			this.m_CaptureState = CaptureState.Ready;
			this.m_DirectoryCounter = null;
			this.m_FileCounter = null;
			this.m_IsShutterSoundPlayed = false;
			this.m_RecordingTimer.stop();
			this.m_SingleShotJpegRawData = null;
			this.m_T0JpegRawData = null;
			this.setCaptureMode(CaptureMode.Unknown);
			
			LOG.V(this.TAG, "completeCapture() - Release capture semaphore");
			// Pairs with tryAcquire in takePicture and wakes any thread waiting in
			// stopCapturingAndWait.
			this.m_CaptureSemaphore.release();
		}
	}
	
	@Override
	protected void deinitializeOverride()
	{
		this.m_UI = null;
		super.deinitializeOverride();
	}
	
	/**
	 * From another thread it posts message 10008 and returns whether the post succeeded, not
	 * whether zoe mode was entered. On the dependency thread it enters directly and returns that
	 * result.
	 */
	@Override
	public boolean enter(int flags)
	{
		boolean result = false;
		
		if (!this.isDependencyThread())
		{
			LOG.V(this.TAG, "enter() - Called from another thread");
			
			if (this.sendMessage(this, 10008, flags, 0, null))
			{
				result = true;
			}
			else
			{
				LOG.E(this.TAG, "enter() - Fail to perform cross-thread operation");
			}
		}
		else
		{
			result = this.enterZoeMode(flags);
		}
		
		return result;
	}
	
	/**
	 * Flag bits: 2 skips the Photo-mode check, 1 skips the main-camera check, 8 keeps the current
	 * effect and scene, and 4 avoids a preview restart. When a check fails, message 10006 goes to
	 * the UI and false is returned. Entering when already active returns true with no changes.
	 */
	private boolean enterZoeMode(int flags)
	{
		LOG.V(this.TAG, "enterZoeMode(", flags, ")");
		
		boolean result = false;
		
		if (this.isZoeActive.getValue().booleanValue())
		{
			LOG.W(this.TAG, "enterZoeMode() - Zoe mode is already entered");
			result = true;
		}
		else if ((flags & 2) == 0 && this.getCameraMode() != CameraMode.Photo)
		{
			LOG.E(this.TAG, "enterZoeMode() - Current camera mode is " + this.getCameraMode());
			this.sendMessage(this.m_UI, 10006);
		}
		else if ((flags & 1) == 0 && this.getCameraType() != CameraType.Main)
		{
			LOG.E(this.TAG, "enterZoeMode() - Current camera type is " + this.getCameraType());
			this.sendMessage(this.m_UI, 10006);
		}
		else
		{
			this.getCameraActivity().stopNotesRecording();
			
			if (this.m_AudioManager == null)
			{
				this.m_AudioManager = this.getCameraThreadComponent(IAudioManager.class);
			}
			
			if (this.m_EffectController == null)
			{
				this.m_EffectController = this.getCameraThreadComponent(EffectServiceComponent.class);
			}
			
			if (this.m_SceneController == null)
			{
				this.m_SceneController = this.getCameraThreadComponent(SceneControllerBase.class);
			}
			
			// The shutter sound is loaded through invokeAsync rather than inline. loadShutterSound
			// does nothing once a handle exists, so a repeated load is harmless.
			this.invokeAsync(new Runnable()
			{
				@Override
				public void run()
				{
					ZoeController.this.loadShutterSound();
				}
			});
			
			if ((flags & 8) == 0)
			{
				LOG.V(this.TAG, "enterZoeMode() - Clear effect and scene");
				
				if (this.m_EffectController != null)
				{
					this.m_EffectController.setColorEffect("none", false);
					this.m_EffectController.setGpuEffect(null, false);
				}
				
				if (this.m_SceneController != null)
				{
					this.m_SceneController.setScene("auto", false);
				}
			}
			
			this.isZoeActive.setValue(this.propertyOwnerKey, Boolean.valueOf(true));
			
			// A running preview is restarted unless bit 4 is set. Otherwise parameters are only
			// invalidated, so zoe parameters are applied the next time they are pushed.
			if ((flags & 4) == 0 && this.getCameraThread().isPreviewStarted.getValue().booleanValue())
			{
				this.getCameraThread().restartPreview(null);
			}
			else
			{
				this.getCameraThread().invalidateCameraParameters();
			}
			
			this.m_CaptureState = CaptureState.Ready;
			// Clears the pre-stop flag so the first recording after entry can be pre-stopped.
			this.m_CalledPreStopZoeRecording = false;
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Returns -1 when inactive or when sizes are unknown. Otherwise each capture costs ten photos
	 * plus one second of video at the estimated bit rate. Example: photo size 1,000,000 bytes at
	 * 1080p gives 10,000,000 + 20,020,000 / 8 = 12,502,500 bytes, so 1,250,250,000 free bytes with
	 * no reserve gives 100.
	 */
	@Override
	public long estimateRemainingPhotoCount(IStorage storage, long bytesAvailable)
	{
		long result;
		
		if (!this.isZoeActive.getValue().booleanValue())
		{
			result = -1;
		}
		else
		{
			long zoePhotoSize = this.getTotalZoePhotoFileSize(null);
			
			if (zoePhotoSize <= 0)
			{
				result = -1;
			}
			else
			{
				// Video reserved size
				long videoReservedSpace;
				
				if (this.m_RecordingLimitController == null)
				{
					this.m_RecordingLimitController = this.getCameraThreadComponent(IRecordingLimitController.class);
				}
				
				if (this.m_RecordingLimitController != null)
				{
					videoReservedSpace = this.m_RecordingLimitController.getVideoReservedSize(storage);
				}
				else
				{
					LOG.E(this.TAG, "estimateRemainingPhotoCount() - No IRecordingLimitController interface");
					videoReservedSpace = 0;
				}
				
				long videoBitRate = this.getVideoBitRate(null);
				
				if (videoBitRate == 0)
				{
					result = -1;
				}
				else
				{
					// Subtracting the reserve before dividing keeps room for the limit the
					// recording controller insists on.
					result = (bytesAvailable - videoReservedSpace)
							/ ((zoePhotoSize + (ZoeController.SHORT_ZOE_CAPTURE_DURATION.getSeconds() * videoBitRate / 8)));
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns -1 when inactive or when sizes are unknown. Otherwise it sets aside one capture's
	 * photos and divides the rest by bytes per second. Example at 720p: 12,020,000 / 8 = 1,502,500
	 * bytes/s, so 160,250,000 free bytes with 10,000,000 for photos gives 100 s. Zero is returned
	 * when the photos alone do not fit.
	 */
	@Override
	public long estimateRemainingRecordingSeconds(IStorage storage, long bytesAvailable)
	{
		long result;
		
		if (!this.isZoeActive.getValue().booleanValue())
		{
			result = -1;
		}
		else
		{
			// ZOE photo reserved size
			long zoePhotoSize = this.getTotalZoePhotoFileSize(null);
			
			if (zoePhotoSize <= 0)
			{
				result = -1;
			}
			else
			{
				long videoSpace = bytesAvailable - zoePhotoSize;
				
				if (videoSpace <= 0)
				{
					result = 0;
				}
				else
				{
					long videoBitRate = this.getVideoBitRate(null);
					
					if (videoBitRate == 0)
					{
						result = -1;
					}
					else
					{
						result = videoSpace / (videoBitRate / 8);
					}
				}
			}
		}
		
		return result;
	}
	
	@Override
	public void exit(int flags)
	{
		if (!this.isDependencyThread())
		{
			LOG.V(this.TAG, "exit() - Called from another thread");
			
			if (!this.sendMessage(this, 10009, flags, 0, null))
			{
				LOG.E(this.TAG, "exit() - Fail to perform cross-thread operation");
			}
		}
		else
		{
			this.exitZoeMode(flags);
		}
	}
	
	/**
	 * Releasing the recorder also deletes its unused prepared file. The capture mode is then set
	 * back to normal, and either the video resolution provider is restored or the preview is
	 * restarted, never both.
	 */
	final void exitZoeMode(int flags)
	{
		LOG.V(this.TAG, "exitZoeMode(", flags, ")");
		
		if (!this.isZoeActive.getValue().booleanValue())
		{
			LOG.W(this.TAG, "exitZoeMode() - Zoe mode is not entered");
		}
		else
		{
			if (this.m_CaptureState != CaptureState.Ready)
			{
				LOG.W(this.TAG, "exitZoeMode() - Capture state is " + this.m_CaptureState);
			}
			
			this.releaseMediaRecorder();
			
			this.m_PreparedDirectoryCounter = null;
			this.m_PreparedFileCounter = null;
			this.m_CaptureState = CaptureState.Unavailable;
			this.m_IsCaptureRotationChanged = false;
			this.isZoeActive.setValue(this.propertyOwnerKey, Boolean.valueOf(false));
			
			CameraController cameraController = this.getCameraController();
			
			if (cameraController != null)
			{
				if (cameraController.getStringCameraParameter("capture-mode-values") == null)
				{
					cameraController.setSceneMode("auto");
				}
				else
				{
					cameraController.setCameraParameter("capture-mode", "normal");
				}
				
				cameraController.doSetCameraParameters();
			}
			
			if (this.m_ResolutionManager != null && this.m_VideoResolutionProviderHandle != null)
			{
				// When a provider handle was saved, handing it back is the only change made here;
				// the preview-restart branch does not run.
				this.m_ResolutionManager.restoreVideoResolutionProvider(this.m_VideoResolutionProviderHandle, 1);
				this.m_VideoResolutionProviderHandle = null;
			}
			else if ((flags & 4) == 0 && this.getCameraThread().isPreviewStarted.getValue().booleanValue())
			{
				this.getCameraThread().restartPreview(null);
			}
		}
	}
	
	/**
	 * Acts only while a snapshot is Starting or TakingPicture. It cancels the 10 s callback timer
	 * and sets the snapshot state to Ready if recording is still Started or Paused, or Preparing
	 * otherwise, so a new snapshot is refused until recording runs.
	 */
	final void finishVideoSnapshot()
	{
		LOG.V(this.TAG, "finishVideoSnapshot() - Finish video snapshot");
		
		TakingPictureState currentVideoSnapshotState = this.videoSnapshotState.getValue();
		
		switch (currentVideoSnapshotState)
		{
			case Starting:
			case TakingPicture:
			{
				if (this.m_VideoSnapshotCallbackTimerHandle != null)
				{
					this.m_TimeoutController.stopTimer(this.m_VideoSnapshotCallbackTimerHandle);
					this.m_VideoSnapshotCallbackTimerHandle = null;
				}
				
				RecordingState recorderState = this.recordingState.getValue();
				
				switch (recorderState)
				{
					case Started:
					case Paused:
					{
						this.videoSnapshotState.setValue(this.propertyOwnerKey, TakingPictureState.Ready);
						break;
					}
					
					default:
					{
						this.videoSnapshotState.setValue(this.propertyOwnerKey, TakingPictureState.Preparing);
						break;
					}
				}
				
				break;
			}
		}
	}
    /**
     * Takes the first size the camera reports for zoe pictures, or a fixed 2688x1520 default, and
     * caches it. Once cached, the camera is not queried again.
     */
    private Resolution getPhotoResolution(CameraController cameraController)
    {
        if (this.m_PhotoResolution != null)
        {
        	return this.m_PhotoResolution;
        }
        
        if (cameraController == null)
        {
        	cameraController = this.getCameraController();
            
            if (cameraController == null)
            {
                LOG.E(this.TAG, "getPhotoResolution() - No camera controller");
                return null;
            }
        }
        
        List<Camera.Size> sizeList = cameraController.getSizeListCameraParameter("zoe-picture-size-values");

        if (sizeList != null && sizeList.size() > 0)
        {
            Camera.Size size = sizeList.get(0);
            this.m_PhotoResolution = new Resolution(size.width, size.height, 0, 0, "ZOE_PHOTO", CameraMode.Photo);
        }
        else
        {
            LOG.W(this.TAG, "getPhotoResolution() - Use default resolution");
            this.m_PhotoResolution = Resolution.PHOTO_16_9_2688x1520;
        }

        return this.m_PhotoResolution;
    }

	/**
	 * One capture keeps (1 + 1) * 5 = 10 photos at Super quality. For example, 1,200,000 bytes per
	 * photo gives 12,000,000. It returns 0 when the resolution or encoded size is unknown, which
	 * the estimators treat as no estimate.
	 */
	private long getTotalZoePhotoFileSize(CameraController cameraController)
	{
		long result = 0;
		
		Resolution photoResolution = this.getPhotoResolution(cameraController);
		
		if (photoResolution != null)
		{
			long photoSize = photoResolution.getEncodedPictureSize(PictureQuality.Super);
			
			if (photoSize > 0)
			{
				result = (ZoeController.SHORT_ZOE_CAPTURE_DURATION.getSeconds() + 1) * 5 * photoSize;
			}
		}
		
		return result;
	}

	/**
	 * Estimated rate only, used for space estimates: 20,000,000 bps for widths of 1920 or more,
	 * otherwise 12,000,000, plus 20,000 for audio. It returns 0 when no video resolution can be
	 * found.
	 */
	private long getVideoBitRate(CameraController cameraController)
	{
		long result;
		
		int videoBitRate;
		Resolution videoResolution = this.getVideoResolution(cameraController);
		
		if (videoResolution == null)
		{
			result = 0;
		}
		else
		{
			// 1080P, 20M bps
			// 720P, 12M bps
			videoBitRate = videoResolution.getWidth() >= 1920 ? 20000000 : 12000000;
			
			// Plus audio bit-rate
			videoBitRate += 20000;
			
			// Average bits per second
			result = videoBitRate;
		}
		
		return result;
	}
	
	/**
	 * Picks the first listed preview size that matches the screen width with the screen height or
	 * a height of 1088, or any size with height 720. For a 1920x1080 screen, 1920x1088 or 1280x720
	 * qualify, whichever comes first. With no match it uses the first entry; with no list it uses
	 * 1080p on FHD screens and 720p otherwise. The result is cached.
	 */
	private Resolution getVideoResolution(CameraController cameraController)
	{
		Resolution result;
		
		if (this.m_VideoResolution != null)
		{
			result = this.m_VideoResolution;
		}
		else
		{	
			if (cameraController == null)
			{
				cameraController = this.getCameraController();
				
				if (cameraController == null)
				{
					LOG.E(this.TAG, "getVideoResolution() - No camera controller");
					result = null;
					return result;
				}
			}
			
			List<Camera.Size> sizeList = cameraController.getSizeListCameraParameter("zoe-preview-size-values");
			
			if (sizeList != null && sizeList.size() > 0)
			{
				int screenWidth = DisplayDevice.SCREEN_RESOLUTION.actualWidth;
				int screenHeight = DisplayDevice.SCREEN_RESOLUTION.actualHeight;
				
				for (int i = 0; i < sizeList.size(); i++)
				{
					Camera.Size size = sizeList.get(i);					
					
					if ((size.width == screenWidth && (size.height == screenHeight || size.height == 1088)) || size.height == 720)
					{
						this.m_VideoResolution = new Resolution(size.width, size.height, 0, 0, "ZOE_VIDEO", CameraMode.Video);
						break;
					}
				}
				
				if (this.m_VideoResolution == null)
				{
					LOG.W(this.TAG, "getVideoResolution() - No suitable video resolution, use largest resolution");
					
					Camera.Size size = sizeList.get(0);
					this.m_VideoResolution = new Resolution(size.width, size.height, 0, 0, "ZOE_VIDEO", CameraMode.Video);
				}
			}
			else
			{
				LOG.W(this.TAG, "getVideoResolution() - Use default resolution");
				
				switch (DisplayDevice.SCREEN_RESOLUTION)
				{
					case FHD:
					{
						this.m_VideoResolution = Resolution.Video_1080p;
						break;
					}
						
					default:
					{
						this.m_VideoResolution = Resolution.Video_720p;
						break;
					}
				}
			}
			
			result = this.m_VideoResolution;
		}

		return result;
	}
	
	/**
	 * Dispatches both the requests posted to this controller and its own timers. The same numbers
	 * sent to the UI carry different meanings there, so codes must be read per target.
	 */
	@Override
	protected void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 10001:
			{
				// The UI handed over in msg.obj also receives any messages queued while no UI was
				// attached: the kill-process notice and the prepare-failure notice with its
				// process type.
				this.m_UI = (ZoeUI)msg.obj;
				
				if (this.m_HasPendingShowKillProcessToastMsg)
				{
					this.sendMessage(this.m_UI, 10011);
					this.m_OccupiedAudioResourceProcessType = ProcessType.None;
					this.m_HasPendingShowKillProcessToastMsg = false;
				}
				
				if (this.m_HasPendingShowPrepareFailToastMsg)
				{
					if (this.m_OccupiedAudioResourceProcessType == ProcessType.Kineto_SmartWifi)
					{
						this.sendMessage(this.m_UI, 10010, 2, 0, null);
					}
					else if (this.m_OccupiedAudioResourceProcessType == ProcessType.Other_HightPriority_Process)
					{
						this.sendMessage(this.m_UI, 10010, 1, 0, null);
					}
					this.m_OccupiedAudioResourceProcessType = ProcessType.None;
					this.m_HasPendingShowPrepareFailToastMsg = false;
				}
				
				break;
			}
				
			case 10020:
			{
				this.checkRecordingLimitation();
				break;
			}
			
			// Short-clip timer from setCaptureMode(ShortZoe). The recording is pre-stopped here
			// and fully stopped only if the last frame is already in; otherwise the frame path
			// finishes it.
			case 10002:
			{
				this.preStopRecording();
				
				if (this.m_IsLastImageReceived)
				{
					this.stopRecording(false);
					this.completeCapture();
				}
				
				break;
			}
				
			case 10008:
			{
				// Another 10008 is still queued, so this one is skipped and only the newest enter
				// request runs.
				if (this.hasMessages(10008))
				{
					LOG.V(this.TAG, "handleMessage() - Enter zoe mode later");
				}
				else
				{
					this.enterZoeMode(msg.arg1);
				}
				
				break;
			}
				
			case 10009:
			{
				// As with enter, only the newest queued exit request runs.
				if (this.hasMessages(10009))
				{
					LOG.V(this.TAG, "handleMessage() - Exit zoe mode later");
				}
				else
				{
					this.exitZoeMode(msg.arg1);
				}
				
				break;
			}
			
			case 10011:
			{
				this.stopCapturing();
				break;
			}
				
			case 10012:
			{
				// Posted by stopCapturing when no JPEG has arrived within 5000 ms.
				// onJpegDataReceived removes it on the first frame.
				LOG.E(this.TAG, "handleMessage() - JPEG callback timeout(5000ms). Cancel capturing.");
				this.cancelTakingPicture();
				break;
			}
				
			case 10003:
			{
				// Promotion applies only during a capture and only from Unknown or ShortZoe; any
				// other mode is logged and left alone.
				if (this.m_CaptureHandle != null)
				{
					switch (this.m_CaptureMode)
					{
						case Unknown:
						case ShortZoe:
						{
							this.setCaptureMode(CaptureMode.LongZoe);
							break;
						}
							
						default:
						{
							LOG.E(this.TAG, "handleMessage() - Capture mode is " + this.m_CaptureMode);
							break;
						}
					}
				}
				
				break;
			}
			
			case 10004:
			{
				if (this.m_CaptureHandle != null)
				{
					switch (this.m_CaptureMode)
					{
						case LongZoe:
						{
							this.setCaptureMode(CaptureMode.Video);
							break;
						}
							
						default:
						{
							LOG.E(this.TAG, "handleMessage() - Capture mode is " + this.m_CaptureMode);
							break;
						}
					}
				}
				
				break;
			}
				
			case 10015:
			{
				this.setCaptureMode(CaptureMode.Unknown);
				break;
			}
			
			case 10005:
			{
				this.takeSingleShot();
				break;
			}
				
			case 10022:
			{
				this.pauseRecording();
				break;
			}
				
			case 10023:
			{
				this.resumeRecording();
				break;
			}
				
			case 10025:
			{
				this.videoSnapshot();
				break;
			}
				
			default:
			{
				super.handleMessage(msg);
				break;
			}
		}
	}
	
	/**
	 * Looks up the resolution manager, then registers handlers on camera-thread events and
	 * property changes, on the resolution manager's video resolution, and on this controller's
	 * recording and snapshot states. The auto-focus controller is watched for separately because
	 * it may be added later.
	 */
	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();
		
		this.m_ResolutionManager = this.getCameraThreadComponent(ICaptureResolutionManager.class);
		
		CameraThread cameraThread = this.getCameraThread();
		
		cameraThread.cameraClosingEvent.addHandler(new ZoeController$3(this));
		
		cameraThread.captureCanceledEvent.addHandler(new ZoeController$4(this));
		
		cameraThread.captureFailedEvent.addHandler(new ZoeController$5(this));
		
		cameraThread.HtcCallbackReceivedEvent.addHandler(new ZoeController$6(this));
		
		cameraThread.preparingParamsBeforePreviewStartEvent.addHandler(new ZoeController$7(this));
		
        cameraThread.firstPreviewFrameReceivedEvent.addHandler(new ZoeController$8(this));

		cameraThread.previewStoppedEvent.addHandler(new ZoeController$9(this));
		
		cameraThread.storageState.addChangedCallback(new ZoeController$10(this, cameraThread));
		
		cameraThread.cameraType.addChangedCallback(new ZoeController$11(this));
		
		cameraThread.captureRotation.addChangedCallback(new ZoeController$12(this, cameraThread));
		
		cameraThread.mode.addChangedCallback(new ZoeController$13(this));
		
		cameraThread.addPropertyChangedCallback(CameraThread.PROPERTY_STORAGE, new ZoeController$14(this, cameraThread));
		
		if (this.m_ResolutionManager != null)
		{
			this.m_ResolutionManager.videoResolution.addChangedCallback(new ZoeController$15(this));
		}
		else
		{
			LOG.E(ZoeController.this.TAG, "initializeOverride() - No ICaptureResolutionManager interface");
		}
		
		this.recordingState.addChangedCallback(new ZoeController$16(this));
		
		this.videoSnapshotState.addChangedCallback(new ZoeController$17(this));
		
		this.startMonitoringComponent(IAutoFocusController.class);
	}
	
	/**
	 * Loads the sound at most once per controller. When both FeatureConfig checks pass, the
	 * alternate zoe shutter resource is used. A failed load leaves the handle null, so takePicture
	 * only logs and skips the sound.
	 */
	final void loadShutterSound()
	{
		if (this.m_ShutterSoundHandle == null && this.m_AudioManager != null)
		{
			if (FeatureConfig.isKDDI() && FeatureConfig.forceSutterSound())
			{
				this.m_ShutterSoundHandle = this.m_AudioManager.loadSoundToMemory(R.raw.KDDI_shutterzoe);
			}
			else
			{
				this.m_ShutterSoundHandle = this.m_AudioManager.loadSoundToMemory(R.raw.shutterzoe);
			}
			
			if (this.m_ShutterSoundHandle == null)
			{
				LOG.E(this.TAG, "loadShutterSound() - Cannot load shutter sound");
			}
		}
	}
	
	/**
	 * Handles one burst frame: it flushes any deferred save, drops frames beyond the expected
	 * count, decides whether this is the cover frame (T0) and whether it is the last one, feeds
	 * the frame to the recorder, and saves the cover or single-shot photo. On the last frame it
	 * stops the burst and tries to finish the capture.
	 */
	final void onJpegDataReceived(int jpegIndex, byte[] pictureData)
	{
		LOG.V(this.TAG, "onJpegDataReceived(", jpegIndex, ")");
		
		this.removeMessages(10012);
		boolean hasPictureData = pictureData != null && pictureData.length > 0;
		CameraThread cameraThread = this.getCameraThread();
		
		if (this.m_PrevSaveImageTask != null)
		{
			// The deferred save is the last media when this callback carries no data or is past
			// the end of the capture.
			if (!hasPictureData || jpegIndex >= this.m_ExpectedPictureCount)
			{
				this.m_PrevSaveImageTask.isLastMedia = true;
			}
			
			cameraThread.saveImage(this.m_PrevSaveImageTask);
			this.m_PrevSaveImageTask = null;
		}
		
		if (jpegIndex >= this.m_ExpectedPictureCount)
		{
			LOG.W(this.TAG, "onJpegDataReceived() - Unexpected JPEG call-back, drop picture");
		}
		else
		{
			boolean isT0;
			
			if (this.m_T0JpegIndex >= 0)
			{
				isT0 = this.m_T0JpegIndex == jpegIndex;
			}
			else
			{
				// With no cover index known, frames 0 to 4 are treated as lead-in. The first frame
				// at index 5 or higher becomes the cover; for example, if frame 5 arrives first it
				// becomes T0 = 5.
				if (jpegIndex < 5)
				{
					isT0 = false;
				}
				else
				{
					LOG.W(this.TAG, "onJpegDataReceived() - No T0 index specified, set this photo as T0 picture");
					this.m_T0JpegIndex = jpegIndex;
					isT0 = true;
				}
			}
			
			boolean isSingleShot = this.m_CaptureMode == CaptureMode.SingleShot;
			boolean isLastImage;
			
			// In single-shot mode with SingleShotFirst, any frame in range ends the capture. With
			// Sequential, the capture ends at the cover frame.
			if (isSingleShot)
			{
				switch (this.m_JpegReceivingOrder)
				{
					case SingleShotFirst:
					{
						isLastImage = true;
						break;
					}
					
					case Sequential:
					{
						isLastImage = isT0;
						break;
					}
					
					default:
					{
						throw new RuntimeException("Unknown JPEG receiving order");
					}
				}
			}
			else
			{
				// Otherwise only the top index ends it; with 10 expected, frame 9 is last.
				isLastImage = jpegIndex == this.m_ExpectedPictureCount - 1;
			}

			boolean isT0OrSingleShot;
			
			switch (this.m_JpegReceivingOrder)
			{
				case SingleShotFirst:
				{
					isT0OrSingleShot = jpegIndex == 0;
					break;
				}
				
				case Sequential:
				{
					isT0OrSingleShot = isT0;
					break;
				}
				
				default:
				{
					throw new RuntimeException("Unknown JPEG receiving order");
				}
			}
			
			if (isT0OrSingleShot)
			{
				this.m_SingleShotJpegRawData = pictureData;
			}
			
			if (hasPictureData)
			{
				if (jpegIndex < 0)
				{
					LOG.W(this.TAG, "onJpegDataReceived() - Drop this frame");
				}
				else
				{
					// Without a single shot and with both counters, frames go into the clip.
					// Otherwise they are saved as plain photos, and in single-shot mode only the
					// frame picked as the single shot is kept.
					if (isSingleShot || this.m_DirectoryCounter == null || this.m_FileCounter == null)
					{
						if (isSingleShot)
						{
							if (isT0OrSingleShot)
							{
								LOG.V(this.TAG, "onJpegDataReceived() - Save single-shot photo");
								cameraThread.saveImage(new SaveImageTask(cameraThread, this.m_CaptureHandle, this.m_SingleShotJpegRawData));
							}
							else
							{
								LOG.W(this.TAG, "onJpegDataReceived() - Single shot, drop this picture");
							}
						}
						else
						{
							LOG.E(this.TAG, "onJpegDataReceived() - No video file path, save as normal image");
							cameraThread.saveImage(new SaveImageTask(cameraThread, pictureData));
						}
					}
					else
					{
						// The first frame fixes the photo size recorded in the clip. For 90 or 270
						// degree orientation the dimensions swap, so 2688x1520 becomes 1520x2688.
						if (this.m_ActualPictureSize == null)
						{
							this.m_ActualPictureSize = ImageUtility.getPixelSize(pictureData);
							
							if (this.m_ActualPictureSize == null)
							{
								LOG.E(this.TAG, "onJpegDataReceived() - Fail to get picture size");
							}
							else
							{
								switch (ImageUtility.getJpegImageOrientation(pictureData))
								{
									case 90:
									case 270:
									{
										int height = this.m_ActualPictureSize.height;
										this.m_ActualPictureSize.height = this.m_ActualPictureSize.width;
										this.m_ActualPictureSize.width = height;
										break;
									}
								}
								
								LOG.V(this.TAG, "onJpegDataReceived() - Picture size is ", this.m_ActualPictureSize.width, " x ", this.m_ActualPictureSize.height);
								
								if (this.m_Recorder != null)
								{
									try
									{
										HtcMediaRecorderUtils.setHtcParameterInt(this.m_Recorder, "ZPTW", this.m_ActualPictureSize.width);
										HtcMediaRecorderUtils.setHtcParameterInt(this.m_Recorder, "ZPTH", this.m_ActualPictureSize.height);
									}
									catch (Throwable e)
									{
										LOG.E(this.TAG, "onJpegDataReceived() - setHtcParameter HTC_METADATA_ZOE_PHOTO_WIDTH", e);
									}
								}
								else
								{
									LOG.E(this.TAG, "onJpegDataReceived() - No recorder to write picture size");
								}
							}
						}
						
						LOG.V(this.TAG, "onJpegDataReceived() - ZOEcombine - setHtcParameter(" + jpegIndex + ") - start");
						
						try
						{
							if (this.m_Recorder != null)
							{
								// With SingleShotFirst, frame 0 is the plain shot and is not fed
								// on its own. When a later cover frame arrives, the stored frame 0
								// data is written just before it.
								if (jpegIndex > 0 || this.m_JpegReceivingOrder == JpegReceivingOrder.Sequential)
								{
									if (isT0 && this.m_T0JpegIndex > 0 && this.m_SingleShotJpegRawData != null && this.m_JpegReceivingOrder == JpegReceivingOrder.SingleShotFirst)
									{
										HtcMediaRecorderUtils.setHtcParameterByteArray(this.m_Recorder, "ZJPG", this.m_SingleShotJpegRawData, 0,
												this.m_SingleShotJpegRawData.length, true);
									}
									
									HtcMediaRecorderUtils.setHtcParameterByteArray(this.m_Recorder, "ZJPG", pictureData, 0, pictureData.length, true);
								}
								
								// The cover frame's index is written under two recorder keys so
								// the clip can mark it.
								if (isT0)
								{
									HtcMediaRecorderUtils.setHtcParameterInt(this.m_Recorder, "ZCVR", jpegIndex);
									HtcMediaRecorderUtils.setHtcParameterInt(this.m_Recorder, "ZSHT", jpegIndex);
								}
							}
							else
							{
								LOG.V(this.TAG, "m_Recorder is null");
							}
						}
						catch (Throwable e)
						{
							LOG.E(this.TAG, "onJpegDataReceived() - setHtcParameter in wrong state", e);
						}
						
						LOG.V(this.TAG, "onJpegDataReceived() - ZOEcombine - setHtcData(" + jpegIndex + ") - end");
						
						if (isT0)
						{
							this.m_T0JpegRawData = pictureData;
							
							// If the mode is not decided yet, the cover data stays in
							// m_T0JpegRawData and setCaptureMode saves it once ShortZoe or LongZoe
							// is chosen.
							if (this.m_CaptureMode != CaptureMode.Unknown && this.m_CaptureMode != CaptureMode.SingleShot)
							{
								LOG.V(this.TAG, "onJpegDataReceived() - Save cover photo");
								SaveZoeImageTask saveTask = new SaveZoeImageTask(cameraThread, this.m_CaptureHandle, pictureData, this.m_DirectoryCounter, this.m_FileCounter, jpegIndex + 0,
										isT0);
								saveTask.dcfInfo = ZoeController.ZOENAMING;
								saveTask.isLastMedia = false;
								cameraThread.saveImage(saveTask);
							}
						}
					}
				}
			}
			else
			{
				// An empty callback ends the capture, since no more frames are coming.
				LOG.W(this.TAG, "onJpegDataReceived() - No JPEG data");
				isLastImage = true;
			}
			
			this.m_IsLastImageReceived = isLastImage;
			
			if (isLastImage)
			{
				LOG.W(this.TAG, "onJpegDataReceived() - This is the last image");
			}
			
			// Stopping or canceling captures stop the burst on any frame so no further frames are
			// requested.
			if (isLastImage || this.m_CaptureState == CaptureState.Canceling || this.m_CaptureState == CaptureState.Stopping)
			{
				this.stopPhotoCapture();
			}
			
			// Video mode skips this step and finishes through the stop-capturing path. Pre-stop is
			// left to the short-clip timer or the Video promotion if either is queued.
			// completeCapture does nothing while recording still runs.
			if (isLastImage && this.m_CaptureMode != CaptureMode.Video)
			{
				DCFPath videoFilePath;
				
				if (this.m_CaptureMode == CaptureMode.SingleShot)
				{
					videoFilePath = this.m_VideoFilePath;
				}
				else
				{
					videoFilePath = null;
				}
				
				if (!this.hasMessages(10002) && !this.hasMessages(10004))
				{
					LOG.W(this.TAG, "onJpegDataReceived() - Last picture, stop recording");
					this.preStopRecording();
				}
				
				if (videoFilePath != null)
				{
					// A single-shot capture keeps only its photo, so the prepared clip file and
					// its JPEG sibling are removed.
					FileUtility.deleteFile(videoFilePath);
					FileUtility.deleteFile(videoFilePath.changeExtension(FileFormat.Jpeg.fileNameExtension));
				}

				this.completeCapture();
			}
		}
	}
	
	/**
	 * Ends the capture when frames stop coming: the deferred save is flushed as the last media and
	 * the JPEG counter is raised to at least 9. completeCapture still waits if the recorder is
	 * running.
	 */
	final void onJpegDataTimeout(int jpegIndex)
	{
		LOG.E(this.TAG, "onJpegDataTimeout(" + jpegIndex + ")");
		
		CameraThread cameraThread = this.getCameraThread();
		
		if (this.m_PrevSaveImageTask != null)
		{
			this.m_PrevSaveImageTask.isLastMedia = true;
			cameraThread.saveImage(this.m_PrevSaveImageTask);
			this.m_PrevSaveImageTask = null;
		}
		
		if (this.m_JpegIndex < 9)
		{
			this.m_JpegIndex = 9;
		}
		
		this.completeCapture();
	}

	/**
	 * Only the first auto-focus controller is taken. Monitoring stops right away so its callbacks
	 * are registered once.
	 */
	@Override
	protected void onMonitoredComponentAdded(Component component)
	{
		super.onMonitoredComponentAdded(component);
		
		if (component instanceof IAutoFocusController)
		{
			this.m_AutoFocusController = (IAutoFocusController)component;
			this.setupAutoFocusCallbacks();
			this.stopMonitoringComponent(IAutoFocusController.class);
		}
	}
	
	/**
	 * Finishes a recording that has stopped. The camera is reconnected after the recorder releases
	 * it, the recorder is released, and for non-single-shot modes a video save task is queued. The
	 * recording flags are then cleared, and completeCapture is called when requested.
	 */
	private void onRecordingStopped(long recordingTime, boolean completeCaptureWhenStopped)
	{
		LOG.V(this.TAG, "onRecordingStopped(", completeCaptureWhenStopped, ")");
		
		if (!this.m_IsRecording)
		{
			LOG.W(this.TAG, "onRecordingStopped() - Recording is not started");
		}
		else
		{
			try
			{
				this.getCameraController().reconnect();
			}
			catch (Throwable e)
			{
				LOG.E(this.TAG, "stopRecording() - Fail to reconnect camera", e);
			}
			
			DCFPath tempVideoFilePath;
			
			// releaseMediaRecorder deletes the file that m_VideoFilePath points to. Clearing the
			// field first keeps a real clip on disk for the save task, while a single-shot clip
			// stays set and is deleted.
			if (this.m_CaptureMode == CaptureMode.SingleShot)
			{
				tempVideoFilePath = null;
			}
			else
			{
				tempVideoFilePath = this.m_VideoFilePath;
				this.m_VideoFilePath = null;
			}

			this.releaseMediaRecorder();
			
			CameraThread cameraThread = this.getCameraThread();
			
			if (this.m_CaptureMode != CaptureMode.SingleShot)
			{
				SaveZoeVideoTask saveTask = new SaveZoeVideoTask(cameraThread);
				saveTask.captureHandle = this.m_CaptureHandle;
				saveTask.filePath = tempVideoFilePath;
				saveTask.dcfInfo = ZoeController.ZOENAMING;
				saveTask.duration = recordingTime;
				// takenDateTime and GPS come from takePicture, so they reflect when capture
				// started, not when recording stopped.
				saveTask.takenDateTime = this.m_CaptureStartTime;
				saveTask.fileFormat = FileFormat.Mpeg4;
				saveTask.storage = cameraThread.getProperty(CameraThread.PROPERTY_STORAGE);
				saveTask.gpsLocation = this.m_location;
				
				if (this.m_MediaFileWriter != null)
				{
					this.m_MediaFileWriter.saveMedia(saveTask);
				}
				else
				{
					LOG.W(this.TAG, "stopRecording() - No IMediaFileWriter interface");
				}
			}
			
			this.m_CalledPreStopZoeRecording = false;
			this.m_IsRecording = false;
			this.m_IsStoppingRecording = false;
			
			if (completeCaptureWhenStopped)
			{
				this.completeCapture();
			}
		}
	}
	
	/**
	 * Runs when the burst camera stops. It flushes the deferred save, ends the recording unless
	 * the clip is an ongoing Video capture or a short-clip or Video-promotion message is still
	 * queued, then marks the last image received and completes the capture.
	 */
	final void onZoeCameraStopped()
	{
		LOG.W(this.TAG, "onZoeCameraStopped()");
		
		if (this.m_PrevSaveImageTask != null)
		{
			LOG.V(this.TAG, "onZoeCameraStopped() - Save last photo");
			this.m_PrevSaveImageTask.isLastMedia = true;
			this.getCameraThread().saveImage(this.m_PrevSaveImageTask);
			this.m_PrevSaveImageTask = null;
		}
		
		if ((this.m_CaptureMode != CaptureMode.Video || this.m_CaptureState == CaptureState.Stopping || this.m_CaptureState == CaptureState.Canceling)
				&& !this.hasMessages(10002) && !this.hasMessages(10004))
		{
			this.preStopRecording();
			this.stopRecording(false);
		}
		
		this.m_IsLastImageReceived = true;
		this.completeCapture();
	}
	
	/**
	 * Builds a MediaRecorder for the next clip. It returns false on any failed precondition,
	 * leaving the recording state at Preparing. An existing recorder is reused unless storage or
	 * storage state changed. Success sets the state to Ready. An unexpected failure releases the
	 * recorder and finishes the activity.
	 */
	final boolean prepareMediaRecorder(boolean isChangingStorageOrStorageState)
	{
		boolean result = false;

		LOG.V(this.TAG, "prepareMediaRecorder(", isChangingStorageOrStorageState, ") - Start");

		this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Preparing);

		if (!this.isZoeActive.getValue().booleanValue())
		{
			LOG.E(this.TAG, "prepareMediaRecorder() - Zoe mode is not entered");
		}
		else if (this.m_Recorder != null && !isChangingStorageOrStorageState)
		{
			LOG.V(this.TAG, "prepareMediaRecorder() - Media recorder is already prepared");
			result = true;
		}
		else
		{
			CameraThread cameraThread = this.getCameraThread();

			IStorage storage = cameraThread.getProperty(CameraThread.PROPERTY_STORAGE);

			if (!storage.getProperty(IStorage.PROPERTY_IS_AVAILABLE).booleanValue())
			{
				LOG.E(this.TAG, "prepareMediaRecorder() - Storage " + storage + " is unavailable");
			}
			else if (!cameraThread.storageState.checkValueEquality(StorageState.OK))
			{
				LOG.E(this.TAG, "prepareMediaRecorder() - Storage state is " + cameraThread.storageState);
			}
			else
			{
				CameraController cameraController = this.getCameraController();

				if (cameraController == null)
				{
					LOG.E(this.TAG, "prepareMediaRecorder() - No camera");
				}
				else
				{
					Resolution videoResolution = this.getVideoResolution(cameraController);

					if (videoResolution == null)
					{
						LOG.E(this.TAG, "prepareMediaRecorder() - No video resolution");
					}
					else
					{
						// If another process holds the audio input, it tries to force it off and
						// notifies the UI either way. When no UI is attached yet, the notice is
						// stored and sent on message 10001. If the release fails, preparation
						// stops here.
						ProcessType type = this.m_AudioManager.checkOwnAudioResourceProcess();
						if (type != ProcessType.None)
						{
							if (this.m_AudioManager.forceReleaseAudioResource())
							{
								LOG.W(this.TAG, "prepareMediaRecorder() - Kill process which occupies audio resource");
								if (this.m_UI != null)
								{
									this.sendMessage(this.m_UI, 10011);
								}
								else
								{
									this.m_HasPendingShowKillProcessToastMsg = true;
								}
							}
							else
							{
								LOG.E(this.TAG, "prepareMediaRecorder() - Fail to kill occupied process");
								if (this.m_UI != null)
								{
									if (type == ProcessType.Kineto_SmartWifi)
									{
										this.sendMessage(this.m_UI, 10010, 2, 0, null);
									}
									else
									{
										this.sendMessage(this.m_UI, 10010, 1, 0, null);
									}
								}
								else
								{
									this.m_OccupiedAudioResourceProcessType = type;
									this.m_HasPendingShowPrepareFailToastMsg = true;
								}
								return false;
							}
						}
						
						MediaRecorderParameters recorderParams = new MediaRecorderParameters();
						recorderParams.setCamera(cameraController.getCamera());
						boolean unlocked = false;

						try
						{
							if (this.m_Recorder != null)
							{
								this.releaseMediaRecorder();
							}

							this.m_Recorder = new MediaRecorder();
							
							if (this.m_AudioManager != null)
							{
								this.m_AudioManager.setParameters("CAMCORDER_MODE=ON");
							}

							int cameraOrientation = this.getCameraType().orientation;
							UIRotation captureRotation = cameraThread.captureRotation.getValue();
							// Sums the sensor and device orientations modulo 360; for example, 90
							// + 270 gives 0.
							int recordingOrientation = (cameraOrientation + captureRotation.deviceOrientation) % 360;
							LOG.V(this.TAG, "prepareMediaRecorder() - Orientation = ", recordingOrientation);
							recorderParams.setOrientationHint(recordingOrientation);
							HTCCamera cameraActivity = this.getCameraActivity();
							
							// Checked under the activity's preview lock so the preview surface
							// cannot go away between the check and this decision.
							synchronized (cameraActivity.getPreviewResourceLock())
							{
								if (!cameraActivity.isPreviewResourceReady())
								{
									LOG.E(this.TAG, "prepareMediaRecorder() - Preview resource is unavailable");
									this.releaseMediaRecorder();
									return false;
								}
							}
							
							CameraSettings settings = this.getSettings();
							
							boolean recordWithAudio = true;

							if (FeatureConfig.canSelectRecordWithAudio())
							{
								recordWithAudio = settings.getProperty(CameraSettings.PROPERTY_RECORD_WITH_AUDIO).booleanValue();
							}

							boolean useStereoRecording = false;

							if (DisplayDevice.supportStereoRecord())
							{
								if (!FeatureConfig.canSelectStereoAudioRecording() || settings.isStereoRecordingEnabled.getValue().booleanValue())
								{
									useStereoRecording = true;
								}
							}

							if (recordWithAudio)
							{
								if (DisplayDevice.supportStereoRecord())
								{
									if (useStereoRecording)
									{
										cameraThread.setSoundEffect(true, cameraThread.captureRotation.getValue());
										cameraThread.enableSoundEffect();
										LOG.V(this.TAG, "prepareMediaRecorder() - Enable stereo recording");
									}
									else
									{
										cameraThread.setSoundEffect(false, cameraThread.captureRotation.getValue());
										cameraThread.enableSoundEffect();
										LOG.V(this.TAG, "prepareMediaRecorder() - Disable stereo recording");
									}
								}
								else
								{
									cameraThread.setSoundEffect(false, cameraThread.captureRotation.getValue());
									cameraThread.enableSoundEffect();
									LOG.V(this.TAG, "prepareMediaRecorder() - Disable stereo recording");
								}

								recorderParams.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
							}

							recorderParams.setVideoSource(MediaRecorder.VideoSource.CAMERA);
							
							// Integer.MIN_VALUE marks the output format as unavailable on this
							// device, and no recorder can be built without it.
							if(HtcMediaRecorderUtils.OutputFormat.ZOE_STORY == Integer.MIN_VALUE)
							{
							    LOG.E(this.TAG, "OutputFormat.ZOE_STORY not support");
							    this.releaseMediaRecorder();
		                        return false;
							}
							else
							{
							    LOG.E(this.TAG, "OutputFormat.ZOE_STORY supported !!!!!!!!");
	                            recorderParams.setOutputFormat(HtcMediaRecorderUtils.OutputFormat.ZOE_STORY);
							}
							
							DCFInfo dcfInfo = ZoeController.ZOENAMING;
							
							// Counters kept from an earlier prepare are reused so the clip keeps
							// its reserved number. New ones are searched only after
							// completeCapture or exit cleared them.
							if (this.m_PreparedDirectoryCounter == null || this.m_PreparedFileCounter == null)
							{
								Reference<Integer> directoryNumber = new Reference<>();
								Reference<Integer> fileNumber = new Reference<>();

								if (!DCFUtility.findNextZoeCounters(settings, storage, dcfInfo, directoryNumber, fileNumber))
								{
									LOG.E(this.TAG, "prepareMediaRecorder() - Cannot find available video file counters");
									this.releaseMediaRecorder();
									return false;
								}
								else
								{
									this.m_PreparedDirectoryCounter = new FileCounter(directoryNumber.target.intValue());
									this.m_PreparedFileCounter = new FileCounter(fileNumber.target.intValue());
								}
							}
							else
							{
								LOG.V(this.TAG, "prepareMediaRecorder() - Use prepared directory and file counters");
							}

							String dcimDir = DCFUtility.getDcimPath(storage);
							FileCounter directoryNumber = this.m_PreparedDirectoryCounter;
							FileCounter fileNumber = this.m_PreparedFileCounter;
							String directoryName = DCFUtility.getDirectoryName(dcfInfo, directoryNumber);
							String targetDirectory = Path.combine(dcimDir, directoryName);
							String fileName = DCFUtility.getFileName(dcfInfo, fileNumber, null);
							StringBuilder fileNameBuilder = new StringBuilder(fileName);

							fileNameBuilder.append(FileFormat.Mpeg4.fileNameExtension);
							this.m_VideoFilePath = new DCFPath(targetDirectory, fileNameBuilder.toString(), directoryNumber, fileNumber);
							
							LOG.W(this.TAG, "prepareMediaRecorder() - File path = " + this.m_VideoFilePath);
							recorderParams.setOutputFile(this.m_VideoFilePath.getFullPath());
							
							try
							{
							    // The encoder rate differs from the estimate in getVideoBitRate:
							    // 10,000,000 bps at widths of 1920 or more, and 12,000,000 below
							    // that.
							    if (videoResolution.getWidth() >= 1920)
                                {
							        recorderParams.setVideoEncodingBitRate(10000000);
                                }
							    else
							    {
                                    recorderParams.setVideoEncodingBitRate(12000000);
							    }
							}
							catch (Throwable e)
							{
								LOG.E(this.TAG, "prepareMediaRecorder() - Cannot set video bit rate", e);
							}
							
							try
							{
								LOG.W(this.TAG, "prepareMediaRecorder() - Maximum video file size : 4286578688");
								recorderParams.setMaxFileSize(4286578688L);
							}
							catch (Throwable e)
							{
								LOG.E(this.TAG, "prepareMediaRecorder() - Cannot set maximum video file size", e);
							}
							
							recorderParams.setVideoFrameRate(30);
							
							// Full HD encodes at height 1088, so 1920x1080 becomes 1920x1088 to
							// match the preview size set in setupParamsBeforeStartingPreview.
							if (videoResolution.isFullHDVideo())
							{
								recorderParams.setVideoSize(new Size(videoResolution.getWidth(), 1088));
							} else {
								recorderParams.setVideoSize(new Size(videoResolution.getWidth(), videoResolution.getHeight()));
							}
							
							recorderParams.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
							
							// Audio
							if (recordWithAudio)
							{
								int recordingBitRate = useStereoRecording ? 128000 : 128000;
								recorderParams.setAudioEncodingBitRate(recordingBitRate);
								int audioSampleRate = DisplayDevice.needForce48KAudioSamplingRate() ? 48000 : 44100;
								
								recorderParams.setAudioSamplingRate(audioSampleRate);
								
								if (useStereoRecording)
								{
									recorderParams.setAudioChannels(2);
								}
								else
								{
									recorderParams.setAudioChannels(1);
								}

								recorderParams.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
							}
							
							recorderParams.doSetMediaRecorderParameters(this.m_Recorder);

							// The camera is unlocked so MediaRecorder can use it during prepare.
							// The finally block reconnects it whenever the unlock happened,
							// including on the storage-full return.
							cameraController.unlock();
							unlocked = true;
							
							try
							{
								this.m_Recorder.prepare();
							}
							catch (Exception e)
							{
								// A prepare failure caused by full storage is logged and reported
								// as false. Any other failure is rethrown to the outer handler,
								// which finishes the activity.
								this.getCameraThread().checkStorageState(true);
								
								if (this.getCameraThread().storageState.getValue() == StorageState.Full)
								{
									LOG.E(this.TAG, "prepareMediaRecorder() -  Storage full", e);
								}
								else
								{
									throw e;
								}
								
								return false;
							}
							
							result = true;
						}
						catch (Throwable e)
						{
							LOG.E(this.TAG, "prepareMediaRecorder() - Fail to prepare media recorder, finish Camera directly", e);
							this.releaseMediaRecorder();
							this.getCameraActivity().finish();
						}
						finally
						{
							if (unlocked && cameraController != null)
							{
								try
								{
									cameraController.reconnect();
								}
								catch (IOException e)
								{
									LOG.E(this.TAG, "prepareMediaRecorder() - Fail to reconnect camera", e);
								}
							}
						}
						
						if (result)
						{
							this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Ready);
							LOG.V(this.TAG, "prepareMediaRecorder() - End");
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Tears down the recorder, with each step guarded so one failure does not skip the rest. It
	 * then turns camcorder audio off, unmutes notifications, re-enables vibration, and deletes the
	 * file still named in m_VideoFilePath from disk and the media store. It does nothing when no
	 * recorder exists.
	 */
	final void releaseMediaRecorder()
	{
		if (this.m_Recorder != null)
		{
			LOG.V(this.TAG, "releaseMediaRecorder()");

			try
			{
				this.m_Recorder.setOnInfoListener(null);
			}
			catch (RuntimeException e)
			{
				LOG.E(this.TAG, "releaseMediaRecorder() - Fail to reset listeners", e);
			}

			try
			{
				this.m_Recorder.reset();
			}
			catch (RuntimeException e)
			{
				LOG.E(this.TAG, "releaseMediaRecorder() - Fail to reset media recorder", e);
			}

			try
			{
				this.m_Recorder.release();
			}
			catch (RuntimeException e)
			{
				LOG.E(this.TAG, "releaseMediaRecorder() - Fail to release media recorder", e);
			}

			if (this.m_AudioManager != null)
			{
				this.m_AudioManager.setParameters("CAMCORDER_MODE=OFF");
				this.m_AudioManager.setNotificationStreamMute(false);
			}
			
			this.getCameraThread().enableVibration();
			
			if (this.m_VideoFilePath != null)
			{
				LOG.V(this.TAG, "releaseMediaRecorder() - Delete '", this.m_VideoFilePath, "'");
				boolean result = FileUtility.deleteFile(this.m_VideoFilePath);
				
				if (!result)
				{
					LOG.E(this.TAG, "releaseMediaRecorder() - Fail to delete file '" + this.m_VideoFilePath + "'");
				}
				
				ContentProviderClient cpc = null;
				
				try
				{
					IStorage storage = this.getCameraThread().getProperty(CameraThread.PROPERTY_STORAGE);
					
					// The media store row is removed by file path so a clip deleted from disk
					// leaves no entry behind.
					if (storage != null)
						cpc = this.getCameraActivity().getContentResolver().acquireUnstableContentProviderClient(MediaManagerStore.Video.EXTERNAL_CONTENT_URI);
					
					if (cpc != null && storage != null)
						cpc.delete(MediaManagerStore.Video.EXTERNAL_CONTENT_URI, "_data=?", new String[] { this.m_VideoFilePath.getFullPath() });
					else
						LOG.E(this.TAG, "releaseMediaRecorder() - No storage slot, cannot delete from media store");
				}
				catch (Throwable e)
				{
					LOG.E(this.TAG, "releaseMediaRecorder() - Fail to delete '" + this.m_VideoFilePath + "' from media store", e);
				}
				finally
				{
					if (cpc != null)
						cpc.release();
				}
				
				this.m_VideoFilePath = null;
			}
			
			this.m_Recorder = null;
		}
	}
	
	/**
	 * Acts only on a real change of mode, and then sends the new mode to the UI as message 10020.
	 * ShortZoe and LongZoe save the pending cover photo and resize the expected frame count.
	 * SingleShot saves the held frame, or drops queued timers if none has arrived. Video stops the
	 * burst and raises the recording-mode flag.
	 */
	final void setCaptureMode(CaptureMode captureMode)
	{
		if (this.m_CaptureMode != captureMode)
		{
			LOG.V(this.TAG, "setCaptureMode() - Change mode to ", captureMode);
			this.m_CaptureMode = captureMode;
			
			switch (captureMode)
			{
				case LongZoe:
				{
					if (this.m_IsRecording)
					{
						if (this.m_IsStoppingRecording)
						{
							LOG.W(this.TAG, "setCaptureMode() - Recorder is stopping");
						}
						else
						{
							// Going long cancels the short-clip stop timer. Frames continue to T0
							// + 15, so a cover at index 5 expects 20 frames.
							this.removeMessages(10002);
							
							if (this.m_T0JpegRawData != null)
							{
								LOG.V(this.TAG, "setCaptureMode() - Save cover photo");
								SaveZoeImageTask saveTask = new SaveZoeImageTask(this.getCameraThread(), this.m_CaptureHandle, this.m_T0JpegRawData, this.m_DirectoryCounter, this.m_FileCounter, this.m_T0JpegIndex + 0,
										true);
								saveTask.dcfInfo = ZoeController.ZOENAMING;
								saveTask.isLastMedia = false;
								this.getCameraThread().saveImage(saveTask);
								this.m_T0JpegRawData = null;
							}
							
							int t0Index;
							
							if (this.m_T0JpegIndex >= 0)
							{
								t0Index = this.m_T0JpegIndex;
							}
							else
							{
								LOG.W(this.TAG, "setCaptureMode() - Unknown T0 JPEG index");
								t0Index = 5;
							}
							
							this.changeExpectedPictureCount(t0Index + (int)(ZoeController.LONG_ZOE_CAPTURE_DURATION.getSeconds() * 5));
						}
					}
					else
					{
						LOG.W(this.TAG, "setCaptureMode() - Recorder is stopped");
					}
					
					break;
				}
				
				case SingleShot:
				{
					if (this.m_CaptureHandle != null)
					{
						if (this.m_SingleShotJpegRawData != null)
						{
							LOG.W(this.TAG, "setCaptureMode() - Save single-shot JPEG");
							SaveImageTask saveTask = new SaveImageTask(this.getCameraThread(), this.m_CaptureHandle, this.m_SingleShotJpegRawData);
							this.getCameraThread().saveImage(saveTask);
							this.m_IsLastImageReceived = true;
							this.stopCapturing();
						}
						else
						{
							LOG.W(this.TAG, "setCaptureMode() - Single-shot JPEG is not received yet");
							// Without the single frame yet, the short-stop and promotion timers
							// are dropped so the capture stays single-shot until that frame
							// arrives.
							this.removeMessages(10002);
							this.removeMessages(10003);
							this.removeMessages(10004);
						}
					}
					else
					{
						LOG.W(this.TAG, "setCaptureMode() - Take single shot later");
					}
					
					break;
				}

				case ShortZoe:
				{
					if (this.m_AudioManager != null)
					{
						this.m_AudioManager.setNotificationStreamMute(true);
					}
					else
					{
						LOG.E(this.TAG, "setCaptureMode() - No IAudioManager interface");
					}

					if (this.m_T0JpegRawData != null)
					{
						LOG.V(this.TAG, "setCaptureMode() - Save cover photo");
						SaveZoeImageTask saveTask = new SaveZoeImageTask(this.getCameraThread(), this.m_CaptureHandle, this.m_T0JpegRawData, this.m_DirectoryCounter, this.m_FileCounter,
								this.m_T0JpegIndex + 0, true);
						saveTask.dcfInfo = ZoeController.ZOENAMING;
						saveTask.isLastMedia = false;
						this.getCameraThread().saveImage(saveTask);
						this.m_T0JpegRawData = null;
					}
					
					// The stop is timed from the recording start. If 300 ms have passed, 10002
					// fires 700 ms later; an already queued stop is kept.
					if (this.m_RecordingTimer.isStarted() && !this.hasMessages(10002))
					{
						this.sendMessage(this, 10002, ZoeController.SHORT_ZOE_CAPTURE_DURATION.getMilliseconds()
								- this.m_RecordingTimer.getElapsedMilliSeconds());
					}
					
					this.removeMessages(10003);
					this.removeMessages(10004);
					
					int t0Index;
					
					if (this.m_T0JpegIndex >= 0)
					{
						t0Index = this.m_T0JpegIndex;
					}
					else
					{
						LOG.W(this.TAG, "setCaptureMode() - Unknown T0 JPEG index");
						t0Index = 5;
					}
					
					// A cover at index 5 gives 5 + 5 = 10 expected frames.
					this.changeExpectedPictureCount(t0Index + (int)(ZoeController.SHORT_ZOE_CAPTURE_DURATION.getSeconds() * 5));
					break;
				}
				
				case Video:
				{
					LOG.V(this.TAG, "setCaptureMode() - Stop photo capturing");
					this.stopPhotoCapture();
					// Video mode stops the burst right away; only the recording continues after
					// this.
					this.isRecordingMode.setValue(this.propertyOwnerKey, Boolean.valueOf(true));
					break;
				}
			}
			
			this.sendMessage(this.m_UI, 10020, 0, 0, this.m_CaptureMode);
		}
	}

	/**
	 * Hooks the auto-focus cancel, finish and start events once the controller is known. Video
	 * snapshots depend on these events, since videoSnapshot only starts focusing.
	 */
	private void setupAutoFocusCallbacks()
	{
		if (this.m_AutoFocusController == null)
		{
			LOG.W(this.TAG, "setupAutoFocusCallbacks() - No IAutoFocusController");
		}
		else
		{
			this.m_AutoFocusController.autoFocusCanceledEvent.addHandler(new ZoeController$18(this));

			this.m_AutoFocusController.autoFocusFinishedEvent.addHandler(new ZoeController$19(this));

			this.m_AutoFocusController.autoFocusStartingEvent.addHandler(new ZoeController$20(this));
		}
	}

	/**
	 * Applies zoe parameters before the preview starts: capture mode (or scene mode as fallback),
	 * camera and video mode values, no stabilization or recording hint, then the cached photo and
	 * video sizes. It does nothing outside Photo mode, so the caller must pass a non-null
	 * controller.
	 */
	final void setupParamsBeforeStartingPreview(CameraController cameraController)
	{
		LOG.V(this.TAG, "setupParamsBeforeStartingPreview()");

		if (this.getCameraMode() != CameraMode.Photo)
		{
			LOG.E(this.TAG, "setupParamsBeforeStartingPreview() - Current camera mode is " + this.getCameraMode());
		}
		else
		{
			if (cameraController.getStringCameraParameter("capture-mode-values") == null)
			{
				cameraController.setSceneMode("zoe");
			}
			else
			{
				cameraController.setCameraParameter("capture-mode", "zoe");
			}

			cameraController.setCameraParameter("cam-mode", 1);
			cameraController.setCameraParameter("video-mode", "0");
			cameraController.setVideoStabilization(false);
			cameraController.setRecordingHint(false);

			Resolution photoResolution = this.getPhotoResolution(cameraController);

			if (photoResolution != null)
			{
				LOG.V(this.TAG, "setupParamsBeforeStartingPreview() - Picture size is ", photoResolution);
				cameraController.setCameraParameter("zoe-picture-size",
						photoResolution.getWidth() + "x" + photoResolution.getHeight());
				cameraController.setPictureSizeParameter(photoResolution.getWidth(), photoResolution.getHeight());
			}
			else
			{
				LOG.E(this.TAG, "setupParamsBeforeStartingPreview() - No photo resolution to set");
			}

			Resolution videoResolution = this.getVideoResolution(cameraController);

			if (videoResolution != null)
			{
				LOG.V(this.TAG, "setupParamsBeforeStartingPreview() - Video size is ", videoResolution);
				cameraController.setCameraParameter("video-size",
						videoResolution.getWidth() + "x" + videoResolution.getHeight());
				cameraController.setCameraParameter("zoe-preview-size",
						videoResolution.getWidth() + "x" + videoResolution.getHeight());

				// Full HD previews at 1920x1088, except on the platform checked here, which
				// previews at 1280x720.
				if (videoResolution.isFullHDVideo())
				{
					if (HardwarePlatform.CURRENT == HardwarePlatform.Nvidia)
					{
						cameraController.setPreviewSizeParameter(1280, 720);
					}
					else
					{
						cameraController.setPreviewSizeParameter(1920, 1088);
					}
				}
				else
				{
					cameraController.setPreviewSizeParameter(videoResolution.getWidth(), videoResolution.getHeight());
				}
			}
			else
			{
				LOG.E(this.TAG, "setupParamsBeforeStartingPreview() - No video resolution to set");
			}
		}
	}

	/**
	 * Creates the burst camera once and reuses it. The camera's zoe support mode picks the
	 * implementation, and its state, shutter, JPEG and timeout events are hooked before it joins
	 * the component manager. It returns false only when there is no camera controller.
	 */
	private boolean setupZoeCamera()
	{
		boolean result = true;
		
		if (this.m_ZoeCamera == null)
		{
			CameraThread cameraThread = this.getCameraThread();
			CameraController cameraController = this.getCameraController();
			
			if (cameraController == null)
			{
				LOG.E(this.TAG, "setupZoeCamera() - No camera controller");
				result = false;
			}
			else
			{
				String zoeSupportMode = cameraController.getStringCameraParameter("zoe-support-mode");
				
				if ("take".equals(zoeSupportMode))
				{
					this.m_ZoeCamera = new ClassicZoeCamera(cameraThread);
				}
				else
				{
					this.m_ZoeCamera = new ZoeBurstCamera(cameraThread);
				}
				
				LOG.V(this.TAG, "setupZoeCamera() - Use '", this.m_ZoeCamera.getName(), "'");
				this.m_ZoeCamera.burstCameraState.addChangedCallback(new ZoeController$21(this));
				
				this.m_ZoeCamera.shutterReceivedEvent.addHandler(new ZoeController$22(this));
				
				this.m_ZoeCamera.jpegReceivedEvent.addHandler(new ZoeController$23(this));
				
				this.m_ZoeCamera.jpegTimeoutEvent.addHandler(new ZoeController$24(this));
				
				cameraThread.getComponentManager().addComponent(this.m_ZoeCamera);
			}
		}
		
		return result;
	}
	
	/**
	 * Moves Started to Pausing, then to Paused on success or back to Started on failure. Any other
	 * state is left alone.
	 */
	private void pauseRecording()
	{
		if (this.recordingState.equals(RecordingState.Started))
		{
			this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Pausing);
			
			try
			{
				LOG.V(this.TAG, "pauseRecording()");
				HtcMediaRecorderUtils.pauseEx(this.m_Recorder);
				this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Paused);
			}
			catch (Throwable e)
			{
				LOG.W(this.TAG, "pauseRecording() - video recording paused fail:" + e.getMessage());
				this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Started);
			}
		}
		else
		{
			LOG.W(this.TAG, "pauseRecording() - video recording is not in Started state");
		}
	}
	
	/**
	 * Issues the recorder's pre-stop once per recording; repeated calls are no-ops until the flag
	 * is cleared. The burst is stopped first so no frames are requested after recording begins to
	 * wind down.
	 */
	private void preStopRecording()
	{
		if (this.m_Recorder == null)
		{
			LOG.W(this.TAG, "preStopRecording() - No recorder");
		}
		else if (!this.m_CalledPreStopZoeRecording)
		{
			LOG.V(this.TAG, "preStopRecording()");
			this.stopPhotoCapture();
			
			try
			{
				LOG.W(this.TAG, "preStopRecording() - MediaRecorder.preStopZoeRecording() - Start");
				HtcMediaRecorderUtils.preStopZoeRecording(this.m_Recorder);
				LOG.W(this.TAG, "preStopRecording() - MediaRecorder.preStopZoeRecording() - End");
			}
			catch (Throwable e)
			{
				LOG.E(this.TAG, "preStopRecording() - Fail to stop recorder", e);
			}
			
			this.m_CalledPreStopZoeRecording = true;
		}
	}
	
	/**
	 * Mirror of pauseRecording: Paused goes to Resuming, then Started on success or back to Paused
	 * on failure.
	 */
	private void resumeRecording()
	{
		if (this.recordingState.equals(RecordingState.Paused))
		{
			this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Resuming);
			
			try
			{
				LOG.V(this.TAG, "resumeRecording()");
				HtcMediaRecorderUtils.resumeEx(this.m_Recorder);
				this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Started);
			}
			catch (Throwable e)
			{
				LOG.W(this.TAG, "resumeRecording() - video recording resume failed:" + e.getMessage());
				this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Paused);
			}
		}
		else
		{
			LOG.W(this.TAG, "resumeRecording() - video recording is not in Paused state");
		}
	}
	
	/**
	 * Handles a stop request only while Capturing with a handle. An undecided capture becomes a
	 * short clip and gets a 5 s JPEG timeout if no frame has come. Long and Video captures move to
	 * Stopping and pre-stop, and finish at once if the last frame is already in. Single shot
	 * cancels once its frame is in.
	 */
	final void stopCapturing()
	{
		if (this.m_CaptureHandle == null)
		{
			LOG.W(this.TAG, "stopCapturing() - Not capturing");
		}
		else if (this.m_CaptureState != CaptureState.Capturing)
		{
			LOG.W(this.TAG, "stopCapturing() - Capture state is " + this.m_CaptureState);
		}
		else
		{
			LOG.W(this.TAG, "stopCapturing()");
			
			switch (this.m_CaptureMode)
			{
				case Unknown:
				case ShortZoe:
				{
					this.setCaptureMode(CaptureMode.ShortZoe);
					
					if (this.m_ZoeCamera != null)
					{
						if (this.m_ZoeCamera.numberOfReceivedJpegs.getValue().intValue() < 1)
						{
							LOG.W(this.TAG, "stopCapturing() - No JPEG callback received, send delayed timeout message");
							this.sendMessage(this, 10012, 5000L);
						}
					}
					
					break;
				}
				
				case LongZoe:
				{
					LOG.W(this.TAG, "stopCapturing() - Change capture state to Stopping");
					this.m_CaptureState = CaptureState.Stopping;
					this.removeMessages(10004);

					if (this.m_IsLastImageReceived)
					{
						LOG.W(this.TAG, "stopCapturing() - Last image is received, stop directly");
						this.cancelTakingPicture();
					}
					else
					{
						this.preStopRecording();
					}
					
					break;
				}
				
				case SingleShot:
				{
					if (this.m_IsLastImageReceived)
					{
						this.cancelTakingPicture();
					}
					else
					{
						LOG.E(this.TAG, "stopCapturing() - Single shot image is not received yet");
					}
					
					break;
				}
				
				case Video:
				{
					LOG.W(this.TAG, "stopCapturing() - Change capture state to Stopping");
					this.m_CaptureState = CaptureState.Stopping;
					this.finishVideoSnapshot();
					this.preStopRecording();
					
					if (this.m_IsLastImageReceived)
					{
						this.stopRecording(false);
						this.completeCapture();
					}
					
					break;
				}
				
				default:
				{
					LOG.W(this.TAG, "stopCapturing() - Capture mode is " + this.m_CaptureMode);
					break;
				}
			}

			// The capture is ending, so space polling is dropped.
			this.removeMessages(10020);
		}
	}

	/**
	 * Returns true once stopCapturing has run and any active capture has completed. On the
	 * dependency thread it only requests the stop, since waiting there would block the thread that
	 * must finish the capture. It returns false if the task cannot be posted or the wait is
	 * interrupted.
	 */
	final boolean stopCapturingAndWait()
	{
		boolean result = true;
		
		if (this.isDependencyThread())
		{
			this.stopCapturing();
		}
		else
		{
			final java.util.concurrent.Semaphore stateCheckingSemaphore = new java.util.concurrent.Semaphore(0);
			
			if (!this.invokeAsync(new Runnable()
			{
				public void run()
				{
					ZoeController.this.stopCapturing();
					stateCheckingSemaphore.release();
				}
			}))
			{
				LOG.E(this.TAG, "stopCapturingAndWait() - Fail to perform cross-thread operation");
				result = false;
			}
			else
			{
				try
				{
					LOG.W(this.TAG, "stopCapturingAndWait() - Waiting for state checking [Start]");
					stateCheckingSemaphore.acquire();
					LOG.W(this.TAG, "stopCapturingAndWait() - Waiting for state checking [End]");
					LOG.W(this.TAG, "stopCapturingAndWait() - Waiting for stopping [Start]");
					// Taking and then returning the capture permit blocks until completeCapture
					// has released it; with no capture active it returns at once.
					this.m_CaptureSemaphore.acquire();
					this.m_CaptureSemaphore.release();
					LOG.W(this.TAG, "stopCapturingAndWait() - Waiting for stopping [End]");
				}
				catch (InterruptedException e)
				{
					LOG.E(this.TAG, "stopCapturingAndWait() - Fail to wait for stopping", e);
					result = false;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Stops the burst and tells the camera how many frames to send, but only while burst shots are
	 * running. It uses m_ZoeCamera, so setupZoeCamera must have succeeded. A single shot that does
	 * not yet have enough frames keeps the burst running.
	 */
	private void stopPhotoCapture()
	{
		if (this.m_ZoeCamera.burstCameraState.equals(BurstCameraState.TakingBurstShots))
		{
			int maxExpectedPictureCount;
			
			if (this.m_CaptureMode == CaptureMode.Unknown || this.m_CaptureMode == CaptureMode.SingleShot)
			{
				switch (this.m_JpegReceivingOrder)
				{
					case SingleShotFirst:
					{
						maxExpectedPictureCount = 1;
						break;
					}
					
					case Sequential:
					{
						if (this.m_T0JpegIndex >= 0)
						{
							// With Sequential order the single shot is the cover frame, so frames
							// up to T0 are needed; T0 = 5 gives 6.
							maxExpectedPictureCount = this.m_T0JpegIndex + 1;
						}
						else
						{
							LOG.W(this.TAG, "stopPhotoCapture() - Unknown T0 index");
							maxExpectedPictureCount = 6;
						}
						
						break;
					}
					
					default:
					{
						throw new RuntimeException("Unknown JPEG receiving order");
					}
				}
				
				if (this.m_CaptureMode == CaptureMode.SingleShot && this.m_ZoeCamera.numberOfReceivedJpegs.getValue().intValue() < maxExpectedPictureCount)
				{
					LOG.W(this.TAG, "stopPhotoCapture() - No enough JPEG");
					return;
				}
			}
			else
			{
				int t0Index;
				
				if (this.m_T0JpegIndex >= 0)
				{
					t0Index = this.m_T0JpegIndex;
				}
				else
				{
					LOG.W(this.TAG, "stopPhotoCapture() - Unknown T0 index");
					t0Index = 5;
				}
				
				long captureTime;
				
				if (this.m_RecordingTimer.isStarted())
				{
					captureTime = this.m_RecordingTimer.getElapsedMilliSeconds();
				}
				else
				{
					captureTime = 0;
				}
				
				if (captureTime < ZoeController.SHORT_ZOE_CAPTURE_DURATION.getMilliseconds())
				{
					captureTime = ZoeController.SHORT_ZOE_CAPTURE_DURATION.getMilliseconds();
				}
				
				if (t0Index > 0)
				{
					// Capture time counts as at least 1000 ms and scales with T0, capped at (1 +
					// 3) * 5 = 20. Example: T0 = 5 and 2000 ms gives 10 + 5 = 15; 5000 ms gives
					// 30, capped to 20. With T0 = 0 the cap is 15.
					maxExpectedPictureCount = (int)(captureTime * t0Index / 1000.0) + t0Index;
				}
				else
				{
					maxExpectedPictureCount = (int)(captureTime * 5 / 1000.0);
				}
				
				int configurationExpectedPictureCount = (int)(((t0Index > 0 ? 1 : 0) + ZoeController.LONG_ZOE_CAPTURE_DURATION.getSeconds()) * 5);
				
				maxExpectedPictureCount = Math.min(maxExpectedPictureCount, configurationExpectedPictureCount);
			}
			
			LOG.V(this.TAG, "stopPhotoCapture() - Expected picture count : " + maxExpectedPictureCount);
			CameraController cameraController = this.getCameraController();
			
			if (cameraController != null)
			{
				cameraController.setCameraParameter("zoe-expected-picture-count", maxExpectedPictureCount);
				cameraController.doSetCameraParameters();
			}
			else
			{
				LOG.E(this.TAG, "stopPhotoCapture() - No camera controller");
			}
			
			this.changeExpectedPictureCount(maxExpectedPictureCount);
			LOG.V(this.TAG, "stopPhotoCapture() - Stop burst-shots");
			this.m_ZoeCamera.stopBurstShots();
		}
	}
	
	/**
	 * Stops the recorder only after preStopRecording has run; otherwise it only stops the burst.
	 * The elapsed time is read before stop, the UI gets message 10008, and the state returns to
	 * Preparing even if stop throws. onRecordingStopped then saves the clip.
	 */
	private void stopRecording(boolean completeCaptureWhenStopped)
	{
		LOG.V(this.TAG, "stopRecording(", completeCaptureWhenStopped, ")");
		
		if (this.m_Recorder == null)
		{
			LOG.W(this.TAG, "stopRecording() - No recorder");
		}
		else
		{
			this.stopPhotoCapture();
			
			if (this.m_CalledPreStopZoeRecording)
			{
				this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Stopping);
				this.videoSnapshotState.setValue(this.propertyOwnerKey, TakingPictureState.Preparing);
				this.m_IsStoppingRecording = true;
				long recordingTime = this.m_RecordingTimer.getElapsedMilliSeconds();
				try
				{
					this.sendMessage(this.m_UI, 10008);
					LOG.V(this.TAG, "stopRecording() - MediaRecorder.stop() - Start");
					this.m_Recorder.stop();
					LOG.V(this.TAG, "stopRecording() - MediaRecorder.stop() - End");
				}
				catch (Throwable e)
				{
					LOG.E(this.TAG, "stopRecording() - Fail to stop recording", e);
				}
				finally
				{
					this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Preparing);
				}
				
				this.onRecordingStopped(recordingTime, completeCaptureWhenStopped);
			}
		}
	}

	/**
	 * Starts a capture using the recorder prepared earlier. Without a recorder, or when the burst
	 * camera cannot be set up, or when the audio input is held by the process type checked here,
	 * it hands the handle to an async task and returns true. Otherwise it fixes flash off, plays
	 * the shutter sound, starts burst and recording, and holds the capture permit.
	 */
	@Override
	public boolean takePicture(CaptureHandle captureHandle, CameraController cameraController) throws IOException
	{
		boolean result = false;
		
		if (this.isZoeActive.getValue().booleanValue())
		{
			if (this.m_Recorder == null)
			{
				this.invokeAsync(new ZoeController$26(this, captureHandle));
				
				result = true;
			}
			else
			{
				switch (this.m_CaptureMode)
				{
					case SingleShot:
					{
						
					}
				}

				if (!this.setupZoeCamera())
				{
					LOG.E(this.TAG, "takePicture() - Fail to setup Zoe camera");
					this.invokeAsync(new ZoeController$27(this, captureHandle));
					
					result = true;
				}
				else if (this.m_AudioManager.checkOwnAudioResourceProcess() == ProcessType.Kineto_SmartWifi)
				{
					this.invokeAsync(new ZoeController$28(this, captureHandle));
					
					this.sendMessage(this, 10010, 2, 0, null);
					result = true;
				}
				else
				{
					if (this.m_MediaFileWriter == null)
					{
						this.m_MediaFileWriter = this.getCameraThreadComponent(IMediaFileWriter.class);
					}
					
					if (this.m_ThumbImageManager == null)
					{
						this.m_ThumbImageManager = this.getCameraThreadComponent(ThumbnailMediaManager.class);
					}
					
					if (this.m_TimeoutController == null)
					{
						this.m_TimeoutController = this.getCameraThreadComponent(TimerControllerBase.class);
					}
					
					// Initial bound of 1 * 5 + 5 = 10 frames: five lead-in frames plus one short
					// clip. setCaptureMode resizes it later.
					this.changeExpectedPictureCount((int)(ZoeController.SHORT_ZOE_CAPTURE_DURATION.getSeconds() * 5) + 5);
					this.m_JpegIndex = 0;
					this.m_T0JpegIndex = -1;
					this.m_IsLastImageReceived = false;
					LOG.V(this.TAG, "takePicture() - Disable flash");
					CameraThread cameraThread = this.getCameraThread();
					// The current flash mode is saved so completeCapture can restore it; frames
					// are taken with flash off.
					this.m_OriginalFlashMode = cameraThread.flashMode.getValue();
					//Setup flash as off
					cameraThread.setFlashMode(FlashMode.Off);
					cameraThread.disableVibration();
					if (cameraThread.isShutterSoundNeeded())
					{
						this.loadShutterSound();
						if (this.m_AudioManager != null)
						{
							if (this.m_ShutterSoundHandle != null)
							{
								this.m_AudioManager.playInMemorySound(this.m_ShutterSoundHandle, 0, false);
								this.m_IsShutterSoundPlayed = true;
							}
							else
							{
								LOG.E(this.TAG, "takePicture() - Shutter sound is not loaded");
							}
						}
					}
					
					// A failed burst start throws before the state becomes Capturing and before
					// the capture handle is stored.
					if (!this.m_ZoeCamera.startBurstShots())
					{
						throw new RuntimeException("Fail to take picture");
					}
					this.m_CaptureState = CaptureState.Capturing;
					this.sendMessage(this.m_UI, 10002, 0, 0, new Object[] { captureHandle, ZoeController.LONG_ZOE_CAPTURE_DURATION });
					this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Starting);
					
					if (this.m_AutoFocusController != null)
					{
						if (this.getSettings().lockFocusInVideo.getValue().booleanValue())
						{
							this.m_CAFDisabledHandle = this.m_AutoFocusController.disableContinuousAutoFocus();
						}
					}
					
					// The cover photos reuse the clip's counters, so the photos and the video
					// share one file number.
					this.m_DirectoryCounter = this.m_VideoFilePath.directoryNumber;
					this.m_FileCounter = this.m_VideoFilePath.fileNumber;
					
					try
					{
						this.m_Recorder.start();
						this.m_IsRecording = true;
						this.m_CaptureStartTime = captureHandle.captureTime.getTime();
						HtcMediaRecorderUtils.setHtcParameterString(this.m_Recorder, "HMTT", String.valueOf(this.m_CaptureStartTime));
						CameraType currentCamera = this.getCameraType();
						LOG.W(this.TAG, "takePicture() - setHtcParameter CamD:" + currentCamera.id);
						HtcMediaRecorderUtils.setHtcParameterInt(this.m_Recorder, "CamD", currentCamera.id);
						ILocationManager locationMgr = this.getCameraThread().getComponentManager().getComponent(ILocationManager.class);
						
						if (locationMgr != null)
						{
							this.m_location = locationMgr.location.getValue();
							
							if (this.m_location != null)
							{
								float latitude = (float)this.m_location.getLatitude();
								float longitude = (float)this.m_location.getLongitude();

								LOG.V(this.TAG, "latitude, longitude :" + latitude + "," + longitude);
								HtcMediaRecorderUtils.setLocationEx(this.m_Recorder, latitude, longitude);
							}
						}
						else
						{
							this.m_location = null;
						}
						
						this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Started);
						this.videoSnapshotState.setValue(this.propertyOwnerKey, TakingPictureState.Ready);
					}
					catch (Throwable e)
					{
						// Try to take picture
						LOG.E(this.TAG, "takePicture() - Fail to start recording", e);
						// If recording cannot start, the camera is taken back and the capture
						// falls back to a single shot.
						cameraController.reconnect();
						this.recordingState.setValue(this.propertyOwnerKey, RecordingState.Preparing);
						this.videoSnapshotState.setValue(this.propertyOwnerKey, TakingPictureState.Preparing);
						this.setCaptureMode(CaptureMode.SingleShot);
					}

					// Any earlier suspend handle is closed before a new one is taken, so only one
					// suspension is held at a time.
					CloseableHandle.close(this.m_MediaStoreUpdateSuspendHandle);
					// Disable media store update
					this.m_MediaStoreUpdateSuspendHandle = this.m_MediaFileWriter.suspendUpdatingMediaStore();
					
					// Disable thumbnail image update
					if (this.m_ThumbImageManager != null)
					{
						this.m_ThumbDisableHandle = this.m_ThumbImageManager.disableAutoUpdate();
					}
					
					this.m_CaptureHandle = captureHandle;
					result = true;
					
					if (this.m_RecordingLimitController == null)
					{
						this.m_RecordingLimitController = this.getCameraThreadComponent(IRecordingLimitController.class);
					}
					
					if (this.m_RecordingLimitController != null)
					{
						IStorage storage = cameraThread.getProperty(CameraThread.PROPERTY_STORAGE);
						this.m_RecordingSafetySpace = this.m_RecordingLimitController.getVideoReservedSize(storage);
						this.sendMessage(this, 10020);
					}
					else
					{
						LOG.E(this.TAG, "takePicture() - No IRecordingLimitController interface");
					}
					
					try
					{
						LOG.V(this.TAG, "takePicture() - Acquire capture semaphore");
						
						// Waits at most 3 s for the permit. On timeout the capture still goes
						// ahead, and the permit is only logged as missing.
						if (!this.m_CaptureSemaphore.tryAcquire(3, TimeUnit.SECONDS))
						{
							LOG.E(this.TAG, "takePicture() - Fail to acquire capture semaphore");
						}
					}
					catch (InterruptedException e)
					{
						LOG.E(this.TAG, "takePicture() - Fail to acquire capture semaphore", e);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Only an undecided capture can become a single shot; any other mode is logged and left as is.
	 */
	private void takeSingleShot()
	{
		switch (this.m_CaptureMode)
		{
			case Unknown:
			{
				this.setCaptureMode(CaptureMode.SingleShot);
				break;
			}
				
			default:
			{
				LOG.W(this.TAG, "takeSingleShot() - Current capture mode is " + this.m_CaptureMode);
				break;
			}
		}
	}
	
	/**
	 * Starts a snapshot only while recording is Started or Paused and the snapshot state is Ready.
	 * It focuses first, with the last focus areas if any. Without an auto-focus controller it
	 * takes the picture at once.
	 */
	private void videoSnapshot()
	{
		RecordingState currentRecordingState = this.recordingState.getValue();
		
		switch (currentRecordingState)
		{
			case Started:
			case Paused:
			{
				if (!this.videoSnapshotState.equals(TakingPictureState.Ready))
				{
					LOG.W(this.TAG, "videoSnapshot() - Current Zoe video snapshot state: " + this.videoSnapshotState.getValue());
				}
				else
				{
					this.videoSnapshotState.setValue(this.propertyOwnerKey, TakingPictureState.Starting);

					// Try to focus
					if (this.m_AutoFocusController != null)
					{
						if (this.m_LatestFocusAreas != null)
						{
							this.m_VideoSnapshotFocusHandle = this.m_AutoFocusController.autoFocus(AutoFocusMode.BeforeCapture, Arrays.asList(this.m_LatestFocusAreas));
						}
						else
						{
							this.m_VideoSnapshotFocusHandle = this.m_AutoFocusController.autoFocus(AutoFocusMode.BeforeCapture, null);
						}
					}
					else
					{
						LOG.E(this.TAG, "videoSnapshot() - No IAutoFocusController");
						this.videoSnapshotTakePicture();
					}
				}

				break;
			}

			default:
			{
				LOG.W(this.TAG, "videoSnapshot() - Current Zoe recording state: " + recordingState.getValue());
				break;
			}
		}
	}
	
	/**
	 * Starts a 10 s timer before calling the platform takePicture with shutter and JPEG callbacks.
	 * If the call throws, the snapshot state is reset through finishVideoSnapshot.
	 */
	final void videoSnapshotTakePicture()
	{
		// Try to set timeout
		if (this.m_TimeoutController != null)
		{
			this.m_VideoSnapshotCallbackTimerHandle = this.m_TimeoutController.startTimer("Zoe Snapshot JPEG call-back", 10000, this.m_VideoSnapshotCallbackTimeoutCallback, this, null);
		}
		else
		{
			this.m_VideoSnapshotCallbackTimerHandle = null;
		}
		
		this.videoSnapshotState.setValue(this.propertyOwnerKey, TakingPictureState.TakingPicture);
		LOG.V(this.TAG, "videoSnapshot() - Take picture");
		long beginTime = System.currentTimeMillis();
		CameraThread cameraThread = this.getCameraThread();
		Camera camera = this.getCameraController().getCamera();
		
		try
		{
			camera.takePicture(new ZoeController$29(this, cameraThread), null, new ZoeController$30(this, cameraThread, beginTime));
		}
		catch (Exception e)
		{
			LOG.E(this.TAG, "videoSnapshotTakePicture() - Cannot take picture", e);
			this.finishVideoSnapshot();
		}
	}

	/**
	 * Timer callback passed to startTimer for the snapshot JPEG timeout.
	 */
	private final TimerCallback m_VideoSnapshotCallbackTimeoutCallback = new ZoeController$1(this);

	/**
	 * Saves one frame of a capture under the clip's directory and file counters instead of
	 * searching for a free name, so the photo pairs with its video. Thumbnail preparation is
	 * turned off, and the task is never marked as a single shot.
	 */
	private final class SaveZoeImageTask extends SaveImageTask
	{
		public final int index;
		public final FileCounter directoryCounter;
		public final FileCounter fileCounter;
		private final boolean isT0;
		
		public SaveZoeImageTask(CameraThread cameraThread, CaptureHandle captureHandle, byte[] data, FileCounter directoryCounter, FileCounter fileCounter, int index, boolean isT0)
		{
			super(cameraThread, captureHandle, data);
			
			this.directoryCounter = directoryCounter;
			this.fileCounter = fileCounter;
			this.index = index;
			this.isSingleShot = false;
			this.isT0 = isT0;
			this.prepareThumbnailImage = false;
		}
		
		/**
		 * Builds the path directly from the stored counters plus the JPEG extension. Saving reuses
		 * the numbers reserved for the clip and does not probe for a free slot.
		 */
		@Override
		protected DCFPath getAvailableFileName()
		{
			String dir = DCFUtility.getDirectoryPath(this.dcfInfo, this.storage, this.directoryCounter);
			StringBuilder fileNameBuilder = new StringBuilder(DCFUtility.getFileName(this.dcfInfo, this.fileCounter, null)).append(FileFormat.Jpeg.fileNameExtension);
			return new DCFPath(dir, fileNameBuilder.toString(), this.directoryCounter, this.fileCounter);
		}
		
		/**
		 * Only the cover frame gets a media store type of 2; other frames get empty values.
		 */
		@Override
		protected ContentValues prepareMediaStoreValues(Path savedFilePath)
		{
			ContentValues values = new ContentValues();
			
			if (this.isT0)
			{
				values.put("htc_type", Integer.valueOf(2));
			}
			
			return values;
		}
	}
	
	/**
	 * Video save task that tags the clip with a media store type of 1 so it is told apart from the
	 * photos saved with it.
	 */
	private final class SaveZoeVideoTask extends SaveVideoTask
	{
		public SaveZoeVideoTask(CameraThread cameraThread)
		{
			super(cameraThread);
		}
		
		@Override
		protected ContentValues prepareMediaStoreValues(Path savedFilePath)
		{
			ContentValues values = new ContentValues();
			values.put("htc_type", Integer.valueOf(1));
			return values;
		}
	}
}
