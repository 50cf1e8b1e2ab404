/*
 * Runs a photo-booth capture mode that always switches to the front camera in photo mode and hands
 * the booth workflow to an IPhotoBoothController component. On entry it switches the camera, marks
 * the mode as photo booth, then links to the controller and asks it to enter booth mode with its
 * current pattern; if the controller cannot be found yet, m_Retry is set and the
 * realtime-components-created listener repeats the link and entry later. The chosen pattern name
 * is saved under the private key "photobooth-capture-pattern" in the custom settings, read back on
 * every link, and replaced by the default pattern when the camera resets to defaults. m_Retry and
 * m_IsEnter are shared by the lifecycle callbacks and the listeners, and onExit clears both.
 */
package com.htc.camera.capturemode;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Settings;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.effect.EffectContext;
import com.htc.camera.photopattern.IPhotoBoothController;
import com.htc.camera.photopattern.PhotoBoothPattern;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.util.ArrayList;

public class PhotoBoothCaptureMode extends CaptureMode {

    /**
     * Filled on the first setCapturePattern call from IPhotoBoothController.getSupportedPattern();
     * its first entry is the fallback for unrecognized names.
     */
    private ArrayList<PhotoBoothPattern> supportPatterns;
    /**
     * Looked up through the component manager in linkToComponents and cached once found, so it
     * stays null until that component exists.
     */
    IPhotoBoothController m_PhototBoothUI;
    /**
     * Set only when onEnter could not link to the controller; the realtime-components listener
     * consumes it once.
     */
    boolean m_Retry = false;
    /**
     * True from onEnter until onExit, so the retry listener enters booth mode only while this mode
     * is active.
     */
    boolean m_IsEnter = false;
    
