/*
 * Main-bar entry that shows the current photo booth pattern icon, opens a popup of supported
 * patterns when clicked, and writes the chosen pattern into the active capture mode. It listens to
 * three properties: the manager's capture mode, that mode's defaultPhotoBoothPattern, and the
 * controller's currentPattern. Pattern changes call updateItemPattern and then updateItem, in that
 * order, so the icon is rebuilt before it is handed to the widget. The icon is a two-layer
 * TransitionDrawable: layer 0 matches m_Icon1stRotation, and rotating across the
 * landscape/portrait boundary cross-fades to layer 1.
 */
package com.htc.camera.mainbar;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.htc.camera.CameraMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.PhotoBoothCaptureMode;
import com.htc.camera.capturemode.UserCaptureMode;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.menu.IconMenu;
import com.htc.camera.menu.IconMenuItem;
import com.htc.camera.photopattern.IPhotoBoothController;
import com.htc.camera.photopattern.PhotoBoothPattern;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;

import java.util.ArrayList;
import java.util.List;

public class PhotoBoothMainBarItem extends PopupIconMenuMainBarItem
{
	
	private final ICaptureModeManager             m_CaptureModeManager;
	private IPhotoBoothController                  m_PhotoBoothController;
	CaptureMode                                    m_CaptureMode;
	/**
	 * Static, so every instance shares one current pattern; it is set in the constructor and by
	 * the controller callback, falling back to DEFAULTPATTERN when no controller exists.
	 */
	static PhotoBoothPattern                       mphotoBoothPattern = null;
	private List<IconMenuItem>                     m_AllSceneMenuItems = new ArrayList<IconMenuItem>();
	private TransitionDrawable                     m_TransitionDrawable;
	private UIRotation                             m_Icon1stRotation;
	/**
	 * Starts at Landscape and changes only in onUIRotationChanged; it picks the icon layout and
	 * the popup icons.
	 */
	private UIRotation                             m_Rotation = UIRotation.Landscape;
	/**
	 * Cross-fade length in milliseconds, as TransitionDrawable.startTransition expects.
	 */
	private static int                             TRANSITIONROTATION_DURATION = 100;
	
	public PhotoBoothMainBarItem(ExpandableMenuUI expandableMenuUI)
	{
		super(expandableMenuUI, 1);
		this.setTitle(R.string.talkback_expandable_menu_photobooth);
 
		m_CaptureModeManager = cameraActivity.getComponentManager().getComponent(ICaptureModeManager.class);		
		
		if(m_CaptureModeManager != null)
		{
			// The initial mode's default-pattern property is watched, so pattern changes within
			// one mode also reach this entry.
			m_CaptureMode = m_CaptureModeManager.captureMode.getValue();
			
			if(m_CaptureMode != null)
				m_CaptureMode.defaultPhotoBoothPattern.addChangedCallback(m_PhotoBoothPatternChangedCallback);
		}	
		
		m_PhotoBoothController = cameraActivity.getComponentManager().getComponent(IPhotoBoothController.class);
		
		if(m_PhotoBoothController != null)
		    mphotoBoothPattern = m_PhotoBoothController.currentPattern.getValue();
		else
			mphotoBoothPattern = IPhotoBoothController.DEFAULTPATTERN;
		    
		// Layer 0 comes from the one-argument getMenuIcon overload and layer 1 is the portrait
		// icon, so m_Icon1stRotation is set to Landscape below to match.
		m_TransitionDrawable =  new TransitionDrawable(new Drawable[] {
          mphotoBoothPattern.getMenuIcon(ImageUtility.ImageUsage.EXPANDABLE_MENU),
          mphotoBoothPattern.getMenuIcon(UIRotation.Portrait, ImageUtility.ImageUsage.EXPANDABLE_MENU)
         });
		 
		m_Icon1stRotation = UIRotation.Landscape;
		m_TransitionDrawable.setCrossFadeEnabled(true);
		this.updateItem();
		
		this.setupCallBacks();
	}

	@Override
	protected boolean isDefaultValue()
	{
		// The value counts as default when its class equals the default pattern's class, so any
		// instance of that class qualifies; a null pattern counts as non-default.
		return mphotoBoothPattern != null ? mphotoBoothPattern.getClass().equals(IPhotoBoothController.DEFAULTPATTERN.getClass()) : false;
	}

	@Override
	protected void onItemClicked()
	{
		LOG.V(TAG, "onItemClicked() - Click");
		
		// The list is rebuilt on every click so icons and selection follow the current rotation
		// and pattern.
		this.updateAvailablePatterns();
		
		if (m_AllSceneMenuItems.size() > 0)
			this.showPopupMenu(m_AllSceneMenuItems);
		else
			LOG.E(TAG, "onItemClicked() - No items");
	}

