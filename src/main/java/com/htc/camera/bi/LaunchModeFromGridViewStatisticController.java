/*
 * Counts how often each of eleven capture-mode categories becomes active and keeps the counts in a
 * setting as comma-separated integers. On initialization it loads the counts and subscribes to
 * capture-mode change events. Each new mode is mapped to a CaptureMode constant, and that
 * constant's ordinal is its key in the table. A camera-switch sliding event sets a flag so that
 * the next mode change is recorded without being counted. When the activity pauses, the counts are
 * saved if anything changed, and they are reloaded when it resumes.
 */
package com.htc.camera.bi;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.capturemode.CaptureModeChangeEventArgs;
import com.htc.camera.capturemode.FrontCameraCaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.MainCameraCaptureMode;
import com.htc.camera.capturemode.MainVideoCaptureMode;
import com.htc.camera.capturemode.PhotoBoothCaptureMode;
import com.htc.camera.capturemode.UFocusCaptureMode;
import com.htc.camera.component.BaseUIComponent;
import com.htc.camera.dualcamera.DualCaptureMode;
import com.htc.camera.dualcamera.HumanJointCaptureMode;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.panorama.PanoramaCaptureMode;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.splitcapture.SplitCaptureMode;
import com.htc.camera.zoe.ZoeCaptureMode;

import java.util.Hashtable;

public class LaunchModeFromGridViewStatisticController extends BaseUIComponent {

	/**
	 * Equals the number of CaptureMode constants, so a fresh table gets exactly one zero entry per
	 * mode.
	 */
	private static int COUNT_OF_MODE = 11;
	/**
	 * Maps CaptureMode ordinal to launch count; saveToPreference writes entries in ordinal order,
	 * so position in the stored string is the ordinal.
	 */
	protected Hashtable<Integer, Integer> mModeHistoryTable = new Hashtable<Integer, Integer>();
	protected boolean mIsResetToDefault = false;
	/**
	 * Raised by the sliding event and cleared by the next updateHistory, so it suppresses exactly
	 * one count.
	 */
	boolean mIsSliding;
	/**
	 * Set by updateHistory and cleared by saveToPreference; a pause writes the setting only when
	 * this is true.
	 */
	boolean mHasChanged;

	/**
	 * Constant order fixes each ordinal and therefore each position in the saved string, so
	 * reordering or inserting constants would shift previously stored counts onto other modes.
	 */
	enum CaptureMode {
		Customization, Photo, Video, ZoeCamera, Selfie, DualCapture, Panorama360, CropMeIn, SplitCapture, PhotoBooth, UFocus
	}

	public LaunchModeFromGridViewStatisticController(HTCCamera camera) {
		super("LaunchModeFromGridViewStatisticController", true, camera, 0);
	}

	@Override
	protected void initializeOverride() {
		super.initializeOverride();

		HTCCamera cameraActivity = getCameraActivity();

		loadFromPreference();

		ICaptureModeManager captureModeManager = getCameraActivity().getComponentManager().getComponent(ICaptureModeManager.class);
		if (captureModeManager != null) {
			EventHandler<CaptureModeChangeEventArgs> captureModeChangedHandler = new EventHandler<CaptureModeChangeEventArgs>() {

				@Override
				public void onEventReceived(Object sender, EventKey<CaptureModeChangeEventArgs> key, CaptureModeChangeEventArgs e) {
					CaptureMode newMode;

					// Checked before the class tests, so a user-defined mode counts as
					// Customization whatever its class.
					if (e.captureMode.isUserDefined()) {
						newMode = CaptureMode.Customization;
					}
					else if (e.captureMode instanceof MainCameraCaptureMode) {
						newMode = CaptureMode.Photo;
					}
					else if (e.captureMode instanceof MainVideoCaptureMode) {
						newMode = CaptureMode.Video;
					}
					else if (e.captureMode instanceof ZoeCaptureMode) {
						newMode = CaptureMode.ZoeCamera;
					}
					else if (e.captureMode instanceof FrontCameraCaptureMode) {
						newMode = CaptureMode.Selfie;
					}
					else if (e.captureMode instanceof DualCaptureMode) {
						newMode = CaptureMode.DualCapture;
					}
					else if (e.captureMode instanceof PanoramaCaptureMode) {
						newMode = CaptureMode.Panorama360;
					}
					else if (e.captureMode instanceof HumanJointCaptureMode) {
						newMode = CaptureMode.CropMeIn;
					}
					else if (e.captureMode instanceof SplitCaptureMode) {
						newMode = CaptureMode.SplitCapture;
					}
					else if (e.captureMode instanceof PhotoBoothCaptureMode) {
						newMode = CaptureMode.PhotoBooth;
					}
					else if (e.captureMode instanceof UFocusCaptureMode) {
						newMode = CaptureMode.UFocus;
					}
					else {
						// Modes outside these classes are ignored entirely, and a pending sliding
						// flag stays set for the next recognized change.
						return;
					}

					updateHistory(newMode);
				}

			};

			captureModeManager.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_CHANGED, captureModeChangedHandler);
		}

