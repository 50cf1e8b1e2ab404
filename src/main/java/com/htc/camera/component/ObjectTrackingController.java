/*
 * Receives face detection results from the camera controller on the camera thread, turns each
 * detected face into a tracking target in display coordinates, and sends the target array to a UI
 * component by message. Detection is started and stopped through messages or camera-thread events:
 * a preview start re-registers the listener, taking a picture clears the started flag, and camera
 * closing sends the UI an empty target set. Each callback also updates a two-step moving counter
 * that sets a read-only property linked to the camera thread. On MTK platforms face centers are
 * kept as a string and written to a camera parameter when capture begins.
 */
package com.htc.camera.component;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Message;
import android.os.SystemClock;

import com.htc.camera.CameraController;
import com.htc.camera.CameraPreviewEventArgs;
import com.htc.camera.CameraThread;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.DisplayDevice;
import com.htc.camera.IPhotoCaptureHandler;
import com.htc.camera.LOG;
import com.htc.camera.ObjectTrackingInfo;
import com.htc.camera.ObjectTrackingInfoType;
import com.htc.camera.ObjectTrackingMode;
import com.htc.camera.TakingPictureState;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.wrapper.HtcWrapCamera;

public final class ObjectTrackingController extends CameraThreadComponent implements CameraController.FaceDetectionCallback
{
    /**
     * Bounds of the Camera.Face coordinate space, which runs from -1000 to 1000 on both axes;
     * faces are clipped against it to decide whether they are shown as inside the screen.
     */
    static final Rect RectScreenBound = new Rect(-1000, -1000, 1000, 1000);

    /**
     * Targets built by the latest detection callback; null when that callback held no real faces.
     */
    private ObjectTrackingInfo[] m_Targets;
    /**
     * Receiver of target arrays, assigned by message 10001 in handleMessage; targets are posted to
     * it with the same message code.
     */
    ObjectTrackingUI m_UI;
    private AutoFaceCaptureController mAutoFaceCaptureController;

    private final Property<Boolean> isObjectMoving = Property.createAsReadOnlyBoolean("ObjectTrackingController.IsObjectMoving", this, false);

    private long m_LastTime;
    private ObjectTrackingInfo[] m_LastTarget;
    /**
     * Comma-separated "x:y" face centers from the latest non-empty MTK callback, e.g. centers
     * (-100,200) and (300,-50) give "-100:200,300:-50".
     */
    private String mFacesPositions;

    boolean m_IsStarted;
    boolean m_IsRequestedToStart;
    private boolean m_IsRequestedToStop;

    /**
     * Last id written as the focus face parameter; -1 after each start so that the next id is
     * always sent.
     */
    private int m_LastFocusedFaceId = -1;

    ObjectTrackingController(CameraThread cameraThread)
    {
        super("Object Tracking Controller", true, cameraThread);
        isObjectMoving.enableLogs(4);
    }

    @Override
    protected void deinitializeOverride()
    {
        Property.destroyAllProperties(this);
        super.deinitializeOverride();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initializeOverride()
    {
        super.initializeOverride();

        CameraThread cameraThread = getCameraThread();
        // Links the local moving flag with the camera thread's shared property so that other
        // components can observe it.
        cameraThread.bindProperties(isObjectMoving, cameraThread.hasMovingObjects);

        cameraThread.cameraClosingEvent.addHandler(new EventHandler<EventArgs>()
        {
            @Override
            public void onEventReceived(Event<EventArgs> sender, Object key, EventArgs args)
            {
                if (m_IsStarted)
                {
                    // Clear the targets shown by the UI
                    sendMessage(m_UI, 10001, 0, 0, null);
                }
            }
        });
        cameraThread.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>()
        {
            @Override
            public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> args)
            {
                // Clearing the flag lets a later start request reach the controller instead of
                // being skipped; the next preview start will not restart detection unless a start
                // is still pending.
                if (args.newValue == TakingPictureState.TakingPicture)
                    m_IsStarted = false;
            }
        });

