package com.htc.camera.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.start.StartCamera;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The image adjustments' contrast row, bound again to its own view as the settings list reuses it, and its plus
 * button raise the camera's contrast from the middle of the stand-in's 0..10, 5, to 6. */
public class ImageAdjustmentTest extends StartCamera.Started
{
	@Test
	public void contrastPlusRaisesContrast() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		// The resource id is the item's title.
		ImageAdjustmentMenuItem adjustments = new ImageAdjustmentMenuItem(camera, R.string.settings_image_adjustments);
		adjustments.updateContent();
		// The first item is contrast.
		MenuItem contrast = adjustments.getItems()[0];
		LayoutInflater inflater = LayoutInflater.from(camera);
		// The inner call builds the row from null; the outer call binds it again onto that row, as
		// a list does when it reuses rows.
		View row = contrast.getView(camera, inflater, 2, contrast.getView(camera, inflater, 2, null));
		ArrayList<View> plus = new ArrayList<>();
		row.findViewsWithText(plus, camera.getString(R.string.talkback_button_plus), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		plus.get(0).performClick();
		// Gives the click time to reach the camera thread.
		runUntil(() -> false, 1000);
		CameraThread thread = camera.getCameraThread();
		FutureTask<String> task = new FutureTask<>(() -> thread.getCameraController().getCamera().getParameters().get("contrast"));
		assertTrue(thread.invokeAsync(task));
		runUntil(task::isDone, 10000);
		// One press of plus raises the middle value 5 to 6.
		assertEquals("6", task.get(1, TimeUnit.MILLISECONDS));
	}
}
