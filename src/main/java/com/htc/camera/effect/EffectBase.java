package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.ImageSettings;
import com.htc.camera.LOG;
import com.htc.camera.ThreadDependencyObject;
import com.htc.camera.debug.Debugger;
import com.htc.camera.imaging.ImageUtility;

/**
 * The base class of effect plugin.
 * 
 * An effect plugin changes the default behavior of {@link HTCCamera}, such as:
 * <ul type="disc">
 * <li>Image settings such as color effects, brightness and white balance</li>
 * <li>Camera parameters</li>
 * </ul>
 * Effect plugins provide a method {@link #getMenuIcon(ImageUtility.ImageUsage)} for
 * providing icons to UI.
 * 
 * 
 * @see #getMenuIcon(ImageUtility.ImageUsage)
 */
public abstract class EffectBase extends ThreadDependencyObject
{

//=============================================================================
// Fields
//=============================================================================

	private ImageSettings m_BackupImageSettings;
	/**
	 * Flag bits in m_Flags: 1 = prepared, 2 = applied, 4 = releasing, 8 = released.
	 */
	private final HTCCamera m_CameraActivity;
	private final CameraThread m_CameraThread;
	private EffectServiceComponent m_EffectController;
	private int m_Flags;
	private final String m_Name;

//=============================================================================
// Constructors
//=============================================================================

	/**
	 * Creates an EffectBase instance with a given name.
	 * 
	 * @param name
	 *            The name of the instance.
	 * @param cameraActivity
	 *            The {@link HTCCamera} instance.
	 */
	protected EffectBase(String name, HTCCamera cameraActivity)
	{
		if (name == null)
		{
			Debugger.printArgumentNullLog("name");
			throw new IllegalArgumentException();
		}
		if (cameraActivity == null)
		{
			Debugger.printArgumentNullLog("cameraActivity");
			throw new IllegalArgumentException();
		}

		m_Name = name;
		m_CameraActivity = cameraActivity;
		// The camera thread is captured at construction; an activity without one cannot host
		// effects.
		m_CameraThread = cameraActivity.getCameraThread();
		if (m_CameraThread == null)
		{
			LOG.E(TAG, "There is no camera thread");
			throw new IllegalStateException();
		}
	}

//=============================================================================
// Methods / Functions
//=============================================================================

	/**
	 * This method is called when the effect starts to apply.
	 * 
	 * @param oldEffect 
	 *            The EffectBase instance that is going to be canceled, or null if there is no effect on the camera before applying the new one.
	 */
	protected abstract void applyEffect(EffectBase oldEffect);

	/**
	 * Applies the effect plugin, and its image settings as needed. At the end
	 * of this method, calling {@link #isApplied()} will return true.
	 * @param oldEffect the effect that will be canceled
	 */
	final void apply(EffectBase oldEffect)
	{
		this.threadAccessCheck();
		// A released effect ignores every lifecycle call.
		if ((m_Flags & 8) != 0)
		{
			LOG.E(TAG, "Effect is released");
			return;
		}

		if ((m_Flags & 2) != 0)
		{
			LOG.W(TAG, "Effect '" + m_Name + "' has already been applied");
			return;
		}

		// An apply without a prior prepareApply runs preparation first with flags 0.
		if ((m_Flags & 1) == 0)
		{
			this.prepareApplyEffect(oldEffect, 0);
			m_Flags |= 1;
		}

		this.applyEffect(oldEffect);
		m_Flags |= 2;

		int disabledImageSettings = this.getDisabledImageSettings();

		/* Backup and restore image settings */
		if (oldEffect != null && oldEffect != this)
		{
			// Settings the old effect disabled that this effect leaves enabled are restored from
			// its backup; for example, old 0b110 and new 0b010 restore 0b100.
			int restoredImageSettings = oldEffect.getDisabledImageSettings() & (~disabledImageSettings);
			ImageSettings oldImageSettings = oldEffect.getBackupImageSettings();
			if (oldImageSettings != null)
			{
				if (restoredImageSettings != 0)
				{
					if (!this.getCameraActivity().isResettingToDefault.getValue())
					{
						LOG.V(TAG, "Restore image settings");
						oldImageSettings.apply(restoredImageSettings);
					}
					else
					{
						LOG.V(TAG, "Resetting to default, no need to restore image settings");
					}
				}
				// The old backup is copied into this effect so it is passed along through a chain
				// of effects that disable settings.
				m_BackupImageSettings = new ImageSettings(this.getCameraActivity(), oldImageSettings, Integer.MAX_VALUE);
			}
		}

		/* Apply special image settings to camera parameters */
		if (disabledImageSettings != 0)
		{
			ImageSettings appliedImageSettings = this.getAppliedImageSettings();
			if (appliedImageSettings != null)
			{
				if (!this.getCameraActivity().isResettingToDefault.getValue())
				{
					LOG.V(TAG, "Apply special image settings");
					appliedImageSettings.apply();
				}
				else
				{
					LOG.V(TAG, "Resetting to default, no need to apply special image settings");
				}
			}
		}
	}

