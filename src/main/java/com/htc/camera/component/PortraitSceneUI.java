/*
 * Drives a single face-beautifier slider (seek bar index 0) on top of SeekBarUI, showing it only
 * while live beauty is enabled and supported in Photo mode, preview and capture UI are up, the
 * scene is AutoScene, no effect other than NoneEffect is applied and dual camera is off. Property
 * listeners registered in initializeOverride call updateSeekBarUI, which re-checks those
 * conditions and then shows or hides the controls. The slider value is stored as a fraction of the
 * seek bar maximum, separately for the main and front cameras. The m_InitValues flag ties these
 * together: while it is true, the next showControls loads the stored fraction and user changes are
 * not written back.
 */
package com.htc.camera.component;

import android.view.View;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.UIState;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.effect.AutoScene;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.EffectMenuItem;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.NoneEffect;
import com.htc.camera.effect.SceneMarker;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

public class PortraitSceneUI extends SeekBarUI {	
	
	/**
	 * True means the next showControls reloads the stored level. It is set again on camera switch,
	 * reset to default and capture mode change.
	 */
	protected boolean m_InitValues = true;
	private IEffectManager m_effectManager;
	/**
	 * The last effect and scene seen, compared by reference so that repeated notifications of the
	 * same item do not re-run the visibility check.
	 */
	private EffectBase m_CurrentEffect;
	private EffectBase m_CurrentScene;
	
	private ICaptureModeManager m_CaptureModeManager = null;
	private IDualCameraController m_DualCameraController;
	
	public PortraitSceneUI(HTCCamera cameraActivity) 
	{
		super("PortraitSceneUI", true, cameraActivity);
	}

	/**
	 * An item of a new effect or scene re-evaluates visibility. Receiving the same item again only
	 * clears the reload flag, so later slider moves are saved. Other item types are ignored.
	 */
	protected void onEffectApplied(EffectBase item) 
	{
		LOG.V(TAG, "onEffectApplied - " + item);
					
		if (item instanceof EffectMenuItem)
		{
			if (m_CurrentEffect != item)
			{
				m_CurrentEffect = item;
				updateSeekBarUI();
			}
			else
				m_InitValues = false;
		}
		else if (item instanceof SceneMarker)
		{
			if (m_CurrentScene != item)
			{
				m_CurrentScene = item;
				updateSeekBarUI();
			}
			else
				m_InitValues = false;
		}
	}
	
	/**
	 * Front camera reads the front level and every other type reads the main level, giving a
	 * fraction in the same scale that normalizeProgress produces.
	 */
	private float getInitialprogress()
	{
		float res = 0;
		CameraSettings cameraSettings = this.getCameraActivity().getProperty(HTCCamera.PROPERTY_SETTINGS);
		if (this.getCameraActivity().cameraType.getValue().equals(CameraType.Front)){
			res = cameraSettings.getProperty(CameraSettings.PROPERTY_FRONT_FACE_BEAUTIFIER_LEVEL);
		}else{
			res = cameraSettings.getProperty(CameraSettings.PROPERTY_MAIN_FACE_BEAUTIFIER_LEVEL);
		}
		return res;
	}
	
	@Override
	protected void showControls() {
		LOG.V(TAG, "showControls()");
		
		// update seek bar progress if init
		if (m_InitValues)
		{
			float progress = getInitialprogress();
			// Scales the stored fraction back to ticks, truncating: a level of 0.55 with a maximum
			// of 100 gives progress 55. The flag is cleared only afterwards, so
			// onSeekBarProgressChanged ignores any change made during this load.
			setSeekBarProgress(0, (int) (progress * getSeekBarMax(0)));
			m_InitValues = false;
		}
		else
		{
			// Re-applies the progress the bar already holds instead of reading settings again.
			setSeekBarProgress(0, getSeekBarProgress(0));
		}
		
		super.showControls();
	}

	/**
	 * Check whether skin beauty can be supported
	 * @return Whether support.
	 */
	private boolean isSkinBeautySupported()
	{
		boolean isSupported = false;
		
		HTCCamera cameraActivity = getCameraActivity();
		
		// Check camera controller
		CameraController cameraController = cameraActivity.getCameraThread().getCameraController();
		// Without a controller the feature is reported as unsupported, which hides the slider.
		if (cameraController == null)
		{
			LOG.W(TAG, "isSkinBeautySupported() - No camera controller");
		}
		else
		{
			// Check HTC skin beautifier and camera mode
			if (FeatureConfig.canHTCSkinBeautifer() && cameraActivity.cameraMode.isValueEquals(CameraMode.Photo))
			{
				isSupported = cameraController.isLiveFaceBeautySupported();
			}
		}
		
		return isSupported;
	}
	
	/**
	 * Besides returning the decision, this sets seek bar 0 to INVISIBLE or VISIBLE itself, before
	 * showControls or hideControls runs.
	 */
	private boolean canShowSeekBar()
	{
		boolean isVisible = true;
		
		CameraSettings settings = getSettings();
		// Any single failing condition hides the slider. The scene test applies only when an
		// effect manager was found in initializeOverride.
		if (!settings.getProperty(CameraSettings.PROPERTY_IS_LIVE_BEAUTY_ENABLED).booleanValue() ||
			!isSkinBeautySupported() ||
			!getCameraActivity().isPreviewStarted.getValue().booleanValue() ||
			!getCameraActivity().isCaptureUIOpen.getValue().booleanValue() ||
			(m_effectManager != null && !(m_effectManager.currentScene.getValue() instanceof AutoScene)))				
		{
			isVisible = false;
		}
		
		// An applied effect other than NoneEffect also hides the slider, independent of the checks
		// above.
		if (m_effectManager != null && !(m_effectManager.currentEffect.getValue() instanceof NoneEffect))
		{
			isVisible = false;
		}
		
		if(m_DualCameraController != null && m_DualCameraController.isDualCameraEnabled.getValue().booleanValue()) {
			isVisible = false;
		}
		setSeekBarVisibility(0, isVisible ? View.VISIBLE : View.INVISIBLE);
		LOG.V(TAG, "canShowSeekBar() - isVisible:", isVisible);
		return isVisible;
	}
	
