/*
 * Wraps an inner "default" capture mode and lets the user keep it as a named capture mode whose
 * choices persist in its own private settings. The constructor either clones a source mode from
 * the live camera state and saves it, or rebuilds the inner mode from stored keys. It tests the
 * kinds in a fixed order (Zoe, split, ufocus, photo booth, panorama, human-joint, dual-camera, raw
 * photo, then a plain main or front camera mode), and the first match wins. Once built, this mode
 * binds its properties to the inner mode and forwards enter, exit and release to it. It also
 * records default effect, scene and video-scene classes, applies them through IEffectManager while
 * entered, and closes them again on exit.
 */
package com.htc.camera.capturemode;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.CloseableHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;
import com.htc.camera.data.BindingManager;
import com.htc.camera.data.PropertyBinding;
import com.htc.camera.data.PropertySetter;
import com.htc.camera.dualcamera.DualCaptureMode;
import com.htc.camera.dualcamera.HumanJointCaptureMode;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.EffectContext;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.VideoSceneBase;
import com.htc.camera.panorama.PanoramaCaptureMode;
import com.htc.camera.panorama.PanoramaType;
import com.htc.camera.photopattern.IPhotoBoothController;
import com.htc.camera.photopattern.PhotoBoothPattern;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.rawphoto.RawPhotoCaptureMode;
import com.htc.camera.splitcapture.SplitCaptureMode;
import com.htc.camera.splitcapture.SplitCaptureType;
import com.htc.camera.ufocus.IUFocusController;
import com.htc.camera.ufocus.UFocusType;
import com.htc.camera.zoe.ZoeCaptureMode;

import java.util.ArrayList;

/**
 * Represents a user added capture mode.
 * <h3>Settings</h3>
 * <table>
 * <tr><td><b>Scope</b></td><td><b>Key</b></td><td><b>Data Type</b></td><td><b>Default Value</b></td><td><b>Description</b></td></tr>
 * <tr><td>Private</td><td>display-name</td><td>String</td><td>(empty)</td><td>Display name of this capture mode.</td></tr>
 * <tr><td>Private</td><td>camera-type</td><td> CameraType</td><td>CameraType.Main</td><td>Camera type to be used when entering this capture mode.</td></tr>
 * <tr><td>Private</td><td>camera-mode</td><td> CameraMode</td><td>CameraMode.Photo</td><td>Camera mode.</td></tr>
 * <tr><td>Private</td><td>default-effect</td><td>String</td><td><i>none</i></td><td>Default effect name.</td></tr>
 * <tr><td>Private</td><td>default-scene</td><td>String</td><td><i>none</i></td><td>Default scene name.</td></tr>
 * <tr><td>Private</td><td>default-video-scene</td><td>String</td><td><i>none</i></td><td>Default video scene name.</td></tr>
 * <tr><td>Private</td><td>is-zoe-mode</td><td>Boolean</td><td>false</td><td>
 * True to indicate this is Zoe capture mode.<br>
 * Note that if the associated capture mode is <b>not</b> {@link ZoeCaptureMode}, the value will <b>not</b> be stored
 * in settings file by {@link #saveStates()}.</td></tr>
 * <tr><td>Private</td><td>is-dual-camera-mode</td><td>Boolean</td><td>false</td><td>
 * True to indicate this is dual-camera capture mode.<br>
 * Note that if the associated capture mode is <b>not</b> {@link DualCaptureMode}, the value will <b>not</b> be stored
 * in settings file by {@link #saveStates()}.</td></tr>
 * <tr><td>Private</td><td>is-raw-photo-mode</td><td>Boolean</td><td>false</td><td>
 * True to indicate this is capture-raw-photo mode.<br>
 * Note that if the associated capture mode is <b>not</b> {@link RawPhotoCaptureMode}, the value will <b>not</b> be stored
 * in settings file by {@link #saveStates()}.</td></tr>
 * <tr><td>Private</td><td>is-human-joint-mode</td><td>Boolean</td><td>false</td><td>
 * True to indicate this is human-joint mode.<br>
 * Note that if the associated capture mode is <b>not</b> {@link HumanJointCaptureMode}, the value will <b>not</b> be stored
 * in settings file by {@link #saveStates()}.</td></tr>
 * <tr><td>Private</td><td>default-split-primary-ratio</td><td>Float</td><td>-1</td><td>
 * Default primary ratio for split capture mode.<br>
 * Note that if the associated capture mode is <b>not</b> {@link SplitCaptureMode}, the value will <b>not</b> be stored
 * in settings file by {@link #saveStates()}.</td></tr>
 * <tr><td>Private</td><td>default-split-primary-ratio-bottom</td><td>Float</td><td>0.5</td><td>
 * Default bottom window primary ratio for split capture mode.<br>
 * Note that if the associated capture mode is <b>not</b> {@link SplitCaptureMode}, the value will <b>not</b> be stored
 * in settings file by {@link #saveStates()}.</td></tr>
 * <tr><td>Private</td><td>default-split-primary-ratio-top</td><td>Float</td><td>0.5</td><td>
 * Default top window primary ratio for split capture mode.<br>
 * Note that if the associated capture mode is <b>not</b> {@link SplitCaptureMode}, the value will <b>not</b> be stored
 * in settings file by {@link #saveStates()}.</td></tr>
 * <tr><td>Private</td><td>default-split-capture-type</td><td>SplitCaptureType</td><td><i>none</i></td><td>
 * Default capture type for split capture mode.<br>
 * Note that if the associated capture mode is <b>not</b> {@link SplitCaptureMode}, the value will <b>not</b> be stored
 * in settings file by {@link #saveStates()}.</td></tr>
 * <tr><td>Private</td><td>defaut-photo-booth-pattern</td><td>String</td><td><i>none</i></td><td>
 * Default pattern name for photo booth mode.<br>
 * Note that if no photo booth pattern is set, the value will <b>not</b> be stored
 * in settings file by {@link #saveStates()}.</td></tr>
 * <tr><td>Private</td><td>defualt-panorama-type</td><td> PanoramaType</td><td><i>none</i></td><td>
 * Default panorama type.<br>
 * Note that if the associated capture mode is <b>not</b> {@link PanoramaCaptureMode}, the value will <b>not</b> be stored
 * in settings file by {@link #saveStates()}.</td></tr>
 * </table>
 */
public class UserCaptureMode extends CaptureMode implements IDuoCameraEmbeddedCaptureMode
{
    
