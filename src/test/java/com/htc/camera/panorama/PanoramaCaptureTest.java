package com.htc.camera.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.TakingPictureState;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.start.StartCamera;

import org.junit.Test;

/**
 * Panorama from the mode list: the sweep capture starts, and without the native stitcher the user is told it
 * cannot capture and the camera is ready again; Panorama+ shows its arrows and says the same.
 */
public class PanoramaCaptureTest extends StartCamera.Started
{
	@Test
	public void sweepAndPanoramaPlusReportTheMissingStitcher() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		ICaptureModeManager modes = camera.getComponentManager().getComponent(ICaptureModeManager.class);
		CaptureMode panorama = null;
		for (CaptureMode mode : modes.captureModeList.getValue())
			if (mode instanceof PanoramaCaptureMode)
				panorama = mode;
		assertTrue(modes.setCaptureMode(panorama));
		runUntil(() -> false, 4000);
		View button = camera.findViewById(R.id.panorama_capture_bar_capture_button);
		assertFalse("sweep arrow before the first frame", camera.findViewById(R.id.panorama_capture_bar_arrows_left_arrow).isShown());
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		String unable = camera.getString(R.string.unable_capture_panorama_photo);
		assertTrue(runUntil(() -> unable.contentEquals(bubble(camera)), 3000));
		button.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		runUntil(() -> false, 500);
		assertEquals(TakingPictureState.Ready, camera.takingPictureState.getValue());

		((PanoramaCaptureMode) panorama).setPanoramaType(PanoramaType.PanoramaPlus);
		assertTrue(runUntil(() -> unable.contentEquals(bubble(camera)), 3000));
		assertTrue(camera.findViewById(R.id.arrows_container).isShown());
	}

	private static CharSequence bubble(HTCCamera camera)
	{
		View text = camera.findViewById(R.id.bubbletoast_root);
		return text != null && text.isShown() ? ((TextView) ((android.view.ViewGroup) text).getChildAt(0)).getText() : "";
	}
}
