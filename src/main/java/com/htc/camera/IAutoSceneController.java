/*
 * Base camera component that exposes an IsWDRScene flag as a property starting at false. It can be
 * built from either a camera or a camera thread, and deinitialization destroys the properties it
 * owns before the base class cleans up.
 */
package com.htc.camera;

import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.property.Property;

public abstract class IAutoSceneController extends ServiceCameraComponent
{
    // ===== PROPERTY =====
    public final Property<Boolean> isWdrScene = new Property<Boolean>("IAutoSceneController.IsWDRScene", 3, this.propertyOwnerKey, false);
    
    
    
    protected IAutoSceneController(final String name, final boolean enabled, final HTCCamera camera, final boolean waitLock) {
        super(name, enabled, camera, waitLock);
    }
    
    
    protected IAutoSceneController(final String name, final boolean enabled, final CameraThread cameraThread, final boolean waitLock) {
        super(name, enabled, cameraThread, waitLock);
    }
    
    
    
    @Override
    protected void deinitializeOverride() {
        Property.destroyAllProperties(this.propertyOwnerKey);
        super.deinitializeOverride();
    }
}
