/*
 * Captures two photos in turn and joins them into one split image, each shot filling one side of a
 * divider the user can slant. takePicture locks the photo resolution on the first shot of a pair,
 * starts a 10000 ms JPEG timer and routes the shutter, post-view and JPEG callbacks to handlers
 * that send the UI a cropped preview bitmap and store each JPEG under key 0 (primary) or 1
 * (secondary). Once both keys are filled the camera is closed and processFinalImage decodes each
 * stored crop, draws both onto one canvas with the second clipped along the divider, and queues
 * the result for saving with copied EXIF tags. The controller and SplitPhotoUI drive each other
 * with numeric message codes. releaseResources ends a session by clearing the stored shots,
 * counters and capture handle and lifting the resolution lock.
 */
package com.htc.camera.splitcapture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.os.Message;

import com.htc.camera.AspectRatio;
import com.htc.camera.CameraController;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureHandle;
import com.htc.camera.DefaultPhotoResolutionProvider;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IPhotoCaptureHandler;
import com.htc.camera.LOG;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.Reference;
import com.htc.camera.Resolution;
import com.htc.camera.ResolutionOptions;
import com.htc.camera.ThumbnailMediaManager;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;
import com.htc.camera.imaging.ThumbnailUtility;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.io.FileCounter;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.io.SaveBitmapImageTask;
import com.htc.camera.rotate.UIRotation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Message codes from the UI drive mode changes, side selection, swapping and re-saving, while
 * camera callbacks carry a capture from trigger to storage; m_CaptureHandle ties the two together
 * and is compared in every callback.
 */
public class SplitPhotoController extends ISplitPhotoController implements IPhotoCaptureHandler {
	// The position of current image
	private SplitPhotoUI.SplitPosition m_CurrentImagePosition;
	
	// FileCounter for saving
	private FileCounter m_FileCounter;
	/**
	 * Both counters are set by takePicture from the next free DCF directory and file numbers, or
	 * both set to null when none are found, and are handed unchanged to the save task in
	 * processFinalImage.
	 */
	private FileCounter m_DirectoryCounter;
	
	// Jpeg and size
	private static class JpegData {
		/**
		 * The pixel size is read from the JPEG bytes once, so processFinalImage can size its
		 * bitmaps without decoding. The default srcRect covers the middle half horizontally in
		 * 0..1 fractions; onJpegReceived replaces it with the rotation-mapped preview rectangle.
		 */
		public JpegData(byte[] data) {
			jpegData = data;
			size = ImageUtility.getPixelSize(data);
			srcRect = new RectF(0.25f, 0, 0.75f, 1);
		}
		public byte[] jpegData;
		public Size size;
		public RectF srcRect;
	}
	/**
	 * Key 0 holds the primary shot and key 1 the secondary. setJpegData and swipeImages use only
	 * these keys, and processFinalImage reads keys 0 up to size-1, so a size of 2 means both sides
	 * are ready.
	 */
	private HashMap<Integer, JpegData> m_JpegDatas = new HashMap<>();
	
	SplitPhotoUI m_UI;
	private Set<String> m_SelectedExifTags = new HashSet<>();
	private SplitPhotoController.FirstResolutionProvider m_FirstImageResolutionProvider;
	private SplitPhotoResolutionProvider m_SplitPhotoResolutionProvider;
	private ICaptureResolutionManager m_CaptureResolutionManager;
	private Handle m_FirstImageResolutionHandle;
	private Handle m_SplitPhotoResolutionProviderHandle;
	/**
	 * Reset by every takePicture; while it stays false, onJpegReceived builds the preview bitmap
	 * from the full JPEG itself.
	 */
	private boolean m_IsPostViewReceived;
	private Hashtable<String, String> m_ExifTags;
	private ThumbnailMediaManager m_ThumbnailImageManager;
	private SaveBitmapImageTask m_LastSaveImageTask;
	/**
	 * Fractions of the preview width that mark the visible strip, updated by message 10005; each
	 * use copies it before adjusting, so the stored value is never changed here.
	 */
	private RectF m_PreviewSourceRect;
	/**
	 * Fractions of the output width or height where the divider meets the bottom and top edges;
	 * 0.5 and 0.5 give a straight split through the middle. Message 10050 replaces both.
	 */
	private float m_SplitPrimaryRatioBottom = 0.5F;
	private float m_SplitPrimaryRatioTop = 0.5F;

	CaptureHandle m_CaptureHandle;
	private TimerControllerBase m_OperationTimeoutController;
	private Handle m_JpegTimeoutHandle;

	/**
	 * Runs when no JPEG arrives within the 10000 ms timer armed by takePicture. m_CaptureHandle is
	 * cleared before endTakePicture, so a JPEG that arrives late fails the handle check in
	 * onJpegReceived and is dropped.
	 */
	private final TimerControllerBase.TimerCallback m_JpegTimeoutCallback = new TimerControllerBase.TimerCallback() {
		@Override
		public void onTimeout(final Handle timerHandle, final String name,
				final long intervalInMs, final long totalElapsedTimeInMs,
				final Object extraData) {
			// A null handle means no capture is pending, so the timeout does nothing.
			if (SplitPhotoController.this.m_CaptureHandle != null) {
				// Inform camera thread that time out occurs when waiting for JPEG call-back
				getCameraThread().handleCommonCallbackTimeout("Split JPEG");

				CaptureHandle captureHandle = SplitPhotoController.this.m_CaptureHandle;
				SplitPhotoController.this.m_CaptureHandle = null;
				
				// Finish taking picture
				SplitPhotoController.this.getCameraThread().endTakePicture(captureHandle);
			}
		}
	};
	
	SplitPhotoController(CameraThread cameraThread) {
		super("Split Photo Controller", true, cameraThread, false);
	}
	
