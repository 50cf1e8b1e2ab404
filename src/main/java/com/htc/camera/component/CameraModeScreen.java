/*
 * Shows a photo or video mode icon over the preview and keeps it rotated with the UI.
 * initializeOverride looks up the managers and icon views and registers four listeners. A mode
 * change shows the icon (CameraModeScreen$1), and a capture-mode-changing event suppresses that
 * (CameraModeScreen$2). Preview start hides the icons and lifts the suppression
 * (CameraModeScreen$3), and stopping hides the icon (CameraModeScreen$4). Those listeners read and
 * write the package-private fields directly.
 */
package com.htc.camera.component;

import android.view.View;
import android.widget.ImageView;

import com.htc.camera.CameraMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.rotate.UIRotation;

final class CameraModeScreen extends BaseUIComponent
{
    /**
     * Used only to register the changing handler; if it is null, the icon is never suppressed
     * during capture-mode changes.
     */
    private ICaptureModeManager m_CaptureModeManager;
    private IDualCameraController m_DualCameraController;
    IEffectManager m_EffectManager;
    ImageView m_InitialModeImageView;
    /**
     * True from the capture-mode-changing event until the next preview start; while it is set,
     * mode changes do not show the icon.
     */
    boolean m_IsChangingCaptureMode;
    ImageView m_ModeImageView;

    CameraModeScreen(HTCCamera cameraActivity)
    {
        super("Camera Mode Screen", false, cameraActivity, R.id.layout_camera_mode_screen);
    }

    @Override
    protected void initializeOverride()
    {
        super.initializeOverride();
        // Any of these lookups may return null, and each use checks for it.
        this.m_CaptureModeManager = getUIComponent(ICaptureModeManager.class);
        this.m_DualCameraController = getUIComponent(IDualCameraController.class);
        this.m_EffectManager = getUIComponent(IEffectManager.class);
        HTCCamera cameraActivity = getCameraActivity();
        this.m_InitialModeImageView = (ImageView)cameraActivity.findViewById(R.id.mode_icon_initial_mode);
        this.m_ModeImageView = (ImageView)cameraActivity.findViewById(R.id.mode_icon);
        cameraActivity.cameraMode.addChangedCallback(new CameraModeScreen$1(this));
        if (this.m_CaptureModeManager != null)
        {
            this.m_CaptureModeManager.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_CHANGING, new CameraModeScreen$2(this));
        }
        cameraActivity.isPreviewStarted.addChangedCallback(new CameraModeScreen$3(this));
        cameraActivity.addEventHandler(HTCCamera.EVENT_STOPPING, new CameraModeScreen$4(this));
    }

    @Override
    protected void onEnteringFakeUIRotation(UIRotation fromRotation, UIRotation toRotation)
    {
        // Rotation is applied only while the icon is visible; a hidden icon gets the current
        // rotation when showModeIcon next runs.
        if ((this.m_ModeImageView != null) && (this.m_ModeImageView.getVisibility() == View.VISIBLE))
        {
            // During a fake rotation the icon is held at the source rotation's surface degrees,
            // and it moves to the target's degrees on exit.
            this.m_ModeImageView.setRotation((float)fromRotation.getSurfaceDegrees());
        }
    }

    @Override
    protected void onExitingFakeUIRotation(UIRotation fromRotation, UIRotation toRotation)
    {
        if ((this.m_ModeImageView != null) && (this.m_ModeImageView.getVisibility() == View.VISIBLE))
        {
            this.m_ModeImageView.setRotation((float)toRotation.getSurfaceDegrees());
        }
    }

    @Override
    protected void onUIRotationChanged(UIRotation oldRotation, UIRotation newRotation)
    {
        if ((this.m_ModeImageView != null) && (this.m_ModeImageView.getVisibility() == View.VISIBLE))
        {
            this.m_ModeImageView.setRotation(newRotation.getSurfaceDegrees());
        }
    }

    /**
     * Uses the component's current UI rotation, so a newly shown icon matches the screen.
     */
    final void showModeIcon(CameraMode cameraMode)
    {
        showModeIcon(getUIRotation(), cameraMode);
    }

    private void showModeIcon(UIRotation rotation, CameraMode cameraMode)
    {
        if (this.m_ModeImageView != null)
        {
            // Any mode other than Photo, not only Video, gets the video icon.
            this.m_ModeImageView.setBackgroundResource((cameraMode == CameraMode.Photo) ? R.drawable.image_mode_photo_icon : R.drawable.image_mode_video_icon);
            this.m_ModeImageView.setRotation(rotation.getSurfaceDegrees());
            // The parent container is shown, not the image itself, which matches the views the
            // listeners hide.
            showUI((View)this.m_ModeImageView.getParent(), true, false);
        }
    }
}
