/*
 * Connects camera-thread smile detection to the smile-capture UI and sets the camera's smile,
 * blink or none detection option. SmileCaptureUI first sends MyMsg_LinkSmileCaptureUI to store
 * itself in m_UI. After that it sends MyMsg_SmileCaptureUpdated with its computed enabled flag,
 * which updateSmileCaptureState keeps in m_IsEnabled and writes to the camera parameters. Two
 * camera-thread event handlers read m_IsEnabled and m_UI and post MyMsg_TakeSmileCapturePhoto to
 * the UI when a smile is reported. Until the link message arrives, those handlers only log an
 * error.
 */
package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.CameraController;
import com.htc.camera.CameraThread;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HtcCallbackEventArgs;
import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

final class SmileCaptureController extends CameraThreadComponent {

    //=============================
    //  Constructor
    //=============================

    SmileCaptureController(CameraThread cameraThread) {
        // SmileCaptureUI.linkToController finds this component through the component manager by
        // this exact name string, so the two must match.
        super("Smile-Capture Controller", true, cameraThread);
    }

    //=============================
    //  Properties
    //=============================

    boolean m_IsEnabled;

    //=============================
    //  Component 
    //=============================

    @Override
    protected void deinitializeOverride() {
        // With the reference cleared, any camera event arriving after deinitialization logs an
        // error instead of posting to a torn-down UI.
        m_UI = null;
        super.deinitializeOverride();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
        default: 
            super.handleMessage(msg);
            break;

        // Notify reference of UI.
        // obj: SmileCaptureUI
        case MyMsg_LinkSmileCaptureUI:
            // The link message from SmileCaptureUI.linkToController carries the sending UI itself
            // as obj.
            m_UI = (SmileCaptureUI)msg.obj;
            break;

        // Smile-capture is updated.
        // obj: Boolean
        case MyMsg_SmileCaptureUpdated:
            // The Boolean is the result of SmileCaptureUI.isSmileCaptureEnabled; passing instantly
            // as true makes the new option take effect at once through doSetCameraParameters.
            updateSmileCaptureState((Boolean)msg.obj, true);
            break;
        }
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        
        // Get thread
        final CameraThread cameraThread = this.getCameraThread();

        // [AT_THREAD]
        // Hook event to process smile capture on platforms without smile-from-face support.
        cameraThread.HtcCallbackReceivedEvent.addHandler(new EventHandler<HtcCallbackEventArgs>() { 
            // Handle event.
            @Override
            public void onEventReceived(Event<HtcCallbackEventArgs> event, Object sender, HtcCallbackEventArgs e){
                CameraController cameraController = getCameraController();
                // This path runs only when the controller lacks smile-from-face support; in the
                // opposite case the UI checks smile scores on tracked faces instead.
                if(cameraController != null && !cameraController.isSmileFromFaceSupported()) {
                    // Only a callback of type 1 whose arg1 is 1 is taken as a smile report, and
                    // only while smile capture is enabled.
                    if(e.type == 1) {
                        if (e.arg1 == 1
                                && m_IsEnabled) {

                            if (m_UI != null) {
                                // The UI handles this message on its own thread in smileCapture,
                                // which checks the enabled state again before taking a picture.
                                sendMessage(m_UI, SmileCaptureUI.MyMsg_TakeSmileCapturePhoto, true);
                            }
                            else{
                                LOG.E(TAG, "No UI to notify auto smile-capture");
                            }
                        }
                    }
                }
            }
        });

        // [AT_THREAD]
        // Hook event to process smile capture for MTK platform. 
        cameraThread.mtkSmileCallbackEvent.addHandler(new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs e){
                // Unlike the other handler, this one applies no platform or argument check, so
                // m_IsEnabled alone gates it.
                if(m_IsEnabled){
                    LOG.V(TAG, "onEventReceived - mtkSmileCallbackEvent");
                    if (m_UI != null) {
                        sendMessage(m_UI, SmileCaptureUI.MyMsg_TakeSmileCapturePhoto, true);
                    }
                    else{
                        LOG.E(TAG, "No UI to notify auto smile-capture");
                    }
                }
            }
        });
    }

    //=============================
    //  Private Methods
    //=============================

    // Update smile-capture state.
    private void updateSmileCaptureState(boolean enabled, boolean instantly){
        // LOG
        LOG.V(TAG, "updateSmileCaptureState(", enabled, ")");
        // The flag is stored before the controller check, so the event handlers follow the new
        // state even when no camera controller exists.
        m_IsEnabled = enabled;
        
        // BLOCK: Update camera parameter
        {
            // Get camera controller
            CameraController cameraController = this.getCameraController();
            if (cameraController != null) {
                // Set camera parameter
                if(enabled) {
                    cameraController.setCameraParameter(PARAMETER_OLA_SBD_OPTION, PARAMETER_VALUE_OPTION_SMILE_CAPTURE);
                    LOG.W(TAG, "updateSmileCaptureState() - Enable smile-capturer");
                }
                else if(DisplayDevice.supportBlinkDetect() && this.getSettings().getBoolean("pref_blink detection", false)){
                    cameraController.setCameraParameter(PARAMETER_OLA_SBD_OPTION, PARAMETER_VALUE_OPTION_BLINK);
                    LOG.W(TAG, "updateSmileCaptureState() - Enable blink");
                }
                else {
                    cameraController.setCameraParameter(PARAMETER_OLA_SBD_OPTION, PARAMETER_VALUE_OPTION_NONE);
                    LOG.W(TAG, "updateSmileCaptureState() - None");
                }

                // Apply
                if (instantly) {
                    try {
                        // Errors are logged and swallowed, so the message handler keeps running
                        // and m_IsEnabled keeps its new value even if the parameters were not
                        // applied.
                        cameraController.doSetCameraParameters();
                    } 
                    catch (Throwable ex) {
                        LOG.E(TAG, "updateSmileCaptureState() - Cannot apply settings", ex);
                    }
                }
            }
            else {
                LOG.E(TAG, "updateSmileCaptureState() - No camera controller");
            }
        }
    }

    //=============================
    //  Private members
    //=============================

    // Messages
    final static int MyMsg_LinkSmileCaptureUI = 10001;
    /**
     * These codes belong to this component's handler only; the UI reuses the same numbers for its
     * own, unrelated messages.
     */
    final static int MyMsg_SmileCaptureUpdated = 10002;

    // Constants
    final static String PARAMETER_OLA_SBD_OPTION = "ola-sbd-options";
    /**
     * The option values are sent as strings under the "ola-sbd-options" key.
     */
    final static String PARAMETER_VALUE_OPTION_NONE = "100";
    final static String PARAMETER_VALUE_OPTION_SMILE_CAPTURE = "120";
    final static String PARAMETER_VALUE_OPTION_BLINK = "103";

    // The UI.
    SmileCaptureUI m_UI;
}
