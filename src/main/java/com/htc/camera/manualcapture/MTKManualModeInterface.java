/*
 * Adapts the manual-mode interface for a platform where manual capture runs on a preview with
 * "zsd-mode" set to "off". When manual mode is enabled, a running preview is restarted first and
 * then the parent's enable handling runs. When it is disabled, the parent's handling runs first
 * and then a running preview is restarted. Before each preview start, the parameter hook writes
 * "zsd-mode" as "off" and then lets the parent prepare its own parameters. Supported ISO speeds
 * come from the comma-separated "iso-speed-values" parameter, with "auto" dropped.
 */
package com.htc.camera.manualcapture;

import com.htc.camera.CameraController;
import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.Rational;

import java.util.ArrayList;
import java.util.List;

/**
 * Manual mode interface for MTK.
 */
public class MTKManualModeInterface extends HTCManualModeInterface {

	// =========================
	// Constructor
	// =========================
    public MTKManualModeInterface(final String name, final CameraThread thread){
        super(name, thread);
    }

    // =========================
	// Override
	// =========================
	@Override
	protected void onDisableManualMode(int nReason) {
		super.onDisableManualMode(nReason);
	
		final CameraThread cameraThread = getCameraThread();
		final CameraController cameraController = this.getCameraController();
		// The restart needs both a controller and a running preview; with no preview running,
		// nothing is restarted and the next start prepares parameters as usual.
		if (cameraController != null && cameraThread.isPreviewStarted.getValue()) {
			LOG.V(TAG, "Restart preview to cancel non zsd mode");
			cameraThread.restartPreview(null);
		}
	}
	
	@Override
	protected void onEnableManualMode(int nReason) {
		// Restart preview if it is started.
		CameraThread cameraThread = this.getCameraThread();
		// The restart is requested before the parent's enable handling, unlike the disable path,
		// where the parent runs first.
		if (cameraThread.isPreviewStarted.getValue()) {
			cameraThread.restartPreview(null);
		} 

		super.onEnableManualMode(nReason);
	}
	
	@Override
	protected boolean onPreparingParamsBeforePreviewStartEvent() {
		// Disable ZSD to start non-zsd preview for manual mode.
		// Preview is restarted to cancel non-zsd mode when disabling manual mode.
		final CameraController cameraController = this.getCameraController();
		if (cameraController != null) {
			LOG.V(TAG, "Switch to non zsd mode");
			// The value is written before the parent prepares its parameters.
			cameraController.setCameraParameter("zsd-mode", "off");
		} 
		
		super.onPreparingParamsBeforePreviewStartEvent();
		// Whatever the parent returns is discarded; this hook always reports true.
		return true;
	}
	
	@Override
	protected List<Rational> getSupportedISOSpeeds() {
		// Must be called on the thread this interface is bound to.
		this.threadAccessCheck();

		CameraController cameraController = this.getCameraController();
		if (cameraController == null) {
			LOG.W(TAG, "getSupportedISOSpeeds() - No camera controller");
			// Null means there is no controller; an empty list means the parameter listed only
			// "auto".
			return null;
		}

		List<String> aISOStringArray = null;
		List<Rational> aSupportedArray = null;
		
		// Example: "auto,100,200,400" splits into four entries, "auto" is skipped, and three
		// Rationals are built from "100", "200" and "400" by Rational.parseRational, in parameter
		// order.
		String[] tmpStr = cameraController.getStringCameraParameter("iso-speed-values").split(",");
		final int totalLen = tmpStr.length;
		aISOStringArray = new ArrayList<String>();
		for (int i=0; i < totalLen; i++) {
			if (!tmpStr[i].equals("auto")) {
				aISOStringArray.add(tmpStr[i]);
			}
		}

		aSupportedArray = new ArrayList<Rational>();
		if (aISOStringArray != null && aISOStringArray.size() > 0) {
			for (String iso : aISOStringArray) {
				aSupportedArray.add(Rational.parseRational(iso));
			}
		}
		return aSupportedArray;
	}
}
