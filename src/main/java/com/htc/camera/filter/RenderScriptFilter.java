/*
 * Abstract filter run with RenderScript; apply takes input and output allocations with their
 * sizes, and initialize and release are hooks that do nothing by default.
 */
package com.htc.camera.filter;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.htc.camera.imaging.Size;

public abstract class RenderScriptFilter extends Filter
{
    public abstract void apply(RenderScript renderScript, Allocation inputAllocation, Size inputSize, Allocation outputAllocation, Size outputSize);

    public void initialize(RenderScript renderScript)
    {
    }

    public void release(RenderScript renderScript)
    {
    }
}
