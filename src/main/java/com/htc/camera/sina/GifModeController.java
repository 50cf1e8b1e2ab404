/*
 * Captures a burst of up to 20 one-shot preview frames, writes each as a temporary JPEG, and
 * encodes the saved frames into one GIF once the last frame has been written. takePicture resets
 * the per-burst state and requests frame 0. Each preview callback stops that frame's timeout
 * timer, decides whether to keep going, and queues save tasks one frame behind, so the held task
 * can still be flagged as the last one. SaveGifImageTask writes the frames, collects their paths
 * in the shared list, and on the last media encodes the GIF, inserts it into the media store and
 * reports back through messages. Capture state goes Unavailable to Ready on enter, Ready to
 * Capturing in takePicture, and through Stopping back to Ready when a burst ends.
 */
package com.htc.camera.sina;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;

import com.htc.camera.CameraController;
import com.htc.camera.CameraThread;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CaptureHandle;
import com.htc.camera.CloseableHandleReference;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FlashMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IPhotoCaptureHandler;
import com.htc.camera.LOG;
import com.htc.camera.ThumbnailMediaManager;
import com.htc.camera.component.AsyncCameraThreadComponent;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.effect.EffectServiceComponent;
import com.htc.camera.effect.SceneControllerBase;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.ThumbnailUtility;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.DCFPath;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.IMediaFileWriter;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.io.Path;
import com.htc.camera.io.SaveImageTask;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.rotate.UIRotation;
import com.mt.gifencoder.MTGIFEncoder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Runs as an asynchronous camera-thread component and serves both as the photo capture handler and
 * as the one-shot preview callback target for every frame of a burst.
 */
public final class GifModeController extends AsyncCameraThreadComponent implements CameraController.PreviewFrameCallback, IPhotoCaptureHandler {
	/**
	 * Save task for the previous frame, held back while capturing continues so it can be marked
	 * isLastMedia if no later frame produces a task.
	 */
	private SaveImageTask m_PreviousSaveImageTask;
	private CaptureHandle m_CaptureHandle;
	private CaptureState m_CaptureState = CaptureState.Unavailable;
	/**
	 * Temporary JPEG paths in the order their saves complete; encodeGif passes the whole list to
	 * the encoder and then clears it.
	 */
	private ArrayList<String> m_SavedPicturePathList = new ArrayList<String>();
	/**
	 * Non-null while thumbnail auto update is disabled for a burst; onGifSaved hands it back to
	 * enableAutoUpdate and clears it.
	 */
	private Handle m_DisableThumbUpdateHandle;
	/**
	 * Milliseconds between the latest frame request (m_StartCaptureTime) and the arrival of that
	 * frame.
	 */
	private int m_CaptureInterval;
	private GifModeUI m_UI;
	/**
	 * Index of the frame the public onPreviewFrame expects next; it also indexes
	 * m_PreviewTimeoutTimerHandles, whose entries are added in frame order.
	 */
	private int m_FrameIndex;
	private boolean m_IsEntered;
	private boolean m_IsFirstPicture;
	/**
	 * Keeps the encoding-start message to the UI to one per burst; reset in takePicture.
	 */
	private boolean m_IsEncodingStartMsgSent;
	/**
	 * Running sum of the measured frame intervals; takeNextPicture stops requesting frames once it
	 * reaches 6000 ms.
	 */
	private long m_TotalCaptureInterval;
	private long m_StartCaptureTime;
	private TimerControllerBase m_TimeoutController;
	/**
	 * One timeout timer handle per requested frame, position equal to the frame index.
	 */
	private final ArrayList<Handle> m_PreviewTimeoutTimerHandles = new ArrayList<Handle>();
	private Handle m_ResolutionProviderHandle;
	private IStorageManager m_StorageManager;
	/**
	 * Static, so one value is shared by every instance; written when the first frame of a burst
	 * arrives and read by encodeGif to decide whether width and height are swapped.
	 */
	private static boolean m_FirstPicturePortrait = true;
	/**
	 * Rotation applied to the first frame's bitmap for the UI thumbnail; only updated when the
	 * activity needs the action screen.
	 */
	private static int m_FirstPictureDegree = 0;
	private ThumbnailMediaManager m_ThumbnailImageManager;
	/**
	 * Holds the media store update suspension taken at frame 0 and is closed when the burst stops;
	 * EMPTY when nothing is suspended.
	 */
	private CloseableHandleReference m_MediaStoreUpdateSuspendHandleRef = CloseableHandleReference.EMPTY;
	private GifResolutionProvider m_ResolutionProvider;

	/**
	 * Lifecycle of the controller; only Capturing lets a frame request another frame, and
	 * Capturing or Stopping lets an arriving frame be processed.
	 */
	enum CaptureState {
		Unavailable,
		
		Ready,
		
		Capturing,
		
		Stopping
	} /* End of 'CaptureState' enumeration */
	
	public GifModeController(CameraThread cameraThread) {
		super("Gif Mode Controller", true, cameraThread);
		// The GIF resolution provider is created once here and installed or removed on each enter
		// and exit.
		this.m_ResolutionProvider = new GifResolutionProvider(cameraThread.getCameraActivity());
	}
	
	
	

	/**
	 * Called from SaveGifImageTask.onMediaSaved on each frame write, so the order reflects save
	 * completion.
	 */
	public void addSavedPictureToList(String path) {
		this.m_SavedPicturePathList.add(path);
	}

	/**
	 * Returns the live list, not a copy; encodeGif reads it directly.
	 */
	public ArrayList<String> getSavedPictureList() {
		return this.m_SavedPicturePathList;
	}

	public void clearSavedPictureList() {
		this.m_SavedPicturePathList.clear();
	}
	

	@Override
	protected void deinitializeOverride() {
		// takePicture looks the thumbnail manager up again when the field is null, so dropping it
		// here is recoverable.
		m_UI = null;
		m_ThumbnailImageManager = null;
		super.deinitializeOverride();
	}
	
	
	
	@Override
	protected void handleAsyncMessage(Message msg) {
		int messageId = msg.what;
		
		switch (messageId) {
			
			default:
				super.handleAsyncMessage(msg);
				break;
		
		} /* End of switch */

	}

