package com.htc.camera;

import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

/**
 * Custom logging methods
 */
public class LOG {
	/**
	 * Initialized from the platform debug flag, but public and not final, so assigning it switches
	 * verbose logging at runtime.
	 */
	public static boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

	public static void E(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void E(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void V(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, msg);
		}
	}

	public static final void V(String tag, Object s1, Object s2) {
		if (DEBUG) {
			// The leading empty string forces string concatenation, so each argument, including
			// null, is appended in its string form.
			Log.v(tag, "" + s1 + s2);
		}
	}

	public static final void V(String tag, Object s1, Object s2, Object s3) {
		if (DEBUG) {
			Log.v(tag, "" + s1 + s2 + s3);
		}
	}

	public static final void V(String tag, Object s1, Object s2, Object s3,
			Object s4) {
		if (DEBUG) {
			Log.v(tag, "" + s1 + s2 + s3 + s4);
		}
	}

	public static final void V(String tag, Object s1, Object s2, Object s3,
			Object s4, Object s5) {
		if (DEBUG) {
			Log.v(tag, "" + s1 + s2 + s3 + s4 + s5);
		}
	}

	public static final void V(String tag, Object... s) {
		// An empty argument array logs nothing, even when DEBUG is true.
		if (DEBUG && s.length > 0) {
			StringBuilder message = new StringBuilder();
			for (int i = 0; i < s.length; i++) {
				message.append(s[i]);
			}
			Log.v(tag, message.toString());
		}
	}

	public static void W(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void I(String tag, String msg)
	{
	}

	public static void printPerformanceLog(int performanceFlag, String type, String modeString, String actionString) {
		// Reads the platform debug flag directly rather than DEBUG, so assigning DEBUG does not
		// affect these lines.
		if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
			Log.v("AutoTest", "[AutoProf]"
					+ "(" + performanceFlag + ") "
					+ "[" + type + "][Camera]"
					+ "[" + modeString + "]"
					+ "[" + actionString + "]");
		}
	}

	public static void printPerformanceStartLog(String modeString) {
		// Example: printPerformanceStartLog("Photo") logs "[AutoProf](301)
		// [OTHER][Camera][Photo][START]" under tag AutoTest; the finish variant uses 302 and
		// FINISH.
		printPerformanceLog(301, "OTHER",
				modeString, "START");
	}

	public static void printPerformanceFinishLog(String modeString) {
		printPerformanceLog(302, "OTHER",
				modeString, "FINISH");
	}
}
