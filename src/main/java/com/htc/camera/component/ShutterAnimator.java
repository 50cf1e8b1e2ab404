/*
 * Draws a brief white flash over the OpenGL preview when the shutter fires while video recording
 * is started or paused, including during Zoe recording. playShutterAnimation requests a surface
 * rendering rate with no upper bound, registers a preview renderer, records a start time and posts
 * a delayed stop message. The renderer's post-render pass then draws a white rectangle whose
 * opacity rises to 0.65 over 100 ms and falls back to 0 over 165 ms. The stop message clears the
 * running flag and closes both handles. State listeners register the renderer before a capture
 * during recording and remove it when capture returns to idle.
 */
package com.htc.camera.component;

import android.graphics.Color;
import android.os.Message;

import com.htc.camera.CameraServiceBase;
import com.htc.camera.CloseableHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.gl.ColorFragmentShader;
import com.htc.camera.gl.DrawingContext;
import com.htc.camera.gl.EglObject;
import com.htc.camera.gl.IOpenGLContext;
import com.htc.camera.gl.Rectangle;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.ui.IOpenGLViewfinder;
import com.htc.camera.ui.IOpenGLViewfinder.PreviewRenderer;
import com.htc.camera.ui.IOpenGLViewfinder.PreviewRenderingParams;
import com.htc.camera.zoe.IZoeController;

/**
 * Animator for shutter effect.
 */
final class ShutterAnimator extends CameraServiceBase
{
	// CONSTRUCTOR
	
	/**
	 * Initializes a new instance of ShutterAnimator class.
	 * @param cameraActivity The camera activity.
	 */
	ShutterAnimator(HTCCamera cameraActivity)
	{
		super("Shutter Animation Manager", true, cameraActivity, false);
	}
	
	
	
	// RENDERER
	
	final PreviewRenderer m_PreviewRenderer = new PreviewRenderer()
	{
		@Override
		public void onDeinitialize(PreviewRenderingParams renderingParams)
		{
			// The rectangle is created in onInitialize and released here, so it exists only while
			// the renderer is registered.
			m_FlashRectangle = EglObject.release(m_FlashRectangle);
		}
		
		@Override
		public void onEglContextCreated(PreviewRenderingParams renderingParams)
		{
		}
		
		@Override
		public void onEglContextDestroyed(PreviewRenderingParams renderingParams)
		{
			// do nothing
		}
		
		@Override
		public void onInitialize(PreviewRenderingParams renderingParams)
		{
			ShutterAnimator.this.setupAnimationResources(renderingParams);
		}
		
		@Override
		public void onPostRender(DrawingContext drawingContext, PreviewRenderingParams renderingParams)
		{
			ShutterAnimator.this.drawAnimations(drawingContext, renderingParams);
		}
		
		@Override
		public void onPreRender(DrawingContext drawingContext, PreviewRenderingParams renderingParams)
		{
			// no need to handle
		}
		
		@Override
		public void onRender(DrawingContext drawingContext, PreviewRenderingParams renderingParams)
		{
			// no need to handle
		}
	};
	
	
	final void setupAnimationResources(PreviewRenderingParams renderingParams)
	{
		this.m_FlashRectangle = new Rectangle();
		
		ColorFragmentShader fragmentShader = new ColorFragmentShader(Color.WHITE);
		this.m_FlashRectangle.setFragmentShader(fragmentShader, true);
	}
	
	
	
	// ANIMATION
	
