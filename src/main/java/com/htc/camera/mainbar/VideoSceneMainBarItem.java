/*
 * Implements a main-bar button for choosing the current video scene. Tapping it opens a popup
 * listing the effect manager's video scenes, and picking one makes it the current video scene. The
 * constructor looks up its components, sets the initial enabled and visible state with updateItem,
 * then registers listeners. These listeners keep the button icon, the popup's selection marks and
 * the visibility in step with camera mode, camera type, the current scene, the scene list and the
 * capture mode. Popup items are built lazily into m_iconMenuItems and cached, and they are rebuilt
 * only after a scene-list change clears the cache.
 */
package com.htc.camera.mainbar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraType;
import com.htc.camera.FeatureConfig;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.NormalVideoEffect;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.menu.IconMenu;
import com.htc.camera.menu.IconMenuItem;
import com.htc.camera.panorama.PanoramaType;
import com.htc.camera.photopattern.IPhotoBoothController;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.util.ArrayList;
import java.util.List;

public class VideoSceneMainBarItem extends PopupIconMenuMainBarItem
{
    /**
     * Cache of popup items. An empty list means they still need building, because
     * setUPSupportScene fills it only when empty and the videosceneList listener empties it.
     */
    List<IconMenuItem> m_iconMenuItems;
    /**
     * Kept as a single instance so the same listener can be removed from the old capture mode's
     * isVideoModeSupported property and attached to the new one.
     */
    PropertyChangedListener<Boolean>   m_IsVideoModeSupportedPropertyChangedCallback;
    private ICaptureModeManager         m_CaptureModeManager;
    private IEffectManager              m_EffectManager;
    private IExpandableMenuUI           m_ExpandableMenuUI;
    private IPhotoBoothController       m_PhotoBoothController;

    /**
     * The button counts as default when the current video scene is a NormalVideoEffect; with no
     * effect manager it is reported as default.
     */
    @Override
    protected boolean isDefaultValue()
    {
        if (m_EffectManager != null)
        {
            return (m_EffectManager.currentVideoScene.getValue() instanceof NormalVideoEffect);
        }
        LOG.W(TAG, "isDefaultValue() - return true since m_EffectManager is null");
        return true;
    }

    @Override
    protected void onItemClicked()
    {
        // Builds the popup items first if the cache is empty, so the first tap already has a list
        // to show.
        setUPSupportScene();
        showPopupMenu(m_iconMenuItems);
    }

    @Override
    protected void onMenuItemClicked(IconMenu iconMenu, IconMenuItem item, IconMenuItem subItem, int which)
    {
        if (m_EffectManager != null)
        {
            // Scene items carry their EffectBase as the tag; when the tag is null the click does
            // nothing.
            EffectBase scene = (EffectBase)subItem.getTag();
            if (scene != null)
            {
                // Hands over the scene's class rather than the instance, so the effect manager
                // resolves which scene object becomes current.
                m_EffectManager.setCurrentVideoScene(scene.getClass());
            }
        }
    }

    /**
     * Returns at once when the cache already holds items. Otherwise it creates one item per scene
     * in videosceneList and marks as selected the one equal to the current scene, or the first
     * list entry when there is no current scene.
     */
    final void setUPSupportScene()
    {
        if (m_iconMenuItems.isEmpty())
        {
            if (m_EffectManager != null)
            {
                List<EffectBase> effectScenes = m_EffectManager.videosceneList.getValue();
                EffectBase effect           = null;

                if (m_EffectManager.currentVideoScene.getValue() != null)
                {
                    effect = m_EffectManager.currentVideoScene.getValue();
                }
                else
                {
                    effect = effectScenes.get(0);
                }

                for (int i = 0; i < effectScenes.size(); i++)
                {
                    EffectBase scene = effectScenes.get(i);
                    VideoPopUpIconDrawable iconDrawable = new VideoPopUpIconDrawable(m_Res);
                    iconDrawable.setScene(scene);
                    IconMenuItem iconMenuItem = new IconMenuItem(cameraActivity, iconDrawable, scene.getTitleRes());
                    iconMenuItem.setTag(scene);
                    // The tag is the scene itself, so this is an EffectBase equality check against
                    // the chosen scene.
                    if (effect.equals(iconMenuItem.getTag()))
                    {
                        iconMenuItem.setSelected(true);
                    }
                    m_iconMenuItems.add(iconMenuItem);
                }

                // With an empty scene list, adds one selected item for the chosen scene so the
                // popup is not empty; this item gets no tag.
                if (m_iconMenuItems.isEmpty())
                {
                    VideoPopUpIconDrawable iconDrawable = new VideoPopUpIconDrawable(m_Res);
                    IconMenuItem iconMenuItem = new IconMenuItem(cameraActivity, iconDrawable, effect.getTitleRes());
                    iconMenuItem.setSelected(true);
                    m_iconMenuItems.add(iconMenuItem);
                }
            }
            else
            {
                LOG.E(TAG, "setUPSupportScene - no Effect Manager");
            }
        }
    }

