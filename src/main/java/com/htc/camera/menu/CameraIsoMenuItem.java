/*
 * Settings menu entry that lets the user pick an ISO value for the active camera, main or front.
 * updateContent rebuilds one radio sub-item per supported value from static lists read once from
 * the camera config, checks the sub-item that matches the stored setting and shows its label as
 * the summary. Picking a sub-item applies the value through the image settings controller, may
 * leave smart-scene mode, stores the choice in the camera settings and re-checks the sub-items.
 */
package com.htc.camera.menu;

import com.htc.camera.CameraConfigFileReader;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.IImageSettingsController;
import com.htc.camera.ImageSettings;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.ToastComponent;
import com.htc.camera.effect.AutoScene;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.SmartSceneDetectorScene;

import java.util.ArrayList;
import java.util.List;

public class CameraIsoMenuItem extends MenuItem 
{
	/**
	 * Loaded once when the class initialises and shared by all instances; either list may be null,
	 * and both updateContent and isIsoAvailable check for that.
	 */
	private static List<String> m_MainIsoValues = CameraConfigFileReader.getSupportedIsoValues(CameraType.Main);
	private static List<String> m_FrontIsoValues = CameraConfigFileReader.getSupportedIsoValues(CameraType.Front);
	private ImageSettings m_ImageSettings;
	private IEffectManager m_EffectManager;

	private class SubMenuItem extends RadioButtonMenuItem
	{
		public final String isoValue;
		public final String isoDescription;
		
		public SubMenuItem(HTCCamera camera, String iso, String description)
		{
			super(camera, description);
			
			this.isoValue = iso;
			this.isoDescription = description;
		}
		
		@Override
		protected boolean onClicked() 
		{
			CameraIsoMenuItem.this.onIsoSelected(this);
			return false;
		}
	}

	private void onIsoSelected(SubMenuItem item)
	{
		HTCCamera camera = (HTCCamera)this.getContext();
		boolean isMainCamera = camera.cameraType.getValue().isMainCamera();
		
		// Created on the first selection and reused afterwards, so fields set by earlier picks
		// stay on the object.
		if(m_ImageSettings == null)
			m_ImageSettings = new ImageSettings(camera);
		if(isMainCamera)
			m_ImageSettings.isoMain = item.isoValue;
		else
			m_ImageSettings.isoFront = item.isoValue;
		
		IImageSettingsController settingsController = camera.getComponentManager().getComponent(IImageSettingsController.class);
		if(settingsController != null)
			settingsController.applyImageSettings(m_ImageSettings, true);	
		
		// Turn into normal scene, not smart scene when ISO value is changed
		if(m_EffectManager == null)
			m_EffectManager = camera.getComponentManager().getComponent(IEffectManager.class);
		if(!item.isoValue.equals("auto") && m_EffectManager != null)														
			if(m_EffectManager.currentScene.getValue() instanceof SmartSceneDetectorScene)
			{
				m_EffectManager.setCurrentScene(AutoScene.class);
				
				ToastComponent toastComponent = camera.getComponentManager().getComponent(ToastComponent.class);
				if(toastComponent != null)
					toastComponent.showToast(R.string.smart_scene_to_normal_scene);
				else
					LOG.W("CameraIsoMenuItem", "onIsoSelected() - No IToastManager interface");
			}
		
		// Each camera keeps its own stored ISO under a separate key.
		if(isMainCamera)
			camera.getProperty(HTCCamera.PROPERTY_SETTINGS).set("pref_camera_iso", item.isoValue);
		else
			camera.getProperty(HTCCamera.PROPERTY_SETTINGS).set("pref_camera_iso_2nd", item.isoValue);
		// Only the clicked item ends up checked, so the group behaves as a single choice.
		if(m_Items != null)
		{
			//Update the submenu checked status.
			for(int i=m_Items.size()-1;i>=0; i--)
				m_Items.get(i).setChecked(m_Items.get(i)==item);			
		}
		this.setSummary(item.isoDescription);
	}

	private ArrayList<MenuItem> m_Items;
	@Override
	public void updateContent()
	{
		// The same list object is cleared and refilled on every call and handed to setItems again.
		m_Items.clear();
		HTCCamera camera = (HTCCamera)getContext();
		boolean isMainCamera = camera.cameraType.getValue().isMainCamera();
		String isoValue = "";
		if(isMainCamera)
			isoValue = camera.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_MAIN_ISO);
		else
			isoValue = camera.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_FRONT_ISO);
		
		String summary = "";
		List<String> isoValues = null;
		if(isMainCamera)
			isoValues = m_MainIsoValues;
		else
			isoValues = m_FrontIsoValues;
		if(isoValues != null && isoValues.size() > 0)
		{
			// The first supported value is always labelled with the localised auto text, whatever
			// its raw string is.
			SubMenuItem item = new SubMenuItem(camera, isoValues.get(0), camera.getResources().getString(R.string.auto));
			if(isoValue.equals(item.isoValue))
			{
				item.setChecked(true);
				summary = item.isoDescription;
			}
			m_Items.add(item);
			
			for(int i=1;i<isoValues.size();i++)
			{
				String iso = isoValues.get(i);				
				// Every other label drops the first three characters of the raw value, so "ISO800"
				// is shown as "800".
				item = new SubMenuItem(camera, isoValues.get(i), iso.substring(3));
				
				if(isoValue.equals(item.isoValue))
				{
					item.setChecked(true);
					summary = item.isoDescription;
				}
				
				m_Items.add(item);
			}
		}
		this.setItems(m_Items);
		// The summary stays empty when the stored value matches no supported entry.
		this.setSummary(summary);
	}
	
	
	protected CameraIsoMenuItem()
	{
		super(null);
		
		m_Items = new ArrayList<MenuItem>();
	}
	
	public static boolean isIsoAvailable(CameraType type)
	{
		List<String> isoValues;
		if(type.isMainCamera())
			isoValues = m_MainIsoValues;
		else
			isoValues = m_FrontIsoValues;
		
		// More than one value is required, because the first entry on its own offers only the auto
		// option.
		return isoValues != null && isoValues.size() > 1;
	}
	

}
