/*
 * Turns camera-driver callback notifications into three boolean flags and a broadcast event. Each
 * time the camera opens, the controller registers its receiver with the camera controller, so
 * later callbacks reach OnReceive. OnReceive maps callback types 2, 4 and 6 to the eye-blink,
 * low-light and HDR-suggested flags, then raises the camera thread's callback event with the raw
 * values. During initialization the three flags are bound to the camera thread's counterparts, and
 * the low-light flag is cleared whenever the camera closes.
 */
package com.htc.camera.component;

import android.hardware.Camera;

import com.htc.camera.CameraController;
import com.htc.camera.CameraThread;
import com.htc.camera.HtcCallbackEventArgs;
import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.property.Property;

final class HtcCallbackController extends CameraThreadComponent {

    /**
     * Forwards each driver callback to OnReceive, passing the controller's Camera rather than the
     * controller itself.
     */
    final CameraController.HtcCallbackReceiver mHtcCallbackReceiveListener = new CameraController.HtcCallbackReceiver() {

        @Override
        public void OnReceive(final int callbackType, final int arg1, final int arg2, CameraController cameraController) {
            HtcCallbackController.this.OnReceive(callbackType, arg1, arg2, cameraController.getCamera());
        }
    };

    private final Property<Boolean> isEyeBlinked;
    private final Property<Boolean> isHdrSuggested;
    final Property<Boolean> isLowlight;



    /**
     * All three flags start false and are owned by this component, which lets deinitialization
     * destroy them as a group.
     */
    HtcCallbackController(final CameraThread inCameraHandler) {
        super("HTC Call-back Controller", false, inCameraHandler);
        this.isEyeBlinked = Property.create("HtcCallbackController.IsEyeBlinked", 2, this, Boolean.valueOf(false));
        this.isHdrSuggested = Property.create("HtcCallbackController.IsHdrSuggested", 2, this, Boolean.valueOf(false));
        this.isLowlight = Property.create("HtcCallbackController.IsLowlight", 2, this, Boolean.valueOf(false));
    }

    @Override
    protected void deinitializeOverride() {
        // The owned properties are destroyed before the base teardown runs.
        Property.destroyAllProperties(this);
        super.deinitializeOverride();
    }

    @Override
    protected void initializeOverride() {
        // The base initialization runs first; only after it are the bindings and camera event
        // handlers set up.
        super.initializeOverride();
        CameraThread cameraThread = this.getCameraThread();
        cameraThread.bindProperties(this.isEyeBlinked, cameraThread.isEyeBlinked);
        cameraThread.bindProperties(this.isHdrSuggested, cameraThread.isHdrSuggested);
        cameraThread.bindProperties(this.isLowlight, cameraThread.isLowlight);
        cameraThread.cameraClosedEvent.addHandler(new EventHandler<EventArgs>() {

            @Override
            public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs args) {
                // Only the low-light flag is reset on close, so the eye-blink and HDR flags keep
                // their last values until a new callback arrives.
                HtcCallbackController.this.isLowlight.setValue(Boolean.valueOf(false));
            }
        });
        cameraThread.cameraOpenEvent.addHandler(new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs args) {
                LOG.V(HtcCallbackController.this.TAG, "Setup HTC call-back");
                // Registration repeats on every open event, so a reopened camera gets the receiver
                // again.
                HtcCallbackController.this.getCameraController().setHtcCallbackReceiver(HtcCallbackController.this.mHtcCallbackReceiveListener);
            }
        });
    }

    public void OnReceive(final int callbackType, final int arg1, final int arg2, Camera camera) {
        LOG.W(this.TAG, "onReceive() - callbackType = " + callbackType + ", arg1 = " + arg1 + ", arg2 = " + arg2);
        // If the component is not running, the callback is only logged: no flag changes and no
        // event is raised.
        if(!this.isRunning()) {
            LOG.E(this.TAG, "onReceive() - Component is not running");
        }
        else {
            // The flag becomes true only when arg1 is exactly 1. For example, type 4 with arg1 0
            // or with arg1 2 sets low-light to false.
            boolean enabled = true;
            switch(callbackType) {
                case 2: {
                    Property<Boolean> property = this.isEyeBlinked;
                    if(arg1 != 1) {
                        enabled = false;
                    }

                    property.setValue(Boolean.valueOf(enabled));
                    break;
                }
                case 4: {
                    Property<Boolean> property3 = this.isLowlight;
                    if(arg1 != 1) {
                        enabled = false;
                    }

                    property3.setValue(Boolean.valueOf(enabled));
                    break;
                }
                case 6: {
                    Property<Boolean> property2 = this.isHdrSuggested;
                    if(arg1 != 1) {
                        enabled = false;
                    }

                    property2.setValue(Boolean.valueOf(enabled));
                }
            }

            // Raised for every callback that arrives while the component is running, including
            // types that matched no case, so listeners also see unmapped callbacks.
            this.getCameraThread().HtcCallbackReceivedEvent.raise(this, new HtcCallbackEventArgs(callbackType, arg1, arg2));
        }
    }
}
