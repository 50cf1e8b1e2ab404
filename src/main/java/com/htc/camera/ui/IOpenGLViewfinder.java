/*
 * Declares the OpenGL viewfinder contract on top of the surface-holder viewfinder. Components plug
 * in PreviewRenderer callbacks, PreviewBoundsCalculator hooks and extra output surfaces, and each
 * of these registrations returns a CloseableHandle. Renderers receive a PreviewRenderingParams
 * describing the texture, shader, geometry and sizes of the preview. Bounds calculators get their
 * input in pooled PreviewBoundsCalculationParams objects. Properties expose the preview texture
 * and the 3D rendering flag, and an event marks the first preview frame.
 */
package com.htc.camera.ui;

import android.graphics.Rect;
import android.view.Surface;

import com.htc.camera.CloseableHandle;
import com.htc.camera.Handle;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.gl.DrawingContext;
import com.htc.camera.gl.ExternalOESTexture;
import com.htc.camera.gl.Rectangle;
import com.htc.camera.gl.ShaderProgram;
import com.htc.camera.gl.Texture;
import com.htc.camera.imaging.Size;
import com.htc.camera.rotate.UIRotation;

import java.util.ArrayDeque;

public interface IOpenGLViewfinder extends ISurfaceHolderViewfinder
{
    /**
     * Receives callbacks around the preview rendering.
     */
    public static interface PreviewRenderer
    {
        /**
         * Every callback gets a PreviewRenderingParams; the three render callbacks also get the
         * DrawingContext to draw with.
         */
        void onInitialize(PreviewRenderingParams params);

        void onDeinitialize(PreviewRenderingParams params);

        void onEglContextCreated(PreviewRenderingParams params);

        void onEglContextDestroyed(PreviewRenderingParams params);

        void onPreRender(DrawingContext drawingContent, PreviewRenderingParams params);

        void onRender(DrawingContext drawingContext, PreviewRenderingParams params);

        void onPostRender(DrawingContext drawingContext, PreviewRenderingParams params);
    }

    public static class PreviewRenderingParams
    {
        /**
         * The only field with a non-default initial value; the others start as null or false until
         * filled in.
         */
        public boolean drawPreview = true;
        public Texture previewTexture;
        public ShaderProgram previewShader;
        public Rectangle previewRectangle;
        public float[] mvpMatrix;
        public Rect previewBounds;
        public Size previewSize;
        public boolean isDefaultSurface;
        public Size surfaceSize;
    }
    
    public static interface PreviewBoundsCalculator
    {
        boolean onCalculatePreviewBounds(PreviewBoundsCalculationParams params, Rect previewBounds);
    }

    /**
     * Pooled parameters for preview bounds calculation.
     */
    public static class PreviewBoundsCalculationParams
    {
        /**
         * Caps the pool at four idle instances. obtain() still allocates beyond that, so the cap
         * bounds memory held by the pool, not instances in use.
         */
        private static final int MAX_INSTANCE_COUNT = 4;
        /**
         * Shared by every thread, so each access below locks on the queue itself.
         */
        private static final ArrayDeque<PreviewBoundsCalculationParams> m_InstanceQueue = new ArrayDeque<PreviewBoundsCalculationParams>(
        		MAX_INSTANCE_COUNT);
        public boolean isDefaultPreviewSurface;
        public Size containerSize;
        public Size previewSize;
        public UIRotation rotation;

        /**
         * Private so that instances come only from obtain().
         */
        private PreviewBoundsCalculationParams()
        {
        }

        public static PreviewBoundsCalculationParams obtain(boolean isDefaultPreviewSurface, Size containerSize, Size previewSize, UIRotation rotation)
        {
        	PreviewBoundsCalculationParams instance;
            synchronized (m_InstanceQueue)
            {
                // pollLast pairs with addLast in recycle(), making the pool last-in first-out: the
                // most recently recycled instance is reused first.
                instance = m_InstanceQueue.pollLast();
            }

            // An empty pool yields null, so a fresh instance is made; it joins the pool only when
            // recycled.
            if (instance == null)
            {
                instance = new PreviewBoundsCalculationParams();
            }

            // All four fields are overwritten, so a rotation or surface flag left by recycle()
            // never reaches a new caller.
            instance.isDefaultPreviewSurface = isDefaultPreviewSurface;
            instance.containerSize = containerSize;
            instance.previewSize = previewSize;
            instance.rotation = rotation;

            return instance;
        }

        /**
         * A caller must not use an instance after recycle(), since a later obtain() may hand it to
         * another caller.
         */
        public final void recycle()
        {
            // The sizes are cleared before the instance is queued, so another thread's obtain()
            // keeps the sizes it sets. The rotation and surface flag are left as they were.
            this.containerSize = null;
            this.previewSize = null;

            synchronized (m_InstanceQueue)
            {
                // When four instances are already queued, this one is not queued and is left to
                // the garbage collector.
                if (m_InstanceQueue.size() < PreviewBoundsCalculationParams.MAX_INSTANCE_COUNT)
                {
                    m_InstanceQueue.addLast(this);
                }
            }
        }
    }

    
    // Properties
    public static final PropertyKey<ExternalOESTexture> PROPERTY_PREVIEW_TEXTURE = new PropertyKey<>("PreviewTexture", ExternalOESTexture.class, IOpenGLViewfinder.class, 2, null);
    public static final PropertyKey<Boolean> PROPERTY_IS_3D_PREVIEW_RENDERING = new PropertyKey<>("Is3DPreviewRendering", Boolean.class, IOpenGLViewfinder.class, false);

    
    // Events
    public static final EventKey<EventArgs> EVENT_FIRST_PREVIEW_FRAME_RECEIVED = new EventKey<>("FirstPreviewFrameReceived", EventArgs.class, IOpenGLViewfinder.class);
    

    // Methods
    public CloseableHandle setPreviewSourceRect(float left, float top, float right, float bottom, int flags);
    public CloseableHandle setPreviewSourceRect(Handle handle, float left, float top, float right, float bottom, int flags);
    public CloseableHandle addPreviewBoundsCalculator(PreviewBoundsCalculator calculator, int flags);
    public void invalidatePreviewBounds();
    public CloseableHandle disablePreviewRendering(int flags);
    public CloseableHandle addPreviewRenderer(PreviewRenderer renderer, int priority, int flags);
    public CloseableHandle force3DPreviewRendering(int threadId);
    public void queueRenderingEvent(final Runnable e);
    /** A producer starts drawing into the viewfinder's surfaces: a frame is rendered now. */
    public void notifyRenderingStart();
    /** A producer stopped drawing into the viewfinder's surfaces: a frame is rendered now. */
    public void notifyRenderingEnd();
    
    // Additional secondary preview.
    public CloseableHandle addPreviewSurface(Surface surface, int width, int height, int flags);
}
