/*
 * Draws rectangles around detected faces on the camera preview overlay and eases each rectangle
 * toward its latest detected position across redraws. Detection results arrive through the object
 * tracker's property callback into onDetectedObjectsChanged. That method sorts them into frames
 * keyed by non-zero face ID, which are animated, and frames with face ID 0, which are drawn as
 * they are. The overlay's draw event then calls drawObjects, which draws each frame through
 * drawObject and steps its bounds. Frame records are recycled through a pool that
 * getObjectFrameInfo takes from and releaseObjectFrameInfo returns to. The 2D path is skipped
 * while m_Use3DRendering is set, and clearObjects empties every list on preview stop, capture,
 * recording, capture UI close and detection or dual camera changes.
 */
package com.htc.camera.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.htc.camera.HTCCamera;
import com.htc.camera.IObjectTracker;
import com.htc.camera.IStableFace;
import com.htc.camera.LOG;
import com.htc.camera.ObjectTrackingInfo;
import com.htc.camera.ObjectTrackingInfoType;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.gl.GLLine;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.ui.CameraPreviewOverlayEventArgs;
import com.htc.camera.ui.DrawCameraPreviewOverlayEventArgs;
import com.htc.camera.ui.ICameraPreviewOverlay;
import com.htc.camera.ui.IOpenGLViewfinder;
import com.htc.camera.ui.IViewfinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Draw object-tracking frame to camera preview overlay.
 */
final class ObjectTrackingRenderer extends BaseUIComponent
{
    //============================================================
    // Interface
    //============================================================

    // Functions
    final void clearObjects()
    {
        // Clear focused object
        m_FocusedObject = null;

        // Invalidate preview overlay
        if (!m_Use3DRendering && m_PreviewOverlay != null)
            m_PreviewOverlay.invalidateOverlay();

        // Clear known objects
        synchronized (m_KnownFrames)
        {
            // Known frames go back to the pool before the map is cleared, so their records are
            // reused. The map lock keeps a concurrent detection update from adding entries while
            // the map is being emptied.
            for (ObjectFrameInfo objectFrame : m_KnownFrames.values())
                this.releaseObjectFrameInfo(objectFrame);
            m_KnownFrames.clear();
        }

        // Clear unknown object
        synchronized (m_UnknownFrames)
        {
            // Frames without a face ID are released the same way, under the list's own lock.
            for (int index = m_UnknownFrames.size() - 1; index >= 0; index--)
                this.releaseObjectFrameInfo(m_UnknownFrames.get(index));
            m_UnknownFrames.clear();
        }
    }

    // Override functions
    @Override
    protected void deinitializeOverride()
    {
        // Do standard deinitialization
        m_FaceFramePaint = null;
        // The paint is dropped before base deinitialization and is only recreated by
        // initializeOverride.
        super.deinitializeOverride();
    }

