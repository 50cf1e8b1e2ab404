/*
 * Drives the self-timer button in the main bar: a popup with Off, 2, 5 and 10 second choices, and
 * a button icon that tracks the current timer. The constructor builds the menu entries and a
 * SelfTimerDrawable, then registers listeners that re-run updateItem whenever the camera mode,
 * camera type, capture mode or timer-disabled flag changes. A change to the activity's self-timer
 * interval swaps the icon bitmap and redraws. Icons are decoded once and cached in a static table,
 * so all instances share them. updateItem sets visibility and enabled state; isDefaultValue
 * compares the stored timer with the settings default.
 */
package com.htc.camera.mainbar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.Duration;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.menu.IconMenu;
import com.htc.camera.menu.IconMenuItem;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * SelfTimer item in mainbar
 */
public class SelfTimerMainBarItem extends PopupIconMenuMainBarItem {

    /**
     * Looked up in setupCallBacks; stays null if the component is missing, and isDefaultValue
     * treats null like an unset capture mode.
     */
    private ICaptureModeManager m_CaptureModeManager;

    // All items
    private HashMap<Integer, IconMenuItem> m_AllTimerMenuItems = new HashMap<Integer, IconMenuItem>();
    /**
     * Holds the same four items as the map, in display order. The HashMap keeps no order, so the
     * popup is always filled from this list.
     */
    private List<IconMenuItem> m_AllTimerMenuItemsList = new ArrayList<IconMenuItem>();
    /**
     * Entries are matched by identity in onMenuItemClicked, so each must stay the single instance
     * placed in both collections.
     */
    private IconMenuItem m_ItemOff;
    private IconMenuItem m_Item2Sec;
    private IconMenuItem m_Item5Sec;
    private IconMenuItem m_Item10Sec;

    /**
     * Static cache keyed by resource id, shared by every instance; a bitmap is decoded only on the
     * first request for that id.
     */
    private final static Hashtable<Integer, Bitmap> m_Icons = new Hashtable<Integer, Bitmap>();

    /**
     * @param expandableMenuUI  --  The UI processor of the expandable menu
     */
    public SelfTimerMainBarItem(final ExpandableMenuUI expandableMenuUI) {
        super(expandableMenuUI, 7);

        setTitle(R.string.talkback_expandable_menu_selftimer);

        // The drawable must exist before updateItem and before setupCallBacks, because the
        // interval listener casts and updates iconDrawable.
        iconDrawable = new SelfTimerDrawable(m_Res);
        setIcon(iconDrawable);
        // Runs before setupCallBacks, so m_CaptureModeManager is still null at this point.
        updateItem();

        setupCallBacks();

        m_ItemOff = new IconMenuItem(cameraActivity, cameraActivity.getResources().getDrawable(
                2130837564), R.string.off_capital);

        m_Item2Sec = new IconMenuItem(cameraActivity, cameraActivity.getResources().getDrawable(
                2130837562), R.string.time_2_seconds);

        m_Item5Sec = new IconMenuItem(cameraActivity, cameraActivity.getResources().getDrawable(
                2130837563), R.string.time_5_seconds);

        m_Item10Sec = new IconMenuItem(cameraActivity, cameraActivity.getResources().getDrawable(
                2130837561), R.string.time_10_seconds);

        // Keys are timer lengths in seconds, so onItemClicked can look up the entry for the
        // current interval directly.
        m_AllTimerMenuItems.put(0, m_ItemOff);
        m_AllTimerMenuItems.put(2, m_Item2Sec);
        m_AllTimerMenuItems.put(5, m_Item5Sec);
        m_AllTimerMenuItems.put(10, m_Item10Sec);

        m_AllTimerMenuItemsList.add(m_ItemOff);
        m_AllTimerMenuItemsList.add(m_Item2Sec);
        m_AllTimerMenuItemsList.add(m_Item5Sec);
        m_AllTimerMenuItemsList.add(m_Item10Sec);

        // The drawable starts with the Off icon; this switches it to the stored interval. The long
        // seconds value is narrowed to int.
        int time = (int) cameraActivity.getProperty(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL).getSeconds();
        ((SelfTimerDrawable) iconDrawable).setSelfTimer(time);
    }

