/*
 * Shows a main-bar item whose popup icon menu picks the panorama type of the current capture mode.
 * The constructor looks up the capture mode manager, subscribes to its mode changes, builds the
 * two menu items and then calls linkToCaptureMode. linkToCaptureMode moves a listener from the old
 * mode's panoramaType property to the new one's, then refreshes menu selection, visibility and
 * highlight. A click writes the chosen type back to the linked mode, and later panoramaType
 * changes reach updateIconMenuItemSelection through that listener. The static getDrawable supplies
 * icons for both the menu items and the bar icon.
 */
package com.htc.camera.panorama;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.htc.camera.CameraApplication;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.UserCaptureMode;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.mainbar.ExpandableMenuUI;
import com.htc.camera.mainbar.PopupIconMenuMainBarItem;
import com.htc.camera.menu.IconMenu;
import com.htc.camera.menu.IconMenuItem;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.util.ArrayList;

public final class PanoramaMainBarItem extends PopupIconMenuMainBarItem
{
	/**
	 * Mode currently linked; stays null when the manager is missing or reports no mode.
	 */
	private CaptureMode m_CaptureMode;

	/**
	 * Attached to one mode's panoramaType at a time; linkToCaptureMode detaches it before
	 * attaching it to the next mode.
	 */
	private final PropertyChangedListener<PanoramaType> m_CaptureTypeChangedCallback = new PropertyChangedListener<PanoramaType>() {
		@Override
		public void onPropertyChanged(Property<PanoramaType> sender, PropertyChangedEventArgs<PanoramaType> e) {
			updateIconMenuItemSelection();
		}
	};

	private final ArrayList<IconMenuItem> m_IconMenuItems = new ArrayList<IconMenuItem>();
	private final ICaptureModeManager m_CaptureModeManager;

	public PanoramaMainBarItem(ExpandableMenuUI expandableMenuUI)
	{
		super(expandableMenuUI, 1);

		m_CaptureModeManager = cameraActivity.getComponentManager().getComponent(ICaptureModeManager.class);
		// A missing manager is only logged, so the item never links to a mode and isDefaultValue
		// reports true.
		if(m_CaptureModeManager == null)
			LOG.E(TAG, "No ICaptureModeManager interface");

		if(m_CaptureModeManager != null) {
			m_CaptureModeManager.captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>() {
				@Override
				public void onPropertyChanged(Property<CaptureMode> sender, PropertyChangedEventArgs<CaptureMode> e) {
					linkToCaptureMode();
				}
			});
		}

		// Both items are always created; whether each one shows is decided later from feature
		// support in updateIconMenuItemSelection.
		m_IconMenuItems.add(
			new PanoramaMenuItem(cameraActivity, R.string.settings_capture_mode_panorama, PanoramaType.SweepPanorama));
		m_IconMenuItems.add(
			new PanoramaMenuItem(cameraActivity, R.string.settings_capture_mode_panorama_plus, PanoramaType.PanoramaPlus));

