/*
 * Declares the GL context component, which creates and switches EGL surfaces for Android Surfaces,
 * controls rendering of the default surface, and runs work on the GL thread. Most operations take
 * a request id and return a CloseableHandle. Renderers registered through
 * addDefaultSurfaceRenderer receive lifecycle and per-frame callbacks, and each callback carries a
 * RenderingParams with the MVP matrix and surface size.
 */
package com.htc.camera.gl;

import android.graphics.Rect;
import android.view.Surface;

import com.htc.camera.CloseableHandle;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;
import com.htc.camera.imaging.Size;

public interface IOpenGLContext extends IComponent
{
	static final boolean PROFILE_GL_OPERATION = LOG.DEBUG;
	/**
	 * Defaults to an empty Rect when no bounds have been set.
	 */
	static final PropertyKey<Rect> PROPERTY_DEFAULT_SURFACE_BOUNDS = new PropertyKey<Rect>("DefaultSurfaceBounds", Rect.class, IOpenGLContext.class, new Rect());

	class RenderingParams
	{
		/**
		 * Shared instance whose matrix and size are both null, so listeners must handle null
		 * fields.
		 */
		public static final RenderingParams EMPTY = new RenderingParams();

		public RenderingParams()
		{
			this(null, null);
		}

		/**
		 * Stores the given array reference as it is, so later changes the caller makes to the
		 * array show through mvpMatrix.
		 */
		public RenderingParams(Size size, float[] matrix)
		{
			this.mvpMatrix = matrix;
			this.surfaceSize = size;
		}

		public float[] mvpMatrix;
		public Size surfaceSize;
	}

	void calculateMvpMatrix(int width, int height, float[] outMatrix);

	CloseableHandle createEglSurface(Surface surface, int requestId, int offsetX, int offsetY);

	CloseableHandle switchToEglSurface(Handle surfaceHandle, int requestId);

	boolean isGLThread();

	CloseableHandle setDefaultSurfaceRenderingRate(float minHz, float maxHz, int requestId);

	CloseableHandle requestRenderingDefaultSurface(int requestId);

	void requestRendering();

	CloseableHandle suspendRenderingDefaultSurface(int requestId);

	boolean runInGLThread(Runnable runnable, int requestId);

	CloseableHandle addDefaultSurfaceRenderer(GLRenderListener listener, int requestId);

	/**
	 * Task for the GL thread; run() passes no drawing context, since it runs outside a frame.
	 */
	abstract class GLRunnable implements Runnable
	{
		public abstract void run(DrawingContext drawingContext);

		@Override
		public void run()
		{
			// Implementations of run(DrawingContext) must accept null, because a plain Runnable
			// call arrives here.
			run(null);
		}
	}

	interface GLRenderListener
	{
		void onInitialize(RenderingParams renderingParams);

		void onDeinitialize(RenderingParams renderingParams);

		void onEglContextCreated(RenderingParams renderingParams);

		void onEglContextDestroyed(RenderingParams renderingParams);

		void onRender(RenderingParams renderingParams);
	}
}
