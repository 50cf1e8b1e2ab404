package com.htc.camera;

import android.view.Surface;

import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.property.Property;
import com.htc.camera.rotate.UIRotation;

import javax.microedition.khronos.egl.EGLContext;

/// <summary>
/// Provides 3D preview feature of viewfinder related controllers.
/// </summary>
public abstract class IViewFinder3D extends ServiceCameraComponent
{
	/// <summary>
	/// Triggered when 3D preview state changed.
	/// </summary>
	public final Property<Boolean> is3DPreviewRendering = new Property<Boolean>("IViewFinder3D.Is3DPreviewRendering", 3, propertyOwnerKey, false);

	/// <summary>
	/// Triggered after shared EGL context has been created.
	/// </summary>
	/// <seealso cref="EGL10"/>
	public final Property<EGLContext> sharedEGLContext = new Property<EGLContext>("IViewFinder3D.SharedEGLContext", 1, propertyOwnerKey, null);


	/// <summary>
	/// Initialize new instance.
	/// </summary>
	/// <param name="name">Name of component.</param>
	/// <param name="isSingleton">Whether component is singleton.</param>
	/// <param name="htcCamera">The camera instance.</param>
	/// <param name="isOverlay">Whether this component is an overlay component.</param>
	protected IViewFinder3D(String name, boolean isSingleton, HTCCamera htcCamera, boolean isOverlay)
	{
		// All arguments are passed unchanged to the base component.
		super(name, isSingleton, htcCamera, isOverlay);
	}


	/// <summary>
	/// Attach a surface as preview surface which may be draw as preview.
	/// </summary>
	/// <param name="surface">The surface to attach.</param>
	/// <param name="renderingWidth">Width of given preview surface (in pixels).</param>
	/// <param name="renderingHeight">Height of given preview surface (in pixels).</param>
	/// <param name="rotation">Rotation of given surface.</param>
	/// <returns>A handle which used to detach the surface.</returns>
	public final Handle attachRenderingSurface(Surface surface, int renderingWidth, int renderingHeight, UIRotation rotation)
	{
		// Same as the five-argument overload with no rendering callback.
		return this.attachRenderingSurface(surface, renderingWidth, renderingHeight, rotation, null);
	}

	/// <summary>
	/// Attach a surface as preview surface which may be draw as preview.
	/// </summary>
	/// <param name="surface">The surface to attach.</param>
	/// <param name="renderingWidth">Width of given preview surface (in pixels).</param>
	/// <param name="renderingHeight">Height of given preview surface (in pixels).</param>
	/// <param name="rotation">Rotation of given surface.</param>
	/// <param name="renderingCallback">Callback for drawing preview.</param>
	/// <returns>A handle which used to detach the surface.</returns>
	public abstract Handle attachRenderingSurface(Surface surface, int renderingWidth, int renderingHeight, UIRotation rotation, Runnable renderingCallback);

	/// <summary>
	/// Add a preview filter renderer for rendering preview streaming.
	/// </summary>
	/// <param name="previewFilterRenderer">Filter renderer interface.</param>
	/// <returns>A handle which can be used to remove filter from rendering thread.</returns>
	/// <seealso cref="removePreviewFilterRenderer"/>
	public abstract Handle addPreviewFilterRenderer(IViewFinder3D$PreviewFilterRenderer previewFilterRenderer);

	/// <summary>
	/// Dettach preview surface.
	/// </summary>
	/// <param name="surfaceHandle">The handle which used to detach surface.</param>
	/// <seealso cref="attachRenderingSurface" />
	public abstract void detachRenderingSurface(Handle surfaceHandle);

	/// <summary>
	/// Remove a preview filter renderer previous added.
	/// </summary>
	/// <param name="handle">Handle returned from <c>addPreviewFilterRenderer</c> method.</param>
	/// <seealso cref="addPreviewFilterRenderer"/>
	public abstract void removePreviewFilterRenderer(Handle handle);
}
