package com.htc.camera.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.CameraSettings;
import com.htc.camera.Duration;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.start.StartCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Panorama from the mode list: a press of its capture button sweeps and saves one stitched JPEG; Panorama+
 * shoots each frame by itself as the phone turns and saves the stitched JPEG.
 */
public class PanoramaCaptureTest extends StartCamera.Started
{
	/**
	 * This is the System.nanoTime of the previous sensor pair, and turn derives its angular speed
	 * from the gap since then. It is zero until the first call, which is always turn(0) and sends
	 * no speed.
	 */
	private long m_LastGyroscopeTime;

	@Test
	public void sweepSavesAndReviewsTheStitchedPanorama() throws Exception
	{
		HTCCamera camera = enterPanorama();
		camera.getProperty(HTCCamera.PROPERTY_SETTINGS).set("pref_camera_review_duration_main", Duration.fromSeconds(10));
		assertEquals("sweep indicator in the category colour", 0xff0099cc, (int) org.robolectric.util.ReflectionHelpers.getField(camera.findViewById(R.id.sweep_indicator_circle), "m_Color"));
		List<String> before = photos();
		// A finger on the capture button: through the window, at the button's centre on the screen.
		Rect button = new Rect();
		camera.findViewById(R.id.panorama_capture_bar_capture_button).getGlobalVisibleRect(button);
		View window = m_Activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// Only DOWN is sent here, so the button is held through the whole sweep. UP follows once
		// the photo and its review are there.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, button.exactCenterX(), button.exactCenterY(), 0));
		View review = camera.findViewById(R.id.review_img_view);
		assertTrue(runUntil(() -> photos().size() > before.size() && review.isShown(), 15000));
		window.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, button.exactCenterX(), button.exactCenterY(), 0));
		assertStitched(newPhoto(before));
	}

	@Test
	public void panoramaPlusShootsEachFrameAsThePhoneTurns() throws Exception
	{
		HTCCamera camera = enterPanorama();
		((PanoramaCaptureMode) modes(camera).captureMode.getValue()).setPanoramaType(PanoramaType.PanoramaPlus);
		PanoramaPlusUI ui = camera.getComponentManager().getComponent(PanoramaPlusUI.class);
		List<String> before = photos();
		// For 1.5 s the shutter bar must never show while no frame is captured.
		assertFalse(runUntil(() -> ui.m_CapturedFrameCount == 0 && camera.findViewById(R.id.shutter_bar).isShown(), 1500));
		// Held level, the shutter fires by itself for the first frame; turned round, for each other frame.
		assertTrue(runUntil(() -> turn(0) && ui.m_CapturedFrameCount == 1, 10000));
		// turn returns true, so each poll adds another 2° whatever the poll interval. The
		// condition then rests on the saved photo alone.
		assertTrue(runUntil(() -> turn(2) && photos().size() > before.size(), 15000));
		assertStitched(newPhoto(before));
	}

	private HTCCamera enterPanorama() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		for (CaptureMode mode : modes(camera).captureModeList.getValue())
			if (mode instanceof PanoramaCaptureMode)
				assertTrue(modes(camera).setCaptureMode(mode));
		// The condition never holds, so this just runs the loopers for 3 s while the mode switch
		// settles. The result is ignored.
		runUntil(() -> false, 3000);
		return camera;
	}

	private static ICaptureModeManager modes(HTCCamera camera)
	{
		return camera.getComponentManager().getComponent(ICaptureModeManager.class);
	}

	/** The phone in landscape, the camera a little above the horizon, turned about the vertical by the given degrees since the last call. */
	private boolean turn(float degrees)
	{
		SensorManager sensors = m_Application.getSystemService(SensorManager.class);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor gyroscope = sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		long now = System.nanoTime();
		// The rate makes the integrated angle equal degrees. For example, 2° over 50 ms is 0.0349
		// rad / 0.05 s ≈ 0.70 rad/s.
		float speed = (degrees == 0 ? 0 : (float) Math.toRadians(degrees) / ((now - m_LastGyroscopeTime) * 1e-9f));
		m_LastGyroscopeTime = now;
		// Gravity on x means the device x axis is vertical in landscape, so the turn is a rate
		// about x. The small negative z tilts the camera a little upward.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { SensorManager.GRAVITY_EARTH, 0, -0.3f }).setTimestamp(now).build(), accelerometer);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
				.setValues(new float[] { speed, 0, 0 }).setTimestamp(now).build(), gyroscope);
		return true;
	}

	private static File newPhoto(List<String> before)
	{
		List<String> names = new ArrayList<>(photos());
		names.removeAll(before);
		// This takes the first new name and throws if no new photo appeared.
		return new File(Environment.getExternalStorageDirectory(), "DCIM/100MEDIA/" + names.get(0));
	}

	/** The photo is one JPEG at least twice as wide as high (a frame is at most 16:9), with its media row. */
	private void assertStitched(File photo) throws Exception
	{
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the bounds are decoded, not the pixels.
		bounds.inJustDecodeBounds = true;
		byte[] jpeg = Files.readAllBytes(photo.toPath());
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
		// A single 1920x1080 frame fails (1920 < 2160). A stitched 4000x1500 passes.
		assertTrue(bounds.outWidth + "x" + bounds.outHeight, bounds.outWidth > 2 * bounds.outHeight);
		// The media row can land after the file is written, so it is polled.
		assertTrue(runUntil(() -> {
			try (Cursor row = m_Application.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Images.Media.DATA + "=?", new String[] { photo.getPath() }, null)) {
				return row.getCount() == 1;
			}
		}, 3000));
	}
}
