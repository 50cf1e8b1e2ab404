/*
 * Shows a toast when video recording is blocked because a call is in progress or another process
 * holds the audio resource. Setup is deferred through message 10100 to this component's own
 * handler, where setupCallback installs two triggers and a capture-mode listener. On preview start
 * in a video-capable mode, an audio check runs on the task queue and posts a delayed toast message
 * 10000. Once the camera thread runs, a capture-failed handler posts the same message immediately
 * for the two audio-related failure reasons. Switching to a mode without video cancels any pending
 * toast.
 */
package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.HTCCamera;
import com.htc.camera.IAudioManager;
import com.htc.camera.ToastComponent;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.TaskQueueComponent;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.trigger.Trigger;

public class AudioResourceRestricController extends BaseUIComponent {

    AudioResourceRestricController(HTCCamera camera){
        super("AudioResourceRestricController", true, camera, 0);
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        // Posting 10100 instead of calling setupCallback directly runs the setup from this
        // component's handler after initializeOverride has returned.
        this.sendMessage(this, 10100);
    }
        
    @Override
    protected void handleMessage(Message msg) {
        switch(msg.what){
        // arg1 carries the process type: 2 for a call, 1 for another audio holder.
        case 10000:
                this.showToast(msg.arg1);
            break;
        case 10100:
                this.setupCallback();
            break;
        default:
            super.handleMessage(msg);
        }
    }
    
    private void setupCallback(){
        HTCCamera camera = this.getCameraActivity();
        
        {
            legacyTriggers.add(new Trigger(camera.isPreviewStarted,true) {
                @Override
                protected void onEnter() {
                    //if in video mode
                    ICaptureModeManager captureModeManager = AudioResourceRestricController.this.getUIComponent(ICaptureModeManager.class);
                    // Photo-only modes skip the audio check entirely.
                    if((captureModeManager != null) && captureModeManager.captureMode.getValue().isVideoModeSupported.getValue()){
                        //check whether another process holds the audio resource
                        TaskQueueComponent taskQueueComponent = getCameraActivity().getComponentManager().getComponent(TaskQueueComponent.class);
                        // The check runs through the task queue rather than inside the trigger,
                        // and its result comes back only as message 10000.
                        taskQueueComponent.enqueueTask(m_checkOwnAudioResourceHighPriorityProcessRunnable);
                    }
                }
            });


            //when video mode support property change, remove the "Unable to record video during an On-Going call." message
            ICaptureModeManager captureModeManager = this.getUIComponent(ICaptureModeManager.class);
            if(captureModeManager != null){
                captureModeManager.captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>() {
                    public void onPropertyChanged(Property<CaptureMode> property, PropertyChangedEventArgs<CaptureMode> args) {
                        // Removing queued 10000 messages cancels a toast still waiting out its
                        // 2000 ms delay; switching to a photo-only mode one second after preview
                        // start drops it.
                        if(!args.newValue.isVideoModeSupported.getValue()){
                            AudioResourceRestricController.this.removeMessages(AudioResourceRestricController.this, 
                                                                                10000);
                        }
                    }
                });
            }

            //Set event handle when camera thread running
            legacyTriggers.add(new Trigger(camera.isCameraThreadRunning, true) {
                @Override
                protected void onEnter() {
                    // The capture-failed handler is added only once the camera thread is running.
                    AudioResourceRestricController.this.onCameraThreadRunning();
                }
            });
        }
    }
    
    // processType: 2 = call in progress, otherwise audio resource held by another process
    private void showToast(int processType){

        ICaptureModeManager captureModeManager = this.getUIComponent(ICaptureModeManager.class);
        ToastComponent toastManager = this.getUIComponent(ToastComponent.class);

        // If either component is missing, only a warning is logged and nothing is shown.
        if( (toastManager != null) && (captureModeManager != null) ){
            CaptureMode currentCaptureMode = captureModeManager.captureMode.getValue();
            // A mode without video support shows no toast, even for a message already delivered.
            if( currentCaptureMode.isVideoModeSupported.getValue() ){
               
               // Modes that also take photos get the record-video wording; video-only modes get
               // the perform-action wording, so processType 1 in a video-only mode shows
               // unable_to_perform_action_due_to_unavailabe_audio_resource.
               if(currentCaptureMode.isPhotoModeSupported.getValue()){
                   if( processType == 2 ){
                       toastManager.showToast(com.htc.camera.R.string.unable_to_record_video_during_call);
                   }else{
                       toastManager.showToast(com.htc.camera.R.string.unable_to_record_video_due_to_unavailabe_audio_resource);
                   }
               }else{
                   if( processType == 2 ){
                       toastManager.showToast(com.htc.camera.R.string.unable_to_perform_action_during_call);
                   }else{
                       toastManager.showToast(com.htc.camera.R.string.unable_to_perform_action_due_to_unavailabe_audio_resource);
                   }
               }
            }
        }else{
            LOG.W(this.TAG, "showToast - No IToastManager interface");
        }
    }
    
    /**
     * One shared instance is enqueued on every preview start.
     */
    final Runnable m_checkOwnAudioResourceHighPriorityProcessRunnable = new Runnable(){
        
        public void run() {
            IAudioManager audioManager = AudioResourceRestricController.this.getUIComponent(IAudioManager.class);
            if (audioManager != null) {
                IAudioManager.ProcessType processType = audioManager.checkOwnAudioResourceProcess();
                // Only these two process types produce a toast; any other result, or a missing
                // audio manager, does nothing. Kineto_SmartWifi maps to arg1 2 and so to the call
                // wording.
                if( processType == IAudioManager.ProcessType.Kineto_SmartWifi){
                    // Delayed 2000 ms with removeExisting true, so repeated checks keep a single
                    // pending toast that a later mode change can still cancel.
                    AudioResourceRestricController.this.sendMessage(AudioResourceRestricController.this, 10000, 2, 0, null, 2000, true);
                }else if( processType == IAudioManager.ProcessType.Other_HightPriority_Process){
                    AudioResourceRestricController.this.sendMessage(AudioResourceRestricController.this, 10000, 1, 0, null, 2000, true);
                }
            }
        }
    };

    final void onCameraThreadRunning(){
        // The handler is registered from a runnable the camera thread executes, so the
        // registration happens on that thread.
        this.getCameraThread().invokeAsync(new Runnable() {
            public void run() {
                LOG.V(AudioResourceRestricController.this.TAG, "onCameraThreadRunning() - Setup event handlers in camera thread");

                AudioResourceRestricController.this.getCameraThread().captureFailedEvent.addHandler(new EventHandler<EventArgs>() {
                    
                    public void onEventReceived(Event<EventArgs> sender, Object obj, EventArgs args) {
                        CaptureEventArgs eventArgs = (CaptureEventArgs) args;
                        if( eventArgs.failedReason == CaptureFailedReason.WifiCalling ){
                            // Sent without delay but still replacing any queued toast; WifiCalling
                            // uses the call wording and NoAudioResource the audio-resource
                            // wording, and other failure reasons post nothing.
                            AudioResourceRestricController.this.sendMessage(AudioResourceRestricController.this, 10000, 2, 0, null, true);
                        }else if(eventArgs.failedReason == CaptureFailedReason.NoAudioResource){
                            AudioResourceRestricController.this.sendMessage(AudioResourceRestricController.this, 10000, 1, 0, null, true);
                        }           
                    }
                });
            }
        });
    }
}
