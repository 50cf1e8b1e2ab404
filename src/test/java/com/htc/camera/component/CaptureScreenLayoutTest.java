/*
 * Drives the started camera activity through its screen controls. Each test opens the camera, acts
 * on a view or key as a user would, then polls with runUntil until the expected state shows or its
 * time limit passes. The helpers camera, modes and mode reach the activity's capture mode manager
 * and look up modes by name prefix. tapPlus finds the mode list's add entry by its text and taps
 * it through the pager. Calls to runUntil with a condition that is never true serve as fixed
 * waits, letting queued work settle before a view's visibility is read.
 */
package com.htc.camera.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.CameraEntry;
import com.htc.camera.CameraSettings;
import com.htc.camera.Duration;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.UIState;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.start.StartCamera;

import java.util.List;

import org.junit.Test;

/** Jobs whose views the code casts, shows or taps, tried on the started program in landscape. */
public class CaptureScreenLayoutTest extends StartCamera.Started
{
	/**
	 * The tests call this only after open() succeeds, when the activity is an HTCCamera.
	 */
	private HTCCamera camera() { return (HTCCamera) m_Activity; }

	/**
	 * Looked up anew through the component manager on each call rather than kept in a field.
	 */
	private ICaptureModeManager modes() { return camera().getComponentManager().getComponent(ICaptureModeManager.class); }

	/**
	 * Returns the first listed mode whose name starts with the prefix, or null when none does. It
	 * reads captureModeList on each call, so mode("Panorama") turning null after deleteCaptureMode
	 * is how the test sees the mode leave the list.
	 */
	private CaptureMode mode(String prefix)
	{
		for (CaptureMode m : modes().captureModeList.getValue())
			if (m.getName().startsWith(prefix))
				return m;
		return null;
	}

