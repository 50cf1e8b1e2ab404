/*
 * Forwards the UI's auto-focus requests to the real IAutoFocusController through a ComponentBinder
 * on the camera thread. The binder also mirrors that controller's four focus events and its
 * isAutoFocusing and isAutoFocusLocked properties onto this proxy. Each forwarding method first
 * asks the binder to bind to the source component; if binding fails it logs an error and returns
 * null or does nothing. initializeOverride fetches the manual capture and UFocus controllers,
 * which lockAutoFocus checks before it forwards a lock request. deinitializeOverride releases the
 * binder before the base class tears down.
 */
package com.htc.camera.component;

import android.graphics.RectF;

import com.htc.camera.AutoFocusMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IAutoFocusController;
import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.manualcapture.IManualCaptureController;
import com.htc.camera.property.Property;
import com.htc.camera.ufocus.IUFocusController;
import com.htc.camera.ufocus.UFocusType;

import java.util.List;

/**
 * The AutoFocusController proxy which implements the {@link IAutoFocusController} interface for UI.
 */
class AutoFocusControllerProxy extends IAutoFocusController {

    // Private fields.
    private final ComponentBinder<IAutoFocusController, AutoFocusControllerProxy> m_ComponentBinder;
    /**
     * Set later by the getComponent callback in initializeOverride; while it is still null,
     * lockAutoFocus skips the manual-capture check and may lock.
     */
    IManualCaptureController m_ManualCaptureController;
    /**
     * Fetched directly in initializeOverride; when null, lockAutoFocus skips the dual-lens check.
     */
    private IUFocusController m_UFocusController;

    /**
     * Initializes all new instance of the {@link AutoFocusControllerProxy} class.
     * 
     * @param camera
     *            An {@link HTCCamera} object.
     */
    AutoFocusControllerProxy(HTCCamera camera) {
        super("Auto-Focus Controller Proxy (UI)", true, camera, camera.getCameraThread(), false);
        // The binder uses the same camera thread as the proxy and this proxy's propertyOwnerKey,
        // the key that autoFocus and lockAutoFocus also use to write the mirrored properties.
        this.m_ComponentBinder = new ComponentBinder<IAutoFocusController, AutoFocusControllerProxy>(
                camera.getCameraThread(), IAutoFocusController.class, this, this.propertyOwnerKey) {
            @SuppressWarnings("unchecked")
            @Override
            protected BindingInfo<Event>[] getEventBindingInfo(IAutoFocusController sourceComponent,
                    AutoFocusControllerProxy targetProxy) {
                // Each pair links a source event to the same-named event on this proxy, so
                // handlers attached to the proxy receive the source's canceled, finished, started
                // and starting notifications.
                return new BindingInfo[] { 
                        new BindingInfo<Event>(sourceComponent.autoFocusCanceledEvent, targetProxy.autoFocusCanceledEvent),
                        new BindingInfo<Event>(sourceComponent.autoFocusFinishedEvent, targetProxy.autoFocusFinishedEvent),
                        new BindingInfo<Event>(sourceComponent.autoFocusStartedEvent, targetProxy.autoFocusStartedEvent),
                        new BindingInfo<Event>(sourceComponent.autoFocusStartingEvent, targetProxy.autoFocusStartingEvent)
                };
            }

            @SuppressWarnings("unchecked")
            @Override
            protected BindingInfo<Property>[] getPropertyBindingInfo(IAutoFocusController sourceComponent,
                    AutoFocusControllerProxy targetProxy) {
                // Only these two properties are mirrored; the proxy also sets both itself, so UI
                // code sees true as soon as a call returns a handle.
                return new BindingInfo[] { 
                        new BindingInfo<Property>(sourceComponent.isAutoFocusing,
                                targetProxy.isAutoFocusing),
                        new BindingInfo<Property>(sourceComponent.isAutoFocusLocked, 
                                targetProxy.isAutoFocusLocked)
                };
            }
        };
    }

    /**
     * 
     * @see com.htc.camera.IAutoFocusController#autoFocus(com.htc.camera.AutoFocusMode,
     *      java.util.List, java.util.List)
     */
    @Override
    public Handle autoFocus(AutoFocusMode mode, List<RectF> areas, List<RectF> meteringAreas) {
        Handle handle = null;

        // Get source component instance
        if (this.m_ComponentBinder.bindToSourceComponent()) {
            // Call source method
            handle = this.m_ComponentBinder.getSourceComponent().autoFocus(mode, areas, meteringAreas);
            // A null handle leaves isAutoFocusing unchanged, so a rejected or failed request never
            // marks focusing as started.
            if (handle != null) {
                this.isAutoFocusing.setValue(this.propertyOwnerKey, true);
            }
        }
        else {
            // On bind failure the source is not called and the null handle is returned.
            LOG.E(this.TAG, "autoFocus() - No IAutoFocusController interface");
        }

        // Return handle
        return handle;
    }

