package com.htc.camera.component;

import com.htc.camera.CameraController;
import com.htc.camera.CameraOpenFailedReason;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraThreadBlockReason;
import com.htc.camera.CameraToken;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.PreservableCameraComponent;
import com.htc.camera.Reference;
import com.htc.camera.debug.Debugger;
import com.htc.camera.debug.TimerControllerBase;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Provides functionality to open, close and preserve camera devices. All
 * cameras must be closed (via closeCamera method) before camera thread stop.
 */
final class CameraDeviceManager extends PreservableCameraComponent
{

	// Private class
	/**
	 * Represent camera preservation handle.
	 */
	private static final class CameraPreservationHandle extends Handle
	{
		/**
		 * Initialize new CameraPreservationHandle instance.
		 * 
		 * @param cameraController
		 *            Camera controller.
		 */
		public CameraPreservationHandle(CameraController cameraController)
		{
			super("Preserve Camera");
			this.cameraController = cameraController;
		}
		
		/**
		 * Reference count.
		 */
		public int referenceCount = 1;
		
		/**
		 * Camera controller.
		 */
		public final CameraController cameraController;
	}

	// Fields
	private Object m_CameraToken;
	private TimerControllerBase m_TimeoutController;
	/**
	 * At most one preservation handle exists per camera type; repeated preserves share it through
	 * its reference count.
	 */
	private final Hashtable<CameraType, CameraPreservationHandle> m_CameraPreservationHandles = new Hashtable<>();
	/**
	 * Holds the cameras currently open through openCamera(); a preserved camera can remain alive
	 * after being removed from this table.
	 */
	private final Hashtable<CameraType, CameraController> m_Cameras = new Hashtable<>();
	private final TimerControllerBase.TimerCallback m_ReleaseCameraTimeoutCallback = new TimerControllerBase.TimerCallback()
	{
		@Override
		public void onTimeout(Handle handle, String timerName, long timerDuration, long dueTime, Object param)
		{
			// Reached only if close() runs past the timer started in closeCamera(), which suggests
			// the driver call is blocking the camera thread.
			getCameraActivity().notifyCameraThreadBlocked(CameraThreadBlockReason.BlockedInCameraDriver);
		}
	};

	/**
	 * Initialize new CameraDeviceManager instance.
	 * 
	 * @param cameraThread
	 *            Camera thread.
	 */
	CameraDeviceManager(CameraThread cameraThread)
	{
		super("Camera Device Manager", false, cameraThread, false);
	}

	/**
	 * Begin to preserve camera. This method MUST be called in camera thread.
	 * Preserved camera is in the status after open. If a camera is preserved,
	 * it would not be released when CameraDeviceManager.closeCamera() is called.
	 * Please use try..finally block to manage preservation handle, otherwise
	 * camera handle would be leaked.
	 * 
	 * @param cameraController
	 *            Camera controller.
	 * @return Handle of preserved camera, or null if failed.
	 */
	@Override
	public Handle beginPreserveCamera(CameraController cameraController)
	{
		// check parameter
		if (null == cameraController)
		{
			LOG.E(TAG, "beginPreserveCamera() - No camera controller");
			return null;
		}

		// access check
		this.threadAccessCheck();

		// check status
		if (!this.isRunning())
		{
			LOG.E(TAG, "beginPreserveCamera() - Component is not running");
			return null;
		}

		// begin preserve camera
		CameraType cameraType = cameraController.getCameraType();
		// The controller must be the one currently open for its type; a closed camera or a stale
		// controller yields no handle.
		CameraController myCameraController = m_Cameras.get(cameraType);
		LOG.W(TAG, "beginPreserveCamera(" + cameraType + ")");
		if (null == myCameraController)
		{
			LOG.E(TAG, "beginPreserveCamera() - Camera is closed");
			return null;
		}
		if (myCameraController != cameraController)
		{
			LOG.E(TAG, "beginPreserveCamera() - Invalid camera controller");
			return null;
		}
		CameraPreservationHandle handle = m_CameraPreservationHandles.get(cameraType);
		if (handle == null)
		{
			handle = new CameraPreservationHandle(cameraController);
			m_CameraPreservationHandles.put(cameraType, handle);
		}
		else
			++(handle.referenceCount);
		LOG.V(TAG, "beginPreserveCamera() - Handle reference count : ", handle.referenceCount);
		return handle;
	}