    /**
     * Read in drawObjects to suppress these frames while dual camera mode is enabled, and watched
     * in initializeOverride to clear frames when that mode toggles.
     */
    private IDualCameraController m_DualCameraController;
    // Draw object on specific canvas
    private void drawObject(CameraPreviewOverlayEventArgs eventArgs, ObjectFrameInfo objectFrame)
    {
        // Check frame bounds
        RectF frameBounds = objectFrame.currentBounds; RectF rect = new RectF(); Point point = new Point();
        // Both corners are converted from relative preview coordinates to overlay pixels, and if
        // either conversion fails the frame is skipped. The rect uses currentBounds, the animated
        // position, not actualBounds.
        if (!m_Viewfinder.convertFromRelativePreviewPosition(frameBounds.left, frameBounds.top, point, 1))
            return;
        rect.left = point.x; rect.top = point.y;
        if (m_Viewfinder.convertFromRelativePreviewPosition(frameBounds.right, frameBounds.bottom, point, 1))
        {
            rect.right = point.x; rect.bottom = point.y;
        }
        else return;

        // Draw object tracking info
        boolean isFocusedObject;
        // Only Face entries are drawn; every other tracking type reaches default and leaves the
        // canvas untouched.
        switch (objectFrame.objectTrackingInfo.type)
        {
        // Drawing a face casts the event args to DrawCameraPreviewOverlayEventArgs, so callers
        // must pass that subtype; the overlay handler in initializeOverride does.
        case Face:
            // Check whether it's a focused object
            ObjectTrackingInfo focusedObject = m_FocusedObject;
            // Focus is matched by face ID. The stable-face flag is not per face: when set, its
            // color replaces the focused or unfocused color on every face drawn.
            if (focusedObject != null && ObjectTrackingInfoType.Face == focusedObject.type)
            {
                // Face ID 0 is the value that onDetectedObjectsChanged files as an unknown frame,
                // so it never counts as focused. Example: a focused ID of 5 and a frame ID of 5
                // give opaque white, while a frame ID of 7 gets the 0xCC alpha.
                if ((focusedObject.faceID != 0) && (focusedObject.faceID == objectFrame.objectTrackingInfo.faceID))
                    isFocusedObject = true;
                else
                    isFocusedObject = false;
            }
            else isFocusedObject = false;

            // Choose frame color
            if (!isFocusedObject)
                m_FaceFramePaint.setColor(0xCCFFFFFF);
            else
                m_FaceFramePaint.setColor(0xFFFFFFFF);

            // Stable face uses its own color
            if (this.m_IsFaceStable)
                m_FaceFramePaint.setColor(0xCC6BFF00);

            // Draw face frame
            ((DrawCameraPreviewOverlayEventArgs)eventArgs).canvas.drawRect(rect, m_FaceFramePaint);
            break;

        default:
            break;
        }
    }
    /**
     * Each call is one animation step. Every known frame is drawn at its current bounds and then
     * moved part of the way toward its actual bounds. While any frame is still moving, the overlay
     * is invalidated again, so the next draw continues the motion.
     */
    final void drawObjects(CameraPreviewOverlayEventArgs eventArgs)
    {
        // Check force close state and current state
        if (eventArgs.isPreviewCoverVisible
                || (m_KnownFrames.size() == 0 && m_UnknownFrames.size() == 0)
                || !this.getCameraActivity().isCaptureUIOpen.getValue().booleanValue())
            return;

        // Dual camera mode has its own face detection UI
        if (m_DualCameraController != null && m_DualCameraController.isDualCameraEnabled.getValue().booleanValue())
            return;

        // Prepare canvas clip
        Rect region = null;
        Canvas canvas;
        // Clipping happens only when the args carry a canvas. The clip bounds from before
        // narrowing are kept in region for use after drawing.
        if (eventArgs instanceof DrawCameraPreviewOverlayEventArgs)
        {
            canvas = ((DrawCameraPreviewOverlayEventArgs)eventArgs).canvas;

            // Restrict drawing to preview bounds
            region = canvas.getClipBounds();
            canvas.clipRect(eventArgs.previewBounds);
        }

        // Adjust current bounds of objects
        synchronized (m_KnownFrames)
        {
            // The map lock is held for the whole pass, so onDetectedObjectsChanged cannot replace
            // or release a frame while its bounds are being read and written.
            Iterator<ObjectFrameInfo> enumerator = m_KnownFrames.values().iterator();
            while (enumerator.hasNext())
            {
                // Draw frame
                ObjectFrameInfo objectFrameInfo = enumerator.next();
                // The frame is drawn before its bounds move, so each draw shows the position
                // computed by the previous step.
                drawObject(eventArgs, objectFrameInfo);

                // Counet-calculation
                float currentX = objectFrameInfo.actualBounds.centerX();
                float currentY = objectFrameInfo.actualBounds.centerY();
                float currentWidth = objectFrameInfo.actualBounds.width();
                float currentHeight = objectFrameInfo.actualBounds.height();

                float lastX = objectFrameInfo.currentBounds.centerX();
                float lastY = objectFrameInfo.currentBounds.centerY();
                float lastWidth = objectFrameInfo.currentBounds.width();
                float lastHeight = objectFrameInfo.currentBounds.height();

                // Deltas compare the target in actualBounds with the displayed currentBounds, in
                // the same relative units that are passed to convertFromRelativePreviewPosition.
                float deltaX = currentX - lastX;
                float deltaY = currentY - lastY;
                float deltaWidth = currentWidth - lastWidth;
                float deltaHeight = currentHeight - lastHeight;

                // Update X
                boolean completed = true;
                // The centre moves half of the remaining gap per draw. Example: lastX 0.40 with a
                // target of 0.50 gives deltaX 0.10 and a new centre of 0.45; later draws give
                // 0.475, then 0.4875, until the gap is at most 0.005.
                if (Math.abs(deltaX) > 0.005)
                {
                    completed = false;
                    currentX = (float)(lastX + deltaX * 0.5);
                }

                // Update Y
                if (!completed || Math.abs(deltaY) > 0.005)
                {
                    completed = false;
                    currentY = (float)(lastY + deltaY * 0.5);
                }

                // Update width
                if (!completed || Math.abs(deltaWidth) > 0.005)
                {
                    // Size eases more slowly, at 30 percent of the gap. Example: a width of 0.20
                    // heading for 0.30 becomes 0.23, then 0.251.
                    completed = false;
                    currentWidth = (float)(lastWidth + deltaWidth * 0.3);
                }

                // Update height
                if (!completed || Math.abs(deltaHeight) > 0.005)
                {
                    completed = false;
                    currentHeight = (float)(lastHeight + deltaHeight * 0.3);
                }

                // Set current bounds
                if (completed)
                    objectFrameInfo.currentBounds.set(objectFrameInfo.actualBounds);
                else
                {
                    // The rect is rebuilt from the stepped centre and size, which keeps it centred
                    // on the moving point while it grows or shrinks. The invalidation below drives
                    // the next step; once all four gaps are within 0.005, the rect snaps to
                    // actualBounds and no further invalidation is requested here.
                    float left, top;
                    left = currentX - currentWidth / 2;
                    top = currentY - currentHeight / 2;
                    objectFrameInfo.currentBounds.set(left, top, left + currentWidth, top + currentHeight);

                    // Invalidate preview overlay
                    if (!m_Use3DRendering && m_PreviewOverlay != null)
                        m_PreviewOverlay.invalidateOverlay();
                }

            }
        }

        // Draw unknown objects
        synchronized (m_UnknownFrames)
        {
            // Frames without a face ID are not animated, because their current and actual bounds
            // are set equal when they are created.
            for (int index = m_UnknownFrames.size() - 1; index >= 0; index--)
                drawObject(eventArgs, m_UnknownFrames.get(index));
        }

        // Clip back to previous clip bounds
        if (region != null)
        {
            ((DrawCameraPreviewOverlayEventArgs)eventArgs).canvas.clipRect(region);
        }
    }
    /**
     * A pooled record keeps the bounds it had before. Every caller overwrites objectTrackingInfo,
     * currentBounds and actualBounds before using it.
     */
    private ObjectFrameInfo getObjectFrameInfo()
    {
        return (m_UnusedFrames.size() > 0 ? m_UnusedFrames.pop() : new ObjectFrameInfo());
    }
    /**
     * The paint and component references are set before any listener is registered, because the
     * handlers below read them.
     */
    @Override
    protected void initializeOverride()
    {
        // Call super
        super.initializeOverride();

        // Create paint
        m_FaceFramePaint = new Paint();
        // Stroke style draws only the outline of each face rectangle, 3 pixels wide.
        m_FaceFramePaint.setStyle(Paint.Style.STROKE);
        m_FaceFramePaint.setStrokeWidth(3f);

        // Get StableFace component
        IStableFace stableFace = this.getUIComponent(IStableFace.class);

        // Get object tracker, view finder and camera preview overlay
        m_ObjectTracker = this.getUIComponent(IObjectTracker.class);
        // Any of these lookups may return null; the registrations below check for that and log the
        // missing interface.
        m_Viewfinder = this.getUIComponent(IViewfinder.class);
        m_PreviewOverlay = this.getComponent(ICameraPreviewOverlay.class);

        // Get dual camera controller
        m_DualCameraController = this.getUIComponent(IDualCameraController.class);

        // Start without 3D rendering when a viewfinder exists
        if (m_Viewfinder != null)
            m_Use3DRendering = false;

        // Runs once the references are known, so that a viewfinder already in 3D preview switches
        // m_Use3DRendering on before any 2D drawing.
        this.updateRendererState();

        // Post checking
        if (m_Viewfinder == null)
            LOG.E(TAG, "initializeOverride() - No IViewFinder interface");

        // Listen draw-overlay event
        if (m_PreviewOverlay != null)
        {
            // Draw requests are ignored in 3D mode, where this 2D path draws nothing.
            m_PreviewOverlay.addEventHandler(ICameraPreviewOverlay.EVENT_DRAW_OVERLAY, new EventHandler<DrawCameraPreviewOverlayEventArgs>()
            {
                @Override
                public void onEventReceived(Object sender, EventKey<DrawCameraPreviewOverlayEventArgs> key, DrawCameraPreviewOverlayEventArgs e)
                {
                    if (m_Use3DRendering)
                        return;
                    drawObjects(e);
                }
            });
        }
        else LOG.E(TAG, "initializeOverride() - No ICameraPreviewOverlay interface");

        // Get camera activity and re-invalidate preview overlay
        HTCCamera cameraActivity = this.getCameraActivity();
        // Reopening the capture UI only forces a redraw, since drawObjects draws nothing while the
        // UI is closed; closing it discards all frames.
        cameraActivity.isCaptureUIOpen.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<Boolean>()
        {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e)
            {
                if (e.newValue.booleanValue())
                {
                    if (m_PreviewOverlay != null)
                        m_PreviewOverlay.invalidateOverlay();
                }
                else
                    clearObjects();
            }
        });

        // Clear overlay after session stopped
        this.legacyTriggers.add(new Trigger(cameraActivity.isPreviewStarted, false)
        {
            // This trigger and the two after it discard all frames when the preview stops, when
            // recording is starting, and while a picture is being taken.
            @Override
            protected void onEnter()
            {
                // Clear objects
                clearObjects();
            }
        });

        // Clear overlay before recording
        this.legacyTriggers.add(new Trigger(cameraActivity.recordingState, RecordingState.Starting)
        {
            @Override
            protected void onEnter()
            {
                // Clear objects
                clearObjects();
            }
        });

        // Clear overlay before taking picture
        this.legacyTriggers.add(new Trigger(cameraActivity.takingPictureState, TakingPictureState.TakingPicture){
            @Override
            protected void onEnter()
            {
                // Clear objects
                clearObjects();
            }
        });

        // Set changed listener to object tracker and focused object
        if (m_ObjectTracker != null)
        {
            // On detected objects changed
            m_ObjectTracker.detectedObjects.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<List<ObjectTrackingInfo>>()
            {
                @Override
                public void onPropertyChanged(Property<List<ObjectTrackingInfo>> property, PropertyChangedEventArgs<List<ObjectTrackingInfo>> e)
                {
                    // Updates that arrive in 3D mode are dropped. When 3D mode ends,
                    // updateRendererState replays the tracker's current list, so the overlay
                    // catches up with the latest detection.
                    if (m_Use3DRendering)
                        return;
                    onDetectedObjectsChanged(e.oldValue, e.newValue);
                }
            });

            // On focused object changed
            m_ObjectTracker.focusedObject.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<ObjectTrackingInfo>()
            {
                @Override
                public void onPropertyChanged(Property<ObjectTrackingInfo> property, PropertyChangedEventArgs<ObjectTrackingInfo> e)
                {
                    // The focused object is stored even in 3D mode, so it is current when 2D
                    // drawing resumes; only the redraw is skipped.
                    m_FocusedObject = e.newValue;

                    // Invalidate preview overlay
                    if (!m_Use3DRendering && m_PreviewOverlay != null)
                        m_PreviewOverlay.invalidateOverlay();
                }
            });

            // Clear objects after object detection disabled or disabling
            this.legacyTriggers.add(new Trigger(m_ObjectTracker.isObjectDetectionEnabled, false)
            {
                @Override
                protected void onEnter()
                {
                    // Disabling detection empties every frame list, so no stale boxes remain.
                    clearObjects();
                }
            });

        }
        else LOG.E(TAG, "initializeOverride() - No IObjectTracker interface");

        // Track face stability
        if (null != stableFace)
        {
            stableFace.isStableFace.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<Boolean>() {

                @Override
                public void onPropertyChanged(Property<Boolean> property,
                                              PropertyChangedEventArgs<Boolean> e) {

                    // One flag covers all faces, so a change in stability recolors every drawn
                    // face frame on the next redraw.
                    m_IsFaceStable = e.newValue.booleanValue();
                    // Invalidate preview overlay
                    if (!m_Use3DRendering && m_PreviewOverlay != null)
                        m_PreviewOverlay.invalidateOverlay();

                    LOG.W(TAG, "initializeOverride() -isStableFace:"+e.newValue);
                }
            });
        }
        else LOG.E(TAG, "initializeOverride() - No IStableFace interface");

        // Listen is-3D-rendering property changed
        if (m_Viewfinder instanceof IOpenGLViewfinder)
        {
            // Only a GL viewfinder has the 3D-preview property; each change to it decides again
            // which rendering path is active.
            m_Viewfinder.addPropertyChangedCallback(IOpenGLViewfinder.PROPERTY_IS_3D_PREVIEW_RENDERING, new PropertyChangedListener<Boolean>()
            {
                @SuppressWarnings("unused")
                @Override
                public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e)
                {
                    updateRendererState();
                }
            });
        }

        // Clear objects when dual camera state changes
        if (m_DualCameraController != null)
        {
            m_DualCameraController.isDualCameraEnabled.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<Boolean>()
            {
                @Override
                public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e)
                {
                    // Any change of dual camera state, in either direction, discards all frames.
                    clearObjects();
                }
            });
        }
    }

    //============================================================
    // Implementation
    //============================================================

    // Constructor
    @SuppressWarnings("unused")
    ObjectTrackingRenderer(HTCCamera cameraActivity)
    {
        // Call super
        super("Object-Tracking Renderer", false, cameraActivity, 0);

        // Disable UI rotation handling
        this.disableFakeUIRotation();
        this.disableUIRotationChangeNotification();
    }

    // Flip rect
    final RectF mirrorRect(RectF srcRect)
    {
        // Mirrors horizontally around a width of 1 and swaps left and right, so the rect stays
        // ordered. Example: left 0.1 and right 0.3 become left 0.7 and right 0.9, while top and
        // bottom are unchanged.
        return new RectF(1f - srcRect.right, srcRect.top, 1f - srcRect.left, srcRect.bottom);
    }

    // Called after detected objects changed
    final void onDetectedObjectsChanged(List<ObjectTrackingInfo> oldObjectTrackingInfo, List<ObjectTrackingInfo> newObjectTrackingInfo)
    {
        // Clear unknown object
        synchronized (m_UnknownFrames)
        {
            // Frames without a face ID carry no identity from one update to the next, so all of
            // them are rebuilt from each new list.
            for (int index = m_UnknownFrames.size() - 1; index >= 0; index--)
                this.releaseObjectFrameInfo(m_UnknownFrames.get(index));
            m_UnknownFrames.clear();
        }

        // Check detected objects
        if (newObjectTrackingInfo == null || newObjectTrackingInfo.size() == 0)
        {
            // A null or empty list means nothing is detected, so every known frame goes back to
            // the pool.
            synchronized (m_KnownFrames)
            {
                for (ObjectFrameInfo objectFrame : m_KnownFrames.values())
                    this.releaseObjectFrameInfo(objectFrame);
                m_KnownFrames.clear();
            }
        }
        else
        {
            // Flip object's bounds by front camera
            ObjectTrackingInfo[] objectTrackingInfos = new ObjectTrackingInfo[newObjectTrackingInfo.size()];
            // Copying to an array lets front-camera entries be replaced without changing the list
            // held by the tracker's property.
            newObjectTrackingInfo.toArray(objectTrackingInfos);
            if (this.getCameraType().isFrontCamera())
            {
                for (int index = objectTrackingInfos.length - 1; index >= 0; index--)
                {
                    // The new bounds are assigned to a clone, so the tracker's own
                    // ObjectTrackingInfo instances keep their original bounds reference.
                    ObjectTrackingInfo objectTrackingInfo = (ObjectTrackingInfo)objectTrackingInfos[index].clone();
                    objectTrackingInfo.bounds = this.mirrorRect(objectTrackingInfos[index].bounds);
                    objectTrackingInfos[index] = objectTrackingInfo;
                }
            }

            synchronized (m_KnownFrames)
            {
                // Update bounds of known objects and add new known objects
                HashSet<Integer> updatedIDs = new HashSet<Integer>();
                // A face ID that is new gets a pooled frame that starts at its detected bounds,
                // with no animation. An existing ID only gets a new target in actualBounds, which
                // drawObjects then eases toward, and its stored objectTrackingInfo is not
                // replaced. If one ID appears twice, the lower index is processed last and sets
                // the final target.
                for (int index = objectTrackingInfos.length - 1; index >= 0; index--)
                {
                    // Get object
                    ObjectTrackingInfo objectTrackingInfo = objectTrackingInfos[index];
                    if (objectTrackingInfo.faceID != 0)
                    {
                        // Find or update
                        ObjectFrameInfo objectFrameInfo = m_KnownFrames.get(objectTrackingInfo.faceID);
                        if (objectFrameInfo == null)
                        {
                            objectFrameInfo = this.getObjectFrameInfo();
                            objectFrameInfo.objectTrackingInfo = objectTrackingInfo;
                            objectFrameInfo.currentBounds.set(objectTrackingInfo.bounds);
                            m_KnownFrames.put(objectTrackingInfo.faceID, objectFrameInfo);
                        }
                        objectFrameInfo.actualBounds.set(objectTrackingInfo.bounds);
                        updatedIDs.add(objectTrackingInfo.faceID);
                    }
                    else // Add unknown objects
                    {
                        // The list lock is nested inside the map lock here. No code in this class
                        // takes the map lock while holding the list lock.
                        synchronized (m_UnknownFrames)
                        {
                            ObjectFrameInfo objectFrameInfo = this.getObjectFrameInfo();
                            objectFrameInfo.objectTrackingInfo = objectTrackingInfo;
                            objectFrameInfo.currentBounds.set(objectTrackingInfo.bounds);
                            objectFrameInfo.actualBounds.set(objectTrackingInfo.bounds);
                            m_UnknownFrames.add(objectFrameInfo);
                        }
                    }
                }

                // Find removed object(s)
                for (Object key : m_KnownFrames.keySet().toArray())
                {
                    if (!updatedIDs.contains(key))
                    {
                        ObjectFrameInfo frameInfo = m_KnownFrames.get(key);
                        m_KnownFrames.remove(key);
                        this.releaseObjectFrameInfo(frameInfo);
                    }
                }
            }
        }

        // Invalidate preview overlay
        if (!m_Use3DRendering && m_PreviewOverlay != null)
            m_PreviewOverlay.invalidateOverlay();
    }

    // Release object frame info
    private void releaseObjectFrameInfo(ObjectFrameInfo objectFrameInfo)
    {
        // Clear frame info
        objectFrameInfo.objectTrackingInfo = null;

        // Release face frame line
        if (objectFrameInfo.faceFrameLine != null)
        {
            // A GL line is handed back on the rendering thread through queueRenderingEvent. It is
            // pushed to m_FaceFrameLinePool only if m_Is3DRenderingEnabled is true when that event
            // runs; otherwise the reference is simply dropped.
            final GLLine glFrameLine = objectFrameInfo.faceFrameLine;
            if (m_Use3DRendering && (m_Viewfinder instanceof IOpenGLViewfinder))
            {
                IOpenGLViewfinder glViewfinder = (IOpenGLViewfinder)m_Viewfinder;
                glViewfinder.queueRenderingEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (m_Is3DRenderingEnabled)
                            m_FaceFrameLinePool.push(glFrameLine);
                    }
                });
            }
            // The record is detached from its line in either case before it returns to the pool.
            objectFrameInfo.faceFrameLine = null;
        }

        // Release object frame info to pool
        m_UnusedFrames.push(objectFrameInfo);
    }

    // Update renderer state
    final void updateRendererState()
    {
        // Update field according to 3D preview rendering
        if (m_PreviewOverlay != null)
        {
            // Check 3D rendering
            if (m_Viewfinder instanceof IOpenGLViewfinder && m_Viewfinder.getProperty(IOpenGLViewfinder.PROPERTY_IS_3D_PREVIEW_RENDERING))
            {
                // Frames are cleared while m_Use3DRendering is still false, so
                // releaseObjectFrameInfo queues no rendering events. Only then is the flag set and
                // the overlay invalidated.
                if (!m_Use3DRendering)
                {
                    // Use 3D rendering
                    this.clearObjects();
                    m_Use3DRendering = true;

                    // Invalidate preview overlay to refresh buffer
                    if (m_PreviewOverlay != null)
                        m_PreviewOverlay.invalidateOverlay();
                }
            }
            else
            {
                // Don't use 3D rendering
                if (m_Use3DRendering)
                {
                    // Leaving 3D mode rebuilds the frames from the tracker's current list, with
                    // null as the old list, because detection updates were ignored while 3D mode
                    // was on.
                    m_Use3DRendering = false;
                    if (m_ObjectTracker != null)
                        this.onDetectedObjectsChanged(null, m_ObjectTracker.detectedObjects.getValue());
                }
            }
        }
    }


    //============================================================
    // Private class
    //============================================================
    private static final class ObjectFrameInfo
    {
        //============================================================
        // Fields
        //============================================================

        // Variables
        public final RectF actualBounds = new RectF();
        /**
         * actualBounds holds the latest detected position and currentBounds the drawn one, which
         * trails it during animation. Both are final and are reused when the record is recycled.
         */
        public final RectF currentBounds = new RectF();
        public volatile ObjectTrackingInfo objectTrackingInfo;
        /**
         * Holds a GL line only for 3D rendering; releaseObjectFrameInfo clears it and may return
         * the line to m_FaceFrameLinePool.
         */
        public volatile GLLine faceFrameLine;
    }


    //============================================================
    // Fields
    //============================================================

    // Variables
    private IObjectTracker m_ObjectTracker;
    private IViewfinder m_Viewfinder;
    ICameraPreviewOverlay m_PreviewOverlay;
    /**
     * When true, the 2D path does nothing: draw requests, detection updates and overlay
     * invalidations are skipped. updateRendererState sets and clears it.
     */
    boolean m_Use3DRendering;
    private Paint m_FaceFramePaint;
    /**
     * Lines are pushed here only by rendering-thread events queued in releaseObjectFrameInfo.
     */
    final Stack<GLLine> m_FaceFrameLinePool = new Stack<GLLine>();
    /**
     * Volatile because the tracker callback writes it and drawObject reads it during drawing.
     */
    volatile ObjectTrackingInfo m_FocusedObject;
    /**
     * Keyed by non-zero face ID. Every iteration or change of the map happens under its own
     * monitor.
     */
    private final Hashtable<Integer, ObjectFrameInfo> m_KnownFrames = new Hashtable<Integer, ObjectFrameInfo>();
    /**
     * Frames for face ID 0, rebuilt on each detection update. ArrayList has no locking of its own,
     * so iteration and changes happen under its monitor.
     */
    private final ArrayList<ObjectFrameInfo> m_UnknownFrames = new ArrayList<ObjectFrameInfo>();
    /**
     * Recycled records. Stack extends Vector, so each push and pop is synchronized on its own.
     */
    private final Stack<ObjectFrameInfo> m_UnusedFrames = new Stack<ObjectFrameInfo>();

    // Whether detected face is stable
    boolean m_IsFaceStable;
    /**
     * Checked on the rendering thread before a released GL line is pooled.
     */
    boolean m_Is3DRenderingEnabled;
}
