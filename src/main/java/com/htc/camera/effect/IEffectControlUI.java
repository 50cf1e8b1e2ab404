package com.htc.camera.effect;

import android.graphics.PointF;

import com.htc.camera.HTCCamera;
import com.htc.camera.UIState;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.property.Property;

//==============================================================================
//  Interface for effect control UI components
//==============================================================================
public abstract class IEffectControlUI extends ServiceCameraComponent {
//==============================================================================

    //==============================
    //  Public Events
    //==============================
    public final Event<EventArgs> effectControlBarTrackingStartedEvent;
    public final Event<EventArgs> effectControlBarTrackingStoppedEvent;


    //==============================
    //  Public Properties
    //==============================
    public final Property<PointF>    effectCenter;
    public final Property<UIState>   effectControlBarState;
    public final Property<UIState>   effectControlState;
    

    //==============================
    //  Constructor
    //==============================
    /**
     * Construct an effect control UI.  Call this method from an overridden constructor.
     * @param id Unique ID of this component
     * @param persistent Specefies whether this component exists longer than a HTC camera activity
     * @param cameraActivity Current HTC camera activity
     * @param disposeWhenNoUser Dispose this component when all dependencies are detached
     *
     * @see CameraComponent
     */
    protected IEffectControlUI(String id, boolean persistent, HTCCamera cameraActivity, boolean disposeWhenNoUser) {
        super(id, persistent, cameraActivity, disposeWhenNoUser);
        // The effect center starts as null until a position is set.
        this.effectCenter = new Property<PointF>("IEffectControlUI.EffectCenter", 1, propertyOwnerKey, null);
        // Both control states start closed.
        this.effectControlBarState = new Property<UIState>("IEffectControlUI.EffectControlBarState", 3, propertyOwnerKey, UIState.Closed);
        this.effectControlState = new Property<UIState>("IEffectControlUI.EffectControlState", 3, propertyOwnerKey, UIState.Closed);
        this.effectControlBarTrackingStartedEvent = new Event<EventArgs>(this, "IEffectControlUI.EffectControlBarTrackingStarted");
        this.effectControlBarTrackingStoppedEvent = new Event<EventArgs>(this, "IEffectControlUI.EffectControlBarTrackingStopped");
    }

    //==============================
    //  Deinitialization
    //==============================
    @Override
    protected void deinitializeOverride() {
        // Properties and events are destroyed before the base deinitialization runs.
        Property.destroyAllProperties(propertyOwnerKey);
        Event.destroyAllEvents(this);
        super.deinitializeOverride();
    }
}
