/*
 * Runs the capture screen's main bar: a menu button that opens and collapses a row of setting
 * items, a flash button, and scene and video icons shown beside the menu button while the row is
 * collapsed. initializeOverride looks up the controllers, finds the views, builds the item list in
 * on-screen order, sets the margins and registers change callbacks. Those callbacks then drive
 * updateButtonStates, updateFlashIcon and updateSceneIcon. The open state has three values,
 * mirrored into isMenuExpanded and saved as a name under "pref_expandable_menu_expanded", so
 * updateUIOpenStatus can restore it on launch. Whether views may show at all is decided by
 * canShowMenuBar and then canShowExpandableMenu.
 */
package com.htc.camera.mainbar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.camera.CameraMode;
import com.htc.camera.FeatureConfig;
import com.htc.camera.FlashMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.IFlashController;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.ScreenResolution;
import com.htc.camera.SupportState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.UIState;
import com.htc.camera.Util;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.component.SwitchCameraSlidingUI;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.effect.AutoScene;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.ZoeScene;
import com.htc.camera.effect.NormalVideoEffect;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;
import com.htc.camera.manualcapture.ManualCaptureScene;
import com.htc.camera.menu.PopupIconMenu;
import com.htc.camera.panorama.IPanoramaController;
import com.htc.camera.panorama.IPanoramaPlusController;
import com.htc.camera.panorama.PanoramaMainBarItem;
import com.htc.camera.panorama.PanoramaType;
import com.htc.camera.photopattern.IPhotoBoothController;
import com.htc.camera.photopattern.PhotoBoothPattern;
import com.htc.camera.rawphoto.IRawPhotoController;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.shoppingcamera.IShoppingCameraController;
import com.htc.camera.splitcapture.SplitCaptureType;
import com.htc.camera.splitcapture.SplitCaptureTypeMainBarItem;
import com.htc.camera.ufocus.IUFocusController;
import com.htc.camera.ufocus.UFocusType;
import com.htc.camera.ui.ISwitchCameraCarouselUI;
import com.htc.camera.widget.ExpandableMenu;
import com.htc.camera.zoe.IZoeController;
import com.htc.lib1.cc.widget.HtcIconButton;

import java.util.ArrayList;
import java.util.List;

public class ExpandableMenuUI extends IExpandableMenuUI
{
	/**
	 * Closed means the user collapsed the row, and AutoClosed means it was collapsed without the
	 * user (closeExpandableMenu(false) or a launch with default items). Only Opened has isOpened
	 * true. The constant names are saved as strings and parsed with valueOf, so renaming a
	 * constant makes old saved values fall back to Closed.
	 */
	enum ExpandableMenuUIStatus
	{
		Closed(false), AutoClosed(false), Opened(true);
		
		ExpandableMenuUIStatus(boolean isOpened)
		{
			this.isOpened = isOpened;
		}
		
		public boolean isOpened;
	}
	
	/**
	 * Pattern last read from the photo booth controller; it supplies the icons that make up
	 * m_TransitionDrawable.
	 */
	private PhotoBoothPattern mphotoBoothPattern=null;
	
	ExpandableMenu m_ExpandableMenu;
	RelativeLayout m_MenuBar;
	/**
	 * Items in the same order as their views were appended to m_ExpandableMenu. Stays null until
	 * initializeOverride runs.
	 */
	public List<MainBarItem> m_MainBarItems;
	
	HtcIconButton m_MenuButton;
	HtcIconButton m_FlashButton;
	RelativeLayout m_MenuButtonContainer;
	
	ISwitchCameraCarouselUI m_SwitchCameraCarouselUI;
	SwitchCameraSlidingUI m_SwitchCameraSlidingUI;
	/**
	 * Drawable of the menu button. Its menu icon width is the unit used by every margin
	 * calculation in this class.
	 */
	private MenuSceneIconDrawable m_MenuNSceneIconDrawable;
	/**
	 * Cross-fades between two photo booth pattern icons. It is built only when a photo booth
	 * controller exists and stays null otherwise, so the rotation handling checks it before use.
	 */
	private TransitionDrawable m_TransitionDrawable;
	/**
	 * Rotation at the moment m_TransitionDrawable was built; onUIRotationChanged compares against
	 * it to decide whether to fade.
	 */
	private UIRotation m_Icon1stRotation;
	ImageView m_SceneIcon;
	ImageView m_VideoIcon;
	
	private IEffectManager m_EffectManager;
	private ICaptureModeManager m_CaptureModeManager;
	private IPanoramaController m_PanoramaController;
	private IPanoramaPlusController m_PanoramaPlusController;
	private IPhotoBoothController m_PhotoBoothController;
	private IFlashController m_FlashController;
	private IZoeController m_ZoeController;
	private IDualCameraController m_DualCameraController;
	private IRawPhotoController m_RawPhotoController;
	private IShoppingCameraController m_ShoppingCameraController;
	private IUFocusController m_UFocusController;
		
	private int m_MenuBarMarginLeft;
	
	/**
	 * First assigned by updateUIOpenStatus at the end of initializeOverride; onMenuButtonClicked
	 * switches on it, so clicks rely on that having run.
	 */
	private ExpandableMenuUIStatus m_ExpandableMenuStatus;
	
	/**
	 * True while a picture is being taken or recording is not Ready; set in updateButtonStates.
	 */
	private boolean m_IsMainBarItemsDisabled;
	
	protected ExpandableMenuUI(HTCCamera activity)
	{
		super("Expandable Menu UI", true, activity, 0);
	}
	
