/*
 * Common contract for camera components: a readable name, asynchronous invocation, and a lifecycle
 * state property that starts at NEW.
 */
package com.htc.camera.component;

import com.htc.camera.AsyncInvoker;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyKey;

public interface IComponent extends IBaseObject, AsyncInvoker {
    public static PropertyKey<State> PROPERTY_STATE = new PropertyKey("State", IComponent.State.class, IComponent.class, State.NEW);

    public String getName();

    public enum State
    {
        NEW,
        INITIALIZING,
        RUNNING,
        DEINITIALIZING,
        DEINITIALIZED;
    }
}
