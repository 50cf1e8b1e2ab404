/*
 * Declares the shared surface of a zoom bar component: a zoom bar UI state property that starts as
 * Closed, and events that mark when tracking of the bar starts and stops. Subclasses supply the
 * behaviour, and the base tears these down on deinitialization.
 */
package com.htc.camera;

import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.property.Property;

public abstract class IZoomBar extends ServiceCameraComponent
{
    public final Property<UIState> zoomBarState = new Property<UIState>("IZoomBar.ZoomBarState", 3, propertyOwnerKey, UIState.Closed);
    
    public final Event<EventArgs> zoomBarTrackingStartedEvent = new Event<EventArgs>(this, "IZoomBar.ZoomBarTrackingStarted");
    public final Event<EventArgs> zoomBarTrackingStoppedEvent = new Event<EventArgs>(this, "IZoomBar.ZoomBarTrackingStopped");
    
    protected IZoomBar(String name, boolean isRealTimeComponent, HTCCamera camera, boolean isRunInOwnThread)
    {
        super(name, isRealTimeComponent, camera, isRunInOwnThread);
    }

    @Override
    protected void deinitializeOverride()
    {
        // Destroys every property registered under this component's owner key and every event
        // owned by this instance before the parent class deinitializes.
        Property.destroyAllProperties(propertyOwnerKey);
        Event.destroyAllEvents(this);
        
        super.deinitializeOverride();
    }
}
