/*
 * Sets the camera's face-beauty (make-up) level and writes it into camera parameters. Property
 * changes, camera events and newly added components call updateMakeUpBySceneEffect, which chooses
 * a level from the camera mode, the current effect and scene, and the stored settings.
 * applyMakeUpLevel moves the work onto the dependency thread, where setMakeUp clamps the level,
 * forces it to zero while UFocus is active, and writes it to the primary controller and, when
 * dual-camera is on, to the secondary one. On MTK platforms the level is remapped to the driver
 * range, and capture and preview face beauty are toggled separately. m_NeedToSetParams is raised
 * on camera open, on a mode change and on a main/front switch, and is consumed once parameters are
 * prepared after preview start.
 */
package com.htc.camera.component;

import android.hardware.Camera;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.DisplayDevice;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.LOG;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.effect.AutoScene;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.NoneEffect;
import com.htc.camera.effect.NormalVideoEffect;
import com.htc.camera.effect.PortraitEffect;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.CameraParamsSetupEventArgs;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.splitcapture.ISplitVideoController;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.ufocus.IUFocusController;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Cached state lives in plain fields that the event callbacks and the dependency-thread code both
 * read and write, so callers should go through applyMakeUpLevel rather than setMakeUp.
 */
final class MakeUpController extends IMakeUpController {
    /**
     * The listeners are kept in fields only so they stay referenced; each one maps its new
     * normalized setting to 0 ~ 100 and reapplies it at once.
     */
    private DynamicPropertyChangedListener<Float> m_FrontCamMakeUpDynamicListner,  m_MainCamMakeUpDynamicListner;
    private DynamicPropertyChangedListener<Boolean> m_MakeUpEnableDynamicListner;
    /**
     * Mirrors the last "cap-mode" state written by enableMTKFaceBeauty, so setMakeUp switches
     * capture face beauty only when the level crosses zero.
     */
    private boolean m_IsMtkFaceBeautyEnabled = false;
    private ICaptureResolutionManager m_CaptureResolutionManager;
    IEffectManager m_effectManager = null;
    IDualCameraController m_DualCameraController;
    private ISplitVideoController m_SplitVideoController;
    /**
     * Caches the last preview face-beauty state so the controller is called only on a change; it
     * is reset to false before each parameter setup, so a reopened camera gets the state again.
     */
    boolean m_IsMtkLiveMakeUpEnabled = false;
    private IUFocusController m_UfocusController;
    /**
     * Both reflection results stay null when the lookup fails, and setcFBOrignalCallback then does
     * nothing.
     */
    private Method m_setcFBOriginalCallback;
    private Class<?> m_FbOriginalCallback;
    /**
     * Raised whenever the camera, mode or main/front side changes, and cleared by the first
     * preview-start parameter setup after that, so the level is rebuilt once per change.
     */
    boolean m_NeedToSetParams;

    MakeUpController(final CameraThread cameraThread) {
        super("Make-Up Controller", true, cameraThread.getCameraActivity(), cameraThread, false);
        initialize();
    }

    /**
     * makeUpLevel is expected on the 0 ~ 100 scale; setMakeUp clamps values outside it. With
     * updateParams false the values are only staged, and whoever owns the parameter pass must
     * commit them.
     */
    public void applyMakeUpLevel(final int makeUpLevel, final boolean updateParams) {
        // Off the dependency thread the call posts itself through invokeAsync and returns at once,
        // so the level is applied later and not before this method returns.
        if (!isDependencyThread()) {
            this.invokeAsync(new Runnable() {
                @Override
                public void run() {
                    MakeUpController.this.applyMakeUpLevel(makeUpLevel, updateParams);
                }
            });
        } else {
            LOG.V(this.TAG, "applyMakeUpLevel() - makeUpLevel:" + makeUpLevel);
            this.setMakeUp(makeUpLevel, updateParams);
        }
    }
    /**
     * Reads the stored level for whichever side is active and scales it, so a main-camera setting
     * of 0.8 becomes 80 before it is passed on.
     */
    final void applyMakeUpLevel(final boolean updateParams) {
        int makeUplevel = 0;
        if (this.getCameraActivity().cameraType.getValue().isMainCamera()) {
            makeUplevel = MakeUpController.mapFromNormalized(getSettings().getProperty(CameraSettings.PROPERTY_MAIN_FACE_BEAUTIFIER_LEVEL));
        } else {
            makeUplevel = MakeUpController.mapFromNormalized(getSettings().getProperty(CameraSettings.PROPERTY_FRONT_FACE_BEAUTIFIER_LEVEL));
        }
        applyMakeUpLevel(makeUplevel, updateParams);
    }


