/*
 * Puts the ISO control in the expandable menu bar: a bar icon that shows the active camera's
 * current ISO and a popup from which another ISO value can be picked. The constructor reads the
 * current value, builds the popup items with updateContent and then registers listeners in
 * setupCallBacks; from then on, mode, camera, effect, panorama, reset and ISO setting changes call
 * updateItem, updateContent, refreshIcons and updateEnableState. A pick from the popup goes
 * through onIsoSelected, which applies the value through the image settings controller and writes
 * it into the settings under the main or front key. Every decoded icon bitmap goes into one static
 * cache shared by all instances.
 */
package com.htc.camera.mainbar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.htc.camera.CameraConfigFileReader;
import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.IImageSettingsController;
import com.htc.camera.ImageSettings;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.menu.IconMenu;
import com.htc.camera.menu.IconMenuItem;
import com.htc.camera.panorama.IPanoramaController;
import com.htc.camera.panorama.IPanoramaPlusController;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Main camera and front camera keep separate ISO values, so almost every method first asks
 * cameraActivity.cameraType which camera is active and then reads or writes the matching key or
 * list.
 */
public class ISOMainBarItem extends PopupIconMenuMainBarItem {
    /**
     * Cache of decoded bitmaps keyed by drawable resource id, filled on demand by getIcon and
     * never emptied here; being static, it is shared by all instances.
     */
    private static final Hashtable<Integer, Bitmap> m_Icons = new Hashtable<Integer, Bitmap>();
    /**
     * Read once when the class is initialised and shared by every instance; isIsoAvailable and
     * updateContent use these lists directly.
     */
    private static List<String> m_MainIsoValues = CameraConfigFileReader.getSupportedIsoValues(CameraType.Main);
    private static List<String> m_FrontIsoValues = CameraConfigFileReader.getSupportedIsoValues(CameraType.Front);
    /**
     * One object reused for every selection; onIsoSelected writes only the field of the active
     * camera before passing it to the image settings controller.
     */
    private final ImageSettings m_ImageSettings;
    /**
     * Popup items rebuilt by updateContent, emptied by onResettingToDefault, and rebuilt on the
     * next click if found empty.
     */
    private List<IconMenuItem> m_iconMenuItems;
    private IEffectManager m_EffectManager;
    private IPanoramaController m_PanoramaController;
    private IPanoramaPlusController m_PanoramaPlusController;

    /**
     * Listeners on the main and front ISO setting keys, created in setupCallBacks; both call
     * refreshIcons.
     */
    private DynamicPropertyChangedListener<String> m_MainISODynamicListner;
    private DynamicPropertyChangedListener<String> m_FrontISODynamicListner;
    
