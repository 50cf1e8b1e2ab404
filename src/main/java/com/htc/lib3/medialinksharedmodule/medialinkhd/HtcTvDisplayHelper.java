package com.htc.lib3.medialinksharedmodule.medialinkhd;

import android.util.Log;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * HtcTvDisplayHelper is designed for APP to use HTC TV services.
 * You can use it to get the TV Status.
 * To use this library, you must extend HtcTvDisplayListener and pass to HtcTvDisplayHelper constructor. 
 * 
 */
public class HtcTvDisplayHelper {

	/**
	 * Trailing space is kept so the tag reads apart from the bracketed method names appended after
	 * it.
	 */
	private static final String LOG_TAG = "HtcTvDisplayHelper ";

	Context mContext = null;
	HtcTvDisplayListener mTvDisplayListener = null;

	private DongleListBroadcastReceiver mDongleListReceiver = null;
	private DongleConfigBroadcastReceiver mDongleConfigReceiver = null;
	private WirelessDisplayHelper mWDHelper = null;
	private WirelessDisplayHelper.WirelessDisplayListener mWDListener = null;
	private DLNAPCMTaskHelper mDLNAPCMTaskHelper;

	private static final String INTENT_WIRELESS_DISPLAY_MIRROR_RESULT = "com.htc.intent.action.WIRELESS_DISPLAY_MIRROR_RESULT";

	/**
	 * Static, so one reflection object is shared by every helper instance. It is created by the
	 * first constructor call that receives a non-null listener.
	 */
	private static WirelessDisplayManagerReflection mWirelessDisplayManagerReflection = null;

	private static final int RET_DMR = 10001;

	public static final int MIRROR_MODE_DISABLED = mWirelessDisplayManagerReflection.get_MIRROR_MODE_DISPLAY_DISABLED();
	public static final int MIRROR_MODE_PAUSE = mWirelessDisplayManagerReflection.get_MIRROR_MODE_APP_PAUSE();
	public static final int MIRROR_MODE_ENABLED = mWirelessDisplayManagerReflection.get_MIRROR_MODE_DISPLAY_ENABLED();