	@Override
	protected void onMenuItemClicked(IconMenu sender, IconMenuItem iconMenuItem, IconMenuItem clickedMenuItem, int id)
	{
		// The cast relies on updateAvailablePatterns adding only PatternIconMenuItem entries to
		// the popup list.
		PhotoBoothPattern scene = ((PatternIconMenuItem)clickedMenuItem).pattern;

		LOG.V(TAG, "onMenuItemClicked() - Scene: ", (scene == null) ? "null" : (scene.getName() + "  " + (m_CaptureMode instanceof UserCaptureMode)));
			
		if(m_CaptureMode != null && scene != null)
		{
			// The setter depends on the mode type; any other capture mode leaves the selection
			// unapplied.
			if(m_CaptureMode instanceof PhotoBoothCaptureMode)
			{
				((PhotoBoothCaptureMode)m_CaptureMode).setCapturePattern(scene.getName());
				
			}	
			else if(m_CaptureMode instanceof UserCaptureMode)
			{
				((UserCaptureMode)m_CaptureMode).setPhotoBoothPattern(scene.getName());
			}
		}
		
		this.invalidate();
	}
	
	private void setupCallBacks()
	{
		if(m_CaptureModeManager != null)
		{
			m_CaptureModeManager.captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>()
			{
				public void onPropertyChanged(Property<CaptureMode> property, PropertyChangedEventArgs<CaptureMode> args)
				{
					final CaptureMode newCaptureMode = args.newValue;
							
					// A repeat of the same mode is ignored; otherwise the old mode's listener is
					// removed first so this entry never listens to two modes.
					if(m_CaptureMode != newCaptureMode)
					{
						if(m_CaptureMode != null)
							m_CaptureMode.defaultPhotoBoothPattern.removeChangedCallback(m_PhotoBoothPatternChangedCallback);
						
						m_CaptureMode = args.newValue;
						
						// A mode without a default pattern gets only updateItem, which then hides
						// the entry.
						if(newCaptureMode.defaultPhotoBoothPattern.isNull())	
							updateItem();
						else
						{
						    if(m_CaptureMode != null)
							    m_CaptureMode.defaultPhotoBoothPattern.addChangedCallback(m_PhotoBoothPatternChangedCallback);
							
							LOG.V(TAG, "m_CaptureModeManager.captureMode " + args.newValue.getName());
						    updateItemPattern();
						    updateItem();
						}
					    
					}
				}
			});		
		}
		else
			LOG.E(TAG, "m_CaptureModeManager == null");
		

