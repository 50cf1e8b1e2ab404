/*
 * Draws tracking frames for detected faces and objects over the OpenGL camera preview. While the
 * viewfinder reports 3D preview rendering, a preview renderer is registered, and each tracker
 * update rebuilds the frame set. Frames with a non-zero face ID are kept by ID, frames without one
 * are rebuilt every time, and released frames return to a pool. Each render pass draws every
 * frame, then eases the keyed frames' shown bounds toward the latest reported bounds. All frames
 * are cleared when the preview leaves STARTED, recording starts, a picture is being taken, the
 * capture UI closes, or detection is turned off.
 */
package com.htc.camera.component;

import android.graphics.Point;
import android.graphics.RectF;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraPreviewState;
import com.htc.camera.CloseableHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.IObjectTracker;
import com.htc.camera.IStableFace;
import com.htc.camera.ObjectTrackingInfo;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.data.Trigger;
import com.htc.camera.gl.DrawingContext;
import com.htc.camera.gl.EglObject;
import com.htc.camera.gl.FaceFrame;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.ui.IOpenGLViewfinder;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

final class GLObjectTrackingRenderer extends CameraComponent {

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Embedded Classes
	///////////////////////////////////////////////////////////////////////////////////////////////

	private static final class ObjectFrameInfo {

		///////////////////////////////////////////////////////////////////////////////////////////
		// Public Fields
		///////////////////////////////////////////////////////////////////////////////////////////

		public final RectF actualBounds = new RectF();
		/**
		 * Screen-space corners that drawObject fills from currentBounds on each draw; reused on
		 * every pass rather than allocated.
		 */
		public final Point bottomRightScreenPoint = new Point();
		/**
		 * Bounds actually drawn, in relative preview coordinates. For keyed frames,
		 * onRenderPreview moves them step by step toward actualBounds, the last reported bounds;
		 * unkeyed frames get both set to the same value.
		 */
		public final RectF currentBounds = new RectF();
		/**
		 * Created on first draw, released on renderer deinitialization, and kept while the info
		 * sits in the unused pool so a reused info can draw again.
		 */
		public FaceFrame faceFrame;
		public final Point topLeftScreenPoint = new Point();
		/**
		 * The tracker's own, unmirrored object, compared by reference with m_FocusedObject to mark
		 * focus; set to null when the info is returned to the pool.
		 */
		public volatile ObjectTrackingInfo objectTrackingInfo;
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Private Fields
	///////////////////////////////////////////////////////////////////////////////////////////////

	// Private
	private final Hashtable<Integer, ObjectFrameInfo> m_KnownFrames = new Hashtable<Integer, ObjectFrameInfo>();
	/**
	 * Frames for objects whose face ID is 0, which cannot be matched across updates; the keyed map
	 * above holds one frame per non-zero face ID.
	 */
	private final LinkedList<ObjectFrameInfo> m_UnknownFrames = new LinkedList<ObjectFrameInfo>();
	/**
	 * Pool of released infos; getObjectFrameInfo pops from it before allocating a new one.
	 */
	private final Stack<ObjectFrameInfo> m_UnusedFrames = new Stack<ObjectFrameInfo>();
	/**
	 * Only render, initialize and deinitialize are forwarded to the component; the other callbacks
	 * do nothing.
	 */
	private final IOpenGLViewfinder.PreviewRenderer m_PreviewRenderer = new IOpenGLViewfinder.PreviewRenderer() {
		@Override
		public void onRender(DrawingContext drawingContext, IOpenGLViewfinder.PreviewRenderingParams params) {
			GLObjectTrackingRenderer.this.onRenderPreview(drawingContext, params);
		}
		@Override
		public void onPreRender(DrawingContext drawingContext, IOpenGLViewfinder.PreviewRenderingParams params) {}
		@Override
		public void onPostRender(DrawingContext drawingContext, IOpenGLViewfinder.PreviewRenderingParams params) {}
		@Override
		public void onInitialize(IOpenGLViewfinder.PreviewRenderingParams params) {
			GLObjectTrackingRenderer.this.onInitializePreviewRenderer();
		}
		@Override
		public void onEglContextDestroyed(IOpenGLViewfinder.PreviewRenderingParams params) {}
		@Override
		public void onEglContextCreated(IOpenGLViewfinder.PreviewRenderingParams params) {}
		@Override
		public void onDeinitialize(IOpenGLViewfinder.PreviewRenderingParams params) {
			GLObjectTrackingRenderer.this.onDeinitializePreviewRenderer();
		}
	};
	private IObjectTracker m_ObjectTracker;
	/**
	 * Valid only while the renderer is registered with the viewfinder; tracker updates are dropped
	 * while it is invalid.
	 */
	CloseableHandle m_PreviewRendererHandle;
	/**
	 * Written from property callbacks and read during rendering, hence volatile.
	 */
	volatile ObjectTrackingInfo m_FocusedObject;
	volatile boolean m_HasStableFace;
	private IOpenGLViewfinder m_Viewfinder;


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////////////////////////

