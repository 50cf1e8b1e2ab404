/*
 * Builder registered under the same display name as the proxy it creates. createComponent
 * delegates to createProxy, so each call builds a new ThumbnailImagePoolProxy for the given camera
 * rather than reusing one.
 */
package com.htc.camera.media;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

public final class ThumbnailImagePoolProxyFactory extends HTCCameraComponentBuilder
{

	//============================================================
	// Override methods
	//============================================================

	@Override
	public Component createComponent(HTCCamera camera)
	{
		return this.createProxy(camera);
	}


	//============================================================
	// Constructor
	//============================================================

	public ThumbnailImagePoolProxyFactory()
	{
		super("Thumbnail Image Pool (Proxy)");
	}


	//============================================================
	// Create method
	//============================================================

	public ThumbnailImagePoolProxy createProxy(HTCCamera camera)
	{
		// The proxy's constructor is package-private, so code outside this package can create one
		// only through this factory.
		return new ThumbnailImagePoolProxy(camera);
	}
		

}
