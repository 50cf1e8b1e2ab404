package com.htc.camera.component;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.htc.camera.HTCCamera;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.start.StandInCamera;
import com.htc.camera.start.StartCamera;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/** With smile capture on (main camera) or auto capture on (front camera), a face that smiles in the camera's face data takes a photo by itself; with auto capture, a second face takes a second one. */
public class SmileCaptureTest extends StartCamera.Started
{
	private void smileTakesPhoto(String preference) throws Exception
	{
		HTCCamera camera = (HTCCamera)m_Activity;
		assertTrue(camera.getProperty(HTCCamera.PROPERTY_SETTINGS).set(preference, true));
		runUntil(() -> false, 500);
		smile("no photo taken on a smile");
	}

	/**
	 * Puts one face in the camera's face data until any file not seen before appears, then removes
	 * it so the same face takes no further photo.
	 */
	private void smile(String failure) throws Exception
	{
		List<String> before = photos();
		StandInCamera.faces = new StandInCamera.Face[] { new StandInCamera.Face(new Rect(-200, -200, 200, 200), 80, 900) };
		assertTrue(failure, runUntil(() -> !before.containsAll(photos()), 10000));
		StandInCamera.faces = new StandInCamera.Face[0];
	}

	/**
	 * The faces are static, so a failed test must not leave a face for the next one.
	 */
	@After
	public void noFaces()
	{
		StandInCamera.faces = new StandInCamera.Face[0];
	}

	@Test
	public void smileCaptureOnMainCamera() throws Exception
	{
		assertTrue(open());
		smileTakesPhoto("pref_smile_capture");
	}

	@Test
	public void autoCaptureOnFrontCamera() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera)m_Activity;
		assertTrue(camera.getComponentManager().getComponent(ICaptureModeManager.class).setCaptureMode("Front Camera Capture Mode"));
		assertTrue(runUntil(() -> camera.cameraType.getValue().isFrontCamera() && camera.isPreviewStarted.getValue(), 10000));
		smileTakesPhoto("pref_camera_autoface_capture_front");
		// Lets the first photo's handling finish before the second face appears.
		runUntil(() -> false, 1500);
		smile("no second photo for a second face");
	}
}