	/**
	 * This method applies the image settings required by the effect plugin.
	 * 
	 * If the plugin implicitly applies any image settings without letting the
	 * users restore the settings, the plugin has to override this method, and
	 * return a new {@link ImageSettings} instance that holds the image settings
	 * to which the plugin needs.
	 * 
	 * The default implementation returns the default values of the disabled
	 * image settings.
	 * 
	 * @return The image settings that the plugin wants to
	 *         {@link ImageSettings#apply() apply}, or null if there is nothing
	 *         to apply.
	 */
	public ImageSettings getAppliedImageSettings()
	{
		// Returns the defaults for exactly the disabled settings; with a mask of 0 apply skips
		// this call.
		return ImageSettings.getDefaultSettings(this.getCameraActivity(), this.getDisabledImageSettings());
	}

	public final ImageSettings getBackupImageSettings()
	{
		return m_BackupImageSettings;
	}

	/**
	 * Gets the {@link HTCCamera} instance associated with this EffectBase instance.
	 * 
	 * @return The {@link HTCCamera} instance associated with the EffectBase instance.
	 */
	public final HTCCamera getCameraActivity()
	{
		return m_CameraActivity;
	}

	/**
	 * Gets the capabilities of the EffectBase instance.
	 * 
	 * @return The capabilities of the EffectBase instance as a bitmask of
	 *         supported camera types, camera modes and service mode.
	 */
	public abstract int getCapabilities();

	/**
	 * Gets which of the {@link ImageSettings} will be disabled by this
	 * EffectBase instance.
	 * 
	 * When any of the {@link ImageSettings} is disabled, changing the value
	 * will do nothing.
	 * 
	 * The default implementation disables the image properties only.
	 * 
	 * @return The bitmask indicates which of the {@link ImageSettings} will be
	 *         disabled by the EffectBase instance.
	 */
	public int getDisabledImageSettings()
	{
		return ImageSettings.SETTING_IMAGE_PROPERTIES;
	}

	protected final EffectServiceComponent getEffectController()
	{
		// The controller is looked up once and cached until releaseCachedResources clears it; it
		// may still be null when no component exists.
		if (m_EffectController == null)
		{
			m_EffectController = this.getCameraActivity().getComponentManager().getComponent(EffectServiceComponent.class);
		}
		return m_EffectController;
	}

	/**
	 * Returns the menu icon of the EffectBase instance.
	 * 
	 * If the EffectBase instance represents a menu item in UI, this method is
	 * called by UI to get the icon of the menu item.
	 * 
	 * The default implementation returns null.
	 * 
	 * @param usage The usage of the icon, for deciding the size of the icon.
	 * @return The icon of the EffectBase instance.
	 */
	public Drawable getMenuIcon(ImageUtility.ImageUsage usage)
	{
		return null;
	}

	/**
	 * Gets the name of the EffectBase instance.
	 * 
	 * There is no default value for the name, and the plugin has to pass a name
	 * in the constructor.
	 * 
	 * @return The name of the EffectBase instance.
	 */
	public final String getName()
	{
		return m_Name;
	}

	/**
	 * Gets the title resource id of the EffectBase instance.
	 * 
	 * If the EffectBase instance represents a menu item in UI, this method is
	 * called by UI to get the id of the localized menu text.
	 * 
	 * The default implementation returns 0.
	 * 
	 * @return The id of the localized menu text.
	 */
	public int getTitleRes()
	{
		return 0;
	}

	public final boolean isApplied()
	{
		return (m_Flags & 2) != 0;
	}

