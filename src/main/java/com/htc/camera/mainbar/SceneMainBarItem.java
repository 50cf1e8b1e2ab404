/*
 * Main-bar entry for choosing a camera scene. It shows the current scene's icon, and it enables or
 * hides itself according to capture mode, ZOE, dual camera, raw photo and UFocus state. On click
 * it pops up a menu of the effect manager's scenes. The constructor gathers the components, builds
 * the icon drawable, runs updateItem once, and then registers listeners that call updateItem again
 * on each relevant change. The popup list is cached and is rebuilt on a click only after the
 * camera mode, camera type, photo scene or capture mode listeners mark it stale through
 * m_HasChange.
 */
package com.htc.camera.mainbar;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.htc.camera.CameraMode;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.effect.AutoScene;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.manualcapture.ManualCaptureScene;
import com.htc.camera.menu.IconMenu;
import com.htc.camera.menu.IconMenuItem;
import com.htc.camera.panorama.PanoramaType;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rawphoto.IRawPhotoController;
import com.htc.camera.ufocus.IUFocusController;
import com.htc.camera.zoe.IZoeController;

import java.util.ArrayList;
import java.util.List;

/**
 * Scene part of expandable menu
 */
public class SceneMainBarItem extends PopupIconMenuMainBarItem {
	private ICaptureModeManager m_CaptureModeManager;
	private IEffectManager m_EffectManager;
	private IZoeController m_ZoeController;
	private IDualCameraController m_DualCameraController;
	/**
	 * Cached popup entries, reused across clicks and rebuilt by updateAvailableSceneItems.
	 */
	private List<IconMenuItem> m_AllSceneMenuItems = new ArrayList<IconMenuItem>();
	/**
	 * Starts true so the first click builds the list. The ZOE, dual camera, raw and UFocus
	 * listeners do not set it, because they only change enabled or visible state.
	 */
	boolean m_HasChange = true;
	private IRawPhotoController m_RawPhotoController;
	private IExpandableMenuUI m_ExpandableMenuUI;
	private IUFocusController m_UFocusController;
	
	/**
	 * Initialize a new instance of SceneMainBarItem class.
	 * 
	 * @param parent
	 *            parent expandable menu.
	 */
	public SceneMainBarItem(ExpandableMenuUI parent) {
		super(parent, 1);
		setTitle(R.string.talkback_expandable_menu_scene);
		// Each component may be absent; a missing one is only logged, and the later code checks
		// every one of these fields for null before use.
		m_CaptureModeManager = cameraActivity.getComponentManager().getComponent(ICaptureModeManager.class);
		if (m_CaptureModeManager == null) {
			LOG.E(TAG, "SceneMainBarItem() - No capture mode manager");
		}
		m_EffectManager = cameraActivity.getComponentManager().getComponent(IEffectManager.class);
		if (m_EffectManager == null) {
			LOG.E(TAG, "SceneMainBarItem() - No effect manager");
		}
		m_ZoeController = cameraActivity.getComponentManager().getComponent(IZoeController.class);
		if (m_ZoeController == null) {
			LOG.E(TAG, "SceneMainBarItem() - No ZOE controller");
		}
		m_DualCameraController = cameraActivity.getComponentManager().getComponent(IDualCameraController.class);
		if (m_DualCameraController == null) {
			LOG.E(TAG, "SceneMainBarItem() - No Dual camera controller");
		}
		m_RawPhotoController = cameraActivity.getComponentManager().getComponent(IRawPhotoController.class);
		if (m_RawPhotoController == null) {
			LOG.E(TAG, "SceneMainBarItem() - No Raw photo controller");
		}
		m_ExpandableMenuUI = cameraActivity.getComponentManager().getComponent(IExpandableMenuUI.class);
		if (m_ExpandableMenuUI == null) {
			LOG.E(TAG, "SceneMainBarItem() - No Expandable menu UI");
		}
		m_UFocusController = cameraActivity.getComponentManager().getComponent(IUFocusController.class);
		if (m_UFocusController == null) {
			LOG.E(TAG, "SceneMainBarItem() - No UFocus controller");
		}
		// Must be assigned before updateItem, which casts iconDrawable to SceneIconDrawable to set
		// the scene icon.
		iconDrawable = new SceneIconDrawable(m_Res);
		setIcon(iconDrawable);
		updateItem();
		// updateItem runs first so the initial enabled, visible and icon state is correct before
		// any change arrives.
		setupCallBacks();
	}

