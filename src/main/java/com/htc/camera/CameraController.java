/*
 * Wraps one android.hardware.Camera per CameraType and keeps a static, open-ordered list of live
 * controllers so several cameras can share the device. The constructor opens the driver, probes
 * capabilities into final fields and pushes initial parameters. Most setters then record the
 * requested value in a field and edit a cached Camera.Parameters, which only reaches the driver
 * through doSetCameraParameters. Closing the main camera suspends the front controllers, releasing
 * their drivers, then resumes them by replaying recorded fields, raw key/value pairs, callbacks,
 * buffers and preview state onto a newly opened camera. Preview start and stop follow the list
 * order, and driver open, release and preview start/stop run under an optional timeout timer.
 */
package com.htc.camera;

import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.Face;
import android.hardware.Camera.FaceDetectionListener;
import android.hardware.Camera.Parameters;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.location.Location;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.gl.ExternalOESTexture;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.Path;
import com.htc.camera.wrapper.HtcWrapCamera;
import com.htc.lib3.media.HtcMediaRecorderUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CameraController {
	
	//================================================
	//	Constructor
	//================================================
	
	private static final LinkedList<CameraController> mActiveCameraControllers = new LinkedList<>();
	
	/**
	 * Absolute path of the first existing copy of the native library found by the static block
	 * below, or null when none exists; the constructor passes it to the driver under the
	 * human-engine-lib-path key only when it is non-null.
	 */
	private static String LIB_PATH_HUMAN_PROCESS;
	static {
		// Candidates are tried in a fixed order, each only when the previous one does not exist:
		// the app's own nativeLibraryDir first, then system library and app directories, then two
		// installed-package data directories. CameraApplication.current() must already be usable
		// when this class is first initialized, because this block runs at that moment.
		File file = new File(Path.combine(CameraApplication.current().getApplicationInfo().nativeLibraryDir, "libhtc_humanprocess.so"));
		if (!file.exists())
			file = new File(Path.combine("/system/lib", "libhtc_humanprocess.so"));
		if (!file.exists())
			file = new File(Path.combine("/system/app/Camera/lib/arm", "libhtc_humanprocess.so"));
		if (!file.exists())
			file = new File(Path.combine("/system/priv-app/Camera/lib/arm", "libhtc_humanprocess.so"));
		if (!file.exists())
			file = new File(Path.combine("/data/app/com.htc.camera-2/lib/arm", "libhtc_humanprocess.so"));
		if (!file.exists())
			file = new File(Path.combine("/data/app/com.htc.camera-1/lib/arm", "libhtc_humanprocess.so"));

		// Only the last candidate is tested here, but each earlier candidate is replaced only when
		// missing, so a true result means the first existing path in the order above.
		if (file.exists())
			LIB_PATH_HUMAN_PROCESS = file.getAbsolutePath();
		else {
			LIB_PATH_HUMAN_PROCESS = null;
			LOG.E("CameraController", "Cannot find human process library");
		}
	}
	
	/**
	 * Opens the driver for cameraType, registers this controller and probes capabilities. A
	 * failure in either phase removes the controller from the active list and throws
	 * RuntimeException; in the second phase the driver is also released, so a failed constructor
	 * leaves no camera open and no registration behind.
	 */
	public CameraController(CameraType cameraType, TimerControllerBase timeoutController) {
		
		// Log
		LOG.V("CameraController", "[Create] ", cameraType);

		// Open camera
		synchronized (mActiveCameraControllers) {

			// Check parameter
			for (CameraController controller : mActiveCameraControllers) {
				// Only one controller per CameraType may be live; the check and the add below run
				// under the same lock, so two threads cannot both pass it for the same type.
				if (controller.getCameraType() == cameraType) {
					throw new RuntimeException("Duplicate camera controller for " + cameraType);
				}
			}

			// Add active camera controllers
			mActiveCameraControllers.add(this);

			// Start timer
			mTimeoutController = timeoutController;
			// Registration comes before the open, so the list order is the order in which
			// controllers were opened, which startPreview and stopPreview rely on. The timer
			// watches the open for up to 5000 ms; without a timeout controller the handle is null
			// and stopTimeoutTimer does nothing.
			Handle handle = startTimeoutTimer("Open camera", 5000L);

			// Open camera
			try {
				// On the first open in the process, openCamera also reads sensor data for every
				// supported type before opening this one.
				mCamera = openCamera(cameraType);
			} catch (Throwable exception) {
				mActiveCameraControllers.remove(this);
				// RuntimeExceptions from the driver propagate unchanged; checked exceptions and
				// Errors are wrapped with the camera type in the message.
				if (exception instanceof RuntimeException) {
					throw (RuntimeException)exception;
				}
				throw new RuntimeException("Cannot open camera " + cameraType, exception);
			} finally {

				// Stop timer
				stopTimeoutTimer(handle);
			}

			// Setup field
			mCameraType = cameraType;
			
		}

		// Setup camera controller
		try {

			// Setup HTC wrapper and call-back on non-MTK platform
			if (!DisplayDevice.isMTKPlatform()) {
				// The wrapper must be assigned before setHtcCallback, which attaches the
				// reflective callback only when both mCamera and mHtcWrapCamera are non-null; when
				// isMTKPlatform() is true both calls are skipped and the wrapper stays null.
				mHtcWrapCamera = new HtcWrapCamera();
				setHtcCallback();
			}

			// Get camera parameters and sizes
			Handle handle = startTimeoutTimer("Get camera parameters", 5000L);
			try {
				// This first snapshot becomes the cache that every later setter edits. The three
				// sizes are copied into mutable Size objects, which the size setters update even
				// without a camera so resumeCamera can restore them.
				mCameraParameters = mCamera.getParameters();
				mPreviewSize = new Size(mCameraParameters.getPreviewSize());
				mPictureSize = new Size(mCameraParameters.getPictureSize());
				mJpegThumbnailSize = new Size(mCameraParameters.getJpegThumbnailSize());
			} finally {
				stopTimeoutTimer(handle);
			}

			// Smart scene detection is not supported
			mIsSmartSceneDetectSupported = false;

			// Check camera supported OIS mode
			if (supportOis()) {
				// Each probe below reads a driver key from the same cached Parameters, so none of
				// them costs another driver round trip; the results are frozen in final fields for
				// the controller's lifetime.
				mIsOisSupported = true;
			} else
				mIsOisSupported = false;

			// Check camera supported slow motion mode
			if (supportSlowMotion()) {
				mIsVideoSlowMotionSupported = true;
			}
			else {
				mIsVideoSlowMotionSupported = false;

			}
			//smile detection
			mIsSmileFromFaceSupport = supportSmileFromFace();

			// Check camera supported video stabilization mode
			if (supportVideoStabilization()) {
				mIsVideoStabilizationSupported = true;
			}
			else {
				mIsVideoStabilizationSupported = false;
			}

			// Check camera supported 720p 60fps mode
			if (supportVideo720p60fps()) {
				mIsVideo720p60fpsSupported = true;
			}
			else {
				mIsVideo720p60fpsSupported = false;
			}

			// Check camera supported 1080p 60fps mode
			if (supportVideo1080p60fps()) {
				mIsVideo1080p60fpsSupported = true;
			}
			else {
				mIsVideo1080p60fpsSupported = false;
			}

			// Check camera supported video HDR mode
			if (supportVideoHDR()) {
				mIsVideoHDRSupported = true;
			}
			else {
				mIsVideoHDRSupported = false;
			}

			// Check camera supported HDR Imaging mode
			if (supportPhotoHDR()) {
				// supportPhotoHDR runs before setSupportedList fills mSupportedSceneModes, so its
				// isSceneModeSupported("hdr") check sees a null list and returns false at this
				// point; the result then rests on the hdr-supported key alone, e.g. a driver
				// listing an hdr scene mode but without hdr-supported set to true gives false
				// here.
				mIsPhotoHDRSupported = true;
			}
			else {
				mIsPhotoHDRSupported = false;
			}

			// Check live face beauty supported
			if (supportLiveFaceBeauty()) {
				// Always false for a main camera; see supportLiveFaceBeauty.
				mIsLiveFaceBeautySupported = true;
			}
			else {
				mIsLiveFaceBeautySupported = false;
			}

			// Check camera supported Zoe related modes
			checkZoeSupportedInternal();

			// Get camera's conti-burst support mode
			mContiBurstSupportMode = getDriverContiBurstSupportMode();

			// Disable system shutter sound
			if (DisplayDevice.isHtcDevice()) {

				// Setup field
				mCanDisableSystemShutterSound = true;

				// Turn shutter sound off
				mCameraParameters.set("sound-off", "true");
				// sound-off is only written into the cache here; it reaches the driver with the
				// next doSetCameraParameters, such as the one at the end of this block when the
				// library path is known. When isHtcDevice() is true the capability flag is set
				// without consulting CameraInfo and the result of enableShutterSound is not
				// checked.
				mCamera.enableShutterSound(false);

				// MTK specific code
				if (DisplayDevice.isMTKPlatform()) {
					// rec-mute-ogg is added on isMTKPlatform() platforms in the same cached batch
					// as sound-off.
					mCameraParameters.set("rec-mute-ogg", "1");
				}
			}
			else {

				// Setup field
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				// Other devices go by the CameraInfo flag; if the driver then refuses to disable
				// the sound, the flag is turned off so canDisableSystemShutterSound reports what
				// actually took effect.
				Camera.getCameraInfo(mCameraType.id, cameraInfo);
				mCanDisableSystemShutterSound = cameraInfo.canDisableShutterSound;

				// Disable shutter sound
				if (mCanDisableSystemShutterSound) {
					boolean result = mCamera.enableShutterSound(false);
					if (result == false) {
						LOG.E("CameraController", "Fail to disable system shutter sound");
						mCanDisableSystemShutterSound = false;
					}
				}
			}

			// Initialize supported list
			setSupportedList();

			// Setup human engine library path
			if (LIB_PATH_HUMAN_PROCESS != null) {
				// Going through setCameraParameter records the key in mModifiedParameters, so the
				// path is replayed after a suspend and resume. doSetCameraParameters then pushes
				// it together with every earlier cached edit, including sound-off.
				setCameraParameter("human-engine-lib-path", LIB_PATH_HUMAN_PROCESS);
				doSetCameraParameters();
			}

		} catch (Throwable exception) {
			// Any failure after the driver opened lands here: the registration is removed under
			// the lock and the camera released, so a new controller for this type can be created
			// later.
			LOG.E("CameraController", "Fail to setup camera controller", exception);
			synchronized (mActiveCameraControllers) {
				mActiveCameraControllers.remove(this);
			}
			if (mCamera != null) {
				mCamera.release();
			}
			throw new RuntimeException("Fail to setup camera controller", exception);
		}
	}
	
	//================================================
	//	Public
	//================================================
	
	public final Camera getCamera() {
		// Null after close and while the controller is suspended, since both release the driver
		// and clear mCamera.
		return this.mCamera;
	}
	
	public final CameraType getCameraType() {
		return mCameraType;
	}

	/**
	 * Pushes the whole cached Parameters object, so every setter edit since the last push takes
	 * effect together. It does nothing when the cache is null; driver exceptions are logged and
	 * swallowed, and mIsPictureSizeChanged is cleared only after a successful push, so the
	 * view-angle getters push again if it failed.
	 */
	public void doSetCameraParameters() {

		if (null == mCameraParameters)
			return;

		try {

			LOG.V("CameraController", "doSetCameraParameters(", mCameraType, ")");
			mCamera.setParameters(mCameraParameters);
			mIsPictureSizeChanged = false;

		} catch (Exception e) {
			LOG.E("CameraController", "setParameters exception");
		}

		return;
	}
	
	public final void updateCameraParameters(){
		// Replaces the cache with a fresh driver snapshot; edits made by setters but not yet
		// pushed with doSetCameraParameters are discarded.
		mCameraParameters = mCamera.getParameters();
	}
	
	/**
	 * A second call only logs and returns. The list lock is held for the whole close, so preview
	 * start, suspend and resume of other controllers cannot run in between; suspendCamera and
	 * resumeCamera lock the same object again, which Java monitors allow for the thread that
	 * already owns it.
	 */
	public final void close() {

		synchronized (mActiveCameraControllers) {

			// Log
			LOG.W("CameraController", "close(" + mCameraType + ")");
			
			// Check state
			if (this.mState == ControllerState.Closed) {
				
				// Log
				LOG.V("CameraController", "close() - Controller is already closed");
				
				// Complete
				return;
			}
			
			// Suspend front cameras before releasing main camera
			boolean requireResumeFrontCameras = false;
			// When a main camera closes, the front controllers release their drivers first and are
			// reopened after this release; the flag records whether either was suspended, and
			// resume is attempted only then.
			if (mCameraType.isMainCamera() && (mCamera != null)) {
				requireResumeFrontCameras = suspendFrontCameras();
			}
			
			// Close camera
			mActiveCameraControllers.remove(this);
			// State becomes Closed before the release, so callers of throwIfClosed or
			// throwIfNotReady are refused from here on even if the release blocks.
			this.mState = ControllerState.Closed;
			if (this.mCamera != null) {
				
				// Start timer
				Handle handle = startTimeoutTimer("Close camera", 5000L);
				
				// Release camera
				try {
					LOG.W("CameraController", "close() - Release camera [start]");
					this.mCamera.release();
					LOG.W("CameraController", "close() - Release camera [end]");
				}
				finally {
					// mCamera is cleared in finally, so a throwing release still leaves the
					// controller without a driver reference, and the timer is stopped either way.
					this.mCamera = null;
					
					// Stop timer
					stopTimeoutTimer(handle);
				}
			}
			
			// Release object
			mHtcWrapCamera = null;
			// Callbacks, preview targets, cached buffers and recorded raw parameters are dropped,
			// so a closed controller keeps none of the caller's objects; it has already left the
			// list, so nothing would replay them.
			mAutoFocusCallback = null;
			mErrorCallback = null;
			mFaceDetectionListener = null;
			mPreviewCallback = null;
			mCallbackBuffers.clear();
			mAutoFocusMoveCallback = null;
			mPreviewSurface = null;
			mPreviewTexture = null;
			mModifiedParameters.clear();
			
			// Restore front camera states after closing main camera
			if (requireResumeFrontCameras) {
				// This runs while the list lock is still held, so the front controllers are
				// reopened before any other thread can touch the list.
				resumeFrontCameras();
			}
			
		}
	}

	/**
	 * Returns the optimal entry of Parameters.getFocusDistances, or 0.0f when parameters cannot be
	 * read. The cache is refetched when it is null or mNeedUpdateFocusDistance is set, and that
	 * refetch discards setter edits not yet pushed.
	 */
	public float getFocusDistance(){
		float distances = 0.0f;
		
		try {
			
			// Update camera parameters
			if ((mCameraParameters == null) || mNeedUpdateFocusDistance) {
				updateCameraParameters();
				mNeedUpdateFocusDistance = false;
			}
			
			// Get camera focus distance
			float[] output = new float[3];
			mCameraParameters.getFocusDistances(output);
			distances = output[ Parameters.FOCUS_DISTANCE_OPTIMAL_INDEX ];
		} catch (Throwable exception) {
			LOG.E("CameraController", "getFocusDistance() - Cannot get focus distance");
		}
		
		return distances;
	}
	
	public String getFocusMode(){
		return mFocusMode;
	}
	
	//================================================
	//	Private
	//================================================

	private int mInjectParam0 = 0;
	/**
	 * mInjectParam0 and mInjectParam1 hold 0 or 1, are set only by setGEParam, and are written
	 * together as the first two fields of GE-param3 on each of its successful calls.
	 */
	private int mInjectParam1 = 0;

	/**
	 * Null after close and while suspended; volatile so a release on one thread is seen by the
	 * others.
	 */
	volatile Camera mCamera;
	/**
	 * The cache that setters edit and doSetCameraParameters pushes. It may be replaced by a fresh
	 * driver snapshot in updateCameraParameters, setPreviewFpsRange, the view-angle getters and
	 * resumeCamera.
	 */
	Camera.Parameters mCameraParameters = null;
	private final CameraType mCameraType;
	private HtcWrapCamera mHtcWrapCamera;
	/**
	 * Lifecycle: Ready at creation, Suspended while suspendCamera has released the driver, Ready
	 * again after resumeCamera, Error after a driver error callback or a failed reopen, and Closed
	 * by close.
	 */
	private volatile ControllerState mState = ControllerState.Ready;

	/**
	 * Raw key/value pairs written through either setCameraParameter overload, keyed by name so a
	 * later write replaces an earlier one; resumeCamera replays them onto the reopened driver.
	 * Hashtable rejects null values, so the String overload needs a non-null value.
	 */
	private final Hashtable<String, Object> mModifiedParameters = new Hashtable<String, Object>();

	/**
	 * Preview buffers given to addCallbackBuffer, kept so resumeCamera can queue them again on a
	 * new driver; cleared when the buffered preview callback is set to null and on close.
	 */
	final ArrayList<byte[]> mCallbackBuffers = new ArrayList<byte[]>();
	
	/**
	 * throwIfNotReady accepts only Ready; throwIfClosed accepts every state except Closed, so
	 * settings can still be recorded while Suspended or Error.
	 */
	enum ControllerState{
		Ready,
		Suspended,
		Closed,
		Error,
	}

	/** Auto focus */
	AutoFocusCallback mAutoFocusCallback;
	/**
	 * Created once on the first autoFocus call and reused for every later request.
	 */
	private Camera.AutoFocusCallback mAutoFocusCallbackAdapter;
	/**
	 * Whether preview is wanted: set by startPreview even when the driver start is deferred,
	 * cleared by stopPreview and by takePicture outside recording; resumeCamera and resumePreview
	 * use it to decide whether to restart preview.
	 */
	private volatile boolean mIsPreviewStarted;
	/**
	 * Whether Camera.startPreview has returned and stopDriverPreview has not run since; autoFocus
	 * and face detection need it to be true.
	 */
	private volatile boolean mIsDriverPreviewStarted;
	/**
	 * While true, driver face detection is left off, and startFaceDetection and stopFaceDetection
	 * skip their driver calls; faces then reach the caller through the same listener adapter.
	 */
	private boolean mIsMTKPreviewFaceBeautyStarted;
	/**
	 * When true and takePicture gets no post-view callback, it passes a shared empty post-view
	 * callback instead of null.
	 */
	private boolean mIsReviewEnabled;

	/** Auto focus move callback */
	AutoFocusMoveCallback mAutoFocusMoveCallback;
	/**
	 * Created once by setAutoFocusMoveCallback and reinstalled on the reopened driver by
	 * resumeCamera.
	 */
	private Camera.AutoFocusMoveCallback mAutoFocusMoveCallbackAdapter;

	/** Error callback */
	ErrorCallback mErrorCallback;
	/**
	 * Created once by setErrorCallback; resumeCamera attaches it to the reopened driver when it
	 * exists.
	 */
	private Camera.ErrorCallback mErrorCallbackAdapter;
	/**
	 * At most one of mPreviewSurface and mPreviewTexture is non-null: setPreviewTexture clears the
	 * surface and setPreviewDisplay clears the texture, and resumeCamera restores whichever
	 * remains.
	 */
	private SurfaceHolder mPreviewSurface;
	private ExternalOESTexture mPreviewTexture;
	/**
	 * Last location given to setLocation, replayed by resumeCamera through setLocation.
	 */
	private Location mLocation;

	/**
	 * Created lazily with new Handler() by setFlashMode or startDriverPreview on the calling
	 * thread, which must therefore have a Looper; the delayed flash runnable runs on that thread.
	 */
	Handler mHandler = null;
	/**
	 * Set once mSetFlashRunnable has applied a flash mode in the current preview session;
	 * stopDriverPreview clears it so the next preview start schedules the runnable again.
	 */
	boolean mIsFirstSetFlashRunPosted = false;
	/*package*/ boolean mIsSetFlashRunPosted = false;

	/**
	 * Applies the recorded flash mode about 500 ms after it is scheduled. It pushes the whole
	 * cache with setParameters, so other unpushed setter edits reach the driver at the same
	 * moment. The two early returns leave mIsSetFlashRunPosted set, so further schedules are
	 * refused until stopDriverPreview clears it; the normal path removes any queued copy of itself
	 * and clears the flag.
	 */
	final Runnable mSetFlashRunnable = new Runnable() {

		// Event handler
		@Override
		public void run() {
			
			// Log
			LOG.V("CameraController", "mSetFlashRunnable.run() - Set flash mode to " + mFlashMode);
			
			// Check parameters
			if (mSupportedFlashModes == null) {
				
				// Log
				LOG.W("CameraController", "mSetFlashRunnable.run() - Not support flash mode (" + mCameraType + "), do nothing");
				
				// Complete
				return;
			}
			
			// Check camera
			if (mCamera == null) {
				
				// Log
				LOG.W("CameraController", "mSetFlashRunnable.run() - Camera is already closed, do nothing");
				
				// Complete
				return;
			}
			
			// Set flash mode
            if(mCameraParameters != null && mFlashMode != null){                
                // mIsFirstSetFlashRunPosted is set only when a mode was actually applied; with a
                // null mode the runnable still clears the posted flag, so the next preview start
                // or torch request can schedule it again.
                mCameraParameters.setFlashMode(mFlashMode);
                mCamera.setParameters(mCameraParameters);         
                mIsFirstSetFlashRunPosted = true;
                LOG.W("CameraController", "mSetFlashRunnable.run() - mIsFirstSetFlashRunPosted = true; ");
            }
			
			
			// Remove callback
			if (mHandler != null) {
				mHandler.removeCallbacks(mSetFlashRunnable);
			}
			
			// Reset flag
			mIsSetFlashRunPosted = false;
		}
	};
	
	/**
	 * Built during field initialization, before the constructor body runs, so the reflective proxy
	 * exists before the camera is opened; setHtcCallback attaches it to the driver later.
	 */
	private HtcCallbackHandler mHtcCallbackHandler = new HtcCallbackHandler();
	/**
	 * Process-wide flag for the one-time sensor setup in openCamera; volatile because openCamera
	 * reads it before and inside a lock.
	 */
	private static volatile boolean m_IsSensorInfoReady;

	/**
	 * Bridges a platform callback interface, found by name through reflection, to this
	 * controller's listeners. A dynamic Proxy implements the interface with this handler, and the
	 * proxy is passed to the constructor of a second reflectively loaded class; that object is
	 * what setHtcCallback hands to the camera. If either class or the constructor is missing, the
	 * stack trace is printed and the instance stays null.
	 */
	private class HtcCallbackHandler implements InvocationHandler {

		private Object mProxy;
		private Object mInstance;
		
		/**
		 * Method names that invoke dispatches on; any other method called on the proxy returns
		 * null.
		 */
		final String WAPPERMETHOD = "OnReceive"; 
		final String WRAPPERMETHOD_CAPTURERESULT = "onCaptureResult";

		/**
		 * Null when isMTKPlatform() is true or reflection failed.
		 */
		public Object getInstance() {
			return mInstance;
		}
		
		public HtcCallbackHandler() {

			//only for HTC
			if (!DisplayDevice.isMTKPlatform()) {
				mProxy = getProxy();
				mInstance = createInstance(mProxy);
			}
		}
		
		/**
		 * Uses the interface's own class loader for the proxy; returns null when the interface
		 * class cannot be found.
		 */
		public Object getProxy() {
			Object result = null;
			
			try {
				Class<?> callbackClass = Class.forName("android.hardware.Camera$HtcCallback");
				Class<?>[] interfaceClass = {callbackClass};
				result = Proxy.newProxyInstance(callbackClass.getClassLoader(), interfaceClass, this);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		/**
		 * Looks up the constructor that takes the callback interface type and passes the proxy to
		 * it; any reflective failure leaves the result null.
		 */
		private Object createInstance(Object proxy){
			Object result = null;
			
			try {
				Class<?> htcHDKCallbackClass = Class.forName("android.hardware.HtcHDKCallback");
				Class<?> htcCallbackClass = Class.forName("android.hardware.Camera$HtcCallback");
				
				if (htcHDKCallbackClass != null) {
					result = htcHDKCallbackClass.getConstructor(htcCallbackClass).newInstance(proxy);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		/**
		 * Each branch forwards only when its listener is set, so events that arrive before
		 * setHtcCallbackReceiver or setHtcCaptureResultCallback are dropped. OnReceive expects
		 * three boxed Integers, which are unboxed into the listener's int parameters;
		 * onCaptureResult passes its two arguments on as CameraCharacteristics and CaptureResult.
		 * In both cases this controller is passed as the source.
		 */
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			if (WAPPERMETHOD.equals(method.getName())) {
				if (mHtcCallbackReceiver != null)
					mHtcCallbackReceiver.OnReceive((Integer)args[0], (Integer)args[1], (Integer)args[2], CameraController.this);
			} else if (WRAPPERMETHOD_CAPTURERESULT.equals(method.getName()))
			{
				if (mHtcCaptureResultCallback != null) {
					mHtcCaptureResultCallback.onCaptureResult((CameraCharacteristics)args[0], (CaptureResult)args[1], CameraController.this);
					LOG.V("CameraController","HtcCallbackHandler args0:",args[0]," args1:",args[1]);
				}
			}		
			return null;
		}
	}
	
	/**
	 * Listener for OnReceive events from the proxy, set by setHtcCallbackReceiver.
	 */
	private HtcCallbackReceiver mHtcCallbackReceiver;
	/**
	 * Listener for onCaptureResult events from the proxy, set by setHtcCaptureResultCallback.
	 */
	private CaptureResultCallback mHtcCaptureResultCallback;

	/**
	 * Last values given to the typed setters below; null means never set. resumeCamera reapplies
	 * each non-null one onto the reopened driver's parameters.
	 */
	private String mWhiteBalance;
	private String mFocusMode;
	private String mColorEffect;
	private String mAntibanding;
	private String mSceneMode;
	String mFlashMode;
	private Boolean mIsAutoExposureLocked;
	private Boolean mIsAutoWhiteBalanceLocked;
	private Integer mExposureCompensation;
	private Integer mJpegQuality;
	private List<Area> mMeteringAreas;
	private List<Area> mFocusAreas;
	Boolean mRecordingHint;
	private Range<Integer> mPreviewFpsRange;
	private Range<Integer> mManualFocusRange;
	private Boolean mVideoStabilization;
	private Integer mRotation;
	private Integer mZoom;
	
	/** Face detection */
	private final boolean mIsLiveFaceBeautySupported;
	/**
	 * The caller's face listener; the adapter reads it at each event, and close clears it.
	 */
	private FaceDetectionCallback mFaceDetectionListener;
	private Camera.FaceDetectionListener mFaceDetectionListenerAdapter;
	/**
	 * Requested face-detection state, set only when detection was actually started or left to face
	 * beauty; startDriverPreview and resumeCamera restart detection when it is true.
	 */
	private volatile boolean mIsFaceDetectionStarted;

	/**
	 * Supported lists as setSupportedList read them from the driver, except that a flash list
	 * holding only off is emptied; setters fall back to defaults for values not in these lists.
	 */
	private List<String> mSupportedFlashModes;
	/**
	 * Flash and focus modes the driver had selected when the controller was set up, used as
	 * fallbacks by setFlashMode and setFocusMode.
	 */
	private String mDefaultFlashMode;
	private List<String> mSupportedFocusModes;
	private String mDefaultFocusMode;
	private List<String> mSupportedWhiteBalance;
	private List<String> mSupportedSceneModes;
	private List<String> mSupportedEffects;
	private List<String> mSupportedAntibanding;

	/** Camera information */
	private final boolean mIsSmartSceneDetectSupported;
	/**
	 * Capability flags probed once in the constructor and never updated.
	 */
	private final boolean mIsOisSupported;
	private final boolean mIsVideoSlowMotionSupported;
	private final boolean mIsVideoStabilizationSupported;
	private final boolean mIsVideo720p60fpsSupported;
	private final boolean mIsVideo1080p60fpsSupported;
	private final boolean mIsVideoHDRSupported;
	private final boolean mIsPhotoHDRSupported;
	/**
	 * The references are final, but the Size objects are changed in place by the size setters;
	 * resumeCamera always reapplies the preview and picture sizes from them.
	 */
	private final Size mPreviewSize;
	private final Size mPictureSize;
	private final Size mJpegThumbnailSize;
	/**
	 * Filled lazily by the range getters; once set they are not refetched.
	 */
	private Range<Integer> mBrightnessRange;
	private Range<Integer> mContrastRange;
	private Range<Integer> mSaturationRange;
	private Range<Integer> mSharpnessRange;
	/**
	 * Filled lazily by the default getters; once set they are not refetched.
	 */
	private Integer mDefaultBrightness;
	private Integer mDefaultContrast;
	private Integer mDefaultSaturation;
	private Integer mDefaultSharpness;
	/**
	 * Set by setPictureSizeParameter; the next view-angle read refetches parameters once and
	 * clears it.
	 */
	private boolean mIsViewAngleChanged;
	/**
	 * Chosen once in the constructor by getDriverContiBurstSupportMode.
	 */
	private final ContiBurstSupportMode mContiBurstSupportMode;
	/**
	 * True only when the system shutter sound was disabled successfully, or unconditionally when
	 * isHtcDevice() is true.
	 */
	private boolean mCanDisableSystemShutterSound;

	/**
	 * Boxed flags. mAutoFocusSupported is set by setSupportedList; the dual-camera and
	 * continuous-picture flags stay null until their getters first run and cache a value.
	 */
	private Boolean mIsSmileFromFaceSupport;
	private Boolean mAutoFocusSupported;
	private Boolean mIsDualCameraSupported;
	private Boolean mIsPictureCAFSupported;
	/**
	 * Cached result of checkZoeSupportedInternal, computed once from the zoe-supported key.
	 */
	private SupportState zoeSupportedStatus;
	/**
	 * True while smile detection is started through reflection; startDriverPreview and
	 * startFaceDetection start it again when it is set.
	 */
	private boolean mIsMTKSmileEnabled;

	/**
	 * Last value given to setDisplayOrientation, reapplied by resumeCamera.
	 */
	private int mDisplayOrientation;

	/**
	 * Optional; when null the timer helpers do nothing.
	 */
	private TimerControllerBase mTimeoutController;
	
	/**
	 * Created once by takePicture and reused whenever review is enabled without a post-view
	 * callback.
	 */
	private Camera.PictureCallback mEmptyPostViewCallback;

	/**
	 * Set by setPictureSizeParameter and cleared by a successful doSetCameraParameters; tells the
	 * view-angle getters to push the cache before refetching it.
	 */
	private boolean mIsPictureSizeChanged;

	/**
	 * Plain value holder filled by getSettingsInfo; step is a float because the exposure
	 * compensation step can be fractional, while the other attributes use whole steps.
	 */
	public static class SettingInfo {
		private int min_value = 0;
		private int max_value = 0;
		private float step = 0;
		private int default_value = 0;
		private int current_value = 0;

		public int getMin() {
			return min_value;
		}

		public int getMax() {
			return max_value;
		}

		public void setMin(int value) {
			min_value = value;
		}

		public void setMax(int value) {
			max_value = value;
		}

		public void setStep(float value) {
			step = value;
		}

		public void setDefault(int value) {
			default_value = value;
		}

		public void setCurrent(int value) {
			current_value = value;
		}

		/**
		 * Example: min 0, max 25, step 5, default 5 and current 5 print as "min: 0, max: 25, step:
		 * 5.0, default: 5, current: 5".
		 */
		@Override
		public String toString() {

			String toString = "min: " + min_value;
			toString += ", max: " + max_value;
			toString += ", step: " + step;
			toString += ", default: " + default_value;
			toString += ", current: " + current_value;

			return toString;
		}
	}

	/**
	 * Registered with the driver in place of the caller's listener so faces arrive with this
	 * controller as the source; the caller's listener is read at each event, so
	 * setFaceDetectionListener can swap or clear it without registering again.
	 */
	private class FaceDetectionListenerAdapter implements FaceDetectionListener {

		@Override
		public void onFaceDetection(Face[] faces, Camera camera) {
			if (mFaceDetectionListener != null) {
				mFaceDetectionListener.onFaceDetection(faces, CameraController.this);
			}
		}
	}

	/**
	 * Reads each supported list from the cache once; a list may be null or empty, and the setters
	 * treat both as nothing supported. The flash list kept here is the object returned by the
	 * driver, so clearing it below changes the list that isSupported later checks.
	 */
	private void setSupportedList(){
		/** Get parameters */
		if (mCameraParameters == null) {
			LOG.E("CameraController", "setSupportedList() - mCameraParameters = null");
			return;
		}
	
		/** Set flash mode */
		mSupportedFlashModes = mCameraParameters.getSupportedFlashModes();
		if (mSupportedFlashModes == null || mSupportedFlashModes.size() == 0) {
			LOG.W("CameraController", "setSupportedList() - Not support flash mode (" + mCameraType + ")" + ((mSupportedFlashModes != null) ? ", Size: 0" : ""));
		}
		else {
			// A list whose only entry is off gives no usable flash: clearing it makes
			// supportFlashLight return false, while mDefaultFlashMode below still records the
			// driver's current mode.
			if(mSupportedFlashModes.size() == 1 && mSupportedFlashModes.get(0).equals("off")) {
				LOG.W("CameraController", "setSupportedList() - Not support flash mode (" + mCameraType + "), only off supported");
				mSupportedFlashModes.clear();
			}
		}

		/** Get default flash mode */
		mDefaultFlashMode = mCameraParameters.getFlashMode();
	
		/** Set auto focus */
		mSupportedFocusModes = mCameraParameters.getSupportedFocusModes();
		if (mSupportedFocusModes != null && mSupportedFocusModes.size() != 0) {
	
			/** Set AutoFocus unsupported for fixed & infinity mode  */
			if (mSupportedFocusModes.size() == 1 && mSupportedFocusModes.get(0).equals("fixed")) {
				LOG.V("CameraController", "setSupportedList() - mAutoFocusSupported is false");
				mAutoFocusSupported = false;
			}
			else
			if (mSupportedFocusModes.size() == 1 && mSupportedFocusModes.get(0).equals("infinity")) {
				LOG.V("CameraController", "setSupportedList() - mAutoFocusSupported is false");
				mAutoFocusSupported = false;
			}
			else
			{
				mAutoFocusSupported = true;
				LOG.V("CameraController", "setSupportedList() - mAutoFocusSupported is true");
			}
		} else {
			mAutoFocusSupported = false;
			LOG.E("CameraController", "setSupportedList() - SupportedList.FocusModes == null");
		}
		
		mDefaultFocusMode = mCameraParameters.getFocusMode();
	
		/** Set white balance */
		mSupportedWhiteBalance = mCameraParameters.getSupportedWhiteBalance();
		if (mSupportedWhiteBalance == null || mSupportedWhiteBalance.size() == 0)  {
			LOG.W("CameraController", "setSupportedList() - No supported white balance (" + mCameraType + ")");
		}

		/** Set color effect */
		mSupportedEffects = mCameraParameters.getSupportedColorEffects();
		if (mSupportedEffects == null || mSupportedEffects.size() == 0)  {
			LOG.W("CameraController", "setSupportedList() - No supported effects (" + mCameraType + ")");
		}

		/** Set antibanding */
		mSupportedAntibanding = mCameraParameters.getSupportedAntibanding();
		if (mSupportedAntibanding == null || mSupportedAntibanding.size() == 0) {
			LOG.W("CameraController", "setSupportedList() - No supported anti-banding (" + mCameraType + ")");
		}

		/** Set scene mode */
		mSupportedSceneModes = mCameraParameters.getSupportedSceneModes();
		if (mSupportedSceneModes == null || mSupportedSceneModes.size() == 0){
			LOG.W("CameraController", "setSupportedList() - No supported scene mode (" + mCameraType + ")");
		}
	}
	
	/**
	 * Exact match through List.indexOf, so the comparison uses equals and is case-sensitive; a
	 * null list supports nothing.
	 */
	private boolean isSupported(String value, List<String> supportedValues) {
		return ((supportedValues != null) && (supportedValues.indexOf(value) >= 0));
	}
	
	/**
	 * Value set by setSupportedList during construction.
	 */
	public boolean hasAutoFocus() {
		return mAutoFocusSupported;
	}

	public boolean isWhiteBalanceSupported(String value) {
		return isSupported(value, mSupportedWhiteBalance);
	}

	public boolean isSceneModeSupported(String value) {
		return isSupported(value, mSupportedSceneModes);
	}

	public boolean isColorEffectSupported(String value) {
		return isSupported(value, mSupportedEffects);
	}
	
	/**
	 * Returns the list object from the driver, or null.
	 */
	public List<String> getSupportedSceneModes(){
		return mSupportedSceneModes;
	}
	
	/**
	 * Returns null when no timeout controller was given. The camera activity is passed both as the
	 * dialog owner and as the next argument, and every timer shares mOperationTimeoutCallback.
	 */
	private Handle startTimeoutTimer(String name, long timeoutValue) {
		if (mTimeoutController != null) {
			HTCCamera dialogOwner = mTimeoutController.getCameraActivity();
			return mTimeoutController.startTimer(name, timeoutValue, mOperationTimeoutCallback, dialogOwner, dialogOwner);
		}
		else {
			return null;
		}
	}
	
	private void stopTimeoutTimer(Handle handle) {
		if (mTimeoutController != null) {
			mTimeoutController.stopTimer(handle);
		}
	}
	
	/**
	 * Guards operations that need a live driver: Suspended and Error are refused as well as
	 * Closed.
	 */
	private void throwIfNotReady() {
		if (mState != ControllerState.Ready) {
			throw new RuntimeException("Controller state is " + mState);
		}
	}
	
	/**
	 * Guards setters that only record values and edit the cache, so they still work while
	 * Suspended and are replayed on resume.
	 */
	private void throwIfClosed() {
		if (mState == ControllerState.Closed) {
			throw new RuntimeException("Controller state is closed");
		}
	}

	//================================================
	//	Private - Time out
	//================================================

	private final TimerControllerBase.TimerCallback mOperationTimeoutCallback = new CameraController$3(this);

	//================================================
	//	Public - Constant
	//================================================

	public static enum ContiBurstSupportMode {
		/**
		 * Chosen by getDriverContiBurstSupportMode: Take when the driver key reads take or when
		 * neither isMTKPlatform() nor isHtcDevice() is true, Auto otherwise.
		 */
		Auto,
		Take,
	}

	//================================================
	//	Public interfaces
	//================================================

	public static interface AutoFocusCallback {
		/**
		 * Every callback interface below except ShutterCallback passes this CameraController in
		 * place of the raw Camera, so listeners never need the driver object.
		 */
		void onAutoFocus(boolean success, CameraController controller);
	}

	public static interface AutoFocusMoveCallback {
		void onAutoFocusMoving(boolean start, CameraController controller);
	}

	public static interface ErrorCallback {
		void onError(int error, CameraController controller);
	}

	public static interface FaceDetectionCallback {
		void onFaceDetection(Face[] faces, CameraController controller);
	}

	public static interface PictureCallback {
		void onPictureTaken(byte[] data, CameraController controller);
	}

	public static interface PreviewFrameCallback {
		void onPreviewFrame(byte[] data, CameraController controller);
	}

	public static interface ShutterCallback {
		void onShutter();
	}

	public static interface HtcCallbackReceiver {
		/**
		 * type, ext1 and ext2 are the three Integer arguments of the proxied OnReceive call,
		 * passed on unchanged.
		 */
		void OnReceive(int type, int ext1, int ext2, CameraController controller);
	}

	public static interface CaptureResultCallback {
		void onCaptureResult(CameraCharacteristics characteristics, CaptureResult result, CameraController contorller);
	}

	//----------------------------------------------------------------
	// Initialize list
	//----------------------------------------------------------------

	// Flash
	public boolean supportFlashLight(){
		// False both for a missing list and for the list that setSupportedList emptied because off
		// was its only mode.
		return mSupportedFlashModes != null && mSupportedFlashModes.size() != 0;
	}

	/**
	 * Main cameras always report false. Others read face-beauty-supported when isMTKPlatform() is
	 * true and live-facebeauty-supported otherwise, and only the exact string true counts as
	 * support.
	 */
	private boolean supportLiveFaceBeauty() {
		boolean supported = false;

		if (mCameraType.isMainCamera()) {
			supported = false;
		}
		else {
			if (mCameraParameters == null){
				mCameraParameters = mCamera.getParameters();
			}

			if ("true".equals(DisplayDevice.isMTKPlatform() ? mCameraParameters.get("face-beauty-supported") : mCameraParameters.get("live-facebeauty-supported"))) {
				supported = true;
			}
			else {
				LOG.W("CameraController", "Live FaceBeauty is not supported.");
				supported = false;
			}
		}

		return supported;
	}

	/**
	 * Either an hdr entry in the scene-mode list or an hdr-supported value of true enables it.
	 */
	private boolean supportPhotoHDR() {
		boolean supported;

		if (isSceneModeSupported("hdr")) {
			supported = true;
		}
		else{
			if (mCameraParameters == null){
				mCameraParameters = mCamera.getParameters();
			}
			
			if("true".equals(mCameraParameters.get("hdr-supported"))){
				supported = true;
			}
			else{
				LOG.W("CameraController", "Photo HDR is not supported.");
				supported = false;
			}
		}

		return supported;
	}

	/**
	 * This probe and those that follow share a pattern: fetch the cache if it is null, then count
	 * only the exact string true as support, so a missing key gives null and therefore false.
	 */
	private boolean supportSlowMotion() {
		boolean supported;

		if (mCameraParameters == null){
			mCameraParameters = mCamera.getParameters();
		}

		if("true".equals(mCameraParameters.get("video-slow-motion-supported"))) {
			supported = true;
		}
		else {
			LOG.W("CameraController", "Video slow motion is not supported.");
			supported = false;
		}

		return supported;
	}

	/**
	 * Unlike the other probes, this key counts as supported only when it equals 1; true or any
	 * other value means unsupported.
	 */
	private boolean supportSmileFromFace() {

		if (mCameraParameters == null){
			mCameraParameters = mCamera.getParameters();
		}

		String smileSupport = mCameraParameters.get("smileinfo-byface-supported");
                LOG.W("CameraController", "smileinfo-byface-supported:" + smileSupport);
		boolean supported = "1".equals(smileSupport);

		return supported;
	}

	private boolean supportVideo720p60fps() {
		boolean supported;

		if (mCameraParameters == null){
			mCameraParameters = mCamera.getParameters();
		}

		if("true".equals(mCameraParameters.get("video-720p60fps-supported"))) {
			supported = true;
		}
		else{
			LOG.W("CameraController", "Video 720p 60fps is not supported.");
			supported = false;
		}

		return supported;
	}

	private boolean supportVideo1080p60fps() {
		boolean supported;

		if (mCameraParameters == null){
			mCameraParameters = mCamera.getParameters();
		}

		if("true".equals(mCameraParameters.get("video-1080p60fps-supported"))) {
			supported = true;
		}
		else{
			LOG.W("CameraController", "Video 1080p 60fps is not supported.");
			supported = false;
		}

		return supported;
	}

	private boolean supportVideoHDR() {
		boolean supported;

		if (mCameraParameters == null){
			mCameraParameters = mCamera.getParameters();
		}

		if ("true".equals(mCameraParameters.get("video-hdr-supported"))) {
			supported  = true;
		}
		else{
			LOG.W("CameraController", "Video HDR is not supported.");
			supported = false;
		}

		return supported;
	}

	/**
	 * The key here is spelled ois_support with an underscore, unlike the hyphenated keys read by
	 * the other probes.
	 */
	private boolean supportOis() {
		boolean supported;

		if (mCameraParameters == null){
			mCameraParameters = mCamera.getParameters();
		}

		if ("true".equals(mCameraParameters.get("ois_support"))) {
			supported = true;
		}
		else {
			LOG.W("CameraController", "OIS is not supported.");
			supported = false;
		}

		return supported;
	}

	private boolean supportVideoStabilization() {
		boolean supported;

		if (mCameraParameters == null){
			mCameraParameters = mCamera.getParameters();
		}

		if ("true".equals(mCameraParameters.get("video-stabilization-supported"))) {
			supported = true;
		} else {
			LOG.W("CameraController", "Video Stabilization is not supported.");
			supported = false;
		}

		return supported;
	}

	/**
	 * A cached SUPPORT is returned as it is. A front camera with any other cached value defers to
	 * the value the main camera stored in its feature file, defaulting to false, so a front driver
	 * reporting false while the main camera stored true gives SUPPORT. Other cameras return their
	 * cached value, and a null cache gives NOT_SUPPORT.
	 */
	public SupportState isZoeSupported() {
		if (zoeSupportedStatus != null) {
			if (zoeSupportedStatus == SupportState.SUPPORT) {
				return zoeSupportedStatus;
			} else if (mCameraType == CameraType.Front) {
				CameraFeatureFile featureFile = new CameraFeatureFile(CameraApplication.current(), CameraType.Main);
				String status = featureFile.getStringValue("zoe-supported", "false");
				return parseSupportedStatus(status);
			} else {
				return zoeSupportedStatus;
			}
		} else if (!mCameraType.isMainCamera() && zoeSupportedStatus == SupportState.SUPPORT) {
			return SupportState.NOT_READY;
		} else {
			return SupportState.NOT_SUPPORT;
		}
	}

	/**
	 * Runs once per controller because the status is cached. When isMTKPlatform() is false and the
	 * media library's ZOE_STORY constant equals Integer.MIN_VALUE, the driver's answer is replaced
	 * by false. The main camera writes the raw status string to its feature file so front
	 * controllers can read it through isZoeSupported.
	 */
	private void checkZoeSupportedInternal()
	{
		if (zoeSupportedStatus == null) {
			String status;

			if (mCameraParameters == null){
				mCameraParameters = mCamera.getParameters();
			}
			status = mCameraParameters.get("zoe-supported");

			if (!DisplayDevice.isMTKPlatform() && HtcMediaRecorderUtils.OutputFormat.ZOE_STORY == Integer.MIN_VALUE) {
				status = "false";
			}
			zoeSupportedStatus = parseSupportedStatus(status);

			if (mCameraType == CameraType.Main) {
				CameraFeatureFile featureFile = new CameraFeatureFile(CameraApplication.current(), CameraType.Main);
				featureFile.setStringValue("zoe-supported", status);
			}
		}
	}

	/**
	 * Examples: true gives SUPPORT, na gives NOT_READY, and false, null or any other text gives
	 * NOT_SUPPORT.
	 */
	private SupportState parseSupportedStatus(String status)
	{
		if ("true".equals(status)) {
			return SupportState.SUPPORT;
		} else if ("false".equals(status)) {
			return SupportState.NOT_SUPPORT;
		} else if ("na".equals(status)) {
			return SupportState.NOT_READY;
		} else {
			return SupportState.NOT_SUPPORT;
		}
	}

	public boolean isLiveFaceBeautySupported() {
		return mIsLiveFaceBeautySupported;
	}

	public boolean isSmartSceneDetectSupported() {
		return mIsSmartSceneDetectSupported;
	}

	public boolean isSmileFromFaceSupported(){
		return mIsSmileFromFaceSupport;
	}

	public boolean isOisSupported() {
		return mIsOisSupported;
	}

	public boolean isVideo720p60fpsSupported() {
		return mIsVideo720p60fpsSupported;
	}

	public boolean isVideo1080p60fpsSupported() {
		return mIsVideo1080p60fpsSupported;
	}

	public boolean isVideoHDRSupported() {
		return mIsVideoHDRSupported;
	}

	public boolean isVideoSlowMotionSupported() {
		return mIsVideoSlowMotionSupported;
	}

	public boolean isVideoStabilizationSupported() {
		return mIsVideoStabilizationSupported;
	}

	/**
	 * The recorded size is updated first, so it survives for resumeCamera even without a camera;
	 * the driver sees it only after doSetCameraParameters. The size is not checked against the
	 * supported list.
	 */
	public void setPreviewSizeParameter(final int width, final int height) {
		throwIfClosed();
		
		this.mPreviewSize.width = width;
		this.mPreviewSize.height = height;
		if (mCamera == null) {
			LOG.W("CameraController", "setPreviewSizeParameter() - No camera object");
		}
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			mCameraParameters.setPreviewSize(width, height);
		}
	}

	/**
	 * Refreshes the cache from the driver before fitting; see the three-argument overload.
	 */
	public void setPreviewFpsRange(int minFps, int maxFps) {
		setPreviewFpsRange(true, minFps, maxFps);
	}

	/**
	 * Picks the supported range that overlaps the request the most and clamps the request into it,
	 * or takes the widest supported range when nothing overlaps or the request is 0..0. The list
	 * is scanned from last to first and both maxima use a strict >, so ties go to the higher
	 * index. With refreshParameters true the cache is replaced first, dropping unpushed setter
	 * edits. mPreviewFpsRange is recorded for resumeCamera.
	 */
	public void setPreviewFpsRange(boolean refreshParameters, int minFps, int maxFps) {
		int maxFpsWidth = -1;
		int maxFitFpsRangeLen = -1;
		int fitFpsRangeIdx = -1;

		LOG.V("CameraController", "setPreviewFpsRange app request min:"+minFps+",max:"+maxFps);

		throwIfClosed();
		if (mCamera != null) {

			if (refreshParameters || mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}

			if (mCameraParameters != null) {
				final List<int[]> supportedPreviewFps = mCameraParameters.getSupportedPreviewFpsRange();
				if (supportedPreviewFps != null && supportedPreviewFps.size() > 0) {
					int maxFpsWidthIdx = supportedPreviewFps.size() - 1;
					for (int i = supportedPreviewFps.size() - 1; i >= 0; i--) {
						int supportedMin = supportedPreviewFps.get(i)[0];
						int supportedMax = supportedPreviewFps.get(i)[1];
						int width = supportedMax - supportedMin;
						int fitLen = -1;
						if (width > maxFpsWidth) {
							maxFpsWidth = width;
							maxFpsWidthIdx = i;
						}

						//is overlapped or not
						if ( (minFps >= supportedMin && minFps<=supportedMax) ||
								(maxFps >= supportedMin && maxFps<= supportedMax) ||
								(minFps < supportedMin && maxFps>supportedMax) ) {

							fitLen = Math.min(maxFps,supportedMax) - Math.max(minFps,supportedMin);
							if (fitLen > maxFitFpsRangeLen) {
								maxFitFpsRangeLen = fitLen;
								fitFpsRangeIdx = i;
							}
						}
						LOG.V("CameraController", "SupportedPreviewFpsRange Idx "+i+":"+supportedMin+","+supportedMax +",fitIndex:"+fitFpsRangeIdx);
					} //supportedPreviewFps to compare
					// Clamping into the fit: for index 1 above, min = max(min(24000, 30000), 7000)
					// = 24000 and max = min(max(30000, 7000), 30000) = 30000, giving 24000..30000.
					// A 0..0 request skips this and takes the widest range, 7000..30000 in the
					// same list.
					if (fitFpsRangeIdx >= 0 && (minFps !=0 || maxFps !=0) ) { //clamp requested range into the best fitting supported range
						int minFitIdx = Math.max(Math.min(minFps, supportedPreviewFps.get(fitFpsRangeIdx)[1]), supportedPreviewFps.get(fitFpsRangeIdx)[0]);
						int maxFitIdx = Math.min(Math.max(maxFps, supportedPreviewFps.get(fitFpsRangeIdx)[0]), supportedPreviewFps.get(fitFpsRangeIdx)[1]);
						mPreviewFpsRange = new Range<>(minFitIdx, maxFitIdx);
					} else {
						mPreviewFpsRange = new Range<>(supportedPreviewFps.get(maxFpsWidthIdx)[0], supportedPreviewFps.get(maxFpsWidthIdx)[1]);
					}
					try {
						LOG.W("CameraController", "setPreviewFpsRange(" + mCameraType + ") - min:" +
								String.valueOf(mPreviewFpsRange.minimum) + ",max:" + String.valueOf(mPreviewFpsRange.maximum));
						// Exceptions from Parameters are only logged; mPreviewFpsRange keeps the
						// chosen range either way.
						mCameraParameters.setPreviewFpsRange(mPreviewFpsRange.minimum, mPreviewFpsRange.maximum);
					}
					catch (Exception e) {
						LOG.E("CameraController", "setPreviewFpsRange(" + mCameraType + ") - exception:" + e);
					}
				} else {
					LOG.W("CameraController", "getSupportedPreviewFpsRange null or zero size");
				}
			}
		}
	}

	/**
	 * Without autofocus the call returns before the state check and records nothing, so a later
	 * resume has no focus areas to restore. The list is stored by reference.
	 */
	public final void setFocusAreas(List<Area> areas) {
		
		// Check parameters
		if (!this.hasAutoFocus()) {
			return;
		}
		
		// Check state
		throwIfClosed();
		
		// Update camera parameter
		this.mFocusAreas = areas;
		if (mCamera == null) {
			LOG.W("CameraController", "setFocusAreas() - No camera object");
		}
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			mCameraParameters.setFocusAreas(areas);
		}
	}
	
	/**
	 * Metering areas are recorded without any capability check, unlike focus areas.
	 */
	public final void setMeteringAreas(List<Area> areas) {
		
		// Check state
		throwIfClosed();
		
		// Update camera parameter
		this.mMeteringAreas = areas;
		if (mCamera == null) {
			LOG.W("CameraController", "setMeteringAreas() - No camera object");
		}
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			mCameraParameters.setMeteringAreas(areas);
		}
	}

	/**
	 * An unsupported mode is replaced by the driver's initial mode; e.g. with [auto,
	 * continuous-picture] and default auto, a request for macro stores auto. When the mode is not
	 * supported and no default exists, nothing changes. mFocusMode is recorded even without a
	 * camera.
	 */
	public void setFocusMode(String focusMode) {
		
		// Check state
		throwIfClosed();
		
		// Log
		LOG.V("CameraController", "setFocusMode(", focusMode, ")");
		
		// Get final focus mode to set
		String focusModeToSet;
		if ((mSupportedFocusModes != null) && (mSupportedFocusModes.contains(focusMode))) {
			focusModeToSet = focusMode;
		}
		else if (mDefaultFocusMode != null) {
			
			// Log
			LOG.W("CameraController", "setFocusMode() - Not supported focus mode");
			
			focusModeToSet = mDefaultFocusMode;
		}
		else {
			
			// Log
			LOG.W("CameraController", "setFocusMode() - No supported focus mode");
			
			// Complete
			return;
		}
		
		// Update camera parameter
		mFocusMode = focusModeToSet;
		if (mCamera == null) {
			LOG.W("CameraController", "setFocusMode() - No camera object");
		}
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			mCameraParameters.setFocusMode(mFocusMode);
		}
	}

	/**
	 * Reads dual-camera-supported once and caches the answer; only the exact string true counts.
	 */
	public final boolean isDualCameraSupported() {

		// Get support status
		if (mIsDualCameraSupported == null) {

			String dualCameraSupported = getStringCameraParameter("dual-camera-supported");

			if ("true".equals(dualCameraSupported)) {
				mIsDualCameraSupported = true;
			}
			else {
				mIsDualCameraSupported = false;
			}
		}

		// Complete
		return mIsDualCameraSupported;
	}

	/**
	 * Cached on the first call, from the focus-mode list read at setup.
	 */
	public final boolean isPictureCAFSupported() {

		// Get support status
		if (mIsPictureCAFSupported == null) {
			if (mSupportedFocusModes != null) {
				mIsPictureCAFSupported = mSupportedFocusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			else {
				mIsPictureCAFSupported = false;
			}
		}

		// Complete
		return mIsPictureCAFSupported;
	}

	/**
	 * Besides the picture size, picks a thumbnail size from the supported thumbnail list through
	 * ImageUtility.findNearestSize and sets both view-angle flags, so the next view-angle read
	 * pushes the cache and refetches it. Without a camera only the recorded size changes and the
	 * flags stay as they were.
	 */
	public void setPictureSizeParameter(int width, int height) {
		throwIfClosed();
		
		this.mPictureSize.width = width;
		this.mPictureSize.height = height;
		
		// Update camera parameter
		if (mCamera == null) {
			
			// Log
			LOG.W("CameraController", "setPictureSizeParameter() - No camera object");
		}
		else {
			
			// Log
			LOG.V("CameraController", "setPictureSizeParameter() - Picture size : ", width, " x ", height);
			
			// Get camera parameters
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			
			// Setup picture size
			mCameraParameters.setPictureSize(width, height);
			
			// Setup thumbnail size
			List<Camera.Size> supportedVideoSizes = mCameraParameters.getSupportedJpegThumbnailSizes();
			// The local is named for video sizes but holds the supported JPEG thumbnail sizes.
			Camera.Size suitableSize = ImageUtility.findNearestSize(width, height, supportedVideoSizes, null);
			if (suitableSize != null) {
				
				// Log
				LOG.V("CameraController", "setPictureSizeParameter() - Thumbnail image size : ", suitableSize.width, " x ", suitableSize.height);
				
				// Update camera parameters
				mCameraParameters.setJpegThumbnailSize(suitableSize.width, suitableSize.height);

				// MTK specific code
				if (DisplayDevice.isMTKPlatform()) {
					// Thumbnail quality 60 is set only on isMTKPlatform() platforms, and only when
					// a thumbnail size was found.
					mCameraParameters.setJpegThumbnailQuality(60);
				}
			}
			else {
				
				// Log
				LOG.E("CameraController", "setPictureSizeParameter() - Cannot find suitable thumbnail image size");
			}

			mIsPictureSizeChanged = true;
			mIsViewAngleChanged = true;
		}
	}

	/**
	 * Accepts only an exact width and height match from the supported thumbnail list; e.g. with
	 * 160x120 and 320x240 supported, 160x120 is applied and 200x150 logs and returns. The recorded
	 * mJpegThumbnailSize is updated before the check, even when the size is rejected.
	 */
	public void setJpegThumbnailSize(int width, int height){
		throwIfClosed();
		
		this.mJpegThumbnailSize.width = width;
		this.mJpegThumbnailSize.height = height;
		if (mCamera != null) {

			LOG.V("CameraController", "setJpegThumbnailSize() - ", width, " x ", height);

			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}

			/** Get supported sizes */
			List<Camera.Size> supportedSizes = mCameraParameters.getSupportedJpegThumbnailSizes();

			/** Check size */
			boolean sizeMayBeValid = false;
			for (int index = supportedSizes.size() - 1; index >= 0; index--) {
				Camera.Size supportedSize = supportedSizes.get(index);
				if ((supportedSize.width == width) && (supportedSize.height == height)) {
					sizeMayBeValid = true;
					break;
				}
			}
			if (!sizeMayBeValid) {
				LOG.E("CameraController", "setJpegThumbnailSize() - Size is unsupported");
				return;
			}

			/** Update camera parameters */
			mCameraParameters.setJpegThumbnailSize(width, height);
		}
		else {
			LOG.W("CameraController", "setJpegThumbnailSize() - No camera object");
		}
	}

	/**
	 * Passed through without a range check; the value is recorded for resumeCamera.
	 */
	public void setJpegQuality(int quality){
		throwIfClosed();
		
		this.mJpegQuality = quality;
		if (mCamera == null) {
			
			// Log
			LOG.W("CameraController", "setJpegQuality() - No camera object");
		}
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			mCameraParameters.setJpegQuality(quality);
		}
	}

	public void setRotation(int rotation){
		throwIfClosed();
		
		this.mRotation = rotation;
		if (mCamera == null) {

			// Log
			LOG.W("CameraController", "setRotation() - No camera object");
		}
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			mCameraParameters.setRotation(rotation);
		}
	}

	/**
	 * GPS data is removed first, so a null location, or one at exactly 0,0, leaves the next photo
	 * without coordinates rather than with old ones. Otherwise latitude, longitude, the
	 * upper-cased provider name (gps becomes GPS), the altitude (0 when absent) and the time are
	 * set.
	 */
	public void setLocation(Location loc) {
		throwIfClosed();
		
		this.mLocation = loc;
		if (mCamera == null) {

			// Log
			LOG.W("CameraController", "setLocation() - No camera object");
		}
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			mCameraParameters.removeGpsData();
			if (loc == null){
				LOG.V("CameraController", "not add gps location on photo - loc = null");
				return;
			}
			else
			{
				final double lat = loc.getLatitude();
				final double lon = loc.getLongitude();
				boolean hasLatLon = (lat != 0.0d) || (lon != 0.0d);

				if(hasLatLon)
				{
					mCameraParameters.setGpsLatitude(lat);
					mCameraParameters.setGpsLongitude(lon);
					mCameraParameters.setGpsProcessingMethod(loc.getProvider().toUpperCase());
					if (loc.hasAltitude()) {
						mCameraParameters.setGpsAltitude(loc.getAltitude());
					}else{
						// No altitude information, use 0
						mCameraParameters.setGpsAltitude(0);
					}
					if (loc.getTime() != 0) {
						// Location.getTime() is UTC in milliseconds.
						// gps-timestamp is UTC in seconds.
						LOG.V("CameraController", "Location.getTime():" + loc.getTime());
						// Location time is in milliseconds and the GPS timestamp in seconds,
						// truncated: 12345678 ms gives 12345 s. A time of 0 sets no timestamp.
						long utcTimeSeconds = loc.getTime() / 1000;
						LOG.V("CameraController", "utcTimeSeconds:" + utcTimeSeconds);
						mCameraParameters.setGpsTimestamp(utcTimeSeconds);
					}
					LOG.V("CameraController", "add gps location on photo");
				}else{
					LOG.V("CameraController", "not add gps location on photo - hasLatLon = false");
				}
			}
		}
	}


	/**
	 * Null or unsupported values fall back to WHITE_BALANCE_AUTO; a missing list is only logged
	 * and does not stop the call.
	 */
	public void setWhiteBalance(String whiteBalance) {
		throwIfClosed();
		
		/** Get final white balance to set */
		if (mSupportedWhiteBalance == null) {
			LOG.E("CameraController", "setWhiteBalance() - No supported white balance");
		}
		
		if ((whiteBalance == null) || (!isSupported(whiteBalance, mSupportedWhiteBalance))) {
			whiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
		}
		
		/** Update camera parameter */
		mWhiteBalance = whiteBalance;
		if (mCamera == null) {
			
			// Log
			LOG.W("CameraController", "setWhiteBalance() - No camera object");
		}
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			mCameraParameters.setWhiteBalance(mWhiteBalance);
		}
	}
	
	/**
	 * Writes the raw focus key straight into the cache. Unlike setCameraParameter it does not
	 * record the pair in mModifiedParameters, so resumeCamera does not replay it, and the value is
	 * not checked against getManualFocusRange.
	 */
	public void setManualFocus(int value) {
		throwIfClosed();
				
		if(mCameraParameters == null)
			mCameraParameters = mCamera.getParameters();
		mCameraParameters.set("focus", value);		
	}

	/**
	 * An invalid mode falls back to the setup default or, without one, returns with nothing
	 * changed. Non-torch modes go into the cache. Torch is not written directly until the first
	 * flash run of this preview session has happened: before the driver preview starts it is left
	 * for startDriverPreview to schedule, and during preview it is scheduled once through
	 * mSetFlashRunnable 500 ms later. After that first run, torch goes straight into the cache.
	 */
	public void setFlashMode(String flashMode) {
		throwIfClosed();

		/** Get supported flash list */
		if (mSupportedFlashModes == null) {
			
			// Log
			LOG.E("CameraController", "setFlashMode() - No supported flash mode");
		}

		// The default is used without checking it against the list; e.g. a torch request on a
		// camera whose list was emptied is replaced by the mode recorded at setup.
		if ((flashMode == null) || (!isSupported(flashMode, mSupportedFlashModes))) {
			if (mDefaultFlashMode != null) {
				flashMode = mDefaultFlashMode;
			}
			else {
				LOG.W("CameraController", "setFlashMode() - Flash is not supported");
				return;
			}
		}
		
		mFlashMode = flashMode;
		if (mCamera == null) {
			
			// Log
			LOG.W("CameraController", "setFlashMode() - No camera object");
		}else if(!mIsDriverPreviewStarted && Parameters.FLASH_MODE_TORCH.equals(flashMode)){
		    LOG.W("CameraController", "setFlashMode() - Set to torch before starting preview, apply flash parameter later");
		}
		else if(Parameters.FLASH_MODE_TORCH.equals(flashMode) && mIsFirstSetFlashRunPosted != true){        
		    // Apply torch later through mSetFlashRunnable
		    if(mHandler == null){
		        mHandler = new Handler();
		    }
		    // mIsSetFlashRunPosted keeps repeated torch requests from queuing more than one run.
		    if(mHandler != null && !mIsSetFlashRunPosted){   
		        mIsSetFlashRunPosted = true;
		        mHandler.postDelayed(mSetFlashRunnable, 500L);
		        LOG.V("CameraController", "setFlashMode() - postDelayed mSetFlashRunnable");
		    }
		}                
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			mCameraParameters.setFlashMode(mFlashMode);

		}
	}

	/**
	 * Unsupported modes fall back to SCENE_MODE_AUTO, except when sceneMode is the same String
	 * object as the burst or zoe literal, since those two are compared with != rather than equals;
	 * such values go into the cache without a list check.
	 */
	public void setSceneMode(String sceneMode) {
		throwIfClosed();
		/** Get supported scene modes */
		String sceneModeToSet = sceneMode;
		if (mSupportedSceneModes == null) {
			// Log
			LOG.E("CameraController", "setSceneMode() - No supported scene mode");
		}

		if (sceneMode == null || (!isSupported(sceneMode, mSupportedSceneModes) && sceneMode != "burst" && sceneMode != "zoe")) {
			sceneModeToSet = Parameters.SCENE_MODE_AUTO;
		}

		mSceneMode = sceneModeToSet;
		if (mCamera == null) {
			
			// Log
			LOG.W("CameraController", "setSceneMode() - No camera object");
		}
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}

			mCameraParameters.setSceneMode(sceneModeToSet);
		}
	}

	public String getSceneMode() {
		return mSceneMode;
	}

	/**
	 * Null or unsupported effects become EFFECT_NONE.
	 */
	public void setColorEffect(String effects) {
		throwIfClosed();
		
		/** Get supported effect modes */
		if (mSupportedEffects == null) {
			
			// Log
			LOG.E("CameraController", "setColorEffect() - No supported effects");
		}
		
		if ((effects == null) || (!isSupported(effects, mSupportedEffects))) {
			effects = Parameters.EFFECT_NONE;
		}
		
		mColorEffect = effects;
		if (mCamera == null) {
			
			// Log
			LOG.W("CameraController", "setColorEffect() - No camera object");
		}
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			mCameraParameters.setColorEffect(mColorEffect);
		}
	}

	/**
	 * Null or unsupported values become ANTIBANDING_AUTO.
	 */
	public void setAntibanding(String antibanding) {
		throwIfClosed();
		
		/** Get supported anti-banding modes */
		if (mSupportedAntibanding == null) {
			
			// Log
			LOG.E("CameraController", "setAntibanding() - No supported anti-banding");
		}
		
		if ((antibanding == null) || (!isSupported(antibanding, mSupportedAntibanding))) {
			antibanding = Parameters.ANTIBANDING_AUTO;
		}
		
		mAntibanding = antibanding;
		if (mCamera != null) {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			mCameraParameters.setAntibanding(mAntibanding);
		}
		else {
			
			// Log
			LOG.W("CameraController", "setAntibanding() - No camera object");
		}
	}

	/**
	 * Reads from the cache, fetching it first when it is null, which needs an open camera.
	 */
	public final List<Camera.Size> getSupportedPictureSizes() {

		// Get camera parameters
		if (mCameraParameters == null) {
			mCameraParameters = mCamera.getParameters();
		}
		
		return mCameraParameters.getSupportedPictureSizes();
	}

	public final List<Camera.Size> getSupportedPreviewSizes() {

		if (mCameraParameters == null) {
			mCameraParameters = mCamera.getParameters();
		}

		return mCameraParameters.getSupportedPreviewSizes();
	}

	/**
	 * Falls back to the preview sizes when the driver reports no separate video sizes.
	 */
	public final List<Camera.Size> getSupportedVideoSizes() {
		if (mCameraParameters == null) {
			mCameraParameters = mCamera.getParameters();
		}
		
		List<Camera.Size>videoSizes = null;
	    if (mCameraParameters != null) {
	        LOG.V("CameraController", "supportedVideoSize:"+mCameraParameters.getSupportedVideoSizes());
	    }

	    if (mCameraParameters.getSupportedVideoSizes() == null) {
	        LOG.V("CameraController", "supportedVideoSize is null, getSupportedPreviewSizes instead.");
	        videoSizes = getSupportedPreviewSizes();
	    } else{
	        videoSizes = mCameraParameters.getSupportedVideoSizes();
	    }
	    return videoSizes;
	}
	//================================================
	//	Public - Set/get camera parameters
	//================================================

	public final void setAutoFocusMoveCallback(AutoFocusMoveCallback callback) {
		
		// Update field
		this.mAutoFocusMoveCallback = callback;
		
		// Update callback adapter
		if (this.mAutoFocusMoveCallbackAdapter == null) {
			
			// Setup callback
			this.mAutoFocusMoveCallbackAdapter = new CameraController$2(this);
		}
		
		// Set auto focus move callback to camera object
		if (mCamera != null) {
			try {
				// No state check: the callback is recorded even while suspended, and resumeCamera
				// reinstalls it. Driver failures are logged and the recorded callback is kept.
				mCamera.setAutoFocusMoveCallback(mAutoFocusMoveCallbackAdapter);
			} catch (Exception e) {
				LOG.E("CameraController", "setAutoFocusMoveCallback failed!!",e);
			}
			
		}
	}

	/**
	 * Returns true only when the lock went into the cache; false when no camera exists or the
	 * driver lacks support. The requested value is recorded in every case, and resumeCamera
	 * applies it without the support check.
	 */
	public final boolean setAutoExposureLock(boolean lock) {
		throwIfClosed();
		
		/** Log */
		LOG.V("CameraController", "setAutoExposureLock(" + lock + ")");
		
		/** Set auto exposure lock */
		mIsAutoExposureLocked = lock;
		if (mCamera == null) {
			
			// Log
			LOG.W("CameraController", "setAutoExposureLock() - No camera object");
			
			return false;
		}
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			if (mCameraParameters.isAutoExposureLockSupported()) {
				mCameraParameters.setAutoExposureLock(lock);
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	/**
	 * Same contract as setAutoExposureLock, for the white-balance lock.
	 */
	public final boolean setAutoWhiteBalanceLock(boolean lock) {
		throwIfClosed();
		
		/** Log */
		LOG.V("CameraController", "setAutoWhiteBalanceLock(" + lock + ")");
		
		/** Set auto white balance lock */
		mIsAutoWhiteBalanceLocked = lock;
		if (mCamera == null) {
			
			// Log
			LOG.W("CameraController", "setAutoWhiteBalanceLock() - No camera object");
			
			return false;
		}
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			if (mCameraParameters.isAutoWhiteBalanceLockSupported()) {
				mCameraParameters.setAutoWhiteBalanceLock(lock);
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	/**
	 * No range check; getMinExposureCompensation and getMaxExposureCompensation give the valid
	 * bounds.
	 */
	public void setExposureCompensation(int value) {
		throwIfClosed();
		
		/** Set exposure compensation */
		this.mExposureCompensation = value;
		if (mCamera == null) {
			
			// Log
			LOG.W("CameraController", "setExposureCompensation() - No camera object");
		}
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			mCameraParameters.setExposureCompensation(value);
		}
	}
	
	/**
	 * The recorded hint also decides whether takePicture clears the preview-requested flag.
	 */
	public final void setRecordingHint(boolean hint) {
		throwIfClosed();
		
		/** Set recording hint */
		this.mRecordingHint = hint;
		if (mCamera == null) {
			
			// Log
			LOG.W("CameraController", "setRecordingHint() - No camera object");
		}
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			mCameraParameters.setRecordingHint(hint);
		}
	}
	
	/**
	 * Raw write for keys without a typed setter. The pair is recorded in mModifiedParameters even
	 * without a camera, so it is applied on resume; a null key is ignored, and a null value is
	 * rejected by the Hashtable.
	 */
	public void setCameraParameter(String key, String value) {
		throwIfClosed();
		
		if (key != null) {
			mModifiedParameters.put(key, value);
			if (mCamera == null) {
				
				// Log
				LOG.W("CameraController", "setCameraParameter() - No camera object");
			}
			else {
				if (mCameraParameters == null) {
					mCameraParameters = mCamera.getParameters();
				}
				mCameraParameters.set(key, value);
			}
		}
	}
	
	/**
	 * Int overload; resumeCamera replays these values through the int form of Parameters.set.
	 */
	public void setCameraParameter(String key, int value) {
		throwIfClosed();
		
		if (key != null) {
			mModifiedParameters.put(key, value);
			if (mCamera == null) {
				
				// Log
				LOG.W("CameraController", "setCameraParameter() - No camera object");
			}
			else {
				if (mCameraParameters == null) {
					mCameraParameters = mCamera.getParameters();
				}
				mCameraParameters.set(key, value);
			}
		}
	}
	
	/**
	 * Reads the cache, which may hold unpushed edits, rather than the driver's current state;
	 * returns null for a missing key.
	 */
	public final String getStringCameraParameter(String key) {
		
		/** Update camera parameter */
		if (mCameraParameters == null) {
			mCameraParameters = mCamera.getParameters();
		}
		
		/** Get camera value */
		return mCameraParameters.get(key);
	}
	
	/**
	 * Parameters.getInt parses the string value, so a missing or non-numeric key makes it throw;
	 * the range and default getters rely on that to move to their fallbacks.
	 */
	public final int getIntCameraParameter(String key) {
		
		/** Update camera parameter */
		if (mCameraParameters == null) {
			mCameraParameters = mCamera.getParameters();
		}
		
		/** Get camera value */
		return mCameraParameters.getInt(key);
	}

	/**
	 * Parses a comma-separated list of WxH pairs; e.g. 640x480,abc,320xQ,1280x720 gives 640x480
	 * and 1280x720, since entries without an x or with non-numeric parts are skipped. A missing
	 * key gives null and an all-malformed value an empty list. Camera.Size is an inner class of
	 * Camera, so creating one needs mCamera to be non-null.
	 */
	public final List<Camera.Size> getSizeListCameraParameter(String key) {

		if (mCameraParameters == null) {
			mCameraParameters = mCamera.getParameters();
		}

		String str = mCameraParameters.get(key);
		if (null == str) return null;

		// Parse "WxH,WxH,..." list, skipping malformed entries
		String[] pair = str.split(",");
		List<Camera.Size> sizeList = new ArrayList<Camera.Size>();
		for (int i = 0; i < pair.length; ++i) {
			String pos = pair[i];
			int position = pos.indexOf('x');
			if ((position >= 0)) {
				String w = pos.substring(0, position);
				String h = pos.substring(position + 1);
				try {
					sizeList.add(mCamera.new Size(Integer.parseInt(w), Integer.parseInt(h)));
				} catch (NumberFormatException ex) {}
			}
		}
		return sizeList;
	}

	/**
	 * Without support found at construction it does nothing, not even record the value; otherwise
	 * it writes the raw video-stabilization key as true or false.
	 */
	public void setVideoStabilization(boolean toggle) {
		throwIfClosed();
		
		if (this.isVideoStabilizationSupported()) {
			
			/** Set video stabilization */
			mVideoStabilization = toggle;
			if (mCamera == null) {
				
				// Log
				LOG.W("CameraController", "setVideoStabilization() - No camera object");
			}
			else {
				if (mCameraParameters == null) {
					mCameraParameters = mCamera.getParameters();
				}
				mCameraParameters.set("video-stabilization", (toggle ? "true" : "false"));
				
				// Log
				LOG.V("CameraController", "setVideoStabilization (" + ((toggle) ? "true" : "false") + ")");
			}
		}
	}
	
	public final void setZoom(int value) {
		throwIfClosed();
		
		this.mZoom = value;
		if (mCamera == null) {
			
			// Log
			LOG.W("CameraController", "setZoom() - No camera object");
		}
		else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}
			mCameraParameters.setZoom(value);
		}
	}

	// ++ Live FaceBeauty
	public void setGpuEffectType(String effectName) {
		// Written through setCameraParameter, so the GPU-effect key is replayed on resume.
		setCameraParameter("GPU-effect", effectName);
	}

	/**
	 * Accepts only keys that are the same String object as the GE-param0 or GE-param1 literal,
	 * since == is used; anything else returns false and writes nothing. The chosen key's flag is
	 * stored, then GE-param3 gets both flags plus the preview size and the key gets orientation,
	 * APType and the preview size; e.g. GE-param0 on, GE-param1 off, 90, 2, 1920x1080 writes
	 * GE-param3 = 1,0,1920,1080 and GE-param0 = 90,2,1920,1080.
	 */
	public boolean setGEParam(String key, int orientation, int APType, int previewWidth, int previewHeight, boolean featureOnOff) {
		boolean success = false;

		if (key == "GE-param0" || key == "GE-param1") {
			if (key == "GE-param0") {
				if (featureOnOff) {
					mInjectParam0 = 1;
				} else {
					mInjectParam0 = 0;
				}
			} else if (key == "GE-param1") {
				if (featureOnOff) {
					mInjectParam1 = 1;
				} else {
					mInjectParam1 = 0;
				}
			}

			LOG.V("CameraController", "setGEParam ( " + key + " , " + orientation + " , " + APType + " , " + previewWidth + " , " + previewHeight + " , " + featureOnOff + " )");
			setCameraParameter("GE-param3", mInjectParam0 + "," + mInjectParam1 + "," + previewWidth + "," + previewHeight);
			setCameraParameter(key, orientation + "," + APType + "," + previewWidth + "," + previewHeight);
			success = true;
		}

		return success;
	}
	// -- Live FaceBeauty

	//================================================
	//	Public - Get camera parameters
	//================================================

	public Camera.Size getPreviewSizeParameter() {
		// Reads the cache, so it reflects setPreviewSizeParameter before any push.
		return mCameraParameters.getPreviewSize();
	}

	public final int getPreviewFormat() {
		return mCameraParameters.getPreviewFormat();
	}

	/**
	 * View angles follow the picture size the driver has applied. After setPictureSizeParameter
	 * the cache is pushed when that size is not yet pushed, then refetched once; if the size was
	 * already pushed, only the refetch runs and drops any cache edits made since.
	 */
	public final float getHorizontalViewAngle() {

		if (mIsViewAngleChanged) {

			/** Picture size may be changed, set camera parameters to update them */
			if (mIsPictureSizeChanged) {
				doSetCameraParameters();
			}

			/** Update camera parameters */
			mCameraParameters = mCamera.getParameters();
			mIsViewAngleChanged = false;
		}

		/** Return horizontal view angle */
		return mCameraParameters.getHorizontalViewAngle();
	}

	/**
	 * Same refresh rule as getHorizontalViewAngle; whichever getter runs first clears
	 * mIsViewAngleChanged for both.
	 */
	public final float getVerticalViewAngle() {

		if (mIsViewAngleChanged) {

			/** Picture size may be changed, set camera parameters to update them */
			if (mIsPictureSizeChanged) {
				doSetCameraParameters();
			}

			/** Update camera parameters */
			this.mCameraParameters = mCamera.getParameters();
			mIsViewAngleChanged = false;
		}

		/** Return vertical view angle */
		return mCameraParameters.getVerticalViewAngle();
	}

	/**
	 * Brightness uses the exposure compensation bounds; e.g. a driver reporting -12..12 gives that
	 * range, and any failure also gives -12..12. The result is cached for the controller's
	 * lifetime.
	 */
	public Range<Integer> getBrightnessRange() {
		if (mBrightnessRange == null) {
			try {
				mBrightnessRange = new Range<>(getMinExposureCompensation(), getMaxExposureCompensation());
			}
			catch (Throwable e) {
				LOG.E("CameraController", "getBrightnessRange() - Cannot get brightness range, use default (-12, 12)", e);
				mBrightnessRange = new Range<>(-12, 12);
			}
		}
		return mBrightnessRange;
	}

	/**
	 * Tries contrast-min/contrast-max, then min-contrast/max-contrast, then falls back to 0..10,
	 * caching whichever result is reached. The error log carries the exception from the first
	 * attempt.
	 */
	public Range<Integer> getContrastRange() {
		if (mContrastRange == null) {
			Throwable throwable;
			try {
				mContrastRange = new Range<>(getIntCameraParameter("contrast-min"), getIntCameraParameter("contrast-max"));
				return mContrastRange;
			} catch (Throwable exception) {
				throwable = exception;
			}
			LOG.V("CameraController", "getContrastRange() - try new parameters");
			try {
				mContrastRange = new Range<>(getIntCameraParameter("min-contrast"), getIntCameraParameter("max-contrast"));
				return mContrastRange;
			} catch (Throwable e) {
				LOG.E("CameraController", "getContrastRange() - Cannot get contrast range, use default (0, 10)", throwable);
				mContrastRange = new Range<>(0, 10);
			}
		}
		return mContrastRange;
	}

	/**
	 * Same two key schemes as getContrastRange, for saturation, with 0..10 as the fallback.
	 */
	public Range<Integer> getSaturationRange() {
		if (mSaturationRange == null) {
			Throwable throwable;
			try {
				mSaturationRange = new Range<>(getIntCameraParameter("saturation-min"), getIntCameraParameter("saturation-max"));
				return mSaturationRange;
			} catch (Throwable exception) {
				throwable = exception;
			}
			LOG.V("CameraController", "getSaturationRange() - try new parameters");
			try {
				mSaturationRange = new Range<>(getIntCameraParameter("min-saturation"), getIntCameraParameter("max-saturation"));
				return mSaturationRange;
			} catch (Throwable e) {
				LOG.E("CameraController", "getSaturationRange() - Cannot get saturation range, use default (0, 10)", throwable);
				mSaturationRange = new Range<>(0, 10);
			}
		}
		return mSaturationRange;
	}

	/**
	 * Same two key schemes as getContrastRange, for sharpness, with 0..30 as the fallback.
	 */
	public Range<Integer> getSharpnessRange() {
		if (mSharpnessRange == null) {
			Throwable throwable;
			try {
				mSharpnessRange = new Range<>(getIntCameraParameter("sharpness-min"), getIntCameraParameter("sharpness-max"));
				return mSharpnessRange;
			} catch (Throwable exception) {
				throwable = exception;
			}
			LOG.V("CameraController", "getSharpnessRange() - try new parameters");
			try {
				mSharpnessRange = new Range<>(getIntCameraParameter("min-sharpness"), getIntCameraParameter("max-sharpness"));
				return mSharpnessRange;
			} catch (Throwable e) {
				LOG.E("CameraController", "getSharpnessRange() - Cannot get sharpness range, use default (0, 30)", throwable);
				mSharpnessRange = new Range<>(0, 30);
			}
		}
		return mSharpnessRange;
	}
	
	/**
	 * Returns null when min-focus or max-focus is missing; a failure is not cached, so each call
	 * tries again.
	 */
	public Range<Integer> getManualFocusRange() {
		if (this.mManualFocusRange == null) {
			try {
				int minDac = this.getIntCameraParameter("min-focus");
				int maxDac = this.getIntCameraParameter("max-focus");
				this.mManualFocusRange = new Range<>(minDac, maxDac);
			}
			catch (Throwable exception) {
				LOG.W("CameraController", "getManualFocusRange() - Cannot get manual focus range");
			}
		}
		return this.mManualFocusRange;
	}

	/**
	 * Midpoint of the brightness range using integer division, which truncates toward zero:
	 * -12..12 gives 0 and -3..0 gives -1.
	 */
	public int getDefaultBrightness() {
		if (mDefaultBrightness == null) {
			if (mBrightnessRange == null) {
				getBrightnessRange();
			}
			mDefaultBrightness = (mBrightnessRange.minimum + mBrightnessRange.maximum) / 2;
		}
		
		return mDefaultBrightness;
	}

	/**
	 * Prefers the driver's contrast-def key, otherwise the midpoint of the contrast range, e.g.
	 * 0..10 gives 5. getContrastRange runs first so the fallback range is never null.
	 */
	public int getDefaultContrast() {
		if (mDefaultContrast == null) {
			if (mContrastRange == null) {
				getContrastRange();
			}
			try {
				mDefaultContrast = getIntCameraParameter("contrast-def");
			}
			catch (Throwable exception) {
				LOG.W("CameraController", "getDefaultContrast() - Cannot get default contrast value");
				mDefaultContrast = (mContrastRange.minimum + mContrastRange.maximum) / 2;
			}
		}
		return mDefaultContrast;
	}

	/**
	 * Same rule as getDefaultContrast, with the saturation-def key and the saturation range.
	 */
	public int getDefaultSaturation() {
		if (mDefaultSaturation == null) {
			if (mSaturationRange == null) {
				getSaturationRange();
			}
			try {
				mDefaultSaturation = getIntCameraParameter("saturation-def");
			}
			catch (Throwable exception) {
				LOG.W("CameraController", "getDefaultSaturation() - Cannot get default saturation value");
				mDefaultSaturation = (mSaturationRange.minimum + mSaturationRange.maximum) / 2;
			}
		}
		return mDefaultSaturation;
	}

	/**
	 * Same rule as getDefaultContrast, with the sharpness-def key and the sharpness range.
	 */
	public int getDefaultSharpness() {
		if (mDefaultSharpness == null) {
			if (mSharpnessRange == null) {
				getSharpnessRange();
			}
			try {
				mDefaultSharpness = getIntCameraParameter("sharpness-def");
			}
			catch (Throwable exception) {
				LOG.W("CameraController", "getDefaultSharpness() - Cannot get default sharpness value");
				mDefaultSharpness = (mSharpnessRange.minimum + mSharpnessRange.maximum) / 2;
			}
		}
		return mDefaultSharpness;
	}
	
	public final ContiBurstSupportMode getContiBurstSupportMode() {
		return mContiBurstSupportMode;
	}

	/**
	 * isMTKPlatform() is checked first and gives Auto; otherwise devices where isHtcDevice() is
	 * false get Take, and the rest read contiburst-support-mode, where only the exact string take
	 * gives Take.
	 */
	private ContiBurstSupportMode getDriverContiBurstSupportMode() {
		if(DisplayDevice.isMTKPlatform()){
			return ContiBurstSupportMode.Auto;
		} else if(!DisplayDevice.isHtcDevice()){
			return ContiBurstSupportMode.Take;
		}else {
			if (mCameraParameters == null) {
				mCameraParameters = mCamera.getParameters();
			}

			String key = "contiburst-support-mode";
			String supportTake = "take";

			String mode = mCameraParameters.get(key);
			if (supportTake.equals(mode)) {
				return ContiBurstSupportMode.Take;
			} else {
				return ContiBurstSupportMode.Auto;
			}
		}
	}

	public final int getMinExposureCompensation() {
		if (mCameraParameters == null) {
			mCameraParameters = mCamera.getParameters();
		}
		return mCameraParameters.getMinExposureCompensation();
	}

	public final int getMaxExposureCompensation() {
		if (mCameraParameters == null) {
			mCameraParameters = mCamera.getParameters();
		}
			return mCameraParameters.getMaxExposureCompensation();
	}
	
	/**
	 * Builds a SettingInfo for one of five attribute names and returns null for any other. Each
	 * lookup has its own try, so one missing key only replaces that value with a fixed fallback.
	 * It reads the cache without fetching it, and the three picture adjustments use a fixed step
	 * of 5.
	 */
	public SettingInfo getSettingsInfo(String attribute) {
		SettingInfo info = new SettingInfo();

		// The exposure default is fixed at 0; if a lookup fails, values already set stay and the
		// rest keep SettingInfo's zeros.
		if (attribute.equals("exposure-compensation")) {
			try {
				int min = mCameraParameters.getMinExposureCompensation();
				info.setMin(min);
				int max = mCameraParameters.getMaxExposureCompensation();
				info.setMax(max);
				float setp = mCameraParameters.getExposureCompensationStep();
				info.setStep(setp);
				info.setDefault(0);
				int current = mCameraParameters.getExposureCompensation();
				info.setCurrent(current);
			} catch (Exception e) {
				LOG.E("CameraController", "exposure-compensation: set value failed !!",e);
			}
		} else if (attribute.equals("saturation")) {
			try {
				int min = mCameraParameters.getInt("saturation-min");
				int max = mCameraParameters.getInt("saturation-max");
				LOG.V("CameraController", "saturation-min:"+min+",saturation-max:"+max);
				info.setMin(min);
				info.setMax(max);
			} catch (Exception e) {
				info.setMin(0);
				info.setMax(25);
				LOG.E("CameraController", "saturation: set min, max value failed !!",e);
			}
			info.setStep(5);

			try {
				int def = mCameraParameters.getInt("saturation-def");
				LOG.V("CameraController", "saturation-def:"+def);
				info.setDefault(def);
			} catch (Exception e) {
				info.setDefault(5);
				LOG.E("CameraController", "saturation: set default value failed !!",e);
			}
			try {
				int current = mCameraParameters.getInt("saturation");
				LOG.V("CameraController", "current saturation:"+current);
				info.setCurrent(current);
			} catch (Exception e) {
				info.setCurrent(5);
				LOG.E("CameraController", "saturation: set current value failed !!",e);
			}
		} else if (attribute.equals("contrast")) {
			try {
				int min = mCameraParameters.getInt("contrast-min");
				int max = mCameraParameters.getInt("contrast-max");
				LOG.V("CameraController", "contrast-min:"+min+",contrast-max:"+max);
				info.setMin(min);
				info.setMax(max);
			} catch (Exception e) {
				info.setMin(0);
				info.setMax(25);
				LOG.E("CameraController", "contrast: set min, max value failed !!",e);
			}
			info.setStep(5);

			try {
				// contrast-def is parsed from its string with Integer.parseInt, which also throws
				// for a missing key; default and current fall back to 5.
				int def = Integer.parseInt(mCameraParameters.get("contrast-def"));
				LOG.V("CameraController", "contrast-def int: "+def);
				info.setDefault(def);
			} catch (Exception e) {
				info.setDefault(5);
				LOG.E("CameraController", "contrast: set default value failed !!",e);
			}
			try {
				int current = mCameraParameters.getInt("contrast");
				LOG.V("CameraController", "current contrast:"+current);
				info.setCurrent(current);
			} catch (Exception e) {
				info.setCurrent(5);
				LOG.E("CameraController", "contrast: set current value failed !!",e);
			}
		} else if (attribute.equals("sharpness")) {
			try {
				int min = mCameraParameters.getInt("sharpness-min");
				int max = mCameraParameters.getInt("sharpness-max");
				LOG.V("CameraController", "sharpness-min:"+min+",sharpness-max:"+max);
				info.setMin(min);
				info.setMax(max);
			} catch (Exception e) {
				info.setMin(0);
				info.setMax(25);
				LOG.E("CameraController", "sharpness: set min, max value failed !!",e);
			}
			info.setStep(5);

			try {
				int def = mCameraParameters.getInt("sharpness-def");
				LOG.V("CameraController", "sharpness-def:"+def);
				info.setDefault(def);
			} catch (Exception e) {
				info.setDefault(15);
				LOG.E("CameraController", "sharpness: set default value failed !!",e);
			}
			try {
				int current = mCameraParameters.getInt("sharpness");
				LOG.V("CameraController", "current sharpness:"+current);
				info.setCurrent(current);
			} catch (Exception e) {
				info.setCurrent(15);
				LOG.E("CameraController", "sharpness: set current value failed !!",e);
			}
		} else if (attribute.equals("taking-picture-zoom")) {
			try {
				info.setMin(0);
				info.setMax(mCameraParameters.getMaxZoom());
			} catch (Exception e) {
				info.setMin(0);
				info.setMax(30);
			}
			info.setStep(1);
			info.setDefault(0);
			try {
				int current = mCameraParameters.getInt(attribute);
				info.setCurrent(current);
			} catch (Exception e) {
				info.setCurrent(0);
			}
		} else {
			info = null;
		}

		return info;
	}

	//================================================
	//	Adapters
	//================================================

	// Preview callback
	private Camera.PreviewCallback mOneShotPreviewCallbackAdapter;
	/**
	 * Created once by setPreviewCallbackWithBuffer and reused.
	 */
	private Camera.PreviewCallback mPreviewCallbackAdapter;
	/**
	 * At most one of mPreviewCallback and mOneShotPreviewCallback is set: each preview-callback
	 * setter clears the other, and resumeCamera reinstalls whichever remains.
	 */
	PreviewFrameCallback mPreviewCallback;
	PreviewFrameCallback mOneShotPreviewCallback;
	/**
	 * When true, the next getFocusDistance refetches the cache and clears the flag.
	 */
	boolean mNeedUpdateFocusDistance;

	/**
	 * The state becomes Error before the caller is told, so operations guarded by throwIfNotReady
	 * are refused from then on; close still works because it checks only for Closed.
	 */
	private class ErrorCallbackAdapter implements Camera.ErrorCallback {
		@Override
		public void onError(int error, Camera camera) {
			
			// Log
			LOG.V("CameraController", "ErrorCallbackAdapter.onError(" + error + ")");
			
			// Update state
			mState = ControllerState.Error;
			
			// Raise event
			if (mErrorCallback != null) {
				mErrorCallback.onError(error, CameraController.this);
			}
		}
	}

	//================================================
	//	Public - Preview callback
	//================================================
	
	public final void setOneShotPreviewCallback(PreviewFrameCallback callback) {

		// Check state
		throwIfClosed();
		
		// Check parameters
		if (callback == null) {
			// A null callback detaches the driver's one-shot callback and returns.
			if (mCamera != null) {
				mCamera.setOneShotPreviewCallback(null);
			}
			return;
		}
		
		// Initialize adapter
		if (mOneShotPreviewCallbackAdapter == null) {
			// The adapter delivers one frame and then clears the recorded callback, so
			// resumeCamera does not reinstall a callback that already fired.
			mOneShotPreviewCallbackAdapter = new Camera.PreviewCallback() {

				// Event handler
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					if (mOneShotPreviewCallback != null) {
						mOneShotPreviewCallback.onPreviewFrame(data, CameraController.this);
						mOneShotPreviewCallback = null;
					}
				}
			};
		}
		
		// Update callback
		mPreviewCallback = null;
		// Any continuous callback is dropped from the record so only this one is replayed on
		// resume.
		mOneShotPreviewCallback = callback;
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(mOneShotPreviewCallbackAdapter);
		}
	}

	public final void setPreviewCallbackWithBuffer(PreviewFrameCallback callback) {
		
		// Check state
		throwIfClosed();
		
		// Check parameter
		if (callback == null) {
			// A null callback detaches it and forgets every cached buffer, so resume queues none.
			if (mCamera != null) {
				mCamera.setPreviewCallbackWithBuffer(null);
			}
			mCallbackBuffers.clear();
			return;
		}
		
		// Initialize preview call-back adapter
		if (mPreviewCallbackAdapter == null) {
			// Created once and reused for later callbacks.
			mPreviewCallbackAdapter = new CameraController$5(this);
		}
		
		// Update field
		mOneShotPreviewCallback = null;
		mPreviewCallback = callback;
		
		// Update call-back
		if (mCamera != null) {
			mCamera.setPreviewCallbackWithBuffer(mPreviewCallbackAdapter);
		}
	}
	
	//================================================
	//	Public - Capture
	//================================================

	public final void takePicture(ShutterCallback shutterCallback, PictureCallback captureCallback, PictureCallback finalCallback) {
		// Three-callback form with no explicit post-view callback; review mode may still supply
		// the empty one.
		takePicture(shutterCallback, captureCallback, null, finalCallback);
	}

	/**
	 * Requires Ready and wraps each non-null listener in a Camera callback. After the driver call,
	 * preview is marked as no longer requested unless the recording hint is true, and face
	 * detection is marked stopped; the driver-preview flag is not changed here.
	 */
	public final void takePicture(ShutterCallback shutterCallback, PictureCallback rawCallback, PictureCallback postViewCallback, PictureCallback jpegCallback) {
		
		Camera.ShutterCallback cameraShutterCallback;
		Camera.PictureCallback cameraRawCallback;
		Camera.PictureCallback cameraPostViewCallback;

		// Check state
		throwIfNotReady();
		
		// Setup post-view callback
		if (postViewCallback != null) {

			// Setup adapter
			cameraPostViewCallback = new CameraController$6(this, postViewCallback);
		}
		else if (mIsReviewEnabled) {
			
			// Initialize empty call-back
			if (mEmptyPostViewCallback == null) {
				// The shared empty post-view callback is created on first need and reused.
				mEmptyPostViewCallback = new CameraController$7(this);
			}
			
			cameraPostViewCallback = mEmptyPostViewCallback;
		}
		else {
			cameraPostViewCallback = null;
		}
		
		// Setup shutter callback
		if (shutterCallback != null) {

			// Setup adapter
			cameraShutterCallback = new Camera.ShutterCallback() {
				@Override
				public void onShutter() {
					shutterCallback.onShutter();
				}
			};
		}
		else {
			cameraShutterCallback = null;
		}
		
		// Setup raw image call-back
		if (rawCallback != null) {

			// Setup adapter
			cameraRawCallback = new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					rawCallback.onPictureTaken(data, CameraController.this);
				}
			};
		}
		else {
			cameraRawCallback = null;
		}

		// Setup JPEG image call-back
		Camera.PictureCallback cameraJpegCallback;
		if (jpegCallback != null) {

			// Setup adapter
			cameraJpegCallback = new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					jpegCallback.onPictureTaken(data, CameraController.this);
				}
			};
		}
		else {
			cameraJpegCallback = null;
		}

		// Start capture
		mCamera.takePicture(cameraShutterCallback, cameraRawCallback, cameraPostViewCallback, cameraJpegCallback);

		// Change state
		if(mRecordingHint == null || !mRecordingHint)
			mIsPreviewStarted = false;
		mIsFaceDetectionStarted = false;
	}

	/**
	 * Returns true only when isHtcDevice() is true and no camera is open; on those devices it
	 * first throws when closed, and in every other case it returns false.
	 */
	public final boolean cancelTakePicture() {
		
		// Check HTC device
		if (DisplayDevice.isHtcDevice()) {
			
			// Check state
			throwIfClosed();
			if (mCamera == null) {
				LOG.W("CameraController", "cancelTakePicture() - Camera is not open");
				return true;
			}
		}
		else{
			LOG.W("CameraController", "cancelTakePicture() - Cannot cancel capture on non-HTC device");
			return false;
		}
		return false;
	}

	//================================================
	//	Public - Other settings
	//================================================

	public final void enableReview() {	
		// Only affects later takePicture calls that have no post-view callback.
		throwIfClosed();
		mIsReviewEnabled = true;
	}
	
	public final void disableReview() {
		
		// Check state
		throwIfClosed();
		
		// Update state
		mIsReviewEnabled = false;
	}
	
	/**
	 * With driver preview running, the callback is stored and the driver request starts; otherwise
	 * the callback is told false at once on the calling thread and nothing is stored.
	 * suspendCamera also reports false to a stored callback when it releases the driver.
	 */
	public final void autoFocus(AutoFocusCallback callback) {

		// Check state
		throwIfNotReady();

		// Initialize callback adapter
		if (mAutoFocusCallbackAdapter == null) {
			mAutoFocusCallbackAdapter = new CameraController$11(this);
		}

		// Start auto focus
		if (mIsDriverPreviewStarted) {
			this.mAutoFocusCallback = callback;
			mCamera.autoFocus(mAutoFocusCallbackAdapter);
		}
		else {

			// Log
			LOG.W("CameraController", "autoFocus() - Preview is not actually started");

			// Notify failure of auto-foucs
			if (callback != null) {
				callback.onAutoFocus(false, this);
			}
		}
	}

	public final void cancelAutoFocus() {

		// Check state
		throwIfNotReady();

		// The stored callback is dropped before the driver cancel, so suspendCamera has nothing to
		// notify afterwards.
		mAutoFocusCallback = null;
		mCamera.cancelAutoFocus();
	}

	/**
	 * Does nothing when detection is already requested. With driver preview running it attaches
	 * the adapter and starts driver detection unless face beauty is on, and marks detection as
	 * started either way; without driver preview it only logs and records nothing, so the request
	 * is not retried when preview starts.
	 */
	public final void startFaceDetection() {

		// Check state
		throwIfNotReady();

		// Check if started
		if (mIsFaceDetectionStarted) {

			// Log
			LOG.W("CameraController", "startFaceDetection() - Already started");
			return;
		}

		// Initialize adapter
		if (mFaceDetectionListenerAdapter == null) {
			mFaceDetectionListenerAdapter = new FaceDetectionListenerAdapter();
		}

		// Start face detection
		if (mIsDriverPreviewStarted) {

			if (!mIsMTKPreviewFaceBeautyStarted) {

				// Set listener and start face detection
				mCamera.setFaceDetectionListener(mFaceDetectionListenerAdapter);
				mCamera.startFaceDetection();

				// Smile detection is restarted after face detection; the flag is cleared first
				// because startMTKSmileDetection returns early when it is already set.
				if (mIsMTKSmileEnabled) {
					mIsMTKSmileEnabled = false;
					startMTKSmileDetection();
				}
			}
			else {

				// Log
				LOG.V("CameraController", "startFaceDetection() - MTK live make up face detection is on");
			}

			mIsFaceDetectionStarted = true;
		}
		else {

			// Log
			LOG.W("CameraController", "startFaceDetection() - Preview is not actually started");
		}

	}
	//================================================
	//	Public - MTK face beauty
	//================================================

	public void setMTKPreviewFaceBeauty(boolean toggle) {

		// Log
		LOG.V("CameraController", "setMTKPreviewFaceBeauty() - ", toggle);

		// Runs only on a change and has no state check. Turning it on stops driver face detection
		// but keeps mIsFaceDetectionStarted true, so turning it off later restarts detection
		// through startFaceDetection after clearing the flag. The face-beauty key is recorded and
		// pushed at once in both directions.
		if (mIsMTKPreviewFaceBeautyStarted != toggle) {
			if (toggle) {

				// Stop Face Detection
				if (mIsFaceDetectionStarted) {
					mCamera.stopFaceDetection();
				}

				// Initialize adapter
				if (mFaceDetectionListenerAdapter == null) {
					mFaceDetectionListenerAdapter = new FaceDetectionListenerAdapter();
				}

				// Update state
				mCamera.setFaceDetectionListener(mFaceDetectionListenerAdapter);

				// Enable face beauty
				mIsMTKPreviewFaceBeautyStarted = true;

				// Update camera parameters
				setCameraParameter("face-beauty", "true");
				doSetCameraParameters();
			} else {

				// Disable face beauty
				mIsMTKPreviewFaceBeautyStarted = false;

				// Update camera parameters
				setCameraParameter("face-beauty", "false");
				doSetCameraParameters();

				// Restart face detection
				if (mIsFaceDetectionStarted) {
					mIsFaceDetectionStarted = false;
					startFaceDetection();
				}
			}
		}
	}

	/**
	 * The requested flag is cleared before the face-beauty and preview checks, so detection is not
	 * restarted later by startDriverPreview or resumeCamera even when no driver call is made here.
	 */
	public final void stopFaceDetection() {

		// Check state
		throwIfNotReady();

		// Check if started
		if (!mIsFaceDetectionStarted) {

			// Log
			LOG.W("CameraController", "stopFaceDetection() - Already stopped");
			return;
		}
		mIsFaceDetectionStarted = false;

		if (mIsMTKPreviewFaceBeautyStarted) {

			// Log
			LOG.W("CameraController", "stopFaceDetection() - Using MTK face beauty face detection, return");
			return;
		}
		else if (mIsDriverPreviewStarted) {

			// Stop face detection
			mCamera.stopFaceDetection();
		}
		else {

			// Log
			LOG.W("CameraController", "stopFaceDetection() - Preview is not actually started");
		}

	}
	
	//================================================
	//	Public - Other
	//================================================

	public void startMTKSmileDetection() {

		// Check state
		throwIfNotReady();

		// Check if started
		if (mIsMTKSmileEnabled) {

			// Log
			LOG.V("CameraController", "startMTKSmileDetection() - already start, return");
		}
		else {

			// Log
			LOG.V("CameraController", "startMTKSmileDetection()");

			// startSmileDetection is looked up on Camera by reflection; the flag is set only when
			// the call succeeds, and any reflective failure is logged.
			try {
				Camera.class.getMethod("startSmileDetection").invoke(mCamera);
				mIsMTKSmileEnabled = true;
			}
			catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException exception) {
				LOG.E("CameraController", "startSmileDetection() failed", exception);
			}
		}
	}

	public void stopMTKSmileDetection() {

		// Check state
		throwIfNotReady();

		// Check if started
		if (!mIsMTKSmileEnabled) {

			// Log
			LOG.V("CameraController", "stopMTKSmileDetection() - already stop, return");
		}
		else {

			// Log
			LOG.V("CameraController", "stopMTKSmileDetection()");

			try {
				Camera.class.getMethod("stopSmileDetection").invoke(mCamera);
				mIsMTKSmileEnabled = false;
			}
			catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException exception) {
				LOG.E("CameraController", "stopSmileDetection() failed", exception);
			}
		}
	}

	/**
	 * Takes effect at once through the adapter, with no state check.
	 */
	public final void setFaceDetectionListener(FaceDetectionCallback listener) {
		this.mFaceDetectionListener = listener;
	}

	public final void setHtcCaptureResultCallback(CaptureResultCallback listener) {
		this.mHtcCaptureResultCallback = listener;
	}

	public final void setHtcCallbackReceiver(HtcCallbackReceiver listener) {
		
		// Update field
		this.mHtcCallbackReceiver = listener;
	}
	
	/**
	 * The adapter is created once and attached only when a camera exists; resumeCamera attaches it
	 * to the reopened driver.
	 */
	public final void setErrorCallback(ErrorCallback callback) {
		
		// Update field
		mErrorCallback = callback;
		
		// Initialize adapter
		if (mErrorCallbackAdapter == null) {
			mErrorCallbackAdapter = new ErrorCallbackAdapter();
		}
		
		// Set error callback to camera object
		if (this.mCamera != null) {
			mCamera.setErrorCallback(mErrorCallbackAdapter);
		}
	}
	
	/**
	 * Ready only; mCamera is used without a null check because Ready means a driver is open.
	 */
	public final void unlock() {
		
		// Check state
		throwIfNotReady();
		
		// Unlock camera
		mCamera.unlock();
	}
	
	/**
	 * Ready only, like unlock; IOException from the driver reaches the caller.
	 */
	public final void reconnect() throws IOException {
		
		// Check state
		throwIfNotReady();
		
		// Reconnect camera
		mCamera.reconnect();
	}

	/**
	 * Calls the declared setHtcHDKCallback(Object) method of Camera by reflection, passing the
	 * handler's wrapped instance; each reflective failure is printed and otherwise ignored, so
	 * nothing is attached when the method is missing.
	 */
	private void setHtcCallback(Camera camera) {
		try {
			Class<?> cameraClass = Class.forName("android.hardware.Camera");

			if (cameraClass != null) {
				cameraClass.getDeclaredMethod("setHtcHDKCallback", Object.class).invoke(camera, mHtcCallbackHandler.getInstance());
			}
		} catch (NullPointerException e) {e.printStackTrace();
		} catch (NoSuchMethodException e) {e.printStackTrace();
		} catch (IllegalAccessException e) {e.printStackTrace();
		} catch (IllegalArgumentException e) {e.printStackTrace();
		} catch (SecurityException e) {e.printStackTrace();
	    } catch (ClassNotFoundException e) {e.printStackTrace();
	    } catch (InvocationTargetException e) {e.printStackTrace();}
	}

	/**
	 * Throws when Closed; attaches the callback only when both the driver and the wrapper exist,
	 * so it does nothing when isMTKPlatform() is true.
	 */
	private final void setHtcCallback() {
		
		// Check state
		if (mState == ControllerState.Closed) {
			throw new RuntimeException("Controller is closed");
		}
		
		// Check parameters and set Event callback
		if ((this.mCamera != null) && (this.mHtcWrapCamera != null)) {
			this.setHtcCallback(this.mCamera);
		}
	}
	
	/**
	 * Returns null without a driver or wrapper, e.g. while suspended or when isMTKPlatform() is
	 * true.
	 */
	public final HtcWrapCamera.HtcFace CastHtcFace(Face face) {
		HtcWrapCamera.HtcFace result = null;
		
		// Check state
		if (mState == ControllerState.Closed) {
			throw new RuntimeException("Controller is closed");
		}
		
		if ((this.mCamera != null) && (this.mHtcWrapCamera != null)) {
			result = this.mHtcWrapCamera.toHtcFace(this.mCamera, face);
		}
		
		return result;
	}

	/**
	 * Uses |= rather than ||, so both front types are always tried; e.g. Front suspended and
	 * Front3D not registered gives true.
	 */
	private boolean suspendFrontCameras() {

		// Suspend front camera
		boolean suspended = false;
		suspended |= suspendCamera(CameraType.Front);
        suspended |= suspendCamera(CameraType.Front3D);

		// Complete
		return suspended;
	}

	/**
	 * Both types are resumed whichever one was suspended; a Ready controller only gets its preview
	 * restarted.
	 */
	private void resumeFrontCameras() {

		// Resume front camera
		resumeCamera(CameraType.Front);
        resumeCamera(CameraType.Front3D);
	}

	/**
	 * Releases the driver of the controller with this type while keeping it registered, so
	 * resumeCamera can reopen it. Only a Ready controller is suspended, and true is returned only
	 * then. The timer used belongs to the calling controller, not the suspended one.
	 */
	private boolean suspendCamera(CameraType cameraType) {

		// Log
		LOG.W("CameraController", "suspendCamera(" + cameraType + ")");

		synchronized (mActiveCameraControllers) {

			// Get camera controller
			CameraController cameraController = null;
			for (CameraController controller : mActiveCameraControllers) {
				if (controller.getCameraType() == cameraType) {
					cameraController = controller;
					break;
				}
			}
			
			// Check parameter
			if (cameraController == null) {
				return false;
			}
			
			// Check state
			switch (cameraController.mState) {
			
				case Ready:
					
					// Update state
					cameraController.mState = ControllerState.Suspended;
					
					// Backup camera parameters
					if (cameraController.mCameraParameters == null) {
						
						// Log
						LOG.V("CameraController", "suspendCamera() - Backup camera parameters");
						
						// A snapshot is taken here when the cache is null so resumeCamera has
						// recorded state to work from after the driver is gone.
						cameraController.mCameraParameters = cameraController.mCamera.getParameters();
					}
					
					// Cancel auto focus
					if (cameraController.mAutoFocusCallback != null) {

						// Log
						LOG.W("CameraController", "suspendCamera() - Cancel auto-focus");

						// The callback is cleared before it is called, so the suspended controller
						// no longer holds it when the listener runs.
						AutoFocusCallback autoFocusCallback = cameraController.mAutoFocusCallback;
						cameraController.mAutoFocusCallback = null;
						autoFocusCallback.onAutoFocus(false, cameraController);
					}
					
					// Start timer
					Handle handle = startTimeoutTimer("Close camera", 5000L);
					
					// Close camera
					try {
						
						// Log
						LOG.V("CameraController", "suspendCamera() - Close camera [start]");
						
						cameraController.mCamera.release();
						
						// Log
						LOG.V("CameraController", "suspendCamera() - Close camera [end]");
					}
					finally {
						// The driver reference is cleared even if release throws; the state is
						// already Suspended.
						cameraController.mCamera = null;
						
						// Stop timer
						stopTimeoutTimer(handle);
					}

					// Complete
					return true;
					
				case Suspended:
					
					// Log
					LOG.V("CameraController", "suspendCamera() - Camera is already suspended");
					
					return false;
					
				case Closed:
					
					// Log
					LOG.E("CameraController", "suspendCamera() - Camera is closed");
					
					return false;
					
				default:
					
					// Log
					LOG.E("CameraController", "suspendCamera() - Controller state is " + cameraController.mState);
					
					return false;
			}
		}
	}

	/**
	 * For a Ready controller only preview is restarted. A Suspended one gets a new driver and its
	 * recorded setup in a fixed order: raw parameters, state, error callback, orientation, preview
	 * target, typed fields, push, preview, buffers, preview callbacks, face detection, HtcCallback
	 * and focus-move callback. A failed open leaves the controller in Error with no driver.
	 */
	private void resumeCamera(CameraType cameraType) {

		// Log
		LOG.W("CameraController", "resumeCamera(" + cameraType + ")");

		synchronized (mActiveCameraControllers) {

			// Get camera controller
			CameraController cameraController = null;
			for (CameraController controller : mActiveCameraControllers) {
				if (controller.getCameraType() == cameraType) {
					cameraController = controller;
					break;
				}
			}

			// Check parameter
			if (cameraController == null) {
				return;
			}

			// Check state
			switch (cameraController.mState) {
				case Ready:
					LOG.V("CameraController", "resumeCamera() - Controller state is ", cameraController.mState, ", resume preview state");
					resumePreview(cameraType);
					break;

				case Suspended:

					// Open camera
					LOG.V("CameraController", "resumeCamera() - Open camera");
					// Uses the calling controller's timer, like suspendCamera.
					Handle handle = startTimeoutTimer("Open camera", 5000L);
					try {
						// On failure mState becomes Error, which refuses driver operations until
						// close.
						cameraController.mCamera = openCamera(cameraType);
					}
					catch (Throwable exception) {
						LOG.E("CameraController", "resumeCamera() - Fail to open camera", exception);
						cameraController.mState = ControllerState.Error;
						break;
					} finally {

						// Stop timer
						stopTimeoutTimer(handle);
					}

					// Restore camera parameters
					LOG.V("CameraController", "resumeCamera() - Restore camera parameters");
					Camera.Parameters parameters = null;
					try {
						// parameters and cameraController.mCameraParameters are the same object,
						// so typed setters called below, such as setFlashMode and setLocation,
						// also write into it. Raw pairs go first so the typed fields applied later
						// win on any overlapping key.
						parameters = cameraController.mCamera.getParameters();
						cameraController.mCameraParameters = parameters;
						for (Map.Entry<String, Object> entry : cameraController.mModifiedParameters.entrySet()) {
							Object value = entry.getValue();
							if (value instanceof Integer) {
								parameters.set(entry.getKey(), (int)value);
							}
							else {
								// Non-Integer values are written as strings.
								parameters.set(entry.getKey(), (value != null) ? value.toString() : null);
							}
						}	
					}
					catch (Throwable exception) {
						LOG.E("CameraController", "resumeCamera() - Fail to restore camera parameters", exception);
						parameters = null;
					}

					// Restore state
					cameraController.mState = ControllerState.Ready;
					
					// Restore error call-back
					if (cameraController.mErrorCallbackAdapter != null) {
						cameraController.mCamera.setErrorCallback(cameraController.mErrorCallbackAdapter);
					}

					// Restore preview orientation
					cameraController.setDisplayOrientation(cameraController.mDisplayOrientation);

					// Setup preview texture
					if (cameraController.mPreviewTexture != null) {
						
						// Log
						LOG.V("CameraController", "resumeCamera() - Restore preview texture");
						
						// Setup preview texture
						try {
							// At most one of texture and surface is non-null, so only one preview
							// target is set.
							cameraController.setPreviewTexture(cameraController.mPreviewTexture);
						}
						catch (IOException exception) {
							LOG.E("CameraController", "resumeCamera() - Fail to restore preview texture", exception);
						}
					}
					
					// Setup preview surface
					if (cameraController.mPreviewSurface != null) {

						// Log
						LOG.V("CameraController", "resumeCamera() - Restore preview surface");

						// Setup preview surface
						try {
							cameraController.setPreviewDisplay(cameraController.mPreviewSurface);
						}
						catch (IOException exception) {
							LOG.E("CameraController", "resumeCamera() - Fail to restore preview surface", exception);
						}
					}

					// Apply parameters
					if (parameters != null) {
						
						if (cameraController.mAntibanding != null) {
							parameters.setAntibanding(cameraController.mAntibanding);
						}
						if (cameraController.mFocusAreas != null) {
							parameters.setFocusAreas(cameraController.mFocusAreas);
						}
						if (cameraController.mFocusMode != null) {
							parameters.setFocusMode(cameraController.mFocusMode);
						}
						if (cameraController.mMeteringAreas != null) {
							parameters.setMeteringAreas(cameraController.mMeteringAreas);
						}
						if (cameraController.mColorEffect != null) {
							parameters.setColorEffect(cameraController.mColorEffect);
						}
						if (cameraController.mExposureCompensation != null) {
							parameters.setExposureCompensation(cameraController.mExposureCompensation);
						}
						if (cameraController.mFlashMode != null) {
							// Flash goes through setFlashMode rather than straight into
							// parameters, so a torch mode follows the deferred-runnable rules.
							cameraController.setFlashMode(cameraController.mFlashMode);
						}
						if (cameraController.mJpegQuality != null) {
							parameters.setJpegQuality(cameraController.mJpegQuality);
						}
						if (cameraController.mIsAutoExposureLocked != null) {
							parameters.setAutoExposureLock(cameraController.mIsAutoExposureLocked);
						}
						if (cameraController.mIsAutoWhiteBalanceLocked != null) {
							parameters.setAutoWhiteBalanceLock(cameraController.mIsAutoWhiteBalanceLocked);
						}
						if (cameraController.mLocation != null) {
							cameraController.setLocation(cameraController.mLocation);
						}
						// Picture and preview sizes are always applied because their Size objects
						// exist from construction.
						parameters.setPictureSize(cameraController.mPictureSize.width, cameraController.mPictureSize.height);
						if (cameraController.mPreviewFpsRange != null) {
							parameters.setPreviewFpsRange(cameraController.mPreviewFpsRange.minimum, cameraController.mPreviewFpsRange.maximum);
						}
						parameters.setPreviewSize(cameraController.mPreviewSize.width, cameraController.mPreviewSize.height);
						if (cameraController.mRecordingHint != null) {
							parameters.setRecordingHint(cameraController.mRecordingHint);
						}
						if (cameraController.mRotation != null) {
							parameters.setRotation(cameraController.mRotation);
						}
						if (cameraController.mSceneMode != null) {
							parameters.setSceneMode(cameraController.mSceneMode);
						}
						if (cameraController.mVideoStabilization != null) {
							parameters.setVideoStabilization(cameraController.mVideoStabilization);
						}
						if (cameraController.mWhiteBalance != null) {
							parameters.setWhiteBalance(cameraController.mWhiteBalance);
						}
						if (cameraController.mZoom != null) {
							parameters.setZoom(cameraController.mZoom);
						}
					}

					// Apply camera parameters
					LOG.V("CameraController", "resumeCamera() - Apply parameters");
					// One push applies everything collected above; if restoring parameters failed,
					// this pushes the fresh driver snapshot plus any setter edits.
					cameraController.doSetCameraParameters();

					// Restart preview
					if (cameraController.mIsPreviewStarted) {
						
						LOG.V("CameraController", "resumeCamera() - Restart preview");
						// Restarting preview also restarts face and smile detection through
						// startDriverPreview when their flags are set.
						cameraController.startPreview();
					}

					// Setup call-back buffers
					int callbackBufferCount = cameraController.mCallbackBuffers.size();
					if (callbackBufferCount > 0) {
						
						// Log
						LOG.V("CameraController", "resumeCamera() - Setup call-back buffers");
						
						// Add buffers
						for (int i = 0; i < callbackBufferCount; i++) {
							// Each cached buffer is queued again on the new driver, in the order
							// it was first added.
							cameraController.mCamera.addCallbackBuffer(cameraController.mCallbackBuffers.get(i));
						}
					}

					// Setup preview call-back
					if (cameraController.mPreviewCallback != null) {
						
						// Log
						LOG.V("CameraController", "resumeCamera() - Setup preview call-back");
						
						// Set call-back
						cameraController.setPreviewCallbackWithBuffer(cameraController.mPreviewCallback);
					}

					// Setup one-shot preview call-back
					if (cameraController.mOneShotPreviewCallback != null) {
						
						// Log
						LOG.V("CameraController", "resumeCamera() - Setup one-shot preview call-back");
						
						// Set call-back
						cameraController.setOneShotPreviewCallback(cameraController.mOneShotPreviewCallback);
					}
					
					// Restore face detection state
					if (cameraController.mIsFaceDetectionStarted && !cameraController.mIsPreviewStarted) {
						
						// Log
						LOG.V("CameraController", "resumeCamera() - Restart face detection");
						
						// Reached only when preview was not restarted above, since
						// startDriverPreview already handles detection in that case. The flag is
						// cleared first because startFaceDetection returns early when it is set.
						cameraController.mIsFaceDetectionStarted = false;
						cameraController.startFaceDetection();
					}

					// Setup HTC call-back
					if (!DisplayDevice.isMTKPlatform()) {
						
						// Log
						LOG.V("CameraController", "resumeCamera() - Setup HTC call-back");
						
						// Reattaches the reflective callback to the new driver; it does nothing
						// when there is no wrapper.
						cameraController.setHtcCallback();
					}

					// Setup autoFocusMove call-back
					if (cameraController.mAutoFocusMoveCallback != null) {

						// Log
						LOG.V("CameraController", "resumeCamera() - Setup autoFocusMove call-back");

						cameraController.setAutoFocusMoveCallback(cameraController.mAutoFocusMoveCallback);
					}

					break;
					
				default:
					
					// Log
					LOG.W("CameraController", "resumeCamera() - Controller state is " + cameraController.mState);
					
					break;
			}
		}
	}

	/**
	 * On the first open in the process, reads the sensor aspect ratio of each supported CameraType
	 * once, under a double-checked lock on the class, before any driver is opened. Camera.open
	 * then takes the type's id, and its exceptions reach the caller.
	 */
	private static Camera openCamera(CameraType type) {

		// Log
		LOG.W("CameraController", "openCamera(" + type + ")");

		// Check if first open camera
		if (!m_IsSensorInfoReady) {
			synchronized (CameraController.class) {
				if (!m_IsSensorInfoReady) {

					// Log
					LOG.W("CameraController", "openCamera() - Setup all sensor infos [start]");

					// Setup all sensor infos
					for (CameraType cameraType : CameraType.values()) {
						if (cameraType.isSupported) {
							cameraType.getSensorAspectRatio();
						}
					}

					// Log
					LOG.W("CameraController", "openCamera() - Setup all sensor infos [end]");

					// Update flag
					m_IsSensorInfoReady = true;
				}
			}
		}

		// Open camera device
		return Camera.open(type.id);
	}

	/**
	 * Restarts preview for a registered controller that has a driver and wants preview; otherwise
	 * returns without doing anything.
	 */
	private static void resumePreview(CameraType cameraType) {
		
		synchronized (mActiveCameraControllers) {

			// Get camera controller
			CameraController cameraController = null;
			for (CameraController controller : mActiveCameraControllers) {
				if (controller.getCameraType() == cameraType) {
					cameraController = controller;
					break;
				}
			}
			
			// Check parameters
			if ((cameraController == null) || (cameraController.mCamera == null)) {
				return;
			}
			
			// Resume preview
			if (cameraController.mIsPreviewStarted) {

				// Log
				LOG.W("CameraController", "resumePreview(" + cameraType + ")");

				// Start preview
				cameraController.startPreview();
			}
		}
	}

	/**
	 * Keeps open order: if any controller registered before this one has no running driver
	 * preview, the request is only recorded. Otherwise this controller's driver preview starts,
	 * then every later-registered controller that recorded a request is started. E.g. with Main
	 * opened before Front, Front.startPreview called first is deferred, and Main.startPreview then
	 * starts Main and Front.
	 */
	public final void startPreview() {

		// Log
		LOG.V("CameraController", "startPreview(", mCameraType, ")");

		// Check state
		throwIfNotReady();
		synchronized (mActiveCameraControllers) {
			
			// Check if allow to start
			for (CameraController controller : mActiveCameraControllers) {
				// Only controllers before this one in the list are checked; the loop stops on
				// reaching this controller.
				if (controller == this) {
					break;
				}
				
				if (!controller.mIsDriverPreviewStarted) {
					// Log
					LOG.W("CameraController", "startPreview() - Previous opened camera preview is not started yet, start preview later");
					
					// Update field
					mIsPreviewStarted = true;
					
					// Complete
					return;
				}
			}
		}

		// Start preview
		Handle handle = startTimeoutTimer("Start preview", 5000L);
		try {
			// The list lock is not held during this driver start; a failure propagates and leaves
			// mIsPreviewStarted unchanged.
			startDriverPreview(this);
		} finally {
			stopTimeoutTimer(handle);
		}
		mIsPreviewStarted = true;
		
		// Start other camera preview if necessary
		synchronized (mActiveCameraControllers) {
			boolean previousControllerFound = false;
			for (CameraController controller : mActiveCameraControllers) {
				
				// Find this controller
				if (!previousControllerFound) {
					previousControllerFound = (controller == this);
					continue;
				}
				
				// Check camera preview state and other state
				if (controller.mIsPreviewStarted && (controller.mCamera != null)) {

					// Log
					LOG.W("CameraController", "startPreview() - Start new opened camera preview");

					// Start timer
					Handle restartHandle = startTimeoutTimer("Start preview", 5000L);

					// Start preview
					try {
						startDriverPreview(controller);
					}
					catch(Throwable exception) {
						LOG.E("CameraController", "startPreview() - Fail to start new opened camera (" + controller.getCameraType() + ") preview", exception);
					}
					finally {

						// Stop timer
						stopTimeoutTimer(restartHandle);
					}
				}
			}
		}
	}
	
	/**
	 * The driver-preview flag is set only after Camera.startPreview returns; then recorded face
	 * detection (unless face beauty is on) and smile detection are restarted, and the first flash
	 * run of the session is scheduled. Face and smile failures are logged and do not undo the
	 * preview.
	 */
	private static void startDriverPreview(CameraController controller) {
		
		// Log
		LOG.W("CameraController", "startDriverPreview(" + controller.mCameraType + ") - Camera.startPreview [Start]");
		
		controller.mCamera.startPreview();
		
		// Log
		LOG.W("CameraController", "startDriverPreview(" + controller.mCameraType + ") - Camera.startPreview [End]");
		
		// Update state
		controller.mIsDriverPreviewStarted = true;
		
		// Start face detection
		if (controller.mIsFaceDetectionStarted && !controller.mIsMTKPreviewFaceBeautyStarted) {
			try {
				controller.mCamera.setFaceDetectionListener(controller.mFaceDetectionListenerAdapter);
				controller.mCamera.startFaceDetection();
			}
			catch (Exception exception) {
				LOG.E("CameraController", "startDriverPreview() - Exception when set face detection");
				exception.printStackTrace();
			}
		}

		// Start MTK smile detection
		if (controller.mIsMTKSmileEnabled) {
			try {
				Camera.class.getMethod("startSmileDetection").invoke(controller.mCamera);
			}
			catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException exception) {
				LOG.E("CameraController", "startDriverPreview() - startSmileDetection failed", exception);
			}
		}
		
		// Set flash mode if not set yet
		if(controller.mIsFirstSetFlashRunPosted != true){						
			LOG.V("CameraController", "startDriverPreview() - poast SetFlashRunnable [Start]");
			if (controller.mHandler == null) {
				controller.mHandler = new Handler();
			}
			if (controller.mHandler != null && !controller.mIsSetFlashRunPosted) {
				controller.mIsSetFlashRunPosted = true;
				controller.mHandler.postDelayed(controller.mSetFlashRunnable, 500L);
				LOG.V("CameraController", "startDriverPreview() - postDelayed mSetFlashRunnable");
			}
			LOG.V("CameraController", "startDriverPreview() - poast SetFlashRunnable [End]");
		}
	}

	/**
	 * Mirror of startPreview: driver previews of later-registered controllers stop first, while
	 * their preview-requested flags stay set so this controller's next startPreview restarts them.
	 * Then this controller's flags are cleared and its driver preview stops. Unlike startPreview,
	 * there is no state check.
	 */
	public final void stopPreview() {

        // Stop preview of new opened camera
		LOG.V("CameraController", "stopPreview(", mCameraType, ")");
		synchronized (mActiveCameraControllers) {
			boolean previousControllerFound = false;
			for (CameraController controller : mActiveCameraControllers) {
				
				// Find this controller
				if (!previousControllerFound) {
					previousControllerFound = (controller == this);
					continue;
				}

				// Stop preview if it has been started
				if (controller.mIsDriverPreviewStarted && (controller.mCamera != null)) {

					// Log
					LOG.W("CameraController", "stopPreview() - Stop new opened camera preview");

					// Start timer
					Handle handle = startTimeoutTimer("Stop preview", 5000L);
					
					// Stop preview
					try {
						stopDriverPreview(controller);
					}
					catch (Throwable exception) {
						LOG.E("CameraController", "stopPreview() - Fail to stop new opened camera (" + controller.getCameraType() + ") preview", exception);
					}
					finally {
						
						// Stop timer
						stopTimeoutTimer(handle);
					}
				}
			}
		}
		
		// Update state
		mIsPreviewStarted = false;
		mIsFaceDetectionStarted = false;
        
		// Stop preview
		Handle handle = startTimeoutTimer("Stop preview", 5000L);
		try{
			stopDriverPreview(this);
		} finally {

			// Stop timer
			stopTimeoutTimer(handle);
		}
	}

	/**
	 * Cancels a pending flash run and resets both flash flags. A torch mode is switched to off on
	 * the driver before preview stops, while mFlashMode keeps torch, so the next session's flash
	 * run turns it on again. The driver-preview flag is cleared even when no driver exists.
	 */
	private static void stopDriverPreview(CameraController controller) {

		// Log
		LOG.V("CameraController", "stopDriverPreview(", controller.mCameraType, ")");
		
		// Stop flash
        if(controller.mHandler != null){
            controller.mHandler.removeCallbacks(controller.mSetFlashRunnable);
        }
        controller.mIsFirstSetFlashRunPosted = false;
        controller.mIsSetFlashRunPosted = false;
		
		if (Parameters.FLASH_MODE_TORCH.equals(controller.mFlashMode)) {

			// Log
			LOG.W("CameraController", "stopDriverPreview() - Change flash mode from torch to off");
			
			if (controller.mCamera != null && controller.mCameraParameters != null) {
				controller.mCameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				controller.mCamera.setParameters(controller.mCameraParameters);
			}
		}

		// Stop driver preview
		if (controller.mCamera != null) {
			controller.mCamera.stopPreview();
		}
		
		// Update state
		controller.mIsDriverPreviewStarted = false;
	}

	/**
	 * A null texture clears the driver's preview target. The texture is recorded for resumeCamera
	 * even without a driver.
	 */
	public final void setPreviewTexture(ExternalOESTexture texture) throws IOException {

		// Check state
		throwIfClosed();

		// Set preview texture to camera object
		if (mCamera != null) {
			mCamera.setPreviewTexture(texture != null ? texture.getSurfaceTexture() : null);
		}

		// Update field
		mPreviewTexture = texture;
		mPreviewSurface = null;
	}

	/**
	 * Same contract as setPreviewTexture, for a SurfaceHolder; the closed check is written inline.
	 */
	public final void setPreviewDisplay(SurfaceHolder holder) throws IOException {

		// Check state
		if (mState == ControllerState.Closed) {
			throw new RuntimeException("Controller is closed");
		}

		// Set preview display to camera object
		if (mCamera != null) {
			mCamera.setPreviewDisplay(holder);
		}

		// Update field
		mPreviewSurface = holder;
		mPreviewTexture = null;
	}

	/**
	 * Requires Ready, so it cannot be called while suspended; the value is recorded only after the
	 * driver accepts it.
	 */
	public final void setDisplayOrientation(int degrees) {

		// Check state
		throwIfNotReady();

		// Update preview orientation
		mCamera.setDisplayOrientation(degrees);

		// Update field
		mDisplayOrientation = degrees;
	}
	
	public final boolean canDisableSystemShutterSound() {
		return mCanDisableSystemShutterSound;
	}
	
	/**
	 * Buffers are also kept in mCallbackBuffers so resume can queue them on a new camera. They are
	 * dropped when a frame hands them back, by close or by a null preview callback.
	 */
	public final void addCallbackBuffer(byte[] buffer) {
		
		// Check state
		if (buffer == null) {
			throw new IllegalArgumentException();
		}
		
		// Check state
		if (mState == ControllerState.Closed) {
				throw new RuntimeException("Controller is closed");
		}
		
		// Cache buffer
		mCallbackBuffers.add(buffer);
		
		// Add buffer to camera object
		if (mCamera != null) {
			// The same array may be added more than once; each entry is kept and requeued on
			// resume.
			mCamera.addCallbackBuffer(buffer);
		}
	}
	
	/**
	 * Calls addRawImageCallbackBuffer(byte[]) declared on the camera's runtime class by
	 * reflection; a missing method or any other failure is only logged. The buffer is not cached,
	 * so it is not requeued after resume.
	 */
	public final void addRawImageCallbackBuffer(byte[] buffer) {
		LOG.V("CameraController","addRawImageCallbackBuffer:",buffer);
		// Check state
		if (buffer == null) {
			throw new IllegalArgumentException();
		}

		// Check state
		if (mState == ControllerState.Closed) {
				throw new RuntimeException("Controller is closed");
		}
		
		// Add buffer to camera object
		try{
		    mCamera.getClass().getDeclaredMethod("addRawImageCallbackBuffer", new Class<?>[]{byte[].class}).invoke(mCamera, new Object[]{buffer});
		}catch(Exception e){
		    LOG.E("CameraController","addRawImageCallbackBuffer Error:",e);
		}
	}
	
	/**
	 * Reports the driver's actual state, which stays false while startPreview has deferred a
	 * requested preview.
	 */
	public final boolean isDriverPreviewStarted() {
		return mIsDriverPreviewStarted;
	}
}
