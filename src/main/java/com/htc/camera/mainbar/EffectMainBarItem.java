/*
 * Drives the main bar button that opens the effect popup menu. The constructor looks up optional
 * components, builds the icon, computes the enabled state with updateItem, and then registers
 * property callbacks. Those callbacks rerun updateItem, and most of them also mark the cached menu
 * as stale through m_HasChange. A click rebuilds the cached entries only when they are stale,
 * marks the current effect as selected and shows the popup. Choosing an entry asks the effect
 * manager to switch to that effect's class.
 */
package com.htc.camera.mainbar;

import com.htc.camera.CameraMode;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.effect.AutoScene;
import com.htc.camera.CameraType;
import com.htc.camera.effect.NoneEffect;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.VideoSceneBase;
import com.htc.camera.menu.IconMenu;
import com.htc.camera.menu.IconMenuItem;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.splitcapture.ISplitPhotoController;
import com.htc.camera.zoe.IZoeController;

import java.util.ArrayList;
import java.util.List;

/**
 * Effect main bar item.
 */
public class EffectMainBarItem extends PopupIconMenuMainBarItem
{
    /**
     * Each component field below may be null when the component manager lacks it; the constructor
     * only logs that, and each later use tests for null first.
     */
    private ICaptureModeManager             m_CaptureModeManager;
    private IEffectManager                  m_EffectManager;
    private IZoeController                  m_ZoeController;
    private IDualCameraController           m_DualCameraController;
    private ISplitPhotoController           m_SplitPhotoController;
    private IExpandableMenuUI               m_ExpandableMenuUI;

    /**
     * Cached popup entries, refilled by updateAvailableEffectItems only while m_HasChange is set;
     * every entry added is an EffectIconMenuItem, which onMenuItemClicked relies on when it casts.
     */
    private List<IconMenuItem>              m_AllEffectMenuItems    = new ArrayList<IconMenuItem>();
    /**
     * Stale flag for the cached entries: it starts true so the first click builds the list, most
     * property callbacks set it, and a rebuild clears it before refilling.
     */
    boolean                                 m_HasChange             = true;

    /**
     * Creates a new instance of type <code>EffectMainBarItem</code>.
     * @param parent The parent.
     */
    public EffectMainBarItem(ExpandableMenuUI parent)
    {
        super(parent, 5, 0x1388);

        setTitle(R.string.title_effect);

        m_CaptureModeManager = this.cameraActivity.getComponentManager().getComponent(ICaptureModeManager.class);
        if (m_CaptureModeManager == null)
        {
            LOG.E(TAG, "EffectMainBarItem() - No capture mode manager");
        }

        m_EffectManager = this.cameraActivity.getComponentManager().getComponent(IEffectManager.class);
        if (m_EffectManager == null)
        {
            LOG.E(TAG, "EffectMainBarItem() - No effect manager");
        }

        m_ZoeController = this.cameraActivity.getComponentManager().getComponent(IZoeController.class);
        if (m_ZoeController == null)
        {
            LOG.E(TAG, "EffectMainBarItem() - No ZOE controller");
        }

        m_DualCameraController = this.cameraActivity.getComponentManager().getComponent(IDualCameraController.class);
        if (m_DualCameraController == null)
        {
            LOG.E(TAG, "EffectMainBarItem() - No Dual camera controller");
        }

        m_SplitPhotoController = this.cameraActivity.getComponentManager().getComponent(ISplitPhotoController.class);
        if (m_SplitPhotoController == null)
        {
            LOG.E(TAG, "EffectMainBarItem() - No Split photo controller");
        }

        m_ExpandableMenuUI = this.cameraActivity.getComponentManager().getComponent(IExpandableMenuUI.class);
        if (m_ExpandableMenuUI == null)
        {
            LOG.E(TAG, "EffectMainBarItem() - No Expandable menu UI");
        }

        iconDrawable = new EffectIconDrawable(this, m_Res);
        setIcon(iconDrawable);

        // The initial enabled state is computed once here; setupCallBacks afterwards recomputes it
        // whenever a watched property changes.
        updateItem();

        setupCallBacks();
    }

    protected boolean isDefaultValue()
    {
        // Counts as default when the current effect is a NoneEffect; without an effect manager it
        // reads the activity's own currentEffect property instead.
        return m_EffectManager != null ? m_EffectManager.currentEffect.getValue() instanceof NoneEffect
                : this.cameraActivity.currentEffect.getValue() instanceof NoneEffect;
    }

