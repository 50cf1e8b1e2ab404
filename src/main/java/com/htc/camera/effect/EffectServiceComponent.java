/*
 * Base for service components that apply GPU effects, GPU effect parameters and color effect
 * values. Subclasses implement three setters that take a useEffectItem flag. The one-argument
 * overloads call them with the flag set to true, and because they are final no subclass can change
 * that default.
 */
package com.htc.camera.effect;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.ServiceCameraComponent;

/**
 * Effect service component
 */
public abstract class EffectServiceComponent extends ServiceCameraComponent {
    /**
     * Constructor for a component hosted by the activity; all arguments pass to the superclass
     * unchanged.
     */
    protected EffectServiceComponent(String tag, boolean peerHost, HTCCamera hostActivity, boolean usePeerHostThread) {
        super(tag, peerHost, hostActivity, usePeerHostThread);
    }
    /**
     * Constructor for a component bound to the camera thread; the last flag passes to the
     * superclass as is.
     */
    protected EffectServiceComponent(String tag, boolean peerHost, CameraThread cameraThread, boolean isUICameraComponent) {
        super(tag, peerHost, cameraThread, isUICameraComponent);
    }

    public abstract void setGpuEffect(GpuEffectInfo gpuEffectInfo, boolean useEffectItem);
    public abstract void setGpuEffectParameters(GpuEffectParameters parameters, boolean useEffectItem);
    public abstract void setColorEffect(String value, boolean useEffectItem);
    
    public final void setGpuEffect(GpuEffectInfo gpuEffectInfo) {
        setGpuEffect(gpuEffectInfo, true);
    }
    public final void setGpuEffectParameters(GpuEffectParameters parameters) {
        setGpuEffectParameters(parameters, true);
    }
    public final void setColorEffect(String value) {
        setColorEffect(value, true);
    }
}
