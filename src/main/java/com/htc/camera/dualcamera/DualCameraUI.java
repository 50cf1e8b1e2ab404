/*
 * Shows a second camera's preview on screen next to the main viewfinder and drives the review of
 * dual-camera captures, for the Normal, HumanJoint and HalfSplit capture styles. Work is split
 * between two sides. This component's thread handles lifecycle, properties, activity callbacks and
 * numbered messages exchanged with DualCameraController. The rendering side (events queued with
 * queueRenderingEvent or runInGLThread, plus the drawing callbacks) creates the external texture,
 * draws the secondary preview, split grips and review images, and reports back through invokeAsync
 * and sendMessage. enter has to come first: it links the controller, sets isDualCameraEnabled and
 * registers the bounds calculator and the renderer, while exit undoes these steps and many
 * handlers check the flag before acting. Preview geometry is kept in m_PreviewBound and the
 * border, touch and resize rectangles derived from it under m_PreviewBoundLock, while the split
 * ratios are volatile floats clamped to 0.25..0.75.
 */
package com.htc.camera.dualcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.UIState;
import com.htc.camera.CameraPreviewState;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureHandle;
import com.htc.camera.CaptureUIBlocker;
import com.htc.camera.CloseableHandle;
import com.htc.camera.FocusEventArgs;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IBubbleToastManager;
import com.htc.camera.IObjectTracker;
import com.htc.camera.LOG;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.Reference;
import com.htc.camera.ScreenResolution;
import com.htc.camera.StopWatch;
import com.htc.camera.TakingPictureState;
import com.htc.camera.ToastComponent;
import com.htc.camera.actionscreen.CommonActionScreen;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.data.Trigger;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.gl.ColorFragmentShader;
import com.htc.camera.gl.DrawingContext;
import com.htc.camera.gl.EglObject;
import com.htc.camera.gl.ExternalOESTexture;
import com.htc.camera.gl.IOpenGLContext;
import com.htc.camera.gl.Model;
import com.htc.camera.gl.Point3D;
import com.htc.camera.gl.Rectangle;
import com.htc.camera.gl.Texture2D;
import com.htc.camera.gl.TextureFragmentShader;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.IOpenGLViewfinder;
import com.htc.camera.ui.ISwitchCameraCarouselUI;
import com.htc.camera.ui.IViewfinder;
import com.htc.camera.widget.ColorMultiplyDrawable;
import com.htc.camera.widget.ColorMultiplyRenderer;
import com.htc.camera.event.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * An UI component for dual-camera
 * 
 */
final class DualCameraUI extends IDualCameraController
{
    
    /** The extra bound to check away from grip view */
    static final int SPLIT_RATIO_GRIP_TOUCH_PADDING = ScreenResolution.CURRENT.actualHeight / 10;
    
    /** The handle of rendering rate for swapping animation */
    private CloseableHandle m_AnimationFpsHandle;

    /** The drawable for preview border */
    private ColorMultiplyDrawable m_BorderDrawable;
    
    /** Capture handle */
    private CaptureHandle m_CaptureHandle;
    
    /** The handle to CaptureUIBlocker */
    private Handle m_CaptureUIBlockHandle;
    
    /** The CaptureUIBlocker interface */
    private CaptureUIBlocker m_CaptureUIBlockManager;

    /** The handle of CPU count lock */
    private CloseableHandle m_CpuCountLockHandle;
    
    /** The handle of CPU frequency lock */
    private CloseableHandle m_CpuFrequencyLockHandle;
    
    /** The default secondary preview bound without margin */
    private RectF m_DefaultPreviewBound;
    
    /** The view of secondary camera view */
    private View m_DualCamSecondaryView;
    
    /** A flag indicating that the left-right half split images need to be swapped */
    private boolean m_IsHalfSplitImagesSwapNeeded;
    
    /** A flag indicating that the images of left-right half split images are swapped */
    boolean m_IsHalfSplitImagesSwapped;
    
    /** A flag indicating that the preview renderer is initialized */
    private boolean m_IsPreviewRendererInitialized;
    
    /** A flag indicating whether the preview texture is available or not */
    private volatile boolean m_IsPreviewTextureAvailable;

    /** A flag indicating that we are processing final image */
    private boolean m_IsProcessingFinalImage;
    
    /** A flag indicating that the dual-camera reviewing mode is started */
    boolean m_IsReviewing;

    /** A flag indicating that whether UI is set up or not */
    private boolean m_IsSetupUI;

    /** A flag indicating whether show preview resize ui or not */
    private boolean m_IsShowPreviewResizeUI;

    /** A flag indicating that Half-Split images are being swapped */
    private boolean m_IsSwappingHalfSplitImages;

    /** A flag indicating whether the first secondary preview frame is still awaited or not */
    boolean m_IsWaitingForFirstPreviewFrame;

    /** The timestamp of last received preview frame */
    private long m_LastPreviewFrameTime;

    /** The handle of object tracking disabling */
    private Handle m_ObjectTrackingDisableHandle;

    /** The rectangle for preview background color */
    private Rectangle m_PreviewBGRectangle;

    /** The texture for preview background color */
    private Texture2D m_PreviewBGTexture;

    /** The bound of secondary camera preview border */
    private RectF m_PreviewBorderBound;

    /** The width of preview border */
    private int m_PreviewBorderWidth;

    /** The offset of preview border including line width */
    private int m_PreviewBorderOffset;

    /** The handle of preview bounds calculator */
    private CloseableHandle m_PreviewBoundsCalcHandle;

    /** The calculator intercepting secondary preview bounds */
    private final IOpenGLViewfinder.PreviewBoundsCalculator m_PreviewBoundsCalculator;

    /** The handle of preview cover */
    private CloseableHandle m_PreviewCoverHandle;

    /** The handle of preview renderer */
    private CloseableHandle m_PreviewRendererHandle;

    /** The width of preview border for resizing */
    private int m_PreviewResizeBorderWidth;

    /** The offset of preview resizing icon */
    private int m_PreviewResizeIconOffset;

    /** The width of preview resizing icon */
    private int m_PreviewResizeIconWidth;

    /** The color shader for drawing preview resizing border lines */
    private ColorFragmentShader m_PreviewResizedBorderShader;

    /** The shader for drawing preview resizing icons */
    private TextureFragmentShader m_PreviewResizedShader;

    /** The lock object for preview bounds */
    private Object m_PreviewBoundLock;

    /** The external texture model for drawing preview */
    private Model m_PreviewModel;

    /** The model vertices of preview */
    private final Point3D[] m_PreviewModelVertices;

    /** The fragment shader for drawing preview images */
    private TextureFragmentShader m_PreviewShader;

    /** The handle of primary preview source rectangle */
    private CloseableHandle m_PreviewSrcRectHandle;

    /** The external texture for previewing secondary camera */
    private volatile ExternalOESTexture m_PreviewTexture;

    /** The object for synchronizing the access of preview texture */
    private final Object m_PreviewTextureSyncRoot;

    /** The width of touch rect for resizing */
    private int m_PreviewTouchResizeWidth;

    /** The width of touch rect */
    private int m_PreviewTouchWidth;

    /** The offset of touch rect including line width */
    private int m_PreviewTouchOffset;

    /** The preview bound used for drawing */
    private RectF m_DrawingPreviewBound;
    
    /**
     * Per-frame copy of m_PreviewBorderBound used by onDrawPreview; for a non-default surface it
     * is rebuilt from the scaled drawing bound, so the stored border bound is never changed while
     * drawing.
     */
    private RectF m_DrawingPreviewBorderBound;

    /** The last accelerometer values */
    final float[] m_LastAccelerometerValues;

    /** The minimum size of Normal mode */
    final Size m_MinPreviewSize;
    
    /** The maximum size of Normal mode */
    final Size m_MaxPreviewSize;
    
    /**
     * One line rectangle per side for the Normal-style resize UI, filled in
     * onInitializePreviewRenderer and positioned from m_PreviewResizedBorderBounds at the same
     * index.
     */
    private List<Rectangle> m_PreviewResizedBorderRectangles;
    
    /**
     * Bounds of the four resize border lines: index 0 is the left line, 1 the top, 2 the right and
     * 3 the bottom, each running between the centres of two corner icons from
     * m_PreviewResizedBounds.
     */
    private List<RectF> m_PreviewResizedBorderBounds;
    
    /**
     * Bounds of the four corner resize icons in the order top-left, top-right, bottom-right,
     * bottom-left, placed around m_PreviewBorderBound by updatePreviewBound.
     */
    private List<RectF> m_PreviewResizedBounds;
    
    /**
     * Touch hot spots for resizing, one square of side m_PreviewTouchResizeWidth in each corner of
     * m_PreviewTouchBound, in the same corner order as the icons.
     */
    List<RectF> m_PreviewResizedTouchBounds;
    
    /**
     * One icon rectangle per corner, all sharing m_PreviewResizedShader; onDrawPreview indexes
     * this list 0..3, so it has to hold exactly four entries while the renderer is initialized.
     */
    private List<Rectangle> m_PreviewResizedRectangles;
    
    /**
     * Margin returned by getDefaultSecondaryPreviewBounds for the current style;
     * checkOutOfPreviewSurface keeps the secondary preview at least this far inside the preview
     * surface hit rect.
     */
    private int m_PreviewMargin;
    
    /** The bound to draw secondary preview (without margin) */
    RectF m_PreviewBound;
    
    /** The bounds of preview surface */
    Rect m_PreviewSurfaceBound;
    
    /** The bound for touch detection */
    RectF m_PreviewTouchBound;
    
    /** The model to draw review image for primary camera */
    Model m_PrimaryReviewImageModel;
    
    /** The shader to draw review image for primary camera */
    TextureFragmentShader m_PrimaryReviewImageShader;
    
    /** The model to draw review image for secondary camera */
    Model m_SecondaryReviewImageModel;
    
    /** The shader to draw review image for secondary camera */
    TextureFragmentShader m_SecondaryReviewImageShader;
    
    /**
     * Texture coordinates of the secondary preview model, rewritten by
     * setupSecondaryPreviewTexCoords; the entries follow the vertex order top-left, top-right,
     * bottom-left, bottom-right.
     */
    private final PointF[] m_PreviewModelTexCoords;
    
    /** The texture coordinates of review models */
    final PointF[] m_ReviewModelTexCoords;
    
    /**
     * Scratch vertex array reused for both review image models on every frame, in the same corner
     * order as the texture coordinates.
     */
    private final Point3D[] m_ReviewModelVertices;

    /** The current bottom ratio of split preview */
    volatile float m_SplitPrimaryRatioBottom;
    
    /** The size of split ratio grip */
    final Size m_SplitRatioGripSize;
    
    /** The current top ratio of split preview */
    volatile float m_SplitPrimaryRatioTop;
    
    /**
     * Grip drawn at the middle of the split line; it and the top and bottom grips are created
     * lazily in onDrawPreview and share one texture shader.
     */
    private Rectangle m_SplitRatioGripRectangle;
    
    /** The rectangle to draw split ratio grip */
    private Rectangle m_SplitRatioGripRectangleBottom;
    
    /**
     * Grip drawn centred on the upper edge of the surface, where the slanted split line starts.
     */
    private Rectangle m_SplitRatioGripRectangleTop;
    
    /** The shader to draw split ratio grip */
    private TextureFragmentShader m_SplitRatioGripShader;
    
    /** The UI component for bubble toast */
    IBubbleToastManager m_BubbleToastManager;
    
    /** The handle of capturing toast */
    Handle m_CapturingToastHandle;
    
    /** The controller logic for dual-camera */
    DualCameraController m_Controller;
    
    /**
     * Handle from force3DPreviewRendering, taken in enter and closed in exit, either at once or
     * later through message 10050 when exit is asked to postpone it.
     */
    CloseableHandle m_Force3DPreviewRenderingHandle;
    
    /** The gesture detector for preview surface */
    GestureDetector m_GestureDetector;
    
    /** The OpenGL ES context interface */
    IOpenGLContext m_OpenGLContext;
    
    /** The interface to IObjectTracker component */
    IObjectTracker m_ObjectTracker;
    
    /** The interface to IProcessingDialogManager component */
    ProcessingDialogComponent m_ProcessingDialogManager;
    
    /** The handle to IProcessingDialogManager */
    private Handle m_ProcessingDialogHandle;
    
    /** The interface to ISwitchCameraCarouselUI component */
    ISwitchCameraCarouselUI m_SwitchCameraUI;

    /** The UI component for toast */
    private ToastComponent m_ToastManager;
    
    /** The viewfinder providing UI layout */
    IOpenGLViewfinder m_Viewfinder;
    
    /** The time when preview drawing started */
    long m_StartPreviewDrawingTime;

    /** The handle of preview rendering disabling */
    CloseableHandle m_PreviewRenderingDisableHandle;
    
    /**
     * Rendering-rate handle that is closed whenever the recording state changes while half-split
     * style is active.
     */
    CloseableHandle m_RecordingFpsHandle;
    
    /** The handle of FPS handle for keeping rendering fps of ActionScreen a certain value */
    CloseableHandle m_ReviewScreenFpsHandle;
    
    /** A flag indicating dual camera reminder toast shown or not */
    private boolean m_ReminderToastShown;

    /** The property change listener for accelerometer */
    private final PropertyChangedListener<float[]> m_AccelerometerValuesChangedCallback = new AccelerometerPropertyListener(this);
    
    /**
     * Length of the half-split swap animation in milliseconds; onRenderReviewImages flips the
     * swapped flag once this much time has passed.
     */
    private static final int ANI_INTERVAL_MS = 300;
    /**
     * Exponent applied to the linear animation progress; being below 1 it makes the motion fast at
     * first and slow at the end, e.g. halfway in time (0.5) already gives about 0.906 of the
     * distance.
     */
    private static final double ANI_ACC = 0.142;
    
    /** The stop watch of swapping images animation for half-split style */
    private final StopWatch m_AnimationWatch;
    
    /**
     * Queued on the rendering side when the action screen opens in half-split style, so
     * onDrawPreview draws the captured review images instead of the live preview.
     */
    final Runnable m_StartRenderingReviewImagesRunnable = new Runnable() {
        public void run()
        {
            m_IsReviewing = true;
        }
    };
    
    /** The runnable to stop dual-camera review images */
    final Runnable m_StopRenderingReviewImagesRunnable = new Runnable() {
        public void run()
        {
            // Leaving review also drops the review rendering-rate handle, which
            // onHalfSplitImagesSwapAnimationCompleted sets to 10 fps.
            m_IsReviewing = false;
            m_ReviewScreenFpsHandle = CloseableHandle.close(m_ReviewScreenFpsHandle);
        }
    };

