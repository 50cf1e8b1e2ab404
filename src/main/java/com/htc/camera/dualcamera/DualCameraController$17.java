/*
 * Reacts to recording-state changes while dual camera is enabled. On Started it attaches the media
 * recorder's surface to the OpenGL viewfinder at the video resolution and keeps the returned
 * handle in m_RenderingSurfaceHandle. On Stopping it takes the secondary preview through its
 * stopping and stopped states and closes that handle. On Ready, Preparing or Reviewing reached
 * from Stopping, it closes the handle if it is still valid.
 */
package com.htc.camera.dualcamera;

import android.view.Surface;

import com.htc.camera.CameraThread;
import com.htc.camera.CloseableHandle;
import com.htc.camera.LOG;
import com.htc.camera.RecordingState;
import com.htc.camera.Resolution;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.ui.IOpenGLViewfinder;

class DualCameraController$17 implements PropertyChangedListener<RecordingState> {
	
	DualCameraController$17(final DualCameraController controller, final CameraThread cameraThread) {
		this.controller = controller;
		this.cameraThread = cameraThread;
	}
	
	
	@Override
	public void onPropertyChanged(Property<RecordingState> state, PropertyChangedEventArgs<RecordingState> args) {
		if(this.controller.isDualCameraEnabled.getValue()) {
			// Check state
			switch(args.newValue) {
			case Started:
				LOG.V(this.controller.TAG, "onPropertyChanged() - Attach record surface");
				try {
					// Get video surface
					Surface videoSurface = this.cameraThread.getMediaRecorder().getSurface();
					
					// Get viewfinder and preview size
					IOpenGLViewfinder viewFinder = this.controller.getUIComponent(IOpenGLViewfinder.class);
					// This is null when there is no capture resolution manager, which sends
					// control to the error branch, so no surface is attached.
					Resolution videoSize = (this.controller.m_CaptureResolutionManager != null ? 
											this.controller.m_CaptureResolutionManager.videoResolution.getValue() : null);
					
					// Attach surface
					if(viewFinder == null) {
						LOG.E(this.controller.TAG, "onPropertyChanged() - No IViewFinder3D interface");
					}
					else if(videoSize == null) {
						LOG.E(this.controller.TAG, "onPropertyChanged() - No video resolution");
					}
					else {
						this.controller.m_RenderingSurfaceHandle = 
								viewFinder.addPreviewSurface(videoSurface, videoSize.getWidth(), videoSize.getHeight(), 0);
					}
				}
				catch(Throwable e) {
					LOG.E(this.controller.TAG, "onPropertyChanged() - getHtcRecordSurface", e);
				}
				break;
				
			case Ready:
			case Preparing:
			case Reviewing:
				// Acts as a second detach point after Stopping, for a handle that
				// CloseableHandle.isValid still reports as valid then.
				if(args.oldValue == RecordingState.Stopping && CloseableHandle.isValid(this.controller.m_RenderingSurfaceHandle)) {
					LOG.V(this.controller.TAG, "onPropertyChanged() - Detach record surface");
					this.controller.m_RenderingSurfaceHandle = CloseableHandle.close(this.controller.m_RenderingSurfaceHandle, 4);
				}
				break;
				
			case Stopping:
				// Here the stopping and stopped states are entered back to back in one call,
				// whereas DualCameraController$12 and $13 reach them through separate events.
				switch(this.controller.m_State) {
				case DualPrimaryMain:
					this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryMainStopping);
					this.controller.stopSecondaryPreview();
					this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryMainStopped);
					break;
					
				case DualPrimaryFront:
					this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryFrontStopping);
					this.controller.stopSecondaryPreview();
					this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryFrontStopped);
					break;
				
				default:
					break;
				}
				
				// The record surface is detached after any secondary preview stop, whichever dual
				// state was current.
				if(CloseableHandle.isValid(this.controller.m_RenderingSurfaceHandle)) {
					LOG.V(this.controller.TAG, "onPropertyChanged() - Detach record surface");
					this.controller.m_RenderingSurfaceHandle = CloseableHandle.close(this.controller.m_RenderingSurfaceHandle, 4);
				}
				break;
			
			default:
				break;
			}
		}
	}
	
	
	final DualCameraController controller;
	final CameraThread cameraThread;
}
