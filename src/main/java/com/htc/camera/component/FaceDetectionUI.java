package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.FaceInfo;
import com.htc.camera.HTCCamera;

/**
 *
 * Display layer of face detection.<br/>
 *
 */
public final class FaceDetectionUI extends BaseUIComponent {

    /**
     * Construct the new instance of FaceDetectionUI.
     *
     * @param cameraAct The camera activity instance that the new FaceDetectionUI instance works for.
     *
     */
    FaceDetectionUI(HTCCamera cameraAct) {
        super("Face Detection UI", true, cameraAct, 0);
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
        // Only 10001, which carries a FaceInfo array, is handled here. Every other message goes to
        // the base class.
        switch (msg.what) {
        case 10001:
            onFaceUpdated((FaceInfo[]) msg.obj);
            break;

        default:
            super.handleMessage(msg);
        }
    }

    /*
     * Initializes the deriving class.<br/>
     * Deriving class may override this method to initialize its members.
     *
     */
    @Override
    protected void initializeOverride() {
        // Adds no initialization of its own beyond the base class.
        super.initializeOverride();
    }

    /**
     * On faces was updated.
     */
    private void onFaceUpdated(FaceInfo[] faces) {
        // Nothing in this class sets this flag, so it keeps its default value of false.
        if (!m_IsStarted) {

        }
    }

    /**
     * The bool value indicate whether face detection is started.
     */
    private boolean m_IsStarted;
}