	public void playShutterAnimation()
	{
		threadAccessCheck();
		if(!this.isRunning())
		{
			LOG.E(this.TAG, "playShutterAnimation() - Component is not running");
			return;
		}
		
		// A new rate request is made only while no valid handle is held, so repeated shots do not
		// stack requests.
		if(!CloseableHandle.isValid(this.m_HighFpsHandle) && this.m_OpenGLContext != null)
		{
			this.m_HighFpsHandle = this.m_OpenGLContext.setDefaultSurfaceRenderingRate(
					0, Float.POSITIVE_INFINITY, 0);
		}
		if(!CloseableHandle.isValid(this.m_PreviewRendererHandle) && this.m_Viewfinder != null)
		{
			this.m_PreviewRendererHandle = this.m_Viewfinder.addPreviewRenderer(
					this.m_PreviewRenderer,
					5,
					0);
		}
		
		synchronized (this)
		{
			// The flag and start time are set together under the lock that drawAnimations holds,
			// so a frame never pairs the new flag with an old start time.
			this.m_IsRunningFlashAnimation = true;
			this.m_FlashStartTime = System.nanoTime();
		}
		// The stop message closes the rate and renderer handles; before it arrives, drawAnimations
		// already stops drawing once both fade phases have passed.
		this.sendMessage(this, MESSAGE_STOP_FLASH_ANIMATION, 465L, true);
	}
	
	
	final synchronized void drawAnimations(DrawingContext drawingContext, PreviewRenderingParams renderingParams)
	{
		if(!this.m_IsRunningFlashAnimation)
			return;
		
		// Bounds are reapplied every frame so the flash follows the current preview bounds.
		this.m_FlashRectangle.setBounds(renderingParams.previewBounds);
		final long effectElapsedTime = System.nanoTime() - this.m_FlashStartTime;
		// Example: at 50 ms (50,000,000 ns) the opacity is 0.65 × 0.5 = 0.325. At 182.5 ms the
		// fade-out fraction is 82.5 / 165 = 0.5, giving 0.325 again. After 265 ms the flag clears
		// and nothing is drawn.
		if(effectElapsedTime <= FLASH_ANIMATION_FADE_IN_TIME)
		{
			// The float cast makes the division fractional; a long/long division would give 0 for
			// the whole fade-in.
			this.m_FlashRectangle.setOpacity(FLASH_ANIMATION_MAX_OPACITY * (effectElapsedTime / (float)FLASH_ANIMATION_FADE_IN_TIME));
			drawingContext.draw(this.m_FlashRectangle);
		}
		else if(effectElapsedTime - FLASH_ANIMATION_FADE_IN_TIME <= FLASH_ANIMATION_FADE_OUT_TIME)
		{
			this.m_FlashRectangle.setOpacity(FLASH_ANIMATION_MAX_OPACITY * (1.0f - (effectElapsedTime - FLASH_ANIMATION_FADE_IN_TIME) / (float)FLASH_ANIMATION_FADE_OUT_TIME));
			drawingContext.draw(this.m_FlashRectangle);
		}
		else
			this.m_IsRunningFlashAnimation = false;
	}
	
	
	
	
	// OVERRIDE
	
	@Override
	protected void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case MESSAGE_STOP_FLASH_ANIMATION:
			{
				this.m_IsRunningFlashAnimation = false;
				
				// Closing the rate handle here lets the surface return to its earlier rendering
				// rate request once the flash is over.
				this.m_HighFpsHandle = CloseableHandle.close(this.m_HighFpsHandle);
				
				this.m_PreviewRendererHandle = CloseableHandle.close(this.m_PreviewRendererHandle);
				
				break;
			}
			
