package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.CameraThread;

/**
 *
 * The face detection controller of camera component framework.<br/>
 *
 */
public final class FaceDetectionController extends CameraThreadComponent {
    /**
    *
    * Construct the new instance of FaceDetectionController.
    *
    * @param cameraThread The camera thread that the new instance works for.
    *
    * This constructor is designed for creating the new instance of class FaceDetectionController.
    *
    */
    FaceDetectionController(CameraThread cameraThread) {
        // Passes true to the base constructor, the same as the UI components in this package do.
        super("Face Detection Controller", true, cameraThread);
    }

    /*
     * Handles messages.<br/>
     * Deriving class may override this method to handle messages. In this case, overridden method should consume the handled message.<br/>
     * If the message can't be handled, overridden method should call super's implementation.
     *
     * @param msg The message to be handled.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
        // 10001 links the UI sent in msg.obj. 10002 starts detection and 10003 stops it. Any other
        // message goes to the base class.
        case 10001:
            m_UI = (FaceDetectionUI) msg.obj;
            break;

        case 10002:
            startFaceDetection();
            break;

        case 10003:
            stopFaceDetection();
            break;

        default:
            super.handleMessage(msg);
        }
    }

    // Start face detection.
    private void startFaceDetection() {
        // The guard makes repeated start requests no-ops, so only the first one changes state.
        if (!m_IsStarted) {

            m_IsStarted = true;
        }
    }

    // Stop face detection.
    private void stopFaceDetection() {

        // The guard makes a stop request without an earlier start a no-op.
        if (m_IsStarted) {

            m_IsStarted = false;
        }
    }

    /**
     * The face detection UI linked to this controller.
     */
    private FaceDetectionUI m_UI;

    /**
     * The flag of indicating whether face detection is started.
     */
    private boolean m_IsStarted;
}
