/*
 * Takes a burst of pictures by shooting once at the start and again each time a JPEG arrives,
 * paced to the rate read from the camera's "zoe-fps" parameter. startBurstShots moves the shared
 * burstCameraState from Ready to TakingBurstShots. onBurstShotJpegReceived keeps the chain going
 * while that state holds. Once the state has left TakingBurstShots, or after a failed shot, it
 * resets the states instead. m_StartTime, set at start, is the reference point for the pacing.
 */
package com.htc.camera.zoe;

import com.htc.camera.CameraThread;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.burst.BurstCameraState;
import com.htc.camera.burst.ClassicBurstCameraBase;

/**
 * Camera component for Classic ZOE
 */
final class ClassicZoeCamera extends ClassicBurstCameraBase {

	/**
	 * Caches the fps: null until first read, and 0 when the parameter is absent or unreadable,
	 * which turns pacing off.
	 */
	private Integer m_ZoeFps;
	private long m_StartTime;

	ClassicZoeCamera(CameraThread cameraThread) {
		super("Classic ZOE Camera", cameraThread);
		this.setVisibility(false);
	}

	@Override
	protected boolean onBurstShotJpegReceived(Handle session, final byte[] jpegData) {

		boolean isProcessed = false;
		if(super.onBurstShotJpegReceived(session, jpegData)) {
			// The do/while(false) lets each check leave with break. A session mismatch exits with
			// isProcessed still false.
			do {
				// Check session.
				if(!this.isCurrentSession(session)) {
					break;
				}
			
				if(this.burstCameraState.equals(BurstCameraState.TakingBurstShots)) {
					final int zoeFps = this.getZoeFPS();
					if (zoeFps > 0) {
						final long currentTime = System.nanoTime();
						final long average = (currentTime - m_StartTime);
						LOG.V(TAG, "onZoeShotJpegReceived():[" + (this.numberOfTakenPictures.getValue() - 1) + "] Average capture interval = " + (average / 1000000 / numberOfTakenPictures.getValue()) + " ms");

						final int currentInterval = 1000 / zoeFps;
						// Sleeps until n shots have used n intervals since the start. Example: 20
						// fps gives 50 ms, so after 3 shots and 120 ms elapsed, sleep is 150 - 120
						// = 30 ms. When behind schedule, the value is negative and there is no
						// sleep.
						final long sleep = (numberOfTakenPictures.getValue() * currentInterval) - (average / 1000000);
						if (sleep > 0) {
							try {
								LOG.V(TAG, "Sleep:" + sleep);
								// Blocks the calling thread. An interrupt ends the wait early, and
								// the next shot follows at once.
								Thread.sleep(sleep);
							} catch (InterruptedException e) {}
						}
					}

					if (this.takePicture(true)) {
						isProcessed = true;
						break;
					}
					
					LOG.E(TAG, "onBurstShotJpegReceived() - Fail to take next picture");
					// After a failed shot the state becomes StoppingBurstShots, and control falls
					// through to the reset below.
					this.burstCameraState.setValue(
							this.propertyOwnerKey, 
							BurstCameraState.StoppingBurstShots);
				}
				
				LOG.W(TAG, "onBurstShotJpegReceived() - Complete burst-shots");
				this.onResetStates();
				isProcessed = true;
			}while(false);
		}
		
		return isProcessed;
	}

	@Override
	public boolean startBurstShots() {
		this.threadAccessCheck();
		
		boolean isStarted = true;
		if (!this.isRunning()) {
			LOG.E(TAG, "startBurstShots() - Component is not running");
			isStarted = false;
		}else {
			switch(this.burstCameraState.getValue()) {
				case Ready:
					LOG.V(TAG, "startBurstShots()");
					// The start time is set before the first shot, so pacing counts it.
					m_StartTime = System.nanoTime();
					if(!this.takePicture(true)) {
						LOG.E(TAG, "startBurstShots() - Fail to take burst shots");
						isStarted = false;
						break;
					}
					
					this.burstCameraState.setValue(
							this.propertyOwnerKey, 
							BurstCameraState.TakingBurstShots);
					break;
				
				// A repeated call during a burst returns true without taking a new shot.
				case TakingBurstShots:
					LOG.W(TAG, "startBurstShots() - Already taking burst shots");
					break;
				
				default:
					LOG.E(TAG, "startBurstShots() - Current state is " + this.burstCameraState);
					isStarted = false;
					break;
			}
		}

		return isStarted;
	}

	public int getZoeFPS() {
		if (m_ZoeFps == null) {
			try {
				final String fps = this.getCameraController().getStringCameraParameter("zoe-fps");
				m_ZoeFps = (fps == null ? 0 : Integer.parseInt(fps));
				LOG.W(TAG, "zoe-fps:" + m_ZoeFps);
			} catch (Exception e) {
				LOG.E(TAG, "getZoeFPS:", e);
				m_ZoeFps = 0;
			}
		}
		return m_ZoeFps;
	}
}
