/*
 * Carries a partial set of image tuning values, where null means a value is not set: brightness,
 * contrast, saturation and sharpness, plus ISO and white balance, each of which holds separate
 * main and front camera values. An int bit mask picks the groups to act on: 1 brightness, 2
 * contrast, 4 ISO, 8 saturation, 0x10 sharpness and 0x20 white balance, so one bit covers both the
 * main and front values. Values are read from the activity's CameraSettings (backup,
 * createFromSettings) or filled with defaults (getDefaultSettings). They are merged between
 * instances (copyFrom) and pushed to the component manager's IImageSettingsController (apply).
 */
package com.htc.camera;

import com.htc.camera.debug.Debugger;

public final class ImageSettings 
{
	// Brightness, contrast, saturation and sharpness flags combined
	public static final int SETTING_IMAGE_PROPERTIES = 27;
	
	/**
	 * Activity used to reach the camera thread, the PROPERTY_SETTINGS value and the component
	 * manager; the copy constructor shares it.
	 */
	public final HTCCamera cameraActivity;
    
    public String isoMain;
    public String isoFront;

    /**
     * Boxed so that null can mark a value as unset: apply sends unselected groups as null, and
     * copyFrom without overwrite skips null source values.
     */
    public Float brightness;
    public Float contrast;
    public Float saturation;
    public Float sharpness;

    public String whiteBalanceMain;
    public String whiteBalanceFront;
    
    public ImageSettings(HTCCamera cameraActivity)
    {
    	this.cameraActivity = cameraActivity;
    }
    
    /// <summary>
    /// Create image settings and copy properties from template which is selected by flags.
    /// </summary>
    public ImageSettings(HTCCamera cameraActivity, ImageSettings template, int copyFlags)
    {
        // Starts with every value null, then copies only the groups selected by copyFlags with
        // overwrite on; a null template leaves everything null.
        this(cameraActivity);
    	this.copyFrom(template, copyFlags);
    }
    
    /// <summary>
    /// Create image settings and copy all properties from template.
    /// </summary>
    public ImageSettings(ImageSettings template)
    {
        // Unlike the flag-based constructor, this one logs and throws IllegalArgumentException on
        // a null template.
        if (template == null)
        {
            Debugger.printArgumentNullLog("template");
            throw new IllegalArgumentException();
        }

        // Copies every field regardless of flags; the Float and String values are immutable, so
        // sharing the references is enough.
        this.cameraActivity = template.cameraActivity;
        this.brightness = template.brightness;
        this.contrast = template.contrast;
        
        this.isoMain = template.isoMain;
        this.isoFront = template.isoFront;
        
        this.saturation = template.saturation;
        this.sharpness = template.sharpness;
        this.whiteBalanceFront = template.whiteBalanceFront;
        this.whiteBalanceMain = template.whiteBalanceMain;
    }
    
    /// <summary>
    /// Apply all image settings set in current object.
    /// </summary>
    public void apply()
    {
        // Integer.MAX_VALUE has every low bit set, so all six groups are selected.
        this.apply(Integer.MAX_VALUE);
    }
    
    /// <summary>
    /// Apply image settings set in current object which are selected by flags.
    /// </summary>
    public void apply(int applyFlags)
    {
    	LOG.V("ImageSettings", "apply image settings");
    	
    	// A zero mask does nothing: no delta is built and the controller is not called.
    	if (applyFlags != 0)
        {
            // The delta starts all null and receives only the selected groups, so the controller
            // gets null for every group that was not chosen.
            ImageSettings delta = new ImageSettings(this.cameraActivity);

            // Example: with SETTING_IMAGE_PROPERTIES, 27 = 1 + 2 + 8 + 0x10, the brightness,
            // contrast, saturation and sharpness blocks run, while the ISO (4) and white balance
            // (0x20) values stay null in the delta.
            if ((applyFlags & 1) != 0)
            {
                delta.brightness = this.brightness;
            }

            if ((applyFlags & 2) != 0)
            {
                delta.contrast = this.contrast;
            }

            if ((applyFlags & 4) != 0)
            {
                delta.isoFront = this.isoFront;
                delta.isoMain = this.isoMain;
            }

            if ((applyFlags & 8) != 0)
            {
                delta.saturation = this.saturation;
            }

            if ((applyFlags & 0x10) != 0)
            {
                delta.sharpness = this.sharpness;
            }

            if ((applyFlags & 0x20) != 0)
            {
                delta.whiteBalanceFront = this.whiteBalanceFront;
                delta.whiteBalanceMain = this.whiteBalanceMain;
            }
            
            // The controller is looked up on each call; if none is registered, only an error is
            // logged and nothing is applied.
            IImageSettingsController imageSettingsController = 
            		this.cameraActivity.getComponentManager().getComponent(IImageSettingsController.class);

            if (imageSettingsController == null)
            {
            	LOG.E("ImageSettings", "Cannot apply image settings because there is no IImageSettingsController interface");
            }
            else
            {
                imageSettingsController.applyImageSettings(delta, true);
            }
        }
    }
    
