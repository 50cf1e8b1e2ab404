package com.htc.camera.gl;

import android.opengl.EGL14;
import android.opengl.GLUtils;

import com.htc.camera.LOG;
import com.htc.camera.ThreadDependencyObject;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Object used to hold context and core objects of OpenGL renderer.
 */
final class EglContextHolder extends ThreadDependencyObject {
	
	
	
	/**
	 * Callback for EGL context.
	 */
	public interface EglContextCallback {
		
		
		/**
		 * Called when EGL context has been created.
		 */
		void onEglContextCreated();
		
		
		/**
		 * Called when EGL context has been destroyed.
		 */
		void onEglContextDestroyed();
		
		
	}




	// Constants.
	private final static String TAG = "EglContextHolder";
	/**
	 * One holder per GL thread, created lazily, so EGL objects register with the thread that
	 * constructs them.
	 */
	private final static ThreadLocal<EglContextHolder> m_CurrentContextHolder = new ThreadLocal<EglContextHolder>();
	
	
	
	// Private members.
	private LinkedList<EglContextCallback> m_Callbacks;
	/**
	 * Head of a doubly linked list of live object holders; new holders are pushed at the head.
	 */
	private EglObjectHolder m_FirstEglObjectHolder;
	/**
	 * Singly linked free list reusing holders through nextHolder; prevHolder and target are
	 * cleared before a holder joins it.
	 */
	private EglObjectHolder m_FirstFreeEglObjectHolder;
	private boolean m_IsEglContextCreated;
	
	
	
	// Constructor.
	private EglContextHolder() {
		// Nothing to do here.
	}
	
	
	
	// Add callback for EGL context.
	static void addCallback(EglContextCallback callback) {

		EglContextHolder holder = currentContextHolder();
		if (holder.m_Callbacks == null) {
			holder.m_Callbacks = new LinkedList<EglContextCallback>();
		}
		holder.m_Callbacks.addLast(callback);
	}
	
	
	
	// Add EGL object to current holder and return object holder.
	static EglObjectHolder addEglObject(EglObject eglObject) {
		final EglContextHolder holder = currentContextHolder();
		EglObjectHolder objectHolder = holder.m_FirstFreeEglObjectHolder;
		if (objectHolder != null) {
			// Reuses a recycled holder before allocating a new one.
			holder.m_FirstFreeEglObjectHolder = objectHolder.nextHolder;
		} else {
			objectHolder = new EglObjectHolder();
		}
		// A weak reference, so registration alone does not keep an EGL object from being garbage
		// collected; collected ones are pruned during notification.
		objectHolder.target = new WeakReference<EglObject>(eglObject);
		objectHolder.nextHolder = holder.m_FirstEglObjectHolder;
		if (holder.m_FirstEglObjectHolder != null) {
			holder.m_FirstEglObjectHolder.prevHolder = objectHolder;
		}
		holder.m_FirstEglObjectHolder = objectHolder;
		return objectHolder;
	}
	
	
	
	// Get context holder of current GL thread.
	static EglContextHolder currentContextHolder() {
		EglContextHolder holder = m_CurrentContextHolder.get();
		if (holder == null) {
			holder = new EglContextHolder();
			m_CurrentContextHolder.set(holder);
		}
		return holder;
	}
	
	
	
	// Check whether EGL context has been created or not in current GL thread.
	static boolean isEglContextCreated() {
		EglContextHolder holder = m_CurrentContextHolder.get();
		return holder != null && holder.m_IsEglContextCreated;
	}
	
	
	
	// Notify all owned EGL object that context has been created.
	static void notifyEglContextCreated() {

		EglContextHolder holder = currentContextHolder();
		// A second creation notice without a destroy in between is logged as an error and ignored,
		// so nothing is notified twice.
		if (holder.m_IsEglContextCreated == false) {

			// Update status of EGL context.
			holder.m_IsEglContextCreated = true;

			// Notify callbacks.
			if (holder.m_Callbacks != null && !holder.m_Callbacks.isEmpty()) {
				for (EglContextCallback callback : holder.m_Callbacks) {
					// Callbacks run before EGL objects are notified, in the order they were added.
					callback.onEglContextCreated();
				}
			}

			// Notify EGL objects.
			int notifiedObjectCount = 0;
			int recycledObjectCount = 0;
			EglObjectHolder objectHolder = holder.m_FirstEglObjectHolder;
			EglObjectHolder nextObjectHolder;
			EglObject eglObject;
			while (objectHolder != null) {

				// Get object.
				eglObject = objectHolder.target.get();

				// Update link.
				nextObjectHolder = objectHolder.nextHolder;

				if (eglObject != null) {
					// Notify object.
					eglObject.onEglContextCreated();
					++notifiedObjectCount;
				} else {
					// Recycle object holder.
					if (nextObjectHolder != null)
						nextObjectHolder.prevHolder = objectHolder.prevHolder;
					if (objectHolder.prevHolder != null) {
						objectHolder.prevHolder.nextHolder = nextObjectHolder;
						objectHolder.prevHolder = null;
					}
					objectHolder.nextHolder = holder.m_FirstFreeEglObjectHolder;
					objectHolder.target = null;
					holder.m_FirstFreeEglObjectHolder = objectHolder;
					if (holder.m_FirstEglObjectHolder == objectHolder) {
						holder.m_FirstEglObjectHolder = nextObjectHolder;
					}
					++recycledObjectCount;
				}

				// Move to next.
				objectHolder = nextObjectHolder;
			}

			LOG.V(TAG, "notifyEglContextCreated() - ", notifiedObjectCount, " objects notified, ", recycledObjectCount, " objects recycled");
			
		} else {
			LOG.E(TAG, "notifyEglContextCreated() - EGL context has already been created");
		}
	}
	
	
	
