/*
 * Abstract countdown service. A caller starts a named countdown of a given duration and receives a
 * Handle, which it later passes to stopCountDown to end that countdown. Subclasses report progress
 * through the tick, canceled and finished events, which carry SelfTimerEventArgs, and through
 * isSelfTimerStarted, which starts false.
 */
package com.htc.camera.component;

import com.htc.camera.AsyncInvoker;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.event.Event;
import com.htc.camera.photopattern.SelfTimerEventArgs;
import com.htc.camera.property.BooleanProperty;
import com.htc.camera.property.Property;

public abstract class ICountDownTimer extends ServiceCameraComponent {

    ////////////////////////////////////////////////////////////////////////
    //  Constructor
    ////////////////////////////////////////////////////////////////////////
    protected ICountDownTimer(final String componentName, final boolean isReusable, HTCCamera parentCamera, final boolean requiresCameraThread) {
        super(componentName, isReusable, parentCamera, requiresCameraThread);
    }

    ////////////////////////////////////////////////////////////////////////
    //  ISelfTimer Public Methods
    ////////////////////////////////////////////////////////////////////////
    public abstract Handle startCountDown(String name, long duration, AsyncInvoker asyncInvoker, Object userData);
    public abstract void stopCountDown(Handle handle);

    ////////////////////////////////////////////////////////////////////////
    //  Events
    ////////////////////////////////////////////////////////////////////////
    public final Event<SelfTimerEventArgs> timerCanceledEvent;
    public final Event<SelfTimerEventArgs> timerFinishedEvent;
    public final Event<SelfTimerEventArgs> timerTickEvent;

    ////////////////////////////////////////////////////////////////////////
    //  Properties
    ////////////////////////////////////////////////////////////////////////
    public final Property<Boolean> isSelfTimerStarted; {
        this.isSelfTimerStarted = new BooleanProperty("ICountDownTimer.isSelfTimerStarted", 3, this.propertyOwnerKey, Boolean.valueOf(false));
        this.timerTickEvent = new Event(this, "ISelfTimer.TimerTickEvent");
        this.timerCanceledEvent = new Event(this, "ISelfTimer.TimerCanceledEvent");
        this.timerFinishedEvent = new Event(this, "ISelfTimer.TimerFinishedEvent");
    }
}
