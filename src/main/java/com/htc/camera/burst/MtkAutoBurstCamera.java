/*
 * Auto-burst variant for MTK devices. When the auto-burst state becomes Capturing, it writes
 * continuous-shot camera parameters and sets m_IsCaptureModeChanged, and onResetStates undoes
 * those writes only while that flag is set. While the state is TakingBurstShots, each accepted
 * one-shot JPEG triggers the next picture: the camera enters Capturing, the preview restarts
 * silently, then takePicture runs. A cancelContinuousShot method is looked up by reflection once
 * at construction. If the lookup fails, the field stays null and the cancel step is skipped.
 */
package com.htc.camera.burst;

import android.hardware.Camera;

import com.htc.camera.CameraController;
import com.htc.camera.CameraPreviewStartResult;
import com.htc.camera.CameraThread;
import com.htc.camera.DisplayDevice;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.component.PanoramaController2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class MtkAutoBurstCamera extends AutoBurstCameraBase
{

	// Private fields
	private boolean m_IsCaptureModeChanged;
	/**
	 * Holds the result of the lookup by class name. It stays null if the class cannot be found,
	 * and the method lookup below is then skipped.
	 */
	private Class<?> m_camera;
	/**
	 * Null when the lookup fails, and cancelContinuousShot treats null as "do nothing".
	 */
	private Method m_cancelContinuousShot;
	/**
	 * Fetched again from the camera thread on every set and reset. It may be null, and null
	 * suppresses the scene-mode writes.
	 */
	private PanoramaController2 PanoramaController2;

	// Constructor
	MtkAutoBurstCamera(CameraThread cameraThread)
	{
		super("MTK Auto Burst Camera", cameraThread);
		try
		{
			// A failed lookup is only printed; construction continues with m_camera left null.
			m_camera = Class.forName("android.hardware.Camera");
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		if (m_camera != null)
		{
			try
			{
				m_cancelContinuousShot = m_camera.getMethod("cancelContinuousShot");
			} catch (NoSuchMethodException e)
			{
				e.printStackTrace();
				LOG.V(TAG, "Reflect cancelContinuousShot failed");
			}
		}
	}

	// Private methods
	private void cancelContinuousShot(Camera camera)
	{
		// Only MTK platforms get the call, and only with a live camera and a resolved method.
		if (!DisplayDevice.isMTKPlatform() || camera == null || m_cancelContinuousShot == null)
		{
			return;
		}
		LOG.W(TAG, "cancelContinuousShot())");
		try
		{
			// m_cancelContinuousShot is non-null here; a failed lookup returned above.
			m_cancelContinuousShot.invoke(camera);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
		{
			// Invocation failures are logged and swallowed, so onResetStates still goes on to
			// write and apply the normal parameters.
			LOG.E(TAG, "cancelContinuousShot() failed", e);
		}
	}

	// Protected methods
	@Override
	protected boolean onBurstShotJpegReceived(Handle handle, byte[] jpegData)
	{
		// On MTK, each burst JPEG first drives the shutter handler, and only then does the base
		// JPEG handling run.
		if (DisplayDevice.isMTKPlatform())
		{
			this.onBurstShotShutterReceived(handle);
		}
		return super.onBurstShotJpegReceived(handle, jpegData);
	}

	@Override
	protected boolean onOneShotJpegReceived(Handle handle, byte[] jpegData)
	{
		// Acts only when the base accepts the JPEG. Otherwise it returns false, so the rejection
		// reaches the caller.
		if (super.onOneShotJpegReceived(handle, jpegData))
		{
			if (this.burstCameraState.checkValueEquality(BurstCameraState.TakingBurstShots))
			{
				boolean succeeded = true;
				// The three steps run in order, and each runs only if the previous one succeeded.
				// If setting Capturing fails, the preview is not restarted and no picture is
				// taken; the burst is stopped instead.
				if (this.getAutoBurstState() != AutoBurstState.Capturing)
				{
					succeeded = this.setAutoBurstState(AutoBurstState.Capturing, true);
				}
				if (succeeded)
				{
					// If the silent preview restart is not Successful, takePicture is skipped and
					// stopBurstShots ends the burst.
					if (this.getCameraThread().startPreviewSilently(false) != CameraPreviewStartResult.Successful)
					{
						succeeded = false;
					}
				}
				if (succeeded)
				{
					if (!this.takePicture(true))
					{
						succeeded = false;
					}
				}
				if (!succeeded)
				{
					LOG.W(TAG, "onOneShotJpegReceived() - Fail to take picture, stop capturing");
					this.stopBurstShots();
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	protected boolean onOneShotShutterReceived(Handle handle)
	{
		// A shutter only moves the camera into Capturing during a burst. The result of
		// setAutoBurstState is ignored here, unlike in the JPEG path.
		if (super.onOneShotShutterReceived(handle))
		{
			if (this.burstCameraState.checkValueEquality(BurstCameraState.TakingBurstShots))
			{
				if (this.getAutoBurstState() != AutoBurstState.Capturing)
				{
					this.setAutoBurstState(AutoBurstState.Capturing, true);
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	protected void onResetStates()
	{
		// Restores parameters only if onSetAutoBurstState changed them. The flag is cleared even
		// when no controller is available, so a later reset does not retry.
		if (m_IsCaptureModeChanged == true)
		{
			CameraController cameraController = this.getCameraController();
			PanoramaController2 = this.getCameraThreadComponent(PanoramaController2.class);
			if (cameraController != null)
			{
				LOG.V(TAG, "onResetStates() - Reset capture mode");
				// When capture-mode-values is absent, the scene mode stands in for capture-mode.
				// The scene-mode writes happen only when a panorama component exists and reports
				// itself inactive.
				if (cameraController.getStringCameraParameter("capture-mode-values") == null)
				{
					if (PanoramaController2 != null && !PanoramaController2.isPanoramaActive.getValue().equals(true))
						cameraController.setSceneMode("auto");
				}
				else
				{
					cameraController.setCameraParameter("capture-mode", "normal");
				}

				if (PanoramaController2 != null && !PanoramaController2.isPanoramaActive.getValue().equals(true))
					cameraController.setSceneMode("auto");
				// Cancels continuous shooting before resetting cap-mode. All the writes happen
				// before the single doSetCameraParameters call.
				this.cancelContinuousShot(cameraController.getCamera());
				cameraController.setCameraParameter("cap-mode", "normal");
				cameraController.doSetCameraParameters();
			}
			else
			{
				LOG.E(TAG, "onResetStates() - No camera controller to reset capture mode");
			}
			m_IsCaptureModeChanged = false;
		}
		// Base reset runs after this class restores its parameters.
		super.onResetStates();
	}

	@Override
	protected void onSetAutoBurstState(CameraController cameraController, AutoBurstState state, boolean sendCommand)
	{
		// Only the Capturing state changes parameters; every other state goes straight to the base
		// unchanged.
		if (state == AutoBurstState.Capturing)
		{
			PanoramaController2 = this.getCameraThreadComponent(PanoramaController2.class);
			LOG.V(TAG, "onSetAutoBurstState() - Set capture mode to 'contiburst-one-shot'");
			if (cameraController.getStringCameraParameter("capture-mode-values") == null)
			{
				if (PanoramaController2 != null && !PanoramaController2.isPanoramaActive.getValue().equals(true))
					cameraController.setSceneMode("burst");
			}
			else
			{
				cameraController.setCameraParameter("capture-mode", "contiburst-one-shot");
			}

			if (PanoramaController2 != null && !PanoramaController2.isPanoramaActive.getValue().equals(true))
				cameraController.setSceneMode("continuous-shot");

			cameraController.setCameraParameter("cap-mode", "continuousshot");
			// The count 0xfffffff, which is 268,435,455 in decimal, is written as an integer
			// parameter.
			cameraController.setCameraParameter("burst-num", 0xfffffff);
			// Set after the writes so that onResetStates knows it has to undo them.
			m_IsCaptureModeChanged = true;
		}
		super.onSetAutoBurstState(cameraController, state, sendCommand);
	}

	@Override
	public void stopBurstShots()
	{
		// After the base stop, on MTK with a controller present, onBurstDoneReceived is called
		// directly from here.
		super.stopBurstShots();
		if (this.getCameraController() != null)
		{
			if (DisplayDevice.isMTKPlatform())
			{
				this.onBurstDoneReceived();
			}
		}
	}

}
