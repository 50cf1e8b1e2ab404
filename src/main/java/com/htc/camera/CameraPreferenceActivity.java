package com.htc.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.htc.camera.rotate.UIRotation;

/**
 * Settings activity opened by split capture. It takes the orientation of the camera UI that opened
 * it and hands the settings back to the caller unchanged.
 */
public class CameraPreferenceActivity extends Activity
{
	private static final String TAG = "CameraPreferenceActivity";
	private static final String EXTRA_SCREEN_ORIENTATION = "com.htc.camera.extra.SCREEN_ORIENTATION";
	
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
		setRequestedOrientation(intent.getIntExtra(EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
		LOG.V(TAG, "onCreate() - Settings config : " + intent.getExtras());
		setResult(RESULT_OK, new Intent().putExtras(intent));
		finish();
	}
}
