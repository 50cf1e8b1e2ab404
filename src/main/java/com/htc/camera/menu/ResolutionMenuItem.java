/*
 * Builds a Photo or Video resolution submenu from the capture resolution manager. updateContent
 * turns each listed resolution into a radio-button child, checks the one equal to the current
 * resolution and sets this item's summary from it. Picking a child writes that resolution back to
 * the manager for the current mode, raises the activity's resolution-selected event and moves the
 * check mark. In Photo mode the constructor also prepares an image ratio checkbox and a separator,
 * and asks the camera thread to subscribe to resolution changes; those callbacks are posted back
 * to the activity before updateContent runs again.
 */
package com.htc.camera.menu;

import com.htc.camera.AspectRatio;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraThread;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.LOG;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.R;
import com.htc.camera.Resolution;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.util.ArrayList;
import java.util.List;

public class ResolutionMenuItem extends MenuItem {
    
    /**
     * Child row that keeps its Resolution and hands clicks to the enclosing item, which makes all
     * the state changes.
     */
    private class SubMenuItem extends RadioButtonMenuItem {
        
        public final Resolution resolution;

        public SubMenuItem(HTCCamera context, Resolution resolution) {
            super(context, resolution.getResolutionDescription(context));
            this.resolution = resolution;
        }

        @Override
        protected boolean onClicked() {
            onResolutionSelected(this);
            return false;
        }
    }

    // Private fields
    private final CameraMode mode;
    /**
     * Child rows from the last updateContent; onResolutionSelected also scans this list to move
     * the check mark.
     */
    private ArrayList<MenuItem> m_Items = new ArrayList<MenuItem>();
    private CheckBoxPreferenceMenuItem m_PhotoRatioItem;
    private SeparatorMenuItem m_SepMenuItem;
    
    public ResolutionMenuItem(HTCCamera context, CameraMode mode, int titleId) {
        super(context, titleId, 0);
        this.mode = mode;
        
        // Only Photo mode gets the ratio item and the change subscription; Video content is
        // refreshed only when updateContent is called from elsewhere.
        if (this.mode == CameraMode.Photo) {
            initPhotoRatioItem(context);
            setCameraThreadListener();
        }
    }
    
    private void initPhotoRatioItem(HTCCamera context) {
        m_Items.clear();
        
        // A 4:3 screen gets no ratio checkbox and leaves m_PhotoRatioItem null; other screens get
        // one whose checked summary names the screen's own ratio.
        if (DisplayDevice.SCREEN_RATIO != AspectRatio.Ratio_4x3) {
            int now16x9Summary;
            AspectRatio currentAspectRatio = DisplayDevice.SCREEN_RATIO;
            switch(currentAspectRatio) {
            case Ratio_16x9 :
                now16x9Summary = R.string.settings_wide_image_ratio_summary_16_9;
                break;
            case Ratio_16x10 :
                now16x9Summary = R.string.settings_wide_image_ratio_summary_16_10;
                break;
            case Ratio_5x3 :
                now16x9Summary = R.string.settings_wide_image_ratio_summary_5_3;
                break;
            case Ratio_4x3:
            default:
                now16x9Summary = R.string.settings_wide_image_ratio_summary_4_3;
                break;
            }
            
            m_PhotoRatioItem = new CheckBoxPreferenceMenuItem(context, 
                    "pref_camera_image_ratio", 
                    R.string.settings_wide_image_ratio,
                    now16x9Summary,
                    R.string.settings_wide_image_ratio_summary_4_3) {
                @Override
                protected boolean onClicked() {
                    super.onClicked();
                    HTCCamera camera = (HTCCamera) getContext();
                    CameraSettings settings = camera.getProperty(HTCCamera.PROPERTY_SETTINGS);
                    // Runs after super.onClicked(), then derives the photo size mode from
                    // isWideRatioPhoto: true gives Wide, false gives Regular.
                    settings.setProperty(CameraSettings.PROPERTY_PHOTO_SIZE_MODE,
                            settings.isWideRatioPhoto.getValue()?
                            PhotoSizeMode.Wide : PhotoSizeMode.Regular);
                    return false;
                }
            };
            
        }
        
        m_SepMenuItem = new SeparatorMenuItem(context, R.string.resolution);
        
    }

    private void setCameraThreadListener() {
        LOG.V("ResolutionMenuItem", "setCameraThreadListener() - Start");
        // Just make sure the components are valid
        CameraThread cameraThread = ((HTCCamera)getContext()).getCameraThread();
        // With no camera thread nothing is subscribed, so the menu does not follow later
        // resolution changes.
        if (cameraThread == null) {
            LOG.E("ResolutionMenuItem", "setCameraThreadListener() - No camera thread");
            return;
        }
        
        // The linking must be performed from the camera thread.
        Runnable runnable = new Runnable() {
            @Override public void run() {
                linkToCameraThread();
            }
        };
        // A false result from invokeAsync is only logged; the linking is not retried.
        if (!cameraThread.invokeAsync(runnable)) {
            LOG.E("ResolutionMenuItem", "setCameraThreadListener() - Cannot link to camera thread");
        }
        
        LOG.V("ResolutionMenuItem", "setCameraThreadListener() - End");
    }
    