    /**
     * Does nothing when there is no effect manager or no camera controller. When live beauty is
     * switched off on a device that supports live face beauty, the level is zero whatever the
     * mode.
     */
    public void updateMakeUpBySceneEffect(boolean updateParams) {
        if (this.m_effectManager != null) {
            CameraController cameraController = this.getCameraThread().getCameraController();
            if (cameraController != null) {
                LOG.V(this.TAG, "currentEffect:" + this.m_effectManager.currentEffect.getValue() + ",currentScene:" + this.m_effectManager.currentScene.getValue());
                if (!getSettings().getProperty(CameraSettings.PROPERTY_IS_LIVE_BEAUTY_ENABLED)
                        && cameraController.isLiveFaceBeautySupported()) {
                    this.applyMakeUpLevel(0, updateParams);
                } else {
                    switch (this.getCameraMode()) {
                        case Photo:
                            // A photo with no effect and the auto scene uses the user's stored
                            // level.
                            if (this.m_effectManager.currentEffect.getValue() instanceof NoneEffect && this.m_effectManager.currentScene.getValue() instanceof AutoScene) {
                                applyMakeUpLevel(updateParams);
                            } else if (this.m_effectManager.currentScene.getValue() instanceof PortraitEffect) {
                                if (this.getCameraActivity().cameraType.getValue().isMainCamera())
                                    applyMakeUpLevel(80, true);
                                else
                                    applyMakeUpLevel(50, true);
                            } else {
                                this.applyMakeUpLevel(0, updateParams);
                            }
                            break;
                        case Video:
                            // In video the level is zero only when every condition holds: no
                            // effect, normal video scene, no active split capture, the 4K2K
                            // feature flag set, a resolution manager present, the front camera,
                            // and a 4K2K resolution. For example, front-camera 4K2K recording with
                            // the flag set turns make-up off, while 1080p recording keeps the
                            // stored level.
                            if (this.m_effectManager.currentScene.getValue() instanceof PortraitEffect) {
                            } else if (this.m_effectManager.currentEffect.getValue() instanceof NoneEffect && this.m_effectManager.currentVideoScene.getValue() instanceof NormalVideoEffect && (this.m_SplitVideoController == null || !this.m_SplitVideoController.isSplitCaptureActive.getValue()) &&
                                    FeatureTable.current().getBoolean(FeatureTable.DISABLE_LIVE_MAKEUP_IN_4K2K_FRONTCAM_RECORDING, false) && this.m_CaptureResolutionManager != null && this.getCameraThread().cameraType.getValue().isFrontCamera() && this.m_CaptureResolutionManager.videoResolution.getValue().is4K2KVideo()) {
                                this.applyMakeUpLevel(0, updateParams);
                            } else {
                                LOG.V(this.TAG, "updateMakeUpBySceneEffect() Video VideoScene");
                                applyMakeUpLevel(updateParams);
                            }
                            break;
                        // An unknown mode logs an error and falls back to level zero.
                        default:
                            LOG.E(this.TAG, "updateMakeUpBySceneEffect() - Unknown camera mode : " + this.getCameraMode());
                            this.applyMakeUpLevel(0, updateParams);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Unlike setMakeUp, this always commits the parameters at once, because the capture mode must
     * change even when the caller only stages the level values.
     */
    final void enableMTKFaceBeauty(boolean enable) {
        LOG.V(this.TAG, "enableMTKFaceBeauty() - " + enable);
        CameraController cameraController = this.getCameraThread().getCameraController();
        if (cameraController != null) {
            if (enable) {
                cameraController.setCameraParameter("cap-mode", "face_beauty");
                cameraController.setCameraParameter("fb-extreme-beauty", "false");
                // Capture face beauty also needs the original-frame callback installed on the open
                // Camera object.
                this.setcFBOrignalCallback();
            } else {
                cameraController.setCameraParameter("cap-mode", "normal");
            }

            cameraController.doSetCameraParameters();
            this.m_IsMtkFaceBeautyEnabled = enable;
        } else {
            // With no controller the flag is cleared, so the next level above zero tries to enable
            // face beauty again.
            this.m_IsMtkFaceBeautyEnabled = false;
        }
    }

    private void enableMTKPreviewFaceBeauty(boolean enable) {
        // The flag is updated even when there is no controller, so a later request with the same
        // value is skipped until the flag is reset in the preview-start handler.
        if (m_IsMtkLiveMakeUpEnabled != enable) {
            m_IsMtkLiveMakeUpEnabled = enable;
            CameraController cameraController = this.getCameraThread().getCameraController();
            if (cameraController != null) {
                cameraController.setMTKPreviewFaceBeauty(enable);
            }
        }
    }

    /**
     * Looks up the FbOriginalCallback interface and Camera.setFbOriginalCallback by reflection. If
     * the class is found but the method is not, only m_FbOriginalCallback is set, which is why
     * setcFBOrignalCallback checks both fields.
     */
    private boolean getCFbCallbackMethods() {
        boolean getFuncPass = true;
        LOG.V(TAG, "Reflect MTK Cfb callback start");
        try {
            m_FbOriginalCallback = Class.forName("android.hardware.Camera$FbOriginalCallback");
            m_setcFBOriginalCallback = Camera.class.getMethod("setFbOriginalCallback", new Class[]{m_FbOriginalCallback});
        } catch (ClassNotFoundException classNotFoundE) {
            LOG.E(TAG, "getCFbCallbackMethods() failed", classNotFoundE);
            return false;
        } catch (NoSuchMethodException noSuchMethodE) {
            LOG.E(TAG, "getCFbCallbackMethods() failed", noSuchMethodE);
            return false;
        }
        LOG.V(TAG, "Reflect MTK Cfb callback end");
        return getFuncPass;
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        CameraThread cameraThread = this.getCameraThread();
        // The reflection lookup runs only on MTK, so on other platforms both reflection fields
        // stay null.
        if (DisplayDevice.isMTKPlatform()) {
            getCFbCallbackMethods();
        }
        cameraThread.cameraOpenEvent.addHandler(new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs args) {
                m_NeedToSetParams = true;
            }
        });
        // Parameters are rebuilt here with updateParams false and then reported through
        // notifyParameterChanged, so they are committed in this setup pass rather than by a
        // separate commit.
        cameraThread.preparingParamsAfterPreviewStartEvent.addHandler(new EventHandler<CameraParamsSetupEventArgs>() {
            @Override
            public void onEventReceived(Event<CameraParamsSetupEventArgs> event, Object sender, CameraParamsSetupEventArgs args) {
                if (m_NeedToSetParams) {
                    LOG.V(TAG, "Set parameters");
                    m_NeedToSetParams = false;
                    // Resetting the cached preview state makes the next
                    // enableMTKPreviewFaceBeauty(true) reach the newly opened camera.
                    m_IsMtkLiveMakeUpEnabled = false;
                    updateMakeUpBySceneEffect(false);
                    args.notifyParameterChanged();
                }
            }
        });
        cameraThread.mode.addChangedCallback(new PropertyChangedListener<CameraMode>() {
            @Override
            public void onPropertyChanged(Property<CameraMode> prop, PropertyChangedEventArgs<CameraMode> args) {
                m_NeedToSetParams = true;
            }
        });
        cameraThread.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>() {
            @Override
            public void onPropertyChanged(Property<CameraType> prop, PropertyChangedEventArgs<CameraType> args) {
                // Only a change between main and front needs a rebuild, because the stored level
                // and the MTK preview face beauty both depend on that side.
                if (args.oldValue.isMainCamera() != args.newValue.isMainCamera())
                    m_NeedToSetParams = true;
            }
        });
        // On MTK the capture mode goes back to "normal" while the camera is closing, and the
        // cached flag is updated to match.
        cameraThread.cameraClosingEvent.addHandler(new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs args) {
                if (DisplayDevice.isMTKPlatform()) {
                    enableMTKFaceBeauty(false);
                }
            }
        });
        // A missing resolution manager only removes the 4K2K front-camera rule in the video branch
        // of updateMakeUpBySceneEffect.
        m_CaptureResolutionManager = getCameraThreadComponent(ICaptureResolutionManager.class);
        if (m_CaptureResolutionManager == null) {
            LOG.E(TAG, "getResolutionKeyValue() - Cannot find ICaptureResolutionManager interface");
        }
        this.intialDynamicListner();
        startMonitoringComponent(IDualCameraController.class, 1);
        startMonitoringComponent(ISplitVideoController.class, 1);
        startMonitoringComponent(IUFocusController.class, 1);
    }

