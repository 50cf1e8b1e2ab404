/*
 * Opens the mode menu with the function button and finds the panorama label in the menu's pager.
 * It sends a down and an up touch at the center of the label's parent view through the decor view,
 * so the tap goes through normal touch dispatch rather than a click call. It then waits for the
 * menu to close and checks the current mode's name and that the function button is shown again.
 */
package com.htc.camera.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.camera.ICameraMenuUI;
import com.htc.camera.R;
import com.htc.camera.UIState;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.start.StartCamera;

import java.util.ArrayList;

import org.junit.Test;

/** A finger's tap on a mode in the open mode list enters that mode and closes the list. */
public class CameraMenuTapTest extends StartCamera.Started
{
	@Test
	public void tapOnListedModeClosesListInThatMode() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		ICameraMenuUI menu = camera.getComponentManager().getComponent(ICameraMenuUI.class);
		camera.findViewById(R.id.Camera_function_btn).performClick();
		// The condition never holds, so this is a fixed 1.5 s wait that lets the menu finish
		// opening.
		runUntil(() -> false, 1500);
		assertEquals(UIState.Opened, menu.cameraMenuState.getValue());
		ArrayList<View> found = new ArrayList<>();
		camera.findViewById(R.id.camera_menu_viewpager).findViewsWithText(found, camera.getString(R.string.default_capture_mode_panorama), View.FIND_VIEWS_WITH_TEXT);
		View item = (View) found.get(0).getParent();
		int[] at = new int[2];
		item.getLocationOnScreen(at);
		long down = SystemClock.uptimeMillis();
		// Both events share one down time, and the coordinates are the item's center in screen
		// coordinates.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			camera.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + item.getWidth() / 2f, at[1] + item.getHeight() / 2f, 0));
		assertTrue(runUntil(() -> menu.cameraMenuState.getValue() == UIState.Closed, 3000));
		assertEquals("Panorama Mode", camera.getComponentManager().getComponent(ICaptureModeManager.class).captureMode.getValue().getName());
		assertTrue(camera.findViewById(R.id.Camera_function_btn).isShown());
	}
}