    /// <summary>
    /// Backup current image settings from camera settings
    /// </summary>
    public static ImageSettings backup(HTCCamera cameraActivity, int backupFlags)
    {
        // Wraps a new all-null instance filled by the instance backup; if the camera thread or its
        // controller is missing, the result stays all null.
        ImageSettings settings = new ImageSettings(cameraActivity);
        settings.backup(backupFlags);
        return settings;
    }
    
    /// <summary>
    /// Backup current image settings which is selected by flags from camera settings
    /// </summary>
    public void backup(int backupFlags)
    {
    	LOG.V("ImageSettings", "backup current image settings");
    	
        // Reading needs both a camera thread and its camera controller; otherwise an error is
        // logged and the fields keep their previous values.
        CameraThread cameraThread = this.cameraActivity.getCameraThread();
        
        if (cameraThread == null)
        {
        	LOG.E("ImageSettings", "Cannot backup image settings because there is no camera thread");
        }
        else if (cameraThread.getCameraController() == null)
        {
        	LOG.E("ImageSettings", "Cannot backup image settings because there is no camera controller");
        }
        else
        {
            // Brightness, ISO and white balance are read by property key, while contrast,
            // saturation and sharpness come from getValue on the CameraSettings fields.
            CameraSettings cameraSettings = this.cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);

            if ((backupFlags & 1) != 0)
            {
                this.brightness = cameraSettings.<Float>getProperty(CameraSettings.PROPERTY_BRIGHTNESS);
            }

            if ((backupFlags & 2) != 0)
            {
                this.contrast = cameraSettings.contrast.getValue();
            }

            if ((backupFlags & 4) != 0)
            {
                this.isoFront = cameraSettings.<String>getProperty(CameraSettings.PROPERTY_FRONT_ISO);
                this.isoMain = cameraSettings.<String>getProperty(CameraSettings.PROPERTY_MAIN_ISO);
            }

            if ((backupFlags & 8) != 0)
            {
                this.saturation = cameraSettings.saturation.getValue();
            }

            if ((backupFlags & 0x10) != 0)
            {
                this.sharpness = cameraSettings.sharpness.getValue();
            }

            if ((backupFlags & 0x20) != 0)
            {
                this.whiteBalanceMain = cameraSettings.<String>getProperty(CameraSettings.PROPERTY_MAIN_WHITE_BALANCE);
                this.whiteBalanceFront = cameraSettings.<String>getProperty(CameraSettings.PROPERTY_FRONT_WHITE_BALANCE);
            }
        }
    }
    
    /// <summary>
    /// Copy image settings which is selected by flags from source to current object.
    /// </summary>
    public void copyFrom(ImageSettings source, int copyFlags)
    {
    	this.copyFrom(source, copyFlags, true);
    }
    
    /**
     * With overwrite true, each selected value is copied even when the source value is null; with
     * overwrite false, only non-null source values replace this object's values. A null source or
     * a zero mask changes nothing.
     */
    public void copyFrom(ImageSettings source, int copyFlags, boolean overwrite)
    {
        if (source != null && copyFlags != 0)
        {
            if ((copyFlags & 1) != 0 && (overwrite || source.brightness != null))
            {
                this.brightness = source.brightness;
            }

            if ((copyFlags & 2) != 0 && (overwrite || source.contrast != null))
            {
                this.contrast = source.contrast;
            }

            if ((copyFlags & 4) != 0)
            {
                // Main and front are checked separately, so with overwrite false a source that has
                // only isoMain set updates isoMain and leaves isoFront as it was.
                if (overwrite || source.isoMain != null) 
                	this.isoMain = source.isoMain; 
                if (overwrite || source.isoFront != null) 
                	this.isoFront = source.isoFront;
            }

            if ((copyFlags & 8) != 0 && (overwrite || source.saturation != null))
            {
                this.saturation = source.saturation;
            }

            if ((copyFlags & 0x10) != 0 && (overwrite || source.sharpness != null))
            {
                this.sharpness = source.sharpness;
            }

            if ((copyFlags & 0x20) != 0)
            {
                if (overwrite || source.whiteBalanceMain != null) 
                	this.whiteBalanceMain = source.whiteBalanceMain; 
                if (overwrite || source.whiteBalanceFront != null) 
                	this.whiteBalanceFront = source.whiteBalanceFront;
            }
        }
    }

    /// <summary>
    /// Create and initialize image settings by the properties in camera activity
    /// </summary>
    public static ImageSettings createFromSettings(HTCCamera cameraActivity)
    {
        // Reads the activity's PROPERTY_SETTINGS and delegates to the overload below.
        return ImageSettings.createFromSettings(cameraActivity, cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS));
    }

    /// <summary>
    /// Create and initialize image settings by the specified camera settings.
    /// </summary>
    public static ImageSettings createFromSettings(HTCCamera cameraActivity, CameraSettings cameraSettings)
    {
        // Unlike backup, this reads every group with no flag mask and no check for a camera thread
        // or controller.
        ImageSettings settings = new ImageSettings(cameraActivity);
        settings.brightness = cameraSettings.<Float>getProperty(CameraSettings.PROPERTY_BRIGHTNESS);
        settings.contrast = cameraSettings.contrast.getValue();
        settings.saturation = cameraSettings.saturation.getValue();
        settings.sharpness = cameraSettings.sharpness.getValue();
        settings.isoMain = cameraSettings.<String>getProperty(CameraSettings.PROPERTY_MAIN_ISO);
        settings.whiteBalanceMain = cameraSettings.<String>getProperty(CameraSettings.PROPERTY_MAIN_WHITE_BALANCE);
        settings.isoFront = cameraSettings.<String>getProperty(CameraSettings.PROPERTY_FRONT_ISO);
        settings.whiteBalanceFront = cameraSettings.<String>getProperty(CameraSettings.PROPERTY_FRONT_WHITE_BALANCE);
        return settings;
    }
    
    /**
     * Fills only the flagged groups. Brightness, contrast, saturation and sharpness take
     * Settings.getDefaultValue results cast to Float, and ISO and white balance are set to "auto"
     * for both cameras.
     */
    public static ImageSettings getDefaultSettings(HTCCamera cameraActivity, int settingsFlags)
    {
    	ImageSettings defaultSettings = new ImageSettings(cameraActivity);
    	
    	Settings cameraSettings = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);
    	
    	// Without a camera controller an error is logged and the instance comes back with every
    	// value null, whatever the flags.
    	if (cameraActivity.getCameraThread().getCameraController() == null)
        {
            LOG.E("ImageSettings", "getDefaultSettings error because there is no camera controller");
        }
        else
        {
            if ((settingsFlags & 1) != 0)
            {
                defaultSettings.brightness = (Float)cameraSettings.getDefaultValue("pref_camera_brightness");
            }

            if ((settingsFlags & 2) != 0)
            {
            	defaultSettings.contrast = (Float)cameraSettings.getDefaultValue("pref_camera_contrast");
            }

            if ((settingsFlags & 4) != 0)
            {
            	defaultSettings.isoMain = "auto";
            	defaultSettings.isoFront = "auto";
            }

            if ((settingsFlags & 8) != 0)
            {
            	defaultSettings.saturation = (Float)cameraSettings.getDefaultValue("pref_camera_saturation");
            }

            if ((settingsFlags & 0x10) != 0)
            {
            	defaultSettings.sharpness = (Float)cameraSettings.getDefaultValue("pref_camera_shaprness");
            }

            if ((settingsFlags & 0x20) != 0)
            {
            	defaultSettings.whiteBalanceMain = "auto";
            	defaultSettings.whiteBalanceFront = "auto";
            }
        }
        
    	return defaultSettings; 
    }
}
