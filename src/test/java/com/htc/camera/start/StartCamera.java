package com.htc.camera.start;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.TakingPictureState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Starts the camera program under Robolectric, its host here, as Android starts it: the manifest's
 * CameraApplication, then the activity the intent resolves to (CameraEntry from the launcher by
 * default), the runtime permissions granted when the program asks for them, the main looper and
 * the camera thread running until the capture UI is open. It then prints what the screen shows
 * and writes a PNG of the window. The camera device is {@link StandInCamera}.
 * <p>
 * Not a test: {@link #main} runs {@link Run} through JUnitCore. Options:
 * <pre>
 *   --action A      intent action, e.g. android.media.action.IMAGE_CAPTURE or IMAGE_CAPTURE
 *                   (default: android.intent.action.MAIN in category LAUNCHER)
 *   --component C   activity to start, e.g. .CameraServiceEntry (default: the one the action resolves to)
 *   --extra K=V     string extra; K:int=V, K:long=V, K:bool=V, K:uri=V give other types (repeatable)
 *   --png FILE      screenshot of the window (default target/camera.png)
 *   --log FILE      the Android log, or stdout (default target/camera.log)
 *   --timeout S     seconds to wait for the capture UI (default 60)
 *   --device china  the China phone (region China, SKU type B: the shopping camera) instead of the
 *                   default phone; the customization stand-in reads it as property start.device
 *   --device humanjoint  the phone of project 13500, which offers human joint (split capture not granted)
 * </pre>
 */
public final class StartCamera {
	private static final String PACKAGE = "com.htc.camera";

	private StartCamera() {
	}

	public static void main(String[] args) {
		List<String> extras = new ArrayList<>();
		// The defaults are set before parsing, so the options override them.
		System.setProperty("start.png", "target/camera.png");
		System.setProperty("start.timeout", "60");
		String log = "target/camera.log";
		for (int i = 0; i < args.length; ++i) {
			String option = args[i];
			// Every option takes the next argument as its value. A last option with none ends the
			// run through usage.
			String value = (i + 1 < args.length ? args[++i] : null);
			if (value == null) {
				usage("missing value for " + option);
			}
			switch (option) {
				case "--action":
				case "--component":
				case "--png":
				case "--timeout":
					// Passed as system properties because Run is started by JUnitCore, which takes
					// no arguments. createIntent and open read them back.
					System.setProperty("start." + option.substring(2), value);
					break;
				case "--device":
					if (!"china".equals(value) && !"humanjoint".equals(value)) {
						usage("unknown device " + value);
					}
					System.setProperty("start.device", value);
					break;
				case "--extra":
					// The key needs at least one character before '=', so "=x" and "x" are
					// refused.
					if (value.indexOf('=') <= 0) {
						usage("extra without key=value: " + value);
					}
					extras.add(value);
					break;
				case "--log":
					log = value;
					break;
				default:
					usage("unknown option " + option);
			}
		}
		// Joined with newlines, which createIntent splits on.
		System.setProperty("start.extras", String.join("\n", extras));
		// stdout and stderr are not files, so they need no directory.
		if (!"stdout".equals(log) && !"stderr".equals(log)) {
			File parent = new File(log).getAbsoluteFile().getParentFile();
			parent.mkdirs();
		}
		System.setProperty("robolectric.logging", log);
		// Run's @After close() ends the activity before the result comes back here.
		Result result = new JUnitCore().run(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("START FAILED: " + failure.getTrace());
		}
		System.out.flush();
		// The camera thread and the program's other threads do not end by themselves.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Never returns: exit code 2 for bad usage, where a finished run exits with 0 or 1.
	 */
	private static void usage(String message) {
		System.err.println(message);
		System.err.println("usage: StartCamera [--action A] [--component C] [--extra K[:int|long|bool|uri]=V]... [--png FILE] [--log FILE] [--timeout S] [--device china|humanjoint]");
		System.exit(2);
	}

	/**
	 * The start, shared by {@link Run} and by the tests of the program's jobs, which extend it. The camera
	 * works in landscape (HTCCamera and GLViewFinder check it): a 1920x1080 screen held sideways.
	 */
	@RunWith(RobolectricTestRunner.class)
	@Config(sdk = 35, shadows = { StandInCamera.class, StandInCamera.Profile.class, StandInAudioManager.class, StandInSurfaceView.class, StandInActivityManager.class, StandInMediaRecorder.class, StandInMediaMuxer.class, StandInYuvImage.class, StandInImageLib.class, StandInUFocusEngine.class, StandInHumanJoint.class, StandInMemory.class, StandInMemory.Library.class, StandInPanoramaStitcher.class, StandInPanoramaPlusEngine.class, StandInPanoramaPlusEngine.Renderer.class }, qualifiers = "w640dp-h360dp-land-xxhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public abstract static class Started {
		protected Application m_Application;
		protected ActivityController<? extends Activity> m_Controller;
		protected Activity m_Activity;
		// The request last granted. The same request object is answered only once.
		private ShadowActivity.PermissionsRequest m_AnsweredRequest;
		private long m_LastTime;
		private Sensor m_Accelerometer;
		private SensorEvent m_Gravity;
		private long m_GravityTime;
		// The time of the last accelerometer event that holdSideways did not send.
		private volatile long m_MovedTime;
		// Cycles the hand's tilt through -1, 0 and 1 degrees.
		private int m_Tilt;
		private Bitmap m_Frame;
		// Compared by identity, so views that are equal() are still told apart.
		private final Set<View> m_Surfaces = Collections.newSetFromMap(new IdentityHashMap<>());

		/** Starts the program and runs it until the capture UI is open and has settled; true if it is open. */
		protected boolean open() throws Exception {
			m_Application = RuntimeEnvironment.getApplication();
			// Everything up to setup() is in place before the activity's first callbacks run.
			StandInCamera.install();
			Robolectric.setupContentProvider(StandInMediaStore.class, MediaStore.AUTHORITY);
			// The app's native library directory, holding the library files the code looks for before loading them.
			File libraries = new File(m_Application.getApplicationInfo().dataDir, "lib");
			// Empty files are enough: StandInUFocusEngine only checks that the file is there.
			m_Application.getApplicationInfo().nativeLibraryDir = libraries.getPath();
			libraries.mkdirs();
			new File(libraries, "libhtc_ufocusprocess.so").createNewFile();
			if ("humanjoint".equals(System.getProperty("start.device"))) {
				// The human-joint phone's app also holds the human-joint engine.
				new File(libraries, "libhtc_humanprocess_snapshot.so").createNewFile();
			}
			// A phone with 16 GB of its 32 GB free (Robolectric's file systems report no space).
			ShadowStatFs.registerStats("/", 8 * 1024 * 1024, 4 * 1024 * 1024, 4 * 1024 * 1024);
			// The motion sensors the program reads (Panorama+ needs the gyroscope).
			SensorManager sensorManager = m_Application.getSystemService(SensorManager.class);
			// The sensors are added only when no gyroscope is present.
			if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
				ShadowSensorManager sensors = shadowOf(sensorManager);
				Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
				// A phone's accelerometer reports 50 times a second.
				shadowOf(accelerometer).setMinDelay(20000);
				sensors.addSensor(accelerometer);
				sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
			}
			// The phone rests sideways in a hand (holdSideways) until a test or driver moves it with events of its own.
			m_Accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {
					// Any event other than holdSideways's own marks the phone as moved, which
					// keeps holdSideways quiet for a second.
					if (event != m_Gravity) {
						m_MovedTime = System.nanoTime();
					}
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			}, m_Accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
			// Animator duration scale off, as the phone's developer option does: Robolectric moves the clock on with
			// each animation frame, so running animations would take the program's clock ahead of real time.
			ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
			Intent intent = createIntent();
			System.out.println("start: " + intent + (intent.getExtras() != null ? " extras " + intent.getExtras() : ""));
			ActivityInfo activityInfo = m_Application.getPackageManager().getActivityInfo(intent.getComponent(), 0);
			// An activity-alias is built as its target activity's class.
			String className = (activityInfo.targetActivity != null ? activityInfo.targetActivity : activityInfo.name);
			Class<? extends Activity> activityClass = Class.forName(className).asSubclass(Activity.class);
			m_Controller = Robolectric.buildActivity(activityClass, intent);
			m_Activity = m_Controller.get();
			// Taken before setup(), so the first runLoopers moves the clock on by the time setup
			// took.
			m_LastTime = System.nanoTime();
			m_Controller.setup();

			// Run until the capture UI is open, then a little longer so it settles.
			long deadline = System.currentTimeMillis() + Long.parseLong(System.getProperty("start.timeout", "60")) * 1000;
			long openTime = 0;
			// Ends at the deadline, when the activity finishes, or 1.5 s after the capture UI
			// first opens.
			while (System.currentTimeMillis() < deadline && !m_Activity.isFinishing()) {
				runLoopers();
				answerPermissionRequest();
				createSurfaces(m_Activity.getWindow().getDecorView());
				drawWindow(m_Activity.getWindow().getDecorView());
				if (openTime == 0 && isCaptureUIOpen()) {
					openTime = System.currentTimeMillis();
				}
				if (openTime != 0 && System.currentTimeMillis() - openTime > 1500) {
					break;
				}
			}
			// One last run of the due work before the result is read.
			runLoopers();
			return isCaptureUIOpen() && !m_Activity.isFinishing();
		}

		/** The names of the photos in the storage's DCIM/100MEDIA. */
		protected static List<String> photos() {
			// Only names of the form IMAG followed by four digits and .jpg, such as IMAG0001.jpg.
			String[] names = new File(Environment.getExternalStorageDirectory(), "DCIM/100MEDIA").list((dir, name) -> name.matches("IMAG\\d{4}\\.jpg"));
			return (names != null ? Arrays.asList(names) : Collections.emptyList());
		}

		/** Presses and releases the capture bar's shutter as a finger does. */
		protected void pressShutter() {
			View shutter = m_Activity.findViewById(R.id.capture_primary_button);
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				long now = SystemClock.uptimeMillis();
				// At the shutter's centre, in the view's own coordinates. Down and up carry the
				// same time.
				MotionEvent event = MotionEvent.obtain(now, now, action, shutter.getWidth() / 2f, shutter.getHeight() / 2f, 0);
				shutter.dispatchTouchEvent(event);
				event.recycle();
			}
		}

		/** Runs until a photo not in the list is saved and the camera is ready to take the next; that photo, or null. */
		protected File waitForNewPhoto(List<String> before, long millis) throws InterruptedException {
			File[] saved = new File[1];
			HTCCamera camera = (HTCCamera) m_Activity;
			runUntil(() -> {
				for (String name : photos()) {
					File file = new File(Environment.getExternalStorageDirectory(), "DCIM/100MEDIA/" + name);
					// An empty file is not counted yet. If several new files are found, the last
					// one listed is kept.
					saved[0] = (!before.contains(name) && file.length() > 0 ? file : saved[0]);
				}
				return saved[0] != null && camera.takingPictureState.getValue() == TakingPictureState.Ready;
			}, millis);
			// Null when the time ran out before the camera was ready, even if a photo was saved.
			return (camera.takingPictureState.getValue() == TakingPictureState.Ready ? saved[0] : null);
		}

		/** Leaves the program as a user does, so that a next test starts it afresh in the same process. */
		@After
		public void close() throws InterruptedException {
			if (m_Activity != null && !m_Activity.isDestroyed()) {
				// Only a resumed activity is paused; stop and destroy follow either way.
				if (m_Activity.isResumed()) {
					m_Controller.pause();
				}
				m_Controller.stop().destroy();
				runLoopers();
			}
		}

		/** Runs the program as {@link #open} does until the condition holds or the time is up; true if it holds. */
		protected boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
			long deadline = System.currentTimeMillis() + millis;
			while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
				runLoopers();
				answerPermissionRequest();
				createSurfaces(m_Activity.getWindow().getDecorView());
				drawWindow(m_Activity.getWindow().getDecorView());
			}
			return condition.getAsBoolean();
		}

		private Intent createIntent() {
			String action = System.getProperty("start.action");
			String component = System.getProperty("start.component");
			PackageManager packageManager = m_Application.getPackageManager();
			Intent intent;
			if (action == null) {
				intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			} else {
				intent = new Intent(action).addCategory(Intent.CATEGORY_DEFAULT);
				// A name with no dot, such as IMAGE_CAPTURE.
				if (action.indexOf('.') < 0) {
					// A short name: take the platform action of that name the manifest declares.
					for (String prefix : new String[] { "android.media.action.", "android.intent.action." }) {
						intent.setAction(prefix + action);
						if (resolve(packageManager, intent) != null) {
							break;
						}
					}
				}
			}
			intent.setPackage(PACKAGE);
			if (component != null) {
				// A leading dot is relative to the package: ".CameraServiceEntry" becomes
				// "com.htc.camera.CameraServiceEntry".
				intent.setComponent(new ComponentName(PACKAGE, component.startsWith(".") ? PACKAGE + component : component));
			} else {
				ResolveInfo info = resolve(packageManager, intent);
				if (info == null) {
					throw new IllegalArgumentException("No activity of the manifest handles " + intent);
				}
				intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			}
			if (Intent.ACTION_MAIN.equals(intent.getAction())) {
				// The flags the launcher starts an activity with.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			}
			for (String extra : System.getProperty("start.extras", "").split("\n")) {
				if (extra.isEmpty()) {
					continue;
				}
				// The key runs up to the first '=', so the value may hold more: "a=b=c" gives key
				// "a" and value "b=c".
				String key = extra.substring(0, extra.indexOf('='));
				String value = extra.substring(extra.indexOf('=') + 1);
				String type = "";
				// A type follows the key's first ':': "n:int=5" gives an int extra 5 named "n".
				if (key.indexOf(':') > 0) {
					type = key.substring(key.indexOf(':') + 1);
					key = key.substring(0, key.indexOf(':'));
				}
				// An unknown type gives a string extra under the key without its type: "k:x=v"
				// gives "k" = "v".
				switch (type) {
					case "int":
						// A value that does not parse throws NumberFormatException before the
						// start. For bool, anything but "true" (in any case) gives false.
						intent.putExtra(key, Integer.parseInt(value));
						break;
					case "long":
						intent.putExtra(key, Long.parseLong(value));
						break;
					case "bool":
						intent.putExtra(key, Boolean.parseBoolean(value));
						break;
					case "uri":
						intent.putExtra(key, Uri.parse(value));
						break;
					default:
						intent.putExtra(key, value);
				}
			}
			return intent;
		}

		private static ResolveInfo resolve(PackageManager packageManager, Intent intent) {
			// The activity itself before an activity-alias of it (CamcorderEntry also shows in the launcher).
			List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
			for (ResolveInfo info : infos) {
				if (info.activityInfo.targetActivity == null) {
					return info;
				}
			}
			// When only activity-aliases match, the first one is taken.
			return (infos.isEmpty() ? null : infos.get(0));
		}

		/** Runs what is due on the main looper, with the clock following the real time the other threads take. */
		protected void runLoopers() throws InterruptedException {
			holdSideways();
			ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
			// idle() runs what is due now. The sleep gives the camera thread time, and idleFor
			// moves the clock on by the real time since the last call, sleep included, so the
			// program's clock follows real time.
			mainLooper.idle();
			Thread.sleep(10);
			long now = System.nanoTime();
			mainLooper.idleFor(Duration.ofNanos(now - m_LastTime));
			m_LastTime = now;
		}

		/**
		 * The phone held sideways at rest: its accelerometer reports gravity along x at the sensor's rate, tilted by a
		 * hand's degree either way (orientation 269 to 271), as long as no other events came in the last second.
		 */
		private void holdSideways() {
			long now = System.nanoTime();
			// A driver that starts the program by its own steps, not open(), holds the phone itself.
			if (m_Accelerometer == null || now - m_GravityTime < m_Accelerometer.getMinDelay() * 1000L || now - m_MovedTime < 1_000_000_000L) {
				return;
			}
			m_GravityTime = now;
			// m_Tilt++ % 3 - 1 gives -1, 0, 1, -1, and so on.
			double tilt = Math.toRadians(m_Tilt++ % 3 - 1);
			m_Gravity = SensorEventBuilder.newBuilder().setSensor(m_Accelerometer).setTimestamp(now)
					.setValues(new float[] { (float) (SensorManager.GRAVITY_EARTH * Math.cos(tilt)), (float) (SensorManager.GRAVITY_EARTH * Math.sin(tilt)), 0.5f }).build();
			shadowOf(m_Application.getSystemService(SensorManager.class)).sendSensorEventToListeners(m_Gravity, m_Accelerometer);
		}

		/** Grants what the program asks for, as a user taps "Allow": the activity pauses for the dialog and resumes. */
		private void answerPermissionRequest() {
			// The shadow keeps returning the same request object until the program asks again.
			ShadowActivity.PermissionsRequest request = shadowOf(m_Activity).getLastRequestedPermission();
			if (request == null || request == m_AnsweredRequest) {
				return;
			}
			m_AnsweredRequest = request;
			System.out.println("permissions asked (" + request.requestCode + "): " + Arrays.toString(request.requestedPermissions) + " -> allowed");
			boolean resumed = m_Activity.isResumed();
			// Paused and resumed around the answer, as the permission dialog does.
			if (resumed) {
				m_Controller.pause();
			}
			// Granted before the answer is sent, so a permission check made on the answer already
			// sees them granted.
			shadowOf(m_Application).grantPermissions(request.requestedPermissions);
			int[] results = new int[request.requestedPermissions.length];
			Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
			// The answer comes back as the platform sends it, so the activity may ask again.
			Intent answer = new Intent()
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
			// Sent under the "who" the platform uses for permission answers, so the activity gets
			// them as onRequestPermissionsResult.
			ReflectionHelpers.callInstanceMethod(Activity.class, m_Activity, "dispatchActivityResult",
					ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, request.requestCode),
					ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, answer),
					ClassParameter.from(String.class, "start"));
			if (resumed) {
				m_Controller.resume();
			}
		}

		/**
		 * Gives each shown SurfaceView its surface, as the window manager does when the window shows it, telling
		 * the callbacks it has then (one added later is not told). One hidden or removed loses it, and shown
		 * again gets a new one.
		 */
		private void createSurfaces(View view) {
			// destroySurface always answers true, so each surface view no longer shown is told its
			// surface is destroyed and leaves the set. Shown again, it is added anew and told of a
			// new surface.
			m_Surfaces.removeIf(shown -> !shown.isShown() && destroySurface(shadowOf((SurfaceView) shown).getFakeSurfaceHolder()));
			if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
				return;
			}
			// add() is false for a view that already has its surface, so surfaceCreated comes once
			// per showing.
			if (view instanceof SurfaceView && m_Surfaces.add(view)) {
				ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
				// Iterated over a copy, so a callback that adds or removes callbacks does not
				// disturb the loop.
				for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
					callback.surfaceCreated(holder);
				}
				holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); ++i) {
					createSurfaces(group.getChildAt(i));
				}
			}
		}

		private static boolean destroySurface(ShadowSurfaceView.FakeSurfaceHolder holder) {
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				callback.surfaceDestroyed(holder);
			}
			return true;
		}

		/** Draws the window again when a view asked for it, as the platform's renderer does at the next frame. */
		private void drawWindow(View decor) {
			// Drawn only when a view asked for it. The bitmap is reused while the window keeps its
			// size.
			if (decor.isDirty() && decor.getWidth() > 0 && decor.getHeight() > 0) {
				if (m_Frame == null || m_Frame.getWidth() != decor.getWidth() || m_Frame.getHeight() != decor.getHeight()) {
					m_Frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
				}
				// The window's drawing time, as the platform's draw sets it: a view's animation moves on with it.
				ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
				decor.draw(new Canvas(m_Frame));
			}
		}

		private boolean isCaptureUIOpen() {
			return Boolean.TRUE.equals(propertyValue(m_Activity, "isCaptureUIOpen"));
		}

		/**
		 * The value of a public Property field of HTCCamera or of a component, or null. Read by
		 * reflection so that this file compiles even while the program's classes do not.
		 */
		protected static Object propertyValue(Object owner, String field) {
			try {
				Object property = owner.getClass().getField(field).get(owner);
				return property.getClass().getMethod("getValue").invoke(property);
			} catch (ReflectiveOperationException | NullPointerException e) {
				return null;
			}
		}

		/** A property of the capture mode manager: "captureMode", "captureModeList" or the hidden list. */
		private Object captureModes(String field) {
			try {
				Object components = m_Activity.getClass().getMethod("getComponentManager").invoke(m_Activity);
				Class<?> managerClass = Class.forName("com.htc.camera.capturemode.ICaptureModeManager");
				Object manager = components.getClass().getMethod("getComponent", Class.class).invoke(components, managerClass);
				// Names starting with PROPERTY_ are static keys of ICaptureModeManager, read
				// through getProperty. Other names are public Property fields.
				if (manager != null && field.startsWith("PROPERTY_")) {
					Object key = managerClass.getField(field).get(null);
					return manager.getClass().getMethod("getProperty", key.getClass()).invoke(manager, key);
				}
				return (manager != null ? propertyValue(manager, field) : "(no capture mode manager)");
			} catch (ReflectiveOperationException | NullPointerException e) {
				return "(no capture mode manager)";
			}
		}

		void printScreen() {
			StringBuilder out = new StringBuilder();
			out.append("activity: ").append(m_Activity.getClass().getName()).append(' ').append(lifecycleStage())
					.append(m_Activity.isFinishing() ? " (finishing)" : "").append('\n');
			out.append("capture UI open: ").append(propertyValue(m_Activity, "isCaptureUIOpen"))
					.append(", camera: ").append(propertyValue(m_Activity, "cameraType"))
					.append(", mode: ").append(propertyValue(m_Activity, "cameraMode"))
					.append(", capture mode: ").append(captureModes("captureMode"))
					.append(", preview started: ").append(propertyValue(m_Activity, "isPreviewStarted")).append('\n');
			out.append("listed modes: ").append(captureModes("captureModeList"))
					.append(", hidden until shown from the list's settings: ").append(captureModes("PROPERTY_HIDDEN_CAPTUREMODE_LIST")).append('\n');
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				out.append("dialog:\n");
				printView(dialog.getWindow().getDecorView(), 1, out);
			}
			if (ShadowToast.getTextOfLatestToast() != null) {
				out.append("last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
			}
			View decor = m_Activity.getWindow().getDecorView();
			layOut(decor);
			out.append("screen ").append(decor.getWidth()).append('x').append(decor.getHeight()).append(", visible views:\n");
			printView(decor, 1, out);
			System.out.print(out);
		}

		protected String lifecycleStage() {
			try {
				// androidx.test's monitor, which Robolectric keeps up to date; on the classpath at run time.
				Object registry = Class.forName("androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry").getMethod("getInstance").invoke(null);
				return String.valueOf(registry.getClass().getMethod("getLifecycleStageOf", Activity.class).invoke(registry, m_Activity));
			} catch (ReflectiveOperationException | LinkageError e) {
				// When the monitor is not on the classpath, the stage comes from the activity's
				// own state.
				return (m_Activity.isDestroyed() ? "DESTROYED" : m_Activity.isResumed() ? "RESUMED" : "NOT RESUMED");
			}
		}

		private void layOut(View decor) {
			// Only a window never laid out is sized, to the display's size, so its views have
			// sizes to print and draw.
			if (decor.getWidth() == 0 || decor.getHeight() == 0) {
				int width = m_Application.getResources().getDisplayMetrics().widthPixels;
				int height = m_Application.getResources().getDisplayMetrics().heightPixels;
				decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
				decor.layout(0, 0, width, height);
			}
		}

		/** One line per shown view with a size: class, id, place on screen, text and state. */
		private void printView(View view, int depth, StringBuilder out) {
			// A view not visible or without a size is skipped with all its children.
			if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
				return;
			}
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			char[] indent = new char[depth * 2];
			Arrays.fill(indent, ' ');
			out.append(indent).append(view.getClass().getSimpleName());
			if (view.getId() != View.NO_ID) {
				try {
					out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
				} catch (Resources.NotFoundException e) {
					// An id with no resource entry is printed in hex.
					out.append(" #0x").append(Integer.toHexString(view.getId()));
				}
			}
			out.append(" [").append(location[0]).append(',').append(location[1]).append(' ')
					.append(view.getWidth()).append('x').append(view.getHeight()).append(']');
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.append(" \"").append(((TextView) view).getText()).append('"');
			}
			if (view.getContentDescription() != null) {
				out.append(" desc=\"").append(view.getContentDescription()).append('"');
			}
			if (!view.isEnabled()) {
				out.append(" disabled");
			}
			if (view.isSelected()) {
				out.append(" selected");
			}
			if (view.isClickable()) {
				out.append(" clickable");
			}
			out.append('\n');
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); ++i) {
					printView(group.getChildAt(i), depth + 1, out);
				}
			}
		}

		void writePng(File file) throws Exception {
			View decor = m_Activity.getWindow().getDecorView();
			layOut(decor);
			// layOut has run first, because a window of size 0 cannot be made into a bitmap.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File parent = file.getAbsoluteFile().getParentFile();
			parent.mkdirs();
			try (OutputStream output = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			}
			System.out.println("screenshot: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
		}
	}

	/** Starts the program once, prints what the screen shows and writes the PNG. */
	public static class Run extends Started {
		@Test
		public void start() throws Exception {
			boolean open = open();
			printScreen();
			writePng(new File(System.getProperty("start.png")));
			// Thrown only after the screen is printed and the PNG is written, so a failed start
			// still leaves both.
			if (!open) {
				throw new AssertionError("The capture UI did not open" + (m_Activity.isFinishing() ? ": the activity is finishing" : " in time"));
			}
		}
	}
}
