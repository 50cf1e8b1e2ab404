package com.htc.camera.rawphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.manualcapture.ManualCaptureScene;
import com.htc.camera.start.StartCamera;

import org.junit.Test;

/**
 * The RAW mode, picked from the mode list, shows its settings button, turns on the camera's DNG
 * output and, as the camera gives non-ZSL DNG, takes the manual scene. Its capture then waits for
 * the capture result of the maker's camera callback, which the host's framework lacks (README).
 */
public class RawPhotoCaptureModeTest extends StartCamera.Started
{
	@Test
	public void rawModeFromListTurnsOnDngOutput() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		assertTrue(camera.getComponentManager().getComponent(ICaptureModeManager.class).setCaptureMode("Raw Photo Mode"));
		// The condition never holds, so the loopers run for 1.5 s while the mode sets up its UI.
		runUntil(() -> false, 1500);
		assertTrue(m_Activity.findViewById(R.id.lit_7f0f01af).isShown());
		android.graphics.Rect flash = new android.graphics.Rect(), settings = new android.graphics.Rect();
		m_Activity.findViewById(R.id.flash_button).getGlobalVisibleRect(flash);
		m_Activity.findViewById(R.id.lit_7f0f01af).getGlobalVisibleRect(settings);
		assertFalse("settings button over the flash button", android.graphics.Rect.intersects(flash, settings));
		// The camera gives non-ZSL DNG, so the mode must have switched to the manual scene.
		assertTrue(camera.currentScene.getValue() instanceof ManualCaptureScene);
		// The DNG output is checked as the string value of the "dng-raw" camera parameter.
		assertEquals("true", camera.getCameraThread().getCameraController().getCamera().getParameters().get("dng-raw"));
	}
}
