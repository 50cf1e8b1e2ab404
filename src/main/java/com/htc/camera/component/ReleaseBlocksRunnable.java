/*
 * Runnable that calls releaseSoftBlocks on its CaptureUIBlockManager, giving invokeAsync one
 * reusable task for the release.
 */
package com.htc.camera.component;

class ReleaseBlocksRunnable implements Runnable
{
	//********************************
	// ReleaseBlocksRunnable
	//********************************
	ReleaseBlocksRunnable(CaptureUIBlockManager captureUIBlockManager)
	{
		this.manager = captureUIBlockManager;
	}


	//********************************
	// run
	//********************************
	@Override
	public void run()
	{
		this.manager.releaseSoftBlocks();
	}


	// Private members
	final CaptureUIBlockManager manager;
}
