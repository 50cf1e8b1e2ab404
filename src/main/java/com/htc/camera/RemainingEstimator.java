/*
 * Estimates the remaining photo count and recording seconds from a storage and its available
 * space.
 */
package com.htc.camera;

import com.htc.camera.io.IStorage;

public interface RemainingEstimator {

	long estimateRemainingPhotoCount(IStorage storage, long availableSpace);

	long estimateRemainingRecordingSeconds(IStorage storage, long availableSpace);
}
