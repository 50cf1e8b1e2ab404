/*
 * Registers manual capture as a selectable capture scene whose entry and exit drive the
 * ManualCaptureUI component, which is looked up lazily from the activity's component manager.
 * getCapabilities decides per camera whether the mode is offered by checking feature config, the
 * live camera controller, the manual scene mode and autofocus. It caches the answer separately for
 * main and front cameras. The menu icon and title come from resources, with language-specific
 * icons under the China Sense feature.
 */
package com.htc.camera.manualcapture;

import android.graphics.drawable.Drawable;

import com.htc.camera.CameraController;
import com.htc.camera.CameraType;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.ImageSettings;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.SceneMarker;
import com.htc.camera.imaging.ImageUtility;

public final class ManualCaptureScene extends EffectBase
                              implements SceneMarker {

    private ManualCaptureUI m_UI;

    private Integer m_MainCameraCapabilities;
    private Integer m_FrontCameraCapabilities;

    protected ManualCaptureScene(HTCCamera activity) {

        super("Manual-Capture", activity);
    }

    @Override
    protected void applyEffect(EffectBase previousEffect) {

        // Each call retries the lookup until the component is found, so applying the effect before
        // the component is registered only logs an error.
        if (linkToComponent()) {

            m_UI.enter(0);
        } else {

            LOG.E(TAG, "applyEffect() - Cannot link to component");
        }
    }

    @Override
    protected void cancelEffect(EffectBase nextEffect) {

        if (linkToComponent()) {

            m_UI.exit(0);
        } else {

            LOG.E(TAG, "cancelEffect() - Cannot link to component");
        }
    }

    @Override
    public int getCapabilities() {

        int capabilities = 0;

        HTCCamera activity = getCameraActivity();
        CameraType cameraType = activity.cameraType.getValue();
        // A cached result, including 0, skips all controller queries. A camera that is neither
        // main nor front is never cached and is recomputed on every call.
        if (cameraType.isMainCamera() &&
            m_MainCameraCapabilities != null) {

            capabilities = m_MainCameraCapabilities;
        } else if (cameraType.isFrontCamera() &&
                   m_FrontCameraCapabilities != null) {

            capabilities = m_FrontCameraCapabilities;
        } else {

            if (FeatureConfig.supportManualCapture()) {

                CameraController cameraController = activity.getCameraThread().getCameraController();
                if (cameraController == null) {

                    LOG.E(TAG, "getCapabilities() - Cannot get camera controller");
                    // Returns 0 without caching, so a later call can retry once the controller
                    // exists.
                    return capabilities;
                }

                // A controller still open on another camera type would answer for the wrong
                // camera, so 0 is returned uncached until the two types agree.
                if (cameraController.getCameraType() != cameraType) {

                    LOG.W(TAG, "getCapabilities() - Camera type is not sync");
                    return capabilities;
                }

                if (isManualSceneSupported(cameraController) &&
                    cameraController.hasAutoFocus()) {

                    // Flags are ORed onto the base value 80. A main camera yields 80 | 1 = 81, a
                    // front camera with same-features support yields 80 | 4 = 84, and any other
                    // camera yields 80.
                    capabilities = 80;
                    if (cameraType.isMainCamera()) {

                        capabilities |= 1;
                    }

                    if (FeatureConfig.supportSameFeaturesForAllCameras() &&
                        cameraType.isFrontCamera()) {

                        capabilities |= 4;
                    }
                }
            }

            // Cache the result per camera, including the unsupported case
            if (cameraType.isMainCamera()) {

                m_MainCameraCapabilities = capabilities;
            } else if (cameraType.isFrontCamera()) {

                m_FrontCameraCapabilities = capabilities;
            }
        }

        return capabilities;
    }

    @Override
    public int getDisabledImageSettings() {

        return (ImageSettings.SETTING_IMAGE_PROPERTIES |
                4 |
                0x20);
    }

    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage usage) {

        Drawable menuIcon = null;

        // Language-specific icons apply only to the expandable menu with China Sense enabled.
        // Every other usage or language falls back to the default icon.
        if (FeatureConfig.isSupportChinaSenseFeature() &&
            usage == ImageUtility.ImageUsage.EXPANDABLE_MENU) {

            switch (Util.getChinaSenseLanguage()) {

            case TraditionalChinese:

                menuIcon = getCameraActivity().getResources().getDrawable(R.drawable.cs_bottom_bar_manual_capture_mode_off);
                break;

            case SimplifiedChinese:

                menuIcon = getCameraActivity().getResources().getDrawable(R.drawable.cn_bottom_bar_manual_capture_mode_off);
                break;

            default:

                menuIcon = getCameraActivity().getResources().getDrawable(R.drawable.bottom_bar_manual_capture_mode_off);
                break;
            }
        } else {

            menuIcon = getCameraActivity().getResources().getDrawable(R.drawable.bottom_bar_manual_capture_mode_off);
        }

        return menuIcon;
    }

    @Override
    public int getTitleRes() {

        return R.string.settings_capture_mode_manual_capture;
    }

    private boolean isManualSceneSupported(CameraController cameraController) {

        // The query counts as required when the feature table has no entry. When it is not
        // required, the mode is treated as supported without asking the controller, even if the
        // controller is null.
        if (FeatureTable.current().getBoolean(FeatureTable.IS_QUERY_MANUAL_SCENE_NEEDED, true)) {

            if (cameraController == null ||
                !cameraController.getSupportedSceneModes().contains("manual")) {

                return false;
            }
        }

        return true;
    }

    private boolean linkToComponent() {

        // The component is kept after the first successful lookup. A failed lookup leaves the
        // field null, so the next call tries again.
        if (m_UI != null) {

            return true;
        }

        m_UI = getCameraActivity()
               .getComponentManager()
               .getComponent(ManualCaptureUI.class);
        return (m_UI != null);
    }
}
