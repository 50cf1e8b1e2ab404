package com.htc.camera.photopattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.widget.ColorMultiplyDrawable;
import com.htc.camera.start.StartCamera;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Shadows;

/** Photo booth from the mode list: the film pattern picked on the main bar, one press takes its four shots. */
public class PhotoBoothCaptureTest extends StartCamera.Started
{
	@Test
	public void filmPatternTakesFourShots() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		ICaptureModeManager modes = camera.getComponentManager().getComponent(ICaptureModeManager.class);
		for (CaptureMode mode : new ArrayList<CaptureMode>(modes.getProperty(ICaptureModeManager.PROPERTY_HIDDEN_CAPTUREMODE_LIST)))
			if (mode instanceof com.htc.camera.capturemode.PhotoBoothCaptureMode)
				assertTrue(modes.showHiddenCaptureMode(mode, 0) && modes.setCaptureMode(mode));
		runUntil(() -> false, 2000);
		// The shot indicators show once a capture starts, not over the preview before.
		assertFalse(camera.findViewById(R.id.status_indicator_2).isShown());
		camera.findViewById(R.id.menu_button).performClick();
		runUntil(() -> false, 500);
		tap(camera.getWindow().getDecorView(), camera.getString(R.string.talkback_expandable_menu_photobooth));
		PopupWindow popup = Shadows.shadowOf(m_Application).getLatestPopupWindow();
		tap(popup.getContentView(), camera.getString(R.string.doubleshot_main_bar_scene_flimstrip));
		popup.dismiss();
		camera.findViewById(R.id.menu_button).performClick();
		runUntil(() -> false, 500);
		android.graphics.Rect indicators = new android.graphics.Rect(), scene = new android.graphics.Rect();
		camera.findViewById(R.id.status_indicator_2).getGlobalVisibleRect(indicators);
		camera.findViewById(R.id.capture_icon).getGlobalVisibleRect(scene);
		assertFalse("shot indicators under the main bar", android.graphics.Rect.intersects(indicators, scene));
		pressShutter();
		// The fourth indicator lights when the pattern's last shot is taken, before the collage is stitched.
		assertTrue("no fourth shot", runUntil(() -> {
			ImageView fourth = camera.findViewById(R.id.photobooth_indicator_4);
			return fourth != null && fourth.getDrawable() instanceof ColorMultiplyDrawable;
		}, 30000));
	}

	private void tap(View root, String name) throws InterruptedException
	{
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		runUntil(() -> false, 800);
	}
}
