/*
 * Keeps the camera's capture modes and switches between them. At initialization it builds the
 * built-in modes and the user modes saved in settings, sorts them, and moves some into a hidden
 * list whose names are stored under pref_camera_capturemodelist_hide. It then picks the starting
 * mode from the saved capture_mode value, MediaStore actions, intent extras and the hardware
 * camera key. Deleting, releasing, resetting and new-intent handling all switch modes through
 * setCaptureMode, which exits the old mode, swaps its settings and enters the new one. Shared
 * state is the captureModeList and captureMode properties, the hidden-list property, the ID-keyed
 * m_UserCaptureModes table and m_PreviousCaptureMode.
 */
package com.htc.camera.capturemode;

import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.htc.camera.CameraHwKeyType;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraStartMode;
import com.htc.camera.CameraType;
import com.htc.camera.CloseableHandle;
import com.htc.camera.FeatureConfig;
import com.htc.camera.FlashMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICameraMenuUI;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.ISettingsManager;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.IntentEventArgs;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Reference;
import com.htc.camera.ToastComponent;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.debug.Debugger;
import com.htc.camera.dualcamera.DualCaptureMode;
import com.htc.camera.dualcamera.HumanJointCaptureMode;
import com.htc.camera.duallens.DualLensService;
import com.htc.camera.panorama.PanoramaCaptureMode;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rawphoto.RawPhotoCaptureMode;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.shoppingcamera.ShoppingCaptureMode;
import com.htc.camera.splitcapture.SplitCaptureMode;
import com.htc.camera.splitcapture.SplitCaptureType;
import com.htc.camera.zoe.ZoeCaptureMode;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Methods that change the mode lists or switch modes call threadAccessCheck, so they must run on
 * the component's own thread; background callers are turned away there.
 */
final class CaptureModeManager extends ICaptureModeManager
{
    /*package*/ICameraMenuUI m_CameraMenuUI;
    /*package*/IUIRotationManager m_RotationManager;
    /*package*/CaptureMode m_DefaultCaptureMode;
    /*package*/Handle m_DialogRotationLockHandle;
    /**
     * Set to the outgoing mode on each successful setCaptureMode; cleared whenever the mode it
     * points to is deleted, hidden or released, so fallbacks do not return to a removed mode.
     */
    private CaptureMode m_PreviousCaptureMode;
    private ISettingsManager m_SettingsManager;
    /**
     * Handle returned by the settings manager when the current mode's custom settings were
     * applied; setCaptureMode replaces or closes it on each switch.
     */
    private CloseableHandle m_SettingsHandle;
    /**
     * Cached on first use by showCustomCameraSavedToast.
     */
    private ToastComponent m_ToastManager;
    /**
     * One shared handler instance is attached to every mode, so the same object can be passed to
     * removeEventHandler when a mode is deleted, hidden modes are released, or the manager is
     * deinitialized.
     */
    private final EventHandler<CaptureModeEventArgs> m_CaptureModeStateChangedHandler = new EventHandler<CaptureModeEventArgs>()
    {
        @Override
        public void onEventReceived(Object sender, EventKey<CaptureModeEventArgs> key, CaptureModeEventArgs e)
        {
            onCaptureModeStateChanged(e.captureMode, e.captureMode.state.getValue());
        }
    };
    
    // Hashtable is thread-safe
    private final Hashtable<String, UserCaptureMode> m_UserCaptureModes = new Hashtable<String, UserCaptureMode>();

    /**
     * The array index is each class's sort rank in sortCaptureModeList, so front camera sorts
     * first and shopping last; classes absent from the array sort after all of these.
     */
    static final Class<CaptureMode>[] DEFAULT_CAPTURE_MODE_ORDER = 
        new Class[] { FrontCameraCaptureMode.class, MainCameraCaptureMode.class, 
        MainPhotoCaptureMode.class, MainVideoCaptureMode.class, ZoeCaptureMode.class,
        UFocusCaptureMode.class, PanoramaCaptureMode.class, ShoppingCaptureMode.class};

    
    /**
     * Initializes a new instance of the CaptureModeManager class.
     * @param cameraActivity The camera activity.
     */
    CaptureModeManager(HTCCamera cameraActivity)
    {
        super("Capture Mode Manager", false, cameraActivity, false);
        disableFakeUIRotation();
        disableUIRotationChangeNotification();

    }
    
    /**
     * Change to available capture mode
     * @return The capture mode changed to, returns null if cannot find available capture mode.
     */
    private CaptureMode changeToAvailableCaptureMode()
    {
        // Tries modes in list order and stops at the first one setCaptureMode accepts.
        // setCaptureMode also returns true for the mode that is already current, so reaching it
        // ends the search without a switch.
        List<CaptureMode> availableCaptureModeList = captureModeList.getValue();
        if (availableCaptureModeList != null)
        {
            for (int i = 0, count = availableCaptureModeList.size(); i < count; i++)
            {
                CaptureMode availableCaptureMode = availableCaptureModeList.get(i);
                if (setCaptureMode(availableCaptureMode))
                {
                    LOG.W(TAG, "changeToAvailableCaptureMode() - Change to capture mode : " + availableCaptureMode);
                    return availableCaptureMode;
                }
            }
        }
        
        // No available capture mode
        return null;
    }
    
    /**
    * Shows hidden mode
    * @param modeName The name of the mode to show in menu.
    */
   final void updateHiddenCaptureList(String modeName)
   {
       LOG.V(TAG, "updateHiddenCaptureList :" + modeName);
       if (modeName.isEmpty() && modeName.equals("false"))
           return;
       
       // modeList is the list object held by captureModeList, edited in place; a found mode is
       // appended at its end and not re-sorted.
       List<CaptureMode> modeList  = captureModeList.getValue();
       CaptureMode findMode = null;                                       
       List<CaptureMode> hiddenCaptureList =getProperty(ICaptureModeManager.PROPERTY_HIDDEN_CAPTUREMODE_LIST); 

       // Matches either the internal name or the display name. findMode is reset on every miss, so
       // after the loop it is non-null only when a hidden mode matched.
       Iterator<CaptureMode> iter = hiddenCaptureList.iterator();
       while(iter.hasNext())
       {
           findMode = iter.next();
           if (findMode.getName().equals(modeName) || findMode.getDisplayName().equals(modeName))
           {
               modeList.add(findMode);
               break;
           }
           findMode = null;
       }
   
       
       // On a match the mode moves from the hidden list to the visible list, both properties are
       // set again so listeners see the change, and the remaining hidden names are saved. Raising
       // EVENT_CAPTURE_MODE_CREATED lets listeners treat the shown mode like a newly added one.
       if (findMode != null)
       {
           if(!hiddenCaptureList.remove(findMode))
               LOG.E(TAG, "updateHiddenCaptureList - remove fail");
           
           captureModeList.setValue(propertyOwnerKey, modeList);
           setReadOnlyProperty(PROPERTY_HIDDEN_CAPTUREMODE_LIST, hiddenCaptureList); 
           // If the hidden list was [A, B] and A is shown, the preference becomes "B"; if nothing
           // is left hidden it becomes "empty", which keeps the default hidden set from coming
           // back on the next start.
           saveCaptureModeListToPreference("pref_camera_capturemodelist_hide", hiddenCaptureList, ';');
           raiseEvent(EVENT_CAPTURE_MODE_CREATED, new CaptureModeEventArgs(findMode));
       }
      
   }

