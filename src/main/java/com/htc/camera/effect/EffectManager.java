/*
 * Builds three catalogs of image processing objects: effects, photo scenes and video scenes. It
 * filters them into observable lists by camera mode, camera type and service mode, and applies or
 * cancels the chosen entries as camera state changes. Per-camera choices are kept in EffectContext
 * objects held by a list of closeable handles; the selection methods read and write the last
 * handle's context. Pushing a context through setEffectContext and closing its handle moves
 * settings between neighbouring contexts. After a change, defaults are recomputed from the active
 * context and setupCurrentEffectAndScene resolves, publishes and applies the effect and scenes,
 * then updates flash, self timer and fast shot-to-shot state. Handlers registered during
 * initialization drive these steps on new intents, camera open, pause, mode changes and settings
 * resets.
 */
package com.htc.camera.effect;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraStartMode;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CloseableHandle;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.HandleList;
import com.htc.camera.Handle;
import com.htc.camera.IFlashController;
import com.htc.camera.IImageSettingsController;
import com.htc.camera.ImageSettings;
import com.htc.camera.LOG;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.Reference;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.component.Component;
import com.htc.camera.debug.Debugger;
import com.htc.camera.event.Event;
import com.htc.camera.manualcapture.ManualCaptureSceneEffect;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.sina.GifModeSceneEffect;
import com.htc.camera.trigger.Trigger;

import java.util.ArrayList;
import java.util.List;

/**
 * Effects and scenes are applied on this component's thread; setCurrentEffect, setCurrentScene,
 * setCurrentVideoScene and setEffectContext call threadAccessCheck before touching any state.
 */
final class EffectManager extends IEffectManager {
	/**
	 * Handle returned by setEffectContext; its lifetime decides how long the wrapped context stays
	 * in m_EffectContextHandles.
	 */
	final class EffectContextHandle extends CloseableHandle {

		//======================================================================================================
		// CONSTRUCTORS
		//======================================================================================================
		public EffectContextHandle(EffectContext context) {
			super("EffectContext");
			effectContext = context;
		}

		//======================================================================================================
		// METHODS
		//======================================================================================================
		public void clearEffects() {
			effectContext.clearEffects();
		}
		
		public void clearEffectsAndScenes() {
			effectContext.clearEffectsAndScenes();
		}
		
		@Override
		protected void onClose(int flags) {
			// Closing the handle is the only path shown that removes a context, and the close
			// flags decide whether effects (1) and scenes (4) flow back into the context below it.
			deleteEffectContext(this, flags);
		}

		//======================================================================================================
		// FIELDS
		//======================================================================================================
		public EffectContext effectContext;
	}



	//==========================================================================================================
	// CONSTRUCTORS
	//==========================================================================================================
	/**
     * Constructor.
	 */
	public EffectManager(HTCCamera cameraActivity) {
		// Everything built here is needed before reset(false) and initialize() run at the end,
		// because both read the lists, the defaults and the first handle created below.
		super("Effect Manager", true, cameraActivity);
		// The activity is needed by every effect constructor and by isEffectSupported, so a null
		// value is rejected before any object is created.
		if (cameraActivity == null) {
			Debugger.printArgumentNullLog("cameraActivity");
			throw new IllegalArgumentException("cameraActivity is NULL");
		}
		
		// ZOE scene is disabled
		m_HasZoeScene = false;

		// Create effects and scenes
		ArrayList<EffectBase> allEffects = new ArrayList<EffectBase>();
		ArrayList<EffectBase> allEffectsAndScenes = new ArrayList<EffectBase>();
		ArrayList<EffectBase> allScenes = new ArrayList<EffectBase>();
		ArrayList<EffectBase> allVideoScenes = new ArrayList<EffectBase>();

		// Create none effect
		NoneEffect noneEffect = new NoneEffect(cameraActivity);
		// The none effect must be the first entry of the effect list: m_NoneEffect, the
		// constructor default and every fallback in updateDefaultEffectAndScene use index 0 of
		// m_AllEffects.
		allEffects.add(noneEffect);

		// Create smart scene detector scene
		allScenes.add(new SmartSceneDetectorScene(cameraActivity));

		// Create ZOE scene
		if (m_HasZoeScene) {
			m_ZoeScene = new ZoeScene(cameraActivity);
			allScenes.add(m_ZoeScene);
		}

		// Create auto scene
		m_AutoScene = new AutoScene(cameraActivity);
		// The auto scene is kept in its own field because it is the fallback default scene and the
		// scene forced in video mode by selectEffectAndScene.
		allScenes.add(m_AutoScene);

		// Create normal video effect
		allVideoScenes.add(new NormalVideoEffect(cameraActivity));
		allEffectsAndScenes.add(allEffects.get(0));
		for (int index = 0; index < allScenes.size(); index++) {
			allEffectsAndScenes.add(allScenes.get(index));
		}

		// Create other effects from factories
		for (EffectFactory<?> factory : m_EffectFactories) {
			// Each factory is isolated in its own try block, so one factory that throws while
			// checking availability or creating its object is logged and skipped, and the rest
			// still run.
			try {
				// Factories that report themselves unavailable for this activity add nothing, so
				// list sizes vary by device.
				if (!factory.isAvailable(cameraActivity)) {
					continue;
				}
				
				EffectBase effectOrScene = (EffectBase)factory.createEffect(cameraActivity);
				// The marker interface decides the list: EffectMenuItem goes to effects,
				// SceneMarker to photo scenes and VideoSceneMarker to video scenes. An object with
				// none of them is created but dropped after the warning. The order of the checks
				// matters for an object that implements more than one marker.
				if (effectOrScene instanceof EffectMenuItem) {
					allEffects.add(effectOrScene);
				}
				else if (effectOrScene instanceof SceneMarker) {
					allScenes.add(effectOrScene);
				}
				else if (effectOrScene instanceof VideoSceneMarker){
					allVideoScenes.add(effectOrScene);
				}
				else {
					LOG.W(TAG, "Cannot categorize '" + effectOrScene.getClass().getSimpleName() + "'");
				}
			}
			catch (Throwable e) {
				// Catching Throwable also swallows errors such as a missing native class, so the
				// catalog is built from whatever factories succeed.
				LOG.E(TAG, "Cannot create effect by factory '" + factory.getClass().getSimpleName() + "'", e);
			}
		}

		// Save lists
		m_AllEffects = allEffects;
		m_AllScenes = allScenes;
		m_AllVideoScenes = allVideoScenes;
		// Taken from index 0, which is the NoneEffect added above; factory effects always come
		// after it.
		m_NoneEffect = m_AllEffects.get(0);

		// Set default effect
		m_DefaultEffect = m_NoneEffect;

		// Set default video scene
		m_DefaultVideoScene = m_AllVideoScenes.get(0);
		// Index 0 of the video list is the NormalVideoEffect added before the factories ran, so
		// the default and the normal video scene start out as the same object.
		m_NormalVideoScene = m_AllVideoScenes.get(0);
		// Stores the name of the default video scene in the camera settings under the video scene
		// key.
		getSettings().set("pref_video_scene", m_DefaultVideoScene.getName());

		// Initialize effect context
		EffectContext newContext = new EffectContext(null,0);

		// Set default effects
		newContext.mainCameraEffect = m_DefaultEffect;
		// Both camera slots of the base context start on the default effect, which is the none
		// effect at this point.
		newContext.mainVideoEffect = m_DefaultEffect;
		newContext.frontCameraEffect = m_NoneEffect;
		newContext.frontVideoEffect = m_NoneEffect;

		// Set default value for the first handle.
		newContext.mainCameraScene = this.m_DefaultScene;
		// The photo scene slots above read m_DefaultScene, which this constructor has not assigned
		// yet; reset(false) below rewrites every scene slot from the recomputed defaults.
		newContext.mainVideoScene = m_DefaultVideoScene;
		newContext.frontCameraScene = this.m_DefaultScene;
		newContext.frontVideoScene = m_DefaultVideoScene;
		// This first handle is the bottom of the context list; the settings-reset trigger clears
		// it through getFirst.
		m_EffectContextHandles.add(new EffectContextHandle(newContext));

		// Setup scene and effect
		this.reset(false);
		// Logged after reset(false), which called updateDefaultEffectAndScene, so these are the
		// computed defaults.
		LOG.V(TAG, "Default scene : " + this.m_DefaultScene);
		LOG.V(TAG, "Default effect : " + this.m_DefaultEffect);

		// Use Zoe scene if there is no scene-mode in intent
		final HTCCamera ca = cameraActivity;
		// The Zoe scene is applied only when the launching intent carries no explicit scene; a
		// scene-mode extra is handled later in initializeOverride.
		if (!ca.getIntent().hasExtra("scene-mode") && (this.m_DefaultScene instanceof ZoeScene)) {
			LOG.V(TAG, "Apply Zoe scene first");
			// Passing null tells apply that no previous effect or scene is being replaced.
			this.m_DefaultScene.apply(null);
		}

		this.initialize();
	}



	//==========================================================================================================
	// METHODS
	//==========================================================================================================
	
	final void resetForNewIntent() {
		// Order matters: defaults are recomputed first so prepareEffectForNewMode cancels the old
		// objects against the new defaults, then reset writes those defaults into the active
		// context. Only then is the pending flag cleared.
		this.updateDefaultEffectAndScene();
		// The camera type and mode passed in are the current ones, so no type or mode change flags
		// are set, only the preview-not-running flag when preview is stopped.
		this.prepareEffectForNewMode(this.getCameraType(), this.getCameraMode(), true);
		this.reset(false);
		this.m_PendingResetForNewIntent = false;
	}

	private boolean isEffectSupported(EffectBase effect) {
		return this.isEffectSupported(effect, this.getCameraType(), this.getCameraMode());
	}

	/**
	 * An effect is supported only when it accepts both the given camera type and the given mode,
	 * and, in service mode, when it also accepts service mode. A null effect is reported as
	 * unsupported.
	 */
	private boolean isEffectSupported(EffectBase effect, CameraType cameraType, CameraMode cameraMode) {
		// Check whether effect is null
		HTCCamera cameraActivity = this.getCameraActivity();
		// Outside service mode the service-mode capability of the effect is never consulted.
		boolean supported = (effect != null && effect.isCameraTypeSupported(cameraType) && effect.isCameraModeSupported(cameraMode) && (!cameraActivity.isServiceMode() || effect.isServiceModeSupported()));
		if (!supported) {
			LOG.W(TAG, "isEffectSupported() - Effect/scene '" + effect + "' is not supported");
			LOG.W(TAG, "isEffectSupported() - Camera type : " + cameraType);
			LOG.W(TAG, "isEffectSupported() - Camera mode : " + cameraMode);
			LOG.W(TAG, "isEffectSupported() - Service mode : " + cameraActivity.isServiceMode());
		}
		return supported;
	}
	
