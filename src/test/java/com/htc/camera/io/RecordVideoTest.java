/*
 * Drives the started camera activity with simulated touches and lifecycle calls, then checks its
 * recording state, broadcasts, views and media store rows. Each test opens the camera, presses
 * capture bar buttons with press and polls with runUntil. Two tests first pass launch settings
 * through system properties that are cleared right after open.
 */
package com.htc.camera.io;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.CameraEntry;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.start.StartCamera;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The capture bar's video button shows the video mode icon and starts a recording through the camera thread, its timer shown only then, no dialog left after it, and the bar at the right edge; stop adds the video to the media store. */
public class RecordVideoTest extends StartCamera.Started
{
	@Test
	public void recordThenStopAddsVideo() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		View timer = m_Activity.findViewById(R.id.recording_timer_text);
		assertFalse(timer.isShown());
		Object modeScreen = camera.getComponentManager().getComponent("Camera Mode Screen");
		boolean[] modeIconShown = new boolean[1];
		// On each camera mode change, the callback ORs in whether the mode screen's
		// m_ModeImageView, read by reflection, is shown at that moment. The icon being visible on
		// any single change is enough.
		camera.cameraMode.addChangedCallback((property, e) -> modeIconShown[0] |= ((View) ReflectionHelpers.getField(modeScreen, "m_ModeImageView")).isShown());
		press(R.id.capture_bottom_sec_button);
		assertTrue(runUntil(() -> camera.recordingState.getValue() == RecordingState.Started, 5000));
		// A never-true condition lets the recording run for the full 1500 ms before its broadcast
		// and layout are checked.
		runUntil(() -> false, 1500);
		assertTrue("no recording state broadcast", shadowOf(m_Application).getBroadcastIntents().stream().anyMatch(i -> "com.htc.camera.intent.action.VIDEO_RECORDING_STATE_CHANGED".equals(i.getAction()) && "Started".equals(i.getStringExtra("RecordingState"))));
		int[] stop = new int[2];
		camera.findViewById(R.id.capture_primary_button).getLocationOnScreen(stop);
		// The stop button's left x on screen must lie past half the window's width.
		assertTrue("the stop button left the screen's right edge", stop[0] > camera.getWindow().getDecorView().getWidth() / 2);
		assertTrue(timer.isShown());
		press(R.id.capture_primary_button);
		// Ready alone is not enough; the stop must also have added exactly one MP4 row to the
		// media store.
		assertTrue(runUntil(() -> camera.recordingState.getValue() == RecordingState.Ready && videos() == 1, 10000));
		assertFalse("the timer stayed after stop", timer.isShown());
		assertFalse("a processing dialog stayed after stop", m_Activity.findViewById(R.id.large_progress_dialog_container).isShown());
		assertTrue("no video mode icon on the switch to video", modeIconShown[0]);
	}

	/** A launch from the launcher after a launch that asked for a 1 s limit records with no limit. */
	@Test
	public void launcherAfterLimitedRequestRecordsPastTheLimit() throws Exception
	{
		System.setProperty("start.action", "VIDEO_CAMERA");
		// The properties are set only around open() and cleared in finally, so a failing open
		// still leaves later tests without them.
		System.setProperty("start.extras", MediaStore.EXTRA_DURATION_LIMIT + ":int=1");
		try {
			assertTrue(open());
		} finally {
			System.clearProperty("start.action");
			System.clearProperty("start.extras");
		}
		m_Controller.pause();
		// The launcher intent reaches the paused activity as a new intent, which then resumes and
		// gains focus instead of a fresh activity being built.
		m_Controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(m_Application, CameraEntry.class));
		m_Controller.resume().windowFocusChanged(true);
		HTCCamera camera = (HTCCamera) m_Activity;
		runUntil(() -> false, 3000);
		press(R.id.capture_bottom_sec_button);
		assertTrue(runUntil(() -> camera.recordingState.getValue() == RecordingState.Started, 5000));
		// 2500 ms after the start is well past the 1 s limit the first launch asked for.
		runUntil(() -> false, 2500);
		assertTrue("the recording stopped at the earlier launch's limit", camera.recordingState.getValue() == RecordingState.Started);
		press(R.id.capture_primary_button);
		assertTrue(runUntil(() -> camera.recordingState.getValue() == RecordingState.Ready, 10000));
	}

	/** VIDEO_CAPTURE with an output URI that names no file path still records. */
	@Test
	public void captureRequestWithoutFilePathRecords() throws Exception
	{
		System.setProperty("start.action", "VIDEO_CAPTURE");
		// file:clip.mp4 has a file scheme but only a relative part.
		System.setProperty("start.extras", MediaStore.EXTRA_OUTPUT + ":uri=file:clip.mp4");
		try {
			assertTrue(open());
		} finally {
			System.clearProperty("start.action");
			System.clearProperty("start.extras");
		}
		HTCCamera camera = (HTCCamera) m_Activity;
		runUntil(() -> false, 1000);
		press(R.id.capture_primary_button);
		assertTrue("the camera thread ended", runUntil(() -> camera.recordingState.getValue() == RecordingState.Started, 5000));
		runUntil(() -> false, 1500);
		press(R.id.capture_primary_button);
		// Any state other than Started counts as stopped here.
		assertTrue(runUntil(() -> camera.recordingState.getValue() != RecordingState.Started, 10000));
	}

	private void press(int id)
	{
		View button = m_Activity.findViewById(id);
		// DOWN then UP at the view's centre, in its own coordinates, goes through the view's touch
		// handling rather than performClick. Each event is recycled after dispatch.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(now, now, action, button.getWidth() / 2f, button.getHeight() / 2f, 0);
			button.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private int videos()
	{
		// The selection counts only MP4 rows, and try-with-resources closes the cursor.
		try (Cursor cursor = m_Application.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "mime_type = 'video/mp4'", null, null)) {
			return cursor.getCount();
		}
	}
}