	/////////////////////////////////////////////////////////////////
	// Camera Controller
	/////////////////////////////////////////////////////////////////
	@Override
	public boolean cancelTakingPicture(CaptureHandle captureHandle, CameraController cameraController) {
		// Check capture handle
		if(m_CaptureHandle != captureHandle)
			LOG.W(TAG, "cancelTakingPicture() - Invalid handle");
		else {
			LOG.V(TAG, "cancelTakingPicture() - Capture canceled");
			sendMessage(m_UI, 10014);
		}
		// true is returned whether or not the handle matched; a matching cancel only notifies the
		// UI with 10014 and does not end the capture here.
		return true;
	}

	/**
	 * Returns false outside split mode. Otherwise it records the handle, finds the DCF counters,
	 * locks the resolution for the first shot of a pair, arms the JPEG timer and triggers capture.
	 * Each callback captures the handle passed in, so a callback from an older capture fails the
	 * comparison with m_CaptureHandle.
	 */
	@Override
	public boolean takePicture(final CaptureHandle captureHandle, CameraController cameraController) {
		// Check if run
		if(!isSplitCaptureActive.getValue())
			return false;
		
		LOG.V(TAG, "takePicture()");
		
		// Save current capture handle
		m_CaptureHandle = captureHandle;
		m_IsPostViewReceived = false;
		
		// Set camera parameter
		if (cameraController.getCameraType()==CameraType.Front) {
            // Front camera only: the mirror parameter is pushed with doSetCameraParameters before
            // the capture is triggered, so this shot uses it.
            cameraController.setCameraParameter("save_mirror", "true");
            cameraController.doSetCameraParameters();
        }
		
		// Find counter
		LOG.V(TAG, "takePicture() - Find directory and file counter");
		Reference<Integer> dirCounter = new Reference<>(); 
		Reference<Integer> fileCounter = new Reference<>();
		String externalStorage = DCFUtility.getDcimPath(getCameraThread().getProperty(CameraThread.PROPERTY_STORAGE));
		// When no counters are found both fields become null, and the save task later receives
		// nulls.
		if (DCFUtility.findNextDirAndFileCounters(getSettings(), externalStorage, DCFInfo.DEFAULT, FileFormat.Jpeg, dirCounter, fileCounter)) {
			m_DirectoryCounter = new FileCounter(dirCounter.target);
			m_FileCounter = new FileCounter(fileCounter.target);
		} else {
			LOG.E(TAG, "takePicture() - Fail to get directory or file counter");
			m_DirectoryCounter = m_FileCounter = null;
		}

		// An empty map means this is the first shot of a pair; the lock built from the current
		// resolution makes the second shot use at least as many pixels, as
		// SplitPhotoResolutionProvider chooses.
		if (m_JpegDatas.size()==0) {
			// Lock photo resolution to ensure all JPEG of same size
			lockPhotoResolution();			
		}
			
		// Register operation timer
		if (m_OperationTimeoutController != null)
			m_JpegTimeoutHandle = m_OperationTimeoutController.startTimer("JPEG call-back", 10000L, m_JpegTimeoutCallback, this, null);
		else
			m_JpegTimeoutHandle = null;

		// Only a throw from takePicture itself is handled; the timer is stopped so it cannot end a
		// capture that never started, and the exception propagates unchanged.
		try {
			// Take picture with call-backs
			cameraController.takePicture
			(
				// shutter callback
				new CameraController.ShutterCallback() {
					@Override
			        public void onShutter() {
			        	// Alert shutter received
			        	SplitPhotoController.this.onShutterReceived(captureHandle);
			        }
				},

				// raw picture callback
				null,
				
				// post view jpeg call back
				new CameraController.PictureCallback() {
					@Override
			        public void onPictureTaken(byte[] data, CameraController camera) {
			        	// Alert post view received
			        	SplitPhotoController.this.onPostViewJpegReceived(captureHandle, data);
			        }
				},
				
				// jpeg picture callback
				new CameraController.PictureCallback() {
					@Override
			        public void onPictureTaken(byte[] data, CameraController camera) {
			        	// Alert JPEG received
			        	SplitPhotoController.this.onJpegReceived(captureHandle, data);
			        }
				});
		} catch(final Throwable ex) {
			// Remove timer
			if (m_OperationTimeoutController != null) {
				m_OperationTimeoutController.stopTimer(m_JpegTimeoutHandle);
				m_JpegTimeoutHandle = null;
			}
			
			// Rethrow the exception
			throw ex;
		}
		
		// Sent only after the capture was triggered without throwing; the UI receives the current
		// handle as obj.
		sendMessage(m_UI, 10018, 0, 0, m_CaptureHandle);

		return true;
	}

	/**
	 * A second call only logs. The active flag is set before FirstResolutionProvider is installed,
	 * and the returned handle is kept so exit can restore it and unlockPhotoResolution can install
	 * it again.
	 */
	@Override
	public boolean enter(int enterMode) {
		if (isSplitCaptureActive.getValue()) {
			LOG.W(TAG, "enter() - Already entered");
			return true;
		}
		
		LOG.V(TAG, "enter()");
		
		// Set property
		isSplitCaptureActive.setValue(propertyOwnerKey, true);
		
		// Apply resolution provider for first image
		if (m_CaptureResolutionManager != null)
			m_FirstImageResolutionHandle = m_CaptureResolutionManager.setPhotoResolutionProvider(m_FirstImageResolutionProvider, 2);
		return true;
	}

