/*
 * Camera component that owns a CoworkInterfaceListener for the autotest middleware, created and
 * started when the component initializes. The listener follows the activity lifecycle: it starts
 * again on each resume event and stops on each pause event.
 */
package com.htc.camera.autotest;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.component.CameraComponent;
import com.htc.lib1.autotest.middleware.CoworkInterfaceListener;

public final class AutoTestUI extends CameraComponent {
    CoworkInterfaceListener mAutoTestListener = null;

    public AutoTestUI(HTCCamera cameraActivity) {
        super("AutoTest UI", false, cameraActivity);
    }
    
    @Override
    protected void initializeOverride()  {
        super.initializeOverride();
        
        HTCCamera cameraActivity = getCameraActivity();

        initCoworkInterfaceListener();
        // initCoworkInterfaceListener has already started the listener once, so this is a second
        // start call.
        mAutoTestListener.start();
        LOG.V(TAG, "initializeOverride() - mAutoTestListener.start");
        // Both handlers use mAutoTestListener, which is assigned just above, before either event
        // can be delivered.
        cameraActivity.addEventHandler(HTCCamera.EVENT_RESUMING, new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs arg) {
                mAutoTestListener.start();
                LOG.V(TAG, "EVENT_RESUMING mAutoTestListener.start");
        }});
        cameraActivity.addEventHandler(HTCCamera.EVENT_PAUSING, new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs arg) {
                mAutoTestListener.stop();
                LOG.V(TAG, "EVENT_PAUSING mAutoTestListener.stop");

        }});
        
    }
    private void initCoworkInterfaceListener () {
        mAutoTestListener = new CoworkInterfaceListener(getCameraActivity());
        // The listener is built on the camera activity, and "getTitle_Block" is added to its black
        // list before the first start.
        mAutoTestListener.addToBlackList("getTitle_Block");
        mAutoTestListener.start();
    }
}
