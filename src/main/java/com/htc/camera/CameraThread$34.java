/*
 * Listener on the recording-limit state property that forwards only the new state to the camera
 * thread, while the old value and the property object go unused.
 */
package com.htc.camera;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CameraThread$34 implements PropertyChangedListener<RecordingLimitState> {
	final CameraThread cameraThread;

	CameraThread$34(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void onPropertyChanged(Property<RecordingLimitState> property, PropertyChangedEventArgs<RecordingLimitState> args) {
		this.cameraThread.onRecordingLimitStateChanged(args.newValue);
	}
}
