/*
 * The activity is taken only through create(), which gives the settings object that each item
 * reads and writes without starting the camera.
 */
package com.htc.camera.menu;

import static org.junit.Assert.assertEquals;

import com.htc.camera.CameraEntry;
import com.htc.camera.CameraSettings;
import com.htc.camera.Duration;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings menu's items, made as SettingsMenu makes them in the created activity, show the
 * stored setting, and a click writes the value the setting reads, which the item then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuItemTest
{
	@Test
	public void itemsShowAndWriteTheirPreference()
	{
		HTCCamera camera = Robolectric.buildActivity(CameraEntry.class).create().get();
		CameraSettings settings = camera.getProperty(HTCCamera.PROPERTY_SETTINGS);

		CheckBoxPreferenceMenuItem faceDetection = new CheckBoxPreferenceMenuItem(camera, "pref_face_detection", R.string.settings_face_detection);
		faceDetection.updateContent();
		// The starting state is read from the item rather than assumed, so the test works with any
		// stored default.
		boolean shown = faceDetection.isChecked();
		assertEquals(settings.getBoolean("pref_face_detection"), shown);
		faceDetection.onClicked();
		assertEquals(!shown, settings.getBoolean("pref_face_detection"));
		// The item is refreshed before its checked state is read again.
		faceDetection.updateContent();
		assertEquals(!shown, faceDetection.isChecked());

		ListPreferenceMenuItem review = new ListPreferenceMenuItem(camera, "pref_camera_review_duration_main", R.string.review_duration,
				R.array.key_pref_camera_review_duration_entries_main_camera, R.array.key_pref_camera_review_duration_values, "0s");
		review.updateContent();
		MenuItem[] values = review.getItems();
		// With the stored setting, the first entry is expected to be the checked one.
		assertEquals(true, values[0].isChecked());
		values[1].onClicked();
		// The second entry's value reads back through the typed review-duration setting as two
		// seconds.
		assertEquals(Duration.fromSeconds(2), settings.mainReviewDuration.getValue());
		assertEquals("2 seconds", review.getSummary());
		// Afterwards exactly one entry, index 1, is checked, so the old choice was cleared.
		for (int i = 0; i < values.length; i++)
			assertEquals(i == 1, values[i].isChecked());
	}
}
