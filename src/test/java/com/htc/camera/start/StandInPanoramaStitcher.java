// Stand-in for the sweep panorama stitcher (PanoramaStitcher's natives in libpanostitcher): a plain one that
// keeps each attached frame (a JPEG of the burst, or an NV21 preview frame) scaled down to a quarter, and
// lays the kept frames side by side. Attaching answers success with the sweep direction the program gives
// (none for the first frame); the thumbnail draws the kept frames into the RGB_565 buffer at the thumbnail's
// height and reports a clip as wide as they are, so the program stops once the strip is full; the image is
// the kept frames side by side as a JPEG.
package com.htc.camera.start;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.htc.camera.PanoramaStitcher;
import com.htc.camera.widget.PanoramaObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PanoramaStitcher.class)
public class StandInPanoramaStitcher {
	private static final int SCALE = 4;
	private static final List<Bitmap> s_Frames = new ArrayList<>();
	private static int s_ThumbnailWidth;
	private static int s_ThumbnailHeight;

	@Implementation
	protected static synchronized boolean initialize(long imageBuffer, int imageBufferSize) {
		// A new sweep drops the frames of the last one. A zero buffer answers false.
		finalizeStitcher();
		return (imageBuffer != 0);
	}

	/** The program's wrapper hands the thumbnail's long and short sides in place of the vertical direction and speed. */
	@Implementation
	protected static synchronized int attachImage(byte[] yuvData, int imageWidth, int imageHeight, int horizontalDirection,
			int thumbnailLongSide, int thumbnailShortSide, int[] output, boolean finished) {
		Bitmap frame = frame(yuvData, imageWidth, imageHeight);
		if (frame == null) {
			// Data that is neither a JPEG nor a full NV21 frame is refused and not kept.
			return PanoramaStitcher.ATTACH_IMAGE_RETURN_VALUE_ATTACH_ERROR | PanoramaStitcher.ATTACH_IMAGE_RETURN_VALUE_RESULT_DETECTION_FAILED;
		}
		s_Frames.add(frame);
		s_ThumbnailWidth = thumbnailLongSide;
		s_ThumbnailHeight = thumbnailShortSide;
		// The first frame has no direction. After it, a negative horizontal direction gives left,
		// and anything else gives right.
		int direction = (s_Frames.size() == 1 ? PanoramaStitcher.ATTACH_IMAGE_RETURN_VALUE_DIRECTION_NO
				: horizontalDirection < 0 ? PanoramaStitcher.ATTACH_IMAGE_RETURN_VALUE_DIRECTION_LEFT : PanoramaStitcher.ATTACH_IMAGE_RETURN_VALUE_DIRECTION_RIGHT);
		return PanoramaStitcher.ATTACH_IMAGE_RETURN_VALUE_ATTACH_SUCCESS | direction;
	}

	@Implementation
	protected static synchronized boolean getThumbnailImage(ByteBuffer target, PanoramaObject region) {
		// The buffer must hold the whole RGB_565 thumbnail at two bytes a pixel. If it is too
		// small, or no frame is kept, the buffer is left unwritten.
		if (s_Frames.isEmpty() || target.capacity() < s_ThumbnailWidth * s_ThumbnailHeight * 2) {
			return false;
		}
		Bitmap strip = sideBySide(s_Frames, s_ThumbnailHeight, 0, 0);
		Bitmap thumbnail = Bitmap.createBitmap(s_ThumbnailWidth, s_ThumbnailHeight, Bitmap.Config.RGB_565);
		// The strip is drawn from the left. Past the thumbnail's width it is cut off, but the
		// reported clip width is the whole strip's.
		new Canvas(thumbnail).drawBitmap(strip, 0, 0, null);
		// copyPixelsToBuffer writes from the buffer's position, so the thumbnail starts at byte 0.
		target.position(0);
		thumbnail.copyPixelsToBuffer(target);
		region.clippingRectWidth = strip.getWidth();
		region.clippingRectHeight = strip.getHeight();
		return true;
	}

	@Implementation
	protected static synchronized byte[] getImage() {
		return (s_Frames.isEmpty() ? null : jpeg(sideBySide(s_Frames, s_Frames.get(0).getHeight(), 0, 0)));
	}

	@Implementation
	protected static synchronized void finalizeStitcher() {
		s_Frames.clear();
	}

	/** A frame, a JPEG or NV21 of the given size, scaled down to a quarter; null if it is neither. */
	static Bitmap frame(byte[] data, int width, int height) {
		// A JPEG starts with the bytes FF D8.
		if (data.length > 2 && data[0] == (byte) 0xff && data[1] == (byte) 0xd8) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoded at a quarter of each side: 4000x3000 becomes 1000x750.
			options.inSampleSize = SCALE;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		// NV21 holds width*height bytes of luma followed by half as many of chroma: 640x480 needs
		// 460800 bytes.
		if (width <= 0 || height <= 0 || data.length < width * height * 3 / 2) {
			return null;
		}
		// Integer division drops the remainder: a width of 642 gives 160 columns.
		int[] colors = new int[(width / SCALE) * (height / SCALE)];
		for (int i = 0; i < colors.length; ++i) {
			int x = (i % (width / SCALE)) * SCALE;
			int y = (i / (width / SCALE)) * SCALE;
			int luma = data[y * width + x] & 0xff;
			// The chroma plane follows the luma. Each 2x2 block shares one V,U byte pair in a row
			// of width bytes, and x & ~1 picks the pair's V byte.
			int chroma = width * height + (y / 2) * width + (x & ~1);
			int v = (data[chroma] & 0xff) - 128;
			int u = (data[chroma + 1] & 0xff) - 128;
			// Full-range YUV to RGB with the BT.601 coefficients, each channel clamped to 0..255.
			colors[i] = 0xff000000 | clamp(luma + 1.402f * v) << 16 | clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u);
		}
		return Bitmap.createBitmap(colors, width / SCALE, height / SCALE, Bitmap.Config.ARGB_8888);
	}

	/** The frames side by side at the given height (each keeps its aspect), drawn at the left of a canvas of at least the given size. */
	static Bitmap sideBySide(List<Bitmap> frames, int height, int minWidth, int minHeight) {
		int width = 0;
		for (Bitmap frame : frames) {
			// Each frame is scaled to the height with its aspect kept, rounded down: 160x120 at
			// height 270 is 360 wide.
			width += frame.getWidth() * height / frame.getHeight();
		}
		Bitmap strip = Bitmap.createBitmap(Math.max(width, minWidth), Math.max(height, minHeight), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(strip);
		int left = 0;
		// The frames are centred vertically when the canvas is taller than the given height.
		int top = (strip.getHeight() - height) / 2;
		for (Bitmap frame : frames) {
			int frameWidth = frame.getWidth() * height / frame.getHeight();
			canvas.drawBitmap(frame, null, new Rect(left, top, left + frameWidth, top + height), null);
			left += frameWidth;
		}
		return strip;
	}

	static byte[] jpeg(Bitmap bitmap) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
		return output.toByteArray();
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
