/*
 * Orders drawing for one frame: opaque objects draw at once, while objects reporting alpha
 * blending are queued in a doubly linked list built from their own fields and drawn together at
 * commit. Callers open the context, draw, commit and close; draw and commit throw while it is
 * closed. close discards objects still queued without drawing them. Each object records the
 * context queuing it, so releasing it, or drawing it again, takes it out of that queue first.
 */
package com.htc.camera.gl;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.htc.camera.ThreadDependencyObject;
import com.htc.camera.gl.animation.AnimationManager;

public class DrawingContext extends ThreadDependencyObject
{
    public enum CoordinateSystem
    {
        X_RIGHT_Y_UP,
        X_RIGHT_Y_DOWN,
    }

    private DrawableObject m_FirstAlphaBlendingObject;
    private CoordinateSystem m_CoordinateSystem;
    private boolean m_IsOpen;
    private DrawableObject m_LastAlphaBlendingObject;
    private final float[] m_MvpMatrix;


    public DrawingContext()
    {
        m_CoordinateSystem = CoordinateSystem.X_RIGHT_Y_UP;
        m_MvpMatrix = new float[16];

        Matrix.setIdentityM(m_MvpMatrix, 0);
    }

    /**
     * Unlinks obj in constant time, moving the head or tail pointer when obj sat at an end.
     */
    final void cancel(DrawableObject obj)
    {
        if (obj.prevObjectInDrawingContext != null)
        {
            obj.prevObjectInDrawingContext.nextObjectInDrawingContext = obj.nextObjectInDrawingContext;
        }
        else if (m_FirstAlphaBlendingObject == obj)
        {
            m_FirstAlphaBlendingObject = obj.nextObjectInDrawingContext;
        }

        if (obj.nextObjectInDrawingContext != null)
        {
            obj.nextObjectInDrawingContext.prevObjectInDrawingContext = obj.prevObjectInDrawingContext;
        }
        else if (m_LastAlphaBlendingObject == obj)
        {
            m_LastAlphaBlendingObject = obj.prevObjectInDrawingContext;
        }
        obj.drawingContext = null;
    }

    /**
     * Unlinks each queued object from the head without calling onDraw; closing a closed context
     * does nothing.
     */
    public void close()
    {
        threadAccessCheck();
        if (m_IsOpen)
        {
            DrawableObject object = m_FirstAlphaBlendingObject;
            DrawableObject nextObject;
            while (object != null)
            {
                nextObject = object.nextObjectInDrawingContext;
                m_FirstAlphaBlendingObject = nextObject;

                object.drawingContext = null;
                object.nextObjectInDrawingContext = null;

                if (m_FirstAlphaBlendingObject != null)
                {
                    m_FirstAlphaBlendingObject.prevObjectInDrawingContext = null;
                }

                object = m_FirstAlphaBlendingObject;
            }
            m_LastAlphaBlendingObject = null;
            m_IsOpen = false;
        }
    }

    @SuppressLint("WrongCall")
    public DrawingContext commit()
    {
        throwIfClosed();
        if (m_FirstAlphaBlendingObject != null) {
            DrawableObject object;
            // Standard alpha compositing: source weighted by its alpha over destination weighted
            // by one minus it.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            object = m_FirstAlphaBlendingObject;
            DrawableObject lastObject = m_LastAlphaBlendingObject;
            // Each object is unlinked before onDraw and the pass stops after the object that was
            // last when it began, so a draw call made from onDraw queues it for the next commit.
            while (object != null)
            {
                DrawableObject nextObject = object.nextObjectInDrawingContext;
                m_FirstAlphaBlendingObject = nextObject;
                object.drawingContext = null;
                object.nextObjectInDrawingContext = null;
                if (m_FirstAlphaBlendingObject != null)
                {
                    m_FirstAlphaBlendingObject.prevObjectInDrawingContext = null;
                }
                object.onDraw(this);
                // Example: queue A, B; A's onDraw draws C, appending it after B. The pass draws A
                // and B, stops at B, and leaves C queued for the next commit.
                if (object == lastObject)
                {
                    break;
                }
                object = m_FirstAlphaBlendingObject;
            }
            // The tail is cleared only when the queue emptied; otherwise it still points at the
            // last object queued during the pass.
            if (m_FirstAlphaBlendingObject == null)
            {
                m_LastAlphaBlendingObject = null;
            }
        }
        return this;
    }

    public void commitAndClose()
    {
        commit();
        close();
    }

    @SuppressLint("WrongCall")
    public DrawingContext draw(DrawableObject obj)
    {
        throwIfClosed();
        // Opaque objects need no ordering and draw immediately.
        if (obj.hasAlphaBlending() == false)
        {
            obj.onDraw(this);
            return this;
        }
        // An object already queued, here or elsewhere, has that context committed first, which
        // draws and unlinks it, so it never sits in two queues.
        if (obj.drawingContext != null)
        {
            obj.drawingContext.commit();
        }
        if (m_FirstAlphaBlendingObject == null)
        {
            m_FirstAlphaBlendingObject = obj;
            m_LastAlphaBlendingObject = obj;
        }
        else
        {
            obj.prevObjectInDrawingContext = m_LastAlphaBlendingObject;
            m_LastAlphaBlendingObject.nextObjectInDrawingContext = obj;
            m_LastAlphaBlendingObject = obj;
        }
        obj.drawingContext = this;
        return this;
    }

    public CoordinateSystem getCoordinateSystem()
    {
        return m_CoordinateSystem;
    }

    /**
     * Returns the internal array, so writes by a caller change the matrix used by later draws.
     */
    public float[] getMvpMatrix()
    {
        return m_MvpMatrix;
    }

    public DrawingContext open()
    {
        return open(null);
    }

    /**
     * A null matrix keeps the current one; a non-null one needs at least 16 floats or
     * System.arraycopy throws. Animations advance once per open, before any draw.
     */
    public DrawingContext open(float[] mvpMatrix)
    {
        threadAccessCheck();
        if (mvpMatrix != null)
        {
            System.arraycopy(mvpMatrix, 0, m_MvpMatrix, 0, 16);
        }
        AnimationManager.updateAnimations();
        m_IsOpen = true;
        return this;
    }

    public DrawingContext resetMvpMatrix()
    {
        threadAccessCheck();
        Matrix.setIdentityM(m_MvpMatrix, 0);
        return this;
    }

    public DrawingContext setCoordinateSystem(CoordinateSystem value)
    {
        threadAccessCheck();
        m_CoordinateSystem = value;
        return this;
    }

    /**
     * The array needs at least 16 floats, or System.arraycopy throws.
     */
    public DrawingContext setMvpMatrix(float[] mvpMatrix)
    {
        threadAccessCheck();
        System.arraycopy(mvpMatrix, 0, m_MvpMatrix, 0, 16);
        return this;
    }

    protected final void throwIfClosed()
    {
        threadAccessCheck();
        if (!m_IsOpen)
        {
            throw new RuntimeException("Drawing context is closed");
        }
    }
}
