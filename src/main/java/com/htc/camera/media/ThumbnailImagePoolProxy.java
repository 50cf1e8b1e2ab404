/*
 * Forwards every ThumbnailImageProvider call to a target component found through
 * getTargetComponent, and calls it directly when one is available. When no target is available,
 * each creation overload passes the method name, its exact parameter types and the arguments to
 * beginInvokeTargetMethod, then returns the resulting Handle so the caller still has something to
 * hold. The overload that takes a Handle later completes a recorded two-argument creation: it
 * reads back the image and orientation and adds the destination path and date. getThumbnailImage
 * has no deferred form and yields null without a target.
 */
package com.htc.camera.media;

import android.graphics.Bitmap;

import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.component.ProxyComponent;
import com.htc.camera.io.Path;

final class ThumbnailImagePoolProxy extends ProxyComponent<ThumbnailImageProvider> implements ThumbnailImageProvider
{

	//============================================================
	// Constructor
	//============================================================

	ThumbnailImagePoolProxy(HTCCamera camera)
	{
		// Passes the proxy's display name, the camera thread and the ThumbnailImageProvider
		// interface to the base proxy.
		super("Thumbnail Image Pool (Proxy)", camera, camera.getCameraThread(), ThumbnailImageProvider.class);
	}


	//============================================================
	// Interface methods
	//============================================================

	@Override
	public Handle createThumbnailImage(Bitmap image, int orientation)
	{
		ThumbnailImageProvider target = this.getTargetComponent();
		// The Class array must list the overload's exact parameter types, with primitive int.class
		// rather than Integer.class, because the name and types together pick out which overload
		// is meant.
		return (target != null)
			? target.createThumbnailImage(image, orientation)
			: this.beginInvokeTargetMethod("createThumbnailImage", new Class<?>[] { Bitmap.class, int.class }, image, orientation);
	}
	@Override
	public Handle createThumbnailImage(Bitmap image, Path destinationPath, long destinationDateTaken, int orientation)
	{
		ThumbnailImageProvider target = this.getTargetComponent();
		return (target != null)
			? target.createThumbnailImage(image, destinationPath, destinationDateTaken, orientation)
			: this.beginInvokeTargetMethod("createThumbnailImage", new Class<?>[] { Bitmap.class, Path.class, long.class, int.class }, image, destinationPath, destinationDateTaken, orientation);
	}
	@Override
	public Handle createThumbnailImage(byte[] image, int orientation)
	{
		ThumbnailImageProvider target = this.getTargetComponent();
		return (target != null)
			? target.createThumbnailImage(image, orientation)
			: this.beginInvokeTargetMethod("createThumbnailImage", new Class<?>[] { byte[].class, int.class }, image, orientation);
	}
	@Override
	public Handle createThumbnailImage(byte[] image, Path destinationPath, long destinationDateTaken, int orientation)
	{
		ThumbnailImageProvider target = this.getTargetComponent();
		return (target != null)
			? target.createThumbnailImage(image, destinationPath, destinationDateTaken, orientation)
			: this.beginInvokeTargetMethod("createThumbnailImage", new Class<?>[] { byte[].class, Path.class, long.class, int.class }, image, destinationPath, destinationDateTaken, orientation);
	}
	@Override
	public void createThumbnailImage(Handle invokeHandle, Path destinationPath, long destinationDateTaken)
	{
		// A handle that is not a DelayedInvokeHandle goes straight to the target; if there is no
		// target, the call is only logged.
		ThumbnailImageProvider target = this.getTargetComponent();
		// A DelayedInvokeHandle carries a creation call that was recorded while no target existed.
		// Its first parameter type tells whether the image was a Bitmap or a byte array, and
		// arguments[1] is read as the boxed orientation.
		if(invokeHandle instanceof ProxyComponent.DelayedInvokeHandle)
		{
			DelayedInvokeHandle delayedInvokeHandle = (DelayedInvokeHandle)invokeHandle;
			if(delayedInvokeHandle.parameterTypes[0] == Bitmap.class)
			{
				// With a target, the recorded call is replayed at once in its four-argument form.
				// Without one, a new deferred four-argument call is started and its handle is
				// dropped, since this method returns nothing.
				if(target != null)
					target.createThumbnailImage((Bitmap)delayedInvokeHandle.arguments[0], destinationPath, destinationDateTaken, ((Integer)delayedInvokeHandle.arguments[1]));
				else
					this.beginInvokeTargetMethod("createThumbnailImage", new Class<?>[] { Bitmap.class, Path.class, long.class, int.class }, delayedInvokeHandle.arguments[0], destinationPath, destinationDateTaken, delayedInvokeHandle.arguments[1]);
			}
			else if(delayedInvokeHandle.parameterTypes[0] == byte[].class)
			{
				if(target != null)
					target.createThumbnailImage((byte[])delayedInvokeHandle.arguments[0], destinationPath, destinationDateTaken, ((Integer)delayedInvokeHandle.arguments[1]));
				else
					this.beginInvokeTargetMethod("createThumbnailImage", new Class<?>[] { byte[].class, Path.class, long.class, int.class }, delayedInvokeHandle.arguments[0], destinationPath, destinationDateTaken, delayedInvokeHandle.arguments[1]);
			}
			else
				LOG.E(TAG, "createThumbnailImage() - Unknown delay invocation");
			// The delayed handle is closed in every branch, including the unknown-type case, once
			// its arguments have been read.
			delayedInvokeHandle.close();
		}
		else if(target != null)
			target.createThumbnailImage(invokeHandle, destinationPath, destinationDateTaken);
		else
			LOG.E(TAG, "IThumbnailImagePool() - Cannot find target interface");
	}
	@Override
	public Handle createThumbnailImage(Path sourcePath, long sourceDateTaken, int orientation)
	{
		ThumbnailImageProvider target = this.getTargetComponent();
		return (target != null)
			?target.createThumbnailImage(sourcePath, sourceDateTaken, orientation)
			: this.beginInvokeTargetMethod("createThumbnailImage", new Class<?>[] { Path.class, long.class, int.class }, sourcePath, sourceDateTaken, orientation);
	}
	@Override
	public Bitmap getThumbnailImage(Path sourcePath, int size)
	{
		ThumbnailImageProvider target = this.getTargetComponent();
		// Returns null instead of deferring, because a Bitmap result cannot be handed back later.
		return (target != null)
			? target.getThumbnailImage(sourcePath, size)
			: null;
	}

}
