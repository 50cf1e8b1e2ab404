/*
 * Keeps a stack of flash providers whose last entry decides the flash mode, and pushes the
 * resulting mode into a read-only property and into the camera thread. Default photo and video
 * providers sit at index 0 and are swapped when the camera mode changes. setFlashProvider pushes a
 * provider on top and restoreFlashProvider removes one, activating the new top when needed.
 * Disable requests are tracked as handles, and while any remains the applied mode is Off.
 * applyFlashMode is the single place that combines the support state, the disable flag and the top
 * provider's mode; it re-runs on camera open, camera switching, settings changes, reset to default
 * and provider mode changes.
 */
package com.htc.camera.component;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraThread;
import com.htc.camera.DefaultPhotoFlashProvider;
import com.htc.camera.DefaultVideoFlashProvider;
import com.htc.camera.FlashMode;
import com.htc.camera.FlashProvider;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IFlashController;
import com.htc.camera.ISettingsManager;
import com.htc.camera.LOG;
import com.htc.camera.SessionHandle;
import com.htc.camera.SettingsEventArgs;
import com.htc.camera.SupportState;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.util.ArrayList;
import java.util.List;

public class FlashController extends CameraComponent implements IFlashController
{
    /**
     * Outstanding handles returned by disableFlash. Each call adds a new handle, so the flash
     * stays forced off until every one of them has been passed back to enableFlash.
     */
    private List<Handle> m_DisabledHandles = new ArrayList<Handle>();
    /**
     * Created in initializeOverride and released in deinitializeOverride. Only the one matching
     * the current camera mode is kept at index 0 of m_ProviderHandles.
     */
    FlashProviderHandle m_DefaultPhotoFlashProviderHandle;
    FlashProviderHandle m_DefaultVideoFlashProviderHandle;
    private ISettingsManager m_SettingsManager;
    /**
     * Provider stack. The last element is the top-most provider that supplies the flash mode, and
     * index 0 holds the default provider for the current camera mode.
     */
    List<FlashProviderHandle> m_ProviderHandles = new ArrayList<FlashProviderHandle>();

    public FlashController(HTCCamera cameraActivity)
    {
        super("Flash Controller", true, cameraActivity);
    }

    /**
     * A null provider is ignored. oldProvider is the provider being replaced, or null when there
     * is none. Subscribing to the provider's flash mode property makes every later mode change
     * re-run applyFlashMode.
     */
    final void activateProvider(FlashProvider provider, FlashProvider oldProvider)
    {
        if (provider != null)
        {
            provider.activate(oldProvider);
            provider.addPropertyChangedCallback(FlashProvider.PROPERTY_FLASH_MODE, m_FlashModeChangedCallback);
        }
    }

    /**
     * Reverses activateProvider. The callback is removed before deactivate, so mode changes raised
     * during or after deactivation no longer reach applyFlashMode.
     */
    final void deactivateProvider(FlashProvider provider)
    {
        if (provider != null)
        {
            provider.removePropertyChangedCallback(FlashProvider.PROPERTY_FLASH_MODE, m_FlashModeChangedCallback);
            provider.deactivate();
        }
    }

    /**
     * Apply current flash mode to controller and threads.
     */
    final void applyFlashMode()
    {
        // Example: with support SUPPORT, an active top provider in Auto and no disable handles,
        // the result is Auto. With a disable handle present it is Off. With support UNKNOWN or
        // NOT_SUPPORT it is Off, whatever the provider says.
        SupportState flashSupportState = this.<SupportState>getProperty(PROPERTY_FLASH_SUPPORT_STATE);
        boolean isFlashDisabled = this.<Boolean>getProperty(PROPERTY_IS_FLASH_DISABLED);
        FlashMode flashMode = FlashMode.Off;

        if (flashSupportState == SupportState.SUPPORT)
        {
            FlashProvider flashProvider = getTopMostFlashProvider();

            // This early return leaves both the property and the thread at their previous mode.
            if (flashProvider == null)
            {
                LOG.W(TAG, "applyFlashMode() - No flash provider");
                return;
            }

            // Get new flash mode
            if (flashProvider.isActive() == false )
            {
                flashMode = FlashMode.Off;
            }
            else
            {
                flashMode = flashProvider.<FlashMode>getProperty(FlashProvider.PROPERTY_FLASH_MODE);

                // Check flash enabled
                if (isFlashDisabled)
                {
                    flashMode = FlashMode.Off;
                }
            }
        }

        LOG.V(TAG, "applyFlashMode() - FlashSupportState:", flashSupportState, ", FlashEnabled:", !isFlashDisabled, ", FlashMode:", flashMode);
        // The property is updated before the thread, so listeners see the new mode even when no
        // camera thread exists yet.
        setReadOnlyProperty(PROPERTY_FLASH_MODE, flashMode);

        // Apply flash mode to threads
        CameraThread cameraThread = getCameraActivity().getCameraThread();
        // The camera thread may not exist yet. In that case only the property is updated.
        if (cameraThread != null)
        {
            cameraThread.setFlashMode(flashMode);
        }
    }