	/**
	 * Restores the provider installed by enter, then releaseResources lifts any split lock; the
	 * active flag is cleared last, after the cleanup.
	 */
	@Override
	public void exit(int exitMode) {
		if (!isSplitCaptureActive.getValue()) {
			LOG.W(TAG, "exit() - Already exited");
			return;
		}
		
		LOG.V(TAG, "exit()");
		
		// Restore original resolution provider and release resources
		if (m_FirstImageResolutionHandle != null) {
			m_CaptureResolutionManager.restorePhotoResolutionProvider(m_FirstImageResolutionHandle, 2);
			m_FirstImageResolutionHandle = null;
		}
		releaseResources();
		
		// Set property
		isSplitCaptureActive.setValue(propertyOwnerKey, false);		
	}
	
	/**
	 * Fetches ThumbnailMediaManager once and caches it, then tells it to ignore the current
	 * capture handle. Used after the first shot of a pair and by abnormalReset, both while
	 * m_CaptureHandle still holds the capture.
	 */
	private void ignoreCaptureHandle() {
		if (m_ThumbnailImageManager == null)
			m_ThumbnailImageManager = getCameraThreadComponent(ThumbnailMediaManager.class);
		  
		if (m_ThumbnailImageManager != null)
			m_ThumbnailImageManager.ignoreCapture(m_CaptureHandle);
	}
	