    /** The runnable to reset the swapping state of half-split images */
    private final Runnable m_ResetHalfSplitSwapStateRunnable = new Runnable() {
        @Override
        public void run()
        {
            // Acts only when the images were left swapped: the flag returns to false and both
            // review models get full opacity, so the next review starts from the unswapped layout
            // even if a capture ended mid-fade.
            if (m_IsHalfSplitImagesSwapped) {
                m_IsHalfSplitImagesSwapped = false;
                if (m_PrimaryReviewImageModel != null) {
                    m_PrimaryReviewImageModel.setOpacity(1);
                }
                if (m_SecondaryReviewImageModel != null) {
                    m_SecondaryReviewImageModel.setOpacity(1);
                }
            }
        }
    };
    
    /**
     * Posted to the GL thread by onBeginSwapHalfSplitImages, so the stopwatch read by
     * onRenderReviewImages is restarted on the thread that draws.
     */
    private final Runnable m_StarHalfSplitImagesSwapAniRunnable = new Runnable() {
        public void run()
        {
            startSwapHalfSplitImagesAnimation();
        }
    };
    
    /**
     * Queued on the rendering side by setCaptureStyle because the texture coordinates depend on
     * the style, and the preview model is updated where it is drawn.
     */
    private final Runnable m_UpdateSecondaryPreviewTexCoordsRunnable = new Runnable() {
        @Override
        public void run()
        {
            setupSecondaryPreviewTexCoords();
        }
    };
    /**
     * Renderer registered with the viewfinder in setupUI with arguments 5 and 0, and removed in
     * exit by closing m_PreviewRendererHandle.
     */
    private final IOpenGLViewfinder.PreviewRenderer m_PreviewRenderer = new DualCameraUI$8(this);
    
    /**
     * Listener given to the GestureDetector that setupUI creates for the secondary preview view.
     */
    private final GestureDetector.OnGestureListener m_GestureListener = new DualCameraUI$9(this);
    
    /** The listener to process the touch events of secondary preview */
    private final View.OnTouchListener m_TouchListener = new DualCameraUI$10(this);
    /**
     * Initializes a new instance of the DualCameraUI class.
     * 
     * @param activity The camera activity
     */
    DualCameraUI(final HTCCamera activity)
    {
        super("Dual-Camera UI", true, activity, false);
        // The bounds calculator forwards to onCalculatePreviewBounds, which takes over the primary
        // preview placement only in half-split style.
        m_PreviewBoundsCalculator = new IOpenGLViewfinder.PreviewBoundsCalculator()
        {
            @Override
            public boolean onCalculatePreviewBounds(final IOpenGLViewfinder.PreviewBoundsCalculationParams params,
                final Rect bounds)
            {
                return DualCameraUI.this.onCalculatePreviewBounds(params, bounds);
            }
        };
        m_DrawingPreviewBound = new RectF();
        m_DrawingPreviewBorderBound = new RectF();
        m_LastAccelerometerValues = new float[3];
        m_MinPreviewSize = new Size();
        m_MaxPreviewSize = new Size();
        m_PreviewBoundLock = new Object();
        m_PreviewResizedBorderBounds = new ArrayList<RectF>();
        m_PreviewResizedBounds = new ArrayList<RectF>();
        m_PreviewResizedTouchBounds = new ArrayList<RectF>();
        // Identity texture coordinates until setupSecondaryPreviewTexCoords adjusts them for the
        // capture style.
        m_PreviewModelTexCoords = new PointF[] {new PointF(0, 0),
                new PointF(1, 0),
                new PointF(0, 1),
                new PointF(1, 1) };
        m_PreviewModelVertices = new Point3D[] {
            new Point3D(),
            new Point3D(),
            new Point3D(),
            new Point3D()
        };
        m_PreviewTextureSyncRoot = new Object();
        m_ReviewModelTexCoords = new PointF[] {new PointF(0, 0),
                new PointF(1, 0),
                new PointF(0, 1),
                new PointF(1, 1) };
        m_ReviewModelVertices = new Point3D[] {
            new Point3D(),
            new Point3D(),
            new Point3D(),
            new Point3D()
        };
        // Both ratios start at 0.5, an even split with a vertical divider; setSplitRatio later
        // keeps each of them within 0.25..0.75.
        m_SplitPrimaryRatioBottom = 0.5F;
        m_SplitPrimaryRatioTop = 0.5F;
        m_SplitRatioGripSize = new Size();
        m_AnimationWatch = new StopWatch();
        m_PreviewResizedRectangles = new ArrayList<Rectangle>();
        m_PreviewResizedBorderRectangles = new ArrayList<Rectangle>();
    }

    /**
     * Moves the bounds back into the preview surface.
     * 
     * @param bounds The bounds to be checked and moved.
     */
    final void checkOutOfPreviewSurface(final RectF bounds)
    {
        // The hit rect is shrunk by m_PreviewMargin on each side and the bounds are shifted back
        // inside it without being resized, e.g. with a hit rect 0..1920, margin 30 and bounds left
        // 10, width 480, the bounds move to 30..510. HumanJoint bounds are left as they are.
        Rect hitRect = getCameraActivity().getPreviewSurfaceHitRect();
        int left = hitRect.left + m_PreviewMargin;
        int top = hitRect.top + m_PreviewMargin;
        int right = hitRect.right - m_PreviewMargin;
        int bottom = hitRect.bottom - m_PreviewMargin;
        boolean isHumanJoint = captureStyle.equals(CaptureStyle.HumanJoint);
        if (!isHumanJoint) {
            if (bounds.left < left)
                bounds.offsetTo(left, bounds.top);
            if (bounds.right > right)
                bounds.offsetTo(right - bounds.width(), bounds.top);
        }
        if (!isHumanJoint) {
            if (bounds.top < top)
                bounds.offsetTo(bounds.left, top);
            if (bounds.bottom > bottom)
                bounds.offsetTo(bounds.left, bottom - bounds.height());
        }
    }

    /**
     * Checks whether the preview texture is available or not.
     * <p>
     * This method can be called from any thread, no synchronization is needed.
     * </p>
     * 
     * @return True if the preview texture is available, false otherwise.
     */
    public boolean isPreviewTextureAvailable()
    {
        return m_IsPreviewTextureAvailable;
    }
    
    /**
     * Gets the synchronized object of preview texture.
     * 
     * @return The synchronized object of preview texture.
     */
    public final Object getPreviewTextureSyncRoot()
    {
        return m_PreviewTextureSyncRoot;
    }
    
    public final RectF getPreviewBound()
    {
        // Returns the shared RectF itself rather than a copy; the lock pairs with
        // updatePreviewBound, but fields read from the returned object later are read without the
        // lock.
        synchronized (m_PreviewBoundLock) {
            return m_PreviewBound;
        }
    }
    
    /**
     * Gets the value of the specified property.
     * 
     * @param key The property key.
     * @return The property value.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <TValue> TValue getProperty(final PropertyKey<TValue> key)
    {
        // The combined ratio is the mean of the top and bottom ratios, e.g. top 0.6 and bottom 0.4
        // read back as 0.5; the top and bottom keys return the stored values directly.
        if (key == PROPERTY_SECONDARY_PREVIEW_TEXTURE)
            return (TValue)m_PreviewTexture;
        if (key == PROPERTY_SPLIT_PRIMARY_RATIO)
            return (TValue)Float.valueOf((m_SplitPrimaryRatioTop + m_SplitPrimaryRatioBottom) / 2F);
        if (key == PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM)
            return (TValue)Float.valueOf(m_SplitPrimaryRatioBottom);
        if (key == PROPERTY_SPLIT_PRIMARY_RATIO_TOP)
            return (TValue)Float.valueOf(m_SplitPrimaryRatioTop);
        else
            return super.getProperty(key);
    }
    
    /**
     * Links to controller without waiting.
     * 
     * @return True if the controller is available, false otherwise.
     */
    final boolean linkToController()
    {
        return linkToController(false);
    }
    
    /**
     * Links to controller.
     * 
     * @param waitForController True to wait for controller is available.
     * @return True if the controller is available, false otherwise.
     */
    private boolean linkToController(final boolean waitForController)
    {
        // Looks up the controller component; with waiting it keeps retrying for up to 5000 ms,
        // otherwise it tries once. On success it links this UI to the controller and pushes the
        // current capture style, which setCaptureStyle may have stored while no controller
        // existed.
        if (m_Controller == null) {
            final StopWatch timer = waitForController ? new StopWatch() : null;
            if (timer != null)
                timer.start();
            do {
                m_Controller = getCameraThreadComponent(DualCameraController.class);
                if (m_Controller != null) {
                    m_Controller.link(this);
                    m_Controller.setCaptureStyle(captureStyle.getValue());
                    return true;
                }
            } while (waitForController && timer.getElapsedMilliSeconds() < 5000);
            return false;
        } else
            return true;
    }
    
    final void lockOrUnlockCpu()
    {
    }
    
    @Override
    protected void handleMessage(final Message msg)
    {
        // Codes 10050 through 10090 are ones this class sends to itself, either from the rendering
        // side or to delay work; codes not listed fall through to the base handler.
        switch (msg.what) {
        case 10003:
            onSecondaryPreviewStarted();
            break;
            
        // Block capture UI
        case 10004:
            // At most one block is held: an existing block is released before blocking again, with
            // the reason string carried in msg.obj.
            if (m_CaptureUIBlockManager != null) {
                if (m_CaptureUIBlockHandle != null)
                    m_CaptureUIBlockManager.unblockCaptureUI(m_CaptureUIBlockHandle);
                m_CaptureUIBlockHandle = m_CaptureUIBlockManager.blockCaptureUI((String)msg.obj, 0);
            }
            break;
            
        // Unblock capture UI
        case 10005:
            // Nothing happens when no block is held, so an unblock without an earlier block is
            // ignored.
            if (m_CaptureUIBlockHandle != null) {
                m_CaptureUIBlockManager.unblockCaptureUI(m_CaptureUIBlockHandle);
                m_CaptureUIBlockHandle = null;
            }
            break;
            
        case 10006:
            onFirstShutterReceived();
            break;
            
        case 10007:
            onCaptureStarted((CaptureHandle)msg.obj);
            break;
            
        case 10008:
        case 10009:
            onCaptureCancelledOrFailed();
            break;
            
        case 10010:
            onProcessingFinalImage();
            break;
            
        case 10011: {
                // The payload is an array holding a Boolean first and the Bitmap array second;
                // passing false lets onFinalImageProcessed load these bitmaps as review textures.
                Object[] params = (Object[])msg.obj;
                onFinalImageProcessed(((Boolean)params[0]).booleanValue(), (Bitmap[])params[1], false);
            }
            break;
            
        case 10020:
            handleImperfectHumanJointResult(msg.arg1);
            break;
            
        // Delayed release of 3D preview rendering
        case 10050:
            // Releases the forced 3D rendering that exit chose to keep for now; enter removes this
            // message, so a quick re-entry keeps the handle.
            m_Force3DPreviewRenderingHandle = CloseableHandle.close(m_Force3DPreviewRenderingHandle, 0);
            break;
            
        // Delayed UI setup
        case 10060:
            setupUI();
            break;
            
        case 10070:
            onFirstSecondaryPreviewFrameReceived();
            break;
            
        // Delayed final image processing after swapping half-split images
        case 10080:
            // Each swap tap toggles m_IsHalfSplitImagesSwapNeeded, so an even number of swaps
            // cancels out. With a swap still pending, the controller is told with 10100 and
            // processing starts again; otherwise the capture finishes without reloading review
            // bitmaps.
            if (m_IsHalfSplitImagesSwapNeeded) {
                m_IsHalfSplitImagesSwapNeeded = false;
                sendMessage(m_Controller, 10100);
                onProcessingFinalImage();
                break;
            }
            onFinalImageProcessed(true, null, true);
            break;
            
        case 10090:
            onHalfSplitImagesSwapAnimationCompleted();
            break;
            
        default:
            super.handleMessage(msg);
            break;
        }
    }

