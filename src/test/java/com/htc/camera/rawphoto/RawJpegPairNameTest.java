package com.htc.camera.rawphoto;

import static org.junit.Assert.assertEquals;

import com.htc.camera.io.FileFormat;
import com.htc.camera.io.Path;

import org.junit.Test;

/**
 * The DNG of a RAW photo is saved beside its JPEG under the same name.
 */
public class RawJpegPairNameTest
{
	@Test
	public void dngTakesTheJpegName()
	{
		Path jpeg = new Path("/storage/DCIM/100MEDIA", "IMAG0042" + FileFormat.Jpeg.fileNameExtension);
		assertEquals("/storage/DCIM/100MEDIA/IMAG0042.dng", jpeg.changeExtension(FileFormat.Dng.fileNameExtension).getFullPath());
	}
}