	/**
	 * Codes are shared with SplitPhotoUI; any code not listed falls through to the superclass.
	 */
	@Override
	protected void handleMessage(Message msg) {
		switch(msg.what) {
			case 10001:
				// Register UI
				m_UI = (SplitPhotoUI)msg.obj;
				break;
			case 10002:
				enter(msg.arg1);
				break;
			case 10003:
				exit(msg.arg1);
				break;
			case 10005:
				// Preview source rectangle updated
				m_PreviewSourceRect = (RectF) msg.obj;
				break;
			case 10010:
				onImagePositionSelected((SplitPhotoUI.SplitPosition) msg.obj);
				break;
			case 10011:
				onCaptureComplete();
				break;
			case 10015:
				getCameraThread().deleteLatestMedia();
				break;
			// obj must be a two-element Float array, [0] for the bottom ratio and [1] for the top;
			// the values are unboxed on assignment, so a null element throws.
			case 10050:
				// Save adjusted ratios
				final Float[] adjustedValue = (Float[]) msg.obj;
				m_SplitPrimaryRatioBottom = adjustedValue[0];
				m_SplitPrimaryRatioTop = adjustedValue[1];
				break;
			case 10025:
				// Wait until the last save finishes, remove the composite that was saved,
				// then compose and save again with the current ratios.
				// Wait for latest saving
				if (m_LastSaveImageTask != null)
					m_ThumbnailImageManager.waitForSavingMedia(m_LastSaveImageTask.captureHandle);
				getCameraThread().deleteLatestMedia();
				processFinalImage();
				break;
			case 10020:
				swipeImages();
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}
	
	/**
	 * Fills the EXIF tag set later copied from a main-camera JPEG into the composite, creates the
	 * first-image provider and registers the save listeners. Without an ICaptureResolutionManager
	 * it returns early and the listeners are never added.
	 */
	@Override
	protected void initializeOverride() {
        super.initializeOverride();
        
		m_SelectedExifTags.add("DateTime");
		m_SelectedExifTags.add("GPSAltitude");
		m_SelectedExifTags.add("GPSAltitudeRef");
		m_SelectedExifTags.add("GPSDateStamp");
		m_SelectedExifTags.add("GPSLatitude");
		m_SelectedExifTags.add("GPSLatitudeRef");
		m_SelectedExifTags.add("GPSLongitude");
		m_SelectedExifTags.add("GPSLongitudeRef");
		m_SelectedExifTags.add("GPSProcessingMethod");
		m_SelectedExifTags.add("GPSTimeStamp");
		m_SelectedExifTags.add("Make");
		m_SelectedExifTags.add("Model");
		m_SelectedExifTags.add("Orientation");
		
        // Get camera thread
        CameraThread cameraThread = getCameraThread();

        // Create resolution provider for first image of split
        m_FirstImageResolutionProvider = new FirstResolutionProvider(getCameraActivity());
        // Get capture resolution manager
        m_CaptureResolutionManager = getCameraThreadComponent(ICaptureResolutionManager.class);
        if(m_CaptureResolutionManager == null) {
        	LOG.E(TAG, "initializeOverride() - Cannot find ICaptureResolutionManager");
        	return;
        }
        
        // Add event handler: media saved
        cameraThread.addEventHandler(CameraThread.EVENT_MEDIA_SAVED, new EventHandler<MediaSaveEventArgs>() {
        	@Override
			public void onEventReceived(final Object sender, final EventKey<MediaSaveEventArgs> key, final MediaSaveEventArgs e) {
        		// Alert media saved
        		if(isSplitCaptureActive.isTrue() && m_CaptureHandle == e.captureHandle)
        			sendMessage(m_UI, 10012);
			}
        });

        // Add event handler: media save failed
        cameraThread.addEventHandler(CameraThread.EVENT_MEDIA_SAVE_FAILED, new EventHandler<MediaSaveEventArgs>() {
        	@Override
			public void onEventReceived(final Object sender, final EventKey<MediaSaveEventArgs> key, final MediaSaveEventArgs e) {
        		// Alert media save failed
        		if(isSplitCaptureActive.isTrue() && m_CaptureHandle == e.captureHandle)
        			sendMessage(m_UI, 10013);
			}
        });
	}
	
	/**
	 * Reads the resolution in effect right now and installs a SplitPhotoResolutionProvider fixed
	 * to it, keeping the handle for unlockPhotoResolution.
	 */
	private void lockPhotoResolution() {
		// Ensure we have resolution manager
		if (m_CaptureResolutionManager == null)
            m_CaptureResolutionManager = getCameraThreadComponent(ICaptureResolutionManager.class);
        if(m_CaptureResolutionManager == null) {
        	LOG.E(TAG, "lockPhotoResolution() - Cannot find ICaptureResolutionManager");
        	return;
        }

        // Unlock first
        unlockPhotoResolution();
       
		// Get current photo resolution
        Resolution currentResolution = m_CaptureResolutionManager.photoResolution.getValue();
        
        // Apply new setting
        m_SplitPhotoResolutionProvider = new SplitPhotoResolutionProvider(getCameraActivity(), currentResolution);
        m_SplitPhotoResolutionProviderHandle = m_CaptureResolutionManager.setPhotoResolutionProvider(m_SplitPhotoResolutionProvider, 2);
	}
	
	/**
	 * UI message 10011 ends the session the same way exit does, without touching the active flag.
	 */
	private void onCaptureComplete() {
		releaseResources();
	}
	
	/**
	 * Secondary maps to key 0 only if it isn't Secondary; any other value, null included, maps to
	 * key 0. Dropping that side's stored JPEG means the map never again holds two entries until
	 * this side is captured again.
	 */
	private void onImagePositionSelected(SplitPhotoUI.SplitPosition position) {
		m_CurrentImagePosition = position;
		
		// Delete previous image
		int index = m_CurrentImagePosition==SplitPhotoUI.SplitPosition.Secondary?1:0;
		if(m_JpegDatas.containsKey(index)) {
			m_JpegDatas.remove(index);
		}
	}

	/////////////////////////////////////////////////////////////////
	// Event handler
	/////////////////////////////////////////////////////////////////
	// Handle for shutter call-back
	final void onShutterReceived(CaptureHandle captureHandle) {
		// A handle that does not match, such as one from a timed-out capture, is logged and gets
		// no shutter sound.
		if(m_CaptureHandle != captureHandle)
			LOG.E(TAG, "onShutterReceived() - Invalid capture handle");
		else {
			LOG.V(TAG, "onShutterReceived()");
			// Play shutter sound
			if (getCameraThread().isShutterSoundNeeded())
				getCameraThread().playShutterSound();
		}
	}
	
	// Handle for JPEG call-back
	final void onJpegReceived(CaptureHandle captureHandle, byte[] jpeg) {
		// Get camera controller and check jpeg
		CameraController cameraController = getCameraController();
		// The JPEG is used only when a camera controller exists and the handle matches. It then
		// builds a preview if no post-view came, stops the timer, stores the JPEG with its
		// rotation-mapped crop, ends the capture and either composes or marks the capture to be
		// ignored.
		if(cameraController == null)
			LOG.E(TAG, "onJpegReceived() - No camera controller");
		else if(m_CaptureHandle != captureHandle) {
			LOG.E(TAG, "onJpegReceived() - Invalid capture handle, drop picture");
		} else {
			// Without post view call-back, create the post view from JPEG here.
			if (!m_IsPostViewReceived) {
				LOG.E(TAG, "onJpegReceived() - No Post view call-back, create bitmap from jpeg call-back");
				
                // The thumbnail target takes the preview size with width and height swapped for
                // portrait, and the decoded bitmap is turned by 0, 180, 270 or 90 degrees for
                // landscape, inverse landscape, portrait and inverse portrait.
                Size size = getCameraThread().previewSize.getValue();
                int width = size.width;
                int height = size.height;
                int rotation = 0;
                UIRotation captureRotationSetting = getCameraThread().captureRotation.getValue();
				switch (captureRotationSetting) {
				case Landscape:
					break;
				case InverseLandscape:
					rotation = 180;
					break;
				case Portrait:
					width = size.height;
					height = size.width;
					rotation = 270;
					break;
				case InversePortrait:
					width = size.height;
					height = size.width;
					rotation = 90;
					break;
				}

                Bitmap fullImage = ThumbnailUtility.createJpegThumbnail(jpeg, 0, 0, width, height);

                fullImage = ImageUtility.rotateBitmap(fullImage, rotation);

                RectF srcRect = new RectF(m_PreviewSourceRect); 
                // Columns come from the preview-rect fractions of the preview width and rows cover
                // the full preview height. Example: width 1280 with a rect from 0.25 to 0.75 gives
                // columns 320 to 960.
                Rect rc = new Rect(Math.round(size.width*srcRect.left), 0, Math.round(size.width*srcRect.left+srcRect.width()*size.width), size.height);
				LOG.V(TAG, "onJpegReceived() - Post view bitmap created: ", rc, " in bitmap: (", fullImage.getWidth(), ",", fullImage.getHeight(), ")");
				Bitmap cropImage = Bitmap.createBitmap(fullImage, rc.left, rc.top, rc.width(), rc.height());
				
				// With no side chosen yet the shot defaults to Primary, and that value is also
				// used by setJpegData below, so it lands in key 0.
				if (m_CurrentImagePosition==null)
					m_CurrentImagePosition = SplitPhotoUI.SplitPosition.Primary;				
				sendMessage(m_UI, 10010, 0, 0, new Object[]{m_CurrentImagePosition, cropImage});
			}
			LOG.V(TAG, "onJpegReceived() - Handle: ", captureHandle, ", Image position: ", m_CurrentImagePosition, ", Jpeg: ", jpeg.length);
			
			// Remove timer
			if (m_JpegTimeoutHandle != null) {
				m_OperationTimeoutController.stopTimer(m_JpegTimeoutHandle);
				m_JpegTimeoutHandle = null;
			}
			
			// Save jpeg
			RectF srcRect = new RectF(m_PreviewSourceRect);
			UIRotation captureRotationSetting = getCameraThread().captureRotation.getValue();
			switch (captureRotationSetting) {
			case Landscape:
				break;
			case InverseLandscape:
				srcRect.set(1-m_PreviewSourceRect.right, 0, 1-m_PreviewSourceRect.left, 1);
				break;
			case Portrait:
				srcRect.set(0, m_PreviewSourceRect.left, 1, m_PreviewSourceRect.right);
				break;
			case InversePortrait:
				srcRect.set(0, 1-m_PreviewSourceRect.right, 1, 1-m_PreviewSourceRect.left);
				break;
			}
			// The mapped rectangle replaces the constructor's default middle-half crop.
			JpegData darta = new JpegData(jpeg);
			darta.srcRect = srcRect;
			setJpegData(m_CurrentImagePosition, darta);
			
			// Complete take picture
			getCameraThread().endTakePicture(captureHandle);
			
			// Alert jpeg saved
			sendMessage(m_UI, 10011);
			
			// Init Exif once main camera
			if (getCameraType()==CameraType.Main)
				m_ExifTags = ImageUtility.extractExif(m_SelectedExifTags, jpeg);
			
			// Two stored shots mean both sides are ready, so the camera is closed and the
			// composite built. After a first shot only, the capture is marked ignored so its
			// handle is not treated as a finished photo.
			if (m_JpegDatas.size() >= 2) {
				getCameraThread().closeCamera();
				processFinalImage();
			} else {
				ignoreCaptureHandle();
			}
		}
	}
	
	// Handle for post-view call-back
	final void onPostViewJpegReceived(CaptureHandle captureHandle, byte[] jpeg) {
		// Get camera controller and check jpeg
			CameraController cameraController = getCameraController();
			// Same checks as onJpegReceived. The bytes are treated as YUV in the preview format at
			// preview size and recompressed to a quality-100 JPEG, so a region decoder can then
			// crop them.
			if(cameraController == null)
				LOG.E(TAG, "onPostViewJpegReceived() - No camera controller");
			else if(m_CaptureHandle != captureHandle) {
				LOG.E(TAG, "onPostViewJpegReceived() - Invalid capture handle, drop picture");
			} else {
				LOG.V(TAG, "onPostViewJpegReceived() - Handle: ", captureHandle, " Jpeg: ", jpeg.length);
				// Set before encoding, so the JPEG handler skips its fallback preview even if
				// encoding fails below.
				m_IsPostViewReceived = true;
				// encode raw data
				OutputStream os = null;
				byte[] postview_jpg = null;
				Size size = getCameraThread().previewSize.getValue();
				try {
					os = new ByteArrayOutputStream();
					YuvImage yuvImage = new YuvImage(jpeg, cameraController.getPreviewFormat(), size.width, size.height, null);
					yuvImage.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, os);
					postview_jpg = ((ByteArrayOutputStream)os).toByteArray();
				} catch (Throwable ex) {
					LOG.E(TAG, "onPostViewJpegReceived() - Error");

					// Abnormal reset
					abnormalReset();
					return;
				} finally {
					FileUtility.closeSilently(os);
				}
				// For the front camera the crop fractions are reflected horizontally, so 0.2..0.6
				// becomes 0.4..0.8, and the decoded strip is then flipped back with bitmapFlipX,
				// recycling the unflipped one.
				RectF srcRect = new RectF(m_PreviewSourceRect);
				if (getCameraType()==CameraType.Front)
					srcRect = new RectF(1-srcRect.right, srcRect.top, 1-srcRect.left, srcRect.bottom);
				Size sz = ImageUtility.getPixelSize(postview_jpg);
				Rect rc = new Rect(Math.round(sz.width*srcRect.left), 0, Math.round(sz.width*srcRect.left+srcRect.width()*sz.width), Math.round(sz.height));
				// RGB_565 halves the memory of ARGB_8888, which is enough for a bitmap that is
				// only shown on screen.
				Bitmap fullImage = decodeByteArray(postview_jpg, null, rc, Bitmap.Config.RGB_565);
				if (getCameraType()==CameraType.Front) {
					Bitmap mirror = ImageUtility.bitmapFlipX(fullImage);
					fullImage.recycle();
					fullImage = mirror;
				}
				sendMessage(m_UI, 10010, 0, 0, new Object[]{m_CurrentImagePosition, fullImage});
			}
	}

