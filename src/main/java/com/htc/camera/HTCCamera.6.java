package com.htc.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.event.Event;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.io.Path;
import com.htc.camera.property.Property;
import com.htc.camera.sina.AlbumGifStarter;
import com.htc.lib1.mediamanager.MediaManager;
import java.io.OutputStream;

public abstract class HTCCamera extends Activity implements IBaseObject, PropertyChangedListener, ComponentHost, CameraActivityHost, com.htc.camera.property.PropertyChangedListener {
    CaptureUIBlockManager mCaptureUIBlockManager;
    private IntentManager mIntentManager;

    public static final PropertyKey<CameraPreviewState> PROPERTY_CAMERA_PREVIEW_STATE = new PropertyKey<>("CameraPreviewState", CameraPreviewState.class, HTCCamera.class, CameraPreviewState.STOPPED);
    public static final PropertyKey<Boolean> PROPERTY_IS_CAMERA_THREAD_RUNNING = new PropertyKey<>("IsCameraThreadRunning", Boolean.class, HTCCamera.class, Boolean.FALSE);
    public static final EventKey<MediaSaveEventArgs> EVENT_MEDIA_SAVED = new EventKey<>("MediaSaved", MediaSaveEventArgs.class, HTCCamera.class);
    public static final EventKey<EventArgs> EVENT_SELF_FINISHING = new EventKey<>("SelfFinishing", EventArgs.class, HTCCamera.class);
    private static boolean mIsSelfPortraitTask = false;

    private Thread mMainThread;
    MainHandler mUIHandler;
    CameraThread mCameraThread = null;
    IAudioManager mAudioManager;
    private CameraStartMode mStartMode;

    // Handle
    private Handle mStartingPreviewHandle;
    private Handle mStartingPreviewBlockHandle;
    private Handle mChangingModeHandle;

    private boolean mHasAudioFocusForVideo;

    final Object mPropertyOwnerKey = new Object();

