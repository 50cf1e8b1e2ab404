/*
 * Watches the battery temperature and the current video resolution, and recomputes the overheat
 * state whenever either one changes. Temperature events from the battery watcher are posted as
 * messages, so checkBatteryTemperature runs from handleMessage. Resolution changes are subscribed
 * on the camera thread, and each one schedules a check through invokeAsync using the watcher's
 * latest temperature. Both paths end in updateRecordingTemperatureLimitState, which publishes
 * PROPERTY_BATTERY_ISOVERHEAT and sets the flag that canDo4K2KVideo reads.
 */
package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.HTCCamera;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.LOG;
import com.htc.camera.Resolution;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.power.IBatteryWatcher;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;

public class Video4K2KTemperatureManager extends IVideo4K2KTemperatureManager
{

    /**
     * This stays null when no IBatteryWatcher component exists. In that case the resolution
     * callback skips its check and no temperature listener is added.
     */
    IBatteryWatcher m_BatteryWatcher = null;

    protected Video4K2KTemperatureManager(HTCCamera activity){
        super("Video4K2K-Temperature Manager", true, activity, 0);
        
    }
    @Override
    protected void initializeOverride()
    {
        super.initializeOverride();
        
        getCameraActivity();
        final com.htc.camera.property.PropertyChangedListener<Resolution> resolutionChangedCallback = new com.htc.camera.property.PropertyChangedListener<Resolution>() {
            @Override
            public void onPropertyChanged(Property<Resolution> prop, PropertyChangedEventArgs<Resolution> e) {

                // A change whose old or new value is null triggers no check, so setting the first
                // resolution does not re-evaluate the state.
                if(e.oldValue == null||e.newValue == null)
                    return ;

                final Resolution newValue  = e.newValue;
                // Reads the current temperature instead of waiting for the next temperature event,
                // so switching into or out of 4K2K updates the state right away.
                invokeAsync(new Runnable(){
                    @Override
                    public void run() {
                        if(m_BatteryWatcher != null){
                            LOG.V(TAG,"videoResolution changed!! checkBatteryTemperature");
                            int temperature = m_BatteryWatcher.getProperty(IBatteryWatcher.PROPERTY_BATTERY_TEMPERATURE).intValue();
                            checkBatteryTemperature(temperature);
                        }
                    }
                });
            }
        };

        // The resolution manager is looked up as a camera-thread component. If it is missing, only
        // temperature events drive the check.
        getCameraThread().invokeAsync(new Runnable() {
            @Override
            public void run() {
                ICaptureResolutionManager captureResMgr = getCameraThreadComponent(ICaptureResolutionManager.class);
                    
                if (captureResMgr != null) {
                    captureResMgr.videoResolution.addChangedCallback(resolutionChangedCallback);
                } else {
                    LOG.W(TAG, "No ICaptureResolutionManager interface");
                }
            }
        });

        m_BatteryWatcher = getUIComponent(IBatteryWatcher.class);

        if(m_BatteryWatcher != null){
            //add TH event listener
            LOG.V(TAG, "Component added - ", m_BatteryWatcher.getName());
            m_BatteryWatcher.addPropertyChangedCallback(IBatteryWatcher.PROPERTY_BATTERY_TEMPERATURE, new com.htc.camera.base.PropertyChangedListener<Integer>() {

                @Override
                public void onPropertyChanged(Object sender, PropertyKey<Integer> key,
                        PropertyChangeEventArgs<Integer> e) {
                    // The temperature travels in arg1, so handleMessage can pass it straight to
                    // checkBatteryTemperature.
                    int temperature = e.newValue.intValue();
                    // battery temperature changed message, handled in handleMessage
                    sendMessage(Video4K2KTemperatureManager.this,
                            10002,
                            temperature, 0, null);                
                }

            });
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch(msg.what)
        {
            // Matches the code sent by the temperature listener. Every other message code falls
            // through to the base class.
            case 10002:
                checkBatteryTemperature(msg.arg1);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    final void checkBatteryTemperature(int temperature){

        LOG.V(TAG,"checkBatteryTemperature -"+temperature);

        boolean is4K2KVideo = false;

        // The manager is looked up on every call. A missing manager or a null resolution leaves
        // is4K2KVideo false, which keeps the overheat state off.
        ICaptureResolutionManager captureResMgr = getCameraThread().getComponentManager().getComponent(ICaptureResolutionManager.class);

        if (captureResMgr != null) {

            Resolution resolution = null;
            if(captureResMgr != null)
            {
                resolution =captureResMgr.videoResolution.getValue();
            }
    
            if(resolution != null)
            {
                is4K2KVideo = resolution.is4K2KVideo();
            }
        }

        // For example, 490 with 4K2K video sets the property and the flag to true. A reading of
        // 489 sets both to false, and 500 with a non-4K2K resolution also gives false.
        if(temperature >= 490)
        {
            LOG.V(TAG,"Battery temperature over threshold! "+temperature+"Timestamp :"+ System.currentTimeMillis());            
            updateRecordingTemperatureLimitState(true, is4K2KVideo);
        }
        else 
        {
            updateRecordingTemperatureLimitState(false, is4K2KVideo);
        }
    }

    private void updateRecordingTemperatureLimitState(boolean isOverHeat, boolean is4K2KVideo) 
    {
        LOG.W(TAG, "updateRecordingLimitState() - update property :"+ isOverHeat + ","+ is4K2KVideo);
        // Listeners see true only when the reading is over the threshold and 4K2K video is active.
        setReadOnlyProperty(PROPERTY_BATTERY_ISOVERHEAT, isOverHeat && is4K2KVideo);

        // The flag always ends up equal to the property value just published.
        if(is4K2KVideo && isOverHeat)
        {
            m_IsOverHeat = isOverHeat;
        }
        else
        {
            m_IsOverHeat = false;
        }
    }

    @Override
    public boolean canDo4K2KVideo() {
        // Reflects only the most recent check. Before any check it returns true, because the flag
        // starts false.
        return !m_IsOverHeat;
    }
}