        cameraThread.previewStartedEvent.addHandler(new EventHandler<CameraPreviewEventArgs>()
        {
            @Override
            public void onEventReceived(Event<CameraPreviewEventArgs> event, Object key, CameraPreviewEventArgs args)
            {
                // A new preview needs the listener registered again, and startFaceDetection does
                // nothing while m_IsStarted is true, so the flag is cleared first.
                if (m_IsStarted)
                {
                    m_IsStarted = false;
                    startFaceDetection();
                }
                else
                {
                    // Set when an earlier start found no camera controller, so that start is
                    // retried once the preview is running.
                    if (m_IsRequestedToStart)
                    {
                        startFaceDetection();
                    }
                }
            }
        });

        cameraThread.captureStartingEvent.addHandler(new EventHandler<CaptureEventArgs>() {
            @Override
            public void onEventReceived(Event<CaptureEventArgs> event, Object key, CaptureEventArgs args)
            {
                // Writes the stored face centers to the driver just before capture, using the
                // latest non-empty detection.
                if (DisplayDevice.isMTKPlatform())
                    setMTKFacePositionToDriver();
            }
        });

        mAutoFaceCaptureController = getCameraThreadComponent(AutoFaceCaptureController.class);
        if (mAutoFaceCaptureController != null)
        {
            mAutoFaceCaptureController.addPropertyChangedCallback(IPhotoCaptureHandler.PROPERTY_TAKING_PICTURE_STATE, new com.htc.camera.base.PropertyChangedListener<TakingPictureState>() {
                @Override
                public void onPropertyChanged(Object sender, PropertyKey<TakingPictureState> key, PropertyChangeEventArgs<TakingPictureState> args) {
                    if (TakingPictureState.TakingPicture.equals(args.newValue))
                    {
                        if (DisplayDevice.isMTKPlatform())
                            setMTKFacePositionToDriver();
                    }
                }
            });
        }