    /**
     * Reapplies the saved pattern on every call, so a pattern chosen before the controller existed
     * reaches it once linked; returns whether a controller is now available.
     */
    final boolean linkToComponents() {
        LOG.V(TAG, "linkToComponents");
        
        String modeName = this.getCustomSettings().getString("photobooth-capture-pattern");
        if (this.m_PhototBoothUI == null) {
            this.m_PhototBoothUI = this.getCameraActivity().getComponentManager().
                    getComponent(IPhotoBoothController.class);
        }
        
        this.setCapturePattern(modeName);
        return this.m_PhototBoothUI != null;
    }
    
    
    private void initialize(HTCCamera camera) {
        this.needRestartPreviewAfterEntering.setValue(this.propertyOwnerKey, true);
        this.defaultPhotoBoothPattern.setValue(this.propertyOwnerKey, IPhotoBoothController.DEFAULTPATTERN);
        this.isVideoModeSupported.setValue(this.propertyOwnerKey, false);
        
        camera.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_REALTIME_COMPONENTS_CREATED, new com.htc.camera.base.PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) {
                // The property may rise to true several times, but only a pending retry is acted
                // on.
                if (e.newValue && m_Retry) {
                    // if realtime components is created, retry setup the mode
                    if ( linkToComponents() && m_IsEnter) {
                        // 1 when no preview has started yet, otherwise 0.
                        int isFirstPreview = !(getCameraActivity().isPreviewStarted.getValue()) ? 1 : 0;
                        LOG.W(TAG, "-isRealtimeComponentsCreated  " + getCameraActivity().cameraType.getValue());
                        // Animated only when the current camera is not already the front camera.
                        getCameraActivity().switchMode(CameraType.Front, CameraMode.Photo, !getCameraActivity().cameraType
                                .getValue().isFrontCamera());
                        m_PhototBoothUI.enterPhotoBoothMode(isFirstPreview, m_PhototBoothUI.currentPattern.getValue());
                    }
                    
                    // Cleared whether or not linking succeeded, so each pending retry is attempted
                    // at most once.
                    m_Retry = false;
                }
            }
        });

        camera.isResettingToDefault.addChangedCallback(new PropertyChangedListener<Boolean>() {

            @Override
            public void onPropertyChanged(Property<Boolean> property,
                    PropertyChangedEventArgs<Boolean> eventArgs) {
                if (eventArgs.newValue) {
                    CameraSettings cameraSettings = getCustomSettings();
                    if (cameraSettings != null) {
                        // The saved name is cleared first, and setCapturePattern below then stores
                        // the default pattern name again.
                        cameraSettings.set("photobooth-capture-pattern", null);
                    }
                    
                    // Passing true also makes the matched pattern the default one.
                    PhotoBoothCaptureMode.this.setCapturePattern(defaultPhotoBoothPattern.getValue().getName(), true);
                }
            }
        });
    }
    
    /**
     * Copy constructor used by clone; it reruns initialize, registering fresh listeners on the
     * camera for the new instance.
     */
    PhotoBoothCaptureMode(PhotoBoothCaptureMode captureMode, String customName) {
        super(captureMode, customName);
        
        // Initialize.
        this.initialize(this.getCameraActivity());
    }
    
    @Override
    public PhotoBoothCaptureMode clone(String customName) {
        return new PhotoBoothCaptureMode(this, customName);
    }
    
    @Override
    protected boolean onEnter(CaptureMode previousCaptureMode, int flags) {
        // Switch CameraSrc to request preview start.
        boolean animated = (flags & 1) == 0;
        m_IsEnter = true;
        // The switch result is ignored, so entering always reports success even when linking fails
        // and a retry is pending.
        this.getCameraActivity().switchMode(CameraType.Front, CameraMode.Photo, animated);
        this.isPhotoBoothMode.setValue(this.propertyOwnerKey, true);

        // Link UI.
        if (this.linkToComponents()) {
            // Bit 0 of flags means entering without animation; for example flags = 1 gives
            // animated = false and forceRestart = 1.
            int forceRestart = (flags & 1) != 0 ? 1 : 0;
            this.m_PhototBoothUI.enterPhotoBoothMode(forceRestart, this.m_PhototBoothUI.currentPattern.getValue());
        } else {
            m_Retry = true;
        }

        return true;
    }

    @Override
    protected void onExit(CaptureMode nextCaptureMode, int flags) {
        // Booth mode is exited only when moving to a non-photo-booth mode; moving between
        // photo-booth modes keeps the controller in booth mode.
        if (nextCaptureMode != null && !nextCaptureMode.isPhotoBoothMode.getValue()) {
            if (this.linkToComponents()) {
                int forceRestart = (flags & 1) != 0 ? 1 : 0;
                this.m_PhototBoothUI.exitPhotoBoothMode(forceRestart);
            }
            else {
                LOG.E(TAG, "Cannot link to photoBooth UI");
            }
        } else if (nextCaptureMode == null) {
            // Passes the raw flags, not the 0/1 restart value; skipped when the controller was
            // never linked.
            if (this.m_PhototBoothUI != null) {
                this.m_PhototBoothUI.exitPhotoBoothMode(flags);
            }
        } else {
            LOG.W(TAG, "onExit() - Same CaptureMode photoBooth, skip");
        }
        m_Retry = false;
        m_IsEnter = false;
    }
    
    static {
        // Registers the pattern key with Settings once, when the class loads.
        Settings.addPrivateKey("photobooth-capture-pattern");
    }
    
    PhotoBoothCaptureMode(HTCCamera camera) {
        // A null custom name makes onCreateCustomSettings use the "photobooth" settings name.
        this(camera, null);
    }
    
    PhotoBoothCaptureMode(HTCCamera camera, String customName) {
        super("PhotoBooth Capture Mode", camera, customName);
        
        // Initialize.
        this.initialize(camera);
    }
    
    //====================================================================
    //  Basic properties.
    //====================================================================

    @Override
    public String getDescription() {
        return this.getCameraActivity().getString(R.string.default_capture_mode_photobooth_camera_description2);
    }

    @Override
    public String getDisplayName() {
        return this.getCameraActivity().getString(R.string.default_capture_mode_photobooth_camera);
    }

    @Override
    public int getImageResourceId(ImageUsage usage) {
        // Usages not listed get 0, meaning no image.
        switch (usage) {
            case BANNER_BACKGROUND:
                return R.drawable.ic_photo_booth_camera_banner_bg;

            case BANNER_ICON:
                return R.drawable.ic_menu_photo_booth_camera;

            case CAROUSEL_MENU:
            case CAMERA_MENU:
            case PRIMARY_CAPTURE_BUTTON:
                return R.drawable.ic_menu_photo_booth_camera_trans;

            default:
                return 0;
        }
    }

    @Override
    protected void prepareEffectContext(EffectContext effectContext) {
        effectContext.setFlags(8);
    }

    @Override
    protected CameraSettings onCreateCustomSettings(String customName) {
        // A custom name keeps a clone's saved pattern and beautifier settings apart from the
        // default "photobooth" settings.
        String defaultName = (customName != null) ? customName : "photobooth";
        CameraSettings defaultSettings = new CameraSettings(this.getCameraActivity(), defaultName);

        // Set default values.
        defaultSettings.setDefaultValue("pref_live_face_beautifier", true);
        defaultSettings.setDefaultValue("pref_front_camera_skin_beautifier_level", FeatureConfig.getPhotoBoothSkinLevel());

        // Done.
        return defaultSettings;
    }
    
    //====================================================================
    //  Internal methods.
    //====================================================================
    
    /**
     * <p>Set Capture Pattern with pattern name.</p>
     */
    public void setCapturePattern(String patternStr) {
        this.setCapturePattern(patternStr, false);
    }
    
    /**
     * <p>Set Capture Pattern with pattern name.</p>
     * @param updateDefault whether the pattern also becomes the default pattern
     */
    public void setCapturePattern(String patternStr, boolean updateDefault) {
        
        if (this.supportPatterns == null) {
            // Fetched lazily; if this returns null, no name can be matched and only an error is
            // logged.
            this.supportPatterns = IPhotoBoothController.getSupportedPattern();
        }
        
        PhotoBoothPattern pattern = null;
        
        LOG.V(TAG, "setCapturePattern ---" + patternStr);
        
        if (patternStr != null) {
            if (this.supportPatterns != null) {
                for (int i = 0; i < this.supportPatterns.size(); i++) {
                    // Names must match exactly, case included, since compareTo must return 0.
                    if (patternStr.compareTo(this.supportPatterns.get(i).getName()) == 0) {
                        pattern = this.supportPatterns.get(i);
                        break;
                    }
                }
                
                // An unknown name falls back to the first supported pattern, e.g. a name matching
                // no entry selects get(0).
                if (pattern == null) {
                    LOG.E(TAG, "cannot recognized pattern - " + patternStr);
                    pattern = this.supportPatterns.get(0);
                }
            }
            else {
                LOG.E(TAG, "no support PhotoPattern");
            }
            
            // A null name changes nothing, neither the saved setting nor the controller.
            if (pattern != null) {
                LOG.W(TAG, "Initial capture type : " + pattern);
                
                if (updateDefault) {
                    this.defaultPhotoBoothPattern.setValue(this.propertyOwnerKey, pattern);
                }
                
                CameraSettings cameraSettings = getCustomSettings();
                if (cameraSettings != null) {
                    // Saving the name lets linkToComponents restore this pattern on the next link.
                    cameraSettings.set("photobooth-capture-pattern", pattern.getName());
                }
                
                if (this.m_PhototBoothUI != null) {
                    // Without a linked controller the pattern is only saved; the next
                    // linkToComponents call pushes it to the controller.
                    this.m_PhototBoothUI.setCurrentPattern(pattern);
                }
            }
        }
        
    }

} // end of class PhotoBoothCaptureMode
