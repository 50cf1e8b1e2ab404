/*
 * Owns one EGL display, config and OpenGL ES 2 context on a dedicated GL worker thread and runs a
 * timed render loop that draws registered renderers onto the SurfaceView's surface. Other threads
 * reach the GL thread through runInGLThread, which runs work inline, posts it, or queues it until
 * the thread's handler exists; SurfaceHolder callbacks block until the GL thread has rebuilt or
 * torn down the default EGL surface. Requests, renderers, rate limits, suspensions and extra EGL
 * surfaces are closeable handles held in lists, and closing one undoes it on the GL thread. The
 * context and default EGL surface are created lazily when rendering starts.
 */
package com.htc.camera.gl;

import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.htc.camera.CloseableHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.HandleList;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.WorkerThread;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.CameraComponent;
import com.htc.camera.debug.ThreadMonitor;
import com.htc.camera.imaging.Size;

import java.util.LinkedList;
import java.util.Locale;

class OpenGLContext extends
		CameraComponent implements
		IOpenGLContext
{
	//********************************************************************************
	// Constants
	//********************************************************************************
	private static final boolean CHECK_RENDERING_INTERVAL = LOG.DEBUG;
	/**
	 * Attributes for eglChooseConfig: 2-sample multisampling, a 16-bit depth buffer, no stencil, 8
	 * bits per RGBA channel and an OpenGL ES 2 renderable config, ended by EGL_NONE.
	 */
	private static final int[] ARGB_CONFIG_ATTRS = new int[]
	{
		EGL14.EGL_SAMPLE_BUFFERS,			1,
		EGL14.EGL_SAMPLES,					2,
		EGL14.EGL_DEPTH_SIZE,				16,
		EGL14.EGL_STENCIL_SIZE,				0,
		EGL14.EGL_RED_SIZE,					8,
		EGL14.EGL_GREEN_SIZE,				8,
		EGL14.EGL_BLUE_SIZE,				8,
		EGL14.EGL_ALPHA_SIZE,				8,
		EGL14.EGL_RENDERABLE_TYPE,			EGL14.EGL_OPENGL_ES2_BIT,
		EGL14.EGL_NONE
	};
	/**
	 * Vertical field of view used to place the camera in calculateMvpMatrix; the static block sets
	 * it to π/3, which is the same 60 degrees passed to perspectiveM.
	 */
	private static final float VIEW_ANGLE_RADIANS;
	
	//********************************************************************************
	// Inner Class
	//********************************************************************************
	final class EglSurfaceHandle extends CloseableHandle
	{
		
		//********************************************************************************
		// Public Fields
		//********************************************************************************
		public EGLSurface eglSurface;
		/**
		 * Set once eglMakeCurrent or eglSwapBuffers fails on this surface; switchToEglSurface then
		 * refuses the surface, and only createDefaultEglSurface clears the mark, when it makes a
		 * new default EGL surface.
		 */
		public boolean hasError;
		/**
		 * Together with width, the size used for glViewport and RenderingParams; for a window
		 * surface it is the size the caller or SurfaceHolder reported, not one queried from EGL.
		 */
		public int height;
		/**
		 * Maps pixel coordinates of this surface to clip space; filled by calculateMvpMatrix for
		 * the default surface and handed to renderers by reference through prepareRenderingParams.
		 */
		public final float[] mvpMatrix = new float[16];
		/**
		 * Window Surface this EGL surface draws into, or null for an off-screen pbuffer surface.
		 */
		public final Surface surface;
		public int width;
		
		//********************************************************************************
		// Closeable Override
		//********************************************************************************
		// Access Methods
		@Override
		protected void onClose(int flags)
		{
			// Check
			if (!isGLThread())
				throw new IllegalAccessError("Not called in GL thread");
			
			// Destroy
			destroyEglSurface(this);
			
		}//onClose(int)
		
		/* Constructor */
		public EglSurfaceHandle(Surface surface, int width, int height)
		{
			// eglSurface stays null here; the creator assigns it only after the EGL call
			// succeeded.
			super("EGLSurface");
			this.surface = surface;
			this.width = width;
			this.height = height;
		}//EglSurfaceHandle(Surface, int, int)
		
	}//class EglSurfaceHandle
	/**
	 * Worker thread that holds the EGL context current, so EGL and GL work in this class is routed
	 * to it and isGLThread compares the current thread against it.
	 */
	final class GLThread extends WorkerThread
	{
		
		/* Constructor */
		public GLThread()
		{
			super("GL thread");
		}//GLThread()
		
		//********************************************************************************
		// WorkerThread Override
		//********************************************************************************
		// Message
		@Override
		protected void handleMessage(Message msg)
		{
			// Codes this class knows are handled first, then the message still goes to the
			// WorkerThread base class.
			handleGLThreadMessage(msg);
			super.handleMessage(msg);
		}//handleMessage(Message)
		
		// Access Methods
		@Override
		protected void onEnter()
		{
			LOG.W(TAG, "*** GL thread started ***");
			super.onEnter();
			
			// Start thread monitor
			ThreadMonitor monitor = getCameraActivity().getThreadMonitor();
			// The thread monitor is optional; when the activity provides one, this thread
			// registers itself with it.
			if (monitor != null)
				monitor.startMonitorCurrentThread();
			
			// Initialize
			updateDefaultSurfaceRenderingRate();
			
			// Run pending runnables
			synchronized (m_PendingGLRunnables)
			{
				// Runnables that runInGLThread queued before the thread could take messages run
				// here directly, in submission order and ahead of any queued message, and the list
				// is cleared under the same lock.
				for (Object[] logParams : m_PendingGLRunnables)
					runInGLThreadInternal((Runnable)logParams[0], (Integer)logParams[1]);
				m_PendingGLRunnables.clear();
			}
			
		}//onEnter()
		/**
		 * destroyEglContext runs first, while still on the GL thread, so renderers get
		 * onEglContextDestroyed and every EGL surface is released before the thread ends.
		 */
		@Override
		protected void onExit()
		{
			// Destroy
			destroyEglContext();
			
			super.onExit();
			
			// Stop thread monitor
			ThreadMonitor monitor = getCameraActivity().getThreadMonitor();
			if (monitor != null)
				monitor.stopMonitorCurrentThread();
			
			LOG.W(TAG, "*** GL thread stopped ***");
			
		}//onExit()
		/**
		 * An uncaught error ends the thread the same way as a normal exit, so the EGL context is
		 * still torn down on the thread that owned it.
		 */
		@Override
		protected void onUnhandledExceptionOccurred(Throwable error)
		{
			// Destroy
			destroyEglContext();
			
			super.onUnhandledExceptionOccurred(error);
			
			// Stop thread monitor
			ThreadMonitor monitor = getCameraActivity().getThreadMonitor();
			if (monitor != null)
				monitor.stopMonitorCurrentThread();
			
			LOG.W(TAG, "*** GL thread stopped ***");
			
		}//onUnhandledExceptionOccurred(Throwable)
		
	}//class GLThread
	/**
	 * One caller's frame-rate bounds for the default surface; NaN in either field means no bound
	 * on that side. Closing posts the removal to the GL thread, so the handle may be closed from
	 * any thread.
	 */
	final class RenderingRateHandle extends CloseableHandle
	{
		
		//********************************************************************************
		// Public Fields
		//********************************************************************************
		public final float maxFps;
		public final float minFps;
		
		//********************************************************************************
		// Closeable Override
		//********************************************************************************
		// Access Methods
		@Override
		protected void onClose(int flags)
		{
			// Check
			if (!runInGLThread(new Runnable()
			{

			//********************************************************************************
			// Runnable Override
			//********************************************************************************
			// Access Methods
			@Override
			public final void run()
			{
				releaseDefaultSurfaceRenderingRate(RenderingRateHandle.this);
			}//run()
			
			}, 0))
				LOG.E(TAG, "onClose() - Fail to perform cross-thread operation");
			
		}//onClose(int)
		
		/* Constructor */
		public RenderingRateHandle(float minFps, float maxFps)
		{
			super("RenderingRate");
			this.minFps = minFps;
			this.maxFps = maxFps;
		}//RenderingRateHandle(float, float)
		
	}//class RenderingRateHandle
	/**
	 * Wraps a default-surface renderer; isInitialized tracks onInitialize and onDeinitialize,
	 * isEglStateNotified tracks onEglContextCreated and onEglContextDestroyed. A renderer can
	 * outlive several EGL contexts, so only the second flag is reset when a context is destroyed.
	 */
	final class SurfaceRendererHandle extends CloseableHandle
	{
		
		//********************************************************************************
		// Public Fields
		//********************************************************************************
		public boolean isEglStateNotified;
		public boolean isInitialized;
		public final IOpenGLContext.GLRenderListener renderer;
		
		//********************************************************************************
		// Closeable Override
		//********************************************************************************
		// Access Methods
		@Override
		protected void onClose(int flags)
		{
			// Check
			if (!runInGLThread(new Runnable()
			{

			//********************************************************************************
			// Runnable Override
			//********************************************************************************
			// Access Methods
			@Override
			public final void run()
			{
				removeDefaultSurfaceRenderer(SurfaceRendererHandle.this);
			}//run()
			
			}, 0))
				LOG.E(TAG, "onClose() - Fail to perform cross-thread operation");
			
		}//onClose(int)
		
		/* Constructor */
		public SurfaceRendererHandle(IOpenGLContext.GLRenderListener renderer)
		{
			super("SurfaceRenderer");
			this.renderer = renderer;
		}//SurfaceRendererHandle(IOpenGLContext.GLRenderListener)
		
	}//class SurfaceRendererHandle
	
	//********************************************************************************
	// Static Initializer
	//********************************************************************************
	static
	{
		VIEW_ANGLE_RADIANS = (float)(Math.PI / 3);
	}//static{}
	
	//********************************************************************************
	// Package Fields
	//********************************************************************************
	Surface m_CurrentSurface;
	/**
	 * Last format and size from surfaceChanged, kept with m_CurrentSurface so the orientation
	 * listener can replay onDefaultSurfaceChanged with the same values.
	 */
	int m_CurrentSurfaceFormat;
	final Size m_CurrentSurfaceSize = new Size();
	/**
	 * Volatile because it is written on the component thread and read by callers on any thread as
	 * well as by the GL thread itself.
	 */
	volatile GLThread m_GLThread;
	/**
	 * Suspension taken when the activity is deactivated; closed on activation or resume so the
	 * loop can start again.
	 */
	CloseableHandle m_ScreenSaveSuspendRenderingHandle;
	SurfaceView m_SurfaceView;
	/**
	 * Count of open rendering requests kept on the requesting thread, separately from the
	 * GL-thread list, to decide when the SurfaceView is shown or hidden.
	 */
	int m_RenderingDefaultSurfaceReqCount;
	
	//********************************************************************************
	// Private Fields
	//********************************************************************************
	private final LinkedList<Object[]> m_PendingGLRunnables = new LinkedList<Object[]>();
	/**
	 * False while the reported default surface is portrait or after it was destroyed;
	 * startRenderingDefaultSurface will not start the loop until it becomes true.
	 */
	private boolean m_CanUseDefaultSurface;
	private EGLConfig m_EGLConfig;
	private EGLContext m_EGLContext;
	/**
	 * Obtained from eglGetDisplay when first needed and reused across contexts until
	 * destroyEglContext terminates it and clears the field.
	 */
	private EGLDisplay m_EGLDisplay;
	/**
	 * Handle for the SurfaceView's EGL surface; made by the first surfaceChanged after a destroy,
	 * set to null when the surface is destroyed, while its eglSurface comes and goes with the
	 * context.
	 */
	private EglSurfaceHandle m_DefaultEglSurfaceHandle;
	/**
	 * Milliseconds between frames, 1000 / maxFps truncated, so 30 fps gives 33; 0 means no upper
	 * rate and each frame is posted with no delay.
	 */
	private long m_DefaultSurfaceRenderInterval;
	/**
	 * elapsedRealtime at the last frame start; 0 means no frame since the loop last stopped, which
	 * the scheduling code uses to skip interval correction.
	 */
	private long m_LastDefaultSurfaceRenderTime;
	/**
	 * System.nanoTime baseline for the FPS log; 0 until the first check after the loop starts.
	 */
	private long m_LastRenderingRateCheckTime;
	/**
	 * Frames swapped since the last rate check, reset every 2000 ms by checkRenderingRate.
	 */
	private int m_RenderingCount;
	/**
	 * Stack of EGL surfaces made current; the last entry is the one bound to the context, and
	 * popping it rebinds the entry below.
	 */
	private final HandleList<EglSurfaceHandle> m_ActiveEglSurfaceHandles = new HandleList<EglSurfaceHandle>();
	/**
	 * Renderers called on every default-surface frame, in list order.
	 */
	private final HandleList<SurfaceRendererHandle> m_DefaultSurfaceRendererHandles = new HandleList<SurfaceRendererHandle>();
	/**
	 * All active rate limits; updateDefaultSurfaceRenderingRate intersects their ranges to get the
	 * frame interval.
	 */
	private final HandleList<RenderingRateHandle> m_DefaultSurfaceRenderingRateHandles = new HandleList<RenderingRateHandle>();
	/**
	 * EGL surfaces made through the public createEglSurface, never the default one;
	 * destroyEglContext destroys and clears them all.
	 */
	private final HandleList<EglSurfaceHandle> m_EglSurfaceHandles = new HandleList<EglSurfaceHandle>();
	/**
	 * One params object reused for every renderer call; prepareRenderingParams overwrites its size
	 * and matrix, so renderers should read them only during the call.
	 */
	private final IOpenGLContext.RenderingParams m_RenderingParams = new IOpenGLContext.RenderingParams(new Size(), null);
	/**
	 * Open rendering requests as seen on the GL thread; the loop runs only while this list is
	 * non-empty.
	 */
	private final HandleList<Handle> m_RequestRenderingDefaultSurfaceHandles = new HandleList<Handle>();
	/**
	 * Open suspensions; the loop stays stopped while any exist.
	 */
	private final HandleList<Handle> m_SuspendRenderingDefaultSurfaceHandles = new HandleList<Handle>();
	
	//********************************************************************************
	// Constructor
	//********************************************************************************
	/**
	 * Create an instance of OpenGLContext.
	 * @param activity CameraActivity instance which contains this component.
	 */
	OpenGLContext(HTCCamera activity)
	{
		super("OpenGL Context Manager", true, activity);
	}//OpenGLContext(HTCCamera)
	
	//********************************************************************************
	// Private Methods
	//********************************************************************************
	final void addDefaultSurfaceRendererInternal(SurfaceRendererHandle rendererHandle)
	{
		// Log
		LOG.V(TAG, "addDefaultSurfaceRendererInternal() - Handle : ", rendererHandle);
		
		// Add to list
		m_DefaultSurfaceRendererHandles.add(rendererHandle);
		
		// Check
		if (m_EGLContext == null || m_DefaultEglSurfaceHandle.eglSurface == null)
			return;
		
		// Notify
		prepareRenderingParams(m_DefaultEglSurfaceHandle);
		// Reached only when a context and default EGL surface exist; otherwise switchToEglSurface
		// sends these two callbacks later, when the default surface next becomes current.
		rendererHandle.renderer.onInitialize(m_RenderingParams);
		rendererHandle.isInitialized = true;
		rendererHandle.renderer.onEglContextCreated(m_RenderingParams);
		rendererHandle.isEglStateNotified = true;
		
	}//addDefaultSurfaceRendererInternal(SurfaceRendererHandle)
	
	/**
	 * Pops handle off the active-surface stack. Only when it was the top entry do EGL calls
	 * follow: buffers are swapped unless flag 4 is set, then the next entry down that has an EGL
	 * surface and binds becomes current with its own viewport. Example: with stack [default, A],
	 * ending A swaps A and rebinds default; ending default while A is on top just removes default.
	 * With nothing left the context is unbound.
	 */
	final void endUseEglSurface(final EglSurfaceHandle handle, int flags)
	{
		// Check
		if (handle.eglSurface == null)
		{
			LOG.E(TAG, "endUseEglSurface() - No EGL surface");
			return;
		}
		
		// Check whether handle is the last active one
		boolean isLastActiveSurface = m_ActiveEglSurfaceHandles.isLastHandle(handle);
		
		// Remove handle
		if (!m_ActiveEglSurfaceHandles.remove(handle) || !isLastActiveSurface)
			return;
		
		// Swap buffers (flag 4 skips swapping)
		if ((flags & 4) == 0)
		{
			long swapStartTime = PROFILE_GL_OPERATION ? SystemClock.elapsedRealtime() : 0;
			if (!EGL14.eglSwapBuffers(m_EGLDisplay, handle.eglSurface))
			{
				LOG.E(TAG, "endUseEglSurface() - Fail to swap buffers");
				checkEglError("Swap buffer");
				handle.hasError = true;
			}
			if (PROFILE_GL_OPERATION)
			{
				long elapsedTime = SystemClock.elapsedRealtime() - swapStartTime;
				// Profiling warns only about EGL calls that take more than 20 ms.
				if (elapsedTime > 20)
					LOG.W(TAG, "endUseEglSurface() - Take " + elapsedTime + " ms to call eglSwapBuffers(), EGL surface : " + handle.eglSurface);
			}
		}
		
		// Restore last EGL surface (if any)
		while (!m_ActiveEglSurfaceHandles.isEmpty())
		{
			EglSurfaceHandle lastHandle = m_ActiveEglSurfaceHandles.getLast();
			if (lastHandle.eglSurface != null)
			{
				long makeCurrentStartTime = PROFILE_GL_OPERATION ? SystemClock.elapsedRealtime() : 0;
				if (EGL14.eglMakeCurrent(m_EGLDisplay, lastHandle.eglSurface, lastHandle.eglSurface, m_EGLContext))
				{
					if (PROFILE_GL_OPERATION)
					{
						long elapsedTime = SystemClock.elapsedRealtime() - makeCurrentStartTime;
						if (elapsedTime > 20)
							LOG.W(TAG, "endUseEglSurface() - Take " + elapsedTime + " ms to call eglMakeCurrent(), EGL surface : " + lastHandle.eglSurface);
					}
					setViewport(0, 0, lastHandle.width, lastHandle.height);
					return;
				}
				else
					LOG.E(TAG, "endUseEglSurface() - Fail to restore EGL surface " + lastHandle.eglSurface);
			}
			// Entries with no EGL surface, or that failed to bind, are discarded so the loop ends.
			m_ActiveEglSurfaceHandles.removeLast();
		}
		
		// Release EGL surface
		LOG.W(TAG, "endUseEglSurface() - No active EGL surfaces");
		long switchStartTime = PROFILE_GL_OPERATION ? SystemClock.elapsedRealtime() : 0;
		// With no surface left, the context is released from this thread; the next
		// switchToEglSurface binds it again.
		if (!EGL14.eglMakeCurrent(m_EGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT))
		{
			LOG.E(TAG, "endUseEglSurface() - Fail to switch to EGL_NO_SURFACE");
			checkEglError("Switch to EGL_NO_SURFACE");
		}
		if (PROFILE_GL_OPERATION)
		{
			long elapsedTime = SystemClock.elapsedRealtime() - switchStartTime;
			if (elapsedTime > 20)
				LOG.W(TAG, "endUseEglSurface() - Take " + elapsedTime + " ms to call eglMakeCurrent(), EGL surface : " + EGL14.EGL_NO_SURFACE);
		}
		
	}//endUseEglSurface(EglSurfaceHandle, int)
	
	/**
	 * Dispatcher for GL-thread messages: 10001 runs a posted runnable with its flags, 10000 draws
	 * one default-surface frame and reposts itself, 10010 logs the frame rate, 11000 and 11001 add
	 * and remove suspensions, and 12000 delivers a wrapped Message to its own target.
	 */
	private void handleGLThreadMessage(Message msg)
	{
		switch (msg.what)
		{
			// Run in GL thread
			case 10001:
				runInGLThreadInternal((Runnable)msg.obj, msg.arg1);
				break;
			
			// Render default surface
			case 10000:
				// A render message handled while the thread exits is dropped and not reposted,
				// which ends the loop.
				if (!m_GLThread.isExiting())
				{
					// Render
					long lastRenderTime = m_LastDefaultSurfaceRenderTime;
					// The start time is saved before drawing so the next delay is measured from
					// frame start to frame start.
					long renderStartTime = SystemClock.elapsedRealtime();
					m_LastDefaultSurfaceRenderTime = renderStartTime;
					renderDefaultSurface();
					long renderBeginTime = SystemClock.elapsedRealtime();
					
					// Check
					if (CHECK_RENDERING_INTERVAL)
					{
						// Check rendering start time
						if (lastRenderTime > 0 && m_DefaultSurfaceRenderInterval > 0 &&
							renderStartTime - lastRenderTime >= m_DefaultSurfaceRenderInterval + 20)
							LOG.W(TAG, "handleGLThreadMessage() - Take " + (renderStartTime - lastRenderTime) + " ms to start rendering frame, " + m_DefaultSurfaceRenderInterval + " ms expected");
						
						// Check rendering time
						if ((renderBeginTime - renderStartTime) > (m_DefaultSurfaceRenderInterval > 0 ? m_DefaultSurfaceRenderInterval : 33))
							LOG.W(TAG, "handleGLThreadMessage() - Take " + (renderBeginTime - renderStartTime) + " ms to render a frame");
					}
					
					// Post next rendering
					long nextDelay;
					// Example with interval 33: last start 1000, this start 1020, done 1025 gives
					// 25 < 33, so the delay is 33 - 5 = 28. When drawing ran late, last 1000 and
					// done 1050 gives 50 ≥ 33, so the delay is 66 - 50 = 16, aiming at the next
					// slot; neither goes below 0. The first frame after a start waits a full
					// interval.
					if (lastRenderTime > 0)
					{
						long fromLastRenderTime = renderBeginTime - lastRenderTime;
						if (fromLastRenderTime >= m_DefaultSurfaceRenderInterval)
							nextDelay = Math.max((m_DefaultSurfaceRenderInterval << 1) - fromLastRenderTime, 0);
						else
							nextDelay = Math.max(m_DefaultSurfaceRenderInterval - (renderBeginTime - renderStartTime), 0);
					}
					else
						nextDelay = m_DefaultSurfaceRenderInterval;
					m_GLThread.sendMessage(10000, nextDelay);
					
				}//if (!m_GLThread.isExiting())
				break;
			
			// Check rendering rate
			case 10010:
				checkRenderingRate();
				break;
			
			// Suspend rendering default surface
			case 11000:
				suspendRenderingDefaultSurface((CloseableHandle)msg.obj);
				break;
			
			// Resume rendering default surface
			case 11001:
				resumeRenderingDefaultSurface((CloseableHandle)msg.obj);
				break;
			
			// Handle GL message
			case 12000:
				// The wrapped message is handled synchronously here, so its target's handleMessage
				// runs on the GL thread whatever looper that handler belongs to, and the finally
				// block recycles it even if handling throws.
				Message glMsg = (Message)msg.obj;
				Handler handler = glMsg.getTarget();
				try
				{
					if (handler != null)
						handler.handleMessage(glMsg);
				}
				finally
				{
					// Flag 8 keeps the message from being recycled
					if ((msg.arg1 & 8) == 0)
						glMsg.recycle();
				}
				break;
			
		}//switch (msg.what)
		
	}//handleGLThreadMessage(Message)
	
	// Handle message
	@Override
	protected void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			// Destroy (and re-create if needed) default surface
			case 10020:
				// Hiding a visible SurfaceView makes Android destroy its surface, which reaches
				// surfaceDestroyed and tears down the EGL context; showing it again right away
				// gives a fresh surface, done only when the activity is neither paused nor idle.
				if (m_SurfaceView != null && m_SurfaceView.getVisibility() == View.VISIBLE)
				{
					boolean recreateSurface = (!getCameraActivity().isActivityPaused.getValue() && !getCameraActivity().isIdle());
					if (recreateSurface)
						LOG.W(TAG, "handleMessage() - Recreate default surface");
					else
						LOG.W(TAG, "handleMessage() - Destroy default surface");
					m_SurfaceView.setVisibility(View.INVISIBLE);
					if (recreateSurface)
						m_SurfaceView.setVisibility(View.VISIBLE);
				}
				break;
			
			default:
				super.handleMessage(msg);
				break;
		}
	}//handleMessage(Message)
	
	/**
	 * Binds the default EGL surface unless it is already on the active stack, and on each fresh
	 * bind sets a transparent clear color and a depth test passing equal or nearer depths. Returns
	 * false if binding fails, so renderDefaultSurface skips the frame; the surface stays on the
	 * stack for later frames.
	 */
	private boolean switchToDefaultEglSurface()
	{
		if (!m_ActiveEglSurfaceHandles.contains(m_DefaultEglSurfaceHandle))
		{
			if (switchToEglSurface(m_DefaultEglSurfaceHandle))
			{
				GLES20.glClearColor(0, 0, 0, 0);
				GLES20.glClearDepthf(1);
				GLES20.glEnable(GLES20.GL_DEPTH_TEST);
				GLES20.glDepthFunc(GLES20.GL_LEQUAL);
			}
			else
				return false;
		}
		return true;
	}//switchToDefaultEglSurface()
	
	/**
	 * Binds the handle's surface and pushes it on the active stack. Refused for null handles,
	 * destroyed surfaces, surfaces marked by an earlier error, or one already on the stack, so a
	 * surface is never nested twice; a failed bind marks the surface. When the default surface
	 * ends up on top, renderers missing onInitialize or onEglContextCreated get them here.
	 */
	private boolean switchToEglSurface(EglSurfaceHandle handle)
	{
		// Check
		if (handle == null)
			return false;
		
		// Get EGL surface
		EGLSurface eglSurface = handle.eglSurface;
		if (eglSurface == null)
		{
			LOG.E(TAG, "switchToEglSurface() - No EGL surface");
			return false;
		}
		
		// Check if EGL surface has error
		if (handle.hasError)
		{
			LOG.E(TAG, "switchToEglSurface() - There were some errors occurred before, ignore this EGL surface");
			return false;
		}
		
		// Check if EGL surface is active
		if (m_ActiveEglSurfaceHandles.contains(handle))
		{
			LOG.E(TAG, "switchToEglSurface() - EGL surface is already in use");
			return false;
		}
		
		// Switch to EGL surface
		long switchStartTime = PROFILE_GL_OPERATION ? SystemClock.elapsedRealtime() : 0;
		if (!EGL14.eglMakeCurrent(m_EGLDisplay, eglSurface, eglSurface, m_EGLContext))
		{
			LOG.E(TAG, "switchToEglSurface() - Fail to switch EGL surface");
			checkEglError("Switch surface");
			handle.hasError = true;
			return false;
		}
		if (PROFILE_GL_OPERATION)
		{
			long elapsedTime = SystemClock.elapsedRealtime() - switchStartTime;
			if (elapsedTime > 20)
				LOG.W(TAG, "switchToEglSurface() - Take " + elapsedTime + " ms to call eglMakeCurrent(), EGL surface : " + eglSurface);
		}
		// Pushed only after eglMakeCurrent succeeded, so the top of the stack matches what is
		// bound.
		m_ActiveEglSurfaceHandles.addLast(handle);
		setViewport(0, 0, handle.width, handle.height);
		
		// Check if renderer is initialized
		if (m_ActiveEglSurfaceHandles.isLastHandle(m_DefaultEglSurfaceHandle))
		{
			prepareRenderingParams(m_DefaultEglSurfaceHandle);
			for (int i = m_DefaultSurfaceRendererHandles.size() - 1; i >= 0; i--)
			{
				SurfaceRendererHandle rendererHandle = m_DefaultSurfaceRendererHandles.get(i);
				if (!rendererHandle.isInitialized)
				{
					rendererHandle.renderer.onInitialize(m_RenderingParams);
					rendererHandle.isInitialized = true;
				}
				if (!rendererHandle.isEglStateNotified)
				{
					rendererHandle.renderer.onEglContextCreated(m_RenderingParams);
					rendererHandle.isEglStateNotified = true;
				}
			}
		}
		return true;
	}//switchToEglSurface(EglSurfaceHandle)
	
	/**
	 * Intersects rate ranges from the last handle to the first, ignoring NaN bounds. Example: list
	 * [(10, 30), (24, 60)] starts at (0, ∞), becomes (24, 60), then (24, 30), giving 1000/30 = 33
	 * ms. If a handle would empty the range, as (10, 20) after (24, 60), the loop stops and keeps
	 * (24, 60). With no handles the cap is 30 fps; only maxFps sets the interval, and an infinite
	 * one gives 0.
	 */
	private void updateDefaultSurfaceRenderingRate()
	{		
		// Calculate frame rate
		float minFps = 0;
		float maxFps;
		if (!m_DefaultSurfaceRenderingRateHandles.isEmpty())
		{
			maxFps = Float.POSITIVE_INFINITY;
			for (int i = m_DefaultSurfaceRenderingRateHandles.size() - 1; i >= 0; i--)
			{
				// Get rendering rate
				RenderingRateHandle handle = m_DefaultSurfaceRenderingRateHandles.get(i);
				
				// Calculate minimum FPS
				float newMinFps = minFps;
				if (!Float.isNaN(handle.minFps) && handle.minFps > minFps)
					newMinFps = handle.minFps;
				
				// Calculate maximum FPS
				float newMaxFps = maxFps;
				if (!Float.isNaN(handle.maxFps) && handle.maxFps < maxFps)
					newMaxFps = handle.maxFps;
				
				// Check range
				if (newMinFps <= newMaxFps)
				{
					minFps = newMinFps;
					maxFps = newMaxFps;
					continue;
				}
				
				// No common FPS, keep previous range
				LOG.W(TAG, "updateDefaultSurfaceRenderingRate() - No common FPS range");
				break;
				
			}//for (int i = m_DefaultSurfaceRenderingRateHandles.size() - 1; i >= 0; i--)
		}
		else
			maxFps = 30;
		
		// Calculate render interval
		if (!Float.isInfinite(maxFps))
			m_DefaultSurfaceRenderInterval = (long)(1000 / maxFps);
		else
			m_DefaultSurfaceRenderInterval = 0;
		LOG.V(TAG, String.format(Locale.US, "updateDefaultSurfaceRenderingRate() - FPS range : (%.2f, %.2f)", minFps, maxFps));
		
		// Schedule next rendering
		if (m_GLThread != null && m_GLThread.hasMessages(10000) && m_LastDefaultSurfaceRenderTime > 0)
		{
			// When a frame is already scheduled, message 10000 is sent with a delay measured from
			// the last frame start: an interval of 50 with 20 ms elapsed gives 30.
			long nextDelay = m_DefaultSurfaceRenderInterval - (SystemClock.elapsedRealtime() - m_LastDefaultSurfaceRenderTime);
			m_GLThread.sendMessage(10000, nextDelay, true);
		}
		
	}//updateDefaultSurfaceRenderingRate()
	
	//********************************************************************************
	// Package Methods
	//********************************************************************************
	//==================== Public Methods =========================
	
	// Add default surface render
	@Override
	public CloseableHandle addDefaultSurfaceRenderer(final IOpenGLContext.GLRenderListener renderer, int flags)
	{
		// Check
		if (renderer == null)
		{
			LOG.E(TAG, "addDefaultSurfaceRenderer() - No renderer");
			return null;
		}
		
		// Create handle
		final SurfaceRendererHandle rendererHandle = new SurfaceRendererHandle(renderer);
		// The handle is returned before the GL thread has necessarily registered the renderer; its
		// callbacks arrive later on the GL thread.
		LOG.V(TAG, "addDefaultSurfaceRenderer() - Handle : ", rendererHandle);
		
		// Add in GL thread
		if (!isGLThread())
		{
			if (!runInGLThread(new Runnable()
			{

			//********************************************************************************
			// Runnable Override
			//********************************************************************************
			// Access Methods
			@Override
			public final void run()
			{
				addDefaultSurfaceRendererInternal(rendererHandle);
			}//run()
			
			}, 0))
				LOG.E(TAG, "addDefaultSurfaceRenderer() - Fail to perform cross-thread operation");
		}
		else
			addDefaultSurfaceRendererInternal(rendererHandle);
		return rendererHandle;
	}//addDefaultSurfaceRenderer(IOpenGLContext.GLRenderListener, int)
	
	// Check methods
	@Override
	public boolean isGLThread()
	{
		// True only on the GL worker thread, and false for every thread before that thread is
		// created.
		return (Thread.currentThread() == m_GLThread);
	}//isGLThread()
	
	// Calculate MVP matrix
	@Override
	public void calculateMvpMatrix(int width, int height, float[] mvpMatrix)
	{
		// Initialize
		float[] mProjectionMatrix = new float[16];
		// Places the camera so that, with a 60-degree vertical field of view, a plane as tall as
		// the surface in pixels exactly fills the view: distance = height / (2·tan 30°), so 1080
		// gives about 935. Pixel units then map one to one onto the screen at z = 0.
		float[] mViewMatrix = new float[16];
		
		// Get view distance
		float viewDistance = (float)(height / (2.0 * Math.tan(VIEW_ANGLE_RADIANS / 2)));
		
		// Create model view matrix
		Matrix.perspectiveM(mProjectionMatrix, 0, 60, (float)width / (float)height, 1, 5000);
		// Camera sits on the positive z axis, looks at the origin and keeps y up.
		Matrix.setLookAtM(mViewMatrix, 0, 0, 0, viewDistance, 0, 0, 0, 0, 1, 0);
		
		// Create mvp matrix
		Matrix.multiplyMM(mvpMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
		// These act on vertices in reverse order: first shift by half the size, then flip y, so
		// pixel (0, 0) lands at the top-left corner and y grows downward; for 1920 x 1080, (0, 0)
		// becomes (-960, 540). width / 2 is integer division, so odd sizes round down.
		Matrix.scaleM(mvpMatrix, 0, 1, -1, 1);
		Matrix.translateM(mvpMatrix, 0, -(width / 2), -(height / 2), 0);
		
	}//calculateMvpMatrix(int, int, float[])
	
	// Checking methods
	public void checkEglError(String operation)
	{
		// eglGetError returns and clears this thread's last EGL error, which is logged only when
		// it is not EGL_SUCCESS.
		int error = EGL14.eglGetError();
		if (error != EGL14.EGL_SUCCESS)
			LOG.E(TAG, "checkEglError() - Operation : " + operation + ", error : " + error + ", message : " + GLUtils.getEGLErrorString(error));
	}//checkEglError(String)
	
	// Checking methods
	private void checkRenderingRate()
	{
		// Calculate rendering rate
		long currentTime = System.nanoTime();
		// The first call after the loop starts only records a baseline. Later calls divide frames
		// by elapsed nanoseconds and scale by 1e9: 60 frames in 2,000,000,000 ns gives 30.00 fps.
		if (m_LastRenderingRateCheckTime > 0)
		{
			float fps = (float)m_RenderingCount / (currentTime - m_LastRenderingRateCheckTime) * 1E9F;
			LOG.V(TAG, String.format(Locale.US, "checkRenderingRate() - FPS : %.2f", fps));
		}
		
		// Reset counter
		m_RenderingCount = 0;
		// The check reposts itself every 2000 ms; stopRenderingDefaultSurface removes message
		// 10010 to end the cycle.
		m_LastRenderingRateCheckTime = currentTime;
		
		// Check again later
		m_GLThread.sendMessage(10010, 2000L);
		
	}//checkRenderingRate()
	
	// Create default EGL surface
	private boolean createDefaultEglSurface()
	{
		// Check
		if (m_DefaultEglSurfaceHandle == null)
			return false;
		
		// Check current EGL surface
		if (m_DefaultEglSurfaceHandle.eglSurface != null)
			return true;
		
		// Create default EGL surface
		LOG.W(TAG, "createDefaultEglSurface()");
		// An existing EGL surface is reused as is; a new one clears the error mark, so a default
		// surface marked bad after a failed swap recovers only after it is destroyed and made
		// again.
		EGLSurface eglSurface = createEglSurface(m_DefaultEglSurfaceHandle.surface);
		if (eglSurface == null)
		{
			LOG.E(TAG, "createDefaultEglSurface() - Fail to create default EGL surface");
			return false;
		}
		m_DefaultEglSurfaceHandle.eglSurface = eglSurface;
		m_DefaultEglSurfaceHandle.hasError = false;
		return true;
	}//createDefaultEglSurface()
	
	// Create EGL config
	private EGLConfig createEGLConfig(int[] configAttrs)
	{
		// Initialize
		int[] numConfigs = new int[1];
		// At most one config is requested; the first match EGL ranks is used, or null if none
		// matches.
		EGLConfig[] configs = new EGLConfig[1];
		
		// Get config
		if (!EGL14.eglChooseConfig(m_EGLDisplay, configAttrs, 0, configs, 0, 1, numConfigs, 0) || (numConfigs[0] <= 0))
			return null;
		
		return configs[0];
	}//createEGLConfig(int[])
	
	// Create EGL context
	private boolean createEglContext()
	{
		// Check
		if (m_EGLContext != null)
			return true;
		
		// Create EGL display / context
		if (m_EGLDisplay == null)
		{
			LOG.W(TAG, "createEglContext() - Create EGL display");
			m_EGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		}
		// eglInitialize writes the major version into index 0 and the minor into index 1, used
		// here only for the log.
		int[] versionAttrs = new int[2];
		EGL14.eglInitialize(m_EGLDisplay, versionAttrs, 0, versionAttrs, 1);
		LOG.V(TAG, "createEglContext() - EGL version : ", versionAttrs[0], ".", versionAttrs[1]);
		m_EGLConfig = createEGLConfig(ARGB_CONFIG_ATTRS);
		if (m_EGLConfig == null)
		{
			LOG.E(TAG, "createEglContext() - No matching EGL config");
			checkEglError("Choose EGL config");
			return false;
		}
		LOG.W(TAG, "createEglContext() - Create EGL context");
		// Passing EGL_NO_CONTEXT creates a context that shares no textures or buffers with any
		// other context.
		EGLContext sharedContext = null;
		if (sharedContext == null)
			sharedContext = EGL14.EGL_NO_CONTEXT;
		// Requests an OpenGL ES 2 context, matching the ES2 renderable bit required of the config.
		int[] attribList = new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
		m_EGLContext = EGL14.eglCreateContext(m_EGLDisplay, m_EGLConfig, sharedContext, attribList, 0);
		if (m_EGLContext == null || m_EGLContext == EGL14.EGL_NO_CONTEXT)
		{
			LOG.E(TAG, "createEglContext() - Fail to create EGL context");
			checkEglError("Create EGL context");
			m_EGLContext = null;
			return false;
		}
		// Sent only once a usable context exists; destroyEglContext sends the matching destroyed
		// notification.
		EglContextHolder.notifyEglContextCreated();
		return true;
	}//createEglContext()
	
	// Create EGL surface
	@Override
	public CloseableHandle createEglSurface(Surface surface, int width, int height, int flags)
	{
		// Check
		if (width <= 0 || height <= 0 || width > 4096 || height > 4096)
		{
			// Each side must be from 1 to 4096, checked even for window surfaces whose real size
			// comes from the Surface.
			LOG.E(TAG, "createEglSurface() - Invalid size : " + width + " x " + height);
			return null;
		}
		// Must run on the GL thread with a context already made, for example inside a runnable
		// posted with flag 2.
		if (!isGLThread())
		{
			LOG.E(TAG, "createEglSurface() - Not called in GL thread");
			return null;
		}
		if (m_EGLContext == null)
		{
			LOG.E(TAG, "createEglSurface() - No EGL context");
			return null;
		}
		
		// Create EGL surface
		EGLSurface eglSurface = (surface != null ? createEglSurface(surface) : createEglSurface(width, height));
		if (eglSurface == null)
		{
			LOG.E(TAG, "createEglSurface() - Fail to create EGL surface");
			return null;
		}
		
		// Create handle
		EglSurfaceHandle handle = new EglSurfaceHandle(surface, width, height);
		handle.eglSurface = eglSurface;
		m_EglSurfaceHandles.add(handle);
		return handle;
	}//createEglSurface(Surface, int, int, int)
	
	// Create EGL surface - from Surface
	private EGLSurface createEglSurface(Surface surface)
	{
		int[] attribList = new int[]{ EGL14.EGL_NONE };
		// The real size is queried only for the log; the handle keeps the size the caller passed.
		EGLSurface eglSurface = EGL14.eglCreateWindowSurface(m_EGLDisplay, m_EGLConfig, surface, attribList, 0);
		if (eglSurface != EGL14.EGL_NO_SURFACE)
		{
			int[] size = new int[2];
			EGL14.eglQuerySurface(m_EGLDisplay, eglSurface, EGL14.EGL_WIDTH, size, 0);
			EGL14.eglQuerySurface(m_EGLDisplay, eglSurface, EGL14.EGL_HEIGHT, size, 1);
			LOG.W(TAG, "createEglSurface() - Create EGL surface " + eglSurface + " for surface " + surface + ", size : " + size[0] + " x " + size[1]);
		}
		else
		{
			LOG.W(TAG, "createEglSurface() - Fail to create EGL surface for surface " + surface);
			// EGL_NO_SURFACE is turned into null so callers test a single value.
			eglSurface = null;
			checkEglError("Create EGL surface");
		}
		return eglSurface;
	}//createEglSurface(Surface)
	
	// Create EGL surface - Pbuffer
	private EGLSurface createEglSurface(int width, int height)
	{
		int[] attribList = new int[]{ EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE };
		// Off-screen pbuffer of exactly the requested size, needing no window Surface.
		EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(m_EGLDisplay, m_EGLConfig, attribList, 0);
		if (eglSurface != EGL14.EGL_NO_SURFACE)
			LOG.W(TAG, "createEglSurface() - Create Pbuffer EGL surface " + eglSurface + ", size : " + width + " x " + height);
		else
		{
			LOG.W(TAG, "createEglSurface() - Fail to create Pbuffer EGL surface with size " + width + " x " + height);
			eglSurface = null;
			checkEglError("Create Pbuffer EGL surface");
		}
		return eglSurface;
	}//createEglSurface(int, int)
	
	// Deinitialize
	@Override
	protected void deinitializeOverride()
	{
		// Stop GL thread
		if (m_GLThread != null)
			m_GLThread.exit();
		
		// The GL thread tears the EGL context down in its own onExit; this only asks it to exit.
		super.deinitializeOverride();
	}//deinitializeOverride()
	
	// Destroy default EGL surface
	private void destroyDefaultEglSurface()
	{
		// Check
		if (m_DefaultEglSurfaceHandle == null || m_DefaultEglSurfaceHandle.eglSurface == null)
			return;
		
		// Destroy default EGL surface
		LOG.W(TAG, "destroyDefaultEglSurface()");
		// Flag 4 pops it from the active stack without a swap, so nothing is presented from a
		// surface about to go away; the handle survives with a null eglSurface for
		// createDefaultEglSurface to refill.
		endUseEglSurface(m_DefaultEglSurfaceHandle, 4);
		if (!EGL14.eglDestroySurface(m_EGLDisplay, m_DefaultEglSurfaceHandle.eglSurface))
			LOG.E(TAG, "destroyDefaultEglSurface() - Fail to destroy default EGL surface");
		m_DefaultEglSurfaceHandle.eglSurface = null;
		
	}//destroyDefaultEglSurface()
	
	// Destroy EGL context
	private void destroyEglContext()
	{
		// Check
		if (m_EGLContext == null)
			return;
		
		// Switch to EGL_NO_SURFACE
		long switchStartTime = PROFILE_GL_OPERATION ? SystemClock.elapsedRealtime() : 0;
		// Unbinding first means none of the surfaces destroyed below is current.
		if (!EGL14.eglMakeCurrent(m_EGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT))
		{
			LOG.E(TAG, "destroyEglContext() - Fail to switch to EGL_NO_SURFACE");
			checkEglError("Switch to EGL_NO_SURFACE");
		}
		if (PROFILE_GL_OPERATION)
		{
			long elapsedTime = SystemClock.elapsedRealtime() - switchStartTime;
			if (elapsedTime > 20)
				LOG.W(TAG, "destroyEglContext() - Take " + elapsedTime + " ms to call eglMakeCurrent(), EGL surface : " + EGL14.EGL_NO_SURFACE);
		}
		
		// Deinitialize renderers
		for (int i = m_DefaultSurfaceRendererHandles.size() - 1; i >= 0; i--)
		{
			// Renderers are told before the context itself is destroyed; isInitialized stays set,
			// so the next context re-sends only onEglContextCreated, from switchToEglSurface.
			SurfaceRendererHandle rendererHandle = m_DefaultSurfaceRendererHandles.get(i);
			if (rendererHandle.isInitialized && rendererHandle.isEglStateNotified)
			{
				rendererHandle.renderer.onEglContextDestroyed(m_RenderingParams);
				rendererHandle.isEglStateNotified = false;
			}
		}
		
		// Destroy EGL surfaces
		if (m_EglSurfaceHandles.size() > 0)
		{
			LOG.V(TAG, "destroyEglContext() - Destroy all EGL surfaces");
			for (int i = m_EglSurfaceHandles.size() - 1; i >= 0; i--)
			{
				// Handles closed after this no longer find themselves in the list, so
				// destroyEglSurface does nothing for them.
				EglSurfaceHandle handle = m_EglSurfaceHandles.get(i);
				if (handle.eglSurface != null && handle.eglSurface != EGL14.EGL_NO_SURFACE)
				{
					if (!EGL14.eglDestroySurface(m_EGLDisplay, handle.eglSurface))
						LOG.E(TAG, "destroyEglContext() - Fail to destroy EGL surface for " + handle);
					handle.eglSurface = null;
				}
			}
			m_EglSurfaceHandles.clear();
		}
		
		// Destroy default EGL surface
		destroyDefaultEglSurface();
		
		// Destroy EGL context
		LOG.W(TAG, "destroyEglContext() - Destroy EGL context");
		// Every field is reset after the display is terminated, so createEglContext later starts
		// from eglGetDisplay again.
		EGL14.eglDestroyContext(m_EGLDisplay, m_EGLContext);
		EglContextHolder.notifyEglContextDestroyed();
		if (m_EGLDisplay != null)
			EGL14.eglTerminate(m_EGLDisplay);
		m_EGLContext = null;
		m_EGLConfig = null;
		m_EGLDisplay = null;
		// Bindings were dropped above, so the active stack is emptied to match.
		m_ActiveEglSurfaceHandles.clear();
		
	}//destroyEglContext()
	
	// Destroy EGL surface
	private void destroyEglSurface(EglSurfaceHandle handle)
	{
		// Check
		if (handle == m_DefaultEglSurfaceHandle)
		{
			// The default EGL surface follows the surface callbacks and the context lifecycle,
			// never the closing of a handle.
			LOG.E(TAG, "destroyEglSurface() - Cannot destroy default EGL surface");
			return;
		}
		
		// Remove
		if (!m_EglSurfaceHandles.remove(handle))
			return;
		if (handle.eglSurface == null)
			return;
		
		// Destroy EGL surface
		endUseEglSurface(handle, 4);
		// The pop above happens without a swap, so if this surface was current the one below is
		// bound again before it is destroyed.
		if (!EGL14.eglDestroySurface(m_EGLDisplay, handle.eglSurface))
			LOG.E(TAG, "destroyEglSurface() - Fail to destroy EGL surface for " + handle);
		handle.eglSurface = null;
		
	}//destroyEglSurface(EglSurfaceHandle)
	
	// Initialize
	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();
		
		// Start GL thread
		m_GLThread = new GLThread();
		// Work posted before the thread's handler is ready waits in m_PendingGLRunnables until
		// onEnter runs it.
		m_GLThread.start();
		
		// Setup surface view
		final HTCCamera cameraActivity = getCameraActivity();
		// Media-overlay Z order and a transparent pixel format let this view draw above another
		// surface view while showing what lies behind it.
		m_SurfaceView = (SurfaceView)cameraActivity.findViewById(R.id.surface_view);
		m_SurfaceView.setZOrderMediaOverlay(true);
		SurfaceHolder surfaceHolder = m_SurfaceView.getHolder();
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		// Holder callbacks arrive on the UI thread and are forwarded; the changed and destroyed
		// paths block until the GL thread finishes its part.
		surfaceHolder.addCallback(new SurfaceHolder.Callback()
		{

		//********************************************************************************
		// SurfaceHolder.Callback Override
		//********************************************************************************
		// Notify methods
		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
		{
			onDefaultSurfaceChanged(surfaceHolder.getSurface(), format, width, height);
		}//surfaceChanged(SurfaceHolder, int, int, int)
		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder)
		{
			onDefaultSurfaceCreated(surfaceHolder.getSurface());
		}//surfaceCreated(SurfaceHolder)
		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder)
		{
			onDefaultSurfaceDestroyed(surfaceHolder.getSurface());
		}//surfaceDestroyed(SurfaceHolder)
		
		});//surfaceHolder.addCallback(SurfaceHolder.Callback)
		
		// Setup event handler
		EventHandler<EventArgs> activatedEventHandler = new EventHandler<EventArgs>()
		{
			
		//********************************************************************************
		// EventHandler<EventArgs> Override
		//********************************************************************************
		// Notify methods
		@Override
		public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
		{
			// Check
			if (m_RenderingDefaultSurfaceReqCount > 0 && m_SurfaceView.getVisibility() != View.VISIBLE)
			{
				// The SurfaceView is shown again only if rendering requests are still open, since
				// pausing may have hidden it.
				LOG.W(TAG, "Create default surface for event : " + key);
				// A queued 10020 is cancelled so a pending destroy does not hide the surface just
				// shown.
				removeMessages(10020);
				m_SurfaceView.setVisibility(View.VISIBLE);
			}
			
			// Remove screen saver handle
			m_ScreenSaveSuspendRenderingHandle = CloseableHandle.close(m_ScreenSaveSuspendRenderingHandle);
			
		}//onEventReceived(Object, EventKey<EventArgs>, EventArgs)
		
		};//activatedEventHandler
		// Pausing posts 10020 at most once; the hide happens later in handleMessage, once the
		// current event has been handled.
		EventHandler<EventArgs> pausingEventHandler = new EventHandler<EventArgs>()
		{
			
		//********************************************************************************
		// EventHandler<EventArgs> Override
		//********************************************************************************
		// Notify methods
		@Override
		public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
		{
			// Destroy default surface later
			if (!hasMessages(10020))
				sendMessage(OpenGLContext.this, 10020);
		}//onEventReceived(Object, EventKey<EventArgs>, EventArgs)
		
		};//pausingEventHandler
		
		// Handle activated event
		cameraActivity.addEventHandler(HTCCamera.EVENT_ACTIVATED, activatedEventHandler);
		
		// Handle deactivated event
		cameraActivity.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new EventHandler<EventArgs>()
		{
			
		//********************************************************************************
		// EventHandler<EventArgs> Override
		//********************************************************************************
		// Notify methods
		@Override
		public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
		{
			// Stop rendering default surface
			if (!CloseableHandle.isValid(m_ScreenSaveSuspendRenderingHandle))
				m_ScreenSaveSuspendRenderingHandle = suspendRenderingDefaultSurface(0);
		}//onEventReceived(Object, EventKey<EventArgs>, EventArgs)
		
		});
		
		// Handle pausing event
		cameraActivity.addEventHandler(HTCCamera.EVENT_PAUSING, pausingEventHandler);
		
		// Handle resuming event
		cameraActivity.addEventHandler(HTCCamera.EVENT_RESUMING, activatedEventHandler);
		
		// Handle orientation change
		cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_CONFIGURATION_ORIENTATION, new PropertyChangedListener<Integer>()
		{

		//********************************************************************************
		// PropertyChangedListener<Integer> Override
		//********************************************************************************
		// Notify Methods
		@Override
		public void onPropertyChanged(Object sender, PropertyKey<Integer> key, PropertyChangeEventArgs<Integer> e)
		{
			// Check state
			if (e.newValue != Configuration.ORIENTATION_LANDSCAPE || m_CurrentSurface == null || !m_CurrentSurface.isValid())
				return;
			
			// Only a landscape-shaped surface is replayed, rebuilding the EGL surface with the
			// stored format and size; a surface rejected as portrait waits for the holder to
			// report a new size.
			if (m_CurrentSurfaceSize.width > m_CurrentSurfaceSize.height)
			{
				LOG.W(TAG, "onPropertyChanged() - Activity changes to landscape, re-create EGL surface");
				onDefaultSurfaceChanged(m_CurrentSurface, m_CurrentSurfaceFormat, m_CurrentSurfaceSize.width, m_CurrentSurfaceSize.height);
			}
		}//onPropertyChanged(Object, PropertyKey<Integer>, PropertyChangeEventArgs<Integer>)
		
		});
		
	}//initializeOverride()
	
	/**
	 * Called on the UI thread with each surfaceChanged: stores the surface and size, publishes the
	 * bounds, then runs onDefaultSurfaceChangedInternal on the GL thread and waits up to 3000 ms.
	 * Holding syncLock while posting means the GL thread's notifyAll cannot run until this thread
	 * is inside wait, so the wake-up is not lost. A width smaller than height marks the surface
	 * portrait, which the GL side refuses to draw on.
	 */
	final void onDefaultSurfaceChanged(Surface surface, int format, final int width, final int height)
	{
		// Log
		LOG.W(TAG, "onDefaultSurfaceChanged() - Format : " + format + ", Size : " + width + " x " + height);
		boolean isDefaultSurfacePortrait = width < height;
		if (isDefaultSurfacePortrait)
			LOG.W(TAG, "onDefaultSurfaceChanged() - Surface is portrait");
		
		// Set properties
		m_CurrentSurface = surface;
		m_CurrentSurfaceFormat = format;
		m_CurrentSurfaceSize.set(width, height);
		setReadOnlyProperty(PROPERTY_DEFAULT_SURFACE_BOUNDS, new Rect(0, 0, width, height));
		
		// Run in GL thread
		final Object syncLock = new Object();
		synchronized (syncLock)
		{
			if (!runInGLThread(new Runnable()
			{

			//********************************************************************************
			// Runnable Override
			//********************************************************************************
			// Access Methods
			@Override
			public final void run()
			{
				onDefaultSurfaceChangedInternal(surface, width, height, syncLock, isDefaultSurfacePortrait);
			}//run()
			
			}, 0))
				LOG.E(TAG, "onDefaultSurfaceChanged() - Fail to perform cross-thread operation");
			else
			{
				// Wait
				try
				{
					LOG.W(TAG, "onDefaultSurfaceChanged() - Notify GL thread [Start]");
					long startTime = SystemClock.elapsedRealtime();
					syncLock.wait(3000);
					long waitTime = SystemClock.elapsedRealtime() - startTime;
					// A wait that used the full 3000 ms is logged as a timeout; the method returns
					// either way.
					if (waitTime >= 3000)
						LOG.W(TAG, "onDefaultSurfaceChanged() - Timeout for waiting GL thread");
				}
				catch (InterruptedException e)
				{
					LOG.E(TAG, "onDefaultSurfaceChanged() - Interrupted");
				}
				LOG.W(TAG, "onDefaultSurfaceChanged() - Notify GL thread [End]");
			}
			
		}//synchronized (syncLock)
		
	}//onDefaultSurfaceChanged(Surface, int, int, int)
	
	/**
	 * Runs on the GL thread. The old default EGL surface is destroyed first; the handle is made
	 * only if none exists, and the new EGL surface is made lazily when rendering starts. On a
	 * landscape surface with open requests, the loop starts and the default surface is bound right
	 * away.
	 */
	final void onDefaultSurfaceChangedInternal(Surface surface, int width, int height, Object syncLock, boolean isDefaultSurfacePortrait)
	{
		try
		{
			LOG.W(TAG, "onDefaultSurfaceChangedInternal() - Size : " + width + " x " + height);
			
			// Destroy default EGL surface
			destroyDefaultEglSurface();
			
			// Create default EGL surface handle
			if (m_DefaultEglSurfaceHandle == null)
				m_DefaultEglSurfaceHandle = new EglSurfaceHandle(surface, width, height);
			m_DefaultEglSurfaceHandle.width = width;
			m_DefaultEglSurfaceHandle.height = height;
			calculateMvpMatrix(width, height, m_DefaultEglSurfaceHandle.mvpMatrix);
			
			// Check
			if (isDefaultSurfacePortrait)
			{
				// Ignore default surface
				LOG.W(TAG, "onDefaultSurfaceChangedInternal() - Ignore surface");
				// Stopping leaves requests in place, so a later landscape change restarts the
				// loop.
				m_CanUseDefaultSurface = false;
				stopRenderingDefaultSurface();
			}
			else
			{
				// Can use default surface
				m_CanUseDefaultSurface = true;
				if (!m_RequestRenderingDefaultSurfaceHandles.isEmpty())
				{
					startRenderingDefaultSurface();
					switchToDefaultEglSurface();
				}
			}
		}
		finally
		{
			// Notifying in finally releases the waiting UI thread even if the work above throws.
			synchronized (syncLock)
			{
				syncLock.notifyAll();
			}
		}
		
	}//onDefaultSurfaceChangedInternal(Surface, int, int, Object, boolean)
	
	// Notify event methods
	final void onDefaultSurfaceCreated(Surface surface)
	{
		// Nothing happens on creation; the GL side waits for surfaceChanged, which carries the
		// size.
		LOG.W(TAG, "onDefaultSurfaceCreated()");
	}//onDefaultSurfaceCreated(Surface)
	/**
	 * Blocks the UI thread until the GL thread has released the default EGL surface and the whole
	 * EGL context, or 3000 ms pass, because the Surface must not be used once surfaceDestroyed
	 * returns.
	 */
	final void onDefaultSurfaceDestroyed(final Surface surface)
	{
		// Log
		LOG.W(TAG, "onDefaultSurfaceDestroyed()");
		
		// Run in GL thread
		final Object syncLock = new Object();
		synchronized (syncLock)
		{
			if (!runInGLThread(new Runnable()
			{

			//********************************************************************************
			// Runnable Override
			//********************************************************************************
			// Access Methods
			@Override
			public final void run()
			{
				onDefaultSurfaceDestroyedInternal(surface, syncLock);
			}//run()
			
			}, 0))
			{
				LOG.E(TAG, "onDefaultSurfaceDestroyed() - Fail to perform cross-thread operation");
				return;
			}
			
			// Wait
			try
			{
				LOG.W(TAG, "onDefaultSurfaceDestroyed() - Notify GL thread [Start]");
				long startTime = SystemClock.elapsedRealtime();
				syncLock.wait(3000);
				long waitTime = SystemClock.elapsedRealtime() - startTime;
				if (waitTime >= 3000)
					LOG.W(TAG, "onDefaultSurfaceDestroyed() - Timeout for waiting GL thread");
			}
			catch (InterruptedException e)
			{
				LOG.E(TAG, "onDefaultSurfaceDestroyed() - Interrupted");
			}
			LOG.W(TAG, "onDefaultSurfaceDestroyed() - Notify GL thread [End]");
			
		}//synchronized (syncLock)
		
		// Clear
		m_CurrentSurface = null;
		
	}//onDefaultSurfaceDestroyed(Surface)
	
	/**
	 * Drops the default handle, so the next surfaceChanged makes one for the new Surface, and
	 * destroys the context, which also notifies renderers. The loop stops but requests stay, so
	 * rendering resumes once a new landscape surface arrives.
	 */
	final void onDefaultSurfaceDestroyedInternal(Surface surface, Object syncLock)
	{
		try
		{
			LOG.W(TAG, "onDefaultSurfaceDestroyedInternal()");
			
			// Check
			if (m_DefaultEglSurfaceHandle != null && m_DefaultEglSurfaceHandle.eglSurface != null)
			{
				// Popping here with flag 0 swaps buffers if the default surface was on top; the
				// pop inside destroyDefaultEglSurface then finds nothing to remove.
				endUseEglSurface(m_DefaultEglSurfaceHandle, 0);
				destroyDefaultEglSurface();
			}
			m_DefaultEglSurfaceHandle = null;
			m_CanUseDefaultSurface = false;
			destroyEglContext();
			stopRenderingDefaultSurface();
		}
		finally
		{
			synchronized (syncLock)
			{
				syncLock.notifyAll();
			}
		}
		
	}//onDefaultSurfaceDestroyedInternal(Surface, Object)
	
	/**
	 * Runs on the GL thread from the handle's close. Callbacks go out in reverse order of setup,
	 * onEglContextDestroyed then onDeinitialize, with empty params; nothing is sent if the handle
	 * was never added or was already removed.
	 */
	final void removeDefaultSurfaceRenderer(SurfaceRendererHandle rendererHandle)
	{
		if (m_DefaultSurfaceRendererHandles.remove(rendererHandle))
		{
			// Log
			LOG.V(TAG, "removeDefaultSurfaceRenderer() - Handle : ", rendererHandle);
			
			// Notify
			if (rendererHandle.isInitialized)
			{
				if (rendererHandle.isEglStateNotified)
				{
					rendererHandle.renderer.onEglContextDestroyed(IOpenGLContext.RenderingParams.EMPTY);
					rendererHandle.isEglStateNotified = false;
				}
				rendererHandle.renderer.onDeinitialize(IOpenGLContext.RenderingParams.EMPTY);
				rendererHandle.isInitialized = false;
			}
		}
	}//removeDefaultSurfaceRenderer(SurfaceRendererHandle)
	
	/**
	 * Draws one frame: binds the default surface if needed, clears depth and color, calls each
	 * initialized renderer in list order inside a DrawingTransaction, then swaps. An exception
	 * from one renderer is logged and the rest still draw.
	 */
	private void renderDefaultSurface()
	{
		// Switch to default EGL surface
		if (!switchToDefaultEglSurface())
			return;
		
		// Reset depth and color buffer
		long glOperationStartTime = PROFILE_GL_OPERATION ? SystemClock.elapsedRealtime() : 0;
		// Depth writes must be on for glClear to reset the depth buffer, in case a renderer turned
		// them off.
		GLES20.glDepthMask(true);
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glClearColor(0, 0, 0, 0);
		if (PROFILE_GL_OPERATION)
		{
			long elapsedTime = SystemClock.elapsedRealtime() - glOperationStartTime;
			if (elapsedTime > 20)
				LOG.W(TAG, "renderDefaultSurface() - Take " + elapsedTime + " ms to call glDepthMask() / glClear() / glClearColor(), EGL surface : " + m_DefaultEglSurfaceHandle.eglSurface);
		}
		
		// Render
		DrawingTransaction.open();
		try
		{
			// Render by all default surface renderers
			int rendererCount = m_DefaultSurfaceRendererHandles.size();
			if (rendererCount > 0)
			{
				// Renderers that have not had onInitialize yet are skipped this frame.
				prepareRenderingParams(m_DefaultEglSurfaceHandle);
				for (int i = 0; i < rendererCount; i++)
				{
					SurfaceRendererHandle rendererHandle = m_DefaultSurfaceRendererHandles.get(i);
					if (!rendererHandle.isInitialized)
						continue;
					try
					{
						rendererHandle.renderer.onRender(m_RenderingParams);
					}
					catch (Throwable error)
					{
						LOG.E(TAG, "renderDefaultSurface() - Error occurred while calling renderer " + rendererHandle.renderer, error);
					}
				}
			}
		}
		finally
		{
			DrawingTransaction.commitAndClose();
		}
		
		// Swap buffers
		glOperationStartTime = (PROFILE_GL_OPERATION ? SystemClock.elapsedRealtime() : 0);
		if (!EGL14.eglSwapBuffers(m_EGLDisplay, m_DefaultEglSurfaceHandle.eglSurface))
		{
			LOG.E(TAG, "renderDefaultSurface() - Fail to swap buffers for default surface");
			checkEglError("Swap buffer");
			// Once marked, switchToEglSurface() refuses this surface until a new one is created.
			m_DefaultEglSurfaceHandle.hasError = true;
		}
		if (PROFILE_GL_OPERATION)
		{
			long elapsedTime = SystemClock.elapsedRealtime() - glOperationStartTime;
			if (elapsedTime > 20)
				LOG.W(TAG, "renderDefaultSurface() - Take " + elapsedTime + " ms to call eglSwapBuffers(), EGL surface : " + m_DefaultEglSurfaceHandle.eglSurface);
		}
		// Counted even when the swap failed, so the FPS log reflects attempts.
		m_RenderingCount++;
		
	}//renderDefaultSurface()
	
	/**
	 * Copies the handle's size into the shared params, reusing the Size object, and passes the
	 * handle's own matrix array by reference.
	 */
	private void prepareRenderingParams(EglSurfaceHandle handle)
	{
		if (m_RenderingParams.surfaceSize == null)
			m_RenderingParams.surfaceSize = new Size(handle.width, handle.height);
		else
		{
			m_RenderingParams.surfaceSize.width = handle.width;
			m_RenderingParams.surfaceSize.height = handle.height;
		}
		m_RenderingParams.mvpMatrix = handle.mvpMatrix;
	}//prepareRenderingParams(EglSurfaceHandle)
	
	/**
	 * The range is recomputed only if the handle was still registered, so a second close changes
	 * nothing.
	 */
	final void releaseDefaultSurfaceRenderingRate(RenderingRateHandle rateHandle)
	{
		// Log
		LOG.V(TAG, "releaseDefaultSurfaceRenderingRate() - Handle : ", rateHandle);
		
		// Remove handle
		if (m_DefaultSurfaceRenderingRateHandles.remove(rateHandle))
			updateDefaultSurfaceRenderingRate();
	}//releaseDefaultSurfaceRenderingRate(OpenGLContext.RenderingRateHandle)
	
	/**
	 * When the last request goes, the loop stops and the EGL context, with every surface, is
	 * destroyed; the next request makes them again.
	 */
	final void releaseRenderingDefaultSurface(Handle handle)
	{
		// Remove handle
		if (!m_RequestRenderingDefaultSurfaceHandles.remove(handle))
			return;
		
		// Log
		LOG.V(TAG, "releaseRenderingDefaultSurface() - Handle : ", handle, ", handle count : ", m_RequestRenderingDefaultSurfaceHandles.size());
		
		// Check count
		if (m_RequestRenderingDefaultSurfaceHandles.size() == 0)
		{
			// Stop rendering default surface
			stopRenderingDefaultSurface();
			
			// Destroy EGL context
			destroyEglContext();
		}
	}//releaseRenderingDefaultSurface(Handle)
	
	// Request rendering default surface
	@Override
	public CloseableHandle requestRenderingDefaultSurface(int flags)
	{
		// Check
		threadAccessCheck();
		if (!isRunningOrInitializing())
		{
			LOG.E(TAG, "requestRenderingDefaultSurface() - Component is not running");
			return null;
		}
		
		// Create handle
		final CloseableHandle handle = new CloseableHandle("RenderingDefaultSurface")
		{

		//********************************************************************************
		// Closeable Override
		//********************************************************************************
		// Access Methods
		@Override
		protected final void onClose(int flags)
		{
			// Check
			final CloseableHandle renderingHandle = this;
			// Closing posts the release to the GL thread, then updates the count and hides the
			// SurfaceView on the closing thread.
			if (!runInGLThread(new Runnable()
			{

			//********************************************************************************
			// Runnable Override
			//********************************************************************************
			// Access Methods
			@Override
			public final void run()
			{
				releaseRenderingDefaultSurface(renderingHandle);
			}//run()
			
			}, 0))
				LOG.E(TAG, "onClose() - Fail to perform cross-thread operation");
			
			// Hide default surface
			if (m_RenderingDefaultSurfaceReqCount > 0)
			{
				m_RenderingDefaultSurfaceReqCount--;
				if (m_RenderingDefaultSurfaceReqCount == 0)
				{
					LOG.V(TAG, "onClose() - Hide SurfaceView");
					// Hiding the view releases its surface, which tears down the default EGL
					// surface through surfaceDestroyed.
					m_SurfaceView.setVisibility(View.INVISIBLE);
				}
			}
			
		}//onClose(int)
		
		};//handle
		LOG.V(TAG, "requestRenderingDefaultSurface() - Handle : ", handle);
		
		// Request rendering default surface
		if (!runInGLThread(new Runnable()
		{

		//********************************************************************************
		// Runnable Override
		//********************************************************************************
		// Access Methods
		@Override
		public final void run()
		{
			requestRenderingDefaultSurface(handle);
		}//run()
		
		}, 0))
		{
			LOG.E(TAG, "requestRenderingDefaultSurface() - Fail to perform cross-thread operation");
			return null;
		}
		// The count rises only after the request was posted, so a failed post returns null with
		// nothing to undo.
		m_RenderingDefaultSurfaceReqCount++;
		
		// Show default surface view
		if (m_SurfaceView != null && m_SurfaceView.getVisibility() != View.VISIBLE)
		{
			LOG.V(TAG, "requestRenderingDefaultSurface() - Show SurfaceView");
			// Showing the view makes Android create its surface, and the resulting surfaceChanged
			// starts the loop once the GL thread holds the request.
			m_SurfaceView.setVisibility(View.VISIBLE);
		}
		
		return handle;
	}//requestRenderingDefaultSurface(int)
	
	// Request one frame of the default surface; a running rendering loop draws it anyway
	@Override
	public void requestRendering()
	{
		// Runs on the GL thread; skipped while suspended, after the default surface was destroyed,
		// or when the loop already has a frame pending.
		if (!runInGLThread(new Runnable()
		{
			@Override
			public final void run()
			{
				if (m_DefaultEglSurfaceHandle != null && m_SuspendRenderingDefaultSurfaceHandles.isEmpty() && !m_GLThread.hasMessages(10000))
					renderDefaultSurface();
			}
		}, 0))
			LOG.E(TAG, "requestRendering() - Fail to perform cross-thread operation");
	}//requestRendering()
	
	/**
	 * Registers the request and tries to start the loop; if the surface is not ready yet,
	 * onDefaultSurfaceChangedInternal starts it later.
	 */
	private void requestRenderingDefaultSurface(Handle handle)
	{
		// Log
		LOG.V(TAG, "requestRenderingDefaultSurface() - Handle : ", handle);
		
		// Add to list
		m_RequestRenderingDefaultSurfaceHandles.add(handle);
		
		// Start rendering default surface
		startRenderingDefaultSurface();
		
	}//requestRenderingDefaultSurface(Handle)
	
	/**
	 * Unknown handles are ignored, so closing twice restarts nothing; the loop restarts only once
	 * no suspension remains, which startRenderingDefaultSurface checks.
	 */
	private void resumeRenderingDefaultSurface(CloseableHandle handle)
	{		
		// Remove suspend handle
		if (m_SuspendRenderingDefaultSurfaceHandles.remove(handle))
		{
			// Start rendering default surface
			startRenderingDefaultSurface();
		}
		
	}//resumeRenderingDefaultSurface(CloseableHandle)
	
	// Run in GL thread
	@Override
	public boolean runInGLThread(Runnable runnable, int flags)
	{
		// Parse flags (flag 2 : needs EGL context)
		boolean createEglContext = (flags & 2) != 0;
		
		// Check current thread (flag 1 : always post as message)
		boolean isCurrentThread = isGLThread();
		// On the GL thread the runnable runs inline unless flag 1 forces posting or flag 2 needs a
		// context that does not exist yet; the posted copy then goes through
		// runInGLThreadInternal, which makes a temporary context.
		if (isCurrentThread)
		{
			if ((flags & 1) == 0 && (!createEglContext || m_EGLContext != null))
			{
				runnable.run();
				return true;
			}
		}
		
		// Check GL thread
		if (m_GLThread == null || m_GLThread.getHandler() == null)
		{
			// The handle check is repeated under the lock; up to 128 runnables are held with their
			// flags until onEnter drains them, and the 129th is refused.
			synchronized (m_PendingGLRunnables)
			{
				// Check
				if (m_GLThread == null || m_GLThread.getHandler() == null)
				{
					if (m_PendingGLRunnables.size() < 128)
						m_PendingGLRunnables.add(new Object[] { runnable, flags });
					else
					{
						LOG.E(TAG, "runInGLThread() - Too many pending runnables");
						return false;
					}
					return true;
				}
				return m_GLThread.sendMessage(10001, flags, 0, runnable);
			}
		}
		
		// Send message
		if (!m_GLThread.sendMessage(10001, flags, 0, runnable))
			return false;
		// True means the work ran or was queued, not that it has finished.
		return true;
	}//runInGLThread(Runnable, int)
	
	// Run in GL thread internal
	private void runInGLThreadInternal(Runnable runnable, int flags)
	{
		// Parse flags
		boolean createEglContext = ((flags & 2) != 0 && m_EGLContext == null);
		
		// Create EGL context
		if (createEglContext && !createEglContext())
		{
			LOG.E(TAG, "runInGLThreadInternal() - Fail to create EGL context");
			return;
		}
		
		// A context made just for this runnable is destroyed afterward even if it throws, which
		// also destroys any EGL surfaces made meanwhile and notifies renderers.
		try
		{
			// Run in GL Thread
			runnable.run();
		}
		finally
		{
			// Destroy EGL context
			if (createEglContext)
				destroyEglContext();
		}
		
	}//runInGLThreadInternal(Runnable, int)
	
	// Start rendering default surface
	private void startRenderingDefaultSurface()
	{
		// Check request count
		if (!m_SuspendRenderingDefaultSurfaceHandles.isEmpty() || m_RequestRenderingDefaultSurfaceHandles.isEmpty())
			return;
		
		// Check rendering surface
		if (!m_CanUseDefaultSurface)
		{
			// The loop needs an open request, no suspension, a landscape surface and a default
			// handle; each missing piece is supplied later by a call that comes back here.
			LOG.W(TAG, "startRenderingDefaultSurface() - Cannot use default surface now, start rendering later");
			return;
		}
		if (m_DefaultEglSurfaceHandle == null)
		{
			LOG.W(TAG, "startRenderingDefaultSurface() - No default EGL surface, start rendering later");
			return;
		}
		
		// Create EGL context
		if (!createEglContext())
		{
			LOG.E(TAG, "startRenderingDefaultSurface() - Fail to create EGL context");
			return;
		}
		
		// Create default EGL surface
		if (!createDefaultEglSurface())
		{
			LOG.E(TAG, "startRenderingDefaultSurface() - Fail to create default EGL surface");
			return;
		}
		
		// Start rendering default surface
		if (!m_GLThread.hasMessages(10000))
		{
			// Keeps spacing with the last frame: interval 33 and 10 ms since the last start gives
			// a 23 ms delay, and with no previous frame it draws at once.
			long nextDelay = (m_LastDefaultSurfaceRenderTime > 0 ? Math.max(m_DefaultSurfaceRenderInterval - (SystemClock.elapsedRealtime() - m_LastDefaultSurfaceRenderTime), 0) : 0);
			m_GLThread.sendMessage(10000, 0, 0, null, nextDelay, true);
			// Starts the FPS logging cycle together with the loop.
			checkRenderingRate();
		}
		
	}//startRenderingDefaultSurface()
	
	// Stop rendering default surface
	private void stopRenderingDefaultSurface()
	{
		// Check GL thread
		if (!m_GLThread.hasMessages(10000))
			return;
		
		// Stop rendering default surface
		m_GLThread.removeMessages(10000);
		m_GLThread.removeMessages(10010);
		// Counters are reset with the loop, so the next start draws its first frame at once and
		// begins a fresh FPS measurement.
		m_LastDefaultSurfaceRenderTime = 0;
		m_LastRenderingRateCheckTime = 0;
		m_RenderingCount = 0;
		
	}//stopRenderingDefaultSurface()
	
	// Switch to EGL surface
	@Override
	public CloseableHandle switchToEglSurface(Handle handle, int flags)
	{
		// Check
		if (handle == null)
		{
			LOG.E(TAG, "switchToEglSurface() - Null handle");
			return null;
		}
		if (!(handle instanceof EglSurfaceHandle))
		{
			LOG.E(TAG, "switchToEglSurface() - Invalid handle");
			return null;
		}
		if (!isGLThread())
		{
			LOG.E(TAG, "switchToEglSurface() - Not called in GL thread");
			return null;
		}
		
		// Create handle
		final EglSurfaceHandle eglHandle = (EglSurfaceHandle)handle;
		// Closing the returned handle on the GL thread pops the surface; when it is the most
		// recent switch, buffers are swapped unless the close flags include 4 and the previous
		// surface is bound again, otherwise it only leaves the stack.
		if (!switchToEglSurface(eglHandle))
			return null;
		return new CloseableHandle("SwitchEglSurface")
		{

		@Override
		protected final void onClose(int flags)
		{
			// Check
			if (!isGLThread())
				throw new IllegalAccessError("Not called in GL thread");
			
			// End use EGL surface
			endUseEglSurface(eglHandle, flags);
			
		}//onClose(int)
		
		};//new CloseableHandle("SwitchEglSurface")
	}//switchToEglSurface(Handle, int)
	
	// Suspend rendering default surface
	@Override
	public CloseableHandle suspendRenderingDefaultSurface(int delay)
	{
		// Initialize
		CloseableHandle handle = new CloseableHandle("SuspendRendering")
		{
			
		@Override
		protected final void onClose(int flags)
		{
			// Resumption is posted as 11001 even when closed on the GL thread, with the close
			// flags as arg1.
			if (m_GLThread != null)
				m_GLThread.sendMessage(11001, flags, 0, this);
		}//onClose(int)
		
		};
		
		// Suspend
		if (isGLThread())
			suspendRenderingDefaultSurface(handle);
		else if (m_GLThread == null || !m_GLThread.sendMessage(11000, delay, 0, handle))
			handle = null;
		// On the GL thread the suspension applies at once; elsewhere it is posted as 11000 with
		// delay in arg1, and a failed post returns null.
		if (handle == null)
			LOG.E(TAG, "suspendRenderingDefaultSurface() - Fail to perform cross-thread operation");
		
		return handle;
	}//suspendRenderingDefaultSurface(int)
	
	/**
	 * The first suspension stops the loop; later ones only join the list, and rendering resumes
	 * when the list empties.
	 */
	private void suspendRenderingDefaultSurface(CloseableHandle handle)
	{
		// Add handle
		m_SuspendRenderingDefaultSurfaceHandles.add(handle);
		
		// Stop rendering default surface
		if (m_SuspendRenderingDefaultSurfaceHandles.size() == 1)
			stopRenderingDefaultSurface();
		
	}//suspendRenderingDefaultSurface(CloseableHandle)
	
	// Set rendering rate
	@Override
	public CloseableHandle setDefaultSurfaceRenderingRate(final float minFps, final float maxFps, int flags)
	{
		// Create handle
		if (!Float.isNaN(minFps) && !Float.isNaN(maxFps) && minFps > maxFps)
		{
			LOG.E(TAG, "setDefaultSurfaceRenderingRate() - Invalid FPS range : (" + minFps + ", " + maxFps + ")");
			return null;
		}
		// NaN bounds pass the check above and mean no limit on that side.
		final RenderingRateHandle rateHandle = new RenderingRateHandle(minFps, maxFps);
		LOG.V(TAG, "setDefaultSurfaceRenderingRate() - Create handle : ", rateHandle);
		
		if (!isGLThread())
		{
			if (!runInGLThread(new Runnable()
			{

			//********************************************************************************
			// Runnable Override
			//********************************************************************************
			// Access Methods
			@Override
			public final void run()
			{
				setDefaultSurfaceRenderingRate(rateHandle);
			}//run()
			
			}, 0))
			{
				LOG.E(TAG, "setDefaultSurfaceRenderingRate() - Fail to perform cross-thread operation");
				return null;
			}
		}
		else
			setDefaultSurfaceRenderingRate(rateHandle);
		// The limit narrows the shared range until this handle is closed.
		return rateHandle;
	}//setDefaultSurfaceRenderingRate(float, float, int)
	
	/**
	 * GL-thread side: the new handle joins the intersection, then the interval and any scheduled
	 * frame are updated.
	 */
	final void setDefaultSurfaceRenderingRate(RenderingRateHandle rateHandle)
	{
		// Log
		LOG.V(TAG, "setDefaultSurfaceRenderingRate() - Handle : ", rateHandle);
		
		// Add to list
		m_DefaultSurfaceRenderingRateHandles.add(rateHandle);
		
		// Update rendering rate
		updateDefaultSurfaceRenderingRate();
	}//setDefaultSurfaceRenderingRate(OpenGLContext.RenderingRateHandle)
	
	// Set view port
	private void setViewport(int x, int y, int width, int height)
	{
		// Maps clip space onto the given pixel rectangle, measured from the lower-left corner of
		// the bound surface.
		GLES20.glViewport(x, y, width, height);
		checkEglError("Setup view port");
	}//setViewport(int, int, int, int)
	
}//class OpenGLContext
