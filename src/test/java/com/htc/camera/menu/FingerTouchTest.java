/*
 * Drives the mode list with synthetic touch and drag events sent through a window's root view, as
 * the platform routes a finger. The test opens the function menu, long-presses a mode and replays
 * a drag onto the delete icon, then opens the settings dialog and taps the grid row. Between
 * steps, runUntil gets a condition that never holds, which gives the program that long to respond.
 */
package com.htc.camera.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.start.StartCamera;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

/** A finger on the mode list: a tap on a check-box settings row toggles it; a mode long-pressed and dropped on the delete icon's centre is hidden. */
public class FingerTouchTest extends StartCamera.Started
{
	@Test
	public void settingsRowAndDeleteArea() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		View window = camera.getWindow().getDecorView();
		touch(window, camera.findViewById(R.id.Camera_function_btn), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		runUntil(() -> false, 1000);

		// The raw photo item is held, the window manager's drag then drops it on the delete icon's centre.
		View raw = (View) find(window, camera.getString(R.string.default_capture_mode_raw_photo)).getParent();
		// The pressed point is kept as the drag's start; the 900 ms hold is longer than Android's
		// default long-press timeout of 500 ms.
		float[] from = touch(window, raw, MotionEvent.ACTION_DOWN);
		runUntil(() -> false, 900);
		// The finger's gesture is cancelled, as happens once a drag takes over, and the drag
		// events below play the window manager's part.
		touch(window, raw, MotionEvent.ACTION_CANCEL);
		for (int action : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED })
		{
			// Only DRAG_STARTED uses the pressed item's centre; the later events use the delete
			// icon's centre, which touch computes without sending anything because no actions are
			// given.
			float[] at = (action == DragEvent.ACTION_DRAG_STARTED ? from : touch(window, camera.findViewById(R.id.camera_menu_delete_img)));
			// setResult(true) marks the drop as accepted for the DROP and ENDED events.
			window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(at[0]).setY(at[1]).setResult(true).build());
			runUntil(() -> false, 300);
			// The label colour is checked only after the LOCATION event, the one moment the drag
			// hovers over the icon.
			if (action == DragEvent.ACTION_DRAG_LOCATION)
				assertEquals("delete label in the multiply colour", 0xff0086b3, ((TextView) camera.findViewById(R.id.camera_menu_delete_txt)).getCurrentTextColor());
		}
		assertTrue(camera.getComponentManager().getComponent(ICaptureModeManager.class).getProperty(ICaptureModeManager.PROPERTY_HIDDEN_CAPTUREMODE_LIST).toString().contains("Raw Photo"));
		assertTrue("delete label shrunk", ((TextView) camera.findViewById(R.id.camera_menu_delete_txt)).getTextSize() > 20);

		touch(window, camera.findViewById(R.id.camera_menu_setting_button), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		runUntil(() -> false, 1000);
		CameraSettings settings = camera.getProperty(HTCCamera.PROPERTY_SETTINGS);
		// The stored grid value is read first, so the check holds whichever value was saved.
		boolean grid = settings.getBoolean("pref_grid");
		// The settings rows live in the dialog's own window, so their touches go through the
		// dialog's root view rather than the activity's.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		touch(dialog, find(dialog, camera.getString(R.string.settings_grid)), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		runUntil(() -> false, 800);
		assertEquals(!grid, settings.getBoolean("pref_grid"));
	}

	private static View find(View root, String text)
	{
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches displayed text; when nothing matches, get(0) throws
		// IndexOutOfBoundsException and the test fails there.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** Sends the actions through the root at the view's centre, as a finger does; that point in the root. */
	private static float[] touch(View root, View view, int... actions)
	{
		int[] r = new int[2], v = new int[2];
		root.getLocationOnScreen(r);
		view.getLocationOnScreen(v);
		// Both screen positions are subtracted to give root coordinates, which dispatchTouchEvent
		// on the root expects: root at (0, 50) and an 80 x 40 view at (100, 250) give (140, 220).
		float x = v[0] - r[0] + view.getWidth() / 2f, y = v[1] - r[1] + view.getHeight() / 2f;
		// All events share one down time, so they form a single gesture, while each event time is
		// read anew.
		long down = SystemClock.uptimeMillis();
		for (int action : actions)
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
		return new float[] { x, y };
	}
}
