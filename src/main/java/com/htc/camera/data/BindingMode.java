package com.htc.camera.data;

/**
 * Modes of data binding.
 */
public enum BindingMode
{
    /**
     * One-way from source to target.
     */
    @SuppressWarnings("javadoc")
    ONE_WAY,
    /**
     * One-way from target to source.
     */
    @SuppressWarnings("javadoc")
    ONE_WAY_TO_SOURCE,
    /**
     * Two-way between source and target.
     */
    @SuppressWarnings("javadoc")
    TWO_WAY
}