    /**
     * Runs on the camera thread. One listener is subscribed to both the photo resolution and the
     * photo resolution list, so a change to either one triggers a rebuild.
     */
    final void linkToCameraThread() {
        LOG.V("ResolutionMenuItem", "linkToCameraThread() - Start");
        
        final HTCCamera context = (HTCCamera)getContext();
        if (context.getCameraThread() == null) {
            LOG.E("ResolutionMenuItem", "linkToCameraThread() - No camera thread");
            return;
        }
        
        // Get the resolution manager
        ICaptureResolutionManager resolutionManager =
                context.getCameraThread().getComponentManager()
                    .getComponent(ICaptureResolutionManager.class);
        
        // Handle property changes on the activity's thread
        PropertyChangedListener listener = new PropertyChangedListener() {
            @Override public void onPropertyChanged(final Property property, final PropertyChangedEventArgs args) {
                // Property callbacks arrive on the camera thread, while updateContent rebuilds
                // menu items, so the work is posted to the activity with invokeAsync.
                context.invokeAsync(new Runnable() {
                    @Override public void run() {
                        onCameraThreadPropertyChanged(property, args);
                    }
                    
                });
            }
        };
        if (resolutionManager != null) {
            resolutionManager.photoResolution.addChangedCallback(listener);
            resolutionManager.photoResolutionList.addChangedCallback(listener);
        }else {
            LOG.E("ResolutionMenuItem", "linkToCameraThread() - resolutionManager is null");
        }
        
        LOG.V("ResolutionMenuItem", "linkToCameraThread() - End");
    }

    final void onCameraThreadPropertyChanged(Property property, PropertyChangedEventArgs args) {
        updateContent();
    }
    
    /**
     * getCameraThread() is dereferenced without a null check, so a camera thread must exist when a
     * child is clicked.
     */
    private void onResolutionSelected(SubMenuItem item) {
        // Set the resolution item's value
        ICaptureResolutionManager resolutionManager =
                ((HTCCamera)getContext()).getCameraThread().getComponentManager()
                    .getComponent(ICaptureResolutionManager.class);
        if (resolutionManager == null) {
            LOG.E("ResolutionMenuItem", "onResolutionSelected() - No ICaptureResolutionManager interface");
            return;
        }
        
        // Set the resolution
        switch (mode) {
        case Photo:
            resolutionManager.setPhotoResolution(item.resolution);
            break;
            
        case Video:
            resolutionManager.setVideoResolution(item.resolution);
            break;
            
        default:
            return;
        }
        ((HTCCamera)getContext()).resolutionSelectedEvent.raise(this, new OneValueEventArgs<Resolution>(item.resolution));
        
        // Update the items' state
        if (m_Items != null) {
            // Checks the clicked child and unchecks every other entry in m_Items.
            for (int i=m_Items.size()-1; i>=0; --i) {
                m_Items.get(i).setChecked(m_Items.get(i) == item);
            }
        }
        
        // Update summary
        setSummary(item.resolution.getResolutionDescription());
    }
    
    /**
     * Rebuilds the children from scratch on each call. It returns early and keeps the previous
     * items and summary when the resolution manager, the list or the current resolution is
     * missing.
     */
    @Override public void updateContent() {
        HTCCamera context = (HTCCamera)getContext();
        
        // Get the resolution manager
        ICaptureResolutionManager resolutionManager =
                context.getCameraThread().getComponentManager()
                    .getComponent(ICaptureResolutionManager.class);
        
        if (resolutionManager == null) {
            LOG.E("ResolutionMenuItem", "updateContent() - No ICaptureResolutionManager interface");
            return;
        }
        
        // Get the resolution list
        List<Resolution> resolutionList;
        if (mode == CameraMode.Photo) {
            resolutionList = resolutionManager.photoResolutionList.getValue();
        } else {
            resolutionList = resolutionManager.videoResolutionList.getValue();
        }
        if (resolutionList == null) {
            LOG.E("ResolutionMenuItem", "updateContent() - No resolution list for " + mode + " mode");
            return;
        }
        
        // Get the current resolution
        Resolution currentResolution;
        if (mode == CameraMode.Photo) {
            currentResolution = resolutionManager.photoResolution.getValue();
        } else {
            currentResolution = resolutionManager.videoResolution.getValue();
        }
        if (currentResolution == null) {
            LOG.E("ResolutionMenuItem", "updateContent() - No currentResolution value");
            return;
        }
        
        // Update content
        m_Items.clear();
        String newSummary = "";
        for (int i=0; i<resolutionList.size(); ++i) {
            Resolution res = resolutionList.get(i);
            SubMenuItem item = new SubMenuItem(context, res);
            if (currentResolution.equals(res)) {
                // Get summary from current resolution
                newSummary = generateSummary(res);
                item.setChecked(true);
            }
            if (mode == CameraMode.Photo) {
                item.setSummary(res.getPhotoMenuItemSummary(context));
            }
            m_Items.add(item);
        }
        setItems(m_Items);
        
        // newSummary is still empty when no entry matched, for example after the current
        // resolution dropped out of the list. The first entry is then checked and summarized, but
        // the manager's value is left unchanged. An empty list leaves the summary empty.
        if (newSummary != null
                && newSummary.length() == 0
                && resolutionList.size() > 0) {
            // No current resolution. Use the top resolution as the current resolution.
            newSummary = generateSummary(resolutionList.get(0));
            m_Items.get(0).setChecked(true);
        }
        
        setSummary(newSummary);
    }

    /**
     * Photo mode joins the category string and the ratio: a category resource with ratio "16:9"
     * gives "<category> (16:9)", and a zero resource id gives " (16:9)" with a leading space.
     * Video mode uses the resolution's full description.
     */
    private String generateSummary(Resolution res) {
        String newSummary;
        if (this.mode == CameraMode.Photo) {
            int resId = res.getResolutionCategoryResId();
            newSummary = ((resId != 0) ? getContext().getString(resId) : "")
                        + " (" + res.getResolutionScreenRatioDescription() + ")";
        } else {
            newSummary = res.getResolutionDescription(getContext());
        }
        return newSummary;
    }
}
