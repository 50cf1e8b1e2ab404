/*
 * Main bar item that pops up a menu for choosing the split capture type of the active capture
 * mode, keeping its icon, item selection and visibility in step with that mode. It follows the
 * manager's captureMode property and, through linkToCaptureMode, keeps one listener on the current
 * mode's splitCaptureType. Dual camera support states decide whether the dual item is shown.
 * Clicks are written back through SplitCaptureMode or UserCaptureMode, and any resulting type
 * change drives the refresh.
 */
package com.htc.camera.splitcapture;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.htc.camera.CameraApplication;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.SupportState;
import com.htc.camera.Util;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.UserCaptureMode;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.mainbar.ExpandableMenuUI;
import com.htc.camera.mainbar.PopupIconMenuMainBarItem;
import com.htc.camera.menu.IconMenu;
import com.htc.camera.menu.IconMenuItem;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.util.ArrayList;

public final class SplitCaptureTypeMainBarItem extends PopupIconMenuMainBarItem
{

    public SplitCaptureTypeMainBarItem(ExpandableMenuUI expandableMenuUI)
    {
        super(expandableMenuUI, 10);

        setTitle(R.string.talkback_expandable_menu_splitcapture);

        // A missing manager is only logged; no captureMode listener is added and linkToCaptureMode
        // does nothing, so the item never binds to a mode.
        m_CaptureModeManager = cameraActivity.getComponentManager().getComponent(ICaptureModeManager.class);
        if (m_CaptureModeManager == null)
        {
            LOG.E(TAG, "No ICaptureModeManager interface");
        }

        m_DualCameraController = cameraActivity.getComponentManager().getComponent(IDualCameraController.class);
        if (m_CaptureModeManager != null)
        {
            // Fires on each capture mode switch so the type listener moves to the new mode.
            m_CaptureModeManager.captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>()
            {
                @Override
                public void onPropertyChanged(Property<CaptureMode> sender, PropertyChangedEventArgs<CaptureMode> args)
                {
                    linkToCaptureMode();
                }
            }
            );
        }

        if (m_DualCameraController != null)
        {
            // Changes to either support state re-run the selection pass, which also decides
            // whether the dual item is visible.
            m_DualCameraController.addPropertyChangedCallback(IDualCameraController.PROPERTY_DUAL_CAPTURE_SUPPORT_STATE, new com.htc.camera.base.PropertyChangedListener<SupportState>()
            {

                @Override
                public void onPropertyChanged(Object sender, PropertyKey<SupportState> key, PropertyChangeEventArgs<SupportState> args) {
                    updateIconMenuItemSelection();
                }

            });
            m_DualCameraController.addPropertyChangedCallback(IDualCameraController.PROPERTY_HUMAN_JOINT_SUPPORT_STATE, new com.htc.camera.base.PropertyChangedListener<SupportState>()
            {

                @Override
                public void onPropertyChanged(Object sender, PropertyKey<SupportState> key, PropertyChangeEventArgs<SupportState> args) {
                    updateIconMenuItemSelection();
                }

            });
        }

