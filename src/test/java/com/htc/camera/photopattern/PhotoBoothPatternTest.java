/*
 * For every pattern from getSupportedPattern, both rotations and both scale flags, 1600x1200 shots
 * are set and the slots checked: each lies within the stitch rectangle, each pair is tested once
 * for intersection, and their areas add up to the stitch area, which with no overlap and all
 * inside means they cover it. A second test pins one film-strip slot in each rotation.
 */
package com.htc.camera.photopattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.htc.camera.rotate.UIRotation;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each photo booth pattern the controller offers, given a shot's resolution and rotation as the
 * controller gives it, places its shots in slots that exactly tile the stitched picture: every slot
 * inside it, no two overlapping, together covering it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBoothPatternTest
{
	@Test
	public void slotsTileTheStitchedPicture()
	{
		List<PhotoBoothPattern> patterns = IPhotoBoothController.getSupportedPattern();
		assertEquals(3, patterns.size());
		for (PhotoBoothPattern pattern : patterns)
		{
			for (UIRotation rotation : new UIRotation[] { UIRotation.Landscape, UIRotation.Portrait })
			{
				for (boolean scaled : new boolean[] { true, false })
				{
					pattern.setPhotoResolution(1600, 1200, rotation, scaled);
					String name = pattern.getName() + " " + rotation + (scaled ? " scaled" : "");
					Rect stitch = new Rect(0, 0, pattern.getStitchWidth(), pattern.getStitchHeight());
					assertTrue(name, stitch.width() > 0 && stitch.height() > 0);
					assertEquals(name, pattern.getRows() * pattern.getColums(), pattern.getNumberofPhotos());
					long area = 0;
					for (int i = 0; i < pattern.getNumberofPhotos(); i++)
					{
						Rect slot = pattern.getPhotoPosition(i);
						assertTrue(name + " slot " + i + " " + slot, stitch.contains(slot));
						for (int j = 0; j < i; j++)
							assertFalse(name + " slots " + j + "/" + i, Rect.intersects(slot, pattern.getPhotoPosition(j)));
						// Summed as long so a large stitch area cannot overflow int.
						area += (long) slot.width() * slot.height();
					}
					assertEquals(name, (long) stitch.width() * stitch.height(), area);
				}
			}
		}
	}

	@Test
	public void filmStripRunsAlongTheShotRotation()
	{
		FilmPhotoBoothPattern film = new FilmPhotoBoothPattern();
		film.setPhotoResolution(1600, 1200, UIRotation.Landscape, true);
		// Half-scaled 1600x1200 shots give 800x600 slots laid side by side, so the third slot
		// starts at x = 2 × 800 = 1600.
		assertEquals(new Rect(1600, 0, 2400, 600), film.getPhotoPosition(2));
		film.setPhotoResolution(1600, 1200, UIRotation.Portrait, true);
		// In portrait the shot is 1200x1600, halved to 600x800, and the strip runs down: the third
		// slot starts at y = 2 × 800 = 1600.
		assertEquals(new Rect(0, 1600, 600, 2400), film.getPhotoPosition(2));
	}
}
