/*
 * Sets the start action system property before opening, takes a photo, taps retake and waits for
 * the ready state. It then takes a second photo and taps done, and the result's last path segment
 * must be 2. The property is cleared in finally so later tests start normally.
 */
package com.htc.camera.actionscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.TakingPictureState;
import com.htc.camera.start.StartCamera;

import java.util.List;

import org.junit.Test;

/** In IMAGE_CAPTURE, "retake" on the review screen goes back to the camera, and "Done" returns the second photo to the caller. */
public class RetakeTest extends StartCamera.Started
{
	@Test
	public void retakeThenDoneReturnsSecondPhoto() throws Exception
	{
		System.setProperty("start.action", "IMAGE_CAPTURE");
		try {
			assertTrue(open());
			assertTrue(takeAndReview());
			m_Activity.findViewById(R.id.recapture).performClick();
			assertTrue(runUntil(() -> ((HTCCamera) m_Activity).takingPictureState.getValue() == TakingPictureState.Ready, 5000));
			assertTrue(takeAndReview());
			m_Activity.findViewById(R.id.done).performClick();
			assertTrue(runUntil(m_Activity::isFinishing, 5000));
			assertEquals(Activity.RESULT_OK, shadowOf(m_Activity).getResultCode());
			assertEquals("2", shadowOf(m_Activity).getResultIntent().getData().getLastPathSegment());
		} finally {
			System.clearProperty("start.action");
		}
	}

	/**
	 * Counts the photos before pressing the shutter and waits up to 20 s for a new one that is
	 * saved while the review screen is open; returns false on timeout.
	 */
	private boolean takeAndReview() throws InterruptedException
	{
		List<String> before = photos();
		pressShutter();
		ActionScreen screen = ((HTCCamera) m_Activity).getComponentManager().getComponent(RequestActionScreen.class);
		return runUntil(() -> photos().size() > before.size() && screen.isOpen() && screen.isMediaSaved(), 20000);
	}
}
