package com.htc.camera;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.CameraThreadComponentManager;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.DCFPath;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.io.FileCounter;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.Path;
import com.htc.camera.property.Property;
import com.htc.camera.rotate.UIRotation;
import com.htc.lib3.media.HtcMediaRecorderUtils;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;

public class CameraThread extends Thread implements IBaseObject, ComponentHost, EventHandler, CameraActivityHost
{
    private static final int BUILD_SDK_INT = Build.VERSION.SDK_INT;

    /*
     * Public property/event for user
     */
    public Property<RecordingState> recordingState;
    public Property<Boolean> isRecording;
    public Property<Boolean> isVideoPauseSupported;
    public Property<CameraType> cameraType;
    public Property<UIRotation> captureRotation; // for capture rotation
    public Property<Boolean> hasEnoughInternalDataSpace;
    public Event<CaptureEventArgs> captureStartingEvent;
    public Event<MediaRecorderParamsSetupEventArgs> preparingParamsBeforeRecording;
    public Event<CaptureEventArgs> captureStartedEvent;

    public static final PropertyKey<IStorage> PROPERTY_STORAGE = new PropertyKey<IStorage>("Storage", IStorage.class, CameraThread.class, IStorage.INVALID);
    public static final DCFInfo VIDEO_DCF_INFO = new DCFInfo("MEDIA", "VIDEO", null, "counter_video", 100, Integer.MAX_VALUE);


    /*
     * Private members
     */
    private final Object mPropertyOwnerKey = new Object();
    HTCCamera mCameraActivity = null;
    private StopWatch mRecordingTimer = new StopWatch();
    ParcelFileDescriptor mServiceModeVideoFileDescriptor;
    private FileFormat mRecordingVideoFileFormat;
    private Path mRecordingVideoFilePath;
    private CameraThreadComponentManager mComponentManager;
    private IAudioManager mAudioManager;
    private Handle mRecordingStartSoundHandle;
    private CameraController mCamController;
    private MainHandler mCameraHandler;
    Handler mUIHandler;
    private boolean mIsVideoRecordingStarted;
    private MediaRecorder mRecorder;
    private ISettingsManager mSettingsManager;
    private final Semaphore m_SemaphoreRecording;
    private boolean mCanSetPreviewCallback;
    private Path mRequestedFilePath;
    private ICaptureResolutionManager mResolutionManager;
    private long mRecordingStartTime;
    TimerControllerBase mTimeoutController;
    private final TimerControllerBase.TimerCallback mMediaRecorderTimeoutCallback;

    private ErrorListener mErrorListener;
    private InfoListener mInfoListener;

    private volatile CaptureHandle mCurrentVideoCaptureHandle;
    private volatile VideoRecorderControl mVideoCaptureHandler;

    public interface PreviewFrameListener {
        void onPreviewFrameReceived(CameraThread thread, Handle handle, byte[] data);
    }

    // ///////////////////////////////////
    // Recording
    // ///////////////////////////////////

