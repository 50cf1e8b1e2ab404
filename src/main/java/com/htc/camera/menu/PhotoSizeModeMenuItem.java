/*
 * Builds a group menu item whose radio-button children offer the photo size modes that the capture
 * resolution component reports, and keeps the stored setting and the shown summary in step with
 * the user's choice. updateContent clears and refills one reused child list. It adds Wide, Regular
 * and Square children only when each is listed as available, checks the one matching the stored
 * setting, and hands the list to the parent through setItems. Clicking a child goes through
 * onPhotoSizeSelected, which writes that child's mode to the camera settings, checks only that
 * child and shows its description as the summary.
 */
package com.htc.camera.menu;

import com.htc.camera.AspectRatio;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.LOG;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.R;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.splitcapture.ISplitPhotoController;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu item for photo size mode.
 */
public class PhotoSizeModeMenuItem extends MenuItem
{
	/**
	 * Represents a menu item
	 */
	private class SubMenuItem extends RadioButtonMenuItem
	{
		public SubMenuItem(HTCCamera context, PhotoSizeMode photoSizeMode, String photoSizeModeDescription)
		{
			super(context, photoSizeModeDescription);
			this.photoSizeMode = photoSizeMode;
			this.photoSizeModeDescription = photoSizeModeDescription;
		}
		
		public final PhotoSizeMode photoSizeMode;
		public final String photoSizeModeDescription;
		
		@Override
		protected boolean onClicked()
		{
			PhotoSizeModeMenuItem.this.onPhotoSizeSelected(this);
			// Returning false lets MenuListView's onChildClick go on to raise its item-clicked
			// listener after the new mode has been stored.
			return false;
		}
	}
	
	
	public PhotoSizeModeMenuItem(HTCCamera context, int id, CameraType cameraType)
	{
		super(context, id, 0);
		
		this.m_cameraType = cameraType;
	}
	
	/**
	 * Runs the settings write before updating check marks, so the stored mode changes even when no
	 * child list exists yet.
	 */
	private void onPhotoSizeSelected(SubMenuItem sender)
    {
		// Change the Photo Size
		HTCCamera context = (HTCCamera) getContext();
		CameraSettings settings = context.getProperty(HTCCamera.PROPERTY_SETTINGS);
		settings.setProperty(CameraSettings.PROPERTY_PHOTO_SIZE_MODE, sender.photoSizeMode);
		
		// Update checked state
		if(this.m_Items != null)
		{
			// Sets every child's checked state, true only for the entry that is the same object as
			// the sender, so at most one radio stays checked.
			for(int i=this.m_Items.size()-1 ; i>=0 ; i--)
				this.m_Items.get(i).setChecked(m_Items.get(i) == sender);
		}
		
    	// Update current mode summary
		this.setSummary(sender.photoSizeModeDescription);
    }
	
	
	@Override
	public void updateContent()
	{
		String currentMode = "";
		List<PhotoSizeMode> availablePhotoSizeModes = null;
		
		// The same list object is passed to setItems below, so it is emptied first; otherwise
		// children from the previous call would stay beside the new ones.
		this.m_Items.clear();
		HTCCamera context = (HTCCamera)this.getContext();
		ICaptureResolutionManager resolutionManager = context.getCameraThread().getComponentManager().getComponent(ICaptureResolutionManager.class);
		PhotoSizeMode currentPhotoSizeMode = 
				context.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_PHOTO_SIZE_MODE);
		
		// Get the available photo size
		if(resolutionManager != null)
			availablePhotoSizeModes = resolutionManager.photoSizeModes.getValue();
		
		IDualCameraController dualController = context.getComponentManager().getComponent(IDualCameraController.class);
		ISplitPhotoController splitPhotoController = context.getComponentManager().getComponent(ISplitPhotoController.class);
		boolean isDualcameraEnable = true;
		// The flag stays true when dual camera is enabled or split capture is active, and becomes
		// false only when each controller is absent or inactive. For example, with no dual
		// controller and split capture active it stays true.
		if(dualController == null || (dualController != null && !dualController.isDualCameraEnabled.getValue()))
		{
			if(splitPhotoController == null || (splitPhotoController != null && !splitPhotoController.isSplitCaptureActive.getValue()))
				isDualcameraEnable = false;
		}
		
		// Use the generic regular description when dual camera or split capture is active
		// and the regular aspect ratios of main and front cameras differ
		if (isDualcameraEnable && (CameraType.Main.getRegularAspectRatio() != CameraType.Front.getRegularAspectRatio()) )
		{
			currentMode = context.getResources().getString(R.string.settings_photo_size_mode_regular);
		}
		else
		{
			// Set the regular photo size mode by camera type
			AspectRatio ratio = this.m_cameraType.getRegularAspectRatio();
			switch(ratio)
			{
				case Ratio_4x3:
					currentMode = context.getResources().getString(R.string.settings_photo_size_mode_regular);
					break;
				case Ratio_10x7:
					currentMode = context.getResources().getString(R.string.settings_photo_size_mode_regular_10_7);
					break;
				// Any other ratio logs an error and leaves currentMode empty, so the Regular child
				// is created with an empty label.
				default:
					LOG.E(TAG, "updateContent() - Unknown regular aspect ratio : " + ratio);
			}
		}
		
		// Add available photo size modes
		if(availablePhotoSizeModes != null && availablePhotoSizeModes.size() > 0)
		{
			// Create menu item
			SubMenuItem wideModeMenuItem = new SubMenuItem(context, PhotoSizeMode.Wide, context.getResources().getString(R.string.settings_photo_size_mode_wide));
			SubMenuItem regularModeMenuItem = new SubMenuItem(context, PhotoSizeMode.Regular, currentMode);
			SubMenuItem squareModeMenuItem = new SubMenuItem(context, PhotoSizeMode.Square, context.getResources().getString(R.string.settings_photo_size_mode_square));
			
			// The order of these checks fixes the display order as Wide, Regular, Square. With no
			// resolution component or an empty list, no children are added at all.
			if(availablePhotoSizeModes.contains(wideModeMenuItem.photoSizeMode))
				this.m_Items.add(wideModeMenuItem);
			if(availablePhotoSizeModes.contains(regularModeMenuItem.photoSizeMode))
				this.m_Items.add(regularModeMenuItem);
			if(availablePhotoSizeModes.contains(squareModeMenuItem.photoSizeMode))
				this.m_Items.add(squareModeMenuItem);
		}
		
		// Summary stays empty if no item matches current photo size mode
		currentMode = "";
		
		// Check current photo size mode
		for(int i=0 ; i<this.m_Items.size() ; i++)
		{
			// Every entry was added above as a SubMenuItem, so this cast holds.
			SubMenuItem item = (SubMenuItem)this.m_Items.get(i);
			// Only the first child whose mode equals the stored setting is checked and gives the
			// summary. If none matches, the summary is set to the empty string.
			if(currentPhotoSizeMode.equals(item.photoSizeMode))
			{
				item.setChecked(true);
				currentMode = item.photoSizeModeDescription;
				break;
			}
		}
		
		// Add items to group menu item
		this.setItems(this.m_Items);
		// Update current mode summary
		this.setSummary(currentMode);
	}
	
	
	/**
	 * Sub items .
	 */
	private ArrayList<MenuItem> m_Items = new ArrayList<MenuItem>();
	/**
	 * Camera whose regular aspect ratio picks the Regular label when neither dual camera nor split
	 * capture is active, or when the main and front cameras share that ratio.
	 */
	private CameraType m_cameraType;
}
