package com.htc.camera.ufocus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.UFocusCaptureMode;
import com.htc.camera.start.StartCamera;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Refocus from the mode list: a capture takes its two shots and saves the processed photo, with no error shown. */
public class UFocusCaptureTest extends StartCamera.Started
{
	@Test
	public void captureSavesProcessedPhoto() throws Exception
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
		ArrayList<View> errors = new ArrayList<>();
		m_Activity.getWindow().getDecorView().findViewsWithText(errors, m_Activity.getString(R.string.ufocus_cannot_find_subject), View.FIND_VIEWS_WITH_TEXT);
		errors.removeIf(view -> !view.isShown());
		assertTrue("error shown", errors.isEmpty());
		assertTrue("refocus library not loaded", (Boolean) ReflectionHelpers.getStaticField(UFocusController.class, "m_IsSingleLensUFocusLibraryLoaded"));
	}
}
