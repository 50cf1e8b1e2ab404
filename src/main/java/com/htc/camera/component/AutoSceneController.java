/*
 * Runs smart scene detection on the camera thread through message codes. 10001 and 10002 enter and
 * exit the detector: each resets the scene to "auto", clears isWdrScene and reapplies camera
 * parameters, and entering also clears the color and GPU effects. 10003 delivers the AutoSceneUI.
 * HTC callbacks of type 7 are stored, and whenever a UI is known, isWdrScene is set from the
 * callback's arg2 and the callback is forwarded to that UI.
 */
package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.CameraController;
import com.htc.camera.CameraThread;
import com.htc.camera.HtcCallbackEventArgs;
import com.htc.camera.IAutoSceneController;
import com.htc.camera.LOG;
import com.htc.camera.effect.EffectServiceComponent;
import com.htc.camera.effect.SceneControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

public final class AutoSceneController extends IAutoSceneController
{
	private EffectServiceComponent m_EffectController;
	
	/**
	 * Holds the most recent type-7 callback; each new one replaces it, and notifySmartSceneToUI
	 * replays it.
	 */
	HtcCallbackEventArgs m_LatestEventArgs;
	/**
	 * Assigned in initializeOverride and again when message 10003 arrives.
	 */
	AutoSceneUI m_AutoSceneUI;
	private SceneControllerBase m_SceneController;
    
    AutoSceneController(CameraThread cameraThread) {
        super("Auto-Scene Controller", true, cameraThread, false);
    }
    
    @Override
    protected void handleMessage(Message msg) {
        switch(msg.what){
        case 10001:
        	onEnterSmartSceneDetector();
        	break;
        case 10002:
            onExitSmartSceneDetector();
            break;
        case 10003:
            // Replaying the stored callback right away lets a UI that arrives after callbacks
            // still receive the latest scene state.
            m_AutoSceneUI = (AutoSceneUI)msg.obj;
            notifySmartSceneToUI();
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }
    
    private void onEnterSmartSceneDetector(){
        //Make sure the filter effect and scene mode is default
        m_EffectController = getCameraThreadComponent(EffectServiceComponent.class);
        m_SceneController = getCameraThreadComponent(SceneControllerBase.class);
        if(m_EffectController != null){
        	// Passing null clears both effects so scene detection starts from no filter.
        	m_EffectController.setColorEffect(null, false);
        	m_EffectController.setGpuEffect(null);
        }
        if(m_SceneController != null){
            //Make sure the scene mode is AUTO
            m_SceneController.setScene("auto");
        }

        // Cleared on both entry and exit, so a stale WDR value never survives a mode change.
        this.isWdrScene.setValue(this.propertyOwnerKey, false);
        
        // Make sure the smart scene detect is enable        
        CameraController cameraController = getCameraThread().getCameraController();
        if(cameraController != null){
            LOG.V(TAG, "onEnterSmartSceneDetector() - Enable smart scene detect");
            // The same call is made on exit; nothing is passed, so whether detection is turned on
            // or off is not decided in this method.
            cameraController.doSetCameraParameters();
        }else{
            LOG.E(TAG, "onEnterSmartSceneDetector() - Cannot enable smart scene detect because there is no camera controller");
        }       
    }
    
    private void onExitSmartSceneDetector(){
        //Turn off smart scene detect         
        CameraController cameraController = getCameraThread().getCameraController();
        if(cameraController != null){
            LOG.V(TAG, "onExitSmartSceneDetector() - Disable smart scene detect");
            cameraController.doSetCameraParameters();
        }else{
            LOG.E(TAG, "onExitSmartSceneDetector() - Cannot disable smart scene detect because there is no camera controller");
        }
        
        this.isWdrScene.setValue(this.propertyOwnerKey, false);
        
        //Reset the scene mode to auto
        SceneControllerBase sceneController = getCameraThreadComponent(SceneControllerBase.class);
        // The scene controller is looked up again here rather than reusing m_SceneController, so
        // exit works even if entry never ran.
        if(sceneController != null){
            sceneController.setScene("auto");
        }else{
            LOG.W(TAG, "onExitSmartSceneDetector() - No ISceneController to reset scene mode");
        }
    }
    
    @Override
    protected void initializeOverride() 
    {
        super.initializeOverride();
        this.m_AutoSceneUI = this.getUIComponent(AutoSceneUI.class);
        if(this.m_AutoSceneUI!=null){
            // Passes this controller to the UI component under code 10003.
            sendMessage(this.m_AutoSceneUI, 10003, 0, 0, this);
        }
        
        this.getCameraThread().HtcCallbackReceivedEvent.addHandler(new EventHandler<HtcCallbackEventArgs>()
        {
            @Override
            public void onEventReceived(Event<HtcCallbackEventArgs> event, Object sender, HtcCallbackEventArgs args){
                // Callbacks of other types are ignored; if no UI is known yet, the args are kept
                // and sent later when message 10003 arrives.
                if(args.type == 7){
                    m_LatestEventArgs = args;
                    if ( m_AutoSceneUI != null ) notifySmartSceneToUI();
                }
            }
        });
    }
    
    final void notifySmartSceneToUI(){
        if(m_LatestEventArgs!=null&&m_LatestEventArgs.type==7){
            // With arg2 == 1, isWdrScene becomes true; with any other value, such as 0 or 2, it
            // becomes false.
            this.isWdrScene.setValue(this.propertyOwnerKey, (m_LatestEventArgs.arg2 == 1) ? true : false);
            // Forwards the full callback args to the UI as code 10001.
            sendMessage(m_AutoSceneUI, 10001, 0, 0, m_LatestEventArgs, 0, true);
        }
    }
}