    protected void onItemClicked()
    {
        LOG.V(TAG, "onItemClicked() - Click");

        // Refills the cached list only if something marked it stale; otherwise the previous
        // entries and their selection marks are shown again.
        updateAvailableEffectItems();

        // The list is empty when there is no effect manager, when the capture mode supports
        // neither photo nor video, or when the effect list is null or empty; no popup appears
        // then.
        if (m_AllEffectMenuItems.size() > 0)
        {
            showPopupMenu(m_AllEffectMenuItems);
        }
        else
        {
            LOG.E(TAG, "onItemClicked() - No items");
        }
    }

    protected void onMenuItemClicked(IconMenu IconMenu, IconMenuItem originalItem, IconMenuItem currentItem, int popupItemPosition)
    {
        // The popup is filled from m_AllEffectMenuItems, whose entries are all built as
        // EffectIconMenuItem, so the cast matches them.
        EffectIconMenuItem effectItem = (EffectIconMenuItem) currentItem;
        EffectBase effect = effectItem.effect;
        String strEffectName = (effect == null) ? "null" : effect.getName();
        LOG.V(TAG, "onMenuItemClicked() - Effect: ", strEffectName);

        if (m_EffectManager != null && effect != null)
        {
            // The manager receives the effect's class rather than the instance; if that changes
            // currentEffect, the listener from setupCallBacks refreshes the enabled state and
            // marks the list stale, so the next popup shows the new selection.
            m_EffectManager.setCurrentEffect(effect.getClass());
        }
    }

    private void setupCallBacks()
    {
        // Each of these listeners reruns updateItem and marks the cached entries stale, because
        // mode, type or scene changes can alter both the enabled state and which effects belong in
        // the list.
        this.cameraActivity.cameraMode.addChangedCallback(new PropertyChangedListener<CameraMode>()
        {
            public void onPropertyChanged(Property<CameraMode> sender, PropertyChangedEventArgs<CameraMode> args)
            {
                updateItem();
                m_HasChange = true;
            }
        });
        this.cameraActivity.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>()
        {
            public void onPropertyChanged(Property<CameraType> sender, PropertyChangedEventArgs<CameraType> args)
            {
                updateItem();
                m_HasChange = true;
            }
        });
        this.cameraActivity.currentScene.addChangedCallback(new PropertyChangedListener<EffectBase>()
        {
            public void onPropertyChanged(Property<EffectBase> sender, PropertyChangedEventArgs<EffectBase> args)
            {
                updateItem();
                m_HasChange = true;
            }
        });

        // Listeners on effect-manager and capture-mode properties are registered only when those
        // components exist; when a component is missing, its changes are never observed.
        if (m_EffectManager != null)
        {
            m_EffectManager.currentVideoScene.addChangedCallback(new PropertyChangedListener<EffectBase>()
            {
                public void onPropertyChanged(Property<EffectBase> sender, PropertyChangedEventArgs<EffectBase> args)
                {
                    updateItem();
                    m_HasChange = true;
                }
            });
            m_EffectManager.currentEffect.addChangedCallback(new PropertyChangedListener<EffectBase>()
            {
                public void onPropertyChanged(Property<EffectBase> sender, PropertyChangedEventArgs<EffectBase> args)
                {
                    updateItem();
                    m_HasChange = true;
                }
            });
        }

