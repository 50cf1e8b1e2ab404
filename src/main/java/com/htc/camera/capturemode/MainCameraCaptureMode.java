/*
 * Implements the main-camera capture mode, which can turn a nested UFocus capture mode on and off
 * while it stays entered, and keeps a Duo camera switch button and the photo capture icon in step
 * with that state. onEnter takes the UFocus state from a request made before entry, or else from
 * the "is-ufocus-active" setting, and schedules activateUFocus through invokeAsync when that state
 * is on. activateUFocus and deactivateUFocus share one sequence: stop a running preview, show the
 * preview cover, enter or exit the nested mode, swap the capture icon, restart the preview,
 * optionally persist the flag, and refresh the button. Listeners registered in onEnter and removed
 * in onExit feed camera state changes into updateDuoCameraSwitchButton. UI widgets and components
 * are looked up lazily once the capture UI or the normal components report ready.
 */
package com.htc.camera.capturemode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.Animation;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraPreviewState;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICaptureBar;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.UIState;
import com.htc.camera.Util;
import com.htc.camera.ViewAnimations;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.AnimationListenerAdapter;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.IViewfinder;
import com.htc.lib1.cc.widget.HtcIconButton;

import java.util.Locale;

/**
 * Most behaviour hangs on three flags: m_IsCaptureModeEntered, m_IsUFocusActive and
 * m_IsSwitchingDuoCamera. Each is read by several methods and callbacks below, so change them only
 * through the existing methods.
 */
public class MainCameraCaptureMode extends MultiCameraModesCaptureMode implements IDuoCameraEmbeddedCaptureMode 
{

    /**
     * Toggles UFocus on from outside. While entered, it activates at once and marks the change as
     * a Duo switch. Before entry, it only records the request, and onEnter acts on it. If UFocus
     * is already active while entered, nothing happens.
     */
    @Override
    public void activateDuoCamera() 
    {
        
        if (this.m_IsCaptureModeEntered)
        {
            if (!this.m_IsUFocusActive)
            {
                this.activateUFocus(true);
            }
        }
        else
        {
            // Setting the Init flag makes onEnter write this requested value into the settings
            // instead of reading the saved one.
            this.m_IsUFocusActive = true;
            this.m_IsUFocusActiveInit = true;
        }
    }
    
    /**
     * Goes through the copy constructor, so the clone gets its own UFocusCaptureMode instead of
     * sharing the source's.
     */
    @Override
    public MainCameraCaptureMode clone(String name) 
    {
        
        return new MainCameraCaptureMode(this, name);
    }

    

    
    /**
     * Mirror of activateDuoCamera. While entered it deactivates with saving, so the "off" state
     * persists. Before entry it records false for onEnter to write.
     */
    @Override
    public void deactivateDuoCamera() 
    {
        
        if (this.m_IsCaptureModeEntered)
        {
            if (this.m_IsUFocusActive)
            {
                this.deactivateUFocus(true, true);
            }
        }
        else
        {
            this.m_IsUFocusActive = false;
            this.m_IsUFocusActiveInit = true;
        }
    }
    
    @Override
    public String getDescription() 
    {
         
        // Both text getters resolve string resources through the bound camera activity, so they
        // need that activity to be available.
        return this.getCameraActivity().getString(R.string.default_capture_mode_main_camera_description);
    }
    
    @Override
    public String getDisplayName() 
    {

        return this.getCameraActivity().getString(R.string.default_capture_mode_main_camera);
    }
    
    /**
     * Maps each image usage to a drawable resource id. The three menu and icon usages share one
     * icon, and the banner background has its own. Any other usage yields 0.
     */
    @Override
    public int getImageResourceId(ImageUsage imageUsage)
    {

        int imageResourceId;
        
        switch (imageUsage)
        {
            case CAMERA_MENU:   // Fall through
            case CAROUSEL_MENU:     // Fall through
            case BANNER_ICON:
                imageResourceId = R.drawable.icon_normal_cap;
                break;
            case BANNER_BACKGROUND:
                imageResourceId = R.drawable.capture_mode_background_main_camera;
                break;
            default:
                imageResourceId = 0;
                break;
        }
            
        return imageResourceId;
    }
    
    
    
    /**
     * Initialize {@link MainCameraCaptureMode} instance with specified
     *  {@link HTCCamera}.
     *  
     * @param  camera
     *         The instance that this MainCameraCaptureMode bind to.
     */
    public MainCameraCaptureMode(HTCCamera camera) 
    {
        
        // Delegates with a null parent and a null name.
        this (camera, null, null);
    }
    
    
    
    /**
     * Initialize {@link MainCameraCaptureMode} instance with specified
     *  {@link HTCCamera} and parent and name.
     *  
     * @param  camera
     *         The instance that the new {@link MainCameraCaptureMode} bind to.
     */
    public MainCameraCaptureMode(HTCCamera camera, CameraMode parent, String name) 
    {
        
        // The fixed string is this mode's internal name. CameraType.Main ties the mode to the main
        // camera.
        super("Main Camera Capture Mode", camera, CameraType.Main, parent, name);
        
        // Each instance owns one nested UFocus mode for its whole life. It is entered and exited
        // by activate/deactivateUFocus and released in onRelease.
        this.m_UfocusCaptureMode = new UFocusCaptureMode(camera, null);
        
        // Turns on Log.INFO level logging for the inherited isVideoModeSupported property, which
        // activateUFocus and deactivateUFocus switch off and on.
        this.isVideoModeSupported.enableLogs(Log.INFO);
    }
    
    
    
    /**
     * Create a copy of specified {@link MainCameraCaptureMode} instance. The
     *  HTC camera of new instance must same as the old one.
     *  
     * @param  instanceToCopy
     *         The instance to copy.
     */
    public MainCameraCaptureMode(MainCameraCaptureMode instanceToCopy, String name) 
    {
        
        super(instanceToCopy, name);
        
        // The camera for the new nested mode comes from the source instance, so both copies stay
        // bound to the same HTCCamera.
        this.m_UfocusCaptureMode = new UFocusCaptureMode(instanceToCopy.getCameraActivity(), null);
        
        this.isVideoModeSupported.enableLogs(Log.INFO);
    }



