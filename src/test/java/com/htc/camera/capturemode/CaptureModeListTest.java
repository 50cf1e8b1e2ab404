package com.htc.camera.capturemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.htc.camera.CameraEntry;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.panorama.PanoramaCaptureMode;
import com.htc.camera.rawphoto.RawPhotoCaptureMode;
import com.htc.camera.splitcapture.SplitCaptureMode;
import com.htc.camera.start.StandInActivityManager;
import com.htc.camera.start.StandInCamera;
import com.htc.camera.zoe.ZoeCaptureMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The capture mode manager, built by its registered builder in the created activity, lists the
 * main and front modes once, the built-in modes in DEFAULT_CAPTURE_MODE_ORDER, and each other mode
 * (listed or hidden) only where its feature flag allows it (on the stand-in phone: panorama, split, booth, ufocus, raw on; zoe off). The camera device is the program's stand-in (a back and a front camera).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StandInCamera.class, StandInActivityManager.class })
public class CaptureModeListTest
{
	@Test
	public void modesFollowDefaultOrderAndFeatureFlags()
	{
		HTCCamera camera = Robolectric.buildActivity(CameraEntry.class).create().get();
		// The activity is only created, not started, so the manager is built here by its
		// registered name.
		camera.getComponentFactory().createComponent("Capture Mode Manager", new Object[] { camera }, new Object[] { camera });
		ICaptureModeManager manager = camera.getComponentManager().getComponent(ICaptureModeManager.class);
		List<CaptureMode> modes = manager.captureModeList.getValue();
		// Split, photo booth and refocus wait in the hidden list until the user shows them.
		List<CaptureMode> offered = new ArrayList<>(modes);
		offered.addAll(manager.getProperty(ICaptureModeManager.PROPERTY_HIDDEN_CAPTUREMODE_LIST));

		// Modes may never go back in DEFAULT_CAPTURE_MODE_ORDER. A mode not in it ranks after
		// every listed one, so such modes can only come last. For example, with 5 listed classes
		// an unlisted mode gets order 5.
		int previous = -1;
		for (CaptureMode mode : modes)
		{
			int order = Arrays.asList(CaptureModeManager.DEFAULT_CAPTURE_MODE_ORDER).indexOf(mode.getClass());
			order = (order < 0 ? CaptureModeManager.DEFAULT_CAPTURE_MODE_ORDER.length : order);
			assertTrue(mode + " is out of order", order >= previous);
			previous = order;
		}
		// Main and front must each appear exactly once, counted in the visible list only.
		assertEquals(1, count(modes, MainCameraCaptureMode.class));
		assertEquals(1, count(modes, FrontCameraCaptureMode.class));
		// Optional modes are counted across the visible and hidden lists: exactly once when the
		// flag allows them, never otherwise.
		assertEquals(FeatureConfig.canEnableZoe() ? 1 : 0, count(offered, ZoeCaptureMode.class));
		assertEquals(FeatureConfig.isSplitCaptureModeSupported() ? 1 : 0, count(offered, SplitCaptureMode.class));
		assertEquals(FeatureConfig.isPhotoBoothSupported() ? 1 : 0, count(offered, PhotoBoothCaptureMode.class));
		// Panorama is offered when either panorama flag is on.
		assertEquals(FeatureConfig.isPanoramaSupported() || FeatureConfig.supportPanoramaPlus() ? 1 : 0, count(offered, PanoramaCaptureMode.class));
		assertEquals(FeatureConfig.isUFocusCaptureModeSupported() ? 1 : 0, count(offered, UFocusCaptureMode.class));
		assertEquals(FeatureConfig.isRawPhotoSupported() ? 1 : 0, count(offered, RawPhotoCaptureMode.class));
	}

	private static int count(List<CaptureMode> modes, Class<?> type)
	{
		int count = 0;
		for (CaptureMode mode : modes)
			count += (mode.getClass() == type ? 1 : 0);
		return count;
	}
}
