package com.htc.camera.mainbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.start.StartCamera;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Shadows;

/** The menu button, then the main-bar menu's exposure item (shown at its icon's size, clear of the flash button) opens its popup, and the value picked there reaches the camera
 * (-2.0 EV is the phone's lowest step, -12 of 1/6 EV). */
public class ExpandableMenuTest extends StartCamera.Started
{
	@Test
	public void exposureItemSetsExposureCompensation() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		camera.findViewById(R.id.menu_button).performClick();
		// Gives the menu time to open and lay out before the items are measured.
		runUntil(() -> false, 500);
		android.graphics.Rect flash = new android.graphics.Rect(), scene = new android.graphics.Rect();
		camera.findViewById(R.id.flash_button).getGlobalVisibleRect(flash);
		ArrayList<View> found = new ArrayList<>();
		camera.getWindow().getDecorView().findViewsWithText(found, camera.getString(R.string.talkback_expandable_menu_scene), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// The scene item must be unique and have a visible rect; otherwise the overlap check below
		// would compare an empty rect.
		assertTrue("the menu did not open", found.size() == 1 && found.get(0).getGlobalVisibleRect(scene));
		assertTrue("the flash button lies over the scene item", !android.graphics.Rect.intersects(flash, scene));
		tap(camera.getWindow().getDecorView(), camera.getString(R.string.talkback_expandable_menu_ev));
		PopupWindow popup = Shadows.shadowOf(m_Application).getLatestPopupWindow();
		assertTrue("the exposure item opened no popup", popup != null && popup.isShowing());
		tap(popup.getContentView(), "-2.0");
		CameraThread thread = camera.getCameraThread();
		// Camera parameters are read on the camera thread; invokeAsync only queues the task.
		FutureTask<String> task = new FutureTask<>(() -> thread.getCameraController().getCamera().getParameters().get("exposure-compensation"));
		assertTrue(thread.invokeAsync(task));
		// runUntil does not assert. If the task never ran, get() with a 1 ms timeout throws
		// instead of blocking.
		runUntil(task::isDone, 10000);
		assertEquals("-12", task.get(1, TimeUnit.MILLISECONDS));
	}

	/** Clicks the view that a screen reader names so, as a finger does, and lets the program answer. */
	private void tap(View root, String name) throws InterruptedException
	{
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// The name is the failure message, so a failing lookup shows which label was missing or
		// repeated.
		assertEquals(name, 1, found.size());
		// A view with zero width was never laid out, and a finger could not hit it.
		assertTrue(name + " has no size on screen", found.get(0).getWidth() > 0);
		found.get(0).performClick();
		runUntil(() -> false, 1000);
	}
}
