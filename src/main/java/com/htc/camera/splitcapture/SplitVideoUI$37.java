/*
 * Listener on the UI state that, while split capture is active, locks screen rotation to the
 * current capturing rotation when the UI becomes Closed. It releases that lock when the UI becomes
 * Opened. The lock handle held on the outer object links the two cases; other UI states are
 * ignored.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.UIState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class SplitVideoUI$37 implements PropertyChangedListener<UIState> {
	final SplitVideoUI outer;

	SplitVideoUI$37(SplitVideoUI outer) {
		this.outer = outer;
	}

	@Override
	public void onPropertyChanged(Property<UIState> arg0,
			PropertyChangedEventArgs<UIState> args) {
		if (outer.isSplitCaptureActive.getValue().booleanValue()) {
			switch (args.newValue) {
			case Closed:
				// No lock is taken in READY or UNAVAILABLE, or without a rotation manager.
				if (outer.m_RotationManager != null
						&& outer.captureState.getValue() != SplitVideoCaptureState.READY
						&& outer.captureState.getValue() != SplitVideoCaptureState.UNAVAILABLE) {
					outer.m_LockedCapturingRotationHandle = outer.m_RotationManager
							.lockRotation(outer.getName(),
									outer.m_CurrentCapturingRotation);
				}
				break;
			case Opened:
				if (outer.m_RotationManager != null
						&& outer.m_LockedCapturingRotationHandle != null) {
					outer.m_RotationManager
							.unlockRotation(outer.m_LockedCapturingRotationHandle);
					// Clearing the handle after unlocking makes a repeated Opened do nothing.
					outer.m_LockedCapturingRotationHandle = null;
				}
				break;
			default:
				break;
			}
		}
	}

}