    /**
     * The listeners and effect callbacks are created only off the dependency thread; a call made
     * on the dependency thread reposts itself through the camera activity's invokeAsync.
     */
    final void intialDynamicListner() {
        if (!isDependencyThread()) {
            m_FrontCamMakeUpDynamicListner = new DynamicPropertyChangedListener<Float>(getCameraActivity(), "Settings.FrontFaceBeautifierLevel") {
                @Override
                protected void onPropertyChanged(PropertyKey<Float> key, PropertyChangeEventArgs<Float> args) {
                    LOG.V(TAG, "m_FrontCamMakeUpDynamicListner new:" + args.newValue);
                    applyMakeUpLevel(mapFromNormalized(args.newValue), true);
                }
            };
            m_MainCamMakeUpDynamicListner = new DynamicPropertyChangedListener<Float>(getCameraActivity(), "Settings.MainFaceBeautifierLevel") {
                @Override
                protected void onPropertyChanged(PropertyKey<Float> key, PropertyChangeEventArgs<Float> args) {
                    LOG.V(TAG, "m_MainCamMakeUpDynamicListner new:" + args.newValue);
                    applyMakeUpLevel(mapFromNormalized(args.newValue), true);
                }
            };
            m_MakeUpEnableDynamicListner = new DynamicPropertyChangedListener<Boolean>(getCameraActivity(), "Settings.IsLiveBeautyEnabled") {
                @Override
                protected void onPropertyChanged(PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
                    LOG.V(TAG, "m_MakeUpEnableDynamicListner new:" + args.newValue);
                    updateMakeUpBySceneEffect(true);
                }
            };

            // Without an effect manager no effect or scene callbacks are registered, and
            // updateMakeUpBySceneEffect returns without action.
            this.m_effectManager = getUIComponent(IEffectManager.class);
            if (m_effectManager != null) {
                m_effectManager.currentEffect.addChangedCallback(new PropertyChangedListener<EffectBase>() {
                    @Override
                    public void onPropertyChanged(Property<EffectBase> prop, PropertyChangedEventArgs<EffectBase> args) {
                        updateMakeUpBySceneEffect(true);
                    }
                });
                m_effectManager.currentScene.addChangedCallback(new PropertyChangedListener<EffectBase>() {
                    @Override
                    public void onPropertyChanged(Property<EffectBase> prop, PropertyChangedEventArgs<EffectBase> args) {
                        updateMakeUpBySceneEffect(true);
                    }
                });
                // Applies the level once now, because the callbacks above fire only on later
                // changes.
                updateMakeUpBySceneEffect(true);
            }
        } else {
            LOG.V(this.TAG, "add DynamicListner - Called from another thread");
            this.getCameraActivity().invokeAsync(new Runnable() {
                @Override
                public void run() {
                    MakeUpController.this.intialDynamicListner();
                }
            });
        }
    }

