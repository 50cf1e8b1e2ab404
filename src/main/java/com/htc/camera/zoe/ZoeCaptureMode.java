/*
 * Defines a capture mode that drives a Zoe controller component as the camera moves into and out
 * of it. Construction marks the mode as Zoe and not for video, and hooks a listener on the
 * activity's preview-started property; once preview starts, the listener checks Zoe support
 * through the camera controller and releases the mode if it is unsupported. onEnter and onExit
 * fetch the controller lazily from the component manager. They call its enter or exit only when
 * the other mode is not itself a Zoe mode, so moving between Zoe modes leaves the controller
 * untouched.
 */
package com.htc.camera.zoe;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.SupportState;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.effect.EffectContext;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

public final class ZoeCaptureMode extends CaptureMode
{
    /**
     * Stays null until the first successful lookup in linkToController and is reused after that.
     */
    private IZoeController                  m_ZoeController;

    public ZoeCaptureMode (final HTCCamera cameraActivity) {
        this(cameraActivity, null);
    }

    public ZoeCaptureMode (final HTCCamera cameraActivity, final String propertyOwnerKey) {
        super("Zoe Capture Mode", cameraActivity, propertyOwnerKey);
        initialize(cameraActivity);
    }

    /**
     * Used by clone; it repeats initialize so the copy sets its property values under the new
     * owner key and registers its own preview listener.
     */
    public ZoeCaptureMode (final ZoeCaptureMode copy, final String newPropertyOwnerKey) {
        super(copy, newPropertyOwnerKey);
        initialize(getCameraActivity());
    }

    /**
     * Returns false only when no camera controller exists yet, which keeps the preview listener
     * registered for a later try. In every other case it returns true, after calling release when
     * the support state is anything other than SUPPORT.
     */
    final boolean checkZoeSupportState () {
        CameraController cameraController = getCameraThread().getCameraController();
        SupportState zoeSupport = null;
        if(cameraController == null) {
            return false;
        }

        zoeSupport = cameraController.isZoeSupported();
        if (zoeSupport != SupportState.SUPPORT) {
            LOG.W(TAG, "checkZoeSupportState() - Support state : " + zoeSupport);
            // This mode is not supported, we won't use it.
            release();
        }

        return true;
    }

    @Override
    public ZoeCaptureMode clone(final String newPropertyOwnerKey) {
        return new ZoeCaptureMode(this, newPropertyOwnerKey);
    }

    @Override
    public String getDescription () {
        return getCameraActivity().getString(R.string.default_capture_mode_zoe_description);
    }

    @Override
    public String getDisplayName () {
        return getCameraActivity().getString(R.string.default_capture_mode_zoe);
    }

    @Override
    public int getImageResourceId (final ImageUsage usage) {
        // Any usage not listed below leaves the result at 0.
        int resourceId = 0;
        switch (usage) {
        case BANNER_BACKGROUND:
            resourceId = 2130837740;
            break;
        case BANNER_ICON:
            resourceId = 2130838088;
            break;
        case CAMERA_MENU:
        case CAROUSEL_MENU:
            resourceId = 2130837657;
            break;
        }
        return resourceId;
    }

    private void initialize (final HTCCamera cameraActivity) {
        isVideoModeSupported.setValue(propertyOwnerKey, false);
        isZoeMode.setValue(propertyOwnerKey, true);
        // onExit reads this property on the next mode, and a true value adds flag 4 to the exit
        // flags.
        needRestartPreviewAfterEntering.setValue(propertyOwnerKey, true);

        cameraActivity.isPreviewStarted.addChangedCallback(m_IsPreviewStartedChangedCallback);        
    }

    /**
     * After the first link this returns true at once. Otherwise it looks up the component and
     * calls initialize on it, which happens only on the first successful lookup. A missing
     * component makes both onEnter and onExit stop early.
     */
    private boolean linkToController () {
        if (m_ZoeController != null) {
            return true;
        }
        m_ZoeController = getCameraActivity().getComponentManager().getComponent(IZoeController.class);
        if (m_ZoeController == null) {
            LOG.E(TAG, "linkToController() - No IZoeController interface");
            return false;
        }
        m_ZoeController.initialize();

        return true;
    }

