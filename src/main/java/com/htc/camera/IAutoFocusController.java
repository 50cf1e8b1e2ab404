/*
 * Base camera component for autofocus. It declares property keys for focus distance and focus
 * step, flags for focusing and locked state, and events for focus starting, started, finished and
 * canceled. Subclasses implement the focus, continuous-focus and lock operations; each returns a
 * Handle that the matching cancel, enable or unlock call takes back. Deinitialization destroys the
 * events and properties this class owns before the base class cleans up.
 */
package com.htc.camera;

import android.graphics.RectF;

import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.event.Event;
import com.htc.camera.property.Property;

import java.util.List;

public abstract class IAutoFocusController extends ServiceCameraComponent
{
    // ===== PROPERTY =====
    public final static PropertyKey<Float> PROPERTY_FOCUS_DISTANCE = new PropertyKey<Float>("FocusDistance", Float.class, IAutoFocusController.class, 1, 0.0f);
    public final static PropertyKey<Integer> PROPERTY_FOCUS_STEP   = new PropertyKey<Integer>("FocusStep", Integer.class, IAutoFocusController.class, 1, 0);
    
    /**
     * Owned through propertyOwnerKey, so destroyAllProperties in deinitializeOverride releases
     * them; both start false.
     */
    public final Property<Boolean> isAutoFocusing    = new Property<Boolean>("IAutoFocusController.IsAutoFocusing", 3, this.propertyOwnerKey, false);
    public final Property<Boolean> isAutoFocusLocked = new Property<Boolean>("IAutoFocusController.IsAutoFocusLocked", 3, this.propertyOwnerKey, false);
    
    // ===== EVENT =====
    public final Event<AutoFocusEventArgs> autoFocusCanceledEvent;
    public final Event<AutoFocusEventArgs> autoFocusFinishedEvent;
    public final Event<AutoFocusEventArgs> autoFocusStartedEvent;
    public final Event<AutoFocusEventArgs> autoFocusStartingEvent;
    
    
    
    protected IAutoFocusController(final String name, final boolean enabled, final HTCCamera camera, final CameraThread cameraThread, final boolean waitLock) {
        super(name, enabled, camera, cameraThread, waitLock);
        // Logging is turned on for the lock flag and for both focus property keys.
        this.isAutoFocusLocked.enableLogs(4);
        this.enablePropertyLogs(PROPERTY_FOCUS_DISTANCE, 1);
        this.enablePropertyLogs(PROPERTY_FOCUS_STEP, 1);
        
        this.autoFocusCanceledEvent = new Event<AutoFocusEventArgs>(this, "IAutoFocusController.AutoFocusCanceled");
        this.autoFocusFinishedEvent = new Event<AutoFocusEventArgs>(this, "IAutoFocusController.AutoFocusFinished");
        this.autoFocusStartedEvent  = new Event<AutoFocusEventArgs>(this, "IAutoFocusController.AutoFocusStarted");
        this.autoFocusStartingEvent = new Event<AutoFocusEventArgs>(this, "IAutoFocusController.AutoFocusStarting");
    }
    
    
    
    public abstract Handle autoFocus(final AutoFocusMode mode, final List<RectF> focusingArea, final List<RectF> meteringArea);
    /**
     * The same area list is used for both focusing and metering.
     */
    public final Handle autoFocus(final AutoFocusMode mode, final List<RectF> area) {
        return this.autoFocus(mode, area, area);
    }
    public abstract void cancelAutoFocus(final Handle handle);
    public abstract void enableContinuousAutoFocus(final Handle handle);
    public abstract Handle disableContinuousAutoFocus();
    public abstract Handle lockAutoFocus(final String reason);
    public abstract void unlockAutoFocus(final Handle handle);
    
    @Override
    protected void deinitializeOverride() {
        // Owned events and properties are released before the base class deinitializes.
        Event.destroyAllEvents(IAutoFocusController.this);
        Property.destroyAllProperties(IAutoFocusController.this.propertyOwnerKey);
        super.deinitializeOverride();
    }
}
