/*
 * Holds the shutter down with touch events sent straight to the shutter view and counts burst
 * files in DCIM/100MEDIA while it is held. It then releases and checks that the count stops
 * growing and that the album's continuous-shot review started on the burst's cover file.
 */
package com.htc.camera.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.R;
import com.htc.camera.start.StartCamera;

import java.io.File;

import org.junit.Test;

/** Holding the shutter takes a continuous burst, IMAGnnnn_BURSTnnn.jpg, until it is released; the burst then goes to the album's review. */
public class ContinuousBurstTest extends StartCamera.Started
{
	private static int burstPhotos()
	{
		// Counts files named IMAG0001_BURST plus three digits with an optional _COVER suffix, e.g.
		// IMAG0001_BURST002_COVER.jpg. list returns null when the folder is missing, which is
		// counted as 0.
		String[] names = new File(Environment.getExternalStorageDirectory(), "DCIM/100MEDIA").list((dir, name) -> name.matches("IMAG0001_BURST\\d{3}(_COVER)?\\.jpg"));
		return (names != null ? names.length : 0);
	}

	private void touchShutter(int action)
	{
		View shutter = m_Activity.findViewById(R.id.capture_primary_button);
		long now = SystemClock.uptimeMillis();
		// Uses the view's own centre as the point, because the event goes directly to the shutter
		// view rather than through the window.
		MotionEvent event = MotionEvent.obtain(now, now, action, shutter.getWidth() / 2f, shutter.getHeight() / 2f, 0);
		shutter.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void holdingShutterSavesBurstUntilRelease() throws Exception
	{
		assertTrue(open());
		touchShutter(MotionEvent.ACTION_DOWN);
		assertTrue("no burst while held", runUntil(() -> burstPhotos() > 2, 5000));
		touchShutter(MotionEvent.ACTION_UP);
		// Waits 1.5 s so shots already in progress at release can finish saving. The further 2 s
		// wait must then add no file.
		runUntil(() -> false, 1500);
		int saved = burstPhotos();
		runUntil(() -> false, 2000);
		assertEquals("burst went on after release", saved, burstPhotos());
		// Puts an upper bound on how many burst files the hold produced.
		assertTrue(saved < 20);
		Intent review = shadowOf(m_Application).getNextStartedActivity();
		assertEquals("com.htc.album.action.VIEW_CONTINUOUS_SHOT_FROM_CAMERA", review.getAction());
		assertTrue(review.getStringExtra("camera_last_file_path").endsWith("IMAG0001_BURST002_COVER.jpg"));
	}
}