		// Initial link, so selection, icon and visibility are right before any mode change fires.
		linkToCaptureMode();
	}

	//#region Override necessary functions from IconMenuMainBarItem or MainBaritem

	@Override
	protected boolean isDefaultValue()
	{
		// Having no linked mode counts as the default value.
		return m_CaptureMode != null ? m_CaptureMode.panoramaType.equals(PanoramaCaptureMode.defaultPanoramaType) : true;
	}

	@Override
	protected void onItemClicked()
	{
		this.showPopupMenu(m_IconMenuItems);
	}

	@Override
	protected void onMenuItemClicked(final IconMenu menu, final IconMenuItem previouslySelectedItem, final IconMenuItem selectedItem, int selectedItemIndex)
	{
		// Only these two mode kinds accept a selection; with any other mode the click changes
		// nothing. The cast holds because m_IconMenuItems only ever receives PanoramaMenuItem
		// instances.
		if(m_CaptureMode instanceof PanoramaCaptureMode) {
			((PanoramaCaptureMode) m_CaptureMode).setPanoramaType(
				((PanoramaMenuItem) selectedItem).panoramaType);
		}
		else if(m_CaptureMode instanceof UserCaptureMode) {
			((UserCaptureMode) m_CaptureMode).setPanoramaType(
				((PanoramaMenuItem) selectedItem).panoramaType);
		}
	}

	//#endregion

	//#region Class PanoramaMenuItem

	private final class PanoramaMenuItem extends IconMenuItem
	{
		public final PanoramaType panoramaType;

		public PanoramaMenuItem(HTCCamera camera, int titleId, PanoramaType panoramaType)
		{
			// POPUP_MENU usage never meets the language-specific branch of getDrawable.
			super(camera, PanoramaMainBarItem.getDrawable(panoramaType, ImageUtility.ImageUsage.POPUP_MENU), titleId);

			this.panoramaType = panoramaType;
		}
	}

	//#endregion

	static public Drawable getDrawable(PanoramaType panoramaType, ImageUtility.ImageUsage usage)
	{
		Resources res = CameraApplication.current().getResources();

		Drawable drawable = null;

		// Language-specific art is used only for the expanded-menu icon and only when this feature
		// flag is on; every other call takes the plain branch below.
		if (FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUtility.ImageUsage.EXPANDABLE_MENU)
		{
			switch (Util.getChinaSenseLanguage())
			{
				case TraditionalChinese:
					switch (panoramaType)
					{
						case SweepPanorama:
							drawable = res.getDrawable(2130837876);
							break;
						case PanoramaPlus:
							drawable = res.getDrawable(2130837877);
							break;
						// Types other than the two panorama variants, such as None, get the
						// generic panorama drawable.
						default:
							drawable = res.getDrawable(2130837884);
							break;
					}
					break;

				case SimplifiedChinese:
					switch (panoramaType)
					{
						case SweepPanorama:
							drawable = res.getDrawable(2130837818);
							break;
						case PanoramaPlus:
							drawable = res.getDrawable(2130837819);
							break;
						default:
							drawable = res.getDrawable(2130837826);
							break;
					}
					break;

				default:
					switch (panoramaType)
					{
						case SweepPanorama:
							drawable = res.getDrawable(R.drawable.mb_panorama);
							break;
						case PanoramaPlus:
							drawable = res.getDrawable(R.drawable.mb_panoramaplus);
							break;
						default:
							drawable = res.getDrawable(R.drawable.mb_settings_panorama);
							break;
					}
					break;
			}
		}
		else
		{
			switch (panoramaType)
			{
				case SweepPanorama:
					drawable = res.getDrawable(R.drawable.mb_panorama);
					break;
				case PanoramaPlus:
					drawable = res.getDrawable(R.drawable.mb_panoramaplus);
					break;
				default:
					drawable = res.getDrawable(R.drawable.mb_settings_panorama);
					break;
			}
		}

		return drawable;
	}

	final void linkToCaptureMode()
	{
		if(m_CaptureModeManager != null) {
			CaptureMode currentCaptureMode = m_CaptureModeManager.captureMode.getValue();
			// Identity check: relinking the same mode does nothing, so the listener is never added
			// twice.
			if(m_CaptureMode != currentCaptureMode)
			{
				if(m_CaptureMode != null) {
					// Detaching first stops the old mode's panoramaType changes from updating this
					// item.
					m_CaptureMode.panoramaType.removeChangedCallback(m_CaptureTypeChangedCallback);
				}

				m_CaptureMode = currentCaptureMode;

				if(m_CaptureMode != null) {
					m_CaptureMode.panoramaType.addChangedCallback(m_CaptureTypeChangedCallback);
				}

				updateIconMenuItemSelection();
				updateVisibility();
				refreshItemHighlight();
			}
		}
	}

	final void updateIconMenuItemSelection()
	{
		PanoramaType panoramaType = (m_CaptureMode != null) ? (m_CaptureMode.panoramaType.getValue()) : null;

		// Menu items and icon are only updated for a real panorama type
		if(panoramaType != null && panoramaType != PanoramaType.None)
		{
			PanoramaMenuItem iconMenuItem;
			// Each pass sets visibility from feature support and selects exactly the matching
			// item; with PanoramaPlus current, the second item becomes selected and the first is
			// cleared.
			for(int i = m_IconMenuItems.size() - 1; i >= 0; i--)
			{
				iconMenuItem = (PanoramaMenuItem)m_IconMenuItems.get(i);

				switch(iconMenuItem.panoramaType)
				{
					case SweepPanorama:
						iconMenuItem.setVisibility(FeatureConfig.isPanoramaSupported());
						break;

					case PanoramaPlus:
						iconMenuItem.setVisibility(FeatureConfig.supportPanoramaPlus());
						break;
				}

				iconMenuItem.setSelected(iconMenuItem.panoramaType == panoramaType);
			}

			// EXPANDABLE_MENU usage lets the language-specific art apply to the bar icon.
			setIcon(getDrawable(panoramaType, ImageUtility.ImageUsage.EXPANDABLE_MENU));
		}

		// This runs even for null or None, which leave the item selection and icon unchanged.
		refreshItemHighlight();
		invalidate();
	}

	private void updateVisibility()
	{
		boolean visibility = false;
		// A panorama mode always shows the item. A user mode shows it only when it carries a
		// non-null type other than None. Any other mode, or null, hides it.
		if(m_CaptureMode instanceof PanoramaCaptureMode) {
			visibility = true;
		}
		else if(m_CaptureMode instanceof UserCaptureMode) {
			visibility = !((UserCaptureMode)m_CaptureMode).panoramaType.isNull()
				&& ((UserCaptureMode)m_CaptureMode).panoramaType.getValue() != PanoramaType.None;
		}
		setVisibility(visibility);
	}
}