    @Override
    protected CameraSettings onCreateCustomSettings (final String cameraSettingsName) {
        String settingName = cameraSettingsName;
        // A null name falls back to the "zoe" settings name.
        if (settingName == null) {
            settingName = "zoe";
        }
        return new CameraSettings(getCameraActivity(), settingName);
    }

    @Override
    protected boolean onEnter (final CaptureMode lastMode, final int flags) {
        if (linkToController() == false) {
            return false;
        }

        // Entering from another Zoe mode, or while the controller already reports active, skips
        // the controller entirely and succeeds.
        boolean isZoeMode = false;
        if ((lastMode != null) && lastMode.isZoeMode.getValue()) {
            isZoeMode = true;
        }

        boolean result = true;
        if ((!isZoeMode) && (!m_ZoeController.isZoeActive.getValue())) {
            boolean isNeedRestartPreview = false;

            final HTCCamera cameraActivity = getCameraActivity();
            // Any camera other than the main one in photo mode needs a mode switch, and so a
            // preview restart.
            if (!cameraActivity.cameraType.equals(CameraType.Main) || !cameraActivity.cameraMode.equals(CameraMode.Photo)) {
                isNeedRestartPreview = true;
            }

            // Example: a front camera with flags 0 gives 3|4 = 7, a main photo camera with flags 0
            // keeps 3, and bit 1 set in flags also gives 7.
            int enterFlags = 3;
            // Flag 4 is added when the preview has to be restarted
            if (isNeedRestartPreview || (flags & 1) != 0) {
                enterFlags |= 4;
            }

            if (m_ZoeController.enter(enterFlags) == false) {
                LOG.E(TAG, "onEnter() - Fail to enter Zoe mode");
                return false;
            }

            // The switch runs after the controller has entered. If it fails, the controller is
            // exited with the same flags so it is not left active.
            if ((isNeedRestartPreview) && (!cameraActivity.switchMode(CameraType.Main, CameraMode.Photo, (flags & 1) == 0))) {
                LOG.E(TAG, "onEnter() - Fail to switch mode");
                m_ZoeController.exit(enterFlags);
                result = false;
            }
        }

        return result;
    }

    @Override
    protected void onExit (final CaptureMode nextMode, final int flags) {
        boolean isZoeMode = false;

        if (linkToController() == false) {
            return;
        }

        if ((nextMode != null) && nextMode.isZoeMode.getValue()) {
            isZoeMode = true;
        }

        // Only leaving for a non-Zoe or null mode exits the controller. Bit 1 of flags forces flag
        // 4; otherwise the next mode's restart property decides, so a null next mode exits with 0.
        if (!isZoeMode) {
            int exitFlags = 0;
            if ((flags & 1) != 0) {
                exitFlags |= 4;
            } else if (nextMode != null) {
                if (nextMode.needRestartPreviewAfterEntering.getValue()) {
                    exitFlags |= 4;
                }
            }

            m_ZoeController.exit(exitFlags);
        }
    }

    @Override
    protected void prepareEffectContext (final EffectContext effectContext) {
        effectContext.setFlags(10);
    }

    /**
     * Removes itself after the first preview start for which checkZoeSupportState returns true. A
     * start while no camera controller exists leaves it registered.
     */
    final PropertyChangedListener<Boolean> m_IsPreviewStartedChangedCallback = new PropertyChangedListener<Boolean>()
    {
        @Override
        public void onPropertyChanged (final Property<Boolean> sender, final PropertyChangedEventArgs<Boolean> e) {
            if (e.newValue && checkZoeSupportState()) {
                getCameraActivity().isPreviewStarted.removeChangedCallback(m_IsPreviewStartedChangedCallback);
            }
        }
    };
}
