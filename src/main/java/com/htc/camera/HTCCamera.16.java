package com.htc.camera;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import com.htc.camera.base.BaseObjectProxy;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.debug.Debugger;
import com.htc.camera.debug.ThreadMonitor;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.property.Property;
import com.htc.camera.sina.GifModeScene;
import com.htc.camera.ui.IViewfinder;
import java.util.ArrayList;

public abstract class HTCCamera extends Activity implements IBaseObject, PropertyChangedListener, ComponentHost, CameraActivityHost, com.htc.camera.property.PropertyChangedListener {

    static Integer NAVIGATION_BAR_TRANSIENT;
    public static final EventKey<EventArgs> EVENT_SELF_FINISHING = new EventKey<>("SelfFinishing", EventArgs.class,
            HTCCamera.class);
    public final Property<CameraMode> cameraMode;
    public final Property<Boolean> isSelfTimerStarted;
    @Deprecated
    public final Property<Boolean> isPreviewStarting;
    @Deprecated
    public final Property<Boolean> isPreviewStarted;
    public final Property<Boolean> isActivityPausing;
    public final Property<Boolean> isActivityPaused;
    public final Property<Boolean> isCaptureDisabled;
    public final Property<Boolean> isQuickLaunchState;
    public static final PropertyKey<CameraPreviewState> PROPERTY_CAMERA_PREVIEW_STATE = new PropertyKey<>("CameraPreviewState",
            CameraPreviewState.class, HTCCamera.class, CameraPreviewState.STOPPED);
    public static final PropertyKey<InitialCameraOpenPolicy> PROPERTY_INITIAL_CAMERA_OPEN_POLICY = new PropertyKey<>("InitialCameraOpenPolicy",
            InitialCameraOpenPolicy.class, HTCCamera.class, 1, InitialCameraOpenPolicy.DIRECT);
    public static final PropertyKey<Boolean> PROPERTY_IS_CAMERA_THREAD_STARTED = new PropertyKey<>("IsCameraThreadStarted",
            Boolean.class, HTCCamera.class, Boolean.valueOf(false));
    public static final PropertyKey<CameraSettings> PROPERTY_SETTINGS = new PropertyKey<>("Settings",
            CameraSettings.class, HTCCamera.class, 2, null);
    public final Property<EffectBase> currentScene;
    public final Property<Boolean> hasPopupBubble;
    CameraThread mCameraThread = null;
    CaptureUIBlockManager mCaptureUIBlockManager;
    final BaseObjectProxy mBaseObjectProxy;
    private ViewGroup mCaptureUiContainer;
    private boolean mIsRecordingInPhotoMode;
    private Handle mChangingModeHandle;
    private Thread mMainThread;
    private ViewGroup mNavigationBarStub;
    private volatile Handle mOnCreateProfTimer;
    private volatile Handle mOnPreviewSurfaceCreatedProfTimer;
    private int mPopupBubbleCount;
    View mRootLayout;
    private ISettingsManager mSettingsManager;
    private ViewGroup mFullScreenCaptureUiContainer;
    private Handle mStartingPreviewBlockHandle;
    private Handle mStartingPreviewHandle;
    private volatile Handle mTakePictureStartProfTimer;
    private IViewfinder mViewfinder;
    final Runnable mResetForceHideNavigationRunnable = new Runnable() {
        @Override
        public void run() {
            // Clear the transient navigation bar flag set by updateNavigationBarState()
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~NAVIGATION_BAR_TRANSIENT.intValue());
        }
    };
    final Object mPropertyOwnerKey = new Object();
    MainHandler mUIHandler;
    final ArrayList<Handle> mShowNavigationBarHandles;
    private final ArrayList<Handle> mShowStatusBarHandles;
    private final ArrayList<Handle> mCaptureDisableHandles;

    private ThreadMonitor mThreadMonitor;

    /**
     * Stop preview.
     * @param forceStop If true, the preview is stopped even when the preview state changed while
     * switching it to stopping. Otherwise, stopping is skipped in that case.
     * @param releaseCamera Passed to the camera thread's stopPreview().
     */
    private void stopPreview(boolean forceStop, boolean releaseCamera) {
        LOG.W("HTCCamera", "stopPreview(" + forceStop + ")");
        threadAccessCheck();

        CameraPreviewState previewState = getProperty(PROPERTY_CAMERA_PREVIEW_STATE);
        switch (previewState) {
            case STOPPING:
                LOG.W("HTCCamera", "stopPreview() - Preview is slready stopping");
                return;

            // Stopping while starting is allowed. The pending start is cancelled on the camera
            // thread below.
            case STARTING:
                LOG.W("HTCCamera", "stopPreview() - Stop preview while starting preview");
                break;

            case STOPPED:
                LOG.W("HTCCamera", "stopPreview() - Preview is not started yet");
                return;

            default:
                break;
        }

        // A listener of this change may run synchronously and move the state again, for example by
        // starting preview. The state is therefore read back at once to see whether STOPPING
        // survived.
        setReadOnlyProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STOPPING);
        previewState = getProperty(PROPERTY_CAMERA_PREVIEW_STATE);
        if (previewState != CameraPreviewState.STOPPING) {
            LOG.W("HTCCamera", "stopPreview() - Start preview while stopping preview");
            // Without forceStop, a restart that raced in during the change is left alone. With
            // forceStop, the camera is stopped anyway and the state ends at STOPPED.
            if (!forceStop) {
                return;
            }
        }
        isPreviewStarting.setValue(mPropertyOwnerKey, Boolean.valueOf(false));
        isPreviewStarted.setValue(mPropertyOwnerKey, Boolean.valueOf(false));

        if (mCameraThread != null) {
            // The pending start is cancelled before the stop. Otherwise a start still queued on
            // the camera thread could run after stopPreview().
            mCameraThread.cancelStartingPreview();
            mCameraThread.stopPreview(releaseCamera);
        } else {
            LOG.E("HTCCamera", "stopPreview() - No camera thread");
        }
        // The capture UI block taken for starting preview is released here. Otherwise capture
        // would stay blocked after preview stops.
        if (mStartingPreviewBlockHandle != null) {
            mCaptureUIBlockManager.unblockCaptureUI(mStartingPreviewBlockHandle);
            mStartingPreviewBlockHandle = null;
        }
        mStartingPreviewHandle = null;
        mChangingModeHandle = null;
        // STOPPED is set even when there is no camera thread, so the state cannot stay stuck at
        // STOPPING.
        setReadOnlyProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STOPPED);
    }

    final void resetPreviewState() {
        CameraPreviewState previewState = getProperty(PROPERTY_CAMERA_PREVIEW_STATE);
        switch (previewState) {
            case STARTED:
            case STARTING:
                // This falls through on purpose. STARTED and STARTING pass through STOPPING and
                // then reach STOPPED, so listeners see the same sequence as a normal stop.
                setReadOnlyProperty(PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STOPPING);
            case STOPPING:
                setReadOnlyProperty(PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STOPPED);
            default:
                break;
        }
    }

    public final void notifyPopupBubbleClosed() {
        threadAccessCheck();
        // Extra close calls are logged with a stack trace and ignored. The counter never goes
        // below 0.
        if (mPopupBubbleCount == 0) {
            LOG.W("HTCCamera", "notifyPopupBubbleClosed() - Counter is 0");
            Debugger.printStackTrace("notifyPopupBubbleClosed()");
        } else {
            mPopupBubbleCount--;
            // hasPopupBubble changes only on the 1→0 and 0→1 edges, so nested bubbles raise a
            // single change each way.
            if (mPopupBubbleCount == 0) {
                hasPopupBubble.setValue(mPropertyOwnerKey, Boolean.valueOf(false));
            }
        }
    }

    public final void notifyPopupBubbleOpened() {
        threadAccessCheck();
        mPopupBubbleCount++;
        if (mPopupBubbleCount == 1) {
            hasPopupBubble.setValue(mPropertyOwnerKey, Boolean.valueOf(true));
        }
    }

    final void onExternalCommandReceived(ExternalCommandEventArgs args) {
        String command = args.command;
        if (command.equals("activate")) {
            activate();
        } else if (command.equals("deactivate")) {
            deactivate();
        } else if (command.equals("help")) {
            args.response("HTCCamera", "activate");
            args.response("HTCCamera", "deactivate");
            args.response("HTCCamera", "switch_camera CAMERA_TYPE(Main/Main3D/Front/Front3D)");
            args.response("HTCCamera", "take_picture");
            // Help returns before setHandled(), so other receivers can append their own help
            // lines.
            return;
        } else if (command.equals("switch_camera")) {
            if (args.arguments.length > 0) {
                try {
                    // Enum.valueOf throws for a name not in CameraType. That case is caught below
                    // and reported as an unknown camera.
                    if (!switchMode(Enum.valueOf(CameraType.class, args.arguments[0]), null)) {
                        args.response("HTCCamera", "Cannot switch camera to '" + args.arguments[0] + "'");
                    }
                } catch (Throwable e) {
                    LOG.W("HTCCamera", "onExternalCommandReceived() - Unknow camera argument from external command");
                    args.response("HTCCamera", "Unknown camera '" + args.arguments[0] + "'");
                }
            } else {
                args.response("HTCCamera", "No camera specified");
            }
        } else if (command.equals("take_picture")) {
            if (takePicture("External Command")) {
                args.response("HTCCamera", "Take one picture");
            } else {
                args.response("HTCCamera", "Cannot take picture");
            }
        } else {
            // Unknown commands return without setHandled(), so other receivers can still handle
            // them.
            return;
        }
        args.setHandled();
    }

    public final ViewGroup getCaptureUiContainer() {
        return mCaptureUiContainer;
    }

    public final ViewGroup getFullScreenCaptureUiContainer() {
        return mFullScreenCaptureUiContainer;
    }

    public final boolean isRecordingFromPhotoMode() {
        return mIsRecordingInPhotoMode;
    }

    private void leaveQuickLaunchState() {
        LOG.V("HTCCamera", "leaveQuickLaunchState()");
        Boolean quickLaunchState = isQuickLaunchState.getValue();
        // Quick launch is left only while the activity is not paused. The first frame cache is
        // turned off before the property changes.
        if (quickLaunchState.booleanValue() && !isActivityPaused.getValue().booleanValue()) {
            if (mCameraThread != null) {
                mCameraThread.setFirstFrameCacheState(false);
            }
            isQuickLaunchState.setValue(mPropertyOwnerKey, Boolean.valueOf(false));
        }
    }

    /** Invoke the runnable on the UI thread. Non-blocking invoking.
     * @param runnable Runnable
     */
    @Override
    public final boolean invokeAsync(Runnable runnable) {
        return invokeAsync(runnable, 0);
    }

    public final boolean invokeAsync(Runnable runnable, long delayMillis) {
        // This returns false when the UI handler is not yet created or already gone. Callers must
        // handle the runnable not running.
        if (mUIHandler != null) {
            Message message = Message.obtain(mUIHandler, 10200, runnable);
            boolean success;
            // A zero or negative delay posts immediately. A failed send recycles the message,
            // since the handler will never consume it.
            if (delayMillis <= 0) {
                success = mUIHandler.sendMessage(message);
            } else {
                success = mUIHandler.sendMessageDelayed(message, delayMillis);
            }
            if (!success) {
                message.recycle();
                LOG.E("HTCCamera", "invokeAsync() - Fail to post to UI thread handler");
                return false;
            }
        } else {
            LOG.E("HTCCamera", "invokeAsync() - No UI thread handler");
            return false;
        }
        return true;
    }

    public final void notifyCameraThreadBlocked(final CameraThreadBlockReason reason) {
        LOG.W("HTCCamera", "notifyCameraThreadBlocked(" + reason + ")");
        // On the main thread, the handler runs directly. From any other thread it is posted to the
        // UI handler, because finish() and the property changes must run on the UI thread.
        if (Thread.currentThread() == mMainThread) {
            onCameraThreadBlocked(reason);
        } else {
            if (!invokeAsync(new Runnable() {
                @Override
                public void run() {
                    onCameraThreadBlocked(reason);
                }
            })) {
                LOG.E("HTCCamera", "notifyCameraThreadBlocked() - Cannot notify UI thread");
            }
        }
    }

    final void onCameraThreadBlocked(CameraThreadBlockReason reason) {
        LOG.W("HTCCamera", "onCameraThreadBlocked(" + reason + ")");
        // isActivityPausing is marked before finishing, so that components stop new work while the
        // activity is torn down.
        isActivityPausing.setValue(mPropertyOwnerKey, Boolean.valueOf(true));
        raiseEvent(EVENT_SELF_FINISHING, EventArgs.EMPTY);
        finish();
    }

    private void printDataReadyPerformanceLog() {
        LOG.printPerformanceLog(304, "LAUNCH_TIME", "LAUNCH", "DATA_READY");
    }

    /** Suspend background encoding */
    private void suspendBackgroundEncoding() {
        LOG.V("HTCCamera", "suspendBackgroundEncoding()");
        Intent localIntent = new Intent("com.htc.intent.action.PAUSE_BACKGROUND_ENCODING");
        localIntent.putExtra("requested_from", "com.htc.camera");
        sendBroadcast(localIntent);
    }

    private void resumeBackgroundEncoding() {
        LOG.V("HTCCamera", "resumeBackgroundEncoding()");
        Intent localIntent = new Intent("com.htc.intent.action.RESUME_BACKGROUND_ENCODING");
        localIntent.putExtra("requested_from", "com.htc.camera");
        sendBroadcast(localIntent);
    }

    final void onUnhandledException(Throwable th) {
        // Monitoring stops for the thread that threw, so the monitor does not report it as blocked
        // afterwards.
        if (mThreadMonitor != null) {
            mThreadMonitor.stopMonitorCurrentThread();
        }
    }

    /**
     * This is true only in photo mode with a GIF scene active. Other modes never report GIF mode,
     * whatever the scene.
     */
    public boolean sinaCamera_IsGifMode() {
        if (cameraMode.getValue() == CameraMode.Photo) {
            EffectBase effect = currentScene.getValue();
            if (effect != null && (effect instanceof GifModeScene)) {
                return true;
            }
        }
        return false;
    }

    /** Show navigation bar. It stays visible while any handle returned here has not been
     * passed to hideNavigationBar().
     */
    public final Handle showNavigationBar() {
        threadAccessCheck();
        SessionHandle handle = new SessionHandle("ShowSystemBar");
        LOG.V("HTCCamera", "showSystemBar() - Create handle : ", handle);
        // The navigation bar stays visible while this list holds any handle. Each caller must
        // release its own handle through hideNavigationBar().
        mShowNavigationBarHandles.add(handle);
        updateNavigationBarState();
        // Pending messages of this type are dropped after an explicit show. Otherwise a queued
        // update could override the new state.
        HandlerUtils.removeMessage(mUIHandler, 10500);
        return handle;
    }

    /** Release a handle returned by showNavigationBar().
     * @param handle Handle
     */
    public final void hideNavigationBar(Handle handle) {
        threadAccessCheck();
        if (handle == null) {
            LOG.W("HTCCamera", "hideSystemBar() - Null handle");
        } else if (!mShowNavigationBarHandles.remove(handle)) {
            LOG.W("HTCCamera", "hideSystemBar() - Invalid handle");
        } else {
            LOG.V("HTCCamera", "hideSystemBar() - Handle : ", handle);
            updateNavigationBarState();
            HandlerUtils.removeMessage(mUIHandler, 10500);
        }
    }

    private void updateNavigationBarState() {
        boolean show;
        ScreenResolution screenResolution = ScreenResolution.CURRENT;
        // Devices without a navigation bar ignore the handle count entirely.
        if (!screenResolution.hasNavigationBar) {
            return;
        } else if (mRootLayout == null) {
            LOG.W("HTCCamera", "updateSystemBarState() - No capture UI, update system bar later");
        } else {
            // Any transient flag left from an earlier call is cleared first. This way the checks
            // below start from the normal flag set.
            if (checkNavigationBarTransientFlagValue()) {
                mResetForceHideNavigationRunnable.run();
            }
            show = mShowNavigationBarHandles.size() > 0;
            int systemUiVisibility = mRootLayout.getSystemUiVisibility();
            // Bit 2 is View.SYSTEM_UI_FLAG_HIDE_NAVIGATION. The visibility is rewritten only when
            // that bit disagrees with the wanted state: a set bit while the bar should show, or a
            // clear bit while it should hide. When both already agree, nothing is written.
            if (show == ((systemUiVisibility & 2) != 0)) {
                if (show) {
                    // -3 is ~2, so this clears only the hide-navigation bit and keeps every other
                    // system UI flag.
                    systemUiVisibility &= -3;
                    if (checkNavigationBarTransientFlagValue()) {
                        // The transient flag goes on the decor view and is cleared again by the
                        // posted runnable on a later loop pass. It is therefore present only
                        // briefly while the bar is being shown.
                        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | NAVIGATION_BAR_TRANSIENT.intValue());
                        getWindow().getDecorView().post(mResetForceHideNavigationRunnable);
                    }
                } else {
                    systemUiVisibility |= 2;
                }
                mRootLayout.setSystemUiVisibility(systemUiVisibility);
            }
        }
    }

    private void updateNavigationBarStub(boolean skipIfThreeButtons) {
        int intBtnCount = 0;
        if (mNavigationBarStub != null) {
            if (ScreenResolution.CURRENT.hasNavigationBar) {
                try {
                    long startTime = SystemClock.elapsedRealtime();
                    String navStr = android.provider.Settings.Global.getString(getContentResolver(), "navigation_items_order");
                    long costTime;
                    if (navStr != null) {
                        // Brackets are stripped and the string is split on whitespace to count
                        // buttons. For example, "[a b c d]" gives 4. A missing setting is treated
                        // as 3 buttons.
                        int btnCount = navStr.replaceAll("[\\[\\]]", "").split("[\\s]+").length;
                        if (0 > btnCount) {
                            intBtnCount = 0;
                        } else {
                            intBtnCount = btnCount;
                        }
                    } else {
                        intBtnCount = 3;
                    }
                    // Time is measured only for logging. The settings query can be slow, and this
                    // is called on the UI thread.
                    costTime = SystemClock.elapsedRealtime() - startTime;
                    if (costTime >= 30) {
                        LOG.W("HTCCamera", "updateNavigationBarStub() - Use " + costTime + " to query navigation bar button state");
                    }
                } catch (Throwable t) {
                    LOG.E("HTCCamera", "updateNavigationBarStub() - Fail to query navigation bar button state", t);
                    // On a query failure, the stub is left as it is rather than resized from an
                    // unknown count.
                    return;
                }
                // With skipIfThreeButtons, a 3-button layout leaves the stub untouched. Otherwise,
                // child 3 is hidden for exactly 3 buttons and shown for any other count.
                if (intBtnCount != 3 || !skipIfThreeButtons) {
                    if (mNavigationBarStub.getChildCount() >= 4) {
                        int childVisibility;
                        View thirdBtn = mNavigationBarStub.getChildAt(3);
                        if (intBtnCount == 3) {
                            childVisibility = 8;
                        } else {
                            childVisibility = 0;
                        }
                        // Heights are reset only when child 3's visibility actually changes, so
                        // repeated calls with the same count do no layout work.
                        if (thirdBtn.getVisibility() != childVisibility) {
                            // Button height dimension resource for three buttons or for other counts
                            int ss;
                            if (intBtnCount == 3) {
                                ss = 2131231270;
                            } else {
                                ss = 2131231271;
                            }
                            int height = getResources().getDimensionPixelSize(ss);
                            for (int i = mNavigationBarStub.getChildCount() - 1; i >= 0; i--) {
                                ViewUtil.setHeight(mNavigationBarStub.getChildAt(i), height);
                            }
                            thirdBtn.setVisibility(childVisibility);
                        }
                    }
                }
            }
        }
    }

    public final void hideStatusBar(Handle handle) {
        threadAccessCheck();
        if (handle == null) {
            LOG.W("HTCCamera", "hideStatusBar() - Null handle");
        } else if (!mShowStatusBarHandles.remove(handle)) {
            LOG.W("HTCCamera", "hideStatusBar() - Invalid handle");
        } else {
            LOG.V("HTCCamera", "hideStatusBar() - Handle : ", handle);
            updateStatusBarState();
        }
    }

    private void updateStatusBarState() {
        if (mRootLayout == null) {
            LOG.W("HTCCamera", "updateStatusBarState() - No capture UI, update status bar later");
        } else {
            boolean show = mShowStatusBarHandles.size() > 0;
            // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN. The status bar is hidden unless
            // at least one show handle is held.
            if (show) {
                getWindow().clearFlags(1024);
            } else {
                getWindow().addFlags(1024);
            }
        }
    }

    /** Disable capture.
     * @param reason Name of the handle
     * @return Handle
     */
    public final Handle disableCapture(String reason) {
        threadAccessCheck();
        LOG.W("HTCCamera", "disableCapture() - Name : " + reason);
        SessionHandle handle = new SessionHandle(reason);
        mCaptureDisableHandles.add(handle);
        LOG.W("HTCCamera", "disableCapture() - Handle : " + handle + ", handle count : " + mCaptureDisableHandles.size());
        // This is set on every call, even when capture is already disabled. A running self-timer
        // is closed because capture may not proceed.
        isCaptureDisabled.setValue(mPropertyOwnerKey, Boolean.valueOf(true));
        if (isSelfTimerStarted.getValue().booleanValue()) {
            closeSelfTimer();
        }
        return handle;
    }

    /** Enable the capture.
     * @param handle Handle
     */
    public final void enableCapture(Handle handle) {
        threadAccessCheck();
        LOG.W("HTCCamera", "enableCapture() - Handle : " + handle);
        if (handle == null) {
            LOG.W("HTCCamera", "enableCapture() - Null handle");
        } else if (!mCaptureDisableHandles.remove(handle)) {
            LOG.W("HTCCamera", "enableCapture() - Invalid handle");
        } else {
            LOG.W("HTCCamera", "enableCapture() - Handle count : " + mCaptureDisableHandles.size());
            // Capture becomes enabled only when the last outstanding disable handle is released.
            // Unknown or repeated handles are rejected, so they cannot re-enable capture early.
            if (mCaptureDisableHandles.size() == 0) {
                isCaptureDisabled.setValue(mPropertyOwnerKey, Boolean.valueOf(false));
            }
        }
    }

    @Override
    public void finish() {
        LOG.W("HTCCamera", "finish()");
        super.finish();
    }

    /**
     * With mustNotify, listeners receive EVENT_SELF_FINISHING before finish() is called.
     */
    public final void finish(boolean mustNotify) {
        if (mustNotify) {
            raiseEvent(EVENT_SELF_FINISHING, EventArgs.EMPTY);
        }
        finish();
    }

    public final Handle getOnCreateProfTimer() {
        return mOnCreateProfTimer;
    }

    public final Handle getOnPreviewSurfaceCreatedProfTimer() {
        return mOnPreviewSurfaceCreatedProfTimer;
    }

    public final void cancelTakePictureProfTimer() {
        LOG.V("HTCCamera", "cancelTakepictureProfTimer");
        mTakePictureStartProfTimer = null;
    }

    public void broadcastVideoRecordingStateIntent(RecordingState state) {
        Intent intent = new Intent("com.htc.camera.intent.action.VIDEO_RECORDING_STATE_CHANGED");
        intent.putExtra("RecordingState", state.toString());
    }

    public final Object getPreviewResourceLock() {
        // When no viewfinder exists, the activity itself serves as the lock, so callers always get
        // a non-null object.
        return mViewfinder != null ? mViewfinder.getPreviewResourceLock() : this;
    }

    public final boolean isPreviewResourceReady() {
        // Preview resources count as not ready while there is no viewfinder.
        if (mViewfinder != null) {
            return mViewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY).booleanValue();
        }
        return false;
    }

    @Override
    public <TEventArgs extends EventArgs> void addEventHandler(EventKey<TEventArgs> key, EventHandler<? super TEventArgs> handler) {
        mBaseObjectProxy.addEventHandler(key, handler);
    }

    @Override
    public <TEventArgs extends EventArgs> void removeEventHandler(EventKey<TEventArgs> key, EventHandler<? super TEventArgs> handler) {
        mBaseObjectProxy.removeEventHandler(key, handler);
    }

    @Override
    public <TValue> void addPropertyChangedCallback(PropertyKey<TValue> key, PropertyChangedListener<? super TValue> listener) {
        mBaseObjectProxy.addPropertyChangedCallback(key, listener);
    }

    @Override
    public <TValue> TValue getProperty(PropertyKey<TValue> key) {
        // Settings come from the settings manager rather than the proxy. When no manager is set,
        // the key's default (null) is returned.
        if(key == PROPERTY_SETTINGS){
            TValue ret = (TValue) key.defaultValue;
            if(mSettingsManager !=null)
                ret = (TValue)mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);
            return ret;
        }
        return mBaseObjectProxy.getProperty(key);
    }

    @Override
    public <TValue> void removePropertyChangedCallback(PropertyKey<TValue> key, PropertyChangedListener<? super TValue> listener) {
        mBaseObjectProxy.removePropertyChangedCallback(key, listener);
    }

    @Override
    public <TValue> boolean setProperty(PropertyKey<TValue> key, TValue value) {
        // Changing the open policy after the camera thread started only logs a warning. The value
        // is still stored.
        if(key == PROPERTY_INITIAL_CAMERA_OPEN_POLICY && getProperty(PROPERTY_IS_CAMERA_THREAD_STARTED).booleanValue()){
            LOG.W("HTCCamera","Camera thread is already started.");
        }
        return mBaseObjectProxy.setProperty(key, value);
    }

    final <TValue> boolean setReadOnlyProperty(PropertyKey<TValue> key, TValue value) {
        return mBaseObjectProxy.setReadOnlyProperty(key, value);
    }

    final <TEventArgs extends EventArgs> void raiseEvent(EventKey<TEventArgs> key, TEventArgs args) {
        mBaseObjectProxy.raiseEvent(key, args);
    }

    public final boolean isKeyguardDisableFeatures() {
        boolean isKeyguardDisableCamera = false;
        DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        if (mDevicePolicyManager != null) {
            int resultFlag = mDevicePolicyManager.getKeyguardDisabledFeatures(null);
            // Bit 2 is DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_SECURE_CAMERA. A null admin
            // queries the aggregate across all admins.
            isKeyguardDisableCamera = (resultFlag & 2) != 0;
            LOG.V("HTCCamera", "isKeyguardDisableFeatures() flag:", Integer.valueOf(resultFlag), "camera:", Boolean.valueOf(isKeyguardDisableCamera));
        } else {
            LOG.E("HTCCamera", "DevicePolicyManager is null");
        }
        return isKeyguardDisableCamera;
    }

    public final boolean isKeyguardLocked() {
        return ((KeyguardManager) getSystemService("keyguard")).isKeyguardLocked();
    }

    public final boolean isKeyguardSecure() {
        return ((KeyguardManager) getSystemService("keyguard")).isKeyguardSecure();
    }
}