	/**
	 * Removes a closed handle. When the closed handle was the last (active) one, it copies the
	 * requested parts of its context into the new last context and rebuilds the current effect and
	 * scenes, restarting preview around the change if needed.
	 */
	private void deleteEffectContext(EffectContextHandle handle, int flags) {
		// A context still waiting for onEffectContextChanged is dropped so the camera-open trigger
		// does not apply a context whose handle is gone.
		if(this.m_NewEffectContext!=null && handle.effectContext == this.m_NewEffectContext){
			this.m_NewEffectContext = null;
		}
		// Must be checked before remove, because after removal the handle is no longer in the list
		// to compare against.
		boolean isLastHandle = this.m_EffectContextHandles.isLastHandle(handle);
		if(this.m_EffectContextHandles.remove(handle)){
			LOG.V(TAG, "deleteEffectContext() - Handle : ", handle, ", flags : ", flags);
			if(isLastHandle){
				// Copy settings from the closed context to the new last one
				EffectContextHandle lastHandle = this.m_EffectContextHandles.getLast();
				HTCCamera cameraActivity = this.getCameraActivity();
				// Close flag 2 skips the preview stop and restart; otherwise preview is stopped
				// only if it was started or starting, so a stopped preview is not started by
				// closing a handle.
				boolean running = ((flags & 2) == 0) && (cameraActivity.isPreviewStarted.getValue() || cameraActivity.isPreviewStarting.getValue());
				if(running) {
					cameraActivity.stopPreview();
				}
				EffectContext newContext = lastHandle.effectContext;
				EffectContext oldContext = handle.effectContext;
				// Close flag 1 carries the four effect slots of the closed context into the one
				// now on top, so a choice made in the pushed context survives its closing.
				if((flags & 1)!=0){
					newContext.mainCameraEffect = oldContext.mainCameraEffect;
					newContext.mainVideoEffect = oldContext.mainVideoEffect;
					newContext.frontCameraEffect = oldContext.frontCameraEffect;
					newContext.frontVideoEffect = oldContext.frontVideoEffect;
				}
				// Close flag 4 does the same for the four scene slots; flags 5 copies both effects
				// and scenes.
				if((flags & 4)!=0){
					newContext.mainCameraScene = oldContext.mainCameraScene;
					newContext.mainVideoScene = oldContext.mainVideoScene;
					newContext.frontCameraScene = oldContext.frontCameraScene;
					newContext.frontVideoScene = oldContext.frontVideoScene;
				}
				// Defaults come from the new top context, which may name different default classes
				// than the closed one.
				this.updateDefaultEffectAndScene();
				this.setupCurrentEffectAndScene(2);
				if(running){
					// Preview is restarted only when this method stopped it above.
					cameraActivity.startPreview(false);
				}
			}
		}
	}

