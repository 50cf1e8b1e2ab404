package com.htc.camera.component;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.htc.camera.HTCCamera;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.start.StartCamera;
import com.htc.camera.ui.IThumbnailImageButton;

import java.io.File;
import java.util.List;

import org.junit.Test;

/** After a capture the thumbnail shows the photo just saved: ThumbnailController finds it in the media store and hands it to ThumbnailUI. */
public class ThumbnailTest extends StartCamera.Started
{
	@Test
	public void thumbnailShowsLatestPhoto() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera)m_Activity;
		ThumbnailUI thumbnail = camera.getComponentManager().getComponent(ThumbnailUI.class);
		ThumbnailController controller = camera.getCameraThread().getComponentManager().getComponent(ThumbnailController.class);
		List<String> before = photos();
		pressShutter();
		File photo = waitForNewPhoto(before, 20000);
		assertNotNull("no photo saved", photo);
		assertTrue("thumbnail does not show " + photo, runUntil(() -> {
			MediaInfo info = thumbnail.getProperty(IThumbnailImageButton.PROPERTY_LAST_MEDIA_INFO);
			return info != null && info.filePath != null && photo.getPath().equals(info.filePath.toString()) && controller.thumbnailUpToDate.getValue();
		}, 10000));
	}
}