	@Test
	public void reviewScreenSharesThePhoto() throws Exception
	{
		assertTrue(open());
		// A 2 s review duration makes the shot open the review screen, whose share button is
		// checked next.
		camera().getProperty(HTCCamera.PROPERTY_SETTINGS).set("pref_camera_review_duration_main", Duration.fromSeconds(2));
		pressShutter();
		assertTrue(runUntil(() -> camera().actionScreenState.getValue() == UIState.Opened, 10000));
		// Fixed half-second wait so the review screen's buttons are laid out before isShown is
		// read.
		runUntil(() -> false, 500);
		assertTrue(m_Activity.findViewById(R.id.btn_share).isShown());
		// Drops activities started earlier, so the next one read is the one the share tap starts.
		shadowOf(m_Application).clearNextStartedActivities();
		m_Activity.findViewById(R.id.btn_share).performClick();
		runUntil(() -> false, 500);
		Intent chooser = shadowOf(m_Application).getNextStartedActivity();
		// The first element of the chooser's EXTRA_INTENT_LIST array is cast to the send intent;
		// the cast fails the test if that entry is not an Intent.
		Intent send = (Intent) chooser.getParcelableArrayExtra("EXTRA_INTENT_LIST")[0];
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void frontPhotoOpensReviewScreen() throws Exception
	{
		assertTrue(open());
		// setCaptureMode only reports whether the switch was accepted; the preview running on the
		// front camera is awaited separately below.
		assertTrue(modes().setCaptureMode("Front Camera Capture Mode"));
		assertTrue(runUntil(() -> camera().cameraType.getValue().isFrontCamera() && camera().isPreviewStarted.getValue(), 10000));
		pressShutter();
		// The front camera reviews a photo for 5 s by default, after its self-timer.
		assertTrue(runUntil(() -> camera().actionScreenState.getValue() == UIState.Opened, 10000));
		// One more second so both review buttons are laid out before they are checked together.
		runUntil(() -> false, 1000);
		assertTrue(m_Activity.findViewById(R.id.btn_share).isShown() && m_Activity.findViewById(R.id.btn_back).isShown());
	}

	@Test
	public void gridSettingShowsAndHidesLines() throws Exception
	{
		assertTrue(open());
		CameraSettings settings = camera().getProperty(HTCCamera.PROPERTY_SETTINGS);
		View grid = m_Activity.findViewById(R.id.grid_container_ui);
		// The grid starts hidden, so the first toggle shows that the setting alone makes it
		// appear.
		assertFalse(grid.isShown());
		settings.set("pref_grid", true);
		runUntil(() -> false, 1000);
		assertTrue(grid.isShown());
		settings.set("pref_grid", false);
		runUntil(() -> false, 1000);
		assertFalse(grid.isShown());
	}

	@Test
	public void zoomBarTakesTapsOnceShown() throws Exception
	{
		assertTrue(open());
		// With the volume keys set to zoom, one volume-up press should bring up the zoom bar.
		camera().getProperty(HTCCamera.PROPERTY_SETTINGS).set("pref_volumekey_control", "Zoom");
		m_Activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		runUntil(() -> false, 600);
		View bar = m_Activity.findViewById(R.id.zoom_bar);
		assertTrue(bar.isShown());
		// A finger near the bar's right end, through the window as a user taps it.
		int[] at = new int[2];
		// Window coordinates are needed because the events go to the activity, which routes them
		// from the window root down to the bar.
		bar.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			m_Activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + bar.getWidth() * 0.95f, at[1] + bar.getHeight() / 2f, 0));
		// propertyValue reads the activity's zoomValue by name; the cast assumes it holds an
		// Integer.
		assertTrue(runUntil(() -> (Integer) propertyValue(m_Activity, "zoomValue") > 25, 2000));
	}

	@Test
	public void swipeOnPreviewSwitchesToFrontCamera() throws Exception
	{
		assertTrue(open());
		View v = m_Activity.findViewById(R.id.on_touch_sliding_view);
		long down = SystemClock.uptimeMillis();
		// The swipe starts at (900, 150) on the sliding view and moves straight down.
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 900, 150, 0));
		// There are twelve moves of 700/12 px each in integer arithmetic. i = 1 gives y = 150 + 58
		// = 208, i = 6 gives 500 and i = 12 gives 850, the same as the UP point. runLoopers before
		// each move lets queued work run between events.
		for (int i = 1; i <= 12; i++)
		{
			runLoopers();
			v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 900, 150 + 700 * i / 12, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 900, 850, 0));
		// String.valueOf turns a null camera type into "null", so the check fails instead of
		// throwing.
		assertTrue(runUntil(() -> "Front".equals(String.valueOf(propertyValue(m_Activity, "cameraType"))), 15000));
	}

	@Test
	public void centreKeyTakesPhoto() throws Exception
	{
		assertTrue(open());
		List<String> before = photos();
		long now = SystemClock.uptimeMillis();
		// The down and up share one down time, as a single key press. The runLoopers between them
		// lets the down be handled before the up arrives.
		m_Activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
		runLoopers();
		m_Activity.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
		// waitForNewPhoto compares against the list taken before the press, so photos already
		// there don't count.
		assertNotNull(waitForNewPhoto(before, 20000));
	}

	@Test
	public void hiddenModeComesBackFromTheModeButtonsList() throws Exception
	{
		assertTrue(open());
		View button = m_Activity.findViewById(R.id.Camera_function_btn);
		// Both the mode button and the thumbnail panel's container must be visible before the list
		// is opened.
		assertTrue(button.isShown() && ((View) m_Activity.findViewById(R.id.thumbnail_button_panel).getParent()).isShown());
		button.performClick();
		runUntil(() -> false, 1500);
		// Opening the mode list hides the capture bar.
		assertFalse(m_Activity.findViewById(R.id.CaptureBarContainer).isShown());
		// The open list shows each mode's label whole under its icon.
		View label = m_Activity.findViewById(R.id.item_name);
		android.graphics.Rect shown = new android.graphics.Rect();
		// getGlobalVisibleRect returns false when the view is clipped away entirely. A visible
		// height equal to the full height means no part of the label is cut off.
		assertTrue(label.getGlobalVisibleRect(shown) && shown.height() == label.getHeight());
		// Removes Panorama from the listed modes so there is something to bring back from the
		// hidden ones.
		modes().deleteCaptureMode(mode("Panorama"));
		runUntil(() -> false, 500);
		assertEquals(null, mode("Panorama"));
		assertTrue(tapPlus());
		// The list activity starts CameraEntry with the picked mode; a single-task entry gets it as a new intent.
		Intent pick = new Intent(m_Application, CameraEntry.class).putExtra("showHiddenMode", "Panorama Mode");
		// With single-task launch, the pick reaches the running activity as a new intent, which
		// the pause, newIntent and resume steps below imitate.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, m_Application.getPackageManager().getActivityInfo(pick.getComponent(), 0).launchMode);
		// Pause before and resume after newIntent follow the order Android uses to deliver a new
		// intent to a running activity.
		m_Controller.pause();
		m_Controller.newIntent(pick);
		m_Controller.resume();
		runUntil(() -> false, 2000);
		assertNotNull(mode("Panorama"));
		// Back from the add-mode screen, "+" opens it again.
		if (!m_Activity.findViewById(R.id.camera_menu_viewpager).isShown())
			button.performClick();
		runUntil(() -> false, 1500);
		assertTrue(tapPlus());
	}

	/** Taps the open mode list's "+" as a finger does; true if it started the add-mode screen. */
	private boolean tapPlus() throws InterruptedException
	{
		// The "+" item is looked for inside the pager that holds the open mode list.
		View pager = m_Activity.findViewById(R.id.camera_menu_viewpager);
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		// FIND_VIEWS_WITH_TEXT collects views whose text contains the add-mode string. get(0)
		// throws if the list is not open and nothing matched.
		pager.findViewsWithText(found, m_Activity.getString(R.string.camera_menu_add_camera_string), View.FIND_VIEWS_WITH_TEXT);
		View plus = found.get(0);
		// Climbs from the label to the ancestor whose parent's parent is the pager, the item
		// inside a pager page. Its left and top are then used as the tap point.
		while (plus.getParent().getParent() != pager)
			plus = (View) plus.getParent();
		shadowOf(m_Application).clearNextStartedActivities();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
		{
			// Taps the item's centre from its left and top inside its page. These equal pager
			// coordinates when the page starts at the pager's origin.
			MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, plus.getLeft() + plus.getWidth() / 2f, plus.getTop() + plus.getHeight() / 2f, 0);
			pager.dispatchTouchEvent(event);
			// Each obtained event is recycled after dispatch, returning it to MotionEvent's pool.
			event.recycle();
		}
		runUntil(() -> false, 1000);
		Intent started = shadowOf(m_Application).getNextStartedActivity();
		// Matches by class-name suffix, so the check holds whatever package the list activity sits
		// in.
		return started != null && started.getComponent().getClassName().endsWith("HiddenCaptureModeListActivity");
	}
}