    /**
     * Check flash and apply flash mode.
     */
    final void checkFlash()
    {
        // Stays false when the thread or controller is missing, so that case is reported as
        // NOT_SUPPORT.
        boolean hasFlash = false;
        CameraController cameraController;

        // Check has flash
        CameraThread cameraThread = getCameraThread();
        if (cameraThread != null)
        {
            cameraController = cameraThread.getCameraController();
            if (cameraController != null)
            {
                hasFlash = cameraController.supportFlashLight();
            }
        }

        // Apply
        LOG.V(TAG, "checkFlash() - Has flash: ", hasFlash);
        // applyFlashMode runs only when setReadOnlyProperty returns true. Otherwise nothing is
        // re-applied here.
        if (setReadOnlyProperty(PROPERTY_FLASH_SUPPORT_STATE, hasFlash ? SupportState.SUPPORT : SupportState.NOT_SUPPORT))
        {
            applyFlashMode();
        }
    }


    //**********************************************************************
    // Override methods
    //**********************************************************************
    
    @Override
    protected void deinitializeOverride()
    {
        // Only the two default providers are released here. Providers pushed through
        // setFlashProvider are not released by this method.
        if (m_DefaultPhotoFlashProviderHandle != null)
        {
            m_DefaultPhotoFlashProviderHandle.flashProvider.release();
        }
        if (m_DefaultVideoFlashProviderHandle != null)
        {
            m_DefaultVideoFlashProviderHandle.flashProvider.release();
        }
        super.deinitializeOverride();
    }
    
    @Override
    public Handle disableFlash()
    {
        // Delegates with option 0. The option value is not read by the overload.
        return this.disableFlash(0);
    }
    
    public Handle disableFlash(int option)
    {
        // Runs before any list mutation, since m_DisabledHandles is an unsynchronized ArrayList.
        threadAccessCheck();
        
        // Create and save handle
        Handle handle = new SessionHandle();
        m_DisabledHandles.add(handle);
        
        // Apply flash mode if needed
        if (m_DisabledHandles.size() == 1)
        {
            setReadOnlyProperty(PROPERTY_IS_FLASH_DISABLED, true);
            applyFlashMode();
        }
        
        return handle;
    }

    @Override
    public void enableFlash(Handle disableFlashHandle)
    {
        this.enableFlash(disableFlashHandle, 0);
    }
    
    public void enableFlash(Handle disableFlashHandle, int option)
    {
        threadAccessCheck();
        
        // Check handle list        
        if (m_DisabledHandles.size() <= 0)
        {
            return;
        }
        
        // Remove handle
        if (m_DisabledHandles.remove(disableFlashHandle) == false)
        {
            LOG.W(TAG, "enableFlash() - Invalid handle");
            return;
        }
        
        // Apply flash mode if needed
        if (m_DisabledHandles.size() == 0)
        {
            setReadOnlyProperty(PROPERTY_IS_FLASH_DISABLED, false);

            // Apply only when activity is neither paused nor pausing
            HTCCamera cameraActivity = getCameraActivity();
            // While paused or pausing only the flag is cleared. The thread keeps its current mode
            // until applyFlashMode next runs.
            if (cameraActivity.isActivityPaused.getValue() == false && 
                cameraActivity.isActivityPausing.getValue() == false)
            {
                applyFlashMode();
            }
        }
    }

