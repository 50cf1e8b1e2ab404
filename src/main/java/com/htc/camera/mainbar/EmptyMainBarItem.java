/*
 * Provides a main-bar item that has no icon, does nothing when clicked and is always disabled, so
 * only its visibility changes. Its emptyItemId selects which rule decides that visibility. The
 * constructor looks up the capture mode, effect, raw photo and UFocus components and computes the
 * state once. It then registers listeners on camera mode, camera type, the video scene list,
 * capture mode, raw photo enablement and UFocus activity. Every listener simply reruns updateItem,
 * so visibility is recomputed from scratch on each change.
 */
package com.htc.camera.mainbar;

import com.htc.camera.CameraMode;
import com.htc.camera.LOG;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.panorama.PanoramaType;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rawphoto.IRawPhotoController;
import com.htc.camera.ufocus.IUFocusController;

import java.util.List;

public class EmptyMainBarItem extends MainBarItem {
    /**
     * Selects the visibility rule in updateItem: 0 and 1 have rules, and any other value leaves
     * the item hidden.
     */
    final private int emptyItemId;
    /**
     * Any of these components may be null if the component manager lacks it; the lookups below
     * only log an error, and every later use checks for null.
     */
    private ICaptureModeManager m_CaptureModeManager;
    private IEffectManager m_EffectManager;
    private IRawPhotoController m_RawPhotoController;
    private IUFocusController m_UFocusController;

    public EmptyMainBarItem(ExpandableMenuUI menuUi, int emptyItemId) {
        super(menuUi, 11);
        this.emptyItemId = emptyItemId;
        this.m_CaptureModeManager = this.cameraActivity.getComponentManager().getComponent(ICaptureModeManager.class);
        if (this.m_CaptureModeManager == null) {
            LOG.E(this.TAG, "EmptyMainBarItem() - No capture mode manager");
        }
        this.m_EffectManager = this.cameraActivity.getComponentManager().getComponent(IEffectManager.class);
        if (this.m_EffectManager == null) {
            LOG.E(this.TAG, "EmptyMainBarItem() - No effect manager");
        }
        this.m_RawPhotoController = this.cameraActivity.getComponentManager().getComponent(IRawPhotoController.class);
        if (this.m_RawPhotoController == null) {
            LOG.E(this.TAG, "EmptyMainBarItem() - No raw photo controller");
        }
        this.m_UFocusController = this.cameraActivity.getComponentManager().getComponent(IUFocusController.class);
        if (this.m_UFocusController == null) {
            LOG.E(this.TAG, "EmptyMainBarItem() - No UFocus controller");
        }
        this.iconDrawable = null;
        setIcon(this.iconDrawable);
        // Runs before the callbacks are registered, so the item has a correct visibility even if
        // no property changes afterwards.
        updateItem();
        setupCallBacks();
    }

    @Override
    protected void onItemClicked() {
    }

    private void setupCallBacks() {
        this.cameraActivity.cameraMode.addChangedCallback(new PropertyChangedListener<CameraMode>() {
            @Override
            public void onPropertyChanged(Property<CameraMode> property, PropertyChangedEventArgs<CameraMode> args) {
                EmptyMainBarItem.this.updateItem();
            }
        });
        this.cameraActivity.cameraType.addChangedCallback(new com.htc.camera.property.PropertyChangedListener() {
            @Override
            public void onPropertyChanged(Property property, PropertyChangedEventArgs args) {
                EmptyMainBarItem.this.updateItem();
            }
        });
        // Optional components are watched only when present, so a missing one never triggers an
        // update.
        if (this.m_EffectManager != null) {
            this.m_EffectManager.videosceneList.addChangedCallback(new PropertyChangedListener<List<EffectBase>>() {
                @Override
                public void onPropertyChanged(Property<List<EffectBase>> property, PropertyChangedEventArgs<List<EffectBase>> args) {
                    EmptyMainBarItem.this.updateItem();
                }
            });
        }
        if (this.m_CaptureModeManager != null) {
            this.m_CaptureModeManager.captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>() {
                @Override
                public void onPropertyChanged(Property<CaptureMode> property, PropertyChangedEventArgs<CaptureMode> args) {
                    EmptyMainBarItem.this.updateItem();
                }
            });
        }
        if (this.m_RawPhotoController != null) {
            this.m_RawPhotoController.addPropertyChangedCallback(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED, new com.htc.camera.base.PropertyChangedListener<Boolean>() {
                @Override
                public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
                    EmptyMainBarItem.this.updateItem();
                }
            });
        }
        if (this.m_UFocusController != null) {
            this.m_UFocusController.addPropertyChangedCallback(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE, new com.htc.camera.base.PropertyChangedListener<Boolean>() {
                @Override
                public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
                    EmptyMainBarItem.this.updateItem();
                }
            });
        }
    }

    final void updateItem() {
        List<EffectBase> videosceneList = null;
        boolean shouldVisible = false;
        // A null capture mode, from a missing manager or an unset value, counts as no panorama, no
        // photo booth, no UFocus type and no scene support.
        CaptureMode captureMode = this.m_CaptureModeManager != null ? this.m_CaptureModeManager.captureMode.getValue() : null;
        if (this.emptyItemId == 0) {
            // The effect manager is looked up again here rather than read from the field; its
            // scene list only matters for the third rule.
            IEffectManager manager = this.cameraActivity.getComponentManager().getComponent(IEffectManager.class);
            if (manager != null) {
                videosceneList = manager.videosceneList.getValue();
            }
            // Rule 0 shows the item for special capture modes: any panorama type, photo booth, a
            // UFocus type set on the mode, or UFocus currently active.
            if ((captureMode != null && captureMode.panoramaType.getValue() != PanoramaType.None) || (captureMode != null && captureMode.isPhotoBoothMode.getValue().booleanValue()) || ((captureMode != null && !captureMode.ufocusType.isNull()) || (this.m_UFocusController != null && this.m_UFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE).booleanValue()))) {
                shouldVisible = true;
            } else if (captureMode != null && ((captureMode.isPhotoSceneSupported.getValue().booleanValue() && !captureMode.isVideoSceneSupported.getValue().booleanValue()) || (!captureMode.isPhotoSceneSupported.getValue().booleanValue() && captureMode.isVideoSceneSupported.getValue().booleanValue()))) {
                shouldVisible = true;
            } else if (captureMode != null && captureMode.isVideoSceneSupported.getValue().booleanValue() && videosceneList != null && videosceneList.size() == 1) {
                shouldVisible = true;
            }
            // Raw photo being enabled forces visibility regardless of the rules above.
            if (this.m_RawPhotoController != null && this.m_RawPhotoController.getProperty(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED).booleanValue()) {
                shouldVisible = true;
            }
        } else if (this.emptyItemId == 1) {
            // Rule 1 shows the item only when the capture mode has a UFocus type or UFocus is
            // active; if both sources are missing it is hidden.
            shouldVisible = true;
            if ((captureMode == null || captureMode.ufocusType.isNull()) && (this.m_UFocusController == null || !this.m_UFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE).booleanValue())) {
                shouldVisible = false;
            }
        }
        // The item is disabled on every update, so it never becomes interactive whatever its
        // visibility.
        setEnabled(false);
        setVisibility(shouldVisible);
        invalidate();
    }

    @Override
    protected boolean isDefaultValue() {
        return true;
    }
}