	@Override
	protected void handleMessage(Message msg) {
		// Dispatches messages; 10000 and 10001 carry caller flags in arg1, 10007 comes from
		// saveGifImage, 10008 from onGifSaved, and 10014 and 10015 from onMediaSaved and are
		// forwarded to the UI.
		switch (msg.what) {
			case 10000:
				this.onEntered(msg.arg1);
				break;
			case 10001:
				this.onExited(msg.arg1);
				break;
			case 10007:
				// saveGifImage always posts a two-element array of the GIF's SaveImageTask and its
				// Path.
				Object[] argument1 = (Object[])msg.obj;
				SaveImageTask saveImageTask = null;
				Path path = null;
				if (argument1 != null) {
					saveImageTask = (SaveImageTask)argument1[0];
					path = (Path)argument1[1];
				}
				this.onGifSaved(saveImageTask, path);
				break;
			case 10008:
				Object[] argument2 = (Object[])msg.obj;
				// Built by onGifSaved as the media info of the GIF followed by its thumbnail
				// bitmap.
				MediaInfo mediaInfo = (MediaInfo)argument2[0];
				Bitmap bitmap = (Bitmap)argument2[1];
				this.onThumbnailImageCreated(mediaInfo, bitmap);
				break;
			case 10011:
				break;
			case 10014:
				if (this.m_UI != null) {
					// Posted when saveGifImage fails; the UI gets message 10005 with no arguments.
					this.sendMessage(this.m_UI, 10005);
				}
				break;
			case 10015:
				if (this.m_UI != null) {
					// Posted on success, or when the last frame's save failed; the capture handle
					// array is passed on unchanged.
					this.sendMessage(this.m_UI, 10001, 0, 0, msg.obj);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
		} /* End of switch */
	
	} /* handleMessage() */

	@Override
	protected void initializeOverride() {
		super.initializeOverride();
		
		// Both lookups must complete before any capture: getTempFileSavingPath reads the storage
		// manager and the frame timers depend on the timer controller.
		this.m_TimeoutController = this.getCameraThreadComponent(TimerControllerBase.class);
		this.m_StorageManager = this.getComponent(IStorageManager.class);
	} /* initializeOverride() */
	
	
	/**
	 * Check if Gif mode is supported by specific camera
	 * @param cameraActivity Current <b>HTCCamera</b> object.
	 * @return true if the specified camera supports Gif mode; otherwise, false.
	 */
	public static final boolean isSupported(HTCCamera cameraActivity) {
		// Only the service mode check and a non-null activity decide support.
		return (cameraActivity != null && !cameraActivity.isServiceMode());
	}

	public static boolean isZoomingSupported() {
		return false;
	}
	
	
	
	/**
	 * Resolves the UI component by name the first time it is needed; while it stays null every
	 * call tries again, and false means no activity or no such component.
	 */
	private boolean linkToUI() {
		if (this.m_UI == null) {
			HTCCamera cameraActivity = this.getCameraThread().getCameraActivity();
			this.m_UI = (cameraActivity != null ?
					(GifModeUI)cameraActivity.getComponentManager().getComponent("Gif Mode UI") :
					null);
			
			if (this.m_UI == null) {
				return false;
			}
		}
		
		return true;
	} /* linkToUI() */
	
	
	
	private void onEntered(int caller) {
		// The m_IsEntered flag makes repeated enter messages no-ops until an exit arrives.
		if (!this.m_IsEntered) {
			this.m_IsEntered = true;
			
			// Disable effects and scene
			EffectServiceComponent effectServiceComponent = this.getCameraThreadComponent(EffectServiceComponent.class);
			if (effectServiceComponent != null) {
				// GIF capture runs without color or GPU effects and with the auto scene.
				effectServiceComponent.setColorEffect(null, false);
				effectServiceComponent.setGpuEffect(null);
			}
			SceneControllerBase sceneControllerBase = this.getCameraThreadComponent(SceneControllerBase.class);
			if (sceneControllerBase != null) {
				sceneControllerBase.setScene("auto");
			}
			
			// Change resolution provider
			if (this.m_ResolutionProvider != null && this.m_ResolutionProviderHandle == null) {
				// Bit 0 of caller picks the flag passed to the manager: caller 1 gives 3, caller 0
				// gives 1; restoreResolutionProvider uses 2 or 0 by the same bit.
				ICaptureResolutionManager captureResolutionManager = this.getCameraThreadComponent(ICaptureResolutionManager.class);
				if (captureResolutionManager != null) {
					this.m_ResolutionProviderHandle = captureResolutionManager.setPhotoResolutionProvider(
							this.m_ResolutionProvider,
							((caller & 1) != 0 ? 3 : 1));
					if (this.m_ResolutionProviderHandle != null) {
						LOG.V("GifModeController", "onEntered() - Resolution provider changed");
					}
					else {
						LOG.E("GifModeController", "onEntered() - Cannot change resolution provider");
					}
				}
				else {
					LOG.E("GifModeController", "onEntered() - No ICaptureResolutionManager interface");
				}
			}
			
			// The state becomes Ready even when the resolution provider could not be changed or
			// the UI could not be linked.
			this.setCaptureState(CaptureState.Ready);
						
			if (!this.linkToUI()) {
				LOG.E("GifModeController", "Cannot link to UI");
			}
		}
	} /* onEntered() */
	
	private void onExited(int caller) {
		// Only an entered controller reacts, so an exit without an enter changes nothing.
		if (this.m_IsEntered) {
			this.m_IsEntered = false;
			this.setCaptureState(CaptureState.Unavailable);
		
			// Runs after the state is Unavailable, so frames arriving meanwhile are dropped by the
			// public onPreviewFrame.
			this.restoreResolutionProvider(caller);
		}
	} /* onExited() */
	
	private void restoreResolutionProvider(int caller) {
		// The handle is dropped even when the manager is missing, so the next enter installs the
		// provider afresh.
		if (this.m_ResolutionProviderHandle != null) {
			ICaptureResolutionManager captureResolutionManager = this.getCameraThreadComponent(ICaptureResolutionManager.class);
			if (captureResolutionManager != null) {
				captureResolutionManager.restorePhotoResolutionProvider(
						this.m_ResolutionProviderHandle,
						((caller & 1) != 0 ? 2 : 0));
				LOG.V("GifModeController", "restoreResolutionProvider() - Resolution provider restored");
			}
			else {
				LOG.E("GifModeController", "restoreResolutionProvider() - No ICaptureResolutionManager interface");
			}
			this.m_ResolutionProviderHandle = null;
		}
	} /* restoreResolutionProvider() */
	
	
	
	/**
	 * The timer tag is the boxed frame index given to startTimer.
	 */
	private final TimerControllerBase.TimerCallback m_PreviewCallbackTimeoutCallback = new TimerControllerBase.TimerCallback() {
		@Override
		public void onTimeout(Handle handle, String timerName, long timeout, long duration, Object tag) {
			GifModeController.this.onPreviewCallbackTimeout((Integer)tag);
		}
	}; /* End of 'm_PreviewCallbackTimeoutCallback' timeout callback */
	
	/**
	 * A frame that does not arrive within 10000 ms ends the burst: only while Capturing, it moves
	 * to Stopping and runs the frame path with no data and bit 0x02 so the camera is recovered.
	 */
	final void onPreviewCallbackTimeout(final int frameIndex) {
		LOG.E("GifModeController", "onPreviewCallbackTimeout(" + frameIndex + ")");
		
		if (this.m_CaptureState != CaptureState.Capturing) {
			LOG.W("GifModeController", "onPreviewCallbackTimeout() - Capture state is " + this.m_CaptureState + ", ignore timeout");
			return;
		}
		
		this.setCaptureState(CaptureState.Stopping);
		// 0x02: recover camera
		this.onPreviewFrame(
				frameIndex,
				null,
				this.getCameraController(),
				0x02);
	} /* onPreviewCallbackTimeout() */
	
	

	/**
	 * Stops the timer for the expected frame, then processes the frame with bit 0x01 and advances
	 * m_FrameIndex afterwards, so the next timer looked up is the next frame's.
	 */
	@Override
	public void onPreviewFrame(byte[] data, CameraController camera) {
	
		// A missing timer entry is only logged; the frame is still processed.
		if (this.m_FrameIndex < this.m_PreviewTimeoutTimerHandles.size()) {
			if (this.m_TimeoutController != null) {
				this.m_TimeoutController.stopTimer(this.m_PreviewTimeoutTimerHandles.get(this.m_FrameIndex));
			}
		}
		else {
			LOG.E("GifModeController", "onPreviewFrame() - Frame index is " + this.m_FrameIndex + ", but there is no timeout timer");
		}
		
		switch (this.m_CaptureState) {
			case Capturing:
			case Stopping:
				this.onPreviewFrame(this.m_FrameIndex, data, camera, 0x01);
				this.m_FrameIndex++;
				break;
			default:
				// In Ready or Unavailable the frame is dropped and m_FrameIndex is not advanced.
				LOG.W("GifModeController", "onPreviewFrame() - Current capture state is " + this.m_CaptureState + ", drop picture");
				break;
		} /* End of switch */
	} /* onPreviewFrame() */

	/**
	 * Bit 0x01 of captureResult means a frame arrived, 0x02 asks for camera recovery after a
	 * timeout, and 0x04 marks a cancel; with neither 0x02 nor 0x04 and no task at frame 0, a
	 * DriverFail capture failure is raised.
	 */
	private void onPreviewFrame(final int frameIndex, byte[] data, CameraController camera, int captureResult) {
		LOG.V("GifModeController", "Preview call-back [" + frameIndex + "]");
		
		final boolean recoverCamera = ((captureResult & 0x02) != 0);
		final boolean isSuccessful = ((captureResult & 0x01) != 0);
		boolean isCapturing;

		if (isSuccessful) {
			// Example: frames arriving 330 ms and 340 ms after their requests give a total of 670
			// and an average of 670 / 2 = 335 ms at frame index 1.
			this.m_CaptureInterval = (int)(SystemClock.elapsedRealtime() - this.m_StartCaptureTime);
			this.m_TotalCaptureInterval += this.m_CaptureInterval;
			LOG.W("GifModeController", "onPreviewFrame() - Average capture interval = " + this.m_TotalCaptureInterval / (frameIndex + 1) + " ms");
		}
		CameraThread cameraThread = this.getCameraThread();
		if (this.m_CaptureState == CaptureState.Capturing) {
			// The burst continues only while the UI allows capture and the shutter button is still
			// held.
			isCapturing = (this.m_UI != null ? (this.m_UI.canCapture() && this.getCameraActivity().isPhotoCaptureButtonPressed.getValue()) : false);
			LOG.V("GifModeController", "onPreviewFrame() - isCapturing = " + isCapturing);
		}
		else {
			isCapturing = false;
			LOG.W("GifModeController", "onPreviewFrame() -Capture State is " + this.m_CaptureState + ", stop taking picture.");
		}
		if (isCapturing) {
			if (data == null || data.length == 0) {
				LOG.W("GifModeController", "onPreviewFrame() - No memory for YUV RAW data, stop capturing");
				isCapturing = false;
			}
			else if (frameIndex >= 19) {
				LOG.W("GifModeController", "onPreviewFrame() - Gif mode is 20-shots, stop taking picture.");
				isCapturing = false;
			}
		}
		else if (data == null || data.length == 0) {
			LOG.W("GifModeController", "onPreviewFrame() - No memory for YUV RAW data");
		}

		// Maps device orientation to a save rotation of 0 or 90: 0 gives 90, 90 gives 180 then 0,
		// 180 gives 270 then 90, and 270 gives 360 then 0.
		int rotation = this.getCameraActivity().rotation.getValue().deviceOrientation + 90;
		if (rotation > 270) {
			rotation = 0;
		} else if (rotation > 180) {
			rotation = 90;
		} else if (rotation > 90) {
			rotation = 0;
		} 
		// Only the first frame of a burst sets the shared portrait flag and thumbnail degree; with
		// the action screen, 90 and 270 are swapped and 0 or 180 are kept.
		if (this.m_IsFirstPicture) { // first picture
			final UIRotation r = this.getCameraActivity().rotation.getValue();
			final int orientation = r.deviceOrientation;
			m_FirstPicturePortrait = r.isPortrait();
			if (this.getCameraActivity().needsActionScreen()) {
				m_FirstPictureDegree = orientation;
				if (orientation == 90) {
					m_FirstPictureDegree = 270;
				} else if (orientation == 270) {
					m_FirstPictureDegree = 90;
				}
			}
		}
		this.m_IsFirstPicture = false;

		SaveGifImageTask saveImageTask = null;
		if (data != null) {
			LOG.W("GifModeController", "onPreviewFrame() - m_GifModeImageCounter :" + frameIndex);
			// The UI is only dereferenced when isCapturing is true, which already required a
			// non-null m_UI.
			boolean isLastMediaOfBurst = (!isCapturing || (frameIndex == (20 - 1)) || (!this.m_UI.canCapture()));
			saveImageTask = new SaveGifImageTask(
					this, this.m_CaptureHandle, 
					frameIndex, data, isLastMediaOfBurst, rotation, true);

			// Disables thumbnail auto update once per burst if takePicture did not already.
			if (this.m_DisableThumbUpdateHandle == null && this.m_ThumbnailImageManager != null) {
					this.m_DisableThumbUpdateHandle = this.m_ThumbnailImageManager.disableAutoUpdate();
			}
		}
		
		if (isCapturing) {
			// Check if storage buffer is full
			IMediaFileWriter mediaFileWriter = this.<IMediaFileWriter>getCameraThreadComponent(IMediaFileWriter.class);
			// Example: 94 of 100 queued gives 0.94 and capture continues, logged as 94.0%; 95 of
			// 100 reaches the 0.95 limit and stops the burst.
			final long maxQueueSize = mediaFileWriter.getMediaQueueCapacity();
			final long queueSize = mediaFileWriter.getMediaQueueSize();
			final double queueUsage = (double)queueSize / maxQueueSize;
			final boolean isQueueSizeAcceptable = queueUsage < 0.95f;
			LOG.V("GifModeController", "onPreviewFrame() - File buffer : "
					+ queueSize + "/" + maxQueueSize
					+ " (" + (int)(queueUsage * 10000) / 100.0 + "%)");
			
			if (!isQueueSizeAcceptable) {
				// buffer leak, stop CB
				if (this.m_PreviousSaveImageTask != null) {
					// set previous one to 'the last matched media', so last media would be saved as well
					this.m_PreviousSaveImageTask.isLastMedia = true;
				}
				// isCapturing is only still true here when data was non-empty, so the task exists;
				// its raw data is freed and the frame is discarded.
				saveImageTask.clearJpegRawData();
				LOG.W("GifModeController", "onPreviewFrame() - buffer size is leak");
				saveImageTask = null;
				isCapturing = false;
			}
		}
		
		// On the first frame of a running burst media store updates are suspended, and any earlier
		// suspension is closed first.
		if (isCapturing && frameIndex == 0) {
			IMediaFileWriter mediaFileWriter = this.<IMediaFileWriter>getCameraThreadComponent(IMediaFileWriter.class);
			if (mediaFileWriter != null) {
				this.m_MediaStoreUpdateSuspendHandleRef.closeHandle();
				this.m_MediaStoreUpdateSuspendHandleRef = new CloseableHandleReference(mediaFileWriter.suspendUpdatingMediaStore());
			}
			else {
				LOG.E("GifModeController", "onPreviewFrame() - No IMediaFileWriter interface");
			}
		}
		
		// Save previous one
		if (this.m_PreviousSaveImageTask != null) {
			if (saveImageTask == null) {
				// no current one, set previous one to 'the last matched media'
				this.m_PreviousSaveImageTask.isLastMedia = true;
			}
			cameraThread.saveImage(this.m_PreviousSaveImageTask);
			this.m_PreviousSaveImageTask = null;
		}
			
		// While capturing, the new task waits one frame; otherwise it goes straight to the save
		// queue, already flagged last by isLastMediaOfBurst.
		if (saveImageTask != null) {
			if (isCapturing) {
				// Save later
				this.m_PreviousSaveImageTask = saveImageTask;
			}
			else {
				// Save at once
				cameraThread.saveImage(saveImageTask);
			}
		} 
		else if (!recoverCamera && (captureResult & 0x04) == 0 && frameIndex == 0) {
			// Can not get data
			this.getCameraThread().captureFailedEvent.raise(this,
					new CaptureEventArgs(this.m_CaptureHandle,
							CaptureFailedReason.DriverFail));
		}
		
		// Synchronized on the controller so requesting the next frame and tearing down the burst
		// are not interleaved.
		synchronized (this) {
			// Take next picture
			if (isCapturing) {
				// A refused request, for example from the 6000 ms budget or an unready preview,
				// ends the burst here.
				if (!this.takeNextPicture(frameIndex + 1, camera)) { // frameIndex + 1 => next one
					LOG.E("GifModeController", "onPreviewFrame() - Cannot take next picture, stop capturing");
					isCapturing = false;
				}
			}
			
			// Teardown: flash Torch set by takePicture goes back to On, preview stops, any held
			// task is flushed as last, and media store updates resume.
			if (!isCapturing) {
				if (cameraThread.flashMode.isValueEquals(FlashMode.Torch)) {
					cameraThread.setFlashMode(FlashMode.On);
				}
				camera.stopPreview();
				
				if (this.m_CaptureState == CaptureState.Capturing) {
					this.setCaptureState(CaptureState.Stopping);
				}
				
				if (this.m_PreviousSaveImageTask != null) {
					this.m_PreviousSaveImageTask.isLastMedia = true;
					cameraThread.saveImage(this.m_PreviousSaveImageTask);
					this.m_PreviousSaveImageTask = null;
				}
				
				LOG.V("GifModeController", "onPreviewFrame() - Stop capturing");
				// closeHandle returns the reference that is stored back.
				this.m_MediaStoreUpdateSuspendHandleRef = this.m_MediaStoreUpdateSuspendHandleRef.closeHandle();
				// After a timeout on frame 0 endTakePicture is skipped; after a later timeout the
				// capture ends and the camera is closed.
				if (!recoverCamera || frameIndex > 0) {
					cameraThread.endTakePicture(this.m_CaptureHandle);
					if (recoverCamera) {
						LOG.W("GifModeController", "onPreviewFrame() - Close camera for recovering");
						cameraThread.closeCamera();
					}
				}
				
				// Complete capture
				if (this.m_UI != null) {
					// arg1 is frameIndex + 1, sent at most once per burst.
					if (!m_IsEncodingStartMsgSent) {
						this.sendMessage(this.m_UI, 10000, frameIndex + 1, 0, null);
						m_IsEncodingStartMsgSent = true;
					}
				}
				
				// The burst is over: the state returns to Ready and the capture handle is dropped,
				// so cancelTakingPicture with the old handle is refused.
				this.setCaptureState(CaptureState.Ready);
				
				this.m_CaptureHandle = null;
			}
		} /* End of 'synchronized' block */
	} /* onPreviewFrame() */
	
	
	
	/**
	 * Runs on the controller's message handler; the bitmap is recycled in the finally block
	 * whether or not the update succeeds or throws.
	 */
	private void onThumbnailImageCreated(MediaInfo mediaInfo, Bitmap bitmap) {
		LOG.V("GifModeController", "onThumbnailImageCreated()");
	
		try {
			if (this.m_ThumbnailImageManager != null) {
				this.m_ThumbnailImageManager.updateThumbnailImageDirectly(mediaInfo, bitmap);
			}
			else {
				LOG.E("GifModeController", "onThumbnailImageCreated() - No IThumbnailImageManager interface");
			}
		}
		finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	} /* onThumbnailImageCreated() */
	
	
	
	private void setCaptureState(CaptureState captureState) {
		LOG.V("GifModeController", "setCaptureState(", captureState, ")");
		this.m_CaptureState = captureState;
	} /* setCaptureState() */
	
	
	
	@SuppressWarnings("boxing")
	private boolean takeNextPicture(final int frameIndex, CameraController camera) {
		synchronized (this.getCameraActivity().getPreviewResourceLock()) {
			if (!this.getCameraActivity().isPreviewResourceReady()) {
				LOG.E("GifModeController", "takeNextPicture() - Preview resource is unavailable");
				return false;
			}
			
			// Each frame's capture interval is added to the 6000 ms budget when the frame arrives.
			// Once the budget reaches 6000 ms, no further frame is taken.
			if (this.m_TotalCaptureInterval >= 6000){
				// Total capture time limit reached
				return false;
			}
			
			// Time since the previous request; example: 200 ms elapsed makes the thread sleep 320
			// - 200 = 120 ms before the next request.
			final long captureInterval = SystemClock.elapsedRealtime() - this.m_StartCaptureTime;
			final long minInterval = 320; // control in 4 fps

			if (captureInterval < minInterval) {
				try {
					LOG.V("GifModeController", "fps is 4 fps up, go to sleep. minInterval is "+ minInterval + ", interval:" + this.m_StartCaptureTime);
					Thread.sleep(minInterval - captureInterval);
				} catch (InterruptedException e){
				}
			}
			
			Handle timerHandle = null;
			if (this.m_TimeoutController != null) {
				timerHandle = this.m_TimeoutController.startTimer(
						"JPEG [" + frameIndex + "]",
						10000,
						this.m_PreviewCallbackTimeoutCallback,
						this,
						frameIndex);
				this.m_PreviewTimeoutTimerHandles.add(timerHandle);
			}
			
			LOG.V("GifModeController", "Take picture [", frameIndex, "]");
			
			// Reset just before the request, so the next interval measures request to arrival,
			// including no pacing sleep.
			this.m_StartCaptureTime = SystemClock.elapsedRealtime();
			
			try {
				camera.setOneShotPreviewCallback(this);
			}
			catch (Throwable throwable) {
				LOG.E("GifModeController", "takeNextPicture() - Cannot take picture [" + frameIndex + "]", throwable);
				if (this.m_TimeoutController != null) {
					this.m_TimeoutController.stopTimer(timerHandle);
					this.m_PreviewTimeoutTimerHandles.remove(frameIndex);
				}
				
				return false;
			}
			
			return true;
		}

	} /* takeNextPicture() */


	@Override
	public boolean takePicture(CaptureHandle captureHandle, CameraController camera)
			throws InterruptedException {
		// Refuses when the mode has not been entered, before touching any state.
		if (!this.m_IsEntered) {
			return false;
		}
		Handle timerHandle2 = null;

		if (this.m_ThumbnailImageManager == null) {
			this.m_ThumbnailImageManager = this.getCameraThreadComponent(ThumbnailMediaManager.class);
			if (this.m_ThumbnailImageManager == null) {
				LOG.W("GifModeController", "takePicture() - Cannot find IThumbnailImageManager interface");
			}
		}
		if (this.m_ThumbnailImageManager != null) {
					// Overwrites any previous disable handle with a fresh one for this burst.
					this.m_DisableThumbUpdateHandle = this.m_ThumbnailImageManager.disableAutoUpdate();
		}
		
		// Resets all per-burst state before the first request, since the preview callback reads
		// these fields.
		this.m_IsFirstPicture = true;
		this.m_TotalCaptureInterval = 0;
		
		this.m_FrameIndex = 0;
		this.m_PreviewTimeoutTimerHandles.clear();
		this.m_CaptureHandle = captureHandle;
		
		this.m_IsEncodingStartMsgSent = false;
		this.setCaptureState(CaptureState.Capturing);
		
		if (this.m_TimeoutController != null) {
			// Start timer for first call-back
			timerHandle2 = this.m_TimeoutController.startTimer(
					"FRAME [0]",
					10000,
					this.m_PreviewCallbackTimeoutCallback,
					this,
					0);
			// Stored at position 0 to match frame index 0 in the public onPreviewFrame.
			this.m_PreviewTimeoutTimerHandles.add(timerHandle2);
		}
		
		// If flash is on, switch it to torch.
		// Need waiting after changing flash mode
		if (this.getCameraThread().flashMode.isValueEquals(FlashMode.On)) {
			this.getCameraThread().setFlashMode(FlashMode.Torch);
			LOG.W("GifModeController", "change flash mode, wait 200ms");
			// With flash On, the torch lights every frame; the 200 ms sleep lets the mode change
			// settle before frame 0.
			Thread.sleep(200);
		}
		else{
			// Any flash mode other than On is forced Off for the burst.
			this.getCameraThread().setFlashMode(FlashMode.Off);
		}

		LOG.V("GifModeController", "Take picture [0]");
		try {
			this.m_StartCaptureTime = SystemClock.elapsedRealtime();
			
			camera.setOneShotPreviewCallback(this);
		}
		catch (Throwable throwable) {
			// On a failed request the frame 0 timer is stopped and the handles cleared before
			// rethrowing, since no callback will ever stop it.
			if (this.m_TimeoutController != null) {
				// Stop timer if exception is thrown
				// Otherwise timer will be stopped in onPreviewFrame()
				this.m_TimeoutController.stopTimer(this.m_PreviewTimeoutTimerHandles.get(0));
				this.m_PreviewTimeoutTimerHandles.clear();
			}
			throw throwable;
		}
		
		return true;
	} /* takePicture() */
	
	
	
	/**
	 * Cancel taking picture.
	 */
	@Override
	public boolean cancelTakingPicture(CaptureHandle captureHandle, CameraController camera) {
		// Only works when the platform check passes; otherwise false is returned and the burst
		// keeps running.
		if (!DisplayDevice.isNvidiaPlatform()) {
			LOG.V("GifModeController", "Not NvidiaPlatform , without cancel");
			return false;
		}
		
		if (captureHandle == null) {
			return false;
		}
		// Only the handle of the running burst may cancel it, and only while Capturing.
		if (captureHandle != this.m_CaptureHandle) {
			LOG.E("GifModeController", "handle is not equal , handle = " + captureHandle.name);
			return false;
		}
		if (this.m_CaptureState != CaptureState.Capturing) {
			LOG.W("GifModeController", "cancelTakingPicture() - Capture state is " + this.m_CaptureState);
			return false;
		}
		
		// Stop timer
		if (this.m_TimeoutController != null && !this.m_PreviewTimeoutTimerHandles.isEmpty()) {
			// Stops every outstanding frame timer, newest first, so none can fire a timeout after
			// the cancel.
			for (int i = this.m_PreviewTimeoutTimerHandles.size() - 1; i >= 0; --i) {
				LOG.V("GifModeController", "stopTimer [" + i + "]");
				this.m_TimeoutController.stopTimer(this.m_PreviewTimeoutTimerHandles.get(i));
			}
			this.m_PreviewTimeoutTimerHandles.clear();
		}
		
		// With Stopping and bit 0x04 the frame path tears the burst down without requesting more
		// and raises no DriverFail event, even at frame 0.
		this.setCaptureState(CaptureState.Stopping);
		
		// Cancel taking picture
		onPreviewFrame(this.m_FrameIndex,
				null,
				camera,
				0x04);
				

		return true;
	} /* cancelTakingPicture() */
	
	
	
	/**
	 * Runs on the controller handler after the GIF is written: re-enables thumbnail auto update,
	 * registers the new media, and builds a thumbnail that is posted back as 10008 so the update
	 * happens in handleMessage.
	 */
	private void onGifSaved(SaveImageTask saveImageTask, Path path) {
		LOG.V("GifModeController", "onImageSaved('", (path != null ? path.getFullPath() : "null"), "')");
		
		if (this.m_DisableThumbUpdateHandle != null && this.m_ThumbnailImageManager != null) {
			this.m_ThumbnailImageManager.enableAutoUpdate(this.m_DisableThumbUpdateHandle);
			this.m_DisableThumbUpdateHandle = null;
		}
		if (this.m_ThumbnailImageManager != null) {
			this.m_ThumbnailImageManager.addNewMedia(saveImageTask.getSavedMediaInfo());
		}
		
		// Create thumbnail image
		if (path != null) {
			try {
				// Thumbnail creation errors are caught and logged, so a failed thumbnail never
				// affects the saved GIF.
				Bitmap bitmap = ThumbnailUtility.createThumbnailImage2(path.getFullPath(), ThumbnailUtility.MediaType.MEDIA_TYPE_IMAGE);
				if (bitmap != null) {
					this.sendMessage(this, 10008, 0, 0, new Object[] { new MediaInfo(null, path, FileFormat.Gif), bitmap });
				}
				else {
					LOG.E("GifModeController", "onImageSaved() - Cannot create thumbnail image");
				}
			}
			catch (Throwable throwable) {
				LOG.E("GifModeController", "onImageSaved() - Cannot create thumbnail image", throwable);
			}
		}
	} /* onGifSaved() */
	
	
	
	/**
	 * Saves one burst frame at the GIF resolution and, for the last media, drives GIF encoding;
	 * the controller is held weakly, and every callback returns quietly once it is gone.
	 */
	private class SaveGifImageTask extends SaveImageTask {
		private final int index;
		private final WeakReference<GifModeController> m_Controller;
		
		public SaveGifImageTask(GifModeController controller, CaptureHandle handle, int index, byte[] data,
				boolean isLastMedia, int rotation, boolean flip) {
			super(controller.getCameraThread(),
					handle,
					data,
					GifResolutionProvider.GIF_MODE_RESOLUTION.getWidth(),
					GifResolutionProvider.GIF_MODE_RESOLUTION.getHeight(),
					rotation,
					flip);
			// isLastMedia may be set true later by the controller before the task is queued.
			this.isLastMedia = isLastMedia;
			this.index = index;
			this.m_Controller = new WeakReference<>(controller);
		} /* SaveGifImageTask() */
		

		/**
		 * Returning null keeps the temporary JPEG frames out of the media store; only the final
		 * GIF is inserted.
		 */
		@Override
		protected Uri onInsertIntoMediaStore(MediaInfo mediaInfo) {
			return null;
		} /* onInsertIntoMediaStore() */
		
		@Override
		protected Path getTempFileName() {
			// Frames go into a temp subfolder of the path chosen by getTempFileSavingPath; null is
			// returned when the folder cannot be created.
			final String folder = Path.combine(GifModeController.this.getTempFileSavingPath(this.m_Controller.get().getCameraActivity()), "temp");
			if (!FileUtility.createDirectory(folder)) {
				LOG.E(TAG, "getTempFileName() - Cannot create directory '" + folder + "'");
				return null;
			}
			// The index gets four zero-padded digits: index 0 gives 10001, formatted then cut to
			// 0001; index 19 gives 10020, cut to 0020.
			final String fileName = "TMP_IMAG" + System.currentTimeMillis() + String.format(Locale.US, "%d", 10001 + this.index).substring(1);
			final String path = fileName + FileFormat.Jpeg.fileNameExtension;
			return new Path(folder, path);
		} /* getTempFileName() */
			
		@Override
		protected void onMediaSaved(final Path mediaFilePath) {
			// Records the frame path, sends the UI a rotated thumbnail of frame 0 when the action
			// screen is needed, frees the bitmap, and on the last media encodes the GIF.
			final GifModeController controller = this.m_Controller.get();
			if (controller == null) {
				return;
			}
			
			// Save file path for creating Gif image
			controller.addSavedPictureToList(mediaFilePath.getFullPath());
						
			// The rotation uses the degree captured from the first frame in the preview callback.
			if (this.index == 0 && this.cameraActivity.needsActionScreen() && this.bitmap != null && !this.bitmap.isRecycled()) {
				// Rotate first bitmap for thumbnail
				final Bitmap rotationBitmap = ImageUtility.rotateBitmap(this.bitmap, m_FirstPictureDegree, false);
				// Send thumbnail bitmap message
				final Object[] arguments = new Object[] { rotationBitmap };
				controller.sendMessage(
						controller.m_UI,
						10006, 0, 0,
						arguments);
			}

			// Release resource
			if (this.bitmap != null && !this.bitmap.isRecycled()) {
				this.bitmap.recycle();
				this.bitmap = null;
			}
				
			// Last media and Gif mode UI is entered
			if (controller.m_UI != null 
					&& this.isLastMedia) {
				
				// Raw JPEG data is freed before encoding, which reads the saved files from the
				// path list.
				this.clearJpegRawData();
				
				// Save Gif
				if (!this.saveGifImage()) {
					// Failure posts 10014 and success posts 10015, both through the controller's
					// handleMessage.
					controller.sendMessage(controller, 10014);
				}
				else {
					controller.sendMessage(controller, 10015, 0, 0, new Object[] { this.captureHandle });
				}
			}
		} /* onMediaSaved() */
		
		@Override
		protected void onMediaSaveFailed(Path mediaFilePath, Throwable throwable) {
			GifModeController controller = this.m_Controller.get();
			if (controller == null) {
				return;
			}
			
			// Posts 10013 with the frame index in arg1 and the failed path, which handleMessage
			// passes to the base class.
			controller.sendMessage(
					controller,
					10013,
					this.index,
					0,
					mediaFilePath);
			
			// A failed last frame still sends 10015 so the UI is told the burst finished.
			if(this.isLastMedia && controller.m_UI != null) {
				controller.sendMessage(
						controller, 10015, 0, 0, new Object[] { this.captureHandle });
			}
		} /* onMediaSaveFailed() */
		
		/**
		 * Validates controller, activity and storage, picks a GIF file name, encodes, inserts the
		 * GIF into the media store, notifies UI and controller, updates file counters and empties
		 * the temp folder; any exception returns false.
		 */
		private boolean saveGifImage() {
			LOG.V(TAG, "saveGifImage() - start");
		
			try {
				final GifModeController controller = this.m_Controller.get();	
				if (controller == null) {
					LOG.E(TAG, "saveGifImage() - No Controller");
					return false;
				}
				
				if (controller.getCameraActivity() == null) {
					LOG.E(TAG, "saveGifImage() - No camera activity");
					return false;
				}
				
				if (this.storage == null) {
					LOG.E(TAG, "saveGifImage() - No storage");
					return false;
				}
				// Set before getAvailableFileName so the name is taken for the GIF format with the
				// default file naming info.
				this.dcfInfo = DCFInfo.DEFAULT;
				this.fileFormat = FileFormat.Gif;
				
				if (!this.storage.getProperty(IStorage.PROPERTY_IS_AVAILABLE)) {
					LOG.E(TAG, "saveGifImage() - Storage '" + this.storage + "' is unavailable");
					return false;
				}
					
				final Path savedImagePath = this.getAvailableFileName();
				if (savedImagePath == null) {
					LOG.E(TAG, "saveGifImage() getAvailableFileName = null");
					return false;
				}
					
				final String filename = savedImagePath.fileName;
				final String dir = savedImagePath.directoryPath;
				final String fullPath = dir + "/" + filename;
				
				LOG.V(TAG, "encodeGif - start");
				if (!this.encodeGif(fullPath, m_FirstPicturePortrait)) {
					LOG.E(TAG, "Cannot encode gif image");
					// An encoding failure reports through onMediaSaveFailed with the target path
					// and no throwable.
					this.onMediaSaveFailed(savedImagePath, null);
					return false;
				}
				else {
					LOG.V(TAG, "encodeGif() - end");
				}
						
				// Save image and insert into MediaStore
				CameraThread cameraThread = controller.getCameraThread();
				// A separate plain SaveImageTask inserts the GIF, because this task's own media
				// store insert is overridden to return null.
				SaveImageTask saveImageTask = new SaveImageTask(cameraThread);
				saveImageTask.captureHandle = this.captureHandle;
				saveImageTask.storage = this.storage;
				saveImageTask.fileFormat = FileFormat.Gif;
				saveImageTask.takenDateTime = this.takenDateTime;
				saveImageTask.gpsLocation = this.gpsLocation;
				saveImageTask.setFilePathToMediaInfo(savedImagePath);
				
				saveImageTask.insertIntoMediaStore();
							
				Uri uri;
				if (saveImageTask.getSavedMediaInfo().contentUri == null) {
					LOG.E(TAG, "Save image - Content URI = null");
					// Falls back to a file URI on the GIF's path when the media store gave no
					// content URI.
					uri = Uri.parse("file://" + fullPath);
				}
				else{
					uri = saveImageTask.getSavedMediaInfo().contentUri;
					LOG.W(TAG, "Save image - " + uri);
				}
				// The UI gets 10004 and then 10007 with the URI, and the controller then gets
				// 10007 with the task and path, which leads to onGifSaved.
				controller.sendMessage(controller.m_UI, 10004, 0, 0, null);
				controller.sendMessage(controller.m_UI, 10007, 0, 0, uri);

				// Notify saved
				controller.sendMessage(controller, 10007, 0, 0, new Object[] { saveImageTask, savedImagePath});
			
				// Only DCF-style paths carry file and directory numbers, which are stored under
				// the DCF info keys.
				if (savedImagePath instanceof DCFPath) {
					final DCFPath dcfPath = (DCFPath)savedImagePath;
					if (dcfPath.fileNumber != null) {
						this.updateFileCounter(this.cameraActivity, this.dcfInfo.fileCounterPrefKey, dcfPath.fileNumber.mainCounter);
					}
					if (dcfPath.directoryNumber != null) {
						this.updateFileCounter(this.cameraActivity, this.dcfInfo.dirCounterPrefKey, dcfPath.directoryNumber.mainCounter);
					}
				}
				FileUtility.updateCachedFileCount(dir, 1);
				
				// clear file
				String directoryPath = null;
				// The temp folder is derived from getTempFileName again, which also re-creates it
				// if missing; every file in it is then deleted.
				final Path tempFilePath = this.getTempFileName();
				if (tempFilePath != null) {
					directoryPath = tempFilePath.directoryPath;
				}
				File directory = new File(directoryPath);
				if (directory != null && directory.isDirectory()) {
					final File[] files = directory.listFiles();
					for (File f : files) {
						f.delete();
					}
				}
				LOG.V(TAG, "saveGifImage() - end");
			} catch (Exception e) {
				LOG.E(TAG, "Exception while compressing image.", e);
				return false;
			}
			LOG.V(TAG, "saveGifImage() - end");
			return true;
		} /* saveGifImage() */
		
		/**
		 * Passes the saved frame paths, the output path and a bundle of size and delay to the
		 * native encoder; a return value of 0 counts as success.
		 */
		private boolean encodeGif(final String fullPath, final boolean mFirstPicturePortrait) {
			GifModeController controller = m_Controller.get();
			if (controller == null) {
				return false;
			}
			
			Bundle bundle = new Bundle();
			int width = GifResolutionProvider.GIF_MODE_RESOLUTION.getWidth();
			int height = GifResolutionProvider.GIF_MODE_RESOLUTION.getHeight();
			
			// For a portrait first frame the resolution's height is used as the GIF width and its
			// width as the GIF height.
			if (mFirstPicturePortrait) {
				bundle.putInt("Width", height);
				bundle.putInt("Height", width);
			} else {
				bundle.putInt("Width", width);
				bundle.putInt("Height", height);
			}
			
			bundle.putInt("TimeDelay",32);
			LOG.V(TAG, "SavedPictureList():" + controller.getSavedPictureList());
			LOG.V(TAG, "filePath:" + fullPath);
			LOG.V(TAG, "bundle:" + bundle);
			// Reads the first saved frame only to log its size.
			File tempFile = new File (controller.getSavedPictureList().get(0));
			LOG.V(TAG, "tempFile.length():" + tempFile.length() );
			
			
            long ts = MTGIFEncoder.GIFEncoder(controller.getSavedPictureList(), fullPath, bundle);

			// The list is cleared whether or not encoding succeeded, so the next burst starts
			// empty.
			controller.clearSavedPictureList();
			return ts == 0;
		} /* encodeGif() */
		
		/**
		 * A null key skips the update; a NumberFormatException from the settings store is only
		 * logged.
		 */
		private void updateFileCounter(HTCCamera cameraActivity, String key, int value) {
			if (key != null) {
				try {
					cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).set(key, value);
				}
				catch (NumberFormatException exception) {
					LOG.E(TAG, "updateFileCounter() - " + value, exception);
				}
			}
		} /* updateFileCounter() */
	} /* End of 'SaveGifImageTask' class */
	
