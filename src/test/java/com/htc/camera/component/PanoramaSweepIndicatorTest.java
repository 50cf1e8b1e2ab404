package com.htc.camera.component;

import static org.junit.Assert.assertEquals;

import com.htc.camera.CameraEntry;
import com.htc.camera.HTCCamera;
import com.htc.camera.rotate.UIRotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sweep panorama UI turns the device's orientation into the sweep indicator's angle: within 4
 * degrees of a quarter turn it snaps to it, otherwise it follows the device, in landscape as read.
 * (The sweep direction itself and the stitch progress come from the native stitcher.)
 */
@RunWith(RobolectricTestRunner.class)
public class PanoramaSweepIndicatorTest
{
	@Test
	public void indicatorSnapsToQuarterTurns()
	{
		HTCCamera camera = Robolectric.buildActivity(CameraEntry.class).create().get();
		PanoramaUI2 ui = new PanoramaUI2(camera);
		// The angles below are read in landscape, as the class comment says.
		assertEquals(UIRotation.Landscape, ui.getUIRotation());

		// 93 and 87 are within 4 degrees of 90 and snap to it; 358 and 2 snap to 0 across the
		// wrap.
		assertEquals(90, ui.getVirtualDeviceOrientation(93));
		assertEquals(90, ui.getVirtualDeviceOrientation(87));
		assertEquals(180, ui.getVirtualDeviceOrientation(184));
		assertEquals(0, ui.getVirtualDeviceOrientation(358));
		assertEquals(0, ui.getVirtualDeviceOrientation(2));
		// 45 and 275 are farther than 4 degrees from a quarter turn, so they pass through
		// unchanged.
		assertEquals(45, ui.getVirtualDeviceOrientation(45));
		assertEquals(275, ui.getVirtualDeviceOrientation(275));
	}
}
