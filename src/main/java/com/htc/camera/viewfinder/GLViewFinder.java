/*
 * Shows the camera preview in one of two ways: the camera writes straight into a SurfaceView, or
 * each frame reaches an external OpenGL texture that is drawn on the GL context's default surface
 * and on any extra surfaces callers attach. Clients register renderers, GL and RenderScript
 * filters, bounds calculators, source rectangles, covers and rendering locks; each call returns a
 * CloseableHandle, and closing it undoes that registration. Work is spread over three threads: the
 * component's own thread (invokeAsync, sendMessage and handleMessage), the camera thread
 * (getCameraThread().invokeAsync) and the GL thread (m_OpenGLContext.runInGLThread). Camera frames
 * and postview images are copied into a shared buffer under m_PreviewBufferLock, and the GL thread
 * converts that buffer with RenderScript whenever RS filters or a review need it. The default
 * surface renderer then detects the first frame, picks a shader and draws renderers, preview and
 * cover in a fixed order.
 */
package com.htc.camera.viewfinder;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraPreviewState;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraStartMode;
import com.htc.camera.CameraThread;
import com.htc.camera.CloseableHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.HandleList;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.ScreenResolution;
import com.htc.camera.StopWatch;
import com.htc.camera.TakingPictureState;
import com.htc.camera.UIState;
import com.htc.camera.ViewUtil;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.component.CameraComponent;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.debug.Debugger;
import com.htc.camera.filter.FilterComponent;
import com.htc.camera.filter.RenderScriptFilter;
import com.htc.camera.filter.SimpleRenderScriptFilter;
import com.htc.camera.filter.Texture2DFilter;
import com.htc.camera.gl.DrawingContext;
import com.htc.camera.gl.DrawingTransaction;
import com.htc.camera.gl.ExternalOESTexture;
import com.htc.camera.gl.FrameBuffer;
import com.htc.camera.gl.IOpenGLContext;
import com.htc.camera.gl.Rectangle;
import com.htc.camera.gl.Texture2D;
import com.htc.camera.gl.TextureFragmentShader;
import com.htc.camera.gl.animation.Animation;
import com.htc.camera.gl.animation.AnimationCallback;
import com.htc.camera.gl.animation.FadeOutAnimation;
import com.htc.camera.imaging.ImageEventArgs;
import com.htc.camera.imaging.RawImageEventArgs;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.FileUtility;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.DrawCameraPreviewOverlayEventArgs;
import com.htc.camera.ui.ICameraPreviewOverlay;
import com.htc.camera.ui.IOpenGLViewfinder;
import com.htc.camera.ui.ISurfaceHolderViewfinder;
import com.htc.camera.ui.IViewfinder;
import com.htc.camera.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;

/**
 * m_PreviewRenderingMode records which of the two output paths is active. The volatile fields and
 * the two lock objects are the state shared between the UI, camera and GL threads; the other
 * fields are each used mostly from one of them.
 */
final class GLViewFinder extends CameraComponent implements FilterComponent, ICameraPreviewOverlay, IOpenGLViewfinder, ISurfaceHolderViewfinder {
    /**
     * Read once when the class loads. OPENGL keeps GL rendering at all times and never creates the
     * direct output view. OPENGL_EXCEPT_RECORDING uses GL except in Video mode. OPENGL_IF_NEEDED
     * falls back to DirectOutput in resetPreviewRenderingMode once no force handle or filter is
     * left. Any other value starts in DirectOutput.
     */
    private static final PreviewRenderingPolicy PREVIEW_RENDERING_POLICY = FeatureTable.current().getEnum(FeatureTable.CAMERA_PREVIEW_RENDERING_POLICY, PreviewRenderingPolicy.class, FeatureTable.DefaultValues.CAMERA_PREVIEW_RENDERING_POLICY);
    private static final float[] EMPTY_MVP_MATRIX = new float[16];
    private static final Size EMPTY_SIZE = new Size();
    private static final Rect EMPTY_RECT = new Rect();
    /**
     * Both begin-change runnables raise m_PreviewSrcChangingCounter on the UI thread; only the
     * animated one reports PROPERTY_IS_RATIO_CHANGING.
     */
    private final Runnable m_BeginChangePreviewSrcRectNoAniRunnable;
    private final Runnable m_BeginChangePreviewSrcRectRunnable;
    /**
     * Drawn in insertion order onto the overlay view's canvas by onDrawPreviewFilter; kept here
     * rather than in the base class so the handlers can be given the canvas.
     */
    private final LinkedList<EventHandler<DrawCameraPreviewOverlayEventArgs>> m_DrawPreviewOverlayHandlers;
    /**
     * The first handle switches rendering to OpenGL; when the list becomes empty again,
     * resetPreviewRenderingMode decides the mode.
     */
    private final ArrayList<Handle> m_Force3DPreviewRenderingHandles;
    /**
     * Guards the frame counter that checkFps reads and resets.
     */
    private final Object m_GLFpsSyncRoot;
    boolean m_IsEglContextCreated;
    boolean m_IsGLRenderingEnabled;
    /**
     * Set from the camera type whenever the shared buffer is filled; it flips the RenderScript
     * output horizontally for front-camera frames.
     */
    private volatile boolean m_IsMirroredPreview;
    boolean m_IsPreviewGLResourcesCreated;
    /**
     * True only while onRenderDefaultSurface runs. Source rectangle changes that arrive on the GL
     * thread during a frame are queued instead of applied at once, so the handle stack does not
     * change in the middle of rendering.
     */
    private boolean m_IsRenderingDefaultSurface;
    final Runnable m_OnCameraTypeChangedRunnable;
    /**
     * Drives the black cover that the overlay draws: Waiting draws it opaque, FadingOut fades it,
     * None draws nothing.
     */
    private volatile AnimationState m_PreviewCoverAnimationState;
    /**
     * The cover stays while this list is non-empty: the first handle shows it and removing the
     * last hides it.
     */
    final ArrayList<PreviewCoverHandle> m_PreviewCoverHandles;
    /**
     * Volatile because the camera thread (onPreviewCallback) and the GL thread
     * (onRenderDefaultSurface) read it while the UI thread switches it.
     */
    volatile PreviewRenderingMode m_PreviewRenderingMode;
    /**
     * Normalized rectangle (0 to 1, top-down) of the image area currently shown. The convert
     * methods use it, and it is forced to the full image in DirectOutput.
     */
    private RectF m_PreviewSourceRect;
    final Runnable m_RecreateSurfacesRunnable;

    enum AnimationState { None, Waiting, FadingIn, FadingOut }
    enum PreviewRenderingMode { DirectOutput, OpenGL }

    /**
     * Posted to the camera thread when a capture mode change starts; the guard makes repeated
     * start events before the stop produce one first-frame wait.
     */
    final Runnable m_CaptureModeChangeStartRunnable;
    private final Runnable m_CaptureModeChangeStopRunnable;
    private final Runnable m_ClearPreviewCallbackRunnable;
    /**
     * Any frame reaching this one-shot callback proves that frames flow, and that is what allows
     * postview handover.
     */
    final CameraThread.PreviewFrameListener m_OneShotPreviewCallback;
    final com.htc.camera.event.EventHandler<RawImageEventArgs> m_PreviewFrameReceivedHandler;
    private final Runnable m_RestartPreviewFor2DPreviewRunnable;
    private final Runnable m_RestartPreviewFor3DPreviewRunnable;
    private final Runnable m_ResumePostviewRenderingRunnable;
    private final Runnable m_SetupPreviewCallbackRunnable;
    final Runnable m_StartReceivingPostviewRunnable;
    private final Runnable m_StopReceivingPostviewRunnable;
    /**
     * True only after the camera thread has handed over its postview flag; onPostviewReceived
     * drops data while it is false.
     */
    boolean m_CanReceivePostview;
    /**
     * UI-thread flag set between the capture-mode-changing event and message 10070. While it is
     * set, camera mode and camera type changes do not restart the first-frame wait.
     */
    boolean m_IsChangingCaptureMode;
    /**
     * Camera-thread copy of the capture-mode change state; onCameraThreadPreviewStopped restarts
     * the first-frame wait while it is set.
     */
    boolean m_IsChangingCaptureModeInCameraThread;
    boolean m_IsDirectOutputSurfaceAvailable;
    /**
     * Both first-frame flags are cleared by m_WaitingForFirstPreviewFrameRunnable; the YUV one is
     * set only after a RenderScript conversion of a camera frame.
     */
    boolean m_IsFirstPreviewFrameReceived;
    boolean m_IsFirstYuvPreviewFrameReceived;
    /**
     * Set on the camera thread by the one-shot callback. The setting survives
     * m_ClearPreviewCallbackRunnable, so a postview that follows a stop can still be accepted.
     */
    boolean m_IsPreviewCallbackReady;
    /**
     * Written under m_PreviewBufferLock in onPostviewReceived. Once it is true, camera frames are
     * converted only while the first-frame wait is on, so a shown postview is not overwritten.
     */
    volatile boolean m_IsPostviewReceived;
    /**
     * GL-thread flag that is true while a postview is shown through the RenderScript output
     * texture; selectPreviewShader and the filter pass both read it.
     */
    boolean m_IsReviewing;
    /**
     * True from a mode switch until onFirstPreviewFrameReceived or deactivation; while it is set,
     * the direct-output branch of onRenderDefaultSurface still refreshes the GL texture.
     */
    volatile boolean m_IsSwitchingPreviewSurface;
    /**
     * Texture timestamp seen at the last render. Zero means no frame has been seen since the last
     * reset, so first-frame detection needs one more render.
     */
    long m_LastPreviewFrameTime;
    /**
     * UI-thread renderer count. While it is positive, the default surface keeps rendering even in
     * DirectOutput.
     */
    int m_PreviewRendererCount;
    /**
     * Pending source-rectangle changes. It rises in the begin-change runnables and falls in
     * onPreviewSourceRectChanged when that change was animated.
     */
    int m_PreviewSrcChangingCounter;
    /**
     * Together with m_ReqRenderingDefaultSurfaceHandle, held while the default surface renderer is
     * active; stopRenderingDefaultSurface closes both.
     */
    private CloseableHandle m_DefaultSurfaceRendererHandle;
    private SurfaceView m_DirectOutputSurfaceView;
    /**
     * The three shaders sample, in turn, the camera texture, the last GL filter output and the
     * RenderScript output texture; selectPreviewShader gives one of them to m_PreviewRectangle.
     */
    private TextureFragmentShader m_DirectPreviewShader;
    private TextureFragmentShader m_TexturePreviewShader;
    /**
     * Horizontal and vertical flips of the RenderScript output; selectPreviewShader XORs them with
     * the GL filter flips.
     */
    private boolean m_FlipRSFilterTextureX;
    private boolean m_FlipRSFilterTextureY;
    private CloseableHandle m_ReqRenderingDefaultSurfaceHandle;
    /**
     * RenderScript objects are created lazily in yuvPreviewFrameToTexture and dropped in
     * onEglContextDestroyed.
     */
    private Type.Builder m_RgbaTypeBuilder;
    private ScriptIntrinsicYuvToRGB m_YuvPreviewConversionScript;
    private Type.Builder m_YuvTypeBuilder;
    private final Runnable m_ClearPreviewGLResRunnable;
    private final Runnable m_CreatePreviewGLResRunnable;
    /**
     * Extra output surfaces from addPreviewSurface. Only the GL thread changes them, and they are
     * drawn after the default surface on every frame.
     */
    final HandleList<RenderingSurfaceHandle> m_AttachedSurfaceHandles;
    /**
     * Stands for the GL context's own surface. It has no Surface object; its size and matrix are
     * refreshed in onEglContextCreated.
     */
    final RenderingSurfaceHandle m_DefaultRenderingSurfaceHandle;
    private final IOpenGLContext.GLRenderListener m_DefaultSurfaceRenderer;
    /**
     * While this list is non-empty, renderPreview leaves out the camera image but still runs the
     * renderers.
     */
    private final HandleList<CloseableHandle> m_DisablePreviewRenderingHandles;
    private final HandleList<GLPreviewFilterHandle> m_GLPreviewFilterHandles;
    private final Size m_PostviewBufferSize;
    /**
     * The source rectangle with y flipped for texture space; the start value (0,1,1,0) equals the
     * full image.
     */
    private final RectF m_PreviewBrushSourceRect;
    final AnimationCallback m_PreviewCoverAnimationCallback;
    private final HandleList<PreviewRendererHandle> m_PreviewRendererHandles;
    /**
     * One instance reused by createPreviewRenderingParams; each call overwrites its contents.
     */
    private final IOpenGLViewfinder.PreviewRenderingParams m_PreviewRenderingParams;
    /**
     * A stack: the last handle is the active source rectangle, and removing it brings back the one
     * before.
     */
    private final HandleList<PreviewSourceRectHandle> m_PreviewSourceRectHandles;
    private final Runnable m_RestartReviewInGLThreadRunnable;
    /**
     * RGBA filters run after YUV-to-RGB conversion; m_YuvPreviewFilterHandles holds filters that
     * run on the raw YUV bytes before it.
     */
    private final HandleList<RSPreviewFilterHandle> m_RgbaPreviewFilterHandles;
    private final Runnable m_StartReviewInGLThreadRunnable;
    private final Runnable m_StopReviewInGLThreadRunnable;
    /**
     * Runs on the GL thread and puts every first-frame flag back into its waiting state.
     */
    final Runnable m_WaitingForFirstPreviewFrameRunnable;
    private final Runnable m_YuvPreviewFrameToTextureRunnable;
    private final HandleList<RSPreviewFilterHandle> m_YuvPreviewFilterHandles;
    private final Runnable m_FadeOutGLPreviewCoverRunnable;
    private boolean m_FlipGLFilterTextureX;
    private boolean m_FlipGLFilterTextureY;
    private boolean m_IsPreviewRenderingEnabled;
    private Handle m_Enable3DPreviewHandle;
    IOpenGLContext m_OpenGLContext;
    /**
     * checkFps divides this counter by the seconds elapsed and resets it.
     */
    private volatile int m_NumberOfReceivedPreviewFrames;
    private byte[] m_PostviewBuffer;
    private long m_PreviousFpsCheckTime;
    Animation m_PreviewCoverAnimation;
    private StopWatch m_PreviewCoverAnimationTimer;
    CloseableHandle m_PreviewCoverFadeOutFpsHandle;
    /**
     * Cover handle held during a mode change; onFirstPreviewFrameReceived closes it.
     */
    CloseableHandle m_PreviewCoverForModeChangeHandle;
    Rectangle m_PreviewCoverRectangle;
    /**
     * The overlay view above the preview. Its onDraw calls onDrawPreviewFilter, and it is inflated
     * at most once.
     */
    private View m_PreviewFilter;
    private Rectangle m_PreviewFilterTextureRectangle;
    /**
     * Decremented in onPreviewFilterRemoved; at zero or below, the rendering mode is re-evaluated.
     */
    private int m_PreviewFilterCount;
    /**
     * Sized to m_PreviewSizeInGLThread. The camera image is drawn into it to become the first GL
     * filter's input.
     */
    private FrameBuffer m_PreviewGLFrameBuffer;
    /**
     * Volatile: read by the camera thread to decide whether a frame still needs conversion, and
     * written by the GL thread when the first frame appears.
     */
    volatile boolean m_IsWaitingForFirstPreviewFrame;
    private final Runnable m_OnPreviewRendererRemovedRunnable;
    /**
     * Guarded by its own monitor because calculatePreviewBounds runs on both the UI and GL
     * threads; the newest calculator is asked first.
     */
    private final ArrayList<PreviewBoundsCalculatorHandle> m_PreviewBoundsCalcHandles;
    private Rectangle m_PreviewRectangle;
    /**
     * An external texture whose Surface receives the RenderScript output through ioSend.
     */
    private ExternalOESTexture m_RSPreviewOutputTexture;
    private TextureFragmentShader m_RSPreviewShader;
    private RenderScript m_RenderScript;
    /**
     * The UI-thread value of PROPERTY_PREVIEW_TEXTURE, read by getProperty and written by
     * setReadOnlyProperty.
     */
    ExternalOESTexture m_PreviewTextureInUIThread;
    private final Runnable m_ShowGLPreviewCoverRunnable;
    private final Runnable m_UpdateViewfinderBoundsRunnable;
    /**
     * Camera preview size copied onto the GL thread by updateViewfinderBounds; 0 x 0 while
     * unknown. It sizes the GL filter frame buffer.
     */
    final Size m_PreviewSizeInGLThread;
    /**
     * Heads of the RenderScript chains: the YUV one is filled from the shared buffer, and the RGBA
     * one receives the conversion output.
     */
    private Allocation m_FirstRgbaPreviewFilterAllocation;
    private Allocation m_FirstYuvPreviewFilterAllocation;
    /**
     * The latest YUV 4:2:0 frame (width*height*3/2 bytes, read as NV21) or a copy of the postview,
     * always accessed under m_PreviewBufferLock.
     */
    volatile byte[] m_PreviewBuffer;

    /**
     * Renders still to wait after detection before message 10020 reaches
     * onFirstPreviewFrameReceived; set to 2 when the cover animation ends and to 0 on reset.
     */
    private int m_PreviewFrameDropCount = 0;

    final Object m_PreviewBufferLock = new Object();
    final Size m_PreviewBufferSize = new Size();
    ExternalOESTexture m_PreviewTexture;
    final Object m_PreviewResourcesLock = new Object();

