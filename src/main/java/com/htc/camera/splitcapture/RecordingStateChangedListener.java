/*
 * Forwards recording-state property changes to the controller's onRecordingStateChanged. It does
 * so only when m_UI is non-null and split capture is active. Both checks run on each change, so
 * changes that arrive before a UI target is set are dropped, not queued.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.RecordingState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class RecordingStateChangedListener implements PropertyChangedListener<RecordingState> {

	private final SplitVideoController controller;

	RecordingStateChangedListener(SplitVideoController controller) {
		this.controller = controller;
	}

	@Override
	public void onPropertyChanged(Property<RecordingState> sender, PropertyChangedEventArgs<RecordingState> args) {
		if (controller.m_UI != null && controller.isSplitCaptureActive.getValue()) {
			controller.onRecordingStateChanged(sender, args);
		}
	}
}
