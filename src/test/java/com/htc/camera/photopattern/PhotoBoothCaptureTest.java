/*
 * Opens the camera through the StartCamera.Started base, reveals and selects the photo booth mode
 * from the hidden mode list, then drives the UI as a user would: the menu button opens the main
 * bar, tap clicks a view found by its content description, and the film-strip pattern is picked in
 * the popup. After one shutter press it waits for the fourth shot indicator, then for a file
 * missing from the earlier photo list, and checks that file's media row, EXIF and decoded size.
 */
package com.htc.camera.photopattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.widget.ColorMultiplyDrawable;
import com.htc.camera.start.StartCamera;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

/** Photo booth from the mode list: the film pattern picked on the main bar, one press takes its four shots and saves their collage. */
public class PhotoBoothCaptureTest extends StartCamera.Started
{
	@Test
	public void filmPatternSavesCollage() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		ICaptureModeManager modes = camera.getComponentManager().getComponent(ICaptureModeManager.class);
		// Loops over a copy, so showing a hidden mode, which may change the hidden list, does not
		// disturb the iteration.
		for (CaptureMode mode : new ArrayList<CaptureMode>(modes.getProperty(ICaptureModeManager.PROPERTY_HIDDEN_CAPTUREMODE_LIST)))
			if (mode instanceof com.htc.camera.capturemode.PhotoBoothCaptureMode)
				assertTrue(modes.showHiddenCaptureMode(mode, 0) && modes.setCaptureMode(mode));
		// The condition never holds, so this only lets the mode switch run for the whole 2000 ms.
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
		// Listed before the press, so the collage is the one photo that appears after it.
		List<String> before = photos();
		pressShutter();
		// The fourth indicator lights when the pattern's last shot is taken, before the collage is stitched.
		assertTrue("no fourth shot", runUntil(() -> {
			ImageView fourth = camera.findViewById(R.id.photobooth_indicator_4);
			return fourth != null && fourth.getDrawable() instanceof ColorMultiplyDrawable;
		}, 30000));
		// The collage is saved with its media row, the first shot's EXIF and its own pixel dimensions.
		File collage = waitForNewPhoto(before, 20000);
		assertNotNull("no collage", collage);
		// Exactly one row must have the collage's path in its _data column; no row or a duplicate
		// fails.
		try (Cursor row = m_Application.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { collage.getPath() }, null)) {
			assertEquals(1, row.getCount());
		}
		ExifInterface exif = new ExifInterface(collage.getPath());
		assertEquals(Build.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
		assertNotNull(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Decodes only the header, filling outWidth and outHeight without allocating pixels.
		size.inJustDecodeBounds = true;
		try (FileInputStream input = new FileInputStream(collage)) {
			BitmapFactory.decodeStream(input, null, size);
		}
		// A missing tag reads as the default 0 and fails against the decoded size.
		assertEquals(size.outWidth, exif.getAttributeInt(ExifInterface.TAG_PIXEL_X_DIMENSION, 0));
		assertEquals(size.outHeight, exif.getAttributeInt(ExifInterface.TAG_PIXEL_Y_DIMENSION, 0));
	}

	private void tap(View root, String name) throws InterruptedException
	{
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// The first view whose content description matches is clicked; no match throws
		// IndexOutOfBoundsException and fails the test, then 800 ms pass for the click to take
		// effect.
		found.get(0).performClick();
		runUntil(() -> false, 800);
	}
}
