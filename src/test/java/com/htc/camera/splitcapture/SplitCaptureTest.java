/*
 * Walks split capture in the started camera activity through helpers that build on each other:
 * recordFirstClip starts from enterSplitPhoto, which starts from enterDualCamera. Each test then
 * takes shots or clips and checks the files under DCIM/100MEDIA, the media store, the review views
 * and the mode's state. Touches are synthesized as DOWN/UP pairs dispatched to views. Waits use
 * runUntil, either on a condition or, with a never-true one, for a fixed time. width and
 * inMediaStore let a test poll until a saved photo can be read.
 */
package com.htc.camera.splitcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.camera.CameraPreferenceActivity;
import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.start.StartCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.util.DataSource;

/**
 * Split capture, tapped in the mode menu (shown from the list's settings), starts as dual camera, which
 * previews the front camera beside the main one and takes one photo of both; its sync/async button turns it to split photo, whose two shots give one JPEG, and its settings button
 * opens the settings, where a change reaches the mode's settings. Its video button records the first
 * clip, the shutter the second, and the review of the video they give plays it; Back after the first
 * clip starts split video again.
 */
public class SplitCaptureTest extends StartCamera.Started
{
	private void tap(View view)
	{
		// Each tap is a DOWN and an UP at the view's centre in its own coordinates, so the view's
		// touch handling runs rather than performClick.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private static View findText(View view, String text)
	{
		// contentEquals compares the text's characters, so styled text matches too. The search is
		// depth first and returns the first match in child order, or null.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		// The loop condition also requires a ViewGroup, so a leaf view that does not match ends
		// that branch at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The width of a JPEG file, or -1 until it decodes. */
	private static int width(File jpeg)
	{
		try {
			byte[] data = Files.readAllBytes(jpeg.toPath());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only decoding reads the header without allocating pixels; decodeByteArray
			// then returns null but still fills outWidth and outMimeType.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// A file that does not decode as JPEG gives -1, so a poll on width keeps waiting.
			return ("image/jpeg".equals(options.outMimeType) ? options.outWidth : -1);
		} catch (java.io.IOException e) {
			return -1;
		}
	}

	/** Whether the save has added the photo's media row, which comes after its EXIF is rewritten in the file. */
	private boolean inMediaStore(File photo)
	{
		try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { photo.getPath() }, null)) {
			// A null cursor counts as not saved, and the path must match exactly one row.
			return (row != null && row.getCount() == 1);
		}
	}

