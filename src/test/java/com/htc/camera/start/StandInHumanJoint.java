// Stand-in for the maker's human-joint engine (libhtc_humanprocess_snapshot.so), which DualCameraController
// calls through its two native methods; only those are shadowed. Loading succeeds when the library file it is
// given exists (the human-joint phone of the start puts one in the app's native library directory). The joint
// image is the main camera's JPEG with the front camera's JPEG scaled into its bound, written to the output
// buffer as the controller reads it (ARGB_8888 at the main picture's size); the encoded secondary image is the
// front JPEG as handed, with no mask. Faces, accelerometer values and the mask type are not used.
package com.htc.camera.start;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.htc.camera.Reference;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.htc.camera.dualcamera.DualCameraController")
public class StandInHumanJoint {
	private static final String FACES = "[Lcom.htc.camera.dualcamera.DualCameraController$FaceInfo;";

	@Implementation
	protected static boolean loadHumanJointLibrary(String path) {
		// A missing path or a directory gives false.
		return new File(path).isFile();
	}

	@Implementation
	protected static int processHumanJointImage(byte[] primaryJpeg, @ClassName(FACES) Object primaryFaces, byte[] secondaryJpeg,
			@ClassName(FACES) Object secondaryFaces, byte[] secondaryInfJpeg, Buffer output, Buffer secondaryOutput,
			Reference<Integer> secondaryDataSize, Reference<Integer> secondaryMaskSize, int deviceOrientation,
			float[] accelerometer, float[] infAccelerometer, Rect[] secondaryBounds,
			@ClassName("com.htc.camera.dualcamera.DualCameraController$FaceInfo") Object stableFace, int maskMode,
			Reference<Integer> engineVersion) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The primary bitmap must be mutable for the Canvas to draw the front image on it.
		options.inMutable = true;
		Bitmap joint = BitmapFactory.decodeByteArray(primaryJpeg, 0, primaryJpeg.length, options);
		Bitmap front = BitmapFactory.decodeByteArray(secondaryJpeg, 0, secondaryJpeg.length);
		// Returns -1 if either JPEG does not decode or the front JPEG does not fit the secondary
		// buffer. In that case neither buffer is written.
		if (joint == null || front == null || secondaryJpeg.length > secondaryOutput.capacity()) {
			return -1;
		}
		// Only the first bound is used; the front image is scaled to fill it.
		new Canvas(joint).drawBitmap(front, null, secondaryBounds[0], new Paint(Paint.FILTER_BITMAP_FLAG));
		// The output must hold width × height × 4 bytes, for example 2592 × 1944 × 4 = 20,155,392.
		// The copy moves the position, so it is set back to 0 for the reader.
		output.position(0);
		joint.copyPixelsToBuffer(output);
		output.position(0);
		((ByteBuffer) secondaryOutput).put(0, secondaryJpeg);
		secondaryDataSize.target = secondaryJpeg.length;
		secondaryMaskSize.target = 0;
		return 0;
	}
}