    /**
     * Creates a new user-define capture mode from current settings.
     */
    @Override
    public void createUserCaptureMode()
    {
        // Rotation is locked to landscape before the capture mode is checked; every later path has
        // to release m_DialogRotationLockHandle, either directly or through the dialog listeners.
        threadAccessCheck();

        if (!isRunning())
        {
            LOG.E(TAG, "createUserCaptureMode() - Component is not running");
            return;
        }

        // Check rotation manager
        if (m_RotationManager == null)
            m_RotationManager = getUIComponent(IUIRotationManager.class);
        
        // Lock rotation
        if (m_RotationManager != null && m_DialogRotationLockHandle == null)
            m_DialogRotationLockHandle = m_RotationManager.lockRotation("Create capture mode dialog", UIRotation.Landscape);

        // Check capture mode
        final CaptureMode value = captureMode.getValue();
        // A null current mode ends the call here, before any dialog is built.
        if (value == null)
        {
            LOG.E(TAG, "createUserCaptureMode() - No capture mode");
            return;
        }

        // If the value (capture mode) cannot be overwrite, just create a new user capture mode
        if (!value.canChangeDefaultSettings.getValue())
        {
            // A mode that cannot take new default settings skips the question and goes straight to
            // the naming dialog, whose dismiss listener releases the rotation lock.
            createUserCaptureModeInternal();
            return;
        }

        // Ask should save as new capture mode or save to current mode
        final Reference<Boolean> saveAsNewCameraRef = new Reference<Boolean>(false);
        // The dialog offers three answers: Yes writes the current settings into the current mode,
        // No asks for a name for a new user mode, Cancel does nothing. saveAsNewCameraRef tells
        // the cancel listener whether the lock has been passed on to the naming dialog.
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getCameraActivity());
        builder.setTitle(R.string.save_capture_mode_dialog_title);
        builder.setMessage(R.string.save_capture_mode_dialog_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // dismiss does not call the OnCancelListener, so this branch has to release the
                // rotation lock itself after the toast.
                dialog.dismiss();
                value.updateDefaultSettings();
                // Show quick toast to user
                showCustomCameraSavedToast();
                if (m_DialogRotationLockHandle != null)
                {
                    m_RotationManager.unlockRotation(m_DialogRotationLockHandle);
                    m_DialogRotationLockHandle = null;
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Set before dismissing so that, if a cancel callback still arrives, it leaves the
                // lock held for the naming dialog opened next, which releases it on its own
                // dismiss.
                saveAsNewCameraRef.target = true;
                dialog.dismiss();
                createUserCaptureModeInternal();
            }
        });
        
        builder.setNeutralButton(R.string.camera_dialog_button_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // cancel rather than dismiss, so the OnCancelListener below runs and releases the
                // rotation lock.
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
        {
            @Override
            public void onCancel(DialogInterface dialog) 
            {
                // Unlock rotation unless saving as a new capture mode
                if (!saveAsNewCameraRef.target)
                {
                    // Null check and reset keep the unlock from running twice when another path
                    // has already released the handle.
                    if (m_DialogRotationLockHandle != null)
                    {
                        m_RotationManager.unlockRotation(m_DialogRotationLockHandle);
                        m_DialogRotationLockHandle = null;
                    }
                }
            }
        });

        // Show dialog and keep same rotation value as UI
        IRotateDialogManager rotateDialogManager = getUIComponent(IRotateDialogManager.class);
        // The dialog is shown through the rotate dialog manager so it follows the UI rotation;
        // without that manager no dialog appears and the lock is released at once.
        if (rotateDialogManager != null)
            rotateDialogManager.showDialog(builder.create(), null, true);
        else
        {
            LOG.E(TAG, "createUserCaptureMode() - No IRotateDialogManager interface");
            if (m_DialogRotationLockHandle != null)
            {
                m_RotationManager.unlockRotation(m_DialogRotationLockHandle);
                m_DialogRotationLockHandle = null;
            }
        }
    }
    
    
    /*package*/final void createUserCaptureModeInternal()
    {
        final HTCCamera cameraActivity = getCameraActivity();
        final String defaultName = cameraActivity.getString(R.string.default_user_capture_mode_name);
        // Proposes the first unused default name. Each pass appends i; on a clash with any user
        // mode's display name the number is trimmed back off the "<default> " prefix and i+1 is
        // tried. With "<default> 1" and "<default> 2" already taken, the proposal is "<default>
        // 3". Only user modes are compared.
        final StringBuilder newName = new StringBuilder(defaultName + " ");
        for (int i = 1; i <= Integer.MAX_VALUE; i++)
        {
            newName.append(i);
            boolean isExists = false;
            for (UserCaptureMode nameMode : m_UserCaptureModes.values())
            {
                if (newName.toString().equals(nameMode.getDisplayName()))
                {
                    isExists = true;
                    newName.delete(defaultName.length() + 1, newName.length());
                    break;
                }
            }
            if (!isExists)
            {
                break;
            }
        }
        // Enter capture mode name dialog
        final RelativeLayout inputContainer = new RotateRelativeLayout(getCameraActivity());
        final HtcEditText input = new HtcEditText(cameraActivity);
        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(cameraActivity);
        layoutParams.leftMargin = getDimension(com.htc.lib1.useragree.R.dimen.margin_l);
        layoutParams.rightMargin = layoutParams.leftMargin;
        layoutParams.topMargin = getDimension(com.htc.lib1.useragree.R.dimen.margin_m);
        layoutParams.bottomMargin = layoutParams.topMargin;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        input.setSingleLine();
        // Typed names are limited to 15 characters.
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
        input.setText(newName);
        input.setLayoutParams(layoutParams);
        inputContainer.addView(input);
        builder.setTitle(R.string.save_as_capture_mode_dialog_title);
        builder.setView(inputContainer);
        builder.setPositiveButton(R.string.save_as_capture_mode_dialog_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // An empty name makes createUserCaptureModeInternal(String) return false, so
                // nothing is created or switched and the menu is not opened.
                dialog.dismiss();
                String displayName = input.getText().toString();
                if (createUserCaptureModeInternal(displayName))
                {
                    // getNewCaptureMode returns the last item of the list, which is where the mode
                    // just created was appended, so this switches to the new mode.
                    setCaptureMode(getNewCaptureMode());
                    m_CameraMenuUI = getUIComponent(ICameraMenuUI.class);
                    if (m_CameraMenuUI != null)
                        m_CameraMenuUI.openCameraMenuUI();
                }
            }
        });
        // Cancel only closes the dialog; the dismiss listener below still releases the lock.
        builder.setNegativeButton(R.string.camera_dialog_button_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Just close dialog
                dialog.cancel();
            }
        });

        // Show dialog and keep same rotation value as UI
        IRotateDialogManager rotateDialogManager = getUIComponent(IRotateDialogManager.class);
        // The dismiss listener runs however the naming dialog closes, including after a cancel, so
        // it releases the lock taken in createUserCaptureMode, even when that lock was passed on
        // by the No button.
        if (rotateDialogManager != null)
        {
            rotateDialogManager.showDialog(builder.create(), new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // Unlock rotation
                    if (m_DialogRotationLockHandle != null)
                    {
                        m_RotationManager.unlockRotation(m_DialogRotationLockHandle);
                        m_DialogRotationLockHandle = null;
                    }
                }
            }, true);
        }
        else
        {
            // Without the rotate dialog manager no naming dialog is shown, so the lock is released
            // here.
            LOG.E(TAG, "createUserCaptureModeInternal() - No IRotateDialogManager interface");
            if (m_DialogRotationLockHandle != null)
            {
                m_RotationManager.unlockRotation(m_DialogRotationLockHandle);
                m_DialogRotationLockHandle = null;
            }
        }
    }

    /*package*/final boolean createUserCaptureModeInternal(String displayName)
    {
        // Check user capture mode name
        if (displayName == null || displayName.length() == 0)
        {
            // Null and empty names are refused with false, and no ID is generated.
            LOG.W(TAG, "createUserCaptureModeInternal() - No capture mode name");
            return false;
        }

        // Dual-lens warp operation command
        if (displayName.startsWith("DLWARP:"))
        {
            // Names starting with "DLWARP:" act as a command. The 7-character prefix is cut off,
            // and AUTO, NO or FORCE map to a dual-lens service state: "DLWARP:NO" sends
            // "DualCamNoWarp" and returns false, so no mode is made. An unknown word, or a missing
            // service, falls through, and a user mode is created with the whole text as its name.
            String warpOperation = null;
            String warpOperationName = displayName.substring(7);
            if ("AUTO".equals(warpOperationName))
                warpOperation = "DualCamAutoWarp";
            else if ("NO".equals(warpOperationName))
                warpOperation = "DualCamNoWarp";
            else if ("FORCE".equals(warpOperationName))
                warpOperation = "DualCamForceWarp";
            
            if (warpOperation != null)
            {
                LOG.W(TAG, "createUserCaptureModeInternal() - Set dual-lens warp operation to " + warpOperation);
                DualLensService dualLensServiceManager = getCameraThreadComponent(DualLensService.class);
                if (dualLensServiceManager != null)
                {
                    dualLensServiceManager.setDualLensServiceState(warpOperation);
                    return false;
                }
                LOG.W(TAG, "createUserCaptureModeInternal() - No IDualLensServiceManager interface");
            }
            else
                LOG.W(TAG, "createUserCaptureModeInternal() - Undefined warp operation : " + displayName);
        }

        // Create new user capture mode
        String userCaptureModeId = generateUserCaptureModeId();
        // Logs the display name and the new ID before the mode object is created.
        LOG.V(TAG, "createUserCaptureModeInternal() - Create user capture mode with name '", displayName, "' and ID '", userCaptureModeId, "'");
        final HTCCamera cameraActivity = getCameraActivity();
        // The mode that is current at this moment is passed into the new UserCaptureMode; when
        // saved modes are loaded in setupCaptureModeList, null is passed in this place instead.
        final UserCaptureMode captureMode = new UserCaptureMode(cameraActivity, userCaptureModeId, this.captureMode.getValue());
        captureMode.setDisplayName(displayName);
        // The mode goes into the table before saveUserCaptureModes runs; with an empty table that
        // method would remove user_capture_mode_list instead of writing the new ID.
        m_UserCaptureModes.put(userCaptureModeId, captureMode);

        // add to capture mode list and save
        if (!this.captureModeList.isNull())
            this.captureModeList.getValue().add(captureMode);
        // Rewrites the stored ID list from captureModeList, which now ends with the new mode.
        saveUserCaptureModes();

        // Event handler
        captureMode.addEventHandler(CaptureMode.EVENT_STATE_CHANGED, m_CaptureModeStateChangedHandler);

        // Notify created
        raiseEvent(ICaptureModeManager.EVENT_CAPTURE_MODE_CREATED, new CaptureModeEventArgs(captureMode));
        // Returning true tells the naming dialog to switch to the new mode with getNewCaptureMode.
        return true;
    }

    /**
     * De-initializes previous capture mode.
     */
    @Override
    protected void deinitializeOverride()
    {
        // Release all capture modes
        if (!captureModeList.isNull())
        {
            // The handler is detached before release, so a state change raised by release does not
            // reach onCaptureModeStateChanged, which removes Releasing modes from this same list
            // while the loop is walking it.
            for (CaptureMode captureMode : captureModeList.getValue())
            {
                if (captureMode != null)
                {
                    captureMode.removeEventHandler(CaptureMode.EVENT_STATE_CHANGED, m_CaptureModeStateChangedHandler);
                    captureMode.release();
                }
            }
        }
        
        // Hidden modes are not in captureModeList but were created and given the handler too, so
        // they are released here as well.
        List<CaptureMode> hiddenCaptureList = getProperty(PROPERTY_HIDDEN_CAPTUREMODE_LIST);
        if (hiddenCaptureList != null)
        {
            for (CaptureMode hiddenCaptureMode : hiddenCaptureList)
            {
                if (hiddenCaptureMode != null)
                {
                    hiddenCaptureMode.removeEventHandler(CaptureMode.EVENT_STATE_CHANGED, m_CaptureModeStateChangedHandler);
                    hiddenCaptureMode.release();
                }
            }
        }
        
        // Call super
        super.deinitializeOverride();
    }
    
    /**
     * Deletes specific capture mode.
     * @param captureMode The capture mode to be deleted.
     * @return Whether the capture mode is deleted.
     */
    @Override
    public boolean deleteCaptureMode(CaptureMode captureMode)
    {
        // Check argument
        if (captureMode == null)
        {
            LOG.W(TAG, "deleteCaptureMode() - Null capture mode");
            return false;
        }
        
        // Built-in modes are not destroyed: deleteDefaultCaptureMode moves them to the hidden
        // list, and its result is returned.
        if (!(captureMode instanceof UserCaptureMode))
        {
            LOG.W(TAG, "deleteCaptureMode() - Only UserCaptureMode can be deleted");
            return deleteDefaultCaptureMode(captureMode);
        }

        // Check thread access
        threadAccessCheck();

        // Find the capture mode
        final UserCaptureMode userCaptureMode = (UserCaptureMode)captureMode;
        // Removing by ID also checks membership: a user mode whose ID is not in the table is
        // refused and left in the list unchanged.
        if (m_UserCaptureModes.remove(userCaptureMode.getId()) == null)
        {
            LOG.W(TAG, "deleteCaptureMode() - Cannot find user capture mode '" + userCaptureMode.getId() + "' in list");
            return false;
        }

        // Delete it
        if (!this.captureModeList.isNull())
            this.captureModeList.getValue().remove(captureMode);
        // Saved after both removals, so the stored ID list no longer has this ID; if it was the
        // last user mode, the key is removed.
        saveUserCaptureModes();
        captureMode.removeEventHandler(CaptureMode.EVENT_STATE_CHANGED, m_CaptureModeStateChangedHandler);

        // Change to previous capture mode
        if (this.captureMode.equals(captureMode))
        {
            // The fallback order is the previous mode, then the default, then the first mode in
            // the list that setCaptureMode accepts. After switching A to B and deleting B, the
            // manager returns to A.
            CaptureMode changeToCaptureMode = (m_PreviousCaptureMode != null) ? m_PreviousCaptureMode : m_DefaultCaptureMode;
            LOG.W(TAG, "deleteCaptureMode() - Current capture mode is deleted, change back to previous capture mode : " + changeToCaptureMode);
            if (!setCaptureMode(changeToCaptureMode))
            {
                LOG.E(TAG, "deleteCaptureMode() - Fail to change back to previous capture mode, change to default capture mode");
                if (!setCaptureMode(m_DefaultCaptureMode))
                {
                    LOG.E(TAG, "deleteCaptureMode() - Fail to change to default capture mode, change to first available capture mode");
                    changeToCaptureMode = changeToAvailableCaptureMode();
                    if (changeToCaptureMode == null)
                        LOG.E(TAG, "deleteCaptureMode() - No available capture mode");
                }
            }
            // setCaptureMode has just stored the deleted mode as the previous one, so it is
            // cleared here to keep later fallbacks from aiming at it.
            m_PreviousCaptureMode = null;
        }
        else if (m_PreviousCaptureMode == captureMode)
            m_PreviousCaptureMode = null;

        // The custom settings are dropped only after the switch, when the mode is no longer
        // current, and before release.
        userCaptureMode.deleteCustomSettings();

        // Release it
        captureMode.release();

        // Notify deleted
        raiseEvent(ICaptureModeManager.EVENT_CAPTURE_MODE_DELETED, new CaptureModeEventArgs(captureMode));
        return true;
    }
    
    /**
     * Hides a built-in mode instead of destroying it: it moves from captureModeList into the
     * hidden-list property, the hidden names are saved to pref_camera_capturemodelist_hide, and if
     * it was current the manager switches away. The object keeps its state handler and is not
     * released, so updateHiddenCaptureList or showHiddenCaptureMode can bring it back later.
     */
    private boolean deleteDefaultCaptureMode(CaptureMode captureMode)
    {
        threadAccessCheck();
        List<CaptureMode> capturemodeListValue = this.captureModeList.getValue();
        if (capturemodeListValue == null)
        {
            LOG.W(TAG, "deleteCaptureMode() - Cannot find capture mode '" + captureMode.getDisplayName() + "' in list");
            return false;
        }
        // Modes that are already hidden, or were never listed, are refused here.
        if(!capturemodeListValue.contains(captureMode))
        {
            LOG.W(TAG, "deleteCaptureMode() - Cannot find capture mode '" + captureMode.getDisplayName() + "' in list");
            return false;
        }
        if(!this.captureModeList.isNull())
        {
            capturemodeListValue.remove(captureMode);

            // The hidden list from getProperty is the stored list itself; it is changed in place
            // and then set again so listeners are told.
            List<CaptureMode> hiddenCaptureList =getProperty(ICaptureModeManager.PROPERTY_HIDDEN_CAPTUREMODE_LIST); 
            hiddenCaptureList.add(captureMode);
            this.captureModeList.setValue(propertyOwnerKey, capturemodeListValue);
            setReadOnlyProperty(PROPERTY_HIDDEN_CAPTUREMODE_LIST, hiddenCaptureList);
            saveCaptureModeListToPreference("pref_camera_capturemodelist_hide", hiddenCaptureList, ';');
        }
        
        if (this.captureMode.equals(captureMode))
        {
            // The target is the previous mode if there is one. Otherwise, if the default itself is
            // being hidden, it is the first mode still in the list (index 0 after removal);
            // otherwise it is the default. The same fallback chain as deleteCaptureMode follows if
            // the switch fails.
            CaptureMode changeToCaptureMode = (m_PreviousCaptureMode != null) ? m_PreviousCaptureMode
                    : (captureMode.equals(m_DefaultCaptureMode) ? (this.captureModeList.getValue().get(0)) : m_DefaultCaptureMode); 
            LOG.W(TAG, "deleteCaptureMode() - Current capture mode is deleted, change back to previous capture mode : " + changeToCaptureMode);
            if (!setCaptureMode(changeToCaptureMode))
            {
                LOG.E(TAG, "deleteCaptureMode() - Fail to change back to previous capture mode, change to default capture mode");
                if (!setCaptureMode(m_DefaultCaptureMode))
                {
                    LOG.E(TAG, "deleteCaptureMode() - Fail to change to default capture mode, change to first available capture mode");
                    changeToCaptureMode = changeToAvailableCaptureMode();
                    if (changeToCaptureMode == null)
                        LOG.E(TAG, "deleteCaptureMode() - No available capture mode");
                }
            }
            // setCaptureMode has just made the hidden mode the previous one, so it is cleared.
            m_PreviousCaptureMode = null;
        }
        else if (m_PreviousCaptureMode == captureMode)
            m_PreviousCaptureMode = null;
        // Notify deleted
        raiseEvent(ICaptureModeManager.EVENT_CAPTURE_MODE_DELETED, new CaptureModeEventArgs(captureMode));
        return true;
    }

    /**
     * Generates an unique user capture mode ID.
     * @return The ID.
     */
    private String generateUserCaptureModeId()
    {
        for (;;)
        {
            // Get ID
            char[] idChars = new char[4];
            for (int i = idChars.length - 1; i >= 0; i--)
            {
                // 9 + 1 + 'z' - 'a' + 1 is 36, so value falls in 0..35: 0 to 9 become digits and
                // 10 to 35 become 'a' to 'z' (value 12 gives 'c'). Four characters give 36^4 =
                // 1,679,616 IDs, and none contain the ';' separator used in
                // user_capture_mode_list.
                int value = (int)(Math.random() * (9 + 1 + 'z' - 'a' + 1));
                if (value <= 9)
                    idChars[i] = (char)('0' + value);
                else
                    idChars[i] = (char)('a' + (value - 0xa));
            }
            String id = new String(idChars);

            // Check name conflict
            if (!m_UserCaptureModes.containsKey(id))
                return id;
        }
    }

    /**
     * Gets capture mode from ICaptureModeManager with capture mode name.
     * @param captureModeName The name of capture mode
     * @return The capture mode, or null if not found.
     */
    final CaptureMode getCommandCaptureMode(String captureModeName)
    {
        // Matches on getName only, not the display name. The scan runs from the end and overwrites
        // on every match, so the lowest-index match wins; a null name or no match gives null.
        // Hidden modes are not searched.
        CaptureMode captureMode =null;
        //check change
        if ( captureModeName != null)
        {
            List<CaptureMode> modeList  = captureModeList.getValue();
            for (int i = modeList.size() - 1; i >= 0; i--)
            {
                captureMode = (modeList.get(i).getName().equals(captureModeName)) ? modeList.get(i) : captureMode;
            }
        }
        return captureMode;
    }
    
    /**
     * Maps the "demoflow" intent extra to a mode. The string must equal a DEMO_FLOW constant name
     * exactly; otherwise valueOf throws, the value stays DEMO_UNKNOW and null is returned. Each
     * case scans the visible list from the end, so the lowest-index mode of the wanted class is
     * returned. The split and selfie cases also change settings on every mode they match.
     */
    final CaptureMode getDemoFlowCaptureMode(String demoFlowModeName)
    {
        if (demoFlowModeName != null)
        {
            CaptureMode captureMode =null;
            DEMO_FLOW demoFlow = DEMO_FLOW.DEMO_UNKNOW;
            try {
                // A null name never gets here; an unknown name throws IllegalArgumentException,
                // which is caught and logged.
                demoFlow = DEMO_FLOW.valueOf(demoFlowModeName);
            }catch (Exception ex) {
                LOG.E(TAG, "getDemoFlowCaptureMode() - demoFlow:" + ex);
            }
            LOG.W(TAG, "getDemoFlowCaptureMode() - demoFlow:" + demoFlow);

            List<CaptureMode> modeList  = captureModeList.getValue();
            int size = modeList.size();
            switch (demoFlow)
            {
                case DEMO_MAINCAMERA:
                    // get main mode
                    for (int i = size - 1; i >= 0; i--)
                    {
                        captureMode = (modeList.get(i) instanceof MainCameraCaptureMode) ? modeList.get(i) : captureMode;
                    }
                    break;
                case DEMO_HUMAN_JOINT:
                    // get human joint mode
                    for (int i = size - 1; i >= 0; i--)
                    {
                        captureMode = (modeList.get(i) instanceof HumanJointCaptureMode) ? modeList.get(i) : captureMode;
                    }
                    break;
                case DEMO_SPLIT_CAPTURE:
                    // get split capture mode
                    for (int i = size - 1; i >= 0; i--)
                    {
                        if (modeList.get(i) instanceof SplitCaptureMode)
                        {
                            // Every split mode met during the scan is set to the dual-camera split
                            // type, not only the one returned.
                            captureMode = modeList.get(i);
                            ((SplitCaptureMode)captureMode).setCaptureType(SplitCaptureType.SplitDualCamera);
                        }
                    }
                    break;
                case DEMO_SELFIE:
                    // get front-camera
                    for (int i = size - 1; i >= 0; i--)
                    {
                        if (modeList.get(i) instanceof FrontCameraCaptureMode)
                        {
                            captureMode = modeList.get(i);
                            // The selfie demo turns on front-face auto capture, voice capture,
                            // live beauty and flash On in the custom settings of every
                            // front-camera mode it meets; a mode without custom settings is only
                            // logged.
                            CameraSettings tempSettings = captureMode.getCustomSettings();
                            if (tempSettings != null)
                            {
                                tempSettings.setProperty(CameraSettings.PROPERTY_IS_FRONT_FACE_AUTO_CAPTURE_ENABLED, true);
                                tempSettings.setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, true);
                                tempSettings.setProperty(CameraSettings.PROPERTY_IS_LIVE_BEAUTY_ENABLED, true);
                                tempSettings.flashMode.setValue(FlashMode.On);
                            }
                            else
                            {
                                LOG.W(TAG, "initializeOverride() - DEMO_SELFIE settings null");
                            }
                        }
                    }
                    break;
                case DEMO_PHOTOBOOTH:
                    // get photo booth mode
                    for (int i = size - 1; i >= 0; i--)
                    {
                        captureMode = (modeList.get(i) instanceof PhotoBoothCaptureMode) ? modeList.get(i) : captureMode;
                    }
                    break;
                // Also reached for DEMO_UNKNOW, so a bad or unknown name gives null.
                default:
                    LOG.W(TAG, "initializeOverride() - unknown demoflow mode");
                    return null;
            }
            return captureMode;
        }
        return null;
    }
    
    /**
     * Returns the lowest-index MainCameraCaptureMode in the visible list, or null if there is
     * none. The index of a user mode built on the main camera is found but only logged. At startup
     * it serves the hardware camera key when that key is set to MAINCAMERA.
     */
    private CaptureMode getMainCaptureMode()
    {
        CaptureMode captureMode = null;
        List<CaptureMode> modeList  = captureModeList.getValue();
        int idxDefaultSelfie = -1, idxUserSelfie = -1;        
        // Scanning from the end and overwriting the index leaves the lowest matching index.
        for (int i = modeList.size() - 1; i >= 0; i--)
        {
            CaptureMode mode = modeList.get(i);
            if(mode instanceof MainCameraCaptureMode)
                idxDefaultSelfie = i;
            if(mode instanceof UserCaptureMode && ((UserCaptureMode)mode).getDefaultCaptureMode() instanceof MainCameraCaptureMode)
                idxUserSelfie = i;
         }
        if (idxDefaultSelfie != -1) captureMode = modeList.get(idxDefaultSelfie); 
        LOG.V(TAG, "getMainCaptureMode() - idxDefaultSelfie: ", idxDefaultSelfie, " idxUserSelfie", idxUserSelfie); 
        return captureMode;
    }

    /**
     * Returns the lowest-index FrontCameraCaptureMode in the visible list, or null; the index of a
     * user mode built on the front camera is only logged. Both the startup path and the new-intent
     * handler use it for hardware camera key types other than MAINCAMERA and LASTCAMERA.
     */
    final CaptureMode getSelfieMode()
    {
        CaptureMode captureMode = null;
        List<CaptureMode> modeList  = captureModeList.getValue();
        int idxDefaultSelfie = -1, idxUserSelfie = -1;        
        for (int i = modeList.size() - 1; i >= 0; i--)
        {
            CaptureMode mode = modeList.get(i);
            if(mode instanceof FrontCameraCaptureMode)
                idxDefaultSelfie = i;
            if(mode instanceof UserCaptureMode && ((UserCaptureMode)mode).getDefaultCaptureMode() instanceof FrontCameraCaptureMode)
                idxUserSelfie = i;
         }
        if (idxDefaultSelfie != -1) captureMode = modeList.get(idxDefaultSelfie); 
        LOG.V(TAG, "getSelfieMode() - idxDefaultSelfie: ", idxDefaultSelfie, " idxUserSelfie", idxUserSelfie); 
        return captureMode;
    }

    /**
     * Initializes capture mode.
     */
    @Override
    protected void initializeOverride()
    {
        // Call super
        super.initializeOverride();
        
        // Cache component
        this.m_SettingsManager = getUIComponent(ISettingsManager.class);

        // Setup capture mode list
        setupCaptureModeList();

        // Camera activity
        final HTCCamera cameraActivity = getCameraActivity();

        // Reset capture modes when the camera is resetting to default
        cameraActivity.isResettingToDefault.addChangedCallback(new PropertyChangedListener<Boolean>()
        {
            @Override
            public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> e)
            {
                // Only the change to true resets the modes; the change back to false is ignored.
                if (e.newValue)
                    resetToDefault();
            }
        });

        // Handle new intent
        cameraActivity.addEventHandler(HTCCamera.EVENT_NEW_INTENT, new EventHandler<IntentEventArgs>()
        {
            @Override
            public void onEventReceived(Object sender, EventKey<IntentEventArgs> key, IntentEventArgs e)
            {
                
                // For a new intent each later step can replace the candidate: the
                // initial-capture-mode extra, then the hardware camera key, then the demoflow
                // extra. MAINCAMERA picks the default mode, LASTCAMERA keeps the candidate, and
                // any other key type picks the selfie mode. Unlike startup, the key overrides even
                // when the candidate is already the wanted kind.
                CaptureMode candCaptureMode = null;
                CaptureMode tempMode =getCommandCaptureMode(e.intent.getStringExtra("initial-capture-mode"));
                if (tempMode !=null) 
                    candCaptureMode = tempMode;
                LOG.V(TAG,"EVENT_NEW_INTENT initial-capture-mode extra:",e.intent.getStringExtra("initial-capture-mode"));
                // A missing keycode extra gives 0, which is not KEYCODE_CAMERA, so the key step is
                // skipped.
                int keyCode = e.intent.getIntExtra("keycode", 0);
                LOG.W(TAG,"EVENT_NEW_INTENT keycode:" + keyCode);
                CameraHwKeyType cameraHwKeyType = getSettings().getProperty(CameraSettings.PROPERTY_CAMERA_HWKEY_CONTROLTYPE);
                if (keyCode == KeyEvent.KEYCODE_CAMERA && cameraHwKeyType != null)
                {
                    switch (cameraHwKeyType)
                    {
                        case MAINCAMERA:
                            candCaptureMode = m_DefaultCaptureMode;
                            break;
                        case LASTCAMERA:
                            break;
                        default:
                            candCaptureMode = getSelfieMode(); // default is selfie mode
                            break;
                    }
                }
                tempMode = getDemoFlowCaptureMode(e.intent.getStringExtra("demoflow"));
                if (tempMode != null)
                {
                    candCaptureMode = tempMode;
                }
                LOG.V(TAG,"EVENT_NEW_INTENT candCaptureMode:" , candCaptureMode);

                //extra: add CaptureMode to Menu
                Bundle extras = e.intent.getExtras();
                if (extras != null)
                {
                    // showHiddenMode names a hidden mode, by name or display name, to move back
                    // into the visible list; a missing value gives "" and is skipped.
                    String hideModeName = extras.getString("showHiddenMode",""); 
                    if (!hideModeName.isEmpty())
                    {
                        LOG.W(TAG, "extra: add CaptureMode to Menu " + hideModeName);
                        updateHiddenCaptureList(hideModeName);
                    }
                }
                
                // setCaptureMode can still refuse, for example while a picture is being taken or a
                // recording runs; the result is not checked.
                if (candCaptureMode != null)
                {
                    setCaptureMode(candCaptureMode);
                }
            }
        });

        // Get last capture mode
        final String lastCaptureName = getSettings().getString("capture_mode");

        // Try to find capture mode by name
        CaptureMode candCaptureMode = m_DefaultCaptureMode;
        // The starting mode is chosen in a fixed order, each step able to replace the last: the
        // name saved under capture_mode (skipped in service mode), a photo or video mode required
        // by a MediaStore action, the initial-capture-mode extra, the hardware camera key, and
        // last the demoflow extra.
        if (!cameraActivity.isServiceMode() && lastCaptureName != null)
        {
            LOG.V(TAG, "initializeOverride() - Initial capture mode name is '", lastCaptureName, "'");
            List<CaptureMode> modeList  = captureModeList.getValue();
            if (modeList != null)
            {
                // Scanning from the end with a break returns the highest-index mode with the saved
                // name; an unknown name leaves null, which falls back to the default below.
                for (int i = modeList.size() - 1; i >= 0; i--)
                {
                    candCaptureMode = modeList.get(i);
                    if (candCaptureMode.getName().equals(lastCaptureName))
                        break;
                    candCaptureMode = null;
                }
            }

            // If candidate capture mode is null, use default capture mode
            if (candCaptureMode == null)
                candCaptureMode = m_DefaultCaptureMode;
        }

        final String action = cameraActivity.getIntent().getAction();

        // Handle MediaStore request
        if ((MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(action))
                && ((candCaptureMode != null && candCaptureMode.isPhotoModeSupported != null && 
                        !candCaptureMode.isPhotoModeSupported.getValue()) || (candCaptureMode != null && candCaptureMode.isPhotoModeSupported == null) ||
                            (candCaptureMode == null && !m_DefaultCaptureMode.isPhotoModeSupported.getValue())) )
        {
            // Reached for a still-image action when the candidate does not support photo mode or
            // has no such property, or when there is no candidate and the default lacks photo
            // support. selectPhotoCaptureMode prefers a MainPhotoCaptureMode, then any mode that
            // supports photo; if both fail, the default is used.
            LOG.W(TAG, "initializeOverride() - Start still image camera, select photo capture mode");
            candCaptureMode = selectPhotoCaptureMode();
            if (candCaptureMode == null)
            {
                LOG.W(TAG, "initializeOverride() - Use default capture mode");
                candCaptureMode = m_DefaultCaptureMode;
            }
        }
        if ((MediaStore.ACTION_VIDEO_CAPTURE.equals(action) || MediaStore.INTENT_ACTION_VIDEO_CAMERA.equals(action)) 
             && (( candCaptureMode != null && !candCaptureMode.isVideoModeSupported.getValue()) 
                 || (candCaptureMode == null && !m_DefaultCaptureMode.isVideoModeSupported.getValue())))
        {
            // The same rule for video actions: a candidate without video support is replaced by a
            // MainVideoCaptureMode, then any mode that supports video, then the default.
            LOG.W(TAG, "initializeOverride() - Start video camera, select video capture mode");
            candCaptureMode = selectVideoCaptureMode();
            if (candCaptureMode == null)
            {
                LOG.W(TAG, "initializeOverride() - Use default capture mode");
                candCaptureMode = m_DefaultCaptureMode;
            }
        }

        // The initial-capture-mode extra overrides the saved and MediaStore choices when it names
        // a visible mode.
        CaptureMode tempMode =getCommandCaptureMode(cameraActivity.getIntent().getStringExtra("initial-capture-mode"));
        if (tempMode !=null) candCaptureMode = tempMode;

        LOG.V(TAG,"initial-capture-mode extra:",cameraActivity.getIntent().getStringExtra("initial-capture-mode"));
        int keyCode = cameraActivity.getIntent().getIntExtra("keycode", 0);
        CameraHwKeyType cameraHwKeyType = getSettings().getProperty(CameraSettings.PROPERTY_CAMERA_HWKEY_CONTROLTYPE);
        LOG.W(TAG, "initializeOverride() - keycode:" + keyCode +" cameraHwKeyType:" + cameraHwKeyType);
        // The hardware camera key only replaces the candidate when it is not already the wanted
        // kind. MAINCAMERA keeps a main camera mode or a user mode built on one; other types keep
        // a front-camera mode or a user mode built on one; LASTCAMERA keeps the candidate. A null
        // lookup result also leaves the candidate as it is.
        if (keyCode == KeyEvent.KEYCODE_CAMERA && cameraHwKeyType != null) {
            tempMode = null;
                switch (cameraHwKeyType) {
                    case MAINCAMERA:
                        if (!isMainCameraCaptureMode(candCaptureMode))
                            tempMode = getMainCaptureMode();
                        break;
                    case LASTCAMERA:
                        break;
                    default:
                        if (!isSelfieMode(candCaptureMode))
                            tempMode = getSelfieMode();// default is selfie mode
                        break;
                };
            if (tempMode != null)
                candCaptureMode = tempMode;
        }
        
        // demoflow is checked last, so a valid demo name wins over every earlier choice.
        tempMode = getDemoFlowCaptureMode(cameraActivity.getIntent().getStringExtra("demoflow"));
        if (tempMode != null)
            candCaptureMode = tempMode;

        // Can change to selected capture mode
        if (candCaptureMode != m_DefaultCaptureMode)
        {
            // setupCaptureModeList already stored the default in captureMode, so
            // setCaptureMode(default) would stop at its same-mode check without entering it. For
            // that reason only other choices go through setCaptureMode, and the default is entered
            // directly below.
            LOG.V(TAG, "initializeOverride() - Initial capture mode is '", candCaptureMode, "'");
            setCaptureMode(candCaptureMode);
        }

        // Enter default capture mode
        else if (m_DefaultCaptureMode != null)
        {
            LOG.V(TAG, "initializeOverride() - Initial capture mode is '", m_DefaultCaptureMode, "'");
            // Entered with no previous mode and flag 1, the flag setCaptureMode also uses for a
            // normal enter; preview is not stopped or restarted here.
            m_DefaultCaptureMode.enter(null, 1);
        }
    }

    /**
     * && binds tighter than ||, so the result is true for a MainCameraCaptureMode, or for a
     * UserCaptureMode whose default mode is one; a null argument gives false because instanceof is
     * false for null.
     */
    private boolean isMainCameraCaptureMode(CaptureMode candCaptureMode)
    {
        return (candCaptureMode instanceof MainCameraCaptureMode || candCaptureMode instanceof UserCaptureMode
                && ((UserCaptureMode) candCaptureMode).getDefaultCaptureMode() instanceof MainCameraCaptureMode);
    }

    /**
     * Same shape as isMainCameraCaptureMode, but for the front camera: true for a
     * FrontCameraCaptureMode, or for a user mode built on one.
     */
    private boolean isSelfieMode(CaptureMode candCaptureMode)
    {
        return (candCaptureMode instanceof FrontCameraCaptureMode || candCaptureMode instanceof UserCaptureMode
                && ((UserCaptureMode) candCaptureMode).getDefaultCaptureMode() instanceof FrontCameraCaptureMode);
    }

    /**
     * Called when the state of specific capture mode is changed.
     * @param captureMode The capture mode of which the state is changed.
     * @param state The new capture mode state.
     */
    /*package*/final void onCaptureModeStateChanged(CaptureMode captureMode, CaptureMode.State state)
    {
        // Only the Releasing state is acted on. A releasing mode is removed by index, the saved ID
        // list is rewritten if it is user-defined, its handler is detached, and if it was current
        // the manager falls back to the previous mode or the default. Modes missing from the
        // visible list, such as hidden ones, are only logged.
        List<CaptureMode> capturemodeListValue = this.captureModeList.getValue();
        if (capturemodeListValue == null)
            return;

        // Find capture mode index
        int captureModeIndex = capturemodeListValue.indexOf(captureMode);
        if( captureModeIndex < 0 )
        {
            LOG.W(TAG, "onCaptureModeStateChanged() - Unexpected capture mode : " + captureMode);
            return;
        }

        // Check state
        if (state == CaptureMode.State.Releasing)
        {
            // Check default mode
            if (captureMode == m_DefaultCaptureMode)
            {
                // The default mode is the last fallback, so it stays in the list even when it
                // reports Releasing.
                LOG.E(TAG, "onCaptureModeStateChanged() - Default capture mode '" + captureMode + "' is releasing");
                return;
            }
            LOG.W(TAG, "onCaptureModeStateChanged() - Capture mode '" + captureMode + "' is releasing");

            // Remove from list
            capturemodeListValue.remove(captureModeIndex);
            // saveUserCaptureModes builds the IDs from the list, which no longer holds this mode,
            // so its ID drops out of settings.
            if (captureMode.isUserDefined())
                saveUserCaptureModes();
            captureMode.removeEventHandler(CaptureMode.EVENT_STATE_CHANGED, m_CaptureModeStateChangedHandler);

            // Change to previous capture mode
            if (this.captureMode.equals(captureMode))
            {
                CaptureMode changeToCaptureMode = (m_PreviousCaptureMode != null) ? m_PreviousCaptureMode : m_DefaultCaptureMode;
                LOG.W(TAG, "onCaptureModeStateChanged() - Change back to previous capture mode : " + changeToCaptureMode);
                setCaptureMode(changeToCaptureMode);
            }
            else if (m_PreviousCaptureMode == captureMode)
                m_PreviousCaptureMode = null;

            // Raise event
            raiseEvent(ICaptureModeManager.EVENT_CAPTURE_MODE_DELETED, new CaptureModeEventArgs(captureMode));
        }
    }

    /**
     * Resets the capture modes and settings to default (factory reset).
     */
    /*package*/final void resetToDefault()
    {
        // Change to default capture mode
        LOG.W(TAG, "resetToDefault() - Start");
        // Switches to the default first, so the custom settings below are reset while the default
        // is active. If the switch is refused, the reset still goes on.
        setCaptureMode(m_DefaultCaptureMode);

        // Reset custom settings
        List<CaptureMode> modeList  = captureModeList.getValue();
        if (modeList != null)
        {
            for (int i = modeList.size() - 1; i >= 0; i--)
            {
                // Only built-in modes get their settings reset; user modes keep their own
                // settings.
                if(!modeList.get(i).isUserDefined())
                {
                    CameraSettings customSettings = modeList.get(i).getCustomSettings();
                    if (customSettings != null)
                        customSettings.resetToDefault();
                }
            }
        }
        
        List<CaptureMode> hiddenCaptureList =getProperty(PROPERTY_HIDDEN_CAPTUREMODE_LIST);
        if (hiddenCaptureList != null)
        {
            for (int i = hiddenCaptureList.size() - 1; i >= 0; i--)
            {
                // Hidden built-in modes are reset too, since they return to the visible list right
                // after.
                if(!hiddenCaptureList.get(i).isUserDefined())
                {
                    CameraSettings customSettings = hiddenCaptureList.get(i).getCustomSettings();
                    if (customSettings != null)
                        customSettings.resetToDefault();
                }
            }
        }
        
        // An empty string, unlike the "empty" marker from saveCaptureModeListToPreference, makes
        // setupHiddenCaptureModeList merge every hidden mode back and then hide the default set
        // again.
        getSettings().set("pref_camera_capturemodelist_hide", "");
        // Reset default capture mode list
        setupHiddenCaptureModeList();
        LOG.W(TAG, "resetToDefault() - End");
    }

    /**
     * Saves user capture modes.
     */
    private void saveUserCaptureModes()
    {
        // Writes the IDs of user modes in captureModeList order, joined with ';'. For example,
        // modes with IDs a1b2 and 9xk0 give "a1b2;9xk0". With an empty table the key is removed;
        // with entries in the table but a null list, an empty string is written.
        if (m_UserCaptureModes.size() > 0)
        {
            // Get list
            List<CaptureMode> modeList  = captureModeList.getValue();

            // Build ID list
            StringBuilder userCaptureModeIdList = new StringBuilder();
            if (modeList != null)
            {
                for (int i = 0, count = modeList.size(); i < count; i++)
                {
                    CaptureMode mode = modeList.get(i);
                    if (mode instanceof UserCaptureMode)
                    {
                        UserCaptureMode userCaptureMode = (UserCaptureMode)mode;
                        if (userCaptureModeIdList.length() > 0)
                            userCaptureModeIdList.append(';');
                        userCaptureModeIdList.append(userCaptureMode.getId());
                    }
                }
            }
            else
            {
                LOG.E(TAG, "saveUserCaptureModes() - No capture mode list");
            }

            // Save
            getSettings().set("user_capture_mode_list", userCaptureModeIdList.toString());
        }
        else
            getSettings().remove("user_capture_mode_list");
    }

    /**
     * Selects photo capture mode.
     * @return The selected photo capture mode, returns null if cannot find one.
     */
    private CaptureMode selectPhotoCaptureMode()
    {
        // Both passes scan from the end and return at once, so the highest-index match wins. The
        // first pass looks for a MainPhotoCaptureMode; the second takes any mode whose photo
        // support is true.
        List<CaptureMode> modeList  = captureModeList.getValue();
        CaptureMode photoCaptureMode = null;
        if (modeList != null)
        {
            for (int i = modeList.size() - 1; i >= 0; i--)
            {
                photoCaptureMode = modeList.get(i);
                if (photoCaptureMode instanceof MainPhotoCaptureMode)
                    return photoCaptureMode;
            }
        }

        // Cannot find
        LOG.W(TAG, "selectPhotoCaptureMode() - Cannot find main camera video capture mode, select first capture mode which supports photo mode");
        for (int i = modeList.size() - 1; i >= 0; i--)
        {
            photoCaptureMode = modeList.get(i);
            if (photoCaptureMode.isPhotoModeSupported.getValue())
                return photoCaptureMode;
        }
        LOG.E(TAG, "selectPhotoCaptureMode() - Cannot find capture mode which supports photo mode");
        return null;
    }

    /**
     * Selects video capture mode.
     * @return The selected video capture mode, returns null if cannot find one.
     */
    private CaptureMode selectVideoCaptureMode()
    {
        // Mirrors selectPhotoCaptureMode: the highest-index MainVideoCaptureMode, else the
        // highest-index mode whose video support is true, else null.
        List<CaptureMode> modeList  = captureModeList.getValue();
        CaptureMode videoCaptureMode = null;
        if (modeList != null)
        {
            for (int i = modeList.size() - 1; i >= 0; i--)
            {
                videoCaptureMode = modeList.get(i);
                if (videoCaptureMode instanceof MainVideoCaptureMode)
                    return videoCaptureMode;
            }
        }

        // Cannot find
        LOG.W(TAG, "selectVideoCaptureMode() - Cannot find main camera video capture mode, select first capture mode which supports video mode");
        for (int i = modeList.size() - 1; i >= 0; i--)
        {
            videoCaptureMode = modeList.get(i);
            if (videoCaptureMode.isVideoModeSupported.getValue())
                return videoCaptureMode;
        }
        LOG.E(TAG, "selectVideoCaptureMode() - Cannot find capture mode which supports video mode");
        return null;
    }

    /**
     * Sets specific capture mode.
     * @param captureMode The capture mode to be set.
     * @return Whether the capture mode is set.
     */
    @Override
    public boolean setCaptureMode(CaptureMode captureMode)
    {
        // Check capture mode
        if (captureMode == null)
        {
            // A null mode is refused before the thread check, with no state change.
            Debugger.printArgumentNullLog("captureMode");
            return false;
        }

        // Cannot be called from background thread
        threadAccessCheck();

        // Check state
        if (!this.isRunningOrInitializing())
        {
            LOG.E(TAG, "setCaptureMode() - Component is not running");
            return false;
        }
        final HTCCamera cameraActivity = getCameraActivity();
        
        // Switching is refused while a picture is being taken or a video is recorded: only
        // Preparing and Ready pass this check and the next.
        switch( cameraActivity.takingPictureState.getValue() )
        {
            case Preparing:
            case Ready:
                break;
            default:
                LOG.E(TAG, "setCaptureMode() - Taking picture state is " + cameraActivity.takingPictureState);
                return false;
        }

        switch( cameraActivity.recordingState.getValue() )
        {
            case Preparing:
            case Ready:
                break;
            default:
                LOG.E(TAG, "setCaptureMode() - Recording state is " + cameraActivity.recordingState);
                return false;
        }

        LOG.W(TAG, "setCaptureMode('" + captureMode + "')");

        // Check it is current capture mode
        if (this.captureMode.equals(captureMode))
        {
            // Switching to the current mode returns true with no exit, enter, settings change,
            // save or events.
            LOG.V(TAG, "setCaptureMode() - Change to same capture mode");
            return true;
        }

        // Check capture mode list
        List<CaptureMode> capturemodeListValue = this.captureModeList.getValue();
        if (capturemodeListValue == null)
        {
            LOG.E(TAG, "setCaptureMode() - No capture mode list");
            return false;
        }

        // Check available capture mode
        if (!capturemodeListValue.contains(captureMode))
        {
            // Hidden modes are not in this list, so they cannot be entered until they are shown
            // again.
            LOG.E(TAG, "setCaptureMode() - Unavailable capture mode");
            return false;
        }

        // Check supported
        if (!captureMode.isSupported.getValue())
        {
            LOG.E(TAG, "setCaptureMode() - Capture mode is not supported");
            return false;
        }

        // Check preview
        boolean isPreviewStarted = (cameraActivity.isPreviewStarting.getValue() || cameraActivity.isPreviewStarted.getValue());
        // Preview is stopped around the exit and enter and started again afterwards, whether or
        // not the enter succeeds, if it was starting or running.
        if (isPreviewStarted)
            cameraActivity.stopPreview();

        // Exit current capture mode
        CaptureMode currentCaptureMode = this.captureMode.getValue();
        // EVENT_CAPTURE_MODE_CHANGING goes out before the old mode exits; the current mode in it
        // may be null.
        raiseEvent(ICaptureModeManager.EVENT_CAPTURE_MODE_CHANGING, new CaptureModeChangeEventArgs(currentCaptureMode, captureMode, true));

        // Exit flags: 3 when the new capture mode uses 3D preview rendering, otherwise 1
        int captureModeChangeFlag = 1;
        if (captureMode.use3DPreviewRendering.getValue())
            captureModeChangeFlag = 3;
        
        if (currentCaptureMode != null)
        {
            LOG.W(TAG, "setCaptureMode() - Exit capture mode '" + currentCaptureMode + "' with flags " + captureModeChangeFlag);
            // The outgoing mode is told which mode replaces it.
            currentCaptureMode.exit(captureMode, captureModeChangeFlag);
        }

        // Update settings
        CameraSettings customSettings = captureMode.getCustomSettings();
        if (this.m_SettingsManager != null)
        {
            if (customSettings != null)
            {
                // A mode with custom settings gets a new handle from the settings manager before
                // the old one is closed. A mode without custom settings only closes the held
                // handle, and the value returned by close is stored back into m_SettingsHandle.
                CloseableHandle oldHandle = m_SettingsHandle;
                m_SettingsHandle = this.m_SettingsManager.setSettings(customSettings, 1);
                CloseableHandle.close(oldHandle);
            }
            else
                m_SettingsHandle = CloseableHandle.close(m_SettingsHandle, 1);
        }

        // Enter capture mode
        LOG.W(TAG, "setCaptureMode() - Enter capture mode '" + captureMode + "'");
        // If the new mode fails to enter, the old mode is entered again with no previous mode and
        // flag 0. A RuntimeException is thrown if that fails too, or if there was no old mode,
        // rather than leave the camera with no mode entered.
        if (!captureMode.enter(currentCaptureMode, 1))
        {
            LOG.E(TAG, "setCaptureMode() - Fail to enter capture mode, re-enter previous capture mode");

            // Re-enter previous capture mode
            if (currentCaptureMode != null)
            {
                if (!currentCaptureMode.enter(null, 0))
                {
                    // Fail to re-enter previous
                    LOG.E(TAG, "setCaptureMode() - Fail to re-enter previous capture mode");
                    throw new RuntimeException("Fail to re-enter previous capture mode");
                }
            }

            // No previous capture mode
            else
            {
                LOG.E(TAG, "setCaptureMode() - No previous capture mode");
                throw new RuntimeException("No previous capture mode");
            }

            // Restart preview
            if (isPreviewStarted)
                cameraActivity.startPreview(null);

            // Notify fail to changed
            raiseEvent(ICaptureModeManager.EVENT_CAPTURE_MODE_CHANGED, new CaptureModeChangeEventArgs(currentCaptureMode, captureMode, true, false));
            // On failure captureMode, m_PreviousCaptureMode and the saved capture_mode are
            // unchanged, and EVENT_CAPTURE_MODE_CHANGED is still raised with an extra false
            // argument.
            return false;
        }
        // Restart preview
        if (isPreviewStarted)
        {
            LOG.W(TAG, "setCaptureMode() - Restart preview");
            cameraActivity.startPreview(null);
        }

        // Save mode to settings
        if (!cameraActivity.isServiceMode())
            getSettings().set("capture_mode", captureMode.getName());

        // Update to current
        m_PreviousCaptureMode = currentCaptureMode;
        // The previous mode is stored before captureMode changes, and EVENT_CAPTURE_MODE_CHANGED
        // is raised only after both are set, so listeners see the new state. The capture_mode
        // value saved above is what initializeOverride reads on the next start, except in service
        // mode.
        this.captureMode.setValue(propertyOwnerKey, captureMode);

        // Raise event
        raiseEvent(ICaptureModeManager.EVENT_CAPTURE_MODE_CHANGED, new CaptureModeChangeEventArgs(currentCaptureMode, captureMode, true));
        return true;
    }

    /**
     * Setup capture mode list.
     */
    private void setupCaptureModeList()
    {
        final HTCCamera cameraActivity = getCameraActivity();

        // Create main capture mode
        final CameraStartMode startMode = cameraActivity.getStartMode();
        // The default mode depends on the start mode and the cameras present. Photo plus video
        // with a main camera gives MainCameraCaptureMode; photo only gives MainPhotoCaptureMode;
        // video only gives MainVideoCaptureMode; with no main camera a front camera gives
        // FrontCameraCaptureMode. If neither photo nor video is supported, it throws.
        if (startMode.supportsPhotoMode)
        {
            if (CameraType.Main.isSupported)
            {
                if (startMode.supportsVideoMode)
                    m_DefaultCaptureMode = new MainCameraCaptureMode(cameraActivity);
                else
                    m_DefaultCaptureMode = new MainPhotoCaptureMode(cameraActivity);
            }
            else if (CameraType.Front.isSupported)
                m_DefaultCaptureMode = new FrontCameraCaptureMode(cameraActivity);
            else
                LOG.E(TAG, "setupCaptureModeList() - No camera in this device");
        }
        else if (startMode.supportsVideoMode)
        {
            if (CameraType.Main.isSupported)
                m_DefaultCaptureMode = new MainVideoCaptureMode(cameraActivity);
            else if (CameraType.Front.isSupported)
                m_DefaultCaptureMode = new FrontCameraCaptureMode(cameraActivity);
            else
                LOG.E(TAG, "setupCaptureModeList() - No camera in this device");
        }
        else
        {
            throw new RuntimeException("Neither photo nor video modes are supported");
        }
        // With no camera the activity is finished, and the list, the captureMode value and the
        // hidden list stay unset.
        if (m_DefaultCaptureMode == null)
        {
            LOG.E(TAG, "setupCaptureModeList() - No camera in this device self-finish");
            cameraActivity.finish();
        }
        else
        {
            // Set default capture mode
            captureMode.setValue(propertyOwnerKey, m_DefaultCaptureMode);

            // Add to list first
            List<CaptureMode> modeList  = new ArrayList<CaptureMode>();
            // The default goes into the list first; the checks below skip adding a second mode of
            // its class.
            modeList.add(m_DefaultCaptureMode);

            // Create main camera capture mode
            if (CameraType.Main.isSupported)
            {
                if (startMode.supportsPhotoMode)
                {
                    // A main-camera or main-photo default already covers the photo slot, so only a
                    // front-camera default leads to a main mode being added here.
                    if ((m_DefaultCaptureMode instanceof MainCameraCaptureMode) || (m_DefaultCaptureMode instanceof MainPhotoCaptureMode)) {
                    // Do nothing
                    } else { 
                        if (startMode.supportsVideoMode )
                            modeList.add(new MainCameraCaptureMode(cameraActivity));
                        else
                            modeList.add(new MainPhotoCaptureMode(cameraActivity));
                    }
                }

                // In video-only starts a MainVideoCaptureMode is added unless the default already
                // is one.
                if (startMode.supportsVideoMode && !startMode.supportsPhotoMode && !(m_DefaultCaptureMode instanceof MainVideoCaptureMode))
                    modeList.add(new MainVideoCaptureMode(cameraActivity));

                // Create ZOE capture mode
                if ((!cameraActivity.isServiceMode() && FeatureConfig.canEnableZoe()))
                    modeList.add(new ZoeCaptureMode(cameraActivity));
            }

            // Create front-camera capture mode
            if (CameraType.Front.isSupported)
            {
                // A front-camera default already covers this slot.
                if ((m_DefaultCaptureMode instanceof FrontCameraCaptureMode))
                {
                    // Do nothing
                }
                else
                    modeList.add(new FrontCameraCaptureMode(cameraActivity));
            }

            // Create split capture mode
        if (!cameraActivity.isServiceMode() && !startMode.equals(CameraStartMode.MmsVideo))
        {
            // Create dual capture mode
            final boolean isDualCameraCaptureModeSupported = CameraType.Main.isSupported && CameraType.Front.isSupported;
            // Split and human-joint modes are skipped in service mode and for MMS video starts;
            // the split mode needs only its feature flag, while human joint also needs both a main
            // and a front camera.
            if (FeatureConfig.isSplitCaptureModeSupported())
                {
                modeList.add(new SplitCaptureMode(cameraActivity));
                }

                // Create human joint capture mode
                if (isDualCameraCaptureModeSupported && FeatureConfig.canEnableHumanJoint())
                    modeList.add(new HumanJointCaptureMode(cameraActivity));
                

            }

            // Create PhotoBooth capture mode.
            if (!cameraActivity.isServiceMode() &&
                    FeatureConfig.isPhotoBoothSupported())
                modeList.add(new PhotoBoothCaptureMode(cameraActivity));

            // Add Panorama capture mode
            if (!cameraActivity.isServiceMode() && (FeatureConfig.supportPanoramaPlus() ||
                    (FeatureConfig.isPanoramaSupported())))
                modeList.add(new PanoramaCaptureMode(cameraActivity));

            // Add UFocus capture mode
            if (!cameraActivity.isServiceMode() &&
            		FeatureConfig.isUFocusCaptureModeSupported())
                modeList.add(new UFocusCaptureMode(cameraActivity));
            
            // Add Raw photo capture mode
            if (!cameraActivity.isServiceMode() && FeatureConfig.isRawPhotoSupported())
                modeList.add(new RawPhotoCaptureMode(cameraActivity));

            // ChinaSense, add Shopping scanner mode.
            if (!cameraActivity.isServiceMode() && FeatureConfig.isSupportChinaSenseFeature()
            		&& FeatureConfig.isSupportChinaSenseFeatureTypeB() 
            		&& FeatureConfig.isSupportShoppingCaptureMode())
                modeList.add(new ShoppingCaptureMode(cameraActivity));
            
            // Sort capture modes
            sortCaptureModeList(modeList);

        // Create user capture modes from settings
        final String userCaptureModeIdList = getSettings().getString("user_capture_mode_list", null);
        // User modes are appended after the sort, in their saved order, which is also where the
        // comparator would put them since user modes sort last.
        if (userCaptureModeIdList != null)
        {
            final String[] userCaptureModeIds = userCaptureModeIdList.split(";");
            for (int i = 0; i < userCaptureModeIds.length; i++)
            {
                // Check ID
                final String userCaptureModeId = userCaptureModeIds[i];
                // Empty entries, as in "a1b2;;9xk0", are skipped, and an ID already in the table
                // is not loaded twice.
                if (userCaptureModeId == null || userCaptureModeId.length() <= 0)
                    continue;

                // Check existing
                if (m_UserCaptureModes.containsKey(userCaptureModeId))
                    continue;

                // Create user capture mode
                UserCaptureMode userCaptureMode = new UserCaptureMode(cameraActivity, userCaptureModeId, null);
                LOG.V(TAG, "setupCaptureModeList() - Load user capture mode '", userCaptureMode.getDisplayName(), "' with ID '", userCaptureModeId, "'");

                // Check photo/video support
                if (userCaptureMode.isPhotoModeSupported.equals(startMode.supportsPhotoMode) || userCaptureMode.isVideoModeSupported.equals(startMode.supportsVideoMode))
                {
                    // A user mode is put in both the table and the list only when the photo/video
                    // check passes. A rejected one is in neither, so the next saveUserCaptureModes
                    // drops its ID from settings.
                    m_UserCaptureModes.put(userCaptureModeId, userCaptureMode);
                    modeList.add(userCaptureMode);
                }
                else
                    LOG.W(TAG, "setupCaptureModeList() - Photo/video mode supports are different, ignore this user capture mode");
            }
        }

            // Monitor state
            for (int i = modeList.size() - 1; i >= 0; i--)
                modeList.get(i).addEventHandler(CaptureMode.EVENT_STATE_CHANGED, m_CaptureModeStateChangedHandler);

            // Set back to property
            captureModeList.setValue(propertyOwnerKey, modeList);
            // The hidden list is split off last, after every mode got the state handler, so hidden
            // modes carry the handler too.
            setupHiddenCaptureModeList();
        }
    }

    /**
     * Splits captureModeList into visible and hidden parts. The first call creates the empty
     * hidden-list property; later calls, from resetToDefault, first merge all hidden modes back
     * and re-sort. It then hides each built-in mode named in pref_camera_capturemodelist_hide, by
     * name or display name, or, when that preference is missing or empty, the default set of Zoe,
     * split, dual, UFocus, photo-booth and human-joint modes. It edits both lists in place without
     * setting the properties again.
     */
    private void setupHiddenCaptureModeList() {
        List<CaptureMode> modeList  = captureModeList.getValue();                                       
        List<CaptureMode> hiddenCaptureList =getProperty(PROPERTY_HIDDEN_CAPTUREMODE_LIST); 
        if (hiddenCaptureList == null)
        {
            hiddenCaptureList = new ArrayList<CaptureMode>();    
            setReadOnlyProperty(PROPERTY_HIDDEN_CAPTUREMODE_LIST, hiddenCaptureList);
        }
        else
        {
            // Merging back and re-sorting gives every mode its sorted place before the hiding
            // rules run again.
            modeList.addAll(hiddenCaptureList);
            hiddenCaptureList.clear();
            sortCaptureModeList(modeList);
        }
        // Get all capture modes which are allowed to hide by preference
        final String hiddenCaptureModeList = getSettings().getString("pref_camera_capturemodelist_hide", null);
        if (hiddenCaptureModeList != null && !hiddenCaptureModeList.isEmpty())
        {
            // Retrieve all hidden capture modes from preference
            final String[] arrayHiddenCaptureList = hiddenCaptureModeList.split(";");
            // Each saved name hides at most one mode, found by scanning from the end; user modes
            // are never hidden this way, and the "empty" marker matches no mode unless one has
            // that exact name.
            for(int i = 0; i < arrayHiddenCaptureList.length; ++i){
                String captureModename = arrayHiddenCaptureList[i];
                for (int j = modeList.size() - 1; j >= 0; --j)
                {
                    CaptureMode captureMode = modeList.get(j);
                    if((captureMode.getDisplayName().equals(captureModename) || 
                            captureMode.getName().equals(captureModename)) && !captureMode.isUserDefined()){
                        hiddenCaptureList.add(captureMode);           
                        modeList.remove(j);
                        LOG.V(TAG, "setupHiddenCaptureModeList - parse hidden mode:"  + captureMode.getDisplayName() + "," + captureMode.getName());
                        break;
                    }
                }
            }
        }        
        else {
            // With no saved preference, the default hidden set is applied by class; every mode's
            // name is logged.
            for (int j = modeList.size() - 1; j >= 0; --j) {
                CaptureMode captureMode = modeList.get(j);
                if((captureMode instanceof ZoeCaptureMode) || (captureMode instanceof SplitCaptureMode)
                    || (captureMode instanceof DualCaptureMode) || (captureMode instanceof UFocusCaptureMode) 
                    || (captureMode instanceof PhotoBoothCaptureMode) || (captureMode instanceof HumanJointCaptureMode)){
                    hiddenCaptureList.add(captureMode);
                    modeList.remove(j);
                }
                LOG.V(TAG, "setupCaptureModelist - all mode:" + captureMode.getName());
            }
        }
    }

    /**
     * Joins the modes' internal names, not display names, with the delimiter: modes named A and B
     * with ';' give "A;B". An empty list writes "empty", so a later start does not treat it as a
     * missing preference and hide the default set again; a null list writes an empty string.
     */
    private void saveCaptureModeListToPreference(String Preference, List<CaptureMode> captureModeList, char delimiter){
        StringBuilder userCaptureModeIdList = new StringBuilder();
        if (captureModeList != null)
        {
            for (int i = 0, count = captureModeList.size(); i < count; i++)
            {
                CaptureMode mode = captureModeList.get(i);
                if (userCaptureModeIdList.length() > 0)
                    userCaptureModeIdList.append(delimiter);
                userCaptureModeIdList.append(mode.getName());
            }
            if (captureModeList.size() == 0)
            {
                userCaptureModeIdList.append("empty");
            }
        }
        else
        {
            LOG.E(TAG, "saveCaptureModes() - No capture mode list");
        }
        
        LOG.V(TAG, "saveCaptureModeListToPreference - " + Preference+ " to " + userCaptureModeIdList.toString());
        getSettings().set(Preference, userCaptureModeIdList.toString());
    }
    
    /**
     * Get new capture mode that was added to the capture mode list
     * @return new capture mode
     */
    /* package */final CaptureMode getNewCaptureMode(){
        // The newest capture mode is at the end of the list
        List<CaptureMode> modeList  = captureModeList.getValue();
        // Called right after createUserCaptureModeInternal(String) appended the new mode, so the
        // last item is that mode.
        return modeList.get(modeList.size()-1);
        
    }

    /**
     * Show toast to user that custom camera was updated.
     */
    /*package*/final void showCustomCameraSavedToast()
    {
        // The toast component is looked up once and cached; if none exists, nothing is shown.
        if (m_ToastManager == null)
        {
            m_ToastManager = getUIComponent(ToastComponent.class);
            if (m_ToastManager == null)
            {
                LOG.W(TAG, "createUserCaptureModeInternal() - No IToastManager component");
                return;
            }
        }
        m_ToastManager.showToast(R.string.custom_camera_saved);
    }

    /**
     * Puts built-in modes before user modes, then orders by index in DEFAULT_CAPTURE_MODE_ORDER; a
     * class not in the array ranks at its length, 8, after all listed ones. For example, Zoe (4)
     * against front camera (0) gives 4 - 0 = 4, so Zoe sorts after. Collections.sort is stable, so
     * user modes and unlisted classes keep their insertion order.
     */
    private void sortCaptureModeList(List<CaptureMode> modeList)
    {
        Collections.sort(modeList, new Comparator<CaptureMode>()
        {
            @Override
            public int compare(CaptureMode lhs, CaptureMode rhs)
            {
                // User capture mode is behind non-user capture mode
                if (lhs.isUserDefined())
                {
                    if (!rhs.isUserDefined())
                        return 1;
                }
                else if (rhs.isUserDefined())
                    return -1;

                // Use order in DEFAULT_CAPTURE_MODE_ORDER
                int lhsOrder = DEFAULT_CAPTURE_MODE_ORDER.length;
                int rhsOrder = DEFAULT_CAPTURE_MODE_ORDER.length;
                for (int i = DEFAULT_CAPTURE_MODE_ORDER.length - 1; i >= 0; i--)
                {
                    if (lhs.getClass() == DEFAULT_CAPTURE_MODE_ORDER[i])
                        lhsOrder = i;
                    else if (rhs.getClass() == DEFAULT_CAPTURE_MODE_ORDER[i])
                        rhsOrder = i;
                }

                // Return order sub
                return lhsOrder - rhsOrder;
            }
        });
    }
    
    /**
     * Un-hides a mode only if it is currently in the hidden list, by delegating to
     * updateHiddenCaptureList with its name. flag is not used.
     */
    @Override
    public boolean showHiddenCaptureMode(CaptureMode hiddenMode, int flag) {
        // Check if the mode is in list.
        // if the list is empty, don't add mode.
        List<CaptureMode> hiddenCaptureList =getProperty(PROPERTY_HIDDEN_CAPTUREMODE_LIST);
        // Membership is checked on the object itself; updateHiddenCaptureList then finds the mode
        // again by its internal name and moves it into the visible list.
        if (hiddenCaptureList == null || hiddenCaptureList.size() <= 0)
        {
            LOG.W(TAG, "showHiddenCaptureMode() - empty hiddenModeList to find:" + hiddenMode.getName());
            return false;
        }
        else
        {
            if (hiddenCaptureList.contains(hiddenMode)) 
            {
                updateHiddenCaptureList(hiddenMode.getName());
                return true;
            }
            else
            {
                LOG.W(TAG, "showHiddenCaptureMode() - no such mode:" + hiddenMode.getName());
            }
        }
        return false;
    }

    /**
     * Constant names are the accepted values of the demoflow intent extra, matched exactly by
     * valueOf in getDemoFlowCaptureMode; DEMO_UNKNOW stands for anything unrecognized and yields
     * no mode.
     */
    public enum DEMO_FLOW {
        DEMO_MAINCAMERA, DEMO_HUMAN_JOINT, DEMO_SPLIT_CAPTURE, DEMO_SELFIE,DEMO_PHOTOBOOTH, DEMO_UNKNOW
    }

}
