/*
 * Drives the exposure (EV) button of the expandable main bar. It shows an icon for the current
 * brightness setting and a popup of nine EV steps from -2.0 to +2.0. Settings store brightness on
 * a normalized scale from -1 to 1 in steps of 0.25, while icons and popup tags use the EV scale.
 * mapSettingsExposureToIcon and mapIconExposureToSettings convert between the two scales. Picking
 * a popup entry converts its tag, applies it through the image-settings controller and writes it
 * to the settings property. Separately, a brightness listener redraws the icon and moves the
 * selection, and effect, scene, camera-mode and panorama-plus changes all lead to
 * updateEnableState.
 */
package com.htc.camera.mainbar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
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
import com.htc.camera.panorama.IPanoramaPlusController;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * cameraActivity, m_Res, iconDrawable, TAG and showPopupMenu are not declared in this class, so
 * they come from the inherited main bar item chain.
 */
public class ExposureMainBarItem extends PopupIconMenuMainBarItem {
	
	/**
	 * Popup entries in the same order as m_ExposureValue, each tagged with its EV value as a
	 * Float. updateContent fills it, and the constructor calls updateContent.
	 */
	List<IconMenuItem> m_iconMenuItems;
	/**
	 * Nine EV steps in ascending order. Index i pairs with the normalized setting i*0.25 - 1, so
	 * index 0 is -1.0, index 4 is 0.0 and index 8 is 1.0. getIcon has bitmaps only for exactly
	 * these values.
	 */
	private float[] m_ExposureValue = {-2.0f , -1.5f , -1.0f , -0.5f , 0.0f , 0.5f , 1.0f , 1.5f , 2.0f };
	private final float m_ExposureNormalizeMax = 1.0f;
	private final float m_ExposureNormalizeMin = -1.0f;
	/**
	 * Number of intervals between the steps (9 values give 8), so the normalized step size is 2/8
	 * = 0.25.
	 */
	private final int m_ExposureLevel;
	/**
	 * One instance is reused for every selection; only brightness is written before it is handed
	 * to the controller.
	 */
	private final ImageSettings m_ImageSettings;
	/**
	 * Either this or the panorama-plus controller may be null when the component is absent, and
	 * every use of both is null-checked.
	 */
	private IEffectManager m_EffectManager;
	private IPanoramaPlusController m_PanoramaPlusController;
	
	private DynamicPropertyChangedListener<Float> brightnessListener;
	
	public ExposureMainBarItem(ExpandableMenuUI menu) {
		super(menu, 3);
		setTitle(R.string.talkback_expandable_menu_ev);
		// Both mapping methods divide by this value, so it must be set before the first mapping
		// call below.
		this.m_ExposureLevel = this.m_ExposureValue.length - 1;
		// Created before setIcon and before the setExposure cast; it starts on the 0.0 popup
		// bitmap.
		this.iconDrawable = new ExposureDrawable(m_Res);
		m_iconMenuItems = new ArrayList<IconMenuItem>();
		m_ImageSettings = new ImageSettings(this.cameraActivity);
		this.setIcon(this.iconDrawable);
		// Fetched before setupCallBacks and updateEnableState, because both of them read it.
		m_PanoramaPlusController = this.cameraActivity.getComponentManager().getComponent(IPanoramaPlusController.class);
		// A null setting would throw on the next line, where it is unboxed.
		Float settingValue = this.cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_BRIGHTNESS);
		// Converts the normalized setting to an EV step, e.g. 0.25 becomes +0.5. The
		// EXPANDABLE_MENU usage lets the main bar icon use localized bitmaps.
		float iconValue = mapSettingsExposureToIcon(settingValue.floatValue());
		((ExposureDrawable)(this.iconDrawable)).setExposure(iconValue,ImageUtility.ImageUsage.EXPANDABLE_MENU);
		updateContent();
		