        m_LastTime = 0;
        m_LastTarget = null;
        mMovingCounter = 0;
    }

    @Override
    protected void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 10001: // set the UI receiving the targets
            m_UI = (ObjectTrackingUI)msg.obj;
            break;
        case 10002: // start tracking
            startFaceDetection();
            break;
        case 10003: // stop tracking
            stopFaceDetection();
            break;
        case 10006: // set the focused face
            setFaceID(msg.arg1);
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }

    /**
     * A single face with a zero-width and zero-height rect counts as no face, as do null and empty
     * arrays.
     */
    private boolean containsObjects(Camera.Face[] faces)
    {
        return (faces != null && faces.length != 0 && !(faces.length == 1 && faces[0].rect.width() == 0 && faces[0].rect.height() == 0));
    }

    private void setFaceID(int id)
    {
        LOG.V(TAG, "Set focus face ID:" + id);
        // Only HTC devices get the parameter; elsewhere the id is ignored and not recorded.
        if (DisplayDevice.isHtcDevice())
        {
            if (m_LastFocusedFaceId != id)
            {
                CameraController cameraController = getCameraController();
                try
                {
                    if (cameraController != null)
                    {
                        cameraController.setCameraParameter("focus-face-id", id);
                        cameraController.doSetCameraParameters();
                    }
                    else
                    {
                        LOG.W(TAG, "cameraController is null");
                    }
                }
                catch (RuntimeException e)
                {
                    LOG.E(TAG, "setFaceID RE:" + e);
                }
                // The id is recorded even when the controller is missing or the call throws, so
                // repeating that id has no effect until detection restarts.
                m_LastFocusedFaceId = id;
            }
        }
    }

    final void startFaceDetection()
    {
        if (!m_IsStarted)
        {
            LOG.V(TAG, "CameraHandler Message - setFaceDetectionListener start");
            // If the controller is null this stays true, so previewStartedEvent starts detection
            // later.
            m_IsRequestedToStart = true;
            CameraController cameraController = getCameraController();
            if (cameraController != null)
            {
                try
                {
                    cameraController.setFaceDetectionListener(this);
                    cameraController.startFaceDetection();
                }
                catch (Exception e)
                {
                    LOG.E(TAG, "startFaceDetection() - Fail to start face detection", e);
                }
                finally
                {
                    // The finally block marks detection as started even if the listener or start
                    // call threw, which blocks repeat attempts until the flag is cleared.
                    m_IsRequestedToStart = false;
                    m_IsStarted = true;
                    m_LastFocusedFaceId = -1;
                }
            }
            else
            {
                LOG.E(TAG, "startFaceDetection() - No camera device");
            }
        }// end - if(!m_IsStarted)
    }// end - startFaceDetection()

    private void stopFaceDetection()
    {
        if (m_IsStarted)
        {
            LOG.V(TAG, "CameraHandler Message - setFaceDetectionListener stop");
            m_IsRequestedToStop = true;
            CameraController cameraController = getCameraController();
            if (cameraController != null)
            {
                try
                {
                    cameraController.setFaceDetectionListener(null);
                    cameraController.stopFaceDetection();
                }
                catch (Exception e)
                {
                    LOG.E(TAG, "stopFaceDetection() - Fail to stop face detection", e);
                }
                finally
                {
                    m_IsRequestedToStop = false;
                    m_IsStarted = false;
                }
            }
            else
            {
                LOG.E(TAG, "stopFaceDetection() - No camera device");
            }
        }// end - if(m_IsStarted){
    }// end - stopFaceDetection()

    private int mMovingCounter;
    public ObjectTrackingMode getObjectTrackingMode() { return mMode; }
    private ObjectTrackingMode mMode = ObjectTrackingMode.Face;

    /**
     * In Face mode the counter is always reset; otherwise the speed of the first target's center
     * between two callbacks decides the direction. The distance is scaled by 1000 and divided by
     * the elapsed milliseconds, so with deltaT = 50 the combined center shift must be above 0.005
     * to exceed 0.1 and count as moving. A missing current or previous target counts as not
     * moving.
     */
    public void checkObjectMoving()
    {
        if (mMode == ObjectTrackingMode.Face)
        {
            resetMovingCounter();
        }
        else
        {
            if (m_LastTime == 0 || m_LastTarget == null || m_Targets == null)
                decreaseMovingCounter();
            else
            {
                final double CHECKING_THRESHOLD = 0.1;
                long deltaT = SystemClock.elapsedRealtime() - m_LastTime;
                double dx = Math.abs(m_Targets[0].bounds.centerX() - m_LastTarget[0].bounds.centerX()) * 1000F;
                double dy = Math.abs(m_Targets[0].bounds.centerY() - m_LastTarget[0].bounds.centerY()) * 1000F;
                double moveDistance = Math.sqrt(dx * dx + dy * dy);

                double velocity = (moveDistance / deltaT);

                if (velocity > CHECKING_THRESHOLD)
                    increaseMovingCounter();
                else
                    decreaseMovingCounter();
            }
        }
    }// end - checkObjectMoving()

    /**
     * Two steps of hysteresis: from 0, the first fast frame only raises the counter to 1 and the
     * second sets the property true. Later fast frames keep it at 1.
     */
    public void increaseMovingCounter()
    {
        final int MOVING_THRESHOLD = 1;
        if (mMovingCounter == MOVING_THRESHOLD)
            isObjectMoving.setValue(this, true);
        else
            mMovingCounter++;
    }

    /**
     * Slow frames count down to 0 first, so a counter at 1 needs two slow frames before the
     * property becomes false.
     */
    public void decreaseMovingCounter()
    {
        if (mMovingCounter == 0)
            isObjectMoving.setValue(this, false);
        else
            mMovingCounter--;
    }
    
    public void resetMovingCounter()
    {
        mMovingCounter = 0;
        isObjectMoving.setValue(this, false);
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, CameraController cameraController)
    {
        mCallbackTargets = faces;
        if (mCallbackTargets != null)
            LOG.V(TAG, "onFaceDetection() - Num of CallbackTargets=" + mCallbackTargets.length);
        else
            LOG.V(TAG, "onFaceDetection() - mCallbackTargets == null");

        m_Targets = null;
        // The centers are stored before clipping, so they come from the rects as the driver
        // reported them.
        if (mCallbackTargets != null && (mCallbackTargets.length > 0) && DisplayDevice.isMTKPlatform())
            storeFacePositions(mCallbackTargets);

        final long CURRENT_TIME = SystemClock.elapsedRealtime();

        if (containsObjects(mCallbackTargets))
        {
            m_Targets = new ObjectTrackingInfo[mCallbackTargets.length];
            for (int i = 0; i < mCallbackTargets.length; i++)
            {
                m_Targets[i] = new ObjectTrackingInfo();

                final float INSIDE_SCREEN_THRESHOLD = 0.7F;
                boolean showFocusRect = true;
                Rect rect = mCallbackTargets[i].rect;
                // A face wholly outside the bounds is hidden. One that crosses an edge is clipped
                // in place, which also changes the Camera.Face's own rect. It is hidden if less
                // than 70% of its area is left: for a rect from (800,0) to (1200,400), 160000 ×
                // 0.7 = 112000 is more than the clipped 200 × 400 = 80000, so it is hidden.
                if (!Rect.intersects(RectScreenBound, rect))
                    showFocusRect = false;
                else if (!RectScreenBound.contains(rect))
                {
                    int area = rect.width() * rect.height();
                    int oldLeft = rect.left;
                    int oldTop = rect.top;
                    int oldRight = rect.right;
                    int oldBottom = rect.bottom;

                    if (rect.bottom > 1000)
                        rect.bottom = 1000;
                    if (rect.right > 1000)
                        rect.right =1000;
                    if (rect.top < -1000)
                        rect.top = -1000;
                    if (rect.left < -1000)
                        rect.left = -1000;

                    if ((area * (double)INSIDE_SCREEN_THRESHOLD) > (rect.width() * rect.height()))
                    {
                        LOG.V(TAG, "Out of preview, oldRect(left, top ,right,bottom) = (" + oldLeft + " , " + oldTop + " , " + oldRight + " , " + oldBottom + ")");
                        showFocusRect = false;
                    }
                }

                // Hidden faces are still sent to the UI, typed as outside the screen, so the
                // target count always matches the callback's face count.
                m_Targets[i].bounds = ImageUtility.mapFromCameraArea(rect);
                if (!showFocusRect)
                    m_Targets[i].type = ObjectTrackingInfoType.FaceOutSideScreen;
                else
                    m_Targets[i].type = ObjectTrackingInfoType.Face;

                if (!DisplayDevice.isMTKPlatform())
                {
                    m_Targets[i].faceID = mCallbackTargets[i].id;
                    // Smile values are copied only when the controller can convert the face;
                    // otherwise the fields keep their defaults.
                    HtcWrapCamera.HtcFace htcFace = cameraController.CastHtcFace(faces[i]);
                    if (htcFace != null) {
                        LOG.V(TAG, "htcFace smile_degree = " + htcFace.smile_degree + ", smile_score:" + htcFace.smile_score);
                        m_Targets[i].smileDegree = htcFace.smile_degree;
                        m_Targets[i].smileScore = htcFace.smile_score;
                    }
                }
                else
                {
                    // Face IDs are generated locally on MTK platforms
                    mMTKFaceIdIndex %= 30;
                    m_Targets[i].faceID = mMTKFaceIdIndex++;
                }
            }
        }
        // This must run before m_LastTarget and m_LastTime are replaced, because it compares the
        // new targets with the previous ones.
        checkObjectMoving();
        m_LastTarget = m_Targets;
        m_LastTime = CURRENT_TIME;
        // A null array tells the UI that there are no targets, the same value that camera closing
        // sends.
        sendMessage(m_UI, 10001, 0, 0, m_Targets);
    }

    private Camera.Face[] mCallbackTargets;
    private int mMTKFaceIdIndex = 0;

    private void storeFacePositions(Camera.Face[] faces)
    {
        // Any earlier string is replaced, so the result holds only this callback's faces.
        if ((mFacesPositions == null) || (!mFacesPositions.isEmpty()))
        {
            mFacesPositions = "";
        }

        if (faces != null)
        {
            for (int i=0;i<faces.length;i++) {
                if (i != 0) {
                    mFacesPositions += ",";
                }

                mFacesPositions += faces[i].rect.centerX() + ":" + faces[i].rect.centerY();
            }
        }
    }

    final void setMTKFacePositionToDriver()
    {
        // Nothing is written until at least one MTK callback has stored face centers; callbacks
        // with no faces leave the last centers in place.
        if (mFacesPositions != null && !mFacesPositions.isEmpty()) {
            LOG.V(TAG, "setMTKFacePositionToDriver()");
            CameraController cameraController = getCameraController();
            if ((mFacesPositions != null) && (cameraController != null))
            {
                cameraController.setCameraParameter("fb-face-pos", mFacesPositions);
                cameraController.doSetCameraParameters();
            }
            LOG.V(TAG, "setMTKFacePositionToDriver() " + mFacesPositions);
        }
    }
}
