/*
 * Declares a preview grid component whose visibility is requested through setVisibility and
 * exposed as a property that defaults to false.
 */
package com.htc.camera.ui;

import com.htc.camera.CloseableHandle;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;

public interface ICameraPreviewGrid extends IComponent
{
    public static final PropertyKey<Boolean> PROPERTY_IS_VISIBLE = new PropertyKey<>("IsVisible",
            Boolean.class, ICameraPreviewGrid.class, false);
    
    public CloseableHandle setVisibility(boolean isVisible, int flags);
}
