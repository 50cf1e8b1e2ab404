/*
 * Drives the settings screen through Robolectric. It captures the intent the camera started for a
 * result, builds the preference activity from that intent and taps the second row. It then waits
 * for the camera's setting to flip, finishes the screen and hands its result back to the camera.
 * The tap-to-capture value is read before the tap, so the test works whichever value the setting
 * starts with.
 */
package com.htc.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ListView;

import com.htc.camera.rotate.UIRotation;
import com.htc.camera.start.StartCamera;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Split capture's settings button: CameraPreferenceActivity, started for a result with the camera's
 * settings config as SplitCaptureMode starts it, lists the settings in the given orientation; a tap
 * stores one and the camera's settings take it, and the camera reads the result.
 */
public class CameraPreferenceActivityTest extends StartCamera.Started
{
	@Test
	public void tapStoresSettingThatCameraApplies() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		CameraSettings settings = camera.getSettings();
		Intent intent = new Intent(camera, CameraPreferenceActivity.class);
		intent.putExtra(HTCCamera.KEY_SETTING_CONFIG, settings.getSettingsConfig());
		// The landscape orientation is set through the intent, and the built activity is then
		// checked for SCREEN_ORIENTATION_LANDSCAPE.
		CameraPreferenceActivity.setScreenOrientation(camera, intent, UIRotation.Landscape);
		camera.startActivityForResult(intent, HTCCamera.REQUEST_CODE_CAMERA_SETTING);
		// The shadow records the start instead of launching the activity, so the test builds the
		// activity itself from the recorded intent.
		Intent started = shadowOf(camera).getNextStartedActivityForResult().intent;
		Activity preferences = Robolectric.buildActivity(CameraPreferenceActivity.class, started).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, preferences.getRequestedOrientation());
		ListView list = (ListView) shadowOf(preferences).getContentView();
		assertEquals(4, list.getCount());
		boolean tapCapture = settings.getProperty(CameraSettings.PROPERTY_IS_MAIN_TAP_TO_CAPTURE_ENABLED);
		assertEquals(camera.getString(R.string.tap_capture), list.getItemAtPosition(1));
		assertTrue(shadowOf(list).performItemClick(1));
		// Waits up to 5000 ms for the value to flip; the next assertion, not this wait, decides
		// whether the test passes.
		runUntil(() -> settings.getProperty(CameraSettings.PROPERTY_IS_MAIN_TAP_TO_CAPTURE_ENABLED) != tapCapture, 5000);
		assertEquals(!tapCapture, settings.getProperty(CameraSettings.PROPERTY_IS_MAIN_TAP_TO_CAPTURE_ENABLED));
		preferences.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(preferences).getResultCode());
		// Handing the result back must leave the capture UI open.
		shadowOf(camera).receiveResult(started, Activity.RESULT_OK, shadowOf(preferences).getResultIntent());
		assertTrue(camera.isCaptureUIOpen.getValue());
	}
}
