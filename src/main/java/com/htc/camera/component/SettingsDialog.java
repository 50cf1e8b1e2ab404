/*
 * Shows the camera settings menu inside an alert dialog displayed through IRotateDialogManager,
 * and tracks its lifecycle in settingsPanelState (Opening, Opened, Closing, Closed), which is
 * bound to the activity's settingsMenuState. showSettingsPanel lazily builds the SettingsMenu and
 * the dialog. The manager's handle, kept in m_SettingsDialogHandle, marks the panel as open until
 * the dismiss listener clears it. Activity pause, deactivation, capture UI closing, and the start
 * of recording or picture taking all close the panel. Menu clicks may close it, and one item id
 * sets a flag so that the global panel reopens after dismissal.
 */
package com.htc.camera.component;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.htc.camera.CloseableHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.UIState;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.menu.CameraIsoMenuItem;
import com.htc.camera.menu.CheckBoxMenuItem;
import com.htc.camera.menu.MenuItem;
import com.htc.camera.menu.MenuListView;
import com.htc.camera.menu.SettingsMenu;
import com.htc.camera.menu.WhiteBalanceMenuItem;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.ui.SettingsPanelController;
import com.htc.lib1.cc.widget.HtcAlertDialog;

class SettingsDialog extends CameraComponent implements SettingsPanelController
{
	///////////////////////////////////////////////////////////////////////////
	// Definition
	///////////////////////////////////////////////////////////////////////////
	static String NAME = "Settings Dialog";
	
	// Settings menu
	SettingsMenu m_SettingsMenu;
	
	// Dialog
	HtcAlertDialog m_SettingsDialog;
	/**
	 * Non-null from showDialog until onDismiss. showSettingsPanel treats a non-null value as an
	 * already-open panel, and closeSettingsPanel uses it to decide whether to report Closing.
	 */
	Handle m_SettingsDialogHandle;
	
	/**
	 * Set by menu item id 70 and consumed once, in the dismiss listener.
	 */
	boolean m_NeedToShowGlobalDialog;
	
	/**
	 * The property starts as Closed.
	 */
	final Property<UIState> settingsPanelState = new Property<UIState>("SettingsMainBarItem.SettingsPanelState", 3,
	this, UIState.Closed);
	
	public SettingsDialog(HTCCamera cameraActivity)
	{
		super(NAME, false, cameraActivity);
	}
	
	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();
		
		// register properties
		HTCCamera activity = this.getCameraActivity();
		activity.bindProperties(this.settingsPanelState, activity.settingsMenuState);
		