    @Override
    protected boolean isDefaultValue() {
        // The current value is read from the main or front interval depending on the active
        // camera.
        final boolean isMainCamera = this.cameraActivity.cameraType.getValue().isMainCamera();
        CameraSettings settings = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);
        // The default comes from the per-camera key only when no capture mode with a split capture
        // type is present. Otherwise the main-camera default is used even on the front camera.
        long defaultSelfTimer = -1;
        if (this.m_CaptureModeManager == null || this.m_CaptureModeManager.captureMode.isNull()
                || this.m_CaptureModeManager.captureMode.getValue().splitCaptureType.isNull()) {
            defaultSelfTimer = isMainCamera ? ((Duration) settings.getDefaultValue("pref_camera_self_timer_main")).getSeconds()
                    : ((Duration) settings.getDefaultValue("pref_camera_self_timer_front")).getSeconds();
        } else {
            defaultSelfTimer = ((Duration) settings.getDefaultValue("pref_camera_self_timer_main")).getSeconds();
        }

        // Both sides are whole seconds. For example, a default of 5 s and a stored 5 s return
        // true, while a stored 10 s returns false.
        long currSelfTimer = -1;
        if (isMainCamera) {
            currSelfTimer = settings.getProperty(CameraSettings.PROPERTY_MAIN_SELF_TIMER_INTERVAL).getSeconds();
        } else {
            currSelfTimer = settings.getProperty(CameraSettings.PROPERTY_FRONT_SELF_TIMER_INTERVAL).getSeconds();
        }

