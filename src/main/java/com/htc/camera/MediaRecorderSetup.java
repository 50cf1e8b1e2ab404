/*
 * Configures recorder parameters for an output Path and returns a boolean result.
 */
package com.htc.camera;

import com.htc.camera.io.Path;

public interface MediaRecorderSetup {

	boolean setupMediaRecorder(MediaRecorderParameters parameters, Path  outputFile);
}
