/*
 * Provides the default auto scene and, where front-camera face beautification is supported,
 * switches the scene controller between the "auto" and "portrait" scenes while the effect is
 * applied. Beautification is wanted only when four things hold: the feature is supported, the mode
 * is Photo, the front camera is active and the user setting is on. Three listeners re-check these
 * whenever the mode, the camera type or that setting changes, but they act only while the effect
 * is applied. m_IsFaceBeautifierEnabled records which scene was last requested, so repeated enable
 * or disable calls do nothing and cancel knows whether to undo the portrait switch.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.property.DynamicPropertyChangedListener;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

public final class AutoScene
    extends SceneEffectBase
    implements SceneMarker
{

//=============================================================================
// Fields
//=============================================================================

	private boolean m_IsFaceBeautifierEnabled;
	/**
	 * Null when the feature is unsupported; otherwise watches the front beautifier setting and is
	 * released in releaseOverride.
	 */
	private final DynamicPropertyChangedListener<Boolean> m_IsFaceBeautifierEnabledChangedListener;

//=============================================================================
// Constructors
//=============================================================================

	public AutoScene(HTCCamera cameraActivity)
	{
		super("auto", cameraActivity);
		// Listeners are created only when the feature is supported; elsewhere
		// canEnableFaceBeautifier is false, so the effect always takes the plain base-class path.
		if (FeatureConfig.isFrontCameraFaceBeautifierSupported())
		{
			cameraActivity.cameraMode.addChangedCallback(new PropertyChangedListener<CameraMode>()
			{
				@Override
				public void onPropertyChanged(Property<CameraMode> sender, PropertyChangedEventArgs<CameraMode> args)
				{
					// Changes that arrive while another effect is active are ignored; applyEffect
					// re-evaluates the conditions when this effect is applied again.
					if (AutoScene.this.isApplied())
					{
						if (AutoScene.this.canEnableFaceBeautifier())
						{
							AutoScene.this.enableFaceBeautifier();
						}
						else
						{
							AutoScene.this.disableFaceBeautifier();
						}
					}
				}
			});
			cameraActivity.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>()
			{
				@Override
				public void onPropertyChanged(Property<CameraType> sender, PropertyChangedEventArgs<CameraType> args)
				{
					if (AutoScene.this.isApplied())
					{
						if (AutoScene.this.canEnableFaceBeautifier())
						{
							AutoScene.this.enableFaceBeautifier();
						}
						else
						{
							AutoScene.this.disableFaceBeautifier();
						}
					}
				}
			});
			m_IsFaceBeautifierEnabledChangedListener = new DynamicPropertyChangedListener<Boolean>(cameraActivity, "currentSettings.isFrontFaceBeautifierEnabled")
			{
				@Override
				protected void onPropertyChanged(Boolean oldValue, Boolean newValue)
				{
					if (AutoScene.this.isApplied())
					{
						if (AutoScene.this.canEnableFaceBeautifier())
						{
							AutoScene.this.enableFaceBeautifier();
						}
						else
						{
							AutoScene.this.disableFaceBeautifier();
						}
					}
				}
			};
		}
		else
		{
			m_IsFaceBeautifierEnabledChangedListener = null;
		}
	}

