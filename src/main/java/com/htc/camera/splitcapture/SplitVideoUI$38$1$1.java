/*
 * Last step of the SplitVideoUI$38 chain. It moves capture to the requested next state under the
 * owner key and invalidates the viewfinder's preview bounds if a viewfinder exists. It enables the
 * action screen only when asked.
 */
package com.htc.camera.splitcapture;

class SplitVideoUI$38$1$1 implements Runnable {
	final SplitVideoUI$38$1 parent;

	SplitVideoUI$38$1$1(SplitVideoUI$38$1 parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.parent.outer.captureState.setValue(
				parent.parent.outer.propertyOwnerKey, parent.parent.nextState);
		if (parent.parent.outer.m_Viewfinder != null) {
			parent.parent.outer.m_Viewfinder.invalidatePreviewBounds();
		}
		if (parent.parent.doEnableActionScreen) {
			parent.parent.outer.getCameraActivity().enableActionScreen();
		}
	}

}
