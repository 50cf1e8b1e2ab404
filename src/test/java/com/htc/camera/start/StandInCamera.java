// Stand-in for the camera device, used by StartCamera under Robolectric: Robolectric's ShadowCamera
// (android.hardware.Camera) completed only where the code needs more. It gives a back camera (id 0)
// and a front camera (id 1) to both the legacy API and the camera2 CameraManager (which CameraType
// reads for the sensor size), Parameters with the preview, picture, video and thumbnail sizes, the
// flash, focus, white-balance, effect, anti-banding and scene modes, zoom and view angles that
// CameraController asks for, an auto-focus that succeeds, and a takePicture that returns a real
// JPEG made from a solid frame with a phone's small EXIF, and the JPEG quality levels CameraProfile reads from the device.
// As the maker's phone it also gives what the capture modes read: the manual scene, exposure and
// focus ranges, DNG RAW (the raw callback fills the buffer the program adds), zoe and smile data by
// face, and face detection that reports the faces set in {@link #faces} with their smile data.
// While the preview runs it gives the preview callbacks their frames (NV21 at the preview size). The front
// camera's frames (preview, post-view, JPEG) have a colour of their own.
package com.htc.camera.start;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CameraProfile;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
	private static final String[] PICTURE_SIZES = { "2592x1944", "2592x1458", "2048x1536", "1920x1080", "1600x1200", "1280x960", "1280x720", "1536x1536", "640x480" };
	private static final String PREVIEW_SIZES = "1920x1080,1440x1080,1080x1080,1280x960,1280x720,960x720,640x480,320x240";
	private static final String VIDEO_SIZES = "1920x1080,1280x720,640x480,320x240";
	/** The format the camera HAL gives JPEG streams (ImageFormat.JPEG to the app). */
	private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;
	/**
	 * Opaque ARGB colour of the back camera's frames. The JPEG and the NV21 fill use only its red,
	 * green and blue.
	 */
	private static final int FRAME_COLOR = 0xFF3C5A78;
	/** The front camera's frames have a colour of their own, so that a photo joining the two shows which part came from which. */
	private static final int FRONT_FRAME_COLOR = 0xFFB4783C;
	/**
	 * The "contiburst-state" value that keeps a burst going; any other value ends it at the next
	 * 100 ms tick.
	 */
	private static final String BURST_CAPTURING = "contiburst-capturing";

	/** The faces in front of the camera, reported while face detection runs; none by default. */
	public static volatile Face[] faces = new Face[0];

	/** A face as the maker's driver reports it, with the smile data HtcWrapCamera reads. */
	public static class Face extends Camera.Face {
		public int smile_degree;
		public int smile_score;

		public Face(Rect rect, int smileDegree, int smileScore) {
			this.rect = rect;
			this.score = 100;
			this.id = 1;
			this.smile_degree = smileDegree;
			this.smile_score = smileScore;
		}
	}

	/** The application whose CameraManager has the cameras: each test has a new one. */
	private static Application m_Camera2Application;

	@RealObject
	private Camera realCamera;
	private int m_CameraId = -1;
	private Looper m_EventLooper;
	private Camera.FaceDetectionListener m_FaceListener;
	private boolean m_IsDetectingFaces;
	/**
	 * One buffer is taken per picture, in the order the buffers were added.
	 */
	private final ArrayDeque<byte[]> m_RawBuffers = new ArrayDeque<>();
	private volatile Camera.PreviewCallback m_PreviewCallback;
	private volatile boolean m_IsOneShotPreview;
	private volatile boolean m_IsPreviewWithBuffer;
	/**
	 * Buffers are added from the program's thread and taken on the event looper.
	 */
	private final ConcurrentLinkedQueue<byte[]> m_PreviewBuffers = new ConcurrentLinkedQueue<>();
	/**
	 * Each startPreview begins a new run number, so the frame loop of an earlier run ends at its
	 * next tick and two loops never give frames at once.
	 */
	private int m_PreviewRun;

	/** Registers the two cameras with the legacy and the camera2 API, once per test. */
	static synchronized void install() {
		// Robolectric clears the cameras between tests.
		if (ShadowCamera.getNumberOfCameras() == 0) {
			addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
			addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
		}
		Application application = RuntimeEnvironment.getApplication();
		// Each test has a new application whose CameraManager starts empty, so the cameras are
		// added once per application. Before the application exists, this step is skipped.
		if (application != m_Camera2Application && application != null) {
			m_Camera2Application = application;
			ShadowCameraManager cameraManager = Shadow.extract(application.getSystemService(CameraManager.class));
			cameraManager.addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK, 90));
			cameraManager.addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT, 270));
		}
	}

	private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		info.canDisableShutterSound = true;
		return info;
	}

	private static CameraCharacteristics characteristics(int facing, int orientation) {
		CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
		StreamConfigurationMapBuilder builder = StreamConfigurationMapBuilder.newBuilder();
		for (String size : PICTURE_SIZES) {
			String[] wh = size.split("x");
			// Every picture size is also a camera2 JPEG output size, so both APIs list the same
			// sizes.
			builder.addOutputSize(HAL_PIXEL_FORMAT_BLOB, new Size(Integer.parseInt(wh[0]), Integer.parseInt(wh[1])));
		}
		shadow.set(CameraCharacteristics.LENS_FACING, facing);
		shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
		shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, builder.build());
		// The active array is 2592x1944, the largest picture size (4:3).
		shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 2592, 1944));
		return characteristics;
	}

	@Implementation
	protected static int getNumberOfCameras() {
		// Every static entry point installs the cameras, because any one of them may be the first
		// call in a test.
		install();
		return ShadowCamera.getNumberOfCameras();
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
		install();
		ShadowCamera.getCameraInfo(cameraId, cameraInfo);
	}

	@Implementation
	protected static Camera open(int cameraId) {
		install();
		Camera camera = ShadowCamera.open(cameraId);
		// Like the device, callbacks come on the looper of the thread that opened the camera.
		StandInCamera standIn = Shadow.extract(camera);
		standIn.m_EventLooper = (Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
		// The parameters of an id are kept from its first opening, so the id is recorded here for each opening.
		standIn.m_CameraId = cameraId;
		return camera;
	}

	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = super.getParameters();
		// The thumbnail size list marks that defaults were already written. After the first call,
		// the values the program set are kept and not reset.
		if (parameters.get("jpeg-thumbnail-size-values") == null) {
			// First call comes from open(), right after the id is recorded.
			m_CameraId = getLastOpenedCameraId();
			boolean front = (m_CameraId == 1);
			parameters.set("picture-size-values", String.join(",", PICTURE_SIZES));
			parameters.set("picture-size", "2592x1944");
			parameters.set("preview-size-values", PREVIEW_SIZES);
			parameters.set("preview-size", "1440x1080");
			parameters.set("video-size-values", VIDEO_SIZES);
			parameters.set("preferred-preview-size-for-video", "1920x1080");
			parameters.set("jpeg-thumbnail-size-values", "512x384,320x240,0x0");
			parameters.set("jpeg-thumbnail-width", "320");
			parameters.set("jpeg-thumbnail-height", "240");
			parameters.set("jpeg-thumbnail-quality", "90");
			parameters.set("jpeg-quality", "95");
			parameters.set("picture-format", "jpeg");
			// The front camera has fixed focus and flash off only. It also has no manual scene, no
			// zoe, no DNG RAW and no manual focus range.
			parameters.set("focus-mode-values", front ? "fixed" : "auto,infinity,macro,continuous-video,continuous-picture");
			parameters.set("focus-mode", front ? "fixed" : "auto");
			parameters.set("focus-distances", "0.10,0.50,Infinity");
			parameters.set("flash-mode-values", front ? "off" : "off,auto,on,torch");
			parameters.set("flash-mode", "off");
			parameters.set("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
			parameters.set("whitebalance", "auto");
			parameters.set("effect-values", "none,mono,negative,sepia");
			parameters.set("effect", "none");
			parameters.set("antibanding-values", "off,50hz,60hz,auto");
			parameters.set("antibanding", "auto");
			parameters.set("scene-mode-values", "auto,hdr,night,portrait,landscape,sports" + (front ? "" : ",manual"));
			parameters.set("scene-mode", "auto");
			parameters.set("zoom-supported", "true");
			parameters.set("smooth-zoom-supported", "false");
			parameters.set("max-zoom", "30");
			parameters.set("zoom", "0");
			// There are 31 ratios, one per zoom index from 0 to max-zoom 30: 100, 110 … 400, that
			// is 1.0x to 4.0x in 0.1x steps.
			StringBuilder ratios = new StringBuilder("100");
			for (int i = 1; i <= 30; ++i) {
				ratios.append(',').append(100 + i * 10);
			}
			parameters.set("zoom-ratios", ratios.toString());
			parameters.set("horizontal-view-angle", "62.0");
			parameters.set("vertical-view-angle", "48.0");
			parameters.set("max-num-detected-faces-hw", "5");
			parameters.set("smileinfo-byface-supported", "1");
			parameters.set("max-exposure-compensation", "12");
			parameters.set("min-exposure-compensation", "-12");
			// Each step is 1/6 EV, so ±12 steps span ±2 EV.
			parameters.set("exposure-compensation-step", "0.166667");
			parameters.set("exposure-compensation", "0");
			parameters.set("zoe-supported", front ? "false" : "true");
			parameters.set("zoe-support-mode", "take");
			parameters.set("zoe-fps", "20");
			if (!front) {
				parameters.set("nonzsl-dng-raw-supported", "true");
				parameters.set("min-focus", "0");
				parameters.set("max-focus", "30");
			}
			parameters.set("video-stabilization-supported", "false");
			parameters.set("dual-camera-supported", "true");
		}
		return parameters;
	}

	@Implementation
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		// The result is posted, so it arrives on the event looper after autoFocus returns. If the
		// request is no longer pending by then, no callback is made.
		new Handler(eventLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (hasRequestedAutoFocus()) {
					invokeAutoFocusCallback(true, realCamera);
				}
			}
		});
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		takePicture(shutter, raw, null, jpeg);
	}

	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback postView, final Camera.PictureCallback jpeg) {
		// The device stops the preview when it takes a picture.
		stopPreview();
		// The JPEG is built once, from the parameters at the time of the call. Every burst frame
		// reuses the same bytes.
		final byte[] data = solidJpeg(getParameters(), frameColor());
		new Handler(eventLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (shutter != null) {
					shutter.onShutter();
				}
				if (raw != null) {
					// The sensor's 16-bit RAW frame, in the buffer the program added (null without one).
					byte[] rawFrame = m_RawBuffers.poll();
					if (rawFrame != null) {
						// Every byte is 0x40, so each 16-bit sample reads 0x4040 in either byte
						// order.
						Arrays.fill(rawFrame, (byte) 0x40);
					}
					raw.onPictureTaken(rawFrame, realCamera);
				}
				if (postView != null) {
					// The driver's post-view frame is in the preview format (NV21) at the preview size, in the frame's colour.
					Camera.Size preview = getParameters().getPreviewSize();
					// NV21 is a full-size luma plane plus half as much chroma: 1440x1080 gives
					// 1,555,200 + 777,600 = 2,332,800 bytes.
					byte[] frame = new byte[preview.width * preview.height * 3 / 2];
					fillFrame(frame, preview);
					postView.onPictureTaken(frame, realCamera);
				}
				if (jpeg != null) {
					jpeg.onPictureTaken(data, realCamera);
				}
				// The state is read after the first picture is delivered. A burst therefore runs
				// only if the program set it before that point, and the preview stays stopped
				// while it runs.
				if (BURST_CAPTURING.equals(getParameters().get("contiburst-state"))) {
					deliverBurstFrames(shutter, jpeg, data);
				}
			}
		});
	}

	/** In the driver's auto burst, one picture call goes on giving frames every 100 ms until the program sets the state done. */
	private void deliverBurstFrames(final Camera.ShutterCallback shutter, final Camera.PictureCallback jpeg, final byte[] data) {
		new Handler(eventLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// A released camera, or any state other than capturing, ends the chain without a
				// frame.
				if (isReleased() || !BURST_CAPTURING.equals(getParameters().get("contiburst-state"))) {
					return;
				}
				if (shutter != null) {
					shutter.onShutter();
				}
				if (jpeg != null) {
					jpeg.onPictureTaken(data, realCamera);
				}
				deliverBurstFrames(shutter, jpeg, data);
			}
		}, 100);
	}

	@Implementation
	protected void startPreview() {
		super.startPreview();
		deliverPreviewFrames(++m_PreviewRun);
	}

	@Implementation
	protected void setPreviewCallback(Camera.PreviewCallback callback) {
		setPreviewCallback(callback, false, false);
	}

	@Implementation
	protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
		setPreviewCallback(callback, true, false);
	}

	@Implementation
	protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
		setPreviewCallback(callback, false, true);
	}

	/** One callback at a time, as on the device (and for invokePreviewCallback); clearing the one with buffers drops its buffers. */
	private void setPreviewCallback(Camera.PreviewCallback callback, boolean oneShot, boolean withBuffer) {
		// The shadow is given the same callback, so its invokePreviewCallback and this frame loop
		// agree.
		super.setPreviewCallback(callback);
		m_PreviewCallback = callback;
		m_IsOneShotPreview = oneShot;
		m_IsPreviewWithBuffer = withBuffer;
		// Only clearing the callback that uses buffers drops the queued buffers.
		// setPreviewCallback(null) leaves them queued.
		if (callback == null && withBuffer) {
			m_PreviewBuffers.clear();
		}
	}

	@Implementation
	protected void addCallbackBuffer(byte[] callbackBuffer) {
		m_PreviewBuffers.add(callbackBuffer);
	}

	/**
	 * While the preview runs, gives a frame every 33 ms (30 fps) to the preview callback: NV21 at the preview size in
	 * the frame's colour, in the next added buffer for a callback with buffers (none left, or one too small: no frame).
	 */
	private void deliverPreviewFrames(final int run) {
		new Handler(eventLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// A stopped preview, a released camera, or a newer run ends this loop. Stopping
				// and starting the preview again begins a new loop.
				if (run != m_PreviewRun || !isPreviewing() || isReleased()) {
					return;
				}
				Camera.PreviewCallback callback = m_PreviewCallback;
				Camera.Size size = getParameters().getPreviewSize();
				int length = size.width * size.height * 3 / 2;
				// Without a callback, no buffer is taken. With buffers, the next one is taken even
				// if it turns out too small, and it is not queued again.
				byte[] frame = (callback == null ? null : m_IsPreviewWithBuffer ? m_PreviewBuffers.poll() : new byte[length]);
				if (frame != null && frame.length >= length) {
					fillFrame(frame, size);
					// The one-shot callback is cleared before it is called, so a new one-shot
					// callback set inside onPreviewFrame is kept.
					if (m_IsOneShotPreview) {
						m_PreviewCallback = null;
					}
					callback.onPreviewFrame(frame, realCamera);
				}
				deliverPreviewFrames(run);
			}
		}, 33);
	}

	/** Fills an NV21 frame of this size with the camera's frame colour. */
	private void fillFrame(byte[] frame, Camera.Size size) {
		int color = frameColor(), length = size.width * size.height * 3 / 2;
		int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
		// BT.601 luma, then interleaved V,U pairs, each pair covering 2x2 pixels. For 0x3C5A78 (r
		// 60, g 90, b 120) this gives Y 84, V 110 and U 148.
		Arrays.fill(frame, 0, size.width * size.height, (byte) (0.299f * r + 0.587f * g + 0.114f * b));
		// i + 1 < length keeps the last pair inside the frame when the chroma length is odd.
		for (int i = size.width * size.height; i + 1 < length; i += 2) {
			frame[i] = (byte) (128 + 0.5f * r - 0.419f * g - 0.081f * b);
			frame[i + 1] = (byte) (128 - 0.169f * r - 0.331f * g + 0.5f * b);
		}
	}

	private int frameColor() {
		return (m_CameraId == 1 ? FRONT_FRAME_COLOR : FRAME_COLOR);
	}

	@Implementation
	protected void addRawImageCallbackBuffer(byte[] callbackBuffer) {
		m_RawBuffers.add(callbackBuffer);
	}

	@Implementation
	protected void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
		m_FaceListener = listener;
	}

	@Implementation
	protected void startFaceDetection() {
		m_IsDetectingFaces = true;
		// The first report comes 200 ms after detection starts.
		reportFaces(0);
	}

	@Implementation
	protected void stopFaceDetection() {
		m_IsDetectingFaces = false;
	}

	/** Reports the faces in view every 200 ms while detection and preview run, as the driver does each few frames. */
	private void reportFaces(final int reported) {
		new Handler(eventLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!m_IsDetectingFaces || isReleased()) {
					return;
				}
				Face[] seen = faces;
				// An empty face list is reported only right after a report that had faces. The
				// listener hears once that faces left, not every 200 ms.
				if (isPreviewing() && m_FaceListener != null && (seen.length > 0 || reported > 0)) {
					m_FaceListener.onFaceDetection(seen, realCamera);
				}
				reportFaces(seen.length);
			}
		}, 200);
	}

	/** The device's JPEG quality levels for CameraProfile's QUALITY_LOW, MEDIUM and HIGH. */
	@Implements(CameraProfile.class)
	public static class Profile {
		@Implementation
		protected static int native_get_num_image_encoding_quality_levels(int cameraId) {
			return 3;
		}

		@Implementation
		protected static int native_get_image_encoding_quality_level(int cameraId, int index) {
			// Index 0, 1 and 2 give qualities 70, 80 and 90.
			return 70 + 10 * index;
		}
	}

	private Looper eventLooper() {
		// Before open, callbacks go to the main looper.
		return (m_EventLooper != null ? m_EventLooper : Looper.getMainLooper());
	}

	/**
	 * A JPEG of the current picture size holding one solid colour (the camera's), with the small EXIF a phone writes:
	 * make, model and the orientation of the rotation the program set.
	 */
	private static byte[] solidJpeg(Camera.Parameters parameters, int color) {
		Camera.Size size = parameters.getPictureSize();
		Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		frame.eraseColor(color);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, parameters.getJpegQuality(), output);
		frame.recycle();
		// Without a rotation parameter, the orientation is normal.
		int rotation = (parameters.get("rotation") != null ? parameters.getInt("rotation") : 0);
		try {
			// ExifInterface saves its attributes by rewriting the file it was opened on, so the
			// JPEG goes through a temporary file.
			File file = File.createTempFile("standin-camera", ".jpg");
			Files.write(file.toPath(), output.toByteArray());
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
			exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
			// rotation / 90 % 4 picks the tag: 270 gives 3 (ROTATE_270), and 450 gives 1
			// (ROTATE_90).
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(new int[] { ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270 }[rotation / 90 % 4]));
			exif.saveAttributes();
			byte[] jpeg = Files.readAllBytes(file.toPath());
			file.delete();
			return jpeg;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