        return defaultSelfTimer == currSelfTimer;
    }

    /**
     * Maps a duration to a cached bitmap. Only 2, 5 and 10 get their own icons. Any other value, 0
     * included, takes the default branch, so getIcon(3) returns the same bitmap as getIcon(0).
     * When the China Sense feature is on, the language picks a Traditional or Simplified variant.
     * Any other language falls back to the plain resource.
     */
    private Bitmap getIcon(int timer_seconds) {
        Bitmap bitmap = null;
        switch (timer_seconds) {
        case 2:
            // The inner break ends only the language switch; the outer break that follows keeps
            // the non-China lookup below from overwriting the result.
            if (FeatureConfig.isSupportChinaSenseFeature()) {
                switch (Util.getChinaSenseLanguage()) {
                case TraditionalChinese:
                    bitmap = m_Icons.get(2130837837);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(m_Res, 2130837837);
                        m_Icons.put(2130837837, bitmap);
                    }

                    break;
                case SimplifiedChinese:
                    bitmap = m_Icons.get(2130837779);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(m_Res, 2130837779);
                        m_Icons.put(2130837779, bitmap);
                    }
                    break;
                default:
                    bitmap = m_Icons.get(2130837562);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(m_Res, 2130837562);
                        m_Icons.put(2130837562, bitmap);
                    }
                    break;
                }
                break;
            }
            // Reached only when the China Sense feature is off.
            bitmap = m_Icons.get(2130837562);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(m_Res, 2130837562);
                m_Icons.put(2130837562, bitmap);
            }
            break;
        case 5:
            if (FeatureConfig.isSupportChinaSenseFeature()) {
                switch (Util.getChinaSenseLanguage()) {
                case TraditionalChinese:
                    bitmap = m_Icons.get(2130837838);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(m_Res, 2130837838);
                        m_Icons.put(2130837838, bitmap);
                    }
                    break;
                case SimplifiedChinese:
                    bitmap = m_Icons.get(2130837780);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(m_Res, 2130837780);
                        m_Icons.put(2130837780, bitmap);
                    }
                    break;
                default:
                    bitmap = m_Icons.get(2130837563);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(m_Res, 2130837563);
                        m_Icons.put(2130837563, bitmap);
                    }
                    break;
                }
                break;
            }
            bitmap = m_Icons.get(2130837563);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(m_Res, 2130837563);
                m_Icons.put(2130837563, bitmap);
            }
            break;
        case 10:
            if (FeatureConfig.isSupportChinaSenseFeature()) {
                switch (Util.getChinaSenseLanguage()) {
                case TraditionalChinese:
                    bitmap = m_Icons.get(2130837836);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(m_Res, 2130837836);
                        m_Icons.put(2130837836, bitmap);
                    }
                    break;
                case SimplifiedChinese:
                    bitmap = m_Icons.get(2130837778);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(m_Res, 2130837778);
                        m_Icons.put(2130837778, bitmap);
                    }
                    break;
                default:
                    bitmap = m_Icons.get(2130837561);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(m_Res, 2130837561);
                        m_Icons.put(2130837561, bitmap);
                    }
                    break;
                }
                break;
            }
            bitmap = m_Icons.get(2130837561);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(m_Res, 2130837561);
                m_Icons.put(2130837561, bitmap);
            }
            break;
        // Catches every duration other than 2, 5 and 10, including 0 and unsupported values.
        default:
            if (FeatureConfig.isSupportChinaSenseFeature()) {
                switch (Util.getChinaSenseLanguage()) {
                case TraditionalChinese:
                    bitmap = m_Icons.get(2130837839);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(m_Res, 2130837839);
                        m_Icons.put(2130837839, bitmap);
                    }
                    break;
                case SimplifiedChinese:
                    bitmap = m_Icons.get(2130837781);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(m_Res, 2130837781);
                        m_Icons.put(2130837781, bitmap);
                    }
                    break;
                default:
                    bitmap = m_Icons.get(2130837564);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(m_Res, 2130837564);
                        m_Icons.put(2130837564, bitmap);
                    }
                    break;
                }
                break;
            }
            bitmap = m_Icons.get(2130837564);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(m_Res, 2130837564);
                m_Icons.put(2130837564, bitmap);
            }
            break;
        }

        return bitmap;
    }

    @Override
    protected void onItemClicked() {
        // Clears old selection marks first, so at most one entry ends up selected.
        for (IconMenuItem item : m_AllTimerMenuItems.values()) {
            item.setSelected(false);
        }

        // The seconds value is narrowed to int to match the Integer keys of the map.
        int time = (int) cameraActivity.getProperty(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL).getSeconds();
        IconMenuItem item = m_AllTimerMenuItems.get(time);

        // A value outside 0, 2, 5 and 10 finds no entry. In that case it is logged, the popup
        // opens with nothing selected and the icon is left unchanged.
        if (item != null) {
            item.setSelected(true);
            ((SelfTimerDrawable) iconDrawable).setSelfTimer(time);
        } else {
            LOG.E(TAG, "SelfTimerMainBarItem() - Not support timer: " + time);
        }
        // Shown in the list's fixed order: Off, 2, 5, 10.
        showPopupMenu(m_AllTimerMenuItemsList);
    }

    @Override
    protected void onMenuItemClicked(final IconMenu menu, final IconMenuItem parentItem, final IconMenuItem clickedItem, final int index) {
        // Stays 0 for an unrecognized item, so such a click falls through to writing 0 seconds
        // after logging.
        int duration = 0;

        if (clickedItem == m_ItemOff) {
            duration = 0;
        } else if (clickedItem == m_Item2Sec) {
            duration = 2;
        } else if (clickedItem == m_Item5Sec) {
            duration = 5;
        } else if (clickedItem == m_Item10Sec) {
            duration = 10;
        } else {
            LOG.E(TAG, "onMenuItemClicked() - Invalid item: " + clickedItem.getTitle());
        }

        LOG.V(TAG, "onMenuItemClicked() - Set duration: ", Integer.valueOf(duration));
        // The chosen duration is written to the front-camera interval in the settings. The icon is
        // then refreshed from the activity's combined interval rather than from the local
        // duration.
        cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS)
                .setProperty(CameraSettings.PROPERTY_FRONT_SELF_TIMER_INTERVAL, Duration.fromSeconds(duration));
        ((SelfTimerDrawable) iconDrawable).setSelfTimer((int) cameraActivity.getProperty(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL).getSeconds());
    }

    private void setupCallBacks() {
        // The listeners registered here are never removed in this class. They keep this item
        // reachable for as long as the observed properties live.
        this.m_CaptureModeManager = expandableMenuUI.getCameraActivity().getComponentManager().getComponent(ICaptureModeManager.class);
        if (this.m_CaptureModeManager == null) {
            LOG.E(TAG, "Cannot find ICaptureModeManager");
        }
        // The capture-mode listener is added only when the manager was found; the other four are
        // added unconditionally.
        if (this.m_CaptureModeManager != null) {
            this.m_CaptureModeManager.captureMode.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<CaptureMode>() {

                @Override
                public void onPropertyChanged(Property<CaptureMode> property, PropertyChangedEventArgs<CaptureMode> args) {
                    updateItem();
                }
            });
        }

        // Camera mode and camera type both feed the visibility rules in updateItem, so a change to
        // either triggers a refresh.
        cameraActivity.cameraMode.addChangedCallback(new com.htc.camera.property.PropertyChangedListener() {
            @Override
            public void onPropertyChanged(Property property, PropertyChangedEventArgs args) {
                updateItem();
            }
        });

        cameraActivity.cameraType.addChangedCallback(new com.htc.camera.property.PropertyChangedListener() {
            @Override
            public void onPropertyChanged(Property property, PropertyChangedEventArgs args) {
                updateItem();
            }
        });

        cameraActivity.isSelfTimerDisabled.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
                updateItem();
            }
        });

        // Uses the new value carried by the event, not a fresh property read. It then invalidates,
        // because setSelfTimer only swaps the bitmap.
        cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL, new PropertyChangedListener<Duration>() {
            @Override
            public void onPropertyChanged(final Object sender, final PropertyKey<Duration> key, final PropertyChangeEventArgs<Duration> args) {
                ((SelfTimerDrawable) iconDrawable).setSelfTimer((int) args.newValue.getSeconds());
                invalidate();
            }
        });
    }

    /**
     * Enabled state follows isSelfTimerDisabled alone; visibility follows camera mode and camera
     * type.
     */
    final void updateItem() {
        if (cameraActivity.isSelfTimerDisabled.getValue()) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }

        CameraType cameraType = cameraActivity.cameraType.getValue();

        // Visible only in Photo mode with the front camera. The main camera and every non-Photo
        // mode hide it.
        if (cameraActivity.cameraMode.getValue() == CameraMode.Photo) {
            if (cameraType == CameraType.Main) {
                setVisibility(false);
            } else if (cameraType == CameraType.Front) {
                setVisibility(true);
            } else {
                // An unknown camera type leaves visibility as it was and only logs.
                LOG.E(TAG, "updateItem() - unsupported camera type:" + cameraType.toString());
            }
        } else {
            setVisibility(false);
        }

        // Always redraws, even if neither visibility nor enabled state changed.
        invalidate();
    }

    /**
     * An inner class, so getIcon, the shared bitmap cache and m_Res come from the enclosing item.
     */
    final class SelfTimerDrawable extends MainBarItem.ShadowIconDrawable {

        /**
         * Starts with the icon for the timer turned off
         */
        public SelfTimerDrawable(Resources res) {
            super(res);
            // Starts on the Off icon, since 0 maps to the default branch of getIcon. The
            // constructor of the enclosing item then replaces it with the stored interval.
            m_Icon = getIcon(0);
        }

        /**
         * Swaps only the bitmap. A redraw needs the caller to invalidate, as the interval listener
         * does.
         */
        public void setSelfTimer(int duration) {
            LOG.V(TAG, "setSelfTimer() - time = " + duration);
            m_Icon = getIcon(duration);
        }
    }
}
