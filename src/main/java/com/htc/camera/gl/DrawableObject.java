/*
 * Base for objects drawn through a DrawingContext; its package-private fields make it a node of
 * that context's blending queue, which onRelease leaves.
 */
package com.htc.camera.gl;

public abstract class DrawableObject extends EglObject
{
    DrawingContext drawingContext;
    DrawableObject nextObjectInDrawingContext;
    DrawableObject prevObjectInDrawingContext;

    protected DrawableObject()
    {
    }

    protected abstract void onDraw(DrawingContext context);

    public boolean hasAlphaBlending()
    {
        return false;
    }

    @Override
    protected void onRelease()
    {
        if (drawingContext != null)
        {
            drawingContext.cancel(this);
        }
        super.onRelease();
    }
}
