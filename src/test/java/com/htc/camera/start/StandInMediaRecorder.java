// Stand-in for the device's media recorder, used by StartCamera under Robolectric, whose
// MediaRecorder writes nothing: on stop() the recorded file is left at the output path (a path or a
// file descriptor), as a phone leaves it. Its content is a plain MP4 header; a file at a path also
// gives a video and an audio track to MediaExtractor. While recording, it tells the info listener when
// the setMaxDuration time has passed, as a phone does. The file's duration is the time from start() to
// stop(): its tracks carry it and MediaPlayer reads it, as from a phone's file.
package com.htc.camera.start;

import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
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
	/**
	 * Counts the start() calls. A max-duration message posted for an earlier recording sees a
	 * different count and stays silent.
	 */
	private int m_Recording;
	private long m_StartTime;

	@Implementation
	protected void start() {
		super.start();
		final int recording = ++m_Recording;
		m_StartTime = SystemClock.uptimeMillis();
		// A max duration of 0 or less sets no limit, so no message is posted.
		if (getMaxDuration() <= 0) {
			return;
		}
		// Like a phone's recorder, it tells the listener through its event handler, on the looper of the thread that created it.
		Handler events = ReflectionHelpers.getField(m_Recorder, "mEventHandler");
		new Handler(events != null ? events.getLooper() : Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked when the message fires: a recorder that was stopped, restarted or left
				// without a listener tells nobody.
				if (recording == m_Recording && getState() == STATE_RECORDING && getInfoListener() != null) {
					getInfoListener().onInfo(m_Recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
				}
			}
		}, getMaxDuration());
	}

	@Implementation
	protected void stop() {
		// Read before super.stop() changes the state. A stop() that is not ending a recording
		// writes no file.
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
				// A file written again at a path gives only its new tracks.
				ReflectionHelpers.<java.util.Map<DataSource, ?>>getStaticField(ShadowMediaExtractor.class, "tracksMap").remove(source);
				// Milliseconds from start() to stop(). The tracks take microseconds: 3000 ms
				// becomes 3000000.
				long duration = SystemClock.uptimeMillis() - m_StartTime;
				MediaFormat video = MediaFormat.createVideoFormat("video/avc", getVideoWidth(), getVideoHeight());
				MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2);
				video.setLong(MediaFormat.KEY_DURATION, duration * 1000);
				audio.setLong(MediaFormat.KEY_DURATION, duration * 1000);
				// The sample bytes are zeros of fixed sizes, one buffer per track.
				ShadowMediaExtractor.addTrack(source, video, new byte[4096]);
				ShadowMediaExtractor.addTrack(source, audio, new byte[512]);
				// As a phone's player reads it from the file (split video plays its clips).
				ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) duration, 0));
			} else {
				// The caller's descriptor stays open: the caller closes it.
				new FileOutputStream(getOutputFileDescriptor()).write(MP4);
			}
		} catch (IOException e) {
			// stop() declares no checked exception, so a write failure reaches the caller
			// unchecked, with the IOException as its cause.
			throw new IllegalStateException("Cannot write the recorded file", e);
		}
	}
}
