// Stand-in for the Panorama+ engine (PanoramaPlusEngine's natives in libpanoramaplus) and for the drawing of
// its guide over the preview (PanoramaPlusUI's GL natives, which draw nothing here): a plain 360-degree
// engine. It gives one ring of frames at elevation 0, as many as the preview's horizontal view angle needs
// with a quarter of overlap. From the sensor values it is handed ({x, y, z, seconds}) it follows the phone:
// the elevation is the camera's tilt against gravity, the rotation the gyroscope's turn about gravity,
// counted from where the first frame is aimed (the phone level). A preview frame is kept, scaled down, when
// the phone points at the middle of a frame not yet kept next to a kept one; stop(true) lays the kept frames
// side by side and gives the progress, the review picture (RGB_565 at the screen's size) and the JPEG through
// the engine's own call-backs.
package com.htc.camera.start;

import android.graphics.Bitmap;
import android.hardware.SensorManager;

import com.htc.camera.panorama.DeviceRotation;
import com.htc.camera.panorama.PanoramaPlusUI;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "com.htc.camera.panorama.PanoramaPlusEngine")
public class StandInPanoramaPlusEngine {
	/**
	 * Any sensor type other than this one is taken as the accelerometer's gravity reading.
	 */
	private static final int SENSOR_GYROSCOPE = 1;
	private static final Map<Long, Engine> s_Engines = new ConcurrentHashMap<>();
	/**
	 * Handles start at 1. A zero holder gets 0 and no engine.
	 */
	private static long s_LastHandle;

	/** One engine's state, under its handle. */
	private static final class Engine {
		int previewWidth;
		int previewHeight;
		float viewAngle;
		Bitmap[] frames = new Bitmap[0];
		/**
		 * Until the first reading, gravity lies along z, so the elevation reads -90.
		 */
		float[] gravity = { 0, 0, SensorManager.GRAVITY_EARTH };
		float rotation;
	}

	@Implementation
	protected static synchronized long createNativeEngine(long holder, int selectedTextureImageIndex) {
		if (holder == 0) {
			return 0;
		}
		s_Engines.put(++s_LastHandle, new Engine());
		return s_LastHandle;
	}

	@Implementation
	protected static void closeNativeEngine(long nativeEngine) {
		s_Engines.remove(nativeEngine);
	}

	@Implementation
	protected static void setPreviewFormat(long nativeEngine, int format, int previewWidth, int previewHeight, float previewHFov, float previewVFov) {
		Engine engine = s_Engines.get(nativeEngine);
		engine.previewWidth = previewWidth;
		engine.previewHeight = previewHeight;
		engine.viewAngle = previewHFov;
	}

	@Implementation
	protected static void prepare(long nativeEngine) {
		Engine engine = s_Engines.get(nativeEngine);
		// The frames that cover 360 degrees, each overlapping the next by a quarter: a 60-degree
		// view gives 360/45 = 8. A view narrower than 10 degrees counts as 10, which gives at most
		// 48 frames.
		engine.frames = new Bitmap[(int) Math.ceil(360 / (Math.max(engine.viewAngle, 10) * 0.75f))];
	}

	@Implementation
	protected static int[] getFrameLevelCounts(long nativeEngine) {
		return new int[] { s_Engines.get(nativeEngine).frames.length };
	}

	@Implementation
	protected static int[] getFrameLevelElevationAngles(long nativeEngine, int frameLevelCount) {
		// A single level, with every frame at elevation 0.
		return new int[frameLevelCount];
	}

	@Implementation
	protected static void updateSensorValues(long nativeEngine, int type, float[] value) {
		Engine engine = s_Engines.get(nativeEngine);
		if (type != SENSOR_GYROSCOPE) {
			// Copied, so later changes to the caller's array do not move the phone.
			engine.gravity = new float[] { value[0], value[1], value[2] };
			return;
		}
		float[] g = engine.gravity;
		// The gyroscope's rate about gravity (its dot product with the unit gravity vector) times
		// value[3] seconds, in radians: 0.5 rad/s for 0.02 s turns 0.01 rad, about 0.57 degrees.
		double turn = (value[0] * g[0] + value[1] * g[1] + value[2] * g[2]) / length(g) * value[3];
		// Adding 360 keeps the result at or above 0, since Java's % keeps the sign: -1 becomes
		// 359.
		engine.rotation = (float) ((engine.rotation + Math.toDegrees(turn) + 360) % 360);
	}

	@Implementation
	protected static void getCurrentRotation(long nativeEngine, DeviceRotation lastRotation) {
		Engine engine = s_Engines.get(nativeEngine);
		lastRotation.rotation = engine.rotation;
		lastRotation.elevation = elevation(engine);
		// The phone held sideways, gravity along x, reads a roll of 0.
		lastRotation.roll = (float) Math.toDegrees(Math.atan2(engine.gravity[1], engine.gravity[0]));
	}

