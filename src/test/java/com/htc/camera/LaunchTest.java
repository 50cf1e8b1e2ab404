/*
 * Opens the camera with the shared start helper, then checks the activity's class, its lifecycle
 * stage and the camera's preview flag. Through the device's shadow, it also checks that the device
 * itself is previewing onto a surface.
 */
package com.htc.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.htc.camera.start.StandInCamera;
import com.htc.camera.start.StartCamera;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

/** CameraEntry from the launcher intent reaches RESUMED with the capture UI open and the preview running on the camera. */
public class LaunchTest extends StartCamera.Started
{
	@Test
	public void launcherOpensCaptureUIWithPreview() throws Exception
	{
		assertTrue("capture UI did not open", open());
		HTCCamera camera = (HTCCamera)m_Activity;
		assertEquals(CameraEntry.class, camera.getClass());
		assertEquals("RESUMED", lifecycleStage());
		assertTrue(camera.isPreviewStarted.getValue());
		Camera device = camera.getCameraThread().getCameraController().getCamera();
		StandInCamera standIn = Shadow.extract(device);
		assertTrue("preview not started on the camera", standIn.isPreviewing());
		assertTrue("preview has no surface", standIn.getPreviewDisplay() != null);
	}
}
