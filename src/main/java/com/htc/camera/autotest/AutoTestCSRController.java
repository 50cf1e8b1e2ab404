/*
 * Applies text-encoded auto-test commands to the camera activity: rotation lock, zoom, effect,
 * capture mode, ISO, photo and video scene, exposure and white balance. injectEvent splits each
 * event into a command word and an argument and sends it to a matching setter. The activity is
 * held through a weak reference, which the lazily created spy also receives. Rotation, effect and
 * capture-mode managers are looked up from the activity's component manager on first use and then
 * kept in fields. Image-setting commands build an ImageSettings, apply it through the image
 * settings controller, and then write the same value into the settings property.
 */
package com.htc.camera.autotest;

import android.os.Handler;

import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IImageSettingsController;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.ImageSettings;
import com.htc.camera.LOG;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.rotate.UIRotation;
import com.htc.lib1.autotest.middleware.CSRController;
import com.htc.lib1.autotest.middleware.CSREvent;
import com.htc.lib1.autotest.middleware.ISRSpy;

import java.lang.ref.WeakReference;

public class AutoTestCSRController extends CSRController {

    private final String TAG = "AutoTestCSRController";
    private WeakReference<HTCCamera> mActivityRef;
    private Handler mHandler;
    private IUIRotationManager mRotationManager;
    /**
     * Handle from the last lockRotation call, kept so the next orientation command can release
     * that lock before it takes a new one or just unlocks.
     */
    private Handle mAutoTestISRLockHandle;
    /**
     * Nine exposure steps from -2 to 2 in 0.5 increments; a value's index here, not the value
     * itself, sets the brightness in setCurrentExposureValue.
     */
    public static final float mExposureValue[] = {
        -2f, -1.5f, -1f, -0.5f, 0f, 0.5f, 1f, 1.5f, 2f};
    /**
     * Cached on first use and shared by setCurrentPhotoScene, setCurrentVideoScene and
     * setCurrentEffect, so whichever of them runs first performs the lookup.
     */
    private IEffectManager mEffectManager;
    
    private ICaptureModeManager mCaptureModeManager;
    
    public AutoTestCSRController(HTCCamera context, Handler handler) {
        super(context, handler);
        mActivityRef = new WeakReference<HTCCamera>(context);
        mHandler = handler;
    }
    
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public String[] genActionString(CSREvent event) {
        return null;
    }

    
    /**
     * Created on the first getSpy call and returned on every later call.
     */
    private AutoTestISRSpy m_Spy;
    
    @Override
    public ISRSpy getSpy() {
        if (m_Spy == null) {
            // The spy gets the same weak reference as this controller, not the activity itself.
            m_Spy = new AutoTestISRSpy(mActivityRef);
        }
        return m_Spy;
    }
    
    @Override
    public void injectEvent(CSREvent event) {
        // The limit of 2 splits only at the first space, so any later spaces stay in the argument;
        // every recognised command reads index 1, so it needs an argument after that space.
        // Command words that match no branch are ignored.
        String[] mAction = event.toString().split(" ", 2);
        if ("setCameraOrientation".equals(mAction[0])) {
            // The argument must be a decimal integer, or parseInt throws NumberFormatException.
            int orientation = Integer.parseInt(mAction[1]);
            setCameraOrientation(orientation);
        } else if ("setZoomLevel".equals(mAction[0])) {
            int level = Integer.parseInt(mAction[1]);
            setZoomLevel(level);
        } else if ("setCurrentEffect".equals(mAction[0])) {
            // Arguments encode spaces as '%', which is turned back into a space here, so an
            // argument of "a%b" becomes "a b".
            String effectClsName = mAction[1].replaceAll("%", " ");
            setCurrentEffect(effectClsName);
        } else if ("setCaptureMode".equals(mAction[0])) {
            String mode = mAction[1].replaceAll("%", " ");
            setCaptureMode(mode);
        } else if ("setCurrentISO".equals(mAction[0])) {
            String iso = mAction[1].replaceAll("%", " ");
            setCurrentISO(iso);
        } else if ("setCurrentPhotoScene".equals(mAction[0])) {
            String photoScene = mAction[1].replaceAll("%", " ");
            setCurrentPhotoScene(photoScene);
        } else if ("setCurrentVideoScene".equals(mAction[0])) {
            String videoScene = mAction[1].replaceAll("%", " ");
            setCurrentVideoScene(videoScene);
        } else if ("setCurrentExposureValue".equals(mAction[0])) {
            String exposureValue = mAction[1].replaceAll("%", " ");
            setCurrentExposureValue(exposureValue);
        } else if ("setCurrentWhiteBalance".equals(mAction[0])) {
            String whiteBalance = mAction[1].replaceAll("%", " ");
            setCurrentWhiteBalance(whiteBalance);
        }
    }