    // Member variables.
    private CloseableHandle m_EffectContextHandle = CloseableHandle.INVALID;
    /**
     * Holds the default effect, scene and video-scene classes that setupDefaultEffectScene hands
     * to IEffectManager.setEffectContext. The handle above is what that call returns, and
     * restoreDefaultEffectScene closes it. Its classes are filled by the constructor or
     * updateDefaultSettings and turned back into names by saveStates.
     */
    private EffectContext m_EffectContext = new EffectContext();
    private final PropertyChangedListener<Boolean> m_IsCameraOpenCallback = new PropertyChangedListener<Boolean>() {
        
        @Override
        public void onPropertyChanged(Object source, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
        	if( args.newValue && state.equals(CaptureMode.State.Entered))
        		setupDefaultEffectScene(0);
        }
    };
    /**
     * Registered on camera.isPreviewStarted at the end of the constructor and removed in
     * onRelease. When the preview starts while this mode is Entered, it applies the default effect
     * context with flags 0. setupDefaultEffectScene skips the call while a valid handle exists, so
     * repeated preview starts do not stack contexts.
     */
    private final com.htc.camera.property.PropertyChangedListener<Boolean> m_IsPreviewStartedCallback = new com.htc.camera.property.PropertyChangedListener<Boolean>() {

        @Override
        public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
            if(args.newValue && state.equals(CaptureMode.State.Entered))
                setupDefaultEffectScene(0);
        }
    };
    /**
     * Used by getSettingsName, so it names both this mode's settings and the settings the inner
     * mode is created under.
     */
    private final String m_Id;
    /**
     * The private store for every key in the class comment; the constructor reads from it when
     * restoring and saveStates writes to it.
     */
    private final UserCaptureModeSettings m_Settings;
    /**
     * The inner mode that does the real capturing; it is null if no inner mode was found and it is
     * set to null again after onRelease.
     */
    private CaptureMode m_DefaultCaptureMode;
    private IEffectManager m_EffectManager;
    /**
     * Remembered so onEnter can re-apply it after entering the inner panorama mode;
     * updateDefaultSettings refreshes it from panoramaType.
     */
    private PanoramaType m_DefaultPanoramaType;
    /**
     * Only set when the inner mode is a UFocusCaptureMode; onEnter re-applies it and saveStates
     * persists it when not null.
     */
    private UFocusType m_DefaultUFocusType;
    /**
     * Camera type and mode to persist; taken from the camera when copying, forced to Main/Photo
     * (Front/Photo for photo booth) for special kinds, or read from settings in the fallback case.
     */
    private CameraType m_CameraType;
    private CameraMode m_CameraMode;
    
    // Constructor.
    public UserCaptureMode(HTCCamera camera, String id, CaptureMode source) {
        
        // Call base constructor.
        super("User Capture Mode (" + id + ")", camera);
        // Must be set before getCustomSettings and getSettingsName run, since the settings name is
        // built from it.
        m_Id = id;
        
        // Set to NONE; in this class the effect context is driven by setupDefaultEffectScene and
        // restoreDefaultEffectScene instead.
        m_EffectContextUpdateMode = EffectContextUpdateMode.NONE;
        
        // User capture mode supports changing default settings.
        canChangeDefaultSettings.setValue(propertyOwnerKey, true);
        
        // Get custom settings and default capture mode.
        m_Settings = (UserCaptureModeSettings) this.getCustomSettings();
        // A non-null source means a new user mode is being created from the current camera state
        // and is persisted by saveStates at the end; a null source means it is being rebuilt from
        // previously saved keys.
        final boolean copyFromSource = (source != null);
        if(copyFromSource)
            m_Settings.copyFrom(camera.getProperty(HTCCamera.PROPERTY_SETTINGS));
        // The clone is created under this mode's settings name. A UserCaptureMode source has its
        // inner mode cloned instead, because UserCaptureMode.clone always throws.
        CaptureMode newDefaultCaptureMode = (copyFromSource ? (source instanceof UserCaptureMode ? ((UserCaptureMode)source).m_DefaultCaptureMode.clone(this.getSettingsName()) : source.clone(this.getSettingsName())) : null);
        
        // Get default camera type.
        m_CameraType = (copyFromSource ? camera.cameraType.getValue() : null);
        m_CameraMode = (copyFromSource ? camera.cameraMode.getValue() : null);
        
        // Check whether this is Zoe capture mode.
        boolean isZoot = (copyFromSource ? (newDefaultCaptureMode instanceof ZoeCaptureMode) : m_Settings.getBoolean("is-zoe-mode", false));
        // Restoring a Zoe mode builds a fresh ZoeCaptureMode, since nothing was cloned; Zoe is
        // pinned to the main camera in photo mode.
        if(!copyFromSource && isZoot) {
            newDefaultCaptureMode = new ZoeCaptureMode(camera, this.getSettingsName());
            m_CameraType = CameraType.Main;
            m_CameraMode = CameraMode.Photo;
        }
        
        // Set once a kind of capture mode has been found, later checks are skipped.
        boolean isModeFound = false;
        // Once set, every later kind check is skipped, so the first match in the order Zoe, split,
        // ufocus, photo booth, panorama, human-joint, dual-camera, raw photo decides the inner
        // mode.
        if(isZoot) {
            LOG.V(TAG, "This is Zoe capture mode");
            isModeFound = true;
        }
        if(!isModeFound) {
            
            // Check whether this is a split-capture mode.
            if(!copyFromSource) {
                // A null type means the stored mode is not a split mode and this whole branch
                // leaves everything untouched.
                SplitCaptureType splitCaptureType = m_Settings.getEnum("default-split-capture-type", SplitCaptureType.class, null);
                // get split ratio
                float ratioBottom = m_Settings.getFloat("default-split-primary-ratio-bottom", (float)0.5);
                float ratioTop = m_Settings.getFloat("default-split-primary-ratio-top", (float)0.5);
                // A positive single ratio overrides both per-window ratios; for example a stored
                // 0.4 makes top and bottom both 0.4. Its -1 default (and the -1 saveStates writes)
                // keeps the separate 0.5/0.5 defaults or stored values.
                float ratio = m_Settings.getFloat("default-split-primary-ratio", (float)-1);
                if(ratio > 0.0f) {
                    ratioTop = ratioBottom = ratio;
                }
                // Only a stored split type turns this into a split mode; the ratios read above are
                // ignored otherwise.
                if(null != splitCaptureType) {
                    // Check whether video capture type.
                    switch(splitCaptureType) {
                    // Video split types are reduced to SplitPhoto, so a stored
                    // SplitVideo_15_Seconds restores as SplitPhoto; the fall-through into default
                    // only reaches the break.
                    case SplitVideo_6_Seconds:
                    case SplitVideo_15_Seconds:
                        splitCaptureType = SplitCaptureType.SplitPhoto;
                    default:
                        break;
                    }
                    // Setting this mode's own property is what makes isSplitCapture true below,
                    // before any binding to the inner mode exists.
                    this.splitCaptureType.setValue(propertyOwnerKey, splitCaptureType);
                    newDefaultCaptureMode = new SplitCaptureMode(camera, this.getSettingsName());

                    // Default and current ratios get the same values, so the restored mode opens
                    // at its saved split and has those as its defaults.
                    newDefaultCaptureMode.setProperty(SplitCaptureMode.PROPERTY_DEFAULT_SPLIT_PRIMARY_RATIO_BOTTOM, ratioBottom);
                    newDefaultCaptureMode.setProperty(SplitCaptureMode.PROPERTY_DEFAULT_SPLIT_PRIMARY_RATIO_TOP, ratioTop);
                    newDefaultCaptureMode.setProperty(SplitCaptureMode.PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM, ratioBottom);
                    newDefaultCaptureMode.setProperty(SplitCaptureMode.PROPERTY_SPLIT_PRIMARY_RATIO_TOP, ratioTop);
                    // Stored on the inner mode so onEnter can read it back and call setCaptureType
                    // after entering.
                    newDefaultCaptureMode.setProperty(SplitCaptureMode.PROPERTY_DEFAULT_CAPTURE_TYPE, this.splitCaptureType.getValue());
                    m_CameraType = CameraType.Main;
                    m_CameraMode = CameraMode.Photo;
                    LOG.V(TAG, "Set default primary ratio: ", ratio);
                    LOG.V(TAG, "Set default capture type: ", this.splitCaptureType.getValue());
                    
                }
            }
            else if(newDefaultCaptureMode != null) {
                
                // Split capture
                SplitCaptureType splitCaptureType = newDefaultCaptureMode.splitCaptureType.getValue();
                // When copying, the clone's current ratios become its defaults, freezing the split
                // the user had when the mode was created.
                float ratioBottom = newDefaultCaptureMode.getProperty(SplitCaptureMode.PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM).floatValue();
                float ratioTop = newDefaultCaptureMode.getProperty(SplitCaptureMode.PROPERTY_SPLIT_PRIMARY_RATIO_TOP).floatValue();
                newDefaultCaptureMode.setProperty(SplitCaptureMode.PROPERTY_DEFAULT_SPLIT_PRIMARY_RATIO_BOTTOM, ratioBottom);
                newDefaultCaptureMode.setProperty(SplitCaptureMode.PROPERTY_DEFAULT_SPLIT_PRIMARY_RATIO_TOP, ratioTop);
                // Same video-to-SplitPhoto reduction as on restore; a clone without a split type
                // is left as it is and later checks proceed.
                if(null != splitCaptureType) {
                    // Check whether video capture type.
                    switch(splitCaptureType) {
                    case SplitVideo_6_Seconds:
                    case SplitVideo_15_Seconds:
                        splitCaptureType = SplitCaptureType.SplitPhoto;
                    default:
                        break;
                    }
                    this.splitCaptureType.setValue(propertyOwnerKey, splitCaptureType);
                    newDefaultCaptureMode.setProperty(SplitCaptureMode.PROPERTY_DEFAULT_CAPTURE_TYPE, this.splitCaptureType.getValue());
                    m_CameraType = CameraType.Main;
                    m_CameraMode = CameraMode.Photo;
                }
            }
        }
        // Read from this mode's own property, which only the split branches above can have set at
        // this point.
        final boolean isSplitCapture = !this.splitCaptureType.isNull();
        if(isSplitCapture) {
            LOG.V(TAG, "This is split-capture mode");
            isModeFound = true;
        }
        if(!isModeFound) {
            
            // Check whether this is a ufocus mode.
            if(!copyFromSource) {
                // Restoring: a stored "default-ufocus-type" marks a ufocus mode; without it this
                // branch does nothing.
                UFocusType captureType = m_Settings.getEnum("default-ufocus-type", UFocusType.class, null);
                if(captureType != null) {
                    // Every case stores captureType itself, so ufocusType ends up equal to the
                    // stored value.
                    switch(captureType) {
                    case DualLens:
                        ufocusType.setValue(propertyOwnerKey, UFocusType.DualLens);
                        break;
                    case SingleLens:
                        ufocusType.setValue(propertyOwnerKey, UFocusType.SingleLens);
                        break;
                    default:
                        ufocusType.setValue(propertyOwnerKey, captureType);
                        break;
                    }
                  
                    // A fresh UFocusCaptureMode is built; its type is applied in onEnter from
                    // m_DefaultUFocusType, not here.
                    newDefaultCaptureMode = new UFocusCaptureMode(camera, this.getSettingsName());
                    m_DefaultUFocusType = captureType;
                    m_CameraType = CameraType.Main;
                    m_CameraMode = CameraMode.Photo;
                    LOG.V(TAG, "Set default capture type: ", ufocusType.getValue());
                }
            } else if(newDefaultCaptureMode != null && newDefaultCaptureMode.ufocusType.getValue() != null){
                
                // UFocus capture
                UFocusType captureType = newDefaultCaptureMode.ufocusType.getValue();
                // Copying: the clone's ufocus type becomes this mode's type and the one re-applied
                // on each enter.
                if( captureType != null) {
                    switch(captureType) {
                    case DualLens:
                        ufocusType.setValue(propertyOwnerKey, UFocusType.DualLens);
                        break;
                    case SingleLens:
                       ufocusType.setValue(propertyOwnerKey, UFocusType.SingleLens);
                       break;
                    default:
                      ufocusType.setValue(propertyOwnerKey, captureType);
                      break;
                    }
                    m_DefaultUFocusType = captureType;
                    m_CameraType = CameraType.Main;
                    m_CameraMode = CameraMode.Photo;
                }

            }
        }
        
        // This mode's ufocusType is only set by the two branches above, so this marks a ufocus
        // mode found.
        if(!this.ufocusType.isNull()) {
            LOG.V(TAG, "This is ufocus mode");
            isModeFound = true;
        }
        if(!isModeFound) {
            
            // Check whether it's a photoBooth Mode
            
            if(!copyFromSource) {
                // Restoring a photo booth mode needs the stored pattern name; null means this is
                // not a photo booth mode.
                String PatternName = m_Settings.getString("defaut-photo-booth-pattern");
                if(PatternName != null) {
                    
                    // Scans the supported patterns for an exact name match (compareTo equal to 0)
                    // and keeps the first one; for example a stored name found at index 2 stops
                    // the loop there.
                    try {
                        ArrayList<PhotoBoothPattern> patternnames = IPhotoBoothController.getSupportedPattern();
                        PhotoBoothPattern defaultPattern = null;
                        for(int i = 0;i < patternnames.size();i++) {
                            if(PatternName.compareTo(patternnames.get(i).getName()) == 0) {
                                defaultPattern = patternnames.get(i);
                                LOG.V(TAG, "photobooth pattern :" + defaultPattern.getName());
                                break;
                            }
                            
                        }
                        
                        // With no matching name, nothing is set, defaultPhotoBoothPattern stays
                        // null, and the later kind checks run.
                        if(defaultPattern != null) {
                            
                            defaultPhotoBoothPattern.setValue(propertyOwnerKey, defaultPattern);
                            newDefaultCaptureMode = new PhotoBoothCaptureMode(camera, this.getSettingsName());
                            ((PhotoBoothCaptureMode)newDefaultCaptureMode).setCapturePattern(defaultPhotoBoothPattern.getValue().getName(), true);
                            // Photo booth is the only kind here that defaults to the front camera.
                            m_CameraType = CameraType.Front;
                            m_CameraMode = CameraMode.Photo;
                        }
                    } catch(Throwable t) {
                        // Any throwable lands here. If the inner mode was already created as a
                        // photo booth mode, the default pattern is stored so it stays a working
                        // photo booth mode; either way the unknown name is logged.
                        if(newDefaultCaptureMode instanceof PhotoBoothCaptureMode)
                            defaultPhotoBoothPattern.setValue(propertyOwnerKey, IPhotoBoothController.DEFAULTPATTERN);
                        LOG.E(TAG, "Unknown photoBooth Pattern : " + PatternName);
                    }
                    
                }
                
            } else {
                // Copying: a clone that carries a pattern takes the current pattern from the
                // IPhotoBoothController component, or DEFAULTPATTERN when that component is
                // absent, and both this mode and the clone get it.
                if(newDefaultCaptureMode != null && !newDefaultCaptureMode.defaultPhotoBoothPattern.isNull()) {
                    
                    IPhotoBoothController pe = camera.getComponentManager().getComponent(IPhotoBoothController.class);
                    PhotoBoothPattern  pattern = ((pe !=null)?pe.currentPattern.getValue() : IPhotoBoothController.DEFAULTPATTERN);
                    // get PhotoBooth pattern
                    defaultPhotoBoothPattern.setValue(propertyOwnerKey, pattern);
                    newDefaultCaptureMode.defaultPhotoBoothPattern.setValue(newDefaultCaptureMode.propertyOwnerKey, pattern);
                }
                
            }
        }
        // This mode's pattern is set only in the branches above, so a non-null value marks the
        // photo booth kind as found.
        if(!this.defaultPhotoBoothPattern.isNull()) {
            LOG.V(TAG, "This is photobooth mode " + ((PhotoBoothCaptureMode)newDefaultCaptureMode).defaultPhotoBoothPattern);
            isModeFound = true;
        }
        if(!isModeFound) {
            if(!copyFromSource) {
                // Restoring: the stored panorama type; null or None means this is not a panorama
                // mode.
                PanoramaType savedPanoramaType = m_Settings.getEnum("defualt-panorama-type", PanoramaType.class, null);
                // Check panorama type
                if((savedPanoramaType != null) && (savedPanoramaType != PanoramaType.None)) {
                    
                    // Both cases store the saved value itself, so panoramaType ends up equal to
                    // savedPanoramaType.
                    switch(savedPanoramaType) {
                    case PanoramaPlus:
                        PanoramaType p = PanoramaType.PanoramaPlus;
                        panoramaType.setValue(propertyOwnerKey, p);
                        break;
                    default:
                        panoramaType.setValue(propertyOwnerKey, savedPanoramaType);
                        break;
                    }
                    // A fresh PanoramaCaptureMode gets the type now, and it is remembered for
                    // onEnter to apply again.
                    newDefaultCaptureMode = new PanoramaCaptureMode(camera, this.getSettingsName());
                    ((PanoramaCaptureMode)newDefaultCaptureMode).setPanoramaType(panoramaType.getValue());
                    m_DefaultPanoramaType = panoramaType.getValue();
                    m_CameraType = CameraType.Main;
                    m_CameraMode = CameraMode.Photo;
                }
            } else {
                // Copying: a clone whose panorama type is set and not None is treated as a
                // PanoramaCaptureMode and keeps that type as its default.
                if(newDefaultCaptureMode != null) {
                    
                    // Panorama capture
                    PanoramaType defaultPanoramaType = newDefaultCaptureMode.panoramaType.getValue();
                    LOG.V(TAG, "This is panorama mode " + defaultPanoramaType);
                    if((defaultPanoramaType != null) && (defaultPanoramaType != PanoramaType.None)) {
                        
                        switch(defaultPanoramaType) {
                        case PanoramaPlus:
                            PanoramaType p = PanoramaType.PanoramaPlus;
                            panoramaType.setValue(propertyOwnerKey, p);
                            break;
                        default:
                            panoramaType.setValue(propertyOwnerKey, defaultPanoramaType);
                            break;
                        }
                        
                        ((PanoramaCaptureMode)newDefaultCaptureMode).setPanoramaType(panoramaType.getValue());
                        m_DefaultPanoramaType = panoramaType.getValue();
                        m_CameraType = CameraType.Main;
                        m_CameraMode = CameraMode.Photo;
                    }
                }
            }
        }
        // None counts as not panorama here, matching the checks in setPanoramaType and saveStates.
        if(!this.panoramaType.isNull() && (this.panoramaType.getValue() != PanoramaType.None)) {
            LOG.V(TAG, "This is panorama mode " + this.panoramaType.getValue().toString());
            isModeFound = true;
        }
        
        // Check whether this is a human-joint mode.
        boolean isHumanJoint = false;
        if(!isModeFound) {
            // Same pattern as Zoe: the clone's type when copying, the stored flag when restoring;
            // a restored human-joint mode is built fresh on the main camera.
            isHumanJoint = (copyFromSource ? (newDefaultCaptureMode instanceof HumanJointCaptureMode) : m_Settings.getBoolean("is-human-joint-mode", false));
            if(!copyFromSource && isHumanJoint) {
                newDefaultCaptureMode = new HumanJointCaptureMode(camera, this.getSettingsName());
                m_CameraType = CameraType.Main;
                m_CameraMode = CameraMode.Photo;
            }
        }
        if(isHumanJoint) {
            LOG.V(TAG, "This is human-joint mode");
            isModeFound = true;
        }
        
        // Check whether this is a dual-camera mode.
        boolean isDualCamera = false;
        if(!isModeFound) {
            // Dual-camera detection follows the same clone-type-or-stored-flag rule; the result
            // also decides later whether effect defaults are recorded.
            isDualCamera = (copyFromSource ? (newDefaultCaptureMode instanceof DualCaptureMode) : m_Settings.getBoolean("is-dual-camera-mode", false));
            if(!copyFromSource && isDualCamera) {
                newDefaultCaptureMode = new DualCaptureMode(camera, this.getSettingsName());
                m_CameraType = CameraType.Main;
                m_CameraMode = CameraMode.Photo;
            }
        }
        if(isDualCamera) {
            LOG.V(TAG, "This is dual-camera mode");
            isModeFound = true;
        }
        
        // Check whether this is a raw-photo mode.
        boolean isRawPhoto = false;
        if(!isModeFound) {
            // Raw photo is the last special kind checked before falling back to a plain camera
            // mode.
            isRawPhoto = (copyFromSource ? (newDefaultCaptureMode instanceof RawPhotoCaptureMode) : m_Settings.getBoolean("is-raw-photo-mode", false));
            if(!copyFromSource && isRawPhoto) {
                newDefaultCaptureMode = new RawPhotoCaptureMode(camera, this.getSettingsName());
                m_CameraType = CameraType.Main;
                m_CameraMode = CameraMode.Photo;
            }
        }
        if(isRawPhoto) {
            LOG.V(TAG, "This is raw photo mode");
            isModeFound = true;
        }
        // No special kind matched: the inner mode becomes a plain main or front camera mode,
        // replacing any clone made from the source.
        if(!isModeFound) {
            
            // Create default capture mode.
            if(!copyFromSource) {
                // Restoring: stored camera type and mode, defaulting to Main and Photo when the
                // keys are missing.
                m_CameraType = m_Settings.getEnum("camera-type", CameraType.class, CameraType.Main);
                m_CameraMode = m_Settings.getEnum("camera-mode", CameraMode.class, CameraMode.Photo);
            }
            // When copying, the camera's type decides; any non-main type, such as Front, gives a
            // FrontCameraCaptureMode with the same camera mode.
            if(m_CameraType.isMainCamera()){
                LOG.V(TAG, "This is main camera mode");
                newDefaultCaptureMode = new MainCameraCaptureMode(camera, m_CameraMode, this.getSettingsName());
            }
            else{
                LOG.V(TAG, "This is Selfie mode");
                newDefaultCaptureMode = new FrontCameraCaptureMode(camera,m_CameraMode, this.getSettingsName());
            }
        }
        // A null here leaves this mode without an inner mode; onEnter then logs and returns false,
        // and getImageResourceId returns 0.
        if(newDefaultCaptureMode != null) {
            
            // Assign default capture mode.
            LOG.V(TAG, "Default capture mode : ", newDefaultCaptureMode);
            // Bound before being stored so this mode's properties start tracking the inner mode's
            // values right away.
            this.bindToInternalCaptureMode(newDefaultCaptureMode);
            m_DefaultCaptureMode = newDefaultCaptureMode;
        }
        else
            LOG.E(TAG, "Cannot find default capture mode");
        
        // Set up default effect/scene.
        if(!isZoot) {
            // Split mode: the current effect's class is taken as the default, guarded by a
            // comparison of splitCaptureType against DualCamera; scenes are not recorded.
            if(isSplitCapture) {
                // split capture
                m_EffectManager = camera.getComponentManager().getComponent(IEffectManager.class);
                if((m_EffectManager != null)){
                    if(!this.splitCaptureType.equals(SplitCaptureType.DualCamera))
                        m_EffectContext.defaultEffectClass = (Class<? extends EffectBase>)m_EffectManager.currentEffect.getValue().getClass();
                }
            } else if(!isDualCamera) {
                // Restoring: stored names are mapped back to effect classes; a null or unknown
                // name gives whatever findEffectClass returns for it.
                if(!copyFromSource) {
                    m_EffectManager = camera.getComponentManager().getComponent(IEffectManager.class);
                    String effect = m_Settings.getString("default-effect", null);
                    String scene = m_Settings.getString("default-scene", null);
                    String videoScene = m_Settings.getString("default-video-scene", null);
                    if(m_EffectManager != null) {
                        Class<? extends EffectBase> effectClass = m_EffectManager.findEffectClass(effect);
                        Class<? extends EffectBase> sceneClass = m_EffectManager.findEffectClass(scene);
                        m_EffectContext.defaultEffectClass = effectClass;
                        // If "default-scene" names a VideoSceneBase subclass it becomes the
                        // default video scene and the photo scene stays unset; otherwise the scene
                        // and video-scene names are looked up separately.
                        if(sceneClass != null && VideoSceneBase.class.isAssignableFrom(sceneClass)){
                            m_EffectContext.defaultVideoSceneClass = m_EffectManager.findEffectClass(scene);
                        }
                        else {
                            m_EffectContext.defaultSceneClass = m_EffectManager.findEffectClass(scene);
                            m_EffectContext.defaultVideoSceneClass = m_EffectManager.findEffectClass(videoScene);
                        }
                    }
                }
                else {
                    // Copying: the classes of the effect, scene and video scene active right now
                    // become the defaults that saveStates persists below.
                    m_EffectManager = camera.getComponentManager().getComponent(IEffectManager.class);
                    if(m_EffectManager != null) {
                        m_EffectContext.defaultEffectClass = (Class<? extends EffectBase>)m_EffectManager.currentEffect.getValue().getClass();
                        m_EffectContext.defaultSceneClass = (Class<? extends EffectBase>)m_EffectManager.currentScene.getValue().getClass();
                        m_EffectContext.defaultVideoSceneClass = (Class<? extends EffectBase>)m_EffectManager.currentVideoScene.getValue().getClass();
                    }
                }
            }
        }
        
        // Release this capture mode when default capture mode is released.
        m_DefaultCaptureMode.state.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<CaptureMode.State>() {
            
            @Override
            public void onPropertyChanged(Property<CaptureMode.State> property, PropertyChangedEventArgs<CaptureMode.State> args) {
                
                // Only the Released state matters; the inner mode being released by anyone else
                // takes this wrapper down with it.
                if(args.newValue == CaptureMode.State.Released)
                    onDefaultCaptureModeReleased();
            }
        });
        
        if(copyFromSource) {
            
            // When the source can switch to duo camera, whether ufocus is active now becomes the
            // inner mode's duo default; a missing IUFocusController counts as false.
            if(source instanceof IDuoCameraEmbeddedCaptureMode && source.getProperty(IDuoCameraEmbeddedCaptureMode.PROPERTY_CAN_SWITCH_TO_DUO_CAMERA)){	
                IUFocusController ufocuscontroller = this.getCameraActivity().getComponentManager().getComponent(IUFocusController.class);
                boolean isDuoCamera = (ufocuscontroller != null) && ufocuscontroller.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE);
                m_DefaultCaptureMode.setProperty(IDuoCameraEmbeddedCaptureMode.PROPERTY_IS_DEFAULT_DUO_CAMERA, isDuoCamera);
              
            }
          
                
            // A copied mode is written out at once, so it can later be restored by the non-copy
            // path.
            this.saveStates();
        }
        else {
            // Restoring: the stored "is-duo-default" flag is given back to a duo-capable inner
            // mode.
            if(m_DefaultCaptureMode instanceof IDuoCameraEmbeddedCaptureMode){
                m_DefaultCaptureMode.setProperty(IDuoCameraEmbeddedCaptureMode.PROPERTY_IS_DEFAULT_DUO_CAMERA, m_Settings.getBoolean("is-duo-default"));
            }

        }
        // Registered last, after the inner mode and effect context exist; onRelease removes it.
        camera.isPreviewStarted.addChangedCallback(m_IsPreviewStartedCallback);
    }
    
    /**
     * Bind to properties of internal capture mode.
     */
    private void bindToInternalCaptureMode(CaptureMode captureMode) {
        
        // Each of these properties on this mode follows the inner mode's value under
        // propertyOwnerKey, so callers can query this wrapper as if it were the inner mode.
        this.splitCaptureType.bind(captureMode.splitCaptureType, propertyOwnerKey);
        this.panoramaType.bind(captureMode.panoramaType, propertyOwnerKey);
        this.defaultPhotoBoothPattern.bind(captureMode.defaultPhotoBoothPattern, propertyOwnerKey);
        this.isDualCameraMode.bind(captureMode.isDualCameraMode, propertyOwnerKey);
        this.isPhotoModeSupported.bind(captureMode.isPhotoModeSupported, propertyOwnerKey);
        this.isPhotoSceneSupported.bind(captureMode.isPhotoSceneSupported, propertyOwnerKey);
        this.isVideoModeSupported.bind(captureMode.isVideoModeSupported, propertyOwnerKey);
        this.isVideoSceneSupported.bind(captureMode.isVideoSceneSupported, propertyOwnerKey);
        this.needRestartPreviewAfterEntering.bind(captureMode.needRestartPreviewAfterEntering, propertyOwnerKey);
        this.use3DPreviewRendering.bind(captureMode.use3DPreviewRendering, propertyOwnerKey);
        this.isZoeMode.bind(captureMode.isZoeMode, propertyOwnerKey);
        // The duo-switch flag is a keyed property, not a bindable field, so it is mirrored through
        // BindingManager; onRelease clears this binding with BindingManager.clearBindings.
        if(captureMode instanceof IDuoCameraEmbeddedCaptureMode){
        	BindingManager.addBinding(new PropertyBinding<>(captureMode,IDuoCameraEmbeddedCaptureMode.PROPERTY_CAN_SWITCH_TO_DUO_CAMERA,
                    this,IDuoCameraEmbeddedCaptureMode.PROPERTY_CAN_SWITCH_TO_DUO_CAMERA,new PropertySetter<Boolean>(){									
						@Override
						public boolean setProperty(PropertySource source, PropertyKey<Boolean> key, Boolean value) {
							// Writes go through setReadOnlyProperty, since the mirrored key is
							// read-only on this mode; its result is returned as the setter's
							// outcome.
							return setReadOnlyProperty(key,value);
						}                	
                }));
        }
    }
    
    /**
     * Clone this {@link UserCaptureMode} instance.
     * Calling this method will cause a runtime exception.
     */
    @Override
    public UserCaptureMode clone(String sourceSettingsName) {
        // Always throws; the constructor handles a UserCaptureMode source by cloning its inner
        // mode instead.
        throw(new RuntimeException("Not supported."));
    }
    
    /**
     * Get default capture mode.
     */
    public final CaptureMode getDefaultCaptureMode() {
        // May be null when no inner mode was found or after release.
        return m_DefaultCaptureMode;
    }
    
    /**
     * Get display name.
     */
    @Override
    public String getDisplayName() {
        // An empty string is returned when no name has been set.
        return m_Settings.getString("display-name", "");
    }
    
    /**
     * Get ID of this user capture mode.
     */
    public final String getId() {
        return m_Id;
    }
    
    /**
     * Get settings name.
     */
    private String getSettingsName() {
        // For example an ID of "3" gives "user-mode-3"; the inner mode's settings use the same
        // name.
        return "user-mode-" + m_Id;
    }
    
    /**
     * Get default image resource ID for specified image usage.
     * @param usage Image usage.
     * @return Image resource ID found for specified image usage. 0 is returned if there is no default
     *         capture mode.
     */
    @Override
    public int getImageResourceId(ImageUsage usage) {
        // Delegates to the inner mode; 0 when there is none, including after onRelease cleared it.
        return ((m_DefaultCaptureMode != null) ? m_DefaultCaptureMode.getImageResourceId(usage) : 0);
    }
    
    /**
     * Check whether this is a user defined capture mode.
     */
    @Override
    public boolean isUserDefined() {
        return true;
    }
    
    /**
     * Called to create custom settings of this capture mode.
     */
    @Override
    protected CameraSettings onCreateCustomSettings(String sourceSettingsName) {

        
        // Reuses the inner mode's custom settings when it has some; while no inner mode is set yet
        // it creates UserCaptureModeSettings named by getSettingsName, which is what the
        // constructor's cast depends on.
        CameraSettings customSettings = (m_DefaultCaptureMode != null ? m_DefaultCaptureMode.getCustomSettings() : null);
        return (customSettings!= null 
                ? customSettings
                :  new UserCaptureModeSettings(this.getCameraActivity(), this.getSettingsName())
                );
    }
    
    /**
     * Called when default capture mode is released by others.
     */
    final void onDefaultCaptureModeReleased() {
        
        // Skipped when this mode is already releasing or released, as when onRelease itself
        // released the inner mode and the state callback fired back here.
        if(!state.equals(CaptureMode.State.Released) && !state.equals(CaptureMode.State.Releasing)) {
            LOG.W(TAG, "onDefaultCaptureModeReleased() - Release capture mode because default capture mode is released");
            this.release();
        }
    }
    
    /**
     * Called when entering this capture mode.
     */
    @Override
    protected boolean onEnter(CaptureMode previousCaptureMode, int flags) {
        
        // Enter default capture mode.
        boolean result = false;
        // Without an inner mode nothing is entered and false is returned.
        if(m_DefaultCaptureMode != null) {
            // Duo state is set before entering, from the stored default: active if the default is
            // duo, inactive otherwise.
            if(m_DefaultCaptureMode instanceof IDuoCameraEmbeddedCaptureMode && 
                    m_DefaultCaptureMode.getProperty(IDuoCameraEmbeddedCaptureMode.PROPERTY_CAN_SWITCH_TO_DUO_CAMERA)){	

                if(m_DefaultCaptureMode.getProperty(IDuoCameraEmbeddedCaptureMode.PROPERTY_IS_DEFAULT_DUO_CAMERA))
                   ((IDuoCameraEmbeddedCaptureMode) m_DefaultCaptureMode).activateDuoCamera();
                else
                    ((IDuoCameraEmbeddedCaptureMode) m_DefaultCaptureMode).deactivateDuoCamera();
            }
            // A failed inner enter leaves result false and skips both the defaults and the effect
            // setup.
            if(!m_DefaultCaptureMode.enter(previousCaptureMode, flags))	
                LOG.E(TAG, "onEnter() - Fail to enter default capture mode");
            else {
                
                // Set default capture type/ratio.
                if(m_DefaultCaptureMode instanceof SplitCaptureMode){
                    // After entering, the stored default split type is applied, so each enter
                    // starts from the saved split type rather than the last one used.
                    Object captureType = m_DefaultCaptureMode.getProperty(SplitCaptureMode.PROPERTY_DEFAULT_CAPTURE_TYPE);
                    ((SplitCaptureMode)m_DefaultCaptureMode).setCaptureType((SplitCaptureType)captureType);
                    
                }
                // Each special inner kind gets its remembered default (ufocus type, photo booth
                // pattern name, panorama type) re-applied on every enter.
                if(m_DefaultCaptureMode instanceof UFocusCaptureMode){
                    ((UFocusCaptureMode)m_DefaultCaptureMode).setCaptureType(m_DefaultUFocusType);
                }
                if(m_DefaultCaptureMode instanceof PhotoBoothCaptureMode)
                    
                    ((PhotoBoothCaptureMode)m_DefaultCaptureMode).setCapturePattern(defaultPhotoBoothPattern.getValue().getName());
                
                if(m_DefaultCaptureMode instanceof PanoramaCaptureMode)
                    ((PanoramaCaptureMode)m_DefaultCaptureMode).setPanoramaType(m_DefaultPanoramaType);
                
                
                // Multi-mode inner modes keep the camera's current mode, so a later saveStates
                // stores the mode actually in use.
                if(m_DefaultCaptureMode instanceof MultiCameraModesCaptureMode){
                    m_CameraMode = getCameraActivity().cameraMode.getValue();
                }
                result = true;
                // The effect context is applied now only if the camera is open; otherwise the
                // preview-started callback applies it once the preview runs.
                if(this.getCameraActivity().getProperty(HTCCamera.PROPERTY_IS_CAMERA_OPEN)){
                	  setupDefaultEffectScene(0);
                }
            }
        }
        else
            LOG.E(TAG, "onEnter() - No default capture mode");
        
        // True only when an inner mode exists and entered successfully.
        return result;
    }
    
    /**
     * Called when exiting this capture mode.
     */
    @Override
    protected void onExit(CaptureMode nextCaptureMode, int flags) {
        
        // Exit from default capture mode.
        if(m_DefaultCaptureMode != null) {
            // Exits the inner mode before closing the effect context.
            m_DefaultCaptureMode.exit(nextCaptureMode, flags);
            // The split type is reset to the stored default on exit, so a type chosen during the
            // session is not kept unless updateDefaultSettings saved it.
            if(m_DefaultCaptureMode instanceof SplitCaptureMode){
                Object defaultSplitType = m_DefaultCaptureMode.getProperty(SplitCaptureMode.PROPERTY_DEFAULT_CAPTURE_TYPE);
                this.splitCaptureType.setValue(propertyOwnerKey, ((SplitCaptureType)defaultSplitType));

            }
            
        }
        
        // Restore default effect/scene, mapping exit flag 1 to close flag 2.
        this.restoreDefaultEffectScene(((flags & 1) != 0) ? 2 : 0);
    }
    
    /**
     * Called when releasing.
     */
    @Override
    protected void onRelease() {
        
        // Release default capture mode.
        this.getCameraActivity().isPreviewStarted.removeChangedCallback(m_IsPreviewStartedCallback);
        // Released before the bindings are cleared; its Released state reaches
        // onDefaultCaptureModeReleased, whose guard skips a second release.
        if(m_DefaultCaptureMode != null) {
            m_DefaultCaptureMode.release();
            m_DefaultCaptureMode = null;
        }
        
        // Clear bindings.
        BindingManager.clearBindings(this);
        
        // Call base method.
        super.onRelease();
    }
    
    // Restore SceneEffect/VideoRecorder to default state.
    private void restoreDefaultEffectScene(int flags) {
        // Closes whatever context setupDefaultEffectScene installed; setupDefaultEffectScene only
        // installs a new one when isValid reports this handle is not valid.
        CloseableHandle.close(m_EffectContextHandle, flags);
    }
    
    /**
     * Save default settings.
     */
    final void saveStates() {
        
        // Get effect and scene names.
        String effectName;
        // Classes are stored in memory, but settings keep names, so each default class is resolved
        // to an effect and its name.
        String sceneName;
        String videoSceneName;
        // Fetched lazily, since copied Zoe and dual-camera modes never look up the effect manager
        // in the constructor.
        if(m_EffectManager == null)
            m_EffectManager = this.getCameraActivity().getComponentManager().getComponent(IEffectManager.class);
        if(m_EffectManager != null) {
            // A null class or one the manager cannot find gives a null name; without an effect
            // manager all three names are null.
            EffectBase effect = m_EffectManager.findEffect(m_EffectContext.defaultEffectClass);
            EffectBase scene = m_EffectManager.findEffect(m_EffectContext.defaultSceneClass);
            EffectBase videoScene = m_EffectManager.findEffect(m_EffectContext.defaultVideoSceneClass);
            effectName = (effect != null ? effect.getName() : null);
            sceneName = (scene != null ? scene.getName() : null);
            videoSceneName = (videoScene != null ? videoScene.getName() : null);
        }
        else {
            effectName = sceneName = videoSceneName = null;
        }
        
        // Save default scene/effect names.
        m_Settings.set("camera-mode", m_CameraMode);
        // Camera type and mode, the three effect names and the kind flags below are written on
        // every save, even when null or false.
        m_Settings.set("camera-type", m_CameraType);
        m_Settings.set("default-effect", effectName);
        m_Settings.set("default-scene", sceneName);
        m_Settings.set("default-video-scene", videoSceneName);
        // Flags come from the inner mode's class, so they are false when there is no inner mode.
        m_Settings.set("is-dual-camera-mode", (m_DefaultCaptureMode instanceof DualCaptureMode));
        m_Settings.set("is-human-joint-mode", (m_DefaultCaptureMode instanceof HumanJointCaptureMode));
        m_Settings.set("is-raw-photo-mode", (m_DefaultCaptureMode instanceof RawPhotoCaptureMode));
        // Zoe comes from the bound isZoeMode property rather than from the class of the inner
        // mode.
        m_Settings.set("is-zoe-mode", this.isZoeMode.getValue());
        // The split type and ratios are written only for a split inner mode; other kinds leave any
        // stored split keys as they were.
        if(m_DefaultCaptureMode != null && m_DefaultCaptureMode instanceof SplitCaptureMode){
            Object defaultSplitType = m_DefaultCaptureMode.getProperty(SplitCaptureMode.PROPERTY_DEFAULT_CAPTURE_TYPE);
            m_Settings.set("default-split-capture-type", ((SplitCaptureType)defaultSplitType));

        }
        if(m_DefaultCaptureMode != null && m_DefaultCaptureMode instanceof SplitCaptureMode){
            float ratio = ((SplitCaptureMode)m_DefaultCaptureMode).getProperty(SplitCaptureMode.PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM);
            float ratiotop = ((SplitCaptureMode)m_DefaultCaptureMode).getProperty(SplitCaptureMode.PROPERTY_SPLIT_PRIMARY_RATIO_TOP);
            LOG.V(TAG, "saveStates() - Default ratio (top,bottom): (", ratiotop, ", " , ratio , ")");
            m_Settings.set("default-split-primary-ratio-bottom", ratio);
            m_Settings.set("default-split-primary-ratio-top", ratiotop);
            // The single legacy ratio is saved as -1 so restore uses the two per-window ratios
            // written just above.
            m_Settings.set("default-split-primary-ratio", (float)-1);
            
        }
        // Keys for ufocus, duo default, photo booth and panorama are written only when they apply,
        // so a non-matching mode never adds them.
        if(m_DefaultUFocusType != null) 
            m_Settings.set("default-ufocus-type",m_DefaultUFocusType);
        if(m_DefaultCaptureMode instanceof IDuoCameraEmbeddedCaptureMode)
            m_Settings.set("is-duo-default",m_DefaultCaptureMode.getProperty(IDuoCameraEmbeddedCaptureMode.PROPERTY_IS_DEFAULT_DUO_CAMERA));
        if(!defaultPhotoBoothPattern.isNull())
            m_Settings.set("defaut-photo-booth-pattern", defaultPhotoBoothPattern.getValue().getName());
        // None is not stored, matching the restore path, which treats None like a missing key.
        if(m_DefaultPanoramaType != null && m_DefaultPanoramaType != PanoramaType.None)
            m_Settings.set("defualt-panorama-type", m_DefaultPanoramaType);
        
    }
    
    /**
     * Set display name.
     */
    public final void setDisplayName(String name) {
        // Stored straight into settings; getDisplayName reads it back.
        m_Settings.set("display-name", name);
    }
    
    /**
     * Set capture type of split-capture mode.
     */
    public final void setSplitCaptureType(SplitCaptureType type) {
        
        // Check parameter.
        if(type == null)
            LOG.E(TAG, "setSplitCaptureType() - No capture type");
        else if(this.splitCaptureType.isNull())
            LOG.E(TAG, "setSplitCaptureType() - Not a split-capture mode");
        else if(!(m_DefaultCaptureMode instanceof SplitCaptureMode))
            LOG.E(TAG, "setSplitCaptureType() - No inner split-capture mode");
        else {
            // The type reaches the inner mode only after every check passes; each failed check
            // just logs and returns.
            this.threadAccessCheck();
            ((SplitCaptureMode)m_DefaultCaptureMode).setCaptureType(type);
        }
    }
    
    /**
     * Set capture type of photoBooth mode.
     */
    public final void setPhotoBoothPattern(String pattern) {
        
        // Check parameter.
        if(pattern == null)
            LOG.E(TAG, "setPhotoBoothPattern() - No pattern type");
        else if(this.defaultPhotoBoothPattern.isNull())
            LOG.E(TAG, "setPhotoBoothPattern() - Not a photoBooth mode");
        else if(!(m_DefaultCaptureMode instanceof PhotoBoothCaptureMode))
            LOG.E(TAG, "setPhotoBoothPattern() - No inner photoBooth mode");
        else {
            ((PhotoBoothCaptureMode)m_DefaultCaptureMode).setCapturePattern(pattern);
        }
    }
    
    /**
     * Set default capture type of panorama mode.
     */
    public final void setPanoramaType(PanoramaType type) {
        
        // Check parameter.
        if(type == null)
            LOG.E(TAG, "setPanoramaType() - No capture type");
        else if(this.panoramaType.isNull() || (this.panoramaType.getValue() == PanoramaType.None))
            LOG.E(TAG, "setPanoramaType() - Not a panorama mode");
        else if(!(m_DefaultCaptureMode instanceof PanoramaCaptureMode))
            LOG.E(TAG, "setPanoramaType() - No inner panorama mode");
        else {
            // The new type goes to the inner panorama mode only; m_DefaultPanoramaType changes
            // only when updateDefaultSettings runs.
            this.threadAccessCheck();
            ((PanoramaCaptureMode)m_DefaultCaptureMode).setPanoramaType(type);
        }
    }
    
    // Setup SceneEffect/VideoRecorder to default state.
    final void setupDefaultEffectScene(int flags) {
        
        // Setup default scene, with extra flags for Zoe and dual-camera modes.
        if(isZoeMode.getValue() || isDualCameraMode.getValue())
            flags |= 0xa;
        // Looked up lazily for modes whose constructor never fetched the effect manager.
        if(m_EffectManager == null)
            m_EffectManager = this.getCameraActivity().getComponentManager().getComponent(IEffectManager.class);
        
        // Skipped while a valid context handle is held, so the context is set up once per enter
        // until restoreDefaultEffectScene closes it. Effects and scenes are cleared before handing
        // over the context.
        if(m_EffectManager != null && !CloseableHandle.isValid(m_EffectContextHandle)) {
            m_EffectContext.clearEffectsAndScenes();
            m_EffectContextHandle = m_EffectManager.setEffectContext(m_EffectContext, flags);
        }
    }
    
    /**
     * Update default settings.
     */
    @Override
    public void updateDefaultSettings() {
        
        // Check whether Zoe.
        if(isZoeMode.getValue())
            LOG.W(TAG, "updateDefaultSettings() - No need to update default effect/scene for Zoe mode");
        else {
            
            // Turns what the user has now into the saved defaults, starting with the bound
            // panorama type.
            m_DefaultPanoramaType = this.panoramaType.getValue();
            if(m_DefaultCaptureMode instanceof SplitCaptureMode){
                
                // Split: the current type and current ratios become the defaults used on enter and
                // on restore.
                m_DefaultCaptureMode.setProperty(SplitCaptureMode.PROPERTY_DEFAULT_CAPTURE_TYPE,this.splitCaptureType.getValue());
                
                float ratio = m_DefaultCaptureMode.getProperty(SplitCaptureMode.PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM);
                float ratiotop = m_DefaultCaptureMode.getProperty(SplitCaptureMode.PROPERTY_SPLIT_PRIMARY_RATIO_TOP);
                m_DefaultCaptureMode.setProperty(SplitCaptureMode.PROPERTY_DEFAULT_SPLIT_PRIMARY_RATIO_BOTTOM, ratio);
                m_DefaultCaptureMode.setProperty(SplitCaptureMode.PROPERTY_DEFAULT_SPLIT_PRIMARY_RATIO_TOP, ratiotop);
            }
            // A duo-capable inner mode stores whether ufocus is active now as its new duo default.
            if(m_DefaultCaptureMode instanceof IDuoCameraEmbeddedCaptureMode && 
                    m_DefaultCaptureMode.getProperty(IDuoCameraEmbeddedCaptureMode.PROPERTY_CAN_SWITCH_TO_DUO_CAMERA)){	
                IUFocusController ufocuscontroller = this.getCameraActivity().getComponentManager().getComponent(IUFocusController.class);
                boolean isDuoCamera = (ufocuscontroller != null) && ufocuscontroller.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE);
                m_DefaultCaptureMode.setProperty(IDuoCameraEmbeddedCaptureMode.PROPERTY_IS_DEFAULT_DUO_CAMERA, isDuoCamera);
              
            }
           
            // Nothing below, including saveStates, runs without an effect manager; only the
            // defaults set above take effect, in memory.
            if(m_EffectManager != null) {
                // Multi-mode inner modes adopt the camera's current mode as their default camera
                // mode.
                if(m_DefaultCaptureMode instanceof MultiCameraModesCaptureMode){
                	 m_CameraMode = getCameraActivity().cameraMode.getValue();
                     ((MultiCameraModesCaptureMode)m_DefaultCaptureMode).setDefaultCameraMode(m_CameraMode);
                }
                // The classes of the effect, scene and video scene active right now become the
                // defaults.
                this.m_EffectContext.defaultEffectClass = (Class<? extends EffectBase>)m_EffectManager.currentEffect.getValue().getClass();
                this.m_EffectContext.defaultSceneClass = (Class<? extends EffectBase>)m_EffectManager.currentScene.getValue().getClass();
                this.m_EffectContext.defaultVideoSceneClass = (Class<? extends EffectBase>)m_EffectManager.currentVideoScene.getValue().getClass();
                // While entered, the old context is closed and, if the preview is running, the new
                // defaults are applied at once, both with flags 5.
                if(this.state.equals(CaptureMode.State.Entered)) {
                    this.restoreDefaultEffectScene(5);
                    if( this.getCameraActivity().isPreviewStarted.getValue())
                    {  
                        this.setupDefaultEffectScene(5);
                    }
                }
                // Save states.
                this.saveStates();
            }
            else
                LOG.E(TAG, "updateDefaultSettings() - No IEffectManager interface");
        }
    }

    /**
     * No-op; onEnter switches duo state on the inner mode, not on this wrapper.
     */
    @Override
    public void activateDuoCamera() {
    }

    /**
     * No-op, matching activateDuoCamera.
     */
    @Override
    public void deactivateDuoCamera() {
    }
    
    /**
     * Settings of user capture mode.
     */
    private static class UserCaptureModeSettings extends CameraSettings {
        
        // Constructor.
        public UserCaptureModeSettings(HTCCamera camera, String name) {
            
            // Call base constructor.
            super(camera, name);
        }
        
        // Register private keys.
        static {
            // Registers every key this class reads or writes as private in CameraSettings,
            // including the ufocus and duo keys beyond those listed in the class comment.
            CameraSettings.addPrivateKeys(new String[] { "camera-mode",
                                                         "camera-type",
                                                         "default-effect", 
                                                         "default-scene", 
                                                         "default-split-primary-ratio",
                                                         "default-split-primary-ratio-bottom",
                                                         "default-split-primary-ratio-top",
                                                         "default-video-scene", 
                                                         "display-name", 
                                                         "is-dual-camera-mode", 
                                                         "is-human-joint-mode", 
                                                         "is-raw-photo-mode", 
                                                         "is-zoe-mode",  
                                                         "default-split-capture-type",
                                                         "defaut-photo-booth-pattern",
                                                         "defualt-panorama-type",
                                                         "default-ufocus-type",
                                                         "is-duo-default",
                                                         }
                                          );
        }
    }
}
