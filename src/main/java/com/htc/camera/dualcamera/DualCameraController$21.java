/*
 * Decodes a rectangular region of the primary JPEG into a bitmap stored in primaryImageRef.target,
 * then opens condVar so that a thread waiting on it can continue.
 */
package com.htc.camera.dualcamera;

import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.ConditionVariable;

import com.htc.camera.LOG;
import com.htc.camera.Reference;

class DualCameraController$21 implements Runnable {
	
	DualCameraController$21(final DualCameraController controller,
							final byte[] primaryJpeg, 
							final Reference primaryImageRef, 
							final Rect primarySrcRect, 
							final BitmapFactory.Options options, 
							final ConditionVariable condVar) {
		this.controller = controller;
		this.primaryJpeg = primaryJpeg;
		this.primaryImageRef = primaryImageRef;
		this.primarySrcRect = primarySrcRect;
		this.options = options;
		this.condVar = condVar;
	}
	
	
	@Override
	public void run() {
		try {
			// Load primary image
			BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance(this.primaryJpeg, 0, this.primaryJpeg.length, true);
			// If creating the decoder or decoding throws, the error is logged and target is left
			// unchanged, so the waiter must handle a missing bitmap.
			this.primaryImageRef.target = brd.decodeRegion(this.primarySrcRect, this.options);
		}
		catch(Throwable e) {
			LOG.E(this.controller.TAG, "processHalfSplitImage() - Fail to load primary image", e);
		}
		finally {
			// Opening condVar in finally releases any waiter even when decoding fails; otherwise
			// that thread would stay blocked on condVar.
			this.condVar.open();
		}
	}
	
	
	final DualCameraController controller;
	final ConditionVariable condVar;
	final byte [] primaryJpeg;
	final BitmapFactory.Options options;
	final Reference primaryImageRef;
	final Rect primarySrcRect;
}