	@Override
	protected boolean isDefaultValue() {
		// Counts as default when there is no effect manager or the capture mode cannot take
		// photos; otherwise only when the current scene is an AutoScene. For example, a mode whose
		// isPhotoModeSupported is false reports default whatever scene is set.
		boolean isDefault;
		if (null != this.m_EffectManager) {
			CaptureMode captureMode = null;
			if (null != this.m_CaptureModeManager) {
				captureMode = this.m_CaptureModeManager.captureMode.getValue();
			}
			if(null != captureMode && !captureMode.isPhotoModeSupported.getValue()) {
				isDefault = true;
			} else {
				isDefault = this.m_EffectManager.currentScene.getValue() instanceof AutoScene;
			}
		} else {
			isDefault = true;
		}
		return isDefault;
	}
	
	@Override
	protected void onItemClicked() {
		LOG.V(TAG, "onItemClicked() - Click");
		// Refreshes the cached list first. With no effect manager, or a mode without photo
		// support, the list is empty and nothing is shown.
		updateAvailableSceneItems();
		if (m_AllSceneMenuItems.size() > 0) {
			showPopupMenu(m_AllSceneMenuItems);
		} else {
			LOG.E(TAG, "onItemClicked() - No items");
		}
	}

	@Override
	protected void onMenuItemClicked(final IconMenu iconMenu, final IconMenuItem iconMenuItem, final IconMenuItem callingItem, final int position) {
		// Every entry built by this class is a SceneIconMenuItem; its scene may be null, which is
		// logged and ignored below.
		EffectBase scene = ((SceneIconMenuItem) callingItem).scene;
		LOG.V(TAG, "onMenuItemClicked() - Scene: ", scene == null ? "null" : scene.getName());
		if (null != this.m_EffectManager && null != scene) {
			// The scene is requested by class, so the effect manager picks the instance to make
			// current.
			this.m_EffectManager.setCurrentScene(scene.getClass());
		}
	}
	@Override
	protected void onPreviewMenuItemClicked(final IconMenu iconMenu, final IconMenuItem iconMenuItem, final IconMenuItem callingItem, final int position) {
		EffectBase scene = ((SceneIconMenuItem) callingItem).scene;
		LOG.V(TAG, "onPreviewMenuItemClicked() - Scene: ", scene == null ? "null" : scene.getName());
		// Acts only when the tapped entry is the already-current ManualCaptureScene; it then
		// closes the expandable menu if it is open.
		if (null != this.m_EffectManager && scene != null && m_EffectManager.currentScene.getValue() == scene && scene instanceof ManualCaptureScene) {
			if (null != m_ExpandableMenuUI && m_ExpandableMenuUI.isMenuExpanded.getValue().booleanValue()) {
				m_ExpandableMenuUI.closeExpandableMenu(true);
            }
		}
	}
	
