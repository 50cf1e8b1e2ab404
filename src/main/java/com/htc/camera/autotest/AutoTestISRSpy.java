/*
 * Exposes read-only camera state to an autotest middleware through the ISRSpy interface: capture
 * modes, effects, scenes, zoom, orientation, white balance, ISO, exposure steps and recording
 * status. Every query except the exposure list goes through a weak reference to the camera
 * activity. When that reference is null, the query returns an empty string, 0, -1, false or null.
 * The capture-mode, effect and Zoe managers are fetched from the activity's component manager on
 * first use and cached in fields that later queries share. Name lists have spaces replaced with %
 * before they are returned. The capture-mode listing first reveals hidden modes; off the main
 * thread it blocks the caller until a posted task has done that work.
 */
package com.htc.camera.autotest;

import com.htc.camera.CameraConfigFileReader;
import com.htc.camera.CameraController;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.Reference;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.zoe.IZoeController;
import com.htc.lib1.autotest.middleware.ISRSpy;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AutoTestISRSpy implements ISRSpy {
    private final String TAG = "AutoTestISRSpy";

    /**
     * Generic signatures of the public methods this class declares or inherits. They are captured
     * once at construction and returned unchanged by getMethodList.
     */
    private String[] mStrMethodList;
    /**
     * Weak, so the spy does not keep the camera activity reachable. Queries check only that this
     * reference object is non-null before calling get().
     */
    private WeakReference<HTCCamera> mActivityRef;
    /**
     * Filled on first use by either capture-mode query and reused afterwards. Unlike the other
     * cached managers, it is package-private.
     */
    ICaptureModeManager mCaptureModeManager;
    private IEffectManager mEffectManager;
    private IZoeController mZoeController;

    /**
     * Nine exposure steps from -2.0 to 2.0 in 0.5 increments, formatted as text by
     * getAllSupportedExposureValue.
     */
    private static final float[] EXPOSURE_VALUES = new float[] {
        -2.0f, -1.5f, -1.0f, -0.5f, 0.0f, 0.5f, 1.0f, 1.5f, 2.0f
    };

    public AutoTestISRSpy(WeakReference<HTCCamera> activity) {
        // getMethods returns public members only, including those inherited from Object and the
        // implemented interface, so the list covers every query method below plus inherited ones.
        Method[] method_arr = getClass().getMethods();
        mStrMethodList = new String[method_arr.length];
        int i=0;
        for (Method m : method_arr) {
            mStrMethodList[i++] = m.toGenericString();
        }
        mActivityRef = activity;
    }

    @Override
    public String[] getMethodList() {
        return mStrMethodList;
    }

    /**
     * Returns the name of the active capture mode. It returns an empty string when the activity
     * reference or the capture mode manager is missing.
     */
    public String getCurrentCaptureMode() {
        LOG.V(TAG, "getCurrentCaptureMode");
        String retMode = "";
        if (mActivityRef != null) {
            HTCCamera cameraActivity = mActivityRef.get();
            if (mCaptureModeManager == null) {
                mCaptureModeManager = cameraActivity.getComponentManager().getComponent(ICaptureModeManager.class);
            }
            if (mCaptureModeManager != null) {
                retMode = mCaptureModeManager.captureMode.getValue().getName();
            } else {
                LOG.W(TAG, ", getCurrentCaptureMode, mCaptureModeManager is NULL");
            }
        } else {
            LOG.W(TAG, ", getCurrentCaptureMode, mActivityRef is NULL");
        }
        return retMode;
    }

    /**
     * Returns the names of all capture modes after un-hiding the hidden ones, with spaces turned
     * into %. For example, a mode named "Pan 360" becomes "Pan%360". It returns whatever
     * result.target holds when the reference or manager is missing.
     */
    public String[] getAllSupportedCaptureMode() {
        LOG.V(TAG, "getAllSupportedCaptureMode");
        // The holder lets the anonymous Runnable, which can capture only final locals, hand its
        // array back to the calling thread.
        final Reference<String[]> result = new Reference<String[]>();
        if (mActivityRef != null) {
            HTCCamera cameraActivity = mActivityRef.get();
            if (mCaptureModeManager == null) {
                mCaptureModeManager = cameraActivity.getComponentManager().getComponent(ICaptureModeManager.class);
            }
            if (mCaptureModeManager != null) {
                // On the activity's main thread the work runs inline. From any other thread it is
                // passed to invokeAsync and the caller waits for it.
                if (cameraActivity.getMainThread() == Thread.currentThread()) {
                    LOG.V(TAG, "getAllSupportedCaptureMode() - from dependency thread");
                    List<CaptureMode> hiddenModeList = mCaptureModeManager.getProperty(ICaptureModeManager.PROPERTY_HIDDEN_CAPTUREMODE_LIST);
                    if (hiddenModeList != null && hiddenModeList.size() > 0) {
                        // The loop ends only once showHiddenCaptureMode shrinks this list, since
                        // each pass re-reads the current first entry.
                        while (hiddenModeList.size() > 0) {
                            CaptureMode mode;
                            mode = hiddenModeList.get(0);
                            mCaptureModeManager.showHiddenCaptureMode(mode, 0);
                        }
                    } else {
                        LOG.W(TAG, "getAllSupportedCaptureMode() - null or empty hiddenModeList");
                    }
                    // The array is sized after the hidden modes were shown, so its length counts
                    // them too.
                    result.target = new String[mCaptureModeManager.captureModeList.getValue().size()];
                    for (int i = 0; i < mCaptureModeManager.captureModeList.getValue().size(); i++) {
                        String name = mCaptureModeManager.captureModeList.getValue().get(i).getName();
                        result.target[i] = name.replaceAll(" " , "%");
                    }
                } else {
                    LOG.V(TAG, "getAllSupportedCaptureMode() - synchronized begin");
                    // The caller holds this monitor while posting the task, and the task must take
                    // the same monitor before notifying. So if the task runs on another thread,
                    // notifyAll cannot happen before wait releases the lock, and no wake-up is
                    // lost.
                    synchronized (this) {
                        cameraActivity.invokeAsync(new Runnable() {
                            public void run() {
                                try {
                                    List<CaptureMode> hiddenModeList = mCaptureModeManager.getProperty(ICaptureModeManager.PROPERTY_HIDDEN_CAPTUREMODE_LIST);
                                    if (hiddenModeList != null && hiddenModeList.size() > 0) {
                                        while (hiddenModeList.size() > 0) {
                                            CaptureMode mode;
                                            mode = hiddenModeList.get(0);
                                            mCaptureModeManager.showHiddenCaptureMode(mode, 0);
                                        }
                                    } else {
                                        LOG.W(TAG, "getAllSupportedCaptureMode() - null or empty hiddenModeList");
                                    }
                                    result.target = new String[mCaptureModeManager.captureModeList.getValue().size()];
                                    for (int i = 0; i < mCaptureModeManager.captureModeList.getValue().size(); i++) {
                                        String name = mCaptureModeManager.captureModeList.getValue().get(i).getName();
                                        result.target[i] = name.replaceAll(" " , "%");
                                    }
                                } finally {
                                    synchronized (AutoTestISRSpy.this) {
                                        AutoTestISRSpy.this.notifyAll();
                                    }
                                }
                            }
                        });
                        try {
                            AutoTestISRSpy.this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    LOG.V(TAG, "getAllSupportedCaptureMode() - synchronized end");
                }
            } else {
                LOG.W(TAG, ", getAllSupportedCaptureMode, mCaptureModeManager is NULL");
            }
        } else {
            LOG.W(TAG, ", getAllSupportedCaptureMode, mActivityRef is NULL");
        }
        return result.target;
    }

    /**
     * Current zoom value from the activity, or 0 without an activity reference.
     */
    public int getZoomLevel() {
        LOG.V(TAG, "getZoomLevel");
        int zoomLevel = 0;
        if(mActivityRef != null){
            zoomLevel = mActivityRef.get().zoomValue.getValue();
        } else
            LOG.W(TAG, "getZoomLevel , mActivityRef is NULL");
        return zoomLevel;
    }

    public String getCurrentEffect(){
        LOG.V(TAG, "getCurrentEffect");
        String retEffect = "";
        if (mActivityRef != null) {
            HTCCamera cameraActivity = mActivityRef.get();
            if (mEffectManager == null) {
                mEffectManager = cameraActivity.getComponentManager().getComponent(IEffectManager.class);
            }
            if (mEffectManager != null) {
                retEffect = mEffectManager.currentEffect.getValue().getName();
            } else {
                LOG.W(TAG, ", getCurrentEffect, mEffectManager is NULL");
            }
        } else {
            LOG.W(TAG, "getCurrentEffect , mActivityRef is NULL");
        }
        return retEffect;
    }

    public int getMaxZoomLevel() {
        LOG.V(TAG, "getMaxZoomLevel");
        int maxZoomLevel = 0;
        if (mActivityRef != null) {
            // Upper bound of the activity's zoom range, the counterpart of getZoomLevel; 0 without
            // a reference.
            maxZoomLevel = mActivityRef.get().zoomRange.getValue().maximum;
        } else {
            LOG.W(TAG, "getZoomLevel , mActivityRef is NULL");
        }
        return maxZoomLevel;
    }

    /**
     * Ready requires both conditions: preview has started and the capture UI is not blocked.
     */
    public boolean isCameraReady() {
        LOG.V(TAG, "isCameraReady");
        boolean isReady = false;
        if (mActivityRef != null) {
            HTCCamera cameraActivity = mActivityRef.get();
            if (cameraActivity.isPreviewStarted.getValue() == true &&
                cameraActivity.isCaptureUIBlocked.getValue() == false) {
                isReady = true;
            }
        } else {
            LOG.W(TAG, "isCameraReady , mActivityRef is NULL");
        }
        return isReady;
    }

    public int getCameraOrientation() {
        LOG.V(TAG, "getCameraOrientation");
        // -1 marks a missing activity reference; otherwise the value is the device orientation
        // from the activity's rotation.
        int cameraOrientation = -1;
        if (mActivityRef != null) {
            cameraOrientation = mActivityRef.get().rotation.getValue().deviceOrientation;
        } else {
            LOG.W(TAG, "getCameraOrientation , mActivityRef is NULL");
        }
        return cameraOrientation;
    }

    public String[] getAllSupportedExposureValue() {
        LOG.V(TAG, "getAllSupportedExposureValue");
        String[] exposureValues = null;
        // The length comes from AutoTestCSRController.mExposureValue, while each string i is read
        // from EXPOSURE_VALUES[i]. Float.toString turns -0.5f into "-0.5". A zero length returns
        // null.
        int listLength = AutoTestCSRController.mExposureValue.length;
        if (listLength > 0) {
            exposureValues = new String[listLength];
            for(int i = 0 ; i < listLength ; i++) {
                exposureValues[i] = Float.toString(EXPOSURE_VALUES[i]);
            }
        }
        return exposureValues;
    }

    /**
     * Effect names with spaces replaced by %, or null when the reference or effect manager is
     * missing. The effect manager cache is shared with getCurrentEffect and both scene queries.
     */
    public String[] getAllSupportedEffect(){
        LOG.V(TAG, "getAllSupportedEffect");
        String[] effectList = null;
        if (mActivityRef != null) {
            HTCCamera cameraActivity = mActivityRef.get();
            if (mEffectManager == null) {
                mEffectManager = cameraActivity.getComponentManager().getComponent(IEffectManager.class);
            }
            if (mEffectManager != null) {
                effectList = new String[mEffectManager.effectList.getValue().size()];
                for (int i = 0; i < mEffectManager.effectList.getValue().size(); i++) {
                    String name = mEffectManager.effectList.getValue().get(i).getName();
                    effectList[i] = name.replaceAll(" " , "%");
                }
            } else {
                LOG.W(TAG, ", getAllSupportedEffect, mEffectManager is NULL");
            }
        } else {
            LOG.W(TAG, ", getAllSupportedEffect, mActivityRef is NULL");
        }
        return effectList;
    }

    /**
     * Same pattern as the effect list but read from sceneList; null when the reference or manager
     * is missing.
     */
    public String[] getAllSupportedPhotoScene() {
        LOG.V(TAG, "getAllSupportedPhotoScene");
        String[] photoSceneList = null;
        if (mActivityRef != null) {
            HTCCamera cameraActivity = mActivityRef.get();
            if (mEffectManager == null) {
                mEffectManager = cameraActivity.getComponentManager().getComponent(IEffectManager.class);
            }
            if (mEffectManager != null) {
                photoSceneList = new String[mEffectManager.sceneList.getValue().size()];
                for (int i = 0; i < mEffectManager.sceneList.getValue().size(); i++) {
                    String name = mEffectManager.sceneList.getValue().get(i).getName();
                    photoSceneList[i] = name.replaceAll(" " , "%");
                }
            } else {
                LOG.W(TAG, ", getAllSupportedPhotoScene, mEffectManager is NULL");
            }
        } else {
            LOG.W(TAG, ", getAllSupportedPhotoScene, mActivityRef is NULL");
        }
        return photoSceneList;
    }

    /**
     * Same pattern as the photo scenes but read from videosceneList.
     */
    public String[] getAllSupportedVideoScene() {
        LOG.V(TAG, "getAllSupportedVideoScene");
        String[] videoSceneList = null;
        if (mActivityRef != null) {
            HTCCamera cameraActivity = mActivityRef.get();
            if (mEffectManager == null) {
                mEffectManager = cameraActivity.getComponentManager().getComponent(IEffectManager.class);
            }
            if (mEffectManager != null) {
                videoSceneList = new String[mEffectManager.videosceneList.getValue().size()];
                for (int i = 0; i < mEffectManager.videosceneList.getValue().size(); i++) {
                    String name = mEffectManager.videosceneList.getValue().get(i).getName();
                    videoSceneList[i] = name.replaceAll(" " , "%");
                }
            } else {
                LOG.W(TAG, ", getAllSupportedVideoScene, mEffectManager is NULL");
            }
        } else {
            LOG.W(TAG, ", getAllSupportedVideoScene, mActivityRef is NULL");
        }
        return videoSceneList;
    }

    /**
     * Keeps each value from the white balance resource array that the camera controller reports as
     * supported, in resource order. It returns null with no activity reference or no controller,
     * and an empty array when the resource array is empty.
     */
    public String[] getAllSupportedWhiteBalance() {
        LOG.V(TAG, "getAllSupportedWhiteBalance");
        String[] result = null;
        if(mActivityRef != null) {
            HTCCamera cameraActivity = mActivityRef.get();
            List<String> full_list = new ArrayList<String>();
            String[] WhiteBalanceValues = cameraActivity.getResources().getStringArray(R.array.entryvalues_whitebalance);

            if (WhiteBalanceValues != null && WhiteBalanceValues.length > 0) {
                CameraController controller = cameraActivity.getCameraThread().getCameraController();
                // Support cannot be checked without a controller, so the method returns null
                // instead of an empty or partial list.
                if (controller == null) {
                    LOG.E(TAG, "getAllSupportedWhiteBalance() - No camera controller, skip update process");
                    return result;
                }
                for (int i =0 ; i < WhiteBalanceValues.length ; i++) {
                    String value = WhiteBalanceValues[i];
                    if (controller.isWhiteBalanceSupported(value)) {
                        full_list.add(value);
                    } else {
                        LOG.V(TAG, "getAllSupportedWhiteBalance() - value = " + value + " not supported in current camera type");
                    }
                }
            }
            result = full_list.toArray(new String[full_list.size()]);
        } else {
            LOG.W(TAG, "getAllSupportedWhiteBalance() - mActivityRef is NULL");
        }
        return result;
    }

    public String[] getAllSupportedISO() {
        LOG.V(TAG, "getAllSupportedISO()");
        List<String> isoValueList = null;

        if (mActivityRef != null) {
           HTCCamera cameraActivity = mActivityRef.get();
           // ISO values come from the camera config for the main or front camera, whichever the
           // active camera type is.
           if (cameraActivity.cameraType.getValue().isMainCamera())
              isoValueList = CameraConfigFileReader.getSupportedIsoValues(CameraType.Main);
           else
              isoValueList = CameraConfigFileReader.getSupportedIsoValues(CameraType.Front);

            // Entries equal to ISO100, ignoring case, are removed from the reader's list before
            // conversion. A null or empty list from the reader yields null.
            if (isoValueList != null && isoValueList.size() > 0) {
               for(int i=0; i<isoValueList.size(); i++) {
                   if (isoValueList.get(i).equalsIgnoreCase("ISO100")) {
                       isoValueList.remove(i);
                   }
               }
               return isoValueList.toArray(new String[isoValueList.size()]);
            }
        } else
            LOG.W(TAG,"getAllSupportedISO() - mActivityRef is NULL" );

        return null;
    }

    public boolean isRecording() {
        LOG.V(TAG, "isRecording");
        boolean isRecording = false;
        if(mActivityRef != null) {
            HTCCamera cameraActivity = mActivityRef.get();
            // Recording counts as starting, started or stopping. The Zoe controller's state is
            // checked against the same three states only when the activity itself is not
            // recording.
            isRecording = cameraActivity.recordingState.checkValueEquality(RecordingState.Starting) ||
                             cameraActivity.recordingState.checkValueEquality(RecordingState.Started) ||
                             cameraActivity.recordingState.checkValueEquality(RecordingState.Stopping);
            if (mZoeController == null) {
                mZoeController = cameraActivity.getComponentManager().getComponent(IZoeController.class);
            }
            if (mZoeController != null && !isRecording) {
                isRecording = mZoeController.recordingState.checkValueEquality(RecordingState.Starting) ||
                               mZoeController.recordingState.checkValueEquality(RecordingState.Started) ||
                               mZoeController.recordingState.checkValueEquality(RecordingState.Stopping);
            }
        } else
            LOG.W(TAG, "isRecording, mActivityRef is NULL");
        return isRecording;
    }

}