	GLObjectTrackingRenderer(HTCCamera cameraActivity) {
		super("Object-Tracking Renderer (OpenGL)", false, cameraActivity);
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Private Methods
	///////////////////////////////////////////////////////////////////////////////////////////////

	final void clearDetectedObjects() {
		// Returns every frame to the pool and drops focus; face frames stay attached to the pooled
		// infos for reuse.
		synchronized (m_KnownFrames) {
			for (ObjectFrameInfo frameInfo : m_KnownFrames.values())
				releaseObjectFrameInfo(frameInfo);
			m_KnownFrames.clear();
		}
		synchronized (m_UnknownFrames) {
			for (int i = m_UnknownFrames.size() - 1; i >= 0; --i)
				releaseObjectFrameInfo(m_UnknownFrames.get(i));
			m_UnknownFrames.clear();
		}
		m_FocusedObject = null;
	}


	private void drawObject(DrawingContext drawingContext, IOpenGLViewfinder.PreviewRenderingParams params, ObjectFrameInfo frameInfo) {
		// create drawable object
		FaceFrame faceFrame = frameInfo.faceFrame;
		// The FaceFrame is made lazily during a render pass and kept on the info for later passes.
		if (faceFrame == null) {
			faceFrame = new FaceFrame();
			frameInfo.faceFrame = faceFrame;
		}

		// update draw parameters
		if (!m_Viewfinder.convertFromRelativePreviewPosition(frameInfo.currentBounds.left, frameInfo.currentBounds.top, frameInfo.topLeftScreenPoint, 0))
			return;
		// If either corner cannot be converted to a screen point, this frame is skipped for the
		// pass.
		if (!m_Viewfinder.convertFromRelativePreviewPosition(frameInfo.currentBounds.right, frameInfo.currentBounds.bottom, frameInfo.bottomRightScreenPoint, 0))
			return;
		// Focus is an identity check between the tracker's focused object and this frame's
		// tracking info.
		faceFrame.setBounds(frameInfo.topLeftScreenPoint.x, frameInfo.topLeftScreenPoint.y, frameInfo.bottomRightScreenPoint.x, frameInfo.bottomRightScreenPoint.y)
			.setFocused(m_FocusedObject == frameInfo.objectTrackingInfo)
			.setStable(m_HasStableFace)
		;
		drawingContext.draw(faceFrame);
	}


	private ObjectFrameInfo getObjectFrameInfo() {
		// A reused info keeps its old bounds and face frame, so callers overwrite the bounds they
		// need.
		return (!m_UnusedFrames.isEmpty() ? m_UnusedFrames.pop() : new ObjectFrameInfo());
	}


	// Called to initialize component.
	@Override
	protected void initializeOverride() {
		super.initializeOverride();

		// get stable face component
		IStableFace stableFace = getComponent(IStableFace.class);

		// get object tracker component
		m_ObjectTracker = getComponent(IObjectTracker.class);

		// get viewfinder
		m_Viewfinder = getComponent(IOpenGLViewfinder.class);

		// update state of renderer
		updateRendererState();

		// get app context object reference
		HTCCamera cameraActivity = getCameraActivity();

		// subscribe events
		cameraActivity.cameraMode.addChangedCallback(new PropertyChangedListener<CameraMode>() {
			// A camera mode change can change whether the renderer should be registered.
			@Override
			public void onPropertyChanged(Property<CameraMode> property, PropertyChangedEventArgs<CameraMode> e) {
				updateRendererState();
			}
		});
		// Closing the capture UI clears frames; onRenderPreview also draws nothing while the UI is
		// closed.
		cameraActivity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
				if (!e.newValue)
					clearDetectedObjects();
			}
		});
		//  trigger - camera preview state
		this.triggers.add(new Trigger<CameraPreviewState>(cameraActivity, HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STARTED) {
			// Runs when the preview state leaves STARTED.
			@Override
			protected void onExit() {
				clearDetectedObjects();
			}
		});
		//  trigger - recording state
		this.legacyTriggers.add(new com.htc.camera.trigger.Trigger(cameraActivity.recordingState, RecordingState.Starting) {
			@Override
			protected void onEnter() {
				clearDetectedObjects();
			}
		});
		//  trigger - taking picture state
		this.legacyTriggers.add(new com.htc.camera.trigger.Trigger(cameraActivity.takingPictureState, TakingPictureState.TakingPicture) {
			@Override
			protected void onEnter() {
				clearDetectedObjects();
			}
		});
		// The tracker is optional; without it no frames are ever created.
		if (m_ObjectTracker != null) {
			m_ObjectTracker.detectedObjects.addChangedCallback(new PropertyChangedListener<List<ObjectTrackingInfo>>() {
				@Override
				public void onPropertyChanged(Property<List<ObjectTrackingInfo>> property, PropertyChangedEventArgs<List<ObjectTrackingInfo>> e) {
					// Updates are dropped while no renderer is registered; updateRendererState
					// replays the current list when it registers one.
					if (CloseableHandle.isValid(m_PreviewRendererHandle))
						onDetectedObjectsChanged(e.oldValue, e.newValue);
				}
			});
			m_ObjectTracker.focusedObject.addChangedCallback(new PropertyChangedListener<ObjectTrackingInfo>() {
				@Override
				public void onPropertyChanged(Property<ObjectTrackingInfo> property, PropertyChangedEventArgs<ObjectTrackingInfo> e) {
					// Focus is drawn by reference comparison with each frame's tracking info, so
					// the tracker's focused object is kept as is, neither cloned nor mirrored.
					m_FocusedObject = e.newValue;
				}
			});
			m_ObjectTracker.isObjectDetectionEnabled.addChangedCallback(new PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
					if (!e.newValue)
						clearDetectedObjects();
				}
			});
		}
		// Stability is applied to every drawn frame through m_HasStableFace.
		if (stableFace != null) {
			stableFace.isStableFace.addChangedCallback(new PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
					m_HasStableFace = e.newValue;
				}
			});
		}
		// Toggling 3D preview rendering registers or removes the preview renderer.
		if (m_Viewfinder != null) {
			m_Viewfinder.addPropertyChangedCallback(IOpenGLViewfinder.PROPERTY_IS_3D_PREVIEW_RENDERING, new com.htc.camera.base.PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) {
					updateRendererState();
				}
			});
		}
	}


	final RectF mirrorRect(RectF rect) {
		// Flips horizontally in relative coordinates. For example, left 0.1 and right 0.3 become
		// left 0.7 and right 0.9; top and bottom stay the same.
		return new RectF(1 - rect.right, rect.top, 1 - rect.left, rect.bottom);
	}


	/**
	 * Releases the GL face frames in all three collections but keeps the infos, so drawObject
	 * recreates frames on the next render.
	 */
	final void onDeinitializePreviewRenderer() {
		synchronized (m_KnownFrames) {
			ObjectFrameInfo frameInfo;
			for (Enumeration<ObjectFrameInfo> e = m_KnownFrames.elements(); e.hasMoreElements();) {
				frameInfo = e.nextElement();
				frameInfo.faceFrame = EglObject.release(frameInfo.faceFrame);
			}
		}
		synchronized (m_UnknownFrames) {
			for (ObjectFrameInfo frameInfo : m_UnknownFrames)
				frameInfo.faceFrame = EglObject.release(frameInfo.faceFrame);
		}
		synchronized (m_UnusedFrames) {
			for (ObjectFrameInfo frameInfo : m_UnusedFrames)
				frameInfo.faceFrame = EglObject.release(frameInfo.faceFrame);
		}
	}


	final void onDetectedObjectsChanged(List<ObjectTrackingInfo> oldObjects, List<ObjectTrackingInfo> newObjects) {
		// release old unknown objects
		synchronized (m_UnknownFrames) {
			// Unkeyed frames are always rebuilt from scratch, so the old ones go back to the pool
			// first.
			for (int i = m_UnknownFrames.size() - 1; i >= 0; --i)
				releaseObjectFrameInfo(m_UnknownFrames.get(i));
			m_UnknownFrames.clear();
		}

		// update detected objects
		if (newObjects == null || newObjects.size() == 0)
			clearDetectedObjects();
		else {
			// clone object list
			ObjectTrackingInfo[] detectedObjects = new ObjectTrackingInfo[newObjects.size()];
			// Copies the list so later work does not depend on the tracker's list.
			newObjects.toArray(detectedObjects);
			// Keeps the tracker's originals so frames still hold them for the focus identity check
			// after mirroring.
			final ObjectTrackingInfo[] trackerObjects = detectedObjects.clone();
			// Front-camera bounds are mirrored for drawing; each object is cloned first so the
			// tracker's own objects keep their bounds.
			if (getCameraType().isFrontCamera()) {
				for (int i = detectedObjects.length - 1; i >= 0; --i) {
					ObjectTrackingInfo objectInfo = (ObjectTrackingInfo) detectedObjects[i].clone();
					objectInfo.bounds = mirrorRect(detectedObjects[i].bounds);
					detectedObjects[i] = objectInfo;
				}
			}

			// update object info
			synchronized (m_KnownFrames) {
				HashSet<Integer> knownObjectIDs = new HashSet<Integer>();
				for (int i = detectedObjects.length - 1; i >= 0; --i) {
					// check object ID
					final ObjectTrackingInfo detectedObject = detectedObjects[i];
					// Non-zero IDs are matched to existing frames; knownObjectIDs collects the
					// ones seen in this update.
					if (detectedObject.faceID != 0) {
						// get object frame info
						ObjectFrameInfo frameInfo = m_KnownFrames.get(detectedObject.faceID);
						// A new ID starts with current bounds equal to the reported ones, so it
						// appears without easing. An existing ID keeps its current bounds and only
						// gets a new target. If two objects share an ID, the one with the lower
						// index is processed last and wins.
						if (frameInfo == null) {
							frameInfo = getObjectFrameInfo();
							frameInfo.currentBounds.set(detectedObject.bounds);
							m_KnownFrames.put(detectedObject.faceID, frameInfo);
						}
						frameInfo.objectTrackingInfo = trackerObjects[i];
						frameInfo.actualBounds.set(detectedObject.bounds);
						knownObjectIDs.add(detectedObject.faceID);
					} else {
						// Lock order here is m_KnownFrames, then m_UnknownFrames, then
						// m_UnusedFrames inside releaseObjectFrameInfo.
						synchronized (m_UnknownFrames) {
							ObjectFrameInfo frameInfo = getObjectFrameInfo();
							frameInfo.objectTrackingInfo = trackerObjects[i];
							frameInfo.currentBounds.set(detectedObject.bounds);
							frameInfo.actualBounds.set(detectedObject.bounds);
							m_UnknownFrames.add(frameInfo);
						}
					}
				}
				// Keys are copied to an array so entries can be removed while looping; IDs missing
				// from this update go back to the pool.
				for (Object objectID : m_KnownFrames.keySet().toArray()) {
					if (!knownObjectIDs.contains(objectID)) {
						ObjectFrameInfo frameInfo = m_KnownFrames.get(objectID);
						m_KnownFrames.remove(objectID);
						releaseObjectFrameInfo(frameInfo);
					}
				}
			}
		}
	}


	final void onInitializePreviewRenderer() {}


	/**
	 * Runs on each preview render. Frames are drawn before their bounds are eased, so each pass
	 * shows the previous step.
	 */
	final void onRenderPreview(DrawingContext drawingContext, IOpenGLViewfinder.PreviewRenderingParams params) {
		// check capture UI state
		if (!getCameraActivity().isCaptureUIOpen.getValue())
			return;

		// draw current objects - known objects
		synchronized (m_KnownFrames) {
			// The flags chain, so once one gap exceeds 0.005, every later value also moves by its
			// factor.
			if (!m_KnownFrames.isEmpty()) {
				boolean isTooHigh, isTooLow, isTooWide, isTooNarrow;
				float newCenterX, newCenterY, newWidth, newHeight;
				float oldCenterX, oldCenterY, oldWidth, oldHeight;
				float dx, dy, dw, dh;
				ObjectFrameInfo frameInfo;
				for (Enumeration<ObjectFrameInfo> e = m_KnownFrames.elements(); e.hasMoreElements();) {
					// get object frame info
					frameInfo = e.nextElement();

					// draw object object
					drawObject(drawingContext, params, frameInfo);

					// update object frame bounds; once one value moves, all following values move too
					isTooHigh = isTooLow = false;
					isTooWide = isTooNarrow = false;
					newCenterX = frameInfo.actualBounds.centerX();
					newCenterY = frameInfo.actualBounds.centerY();
					oldCenterX = frameInfo.currentBounds.centerX();
					oldCenterY = frameInfo.currentBounds.centerY();
					newWidth = frameInfo.actualBounds.width();
					newHeight = frameInfo.actualBounds.height();
					oldWidth = frameInfo.currentBounds.width();
					oldHeight = frameInfo.currentBounds.height();
					dx = newCenterX - oldCenterX;
					dy = newCenterY - oldCenterY;
					dw = newWidth - oldWidth;
					dh = newHeight - oldHeight;
					// For example, old center X 0.40 and target 0.50 give dx 0.10, which exceeds
					// 0.005, so the new center is 0.45. Center Y then also moves halfway, and
					// width and height move 30% of their gaps, even if those gaps are tiny.
					if (Math.abs(dx) > 0.005) {
						newCenterX = (float)(oldCenterX + dx * 0.5);
						isTooHigh = true;
					}
					if (isTooHigh || Math.abs(dy) > 0.005) {
						newCenterY = (float)(oldCenterY + dy * 0.5);
						isTooLow = true;
					}
					if (isTooLow || Math.abs(dw) > 0.005) {
						newWidth = (float)(oldWidth + dw * 0.3);
						isTooWide = true;
					}
					if (isTooWide || Math.abs(dh) > 0.005) {
						newHeight = (float)(oldHeight + dh * 0.3);
						isTooNarrow = true;
					}
					// Only when every gap is at most 0.005 does the frame snap exactly to the
					// target.
					if (!isTooNarrow)
						frameInfo.currentBounds.set(frameInfo.actualBounds);
					else {
						// Turns center into left/top. For example, center X 0.45 with width 0.2
						// gives left 0.35 and right 0.55.
						newCenterX -= newWidth / 2;
						newCenterY -= newHeight / 2;
						frameInfo.currentBounds.set(newCenterX, newCenterY, newCenterX + newWidth, newCenterY + newHeight);
					}
				}
			}
		}

		// draw current objects - unknown objects
		synchronized(m_UnknownFrames) {
			if (!m_UnknownFrames.isEmpty()) {
				// Unkeyed frames are drawn at their reported bounds, with no easing.
				for (int i = m_UnknownFrames.size() - 1; i >= 0; --i)
					drawObject(drawingContext, params, m_UnknownFrames.get(i));
			}
		}
	}


	/**
	 * Clearing the tracking info stops a pooled frame from matching the focused object; its bounds
	 * and face frame are left as they are.
	 */
	private void releaseObjectFrameInfo(ObjectFrameInfo frameInfo) {
		synchronized (m_UnusedFrames) {
			m_UnusedFrames.add(frameInfo);
			frameInfo.objectTrackingInfo = null;
		}
	}


	// Update state of renderer.
	final void updateRendererState() {
		// Without a viewfinder there is nothing to register with, so the renderer is never added.
		if (m_Viewfinder == null)
			return;
		if (m_Viewfinder.getProperty(IOpenGLViewfinder.PROPERTY_IS_3D_PREVIEW_RENDERING)) {
			if (!CloseableHandle.isValid(m_PreviewRendererHandle)) {
				// After registering, the tracker's current list is replayed, since updates were
				// dropped while unregistered.
				m_PreviewRendererHandle = m_Viewfinder.addPreviewRenderer(m_PreviewRenderer, 2, 0);
				if (m_ObjectTracker != null)
					onDetectedObjectsChanged(null, m_ObjectTracker.detectedObjects.getValue());
			}
		} else {
			// Turning 3D preview rendering off empties all frames and closes the handle, after
			// which tracker updates are dropped.
			clearDetectedObjects();
			m_PreviewRendererHandle = CloseableHandle.close(m_PreviewRendererHandle);
		}
	}
}
