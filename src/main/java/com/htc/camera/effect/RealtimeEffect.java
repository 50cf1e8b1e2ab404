/*
 * Holds four integer channel identifiers, numbered 1 to 4, and one static native entry point,
 * channelFilter. It takes an input buffer with its width and height, a filter type, an output
 * buffer and outputImageSizeLimit, and returns a boolean; its body is supplied through JNI.
 */
package com.htc.camera.effect;

import java.nio.ByteBuffer;

public final class RealtimeEffect
{
	//============================================================================================================================
	// Channel
	//============================================================================================================================
	
	public static final int CHANNEL_RED = 1;
	public static final int CHANNEL_GREEN = 2;
	public static final int CHANNEL_BLUE = 3;
	public static final int CHANNEL_INTENSITY = 4;
	
	//============================================================================================================================
	// Apis
	//============================================================================================================================
	
	public static native boolean channelFilter(ByteBuffer inputYsd, int width, int height, int filterType,
			ByteBuffer outputYuv, int outputImageSizeLimit);
}