    public VideoSceneMainBarItem(ExpandableMenuUI expandableMenuUI)
    {
        super(expandableMenuUI, 8);

        setTitle(R.string.talkback_expandable_menu_videoscene);
        // Starts with the resource bitmap picked in VideoSceneIconDrawable; the currentVideoScene
        // listener later swaps in the scene's own icon.
        iconDrawable = new VideoSceneIconDrawable(m_Res);
        setIcon(iconDrawable);
        m_iconMenuItems = new ArrayList<IconMenuItem>();

        // Each component may be missing and is only logged here. Later code checks m_EffectManager
        // before each use.
        m_CaptureModeManager = cameraActivity.getComponentManager().getComponent(ICaptureModeManager.class);
        if (m_CaptureModeManager == null)
        {
            LOG.E(TAG, "SceneMainBarItem() - No capture mode manager");
        }

        m_EffectManager = cameraActivity.getComponentManager().getComponent(IEffectManager.class);
        if (m_EffectManager == null)
        {
            LOG.E(TAG, "SceneMainBarItem() - No effect manager");
        }

        m_ExpandableMenuUI = cameraActivity.getComponentManager().getComponent(IExpandableMenuUI.class);
        if (m_ExpandableMenuUI == null)
        {
            LOG.E(TAG, "SceneMainBarItem() - No Expandable menu UI");
        }

        m_PhotoBoothController = cameraActivity.getComponentManager().getComponent(IPhotoBoothController.class);
        if (m_PhotoBoothController == null)
        {
            LOG.E(TAG, "SceneMainBarItem() - No IPhotoBoothController");
        }

        // Sets the initial enabled and visible state before any listener exists, so the button is
        // correct even if no property changes afterwards.
        updateItem(cameraActivity.cameraMode.getValue(), cameraActivity.cameraType.getValue());
        setupCallBacks();
    }

