/*
 * Seeds six history preferences, sends the broadcast and idles the main looper so the receiver
 * runs. It then compares the shadow's recorded writes in order and checks that each preference is
 * left as an empty string. A second broadcast must record nothing, which shows that cleared
 * histories are skipped. The manager's package is instrumented so the shadow can replace its write
 * methods.
 */
package com.htc.camera.bi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.htc.camera.start.StandInActivityManager;
import com.htc.lib1.upm.HtcUPManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The MEDIACOUNT broadcast that BIController schedules reaches the manifest's AlarmIntentReceiver,
 * which writes each stored pref_bi_* history to the usage-report manager as its records and then
 * clears every history. The manager's writes are caught by a shadow to be seen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StatisticsFlushTest.Reports.class, StandInActivityManager.class }, instrumentedPackages = "com.htc.lib1.upm")
public class StatisticsFlushTest
{
	@Implements(HtcUPManager.class)
	public static class Reports
	{
		/**
		 * Static so the test can read what the shadow instance recorded; it is cleared before each
		 * broadcast.
		 */
		static final List<String> WRITTEN = new ArrayList<String>();

		@Implementation
		protected void write(String appId, String category, String action, String[] keys, String[] values)
		{
			// A multi-key write is recorded with keys and values as bracketed lists, for example
			// "[a, b]=[1, 2]".
			WRITTEN.add(category + " " + Arrays.toString(keys) + "=" + Arrays.toString(values));
		}

		@Implementation
		protected void write(String appId, String category, String action, String key, int value)
		{
			WRITTEN.add(category + " " + key + "=" + value);
		}
	}

	@Test
	public void countersAreFlushedThenCleared()
	{
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Each history format maps to its own kind of write, as the expected list below shows; in
		// the split history, the part after the colon supplies split_type.
		pref.edit().putString("pref_bi_continuousburst_history", "3,5")
				.putString("pref_bi_launch_gallery_history", "7")
				.putString("pref_bi_swipe_camera_history", "1,2")
				.putString("pref_bi_launch_mode_from_gridview_history", "4,0,2")
				.putString("pref_bi_splitcapture_photo_history", "6,1:split_type=2")
				.putString("pref_bi_maincam_video_duration", "10s=2").commit();
		Reports.WRITTEN.clear();

		context.sendBroadcast(new Intent("com.htc.camera.MEDIACOUNT"));
		shadowOf(Looper.getMainLooper()).idle();

		// continuousburst "3,5" becomes two single-key writes. Gridview "4,0,2" fills the first
		// three of its eleven keys, and the rest are 0.
		assertEquals(Arrays.asList(
				"continuousburst_count continuousburst_count=3",
				"continuousburst_count continuousburst_count=5",
				"launch_gallery_count launch_gallery_count=7",
				"swipe_camera_count [switch_from_menu, switch_from_sliding]=[1, 2]",
				"launch_mode_from_gridview [customization, photo, video, zoe, selfie, dual_capture, panorama, crop_me_in, split_capture, photo_booth, ufocus]=[4, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0]",
				"split_photo_count [main_cam, front_cam, split_type]=[6, 1, 2]",
				"maincam_video_duration 10s=2"), Reports.WRITTEN);
		for (String key : new String[] { "pref_bi_continuousburst_history", "pref_bi_launch_gallery_history", "pref_bi_swipe_camera_history",
				"pref_bi_launch_mode_from_gridview_history", "pref_bi_splitcapture_photo_history", "pref_bi_maincam_video_duration" })
			assertEquals(key, "", pref.getString(key, null));

		Reports.WRITTEN.clear();
		context.sendBroadcast(new Intent("com.htc.camera.MEDIACOUNT"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, Reports.WRITTEN.size());
	}
}