    /**
     * Every runnable and listener is created once as a field, so the same instance can be posted,
     * removed or registered again; initialize() runs last, once they all exist.
     */
    GLViewFinder(HTCCamera activity) {
        super("Viewfinder (OpenGL)", true, activity);

        m_BeginChangePreviewSrcRectRunnable = new Runnable() {
            @Override
            public void run() {
                // Post-increment: the property fires only when the counter goes from 0 to 1, so
                // nested changes report one start.
                if(m_PreviewSrcChangingCounter ++ == 0) {
                    notifyPropertyChanged(PROPERTY_IS_RATIO_CHANGING, false, true);
                }
                LOG.V(TAG, "BeginChangePreviewSrcRectangle() - Counter : " + m_PreviewSrcChangingCounter);
            }
        };
        m_BeginChangePreviewSrcRectNoAniRunnable = new Runnable() {
            @Override
            public void run() {
                // Counts the change too but raises no property.
                m_PreviewSrcChangingCounter ++;
                LOG.V(TAG, "BeginChangePreviewSrcRectangle(No animation) - Counter : " + m_PreviewSrcChangingCounter);
            }
        };
        m_DrawPreviewOverlayHandlers = new LinkedList<EventHandler<DrawCameraPreviewOverlayEventArgs>>();
        m_Force3DPreviewRenderingHandles = new ArrayList<Handle>();
        m_GLFpsSyncRoot = new Object();
        m_IsGLRenderingEnabled = true;
        m_OnCameraTypeChangedRunnable = new Runnable() {
            @Override
            public void run() {
                onCameraTypeChanged();
            }
        };
        m_PreviewCoverAnimationState = AnimationState.None;
        m_PreviewCoverHandles = new ArrayList<PreviewCoverHandle>();
        m_PreviewRenderingMode = PreviewRenderingMode.OpenGL;
        m_PreviewSourceRect = new RectF(0, 0, 1, 1);
        m_RecreateSurfacesRunnable = new Runnable() {
            @Override
            public void run() {
                recreateSurfaces();
            }
        };
        m_CaptureModeChangeStartRunnable = new Runnable() {
            @Override
            public void run() {
                if(!m_IsChangingCaptureModeInCameraThread) {
                    m_IsChangingCaptureModeInCameraThread = true;
                    startWaitingForFirstPreviewFrame();
                }
            }
        };
        m_CaptureModeChangeStopRunnable = new Runnable() {
            @Override
            public void run() {
                // Callbacks are registered again only if a frame already came; otherwise the
                // first-frame trigger registers them when it fires.
                if(m_IsChangingCaptureModeInCameraThread) {
                    m_IsChangingCaptureModeInCameraThread = false;

                    CameraThread cameraThread = getCameraThread();
                    if(m_IsFirstPreviewFrameReceived) {
                        getCameraActivity().resetScreenSaveTimer();
                        m_SetupPreviewCallbackRunnable.run();
                    }
                }
            }
        };
        m_ClearPreviewCallbackRunnable = new Runnable() {
            @Override
            public void run() {
                CameraThread cameraThread = getCameraThread();
                // Only the callbacks are removed; the ready flag keeps its value.
                cameraThread.unregisterOneShotPreviewCallback(m_OneShotPreviewCallback);
                cameraThread.previewFrameRetrievedEvent.removeHandler(m_PreviewFrameReceivedHandler);
                // m_IsPreviewCallbackReady stays: a photo capture stops the preview (and runs this)
                // before TakingPicture starts receiving the postview, which checks it.
            }
        };
        m_OneShotPreviewCallback = new CameraThread.PreviewFrameListener() {
            @Override
            public void onPreviewFrameReceived(CameraThread thread, Handle handle, byte[] frameData) {
                m_IsPreviewCallbackReady = true;
            }
        };
        m_PreviewFrameReceivedHandler = new com.htc.camera.event.EventHandler<RawImageEventArgs>() {
            @Override
            public void onEventReceived(com.htc.camera.event.Event<RawImageEventArgs> event, Object owner, RawImageEventArgs e) {
                // Runs on whatever thread raises previewFrameRetrievedEvent and hands the raw
                // bytes to onPreviewCallback.
                onPreviewCallback(e.rawImage, e.width, e.height);
            }
        };
        m_RestartPreviewFor2DPreviewRunnable = new Runnable() {
            @Override
            public void run() {
                LOG.W(TAG, "RestartPreviewFor2DPreview() [start]");
                CameraThread cameraThread = getCameraThread();
                // Preview is stopped, and started again only when the SurfaceView's surface
                // exists; otherwise it stays stopped after this runnable.
                cameraThread.stopPreview(true);
                getCameraActivity().resetScreenSaveTimer();
                if (m_IsDirectOutputSurfaceAvailable) {
                    cameraThread.startPreview();
                } else {
                    LOG.W(TAG, "RestartPreviewFor2DPreview() - Direct output surface is not available yet");
                }
                LOG.W(TAG, "RestartPreviewFor2DPreview() [end]");
            }
        };
        m_RestartPreviewFor3DPreviewRunnable = new Runnable() {
            @Override
            public void run() {
                LOG.W(TAG, "RestartPreviewFor3DPreview() [start]");
                CameraThread cameraThread = getCameraThread();
                // The GL variant restarts unconditionally, because GL output needs no SurfaceView.
                cameraThread.stopPreview(true);
                getCameraActivity().resetScreenSaveTimer();
                cameraThread.startPreview();
                LOG.W(TAG, "RestartPreviewFor3DPreview() [end]");
            }
        };
        m_ResumePostviewRenderingRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the camera thread (posted from onPreviewGLResourcesCreated) and passes
                // the review start on to the GL thread.
                m_OpenGLContext.runInGLThread(m_StartReviewInGLThreadRunnable, 0);
            }
        };
        m_SetupPreviewCallbackRunnable = new Runnable() {
            @Override
            public void run() {
                CameraThread cameraThread = getCameraThread();
                // The one-shot callback is registered only while preview runs; the frame event
                // handler is attached in both cases.
                if(cameraThread.isPreviewStarted.getValue()) {
                    cameraThread.registerOneShotPreviewCallback(m_OneShotPreviewCallback);
                }
                // Setup runs when the camera thread runs and again at the first frame, with no
                // clear between: removing first keeps one registration.
                cameraThread.previewFrameRetrievedEvent.removeHandler(m_PreviewFrameReceivedHandler);
                cameraThread.previewFrameRetrievedEvent.addHandler(m_PreviewFrameReceivedHandler);
            }
        };
        m_StartReceivingPostviewRunnable = new Runnable() {
            @Override
            public void run() {
                // Hands the postview flag from the camera thread to this component so that only
                // one side takes the postview; m_StopReceivingPostviewRunnable gives it back.
                if (m_IsPreviewCallbackReady) {
                    CameraThread cameraThread = getCameraThread();
                    if (cameraThread.canReceivePostview) {
                        cameraThread.canReceivePostview = false;
                        m_CanReceivePostview = true;
                    } else {
                        LOG.V(TAG, "StartReceivingPostview() - Cannot change flag");
                    }
                } else {
                    LOG.W(TAG, "StartReceivingPostview() - Preview callback is not ready");
                }
            }
        };
        m_StopReceivingPostviewRunnable = new Runnable() {
            @Override
            public void run() {
                CameraThread cameraThread = getCameraThread();
                cameraThread.canReceivePostview = true;
                m_CanReceivePostview = false;
            }
        };
        m_AttachedSurfaceHandles = new HandleList<RenderingSurfaceHandle>();
        m_ClearPreviewGLResRunnable = new Runnable() {
            @Override
            public void run() {
                clearPreviewGLResources(true);
            }
        };
        m_CreatePreviewGLResRunnable = new Runnable() {
            @Override
            public void run() {
                createPreviewGLResources(false);
            }
        };
        // Uses the screen rotation and a null Surface; it is never in m_AttachedSurfaceHandles, so
        // the attached-surface loop never touches it.
        m_DefaultRenderingSurfaceHandle = new RenderingSurfaceHandle(null, UIRotation.SCREEN_ROTATION);
        // The GL context calls these on the GL thread; each callback forwards to a method of this
        // class.
        m_DefaultSurfaceRenderer = new IOpenGLContext.GLRenderListener() {
            @Override
            public void onDeinitialize(IOpenGLContext.RenderingParams params) {
                onDeinitializeDefaultSurfaceRenderer(params);
            }

            @Override
            public void onEglContextCreated(IOpenGLContext.RenderingParams params) {
                GLViewFinder.this.onEglContextCreated(params);
            }

            @Override
            public void onEglContextDestroyed(IOpenGLContext.RenderingParams params) {
                GLViewFinder.this.onEglContextDestroyed();
            }

            @Override
            public void onInitialize(IOpenGLContext.RenderingParams params) {
                onInitializeDefaultSurfaceRenderer(params);
            }

            @Override
            public void onRender(IOpenGLContext.RenderingParams params) {
                onRenderDefaultSurface(params);
            }
        };
        m_DisablePreviewRenderingHandles = new HandleList<CloseableHandle>();
        m_GLPreviewFilterHandles = new HandleList<GLPreviewFilterHandle>();
        m_IsPreviewRenderingEnabled = true;
        m_PostviewBufferSize = new Size();
        // Y-flipped form of the full rectangle (0,0,1,1), matching what setPreviewBrushSourceRect
        // would store.
        m_PreviewBrushSourceRect = new RectF(0, 1, 1, 0);
        m_PreviewCoverAnimationCallback = new AnimationCallback() {
            @Override
            public void onStarted(Animation animation) {
                m_OpenGLContext.requestRendering();
            }

            @Override
            public void onCompleted(Animation animation) {
                onCancelled(animation);
            }

            @Override
            public void onCancelled(Animation animation) {
                // After the fade, first-frame detection starts again and two more renders are
                // skipped. Trace: the next new timestamp ends the wait but posts nothing (count
                // 2); the following render lowers it to 1; the one after lowers it to 0 and posts
                // message 10020.
                m_IsWaitingForFirstPreviewFrame = true;
                m_LastPreviewFrameTime = 0;
                m_PreviewFrameDropCount = 2;
                // Animations report on the GL thread; the overlay belongs to the UI thread.
                invokeAsync(new Runnable() {
                    @Override
                    public void run() {
                        m_PreviewCoverAnimationState = AnimationState.None;
                        invalidateOverlay();
                    }
                });
            }
        };
        m_PreviewRendererHandles = new HandleList<PreviewRendererHandle>();
        m_PreviewRenderingParams = new IOpenGLViewfinder.PreviewRenderingParams();
        m_PreviewSizeInGLThread = new Size();
        m_PreviewSourceRectHandles = new HandleList<PreviewSourceRectHandle>();
        m_RestartReviewInGLThreadRunnable = new Runnable() {
            @Override
            public void run() {
                // Stopping first clears m_IsReviewing, so startReviewInGLThread does not return
                // early and shows the new postview.
                stopReviewInGLThread();
                startReviewInGLThread();
            }
        };
        m_RgbaPreviewFilterHandles = new HandleList<RSPreviewFilterHandle>();
        m_StartReviewInGLThreadRunnable = new Runnable() {
            @Override
            public void run() {
                startReviewInGLThread();
            }
        };
        m_StopReviewInGLThreadRunnable = new Runnable() {
            @Override
            public void run() {
                stopReviewInGLThread();
            }
        };
        m_WaitingForFirstPreviewFrameRunnable = new Runnable() {
            @Override
            public void run() {
                LOG.V(TAG, "WaitingForFirstPreviewFrame()");
                // Resets every first-frame flag and reselects the shader, so the direct camera
                // shader is not used before a frame is confirmed.
                m_IsFirstPreviewFrameReceived = false;
                m_IsFirstYuvPreviewFrameReceived = false;
                m_IsReviewing = false;
                m_IsWaitingForFirstPreviewFrame = true;
                m_LastPreviewFrameTime = 0;
                m_PreviewFrameDropCount = 0;
                selectPreviewShader();
            }
        };
        m_YuvPreviewFrameToTextureRunnable = new Runnable() {
            @Override
            public void run() {
                // Same test as in onPreviewCallback, checked again on the GL thread because a
                // postview may have arrived since the task was posted.
                if(!m_IsPostviewReceived || m_IsWaitingForFirstPreviewFrame) {
                    yuvPreviewFrameToTexture(true, false);
                    m_IsFirstYuvPreviewFrameReceived = true;
                }
            }
        };
        m_YuvPreviewFilterHandles = new HandleList<RSPreviewFilterHandle>();
        m_IsWaitingForFirstPreviewFrame = true;
        m_OnPreviewRendererRemovedRunnable = new Runnable() {
            @Override
            public void run() {
                // Handled on the UI thread: when the last renderer goes, message 10035 lets
                // handleMessage stop the default surface, but only in DirectOutput.
                m_PreviewRendererCount --;
                if(m_PreviewRendererCount <= 0) {
                    sendMessage(GLViewFinder.this, 10035, true);
                }
            }
        };
        m_PreviewBoundsCalcHandles = new ArrayList<PreviewBoundsCalculatorHandle>();
        m_UpdateViewfinderBoundsRunnable = new Runnable() {
            @Override
            public void run() {
                updateViewfinderBounds(null);
            }
        };

        m_FadeOutGLPreviewCoverRunnable = new Runnable() {
            @Override
            public void run() {
                // Starts an opaque black cover, and FadeOutAnimation fades it; the callback resets
                // the cover state when it completes or is cancelled.
                m_PreviewCoverRectangle.setColor(0xFF000000);
                m_PreviewCoverAnimation = new FadeOutAnimation(m_PreviewCoverRectangle);
                m_PreviewCoverAnimation.setCallback(m_PreviewCoverAnimationCallback);

                // Starting is queued as a rendering event so the animation begins with a frame,
                // and requestRendering makes sure that frame comes.
                queueRenderingEvent(new Runnable() {
                    @Override
                    public void run() {
                        m_PreviewCoverAnimation.start();
                    }
                });
                m_OpenGLContext.requestRendering();
            }
        };

        m_ShowGLPreviewCoverRunnable = new Runnable() {
            @Override
            public void run() {
                // A rectangle with no fragment shader is drawn with its solid color. renderPreview
                // draws it on the default surface only while m_PreviewCoverAnimation is also set.
                if (m_PreviewCoverRectangle == null) {
                    m_PreviewCoverRectangle = new Rectangle();
                }
                m_PreviewCoverRectangle.setFragmentShader(null);
                m_PreviewCoverRectangle.setColor(0xFF000000);

                m_OpenGLContext.requestRendering();
            }
        };

        // Log changes of these two properties.
        enablePropertyLogs(PROPERTY_IS_PREVIEW_RESOURCE_READY, 1);
        enablePropertyLogs(PROPERTY_PREVIEW_TEXTURE, 1);
        initialize();
    }

    @Override
    public <TEventArgs extends EventArgs> void addEventHandler(EventKey<TEventArgs> eventKey, EventHandler<? super TEventArgs> handler) {
        // Overlay handlers bypass the base event table and need the component's thread; adding one
        // redraws the overlay at once.
        if(eventKey == EVENT_DRAW_OVERLAY) {
            threadAccessCheck();
            if(handler == null) {
                throw new IllegalArgumentException("No event handler.");
            }
            m_DrawPreviewOverlayHandlers.addLast((EventHandler<DrawCameraPreviewOverlayEventArgs>)handler);
            invalidateOverlay();
            return;
        }
        super.addEventHandler(eventKey, handler);
    }

    /**
     * Returns null when the component is not running or no calculator is given; otherwise the
     * bounds are recomputed at once with the new calculator.
     */
    @Override
    public CloseableHandle addPreviewBoundsCalculator(PreviewBoundsCalculator calculator, int flags) {
        threadAccessCheck();
        if(!isRunning()) {
            LOG.W(TAG, "addPreviewBoundsCalculator() - Component is not running");
            return null;
        }
        if(calculator == null) {
            LOG.E(TAG, "addPreviewBoundsCalculator() - No calculator");
            return null;
        }
        PreviewBoundsCalculatorHandle calculatorHandle = new PreviewBoundsCalculatorHandle(calculator);
        LOG.V(TAG, "addPreviewBoundsCalculator() - Create handle : ", calculatorHandle);
        synchronized(m_PreviewBoundsCalcHandles) {
            m_PreviewBoundsCalcHandles.add(calculatorHandle);
        }
        updateViewfinderBounds(null);
        return calculatorHandle;
    }

    /**
     * The handle is inserted on the GL thread. The count rises on the caller's thread only once
     * that post succeeded, and the default surface is kept rendering so renderers draw even in
     * DirectOutput.
     */
    @Override
    public CloseableHandle addPreviewRenderer(final PreviewRenderer renderer, int priority, int flags) {
        threadAccessCheck();
        if(renderer == null) {
            LOG.E(TAG, "addPreviewRenderer() - No renderer");
            return null;
        }
        final PreviewRendererHandle handle = new PreviewRendererHandle(renderer, priority);
        LOG.V(TAG, "addPreviewRenderer() - Handle : ", handle);
        if(!m_OpenGLContext.runInGLThread(new Runnable() {    // addPreviewRenderer
            @Override
            public void run() {
                addPreviewRendererInternal(handle);
            }

        }, 0)) {
            LOG.E(TAG, "addPreviewRenderer() - Fail to perform cross-thread operation");
            return null;
        }
        m_PreviewRendererCount ++;
        startRenderingDefaultSurface();
        return handle;
    }

    /**
     * Keeps the list sorted by ascending priority, with equal priorities in arrival order: it
     * walks to the first strictly higher priority, steps back and inserts there. Example:
     * [0,2,2,5] plus a 2 gives [0,2,2,2,5]; a 7 finds no higher entry and is appended.
     */
    final void addPreviewRendererInternal(PreviewRendererHandle handle) {
        LOG.V(TAG, "addPreviewRendererInternal() - Handle : ", handle, ", priority : ", handle.priority);
        ListIterator<PreviewRendererHandle> iter = m_PreviewRendererHandles.listIterator();
        while(iter.hasNext()) {
            PreviewRendererHandle next = iter.next();
            if(next.priority > handle.priority) {
                iter.previous();
                iter.add(handle);
                return;
            }
        }
        m_PreviewRendererHandles.add(handle);
    }

    /**
     * Registers an extra output surface with Landscape rotation and the given image size; its EGL
     * surface is created on the first render that reaches it. Throws on a null surface and returns
     * null when not running or the post fails.
     */
    @Override
    public CloseableHandle addPreviewSurface(Surface surface, int imageWidth, int imageHeight, int flags) {
        if (surface == null) {
            Debugger.printArgumentNullLog("surface");
            throw new IllegalArgumentException();
        }
        if(!isRunning()) {
            LOG.E(TAG, "attachRenderingSurface() - Component is not running");
            return null;
        }
        if(m_PreviewRenderingMode == PreviewRenderingMode.DirectOutput) {
            LOG.W(TAG, "attachRenderingSurface() - Current preview rendering mode is direct output");
        }

        final RenderingSurfaceHandle handle = new RenderingSurfaceHandle(surface, UIRotation.Landscape);
        handle.surfaceSize.width = imageWidth;
        handle.surfaceSize.height = imageHeight;
        LOG.V(TAG, "attachRenderingSurface() - Create handle : ", handle);

        // flag 4: wait until the GL thread has attached the surface
        if((flags & 4) != 0 && !m_OpenGLContext.isGLThread()) {
            final Object waitObject = new Object();
            synchronized(waitObject) {
                if (!m_OpenGLContext.runInGLThread(new Runnable() {        // attachRenderingSurface
                    @Override
                    public void run() {
                        attachRenderingSurfaceInternal(handle);

                        synchronized (waitObject) {
                            waitObject.notifyAll();
                        }
                    }

                }, 0)) {
                    LOG.E(TAG, "attachRenderingSurface() - Fail to perform cross-thread operation");
                    return null;
                }
                try {
                    LOG.W(TAG, "attachRenderingSurface() - Waiting for GL thread [start]");
                    waitObject.wait();
                    LOG.W(TAG, "attachRenderingSurface() - Waiting for GL thread [end]");
                } catch(InterruptedException e) {
                    LOG.E(TAG, "attachRenderingSurface() - Interrupted", e);
                }
            }
        } else if(!m_OpenGLContext.runInGLThread(new Runnable() {    // attachRenderingSurface
            @Override
            public void run() {
                attachRenderingSurfaceInternal(handle);
            }

        }, 0)) {
            LOG.E(TAG, "attachRenderingSurface() - Fail to perform cross-thread operation");
            return null;
        }
        return handle;
    }

    /**
     * Runs each GL filter in list order, initializing it lazily, from the input texture to the
     * output texture prepared in preparePreviewFilterTextures. The viewport is then restored to
     * the default surface because filters draw at their own sizes.
     */
    private void applyGLPreviewFilters() {
        for(GLPreviewFilterHandle handle : m_GLPreviewFilterHandles) {
            if(!handle.isInitialized) {
                handle.filter.initialize();
                handle.isInitialized = true;
            }
            handle.filter.apply(handle.inputTexture, handle.inputSize, handle.outputTexture, handle.outputSize);
        }

        GLES20.glViewport(0, 0, m_DefaultRenderingSurfaceHandle.surfaceSize.width, m_DefaultRenderingSurfaceHandle.surfaceSize.height);
    }

    /**
     * Returns the allocation bound to the output texture's Surface: the first RGBA allocation when
     * there is no filter, otherwise the last filter's output.
     */
    private Allocation applyRgbaPreviewFilters() {
        final Allocation lastOutputAllocation;
        if(m_RgbaPreviewFilterHandles.isEmpty()) {
            lastOutputAllocation = m_FirstRgbaPreviewFilterAllocation;
        } else {
            for(RSPreviewFilterHandle handle : m_RgbaPreviewFilterHandles) {
                if(!handle.isInitialized) {
                    handle.filter.initialize(m_RenderScript);
                    handle.isInitialized = true;
                }
                handle.filter.apply(m_RenderScript, handle.input, handle.inputSize, handle.output, handle.outputSize);
            }
            lastOutputAllocation = m_RgbaPreviewFilterHandles.getLast().output;
        }
        return lastOutputAllocation;
    }

    /**
     * Like the RGBA chain, but it also reports the final size through allocatedSize, so the RGBA
     * allocations get the size the YUV filters produced.
     */
    private Allocation applyYuvPreviewFilters(Size allocatedSize) {
        final Allocation lastOutputAllocation;
        if(m_YuvPreviewFilterHandles.isEmpty()) {
            lastOutputAllocation = m_FirstYuvPreviewFilterAllocation;
        } else {
            for(RSPreviewFilterHandle handle : m_YuvPreviewFilterHandles) {
                if(!handle.isInitialized) {
                    handle.filter.initialize(m_RenderScript);
                    handle.isInitialized = true;
                }
                handle.filter.apply(m_RenderScript, handle.input, handle.inputSize, handle.output, handle.outputSize);
            }
            RSPreviewFilterHandle lastHandle = m_YuvPreviewFilterHandles.getLast();
            allocatedSize.width = lastHandle.outputSize.width;
            allocatedSize.height = lastHandle.outputSize.height;
            lastOutputAllocation = lastHandle.output;
        }
        return lastOutputAllocation;
    }

    /**
     * Runs on the GL thread. Bounds and matrix are computed from the surface's own size and
     * rotation before the handle joins the render list.
     */
    final void attachRenderingSurfaceInternal(RenderingSurfaceHandle handle) {
        LOG.V(TAG, "attachRenderingSurfaceInternal() - Handle : ", handle, ", size : ", handle.surfaceSize);
        calculatePreviewBounds(false, null, handle.surfaceSize, handle.rotation, handle.previewBounds);
        calculateMvpMatrix(handle.surfaceSize.width, handle.surfaceSize.height, handle.mvpMatrix);
        m_AttachedSurfaceHandles.add(handle);
    }

    private void calculateMvpMatrix(int frameWidth, int frameHeight, float[] outMatrix) {
        if(m_OpenGLContext != null) {
            m_OpenGLContext.calculateMvpMatrix(frameWidth, frameHeight, outMatrix);
        }
    }

    /**
     * Fits the preview's aspect ratio into the frame and centers it. Example: frame 1920x1080,
     * preview 1440x1080: ratio min(1.333,1)=1, giving 1440x1080; the width gap is 480/1440 = 0.33,
     * over 0.07, so it is kept; left 240 gives (240,0,1680,1080). A 1920x1088 preview gives
     * 1905x1080, a 15/1905 gap, so it stretches to 1920. In multi-window mode previewBounds is
     * left unchanged.
     */
    final void calculatePreviewBounds(boolean useTmpBounds, Size previewSize, Size frameSize, UIRotation uiRotation, Rect previewBounds) {
        HTCCamera activity = getCameraActivity();
        if(activity.isInMultiWindowMode()) {
            LOG.W(TAG, "calculatePreviewBounds() isInMultiWindowMode. Ignore");
            return;
        }
        if(previewSize == null) {
            Property<Size> property = getCameraThread().previewSize;
            // Without a size, the frame is filled completely.
            previewSize = property != null ? property.getValue() : null;
        }
        // The camera size is landscape, so its axes are swapped for a portrait target.
        if(previewSize != null && uiRotation.isPortrait()) {
            previewSize = new Size(previewSize.height, previewSize.width);
        }

        int previewWidth = frameSize.width;
        int previewHeight = frameSize.height;
        if(previewSize != null) {
            float previewViewRatio = Math.min((float) frameSize.width / previewSize.width, (float) frameSize.height / previewSize.height);
            previewWidth = (int)(previewSize.width * previewViewRatio);
            previewHeight = (int)(previewSize.height * previewViewRatio);

            // stretch to the frame when the difference is small
            if(!DisplayDevice.keepPreviewRatio()) {
                if(Math.abs((float) (frameSize.width - previewWidth) / previewWidth) <= 0.07F) {
                    previewWidth = frameSize.width;
                }
                if(Math.abs((float) (frameSize.height - previewHeight) / previewHeight) <= 0.07F) {
                    previewHeight = frameSize.height;
                }
            }
        }

        int previewLeft = (frameSize.width - previewWidth) / 2;
        int previewTop = (frameSize.height - previewHeight) / 2;
        previewBounds.set(previewLeft, previewTop, previewLeft + previewWidth, previewTop + previewHeight);

        synchronized(m_PreviewBoundsCalcHandles) {
            int size = m_PreviewBoundsCalcHandles.size();
            if(size <= 0) {
                return;
            }

            // The params come from a pool; finally returns them even if a calculator throws. The
            // calculators work on a copy, so a refusal leaves the default bounds.
            IOpenGLViewfinder.PreviewBoundsCalculationParams params = IOpenGLViewfinder.PreviewBoundsCalculationParams.obtain(useTmpBounds, frameSize, previewSize != null ? previewSize : new Size(), uiRotation);
            Rect calculatedBounds = new Rect(previewBounds);
            try {
                // From newest to oldest: the first calculator that returns true sets the bounds
                // and ends the loop.
                for(int i = size - 1; ; i--) {
                    if(i < 0) {
                        break;
                    }

                    if(m_PreviewBoundsCalcHandles.get(i).calculator.onCalculatePreviewBounds(params, calculatedBounds)) {
                        previewBounds.set(calculatedBounds);
                        break;
                    }
                }
            } finally {
                params.recycle();
            }
        }
    }

    /**
     * Logs the frame rate since the last check and posts itself again in 2000 ms as message 10010;
     * onPreviewGLResourcesCleared removes that message. Example: 58 frames in 2.0 s logs 29.00.
     */
    private void checkFps() {
        synchronized(m_GLFpsSyncRoot) {
            if(m_PreviousFpsCheckTime > 0) {
                double elapsedSeconds = (double) (System.nanoTime() - m_PreviousFpsCheckTime) / 1000000000;
                double previewFps = m_NumberOfReceivedPreviewFrames / elapsedSeconds;
                LOG.V(TAG, String.format(Locale.US, "checkGLFps() - Preview FPS : %.2f", previewFps));
            }
            m_NumberOfReceivedPreviewFrames = 0;
        }
        m_PreviousFpsCheckTime = System.nanoTime();
        sendMessage(this, 10010, 0, 0, null, 2000L);
    }

    /**
     * Runs on the GL thread. With force, it releases the camera texture's internals and tells the
     * UI thread to withdraw the texture; it always releases the RenderScript filters, allocations
     * and GL filter textures. Clearing the created flag makes the next renderPreview build them
     * again.
     */
    final void clearPreviewGLResources(boolean force) {
        if(force && m_PreviewTexture != null) {
            invokeAsync(new Runnable() {
                @Override
                public void run() {
                    onPreviewGLResourcesCleared();
                }
            });

            LOG.W(TAG, "clearPreviewGLResources() - Release preview texture resources [start]");
            // Same lock that getPreviewResourceLock gives out, so a holder of it does not see the
            // texture released while in use.
            synchronized(m_PreviewResourcesLock) {
                m_PreviewTexture.releaseInternalResources();
            }
            LOG.W(TAG, "clearPreviewGLResources() - Release preview texture resources [end]");
        }

        for(RSPreviewFilterHandle filterHandle : m_YuvPreviewFilterHandles) {
            if(filterHandle.isInitialized) {
                filterHandle.filter.release(m_RenderScript);
                filterHandle.isInitialized = false;
            }
        }
        for(RSPreviewFilterHandle filterHandle : m_RgbaPreviewFilterHandles) {
            if(filterHandle.isInitialized) {
                filterHandle.filter.release(m_RenderScript);
                filterHandle.isInitialized = false;
            }
        }
        releaseYuvPreviewFilterAllocations();
        releaseRgbaPreviewFilterAllocations();
        releasePreviewFilterTextures();
        m_IsPreviewGLResourcesCreated = false;
    }

    /**
     * Runs on the UI thread and returns true when nothing changes. Under the OPENGL policy
     * DirectOutput is refused. Flag 1 leaves preview running instead of restarting it on the
     * camera thread.
     */
    private boolean changePreviewRenderingMode(PreviewRenderingMode mode, int flags) {
        if(m_PreviewRenderingMode == mode) {
            return true;
        }
        LOG.W(TAG, "changePreviewRenderingMode(" + mode + ", " + flags + ")");
        if(mode != PreviewRenderingMode.OpenGL && PREVIEW_RENDERING_POLICY == PreviewRenderingPolicy.OPENGL) {
            LOG.E(TAG, "changePreviewRenderingMode() - Force OpenGL preview rendering");
            return false;
        }
        m_IsSwitchingPreviewSurface = true;
        m_PreviewRenderingMode = mode;
        switch(mode) {
            case OpenGL:
                // Entering OpenGL: the 3D preview handle is kept so DirectOutput can give it back;
                // then the first-frame wait starts, default surface rendering starts, and the
                // resources are built on the GL thread.
                m_Enable3DPreviewHandle = getCameraThread().enable3DPreview();
                startWaitingForFirstPreviewFrame();
                startRenderingDefaultSurface();
                if(!m_OpenGLContext.runInGLThread(m_CreatePreviewGLResRunnable, 0)) {
                    LOG.E(TAG, "changePreviewRenderingMode() - Fail to create preview OpenGL resources in GL thread");
                    return false;
                }
                // Still null if the GL resources were never built; then
                // onPreviewGLResourcesCreated publishes the texture and restarts preview itself
                // when preview is running.
                if(m_PreviewTextureInUIThread != null) {
                    setReadOnlyProperty(PROPERTY_PREVIEW_TEXTURE, m_PreviewTextureInUIThread);
                    // flag 1: do not restart preview
                    if((flags & 1) == 0) {
                        getCameraThread().invokeAsync(m_RestartPreviewFor3DPreviewRunnable);
                    }
                } else {
                    LOG.W(TAG, "changePreviewRenderingMode() - Preview texture is not created yet");
                }
                setReadOnlyProperty(PROPERTY_IS_3D_PREVIEW_RENDERING, true);
                break;

            case DirectOutput:
                // The texture is withdrawn first so clients stop drawing it; the source rectangle
                // goes back to full without animation, and the SurfaceView is shown.
                setReadOnlyProperty(PROPERTY_PREVIEW_TEXTURE, null);
                if(m_Enable3DPreviewHandle != null) {
                    getCameraThread().disable3DPreview(m_Enable3DPreviewHandle);
                    m_Enable3DPreviewHandle = null;
                }
                onPreviewSourceRectChanged(0, 0, 1, 1, false);
                if(m_DirectOutputSurfaceView != null) {
                    m_DirectOutputSurfaceView.setVisibility(View.VISIBLE);
                }
                // A pending stop message would duplicate the check below; the default surface
                // stays on while any renderer remains.
                removeMessages(10035);
                if(m_PreviewRendererCount <= 0) {
                    stopRenderingDefaultSurface();
                }
                if(!m_OpenGLContext.runInGLThread(m_ClearPreviewGLResRunnable, 0)) {
                    LOG.E(TAG, "changePreviewRenderingMode() - Fail to clear preview OpenGL resources in GL thread");
                }
                invalidateOverlay();
                if((flags & 1) == 0) {
                    getCameraThread().invokeAsync(m_RestartPreviewFor2DPreviewRunnable);
                }
                setReadOnlyProperty(PROPERTY_IS_3D_PREVIEW_RENDERING, false);
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public boolean convertFromRelativePreviewPosition(float x, float y, Point result, int flags) {
        if(result == null) {
            LOG.W(TAG, "convertFromRelativePreviewPosition() - No object to receive result");
            return false;
        }
        // flag 1: accept positions outside of the source rectangle
        if((flags & 1) == 0 && (x < m_PreviewSourceRect.left || x > m_PreviewSourceRect.right
                || y < m_PreviewSourceRect.top || y > m_PreviewSourceRect.bottom)) {
            return false;
        }
        Rect previewBounds = getProperty(IViewfinder.PROPERTY_PREVIEW_BOUNDS);
        if(previewBounds == null) {
            return false;
        }
        float relativeX = x - m_PreviewSourceRect.left;
        float relativeY = y - m_PreviewSourceRect.top;
        result.x = (int)(relativeX * previewBounds.width() / m_PreviewSourceRect.width() + previewBounds.left);
        result.y = (int)(previewBounds.height() * relativeY / m_PreviewSourceRect.height() + previewBounds.top);
        return true;
    }

    @Override
    public boolean convertToRelativePreviewPosition(float x, float y, PointF result, int flags) {
        if(result == null) {
            LOG.W(TAG, "convertToRelativePreviewPosition() - No object to receive result");
            return false;
        }
        Rect previewBounds = getProperty(IViewfinder.PROPERTY_PREVIEW_BOUNDS);
        // Without flag 1, the point must lie within the preview bounds, right and bottom edges
        // included (HTCCamera clamps onto them). Source coordinates are then scaled back into the
        // current source rectangle.
        if(previewBounds != null && ((flags & 1) != 0 || (x >= previewBounds.left && y >= previewBounds.top
                && previewBounds.contains(previewBounds.left, previewBounds.top, (int) x, (int) y)))) {
            result.x = (x - previewBounds.left) / previewBounds.width();
            result.y = (y - previewBounds.top) / previewBounds.height();
            result.x = m_PreviewSourceRect.left + m_PreviewSourceRect.width() * result.x;
            result.y = m_PreviewSourceRect.top + m_PreviewSourceRect.height() * result.y;
            return true;
        }
        return false;
    }

    /**
     * Runs on the GL thread. A true argument rebuilds even when resources exist, as
     * onEglContextCreated needs. Existing objects are kept, a cleared texture is refilled, and the
     * active source rectangle is applied again.
     */
    final void createPreviewGLResources(boolean success) {
        LOG.V(TAG, "createPreviewGLResources()");
        if(!success && m_IsPreviewGLResourcesCreated) {
            LOG.V(TAG, "createPreviewGLResources() - Resources are already created");
            return;
        }

        clearPreviewGLResources(false);
        if(m_PreviewTexture == null) {
            m_PreviewTexture = new ExternalOESTexture(true);
        }
        if(m_DirectPreviewShader == null) {
            m_DirectPreviewShader = new TextureFragmentShader(m_PreviewTexture);
        }
        if(m_PreviewRectangle == null) {
            m_PreviewRectangle = new Rectangle();
        }

        selectPreviewShader();
        if(m_PreviewSourceRectHandles.size() > 0) {
            PreviewSourceRectHandle handle = m_PreviewSourceRectHandles.getLast();
            LOG.V(TAG, "createPreviewGLResources() - Source rectangle handle : ", handle);
            LOG.V(TAG, "createPreviewGLResources() - Rect : (", handle.left, ", ", handle.top, ", ", handle.right, ", ", handle.bottom, ")");
            setPreviewBrushSourceRect(handle.left, handle.top, handle.right, handle.bottom);
            // Message 10060 carries the animate flag in arg1 and the rectangle in obj; the UI
            // thread applies it in onPreviewSourceRectChanged.
            sendMessage(this, 10060, (handle.flags & 2) == 0 ? 1 : 0, 0, new float[]{handle.left, handle.top, handle.right, handle.bottom});
        }

        // The texture is captured now so the posted callback publishes this instance even if the
        // field changes before it runs.
        final ExternalOESTexture preview = m_PreviewTexture;
        invokeAsync(new Runnable() {     // createPreviewGLResources()
            @Override
            public void run() {
                onPreviewGLResourcesCreated(preview);
            }

        });
        m_IsPreviewGLResourcesCreated = true;
    }

    private IOpenGLViewfinder.PreviewRenderingParams createPreviewRenderingParams(RenderingSurfaceHandle surfaceHandle) {
        if(surfaceHandle != null) {
            m_PreviewRenderingParams.isDefaultSurface = surfaceHandle == m_DefaultRenderingSurfaceHandle;
            m_PreviewRenderingParams.surfaceSize = surfaceHandle.surfaceSize;
            m_PreviewRenderingParams.previewBounds = surfaceHandle.previewBounds;
            m_PreviewRenderingParams.mvpMatrix = surfaceHandle.mvpMatrix;
        } else {
            m_PreviewRenderingParams.isDefaultSurface = false;
            m_PreviewRenderingParams.surfaceSize = EMPTY_SIZE;
            m_PreviewRenderingParams.previewBounds = EMPTY_RECT;
            m_PreviewRenderingParams.mvpMatrix = EMPTY_MVP_MATRIX;
        }
        m_PreviewRenderingParams.previewSize = m_PreviewSizeInGLThread;
        m_PreviewRenderingParams.previewTexture = m_PreviewTexture;
        m_PreviewRenderingParams.previewShader = m_PreviewRectangle != null ? m_PreviewRectangle.getFragmentShader() : null;
        m_PreviewRenderingParams.previewRectangle = m_PreviewRectangle;

        return m_PreviewRenderingParams;
    }

    /**
     * Reached by closing a RenderingSurfaceHandle. Flag 4 blocks the caller until the GL thread
     * has detached the surface, with the same lock-before-post order as addPreviewSurface.
     */
    private void detachRenderingSurface(final Handle handle, int flags) {
        if(handle == null) {
            LOG.W(TAG, "detachRenderingSurface() - Null handle");
            return;
        }
        if(!isRunning()) {
            LOG.E(TAG, "detachRenderingSurface() - Component is not running");
            return;
        }

        LOG.V(TAG, "detachRenderingSurface() - Handle : ", handle);

        // flag 4: wait until the GL thread has detached the surface
        if((flags & 4) != 0 && !m_OpenGLContext.isGLThread()) {
            final Object waitObject = new Object();
            synchronized(waitObject) {
                if (!m_OpenGLContext.runInGLThread(new Runnable() {    // detachRenderingSurface
                    @Override
                    public void run() {
                        detachRenderingSurfaceInternal(handle);

                        synchronized (waitObject) {
                            waitObject.notifyAll();
                        }
                    }

                }, 0)) {
                    LOG.E(TAG, "detachRenderingSurface() - Fail to perform cross-thread operation");
                    return;
                }
                try {
                    LOG.W(TAG, "detachRenderingSurface() - Waiting for GL thread [start]");
                    waitObject.wait();
                    LOG.W(TAG, "detachRenderingSurface() - Waiting for GL thread [end]");
                } catch(InterruptedException e) {
                    LOG.E(TAG, "detachRenderingSurface() - Interrupted", e);
                }
            }
        } else if(!m_OpenGLContext.runInGLThread(new Runnable() {    // detachRenderingSurface
            @Override
            public void run() {
                detachRenderingSurfaceInternal(handle);
            }

        }, 0)) {
            LOG.E(TAG, "detachRenderingSurface() - Fail to perform cross-thread operation");
        }
    }

    /**
     * The handle leaves the render list before its EGL surface is closed, so no later frame
     * renders into a closed surface.
     */
    final void detachRenderingSurfaceInternal(Handle handle) {
        LOG.V(TAG, "detachRenderingSurfaceInternal() - Handle", handle);
        if(!m_AttachedSurfaceHandles.remove(handle)) {
            LOG.W(TAG, "detachRenderingSurfaceInternal() - Invalid handle");
            return;
        }
        CloseableHandle.close(((RenderingSurfaceHandle) handle).eglSurfaceHandle);
    }

    /**
     * Each call adds one handle on the GL thread and rendering stays disabled while any is open,
     * so calls nest; closing posts the removal to the GL thread.
     */
    @Override
    public CloseableHandle disablePreviewRendering(int flags) {
        final CloseableHandle handle = new CloseableHandle("DisablePreviewRendering") {
            @Override
            protected void onClose(int closeFlags) {
                final CloseableHandle closedHandle = this;
                m_OpenGLContext.runInGLThread(new Runnable() {
                    @Override
                    public void run() {
                        enablePreviewRenderingInternal(closedHandle);
                    }
                }, 0);
            }
        };
        LOG.W(TAG, "disablePreviewRendering() - Handle : " + handle);
        if(!m_OpenGLContext.runInGLThread(new Runnable() {    // disablePreviewRendering
            @Override
            public void run() {
                disablePreviewRenderingInternal(handle);
            }

        }, 0)) {
            LOG.E(TAG, "disablePreviewRendering() - Fail to perform cross-thread operation");
            return null;
        }
        return handle;
    }

    final void disablePreviewRenderingInternal(CloseableHandle handle) {
        m_DisablePreviewRenderingHandles.addLast(handle);
        LOG.W(TAG, "disablePreviewRenderingInternal() - Handle : " + handle + ", handle count : " + m_DisablePreviewRenderingHandles.size());
    }

    final void enablePreviewRenderingInternal(CloseableHandle handle) {
        if(m_DisablePreviewRenderingHandles.remove(handle)) {
            LOG.W(TAG, "enablePreviewRenderingInternal() - Handle : " + handle + ", handle count : " + m_DisablePreviewRenderingHandles.size());
        }
    }

    /**
     * Only the first handle changes the mode. If the change is refused, that handle is removed
     * again and null is returned.
     */
    @Override
    public CloseableHandle force3DPreviewRendering(int flags) {
        threadAccessCheck();
        if(!isRunning()) {
            LOG.E(TAG, "force3DPreviewRendering() - Component is not running");
            return null;
        }

        final CloseableHandle handle = new CloseableHandle("3DPreviewRendering") {
            @Override
            protected void onClose(int closeFlags) {
                release3DPreviewRendering(this, closeFlags);
            }
        };
        m_Force3DPreviewRenderingHandles.add(handle);

        LOG.V(TAG, "force3DPreviewRendering() - Handle : ", handle, ", flags : ", flags);
        LOG.V(TAG, "force3DPreviewRendering() - Handle count : ", m_Force3DPreviewRenderingHandles.size());

        if(m_Force3DPreviewRenderingHandles.size() == 1 && !changePreviewRenderingMode(PreviewRenderingMode.OpenGL, flags)) {
            LOG.E(TAG, "force3DPreviewRendering() - Fail to change rendering mode");
            m_Force3DPreviewRenderingHandles.remove(handle);
            return null;
        }
        return handle;
    }

    @Override
    public Object getPreviewResourceLock() {
        return m_PreviewResourcesLock;
    }

    @Override
    public <TValue> TValue getProperty(PropertyKey<TValue> key) {
        // The texture property lives in its own field, not in the base property table.
        if(key == PROPERTY_PREVIEW_TEXTURE) {
            return (TValue) m_PreviewTextureInUIThread;
        }

        if(key == PROPERTY_PREVIEW_SURFACE_HOLDER) {
            return m_DirectOutputSurfaceView != null ? (TValue) m_DirectOutputSurfaceView.getHolder() : null;
        }

        return super.getProperty(key);
    }

    /**
     * Runs on the component's thread. 10010 checks fps, 10020 handles the first frame, 10040
     * starts a cover, 10041 hides it, 10060 applies a source rectangle, 10070 ends a capture mode
     * change and 10080 starts a review.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch(msg.what) {
            case 10010:
                checkFps();
                return;

            case 10020:
                onFirstPreviewFrameReceived();
                return;

            case 10035:
                HTCCamera activity = getCameraActivity();
                // While paused, no renderer state is changed.
                if(activity.isActivityPaused.getValue()) {
                    return;
                }

                if(m_PreviewRenderingMode == PreviewRenderingMode.DirectOutput && m_PreviewRendererCount == 0) {
                    stopRenderingDefaultSurface();
                }
                return;

            case 10040:
                startRatioChangeAnimation(false);
                return;

            case 10041:
                hidePreviewCoverInternal(true);
                return;

            case 10060:
                boolean flag = ((msg.arg1 != 0) ? true : false);
                float[] rectArray = (float[])msg.obj;
                onPreviewSourceRectChanged(rectArray[0], rectArray[1], rectArray[2], rectArray[3], flag);
                return;

            case 10070:
                m_IsChangingCaptureMode = false;
                getCameraThread().invokeAsync(m_CaptureModeChangeStopRunnable);
                return;

            case 10080:
                onPostviewReceived((msg.arg1 != 0));
                return;
        }

        super.handleMessage(msg);
    }

    /**
     * Closing a cover handle ends here; the cover hides only when the last handle is gone.
     */
    private void hidePreviewCover(Handle handle) {
        if(handle == null) {
            LOG.W(TAG, "hidePreviewCover() - Null handle");
            return;
        }
        threadAccessCheck();

        if(!m_PreviewCoverHandles.remove(handle)) {
            LOG.V(TAG, "hidePreviewCover() - Invalid handle");
            return;
        }
        LOG.V(TAG, "hidePreviewCover() - Handle : ", handle, ", handle count : ", m_PreviewCoverHandles.size());
        if(m_PreviewCoverHandles.size() == 0) {
            hidePreviewCoverInternal(true);
        }
    }

    /**
     * Acts only when no handle remains and the state is Waiting, so repeated calls from a source
     * change, the first frame or message 10041 do nothing after the first. Animated hiding fades
     * the overlay over 100 ms and starts the GL fade.
     */
    final void hidePreviewCoverInternal(boolean animate) {
        if(m_PreviewCoverHandles.size() <= 0 && m_PreviewCoverAnimationState == AnimationState.Waiting) {
            LOG.V(TAG, "hidePreviewCoverInternal()");
            if (animate) {
                m_PreviewCoverAnimationState = AnimationState.FadingOut;
                if (m_PreviewCoverAnimationTimer == null) {
                    m_PreviewCoverAnimationTimer = new StopWatch();
                }
                m_PreviewCoverAnimationTimer.restart();
                m_OpenGLContext.runInGLThread(m_FadeOutGLPreviewCoverRunnable, 0);

            } else {
                m_PreviewCoverAnimationState = AnimationState.None;
            }
            // In DirectOutput only the overlay draws the cover, so it must redraw.
            if (m_PreviewRenderingMode == PreviewRenderingMode.DirectOutput) {
                invalidateOverlay();
            }
            setReadOnlyProperty(PROPERTY_IS_PREVIEW_COVER_VISIBLE, false);
        }
    }

    /**
     * Order: the GL context is required and its absence throws; the start mode follows the policy
     * and camera mode; the direct SurfaceView is created unless the policy is OPENGL; GL modes
     * start the default surface; events are subscribed; then the overlay and first bounds are set
     * up.
     */
    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        m_OpenGLContext = getUIComponent(IOpenGLContext.class);
        if(m_OpenGLContext == null) {
            LOG.E(TAG, "initializeOverride() - No IOpenGLContext interface");
            throw new RuntimeException("No IOpenGLContext interface");
        }

        ICaptureModeManager captureModeManager = getUIComponent(ICaptureModeManager.class);
        switch(PREVIEW_RENDERING_POLICY) {
            default:
                m_PreviewRenderingMode = PreviewRenderingMode.DirectOutput;
                break;

            case OPENGL:
                m_PreviewRenderingMode = PreviewRenderingMode.OpenGL;
                break;

            case OPENGL_EXCEPT_RECORDING:
                if(getCameraMode() != CameraMode.Video) {
                    m_PreviewRenderingMode = PreviewRenderingMode.OpenGL;
                } else {
                    m_PreviewRenderingMode = PreviewRenderingMode.DirectOutput;
                }
                break;
        }
        if (m_PreviewRenderingMode == PreviewRenderingMode.DirectOutput) {
            m_PreviewFrameDropCount = 0;
        }

        HTCCamera activity = getCameraActivity();
        if(PREVIEW_RENDERING_POLICY != PreviewRenderingPolicy.OPENGL) {
            LOG.V(TAG, "initializeOverride() - Create SurfaceView for direct output");
            ViewGroup container = (ViewGroup)activity.findViewById(R.id.preview_container);
            m_DirectOutputSurfaceView = new SurfaceView(activity);
            // Outside Video under OPENGL_EXCEPT_RECORDING the view starts hidden;
            // changePreviewRenderingMode shows it when switching to DirectOutput.
            if(PREVIEW_RENDERING_POLICY == PreviewRenderingPolicy.OPENGL_EXCEPT_RECORDING && getCameraMode() != CameraMode.Video) {
                m_DirectOutputSurfaceView.setVisibility(View.GONE);
            }
            // Index 0 places it under the container's other children.
            container.addView(m_DirectOutputSurfaceView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        if(m_DirectOutputSurfaceView != null) {
            SurfaceHolder holder = m_DirectOutputSurfaceView.getHolder();
            holder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    onDirectOutputSurfaceCreated();
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    onDirectOutputSurfaceDestroyed();
                }
            });
            holder.setFormat(PixelFormat.TRANSLUCENT);
        }

        switch(PREVIEW_RENDERING_POLICY) {
            default:
                break;

            case OPENGL:
                startRenderingDefaultSurface();
                setReadOnlyProperty(PROPERTY_IS_3D_PREVIEW_RENDERING, true);
                break;

            case OPENGL_EXCEPT_RECORDING:
                if(getCameraMode() != CameraMode.Video) {
                    startRenderingDefaultSurface();
                    setReadOnlyProperty(PROPERTY_IS_3D_PREVIEW_RENDERING, true);
                }
                break;
        }

        activity.addEventHandler(HTCCamera.EVENT_ACTIVATED, new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> eventKey, EventArgs e) {
                // DirectOutput has no texture to detect the first frame with, so activation counts
                // as the first frame, unless a mode switch is pending.
                if(!m_IsSwitchingPreviewSurface && m_PreviewRenderingMode == PreviewRenderingMode.DirectOutput) {
                    onFirstPreviewFrameReceived();
                }
            }
        });
        activity.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> eventKey, EventArgs e) {
                m_IsSwitchingPreviewSurface = false;
            }
        });

        activity.addEventHandler(HTCCamera.EVENT_PAUSING, new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
                onActionScreenClosed();
            }
        });

        activity.addEventHandler(HTCCamera.EVENT_RESUMING, new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
                onActionScreenOpening();
            }
        });

        if(captureModeManager != null) {
            captureModeManager.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_CHANGING, new EventHandler<EventArgs>() {
                @Override
                public void onEventReceived(Object sender, EventKey<EventArgs> eventKey, EventArgs e) {
                    m_IsChangingCaptureMode = true;
                    getCameraThread().invokeAsync(m_CaptureModeChangeStartRunnable);
                }
            });
            captureModeManager.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_CHANGED, new EventHandler<EventArgs>() {
                @Override
                public void onEventReceived(Object sender, EventKey<EventArgs> eventKey, EventArgs e) {
                    sendMessage(GLViewFinder.this, 10070, 0, 0, null);
                }
            });
        }

        activity.actionScreenState.addChangedCallback(new PropertyChangedListener() {
            @Override
            public void onPropertyChanged(Property property, PropertyChangedEventArgs e) {
                Object newState = e.newValue;
                if(newState == UIState.Opening) {
                    // Front camera in Video mode does not start a review on opening, unless a
                    // surface switch is pending.
                    if(!m_IsSwitchingPreviewSurface && getCameraType().isFrontCamera() && getCameraMode() == CameraMode.Video) {
                        return;
                    }
                    onActionScreenOpening();

                } else if(newState == UIState.Closing) {
                    onActionScreenClosed();
                }
            }
        });

        // An orientation change lets recreateSurfaces cycle the direct output view.
        activity.addPropertyChangedCallback(HTCCamera.PROPERTY_CONFIGURATION_ORIENTATION,
                (sender, key, e) -> recreateSurfaces());

        activity.cameraMode.addChangedCallback(new PropertyChangedListener() {
            @Override
            public void onPropertyChanged(Property property, PropertyChangedEventArgs e) {
                // The wait restarts in two cases: when switching into DirectOutput, or when
                // settled in OpenGL outside a capture mode change.
                if(m_IsSwitchingPreviewSurface) {
                    if(m_PreviewRenderingMode == PreviewRenderingMode.OpenGL) {
                        return;
                    }

                } else {
                    if(m_PreviewRenderingMode != PreviewRenderingMode.OpenGL || m_IsChangingCaptureMode) {
                        return;
                    }
                }
                startWaitingForFirstPreviewFrame();
            }
        });

        activity.isActivityPaused.addChangedCallback(new PropertyChangedListener() {
            @Override
            public void onPropertyChanged(Property property, PropertyChangedEventArgs e) {
                Object newValue = e.newValue;
                boolean paused = (Boolean) newValue;
                // In DirectOutput, resources count as ready when the surface exists and the
                // activity is not paused, so resuming reports them again.
                if(!paused && m_PreviewRenderingMode == PreviewRenderingMode.DirectOutput && m_IsDirectOutputSurfaceAvailable) {
                    synchronized(m_PreviewResourcesLock) {
                        setReadOnlyProperty(PROPERTY_IS_PREVIEW_RESOURCE_READY, true);
                    }
                }
            }
        });

        legacyTriggers.add(new Trigger(activity.isFirstPreviewFrameReceived, true) {
            @Override
            protected void onEnter() {
                // Cover handles of flag 1 end with the first preview frame.
                for(int i = m_PreviewCoverHandles.size() - 1; i >= 0; i--) {
                    if((m_PreviewCoverHandles.get(i).flags & 1) != 0) {
                        CloseableHandle.close(m_PreviewCoverHandles.get(i));
                    }
                }
                // Postview callbacks are set up only in Photo mode.
                if (getCameraMode() == CameraMode.Photo) {
                    getCameraThread().invokeAsync(m_SetupPreviewCallbackRunnable);
                }
            }

            @Override
            protected void onExit() {
                getCameraThread().invokeAsync(m_ClearPreviewCallbackRunnable);
            }
        });

        legacyTriggers.add(new Trigger(activity.isResettingToDefault, true) {
            @Override
            protected void onEnter() {
                LOG.W(TAG, "property isResettingToDefault is changed to true, clearPreviewSizes");
                // Resetting to defaults drops GL and RenderScript resources the same way EGL
                // context loss does.
                onEglContextDestroyed();
            }
        });

        dynamicPropertyChangedListeners.add(new DynamicPropertyChangedListener(activity, HTCCamera.PROPERTY_SETTINGS, CameraSettings.PROPERTY_PHOTO_SIZE_MODE) {
            @Override
            protected void onPropertyChanged(PropertyKey key, PropertyChangeEventArgs e) {
                // Redraws the overlay when the photo size mode changes.
                if(m_PreviewFilter != null) {
                    setupPreviewFilter(true);
                    m_PreviewFilter.invalidate();
                }
            }
        });

        activity.previewSize.addChangedCallback(new PropertyChangedListener() {
            @Override
            public void onPropertyChanged(Property property, PropertyChangedEventArgs e) {
                invalidatePreviewBounds();
            }
        });

        activity.takingPictureState.addChangedCallback(new PropertyChangedListener() {
            @Override
            public void onPropertyChanged(Property property, PropertyChangedEventArgs e) {
                Object newValue = e.newValue;
                // Ready leads to message 10080 with arg1 1, so onPostviewReceived(true) restarts
                // the review if the action screen is open.
                if(newValue == TakingPictureState.Ready) {
                    sendMessage(GLViewFinder.this, 10080, 1, 0, null);
                }
            }
        });
        activity.takingPictureState.addChangedCallback(new TakingPictureListener(this));

        triggers.add(new com.htc.camera.data.Trigger<Boolean>(activity, HTCCamera.PROPERTY_IS_CAMERA_THREAD_RUNNING, true) {
            @Override
            protected void onEnter() {
                onCameraThreadRunning();
            }
        });

        setupPreviewFilter(true);
        // Before the camera reports a size, a size that carries only the aspect ratio is enough,
        // since calculatePreviewBounds uses only the ratio: 4x3 in a 1920x1080 frame scales by
        // min(480,360)=360 to 1440x1080.
        if(activity.cameraMode.equals(CameraMode.Photo)) {
            Size previewSize = activity.previewSize.getValue();
            if(previewSize == null) {
                switch(getSettings().getProperty(CameraSettings.PROPERTY_PHOTO_SIZE_MODE)) {
                    default:
                        previewSize = new Size(ScreenResolution.CURRENT.actualWidth, ScreenResolution.CURRENT.actualHeight);
                        break;

                    case Regular:
                        previewSize = new Size(4, 3);
                        break;

                    case Square:
                        previewSize = new Size(1, 1);
                        break;
                }
            }
            if(previewSize != null) {
                updateViewfinderBounds(previewSize);
            }
        }
    }

    /**
     * setupPreviewFilter is called first so an overlay view exists to invalidate.
     */
    @Override
    public void invalidateOverlay() {
        threadAccessCheck();
        if(!isRunning()) {
            LOG.E(TAG, "invalidateOverlay() - Component is not running");
            return;
        }
        setupPreviewFilter(true);
        if(m_PreviewFilter != null) {
            m_PreviewFilter.invalidate();
        }
    }

    /**
     * Start and end both ask the GL context for a frame.
     */
    @Override
    public void notifyRenderingStart() {
        m_OpenGLContext.requestRendering();
    }

    @Override
    public void notifyRenderingEnd() {
        m_OpenGLContext.requestRendering();
    }

    /**
     * Runs at once on the component's thread, otherwise posts itself there.
     */
    @Override
    public void invalidatePreviewBounds() {
        if(isDependencyThread()) {
            m_UpdateViewfinderBoundsRunnable.run();
        } else if(!invokeAsync(m_UpdateViewfinderBoundsRunnable)) {
            if(isDependencyThread()) {
                LOG.E(TAG, "invalidatePreviewBounds() - Fail to perform delayed operation");
                return;
            }
            LOG.E(TAG, "invalidatePreviewBounds() - Fail to perform cross-thread operation");
        }
    }

    /**
     * Closing the action screen ends the review on the GL thread.
     */
    final void onActionScreenClosed() {
        m_OpenGLContext.runInGLThread(m_StopReviewInGLThreadRunnable, 0);
    }

    /**
     * Reviews exist only in Photo mode, so only then does opening start default surface rendering
     * and the review.
     */
    final void onActionScreenOpening() {
        if(getCameraMode() == CameraMode.Photo) {
            startRenderingDefaultSurface();
            m_OpenGLContext.runInGLThread(m_StartReviewInGLThreadRunnable, 0);
        }
    }

    /**
     * Turns on 3D preview as the policy needs, then queues camera-thread setup and callback
     * registration, in that order, on the camera thread.
     */
    final void onCameraThreadRunning()
    {
        switch(PREVIEW_RENDERING_POLICY) {
            default:
                break;

            case OPENGL:
                getCameraThread().enable3DPreview();
                break;

            case OPENGL_EXCEPT_RECORDING:
                if(getCameraMode() != CameraMode.Video) {
                    getCameraThread().enable3DPreview();
                }
                break;
        }
        getCameraThread().invokeAsync(new CameraThreadSetupRunnable(this));
        getCameraThread().invokeAsync(new Runnable() {
            @Override
            public void run() { m_SetupPreviewCallbackRunnable.run(); }
        });
    }

    /**
     * In DirectOutput the wait restart is posted to the camera thread, which passes it on to the
     * GL thread. Unless a switch is pending, the cover is hidden 100 ms later through message
     * 10041.
     */
    final void onCameraThreadPreviewStarted() {
        if(m_PreviewRenderingMode == PreviewRenderingMode.DirectOutput) {
            LOG.W(TAG, "onCameraThreadPreviewStarted() - Start waiting for first preview frame");
            getCameraThread().invokeAsync(new Runnable() {
                @Override
                public void run() {
                    startWaitingForFirstPreviewFrame();
                }
            });
        }
        if(!m_IsSwitchingPreviewSurface) {
            sendMessage(this, 10041, 100L, true);
        }
    }

    /**
     * A preview stop during a capture mode change means a new first frame must be awaited.
     */
    final void onCameraThreadPreviewStopped() {
        if(m_IsChangingCaptureModeInCameraThread) {
            startWaitingForFirstPreviewFrame();
        }
    }

    /**
     * During a switch into DirectOutput the change counts as the first frame; when settled in
     * OpenGL it restarts the wait, except during a capture mode change.
     */
    final void onCameraTypeChanged() {
        if(m_IsSwitchingPreviewSurface) {
            if(m_PreviewRenderingMode == PreviewRenderingMode.DirectOutput) {
                onFirstPreviewFrameReceived();
            }
        } else if(m_PreviewRenderingMode == PreviewRenderingMode.OpenGL) {
            if(!m_IsChangingCaptureMode) {
                startWaitingForFirstPreviewFrame();
            }
        }
    }

    /**
     * Runs on the GL thread. Each GL object is released and set to null so
     * createPreviewGLResources builds new ones next time.
     */
    final void onDeinitializeDefaultSurfaceRenderer(IOpenGLContext.RenderingParams params) {
        if(m_PreviewTexture != null) {
            m_PreviewTexture.release();
            m_PreviewTexture = null;
        }
        if(m_RSPreviewOutputTexture != null) {
            m_RSPreviewOutputTexture.release();
            m_RSPreviewOutputTexture = null;
        }
        if(m_DirectPreviewShader != null) {
            m_DirectPreviewShader.release();
            m_DirectPreviewShader = null;
        }
        if(m_TexturePreviewShader != null) {
            m_TexturePreviewShader.release();
            m_TexturePreviewShader = null;
        }
        if(m_RSPreviewShader != null) {
            m_RSPreviewShader.release();
            m_RSPreviewShader = null;
        }
        if(m_PreviewRectangle != null) {
            m_PreviewRectangle.release();
            m_PreviewRectangle = null;
        }
        if(m_PreviewFilterTextureRectangle != null) {
            m_PreviewFilterTextureRectangle.release();
            m_PreviewFilterTextureRectangle = null;
        }
        if(m_PreviewCoverAnimation != null) {
            m_PreviewCoverAnimation.cancel();
            m_PreviewCoverAnimation = null;
        }
        if(m_PreviewCoverRectangle != null) {
            m_PreviewCoverRectangle.release();
            m_PreviewCoverRectangle = null;
        }
    }

    /**
     * SurfaceHolder callbacks arrive on the UI thread. Readiness is reported only in DirectOutput
     * and, for creation, only while not paused.
     */
    final void onDirectOutputSurfaceCreated() {
        LOG.W(TAG, "onDirectOutputSurfaceCreated()");
        m_IsDirectOutputSurfaceAvailable = true;
        if(m_PreviewRenderingMode == PreviewRenderingMode.DirectOutput) {
            if(getCameraActivity().isActivityPaused.getValue()) {
                LOG.W(TAG, "onDirectOutputSurfaceCreated() - Activity is paused");
                return;
            }
            synchronized(m_PreviewResourcesLock) {
                setReadOnlyProperty(PROPERTY_IS_PREVIEW_RESOURCE_READY, true);
            }
        }
    }

    final void onDirectOutputSurfaceDestroyed() {
        LOG.W(TAG, "onDirectOutputSurfaceDestroyed()");
        m_IsDirectOutputSurfaceAvailable = false;
        if(m_PreviewRenderingMode == PreviewRenderingMode.DirectOutput) {
            synchronized(m_PreviewResourcesLock) {
                setReadOnlyProperty(PROPERTY_IS_PREVIEW_RESOURCE_READY, false);
            }
        }
    }

    /**
     * Overlay handlers draw first; the cover color goes on top only in DirectOutput, since OpenGL
     * mode draws its own GL cover.
     */
    final void onDrawPreviewFilter(Canvas canvas) {
        Integer color = null;
        int size = m_DrawPreviewOverlayHandlers.size();
        if(size > 0) {
            ScreenResolution resolution = ScreenResolution.CURRENT;
            DrawCameraPreviewOverlayEventArgs eventArgs = new DrawCameraPreviewOverlayEventArgs(
                    canvas,
                    UIRotation.SCREEN_ROTATION,
                    !(UIRotation.SCREEN_ROTATION.isPortrait()) ? new Size(resolution.actualWidth, resolution.actualHeight) : new Size(resolution.actualHeight, resolution.actualWidth),
                    getProperty(PROPERTY_PREVIEW_BOUNDS),
                    m_PreviewCoverAnimationState != AnimationState.None);
            for(int i = 0; i < size; i++) {
                m_DrawPreviewOverlayHandlers.get(i).onEventReceived(this, EVENT_DRAW_OVERLAY, eventArgs);
            }
        }

        switch(m_PreviewCoverAnimationState) {
            case Waiting:
                color = Color.rgb(0, 0, 0);
                break;
            case FadingOut:
                long elapsedTime = -1;
                if (m_PreviewCoverAnimationTimer != null) {
                    elapsedTime = m_PreviewCoverAnimationTimer.getElapsedMilliSeconds();
                }
                // Fade: alpha = 255*(1-t/100), so at 40 ms it is 153. Each draw invalidates again
                // to get the next step; past 100 ms, or with no timer, the state returns to None.
                if(elapsedTime < 0 || elapsedTime > 100) {
                    if (m_PreviewCoverAnimationTimer != null)
                        m_PreviewCoverAnimationTimer.stop();
                    m_PreviewCoverAnimationState = AnimationState.None;
                    invalidateOverlay();
                } else {
                    color = Color.argb((int) (255 * (1.0 - elapsedTime / 100.0)), 0, 0, 0);
                    invalidateOverlay();
                }
                break;
            default:
                break;
        }
        if(color != null && m_PreviewRenderingMode == PreviewRenderingMode.DirectOutput) {
            canvas.drawColor(color);
        }
    }

    /**
     * Runs on the GL thread. Bounds use the new surface size from params before the handle's
     * stored size is updated; the 16-float matrix is copied and resources are rebuilt by force.
     */
    final void onEglContextCreated(IOpenGLContext.RenderingParams params) {
        m_IsEglContextCreated = true;
        calculatePreviewBounds(true, null, params.surfaceSize, m_DefaultRenderingSurfaceHandle.rotation, m_DefaultRenderingSurfaceHandle.previewBounds);
        m_DefaultRenderingSurfaceHandle.surfaceSize.width = params.surfaceSize.width;
        m_DefaultRenderingSurfaceHandle.surfaceSize.height = params.surfaceSize.height;
        System.arraycopy(params.mvpMatrix, 0, m_DefaultRenderingSurfaceHandle.mvpMatrix, 0, 16);
        createPreviewGLResources(true);
        m_IsPreviewRenderingEnabled = true;
        m_IsWaitingForFirstPreviewFrame = true;
        m_LastPreviewFrameTime = 0;
    }

    /**
     * Marks each renderer's context as gone so renderPreview calls onEglContextCreated again
     * later; GL filters and RenderScript objects are released, and rendering stays disabled until
     * a context exists.
     */
    final void onEglContextDestroyed() {
        clearPreviewGLResources(true);
        HandleList<PreviewRendererHandle> handleList = m_PreviewRendererHandles;
        if(!handleList.isEmpty()) {
            IOpenGLViewfinder.PreviewRenderingParams params = createPreviewRenderingParams(null);
            for(PreviewRendererHandle handle : handleList) {
                if(handle.isEglContextCreated) {
                    handle.renderer.onEglContextDestroyed(params);
                    handle.isEglContextCreated = false;
                }
            }
        }
        if(!m_GLPreviewFilterHandles.isEmpty()) {
            for(GLPreviewFilterHandle filterHandle : m_GLPreviewFilterHandles) {
                if(filterHandle.isInitialized) {
                    filterHandle.filter.release();
                    filterHandle.isInitialized = false;
                }
            }
        }
        releaseYuvPreviewFilterAllocations();
        releaseRgbaPreviewFilterAllocations();
        if(m_RenderScript != null) {
            LOG.W(TAG, "onEglContextDestroyed() - release renderscript resources");
            if(m_YuvPreviewConversionScript != null) {
                m_YuvPreviewConversionScript.destroy();
                m_YuvPreviewConversionScript = null;
            }
            m_RenderScript.destroy();
            m_RenderScript = null;
            m_YuvTypeBuilder = null;
            m_RgbaTypeBuilder = null;
        }
        m_IsEglContextCreated = false;
        m_IsPreviewRenderingEnabled = false;
        m_IsWaitingForFirstPreviewFrame = true;
        m_LastPreviewFrameTime = 0;
        m_PreviewFrameDropCount = 0;
    }

    /**
     * Runs on the UI thread. In DirectOutput the default surface stops unless renderers remain or
     * a Photo review is open; in OpenGL the SurfaceView is hidden. While a picture is being
     * prepared or ready, the postview flag goes back to the camera thread.
     */
    final void onFirstPreviewFrameReceived() {
        LOG.W(TAG, "onFirstPreviewFrameReceived()");
        m_IsSwitchingPreviewSurface = false;
        if(m_PreviewRenderingMode == PreviewRenderingMode.DirectOutput) {
            if(m_PreviewRendererCount <= 0
                    && (!getCameraActivity().isActionScreenOpen() || getCameraMode() != CameraMode.Photo)) {
                stopRenderingDefaultSurface();
            }
        } else if(m_DirectOutputSurfaceView != null) {
            m_DirectOutputSurfaceView.setVisibility(View.INVISIBLE);
        }

        HTCCamera activity = getCameraActivity();
        TakingPictureState takingPictureState = activity.takingPictureState.getValue();
        switch(takingPictureState) {
            default:
                break;
            case Preparing:
            case Ready:
                getCameraThread().invokeAsync(m_StopReceivingPostviewRunnable);
                break;
        }
        raiseEvent(EVENT_FIRST_PREVIEW_FRAME_RECEIVED, EventArgs.EMPTY);

        // Closing assigns back what close returns, and the cover then fades.
        m_PreviewCoverForModeChangeHandle = CloseableHandle.close(m_PreviewCoverForModeChangeHandle);
        hidePreviewCoverInternal(true);
    }

    final void onInitializeDefaultSurfaceRenderer(IOpenGLContext.RenderingParams params) {
    }

    /**
     * Postviews from an image event never restart a review.
     */
    final void onPostviewReceived(ImageEventArgs eventArgs) {
        onPostviewReceived(eventArgs.image, eventArgs.width, eventArgs.height, false);
    }

    /**
     * Accepted only after the handover and with enough data. The size is width*height*3/2:
     * 1920x1080 needs 3110400 bytes; a larger array is cut to that length and a smaller one is
     * rejected.
     */
    final void onPostviewReceived(byte[] data, int width, int height, boolean shouldStartReviewing) {
        if(!m_CanReceivePostview) {
            LOG.W(TAG, "onPostviewReceived() - Cannot receive postview in current state");
            return;
        }

        if(data == null) {
            LOG.E(TAG, "onPostviewReceived() - No data");
            return;
        }

        if(FeatureTable.current().getBoolean(FeatureTable.DISABLE_POSTVIEW_CALLBACK_IN_ACTION_SCREEN, false)) {
            LOG.E(TAG, "onPostviewReceived() - Disable postview callback in action screen");
            return;
        }

        int imageSize = width * height * 3 / 2;
        if(data.length != imageSize) {
            if(data.length < imageSize) {
                LOG.E(TAG, "onPostviewReceived() - incorrect data size : " + data.length + ", " + imageSize + " expected");
                return;
            }
            data = Arrays.copyOf(data, imageSize);
        }
        LOG.V(TAG, "onPostviewReceived() - Data size : ", data.length, ", image size : ", width, " x ", height);

        // Copied under the buffer lock, then message 10080 lets the UI thread start the review.
        synchronized(m_PreviewBufferLock) {
            m_PostviewBufferSize.width = width;
            m_PostviewBufferSize.height = height;
            if(m_PostviewBuffer == null || m_PostviewBuffer.length != imageSize) {
                m_PostviewBuffer = new byte[imageSize];
            }
            System.arraycopy(data, 0, m_PostviewBuffer, 0, imageSize);
            m_IsPostviewReceived = true;
        }
        sendMessage(this, 10080, (shouldStartReviewing ? 1 : 0), 0, null);
    }

    /**
     * Only with the action screen open; a restart stops an ongoing review so the new image
     * replaces it.
     */
    private void onPostviewReceived(boolean reStart) {
        if(getCameraActivity().isActionScreenOpen()) {
            if (!reStart) {
                m_OpenGLContext.runInGLThread(m_StartReviewInGLThreadRunnable, 2);
            } else {
                m_OpenGLContext.runInGLThread(m_RestartReviewInGLThreadRunnable, 2);
            }
        }
    }

    /**
     * Camera thread, OpenGL mode only. A buffer of unchanged size is reused; a new size gets a
     * clone. Conversion is queued only while the postview is absent or the first frame is awaited.
     */
    final void onPreviewCallback(byte[] buffer, int width, int height) {
        if(m_PreviewRenderingMode == PreviewRenderingMode.OpenGL) {
            synchronized(m_PreviewBufferLock) {
                if(m_PreviewBufferSize.width == width && m_PreviewBufferSize.height == height) {
                    System.arraycopy(buffer, 0, m_PreviewBuffer, 0, buffer.length);
                } else {
                    LOG.V(TAG, "onPreviewCallback() - Allocate preview buffer, size : ", width, " x ", height);
                    m_PreviewBufferSize.width = width;
                    m_PreviewBufferSize.height = height;
                    m_PreviewBuffer = buffer.clone();
                }
                m_IsMirroredPreview = getCameraType().isFrontCamera();
            }
            if (!m_IsPostviewReceived || m_IsWaitingForFirstPreviewFrame) {
                m_OpenGLContext.runInGLThread(m_YuvPreviewFrameToTextureRunnable, 0);
            }
        }
    }

    /**
     * Once the last filter is gone, the rendering mode is re-evaluated.
     */
    final void onPreviewFilterRemoved() {
        m_PreviewFilterCount --;
        if(m_PreviewFilterCount <= 0) {
            LOG.W(TAG, "onPreviewFilterRemoved() - All preview filters are removed");
            resetPreviewRenderingMode();
        }
    }

    /**
     * UI thread: readiness is withdrawn only in OpenGL mode, where it depends on the texture, and
     * the fps polling stops.
     */
    final void onPreviewGLResourcesCleared() {
        LOG.V(TAG, "onPreviewGLResourcesCleared()");
        if(m_PreviewRenderingMode == PreviewRenderingMode.OpenGL) {
            synchronized(m_PreviewResourcesLock) {
                setReadOnlyProperty(PROPERTY_IS_PREVIEW_RESOURCE_READY, false);
            }
        }
        setReadOnlyProperty(PROPERTY_PREVIEW_TEXTURE, null);
        removeMessages(10010);
    }

    /**
     * The texture is published only in OpenGL mode. A preview that is started or starting is
     * restarted on the camera thread, and an open action screen gets its review back.
     */
    final void onPreviewGLResourcesCreated(ExternalOESTexture previewTexture) {
        LOG.V(TAG, "onPreviewGLResourcesCreated()");
        if(m_PreviewRenderingMode == PreviewRenderingMode.OpenGL) {
            setReadOnlyProperty(PROPERTY_PREVIEW_TEXTURE, previewTexture);
        } else {
            setReadOnlyProperty(PROPERTY_PREVIEW_TEXTURE, null);
        }

        HTCCamera activity = getCameraActivity();
        if(activity.isActivityPaused.getValue()) {
            LOG.W(TAG, "onGLSurfaceViewCreated() - Activity is paused");
        } else {
            if(m_PreviewRenderingMode == PreviewRenderingMode.OpenGL) {
                CameraPreviewState previewState = getCameraActivity().getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE);
                if(previewState == CameraPreviewState.STARTED || previewState == CameraPreviewState.STARTING) {
                    LOG.W(TAG, "onPreviewGLResourcesCreated() - Try to restart preview");
                    getCameraThread().invokeAsync(m_RestartPreviewFor3DPreviewRunnable);
                }

                synchronized(m_PreviewResourcesLock) {
                    setReadOnlyProperty(PROPERTY_IS_PREVIEW_RESOURCE_READY, true);
                }
            }
            if(activity.isActionScreenOpen()) {
                LOG.V(TAG, "onPreviewGLResourcesCreated() - Action screen is open, resume postview rendering");
                getCameraThread().invokeAsync(m_ResumePostviewRenderingRunnable);
            }
        }
    }

    /**
     * Keeps the rectangle only in OpenGL mode. An animated change settles one pending begin, and
     * the cover is then asked to fade.
     */
    private void onPreviewSourceRectChanged(float left, float top, float right, float bottom, boolean animate) {
        if(m_PreviewRenderingMode == PreviewRenderingMode.OpenGL) {
            m_PreviewSourceRect.set(left, top, right, bottom);
        } else {
            m_PreviewSourceRect.set(0, 0, 1, 1);
        }
        if(animate && m_PreviewSrcChangingCounter > 0) {
            m_PreviewSrcChangingCounter --;
        }
        LOG.V(TAG, "onPreviewSourceRectChanged() - Preview src changing counter : ", m_PreviewSrcChangingCounter, ", animation : ", animate);
        hidePreviewCoverInternal(true);
    }

    /**
     * Three cases: in DirectOutput, when not switching, only a review or postview is drawn;
     * otherwise, with rendering enabled, the camera texture is refreshed and first-frame detection
     * runs; with rendering disabled, nothing new is drawn.
     */
    final void onRenderDefaultSurface(IOpenGLContext.RenderingParams params) {
        m_IsRenderingDefaultSurface = true;
        try {
            boolean previewUpdated;
            boolean previewFrameReceived;
            if(m_PreviewRenderingMode != PreviewRenderingMode.OpenGL && !m_IsSwitchingPreviewSurface) {
                previewUpdated = ((m_IsReviewing || m_IsPostviewReceived));
                previewFrameReceived = false;
            } else if(m_IsPreviewRenderingEnabled) {
                m_PreviewTexture.refresh();

                if (!m_IsWaitingForFirstPreviewFrame) {
                    if (m_PreviewFrameDropCount > 0) {
                        m_PreviewFrameDropCount--;
                        if (m_PreviewFrameDropCount <= 0) {
                            sendMessage(this, 10020, true);
                        } else {
                            LOG.W(TAG, "onRenderDefaultSurface() - Send MSG_FIRST_PREVIEW_FRAME_RECEIVED later : " + m_PreviewFrameDropCount);
                        }
                    }
                    previewUpdated = true;
                } else if (m_LastPreviewFrameTime > 0) {
                    boolean hasRSFilter = !m_IsReviewing && (!m_YuvPreviewFilterHandles.isEmpty() ||
                            !m_RgbaPreviewFilterHandles.isEmpty());
                    previewUpdated = (m_LastPreviewFrameTime != m_PreviewTexture.getTimestamp());
                    // With RS filters the raw camera texture is not shown, so the wait goes on
                    // until the converted YUV frame exists.
                    if (previewUpdated && hasRSFilter && !m_IsFirstYuvPreviewFrameReceived) {
                        LOG.W(TAG, "onRenderDefaultSurface() - Preview frame received, waiting for first YUV frame");
                        previewUpdated = false;
                    }
                    m_IsWaitingForFirstPreviewFrame = !previewUpdated;
                    if (!m_IsWaitingForFirstPreviewFrame) {
                        LOG.W(TAG, "onRenderDefaultSurface() - First preview frame received");
                        m_IsFirstPreviewFrameReceived = true;
                        if (m_PreviewFrameDropCount <= 0) {
                            Handler handler = getHandler();
                            if (handler != null) {
                                // Put at the front of the queue so onFirstPreviewFrameReceived
                                // runs before other pending messages.
                                handler.sendMessageAtFrontOfQueue(Message.obtain(handler, 10020));
                            }
                        }
                        calculatePreviewBounds(true, null, params.surfaceSize, m_DefaultRenderingSurfaceHandle.rotation, m_DefaultRenderingSurfaceHandle.previewBounds);
                        for (int i = m_AttachedSurfaceHandles.size() - 1; i >= 0; i--) {
                            RenderingSurfaceHandle surfaceHandle = m_AttachedSurfaceHandles.get(i);
                            surfaceHandle.previewBounds.setEmpty();
                        }
                        selectPreviewShader();
                    } else {
                        previewUpdated = m_IsPostviewReceived;
                    }
                } else {
                    previewUpdated = m_IsPostviewReceived;
                }

                // True only when the texture changed since the last render; the GL filter pass
                // uses it to skip unchanged frames.
                previewFrameReceived = (m_LastPreviewFrameTime != m_PreviewTexture.getTimestamp());
                m_LastPreviewFrameTime = m_PreviewTexture.getTimestamp();
            } else {
                previewFrameReceived = false;
                previewUpdated = false;
            }
            if(previewUpdated && m_RSPreviewOutputTexture != null) {
                m_RSPreviewOutputTexture.refresh();
            }
            // The GL filter chain runs again only for a new camera frame or during a review, and
            // only if its textures could be prepared.
            if(previewUpdated && (previewFrameReceived || m_IsReviewing) && !m_GLPreviewFilterHandles.isEmpty() && preparePreviewFilterTextures()) {
                renderPreviewToFilterTexture();
                applyGLPreviewFilters();
            }
            renderPreview(m_DefaultRenderingSurfaceHandle, previewUpdated);

            int handleCount = m_AttachedSurfaceHandles.size();
            if (handleCount > 0) {
                // Each attached surface gets its EGL surface lazily. A failure sets hasError for
                // good, so the surface is skipped from then on; finally closes the switch even on
                // continue or an exception.
                for (int index = handleCount - 1; index >= 0; --index) {
                    RenderingSurfaceHandle handle = m_AttachedSurfaceHandles.get(index);
                    CloseableHandle switchHandle = null;
                    try {
                        if (!handle.surface.isValid()) {
                            LOG.E(TAG, "onRenderDefaultSurface() - Surface " + handle.surface + " is invalid, handle : " + handle);
                            continue;
                        }
                        if (handle.hasError) {
                            LOG.W(TAG, "onRenderDefaultSurface() - Ignore surface " + handle.surface + " because of previous error, handle : " + handle);
                            continue;
                        }

                        CloseableHandle eglSurfaceHandle = handle.eglSurfaceHandle;
                        if (!CloseableHandle.isValid(eglSurfaceHandle)) {
                            eglSurfaceHandle = m_OpenGLContext.createEglSurface(handle.surface, handle.surfaceSize.width, handle.surfaceSize.height, 0);
                            if (!CloseableHandle.isValid(eglSurfaceHandle)) {
                                LOG.E(TAG, "onRenderDefaultSurface() - Fail to create EGL surface for " + handle);
                                handle.hasError = true;
                                continue;
                            }
                            LOG.V(TAG, "onRenderDefaultSurface() - Create EGL surface for ", handle);
                            handle.eglSurfaceHandle = eglSurfaceHandle;
                        }

                        switchHandle = m_OpenGLContext.switchToEglSurface(eglSurfaceHandle, 0);
                        if (switchHandle == null) {
                            LOG.E(TAG, "onRenderDefaultSurface() - Fail to switch to EGL surface for " + handle);
                            handle.hasError = true;
                            continue;
                        }

                        renderPreview(handle, previewUpdated);

                    } finally {
                        CloseableHandle.close(switchHandle);
                    }
                }
            }
        } finally {
            m_IsRenderingDefaultSurface = false;
        }
    }

    /**
     * Builds the GL filter chain once per preview size: each filter gets an input size and
     * texture, an output size and texture; the output of one becomes the input of the next. It
     * returns false if a texture cannot be made, and leaves the chain released.
     */
    private boolean preparePreviewFilterTextures() {
        if(m_GLPreviewFilterHandles.isEmpty()) {
            m_FlipGLFilterTextureX = false;
            m_FlipGLFilterTextureY = false;
            return true;
        }

        if(m_PreviewGLFrameBuffer != null && (m_PreviewGLFrameBuffer.getWidth() != m_PreviewSizeInGLThread.width || m_PreviewGLFrameBuffer.getHeight() != m_PreviewSizeInGLThread.height)) {
            LOG.V(TAG, "preparePreviewFilterTextures() - Re-allocate frame buffer");
            releasePreviewFilterTextures();
        }
        if(m_PreviewGLFrameBuffer == null) {
            m_PreviewGLFrameBuffer = new FrameBuffer(m_PreviewSizeInGLThread.width, m_PreviewSizeInGLThread.height, false);
            Texture2D colorTexture = m_PreviewGLFrameBuffer.getColorTexture();
            boolean flipX = false;
            boolean flipY = false;
            Size inputSize = m_PreviewSizeInGLThread;
            for(GLPreviewFilterHandle filterHandle : m_GLPreviewFilterHandles) {
                int filterFlags = filterHandle.filter.getFlags();
                // Toggling is an XOR, so two filters that both flip Y cancel out.
                if(filterHandle.flipY) {
                    if(!flipY) {
                        flipY = true;
                    } else {
                        flipY = false;
                    }
                }
                if(filterHandle.flipX) {
                    if(!flipX) {
                        flipX = true;
                    } else {
                        flipX = false;
                    }
                }

                calculateMvpMatrix(inputSize.width, inputSize.height, filterHandle.inputMvpMatrix);
                filterHandle.inputSize.width = inputSize.width;
                filterHandle.inputSize.height = inputSize.height;
                // flag 1: filter changes the output size
                if((filterFlags & 1) == 0) {
                    filterHandle.outputSize.width = inputSize.width;
                    filterHandle.outputSize.height = inputSize.height;
                } else {
                    filterHandle.filter.getOutputSize(filterHandle.inputSize, filterHandle.outputSize);
                }
                filterHandle.inputTexture = colorTexture;

                // flag 2: filter renders into its input texture
                if((filterFlags & 2) == 0) {
                    Texture2D texture = new Texture2D(Texture2D.Format.RGBA_8888, filterHandle.outputSize.width, filterHandle.outputSize.height);
                    try {
                        // getObjectId forces the texture to be created now, so a failure shows up
                        // here and not in the middle of rendering.
                        texture.getObjectId();
                    } catch(Throwable e) {
                        texture.release();
                        LOG.E(TAG, "preparePreviewFilterTextures() - Fail to create output texture for filter " + filterHandle.filter);
                        releasePreviewFilterTextures();
                        return false;
                    }
                    filterHandle.outputTexture = texture;
                } else {
                    filterHandle.outputTexture = filterHandle.inputTexture;
                }

                // The last filter stops the walk before its output would become another input.
                if(m_GLPreviewFilterHandles.isLastHandle(filterHandle)) {
                    break;
                }
                inputSize = filterHandle.outputSize;
                colorTexture = filterHandle.outputTexture;
            }

            m_FlipGLFilterTextureX = flipX;
            m_FlipGLFilterTextureY = flipY;
            // Created once per chain; releasePreviewFilterTextures clears it so a rebuilt chain
            // gets a new one.
            if(m_TexturePreviewShader == null) {
                m_TexturePreviewShader = new TextureFragmentShader(m_GLPreviewFilterHandles.getLast().outputTexture);
                selectPreviewShader();
            }
        }
        return true;
    }

    /**
     * Allocations are rebuilt when the size changes. With no filter, the first allocation itself
     * is the IO output tied to the texture's Surface; otherwise only the last filter's output is.
     * With flag 2 and an unchanged size, a filter reuses its input. allocationSize ends as the
     * last intermediate size.
     */
    private boolean prepareRgbaPreviewFilterAllocations(Size allocationSize) {
        if(m_FirstRgbaPreviewFilterAllocation != null) {
            Type type = m_FirstRgbaPreviewFilterAllocation.getType();
            if(type.getX() != allocationSize.width || type.getY() != allocationSize.height) {
                releaseRgbaPreviewFilterAllocations();
            }
        }

        if(m_RSPreviewOutputTexture == null) {
            m_RSPreviewOutputTexture = new ExternalOESTexture(true);
            m_RSPreviewShader = new TextureFragmentShader(m_RSPreviewOutputTexture);
        }

        if(m_FirstRgbaPreviewFilterAllocation == null) {
            Type type = m_RgbaTypeBuilder.setX(allocationSize.width).setY(allocationSize.height).create();
            if(m_RgbaPreviewFilterHandles.isEmpty()) {
                m_FirstRgbaPreviewFilterAllocation = Allocation.createTyped(m_RenderScript, type, Allocation.USAGE_SCRIPT | Allocation.USAGE_IO_OUTPUT);
                m_FirstRgbaPreviewFilterAllocation.setSurface(m_RSPreviewOutputTexture.getSurface());
                return true;
            }
            m_FirstRgbaPreviewFilterAllocation = Allocation.createTyped(m_RenderScript, type, Allocation.USAGE_SCRIPT);
            Allocation inputAllocation = m_FirstRgbaPreviewFilterAllocation;
            for(RSPreviewFilterHandle filterHandle : m_RgbaPreviewFilterHandles) {
                int filterFlags = filterHandle.filter.getFlags();
                Size outputSize = filterHandle.outputSize;
                // flag 1: filter changes the output size
                if((filterFlags & 1) == 0) {
                    outputSize.width = allocationSize.width;
                    outputSize.height = allocationSize.height;
                } else {
                    filterHandle.filter.getOutputSize(allocationSize, outputSize);
                    if(!outputSize.equals(allocationSize)) {
                        type = m_RgbaTypeBuilder.setX(outputSize.width).setY(outputSize.height).create();
                    }
                }

                filterHandle.inputSize.width = allocationSize.width;
                filterHandle.inputSize.height = allocationSize.height;
                filterHandle.input = inputAllocation;

                if(!m_RgbaPreviewFilterHandles.isLastHandle(filterHandle)) {
                    // flag 2: filter can write into its input allocation
                    if(((filterFlags & 2) == 0) || !outputSize.equals(allocationSize)) {
                        filterHandle.output = Allocation.createTyped(m_RenderScript, type, Allocation.USAGE_SCRIPT);
                    } else {
                        filterHandle.output = filterHandle.input;
                    }
                    inputAllocation = filterHandle.output;
                    allocationSize.width = outputSize.width;
                    allocationSize.height = outputSize.height;
                    continue;
                }

                filterHandle.output = Allocation.createTyped(m_RenderScript, type, Allocation.USAGE_SCRIPT | Allocation.USAGE_IO_OUTPUT);
                filterHandle.output.setSurface(m_RSPreviewOutputTexture.getSurface());
                return true;
            }
        }
        return true;
    }

    /**
     * YUV buffers are flat U8 allocations of width*height*3/2 bytes: 1280x720 gives 1382400. The
     * check is on byte count, so 720x1280 reuses that allocation. The conversion script reads the
     * first allocation, or the last filter's output.
     */
    private boolean prepareYuvPreviewFilterAllocations(Size allocationSize) {
        int imageBufferSize = allocationSize.width * allocationSize.height * 3 / 2;
        if(m_FirstYuvPreviewFilterAllocation != null) {
            Type type = m_FirstYuvPreviewFilterAllocation.getType();
            if(type.getX() != imageBufferSize) {
                releaseYuvPreviewFilterAllocations();
            }
        }

        if(m_FirstYuvPreviewFilterAllocation == null) {
            Type type = m_YuvTypeBuilder.setX(imageBufferSize).create();
            int filterCount = m_YuvPreviewFilterHandles.size();
            m_FirstYuvPreviewFilterAllocation = Allocation.createTyped(m_RenderScript, type, Allocation.USAGE_SCRIPT);
            if(filterCount == 0) {
                m_YuvPreviewConversionScript.setInput(m_FirstYuvPreviewFilterAllocation);
                return true;
            }

            Allocation inputAllocation = m_FirstYuvPreviewFilterAllocation;
            Size inputSize = allocationSize;
            for(int filterIndex = 0; filterIndex < filterCount; ++filterIndex) {
                RSPreviewFilterHandle filterHandle = m_YuvPreviewFilterHandles.get(filterIndex);
                Size outputSize = filterHandle.outputSize;
                RenderScriptFilter filter = filterHandle.filter;

                filter.getOutputSize(allocationSize, outputSize);
                filterHandle.inputSize.width = allocationSize.width;
                filterHandle.inputSize.height = allocationSize.height;
                if(!outputSize.equals(allocationSize)) {
                    type = m_YuvTypeBuilder.setX(outputSize.width * outputSize.height * 3 / 2).create();
                }

                filterHandle.input = inputAllocation;
                filterHandle.output = Allocation.createTyped(m_RenderScript, type, Allocation.USAGE_SCRIPT);
                if(filterIndex >= filterCount - 1) {
                    break;
                }
                inputAllocation = filterHandle.output;
                inputSize = outputSize;
                allocationSize.width = inputSize.width;
                allocationSize.height = inputSize.height;
            }
            m_YuvPreviewConversionScript.setInput(m_YuvPreviewFilterHandles.getLast().output);
        }
        return true;
    }

    /**
     * Mode 1 is what the rendering-event paths here use, as opposed to the 0 of plain tasks.
     */
    @Override
    public void queueRenderingEvent(Runnable task) {
        m_OpenGLContext.runInGLThread(task, 1);
    }

    /**
     * Only a visible view is cycled, by hiding it and then showing it.
     */
    final void recreateSurfaces() {
        if(m_DirectOutputSurfaceView != null && m_DirectOutputSurfaceView.getVisibility() == View.VISIBLE) {
            LOG.W(TAG, "recreateSurfaces() - Recreate direct output surface view");
            m_DirectOutputSurfaceView.setVisibility(View.INVISIBLE);
            m_DirectOutputSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached by closing a force-3D handle; when the last one goes, the rendering mode is
     * re-evaluated.
     */
    final void release3DPreviewRendering(Handle handle, int reserved) {
        if(handle == null) {
            LOG.W(TAG, "release3DPreviewRendering() - Null handle");
            return;
        }

        threadAccessCheck();
        if (!isRunning()) {
            LOG.W(TAG, "release3DPreviewRendering() - Component is not running");
            return;
        }

        LOG.V(TAG, "release3DPreviewRendering() - Handle : ", handle);
        if(m_Force3DPreviewRenderingHandles.remove(handle)) {
            LOG.V(TAG, "release3DPreviewRendering() - Handle count : ", m_Force3DPreviewRenderingHandles.size());
            if (m_Force3DPreviewRenderingHandles.isEmpty()) {
                resetPreviewRenderingMode();
            }
        } else {
            LOG.W(TAG, "release3DPreviewRendering() - Invalid handle");
        }
    }

    /**
     * The first handle's input is the caller's head allocation, which the caller destroys, so it
     * is skipped here; each later input and every output is destroyed and set to null.
     */
    private void releasePreviewFilterAllocations(HandleList<RSPreviewFilterHandle> filterHandles) {
        if(filterHandles.isEmpty()) {
            return;
        }

        // the first input allocation is owned by the caller
        boolean isFirst = true;
        for(RSPreviewFilterHandle filterHandle : filterHandles) {
            if(filterHandle.input != null) {
                if(!isFirst) {
                    filterHandle.input.destroy();
                } else {
                    isFirst = false;
                }
                filterHandle.input = null;
            }

            if(filterHandle.output != null) {
                filterHandle.output.destroy();
                filterHandle.output = null;
            }
        }
    }

    /**
     * Output textures that are their own input belong to the previous stage, so only distinct ones
     * are released; the frame buffer is dropped so a resized chain gets a new one.
     */
    private void releasePreviewFilterTextures() {
        if(!m_GLPreviewFilterHandles.isEmpty()) {
            for(GLPreviewFilterHandle filterHandle : m_GLPreviewFilterHandles) {
                if(filterHandle.outputTexture != null) {
                    if(filterHandle.outputTexture != filterHandle.inputTexture) {
                        filterHandle.outputTexture.release();
                        filterHandle.outputTexture = null;
                    }
                }
            }
            if(m_TexturePreviewShader != null) {
                m_TexturePreviewShader.release();
                m_TexturePreviewShader = null;
            }
        }
        if(m_PreviewGLFrameBuffer != null) {
            m_PreviewGLFrameBuffer.release();
            m_PreviewGLFrameBuffer = null;
        }
    }

    private void releaseRgbaPreviewFilterAllocations() {
        releasePreviewFilterAllocations(m_RgbaPreviewFilterHandles);
        if(m_FirstRgbaPreviewFilterAllocation != null) {
            m_FirstRgbaPreviewFilterAllocation.destroy();
            m_FirstRgbaPreviewFilterAllocation = null;
        }
    }

    private void releaseYuvPreviewFilterAllocations() {
        releasePreviewFilterAllocations(m_YuvPreviewFilterHandles);
        if(m_FirstYuvPreviewFilterAllocation != null) {
            m_FirstYuvPreviewFilterAllocation.destroy();
            m_FirstYuvPreviewFilterAllocation = null;
        }
        // The conversion script's input is unset because the allocation it pointed to is gone.
        if(m_YuvPreviewConversionScript != null) {
            m_YuvPreviewConversionScript.setInput(null);
        }
    }

    @Override
    public <TEventArgs extends EventArgs> void removeEventHandler(EventKey<TEventArgs> eventKey, EventHandler<? super TEventArgs> handler) {
        // Removal redraws the overlay only if the handler was registered.
        if(eventKey == EVENT_DRAW_OVERLAY) {
            threadAccessCheck();

            if(handler == null) {
                throw new IllegalArgumentException("No event handler.");
            }
            if(m_DrawPreviewOverlayHandlers.remove(handler)) {
                invalidateOverlay();
            }
            return;
        }
        super.removeEventHandler(eventKey, handler);
    }

    /**
     * Runs on the GL thread. Textures are released so the remaining chain is rebuilt on the next
     * frame, the shader is reselected once the list is empty, and the filter count drops on the UI
     * thread.
     */
    final void removeGLPreviewFilter(GLPreviewFilterHandle handle) {
        if(!m_GLPreviewFilterHandles.contains(handle)) {
            return;
        }

        LOG.V(TAG, "removeGLPreviewFilter() - Handle : ", handle);
        if(handle.isInitialized) {
            handle.filter.release();
            handle.isInitialized = true;
        }

        releasePreviewFilterTextures();
        m_GLPreviewFilterHandles.remove(handle);
        if(m_GLPreviewFilterHandles.isEmpty()) {
            m_FlipGLFilterTextureX = false;
            m_FlipGLFilterTextureY = false;
            selectPreviewShader();
        }
        invokeAsync(new Runnable() {    // removeGLPreviewFilter()
            @Override
            public void run() {
                onPreviewFilterRemoved();
            }
        });
    }

    /**
     * Called by closing a calculator handle on the component's thread; the bounds are recomputed
     * without it.
     */
    private void removePreviewBoundsCalculator(Handle handle, int reserved) {
        threadAccessCheck();
        if(handle == null) {
            LOG.V(TAG, "removePreviewBoundsCalculator() - Null handle");
            return;
        }

        synchronized(m_PreviewBoundsCalcHandles) {
            if(!m_PreviewBoundsCalcHandles.remove(handle)) {
                LOG.W(TAG, "removePreviewBoundsCalculator() - Invalid handle");
                return;
            }
            LOG.V(TAG, "removePreviewBoundsCalculator() - Handle : ", handle);
        }
        updateViewfinderBounds(null);
    }

    /**
     * Runs on the GL thread and undoes the setup in reverse: context destroyed first, then
     * deinitialize; the count then drops on the UI thread.
     */
    final void removePreviewRendererInternal(PreviewRendererHandle rendererHandle) {
        if(m_PreviewRendererHandles.remove(rendererHandle)) {
            LOG.V(TAG, "removePreviewRendererInternal() - Handle : ", rendererHandle);
            if(rendererHandle.isEglContextCreated) {
                rendererHandle.renderer.onEglContextDestroyed(createPreviewRenderingParams(null));
                rendererHandle.isEglContextCreated = false;
            }
            if(rendererHandle.isInitialized) {
                rendererHandle.renderer.onDeinitialize(createPreviewRenderingParams(null));
                rendererHandle.isInitialized = false;
            }
            invokeAsync(m_OnPreviewRendererRemovedRunnable);
        }
    }

    final void removeRSPreviewFilter(RSPreviewFilterHandle filterHandle) {
        // SimpleRenderScriptFilter instances are in the RGBA list and other filters in the YUV
        // list, so removal searches the matching one.
        boolean removed = (filterHandle.filter instanceof SimpleRenderScriptFilter) ? m_RgbaPreviewFilterHandles.remove(filterHandle) : m_YuvPreviewFilterHandles.remove(filterHandle);
        if(!removed) {
            return;
        }

        LOG.V(TAG, "removeRSPreviewFilter() - Handle : ", filterHandle);
        if(filterHandle.isInitialized) {
            filterHandle.filter.release(m_RenderScript);
            filterHandle.isInitialized = false;
        }
        // With no RS filter left, flips reset and frame callbacks are removed on the camera
        // thread, so frames stop being copied.
        if(m_YuvPreviewFilterHandles.isEmpty() && m_RgbaPreviewFilterHandles.isEmpty()) {
            m_FlipRSFilterTextureX = false;
            m_FlipRSFilterTextureY = false;
            selectPreviewShader();
            getCameraThread().invokeAsync(m_ClearPreviewCallbackRunnable);
        }
        invokeAsync(new Runnable() {
            @Override
            public void run() {
                onPreviewFilterRemoved();
            }
        });
    }

    /**
     * Per surface: onPreRender for all (a renderer may clear drawPreview), onRender for priorities
     * below 2, the preview quad, onRender for the rest, the cover on the default surface, then
     * onPostRender for all. The drawing context is committed whenever the priority changes.
     */
    private void renderPreview(RenderingSurfaceHandle surfaceHandle, boolean shouldRenderPreview) {
        boolean hasPreviewRender =  false;
        if(surfaceHandle != m_DefaultRenderingSurfaceHandle) {
            // Extra surfaces are cleared here; the default surface is not cleared by this method.
            long t = IOpenGLContext.PROFILE_GL_OPERATION ? SystemClock.elapsedRealtime() : 0;
            GLES20.glDepthMask(true);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glClearColor(0, 0, 0, shouldRenderPreview ? 1 : 0);
            if(IOpenGLContext.PROFILE_GL_OPERATION) {
                long costedTime = SystemClock.elapsedRealtime() - t;
                if(costedTime > 20) {
                    LOG.W(TAG, "renderPreview() - Take " + costedTime + " ms to call glDepthMask() / glClear() / glClearColor()");
                }
            }
        }
        // Rebuilds resources lost through clearPreviewGLResources before drawing.
        if(!m_IsPreviewGLResourcesCreated) {
            createPreviewGLResources(false);
        }

        if(shouldRenderPreview && m_DisablePreviewRenderingHandles.size() > 0) {
            LOG.W(TAG, "renderPreview() - Preview rendering is disabled temporarily, handle count : " + m_DisablePreviewRenderingHandles.size());
            shouldRenderPreview = false;
        }
        if(surfaceHandle.drawingContext == null) {
            surfaceHandle.drawingContext = new DrawingContext().setCoordinateSystem(DrawingContext.CoordinateSystem.X_RIGHT_Y_DOWN);
        }
        DrawingContext drawingContext = surfaceHandle.drawingContext;
        drawingContext.open(surfaceHandle.mvpMatrix);
        DrawingTransaction.open();
        try {
            if(shouldRenderPreview) {
                updatePreviewBounds(surfaceHandle.previewBounds, surfaceHandle.rotation);
            }
            IOpenGLViewfinder.PreviewRenderingParams renderingParams = null;
            HandleList<PreviewRendererHandle> rendererHandles = m_PreviewRendererHandles;

            hasPreviewRender = !rendererHandles.isEmpty();
            if(hasPreviewRender) {
                renderingParams = createPreviewRenderingParams(surfaceHandle);
                renderingParams.drawPreview = shouldRenderPreview;

                int priority = -1;
                for(PreviewRendererHandle rendererHandle : rendererHandles) {
                    if(!rendererHandle.isInitialized) {
                        rendererHandle.renderer.onInitialize(renderingParams);
                        rendererHandle.isInitialized = true;
                    }
                    if(!rendererHandle.isEglContextCreated) {
                        rendererHandle.renderer.onEglContextCreated(renderingParams);
                        rendererHandle.isEglContextCreated = true;
                    }
                    if(rendererHandle.priority != priority) {
                        drawingContext.commit();
                        priority = rendererHandle.priority;
                    }
                    rendererHandle.renderer.onPreRender(drawingContext, renderingParams);
                }
                drawingContext.commit();
                shouldRenderPreview = renderingParams.drawPreview;
            }

            // renderers with priority below 2 are drawn under the preview, the rest above it
            ListIterator<PreviewRendererHandle> rendererHandleIterator = null;
            if(hasPreviewRender) {
                int priority = -1;
                for(rendererHandleIterator = rendererHandles.listIterator(); rendererHandleIterator.hasNext(); ) {
                    PreviewRendererHandle rendererHandle = rendererHandleIterator.next();
                    if(rendererHandle.priority >= 2) {
                        break;
                    }
                    if(rendererHandle.priority != priority) {
                        drawingContext.commit();
                        priority = rendererHandle.priority;
                    }
                    rendererHandle.renderer.onRender(drawingContext, renderingParams);
                }
            }

            if(shouldRenderPreview) {
                drawingContext.commit();
                drawingContext.draw(m_PreviewRectangle);
            }
            // The loop that broke on priority >= 2 has already consumed that handle. Stepping back
            // once makes the second pass start with it. When the first loop ran out without
            // breaking, the iterator is moved forward again so no handle is rendered twice.
            if(rendererHandleIterator != null) {
                if(rendererHandleIterator.hasPrevious() && rendererHandleIterator.previous().priority < 2) {
                    rendererHandleIterator.next();
                }
                int priority = -1;
                while(rendererHandleIterator.hasNext()) {
                    PreviewRendererHandle rendererHandle = rendererHandleIterator.next();
                    if(rendererHandle.priority != priority) {
                        drawingContext.commit();
                        priority = rendererHandle.priority;
                    }
                    rendererHandle.renderer.onRender(drawingContext, renderingParams);
                }
            }

            if(m_PreviewCoverRectangle != null && m_PreviewCoverAnimation != null && surfaceHandle == m_DefaultRenderingSurfaceHandle) {
                m_PreviewCoverRectangle.setBounds(0, 0, surfaceHandle.surfaceSize.width, surfaceHandle.surfaceSize.height);
                drawingContext.commit();
                drawingContext.draw(m_PreviewCoverRectangle);
            }

            if(hasPreviewRender) {
                int priority = -1;
                for(PreviewRendererHandle rendererHandle : rendererHandles) {
                    if(rendererHandle.priority != priority) {
                        drawingContext.commit();
                        priority = rendererHandle.priority;
                    }
                    rendererHandle.renderer.onPostRender(drawingContext, renderingParams);
                }
            }
        } finally {
            drawingContext.commitAndClose();
            DrawingTransaction.commitAndClose();
        }
    }

    /**
     * Draws the current source into the frame buffer at preview size, with the first filter's
     * input matrix: the camera texture directly or the RenderScript output. finally restores the
     * default surface's viewport.
     */
    private void renderPreviewToFilterTexture() {
        m_DefaultRenderingSurfaceHandle.drawingContext.open(m_GLPreviewFilterHandles.getFirst().inputMvpMatrix);
        try {
            m_PreviewGLFrameBuffer.bind();
            GLES20.glViewport(0, 0, m_PreviewSizeInGLThread.width, m_PreviewSizeInGLThread.height);
            GLES20.glDepthMask(true);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glClearColor(0, 0, 0, 0);
            if(m_PreviewFilterTextureRectangle == null) {
                m_PreviewFilterTextureRectangle = new Rectangle();
            }

            // The camera texture is sampled directly only outside review, once a frame has come,
            // and without RS filters; otherwise the RS output is used, flipped horizontally by its
            // X flip XOR the mirror flag.
            boolean shouldUseDirectRender = (!m_IsReviewing && ((!m_IsWaitingForFirstPreviewFrame || m_IsFirstPreviewFrameReceived) && m_YuvPreviewFilterHandles.isEmpty() && m_RgbaPreviewFilterHandles.isEmpty()));
            if(shouldUseDirectRender) {
                m_PreviewFilterTextureRectangle.setFragmentShader(m_DirectPreviewShader);
                m_PreviewFilterTextureRectangle.setTextureFlipX(false);
            } else {
                m_PreviewFilterTextureRectangle.setFragmentShader(m_RSPreviewShader);
                m_PreviewFilterTextureRectangle.setTextureFlipX(m_FlipRSFilterTextureX ^ m_IsMirroredPreview);
            }
            m_PreviewFilterTextureRectangle.setBounds(0, 0, m_PreviewSizeInGLThread.width, m_PreviewSizeInGLThread.height);
            m_DefaultRenderingSurfaceHandle.drawingContext.draw(m_PreviewFilterTextureRectangle);
        } finally {
            m_DefaultRenderingSurfaceHandle.drawingContext.commitAndClose();
            m_PreviewGLFrameBuffer.unbind();
            GLES20.glViewport(0, 0, m_DefaultRenderingSurfaceHandle.surfaceSize.width, m_DefaultRenderingSurfaceHandle.surfaceSize.height);
        }
    }

    /**
     * Only with no force handle and no filter left: OPENGL stays as it is, OPENGL_IF_NEEDED goes
     * to DirectOutput, and OPENGL_EXCEPT_RECORDING follows the camera mode.
     */
    final void resetPreviewRenderingMode() {
        if(m_Force3DPreviewRenderingHandles.isEmpty() && m_PreviewFilterCount <= 0) {
            boolean succeeded;
            switch(PREVIEW_RENDERING_POLICY) {
                default:
                    return;
                case OPENGL:
                    return;
                case OPENGL_IF_NEEDED:
                    succeeded = changePreviewRenderingMode(PreviewRenderingMode.DirectOutput, 0);
                    break;
                case OPENGL_EXCEPT_RECORDING:
                    if(getCameraMode() != CameraMode.Video) {
                        succeeded = changePreviewRenderingMode(PreviewRenderingMode.OpenGL, 0);
                    } else {
                        succeeded = changePreviewRenderingMode(PreviewRenderingMode.DirectOutput, 0);
                    }
                    break;
            }
            if(!succeeded) {
                LOG.E(TAG, "resetPreviewRenderingMode() - Fail to change rendering mode");
            }
        }
    }

    /**
     * Reached by closing a source rectangle handle; the counting and thread dispatch follow
     * setPreviewSourceRect.
     */
    private void restorePreviewSourceRect(final Handle handle, final int flags) {
        if(handle == null) {
            LOG.V(TAG, "restorePreviewSourceRect() - Null handle");
            return;
        }

        // flag 2: change without animation
        boolean animate = (flags & 2) == 0;
        if(isDependencyThread()) {
            (animate ? m_BeginChangePreviewSrcRectRunnable : m_BeginChangePreviewSrcRectNoAniRunnable).run();
        } else {
            invokeAsync(animate ? m_BeginChangePreviewSrcRectRunnable : m_BeginChangePreviewSrcRectNoAniRunnable);
        }

        LOG.V(TAG, "restorePreviewSourceRect() - Handle : ", handle);
        if(m_OpenGLContext.isGLThread() && !m_IsRenderingDefaultSurface) {
            restorePreviewSourceRectInternal(handle, flags);
        } else if(!m_OpenGLContext.runInGLThread(new Runnable() {
            @Override
            public void run() {
                restorePreviewSourceRectInternal(handle, flags);
            }
        }, 1)) {
            LOG.E(TAG, "restorePreviewSourceRect() - Fail to perform cross-thread operation");
        }
    }

    /**
     * Something is sent again only if the removed handle was the active last one. Example: with
     * [A,B], removing B (index 1, new size 1) applies A again; removing A (index 0, new size 1)
     * changes nothing and B stays. The animate flag comes from the removed handle.
     */
    final void restorePreviewSourceRectInternal(Handle handle, int flags) {
        int index = m_PreviewSourceRectHandles.indexOf(handle);
        if(index < 0) {
            LOG.V(TAG, "restorePreviewSourceRectInternal() - Invalid handle");
            return;
        }
        LOG.V(TAG, "restorePreviewSourceRectInternal() - Handle : ", handle);
        m_PreviewSourceRectHandles.remove(index);
        if(index == m_PreviewSourceRectHandles.size()) {
            int flag = (((PreviewSourceRectHandle) handle).flags & 2) == 0 ? 1 : 0;
            if(index == 0) {
                LOG.V(TAG, "restorePreviewSourceRectInternal() - Restore to default source rectangle");
                setPreviewBrushSourceRect(0, 0, 1, 1);
                sendMessage(this, 10060, flag, 0, new float[]{0, 0, 1, 1});
            } else {
                PreviewSourceRectHandle activeHandle = m_PreviewSourceRectHandles.getLast();
                LOG.V(TAG, "restorePreviewSourceRectInternal() - Active handle : ", activeHandle);
                LOG.V(TAG, "restorePreviewSourceRectInternal() - Rect : (", activeHandle.left, ", ", activeHandle.top, ", ", activeHandle.right, ", ", activeHandle.bottom, ")");
                setPreviewBrushSourceRect(activeHandle.left, activeHandle.top, activeHandle.right, activeHandle.bottom);
                sendMessage(this, 10060, flag, 0, new float[]{activeHandle.left, activeHandle.top, activeHandle.right, activeHandle.bottom});
            }
        }
    }

    /**
     * Reselects without the RS override; the overload's argument is only ever false from here.
     */
    private void selectPreviewShader() {
        selectPreviewShader(false);
    }

    /**
     * GL filter output wins when GL filters and their shader exist. Otherwise the RS output is
     * used when any RS filter exists, or when a postview is present and either a review runs or no
     * frame has come yet. Otherwise the camera texture is used directly.
     */
    private void selectPreviewShader(boolean hasRsFilter) {
        if(m_PreviewRectangle != null) {
            boolean useGlFiter =  ((!hasRsFilter && !m_GLPreviewFilterHandles.isEmpty()) && m_TexturePreviewShader != null);
            boolean useRsFilter;
            if(((!m_IsReviewing && m_IsFirstPreviewFrameReceived) || !m_IsPostviewReceived)
                    && m_YuvPreviewFilterHandles.isEmpty() && m_RgbaPreviewFilterHandles.isEmpty()) {
                useRsFilter = false;
            } else {
                useRsFilter = true;
            }

            if(useGlFiter) {
                if(m_PreviewRectangle.getFragmentShader() != m_TexturePreviewShader) {
                    LOG.V(TAG, "selectPreviewShader() - Use texture preview shader");
                    m_PreviewRectangle.setFragmentShader(m_TexturePreviewShader);
                }
            } else if(useRsFilter) {
                if(m_PreviewRectangle.getFragmentShader() != m_RSPreviewShader) {
                    LOG.V(TAG, "selectPreviewShader() - Use RS preview shader");
                    m_PreviewRectangle.setFragmentShader(m_RSPreviewShader);
                }
            } else {
                if(m_PreviewRectangle.getFragmentShader() != m_DirectPreviewShader) {
                    LOG.V(TAG, "selectPreviewShader() - Use direct preview shader");
                    m_PreviewRectangle.setFragmentShader(m_DirectPreviewShader);
                }
            }

            // RS flips are XORed with GL flips; a mirrored frame shown straight from RS output is
            // flipped horizontally once more.
            boolean flipGlFilterX = false;
            boolean flipGlFilterY = false;
            if(useRsFilter) {
                flipGlFilterX = m_FlipRSFilterTextureX;
                flipGlFilterY = m_FlipRSFilterTextureY;
            }
            if(useGlFiter) {
                if(m_FlipGLFilterTextureX) {
                    if(!flipGlFilterX) {
                        flipGlFilterX = true;
                    } else {
                        flipGlFilterX = false;
                    }
                }
                if(m_FlipGLFilterTextureY) {
                    if(!flipGlFilterY) {
                        flipGlFilterY = true;
                    } else {
                        flipGlFilterY = false;
                    }
                }
            }

            m_PreviewRectangle.setTextureFlipX(m_IsMirroredPreview && useRsFilter && !useGlFiter ? !flipGlFilterX : flipGlFilterX);
            m_PreviewRectangle.setTextureFlipY(flipGlFilterY);

        }
    }

    /**
     * Turns the top-down rectangle into texture space with the y origin at the bottom: top 0.25
     * becomes 0.75. It is stored even when no rectangle exists yet, and createPreviewGLResources
     * applies it later.
     */
    private void setPreviewBrushSourceRect(float brushLeft, float brushTop, float brushRight, float brushBottom) {
        brushTop = 1.0f - brushTop;
        brushBottom = 1.0f - brushBottom;

        if(m_PreviewRectangle != null) {
            m_PreviewRectangle.setTextureSourceRect(brushLeft, brushTop, brushRight, brushBottom);
        }
        m_PreviewBrushSourceRect.set(brushLeft, brushTop, brushRight, brushBottom);
    }

    @Override
    public CloseableHandle setPreviewSourceRect(float left, float top, float right, float bottom, int flags) {
        return setPreviewSourceRect(null, left, top, right, bottom, flags);
    }

    /**
     * Passing a valid existing handle moves its rectangle without pushing a new stack entry.
     * OpenGL mode only; flag 2 disables the animation.
     */
    @Override
    public CloseableHandle setPreviewSourceRect(Handle handle, float left, float top, float right, float bottom, int flags) {
        final PreviewSourceRectHandle sourceRectHandle;

        if(m_PreviewRenderingMode != PreviewRenderingMode.OpenGL) {
            LOG.W(TAG, "setPreviewSourceRect() - Current preview rendering mode is " + m_PreviewRenderingMode);
            return null;
        }
        if(!CloseableHandle.isValid(handle)) {
            sourceRectHandle = new PreviewSourceRectHandle(left, top, right, bottom, flags);
            LOG.V(TAG, "setPreviewSourceRect() - Create handle : ", sourceRectHandle);
        } else if(!(handle instanceof PreviewSourceRectHandle)) {
            LOG.E(TAG, "setPreviewSourceRect() - Invalid handle");
            return null;
        } else {
            sourceRectHandle = (PreviewSourceRectHandle) handle;
            sourceRectHandle.left = left;
            sourceRectHandle.top = top;
            sourceRectHandle.right = right;
            sourceRectHandle.bottom = bottom;
            sourceRectHandle.flags = flags;
        }

        // flag 2: change without animation
        boolean animate = (flags & 2) == 0;
        if(isDependencyThread()) {
            (animate ? m_BeginChangePreviewSrcRectRunnable : m_BeginChangePreviewSrcRectNoAniRunnable).run();
        } else {
            invokeAsync(animate ? m_BeginChangePreviewSrcRectRunnable : m_BeginChangePreviewSrcRectNoAniRunnable);
        }
        // Applied directly on the GL thread between frames; otherwise queued as a rendering event.
        if(m_OpenGLContext.isGLThread() && !m_IsRenderingDefaultSurface) {
            setPreviewSourceRectInternal(sourceRectHandle);
        } else if(!m_OpenGLContext.runInGLThread(new Runnable() {
            @Override
            public void run() {
                setPreviewSourceRectInternal(sourceRectHandle);
            }
        }, 1)) {
            LOG.E(TAG, "setPreviewSourceRect() - Fail to perform cross-thread operation");
            return null;
        }

        return sourceRectHandle;
    }

    /**
     * An existing handle takes effect only if it is the active last one; a new handle is pushed
     * and becomes active.
     */
    final void setPreviewSourceRectInternal(PreviewSourceRectHandle handle) {
        LOG.V(TAG, "setPreviewSourceRectInternal() - Handle : ", handle);
        LOG.V(TAG, "setPreviewSourceRectInternal() - Rect : (", handle.left, ", ", handle.top, ", ", handle.right, ", ", handle.bottom, ")");

        boolean shouldSend;
        if(m_PreviewSourceRectHandles.contains(handle)) {
            shouldSend = m_PreviewSourceRectHandles.isLastHandle(handle);
        } else {
            m_PreviewSourceRectHandles.add(handle);
            shouldSend = true;
        }

        if(shouldSend) {
            setPreviewBrushSourceRect(handle.left, handle.top, handle.right, handle.bottom);
            sendMessage(this, 10060, (handle.flags & 2) == 0 ? 1 : 0, 0, new float[]{handle.left, handle.top, handle.right, handle.bottom});
        }
    }

    /**
     * The texture key is stored in its own field and reports a change only when the instance
     * differs.
     */
    @Override
    public <TValue> boolean setReadOnlyProperty(PropertyKey<TValue> key, TValue newValue) {
        if(key != PROPERTY_PREVIEW_TEXTURE) {
            return super.setReadOnlyProperty(key, newValue);
        }

        ExternalOESTexture oldTexture = m_PreviewTextureInUIThread;
        if(oldTexture == newValue) {
            return false;
        }
        m_PreviewTextureInUIThread = (ExternalOESTexture)newValue;
        notifyPropertyChanged(PROPERTY_PREVIEW_TEXTURE, oldTexture, (ExternalOESTexture)newValue);
        return true;
    }

    /**
     * Inflates the overlay from its ViewStub at most once. With false it inflates only for square
     * start modes; the square mask is given the screen height along the screen's long axis.
     */
    private void setupPreviewFilter(boolean enableFilter) {
        if(m_PreviewFilter != null) {
            return;
        }

        CameraStartMode cameraStartMode = getCameraActivity().getStartMode();
        boolean isSquare = false;
        switch(cameraStartMode) {
            default:
                if(!enableFilter) {
                    return;
                }
                break;

            case SquarePhoto:
            case ContactsPhoto:
                isSquare = true;
                break;
        }
        LOG.V(TAG, "setupPreviewFilter() - Inflate preview filter");
        m_PreviewFilter = ((ViewStub)getCameraActivity().findViewById(R.id.preview_filter)).inflate();
        LinearLayout filterLayout = (LinearLayout)m_PreviewFilter;
        filterLayout.setOnDrawListener(new LinearLayout.OnDrawListener() {
            @Override
            public void onDraw(Canvas canvas) {
                onDrawPreviewFilter(canvas);
            }
        });

        if(isSquare) {
            View view = m_PreviewFilter.findViewById(R.id.square_mask);
            if(UIRotation.SCREEN_ROTATION.isPortrait()) {
                ViewUtil.setHeight(view, DisplayDevice.SCREEN_HEIGHT);
            } else {
                ViewUtil.setWidth(view, DisplayDevice.SCREEN_HEIGHT);
            }
        }
    }

    /**
     * isRunningOrInitializing allows covers during initialization. With flag 1 and preview already
     * shown, it returns null; the first handle shows the cover.
     */
    @Override
    public CloseableHandle showPreviewCover(int flags) {
        threadAccessCheck();
        if(!isRunningOrInitializing()) {
            LOG.E(TAG, "showPreviewCover() - Component is not running");
            return null;
        }

        final PreviewCoverHandle handle = new PreviewCoverHandle(flags);
        LOG.V(TAG, "showPreviewCover() - Create handle : ", handle, ", flags : ", flags);
        // flag 1: only show the cover before the first preview frame
        if((flags & 1) != 0 && getCameraActivity().isFirstPreviewFrameReceived.getValue()) {
            LOG.V(TAG, "showPreviewCover() - Preview is already started");
            return null;
        }

        m_PreviewCoverHandles.add(handle);
        if(m_PreviewCoverHandles.size() == 1) {
            showPreviewCoverInternal(true);
        }
        return handle;
    }

    /**
     * A call without animation is refused while any cover state is active; the return value tells
     * whether the cover was shown.
     */
    private boolean showPreviewCoverInternal(boolean animate) {
        if(!animate && m_PreviewCoverAnimationState != AnimationState.None) {
            return false;
        }
        LOG.V(TAG, "startRatioChangeAnimation() - Start animation");
        m_PreviewCoverAnimationState = AnimationState.Waiting;
        invalidateOverlay();
        m_OpenGLContext.runInGLThread(m_ShowGLPreviewCoverRunnable, 0);
        setReadOnlyProperty(PROPERTY_IS_PREVIEW_COVER_VISIBLE, true);

        return true;
    }

    /**
     * Both handles are requested only when not already valid, so calling this again is harmless; a
     * pending stop message is cancelled.
     */
    private void startRenderingDefaultSurface() {
        if(!CloseableHandle.isValid(m_DefaultSurfaceRendererHandle)) {
            m_DefaultSurfaceRendererHandle = m_OpenGLContext.addDefaultSurfaceRenderer(m_DefaultSurfaceRenderer, 0);
        }
        if(!CloseableHandle.isValid(m_ReqRenderingDefaultSurfaceHandle)) {
            m_ReqRenderingDefaultSurfaceHandle = m_OpenGLContext.requestRenderingDefaultSurface(0);
        }
        removeMessages(10035);
    }

    /**
     * Runs on the GL thread. The postview is copied into the shared buffer, reusing it when the
     * sizes match, then converted with waitForUpdate so the next frame already shows it.
     */
    final void startReviewInGLThread() {
        if(m_IsReviewing) {
            return;
        }
        LOG.V(TAG, "startReviewInGLThread()");

        synchronized(m_PreviewBufferLock) {
            if(!m_IsPostviewReceived) {
                LOG.W(TAG, "startReviewInGLThread() - No postview received yet");
                return;
            }
            if(m_PreviewBuffer != null && m_PostviewBufferSize.equals(m_PreviewBufferSize)) {
                System.arraycopy(m_PostviewBuffer, 0, m_PreviewBuffer, 0, m_PostviewBuffer.length);
            } else {
                m_PreviewBuffer = m_PostviewBuffer.clone();
            }
            m_PreviewBufferSize.width = m_PostviewBufferSize.width;
            m_PreviewBufferSize.height = m_PostviewBufferSize.height;
            m_IsMirroredPreview = getCameraType().isFrontCamera();
        }

        m_IsReviewing = true;
        yuvPreviewFrameToTexture(true, true);
    }

    final void startWaitingForFirstPreviewFrame() {
        LOG.V(TAG, "startWaitingForFirstPreviewFrame()");
        m_OpenGLContext.runInGLThread(m_WaitingForFirstPreviewFrameRunnable, 0);
    }

    /**
     * Called with false, it covers only when no cover is active; a shown cover hides automatically
     * after 3000 ms through message 10041.
     */
    final void startRatioChangeAnimation(boolean isCircularModeSliding) {
        if (showPreviewCoverInternal(isCircularModeSliding)) {
            sendMessage(this, 10041, 3000L, true);
        }
    }

    /**
     * Each field takes what close returns, so later validity checks create new handles.
     */
    private void stopRenderingDefaultSurface() {
        m_ReqRenderingDefaultSurfaceHandle = CloseableHandle.close(m_ReqRenderingDefaultSurfaceHandle);
        m_DefaultSurfaceRendererHandle = CloseableHandle.close(m_DefaultSurfaceRendererHandle);
    }

    final void stopReviewInGLThread() {
        LOG.V(TAG, "stopReviewInGLThread()");
        m_IsReviewing = false;
        selectPreviewShader();
    }

    /**
     * When the surface rotation and screen rotation differ, the axes are swapped. Example:
     * (240,0,1680,1080) with width 1440 and height 1080 becomes (0,240,1080,1680).
     */
    private void updatePreviewBounds(Rect previewBounds, UIRotation rotation) {
        if(m_PreviewRectangle != null) {
            UIRotation screenRotation = UIRotation.SCREEN_ROTATION;
            if(previewBounds != null) {
                float boundsLeft = previewBounds.left;
                float boundsTop = previewBounds.top;
                float boundsRight = previewBounds.right;
                float boundsBottom = previewBounds.bottom;
                if((screenRotation.isPortrait()) != rotation.isPortrait()) {
                    // rotate 90: swap the axes
                    float boundsTmp = previewBounds.width();
                    boundsRight = previewBounds.height() + boundsTop;
                    boundsBottom = boundsTmp + boundsLeft;
                    boundsTmp = boundsLeft;
                    boundsLeft = boundsTop;
                    boundsTop = boundsTmp;
                }
                m_PreviewRectangle.setBounds(boundsLeft, boundsTop, boundsRight, boundsBottom);
                return;
            }
            LOG.W(TAG, "updatePreviewBounds() - No preview bounds");
        }
    }

    /**
     * Uses the screen frame in the current orientation, publishes the bounds, hands the preview
     * size to the GL thread, sets the direct view's margins in landscape and redraws the overlay.
     */
    final void updateViewfinderBounds(Size previewSize) {
        ScreenResolution screenResolution = ScreenResolution.CURRENT;
        Size frameSize = UIRotation.SCREEN_ROTATION.isPortrait() ? new Size(screenResolution.actualHeight, screenResolution.actualWidth) : new Size(screenResolution.actualWidth, screenResolution.actualHeight);
        if(previewSize == null) {
            Property<Size> property = getCameraThread().previewSize;
            previewSize = property != null ? property.getValue() : null;
        }

        Rect previewBounds = new Rect();
        calculatePreviewBounds(true, previewSize, frameSize, UIRotation.SCREEN_ROTATION, previewBounds);
        setReadOnlyProperty(PROPERTY_PREVIEW_BOUNDS, previewBounds);

        final Size inputSize = previewSize;
        m_OpenGLContext.runInGLThread(new Runnable() {    // updateViewfinderBounds
            @Override
            public void run() {
                m_PreviewSizeInGLThread.width = inputSize != null ? inputSize.width : 0;
                m_PreviewSizeInGLThread.height = inputSize != null ? inputSize.height : 0;
            }
        }, 0);

        if(m_DirectOutputSurfaceView != null) {
            int cameraOrientation = getCameraActivity().getProperty(HTCCamera.PROPERTY_CONFIGURATION_ORIENTATION);
            if(cameraOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)m_DirectOutputSurfaceView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.leftMargin = previewBounds.left;
                lp.topMargin = previewBounds.top;
                // Margins from the example bounds (240,0,1680,1080) in 1920x1080 are 240 on the
                // left and right and 0 on the top and bottom.
                lp.rightMargin = frameSize.width - previewBounds.right;
                lp.bottomMargin = frameSize.height - previewBounds.bottom;
                m_DirectOutputSurfaceView.requestLayout();
            } else {
                LOG.W(TAG, "updateViewfinderBounds() - Activity is not in landscape mode, ignore direct output surface layout");
            }
        }
        if(m_PreviewFilter != null) {
            m_PreviewFilter.invalidate();
        }
    }

    /**
     * Runs on the GL thread. The shared buffer goes through the YUV filters, YUV-to-RGBA
     * conversion and the RGBA filters, and the result reaches the RS output texture. It returns
     * early when nothing needs RenderScript or the buffer is empty.
     */
    final void yuvPreviewFrameToTexture(boolean useConversionScript, boolean waitForUpdate) {
        Bitmap bitmap = null;
        Size previewSize;
        if(!m_IsReviewing && m_YuvPreviewFilterHandles.isEmpty() && m_RgbaPreviewFilterHandles.isEmpty()) {
            LOG.W(TAG, "yuvPreviewFrameToTexture() - No RS preview filter");
            return;
        }

        if(m_RenderScript == null) {
            m_RenderScript = RenderScript.create(getCameraActivity());
        }
        if(m_YuvTypeBuilder == null) {
            m_YuvTypeBuilder = new Type.Builder(m_RenderScript, Element.U8(m_RenderScript));
        }
        if(m_RgbaTypeBuilder == null) {
            m_RgbaTypeBuilder = new Type.Builder(m_RenderScript, Element.U8_4(m_RenderScript));
        }
        if(m_YuvPreviewConversionScript == null) {
            m_YuvPreviewConversionScript = ScriptIntrinsicYuvToRGB.create(m_RenderScript, Element.U8_4(m_RenderScript));
        }

        new Size();
        synchronized(m_PreviewBufferLock) {
            if (m_PreviewBuffer == null || m_PreviewBufferSize.isEmpty()) {
                return;
            }
            previewSize = new Size(m_PreviewBufferSize);
            // Allocation and the copy from the buffer happen under the lock, so onPreviewCallback
            // cannot replace the buffer in between.
            if (!prepareYuvPreviewFilterAllocations(previewSize)) {
                return;
            }
            m_FirstYuvPreviewFilterAllocation.copyFrom(m_PreviewBuffer);
        }

        applyYuvPreviewFilters(previewSize);
        if(!prepareRgbaPreviewFilterAllocations(previewSize)) {
            return;
        }
        // The JPEG path needs useConversionScript false and no YUV filter; both calls in this
        // class pass true, so the intrinsic script path is taken.
        if(!useConversionScript && m_YuvPreviewFilterHandles.isEmpty()) {
            // convert through JPEG instead of the YUV conversion script
            Allocation lastOutputAllocation;
            if(m_YuvPreviewFilterHandles.isEmpty()) {
                lastOutputAllocation = m_FirstYuvPreviewFilterAllocation;
            } else {
                lastOutputAllocation = m_YuvPreviewFilterHandles.getLast().output;
            }
            byte[] yuvBuffer = new byte[lastOutputAllocation.getType().getX()];
            lastOutputAllocation.copyTo(yuvBuffer);
            YuvImage yuvImage = new YuvImage(yuvBuffer, ImageFormat.NV21, previewSize.width, previewSize.height, null);
            // The stream starts at width*height*2 bytes; the RGBA copy needs 4 bytes per pixel.
            ByteArrayOutputStream stream = new ByteArrayOutputStream(previewSize.width * previewSize.height * 2);
            byte[] jpegData;
            try {
                yuvImage.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 100, stream);
            } finally {
                jpegData = stream.toByteArray();
                FileUtility.closeSilently(stream);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferQualityOverSpeed = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                byte[] rgbaBuffer = new byte[previewSize.width * previewSize.height * 4];
                bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
                bitmap.copyPixelsToBuffer(ByteBuffer.wrap(rgbaBuffer));
                m_FirstRgbaPreviewFilterAllocation.copyFrom(rgbaBuffer);
            } finally {
                if(bitmap != null) {
                    bitmap.recycle();
                }
            }
        } else {
            m_YuvPreviewConversionScript.forEach(m_FirstRgbaPreviewFilterAllocation);
        }

        Allocation lastOutputAllocation = applyRgbaPreviewFilters();
        if (m_RSPreviewOutputTexture == null) {
            return;
        }
        // Sends the frame and, with waitForUpdate, yields until the texture timestamp moves, so
        // the caller knows the texture holds the new image.
        long oldTimestamp = m_RSPreviewOutputTexture.getTimestamp();
        lastOutputAllocation.ioSend();
        m_RSPreviewOutputTexture.refresh();
        if(waitForUpdate) {
            LOG.V(TAG, "yuvPreviewFrameToTexture() - Waiting for texture update [start]");
            while(m_RSPreviewOutputTexture.getTimestamp() == oldTimestamp) {
                Thread.yield();
                m_RSPreviewOutputTexture.refresh();
            }
            LOG.V(TAG, "yuvPreviewFrameToTexture() - Waiting for texture update [end]");
        }
        selectPreviewShader();
    }

    /**
     * Closing queues its removal on the GL thread as a rendering event.
     */
    final class GLPreviewFilterHandle extends CloseableHandle {
        public Texture2DFilter filter;
        public boolean flipX;
        public boolean flipY;
        public float[] inputMvpMatrix;
        public Size inputSize;
        public Texture2D inputTexture;
        public boolean isInitialized;
        public Size outputSize;
        public Texture2D outputTexture;

        @Override
        protected void onClose(int flags) {
            m_OpenGLContext.runInGLThread(new Runnable() {
                @Override
                public void run() {
                    removeGLPreviewFilter(GLPreviewFilterHandle.this);
                }
            }, 1);
        }

        protected GLPreviewFilterHandle() {
            super(null);
        }
    }

    /**
     * The filter class decides the list: SimpleRenderScriptFilter instances run on RGBA and other
     * filters on YUV. Closing removes it on the GL thread.
     */
    final class RSPreviewFilterHandle extends CloseableHandle {
        public RenderScriptFilter filter;
        public Allocation input;
        public Size inputSize;
        public boolean isInitialized;
        public Allocation output;
        public Size outputSize;

        @Override
        protected void onClose(int flags) {
            m_OpenGLContext.runInGLThread(new Runnable() {
                @Override
                public void run() {
                    removeRSPreviewFilter(RSPreviewFilterHandle.this);
                }
            }, 1);
        }

        protected RSPreviewFilterHandle() {
            super(null);
        }
    }

    /**
     * The flags record which renderer callbacks have run, so setup and teardown each happen once
     * per context.
     */
    final class PreviewRendererHandle extends CloseableHandle {
        public boolean isEglContextCreated;
        public boolean isInitialized;
        public final PreviewRenderer renderer;
        public final int priority;

        public PreviewRendererHandle(PreviewRenderer renderer, int priority) {
            super("PreviewRenderer");
            this.renderer = renderer;
            this.priority = priority;
        }

        @Override
        protected void onClose(int flags) {
            if(!m_OpenGLContext.runInGLThread(new Runnable() {
                @Override
                public void run() {
                    removePreviewRendererInternal(PreviewRendererHandle.this);
                }
            }, 0)) {
                LOG.E(TAG, "onClose() - Fail to perform cross-thread operation");
            }
        }
    }

    /**
     * The EGL surface is created on the first render; hasError keeps a failed surface from being
     * retried.
     */
    final class RenderingSurfaceHandle extends CloseableHandle {
        public DrawingContext drawingContext;
        public CloseableHandle eglSurfaceHandle;
        public boolean hasError;
        public final float[] mvpMatrix = new float[16];
        public final Rect previewBounds = new Rect();
        public final Size surfaceSize = new Size();
        public final UIRotation rotation;
        public final Surface surface;

        public RenderingSurfaceHandle(Surface surface, UIRotation rotation) {
            super("AttachedSurface");
            this.rotation = rotation;
            this.surface = surface;
        }

        @Override
        protected void onClose(int flags) {
            detachRenderingSurface(this, flags);
        }
    }

    /**
     * Normalized top-down coordinates; closing removes the handle and brings back the previous
     * rectangle.
     */
    public final class PreviewSourceRectHandle extends CloseableHandle {
        public float left;
        public float top;
        public float right;
        public float bottom;
        public int flags;

        public PreviewSourceRectHandle(float left, float top, float right, float bottom, int flags) {
            super("PreviewSourceRectangle");
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.flags = flags;
        }

        @Override
        protected void onClose(int closeFlags) {
            restorePreviewSourceRect(this, closeFlags);
        }
    }

    public final class PreviewBoundsCalculatorHandle extends CloseableHandle {
        public final PreviewBoundsCalculator calculator;

        public PreviewBoundsCalculatorHandle(PreviewBoundsCalculator calculator) {
            super("PreviewBoundsCalculator");
            this.calculator = calculator;
        }

        @Override
        protected void onClose(int flags) {
            removePreviewBoundsCalculator(this, flags);
        }
    }

    /**
     * Flag 1 makes the cover end with the first preview frame.
     */
    final class PreviewCoverHandle extends CloseableHandle {
        public final int flags;

        public PreviewCoverHandle(int flags) {
            super("PreviewCover");
            this.flags = flags;
        }

        @Override
        protected void onClose(int closeFlags) {
            hidePreviewCover(this);
        }
    }
}
