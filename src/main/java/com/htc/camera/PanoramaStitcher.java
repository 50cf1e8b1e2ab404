package com.htc.camera;

import com.htc.camera.rotate.UIRotation;
import com.htc.camera.widget.PanoramaObject;

import java.nio.ByteBuffer;

/** A wrapper class for JNI of panorama stitcher. */
public final class PanoramaStitcher
{

	/** It returns if attach image is failed. */
	public static final int ATTACH_IMAGE_RETURN_VALUE_ATTACH_ERROR = 0x80000000;
	/** It returns if attach image is success. */
	public static final int ATTACH_IMAGE_RETURN_VALUE_ATTACH_SUCCESS = 0x20000000;
	/** Attaching direction flag: no direction. */
	public static final int ATTACH_IMAGE_RETURN_VALUE_DIRECTION_NO = 1;
	/** Attaching direction flag: down. */
	public static final int ATTACH_IMAGE_RETURN_VALUE_DIRECTION_DOWN = 16;
	/** Attaching direction flag: left. */
	public static final int ATTACH_IMAGE_RETURN_VALUE_DIRECTION_LEFT = 2;
	/** Attaching direction flag: right. */
	public static final int ATTACH_IMAGE_RETURN_VALUE_DIRECTION_RIGHT = 4;
	/** Attaching direction flag: up. */
	public static final int ATTACH_IMAGE_RETURN_VALUE_DIRECTION_UP = 8;
	/** It returns if attach image is failed with reason of backward. */
	public static final int ATTACH_IMAGE_RETURN_VALUE_RESULT_BACKWARD = 16384;
	/** It returns if attach image is failed with reason of detection failed. */
	public static final int ATTACH_IMAGE_RETURN_VALUE_RESULT_DETECTION_FAILED = 65536;
	/** It returns if attach image is failed with reason of too fast. */
	public static final int ATTACH_IMAGE_RETURN_VALUE_RESULT_TOO_FAST = 8192;
	/** It returns if attach image is failed with reason of too narrow. */
	public static final int ATTACH_IMAGE_RETURN_VALUE_RESULT_TOO_NARROW = 32768;

	/**
	 * The native library must be loaded before any native method of this class is called.
	 */
	static
	{
		CameraNativeLibrary.initialize();
	}

	/**
	 * Read the pixels at given region.
	 * 
	 * @param target
	 *            A buffer for storing pixel data.
	 * @param region
	 *            A region of the result image.
	 * 
	 * @return True if succeeded, otherwise false.
	 */
	public synchronized static native boolean getThumbnailImage(ByteBuffer target, PanoramaObject region);

	/**
	 * Only static methods; never instantiated.
	 */
	private PanoramaStitcher()
	{
	}

	/** Attach a new picture. */
	public synchronized static native int attachImage(byte[] yuvData, int imageWidth, int imageHeight,
			int horizontalDirection, int verticalDirection, int swipeSpeedLevel, int[] output, boolean finished);

	/**
	 * Attach a new picture.
	 * 
	 * @param yuvData
	 *            A byte array representing the image to be processed.
	 * @param width
	 *            Image width.
	 * @param height
	 *            Image height.
	 * @param orientation
	 *            Image orientation, not used.
	 * @param verticalDirection
	 *            Vertical moving direction of camera during capturing.
	 * @param swipeSpeedLevel
	 *            Moving speed of camera during capturing.
	 * @param output
	 *            Output values of the stitcher.
	 * @param reverseDirection
	 *            True to pass -1 as horizontal direction, otherwise 1.
	 * @param finished
	 *            Whether this is the last picture.
	 *            
	 * @return Returns an integer value representing the results of attach image. See the return value definition above.
	 */
	public static int attachImage(byte[] yuvData, int width, int height, UIRotation orientation,
	        int verticalDirection, int swipeSpeedLevel, int[] output, boolean reverseDirection, boolean finished)
	{
		// The orientation argument is ignored. The horizontal direction is always +1 or -1, never
		// 0. The result is a bit mask: test it with the ATTACH_IMAGE_RETURN_VALUE_ATTACH_ERROR or
		// _ATTACH_SUCCESS bits, then with the direction and RESULT_* bits. The error flag is the
		// sign bit, so an error result is negative.
		return attachImage(yuvData, width, height, reverseDirection ? -1 : 1, verticalDirection, swipeSpeedLevel,
		        output, finished);
	}

	/** Get a panorama image. */
	public synchronized static native byte[] getImage();

	/** Initialize the stitcher and other related variables. */
	public synchronized static native boolean initialize(long imageBuffer, int imageBufferSize);
	
	/**
	 * Finalize the stitcher and other variables.
	 * */
	public synchronized static native void finalizeStitcher();
}