	@Implementation
	protected static boolean isFirstFrameAimed(long nativeEngine) {
		Engine engine = s_Engines.get(nativeEngine);
		if (Math.abs(elevation(engine)) > 5) {
			return false;
		}
		// Aiming resets the rotation, so the first frame is centred at 0.
		engine.rotation = 0;
		return true;
	}

	@Implementation
	protected static boolean updatePreviewFrame(long nativeEngine, byte[] frame) {
		Engine engine = s_Engines.get(nativeEngine);
		Bitmap[] frames = engine.frames;
		float step = 360f / frames.length;
		// The nearest frame centre. The % wraps a rotation near 360 onto frame 0: with 8 frames of
		// 45 degrees, 350 rounds to 8, which becomes 0.
		int index = Math.round(engine.rotation / step) % frames.length;
		// Near 360 the raw offset is large (350 - 0), so the check below takes the shorter way
		// round (10).
		float offset = Math.abs(engine.rotation - index * step);
		boolean first = (frames[0] == null);
		boolean nextToKept = (frames[(index + 1) % frames.length] != null || frames[(index + frames.length - 1) % frames.length] != null);
		// A frame is kept only if its slot is empty, it is within a quarter step of the slot's
		// centre and of level, and it is either frame 0 when nothing is kept yet or next to a kept
		// frame.
		if (frames[index] != null || Math.min(offset, 360 - offset) > step / 4 || Math.abs(elevation(engine)) > step / 4
				|| (first ? index != 0 : !nextToKept)) {
			return false;
		}
		frames[index] = StandInPanoramaStitcher.frame(frame, engine.previewWidth, engine.previewHeight);
		return true;
	}

	@Implementation
	protected static void stop(long nativeEngine, boolean save) {
		List<Bitmap> kept = new ArrayList<>();
		for (Bitmap frame : s_Engines.get(nativeEngine).frames) {
			if (frame != null) {
				kept.add(frame);
			}
		}
		// Nothing is called back when the sweep is dropped or when no frame was kept.
		if (!save || kept.isEmpty()) {
			return;
		}
		Class<?> engineClass = ReflectionHelpers.loadClass(StandInPanoramaPlusEngine.class.getClassLoader(), "com.htc.camera.panorama.PanoramaPlusEngine");
		// Progress 50 comes before the review picture, and 100 before the JPEG.
		ReflectionHelpers.callStaticMethod(engineClass, "stitchingProgressCallback", ClassParameter.from(long.class, nativeEngine), ClassParameter.from(int.class, 50));
		int width = StandInMemory.Library.s_ScreenWidth;
		int height = StandInMemory.Library.s_ScreenHeight;
		Bitmap strip = StandInPanoramaStitcher.sideBySide(kept, kept.get(0).getHeight(), 0, 0);
		// The height at which the strip fits the screen's width, capped at the screen's height: a
		// 2400x270 strip on a 1920x1080 screen gives 270*1920/2400 = 216.
		int fitHeight = Math.min(height, strip.getHeight() * width / strip.getWidth());
		Bitmap review = StandInPanoramaStitcher.sideBySide(kept, fitHeight, width, height).copy(Bitmap.Config.RGB_565, false);
		// RGB_565 takes two bytes a pixel, for a review the size of the screen.
		ByteBuffer pixels = ByteBuffer.allocate(width * height * 2);
		review.copyPixelsToBuffer(pixels);
		ReflectionHelpers.callStaticMethod(engineClass, "previewPictureCallback", ClassParameter.from(long.class, nativeEngine), ClassParameter.from(byte[].class, pixels.array()));
		ReflectionHelpers.callStaticMethod(engineClass, "stitchingProgressCallback", ClassParameter.from(long.class, nativeEngine), ClassParameter.from(int.class, 100));
		ReflectionHelpers.callStaticMethod(engineClass, "finalPictureCallback", ClassParameter.from(long.class, nativeEngine), ClassParameter.from(byte[].class, StandInPanoramaStitcher.jpeg(strip)));
	}

	/** The camera's tilt above the horizon: the back camera looks along -z, and the accelerometer reads gravity as up. */
	private static float elevation(Engine engine) {
		return (float) Math.toDegrees(Math.asin(-engine.gravity[2] / length(engine.gravity)));
	}

	private static double length(float[] vector) {
		return Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]);
	}

	/** PanoramaPlusUI's drawing of the frame guide in the GL preview: a renderer that draws nothing. */
	@Implements(PanoramaPlusUI.class)
	public static class Renderer {
		@Implementation
		protected static long CreatePanoramaUIRenderer(int viewWidth, int viewHeight, int nativeOrientation) {
			// The handle packs the view size, so a non-zero size never gives 0: 1920x1080 gives
			// (1920 << 32) | 1080.
			return ((long) viewWidth << 32) | viewHeight;
		}

		@Implementation
		protected static void ClosePanoramaUIRenderer(long rendererAddress) {
		}

		@Implementation
		protected static void DrawFrame(long handle, long engine) {
		}
	}
}
