/*
 * Base class for components owned by the HTCCamera activity: the constructors take the camera
 * thread from the activity, and the mode, type and capture-block state are read from the
 * activity's properties rather than the thread's.
 */
package com.htc.camera.component;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;

public abstract class CameraActivityComponent extends CameraComponent {
	protected CameraActivityComponent(String componentName, boolean enabledByDefault, HTCCamera camera, int lifecycleEventHint) {
		this(componentName, enabledByDefault, camera, lifecycleEventHint, 0);
	}
	
	protected CameraActivityComponent(String componentName, boolean enabledByDefault, HTCCamera camera, int lifecycleEventHint, int statusEventHint) {
		// camera must not be null, because its camera thread is fetched while the superclass
		// arguments are being built.
		super(componentName, enabledByDefault, camera, camera.getCameraThread(), lifecycleEventHint, statusEventHint);
	}

	@Override
	public final CameraMode getCameraMode() {
		return getCameraActivity().cameraMode.getValue();
	}
	
	@Override
	public final CameraType getCameraType() {
		return getCameraActivity().cameraType.getValue();
	}
	
	public final boolean isCaptureUIBlocked() {
		return getCameraActivity().isCaptureUIBlocked.getValue();
	}

	protected final void setTouchDelegate(final View target, final View newTouchDelegate) {
    	// If either view is null the method does nothing, and any existing delegate is left in
    	// place.
    	if ( newTouchDelegate == null || target == null )
    		return;

		final Rect r = new Rect();
		
    	// Forward touches within the target's hit rectangle to the delegate View.
    	target.getHitRect(r);

        // The rectangle is captured at this call, so if target is laid out again later the
        // delegated area keeps its old bounds.
        target.setTouchDelegate( new TouchDelegate(r, newTouchDelegate) );
	}
}
