/*
 * Classic burst variant for Nvidia devices, and it drives the burst itself from shutter callbacks.
 * startBurstShots switches the camera to a contiburst capture mode and takes the first picture.
 * After that, each accepted shutter callback in TakingBurstShots takes the next picture. A shutter
 * in any other accepted state, or a failed picture, restores the normal mode through
 * onResetStates. m_IsCaptureModeChanged makes setCaptureMode and resetCaptureMode each take effect
 * once per switch.
 */
package com.htc.camera.burst;

import com.htc.camera.CameraController;
import com.htc.camera.CameraThread;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.component.PanoramaController2;

final class NvClassicBurstCamera extends ClassicBurstCameraBase
{

	// Private fields
	private boolean m_IsCaptureModeChanged;

	// Constructor
	NvClassicBurstCamera(CameraThread cameraThread)
	{
		super("NV Classic Burst Camera", cameraThread);
	}

	// Protected methods
	@Override
	protected boolean onOneShotShutterReceived(Handle handle)
	{
		// The base must accept the shutter first. After that, only the stopping, burst and
		// one-shot states go further, and every other state returns false.
		if (!super.onOneShotShutterReceived(handle))
			return false;
		switch (this.burstCameraState.getValue())
		{
		case StoppingBurstShots:
		case TakingBurstShots:
		case TakingOneShot:
			// Check the IDs before use them
			if (!this.isCurrentSession(handle))
				return false;
			// setCaptureMode is a no-op after its first success. A successful takePicture returns
			// early and skips the reset.
			if (this.burstCameraState.checkValueEquality(BurstCameraState.TakingBurstShots))
			{
				this.setCaptureMode();
				if (this.takePicture(true))
					return true;
				LOG.E(TAG, "onOneShotShutterReceived() - Fail to take next picture, stop capturing");
				// On failure the state moves to StoppingBurstShots and control falls through to
				// onResetStates. The same fall-through happens for a TakingOneShot or
				// StoppingBurstShots shutter.
				this.burstCameraState.setValue(this.propertyOwnerKey, BurstCameraState.StoppingBurstShots);
				LOG.W(TAG, "onOneShotShutterReceived() - Complete burst-shots");
			}
			this.onResetStates();
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onResetStates()
	{
		// The capture mode is restored before the base reset runs.
		this.resetCaptureMode();
		super.onResetStates();
	}

	private PanoramaController2 PanoramaController2;

	private void resetCaptureMode()
	{
		if (m_IsCaptureModeChanged == true)
		{
			CameraController cameraController = this.getCameraController();
			PanoramaController2 = this.getCameraThreadComponent(PanoramaController2.class);
			if (cameraController != null)
			{
				LOG.V(TAG, "resetCaptureMode() - Reset capture mode");
				// Unlike the Qualcomm variants, the reset writes "zsl" as capture-mode when
				// capture-mode-values is present.
				if (cameraController.getStringCameraParameter("capture-mode-values") == null)
				{
					if (PanoramaController2 != null && !PanoramaController2.isPanoramaActive.getValue().equals(true))
						cameraController.setSceneMode("auto");
				}
				else
				{
					cameraController.setCameraParameter("capture-mode", "zsl");
				}
				if (PanoramaController2 != null && !PanoramaController2.isPanoramaActive.getValue().equals(true))
					cameraController.setSceneMode("auto");
				cameraController.doSetCameraParameters();
			}
			else
			{
				LOG.W(TAG, "resetCaptureMode() - No camera controller to reset capture mode");
			}
			// Cleared even without a controller, so the restore is not attempted again.
			m_IsCaptureModeChanged = false;
		}
	}

	private void setCaptureMode()
	{
		if (m_IsCaptureModeChanged == false)
		{
			CameraController cameraController = this.getCameraController();
			PanoramaController2 = this.getCameraThreadComponent(PanoramaController2.class);
			if (cameraController != null)
			{
				LOG.V(TAG, "setCaptureMode() - Set capture mode to 'contiburst'");
				if (cameraController.getStringCameraParameter("capture-mode-values") == null)
				{
					if (PanoramaController2 != null && !PanoramaController2.isPanoramaActive.getValue().equals(true))
						cameraController.setSceneMode("burst");
				}
				else
				{
					cameraController.setCameraParameter("capture-mode", "contiburst");
				}
				if (PanoramaController2 != null && !PanoramaController2.isPanoramaActive.getValue().equals(true))
					cameraController.setSceneMode("burst");
				cameraController.doSetCameraParameters();
				// Set only when a controller was present. If no controller was available, the next
				// call tries again.
				m_IsCaptureModeChanged = true;
			}
			else
			{
				LOG.W(TAG, "setCaptureMode() - No camera controller to set capture mode");
			}
		}
	}

	@Override
	public boolean startBurstShots()
	{
		LOG.V(TAG, "startBurstShots()");
		// The thread check runs before any state is read.
		this.threadAccessCheck();
		if (!this.isRunning())
		{
			LOG.E(TAG, "startBurstShots() - Component is not running");
			return false;
		}
		else
		{
			BurstCameraState state = this.burstCameraState.getValue();
			switch (state)
			{
			case TakingBurstShots:
				LOG.W(TAG, "startBurstShots() - Burst-shots is already started");
				return true;
			// No picture is taken now. The state still becomes TakingBurstShots, so the shutter of
			// the pending one-shot goes on to take the next picture.
			case TakingOneShot:
				LOG.W(TAG, "startBurstShots() - Taking one-shot, start burst-shots later");
				break;
			case Ready:
			{
				// The capture mode is switched before the first picture. If takePicture fails, the
				// method returns false and leaves the state as it was.
				this.setCaptureMode();
				if (!this.takePicture(true))
					return false;
				break;
			}
			// Every other state, such as Unavailable, refuses to start.
			default:
				LOG.E(TAG, "startBurstShots() - Current burst camera state is " + this.burstCameraState.getValue());
				return false;
			}
			this.burstCameraState.setValue(this.propertyOwnerKey, BurstCameraState.TakingBurstShots);
			return true;
		}
	}

}