		// register property callback
		activity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>()
		{
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args)
			{
				// The panel is closed only when the paused flag turns true; resuming does nothing.
				if(args.newValue)
					closeSettingsPanel(m_SettingsDialogHandle);
			}
		});
		
		// register event handler
		activity.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new EventHandler<EventArgs>()
		{
			@Override
			public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
			{
				closeSettingsPanel(m_SettingsDialogHandle);
			}
		});
		
		activity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() {

			@Override
			public void onPropertyChanged(
					Property<Boolean> property,
					PropertyChangedEventArgs<Boolean> args) {
				// Closing the capture UI also closes the panel.
				if (!args.newValue) {
					closeSettingsPanel(m_SettingsDialogHandle);
				}				
			}
		});
		
		activity.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>() {
			@Override
			public void onPropertyChanged(
					Property<RecordingState> property,
					PropertyChangedEventArgs<RecordingState> args) {
				// Only the Starting state closes the panel; other recording states are ignored.
				if(args.newValue == RecordingState.Starting) {
					closeSettingsPanel(m_SettingsDialogHandle);
				} 
			}
		});
		activity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>() {
			@Override
			public void onPropertyChanged(
					Property<TakingPictureState> property,
					PropertyChangedEventArgs<TakingPictureState> args) {
				if(args.newValue == TakingPictureState.Starting) {
					closeSettingsPanel(m_SettingsDialogHandle);
				} 
				
			}
		});
	}
	
	@Override
	public CloseableHandle showSettingsDialog(int flag)
	{
		// bit 0 selects the global settings panel
		this.showSettingsPanel((flag & 1) != 0);
		
		// The returned handle captures m_SettingsDialogHandle at call time. That is the handle
		// from this call's showDialog, the existing handle if a panel was already open, or null if
		// nothing was shown.
		return new CloseableHandle("Show Settings Dialog")
		{
			private Handle m_DialgHandle = m_SettingsDialogHandle;
			
			@Override
			protected void onClose(int flags)
			{
				closeSettingsPanel(m_DialgHandle);
			}
		};
	}
	
	@Override
	public void closeSettingsPanel()
	{
		this.closeSettingsPanel(m_SettingsDialogHandle);
	}
	
	/**
	 * Method to close Settings Panel
	 */
	final void closeSettingsPanel(Handle handle)
	{
		// fire UI event
		if(m_SettingsDialogHandle != null)
			this.settingsPanelState.setValue(this, UIState.Closing);
		
		// close Settings Panel
		IRotateDialogManager rotateDialogManager = this.getCameraActivity().getComponentManager().getComponent(IRotateDialogManager.class);
		if(rotateDialogManager != null)
			rotateDialogManager.hideDialog(handle);
	}
	
	/**
	 * Callback on menu item clicked in Settings Panel
	 */
	final void onMenuItemClicked(MenuItem menuItem, int menuPosition, int menuItemDataId)
	{
		// Id 52 always closes the panel. Id 70 sets the global-reopen flag and falls through to
		// the default check, so a leaf item 70 closes the panel and dismissal reopens it in global
		// mode. If item 70 has visible sub-items, the flag stays set until the next dismiss.
		switch(menuItemDataId)
		{
			case 52:
				this.closeSettingsPanel(this.m_SettingsDialogHandle);
				break;
			case 70:
				this.m_NeedToShowGlobalDialog = true;
				// fall through
			default:
				// The panel stays open for checkboxes, children of white balance or ISO items, and
				// items with visible sub-items, so those can be changed or expanded in place.
				if(!(menuItem instanceof CheckBoxMenuItem) && 
					!(menuItem.getParent() instanceof WhiteBalanceMenuItem) &&
					!(menuItem.getParent() instanceof CameraIsoMenuItem) && 
					!menuItem.hasVisibleItems())
				{
					// This logic perhaps that the menu item doesn't have "sub-menu", 
					// check if need to close Settings panel or not
					this.closeSettingsPanel(this.m_SettingsDialogHandle);
				}
				break;
		}
	}
	
	final void showSettingsPanel(boolean global)
	{
		if(!this.getCameraActivity().isIdleOrPaused())
		{
			// cancel autofocus
			this.getCameraActivity().cancelAutoFocus();
			
			// skip opening Settings panel if it is animating UI.
			if(!this.getCameraActivity().isCaptureUIBlocked.getValue()
			// Skip opening Settings panel if it is already opening
				&& m_SettingsDialogHandle == null)
			{
				
				// initialize settings menu
				
				if(this.m_SettingsMenu == null)
				{
					// initialize settings menu view.
					this.m_SettingsMenu = new SettingsMenu(this.getCameraActivity(), null);
					
					// register item click listener for settings menu
					this.m_SettingsMenu.setOnMenuItemClickedListener(new MenuListView.MenuItemClickedListener()
					{
						@Override
						public void onItemClicked(MenuListView menuListView, MenuItem menuItem, int menuPosition, int menuItemDataId)
						{
							onMenuItemClicked(menuItem, menuPosition, menuItemDataId);
							
							// reset screen save timer if user select an item
							getCameraActivity().resetScreenSaveTimer();
						}
					});
				}
				
				// initialize sub-menu items
				if(this.m_SettingsMenu.initializeMenuItems(global))
				{
					this.m_SettingsMenu.updateItemContents();
					
					// set selection
					
					this.m_SettingsMenu.setSelection(0);
					// Each opening starts at the first item with every item collapsed.
					this.m_SettingsMenu.collapseAllItems();
					
					// show dialog listener
					DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener()
					{
						@Override
						public void onShow(DialogInterface dialog)
						{
							// Callbacks from any dialog other than the current one are ignored.
							if(dialog == m_SettingsDialog)
							{
								// fire UI event.
								settingsPanelState.setValue(SettingsDialog.this, UIState.Opened);
								LOG.V(TAG, "showSettingsPanel() - onShow: ", dialog);
								
								// remove background dimming of main menu
								WindowManager.LayoutParams lp = m_SettingsDialog.getWindow().getAttributes();
								lp.dimAmount = 0.0f;
								m_SettingsDialog.getWindow().setAttributes(lp);
							}
						}
					};
					
					// dismiss dialog listener
					DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							if(dialog == m_SettingsDialog)
							{
								// detach settings menu from dialog
								ViewGroup parent = (ViewGroup)m_SettingsMenu.getParent();
								if (parent != null) {
									parent.removeView(m_SettingsMenu);
								}
								
								m_SettingsDialog = null;
								m_SettingsDialogHandle = null;
								settingsPanelState.setValue(SettingsDialog.this, UIState.Closed);
								LOG.V(TAG, "showSettingsPanel() - onDismiss: ", dialog);
								
								// The flag is cleared before reopening, so the global panel is
								// shown only once per id 70 click.
								if(m_NeedToShowGlobalDialog)
								{
									// reset dialog.
									m_NeedToShowGlobalDialog = false;
									
									// re-show global dialog.
									showSettingsPanel(true);
								}
							}
						}
					};
					
					// create dialog
					if(this.m_SettingsDialog == null)
						this.m_SettingsDialog = new HtcAlertDialog.Builder(this.getCameraActivity())
							.setTitle(R.string.settings_title)
							.setView(this.m_SettingsMenu)
							.create();
					// A reused dialog keeps its title, so only the global case overrides it here.
					if (global) {
						this.m_SettingsDialog.setTitle(R.string.global_settings_title);
					}
					
					// register dialog event
					this.m_SettingsDialog.setOnShowListener(showListener);
					
					// show dialog
					IRotateDialogManager rotateDialogManager = this.getCameraActivity().getComponentManager().getComponent(IRotateDialogManager.class);
					if(rotateDialogManager != null)
						this.m_SettingsDialogHandle = rotateDialogManager.showDialog(this.m_SettingsDialog, dismissListener, true,
						DisplayDevice.SCREEN_HEIGHT - (int)this.getCameraActivity().getResources().getDimension(com.htc.lib1.useragree.R.dimen.margin_m_2));
					else
						LOG.E(TAG, "onDeleteClicked() -  Cannot find IRotateDialogManager interface");
					
					// fire UI event
					this.settingsPanelState.setValue(this, UIState.Opening);
				}
			}
		}
	}
	
}