	/**
	 * The checks run in order, and the first blocking one gives false. A null controller never
	 * blocks. Example: the menu bar can show and recording is Ready, but raw photo is enabled, so
	 * the result is false even though the settings panel is closed.
	 */
	final boolean canShowExpandableMenu()
	{
		boolean result = false;
		
		if (!canShowMenuBar())
		{
			result = false;
		}
		else
		{
			HTCCamera activity = getCameraActivity();
			
			if (!activity.recordingState.equals(RecordingState.Ready))
			{
				result = false;
			}
			else if (!activity.settingsMenuState.equals(UIState.Closed))
			{
				result = false;
			}
			else if (m_CaptureModeManager != null
				&& !m_CaptureModeManager.captureMode.isNull()
				&& !m_CaptureModeManager.captureMode.getValue().splitCaptureType.isNull())
			{
				result = false;
			}
			else if (m_DualCameraController != null
					&& m_DualCameraController.isDualCameraEnabled.getValue()
					&& !m_DualCameraController.captureStyle.equals(IDualCameraController.CaptureStyle.Normal))
			{
				result = false;
			}
			else if (m_RawPhotoController != null &&
					 m_RawPhotoController.getProperty(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED))
			{
				result = false;
			}
			else if (m_ShoppingCameraController != null &&
					 m_ShoppingCameraController.isShoppingCameraActive.getValue())
			{
				result = false;
			}
			else
			{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * The outer test passes when the capture UI is open, or when recording is in any phase from
	 * Started to Stopping. Example: the capture UI is closed while recording is Paused, Zoe is
	 * inactive and the carousel is idle, so the result is true.
	 */
	final boolean canShowMenuBar()
	{
		boolean result = false;
		HTCCamera activity = getCameraActivity();
		
		if (activity.isCaptureUIOpen.getValue()
			|| activity.recordingState.getValue() == RecordingState.Started
			|| activity.recordingState.getValue() == RecordingState.Pausing
			|| activity.recordingState.getValue() == RecordingState.Paused
			|| activity.recordingState.getValue() == RecordingState.Resuming
			|| activity.recordingState.getValue() == RecordingState.Stopping)
		{
			if (!activity.recordingState.equals(RecordingState.Reviewing))
			{
				if (m_ZoeController == null || !m_ZoeController.isZoeActive.getValue())
				{
					if (m_SwitchCameraCarouselUI == null || !m_SwitchCameraCarouselUI.isCarouselRunning())
					{
						result = true;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Does nothing when the row is already collapsed. The byUser flag matters on the next launch:
	 * Closed stays closed, while AutoClosed reopens if any visible item differs from its default.
	 */
	@Override
	public void closeExpandableMenu(boolean byUser)
	{
		if (isMenuExpanded.getValue())
		{
			if (byUser)
			{
				m_ExpandableMenuStatus = ExpandableMenuUIStatus.Closed;
			}
			else
			{
				m_ExpandableMenuStatus = ExpandableMenuUIStatus.AutoClosed;
			}
			
			// isOpened is false for both Closed and AutoClosed, so this always collapses the row;
			// the views and the saved name are then updated to match.
			isMenuExpanded.setValue(propertyOwnerKey, m_ExpandableMenuStatus.isOpened);
			setExpandableMenuOpened(isMenuExpanded.getValue());
			getSettings().set("pref_expandable_menu_expanded", m_ExpandableMenuStatus.name());
		}
	}
	
	/**
	 * Releases every non-null item before the base teardown; does nothing to the items if
	 * initialization never built the list.
	 */
	@Override
	protected void deinitializeOverride()
	{
		if (m_MainBarItems != null)
		{
			for (int i = 0; i < m_MainBarItems.size(); i++)
			{
				MainBarItem mainBarItem = m_MainBarItems.get(i);
				
				if (mainBarItem != null)
				{
					mainBarItem.release();
				}
			}
		}
		
		super.deinitializeOverride();
	}
	
	/**
	 * Gives screen coordinates, or an empty (0,0,0,0) rect when the menu is missing or collapsed.
	 * Example: the menu is at (120,40) and is 600 by 80, giving left 120, top 40, right 720,
	 * bottom 120.
	 */
	@Override
	public Rect getExpandableMenuBounds()
	{
		Rect menuRect = new Rect(0, 0, 0, 0);
		
		if (m_ExpandableMenu != null && isMenuExpanded.getValue())
		{
			int[] menuPos = new int[2];
			m_ExpandableMenu.getLocationOnScreen(menuPos);
			
			menuRect.left = menuPos[0];
			menuRect.top = menuPos[1];
			menuRect.right = menuPos[0] + m_ExpandableMenu.getWidth();
			menuRect.bottom = menuPos[1] + m_ExpandableMenu.getHeight();
		}
		
		return menuRect;
	}
	
	/**
	 * Maps the saved status to a new one; currentItemIsChanged is true when some visible item is
	 * off its default. On launch an Opened row whose items are all default becomes AutoClosed, so
	 * it starts collapsed but reopens once a setting differs. When not launching, Opened stays
	 * Opened. Closed stays Closed in both cases.
	 */
	private ExpandableMenuUIStatus getNewExpandableMenuUIStatus(
		ExpandableMenuUIStatus currentStatus, boolean currentItemIsChanged, boolean isLaunching)
	{
		ExpandableMenuUIStatus newStatus = currentStatus;
		
		if (isLaunching)
		{
			switch (currentStatus)
			{
				case Closed:
				{
					newStatus = ExpandableMenuUIStatus.Closed;
					
					break;
				}
				
				case AutoClosed:
				{
					if (currentItemIsChanged)
					{
						newStatus = ExpandableMenuUIStatus.Opened;
					}
					else
					{
						newStatus = ExpandableMenuUIStatus.AutoClosed;
					}
					
					break;
				}
				
				case Opened:
				{
					if (currentItemIsChanged)
					{
						newStatus = ExpandableMenuUIStatus.Opened;
					}
					else
					{
						newStatus = ExpandableMenuUIStatus.AutoClosed;
					}
					
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
		else
		{
			switch (currentStatus)
			{
				case Closed:
				{
					newStatus = ExpandableMenuUIStatus.Closed;
					
					break;
				}
				
				case AutoClosed:
				{
					if (currentItemIsChanged)
					{
						newStatus = ExpandableMenuUIStatus.Opened;
					}
					else
					{
						newStatus = ExpandableMenuUIStatus.AutoClosed;
					}
					
					break;
				}
				
				case Opened:
				{
					newStatus = ExpandableMenuUIStatus.Opened;
					
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
		
		LOG.V(TAG, "getNewExpandableMenuUIStatus() - result = " + newStatus.name() + ", oldState = " + currentStatus.name() + ", isChanged = " + currentItemIsChanged + ", isLaunching = " + isLaunching);
		
		return newStatus;
	}
	
	/**
	 * Linear search by item ID that returns the first match's container. Returns null when there
	 * is no match or the list is not built yet.
	 */
	@Override
	public View getIconViewContainer(int id)
	{
		if (m_MainBarItems != null)
		{
			for (int i = 0; i < m_MainBarItems.size(); i++)
			{
				MainBarItem mainBarItem = m_MainBarItems.get(i);
				
				if (mainBarItem != null && id == mainBarItem.getID())
				{
					return mainBarItem.getIconViewContainer();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * True when every visible item reports its default value. Hidden items are ignored, and an
	 * empty list gives true. Needs m_MainBarItems to be built already.
	 */
	boolean isCurrentItemsUseDefaultValues()
	{
		boolean result = false;
		
		result = true;
		
		for (int i = 0; i < m_MainBarItems.size(); i++)
		{
			// Stops at the first visible item that is not at its default.
			if (!result)
			{
				break;
			}
			
			if (m_MainBarItems.get(i).isVisible())
			{
				result = m_MainBarItems.get(i).isDefaultValue();
			}
		}
		
		return result;
	}
	
	boolean isMainBarItemDisabled()
	{
		return m_IsMainBarItemsDisabled;
	}
	
	/**
	 * The order matters: controllers first, then views, then the drawable and the item list, then
	 * the margins that depend on the icon width, then callbacks. Last comes updateUIOpenStatus,
	 * which needs the items in place to compare them against defaults.
	 */
	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();
		
		HTCCamera activity = getCameraActivity();
		
		// Any of these may be null when that component is absent; most later uses check for null
		// or look the component up again.
		m_EffectManager = getComponent(IEffectManager.class);
		m_CaptureModeManager = getComponent(ICaptureModeManager.class);
		m_SwitchCameraSlidingUI = getComponent(SwitchCameraSlidingUI.class);
		m_SwitchCameraCarouselUI = getComponent(ISwitchCameraCarouselUI.class);
		m_PanoramaPlusController = getComponent(IPanoramaPlusController.class);
		m_PanoramaController = getComponent(IPanoramaController.class);
		m_PhotoBoothController = getComponent(IPhotoBoothController.class);
		m_ZoeController = getComponent(IZoeController.class);
		m_FlashController = getComponent(IFlashController.class);
		m_DualCameraController = getComponent(IDualCameraController.class);
		m_RawPhotoController = getComponent(IRawPhotoController.class);
		m_ShoppingCameraController = getComponent(IShoppingCameraController.class);
		m_UFocusController = getComponent(IUFocusController.class);
		
		// All views come from the capture UI container, and each cast assumes the layout's view
		// type.
		View captureUi = activity.getCaptureUiContainer();
		m_MenuBar = (RelativeLayout) captureUi.findViewById(R.id.menu_bar);
		m_ExpandableMenu = (ExpandableMenu) captureUi.findViewById(R.id.expandable_menu);
		m_FlashButton = (HtcIconButton) captureUi.findViewById(R.id.flash_button);
		m_MenuButton = (HtcIconButton) captureUi.findViewById(R.id.menu_button);
		m_MenuButtonContainer = (RelativeLayout)captureUi.findViewById(R.id.menu_button_container);
		m_SceneIcon = (ImageView) captureUi.findViewById(R.id.capture_icon);
		m_VideoIcon = (ImageView) captureUi.findViewById(R.id.video_icon);
		
		int menuBarWidth = 0;
		// Kept hidden until updateFlashIcon decides on visibility from the flash support state.
		m_FlashButton.setVisibility(View.INVISIBLE);
		
		
		// For the two Chinese languages, the bar height comes from the shadow_bottom bitmap.
		// Decoding with inJustDecodeBounds reads only its dimensions and allocates no pixels. The
		// same height is applied to the split line, the button container and one more view.
		if (FeatureConfig.isSupportChinaSenseFeature())
		{
			switch (Util.getChinaSenseLanguage())
			{
				case TraditionalChinese:
				case SimplifiedChinese:
				{
					ViewGroup.LayoutParams menuBarSplitLp = captureUi.findViewById(R.id.menu_bar_split_line).getLayoutParams();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(getResources(), R.drawable.shadow_bottom, options);
					menuBarWidth = options.outHeight;
					menuBarSplitLp.height = menuBarWidth;
					m_MenuButtonContainer.getLayoutParams().height = menuBarWidth;
					captureUi.findViewById(2131689679).getLayoutParams().height = menuBarWidth;
					
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
		
		m_MenuButton.stayInPress(true);
		m_MenuButton.setColorOn(isMenuExpanded.getValue());
		m_MenuButton.setContentDescription(getResources().getText(R.string.talkback_expandable_menu));
		m_MenuButton.setOnClickListener(new ExpandableMenuUI$2(this));
		m_MenuButton.setOnTouchListener(new ExpandableMenuUI$3(this));
		
		if (m_SceneIcon != null)
			m_SceneIcon.setOnClickListener(new ExpandableMenuUI$4(this));
		if (m_VideoIcon != null)
			m_VideoIcon.setOnClickListener(new ExpandableMenuUI$5(this));
		
		// Created with the current rotation so the scene icon position is known before the first
		// layout.
		m_MenuNSceneIconDrawable = new MenuSceneIconDrawable(activity.getResources());
		m_MenuNSceneIconDrawable.setUIRotation(activity.rotation.getValue());
		
		m_MenuButton.setIconDrawable(m_MenuNSceneIconDrawable);
		// Both start hidden; updateButtonStates makes the button visible once the preview has
		// started.
		m_MenuButton.setVisibility(View.INVISIBLE);
		m_ExpandableMenu.setVisibility(View.INVISIBLE);
		updateMenuButton();
		// The initial fade pairs the pattern's default menu icon with its portrait icon;
		// currentPattern must hold a value here.
		if (m_PhotoBoothController != null)
		{
			mphotoBoothPattern = m_PhotoBoothController.currentPattern.getValue();
			
			m_TransitionDrawable = new TransitionDrawable(
				new Drawable[]
					{
						mphotoBoothPattern.getMenuIcon(ImageUtility.ImageUsage.EXPANDABLE_MENU),
						mphotoBoothPattern.getMenuIcon(UIRotation.Portrait, ImageUtility.ImageUsage.EXPANDABLE_MENU)
					});
			m_TransitionDrawable.setCrossFadeEnabled(true);
		}
		
		m_Icon1stRotation = activity.rotation.getValue();
		
		if (FeatureConfig.isSupportChinaSenseFeature())
		{
			switch (Util.getChinaSenseLanguage())
			{
				case TraditionalChinese:
				case SimplifiedChinese:
				{
					// Shares the condition of the earlier block, so menuBarWidth already holds the
					// decoded height when this runs.
					View split_line = captureUi.findViewById(R.id.menu_button_split_line);
					ViewGroup.LayoutParams beginLine = split_line.getLayoutParams();
					beginLine.height = menuBarWidth;
					
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
		
		// The scene icon sits one menu icon width right, minus margin_xs, and the video icon one
		// more icon width right. Example: icon 60 px and margin_xs 6 px give a scene margin of 54
		// and a video margin of 114. updateVideoSceneMargin later moves the video icon depending
		// on the scene icon's visibility.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) m_SceneIcon.getLayoutParams();
		int MenuButtonContainerPadding = activity.getResources().getDimensionPixelSize(com.htc.lib1.useragree.R.dimen.margin_xs);
		int leftMargin = m_MenuNSceneIconDrawable.getMenuIconWidth() - MenuButtonContainerPadding;
		lp.setMargins(leftMargin, 0, 0, 0);

		lp = (ViewGroup.MarginLayoutParams) m_VideoIcon.getLayoutParams();
		lp.setMargins(leftMargin + m_MenuNSceneIconDrawable.getMenuIconWidth(), 0, 0, 0);
		
		// Both icons stay empty until updateSceneIcon assigns drawables.
		m_SceneIcon.setImageDrawable(null);
		m_VideoIcon.setImageDrawable(null);
		
		m_MainBarItems = new ArrayList<MainBarItem>();
		
		// Please make sure the order as the order of icon showed on mainbar
				
		m_MainBarItems.add(new PhotoBoothMainBarItem(this));
		m_MainBarItems.add(new SplitCaptureTypeMainBarItem(this));
		m_MainBarItems.add(new PanoramaMainBarItem(this));
		m_MainBarItems.add(new SceneMainBarItem(this));			//scenemode
		m_MainBarItems.add(new VideoSceneMainBarItem(this));	//videomode
		m_MainBarItems.add(new ISOMainBarItem(this));
		m_MainBarItems.add(new SelfTimerMainBarItem(this));
		m_MainBarItems.add(new ExposureMainBarItem(this));
		m_MainBarItems.add(new WhiteBalanceMainBarItem(this));
		m_MainBarItems.add(new ManualModeMainBarItem(this));
		m_MainBarItems.add(new EmptyMainBarItem(this, 0));	//empty_item
		m_MainBarItems.add(new EmptyMainBarItem(this, 1));	//empty_item
		
		// Items that open popup menus all share one listener; every item's view is appended to the
		// expandable menu in list order.
		for (int i = 0; i < m_MainBarItems.size(); i++)
		{
			if (m_MainBarItems.get(i) instanceof PopupIconMenuMainBarItem)
			{
				((PopupIconMenuMainBarItem)m_MainBarItems.get(i))
					.setPopupIconMenuOpenedListener(mPopupIconMenuOpenListener);
			}
			
			m_ExpandableMenu.addItem(m_MainBarItems.get(i).getItem());
		}
		
		Resources res = activity.getResources();
		
		// The row is sized for six icons with seven margin_l gaps. It starts one icon width in,
		// past the menu button, and the end margin takes up the rest of the screen width. Example:
		// screen 1080, icon 60, margin_l 24 and margin_s 12 give a total of 360 + 168 = 528 and an
		// end margin of 1080 - (528 + 60 + 12) = 480.
		int menuTotalWidth = m_MenuNSceneIconDrawable.getMenuIconWidth() * 6
				+ res.getDimensionPixelSize(R.dimen.margin_l) * 7;
		
		int calculateMarginStart = m_MenuNSceneIconDrawable.getMenuIconWidth();
		
		int calculateMarginEnd = (ScreenResolution.CURRENT.width 
				-(menuTotalWidth + m_MenuNSceneIconDrawable.getMenuIconWidth() +
				(res.getDimensionPixelSize(com.htc.lib1.useragree.R.dimen.margin_s))));
		
		RelativeLayout.LayoutParams led = (RelativeLayout.LayoutParams) m_ExpandableMenu.getLayoutParams();
		led.setMargins(calculateMarginStart, 0, calculateMarginEnd, 0);
		m_ExpandableMenu.setLayoutParams(led);
		m_ExpandableMenu.requestLayout();
		// Run after the layout parameters are set, so the first visibility pass uses the final row
		// geometry.
		updateButtonStates();
		m_ExpandableMenu.registerOnClickListener(new MenuItemClickListener(this));
		m_ExpandableMenu.registerOnTouchListener(new MenuItemTouchListener(this));
		
		m_FlashButton.setOnClickListener(new FlashClickListener(this));
		// A separate instance of the same touch listener type used by the menu button.
		m_FlashButton.setOnTouchListener(new ExpandableMenuUI$3(this));
		
		if (m_FlashController != null)
		{
			// One callback instance serves all three flash properties, so a change in mode,
			// support state or disabled flag takes the same path.
			ExpandableMenuUI$10 flashStateCallback = new ExpandableMenuUI$10(this);
			m_FlashController.addPropertyChangedCallback(IFlashController.PROPERTY_FLASH_MODE, flashStateCallback);
			m_FlashController.addPropertyChangedCallback(IFlashController.PROPERTY_FLASH_SUPPORT_STATE, flashStateCallback);
			m_FlashController.addPropertyChangedCallback(IFlashController.PROPERTY_IS_FLASH_DISABLED, flashStateCallback);
		}
		
		// Triggers tied to the activity's dialog and paused properties.
		legacyTriggers.add(new ExpandableMenuUI$11(this, activity.hasDialog, true));
		legacyTriggers.add(new ExpandableMenuUI$12(this, activity.isActivityPaused, true));
		activity.cameraMode.addChangedCallback(new ExpandableMenuUI$13(this));
		activity.cameraType.addChangedCallback(new ExpandableMenuUI$14(this));
		activity.takingPictureState.addChangedCallback(new ExpandableMenuUI$15(this));
		activity.isCaptureUIOpen.addChangedCallback(new ExpandableMenuUI$16(this));
		activity.isPreviewStarted.addChangedCallback(new ExpandableMenuUI$17(this));
		activity.isResettingToDefault.addChangedCallback(new ExpandableMenuUI$18(this));
		activity.addEventHandler(HTCCamera.EVENT_NEW_INTENT, new ExpandableMenuUI$19(this));
		activity.recordingState.addChangedCallback(new ExpandableMenuUI$20(this));
		activity.settingsMenuState.addChangedCallback(new ExpandableMenuUI$21(this));
		activity.addEventHandler(HTCCamera.EVENT_STOPPING, new ExpandableMenuUI$22(this));
		if (m_EffectManager != null)
		{
			m_EffectManager.currentScene.addChangedCallback(new ExpandableMenuUI$23(this));
			m_EffectManager.currentVideoScene.addChangedCallback(new ExpandableMenuUI$24(this));
		}
		if (m_PhotoBoothController != null)
		{
			m_PhotoBoothController.currentPattern.addChangedCallback(new ExpandableMenuUI$25(this));
		}
		// One callback is shared by the Zoe, capture mode, dual camera and shopping camera
		// properties.
		ExpandableMenuUI$26 changeIconVisibilityCallback = new ExpandableMenuUI$26(this);
		if (m_ZoeController != null)
		{
			m_ZoeController.isZoeActive.addChangedCallback(changeIconVisibilityCallback);
		}
		if (m_CaptureModeManager != null)
		{
			m_CaptureModeManager.captureMode.addChangedCallback(changeIconVisibilityCallback);
		}
		if (m_DualCameraController != null)
		{
			m_DualCameraController.isDualCameraEnabled.addChangedCallback(changeIconVisibilityCallback);
			m_DualCameraController.captureStyle.addChangedCallback(changeIconVisibilityCallback);
		}
		if (m_PanoramaPlusController != null)
		{
			m_PanoramaPlusController.isPanoramaPlusActive.addChangedCallback(new ExpandableMenuUI$27(this));
		}
		if (m_PanoramaController != null)
		{
			m_PanoramaController.isPanoramaActive.addChangedCallback(new ExpandableMenuUI$28(this));
		}
		if (m_ShoppingCameraController != null)
		{
			m_ShoppingCameraController.isShoppingCameraActive.addChangedCallback(changeIconVisibilityCallback);
		}
		if (m_UFocusController != null)
		{
			m_UFocusController.addPropertyChangedCallback(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE, new ExpandableMenuUI$29(this));
		}
		// Restores the saved status; a false result, meaning not Opened, only writes a log line.
		if (!updateUIOpenStatus(true))
			LOG.V(TAG, "initializeOverride() - current items are using default settings, so close expandable menu");
	}
	
	/**
	 * Reuses the normal rotation path with a null old rotation, so items receive null as
	 * oldRotation.
	 */
	@Override
	protected void onEnteringFakeUIRotation(UIRotation oldRotation, UIRotation newRotation)
	{
		super.onEnteringFakeUIRotation(oldRotation, newRotation);
		
		onUIRotationChanged(null, newRotation);
	}
	
	@Override
	protected void onExitingFakeUIRotation(UIRotation oldRotation, UIRotation fakeRotation)
	{
		super.onExitingFakeUIRotation(oldRotation, fakeRotation);
		
	}
	
	/**
	 * Toggles the row: Closed or AutoClosed becomes Opened, and Opened becomes Closed, counted as
	 * a user close. It then updates the property, the views and the saved name, as
	 * closeExpandableMenu does.
	 */
	final void onMenuButtonClicked()
	{
		switch(m_ExpandableMenuStatus)
		{
			case Closed:case AutoClosed:
			{
				m_ExpandableMenuStatus = ExpandableMenuUIStatus.Opened;
				
				break;
			}
			
			case Opened:
			{
				m_ExpandableMenuStatus = ExpandableMenuUIStatus.Closed;
				
				break;
			}
			
			default:
			{
				break;
			}
		}
		
		isMenuExpanded.setValue(propertyOwnerKey, m_ExpandableMenuStatus.isOpened);
		setExpandableMenuOpened(isMenuExpanded.getValue());
		getSettings().set("pref_expandable_menu_expanded", m_ExpandableMenuStatus.name());
	}
	
	/**
	 * Collapses the row and saves Closed. Because Closed stays Closed in
	 * getNewExpandableMenuUIStatus, a later launch keeps the row collapsed whatever the item
	 * values are.
	 */
	final void onResettingToDefault()
	{
		isMenuExpanded.setValue(propertyOwnerKey, false);
		m_MenuButton.setColorOn(false);
		showUI(m_ExpandableMenu, false, false);
		getSettings().set("pref_expandable_menu_expanded", ExpandableMenuUIStatus.Closed.name());
	}
	
	/**
	 * The flash icon is refreshed only once the preview has started. The menu button shows
	 * whenever the bar is allowed, but the row also needs the expanded flag. The third argument to
	 * showUI evaluates to the same value as the second.
	 */
	final void onSettingsPanelStateChanged(UIState settingsPanelState)
	{
		HTCCamera activity = getCameraActivity();
		
		boolean isMenuClosed = settingsPanelState == UIState.Closed;
		LOG.V(TAG, "onSettingsPanelStateChanged() - isMenuClosed = " + isMenuClosed);
		
		if (activity.isPreviewStarted.getValue())
		{
			updateFlashIcon();		
		}
					
		boolean showIcons = canShowExpandableMenu() && activity.isPreviewStarted.getValue();
		
		if (m_ExpandableMenu != null)
		{
			showUI(
				m_ExpandableMenu,
				isMenuExpanded.getValue() && showIcons,
				!isMenuExpanded.getValue() || !showIcons ? false : true);
		}
		
		if (m_MenuButton != null)
		{
			showUI(m_MenuButton, showIcons, showIcons);
		}
	}
	
	/**
	 * Hides the scene bitmap inside the menu drawable and recomputes its positions, then rotates
	 * the visible views and the item orientations. Items are notified last, after the row has been
	 * reoriented.
	 */
	@Override
	protected void onUIRotationChanged(UIRotation oldRotation, UIRotation newRotation)
	{
		m_MenuNSceneIconDrawable.setSceneIconVisibile(false);
		m_MenuNSceneIconDrawable.setUIRotation(newRotation);
		m_MenuButton.invalidate();
		
		if (m_FlashButton != null)
		{
			// Hidden flash buttons are skipped, because setButtonVisibility rotates the button
			// when it is next shown.
			if (m_FlashButton.getVisibility() == View.VISIBLE)
			{
				rotateView(m_FlashButton, newRotation);
			}
		}
		
		if (m_TransitionDrawable != null)
		{
			// Fades for 100 ms only when the new rotation differs in landscape or portrait from
			// the rotation at build time. Example: built in Landscape, turning to Portrait starts
			// the fade, while turning to InverseLandscape resets it.
			if (!(newRotation == m_Icon1stRotation) && !(m_Icon1stRotation.isLandscape() == newRotation.isLandscape()))
			{
				m_TransitionDrawable.startTransition(100);
			}
			else
			{
				m_TransitionDrawable.resetTransition();
			}
		}
		
		if (m_SceneIcon != null)
		{
			rotateView(m_SceneIcon, newRotation);
		}
		
		if (m_VideoIcon != null)
		{
			rotateView(m_VideoIcon, newRotation);
		}
		
		// The container re-requests layout through the callback passed to rotateView.
		rotateView(m_MenuButtonContainer, newRotation, new Runnable()
		{
			@Override
			public void run()
			{
				m_MenuButtonContainer.requestLayout();
			}
		});
		
		m_ExpandableMenu.setAllItemsOrientation(newRotation);
		
		for (int i = 0; i < m_MainBarItems.size(); i++)
		{
			m_MainBarItems.get(i).notifyUIRotationChanged(oldRotation, newRotation);
		}
	}
	
	/**
	 * Showing acts only on a view that is not already VISIBLE and turns it to the current UI
	 * rotation; hiding is applied every time.
	 */
	private void setButtonVisibility(View button, boolean visible)
	{
		if (button != null)
		{
			if (visible)
			{
				if (button.getVisibility() != View.VISIBLE)
				{
					showUI(button, true, true);
					rotateView(button, getUIRotation(), 0);
				}
			}
			else
			{
				showUI(button, false, false);
			}
		}
	}
	
	/**
	 * Only while the row is collapsed and in Photo mode. Split capture hides the icon, and a photo
	 * booth pattern or a panorama type other than None shows it. Otherwise the current scene must
	 * exist and be none of Zoe, Auto or ManualCapture. The capture mode manager is looked up
	 * lazily when it is still null.
	 */
	final boolean shouldSceneIconVisible()
	{
		boolean result = false;
		if (!isMenuExpanded.getValue() && getCameraMode() == CameraMode.Photo)
		{
			if (m_CaptureModeManager == null)
			{
				m_CaptureModeManager = getUIComponent(ICaptureModeManager.class);
			}
			
			CaptureMode captureMode = m_CaptureModeManager != null ? m_CaptureModeManager.captureMode.getValue() : null;
			
			if (captureMode != null)
			{
				if (!captureMode.splitCaptureType.isNull())
				{
					return false;
				}
				
				if (!captureMode.defaultPhotoBoothPattern.isNull())
				{	
					return true;
				}
				
				if (!captureMode.panoramaType.isNull()
					&& captureMode.panoramaType.getValue() != PanoramaType.None)
				{
					return true;	
				}
			}
			
			EffectBase currentScene = m_EffectManager != null ? m_EffectManager.currentScene.getValue() : null;					
			result = currentScene != null
				&& !(currentScene instanceof ZoeScene)
				&& !(currentScene instanceof AutoScene)
				&& !(currentScene instanceof ManualCaptureScene);					
		}
		
		return result;
	}
		
	/**
	 * Only while the row is collapsed, in Photo mode, with a capture mode that has none of split
	 * capture, photo booth, panorama, UFocus type or active UFocus. The mode must also support
	 * video scenes, have a non-normal video scene, and not be using a ManualCapture photo scene. A
	 * null capture mode gives false.
	 */
	final boolean shouldVideoIconVisible()
	{
		boolean result = false;
		if (!isMenuExpanded.getValue() && getCameraMode() == CameraMode.Photo)
		{
			if (m_CaptureModeManager == null)
			{
				m_CaptureModeManager = getUIComponent(ICaptureModeManager.class);
			}
			
			CaptureMode captureMode = m_CaptureModeManager != null ? m_CaptureModeManager.captureMode.getValue() : null;
			
			if (captureMode != null)
			{
				if (!captureMode.splitCaptureType.isNull()
					|| !captureMode.defaultPhotoBoothPattern.isNull()
					|| (!captureMode.panoramaType.isNull() && captureMode.panoramaType.getValue() != PanoramaType.None)
					|| !captureMode.ufocusType.isNull()
					|| (m_UFocusController != null
						&& m_UFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE)))
				{
					result = false;
				}
				else
				{
					if (captureMode.isVideoSceneSupported.getValue())
					{
						EffectBase currentPhotoScene = m_EffectManager != null ? m_EffectManager.currentScene.getValue() : null;					
						EffectBase currentVideoScene = m_EffectManager != null ? m_EffectManager.currentVideoScene.getValue() : null;					
						result = currentVideoScene != null
								&& !(currentVideoScene instanceof NormalVideoEffect)
								&& !(currentPhotoScene instanceof ManualCaptureScene);
								
					// Side effect: repositions the video icon using the scene icon's visibility as
					// it stands now, which setExpandableMenuOpened sets before calling here.
					updateVideoSceneMargin(m_SceneIcon.getVisibility());								
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Advances the mode only when flash is supported and not disabled; otherwise it only logs. The
	 * controller is looked up lazily when null.
	 */
	final void switchFlashMode()
	{
		if (m_FlashController == null)
		{
			m_FlashController = getUIComponent(IFlashController.class);
		}
		
		if (m_FlashController != null)
		{
			SupportState flashSupportState = m_FlashController.getProperty(IFlashController.PROPERTY_FLASH_SUPPORT_STATE);
			boolean isFlashDisabled = m_FlashController.getProperty(IFlashController.PROPERTY_IS_FLASH_DISABLED);
			
			if (flashSupportState == SupportState.SUPPORT && !isFlashDisabled)
			{
				FlashMode currentFlashMode = m_FlashController.getProperty(IFlashController.PROPERTY_FLASH_MODE);
				// The current mode is read only for this log line.
				LOG.V(TAG, "switchFlashMode() - Current flash mode is ", currentFlashMode);
				m_FlashController.nextFlashMode();
			}
			else
			{
				LOG.E(TAG, "switchFlashMode() - FlashSupportState = " + flashSupportState);
				LOG.E(TAG, "switchFlashMode() - IsFlashDisabled = " + isFlashDisabled);
			}
		}
		else
		{
			LOG.W(TAG, "switchFlashMode() - No flash controller");
		}
	}
	
	/**
	 * The button colour follows isOpened even when the row is not allowed to show. The scene
	 * icon's visibility is set before updateVideoSceneMargin, because the video icon's margin
	 * depends on it.
	 */
	private void setExpandableMenuOpened(boolean isOpened)
	{
		m_MenuButton.setColorOn(isOpened);
		
		if (isOpened && canShowExpandableMenu())
		{
			showUI(m_ExpandableMenu, true, true);
		}
		else
		{
			showUI(m_ExpandableMenu, false, false);
		}
		
		m_SceneIcon.setVisibility(shouldSceneIconVisible() ? View.VISIBLE : View.INVISIBLE);
		m_SceneIcon.invalidate();
		updateVideoSceneMargin(m_SceneIcon.getVisibility());
		m_VideoIcon.setVisibility(shouldVideoIconVisible() ? View.VISIBLE : View.INVISIBLE);
		m_VideoIcon.invalidate();
		updateMenuButton();
	}
	
	/**
	 * Settings count as enabled only when both taking-picture state and recording state are Ready.
	 * That flag enables the menu button and is stored inverted for the items.
	 */
	final void updateButtonStates()
	{
		HTCCamera activity = getCameraActivity();
		
		LOG.V(TAG, "updateButtonStates() - takingPictureState = " + activity.takingPictureState.getValue().name());
		
		boolean isSettingsEnabled = activity.takingPictureState.isValueEquals(TakingPictureState.Ready);
		
		if (isSettingsEnabled)
		{
			isSettingsEnabled = activity.recordingState.isValueEquals(RecordingState.Ready);
		}
		
		m_IsMainBarItemsDisabled = !isSettingsEnabled;
		
		if (m_MenuButton != null)
		{
			m_MenuButton.setEnabled(isSettingsEnabled);
		}
		
		// Supposedly, after preview started, expandable menu would ALWAYS be
		// shown.
		if (m_MenuButton != null && activity.isPreviewStarted.getValue())
		{
			m_MenuButton.setVisibility(View.VISIBLE);
			// Both icons are forced visible here; updateSceneIcon at the end sets them again from
			// shouldSceneIconVisible and shouldVideoIconVisible when a capture mode exists.
			m_SceneIcon.setVisibility(View.VISIBLE);
			m_VideoIcon.setVisibility(View.VISIBLE);
		}
		
		// The row shows only when the capture UI is open, recording is Ready, the button is
		// visible, the row is expanded and canShowExpandableMenu agrees. Each item then refreshes
		// its own status.
		if (m_ExpandableMenu != null
			&& activity.isCaptureUIOpen.getValue()
			&& activity.recordingState.isValueEquals(RecordingState.Ready))
		{
			boolean show = false;
			show = (m_MenuButton != null
				&& m_MenuButton.getVisibility() == View.VISIBLE
				&& isMenuExpanded.getValue());
			
			show &= canShowExpandableMenu();
			
			if (m_MenuButton != null)
			{
				m_MenuButton.setColorOn(show);
			}
			
			showUI(m_ExpandableMenu, show, show);
			
			for (int i = 0; i < m_MainBarItems.size(); i++)
			{
				m_MainBarItems.get(i).updateItemStatus();
			}
		}
		
		updateFlashIcon();
		updateSceneIcon();
	}
	
	/**
	 * Hides the button when flash is unsupported, the settings panel is open, video recording is
	 * Starting or Stopping, the shopping camera is active, or a dual-lens UFocus is active. In
	 * every other case the button stays visible but may be disabled.
	 */
	final void updateFlashIcon()
	{
		if (m_FlashButton != null)
		{
			if (m_FlashController == null)
			{
				m_FlashController = getUIComponent(IFlashController.class);
				
				if (m_FlashController == null)
				{
					LOG.W(TAG, "updateFlashIcon() - No IFlashController");
					
					return;
				}
			}
			
			HTCCamera activity = getCameraActivity();
			
			if (m_FlashController.getProperty(IFlashController.PROPERTY_FLASH_SUPPORT_STATE) != SupportState.SUPPORT)
			{
				setButtonVisibility(m_FlashButton, false);
			}
			else if (activity.settingsMenuState.getValue() != UIState.Closed)
			{
				setButtonVisibility(m_FlashButton, false);
			}
			else if (getCameraMode() == CameraMode.Video
				&& (activity.recordingState.getValue() == RecordingState.Starting
					|| activity.recordingState.getValue() == RecordingState.Stopping))
			{
				setButtonVisibility(m_FlashButton, false);
			}
			else if (m_ShoppingCameraController != null &&
					 m_ShoppingCameraController.isShoppingCameraActive.getValue())
			{
				setButtonVisibility(m_FlashButton, false);
			}
			else if (m_UFocusController != null &&
					 m_UFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE) &&
					 m_UFocusController.getProperty(IUFocusController.PROPERTY_UFOCUS_TYPE) == UFocusType.DualLens)
			{
				setButtonVisibility(m_FlashButton, false);
			}
			else
			{
				boolean isSettingsEnable = activity.takingPictureState.isValueEquals(TakingPictureState.Ready);
				
				boolean isFlashDisabled = m_FlashController.getProperty(IFlashController.PROPERTY_IS_FLASH_DISABLED);
				
				// Off, On and Torch have their own icons, and every other mode falls to the auto
				// icon.
				if (isSettingsEnable && !isFlashDisabled)
				{
					FlashMode flashMode = m_FlashController.getProperty(IFlashController.PROPERTY_FLASH_MODE);
					
					LOG.V(TAG, "updateFlashIcon() - " + flashMode.value);
					
					int icon;
					
					switch (flashMode)
					{
						case Off:
						{
							icon = R.drawable.ic_flash_off_normal;
							break;
						}
						
						case On:
						{
							icon = R.drawable.ic_flash_on_normal;
							break;
						}
						
						case Torch:
						{
							icon = R.drawable.ic_flash_video_normal;
							break;
						}
						
						default:
						{
							icon = R.drawable.ic_flash_auto_normal;
							break;
						}
					}
					
					m_FlashButton.setIconResource(icon);
					m_FlashButton.setEnabled(true);
					setButtonVisibility(m_FlashButton, true);
				}
				else
				{
					// The off icon is forced only when flash is disabled; a busy taking-picture
					// state keeps the last icon, greyed out.
					if (isFlashDisabled)
					{
						m_FlashButton.setIconResource(R.drawable.ic_flash_off_normal);
					}
					
					m_FlashButton.setEnabled(false);
					setButtonVisibility(m_FlashButton, true);
					
					LOG.V(TAG, "updateFlashIcon() - disable flash icon. (isSettingsEnable: " + isSettingsEnable + ", isFlashDisabled: " + isFlashDisabled + ")");
				}
			}
		}
	}
	
	/**
	 * Reads the saved name, with Closed when none is saved. Any exception, including valueOf on an
	 * unknown name, gives Closed. Example: saved "Opened", launching, all visible items at default
	 * gives AutoClosed; that is saved back and false is returned.
	 */
	final boolean updateUIOpenStatus(boolean isLaunching)
	{
		String expandedSetting = getSettings().getString(
				"pref_expandable_menu_expanded", ExpandableMenuUIStatus.Closed.name());
		
		try
		{
			m_ExpandableMenuStatus = getNewExpandableMenuUIStatus(
					ExpandableMenuUIStatus.valueOf(expandedSetting), !isCurrentItemsUseDefaultValues(), isLaunching);
		}
		catch (Exception e)
		{
			LOG.E(TAG, "updateUIOpenStatus() - Error occurred. Use Closed as default UI status");
			m_ExpandableMenuStatus = ExpandableMenuUIStatus.Closed;
		}
		
		isMenuExpanded.setValue(propertyOwnerKey, m_ExpandableMenuStatus.isOpened);
		getSettings().set("pref_expandable_menu_expanded", m_ExpandableMenuStatus.name());
		
		return m_ExpandableMenuStatus.isOpened;
	}
	
	/**
	 * Does nothing without a capture mode. Otherwise it hides the video icon first, then picks the
	 * scene icon from split capture, photo booth, panorama or the current scene, in that priority.
	 * Only the last branch gives the video icon a drawable. updateMenuButton returns true once it
	 * has requested a layout, so the button is invalidated only when it could not.
	 */
	final void updateSceneIcon()
	{
		if (m_CaptureModeManager == null)
		{
			m_CaptureModeManager = getUIComponent(ICaptureModeManager.class);
		}
		
		CaptureMode captureMode = m_CaptureModeManager != null ? m_CaptureModeManager.captureMode.getValue() : null;
		
		if (captureMode != null)
		{
			m_VideoIcon.setVisibility(View.INVISIBLE);
			m_VideoIcon.invalidate();
			
			if (!captureMode.splitCaptureType.isNull())
			{
				SplitCaptureType splitCaptureType =
					m_CaptureModeManager.captureMode.getValue().splitCaptureType.getValue();
				m_SceneIcon.setImageDrawable(SplitCaptureTypeMainBarItem.getDrawable(splitCaptureType));
				m_SceneIcon.setVisibility(shouldSceneIconVisible() ? View.VISIBLE : View.INVISIBLE);
				m_SceneIcon.invalidateDrawable(SplitCaptureTypeMainBarItem.getDrawable(splitCaptureType));
				
				if (updateMenuButton())
				{
					
				}
				else
				{
					m_MenuButton.invalidate();
				}
			}
				else if (!captureMode.defaultPhotoBoothPattern.isNull())
			{
				// Rebuilds the fade drawable from the current pattern and rotation before it is
				// assigned.
				updatePhotoBoothPattern();
				
				m_SceneIcon.setImageDrawable(m_TransitionDrawable);
				m_SceneIcon.setVisibility(shouldSceneIconVisible() ? View.VISIBLE : View.INVISIBLE);
				m_SceneIcon.invalidateDrawable(m_TransitionDrawable);
				
				if (updateMenuButton())
				{
					
				}
				else
				{
					m_MenuButton.invalidate();
				}
			}
				else if (!captureMode.panoramaType.isNull() && captureMode.panoramaType.getValue() != PanoramaType.None)
			{
				PanoramaType panoramaType = m_CaptureModeManager.captureMode.getValue().panoramaType.getValue();
				m_SceneIcon.setImageDrawable(PanoramaMainBarItem.getDrawable(panoramaType, ImageUtility.ImageUsage.EXPANDABLE_MENU));
				m_SceneIcon.setVisibility(shouldSceneIconVisible() ? View.VISIBLE : View.INVISIBLE);
				m_SceneIcon.invalidateDrawable(PanoramaMainBarItem.getDrawable(panoramaType, ImageUtility.ImageUsage.EXPANDABLE_MENU));
				
				if (updateMenuButton())
				{
					
				}
				else
				{
					m_MenuButton.invalidate();
				}
			}
			else
			{
				EffectBase currentScene = m_EffectManager.currentScene.getValue();
				
				if (currentScene != null)
				{
					// getCurrent gives the drawable in its current state, so a state-based icon is
					// shown as its active frame.
					Drawable curDrawable = currentScene.getMenuIcon(ImageUtility.ImageUsage.EXPANDABLE_MENU).getCurrent();
					
					m_SceneIcon.setImageDrawable(currentScene.getMenuIcon(ImageUtility.ImageUsage.EXPANDABLE_MENU).getCurrent());
					m_SceneIcon.setVisibility(shouldSceneIconVisible() ? View.VISIBLE : View.INVISIBLE);
					m_SceneIcon.invalidateDrawable(curDrawable);
				}
				
				EffectBase currentVideoScene = m_EffectManager.currentVideoScene.getValue();
				
				if (currentVideoScene != null)
				{
					Drawable curDrawable = currentVideoScene.getMenuIcon(ImageUtility.ImageUsage.EXPANDABLE_MENU).getCurrent();
					
					m_VideoIcon.setImageDrawable(curDrawable);
					m_VideoIcon.setVisibility(shouldVideoIconVisible() ? View.VISIBLE : View.INVISIBLE);
					m_VideoIcon.invalidateDrawable(curDrawable);
				}
				
				if (updateMenuButton())
				{
					
				}
				else
				{
					m_MenuButton.invalidate();
				}
			}
		}
	}
	
	/**
	 * Sizes the button to the drawable's intrinsic size. The container's left margin is minus half
	 * the extra width, rounded. Example: intrinsic 151 and icon 60 give -(int)(45.5 + 0.5) = -46;
	 * when the scene bitmap is hidden the widths match and the margin is 0. Returns false when
	 * either view is missing.
	 */
	private boolean updateMenuButton()
	{
		boolean result = false;
		if (m_MenuButton != null && m_MenuButtonContainer != null)
		{
			ViewGroup.LayoutParams lp = m_MenuButton.getLayoutParams();
			lp.width = m_MenuNSceneIconDrawable.getIntrinsicWidth();
			lp.height = m_MenuNSceneIconDrawable.getIntrinsicHeight();
			m_MenuButton.setLayoutParams(lp);
			
			ViewGroup.MarginLayoutParams containerLp = (ViewGroup.MarginLayoutParams) m_MenuButtonContainer.getLayoutParams();
			m_MenuBarMarginLeft = getResources().getDimensionPixelOffset(R.dimen.menu_menu_bar_margin_left);
			int containerMarginLeft = -(int) (((float) (m_MenuNSceneIconDrawable.getIntrinsicWidth() - m_MenuNSceneIconDrawable.getMenuIconWidth()) / 2) + 0.5f);
			containerLp.leftMargin = containerMarginLeft;
			
			m_MenuButtonContainer.setLayoutParams(containerLp);
			m_MenuButtonContainer.requestLayout();
			LOG.V(TAG, "updateMenuButton() - refresh MenuButtonContainer");
			
			result = true;
		}
		
		return result;
	}
				
	/**
	 * Returns false without changes when the video icon has no drawable or the visibility is
	 * neither VISIBLE nor INVISIBLE. With the scene icon INVISIBLE, the video icon takes the scene
	 * icon's margin; with it VISIBLE, it goes one icon width further. Example: scene margin 54 and
	 * icon 60 give 54 or 114.
	 */
	private boolean updateVideoSceneMargin(int visibility)
	{
		boolean result = false;
		
		if (m_VideoIcon.getDrawable() == null)
		{
			result = false;
		}
		else
		{
			
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) m_SceneIcon.getLayoutParams();
			int leftMargin = 0;
			if (visibility == View.INVISIBLE)
			{
				leftMargin = lp.leftMargin;
				ViewGroup.MarginLayoutParams videolp = (ViewGroup.MarginLayoutParams) m_VideoIcon.getLayoutParams();
				videolp.setMargins(leftMargin, 0, 0, 0);
				result = true;
			}
			else if (visibility == View.VISIBLE)
			{
				leftMargin = lp.leftMargin;
				ViewGroup.MarginLayoutParams videolp = (ViewGroup.MarginLayoutParams) m_VideoIcon.getLayoutParams();
				videolp.setMargins(leftMargin + m_MenuNSceneIconDrawable.getMenuIconWidth(), 0, 0, 0);
				result = true;
			}
			else
			{
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * In landscape the pattern's own icon array is used; otherwise the portrait icon fades to the
	 * landscape one. The rotation is recorded even without a controller, so later fades compare
	 * against it.
	 */
	private void updatePhotoBoothPattern()
	{
		if (m_PhotoBoothController != null)
		{
			mphotoBoothPattern = m_PhotoBoothController.currentPattern.getValue();
			
			if (getUIRotation().isLandscape())
			{
				LOG.V(TAG, "updatePhotoBoothPattern() - new Drawable");
				m_TransitionDrawable = new TransitionDrawable(mphotoBoothPattern.getIconDrawables());
			}
			else
			{
				LOG.V(TAG, "updatePhotoBoothPattern() - new Drawable []");
				m_TransitionDrawable = new TransitionDrawable(
					new Drawable[]
						{
							mphotoBoothPattern.getMenuIcon(
								UIRotation.Portrait, ImageUtility.ImageUsage.EXPANDABLE_MENU),
							mphotoBoothPattern.getMenuIcon(
								UIRotation.Landscape, ImageUtility.ImageUsage.EXPANDABLE_MENU)
						});
			}
			
			m_TransitionDrawable.setCrossFadeEnabled(true);
		}
		
		m_Icon1stRotation = getUIRotation();
	}
	
	/**
	 * Draws the menu bitmap at the origin, and a scene bitmap beside it while the visible flag is
	 * set. The combined width is three menu widths minus four margin_m gaps. Example: icon 60 and
	 * gap 8 give 180 - 32 = 148, with the menu icon's height.
	 */
	private final class MenuSceneIconDrawable extends IconDrawable
	{
		private Bitmap m_SceneIcon;
		private Bitmap m_MenuIcon;
		
		private Size m_MenuSceneIconSize;
		private int[] m_MenuIconPos;
		private int[] m_SceneIconPos;
		
		private boolean m_IsSceneIconVisible;
		private int m_SceneIconOffsetX;
		
		public MenuSceneIconDrawable(Resources res)
		{
			super(res);
			
			int iconGap = res.getDimensionPixelSize(com.htc.lib1.useragree.R.dimen.margin_m);
			
			m_SceneIcon = null;
			m_MenuIcon = BitmapFactory.decodeResource(m_Res, R.drawable.ic_expandable_menu_nor);
			
			// The scene bitmap is shifted left by two gaps, so it overlaps the menu icon.
			int sceneIconWidth = m_MenuIcon != null ? m_MenuIcon.getWidth() * 3 - iconGap * 4 : 0;
			m_MenuSceneIconSize = new Size(sceneIconWidth, m_MenuIcon.getHeight());
			LOG.V(TAG, "menu scene icon width  = " + m_MenuSceneIconSize.toString() + ", menu icon width = " + m_MenuIcon.getWidth());
			
			m_MenuIconPos = new int[2];
			m_MenuIconPos[0] = 0;
			m_MenuIconPos[1] = 0;
			
			m_SceneIconPos = new int[2];
			
			m_IsSceneIconVisible = false;
			
			m_SceneIconOffsetX = iconGap * -2;
		}
		
		/**
		 * Landscape and Portrait put the scene bitmap to the right, and the inverse rotations put
		 * it to the left. Example: menu width 60 and gap 8 give x = 60 - 16 = 44, or x = -60 + 16
		 * = -44 with no scene bitmap. Other rotations keep the old x; y always follows the menu
		 * icon.
		 */
		public void setUIRotation(UIRotation rotation)
		{
			LOG.V(TAG, "setUIRotation() - rotation = " + rotation.name());
			
			switch (rotation)
			{
				case Landscape:
				case Portrait:
				{
					m_SceneIconPos[0] = m_MenuIconPos[0] + m_MenuIcon.getWidth() + m_SceneIconOffsetX;
					
					break;
				}
				
				case InverseLandscape:
				case InversePortrait:
				{
					m_SceneIconPos[0] = m_MenuIconPos[0] - (m_SceneIcon != null ? m_SceneIcon.getWidth() : m_MenuIcon.getWidth()) - m_SceneIconOffsetX;
					
					break;
				}
				
				default:
				{
					break;
				}
			}
			
			m_SceneIconPos[1] = m_MenuIconPos[1];
		}
		
		/**
		 * Sets only the flag; callers must invalidate the view and re-run updateMenuButton for the
		 * new size.
		 */
		public void setSceneIconVisibile(boolean visible)
		{
			m_IsSceneIconVisible = visible;
		}

		/**
		 * Recycled or missing bitmaps are skipped rather than drawn.
		 */
		@Override
		public void draw(Canvas canvas)
		{
			if (m_MenuIcon != null && !m_MenuIcon.isRecycled())
			{
				canvas.drawBitmap(m_MenuIcon, m_MenuIconPos[0], m_MenuIconPos[1], m_Paint);
			}
			
			if (m_IsSceneIconVisible && m_SceneIcon != null && !m_SceneIcon.isRecycled())
			{
				canvas.drawBitmap(m_SceneIcon, m_SceneIconPos[0], m_SceneIconPos[1], m_Paint);
			}
		}
		
		/**
		 * Switches with the scene flag; updateMenuButton uses it to size the button and its
		 * container.
		 */
		@Override
		public int getIntrinsicWidth()
		{
			return m_IsSceneIconVisible ? m_MenuSceneIconSize.width : m_MenuIcon.getWidth();
		}
		
		@Override
		public int getIntrinsicHeight()
		{
			return m_IsSceneIconVisible ? m_MenuSceneIconSize.height : m_MenuIcon.getHeight();
		}
		
		/**
		 * Returns 0 when the menu bitmap failed to decode; callers use the result as their layout
		 * unit.
		 */
		public int getMenuIconWidth()
		{
			return m_MenuIcon != null ?  m_MenuIcon.getWidth() : 0;
		}
	}
	
	/**
	 * Base drawable that paints a single bitmap at the origin with filtering and anti-aliasing.
	 * With no bitmap, the intrinsic size is -1, Android's value for having no intrinsic size.
	 * Alpha and colour filter are ignored, and the drawable reports itself as opaque.
	 */
	private abstract class IconDrawable extends Drawable
	{
		protected Resources m_Res;
		
		protected Bitmap m_Icon;
		protected Paint m_Paint;
		protected BitmapFactory.Options m_Opts;
		
		public IconDrawable(Resources res)
		{
			m_Res = res;
			m_Paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
			m_Opts = new BitmapFactory.Options();
			m_Opts.inMutable = true;
		}
		
		@Override
		public void draw(Canvas canvas)
		{
			if (m_Icon != null && !m_Icon.isRecycled())
			{
				canvas.drawBitmap(m_Icon, 0, 0, m_Paint);
			}
		}
		
		@Override
		public int getIntrinsicHeight()
		{
			return m_Icon != null ? m_Icon.getHeight() : -1;
		}
		
		@Override
		public int getIntrinsicWidth()
		{
			return m_Icon != null ? m_Icon.getWidth() : -1;
		}
		
		@Override
		public int getOpacity()
		{
			return PixelFormat.OPAQUE;
		}
		
		@Override
		public void setAlpha(int alpha)
		{
			
		}
		
		@Override
		public void setColorFilter(ColorFilter colorFilter)
		{
			
		}
	}
	
	
	
	/**
	 * Set at construction, so it exists before initializeOverride hands it to every popup-menu
	 * item.
	 */
	private PopupIconMenu.PopupIconMenuOpenedListener mPopupIconMenuOpenListener = new ExpandableMenuUI$1(this);
}