	// Notify all owned EGL object that context has been destroyed.
	static void notifyEglContextDestroyed() {

		// Check status of EGL context.
		EglContextHolder holder = m_CurrentContextHolder.get();
		// Without a holder or a live context there is nothing to tear down, so repeated destroy
		// notices do nothing.
		if (holder == null || holder.m_IsEglContextCreated == false) {
			return;
		}
		holder.m_IsEglContextCreated = false;

		// Notify callbacks.
		if (holder.m_Callbacks != null && !holder.m_Callbacks.isEmpty()) {
			for (EglContextCallback callback : holder.m_Callbacks) {
				callback.onEglContextDestroyed();
			}
		}

		// Notify EGL objects.
		int notifiedObjectCount = 0;
		int recycledObjectCount = 0;
		EglObjectHolder objectHolder = holder.m_FirstEglObjectHolder;
		EglObjectHolder nextObjectHolder;
		EglObject eglObject;
		while (objectHolder != null) {

			// Get object.
			eglObject = objectHolder.target.get();

			// Update link.
			nextObjectHolder = objectHolder.nextHolder;

			if (eglObject != null) {
				// Notify object.
				eglObject.onEglContextDestroyed();
				++notifiedObjectCount;
			} else {
				// Recycle object holder.
				if (nextObjectHolder != null)
					nextObjectHolder.prevHolder = objectHolder.prevHolder;
				if (objectHolder.prevHolder != null) {
					objectHolder.prevHolder.nextHolder = nextObjectHolder;
					objectHolder.prevHolder = null;
				}
				objectHolder.nextHolder = holder.m_FirstFreeEglObjectHolder;
				objectHolder.target = null;
				holder.m_FirstFreeEglObjectHolder = objectHolder;
				if (holder.m_FirstEglObjectHolder == objectHolder) {
					holder.m_FirstEglObjectHolder = nextObjectHolder;
				}
				++recycledObjectCount;
			}

			// Move to next.
			objectHolder = nextObjectHolder;
		}

		LOG.V(TAG, "notifyEglContextDestroyed() - ", notifiedObjectCount, " objects notified, ", recycledObjectCount, " objects recycled");
	}
	
	
	
	// Remove EGL object from current holder.
	static void removeEglObject(EglObject eglObject) {

		// Get holder in current GL thread.
		final EglContextHolder holder = m_CurrentContextHolder.get();
		// Assumes the object was registered on this thread; with no holder on this thread nothing
		// is unlinked.
		if (holder == null)
			return;

		// Recycle object holder.
		EglObjectHolder objectHolder = eglObject.holder;
		EglObjectHolder nextObjectHolder = objectHolder.nextHolder;
		if (nextObjectHolder != null)
			nextObjectHolder.prevHolder = objectHolder.prevHolder;
		if (objectHolder.prevHolder != null) {
			objectHolder.prevHolder.nextHolder = objectHolder.nextHolder;
			objectHolder.prevHolder = null;
		}
		objectHolder.nextHolder = holder.m_FirstFreeEglObjectHolder;
		objectHolder.target = null;
		holder.m_FirstFreeEglObjectHolder = objectHolder;
		if (holder.m_FirstEglObjectHolder == objectHolder) {
			holder.m_FirstEglObjectHolder = nextObjectHolder;
		}
	}
	
	
	
	// Throw by EGL.
	static void throwEglError(String message) {
		// Always throws; the EGL error code and its text are added only when EGL reports an error.
		int eglErrorCode = EGL14.eglGetError();
		if (eglErrorCode != EGL14.EGL_SUCCESS) {
			throw new RuntimeException(message + ", error : " + eglErrorCode + ", message : " + GLUtils.getEGLErrorString(eglErrorCode));
		} else {
			throw new RuntimeException(message);
		}
	}
	
	
}
