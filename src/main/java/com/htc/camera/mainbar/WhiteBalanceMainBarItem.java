/*
 * Drives a white balance menu bar item: a bar icon that shows the active camera's current white
 * balance, and a popup list of the values the camera controller reports as supported. Main and
 * front cameras keep separate settings, so every read and write first checks cameraType to pick
 * the main or front key. A click opens the popup, and a pick is pushed to the image settings
 * controller and then stored in CameraSettings, where settings listeners bring the icon and
 * selection marks back in line. Listeners on camera mode, effect, scene and panorama state
 * recompute whether the item is enabled.
 */
package com.htc.camera.mainbar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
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
import com.htc.camera.menu.IconMenu;
import com.htc.camera.menu.IconMenuItem;
import com.htc.camera.panorama.IPanoramaPlusController;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class WhiteBalanceMainBarItem extends PopupIconMenuMainBarItem {
    /**
     * Decoded popup bitmaps keyed by drawable id. The table is static, so every instance and every
     * popup item for one value share one bitmap; entries are added on first use and never removed.
     */
    private static final Hashtable<Integer, Bitmap> m_Icons = new Hashtable<>();
    /**
     * Reused on each selection; only the white balance field of the active camera is written
     * before it is applied.
     */
    private final ImageSettings m_ImageSettings;
    /**
     * Popup entries, one per supported value; emptied by a reset or by a build that found no
     * camera controller, and rebuilt on the next click.
     */
    private List<IconMenuItem> m_iconMenuItems;
    /**
     * Parallel to m_WbDisplayValues: the label for value i is entry i, so the two resource arrays
     * must have matching order and length.
     */
    private String[] m_WbValues;
    private String[] m_WbDisplayValues;
    /**
     * May be null; every use checks it first, and when it is null panorama never disables the
     * item.
     */
    private IPanoramaPlusController m_PanoramaPlusController;
    /**
     * Looked up in setupCallBacks; when null, the effect and scene masks count as 0, so they never
     * disable the item.
     */
    private IEffectManager m_EffectManager;
    /**
     * Held in fields, which keeps a reference to each listener for as long as this item lives.
     */
    private DynamicPropertyChangedListener<String> m_FrontWBDynamicListner;
    private DynamicPropertyChangedListener<String> m_MainWBDynamicListner;

    public WhiteBalanceMainBarItem(ExpandableMenuUI uiContainer) {
        super(uiContainer, 4);
        setTitle(R.string.talkback_expandable_menu_awb);
        m_ImageSettings = new ImageSettings(cameraActivity);
        iconDrawable = new WhiteBalanceIconDrawable(m_Res);
        setIcon(iconDrawable);
        m_iconMenuItems = new ArrayList<IconMenuItem>();
        m_WbValues = cameraActivity.getResources().getStringArray(R.array.pref_camera_white_balance_values);
        m_WbDisplayValues = cameraActivity.getResources().getStringArray(R.array.pref_camera_white_balance_entries);
        m_PanoramaPlusController = cameraActivity.getComponentManager().getComponent(IPanoramaPlusController.class);
        // Seeds the bar icon from the active camera's stored value before the menu exists, so the
        // item shows the right value from the start.
        String current = cameraActivity.cameraType.getValue().isMainCamera() ?
                cameraActivity.<CameraSettings>getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(
                        CameraSettings.PROPERTY_MAIN_WHITE_BALANCE) : cameraActivity.<CameraSettings>getProperty(
                        HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_FRONT_WHITE_BALANCE);
        ((WhiteBalanceIconDrawable)iconDrawable).setWhiteBalance(current);
        // The menu is built, callbacks registered and enabled state set in that order. The
        // listeners added by setupCallBacks can then rely on both the list and the icon already
        // existing, and the enabled state sees the effect manager that setupCallBacks looks up.
        updateContent();
        setupCallBacks();
        updateEnableState();
    }

    @Override
    protected boolean isDefaultValue() {
        Object defaultvalue;
        String mainSettings;
        // Defaults come from the settings by preference key, the main key for the main camera and
        // the _2nd key otherwise, while the current value is read through the matching property;
        // the item counts as default when the two strings are equal.
        boolean isMainCamera = cameraActivity.cameraType.getValue().isMainCamera();
        defaultvalue = isMainCamera ? cameraActivity.<CameraSettings>getProperty(HTCCamera.PROPERTY_SETTINGS)
                .getDefaultValue("pref_camera_white_balance") : cameraActivity
                .<CameraSettings>getProperty(HTCCamera.PROPERTY_SETTINGS).getDefaultValue(
                        "pref_camera_white_balance_2nd");
        mainSettings = isMainCamera ? cameraActivity.<CameraSettings>getProperty(HTCCamera.PROPERTY_SETTINGS)
                .getProperty(CameraSettings.PROPERTY_MAIN_WHITE_BALANCE) : cameraActivity
                .<CameraSettings>getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(
                        CameraSettings.PROPERTY_FRONT_WHITE_BALANCE);
        return mainSettings.equals(defaultvalue);
    }

    /**
     * Returns the shared cached bitmap for a value, decoding it from resources only the first
     * time; "shade" maps to the ch_wb_auto_macau drawable. Any other string returns null and
     * caches nothing. Example: the first call with "daylight" decodes and stores ch_wb_daylight,
     * and later calls return that same instance.
     */
    private Bitmap getIcon(String iso) {
        Bitmap m_Icon = null;
        BitmapFactory.Options bitMapOptions = new BitmapFactory.Options();
        bitMapOptions.inMutable = true;
        if (iso.equals("auto")) {
            m_Icon = m_Icons.get(R.drawable.ch_wb_auto);
            if (m_Icon == null) {
                m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_auto);
                m_Icons.put(R.drawable.ch_wb_auto,m_Icon);
            }
        } else if (iso.equals("cloudy-daylight")) {
            m_Icon = m_Icons.get(R.drawable.ch_wb_cloudy);
            if (m_Icon == null) {
                m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_cloudy);
                m_Icons.put(R.drawable.ch_wb_cloudy, m_Icon);
            }
        } else if (iso.equals("daylight")) {
            m_Icon = m_Icons.get(R.drawable.ch_wb_daylight);
            if (m_Icon == null) {
                m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_daylight);
                m_Icons.put(R.drawable.ch_wb_daylight, m_Icon);
            }
        } else if (iso.equals("fluorescent")) {
            m_Icon = m_Icons.get(R.drawable.ch_wb_fluorescent);
            if (m_Icon == null) {
                m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_fluorescent);
                m_Icons.put(R.drawable.ch_wb_fluorescent, m_Icon);
            }
        } else if (iso.equals("incandescent")) {
            m_Icon = m_Icons.get(R.drawable.ch_wb_incandescent);
            if (m_Icon == null) {
                m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_incandescent);
                m_Icons.put(R.drawable.ch_wb_incandescent, m_Icon);
            }
        } else if (iso.equals("shade")) {
            m_Icon = m_Icons.get(R.drawable.ch_wb_auto_macau);
            if (m_Icon == null) {
                m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_auto_macau);
                m_Icons.put(R.drawable.ch_wb_auto_macau, m_Icon);
            }
        } else if (iso.equals("twilight")) {
            m_Icon = m_Icons.get(R.drawable.ch_wb_twilight);
            if (m_Icon == null) {
                m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_twilight);
                m_Icons.put(R.drawable.ch_wb_twilight, m_Icon);
            }
        } else if (iso.equals("warm-fluorescent")) {
            m_Icon = m_Icons.get(R.drawable.ch_wb_warm_fluorescent);
            if (m_Icon == null) {
                m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_warm_fluorescent);
                m_Icons.put(R.drawable.ch_wb_warm_fluorescent, m_Icon);
            }
        } else {
            LOG.V(TAG, "getIcon() - iso = null");
            m_Icon = null;
        }
        return m_Icon;
    }

    @Override
    protected void onItemClicked() {
            // An empty list means a reset cleared it or updateContent returned early without a
            // camera controller, so it is rebuilt here before showing.
            if (m_iconMenuItems.isEmpty()) {
                updateContent();
            }
            showPopupMenu(m_iconMenuItems);
    }

    /**
     * Invoked when a menu item is clicked
     * 
     * @param item The item clicked
     */
    @Override
    protected void onMenuItemClicked(IconMenu menu, IconMenuItem firstItem, IconMenuItem item, int index) {
        // The popup index is ignored; the chosen value travels in the item's tag.
        onWhiteBalenceSelected(item);
    }

    /**
     * Runs when the reset property turns true; it only clears the list and leaves the rebuild to
     * the next click.
     */
    final void onResettingToDefault() {
        if (m_iconMenuItems != null) {
            m_iconMenuItems.clear();
        }
    }

    /**
     * Applies a picked value in two steps: first through the image settings controller, if one is
     * registered, and then by storing the tag under the active camera's preference key. The value
     * is stored even when no controller is found.
     */
    private void onWhiteBalenceSelected(IconMenuItem item) {
        // Read once, so both steps target the same camera.
        boolean isMainCamera = cameraActivity.cameraType.getValue().isMainCamera();
        if (isMainCamera) {
            m_ImageSettings.whiteBalanceMain = (String)item.getTag();
        } else {
            m_ImageSettings.whiteBalanceFront = (String)item.getTag();
        }
        IImageSettingsController controller = cameraActivity.getComponentManager().getComponent(
                IImageSettingsController.class);
        if (controller != null) {
            controller.applyImageSettings(m_ImageSettings, true);
        }

        if (isMainCamera) {
            cameraActivity.<CameraSettings>getProperty(HTCCamera.PROPERTY_SETTINGS).set(
                    "pref_camera_white_balance", item.getTag());
        } else {
            cameraActivity.<CameraSettings>getProperty(HTCCamera.PROPERTY_SETTINGS).set(
                    "pref_camera_white_balance_2nd", item.getTag());
        }
    }

    /**
     * Brings the bar icon and the popup selection marks in line with the stored value of the
     * active camera. Each item is marked selected exactly when its tag equals that value, so a
     * value missing from the list leaves every item unselected.
     */
    final void refreshIcons() {
        String newValue;
        if (cameraActivity.cameraType.getValue().isMainCamera()) {
            newValue = cameraActivity.<CameraSettings>getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(
                    CameraSettings.PROPERTY_MAIN_WHITE_BALANCE);
        } else {
            newValue = cameraActivity.<CameraSettings>getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(
                    CameraSettings.PROPERTY_FRONT_WHITE_BALANCE);
        }
        LOG.V(TAG, "refreshIcons() - newValue = " + newValue);
        ((WhiteBalanceIconDrawable)iconDrawable).setWhiteBalance(newValue);
        // The drawable swapped its bitmap, so the view must redraw to show it.
        invalidate();
        if (m_iconMenuItems != null) {
            for (int i = m_iconMenuItems.size() - 1; i >= 0; i--) {
                m_iconMenuItems.get(i).setSelected(m_iconMenuItems.get(i).getTag().equals(newValue));
            }
        }
    }

    /**
     * Registers every listener this item depends on. It is called only from the constructor here,
     * and each call would add another set of callbacks.
     */
    private void setupCallBacks() {
        m_EffectManager = cameraActivity.getComponentManager().getComponent(IEffectManager.class);
        // One shared listener recomputes the enabled state on mode, effect, scene and video scene
        // changes.
        PropertyChangedListener updateEnableStateListener = new PropertyChangedListener() {
            @Override
            public void onPropertyChanged(Property property, PropertyChangedEventArgs args) {
                updateEnableState();
            }
        };
        cameraActivity.cameraMode.addChangedCallback(updateEnableStateListener);
        // A camera switch rebuilds the popup, because updateContent filters values by what the
        // current controller supports and marks the new camera's stored value.
        cameraActivity.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>() {
            @Override
            public void onPropertyChanged(Property<CameraType> property, PropertyChangedEventArgs<CameraType> args) {
                updateContent();
            }
        });
        // Without an effect manager nothing is observed here, and updateEnableState then treats
        // both masks as 0.
        if (m_EffectManager != null) {
            m_EffectManager.currentEffect.addChangedCallback(updateEnableStateListener);
            m_EffectManager.currentScene.addChangedCallback(updateEnableStateListener);
            m_EffectManager.currentVideoScene.addChangedCallback(updateEnableStateListener);
        }

        // Each settings listener reacts only while its own camera is active, so a change to the
        // inactive camera's value leaves the icon alone.
        m_FrontWBDynamicListner = new DynamicPropertyChangedListener<String>(cameraActivity,
                HTCCamera.PROPERTY_SETTINGS, CameraSettings.PROPERTY_FRONT_WHITE_BALANCE) {
            @Override
            protected void onPropertyChanged(PropertyKey<String> propertyKey,
                                             PropertyChangeEventArgs<String> args) {
                CameraType type = cameraActivity.cameraType.getValue();
                if (type == CameraType.Front) {
                    refreshIcons();
                }
            }
        };
        m_MainWBDynamicListner = new DynamicPropertyChangedListener<String>(cameraActivity,
                HTCCamera.PROPERTY_SETTINGS, CameraSettings.PROPERTY_MAIN_WHITE_BALANCE) {
            @Override
            protected void onPropertyChanged(PropertyKey<String> propertyKey,
                                             PropertyChangeEventArgs<String> args) {
                CameraType type = cameraActivity.cameraType.getValue();
                if (type == CameraType.Main) {
                    refreshIcons();
                }
            }
        };
        if (m_PanoramaPlusController != null) {
            m_PanoramaPlusController.isPanoramaPlusActive.addChangedCallback(new PropertyChangedListener<Boolean>() {
                @Override
                public void onPropertyChanged(Property<Boolean> property,
                                              PropertyChangedEventArgs<Boolean> args) {
                    updateEnableState();
                }
            });
        }
        // Only the change to true clears the list; the change back to false does nothing.
        cameraActivity.isResettingToDefault.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property,
                                          PropertyChangedEventArgs<Boolean> args) {
                if (args.newValue) {
                    onResettingToDefault();
                }
            }
        });
    }

    /**
     * Rebuilds the popup from scratch for the active camera. Values the camera controller rejects
     * are skipped, but the loop index still picks the label, so labels stay aligned with values:
     * if entry 1 is unsupported, entry 2 still gets label 2. The item whose tag equals the stored
     * value starts selected.
     */
    public void updateContent() {
        String current;
        LOG.V(TAG, "updateContent() - start");
        m_iconMenuItems.clear();
        LOG.V(TAG, "updateContent() - m_iconMenuItems = " + m_iconMenuItems.size());
        refreshItemHighlight();
        current = cameraActivity.cameraType.getValue().isMainCamera() ? cameraActivity.<CameraSettings>getProperty(
                HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_MAIN_WHITE_BALANCE)
                : cameraActivity.<CameraSettings>getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(
                        CameraSettings.PROPERTY_FRONT_WHITE_BALANCE);
        if (m_WbValues != null && m_WbValues.length > 0) {
            CameraController controller = cameraActivity.getCameraThread().getCameraController();
            // Returning here leaves the list empty; the next click calls this method again.
            if (controller == null) {
                LOG.E(TAG, "updateContent() - No camera controller, skip update process");
                return;
            }
            for (int i = 0; i < m_WbValues.length; i++) {
                String iso = m_WbValues[i];
                if (!controller.isWhiteBalanceSupported(iso)) {
                    LOG.V(TAG, "updateContent() - value = " + iso + " not supported in current camera type");
                    continue;
                }
                // Each item gets its own drawable, but the bitmap comes from the shared cache
                // through getIcon.
                WhiteBalancePopupIconDrawable drawable = new WhiteBalancePopupIconDrawable(m_Res);
                drawable.setWhiteBalance(iso);
                IconMenuItem item = new IconMenuItem(cameraActivity, drawable,
                        m_WbDisplayValues[i]);
                item.setTag(iso);
                if (current.equals(item.getTag())) {
                    item.setSelected(true);
                }
                m_iconMenuItems.add(item);
            }
        }
        LOG.V(TAG, "updateContent() - end");
    }

    /**
     * An active panorama plus mode disables the item outright. Otherwise the disabled image
     * settings masks of the current effect and scene are ORed, and the item is enabled only when
     * the white balance bit is clear; a missing effect, scene or manager contributes 0. The
     * highlight is refreshed in both branches.
     */
    final void updateEnableState() {
        if (m_PanoramaPlusController != null && m_PanoramaPlusController.isPanoramaPlusActive.getValue()) {
            setEnabled(false);
        } else {
            EffectBase cameraEffect = null;
            int effectDisabled = 0;
            EffectBase cameraScene = null;
            int sceneDisabled = 0;

            if (m_EffectManager != null) {
                cameraEffect = m_EffectManager.currentEffect.getValue();
                // The cameraMode check chooses between the video scene and the photo scene
                // property.
                cameraScene = cameraActivity.cameraMode.equals(CameraMode.Video) ? m_EffectManager.currentVideoScene.getValue()
                        : m_EffectManager.currentScene.getValue();
            }

            // Example: effect mask 0x04 and scene mask 0x20 give 0x24, and 0x24 & 0x20 is nonzero,
            // so the item is disabled; masks 0x04 and 0x01 give 0x05 and leave it enabled.
            effectDisabled = cameraEffect != null ? cameraEffect.getDisabledImageSettings() : 0;
            sceneDisabled = cameraScene != null ? cameraScene.getDisabledImageSettings() : 0;

            // 0x20: white balance bit in the disabled image settings mask
            setEnabled(((effectDisabled | sceneDisabled) & 0x20) == 0);
        }
        refreshItemHighlight();
    }

    /**
     * Bar icon drawable. Unlike the popup drawable, it decodes a private bitmap on every change
     * and recycles the one it replaces.
     */
    private final class WhiteBalanceIconDrawable extends ShadowIconDrawable {
        /**
         * Creates a new instance.
         * 
         * @param Resources The resources
         */
        public WhiteBalanceIconDrawable(Resources Resources) {
            super(Resources);
            // Starts on the auto icon until the outer constructor sets the stored value.
            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_auto);
        }

        /**
         * Maps a white balance value to a bitmap. When FeatureConfig.isSupportChinaSenseFeature()
         * is true, the language from Util.getChinaSenseLanguage() picks a localized set; any other
         * language, like the feature being off, uses the same drawables as getIcon. Unknown values
         * leave the icon null.
         */
        public void setWhiteBalance(String whiteBalance) {
            LOG.V(WhiteBalanceMainBarItem.this.TAG, "setWhiteBalance() - white balance = " + whiteBalance);
            // The old bitmap is recycled only after m_Icon points at the new one, so m_Icon is not
            // left holding a recycled bitmap.
            Bitmap recycleBitmap = m_Icon;

            if (FeatureConfig.isSupportChinaSenseFeature()){
                switch (Util.getChinaSenseLanguage()) {
                    case SimplifiedChinese:
                        if (whiteBalance.equals("auto")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, 2130837786);
                        } else if (whiteBalance.equals("cloudy-daylight")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, 2130837794);
                        } else if (whiteBalance.equals("daylight")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, 2130837795);
                        } else if (whiteBalance.equals("fluorescent")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, 2130837805);
                        } else if (whiteBalance.equals("incandescent")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, 2130837827);
                        } else if (whiteBalance.equals("shade")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, 2130837784);
                        } else if (whiteBalance.equals("twilight")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, 2130837828);
                        } else if (whiteBalance.equals("warm-fluorescent")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, 2130837815);
                        } else {
                            m_Icon = null;
                            LOG.V(WhiteBalanceMainBarItem.this.TAG, "setWhiteBalance() - iso = null");
                        }
                        break;

                    case TraditionalChinese:
                        if (whiteBalance.equals("auto")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_auto_zh);
                        } else if (whiteBalance.equals("cloudy-daylight")) {      
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_cloudy_zh_2);
                        } else if (whiteBalance.equals("daylight")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_daylight_zh_2);
                        } else if (whiteBalance.equals("fluorescent")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_fluorescent_zh_2);
                        } else if (whiteBalance.equals("incandescent")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_incandescent_zh_2);
                        } else if (whiteBalance.equals("shade")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_auto_macau_zh);
                        } else if (whiteBalance.equals("twilight")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_twilight_zh_2);
                        } else if (whiteBalance.equals("warm-fluorescent")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_warm_fluorescent_zh_2);
                        } else {
                            m_Icon = null;
                            LOG.V(WhiteBalanceMainBarItem.this.TAG, "setWhiteBalance() - iso = null");
                        }
                        break;

                    default:
                        if (whiteBalance.equals("auto")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_auto);
                        } else if (whiteBalance.equals("cloudy-daylight")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_cloudy);
                        } else if (whiteBalance.equals("daylight")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_daylight);
                        } else if (whiteBalance.equals("fluorescent")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_fluorescent);
                        } else if (whiteBalance.equals("incandescent")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_incandescent);
                        } else if (whiteBalance.equals("shade")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_auto_macau);
                        } else if (whiteBalance.equals("twilight")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_twilight);
                        } else if (whiteBalance.equals("warm-fluorescent")) {
                            m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_warm_fluorescent);
                        } else {
                            m_Icon = null;
                            LOG.V(WhiteBalanceMainBarItem.this.TAG, "setWhiteBalance() - iso = null");
                        }
                        break;
                }
            } else {
                if (whiteBalance.equals("auto")) {
                    m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_auto);
                } else if (whiteBalance.equals("cloudy-daylight")) {
                    m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_cloudy);
                } else if (whiteBalance.equals("daylight")) {
                    m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_daylight);
                } else if (whiteBalance.equals("fluorescent")) {
                    m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_fluorescent);
                } else if (whiteBalance.equals("incandescent")) {
                    m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_incandescent);
                } else if (whiteBalance.equals("shade")) {
                    m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_auto_macau);
                } else if (whiteBalance.equals("twilight")) {
                    m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_twilight);
                } else if (whiteBalance.equals("warm-fluorescent")) {
                    m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.ch_wb_warm_fluorescent);
                } else {
                    m_Icon = null;
                    LOG.V(WhiteBalanceMainBarItem.this.TAG, "setWhiteBalance() - iso = null");
                }
            }
            // This bitmap came from this drawable's own decode and not from the shared cache, so
            // freeing it touches no other icon.
            if (recycleBitmap != null) {
                recycleBitmap.recycle();
            }
        }
    }

    /**
     * Popup item drawable. It takes bitmaps from the shared cache and does not recycle them,
     * because the same instance may be shown by other items and by other instances.
     */
    private final class WhiteBalancePopupIconDrawable extends IconDrawable {
        /**
         * Creates a new instance.
         * 
         * @param Resources The resources
         */
        public WhiteBalancePopupIconDrawable(Resources Resources) {
            super(Resources);
            // Starts on the auto icon; updateContent sets the real value right after construction.
            m_Icon = WhiteBalanceMainBarItem.this.getIcon("auto");
        }

        public void setWhiteBalance(String whiteBalance) {
            LOG.V(WhiteBalanceMainBarItem.this.TAG, "setWhiteBalance() - white balance = " + whiteBalance);
            m_Icon = WhiteBalanceMainBarItem.this.getIcon(whiteBalance);
        }
    }
}