	/**
	 * Gets whether the camera mode is supported by the EffectBase instance.
	 * 
	 * @param cameraMode
	 *            The mode of the camera.
	 * @return True if the camera mode is supported by the EffectBase instance,
	 *         otherwise false.
	 */
	public boolean isCameraModeSupported(CameraMode cameraMode)
	{
		int capabilities = this.getCapabilities();
		// Bits 0x10 and 0x20 mark Photo and Video support; other modes are never supported.
		switch (cameraMode)
		{
			case Photo:
				return (capabilities & 0x10) != 0;
			case Video:
				return (capabilities & 0x20) != 0;
			default:
				return false;
		}
	}

	/**
	 * Gets whether the camera type is supported by the EffectBase instance.
	 * 
	 * @param cameraType
	 *            The type of the camera.
	 * @return True if the camera type is supported by the EffectBase instance,
	 *         otherwise false.
	 */
	public boolean isCameraTypeSupported(CameraType cameraType)
	{
		int capabilities = this.getCapabilities();
		// Bits 1, 2, 4 and 8 mark Main, Main3D, Front and Front3D support.
		switch (cameraType)
		{
			case Main:
				return (capabilities & 1) != 0;
			case Main3D:
				return (capabilities & 2) != 0;
			case Front:
				return (capabilities & 4) != 0;
			case Front3D:
				return (capabilities & 8) != 0;
			default:
				return false;
		}
	}

	/**
	 * Returns true if the camera parameter that indicates the shot to shot mode can be changed.
	 *
	 * The default implementation returns true.
	 *
	 * @return true if the camera parameter that indicates the shot to shot mode can be changed, false if the value can not be changed.
	 */
	public boolean isFastShotToShotMode()
	{
		return true;
	}

	/**
	 * Returns true if and only if the preview size is supposed to be unchanged.
	 * 
	 * The default implementation returns false.
	 * 
	 * @return true if and only if the preview size is supposed to be unchanged,
	 *         false if there is no limitation of preview size for the plugin.
	 */
	public boolean isFixedResolution()
	{
		return false;
	}

	/**
	 * Returns true if the camera parameter that indicates the flash mode can be changed.
	 *
	 * The default implementation returns true.
	 *
	 * @return true if the camera parameter that indicates the flash mode can be changed, false if the value can not be changed.
	 */
	public boolean isFlashSupported()
	{
		return true;
	}

	/**
	 * Returns true if the camera parameter that indicates the self-timer delay can be changed.
	 *
	 * The default implementation returns true.
	 *
	 * @return true if the camera parameter that indicates the self-timer delay can be changed, false if the value can not be changed.
	 */
	public boolean isSelfTimerSupported()
	{
		return true;
	}

	/**
	 * Gets whether service mode can be enabled with the effect.
	 * 
	 * @return true if service mode can be enabled with the effect, otherwise false.
	 */
	public boolean isServiceModeSupported()
	{
		return (this.getCapabilities() & 0x40) != 0;
	}

	final void prepareApply(EffectBase oldEffect, int flags)
	{
		this.threadAccessCheck();
		if ((m_Flags & 8) != 0)
		{
			LOG.E(TAG, "Effect is released");
			return;
		}

		// Refuses when already prepared or applied, so preparation runs at most once per apply
		// cycle.
		if ((m_Flags & 3) != 0)
		{
			LOG.W(TAG, "Effect '" + m_Name + "' has already been prepared or applied");
			return;
		}

		this.prepareApplyEffect(oldEffect, flags);
		m_Flags |= 1;
	}

	/**
	 * This method is called when the effect starts to prepare.
	 * 
	 * The default implementation does nothing.
	 * 
	 * @param oldEffect
	 *            The EffectBase instance that is going to cancel, or null if
	 *            there is no effect on the camera before applying the new one.
	 * @param flags
	 *            The flags of the preparation.
	 */
	protected void prepareApplyEffect(EffectBase oldEffect, int flags)
	{
		//nothing to do
	}

	final void prepareCancel(EffectBase newEffect, int flags)
	{
		this.threadAccessCheck();
		if ((m_Flags & 8) != 0)
		{
			LOG.E(TAG, "Effect is released");
			return;
		}

		// Cancel preparation needs the prepared bit; without it the call is ignored.
		if ((m_Flags & 1) == 0)
		{
			LOG.W(TAG, "Effect '" + m_Name + "' has already been prepared for canceling");
			return;
		}

		this.prepareCancelEffect(newEffect, flags);
		m_Flags &= ~1;
	}

	/**
	 * This method is called when the effect starts to prepare for canceling.
	 * 
	 * The default implementation does nothing.
	 * 
	 * @param newEffect
	 *            The new EffectBase instance that is going to apply, or null.
	 * @param flags
	 *            The flags of the cancellation.
	 */
	protected void prepareCancelEffect(EffectBase newEffect, int flags)
	{
		//nothing to do
	}