		if(m_PhotoBoothController != null)
		{
			
			// Controller updates replace the shared pattern; null values are ignored, keeping the
			// last pattern.
			m_PhotoBoothController.currentPattern.addChangedCallback(new PropertyChangedListener<PhotoBoothPattern>()
			{
				public void onPropertyChanged(Property<PhotoBoothPattern> property, PropertyChangedEventArgs<PhotoBoothPattern> args)
				{
				    if(args.newValue != null)
				    {
				    	mphotoBoothPattern = args.newValue;
				        updateItemPattern();
				        updateItem();
				    }
				}
			});	
		}	
	
	}
	
	/**
	 * Held in a field so the same listener reference can be both added to and removed from a
	 * mode's property.
	 */
	final PropertyChangedListener<PhotoBoothPattern> m_PhotoBoothPatternChangedCallback = new PropertyChangedListener<PhotoBoothPattern>()
	{
		public void onPropertyChanged(Property<PhotoBoothPattern> property, PropertyChangedEventArgs<PhotoBoothPattern> args)
		{
                      
			// A null pattern only re-runs updateItem, which hides the entry if the mode's pattern
			// is now null; the drawable is not rebuilt.
			if(args.newValue == null)
				updateItem();
			else
			{
			    updateItemPattern();
				updateItem();
			}
		}
	};
	
	@Override
	protected void onUIRotationChanged(UIRotation fromRotation, UIRotation toRotation)
	{
		super.onUIRotationChanged(fromRotation, toRotation);
		this.m_Rotation = toRotation;
		
		if(m_CaptureMode != null && !m_CaptureMode.defaultPhotoBoothPattern.isNull())
		{	
		// Example: layer 0 built for Landscape, rotating to Portrait differs in landscape flag, so
		// layer 1 fades in over 100 ms; any rotation sharing layer 0's landscape flag resets to
		// layer 0.
		if(m_Rotation!=m_Icon1stRotation && m_Icon1stRotation.isLandscape()!=m_Rotation.isLandscape())
		{
			LOG.V(TAG, "onUIRotationChanged -startTransition" + m_Rotation +" ," +m_Icon1stRotation);
		    m_TransitionDrawable.startTransition(TRANSITIONROTATION_DURATION);
		}
		else
		{
			LOG.V(TAG, "onUIRotationChanged   resetTransition");
			m_TransitionDrawable.resetTransition();
			
		}
	}
}	

	final void updateItemPattern()
    {
		LOG.V(TAG, "updateItemPattern()");
     
		// In landscape the layers come from getIconDrawables(); in portrait the portrait icon
		// comes first, so m_Icon1stRotation below records the rotation layer 0 was built for.
		if(this.m_Rotation.isLandscape())
					m_TransitionDrawable =  new TransitionDrawable(mphotoBoothPattern.getIconDrawables());
			else	
				m_TransitionDrawable =  new TransitionDrawable(new Drawable[] {
				           mphotoBoothPattern.getMenuIcon(UIRotation.Portrait, ImageUtility.ImageUsage.EXPANDABLE_MENU),
				           mphotoBoothPattern.getMenuIcon(UIRotation.Landscape, ImageUtility.ImageUsage.EXPANDABLE_MENU)
			     });
		m_Icon1stRotation = m_Rotation;
		// The new drawable is not yet on the widget; updateItem's setIcon installs it, so callers
		// run that next.
		m_TransitionDrawable.setCrossFadeEnabled(true);
			
    }
	
	final void updateItem()
	{
		LOG.V(TAG, "updateItem");
		CameraMode mode = cameraActivity.cameraMode.getValue();
	
		// The entry is shown only in Photo camera mode with a capture mode whose default pattern
		// is set.
		if (mode==CameraMode.Photo && m_CaptureMode != null && !m_CaptureMode.defaultPhotoBoothPattern.isNull())
		{
		    LOG.V(TAG, "updateItem() - Update Pattern icon: ", (mphotoBoothPattern.getName()));
				this.setIcon(m_TransitionDrawable);
				this.setVisibility(true);
			
		}
		else
		this.setVisibility(false);
		
		// The highlight depends on the visibility that was just set.
		this.refreshItemHighlight();
		this.invalidate();
	}
	
	private void updateAvailablePatterns()
	{
		LOG.V(TAG, "updateAvailablePatterns() - update items visibility");
		List<PhotoBoothPattern> supportPatternsList = IPhotoBoothController.getSupportedPattern();
		if (supportPatternsList != null)
		{
			// Items are rebuilt only when the supported list has grown: 4 cached and 6 supported
			// gives 6 new items, but 6 cached and 4 supported keeps all 6.
			if (supportPatternsList.size() > m_AllSceneMenuItems.size())
			{
				m_AllSceneMenuItems.clear();
				for(PhotoBoothPattern temPhotoBoothPattern:supportPatternsList)
				{
					PatternIconMenuItem sceneMenuItem = new PatternIconMenuItem(cameraActivity, temPhotoBoothPattern);
					m_AllSceneMenuItems.add(sceneMenuItem);
				}				
			}
			
			for (IconMenuItem item : m_AllSceneMenuItems)
			{
				PhotoBoothPattern temPhotoBoothPattern = ((PatternIconMenuItem)item).pattern;
				item.setIconDrawable(temPhotoBoothPattern.getMenuIcon(m_Rotation, ImageUtility.ImageUsage.EXPANDABLE_MENU));
				item.setVisibility(true);
								
				// Selection matches by name, so each item whose pattern name equals the current
				// one is marked selected.
				if (temPhotoBoothPattern.getName().equals(mphotoBoothPattern.getName()))
					item.setSelected(true);
				else
					item.setSelected(false);
			}
		}
		else
		{
			LOG.E(TAG, "updateAvailablePatterns() - No Photo pattern controller");		
		}
	} 
	
    private static class PatternIconMenuItem extends IconMenuItem
    {
    	private PhotoBoothPattern pattern;
    	
    	public PatternIconMenuItem(HTCCamera app, PhotoBoothPattern temPhotoBoothPattern)
    	{
    		// The starting icon uses the one-argument overload with the POPUP_MENU usage.
    		super(app, temPhotoBoothPattern.getMenuIcon(ImageUtility.ImageUsage.POPUP_MENU), temPhotoBoothPattern.getTitleRes());
    		this.pattern = temPhotoBoothPattern;
    		
    	}
    	
    	@Override
    	public void setRotationDegree(int rotationDegree)
    	{
    		// The icon is picked for the screen orientation minus rotationDegree, so getMenuIcon
    		// must return a BitmapDrawable for POPUP_MENU or this cast throws; the button is then
    		// rotated by the same degree.
    		BitmapDrawable mIcon = (BitmapDrawable)getItemPatternIcon(UIRotation.fromDeviceOrientation(UIRotation.SCREEN_ROTATION.deviceOrientation - rotationDegree));
    		this.setIconDrawable(mIcon);
    		this.m_IconButton.setImageDrawable(mIcon);
    		this.m_RotationDegree = rotationDegree;
    		this.m_IconButton.setRotation(this.m_RotationDegree);
    	}
    	
    	public Drawable getItemPatternIcon(UIRotation uiRotation)
    	{
    	   return pattern.getMenuIcon(uiRotation, ImageUtility.ImageUsage.POPUP_MENU);
    	}
    }
}