    /**
     * Get top most flash provider.
     * @return Flash provider.
     */
    private FlashProvider getTopMostFlashProvider()
    {
        // An empty stack gives -1, which returns null.
        int lastIndex = m_ProviderHandles.size() - 1;
        return (lastIndex >= 0 ? m_ProviderHandles.get(lastIndex).flashProvider : null);
    }

    /**
     * Get top most flash provider handle.
     * @return Flash provider handle.
     */
    final FlashProviderHandle getTopMostFlashProviderHandle()
    {
        int lastIndex = m_ProviderHandles.size() - 1;
        return (lastIndex >= 0 ? m_ProviderHandles.get(lastIndex) : null);
    }

    @Override
    protected void handleMessage(android.os.Message msg)
    {
        switch (msg.what)
        {
            // Message 1001 is posted by the settings-changed listener and cancelled whenever the
            // provider stack or activation changes. Handling it reactivates the top provider with
            // no old provider, then re-applies the mode.
            case 1001:
            {
                // Load from top-most provider
                FlashProviderHandle flashProviderHandle = getTopMostFlashProviderHandle();
                if (flashProviderHandle != null)
                {
                    activateProvider(flashProviderHandle.flashProvider, null);
                    applyFlashMode();
                }
                break;
            }
        }
    }

    @Override
    protected void initializeOverride()
    {
        super.initializeOverride();
        
        HTCCamera cameraActivity = getCameraActivity();
        // Needed only for subscribing to the settings-changing event below.
        m_SettingsManager = getUIComponent(ISettingsManager.class);

        // Create default flash providers
        m_DefaultPhotoFlashProviderHandle = new FlashProviderHandle(new DefaultPhotoFlashProvider(cameraActivity), 0);
        m_DefaultVideoFlashProviderHandle = new FlashProviderHandle(new DefaultVideoFlashProvider(cameraActivity), 0);

        // Add flash provider
        FlashProvider flashProvider = null;
        // The provider is inserted at index 0, so any providers pushed later stay above the
        // default.
        if (cameraActivity.cameraMode.isValueEquals(CameraMode.Video))
        {
            flashProvider = m_DefaultVideoFlashProviderHandle.flashProvider;
            activateProvider(flashProvider, null);
            m_ProviderHandles.add(0, m_DefaultVideoFlashProviderHandle);
        }
        else
        {
            flashProvider = m_DefaultPhotoFlashProviderHandle.flashProvider;
            activateProvider(flashProvider, null);
            m_ProviderHandles.add(0, m_DefaultPhotoFlashProviderHandle);
        }
        // Applied immediately, so the property and thread reflect the initial support state before
        // the camera opens.
        applyFlashMode();

        // Check flash when camera open
        triggers.add(new com.htc.camera.data.Trigger<Boolean>(cameraActivity, HTCCamera.PROPERTY_IS_CAMERA_OPEN, true)
        {
            @Override
            protected void onEnter()
            {
                // Runs each time the camera-open property enters true, refreshing support state
                // from the camera controller.
                checkFlash();
            }
        });

        // Reactivate top-most provider when resetting to default finishes
        legacyTriggers.add(new com.htc.camera.trigger.Trigger(cameraActivity.isResettingToDefault, true) {
        	@Override
        	protected void onExit() {
        		// On leaving the resetting state, the top provider is deactivated and activated
        		// again, so it re-reads its mode before the mode is re-applied.
        		FlashProviderHandle flashProviderHandle = getTopMostFlashProviderHandle();
        		if (flashProviderHandle != null) {
					deactivateProvider(flashProviderHandle.flashProvider);
					activateProvider(flashProviderHandle.flashProvider, null);
					applyFlashMode();
        		}
        	}
        });

        // Reset flash support state when switching camera starts
        cameraActivity.isSwitchingCamera.addChangedCallback(new PropertyChangedListener<Boolean>()
        {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args)
            {
                // At the start of a switch the support state becomes UNKNOWN, so applyFlashMode
                // applies Off until checkFlash runs again when the camera opens.
                if (args.newValue)
                {
                    setReadOnlyProperty(PROPERTY_FLASH_SUPPORT_STATE, SupportState.UNKNOWN);
                    applyFlashMode();
                }
            }
        });