		// setupCallBacks assigns m_EffectManager, which updateEnableState reads, so this order has
		// to stay.
		setupCallBacks();
		updateEnableState();
	}
	
	@Override
	protected boolean isDefaultValue()
	{
		// Compares the two values with exact float equality after unboxing, so a null on either
		// side throws.
		Float defaultValue = (Float)(this.cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getDefaultValue("pref_camera_brightness"));
		Float currentValue = this.cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_BRIGHTNESS);
		return (defaultValue.floatValue() == currentValue.floatValue()) ? true : false;
	}
	
	/**
	 * Runs once from the constructor and attaches the listeners that keep the enabled state, icon
	 * and selection in step with outside changes.
	 */
	private void setupCallBacks() {
		m_EffectManager = this.cameraActivity.getComponentManager().getComponent(IEffectManager.class);
		// One listener instance serves all four sources, because each change only needs the
		// enabled state checked again.
		PropertyChangedListener<EffectBase> effectChangedCallback = new PropertyChangedListener<EffectBase>() {
			@Override
			public void onPropertyChanged(
					Property<EffectBase> arg0,
					PropertyChangedEventArgs<EffectBase> arg1) {
				updateEnableState();
			}
		};
		if(m_EffectManager != null) {
			m_EffectManager.currentEffect.addChangedCallback(effectChangedCallback);
			m_EffectManager.currentScene.addChangedCallback(effectChangedCallback);
			m_EffectManager.currentVideoScene.addChangedCallback(effectChangedCallback);
		}
		// The listener never reads its arguments, so the raw cast lets it react to camera-mode
		// changes without touching their values.
		this.cameraActivity.cameraMode.addChangedCallback((PropertyChangedListener) effectChangedCallback);
		
		// e.newValue is on the normalized scale, so it is mapped to an EV step before the icon is
		// drawn.
		brightnessListener = new DynamicPropertyChangedListener<Float>(this.cameraActivity, "Settings.Brightness") {
			@SuppressWarnings("unchecked")
			@Override
			protected void onPropertyChanged(PropertyKey<Float> key,
					PropertyChangeEventArgs<Float> e) {
				float iconValue = mapSettingsExposureToIcon(e.newValue);
				((ExposureDrawable)(iconDrawable)).setExposure(iconValue,ImageUtility.ImageUsage.EXPANDABLE_MENU);
				// setExposure only swaps the bitmap, so this call is what repaints the icon.
				invalidate();
				if(m_iconMenuItems != null) {
			    	// Marks the entry whose tag equals the truncated EV step as selected and
			    	// clears all others. For example, a new value of 0.3 maps to +0.5.
			    	// Float.equals compares exactly, and it matches because both sides come from
			    	// m_ExposureValue.
			    	for(int i=m_iconMenuItems.size()-1; i>=0; i--) {
			    		Float iconItemValue = (Float)(m_iconMenuItems.get(i).getTag());
			    		m_iconMenuItems.get(i).setSelected( iconItemValue.equals(mapSettingsExposureToIcon(e.newValue)) );
			    	}
			    }
			}
		};
		if(m_PanoramaPlusController != null) {
			// The item is disabled while panorama-plus is active, so changes there also re-run
			// updateEnableState.
			m_PanoramaPlusController.isPanoramaPlusActive.addChangedCallback(new PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Property<Boolean> arg0,
						PropertyChangedEventArgs<Boolean> arg1) {
					updateEnableState();
				}
			});
		}
	}
	
	/**
	 * Clamps to [-1, 1], then truncates (exposure + 1) / 0.25 to an index. For example, 0.25 gives
	 * 5 and returns 0.5; 0.3 gives 5.2, truncated to 5, also 0.5; -0.6 gives 1.6 and returns -1.5;
	 * 1.7 clamps to 1.0, index 8, returns 2.0. The clamp keeps the index within 0..8. NaN fails
	 * both comparisons and casts to index 0.
	 */
	final float mapSettingsExposureToIcon(float exposure) {
		int exposureValueIndex;
		if (exposure > m_ExposureNormalizeMax) {
			exposure = m_ExposureNormalizeMax;
		}
		else if (exposure < m_ExposureNormalizeMin) {
			exposure = m_ExposureNormalizeMin;
		}
		// Math.abs(2.0f) is the span max minus min, so the divisor is 2/8 = 0.25.
		exposureValueIndex = (int)((exposure - m_ExposureNormalizeMin)/(Math.abs(2.0f)/m_ExposureLevel));
		return m_ExposureValue[exposureValueIndex];
	}
	
	/**
	 * Scans m_ExposureValue from the top for an exact match and returns index*0.25 - 1. For
	 * example, 0.5 at index 5 gives 0.25, and -1.0 at index 2 gives -0.5. Index 0 is never tested,
	 * so -2.0 and any value missing from the table both end at index 0 and return -1.0. A null
	 * argument throws when unboxed in the comparison.
	 */
	private Float mapIconExposureToSettings(Float exposure) {
		int exposureValueIndex;
		for ( exposureValueIndex = m_ExposureValue.length-1; exposureValueIndex>0; exposureValueIndex-- )
    	{
    		if (exposure != m_ExposureValue[exposureValueIndex]) continue;
    		break;
    	}
    	return ((Float)(exposureValueIndex*(Math.abs(2.0f)/m_ExposureLevel)+m_ExposureNormalizeMin));
	}
	
	@Override
	protected void onItemClicked() {
		// Rebuilds the entries if the list is empty. It then opens the same list instances that
		// the brightness listener updates.
		if(m_iconMenuItems.isEmpty()) {
			updateContent();
		}
		showPopupMenu(m_iconMenuItems);
	}
	
	@Override
	protected void onMenuItemClicked(IconMenu menu, IconMenuItem CurrentSelectedItem, IconMenuItem NewSelectedItem, int newSelectedItemId) {
		// Only the new item's tag is used here; the EV tag is converted back to the normalized
		// scale before storing.
		float exposure = mapIconExposureToSettings((Float)NewSelectedItem.getTag());
		m_ImageSettings.brightness = exposure;
		IImageSettingsController imageSettingsController = this.cameraActivity.getComponentManager().getComponent(IImageSettingsController.class);
		// The controller applies the value immediately when present. The settings property is
		// written either way, so the choice is recorded even without a controller.
		if(imageSettingsController != null) {
			imageSettingsController.applyImageSettings(m_ImageSettings, true);
		}
		this.cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_BRIGHTNESS, exposure);
	}
	
	// Decoded icons cached by resource id
	private static final Hashtable<Integer, Bitmap> m_Icons = new Hashtable<Integer, Bitmap>();
	/**
	 * Returns the bitmap for one EV step. Each bitmap is decoded once and stored in the static
	 * table under its resource id, so every instance reuses the same Bitmap objects. Only the nine
	 * steps in m_ExposureValue have a case; any other value returns null.
	 */
	private Bitmap getIcon(float exposure, ImageUtility.ImageUsage usage) {
		// Rounds exposure*1000 half away from zero so small float errors still hit a case. For
		// example, 1.5 gives 1500.5, truncated to 1500; -0.5 gives -500.5, truncated to -500;
		// 0.4999 gives 500.4, so 500.
		int index = exposure >= 0.0f ? (int)(exposure*1000+0.5f) : (int)(exposure*1000-0.5f);
		Bitmap ret=null;
		// Localized bitmaps are used only for the expandable-menu icon when China Sense is
		// supported. Popup-menu icons and every other case use the world set.
		if(FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUtility.ImageUsage.EXPANDABLE_MENU)
		{
			// Traditional and Simplified Chinese each have their own set; any other language falls
			// back to the world set.
			switch(Util.getChinaSenseLanguage())
			{
				case TraditionalChinese:
					switch(index)
					{
						case -2000:
							// Every case follows this pattern: look up by resource id, decode from
							// m_Res on a miss, then store the result. If decoding yields null,
							// Hashtable.put rejects it with a NullPointerException.
							ret = m_Icons.get(R.drawable.ic_exposure_tw_hd_minus_2_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_tw_hd_minus_2_0); m_Icons.put(R.drawable.ic_exposure_tw_hd_minus_2_0, ret); } break;
						case -1500:
							ret = m_Icons.get(R.drawable.ic_exposure_tw_hd_minus_1_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_tw_hd_minus_1_5); m_Icons.put(R.drawable.ic_exposure_tw_hd_minus_1_5, ret); } break;
						case -1000:
							ret = m_Icons.get(R.drawable.ic_exposure_tw_hd_minus_1_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_tw_hd_minus_1_0); m_Icons.put(R.drawable.ic_exposure_tw_hd_minus_1_0, ret); } break;
						case -500:
							ret = m_Icons.get(R.drawable.ic_exposure_tw_hd_minus_0_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_tw_hd_minus_0_5); m_Icons.put(R.drawable.ic_exposure_tw_hd_minus_0_5, ret); } break;
						case 0:
							ret = m_Icons.get(R.drawable.ic_exposure_tw_hd_0_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_tw_hd_0_0); m_Icons.put(R.drawable.ic_exposure_tw_hd_0_0, ret); } break;
						case 500:
							ret = m_Icons.get(R.drawable.ic_exposure_tw_hd_plus_0_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_tw_hd_plus_0_5); m_Icons.put(R.drawable.ic_exposure_tw_hd_plus_0_5, ret); } break;
						case 1000:
							ret = m_Icons.get(R.drawable.ic_exposure_tw_hd_plus_1_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_tw_hd_plus_1_0); m_Icons.put(R.drawable.ic_exposure_tw_hd_plus_1_0, ret); } break;
						case 1500:
							ret = m_Icons.get(R.drawable.ic_exposure_tw_hd_plus_1_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_tw_hd_plus_1_5); m_Icons.put(R.drawable.ic_exposure_tw_hd_plus_1_5, ret); } break;
						case 2000:
							ret = m_Icons.get(R.drawable.ic_exposure_tw_hd_plus_2_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_tw_hd_plus_2_0); m_Icons.put(R.drawable.ic_exposure_tw_hd_plus_2_0, ret); } break;
						// An index outside the nine steps leaves ret null.
						default: break;
					}
					break;
				case SimplifiedChinese:
					switch(index)
					{
						case -2000:
							ret = m_Icons.get(R.drawable.ic_exposure_cn_hd_minus_2_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_cn_hd_minus_2_0); m_Icons.put(R.drawable.ic_exposure_cn_hd_minus_2_0, ret); } break;
						case -1500:
							ret = m_Icons.get(R.drawable.ic_exposure_cn_hd_minus_1_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_cn_hd_minus_1_5); m_Icons.put(R.drawable.ic_exposure_cn_hd_minus_1_5, ret); } break;
						case -1000:
							ret = m_Icons.get(R.drawable.ic_exposure_cn_hd_minus_1_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_cn_hd_minus_1_0); m_Icons.put(R.drawable.ic_exposure_cn_hd_minus_1_0, ret); } break;
						case -500:
							ret = m_Icons.get(R.drawable.ic_exposure_cn_hd_minus_0_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_cn_hd_minus_0_5); m_Icons.put(R.drawable.ic_exposure_cn_hd_minus_0_5, ret); } break;
						case 0:
							ret = m_Icons.get(R.drawable.ic_exposure_cn_hd_0_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_cn_hd_0_0); m_Icons.put(R.drawable.ic_exposure_cn_hd_0_0, ret); } break;
						case 500:
							ret = m_Icons.get(R.drawable.ic_exposure_cn_hd_plus_0_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_cn_hd_plus_0_5); m_Icons.put(R.drawable.ic_exposure_cn_hd_plus_0_5, ret); } break;
						case 1000:
							ret = m_Icons.get(R.drawable.ic_exposure_cn_hd_plus_1_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_cn_hd_plus_1_0); m_Icons.put(R.drawable.ic_exposure_cn_hd_plus_1_0, ret); } break;
						case 1500:
							ret = m_Icons.get(R.drawable.ic_exposure_cn_hd_plus_1_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_cn_hd_plus_1_5); m_Icons.put(R.drawable.ic_exposure_cn_hd_plus_1_5, ret); } break;
						case 2000:
							ret = m_Icons.get(R.drawable.ic_exposure_cn_hd_plus_2_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_cn_hd_plus_2_0); m_Icons.put(R.drawable.ic_exposure_cn_hd_plus_2_0, ret); } break;
						default: break;
					}
					break;
				default:
					switch(index)
					{
						case -2000:
							ret = m_Icons.get(R.drawable.ic_exposure_world_hd_minus_2_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_minus_2_0); m_Icons.put(R.drawable.ic_exposure_world_hd_minus_2_0, ret); } break;
						case -1500:
							ret = m_Icons.get(R.drawable.ic_exposure_world_hd_minus_1_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_minus_1_5); m_Icons.put(R.drawable.ic_exposure_world_hd_minus_1_5, ret); } break;
						case -1000:
							ret = m_Icons.get(R.drawable.ic_exposure_world_hd_minus_1_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_minus_1_0); m_Icons.put(R.drawable.ic_exposure_world_hd_minus_1_0, ret); } break;
						case -500:
							ret = m_Icons.get(R.drawable.ic_exposure_world_hd_minus_0_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_minus_0_5); m_Icons.put(R.drawable.ic_exposure_world_hd_minus_0_5, ret); } break;
						case 0:
							ret = m_Icons.get(R.drawable.ic_exposure_world_hd_0_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_0_0); m_Icons.put(R.drawable.ic_exposure_world_hd_0_0, ret); } break;
						case 500:
							ret = m_Icons.get(R.drawable.ic_exposure_world_hd_plus_0_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_plus_0_5); m_Icons.put(R.drawable.ic_exposure_world_hd_plus_0_5, ret); } break;
						case 1000:
							ret = m_Icons.get(R.drawable.ic_exposure_world_hd_plus_1_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_plus_1_0); m_Icons.put(R.drawable.ic_exposure_world_hd_plus_1_0, ret); } break;
						case 1500:
							ret = m_Icons.get(R.drawable.ic_exposure_world_hd_plus_1_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_plus_1_5); m_Icons.put(R.drawable.ic_exposure_world_hd_plus_1_5, ret); } break;
						case 2000:
							ret = m_Icons.get(R.drawable.ic_exposure_world_hd_plus_2_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_plus_2_0); m_Icons.put(R.drawable.ic_exposure_world_hd_plus_2_0, ret); } break;
						default: break;
					}
					break;
			}
		}
		else
		{
			// Same index-to-bitmap mapping as the world set above.
			switch(index)
			{
				case -2000:
					ret = m_Icons.get(R.drawable.ic_exposure_world_hd_minus_2_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_minus_2_0); m_Icons.put(R.drawable.ic_exposure_world_hd_minus_2_0, ret); } break;
				case -1500:
					ret = m_Icons.get(R.drawable.ic_exposure_world_hd_minus_1_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_minus_1_5); m_Icons.put(R.drawable.ic_exposure_world_hd_minus_1_5, ret); } break;
				case -1000:
					ret = m_Icons.get(R.drawable.ic_exposure_world_hd_minus_1_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_minus_1_0); m_Icons.put(R.drawable.ic_exposure_world_hd_minus_1_0, ret); } break;
				case -500:
					ret = m_Icons.get(R.drawable.ic_exposure_world_hd_minus_0_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_minus_0_5); m_Icons.put(R.drawable.ic_exposure_world_hd_minus_0_5, ret); } break;
				case 0:
					ret = m_Icons.get(R.drawable.ic_exposure_world_hd_0_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_0_0); m_Icons.put(R.drawable.ic_exposure_world_hd_0_0, ret); } break;
				case 500:
					ret = m_Icons.get(R.drawable.ic_exposure_world_hd_plus_0_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_plus_0_5); m_Icons.put(R.drawable.ic_exposure_world_hd_plus_0_5, ret); } break;
				case 1000:
					ret = m_Icons.get(R.drawable.ic_exposure_world_hd_plus_1_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_plus_1_0); m_Icons.put(R.drawable.ic_exposure_world_hd_plus_1_0, ret); } break;
				case 1500:
					ret = m_Icons.get(R.drawable.ic_exposure_world_hd_plus_1_5); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_plus_1_5); m_Icons.put(R.drawable.ic_exposure_world_hd_plus_1_5, ret); } break;
				case 2000:
					ret = m_Icons.get(R.drawable.ic_exposure_world_hd_plus_2_0); if(ret==null) { ret = BitmapFactory.decodeResource(m_Res, R.drawable.ic_exposure_world_hd_plus_2_0); m_Icons.put(R.drawable.ic_exposure_world_hd_plus_2_0, ret); } break;
				default: break;
			}
		}
		return ret;
	}
	
	/**
	 * Throws away the old entries and builds all nine again from the current brightness setting.
	 */
	public void updateContent() {
		LOG.V(TAG,"updateContent() - start");
		m_iconMenuItems.clear();
		Float settingBrightness = this.cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_BRIGHTNESS);
		for (int i=0;i<m_ExposureValue.length;i++) {
			Float exposure = m_ExposureValue[i];
			ExposureDrawable itemIcon = new ExposureDrawable(m_Res);
			itemIcon.setExposure(exposure,ImageUtility.ImageUsage.POPUP_MENU);
			// Locale.US fixes the dot as the decimal separator. The plus sign is added by hand for
			// values of zero and above, so labels run -2.0 … +0.0 … +2.0.
			String itemText = String.format(Locale.US,"%.1f", exposure);
			itemText = (exposure >= 0.0f) ? ("+" + itemText) : (itemText);
			IconMenuItem newMenuItem = new IconMenuItem(this.cameraActivity, itemIcon, itemText);
			// The tag carries the EV value that onMenuItemClicked and the brightness listener read
			// back.
			newMenuItem.setTag(exposure);
			Float settingValue = mapIconExposureToSettings(exposure);
			// Selection here needs exact equality with the mapped setting. For example, setting
			// 0.25 selects +0.5, but a setting off the 0.25 grid, such as 0.3, selects nothing on
			// this path.
			if(settingBrightness != null && settingBrightness.equals(settingValue))
			{
				newMenuItem.setSelected(true);
			}
			m_iconMenuItems.add(newMenuItem);
		}
		this.refreshItemHighlight();
		LOG.V(TAG,"updateContent() - end");
	}
	
	/**
	 * Disables the item while panorama-plus is active. Otherwise it disables the item when the
	 * lowest bit is set in either the effect's or the scene's disabled-image-settings mask. For
	 * example, masks 0x4 and 0x1 combine to 0x5, so the item is disabled, while 0x4 and 0x2 give
	 * 0x6 and it stays enabled. A missing effect manager, effect or scene counts as mask 0.
	 */
	final void updateEnableState() {
		if(m_PanoramaPlusController != null) {
			Boolean isPanoramaPlusActive = m_PanoramaPlusController.isPanoramaPlusActive.getValue();
			// A null Boolean here would throw when unboxed.
			if(isPanoramaPlusActive.booleanValue()) {
				setEnabled(false);
				// The highlight is refreshed on both the early-return path and the normal path,
				// after the enabled state changes.
				refreshItemHighlight();
				return;
			}
		}

		EffectBase currentEffect = null;
		EffectBase currentScene = null;
		if (m_EffectManager != null) {
			currentEffect = m_EffectManager.currentEffect.getValue();
			// The scene source depends on this camera-mode check: the video scene on one branch,
			// the still scene on the other.
			if( this.cameraActivity.cameraMode.equals(CameraMode.Video) ) {
				currentScene = m_EffectManager.currentVideoScene.getValue();
			} else {
				currentScene = m_EffectManager.currentScene.getValue();
			}
		}
		int disabledEffect = (currentEffect!=null) ? currentEffect.getDisabledImageSettings():0;
		int disabledScene = (currentScene!=null) ? currentScene.getDisabledImageSettings():0;
		int disabled = disabledEffect | disabledScene;
		boolean isDisabled = (disabled & 1) != 0;
		this.setEnabled(!isDisabled);
		refreshItemHighlight();
	}
	
	/**
	 * An inner class, so it can call getIcon and share its bitmap table. It only swaps m_Icon and
	 * leaves repainting to the caller.
	 */
	final class ExposureDrawable extends MainBarItem.ShadowIconDrawable
    {
        public ExposureDrawable(Resources resources)
        {
            super(resources);
            // Shows the 0.0 popup bitmap until setExposure is called.
            m_Icon = getIcon(0.0f, ImageUtility.ImageUsage.POPUP_MENU);
        }

        public void setExposure(float exposure, ImageUtility.ImageUsage usage)
        {
            LOG.V(TAG,"setExposure() - exposure = " + exposure);
            // A value outside the nine steps sets m_Icon to null, since getIcon returns null for
            // it.
            m_Icon = getIcon(exposure,usage);
        }
    }
}
