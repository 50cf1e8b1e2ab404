/*
 * Shows or hides a grid overlay on the camera preview and fits it to the visible preview area.
 * updateGridVisibility decides visibility. If any visibility handles from setVisibility are open,
 * the most recently added one wins. Otherwise the grid setting, activity and preview state,
 * capture UI, action screen, camera switching and the preview cover decide. Callbacks registered
 * at initialization re-run that check when most of these inputs change, and they re-run
 * updateContainerSize on bounds changes while the grid is visible. The container view is looked up
 * lazily on first show.
 */
package com.htc.camera.component;

import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import com.htc.camera.CameraPreviewState;
import com.htc.camera.CameraSettings;
import com.htc.camera.CloseableHandle;
import com.htc.camera.HandleList;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.ScreenResolution;
import com.htc.camera.UIState;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.splitcapture.ISplitPhotoController;
import com.htc.camera.splitcapture.ISplitVideoController;
import com.htc.camera.ui.ICameraPreviewGrid;
import com.htc.camera.ui.IViewfinder;

final class GridViewUI extends BaseUIComponent implements ICameraPreviewGrid {

	// Private Properties
	private RelativeLayout m_GridViewContainer;
	/** The handle list for get visibility */
	private final HandleList<VisibilityHandle> m_VisibilityHandles = new HandleList<VisibilityHandle>();

	// Components
	private IDualCameraController m_DualCameraController;
	/**
	 * These controllers may be null when the component lookup fails; every later use checks for
	 * null first.
	 */
	private ISplitPhotoController m_SplitPhotoController;
	private ISplitVideoController m_SplitVideoController;
	private IViewfinder m_Viewfinder;

	// Constructor
	GridViewUI(HTCCamera cameraActivity) {
		super("Grid View UI", true, cameraActivity, R.id.grid_ui);
		// The grid container is not taken from an automatically inflated view; initializeUI finds
		// it under the base layout the first time the grid must be shown.
		disableAutoInflateView();
	}

	// [BaseUIComponent] Initialize
	@Override
	protected void initializeOverride() {
		super.initializeOverride();
		// A missing component is only logged here, so the grid still works with fewer inputs.
		m_Viewfinder 			= this.<IViewfinder> getComponent(IViewfinder.class);
		m_DualCameraController 	= this.<IDualCameraController> getComponent(IDualCameraController.class);
		if (m_DualCameraController == null) {
			LOG.E(TAG, "initializeOverride() - Cannot find IDualCameraController");
		}
		m_SplitPhotoController 	= this.<ISplitPhotoController> getComponent(ISplitPhotoController.class);
		if (m_SplitPhotoController == null) {
			LOG.E(TAG, "initializeOverride() - Cannot find ISpiltPhotoController");
		}
		m_SplitVideoController 	= this.<ISplitVideoController> getComponent(ISplitVideoController.class);
		if (m_SplitVideoController == null) {
			LOG.E(TAG, "initializeOverride() - Cannot find ISplitVideoController");
		}
		// Callbacks are registered after the lookups because they subscribe only to controllers
		// that were found; the visibility check that follows sets the initial state.
		setupPropertyChangedCallbacks();
		updateGridVisibility();
	}

	// [BaseUIComponent] Initialize UI panel
	private void initializeUI() {
		// The lookup runs once and its result is cached; if it fails, updateContainerSize stays a
		// no-op because of its null check.
		if (m_GridViewContainer == null)
			m_GridViewContainer = (RelativeLayout)getBaseLayout().findViewById(R.id.grid_container_ui);
	}