    /**
     * Registers "is-ufocus-active" through addPrivateKeys and gives it a global default of false.
     * That key is the one onEnter reads and saveStates writes.
     */
    static 
    {
        
        CameraSettings.addPrivateKeys(new String[] { "is-ufocus-active" });
        CameraSettings.setGlobalDefaultValue("is-ufocus-active", false);
    }



   
    

    
    /**
     * Activate UFocus
     * 
     * @return  A boolean indicates if UFocus was activated or not.
     */
    final boolean activateUFocus(boolean switchDuoCamera)
    {
        
        // Returns whether the nested UFocus mode was entered. A failed entry puts video support
        // back and leaves the saved setting untouched.
        LOG.V(TAG, "activateUFocus() - start");

        // Recorded before the preview stops. When the preview reaches STOPPED, the preview-state
        // callback restarts it or resets the camera. updateDuoCameraSwitchButton also keeps the
        // button visible while this flag is set.
        this.m_IsSwitchingDuoCamera = switchDuoCamera;

        HTCCamera camera = this.getCameraActivity();
        
        // The viewfinder is only looked up here and then cached. A deactivateUFocus that runs
        // before any activation therefore finds it null and skips the cover.
        if (this.m_ViewFinder == null)
        {
            this.m_ViewFinder = camera.getComponentManager().getComponent(IViewfinder.class);
        }
        
        
        // Stop the current preview.
        boolean isShouldRestartPreviewImmediately = (camera.getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTED) ||
                                                    (camera.getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTING);
        // Only a STARTED or STARTING preview is stopped. The same flag decides the restart further
        // down, so a preview that was already stopped stays stopped.
        if (isShouldRestartPreviewImmediately)
        {
            camera.stopPreview();
        }
        
        
        
        // Show the preview cover 
        if (this.m_ViewFinder != null)
        {
            // The cover hides the preview while the capture pipeline changes underneath it.
            this.m_ViewFinder.showPreviewCover(1);
        }
        else
        {
            LOG.W(TAG, "activateUFocus() - cannot find interface IViewfinder, cannot show preview cover");
        }
        
        
        
        // Video is marked unsupported under this mode's owner key before the nested mode is
        // entered. It is put back right away if entry fails, and otherwise in deactivateUFocus.
        this.isVideoModeSupported.setValue(this.propertyOwnerKey, false);
        
        
        
        /************************************************************
         *                   Enter the UFocus capture mode          *
         ************************************************************/
        boolean isUFocusActivated = this.m_UfocusCaptureMode.enter(null, 0);
        
        
        // Change capture bar icon
        if (isUFocusActivated)
        {
            // On success the photo button icon is swapped, and the returned handle is kept so
            // deactivateUFocus or linkComponents can restore it. If the capture bar is not linked
            // yet, linkComponents sets the icon later because m_IsUFocusActive will be true.
            if (this.m_CaptureBar != null)
            {
                LOG.V(TAG, "activateUFocus() - switch capture icon for Duo camera");
                
                this.m_CaptureBarIconHandle = this.m_CaptureBar.setCaptureIcon(
                        ICaptureBar.CaptureButton.Photo, 
                        camera.getDrawable(R.drawable.icon_capture_button2), 0);
            }
            else
            {
                LOG.E(TAG, "activateUFocus() - cannot find interface ICaptureBar, cannot change capture bar icon");
            }
        }
        else
        {
            // Entry failed, so video support is restored and UFocus stays off.
            this.isVideoModeSupported.setValue(this.propertyOwnerKey, true);
        }

        
        if (isShouldRestartPreviewImmediately)
        {
            // The restart uses startPreview(false), while deactivateUFocus calls the no-argument
            // overload.
            camera.startPreview(false);
        }
        
        // The flag always takes the real result of enter. Only a success is persisted, so a failed
        // attempt does not overwrite the stored value.
        this.m_IsUFocusActive = isUFocusActivated;
        if (isUFocusActivated)
        {
            this.saveStates();
        }

        // Refreshes the switch button so its icon matches the new state.
        this.updateDuoCameraSwitchButton();

        
        LOG.V(TAG, "activateUFocus() - end");

  
        return this.m_IsUFocusActive;
    }

    
    
