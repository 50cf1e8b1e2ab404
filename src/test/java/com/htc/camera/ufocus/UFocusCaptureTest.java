package com.htc.camera.ufocus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.htc.camera.HTCCamera;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.UFocusCaptureMode;
import com.htc.camera.start.StartCamera;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Refocus from the mode list: without the native refocus step a capture saves its first photo. */
public class UFocusCaptureTest extends StartCamera.Started
{
	@Test
	public void captureSavesFirstPhoto() throws Exception
	{
		assertTrue(open());
		ICaptureModeManager modes = ((HTCCamera) m_Activity).getComponentManager().getComponent(ICaptureModeManager.class);
		for (CaptureMode mode : new ArrayList<CaptureMode>(modes.getProperty(ICaptureModeManager.PROPERTY_HIDDEN_CAPTUREMODE_LIST)))
			if (mode instanceof UFocusCaptureMode)
				assertTrue(modes.showHiddenCaptureMode(mode, 0) && modes.setCaptureMode(mode));
		runUntil(() -> false, 2000);
		assertTrue(modes.captureMode.getValue() instanceof UFocusCaptureMode);
		List<String> before = photos();
		pressShutter();
		assertNotNull(waitForNewPhoto(before, 20000));
	}
}
