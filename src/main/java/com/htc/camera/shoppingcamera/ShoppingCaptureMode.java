/*
 * Implements the shopping capture mode, which always puts the camera in Photo mode and forwards
 * enter and exit to an IShoppingCameraController looked up through the component manager. onEnter
 * links to the controller and enters at once. If the realtime components are not created yet, it
 * marks a pending retry and reports success, and the listener registered in initialize finishes
 * the enter once PROPERTY_IS_REALTIME_COMPONENTS_CREATED turns true. m_IsEnter, m_Retry and
 * mPrevMode are the state shared by onEnter, onExit and that listener. Bit 0 of the enter and exit
 * modes becomes a 0/1 flag before it reaches the controller.
 */
package com.htc.camera.shoppingcamera;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;

public class ShoppingCaptureMode extends CaptureMode {
    /**
     * Stays null until linkToComponents finds the controller; once set, it is reused without
     * another lookup.
     */
    private IShoppingCameraController m_ShoppingCameraController;

    /**
     * True while an enter is deferred because the realtime components were not ready; the listener
     * clears it after acting, and onExit clears it too.
     */
    boolean m_Retry = false;
    /**
     * True between onEnter and onExit; the listener re-enters only while this is true.
     */
    boolean m_IsEnter = false;
    /**
     * Kept so that a deferred enter can still pass the previous mode to the controller later.
     */
    CaptureMode mPrevMode = null;

    public ShoppingCaptureMode(HTCCamera camera) {
        this(camera, null);
    }

    public ShoppingCaptureMode(HTCCamera camera, String modeName) {
        super("Shopping Capture Mode", camera, modeName);

        this.initialize(camera);
    }

    @Override
    public CaptureMode clone(String modeName) {
        return null;
    }

    final boolean enterShoppingCameraMode(int enterFlag, CaptureMode prevCaptureMode) {
        // Bit 0 set means a non-normal enter: enterFlag 1 gives isNormalEnter false and the
        // controller receives 1, while enterFlag 0 or 2 gives true and the controller receives 0.
        final boolean isNormalEnter = ((enterFlag & 1) == 0);

        HTCCamera camera = this.getCameraActivity();

        // Shopping mode supports photo only, so always switch to Photo mode
        mPrevMode = prevCaptureMode;
        // The switch happens before the controller check, so Photo mode is selected even when the
        // method then returns false.
        camera.switchMode(CameraType.Main, CameraMode.Photo, isNormalEnter);

        final boolean success;

        if (m_ShoppingCameraController == null) {
            LOG.E(TAG, "enterShoppingCameraMode() - No IShoppingCameraController interface");
            success = false;
        } else {
            // The shopping type passed in is read from the controller's own currentShoppingType
            // property.
            m_ShoppingCameraController.enter(isNormalEnter ? 0 : 1,
                    m_ShoppingCameraController.currentShoppingType.getValue(), mPrevMode);
            success = true;
        }

        return success;
    }

    @Override
    protected CameraSettings onCreateCustomSettings(String modeName) {
        // Store shopping mode settings separately
        return new CameraSettings(this.getCameraActivity(), modeName == null ? "shoppingcamera" : modeName);
    }

    @Override
    protected boolean onEnter(final CaptureMode prevCaptureMode, final int enterMode) {
        boolean success = false;
        m_IsEnter = true;
        // There are three outcomes: once linked, the result of enterShoppingCameraMode; not linked
        // and the realtime components not yet created, a deferred enter that returns true; not
        // linked after they exist, false.
        if (this.linkToComponents()) {
            success = enterShoppingCameraMode(enterMode, prevCaptureMode);
        } else if (!getCameraActivity().getProperty(HTCCamera.PROPERTY_IS_REALTIME_COMPONENTS_CREATED)) {
            LOG.W(TAG, "onEnter() - IShoppingCameraController interface is not ready, enter later");
            // Enter again once the realtime components are created
            m_Retry = true;
            success = true;
        } else {
            LOG.E(TAG, "onEnter() - No IShoppingCameraController interface");
        }
        return success;
    }

