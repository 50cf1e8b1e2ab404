package com.htc.camera.ui;

import android.view.SurfaceHolder;

import com.htc.camera.base.PropertyKey;

/**
 * A viewfinder whose preview is hosted by a SurfaceHolder.
 */
public interface ISurfaceHolderViewfinder extends IViewfinder
{
    // Properties

    /**
     * The SurfaceHolder that is hosting the preview surface.
     */
    public static final PropertyKey<SurfaceHolder> PROPERTY_PREVIEW_SURFACE_HOLDER = new PropertyKey<>("PreviewSurfaceHolder", SurfaceHolder.class, ISurfaceHolderViewfinder.class, 2, null);
}