    /**
     * Order matters: the icon drawable and the item list must exist before updateItem and
     * updateContent run, and the listeners are added only after the first state is built.
     */
    public ISOMainBarItem(ExpandableMenuUI ui) {
        super(ui, 2);
        setTitle(R.string.talkback_expandable_menu_iso);

        // The effect manager is looked up later in setupCallBacks, so the updateEnableState call
        // at the end of construction is the first one that can see it.
        m_ImageSettings = new ImageSettings(cameraActivity);

        // Set the icon.
        this.iconDrawable = new ISOIconDrawable(m_Res);

        // The drawable passed here still holds the "auto" popup icon picked by its constructor;
        // the setISO call below replaces it with the icon for the stored value.
        this.setIcon(iconDrawable);

        // Allocated here because updateContent begins by clearing this list and would fail on
        // null.
        m_iconMenuItems = new ArrayList<IconMenuItem>();

        m_PanoramaController = cameraActivity.getComponentManager().getComponent(IPanoramaController.class);
        m_PanoramaPlusController = cameraActivity.getComponentManager().getComponent(IPanoramaPlusController.class);

        String newValue;
        // The active camera picks the settings key, the same choice that isDefaultValue,
        // refreshIcons and updateContent make.
        if (cameraActivity.cameraType.getValue().isMainCamera()) {
            newValue = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS)
                    .getProperty(CameraSettings.PROPERTY_MAIN_ISO);            
        } else {
                        
            newValue = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS)
                    .getProperty(CameraSettings.PROPERTY_FRONT_ISO);
            
        }
        ((ISOIconDrawable)iconDrawable).setISO(newValue, ImageUtility.ImageUsage.EXPANDABLE_MENU);

        // Sets visibility for the current mode and camera before the popup content and enable
        // state are worked out.
        updateItem(cameraActivity.cameraMode.getValue(), cameraActivity.cameraType.getValue());
        updateContent();

        setupCallBacks();
        updateEnableState();

    }

    /**
     * Maps an ISO string, matched case-insensitively, to a decoded bitmap, so "iso400" finds the
     * same icon as "ISO400". Each drawable is decoded only on its first use and then served from
     * m_Icons. Only "auto" and ISO100 to ISO1600 are recognised; any other string logs and returns
     * null, which leaves the caller's drawable with no icon.
     */
    private Bitmap getIcon(String iso,ImageUtility.ImageUsage imageInfo) {
        Bitmap icon = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bitmaps are decoded as mutable, and the same cached instance is handed to every caller.
        opts.inMutable = true;

        // The language-specific artwork is used only when FeatureConfig enables that feature and
        // the icon is for the expandable menu; popup menu icons always use the generic set from
        // the else branch.
        if (FeatureConfig.isSupportChinaSenseFeature() && (imageInfo == ImageUtility.ImageUsage.EXPANDABLE_MENU) ) {
            // Traditional and simplified Chinese get their own drawables; any other language falls
            // to the default case, which uses the same generic drawables as the else branch.
            switch(Util.getChinaSenseLanguage()) {
                case TraditionalChinese:
                        // Same lookup pattern in each branch: try the cache by resource id, decode
                        // on a miss and store the result so later calls skip decoding.
                        if (iso.equalsIgnoreCase("auto")) {

                            icon = m_Icons.get(R.drawable.tw_menu_ic_4ximage_cam_btn_iso_auto);

                            if (icon == null) {
                                icon = BitmapFactory.decodeResource(m_Res,R.drawable.tw_menu_ic_4ximage_cam_btn_iso_auto,opts);
                                m_Icons.put(R.drawable.tw_menu_ic_4ximage_cam_btn_iso_auto,icon);
                            }
                        } else if (iso.equalsIgnoreCase("ISO100")) {
                            icon = m_Icons.get(R.drawable.tw_menu_ic_4ximage_cam_btn_iso_100);

                            if (icon == null) {
                                icon = BitmapFactory.decodeResource(m_Res,R.drawable.tw_menu_ic_4ximage_cam_btn_iso_100,opts);
                                m_Icons.put(R.drawable.tw_menu_ic_4ximage_cam_btn_iso_100,icon);
                            }
                        } else if (iso.equalsIgnoreCase("ISO200")) {
                            icon = m_Icons.get(R.drawable.tw_menu_ic_4ximage_cam_btn_iso_200);

                            if (icon == null) {
                                icon = BitmapFactory.decodeResource(m_Res,R.drawable.tw_menu_ic_4ximage_cam_btn_iso_200,opts);
                                m_Icons.put(R.drawable.tw_menu_ic_4ximage_cam_btn_iso_200,icon);
                            }
                        } else if (iso.equalsIgnoreCase("ISO400")) {
                            icon = m_Icons.get(R.drawable.tw_menu_ic_4ximage_cam_btn_iso_400);

                            if (icon == null) {
                                icon = BitmapFactory.decodeResource(m_Res,R.drawable.tw_menu_ic_4ximage_cam_btn_iso_400,opts);
                                m_Icons.put(R.drawable.tw_menu_ic_4ximage_cam_btn_iso_400,icon);
                            }
                        } else if (iso.equalsIgnoreCase("ISO800")) {
                            icon = m_Icons.get(R.drawable.tw_menu_ic_4ximage_cam_btn_iso_800);

                            if (icon == null) {
                                icon = BitmapFactory.decodeResource(m_Res,R.drawable.tw_menu_ic_4ximage_cam_btn_iso_800,opts);
                                m_Icons.put(R.drawable.tw_menu_ic_4ximage_cam_btn_iso_800,icon);
                            }
                        } else if (iso.equalsIgnoreCase("ISO1600")) {
                            icon = m_Icons.get(R.drawable.tw_menu_ic_4ximage_cam_btn_iso_1600);

                            if (icon == null) {
                                icon = BitmapFactory.decodeResource(m_Res,R.drawable.tw_menu_ic_4ximage_cam_btn_iso_1600,opts);
                                m_Icons.put(R.drawable.tw_menu_ic_4ximage_cam_btn_iso_1600,icon);
                            }
                        } else {
                            LOG.V(TAG, "getIcon() - iso = null");
                            icon = null;
                        }
                    break;

                // Same six values as the case above, mapped to the simplified Chinese drawables.
                case SimplifiedChinese:
                    if (iso.equalsIgnoreCase("auto")) {

                        icon = m_Icons.get(R.drawable.cn_menu_ic_4ximage_cam_btn_iso_auto);

                        if (icon == null) {
                            icon = BitmapFactory.decodeResource(m_Res,R.drawable.cn_menu_ic_4ximage_cam_btn_iso_auto,opts);
                            m_Icons.put(R.drawable.cn_menu_ic_4ximage_cam_btn_iso_auto,icon);
                        }
                    } else if (iso.equalsIgnoreCase("ISO100")) {
                        icon = m_Icons.get(R.drawable.cn_menu_ic_4ximage_cam_btn_iso_100);

                        if (icon == null) {
                            icon = BitmapFactory.decodeResource(m_Res,R.drawable.cn_menu_ic_4ximage_cam_btn_iso_100,opts);
                            m_Icons.put(R.drawable.cn_menu_ic_4ximage_cam_btn_iso_100,icon);
                        }
                    } else if (iso.equalsIgnoreCase("ISO200")) {
                        icon = m_Icons.get(R.drawable.cn_menu_ic_4ximage_cam_btn_iso_200);

                        if (icon == null) {
                            icon = BitmapFactory.decodeResource(m_Res,R.drawable.cn_menu_ic_4ximage_cam_btn_iso_200,opts);
                            m_Icons.put(R.drawable.cn_menu_ic_4ximage_cam_btn_iso_200,icon);
                        }
                    } else if (iso.equalsIgnoreCase("ISO400")) {
                        icon = m_Icons.get(R.drawable.cn_menu_ic_4ximage_cam_btn_iso_400);

                        if (icon == null) {
                            icon = BitmapFactory.decodeResource(m_Res,R.drawable.cn_menu_ic_4ximage_cam_btn_iso_400,opts);
                            m_Icons.put(R.drawable.cn_menu_ic_4ximage_cam_btn_iso_400,icon);
                        }
                    } else if (iso.equalsIgnoreCase("ISO800")) {
                        icon = m_Icons.get(R.drawable.cn_menu_ic_4ximage_cam_btn_iso_800);

                        if (icon == null) {
                            icon = BitmapFactory.decodeResource(m_Res,R.drawable.cn_menu_ic_4ximage_cam_btn_iso_800,opts);
                            m_Icons.put(R.drawable.cn_menu_ic_4ximage_cam_btn_iso_800,icon);
                        }
                    } else if (iso.equalsIgnoreCase("ISO1600")) {
                        icon = m_Icons.get(R.drawable.cn_menu_ic_4ximage_cam_btn_iso_1600);

                        if (icon == null) {
                            icon = BitmapFactory.decodeResource(m_Res,R.drawable.cn_menu_ic_4ximage_cam_btn_iso_1600,opts);
                            m_Icons.put(R.drawable.cn_menu_ic_4ximage_cam_btn_iso_1600,icon);
                        }
                    } else {
                        LOG.V(TAG, "getIcon() - iso = null");
                        icon = null;
                    }
                    break;

                // Other languages fall back to the generic drawables, so they share cache entries
                // with the else branch below.
                default:
                    if (iso.equalsIgnoreCase("auto")) {

                        icon = m_Icons.get(R.drawable.menu_ic_4ximage_cam_btn_iso_auto);

                        if (icon == null) {
                            icon = BitmapFactory.decodeResource(m_Res,R.drawable.menu_ic_4ximage_cam_btn_iso_auto,opts);
                            m_Icons.put(R.drawable.menu_ic_4ximage_cam_btn_iso_auto,icon);
                        }
                    } else if (iso.equalsIgnoreCase("ISO100")) {
                        icon = m_Icons.get(R.drawable.menu_ic_4ximage_cam_btn_iso_100);

                        if (icon == null) {
                            icon = BitmapFactory.decodeResource(m_Res,R.drawable.menu_ic_4ximage_cam_btn_iso_100,opts);
                            m_Icons.put(R.drawable.menu_ic_4ximage_cam_btn_iso_100,icon);
                        }
                    } else if (iso.equalsIgnoreCase("ISO200")) {
                        icon = m_Icons.get(R.drawable.menu_ic_4ximage_cam_btn_iso_200);

                        if (icon == null) {
                            icon = BitmapFactory.decodeResource(m_Res,R.drawable.menu_ic_4ximage_cam_btn_iso_200,opts);
                            m_Icons.put(R.drawable.menu_ic_4ximage_cam_btn_iso_200,icon);
                        }
                    } else if (iso.equalsIgnoreCase("ISO400")) {
                        icon = m_Icons.get(R.drawable.menu_ic_4ximage_cam_btn_iso_400);

                        if (icon == null) {
                            icon = BitmapFactory.decodeResource(m_Res,R.drawable.menu_ic_4ximage_cam_btn_iso_400,opts);
                            m_Icons.put(R.drawable.menu_ic_4ximage_cam_btn_iso_400,icon);
                        }
                    } else if (iso.equalsIgnoreCase("ISO800")) {
                        icon = m_Icons.get(R.drawable.menu_ic_4ximage_cam_btn_iso_800);

                        if (icon == null) {
                            icon = BitmapFactory.decodeResource(m_Res,R.drawable.menu_ic_4ximage_cam_btn_iso_800,opts);
                            m_Icons.put(R.drawable.menu_ic_4ximage_cam_btn_iso_800,icon);
                        }
                    } else if (iso.equalsIgnoreCase("ISO1600")) {
                        icon = m_Icons.get(R.drawable.menu_ic_4ximage_cam_btn_iso_1600);

                        if (icon == null) {
                            icon = BitmapFactory.decodeResource(m_Res,R.drawable.menu_ic_4ximage_cam_btn_iso_1600,opts);
                            m_Icons.put(R.drawable.menu_ic_4ximage_cam_btn_iso_1600,icon);
                        }
                    } else {
                        LOG.V(TAG, "getIcon() - iso = null");
                        icon = null;
                    }
                    break;
            }
        } else {
            // Reached when the feature is off or the usage is not the expandable menu, so for
            // example every popup item icon comes from here.
            if (iso.equalsIgnoreCase("auto")) {

                icon = m_Icons.get(R.drawable.menu_ic_4ximage_cam_btn_iso_auto);

                if (icon == null) {
                    icon = BitmapFactory.decodeResource(m_Res,R.drawable.menu_ic_4ximage_cam_btn_iso_auto,opts);
                    m_Icons.put(R.drawable.menu_ic_4ximage_cam_btn_iso_auto,icon);
                }
            } else if (iso.equalsIgnoreCase("ISO100")) {
                icon = m_Icons.get(R.drawable.menu_ic_4ximage_cam_btn_iso_100);

                if (icon == null) {
                    icon = BitmapFactory.decodeResource(m_Res,R.drawable.menu_ic_4ximage_cam_btn_iso_100,opts);
                    m_Icons.put(R.drawable.menu_ic_4ximage_cam_btn_iso_100,icon);
                }
            } else if (iso.equalsIgnoreCase("ISO200")) {
                icon = m_Icons.get(R.drawable.menu_ic_4ximage_cam_btn_iso_200);

                if (icon == null) {
                    icon = BitmapFactory.decodeResource(m_Res,R.drawable.menu_ic_4ximage_cam_btn_iso_200,opts);
                    m_Icons.put(R.drawable.menu_ic_4ximage_cam_btn_iso_200,icon);
                }
            } else if (iso.equalsIgnoreCase("ISO400")) {
                icon = m_Icons.get(R.drawable.menu_ic_4ximage_cam_btn_iso_400);

                if (icon == null) {
                    icon = BitmapFactory.decodeResource(m_Res,R.drawable.menu_ic_4ximage_cam_btn_iso_400,opts);
                    m_Icons.put(R.drawable.menu_ic_4ximage_cam_btn_iso_400,icon);
                }
            } else if (iso.equalsIgnoreCase("ISO800")) {
                icon = m_Icons.get(R.drawable.menu_ic_4ximage_cam_btn_iso_800);

                if (icon == null) {
                    icon = BitmapFactory.decodeResource(m_Res,R.drawable.menu_ic_4ximage_cam_btn_iso_800,opts);
                    m_Icons.put(R.drawable.menu_ic_4ximage_cam_btn_iso_800,icon);
                }
            } else if (iso.equalsIgnoreCase("ISO1600")) {
                icon = m_Icons.get(R.drawable.menu_ic_4ximage_cam_btn_iso_1600);

                if (icon == null) {
                    icon = BitmapFactory.decodeResource(m_Res,R.drawable.menu_ic_4ximage_cam_btn_iso_1600,opts);
                    m_Icons.put(R.drawable.menu_ic_4ximage_cam_btn_iso_1600,icon);
                }
            } else {
                LOG.V(TAG, "getIcon() - iso = null");
                icon = null;
            }
        }

        return icon;
    }

    /**
     * The default is read from the settings defaults under the preference key, while the current
     * value comes from the ISO property key of the same camera.
     */
    @Override
    protected boolean isDefaultValue() {
        
        String defaultIso;
        String iso;
        if (cameraActivity.cameraType.getValue().isMainCamera()) {
            defaultIso = (String)cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS)
                    .getDefaultValue("pref_camera_iso");
            iso = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS)
                        .getProperty(CameraSettings.PROPERTY_MAIN_ISO);   
        } else {
            defaultIso = (String)cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS)
                    .getDefaultValue("pref_camera_iso_2nd");
            iso = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS)
                    .getProperty(CameraSettings.PROPERTY_FRONT_ISO);
        }
        
        // iso must not be null here; the comparison is case-sensitive, unlike the matching in
        // getIcon.
        return iso.equals(defaultIso);
    }

    /**
     * ISO counts as available only when the camera's configured list has at least two entries: a
     * list of just "auto" gives false, and "auto" plus "ISO100" gives true. A null list, when
     * nothing is configured, also gives false.
     */
    static public boolean isIsoAvailable(CameraType cameraType) {
        List<String> isoValues;

        if (cameraType.isMainCamera()) {
            isoValues = m_MainIsoValues;
        } else {
            isoValues = m_FrontIsoValues;
        }

        return isoValues != null && isoValues.size() > 1;
    }

    /**
     * The selected value is the item's tag, the raw string from the ISO list such as "ISO400", not
     * the shown label.
     */
    private void onIsoSelected(IconMenuItem selectedItem) {
        boolean isMainCamera = cameraActivity.cameraType.getValue().isMainCamera();

        if (isMainCamera == true) {
            m_ImageSettings.isoMain = (String)selectedItem.getTag();
        } else {
            m_ImageSettings.isoFront = (String)selectedItem.getTag();
        }

        // The controller is optional; without it the value is still stored in the settings below.
        IImageSettingsController bc = cameraActivity.getComponentManager().getComponent(IImageSettingsController.class);
        if (bc != null) {
            bc.applyImageSettings(m_ImageSettings, true);
        }
        
        // Writing the preference key is what lets the dynamic ISO listeners and later reads of the
        // ISO property see the new value.
        if(isMainCamera) {
            cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS)
                    .set("pref_camera_iso", selectedItem.getTag());
        } else {
            cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS)
                    .set("pref_camera_iso_2nd", selectedItem.getTag());
        }

        // Selection is marked by identity, so exactly the clicked item ends up selected even if
        // two items carry equal tags.
        if (m_iconMenuItems != null) {
            for (int i = m_iconMenuItems.size() - 1; i >= 0; --i) {
                m_iconMenuItems.get(i).setSelected(m_iconMenuItems.get(i) == selectedItem);
            }
        }

    }

    /**
     * The list is empty after a reset or when no ISO values were found; it is rebuilt so the popup
     * reflects current settings, though it can still come out empty.
     */
    @Override
    protected void onItemClicked() {
        if (m_iconMenuItems.isEmpty()) {
            updateContent();
        }
        showPopupMenu(m_iconMenuItems);
    }

    @Override
    protected void onMenuItemClicked(IconMenu menu,IconMenuItem pre,IconMenuItem next,int mask) {
        onIsoSelected(next);
    }

    /**
     * Only drops the items; the next onItemClicked rebuilds them from the values after the reset.
     */
    final void onResettingToDefault() {
        if (m_iconMenuItems != null) m_iconMenuItems.clear();
    }

    /**
     * Brings the bar icon and popup selection in line with the stored ISO of the active camera,
     * whoever changed it.
     */
    final void refreshIcons() {
        
        String newValue;
        boolean isMainCamera = cameraActivity.cameraType.getValue().isMainCamera();
        if (isMainCamera) {
            newValue = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).
                    getProperty(CameraSettings.PROPERTY_MAIN_ISO);
        } else {

            newValue = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS)
                    .getProperty(CameraSettings.PROPERTY_FRONT_ISO);
        }

        LOG.V(TAG, "refreshIcons() - newValue = " + newValue + ", isMainCamera = " + isMainCamera);
        ((ISOIconDrawable)iconDrawable).setISO(newValue, ImageUtility.ImageUsage.EXPANDABLE_MENU);

        // Repaint so the newly assigned bitmap shows on the bar.
        this.invalidate();

        if (m_iconMenuItems != null) {
            for (int i = m_iconMenuItems.size() - 1; i >= 0; --i) {
                // Tags are compared by exact string equality with the stored value, so a
                // difference in case leaves no item selected.
                m_iconMenuItems.get(i).setSelected(m_iconMenuItems.get(i).getTag().equals(newValue));
            }
        }
    }

    /**
     * Called once from the constructor; each listener added here stays registered for the life of
     * this item, as nothing in this class removes them.
     */
    private void setupCallBacks() {
        m_EffectManager = cameraActivity.getComponentManager().getComponent(IEffectManager.class);

        cameraActivity.cameraMode.addChangedCallback(new PropertyChangedListener<CameraMode>() {

            @Override
            public void onPropertyChanged(Property<CameraMode> property,
                    PropertyChangedEventArgs<CameraMode> args) {
                // A mode change may alter visibility (front camera in Photo mode is hidden) and
                // the effect or scene in force, hence both updates.
                updateItem(property.getValue(), cameraActivity.cameraType.getValue());
                updateEnableState();
            }
        });

        // A camera switch changes which ISO key and value list apply. Visibility, the popup
        // items and the icons are refreshed here.
        cameraActivity.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>() {

            @Override
            public void onPropertyChanged(Property<CameraType> property,
                    PropertyChangedEventArgs<CameraType> args) {
                updateItem(cameraActivity.cameraMode.getValue(), property.getValue());
                updateContent();
                refreshIcons();
            }
        });

        if (m_EffectManager != null) {
            // One listener object serves effect, scene and video scene changes, since each only
            // needs the enable state recomputed.
            PropertyChangedListener<EffectBase> listener = new PropertyChangedListener<EffectBase>() {

                @Override
                public void onPropertyChanged(Property<EffectBase> property,
                        PropertyChangedEventArgs<EffectBase> args) {
                    updateEnableState();
                }
            };

            m_EffectManager.currentEffect.addChangedCallback(listener);
            m_EffectManager.currentScene.addChangedCallback(listener);
            m_EffectManager.currentVideoScene.addChangedCallback(listener);
        }

        // Both keys are watched regardless of the active camera; refreshIcons itself re-reads the
        // key for the active camera, so a change to the other camera's value only repaints with
        // the same icon.
        m_FrontISODynamicListner = new DynamicPropertyChangedListener<String>(
                cameraActivity,
                HTCCamera.PROPERTY_SETTINGS,
                CameraSettings.PROPERTY_FRONT_ISO) {
            
            @Override
            protected void onPropertyChanged(PropertyKey<String> propertyKey, 
                    PropertyChangeEventArgs<String> args){
                refreshIcons();
            }
            
        };
        
        m_MainISODynamicListner = new DynamicPropertyChangedListener<String>(
                cameraActivity,
                HTCCamera.PROPERTY_SETTINGS,
                CameraSettings.PROPERTY_MAIN_ISO) {
            
            @Override
            protected void onPropertyChanged(PropertyKey<String> propertyKey, 
                    PropertyChangeEventArgs<String> args){
                refreshIcons();
            }
        };

        // Panorama state disables the item, so each switch of it recomputes the enable state.
        if (m_PanoramaController != null) {
            m_PanoramaController.isPanoramaActive.addChangedCallback(
                new PropertyChangedListener<Boolean>() {

                    @Override
                    public void onPropertyChanged(Property<Boolean> property,
                            PropertyChangedEventArgs<Boolean> args) {
                        updateEnableState();
                    }
                });
        }

        if (m_PanoramaPlusController != null) {
            m_PanoramaPlusController.isPanoramaPlusActive.addChangedCallback(
                new PropertyChangedListener<Boolean>() {

                    @Override
                    public void onPropertyChanged(Property<Boolean> property,
                            PropertyChangedEventArgs<Boolean> args) {
                        updateEnableState();
                    }
                });
        }
        
        cameraActivity.isResettingToDefault.addChangedCallback(new PropertyChangedListener<Boolean>() {

            @Override
            public void onPropertyChanged(Property<Boolean> property,
                    PropertyChangedEventArgs<Boolean> args) {
                // Only the switch into resetting acts; the switch back to false is ignored.
                if (args.newValue.booleanValue() == true) {
                    onResettingToDefault();
                }
            }
        });
    }

    /**
     * Rebuilds the popup items from the active camera's ISO list and marks the one equal to the
     * stored value as selected. The first list entry always becomes the "auto" item with the auto
     * icon and label, whatever its string, and later entries become numbered items. When no list
     * is configured, the list may come from the camera parameters instead, or stay empty, giving
     * no items.
     */
    public void updateContent() {
        String currentIso;
        List<String> isos;
        
        m_iconMenuItems.clear();

        // Final so the anonymous code below could capture it; the same flag chooses both the
        // settings key and the value list.
        final boolean isMainCamera = cameraActivity.cameraType.getValue().isMainCamera();

        if (isMainCamera) {
            currentIso = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).
                    getProperty(CameraSettings.PROPERTY_MAIN_ISO);
        } else {

            currentIso = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS)
                    .getProperty(CameraSettings.PROPERTY_FRONT_ISO);
        }

        isos = new ArrayList<String>();

        if (ISOMainBarItem.isIsoAvailable(cameraActivity.cameraType.getValue())) {
            List<String> temp = isMainCamera ? m_MainIsoValues : m_FrontIsoValues;
            // isos now refers to the shared static list itself, so this method must only read it.
            isos = temp;
        } else {
            // Without configured ISO values, MTK devices report them through the camera parameters
            if (DisplayDevice.isMTKPlatform()) {
                // Without a running camera controller the list stays empty and the popup ends up
                // with no items.
                CameraController controller = cameraActivity.getCameraThread().getCameraController();
                if (null != controller) {
                    String values = controller.getStringCameraParameter("iso-speed-values");
                    String[] aryValues;
                    // Parameter values are comma-separated numbers; each is prefixed with "ISO" so
                    // the result matches the configured list format and getIcon. For example
                    // "auto,100,200" becomes "auto", "ISO100", "ISO200".
                    aryValues = values.split(",");
                    for (String value : aryValues) {
                        if (!value.equals("auto")) {
                            isos.add("ISO" + value);
                        }
                    }
                    // "auto" is skipped in the loop and inserted here at index 0, so it appears
                    // once and sits where the code below expects the auto entry.
                    isos.add(0, "auto");
                }
            }
        }

        if ((isos != null) && isos.size() > 0) {
            IconMenuItem autoIso;

            autoIso = new IconMenuItem(cameraActivity, m_Res.getDrawable(R.drawable.menu_ic_4ximage_cam_btn_iso_auto), m_Res.getString(R.string.auto));
            autoIso.setTag(isos.get(0));
            // currentIso must be non-null here.
            if (currentIso.equals(autoIso.getTag())) autoIso.setSelected(true);
            m_iconMenuItems.add(autoIso);

            for (int i = 1; i < isos.size(); ++i) {
                String isoValue = isos.get(i);
                // ISO100 is left out of the popup only; getIcon still maps it, so a stored ISO100
                // can still show on the bar.
                if (isoValue.equalsIgnoreCase("ISO100")) continue;

                ISOIconDrawable isoIcon = new ISOIconDrawable(m_Res);
                isoIcon.setISO(isoValue,ImageUtility.ImageUsage.POPUP_MENU);

                // The label drops the first three characters, so "ISO800" is shown as "800"; every
                // entry after the first is assumed to be at least that long.
                IconMenuItem item = new IconMenuItem(cameraActivity,isoIcon,isoValue.substring(3));
                item.setTag(isoValue);
                if (currentIso.equals(item.getTag())) item.setSelected(true);
                m_iconMenuItems.add(item);
            }
        }
        
        refreshItemHighlight();
    }

    /**
     * Disabled while panorama or panorama plus is active; otherwise enabled unless the current
     * effect or scene marks ISO as disabled.
     */
    final void updateEnableState() {
        boolean isEnabled;
        boolean isPanoramaActive = false;

        if ((m_PanoramaController != null && m_PanoramaController.isPanoramaActive.getValue().booleanValue()) ||
            (m_PanoramaPlusController != null && m_PanoramaPlusController.isPanoramaPlusActive.getValue().booleanValue())) {
            isPanoramaActive = true;
        }

        if (isPanoramaActive == true) {
            isEnabled = false;
        } else {
            EffectBase effect = null;
            EffectBase scene = null;
            // Bit mask of image settings that the effect and scene turn off; both contribute by
            // OR.
            int disableImageSettings = 0;

            if (m_EffectManager != null) {
                effect = m_EffectManager.currentEffect.getValue();
                scene = cameraActivity.cameraMode.equals(CameraMode.Video) ? m_EffectManager.currentVideoScene.getValue() : m_EffectManager.currentScene.getValue();
            }

            // A null effect or scene, or a missing effect manager, adds nothing, so the item stays
            // enabled.
            if (effect != null) {
                disableImageSettings |= effect.getDisabledImageSettings();
            }

            if (scene != null) {
                // For example, an effect mask of 1 and a scene mask of 4 combine to 5, and 5 & 4 =
                // 4 disables the item; masks 1 and 2 give 3, and 3 & 4 = 0 leaves it enabled.
                disableImageSettings |= scene.getDisabledImageSettings();
            }

            // Bit 4 marks ISO as disabled by the effect or scene
            isEnabled = (disableImageSettings & 4) == 0;
        }

        this.setEnabled(isEnabled);

        refreshItemHighlight();
    }

    /**
     * Only the front camera in Photo mode hides the item; every other mode shows it for either
     * camera. In Photo mode an unknown camera type logs an error and leaves visibility unchanged.
     */
    final void updateItem(CameraMode mode, CameraType cameraType) {

        if (mode == CameraMode.Photo) {
            if (cameraType == CameraType.Main) {
                this.setVisibility(true);
            } else if (cameraType == CameraType.Front) {
                this.setVisibility(false);
            } else {
                LOG.E(TAG, "switchExpandedMenuMode() - unsupported camera type:" + cameraType.toString());
            }
        } else {
            this.setVisibility(true);
        }

    }

    /**
     * Bar and popup drawable whose bitmap comes from getIcon; as an inner class it uses the outer
     * item's cache and resources.
     */
    private final class ISOIconDrawable extends ShadowIconDrawable {

        public ISOIconDrawable(Resources res) {
            super(res);

            // Starts with the "auto" popup icon until setISO is called.
            m_Icon = getIcon("auto",ImageUtility.ImageUsage.POPUP_MENU);
        }

        public void setISO(String iso,ImageUtility.ImageUsage pic) {
            LOG.V(TAG, "setISO() - iso = " + iso);

            // An ISO string getIcon does not recognise sets m_Icon to null, so the drawable then
            // has no bitmap.
            m_Icon = getIcon(iso,pic);
        }

    }
}
