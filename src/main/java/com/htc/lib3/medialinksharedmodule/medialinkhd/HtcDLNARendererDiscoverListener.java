package com.htc.lib3.medialinksharedmodule.medialinkhd;

/**
 * <p>
 * Listener of HtcDLNAServiceManager used CONTROLLER as the role, and receive the discover of renderer
 * </p>
 *
 */
public class HtcDLNARendererDiscoverListener
{

	/** <p>
	 * Receive the discover of renderer
	 * </p>
	 *
	 * @param rendererID identity of renderer
	 * @param rendererName name of renderer
	 */
	public void onDiscovered(String rendererID, String rendererName){}

	/** <p>
	 * Receive the discover of renderer timeout
	 * </p>
	 */
	public void onTimeout(){}
}
