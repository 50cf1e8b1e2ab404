/*
 * Capture-mode effect that enters the dual-camera UI component when applied and exits it when
 * cancelled. The UI is looked up lazily on first use, and each failed lookup is only logged. Its
 * capabilities are non-zero only when a controller exists and reports dual-camera support. It uses
 * 3D preview rendering and asks for a preview restart after it is applied.
 */
package com.htc.camera.dualcamera;

import android.graphics.drawable.Drawable;

import com.htc.camera.CameraController;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.SceneMarker;
import com.htc.camera.imaging.ImageUtility;

/**
 * A dual-capture scene that links to DualCameraUI.
 */
public final class DualCameraScene extends EffectBase implements SceneMarker {
    /**
     * The cached UI component, set by linkToComponent and then reused.
     */
    private DualCameraUI m_UI;

    protected DualCameraScene() {
        super(null, null);
    }

    @Override
    protected void applyEffect(EffectBase prevEffect) {
        if (linkToComponent()) {
            m_UI.enter(0);
        } else {
            LOG.E(TAG, "applyEffect() - Cannot link to component");
        }
    }

    @Override
    protected void cancelEffect(EffectBase newEffect) {
        if (linkToComponent()) {
            int flags = 0;
            // The flag bit passed to exit is set only when the next effect also uses 3D preview
            // rendering; a null next effect leaves the flags at 0.
            if (newEffect != null && newEffect.use3DPreviewRendering()) {
                flags |= 65536;
            }

            m_UI.exit(flags);
        } else {
            LOG.E(TAG, "cancelEffect() - Cannot link to component");
        }
    }

    @Override
    public int getCapabilities() {
        int supportFeatures = 0;
        CameraController cameraController =
                getCameraActivity().getCameraThread().getCameraController();
        // If no controller is available yet, this returns 0, the same as when dual capture is
        // unsupported.
        if (cameraController != null && cameraController.isDualCameraSupported()) {
            supportFeatures = 117;
        } else {
            LOG.W(TAG, "Dual capture is not supported.");
        }
        return supportFeatures;
    }

    @Override
    public int getDisabledImageSettings() {
        return 0;
    }

    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage targetUsage) {
        return null;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_capture_mode_dual_capture;
    }

    @Override
    public boolean use3DPreviewRendering() {
        return true;
    }

    @Override
    public boolean willRestartPreviewAfterApplying() {
        return true;
    }

    /**
     * A null lookup is not cached, so the lookup runs again on the next call; a found component is
     * kept for later calls.
     */
    private boolean linkToComponent() {
        if (m_UI == null) {
            m_UI = getCameraActivity().getComponentManager().getComponent(DualCameraUI.class);
            return m_UI != null;
        }

        return true;
    }
}