	/**
	 * Close camera. This method MUST be called in camera thread.
	 * 
	 * @param cameraController
	 *            Camera controller.
	 */
	@Override
	public void closeCamera(CameraController cameraController)
	{
		// check parameter
		if (null == cameraController)
		{
			LOG.W(TAG, "closeCamera() - No camera controller");
			return;
		}

		// access check
		this.threadAccessCheck();

		// check status
		if (!this.isRunning())
		{
			LOG.E(TAG, "closeCamera() - Component is not running");
			return;
		}

		// close camera
		LOG.W(TAG, "closeCamera(" + cameraController.getCameraType() + ")");
		// The camera is detached from preview, zoom and error callbacks even when it is preserved,
		// so a later reopen starts from this reset state.
		cameraController.stopPreview();
		try
		{
			cameraController.setPreviewTexture(null);
			cameraController.setPreviewDisplay(null);
		}
		catch (IOException ex)
		{
			LOG.E(TAG, "closeCamera() - Fail to clear preview texture(surface)", ex);
		}
		cameraController.setZoom(0);
		cameraController.setErrorCallback(null);
		// If a preservation handle exists, the device is left open and only removed from the
		// active table; endPreserveCamera() finishes the release later.
		if (this.m_CameraPreservationHandles.get(cameraController.getCameraType()) == null)
		{
            final HTCCamera cameraActivity = this.getCameraActivity();
			// release camera
            final Handle timeoutHandle = (this.m_TimeoutController != null ? this.m_TimeoutController.startTimer("Close camera", 5000L, this.m_ReleaseCameraTimeoutCallback, cameraActivity, cameraActivity) : null);
            try
            {
                LOG.W(TAG, "closeCamera() - Release camera - start");
                cameraController.close();
                LOG.W(TAG, "closeCamera() - Release camera - end");
            }
            finally
            {
                if (timeoutHandle != null)
                {
                    this.m_TimeoutController.stopTimer(timeoutHandle);
                }
            }
		}
		else
			LOG.W(TAG, "closeCamera() - Preserve camera");
		this.m_Cameras.remove(cameraController.getCameraType());
		LOG.V(TAG, "closeCamera() - Active camera : ", this.m_Cameras.size(), ", preserved camera : ", this.m_CameraPreservationHandles.size());

		// release camera token if no camera opened
		if (this.m_Cameras.size() == 0 && this.m_CameraPreservationHandles.size() == 0 && this.m_CameraToken != null)
		{
			CameraToken.releaseToken(this.m_CameraToken);
			this.m_CameraToken = null;
		}
	}

	/**
	 * Stop preservation of camera. Preserved camera would be close if all
	 * preserve handle are end. This method MUST be called in camera thread.
	 * 
	 * @param handle
	 *            Handle of preserved camera.
	 */
	@Override
	public void endPreserveCamera(Handle handle)
	{
		// check parameter
		if (null == handle)
		{
			LOG.W(TAG, "endPreserveCamera() - Null handle");
			return;
		}
		if (!(handle instanceof CameraPreservationHandle))
		{
			LOG.E(TAG, "endPreserveCamera() - Invalid handle");
			return;
		}

		// access check
		this.threadAccessCheck();

		// check status
		if (!this.isRunning())
		{
			LOG.W(TAG, "endPreserveCamera() - Component is not running");
			return;
		}

		// end preserve camera
		final CameraPreservationHandle preservationHandle = (CameraPreservationHandle) handle;
		CameraType cameraType = preservationHandle.cameraController.getCameraType();
		LOG.W(TAG, "endPreserveCamera(" + cameraType + ")");
		// Only the handle currently registered for that type counts; an older handle that was
		// already ended is rejected here and cannot lower the count twice.
		if (preservationHandle != this.m_CameraPreservationHandles.get(cameraType))
		{
			LOG.E(TAG, "endPreserveCamera() - Invalid handle");
			return;
		}
		--(preservationHandle.referenceCount);
		LOG.V(TAG, "endPreserveCamera() - Handle reference count : ", preservationHandle.referenceCount);
		if (preservationHandle.referenceCount <= 0)
		{
			this.m_CameraPreservationHandles.remove(cameraType);
			// If the camera is still open the release is left to its closeCamera(); if it was
			// already closed while preserved, it is closed now, which releases the device because
			// the handle has just been removed.
			if (!this.m_Cameras.containsKey(cameraType))
				this.closeCamera(preservationHandle.cameraController);
		}
	}