        // Items must exist before linkToCaptureMode runs its selection pass over this list; the
        // callback field is already set, since field initializers run before the constructor body.
        m_IconMenuItems.add(new CaptureTypeMenuItem(cameraActivity, R.string.settings_capture_mode_split_capture_photo, SplitCaptureType.SplitPhoto));
        m_IconMenuItems.add(new CaptureTypeMenuItem(cameraActivity, R.string.settings_capture_mode_split_capture_video_15_sec, SplitCaptureType.SplitVideo_15_Seconds));
        m_IconMenuItems.add(new CaptureTypeMenuItem(cameraActivity, R.string.settings_capture_mode_split_dual_capture, SplitCaptureType.SplitDualCamera));
        linkToCaptureMode();
    }

    /**
     * Acts only when the manager holds a different mode object, compared by reference. The type
     * listener is taken off the old mode before going onto the new one, so it never sits on two
     * modes or twice on one.
     */
    final void linkToCaptureMode()
    {
        if (m_CaptureModeManager != null)
        {
            CaptureMode captureMode = m_CaptureModeManager.captureMode.getValue();
            if (m_CaptureMode != captureMode)
            {
                if (m_CaptureMode != null)
                {
                    m_CaptureMode.splitCaptureType.removeChangedCallback(m_CaptureTypeChangedCallback);
                }
                m_CaptureMode = captureMode;
                if (m_CaptureMode != null)
                {
                    m_CaptureMode.splitCaptureType.addChangedCallback(m_CaptureTypeChangedCallback);
                }
                // A null new mode still runs these, which leaves the selection untouched and hides
                // the item.
                updateIconMenuItemSelection();
                updateVisibility();
                refreshItemHighlight();
            }
        }
    }

    @Override
    protected boolean isDefaultValue()
    {
        return true;
    }

    @Override
    protected void onItemClicked()
    {
        showPopupMenu(m_IconMenuItems);
    }

    @Override
    protected void onMenuItemClicked(IconMenu iconMenu, IconMenuItem selectedItem, IconMenuItem clickedItem, int clickedItemIndex)
    {
        // clickedItem is cast without a check, which holds because every entry in the popup list
        // is a CaptureTypeMenuItem; with any other mode type the click is dropped.
        if (m_CaptureMode instanceof SplitCaptureMode)
        {
            ((SplitCaptureMode)m_CaptureMode).setCaptureType(((CaptureTypeMenuItem)clickedItem).captureType);
        }
        else if (m_CaptureMode instanceof UserCaptureMode)
        {
            ((UserCaptureMode)m_CaptureMode).setSplitCaptureType(((CaptureTypeMenuItem)clickedItem).captureType);
        }
    }

    /**
     * The icon depends only on the China Sense feature flag and language: traditional and
     * simplified Chinese each get their own drawable, and every other case gets the default one.
     */
    public static Drawable getDrawable(SplitCaptureType splitCaptureType)
    {
        Drawable result = null;
        Resources resource = CameraApplication.current().getResources();

        // Every capture type currently shares the same icon.
        switch (splitCaptureType)
        {
            case SplitPhoto:
            case SplitVideo_6_Seconds:
            case SplitVideo_15_Seconds:
            default:
        }

        if (FeatureConfig.isSupportChinaSenseFeature()) {
            switch (Util.getChinaSenseLanguage()) {
                case TraditionalChinese:
                    result = resource.getDrawable(R.drawable.menu_split_capture_unselected_tc);
                    break;
                case SimplifiedChinese:
                    result = resource.getDrawable(R.drawable.menu_split_capture_unselected_sc);
                    break;
                default:
                    result = resource.getDrawable(R.drawable.menu_split_capture_unselected);
                    break;
            }
        } else {
            result = resource.getDrawable(R.drawable.menu_split_capture_unselected);
        }

        return result;
    }

    final void updateIconMenuItemSelection()
    {

        // No mode, or a mode with a null type, skips the item and icon updates but still
        // invalidates.
        SplitCaptureType splitCaptureType = m_CaptureMode != null ? m_CaptureMode.splitCaptureType.getValue() : null;

        if (splitCaptureType != null)
        {
            for (int i = -1 + this.m_IconMenuItems.size(); i >= 0; i--)
            {
                CaptureTypeMenuItem captureTypeMenuItem = (CaptureTypeMenuItem)this.m_IconMenuItems.get(i);
                switch (captureTypeMenuItem.captureType)
                {
                    case DualCamera:
                    case SplitDualCamera:
                        // The dual item shows only when the controller exists and reports SUPPORT;
                        // any other state or a missing controller hides it, while the other items
                        // keep their visibility.
                        captureTypeMenuItem.setVisibility(m_DualCameraController != null ? m_DualCameraController.getProperty(IDualCameraController.PROPERTY_DUAL_CAPTURE_SUPPORT_STATE) == SupportState.SUPPORT : false);
                        break;
                    case HumanJointCapture:
                        captureTypeMenuItem.setVisibility(m_DualCameraController != null ? m_DualCameraController.getProperty(IDualCameraController.PROPERTY_HUMAN_JOINT_SUPPORT_STATE) == SupportState.SUPPORT : false);
                        break;
                    default:
                        break;

                }

                // Only the item whose type equals the mode's current type is marked selected; if
                // that type has no menu item, none is selected.
                captureTypeMenuItem.setSelected(captureTypeMenuItem.captureType == splitCaptureType);
            }

            setIcon(getDrawable(splitCaptureType));
        }

        invalidate();
    }

    private void updateVisibility()
    {
        // A SplitCaptureMode always shows the item, a UserCaptureMode shows it only while its
        // splitCaptureType is set, and any other mode, or none, hides it.
        boolean show = false;
        if (m_CaptureMode instanceof SplitCaptureMode)
        {
            show = true;
        }
        else if (m_CaptureMode instanceof UserCaptureMode)
        {
            show = !((UserCaptureMode)m_CaptureMode).splitCaptureType.isNull();
        }

        setVisibility(show);
    }


    private final PropertyChangedListener<SplitCaptureType> m_CaptureTypeChangedCallback = new PropertyChangedListener<SplitCaptureType>()
    {
        @Override
        public void onPropertyChanged(Property<SplitCaptureType> sender, PropertyChangedEventArgs<SplitCaptureType> args)
        {
            updateIconMenuItemSelection();
        }
    };
    private final ICaptureModeManager m_CaptureModeManager;
    /**
     * The mode currently carrying m_CaptureTypeChangedCallback; only linkToCaptureMode changes it,
     * which keeps the two in step.
     */
    private CaptureMode m_CaptureMode;
    private final ArrayList<IconMenuItem> m_IconMenuItems = new ArrayList<IconMenuItem>();
    /**
     * May be null, in which case the dual item is hidden.
     */
    private IDualCameraController m_DualCameraController;

    private final class CaptureTypeMenuItem extends IconMenuItem
    {
        public final SplitCaptureType captureType;

        public CaptureTypeMenuItem(HTCCamera htcCamera, int titleResId, SplitCaptureType captureType)
        {
            // The icon is fixed at construction from getDrawable, so it reflects the language in
            // effect when the item was created.
            super(htcCamera, SplitCaptureTypeMainBarItem.getDrawable(captureType), titleResId);
            this.captureType = captureType;
        }

    }

}