	/**
	 * Cancels the effect plugin as need. At the end of the method, calling {@link #isApplied()} will return false.
	 * @param newEffect the effect that will be applied
	 */
	final void cancel(EffectBase newEffect)
	{
		this.threadAccessCheck();
		if ((m_Flags & 8) != 0)
		{
			LOG.E(TAG, "Effect is released");
			return;
		}

		// A cancel without a prior prepareCancel runs cancel preparation first with flags 0.
		if ((m_Flags & 1) != 0)
		{
			this.prepareCancelEffect(newEffect, 0);
			m_Flags &= ~1;
		}

		if ((m_Flags & 2) == 0)
		{
			LOG.W(TAG, "Effect '" + m_Name + "' has already been canceled");
			return;
		}

		/* Backup image settings */
		if (newEffect != null && newEffect != this)
		{
			// Backs up the settings the new effect will disable that this effect kept enabled, so
			// they can be restored when the new effect is cancelled later.
			int setting = ~this.getDisabledImageSettings() & newEffect.getDisabledImageSettings();
			if (setting != 0)
			{
				LOG.V(TAG, "Backup current image settings");
				if (m_BackupImageSettings == null)
				{
					m_BackupImageSettings = new ImageSettings(this.getCameraActivity());
				}
				m_BackupImageSettings.backup(setting);
			}
		}

		this.cancelEffect(newEffect);
		// Cancelled effects clear only the applied bit here; subclasses overriding
		// cancelImplicitly must keep this call to super.
		this.cancelImplicitly();
	}

	/**
	 * Cancels the effect plugin. Plugins must implement this method, and undo
	 * all the changes that were made when the plugins are applied.
	 * 
	 * @param newEffect
	 *            The EffectBase instance that is going to apply, or null.
	 */
	protected abstract void cancelEffect(EffectBase newEffect);

	/**
	 * Gets whether the plugin will restart preview by itself after applying.
	 * 
	 * The default implementation returns false.
	 * 
	 * @return true if the plugin will restart preview by itself after applying,
	 *         otherwise false.
	 */
	public boolean willRestartPreviewAfterApplying()
	{
		return false;
	}

	/**
	 * Gets whether the preview needs 3D rendering for this EffectBase instance.
	 * 
	 * The default implementation returns false.
	 * 
	 * @return True if the preview needs 3D rendering for this EffectBase
	 *         instance, otherwise false.
	 */
	public boolean use3DPreviewRendering()
	{
		return false;
	}

	protected void cancelImplicitly()
	{
		this.threadAccessCheck();
		m_Flags &= ~2;
	}

	public final void release()
	{
		this.threadAccessCheck();
		// Bit 4 guards against re-entry while releasing, and bit 8 makes release happen at most
		// once.
		if ((m_Flags & (8 | 4)) != 0)
		{
			return;
		}

		m_Flags |= 4;
		if ((m_Flags & 2) != 0)
		{
			// Cancelling with no new effect skips the image settings backup.
			this.cancel(null);
		}
		else if ((m_Flags & 1) != 0)
		{
			this.prepareCancel(null, 0);
		}
		this.releaseOverride();
		// Releasing ends with only the released bit added, leaving the other bits as cancel left
		// them.
		m_Flags = (m_Flags & ~4) | 8;
	}

	/**
	 * Subclasses overriding this must call super so the cached controller is dropped.
	 */
	protected void releaseOverride()
	{
		this.releaseCachedResources();
	}

	/**
	 * Indicates that the image settings have been applied, and the old backup settings are
	 * no longer needed.
	 */
	public final void resetBackupImageSettings()
	{
		m_BackupImageSettings = null;
	}

	/**
	 * Resets the parameters of the effect plugin to default values.
	 * 
	 * Effect plugins have to override this method as needed.
	 * 
	 * The default implementation does nothing.
	 */
	protected void resetParametersOverride()
	{
		//nothing to do
	}

	/**
	 * Releases cached resources from the EffectBase instance.
	 * 
	 * The default implementation resets the cached effect controller to null.
	 */
	public void releaseCachedResources()
	{
		m_EffectController = null;
	}

	/**
	 * Gets the string representation of the EffectBase instance.
	 * 
	 * @return The name of the EffectBase instance.
	 */
	@Override
	public String toString()
	{
		return m_Name;
	}

}