    public final Property<UIState> actionScreenState;
    public final Property<Boolean> isActivityPaused;
    @Deprecated
    public final Property<Boolean> isPreviewStarted;
    public final Property<Boolean> isFirstPreviewFrameReceived;
    @Deprecated
    public final Property<Boolean> isPreviewStarting;
    public final Property<Boolean> isSwitchingCameraMode;
    public final Event<OneValueEventArgs<CameraMode>> switchingCameraModeEvent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.W("HTCCamera", "onActivityResult: " + resultCode);
        if(requestCode == 100){
            LOG.W("HTCCamera","onActivityResult: requestCode = AlbumGifStarter.ALBUM_REQUEST_CODE");
            AlbumGifStarter.getInst(this).handleOnActivityResult(requestCode, resultCode, data);

        }else if(requestCode == 101 && resultCode== RESULT_OK){
            LOG.W("HTCCamera","onActivityResult: requestCode = CommonActionScreen.SHAREVIA_REQUEST_CODE");
            ActivityInfo targetInfo = (data != null) ? data.resolveActivityInfo(getPackageManager(), 0) : null;
            if (targetInfo != null && targetInfo.exported) {
                startActivity(data);
            } else {
                LOG.W("HTCCamera", "onActivityResult: share target is not an exported activity");
            }

        }else {
            if(requestCode == 102 && resultCode == RESULT_OK){
                LOG.W("HTCCamera","onActivityResult: requestCode = ShoppingCameraUI.GO_NETWORK_SETTING");
            }

            if (resultCode == RESULT_OK) {
                final int iValue = requestCode;
                switch (Global.REQUEST_CODE.values()[iValue]) {
                    case INTENT_ALBUM_RESULT: {
                        this.openCaptureUI();
                        break;
                    }
                    case REQUEST_CODE_CROP_MSG:
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                    default:
                        LOG.W("HTCCamera", "onActivityResult Unsupported REQUEST_CODE" + Global.REQUEST_CODE.values()[iValue]);
                    break;
                }
            }
        }
    }

    private void setMaxBrightness() {

    }

    private void setOldBrightness() {

    }

    public final Property<CameraMode> cameraMode;

    private void changetoCameraMode(boolean isUiOnly,boolean startPreview) {
        LOG.V("HTCCamera", "Change mode to Camera, isUiOnly = " + isUiOnly);
        if (this.cameraMode.getValue() == CameraMode.Photo) {
            LOG.E("HTCCamera", "Change mode to Camera - but current mode is Camera !!");
        } else {
            this.isSwitchingCameraMode.setValue(this.mPropertyOwnerKey, true);
            this.switchingCameraModeEvent.raise(this, new OneValueEventArgs<>(CameraMode.Photo));

            if (!isUiOnly && this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                this.mChangingModeHandle = this.mCameraThread.changeMode(CameraMode.Photo);
                this.mStartingPreviewHandle = this.mChangingModeHandle;
                LOG.V("HTCCamera", "changetoCameraMode() - Handle : ", this.mChangingModeHandle);
            }

            LOG.W("HTCCamera", "changetoCameraMode() - set mWaitResetSettings to true");

            if (!isUiOnly && this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                if (this.getProperty(PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTED) {
                    if (startPreview) {
                        this.startPreview(null);
                    }
                } else {
                    this.mStartingPreviewBlockHandle = this.mCaptureUIBlockManager.blockCaptureUI("Starting preview", 0);
                    this.setReadOnlyProperty(PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STARTING);
                    this.isPreviewStarting.setValue(mPropertyOwnerKey, true);
                    this.isPreviewStarted.setValue(mPropertyOwnerKey, false);
                    this.isFirstPreviewFrameReceived.setValue(this.mPropertyOwnerKey, false);
                }
            }

            this.cameraMode.setValue(this.mPropertyOwnerKey, CameraMode.Photo);

            if (mAudioManager != null) {
                if (this.mHasAudioFocusForVideo) {
                    mAudioManager.abandonAudioFocus();

                    this.mHasAudioFocusForVideo = false;
                    LOG.V("HTCCamera", "changetoCameraMode() - Abandon audio focus for video");
                }
            }

            if(this.isActivityPaused.getValue()) this.isSwitchingCameraMode.setValue(this.mPropertyOwnerKey, false);
        }
    }

    private void changetoVideoMode(boolean isUiOnly, boolean startPreview) {
        LOG.V("HTCCamera", "Change mode to Video, isUiOnly = " + isUiOnly);
        if (this.cameraMode.getValue() == CameraMode.Video) {
            LOG.E("HTCCamera", "Change mode to Video - but current mode is Video !!");
        } else {
            this.isSwitchingCameraMode.setValue(this.mPropertyOwnerKey, true);
            this.switchingCameraModeEvent.raise(this, new OneValueEventArgs<>(CameraMode.Video));
            this.broadcastStopFM();
            this.broadcastStopMusic();
            this.stopNotesRecording();
            if (FeatureConfig.requestAudioFocusInVideoMode()) {
                if (this.mAudioManager != null) {
                    if (!this.mHasAudioFocusForVideo) {
                        this.mAudioManager.requestAudioFocus(1);
                        this.mHasAudioFocusForVideo = true;
                        LOG.V("HTCCamera", "changetoVideoMode() - Request audio focus for video");
                    }
                }
            }

            if (!isUiOnly && this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                this.mChangingModeHandle = this.mCameraThread.changeMode(CameraMode.Video);
                this.mStartingPreviewHandle = this.mChangingModeHandle;
                LOG.V("HTCCamera", "changetoVideoMode() - Handle : ", this.mChangingModeHandle);
            }

            LOG.W("HTCCamera", "changetoVideoMode() - set mWaitResetSettings to true");

            if (!isUiOnly && this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                if (this.getProperty(PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTED) {
                    if (startPreview) {
                        this.startPreview(null);
                    }
                } else {
                    this.mStartingPreviewBlockHandle = this.mCaptureUIBlockManager.blockCaptureUI("Starting preview", 0);
                    this.setReadOnlyProperty(PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STARTING);
                    this.isPreviewStarting.setValue(mPropertyOwnerKey, true);
                    this.isPreviewStarted.setValue(mPropertyOwnerKey, false);
                    this.isFirstPreviewFrameReceived.setValue(this.mPropertyOwnerKey, false);
                }
            }

            this.cameraMode.setValue(this.mPropertyOwnerKey, CameraMode.Video);

            if(this.isActivityPaused.getValue()) this.isSwitchingCameraMode.setValue(this.mPropertyOwnerKey, false);
        }
    }

    public final void returnRequestedMedia() {
        if (!this.isServiceMode()) {
            LOG.W("HTCCamera", "Returning media from non-service mode");
            return;
        }

        if (mCameraThread != null) {
            Uri saveUri = (mIntentManager != null) ? mIntentManager.getSaveUri() : null;
            Object cropValue = (mIntentManager != null) ? mIntentManager.getCropValue() : null;
            if (cropValue != null) {
                LOG.V("HTCCamera", "Has Crop Extras , pass to CropImage Activity");
                Bundle extras = this.getIntent().getExtras();
                if (extras != null) {
                    if (saveUri != null) {
                        extras.putParcelable(MediaStore.EXTRA_OUTPUT, saveUri);
                    } else {
                        extras.putBoolean("return-data", true);
                    }
                }
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setType("image/*");
                intent.setData(MediaManager.convertURI_MMPtoMP(this.mCameraThread.getLastContentUri()));
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                startActivityForResult(intent, Global.REQUEST_CODE.REQUEST_CODE_CROP_MSG.ordinal());

            } else {
                final byte[] jpegData = (mCameraThread != null) ? mCameraThread.getJpegData() : null;
                Intent intent = new Intent();
                Resolution photoResolution = null;
                Resolution thumbResolution = null;
                Bitmap squareBitmap = null;
                switch (this.mStartMode) {
                    case SquarePhoto:
                        if (jpegData != null) {
                            if (DisplayDevice.captrueFullSize()) {
                                ICaptureResolutionManager captureResolutionManager = this.mCameraThread.getComponentManager().getComponent(ICaptureResolutionManager.class);
                                if (captureResolutionManager != null) {
                                    photoResolution = captureResolutionManager.photoResolution.getValue();
                                }
                                if (photoResolution != null) {
                                    squareBitmap = Util.cropSquareImage(jpegData, photoResolution.getWidth(), photoResolution.getHeight(), (mIntentManager != null) ? mIntentManager.getSquarePictureSize() : DisplayDevice.DEFAULT_SQUARE_PICTURE_SIZE);
                                } else {
                                    LOG.E("HTCCamera", "returnRequestedMedia() - Cannot get photo resolution");
                                }

                                if (squareBitmap != null) {
                                    intent = intent.setAction("inline-data").putExtra("data", squareBitmap);
                                } else {
                                    LOG.E("HTCCamera", "return jpeg decode error!!");
                                }

                            } else {
                                Uri pictureUri = MediaManager.convertURI_MMPtoMP(this.mCameraThread.getLastContentUri());
                                intent.setData(pictureUri);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                LOG.W("HTCCamera", "return request:" + pictureUri);
                            }

                        } else {
                            LOG.W("HTCCamera", "square - jpeg data is null !!");
                        }
                        break;
                    case ContactsPhoto:
                        if (jpegData != null) {
                            if (DisplayDevice.captrueFullSize()) {
                                ICaptureResolutionManager captureResolutionManager = this.mCameraThread.getComponentManager().getComponent(ICaptureResolutionManager.class);
                                if (captureResolutionManager != null) {
                                    photoResolution = captureResolutionManager.photoResolution.getValue();
                                }
                                if (captureResolutionManager != null) {
                                    thumbResolution = captureResolutionManager.contactPhotoResolution.getValue();
                                }
                                if (photoResolution != null && thumbResolution != null) {
                                    squareBitmap = Util.cropSquareImage(jpegData, photoResolution.getWidth(), photoResolution.getHeight(), Math.min(Math.min(photoResolution.getWidth(), photoResolution.getHeight()), thumbResolution.getWidth()));
                                } else {
                                    LOG.E("HTCCamera", "returnRequestedMedia() - Cannot get photo resolution");
                                }

                                if (squareBitmap != null) {
                                    intent = intent.setAction("inline-data").putExtra("data", squareBitmap);
                                } else {
                                    LOG.E("HTCCamera", "return jpeg decode error!!");
                                }

                            } else {
                                intent.putExtra("jpeg_data", jpegData);
                            }

                        } else {
                            LOG.W("HTCCamera", "contacts - jpeg data is null !!");
                        }
                        break;
                    default:
                        if (saveUri != null) {
                            this.setResult(Activity.RESULT_OK);
                            this.saveAndFinish(saveUri, jpegData);
                            return;
                        }
                        Uri pictureUri = MediaManager.convertURI_MMPtoMP(this.mCameraThread.getLastContentUri());
                        intent.setData(pictureUri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        LOG.W("HTCCamera", "return request:" + pictureUri);

                        if (this.mStartMode == CameraStartMode.GenericServiceCamera) {
                            if ((this.mCameraThread != null) && (this.cameraMode.getValue() == CameraMode.Photo)) {
                                if (jpegData != null) {
                                    Bitmap pictureBitmap = Util.decodeSampledBitmap(jpegData, -1, 102400, Bitmap.Config.ARGB_8888);
                                    if (pictureBitmap != null) {
                                        intent = intent.setAction("inline-data").putExtra("data", pictureBitmap);
                                    } else {
                                        LOG.E("HTCCamera", "return jpeg decode error!!");
                                    }
                                } else {
                                    LOG.W("HTCCamera", "inline-data - jpeg data is null !!");
                                }
                            }
                        }
                        break;
                }
                if (mCameraThread != null) {
                    mCameraThread.resetJpegData();
                }
                this.setResult(Activity.RESULT_OK, intent);
                this.finish();
            }
        }
    }

    private void saveAndFinish(Uri contentUri, byte[] data) {
        if (contentUri != null) {
            LOG.W("HTCCamera", "saveAndFinish() - contentUri = '" + contentUri + "'");
            if (data != null) {
                OutputStream outputStream = null;
                if ("file".equals(contentUri.getScheme())) {
                    LOG.V("HTCCamera", "saveAndFinish() file - Check directory path");
                    FileUtility.createDirectories(Path.getDirectoryPath(contentUri.getPath()));
                }
                try {
                    LOG.V("HTCCamera", "saveAndFinish() - Opening file");
                    outputStream = this.getContentResolver().openOutputStream(contentUri);
                    LOG.V("HTCCamera", "saveAndFinish() - Writing data");
                    outputStream.write(data);
                    LOG.V("HTCCamera", "saveAndFinish() - Writing completed");

                } catch (Throwable e) {
                    LOG.E("HTCCamera", "saveAndFinish() - Cannot save data to '" + contentUri + "'", e);
                } finally {
                    LOG.V("HTCCamera", "saveAndFinish() - Closing file");
                    FileUtility.closeSilently(outputStream);
                    LOG.V("HTCCamera", "saveAndFinish() - File closed");
                }
            } else {
                LOG.E("HTCCamera", "saveAndFinish() - data = NULL");
            }
        } else {
            LOG.E("HTCCamera", "saveAndFinish() - contentUri = NULL");
        }
        this.raiseEvent(EVENT_SELF_FINISHING, EventArgs.EMPTY);
        this.finish();
    }

    public final boolean isActionScreenOpen() {
        UIState uiState = this.actionScreenState.getValue();
        return uiState == UIState.Opened || uiState == UIState.Opening;
    }

    public void resetAutoCaptureTask() {
        mIsSelfPortraitTask = false;
    }

    public boolean isAutoCaptureTask(){
        return mIsSelfPortraitTask;
    }

    public Handler getMainHandler() {
        return this.mUIHandler;
    }

    public final Thread getMainThread() {
        return this.mMainThread;
    }

    public void onMediaSaved(final MediaSaveEventArgs e) {
        LOG.V("HTCCamera", "onMediaSaved() - start");
        this.raiseEvent(EVENT_MEDIA_SAVED, e);
        LOG.V("HTCCamera", "onMediaSaved() - end");
    }

    public final Duration getRequestedDurationLimit() {
        return (this.mIntentManager != null) ? this.mIntentManager.getDurationLimit() : null;
    }

    public int RequestVideoQualityLevel() {
        int result = -1;
        if (this.mIntentManager == null) {
            LOG.E("HTCCamera", "isRequestHighQualityVideo() - mIntentManager == null");
        } else {
            if (this.mIntentManager.mRequestName.equals(IntentManager.RequestName.Notes) || this.mIntentManager.mRequestName.equals(IntentManager.RequestName.Unknown_Service)) {
                result = this.mIntentManager.IsHighVideoQuality() ? 1 : 0;
            }
        }
        return result;
    }
}
