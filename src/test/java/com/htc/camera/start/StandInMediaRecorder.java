// Stand-in for the device's media recorder, used by StartCamera under Robolectric, whose
// MediaRecorder writes nothing: on stop() the recorded file is left at the output path (a path or a
// file descriptor), as a phone leaves it. Its content is a plain MP4 header; a file at a path also
// gives a video and an audio track to MediaExtractor. While recording, it tells the info listener when
// the setMaxDuration time has passed, as a phone does.
package com.htc.camera.start;

import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class StandInMediaRecorder extends ShadowMediaRecorder {
	/** An MP4 file-type box ("ftyp", brand isom) followed by an empty media-data box. */
	private static final byte[] MP4 = { 0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 0, 0, 0, 8, 'm', 'd', 'a', 't' };

	@RealObject
	private MediaRecorder m_Recorder;
	private int m_Recording;

	@Implementation
	protected void start() {
		super.start();
		final int recording = ++m_Recording;
		if (getMaxDuration() <= 0) {
			return;
		}
		// Like a phone's recorder, it tells the listener through its event handler, on the looper of the thread that created it.
		Handler events = ReflectionHelpers.getField(m_Recorder, "mEventHandler");
		new Handler(events != null ? events.getLooper() : Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (recording == m_Recording && getState() == STATE_RECORDING && getInfoListener() != null) {
					getInfoListener().onInfo(m_Recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
				}
			}
		}, getMaxDuration());
	}

	@Implementation
	protected void stop() {
		boolean recording = (getState() == STATE_RECORDING);
		super.stop();
		if (!recording) {
			return;
		}
		try {
			if (getOutputPath() != null) {
				try (FileOutputStream output = new FileOutputStream(getOutputPath())) {
					output.write(MP4);
				}
				// Its video and audio tracks, as the platform's MediaExtractor reads them back (split video merges them).
				DataSource source = DataSource.toDataSource(getOutputPath());
				ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", getVideoWidth(), getVideoHeight()), new byte[4096]);
				ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2), new byte[512]);
			} else {
				// The caller's descriptor stays open: the caller closes it.
				new FileOutputStream(getOutputFileDescriptor()).write(MP4);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write the recorded file", e);
		}
	}
}