    final void startVideoRecordingInternal(CaptureHandle captureHandle, boolean isFromMMS) {
        LOG.V("CameraThread", "startVideoRecordingInternal() - Start");
        LOG.V("CameraThread", "startVideoRecordingInternal() - Handle : '", captureHandle.name, "'");

        // MMS starts arrive already in Starting (set by the caller), while normal starts must
        // begin from Ready; any other state fails the capture without touching the recorder.
        if ((!isFromMMS && !recordingState.isValueEquals(RecordingState.Ready)) || (isFromMMS && !recordingState.isValueEquals(RecordingState.Starting))) {
            LOG.E("CameraThread", "startVideoRecordingInternal() - Invalid state : " + recordingState.getValue());
            this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
            return;
        }

        // Storage and internal data space are checked only for non-MMS starts; an MMS start skips
        // both checks.
        if (!isFromMMS) {
            if (!this.checkCanTakeRecorder()) {
                LOG.E("CameraThread", "startVideoRecordingInternal() - Storage error");
                this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.StorageError);
                return;
            }

            this.checkInternalDataSpace();
            if (!this.hasEnoughInternalDataSpace.getValue()) {
                LOG.E("CameraThread", "startVideoRecordingInternal() - Low internal data space");
                this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.LowInternalDataSpace);
                return;
            }
        }

        // The handle is stored before the state change so listeners of captureStartingEvent and
        // later failure paths can see the active capture.
        this.mCurrentVideoCaptureHandle = captureHandle;

        // The starting event is raised only when setValue reports a change, so an MMS start that
        // is already in Starting raises no second starting event.
        if (recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Starting)) {
            this.captureStartingEvent.raise(this, new CaptureEventArgs(captureHandle));
        }
        
        boolean pauseHandled = false;
        MediaRecorderParameters recordParam = null;

        // With a shutter sound, this call only plays the sound and posts message 10045 with the
        // handle and true; the recorder is set up when that message is handled, so the sound is
        // not recorded.
        if (!isFromMMS && this.isShutterSoundNeeded() && this.mAudioManager != null) {
            // Play the start sound before the media recorder is created.
            if (this.mRecordingStartSoundHandle == null) {
                // The sound handle is loaded once and reused on later starts; the resource chosen
                // depends on the feature flags at first load.
                if (FeatureConfig.isKDDI() && FeatureConfig.forceSutterSound()) {
                    this.mRecordingStartSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.start_video);
                } else {
                    this.mRecordingStartSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.se_video_start);
                }
            }
            this.mAudioManager.playInMemorySound(this.mRecordingStartSoundHandle, 0, false);

            if (this.mCameraHandler != null) {
                // Any pending 10044 message is dropped so it cannot run alongside the delayed
                // 10045 start.
                this.mCameraHandler.removeMessages(10044);
                Message msg = Message.obtain(this.mCameraHandler, 10045, new Object[] { captureHandle, Boolean.valueOf(true) });
                long delayTime = 300L;
                // Over Bluetooth A2DP the sound reaches the speaker later, so the wait grows to
                // 1500 ms minus the camera type's offset; for example, an offset of 200 gives a
                // delay of 1300 ms instead of the default 300 ms.
                if (this.mAudioManager.isBluetoothA2dpOn()) {
                    delayTime = (1500L - this.cameraType.getValue().getCamcorderStartOffset());
                }
                LOG.V("CameraThread", "startVideoRecordingInternal() - delayTime: ", Long.valueOf(delayTime));
                this.mCameraHandler.sendMessageDelayed(msg, delayTime);
            } else {
                LOG.E("CameraThread", "startVideoRecordingInternal() - No camera handler");
                this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
            }

        } else {
            // This branch dereferences mAudioManager without a null check; the sound branch above
            // is skipped when it is null, so a null audio manager reaches this call.
            IAudioManager.ProcessType type = this.mAudioManager.checkOwnAudioResourceProcess();
            if (IAudioManager.ProcessType.None != type) {
                boolean success = this.mAudioManager.forceReleaseAudioResource();
                // If another process holds the audio resource and cannot be forced off, the
                // failure reason depends on which kind of process holds it, and the state returns
                // to Ready.
                if (!success) {
                    // report a different reason for Kineto/SmartWifi and other high priority processes
                    if (IAudioManager.ProcessType.Kineto_SmartWifi == type) {
                        this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.WifiCalling);
                    } else if (IAudioManager.ProcessType.Other_HightPriority_Process == type) {
                        this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.NoAudioResource);
                    } else {
                        this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.Unknown);
                    }
                    recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                    return;
                }
                // the audio resource was released by force, notify the UI thread
                HandlerHelper.sendMessage(this.mUIHandler, 10110, 0, 0, null);
            }
            // release here
            if (!isFromMMS && this.mRecorder != null) {
                LOG.E("CameraThread", "startVideoRecordingInternal() - mRecorder != null");
                this.releaseMediaRecorder();
            }

            if (this.mRecorder == null) {
                this.mRecorder = new MediaRecorder();
            }

            if (this.mCamController == null) {
                LOG.E("CameraThread", "startVideoRecordingInternal() - Camera is closed");
                this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);

            } else {
                // hasException drives the finally block: on any failure path, the notification
                // stream is unmuted and vibration is re-enabled.
                boolean hasException = false;
                try {
                    if (this.mAudioManager != null) {
                        this.mAudioManager.setParameters("CAMCORDER_MODE=ON");
                    }

                    this.disableVibration();

                    recordParam = new MediaRecorderParameters();
                    recordParam.setCamera(this.mCamController.getCamera());

                    // The preview resource is checked under its lock so it cannot be torn down
                    // between the check and the use of the camera.
                    synchronized (this.mCameraActivity.getPreviewResourceLock()) {
                        if (!this.mCameraActivity.isPreviewResourceReady()) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - Preview resource is unavailable");
                            hasException = true;
                            this.releaseMediaRecorder();
                            this.mCurrentVideoCaptureHandle = null;
                            recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                            this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
                            return;
                        }
                    }

                    // The file format is fixed here and must match the extension of any requested
                    // path; 3D wins over the MP4-only rule, and MMS recording falls back to 3GPP.
                    if (this.cameraType.getValue().is3DCamera()) {
                        this.mRecordingVideoFileFormat = FileFormat.Mpeg4For3D;
                    } else if (DisplayDevice.supportOnlyMP4VideoFormat() && !this.isMMSRecording()) {
                        this.mRecordingVideoFileFormat = FileFormat.Mpeg4;
                    } else {
                        this.mRecordingVideoFileFormat = FileFormat.ThreeGPP;
                    }

                    // The path is cleared so that a path from an earlier recording is never
                    // reused.
                    this.mRecordingVideoFilePath = null;

                    // A requested path is used only if its directory can be created and its
                    // lowercased extension equals the format's extension; otherwise a DCF path is
                    // generated below.
                    if (this.mRequestedFilePath != null) {
                        if (FileUtility.createDirectories(this.mRequestedFilePath.directoryPath)) {
                            String extension = Path.getExtension(this.mRequestedFilePath.fileName).toLowerCase();
                            if (extension.equals(this.mRecordingVideoFileFormat.fileNameExtension)) {
                                LOG.V("CameraThread", "startVideoRecordingInternal() - Use requested file path");
                                this.mRecordingVideoFilePath = this.mRequestedFilePath;
                            } else {
                                LOG.E("CameraThread", "startVideoRecordingInternal() - Format mismatch, requested file name extension is '" + extension + "', but actual format is " + this.mRecordingVideoFileFormat);
                            }
                        } else {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - Fail to create directory '" + this.mRequestedFilePath.directoryPath + "'");
                        }
                    }

                    FileCounter dirCounter = null;
                    FileCounter fileCounter = null;

                    // A service mode file descriptor needs no generated file path.
                    if (this.mServiceModeVideoFileDescriptor == null) {
                        if (this.mRecordingVideoFilePath == null) {
                            String dcimPath = DCFUtility.getDcimPath(this.getProperty(PROPERTY_STORAGE));
                            Reference<Integer> dirNumber = new Reference<Integer>();
                            Reference<Integer> fileNumber = new Reference<Integer>();
                            // The next free directory and file numbers are looked up under the
                            // DCIM path of the current storage; if none is free, the capture
                            // fails. The state stays Starting on this path.
                            if (DCFUtility.findNextDirAndFileCounters(this.mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS), dcimPath, VIDEO_DCF_INFO, this.mRecordingVideoFileFormat, dirNumber, fileNumber)) {
                                dirCounter = new FileCounter(dirNumber.target.intValue());
                                fileCounter = new FileCounter(fileNumber.target.intValue());

                                String videoDirectory = Path.combine(dcimPath, DCFUtility.getDirectoryName(VIDEO_DCF_INFO, dirCounter));
                                String videoFileName = DCFUtility.getFileName(VIDEO_DCF_INFO, fileCounter, this.mRecordingVideoFileFormat);
                                // The counters are kept in the DCFPath and are used after a
                                // successful start to save counter_video.
                                this.mRecordingVideoFilePath = new DCFPath(videoDirectory, videoFileName, dirCounter, fileCounter);
                            } else {
                                LOG.E("CameraThread", "startVideoRecordingInternal() - Cannot find available video file location, please check the storage card");
                                LOG.E("CameraThread", "startVideoRecordingInternal() - Camera app finished");
                                this.releaseMediaRecorder();
                                this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.Unknown);
                                return;
                            }
                        }
                    }

                    if (this.mServiceModeVideoFileDescriptor == null && this.mRecordingVideoFilePath != null) {
                        LOG.W("CameraThread", "startVideoRecordingInternal() - Save video: default directory name = " +
                                this.mRecordingVideoFilePath.directoryPath + ", default file name = " + this.mRecordingVideoFilePath.fileName);
                    }

                    // Components are tried from last to first; the first one that returns true
                    // takes over parameter setup and skips the default setup below. The flag
                    // pauseHandled here means "parameters handled".
                    List<MediaRecorderSetup> setupControlList = this.mComponentManager.getComponents(MediaRecorderSetup.class);

                    for (int index = setupControlList.size() - 1; index >= 0; index--) {
                        MediaRecorderSetup setup = (MediaRecorderSetup) setupControlList.get(index);

                        try {
                            // With no file path (service mode), no component is asked, so the
                            // default setup always runs.
                            if ((this.mRecordingVideoFilePath != null) &&
                                    setup.setupMediaRecorder(recordParam, this.mRecordingVideoFilePath)) {
                                LOG.V("CameraThread", "prepare mediaRecorder parameter, it is handled by '", ((Component)setup).getName(), "'");
                                pauseHandled = true;
                                break;
                            }
                        } catch (Throwable e) {
                            LOG.E("CameraThread", "prepare mediaRecorder parameter fail", e);
                            hasException = true;
                            this.releaseMediaRecorder();
                            this.mCurrentVideoCaptureHandle = null;
                            recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                            this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.Unknown);
                            return;
                        }

                    }

                    if (!pauseHandled) {
                        LOG.V("CameraThread", "startVideoRecordingInternal() - Use default prepare mediaRecorder process");
                        // prepare all recording parameters
                        int orientationHint = 0;
                        int deviceOri = this.captureRotation.getValue().deviceOrientation;
                        int sensorOri = this.cameraType.getValue().orientation;
                        // Correct sensor orientation for front camera.
                        if (this.cameraType.getValue().isMainCamera()) {
                            sensorOri += deviceOri;
                        } else {
                            sensorOri -= deviceOri;
                        }

                        // 3D video is always recorded in landscape, so orientation 0 is forced.
                        if (this.cameraType.getValue().is3DCamera()) {
                            LOG.V("CameraThread", "startVideoRecordingInternal() - set rotation landscape while 3D video mode");
                            sensorOri = 0;
                        }

                        // The hint is normalized to 0..359; for example, sensor 90 with device 270
                        // on the front camera gives -180, which becomes 180.
                        orientationHint = sensorOri % 360;
                        if (orientationHint < 0) {
                            orientationHint += 360;
                        }
                        LOG.W("CameraThread", "startVideoRecordingInternal() - set rotation, mCaptureRotation = " + orientationHint);
                        if (DisplayDevice.supportCamcorderRotate()) {
                            recordParam.setOrientationHint(orientationHint);
                        }
                        CameraSettings camSettings = this.mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);
                        boolean isStereoRecordOn = false;
                        boolean isRecordWithAudioOn = true;

                        if (DisplayDevice.supportStereoRecord()) {
                            // Stereo is on when the device supports it and the setting can't be
                            // chosen, when there are no settings, or when the setting is enabled.
                            if (!FeatureConfig.canSelectStereoAudioRecording() || camSettings == null || camSettings.isStereoRecordingEnabled.getValue().booleanValue()) {
                                isStereoRecordOn = true;
                            }
                        }

                        if (FeatureConfig.canSelectRecordWithAudio() && camSettings != null) {
                            isRecordWithAudioOn = camSettings.getProperty(CameraSettings.PROPERTY_RECORD_WITH_AUDIO).booleanValue();
                        }

                        // When audio is off, no audio source or audio encoder is set, so the file
                        // holds video only.
                        if (isRecordWithAudioOn) {
                            if (DisplayDevice.supportStereoRecord()) {
                                if (isStereoRecordOn) {
                                    this.setSoundEffect(true, this.captureRotation.getValue()); // Enable stereo recording
                                    this.enableSoundEffect();
                                    LOG.V("CameraThread", "startVideoRecording() - Enable stereo recording");

                                } else {
                                    this.setSoundEffect(false, this.captureRotation.getValue()); // Disable stereo recording
                                    this.enableSoundEffect();
                                    LOG.V("CameraThread", "startVideoRecording() - Disable stereo recording");
                                }
                            } else {
                                this.setSoundEffect(false, this.captureRotation.getValue()); // Disable stereo recording
                                this.enableSoundEffect();
                                LOG.V("CameraThread", "startVideoRecording() - Disable stereo recording");
                            }

                            recordParam.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                        }

                        recordParam.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                        if (DisplayDevice.supportOnlyMP4VideoFormat()) {
                            // From API 24 the plain MPEG_4 output supports pause. On older
                            // releases, pause is supported only if the vendor's pauseable format
                            // constant exists; Integer.MIN_VALUE marks it as absent.
                            if (BUILD_SDK_INT >= 24) {
                                recordParam.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                                this.isVideoPauseSupported.setValue(this.mPropertyOwnerKey, true);
                            } else if (HtcMediaRecorderUtils.OutputFormat.MPEG_4_PAUSEABLE != Integer.MIN_VALUE) {
                                recordParam.setOutputFormat(HtcMediaRecorderUtils.OutputFormat.MPEG_4_PAUSEABLE);
                                this.isVideoPauseSupported.setValue(this.mPropertyOwnerKey, true);
                            } else {
                                recordParam.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                                this.isVideoPauseSupported.setValue(this.mPropertyOwnerKey, false);
                            }
                        } else {
                            recordParam.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                            this.isVideoPauseSupported.setValue(this.mPropertyOwnerKey, false);
                        }

                        if (this.mRecordingVideoFilePath != null) {
                            recordParam.setOutputFile(this.mRecordingVideoFilePath.getFullPath());
                        }

                        // Bit rate, maximum duration and maximum file size are each optional: a
                        // failure to read one is logged, and recording goes on without it.
                        try {
                            int bitRate = this.mResolutionManager.videoBitRate.getValue();
                            LOG.W("CameraThread", "startVideoRecordingInternal() - Video bit rate : " + bitRate);
                            recordParam.setVideoEncodingBitRate(bitRate);
                        } catch (Throwable e) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - Cannot set video bit rate", e);
                        }

                        try {
                            Duration duration = this.mResolutionManager.maxVideoDuration.getValue();
                            LOG.W("CameraThread", "startVideoRecordingInternal() - Maximum video duration : " + duration);
                            // An infinite duration leaves the maximum duration unset; the
                            // milliseconds are cast to int.
                            if (!duration.isInfinite()) {
                                recordParam.setMaxDuration((int)duration.getMilliseconds());
                            }
                        } catch (Throwable e) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - Cannot set maximum video file size", e);
                        }

                        try {
                            long fileSize = this.mResolutionManager.maxVideoFileSize.getValue();
                            LOG.W("CameraThread", "startVideoRecordingInternal() - Maximum video file size : " + fileSize);
                            recordParam.setMaxFileSize(fileSize);
                        } catch (Throwable e) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - Cannot set maximum video file size", e);
                        }

                        // 30 fps is the default; MMS recording uses the frame rate from the
                        // feature configuration.
                        int videoFPS = 30;
                        if (this.isMMSRecording()) {
                            videoFPS = FeatureConfig.getMMSVideoFrameRate();
                        }
                        recordParam.setVideoFrameRate(videoFPS);
                        LOG.V("CameraThread", "startVideoRecordingInternal() - setVideoFrameRate:" + videoFPS);

                        Resolution videoRes = this.mResolutionManager.videoResolution.getValue();
                        // A missing resolution fails the capture with DriverFail. The background
                        // data setting is restored here, in case an earlier start left it changed.
                        if (videoRes == null) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - No video resolution");
                            hasException = true;
                            this.mCameraActivity.restoreBackgrounddataSetting();
                            this.releaseMediaRecorder();
                            this.mCurrentVideoCaptureHandle = null;
                            recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                            this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.DriverFail);
                            return;
                        }

                        recordParam.setVideoSize(new Size(videoRes.getWidth(), videoRes.getHeight()));
                        LOG.V("CameraThread", "startVideoRecordingInternal() - setVideoSize: width = " + videoRes.getWidth() + ", height = " + videoRes.getHeight());

                        // record audio & video
                        int videoEncoder = this.getVideoEncoder(videoRes);
                        LOG.V("CameraThread", "startVideoRecordingInternal() - Video encoder : ", videoEncoder);
                        recordParam.setVideoEncoder(videoEncoder);

                        if (isRecordWithAudioOn) {
                            // At 720p and above, audio uses 192 kbps and background data is
                            // switched off; this is undone by restoreBackgrounddataSetting on
                            // failure.
                            if (IsEqualOrAbove720p()) {
                                // 192 kbps audio bit rate for 720p and above
                                recordParam.setAudioEncodingBitRate(192000);
                                 if (DisplayDevice.needForce48KAudioSamplingRate()) {
                                    recordParam.setAudioSamplingRate(48000);
                                } else {
                                    recordParam.setAudioSamplingRate(44100);
                                }
                                 this.mCameraActivity.setBackgroundDataSetting(false);
                            } else if (NeedToApplyAMR_NB()){
                               // No bit rate or sampling rate is set for AMR_NB.
                            } else {
                                if (videoRes.equals(Resolution.Video_QHD) || videoRes.equals(Resolution.Video_WVGA)) {
                                    recordParam.setAudioEncodingBitRate(96000);
                                } else {
                                    recordParam.setAudioEncodingBitRate(64000);
                                }
                                if (DisplayDevice.needForce48KAudioSamplingRate()) {
                                    recordParam.setAudioSamplingRate(48000);
                                } else {
                                    recordParam.setAudioSamplingRate(44100);
                                }
                            }
                            // AMR_NB takes no channel count; AAC uses 2 channels only when stereo
                            // is on.
                            if (NeedToApplyAMR_NB()) {
                                 LOG.I("CameraThread", "AMR_NB");
                                 recordParam.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            } else {
                                 LOG.I("CameraThread", "AAC");
                                 if (isStereoRecordOn) {
                                     recordParam.setAudioChannels(2);
                                 } else {
                                     recordParam.setAudioChannels(1);
                                 }
                                  recordParam.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            }
                        }
                    }

                    try {
                        // Subscribers may still change the recorder parameters here; an exception
                        // from one aborts the start.
                        this.preparingParamsBeforeRecording.raise(this, new MediaRecorderParamsSetupEventArgs(this.mCurrentVideoCaptureHandle, this.mRecorder, recordParam));
                    } catch (Exception e) {
                        LOG.E("CameraThread", "startVideoRecordingInternal() - recorder prepare failed for preparingParamsBeforeRecording : " + e);
                        hasException = true;
                        this.mCameraActivity.restoreBackgrounddataSetting();
                        this.releaseMediaRecorder();
                        this.mCurrentVideoCaptureHandle = null;
                        recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                        this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.DriverFail);
                        return;
                    }
                    // The camera must be unlocked and the preview callback cleared before
                    // MediaRecorder takes the camera; mCanSetPreviewCallback keeps a callback from
                    // being set again while recording.
                    if (recordParam.getCamera() != null) {
                        this.mCanSetPreviewCallback = false;
                        this.clearPreviewCallback();
                        this.mCamController.unlock();
                        LOG.V("CameraThread", "startVideoRecordingInternal() - start video recording: unlock camera");
                    }

                    // Parameters are applied only when there is a file path or a service
                    // descriptor; with neither, prepare runs on an unconfigured recorder and
                    // fails.
                    if (this.mServiceModeVideoFileDescriptor == null) {
                        if (this.mRecordingVideoFilePath != null) {
                            // prepare all recording parameters
                            recordParam.doSetMediaRecorderParameters(this.mRecorder);
                        }
                    }

                    if (this.mServiceModeVideoFileDescriptor != null) {
                        // prepare all recording parameters
                        recordParam.doSetMediaRecorderParameters(this.mRecorder);
                        // The descriptor output is set after the parameters, so it overrides any
                        // output file.
                        this.mRecorder.setOutputFile(this.mServiceModeVideoFileDescriptor.getFileDescriptor());
                    }

                    try {
                        // prepare media recorder
                        this.mRecorder.prepare();
                    } catch (Exception e) {
                        if (this.mRecordingVideoFilePath != null) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - recorder prepare failed for " + this.mRecordingVideoFilePath.getFullPath());
                        }
                        this.resetServiceModeVideoFileDescriptor();
                        hasException = true;
                        this.mCameraActivity.restoreBackgrounddataSetting();
                        this.releaseMediaRecorder();
                        this.mCurrentVideoCaptureHandle = null;
                        recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                        this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.DriverFail);
                        return;
                    }

                    // The timer restarts before start() is called, so elapsed time includes any
                    // start latency.
                    this.mRecordingTimer.restart();
                    try {
                        List<VideoRecorderControl> videoCaptureHandlerList = this.mComponentManager.getComponents(VideoRecorderControl.class);
                        pauseHandled = false;
                        this.mRecorder.setOnInfoListener(this.mInfoListener);
                        this.mRecorder.setOnErrorListener(this.mErrorListener);

                        // The preview resource is checked again under its lock, because it may
                        // have been released while the recorder was prepared.
                        synchronized (this.mCameraActivity.getPreviewResourceLock()) {
                            if (!this.mCameraActivity.isPreviewResourceReady()) {
                                LOG.E("CameraThread", "startVideoRecordingInternal() - Preview resource is unavailable");
                                hasException = true;
                                this.releaseMediaRecorder();
                                this.mCurrentVideoCaptureHandle = null;
                                recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                                this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
                                return;
                            }

                            Handle handler = null;

                            try {
                                // A component may take over the start, the same way as in setup;
                                // mVideoCaptureHandler keeps the one that did, or stays null when
                                // the default start is used.
                                for (int index = videoCaptureHandlerList.size() - 1; index >= 0; index--) {
                                    this.mVideoCaptureHandler = (VideoRecorderControl) videoCaptureHandlerList.get(index);

                                    if (this.mVideoCaptureHandler.startVideoRecording(captureHandle, this.mRecorder)) {
                                        LOG.V("CameraThread", "startVideoRecordingInternal() - Video recording process is handled by '", ((Component) this.mVideoCaptureHandler).getName(), "'");
                                        pauseHandled = true;
                                        this.mRecordingStartTime = SystemClock.elapsedRealtime();

                                        // Before API 24, pause also needs the component's own
                                        // pause support.
                                        if (BUILD_SDK_INT < 24 && !this.mVideoCaptureHandler.canPause()) {
                                            this.isVideoPauseSupported.setValue(this.mPropertyOwnerKey, false);
                                        }
                                        break;
                                    }
                                }

                                if (!pauseHandled) {
                                    LOG.V("CameraThread", "startVideoRecordingInternal() - Use default start recording process");

                                    if (this.mTimeoutController != null) {
                                        // A 5-second watchdog guards MediaRecorder.start(); the
                                        // finally block below stops it once start returns or
                                        // throws.
                                        handler = this.mTimeoutController.startTimer("Start recording", 5000L, this.mMediaRecorderTimeoutCallback,
                                                this.mCameraActivity, this.mCameraActivity);
                                    }

                                    this.mVideoCaptureHandler = null;
                                    LOG.W("CameraThread", "startVideoRecordingInternal() - MediaRecorder.start() - Start");
                                    this.mRecorder.start();
                                    this.mRecordingStartTime = SystemClock.elapsedRealtime();
                                    LOG.W("CameraThread", "startVideoRecordingInternal() - MediaRecorder.start() - End");
                                    try {
                                         LOG.V("CameraThread", "startVideoRecordingInternal() - setHtcParameter CamD:" + this.cameraType.getValue().id);
                                         // The camera id is passed as a vendor parameter; a
                                         // failure here is logged and does not stop recording.
                                         HtcMediaRecorderUtils.a(this.mRecorder, "CamD", this.cameraType.getValue().id);
                                    } catch (Throwable e) {
                                         LOG.E("CameraThread", "startVideoRecordingInternal() - setHtcParameter CamD:" + e);
                                    }
                                }

                                if (this.mAudioManager != null) {
                                    this.mAudioManager.setNotificationStreamMute(true);
                                }

                            } finally {
                                if (this.mTimeoutController != null && !pauseHandled) {
                                    this.mTimeoutController.stopTimer(handler);
                                }
                            }
                        }

                        recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Started);
                        this.mIsVideoRecordingStarted = true;
                        LOG.I("[ANALYTIC_com.htc.camera]", "[record_video]complete");
                        this.captureStartedEvent.raise(this, new CaptureEventArgs(captureHandle));

                    } catch (Throwable e) {
                        if (this.mRecordingVideoFilePath != null) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - recorder start failed for " + this.mRecordingVideoFilePath.getFullPath(), e);
                        }
                        this.resetServiceModeVideoFileDescriptor();
                        this.mVideoCaptureHandler = null;

                        // Reconnect the camera when media recorder fails to record.
                        hasException = true;
                        this.releaseMediaRecorder();
                        try {
                            LOG.V("CameraThread", "startVideoRecordingInternal() - Reconnect camera device");
                            this.mCamController.reconnect();
                        } catch (IOException e1) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - Camera reconnect exception.", e1);
                        }
                        this.mCurrentVideoCaptureHandle = null;
                        recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                        this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.DriverFail);
                        return;
                    }

                    // The file counter is saved only for generated DCF paths, so the next
                    // recording continues from the next number.
                    if (dirCounter != null && fileCounter != null) {
                        CameraSettings camSettings = this.mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);
                        if (camSettings != null) {
                            camSettings.set("counter_video", fileCounter.mainCounter);
                        }
                    }

                    this.isRecording.setValue(this.mPropertyOwnerKey, true);
                    LOG.V("CameraThread", "startVideoRecordingInternal() - Lock semaphore");

                    try {
                        // The permit is held for the whole recording; if the acquire is
                        // interrupted, this is logged and recording continues without it.
                        m_SemaphoreRecording.acquire();
                    } catch (InterruptedException e) {
                        LOG.E("CameraThread", "startVideoRecordingInternal() - Fail to lock semaphore", e);
                    }

                } catch (Exception e) {
                    LOG.E("CameraThread", "Fait to start recording", e);

                } finally {
                    if (hasException) {
                        if (this.mAudioManager != null) {
                            this.mAudioManager.setNotificationStreamMute(false);
                        }
                        this.enableVibration();
                    }
                }

                LOG.V("CameraThread", "startVideoRecordingInternal() - end");
            }
        }
    }

}
