/*
 * Runs a multi-shot photo booth capture that draws each camera JPEG into one shared grid bitmap
 * and saves that grid as a single JPEG. Entering the mode installs a resolution provider and
 * allocates the grid. takePicture starts shot 0. Each JPEG callback posts message 101, which crops
 * a frame and draws it into its pattern cell, and message 102 then decides whether to go on or
 * stop. After the last shot, an async message compresses the grid, and message 106 saves it once
 * the EXIF handle taken from frame 0 has arrived. Capture state, three shot counters and the timer
 * handles are shared across all these steps.
 */
package com.htc.camera.photopattern;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Message;

import com.htc.camera.CameraController;
import com.htc.camera.CameraPreviewStartResult;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CaptureHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IAudioManager;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IPhotoCaptureHandler;
import com.htc.camera.LOG;
import com.htc.camera.PictureQuality;
import com.htc.camera.RemainingEstimator;
import com.htc.camera.Resolution;
import com.htc.camera.component.IComponent;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.effect.SceneControllerBase;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.Path;
import com.htc.camera.io.SaveImageTask;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;
import com.htc.imagelib.ImageLib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The controller is itself the shutter, JPEG and face-detection callback, so the camera delivers
 * every shot of a sequence to this one instance. Postview data comes in separately through
 * mPostviewCallback.
 */
