package com.htc.camera.gl;

import android.annotation.SuppressLint;

import com.htc.camera.ThreadDependencyObject;

/**
 * <p>The base class representing an object (abstract drawing unit).</p>
 * <p>Subclass should implement onDraw() for its drawing process.</p>
 */
@Deprecated
public abstract class VisualObject extends ThreadDependencyObject {
    /**
     * Never written in this class, so onDraw receives sixteen zeros unless something else fills
     * this array.
     */
    private final float[] m_LastMvpMatrix = new float[16];

    /**
     * Draw this object using the last MVP matrix.
     */
    @SuppressLint("WrongCall")
    final void internalDraw() {
        // Passes the shared array itself, so an override that modifies it changes what later draws
        // receive.
        this.onDraw(m_LastMvpMatrix);
    }

    /**
     * Override this function with the logic that completes the drawing.
     * @param mvpMatrix the depicted MVP matrix.
     */
    protected void onDraw(float[] mvpMatrix) {
        return;
    }
}
