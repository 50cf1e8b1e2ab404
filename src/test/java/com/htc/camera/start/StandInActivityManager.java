// Stand-in for the device's memory as ActivityManager reports it, used by StartCamera under
// Robolectric, whose MemoryInfo gives 0 bytes: a phone of 3 GB of RAM, which DisplayDevice does not
// count as a small-RAM device (1.5 GB or less).
package com.htc.camera.start;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class StandInActivityManager extends ShadowActivityManager {
	@Implementation(minSdk = 34, methodName = "getMemoryInfo")
	protected void getMemoryInfoU(ActivityManager.MemoryInfo outInfo) {
		super.getMemoryInfoU(outInfo);
		// 3 GiB total, 1 GiB available and a 256 MiB low-memory threshold; the total is over the
		// 1.5 GB small-RAM limit.
		outInfo.totalMem = 3L << 30;
		outInfo.availMem = 1L << 30;
		outInfo.threshold = 256L << 20;
	}
}