    private void setupCallBacks()
    {
        // CameraMode
        cameraActivity.cameraMode.addChangedCallback(new PropertyChangedListener()
        {
            @Override
            public void onPropertyChanged(@SuppressWarnings("rawtypes") Property property, PropertyChangedEventArgs args)
            {
                // A camera mode change pairs the new mode with the current camera type; the
                // cameraType listener below does the reverse.
                updateItem((CameraMode)property.getValue(), cameraActivity.cameraType.getValue());
            }
        });

        // CameraType
        cameraActivity.cameraType.addChangedCallback(new PropertyChangedListener()
        {
            @Override
            public void onPropertyChanged(@SuppressWarnings("rawtypes") Property property, PropertyChangedEventArgs args)
            {
                updateItem(cameraActivity.cameraMode.getValue(), (CameraType)property.getValue());
            }
        });

        if (m_EffectManager != null)
        {
            // currentVideoScene
            m_EffectManager.currentVideoScene.addChangedCallback(new PropertyChangedListener<EffectBase>()
            {
                @Override
                public void onPropertyChanged(Property<EffectBase> property, PropertyChangedEventArgs<EffectBase> args)
                {
                    if (cameraActivity.cameraMode.getValue() == CameraMode.Video || cameraActivity.cameraMode.getValue() == CameraMode.Photo)
                    {
                        invalidate();
                    }

                    if (m_iconMenuItems != null)
                    {
                        // Marks the item whose tag equals the new scene as selected and clears the
                        // mark on every other item, so the popup reflects changes made elsewhere.
                        for (int i = m_iconMenuItems.size() - 1; i >= 0; i--)
                        {
                            m_iconMenuItems.get(i).setSelected(m_iconMenuItems.get(i).getTag().equals(property.getValue()));
                        }
                    }
                    ((VideoSceneIconDrawable)iconDrawable).setScene(property.getValue());
                    // The main-bar icon is redrawn after its bitmap changes, whatever the camera
                    // mode.
                    invalidate();
                }
            });

            // videosceneList
            m_EffectManager.videosceneList.addChangedCallback(new PropertyChangedListener<List<EffectBase>>()
            {
                @Override
                public void onPropertyChanged(Property<List<EffectBase>> property, PropertyChangedEventArgs<List<EffectBase>> args)
                {
                    // The clear must come first, because setUPSupportScene only builds when the
                    // cache is empty.
                    m_iconMenuItems.clear();
                    setUPSupportScene();
                    // Visibility in Photo mode depends on the list size, so it is recomputed after
                    // the list changes.
                    updateItem(cameraActivity.cameraMode.getValue(), cameraActivity.cameraType.getValue());
                }
            });
        }

        // CaptureMode
        if (m_CaptureModeManager != null)
        {
            m_IsVideoModeSupportedPropertyChangedCallback = new PropertyChangedListener<Boolean>()
            {
                @Override
                public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args)
                {
                    updateItem(cameraActivity.cameraMode.getValue(), cameraActivity.cameraType.getValue());
                }
            };

            m_CaptureModeManager.captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>()
            {
                @Override
                public void onPropertyChanged(final Property<CaptureMode> property,
                                              PropertyChangedEventArgs<CaptureMode> args)
                {
                    // oldValue can be null on the first change; detaching from the old capture
                    // mode stops it from triggering updates for this button.
                    if (args.oldValue != null)
                    {
                        args.oldValue.isVideoModeSupported.removeChangedCallback(m_IsVideoModeSupportedPropertyChangedCallback);
                    }
                    // Follows the new capture mode's video-support flag so later flips of that
                    // flag also call updateItem.
                    args.newValue.isVideoModeSupported.addChangedCallback(m_IsVideoModeSupportedPropertyChangedCallback);
                    updateItem(cameraActivity.cameraMode.getValue(), cameraActivity.cameraType.getValue());
                }
            });
            // Attaches to the capture mode current at setup, since the captureMode listener only
            // handles later changes.
            m_CaptureModeManager.captureMode.getValue().isVideoModeSupported.addChangedCallback(m_IsVideoModeSupportedPropertyChangedCallback);
        }
    }

    /**
     * In Photo mode the button is enabled, and its visibility depends on the capture mode and the
     * scene count. For example, when both flags are true, a list of 3 scenes shows it and a list
     * of 1 hides it. In any other mode it is always shown, but disabled when the activity started
     * in service mode. Photo booth and panorama capture modes then hide it in every mode.
     */
    final void updateItem(CameraMode mode, CameraType type)
    {
        boolean enable = false;
        boolean show = false;

        if (mode == CameraMode.Photo)
        {
            List<EffectBase> supportedEffectList = (m_EffectManager != null) ? m_EffectManager.videosceneList.getValue() : null;
            // shown only when the capture mode supports video scenes and there is more than one scene to pick
            show = (m_CaptureModeManager != null && (!m_CaptureModeManager.captureMode.getValue().isVideoModeSupported.getValue() || !m_CaptureModeManager.captureMode.getValue().isVideoSceneSupported.getValue())) ? false :
                (supportedEffectList == null || supportedEffectList.size() != 1);
            enable = true;
        }
        else
        {
            // Only service-mode starts disable the button outside Photo mode.
            enable = !(cameraActivity.getStartMode().isServiceMode);
            show = true;
        }

        // hidden in photo booth and panorama capture modes
        CaptureMode cm = null;
        if (m_CaptureModeManager != null)
        {
            cm = m_CaptureModeManager.captureMode.getValue();
        }
        // Checks defaultPhotoBoothPattern with isNull rather than its value, so any set pattern
        // counts as photo booth mode.
        if (cm != null && !cm.defaultPhotoBoothPattern.isNull())
        {
            show = false;
        }
        else if (cm != null && !cm.panoramaType.isNull() && cm.panoramaType.getValue() != PanoramaType.None)
        {
            show = false;
        }
        setEnabled(enable);
        setVisibility(show);
        invalidate();
    }

    /**
     * Shadowed icon drawn on the main bar. Its initial bitmap comes from a resource, picked by
     * language when FeatureConfig.isSupportChinaSenseFeature() is true, and setScene replaces it
     * with the scene's expandable-menu icon.
     */
    final class VideoSceneIconDrawable extends MainBarItem.ShadowIconDrawable
    {
        public VideoSceneIconDrawable(Resources res)
        {
            super(res);
            if (FeatureConfig.isSupportChinaSenseFeature() == true)
            {
                Util.ChinaSenseLanguage language = Util.getChinaSenseLanguage();

                switch (language)
                {
                case TraditionalChinese:
                    m_Icon = BitmapFactory.decodeResource(m_Res, 2130837846);
                    break;
                case SimplifiedChinese:
                    m_Icon = BitmapFactory.decodeResource(m_Res, 2130837788);
                    break;
                default:
                    m_Icon = BitmapFactory.decodeResource(m_Res, 2130837576);
                    break;
                }
            }
            else
            {
                m_Icon = BitmapFactory.decodeResource(m_Res, 2130837576);
            }
        }

        public void setScene(EffectBase scene)
        {
            LOG.V(VideoSceneMainBarItem.this.TAG, "setScene() - scene = " + scene.getName());
            // Expects getMenuIcon to return a BitmapDrawable; any other Drawable type would throw
            // ClassCastException here.
            Bitmap icon = ((BitmapDrawable)scene.getMenuIcon(ImageUtility.ImageUsage.EXPANDABLE_MENU)).getBitmap();
            m_Icon = icon;
        }
    }

    /**
     * Per-item popup icon without a shadow. It starts from a resource bitmap and is given the
     * scene's POPUP_MENU icon by setScene while setUPSupportScene builds the items.
     */
    private final class VideoPopUpIconDrawable extends MainBarItem.IconDrawable
    {
        public VideoPopUpIconDrawable(Resources res)
        {
            super(res);
            m_Icon = BitmapFactory.decodeResource(m_Res, 2130837576);
        }

        public void setScene(EffectBase scene)
        {
            LOG.V(VideoSceneMainBarItem.this.TAG, "setScene() - scene = " + scene.getName());
            Bitmap icon = ((BitmapDrawable)scene.getMenuIcon(ImageUtility.ImageUsage.POPUP_MENU)).getBitmap();
            m_Icon = icon;
        }
    }
}