	/**
	 * Returns the first entry in list order whose class is the given type or a subclass of it, so
	 * a base class matches the earliest subclass instance. A null type gives null.
	 */
	private EffectBase findEffect(List<EffectBase> effectsOrScenes, Class<?> type) {
		if (type == null) {
			return null;
		}

		for (int index = 0; index < effectsOrScenes.size(); index++) {
			EffectBase effectOrScene = effectsOrScenes.get(index);
			if (type.isAssignableFrom(effectOrScene.getClass())) {
				return effectOrScene;
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends EffectBase> T findEffect(Class<T> type) {
		if (type == null) {
			return null;
		}

		// The cast holds because findEffect only returns objects assignable to type.
		T effect = (T)this.findEffect(m_AllEffects, type);
		if (effect != null) {
			return effect;
		}

		//To avoid do type-cast multiple times
		EffectBase effectBase = this.findEffect(m_AllScenes, type);
		if (effectBase != null) {
			return (T)effectBase;
		}

		effectBase = this.findEffect(m_AllVideoScenes, type);
		if (effectBase != null) {
			return (T)effectBase;
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends EffectBase> Class<T> findEffectClass(String name) {
		if (name == null) {
			return null;
		}

		Class<T> type = this.findEffectClass(m_AllEffects, name);
		if (type != null) {
			return type;
		}

		//To avoid do type-cast multiple times
		Class<T> clsEffectBase = this.findEffectClass(m_AllScenes, name);
		if (clsEffectBase != null) {
			return clsEffectBase;
		}

		clsEffectBase = this.findEffectClass(m_AllVideoScenes, name);
		if (clsEffectBase != null) {
			return clsEffectBase;
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	private <T extends EffectBase> Class<T> findEffectClass(List<EffectBase> effectsOrScenes, String name) {
		if (effectsOrScenes == null) {
			return null;
		}

		for (int index = effectsOrScenes.size() - 1; index >= 0; index--) {
			EffectBase effectOrScene = effectsOrScenes.get(index);
			if (effectOrScene.getName().equals(name)) {
				return (Class<T>)effectOrScene.getClass();
			}
		}

		return null;
	}

	/**
	 * Returns a new list holding the entries whose capability bits cover both the mode mask and
	 * the camera type mask. Example: main camera in photo mode outside service mode gives mode
	 * mask 16 and type mask 1; an entry with capabilities 49 (16|32|1) passes, while one with 36
	 * (32|4) fails on both masks.
	 */
	private List<EffectBase> getEffectList(List<EffectBase> fullEffectList) {
		// Capability bits: 16 photo, 32 video, 64 service mode; 1 main, 2 main 3D, 4 front camera
		// Get camera mode
		CameraMode cameraMode = this.getCameraMode();
		int capability = 0;
		HTCCamera cameraActivity = this.getCameraActivity();
		// Outside service mode exactly one of the photo and video bits is required, chosen by the
		// current camera mode.
		if (!cameraActivity.isServiceMode()) {
			capability |= (cameraMode == CameraMode.Photo ? 16 : 32);
		}
		else {
			CameraStartMode startMode = cameraActivity.getStartMode();
			// Restrict to one mode only when the start mode does not support both
			if (!startMode.supportsVideoMode) {
				capability |= 16;
			}
			else if (!startMode.supportsPhotoMode) {
				capability |= 32;
			}
			capability |= 64;
		}

		// Get camera type
		CameraType cameraType = this.getCameraType();
		int cameraTypeCapability = 0;
		switch (cameraType) {
			case Main:
				cameraTypeCapability |= 1;
				break;

			case Main3D:
				cameraTypeCapability |= 2;
				break;

			case Front:
				cameraTypeCapability |= 4;
				break;

			// An unknown type leaves the type mask at 0, and (x & 0) == 0 always holds, so every
			// entry then passes the type check.
			default:
				LOG.E(TAG, "getEffectList() - Unknown camera type : " + cameraType);
				break;
		}

		// Create filtered list
		ArrayList<EffectBase> filteredList = new ArrayList<EffectBase>();
		for (int index = 0; index < fullEffectList.size(); index++) {
			EffectBase effectOrScene = fullEffectList.get(index);
			int effectOrSceneCapability = effectOrScene.getCapabilities();
			// Every required bit must be present, not just one of them: with mode mask 80 (16|64),
			// an entry with capabilities 17 fails because bit 64 is missing.
			if (((effectOrSceneCapability & capability) != capability) || ((effectOrSceneCapability & cameraTypeCapability) != cameraTypeCapability)) {
				continue;
			}

			// Add to list
			filteredList.add(effectOrScene);
		}

		// A new list is built on every call, so list properties set from it change identity even
		// when the contents are the same.
		return filteredList;
	}

	@Override
	protected void initializeOverride() {
		// The base initialization runs first, before the intent scene is chosen and the handlers
		// are attached.
		super.initializeOverride();

		// Get initial scene from start intent
		HTCCamera cameraActivity = this.getCameraActivity();
		// An optional intent extra naming the scene to start with; it is matched against the
		// display names of the filtered scene list.
		String name = cameraActivity.getIntent().getStringExtra("scene-mode");
		LOG.V(TAG, "initializeOverride() - Initial scene name is '" + name + "'");
		if (name != null) {
			this.updateSceneList(); // Update scene list before searching it
			List<EffectBase> scenes = this.sceneList.getValue();
			// Searched from the end, so the later of two scenes with the same name is chosen.
			for (int index = scenes.size() - 1; index >= 0; index--) {
				EffectBase scene = scenes.get(index);
				if (name.equals(scene.getName())) {
					LOG.V(TAG, "initializeOverride() - Initial scene is '" + name + "'");
					EffectContext newContext = this.m_EffectContextHandles.getLast().effectContext;
					// The matched entry goes to the main camera photo slot in photo mode, or to
					// the main video slot in video mode only when video scenes are enabled.
					if(this.getCameraMode() == CameraMode.Photo){
						newContext.mainCameraScene = scene;
					}else if( FeatureConfig.isVideoSceneSupported()){
						newContext.mainVideoScene = scene;
					}else{
						LOG.E(TAG, "initializeOverride() - Video scene is not supported");
						// With video scenes disabled the search stops without changing the context
						// or calling setup.
						break;
					}
					// Rebuilds lists and applies the new scene right away so the intent scene is
					// in effect from the start.
					this.setupCurrentEffectAndScene(2);
					break;
				}
			}
		}

		// Watch IFlashController
		this.m_FlashController = this.getUIComponent(IFlashController.class);
		// When the flash controller is not available yet, it is picked up later in
		// onMonitoredComponentAdded; until then updateFlashState only logs a warning.
		if(this.m_FlashController==null) {
			// Start monitoring component
			this.startMonitoringComponent(IFlashController.class);
		}

		// Start monitoring ICaptureModeManager
		this.startMonitoringComponent(ICaptureModeManager.class);

		// Register event handlers
		final HTCCamera ca = cameraActivity;
		// A new intent resets effects and scenes right away when the camera is open; otherwise the
		// reset is deferred and performed by the camera-open trigger below.
		cameraActivity.addEventHandler(HTCCamera.EVENT_NEW_INTENT, new EventHandler<EventArgs>() {
			@Override
			public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
			{
				if(ca.getProperty(HTCCamera.PROPERTY_IS_CAMERA_OPEN)){
					EffectManager.this.resetForNewIntent();
				}else{
					EffectManager.this.m_PendingResetForNewIntent = true;
				}
			}
		});
		// Any settings replacement invalidates the image settings each applied object saved before
		// changing them, so the saved copies of all three last-applied objects are discarded.
		cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_SETTINGS, new com.htc.camera.base.PropertyChangedListener<CameraSettings>() {
			@Override
			public void onPropertyChanged(Object sender, PropertyKey<CameraSettings> key, PropertyChangeEventArgs<CameraSettings> e) {
				// setting has changed, reset backup image settings
				LOG.V(TAG, "initializeOverride() - Reset backup image settings");
				if (EffectManager.this.m_LastAppliedEffect != null) {
					EffectManager.this.m_LastAppliedEffect.resetBackupImageSettings();
				}
				if (EffectManager.this.m_LastAppliedScene != null) {
					EffectManager.this.m_LastAppliedScene.resetBackupImageSettings();
				}
				if (EffectManager.this.m_LastAppliedVideoScene != null) {
					EffectManager.this.m_LastAppliedVideoScene.resetBackupImageSettings();
				}
			}
		});
		
		// update effect and scene list if camera mode is changed.
		cameraActivity.cameraMode.addChangedCallback(new PropertyChangedListener<CameraMode>(){
			// A mode switch re-runs setup with the camera open; while closed, the camera-open
			// trigger performs the same setup later.
			@Override
			public void onPropertyChanged(
					Property<CameraMode> property,
					PropertyChangedEventArgs<CameraMode> e) {
				if(EffectManager.this.getCameraActivity().getProperty(HTCCamera.PROPERTY_IS_CAMERA_OPEN)) {
                    EffectManager.this.setupCurrentEffectAndScene(0);
                }
			}
			
		});

		// Monitor app status
		EffectManager.this.legacyTriggers.add(new Trigger(cameraActivity.isActivityPaused, true) {
			// Entering the paused state frees cached resources of every effect and scene and drops
			// any deferred intent reset, so resuming does not replay it.
			@Override
			protected void onEnter() {
				for (EffectBase effect : EffectManager.this.m_AllEffects) {
					effect.releaseCachedResources();
				}
				for (EffectBase scene : EffectManager.this.m_AllScenes) {
					scene.releaseCachedResources();
				}
				for (EffectBase videoScene : EffectManager.this.m_AllVideoScenes) {
					videoScene.releaseCachedResources();
				}
				EffectManager.this.m_PendingResetForNewIntent = false;
			}
		});

		//IsCameraOpenedTrigger for onEffectContextChanged
		EffectManager.this.triggers.add(new com.htc.camera.data.Trigger<Boolean>(cameraActivity, HTCCamera.PROPERTY_IS_CAMERA_OPEN, true) {
			// On camera open the steps run in a fixed order: a deferred intent reset, then a
			// pending context from setEffectContext, then a full setup, so setup always sees the
			// final context and defaults.
			@Override
			protected void onEnter() {
				if(EffectManager.this.m_PendingResetForNewIntent) {
					EffectManager.this.resetForNewIntent();
				}
				if(EffectManager.this.m_NewEffectContext!=null) {
					EffectManager.this.onEffectContextChanged();
				}
				EffectManager.this.setupCurrentEffectAndScene(2);
			}
		});
		
		// Monitor resetting setting flag
		EffectManager.this.legacyTriggers.add(new Trigger(cameraActivity.isResettingToDefault, true) {
			// Runs when settings are being reset to defaults: saved image settings are dropped,
			// the base context is cleared and the auto scene becomes the stored photo scene.
			@Override
			protected void onEnter() {
				// reset backup image settings
				if (EffectManager.this.m_LastAppliedEffect != null) {
					EffectManager.this.m_LastAppliedEffect.resetBackupImageSettings();
				}
				if (EffectManager.this.m_LastAppliedScene != null) {
					EffectManager.this.m_LastAppliedScene.resetBackupImageSettings();
				}
				if (EffectManager.this.m_LastAppliedVideoScene != null) {
					EffectManager.this.m_LastAppliedVideoScene.resetBackupImageSettings();
				}
				// Only the first, bottom context is cleared here; any contexts pushed above it
				// keep their slots.
				EffectManager.this.m_EffectContextHandles.getFirst().clearEffectsAndScenes();
				// The auto scene is assigned directly instead of through
				// updateDefaultEffectAndScene, and its name is stored so a later recompute reading
				// the setting also yields the auto scene.
				EffectManager.this.m_DefaultScene = EffectManager.this.m_AutoScene;
				EffectManager.this.getSettings().set("pref_camera_scene", EffectManager.this.m_DefaultScene.getName());
				// reset default video scene
				EffectManager.this.m_NeedToApplyEffectAgain = true;
				EffectManager.this.m_DefaultVideoScene = EffectManager.this.m_AllVideoScenes.get(0);
				
				// reset
				EffectManager.this.prepareEffectForNewMode(CameraType.Main, CameraMode.Photo, true);
				EffectManager.this.reset(false);
			}
		});
		
		// A capture failing with the driver-failure reason sets the re-apply flag, so the next
		// applyEffect cancels and applies the current object again instead of skipping it as
		// unchanged.
		final com.htc.camera.event.EventHandler<CaptureEventArgs> captureFailedEventHandler = new com.htc.camera.event.EventHandler<CaptureEventArgs>() {
			@Override
			public void onEventReceived(Event<CaptureEventArgs> event, Object sender, final CaptureEventArgs e) {
				// Check whether we cannot take picture
				if (e.failedReason == CaptureFailedReason.DriverFail) {
					// The handler is attached to the camera thread's event, and the flag is
					// written back through this component's invokeAsync rather than inside the
					// handler.
					EffectManager.this.invokeAsync(new Runnable() {
						@Override
						public void run() {
							// Re-apply effect and scene next time
							LOG.W(TAG, "Capture failed due to driver failure");
							EffectManager.this.m_NeedToApplyEffectAgain = true;
						}
					});
				}
			}
		};
		// The handler is attached from a task run on the camera thread, so registration with
		// captureFailedEvent happens on that thread.
		this.getCameraThread().invokeAsync(new Runnable() {
			@Override
			public void run() {
				LOG.V(TAG, "Setup event handlers for camera thread");
				
				// Monitor capture result
				EffectManager.this.getCameraThread().captureFailedEvent.addHandler(captureFailedEventHandler);
			}
		});
	}

	/**
	 * @param effect The effect
	 * @param scene The scene
	 * @return Whether flash is supported by given effect and scene
	 */
	private boolean canEnableFlash(EffectBase effect, EffectBase scene) {
		// Check for disable flash
		return ((effect == null && scene == null) || 
				(scene == null && effect != null && effect.isFlashSupported()) || 
				(effect == null && scene != null && scene.isFlashSupported()) || 
				(effect != null && scene != null && effect.isFlashSupported() && scene.isFlashSupported()));
	}

	/**
	 * Both monitored components are hooked once and then no longer monitored; the base class is
	 * still notified for every added component.
	 */
	@Override
	protected void onMonitoredComponentAdded(Component component) {
		// Each capture mode change clears the effects of every stacked context, from top to
		// bottom; scenes are left as they are.
		if (component instanceof ICaptureModeManager) {
			((ICaptureModeManager)component).captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>() {
				@Override
				public void onPropertyChanged(Property<CaptureMode> property, PropertyChangedEventArgs<CaptureMode> e) {
					// clear effect context
					for(int i=m_EffectContextHandles.size()-1; i>=0; i--){
						m_EffectContextHandles.get(i).clearEffects();
					}
				}
			});
			// Monitoring stops after the listener is attached, so a later instance of the
			// component would not get the listener.
			this.stopMonitoringComponent(ICaptureModeManager.class);
		}
		else if (component instanceof IFlashController) {
			// Keeping the controller lets updateFlashState act instead of returning early.
			this.m_FlashController = (IFlashController)component;
			this.stopMonitoringComponent(IFlashController.class);
		}

		super.onMonitoredComponentAdded(component);
	}

	/**
	 * Prepares a switch to the given camera type and mode: the current effect and scenes are
	 * cancelled against their successors and those successors are prepared, but nothing is applied
	 * here. With the reset flag the successors are the defaults; otherwise they come from
	 * selectEffectAndScene for the target type and mode.
	 */
	final void prepareEffectForNewMode(CameraType deatCameraType, CameraMode deatCameraMode, boolean resetEffectAndScene) {
		if (resetEffectAndScene) {
			LOG.V(TAG, "prepareEffectForNewMode() - Reset effect and scene");
		}
		// Process effects and scene
		EffectBase oldEffect = this.currentEffect.getValue();
		EffectBase oldScene = this.currentScene.getValue();
		EffectBase oldVideoScene = this.currentVideoScene.getValue();
		EffectBase newEffect = null;
		EffectBase newScene = null;
		EffectBase newVideoScene = null;
		
		if (resetEffectAndScene){
			newEffect = m_DefaultEffect;
			newScene = m_DefaultScene;
			newVideoScene = m_DefaultVideoScene;
		}
		else{
			Reference<EffectBase> deatNewEffect = new Reference<EffectBase>();
			Reference<EffectBase> deatNewScene = new Reference<EffectBase>();
			Reference<EffectBase> deatNewVideoScene = new Reference<EffectBase>();
			// The selection uses the target type and mode, not the current ones, so the slots of
			// the camera being switched to are read.
			this.selectEffectAndScene(deatCameraType, deatCameraMode, deatNewEffect, deatNewScene, deatNewVideoScene);
			newEffect = deatNewEffect.target;
			newScene = deatNewScene.target;
			newVideoScene = deatNewVideoScene.target;			
		}
		LOG.V(TAG, "prepareEffectForNewMode() - Next effect : ", newEffect);
		LOG.V(TAG, "prepareEffectForNewMode() - Next scene : ", newScene);
		LOG.V(TAG, "prepareEffectForNewMode() - Next video scene : ", newVideoScene);
		
		// Changes are measured against the current state, before the switch has taken place.
		boolean cameraTypeChanged = (this.getCameraType() != deatCameraType);
		boolean cameraModeChanged = (this.getCameraMode() != deatCameraMode);
        
        HTCCamera cameraActivity = this.getCameraActivity();
        boolean isPreviewRunning = (cameraActivity.isPreviewStarting.getValue() || cameraActivity.isPreviewStarted.getValue());
        // Flags: 1 preview not running, 2 camera type changed, 4 camera mode changed
        int cancelFlags = (isPreviewRunning ? 0 : 1);
		// Flag 1 means preview is not running, 2 a camera type change and 4 a camera mode change.
		// Example: preview stopped and switching from main to front camera gives 1|2 = 3.
		cancelFlags |= (cameraTypeChanged ? 2 : 0) | (cameraModeChanged ? 4 : 0);
		// Only an object that is actually being replaced gets prepareCancel and cancel; keeping
		// the same object skips both.
		if (oldEffect != null && oldEffect != newEffect) {
			LOG.V(TAG, "prepareEffectForNewMode() - Cancel effect : ", oldEffect);
			oldEffect.prepareCancel(newEffect, cancelFlags);
			oldEffect.cancel(newEffect);
		}
		if (oldScene != null && oldScene != newScene) {
			LOG.V(TAG, "prepareEffectForNewMode() - Cancel scene : ", oldScene);
			oldScene.prepareCancel(newScene,cancelFlags);
			oldScene.cancel(newScene);
		}
		if (oldVideoScene != null && oldVideoScene != newVideoScene) {
			LOG.V(TAG, "prepareEffectForNewMode() - Cancel video scene : ", oldVideoScene);
			oldVideoScene.prepareCancel(newVideoScene, cancelFlags);
			oldVideoScene.cancel(newVideoScene);
		}
		
		// The apply flags use the same bits as the cancel flags, so both sides of a switch see the
		// same state.
		int applyFlags = (isPreviewRunning ? 0 : 1);
		applyFlags |= (cameraTypeChanged ? 2 : 0) | (cameraModeChanged ? 4 : 0);
		if (newEffect != null && oldEffect != newEffect) {
			LOG.V(TAG, "prepareEffectForNewMode() - Prepare applying effect : ", newEffect);
			newEffect.prepareApply(oldEffect,applyFlags);
		}
		// A missing successor scene is only logged; the old scene has still been cancelled above.
		if (oldScene != newScene) {
			if(newScene != null) {
				LOG.V(TAG, "prepareEffectForNewMode() - Prepare applying scene : ", newScene);
				newScene.prepareApply(oldScene,applyFlags);
			} else {
				LOG.E(TAG, "prepareEffectForNewMode() - nextScene is null");
			}
		}
		if (oldVideoScene != newVideoScene) {
			if(newVideoScene != null) {
				LOG.V(TAG, "prepareEffectForNewMode() - Prepare applying video scene : ", newVideoScene);
				newVideoScene.prepareApply(oldVideoScene,applyFlags);
			} else {
				LOG.E(TAG, "prepareEffectForNewMode() - nextVideoScene is null");
			}
		}
	}

	/**
	 * Writes the default effect into all four effect slots and the default scenes into all four
	 * scene slots of the active context, and sets the current effect and scene properties. Objects
	 * are applied only when applyImmediately is true; otherwise only the properties change.
	 */
	final void reset(boolean applyImmediately) {
		EffectContextHandle lastHandle = this.m_EffectContextHandles.getLast();
		EffectContext oldContext = lastHandle.effectContext;
		// Set effect
		oldContext.mainCameraEffect = this.m_DefaultEffect;
		oldContext.mainVideoEffect = this.m_DefaultEffect;
		oldContext.frontCameraEffect = this.m_DefaultEffect;
		oldContext.frontVideoEffect = this.m_DefaultEffect;
		
		if (applyImmediately) {
			this.applyEffect(this.m_DefaultEffect);
		}
		this.currentEffect.setValue(this.propertyOwnerKey, this.m_DefaultEffect);

		//Update video scene
		this.updateDefaultEffectAndScene();
		oldContext.mainCameraScene = this.m_DefaultScene;
		oldContext.mainVideoScene = this.m_DefaultVideoScene;
		// With front camera scenes disabled the front photo slot is left null;
		// selectEffectAndScene later turns that null into the default scene.
		oldContext.frontCameraScene = FeatureConfig.isFrontCameraSceneEnabled() ? this.m_DefaultScene : null;
		oldContext.frontVideoScene = this.m_DefaultVideoScene;
		EffectBase newScene;
		// The current scene property follows the camera now in use: the main photo slot for a main
		// camera, the front photo slot otherwise, which can be null.
		if(this.getCameraType().isMainCamera()){
			newScene = oldContext.mainCameraScene;
		}else{
			newScene = oldContext.frontCameraScene;
		}
		if (applyImmediately) {
			this.applyEffect(newScene);
		}
		this.currentScene.setValue(this.propertyOwnerKey, newScene);
	}

	/**
	 * Chooses the effect, photo scene and video scene for a camera type and mode from the active
	 * context, without changing any state. Locks replace saved choices with defaults, and every
	 * null result is replaced by the matching default, so the outputs are never null once the
	 * defaults are set.
	 */
	private void selectEffectAndScene(	CameraType checkingCameraType, CameraMode checkingCameraMode, 
										Reference<EffectBase> outNewEffect, 
										Reference<EffectBase> outNewScene, 
										Reference<EffectBase> outNewVideoScene) {
		EffectContextHandle lastHandle = this.m_EffectContextHandles.getLast();
		EffectContext oldContext = lastHandle.effectContext;
		EffectBase newEffect = null;
		EffectBase newScene = null;
		EffectBase newVideoScene = null;
		boolean cameraIsPicMode = (checkingCameraMode == CameraMode.Photo);
		boolean isSceneLocked = oldContext.isSceneLocked;
		// The video scene lock reads the same isSceneLocked flag, so one lock governs both photo
		// and video scenes.
		boolean isVideoSceneLocked = oldContext.isSceneLocked;
		boolean isEffectLocked = oldContext.isEffectLocked;
		if(checkingCameraType.isMainCamera()) {
			if(!isSceneLocked) {
				// In video mode the photo scene is always the auto scene, regardless of the saved
				// photo scene.
				newScene = cameraIsPicMode ? oldContext.mainCameraScene : m_AutoScene;
			} else{
				newScene = this.m_DefaultScene;
			}
			if(!isVideoSceneLocked) {
				newVideoScene = oldContext.mainVideoScene;
			} else {
				newVideoScene = this.m_DefaultVideoScene;
			}
			// A saved effect is restored only when the chosen scene is null, auto or smart
			// detection; any other scene forces the default effect. Example: with the HDR scene
			// saved for photo mode, the default effect is chosen even if a sepia effect was saved.
			if((!isEffectLocked) && (newScene == null || newScene instanceof AutoScene  || newScene instanceof SmartSceneDetectorScene ) ){
				newEffect = cameraIsPicMode ? oldContext.mainCameraEffect : oldContext.mainVideoEffect;
			} else {
				newEffect = this.m_DefaultEffect;
			}
			
		} else {
			if(!isSceneLocked) {
				newScene = cameraIsPicMode ? oldContext.frontCameraScene : m_AutoScene;
			} else{ 
				newScene = this.m_DefaultScene;
			}
			// The front camera keeps its own video scene only when front camera video scenes are
			// enabled; otherwise it gets the default video scene.
			if(!isVideoSceneLocked && FeatureConfig.isFrontCameraVideoSceneEnabled()){
				newVideoScene = oldContext.frontVideoScene;
			}else{
				newVideoScene = this.m_DefaultVideoScene;
			}
			if((!isEffectLocked) && ( newScene == null || newScene instanceof AutoScene  || newScene instanceof SmartSceneDetectorScene ) ){
				newEffect = cameraIsPicMode ? oldContext.frontCameraEffect : oldContext.frontVideoEffect;
			} else {
				newEffect = this.m_DefaultEffect;
			}
		}
		if (newEffect == null) {
			newEffect = this.m_DefaultEffect;
		}
		if (newScene == null) {
			newScene = this.m_DefaultScene;
		}
		if (newVideoScene == null) {
			newVideoScene = this.m_DefaultVideoScene;
		}
		
		// Any output reference may be null, so callers can ask for only some of the results.
		if(outNewEffect != null){
			outNewEffect.target = newEffect;
		}
		if(outNewScene != null){
			outNewScene.target = newScene;
		}
		if(outNewVideoScene != null){
			outNewVideoScene.target = newVideoScene;
		}
	}

	@Override
	public <T extends EffectBase> boolean setCurrentEffect(Class<T> type, int flags) {
		if (type == null) {
			// A null class selects the none effect.
			type = (Class)NoneEffect.class;
		}
		LOG.V(TAG, "setCurrentEffect() - Class : ", type.getSimpleName());

		// Check thread
		this.threadAccessCheck();

		// Check component status
		if (!this.isRunning()) {
			LOG.E(TAG, "setCurrentEffect() - Component is not running");
			return false;
		}

		// Get effect list
		List<EffectBase> effectList = this.effectList.getValue();
		// The list is null before any setup has published one, for example before the first camera
		// open.
		if (effectList == null) {
			LOG.E(TAG, "setCurrentEffect() - No effect list");
			return false;
		}

		// Find effect
		EffectBase newEffect = this.findEffect(effectList, type);
		// Only the filtered list is searched, so an effect filtered out for the current camera or
		// mode is reported as not found.
		if (newEffect == null) {
			LOG.E(TAG, "setCurrentEffect() - No effect found");
			return false;
		}

		// Check whether this is supported
		if (!this.isEffectSupported(newEffect)) {
			LOG.E(TAG, "setCurrentEffect() - Current camera or mode is not supported by effect " + newEffect);
			return false;
		}

		// Check prerequisite for applying effect to auto scene only
		if (!(newEffect instanceof NoneEffect)) {
			// Effects other than none need the plain scene: auto or smart detection in photo mode,
			// or the normal video scene in video mode. A null current scene is allowed.
			switch (this.getCameraMode()) {
				case Photo:
					EffectBase currentScene = this.currentScene.getValue();
					if (currentScene != null && !(currentScene instanceof AutoScene) && !(currentScene instanceof SmartSceneDetectorScene)) {
						LOG.E(TAG, "setCurrentEffect() - Cannot change effect because current scene is not auto");
						return false;
					}
					break;
				case Video:
					EffectBase currentVideoScene = this.currentVideoScene.getValue();
					if (currentVideoScene != null && !(currentVideoScene instanceof NormalVideoEffect)) {
						LOG.E(TAG, "setCurrentEffect() - Cannot change effect because current video scene is not normal");
						return false;
					}
					break;
			}
		}
		
		EffectContextHandle lastHandle = this.m_EffectContextHandles.getLast();
		EffectContext oldContext = lastHandle.effectContext;
		// A locked context still accepts the default effect, so resetting to the default is always
		// possible.
		if(newEffect != this.m_DefaultEffect && oldContext.isEffectLocked ){
			LOG.E(TAG, "setCurrentEffect() - Effect is locked");
			return false;
		}
		
		switch (this.getCameraMode()) {
			case Photo:
				// Bit 0x20 (32) is the video capability. An effect picked in photo mode also fills
				// the video slot only when it supports video; otherwise the video slot gets the
				// default, so switching modes never restores an effect that cannot run there.
				boolean videoEffectSupported = ((newEffect.getCapabilities() & 0x20) != 0); 
				if(this.getCameraType().isMainCamera()) {
					oldContext.mainCameraEffect = newEffect;
					oldContext.mainVideoEffect = videoEffectSupported?newEffect:this.m_DefaultEffect;
				}else {
					oldContext.frontCameraEffect = newEffect;
					oldContext.frontVideoEffect = videoEffectSupported?newEffect:this.m_DefaultEffect;
				}
				break;
			case Video:
				// The mirror case in video mode: bit 0x10 (16) is the photo capability and decides
				// whether the photo slot follows.
				boolean cameraEffectSupported = ((newEffect.getCapabilities() & 0x10) != 0);
				if(this.getCameraType().isMainCamera()) {
					oldContext.mainVideoEffect = newEffect;
					oldContext.mainCameraEffect = cameraEffectSupported?newEffect:this.m_DefaultEffect;
				}else {
					oldContext.frontVideoEffect = newEffect;
					oldContext.frontCameraEffect = cameraEffectSupported?newEffect:this.m_DefaultEffect;
				}
				break;
		}
		// Apply new effect
		this.applyEffect(newEffect);
		// The property is set after applying, so listeners see the new value only once the effect
		// is active.
		this.currentEffect.setValue(this.propertyOwnerKey, newEffect);
		// Update flash state and self timer
		this.updateFlashState(newEffect);
		// Flash and self timer state follow the new effect, combined with the current scene for
		// flash.
		this.updateSelfTimerState(newEffect);
		return true;
	}

	@Override
	public <T extends EffectBase> boolean setCurrentScene(Class<T> type, int flags) {
		if (type == null) {
			// A null class selects the auto scene.
			type = (Class)AutoScene.class;
		}
		LOG.V(TAG, "setCurrentScene() - Class : ", type.getSimpleName());

		// Check thread
		this.threadAccessCheck();

		// Check component status
		if (!this.isRunning()) {
			LOG.E(TAG, "setCurrentScene() - Component is not running");
			return false;
		}

		// Get scene list
		List<EffectBase> sceneList = this.sceneList.getValue();
		if (sceneList == null) {
			LOG.E(TAG, "setCurrentScene() - No scene list");
			return false;
		}

		// Find scene
		EffectBase newScene = this.findEffect(sceneList, type);
		if (newScene == null) {
			LOG.E(TAG, "setCurrentScene() - No scene found");
			return false;
		}

		// Check whether this is supported
		if (!this.isEffectSupported(newScene)) {
			LOG.E(TAG, "setCurrentScene() - Current camera or mode is not supported by scene " + newScene);
			return false;
		}

		EffectContextHandle lastHandle = this.m_EffectContextHandles.getLast();
		EffectContext oldContext = lastHandle.effectContext;
		// A locked context still accepts the default scene.
		if(newScene != this.m_DefaultScene && oldContext.isSceneLocked ){
			LOG.E(TAG, "setCurrentScene() - Scene is locked");
			return false;
		}
		
		// The scene is stored in the slot of the camera in use, whatever the camera mode.
		if(this.getCameraType().isMainCamera()) {
			oldContext.mainCameraScene = newScene;
		}else {
			oldContext.frontCameraScene = newScene;
		}
		
		// Plain scenes are applied first and the saved effect is restored after, so the effect
		// runs on top of the scene; the setting stores the plain scene's own name.
		if (newScene instanceof AutoScene  || newScene instanceof SmartSceneDetectorScene) {
			if(CameraMode.Photo == this.getCameraMode()){
				this.getSettings().set("pref_camera_scene", newScene.getName());
			}
			this.applyEffect(newScene);
			this.currentScene.setValue(this.propertyOwnerKey, newScene);

			if(this.getCameraMode() == CameraMode.Photo){
				EffectBase newEffect;
				if(this.getCameraType().isMainCamera()){
					newEffect = oldContext.mainCameraEffect;
				}else{
					newEffect = oldContext.frontCameraEffect;
				}
				// A null saved effect falls back to the default effect.
				if(newEffect == null){
					newEffect = this.m_DefaultEffect;
				}
				LOG.W(TAG, "setCurrentScene() - Restore effect to '" + newEffect + "'");
				this.applyEffect(newEffect);
				this.currentEffect.setValue(this.propertyOwnerKey, newEffect);
			}
		} else {
			// Only the ZOE scene is remembered in settings, other scenes store the auto scene
			if(CameraMode.Photo == this.getCameraMode()){
				if (newScene instanceof ZoeScene) {
					this.getSettings().set("pref_camera_scene", newScene.getName());
				} else {
					this.getSettings().set("pref_camera_scene", this.m_AutoScene.getName());
				}
			}
			// The none effect is applied before the special scene, so the old effect is cancelled
			// before the scene takes over.
			if (this.getCameraMode() == CameraMode.Photo) {
				EffectBase oldEffect = this.currentEffect.getValue();
				if (oldEffect != null && !(oldEffect instanceof NoneEffect)) {
					LOG.W(TAG, "setCurrentScene() - Change effect to 'none'");
					this.applyEffect(this.m_NoneEffect);
					this.currentEffect.setValue(this.propertyOwnerKey, this.m_NoneEffect);
				}
			}
			this.applyEffect(newScene);
			this.currentScene.setValue(this.propertyOwnerKey, newScene);
		}
		// Update flash state and self timer
		this.updateFlashState(newScene);
		this.updateSelfTimerState(newScene);
		// Fast shot-to-shot mode is updated only for scene changes, not in setCurrentEffect.
		this.updateFastShotToShotMode(newScene);
		return true;
	}

	@Override
	public <T extends EffectBase> boolean setCurrentVideoScene(Class<T> type, int flags) {
		if (type == null) {
			// A null class selects the normal video scene.
			type = (Class)NormalVideoEffect.class;
		}
		LOG.V(TAG, "setCurrentVideoScene() - Class : ", type.getSimpleName());

		// Check thread
		this.threadAccessCheck();

		// Check component status
		if (!this.isRunning()) {
			LOG.E(TAG, "setCurrentVideoScene() - Component is not running");
			return false;
		}

		// Get video scene list
		List<EffectBase> videoSceneList = this.videosceneList.getValue();

		if (videoSceneList == null) {
			LOG.E(TAG, "setCurrentVideoScene() - No scene list");
			return false;
		}

		// Find scene
		EffectBase newVideoScene = this.findEffect(videoSceneList, type);

		if (newVideoScene == null) {
			LOG.E(TAG, "setCurrentVideoScene() - No scene found");
			return false;
		}

		// Check whether this is supported
		if (!this.isEffectSupported(newVideoScene)) {
			LOG.E(TAG, "setCurrentVideoScene() - Current camera or mode is not supported by scene " + newVideoScene);
			return false;
		}
		
		EffectContextHandle lastHandle = this.m_EffectContextHandles.getLast();
		EffectContext oldContext = lastHandle.effectContext;
		// Video scenes use the same isSceneLocked flag as photo scenes; only the default video
		// scene gets through a lock.
		if(newVideoScene != this.m_DefaultVideoScene && oldContext.isSceneLocked){
			LOG.E(TAG, "setCurrentVideoScene() - Scene is locked");
			return false;
		}
		
		if(this.getCameraType().isMainCamera()) {
			oldContext.mainVideoScene = newVideoScene;
		}else {
			oldContext.frontVideoScene = newVideoScene;
		}
		
		// Video scenes go through applyVideoScene, which tracks m_LastAppliedVideoScene separately
		// from the photo scene tracked by applyEffect.
		if (newVideoScene instanceof NormalVideoEffect) {
			this.applyVideoScene(newVideoScene);
			this.currentVideoScene.setValue(this.propertyOwnerKey, newVideoScene);
			
			if(this.getCameraMode() == CameraMode.Video){
				EffectBase newEffect;
				if(this.getCameraType().isMainCamera()){
					newEffect = oldContext.mainVideoEffect;
				}else{
					newEffect = oldContext.frontVideoEffect;
				}
				// A null saved video effect falls back to the default effect.
				if(newEffect == null){
					newEffect = this.m_DefaultEffect;
				}
				LOG.W(TAG, "setCurrentVideoScene() - Restore effect to '" + newEffect + "'");
				this.applyEffect(newEffect);
				this.currentEffect.setValue(this.propertyOwnerKey, newEffect);
			}
		} else {
			// Special video scenes clear any effect before the scene is applied, but only while in
			// video mode.
			if (this.getCameraMode() == CameraMode.Video) {
				EffectBase oldEffect = this.currentEffect.getValue();
				if (oldEffect != null && !(oldEffect instanceof NoneEffect)) {
					LOG.W(TAG, "setCurrentVideoScene() - Change effect to 'none'");
					this.applyEffect(this.m_NoneEffect);
					this.currentEffect.setValue(this.propertyOwnerKey, this.m_NoneEffect);
				}
			}
			this.applyVideoScene(newVideoScene);
			this.currentVideoScene.setValue(this.propertyOwnerKey, newVideoScene);
		}
		
		// The current video scene was set in both branches just above, so it is not null when its
		// name is read here.
		LOG.V(TAG, "after setcurrentVideoScene, currentVideoScene is:" + 
				this.currentVideoScene.getValue().getName());
		
		return true;
	}

	/**
	 * Full resolve and apply for the current camera: the unused camera's effects are reset,
	 * choices are selected from the active context, lists are rebuilt and applied, and flash, self
	 * timer and fast shot-to-shot state are updated.
	 */
	final void setupCurrentEffectAndScene(int flags) {
		// Stays true for an unknown mode and for a special video scene in video mode, so both of
		// those fall into the none-effect path below.
		boolean useNoneEffect = true;
		LOG.V(TAG, "setupCurrentEffectAndScene() - Start");
		EffectContextHandle lastHandle = this.m_EffectContextHandles.getLast();
		EffectContext oldContext = lastHandle.effectContext;

		// Reset effects of the camera which is not in use
		if(this.getCameraType().isMainCamera()) {
			// The camera not in use loses its effects, so switching cameras later starts that
			// camera with the default effect.
			oldContext.frontCameraEffect = this.m_DefaultEffect;
			oldContext.frontVideoEffect = this.m_DefaultEffect;
		} else {
			oldContext.mainCameraEffect = this.m_DefaultEffect;
			oldContext.mainVideoEffect = this.m_DefaultEffect;
		}

		Reference<EffectBase> outNewEffect = new Reference<EffectBase>();
		Reference<EffectBase> outNewScene = new Reference<EffectBase>();
		Reference<EffectBase> outNewVideoScene = new Reference<EffectBase>();
		this.selectEffectAndScene(this.getCameraType(), this.getCameraMode(), outNewEffect, outNewScene, outNewVideoScene);
		EffectBase newEffect = outNewEffect.target;
		EffectBase newScene = outNewScene.target;
		EffectBase newVideoScene = outNewVideoScene.target;

		// A special scene forces the none effect
		switch (this.getCameraMode()) {
			case Photo:
				// In photo mode the none effect is forced whenever the scene is neither auto nor
				// smart detection.
				useNoneEffect = (newScene != null && !(newScene instanceof AutoScene) && !(newScene instanceof SmartSceneDetectorScene));
				break;
			case Video:
				// A special video scene breaks out with useNoneEffect still true; only a null or
				// normal video scene clears it.
				if (newVideoScene != null && !(newVideoScene instanceof NormalVideoEffect)) {
					break;
				}
				useNoneEffect = false;
				break;
			default:
				LOG.E(TAG, "setupCurrentEffectAndScene() - Unknown camera mode");
				break;
		}

		// The order mirrors the setters: when the none effect is forced it is applied before the
		// scenes, so the old effect is cancelled first; otherwise scenes are applied first and the
		// effect goes on top.
		if (useNoneEffect) {
			newEffect = this.m_NoneEffect;
			this.updateEffectList(newEffect);
			this.updateSceneList(newScene);
			this.updateVideoSceneList(newVideoScene);
		} else {
			this.updateSceneList(newScene);
			this.updateVideoSceneList(newVideoScene);
			this.updateEffectList(newEffect);
		}

		// Pick the effect or scene which decides flash, self timer and shot-to-shot state
		EffectBase activeEffectOrScene = newVideoScene;
		// The object that decides flash, self timer and shot-to-shot state is the video scene when
		// it is special, else the photo scene when it is special, else the effect. Example: normal
		// video scene with the auto scene and a sepia effect picks sepia.
		if (activeEffectOrScene == null || activeEffectOrScene instanceof NormalVideoEffect) {
			if (newScene != null && !(newScene instanceof AutoScene) && !(newScene instanceof SmartSceneDetectorScene)) {
				activeEffectOrScene = newScene;
			} else {
				activeEffectOrScene = newEffect;
			}
		}
		this.updateFlashState(activeEffectOrScene);
		this.updateSelfTimerState(activeEffectOrScene);
		this.updateFastShotToShotMode(activeEffectOrScene);
		// Cleared after the list updates, so the forced re-apply affects only the applyEffect
		// calls made above.
		this.m_NeedToApplyEffectAgain = false;
		LOG.V(TAG, "setupCurrentEffectAndScene() - End");
	}

	/**
	 * Applies the context stored by setEffectContext, then forgets it. Parts whose copy flags are
	 * set keep their current state; parts not copied are reset to the new context's defaults or
	 * saved slots.
	 */
	final void onEffectContextChanged(){
		if(this.m_NewEffectContext==null){
			LOG.W(TAG, "onEffectContextChanged() - No effect context needs to be applied");
			return;
		}
		
		LOG.V(TAG, "onEffectContextChanged() - New effect context: ", this.m_NewEffectContext.toString());

		// Defaults are recomputed first because the new context may name its own default classes.
		this.updateDefaultEffectAndScene();
		int flags = this.m_NewEffectContext.getFlags();
		
		// Flag 1 means effects were copied from the previous context; without it the effect list
		// is republished and the default effect is made current.
		if((flags&1) == 0) {
			this.updateEffectList();
			// The default effect is looked up in the freshly published list, so it must pass the
			// capability filter to be found.
			this.setCurrentEffect(this.m_DefaultEffect.getClass(),2);
		} 
		
		// Without flag 4 the scenes come from the new context's slots for the current camera, or
		// from the defaults when the context locks scenes or a slot is null.
		if((flags&4) == 0) {
			EffectBase newScene;
			EffectBase newVideoScene;
			if(!this.m_NewEffectContext.isSceneLocked){
				if(this.getCameraType().isMainCamera()){
					newScene = this.m_NewEffectContext.mainCameraScene;
					newVideoScene = this.m_NewEffectContext.mainVideoScene;
				}else{
					newScene = this.m_NewEffectContext.frontCameraScene;
					newVideoScene = this.m_NewEffectContext.frontVideoScene;
				}
			}else{
				newScene = null;
				newVideoScene = null;
			}
			if(newScene == null ){
				newScene = this.m_DefaultScene;
			}
			if(newVideoScene == null){
				newVideoScene = this.m_DefaultVideoScene;
			}
			// The lists are published without applying anything, because the setters below search
			// the published lists.
			this.updateSceneList();
			this.updateVideoSceneList();
			this.setCurrentScene(newScene.getClass(),2);
			this.setCurrentVideoScene(newVideoScene.getClass(),16777218);
		}
		
		// Cleared after applying, so the camera-open trigger does not apply the same context
		// again.
		this.m_NewEffectContext = null;
	}
	
	/**
	 * Pushes a context on top of the handle list and returns its handle, or returns null when the
	 * component is neither running nor initializing. A null context is replaced by an empty one
	 * with the given flags.
	 */
	@Override
	public CloseableHandle setEffectContext(EffectContext newContext, int flags) {
		// Check thread
		this.threadAccessCheck();

		CloseableHandle returnValue = null;
		// Check component status
		if (!this.isRunningOrInitializing()) {
			LOG.E(TAG, "setEffectContext() - Component is not running");
		}else{
			if(newContext == null){
				newContext = new EffectContext(null,flags);
			}
			
			// Flag 1 copies effects and flag 4 copies scenes from the previous context
			if( (flags&2)!=0 ){
				// Flag 2 cancels copying effects, so flags 3 become 2.
				flags &= ~1;
			}
			// Flag 8 cancels copying scenes, so flags 12 become 8.
			if( (flags&8)!=0){
				flags &= ~4;
			}
			
			// The adjusted flags are stored on the context and read back by
			// onEffectContextChanged.
			newContext.setFlags(flags);
			
			EffectContextHandle handle = new EffectContextHandle(newContext);
			LOG.V(TAG, "setEffectContext() - Create handle : ", handle, ", flags : ", flags);
			// The previous top is read before addLast, because after it the new handle is the last
			// one.
			EffectContextHandle lastHandle = this.m_EffectContextHandles.getLast();
			this.m_EffectContextHandles.addLast(handle);
			
			// Copy setting from the previous
			EffectContext oldContext = lastHandle.effectContext;
			LOG.V(TAG, "setEffectContext() - New context: ", newContext.toString(), ", previous context: ", oldContext.toString());
			
			// Flag 1 copies the four effect slots of the previous context into the new one, so the
			// pushed context starts from the current choices instead of empty slots.
			if((flags&1)!=0){
				newContext.mainCameraEffect = oldContext.mainCameraEffect;
				newContext.mainVideoEffect = oldContext.mainVideoEffect;
				newContext.frontCameraEffect = oldContext.frontCameraEffect;
				newContext.frontVideoEffect = oldContext.frontVideoEffect;
			}
			if((flags&4)!=0){
				newContext.mainCameraScene = oldContext.mainCameraScene;
				newContext.mainVideoScene = oldContext.mainVideoScene;
				newContext.frontCameraScene = oldContext.frontCameraScene;
				newContext.frontVideoScene = oldContext.frontVideoScene;
			}
			
			// Kept until applied, either right away below or by the camera-open trigger.
			this.m_NewEffectContext = newContext;
			HTCCamera cameraActivity = this.getCameraActivity();
			// Apply now if the controller already runs the current camera type, otherwise wait for camera open
			CameraType cameraType = cameraActivity.cameraType.getValue();
			CameraController cameraController = cameraActivity.getCameraThread().getCameraController();
			// Applied now only when the camera controller already runs the camera type the
			// activity asks for; otherwise the camera-open trigger applies it.
			if(cameraController != null && cameraController.getCameraType() == cameraType) {
				this.onEffectContextChanged();
			} else {
				LOG.V(TAG, "setEffectContext() - Do effect context changed after camera open");
			}
			// Closing this handle pops the context again through deleteEffectContext.
			returnValue = handle;
		}
		return returnValue;
	}

	/**
	 * Every object in all three catalogs is released, not just the filtered or current ones,
	 * before the base class finishes.
	 */
	@Override
	protected void deinitializeOverride() {
		// Release all effects
		for (EffectBase effect : this.m_AllEffects) {
			effect.release();
		}

		// Release all scenes
		for (EffectBase scene : this.m_AllScenes) {
			scene.release();
		}

		// Release all video scenes
		for (EffectBase videoScene : this.m_AllVideoScenes) {
			videoScene.release();
		}

		super.deinitializeOverride();
	}

	/**
	 * Cancels the last applied object of the same kind and applies the new one. EffectMenuItem
	 * objects are tracked in m_LastAppliedEffect and everything else in m_LastAppliedScene, so
	 * effects and photo scenes replace each other only within their own kind.
	 */
	private void applyEffect(EffectBase newEffectOrScene) {
		// Get effect to cancel
		boolean isProcessingEffect = (newEffectOrScene instanceof EffectMenuItem);
		EffectBase oldEffectOrScene = (isProcessingEffect ? this.m_LastAppliedEffect : this.m_LastAppliedScene);

		// Check whether we should take action
		if (oldEffectOrScene == newEffectOrScene && !this.m_NeedToApplyEffectAgain) {
			return;
		}

		// Cancel old effect
		if (oldEffectOrScene != null) {
			LOG.V(TAG, "applyEffect() - Cancel ", (isProcessingEffect ? "effect" : "scene"), " '", oldEffectOrScene.getName(), "'");
			// prepareCancel gets flag 1 when the new object restarts preview after applying, so
			// the old one can skip work the restart redoes.
			oldEffectOrScene.prepareCancel(newEffectOrScene, ((newEffectOrScene != null && newEffectOrScene.willRestartPreviewAfterApplying()) ? 1 : 0));
			oldEffectOrScene.cancel(newEffectOrScene);

			// Raise event
			if (this.effectCanceledEvent.hasHandlers()) {
				this.effectCanceledEvent.raise(this, new OneValueEventArgs<EffectBase>(oldEffectOrScene));
			}
		}

		// Apply new effect
		if (newEffectOrScene != null) {
			LOG.V(TAG, "applyEffect() - Apply ", (isProcessingEffect ? "effect" : "scene"), " '", newEffectOrScene.getName(), "'");
			// Smart scene detection starts from default brightness, contrast, saturation,
			// sharpness, ISO and white balance, set before the scene applies.
			if(newEffectOrScene instanceof SmartSceneDetectorScene) {
				this.resetImageSettings();
			}
			// The cancelled object is passed in so the new one knows what it replaces; null means
			// nothing was applied before.
			newEffectOrScene.apply(oldEffectOrScene);

			// Raise event
			if (this.effectAppliedEvent.hasHandlers()) {
				this.effectAppliedEvent.raise(this, new OneValueEventArgs<EffectBase>(newEffectOrScene));
			}
		}

		// Update
		if (isProcessingEffect) {
			// A null argument cancels the old object and records null, so the next call applies
			// without cancelling.
			this.m_LastAppliedEffect = newEffectOrScene;
		}
		else {
			this.m_LastAppliedScene = newEffectOrScene;
		}
	}
	
	/**
	 * Replaces the applied video scene. Unlike applyEffect it ignores the re-apply flag, skips
	 * prepareCancel and raises no applied event. The argument must be non-null because apply is
	 * called on it unconditionally.
	 */
	private void applyVideoScene(EffectBase newVideoScene) {
		// Get effect to cancel
		EffectBase oldVideoScene = this.m_LastAppliedVideoScene;

		if (oldVideoScene == newVideoScene) {
			return;
		}

		// Cancel old effect
		if (oldVideoScene != null) {
			LOG.V(TAG, "applyVideoScene() - Cancel video scene, " + oldVideoScene.getName());
			oldVideoScene.cancel(newVideoScene);

			// Raise event
			if (this.effectCanceledEvent.hasHandlers()) {
				this.effectCanceledEvent.raise(this, new OneValueEventArgs<EffectBase>(oldVideoScene));
			}
		}

		newVideoScene.apply(oldVideoScene);
		this.m_LastAppliedVideoScene = newVideoScene;
	}
	
	/**
	 * Resets brightness, contrast, saturation, sharpness, ISO and white balance to their defaults
	 * and applies them through the image settings controller.
	 */
	private void resetImageSettings() {
		// The stored settings are written first and then the same defaults are pushed to the
		// controller, so the settings and the camera agree.
		CameraSettings settings = getSettings();
		settings.setProperty(CameraSettings.PROPERTY_BRIGHTNESS, (Float)settings.getDefaultValue("pref_camera_brightness"));
		settings.contrast.setValue((Float) settings.getDefaultValue("pref_camera_contrast"));
		settings.saturation.setValue((Float) settings.getDefaultValue("pref_camera_saturation"));
		settings.sharpness.setValue((Float) settings.getDefaultValue("pref_camera_shaprness"));
		// ISO and white balance are reset only for the camera in use, using the main or front
		// setting keys.
		if(this.getCameraType().isMainCamera()) {
			settings.setProperty(CameraSettings.PROPERTY_MAIN_ISO, (String)settings.getDefaultValue("pref_camera_iso"));
		} else {
			settings.setProperty(CameraSettings.PROPERTY_FRONT_ISO, (String)settings.getDefaultValue("pref_camera_iso_2nd"));
		}
		if(this.getCameraType().isMainCamera()) {
			settings.setProperty(CameraSettings.PROPERTY_MAIN_WHITE_BALANCE, (String)settings.getDefaultValue("pref_camera_white_balance"));
		}else {
			settings.setProperty(CameraSettings.PROPERTY_FRONT_WHITE_BALANCE, (String)settings.getDefaultValue("pref_camera_white_balance_2nd"));
		}
		
		// Mirrors the defaults written above into the object the image settings controller applies
		// to the camera.
		ImageSettings imgSettings = new ImageSettings(this.getCameraActivity());
		imgSettings.brightness = (Float)settings.getDefaultValue("pref_camera_brightness");
		imgSettings.contrast = (Float) settings.getDefaultValue("pref_camera_contrast");
		imgSettings.saturation = (Float) settings.getDefaultValue("pref_camera_saturation");
		imgSettings.sharpness = (Float) settings.getDefaultValue("pref_camera_shaprness");
		if(this.getCameraType().isMainCamera()) {
			imgSettings.isoMain = (String)settings.getDefaultValue("pref_camera_iso");
		} else {
			imgSettings.isoFront = (String)settings.getDefaultValue("pref_camera_iso_2nd");
		}
		if(this.getCameraType().isMainCamera()) {
			imgSettings.whiteBalanceMain = (String)settings.getDefaultValue("pref_camera_white_balance");
		}else {
			imgSettings.whiteBalanceFront = (String)settings.getDefaultValue("pref_camera_white_balance_2nd");
		}
		
		IImageSettingsController allController = this.getCameraActivity().getComponentManager().getComponent(IImageSettingsController.class);
		// Without an image settings controller only the stored settings change.
		if(allController !=null ){
			allController.applyImageSettings(imgSettings, true);
		}
	}

	/**
	 * Recomputes the three defaults from the active context. The context's default class wins when
	 * found and supported; photo scenes fall back to the stored setting, and every choice falls
	 * back to the first entry or the auto scene when unsupported.
	 */
	private void updateDefaultEffectAndScene() {
		EffectContextHandle lastHandle = this.m_EffectContextHandles.getLast();
		EffectContext newContext = lastHandle.effectContext;

		// Get default effect
		this.m_DefaultEffect = this.findEffect(this.m_AllEffects, newContext.defaultEffectClass);
		// A context without a default effect class, or one naming a class not in the catalog,
		// falls back to index 0, the none effect.
		if(this.m_DefaultEffect == null){
			this.m_DefaultEffect = this.m_AllEffects.get(0);
		}
		// Index 0 is never checked for support; it is the fallback that is always kept.
		if(  this.m_DefaultEffect != this.m_AllEffects.get(0) && !this.isEffectSupported(this.m_DefaultEffect) )  {
			LOG.W(TAG, "updateDefaultEffectAndScene() - Default effect '" + this.m_DefaultEffect  + "' is not supported in current state, use none effect");
			this.m_DefaultEffect = this.m_AllEffects.get(0);
		}
		LOG.V(TAG, "updateDefaultEffectAndScene() - Default effect : ", this.m_DefaultEffect);
		
		// Get default scene, first choice is the default scene class of the context
		this.m_DefaultScene = this.findEffect(this.m_AllScenes, newContext.defaultSceneClass);
		// Second choice is the one in settings
		if (this.m_DefaultScene == null) {
			// The stored scene name maps to a scene only for the two names below; any other name,
			// or none, gives the auto scene.
			String name = getSettings().getString("pref_camera_scene");
			if(m_HasZoeScene && "Zoe".equals(name)) {
				this.m_DefaultScene = m_ZoeScene;
			}else if("Smart Scene".equals(name)) {
				// Index 0 of the photo scene list is the smart scene detector added first in the
				// constructor.
				this.m_DefaultScene = this.m_AllScenes.get(0);
			}else {
				this.m_DefaultScene = this.m_AutoScene;
			}
		}
		// The auto scene is exempt from the support check because it is the final fallback.
		if(this.m_DefaultScene != this.m_AutoScene && !this.isEffectSupported(this.m_DefaultScene)) {
			LOG.W(TAG, "updateDefaultEffectAndScene() - Default scene '" + this.m_DefaultScene  + "' is not supported in current state, use auto scene");
			this.m_DefaultScene = this.m_AutoScene;
		}
		LOG.V(TAG, "updateDefaultEffectAndScene() - Default scene : ", this.m_DefaultScene);
		
		// Get default video scene
		this.m_DefaultVideoScene = this.findEffect(this.m_AllVideoScenes, newContext.defaultVideoSceneClass);
		// Index 0 of the video scene list is the normal video scene, used as fallback just like
		// the none effect for effects.
		if(this.m_DefaultVideoScene == null){
			this.m_DefaultVideoScene = this.m_AllVideoScenes.get(0);
		}
		if(  this.m_DefaultVideoScene != this.m_AllVideoScenes.get(0) && !this.isEffectSupported(this.m_DefaultVideoScene) )  {
			LOG.W(TAG, "updateDefaultEffectAndScene() - Default video scene '" + this.m_DefaultVideoScene  + "' is not supported in current state, use normal scene");
			this.m_DefaultVideoScene = this.m_AllVideoScenes.get(0);
		}
		LOG.V(TAG, "updateDefaultEffectAndScene() - Default video scene : ", this.m_DefaultVideoScene);
	}

	/**
	 * Publishes the filtered effect list and makes newEffect current, substituting the first
	 * filtered entry when newEffect is not in the list. The filtered list must hold at least one
	 * entry for that substitution.
	 */
	private void updateEffectList(EffectBase newEffect) {
		// Create new effect list
		List<EffectBase> effectList = this.getEffectList(this.m_AllEffects);
		LOG.V(TAG, "updateEffectList() - Size of effect list is ", effectList.size(), ", new effect is ", newEffect);

		// Check whether new effect is in list
		if (!effectList.contains(newEffect)) {
			// Use first effect
			newEffect = effectList.get(0);
		}

		// Change effect list
		this.effectList.setValue(this.propertyOwnerKey, effectList);

		// Set effect
		this.applyEffect(newEffect);
		// Set after applying, so listeners see the effect once it is active.
		this.currentEffect.setValue(this.propertyOwnerKey, newEffect);
	}

	/**
	 * Publishes the list without changing or applying the current effect; used before looking up
	 * effects in it.
	 */
	private void updateEffectList() {
		// Create new effect list
		List<EffectBase> effectList = this.getEffectList(this.m_AllEffects);
		LOG.V(TAG, "updateEffectList() - Size of effect list is ", effectList.size());
		
		// Change effect list
		this.effectList.setValue(this.propertyOwnerKey, effectList);

	}
	
	/**
	 * Holds at most one disable handle. A scene that allows fast shot-to-shot restores it; any
	 * other scene releases the held handle and takes a new one named after the scene, so switching
	 * between two such scenes does not leave the first disable in place.
	 */
	private void updateFastShotToShotMode(EffectBase newScene){
		HTCCamera camera = this.getCameraActivity();
		if(newScene.isFastShotToShotMode()){
			if(this.m_DisableFastShotToShotHandle!=null){
				camera.restoreFastShotToShot(this.m_DisableFastShotToShotHandle);
				this.m_DisableFastShotToShotHandle = null;
			}
		} else {
			if(this.m_DisableFastShotToShotHandle!=null){
				camera.restoreFastShotToShot(this.m_DisableFastShotToShotHandle);
			}
			this.m_DisableFastShotToShotHandle = camera.disableFastShotToShot(newScene.getName());	
		}
		
	}

	/**
	 * Pairs the given object with the current object of the other kind: an effect with the current
	 * scene, a scene with the current effect, and anything else such as a video scene by the
	 * current effect and scene.
	 */
	private void updateFlashState(EffectBase effectOrScene) {
		if (effectOrScene instanceof EffectMenuItem) {
			this.updateFlashState(effectOrScene, this.currentScene.getValue());
		}
		else if (effectOrScene instanceof SceneMarker) {
			this.updateFlashState(this.currentEffect.getValue(), effectOrScene);
		}
		else {
			this.updateFlashState(this.currentEffect.getValue(), this.currentScene.getValue());
		}
	}

	/**
	 * Flash stays available only when every non-null object supports it; both null also allows
	 * flash. Only one disable handle is held at a time.
	 */
	private void updateFlashState(EffectBase effect, EffectBase scene) {
		// Check flash controller
		if (this.m_FlashController == null) {
			LOG.W(TAG, "updateFlashState() - No IFlashController");
			return;
		}

		LOG.V(TAG, "updateFlashState - effect is " + effect + " , scene is " + scene);

		// Check whether flash is supported
		if (this.canEnableFlash(effect, scene)) {
			// Enable flash
			if (this.m_FlashDisabledHandle != null) {
				// The stored handle is passed back to re-enable flash and then forgotten.
				this.m_FlashController.enableFlash(this.m_FlashDisabledHandle);
				this.m_FlashDisabledHandle = null;
			}
		}
		else {
			// Disable flash
			if (this.m_FlashDisabledHandle == null) {
				// Disabling only when no handle is held keeps repeated calls from stacking
				// disables.
				this.m_FlashDisabledHandle = this.m_FlashController.disableFlash();
			}
		}
	}

	/**
	 * Publishes the filtered photo scene list and makes newScene current, substituting the first
	 * filtered scene when newScene is missing from the list.
	 */
	private void updateSceneList(EffectBase newScene) {
		// Create new scene list
		List<EffectBase> sceneList = this.getEffectList(this.m_AllScenes);
		LOG.V(TAG, "updateSceneList() - Size of scene list is ", sceneList.size(), ", new scene is ", newScene);

		// Check whether new scene is in list
		if (!sceneList.contains(newScene)) {
			// Use first scene
			newScene = sceneList.get(0);
		}

		// Change scene list
		this.sceneList.setValue(this.propertyOwnerKey, sceneList);

		// Set scene
		this.applyEffect(newScene);
		this.currentScene.setValue(this.propertyOwnerKey, newScene);
	}

	/**
	 * Publishes the scene list only, without applying or changing the current scene.
	 */
	private void updateSceneList() {
		// Create new scene list
		List<EffectBase> sceneList = this.getEffectList(this.m_AllScenes);
		LOG.V(TAG, "updateSceneList() - Size of scene list is ", sceneList.size());
		
		// Change scene list
		this.sceneList.setValue(this.propertyOwnerKey, sceneList);

	}
	
	/**
	 * Publishes the filtered video scene list and makes videoScene current, substituting the first
	 * filtered entry when it is missing, and applies it through applyVideoScene.
	 */
	private void updateVideoSceneList(EffectBase videoScene) {
		// Create new video scene list
		List<EffectBase> videoSceneList = this.getEffectList(this.m_AllVideoScenes);
		LOG.V(TAG, "updateVideoSceneList() - Size of video scene list is ", videoSceneList.size(), ", new video scene is ", videoScene);

		// Check whether new video scene is in list
		if (!videoSceneList.contains(videoScene)) {
			// Use normal video scene
			videoScene = videoSceneList.get(0);
		}

		// Change video scene list
		this.videosceneList.setValue(this.propertyOwnerKey, videoSceneList);

		// Set video scene
		this.applyVideoScene(videoScene);
		this.currentVideoScene.setValue(this.propertyOwnerKey, videoScene);
	}

	/**
	 * Publishes the video scene list only, without applying or changing the current video scene.
	 */
	private void updateVideoSceneList() {
		// Create new video scene list
		List<EffectBase> videoSceneList = this.getEffectList(this.m_AllVideoScenes);
		LOG.V(TAG, "updateVideoSceneList() - Size of video scene list is ", videoSceneList.size());
		
		// Change video scene list
		this.videosceneList.setValue(this.propertyOwnerKey, videoSceneList);
	
		
	}

	/**
	 * A null object enables the self timer. The flag makes disable and enable calls alternate, so
	 * the activity sees each change once instead of once per call.
	 */
	private void updateSelfTimerState(EffectBase effect) {
		HTCCamera cameraActivity = this.getCameraActivity();

		//  Check whether we should enable self timer
		if (effect != null && !effect.isSelfTimerSupported()) {
			if (!this.m_IsSelfTimerDisabled) {
				// The flag is set before the call so the state reads disabled even while the
				// activity reacts.
				this.m_IsSelfTimerDisabled = true;
				cameraActivity.disableSelfTimer();
			}
		}
		else {
			// Enables again only if this component disabled it earlier.
			if (this.m_IsSelfTimerDisabled) {
				this.m_IsSelfTimerDisabled = false;
				cameraActivity.enableSelfTimer();
			}
		}
	}



	//==========================================================================================================
	// FIELDS
	//==========================================================================================================
	final HandleList<EffectContextHandle> m_EffectContextHandles = new HandleList<EffectContextHandle>();
	/**
	 * Handle from disableFastShotToShot, or null when fast shot-to-shot is not disabled by this
	 * component.
	 */
	private Handle m_DisableFastShotToShotHandle;
	/**
	 * Consulted once per constructor call, in this order, so within each list factory objects
	 * follow the built-ins in table order.
	 */
	private static final EffectFactory<?>[] m_EffectFactories = new EffectFactory<?>[] {
		new DistortionEffectFactory(),
		new VignetteEffectFactory(),
		new DepthOfFieldEffectFactory(),
		new DotsEffectFactory(),
		new SplitToningMonoEffectFactory(),
		new NashEffectFactory(),
		new VintageHighEffectFactory(),
		new VintageRedEffectFactory(),
		new VintageGreenEffectFactory(),
		new GrayscaleEffectFactory(),
		new SepiaEffectFactory(),
		new NegativeEffectFactory(),
		new SolarizeEffectFactory(),
		new PosterizeEffectFactory(),
		new AquaEffectFactory(),
		new NightEffectFactory(),

		// Scenes
		new HdrSceneFactory(),
		new GifModeSceneEffect(),
		new EisSceneFactory(),
		new ManualCaptureSceneEffect(),
		new PortraitEffectFactory(),
		new LandscapeEffectFactory(),
 		new WhiteboardEffectFactory(),
		new FlowersSceneFactory(),
		new SlowMotionSceneFactory(),
		new FastHDSceneFactory(),
		new FastFullHDSceneFactory(),
		new HdrVideoSceneFactory(),
	};
	
	/**
	 * Built once in the constructor; index 0 is the none effect.
	 */
	final ArrayList<EffectBase> m_AllEffects;
	/**
	 * Index 0 is the smart scene detector and the auto scene follows it.
	 */
	final ArrayList<EffectBase> m_AllScenes;
	/**
	 * Index 0 is the normal video scene.
	 */
	final ArrayList<EffectBase> m_AllVideoScenes;
	private EffectBase m_NoneEffect;
	/**
	 * Recomputed by updateDefaultEffectAndScene; none effect unless the active context names
	 * another supported effect class.
	 */
	private EffectBase m_DefaultEffect;
	/**
	 * Recomputed from the active context and the stored scene setting; also set directly to the
	 * auto scene by the settings-reset trigger.
	 */
	EffectBase m_DefaultScene;
	EffectBase m_DefaultVideoScene;
	private EffectBase m_NormalVideoScene;
	/**
	 * Fallback photo scene, and the photo scene used while in video mode.
	 */
	EffectBase m_AutoScene;
	/**
	 * Last object applied by applyEffect for each kind; compared with the next request to skip
	 * needless cancel and apply, and cleared of saved image settings on settings changes.
	 */
	EffectBase m_LastAppliedEffect;
	EffectBase m_LastAppliedScene;
	EffectBase m_LastAppliedVideoScene;
	/**
	 * Context pushed by setEffectContext and not yet applied; null when nothing is pending.
	 */
	EffectContext m_NewEffectContext;
	private IFlashController m_FlashController;
	/**
	 * Non-null while this component holds flash disabled.
	 */
	private Handle m_FlashDisabledHandle;
	/**
	 * True while this component holds the self timer disabled.
	 */
	private boolean m_IsSelfTimerDisabled;
	private EffectBase m_ZoeScene;
	private boolean m_HasZoeScene;
	
	// Whether we need re-apply current effect and scene for next setting
	boolean m_NeedToApplyEffectAgain;

	// Set when a new intent arrives while the camera is not open; handled once the camera is open
	boolean m_PendingResetForNewIntent = false;
	

}