	// Setup property changed callbacks
	private void setupPropertyChangedCallbacks() {
		// Get camera activity
		final HTCCamera cameraActivity = getCameraActivity();

		// Action screen status
		cameraActivity.actionScreenState.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<UIState>() {
			@Override
			public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> e) {
				updateGridVisibility();
			}
		});
		// Settings.IsGridVisible
		dynamicPropertyChangedListeners.add(new DynamicPropertyChangedListener<Boolean>(cameraActivity, "Settings.IsGridVisible") {
			@Override
			protected void onPropertyChanged(PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
				updateGridVisibility();
			}
		});
		// Is switching camera
		cameraActivity.isSwitchingCamera.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
				updateGridVisibility();
			}
		});
		// Is activity paused
		cameraActivity.isActivityPaused.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
				updateGridVisibility();
			}
		});
		// Is capture UI open
		cameraActivity.isCaptureUIOpen.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
				updateGridVisibility();
			}
		});
		// Camera preview state
		cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE, new PropertyChangedListener<CameraPreviewState>() {
			@Override
			public void onPropertyChanged(Object sender, PropertyKey<CameraPreviewState> key, PropertyChangeEventArgs<CameraPreviewState> e) {
				updateGridVisibility();
			}
		});
		// Is preview cover visible
		if (m_Viewfinder != null) {
			m_Viewfinder.addPropertyChangedCallback(IViewfinder.PROPERTY_IS_PREVIEW_COVER_VISIBLE, new PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) {
					updateGridVisibility();
				}
			});
			// Preview boundary
			m_Viewfinder.addPropertyChangedCallback(IViewfinder.PROPERTY_PREVIEW_BOUNDS, new PropertyChangedListener<Rect>() {
				@Override
				public void onPropertyChanged(Object sender, PropertyKey<Rect> key, PropertyChangeEventArgs<Rect> e) {
					// Bounds changes resize the container only while the grid is shown; a hidden
					// grid is resized anyway when updateGridVisibility shows it again.
					if(GridViewUI.this.getProperty(ICameraPreviewGrid.PROPERTY_IS_VISIBLE)) {
						updateContainerSize();
					}
				}
			});
		}
		// Split photo preview visible bounds
		if (m_SplitPhotoController != null) {
			m_SplitPhotoController.addPropertyChangedCallback(ISplitPhotoController.PROPERTY_PREVIEW_VISIBLE_BOUNDS, new PropertyChangedListener<RectF>() {
				@Override
				public void onPropertyChanged(Object sender, PropertyKey<RectF> key, PropertyChangeEventArgs<RectF> e) {
					if(GridViewUI.this.getProperty(ICameraPreviewGrid.PROPERTY_IS_VISIBLE)) {
						updateContainerSize();
					}
				}
				
			});
		}
		// Split video preview visible bounds
		if (m_SplitVideoController != null) {
			m_SplitVideoController.addPropertyChangedCallback(ISplitVideoController.PROPERTY_PREVIEW_VISIBLE_BOUNDS, new PropertyChangedListener<RectF>() {
				@Override
				public void onPropertyChanged(Object sender, PropertyKey<RectF> key, PropertyChangeEventArgs<RectF> e) {
					if(GridViewUI.this.getProperty(ICameraPreviewGrid.PROPERTY_IS_VISIBLE)) {
						updateContainerSize();
					}
				}
			});
		}
	}

	// [ICameraPreviewGrid] Set grid visibility
	@Override
	public CloseableHandle setVisibility(final boolean visible, int timeout) {
		// Handles must be created and closed on the component's thread; VisibilityHandle.onClose
		// makes the same check.
		threadAccessCheck();

		// Check component state
		if (!isRunningOrInitializing()) {
			LOG.W(TAG, "setVisibility() - Component is not running");
			// Callers get null instead of a handle here, so they must allow for a null return.
			return null;
		}

		// Create handle
		VisibilityHandle handle = new VisibilityHandle(visible);
		// Open handles act as a stack that overrides the settings-based rules. For example,
		// setVisibility(false) followed by setVisibility(true) shows the grid, and closing the
		// second handle hides it again.
		m_VisibilityHandles.add(handle);

		// Update grid visibility
		updateGridVisibility();
		return handle;
	}

	// Visibility handle
	private final class VisibilityHandle extends CloseableHandle {
		public final boolean isVisible;
		public VisibilityHandle(boolean isVisible) {
			super("GridVisibility");
			this.isVisible = isVisible;
		}
		@Override
		protected void onClose(int reason) {
			// Check thread
			threadAccessCheck();
			// Remove handle
			boolean isTopHandle = m_VisibilityHandles.isLastHandle(this);
			if (m_VisibilityHandles.remove(this) && isTopHandle) {
				updateGridVisibility();
			}
		}
	};

	/**
	 * Update the whole container size.
	 */
	final void updateContainerSize() {
		if (m_GridViewContainer != null && m_Viewfinder != null) {
			final Rect preivewRect 							= m_Viewfinder.getProperty(IViewfinder.PROPERTY_PREVIEW_BOUNDS);
			final RelativeLayout.LayoutParams rlp			= (android.widget.RelativeLayout.LayoutParams) m_GridViewContainer.getLayoutParams();

				// By default the container covers the viewfinder preview bounds exactly.
				rlp.leftMargin 				= preivewRect.left;
				rlp.topMargin 				= preivewRect.top;
				rlp.width 					= preivewRect.width();
				rlp.height					= preivewRect.height();
			// Dual Cam
			if (m_DualCameraController != null && m_DualCameraController.isDualCameraEnabled.getValue() && m_DualCameraController.captureStyle.getValue() == IDualCameraController.CaptureStyle.HalfSplit) {
				// In half-split dual camera mode the left margin mirrors the preview's right gap.
				// With actualWidth 1080 and preview right 1000, leftMargin becomes 80 and width
				// becomes 1000 - 80 = 920.
				rlp.leftMargin = ScreenResolution.CURRENT.actualWidth - preivewRect.right ;
				rlp.width = preivewRect.right - rlp.leftMargin;
			}
			// Photo Split Capture
			if (m_SplitPhotoController != null 
				&& m_SplitPhotoController.isSplitCaptureActive.getValue()) {
				RectF rect = m_SplitPhotoController.getProperty(ISplitPhotoController.PROPERTY_PREVIEW_VISIBLE_BOUNDS);
					// Split capture replaces only the horizontal placement with the rounded
					// visible bounds; top and height still come from the preview bounds.
					rlp.leftMargin 			= java.lang.Math.round(rect.left);
					rlp.width 				= java.lang.Math.round(rect.width());
			}
			// Video Split Capture
			if (m_SplitVideoController != null
				&& m_SplitVideoController.isSplitCaptureActive.getValue()) {
				RectF rect = m_SplitVideoController.getProperty(ISplitVideoController.PROPERTY_PREVIEW_VISIBLE_BOUNDS);
				// When both split controllers report active, this block runs last, so the video
				// bounds win.
				rlp.leftMargin 			= java.lang.Math.round(rect.left);
				rlp.width 				= java.lang.Math.round(rect.width());
			}
			// Update layout
			m_GridViewContainer.requestLayout();
		}
	}

	// Update grid visibility
	final void updateGridVisibility() {
		// Check handles
		boolean visible = false;

		// With no handles, the grid is visible only when all of these hold: the grid setting is
		// on, the activity is not paused, the preview is STARTED, the capture UI is open or
		// recording is starting, no action screen is open, the camera is not switching, and the
		// preview cover is hidden or there is no viewfinder.
		if (m_VisibilityHandles.isEmpty()) {
			// Check is grid visible
			if (getSettings().getProperty(CameraSettings.PROPERTY_IS_GRID_VISIBLE)) {
				HTCCamera cameraActivity = getCameraActivity();
				// Check camera activity
				if (!cameraActivity.isActivityPaused.getValue() && cameraActivity.getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTED) {
					// Check Capture UI
					if (cameraActivity.isCaptureUIOpen.getValue() || cameraActivity.recordingState.equals(RecordingState.Starting)) {
						// Check viewfinder
						if (cameraActivity.isActionScreenOpen() || cameraActivity.isSwitchingCamera.getValue()) {
							visible = false;
						} else {
							visible = (m_Viewfinder == null || !m_Viewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_COVER_VISIBLE));
						}
					}
				}
			}
		} else {
			// The most recently added open handle alone decides visibility; earlier handles wait
			// until it is closed.
			visible = m_VisibilityHandles.getLast().isVisible;
		}
		// Update grid visibility
		if (getProperty(PROPERTY_IS_VISIBLE) != visible) {
			// Setup UI
			if (visible) {
				// The container must be found before it can be sized, and sizing it before showUI
				// makes it appear at the current preview bounds.
				initializeUI();
				updateContainerSize();
			}
			// Show UI
			showUI(m_GridViewContainer, visible, visible);
			// Update property
			setReadOnlyProperty(PROPERTY_IS_VISIBLE, visible);
		}
	}
}
