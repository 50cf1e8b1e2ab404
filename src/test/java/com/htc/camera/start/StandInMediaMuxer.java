// Stand-in for the device's media muxer, used by StartCamera under Robolectric, whose MediaMuxer writes
// the samples but leaves a file that MediaExtractor reads back with no tracks: on stop() the file at the
// output path gives MediaExtractor each added track with the samples written to it, as the platform's
// muxer output does (split video merges its clips in two steps and reads the first step's file back).
// MediaPlayer reads the file's duration, the longest of its tracks' durations, as from a phone's file.
package com.htc.camera.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A track's format and its written bytes are kept at the index addTrack returned, so that stop()
 * can hand each track to MediaExtractor with its own samples.
 */
@Implements(MediaMuxer.class)
public class StandInMediaMuxer extends ShadowMediaMuxer {
	@RealObject
	private MediaMuxer m_Muxer;
	/**
	 * Kept from the constructor: stop() uses it to key the data that MediaExtractor and
	 * MediaPlayer read back for this file.
	 */
	private String m_Path;
	private final List<MediaFormat> m_Formats = new ArrayList<>();
	private final List<ByteArrayOutputStream> m_Samples = new ArrayList<>();

	@Override
	@Implementation
	protected void __constructor__(String path, int format) throws IOException {
		m_Path = path;
		super.__constructor__(path, format);
	}

	@Implementation
	protected int addTrack(MediaFormat format) {
		// The muxer's own addTrack runs first, so its checks apply and its index is the one
		// returned. writeSampleData looks up its buffer by that index, which holds only while it
		// is the track's position in these lists.
		int index = reflector(Muxer.class, m_Muxer).addTrack(format);
		m_Formats.add(format);
		m_Samples.add(new ByteArrayOutputStream());
		return index;
	}

	@Implementation
	protected void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
		reflector(Muxer.class, m_Muxer).writeSampleData(trackIndex, byteBuf, bufferInfo);
		byte[] sample = new byte[bufferInfo.size];
		// duplicate() leaves the caller's buffer position untouched. Exactly bufferInfo.size bytes
		// are copied, starting at bufferInfo.offset.
		byteBuf.duplicate().position(bufferInfo.offset).get(sample);
		m_Samples.get(trackIndex).write(sample, 0, sample.length);
	}

	@Implementation
	protected void stop() {
		// The muxer's own stop runs before the tracks are published.
		reflector(Muxer.class, m_Muxer).stop();
		DataSource source = DataSource.toDataSource(m_Path);
		// A file written again at a path gives only its new tracks.
		ReflectionHelpers.<Map<DataSource, ?>>getStaticField(ShadowMediaExtractor.class, "tracksMap").remove(source);
		// KEY_DURATION is in microseconds and MediaInfo takes milliseconds: 5000000 gives 5000. A
		// track without a duration adds nothing, and with no durations at all the file lasts 0.
		long duration = 0;
		for (int i = 0; i < m_Formats.size(); i++) {
			ShadowMediaExtractor.addTrack(source, m_Formats.get(i), m_Samples.get(i).toByteArray());
			if (m_Formats.get(i).containsKey(MediaFormat.KEY_DURATION)) {
				duration = Math.max(duration, m_Formats.get(i).getLong(MediaFormat.KEY_DURATION));
			}
		}
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) (duration / 1000), 0));
	}

	@ForType(MediaMuxer.class)
	private interface Muxer {
		@Direct
		int addTrack(MediaFormat format);

		@Direct
		void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo);

		@Direct
		void stop();
	}
}
