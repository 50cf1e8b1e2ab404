package com.htc.camera.gl;

import java.lang.ref.WeakReference;

/**
 * Holder class of EGL object.
 */
final class EglObjectHolder {
	
	
	
	// Public fields.
	public EglObjectHolder nextHolder;
	/**
	 * Null for the list head and for holders on the free list.
	 */
	public EglObjectHolder prevHolder;
	public WeakReference<EglObject> target;
	
	
}