public final class PhotoBoothController2 extends IPhotoBoothController 
    implements CameraController.FaceDetectionCallback, CameraController.PictureCallback, 
               CameraController.ShutterCallback, IPhotoCaptureHandler, RemainingEstimator {

    private String TAG = "PhotoBoothController2"; 

    /**
     * Set only by link(). onImageAttached and onPictureTaken call getNumofPhotos() on it, so it
     * has to be linked before a capture starts.
     */
    private PhotoBoothUI2 m_PhotoBoothUI; 
    private SceneControllerBase m_SceneController; 
    /**
     * Loaded on the first entry into the mode and kept across exits, so later entries do not load
     * the sound again.
     */
    private Handle mShutterSoundHandle; 
    private IAudioManager m_AudioManager; 
    private ICaptureResolutionManager m_ResolutionManager; 
    private TimerControllerBase m_TimeoutController;
    private PhotoBoothResolutionProvider m_ResolutionProvider;
    /**
     * Non-null while this controller's provider is installed in the resolution manager.
     * restoreResolutionProvider hands it back and clears it, so a second restore does nothing.
     */
    private Handle m_ResolutionProviderHandle; 
    /**
     * Started for each frame in onPictureTaken and stopped in onImageAttached. Its callback throws
     * if the attach step takes longer than 5 seconds.
     */
    private Handle m_AttachImageTimeoutHandle; 
    /**
     * Runs while the grid is being compressed, from onImageAttached until getStitchedResult
     * finishes.
     */
    private Handle m_StitchingImageTimeoutHandle; 

    /**
     * Captured at shot 0 and used for the rest of the sequence: the postview, the animation, the
     * review image and the save task.
     */
    private UIRotation m_CaptureRotation; 
    private Drawable mBackgroundDrawable; 

    /**
     * Screen-sized image of the latest shot that is handed to the UI for the animation. It is
     * filled either from postview YUV data or by decoding the JPEG.
     */
    private Bitmap m_PostViewBitmap; 
    /**
     * Grid bitmap that every frame of a sequence is drawn into, and that getStitchedResult
     * compresses into the saved JPEG. It is RGB_565, and takePicture resizes it to the pattern's
     * stitch size before each sequence.
     */
    private Bitmap m_ThumbnailBitmap; 
    /**
     * Size at which the grid was allocated in onEnterPhotoBoothMode. takePicture compares its area
     * with the stitch area to choose between reallocating and reconfiguring.
     */
    private int mThumbnailBitmapWidth; 
    private int mThumbnailBitmapHeight; 
    /**
     * Created over m_ThumbnailBitmap when frame 0 is attached and reused for the later frames.
     * Frame 0 must therefore be attached before any other frame.
     */
    private Canvas combinCanvas;
    /**
     * Face centres as comma-separated "x:y" pairs, filled by storeFacePositions and pushed to the
     * camera before each later shot.
     */
    private String mFacesPositions; 
    
    /**
     * Counts shutter callbacks in the current sequence. onPictureTaken needs it to stay ahead of
     * m_JpegIndex, or it treats the JPEG as having no shutter.
     */
    private int m_ShutterIndex; 
    /**
     * Counts JPEG callbacks handled in the current sequence. Zero means takePicture is starting a
     * new sequence.
     */
    private int m_JpegIndex; 
    /**
     * Index of the most recently requested or attached shot. onImageAttached compares each result
     * against it to know whether a later shot is still pending.
     */
    private int m_TakePictureIndex; 
    private CaptureHandle m_CaptureHandle; 
    /**
     * Starts as Unavailable. A sequence moves it to Capturing, then Stopping or Stitching, and
     * onStitchCompleted finally sets Ready.
     */
    private CaptureState m_CaptureState; 
    private Handle m_JpegTimeoutTimerHandle; 
    /**
     * Set to false and never changed.
     */
    private final boolean m_NeedSaveEachImage; 
    /**
     * -1 means no EXIF handle is available yet. Message 110 sets it from the async EXIF step, and
     * onStitchCompleted puts it back to -1 after queuing a save.
     */
    private volatile int imageLibhandle; 
    /**
     * Counts 200 ms re-posts of message 106 while waiting for the EXIF handle. It is capped at 20
     * and reset in onStitchCompleted.
     */
    private int m_retrySaveImage; 

    /**
     * True when the postview frame of the current shot has already been drawn into
     * m_PostViewBitmap. The JPEG path then skips decoding and restarts preview at once.
     */
    private boolean isPostViewCallbackReceived; 
    private Bitmap m_DecodeBitmap; 
    private Bitmap m_PostViewBitmap_decode; 
    /**
     * When true, resetBitmap recycles and reallocates the postview bitmaps. setCurrentPattern sets
     * it, and takeNextPicture clears it once a postview has arrived, so later shots reuse the same
     * buffers.
     */
    private boolean isNeedToResetBitmap; 
    /**
     * Reused decode options for attaching frames; inSampleSize is set again on every call.
     */
    private BitmapFactory.Options m_scaleOpt; 
    /**
     * Decode options for postview frames. onPostviewCallback sets inBitmap before
     * convertYUVtoBitmap reads them.
     */
    private BitmapFactory.Options m_DecodeOption; 

    /**
     * Static, so the content URI of the last saved booth image survives across controller
     * instances. It is written by SavePhotoBoothImageTask.
     */
    private static Uri m_LatestContentUri; 
    
    /**
     * Per-sequence capture state. Each callback checks it to decide whether to act on, defer or
     * drop its event.
     */
    enum CaptureState { 
         Unavailable, 
         Ready, 
         Capturing, 
         Stopping, 
         Stitching, 
    } 

    /**
     * All counters start at zero, and imageLibhandle starts at -1, so the first takePicture takes
     * the first-shot path.
     */
    public PhotoBoothController2(CameraThread cameraThread) { 
        super("PhotoBooth Controller", true, cameraThread, true); 
        m_ShutterIndex = 0; 
        m_JpegIndex = 0; 
        m_TakePictureIndex = 0; 
        m_CaptureState = CaptureState.Unavailable; 
        m_NeedSaveEachImage = false; 
        imageLibhandle = -1; 
        m_retrySaveImage = 0; 

        isPostViewCallbackReceived = false; 
        isNeedToResetBitmap = true; 
    } 

    /**
     * Returns false for a null camera and for a camera in service mode; every other camera is
     * supported.
     */
    public static final boolean isSupported(HTCCamera camera) { 
        boolean isSupported = false; 
        if (camera != null) { 
            isSupported = !camera.isServiceMode(); 
        } 

        return isSupported; 
    } 

    public static boolean isZoomingSupported() { 
        return false;
    } 

    @Override 
    protected void initializeOverride() { 
        super.initializeOverride(); 
        m_SceneController = getCameraThreadComponent(SceneControllerBase.class); 
        m_ResolutionManager = getCameraThreadComponent(ICaptureResolutionManager.class); 
        m_TimeoutController = getCameraThreadComponent(TimerControllerBase.class); 
        m_AudioManager = getCameraThreadComponent(IAudioManager.class); 
        // Whenever the camera type changes to anything other than Front, the booth resolution
        // provider is handed back. restoreResolutionProvider does nothing if none is installed.
        getCameraThread().cameraType.addChangedCallback( new PropertyChangedListener<CameraType>() {
            @Override
            public void onPropertyChanged(Property<CameraType> p, PropertyChangedEventArgs<CameraType> args) {
                if( args.newValue != CameraType.Front )
                    restoreResolutionProvider(0);
            }} );

        return; 
    } 

    @Override 
    protected void deinitializeOverride() { 
        super.deinitializeOverride(); 
        return; 
    } 

    /**
     * The UI is accepted only while the component is running, initializing or still NEW. In any
     * other state the call is logged and ignored.
     */
    void link(PhotoBoothUI2 ui) { 
        if (this.isRunningOrInitializing() == false && this.getProperty(PROPERTY_STATE) != IComponent.State.NEW) { 
            LOG.V(TAG, "link() - this.getProperty(PROPERTY_STATE) == " + this.getProperty(PROPERTY_STATE)); 
        } 
        else { 
            m_PhotoBoothUI = ui; 
        } 
    } 

    /**
     * Message codes used within this class: 101 attaches a frame, 102 reports the attach result,
     * 106 saves the stitched JPEG, 107 restarts preview and 110 stores the EXIF handle. Codes 1 to
     * 5 are mode and capture commands.
     */
    @Override 
    protected void handleMessage(Message msg) { 
        switch (msg.what) { 

            case 1: 
                onEnterPhotoBoothMode(msg.arg1, (PhotoBoothPattern)msg.obj); 
                break; 

            case 2: 
                onExitPhotoBoothMode(msg.arg1); 
                break; 

            case 3: 
                onCancelCapture(); 
                break; 

            case 4: 
                // The next shot always takes the index after the last one recorded, not
                // m_JpegIndex.
                takeNextPicture(m_TakePictureIndex + 1); 
                break; 

            case 5: 
                setCurrentPattern((PhotoBoothPattern)msg.obj); 
                break; 

            case 101: 
                attachImageInternal((byte[])msg.obj, msg.arg1, msg.arg2); 
                break; 

            case 106: 
                // Always passes the current m_CaptureHandle. The handle check in onStitchCompleted
                // can therefore fail only if the capture ended before this message ran.
                onStitchCompleted(m_CaptureHandle, (byte[])msg.obj); 
                break; 
            case 110: { 
                Object[] params = (Object[])msg.obj; 
                setExiftHandle((Integer)params[0], (CaptureHandle)params[1]); 
                break; 
            } 

            case 102: { 
                onImageAttached((Boolean)msg.obj, msg.arg1, msg.arg2); 
                break; 
            } 

            case 107: { 
                startPreview(); 
                break; 
            } 

            default: 
                super.handleMessage(msg); 
                break; 
        } 
    } 
    /**
     * The slow steps run here: compressing the grid (105) and writing the temporary file for EXIF
     * (109). Their results come back as messages 106 and 110.
     */
    @Override protected void handleAsyncMessage(Message msg) { 
        switch (msg.what) { 
            case 105: { 
                getStitchedResult(); 
                break;
            } 
            case 109: { 
                Object[] param = (Object[])msg.obj; 
                getExifHandle((byte[])param[0], (CaptureHandle)param[1]); 
                break; 
            } 

            default: 
                super.handleAsyncMessage(msg); 
                break; 
        } 
    } 
    /**
     * A handle from a capture that is no longer current is ignored, for example when the EXIF
     * result arrives after onStitchCompleted has cleared m_CaptureHandle.
     */
    private void setExiftHandle(int arg1, CaptureHandle handle) {
        if (this.m_CaptureHandle != null && this.m_CaptureHandle == handle) {
            LOG.V(TAG, "MSG_GOT_EXIFDATAHANDLE - setExiftHandle");
            imageLibhandle = arg1;
        }
    }

    /**
     * Hands back any installed provider before installing one for the new pattern, so only one
     * booth provider is held at a time. Unlike onEnterPhotoBoothMode, it always uses mode 1. The
     * grid is not resized here; takePicture does that at the next shot 0.
     */
    @Override 
    public void setCurrentPattern(PhotoBoothPattern pattern) { 
        this.currentPattern.setValue(this.propertyOwnerKey, pattern); 
        // Forces onPostviewCallback to reallocate the postview bitmaps at the next shot, because
        // the frame sizes may change with the pattern.
        isNeedToResetBitmap = true; 
        if( m_ResolutionProviderHandle != null )
            restoreResolutionProvider(0);

        int providerMode = 1; 
        m_ResolutionProvider = new PhotoBoothResolutionProvider( 
                this.getCameraActivity(), 
                pattern.getPhotoSizeMode()); 
        final ICaptureResolutionManager crm = 
                this.getCameraThreadComponent(ICaptureResolutionManager.class); 
        if (crm != null) { 
            m_ResolutionProviderHandle = crm.setPhotoResolutionProvider(m_ResolutionProvider, providerMode);
        } 
        else { 
            LOG.E(TAG, "enterPhotoBoothMode() - No ICaptureResolutionManager interface"); 
        } 
    } 

    /**
     * Flag bit 1 adds bit 2 to the provider mode. If the provider has no maximum resolution for
     * the current camera type, the mode is switched back off with the default pattern. Otherwise
     * the grid is allocated once. For example, a maximum of 1280×960 with 2 columns and 2 rows
     * gives a grid of 2560×1920.
     */
    private void onEnterPhotoBoothMode(int flags, PhotoBoothPattern photoBoothPattern) { 

        this.isPhotoBoothActive.setValue(this.propertyOwnerKey, true); 
        currentPattern.setValue(this.propertyOwnerKey, photoBoothPattern); 

        if (mShutterSoundHandle == null) { 
            mShutterSoundHandle = m_AudioManager.loadSoundToMemory(2131165189); 
        } 

        m_ResolutionProvider = new PhotoBoothResolutionProvider( 
                this.getCameraActivity(), 
                photoBoothPattern.getPhotoSizeMode()); 

        ICaptureResolutionManager crm = 
                this.getCameraThreadComponent(ICaptureResolutionManager.class); 
        if (crm != null) { 
            int providerMode = 1; 
            if ((flags & 1) != 0) { 
                providerMode |= 2; 
            } 

            m_ResolutionProviderHandle = crm.setPhotoResolutionProvider(m_ResolutionProvider, providerMode); 
            if (m_ResolutionProviderHandle != null) { 
                LOG.V(TAG, "enterPhotoBoothMode() - Resolution provider changed"); 
            } 
            else { 
                LOG.E(TAG, "enterPhotoBoothMode() - Cannot change resolution provider"); 
            } 
        } 
        else { 
            LOG.E(TAG, "enterPhotoBoothMode() - No ICaptureResolutionManager interface"); 
        } 

        // A null maximum resolution means the pattern cannot be captured on this camera, so the
        // booth flag and pattern are rolled back.
        if( m_ResolutionProvider.getMaxResolution( 
                getCameraThread().cameraType.getValue()) == null ){
            LOG.E(TAG, "onEnterPhotoBoothMode getResotion fail");
            this.isPhotoBoothActive.setValue(this.propertyOwnerKey, false); 
            currentPattern.setValue(this.propertyOwnerKey, IPhotoBoothController.DEFAULTPATTERN); 
        }
        else if( m_ThumbnailBitmap == null ) {
            mThumbnailBitmapWidth = 
                    m_ResolutionProvider.getMaxResolution( 
                            getCameraThread().cameraType.getValue()).getWidth() * 
                    photoBoothPattern.getColums(); 
            mThumbnailBitmapHeight = 
                    m_ResolutionProvider.getMaxResolution( 
                            getCameraThread().cameraType.getValue()).getHeight() * 
                    photoBoothPattern.getRows();
            LOG.V(TAG, "ThumbnailBitmap W="+mThumbnailBitmapWidth+",H="+mThumbnailBitmapHeight);
            m_ThumbnailBitmap = Bitmap.createBitmap( 
                    mThumbnailBitmapWidth, 
                    mThumbnailBitmapHeight, 
                    Bitmap.Config.RGB_565); 
        }

    } 

    /**
     * Marks the mode inactive, resets the scene to "auto", recycles every bitmap and hands back
     * the provider. The next entry allocates a new grid.
     */
    private void onExitPhotoBoothMode(int flags) { 
        this.isPhotoBoothActive.setValue(this.propertyOwnerKey, false); 
        if (m_SceneController != null) { 
            m_SceneController.setScene("auto", true); 
        } 
        finalizeStitcher(); 
        restoreResolutionProvider(flags); 
    } 

    @Override
    public void onFaceDetection (Camera.Face[] faces, CameraController cameraController) {
        // Positions are stored only on this platform, and takeNextPicture sends them to the camera
        // before each later shot.
        if (DisplayDevice.isMTKPlatform()) {
            storeFacePositions(faces);
        }
    } 

    /**
     * Acts only while Capturing. It switches to Stopping and sends a null JPEG with flag 2 through
     * the per-shot path. That path sees the state is not Capturing and posts 102 false, so
     * onImageAttached ends the sequence once the pending shot index matches.
     */
    final void onJpegCallbackTimeout(final int takePictureIndex) { 
        LOG.E(TAG, "onJpegCallbackTimeout(" + takePictureIndex + ")"); 
        if( m_CaptureState != CaptureState.Capturing ){
            LOG.W(TAG, "onJpegCallbackTimeout() - Capture state is " + m_CaptureState + ", ignore timeout");
            return;
        }
        this.setCaptureState(CaptureState.Stopping);
        onPictureTaken( takePictureIndex, null, getCameraController(),2);
    } 

    /**
     * Returns false when the booth mode is inactive. The first call of a sequence (m_JpegIndex 0)
     * does the setup and the first camera call. Later calls delegate to takeNextPicture with
     * m_JpegIndex as the index.
     */
    @Override 
    public boolean takePicture(CaptureHandle handle, CameraController cameraController) { 
        LOG.V(TAG, "takePicture ++"); 

        boolean isTakingPicture = false; 

        // Can't take picture in non-photo booth mode. 
        if (this.isPhotoBoothActive.getValue() == false) { 
            return false; 
        } 

        if (m_JpegIndex == 0) { 
            m_CaptureRotation = this.getCameraThread().captureRotation.getValue(); 
            m_CaptureHandle = handle; 
            this.setCaptureState(CaptureState.Capturing); 
            // The current photo resolution is passed to the pattern, which uses it for its cell
            // rectangles and stitch size. isSingleResolution is true only when the provider offers
            // exactly one resolution.
            Resolution resolution = m_ResolutionManager.photoResolution.getValue(); 
            if (resolution != null) { 
                boolean isSingleResolution = (m_ResolutionProvider != null && 
                        m_ResolutionProvider.getNumofSupportedResolution() == 1); 
                currentPattern.getValue().setPhotoResolution( 
                        resolution.getWidth(), 
                        resolution.getHeight(), 
                        m_CaptureRotation, 
                        isSingleResolution); 
            } 

            if (resolution != null) 
                LOG.V(TAG, " resolution.getWidth() is "+ resolution.getWidth()+ ", resolution.getHeight is() "+resolution.getHeight() 
                         +" ,"+mThumbnailBitmapWidth+","+mThumbnailBitmapHeight+","+(mThumbnailBitmapWidth*mThumbnailBitmapHeight) 
                         +" ,"+(currentPattern.getValue().getStitchWidth() * currentPattern.getValue().getStitchHeight())); 
            // The grid is reallocated only when its allocated area is smaller than the stitch
            // area; otherwise it is reconfigured in place. Bitmap.reconfigure needs the new size
            // to fit the existing allocation. For example, a 2560×1920 grid (4,915,200 pixels)
            // with a 2000×1500 stitch (3,000,000 pixels) is reconfigured.
            if( mThumbnailBitmapWidth * mThumbnailBitmapHeight < currentPattern.getValue().getStitchWidth() * currentPattern.getValue().getStitchHeight()){
                if( m_ThumbnailBitmap != null )
                    m_ThumbnailBitmap.recycle();
                m_ThumbnailBitmap = null;
                m_ThumbnailBitmap = Bitmap.createBitmap( currentPattern.getValue().getStitchWidth(), 
                        currentPattern.getValue().getStitchHeight(), 
                        Bitmap.Config.RGB_565); 
            }
            else{
                if( resolution != null )
                    LOG.V(TAG, "reconfigure ************** resolution.getWidth() is "+ resolution.getWidth()+ ", resolution.getHeight is() "+resolution.getHeight());
                m_ThumbnailBitmap.reconfigure(currentPattern.getValue().getStitchWidth(), 
                        currentPattern.getValue().getStitchHeight(), 
                        m_ThumbnailBitmap.getConfig()); 
            }

            // 10-second JPEG watchdog. The tag 0 comes back to onJpegCallbackTimeout as the shot
            // index.
            if (m_TimeoutController != null) { 
                m_JpegTimeoutTimerHandle = m_TimeoutController.startTimer( 
                        "JPEG" + " [" + 0 + "]", 
                        10000L, 
                        m_JpegCallbackTimeoutCallback, 
                        this, 
                        0); 
            } 
            LOG.V(TAG, "Take picture [" + 0 + "]"); 
            try { 
                // This instance is passed as both the shutter and JPEG callback, with
                // mPostviewCallback for the postview frame. UI message 9 is sent only after the
                // camera accepts the call.
                cameraController.takePicture(this, null, mPostviewCallback, this); 
                this.sendMessage(m_PhotoBoothUI, 9, 0, 0, null); 
                isTakingPicture = true; 
            } 
            catch (Throwable t) { 
                if (m_TimeoutController != null) { 
                    m_TimeoutController.stopTimer(m_JpegTimeoutTimerHandle); 
                    m_JpegTimeoutTimerHandle = null; 
                } 
                this.removeMessages(m_PhotoBoothUI, 9);
                this.sendMessage(m_PhotoBoothUI, 8, 0, 0, null); 
                throw t; 
            } 
        } 
        else { 
            isTakingPicture = takeNextPicture(m_JpegIndex); 
        } 
        return isTakingPicture; 
    } 

    /**
     * The index is incremented after handling, so the first shutter of a sequence is index 0.
     */
    @Override 
    public void onShutter() { 
        this.onShutter(m_ShutterIndex); 
        m_ShutterIndex++; 
    } 

    private void onShutter(int index) { 
        LOG.V(TAG, "Shutter call-back [", index, "]"); 

        // The sound plays only for shutter 0, so a sequence gets one shutter sound however many
        // shots it takes.
        if (this.getCameraThread().isShutterSoundNeeded() && index == 0) { 
            this.getCameraThread().playShutterSound(); 
        } 
    } 

    /**
     * Decodes one JPEG and draws it into its pattern cell on the shared canvas, then reports the
     * result as message 102. Null data is ignored; onPictureTaken posts 101 only with non-empty
     * data.
     */
    private void attachImageInternal(byte[] photoData, int photoIndex, int flags) { 
        LOG.V(TAG, "attachImageInternal() - start"); 

        if ( photoData != null ) { 
            // Frame 0 starts the sequence, so the canvas is rebuilt over the current grid and the
            // pattern's background frame is picked up here.
            if (photoIndex == 0) { 
                combinCanvas = new Canvas(m_ThumbnailBitmap); 
                if (currentPattern.getValue().haveBackgroundFrame()) { 
                    mBackgroundDrawable = 
                            currentPattern.getValue().getBackgroundFrame(); 
                } 
            } 

            PhotoBoothPattern pattern = currentPattern.getValue(); 
            Rect rect = pattern.getPhotoPosition(photoIndex); 
            if( rect != null ) {
                LOG.V(TAG, "position - L:"+rect.left+" , R:"+rect.right+" , T:"+rect.top+" , B:"+rect.bottom);
            }
            if (m_scaleOpt == null) { 
                m_scaleOpt = new BitmapFactory.Options(); 
            } 
            // A single-resolution provider decodes at half size. For example, 2448×2448 becomes
            // 1224×1224.
            boolean is1x1Ratio = 
                    m_ResolutionProvider != null 
                    && m_ResolutionProvider.getNumofSupportedResolution() == 1;

            if (is1x1Ratio) { 
                m_scaleOpt.inSampleSize = 2; 
            } else { 
                m_scaleOpt.inSampleSize = 1; 
            } 

            m_scaleOpt.inPreferredConfig = Bitmap.Config.RGB_565;
            // Mutable output is required, because the background frame is drawn onto the decoded
            // bitmap through a new Canvas.
            m_scaleOpt.inMutable = true;

            m_DecodeBitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, m_scaleOpt); 
            // A decode failure reports 102 false, which stops the sequence in onImageAttached.
            if (m_DecodeBitmap == null) { 
                LOG.E(TAG, "DecodeByteArray fail, stop Capture!");
                this.sendMessage(this, 102, photoIndex, flags, false);
                return;
            }
            // The background frame and then the photo are layered and drawn back into the decoded
            // bitmap before it is placed in the grid.
            if(  mBackgroundDrawable != null ){
                BitmapDrawable bitmapDrawable = new BitmapDrawable(m_DecodeBitmap);
                LayerDrawable drawable = new LayerDrawable(
                        new Drawable[] {mBackgroundDrawable,bitmapDrawable });
                drawable.draw(new Canvas(m_DecodeBitmap));
            }
            {
                Rect destSize = new Rect();
                Size len = pattern.getPhotoResolution();
                // The source rectangle is the whole image when it already matches the pattern's
                // photo resolution; otherwise it is centred. For example, a 1600×1200 decode with
                // a 1200×1200 resolution gives startX 200, startY 0 and the source
                // (200,0,1400,1200).
                if( m_DecodeBitmap.getWidth() == len.width && m_DecodeBitmap.getHeight() == len.height )
                    destSize.set(0,0,m_DecodeBitmap.getWidth(),m_DecodeBitmap.getHeight());
                else{
                    // Crop the center part matching the photo resolution
                    int startX = 0;
                    if( m_DecodeBitmap.getWidth() != len.width ){
                        startX = Math.abs(m_DecodeBitmap.getWidth() - len.width)/2;
                    }
                    int startY = 0;
                    if( m_DecodeBitmap.getHeight() != len.height ){
                        startY = Math.abs(m_DecodeBitmap.getHeight() - len.height)/2;
                    }
                    destSize.set(startX,startY,len.width+startX,len.height+startY);
                }
                // The cropped frame is scaled into the cell rectangle that the pattern returned
                // for this index.
                combinCanvas.drawBitmap(m_DecodeBitmap, destSize, rect, null); 
            }
            // After drawing, the frame's pixels live only in the grid, so the decoded bitmap is
            // freed at once.
            m_DecodeBitmap.recycle();
            m_DecodeBitmap = null;
            
            this.sendMessage(this, 102, photoIndex, flags, true); 
            LOG.V(TAG, "attachImageInternal() - end"); 
        } 
    } 

    /**
     * Decides, after each frame, whether to continue, wait or end the sequence. A successful last
     * frame is turned into a stop. While Capturing, a stop waits if a later shot is already
     * requested. While Stopping, flag 4 (cancel) ends at once. Example: in a 4-photo pattern,
     * frame 3 arrives with m_TakePictureIndex 3 and m_JpegIndex already 4, so stitching begins.
     */
    private void onImageAttached(boolean isAttached, int photoIndex, int flags) {
        LOG.V(TAG, "onImageAttached() - start :(" + (photoIndex+1) + "/" + m_PhotoBoothUI.getNumofPhotos() + ")"); 
        // The attach watchdog is stopped first, whatever the result, so it cannot fire after this
        // frame has been handled.
        if (m_TimeoutController != null) { 
            m_TimeoutController.stopTimer(m_AttachImageTimeoutHandle); 
            m_AttachImageTimeoutHandle = null; 
        } 

        if (m_PhotoBoothUI != null && isAttached && m_CaptureState.equals(CaptureState.Capturing)) { 
            this.sendMessage(m_PhotoBoothUI, 6, photoIndex, 0, null); 
        } 
        else { 
            LOG.E(TAG, "No UI to notify onIntermediateJpeg"); 
        } 

        synchronized (this) { 
            // After the last frame there is nothing more to shoot, so success is treated like a
            // stop request.
            if (isAttached && photoIndex == (m_PhotoBoothUI.getNumofPhotos() - 1)) { 
                LOG.E(TAG, "onPictureTaken() - Cannot take next picture, stop capturing"); 
                isAttached = false; 
            } 

            if (!isAttached) { 
                if (m_CaptureState == CaptureState.Capturing) { 
                    // A later shot has already been requested. Its callback will come through here
                    // again in Stopping and finish the stop.
                    if (photoIndex != m_TakePictureIndex) { 
                        this.setCaptureState(CaptureState.Stopping); 
                        LOG.W(TAG, "onPictureTaken() - Waiting for pending pictures"); 
                        LOG.W(TAG, "index:"+photoIndex+",m_TakePictureIndex:"+m_TakePictureIndex); 
                        return; 
                    } 
                } 
                else { 
                    if (m_CaptureState != CaptureState.Stopping) { 
                        LOG.E(TAG, "onPictureTaken() - Unexpected capture state : " + m_CaptureState); 
                        return; 
                    } 
                    if((flags & 4) == 0){
                        if (photoIndex != m_TakePictureIndex) { 
                            LOG.W(TAG, "onPictureTaken() Stopping - Waiting for pending pictures");
                            LOG.W(TAG, "index:"+photoIndex+",m_TakePictureIndex:"+m_TakePictureIndex);
                            return; 
                        } 
                    } else {
                        LOG.W(TAG, "onPictureTaken() - cancel taking picture - ignore jpeg call back");
                        // On cancel, the pending shot is treated as done, so the stop goes ahead
                        // without waiting for further JPEGs.
                        m_TakePictureIndex = photoIndex;
                    }
                } 
    
    
                LOG.V(TAG, "onPictureTaken() - Stop capturing"); 
                // Stitching happens only if every photo's JPEG arrived. Otherwise message 106 is
                // posted with null data, and onStitchCompleted reports a capture failure.
                if(m_JpegIndex == m_PhotoBoothUI.getNumofPhotos()){
                     LOG.V(TAG, " get photobooth image");
                     this.setCaptureState(CaptureState.Stitching);
                     this.sendMessage(m_PhotoBoothUI, 10, 0, 0, false);
                     if (m_TimeoutController != null) { 
                         m_StitchingImageTimeoutHandle = m_TimeoutController.startTimer( 
                                 "Get stitched image", 
                                 30000L, 
                                 m_StitchingImageTimeoutCallback, 
                                 this, 
                                 0); 
                     } 
                     // Compression runs as an async message, and its result returns as message
                     // 106.
                     this.sendAsyncMessage(105, 0, 0, null);
                } else 
                    this.sendMessage(this, 106, 0, 0, null); 
    
    
                // Resets the counters, so the next takePicture goes through the first-shot path.
                m_ShutterIndex = m_JpegIndex = m_TakePictureIndex = 0; 
                isPostViewCallbackReceived = false; 
            } 
        }
        LOG.V(TAG, "onImageAttached() - end"); 
    }

    /**
     * Compresses the grid to a JPEG at quality 100. A failed compress or an exception gives null,
     * which onStitchCompleted reports as a capture failure. The stitching watchdog is stopped
     * before the result is posted.
     */
    private void getStitchedResult(){
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
        byte[] outJpegData = null; 
        try { 
            if (m_ThumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)) { 
                outJpegData = baos.toByteArray(); 
            } 
        } 
        catch (Exception ex) { 
            LOG.E(TAG, "getImage() - Cannot write to output stream", ex); 
            outJpegData = null; 
        } 
        if (m_TimeoutController != null) { 
            m_TimeoutController.stopTimer(m_StitchingImageTimeoutHandle); 
            m_StitchingImageTimeoutHandle = null; 
        } 
        if( outJpegData != null )
            LOG.V(TAG, " the length of stitched jpeg data is "+outJpegData.length);
        this.sendMessage(this, 106, 0, 0, outJpegData);
    }

    /**
     * Stops the JPEG watchdog. If no unmatched shutter came before this JPEG (m_ShutterIndex not
     * above m_JpegIndex), it is handled as a timeout. For example, the first JPEG arrives with
     * m_ShutterIndex 1 and m_JpegIndex 0, so it is processed with flag 1. The index is incremented
     * only after that.
     */
    @Override 
    public void onPictureTaken(byte[] jpegData, CameraController camera){ 
        if (m_TimeoutController != null) { 
            m_TimeoutController.stopTimer(m_JpegTimeoutTimerHandle); 
        } 
        if (m_ShutterIndex <= m_JpegIndex) { 
            LOG.E(TAG, "onPictureTaken() - Shutter call-back[" + m_JpegIndex + "] is missing");
            onJpegCallbackTimeout(m_JpegIndex);
        }else{
            switch (m_CaptureState) { 
                case Capturing: 
                case Stopping: 
                    onPictureTaken(m_JpegIndex,jpegData,camera,1);
                    m_JpegIndex++; 
                    break;
                // In Ready, Stitching or Unavailable the JPEG has no sequence to join and is
                // dropped.
                default: 
                    LOG.W(TAG, "onPictureTaken() - Current capture state is " + m_CaptureState + ", drop picture");
            }
        }
    } 

    /**
     * Empty data while Capturing ends the sequence. When no postview was drawn, the JPEG is
     * decoded into the postview, an animation bitmap is sent, and preview restarts after 250 ms.
     * When a postview exists, preview restarts at once. Either way the frame is posted for
     * attaching. For frames other than the last, preview restarts so the next shot can be taken.
     */
    private void onPictureTaken(int takePictureIndex, byte[] jpegData, CameraController camera, int flags) { 
        LOG.V(TAG, "JPEG call-back [", takePictureIndex, "]");
        CameraThread cameraThread = this.getCameraThread(); 
        boolean isCapturing = (m_CaptureState == CaptureState.Capturing); 
        if (isCapturing) { 
            if (jpegData == null || jpegData.length == 0) { 
                LOG.W(TAG, "onPictureTaken() - No memory for JPEG RAW data, stop capturing"); 
                isCapturing = false; 
            } 
        } 
        else if (jpegData == null || jpegData.length == 0) { 
            LOG.W(TAG, "onPictureTaken() - No memory for JPEG RAW data"); 
        } 
        if (isCapturing) { 
            if (isPostViewCallbackReceived == false) { 
                boolean toMirrorBitmap = false; 
                // The animation is flipped horizontally before rotation unless the device saves
                // mirrored front-camera images and that setting is on, in which case it is only
                // rotated.
                if( DisplayDevice.supportSaveMirrorImage() ){
                    toMirrorBitmap = cameraThread.cameraType.getValue().isFrontCamera() && 
                            getSettings().isSaveMirrorImageEnabled.getValue();
                }
                m_PostViewBitmap = createPostviewImage(jpegData, m_PostViewBitmap, m_CaptureRotation); 
                Bitmap animationBitmap = null; 
                if (m_PostViewBitmap != null) { 
                    if( !toMirrorBitmap ){
                        LOG.V(TAG, "onPictureTaken - create animation bitmap : fliped");
                        animationBitmap = ImageUtility.bitmapFlipX(m_PostViewBitmap);
                        animationBitmap = ImageUtility.rotateBitmap( 
                                animationBitmap, m_CaptureRotation.getSurfaceDegrees()); 
    
                    } else{ 
                        LOG.V(TAG, "onPictureTaken - create animation bitmap : not fliped");
                        animationBitmap = ImageUtility.rotateBitmap( 
                                m_PostViewBitmap, m_CaptureRotation.getSurfaceDegrees()); 
                    } 
                } 
                else { 
                    LOG.E(TAG, "decode JPEG data fail, skip postview animation"); 
                } 
                this.sendMessage( 
                        m_PhotoBoothUI, 
                        15, 
                        0, 
                        0, 
                        animationBitmap); 
                // The last shot does not restart preview.
                if (takePictureIndex < (m_PhotoBoothUI.getNumofPhotos() - 1)) { 
                    this.sendMessage(this, 107, 250L); 
                } 
            }else{ 
                // m_JpegIndex equals takePictureIndex here, because the public callback passes it
                // in before incrementing.
                if( m_JpegIndex < m_PhotoBoothUI.getNumofPhotos() - 1 ){
                    startPreview();
                }
                LOG.V(TAG, "onPictureTaken - preview started - start animation");
                this.sendMessage( 
                        m_PhotoBoothUI, 
                        15, 
                        0, 
                        0, 
                        m_PostViewBitmap); 
                // Cleared, so the next shot's postview decides afresh which branch it takes.
                isPostViewCallbackReceived = false; 
            } 
            LOG.V(TAG, "attach image"); 
            if (m_ResolutionManager != null) { 
                Resolution resolution = m_ResolutionManager.photoResolution.getValue(); 
                if (resolution != null) { 
                    int width; 
                    int height; 
                    if(cameraThread.captureRotation.getValue().isPortrait()) {
                        width = resolution.getWidth();
                        height = resolution.getHeight();
                    }
                    else {
                        width = resolution.getHeight();
                        height = resolution.getWidth();
                    }
                } 
                else { 
                    LOG.E(TAG, "takePicture() - No photo resolution"); 
                } 
            } 
            else { 
                LOG.E(TAG, "takePicture() - No ICaptureResolutionManager interface"); 
            } 
            if (m_TimeoutController != null) { 
                m_AttachImageTimeoutHandle = m_TimeoutController.startTimer( 
                        "Attach image" + "[" + takePictureIndex + "]", 
                        5000L, 
                        m_AttachingImageTimeoutCallback, 
                        this, 
                        0); 
            } 
    
            // Recorded before the attach, so onImageAttached can tell whether this is the newest
            // requested shot.
            m_TakePictureIndex = takePictureIndex;
    
            sendMessage( this, 101, takePictureIndex, flags, jpegData);
        }
        else {
            // Sends the failure as 102 false, so the stop logic in onImageAttached runs with this
            // index and flags.
            LOG.W(TAG, "onPictureTaken() - isCapturing is false.");
            isPostViewCallbackReceived = false;
            this.sendMessage(this, 102, takePictureIndex, flags, isCapturing);
        }

        // Only frame 0 of a capturing sequence is used for EXIF. The saved grid later gets that
        // frame's tags with new pixel dimensions.
        if (takePictureIndex == 0 && isCapturing) { 
            this.sendAsyncMessage(109, 0, 0, 
                    new Object[] { jpegData,m_CaptureHandle });
        } 
    } 

    /**
     * Writes the JPEG to a temporary file, opens an EXIF edit session on it through ImageLib and
     * posts the handle with its capture handle as message 110. The temporary file is deleted in
     * every case. On failure imageLibhandle stays -1, and onStitchCompleted waits up to 20 × 200
     * ms (4 s) before reporting failure.
     */
    private void getExifHandle(byte[] jpegData, CaptureHandle handle) {
        FileOutputStream fos = null; 
        File saveTempFIle = null; 
        try { 
            saveTempFIle = File.createTempFile(".camera_temp", null); 
            fos = new FileOutputStream(saveTempFIle); 
            fos.write(jpegData); 
            int imageHandle = ImageLib.sInstance().modifyExifDataBegin(saveTempFIle.getAbsolutePath()); 
            this.sendMessage(this, 110, 0, 0, 
                    new Object[] { imageHandle,handle });
        } 
        catch (Throwable t) { 
            // We don't care if we cannot extract EXIF from first frame 
            LOG.E(TAG, "Cannot extract EXIF from first frame", t); 
        } 
        finally { 
            FileUtility.closeSilently(fos); 
            if (saveTempFIle != null) 
                saveTempFIle.delete(); 
        } 
    }

    /**
     * Acts only while Capturing, and returns true only if preview restarted. If preview cannot
     * start, the sequence is cancelled through cancelTakingPicture. On success, face detection is
     * restarted on that platform so positions are fresh for the next shot.
     */
    private boolean startPreview(){
        boolean ret = false;
        if( m_CaptureState.equals(CaptureState.Capturing) ){
            LOG.V(TAG, "onPictureTaken() - Start preview"); 
            if (getCameraThread().startPreviewSilently() != CameraPreviewStartResult.Successful) { 
                LOG.E(TAG, "onPictureTaken() - Cannot start preview"); 
                try{
                    cancelTakingPicture(m_CaptureHandle, getCameraController());
                } catch ( Throwable t ) {
                    LOG.E(TAG, "startPreview cancelTakingPicture fail");
                }
            }else {
                if( this.getCameraController() != null && DisplayDevice.isMTKPlatform() ){
                    this.getCameraController().setFaceDetectionListener( this );
                    this.getCameraController().startFaceDetection();
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Holds the activity's preview resource lock so the camera call cannot race preview teardown,
     * and returns false if the preview resource is gone. m_TakePictureIndex changes only after the
     * camera accepts the call. A failure stops the watchdog and leaves the state unchanged.
     */
    private boolean takeNextPicture(int takePictureIndex) { 
        synchronized (this.getCameraActivity().getPreviewResourceLock()) { 
            if (this.getCameraActivity().isPreviewResourceReady() == false) { 
                LOG.E(TAG, "takeNextPicture() - Preview resource is unavailable"); 
                return false; 
            } 
            if (DisplayDevice.isMTKPlatform()) setMTKFacePositionToDriver();
            Handle timer = null; 
            if (m_TimeoutController != null) { 
                m_JpegTimeoutTimerHandle = timer = m_TimeoutController.startTimer( 
                        "JPEG" + " [" + takePictureIndex + "]", 
                        10000L, 
                        m_JpegCallbackTimeoutCallback, 
                        this, 
                        takePictureIndex); 
            } 

            LOG.V(TAG, "Take picture [", takePictureIndex, "]"); 
            // Once a postview has arrived in this sequence, the postview bitmaps are kept for the
            // following shots instead of being reallocated.
            if (isPostViewCallbackReceived == true) { 
                isNeedToResetBitmap = false; 
            } 

            try { 
                getCameraController().takePicture(this, null, mPostviewCallback, this); 
                m_TakePictureIndex = takePictureIndex; 
            } 
            catch (Throwable t) { 
                LOG.E(TAG, "takeNextPicture() - Cannot take picture [" + takePictureIndex + "]", t); 
                if (m_TimeoutController != null) { 
                    m_TimeoutController.stopTimer(timer); 
                    m_JpegTimeoutTimerHandle = null; 
                } 
                return false; 
            } 

            return true; 
        } 
    } 

    /**
     * The tag is the shot index that was passed to startTimer, either 0 or takePictureIndex.
     */
    private final TimerControllerBase.TimerCallback m_JpegCallbackTimeoutCallback = new TimerControllerBase.TimerCallback() { 
        @Override public void onTimeout(Handle timerHandle, String timerName, long expectedTime, long actualTime, Object tag) { 
            PhotoBoothController2.this.onJpegCallbackTimeout((Integer)tag); 
        } 

    }; // End of m_JpegCallbackTimeoutCallback. 

    /**
     * The save needs the EXIF handle from frame 0, so while stitched data is present and the
     * handle is still -1, message 106 is re-posted every 200 ms up to 20 times. After that it
     * falls through and the save path reports a failure.
     */
    private void onStitchCompleted(CaptureHandle handle, byte[] jpegData){
        // Wait for the EXIF handle of the first frame before saving
        if( jpegData != null && imageLibhandle == -1 ){
            if( m_retrySaveImage < 20 ){
                this.sendMessage(this, 106, 0, 0, jpegData,200L,true);
                m_retrySaveImage++;
                return;
            }
            LOG.E(TAG, "onStitchCompleted retry saving file :"+m_retrySaveImage);
        }
        onStitchCompleted(handle, jpegData, false);
    }

    /**
     * Ignores results for a capture that is no longer current. Otherwise it queues the save if an
     * EXIF handle exists, or raises captureFailedEvent. In every non-stale case it ends the
     * capture, returns to Ready, notifies the UI and, if needed, sends a review image.
     */
    private void onStitchCompleted(CaptureHandle handle, byte[] jpegData, boolean success) { 
        LOG.V(TAG, "onStitchCompleted() - start"); 

        // Reset before the handle check, so a stale result does not leave the retry count raised
        // for the next sequence.
        m_retrySaveImage = 0;
        if (m_CaptureHandle != handle) { 
            LOG.E(TAG, "onStitchCompleted() - Invalid capture handle"); 
            return; 
        } 
        CameraThread cameraThread = this.getCameraThread(); 
        LOG.V(TAG, "onStitchCompleted() - jpegData is "+jpegData); 
        if (jpegData != null) { 
            if( imageLibhandle != -1 ){
                SavePhotoBoothImageTask task = new SavePhotoBoothImageTask( 
                        cameraThread, 
                        m_CaptureHandle, 
                        this.currentPattern.getValue(), 
                        jpegData,imageLibhandle,m_CaptureRotation);
                task.dcfInfo = DCFInfo.DEFAULT; 
                this.getCameraThread().saveImage(task); 
                // Resetting to -1 makes the next sequence wait for its own frame 0's handle.
                imageLibhandle = -1;
            } else {
                this.getCameraThread().captureFailedEvent.raise( 
                        this, 
                        new CaptureEventArgs(handle, CaptureFailedReason.Unknown)); 
                
                LOG.E(TAG, "onStitchCompleted - Saving tempFile Error");
            }
        } 
        else { 
            LOG.E(TAG, "onStitchCompleted() - No JPEG data"); 
            this.getCameraThread().captureFailedEvent.raise( 
                    this, 
                    new CaptureEventArgs(handle, CaptureFailedReason.Unknown)); 
        } 

        getCameraThread().endTakePicture(m_CaptureHandle); 
        m_CaptureHandle = null; 

        this.sendMessage(m_PhotoBoothUI, 8, 0, 0, null); 
        this.setCaptureState(CaptureState.Ready); 

        if (this.getCameraActivity().needsActionScreen()) { 
            // A review image scaled from the grid is handed to the UI. If there is no UI it is
            // recycled here.
            Bitmap reviewImage = createReviewImage( 
                    m_ThumbnailBitmap, m_CaptureRotation);
            if (m_PhotoBoothUI != null) { 
                this.sendMessage(m_PhotoBoothUI, 13, 0, 0, reviewImage); 
            } 
            else { 
                LOG.E(TAG, "No UI to send review image"); 
                if (reviewImage != null) { 
                    reviewImage.recycle(); 
                } 
            } 
        } 
        if (m_PhotoBoothUI != null) { 
            this.sendMessage(m_PhotoBoothUI, 11, 0, 0, handle); 
        } 
        else { 
            LOG.E(TAG, "No UI to notify STITCH_COMPLETED"); 
        } 

        LOG.V(TAG, "onStitchCompleted() - end"); 
    } 

    /**
     * Acts only while Capturing. It switches to Stopping, stops the JPEG watchdog and posts 102
     * false with flag 4. onImageAttached then stops without waiting for pending shots and, with
     * fewer JPEGs than photos, ends in a capture failure.
     */
    private void onCancelCapture() { 
        if (m_CaptureState.equals(CaptureState.Capturing)) { 
            this.setCaptureState(CaptureState.Stopping); 
            if (m_TimeoutController != null && m_JpegTimeoutTimerHandle != null) { 
                m_TimeoutController.stopTimer(m_JpegTimeoutTimerHandle); 
            } 
            this.sendMessage(this, 102, this.m_TakePictureIndex, 4, false); 
        } 
        else { 
            LOG.W(TAG, "onCancelCapture  not Capturing - CaptureState:" + this.m_CaptureState);
        } 
    } 

    /**
     * Throws instead of recovering when an attach takes longer than 5 seconds.
     */
    private final TimerControllerBase.TimerCallback m_AttachingImageTimeoutCallback = new TimerControllerBase.TimerCallback() { 
        @Override 
        public void onTimeout(Handle timerHandle, String timerName, long expectedTime, long actualTime, Object tag) { 
            // This should not happen, exit fatally here 
            throw new RuntimeException("Attaching image timeout"); 
        } 
    }; 

    /**
     * Throws when compressing the grid takes longer than 30 seconds.
     */
    private final TimerControllerBase.TimerCallback m_StitchingImageTimeoutCallback = new TimerControllerBase.TimerCallback() { 
        @Override public void onTimeout(Handle timerHandle, String timerName, long expectedTime, long actualTime, Object tag) { 
            // This should not happen, exit fatally here 
            throw new RuntimeException("Image stitching timeout"); 
        } 
    }; 

     /**
      * Draws the postview frame, mirrored, into m_PostViewBitmap, and is ignored outside
      * Capturing. Null data restarts preview at once and leaves the JPEG path to build the
      * postview. A missing preview size sends a null animation and restarts preview after 250 ms.
      */
     public final void onPostviewCallback(byte[] yuvData) {
         if( !m_CaptureState.equals(CaptureState.Capturing) ){
             LOG.V(TAG, "CaptureState is not Capturing - ignore postViewCallback!");
             return;
         }
         LOG.V(TAG, "onPostviewCallback() - start"); 
         if (yuvData == null) { 
             LOG.W(TAG, "--- onPostviewCallback() - yuvData is null"); 
             this.sendMessage(this, 107, 0L);
         } 
         else { 
             isPostViewCallbackReceived = true; 
             Size previewSize = getCameraThread().previewSize.getValue(); 
             if (previewSize == null) { 
                 LOG.E(TAG, "onPostviewCallback() - No preview size"); 
                 this.sendMessage(m_PhotoBoothUI, 15, 0, 0, null );
                 this.sendMessage(this, 107, 250L);
                 return; 
             } 

             // A decode target at preview size, handed to BitmapFactory as inBitmap so the frame's
             // pixels can go into an existing buffer.
             m_PostViewBitmap_decode = resetBitmap( 
                     m_PostViewBitmap_decode, 
                     previewSize.width, 
                     previewSize.height, 
                     isNeedToResetBitmap); 

             if (m_DecodeOption == null) { 
                 m_DecodeOption = new BitmapFactory.Options(); 
             } 
             m_DecodeOption.inBitmap = m_PostViewBitmap_decode; 
             m_DecodeOption.inPreferredConfig = Bitmap.Config.RGB_565; 
             m_DecodeOption.inSampleSize = 1; 
             // The NV21 frame is re-encoded as a quality-50 JPEG and then decoded with
             // m_DecodeOption.
             Bitmap decodedBitmap = convertYUVtoBitmap( 
                     yuvData, previewSize.width, previewSize.height); 

             // The difference is zero only when a preview dimension is exactly 10 larger than the
             // screen. For example, preview width 1280 with screen width 1080 gives 190, so the
             // frame is scaled to fit the screen and the postview bitmap follows the scaled size.
             int differenceW = Math.abs( previewSize.width-DisplayDevice.SCREEN_RESOLUTION.actualWidth-10 );
             int differenceH = Math.abs( previewSize.height-DisplayDevice.SCREEN_RESOLUTION.actualHeight-10);
             if (differenceW > 0 || differenceH > 0){
                 decodedBitmap = scaleToFitScreenSize(decodedBitmap,m_CaptureRotation);

                 m_PostViewBitmap = resetBitmap( 
                         m_PostViewBitmap, 
                         decodedBitmap.getWidth(), 
                         decodedBitmap.getHeight(), 
                         isNeedToResetBitmap); 
             }else{
                 m_PostViewBitmap = resetBitmap( 
                         m_PostViewBitmap, 
                         previewSize.width, 
                         previewSize.height, 
                         isNeedToResetBitmap); 
             }
             LOG.V(TAG, "onPostviewCallback - m_PostViewBitmap  W :"+m_PostViewBitmap.getWidth()+", H :"+m_PostViewBitmap.getHeight());
             // Scaling by -1 and then translating by the width mirrors the frame horizontally
             // inside its own bounds. With width 1080, source x 0 lands at 1080 and x 1080 lands
             // at 0.
             Canvas canvas = new Canvas(m_PostViewBitmap); 
             Matrix mirrorMatrix = new Matrix(); 
             mirrorMatrix.setScale(-1, 1); 
             mirrorMatrix.postTranslate(decodedBitmap.getWidth(), 0);
             canvas.drawBitmap(decodedBitmap, mirrorMatrix, null); 
         } 
         LOG.V(TAG, "onPostviewCallback() - end"); 
     } 

    /**
     * With toReset set, any existing bitmap is recycled and a new RGB_565 one is created.
     * Otherwise an existing bitmap is returned as it is, even if its size differs from the one
     * requested.
     */
    private Bitmap resetBitmap(Bitmap dstBitmap, int width, int height, boolean toReset) { 
         if (toReset && dstBitmap != null) { 
             dstBitmap.recycle(); 
             dstBitmap = null; 
         } 
         if (dstBitmap == null) { 
             dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565); 
         } 
         return dstBitmap; 
     } 
    
    /**
     * Scales uniformly by the smaller of the width and height ratios to the screen, so the whole
     * frame fits. For example, 1920×1080 on a 1080×1920 screen gives ratios 0.5625 and about 1.78,
     * so about 1080×608. A null source returns null.
     */
    private Bitmap scaleToFitScreenSize(Bitmap srcBitmap,UIRotation mClosestLayout ){
        Bitmap scaledBitmap = null;
        if(srcBitmap != null ){
            int actualWidth = DisplayDevice.SCREEN_RESOLUTION.actualWidth;
            double toScreenRatioWidth = ((double)actualWidth)/srcBitmap.getWidth();
            double toScreenRatioHeight = ((double)DisplayDevice.SCREEN_HEIGHT)/srcBitmap.getHeight();
            Matrix transform = new Matrix();
            float toScreenRatio = (float) Math.min(toScreenRatioWidth, toScreenRatioHeight);
            LOG.V(TAG, "toScreenRatio is "+toScreenRatio+"------------"+srcBitmap.getWidth()+","+srcBitmap.getHeight() +"?" +actualWidth+","+DisplayDevice.SCREEN_HEIGHT);
            transform.setScale(toScreenRatio, toScreenRatio);
            scaledBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), transform, true);
            LOG.V(TAG, "createReviewImage() - end");
        } 
        return scaledBitmap;
     } 

    /**
     * Relies on m_DecodeOption having been set up by onPostviewCallback, including its inBitmap.
     * The data is read as NV21 at the given size.
     */
    public Bitmap convertYUVtoBitmap(byte[] yuvData, int width, int height) { 
         ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
         YuvImage yuvImage = new YuvImage(yuvData, ImageFormat.NV21, width, height, null); 
         yuvImage.compressToJpeg(new Rect(0, 0, width, height), 50, baos); 
         byte[] jdata = baos.toByteArray(); 
         Bitmap outputBitmap = BitmapFactory.decodeByteArray(jdata, 0, jdata.length, m_DecodeOption); 
         return outputBitmap; 
     } 

    private void setCaptureState(CaptureState captureState) { 
        LOG.V(TAG, "setCaptureState(", captureState, ")"); 
        m_CaptureState = captureState; 
    } 

    /**
     * Builds a screen-fitted postview from JPEG data. It reads only the bounds first, then decodes
     * with a sample size of the smaller integer screen ratio minus one, and createReviewImage
     * scales the result. For example, a 4000-pixel width over a 1920 screen width gives 4000/1920
     * = 2. Any exception returns null.
     */
    private Bitmap createPostviewImage(byte[] photoData, Bitmap reusableBitmap, UIRotation mClosestLayount) { 
         // create thumbnail to fit screen size 

         Bitmap dstBitmap = reusableBitmap; 
         Bitmap outputBitmap = null; 

         try { 
             BitmapFactory.Options bounds = new BitmapFactory.Options(); 
             bounds.inJustDecodeBounds = true; 
             BitmapFactory.decodeByteArray(photoData, 0, photoData.length, bounds); 
             int actualWidth = DisplayDevice.SCREEN_RESOLUTION.actualWidth;
             double toScreenRatioW = 1; 
             double toScreenRatioH = 1; 

             if (mClosestLayount.isLandscape()) { 
                 toScreenRatioW = bounds.outWidth / actualWidth; 
                 toScreenRatioH = bounds.outHeight / DisplayDevice.SCREEN_HEIGHT; 
             } 
             else { 
                toScreenRatioW = bounds.outWidth / DisplayDevice.SCREEN_HEIGHT; 
                toScreenRatioH = bounds.outHeight / actualWidth; 
            } 
            int inSampleSize = (int)Math.min(toScreenRatioW, toScreenRatioH) - 1; 

            bounds.inJustDecodeBounds = false; 
            bounds.inSampleSize = inSampleSize; 

            dstBitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, bounds); 
            outputBitmap = createReviewImage(dstBitmap, mClosestLayount); 
        } 
        catch (Throwable ex) { 
            LOG.E(TAG, "createReviewImage() - Cannot create review image", ex); 
            outputBitmap = null; 
        } 

        return outputBitmap; 
    } 

    /**
     * Scales uniformly so the bitmap fits the screen. In landscape the width is compared with the
     * screen width, and in portrait with the screen height. A null input, or any exception,
     * returns the input unchanged.
     */
    private Bitmap createReviewImage(Bitmap dstBitmap, UIRotation mClosestLayount) { 
        LOG.V(TAG, "createReviewImage() - start"); 
        try { 
            int actualWidth = DisplayDevice.SCREEN_RESOLUTION.actualWidth; 
            if(dstBitmap != null ){
                double toScreenRatioW = 1; 
                double toScreenRatioH = 1; 

                if (mClosestLayount.isLandscape()) { 
                    toScreenRatioW = ((double)actualWidth) / dstBitmap.getWidth(); 
                    toScreenRatioH = ((double)DisplayDevice.SCREEN_HEIGHT) / dstBitmap.getHeight(); 
                } 
                else { 
                    toScreenRatioW = ((double)DisplayDevice.SCREEN_HEIGHT) / dstBitmap.getWidth(); 
                    toScreenRatioH = ((double)actualWidth) / dstBitmap.getHeight(); 
                } 
                Matrix transform = new Matrix(); 
                float toScreenRatio = (float) Math.min(toScreenRatioW, toScreenRatioH); 
                LOG.V(TAG, "toScreenRatio is "+toScreenRatio+"------------"+dstBitmap.getWidth()+","+dstBitmap.getHeight());
                transform.setScale(toScreenRatio, toScreenRatio); 
                dstBitmap = 
                        Bitmap.createBitmap( 
                                dstBitmap, 
                                0, 0, dstBitmap.getWidth(), dstBitmap.getHeight(), 
                                transform, 
                                true); 
                LOG.V(TAG, "createReviewImage() - end"); 
            }
            else{
                LOG.V(TAG, "createReviewImage() - dstBitmap is null"); 
            }
        } 
        catch (Throwable ex) { 
            LOG.E(TAG, "createReviewImage() - Cannot create review image", ex); 
        } 
        return dstBitmap; 
    } 

    /**
     * Routes postview frames to onPostviewCallback, which reads the bytes as NV21 YUV.
     */
    private final CameraController.PictureCallback mPostviewCallback = new CameraController.PictureCallback() { 
        @Override 
        public void onPictureTaken(byte[] jpeg, CameraController camera) { 
            onPostviewCallback(jpeg); 
        } 
    };

    /**
     * Returns true only when the handle is the current capture's and the state is Capturing, and
     * only then cancels. A null or different handle returns false.
     */
    @Override
    public boolean cancelTakingPicture(CaptureHandle handle, CameraController camera) { 
        boolean isTakingPicture = false; 
        if (handle != null) {
            if( handle != m_CaptureHandle )
                LOG.E(TAG, "handle is not equal , handle = "+handle.name);
            else if (m_CaptureState != CaptureState.Capturing) { 
                LOG.W(TAG, "cancelTakingPicture() - Capture state is " + m_CaptureState); 
            } 
            else {
                onCancelCapture();
                isTakingPicture = true; 
            }
        } 
        return isTakingPicture; 
    } 

    /**
     * Flag bit 1 selects scope 2, and otherwise 0. The handle is cleared even when the manager is
     * missing, so later calls do nothing.
     */
    final void restoreResolutionProvider(int flags) { 
        if (m_ResolutionProviderHandle != null) { 
            ICaptureResolutionManager crm = this.getCameraThreadComponent(ICaptureResolutionManager.class); 
            if (crm != null) { 
                int scope = ((flags & 1) != 0 ? 2 : 0); 
                crm.restorePhotoResolutionProvider(m_ResolutionProviderHandle, scope);
                LOG.V(TAG, "restoreResolutionProvider() - Resolution provider restored");
            } 
            else { 
                LOG.E(TAG, "restoreResolutionProvider() - No ICaptureResolutionManager interface"); 
            } 

            m_ResolutionProviderHandle = null; 
        } 
    } 

    /**
     * Frees all four bitmaps held by the controller. combinCanvas still points at the freed grid
     * until frame 0 of the next sequence rebuilds it.
     */
    private void finalizeStitcher() { 
        LOG.V(TAG, "finalizeStitcher!"); 

        if (m_ThumbnailBitmap != null) { 
            m_ThumbnailBitmap.recycle(); 
            m_ThumbnailBitmap = null; 
        } 
        if (m_DecodeBitmap != null) { 
            m_DecodeBitmap.recycle(); 
            m_DecodeBitmap = null; 
        } 

        if (m_PostViewBitmap != null) { 
            m_PostViewBitmap.recycle(); 
            m_PostViewBitmap = null; 
        } 
        if (m_PostViewBitmap_decode != null) { 
            m_PostViewBitmap_decode.recycle(); 
            m_PostViewBitmap_decode = null; 
        } 
    } 

    /**
     * Returns -1 when the mode is inactive or no resolution is known. One single picture's size is
     * kept in reserve, and each booth photo needs 1× or 4× a single picture. For example, 3 MB per
     * picture with a multi-resolution provider needs 12 MB, so 100 MB free gives (100-3)/12 = 8.
     */
    @Override 
    public long estimateRemainingPhotoCount(IStorage storage, long freeSpace) { 
        long remainingPhotoCount = -1; 
        if (this.isPhotoBoothActive.getValue() == true) { 
            if (m_ResolutionManager != null) { 
                Resolution resolution = m_ResolutionManager.photoResolution.getValue(); 
                if (resolution != null) { 
                    long singlePictureSize = resolution.getEncodedPictureSize(PictureQuality.Super);
                    long requiredSize = ( m_ResolutionProvider.getNumofSupportedResolution() == 1? 1:4 ) * singlePictureSize;
                    LOG.V(TAG, "estimateRemainingPhotoCount - single need:"+requiredSize+", availabe num:"+(int)((freeSpace - singlePictureSize)/requiredSize));
                    remainingPhotoCount = ((int) ((freeSpace - singlePictureSize)/requiredSize));
                } 
                else { 
                    LOG.E(TAG, "estimateRemainingPhotoCount() - No photo resolution"); 
                } 
            } 
            else { 
                LOG.E(TAG, "estimateRemainingPhotoCount() - cannot find m_ResolutionManager"); 
            } 
        } 

        return remainingPhotoCount; 
    } 

    @Override 
    public long estimateRemainingRecordingSeconds(IStorage storage, long freeSpace) { 
        // Not recording video when photo booth mode 
        return -1; 
    } 

    /**
     * Save task for a stitched JPEG. It carries the EXIF handle from frame 0 and the pattern,
     * whose stitch size goes into the file's EXIF tags.
     */
    private static class SavePhotoBoothImageTask extends SaveImageTask { 
        private final int exifTaghandle; 
        private final UIRotation uiRotation; 
        private PhotoBoothPattern currentPattern;

        public SavePhotoBoothImageTask( 
                CameraThread cameraThread, 
                CaptureHandle handle,
                PhotoBoothPattern currentPattern,
                byte[] jpegData, 
                int exifHandle, 
                UIRotation outputRotation) { 
            super(cameraThread, handle, jpegData);
            this.exifTaghandle = exifHandle;
            this.uiRotation = outputRotation;
            this.currentPattern = currentPattern;
        } 

        /**
         * Records where the saved image was inserted, in the static field shared by all instances.
         */
        @Override 
        protected void onMediaStoreDataInserted(boolean usingDatabase, MediaInfo mediaInfo) { 
            PhotoBoothController2.m_LatestContentUri = mediaInfo.contentUri; 
        } 

        /**
         * Writes the JPEG bytes, then closes the EXIF session with pixel dimensions set to the
         * stitch size (for example 2000 and 1500). It returns false only when there is no data or
         * the write fails; an EXIF failure is logged and the save still succeeds.
         */
        @Override 
        protected boolean onSaveMediaToFile(Path filePath) { 
            byte[] jpegData = getJpegRawData(true); 
            if (jpegData == null) { 
                LOG.E(TAG, "No JPEG data"); 
                return false; 
            } 
            FileOutputStream stream = null; 

            try { 
                stream = new FileOutputStream(filePath.getFullPath()); 
                stream.write(jpegData); 
            } 
            catch (Throwable ex) { 
                LOG.E(TAG, "Cannot save PhotoBooth image", ex); 

                return false; 
            } 
            finally { 
                if (stream != null) { 
                    try { 
                        stream.close(); 
                    } 
                    catch (Throwable ex) { 
                        LOG.E(TAG, "Cannot close stream", ex); 
                    } 
                } 
            } 

            // Insert EXIF tags after writing image to file system. 
            try { 
                ImageLib imageLib = ImageLib.sInstance();
                imageLib.setExifTagInt(exifTaghandle, 0, ImageLib.EXIF_TAG_PIXEL_XDIMENSION, currentPattern.getStitchWidth());
                imageLib.setExifTagInt(exifTaghandle, 0, ImageLib.EXIF_TAG_PIXEL_YDIMENSION, currentPattern.getStitchHeight());
                imageLib.modifyExifDataEnd(exifTaghandle, filePath.getFullPath()); 
            } 
            catch (Exception ex) { 
                LOG.E(TAG, "Cannot insert EXIF tag", ex); 
            } 
 
            return true; 
        } 

    } 

    /**
     * Builds "x:y" centres joined by commas. For example, centres (100,-50) and (300,20) give
     * "100:-50,300:20". Null input leaves an empty string.
     */
    private void storeFacePositions(Camera.Face[] faces) {
        // clear previous face positions
        mFacesPositions = "";

        if (faces != null) {
            for (int i = 0; i < faces.length; i++) {

                // Face position (x, y)
                 if (i != 0) {
                     mFacesPositions += ",";
                 }

                 mFacesPositions += faces[i].rect.centerX() + ":" + faces[i].rect.centerY();
            }
        }
    }

    /**
     * Sends the stored positions as the "fb-face-pos" camera parameter and applies the parameters.
     * Nothing is sent when no positions are stored.
     */
    private void setMTKFacePositionToDriver() {
        if (mFacesPositions != null && !mFacesPositions.isEmpty()) {
            LOG.V(TAG, "setMTKFacePositionToDriver()" );
            CameraController cameraController = this.getCameraController();
            if (mFacesPositions != null && cameraController != null) {
                cameraController.setCameraParameter("fb-face-pos", mFacesPositions);
                cameraController.doSetCameraParameters();
            }
            LOG.V(TAG, "setMTKFacePositionToDriver() " + mFacesPositions );
         }
    }
}