    public void setCameraOrientation(int orientation) {
        LOG.V(TAG, "setCameraOrientation:" + orientation);
        if (mActivityRef != null) {
            HTCCamera camera = mActivityRef.get();
            if (mRotationManager == null) {
                // Looked up once and cached; if the lookup returns null, each later call tries
                // again.
                mRotationManager = camera.getComponentManager().getComponent(
                        IUIRotationManager.class);
            }
            if (mRotationManager != null) {
                // -1 only releases the test's lock. Any other value is passed to
                // UIRotation.fromDeviceOrientation and becomes a new lock.
                if (orientation == -1) {
                    // unlock rotation
                    mRotationManager.unlockRotation(mAutoTestISRLockHandle);
                } else {
                    // unlock and than lock
                    mRotationManager.unlockRotation(mAutoTestISRLockHandle);
                    // The previous handle is released first so that repeated commands do not stack
                    // locks; the new handle replaces the old one in the field.
                    mAutoTestISRLockHandle = mRotationManager.lockRotation(
                            "AutoTestISRSpy", UIRotation.fromDeviceOrientation(orientation));
                }
            } else {
                LOG.W(TAG, ", mRotationManager is NULL");
            }
        } else {
            LOG.W(TAG, ", setCameraOrientation mActivityRef is NULL");
        }
    }

