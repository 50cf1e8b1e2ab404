package com.htc.camera;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

/**
 * Loads and initializes the camera native libraries at most once per process.
 */
public final class CameraNativeLibrary {

	// [Private fields]----------------------------------------------------------------------------
	private static boolean m_IsLibraryInitialized = false;
	private static boolean m_IsLibraryLoaded = false;
	
	// [Private native methods]--------------------------------------------------------------------
	private static native boolean initialize(int screenWidth, int screenHeight, boolean isDebug);
	
	// [Public methods]----------------------------------------------------------------------------
	/**
	 * Initialize the camera native library, loading it first if necessary.
	 */
	public synchronized static void initialize() {
		
		// Check whether the library has been initialized
		if (m_IsLibraryInitialized == false) {
			
			// Load the library if necessary
			CameraNativeLibrary.load();
			
			// Call native method
			CameraNativeLibrary.initialize(ScreenResolution.CURRENT.actualWidth, ScreenResolution.CURRENT.actualHeight, HtcWrapHtcDebugFlag.Htc_DEBUG_flag);
			// This is set only after the native call returns, so an exception leaves it false and
			// a later call retries.
			m_IsLibraryInitialized = true;
		}
	}
	
	/**
	 * Load all camera native libraries.
	 */
	public static synchronized void load() {
		if (m_IsLibraryLoaded == false) {
			try {
			System.loadLibrary("morpho_image_stitcher3");
			System.loadLibrary("panostitcher");
			System.loadLibrary("panoramaplus");
			System.loadLibrary("htccamera");
			m_IsLibraryLoaded = true;
			} catch (UnsatisfiedLinkError e) {
				LOG.E("CameraNativeLibrary", "load() - Cannot load native libraries", e);
			}
		}
	}
}
