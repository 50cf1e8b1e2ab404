/*
 * Drives the on-screen manual camera controls: five toggle buttons with vertical seek bars for
 * focus, shutter, ISO, exposure and white balance. Their state is mirrored to a camera-thread
 * ManualCaptureController by messages. enter() binds the views once and links to the controller,
 * retrying when message 1034 arrives. It then shows the controls, restores saved positions,
 * installs a flash provider and blocks the capture UI until message 1035 reports the controller
 * ready; exit() releases each handle taken along the way. The controller pushes value lists with
 * messages 1000–1004; each is stored, the bar range set, the saved index restored and the chosen
 * value sent back. User drags go through the onXProgressChanged methods, which update the current
 * value, persist it and forward it. Activity property callbacks hide or show the bars, and a
 * shutter of 2 s or more drives a countdown on the capture bar.
 */
package com.htc.camera.manualcapture;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;

import com.htc.camera.CameraMode;
import com.htc.camera.CaptureUIBlocker;
import com.htc.camera.FlashMode;
import com.htc.camera.FlashProvider;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICaptureBar;
import com.htc.camera.IFlashController;
import com.htc.camera.LOG;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.R;
import com.htc.camera.Settings;
import com.htc.camera.TakingPictureState;
import com.htc.camera.ToastComponent;
import com.htc.camera.UIState;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.capturemode.CaptureModeChangeEventArgs;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.mainbar.IExpandableMenuUI;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.widget.ColorMultiplyDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ManualCaptureUI extends ServiceCameraComponent implements IManualCaptureController
{
    /**
     * Each control is saved as a pair of keys: the seek bar index (PROGRESS) and the text of the
     * value at that index (VALUE). Together they let a restored index be checked against the list
     * the controller delivers now.
     */
    private static final String PREF_EXPOSURE_PROGRESS = "pref_exposure_progress";
    private static final String PREF_EXPOSURE_VALUE = "pref_exposure_value";
    private static final String PREF_FOCUS_PROGRESS = "pref_focus_progress";
    private static final String PREF_FOCUS_VALUE = "pref_focus_value";
    private static final String PREF_ISO_PROGRESS = "pref_iso_progress";
    private static final String PREF_ISO_VALUE = "pref_iso_value";
    private static final String PREF_SHUTTER_PROGRESS = "pref_shutter_progress";
    private static final String PREF_SHUTTER_VALUE = "pref_shutter_value";
    private static final String PREF_WB_PROGRESS = "pref_wb_progress";
    private static final String PREF_WB_VALUE = "pref_wb_value";

    /**
     * Registers all ten keys as private settings when the class is loaded, before any instance
     * reads or writes them.
     */
    static
    {
        Settings.addPrivateKeys(new String[]{ PREF_EXPOSURE_PROGRESS, PREF_EXPOSURE_VALUE, PREF_FOCUS_PROGRESS,
                PREF_FOCUS_VALUE, PREF_ISO_PROGRESS, PREF_ISO_VALUE, PREF_SHUTTER_PROGRESS,
                PREF_SHUTTER_VALUE, PREF_WB_PROGRESS, PREF_WB_VALUE });
    }

    /**
     * Views are not bound here; setupUI looks them up from the base layout on the first enter, and
     * message logging is turned off for this component.
     */
    ManualCaptureUI(HTCCamera cameraActivity)
    {
        super("Manual Capture UI", true, cameraActivity, false);
        disableAutoInflateView();
        setBaseLayoutId(2131689669);
        disableMessageLogs();
    }

    /**
     * Flash provider installed only while manual capture is active. It limits flash to On or Off.
     * If the settings flash mode was Auto when it was activated, it writes Auto back on
     * deactivation, unless an explicit mode was set in between.
     */
    private static class ManualFlashProvider extends FlashProvider
    {
        public ManualFlashProvider(HTCCamera cameraActivity)
        {
            super(cameraActivity);
        }

        /**
         * Only Auto is remembered; for any other mode the field keeps its current value, which is
         * null after a reset, so nothing is restored later.
         */
        private void backupOriginalFlashMode(FlashMode flashMode)
        {
            if(flashMode == FlashMode.Auto)
            {
                this.originalFlashMode = flashMode;
            }
        }

        @Override
        public FlashMode getNextFlashMode()
        {
            // Toggles between the two valid modes: On goes to Off, and any other current mode goes
            // to On.
            return (this.getProperty(FlashProvider.PROPERTY_FLASH_MODE) == FlashMode.On ? FlashMode.Off : FlashMode.On);
        }

        @Override
        protected boolean onActivated(FlashProvider previousProvider)
        {
            // Reads the settings flash mode before the base activation runs, so the value is
            // captured before this provider can change it.
            this.backupOriginalFlashMode(this.getCameraActivity().getProperty(HTCCamera.PROPERTY_SETTINGS).flashMode.getValue());
            return super.onActivated(previousProvider);
        }

        @Override
        protected void onDeactivated()
        {
            // Restore must run before reset, because reset clears the very field that restore
            // writes back into the settings.
            this.restoreOriginalFlashMode();
            this.resetOriginalFlashMode();
            super.onDeactivated();
        }

        @Override
        protected boolean onSetFlashMode(FlashMode flashMode)
        {
            // An explicit mode change cancels the pending Auto restore, so deactivation keeps the
            // mode that was just set.
            this.resetOriginalFlashMode();
            return super.onSetFlashMode(flashMode);
        }

        private void resetOriginalFlashMode()
        {
            if(this.originalFlashMode != null)
            {
                LOG.V(TAG, "resetOriginalFlashMode()");
                this.originalFlashMode = null;
            }
        }

        private void restoreOriginalFlashMode()
        {
            if(this.originalFlashMode != null)
            {
                LOG.V(TAG, "restoreOriginalFlashMode()");
                this.getCameraActivity().getProperty(HTCCamera.PROPERTY_SETTINGS).flashMode.setValue(this.originalFlashMode);
            }
        }

        /**
         * Torch counts as On; Auto and every other mode map to Off.
         */
        @Override
        protected FlashMode toValidFlashMode(FlashMode flashMode)
        {
            // Only On or Off is valid for manual capture
            return (flashMode == FlashMode.On || flashMode == FlashMode.Torch) ? FlashMode.On : FlashMode.Off;
        }

        /**
         * Null when nothing is to be restored; it holds Auto only between activation and the next
         * deactivation or explicit mode change.
         */
        private FlashMode originalFlashMode;
    }

    /**
     * Restores all five bars from saved settings, but only once focus data has arrived; the check
     * looks at m_FocusDatas alone, while the other lists are handled by getProgressFromSettings
     * returning -1 when they are null.
     */
    private void applyLastSettings()
    {
        if(this.m_FocusDatas != null)
        {
            // Drops any manual-only focus restriction and turns the focus light on; a later 1010
            // message with arg1 of 1 can set the restriction again.
            this.m_IsFocusManualOnly = false;
            this.m_FocusToggleButton.setSeekBarLightOnEnabled(true);

            int shutterProgress = this.getProgressFromSettings(ManualType.Shutter);
            LOG.V(this.TAG, "applyLastSettings() - Get shutter progress from settings:", shutterProgress);
            this.m_ShutterToggleButton.setProgress(shutterProgress);
            // The capture bar indicator is refreshed right after the shutter bar is set, so it
            // follows whatever shutter data is current at this point.
            this.updateCaptureBarIndicator();

            int focusProgress = this.getProgressFromSettings(ManualType.Focus);
            LOG.V(this.TAG, "applyLastSettings() - Get focus progress from settings:", focusProgress);
            this.m_FocusToggleButton.setProgress(focusProgress);

            int isoProgress = this.getProgressFromSettings(ManualType.ISO);
            LOG.V(this.TAG, "applyLastSettings() - Get iso progress from settings:", isoProgress);
            this.m_ISOToggleButton.setProgress(isoProgress);

            int exposureProgress = this.getProgressFromSettings(ManualType.Exposure);
            LOG.V(this.TAG, "applyLastSettings() - Get exposure progress from settings:", exposureProgress);
            this.m_ExposureToggleButton.setProgress(exposureProgress);

            int wbProgress = this.getProgressFromSettings(ManualType.WhiteBalance);
            LOG.V(this.TAG, "applyLastSettings() - Get white balance progress from settings:", wbProgress);
            this.m_WBToggleButton.setProgress(wbProgress);
        }
    }

    /**
     * Enters manual capture. flags are stored only for a later retry; on a successful link they
     * are not read.
     */
    public void enter(int flags) 
    {
        LOG.V(this.TAG, "enter()");

        // setupUI does its work once per instance; later calls to enter reuse the bound buttons
        // and listeners.
        this.setupUI();

        // Disable toggle button, it will be enabled when controller is ready
        this.disableToggleButtons();
        
        // Set before linking, so the 1034 retry path and the property callbacks treat manual
        // capture as enabled even when linking fails here.
        this.setReadOnlyProperty(PROPERTY_IS_MANUAL_CAPTURE_ENABLED, true);

        // linkToController sends message 1000 with this UI only when it first finds the
        // controller; later calls return true at once.
        if(this.linkToController())
        {
            // Notify controller to enter
            this.sendMessage(this.m_Controller, 1001);

            // Collapse expandable menu before showing manual controls
            if(this.m_ExpandableMenuUI != null)
                this.m_ExpandableMenuUI.closeExpandableMenu(true);

            // Show seek bars
            this.showControls();

            // Apply settings
            this.applyLastSettings();

            // Register flash control
            if(this.m_FlashController != null)
                this.m_FlashProviderHandle = this.m_FlashController.setFlashProvider(this.m_FlashProvider, 0);

            // Block capture UI until controller is ready
            if(this.m_CaptureUIBlockManager != null)
                this.m_CaptureUIBlockHandle = this.m_CaptureUIBlockManager.blockCaptureUI("Manual Capture UI", 0);
        }
        else
        {
            // No controller yet: the retry flag and flags are kept so handleMessage can call enter
            // again when message 1034 arrives.
            LOG.E(this.TAG, "enter() - Cannot link to controller");
            this.m_NeedToRetry = true;
            this.m_Flags = flags;
        }
    }

    /**
     * Undoes what enter and the capture callbacks set up. Each handle is released only when
     * non-null and is then nulled, so a second exit releases nothing twice.
     */
    public void exit(int flags) 
    {
        LOG.V(this.TAG, "exit()");

        // Notify controller to exit
        if(this.linkToController())
            this.sendMessage(this.m_Controller, 1002);
        else
            LOG.E(this.TAG, "exit() - Cannot link to controller");
        // Cleared so that after the next enter the buttons stay disabled until a fresh 1035
        // message arrives.
        this.m_IsControllerReady = false;

        // Hide seek bars
        this.hideControls();

        // Disable touch focus
        this.getCameraActivity().enableTouchFocus(false);

        // Gives back a flash disable taken either by a long shutter in updateShutterValue or by a
        // 1025 message with arg1 of 0.
        if(this.m_FlashDisabledHandle != null)
        {
            this.m_FlashController.enableFlash(this.m_FlashDisabledHandle);
            this.m_FlashDisabledHandle = null;
        }
        if(this.m_FlashProviderHandle != null)
        {
            this.m_FlashController.restoreFlashProvider(this.m_FlashProviderHandle, 0);
            this.m_FlashProviderHandle = null;
        }

        // Covers an exit that happens before the controller sent 1035, which is where the block is
        // normally lifted.
        if(this.m_CaptureUIBlockHandle != null)
        {
            this.m_CaptureUIBlockManager.unblockCaptureUI(this.m_CaptureUIBlockHandle);
            this.m_CaptureUIBlockHandle = null;
        }

        // The highlight, icon and visibility handles belong to a shutter countdown that may still
        // be running, and the indicator handle to updateCaptureBarIndicator.
        if(this.m_CaptureBarHighlightHandle != null)
        {
            this.m_CaptureBar.hideRecordingTimer(this.m_CaptureBarHighlightHandle);
            this.m_CaptureBarHighlightHandle = null;
        }
        if(this.m_CaptureBarIconHandle != null)
        {
            this.m_CaptureBar.restoreCaptureIcon(this.m_CaptureBarIconHandle);
            this.m_CaptureBarIconHandle = null;
        }
        if(this.m_CaptureBarIndicatorHandle != null)
        {
            this.m_CaptureBar.hideIndicator(this.m_CaptureBarIndicatorHandle);
            this.m_CaptureBarIndicatorHandle = null;
        }
        if(this.m_CaptureBarVisibilityHandle != null)
        {
            this.m_CaptureBar.restoreCaptureBarVisibility(this.m_CaptureBarVisibilityHandle);
            this.m_CaptureBarVisibilityHandle = null;
        }

        // With the property false, every callback registered in initializeOverride ignores later
        // state changes, except the reset-to-default and capture-mode callbacks, which do not
        // check it.
        this.setReadOnlyProperty(PROPERTY_IS_MANUAL_CAPTURE_ENABLED, false);
    }

    /**
     * The m_IsSetupUI guard matters because callers such as the capture-mode handler can run
     * before enter has bound any button.
     */
    final void collapseAllSeekBars()
    {
        // Collapse all seek bars
        if(this.m_IsSetupUI)
        {
            this.m_FocusToggleButton.collapse();
            this.m_ShutterToggleButton.collapse();
            this.m_ISOToggleButton.collapse();
            this.m_ExposureToggleButton.collapse();
            this.m_WBToggleButton.collapse();
        }
    }

    /**
     * Returns the saved index for one control, or -1 for auto. The stored index is clamped to the
     * current list, then kept only if no value text was saved or the saved text equals the text of
     * the list entry at that index. For example, saved index 7 with a 5-entry list clamps to 4; if
     * the saved text differs from entry 4's text, the result is -1.
     */
    final int getProgressFromSettings(ManualType manualType) 
    {
        // -1 is both the default when the key is missing and the auto position, so a missing key
        // restores auto.
        int progress = -1;

        switch(manualType)
        {
            case Focus:
            {
                progress = this.getSettings().getInt(PREF_FOCUS_PROGRESS, progress);
                progress = this.normalizeProgress(this.m_FocusDatas, progress);
                // normalizeProgress has already mapped a null list to -1, so the get below only
                // runs with a non-null list and an in-range index.
                if(progress != -1) 
                {
                    String focusDatasText = this.m_FocusDatas.get(progress).toString();
                    String focusValue = this.getSettings().getString(PREF_FOCUS_VALUE);
                    // A null saved text is accepted, so an index written without its text is still
                    // restored.
                    if (focusValue == null || focusValue.equals(focusDatasText)) 
                    {
                        break;
                    }
                    else
                        progress = -1;
                }
                break;
            }

            case Shutter:
            {
                progress = this.getSettings().getInt(PREF_SHUTTER_PROGRESS, progress);
                progress = this.normalizeProgress(this.m_ShutterDatas, progress);
                if(progress != -1) 
                {
                    String shutterDatasText = this.m_ShutterDatas.get(progress).toString();
                    String shutterValue = this.getSettings().getString(PREF_SHUTTER_VALUE);
                    if (shutterValue == null || shutterValue.equals(shutterDatasText)) 
                    {
                        break;
                    }
                    else
                        progress = -1;
                }
                break;
            }

            case ISO:
            {
                progress = this.getSettings().getInt(PREF_ISO_PROGRESS, progress);
                progress = this.normalizeProgress(this.m_ISODatas, progress);
                if(progress != -1) 
                {
                    String isoDatasText = this.m_ISODatas.get(progress).toString();
                    String isoValue = this.getSettings().getString(PREF_ISO_VALUE);
                    if (isoValue == null || isoValue.equals(isoDatasText)) 
                    {
                        break;
                    }
                    else
                        progress = -1;
                }
                break;
            }

            case Exposure:
            {
                progress = this.getSettings().getInt(PREF_EXPOSURE_PROGRESS, progress);
                progress = this.normalizeProgress(this.m_ExposureDatas, progress);
                if(progress != -1) 
                {
                    String exposureDatasText = this.m_ExposureDatas.get(progress).toString();
                    String exposureValue = this.getSettings().getString(PREF_EXPOSURE_VALUE);
                    if (exposureValue == null || exposureValue.equals(exposureDatasText)) 
                    {
                        break;
                    }
                    else
                        progress = -1;
                }
                break;
            }

            case WhiteBalance:
            {
                progress = this.getSettings().getInt(PREF_WB_PROGRESS, progress);
                progress = this.normalizeProgress(this.m_WBDatas, progress);
                if(progress != -1) 
                {
                    String wbDatasText = this.m_WBDatas.get(progress).toString();
                    String wbValue = this.getSettings().getString(PREF_WB_VALUE);
                    if (wbValue == null || wbValue.equals(wbDatasText)) 
                    {
                        break;
                    }
                    else
                        progress = -1;
                }
                break;
            }
        }

        return progress;
    }

    /**
     * Clamps position into the range -1 to size-1; a null list forces -1. With an empty list the
     * upper bound is also -1, so every position becomes -1. For example, position 10 with 6
     * entries gives 5, and position -3 gives -1.
     */
    private int normalizeProgress(List<MModeData> datas, int position)
    {
        if(datas != null)
        {
            if(position > datas.size() - 1)
                position = datas.size() - 1;
            else if(position < -1)
                position = -1;
        }
        else
            position = -1;

        return position;
    }

    /**
     * Writes the index and its value text together so getProgressFromSettings can later detect a
     * list that changed under the same index.
     */
    private void setProgressToSettings(ManualType manualType, int progress, String text)
    {
        switch(manualType)
        {
            case Focus:
            {
                this.getSettings().set(PREF_FOCUS_PROGRESS, progress);
                this.getSettings().set(PREF_FOCUS_VALUE, text);
                break;
            }
            case Shutter:
            {
                this.getSettings().set(PREF_SHUTTER_PROGRESS, progress);
                this.getSettings().set(PREF_SHUTTER_VALUE, text);
                break;
            }
            case ISO:
            {
                this.getSettings().set(PREF_ISO_PROGRESS, progress);
                this.getSettings().set(PREF_ISO_VALUE, text);
                break;
            }
            case Exposure:
            {
                this.getSettings().set(PREF_EXPOSURE_PROGRESS, progress);
                this.getSettings().set(PREF_EXPOSURE_VALUE, text);
                break;
            }
            case WhiteBalance:
            {
                this.getSettings().set(PREF_WB_PROGRESS, progress);
                this.getSettings().set(PREF_WB_VALUE, text);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles messages from the controller, and from this component itself for the 1030 countdown
     * ticks. The casts rely on the sender putting a List<MModeData> in obj for 1000–1004, a Double
     * for 1015 and a Boolean for 1021.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void handleMessage(Message msg)
    {
        switch(msg.what)
        {
            // Focus data changed
            case 1000:
                // arg1 carries the seek bar maximum and obj the list of values that the seek bar
                // indexes.
                this.setFocusSeekBarMax(msg.arg1, (List<MModeData>)(msg.obj));
                break;

            // Shutter data changed
            case 1001:
                this.setShutterSeekBarMax(msg.arg1, (List<MModeData>)(msg.obj));
                break;

            // ISO data changed
            case 1002:
                this.setISOSeekBarMax(msg.arg1, (List<MModeData>)(msg.obj));
                break;

            // Exposure data changed
            case 1003:
                this.setExposureSeekBarMax(msg.arg1, (List<MModeData>)(msg.obj));
                break;

            // White balance data changed
            case 1004:
                this.setWBSeekBarMax(msg.arg1, (List<MModeData>)(msg.obj));
                break;

            // Focus configuration changed
            case 1010:
                // Ignored until setupUI has bound the buttons, since both branches touch the focus
                // button.
                if(this.m_IsSetupUI)
                {
                    switch(msg.arg1)
                    {
                        // Manual focus only
                        case 1:
                            this.m_IsFocusManualOnly = true;
                            // The light is switched off only when a manual position is set; at -1
                            // (auto) it is left as it was.
                            if(this.m_FocusToggleButton.getProgress() > -1)
                                this.m_FocusToggleButton.setSeekBarLightOnEnabled(false);
                            break;

                        // Auto focus allowed
                        case 2:
                            this.m_IsFocusManualOnly = false;
                            this.m_FocusToggleButton.setSeekBarLightOnEnabled(true);
                            break;
                    }
                }
                break;

            // Request to enter focus button
            case 1011:
                // Applies only while focus is at auto (-1), so a manual position already chosen is
                // never overwritten. arg1 becomes the new focus index.
                if(this.m_IsSetupUI && this.m_FocusToggleButton.getProgress() == -1)
                {
                    int focusProgress = msg.arg1;
                    this.m_FocusToggleButton.expand();
                    this.m_FocusToggleButton.setProgress(focusProgress);
                    this.updateFocusValue(focusProgress);
                }
                break;

            // Shutter threshold time
            case 1015:
                // Above this duration updateShutterValue disables flash, and it is the reference
                // for the EV text in updateExposureButtonValue. Until this message arrives it
                // stays 0.0, which turns that EV text off.
                this.m_ShutterNonZSLThreshold = (Double)msg.obj;
                break;

            // Capture started
            case 1020:
                // onCaptureStarted acts only when the current shutter data is 2 s or longer.
                this.onCaptureStarted();
                break;

            // Manual on non-ZSL
            case 1021:
                // When switched on, the exposure button text is replaced by the EV offset computed
                // from shutter and threshold.
                this.m_IsNonZSLManualMode = (Boolean)(msg.obj);
                if(this.m_IsNonZSLManualMode)
                    this.updateExposureButtonValue();
                break;

            // Flash state
            case 1025:
                // arg1 of 1 gives the disable handle back, 0 takes one; the null checks ensure at
                // most one disable is held at a time.
                if(this.getProperty(PROPERTY_IS_MANUAL_CAPTURE_ENABLED).booleanValue() && this.m_FlashController != null)
                {
                    if(msg.arg1 == 1 && this.m_FlashDisabledHandle != null)
                    {
                        LOG.V(this.TAG, "Enable flashlight");
                        this.m_FlashController.enableFlash(this.m_FlashDisabledHandle);
                        this.m_FlashDisabledHandle = null;
                    }
                    else if(msg.arg1 == 0 && this.m_FlashDisabledHandle == null)
                    {
                        LOG.V(this.TAG, "Disable flashlight");
                        this.m_FlashDisabledHandle = this.m_FlashController.disableFlash();
                    }
                }
                break;

            // Update shutter count down
            case 1030:
                this.onUpdateShutterCountDown();
                break;

            // Controller available, retry entering
            case 1034:
                // Acts only after an enter that failed to link. The saved flags and the retry flag
                // are cleared after the second enter call.
                if(this.getProperty(PROPERTY_IS_MANUAL_CAPTURE_ENABLED).booleanValue() && this.m_NeedToRetry)
                {
                    this.enter(this.m_Flags);
                    this.m_Flags = 0;
                    this.m_NeedToRetry = false;
                }
                break;

            // Controller entered
            case 1035:
                // The buttons are enabled here only if no picture is in progress; otherwise the
                // takingPictureState callback enables them on Ready, now that this flag is true.
                this.m_IsControllerReady = true;
                if(this.getCameraActivity().takingPictureState.equals(TakingPictureState.Ready))
                    this.enableToggleButtons();
                if(this.m_CaptureUIBlockHandle != null)
                {
                    this.m_CaptureUIBlockManager.unblockCaptureUI(this.m_CaptureUIBlockHandle);
                    this.m_CaptureUIBlockHandle = null;
                }
                break;
        }
    }

    /**
     * m_IsShow makes repeated hides no-ops and pairs with the same flag in showControls.
     */
    final void hideControls()
    {
        if(this.m_IsShow)
        {
            this.showUI(this.getBaseLayout(), false, false);
            this.m_IsShow = false;
        }
    }

    /**
     * Looks up collaborating UI components and registers state callbacks; each missing component
     * is only logged here.
     */
    @Override
    protected void initializeOverride() 
    {
        super.initializeOverride();

        this.m_ExpandableMenuUI = this.getUIComponent(IExpandableMenuUI.class);
        if(this.m_ExpandableMenuUI == null)
            LOG.E(this.TAG, "initializeOverride() - No expandable menu UI");

        // Get processing dialog manager
        this.m_ProcessingDialogManager = this.getUIComponent(ProcessingDialogComponent.class);
        if(this.m_ProcessingDialogManager == null)
            LOG.E(this.TAG, "initializeOverride() - Cannot get IProcessingDialogManager");

        // Get flash controller
        this.m_FlashProvider = new ManualFlashProvider(this.getCameraActivity());
        this.m_FlashController = this.getUIComponent(IFlashController.class);
        if(this.m_FlashController == null)
            LOG.E(this.TAG, "initializeOverride() - Cannot get IFlashController");

        // Get capture bar
        this.m_CaptureBar = this.getUIComponent(ICaptureBar.class);
        if(this.m_CaptureBar == null)
            LOG.E(this.TAG, "initializeOverride() - Cannot get ICaptureBar");

        this.m_CaptureUIBlockManager = this.getUIComponent(CaptureUIBlocker.class);
        if(this.m_CaptureUIBlockManager == null)
            LOG.E(this.TAG, "initializeOverride() - Cannot get ICaptureUIBlockManager");

        this.m_CaptureModeManager = this.getUIComponent(ICaptureModeManager.class);
        if(this.m_CaptureModeManager == null)
            LOG.E(this.TAG, "initializeOverride() - Cannot get ICaptureModeManager");

        HTCCamera cameraActivity = this.getCameraActivity();

        // Manual seek bars follow expandable menu state
        this.m_ExpandableMenuUI.isMenuExpanded.addChangedCallback(new PropertyChangedListener<Boolean>() 
        {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) 
            {
                // Opening the expandable menu hides the bars; closing it shows them again, subject
                // to the extra checks in showControls.
                if(ManualCaptureUI.this.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED).booleanValue())
                {
                    if(args.newValue)
                        ManualCaptureUI.this.hideControls();
                    else
                        ManualCaptureUI.this.showControls();
                }
            }
        });

        // Manual seek bars follow capture UI state
        cameraActivity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() 
        {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) 
            {
                // Closing the capture UI hides the bars, and opening it shows them.
                if(ManualCaptureUI.this.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED).booleanValue())
                {
                    if(!args.newValue)
                        ManualCaptureUI.this.hideControls();
                    else
                        ManualCaptureUI.this.showControls();
                }
            }
        });

        // Manual seek bars follow setting menu
        cameraActivity.settingsMenuState.addChangedCallback(new PropertyChangedListener<UIState>()
        {
            @Override
            public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> args) 
            {
                // The bars stay hidden in every settings menu state except Closed.
                if(ManualCaptureUI.this.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED).booleanValue())
                {
                    switch(args.newValue)
                    {
                        case Opened:
                        case Opening:
                        case Closing:
                            ManualCaptureUI.this.hideControls();
                            break;

                        case Closed:
                            ManualCaptureUI.this.showControls();
                            break;
                    }
                }
            }
        });

        // Manual seek bars follow preview started state
        cameraActivity.isPreviewStarted.addChangedCallback(new PropertyChangedListener<Boolean>() 
        {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) 
            {
                // Only the show side is handled; a preview that stops does not hide the bars.
                if(ManualCaptureUI.this.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED).booleanValue())
                {
                    if(args.newValue)
                        ManualCaptureUI.this.showControls();
                }
            }
        });

        // Manual seek bars follow switching camera state
        cameraActivity.isSwitchingCamera.addChangedCallback(new PropertyChangedListener<Boolean>() 
        {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) 
            {
                // The bars are hidden while the camera is switching and shown again afterward.
                if(ManualCaptureUI.this.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED).booleanValue())
                {
                    if(args.newValue)
                        ManualCaptureUI.this.hideControls();
                    else
                        ManualCaptureUI.this.showControls();
                }
            }
        });

        // A new intent collapses the bars and re-applies the saved shutter position. The shutter
        // data is sent to the controller with 1012 even when it is auto.
        cameraActivity.addEventHandler(HTCCamera.EVENT_NEW_INTENT, new EventHandler<EventArgs>()
        {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) 
            {
                if(ManualCaptureUI.this.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED).booleanValue())
                {
                    ManualCaptureUI.this.collapseAllSeekBars();

                    int shutterProgress = ManualCaptureUI.this.getProgressFromSettings(ManualType.Shutter);
                    ManualCaptureUI.this.m_ShutterToggleButton.setProgress(shutterProgress);
                    ManualCaptureUI.this.updateShutterValue(shutterProgress);
                    ManualCaptureUI.this.sendMessage(ManualCaptureUI.this.m_Controller, 1012, 0, 0, ManualCaptureUI.this.m_CurrentShutterData, true);
                }
            }
        });

        // Collapse manual seek bars during reset to default
        cameraActivity.isResettingToDefault.addChangedCallback(new PropertyChangedListener<Boolean>()
        {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args)
            {
                // Guard against resetting camera without using manual mode
                if(args.newValue && ManualCaptureUI.this.m_FocusToggleButton != null)
                {
                    // After collapsing, every bar goes back to -1 (auto) and the controller gets
                    // 1016 to reset its side. Any progress handler reached during this skips
                    // persistence, because isResettingToDefault is true.
                    ManualCaptureUI.this.collapseAllSeekBars();

                    // Reset to default progress
                    ManualCaptureUI.this.m_FocusToggleButton.setProgress(-1);
                    ManualCaptureUI.this.m_ShutterToggleButton.setProgress(-1);
                    ManualCaptureUI.this.m_ISOToggleButton.setProgress(-1);
                    ManualCaptureUI.this.m_ExposureToggleButton.setProgress(-1);
                    ManualCaptureUI.this.m_WBToggleButton.setProgress(-1);
                    ManualCaptureUI.this.sendMessage(ManualCaptureUI.this.m_Controller, 1016, true);
                }
            }
        });

        cameraActivity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>()
        {
            @Override
            public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> args)
            {
                if(ManualCaptureUI.this.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED).booleanValue())
                {
                    switch(args.newValue)
                    {
                        // Leaving the shot (Preparing or Reviewing) clears the processing dialog,
                        // the long-exposure toast and any running countdown.
                        case Preparing:
                        case Reviewing:
                            // Close processing dialog
                            ManualCaptureUI.this.closeProcessingDialog();
                            // Cancel toast
                            ManualCaptureUI.this.cancelLongExposureReminderToast();
                            // Finish shutter count down
                            ManualCaptureUI.this.onFinishShutterCountDown();
                            break;

                        case Ready:
                            // Ready alone is not enough; the controller must also have sent 1035.
                            if(ManualCaptureUI.this.m_IsControllerReady)
                                ManualCaptureUI.this.enableToggleButtons();
                            break;

                        case TakingPicture:
                            // Disable toggle button when taking picture
                            ManualCaptureUI.this.disableToggleButtons();
                            // Update capture bar visibility
                            if(ManualCaptureUI.this.m_CaptureBar != null)
                            {
                                // Keeps the capture bar visible through exposures of 2 s or more.
                                // The handle is released by onFinishShutterCountDown or by exit,
                                // and taken only once.
                                if(ManualCaptureUI.this.m_CurrentShutterData.toDouble() >= 2.0 && ManualCaptureUI.this.m_CaptureBarVisibilityHandle == null)
                                    ManualCaptureUI.this.m_CaptureBarVisibilityHandle = ManualCaptureUI.this.m_CaptureBar.setCaptureBarVisibility(true);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        });

        if(this.m_CaptureModeManager != null)
        {
            // Any capture mode change collapses the bars, whether or not manual capture is
            // enabled.
            this.m_CaptureModeManager.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_CHANGED, new EventHandler<CaptureModeChangeEventArgs>()
            {
                @Override
                public void onEventReceived(Object sender, EventKey<CaptureModeChangeEventArgs> eventKey, CaptureModeChangeEventArgs e)
                {
                    ManualCaptureUI.this.collapseAllSeekBars();
                }
            });
        }
    }

    @Override
    protected void deinitializeOverride()
    {
        // Releases the flash provider created in initializeOverride before the base class
        // deinitializes.
        if(this.m_FlashProvider != null)
            this.m_FlashProvider.release();

        super.deinitializeOverride();
    }

    /**
     * Returns true when a controller is already cached or is found now among the camera-thread
     * components. Message 1000 carrying this UI is sent only on first discovery, so the controller
     * can post data back.
     */
    private boolean linkToController()
    {
        boolean bRet = false;

        if (this.m_Controller != null)
            bRet = true;
        else 
        {
            this.m_Controller = this.getCameraThreadComponent(ManualCaptureController.class);
            if (this.m_Controller != null)
            {
                // Pass this UI to the controller
                this.sendMessage(this.m_Controller, 1000, 0, 0, this);
                bRet = true;
            }
            else
                LOG.E(this.TAG, "linkToController() - Cannot find manual capture controller");
        }

        return bRet;
    }

    /**
     * For a shutter of 2 s or more: shows the reminder toast, swaps in the pressed capture icon,
     * starts the highlight, and posts the first 1030 tick. Example: shutter 3.2 gives countdown 3,
     * parity 1 and mantissa 0.2, so the first 1030 message carries (0.2 + 1) * 1000 = 1200.
     */
    private void onCaptureStarted()
    {
        // Show reminder to let user know he has to wait
        if (this.m_CaptureBar != null && this.m_CurrentShutterData.toDouble() >= 2.0)
        {
            this.showLongExposureReminderToast();

            // Created on the first long exposure and reused for later ones.
            if (this.m_CaptureBarIconDrawable == null)
                this.m_CaptureBarIconDrawable = new CaptureBarIconDrawable();

            this.m_CaptureBarShutterCountDown = (int) Math.floor(this.m_CurrentShutterData.toDouble());
            this.m_CaptureBarHightlightReminder = this.m_CaptureBarShutterCountDown % 2;

            double shutterMantissa = this.m_CurrentShutterData.toDouble() - this.m_CaptureBarShutterCountDown;
            this.m_CaptureBarIconDrawable.setDrawable(this.m_CaptureButtonPressedDrawable);
            this.m_CaptureBarIconDrawable.invalidateSelf();
            // Releases any icon or timer left from an earlier countdown before taking new handles,
            // so at most one of each is held.
            if (this.m_CaptureBarIconHandle != null)
                this.m_CaptureBar.restoreCaptureIcon(this.m_CaptureBarIconHandle);
            this.m_CaptureBarIconHandle = this.m_CaptureBar.setCaptureIcon(ICaptureBar.CaptureButton.Photo, this.m_CaptureBarIconDrawable, 0);
            if (this.m_CaptureBarHighlightHandle != null)
                this.m_CaptureBar.hideRecordingTimer(this.m_CaptureBarHighlightHandle);
            this.m_CaptureBarHighlightHandle = this.m_CaptureBar.showRecordingTimer("", 1);
            this.m_CaptureBar.updateRecordingTimer(m_CaptureBarHighlightHandle, true);
            this.m_CaptureBar.invalidateCaptureButtonIcon(this.m_CaptureBarIconHandle);

            // For capture icon, we want to show capturing icon after first count down
            this.sendMessage(this, 1030, (int)((shutterMantissa + 1) * 1000));
        }
    }

    /**
     * Each tick decrements the count. The highlight is on when the remaining count has the same
     * parity as the starting count, so it alternates every tick. Continuing the 3.2 s example:
     * counts 2, 1, 0 give off, on, off, and at -1 the countdown finishes.
     */
    private void onUpdateShutterCountDown()
    {
        this.m_CaptureBarShutterCountDown--;
        if(this.m_CaptureBarShutterCountDown >= 0)
        {
            // Update capture button icon
            if(this.m_CaptureBarShutterCountDown % 2 == this.m_CaptureBarHightlightReminder)
                this.m_CaptureBar.updateRecordingTimer(m_CaptureBarHighlightHandle, true);
            else
                this.m_CaptureBar.updateRecordingTimer(m_CaptureBarHighlightHandle, false);
            this.m_CaptureBar.invalidateCaptureButtonIcon(this.m_CaptureBarIconHandle);
            this.sendMessage(this, 1030, 1000L);
        }
        else
        {
            // Restore capture button icon
            this.onFinishShutterCountDown();
        }
    }

    /**
     * Pending ticks are removed first so a queued 1030 cannot rerun the countdown after the icon
     * is restored; each handle is released only if held.
     */
    final void onFinishShutterCountDown()
    {
        this.removeMessages(this, 1030);
        this.m_CaptureBarShutterCountDown = 0;

        if (this.m_CaptureBarIconHandle != null)
        {
            this.m_CaptureBar.restoreCaptureIcon(this.m_CaptureBarIconHandle);
            this.m_CaptureBarIconHandle = null;
        }
        if (this.m_CaptureBarHighlightHandle != null)
        {
            this.m_CaptureBar.hideRecordingTimer(this.m_CaptureBarHighlightHandle);
            this.m_CaptureBarHighlightHandle = null;
        }
        if(this.m_CaptureBarVisibilityHandle != null)
        {
            this.m_CaptureBar.restoreCaptureBarVisibility(this.m_CaptureBarVisibilityHandle);
            this.m_CaptureBarVisibilityHandle = null;
        }
    }

    /**
     * Entering a fake rotation is treated as a rotation from the real orientation to the fake one;
     * exiting passes the same two values the other way round.
     */
    @Override
    protected void onEnteringFakeUIRotation(UIRotation fakeRotation, UIRotation orientation)
    {
        this.onUIRotationChanged(orientation, fakeRotation);
    }

    @Override
    protected void onExitingFakeUIRotation(UIRotation fakeRotation, UIRotation orientation)
    {
        this.onUIRotationChanged(fakeRotation, orientation);
    }

    /**
     * Rotates the buttons by the new rotation's surfaceRotation offset from SCREEN_ROTATION, times
     * 90. For example, an offset of 1 rotates every button by 90.
     */
    @Override
    protected void onUIRotationChanged(UIRotation oldRotation, UIRotation newRotation) 
    {
        if(this.getProperty(PROPERTY_IS_MANUAL_CAPTURE_ENABLED).booleanValue())
        {
            // Rotate toggle buttons
            int deviceRotation = (newRotation.surfaceRotation - UIRotation.SCREEN_ROTATION.surfaceRotation) * 90;
            this.m_ExposureToggleButton.rotate(deviceRotation);
            this.m_FocusToggleButton.rotate(deviceRotation);
            this.m_ISOToggleButton.rotate(deviceRotation);
            this.m_ShutterToggleButton.rotate(deviceRotation);
            this.m_WBToggleButton.rotate(deviceRotation);
        }
    }

    /**
     * Runs from the focus seek bar listener. It sets the focus light, maps the index to focus
     * data, persists it unless defaults are being reset, and sends that data to the controller
     * with 1011.
     */
    final void onFocusProgressChanged(SoundVerticalSeekBar seekBar, int progress) 
    {
        if(this.m_Controller == null)
            LOG.E(this.TAG, "onFocusProgressChanged() - Controller is null");
        else
        {
            // Mirrors the 1010 focus configuration: the light is off while focus is manual-only.
            if (m_IsFocusManualOnly)
                this.m_FocusToggleButton.setSeekBarLightOnEnabled(false);
            else
                this.m_FocusToggleButton.setSeekBarLightOnEnabled(true);

            this.updateFocusValue(progress);

            // Skips persistence while the activity is resetting to defaults; the controller is
            // still notified below.
            if(!this.getCameraActivity().isResettingToDefault.getValue().booleanValue())
                this.setProgressToSettings(ManualType.Focus, progress, this.m_CurrentFocusData.toString());

            this.sendMessage(this.m_Controller, 1011, 0, 0, this.m_CurrentFocusData, true);
        }
    }

    /**
     * Same flow as focus for shutter. updateShutterValue also adjusts flash, the capture bar
     * indicator and the exposure button before the data goes out with 1012.
     */
    final void onShutterProgressChanged(SoundVerticalSeekBar seekBar, int progress) 
    {
        if(this.m_Controller == null)
            LOG.E(this.TAG, "onShutterProgressChanged() - Controller is null");
        else
        {
            this.updateShutterValue(progress);

            if(!this.getCameraActivity().isResettingToDefault.getValue().booleanValue())
                this.setProgressToSettings(ManualType.Shutter, progress, this.m_CurrentShutterData.toString());

            this.sendMessage(this.m_Controller, 1012, 0, 0, this.m_CurrentShutterData, true);
        }
    }

    /**
     * Same flow for ISO, sent with 1013. The exposure lock is re-evaluated because it depends on
     * both shutter and ISO.
     */
    final void onISOProgressChanged(SoundVerticalSeekBar seekBar, int progress) 
    {
        if(this.m_Controller == null)
            LOG.E(this.TAG, "onISOProgressChanged() - Controller is null");
        else
        {
            this.updateISOValue(progress);

            if(!this.getCameraActivity().isResettingToDefault.getValue().booleanValue())
                this.setProgressToSettings(ManualType.ISO, progress, this.m_CurrentISOData.toString());

            this.sendMessage(this.m_Controller, 1013, 0, 0, this.m_CurrentISOData, true);
        }
    }

    /**
     * Same flow for exposure compensation, sent with 1014.
     */
    final void onExposureProgressChanged(SoundVerticalSeekBar seekBar, int progress) 
    {
        if(this.m_Controller == null)
            LOG.E(this.TAG, "onExposureProgressChanged() - Controller is null");
        else
        {
            this.updateExposureValue(progress);

            if(!this.getCameraActivity().isResettingToDefault.getValue().booleanValue())
                this.setProgressToSettings(ManualType.Exposure, progress, this.m_CurrentExposureData.toString());

            this.sendMessage(this.m_Controller, 1014, 0, 0, this.m_CurrentExposureData, true);
        }
    }

    /**
     * Same flow for white balance, sent with 1015 to the controller.
     */
    final void onWBProgressChanged(SoundVerticalSeekBar seekBar, int progress) 
    {
        if(this.m_Controller == null)
            LOG.E(this.TAG, "onWBProgressChanged() - Controller is null");
        else
        {
            this.updateWBValue(progress);

            if(!this.getCameraActivity().isResettingToDefault.getValue().booleanValue())
                this.setProgressToSettings(ManualType.WhiteBalance, progress, this.m_CurrentWBData.toString());

            this.sendMessage(this.m_Controller, 1015, 0, 0, this.m_CurrentWBData, true);
        }
    }

    /**
     * The focus bar uses two point images as markers instead of text labels.
     */
    private List<Drawable> prepareFocusMarkerDrawables()
    {
        HTCCamera cameraActivity = this.getCameraActivity();
        List<Drawable> drawables = new ArrayList<>();
        drawables.add(cameraActivity.getResources().getDrawable(R.drawable.manual_empty_point));
        drawables.add(cameraActivity.getResources().getDrawable(R.drawable.manual_empty_point2));
        return drawables;
    }

    /**
     * Gives the shutter bar a new list built from clone() of each entry rather than the
     * controller's list itself.
     */
    private List<MModeData> prepareShutterValues()
    {
        List<MModeData> shutterDatas = new ArrayList<>();
        for(MModeData shutter : this.m_ShutterDatas)
            shutterDatas.add(shutter.clone());
        return shutterDatas;
    }

    /**
     * Only entries flagged as indicators contribute their titles as marker labels.
     */
    private List<String> prepareISOMarkerValues()
    {
        List<String> markerValues = new ArrayList<>();
        for(MModeData isoData : this.m_ISODatas)
        {
            if(isoData.isIndicator())
                markerValues.add(isoData.getTitle());
        }
        return markerValues;
    }

    private List<String> prepareExposureMarkerValues()
    {
        List<String> markerValues = new ArrayList<>();
        for(MModeData exposureData : this.m_ExposureDatas)
        {
            if(exposureData.isIndicator())
                markerValues.add(exposureData.getTitle());
        }
        return markerValues;
    }

    private List<String> prepareWBMarkerValues()
    {
        List<String> markerValues = new ArrayList<>();
        for(MModeData wbData : this.m_WBDatas)
        {
            if(wbData.isIndicator())
                markerValues.add(wbData.getTitle());
        }
        return markerValues;
    }

    /**
     * Handles message 1000: it sets the range, stores the list, restores the saved index and
     * reports the resulting focus data to the controller with 1011.
     */
    private void setFocusSeekBarMax(int max, List<MModeData> focusDatas)
    {
        if(this.m_FocusToggleButton == null)
            LOG.E(this.TAG, "setFocusSeekBarMax() - Seek bar is null");
        else
        {
            LOG.V(this.TAG, "setFocusSeekBarMax() - Seek bar max: ", max);

            this.m_FocusToggleButton.setMax(max);

            // Must precede getProgressFromSettings and updateFocusValue, since both index into
            // this list.
            this.m_FocusDatas = focusDatas;

            this.m_FocusToggleButton.setSeekBarMarkerDrawable(this.prepareFocusMarkerDrawables());

            int progress = this.getProgressFromSettings(ManualType.Focus);
            this.m_FocusToggleButton.setProgress(progress);
            this.updateFocusValue(progress);

            this.sendMessage(this.m_Controller, 1011, 0, 0, this.m_CurrentFocusData, true);
        }
    }

    /**
     * Handles message 1001 in the same order as focus, and reports the shutter data back with
     * 1012.
     */
    private void setShutterSeekBarMax(int max, List<MModeData> shutterDatas)
    {
        if(this.m_ShutterToggleButton == null)
            LOG.E(this.TAG, "setShutterSeekBarMax() - Seek bar is null");
        else
        {
            LOG.V(this.TAG, "setShutterSeekBarMax() - Seek bar max: ", max);

            this.m_ShutterToggleButton.setMax(max);

            // Stored before prepareShutterValues and getProgressFromSettings, both of which read
            // it.
            this.m_ShutterDatas = shutterDatas;

            this.m_ShutterToggleButton.setSeekBarData(this.prepareShutterValues());
            // Shutter values are shown as data with a dispersed indicator alignment rather than as
            // marker labels.
            this.m_ShutterToggleButton.setSeekBarIndicatorAlignMode(SoundVerticalSeekBar.AlignMode.Dispersed);

            int progress = this.getProgressFromSettings(ManualType.Shutter);
            this.m_ShutterToggleButton.setProgress(progress);
            this.updateShutterValue(progress);

            this.sendMessage(this.m_Controller, 1012, 0, 0, this.m_CurrentShutterData, true);
        }
    }

    /**
     * Handles message 1002: it stores the ISO list, sets markers from indicator entries, restores
     * the index and reports back with 1013.
     */
    private void setISOSeekBarMax(int max, List<MModeData> isoDatas)
    {
        if(this.m_ISOToggleButton == null)
            LOG.E(this.TAG, "setISOSeekBarMax() - Seek bar is null");
        else
        {
            LOG.V(this.TAG, "setISOSeekBarMax() - Seek bar max: ", max);

            this.m_ISOToggleButton.setMax(max);

            this.m_ISODatas = isoDatas;

            this.m_ISOToggleButton.setSeekBarMarker(this.prepareISOMarkerValues());

            int progress = this.getProgressFromSettings(ManualType.ISO);
            this.m_ISOToggleButton.setProgress(progress);
            this.updateISOValue(progress);

            this.sendMessage(this.m_Controller, 1013, 0, 0, this.m_CurrentISOData, true);
        }
    }

    /**
     * Handles message 1003: it stores the exposure list, sets markers, restores the index and
     * reports back with 1014.
     */
    private void setExposureSeekBarMax(int max, List<MModeData> exposureDatas)
    {
        if(this.m_ExposureToggleButton == null)
            LOG.E(this.TAG, "setExposureSeekBarMax() - Seek bar is null");
        else
        {
            LOG.V(this.TAG, "setExposureSeekBarMax() - Seek bar max: ", max);

            this.m_ExposureToggleButton.setMax(max);

            this.m_ExposureDatas = exposureDatas;

            ExposureToggleButton exposureToggleButton = this.m_ExposureToggleButton;
            exposureToggleButton.setSeekBarMarker(this.prepareExposureMarkerValues());

            int progress = this.getProgressFromSettings(ManualType.Exposure);
            this.m_ExposureToggleButton.setProgress(progress);
            this.updateExposureValue(progress);

            this.sendMessage(this.m_Controller, 1014, 0, 0, this.m_CurrentExposureData, true);
        }
    }

    /**
     * Handles message 1004: it stores the white balance list, sets markers, restores the index and
     * reports back with 1015.
     */
    private void setWBSeekBarMax(int max, List<MModeData> wbDatas)
    {
        if(this.m_WBToggleButton == null)
            LOG.E(this.TAG, "setWBSeekBarMax() - Seek bar is null");
        else
        {
            LOG.V(this.TAG, "setWBSeekBarMax() - Seek bar max: ", max);

            this.m_WBToggleButton.setMax(max);

            this.m_WBDatas = wbDatas;

            this.m_WBToggleButton.setSeekBarMarker(this.prepareWBMarkerValues());

            int progress = this.getProgressFromSettings(ManualType.WhiteBalance);
            this.m_WBToggleButton.setProgress(progress);
            this.updateWBValue(progress);

            this.sendMessage(this.m_Controller, 1015, 0, 0, this.m_CurrentWBData, true);
        }
    }

    /**
     * m_IsSetupUI becomes true only after all five buttons are looked up and their listeners
     * attached.
     */
    private void setupUI() 
    {
        if(!this.m_IsSetupUI)
        {
            View parent = this.getBaseLayout();
            this.m_ExposureToggleButton = (ExposureToggleButton)parent.findViewById(R.id.manual_exposure_toggle_button);
            this.m_FocusToggleButton = (FocusToggleButton)parent.findViewById(R.id.manual_focus_toggle_button);
            this.m_ISOToggleButton = (ISOToggleButton)parent.findViewById(R.id.manual_iso_toggle_button);
            this.m_ShutterToggleButton = (ShutterToggleButton)parent.findViewById(R.id.manual_shutter_toggle_button);
            this.m_WBToggleButton = (WBToggleButton)parent.findViewById(R.id.manual_white_balance_toggle_button);

            Drawable shutterFrameDrawable = this.getResources().getDrawable(R.drawable.manual_shutter_indicator_frame);
            int shutterLeft = this.getResources().getDimensionPixelSize(R.dimen.manual_capture_bar_shutter_indicator_layout_left);
            int shutterRight = this.getResources().getDimensionPixelSize(R.dimen.manual_capture_bar_shutter_indicator_layout_right);
            // Frame for the shutter indicator shown on the capture bar at 2 s or more, placed
            // between the left and right offsets read from dimensions.
            this.m_CaptureBarIndicatorDrawable = new CaptureBarIndicatorDrawable(shutterFrameDrawable, shutterLeft, shutterRight);
            // Pressed capture-button image used as the capture icon during a long-exposure
            // countdown.
            this.m_CaptureButtonPressedDrawable = new ColorMultiplyDrawable(this.getCameraActivity(), this.getResources().getDrawable(R.drawable.capture_button_selected));

            // For each bar only onProgressChanged is handled; touch start and stop are ignored.
            this.m_FocusToggleButton.setOnSeekBarChangeListener(new SoundVerticalSeekBar.OnSeekBarChangeListener() 
            {
                @Override
                public void onStartTrackingTouch(SoundVerticalSeekBar seekBar) 
                {
                }
    
                @Override
                public void onStopTrackingTouch(SoundVerticalSeekBar seekBar) 
                {
                }
    
                @Override
                public void onProgressChanged(SoundVerticalSeekBar seekBar, int progress) 
                {
                    ManualCaptureUI.this.onFocusProgressChanged(seekBar, progress);
                }
            });

            this.m_ShutterToggleButton.setOnSeekBarChangeListener(new SoundVerticalSeekBar.OnSeekBarChangeListener() 
            {
                @Override
                public void onStartTrackingTouch(SoundVerticalSeekBar seekBar) 
                {
                }
    
                @Override
                public void onStopTrackingTouch(SoundVerticalSeekBar seekBar) 
                {
                }
    
                @Override
                public void onProgressChanged(SoundVerticalSeekBar seekBar, int progress) 
                {
                    ManualCaptureUI.this.onShutterProgressChanged(seekBar, progress);
                }
            });

            this.m_ISOToggleButton.setOnSeekBarChangeListener(new SoundVerticalSeekBar.OnSeekBarChangeListener() 
            {
                @Override
                public void onStartTrackingTouch(SoundVerticalSeekBar seekBar) 
                {
                }
    
                @Override
                public void onStopTrackingTouch(SoundVerticalSeekBar seekBar) 
                {
                }
    
                @Override
                public void onProgressChanged(SoundVerticalSeekBar seekBar, int progress) 
                {
                    ManualCaptureUI.this.onISOProgressChanged(seekBar, progress);
                }
            });

            this.m_ExposureToggleButton.setOnSeekBarChangeListener(new SoundVerticalSeekBar.OnSeekBarChangeListener() 
            {
                @Override
                public void onStartTrackingTouch(SoundVerticalSeekBar seekBar) 
                {
                }
    
                @Override
                public void onStopTrackingTouch(SoundVerticalSeekBar seekBar) 
                {
                }
    
                @Override
                public void onProgressChanged(SoundVerticalSeekBar seekBar, int progress) 
                {
                    ManualCaptureUI.this.onExposureProgressChanged(seekBar, progress);
                }
            });

            this.m_WBToggleButton.setOnSeekBarChangeListener(new SoundVerticalSeekBar.OnSeekBarChangeListener() 
            {
                @Override
                public void onStartTrackingTouch(SoundVerticalSeekBar seekBar) 
                {
                }
    
                @Override
                public void onStopTrackingTouch(SoundVerticalSeekBar seekBar) 
                {
                }
    
                @Override
                public void onProgressChanged(SoundVerticalSeekBar seekBar, int progress) 
                {
                    ManualCaptureUI.this.onWBProgressChanged(seekBar, progress);
                }
            });

            this.m_IsSetupUI = true;
        }
    }

    /**
     * At 2 s or more it shows a dedicated image for 2, 2.5, 3.2, 4, 8, 16, 32 or 64 s, and
     * otherwise draws the value text. Below 2 s the indicator is removed. The handle is taken once
     * and the same drawable is redrawn on later updates.
     */
    private void updateCaptureBarIndicator()
    {
        if(this.m_CurrentShutterData.toDouble() >= 2.0)
        {
            // Prepare drawable
            Drawable shutterDrawable = this.getShutterSpeedIndicatorDrawable(this.m_CurrentShutterData.toDouble());
            if(shutterDrawable == null)
                this.m_CaptureBarIndicatorDrawable.setShutter(this.m_CurrentShutterData.toString());
            else
                this.m_CaptureBarIndicatorDrawable.setShutterDrawable(shutterDrawable);

            // Add drawable
            this.m_CaptureBarIndicatorDrawable.invalidateSelf();
            if(this.m_CaptureBarIndicatorHandle == null)
                this.m_CaptureBarIndicatorHandle = this.m_CaptureBar.showIndicator(this.m_CaptureBarIndicatorDrawable, 0);
        }
        else
        {
            // Remove drawable
            if(this.m_CaptureBarIndicatorHandle != null)
            {
                this.m_CaptureBar.hideIndicator(this.m_CaptureBarIndicatorHandle);
                this.m_CaptureBarIndicatorHandle = null;
            }
        }
    }

    /**
     * Uses exact double comparisons; any other value, for example 5.0, returns null so the caller
     * falls back to text.
     */
    private Drawable getShutterSpeedIndicatorDrawable(double shutterSpeed)
    {
        Drawable drawable = null;

        if(shutterSpeed == 2.0)
            drawable = this.getResources().getDrawable(R.drawable.manual_shutter_2);
        else if(shutterSpeed == 2.5)
            drawable = this.getResources().getDrawable(R.drawable.manual_shutter_2_5);
        else if(shutterSpeed == 3.2)
            drawable = this.getResources().getDrawable(R.drawable.manual_shutter_3_2);
        else if(shutterSpeed == 4.0)
            drawable = this.getResources().getDrawable(R.drawable.manual_shutter_4);
        else if(shutterSpeed == 8.0)
            drawable = this.getResources().getDrawable(R.drawable.manual_shutter_8);
        else if(shutterSpeed == 16.0)
            drawable = this.getResources().getDrawable(R.drawable.manual_shutter_16);
        else if(shutterSpeed == 32.0)
            drawable = this.getResources().getDrawable(R.drawable.manual_shutter_32);
        else if(shutterSpeed == 64.0)
            drawable = this.getResources().getDrawable(R.drawable.manual_shutter_64);

        return drawable;
    }

    /**
     * Shows the bars only when the activity is not paused, the capture UI is open and the menu is
     * collapsed. Otherwise m_IsShow stays false so a later callback can try again.
     */
    final void showControls()
    {
        if(!this.m_IsShow) 
        {
            LOG.V(this.TAG, "showControls() - Show seek bars");

            HTCCamera cameraActivity = this.getCameraActivity();

            // Show controls when activity is running, capture UI is open and expandable menu hides
            if (!cameraActivity.isActivityPaused.getValue().booleanValue() && cameraActivity.isCaptureUIOpen.getValue().booleanValue()
                    && (this.m_ExpandableMenuUI == null || !this.m_ExpandableMenuUI.isMenuExpanded.getValue().booleanValue()))
            {
                CameraMode cameraMode = cameraActivity.cameraMode.getValue();
                // Video hides the shutter and ISO bars; any mode other than Photo or Video leaves
                // visibility unchanged.
                switch(cameraMode)
                {
                    case Photo:
                        this.m_FocusToggleButton.setVisibility(View.VISIBLE);
                        this.m_ShutterToggleButton.setVisibility(View.VISIBLE);
                        this.m_ISOToggleButton.setVisibility(View.VISIBLE);
                        this.m_ExposureToggleButton.setVisibility(View.VISIBLE);
                        this.m_WBToggleButton.setVisibility(View.VISIBLE);
                        break;

                    case Video:
                        this.m_FocusToggleButton.setVisibility(View.VISIBLE);
                        this.m_ExposureToggleButton.setVisibility(View.VISIBLE);
                        this.m_WBToggleButton.setVisibility(View.VISIBLE);
                        this.m_ShutterToggleButton.setVisibility(View.GONE);
                        this.m_ISOToggleButton.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }

                // Rotate toggle buttons
                int deviceRotation = UIRotation.SCREEN_ROTATION.deviceOrientation - cameraActivity.rotation.getValue().deviceOrientation;
                this.m_ExposureToggleButton.rotate(deviceRotation);
                this.m_FocusToggleButton.rotate(deviceRotation);
                this.m_ISOToggleButton.rotate(deviceRotation);
                this.m_ShutterToggleButton.rotate(deviceRotation);
                this.m_WBToggleButton.rotate(deviceRotation);

                this.showUI(this.getBaseLayout(), true, true);
                this.m_IsShow = true;
            }
        }
    }

    /**
     * Maps an index to focus data. -1 selects AUTO_VALUE and clears PROPERTY_IS_MANUAL_FOCUS. The
     * button shows the entry's integer value, or -1 for auto.
     */
    private void updateFocusValue(int progress)
    {
        if(this.m_FocusDatas == null)
            LOG.V(this.TAG, "updateFocusValue() - No focus data");
        else
        {
            int focusProgress = -1;
            if(progress != -1)
            {
                this.m_CurrentFocusData = this.m_FocusDatas.get(progress);
                focusProgress = this.m_CurrentFocusData.getValue().toInteger();

                this.setReadOnlyProperty(PROPERTY_IS_MANUAL_FOCUS, true);
            }
            else
            {
                this.m_CurrentFocusData = MModeData.AUTO_VALUE;
                this.setReadOnlyProperty(PROPERTY_IS_MANUAL_FOCUS, false);
            }
            this.m_FocusToggleButton.setFocusText(focusProgress);
        }
    }

    /**
     * Also manages flash. A manual shutter above the threshold takes a disable handle, and one at
     * or below releases it; with a threshold of 0.5, a 1.0 s shutter disables flash and 0.25 s
     * re-enables it. Auto (-1) leaves flash as it is.
     */
    final void updateShutterValue(int progress)
    {
        if(this.m_ShutterDatas == null)
            LOG.V(this.TAG, "updateShutterValue() - No shutter data");
        else
        {
            String shutterText = "-1";
            if(progress != -1)
            {
                this.m_CurrentShutterData = this.m_ShutterDatas.get(progress);
                shutterText = this.m_CurrentShutterData.toString();

                if(this.m_FlashController != null)
                {
                    if(this.m_CurrentShutterData.toDouble() > this.m_ShutterNonZSLThreshold && this.m_FlashDisabledHandle == null)
                        this.m_FlashDisabledHandle = this.m_FlashController.disableFlash();
                    else if(this.m_CurrentShutterData.toDouble() <= this.m_ShutterNonZSLThreshold && this.m_FlashDisabledHandle != null)
                    {
                        this.m_FlashController.enableFlash(this.m_FlashDisabledHandle);
                        this.m_FlashDisabledHandle = null;
                    }
                }
            }
            else
                this.m_CurrentShutterData = MModeData.AUTO_VALUE;
            // Run for both auto and manual, so dropping back to auto removes any long-exposure
            // indicator.
            this.updateCaptureBarIndicator();

            this.m_ShutterToggleButton.setValueText(shutterText);
            // Shutter changes can lock or unlock exposure compensation and change its EV text, so
            // both are refreshed here.
            this.updateExposureButtonStatus();
            this.updateExposureButtonValue();
        }
    }

    /**
     * The button shows the ISO integer value, or -1 for auto. The exposure lock and EV text are
     * refreshed because they also depend on ISO.
     */
    private void updateISOValue(int progress) 
    {
        if(this.m_ISODatas == null)
            LOG.V(this.TAG, "updateISOValue() - No iso data");
        else
        {
            int isoProgress = -1;
            if (progress != -1) 
            {
                this.m_CurrentISOData = this.m_ISODatas.get(progress);
                isoProgress = this.m_CurrentISOData.toInteger();
            }
            else
                this.m_CurrentISOData = MModeData.AUTO_VALUE;
            this.m_ISOToggleButton.setIsoText(isoProgress);
            this.updateExposureButtonStatus();
            this.updateExposureButtonValue();
        }
    }

    /**
     * -1 selects ZERO_VALUE rather than AUTO_VALUE and shows "0". In non-ZSL manual mode
     * updateExposureButtonValue may then replace that text with an EV offset.
     */
    private void updateExposureValue(int progress) 
    {
        if(this.m_ExposureDatas == null)
            LOG.V(this.TAG, "updateExposureValue() - No exposure data");
        else
        {
            String exposureText = "0";
            if (progress != -1) 
            {
                this.m_CurrentExposureData = this.m_ExposureDatas.get(progress);
                exposureText = this.m_CurrentExposureData.getTitle();
            }
            else
                this.m_CurrentExposureData = MModeData.ZERO_VALUE;
            this.m_ExposureToggleButton.setExposureText(exposureText);
            this.updateExposureButtonValue();
        }
    }

    /**
     * The button shows the entry title, or "-1" text when white balance is at auto.
     */
    private void updateWBValue(int progress) 
    {
        if(this.m_WBDatas == null)
            LOG.V(this.TAG, "updateWBValue() - No white balance data");
        else
        {
            String wbText = "-1";
            if(progress != -1) 
            {
                this.m_CurrentWBData = this.m_WBDatas.get(progress);
                wbText = this.m_CurrentWBData.getTitle();
            }
            else
                this.m_CurrentWBData = MModeData.AUTO_VALUE;
            this.m_WBToggleButton.setWhiteBalance(wbText);
        }
    }

    /**
     * Locks exposure compensation once both shutter and ISO are manual: it resets the bar to -1,
     * disables and collapses it, and sets PROPERTY_IS_MANUAL_EXPOSURE. It unlocks when either
     * returns to auto, but re-enables the button only while the toggle buttons are enabled, so not
     * during capture.
     */
    private void updateExposureButtonStatus()
    {
        if (this.m_ExposureToggleButton.isEnabled())
        {
            if (!this.m_CurrentShutterData.isAuto() && !this.m_CurrentISOData.isAuto())
            {
                this.m_ExposureToggleButton.setProgress(-1);
                this.m_ExposureToggleButton.setEnabled(false);
                this.m_ExposureToggleButton.collapse();

                this.setReadOnlyProperty(PROPERTY_IS_MANUAL_EXPOSURE, true);
            }
        } 
        else
        {
            if (this.m_CurrentShutterData.isAuto() || this.m_CurrentISOData.isAuto())
            {
                this.m_ExposureToggleButton.setExposureText("0");
                if (this.m_IsButtonEnabled)
                    this.m_ExposureToggleButton.setEnabled(true);

                this.setReadOnlyProperty(PROPERTY_IS_MANUAL_EXPOSURE, false);
            }
        }
    }

    /**
     * EV text is log2(shutter / threshold), shown only in non-ZSL mode with a positive threshold
     * and both shutter and ISO manual. Example with threshold 0.5: shutter 2.0 gives log2(4) = 2,
     * shown as "+2"; shutter 1.5 gives about 1.585, shown as "+1.6". At or below the threshold the
     * text is "+0".
     */
    private void updateExposureButtonValue() 
    {
        if(this.m_IsNonZSLManualMode && this.m_ShutterNonZSLThreshold > 0.0)
        {
            if(!this.m_CurrentShutterData.isAuto() && !this.m_CurrentISOData.isAuto())
            {
                String evText = "";
                if(this.m_CurrentShutterData.toDouble() > this.m_ShutterNonZSLThreshold)
                {
                    double exposureTimeDiff = Math.log(this.m_CurrentShutterData.toDouble() / this.m_ShutterNonZSLThreshold) / Math.log(2.0);
                    // Values within 0.001 of a whole number are shown without a decimal; Locale.US
                    // keeps the decimal point a period on every device.
                    if(Math.abs(exposureTimeDiff - Math.round(exposureTimeDiff)) <= 0.001)
                        evText = "+" + String.format(Locale.US, "%d", Math.round(exposureTimeDiff));
                    else
                        evText = "+" + String.format(Locale.US, "%.1f", exposureTimeDiff);
                }
                else
                    evText = "+" + "0";
                this.m_ExposureToggleButton.setExposureText(evText);

                LOG.V(this.TAG, "updateExposureButtonValue() - Update EV value on button: ", evText);
            }
        }
    }

    /**
     * Closes the dialog only when a handle is held, then clears it.
     */
    final void closeProcessingDialog() 
    {
        if(this.m_ProcessingDialogHandle != null) 
        {
            this.m_ProcessingDialogManager.closeProcessingDialog(this.m_ProcessingDialogHandle);
            this.m_ProcessingDialogHandle = null;
        }
    }

    /**
     * Does nothing unless all five buttons are bound. The final updateExposureButtonStatus
     * disables exposure again when shutter and ISO are both manual.
     */
    final void enableToggleButtons()
    {
        if (this.m_FocusToggleButton == null || this.m_ShutterToggleButton == null || this.m_ISOToggleButton == null
                || this.m_ExposureToggleButton == null || this.m_WBToggleButton == null)
        {
            return;
        }
        LOG.V("enableToggleButtons()");
        this.m_FocusToggleButton.setEnabled(true);
        this.m_ShutterToggleButton.setEnabled(true);
        this.m_ISOToggleButton.setEnabled(true);
        this.m_ExposureToggleButton.setEnabled(true);
        this.m_WBToggleButton.setEnabled(true);
        this.m_IsButtonEnabled = true;
        this.updateExposureButtonStatus();
    }

    /**
     * Clearing m_IsButtonEnabled keeps updateExposureButtonStatus from re-enabling exposure while
     * the buttons are meant to be off.
     */
    final void disableToggleButtons()
    {
        if (this.m_FocusToggleButton == null || this.m_ShutterToggleButton == null || this.m_ISOToggleButton == null
                || this.m_ExposureToggleButton == null || this.m_WBToggleButton == null)
        {
            return;
        }
        LOG.V("disableToggleButtons()");
        this.m_FocusToggleButton.setEnabled(false);
        this.m_ShutterToggleButton.setEnabled(false);
        this.m_ISOToggleButton.setEnabled(false);
        this.m_ExposureToggleButton.setEnabled(false);
        this.m_WBToggleButton.setEnabled(false);
        this.m_IsButtonEnabled = false;
    }

    /**
     * The toast component is looked up lazily, and an earlier reminder is cancelled first so at
     * most one is tracked.
     */
    private void showLongExposureReminderToast()
    {
        if (this.m_ToastManager == null)
            this.m_ToastManager = this.getUIComponent(ToastComponent.class);
        if(this.m_ToastManager != null)
        {
            this.cancelLongExposureReminderToast();
            this.m_ToastHandle = this.m_ToastManager.showToast(R.string.manual_capture_long_exposure_reminder);
        }
    }

    final void cancelLongExposureReminderToast()
    {
        if (this.m_ToastHandle != null)
        {
            this.m_ToastManager.cancelToast(this.m_ToastHandle);
            this.m_ToastHandle = null;
        }
    }

    /**
     * Selects which pair of settings keys and which value list a progress call works on.
     */
    enum ManualType
    {
        Focus,
        Shutter,
        ISO,
        Exposure,
        WhiteBalance
    }

    /**
     * Set by linkToController and kept for the component's lifetime; every message to the
     * controller goes through it.
     */
    ManualCaptureController m_Controller;
    private IExpandableMenuUI m_ExpandableMenuUI;
    private IFlashController m_FlashController;
    private FlashProvider m_FlashProvider;
    /**
     * Non-null while this UI holds a flash disable, from a long shutter or a 1025 message.
     */
    private Handle m_FlashDisabledHandle;
    private Handle m_FlashProviderHandle;
    /**
     * Each current value starts at a sentinel: AUTO_VALUE, or ZERO_VALUE for exposure. It is
     * replaced by a list entry whenever a manual index is chosen.
     */
    private MModeData m_CurrentFocusData = MModeData.AUTO_VALUE;
    MModeData m_CurrentShutterData = MModeData.AUTO_VALUE;
    private MModeData m_CurrentISOData = MModeData.AUTO_VALUE;
    private MModeData m_CurrentExposureData = MModeData.ZERO_VALUE;
    private MModeData m_CurrentWBData = MModeData.AUTO_VALUE;
    /**
     * Value lists from the controller; each stays null until its 1000–1004 message arrives, and
     * the update methods log and return while it is null.
     */
    private List<MModeData> m_FocusDatas;
    private List<MModeData> m_ShutterDatas;
    private List<MModeData> m_ISODatas;
    private List<MModeData> m_ExposureDatas;
    private List<MModeData> m_WBDatas;
    ICaptureBar m_CaptureBar;
    private Handle m_CaptureBarIconHandle;
    private Handle m_CaptureBarHighlightHandle;
    private Handle m_CaptureBarIndicatorHandle;
    Handle m_CaptureBarVisibilityHandle;
    private CaptureBarIndicatorDrawable m_CaptureBarIndicatorDrawable;
    private CaptureBarIconDrawable m_CaptureBarIconDrawable;
    private ColorMultiplyDrawable m_CaptureButtonPressedDrawable;
    /**
     * Remaining whole seconds of a long exposure; decremented by each 1030 tick and reset to 0
     * when the countdown finishes.
     */
    private int m_CaptureBarShutterCountDown;
    /**
     * Parity of the starting count; the highlight is on whenever the remaining count has this
     * parity.
     */
    private int m_CaptureBarHightlightReminder;
    private Handle m_ToastHandle;
    private ToastComponent m_ToastManager;
    private boolean m_IsFocusManualOnly;
    private boolean m_IsShow;
    /**
     * Set by message 1035 and cleared by exit; enabling the buttons on Ready requires it.
     */
    boolean m_IsControllerReady;
    /**
     * Together with m_Flags, records an enter that could not link, for replay on message 1034.
     */
    private boolean m_NeedToRetry;
    private int m_Flags;
    private ProcessingDialogComponent m_ProcessingDialogManager;
    private Handle m_ProcessingDialogHandle;
    /**
     * Shutter duration threshold from message 1015; 0.0 until then.
     */
    private double m_ShutterNonZSLThreshold;
    private Handle m_CaptureUIBlockHandle;
    private CaptureUIBlocker m_CaptureUIBlockManager;
    private ICaptureModeManager m_CaptureModeManager;
    private boolean m_IsSetupUI;
    FocusToggleButton m_FocusToggleButton;
    ShutterToggleButton m_ShutterToggleButton;
    ISOToggleButton m_ISOToggleButton;
    ExposureToggleButton m_ExposureToggleButton;
    WBToggleButton m_WBToggleButton;
    /**
     * From message 1021; turns on the EV text in updateExposureButtonValue.
     */
    private boolean m_IsNonZSLManualMode;
    /**
     * Tracks whether the toggle buttons are enabled as a group, so exposure unlocking does not
     * re-enable the button during capture.
     */
    private boolean m_IsButtonEnabled;
}
