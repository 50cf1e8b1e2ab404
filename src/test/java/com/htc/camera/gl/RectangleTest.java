package com.htc.camera.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Vertices and texture coordinates of the models the preview and the split/dual UIs draw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RectangleTest
{
    /**
     * Reads by absolute index, leaving the buffer's position as it was, up to its capacity.
     */
    private static float[] toArray(FloatBuffer buffer)
    {
        float[] values = new float[buffer.capacity()];
        for (int i = 0; i < values.length; i++)
            values[i] = buffer.get(i);
        return values;
    }

    /**
     * A new DrawingContext is Y up; this one is Y down, as the screen's views are.
     */
    private static final DrawingContext Y_DOWN = new DrawingContext().setCoordinateSystem(DrawingContext.CoordinateSystem.X_RIGHT_Y_DOWN);

    @Test
    public void rectangleMapsBoundsAndFlips()
    {
        // Left 10, top 20, right 110, bottom 70; z is 0 for every vertex.
        Rectangle rect = new Rectangle().setBounds(10, 20, 110, 70);
        // left-top, right-top, left-bottom, right-bottom
        assertArrayEquals(new float[] { 10, 20, 0, 110, 20, 0, 10, 70, 0, 110, 70, 0 }, toArray(rect.getVertexBuffer(Y_DOWN)), 0);
        // the top edge samples the top of the image
        assertArrayEquals(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 }, toArray(rect.getTexCoordBuffer(Y_DOWN)), 0);
        rect.setTextureFlipX(true);
        // FlipX swaps u between 0 and 1 at each vertex.
        assertArrayEquals(new float[] { 1, 0, 0, 0, 1, 1, 0, 1 }, toArray(rect.getTexCoordBuffer(Y_DOWN)), 0);
        rect.setTextureFlipX(false).setTextureFlipY(true);
        assertArrayEquals(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 }, toArray(rect.getTexCoordBuffer(Y_DOWN)), 0);
        // with Y up the bottom bound is the upper edge
        rect.setTextureFlipY(false);
        // With Y up and no flip the coordinates equal Y down flipped in Y.
        assertArrayEquals(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 }, toArray(rect.getTexCoordBuffer(new DrawingContext())), 0);
    }

    @Test
    public void rectangleSourceRectIsGivenWithYUp()
    {
        // the viewfinder passes (l, 1 - t, r, 1 - b) for a source rectangle (0.25, 0.25, 0.75, 0.5)
        Rectangle rect = new Rectangle().setTextureSourceRect(0.25f, 0.75f, 0.75f, 0.5f);
        // With Y down the top edge samples v 0.25, that is 1 - 0.75.
        assertArrayEquals(new float[] { 0.25f, 0.25f, 0.75f, 0.25f, 0.25f, 0.5f, 0.75f, 0.5f }, toArray(rect.getTexCoordBuffer(Y_DOWN)), 0);
    }

    @Test
    public void blendingFollowsOpacityAndShader()
    {
        Rectangle rect = new Rectangle();
        rect.setColor(Color.BLACK);
        // Opaque black needs no blending; half opacity does.
        assertFalse(rect.hasAlphaBlending());
        rect.setOpacity(0.5f);
        assertTrue(rect.hasAlphaBlending());
        // 0x80FFFFFF has alpha 0x80, so the shader needs blending even at opacity 1; true hands
        // the shader to the model.
        rect.setOpacity(1).setFragmentShader(new ColorFragmentShader(0x80FFFFFF), true);
        assertTrue(rect.hasAlphaBlending());
        ShaderProgram shader = rect.getFragmentShader();
        rect.release();
        // a shader handed over with the model is released with it
        assertTrue(shader.isReleased());
    }
}
