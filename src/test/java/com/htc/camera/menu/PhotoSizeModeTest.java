/*
 * Builds the photo size menu item directly for the main camera, clicks its last entry, then reads
 * the committed picture and preview sizes back on the camera thread.
 */
package com.htc.camera.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.start.StartCamera;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The settings' photo size mode, Square picked (the last of wide, regular, square), reaches the camera as a 1:1 picture and preview. */
public class PhotoSizeModeTest extends StartCamera.Started
{
	@Test
	public void squareSetsSquarePictureAndPreview() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		PhotoSizeModeMenuItem item = new PhotoSizeModeMenuItem(camera, 0, CameraType.Main);
		item.updateContent();
		MenuItem[] modes = item.getItems();
		// Square is picked by position, so this relies on it staying the last entry.
		modes[modes.length - 1].onClicked();
		runUntil(() -> false, 2000);
		CameraThread thread = camera.getCameraThread();
		FutureTask<String> task = new FutureTask<>(() -> thread.getCameraController().getCamera().getParameters().get("picture-size")
				+ " " + thread.getCameraController().getCamera().getParameters().get("preview-size"));
		// After isDone holds, get with a 1 ms timeout returns at once; if the task never finishes
		// within 10 s, get fails with a TimeoutException instead of hanging.
		assertTrue(thread.invokeAsync(task));
		runUntil(task::isDone, 10000);
		assertEquals("1536x1536 1080x1080", task.get(1, TimeUnit.MILLISECONDS));
	}
}
