package com.htc.camera.viewfinder;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.R;
import com.htc.camera.start.StartCamera;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Grid turned on in the mode list's settings, the list closed by Back: the cover the list put up ends with the first preview frame and the grid shows. */
public class GridCoverTest extends StartCamera.Started
{
	@Test
	public void gridShowsAfterListCloses() throws Exception
	{
		assertTrue(open());
		View window = m_Activity.getWindow().getDecorView();
		// Each tap runs the loopers for a second, so the next view is found only after the
		// previous tap's effect.
		tap(window, m_Activity.findViewById(R.id.Camera_function_btn));
		tap(window, m_Activity.findViewById(R.id.camera_menu_setting_button));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ArrayList<View> found = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(found, m_Activity.getString(R.string.settings_grid), View.FIND_VIEWS_WITH_TEXT);
		tap(dialog.getWindow().getDecorView(), found.get(0));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Gives window focus back to the activity once the dialog is closed, before Back goes to
		// the activity's window.
		m_Controller.windowFocusChanged(true);
		m_Activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m_Activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Looked up on every check, since the container may be null until the grid is set up.
		assertTrue("grid not shown", runUntil(() -> m_Activity.findViewById(R.id.grid_container_ui) != null && m_Activity.findViewById(R.id.grid_container_ui).isShown(), 8000));
	}

	/** A finger's tap at the view's centre, sent through the window's root; then the loopers run a while. */
	private void tap(View root, View view) throws InterruptedException
	{
		int[] r = new int[2], v = new int[2];
		root.getLocationOnScreen(r);
		view.getLocationOnScreen(v);
		long down = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, v[0] - r[0] + view.getWidth() / 2f, v[1] - r[1] + view.getHeight() / 2f, 0));
		runUntil(() -> false, 1000);
	}
}