    /**
     * 
     * @see com.htc.camera.IAutoFocusController#cancelAutoFocus(com.htc.camera.Handle)
     */
    @Override
    public void cancelAutoFocus(Handle handle) {
        // Get source component instance
        if (this.m_ComponentBinder.bindToSourceComponent()) {
            // Call source method
            this.m_ComponentBinder.getSourceComponent().cancelAutoFocus(handle);
        }
        else {
            LOG.E(this.TAG, "cancelAutoFocus() - No IAutoFocusController interface");
        }
    }

    /**
     * 
     * @see com.htc.camera.IAutoFocusController#deinitializeOverride()
     */
    @Override
    protected void deinitializeOverride() {
        // Release component binder
        this.m_ComponentBinder.release();

        // Call super class implementation
        super.deinitializeOverride();
    }

    /**
     * 
     * @see com.htc.camera.IAutoFocusController#disableContinuousAutoFocus()
     */
    @Override
    public Handle disableContinuousAutoFocus() {
        // The handle returned here is what enableContinuousAutoFocus takes back as its argument.
        Handle handle = null;

        // Get source component instance
        if (this.m_ComponentBinder.bindToSourceComponent()) {
            // Call source method
            handle = this.m_ComponentBinder.getSourceComponent().disableContinuousAutoFocus();
        }
        else {
            LOG.E(this.TAG, "disableContinuousAutoFocus() - No IAutoFocusController interface");
        }

        // Return handle
        return handle;
    }

    /**
     * 
     * @see com.htc.camera.IAutoFocusController#enableContinuousAutoFocus(com.htc.camera.Handle)
     */
    @Override
    public void enableContinuousAutoFocus(Handle handleToDisableContinuousAutoFocus) {
        // Get source component instance
        if (this.m_ComponentBinder.bindToSourceComponent()) 
        {
            // Call source method
            this.m_ComponentBinder.getSourceComponent().enableContinuousAutoFocus(handleToDisableContinuousAutoFocus);
        }
        else {
            LOG.E(this.TAG, "enableContinuousAutoFocus() - No IAutoFocusController interface");
        }
    }

    /**
     * 
     * @see com.htc.camera.IAutoFocusController#initializeOverride()
     */
    @Override
    protected void initializeOverride() {
        // Call super class implementation
        super.initializeOverride();
        
        // Get m_ManualCaptureController component instance
        getComponent(IManualCaptureController.class, new ComponentGetCallback<IManualCaptureController>(){
            // This callback may run after initializeOverride returns, so the field can stay null
            // for early lock calls.
            @Override
            public void onComponentGot(IManualCaptureController component, Object tag) {
                LOG.V(TAG, "onComponentGot() - Set IManualCaptureController");
                m_ManualCaptureController = component;
            }
        });
                
        // Get m_UFocusController component instance
        m_UFocusController = getComponent(IUFocusController.class);
    }

    /**
     * 
     * @see com.htc.camera.IAutoFocusController#lockAutoFocus(java.lang.String)
     */
    @Override
    public Handle lockAutoFocus(String focusMode) {
        // Checks run in order: manual capture enabled, then an active dual-lens UFocus; if either
        // matches, the source is not called, isAutoFocusLocked is untouched and null is returned.
        Handle handle = null;
        
        // Get source component instance
        if (this.m_ComponentBinder.bindToSourceComponent()) 
        {
            // If camera is in manual capture mode, skip lock autofocus
            if(m_ManualCaptureController != null && m_ManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED)){
                LOG.V(TAG, "lockAutoFocus() - Enter manual capture mode, skip lock auto focus");
            }
            else if ( m_UFocusController != null &&
                      m_UFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE) &&
                      m_UFocusController.getProperty(IUFocusController.PROPERTY_UFOCUS_TYPE) == UFocusType.DualLens)
            {
                // This needs both conditions: UFocus active and its type DualLens; an active
                // UFocus of another type falls through to a normal lock.
                LOG.W(TAG, "lockAutoFocus() - Don't support lock feature in Duo camera mode");
            }
            else {
                // Call source method
                handle = this.m_ComponentBinder.getSourceComponent().lockAutoFocus(focusMode);
                // Only a non-null handle sets the lock flag; unlockAutoFocus does not write
                // isAutoFocusLocked itself, so clearing it comes only through the bound property.
                if(handle != null) {
                    this.isAutoFocusLocked.setValue(this.propertyOwnerKey, true);
                }
            }
        }
        else {
            // Without a bound source, none of the mode checks run and null is returned.
            LOG.E(this.TAG, "lockAutoFocus() - No IAutoFocusController interface");
        }
        // Return handle
        return handle;
    }

    /**
     * 
     * @see com.htc.camera.IAutoFocusController#unlockAutoFocus(com.htc.camera.Handle)
     */
    @Override
    public void unlockAutoFocus(Handle handleOfLockAutoFocus) {
        // Get source component instance
        if (this.m_ComponentBinder.bindToSourceComponent()) {
            // Call source method
            this.m_ComponentBinder.getSourceComponent().unlockAutoFocus(handleOfLockAutoFocus);
        }
        else {
            LOG.E(this.TAG, "unlockAutoFocus() - No IAutoFocusController interface");
        }
    }
}
