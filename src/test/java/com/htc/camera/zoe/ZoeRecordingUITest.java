/*
 * Builds a ZoeUI directly on the opened camera activity and sets its snapshot and recording states
 * through its owner key. It then calls the button handlers and the broadcast method as the views
 * would, checking both buttons' enabled flags and the last broadcast intent.
 */
package com.htc.camera.zoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.start.StartCamera;

import java.util.List;

import org.junit.Test;

/**
 * While a zoe records, the pause button and the snapshot button each disable only themselves while
 * their request is pending, and each state change of the capture is broadcast.
 */
public class ZoeRecordingUITest extends StartCamera.Started
{
	@Test
	public void buttonsDisableThemselvesAndStatesAreBroadcast() throws Exception
	{
		assertTrue(open());
		ZoeUI ui = new ZoeUI((HTCCamera) m_Activity);
		ui.initializeUI();
		View pause = m_Activity.findViewById(R.id.Video_Pause_Button);
		View snapshot = m_Activity.findViewById(R.id.Video_Snapshot_Button);

		// Ready is set before the snapshot press; afterwards the snapshot button must be disabled
		// while pause stays enabled.
		ui.videoSnapshotState.setValue(ui.propertyOwnerKey, TakingPictureState.Ready);
		ui.onVideoSnapshotButtonPressed();
		assertFalse(snapshot.isEnabled());
		assertTrue(pause.isEnabled());

		// Pause is pressed only after the recording state is Started.
		ui.recordingState.setValue(ui.propertyOwnerKey, RecordingState.Started);
		ui.onVideoPauseButtonPressed();
		assertFalse(pause.isEnabled());

		ui.broadcastZoeStateIntent(RecordingState.Started);
		List<Intent> sent = shadowOf(m_Application).getBroadcastIntents();
		assertFalse(sent.isEmpty());
		// The last broadcast is the one sent by broadcastZoeStateIntent just above.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.htc.camera.intent.action.ZOE_STATE_CHANGED", last.getAction());
		assertEquals("Started", last.getStringExtra("RecordingState"));
	}
}
