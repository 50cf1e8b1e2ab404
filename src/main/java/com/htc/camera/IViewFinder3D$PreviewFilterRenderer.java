package com.htc.camera;

/// <summary>
/// Defines interface for 3D preview filter rendering.
/// </summary>
public abstract class IViewFinder3D$PreviewFilterRenderer
{
	// Private fields.
	private boolean m_IsInitializing;
	/**
	 * Set only inside drawFrame() on the thread that runs onInitialize(); that thread alone may
	 * draw or deinitialize.
	 */
	private volatile Thread m_RendererThread;

	// Constructor.
	protected IViewFinder3D$PreviewFilterRenderer()
	{
	}

	/// <summary>
	/// Deinitialize the preview filter renderer.
	/// </summary>
	/// <remarks>
	/// If <c>this.initialize()</c> has been called and <c>this.drawFrame()</c> has not called yet,
	/// the method will simply change current state to not initializing
	/// and will not call <c>this.onDeinitialize()</c> method because <c>this.onInitialize()</c> method will not be called.
	/// </remarks>
	public final synchronized void deinitialize()
	{
		// Only the rendering thread runs onDeinitialize(), so GL cleanup happens on the thread
		// that owns the GL resources.
		if (m_RendererThread == Thread.currentThread())
		{
			m_RendererThread = null;
			this.onDeinitialize();
		}
		else if (m_IsInitializing)
			m_IsInitializing = false;
		else
			LOG.E("PreviewFilterRenderer", "deinitialize() - Illegal thread access");
	}

	/// <summary>
	/// Draw preview filter effect.
	/// </summary>
	/// <remarks>This method is callable after calling <c>this.initialize()</c> method.</remarks>
	public final synchronized void drawFrame(Draw3DPreviewFilterEventArgs eventArgs)
	{
		// call initialize callback
		if (m_IsInitializing)
		{
			// The initializing flag is cleared before onInitialize() runs, so initialization
			// happens at most once for each initialize() call.
			m_IsInitializing = false;
			m_RendererThread = Thread.currentThread();
			this.onInitialize(eventArgs);
		}

		// check thread
		if (m_RendererThread == Thread.currentThread())
			this.onDrawFrame(eventArgs);
		else
			LOG.E("PreviewFilterRenderer", "drawFrame() - Illegal thread access");
	}

	/// <summary>
	/// Initialize preview filter renderer.
	/// The method will change current state to initializing and wait for <c>this.drawFrame()</c> call.
	/// </summary>
	/// <remarks>
	/// The method will not call <c>this.onInitialize()</c> at once. It will do that during <c>this.drawFrame()</c> call.
	/// This method and <c>this.deinitialize()</c> can be called in random order.
	/// </remarks>
	public final synchronized void initialize()
	{
		// Refused while a rendering thread is bound; deinitialize() must clear it first.
		if (m_RendererThread == null)
			m_IsInitializing = true;
		else
			LOG.E("PreviewFilterRenderer", "initialize() - Illegal thread access");
	}

	/// <summary>
	/// Called when preview renderer surface changed.
	/// </summary>
	/// <param name="eventArgs">Event data.</param>
	protected void onSurfaceChanged(PreviewFilterEventArgs eventArgs)
	{
		// nothing to do
	}

	/// <summary>
	/// Called when deinitializing the renderer.
	/// </summary>
	protected abstract void onDeinitialize();

	/// <summary>
	/// Called when drawing filter effect.
	/// </summary>
	/// <param name="eventArgs">The data of event.</param>
	/// <remarks>The method will be called on rendering thread.</remarks>
	protected abstract void onDrawFrame(Draw3DPreviewFilterEventArgs eventArgs);

	/// <summary>
	/// Called when initialing the renderer.
	/// </summary>
	/// <param name="eventArgs">The data of event.</param>
	/// <remarks>The method will be called on rendering thread.</remarks>
	protected abstract void onInitialize(PreviewFilterEventArgs eventArgs);

	/// <summary>
	/// Returns True if this preview filter renderer is drawing preview stream
	/// which may not be displayed on UI directly.
	/// </summary>
	public boolean isPreviewRenderer() { return false; }

	/// <summary>
	/// Sets preview renderer surface.
	/// </summary>
	/// <param name="eventArgs">Event data.</param>
	/// <remarks>The method may call on main thread or rendering thread.</remarks>
	public final void notifySurfaceChanged(PreviewFilterEventArgs eventArgs)
	{
		// Not synchronized, unlike the other state methods, so it may run at the same time as
		// drawFrame() on another thread.
		this.onSurfaceChanged(eventArgs);
	}
}