    @Override
    protected void onExit(final CaptureMode nextCaptureMode, final int exitMode) {
        // Only bit 0 of exitMode is kept, e.g. exitMode 3 gives exitFlag 1 and exitMode 2 gives 0.
        final int exitFlag = (exitMode & 1) != 0 ? 1 : 0;
        m_IsEnter = false;
        // Clearing both flags here stops a pending retry from entering the controller after the
        // mode has been left.
        m_Retry = false;
        // The controller is told to exit only when the next mode is of another kind or there is
        // none; moving to another ShoppingCaptureMode leaves it entered.
        if (nextCaptureMode != null && !(nextCaptureMode instanceof ShoppingCaptureMode)) {
            if (this.linkToComponents()) {
                m_ShoppingCameraController.exit(exitFlag);
            } else {
                LOG.E(TAG, "Cannot link to ShoppingCamera UI");
            }
        } else {
            if (nextCaptureMode == null) {
                // With no next mode, the raw exitMode is passed, not the masked flag, once the
                // controller is linked.
                if (this.linkToComponents()) {
                    m_ShoppingCameraController.exit(exitMode);
                } else {
                    LOG.E(TAG, "Cannot link to ShoppingCamera UI");
                }
            } else {
                LOG.W(TAG, "onExit() - Same CaptureMode shoppingCamera, skip");
            }
        }
    }

    final boolean linkToComponents() {
        LOG.V(TAG, "linkToComponents");
        // A failed lookup leaves the field null, so the next call tries the component manager
        // again.
        if (m_ShoppingCameraController == null)
            m_ShoppingCameraController = this.getCameraActivity().getComponentManager()
                    .getComponent(IShoppingCameraController.class);

        return (m_ShoppingCameraController != null);
    }

    @Override
    public String getDescription() {
        return this.getCameraActivity().getString(R.string.defautl_capture_mode_barcode_description);
    }

    @Override
    public String getDisplayName() {
        return this.getCameraActivity().getString(R.string.default_capture_mode_barcode);
    }

    @Override
    public int getImageResourceId(final ImageUsage usage) {
        int imageId;
        switch (usage) {
        case BANNER_BACKGROUND:
            imageId = R.drawable.ic_shopping_banner_background;
            break;
        case BANNER_ICON:
            imageId = R.drawable.ic_shopping_banner_icon;
            break;
        case CAMERA_MENU:
        case CAROUSEL_MENU:
            imageId = R.drawable.ic_thumbnail_cameramode_barcode;
            break;
        default:
            // Usages not listed above get 0 instead of a drawable id.
            imageId = 0;
            break;
        }
        return imageId;
    }

    private void initialize(HTCCamera camera) {

        // Video is marked unsupported using the inherited owner key, in line with the Photo-only
        // switch in enterShoppingCameraMode.
        this.isVideoModeSupported.setValue(propertyOwnerKey,false);

        // Retry a pending enter once the realtime components are created
        camera.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_REALTIME_COMPONENTS_CREATED,
                new PropertyChangedListener<Boolean>() {

                    @Override
                    public void onPropertyChanged(final Object sender, final PropertyKey<Boolean> key,
                            final PropertyChangeEventArgs<Boolean> e) {

                        // Only a change to true acts; a change to false keeps any pending retry.
                        if (e.newValue) {
                            if (m_Retry) {
                                if (ShoppingCaptureMode.this.linkToComponents() && m_IsEnter) {
                                    // If the preview has already started, this is a normal enter
                                    // (0); otherwise it is 1, which sets bit 0 as read in
                                    // enterShoppingCameraMode.
                                    final int enterFlag = getCameraActivity().isPreviewStarted.getValue() ? 0 : 1;
                                    LOG.W(TAG, "- isRealtimeComponentsCreated  "
                                            + getCameraActivity().cameraType.getValue());
                                    enterShoppingCameraMode(enterFlag, mPrevMode);
                                } else {
                                    LOG.E(TAG, "onPropertyChanged() - No ShoppingCameraController interface");
                                    // When the controller still cannot be linked, or the mode is
                                    // no longer entered, the mode calls release() instead of
                                    // entering.
                                    ShoppingCaptureMode.this.release();
                                }

                                // The retry runs at most once per deferred enter, whether it
                                // succeeded or not.
                                m_Retry = false;
                            }
                        }
                    }
                });
    }

}