	 static {
	    	// Loads the native GIF library when the class is first loaded; a link failure is only
	    	// logged, so the class still loads.
	    	try {
	    	System.loadLibrary("cimagegif-jni");
	    	} catch (UnsatisfiedLinkError e) {
	    		LOG.E("GifModeController", "Cannot load cimagegif-jni", e);
	    	}
	  }
	 
	 /**
	  * When free space on the system root is at most 5 MB (5242880 bytes), the first storage with
	  * more than that free is used, under a cache folder inside its directory; otherwise the
	  * activity cache directory is used; null when neither applies.
	  */
	 public String getTempFileSavingPath(HTCCamera cameraActivity) {
		 if (cameraActivity == null) {
			 LOG.E("GifModeController", "getTempFileSavingPath cameraActivity == null");
			 return null;
		 }
			
		 // check if enough space in flash rom: 5MB
		 final long limitSize = 5 * 1024 * 1024;
		 // Storage free space must be strictly greater than the limit, so a storage with exactly
		 // 5242880 bytes free is skipped.
		 if (this.getAvailableFileSystemSize() <= limitSize) {
		 		Iterable<IStorage> storageList = this.m_StorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST);
					for (IStorage storage : storageList) {
						long size = storage.getProperty(IStorage.PROPERTY_FREE_SPACE);
						if (size > limitSize) {
							LOG.V("GifModeController", "getTempFileSavingPath() - use path: " + storage.toString());
							return storage.getProperty(IStorage.PROPERTY_DIRECTORY) + "/com.htc.camera/cache";
						}
					}
		 }
		 else {
			 File file = cameraActivity.getCacheDir();
			 if (file != null) {
				 return file.getPath();
			 } else {
					LOG.E("GifModeController", "getTempFileSavingPath cameraActivity.getCacheDir() == null");
			 }
		 }
		 
		 return null;
		} /* getTempFileSavingPath() */
	 
	 /**
	  * Available bytes for the file system holding Environment.getRootDirectory(), measured with
	  * StatFs.
	  */
	 private long getAvailableFileSystemSize() {
			StatFs statFs = new StatFs(Environment.getRootDirectory().getPath());
			return statFs.getAvailableBytes();
	 } /* getAvailableFileSystemSize() */
}