	/** Starts with no mode hidden and taps split capture in the mode menu, which starts as dual camera. */
	private CaptureMode enterDualCamera() throws Exception
	{
		// commit writes synchronously, so the preference is stored before open() starts the
		// activity.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_camera_capturemodelist_hide", "empty").commit();
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		camera.findViewById(R.id.Camera_function_btn).performClick();
		// The fixed wait lets the mode menu open and lay out before its items are searched.
		runUntil(() -> false, 800);
		View label = findText(camera.findViewById(R.id.camera_menu_viewpager), camera.getString(R.string.default_capture_mode_split_capture));
		View item = (View) label.getParent();
		int[] pager = new int[2], position = new int[2];
		camera.findViewById(R.id.camera_menu_viewpager).getLocationOnScreen(pager);
		item.getLocationOnScreen(position);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// The item's screen position minus the pager's gives the item centre in pager
			// coordinates. The events go to the pager itself, so its touch handling picks the
			// item.
			MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, position[0] - pager[0] + item.getWidth() / 2f, position[1] - pager[1] + item.getHeight() / 2f, 0);
			camera.findViewById(R.id.camera_menu_viewpager).dispatchTouchEvent(event);
			event.recycle();
		}
		runUntil(() -> false, 1500);
		CaptureMode mode = camera.getComponentManager().getComponent(ICaptureModeManager.class).captureMode.getValue();
		assertTrue(mode instanceof SplitCaptureMode);
		// Polls up to 10 s for the started preview and for the sync/async button to exist.
		runUntil(() -> camera.isPreviewStarted.getValue() && camera.findViewById(R.id.btn_switch_between_split_capture) != null, 10000);
		assertEquals(SplitCaptureType.SplitDualCamera, mode.splitCaptureType.getValue());
		android.graphics.Rect flash = new android.graphics.Rect(), menu = new android.graphics.Rect();
		camera.findViewById(R.id.flash_button).getGlobalVisibleRect(flash);
		camera.findViewById(R.id.btn_switch_between_split_capture).getGlobalVisibleRect(menu);
		assertFalse("sync/async button over the flash button", android.graphics.Rect.intersects(flash, menu));
		return mode;
	}

	/** Enters dual camera and switches it to split photo. */
	private CaptureMode enterSplitPhoto() throws Exception
	{
		CaptureMode mode = enterDualCamera();
		// The sync/async button turns dual camera into split photo, and the 2 s wait lets the
		// switch finish before the type is read.
		m_Activity.findViewById(R.id.btn_switch_between_split_capture).performClick();
		runUntil(() -> false, 2000);
		assertEquals(SplitCaptureType.SplitPhoto, mode.splitCaptureType.getValue());
		return mode;
	}

	@Test
	public void dualCameraPreviewsBothCamerasAndTakesOnePhoto() throws Exception
	{
		enterDualCamera();
		// The dual camera controller is looked up in the camera thread's component manager, not
		// the activity's.
		IDualCameraController dualCamera = ((HTCCamera) m_Activity).getCameraThread().getComponentManager().getComponent(IDualCameraController.class);
		// The controller's camera shadow must report a running preview before the shutter is
		// pressed.
		assertTrue(runUntil(() -> dualCamera.cameraController.getValue() != null && shadowOf(dualCamera.cameraController.getValue().getCamera()).isPreviewing(), 10000));
		pressShutter();
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/100MEDIA/IMAG0001.jpg");
		// Polling on the media row rather than the file makes the width check below read the
		// finished file.
		runUntil(() -> inMediaStore(photo), 15000);
		assertEquals(1, photos().size());
		assertEquals(2592, width(photo));
		runUntil(() -> false, 3000);
		tap(m_Activity.findViewById(R.id.btn_back));
		// Waiting up to 8 s on isFinishing and then asserting false checks that Back from the
		// review does not finish the activity in that time.
		runUntil(() -> m_Activity.isFinishing(), 8000);
		assertFalse("activity finishing after the review", m_Activity.isFinishing());
		assertTrue(shadowOf(dualCamera.cameraController.getValue().getCamera()).isPreviewing());
	}

	@Test
	public void swipeOnHalfSplitReviewSwapsTheHalves() throws Exception
	{
		enterDualCamera();
		pressShutter();
		File directory = new File(Environment.getExternalStorageDirectory(), "DCIM/100MEDIA");
		// A decodable IMAG0001.jpg shows the shot was saved before the swipe.
		runUntil(() -> width(new File(directory, "IMAG0001.jpg")) > 0, 15000);
		runUntil(() -> false, 3000);
		View view = m_Activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		// x runs from 700 to 1300 in steps of 100 along y 540: DOWN at 700, MOVE from 800 to 1200,
		// UP at 1300. The seven events share one down time and form a left-to-right swipe on the
		// decor view.
		for (int x = 700; x <= 1300; x += 100) {
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), x == 700 ? MotionEvent.ACTION_DOWN : x == 1300 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, 540, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		// The swap is expected to save a new IMAG0002.jpg and delete IMAG0001.jpg, leaving one
		// photo.
		assertTrue("swapped photo saved in place of the first", runUntil(() -> width(new File(directory, "IMAG0002.jpg")) > 0 && !new File(directory, "IMAG0001.jpg").exists(), 10000));
		assertEquals(1, photos().size());
	}

	@Test
	public void twoShotsGiveOneJpegAndSettingsButtonOpensSettings() throws Exception
	{
		enterSplitPhoto();
		pressShutter();
		runUntil(() -> false, 8000);
		// Eight seconds after one shot nothing is saved yet, since split photo saves only after
		// its second shot.
		assertEquals(0, photos().size());
		assertFalse("review buttons shown before the review", m_Activity.findViewById(R.id.button_delete).isShown());
		pressShutter();
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/100MEDIA/IMAG0001.jpg");
		runUntil(() -> inMediaStore(photo), 15000);
		assertEquals(1, photos().size());
		assertEquals(2592, width(photo));

		CameraSettings settings = ((HTCCamera) m_Activity).getSettings();
		m_Activity.findViewById(R.id.settings_menu_button).performClick();
		// The settings button must start CameraPreferenceActivity for a result, and the settings
		// config must read split-capture.
		ShadowActivity.IntentForResult started = shadowOf(m_Activity).getNextStartedActivityForResult();
		assertEquals(CameraPreferenceActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("split-capture", settings.getSettingsConfig());
		// The preferences activity is built from the started intent, so it gets the same extras.
		Activity preferences = Robolectric.buildActivity(CameraPreferenceActivity.class, started.intent).setup().get();
		boolean grid = settings.getProperty(CameraSettings.PROPERTY_IS_GRID_VISIBLE);
		// Clicking list position 2 is expected to flip grid visibility, and the poll waits for the
		// change to reach the camera's settings.
		assertTrue(shadowOf((ListView) shadowOf(preferences).getContentView()).performItemClick(2));
		runUntil(() -> settings.getProperty(CameraSettings.PROPERTY_IS_GRID_VISIBLE) != grid, 5000);
		assertEquals(!grid, settings.getProperty(CameraSettings.PROPERTY_IS_GRID_VISIBLE));
	}

	@Test
	public void reviewRetakeTakesTheShotAgain() throws Exception
	{
		enterSplitPhoto();
		pressShutter();
		runUntil(() -> false, 5000);
		pressShutter();
		HTCCamera camera = (HTCCamera) m_Activity;
		ISplitPhotoController photo = camera.getComponentManager().getComponent(ISplitPhotoController.class);
		// Retake is checked only after the split photo controller reports Reviewing following both
		// shots.
		runUntil(() -> photo.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE) == ISplitPhotoController.SplitPhotoState.Reviewing, 15000);
		assertTrue("review shows Retake", m_Activity.findViewById(R.id.btn_retake).isShown());
		tap(m_Activity.findViewById(R.id.btn_retake));
		runUntil(() -> false, 1000);
		// The option is found by text in the latest dialog and climbed up to the ListView's direct
		// child, the view performItemClick takes.
		View item = findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), m_Activity.getString(R.string.split_capture_retake_main));
		while (!(item.getParent() instanceof ListView))
			item = (View) item.getParent();
		assertTrue(((ListView) item.getParent()).performItemClick(item, 0, 0));
		// The camera must be Ready with a preview again before the single new shot.
		assertTrue(runUntil(() -> camera.takingPictureState.getValue() == TakingPictureState.Ready && camera.isPreviewStarted.getValue(), 10000));
		runUntil(() -> false, 500);
		pressShutter();
		File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/100MEDIA/IMAG0001.jpg");
		assertTrue("one shot gives the review again", runUntil(() -> photo.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE) == ISplitPhotoController.SplitPhotoState.Reviewing && photos().size() == 1 && width(saved) > 0, 15000));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 8 decodes at an eighth of each side, so x * 8 in the message below maps
		// back to full-resolution columns.
		options.inSampleSize = 8;
		byte[] data = Files.readAllBytes(saved.toPath());
		android.graphics.Bitmap joined = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int[] row = new int[joined.getWidth()];
		// Reads one full row at half the height, across both halves.
		joined.getPixels(row, 0, row.length, 0, joined.getHeight() / 2, row.length, 1);
		// Masking with 0xF0F0F0 drops alpha and the low four bits of each channel, so any red from
		// 0xB0 to 0xBF matches 0xB4. The left end must hold the kept front half and the right end
		// the new main half.
		assertEquals("kept front half", 0xB4783C & 0xF0F0F0, row[0] & 0xF0F0F0);
		assertEquals("new main half", 0x3C5A78 & 0xF0F0F0, row[row.length - 1] & 0xF0F0F0);
		// No pixel on the row may have all three channels below 16.
		for (int x = 0; x < row.length; x++)
			assertTrue("black at " + x * 8, (row[x] & 0xF0F0F0) != 0);
	}

	/** Enters split photo, starts split video with the capture bar's video button and records the first clip. */
	private SplitVideoUI recordFirstClip() throws Exception
	{
		CaptureMode mode = enterSplitPhoto();
		// The split video controller component is cast to SplitVideoUI to reach its capture state
		// and media player.
		SplitVideoUI ui = (SplitVideoUI) ((HTCCamera) m_Activity).getComponentManager().getComponent(ISplitVideoController.class);
		tap(m_Activity.findViewById(R.id.capture_bottom_sec_button));
		runUntil(() -> false, 3000);
		// The capture bar's video button switches split photo to the 15 second split video type.
		assertEquals(SplitCaptureType.SplitVideo_15_Seconds, mode.splitCaptureType.getValue());
		tap(m_Activity.findViewById(R.id.capture_primary_button));
		// The shutter records the first clip, and the test waits for CAPTURED_1ST and then a
		// further 3 s.
		assertTrue(runUntil(() -> ui.captureState.getValue() == SplitVideoCaptureState.CAPTURED_1ST, 8000));
		runUntil(() -> false, 3000);
		return ui;
	}

	@Test
	public void twoClipsOpenTheReviewWherePlayPlaysTheJoinedVideo() throws Exception
	{
		SplitVideoUI ui = recordFirstClip();
		File directory = new File(Environment.getExternalStorageDirectory(), "DCIM/100MEDIA");
		tap(m_Activity.findViewById(R.id.capture_primary_button));
		View play = m_Activity.findViewById(R.id.play_only_split_capture_iv_review_play_button);
		assertTrue("review with its Play button", runUntil(() -> ui.captureState.getValue() == SplitVideoCaptureState.REVIEW && play.isShown(), 20000));
		tap(play);
		assertTrue(runUntil(() -> ui.m_IsMediaPlaying.getValue(), 5000));
		MediaPlayer player = ui.m_Controller.m_MediaPlayer;
		assertTrue(player.isPlaying());
		// The player must be playing the joined VIDEO0001.mp4, not a clip file.
		assertEquals(DataSource.toDataSource(new File(directory, "VIDEO0001.mp4").getPath()), shadowOf(player).getDataSource());
		tap(m_Activity.findViewById(R.id.btn_back));
		runUntil(() -> directory.list().length == 1, 10000);
		// After Back, only the joined video may remain in the folder.
		assertEquals("[VIDEO0001.mp4]", Arrays.toString(directory.list()));
		HTCCamera camera = (HTCCamera) m_Activity;
		runUntil(() -> camera.takingPictureState.getValue() == TakingPictureState.Ready, 10000);
		// Switching to the main mode checks that its video button still starts and stops a
		// recording after split video.
		assertTrue(camera.getComponentManager().getComponent(ICaptureModeManager.class).setCaptureMode("Main Camera Capture Mode"));
		runUntil(() -> camera.isPreviewStarted.getValue(), 10000);
		tap(m_Activity.findViewById(R.id.capture_bottom_sec_button));
		assertTrue("main camera's video button records after split video", runUntil(() -> camera.recordingState.getValue() == RecordingState.Started, 5000));
		tap(m_Activity.findViewById(R.id.capture_primary_button));
		runUntil(() -> camera.recordingState.getValue() == RecordingState.Ready, 10000);
	}

	@Test
	public void backAfterTheFirstClipReturnsToSplitVideosStart() throws Exception
	{
		SplitVideoUI ui = recordFirstClip();
		// The first clip's file carries a -0001 suffix and must exist before Back.
		File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/100MEDIA/VIDEO0001-0001.mp4");
		assertTrue(clip.exists());
		// Back is sent as a key down and key up pair through the activity's dispatchKeyEvent.
		m_Activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m_Activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back must return split video to READY and delete the first clip.
		assertTrue(runUntil(() -> ui.captureState.getValue() == SplitVideoCaptureState.READY && !clip.exists(), 8000));
		assertFalse("activity finishing", m_Activity.isFinishing());
	}
}
