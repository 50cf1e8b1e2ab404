/*
 * Abstract base for filters; by default the output size equals the input size, and toString shows
 * the name and hash code when a name is set, else Object's default text.
 */
package com.htc.camera.filter;

import com.htc.camera.imaging.Size;

public abstract class Filter
{
    private int m_Flags;
    private String m_Name;

    public final int getFlags()
    {
        return m_Flags;
    }

    public void getOutputSize(Size inputSize, Size outputSize)
    {
        outputSize.width = inputSize.width;
        outputSize.height = inputSize.height;
    }

    @Override
    public String toString()
    {
        return (m_Name == null) ? super.toString() : (m_Name + "(" + hashCode() + ")");
    }
}