			default:
				super.handleMessage(msg);
				break;
		}
	}
	
	
	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();
		
		// Any of these may be null; the code below checks the viewfinder and the Zoe controller
		// before using them.
		this.m_OpenGLContext = this.getComponent(IOpenGLContext.class);
		this.m_Viewfinder = this.<IOpenGLViewfinder>getComponent(IOpenGLViewfinder.class);
		this.m_ZoeController = this.<IZoeController>getComponent(IZoeController.class);
		
		final HTCCamera cameraActivity = this.getCameraActivity();
		cameraActivity.shutterEvent.addHandler(new EventHandler<EventArgs>()
		{
			@Override
			public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs args)
			{
				// When taking picture in video recording, show the shutter animation.
				switch (getCameraActivity().recordingState.getValue())
				{
				case Started:
				case Paused:
					playShutterAnimation();
					break;
				default:
					break;
				}
				
				if(m_ZoeController != null)
				{
					// If both this and the recording check above match, the animation plays twice;
					// the second call restarts the timing and posts another stop message.
					if(m_ZoeController.isZoeActive.isTrue() && (m_ZoeController.recordingState.equals(RecordingState.Started) || m_ZoeController.recordingState.equals(RecordingState.Paused)))
						playShutterAnimation();
				}
				else
				{
					LOG.W(TAG,"Cannot find Zoe Controller");
				}
			}
		});
		
		cameraActivity.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>()
		{
			@Override
			public void onPropertyChanged(Property<RecordingState> property, PropertyChangedEventArgs<RecordingState> args)
			{
				// Transitional recording states keep the renderer; any other state removes it but
				// leaves the rate handle to the stop message.
				switch (args.newValue) {
					case Started:
					case Paused:
					case Starting:
					case Pausing:
					case Resuming:
						return;
					default:
						m_PreviewRendererHandle = CloseableHandle.close(m_PreviewRendererHandle);
						break;
				}
			}
		});
		
		cameraActivity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>() {
			@Override
			public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> args)
			{
				switch(args.newValue)
				{
					case Preparing:
					// The renderer is kept while a flash is still running, so a capture returning
					// to idle does not cut the flash short.
					case Ready:
						if(!m_IsRunningFlashAnimation)
							m_PreviewRendererHandle = CloseableHandle.close(m_PreviewRendererHandle);
						break;
						
					case Starting:
						switch (getCameraActivity().recordingState.getValue()) {
							case Started:
							case Paused:
								// Registering at Starting means the renderer is already in place
								// when the shutter event calls playShutterAnimation, which then
								// skips adding it.
								if (!CloseableHandle.isValid(m_PreviewRendererHandle) && m_Viewfinder != null) {
									m_PreviewRendererHandle = m_Viewfinder.addPreviewRenderer(m_PreviewRenderer,
											5,
											0);
								}
								return;
							default:
								return;
						}
						
					default:
						break;
				}
			}
		});
		
		// check new ZoE
		if(this.m_ZoeController != null)
		{
			// Zoe snapshots use the same rule, adding the renderer when a picture is being taken
			// and removing it when idle unless a flash is running.
			this.m_ZoeController.videoSnapshotState.addChangedCallback(new PropertyChangedListener<TakingPictureState>()
				{
					@Override
					public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> args) {
						switch(args.newValue)
						{
							case Preparing:
							case Ready:
								if(!m_IsRunningFlashAnimation)
									m_PreviewRendererHandle = CloseableHandle.close(m_PreviewRendererHandle);
								break;
							case TakingPicture:
								if (!CloseableHandle.isValid(m_PreviewRendererHandle) && m_Viewfinder != null) {
									m_PreviewRendererHandle = m_Viewfinder.addPreviewRenderer(m_PreviewRenderer,
											5,
											0);
								}
								break;
								
							default:
								break;
						}
					}
				}
			);
		}
		else
		{
			LOG.W(TAG,"Cannot find ZoeController");
		}
	}
	
	
	
	// PRIVATE FIELDS
	
	// Messages
	private static final int MESSAGE_STOP_FLASH_ANIMATION = 10001;
	
	// Animation
	private static final float FLASH_ANIMATION_MAX_OPACITY = 0.65f;						// 0.0f - 1.0f
	/**
	 * 100 ms in nanoseconds, compared against System.nanoTime() differences.
	 */
	private static final long FLASH_ANIMATION_FADE_IN_TIME = 100000000L;				// nanoseconds
	private static final long FLASH_ANIMATION_FADE_OUT_TIME = 165000000L;				// nanoseconds
	/**
	 * Volatile because the listeners and the stop handler read and write it without taking the
	 * object lock.
	 */
	volatile boolean m_IsRunningFlashAnimation;
	private volatile long m_FlashStartTime;
	
	// Components
	private CloseableHandle m_HighFpsHandle;
	private IOpenGLContext m_OpenGLContext;
	IOpenGLViewfinder m_Viewfinder;
	IZoeController m_ZoeController;
	
	// Flash rectangle
	Rectangle m_FlashRectangle;
	
	// Renderer
	CloseableHandle m_PreviewRendererHandle = CloseableHandle.INVALID;
	
}