    public void setCurrentExposureValue(String value) {
        LOG.V(TAG, "setCurrentExposureValue() - " + value);
        // Float.valueOf throws NumberFormatException on text that is not a number.
        float newValue = Float.valueOf(value);
        float brightness = 0.0f;

        if (mActivityRef != null) {
            HTCCamera camera = mActivityRef.get();
            ImageSettings newImageSettings = new ImageSettings(camera);
            int valueIndex = mExposureValue.length - 1;
            // The search runs from the last index down and stops at index 0 without testing it, so
            // -2 and any value not in the table both leave valueIndex at 0. Matching uses exact
            // float equality, so "0.50" matches 0.5 but "0.3" does not.
            while (valueIndex > 0) {
                if (newValue == mExposureValue[valueIndex]) {
                    break;
                }
                valueIndex--;
            }

            // This reduces to 0.25 * valueIndex - 1, which maps the nine indexes onto -1..1: index
            // 0 gives -1, index 4 (0f) gives 0, and index 8 (2f) gives 1.
            brightness = (2 + (-1)) * (Math.abs(2) / ((float) (mExposureValue.length - 1)))
                    * ((float) valueIndex) + (-1);
            newImageSettings.brightness = brightness;

            // The controller is looked up on every call rather than cached.
            IImageSettingsController controller = camera.getComponentManager().getComponent(
                    IImageSettingsController.class);
            if (controller != null) {
                controller.applyImageSettings(newImageSettings, true);
            } else {
                LOG.W(TAG, "setCurrentExposureValue() - controller is NULL");
            }

            // update ui
            camera.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_BRIGHTNESS, newImageSettings.brightness);
        } else {
            LOG.W(TAG, "setCurrentExposureValue() - mActivityRef is NULL");
        }
    }

    public void setCurrentISO(String iso) {
        LOG.V(TAG, "setCurrentISO() - " + iso);

        if (mActivityRef != null) {
            HTCCamera camera = mActivityRef.get();
            ImageSettings newImageSettings = new ImageSettings(camera);

            // The camera type in use decides whether the main or the front ISO field is set and
            // which settings property is updated below.
            boolean isMainCamera = camera.cameraType.getValue().isMainCamera();

            if (isMainCamera) {
                newImageSettings.isoMain = iso;
            } else {
                newImageSettings.isoFront = iso;
            }

            IImageSettingsController controller = camera.getComponentManager().getComponent(
                    IImageSettingsController.class);
            if (controller != null) {
                // Only the field chosen above is assigned; the rest of newImageSettings is as the
                // ImageSettings constructor set it from the camera.
                controller.applyImageSettings(newImageSettings, true);
            } else {
                LOG.W(TAG, "setCurrentISO() - controller is NULL");
            }

            // update ui
            if (isMainCamera) {
                camera.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_MAIN_ISO, newImageSettings.isoMain);
            } else {
                camera.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_FRONT_ISO, newImageSettings.isoFront);
            }
        } else {
            LOG.W(TAG, "setCurrentISO() - mActivityRef is NULL");
        }
    }

    public void setCurrentPhotoScene(String photoSceneName) {
        LOG.V(TAG, "setCurrentPhotoScene() - " + photoSceneName);

        if (mActivityRef != null) {
            HTCCamera camera = mActivityRef.get();
            if (mEffectManager == null)
                mEffectManager = camera.getComponentManager().getComponent(
                        IEffectManager.class);

            if (mEffectManager == null) {
                LOG.W(TAG, ", setCurrentPhotoScene, mEffectManager is NULL");
            } else {
                if (photoSceneName != null) {
                    EffectBase photoScene = null;
                    // The scan runs from the end of the list, so when several scenes share a name,
                    // the one with the highest index is chosen.
                    for (int i = mEffectManager.sceneList.getValue().size() - 1; i >= 0; i--) {
                        photoScene = mEffectManager.sceneList.getValue().get(i);
                        if (photoScene != null && photoSceneName.equals(photoScene.getName())) {
                            break;
                        }
                        // Reset on each miss so that photoScene is null after the loop when no
                        // name matched.
                        photoScene = null;
                    }

                    if (photoScene != null) {
                        // The scene is chosen by its class, not by the found instance.
                        mEffectManager.setCurrentScene(photoScene.getClass());
                    } else {
                        LOG.E(TAG, "setCurrentPhotoScene() - scene name not found");
                    }
                } else {
                    LOG.E(TAG, "setCurrentPhotoScene() - No scene name");
                }
            }
        } else {
            LOG.W(TAG, ", setCurrentPhotoScene, mActivityRef is NULL");
        }
    }

    public void setCurrentVideoScene(String videoScene) {
        LOG.V(TAG, "setCurrentVideoScene() - " + videoScene);

        if (mActivityRef != null) {
            HTCCamera camera = mActivityRef.get();
            if (mEffectManager == null)
                mEffectManager = camera.getComponentManager().getComponent(
                        IEffectManager.class);

            if (mEffectManager == null) {
                LOG.W(TAG, ", setCurrentVideoScene, mEffectManager is NULL");
            } else {
                if (videoScene != null) {
                    EffectBase photoScene = null;
                    // Same search as for photo scenes, but over the video scene list, and the
                    // match is passed to setCurrentVideoScene.
                    for (int i = mEffectManager.videosceneList.getValue().size() - 1; i >= 0; i--) {
                        photoScene = mEffectManager.videosceneList.getValue().get(i);
                        if (photoScene != null && videoScene.equals(photoScene.getName())) {
                            break;
                        }
                        photoScene = null;
                    }

                    if (photoScene != null) {
                        mEffectManager.setCurrentVideoScene(photoScene.getClass());
                    } else {
                        LOG.E(TAG, "setCurrentVideoScene() - scene name not found");
                    }
                } else {
                    LOG.E(TAG, "setCurrentVideoScene() - No scene name");
                }
            }
        } else {
            LOG.W(TAG, ", setCurrentVideoScene, mActivityRef is NULL");
        }
    }

    public void setCurrentWhiteBalance(String whiteBalanceValue) {
        LOG.V(TAG, "setCurrentWhiteBalance() - " + whiteBalanceValue);
        if (mActivityRef != null) {
            HTCCamera camera = mActivityRef.get();
            ImageSettings newImageSettings = new ImageSettings(camera);

            // Which camera is in use picks the main or front white balance field and the matching
            // settings property, as in setCurrentISO.
            boolean isMainCamera = camera.cameraType.getValue().isMainCamera();

            if (isMainCamera) {
                newImageSettings.whiteBalanceMain = whiteBalanceValue;
            } else {
                newImageSettings.whiteBalanceFront = whiteBalanceValue;
            }

            IImageSettingsController controller = camera.getComponentManager().getComponent(
                    IImageSettingsController.class);
            if (controller != null) {
                controller.applyImageSettings(newImageSettings, true);
            } else {
                LOG.W(TAG, "setCurrentWhiteBalance() - controller is NULL");
            }

            // update ui
            if (isMainCamera) {
                camera.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_MAIN_WHITE_BALANCE,
                        newImageSettings.whiteBalanceMain);
            } else {
                camera.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_FRONT_WHITE_BALANCE,
                        newImageSettings.whiteBalanceFront);
            }
        } else {
            LOG.W(TAG, "setCurrentWhiteBalance() - mActivityRef is NULL");
        }
    }

    public void setCaptureMode(String newModeName) {
        LOG.V(TAG, "setCaptureMode:" + newModeName);
        if (mActivityRef != null) {
            HTCCamera camera = mActivityRef.get();
            // Cached after the first successful lookup; the mode name goes to the manager without
            // any checking here.
            if (mCaptureModeManager == null) {
                mCaptureModeManager = camera.getComponentManager().getComponent(
                        ICaptureModeManager.class);
            }
            if (mCaptureModeManager == null) {
                LOG.W(TAG, ", setCaptureMode, mCaptureModeManager is NULL");
            } else {
                mCaptureModeManager.setCaptureMode(newModeName);
            }
        } else {
            LOG.W(TAG, "setCaptureMode , mActivityRef is NULL");
        }        
    }
    
    public void setZoomLevel(int level) {
        LOG.V(TAG, "setZoomLevel:" + level);
        if (mActivityRef != null) {
            // The level goes to changeZoom without a range check here.
            mActivityRef.get().changeZoom(level);
        } else {
            LOG.W(TAG, ", mActivityRef is NULL");
        }
    }

    public void setCurrentEffect(String effectClsName) {
        LOG.V(TAG, "setCurrentEffect:" + effectClsName);
        if (mActivityRef != null) {
            HTCCamera camera = mActivityRef.get();
            if (mEffectManager == null)
                mEffectManager = camera.getComponentManager().getComponent(
                        IEffectManager.class);
            if (mEffectManager == null) {
                LOG.W(TAG, ", setCurrentEffect, mEffectManager is NULL");
            } else {
                // The argument is passed on as a class name string, with '%' already turned into
                // spaces by injectEvent.
                mEffectManager.setCurrentEffect(effectClsName);
            }
        } else {
            LOG.W(TAG, ", setCurrentEffect, mActivityRef is NULL");
        }
    }

}
