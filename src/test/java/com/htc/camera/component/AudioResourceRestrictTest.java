/*
 * Sets the audio parameter and a matching running process with pid 4242 through Robolectric's
 * shadows. It then cycles focus and pause/resume so the preview starts again while the call is
 * present. The test passes once a shown TextView anywhere under the decor view carries the warning
 * text within 6 s.
 */
package com.htc.camera.component;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.camera.start.StartCamera;

import java.util.Collections;

import org.junit.Test;

/** When the preview starts while a Wi-Fi call's process holds the microphone (the audio HAL's ACTIVE_TX_PID), the camera says video cannot be recorded. */
public class AudioResourceRestrictTest extends StartCamera.Started
{
	@Test
	public void callHoldingMicrophoneShowsNoVideoToast() throws Exception
	{
		assertTrue(open());
		((AudioManager) m_Application.getSystemService(Context.AUDIO_SERVICE)).setParameters("ACTIVE_TX_PID=4242");
		shadowOf((ActivityManager) m_Application.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
				Collections.singletonList(new ActivityManager.RunningAppProcessInfo("com.kineto.smartwifi", 4242, null)));
		// This cycle restarts the preview after the process and the parameter are in place.
		m_Controller.windowFocusChanged(false);
		m_Controller.pause();
		m_Controller.resume();
		m_Controller.windowFocusChanged(true);
		String text = m_Activity.getString(com.htc.camera.R.string.unable_to_record_video_during_call);
		assertTrue(runUntil(() -> shows(m_Activity.getWindow().getDecorView(), text), 6000));
	}

	/**
	 * Depth-first search. A view counts only if it is shown, so a hidden TextView with the text
	 * does not pass.
	 */
	private static boolean shows(View view, String text)
	{
		if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return true;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (shows(((ViewGroup) view).getChildAt(i), text))
				return true;
		return false;
	}
}