    /**
     * Setup all necessary callbacks.
     */
    private void setupCallbacks() 
    {
        
        // Registers eight listeners on the camera. onExit removes exactly the same set, and
        // onEnter calls this only when the base class reports a successful entry.
        HTCCamera camera = this.getCameraActivity();
        
        camera.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED, this.m_IsCaptureUILoadedPropertyChangedCallback);
        camera.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_NORMAL_COMPONENTS_INITIALIZED, this.m_IsNoramlComponentInitializedPropertyChangedCallback);
        camera.addPropertyChangedCallback(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE, this.m_CameraPreviewStatePropertyChangedCallback);
        camera.takingPictureState.addChangedCallback(this.m_TakingPictureStatePropetyChangedCallback);
        camera.recordingState.addChangedCallback(this.m_RecordingStatePropertyChangedCallback);
        camera.isCaptureUIOpen.addChangedCallback(this.m_IsCaptureUIOpenPropertyChangedCallback);
        camera.settingsMenuState.addChangedCallback(this.m_SettingsMenuStatePropertyChangedCallback);
        camera.isResettingToDefault.addChangedCallback(this.m_IsResettingToDefaultPropertyCallback);
    }


 
    
    /**
     * Called when current capture mode enters, usually due to capture mode switching 
     *  or camera startup.
     *  This method should be called by capture mode implementation automatically.
     *  
     *  @param  preCaptureMode
     *          The mode entering the current one.
     *  @param  flags
     *          The flag that controls stuff.
     *  
     *  @return
     *          A boolean indicates the capture mode entered.
     *          
     */
    @Override
    protected boolean onEnter(CaptureMode preCaptureMode, int flags) 
    {
        
        // The base class runs first, and its result decides whether listeners are registered and
        // what this method returns.
        boolean isEntered = super.onEnter(preCaptureMode, flags);
        
        
        HTCCamera camera = this.getCameraActivity();
        
        
        // Settings are fetched on every entry and cached for saveStates. If they are null, the
        // UFocus state is neither restored nor saved.
        this.m_Settings = camera.getProperty(HTCCamera.PROPERTY_SETTINGS);
        if (this.m_Settings != null)
        {
            // A request made through activateDuoCamera or deactivateDuoCamera before entry wins,
            // and is written to the settings. Otherwise the saved value is read. The flag is then
            // cleared, so the next entry reads from the settings.
            if (this.m_IsUFocusActiveInit)
            {
                this.m_Settings.set("is-ufocus-active", this.m_IsUFocusActive);
                
            }
            else
            {
                this.m_IsUFocusActive = this.m_Settings.getBoolean("is-ufocus-active");
            }
        
            this.m_IsUFocusActiveInit = false;

                        
            
            // The in-memory flag is reset to false so activateUFocus starts from "inactive" and
            // sets it from the real result. The activation is deferred through invokeAsync rather
            // than called inline. For example, a saved true becomes false here and true again once
            // the async activateUFocus succeeds.
            if (this.m_IsUFocusActive)
            {

                this.m_IsUFocusActive = false;
                camera.invokeAsync(new Runnable() 
                {
                    
                    @Override
                    public void run() 
                    {
                        
                        MainCameraCaptureMode.this.activateUFocus(true); 
                    }
                });
            }
            else
            {
                LOG.E(TAG, "onEnter() - settings is null, cannot restore previous setting");
            }
        }
        else
        {
            LOG.E(TAG, "onEnter() - preference field is null, cannot restore previous setting");
        }

        
        // Set before onCaptureUILoaded so it attaches the click listener and so
        // updateDuoCameraSwitchButton does not skip its work.
        this.m_IsCaptureModeEntered = isEntered;
        
        // Check if CaptureUI was loaded or not.
        boolean isCaptureUILoaded = camera.getProperty(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED );
        // The UI-loaded listener is only registered below, so a UI that is already loaded is
        // handled here directly.
        if (isCaptureUILoaded)
        {
            this.onCaptureUILoaded();
        }
        
        
        if (isEntered)
        {
            // Listeners and the click handler are installed only after a successful entry.
            // onCaptureUILoaded attaches the handler as well if the button is found later.
            this.setupCallbacks();
            
            if (this.m_DuoCameraSwitchButton!= null)
            {
                this.m_DuoCameraSwitchButton.setOnClickListener(this.m_OnDuoCameraSwitchButtonClickedListener);
            }
        }
        
        // Published whatever the entry result, from the feature flag alone.
        this.setReadOnlyProperty(PROPERTY_CAN_SWITCH_TO_DUO_CAMERA, FeatureConfig.isDuoCameraSwitchButtonSupported());
        
        
        return isEntered;
    }

    /**
     * Called when current capture mode exits, usually due to capture mode switching 
     *  or camera shutdown.
     *  This method should be called by capture mode implementation automatically.
     *  
     *  @param  nextCaptureMode
     *  @param  flags
     */
    @Override
    protected void onExit(CaptureMode nextCaptureMode, int flags) 
    {
        
        // Passing false for saveSettings leaves the stored flag as it was. A mode exited with
        // UFocus on will therefore turn it on again at the next onEnter, even though
        // m_IsUFocusActive becomes false now. Passing false for switching keeps the preview-state
        // callback from restarting the preview.
        this.deactivateUFocus(false, false);
        
        
        // Rotation listeners are detached and the manager is dropped, so linkComponents looks it
        // up and registers again on the next entry.
        if (this.m_RotationManager != null)
        {
            this.m_RotationManager.fakeRotation.removeChangedCallback(this.m_FakeRotationChangedCallback);
            this.m_RotationManager.rotation.removeChangedCallback(this.m_RotationChangedCallback);
            this.m_RotationManager = null;
        }
        
        HTCCamera camera = this.getCameraActivity();
        
        // Removes the same eight listeners that setupCallbacks added.
        camera.removePropertyChangedCallback(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE, this.m_CameraPreviewStatePropertyChangedCallback);
        camera.removePropertyChangedCallback(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED, this.m_IsCaptureUILoadedPropertyChangedCallback);
        camera.removePropertyChangedCallback(HTCCamera.PROPERTY_IS_NORMAL_COMPONENTS_INITIALIZED, this.m_IsNoramlComponentInitializedPropertyChangedCallback);
        camera.takingPictureState.removeChangedCallback(this.m_TakingPictureStatePropetyChangedCallback);
        camera.recordingState.removeChangedCallback(this.m_RecordingStatePropertyChangedCallback);
        camera.isCaptureUIOpen.removeChangedCallback(this.m_IsCaptureUIOpenPropertyChangedCallback);
        camera.settingsMenuState.removeChangedCallback(this.m_SettingsMenuStatePropertyChangedCallback);
        camera.isResettingToDefault.removeChangedCallback(this.m_IsResettingToDefaultPropertyCallback);
        
        
        if (this.m_DuoCameraSwitchButton != null)
        {
            // Detaching the click handler stops taps from toggling UFocus while the mode is not
            // entered.
            this.m_DuoCameraSwitchButton.setOnClickListener(null);
        }
        
        // Cleared before the base exit, so later button updates skip their work until the next
        // entry.
        this.m_IsCaptureModeEntered = false;
                
        super.onExit(nextCaptureMode, flags);
    }

    /**
     * Deactivate UFocus
     */
    final void deactivateUFocus(boolean saveSettings, boolean switchDuoCamera)
    {
        
        // Runs the same stop, cover, switch, restart sequence as activateUFocus, in reverse. It
        // always ends with UFocus marked inactive.
        LOG.V(TAG, "deactivateUFocus() - start");
        
        // As in activateUFocus, this arms the preview-state callback and keeps the button visible
        // during the switch.
        this.m_IsSwitchingDuoCamera = switchDuoCamera;
        
        HTCCamera camera = this.getCameraActivity();
        
        
        
        // Stop the current preview.
        boolean isShouldRestartPreviewImmediately = (camera.getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTED) ||
                                                    (camera.getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTING);
        // The preview is restarted below only if it was running or starting here.
        if (isShouldRestartPreviewImmediately)
        {
            camera.stopPreview();
        }
        
        
        // Show the preview cover 
        if (this.m_ViewFinder != null)
        {
            // Relies on the viewfinder cached by an earlier activateUFocus.
            this.m_ViewFinder.showPreviewCover(1);
        }
        else
        {
            LOG.W(TAG, "deactivateUFocus() - cannot find interface IViewfinder, cannot show preview cover");
        }
        
        

        
        /************************************************************
         *                   Exit the UFocus capture mode           *
         ************************************************************/
                
        this.m_UfocusCaptureMode.exit(this, 1);
        

        // Video support is always restored, even when UFocus was never entered.
        this.isVideoModeSupported.setValue(this.propertyOwnerKey, true);
        
        if (this.m_CaptureBar != null)
        {
            // The icon is restored only when a handle exists. Clearing the handle afterwards makes
            // the restore happen once, and lets linkComponents tell whether the icon is currently
            // swapped.
            if (this.m_CaptureBarIconHandle != null)
            {
                this.m_CaptureBar.restoreCaptureIcon(this.m_CaptureBarIconHandle);
                this.m_CaptureBarIconHandle = null;
            }
        }
        else
        {
            LOG.E(TAG, "deactivateUFocus() - cannot find interface ICaptureBar, cannot change capture bar icon");
        }

        if (isShouldRestartPreviewImmediately)
        {
            // This restart uses the no-argument startPreview overload.
            camera.startPreview();
        }
        
        this.m_IsUFocusActive = false;
        
        // Clicks and deactivateDuoCamera persist the change. onExit passes false so the saved
        // state survives the exit.
        if (saveSettings)
        {
            this.saveStates();
        }

        // Refreshes the icon to its non-UFocus variant.
        this.updateDuoCameraSwitchButton();

        LOG.V(TAG, "deactivateUFocus() - end");
    }
    
    
    /**
     * Finds the Duo camera switch button once. It sets m_IsUIInitialized only when it reaches the
     * end. The early return leaves the flag unset, so a later call, for example from the UI-loaded
     * callback, tries again.
     */
    private void initializeUI()
    {
        
        // Check if trying to initialize UI for twice.
        if (this.m_IsUIInitialized)
        {
            LOG.W(TAG, "initializeUI() - UI already initialized, skip the prcess");
        }
        else
        {

            HTCCamera camera = this.getCameraActivity();
            
            if (FeatureConfig.isDuoCameraSwitchButtonSupported())
            {
                LOG.W(TAG, "initializeUI() - support Duo camera switch button");
                if (this.m_DuoCameraSwitchButton == null)
                {
                    
                    // The first call inflates the ViewStub. An inflated stub leaves the view
                    // hierarchy, so later lookups of this id return null and fall through to the
                    // capture UI container.
                    View duoCameraSwitchButtonGroup = camera.findViewById(R.id.duo_camera_icon_container_new);
                    if (duoCameraSwitchButtonGroup != null)
                    {
                        duoCameraSwitchButtonGroup = ((ViewStub) duoCameraSwitchButtonGroup).inflate();
                    }
                    else   // The stub was already inflated, so look the button up in the capture UI.
                    {
                        View captureUI = camera.getCaptureUiContainer();
                        if (captureUI != null)
                        {
                            duoCameraSwitchButtonGroup = captureUI;
                        }
                        else
                        {
                            LOG.W(TAG, "initializeUI() - capture UI wan't loaded yet, skip initialization process");
                            return ;
                        }
                    }
                    
                    // The cast result may be null if the container lacks this id.
                    // updateDuoCameraSwitchButton and the other users check for null.
                    this.m_DuoCameraSwitchButton = (HtcIconButton)duoCameraSwitchButtonGroup.findViewById(R.id.duo_camera_icon_new);
                    
                    // Gives the button its first icon, enabled state and visibility as soon as it
                    // is found.
                    this.updateDuoCameraSwitchButton();
                    LOG.V(TAG, "initializeUI() - m_IsUFocusActive = " + this.m_IsUFocusActive);
                }
            }
            
            
            // Set even when the feature is unsupported, so later calls do nothing.
            this.m_IsUIInitialized = true;
        }
    }
    


    
    
    /**
     * Links the rotation manager and the capture bar, each only once, so repeated calls from
     * onCaptureUILoaded and the components-initialized callback are harmless. onExit clears the
     * rotation manager but keeps the capture bar.
     */
    final void linkComponents()
    {
        
        LOG.V(TAG, "linkComponents() - start");
        
        HTCCamera camera = this.getCameraActivity();

        if (this.m_RotationManager == null)
        {
            this.m_RotationManager = camera.getComponentManager().getComponent(IUIRotationManager.class);
            if (this.m_RotationManager != null)
            {
                // Both rotations are followed. The real-rotation listener ignores changes while a
                // fake rotation is set.
                this.m_RotationManager.fakeRotation.addChangedCallback(this.m_FakeRotationChangedCallback);
                this.m_RotationManager.rotation.addChangedCallback(this.m_RotationChangedCallback);
                
            
                // Rotate Duo camera switch button to correct position.
                if (this.m_DuoCameraSwitchButton != null)
                {
                    
                    // A fake rotation, when present, overrides the real one. For example, with
                    // fake = null the button turns to the real rotation.
                    UIRotation rotation = (null != this.m_RotationManager.fakeRotation.getValue())? 
                                          this.m_RotationManager.fakeRotation.getValue() :
                                          this.m_RotationManager.rotation.getValue();
                                              
                    // Aligns a button that was found before the manager, since no rotation event
                    // may arrive until the device turns.
                    this.rotateView(this.m_DuoCameraSwitchButton, rotation);
                }
            }
            else
            {
                LOG.W(TAG, "linkToCompoents() - cannot find interface IUIRotationManager");
            }
        }
        else
        {
            LOG.V(TAG, "linkToCompoents() - already found interface IUIRotationManager");
        }

        if (this.m_CaptureBar == null)
        {
            this.m_CaptureBar = camera.getComponentManager().getComponent(ICaptureBar.class);
            if (this.m_CaptureBar != null)
            {
                // Brings the capture icon in line with the current state. UFocus on without a
                // handle sets the icon, and off with a handle restores it. This covers activations
                // that ran before the capture bar existed.
                if (this.m_IsUFocusActive && this.m_CaptureBarIconHandle == null)
                {
                    LOG.V(TAG, "linkToCompoents() - switch capture icon for Duo camera");
                    this.m_CaptureBarIconHandle = this.m_CaptureBar.setCaptureIcon(
                            ICaptureBar.CaptureButton.Photo, 
                            camera.getDrawable(R.drawable.icon_capture_button2), 0);
                }
                else if (!this.m_IsUFocusActive && this.m_CaptureBarIconHandle != null)
                {
                    LOG.V(TAG, "linkToCompoents() - switch capture icon for main camera");
                    this.m_CaptureBar.restoreCaptureIcon(this.m_CaptureBarIconHandle);
                    this.m_CaptureBarIconHandle = null;
                }
            }
            else
            {
                LOG.E(TAG, "linkToCompoents() - cannot find interface ICaptureBar, cannot change capture bar icon");
            }
        }
        else
        {
            LOG.V(TAG, "linkToCompoents() - already found interface ICaptureBar");
        }
        
        LOG.V(TAG, "linkComponents() - end");
    }
    
    
    /**
     * Called when CaptureUI is loaded.
     */
    final void onCaptureUILoaded() 
    {
        
        // initializeUI runs first so linkComponents can rotate a button that has just been found.
        LOG.V(TAG, "onCaptureUILoaded() - start");
        this.initializeUI();
        this.linkComponents();
        
        // The handler is attached only while the mode is entered. onEnter attaches it when the
        // button already exists at entry.
        if (this.m_IsCaptureModeEntered)
        {
            if (this.m_DuoCameraSwitchButton != null)
            {
                this.m_DuoCameraSwitchButton.setOnClickListener(this.m_OnDuoCameraSwitchButtonClickedListener);
            }
        }
        
        
        LOG.V(TAG, "onCaptureUILoaded() - end");
    }
    
    
    /**
     * Called when Duo camera switch button was clicked.
     */
    final void onDuoCameraSwitchButtonClicked() 
    {
        
        // Toggles UFocus. Both branches mark the change as a Duo switch, and deactivation also
        // persists the new state.
        LOG.V(TAG, "onDuoCameraSwitchButtonClicked() - m_IsUFocusActive = " + this.m_IsUFocusActive);
        if (this.m_IsUFocusActive)
        {
            this.deactivateUFocus(true, true);
        }
        else
        {
            this.activateUFocus(true);
        }
    }
    
    /**
     * Called when the UI rotation changes.
     *  
     * @param oldValue
     * @param newValue
     */
    protected void onUIRotationChanged(UIRotation oldValue, UIRotation newValue) 
    {
        
        // Turns the switch button to the new rotation with the default 400 ms animation.
        if (this.m_DuoCameraSwitchButton != null)
        {
            this.rotateView(this.m_DuoCameraSwitchButton, newValue);
        }
    }
    
    @Override
    protected void onRelease() 
    {
        
        // Releases the nested UFocus mode before the base class releases this one.
        if (this.m_UfocusCaptureMode != null)
        {
            this.m_UfocusCaptureMode.release();
        }
        
        super.onRelease();
    }
    
    
    
    
    /**
     * The default duration in millisecond that applied when rotate a view.
     */
    private static final int DEFAULT_ANIMATION_DURATION_ROTATION = 400;
    /**
     * Rotate a view to the given UI rotation with the default duration.
     */
    protected final void rotateView(View view, UIRotation rotation) 
    {
        
        // Uses the default duration and no end callback.
        this.rotateView(view, rotation, DEFAULT_ANIMATION_DURATION_ROTATION, null);
    }
    
    
    /**
     * Rotate a view to specific absolute degrees.
     * 
     * @param view
     * @param rotation
     * @param durationInMillis
     * @param onAnimationEndListener 
     */
    protected final void rotateView(View view, UIRotation rotation, int durationInMillis, Runnable onAnimationEndListener) 
    {
        
        // Picks the shorter direction before animating. For example, at 270 degrees turning to 0
        // gives a difference of 270, which is over 180, so the start becomes -90 and the view
        // turns 90 degrees forward. At 0 turning to 270, the target becomes -90 instead.
        if (view != null)
        {
            float degs = rotation.getSurfaceDegrees();
            float rotXValue = view.getRotation();
            if (Math.abs(degs - rotXValue) > 180)
            {
                if (degs > rotXValue)
                {
                    degs -= 360;
                }
                else
                {
                    rotXValue -= 360;
                }
            }
            
            
            this.rotateView(view, rotXValue, degs, durationInMillis, onAnimationEndListener);
        }
    }
    
    /**
     * Rotate a view by specific relative degrees, then rotate it to specific absolute 
     *  degrees.
     * 
     * @param view
     * @param startDegrees -- The start degrees.
     * @param targetDegrees -- The target degrees.
     * @param durationInMillis
     * @param onAnimationEndListener
     */
    protected final void rotateView(View view, float startDegrees, float targetDegrees, int durationInMillis, Runnable onAnimationEndListener) 
    {
        
        // Applies the start angle and then animates to the target. The end runnable is attached
        // only for a positive duration.
        if (view != null)
        {
            ViewPropertyAnimator viewAnimator = view.animate();
            
            // The view is set to startDegrees before rotation() is queued, so the animation starts
            // there and the view ends at targetDegrees.
            view.setRotation(startDegrees);
            viewAnimator.rotation(targetDegrees);
            viewAnimator.setDuration(durationInMillis);
    
            if (onAnimationEndListener != null)
            {
                if (durationInMillis > 0)
                {
                    viewAnimator.setListener(new AnimatorListenerAdapter() 
                    {
                        
                        // An anonymous class cannot take constructor arguments, so initialize
                        // stores the runnable and returns this, allowing it to be passed straight
                        // to setListener.
                        private Runnable m_Runnable;
                        
                        
                        /**
                         * Initializes a new {@link AnimatorListenerAdapter} instance.
                         */
                        public AnimatorListenerAdapter initialize(Runnable runnable) 
                        {
                            
                            this.m_Runnable = runnable;
                            return this;
                        }
    
                        @Override
                        public void onAnimationEnd(Animator animation) 
                        {
                         
                            // Runs on animation end. The end runnable is wired this way only when
                            // the duration is positive.
                            this.m_Runnable.run();
                        }
                        
                    }.initialize(onAnimationEndListener));
                }
                else
                {
                    // With a zero duration no listener is attached. clearAnimation is called on
                    // the view instead.
                    view.clearAnimation();
                }
            }
    
            // Starts the animation from the start angle set above.
            viewAnimator.start();
        }
    }
    
    
    
    /**
     * Save current state to preference.
     */
    private final void saveStates() 
    {
        
        // Writes the in-memory UFocus flag under the key registered in the static block. The
        // settings object is cached by onEnter, so before the first entry the write is skipped
        // with an error log.
        if (this.m_Settings != null)
        {
            this.m_Settings.set("is-ufocus-active", this.m_IsUFocusActive);
        }
        else
        {
            LOG.E(TAG, "saveStates() - settings is null, skip the process");
        }
    }
    
    
    /**
     * Make a {@link View} visible or hidden, with or without animation.
     */
    protected void showUI(View targetView, boolean isShown, boolean animated) 
    {
        // Passes no end callback.
        this.showUI(targetView, isShown, animated, null);
    }
    
    /**
     * Make a {@link View} may be visible or hidden, and specify if perform animation or not.
     * 
     * @param targetView              - The target {@link View} will be processed.
     * @param isShown                 - If the targeted {@link View} may be visible or hidden.
     * @param animated                - If perform animation or not.
     * @param onAnimationEndListener  - The callback to notify the animation is ended.
     */
    protected void showUI(View targetView, boolean isShown, boolean animated, Runnable onAnimationEndListener) 
    {
        
        int durationInMillis;
        
        if (!animated)
        {
            // A non-animated change is done in 0 ms, which takes the immediate branch in the
            // duration overload.
            durationInMillis = 0;
        }
        else
        {
            // Animated changes fade over 400 ms.
            durationInMillis = 400;
        }

        this.showUI(targetView, isShown, durationInMillis, onAnimationEndListener);
    }
    
    /**
     * Make a {@link View} may be visible or hidden, and specify if perform animation or not.
     * 
     * @param targetView              - The target {@link View} will be processed.
     * @param isShown                 - If the targeted {@link View} may be visible or hidden.
     * @param durationInMillis        - The duration of the animation in millisecond. 
     * @param onAnimationEndListener  - The callback to notify the animation is ended. 
     */
    protected void showUI(View targetView, boolean isShown, int durationInMillis, Runnable onAnimationEndListener) 
    {
        
        // Runs before any view is touched.
        this.threadAccessCheck();
            
        if (targetView != null)
        {
            if (isShown)
            {
                // Acts only when the visibility actually changes. Showing a view that is already
                // visible does nothing, and its end callback is not run.
                if (targetView.getVisibility() != View.VISIBLE)
                {
                    targetView.setVisibility(View.VISIBLE);
                    
                    if (durationInMillis > 0)
                    {
                        // Fades alpha from 0 to 1. The callback is posted to the UI thread from
                        // the animation's end event.
                        Animation animation = ViewAnimations.startAlphaAnimation(targetView, 0f, 1f, 0, durationInMillis);
                        if (onAnimationEndListener != null)
                        {
                            animation.setAnimationListener(new AnimationListenerAdapter() 
                            {
                                
                                public AnimationListenerAdapter initialize(Runnable onAnimationEndListener) 
                                {
                                    
                                    this.m_OnAnimationEndListener = onAnimationEndListener;
                                    return this;
                                }
                                
                                
                                @Override
                                public void onAnimationEnd(Animation animation) 
                                {
                               
                                    getCameraActivity().runOnUiThread(this.m_OnAnimationEndListener);
                                }
                                
                                
                                private Runnable m_OnAnimationEndListener;
                            }.initialize(onAnimationEndListener));
                        }
                    }
                    else
                    {
                        // Immediate change: any running view animation is cleared and the callback
                        // runs synchronously on the caller's thread.
                        targetView.clearAnimation();
                        if (onAnimationEndListener != null)
                        {
                            onAnimationEndListener.run();
                        }
                    }
                }
            }
            else
            {
                if (targetView.getVisibility() == View.VISIBLE)
                {
                    // Hiding uses INVISIBLE, not GONE, so the button keeps its layout space.
                    targetView.setVisibility(View.INVISIBLE);
                    
                    if (durationInMillis > 0)
                    {
                        // Fades alpha from 1 to 0 after the view has already been marked
                        // invisible.
                        Animation animation = ViewAnimations.startAlphaAnimation(targetView, 1f, 0f, 0, durationInMillis);
                        if (onAnimationEndListener != null)
                        {
                            animation.setAnimationListener(new AnimationListenerAdapter() 
                            {
                                
                                public AnimationListenerAdapter initialize(Runnable onAnimationEndListener) 
                                {
                                    
                                    this.m_OnAnimationEndListener = onAnimationEndListener;
                                    return this;
                                }
                                
                                
                                @Override
                                public void onAnimationEnd(Animation animation) 
                                {
                                    getCameraActivity().runOnUiThread(this.m_OnAnimationEndListener);
                                }
                                
                                private Runnable m_OnAnimationEndListener;
                            }.initialize(onAnimationEndListener));
                        }
                    }
                    else
                    {
                        // As in the show branch, the callback runs synchronously when no fade is
                        // used.
                        targetView.clearAnimation();
                        if (onAnimationEndListener != null)
                        {
                            onAnimationEndListener.run();
                        }
                    }
                }
            }
        }
    }
    
    
    
    
    /*************************************************************************************
     *                  UPDATE UI ON NEED
     *************************************************************************************/
    final void updateDuoCameraSwitchButton() 
    {
        
        // Refreshes the button's icon, enabled state and visibility from camera state. If the
        // feature is unsupported, the mode is not entered, or the button is missing, nothing is
        // changed and the two defaults go unused.
        boolean isVisible = true;
        boolean isEnabled = true;
        
        if (!FeatureConfig.isDuoCameraSwitchButtonSupported())
        {
            LOG.W(TAG, "updateDuoCameraSwitchButton() - don't support duo camera switch button");
        }
        else if (!this.m_IsCaptureModeEntered)
        {
            LOG.W(TAG, "updateDuoCameraSwitchButton() - not entered, skip the process");
        }
        else if (this.m_DuoCameraSwitchButton == null)
        {
            LOG.E(TAG, "updateDuoCameraSwitchButton() - cannot find m_DuoCameraSwitchButton, skip the process");
        }
        else
        {
            
            HTCCamera camera = this.getCameraActivity();
            
            // Enabled only when no picture is being taken and no recording is active.
            isEnabled = camera.takingPictureState.equals(TakingPictureState.Ready) &&
                        camera.recordingState.equals(RecordingState.Ready);
            // Visible only while the capture UI is open and the settings menu is closed, and only
            // if recording is Ready or a Duo switch or Duo picture is in progress. For example,
            // during a recording with no switch the button is hidden and disabled.
            isVisible = this.m_IsCaptureModeEntered && 
                        camera.isCaptureUIOpen.getValue() &&
                        camera.settingsMenuState.equals(UIState.Closed) && 
                        (camera.recordingState.equals(RecordingState.Ready) || (this.m_IsSwitchingDuoCamera) || this.m_IsTakingDuoCameraPicture);
    
            
            LOG.V(TAG, "updateDuoCameraSwitchButton() - visible = " + isVisible + ", enable = " + isEnabled);
            
            Drawable icon;
            // The icon varies by the Chinese script in use, then by Hindi or Russian locale, and
            // then by UFocus state. Any other language falls through to the generic pair.
            switch (Util.getChinaSenseLanguage())
            {
                case TraditionalChinese:
                    icon = camera.getResources().getDrawable(this.m_IsUFocusActive?
                                                             R.drawable.btn_duo_camera_zm_depth_tc:
                                                             R.drawable.btn_duo_camera_zm_normal_tc);
                    break;
                case SimplifiedChinese:
                    icon = camera.getResources().getDrawable(this.m_IsUFocusActive?
                                                             R.drawable.btn_duo_camera_zm_depth_sc:
                                                             R.drawable.btn_duo_camera_zm_normal_sc);
                    break;
                default:
                    if (Locale.getDefault().getLanguage().equals("hi"))
                    {
                        icon = camera.getResources().getDrawable(this.m_IsUFocusActive?
                                                                 R.drawable.btn_duo_camera_zm:
                                                                 R.drawable.btn_duo_camera_tele);
                    }
                    else if (Locale.getDefault().getLanguage().equals("ru"))
                    {
                        icon = camera.getResources().getDrawable(this.m_IsUFocusActive?
                                                                 R.drawable.btn_duo_camera_depth_ru:
                                                                 R.drawable.btn_duo_camera_normal_ru);
                    }
                    else
                    {
                        icon = camera.getResources().getDrawable(this.m_IsUFocusActive?
                                                                 R.drawable.htc_duocam_button_ufocus:
                                                                 R.drawable.htc_duocam_button_capture);
                    }
                    break;
            }
            
            this.m_DuoCameraSwitchButton.setIconDrawable(icon);
            this.m_DuoCameraSwitchButton.setEnabled(isEnabled);
            // Passing isVisible as the animate flag makes showing fade in over 400 ms and hiding
            // happen instantly.
            this.showUI(this.m_DuoCameraSwitchButton, isVisible, isVisible);
            
            // Forces a redraw so the new icon appears even when the visibility did not change.
            this.m_DuoCameraSwitchButton.invalidate();
        }
    }
    
    
    
    
    /** 
     * Flag to indicate if it is only switching Duo camera but not enter/exit capture mode. 
     */
    boolean m_IsSwitchingDuoCamera = false;
    
    /** 
     * Flag to indicate if it is only taking picture for Duo camera mode but not enter/exit 
     *  capture mode.  
     */
    boolean m_IsTakingDuoCameraPicture = false;
    
    
    /**
     * The UFocus capture mode.
     */
    private final UFocusCaptureMode m_UfocusCaptureMode;
    
    /**
     * True while the nested UFocus mode is entered. It is set by activateUFocus's result and
     * cleared by deactivateUFocus. It is also set or taken from settings around entry.
     */
    boolean m_IsUFocusActive = false;

   
    /**
     * Looked up lazily by linkComponents. Before that, icon swaps are skipped with an error log
     * and done later.
     */
    private ICaptureBar m_CaptureBar;

    /**
     * Non-null exactly while the photo icon is swapped for the UFocus one. It is cleared whenever
     * the icon is restored.
     */
    private Handle m_CaptureBarIconHandle;
 

    /** 
     * The interface provides access to perform some rotation related stuff 
     */
    IUIRotationManager m_RotationManager;
        

    
    /**
     * UI widget displays duo camera icon.
     */
    private HtcIconButton m_DuoCameraSwitchButton;
    

    /**
     * Cached from the camera in onEnter. saveStates is a no-op while it is null.
     */
    private CameraSettings m_Settings;
    
    /**
     * Cached by the first activateUFocus.
     */
    private IViewfinder m_ViewFinder;
    
    
    /**
     * True when activateDuoCamera or deactivateDuoCamera ran before entry. onEnter then writes
     * m_IsUFocusActive to the settings instead of reading it, and clears the flag.
     */
    private boolean m_IsUFocusActiveInit = false;
    
    /** 
     * Flag to indicate if the UI was initialized already.
     */
    private boolean m_IsUIInitialized = false;


    
    /**
     * True between a successful onEnter and onExit. It gates button updates, click handling and
     * immediate UFocus switching.
     */
    boolean m_IsCaptureModeEntered = false;
    
    
    
    
    /////////////////////////////////////////////////////////
    // CALLBACKS
    ////////////////////////////////////////////////////////
    
    
    private final PropertyChangedListener<UIRotation> m_FakeRotationChangedCallback = new PropertyChangedListener<UIRotation>()
    {
        
        // Fake rotation changes always turn the button.
        @Override
        public void onPropertyChanged(Property<UIRotation> property, PropertyChangedEventArgs<UIRotation> e)
        {
            
            MainCameraCaptureMode.this.onUIRotationChanged(e.oldValue, e.newValue);
        }
        
    };
    
    /**
     * Real rotation changes are forwarded only when no fake rotation is in effect.
     */
    private final PropertyChangedListener<UIRotation> m_RotationChangedCallback = new PropertyChangedListener<UIRotation>()
    {
        
        @Override
        public void onPropertyChanged(Property<UIRotation> property, PropertyChangedEventArgs<UIRotation> e)
        {
           
            // If a fake rotation was set, then ignore this event.
            if (null == MainCameraCaptureMode.this.m_RotationManager.fakeRotation.getValue())
            {
                MainCameraCaptureMode.this.onUIRotationChanged(e.oldValue, e.newValue);
            }
        }
    };
    
    
    /**
     * Finishes a Duo switch once the preview is fully stopped. The switch flag is one-shot and
     * cleared here, so later stops are ignored.
     */
    private final com.htc.camera.base.PropertyChangedListener<CameraPreviewState> m_CameraPreviewStatePropertyChangedCallback = new com.htc.camera.base.PropertyChangedListener<CameraPreviewState>() 
    {


        @Override
        public void onPropertyChanged(Object sender, PropertyKey<CameraPreviewState> key, PropertyChangeEventArgs<CameraPreviewState> e)
        {
            
            if (e.newValue == CameraPreviewState.STOPPED)
            {
                if (MainCameraCaptureMode.this.m_IsSwitchingDuoCamera)
                {
                    MainCameraCaptureMode.this.m_IsSwitchingDuoCamera = false;

                    final HTCCamera camera = MainCameraCaptureMode.this.getCameraActivity();
                    // During a reset to defaults the reset is scheduled through invokeAsync
                    // instead of restarting the preview.
                    if (camera.isResettingToDefault.getValue())
                    {
                        camera.invokeAsync(new Runnable() 
                        {
                        
                            @Override
                            public void run() 
                            {
                            
                                camera.resetToDefault();
                            }
                        });
                    }
                    else
                    {
                        camera.startPreview();
                    }
                }
            }   
        }   
    };
    
    /**
     * Calls onCaptureUILoaded on each change notification of the property.
     */
    private final com.htc.camera.base.PropertyChangedListener<Boolean> m_IsCaptureUILoadedPropertyChangedCallback = new com.htc.camera.base.PropertyChangedListener<Boolean>() 
    {


        @Override
        public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) 
        {
         
            MainCameraCaptureMode.this.onCaptureUILoaded();
        }
    };
    
    /**
     * Links components that became available after the capture UI was handled.
     */
    private final com.htc.camera.base.PropertyChangedListener<Boolean> m_IsNoramlComponentInitializedPropertyChangedCallback = new com.htc.camera.base.PropertyChangedListener<Boolean>() 
    {


        @Override
        public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) 
        {
         
            MainCameraCaptureMode.this.linkComponents();
        }
    };
    
    
    
    /**
     * Refreshes the button whenever the taking-picture state moves to any value other than
     * TakingPicture, and only when UFocus is active.
     */
    private final PropertyChangedListener<TakingPictureState> m_TakingPictureStatePropetyChangedCallback = new PropertyChangedListener<TakingPictureState>()
    {

     
        @Override
        public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> e) 
        {
         
            if (e.newValue != TakingPictureState.TakingPicture)
            {
                if (MainCameraCaptureMode.this.m_IsUFocusActive)
                {
                    MainCameraCaptureMode.this.updateDuoCameraSwitchButton();
                }
            }
        }
    };

    
    /**
     * Recording state feeds both the enabled and the visible conditions, so every change triggers
     * a refresh.
     */
    private final PropertyChangedListener<RecordingState> m_RecordingStatePropertyChangedCallback = new PropertyChangedListener<RecordingState>()
    {

     
        @Override
        public void onPropertyChanged(Property<RecordingState> property, PropertyChangedEventArgs<RecordingState> e) 
        {
            
            MainCameraCaptureMode.this.updateDuoCameraSwitchButton();
        }
    };
    
    
    /**
     * The button is only visible while the capture UI is open.
     */
    private final PropertyChangedListener<Boolean> m_IsCaptureUIOpenPropertyChangedCallback = new PropertyChangedListener<Boolean>()
    {

     
        @Override
        public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) 
        {
         
            MainCameraCaptureMode.this.updateDuoCameraSwitchButton();
        }
    };
    
    
    private final PropertyChangedListener<Boolean> m_IsResettingToDefaultPropertyCallback = new PropertyChangedListener<Boolean>()
    {
        
        @Override
        public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) 
        {
            
            // Refreshes only on a real change to false. During a Duo switch the preview-state
            // callback drives the reset, so the refresh is skipped here.
            if (!e.newValue && // is not resetting default setting
                !MainCameraCaptureMode.this.m_IsSwitchingDuoCamera &&
                e.oldValue != e.newValue)
            {
                MainCameraCaptureMode.this.updateDuoCameraSwitchButton();
            }
        }
    };
    
    /** 
     * A callback to handle UI click event.
     */
    private final View.OnClickListener m_OnDuoCameraSwitchButtonClickedListener = new View.OnClickListener()
    {

        
        @Override
        public void onClick(View v) 
        {
            // Forwards taps to the toggle handler. It is attached only while the mode is entered.
            onDuoCameraSwitchButtonClicked();
        }
    };
    
    
    private final PropertyChangedListener<UIState> m_SettingsMenuStatePropertyChangedCallback = new PropertyChangedListener<UIState>()
    {

         
        @Override
        public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> e) 
        {

             
             // An open settings menu hides the button, so each menu state change triggers a
             // refresh.
             MainCameraCaptureMode.this.updateDuoCameraSwitchButton();
        }
    };
}