        // Update default provider when camera mode changes
        cameraActivity.cameraMode.addChangedCallback(new PropertyChangedListener<CameraMode>()
        {
            @Override
            public void onPropertyChanged(Property<CameraMode> property, PropertyChangedEventArgs<CameraMode> args)
            {
                FlashProvider flashProvider = null;

                // Check flash support
                checkFlash();
                
                // Remove loading settings message if needed
                if (m_ProviderHandles.size() == 1)
                {
                    removeMessages(1001);
                }

                // Update provider list
                switch (args.newValue)
                {
                    case Photo:
                        flashProvider = m_DefaultVideoFlashProviderHandle.flashProvider;
                        deactivateProvider(flashProvider);
                        m_ProviderHandles.remove(m_DefaultVideoFlashProviderHandle);

                        flashProvider = m_DefaultPhotoFlashProviderHandle.flashProvider;
                        activateProvider(flashProvider, null);
                        m_ProviderHandles.add(0, m_DefaultPhotoFlashProviderHandle);
                        break;

                    case Video:
                        flashProvider = m_DefaultPhotoFlashProviderHandle.flashProvider;
                        deactivateProvider(flashProvider);
                        m_ProviderHandles.remove(m_DefaultPhotoFlashProviderHandle);

                        flashProvider = m_DefaultVideoFlashProviderHandle.flashProvider;
                        activateProvider(flashProvider, null);
                        m_ProviderHandles.add(0, m_DefaultVideoFlashProviderHandle);
                        break;
                }
                applyFlashMode();
            }
        });

        // Deactivate top-most provider when settings are changing
        m_SettingsManager.addEventHandler(ISettingsManager.EVENT_SETTINGS_CHANGING, new EventHandler<SettingsEventArgs<CameraSettings>>()
        {
            @Override
            public void onEventReceived(Object sender, EventKey<SettingsEventArgs<CameraSettings>> key, SettingsEventArgs<CameraSettings> e)
            {
                // Remove loading settings message if needed
                removeMessages(1001);

                // Deactivate
                FlashProviderHandle topMostProviderHandle = getTopMostFlashProviderHandle();
                if (topMostProviderHandle != null)
                {
                    // The deactivated top makes applyFlashMode choose Off until message 1001
                    // reactivates it.
                    deactivateProvider(topMostProviderHandle.flashProvider);
                    applyFlashMode();
                }
            }
        });

