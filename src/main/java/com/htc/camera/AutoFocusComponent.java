/*
 * Component contract for running autofocus before capture on the given rectangles within a
 * timeout. Completion and success are reported through the nested callback, which also receives
 * the sender.
 */
package com.htc.camera;

import android.graphics.RectF;

import com.htc.camera.component.IComponent;

import java.util.List;

public interface AutoFocusComponent extends IComponent {

	public interface AutoFocusCallback {
		void onAutoFocusFinished(AutoFocusComponent sender, boolean success);
	}

	boolean preCaptureAutoFocus(List<RectF> rects,
			AutoFocusCallback autoFocusCallback, int timeout);
}
