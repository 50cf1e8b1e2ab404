package com.htc.camera.manualcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.CameraController;
import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.Rational;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.start.StartCamera;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * With manual mode on, the camera thread's manual mode interface offers colour temperatures from
 * the driver's min to max by its step and EV from -2 to +2 in thirds; it maps EV linearly onto the
 * driver's exposure range and ISO, shutter, colour temperature and focus onto their parameters,
 * and turning manual mode off returns each to auto. The manual scene's own bars set them as a user
 * drags them (shown only in the manual scene): the middle of a bar gives the middle of its range, EV's top +2.0; the shutter then
 * saves a photo.
 */
public class ManualModeParametersTest extends StartCamera.Started
{
	@Test
	public void manualValuesReachCameraParameters() throws Exception
	{
		assertTrue(open());
		final CameraThread thread = ((HTCCamera) m_Activity).getCameraThread();
		// Everything runs inside one task on the camera thread, so nothing else on that thread can
		// change the parameters between the writes and the read.
		String on = onCameraThread(thread, () -> {
			CameraController controller = thread.getCameraController();
			// The driver ranges are set before enableManualMode, which builds its lists from them:
			// 2300 to 2330 by 10 gives 4 temperatures.
			controller.setCameraParameter("min-exposure-compensation", "-12");
			controller.setCameraParameter("max-exposure-compensation", "12");
			controller.setCameraParameter("min-wb-ct", "2300");
			controller.setCameraParameter("max-wb-ct", "2330");
			controller.setCameraParameter("wb-ct-step", "10");
			IManualModeInterface manual = thread.getComponentManager().getComponent(IManualModeInterface.class);
			assertTrue(manual.enableManualMode(0));
			assertEquals("[2300, 2310, 2320, 2330]", manual.getProperty(IManualModeInterface.PROPERTY_SUPPORTED_COLOR_TEMPS).toString());
			// -2 to +2 in steps of one third gives 13 values.
			assertEquals(13, manual.getProperty(IManualModeInterface.PROPERTY_SUPPORTED_EXPOSURE_COMPS).size());
			// +1 EV maps linearly from -2..2 onto the -12..12 exposure range: 1 * 12 / 2 = 6.
			manual.setProperty(IManualModeInterface.PROPERTY_MANUAL_EXPOSURE_COMP, new Rational(1, 1));
			manual.setProperty(IManualModeInterface.PROPERTY_MANUAL_ISO_SPEED, new Rational(400, 1));
			manual.setProperty(IManualModeInterface.PROPERTY_MANUAL_SHUTTER_SPEED, new Rational(1, 8));
			manual.setProperty(IManualModeInterface.PROPERTY_MANUAL_COLOR_TEMP, new Rational(5000, 1));
			manual.setProperty(IManualModeInterface.PROPERTY_MANUAL_FOCUS_STEP, new Rational(3, 1));
			String values = values(controller.getCamera().getParameters());
			// The values are read before manual mode is turned off, so the result holds the manual
			// settings.
			manual.disableManualMode(1);
			return values;
		});
		// Order as in values(): exposure 6, iso-st 400, iso auto, shutter 1/8, wb-ct 5000,
		// whitebalance auto, focus 3.
		assertEquals("6 400 auto 0.12500000 5000 auto 3", on);
		// After manual mode is off, each key is back at auto: exposure 0, and -1 where the
		// parameter has no manual value.
		assertEquals("0 -1 auto -1 -1 auto -1", onCameraThread(thread, () -> values(thread.getCameraController().getCamera().getParameters())));
	}

