// Stand-in for the native cam_imagelib behind com.htc.imagelib.ImageLib, used by StartCamera under
// Robolectric: the EXIF copy that photo booth makes from its first shot to the saved collage.
// modifyExifDataBegin keeps the EXIF segment (APP1) of the given JPEG under a new handle (a JPEG without
// one gives an empty copy), setExifTagInt records a tag for the handle, and modifyExifDataEnd puts the
// kept segment into the given JPEG in place of its own and writes the recorded tags with Android's
// ExifInterface, then forgets the handle. Begin and End run on different threads, so the handles are
// kept in a table safe across threads.
package com.htc.camera.start;

import android.media.ExifInterface;

import com.htc.imagelib.ImageLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(ImageLib.class)
public class StandInImageLib {
	/** ExifInterface's names of the tag numbers the program sets. */
	private static final Map<Integer, String> TAG_NAMES = Map.of(
			ImageLib.EXIF_TAG_PIXEL_XDIMENSION, ExifInterface.TAG_PIXEL_X_DIMENSION,
			ImageLib.EXIF_TAG_PIXEL_YDIMENSION, ExifInterface.TAG_PIXEL_Y_DIMENSION);
	private static final byte[] EXIF_HEADER = "Exif\0\0".getBytes(StandardCharsets.ISO_8859_1);
	/**
	 * Handles start at 1 and are never reused within a run.
	 */
	private static final AtomicInteger m_LastHandle = new AtomicInteger();
	private static final Map<Integer, byte[]> m_Segments = new ConcurrentHashMap<>();
	private static final Map<Integer, Map<String, String>> m_Tags = new ConcurrentHashMap<>();

	@Implementation
	protected int modifyExifDataBegin(String imgPath) {
		byte[] jpeg;
		try {
			jpeg = Files.readAllBytes(Paths.get(imgPath));
		} catch (IOException e) {
			// An unreadable file gives no handle.
			return ImageLib.IMAGELIB_FAILED;
		}
		int[] segment = findExifSegment(jpeg);
		int handle = m_LastHandle.incrementAndGet();
		// The copy is the whole segment, including its marker and length bytes, so it can be
		// spliced in unchanged.
		m_Segments.put(handle, (segment != null ? Arrays.copyOfRange(jpeg, segment[0], segment[1]) : new byte[0]));
		m_Tags.put(handle, new LinkedHashMap<>());
		return handle;
	}

	@Implementation
	protected int setExifTagInt(int handle, int section, int tagId, int tagData) {
		Map<String, String> tags = m_Tags.get(handle);
		if (tags == null) {
			return ImageLib.IMAGELIB_INVALID_HANDLE;
		}
		if (!TAG_NAMES.containsKey(tagId)) {
			return ImageLib.IMAGELIB_INVALID_PARAMETER;
		}
		tags.put(TAG_NAMES.get(tagId), Integer.toString(tagData));
		return ImageLib.IMAGELIB_OK;
	}

	@Implementation
	protected int modifyExifDataEnd(int handle, String imgPath) {
		byte[] kept = m_Segments.remove(handle);
		// Both maps are cleared before any check, so a handle can be ended only once, even when
		// the end fails.
		Map<String, String> tags = m_Tags.remove(handle);
		if (kept == null) {
			return ImageLib.IMAGELIB_INVALID_HANDLE;
		}
		try {
			// The kept segment right after the start-of-image marker, in place of the JPEG's own.
			byte[] jpeg = Files.readAllBytes(Paths.get(imgPath));
			int[] own = findExifSegment(jpeg);
			ByteArrayOutputStream output = new ByteArrayOutputStream(jpeg.length + kept.length);
			// The first two bytes are taken as the start-of-image marker.
			output.write(jpeg, 0, 2);
			output.write(kept);
			if (own != null) {
				// Segments before the JPEG's own EXIF are kept, and its own EXIF segment is left
				// out.
				output.write(jpeg, 2, own[0] - 2);
				output.write(jpeg, own[1], jpeg.length - own[1]);
			} else {
				output.write(jpeg, 2, jpeg.length - 2);
			}
			// The splice is written first, because ExifInterface then rewrites this file with the
			// recorded tags in the order they were set. If that rewrite fails, the file keeps the
			// spliced segment without the tags.
			Files.write(Paths.get(imgPath), output.toByteArray());
			ExifInterface exif = new ExifInterface(imgPath);
			for (Map.Entry<String, String> tag : tags.entrySet()) {
				exif.setAttribute(tag.getKey(), tag.getValue());
			}
			exif.saveAttributes();
		} catch (IOException e) {
			return ImageLib.IMAGELIB_FAILED;
		}
		return ImageLib.IMAGELIB_OK;
	}

	/** Start and end of the JPEG's EXIF segment (APP1 starting "Exif\0\0") among the segments before the image data, or null. */
	private static int[] findExifSegment(byte[] jpeg) {
		// Offset 2 skips the start-of-image marker.
		int offset = 2;
		// The scan stops at start-of-scan (0xDA), at a byte that does not begin a marker, or when
		// fewer than 4 bytes remain for a marker and its length.
		while (offset + 4 <= jpeg.length && (jpeg[offset] & 0xFF) == 0xFF && (jpeg[offset + 1] & 0xFF) != 0xDA) {
			// The big-endian length counts its own two bytes but not the marker: FF E1 00 10 at
			// offset 2 ends at 2 + 2 + 16 = 20.
			int end = offset + 2 + (((jpeg[offset + 2] & 0xFF) << 8) | (jpeg[offset + 3] & 0xFF));
			// A segment that runs past the data, or is too short for the "Exif\0\0" header, is not
			// taken.
			if ((jpeg[offset + 1] & 0xFF) == 0xE1 && end <= jpeg.length && offset + 4 + EXIF_HEADER.length <= end
					&& Arrays.equals(Arrays.copyOfRange(jpeg, offset + 4, offset + 4 + EXIF_HEADER.length), EXIF_HEADER)) {
				return new int[] { offset, end };
			}
			offset = end;
		}
		return null;
	}
}