	/**
	 * With a non-null srcRect only that region is decoded through BitmapRegionDecoder; otherwise
	 * the whole image is decoded. A given outBitmap is offered as inBitmap so processFinalImage
	 * can decode both shots into one buffer, and inMutable keeps each result reusable that way.
	 * Returns null when no decoder is created or an IOException is caught.
	 */
	private Bitmap decodeByteArray(byte[] data, Bitmap outBitmap, Rect srcRect, Bitmap.Config config) {
		// decode bitmap from raw data
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (outBitmap!=null)
			options.inBitmap = outBitmap;
		options.inMutable = true;
		options.inPreferQualityOverSpeed = true;
		options.inPreferredConfig = config;
	
		
		Bitmap bitmap = null;
		if (srcRect != null) {
			try {
				BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, true);
				if (decoder==null)
					return bitmap;
				bitmap = decoder.decodeRegion(srcRect, options);
				// The decoder holds native memory and is recycled as soon as the region is out; a
				// throw from decodeRegion would skip this line.
				decoder.recycle();
			} catch (IOException e) {
				LOG.E(TAG, "decodeByteArray() - Error: ", e);
			}
		} else {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		return bitmap;
	}

	/**
	 * Offers exactly one resolution, the first in the default list, so the first shot's size is
	 * fixed by this provider; in regular size mode, with differing main and front aspect ratios,
	 * the list is limited to 4:3.
	 */
	private static class FirstResolutionProvider extends DefaultPhotoResolutionProvider {

		public FirstResolutionProvider(HTCCamera activity) {
			super(activity);
		}
		
