/*
 * Sets a 2 s main self-timer, records each count-down tick through the activity's
 * selfTimerCountDownEvent, and presses the shutter. One test waits for the photo and expects the
 * ticks 2 then 1. The other presses again during the count and expects no photo, with the camera
 * back to ready.
 */
package com.htc.camera.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.htc.camera.CameraSettings;
import com.htc.camera.Duration;
import com.htc.camera.HTCCamera;
import com.htc.camera.TakingPictureState;
import com.htc.camera.start.StartCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** With a self-timer set, the shutter starts the CountDownTimer: it ticks down and then takes the picture; a second press cancels it. */
public class SelfTimerTest extends StartCamera.Started
{
	private HTCCamera m_Camera;
	/**
	 * Tick values in arrival order. JUnit creates a new instance for each test, so each test
	 * starts with an empty list.
	 */
	private final List<Integer> m_Ticks = new ArrayList<>();

	private void openWithSelfTimer() throws Exception
	{
		assertTrue(open());
		m_Camera = (HTCCamera)m_Activity;
		m_Camera.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_MAIN_SELF_TIMER_INTERVAL, Duration.fromSeconds(2));
		// The handler is added before any press. runLoopers lets the setting change be handled
		// before the test goes on.
		m_Camera.selfTimerCountDownEvent.addHandler((sender, instance, e) -> m_Ticks.add(e.value));
		runLoopers();
	}

	@Test
	public void countsDownThenTakesPicture() throws Exception
	{
		openWithSelfTimer();
		List<String> before = photos();
		pressShutter();
		assertTrue(runUntil(() -> m_Camera.isSelfTimerStarted.getValue(), 2000));
		// The timer has started, but the picture must not be taken until the count ends.
		assertEquals(before, photos());
		assertNotNull("no picture after the count-down", waitForNewPhoto(before, 20000));
		assertEquals(Arrays.asList(2, 1), m_Ticks);
		assertFalse(m_Camera.isSelfTimerStarted.getValue());
	}

	@Test
	public void secondPressCancels() throws Exception
	{
		openWithSelfTimer();
		List<String> before = photos();
		pressShutter();
		assertTrue(runUntil(() -> m_Camera.isSelfTimerStarted.getValue(), 2000));
		pressShutter();
		// Read right after the second press with no wait, so the cancel must take effect while the
		// press is handled.
		assertFalse(m_Camera.isSelfTimerStarted.getValue());
		runUntil(() -> false, 3000);
		assertEquals(before, photos());
		// Only the first tick, 2, arrived before the cancel; the missing 1 shows that the count
		// stopped.
		assertEquals(Arrays.asList(2), m_Ticks);
		assertEquals(TakingPictureState.Ready, m_Camera.takingPictureState.getValue());
		assertTrue(m_Camera.isCaptureUIOpen.getValue());
	}
}