	private void setupCallBacks() {
		// Camera mode and type decide which scene the icon shows and which capture mode applies,
		// so both refresh the item and mark the list stale.
		cameraActivity.cameraMode.addChangedCallback(new PropertyChangedListener<CameraMode>() {
			@Override
			public void onPropertyChanged(final Property<CameraMode> property, final PropertyChangedEventArgs<CameraMode> args) {
				updateItem();
				m_HasChange = true;
			}
		});
		cameraActivity.cameraType.addChangedCallback(new PropertyChangedListener() {
			@Override
			public void onPropertyChanged(final Property property, final PropertyChangedEventArgs args) {
				updateItem();
				m_HasChange = true;
			}
		});
		cameraActivity.currentScene.addChangedCallback(new PropertyChangedListener<EffectBase>() {
			@Override
			public void onPropertyChanged(final Property<EffectBase> property, final PropertyChangedEventArgs<EffectBase> args) {
				// Scene changes are ignored outside Photo mode, where the icon follows the video
				// scene instead.
				if (cameraActivity.cameraMode.getValue() == CameraMode.Photo) {
					updateItem();
					m_HasChange = true;
				}
			}
		});
		// Listeners for optional components are registered only when the component exists.
		if (m_CaptureModeManager != null) {
			m_CaptureModeManager.captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>() {
				@Override
				public void onPropertyChanged(final Property<CaptureMode> property, final PropertyChangedEventArgs<CaptureMode> args) {
					updateItem();
					m_HasChange = true;
				}
			});
		}
		if (m_ZoeController != null) {
			m_ZoeController.isZoeActive.addChangedCallback(new PropertyChangedListener<Boolean>() {

				@Override
				public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
					LOG.V(TAG, "onPropertyChanged() - isZoeActive:", args.newValue);
					updateItem();
				}
			});
		}
		if (m_DualCameraController != null) {
			m_DualCameraController.isDualCameraEnabled.addChangedCallback(new PropertyChangedListener<Boolean>() {

				@Override
				public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
					LOG.V(TAG, "onPropertyChanged() - isDualCameraEnabled:", args.newValue);
					updateItem();
				}
			});
		}
		if (m_RawPhotoController != null) {
			m_RawPhotoController.addPropertyChangedCallback(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED, new com.htc.camera.base.PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
						updateItem();
				}
			});
		}
		if (m_UFocusController != null) {
			m_UFocusController.addPropertyChangedCallback(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE, new com.htc.camera.base.PropertyChangedListener<Boolean>() {
				
				@Override
				public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
					LOG.V(TAG, "onPropertyChanged() - IS_UFOUCS_ACTIVE:", args.newValue);
					updateItem();
				}
			});
		}
	}

	final void updateItem() {
		boolean enabled = true;
		boolean visible = false;
		// Disabled while ZOE is active or dual camera is on; a missing controller counts as
		// inactive.
		enabled = (m_ZoeController == null || !m_ZoeController.isZoeActive.getValue());
		enabled = enabled && (m_DualCameraController == null || !m_DualCameraController.isDualCameraEnabled.getValue());
		// Raw photo capture hides the item entirely, rather than just disabling it.
		if (null != m_RawPhotoController && m_RawPhotoController.getProperty(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED).booleanValue()) {
			visible = false;
		} else {
			visible = true;
		}
		CaptureMode currentcaptureMode = null;
		if (null != m_CaptureModeManager) {
			currentcaptureMode = m_CaptureModeManager.captureMode.getValue();
		}
		// A null capture mode hides the item here, so the null checks in the following lines can
		// only keep it visible when a mode exists.
		visible = visible && (currentcaptureMode != null && currentcaptureMode.isPhotoModeSupported.getValue());
		// Hidden for split capture, panorama, photo booth and UFocus capture types, and while
		// UFocus is active. For example, a mode whose panoramaType is not None hides the item even
		// when photo is supported.
		visible = visible && (currentcaptureMode == null || currentcaptureMode.splitCaptureType.isNull());
		visible = visible && (currentcaptureMode == null || currentcaptureMode.panoramaType.getValue() == PanoramaType.None);
		visible = visible && (currentcaptureMode == null || currentcaptureMode.defaultPhotoBoothPattern.isNull());
		visible = visible && ((currentcaptureMode == null || currentcaptureMode.ufocusType.isNull()) && (m_UFocusController == null || !m_UFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE)));
		if (null != m_EffectManager) {
			// Photo mode shows the current photo scene's icon and Video mode shows the current
			// video scene's icon; any other mode keeps the previous icon.
			switch (cameraActivity.cameraMode.getValue()) {
			case Photo:
				EffectBase scene = null;
				if (null == scene) {
					scene = m_EffectManager.currentScene.getValue();
				}
				((SceneIconDrawable) iconDrawable).setScene(scene);
				break;
			case Video:
				((SceneIconDrawable) iconDrawable).setScene(m_EffectManager.currentVideoScene.getValue());
				break;
			default:
				break;
			}
		} else {
			LOG.E(TAG, "updateItem() - Fail to update scene icon, effect manager is null");
		}	
		setEnabled(enabled);
		setVisibility(visible);
		// Redraws so the new icon and state appear.
		invalidate();
	}

	private void updateAvailableSceneItems() {
		// The flag is cleared before rebuilding, so later clicks reuse this list until a listener
		// marks it stale again.
		if (this.m_HasChange == true) {
			this.m_HasChange = false;
			CaptureMode captureMode = null;
			if (null != this.m_CaptureModeManager) {
				captureMode = this.m_CaptureModeManager.captureMode.getValue();
			}
			LOG.V(TAG, "updateAvailableSceneItems() - Capture mode : ", captureMode);
			this.m_AllSceneMenuItems.clear();
			if (null != m_EffectManager) {
				List<EffectBase> currentSceneList = new ArrayList<EffectBase>();
				// Unlike updateItem, a missing capture mode counts as photo-capable here.
				final boolean isPhotoCaptureSupported = (captureMode == null || captureMode.isPhotoModeSupported.getValue());
				if (isPhotoCaptureSupported) {
					List<EffectBase> sceneList = m_EffectManager.sceneList.getValue();
					if (sceneList != null) {
						currentSceneList.addAll(sceneList);
					}
					LOG.V(TAG, "updateAvailableSceneItems() - Add photo scenes, list size : ", sceneList == null ? 0 : sceneList.size());
				}
				// One entry per scene, in the effect manager's list order; a null scene list
				// leaves the menu empty.
				for (EffectBase scene : currentSceneList) {
					SceneIconMenuItem item = new SceneIconMenuItem(cameraActivity, scene);
					this.m_AllSceneMenuItems.add(item);
				}
				EffectBase currentScene = m_EffectManager.currentScene.getValue();
				// Selection compares by identity, so only the entry holding the same instance as
				// the current scene is marked.
				for (IconMenuItem menuItem : this.m_AllSceneMenuItems) {
					menuItem.setSelected(((SceneIconMenuItem) menuItem).scene == currentScene);
				}
			} else {
				LOG.E(TAG, "updateAvailableSceneItems() - No effect manager");
			}
		}
	}

	/**
	 * Popup entry that keeps the scene it stands for, so a click can map back to that scene.
	 */
	private static class SceneIconMenuItem extends IconMenuItem {
		private EffectBase scene;

		public SceneIconMenuItem(final HTCCamera cameraActivity, final EffectBase scene) {
			// The icon uses the POPUP_MENU image usage, and the title comes from the scene's title
			// resource.
			this(cameraActivity, scene.getMenuIcon(ImageUtility.ImageUsage.POPUP_MENU), scene.getTitleRes());
			this.scene = scene;
		}

		/**
		 * Used on its own, this leaves scene null, which the click handlers tolerate.
		 */
		public SceneIconMenuItem(final HTCCamera cameraActivity, final Drawable icon, final int title) {
			super(cameraActivity, icon, title);
		}
	}
	private final class SceneIconDrawable extends ShadowIconDrawable {

		/**
		 * The base bitmap depends on the China Sense language when that feature is supported;
		 * every other case uses the default scenes resource.
		 */
		public SceneIconDrawable(final Resources res) {
			super(res);
			if (FeatureConfig.isSupportChinaSenseFeature()) {
				switch (Util.getChinaSenseLanguage()) {
					case TraditionalChinese:
						m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.btn_toolbar_scenes_tw);
						break;
					case SimplifiedChinese:
						m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.btn_toolbar_scenes_cn);
						break;
					default:
						m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.btn_toolbar_scenes);
						break;
				}
			} else {
				m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.btn_toolbar_scenes);
			}
		}

		
		/**
		 * Swaps in the scene's EXPANDABLE_MENU icon, which must be a BitmapDrawable for the cast
		 * to succeed. A null scene keeps whatever bitmap was shown before.
		 */
		public void setScene(final EffectBase scene) {
			if (scene != null) {
				LOG.V(SceneMainBarItem.this.TAG, "setScene() - scene = " + scene.getName());
				m_Icon = ((BitmapDrawable)scene.getMenuIcon(ImageUtility.ImageUsage.EXPANDABLE_MENU)).getBitmap();
			}
		}
	}
}
