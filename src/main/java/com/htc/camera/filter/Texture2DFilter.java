/*
 * Abstract filter working between two Texture2D objects with their sizes; initialize and release
 * are hooks that do nothing by default.
 */
package com.htc.camera.filter;

import com.htc.camera.gl.Texture2D;
import com.htc.camera.imaging.Size;

public abstract class Texture2DFilter extends Filter
{
    public abstract void apply(Texture2D inputTexture, Size inputSize, Texture2D outputTexture, Size outputSize);

    public void initialize()
    {
    }

    public void release()
    {
    }
}
