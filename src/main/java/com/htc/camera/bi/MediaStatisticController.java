/*
 * Abstract base for counters of media taken under a combination of settings. It keeps a table from
 * a subclass-built "compose key" string to a count, with m_mediaTaken caching the count for the
 * current key. Listeners on camera type, capture mode, flash mode, storage, popup and dialog
 * dismissal, and preview start after a settings reset all recompute the key and reload the cached
 * count. On pause it serializes the table as key=count pairs, passes them to the subclass's
 * writeBehaviorData and clears it. On resume it rebuilds the key and reloads the table from a
 * setting chosen by the subclass's type.
 */
package com.htc.camera.bi;

import com.htc.camera.CameraType;
import com.htc.camera.FlashMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.IFlashController;
import com.htc.camera.LOG;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.component.BaseUIComponent;
import com.htc.camera.effect.AquaEffect;
import com.htc.camera.effect.DepthOfFieldEffect;
import com.htc.camera.effect.DistortionEffect;
import com.htc.camera.effect.DotsEffect;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.GrayscaleEffect;
import com.htc.camera.effect.NashEffect;
import com.htc.camera.effect.NegativeEffect;
import com.htc.camera.effect.NoneEffect;
import com.htc.camera.effect.PosterizeEffect;
import com.htc.camera.effect.SepiaEffect;
import com.htc.camera.effect.SolarizeEffect;
import com.htc.camera.effect.SplitToningMonoEffect;
import com.htc.camera.effect.VignetteEffect;
import com.htc.camera.effect.VintageGreenEffect;
import com.htc.camera.effect.VintageHighEffect;
import com.htc.camera.effect.VintageRedEffect;
import com.htc.camera.io.IStorage;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

abstract public class MediaStatisticController extends BaseUIComponent {

	/**
	 * Current settings combination from rebuildComposeKey; recomputed on every tracked setting
	 * change.
	 */
	protected String mComposeKey;
	protected Hashtable<String, Integer> mComposeKeysTable = new Hashtable<String, Integer>();
	/**
	 * Count for mComposeKey as last read from the table; zeroed on pause.
	 */
	protected int m_mediaTaken;

	protected boolean mIsResetToDefault = false;
	/**
	 * Set when a reset finishes and consumed by the next preview start, so the key is rebuilt only
	 * once the reset settings are live.
	 */
	protected boolean mResetToDefaultCompleted = false;
	private IFlashController mFlashController;

	public MediaStatisticController(String tag, boolean supportDeprecated, HTCCamera cameraActivity, int accessories) {
		super(tag, true, cameraActivity, 0);
	}

	@Override
	protected void initializeOverride() {
		super.initializeOverride();

		HTCCamera cameraActivity = getCameraActivity();

		// May be null, in which case no flash-mode listener is registered below.
		mFlashController = getUIComponent(IFlashController.class);

		cameraActivity.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>() {

			@Override
			public void onPropertyChanged(Property<CameraType> property, PropertyChangedEventArgs<CameraType> eventArgs) {
				mComposeKey = rebuildComposeKey();
				m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
			}
		});

