// Host part for StartCamera: Robolectric's graphics leave YuvImage.compressToJpeg to a native call that
// writes nothing. This shadow encodes the NV21 frame's rectangle to a JPEG, as the platform does.
package com.htc.camera.start;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(YuvImage.class)
public class StandInYuvImage {
	@RealObject
	private YuvImage m_Image;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		byte[] data = m_Image.getYuvData();
		int width = m_Image.getWidth();
		int height = m_Image.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888);
		// Only the rectangle's pixels are converted, placed from the bitmap's top left.
		for (int y = rectangle.top; y < rectangle.bottom; ++y) {
			for (int x = rectangle.left; x < rectangle.right; ++x) {
				int luma = data[y * width + x] & 0xff;
				// NV21 as in StandInPanoramaStitcher.frame: the chroma plane follows the luma,
				// with one V,U pair for each 2x2 block.
				int chroma = width * height + (y / 2) * width + (x & ~1);
				int v = (data[chroma] & 0xff) - 128;
				int u = (data[chroma + 1] & 0xff) - 128;
				bitmap.setPixel(x - rectangle.left, y - rectangle.top, 0xff000000 | clamp(luma + 1.402f * v) << 16
						| clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u));
			}
		}
		// The caller's quality is passed on, and the encoder's result is what is returned.
		return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
