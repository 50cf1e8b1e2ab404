/*
 * Starts the camera activity with open() from StartCamera.Started, moves the refocus mode from the
 * hidden mode list into use, and drives captures by pressing the shutter. The first test expects a
 * new photo, no visible view showing the cannot-find-subject text, and UFocusController's static
 * library-loaded flag set. The second test runs with FailingCamera as the Camera shadow and makes
 * one takePicture call throw. It waits until that failure is used up and the taking-picture state
 * is Ready again. It then expects the next capture to count exactly two shots.
 */
package com.htc.camera.ufocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.TakingPictureState;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.UFocusCaptureMode;
import com.htc.camera.start.StandInCamera;
import com.htc.camera.start.StartCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Refocus from the mode list: a capture takes its two shots and saves the processed photo, with no error shown;
 * after a shot the camera fails to take, the next capture takes its two shots again.
 */
public class UFocusCaptureTest extends StartCamera.Started
{
	/** The camera, whose picture call fails once when asked to, as a failing driver's does; it counts the shots taken. */
	@Implements(Camera.class)
	public static class FailingCamera extends StandInCamera
	{
		/**
		 * Set by the test and read and cleared inside takePicture; volatile so the thread that
		 * calls takePicture sees the test's write.
		 */
		static volatile boolean s_FailNext;
		/**
		 * Counts only calls that went on to the StandInCamera behaviour; the test zeroes it just
		 * before the capture it measures.
		 */
		static final AtomicInteger SHOTS = new AtomicInteger();

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postView, Camera.PictureCallback jpeg)
		{
			if (s_FailNext)
			{
				// Cleared before the throw, so exactly one call fails; the second test's wait on
				// !s_FailNext relies on this to know the failure happened.
				s_FailNext = false;
				throw new RuntimeException("takePicture failed");
			}
			// Counted before super runs, so a shot counts even if the inherited call fails
			// afterwards.
			SHOTS.incrementAndGet();
			super.takePicture(shutter, raw, postView, jpeg);
		}
	}

	@Test
	public void captureSavesProcessedPhoto() throws Exception
	{
		assertTrue(open());
		ICaptureModeManager modes = ((HTCCamera) m_Activity).getComponentManager().getComponent(ICaptureModeManager.class);
		// Iterates a copy, so moving a mode out of the hidden list cannot disturb the loop.
		for (CaptureMode mode : new ArrayList<CaptureMode>(modes.getProperty(ICaptureModeManager.PROPERTY_HIDDEN_CAPTUREMODE_LIST)))
			if (mode instanceof UFocusCaptureMode)
				assertTrue(modes.showHiddenCaptureMode(mode, 0) && modes.setCaptureMode(mode));
		// The condition is never true, so this only lets the loopers run for 2000 ms while the
		// mode switch settles.
		runUntil(() -> false, 2000);
		assertTrue(modes.captureMode.getValue() instanceof UFocusCaptureMode);
		// Photos that exist before the shutter, so waitForNewPhoto can pick out the file this
		// capture adds; the assertion needs one within 20000 ms.
		List<String> before = photos();
		pressShutter();
		assertNotNull(waitForNewPhoto(before, 20000));
		ArrayList<View> errors = new ArrayList<>();
		m_Activity.getWindow().getDecorView().findViewsWithText(errors, m_Activity.getString(R.string.ufocus_cannot_find_subject), View.FIND_VIEWS_WITH_TEXT);
		// Only views on screen count, so a hidden view that holds the error text does not fail the
		// test.
		errors.removeIf(view -> !view.isShown());
		assertTrue("error shown", errors.isEmpty());
		assertTrue("refocus library not loaded", (Boolean) ReflectionHelpers.getStaticField(UFocusController.class, "m_IsSingleLensUFocusLibraryLoaded"));
	}

	@Test
	@Config(shadows = FailingCamera.class)
	public void captureAfterAFailedShotTakesBothShotsAgain() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		ICaptureModeManager modes = camera.getComponentManager().getComponent(ICaptureModeManager.class);
		for (CaptureMode mode : new ArrayList<CaptureMode>(modes.getProperty(ICaptureModeManager.PROPERTY_HIDDEN_CAPTUREMODE_LIST)))
			if (mode instanceof UFocusCaptureMode)
				assertTrue(modes.showHiddenCaptureMode(mode, 0) && modes.setCaptureMode(mode));
		runUntil(() -> false, 2000);
		FailingCamera.s_FailNext = true;
		pressShutter();
		// Both conditions are needed: the flag proves the failing call ran, and Ready means the
		// camera can take the next capture.
		assertTrue(runUntil(() -> !FailingCamera.s_FailNext && camera.takingPictureState.getValue() == TakingPictureState.Ready, 10000));
		runUntil(() -> false, 1000);
		List<String> before = photos();
		// Zeroed only after the failed capture has settled, so the 2 below counts only this
		// capture's shots.
		FailingCamera.SHOTS.set(0);
		pressShutter();
		assertNotNull(waitForNewPhoto(before, 20000));
		assertEquals("shots of the refocus capture", 2, FailingCamera.SHOTS.get());
	}
}