		cameraActivity.hasPopupBubble.addChangedCallback(new PropertyChangedListener<Boolean>() {

			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> eventArgs) {

				// Reacts only to dismissal, because settings may have changed inside the popup.
				if (!eventArgs.newValue) {
					mComposeKey = rebuildComposeKey();
					m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
					LOG.V(TAG, "PupupBubble dismiss");
				}
			}
		});

		cameraActivity.hasDialog.addChangedCallback(new PropertyChangedListener<Boolean>() {

			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> eventArgs) {

				if (!eventArgs.newValue) {
					mComposeKey = rebuildComposeKey();
					m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
					LOG.V(TAG, "Dialog dismiss");
				}
			}
		});

		cameraActivity.isResettingToDefault.addChangedCallback(new PropertyChangedListener<Boolean>() {

			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> eventArgs) {
				if (eventArgs.newValue) {
					mIsResetToDefault = true;

				} else {
					mIsResetToDefault = false;
					mResetToDefaultCompleted = true;
				}
			}
		});

		cameraActivity.isPreviewStarted.addChangedCallback(new PropertyChangedListener<Boolean>() {

			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> eventArgs) {

				// Needs both a started preview and a just-finished reset; the flag is cleared
				// first so later preview starts do nothing here.
				if (eventArgs.newValue && mResetToDefaultCompleted) {

					mResetToDefaultCompleted = false;
					mComposeKey = rebuildComposeKey();
					m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
					LOG.V(TAG, "Reset to default completed:");
				}
			}
		});

		cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> eventArgs) {
				if (eventArgs.newValue) {
					// serialize the table as "key=count,key=count,..."
					StringBuffer parameterBuffer = new StringBuffer();
					// Hashtable enumeration order is unspecified, so a table {A=3, B=1} may
					// produce "A=3,B=1" or "B=1,A=3".
					Enumeration<String> keys = mComposeKeysTable.keys();
					String key;
					String value;
					boolean isFirst = true;
					while (keys.hasMoreElements()) {
						key = keys.nextElement();
						value = mComposeKeysTable.get(key).toString();
						if (isFirst) {
							isFirst = false;
						} else
							parameterBuffer.append(",");

						parameterBuffer.append(key);
						parameterBuffer.append("=");
						parameterBuffer.append(value);

					}
					String parameter = parameterBuffer.toString();

					writeBehaviorData(parameter);
					// Cleared after handing the string over so the resume branch reloads from the
					// stored setting rather than merging into stale entries.
					mComposeKeysTable.clear();
					m_mediaTaken = 0;
				} else {
					// The key is rebuilt and the table reloaded before the count lookup; reading
					// the count first would return 0 because the table was cleared on pause.
					mComposeKey = rebuildComposeKey();
					// Only the photo-snap subclass uses the photo setting; any other subclass
					// reads the video-recording setting.
					if (MediaStatisticController.this instanceof PhotoModeSnapStatisticController)
						rebuildComposeKeyTable("pref_bi_photo_mode_setting_snap_history");
					else
						rebuildComposeKeyTable("pref_bi_video_setting_recording_history");

					m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
				}
			}
		});

		// The manager may be absent; then capture-mode changes do not rebuild the key.
		ICaptureModeManager captureModeManager = getCameraActivity().getComponentManager().getComponent(ICaptureModeManager.class);
		if (captureModeManager != null) {
			captureModeManager.captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>() {

				@Override
				public void onPropertyChanged(Property<CaptureMode> property, PropertyChangedEventArgs<CaptureMode> eventArgs) {
					mComposeKey = rebuildComposeKey();
					m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
				}
			});
		}

		if (mFlashController != null) {
			mFlashController.addPropertyChangedCallback(IFlashController.PROPERTY_FLASH_MODE, new com.htc.camera.base.PropertyChangedListener<FlashMode>() {

				@Override
				public void onPropertyChanged(Object sender, PropertyKey<FlashMode> key, PropertyChangeEventArgs<FlashMode> e) {
					mComposeKey = rebuildComposeKey();
					m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
				}
			});
		} else {
			LOG.W(TAG, "initializeOverride() - No IFlashController");
		}

		HTCCamera activity = getCameraActivity();
		activity.addPropertyChangedCallback(HTCCamera.PROPERTY_STORAGE, new com.htc.camera.base.PropertyChangedListener<IStorage>() {

			@Override
			public void onPropertyChanged(Object sender, PropertyKey<IStorage> key, PropertyChangeEventArgs<IStorage> e) {
				mComposeKey = rebuildComposeKey();
				m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
			}
		});

		LOG.V(TAG, "initializeOverride");
	}

	@Override
	protected void deinitializeOverride() {
		super.deinitializeOverride();
		// Drops the counts on deinitialization.
		mComposeKeysTable.clear();
	}

	abstract protected void writeBehaviorData(String parameter);

	/**
	 * Returns 0 for a null key or a key never counted.
	 */
	protected int getMediaCountInComposeKeyTable(String aKey) {
		int aCount = 0;
		if (aKey != null && mComposeKeysTable.containsKey(aKey)) {
			aCount = mComposeKeysTable.get(aKey);
		}
		return aCount;
	}

	/**
	 * Overwrites any existing count for the key.
	 */
	protected void setMediaCountInComposeKeyTable(String aKey, int aCount) {
		Integer value = new Integer(aCount);
		mComposeKeysTable.put(aKey, value);
	}

	/**
	 * Main maps to "0", Front to "1", Main3D to "2", Front3D to "3", and any other type to "0".
	 */
	protected String getCameraTypeKeyValue() {
		String cameraTypeKey = null;
		switch (getCameraType()) {
		case Main:
			cameraTypeKey = "0";
			break;
		case Main3D:
			cameraTypeKey = "2";
			break;
		case Front:
			cameraTypeKey = "1";
			break;
		case Front3D:
			cameraTypeKey = "3";
			break;
		default:
			cameraTypeKey = "0";
		}
		return cameraTypeKey;
	}

	protected String getEffectKeyValue() {
		String effectKey = null;
		EffectBase effect = getCameraActivity().currentEffect.getValue();

		// The first matching instanceof wins, and a null effect matches none of them, so it falls
		// through to "0".
		if (effect instanceof NoneEffect)
			effectKey = "0"; // None
		else if (effect instanceof DistortionEffect)
			effectKey = "21"; // Distortion
		else if (effect instanceof VignetteEffect)
			effectKey = "22"; // Vignette
		else if (effect instanceof DepthOfFieldEffect)
			effectKey = "23"; // Depth of field
		else if (effect instanceof DotsEffect)
			effectKey = "24"; // Dots
		else if (effect instanceof SplitToningMonoEffect)
			effectKey = "25"; // Split Toning-Mono
		else if (effect instanceof NashEffect)
			effectKey = "26"; // Nash
		else if (effect instanceof VintageHighEffect)
			effectKey = "27"; // Vintage High
		else if (effect instanceof VintageRedEffect)
			effectKey = "28"; // Vintage Red
		else if (effect instanceof VintageGreenEffect)
			effectKey = "29"; // Vintage Green
		else if (effect instanceof GrayscaleEffect)
			effectKey = "1"; // Greyscale
		else if (effect instanceof SepiaEffect)
			effectKey = "2"; // Sepia
		else if (effect instanceof NegativeEffect)
			effectKey = "3"; // Negative
		else if (effect instanceof SolarizeEffect)
			effectKey = "4"; // Solarize
		else if (effect instanceof PosterizeEffect)
			effectKey = "5"; // Posterize
		else if (effect instanceof AquaEffect)
			effectKey = "6"; // Aqua
		else
			effectKey = "0";
		return effectKey;
	}

	protected String getReviewDurationKeyValue() {
		String reviewDurationKey = null;
		int reviewDuration = -1;

		// Only Main and Front read a review setting; other camera types keep -1 and yield "*".
		switch (getCameraType()) {
		case Main:
			reviewDuration = (int) getSettings().mainReviewDuration.getValue().getSeconds();
			break;
		case Front:
			reviewDuration = (int) getSettings().frontReviewDuration.getValue().getSeconds();
			break;
		}

		// Only durations of exactly 0, 5 or 10 seconds keep their own code; for example 3 seconds
		// or the -1 default yields "*".
		switch (reviewDuration) {
		case 0:
			reviewDurationKey = "0"; // None
			break;
		case 5:
			reviewDurationKey = "5"; // 5 seconds
			break;
		case 10:
			reviewDurationKey = "10"; // 10 seconds
			break;
		default:
			reviewDurationKey = "*";
			break;
		}
		return reviewDurationKey;

	}

	abstract protected String rebuildComposeKey();

	/**
	 * Reverses the pause serialization: "A=3,B=1" stores A→3 and B→1, overwriting any existing
	 * entries with those keys. A missing setting leaves the table unchanged.
	 */
	protected void rebuildComposeKeyTable(String preferenceName) {
		String history = getSettings().getString(preferenceName);
		if (history != null) {

			String[] keyAndValue;
			StringTokenizer st = new StringTokenizer(history, ",");

			while (st.hasMoreTokens()) {
				String token = st.nextToken();

				keyAndValue = token.split("=");

				// Expects every token in key=count form with an integer count; parse errors are
				// not caught here.
				Integer value = new Integer(keyAndValue[1]);
				mComposeKeysTable.put(keyAndValue[0], value.intValue());
			}
		}
	}
}