	@Test
	public void manualSceneBarsSetParametersAndShutterSavesPhoto() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		// The bars are shown only in the manual scene, so this must be false before the scene is
		// switched.
		assertFalse(m_Activity.findViewById(R.id.manual_focus_toggle_button).isShown());
		assertTrue(camera.getComponentManager().getComponent(IEffectManager.class).setCurrentScene(ManualCaptureScene.class));
		runUntil(() -> false, 1500);
		assertTrue(m_Activity.findViewById(R.id.manual_focus_toggle_button).isShown());
		for (int id : new int[] { R.id.manual_white_balance_toggle_button, R.id.manual_focus_toggle_button, R.id.manual_exposure_toggle_button })
			drag(id, 0.5f);
		// each bar's button shows its value under its icon, inside the button
		ToggleSeekBarButton wb = (ToggleSeekBarButton) m_Activity.findViewById(R.id.manual_white_balance_toggle_button);
		// These private field names are read by reflection, so renaming the fields breaks this
		// test.
		Rect icon = ((Drawable) ReflectionHelpers.getField(wb, "m_ButtonIndicatorDrawable")).getBounds();
		Rect text = ((Drawable) ReflectionHelpers.getField(wb, "m_ButtonContentTextDrawable")).getBounds();
		assertTrue(text + " under " + icon, text.centerY() > icon.bottom && text.bottom <= (int) ReflectionHelpers.getField(wb, "m_ButtonHeight"));
		assertEquals("bar in the category colour", 0xff0099cc, ((android.graphics.Paint) ReflectionHelpers.getField(ReflectionHelpers.getField(wb, "m_CircleSeekBarDrawable"), "m_OverlayPaint")).getColor());
		// Middle of each dragged bar: EV 0, colour temperature 4900, focus step 15. No shutter bar
		// was moved, so its key is absent and prints as null.
		assertEquals("0 -1 auto null 4900 auto 15", onCameraThread(camera.getCameraThread(), () -> values(camera.getCameraThread().getCameraController().getCamera().getParameters())));
		// The top of the EV bar is +2.0, which reaches the camera as 12.
		drag(R.id.manual_exposure_toggle_button, 1f);
		assertEquals("12", onCameraThread(camera.getCameraThread(), () -> camera.getCameraThread().getCameraController().getCamera().getParameters().get("exposure-compensation")));
		// A tap on bare preview, and one near its bottom edge, where the indicator is kept on screen: its centre.
		assertEquals("1100,750 1100,1008", tapFocus(1100, 750) + " " + tapFocus(1100, 1060));
		java.util.List<String> before = photos();
		pressShutter();
		assertTrue(waitForNewPhoto(before, 20000) != null);
	}

	/** Opens the bar with a tap on its button, then drags its thumb from the track's bottom to the given height (0 bottom, 1 top), as a finger does. */
	private void drag(int id, float height) throws InterruptedException
	{
		ToggleSeekBarButton button = (ToggleSeekBarButton) m_Activity.findViewById(id);
		View bar = ReflectionHelpers.getField(button, "m_SeekBar"), toggle = ReflectionHelpers.getField(button, "m_ButtonView");
		// A tap is needed only while the bar is hidden.
		if (!bar.isShown())
			touch(toggle, toggle.getWidth() / 2f, toggle.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		RectF track = ReflectionHelpers.getField(bar, "m_ThumbAreaBound");
		// The press starts at the track's bottom, so a height of 0.5 releases the thumb half the
		// track height up.
		touch(bar, track.centerX(), track.bottom, MotionEvent.ACTION_DOWN);
		touch(bar, track.centerX(), track.bottom - track.height() * height, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
	}

	/** Taps the window at the point as a finger does; the shown focus indicator's centre in the window. */
	private String tapFocus(int x, int y) throws InterruptedException
	{
		View window = m_Activity.getWindow().getDecorView(), indicator = m_Activity.findViewById(R.id.focus_indicator_image_view);
		// Waits for any earlier indicator to hide, so the check below sees the one this tap shows.
		runUntil(() -> !indicator.isShown(), 2000);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			window.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
		runUntil(indicator::isShown, 1000);
		int[] at = new int[2];
		indicator.getLocationInWindow(at);
		// The centre is the window position plus half the view's size.
		return (at[0] + indicator.getWidth() / 2) + "," + (at[1] + indicator.getHeight() / 2);
	}

	private void touch(View view, float x, float y, int... actions) throws InterruptedException
	{
		for (int action : actions)
		{
			MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		// The 500 ms pause after each batch of touches lets the handlers that the touches posted
		// run.
		runUntil(() -> false, 500);
	}

	/** The committed exposure, ISO, shutter, white balance and focus parameters. */
	private static String values(Camera.Parameters parameters)
	{
		StringBuilder values = new StringBuilder();
		for (String key : new String[] { "exposure-compensation", "iso-st", "iso", "shutter", "wb-ct", "whitebalance", "focus" })
			values.append(values.length() > 0 ? " " : "").append(parameters.get(key));
		return values.toString();
	}

	private <T> T onCameraThread(CameraThread thread, Callable<T> action) throws Exception
	{
		FutureTask<T> task = new FutureTask<>(action);
		assertTrue(thread.invokeAsync(task));
		runUntil(task::isDone, 10000);
		// The task is already done here, so the 1 ms timeout only turns a task that never ran into
		// an exception.
		return task.get(1, java.util.concurrent.TimeUnit.MILLISECONDS);
	}
}
