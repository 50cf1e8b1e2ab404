/*
 * Auto-burst variant for Qualcomm devices. When the auto-burst state becomes Capturing, it writes
 * contiburst-one-shot capture parameters and flags the change, and onResetStates restores "normal"
 * and "auto" only while that flag is set. While the state is TakingBurstShots, each accepted
 * one-shot JPEG triggers the next picture: the camera enters Capturing, the preview restarts
 * silently, then takePicture runs. Any failure along that chain stops the burst.
 */
package com.htc.camera.burst;

import com.htc.camera.CameraController;
import com.htc.camera.CameraPreviewStartResult;
import com.htc.camera.CameraThread;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.component.PanoramaController2;

class QctAutoBurstCamera extends AutoBurstCameraBase
{

	// Private fields
	private boolean m_IsCaptureModeChanged;
	/**
	 * Fetched again on each set and reset. If it is null, the scene-mode writes are skipped.
	 */
	private PanoramaController2 PanoramaController2;

	// Constructor
	QctAutoBurstCamera(CameraThread cameraThread)
	{
		super("QCT Auto Burst Camera", cameraThread);
	}

	// Protected methods
	@Override
	protected boolean onOneShotJpegReceived(Handle handle, byte[] jpegData)
	{
		// Acts only when the base accepts the JPEG; false is returned unchanged.
		if (super.onOneShotJpegReceived(handle, jpegData))
		{
			if (this.burstCameraState.checkValueEquality(BurstCameraState.TakingBurstShots))
			{
				boolean succeeded = true;
				// Each step runs only if the previous one succeeded. For example, a failed
				// setAutoBurstState skips both the preview restart and the picture.
				if (this.getAutoBurstState() != AutoBurstState.Capturing)
				{
					succeeded = this.setAutoBurstState(AutoBurstState.Capturing, true);
				}
				if (succeeded)
				{
					// This calls the no-argument startPreviewSilently, whereas the MTK variant
					// passes false.
					if (this.getCameraThread().startPreviewSilently() != CameraPreviewStartResult.Successful)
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
					// Stopping here ends the burst on the first failed step.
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
		if (super.onOneShotShutterReceived(handle))
		{
			if (this.burstCameraState.checkValueEquality(BurstCameraState.TakingBurstShots))
			{
				if (this.getAutoBurstState() != AutoBurstState.Capturing)
				{
					// The shutter only moves the camera into Capturing, and the result of
					// setAutoBurstState is not checked.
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
		// Restores parameters only after onSetAutoBurstState changed them. The flag is cleared
		// even without a controller.
		if (m_IsCaptureModeChanged == true)
		{
			CameraController cameraController = this.getCameraController();
			PanoramaController2 = this.getCameraThreadComponent(PanoramaController2.class);
			if (cameraController != null)
			{
				LOG.V(TAG, "onResetStates() - Reset capture mode");
				// When capture-mode-values is absent, the scene mode is written instead of
				// capture-mode. This happens only when the panorama component exists and is
				// inactive.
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
				// The parameters are applied once, after all the writes.
				cameraController.doSetCameraParameters();
			}
			else
			{
				LOG.E(TAG, "onResetStates() - No camera controller to reset capture mode");
			}
			m_IsCaptureModeChanged = false;
		}
		super.onResetStates();
	}

	@Override
	protected void onSetAutoBurstState(CameraController cameraController, AutoBurstState state, boolean sendCommand)
	{
		// Only Capturing writes parameters, and the flag is set so that the next reset undoes
		// them.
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
				cameraController.setSceneMode("burst");
			m_IsCaptureModeChanged = true;
		}
		// The base handles the state change after the parameters are written.
		super.onSetAutoBurstState(cameraController, state, sendCommand);
	}

}
