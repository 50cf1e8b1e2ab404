/*
 * Classic burst variant for Qualcomm devices. It switches the camera to contiburst capture mode
 * lazily rather than up front. In the Ready state, startBurstShots takes the first picture without
 * changing the mode. The mode is switched later, when a shutter arrives while the state is
 * TakingBurstShots, or at start time during a one-shot. Unlike the Nvidia variant, the shutter
 * handler here does not take the next picture itself. onResetStates restores "normal" and "auto"
 * only while m_IsCaptureModeChanged is set.
 */
package com.htc.camera.burst;

import com.htc.camera.CameraController;
import com.htc.camera.CameraThread;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.component.PanoramaController2;

class QctClassicBurstCamera extends ClassicBurstCamera
{

	// Private fields
	private boolean m_IsCaptureModeChanged;
	private PanoramaController2 PanoramaController2;

	// Constructor
	QctClassicBurstCamera(CameraThread cameraThread)
	{
		super("QCT Classic Burst Camera", cameraThread);
	}

	// Private methods
	private void setCaptureMode()
	{
		// Idempotent: it writes nothing once the mode has already been changed.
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
				// Set only when a controller was present, so a call made without a controller is
				// retried later.
				m_IsCaptureModeChanged = true;
			}
			else
			{
				LOG.W(TAG, "setCaptureMode() - No camera controller to set capture mode");
			}
		}
	}

	@Override
	protected boolean onOneShotShutterReceived(Handle handle)
	{
		if (!super.onOneShotShutterReceived(handle))
			return false;
		// After base acceptance, only the stopping, burst and one-shot states proceed. Other
		// states return false.
		switch (this.burstCameraState.getValue())
		{
		case StoppingBurstShots:
		case TakingBurstShots:
		case TakingOneShot:
			// Check the IDs before use them
			if (!this.isCurrentSession(handle))
				return false;
			// The first shutter during a burst switches the mode; later shutters find the flag
			// already set and skip the switch.
			if (this.burstCameraState.checkValueEquality(BurstCameraState.TakingBurstShots) && !m_IsCaptureModeChanged)
			{
				this.setCaptureMode();
			}
			return true;
		default:
			return false;
		}
	}

	private void resetCaptureMode()
	{
		if (m_IsCaptureModeChanged == true)
		{
			CameraController cameraController = this.getCameraController();
			PanoramaController2 = this.getCameraThreadComponent(PanoramaController2.class);
			if (cameraController != null)
			{
				LOG.V(TAG, "resetCaptureMode() - Reset capture mode");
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
				cameraController.doSetCameraParameters();
			}
			else
			{
				LOG.W(TAG, "resetCaptureMode() - No camera controller to reset capture mode");
			}
			// Cleared even when no controller could restore the parameters.
			m_IsCaptureModeChanged = false;
		}
	}

	@Override
	protected void onResetStates()
	{
		// The mode is restored before the base reset.
		this.resetCaptureMode();
		super.onResetStates();
	}

	@Override
	public boolean startBurstShots()
	{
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
				LOG.W(TAG, "startBurstShots() - Taking burst-shots");
				return true;
			case TakingOneShot:
				LOG.W(TAG, "startBurstShots() - Taking one-shot, start burst-shots later");
				// During a one-shot, the mode may be switched right away. Otherwise the shutter
				// handler switches it once the state reads TakingBurstShots.
				if (this.numberOfTakenPictures.equals(this.numberOfReceivedShutters))
				{
					if (!m_IsCaptureModeChanged)
					{
						this.setCaptureMode();
					}
				}
				break;
			case Ready:
			{
				// No mode change here; the mode is switched by the shutter handler after the state
				// below becomes TakingBurstShots. A failed takePicture returns false and leaves
				// the state unchanged.
				if (!this.takePicture(true))
					return false;
				break;
			}
			default:
				LOG.E(TAG, "startBurstShots() - Current burst camera state is " + this.burstCameraState);
				return false;
			}
			// Reached only from the one-shot and Ready cases; all other states have already
			// returned.
			this.burstCameraState.setValue(this.propertyOwnerKey, BurstCameraState.TakingBurstShots);
			return true;
		}
	}

}