        // Update provider when settings updated
        cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_SETTINGS, new com.htc.camera.base.PropertyChangedListener<CameraSettings>()
        {
            @Override
            public void onPropertyChanged(Object sender, PropertyKey<CameraSettings> key, PropertyChangeEventArgs<CameraSettings> e)
            {
                // Reload top-most provider through a message, posted only once
                if (hasMessages(FlashController.this, 1001) == false)
                {
                    sendMessage(FlashController.this, 1001);
                }
            }
        });
    }

    @Override
    public FlashMode nextFlashMode()
    {
        // Stays null when there is no provider, which is what callers receive in that case.
        FlashMode nextFlashMode = null;

        threadAccessCheck();

        FlashProvider flashProvider = getTopMostFlashProvider();
        if (flashProvider == null)
        {
            LOG.W(TAG, "nextFlashMode() - No flash provider");
        }
        else
        {
            // The provider picks the next mode and stores it. If its flash mode property changes,
            // the registered callback re-runs applyFlashMode.
            nextFlashMode = flashProvider.getNextFlashMode();
            flashProvider.setFlashMode(nextFlashMode);
        }

        return nextFlashMode;
    }

    @Override
    public void restoreFlashProvider(Handle providerHandle, int option)
    {
        threadAccessCheck();

        // Check controller handle
        if (providerHandle == null)
        {
            LOG.W(TAG, "restoreFlashProvider() - Null handle");
        }
        else if (providerHandle instanceof FlashProviderHandle)
        {
        	FlashProviderHandle filterProviderHandle = (FlashProviderHandle) providerHandle;
            FlashProvider flashProvider = filterProviderHandle.flashProvider;
            if (flashProvider == null)
            {
                LOG.W(TAG, "restoreFlashProvider() - No flash provider");
            }
            else
            {
                // Uses list equality. A handle that was never pushed or was already restored is
                // logged and ignored.
                int removeIndex = m_ProviderHandles.indexOf(filterProviderHandle);
                if (removeIndex < 0)
                {
                	LOG.W(TAG, "restoreFlashProvider() - Invalid handle");
                }
                else
                {
                	// Computed before removal, because removing a provider below the top needs no
                	// reactivation.
                	boolean isTopProvider = (removeIndex == m_ProviderHandles.size() - 1);

                    // Update provider list
                    LOG.V(TAG, "restoreFlashProvider()");
                    m_ProviderHandles.remove(removeIndex);

                    // Switch to the new top-most provider if the removed one was on top
                	if (isTopProvider)
                    {
                        // Remove update settings message
                        removeMessages(1001);

                        // Deactivate
                        deactivateProvider(flashProvider);

                        // Activate top most
                        FlashProvider topMostFilterProvider = getTopMostFlashProvider();
                        if (topMostFilterProvider != null)
                        {
                            // Activate
                            activateProvider(topMostFilterProvider, flashProvider);

                            // Set new flash mode
                            applyFlashMode();
                        }
                    }
                }
            }
        }
        else
        {
        	LOG.W(TAG, "restoreFlashProvider() - Not flash handle");
        }
    }

    @Override
    public void setFlashMode(FlashMode flashMode)
    {
        threadAccessCheck();

        // Get provider
        FlashProvider flashProvider = getTopMostFlashProvider();
        if (flashProvider == null)
        {
            LOG.W(TAG, "setFlashMode() - No flash provider");
        }
        else
        {
            LOG.V(TAG, "setFlashMode() - Set flash mode:", flashMode);
            // The controller's property and the thread update through the provider's flash mode
            // callback, not directly here.
            flashProvider.setFlashMode(flashMode);
        }
    }

    @Override
    public Handle setFlashProvider(FlashProvider provider, int option)
    {
        FlashProviderHandle providerHandle = null;

        threadAccessCheck();

        // Check parameter
        if (provider == null)
        {
            LOG.W(TAG, "setFlashProvider() - Flash provider is null");
        }
        else
        {
            // Remove update settings message
            LOG.V(TAG, "setFlashProvider()");
            // The new provider is activated directly below, so a pending reload of the old top is
            // cancelled.
            removeMessages(1001);

            // Deactivate current top most
            FlashProvider topMostFlashProvider = getTopMostFlashProvider();
            if (topMostFlashProvider != null)
            {
                deactivateProvider(topMostFlashProvider);
            }

            // Add provider
            providerHandle = new FlashProviderHandle(provider, 0);
            // Each call creates a new handle, so pushing the same provider twice gives two
            // separate stack entries.
            m_ProviderHandles.add(providerHandle);

            // Activate provider
            activateProvider(provider, topMostFlashProvider);

            // Set new flash mode
            applyFlashMode();
        }

        return providerHandle;
    }

    /**
     * Returned to callers of setFlashProvider. Its identity is what restoreFlashProvider looks up
     * in the stack. flags is stored as given, and every construction shown passes 0.
     */
    static class FlashProviderHandle extends Handle {
    	public final FlashProvider flashProvider;
    	public int flags;
    	
        public FlashProviderHandle(FlashProvider flashProvider, int flags) {
        	super("FlashProvider");
            this.flashProvider = flashProvider;
            this.flags = flags;
        }
    }

    /**
     * Attached by activateProvider and detached by deactivateProvider. Any flash mode change on an
     * attached provider re-applies the combined mode.
     */
    private com.htc.camera.base.PropertyChangedListener<FlashMode> m_FlashModeChangedCallback = new com.htc.camera.base.PropertyChangedListener<FlashMode>()
    {
        @Override
        public void onPropertyChanged(Object sender, PropertyKey<FlashMode> key, PropertyChangeEventArgs<FlashMode> e)
        {
            // Apply flash mode
            applyFlashMode();
        }
    };    
}