        if (m_CaptureModeManager != null)
        {
            m_CaptureModeManager.captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>()
            {
                public void onPropertyChanged(Property<CaptureMode> sender, PropertyChangedEventArgs<CaptureMode> args)
                {
                    updateItem();
                    m_HasChange = true;
                }
            });
        }

        if (m_ZoeController != null)
        {
            // ZOE and dual camera changes only rerun updateItem; they leave m_HasChange untouched,
            // so the cached popup entries are not rebuilt on their account.
            m_ZoeController.isZoeActive.addChangedCallback(new PropertyChangedListener<Boolean>()
            {
                public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args)
                {
                    LOG.V(TAG, "onPropertyChanged() - isZoeActive:", args.newValue);
                    updateItem();
                }
            });
        }
        if (m_DualCameraController != null)
        {
            m_DualCameraController.isDualCameraEnabled.addChangedCallback(new PropertyChangedListener<Boolean>()
            {
                public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args)
                {
                    LOG.V(TAG, "onPropertyChanged() - isDualCameraEnabled:", args.newValue);
                    updateItem();
                }
            });
        }

    }

    /**
     * Enables the button only when filters apply to the current scene. In Photo mode with an
     * AutoScene current but ZOE active, isFilterEnabled goes true and then false, so the button is
     * disabled. Every mode other than Photo follows whether the current video scene is a
     * VideoSceneBase. Without an effect manager the flag stays false.
     */
    final void updateItem()
    {
        EffectBase currentScene = null;
        boolean isFilterEnabled = false;

        if (m_EffectManager != null)
        {
            if (this.cameraActivity.cameraMode.getValue() == CameraMode.Photo)
            {
                currentScene = m_EffectManager.currentScene.getValue();
                isFilterEnabled = currentScene instanceof AutoScene;

                // Effects are not available while ZOE or dual camera is active
                if ((m_ZoeController != null && m_ZoeController.isZoeActive.getValue())
                        || (m_DualCameraController != null && m_DualCameraController.isDualCameraEnabled.getValue()))
                {
                    isFilterEnabled = false;
                }
            }
            else
            {
                currentScene = m_EffectManager.currentVideoScene.getValue();
                isFilterEnabled = currentScene instanceof VideoSceneBase;
            }
        }
        else
        {
            LOG.E(TAG, "updateItem() - m_EffectManager is null");
        }

        setEnabled(isFilterEnabled);
        invalidate();
        // Falls back to a placeholder name so the log line never calls getName on a null scene.
        String sceneName = currentScene != null ? currentScene.getName() : "NULL";
        LOG.V(TAG, "updateItem() - isFilterEnabled = " + isFilterEnabled + " currentScene = " + sceneName);
    }

    /**
     * Does nothing unless m_HasChange is set, and clears the flag first. It empties
     * m_AllEffectMenuItems and refills it from the effect manager's effect list, filtered by what
     * the current capture mode supports. It then sets the selection, indicator and filter
     * visibility of each entry.
     */
    private void updateAvailableEffectItems()
    {
        if (m_HasChange)
        {
            m_HasChange = false;
            CaptureMode captureMode = null;
            if (m_CaptureModeManager != null)
            {
                captureMode = m_CaptureModeManager.captureMode.getValue();
            }

            LOG.V(TAG, "updateAvailableEffectItems() - Capture mode : ", captureMode);

            m_AllEffectMenuItems.clear();

            if (m_EffectManager != null)
            {
                List<EffectBase> effects = new ArrayList<EffectBase>();

                // A missing capture mode manager leaves captureMode null, which counts as
                // supporting both photo and video.
                boolean canAddPhotoEffects = captureMode == null || captureMode.isPhotoModeSupported.getValue();
                boolean canAddVideoEffects = captureMode == null || captureMode.isVideoModeSupported.getValue();
                // Photo support takes priority: the whole list is used, and the video branch runs
                // only when photo is unsupported. Example: a list of A, a VideoSceneBase B and C
                // yields A, B and C when photo is supported, but only A and C when just video is
                // supported.
                if (canAddPhotoEffects)
                {
                    List<EffectBase> effectList = m_EffectManager.effectList.getValue();
                    if (effectList != null)
                    {
                        effects.addAll(effectList);
                    }
                    LOG.V(TAG, "updateAvailableEffectItems() - Add photo effects, list size : ", effectList != null ? effectList.size() : 0);
                }

                else if (canAddVideoEffects)
                {
                    List<EffectBase> effectList = m_EffectManager.effectList.getValue();
                    if (effectList != null)
                    {
                        if (canAddVideoEffects)
                        {
                            for (EffectBase effect : effectList)
                            {
                                if (!(effect instanceof VideoSceneBase))
                                {
                                    effects.add(effect);
                                }
                            }
                        }
                        else
                        {
                            effects.addAll(effectList);
                        }
                    }
                    LOG.V(TAG, "updateAvailableEffectItems() - Add video effects, list size : ", effectList != null ? effectList.size() : 0);
                }

                // Each rebuild creates a fresh menu item, with its own icon drawable, for every
                // effect, so nothing from the previous entries carries over.
                for (EffectBase effect : effects)
                {
                    EffectIconMenuItem item = new EffectIconMenuItem(this.cameraActivity, effect);
                    m_AllEffectMenuItems.add(item);
                }

                // Selection is by identity: only the entry whose effect is the very object held in
                // currentEffect is marked selected.
                EffectBase currentEffect = m_EffectManager.currentEffect.getValue();

                for (IconMenuItem item : m_AllEffectMenuItems)
                {
                    EffectBase effect = ((EffectIconMenuItem) item).effect;
                    item.setSelected(effect == currentEffect);

                    // The indicator is hidden when the effect has the 0x20 capability bit, when
                    // split capture is active, or when the capture mode has a non-null default
                    // photo booth pattern; in every other case it is shown.
                    if ((effect.getCapabilities() & 0x20) != 0
                            || ((m_SplitPhotoController != null && m_SplitPhotoController.isSplitCaptureActive.getValue()) || (captureMode != null && !(captureMode.defaultPhotoBoothPattern.isNull()))))
                    {
                        item.setIndicatorVisibility(false);
                    }
                    else
                    {
                        item.setIndicatorVisibility(true);
                    }
                    item.setFilterVisibility(true);
                }
            }
            else
            {
                LOG.E(TAG, "updateAvailableEffectItems() - No effect manager");
            }
        }
    }
}