	/**
	 * Maps the mirror-result broadcast to a listener callback. Only the exact extra "SUCCESS"
	 * counts as success. A missing or null RESULT extra reports onNoTvToPlay.
	 */
	class DongleConfigBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(LOG_TAG, "DongleConfigBroadcastReceiver");
			if (mTvDisplayListener != null) {
				String retString = intent.getStringExtra("RESULT");
				if ("SUCCESS".equals(retString)) {
					Log.d(LOG_TAG, "DongleConfig SUCCESS");
					mTvDisplayListener.onTvReadyToPlay();
				} else {
					Log.d(LOG_TAG, "DongleConfig FAIL");
					mTvDisplayListener.onNoTvToPlay();
				}

			}
		}

	}

	/**
	 * Bridges WirelessDisplayHelper mirror events to the app listener. Every path checks the
	 * listener first, because release() can null it while events still arrive.
	 */
	class MirrorChangeListener implements WirelessDisplayHelper.WirelessDisplayListener {
		@Override
		public void onMirrorStatusChange(boolean isMirrorOn, long config) {
			if (mTvDisplayListener != null) {
				if (isMirrorOn) {
					mTvDisplayListener.onTvOn();
				} else {
					mTvDisplayListener.onTvOff();
				}
			}
		}

		@Override
		public void onMirrorStatusChange(int mirrorModeState) {
			if (mTvDisplayListener != null) {
				Log.d(LOG_TAG, "[MirrorChangeListener][onMirrorStatusChange] mirrorState:" + mirrorModeState);
				mTvDisplayListener.onMirrorModeStateChanged(mirrorModeState);
			} else {
				Log.d(LOG_TAG, "[MirrorChangeListener][onMirrorStatusChange] mirrorState:" + mirrorModeState
						+ ", but mTvDisplayListener == null.");
			}

		}

		@Override
		public void onMirrorStateChange(int mirrorState) {
			// Only the enabled state triggers onTvReadyToPlay. Other states are ignored here and
			// reach the app through onMirrorStatusChange(int) instead.
			if (mTvDisplayListener != null) {
				try {
					if (mirrorState == mWirelessDisplayManagerReflection.get_MIRROR_MODE_DISPLAY_ENABLED()) {
						Log.d(LOG_TAG, "[MirrorChangeListener][onMirrorStateChange] mirrorState:" + mirrorState);
						mTvDisplayListener.onTvReadyToPlay();
					}
				} catch (NullPointerException exp) {
					Log.e(LOG_TAG, "[onMirrorStateChange] NullPointerException caught!");
					exp.printStackTrace();
				}
			}
		}
	}

	/**
	 * HTC TV Display listener.
	 * Extend this class to receives messages from HtcTvDisplayHelper when TV status change
	 * 
	 */
	static public class HtcTvDisplayListener {
		
		/**
		 * This method will be triggered when TV turned on.
		 * Call {@link HtcTvDisplayHelper#isTvOn(Context)} to get current status.
		 */
		public void onTvOn() {
		}

		/**
		 * This method will be triggered when TV turned off.
		 * Call {@link HtcTvDisplayHelper#isTvOn(Context)} to get current status.
		 */
		public void onTvOff() {
		}

		/**
		 * Will be called when there is a Tv to start playing.
		 */
		public void onTvReadyToPlay() {
		}

		/**
		 * Will be called when there is a DMR to start playing.
		 */
		public void onDMRReadyToPlay(String rendererID, String rendererName, int filterType) {
		}

		/**
		 * Will be called when there are no more Dlna device to play.
		 */
		public void onNoDMRToPlay() {
		}

		/**
		 * Will be called when there are no more Tv to play.
		 */
		public void onNoTvToPlay() {
		}

		/**
		 * This method will be triggered when a dongle device was found.
		 * You may want to turn on TV or show dongle icon.
		 */
		public void onReadyDongleFound() {
		}

		/**
		 * This method will be triggered when there is no dongle device found.
		 * You may want to clear things up if needed.
		 */
		public void onNoReadyDongle() {
		}

		/**
		 * This method will be triggered when mirror mode state changed. You can determine whether turning on or turning off Mirror by yourself.
		 * Call {@link HtcTvDisplayHelper#isTvOn(Context)} to get current status.
		 * 
		 * @param mirrorState: MIRROR_MODE_DISABLED, MIRROR_MODE_PAUSE or MIRROR_MODE_ENABLED. 
		 */
		public void onMirrorModeStateChanged(int mirrorState) {
		}
	}

	/**
	 * @param context
	 *            Application context
	 * @param htcTvListener
	 *            Extended htcTvListener
	 */
	public HtcTvDisplayHelper(Context context, HtcTvDisplayListener htcTvListener) {
		Log.d(LOG_TAG, "[HtcTvDisplayHelper]");
		mContext = context;
		mTvDisplayListener = htcTvListener;
		// With a null listener, nothing is registered and all helper fields stay null.
		// getMirrorModeState() then always returns MIRROR_MODE_DISABLED, and release() only
		// unregisters nothing.
		if (mTvDisplayListener != null) {
			Log.d(LOG_TAG, "[HtcTvDisplayHelper][registerReceivever]");
			// Must run before registerDongleListReceivever(), which reads the dongle-list action
			// from this object.
			if (mWirelessDisplayManagerReflection == null) {
				mWirelessDisplayManagerReflection = WirelessDisplayHelper.getWirelessDisplayManagerReflection(context);
			}
			registerDongleListReceivever();
			registerDongleConfigReceivever();
			mWDListener = new MirrorChangeListener();
			mWDHelper = new WirelessDisplayHelper(context, mWDListener);
			mDLNAPCMTaskHelper = new DLNAPCMTaskHelper(context);
			// Registers the DMR callback so DLNA mirror output reaches onDMRReadyToPlay.
			if (mDLNAPCMTaskHelper != null) {
				mDLNAPCMTaskHelper.registerDMRMirrorOutputCallback(mDMRMirrorOutputListener);
			}
		}
	}

	class DongleListBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(LOG_TAG, "DongleListBroadcastReceiver");
			if (mTvDisplayListener != null) {
				// Queries the current ready-dongle state on each broadcast instead of trusting the
				// intent contents. It uses mContext, which stays set until release().
				if (WirelessDisplayHelper.getReadyDongle(mContext)) {
					mTvDisplayListener.onReadyDongleFound();
				} else {
					mTvDisplayListener.onNoReadyDongle();
				}
			}
		}
	}

	private DLNAPCMTaskHelper.OnDMRMirrorListener mDMRMirrorOutputListener = new DLNAPCMTaskHelper.OnDMRMirrorListener() {

		@Override
		public void onDMRMirrorOn(String rendererID, String rendererName, int filtertype) {

			Log.d(LOG_TAG, "[onDMRMirrorOn] , rendererID:" + rendererID + " rendererName:" + rendererName
					+ " filtertype:" + filtertype);
			if (mTvDisplayListener != null) {
				// A null renderer ID suppresses the callback, so listeners never receive
				// onDMRReadyToPlay with a null ID.
				if (rendererID != null) {
					mTvDisplayListener.onDMRReadyToPlay(rendererID, rendererName, filtertype);
				} else {
					Log.e(LOG_TAG, "[onDMRMirrorOn]. Don't get rendererID, so don't call back");
				}
			}

		}
	};

	private final void registerDongleListReceivever() {
		try {
			if (mContext != null) {
				mDongleListReceiver = new DongleListBroadcastReceiver();
				IntentFilter listFilter = new IntentFilter();
				listFilter.addAction(mWirelessDisplayManagerReflection.get_MIRROR_DONGLE_LIST_CHANGED_ACTION());
				// Only senders holding this permission can deliver the broadcast.
				mContext.registerReceiver(mDongleListReceiver, listFilter, "com.htc.permission.APP_MEDIA", null);
			} else {
				Log.e(LOG_TAG, "[registerDongleListReceivever] Please pass the context.");
			}

		} catch (NullPointerException exp) {
			mDongleListReceiver = null;
			Log.e(LOG_TAG, "[registerDongleListReceivever] NullPointerException caught!");
		}
	}

	private final void registerDongleConfigReceivever() {
		mDongleConfigReceiver = new DongleConfigBroadcastReceiver();
		IntentFilter configFilter = new IntentFilter();
		configFilter.addAction(INTENT_WIRELESS_DISPLAY_MIRROR_RESULT);
		mContext.registerReceiver(mDongleConfigReceiver, configFilter, "com.htc.permission.APP_MEDIA", null);
	}

	/**
	 * Each receiver is nulled after unregistering, so calling this twice is harmless.
	 */
	private final void unregisterReceiver() {
		if (mDongleListReceiver != null) {
			mContext.unregisterReceiver(mDongleListReceiver);
			mDongleListReceiver = null;
		} else {
			Log.d(LOG_TAG, "Dont need to unregister DongleListReceiver");
		}
		if (mDongleConfigReceiver != null) {
			mContext.unregisterReceiver(mDongleConfigReceiver);
			mDongleConfigReceiver = null;
		} else {
			Log.d(LOG_TAG, "Dont need to unregister DongleConfigReceiver");
		}
	}

	/**
	 * Please call this function when app finish all tasks with <b>HtcTvDisplayHelper</b>
	 */
	public void release() {
		if (mWDHelper != null) {
			mWDHelper.release();
		}
		if (mDLNAPCMTaskHelper != null) {
			mDLNAPCMTaskHelper.unregisterDMRMirrorOutputCallback();
		}
		mDLNAPCMTaskHelper = null;
		mWDHelper = null;
		mTvDisplayListener = null;
		unregisterReceiver();
		mContext = null;
	}

	/**
	 * Check if playing on TV or not.
	 * 
	 * @param context
	 *            App Context
	 * @return TV status
	 *         </br>True: on , playing on TV
	 *         </br>False: off , not playing on TV
	 */
	public static final boolean shouldPlayOnTv(Context context) {
		Log.d(LOG_TAG, "[HtcTvDisplayHelper][shouldPlayOnTv]");
		// Same result as isTvOn(); both report whether mirror mode is active.
		return WirelessDisplayHelper.isInMirrorMode(context);
	}

	/**
	 * Turn on TV
	 * 
	 * @param context
	 *            Application context
	 * @return Request status, True if succeed.
	 */
	public static final boolean turnOnTv(Context context) {
		Log.d(LOG_TAG, "[HtcTvDisplayHelper][turnOnTv]");
		return WirelessDisplayHelper.startMirror(context);
	}

	/**
	 * Turn off TV
	 * 
	 * @param context
	 *            Application context
	 */
	public static final void turnOffTv(Context context) {
		WirelessDisplayHelper.stopMirror(context);
	}

	/**
	 * @param context
	 *            App Context
	 * @return TV status
	 *         </br>True: on
	 *         </br>False: off
	 */

	public static final boolean isTvOn(Context context) {
		Log.d(LOG_TAG, "[HtcTvDisplayHelper][isTvOn]");
		return WirelessDisplayHelper.isInMirrorMode(context);
	}

	/**
	 * Check whether ready dongle device is nearby.
	 * 
	 * @param context
	 *            Application context
	 * @return True if there is at least one ready dongle devices is found.
	 */
	public static final boolean isReadyDongleNearBy(Context context) {
		// true restricts the check to ready dongles. isAnyDongleNearBy passes false to count every
		// found dongle.
		return WirelessDisplayHelper.getReadyDongle(context, true);
	}

	/**
	 * Check whether any dongle devices are nearby.
	 * 
	 * @param context
	 *            Application context
	 * @return True if there is at least one device is found.
	 */
	public static final boolean isAnyDongleNearBy(Context context) {
		return WirelessDisplayHelper.getReadyDongle(context, false);
	}

	/**
	 * 
	 * @return MirrorModeState:
	 *         </br>MIRROR_MODE_DISABLED
	 *         </br>MIRROR_MODE_PAUSE
	 *         </br>MIRROR_MODE_ENABLED
	 */
	public int getMirrorModeState() {
		// Default when no helper exists, i.e. before construction with a listener or after
		// release().
		int state = MIRROR_MODE_DISABLED;
		if (mWDHelper != null) {
			state = mWDHelper.getMirrorModeState();
			Log.d(LOG_TAG, "[HtcTvDisplayHelper][getMirrorModeState] state:" + state);
		} else {
			Log.d(LOG_TAG, "[HtcTvDisplayHelper][getMirrorModeState] mWDHelper == null, return MIRROR_MODE_DISABLED");
		}
		return state;
	}

	/**
	 * Use this method in app which have player supporting DLNA audio.
	 *
	 * @param context
	 *            Application context
	 * @return This status of set flag.
	 */
	public static final boolean setDLNAPreloadFlag(Context context, boolean bPreload) {
		return WirelessDisplayHelper.setDLNAPreloadFlag(context, bPreload);
	}

	/**
	 * 
	 * @param context
	 *            Application context
	 * @param audiotype
	 *            The audio type you would like to get.
	 * @return Renderer ID
	 */
	public static final String getDMRMirrorRendererID(Context context, int audiotype) {
		return DLNAPCMTaskHelper.getDMRMirrorRendererID(context, audiotype);
	}

}