	/**
	 * Shared entry point for every listener that may make the slider visible again.
	 */
	final void updateSeekBarUI()
	{
		// Can beauty show
		if (canShowSeekBar())
		{				
			showControls();
		}
		else
		{
			hideControls();								
		}
	}
	
	@Override
	protected void initializeOverride() {
		super.initializeOverride();
		
		HTCCamera cameraActivity = getCameraActivity();
		m_effectManager = getUIComponent(IEffectManager.class);
		m_DualCameraController = getUIComponent(IDualCameraController.class);
		if(m_DualCameraController == null) {
			LOG.W(TAG, "initializeOverride() - No IDualCameraController interface");
		}
		// Listen to effect change
		if (m_effectManager != null)
		{
			// Scene and effect changes both pass through onEffectApplied, which tells them apart
			// by type.
			m_effectManager.currentScene.addChangedCallback(new PropertyChangedListener<EffectBase>() {
				@Override
				public void onPropertyChanged(Property<EffectBase> sender, PropertyChangedEventArgs<EffectBase> args) {
					onEffectApplied(args.newValue);
				}
			});
			m_effectManager.currentEffect.addChangedCallback(new PropertyChangedListener<EffectBase>() {
				@Override
				public void onPropertyChanged(Property<EffectBase> sender, PropertyChangedEventArgs<EffectBase> args) {
					onEffectApplied(args.newValue);										
				}
			});
		}
		
		// Register setting menu changed event
		cameraActivity.settingsMenuState.addChangedCallback(new PropertyChangedListener<UIState>() {
			@Override
			public void onPropertyChanged(Property<UIState> sender, PropertyChangedEventArgs<UIState> args) {
				// Only a closed settings menu allows the slider back. Any other menu state hides
				// it.
				if (args.newValue == UIState.Closed)
				{
					updateSeekBarUI();
				}
				else
				{
					hideControls();
				}
			}
		});

		// Register popup bubble changed event
		cameraActivity.hasPopupBubble.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args) {
				if (!args.newValue.booleanValue())
				{
					updateSeekBarUI();
				}
				else
				{
					hideControls();
				}
			}
		});
		
		// Register camera switching event
		cameraActivity.isSwitchingCamera.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args) {
				// Only the start of a switch is handled: the level is marked for reload for the
				// new camera, and showing it again is left to the preview-started listener.
				if (args.newValue.booleanValue())
				{
					m_InitValues = true;
					hideControls();
				}
			}
		});
		
		// Register preview started event
		cameraActivity.isPreviewStarted.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args) {						
				if (args.newValue.booleanValue())
				{								
					updateSeekBarUI();
				}
				else
				{
					hideControls();
				}
			}
		});
		
		// Register capture UI open event
		cameraActivity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() 
		{
			@Override
			public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args) 
			{						
				if (args.newValue.booleanValue())
				{								
					updateSeekBarUI();
				}
				else
				{
					hideControls();
				}
			}
		});
		
		// Register reset to default event
		cameraActivity.isResettingToDefault.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args) {
				// The flag is set for both true and false values, so the level is reloaded after a
				// reset.
				m_InitValues = true;
			}
		});	
		
		m_CaptureModeManager = getUIComponent(ICaptureModeManager.class);
		if (m_CaptureModeManager != null)
		{
			m_CaptureModeManager.captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>()
			{
				@Override
				public void onPropertyChanged(Property<CaptureMode> sender,
						PropertyChangedEventArgs<CaptureMode> args) 
				{
					// A capture mode with a photo booth pattern uses the short slider. Each mode
					// change also forces the level to be reloaded.
					if(!args.newValue.defaultPhotoBoothPattern.isNull())
					{
						setIsShortSeekBar(0,true);
					}
					else
					{
						setIsShortSeekBar(0,false);
					}
					
					m_InitValues = true;
				}
			});
			
			// The listener fires only on later changes, so the current mode is applied once here.
			// This path only ever sets the short form.
			if(!m_CaptureModeManager.captureMode.getValue().defaultPhotoBoothPattern.isNull())
			{
				setIsShortSeekBar(0,true);
			}
		}
		else
		{
			LOG.E(TAG, "ICaptureModeManager = null!!");
		}
	}
	
	/**
	 * Converts ticks to the stored fraction: progress 30 with a maximum of 100 gives 0.3.
	 */
	private float normalizeProgress(int progress)
	{
		float res = (float)progress/(float)getSeekBarMax(0);
		return res;
	}
	@Override
	protected void onSeekBarProgressChanged(int seekBarIndex, int progress) {
		// Set level
		if (seekBarIndex == 0 && m_InitValues == false)
		{
			if (this.getCameraActivity().cameraType.getValue().isMainCamera()){
				getSettings().setProperty(CameraSettings.PROPERTY_MAIN_FACE_BEAUTIFIER_LEVEL, normalizeProgress(progress));
			}else{
				getSettings().setProperty(CameraSettings.PROPERTY_FRONT_FACE_BEAUTIFIER_LEVEL, normalizeProgress(progress));
			}
			
		}
	}	
}
