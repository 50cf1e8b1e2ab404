package com.htc.camera.splitcapture;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.htc.camera.CameraEntry;
import com.htc.camera.HTCCamera;
import com.htc.camera.imaging.Size;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.start.StandInActivityManager;
import com.htc.camera.start.StandInCamera;
import com.htc.camera.ui.IOpenGLViewfinder.PreviewBoundsCalculationParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The split photo UI, in the created activity, shows the first shot's preview in the primary
 * panel, the right three quarters of the preview canvas, and keeps the split line between a
 * quarter and three quarters of it wherever its ends are dragged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StandInCamera.class, StandInActivityManager.class })
public class SplitLayoutTest
{
	@Test
	public void panelsFollowTheSplitLine()
	{
		HTCCamera camera = Robolectric.buildActivity(CameraEntry.class).create().get();
		SplitPhotoUI ui = new SplitPhotoUI(camera);

		Rect preview = new Rect(0, 0, 1600, 900);
		ui.onCalculatePreviewBounds(PreviewBoundsCalculationParams.obtain(true, new Size(1600, 900), new Size(1600, 900), UIRotation.Landscape), preview);
		// The primary panel is the right three quarters of the canvas: its left edge is at 1600 /
		// 4 = 400, and it keeps the full 900 height.
		assertEquals(new Rect(400, 0, 1600, 900), preview);

		ui.setSplitRatio(SplitPhotoUI.ControlPosition.Top, 0.9f);
		ui.setSplitRatio(SplitPhotoUI.ControlPosition.Bottom, 0.1f);
		// Dragged past the bounds, each end stops at the nearest limit: 0.9 gives 0.75 at the top,
		// and 0.1 gives 0.25 at the bottom.
		assertEquals(0.75f, ui.getProperty(SplitPhotoUI.PROPERTY_SPLIT_PRIMARY_RATIO_TOP), 0);
		assertEquals(0.25f, ui.getProperty(SplitPhotoUI.PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM), 0);
		// A ratio inside the quarter-to-three-quarters range is kept as set.
		ui.setSplitRatio(SplitPhotoUI.ControlPosition.Bottom, 0.6f);
		assertEquals(0.6f, ui.getProperty(SplitPhotoUI.PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM), 0);
	}
}
