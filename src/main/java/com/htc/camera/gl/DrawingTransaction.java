package com.htc.camera.gl;

import android.opengl.GLES20;

import com.htc.camera.ThreadDependencyObject;

import java.util.ArrayList;

/**
 * DrawingTransaction represents information of a drawing transaction, such as including an interface for managing drawings
 * of objects with different z order.
 */
@Deprecated
public final class DrawingTransaction extends ThreadDependencyObject {
	
	
	
	// Private members.
	private final static ThreadLocal<DrawingTransaction> m_DrawingTransaction = new ThreadLocal<DrawingTransaction>();
	/**
	 * Objects drawn with alpha blending on; filled from the pending list at commit and emptied
	 * after drawing, so it never carries objects across commits.
	 */
	private final ArrayList<VisualObject> m_AlphaBlendingVisualObjects = new ArrayList<VisualObject>();
	private final ArrayList<VisualObject> m_PendingVisualObjects = new ArrayList<VisualObject>();
	private int m_ReferenceCounter;
	
	
	
	// Constructor.
	private DrawingTransaction() {
		// The creating open() counts as the first reference; later open() calls on the same thread
		// add one each.
		m_ReferenceCounter = 1;
	}
	
	
	
	// Release one reference to the DrawingTransaction.
	private static void close(DrawingTransaction obj) {
		// Check parameter.
		if (obj == null || obj.m_ReferenceCounter <= 0)
			return;
		
		// Update reference counter.
		--(obj.m_ReferenceCounter);
	}
	
	
	
	/**
	 * Commit current drawing transaction.
	 */
	public void commit() {
		// Check thread.
		threadAccessCheck();
		
		// Check pending objects.
		int pendingVisualObjectCount = m_PendingVisualObjects.size();
		// With nothing pending, commit returns early and leaves GL blend state untouched.
		if (pendingVisualObjectCount == 0) {
			return;
		}
		
		// Move pending objects to the alpha blending list.
		for (int i = 0; i < pendingVisualObjectCount; ++i) {
			final VisualObject visualObject = m_PendingVisualObjects.get(i);
			// Pending objects keep their queue order, so earlier-queued objects are drawn first
			// and later ones blend over them.
			m_AlphaBlendingVisualObjects.add(visualObject);
		}
		m_PendingVisualObjects.clear();
		
		// Draw objects with different Z order.
		int visualObjectCount = m_AlphaBlendingVisualObjects.size();
		if (visualObjectCount > 0) {
			// Blending is enabled and never disabled here, so it stays on for whatever draws after
			// the commit.
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(
				GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
			for (int i = 0; i < visualObjectCount; ++i) {
				m_AlphaBlendingVisualObjects.get(i).internalDraw();
			}
			m_AlphaBlendingVisualObjects.clear();
		}
	}
	
	
	
	/**
	 * Commit current drawing transaction and close it.
	 */
	public synchronized static void commitAndClose() {
		final DrawingTransaction obj = m_DrawingTransaction.get();
		if (obj != null) {
			obj.commit();
			// Only the counter is decremented; the transaction stays in the thread-local even at
			// zero, so the next open() on this thread reuses it.
			DrawingTransaction.close(obj);
		}
	}
	
	
	
	/**
	 * Get current drawing transaction.
	 * @return The drawing transaction in current UI thread. Null will be returned if no transaction started in current UI thread.
	 */
	public synchronized static DrawingTransaction currentTransaction() {
		return m_DrawingTransaction.get();
	}
	
	
	
	/**
	 * Start a drawing transaction in current UI thread.
	 * @return A drawing transaction.
	 */
	public synchronized static DrawingTransaction open() {
		// The transaction is per thread; the static synchronized lock does not share it across
		// threads.
		DrawingTransaction obj = m_DrawingTransaction.get();
		if (obj == null) {
			obj = new DrawingTransaction();
			m_DrawingTransaction.set(obj);
		} else
			++(obj.m_ReferenceCounter);
		return obj;
	}
	
	
}
