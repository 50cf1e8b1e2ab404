package com.htc.camera.viewfinder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.start.StartCamera;
import com.htc.camera.ui.IViewfinder;

import org.junit.Test;

/**
 * The viewfinder follows the camera thread's preview: a cover put up while the preview is stopped
 * (as a ratio change does) stays while it is stopped and goes when the preview starts again,
 * well before its 3 s safety timeout.
 */
public class ViewfinderTest extends StartCamera.Started
{
	/**
	 * The 800 ms wait and the 1200 ms limit after the restart both stay under the cover's 3 s
	 * timeout. So only the preview starting again can clear the cover here.
	 */
	@Test
	public void coverLeavesWhenPreviewStartsAgain() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera)m_Activity;
		GLViewFinder viewfinder = (GLViewFinder)camera.getComponentManager().getComponent(IViewfinder.class);
		CameraThread thread = camera.getCameraThread();
		// The preview is stopped before the ratio change, so the cover goes up over a stopped
		// preview and has to wait for it.
		thread.stopPreview(true);
		assertFalse(thread.isPreviewStarted.getValue());
		viewfinder.startRatioChangeAnimation(false);
		assertTrue(viewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_COVER_VISIBLE));
		// The condition is never true, so this only lets 800 ms pass with the preview still
		// stopped.
		runUntil(() -> false, 800);
		assertTrue("cover left while the preview is stopped", viewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_COVER_VISIBLE));
		thread.startPreview();
		assertTrue("cover stays after the preview started", runUntil(() -> !viewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_COVER_VISIBLE), 1200));
		assertTrue(thread.isPreviewStarted.getValue());
	}
}
