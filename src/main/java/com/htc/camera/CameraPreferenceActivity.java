package com.htc.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.htc.camera.rotate.UIRotation;

/**
 * Settings activity opened by split capture. It takes the orientation of the camera UI that opened
 * it and lists the on/off items of the camera's settings menu for the settings config it is handed.
 * A tap stores the item in that config's preferences, which the camera's settings observe; the
 * config goes back as the result.
 */
public class CameraPreferenceActivity extends Activity
{
	/**
	 * The extra holds an ActivityInfo orientation constant. setScreenOrientation writes it and
	 * onCreate reads it.
	 */
	private static final String TAG = "CameraPreferenceActivity";
	private static final String EXTRA_SCREEN_ORIENTATION = "com.htc.camera.extra.SCREEN_ORIENTATION";
	// Preference keys and titles, as SettingsMenu lists them.
	private static final String[] KEYS = { "pref_face_detection", "pref_camera_tap_capture", "pref_grid", "pref_play_shutter_sound" };
	/**
	 * TITLES[i] is the title of KEYS[i]. List positions index both arrays, so they must keep the
	 * same length and order.
	 */
	private static final int[] TITLES = { R.string.settings_face_detection, R.string.tap_capture, R.string.settings_grid, R.string.settings_shutter_sound };
	private Settings m_Settings;
	
	/**
	 * Set orientation of the activity to the given UI rotation.
	 * @param context Context which starts the activity.
	 * @param intent Intent to start the activity.
	 * @param rotation UI rotation of the caller.
	 */
	public static void setScreenOrientation(Context context, Intent intent, UIRotation rotation)
	{
		int orientation;
		switch (rotation)
		{
			case Portrait:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case InversePortrait:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case InverseLandscape:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			// Landscape, and any rotation not named above, opens the activity in landscape.
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
		}
		intent.putExtra(EXTRA_SCREEN_ORIENTATION, orientation);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Without the extra the orientation stays unspecified.
		setRequestedOrientation(intent.getIntExtra(EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
		String config = intent.getStringExtra(HTCCamera.KEY_SETTING_CONFIG);
		LOG.V(TAG, "onCreate() - Settings config : " + config);
		m_Settings = new Settings(this, config, false);
		String[] titles = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++)
			titles[i] = getString(TITLES[i]);
		final ListView list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, titles));
		for (int i = 0; i < KEYS.length; i++)
			list.setItemChecked(i, m_Settings.getBoolean(KEYS[i]));
		// The ListView toggles the checked state before calling this listener, so isItemChecked
		// gives the new value to store.
		list.setOnItemClickListener((parent, view, position, id) -> m_Settings.set(KEYS[position], list.isItemChecked(position)));
		setContentView(list);
		// The result is set before the user acts, so the config goes back however the activity is
		// closed.
		setResult(RESULT_OK, new Intent().putExtra(HTCCamera.KEY_SETTING_CONFIG, config));
	}
	
	@Override
	protected void onDestroy()
	{
		m_Settings.release();
		super.onDestroy();
	}
}