		com.htc.camera.event.EventHandler<EventArgs> handler = new com.htc.camera.event.EventHandler<EventArgs>() {

			@Override
			public void onEventReceived(Event<EventArgs> event, Object object, EventArgs eventArgs) {
				mIsSliding = true;
			}
		};

		cameraActivity.switchingCameraSlidingEvent.addHandler(handler);

		cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> eventArgs) {
				// True means the activity is pausing, false means it is resuming.
				if (eventArgs.newValue) {
					if (mHasChanged)
						saveToPreference();
				} else {
					loadFromPreference();
				}
			}
		});
	}

	/**
	 * Example: if Video holds 3, a normal change stores 4; after a slide it stores 3 again and
	 * clears the flag, yet mHasChanged is still set.
	 */
	final void updateHistory(CaptureMode toAdd) {
		Integer num = mModeHistoryTable.get(toAdd.ordinal());
		if (num == null) {
			num = 0;
		}

		// a mode change caused by sliding between cameras is not counted
		if (!mIsSliding)
			num += 1;
		else
			mIsSliding = false;

		mModeHistoryTable.put(toAdd.ordinal(), num);

		mHasChanged = true;
	}

	protected void loadFromPreference() {
		String history = getSettings().getString("pref_bi_launch_mode_from_gridview_history");
		// A non-empty value such as "2,0,5" sets ordinals 0, 1 and 2 to 2, 0 and 5; ordinals past
		// the string's length keep whatever the table already held.
		if (history != null && history.length() > 0) {
			LOG.V(TAG, "loadFromPreference()  history != null");
			try {
				String[] array = history.split(",");
				if (array != null) {
					int arraysize = array.length;
					for (int i = 0; i < arraysize; i++) {
						LOG.V(TAG, "arraysize:" + arraysize);
						Integer num = Integer.parseInt(array[i]);
						mModeHistoryTable.put(i, num);
					}
				} else {
					for (int i = 0; i < COUNT_OF_MODE; i++) {
						mModeHistoryTable.put(i, 0);
					}
				}
			} catch (Exception e) {
				// Entries parsed before the bad token have already been stored; the rest are left
				// unchanged.
				LOG.E(TAG, "loadFromPreference() - Error when parse integer", e);
			}
		} else {
			LOG.V(TAG, "loadFromPreference()  initialize mModeHistoryTable");
			// With no stored history, every mode starts at zero.
			for (int i = 0; i < COUNT_OF_MODE; i++) {
				mModeHistoryTable.put(i, 0);
			}
		}

	}

	protected void saveToPreference() {
		StringBuilder builder = new StringBuilder();

		int size = mModeHistoryTable.size();
		// Looks entries up by index 0..size-1, relying on the keys being consecutive ordinals
		// starting at 0.
		for (int i = 0; i < size; i++) {
			if (builder.length() != 0)
				builder.append(",");

			builder.append((mModeHistoryTable.get(i)));
		}

		String history = builder.toString();
		builder.delete(0, builder.length());
		// The table is emptied after saving; the resume callback refills it through
		// loadFromPreference.
		mModeHistoryTable.clear();

		getSettings().set("pref_bi_launch_mode_from_gridview_history", history);
		mHasChanged = false;
	}
}
