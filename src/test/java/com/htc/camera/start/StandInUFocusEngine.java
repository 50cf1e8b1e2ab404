// Stand-in for the native refocus engine (libhtc_ufocusprocess.so) behind UFocusController's natives,
// used by StartCamera under Robolectric. A plain stand-in: loading answers whether the library file
// is there (the start puts one in the app's native library directory), and processing computes no
// refocus: it succeeds with the in-focus (AF) JPEG it is given as its result.
package com.htc.camera.start;

import com.htc.camera.Reference;
import com.htc.camera.ufocus.UFocusController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(UFocusController.class)
public class StandInUFocusEngine {
	@Implementation
	protected static boolean loadUFocusLibrary(String ufocusLibraryFileName) {
		// True only for an existing regular file, so no library file answers false.
		return new File(ufocusLibraryFileName).isFile();
	}

	@Implementation
	protected static int processUFocusImages(byte[] jpegRawData0, byte[] jpegRawData1, byte[] jpegRawData2, byte[] yuvRawData0,
			byte[] yuvRawData1, int imageWidth, int imageHeight, int currentFocusStep, float[] af_accelerometer, float[] inf_accelerometer,
			int af_bounds_x, int af_bounds_y, int af_bounds_width, int af_bounds_height, Reference<byte[]> outData) {
		// The result is the first JPEG array itself, not a copy. 0 is answered whatever the
		// inputs.
		outData.target = jpegRawData0;
		return 0;
	}
}