	/**
	 * Call by thread when initializing.
	 */
	@Override
	protected void initializeOverride()
	{
		// call super
		super.initializeOverride();

		// get component
		this.m_TimeoutController = this.getCameraThreadComponent(TimerControllerBase.class);
	}

	/**
	 * Open camera. This method MUST be called in camera thread.
	 * 
	 * @param cameraType
	 *            Camera type.
	 * @param cameraControllerRef
	 *            Reference to store reference to opened camera.
	 * @return Reason of failure, or null if camera is opened.
	 */
	@Override
	public CameraOpenFailedReason openCamera(CameraType cameraType, Reference<CameraController> cameraControllerRef)
	{
		// check parameter
		if (cameraType == null)
		{
			Debugger.printArgumentNullLog("cameraType");
			throw new IllegalArgumentException();
		}
		if (cameraControllerRef == null)
		{
			Debugger.printArgumentNullLog("cameraControllerRef");
			throw new IllegalArgumentException();
		}

		// access check
		this.threadAccessCheck();

		// check status
		if (!this.isRunning())
		{
			LOG.E(TAG, "openCamera() - Component is not running");
			return CameraOpenFailedReason.Unknown;
		}

		// open camera
		LOG.W(TAG, "openCamera(" + cameraType + ")");
		// A second open of the same type is reported as a resource conflict instead of returning
		// the existing controller.
		if (this.m_Cameras.containsKey(cameraType))
		{
			LOG.E(TAG, "openCamera() - Camera is already open");
			return CameraOpenFailedReason.CameraResourceOccupy;
		}
		if (!cameraType.isSupported)
		{
			LOG.E(TAG, "openCamera() - Camera is not supported");
			return CameraOpenFailedReason.InvalidCamera;
		}
		boolean isTokenAcquired = false;
		CameraController cameraController = null;
		// A preserved camera is handed out again without a new token or device open.
		final CameraPreservationHandle preservationHandle = this.m_CameraPreservationHandles.get(cameraType);
		if (preservationHandle == null)
		{
            
			// open new camera
			if (this.m_CameraToken == null)
			{
				this.m_CameraToken = CameraToken.getToken();
				if (this.m_CameraToken == null)
				{
					LOG.E(TAG, "openCamera() - Cannot get camera token");
					return CameraOpenFailedReason.NoToken;
				}
				// Records whether this call took the token, so a failed open gives back only a
				// token it acquired itself and leaves one held by other cameras in place.
				isTokenAcquired = true;
			}
            
			try
			{
				cameraController = new CameraController(cameraType, this.m_TimeoutController);
			}
			catch (RuntimeException ex)
			{
				LOG.E(TAG, "openCamera() - Fail to open camera", ex);
				if (isTokenAcquired) {
					CameraToken.releaseToken(this.m_CameraToken);
					this.m_CameraToken = null;
				}
				// The failure reason is read from the exception text, so these markers must match
				// the strings in the thrown message exactly.
				if(ex.toString().contains("CAMERA_LOW_POWER_RESTRCTION_3D")) {
	                return CameraOpenFailedReason.LowPowerRestrict3D;
				} else if (ex.toString().contains("CAMERA_LOW_POWER_RESTRCTION_DUAL_MODE")){
				    return CameraOpenFailedReason.LowPowerDualModeCalling;
				} else if (ex.toString().contains("CAMERA_RESOURCE_OCCUPY")) {
				    return CameraOpenFailedReason.CameraResourceOccupy;
				} else if (ex.toString().contains("CAMERA_IN_NO_MEM")) {
                    return CameraOpenFailedReason.CameraInNoMem;
                } else if (ex.toString().contains("CAMERA_HARDWARE_OPENED_FAIL")) {
                    return CameraOpenFailedReason.CameraHWOpenFail;
                } else if (ex.toString().contains("CAMERA_POLICY_DISABLED")) {
                    return CameraOpenFailedReason.CameraPolicyDisabled;
                }
				return CameraOpenFailedReason.Unknown;
			}
		}
		else
		{
			LOG.W(TAG, "openCamera() - Use preserved camera");
			cameraController = preservationHandle.cameraController;
		}
		// Reached only on success; both the new and the reused controller become active under this
		// type.
		this.m_Cameras.put(cameraType, cameraController);
		LOG.V(TAG, "openCamera() - Active camera : ", this.m_Cameras.size(), ", preserved camera : ", this.m_CameraPreservationHandles.size());
		cameraControllerRef.target = cameraController;
		return null;
	}
}
