// Stand-in for the camera's native memory (Memory in libhtccamera) and the initialization of its native
// library (CameraNativeLibrary): a block allocated or reallocated gets a non-zero address of its own, which
// no Java code reads (the stitchers' stand-ins keep their frames themselves), and the library initializes,
// keeping the screen size it is given.
package com.htc.camera.start;

import com.htc.camera.CameraNativeLibrary;
import com.htc.camera.Memory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Memory.class)
public class StandInMemory {
	private static long s_NextAddress = 0x10000000L;

	@Implementation
	protected static synchronized long allocate(int size) {
		long address = s_NextAddress;
		// Each block moves the next address on by its size rounded up to 4096: 100 bytes moves it
		// 4096, 4097 bytes moves it 8192.
		s_NextAddress += (size + 0xfffL) & ~0xfffL;
		return address;
	}

	@Implementation
	protected static long reallocate(long address, int size) {
		// No memory backs the address, so a block keeps its address when resized. Address 0 gets a
		// new block.
		return (address != 0 ? address : allocate(size));
	}

	/** The library's initialization, which the stitchers' classes run before their first native call. */
	@Implements(CameraNativeLibrary.class)
	public static class Library {
		/**
		 * StandInPanoramaPlusEngine reads these for the size of the review picture.
		 */
		static int s_ScreenWidth;
		static int s_ScreenHeight;

		@Implementation
		protected static boolean initialize(int screenWidth, int screenHeight, boolean isDebug) {
			s_ScreenWidth = screenWidth;
			s_ScreenHeight = screenHeight;
			return true;
		}
	}
}