//=============================================================================
// Methods / Functions
//=============================================================================

	@Override
	protected void applyEffect(EffectBase oldEffect)
	{
		// Takes either the normal scene apply or the portrait switch, never both; for example, the
		// front camera in Video mode fails the Photo check and takes the normal path.
		if (!this.canEnableFaceBeautifier())
		{
			super.applyEffect(oldEffect);
		}
		else
		{
			this.enableFaceBeautifier();
		}
	}

	@Override
	protected void cancelEffect(EffectBase newEffect)
	{
		// Decides from what was actually done at apply time, not from current conditions, because
		// the mode or camera may have changed since then.
		if (!m_IsFaceBeautifierEnabled)
		{
			super.cancelEffect(newEffect);
		}
		else
		{
			this.disableFaceBeautifier();
		}
	}

	final boolean canEnableFaceBeautifier()
	{
		HTCCamera cameraActivity = this.getCameraActivity();
		CameraSettings currentSettings = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);
		// All four must hold, checked left to right; for example, the front camera with the
		// setting on but in Video mode yields false.
		return	FeatureConfig.isFrontCameraFaceBeautifierSupported() &&
				cameraActivity.cameraMode.isValueEquals(CameraMode.Photo) &&
				cameraActivity.cameraType.getValue().isFrontCamera() &&
				currentSettings.isFrontFaceBeautifierEnabled.getValue();
	}

	final void disableFaceBeautifier()
	{
		LOG.V(TAG, "disableFaceBeautifier()");
		if (!m_IsFaceBeautifierEnabled)
		{
			LOG.V(TAG, "disableFaceBeautifier() - Face beautifier is already disabled");
		}
		else
		{
			if (this.linkToSceneController())
			{
				// Returns the controller from portrait to this effect's own "auto" scene.
				this.getSceneController().setScene("auto", true);
			}
			else
			{
				LOG.E(TAG, "disableFaceBeautifier() - No ISceneController interface");
			}
			m_IsFaceBeautifierEnabled = false;
		}
	}

	final void enableFaceBeautifier()
	{
		LOG.V(TAG, "enableFaceBeautifier()");
		if (m_IsFaceBeautifierEnabled)
		{
			LOG.V(TAG, "enableFaceBeautifier() - Face beautifier is already enabled");
		}
		else
		{
			if (this.linkToSceneController())
			{
				this.getSceneController().setScene("portrait", true);
			}
			else
			{
				LOG.E(TAG, "enableFaceBeautifier() - No ISceneController interface");
			}
			m_IsFaceBeautifierEnabled = true;
		}
	}

	@Override
	public int getCapabilities()
	{
		// All bits are set, so every camera type, both camera modes and service mode pass
		// EffectBase's support checks.
		return 0x7FFFFFFF;
	}

	@Override
	public int getDisabledImageSettings()
	{
		// Disables no image settings, so applying auto restores every setting the previous effect
		// had disabled and applies no special settings of its own.
		return 0x00000000;
	}

	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage usage)
	{
		Drawable drawable;
		// Localized large icons are used only for the expandable menu with the China sense feature
		// on; other usages and languages fall back to the default icon.
		if (	FeatureConfig.isSupportChinaSenseFeature() &&
				usage == ImageUtility.ImageUsage.EXPANDABLE_MENU)
		{
			switch(Util.getChinaSenseLanguage())
	        {
	            case TraditionalChinese:
	            	drawable = this.getCameraActivity().getResources().getDrawable(R.drawable.cam_menu_scene_ch_big);
	                break;
	            case SimplifiedChinese:
	            	drawable = this.getCameraActivity().getResources().getDrawable(R.drawable.cam_menu_scene_cn_big);
	                break;
	            default:
	            	drawable = this.getCameraActivity().getResources().getDrawable(R.drawable.cam_menu_scene_big);
	    			break;
	        }
		}
		else
		{
			drawable = this.getCameraActivity().getResources().getDrawable(R.drawable.cam_menu_scene_big);
		}
		return drawable;
	}

	@Override
	public int getTitleRes()
	{
		return R.string.scene_auto;
	}

	@Override
	protected void prepareApplyEffect(EffectBase oldEffect, int flags)
	{
		super.prepareApplyEffect(oldEffect, flags);
		// With bit 4 of flags set, the scene is applied already during preparation, as the log
		// notes for camera-mode changes; enable and disable ignore repeated requests for the same
		// state.
		if ((flags & 4) != 0)
		{
			LOG.V(TAG, "prepareApplyEffect() - Reset to auto scene for changing camera mode");
			this.applyEffect(oldEffect);
		}
	}

	@Override
	protected void releaseOverride()
	{
		// Null on devices without face beautifier support, where no listener was created.
		if (m_IsFaceBeautifierEnabledChangedListener != null)
		{
			m_IsFaceBeautifierEnabledChangedListener.release();
		}
		super.releaseOverride();
	}

}
