package com.htc.camera.effect;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.property.Property;

/**
 * Video Scene Controller Abstract Class.
 *
 */
@SuppressWarnings("unused")
public abstract class IVideoSceneController extends ServiceCameraComponent {
//==============================================================================


    //==============================
    //  Public Properties
    //==============================

    /** Indicating whether to enable slow motion */
    public final Property<Boolean> isSlowMotionEnable;

    /** The ID of current video scene mode */
    public final Property<String> currentVideoScene;

    /** The speed of slow motion */
    public final Property<Float> slowMotionSpeed;

    //==============================
    //  Constructor
    //==============================

    protected IVideoSceneController(String id, boolean persistent, HTCCamera cameraActivity, CameraThread cameraThread, boolean disposeWhenNoUser) {
        super(id, persistent, cameraActivity, cameraThread, disposeWhenNoUser);

        // Starts with slow motion off, scene "normal-video" and a slow motion speed of 4.
        isSlowMotionEnable = new Property<Boolean>("IVideoSceneController.IsSlowMotionEnabled", 3, propertyOwnerKey, false);
        currentVideoScene = new Property<String>("IVideoSceneController.CurrentVideoScene", 3, propertyOwnerKey, "normal-video");
        slowMotionSpeed = new Property<Float>("IVideoSceneController.SlowMotionSpeed", 3, propertyOwnerKey, 4.f);
    }

    //==============================
    //  Deinitialization
    //==============================
    @Override
    protected void deinitializeOverride() {
        // Properties are destroyed before the base deinitialization runs; unlike the other
        // components, no events are destroyed here.
        Property.destroyAllProperties(propertyOwnerKey);
        super.deinitializeOverride();
    }

    //==============================
    //  Public Methods
    //==============================
    /**
     * Set scene state.
     * 
     * @param videosceneID
     *            The ID of the scene.
     * @param speed
     *            Speed of the high frame rate mode.
     */
    public abstract void setScene(String videosceneID, int speed);

}
