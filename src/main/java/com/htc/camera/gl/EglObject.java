package com.htc.camera.gl;

import com.htc.camera.ThreadDependencyObject;

/**
 * Base class of GL objects.
 */
public abstract class EglObject extends ThreadDependencyObject {
	
	
	
	// Private members.
	private boolean m_IsReleased;
	/**
	 * Link into the thread's context holder; null after release.
	 */
	EglObjectHolder holder;
	
	
	
	// Constructor.
	protected EglObject() {
		// Registration happens on the constructing thread, so that thread's context notifications
		// reach this object.
		holder = EglContextHolder.addEglObject(this);
	}


	
	/**
	 * Get object ID.
	 * @return Object ID, 0 will be returned if contexts of EGL not created.
	 */
	public int getObjectId() {
		// Subclasses override this to return their GL name.
		return 0;
	}
	
	
	
	/**
	 * Check whether current object has been released or not.
	 * @return Whether current object has been released or not.
	 */
	public final boolean isReleased() {
		return m_IsReleased;
	}


	/**
	 * Callback when GL context has been created.
	 */
	protected void onEglContextCreated() {

	}


	/**
	 * Callback when GL context has been destroyed.
	 */
	protected void onEglContextDestroyed() {

	}


	/**
	 * Called when releasing.
	 */
	protected void onRelease() {

	}


	/**
	 * Release current object.
	 */
	public final void release() {

		// Check state.
		threadAccessCheck();

		// Mark as release.
		if (m_IsReleased)
			return;
		// Marked released before the subclass cleanup, so throwIfNotAccessible fails from here on,
		// and a second release returns early.
		m_IsReleased = true;

		// Detach from GL thread.
		EglContextHolder.removeEglObject(this);
		holder = null;

		// Release object.
		onRelease();
	}
	
	
	
	/**
	 * Release specific EGL object and set its reference as NULL.
	 * @param obj The EGL object to release.
	 * @return Null will always be returned.
	 */
	public static <T extends EglObject> T release(T obj) {
		if (obj != null)
			obj.release();
		// Lets callers write field = release(field) to release and clear a field in one step.
		return null;
	}


	/**
	 * Check whether current object has been released or not, an exception will be thrown if object has been released.
	 */
	protected final void throwIfNotAccessible() {
		threadAccessCheck();
		if (m_IsReleased)
			throw new RuntimeException("Object has been released");
	}
	
	
}