    // Initializes current instance
    @Override
    protected void initializeOverride()
    {
        // Three components arrive through callbacks and may be set after this method returns; the
        // viewfinder, GL context, toast and capture blocker are fetched directly, and later code
        // checks several of them for null.
        super.initializeOverride();
        getComponent(ProcessingDialogComponent.class, new ComponentGetCallback<ProcessingDialogComponent>() {
            @Override
            public void onComponentGot(ProcessingDialogComponent component, Object param)
            {
                m_ProcessingDialogManager = component;
            }
        });
        getComponent(IObjectTracker.class, new ComponentGetCallback<IObjectTracker>() {
            @Override
            public void onComponentGot(IObjectTracker component, Object param)
            {
                m_ObjectTracker = component;
            }
        });
        getComponent(ISwitchCameraCarouselUI.class, new ComponentGetCallback<ISwitchCameraCarouselUI>() {
            @Override
            public void onComponentGot(ISwitchCameraCarouselUI component, Object param)
            {
                m_SwitchCameraUI = component;
            }
        });
            
        m_Viewfinder = getComponent(IOpenGLViewfinder.class);
        m_OpenGLContext = getComponent(IOpenGLContext.class);
        m_ToastManager = getComponent(ToastComponent.class);
        m_CaptureUIBlockManager = getComponent(CaptureUIBlocker.class);
        final HTCCamera activity = getCameraActivity();
        // Auto-focus requests go through handleAutoFocus, which marks half-split touches on the
        // secondary side as handled.
        activity.addEventHandler(HTCCamera.EVENT_AUTO_FOCUS_STARTING, new EventHandler<FocusEventArgs>() {
            @Override
            public void onEventReceived(final Object sender, final EventKey<FocusEventArgs> key, final FocusEventArgs e)
            {
                handleAutoFocus(e);
            }
        });
        // A camera switch restarts the wait for the first secondary frame and covers the preview
        // again; both only take effect in half-split style.
        activity.switchingCameraEvent.addHandler(new com.htc.camera.event.EventHandler<OneValueEventArgs<CameraType>>() {
            @Override
            public void onEventReceived(Event<OneValueEventArgs<CameraType>> sender, Object owner, OneValueEventArgs<CameraType> args)
            {
                DualCameraUI.this.resetPreviewRenderingStates(true);
            }
        });
        // A camera mode switch can change whether object detection has to stay disabled.
        activity.switchingCameraModeEvent.addHandler(new com.htc.camera.event.EventHandler<OneValueEventArgs<CameraMode>>() {
            @Override
            public void onEventReceived(Event<OneValueEventArgs<CameraMode>> sender, Object owner, OneValueEventArgs<CameraMode> args)
            {
                updateObjectTrackingState();
            }
        });
        activity.actionScreenState.addChangedCallback(new PropertyChangedListener<UIState>() {
            @Override
            public void onPropertyChanged(final Property<UIState> key, final PropertyChangedEventArgs<UIState> e)
            {
                final UIState state = e.newValue;
                if (!isDualCameraEnabled.getValue().booleanValue() || m_Viewfinder == null)
                    return;
                // Review images are rendered only for half-split captures. When the action screen
                // closes, the live preview is covered again until a fresh secondary frame arrives,
                // and the capture kept open for review is completed.
                if (state == UIState.Opened && captureStyle.equals(CaptureStyle.HalfSplit))
                    m_Viewfinder.queueRenderingEvent(m_StartRenderingReviewImagesRunnable);
                else if (state == UIState.Closed) {
                    m_Viewfinder.queueRenderingEvent(m_StopRenderingReviewImagesRunnable);
                    DualCameraUI.this.resetPreviewRenderingStates(true);
                    completeCapture(false);
                }
            }
        });
        activity.cameraMode.addChangedCallback(new PropertyChangedListener<CameraMode>() {
            @Override
            public void onPropertyChanged(Property<CameraMode> key, PropertyChangedEventArgs<CameraMode> e)
            {
                updateObjectTrackingState();
            }
        });
        // On resume with dual camera on, the preview cover is shown again; showPreviewCover itself
        // acts only in half-split style.
        activity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> key, PropertyChangedEventArgs<Boolean> e)
            {
                final Boolean newValue = e.newValue;
                if (!newValue.booleanValue() && isDualCameraEnabled.getValue().booleanValue())
                    showPreviewCover();
            }
        });
        
        // Links to the controller each time the camera opens, which also pushes any capture style
        // stored while no controller existed.
        triggers.add(new Trigger<Boolean>(activity, HTCCamera.PROPERTY_IS_CAMERA_OPEN, Boolean.valueOf(true)) {
            @Override
            protected void onEnter()
            {
                linkToController();
            }
        });
        activity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>() {
            @Override
            public void onPropertyChanged(Property<TakingPictureState> key, PropertyChangedEventArgs<TakingPictureState> e)
            {
                final TakingPictureState newValue = e.newValue;
                // Close the capturing toast when taking picture is over
                if (newValue == TakingPictureState.Ready && m_CapturingToastHandle != null && m_BubbleToastManager != null) {
                    m_BubbleToastManager.closeBubbleToast(m_CapturingToastHandle);
                    m_CapturingToastHandle = null;
                }
            }
        });
        
        activity.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>() {
            @Override
            public void onPropertyChanged(Property<RecordingState> key, PropertyChangedEventArgs<RecordingState> e)
            {
                final RecordingState oldValue = e.oldValue, newValue = e.newValue;
                // In half-split style, any change of recording state drops the recording
                // rendering-rate handle.
                if (isDualCameraEnabled.getValue().booleanValue() && captureStyle.equals(IDualCameraController.CaptureStyle.HalfSplit))
                    if (!newValue.equals(oldValue))
                        m_RecordingFpsHandle = CloseableHandle.close(m_RecordingFpsHandle);
            }
        });
        
        // A change of the viewfinder's preview bounds re-derives the default secondary bounds and
        // every rectangle built from them.
        if (m_Viewfinder != null) {
            m_Viewfinder.addPropertyChangedCallback(IViewfinder.PROPERTY_PREVIEW_BOUNDS,
                new com.htc.camera.base.PropertyChangedListener<Rect>() {
                    @Override
                    public void onPropertyChanged(final Object sender, final PropertyKey<Rect> key, final PropertyChangeEventArgs<Rect> e)
                    {
                        resetPreviewBound();
                    }
                });
        } else {
            LOG.E(TAG, "initializeOverride() - No IOpenGLViewfinder interface");
        }
        // Mask type changes matter only for active HumanJoint style: the controller receives the
        // new value with 10040 and the secondary bounds are recomputed.
        dynamicPropertyChangedListeners.add(new DynamicPropertyChangedListener<HumanJointMaskType>(activity, "Settings.HumanJointMaskType") {
            @Override
            protected void onPropertyChanged(PropertyKey<HumanJointMaskType> key, PropertyChangeEventArgs<HumanJointMaskType> e)
            {
                final HumanJointMaskType newValue = e.newValue;
                if (isDualCameraEnabled.getValue().booleanValue() && captureStyle.equals(CaptureStyle.HumanJoint)) {
                    if (linkToController())
                        sendMessage(m_Controller, 10040, 0, 0, newValue);
                    resetPreviewBound();
                }
            }
        });
    }

    final void completeCapture(final boolean deferredFinalImageProcessing)
    {
        // Ends the current capture, guarded by m_CaptureHandle: it closes the processing dialog,
        // re-enables the action screen buttons locked during a swap and drops the review rendering
        // rate before telling the controller with 10007.
        if (m_CaptureHandle == null) {
            LOG.E(TAG, "completeCapture() - Not capturing");
            return;
        } else
            LOG.V(TAG, "completeCapture()");
        if (m_ProcessingDialogManager != null && m_ProcessingDialogHandle != null)
        {
            m_ProcessingDialogManager.closeProcessingDialog(m_ProcessingDialogHandle);
            m_ProcessingDialogHandle = null;
        }
        enableActionScreenUI();
        m_ReviewScreenFpsHandle = CloseableHandle.close(m_ReviewScreenFpsHandle);
        final HTCCamera cameraActivity = getCameraActivity();
        sendMessage(m_Controller, 10007);
        // The activity is told to finish taking the picture only while it is still in
        // TakingPicture; outside deferred processing the action screen is disabled around
        // completeTakingPicture and enabled again after it.
        if (cameraActivity.takingPictureState.equals(TakingPictureState.TakingPicture)) {
            if (!deferredFinalImageProcessing)
                cameraActivity.disableActionScreen();
            cameraActivity.completeTakingPicture(m_CaptureHandle);
            if (!deferredFinalImageProcessing)
                cameraActivity.enableActionScreen();
        }
        // All capture and swap state is cleared and a pending delayed processing message is
        // removed, so a late 10080 cannot act on the next capture.
        m_CaptureHandle = null;
        m_IsHalfSplitImagesSwapNeeded = false;
        m_IsSwappingHalfSplitImages = false;
        m_IsProcessingFinalImage = false;
        removeMessages(10080);
        
        // The swapped flag and review opacities are read while drawing, so their reset runs on the
        // GL thread.
        if (m_OpenGLContext != null)
            m_OpenGLContext.runInGLThread(m_ResetHalfSplitSwapStateRunnable, 0);
    }

    final void copyAccelerometerValues(final float[] values, final boolean checkValues)
    {
        // Null or short input clears the stored values to zero; with checkValues an all-zero
        // reading is ignored and the previous values are kept.
        if (values == null || values.length < 3) {
            m_LastAccelerometerValues[0] = 0;
            m_LastAccelerometerValues[1] = 0;
            m_LastAccelerometerValues[2] = 0;
            return;
        }
        // Keep the last values when all-zero values are ignored
        if (checkValues && values[0] == 0 && values[1] == 0 && values[2] == 0)
            return;
        m_LastAccelerometerValues[0] = values[0];
        m_LastAccelerometerValues[1] = values[1];
        m_LastAccelerometerValues[2] = values[2];
    }

    @SuppressWarnings("deprecation")
    private void enableActionScreenUI()
    {
        // Turns the back key and the delete, set-as and share buttons back on after
        // disableActionScreenUI; nothing happens without the action screen component.
        CommonActionScreen actionScreen = getComponent(CommonActionScreen.class);
        if (actionScreen != null) {
            actionScreen.setBackKeyEnabled(true);
            actionScreen.setDeleteButtonEnabled(true);
            actionScreen.setSetAsButtonEnabled(true);
            actionScreen.setShareButtonEnabled(true);
        }
    }
    @Override
    public void enter(final int property)
    {
        // Entering again while the flag is already set only logs a warning.
        if (isDualCameraEnabled.getValue().booleanValue()) {
            LOG.W(TAG, "enter() - Dual-camera mode is already entered");
            return;
        }
        LOG.V(TAG, "enter(", property, ")");
        final HTCCamera activity = getCameraActivity();
        final CameraPreviewState previewState = activity.getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE);
        // Bit 1 of property suppresses a preview restart; without it the preview restarts only if
        // it is started or starting.
        final boolean restartPreview = (property & 1) == 0
            && (previewState == CameraPreviewState.STARTED || previewState == CameraPreviewState.STARTING);
        CameraType newCameraType;
        boolean newCameraTypeSpecified = true;
        // Normal keeps the current camera type; HalfSplit asks for the main camera as specified,
        // and HumanJoint passes the main camera without marking it as specified.
        switch (this.captureStyle.getValue()) {
        case Normal:
            newCameraType = getCameraType();
            break;

        case HumanJoint:
            newCameraType = CameraType.Main;
            newCameraTypeSpecified = false;
            break;

        case HalfSplit:
        default:
            newCameraType = CameraType.Main;
            break;
        }
        activity.switchMode(newCameraType, CameraMode.Photo, newCameraTypeSpecified, restartPreview);
        // If a delayed release from an earlier exit is still pending, the handle is still valid
        // and is kept; removing message 10050 stops it from being closed afterwards.
        if (!CloseableHandle.isValid(m_Force3DPreviewRenderingHandle) && m_Viewfinder != null)
            m_Force3DPreviewRenderingHandle = m_Viewfinder.force3DPreviewRendering(1);
        removeMessages(10050);
        // Waits up to 5000 ms for the controller; on failure the forced rendering is dropped and
        // dual camera stays off.
        if (!linkToController(true)) {
            LOG.E(TAG, "enter() - Cannot link to controller");
            m_Force3DPreviewRenderingHandle = CloseableHandle.close(m_Force3DPreviewRenderingHandle);
        } else {
            // Setup order: controller enter, its request for review images when a review follows
            // (the half-split review draws them), the enabled flag, bounds calculator, split grip
            // size, primary source rect, then the UI. The later steps read isDualCameraEnabled, so
            // it must be set before them.
            m_Controller.enter(0);
            sendMessage(m_Controller, 10030, 0, 0, getCameraActivity().needsActionScreen());
            isDualCameraEnabled.setValue(propertyOwnerKey, Boolean.valueOf(true));
            lockOrUnlockCpu();
            if (m_Viewfinder != null)
                m_PreviewBoundsCalcHandle = m_Viewfinder.addPreviewBoundsCalculator(m_PreviewBoundsCalculator, 0);
            if (captureStyle.equals(CaptureStyle.HalfSplit))
                setupSplitRatioGrip();
            setupPrimaryPreviewSourceRect();
            // While the activity is launching, UI setup is posted to this class's queue as 10060
            // instead of running now; exit removes that message if it is still pending.
            if (getCameraActivity().isLaunching.getValue().booleanValue())
                sendMessage(this, 10060);
            else
                setupUI();
            resetPreviewRenderingStates(true);
            updateObjectTrackingState();
            // Accelerometer updates are listened to only between enter and exit.
            getCameraActivity().accelerometerValues.addChangedCallback(m_AccelerometerValuesChangedCallback);
        }
    }
    @Override
    public void exit(final int property)
    {
        // Leaving when not entered does nothing. Bit 1 of property asks the closed handles to
        // discard buffers, and bit 0x10000 postpones the forced 3D rendering release to message
        // 10050.
        if (!isDualCameraEnabled.getValue().booleanValue())
            return;
        LOG.V(TAG, "exit(", property, ")");
        final boolean discardBuffer = (property & 1) != 0;
        if (CloseableHandle.isValid(m_Force3DPreviewRenderingHandle)) {
            if ((property & 0x10000) == 0) {
                m_Force3DPreviewRenderingHandle = CloseableHandle.close(
                    m_Force3DPreviewRenderingHandle, discardBuffer ? 1 : 0);
            } else
                sendMessage(this, 10050);
        }
        m_PreviewBoundsCalcHandle = CloseableHandle.close(m_PreviewBoundsCalcHandle, discardBuffer ? 1 : 0);
        m_PreviewSrcRectHandle = CloseableHandle.close(m_PreviewSrcRectHandle);
        if (m_Viewfinder != null) {
            // GL objects are released on the rendering side, where they were created.
            m_Viewfinder.queueRenderingEvent(new Runnable() {
                    @Override
                    public void run()
                    {
                        onDeinitializePreviewRenderer();
                    }
            });
        }
        // A pending delayed UI setup from enter is cancelled, as is any pending capture UI block
        // message.
        removeMessages(10060);
        if (!linkToController())
            LOG.E(TAG, "exit() - Cannot link to controller");
        else
            m_Controller.exit(0);
        if (m_CaptureUIBlockHandle != null) {
            m_CaptureUIBlockManager.unblockCaptureUI(m_CaptureUIBlockHandle);
            m_CaptureUIBlockHandle = null;
        }
        removeMessages(10004);
        // The enabled flag is cleared before updateObjectTrackingState, so object detection is
        // enabled again on the way out.
        isDualCameraEnabled.setValue(propertyOwnerKey, Boolean.valueOf(false));
        m_ReminderToastShown = false;
        updateObjectTrackingState();
        // Closing the renderer and cover handles takes them off the viewfinder; the secondary view
        // stops receiving touches until setupUI runs again.
        m_PreviewRendererHandle = CloseableHandle.close(m_PreviewRendererHandle);
        m_PreviewCoverHandle = CloseableHandle.close(m_PreviewCoverHandle);
        if (m_DualCamSecondaryView != null)
            m_DualCamSecondaryView.setOnTouchListener(null);
        getCameraActivity().accelerometerValues.removeChangedCallback(m_AccelerometerValuesChangedCallback);
        unlockCpu();
    }

    private void disableActionScreenUI()
    {
        HTCCamera cameraActivity = getCameraActivity();
        // Acts only while the action screen is open; onBeginSwapHalfSplitImages uses it to lock
        // the buttons during a swap, and enableActionScreenUI undoes it.
        if (cameraActivity.isActionScreenOpen()) {
            @SuppressWarnings("deprecation")
            CommonActionScreen actionScreen = getComponent(CommonActionScreen.class);
            if (actionScreen != null) {
                actionScreen.setBackKeyEnabled(false);
                actionScreen.setDeleteButtonEnabled(false);
                actionScreen.setSetAsButtonEnabled(false);
                actionScreen.setShareButtonEnabled(false);
            }
        }
    }
    final void getDefaultSecondaryPreviewBounds(final CaptureStyle style, final RectF bounds,
        final Size minResizedSize, final Size maxResizedSize, final Reference<Integer> margin)
    {
        // Computes the default secondary rectangle, the optional minimum and maximum resize sizes
        // and the margin from the viewfinder's preview bounds and the given style; with no
        // viewfinder the outputs are left untouched.
        if (m_Viewfinder == null) {
            LOG.E(TAG, "getDefaultSecondaryPreviewBounds() - No IViewfinder interface");
            return;
        }
        // On the dependency thread the viewfinder's Rect is read directly; other threads take a
        // copy at once and work on that.
        final Rect previewBounds = isDependencyThread()
            ? m_Viewfinder.getProperty(IViewfinder.PROPERTY_PREVIEW_BOUNDS)
            : new Rect(m_Viewfinder.getProperty(IViewfinder.PROPERTY_PREVIEW_BOUNDS));
        UIRotation uiRotation = getUIRotation();
        Size resizedSize = new Size();
        int offset;
        
        switch (style) {
        case Normal:
            // Normal is 25% of each side by default and resizable between 22.5% and 37.5%, e.g.
            // 1920x1080 gives 480x270, a minimum of 432x243 and a maximum of 720x405; its margin
            // is the preview margin dimension plus the border width.
            resizedSize.width = (int)(previewBounds.width() * 0.25F);
            resizedSize.height = (int)(previewBounds.height() * 0.25F);
            if (minResizedSize != null) {
                minResizedSize.width = (int)(previewBounds.width() * 0.225F);
                minResizedSize.height = (int)(previewBounds.height() * 0.225F);
            }
            if (maxResizedSize != null) {
                maxResizedSize.width = (int)(previewBounds.width() * 0.375F);
                maxResizedSize.height = (int)(previewBounds.height() * 0.375F);
            }
            offset = getDimension(R.dimen.dualcam_preview_margin) + m_PreviewBorderWidth;
            break;
            
        case HumanJoint:
            // HumanJoint is 60% of each side in landscape (minimum 22.5%) and 50% in portrait
            // (minimum 33%), may grow up to the whole preview bounds, and has no margin.
            if (uiRotation.isLandscape()) {
                resizedSize.width = (int)(previewBounds.width() * 0.6F);
                resizedSize.height = (int)(previewBounds.height() * 0.6F);
                if (minResizedSize != null) {
                    minResizedSize.width = (int)(previewBounds.width() * 0.225F);
                    minResizedSize.height = (int)(previewBounds.height() * 0.225F);
                }
            } else {
                resizedSize.width = (int)(previewBounds.width() * 0.5F);
                resizedSize.height = (int)(previewBounds.height() * 0.5F);
                if (minResizedSize != null) {
                    minResizedSize.width = (int)(previewBounds.width() * 0.33F);
                    minResizedSize.height = (int)(previewBounds.height() * 0.33F);
                }
            }
            if (getSettings().getProperty(CameraSettings.PROPERTY_HUMAN_JOINT_MASK_TYPE)
                != HumanJointMaskType.ORIGINAL) {
                resizedSize.width *= 1F;
                resizedSize.height *= 1F;
            }
            if (maxResizedSize != null) {
                maxResizedSize.width = previewBounds.width();
                maxResizedSize.height = previewBounds.height();
            }
            offset = 0;
            break;
            
        case HalfSplit: {
            // Half-split width is (1 - r) / r of the preview width, r being the larger ratio, and
            // the minimum and maximum equal the default so the size is fixed, e.g. r = 0.6 on 1440
            // px gives 960 px.
            float ratio = Math.max(m_SplitPrimaryRatioTop, m_SplitPrimaryRatioBottom);
            resizedSize.width = (int)((1F - ratio) / ratio * previewBounds.width());
            resizedSize.height = previewBounds.height();
            if (minResizedSize != null) {
                minResizedSize.width = resizedSize.width;
                minResizedSize.height = resizedSize.height;
            }
            if (maxResizedSize != null) {
                maxResizedSize.width = resizedSize.width;
                maxResizedSize.height = resizedSize.height;
            }
            offset = 0;
            break;
        }
            
        default:
            offset = 0;
            break;
        }
        
        switch (style) {
        case HumanJoint:
            // HumanJoint is centred horizontally; Landscape and Portrait place it against the
            // bottom of the preview, the other rotations at the top.
            bounds.set(0, 0, resizedSize.width, resizedSize.height);
            if (uiRotation.isLandscape()) {
                int marginH = (int)(previewBounds.height() * 0.0F);
                if (uiRotation == UIRotation.Landscape)
                    bounds.offsetTo(previewBounds.left + (previewBounds.width() - bounds.width()) / 2,
                        previewBounds.height() - bounds.height() + marginH);
                else
                    bounds.offsetTo(previewBounds.left + (previewBounds.width() - bounds.width()) / 2,
                        -marginH);
                break;
            }
            if (uiRotation == UIRotation.Portrait)
                bounds.offsetTo(previewBounds.left + (previewBounds.width() - bounds.width()) / 2,
                    previewBounds.bottom - bounds.height());
            else
                bounds.offsetTo(previewBounds.left + (previewBounds.width() - bounds.width()) / 2,
                    previewBounds.top);
            break;
            
        case HalfSplit: {
            int l = ScreenResolution.CURRENT.actualWidth - previewBounds.right - previewBounds.left;
            m_DefaultPreviewBound.set(l, previewBounds.top, l + resizedSize.width, previewBounds.bottom);
            break;
        }
            
        default: {
            // Normal sits at the left edge inset by the margin and is centred on the preview
            // height, e.g. height 1080 and box height 270 give top 405.
            int l = previewBounds.left + offset;
            int t = previewBounds.height() / 2 - resizedSize.height / 2;
            bounds.set(l, t, l + resizedSize.width, t + resizedSize.height);
            break;
        }
        }
        // The margin is reported through the Reference so resetPreviewBound can store it in
        // m_PreviewMargin.
        if (margin != null)
            margin.target = offset;
    }
    
    final void handleAutoFocus(final FocusEventArgs e)
    {
        // Ignore focus requests falling into the secondary preview area of half-split style
        if (isDualCameraEnabled.getValue().booleanValue() && captureStyle.equals(CaptureStyle.HalfSplit)
            && e.focusAreas != null && e.focusAreas.length == 1 && e.focusAreas[0] != null) {
            // The split line runs from x = 1 - top at the upper edge to x = 1 - bottom at the
            // lower edge, and the single focus area's centre, shifted by 0.25, is compared with
            // that line's x at its own height. With both ratios at 0.5 the line sits at 0.5, so
            // centres left of 0.25 are marked handled.
            float centerX = e.focusAreas[0].centerX();
            float centerY = e.focusAreas[0].centerY();
            float offset = 0.25F;
            if (centerX + offset < (1F - m_SplitPrimaryRatioTop) + centerY * (m_SplitPrimaryRatioTop - m_SplitPrimaryRatioBottom)) {
                e.setHandled();
            }
        }
    }
    
    private void handleImperfectHumanJointResult(int warningType)
    {
        LOG.W(TAG, "handleImperfectHumanJointResult(" + warningType + ")");
        int messageId;
        // Warning codes 1 to 6 each map to a message string; any other code is logged and shows
        // nothing.
        switch (warningType)
        {
        case 1:
            messageId = R.string.human_joint_message_head_over_window;
            break;
        case 2:
            messageId = R.string.human_joint_message_side_face;
            break;
        case 3:
            messageId = R.string.human_joint_message_lowlight;
            break;
        case 4:
            messageId = R.string.human_joint_message_close_face;
            break;
        case 5:
            messageId = R.string.human_joint_message_multiple_face;
            break;
        case 6:
            messageId = R.string.human_joint_message_device_angle_too_large;
            break;
        default:
            return;
        }

        ToastComponent toast = getComponent(ToastComponent.class);
        if (toast != null)
            toast.showToast(messageId);
    }
    
    /**
     * Begins to swap images for half-split style.
     */
    final void onBeginSwapHalfSplitImages()
    {
        // A swap needs a running capture with the action screen open in half-split style, no swap
        // already running, no final image being processed and a GL context; each failed check is
        // logged and the call is ignored.
        if (m_CaptureHandle == null) {
            LOG.E(TAG, "onBeginSwapHalfSplitImages() - Not capturing");
        } else if (!getCameraActivity().isActionScreenOpen()) {
            LOG.E(TAG, "onBeginSwapHalfSplitImages() - Not reviewing");
        } else if (!captureStyle.equals(IDualCameraController.CaptureStyle.HalfSplit)) {
            LOG.E(TAG, "onBeginSwapHalfSplitImages() - Current capture style is " + captureStyle);
        } else if (m_IsSwappingHalfSplitImages) {
            LOG.E(TAG, "onBeginSwapHalfSplitImages() - Swapping images");
        } else if (m_IsProcessingFinalImage) {
            LOG.W(TAG, "onBeginSwapHalfSplitImages() - Processing final image");
        } else if (m_OpenGLContext == null) {
            LOG.E(TAG, "onBeginSwapHalfSplitImages() - No IOpenGLContext context");
        } else {
            // Buttons are locked for the animation, the pending-swap flag is toggled, the surface
            // rendering rate gets an infinite maximum, the 10 fps review rate is dropped, and any
            // scheduled final processing is removed so it waits for this swap.
            disableActionScreenUI();
            m_IsHalfSplitImagesSwapNeeded = !m_IsHalfSplitImagesSwapNeeded;
            m_IsSwappingHalfSplitImages = true;
            m_AnimationFpsHandle = m_OpenGLContext.setDefaultSurfaceRenderingRate(Float.NaN,
                Float.POSITIVE_INFINITY, 0);
            m_ReviewScreenFpsHandle = CloseableHandle.close(m_ReviewScreenFpsHandle);
            m_OpenGLContext.runInGLThread(m_StarHalfSplitImagesSwapAniRunnable, 0);
            removeMessages(10080);
        }
    }
    final boolean onCalculatePreviewBounds(final IOpenGLViewfinder.PreviewBoundsCalculationParams params,
        final Rect bounds)
    {
        // Only half-split overrides the layout: the primary preview is fitted into the container
        // and its left edge moves right by a quarter of its width, e.g. a fit of 0..1920 becomes
        // 480..1920, leaving the left part for the secondary preview. Returning false leaves the
        // viewfinder's own bounds in place.
        if (captureStyle.equals(CaptureStyle.HalfSplit)) {
            ImageUtility.getRatioStretchBounds(0, 0, params.containerSize.width,
                params.containerSize.height, params.previewSize.width,
                params.previewSize.height, false, bounds);
            bounds.left += bounds.width() * 0.25F;
            return true;
        } else
            return false;
    }

    final void onDeinitializePreviewRenderer()
    {
        // Releases every GL object made by the rendering callbacks and writes each result back
        // into its field, so the next initialization starts fresh; the resize lists are emptied so
        // four new rectangles can be added.
        m_PreviewTexture = EglObject.release(m_PreviewTexture);
        m_PreviewShader = EglObject.release(m_PreviewShader);
        m_PreviewModel = EglObject.release(m_PreviewModel);
        m_PrimaryReviewImageModel = EglObject.release(m_PrimaryReviewImageModel);
        m_PrimaryReviewImageShader = EglObject.release(m_PrimaryReviewImageShader);
        m_SecondaryReviewImageModel = EglObject.release(m_SecondaryReviewImageModel);
        m_SecondaryReviewImageShader = EglObject.release(m_SecondaryReviewImageShader);
        if (m_SplitRatioGripShader != null) {
            // The grip texture is released together with its shader.
            EglObject.release(m_SplitRatioGripShader.getTexture());
            m_SplitRatioGripShader = EglObject.release(m_SplitRatioGripShader);
        }
        m_SplitRatioGripRectangle = EglObject.release(m_SplitRatioGripRectangle);
        m_SplitRatioGripRectangleTop = EglObject.release(m_SplitRatioGripRectangleTop);
        m_SplitRatioGripRectangleBottom = EglObject.release(m_SplitRatioGripRectangleBottom);
        m_PreviewBGRectangle = EglObject.release(m_PreviewBGRectangle);
        m_PreviewBGTexture = null;
        m_PreviewResizedShader = EglObject.release(m_PreviewResizedShader);
        m_PreviewResizedBorderShader = EglObject.release(m_PreviewResizedBorderShader);
        for (int i = m_PreviewResizedRectangles.size() - 1; i >= 0; --i) {
            EglObject.release(m_PreviewResizedRectangles.get(i));
        }
        for (int i = m_PreviewResizedBorderRectangles.size() - 1; i >= 0; --i) {
            EglObject.release(m_PreviewResizedBorderRectangles.get(i));
        }
        m_PreviewResizedRectangles.clear();
        m_PreviewResizedBorderRectangles.clear();
    }
    final void onDrawPreview(final DrawingContext context,
        final IOpenGLViewfinder.PreviewRenderingParams params)
    {
        // Draws the secondary camera only while dual camera is on and the renderer is initialized;
        // in review mode the captured images replace the live preview.
        if (isDualCameraEnabled.getValue().booleanValue()) {
            if (m_IsPreviewRendererInitialized) {
                if (m_IsReviewing) {
                    onRenderReviewImages(context, params);
                    return;
                }
                if (m_PreviewTexture != null) {
                    // The texture is refreshed before its timestamp is compared with
                    // m_LastPreviewFrameTime.
                    m_PreviewTexture.refresh();
                    // First-frame gating: the first draw only records the timestamp, and drawing
                    // starts once a later draw sees a different one, which also closes the preview
                    // cover (10070) and the rendering-disable handle. If no new frame appears
                    // within 5 s of m_StartPreviewDrawingTime, drawing starts anyway.
                    boolean skipDrawingForFirstFrame;
                    if (!m_IsWaitingForFirstPreviewFrame)
                        skipDrawingForFirstFrame = false;
                    else if (m_LastPreviewFrameTime > 0) {
                        skipDrawingForFirstFrame = (m_LastPreviewFrameTime == m_PreviewTexture.getTimestamp());
                        if (m_IsWaitingForFirstPreviewFrame && !skipDrawingForFirstFrame)
                        {
                            LOG.V(TAG, "onDrawPreview() - First secondary preview frame received");
                            sendMessage(this, 10070);
                            m_PreviewRenderingDisableHandle = CloseableHandle.close(m_PreviewRenderingDisableHandle);
                        }
                        m_IsWaitingForFirstPreviewFrame = skipDrawingForFirstFrame;
                    } else
                        skipDrawingForFirstFrame = true;
                    m_LastPreviewFrameTime = m_PreviewTexture.getTimestamp();
                    if (skipDrawingForFirstFrame) {
                        if (System.nanoTime() - m_StartPreviewDrawingTime < 5000000000L)
                            return;
                        LOG.W(TAG, "onDrawPreview() - Timeout, draw preview directly");
                        sendMessage(this, 10070);
                        m_PreviewRenderingDisableHandle = CloseableHandle.close(m_PreviewRenderingDisableHandle);
                        m_IsWaitingForFirstPreviewFrame = false;
                    }

                    // The volatile ratios are read once into locals, so a change by setSplitRatio
                    // cannot mix old and new values within one frame.
                    final boolean isHalfSplit = captureStyle.equals(CaptureStyle.HalfSplit);
                    final float topRatio = m_SplitPrimaryRatioTop;
                    final float bottomRatio = m_SplitPrimaryRatioBottom;
                    m_DrawingPreviewBound.set(m_PreviewBound);
                    // For a non-default surface the bounds are moved to that surface's origin
                    // (half-split moves only its left edge to 0) and then scaled by the ratio of
                    // that surface's preview size to m_PreviewSurfaceBound, e.g. 1280 over 1920
                    // scales x by about 0.667.
                    if (!params.isDefaultSurface) {
                        if (isHalfSplit)
                            m_DrawingPreviewBound.offset(-m_DrawingPreviewBound.left, 0);
                        else
                            m_DrawingPreviewBound.offset(-m_PreviewSurfaceBound.left, -m_PreviewSurfaceBound.top);
                    }
                    m_DrawingPreviewBorderBound.set(m_PreviewBorderBound);
                    if (!params.isDefaultSurface) {
                        double scaleX = params.previewBounds.width() / (double)m_PreviewSurfaceBound.width();
                        double scaleY = params.previewBounds.height() / (double)m_PreviewSurfaceBound.height();
                        m_DrawingPreviewBound.left *= scaleX;
                        m_DrawingPreviewBound.top *= scaleY;
                        m_DrawingPreviewBound.right *= scaleX;
                        m_DrawingPreviewBound.bottom *= scaleY;
                        m_DrawingPreviewBorderBound.set(m_DrawingPreviewBound);
                        // On a non-default surface the border is rebuilt from the scaled bounds
                        // and grown by the border offset, except in half-split.
                        if (!isHalfSplit) {
                            m_DrawingPreviewBorderBound.inset(-m_PreviewBorderOffset, -m_PreviewBorderOffset);
                        }
                    }
                    // Vertex updates run under m_PreviewBoundLock so the resize lists are not read
                    // while updatePreviewBound rewrites them.
                    synchronized (m_PreviewBoundLock) {
                        if (isHalfSplit) {
                            // Half-split draws a trapezoid on the stretched surface whose right
                            // edge is at (1 - top) of the width at the top and (1 - bottom) at the
                            // bottom, e.g. width 1920 and top 0.5 put the upper right corner 960
                            // px past the left edge.
                            Rect previewBounds = ImageUtility.getRatioStretchBounds(0, 0, params.surfaceSize.width,
                                params.surfaceSize.height, params.previewSize.width, params.previewSize.height, true);
                            float l = previewBounds.left, r1 = (int)(l + previewBounds.width() * (1F - topRatio));
                            float r2 = (int)(l + previewBounds.width() * (1F - bottomRatio));
                            m_PreviewModelVertices[0].set(previewBounds.left, previewBounds.top, 0);
                            m_PreviewModelVertices[1].set(r1, previewBounds.top, 0);
                            m_PreviewModelVertices[2].set(previewBounds.left, previewBounds.bottom, 0);
                            m_PreviewModelVertices[3].set(r2, previewBounds.bottom, 0);
                            m_PreviewModel.setVertices(m_PreviewModelVertices);
                            setupSecondaryPreviewTexCoords();
                        } else {
                            // Other styles draw a rectangle at the drawing bounds, with the border
                            // rectangle and the four resize icons and lines positioned from their
                            // lists.
                            m_PreviewModelVertices[0].set(m_DrawingPreviewBound.left, m_DrawingPreviewBound.top, 0);
                            m_PreviewModelVertices[1].set(m_DrawingPreviewBound.right, m_DrawingPreviewBound.top, 0);
                            m_PreviewModelVertices[2].set(m_DrawingPreviewBound.left, m_DrawingPreviewBound.bottom, 0);
                            m_PreviewModelVertices[3].set(m_DrawingPreviewBound.right, m_DrawingPreviewBound.bottom, 0);
                            m_PreviewModel.setVertices(m_PreviewModelVertices);
                            m_PreviewBGRectangle.setBounds(m_DrawingPreviewBorderBound);
                            m_PreviewBGTexture.setDrawableSize((int)m_DrawingPreviewBorderBound.width(), (int)m_DrawingPreviewBorderBound.height());
                            for (int i = 0; i < 4; ++i) {
                                m_PreviewResizedRectangles.get(i).setBounds(m_PreviewResizedBounds.get(i));
                                m_PreviewResizedBorderRectangles.get(i).setBounds(m_PreviewResizedBorderBounds.get(i));
                            }
                        }
                    }

                    context.draw(m_PreviewModel);
                    // The border rectangle is drawn only in Normal, and the resize handles only on
                    // the default surface while showPreviewResizeUI(true) is in effect.
                    if (captureStyle.equals(CaptureStyle.Normal)) {
                        context.draw(m_PreviewBGRectangle);
                        if (m_IsShowPreviewResizeUI && params.isDefaultSurface) {
                            for (int i = 0; i < 4; ++i) {
                                context.draw(m_PreviewResizedRectangles.get(i));
                                context.draw(m_PreviewResizedBorderRectangles.get(i));
                            }
                        }
                    }
                    
                    // Grips are drawn only on the default surface in photo mode; they are created
                    // on the first such frame, which decodes the grip bitmap once.
                    if (isHalfSplit && params.isDefaultSurface && getCameraMode() == CameraMode.Photo) {
                        if (m_SplitRatioGripRectangle == null) {
                            m_SplitRatioGripRectangle = new Rectangle();
                            m_SplitRatioGripShader = new TextureFragmentShader(
                                new Texture2D(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.dualcam_split_grip)));
                            m_SplitRatioGripRectangle.setFragmentShader(m_SplitRatioGripShader);
                            m_SplitRatioGripRectangleTop = (Rectangle)(new Rectangle().setFragmentShader(m_SplitRatioGripShader));
                            m_SplitRatioGripRectangleBottom = (Rectangle)(new Rectangle().setFragmentShader(m_SplitRatioGripShader));
                        }
                        // Grip x positions map the split ratios onto the full width: the primary
                        // occupies three quarters of it, so previewBounds.width() / 0.75 restores
                        // the whole width, and rightEnd adds the screen offset. E.g. width 1440
                        // gives 1920, and with both ratios at 0.5 the middle grip centres at 960 +
                        // rightEnd.
                        final float rightEnd =
                            ScreenResolution.CURRENT.actualWidth - params.previewBounds.right;
                        final float previewRealWidth =
                            params.previewBounds.width() / 0.75F;
                        final float cTopRatio = 1F - topRatio;
                        final float cBottomRatio = 1F - bottomRatio;
                        final float realCenterX = (cTopRatio + cBottomRatio) / 2F;
                        final float l = realCenterX * previewRealWidth + rightEnd - m_SplitRatioGripSize.width / 2;
                        final float t = (params.surfaceSize.height - m_SplitRatioGripSize.height) / 2;
                        m_SplitRatioGripRectangle.setBounds(l, t, l + m_SplitRatioGripSize.width,
                            t + m_SplitRatioGripSize.height);
                        // The top grip is centred on the upper edge at x = 1 - top, half of it
                        // above the surface, and the bottom grip on the lower edge at x = 1 -
                        // bottom.
                        final float lTop = cTopRatio * previewRealWidth + rightEnd - m_SplitRatioGripSize.width / 2;
                        final float tTop = -(m_SplitRatioGripSize.height / 2);
                        m_SplitRatioGripRectangleTop.setBounds(lTop, tTop, 
                            lTop + m_SplitRatioGripSize.width, tTop + m_SplitRatioGripSize.height);
                        final float lBottom = rightEnd + previewRealWidth * cBottomRatio - m_SplitRatioGripSize.width / 2;
                        final float tBottom = params.surfaceSize.height - m_SplitRatioGripSize.height / 2;
                        m_SplitRatioGripRectangleBottom.setBounds(lBottom, tBottom, 
                            lBottom + m_SplitRatioGripSize.width, tBottom + m_SplitRatioGripSize.height);
                        context.draw(m_SplitRatioGripRectangle);
                        context.draw(m_SplitRatioGripRectangleTop);
                        context.draw(m_SplitRatioGripRectangleBottom);
                    }
                    // While recording on a non-default surface, the age of each preview frame at
                    // draw time is logged when either age exceeds 100 ms; nanosecond timestamps
                    // are divided down to milliseconds.
                    if (!params.isDefaultSurface && getCameraThread().recordingState.equals(RecordingState.Started))
                    {
                        long now = System.nanoTime();
                        ExternalOESTexture primaryPreviewTexture =
                            m_Viewfinder.getProperty(IOpenGLViewfinder.PROPERTY_PREVIEW_TEXTURE);
                        long secondaryDelay = (now - m_PreviewTexture.getTimestamp()) / (1000 * 1000);
                        if (primaryPreviewTexture != null)
                        {
                            long primaryDelay = (now - primaryPreviewTexture.getTimestamp()) / (1000 * 1000);
                            if (primaryDelay > 100 || secondaryDelay > 100)
                                LOG.V(TAG, "DrawTime - PreviewTime(Primary) = ", primaryDelay, " ms, "
                                    + "DrawTime - PreviewTime(Secondary) = ", secondaryDelay, " ms");
                        }
                        else if (secondaryDelay > 100)
                        {
                            LOG.V(TAG, "DrawTime - PreviewTime(Secondary) = ", secondaryDelay, " ms");
                        }
                    }
                }
            }
        }
    }

    /** 
     * Notifies that first frame of the secondary preview is received
     */
    private void onFirstSecondaryPreviewFrameReceived()
    {
        LOG.V(TAG, "onFirstSecondaryPreviewFrameReceived()");
        // Closing the cover handle uncovers the live preview once the secondary camera has
        // delivered a frame.
        m_PreviewCoverHandle = CloseableHandle.close(m_PreviewCoverHandle);
    }
    private void onFirstShutterReceived()
    {
        // In HumanJoint style with an autofocus camera a bubble toast asks the user to hold
        // steady; it is not shown again while its handle is held, and it is closed when taking the
        // picture returns to Ready or final processing starts.
        if (captureStyle.equals(CaptureStyle.HumanJoint)) {
            CameraController cameraController = m_Controller.cameraController.getValue();
            if (cameraController != null && cameraController.hasAutoFocus()) {
                if (m_BubbleToastManager == null) {
                    m_BubbleToastManager = getComponent(IBubbleToastManager.class);
                    if (m_BubbleToastManager == null)
                        return;
                }
                if (m_CapturingToastHandle == null)
                    m_CapturingToastHandle = m_BubbleToastManager.showBubbleToast(
                        R.string.human_join_notify_steady_capture, 2);
            }
        }
    }
    
    /**
     * Called when left-right half split images are swapped animation completed.
     */
    private void onHalfSplitImagesSwapAnimationCompleted()
    {
        // Runs on this thread after the drawing side has flipped the swapped flag (10090). The
        // animation rate is released, review rendering drops to 10 fps, and final processing is
        // scheduled as 10080 with a 500 ms argument; another swap tap in the meantime removes that
        // message.
        if (!m_IsSwappingHalfSplitImages) {
            LOG.E(TAG, "onHalfSplitImagesSwapAnimationCompleted() - Not swapping");
            return;
        }
        m_IsSwappingHalfSplitImages = false;
        CloseableHandle.close(m_AnimationFpsHandle);
        if (!CloseableHandle.isValid(m_ReviewScreenFpsHandle))
            m_ReviewScreenFpsHandle = m_OpenGLContext.setDefaultSurfaceRenderingRate(
                Float.NaN, 10F, 0);
        sendMessage(this, 10080, 500L, true);
    }

    /**
     * Called when initializing preview renderer.
     */
    final void onInitializePreviewRenderer()
    {
        // Builds the Normal-style decorations: a 1x1 background texture, the resize icon shader
        // from m_BorderDrawable (which setupUI creates) and four icon and four line rectangles,
        // one per corner or side.
        m_PreviewBGRectangle = new Rectangle();
        m_PreviewBGTexture = new Texture2D(Texture2D.Format.RGB_565, 1, 1);
        m_PreviewBGRectangle.setFragmentShader(
                new TextureFragmentShader(m_PreviewBGTexture, true), true);
        m_PreviewResizedShader = new TextureFragmentShader(new Texture2D(m_BorderDrawable), true);
        m_PreviewResizedBorderShader =
            new ColorFragmentShader(ColorMultiplyRenderer.getCategoryColor(getCameraActivity()));
        for (int i = 0; i < 4; ++i) {
            m_PreviewResizedRectangles.add((Rectangle)(new Rectangle().setFragmentShader(
                    m_PreviewResizedShader, true)));
            m_PreviewResizedBorderRectangles.add((Rectangle)(new Rectangle().
                    setFragmentShader(m_PreviewResizedBorderShader, true)));
        }
    }
    final void onEglContextCreated()
    {
        // Repeated calls return at once until onEglContextDestroyed clears
        // m_IsPreviewRendererInitialized.
        if (m_IsPreviewRendererInitialized)
            return;

        LOG.V(TAG, "onEglContextCreated()");
        synchronized (m_PreviewTextureSyncRoot)
        {
            // An existing texture is kept and getObjectId is called on it, otherwise a new one is
            // made; availability is set inside the sync root, and the texture is held in a local
            // before the async call so that this instance reaches the controller.
            if (m_PreviewTexture != null)
                m_PreviewTexture.getObjectId();
            else
            {
                m_PreviewTexture = new ExternalOESTexture(true);
            }

            m_IsPreviewTextureAvailable = true;
            final ExternalOESTexture previewTexture = m_PreviewTexture;
            invokeAsync(new Runnable()
            {
                @Override
                public void run()
                {
                    onPreviewTextureCreated(previewTexture);
                }
            });
        }
        // Restarts first-frame gating so onDrawPreview waits for a real secondary frame, for up to
        // 5 s from now.
        m_LastPreviewFrameTime = 0;
        m_StartPreviewDrawingTime = System.nanoTime();
        m_IsWaitingForFirstPreviewFrame = true;
        // Shader and model are created only when missing, and the texture coordinates are
        // reapplied for the current style.
        if (m_PreviewShader == null)
            m_PreviewShader = new TextureFragmentShader(m_PreviewTexture);
        if (m_PreviewModel == null)
            m_PreviewModel = (Model)(new Model(4).setFragmentShader(m_PreviewShader));
        setupSecondaryPreviewTexCoords();
        m_IsPreviewRendererInitialized = true;
    }

    final void onEglContextDestroyed()
    {
        if (!m_IsPreviewRendererInitialized)
            return;

        LOG.V(TAG, "onEglContextDestroyed()");
        // Under the sync root the camera preview is stopped before the texture's internal
        // resources are released; a failure to stop is logged and the release still goes on. The
        // controller is told afterwards on this component's thread.
        if (m_PreviewTexture != null)
        {
            synchronized (m_PreviewTextureSyncRoot)
            {
                if (m_Controller != null)
                {
                    final CameraController controller = m_Controller.cameraController.getValue();
                    final Camera camera = controller != null ? controller.getCamera() : null;
                    if (camera != null)
                    {
                        try
                        {
                            LOG.W(TAG, "onEglContextDestroyed() - Stop preview [start]");
                            camera.stopPreview();
                            LOG.W(TAG, "onEglContextDestroyed() - Stop preview [end]");
                        }
                        catch (Throwable e)
                        {
                            LOG.E(TAG, "onEglContextDestroyed() - Fail to stop preview", e);
                        }
                    }
                }

                m_IsPreviewTextureAvailable = false;
                m_PreviewTexture.releaseInternalResources();
            }

            invokeAsync(new Runnable()
            {
                @Override
                public void run()
                {
                    onPreviewTextureDestroyed();
                }
            });
        }
        // Clears the initialized flag and the gating state, so the next onEglContextCreated starts
        // waiting for a first frame again.
        m_IsPreviewRendererInitialized = false;
        m_LastPreviewFrameTime = 0;
        m_StartPreviewDrawingTime = 0;
        m_IsWaitingForFirstPreviewFrame = true;
    }
    private void onFinalImageProcessed(final boolean deferredFinalImageProcessing, final Bitmap[] bitmaps,
        final boolean cancelDelayedProcessing)
    {
        // Clears the processing flag and closes the dialog. When the activity uses an action
        // screen the bitmaps are loaded into review textures on the GL thread and the picture is
        // completed; otherwise completeCapture(true) ends the capture at once.
        if (m_CaptureHandle == null)
            LOG.E(TAG, "onFinalImageProcessed() - Not capturing");
        else
        {
            LOG.V(TAG, "onFinalImageProcessed()");
            if (m_IsProcessingFinalImage)
                m_IsProcessingFinalImage = false;
            else
                LOG.W(TAG, "onFinalImageProcessed() - Processing flags is False");
            if (m_ProcessingDialogManager != null && m_ProcessingDialogHandle != null)
            {
                m_ProcessingDialogManager.closeProcessingDialog(m_ProcessingDialogHandle);
                m_ProcessingDialogHandle = null;
            }
            enableActionScreenUI();
            if (getCameraActivity().needsActionScreen())
            {
                // The 10080 path passes true with null bitmaps, so no review textures are rebuilt
                // there.
                if (!cancelDelayedProcessing && m_OpenGLContext != null)
                {
                    m_OpenGLContext.runInGLThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (bitmaps == null || bitmaps.length == 0 || bitmaps[0] == null)
                                return;
                            // Old review objects are released before being replaced; without a
                            // second bitmap the secondary model stays null, and
                            // onRenderReviewImages then draws the primary across the full bounds.
                            m_PrimaryReviewImageModel = EglObject.release(m_PrimaryReviewImageModel);
                            m_PrimaryReviewImageShader = EglObject.release(m_PrimaryReviewImageShader);
                            m_PrimaryReviewImageShader = new TextureFragmentShader(new Texture2D(bitmaps[0]));
                            m_PrimaryReviewImageModel = (Model)(new Model(4).setFragmentShader(
                                m_PrimaryReviewImageShader));
                            m_SecondaryReviewImageModel = EglObject.release(m_SecondaryReviewImageModel);
                            m_SecondaryReviewImageShader = EglObject.release(m_SecondaryReviewImageShader);
                            if (bitmaps.length > 1 && bitmaps[1] != null)
                            {
                                m_SecondaryReviewImageShader = new TextureFragmentShader(new Texture2D(bitmaps[1]));
                                m_SecondaryReviewImageModel = (Model)(new Model(4).
                                    setFragmentShader(m_SecondaryReviewImageShader));
                            }
                        }
                    }, 0);
                }
                getCameraActivity().completeTakingPicture(m_CaptureHandle);
            }
            else
            {
                completeCapture(true);
            }
        }
    }
    private void onCaptureCancelledOrFailed()
    {
        LOG.W(TAG, "onCaptureCancelledOrFailed()");
        // Cancelled or failed captures end like a finished one, without deferred processing.
        completeCapture(false);
    }
    private void onCaptureStarted(final CaptureHandle captureHandle)
    {
        // A new capture replaces the handle even if the previous one was not completed; only a
        // warning is logged.
        if (this.m_CaptureHandle != null)
            LOG.W(TAG, "onCaptureStarted() - Old capture may not be completed, handle : "
                + this.m_CaptureHandle);
        this.m_CaptureHandle = captureHandle;
    }

    final void onPreviewTextureCreated(final ExternalOESTexture texture)
    {
        LOG.V(TAG, "onPreviewTextureCreated()");
        // The new texture goes to the controller as 10004; without a controller it is not
        // delivered and only an error is logged.
        if (linkToController())
            sendMessage(m_Controller, 10004, 0, 0, texture);
        else
            LOG.E(TAG, "onPreviewAdapterCreated() - Cannot link to controller");
    }

    final void onPreviewTextureDestroyed()
    {
        LOG.V(TAG, "onPreviewTextureDestroyed()");
        // The controller is told with 10005 using m_Controller as it is, without linking first.
        sendMessage(m_Controller, 10005);
    }
    
    /**
     * Called when UI rotation changed.
     * 
     * @param oldRotation Old UI rotation.
     * @param newRotation New UI rotation.
     */
    @Override
    protected void onUIRotationChanged(final UIRotation oldRotation, final UIRotation newRotation) {
        super.onUIRotationChanged(oldRotation, newRotation);
        // HumanJoint placement depends on orientation, so its bounds are recomputed after
        // rotation; other styles keep theirs.
        if (isDualCameraEnabled.getValue().booleanValue() && captureStyle.equals(CaptureStyle.HumanJoint) && m_PreviewBound != null) {
            resetPreviewBound();
        }
    }
    
    final void resetPreviewBound()
    {
        // Recomputes the default secondary bounds for the current style and applies them,
        // replacing any position or size set since; the minimum and maximum resize sizes and the
        // margin are refreshed in the same call.
        final IOpenGLViewfinder viewfinder = m_Viewfinder;
        if (viewfinder == null)
        {
            LOG.E(TAG, "resetPreviewBound() - Cannot find IOpenGLViewfinder");
            return;
        }
        final Rect previewBounds = viewfinder.getProperty(IViewfinder.PROPERTY_PREVIEW_BOUNDS);
        final Reference<Integer> margin = new Reference<Integer>(0);
        if (m_DefaultPreviewBound == null)
            m_DefaultPreviewBound = new RectF();
        getDefaultSecondaryPreviewBounds(captureStyle.getValue(), m_DefaultPreviewBound, m_MinPreviewSize, m_MaxPreviewSize, margin);
        m_PreviewMargin = margin.target;
        // m_PreviewSurfaceBound is read by onDrawPreview, so it is assigned through a queued
        // rendering event.
        viewfinder.queueRenderingEvent(new Runnable()
        {
            @Override
            public void run()
            {
                m_PreviewSurfaceBound = previewBounds;
            }
        });
        updatePreviewBound(m_DefaultPreviewBound);
    }
    
    /**
     * Processes the event for final image processing.
     */
    private void onProcessingFinalImage()
    {
        // A repeated call only logs; the capturing toast is closed and a single processing dialog
        // is shown when the dialog component exists.
        if (!m_IsProcessingFinalImage)
            m_IsProcessingFinalImage = true;
        else
            LOG.W(TAG, "onProcessingFinalImage() - Processing flags is True");
        if (m_CapturingToastHandle != null)
        {
            m_BubbleToastManager.closeBubbleToast(m_CapturingToastHandle);
            m_CapturingToastHandle = null;
        }
        
        if (m_ProcessingDialogManager != null)
        {
            if (m_ProcessingDialogHandle == null)
            {
                LOG.V(TAG, "onProcessingFinalImage()");
                m_ProcessingDialogHandle = m_ProcessingDialogManager.showProcessingDialog(R.string.processing_image);
            }
        }
        else
        {
            LOG.E(TAG, "onProcessingFinalImage() - No IProcessingDialogManager interface");
        }
    }
    
    /**
     * Renders review images for left-right half split.
     */
    private void onRenderReviewImages(final DrawingContext context, final IOpenGLViewfinder.PreviewRenderingParams params) {
        // Nothing is drawn until a primary review image exists. Widths are rounded to whole
        // pixels: topWidth is the primary share along the top edge and topOffset the secondary
        // share, e.g. width 1000 and top 0.6 give 600 and 400.
        if (m_PrimaryReviewImageShader == null)
            return;
        Rect previewBounds = ImageUtility.getRatioStretchBounds(0, 0,
            params.surfaceSize.width, params.surfaceSize.height, params.previewSize.width,
            params.previewSize.height, true);
        float previewWidth = previewBounds.width();
        float topRatio =  m_SplitPrimaryRatioTop;
        float bottomRatio = m_SplitPrimaryRatioBottom;
        float topWidth = (int)(previewWidth * topRatio + 0.5);
        float bottomWidth = (int)(previewWidth * bottomRatio + 0.5);
        float topOffset = (int)((1F - topRatio) * previewWidth + 0.5);
        float bottomOffset = (int)(previewWidth * (1F - bottomRatio) + 0.5);
        // Progress acc is (elapsed / 300)^0.142, capped at 1; while the stopwatch is not started
        // the images stay at their resting places.
        long time = m_AnimationWatch.getElapsedMilliSeconds();
        double acc = Math.min(1, time / (double)ANI_INTERVAL_MS);
        acc = Math.pow(acc, ANI_ACC);
        float leftTopX, rightTopX;
        float leftBottomX, rightBottomX;
        boolean started = m_AnimationWatch.isStarted();
        if (m_SecondaryReviewImageShader == null)
        {
            m_ReviewModelVertices[0].set(previewBounds.left, previewBounds.top, 0);
            m_ReviewModelVertices[1].set(previewBounds.right, previewBounds.top, 0);
            m_ReviewModelVertices[2].set(previewBounds.left, previewBounds.bottom, 0);
            m_ReviewModelVertices[3].set(previewBounds.right, previewBounds.bottom, 0);
            m_PrimaryReviewImageModel.setVertices(m_ReviewModelVertices);
        }
        else
        {
            // Unswapped, the primary lies on the right and slides left by its offset times acc;
            // swapped, it starts at the left and slides right. At acc 1 each path ends where the
            // other begins.
            if (!m_IsHalfSplitImagesSwapped)
            {
                if (started)
                {
                    leftTopX = previewBounds.right - topWidth - (float)(topOffset * acc);
                    leftBottomX = previewBounds.right - bottomWidth - (float)(bottomOffset * acc);
                    rightTopX = (float)previewBounds.right - (float)(topOffset * acc);
                    rightBottomX = (float)previewBounds.right - (float)(bottomOffset * acc);
                }
                else
                {
                    leftTopX = previewBounds.right - topWidth;
                    leftBottomX = previewBounds.right - bottomWidth;
                    rightBottomX = previewBounds.right;
                    rightTopX = rightBottomX;
                }
            }
            else
            {
                if (started)
                {
                    leftTopX = (float)(topOffset * acc) + previewBounds.left;
                    leftBottomX = (float)previewBounds.left + (float)(bottomOffset * acc);
                }
                else
                {
                    leftTopX = previewBounds.left;
                    leftBottomX = previewBounds.left;
                }
                rightBottomX = leftBottomX + bottomWidth;
                rightTopX = leftTopX + topWidth;
            }
            m_ReviewModelVertices[0].set(leftTopX, previewBounds.top, 0);
            m_ReviewModelVertices[1].set(rightTopX, previewBounds.top, 0);
            m_ReviewModelVertices[2].set(leftBottomX, previewBounds.bottom, 0);
            m_ReviewModelVertices[3].set(rightBottomX, previewBounds.bottom, 0);
            m_PrimaryReviewImageModel.setVertices(m_ReviewModelVertices);
            // Texture coordinates are taken relative to the trapezoid's bounding box, so slanted
            // edges crop the image rather than stretch it, e.g. primary widths of 600 at the top
            // and 400 at the bottom give u 0 at the top-left and 0.333 at the bottom-left.
            float originX = Math.min(leftTopX, leftBottomX);
            float previewWidthField = Math.max(rightTopX, rightBottomX) - originX;
            m_ReviewModelTexCoords[0].set((leftTopX - originX) / previewWidthField, 0);
            m_ReviewModelTexCoords[1].set((rightTopX - originX) / previewWidthField, 0);
            m_ReviewModelTexCoords[2].set((leftBottomX - originX) / previewWidthField, 1);
            m_ReviewModelTexCoords[3].set((rightBottomX - originX) / previewWidthField, 1);
            m_PrimaryReviewImageModel.setTextureCoordinates(m_ReviewModelTexCoords);
        }
        if (m_SecondaryReviewImageShader != null)
        {
            // The secondary mirrors the primary: unswapped it starts at the left and slides right
            // by the primary width times acc; swapped it rests on the right.
            if (!m_IsHalfSplitImagesSwapped)
            {
                if (started)
                {
                    leftTopX = (float)(topWidth * acc) + previewBounds.left;
                    leftBottomX = (float)previewBounds.left + (float)(bottomWidth * acc);
                }
                else
                {
                    leftTopX = previewBounds.left;
                    leftBottomX = previewBounds.left;
                }
                rightBottomX = leftBottomX + bottomOffset;
                rightTopX = leftTopX + topOffset;
            }
            else if (started)
            {
                leftTopX = previewBounds.right - topOffset - (float)(topWidth * acc);
                leftBottomX = previewBounds.right - bottomOffset - (float)(bottomWidth * acc);
                rightTopX = (float)previewBounds.right - (float)(topWidth * acc);
                rightBottomX = (float)previewBounds.right - (float)(bottomWidth * acc);
            }
            else
            {
                leftTopX = previewBounds.right - topOffset;
                leftBottomX = previewBounds.right - bottomOffset;
                rightBottomX = previewBounds.right;
                rightTopX = rightBottomX;
            }
            m_ReviewModelVertices[0].set(leftTopX, previewBounds.top, 0);
            m_ReviewModelVertices[1].set(rightTopX, previewBounds.top, 0);
            m_ReviewModelVertices[2].set(leftBottomX, previewBounds.bottom, 0);
            m_ReviewModelVertices[3].set(rightBottomX, previewBounds.bottom, 0);
            m_SecondaryReviewImageModel.setVertices(m_ReviewModelVertices);
            float originX = Math.min(leftTopX, leftBottomX);
            float previewWidthField = Math.max(rightTopX, rightBottomX) - originX;
            m_ReviewModelTexCoords[0].set((leftTopX - originX) / previewWidthField, 0);
            m_ReviewModelTexCoords[1].set((rightTopX - originX) / previewWidthField, 0);
            m_ReviewModelTexCoords[2].set((leftBottomX - originX) / previewWidthField, 1);
            m_ReviewModelTexCoords[3].set((rightBottomX - originX) / previewWidthField, 1);
            m_SecondaryReviewImageModel.setTextureCoordinates(m_ReviewModelTexCoords);
        }
        if (started)
        {
            // Both images fade during the swap, with opacity 1 - acc up to acc 0.5 and acc above
            // it; acc rises fast, e.g. 1 ms in it is about 0.445, giving opacity 0.555.
            float opacity = (float)(acc <= 0.5 ? 1 - acc : acc);
            m_PrimaryReviewImageModel.setOpacity(opacity);
            if (m_SecondaryReviewImageModel != null)
                m_SecondaryReviewImageModel.setOpacity(opacity);
        }
        // The primary is drawn first when its average share (top + bottom over 1) is the larger,
        // otherwise the secondary is, so the smaller image ends up on top.
        if (m_SecondaryReviewImageShader == null)
            context.draw(m_PrimaryReviewImageModel);
        else if (topRatio + bottomRatio > 1f)
        {
            context.draw(m_PrimaryReviewImageModel);
            context.draw(m_SecondaryReviewImageModel);
        }
        else
        {
            context.draw(m_SecondaryReviewImageModel);
            context.draw(m_PrimaryReviewImageModel);
        }
        // Once 300 ms have passed, the swapped flag flips, opacity goes back to 1, and 10090 tells
        // this class's thread the animation is over.
        if (m_AnimationWatch.isStarted() && time >= ANI_INTERVAL_MS)
        {
            m_IsHalfSplitImagesSwapped = !m_IsHalfSplitImagesSwapped;
            m_AnimationWatch.stop();
            m_PrimaryReviewImageModel.setOpacity(1);
            if (m_SecondaryReviewImageModel != null)
                m_SecondaryReviewImageModel.setOpacity(1);
            sendMessage(this, 10090);
        }
    }
    
    private void onSecondaryPreviewStarted()
    {
        // The reminder toast appears once per dual-camera session in Normal style; exit clears the
        // flag.
        if (!m_ReminderToastShown && m_ToastManager != null && captureStyle.equals(CaptureStyle.Normal)) {
            m_ToastManager.showToast(R.string.dual_capture_reminder);
            m_ReminderToastShown = true;
        }
    }
    
    /**
     * Resets preview rendering states.
     */
    final void resetPreviewRenderingStates(final boolean coverPreview)
    {
        // Only half-split restarts first-frame gating, on the rendering side; the optional cover
        // is likewise limited to half-split by showPreviewCover.
        final boolean isDualCameraEnabled = this.isDualCameraEnabled.getValue().booleanValue();
        if (isDualCameraEnabled && captureStyle.equals(CaptureStyle.HalfSplit) && m_Viewfinder != null)
        {
            m_Viewfinder.queueRenderingEvent(new Runnable() {
                @Override
                public void run()
                {
                    // Wait for the first secondary preview frame again
                    m_LastPreviewFrameTime = 0;
                    m_StartPreviewDrawingTime = System.nanoTime();
                    m_IsWaitingForFirstPreviewFrame = true;
                }
            });
        }
        if (coverPreview)
            showPreviewCover();
    }
    
    @Override
    public boolean setCaptureStyle(CaptureStyle value)
    {
        // A style change is rejected unless both the taking-picture and recording states are
        // Preparing or Ready.
        if (value == null) {
            LOG.E(TAG, "setCaptureStyle() - No style specified");
            return false;
        }
        
        threadAccessCheck();
        final HTCCamera activity = getCameraActivity();
        switch (activity.takingPictureState.getValue()) {
        case Preparing:
        case Ready:
            break;
            
        default:
            LOG.E(TAG, "setCaptureStyle() - Taking picture state is " + activity.takingPictureState);
            return false;
        }
        switch (activity.recordingState.getValue())
        {
        case Preparing:
        case Ready:
            break;
            
        default:
            LOG.E(TAG, "setCaptureStyle() - Recording state is " + activity.recordingState);
            return false;
        }
        // Without a controller, the style is stored and true is returned. linkToController
        // later pushes captureStyle to the controller.
        if (!linkToController()) {
            LOG.W(TAG, "setCaptureStyle() - Not controller, apply capture style later");
            captureStyle.setValue(propertyOwnerKey, value);
            return true;
        }
        
        LOG.V(TAG, "setCaptureStyle(", value, ")");
        // The controller has to accept the style first; if the later camera switch fails, both the
        // controller and the property are set back to the old style.
        if (!m_Controller.setCaptureStyle(value))
            return false;
        final CaptureStyle oldCaptureStyle = captureStyle.getValue();
        // When setValue reports no change the rest is skipped and true is still returned.
        if (captureStyle.setValue(propertyOwnerKey, value)) {
            final boolean isDualCameraEnabled = this.isDualCameraEnabled.getValue().booleanValue();
            // With dual camera on, HumanJoint also receives the current mask type, HumanJoint and
            // HalfSplit need the main camera in photo mode, and the viewfinder bounds, primary
            // source rect, secondary texture coordinates, first-frame gating and object tracking
            // are refreshed.
            if (isDualCameraEnabled) {
                lockOrUnlockCpu();
                if (value == CaptureStyle.HumanJoint) {
                    sendMessage(m_Controller, 10040, 0, 0,
                        getSettings().getProperty(CameraSettings.PROPERTY_HUMAN_JOINT_MASK_TYPE));
                }
                switch (value) {
                case HumanJoint:
                case HalfSplit:
                    if (!getCameraActivity().switchMode(CameraType.Main, CameraMode.Photo)) {
                        LOG.E(TAG, "setCaptureStyle() - Fail to switch camera");
                        m_Controller.setCaptureStyle(oldCaptureStyle);
                        captureStyle.setValue(propertyOwnerKey, oldCaptureStyle);
                        return false;
                    }
                    break;

                case Normal:
                default:
                    break;
                }
                if (value == CaptureStyle.HalfSplit)
                    setupSplitRatioGrip();
                if (m_Viewfinder != null) {
                    m_Viewfinder.invalidatePreviewBounds();
                    setupPrimaryPreviewSourceRect();
                    m_Viewfinder.queueRenderingEvent(m_UpdateSecondaryPreviewTexCoordsRunnable);
                }
                resetPreviewRenderingStates(true);
                updateObjectTrackingState();
            }
            // Default bounds are recomputed for the new style even when dual camera is off.
            resetPreviewBound();
        }
        return true;
    }
    /**
     * Sets a new value into the specified property.
     * 
     * @param key The property key.
     * @param newValue The new property value.
     * @return True if the new value is applied successfully, false otherwise.
     */
    @Override
    public <TValue> boolean setProperty(final PropertyKey<TValue> key, final TValue newValue)
    {
        // Each split-ratio key requires the owner thread; the combined key sets top and bottom to
        // the same value, and the top and bottom keys keep the opposite ratio.
        if (key == PROPERTY_SPLIT_PRIMARY_RATIO) {
            threadAccessCheck();
            setSplitRatio(((Float)newValue).floatValue());
            return true;
        }
        if (key == PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM) {
            threadAccessCheck();
            setSplitRatio(m_SplitPrimaryRatioTop, ((Float)newValue).floatValue());
            return true;
        }
        if (key == PROPERTY_SPLIT_PRIMARY_RATIO_TOP) {
            threadAccessCheck();
            setSplitRatio(((Float)newValue).floatValue(), m_SplitPrimaryRatioBottom);
            return true;
        }
        return super.setProperty(key, newValue);
    }
    
    private void setSplitRatio(float newRatio)
    {
        setSplitRatio(newRatio, newRatio);
    }
    final void setSplitRatio(float newRatioTop, float newRatioBottom)
    {
        // Each ratio is clamped to 0.25..0.75, e.g. 0.9 becomes 0.75, and a call that moves both
        // by at most 0.001 is ignored; in active half-split style the bounds are then recomputed,
        // which resizes the secondary area.
        if (newRatioTop < 0.25F)
            newRatioTop = 0.25F;
        else if (newRatioTop > 0.75F)
            newRatioTop = 0.75F;
        if (newRatioBottom < 0.25F)
            newRatioBottom = 0.25F;
        else if (newRatioBottom > 0.75F)
            newRatioBottom = 0.75F;
        if (Math.abs(m_SplitPrimaryRatioTop - newRatioTop) <= 0.001F)
            if (Math.abs(m_SplitPrimaryRatioBottom - newRatioBottom) <= 0.001F)
                return;
        LOG.V(TAG, "setSplitRatio() - Primary ratio : (", newRatioTop, ", ", newRatioBottom, ")");
        m_SplitPrimaryRatioTop = newRatioTop;
        m_SplitPrimaryRatioBottom = newRatioBottom;
        if (this.isDualCameraEnabled.getValue().booleanValue()
            && captureStyle.equals(CaptureStyle.HalfSplit)
            && m_Viewfinder != null)
            resetPreviewBound();
    }
    
    private void setupSplitRatioGrip()
    {
        // Only the grip bitmap's dimensions are decoded (inJustDecodeBounds), and only once; the
        // size is kept for later grip placement.
        if (m_SplitRatioGripSize.isEmpty()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.dualcam_split_grip, options);
            m_SplitRatioGripSize.width = options.outWidth;
            m_SplitRatioGripSize.height = options.outHeight;
        }
    }
    
    private void setupPrimaryPreviewSourceRect()
    {
        // In active half-split style the primary preview samples only the left three quarters of
        // its frame (0..0.75), matching the bounds shifted in onCalculatePreviewBounds; otherwise
        // any source rect override is closed.
        if (m_Viewfinder != null) {
            final boolean isDualCameraEnabled = this.isDualCameraEnabled.getValue().booleanValue();
            if (isDualCameraEnabled && captureStyle.equals(CaptureStyle.HalfSplit)) {
                m_PreviewSrcRectHandle = m_Viewfinder.setPreviewSourceRect(
                    m_PreviewSrcRectHandle, 0F, 0F, 0.75F, 1F, 2);
            } else
                m_PreviewSrcRectHandle =
                    CloseableHandle.close(m_PreviewSrcRectHandle, 2);
        }
    }

    final void setupSecondaryPreviewTexCoords()
    {
        // In half-split the secondary texture is sampled from x = 0.25 to 0.25 + (1 - top) at the
        // top and to 0.25 + (1 - bottom) at the bottom, matching the trapezoid drawn in
        // onDrawPreview, e.g. both ratios at 0.5 give 0.25..0.75; other styles use the whole
        // texture.
        if (m_PreviewModel != null) {
            float leftOffset = 0.25F;
            if (captureStyle.equals(CaptureStyle.HalfSplit)) {
                float topRatio = 1F - m_SplitPrimaryRatioTop;
                float bottomRatio = 1F - m_SplitPrimaryRatioBottom;
                float r1 = leftOffset + topRatio;
                float r2 = leftOffset + bottomRatio;
                float maxRightOffset = Math.max(r1, r2);
                if (maxRightOffset > 1F) {
                    leftOffset -= (maxRightOffset - 1F);
                    r1 -= (maxRightOffset - 1F);
                    r2 -= (maxRightOffset - 1F);
                }
                m_PreviewModelTexCoords[0].set(leftOffset, 0);
                m_PreviewModelTexCoords[1].set(r1, 0);
                m_PreviewModelTexCoords[2].set(leftOffset, 1);
                m_PreviewModelTexCoords[3].set(r2, 1);
            } else {
                m_PreviewModelTexCoords[0].set(0, 0);
                m_PreviewModelTexCoords[1].set(1, 0);
                m_PreviewModelTexCoords[2].set(0, 1);
                m_PreviewModelTexCoords[3].set(1, 1);
            }
            m_PreviewModel.setTextureCoordinates(m_PreviewModelTexCoords);
        }
    }

    final void setupUI()
    {
        // The one-time part runs only after the capture UI has loaded; until then a listener is
        // registered that removes itself and calls setupUI again once the property becomes true.
        if (!m_IsSetupUI) {
            final HTCCamera activity = getCameraActivity();
            if (!activity.getProperty(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED).booleanValue())
            {
                LOG.W(TAG, "setupUI() - Capture UI is not loaded yet, setup later");
                activity.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED, new com.htc.camera.base.PropertyChangedListener<Boolean>() {
                    @Override
                    public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e)
                    {
                        final Boolean newValue = e.newValue;
                        if (!newValue.booleanValue())
                            return;
                        activity.removePropertyChangedCallback(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED, this);
                        setupUI();
                    }
                });
                return;
            }

            // The ViewStub is inflated only once, guarded by m_IsSetupUI, because an inflated stub
            // has replaced itself in the layout and cannot be found again.
            m_DualCamSecondaryView = ((ViewStub)activity.getFullScreenCaptureUiContainer().findViewById(R.id.dualcamera_stub))
                .inflate().findViewById(R.id.dualcam_secondary_view);
            m_PreviewBorderWidth = getDimension(R.dimen.dualcam_preview_border_width);
            // Border offset is twice the border width, and the touch offset twice that plus the
            // touch width, e.g. a width of 3 and a touch width of 20 give offsets of 6 and 32.
            m_PreviewBorderOffset = m_PreviewBorderWidth * 2;
            m_PreviewTouchWidth = getDimension(R.dimen.dualcam_preview_touch_rect_width);
            m_PreviewTouchOffset = m_PreviewBorderOffset * 2 + m_PreviewTouchWidth;
            m_PreviewTouchResizeWidth = getDimension(R.dimen.dualcam_preview_resize_touch_rect_width);
            m_PreviewResizeIconOffset = getDimension(R.dimen.dualcam_preview_resize_icon_offset);
            m_PreviewResizeBorderWidth = getDimension(R.dimen.dualcam_preview_resize_dx);
            
            // Each colour change of the drawable replaces the shader used for the border lines.
            m_BorderDrawable = new ColorMultiplyDrawable(activity, new ColorMultiplyDrawable.ColorCallback() {
                @Override
                public void onColorChanged(int color) {
                    m_PreviewResizedBorderShader = new ColorFragmentShader(color);
                }
            });
            m_IsSetupUI = true;
        } else {
            LOG.V(TAG, "setupUI() - UI already setup");
        }
        // The per-session part runs on every call: the touch listener, the gesture detector
        // (created once), the default bounds, and the renderer, which is added only when not
        // already registered.
        m_DualCamSecondaryView.setOnTouchListener(m_TouchListener);
        if (m_GestureDetector == null)
            m_GestureDetector = new GestureDetector(getCameraActivity(), m_GestureListener);
        resetPreviewBound();
        if (m_Viewfinder != null && !CloseableHandle.isValid(m_PreviewRendererHandle))
            m_PreviewRendererHandle = m_Viewfinder.addPreviewRenderer(m_PreviewRenderer, 5, 0);
    }

    private void showPreviewCover()
    {
        // The cover is shown only in active half-split style, and at most one cover handle is
        // held.
        if (isDualCameraEnabled.getValue().booleanValue() && captureStyle.equals(CaptureStyle.HalfSplit)
            && m_Viewfinder != null && !CloseableHandle.isValid(m_PreviewCoverHandle)) {
            m_PreviewCoverHandle = m_Viewfinder.showPreviewCover(0);
        }
    }
    /**
     * Shows or hides preview resize UI.
     * 
     * @param show True to show.
     */
    final void showPreviewResizeUI(final boolean show)
    {
        // Read by onDrawPreview on every frame; the handles appear only in Normal style on the
        // default surface.
        m_IsShowPreviewResizeUI = show;
    }
    
    /**
     * Starts the swapping animation of half-split images.
     */
    final void startSwapHalfSplitImagesAnimation()
    {
        // Restarting the stopwatch makes onRenderReviewImages treat the swap as started and
        // measure from zero.
        m_AnimationWatch.restart();
    }

    final void unlockCpu()
    {
        // Closes both CPU lock handles; exit calls this when leaving dual camera.
        m_CpuCountLockHandle = CloseableHandle.close(m_CpuCountLockHandle);
        m_CpuFrequencyLockHandle = CloseableHandle.close(m_CpuFrequencyLockHandle);
    }
    
    final void updateObjectTrackingState()
    {
        // Object detection is disabled only while dual camera is on in HumanJoint style; a
        // non-null handle means it is currently disabled, so at most one disable is held and it is
        // handed back when the condition ends.
        if (m_ObjectTracker != null) {
            final boolean isDualCameraEnabled = this.isDualCameraEnabled.getValue().booleanValue();
            boolean newDisableState = isDualCameraEnabled && captureStyle.equals(CaptureStyle.HumanJoint);
            if (newDisableState) {
                if (m_ObjectTrackingDisableHandle == null)
                    m_ObjectTrackingDisableHandle = m_ObjectTracker.disableObjectDetection();
            } else if (m_ObjectTrackingDisableHandle != null) {
                m_ObjectTracker.enableObjectDetection(m_ObjectTrackingDisableHandle);
                m_ObjectTrackingDisableHandle = null;
            }
        }
    }
    
    final void updatePreviewBound(final RectF bounds)
    {
        // Copies the bounds and derives every dependent rectangle under m_PreviewBoundLock; a null
        // argument is ignored.
        if (bounds == null)
            return;
        
        synchronized (m_PreviewBoundLock) {
            // The first call allocates the objects and fills the lists; later calls rewrite the
            // same objects in place, so the four-entry lists keep their index order.
            if (m_PreviewBound == null) {
                m_PreviewBound = new RectF(bounds);
                m_PreviewBorderBound = new RectF(bounds);
                // Only Normal grows the border bound beyond the preview by m_PreviewBorderOffset;
                // in other styles the border bound equals the preview bound.
                if (captureStyle.equals(CaptureStyle.Normal))
                    m_PreviewBorderBound.inset(-m_PreviewBorderOffset, -m_PreviewBorderOffset);
                // The touch area extends m_PreviewTouchOffset beyond the preview on every side, so
                // touches just outside the visible frame still hit it.
                m_PreviewTouchBound = new RectF(bounds);
                m_PreviewTouchBound.inset(-m_PreviewTouchOffset, -m_PreviewTouchOffset);
                
                m_PreviewResizedTouchBounds.clear();
                // Corner touch squares, in the order top-left, top-right, bottom-right,
                // bottom-left.
                int w = m_PreviewTouchResizeWidth;
                m_PreviewResizedTouchBounds.add(new RectF(
                    m_PreviewTouchBound.left, 
                    m_PreviewTouchBound.top, 
                    m_PreviewTouchBound.left + w, 
                    m_PreviewTouchBound.top + w));
                
                m_PreviewResizedTouchBounds.add(new RectF(
                    m_PreviewTouchBound.right - w, 
                    m_PreviewTouchBound.top, 
                    m_PreviewTouchBound.right, 
                    m_PreviewTouchBound.top + w));
                
                m_PreviewResizedTouchBounds.add(new RectF(
                    m_PreviewTouchBound.right - w, 
                    m_PreviewTouchBound.bottom - w, 
                    m_PreviewTouchBound.right, 
                    m_PreviewTouchBound.bottom));
                
                m_PreviewResizedTouchBounds.add(new RectF(
                    m_PreviewTouchBound.left, 
                    m_PreviewTouchBound.bottom - w, 
                    m_PreviewTouchBound.left + w, 
                    m_PreviewTouchBound.bottom));
                
                m_PreviewResizedBounds.clear();
                // Corner icons sit m_PreviewResizeIconOffset outside the border bound, in the same
                // corner order.
                m_PreviewResizedBounds.add(new RectF(
                    m_PreviewBorderBound.left - m_PreviewResizeIconOffset, 
                    m_PreviewBorderBound.top - m_PreviewResizeIconOffset,
                    m_PreviewBorderBound.left - m_PreviewResizeIconOffset + m_PreviewResizeIconWidth, 
                    m_PreviewBorderBound.top - m_PreviewResizeIconOffset + m_PreviewResizeIconWidth));
                
                m_PreviewResizedBounds.add(new RectF(
                    m_PreviewBorderBound.right + m_PreviewResizeIconOffset - m_PreviewResizeIconWidth, 
                    m_PreviewBorderBound.top - m_PreviewResizeIconOffset,
                    m_PreviewBorderBound.right + m_PreviewResizeIconOffset, 
                    m_PreviewBorderBound.top - m_PreviewResizeIconOffset + m_PreviewResizeIconWidth));
                
                m_PreviewResizedBounds.add(new RectF(
                    m_PreviewBorderBound.right + m_PreviewResizeIconOffset - m_PreviewResizeIconWidth, 
                    m_PreviewBorderBound.bottom + m_PreviewResizeIconOffset - m_PreviewResizeIconWidth,
                    m_PreviewBorderBound.right + m_PreviewResizeIconOffset, 
                    m_PreviewBorderBound.bottom + m_PreviewResizeIconOffset));
                
                m_PreviewResizedBounds.add(new RectF(
                    m_PreviewBorderBound.left - m_PreviewResizeIconOffset, 
                    m_PreviewBorderBound.bottom + m_PreviewResizeIconOffset - m_PreviewResizeIconWidth,
                    m_PreviewBorderBound.left - m_PreviewResizeIconOffset + m_PreviewResizeIconWidth, 
                    m_PreviewBorderBound.bottom + m_PreviewResizeIconOffset));
                
                m_PreviewResizedBorderBounds.clear();
                
                // Lines join icon centres: left (0 to 3), top (0 to 1), right (1 to 2) and bottom
                // (3 to 2), each m_PreviewResizeBorderWidth thick.
                m_PreviewResizedBorderBounds.add(new RectF(
                    m_PreviewResizedBounds.get(0).centerX() - m_PreviewResizeBorderWidth / 2, 
                    m_PreviewResizedBounds.get(0).centerY(),
                    m_PreviewResizedBounds.get(0).centerX() + m_PreviewResizeBorderWidth / 2, 
                    m_PreviewResizedBounds.get(3).centerY()));
                
                m_PreviewResizedBorderBounds.add(new RectF(
                    m_PreviewResizedBounds.get(0).centerX(), 
                    m_PreviewResizedBounds.get(0).centerY() - m_PreviewResizeBorderWidth / 2, 
                    m_PreviewResizedBounds.get(1).centerX(),
                    m_PreviewResizedBounds.get(0).centerY() + m_PreviewResizeBorderWidth / 2));
                
                m_PreviewResizedBorderBounds.add(new RectF(
                    m_PreviewResizedBounds.get(1).centerX() - m_PreviewResizeBorderWidth / 2, 
                    m_PreviewResizedBounds.get(1).centerY(),
                    m_PreviewResizedBounds.get(1).centerX() + m_PreviewResizeBorderWidth / 2, 
                    m_PreviewResizedBounds.get(2).centerY()));
                
                m_PreviewResizedBorderBounds.add(new RectF(
                    m_PreviewResizedBounds.get(3).centerX(), 
                    m_PreviewResizedBounds.get(3).centerY() - m_PreviewResizeBorderWidth / 2, 
                    m_PreviewResizedBounds.get(2).centerX(),
                    m_PreviewResizedBounds.get(3).centerY() + m_PreviewResizeBorderWidth / 2));
            } else {
                // Same geometry as the first call, written into the existing objects.
                m_PreviewBound.set(bounds);
                m_PreviewBorderBound.set(bounds);
                if (captureStyle.equals(CaptureStyle.Normal))
                    m_PreviewBorderBound.inset(-m_PreviewBorderOffset, -m_PreviewBorderOffset);
                m_PreviewTouchBound.set(bounds);
                m_PreviewTouchBound.inset(-m_PreviewTouchOffset, -m_PreviewTouchOffset);
                
                int w = m_PreviewTouchResizeWidth;
                m_PreviewResizedTouchBounds.get(0).set(
                    m_PreviewTouchBound.left, 
                    m_PreviewTouchBound.top, 
                    m_PreviewTouchBound.left + w, 
                    m_PreviewTouchBound.top + w);
                
                m_PreviewResizedTouchBounds.get(1).set(
                    m_PreviewTouchBound.right - w, 
                    m_PreviewTouchBound.top, 
                    m_PreviewTouchBound.right, 
                    m_PreviewTouchBound.top + w);
                
                m_PreviewResizedTouchBounds.get(2).set(
                    m_PreviewTouchBound.right - w, 
                    m_PreviewTouchBound.bottom - w, 
                    m_PreviewTouchBound.right, 
                    m_PreviewTouchBound.bottom);
                
                m_PreviewResizedTouchBounds.get(3).set(
                    m_PreviewTouchBound.left, 
                    m_PreviewTouchBound.bottom - w, 
                    m_PreviewTouchBound.left + w, 
                    m_PreviewTouchBound.bottom);
                
                m_PreviewResizedBounds.get(0).set(
                    m_PreviewBorderBound.left - m_PreviewResizeIconOffset, 
                    m_PreviewBorderBound.top - m_PreviewResizeIconOffset,
                    m_PreviewBorderBound.left - m_PreviewResizeIconOffset + m_PreviewResizeIconWidth, 
                    m_PreviewBorderBound.top - m_PreviewResizeIconOffset + m_PreviewResizeIconWidth);
                
                m_PreviewResizedBounds.get(1).set(
                    m_PreviewBorderBound.right + m_PreviewResizeIconOffset - m_PreviewResizeIconWidth, 
                    m_PreviewBorderBound.top - m_PreviewResizeIconOffset,
                    m_PreviewBorderBound.right + m_PreviewResizeIconOffset, 
                    m_PreviewBorderBound.top - m_PreviewResizeIconOffset + m_PreviewResizeIconWidth);
                
                m_PreviewResizedBounds.get(2).set(
                    m_PreviewBorderBound.right + m_PreviewResizeIconOffset - m_PreviewResizeIconWidth, 
                    m_PreviewBorderBound.bottom + m_PreviewResizeIconOffset - m_PreviewResizeIconWidth,
                    m_PreviewBorderBound.right + m_PreviewResizeIconOffset, 
                    m_PreviewBorderBound.bottom + m_PreviewResizeIconOffset);
                
                m_PreviewResizedBounds.get(3).set(
                    m_PreviewBorderBound.left - m_PreviewResizeIconOffset, 
                    m_PreviewBorderBound.bottom + m_PreviewResizeIconOffset - m_PreviewResizeIconWidth,
                    m_PreviewBorderBound.left - m_PreviewResizeIconOffset + m_PreviewResizeIconWidth, 
                    m_PreviewBorderBound.bottom + m_PreviewResizeIconOffset);
                
                m_PreviewResizedBorderBounds.get(0).set(
                    m_PreviewResizedBounds.get(0).centerX() - m_PreviewResizeBorderWidth / 2, 
                    m_PreviewResizedBounds.get(0).centerY(),
                    m_PreviewResizedBounds.get(0).centerX() + m_PreviewResizeBorderWidth / 2, 
                    m_PreviewResizedBounds.get(3).centerY());
                
                m_PreviewResizedBorderBounds.get(1).set(
                    m_PreviewResizedBounds.get(0).centerX(), 
                    m_PreviewResizedBounds.get(0).centerY() - m_PreviewResizeBorderWidth / 2, 
                    m_PreviewResizedBounds.get(1).centerX(),
                    m_PreviewResizedBounds.get(0).centerY() + m_PreviewResizeBorderWidth / 2);
                
                m_PreviewResizedBorderBounds.get(2).set(
                    m_PreviewResizedBounds.get(1).centerX() - m_PreviewResizeBorderWidth / 2, 
                    m_PreviewResizedBounds.get(1).centerY(),
                    m_PreviewResizedBounds.get(1).centerX() + m_PreviewResizeBorderWidth / 2, 
                    m_PreviewResizedBounds.get(2).centerY());
                
                m_PreviewResizedBorderBounds.get(3).set(
                    m_PreviewResizedBounds.get(3).centerX(), 
                    m_PreviewResizedBounds.get(3).centerY() - m_PreviewResizeBorderWidth / 2, 
                    m_PreviewResizedBounds.get(2).centerX(),
                    m_PreviewResizedBounds.get(3).centerY() + m_PreviewResizeBorderWidth / 2);
            }
        }
    }
}