    /**
     * Scales a 0 ~ 1 setting to 0 ~ 100 and truncates, so 0.5 gives 50 and 0.337 gives 33. The
     * result is not clamped here: 1.2 gives 120, which setMakeUp later clamps to 100.
     */
    public static int mapFromNormalized(float normalizedValue) {
        float minValue = 0f;
        float maxValue = 100f;
        return (int) (minValue + (maxValue - minValue) * normalizedValue);
    }

    // Maps a make-up level of 0 ~ 100 to the MTK driver range -12 ~ +12.
    public static int mapValueForMTKDriver(int makeUpLevel) {
        // Worked values: 0 gives -12, 50 gives 0, 100 gives 12, and 30 gives -12 + 24 * 0.3 =
        // -4.8, which truncates toward zero to -4. A level of zero therefore reaches the driver as
        // -12, not 0.
        float minValue = -12;
        float maxValue = 12;
        float percentage = (float) makeUpLevel / 100;
        return (int) (minValue + (maxValue - minValue) * (percentage));
    }

    @Override
    protected void onMonitoredComponentAdded(Component component) {
        super.onMonitoredComponentAdded(component);
        if (component instanceof IDualCameraController) {
            // Only the first dual-camera controller is kept, but the triggers below are added for
            // each one reported.
            if (this.m_DualCameraController == null)
                this.m_DualCameraController = (IDualCameraController) component;

            // When the trigger on the secondary controller property, keyed on null, exits and
            // dual-camera is enabled, the level is reapplied so the secondary camera receives it.
            this.legacyTriggers.add(new Trigger(this.m_DualCameraController.cameraController, null) {
                @Override
                protected void onExit() {
                    if (MakeUpController.this.m_DualCameraController.isDualCameraEnabled.getValue()) {
                        LOG.V(MakeUpController.this.TAG, "onEnter() - Dual-capture is enabled, apply make-up level to secondary camera");
                        applyMakeUpLevel(true);
                    }
                }
            });

            // When dual-camera turns on while a secondary controller already exists, the same
            // level is pushed to both cameras.
            this.legacyTriggers.add(new Trigger(this.m_DualCameraController.isDualCameraEnabled, true) {
                @Override
                protected void onEnter() {
                    if (!MakeUpController.this.m_DualCameraController.cameraController.isNull()) {
                        LOG.V(MakeUpController.this.TAG, "onEnter() - Dual-capture is enabled, apply make-up level to secondary camera");
                        applyMakeUpLevel(true);
                    }
                }
            });
        }
        // Split capture changes the video decision, so each change and an already active state
        // trigger a re-evaluation.
        if (component instanceof ISplitVideoController) {
            m_SplitVideoController = (ISplitVideoController) component;
            m_SplitVideoController.isSplitCaptureActive.addChangedCallback(new PropertyChangedListener<Boolean>() {
                @Override
                public void onPropertyChanged(Property<Boolean> prop, PropertyChangedEventArgs<Boolean> args) {
                    updateMakeUpBySceneEffect(true);
                }
            });
            if (m_SplitVideoController.isSplitCaptureActive.getValue()) {
                updateMakeUpBySceneEffect(true);
            }
        }
        // While UFocus is active setMakeUp forces the level to zero, so its changes and its
        // current active state trigger a re-evaluation.
        if (component instanceof IUFocusController) {
            m_UfocusController = (IUFocusController) component;
            m_UfocusController.addPropertyChangedCallback(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE, new com.htc.camera.base.PropertyChangedListener<Boolean>() {
                @Override
                public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
                    updateMakeUpBySceneEffect(true);
                }
            });
            if (m_UfocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE)) {
                updateMakeUpBySceneEffect(true);
            }
        }
    }

    private void setcFBOrignalCallback() {
        if (m_FbOriginalCallback != null) {
            LOG.V(this.TAG, "setcFBOrignalCallback()");
            // The dynamic proxy implements the reflected callback interface; each call is logged
            // and returns 1 for onCapture and -1 for any other method.
            Object objFbOriginalCallback = Proxy.newProxyInstance(m_FbOriginalCallback.getClassLoader(), new Class[]{m_FbOriginalCallback}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    LOG.V(MakeUpController.this.TAG, "onCapture");
                    return method.getName().equals("onCapture") ? 1 : -1;
                }
            });
            CameraController cameraController = this.getCameraThread().getCameraController();
            if (cameraController != null) {
                Camera camera = cameraController.getCamera();
                // The callback is installed only when the reflected setter exists and the
                // controller has an open Camera object.
                if (m_setcFBOriginalCallback != null && camera != null) {
                    try {
                        m_setcFBOriginalCallback.invoke(camera, new Object[]{objFbOriginalCallback});
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                        LOG.E(this.TAG, "setcFBOringinalCallback() failed", ex);
                    }
                }
            }
        }
    }

    private void setMakeUp(int requestMakeUpLevel, boolean updateParams) {
        LOG.V(this.TAG, "setMakeUpInternal(", requestMakeUpLevel, ")");
        // On MTK with dual-camera enabled no level is applied at all, and isMakeUpEnabled keeps
        // its previous value.
        if (this.m_DualCameraController != null && this.m_DualCameraController.isDualCameraEnabled.getValue()
                && DisplayDevice.isMTKPlatform()) {
            LOG.V(this.TAG, "setMakeUpInternal() - MTK PIP does not support face beauty, return");
            return;
        }

        // Clamps to 0 ~ 100: 150 becomes 100, and -5 or 0 become 0.
        if (requestMakeUpLevel > 0) {
            if (requestMakeUpLevel >= 100) {
                requestMakeUpLevel = 100;
            }
        } else {
            requestMakeUpLevel = 0;
        }

        if (m_UfocusController != null) {
            if (m_UfocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE).booleanValue()) {
                LOG.V(this.TAG, "setMakeUpInternal() - set make-up level to minimum for UFocus");
                requestMakeUpLevel = 0;
            }
        }

        // isMakeUpEnabled reflects the level after clamping and the UFocus override, but before
        // the MTK remap, so it is false exactly when the clamped level is zero.
        this.isMakeUpEnabled.setValue(this.propertyOwnerKey, requestMakeUpLevel != 0);

        if (DisplayDevice.isMTKPlatform()) {
            if (requestMakeUpLevel > 0 && !m_IsMtkFaceBeautyEnabled) {
                enableMTKFaceBeauty(true);
            } else if (requestMakeUpLevel == 0 && m_IsMtkFaceBeautyEnabled) {
                enableMTKFaceBeauty(false);
            }

            // Preview face beauty is on only when the live beauty setting is on, the front camera
            // is active and the level is above zero; any other case turns it off.
            if (getSettings().getProperty(CameraSettings.PROPERTY_IS_LIVE_BEAUTY_ENABLED) && getCameraType().isFrontCamera()) {
                if (requestMakeUpLevel == 0) {
                    enableMTKPreviewFaceBeauty(false);
                } else {
                    if (requestMakeUpLevel != 0) {
                        enableMTKPreviewFaceBeauty(true);
                    }
                }
            } else {
                enableMTKPreviewFaceBeauty(false);
            }
            // Map the level to the MTK face beauty range -12 ~ +12
            requestMakeUpLevel = mapValueForMTKDriver(requestMakeUpLevel);
            LOG.V(this.TAG, "setMakeUpInternal(", requestMakeUpLevel, ") - map value for MTK ");
        }

        CameraController cameraController = this.getCameraThread().getCameraController();
        if (cameraController != null) {
            try {
                if (DisplayDevice.isMTKPlatform()) {
                    // MTK takes the remapped level for smoothing and skin color, while slimming,
                    // sharpness and eye enlargement are always written as fixed values.
                    cameraController.setCameraParameter("fb-smooth-level", requestMakeUpLevel);
                    cameraController.setCameraParameter("fb-skin-color", requestMakeUpLevel);
                    cameraController.setCameraParameter("fb-slim-face", -12);
                    cameraController.setCameraParameter("fb-shart", -12);
                    cameraController.setCameraParameter("fb-enlarge-eye", -4);
                } else {
                    // Other platforms take the clamped 0 ~ 100 level directly.
                    cameraController.setCameraParameter("beauty-face-value", requestMakeUpLevel);
                }

                if (updateParams) {
                    cameraController.doSetCameraParameters();
                }

                // The secondary camera gets the same value already written to the primary, which
                // is remapped on MTK, and follows the same updateParams rule.
                if (this.m_DualCameraController != null) {
                    if (this.m_DualCameraController.isDualCameraEnabled.getValue()) {
                        CameraController secondCameraController = this.m_DualCameraController.cameraController.getValue();
                        if (secondCameraController != null) {
                            if (DisplayDevice.isMTKPlatform()) {
                                secondCameraController.setCameraParameter("fb-smooth-level", requestMakeUpLevel);
                                secondCameraController.setCameraParameter("fb-skin-color", requestMakeUpLevel);
                                secondCameraController.setCameraParameter("fb-slim-face", -12);
                                secondCameraController.setCameraParameter("fb-shart", -12);
                                secondCameraController.setCameraParameter("fb-enlarge-eye", -4);
                            } else {
                                secondCameraController.setCameraParameter("beauty-face-value", requestMakeUpLevel);
                            }

                            if (updateParams) {
                                secondCameraController.doSetCameraParameters();
                            }
                        } else {
                            LOG.W(this.TAG, "setMakeUpInternal() - Secondary camera controller is null");
                        }
                    }
                } else {
                    LOG.W(this.TAG, "setMakeUpInternal() - Dual camera controller is null");
                }
            } catch (Throwable throwable) {
                LOG.E(this.TAG, "setMakeUpInternal() - Cannot set brightness", throwable);
            }
        }
    }
}