		@Override
		public List<Resolution> getResolutionList(CameraType cameraType,
				ResolutionOptions resolutionOptions) {
			
			// Choose 4:3 when regular aspect ratios of main and front cameras differ
			CameraSettings settings =  cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);
			boolean needToLockAspectRatio = (settings.getProperty(CameraSettings.PROPERTY_PHOTO_SIZE_MODE) == PhotoSizeMode.Regular) && (CameraType.Main.getRegularAspectRatio() != CameraType.Front.getRegularAspectRatio());
			List<Resolution> result = needToLockAspectRatio ? 
					super.getResolutionList(cameraType, AspectRatio.Ratio_4x3, resolutionOptions) : 
					super.getResolutionList(cameraType, resolutionOptions);
			
			// Choose only one resolution
			List<Resolution> singleResolution = new ArrayList<>();
			singleResolution.add(result.get(0));			
			return singleResolution;
		}

	}

	
	/**
	 * Holds the resolution and size mode in effect when the lock was taken and offers only that
	 * size mode. getResolutionList returns null for an empty base list and otherwise a single
	 * entry.
	 */
	private static class SplitPhotoResolutionProvider extends DefaultPhotoResolutionProvider {
		
		private Resolution photoResolution;
		private PhotoSizeMode photoSizeMode;
		
		public SplitPhotoResolutionProvider(HTCCamera activity, Resolution resolution) {
			super(activity);
			this.photoResolution = resolution;
			this.photoSizeMode = resolution.photoSizeMode;
		}
		
		@Override
		public List<Resolution> getResolutionList(CameraType cameraType,
				ResolutionOptions resolutionOptions) {
			List<Resolution> result, photoResolutionList = null;
			boolean needToLockAspectRatio = (photoSizeMode == PhotoSizeMode.Regular) && (CameraType.Main.getRegularAspectRatio() != CameraType.Front.getRegularAspectRatio());
			
			// Get the resolution with same or bigger resolution as captured image
			if (needToLockAspectRatio) {
				result = super.getResolutionList(cameraType, AspectRatio.Ratio_4x3, resolutionOptions);
			} else {
				result = super.getResolutionList(cameraType, resolutionOptions) ;
			}
			
			if (result==null || result.size()<=0)
				return null;
			// The loop stops at the first entry with fewer pixels, so with a list ordered largest
			// first it keeps the smallest entry still at least as large. Example: locked 3000x2000
			// with 4000x3000, 3000x2000 and 2000x1500 gives 3000x2000; locked 5000x4000 takes the
			// first entry, 4000x3000.
			int size = photoResolution.getWidth() * photoResolution.getHeight();
			Resolution acceptedRes = null;
			for (Resolution res : result) {
				if (res.getWidth()*res.getHeight()>=size) {
					acceptedRes = res;
				} else {
					if (acceptedRes == null)
						acceptedRes = res;
					break;
				}
			}
			
			// Choose the accepted resolution
			photoResolutionList = new ArrayList<>();
			photoResolutionList.add(acceptedRes);
			return photoResolutionList;
		}
		
		@Override
		public List<PhotoSizeMode> getSupportedPhotoSizeModes(CameraType cameraType, ResolutionOptions resolutionOptions) {
			List<PhotoSizeMode> supportedPhotoSizeModes = new ArrayList<>();
			supportedPhotoSizeModes.add(photoSizeMode);			
			return supportedPhotoSizeModes;
		}
	}
	
	/**
	 * Clears everything tied to one split session and lifts the lock. Called by exit,
	 * onCaptureComplete and abnormalReset; nulling m_CaptureHandle makes any later callback for
	 * this capture fail its handle check.
	 */
	private void releaseResources() {
		LOG.V(TAG, "releaseResources()");
		m_JpegDatas.clear();
		if (m_ExifTags!=null) {
			m_ExifTags.clear();
			m_ExifTags = null;
		}
		m_LastSaveImageTask = null;
		
		m_DirectoryCounter = null;
		m_FileCounter = null;

		m_CaptureHandle = null;
	
		// Restore photo resolution provider
		unlockPhotoResolution();
	}
	
	/**
	 * Acts only while a split lock exists, which also means the resolution manager was found.
	 * After restoring, FirstResolutionProvider is installed again if enter had installed it, and
	 * its handle is replaced by the new one so exit restores the right provider.
	 */
	private void unlockPhotoResolution() {
		if (m_SplitPhotoResolutionProviderHandle!=null) {
			// Restore to original setting
			m_CaptureResolutionManager.restorePhotoResolutionProvider(m_SplitPhotoResolutionProviderHandle, 2);
			m_SplitPhotoResolutionProviderHandle = null;
			// Regain first provider
			if (m_FirstImageResolutionHandle!=null) {
				m_FirstImageResolutionHandle = m_CaptureResolutionManager.setPhotoResolutionProvider(m_FirstImageResolutionProvider, 2);		
			}
		}
	}
	
	
	/**
	 * Primary is stored under key 0 and Secondary under key 1; any other value, null included, is
	 * logged and not stored.
	 */
	private void setJpegData(SplitPhotoUI.SplitPosition position, JpegData jpegData) {
		if(position == SplitPhotoUI.SplitPosition.Primary)
			m_JpegDatas.put(0, jpegData);
		else if(position == SplitPhotoUI.SplitPosition.Secondary)
			m_JpegDatas.put(1, jpegData);
		else
			LOG.E(TAG, "setJpegData() - Incorrect position");
	}
	
	/**
	 * Swaps keys 0 and 1 for message 10020; a missing side stays missing, so a lone primary moves
	 * to key 1 and key 0 is left empty.
	 */
	private void swipeImages() {
		// Get data 
		JpegData data0 = m_JpegDatas.remove(0);
		JpegData data1 = m_JpegDatas.remove(1);
		
		// Set data
		if (data0!=null) m_JpegDatas.put(1, data0);
		if (data1!=null) m_JpegDatas.put(0, data1);
	}

	/**
	 * Ignoring and ending the capture must come before releaseResources, which nulls
	 * m_CaptureHandle. The UI is then told with 10050.
	 */
	private void abnormalReset() {
		LOG.V(TAG, "abnormalReset()");
		if(m_CaptureHandle != null) {
			// Inform media manager to ignore following save
			ignoreCaptureHandle();
			
			// Finish take picture
			getCameraThread().endTakePicture(m_CaptureHandle);
		}
		
		// Release resources
		releaseResources();
		
		// Alert UI of abnormal reset
		sendMessage(m_UI, 10050);
	}
	
	/////////////////////////////////////////////////////////////////
	// Tool
	/////////////////////////////////////////////////////////////////

	private void processFinalImage() {
		// Find min and max
		Size minSize = new Size(Integer.MAX_VALUE, Integer.MAX_VALUE) ;
		// minSize starts at Integer.MAX_VALUE so the first JPEG always replaces it. The narrowest
		// JPEG sets the output canvas size and the widest sizes the reusable decode buffer; height
		// simply follows the chosen width.
		Size maxSize = new Size();
		for(int index = 0; index < m_JpegDatas.size(); index ++) {
			JpegData jpegData = m_JpegDatas.get(index);
			int jpegDataWidth = jpegData.size.width;
			int jpegDataHeight = jpegData.size.height;
			LOG.V(TAG, "processFinalImage() - Jpeg[", index, "], size: ", jpegDataWidth, "x", jpegDataHeight, ", srcRect: ", jpegData.srcRect);
			if(minSize.width > jpegDataWidth) {
				minSize.width = jpegDataWidth;
				minSize.height = jpegDataHeight;
			}
			if(maxSize.width < jpegDataWidth) {
				maxSize.width = jpegDataWidth;
				maxSize.height = jpegDataHeight;
			}
		}

		// Both sentinels stay untouched only when nothing is stored, so this skips composing and
		// saving for an empty map.
		if(minSize.width != Integer.MAX_VALUE && maxSize.width != 0) {
			LOG.V(TAG, "processFinalImage() - Minimum size: ", minSize.width, "x", minSize.height, 
					", Max size: ", maxSize.width, "x", maxSize.height,
					", primary ratio bottom: ", m_SplitPrimaryRatioBottom,
					", primary ratio top: ", m_SplitPrimaryRatioTop);
			// The output takes the smaller shot's size, and drawBitmap scales each crop to fit its
			// destination rectangle.
			Bitmap warpingBitmap = Bitmap.createBitmap(minSize.width, minSize.height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(warpingBitmap);
			UIRotation rotation = getCameraThread().captureRotation.getValue();

			Bitmap decodeBitmap = null; 
			switch (rotation) {
			case InverseLandscape:
			case Landscape:
				// The shared decode buffer is 75% of the largest width in landscape or of the
				// largest height in portrait. Example: a 4000x3000 landscape JPEG gives a
				// 3000x3000 buffer.
				decodeBitmap = Bitmap.createBitmap(  (int)(maxSize.width * 0.75f) , maxSize.height, Bitmap.Config.ARGB_8888);
				break;
			case InversePortrait:
			case Portrait:
				decodeBitmap = Bitmap.createBitmap( maxSize.width, (int)(maxSize.height * 0.75f) , Bitmap.Config.ARGB_8888);
				break;
			default:
				break;
			}
			// The larger ratio places the primary strip and the smaller places the secondary, so
			// with a slanted divider the two strips overlap and the clip path below trims the
			// secondary along the slant.
			float primaryBottomRatio = Math.max(m_SplitPrimaryRatioBottom, m_SplitPrimaryRatioTop);
			float secondaryTopRatio = Math.min(m_SplitPrimaryRatioBottom, m_SplitPrimaryRatioTop);
			for(int captureIdx = 0 ; captureIdx < m_JpegDatas.size(); captureIdx++){
				JpegData jpegData = m_JpegDatas.get(captureIdx);
				int jpegDataWidth = jpegData.size.width;
				int jpegDataHeight = jpegData.size.height;
				Rect srcRect = null;
				Rect dstRect = null;
				switch (rotation) {
				case InverseLandscape:
				case Landscape:
					// Original bitmap
					float _left = jpegDataWidth*jpegData.srcRect.left;
					float _right = _left + (jpegDataWidth*jpegData.srcRect.width());
					
					if(_left < 5)
						_left = 0;
					if(_right > jpegDataWidth - 5)
						_right = jpegDataWidth;
					
					srcRect = new Rect(Math.round(_left), 0, Math.round(_right), Math.round(jpegDataHeight));
						
					// Final bitmap
					float dst_left = minSize.width - (minSize.width * primaryBottomRatio);
					float dst_right = (minSize.width * jpegData.srcRect.width());
					
					if(captureIdx != 0) {
						dst_left = (minSize.width - (minSize.width * secondaryTopRatio) - (minSize.width * jpegData.srcRect.width()));
						dst_right = dst_left + (minSize.width * jpegData.srcRect.width());
					} else {
						dst_right += dst_left;
					}
					
					// Inverse landscape puts the primary on the left; with the same numbers the
					// primary gets 0..2000 and the secondary 2000..4000.
					if (rotation.equals(UIRotation.InverseLandscape)) {
						dst_left = (minSize.width - ( minSize.width * (1- primaryBottomRatio)) - (minSize.width * jpegData.srcRect.width()));
						dst_right = dst_left + (minSize.width * jpegData.srcRect.width());
						if(captureIdx != 0) {
							dst_left = (minSize.width - ( minSize.width * (1- secondaryTopRatio)));
							dst_right = dst_left + (minSize.width * jpegData.srcRect.width());
						}
					}
					
					// Destination edges within 5 pixels of the output border are snapped to it, so
					// a strip that nearly reaches the edge fills it.
					if(dst_left < 5)
						dst_left = 0;
					if(dst_right > minSize.width - 5)
						dst_right = minSize.width;
					
					dstRect = new Rect(Math.round(dst_left), 0,Math.round(dst_right), minSize.height);
					break;
				case InversePortrait:
				case Portrait:
					// Original bitmap
					float _top = jpegDataHeight*jpegData.srcRect.top;
					float _bottom = _top + (jpegDataHeight*jpegData.srcRect.height());
					
					if(_top < 5)
						_top = 0;
					if(_bottom > jpegDataHeight - 5)
						_bottom = jpegDataHeight;
					srcRect = new Rect(0, Math.round(_top), Math.round(jpegDataWidth), Math.round(_bottom));
						
					// Final bitmap
					float dst_top = minSize.height - (minSize.height * primaryBottomRatio);
					float dst_bottom = (minSize.height * jpegData.srcRect.height());
					
					if(captureIdx != 0) {
						dst_top = (minSize.height - (minSize.height * secondaryTopRatio) - (minSize.height * jpegData.srcRect.height()));
						dst_bottom = dst_top + (minSize.height * jpegData.srcRect.height());
					} else {
						dst_bottom += dst_top;
					}
					
					// Inverse portrait swaps the vertical order the same way inverse landscape
					// swaps the horizontal one.
					if (rotation.equals(UIRotation.InversePortrait)) {
						dst_top = (minSize.height - ( minSize.height * (1- primaryBottomRatio)) - (minSize.height * jpegData.srcRect.height()));
						dst_bottom = dst_top + (minSize.height * jpegData.srcRect.height());
						if(captureIdx != 0) {
							dst_top = (minSize.height - ( minSize.height * (1- secondaryTopRatio)));
							dst_bottom = dst_top + (minSize.height * jpegData.srcRect.height());
						}
					}
							
					if(dst_top < 5)
						dst_top = 0;
					if(dst_bottom > minSize.height - 5)
						dst_bottom = minSize.height;
					
					dstRect = new Rect(0, Math.round(dst_top),Math.round(minSize.width), Math.round(dst_bottom));
					break;
				}
				
				LOG.V(TAG, "processFinalImage() - Src: ", srcRect, ", dst: ", dstRect);
				
				// Save final image
				decodeBitmap = decodeByteArray(jpegData.jpegData, decodeBitmap, srcRect, Bitmap.Config.ARGB_8888);
				
				if (dstRect!=null) {
					Rect starttRect = new Rect(0, 0, srcRect.width(), srcRect.height());
					// Only the second shot is clipped. Its polygon runs along the divider between
					// the points set by the two ratios, then closes along the secondary's own
					// strip, so the primary drawn first stays visible beyond the slant. The side
					// holding the secondary changes with rotation, hence one path per case.
					if (captureIdx != 0) {
						Path path = new Path();
						switch (rotation) {
						case InverseLandscape:
							path.moveTo(minSize.width*m_SplitPrimaryRatioBottom, dstRect.top);
							path.lineTo(minSize.width*m_SplitPrimaryRatioTop, dstRect.bottom);
							path.lineTo(dstRect.right, dstRect.bottom);
							path.lineTo(dstRect.right, dstRect.top);
							break;
						case Portrait:
							path.moveTo(dstRect.left, minSize.height*(1-m_SplitPrimaryRatioBottom));
							path.lineTo(dstRect.right, minSize.height*(1-m_SplitPrimaryRatioTop));
							path.lineTo(dstRect.right, dstRect.top);
							path.lineTo(dstRect.left, dstRect.top);
							break;
						case InversePortrait:
							path.moveTo(dstRect.left, minSize.height*m_SplitPrimaryRatioTop);
							path.lineTo(dstRect.left, dstRect.bottom);
							path.lineTo(dstRect.right, dstRect.bottom);
							path.lineTo(dstRect.right, minSize.height*m_SplitPrimaryRatioBottom);
							break;
						case Landscape:
							path.moveTo(dstRect.left, dstRect.top);
							path.lineTo(dstRect.left, dstRect.bottom);
							path.lineTo(minSize.width*(1-m_SplitPrimaryRatioBottom), dstRect.bottom);
							path.lineTo(minSize.width*(1-m_SplitPrimaryRatioTop), dstRect.top);
							break;
						}
						path.close();
						canvas.clipPath(path);
						canvas.drawBitmap(decodeBitmap, starttRect,  dstRect, null);
					} else {
						canvas.drawBitmap(decodeBitmap, starttRect,  dstRect, null);
					}
				} else {
					LOG.E(TAG, "processFinalImage() - Unexpected src and dst rectangle");
				}
			}
			
			// Save to disk
			Hashtable<String, String> copyExifTags = new Hashtable<>();
			if (m_ExifTags != null) {
				for (String key : m_ExifTags.keySet()) {
					copyExifTags.put(key, m_ExifTags.get(key));
				}
			}
			// The task is kept so message 10025 can wait for it before deleting and re-saving with
			// new ratios. It carries m_CaptureHandle, which the media-saved listeners compare
			// before notifying the UI.
			m_LastSaveImageTask = new SaveBitmapImageTask(getCameraThread(), m_CaptureHandle, warpingBitmap, copyExifTags, m_DirectoryCounter, m_FileCounter);
			getCameraThread().saveImage(m_LastSaveImageTask);
		}
	}

}
