/*
 * Interprets the Intent that launched the camera and holds the results in fields for the getters.
 * checkIntent derives the request mode from the action, or for other actions from the launching
 * component class, and derives the requesting app from the RequestedFrom extra. checkExtras then
 * reads the output, crop, size, quality, duration, square size, screen timeout and launch source
 * extras. initManager runs the two in that order, which checkExtras relies on because its square
 * size check reads the request name that checkIntent sets. checkExtras also writes the activity's
 * SCREEN_DELAY, so it needs the activity reference that releaseIntentManager clears.
 */
package com.htc.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public class IntentManager {

	public static enum RequestMode {
		Main, Camera, Video, SecureCamera
	}

	public static enum RequestName {
		Unknown_General, Unknown_Service, Mms, Album, Contacts, Mail, Notes, Square
	}

	/**
	 * Stays -1 unless an MMS request supplies maxfilesize; getIntExtra also yields -1 when that
	 * extra is absent.
	 */
	private int mMMS_maximum_size = -1;
	private boolean mIsHighVideoQuality = false;
	/**
	 * 0 when the size limit extra is missing or is neither an Integer nor a Long.
	 */
	private long mVideo_maximum_size = 0;
	/**
	 * Set from the lockscreen_start_activity extra: 1 and 2 are logged as shortcut and hotkey
	 * launches, and any other value becomes 0.
	 */
	private int mCameralaunchedBy = 0;
	private boolean mMMS_isWideScreen = false;
	private boolean mMMS_isVideoQVGA = false;
	private Uri mSaveUri = null;
	private String mCropValue = null;
	private String mRequestVideoResolution = null;
	private boolean mHasExtraVideoQuality = false;
	private boolean mIsCamcorder = false;
	/**
	 * null when no duration limit was given or the given one was not positive.
	 */
	private Duration mDurationLimit;
	/**
	 * Written only for Square requests whose extras contain output-length; otherwise it keeps its
	 * earlier value, which is 0 before any write.
	 */
	private int mSquarePictureSize;
	public RequestMode mRequestMode = RequestMode.Main;
	public RequestName mRequestName = RequestName.Unknown_General;
	private HTCCamera mHTCCamera = null;

	public IntentManager(HTCCamera activity, CameraThread thread) {
		mHTCCamera = activity;
	}

	public void initManager(Intent intent) {
		checkIntent(intent);
		checkExtras(intent.getExtras());
	}

	private void checkExtras(Bundle extras) {
		// With no extras, the output, crop, resolution, size, quality and duration values are
		// cleared and the screen delay returns to 120000; the launch source and square size keep
		// their earlier values.
		if (extras == null) {
			mSaveUri = null;
			mCropValue = null;
			mRequestVideoResolution = null;
			mHTCCamera.SCREEN_DELAY = 120000;
			mIsHighVideoQuality = false;
			mVideo_maximum_size = 0;
			mDurationLimit = null;
			LOG.W("IntentManager", "extras == null");
		} else {
			mSaveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
			mCropValue = extras.getString("crop");
			mRequestVideoResolution = extras
					.getString("request_video_resolution");

			Object sizeObj = extras
					.get(MediaStore.EXTRA_SIZE_LIMIT);
			// The limit may arrive as an Integer or a Long, and both widen to long; for example,
			// Integer 5000 gives 5000, while a String or any other type gives 0.
			if (sizeObj != null && sizeObj instanceof Integer) {
				mVideo_maximum_size = (Integer) sizeObj;
			} else if (sizeObj != null && sizeObj instanceof Long) {
				mVideo_maximum_size = (Long) sizeObj;
			} else {
				mVideo_maximum_size = 0;
			}

			int extraVideoQuality = extras
					.getInt(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			// Any positive EXTRA_VIDEO_QUALITY counts as high; 0, a negative value or a missing
			// extra does not.
			mIsHighVideoQuality = extraVideoQuality > 0 ? true : false;
			LOG.V("IntentManager", "extraVideoQuality: ", extraVideoQuality);

			Object durationObj = extras
					.get(MediaStore.EXTRA_DURATION_LIMIT);
			long oldDuration = 0;
			// Example: an Integer or Long 30 becomes Duration.fromSeconds(30), while 0, a negative
			// value, a missing extra or another type leaves oldDuration at 0 and the limit null.
			if (null != durationObj && durationObj instanceof Integer) {
				oldDuration = (Integer) durationObj;
			} else if (null != durationObj && durationObj instanceof Long) {
				oldDuration = (Long) durationObj;
			}

			mDurationLimit = (oldDuration <= 0) ? null : Duration
					.fromSeconds(oldDuration);

			// check for squared picture
			if (mRequestName.equals(RequestName.Square)) {
				// mRequestName comes from checkIntent, so this block runs only after checkIntent
				// has matched captureSquare.
				if (extras.containsKey("output-length")) {
					int pictureSize = extras.getInt("output-length");
					LOG.W("IntentManager", "Has extras 'output-length' = " + pictureSize);
					// A zero or negative output-length falls back to
					// DisplayDevice.DEFAULT_SQUARE_PICTURE_SIZE.
					if (pictureSize > 0) {
						mSquarePictureSize = pictureSize;
					} else {
						mSquarePictureSize = DisplayDevice.DEFAULT_SQUARE_PICTURE_SIZE;
					}
				}
			}

			// Check if having extra HTC disable screen saver
			if (extras.getBoolean("htc_disable_timeout", false)) {
				// Integer.MAX_VALUE is the largest delay the int field can hold; without the
				// extra, the delay is reset to 120000 on every call.
				mHTCCamera.SCREEN_DELAY = Integer.MAX_VALUE;
				LOG.W("IntentManager", "disable screen timeout !!!");
			} else {
				mHTCCamera.SCREEN_DELAY = 120000;
			}

			// getInt returns 0 for a missing key, which lands in the else branch and sets the
			// source to 0.
			int launchedBy = extras.getInt("lockscreen_start_activity");
			if (1 == launchedBy) {
				mCameralaunchedBy = 1;
				LOG.V("IntentManager",
						"extras: camera lauched by START_ACTIVITY_SHORTCUT");
			} else if (2 == launchedBy) {
				mCameralaunchedBy = 2;
				LOG.V("IntentManager",
						"extras: camera lauched by START_ACTIVITY_HOTKEY");
			} else {
				mCameralaunchedBy = 0;
				LOG.W("IntentManager",
						"extras: camera lauched by other type!!");
			}
		}
	}

	public final Duration getDurationLimit() {
		return mDurationLimit;
	}

	public final int getSquarePictureSize() {
		return mSquarePictureSize;
	}

	public void releaseIntentManager() {
		mHTCCamera = null;
	}

	public void checkIntent(Intent intent) {
		// A null intent leaves the mode, the request name and every flag at their previous values.
		if (intent == null) {
			LOG.E("IntentManager", "intent = null!!");
			return;
		}

		String action = intent.getAction();
		// A missing action is treated as empty, so the equals chain can run and fall through to
		// the component class check.
		if (action == null) {
			action = "";
		}

		// The three capture actions set only the mode; the still and video camera actions keep
		// mode Main and choose between photo and camcorder through mIsCamcorder.
		if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
			mRequestMode = RequestMode.Camera;
			LOG.W("IntentManager", "mRequestMode = RequestMode.Camera");
		} else if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE_SECURE)) {
			mRequestMode = RequestMode.SecureCamera;
			LOG.W("IntentManager", "mRequestMode = RequestMode.SecureCamera");
		} else if (action.equals(MediaStore.ACTION_VIDEO_CAPTURE)) {
			mRequestMode = RequestMode.Video;
			LOG.W("IntentManager", "mRequestMode = RequestMode.Video");
		} else if (action.equals("android.media.action.STILL_IMAGE_CAMERA")) {
			mRequestMode = RequestMode.Main;
			mIsCamcorder = false;
			LOG.W("IntentManager",
					"mRequestMode = RequestMode.Main, from action STILL_IMAGE_CAMERA");
		} else if (action.equals("android.media.action.STILL_IMAGE_CAMERA_SECURE")) {
			mRequestMode = RequestMode.Main;
			mIsCamcorder = false;
			LOG.W("IntentManager",
					"mRequestMode = RequestMode.Main, from action STILL_IMAGE_CAMERA_SECURE");
		} else if (action.equals("android.media.action.VIDEO_CAMERA")) {
			mRequestMode = RequestMode.Main;
			mIsCamcorder = true;
			LOG.W("IntentManager",
					"mRequestMode = RequestMode.Main, from action VIDEO_CAMERA");
		} else {
			// For any other action, the launching component's class name decides camcorder or
			// still; an unrecognized class is logged as an error and treated as still.
			mRequestMode = RequestMode.Main;
			String entryClass = intent.getComponent().getClassName();
			LOG.W("IntentManager", "from class: " + entryClass);
			if (entryClass
					.equals("com.htc.camera.CameraEntry")) {
				mIsCamcorder = false;
				LOG.W("IntentManager",
						"mRequestMode = RequestMode.Main, from Camera");
			} else if (entryClass
					.equals("com.htc.camera.CamcorderEntry")) {
				mIsCamcorder = true;
				LOG.W("IntentManager",
						"mRequestMode = RequestMode.Main, from Camcorder");
			} else {
				mIsCamcorder = false;
				LOG.E("IntentManager",
						"mRequestMode = RequestMode.Main, from unknown");
			}
		}

		String requestName = intent
				.getStringExtra("RequestedFrom");
		// A null or empty RequestedFrom maps to Unknown_General in Main mode and to
		// Unknown_Service otherwise, and an unrecognized value is handled the same way.
		if (requestName == null) {
			if (mRequestMode == RequestMode.Main) {
				mRequestName = RequestName.Unknown_General;
				LOG.W("IntentManager",
						"request name = null - RequestName.Unknown_General");
			} else {
				mRequestName = RequestName.Unknown_Service;
				// mHasExtraVideoQuality is updated only on this path, a service request without
				// RequestedFrom; every other path keeps its earlier value.
				if(intent.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
					mHasExtraVideoQuality = true;
				} else {
					mHasExtraVideoQuality = false;
				}
				LOG.W("IntentManager",
						"request name = null - RequestName.Unknown_Service");
			}
		} else if (requestName.equals("")) {
			if (mRequestMode == RequestMode.Main) {
				mRequestName = RequestName.Unknown_General;
				LOG.W("IntentManager",
						"no request name - RequestName.Unknown_General");
			} else {
				mRequestName = RequestName.Unknown_Service;
				LOG.W("IntentManager",
						"no request name - RequestName.Unknown_Service");
			}
		} else if (requestName
				.equals("mms")) {
			mRequestName = RequestName.Mms;
			// The MMS path also clears the wide screen flag and chooses QVGA video only when
			// DisplayDevice.CUSTOM_MMS matches the custom value tested below.
			mMMS_maximum_size = intent.getIntExtra("maxfilesize", -1);
			LOG.W("IntentManager",
					"mRequestName = RequestName.Mms, maximum file size: "
							+ mMMS_maximum_size);
			mMMS_isWideScreen = false;
			LOG.W("IntentManager",
					"mRequestName = RequestName.Mms, default image ratio is 4:3, 640*480");

			if (DisplayDevice.CUSTOM_MMS == DisplayDevice.CustomMMS.Verizon) {
				// If checking is VZW
				mMMS_isVideoQVGA = true;
				LOG.W(
						"IntentManager",
						"mRequestName = RequestName.Mms, video is QVGA for custom request");
			} else {
				mMMS_isVideoQVGA = false;
			}
		} else if (requestName
				.equals("album")) {
			mRequestName = RequestName.Album;
			LOG.W("IntentManager", "mRequestName = RequestName.Album");
		} else if (requestName
				.equals("contacts")) {
			mRequestName = RequestName.Contacts;
			LOG.W("IntentManager", "mRequestName = RequestName.Contacts");
		} else if (requestName
				.equals("mail")) {
			mRequestName = RequestName.Mail;
			LOG.W("IntentManager", "mRequestName = RequestName.Mail");
		} else if (requestName
				.equals("captureSquare")) {
			mRequestName = RequestName.Square;
			LOG.W("IntentManager", "mRequestName = RequestName.Square");
		} else if (requestName
				.equals("notes")) {
			mRequestName = RequestName.Notes;
			LOG.W("IntentManager", "mRequestName = RequestName.Notes");
		} else {
			if (mRequestMode == RequestMode.Main) {
				mRequestName = RequestName.Unknown_General;
				LOG.W("IntentManager",
						"other request name - RequestName.Unknown_General");
			} else {
				mRequestName = RequestName.Unknown_Service;
				LOG.W("IntentManager",
						"other request name - RequestName.Unknown_Service");
			}
		}
	}

	public int getMMS_MaximumSize() {
		return mMMS_maximum_size;
	}

	public long getVideoMaximum_Size() {
		return mVideo_maximum_size;
	}

	public boolean IsHighVideoQuality() {
		return mIsHighVideoQuality;
	}

	public final Uri getSaveUri() {
		return mSaveUri;
	}

	public final String getCropValue() {
		return mCropValue;
	}

	public final String getRequestVideoResolution() {
		return mRequestVideoResolution;
	}

	public boolean hasVideoQuality() {
		return mHasExtraVideoQuality;
	}

	public void resetLaunchedby() {
		// Clears only the launch source; every other field is left as it was.
		mCameralaunchedBy = 0;
		LOG.V("IntentManager",
				"extras: resetLaunchedby camera START_ACTIVITY_UNKNOWN");
	}
}
