/*
 * Runs the UI-thread side of a two-clip split video capture. The first clip is previewed on one
 * part of the viewfinder and the second beside it while the first plays back, then an optional
 * full-screen review follows. The shared `captureState` property drives almost every step:
 * recording-state changes move it forward, and its change handler switches cameras, blocks or
 * unblocks the capture UI and prepares playback surfaces. A `SplitVideoController`, found on the
 * camera thread, is reached only through numbered messages, and it answers through
 * `handleMessage`. Drawing runs in viewfinder callbacks (`onInitializeNewPreviewRenderer`,
 * `onDrawPreview`, `onDeinitializeNewPreviewRenderer`), so GL models, shaders and animation states
 * are changed through `queueRenderingEvent` or volatile fields. `enter` registers the viewfinder
 * hooks, `initializeUI` needs a started preview, and `exit` closes every handle it took.
 */
package com.htc.camera.splitcapture;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureUIBlocker;
import com.htc.camera.CloseableHandle;
import com.htc.camera.CloseableHandleReference;
import com.htc.camera.DisplayDevice;
import com.htc.camera.Duration;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICameraMenuUI;
import com.htc.camera.ICaptureBar;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.LOG;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.SlidingControlComponent;
import com.htc.camera.StopWatch;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.ToastComponent;
import com.htc.camera.UIState;
import com.htc.camera.VolumeKeyType;
import com.htc.camera.actionscreen.CommonActionScreen;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentEventArgs;
import com.htc.camera.component.Component.ComponentGetCallback;
import com.htc.camera.component.ComponentManager;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.gl.ColorFragmentShader;
import com.htc.camera.gl.DrawingContext;
import com.htc.camera.gl.EglObject;
import com.htc.camera.gl.ExternalOESTexture;
import com.htc.camera.gl.IOpenGLContext;
import com.htc.camera.gl.Model;
import com.htc.camera.gl.Point3D;
import com.htc.camera.gl.ShaderProgram;
import com.htc.camera.gl.TextureFragmentShader;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.io.Path;
import com.htc.camera.menu.MenuItem;
import com.htc.camera.menu.MenuListView;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.ICameraPreviewGrid;
import com.htc.camera.ui.ICameraPreviewOverlay;
import com.htc.camera.ui.IOpenGLViewfinder;
import com.htc.camera.ui.IVideoRecordingButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds two kinds of thread-sensitive state: fields written from the viewfinder rendering queue
 * and read on the component thread (the animation states, `m_IsMediaPlayerPrepared`, the preview
 * bounds) are volatile or are replaced as whole objects, while views and handles are touched only
 * on the component thread.
 */
public class SplitVideoUI extends ISplitVideoController {

    /** Texture coordinates of one split area. */
    static class TextureVertexSet {
        /**
         * Margin in texture units that widens the cut of a split area so the playback shows more
         * than the bare split edge; the two-ratio `fromRatios` overload passes it as
         * `preserveRatio`, and the Landscape LEFT cut adds this constant directly.
         */
        private static final float DEFAULT_PRESERVE_RATIO = 0.25f;

        /**
         * Unit square in texture space. Indexes 0/1 form one row and 2/3 the other, while 0/2 and
         * 1/3 form the columns, which is the same corner pairing `VertexSet` uses for screen
         * corners, so texture and screen quads line up index for index.
         */
        private static final PointF[] FULL_VERTEXES;

        static {
            FULL_VERTEXES = new PointF[4];
            FULL_VERTEXES[0] = new PointF(0.0f, 0.0f);
            FULL_VERTEXES[1] = new PointF(1.0f, 0.0f);
            FULL_VERTEXES[2] = new PointF(0.0f, 1.0f);
            FULL_VERTEXES[3] = new PointF(1.0f, 1.0f);
        }

        /**
         * Filled in place by `updateFromRatios`, so one set can be recomputed every frame; the row
         * swap reorders the `PointF` objects within this array rather than copying values.
         */
        PointF[] vertexArray = new PointF[4];

        /**
         * Allocates all four points up front so `updateFromRatios` can write their fields without
         * null checks.
         */
        TextureVertexSet() {
            for (int i = 0; i < vertexArray.length; ++i) {
                vertexArray[i] = new PointF();
            }
        }

        /**
         * Shortcut that uses the default quarter-texture margin; used when a recording stops and
         * when the retake surface is drawn.
         */
        static TextureVertexSet fromRatios(float topRatio, float bottomRatio, SplitAreaType areaType, UIRotation rotation) {
            return fromRatios(topRatio, bottomRatio, DEFAULT_PRESERVE_RATIO, areaType, rotation);
        }

        /**
         * Builds a new set on every call; `onDrawPreview` calls it each frame during the enlarge
         * animation, so each call allocates five objects.
         */
        static TextureVertexSet fromRatios(float topRatio, float bottomRatio, float preserveRatio, SplitAreaType areaType, UIRotation rotation) {
            TextureVertexSet vertexSet = new TextureVertexSet();
            vertexSet.updateFromRatios(topRatio, bottomRatio, preserveRatio, areaType, rotation);
            return vertexSet;
        }

        /**
         * Works in three stages: rotate the unit square by the capture rotation and translate it
         * back into the 0..1 range, swap the two rows, then cut the split area out along the axis
         * that the rotation made horizontal. For example, in Landscape LEFT with top 0.3 and
         * bottom 0.5, the result is [0]=(0.75,1), [1]=(1,1), [2]=(0.55,0), [3]=(1,0). `rotation`
         * must not be null, because switching on a null enum throws NullPointerException.
         */
        void updateFromRatios(float topRatio, float bottomRatio, float preserveRatio, SplitAreaType areaType, UIRotation rotation) {
            // Rotate the full texture to match the capturing rotation
            double imageOrientationOrientationTextureBufferDegree = 0;

            PointF imageOrientationTextureBufferOffset = new PointF();
            // Each angle comes with an offset that moves the rotated square back onto 0..1.
            // Portrait (-π/2) maps (x,y) to (y, 1-x), so (1,0) lands on (0,0); InverseLandscape
            // maps to (1-x, 1-y); InversePortrait maps to (1-y, x).
            switch (rotation) {
                case Landscape:
                    imageOrientationOrientationTextureBufferDegree = 0;
                    imageOrientationTextureBufferOffset.x = 0;
                    imageOrientationTextureBufferOffset.y = 0;
                    break;

                case Portrait:
                    imageOrientationOrientationTextureBufferDegree = -(Math.PI / 2);
                    imageOrientationTextureBufferOffset.x = 0;
                    imageOrientationTextureBufferOffset.y = 1;
                    break;

                case InverseLandscape:
                    imageOrientationOrientationTextureBufferDegree = -(Math.PI);
                    imageOrientationTextureBufferOffset.x = 1;
                    imageOrientationTextureBufferOffset.y = 1;
                    break;

                case InversePortrait:
                    imageOrientationOrientationTextureBufferDegree = Math.PI / 2;
                    imageOrientationTextureBufferOffset.x = 1;
                    imageOrientationTextureBufferOffset.y = 0;
                    break;

                default:
                    break;
            }

            // A plain 2D rotation followed by the offset. cos(±π/2) and sin(π) are tiny non-zero
            // doubles, and the float cast leaves residues near 1e-17, which are harmless for
            // texture sampling.
            for (int i = 0; i < FULL_VERTEXES.length; ++i) {
                this.vertexArray[i].x = (float) (FULL_VERTEXES[i].x * Math.cos(imageOrientationOrientationTextureBufferDegree) -
                                                 FULL_VERTEXES[i].y * Math.sin(imageOrientationOrientationTextureBufferDegree)
                                                 + imageOrientationTextureBufferOffset.x);
                this.vertexArray[i].y = (float) (FULL_VERTEXES[i].x * Math.sin(imageOrientationOrientationTextureBufferDegree) +
                                                 FULL_VERTEXES[i].y * Math.cos(imageOrientationOrientationTextureBufferDegree)
                                                 + imageOrientationTextureBufferOffset.y);
            }

            // Swap vertexes 0 <-> 2 and 1 <-> 3 to flip vertically
            { final PointF originalPoint = this.vertexArray[0];
              // Swaps references, so after both swaps Landscape holds [0]=(0,1), [1]=(1,1),
              // [2]=(0,0), [3]=(1,0), and index 0/1 is the row at texture y=1.
              this.vertexArray[0] = this.vertexArray[2]; this.vertexArray[2] = originalPoint; }
            { final PointF originalPoint = this.vertexArray[1];
              this.vertexArray[1] = this.vertexArray[3]; this.vertexArray[3] = originalPoint; }

            // Cut the split area out of the rotated texture
            switch (rotation) {
                // Only the combinations handled below cut the quad; any other rotation and area
                // pair, and FULL in every rotation, keeps the whole rotated texture.
                case Landscape:
                    switch (areaType) {
                        case LEFT:
                            // After the swap, `vertexArray[0].x + vertexArray[1].x` is 0+1=1, so
                            // the inner edge lands at `bottomRatio` on row 0 and at `topRatio` on
                            // row 2, which gives a slanted edge when the two ratios differ.
                            this.vertexArray[0].x = (this.vertexArray[0].x + this.vertexArray[1].x) * bottomRatio;
                            this.vertexArray[2].x = (this.vertexArray[2].x + this.vertexArray[3].x) * topRatio;
                            for (int i = 0; i < vertexArray.length; ++i) {
                                // Shifts the whole quad right by the constant margin; the clamp
                                // keeps the outer column at 1, so the quad narrows instead of
                                // sampling past the texture edge (1+0.25 becomes 1).
                                vertexArray[i].x += DEFAULT_PRESERVE_RATIO;
                                if (vertexArray[i].x >= 1) {
                                    vertexArray[i].x = 1;
                                }
                            }
                            break;

                        case RIGHT:
                            // Same inner edge as LEFT, then shifted left by `preserveRatio` and
                            // clamped at 0. With a margin of 0.25 and ratios 0.3/0.5, x becomes
                            // 0.25, 0.75, 0.05, 0.75; with a margin of 0 and ratio 0, the quad
                            // spans the full width, as it does at the end of the enlarge
                            // animation.
                            this.vertexArray[0].x = (this.vertexArray[0].x + this.vertexArray[1].x) * bottomRatio;
                            this.vertexArray[2].x = (this.vertexArray[2].x + this.vertexArray[3].x) * topRatio;
                            for (int i = 0; i < vertexArray.length; ++i) {
                                vertexArray[i].x -= preserveRatio;
                                if (vertexArray[i].x <= 0) {
                                    vertexArray[i].x = 0;
                                }
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case Portrait:
                    switch (areaType) {
                        case RIGHT:
                            // After the Portrait rotation and swap, [0]=(1,1) and [1]=(1,0), so
                            // the cut runs along y and uses 1-ratio. With bottom 0.5 and top 0.3
                            // it gives y values of 0.5 and 0.7, and adding the 0.25 margin gives
                            // 0.75 and 0.95, capped at 1.
                            this.vertexArray[0].y = (this.vertexArray[0].y + this.vertexArray[1].y) * (1.0f - bottomRatio);
                            this.vertexArray[2].y = (this.vertexArray[2].y + this.vertexArray[3].y) * (1.0f - topRatio);
                            for (int i = 0; i < vertexArray.length; ++i) {
                                vertexArray[i].y += preserveRatio;
                                if (vertexArray[i].y >= 1) {
                                    vertexArray[i].y = 1;
                                }
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case InverseLandscape:
                    switch (areaType) {
                        case RIGHT:
                            // InverseLandscape leaves [0]=(1,0) and [1]=(0,0), so the x cut uses
                            // 1-ratio and the margin is added toward 1, the reverse of the
                            // Landscape RIGHT direction.
                            this.vertexArray[0].x = (this.vertexArray[0].x + this.vertexArray[1].x) * (1.0f - bottomRatio);
                            this.vertexArray[2].x = (this.vertexArray[2].x + this.vertexArray[3].x) * (1.0f - topRatio);
                            for (int i = 0; i < vertexArray.length; ++i) {
                                vertexArray[i].x += preserveRatio;
                                if (vertexArray[i].x >= 1) {
                                    vertexArray[i].x = 1;
                                }
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case InversePortrait:
                    switch (areaType) {
                        case RIGHT:
                            // InversePortrait leaves [0]=(0,0) and [1]=(0,1), so the y cut uses
                            // the ratios unchanged and the margin is subtracted, clamped at 0.
                            this.vertexArray[0].y = (this.vertexArray[0].y + this.vertexArray[1].y) * (bottomRatio);
                            this.vertexArray[2].y = (this.vertexArray[2].y + this.vertexArray[3].y) * (topRatio);
                            for (int i = 0; i < vertexArray.length; ++i) {
                                vertexArray[i].y -= preserveRatio;
                                if (vertexArray[i].y <= 0) {
                                    vertexArray[i].y = 0;
                                }
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /** Screen vertexes of one split area. */
    private static class VertexSet {
        /**
         * Screen-space corners with z kept at 0; index pairing matches `TextureVertexSet` (0/1 one
         * row, 2/3 the other).
         */
        Point3D[] vertexArray = new Point3D[4];

        VertexSet() {
            for (int i = 0; i < vertexArray.length; ++i) {
                vertexArray[i] = new Point3D();
            }
        }

        /**
         * Builds the screen quad of a split area inside `screenBounds`, where the ratios are
         * fractions of its width, and returns `this` so the result can go straight into
         * `Model.setVertices`. With equal ratios, LEFT and RIGHT share the same slanted edge: for
         * width 1000, top 0.3 and bottom 0.5, LEFT ends at x=500 on the bottom row and x=300 on
         * the top row, and RIGHT starts at those same points.
         */
        VertexSet updateFromRatios(float topRatio, float bottomRatio, RectF screenBounds, SplitAreaType areaType) {
            float width = screenBounds.width();

            switch (areaType) {
                case LEFT:
                    vertexArray[0].x = screenBounds.left;
                    vertexArray[0].y = screenBounds.bottom;
                    vertexArray[0].z = 0;
                    vertexArray[2].x = screenBounds.left;
                    vertexArray[2].y = screenBounds.top;
                    vertexArray[2].z = 0;

                    // Row 0 is the `screenBounds.bottom` row, so `bottomRatio` sets the split
                    // position there and `topRatio` sets it on the `screenBounds.top` row (index
                    // 3).
                    vertexArray[1].x = vertexArray[0].x + width * bottomRatio;
                    vertexArray[1].y = vertexArray[0].y;
                    vertexArray[1].z = 0;

                    vertexArray[3].x = vertexArray[2].x + width * topRatio;
                    vertexArray[3].y = vertexArray[2].y;
                    vertexArray[3].z = 0;
                    break;

                case RIGHT:
                    vertexArray[1].x = screenBounds.right;
                    vertexArray[1].y = screenBounds.bottom;
                    vertexArray[1].z = 0;
                    vertexArray[3].x = screenBounds.right;
                    vertexArray[3].y = screenBounds.top;
                    vertexArray[3].z = 0;

                    // Measured back from the right edge by the complement of the ratio, so ratio 0
                    // gives a quad covering the whole width; the enlarge animation relies on this
                    // when its RIGHT target is 0.
                    vertexArray[0].x = vertexArray[1].x - (1.0f - bottomRatio) * width;
                    vertexArray[0].y = vertexArray[1].y;
                    vertexArray[0].z = 0;

                    vertexArray[2].x = vertexArray[3].x - (width * (1.0f - topRatio));
                    vertexArray[2].y = vertexArray[3].y;
                    vertexArray[2].z = 0;
                    break;

                // The ratios are ignored for FULL; the REVIEW drawing passes 0, 0.
                case FULL:
                    vertexArray[0].x = screenBounds.left;
                    vertexArray[0].y = screenBounds.bottom;
                    vertexArray[0].z = 0;
                    vertexArray[1].x = screenBounds.right;
                    vertexArray[1].y = screenBounds.bottom;
                    vertexArray[1].z = 0;
                    vertexArray[2].x = screenBounds.left;
                    vertexArray[2].y = screenBounds.top;
                    vertexArray[2].z = 0;
                    vertexArray[3].x = screenBounds.right;
                    vertexArray[3].y = screenBounds.top;
                    vertexArray[3].z = 0;
                    break;

                default:
                    break;
            }
            return this;
        }
    }

    /**
     * Shared by the component thread and the draw callback. The component thread sets STARTING
     * through a queued rendering event; the draw callback turns STARTING into STARTED (restarting
     * the stopwatch) and later into FINISHED. START_AND_WAIT is set by the draw callback when the
     * player is prepared but no start has been queued yet.
     */
    enum AnimationState {
        NOT_STARTED,
        START_AND_WAIT,
        STARTING,
        STARTED,
        FINISHED,
    }

    /**
     * Selects what a prepared model is filled with. The playback-surface preparations pass
     * HALF_VIDEO, and the full-area surface prepared for review after a later clip passes
     * FULL_VIDEO.
     */
    enum BrushType {
        BLACK,
        FULL_VIDEO,
        HALF_VIDEO,
    }

    /**
     * LEFT and RIGHT pick one of the two complementary quads around the split edge; FULL covers
     * the whole surface and ignores the ratios.
     */
    enum SplitAreaType {
        LEFT,
        RIGHT,
        FULL,
    }

    /**
     * Its ordinal travels in `msg.arg2` of the timer tick message 10009 and decides whether
     * `handleMessage` steps the count down or up.
     */
    private enum RecordingTimerType {
        INCREASING,
        DECREASING,
    }

    /** Width ratio of the visible preview area in split mode */
    private static final float m_SplitPreviewRatio = 0.75f;

    /**
     * Set from the path of the save message (logged as MSG_VIDEO_SAVED) only while the state is
     * CAPTURING_1ST or RE_CAPTURING_1ST; a path arriving in any other state is dropped.
     */
    private Path m_1st_Video_Path;

    /**
     * Set like `m_1st_Video_Path`, but only while the state is CAPTURING_2ND or RE_CAPTURING_2ND.
     */
    private Path m_2nd_Video_Path;

    /**
     * Counts frames drawn on non-default surfaces; reset to 0 when recording reaches Started.
     */
    private int m_AttachFrameCounter;

    ICameraMenuUI m_CameraMenuUI;

    ICameraPreviewGrid m_CameraPreviewGrid;

    ICaptureBar m_CaptureBar;

    CommonActionScreen m_CommonActionScreen;

    /**
     * Camera-thread component bound lazily by `linkToController`; everything sent to it goes
     * through numbered messages, so it stays null until that lookup succeeds.
     */
    SplitVideoController m_Controller;

    IRotateDialogManager m_RotateDialogManager;

    IUIRotationManager m_RotationManager;

    ToastComponent m_ToastManager;

    private ProcessingDialogComponent m_ProcessingDialogManager;

    private CaptureUIBlocker m_CaptureUIBlockManager;

    private SlidingControlComponent m_SwitchCameraSlidingUI;

    /**
     * Kept from `enter` so that a deferred entry through `onCameraThreadRunning` can still pass
     * the caller's flags to `m_Controller.enter`.
     */
    private int m_Flags;

    private ICameraPreviewOverlay m_PreviewOverlay;

    /**
     * Assigned only by the component-added event handler registered in `initializeOverride`; most
     * callers null-check it because the viewfinder can arrive after this component starts.
     */
    IOpenGLViewfinder m_Viewfinder;

    IOpenGLContext m_OpenGLContext;

    /** Whether the review video is playing */
    Property<Boolean> m_IsMediaPlaying;

    /** Stored reversed, see {@link #setProperty} */
    private float m_TopSplitRatio = 0.3f;

    /** Stored reversed, see {@link #setProperty} */
    private float m_BottomSplitRatio = 0.5f;

    /**
     * Built by `prepareConfirmMenuListView`; its one item counts a retake and starts retaking the
     * 2nd video.
     */
    MenuListView m_RetakeConfirmMenuListView;

    /**
     * Counterpart of `m_RetakeConfirmMenuListView` whose item retakes the 1st video.
     */
    private MenuListView m_Retake1stConfirmMenuListView;

    /**
     * Bitmap received with message 10004 when the activity needs an action screen; later handed to
     * `setReviewImage` when the renderer is initialized in REVIEW.
     */
    Bitmap m_MergedCoverImage;

    /**
     * UI rotation taken and locked when the first recording starts from READY; every texture
     * vertex set is built with it so playback keeps the orientation that was recorded.
     */
    UIRotation m_CurrentCapturingRotation;

    /**
     * Wraps the `SurfaceTexture` of `m_VideoTexture` and is sent to the controller with code 10002
     * on each renderer initialization; it is released and nulled on deinitialization.
     */
    Surface m_VideoSurface;

    /**
     * Quad beside the second clip's preview: it shows the first clip's playback in second-clip and
     * CAPTURED_1ST states, or a black mask.
     */
    Model m_RightMaskModel;

    /**
     * Quad beside the first clip's preview: a black mask during READY and CAPTURING_1ST, and the
     * second clip's playback while the 1st video is retaken.
     */
    Model m_LeftMaskModel;

    /**
     * Full-surface quad drawn only in REVIEW, with `m_FullScreenVideoShader`.
     */
    Model m_FullScreenModel;

    /**
     * Solid black shader used for masks and for hiding playback while a retake is being prepared.
     */
    private ColorFragmentShader m_MaskShader;

    TextureFragmentShader m_FullScreenVideoShader;

    /**
     * External OES texture whose surface receives the decoded frames; each draw calls `refresh` on
     * it before drawing.
     */
    ExternalOESTexture m_VideoTexture;

    TextureFragmentShader m_VideoShader;

    Surface m_FullScreenVideoSurface;

    /**
     * The vertex set currently applied to the playback model; the FULL_VIDEO preparation replaces
     * it with a full-area set.
     */
    TextureVertexSet m_CurrentTextureVertexSet;

    /**
     * Computed when the first recording (or its retake) stops, using the side and rotation of that
     * moment; the draw setup for second-clip states reads it.
     */
    TextureVertexSet m_FirstTextureVertexSet;

    /**
     * Computed when a second recording or a first-clip retake stops; used when the renderer is set
     * up in 1st-retake states.
     */
    TextureVertexSet m_SecondTextureVertexSet;

    private final RectF m_PreviewSourceRect = new RectF(0.25f, 0, 0.75f, 1);

    private final RectF m_FullPreviewSourceRect = new RectF(0, 0, 1, 1);

    /**
     * Its top is 1 and its bottom is 0, so y runs flipped compared with the preview rects above.
     */
    private RectF m_LeftSourceRect = new RectF(0, 1, 0.5f, 0);

    private RectF m_RightSourceRect = new RectF(0.5f, 1, 1, 0);

    private final RectF m_FullSourceRect = new RectF(0, 1, 1, 0);

    /**
     * Compared by reference, not by value, in the two retake handlers: the playback surface is
     * hidden while preparing a retake unless `m_CurrentBufferBrushSourceRect` is the very same
     * object as the rect of the clip that is kept.
     */
    private RectF m_FirstVideoSourceRect;
    private RectF m_SecondVideoSourceRect;
    private RectF m_CurrentBufferBrushSourceRect;

    /**
     * Volume key setting saved when the action screen opens; null means nothing is saved, and
     * `exit` restores only non-null values.
     */
    private VolumeKeyType m_CurrentVolumeKeyType;

    private Boolean m_IsCurrentVolumeKeyHintShowed;

    Handle m_ToastHandle;

    Handle m_PreviousToastHandle;

    /**
     * Whole seconds counted by the timer ticks during the first clip; the second clip's on-screen
     * countdown starts from this value.
     */
    private Long m_CurrentDurationTime;

    /**
     * Milliseconds measured by `m_Timer` between Started and Stopping of the first clip; sent to
     * the controller and used to line up the second countdown with whole seconds.
     */
    private Long m_CurrentActualDurationTime;

    /** Duration user limited */
    private Duration m_CurrentDurationLimit = Duration.INFINITE;

    private final StopWatch m_Timer = new StopWatch();

    /**
     * Old value of the most recent capture-state change, recorded in `onCaptureStateChanged`.
     */
    private SplitVideoCaptureState m_PreviousState = null;

    /**
     * Camera used when the first recording stopped; `switchMode(boolean, boolean, boolean)` picks
     * cameras relative to it and falls back to Main when it is null.
     */
    private CameraType m_FirstVideoCameraType;

    /** Black cover view */
    ImageView m_SplitCaptureReviewView;

    /**
     * Content layout created by `initializeUI`; set to GONE by `exit`.
     */
    private View m_SplitCaptureMainContainer;

    private View m_SplitCaptureFullView;

    /**
     * Shows the first or the second clip's playback area depending on `isLeft2Right`; its touches
     * feed the swipe detector.
     */
    ImageView m_SplitCaptureLeftView;

    ImageView m_SplitCaptureRightView;

    /**
     * Shown when review playback completes and hidden when playback starts or the action screen
     * closes.
     */
    private View m_SplitCaptureReviewPlayBtn;

    /**
     * Each non-null handle below stands for a hide, lock, block or timer request still held; the
     * code returns it to the same manager and then nulls the field, so nothing is released twice.
     */
    Handle m_HideCommonActionScreenHandle;

    Handle m_ShowRotateDialogHandle;

    Handle m_LockedCapturingRotationHandle;

    private Handle m_DisableCaptureHandle;

    private Handle m_DisableSwitchCameraSlidingHandle;

    private Handle m_CaptureUIBlockHandle;

    private Handle m_ShowCaptureBarTimerHandle;

    private Handle m_ProcessingDialogHandle;

    // animation state
    volatile AnimationState m_Captured1stAnimationState;
    /**
     * Volatile because the rendering queue writes these and the component thread reads them (for
     * example, `onFirstPreviewFrameReceived` checks for FINISHED).
     */
    volatile AnimationState m_SwapPreivewAnimationState;
    volatile AnimationState m_EnlargeQuadAnimationState;

    // touch detector
    GestureDetector m_SwitchPreviewSurfaceLocationGestureDetector;
    /**
     * Both detectors are created in `initializeUI`, and the touch listeners that use them are
     * attached there too, so no listener runs before they exist.
     */
    GestureDetector m_SwitchReviewLocationGestureDetector;

    /**
     * Reset at recording Started; the first frame drawn on a non-default surface after that sends
     * code 10008 to the controller exactly once.
     */
    private boolean m_IsFirstAttachFrameDrew;

    /**
     * Restarted when an animation moves from STARTING to STARTED and stopped when it finishes; the
     * elapsed time sets the animation progress.
     */
    private final StopWatch m_AnimationStopWatch = new StopWatch();

    /**
     * Set once the full-area review surface is prepared; when the renderer is rebuilt in REVIEW,
     * it triggers `setReviewImage`, which clears it on the rendering queue.
     */
    boolean m_isNeedSetReviewImage;

    /**
     * Set by the activity's delete-latest-media event, sent to the controller when the action
     * screen closes, and cleared by `resetState`.
     */
    boolean m_IsDeleteResult;

    /**
     * Lets the deletion acknowledgement (10008) and the READY_RECAPTURE_* state arrive in either
     * order: whichever comes second unblocks the capture UI, so the UI stays blocked until both
     * have happened.
     */
    private boolean m_IsResultDeletedForRetaking;

    /**
     * Makes initialization and deinitialization run once per pair, and makes
     * `prepareShaderAndTexture` refuse to run before the models exist.
     */
    boolean m_IsPreviewRendererInitialized;

    /**
     * While a PREPARE_RECAPTURE_* state is active and this is true, the playback quad is drawn
     * with the black mask instead of video.
     */
    boolean m_IsHidingPlaybackSurfaceWhilePreparingRetake;

    /** Initialized by {@link #showFirstPlaybackUI(boolean)} or {@link #showSecondPlaybackUI(boolean)} */
    int m_ScrollThreshold = -1;

    /** For reporting Split Capture result */
    private int m_SwipeCounter = 0;

    /** For reporting Split Capture result */
    int m_RetakeCounter = 0;

    /** Set when the 2nd video is captured, used for reporting the finish event */
    private boolean m_SplitVideoFinished = false;

    /**
     * Written on the component thread by `onMediaPlayingPrepared` and cleared on the rendering
     * queue; in CAPTURED_1ST it decides between the black-mask layout and the playback layout,
     * both in drawing and in bounds calculation.
     */
    volatile boolean m_IsMediaPlayerPrepared;

    /**
     * Cleared by every camera/mode switch and set by `onFirstPreviewFrameReceived` unless a switch
     * is still pending, so the one-time actions after a switch run on the first frame of the new
     * camera only.
     */
    private boolean m_IsFirstFrameReceivedAfterSwitchMode;

    /**
     * Cleared to null on every preview start; while it is non-null, the READY and CAPTURING_1ST
     * bounds follow the remembered state instead of the current one.
     */
    SplitVideoCaptureState m_StateBeforePausing = null;

    /**
     * Side that was in effect when the latest animation finished.
     */
    private boolean m_LatestIsLeft2Right;

    /**
     * Set when a 1st-video retake recording stops and cleared by `resetState`; it feeds the
     * decision to hide the playback surface in the next 1st retake.
     */
    private boolean m_IsRetake1stVideoBefore;

    /**
     * Set when the first clip's playback ends before the enlarge animation has finished; the
     * animation's finish handler then stops recording. Recording Stopping clears it.
     */
    volatile boolean m_IsNeedStoppingVideoLater = false;

    /**
     * Reassigned with a new `Rect` in `onCalculatePreviewBounds`, never mutated, so the draw
     * callback always reads a complete value.
     */
    private volatile Rect m_FullScreenPreviewBounds = new Rect();

    private volatile Rect m_PreviewBounds = new Rect();

    /**
     * Makes `initializeUI` build the views once per entry; `exit` clears it.
     */
    private boolean m_IsUIInitialized;

    /**
     * Camera switch put off because the preview was not started or the activity was pausing;
     * `onPreviewStarted` performs it according to the capture state.
     */
    private boolean m_isNeedSwitchCam;

    /**
     * References start EMPTY; `closeHandle` returns the value to store back, which is why most
     * closes reassign the field.
     */
    CloseableHandleReference m_PreviewRendererHandleRef = CloseableHandleReference.EMPTY;
    CloseableHandleReference m_Force3DPreviewRenderingHandleRef = CloseableHandleReference.EMPTY;
    CloseableHandleReference m_PreviewBoundCalcHandleRef = CloseableHandleReference.EMPTY;
    CloseableHandleReference m_PreviewSourceRectHandleRef = CloseableHandleReference.EMPTY;
    private CloseableHandleReference m_ShowPreviewCoverHandleRef = CloseableHandleReference.EMPTY;
    private CloseableHandleReference m_HighFrameRateHandleRef = CloseableHandleReference.EMPTY;
    private CloseableHandleReference m_RecordingFrameRateHandleRef = CloseableHandleReference.EMPTY;
    /**
     * Closed with `CloseableHandle.close`, whose return value is stored back so the field returns
     * to an invalid handle.
     */
    CloseableHandle m_DisableCaptureBarHandle = CloseableHandle.INVALID;
    CloseableHandle m_HidePreviewGridHandle = CloseableHandle.INVALID;

    /**
     * Drained on deinitialization: each entry is released and the list is cleared.
     */
    final List<TextureFragmentShader> m_UnusedShaders = new ArrayList<>();

    final List<Surface> m_UnusedSurfaces = new ArrayList<>();

    /**
     * Set by message 10017 and cleared when a player is prepared; where
     * `DisplayDevice.isMTKPlatform()` is true, it chooses the opacity of the playback model (1
     * once set).
     */
    private boolean bIsToRenderSplitVideo = false;

    private final float m_SplitVideoBlackCoverOpacity = - 100.0f;

    /**
     * Drives `m_SwitchReviewLocationGestureDetector` on the review view.
     */
    private final GestureDetector.SimpleOnGestureListener m_SwitchReviewLocationSimpleOnGestureListener = new ReviewScrollGestureListener(this);

    /** Swipe horizontally to swap the surface locations after the 1st video is captured */
    private final GestureDetector.SimpleOnGestureListener m_SwitchPreviewLocationSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Claims the down event so the detector keeps receiving the rest of the gesture and can
        // report a fling.
        @Override
        public boolean onDown(final MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            // Swipes count only in CAPTURED_1ST; Android may pass a null start event, which is
            // ignored as well.
            if (e1 == null || e2 == null || captureState.getValue() != SplitVideoCaptureState.CAPTURED_1ST) {
                return false;
            }
            final float dx = e2.getX() - e1.getX();
            // The threshold is one third of a playback view's width, measured lazily in
            // `showFirstPlaybackUI`/`showSecondPlaybackUI`. With a 540 px view it is 180: dx 200
            // sets left-to-right, -200 clears it, and 100 is ignored.
            if (dx > m_ScrollThreshold) {
                isLeft2Right.setValue(propertyOwnerKey, true);
            } else if (dx < -m_ScrollThreshold) {
                isLeft2Right.setValue(propertyOwnerKey, false);
            } else {
                return false;
            }
            return true;
        }

    };

    /**
     * Binds the controller as soon as split capture becomes active.
     */
    private final PropertyChangedListener<Boolean> m_IsSplitVideoActiveChangedCallback = new PropertyChangedListener<Boolean>() {

        @Override
        public void onPropertyChanged(final Property<Boolean> sender, final PropertyChangedEventArgs<Boolean> args) {
            if (args.newValue) {
                linkToController();
            }
        }

    };

    /**
     * Registered in `initializeUI` through `addPreviewRenderer` and removed when `exit` closes
     * `m_PreviewRendererHandleRef`; only initialization, rendering and deinitialization are
     * forwarded.
     */
    final IOpenGLViewfinder.PreviewRenderer m_PreviewRenderer = new IOpenGLViewfinder.PreviewRenderer() {

        @Override
        public void onInitialize(final IOpenGLViewfinder.PreviewRenderingParams params) {
            onInitializeNewPreviewRenderer(params);
        }

        @Override
        public void onRender(final DrawingContext context, final IOpenGLViewfinder.PreviewRenderingParams params) {
            onDrawPreview(context, params);
        }

        @Override
        public void onDeinitialize(final IOpenGLViewfinder.PreviewRenderingParams params) {
            onDeinitializeNewPreviewRenderer();
        }

        @Override
        public void onEglContextCreated(final IOpenGLViewfinder.PreviewRenderingParams params) {}

        @Override
        public void onEglContextDestroyed(final IOpenGLViewfinder.PreviewRenderingParams params) {}

        @Override
        public void onPreRender(final DrawingContext context, final IOpenGLViewfinder.PreviewRenderingParams params) {}

        @Override
        public void onPostRender(final DrawingContext context, final IOpenGLViewfinder.PreviewRenderingParams params) {}

    };

    /**
     * Registered in `enterSplitCaptureMode`; it lets the viewfinder place the preview in the split
     * layout.
     */
    final IOpenGLViewfinder.PreviewBoundsCalculator m_PreviewBoundCalculator = new IOpenGLViewfinder.PreviewBoundsCalculator() {

        @Override
        public boolean onCalculatePreviewBounds(IOpenGLViewfinder.PreviewBoundsCalculationParams params, Rect bounds) {
            return SplitVideoUI.this.onCalculatePreviewBounds(params, bounds);
        }
    };

    /**
     * Scratch objects reused on every frame so `onDrawPreview` does not allocate for bounds and
     * quads.
     */
    private final PointF m_SurfaceMiddlePoint = new PointF();

    private final RectF m_SurfaceBounds = new RectF();

    private final VertexSet m_LeftVertexSet = new VertexSet();

    private final VertexSet m_RightVertexSet = new VertexSet();

    private final VertexSet m_FullVertexSet = new VertexSet();

    SplitVideoUI(final HTCCamera cameraActivity) {
        super("Split Video UI Controller", true, cameraActivity, false, R.id.split_capture_ui_base, 2131689943);
    }

    /**
     * Handles both the controller's replies and this component's own delayed messages; codes not
     * listed here go to the base class.
     */
    @Override
    protected void handleMessage(final Message msg) {
        switch (msg.what) {
            case 10001:
                LOG.V(TAG, "handleMessage() - MSG_ZOE_ACTIVE_STATE_CHANGED");
                break;

            case 10002: {
                LOG.V(TAG, "handleMessage() - MSG_VIDEO_SAVED");
                // Keeps a new `Path` built from the full path string instead of holding on to
                // `msg.obj`.
                final Path path = (Path) msg.obj;
                switch (captureState.getValue()) {
                    case CAPTURING_1ST:
                    case RE_CAPTURING_1ST:
                        if (path != null) {
                            m_1st_Video_Path = new Path(path.getFullPath());
                            LOG.V(TAG, "handleMessage() - MSG_VIDEO_SAVED : 1st video path = " + m_1st_Video_Path);
                        } else {
                            LOG.E(TAG, "handleMessage() - MSG_VIDEO_SAVED : video path is null");
                        }
                        break;

                    case CAPTURING_2ND:
                    case RE_CAPTURING_2ND:
                        if (path != null) {
                            m_2nd_Video_Path = new Path(path.getFullPath());
                            LOG.V(TAG, "handleMessage() - MSG_VIDEO_SAVED : 2nd video path = " + m_2nd_Video_Path);
                        } else {
                            LOG.E(TAG, "handleMessage() - MSG_VIDEO_SAVED : video path is null");
                        }
                        break;
                    default:
                        // Do nothing.
                        break;
                }
                break;
            }

            case 10003:
                // Deferred release of the forced 3D preview rendering
                m_Force3DPreviewRenderingHandleRef = m_Force3DPreviewRenderingHandleRef.closeHandle(0);
                break;

            case 10004:
                // With an action screen the bitmap is kept for review; without one, the controller
                // gets code 10007 right away.
                if(getCameraActivity().needsActionScreen()) {
                    m_MergedCoverImage = (Bitmap)msg.obj;
                } else {
                    sendMessage(m_Controller, 10007);
                }
                break;

            case 10006:
                // Setting the property notifies the changed callback registered in
                // `initializeOverride`.
                m_IsMediaPlaying.setValue(propertyOwnerKey, true);
                break;

            case 10005:
                m_IsMediaPlaying.setValue(propertyOwnerKey, false);
                break;

            case 10007:
                onMediaPlayingPrepared();
                break;

            case 10008:
                // Acknowledgement that may come before or after READY_RECAPTURE_*: if it comes
                // before, the flag makes the state handler unblock; if it comes after, unblocking
                // happens here.
                if ((captureState.getValue() != SplitVideoCaptureState.READY_RECAPTURE_2ND)
                        && (captureState.getValue() != SplitVideoCaptureState.READY_RECAPTURE_1ST)) {
                    m_IsResultDeletedForRetaking = true;
                } else {
                    unblockCaptureUI();
                }
                break;

            case 10009:
                // Recording timer tick
                if (msg.arg2 == RecordingTimerType.DECREASING.ordinal()) {
                    updateRecordingTime((long) (msg.arg1 - 1));
                } else if (msg.arg2 == RecordingTimerType.INCREASING.ordinal()) {
                    updateRecordingTime((long) (msg.arg1 + 1));
                }
                break;

            case 10010:
                // Skipped when a dialog is already open, so repeated requests do not stack
                // dialogs.
                if (m_ProcessingDialogHandle == null) {
                    showProcessingDialog();
                }
                break;

            case 10011:
                // Only READY closes the dialog here; in the other states it stays until
                // `onMediaPlayingPrepared` or a reset hides it.
                if (captureState.getValue() == SplitVideoCaptureState.READY) {
                    hideProcessingDialog();
                }
                break;

            case 10012:
                // 1st video animation finished
                if (captureState.getValue() == SplitVideoCaptureState.CAPTURED_1ST) {
                    unblockCaptureUI();
                    enableCapture();

                    if (m_IsFirstFrameReceivedAfterSwitchMode) {
                        m_ShowPreviewCoverHandleRef = m_ShowPreviewCoverHandleRef.closeHandle();
                        sendMessage(m_Controller, 10008, 0, 0, false, true);
                    }

                    // Returns the rendering rate that 10013 or a swipe raised to unlimited.
                    m_HighFrameRateHandleRef = m_HighFrameRateHandleRef.closeHandle();
                }
                break;

            case 10013:
                // Start the 1st video animation with high rendering rate
                if (m_Viewfinder != null) {
                    m_HighFrameRateHandleRef.closeHandle();
                    if (m_OpenGLContext != null) {
                        m_HighFrameRateHandleRef = new CloseableHandleReference(m_OpenGLContext.setDefaultSurfaceRenderingRate(Float.NaN, Float.POSITIVE_INFINITY, 0));
                    }
                    m_Viewfinder.queueRenderingEvent(new Runnable() {
                        @Override
                        public void run() {
                            m_Captured1stAnimationState = AnimationState.STARTING;
                        }
                    });
                }
                break;

            case 10014:
                // Swap animation finished
                if (captureState.getValue() == SplitVideoCaptureState.CAPTURED_1ST) {
                    unblockCaptureUI();
                    if (null != m_Viewfinder) {
                        m_ShowPreviewCoverHandleRef = m_ShowPreviewCoverHandleRef.closeHandle();
                        m_HighFrameRateHandleRef = m_HighFrameRateHandleRef.closeHandle();
                        m_Viewfinder.queueRenderingEvent(new Runnable() {
                            @Override
                            public void run() {
                                m_Viewfinder.invalidatePreviewBounds();
                            }
                        });
                        ++m_SwipeCounter;
                    }
                }
                break;

            case 10015:
                // Posted by the draw callback when the enlarge animation finishes, so follow-up
                // work runs on the component thread instead of inside rendering.
                onEnlargingQuadrangleAnimationFinished();
                break;

            case 10016: {
                // Carries the panel bounds that `setPreviewToLeft`/`setPreviewToRight` compute
                // during bounds calculation; they are published as a property here rather than at
                // calculation time.
                final RectF visibleBounds = (RectF) msg.obj;
                setReadOnlyProperty(PROPERTY_PREVIEW_VISIBLE_BOUNDS, visibleBounds);
                break;
            }

            case 10017:
                // Once set, the MTK-branch drawing uses full opacity for the playback models.
                bIsToRenderSplitVideo = true;
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Looks up the blocker lazily and releases any block it already holds before taking a new one,
     * so at most one block handle is held at a time. If no blocker exists, nothing is blocked.
     */
    private void blockCaptureUI(final String reason) {
        LOG.V(TAG, "blockCaptureUI() - start");

        if (m_CaptureUIBlockManager == null) {
            m_CaptureUIBlockManager = getUIComponent(CaptureUIBlocker.class);
            if (m_CaptureUIBlockManager == null) {
                LOG.E(TAG, "blockCaptureUI() - cannot find ICaptureUIBlockManager");
                return;
            }
        }

        if (m_CaptureUIBlockHandle != null && m_CaptureUIBlockManager != null) {
            m_CaptureUIBlockManager.unblockCaptureUI(m_CaptureUIBlockHandle);
            m_CaptureUIBlockHandle = null;
        }
        m_CaptureUIBlockHandle = m_CaptureUIBlockManager.blockCaptureUI(reason, 0);

        LOG.V(TAG, "blockCaptureUI() - start");
    }

    /**
     * Re-enables with the old handle before disabling again, so only one disable handle is ever
     * outstanding.
     */
    private void disableSwitchCameraSliding() {
        LOG.V(TAG, "disableSwitchCameraSliding() - start");

        if (m_SwitchCameraSlidingUI == null) {
            m_SwitchCameraSlidingUI = getUIComponent(SlidingControlComponent.class);
        }

        if(m_SwitchCameraSlidingUI != null){
            if(m_DisableSwitchCameraSlidingHandle != null){
                m_SwitchCameraSlidingUI.enableSliding(m_DisableSwitchCameraSlidingHandle);
            }

            m_DisableSwitchCameraSlidingHandle = m_SwitchCameraSlidingUI.disableSliding();
        } else {
            LOG.E(TAG, "disableSwitchCameraSliding() - m_SwitchCameraSlidingUI is null");
        }

        LOG.V(TAG, "disableSwitchCameraSliding() - end");
    }

    /**
     * Does nothing when no disable handle is held.
     */
    private void enableCapture() {
        LOG.V(TAG, "enableCapture() - start");

        HTCCamera activity = getCameraActivity();
        if(m_DisableCaptureHandle != null)
        {
            activity.enableCapture(m_DisableCaptureHandle);
            m_DisableCaptureHandle = null;
        }

        LOG.V(TAG, "enableCapture() - end");
    }

    /**
     * Clears the handle after returning it, so a later `disableSwitchCameraSliding` does not
     * re-enable with a stale handle.
     */
    private void enableSwitchCameraSliding() {
        LOG.V(TAG, "enableSwitchCameraSliding() - start");

        if (m_SwitchCameraSlidingUI == null) {
            m_SwitchCameraSlidingUI = getUIComponent(SlidingControlComponent.class);
        }

        if (m_SwitchCameraSlidingUI != null) {
            if(m_DisableSwitchCameraSlidingHandle != null) {
                m_SwitchCameraSlidingUI.enableSliding(m_DisableSwitchCameraSlidingHandle);
                m_DisableSwitchCameraSlidingHandle = null;
            }
        } else {
            LOG.E(TAG, "enableSwitchCameraSliding() - m_SwitchCameraSlidingUI is null");
        }

        LOG.V(TAG, "enableSwitchCameraSliding() - end");
    }

    @Override
    public boolean enter(final int flags) {
        // Kept so a deferred entry through `onCameraThreadRunning` uses the same flags.
        m_Flags = flags;

        // When enter the mode, need to switch camera to main and set to video recording mode
        LOG.V(TAG, "enter() - switch camera and enter video mode now");

        // Bit 0 clear means the preview starts right after the switch to main-camera video mode.
        switchMode(CameraType.Main, CameraMode.Video, (flags & 1) == 0, false);

        return enterSplitCaptureMode(false);
    }

    /**
     * With `force` false, an already active mode returns true without changes;
     * `onCameraThreadRunning` passes true to complete an entry that could not reach the controller
     * earlier. The animation states are reset even when nothing else is done.
     */
    private boolean enterSplitCaptureMode(final boolean force){
        boolean result = false;

        LOG.V(TAG, "enter SplitVideoUI");
        threadAccessCheck();

        m_Captured1stAnimationState = AnimationState.NOT_STARTED;
        m_SwapPreivewAnimationState = AnimationState.NOT_STARTED;
        m_EnlargeQuadAnimationState = AnimationState.NOT_STARTED;

        final HTCCamera cameraActivity = getCameraActivity();
        if (isSplitCaptureActive.getValue() && !force) {
            LOG.W(TAG, "enter() - Split Video mode is already entered");
            result = true;
        } else {
            m_SwipeCounter = 0;
            m_RetakeCounter = 0;

            if (null != m_Viewfinder) {
                // Each viewfinder hook is added only if its handle is not already valid, so a
                // forced re-entry does not register twice.
                if (! m_Force3DPreviewRenderingHandleRef.isValidHandle()) {
                    m_Force3DPreviewRenderingHandleRef = new CloseableHandleReference(m_Viewfinder.force3DPreviewRendering(1));
                }
                if (! m_PreviewBoundCalcHandleRef.isValidHandle()) {
                    m_PreviewBoundCalcHandleRef = new CloseableHandleReference(m_Viewfinder.addPreviewBoundsCalculator(m_PreviewBoundCalculator, 0));
                }
                if (! m_PreviewSourceRectHandleRef.isValidHandle()) {
                    final RectF sourceRectF;
                    // The first clip starts on the right unless left-to-right: RIGHT gives the
                    // source rect (0, 0, 0.75, 1) and LEFT gives (0.25, 0, 1, 1), matching the 75%
                    // preview width.
                    if (! isLeft2Right.getValue()) {
                        sourceRectF = getSourceRectF(SplitAreaType.RIGHT, true);
                    } else {
                        sourceRectF = getSourceRectF(SplitAreaType.LEFT, true);
                    }
                    m_PreviewSourceRectHandleRef = new CloseableHandleReference(m_Viewfinder.setPreviewSourceRect(sourceRectF.left, sourceRectF.top, sourceRectF.right, sourceRectF.bottom, 0));
                }
            }

            // Cancels a deferred 3D release left by an earlier `exit`, so the handle found valid
            // above stays alive.
            removeMessages(10003);
            // Without a controller the mode is still marked active, and the entry is finished when
            // the camera thread starts running; if the controller refuses `enter`, the result
            // stays false and nothing is marked.
            if (! linkToController()) {
                LOG.W(TAG, "enter() - No SplitVideoController, enter later");
                isSplitCaptureActive.setValue(propertyOwnerKey, true);
                result = true;
            } else if (m_Controller.enter(m_Flags)) {

                isSplitCaptureActive.setValue(propertyOwnerKey, true);

                // Views need a started preview; otherwise the preview-started trigger calls
                // `initializeUI`.
                if (cameraActivity.isPreviewStarted.getValue()) {
                    initializeUI();
                }

                captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.READY);

                // Cleared when the first recording actually starts from READY.
                isPreparingRecord_1ST = true;
                isLeft2Right.enableLogs(4);
                result = true;
            }
        }
        return result;
    }

    @Override
    public void exit(final int flags) {
        LOG.V(TAG, "exit() - start");
        threadAccessCheck();

        if (! isRunning()) {
            LOG.E(TAG, "exit() - Component is not running");
        } else if (! isSplitCaptureActive.getValue()) {
            LOG.W(TAG, "exit() - Split Video mode is not entered");
        } else {
            // Only bit 0 of the caller's flags is passed on when closing the 3D handle.
            final int closeFlags = (flags & 1) != 0 ? 1 : 0;

            if (m_Force3DPreviewRenderingHandleRef.isValidHandle()) {
                if ((flags & 0x10000) == 0) {
                    m_Force3DPreviewRenderingHandleRef = m_Force3DPreviewRenderingHandleRef.closeHandle(closeFlags);
                } else {
                    sendMessage(this, 10003);
                }
            }
            if (null != m_RotationManager) {
                if (m_LockedCapturingRotationHandle != null) {
                    m_RotationManager.unlockRotation(m_LockedCapturingRotationHandle);
                    m_LockedCapturingRotationHandle = null;
                }
            }
            if (m_CaptureBar != null) {
                if (m_ShowCaptureBarTimerHandle != null) {
                    m_CaptureBar.restoreCaptureIcon(m_ShowCaptureBarTimerHandle);
                    m_ShowCaptureBarTimerHandle = null;
                }
            }
            m_HidePreviewGridHandle = CloseableHandle.close(m_HidePreviewGridHandle);
            unblockCaptureUI();
            enableCapture();

            if(CloseableHandle.isValid(m_DisableCaptureBarHandle)) {
                m_DisableCaptureBarHandle = CloseableHandle.close(m_DisableCaptureBarHandle);
            }

            enableSwitchCameraSliding();
            hideProcessingDialog();

            // Volume help text
            if(m_CurrentVolumeKeyType != null) {
                // Restores the volume settings that an Opened action screen saved but never
                // restored because no Closed followed.
                this.getSettings().volumeKeyControlType.setValue(propertyOwnerKey, m_CurrentVolumeKeyType);
                m_CurrentVolumeKeyType = null;
            }

            if(m_IsCurrentVolumeKeyHintShowed != null) {
                this.getSettings().isVolumeKeyHintShown.setValue(propertyOwnerKey, m_IsCurrentVolumeKeyHintShowed);
                m_IsCurrentVolumeKeyHintShowed = null;
            }

            if (! linkToController()) {
                LOG.E(TAG, "exit() - No SplitVideoController");
            } else {
                LOG.V(TAG, "exitSplitVideoMode()");
                m_Controller.exit(0);
            }

            if(m_SplitCaptureReviewView != null) {
                // Clears the black cover background that `resetState` may have left.
                m_SplitCaptureReviewView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
            if(m_SplitCaptureMainContainer != null) {
                m_SplitCaptureMainContainer.setVisibility(View.GONE);
            }
            collapseContentLayout();

            // Reset UI
            m_IsUIInitialized = false;

            // Reset properties
            isSplitCaptureActive.setValue(propertyOwnerKey, false);
            m_ToastHandle = null;
            m_PreviousToastHandle = null;

            // The viewfinder hooks are closed last, after the controller has been told to exit and
            // the views are hidden.
            m_PreviewRendererHandleRef = m_PreviewRendererHandleRef.closeHandle();
            m_PreviewBoundCalcHandleRef = m_PreviewBoundCalcHandleRef.closeHandle();
            m_PreviewSourceRectHandleRef = m_PreviewSourceRectHandleRef.closeHandle();
            m_ShowPreviewCoverHandleRef = m_ShowPreviewCoverHandleRef.closeHandle();
            m_HighFrameRateHandleRef = m_HighFrameRateHandleRef.closeHandle();

            LOG.V(TAG, "exit() - end");
        }
    }

    @Override
    public <TValue> TValue getProperty(final PropertyKey<TValue> key) {
        // Reports a fixed 0.5 whatever the top/bottom ratios are set to; the caller must use this
        // key with Float.
        if (key == PROPERTY_SPLIT_PRIMARY_RATIO) {
            return (TValue) (Float) 0.5f;
        }
        return super.getProperty(key);
    }

    /**
     * Zero-pads each field by adding 100 and dropping the first digit. 3725 s gives "01:02:05", 65
     * s gives "01:05", and 0 gives "00:00"; hours wrap after 99 because of the % 100.
     */
    private String getRecordingTimeString(final long totalSeconds) {
        final long hour = totalSeconds / 3600 % 100;
        final long min = totalSeconds / 60 % 60;
        final long sec = totalSeconds % 60;

        String timerString = (hour == 0) ? "" : String.format(Locale.US, "%d", hour + 100).substring(1) + ":";
        timerString += (String.format(Locale.US, "%d", min + 100).substring(1) + ":");
        timerString += (String.format(Locale.US, "%d", sec + 100).substring(1));

        return timerString;
    }

    /**
     * Builds a texture crop for one side: previews use top 0/bottom 1, and other uses get the
     * flipped (0,1,1,0). With the ratio at 0.75, LEFT crops x 0.25..1.0, RIGHT crops 0..0.75, and
     * FULL keeps the whole texture, so the crop is as wide as the 75% preview bounds and the image
     * keeps its scale.
     */
    final RectF getSourceRectF(final SplitAreaType splitAreaType, final boolean isPreview) {
        final RectF sourceRectF;
        if (! isPreview) {
            sourceRectF = new RectF(0, 1, 1, 0);
        } else {
            sourceRectF = new RectF(0, 0, 1, 1);
        }

        if (splitAreaType == SplitAreaType.LEFT) {
            if (m_SplitPreviewRatio <= 0.75f) {
                sourceRectF.left = 0.25f;
                sourceRectF.right = sourceRectF.left + 0.75f;
            } else {
                sourceRectF.left = m_SplitPreviewRatio - 0.75f;
            }
        } else if (splitAreaType == SplitAreaType.RIGHT) {
            if (m_SplitPreviewRatio <= 0.75f) {
                sourceRectF.right = 0.75f;
                sourceRectF.left = sourceRectF.right - 0.75f;
            } else {
                sourceRectF.right = 0.75f;
            }
        }
        LOG.V(TAG, "getSourceRectF() - type = " + splitAreaType.toString() + ", isPreview = " + isPreview + ", rectF = " + sourceRectF.toString());
        return sourceRectF;
    }

    /**
     * Does nothing when no manager or no open dialog handle exists.
     */
    private void hideProcessingDialog() {
        if(m_ProcessingDialogManager == null){
            LOG.E(TAG, "showProcessingDialog() - cannot find IProcessingDialogManager");
            return;
        }
        if(m_ProcessingDialogHandle != null){
            LOG.V(TAG, "hideProcessingDialog()");
            m_ProcessingDialogManager.closeProcessingDialog(m_ProcessingDialogHandle);
            m_ProcessingDialogHandle = null;
        }
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();

        // `m_IsMediaPlaying` must exist before its callback is added below.
        captureState.enableLogs(4);
        m_IsMediaPlaying = new Property<>("SplitVideoUI.m_IsMediaPlaying", 3, propertyOwnerKey, false);
        m_IsMediaPlaying.enableLogs(4);

        captureState.addChangedCallback(new SplitVideoCaptureStateListener(this));
        isLeft2Right.addChangedCallback(new IsLeft2RightChangedListener(this));
        m_IsMediaPlaying.addChangedCallback(new IsMediaPlayingChangedListener(this));

        final HTCCamera cameraActivity = getCameraActivity();
        // `m_Viewfinder` is assigned only here, when a viewfinder component is added.
        cameraActivity.getComponentManager().addEventHandler(ComponentManager.EVENT_COMPONENT_ADDED, new com.htc.camera.base.EventHandler<ComponentEventArgs>() {
            @Override
            public void onEventReceived(final Object sender, final EventKey<ComponentEventArgs> key, final ComponentEventArgs args) {
                if (args.component instanceof IOpenGLViewfinder) {
                    m_Viewfinder = (IOpenGLViewfinder) args.component;
                }
            }
        });

        getComponent(IOpenGLContext.class, new ComponentGetCallback<IOpenGLContext>() {
            @Override
            public void onComponentGot(final IOpenGLContext component, final Object param) {
                m_OpenGLContext = component;
            }

        });

        getComponent(ICameraPreviewGrid.class, new ComponentGetCallback<ICameraPreviewGrid>() {

            @Override
            public void onComponentGot(final ICameraPreviewGrid component, final Object param) {
                m_CameraPreviewGrid = component;
            }

        });

        // Each monitored type arrives in `onMonitoredComponentAdded`, which stops monitoring after
        // the first instance, except for the preview overlay.
        startMonitoringComponent(IUIRotationManager.class);
        startMonitoringComponent(CaptureUIBlocker.class);
        startMonitoringComponent(CommonActionScreen.class);
        startMonitoringComponent(ProcessingDialogComponent.class);
        startMonitoringComponent(IRotateDialogManager.class);
        startMonitoringComponent(ICaptureBar.class);
        startMonitoringComponent(ICameraMenuUI.class);
        startMonitoringComponent(ToastComponent.class);
        startMonitoringComponent(ICameraPreviewOverlay.class, 1);
        cameraActivity.actionScreenState.addChangedCallback(new PropertyChangedListener<UIState>() {

            @Override
            public void onPropertyChanged(final Property<UIState> sender, final PropertyChangedEventArgs<UIState> args) {
                onActionScreenStateChanged(sender, args);
            }

        });

        cameraActivity.elapsedRecordingSeconds.addChangedCallback(new PropertyChangedListener<Long>() {
            @Override
            public void onPropertyChanged(final Property<Long> sender, final PropertyChangedEventArgs<Long> args) {
            }
        });

        cameraActivity.recordingState.addChangedCallback(new RecordingStateListener(this));

        cameraActivity.switchingCameraModeEvent.addHandler(new EventHandler<OneValueEventArgs<CameraMode>>() {
            @Override
            public void onEventReceived(final Event<OneValueEventArgs<CameraMode>> sender, final Object owner, final OneValueEventArgs<CameraMode> args) {
            }
        });

        cameraActivity.deletingLatestMediaEvent.addHandler(new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(final Event<EventArgs> sender, final Object owner, final EventArgs args) {
                // Read when the action screen closes and sent with code 10007.
                m_IsDeleteResult = true;
            }
        });

        cameraActivity.keyDownEvent.addHandler(new KeyEventHandler(this));

        // Each trigger runs its handler when its activity property reaches true.
        legacyTriggers.add(new Trigger(cameraActivity.isCameraThreadRunning, true) {
            @Override
            protected void onEnter() {
                onCameraThreadRunning();
            }
        });
        legacyTriggers.add(new Trigger(cameraActivity.isFirstPreviewFrameReceived, true) {
            @Override
            protected void onEnter() {
                onFirstPreviewFrameReceived();
            }
        });

        legacyTriggers.add(new Trigger(cameraActivity.isPreviewStarted, true) {
            @Override
            protected void onEnter() {
                onPreviewStarted();
            }
        });
        // The pausing and paused triggers hold this component and react to activity pause.
        legacyTriggers.add(new ActivityPausingTrigger(this, cameraActivity.isActivityPausing, true));
        legacyTriggers.add(new SplitCaptureResetTrigger(this, cameraActivity.isActivityPaused, true));
    }

    /**
     * Prepare UI controller for split capture
     */
    private void initializeUI() {
        // Runs once per entry: it tells the controller 10019, inflates the split layout, hides all
        // playback UI, wires touch and click handling and adds the preview renderer. The renderer
        // is added only if `m_Viewfinder` is already known at this point.
        LOG.V(TAG, "initializeUI() - start");

        if (! m_IsUIInitialized) {
            sendMessage(m_Controller, 10019);

            setBaseLayoutId(R.id.split_capture_ui_base);
            setContentLayoutId(R.layout.play_only_layout_splitcapture);
            m_SplitCaptureFullView = getBaseLayout();
            m_SplitCaptureMainContainer = prepareContentLayout();

            m_SplitCaptureLeftView = (ImageView) m_SplitCaptureMainContainer.findViewById(R.id.play_only_split_capture_textureview_left);
            m_SplitCaptureRightView = (ImageView) m_SplitCaptureMainContainer.findViewById(R.id.play_only_split_capture_textureview_right);
            m_SplitCaptureReviewPlayBtn = m_SplitCaptureMainContainer.findViewById(R.id.play_only_split_capture_iv_review_play_button);
            m_SplitCaptureReviewView = (ImageView) m_SplitCaptureMainContainer.findViewById(R.id.play_only_split_capture_iv_review_layout);

            // Initialize capture state, hide UI first
            showSecondPlaybackUI(false);
            showFirstPlaybackUI(false);
            showUI(m_SplitCaptureReviewPlayBtn, false, false);
            showUI(m_SplitCaptureReviewView, false, false);
            showUI(m_SplitCaptureMainContainer, true, false);
            showUI(m_SplitCaptureFullView, true, false);

            m_SwitchPreviewSurfaceLocationGestureDetector = new GestureDetector(getCameraActivity(), m_SwitchPreviewLocationSimpleOnGestureListener);
            m_SwitchReviewLocationGestureDetector = new GestureDetector(getCameraActivity(), m_SwitchReviewLocationSimpleOnGestureListener);

            // Both side views feed the same swipe detector, so a swipe works whichever side holds
            // the playback.
            m_SplitCaptureRightView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return m_SwitchPreviewSurfaceLocationGestureDetector.onTouchEvent(event);
                }
            });

            m_SplitCaptureLeftView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return m_SwitchPreviewSurfaceLocationGestureDetector.onTouchEvent(event);
                }
            });

            m_SplitCaptureReviewView.setOnTouchListener(new ReviewTouchListener(this));

            final CaptureViewClickListener captureViewClickListener = new CaptureViewClickListener(this);
            m_SplitCaptureLeftView.setOnClickListener(captureViewClickListener);
            m_SplitCaptureRightView.setOnClickListener(captureViewClickListener);

            // A long press on the right view starts a 2nd-video retake directly, without the
            // confirm menu.
            m_SplitCaptureRightView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    onRetake2ndVideoClicked();
                    return true;
                }

            });

            m_SplitCaptureReviewView.setOnClickListener(new CommonActionScreenClickListener(this));

            // A long press on the review view starts a 1st-video retake.
            m_SplitCaptureReviewView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onRetake1stVideoClicked();
                    return true;
                }
            });

            m_SplitCaptureReviewPlayBtn.setOnClickListener(new ReviewPlayClickListener(this));

            if(null != m_Viewfinder) {
                // Added once; `exit` removes it by closing the handle.
                if (! m_PreviewRendererHandleRef.isValidHandle()) {
                    m_PreviewRendererHandleRef = new CloseableHandleReference(m_Viewfinder.addPreviewRenderer(m_PreviewRenderer, 5, 0));
                }
            }

            m_IsUIInitialized = true;

            LOG.V(TAG, "initializeUI() - end");
        }
    }

    /**
     * @return true if {@link #m_Controller} is bound
     */
    final boolean linkToController() {
        // Binds lazily. The first successful lookup sends 10001 with this object to the
        // controller, and later calls return true without sending anything again.
        boolean ret = false;
        if (m_Controller != null) {
            ret = true;
        } else {
            m_Controller = getCameraThreadComponent(SplitVideoController.class);
            if (m_Controller != null) {
                sendMessage(m_Controller, 10001, 0, 0, this);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Only acts in split capture with an action screen. On Opened, the default screen is replaced with the
     * retake action and volume keys are turned off. On Closed, the session resets unless a retake
     * is in progress, and the settings saved on Opened are restored.
     */
    final void onActionScreenStateChanged(final Property<UIState> sender, final PropertyChangedEventArgs<UIState> args) {
        LOG.V(TAG, "onActionScreenStateChanged() - new state = " + args.newValue.toString());

        if (getCameraActivity().needsActionScreen() && isSplitCaptureActive.getValue()) {
            switch (args.newValue) {
                case Opening:
                    // Turns the play button to the current UI rotation before the screen appears.
                    rotateView(m_SplitCaptureReviewPlayBtn, getUIRotation());
                    break;

                case Opened:

                    if (m_CommonActionScreen != null) {
                        LOG.V(TAG, "onActionScreenStateChanged() - actionScreenState = Opening, hide common action screen and show retake button");

                        // Hide default action screen, and add retake button
                        m_HideCommonActionScreenHandle = m_CommonActionScreen.hideUI();
                        m_CommonActionScreen.setRetakeAction(new SplitVideoUI$33(this));
                    }

                    // Store current volume key type setting, and disable volume for retake help text
                    m_CurrentVolumeKeyType = this.getSettings().volumeKeyControlType.getValue();
                    m_IsCurrentVolumeKeyHintShowed = this.getSettings().isVolumeKeyHintShown.getValue();
                    this.getSettings().volumeKeyControlType.setValue(propertyOwnerKey, VolumeKeyType.None);
                    this.getSettings().isVolumeKeyHintShown.setValue(propertyOwnerKey, true);
                    break;

                case Closing:
                    showUI(m_SplitCaptureReviewPlayBtn, false, false);
                    break;

                case Closed:
                    // Reset capture state except while retaking
                    if ((captureState.getValue() == SplitVideoCaptureState.PREPARE_RECAPTURE_2ND)
                            || (captureState.getValue() == SplitVideoCaptureState.READY_RECAPTURE_2ND)
                            || (captureState.getValue() == SplitVideoCaptureState.PREPARE_RECAPTURE_1ST)
                            || (captureState.getValue() == SplitVideoCaptureState.READY_RECAPTURE_1ST)) {
                        LOG.V(TAG, "onActionScreenStateChanged() - actionScreenState = Closed");
                    } else {
                        LOG.V(TAG, "onActionScreenStateChanged() - actionScreenState = Closed, reset capture state");
                        sendMessage(m_Controller, 10007, 0, 0, m_IsDeleteResult);
                        resetState(true, true);
                    }

                    // Restore volume key type setting
                    this.getSettings().volumeKeyControlType.setValue(propertyOwnerKey, m_CurrentVolumeKeyType);
                    this.getSettings().isVolumeKeyHintShown.setValue(propertyOwnerKey, m_IsCurrentVolumeKeyHintShowed);
                    m_CurrentVolumeKeyType = null;
                    m_IsCurrentVolumeKeyHintShowed = null;
                    break;

                default:
                    // Do nothing
                    break;
            }
        }
    }

    /**
     * Returns true when the split layout applies to the state, so the viewfinder uses `bounds`. On
     * the default surface it first caches the full-screen bounds (the container stretched to the
     * preview's aspect) and the raw preview size. States not listed, such as UNAVAILABLE, return
     * false and leave `bounds` as it was.
     */
    final boolean onCalculatePreviewBounds(IOpenGLViewfinder.PreviewBoundsCalculationParams params, Rect bounds) {

        boolean forceUpdatePreview = false;
        if (isSplitCaptureActive.getValue()) {
            if(params.previewSize == null) {
                LOG.W(TAG, "onCalculatePreviewBounds() - previewSize is null");
                return false;
            }
            final boolean isDefaultSurface = params.isDefaultPreviewSurface;
            if (isDefaultSurface) {
                this.m_FullScreenPreviewBounds = ImageUtility.getRatioStretchBounds(new Rect(0, 0, params.containerSize.width, params.containerSize.height), params.previewSize, false);
                this.m_PreviewBounds = new Rect(0, 0, params.previewSize.width, params.previewSize.height);
            }
            forceUpdatePreview = true;
            switch (captureState.getValue()) {
                case CAPTURING_1ST:
                case READY:

                    // After a resume from a pause taken during a second-clip recording, the
                    // preview goes to the second clip's side, on any surface. Other remembered
                    // states leave `bounds` untouched but still return true.
                    if ((this.m_StateBeforePausing == null) || (this.m_StateBeforePausing == SplitVideoCaptureState.READY)
                            || (this.m_StateBeforePausing == SplitVideoCaptureState.READY_RECAPTURE_1ST)
                            || (this.m_StateBeforePausing == SplitVideoCaptureState.READY_RECAPTURE_2ND)) {
                        // In the normal first-clip layout only the default surface is positioned;
                        // for example, a 1920-wide screen gets bounds 480..1920 on the right.
                        if (isDefaultSurface) {
                            if (! isLeft2Right.getValue()) {
                                setPreviewToRight(params, bounds, true);
                            } else {
                                setPreviewToLeft(params, bounds, true);
                            }
                        }
                    } else {
                        switch (this.m_StateBeforePausing) {
                            case CAPTURING_2ND:
                            case RE_CAPTURING_2ND:
                                if (! isLeft2Right.getValue()) {
                                    setPreviewToLeft(params, bounds, isDefaultSurface);
                                } else {
                                    setPreviewToRight(params, bounds, isDefaultSurface);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                case RE_CAPTURING_1ST:
                case RE_CAPTURED_1ST:
                case PREPARE_RECAPTURE_1ST:
                case READY_RECAPTURE_1ST:
                    if (!isLeft2Right.getValue()) {
                        setPreviewToRight(params, bounds, isDefaultSurface);
                    } else {
                        setPreviewToLeft(params, bounds, isDefaultSurface);
                    }
                    break;

                case CAPTURING_2ND:
                case RE_CAPTURING_2ND:
                case CAPTURED_2ND:
                case RE_CAPTURED_2ND:
                case PREPARE_RECAPTURE_2ND:
                case READY_RECAPTURE_2ND:
                case REVIEW:
                    if (!isLeft2Right.getValue()) {
                        setPreviewToLeft(params, bounds, isDefaultSurface);
                    } else {
                        setPreviewToRight(params, bounds, isDefaultSurface);
                    }
                    break;

                // In CAPTURED_1ST the preview stays on the first clip's side until the player is
                // prepared, then moves to the opposite side for the second clip.
                case CAPTURED_1ST:
                    if (!m_IsMediaPlayerPrepared) {
                        if (! isLeft2Right.getValue()) {
                            setPreviewToRight(params, bounds, isDefaultSurface);
                        } else {
                            setPreviewToLeft(params, bounds, isDefaultSurface);
                        }
                    } else  {
                        if (! isLeft2Right.getValue()) {
                            setPreviewToLeft(params, bounds, isDefaultSurface);
                        } else {
                            setPreviewToRight(params, bounds, isDefaultSurface);
                        }
                    }
                    break;

                default:
                    forceUpdatePreview = false;
                    break;
            }
            LOG.V(TAG, "onCalculatePreviewBounds() - bounds = " + bounds
                    + ", isDefaultSurface = " + isDefaultSurface + ", forceUpdatePreview = "
                    + forceUpdatePreview + ", captureState = " + captureState.getValue().toString());
        }
        return forceUpdatePreview;
    }

    /**
     * Completes an entry that `enter` marked active while the controller was not yet available.
     */
    final void onCameraThreadRunning() {
        LOG.V(TAG, "onCameraThreadRunning()");
        if (linkToController() && isSplitCaptureActive.getValue()) {
            LOG.V(TAG, "onCameraThreadRunning() - Enter Split Video mode");

            enterSplitCaptureMode(true);
        }
    }

    /**
     * Reacts on the component thread to every capture-state change; most branches switch cameras
     * and block or unblock the capture UI in an order the renderer and controller expect.
     */
    final void onCaptureStateChanged(final Property<SplitVideoCaptureState> sender, final PropertyChangedEventArgs<SplitVideoCaptureState> args) {
        LOG.V(TAG, "onCaptureStateChanged() - start");
        final HTCCamera cameraActivity = getCameraActivity();
        m_PreviousState = args.oldValue;
        switch (args.newValue) {
            case RE_CAPTURING_1ST:
                showFirstPlaybackUI(false);
                break;

            case CAPTURING_2ND:
                showFirstPlaybackUI(false);
                break;

            case READY:
                LOG.V(TAG, "onCaptureStateChanged() - old state = " + args.oldValue.toString());
                // Any return to READY from a capture or retake state unblocks, tells the
                // controller 10012 and 10019 and switches back to the first clip's camera, or
                // defers that switch while the activity pauses or the preview is stopped.
                if ((args.oldValue == SplitVideoCaptureState.CAPTURED_1ST) || (args.oldValue == SplitVideoCaptureState.CAPTURED_2ND)
                        || (args.oldValue == SplitVideoCaptureState.CAPTURING_2ND)
                        || (args.oldValue == SplitVideoCaptureState.RE_CAPTURED_2ND)
                        || (args.oldValue == SplitVideoCaptureState.RE_CAPTURING_2ND)
                        || (args.oldValue == SplitVideoCaptureState.RE_CAPTURING_1ST)
                        || (args.oldValue == SplitVideoCaptureState.RE_CAPTURED_1ST)
                        || (args.oldValue == SplitVideoCaptureState.READY_RECAPTURE_2ND)
                        || (args.oldValue == SplitVideoCaptureState.PREPARE_RECAPTURE_2ND)
                        || (args.oldValue == SplitVideoCaptureState.READY_RECAPTURE_1ST)
                        || (args.oldValue == SplitVideoCaptureState.PREPARE_RECAPTURE_1ST)) {
                    unblockCaptureUI();
                    enableCapture();

                    sendMessage(m_Controller, 10012);
                    sendMessage(m_Controller, 10019);
                    if (!cameraActivity.isActivityPaused.getValue() && !cameraActivity.isActivityPausing.getValue()) {
                        if (cameraActivity.isPreviewStarted.getValue()) {
                            LOG.V(TAG, "onCaptureStateChanged() - switching camera to main cam");
                            switchMode(true, true, false);
                            m_isNeedSwitchCam = false;
                        } else {
                            LOG.V(TAG, "onCaptureStateChanged() - switching camera to main cam later, set m_isNeedSwitchCam to true");
                            m_isNeedSwitchCam = true;
                        }
                    } else {
                        LOG.V(TAG, "onCaptureStateChanged() - switching camera to main cam later due to acitivity pausing/paused, set m_isNeedSwitchCam to true");
                        m_isNeedSwitchCam = true;
                    }
                }
                break;

            case CAPTURED_1ST:
                // When the 1st video is captured, the controller gets 10020 and 10011, camera
                // sliding is locked, and the switch goes to the other camera (`switchMode` adds 1
                // to the index in this state).
                sendMessage(m_Controller, 10020);
                sendMessage(m_Controller, 10011);

                disableSwitchCameraSliding();

                if (cameraActivity.isPreviewStarted.getValue()) {
                    // On a repeat entry where the animation already finished, the UI is unblocked
                    // at once and the controller is told, since no finish message will come again.
                    if (m_Captured1stAnimationState == AnimationState.FINISHED) {
                        unblockCaptureUI();
                        enableCapture();
                    }
                    LOG.V(TAG, "onCaptureStateChanged() - switching camera to front cam");
                    switchMode(true, false, false);
                    m_isNeedSwitchCam = false;
                    if (m_Captured1stAnimationState == AnimationState.FINISHED) {
                        sendMessage(m_Controller, 10008, 0, 0, false, true);
                    }
                    showFirstPlaybackUI(true);
                } else {
                    LOG.V(TAG, "onCaptureStateChanged() - switching camera to front cam later, set m_isNeedSwitchCam to true");
                    m_isNeedSwitchCam = true;
                }
                break;

            case CAPTURED_2ND:
                unblockCaptureUI();
                enableCapture();
                if(CloseableHandle.isValid(m_DisableCaptureBarHandle)) {
                    m_DisableCaptureBarHandle = CloseableHandle.close(m_DisableCaptureBarHandle);
                }

                // Makes the next `resetState` raise the finish report with the swipe and retake
                // counters.
                m_SplitVideoFinished = true;

                // Without an action screen there is no review, so the state resets at once and the
                // camera stays as it is.
                if (! getCameraActivity().needsActionScreen()) {
                    resetState(false, true);
                }
                break;

            case RE_CAPTURED_2ND:
                unblockCaptureUI();
                enableCapture();
                if(CloseableHandle.isValid(m_DisableCaptureBarHandle)) {
                    m_DisableCaptureBarHandle = CloseableHandle.close(m_DisableCaptureBarHandle);
                }

                if (! getCameraActivity().needsActionScreen()) {
                    resetState(false, true);
                }
                break;

            case PREPARE_RECAPTURE_2ND:
                // Goes to the camera opposite the first clip, blocks the UI until deletion and
                // READY_RECAPTURE_2ND have both happened, closes the action screen and prepares
                // the first clip's playback with READY_RECAPTURE_2ND as the next state.
                if (cameraActivity.isPreviewStarted.getValue()) {
                    LOG.V(TAG, "onCaptureStateChanged() - switching camera to front cam");
                    switchMode(true, true, false);
                    m_isNeedSwitchCam = false;
                } else {
                    LOG.V(TAG, "onCaptureStateChanged() - switching camera to front cam later, set m_isNeedSwitchCam to true");
                    m_isNeedSwitchCam = true;
                }

                blockCaptureUI("Prepare for recapturing 2nd video");

                sendMessage(m_Controller, 10009);
                if (null != m_Viewfinder) {
                    m_Viewfinder.invalidatePreviewBounds();
                }

                showSecondPlaybackUI(false);
                showFirstPlaybackUI(false);
                showUI(m_SplitCaptureReviewView, false, false);
                showUI(m_SplitCaptureReviewPlayBtn, false, false);

                cameraActivity.closeActionScreen();

                onPreparing1stPlaybackSurface(false, SplitVideoCaptureState.READY_RECAPTURE_2ND, false);

                // Resetting the enlarge animation makes second-clip drawing fall through to the
                // static retake layout.
                m_EnlargeQuadAnimationState = AnimationState.NOT_STARTED;
                break;

            case READY_RECAPTURE_2ND:
                // Unblocks only if the deletion acknowledgement came first; otherwise message
                // 10008 unblocks later.
                if (m_IsResultDeletedForRetaking) {
                    unblockCaptureUI();
                    m_IsResultDeletedForRetaking = false;
                } else {
                    LOG.V(TAG, "onCaptureStateChanged() - m_IsResultDeletedForRetaking is \"false\". The last final video hasn't been deleted yet. Unblock capture UI later");
                }
                break;

            case REVIEW:
                if (null != m_Viewfinder) {
                    // Replaces any earlier preview cover handle with a new one for the review.
                    m_ShowPreviewCoverHandleRef.closeHandle();
                    m_ShowPreviewCoverHandleRef = new CloseableHandleReference(m_Viewfinder.showPreviewCover(0));
                }
                break;

            case RE_CAPTURED_1ST:
                enableCapture();

                showSecondPlaybackUI(false);

                if (! getCameraActivity().needsActionScreen()) {
                    resetState(false, true);
                }
                break;

            case PREPARE_RECAPTURE_1ST:
                // Keeps the first clip's camera (no index change in this state) and prepares the
                // second clip's playback with READY_RECAPTURE_1ST as the next state.
                if (cameraActivity.isPreviewStarted.getValue()) {
                    LOG.V(TAG, "onCaptureStateChanged() - switching camera to main cam");
                    switchMode(true, true, false);
                    m_isNeedSwitchCam = false;
                } else {
                    LOG.V(TAG, "onCaptureStateChanged() - switching camera to main cam later, set m_isNeedSwitchCam to true");
                    m_isNeedSwitchCam = true;
                }

                blockCaptureUI("Prepare for recapturing 1st video");

                sendMessage(m_Controller, 10016);

                if (m_Viewfinder != null) {
                    m_Viewfinder.invalidatePreviewBounds();
                }

                showSecondPlaybackUI(false);
                showFirstPlaybackUI(false);
                showUI(m_SplitCaptureReviewView, false, false);
                showUI(m_SplitCaptureReviewPlayBtn, false, false);

                cameraActivity.closeActionScreen();

                onPreparing2ndPlaybackSurface(false, SplitVideoCaptureState.READY_RECAPTURE_1ST, false);
                break;

            case READY_RECAPTURE_1ST:
                if (m_IsResultDeletedForRetaking) {
                    unblockCaptureUI();
                    m_IsResultDeletedForRetaking = false;
                } else {
                    LOG.V(TAG, "onCaptureStateChanged() - m_IsResultDeletedForRetaking is \"false\". The last final video hasn't been deleted yet. Unblock capture UI later");
                }
                break;

            default:
                // Do nothing
                break;
        }
        LOG.V(TAG, "onCaptureStateChanged() - end");
    }

    final void onDeinitializeNewPreviewRenderer() {
        // Tells the controller 10010, then releases in dependency order: surfaces, shader links on
        // the models, shaders, pending surfaces and shaders, and finally models. Because
        // `m_VideoShader` ends up null, the next initialization creates a new texture and surface.
        if(m_IsPreviewRendererInitialized) {
            LOG.V(TAG, "onDeinitializeNewPreviewRenderer()");
            sendMessage(m_Controller, 10010);

            // Surfaces
            if(m_VideoSurface != null) {
                m_VideoSurface.release();
                m_VideoSurface = null;
            } else {
                LOG.W(TAG, "onDeinitializeNewPreviewRenderer() - m_VideoSurface is null, skip releasing process");
            }

            if(m_FullScreenVideoSurface != null) {
                m_FullScreenVideoSurface.release();
                m_FullScreenVideoSurface = null;
            } else {
                LOG.W(TAG, "onDeinitializeNewPreviewRenderer() - m_FullScreenVideoSurface is null, skip releasing process");
            }

            if(m_LeftMaskModel != null) {
                m_LeftMaskModel.setFragmentShader(null);
            }
            if(m_RightMaskModel != null) {
                m_RightMaskModel.setFragmentShader(null);
            }
            if(m_FullScreenModel != null) {
                m_FullScreenModel.setFragmentShader(null);
            }

            // Shaders
            m_MaskShader = ShaderProgram.release(m_MaskShader);
            m_VideoShader = ShaderProgram.release(m_VideoShader);
            m_FullScreenVideoShader = ShaderProgram.release(m_FullScreenVideoShader);
            // Null entries are logged and skipped; the list is cleared either way.
            for(int i = 0; i < m_UnusedSurfaces.size(); i++) {
                final Surface surface = m_UnusedSurfaces.get(i);
                if(surface != null) {
                    surface.release();
                } else {
                    LOG.W(TAG, "onDeinitializeNewPreviewRenderer() - unused surface [" + i + "] is null, skip releasing process");
                }
            }

            m_UnusedSurfaces.clear();

            for(int i = 0; i < m_UnusedShaders.size(); i++) {
                TextureFragmentShader.release((EglObject) m_UnusedShaders.get(i));
            }

            m_UnusedShaders.clear();

            // Models
            m_LeftMaskModel = Model.release(m_LeftMaskModel);
            m_RightMaskModel = Model.release(m_RightMaskModel);
            m_FullScreenModel = Model.release(m_FullScreenModel);

            m_IsPreviewRendererInitialized = false;
        }
    }

    final void onDrawPreview(final DrawingContext drawingContext, final IOpenGLViewfinder.PreviewRenderingParams params) {
        // Draws nothing unless split capture is active and the GL objects exist.
        if (isSplitCaptureActive.getValue() && m_IsPreviewRendererInitialized) {

            if (!params.isDefaultSurface) {
                m_AttachFrameCounter++;
            }

            if (!m_IsFirstAttachFrameDrew && !params.isDefaultSurface) {
                // Sent once per recording start, on the first frame drawn on a non-default
                // surface.
                sendMessage(m_Controller, 10008, 0, 0, true, 180L, true);
                m_IsFirstAttachFrameDrew = true;
            }

            // Centres the quad area on the surface. On the default surface its size comes from the
            // full-screen preview bounds, so the masks line up with the stretched preview; for
            // example, 1440x1080 bounds on a 1920x1080 surface give x 240..1680.
            m_SurfaceMiddlePoint.x = params.surfaceSize.width / 2.0f;
            m_SurfaceMiddlePoint.y = params.surfaceSize.height / 2.0f;

            float halfWidth, halfHeight;
            if (params.isDefaultSurface) {
                halfWidth = (float)(m_FullScreenPreviewBounds.right - m_FullScreenPreviewBounds.left) / 2;
            } else {
                halfWidth = (float)(params.surfaceSize.width) / 2;
            }
            if (params.isDefaultSurface) {
                halfHeight = (float)(m_FullScreenPreviewBounds.bottom - m_FullScreenPreviewBounds.top) / 2;
            } else {
                halfHeight = (float)(params.surfaceSize.height) / 2;
            }

            m_SurfaceBounds.left = m_SurfaceMiddlePoint.x - halfWidth;
            m_SurfaceBounds.top = m_SurfaceMiddlePoint.y - halfHeight;
            m_SurfaceBounds.right = m_SurfaceMiddlePoint.x + halfWidth;
            m_SurfaceBounds.bottom = m_SurfaceMiddlePoint.y + halfHeight;

            switch (captureState.getValue()) {
                case CAPTURING_1ST:
                case READY:
                    // Black mask over the side the first clip does not use. With ratios 0.3/0.5
                    // and a width of 1920 from x 0, it ends at x 960 on the bottom row and 576 on
                    // the top row.
                    m_LeftMaskModel.setVertices((m_LeftVertexSet.updateFromRatios(m_TopSplitRatio, m_BottomSplitRatio, m_SurfaceBounds,
                            (!isLeft2Right.getValue()) ? SplitAreaType.LEFT : SplitAreaType.RIGHT)).vertexArray);
                    m_LeftMaskModel.setFragmentShader(m_MaskShader);
                    drawingContext.draw(m_LeftMaskModel);
                    break;

                case RE_CAPTURING_1ST:
                case RE_CAPTURED_1ST:
                case PREPARE_RECAPTURE_1ST:
                case READY_RECAPTURE_1ST:
                    m_LeftMaskModel.setVertices((m_LeftVertexSet.updateFromRatios(m_TopSplitRatio, m_BottomSplitRatio, m_SurfaceBounds,
                            (!isLeft2Right.getValue()) ? SplitAreaType.LEFT : SplitAreaType.RIGHT)).vertexArray);
                    // While a 1st retake is being prepared, the second clip's playback is hidden
                    // behind the mask when requested; otherwise the video texture is refreshed and
                    // drawn.
                    if ((captureState.getValue() == SplitVideoCaptureState.PREPARE_RECAPTURE_1ST) && m_IsHidingPlaybackSurfaceWhilePreparingRetake) {
                        m_LeftMaskModel.setFragmentShader(m_MaskShader);
                    } else {
                        m_LeftMaskModel.setFragmentShader(m_VideoShader);
                        ((ExternalOESTexture) m_VideoShader.getTexture()).refresh();
                    }
                    drawingContext.draw(m_LeftMaskModel);
                    break;

                case CAPTURING_2ND:
                case RE_CAPTURING_2ND:
                case CAPTURED_2ND:
                case RE_CAPTURED_2ND:
                    // After the enlarge animation has begun, the first clip's playback quad grows
                    // until it covers the whole surface; before that, these states fall through to
                    // the static retake drawing below.
                    if (m_EnlargeQuadAnimationState != AnimationState.NOT_STARTED) {
                        final SplitAreaType splitAreaType = (!isLeft2Right.getValue()) ? SplitAreaType.RIGHT : SplitAreaType.LEFT;
                        // RIGHT grows with target ratio 0 and LEFT with target 1, since for each
                        // area those values stretch the quad across the full width.
                        final float targetTopSplitRatio = (!isLeft2Right.getValue()) ? 0.0f : 1.0f;
                        final float targetBottomSplitRatio = (!isLeft2Right.getValue()) ? 0.0f : 1.0f;
                        final float preserveRatio = 0.25f;
                        final TextureVertexSet textureVertexSet = TextureVertexSet.fromRatios(m_TopSplitRatio, m_BottomSplitRatio, preserveRatio, splitAreaType, m_CurrentCapturingRotation);
                        final VertexSet vertexSet = m_RightVertexSet.updateFromRatios(m_TopSplitRatio, m_BottomSplitRatio, m_SurfaceBounds, splitAreaType);
                        switch (m_EnlargeQuadAnimationState) {
                            // STARTING falls through into STARTED on purpose, so the first
                            // animated frame draws with an elapsed time of about 0.
                            case STARTING:
                                m_AnimationStopWatch.restart();
                                m_EnlargeQuadAnimationState = AnimationState.STARTED;
                            case STARTED:
                                final long animationTime = 500L;
                                final long elapsedTime = m_AnimationStopWatch.getElapsedMilliSeconds();
                                // After 500 ms the final full-surface quad with no margin is
                                // drawn, and message 10015 hands follow-up work to the component
                                // thread.
                                if (elapsedTime >= animationTime) {
                                    m_LatestIsLeft2Right = isLeft2Right.getValue();
                                    LOG.V(TAG, "onDrawPreview() - enlarging quadrangle animation finished");

                                    m_EnlargeQuadAnimationState = AnimationState.FINISHED;
                                    m_AnimationStopWatch.stop();
                                    m_RightMaskModel.setFragmentShader(m_VideoShader);
                                    m_RightMaskModel.setTextureCoordinates(TextureVertexSet.fromRatios(targetTopSplitRatio, targetBottomSplitRatio, 0.0f, splitAreaType, m_CurrentCapturingRotation).vertexArray);
                                    m_RightMaskModel.setVertices(m_RightVertexSet.updateFromRatios(targetTopSplitRatio, targetBottomSplitRatio, m_SurfaceBounds, splitAreaType).vertexArray);
                                    ((ExternalOESTexture) m_VideoShader.getTexture()).refresh();
                                    drawingContext.draw(m_RightMaskModel);

                                    sendMessage(this, 10015);
                                } else {
                                    // Move split ratios and preserve ratio towards their targets
                                    final double ratio = elapsedTime / (float) animationTime;
                                    final float topSplitRatio = targetTopSplitRatio - m_TopSplitRatio;
                                    final float bottomSplitRatio = targetBottomSplitRatio - m_BottomSplitRatio;
                                    final float diffPreserveRatio = 0 - preserveRatio;
                                    final float expectedTopSplitRatio = m_TopSplitRatio + topSplitRatio * (float)Math.pow(ratio, preserveRatio);
                                    final float expectedBottomSplitRatio = m_BottomSplitRatio + bottomSplitRatio * (float)Math.pow(ratio, preserveRatio);
                                    final float expectedPreserveRatio = preserveRatio + diffPreserveRatio * (float)Math.pow(ratio, preserveRatio);
                                    vertexSet.updateFromRatios(expectedTopSplitRatio, expectedBottomSplitRatio, m_SurfaceBounds, splitAreaType);
                                    textureVertexSet.updateFromRatios(expectedTopSplitRatio, expectedBottomSplitRatio, expectedPreserveRatio, splitAreaType, m_CurrentCapturingRotation);
                                    m_RightMaskModel.setFragmentShader(m_VideoShader);
                                    m_RightMaskModel.setTextureCoordinates(textureVertexSet.vertexArray);
                                    m_RightMaskModel.setVertices(vertexSet.vertexArray);
                                    ((ExternalOESTexture) m_VideoShader.getTexture()).refresh();
                                    drawingContext.draw(m_RightMaskModel);
                                }
                                break;

                            case FINISHED:
                                // Once finished, every frame keeps drawing the full-surface quad.
                                m_RightMaskModel.setFragmentShader(m_VideoShader);
                                m_RightMaskModel.setTextureCoordinates(TextureVertexSet.fromRatios(targetTopSplitRatio, targetBottomSplitRatio, 0.0f, splitAreaType, m_CurrentCapturingRotation).vertexArray);
                                m_RightMaskModel.setVertices(m_RightVertexSet.updateFromRatios(targetTopSplitRatio, targetBottomSplitRatio, m_SurfaceBounds, splitAreaType).vertexArray);
                                ((ExternalOESTexture) m_VideoShader.getTexture()).refresh();
                                drawingContext.draw(m_RightMaskModel);
                                break;

                            default:
                                break;
                        }
                        break;
                    }
                    // Animation not started, draw like PREPARE_RECAPTURE_2ND

                case PREPARE_RECAPTURE_2ND:
                    // Texture coordinates are set here for PREPARE_RECAPTURE_2ND and for the
                    // fall-through second-clip states; READY_RECAPTURE_2ND keeps the coordinates
                    // set earlier.
                    m_RightMaskModel.setTextureCoordinates((TextureVertexSet.fromRatios(m_TopSplitRatio, m_BottomSplitRatio,
                            (!isLeft2Right.getValue()) ? SplitAreaType.RIGHT : SplitAreaType.LEFT, m_CurrentCapturingRotation)).vertexArray);
                    // proceed to READY_RECAPTURE_2ND
                case READY_RECAPTURE_2ND:
                    m_RightMaskModel.setVertices((m_RightVertexSet.updateFromRatios(m_TopSplitRatio, m_BottomSplitRatio, m_SurfaceBounds,
                            (!isLeft2Right.getValue()) ? SplitAreaType.RIGHT : SplitAreaType.LEFT)).vertexArray);
                    if ((captureState.getValue() == SplitVideoCaptureState.PREPARE_RECAPTURE_2ND) && m_IsHidingPlaybackSurfaceWhilePreparingRetake) {
                        m_RightMaskModel.setFragmentShader(m_MaskShader);
                    } else {
                        m_RightMaskModel.setFragmentShader(m_VideoShader);
                        ((ExternalOESTexture) m_VideoShader.getTexture()).refresh();
                    }
                    drawingContext.draw(m_RightMaskModel);
                    break;

                case CAPTURED_1ST:
                    // Until the player is prepared, both sides are black; afterwards only the
                    // playback side is drawn, while the preview side shows the live camera.
                    if (! m_IsMediaPlayerPrepared) {
                        m_LeftMaskModel.setVertices((m_LeftVertexSet.updateFromRatios(m_TopSplitRatio, m_BottomSplitRatio, m_SurfaceBounds,
                                (!isLeft2Right.getValue()) ? SplitAreaType.LEFT : SplitAreaType.RIGHT)).vertexArray);
                        m_LeftMaskModel.setFragmentShader(m_MaskShader);
                        drawingContext.draw(m_LeftMaskModel);

                        m_RightMaskModel.setVertices((m_RightVertexSet.updateFromRatios(m_TopSplitRatio, m_BottomSplitRatio, m_SurfaceBounds,
                                (!isLeft2Right.getValue()) ? SplitAreaType.RIGHT : SplitAreaType.LEFT)).vertexArray);
                        m_RightMaskModel.setFragmentShader(m_MaskShader);
                        drawingContext.draw(m_RightMaskModel);
                    } else {
                        switch (m_Captured1stAnimationState) {
                            // Marks that the draw callback is waiting; `onMediaPlayingPrepared`
                            // sees NOT_STARTED or START_AND_WAIT and schedules the start.
                            case NOT_STARTED:
                                m_Captured1stAnimationState = AnimationState.START_AND_WAIT;
                                break;
                            case STARTING:
                                m_AnimationStopWatch.restart();
                                m_Captured1stAnimationState = AnimationState.STARTED;
                            case STARTED:
                                // This animation lasts only 30 ms before FINISHED and message
                                // 10012.
                                final long animationTime = 30L;
                                final long elapsedTime = m_AnimationStopWatch.getElapsedMilliSeconds();
                                if (elapsedTime >= animationTime) {
                                    m_LatestIsLeft2Right = isLeft2Right.getValue();
                                    LOG.V(TAG, "onDrawPreview() - animation finished");
                                    m_Captured1stAnimationState = AnimationState.FINISHED;
                                    m_AnimationStopWatch.stop();
                                    sendMessage(this, 10012);
                                }
                                break;
                            default:
                                break;
                        }

                        m_RightMaskModel.setVertices(
                                (m_RightVertexSet.updateFromRatios(m_TopSplitRatio, m_BottomSplitRatio, m_SurfaceBounds,
                                        (!isLeft2Right.getValue()) ? SplitAreaType.RIGHT : SplitAreaType.LEFT))
                                        .vertexArray);

                        // On platforms where `DisplayDevice.isMTKPlatform()` is true, the playback
                        // model's opacity depends on whether message 10017 has arrived.
                        if (DisplayDevice.isMTKPlatform()) {
                            m_RightMaskModel.setOpacity(bIsToRenderSplitVideo ? 1.0f : m_SplitVideoBlackCoverOpacity);
                        }
                        m_RightMaskModel.setFragmentShader(m_VideoShader);
                        ((ExternalOESTexture) m_VideoShader.getTexture()).refresh();

                        drawingContext.draw(m_RightMaskModel);
                    }
                    break;

                case REVIEW:
                    if (DisplayDevice.isMTKPlatform()) {
                        m_FullScreenModel.setOpacity(bIsToRenderSplitVideo ? 1.0f : m_SplitVideoBlackCoverOpacity);
                    }
                    // The ratios are ignored for FULL; the quad fills the surface bounds.
                    m_FullScreenModel.setVertices(m_FullVertexSet.updateFromRatios(0.0f, 0.0f, m_SurfaceBounds, SplitAreaType.FULL).vertexArray);
                    m_FullScreenModel.setFragmentShader(m_FullScreenVideoShader);

                    ((ExternalOESTexture) m_FullScreenVideoShader.getTexture()).refresh();
                    drawingContext.draw(m_FullScreenModel);
                    break;
                default:
                    //Do nothing
                    break;

            }
        }
    }

    private void onEnlargingQuadrangleAnimationFinished() {
        LOG.V(TAG, "onEnlargingQuadrangleAnimationFinished() - start");

        // The controller gets 10021 before any deferred recording stop is handled.
        sendMessage(m_Controller, 10021);

        m_Viewfinder.queueRenderingEvent(new Runnable() {
            @Override
            public void run() {
                // The flag is checked and cleared on the rendering queue, then `triggerRecord` is
                // posted back to the component handler; this finishes a stop that
                // `onMediaPlayingComplete` put off because the animation was still running.
                if (m_IsNeedStoppingVideoLater) {
                    m_IsNeedStoppingVideoLater = false;
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            getCameraActivity().triggerRecord();
                        }
                    });
                }
            }
        });

        LOG.V(TAG, "onEnlargingQuadrangleAnimationFinished() - end");
    }

    final void onFirstPreviewFrameReceived() {
        LOG.V(TAG, "onFirstPreviewFrameReceived()");

        // In READY the black cover left by `resetState` is removed once live frames arrive.
        if (captureState.getValue() == SplitVideoCaptureState.READY) {
            if(m_SplitCaptureReviewView != null) {
                LOG.V(TAG, "onFirstPreviewFrameReceived() - remove black cover");
                m_SplitCaptureReviewView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                showUI(m_SplitCaptureReviewView, false, true);
            }

        }

        // The preview cover comes down only after a switch's first frame, when no further switch
        // is pending and not in the middle of an unfinished CAPTURED_1ST animation.
        if (    !m_IsFirstFrameReceivedAfterSwitchMode &&
                !m_isNeedSwitchCam &&
                (captureState.getValue() != SplitVideoCaptureState.CAPTURED_1ST ||
                        captureState.getValue() == SplitVideoCaptureState.CAPTURED_1ST &&
                                m_Captured1stAnimationState == AnimationState.FINISHED)) {
            m_ShowPreviewCoverHandleRef = m_ShowPreviewCoverHandleRef.closeHandle();
        }

        // One-time work after a camera switch: the playback views matching the state are shown
        // again, and in CAPTURED_1ST the controller is told if the animation already finished.
        if (!m_IsFirstFrameReceivedAfterSwitchMode) {
            switch (captureState.getValue()) {
                case CAPTURED_1ST:
                    if (m_Captured1stAnimationState == AnimationState.FINISHED) {
                        sendMessage(m_Controller, 10008, 0, 0, false, true);
                    }
                    showFirstPlaybackUI(true);
                    break;

                case PREPARE_RECAPTURE_2ND:
                case READY_RECAPTURE_2ND:
                    showFirstPlaybackUI(true);
                    break;

                case PREPARE_RECAPTURE_1ST:
                case READY_RECAPTURE_1ST:
                    showSecondPlaybackUI(true);
                    break;

                default:
                    break;
            }
        }
        // A pending switch means this frame belongs to the old camera, so the one-time work stays
        // armed.
        if (!m_isNeedSwitchCam) {
            m_IsFirstFrameReceivedAfterSwitchMode = true;
        }
    }

    final void onInitializeNewPreviewRenderer(IOpenGLViewfinder.PreviewRenderingParams params) {
        // Creates the mask shader and video texture only if they are missing, hands the surface to
        // the controller, and builds new models each time. It relies on the first and second
        // texture vertex sets having been computed when the matching recordings stopped.
        if(!m_IsPreviewRendererInitialized) {
            LOG.V(TAG, "onInitializeNewPreviewRenderer()");

            // Shaders
            if(m_MaskShader == null) {
                m_MaskShader = new ColorFragmentShader(Color.BLACK);
            }

            if(m_VideoShader == null) {
                m_VideoTexture = new ExternalOESTexture();
                m_VideoSurface = new Surface(m_VideoTexture.getSurfaceTexture());
                m_VideoShader = new TextureFragmentShader(m_VideoTexture, true);
            }

            // Sent on every initialization, because deinitialization releases the previous
            // surface.
            sendMessage(m_Controller, 10002, 0, 0, m_VideoSurface);

            // Models for mask and video
            m_RightMaskModel = new Model(4);
            m_LeftMaskModel = new Model(4);
            m_FullScreenModel = new Model(4);

            // Retake-1st states show the second clip on the left model; second-clip states and
            // CAPTURED_1ST show the first clip on the right model; each then asks the controller
            // with 10004. Other states mask both sides.
            switch (captureState.getValue()) {
                case RE_CAPTURING_1ST:
                case RE_CAPTURED_1ST:
                case PREPARE_RECAPTURE_1ST:
                case READY_RECAPTURE_1ST:
                    m_CurrentTextureVertexSet = m_SecondTextureVertexSet;
                    m_LeftMaskModel.setFragmentShader(m_VideoShader);
                    m_LeftMaskModel.setTextureCoordinates(m_CurrentTextureVertexSet.vertexArray);
                    sendMessage(m_Controller, 10004, 0, 0, true);
                    break;

                case CAPTURING_2ND:
                case RE_CAPTURING_2ND:
                case CAPTURED_2ND:
                case RE_CAPTURED_2ND:
                case PREPARE_RECAPTURE_2ND:
                case READY_RECAPTURE_2ND:
                    m_CurrentTextureVertexSet = m_FirstTextureVertexSet;
                    m_RightMaskModel.setFragmentShader(m_VideoShader);
                    m_RightMaskModel.setTextureCoordinates(m_CurrentTextureVertexSet.vertexArray);
                    sendMessage(m_Controller, 10004, 0, 0, true);
                    break;

                case CAPTURED_1ST:
                    m_CurrentTextureVertexSet = m_FirstTextureVertexSet;
                    m_RightMaskModel.setFragmentShader(m_VideoShader);
                    m_RightMaskModel.setTextureCoordinates(m_CurrentTextureVertexSet.vertexArray);
                    sendMessage(m_Controller, 10004, 0, 0, true);
                    break;

                default:
                    m_RightMaskModel.setFragmentShader(m_MaskShader);
                    m_LeftMaskModel.setFragmentShader(m_MaskShader);
                    break;
            }

            // For full screen review.
            if (captureState.getValue() == SplitVideoCaptureState.REVIEW && m_isNeedSetReviewImage) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setReviewImage(m_MergedCoverImage);
                    }
                });
            }
            // Recomputes bounds so the preview matches the state the models were just built for.
            m_Viewfinder.invalidatePreviewBounds();
            m_IsPreviewRendererInitialized = true;
        }
    }

    final void onIsMediaPlayingPropertyChanged(final Property<Boolean> sender, final PropertyChangedEventArgs<Boolean> args) {
        if (args.newValue) {
            onMediaPlayingStart();
        } else {
            onMediaPlayingComplete();
        }
    }

    private void onMediaPlayingComplete() {
        LOG.V(TAG, "onMediaPlayingComplete() - start");

        // At the end of review playback, the action screen's auto-close timer starts again, a
        // hidden action screen is shown, and the play button returns.
        if (captureState.getValue() == SplitVideoCaptureState.REVIEW) {
            if (m_CommonActionScreen != null) {
                LOG.V(TAG, "onMediaPlayingComplete() - start common action screen's auto close timer");
                m_CommonActionScreen.startAutoCloseTimer();
            }

            if (null != m_HideCommonActionScreenHandle) {
                if (null != m_CommonActionScreen) {
                    LOG.V(TAG, "onMediaPlayingComplete() - show common action screen");
                    m_CommonActionScreen.showUI(m_HideCommonActionScreenHandle);
                    m_HideCommonActionScreenHandle = null;
                }
            }

            // Show play button
            if (null != m_SplitCaptureReviewPlayBtn) {
                showUI(m_SplitCaptureReviewPlayBtn, true, false);
            }
        } else if (captureState.getValue() == SplitVideoCaptureState.CAPTURING_2ND || captureState.getValue() == SplitVideoCaptureState.RE_CAPTURING_2ND){
            // The first clip's playback ending marks the end of the second recording; the stop
            // waits for the enlarge animation, and `onEnlargingQuadrangleAnimationFinished`
            // completes it.
            if (m_EnlargeQuadAnimationState == AnimationState.FINISHED) {
                LOG.V(TAG, "onMediaPlayingComplete() - stop video recording now");
                m_IsNeedStoppingVideoLater = false;

                getCameraActivity().triggerRecord();
            } else {
                LOG.V(TAG, "onMediaPlayingComplete() - animation hasn't finished yet, stop recording later");
                m_IsNeedStoppingVideoLater = true;
            }
        }

        LOG.V(TAG, "onMediaPlayingComplete() - end");
    }

    private void onMediaPlayingStart() {
        LOG.V(TAG, "onMediaPlayingStart() - start");

        m_IsMediaPlaying.setValue(propertyOwnerKey, true);

        // While review playback runs, the action screen must not close by itself and the play
        // button is hidden.
        if (captureState.getValue() == SplitVideoCaptureState.REVIEW) {
            if (null != m_CommonActionScreen) {
                LOG.V(TAG, "onMediaPlayingStart() - Stop common action screen's auto close timer");
                m_CommonActionScreen.stopAutoCloseTimer();
            }

            if (null != m_SplitCaptureReviewPlayBtn) {
                showUI(m_SplitCaptureReviewPlayBtn, false, false);
            }
        }

        LOG.V(TAG, "onMediaPlayingStart() - end");
    }

    private void onMediaPlayingPrepared() {
        LOG.V(TAG, "onMediaPlayingPrepared()");
        // Setting this flips the CAPTURED_1ST layout in both bounds and drawing to the playback
        // layout.
        m_IsMediaPlayerPrepared = true;

        bIsToRenderSplitVideo = false;

        // After a second clip or a 1st retake, with an action screen, the state moves to REVIEW
        // and the controller gets 10008 (the 180L variant where `DisplayDevice.isMTKPlatform()` is
        // true).
        if (captureState.getValue() == SplitVideoCaptureState.CAPTURED_2ND || captureState.getValue() == SplitVideoCaptureState.RE_CAPTURED_2ND || captureState.getValue() == SplitVideoCaptureState.RE_CAPTURED_1ST) {
            if (getCameraActivity().needsActionScreen()) {
                captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.REVIEW);

                if (DisplayDevice.isMTKPlatform()) {
                    sendMessage(m_Controller, 10008, 0, 0, false, 180L, true);
                } else {
                    sendMessage(m_Controller, 10008, 0, 0, false, true);
                }
                hideProcessingDialog();

                showUI(m_SplitCaptureReviewView, true, false);
            }
        } else if (captureState.getValue() == SplitVideoCaptureState.CAPTURED_1ST) {
            if(m_Viewfinder != null) {
                m_Viewfinder.invalidatePreviewBounds();
            }

            // If the animation has not started, a cover goes up and message 10013 is scheduled
            // with 500L; if it already ran, the controller is told at once.
            if((m_Captured1stAnimationState == AnimationState.NOT_STARTED) || (m_Captured1stAnimationState == AnimationState.START_AND_WAIT)) {
                if(null != m_Viewfinder){
                    m_ShowPreviewCoverHandleRef.closeHandle();
                    m_ShowPreviewCoverHandleRef = new CloseableHandleReference(m_Viewfinder.showPreviewCover(0));

                    sendMessage(this, 10013, 500L, true);
                }
            } else {
                sendMessage(m_Controller, 10008, 0, 0, false, true);
            }

            hideProcessingDialog();
        } else if (captureState.getValue() == SplitVideoCaptureState.READY_RECAPTURE_2ND || captureState.getValue() == SplitVideoCaptureState.PREPARE_RECAPTURE_2ND){
            sendMessage(m_Controller, 10008, 0, 0, false, true);
        }
    }

    @Override
    protected void onMonitoredComponentAdded(final Component component) {
        super.onMonitoredComponentAdded(component);

        if (component instanceof IUIRotationManager) {
            m_RotationManager = (IUIRotationManager) component;
            stopMonitoringComponent(IUIRotationManager.class);
        }

        if (component instanceof CaptureUIBlocker) {
            m_CaptureUIBlockManager = (CaptureUIBlocker) component;
            stopMonitoringComponent(CaptureUIBlocker.class);
        }
        if (component instanceof CommonActionScreen) {
            m_CommonActionScreen = (CommonActionScreen) component;
            stopMonitoringComponent(CommonActionScreen.class);
        }

        if (component instanceof ProcessingDialogComponent) {
            m_ProcessingDialogManager = (ProcessingDialogComponent) component;
            stopMonitoringComponent(ProcessingDialogComponent.class);
        }

        if (component instanceof IRotateDialogManager) {
            m_RotateDialogManager = (IRotateDialogManager) component;
            stopMonitoringComponent(IRotateDialogManager.class);
        }

        if (component instanceof ICaptureBar) {
            m_CaptureBar = (ICaptureBar) component;
            stopMonitoringComponent(ICaptureBar.class);

            if (m_CaptureBar != null) {
                // The record button's release event is handled through `SplitVideoUI$36`, added
                // once when the capture bar arrives.
                m_CaptureBar.addEventHandler(IVideoRecordingButton.EVENT_RELEASED, new SplitVideoUI$36(this));
            }
        }

        if (component instanceof ICameraMenuUI) {
            m_CameraMenuUI = (ICameraMenuUI) component;
            stopMonitoringComponent(ICameraMenuUI.class);

            if (m_CameraMenuUI != null) {
                m_CameraMenuUI.cameraMenuState.addChangedCallback(new SplitVideoUI$37(this));
            }
        }

        if (component instanceof ICameraPreviewOverlay) {
            m_PreviewOverlay = (ICameraPreviewOverlay) component;
        }

        if (component instanceof ToastComponent) {
            m_ToastManager = (ToastComponent) component;
            stopMonitoringComponent(ToastComponent.class);
        }
    }

    /**
     * Queues the first clip's playback preparation on the rendering queue. If the renderer is not
     * initialized, nothing runs and the state does not move to `newState`.
     */
    private void onPreparing1stPlaybackSurface(final boolean isNeedReset, final SplitVideoCaptureState newState, final boolean isNeedShowProcessingDialog) {
        LOG.V(TAG, "onPreparing1stPlaybackSurface() - start");

        prepareShaderAndTexture(BrushType.HALF_VIDEO, m_FirstTextureVertexSet, false, new Runnable() {
            @Override
            public void run() {
                // Clearing the prepared flag sends the layout back to black masks until the new
                // player reports prepared.
                if (isNeedReset) {
                    m_IsMediaPlayerPrepared = false;
                }
                if (isNeedShowProcessingDialog) {
                    sendMessage(SplitVideoUI.this, 10010);
                }
                // The player of the 1st video is prepared, then the state changes; after the 1st
                // capture the action screen, off while it recorded, is on again for the review.
                new SplitVideoUI$38(SplitVideoUI.this, newState, newState == SplitVideoCaptureState.CAPTURED_1ST, isNeedReset).run();
            }
        });

        LOG.V(TAG, "onPreparing1stPlaybackSurface() - end");
    }

    private void onPreparing2ndPlaybackSurface(final boolean isNeedReset, final SplitVideoCaptureState newState, final boolean isNeedShowProcessingDialog) {
        LOG.V(TAG, "onPreparing2ndPlaybackSurface() - start");

        // Same flow as the 1st-clip preparation, but it uses the second texture set and passes
        // false where the first passes the CAPTURED_1ST check.
        prepareShaderAndTexture(BrushType.HALF_VIDEO, m_SecondTextureVertexSet, false, new Runnable() {
            @Override
            public void run() {
                if (isNeedReset) {
                    m_IsMediaPlayerPrepared = false;
                }
                if (isNeedShowProcessingDialog) {
                    sendMessage(SplitVideoUI.this, 10010);
                }
                new SplitVideoUI$39(SplitVideoUI.this, newState, false, isNeedReset).run();
            }
        });

        LOG.V(TAG, "onPreparing2ndPlaybackSurface() - end");
    }

    final void onPreviewStarted() {
        // Builds the views on the first preview start of an entry and clears the remembered pause
        // state, so bounds follow the live state again.
        initializeUI();

        m_StateBeforePausing = null;

        LOG.V(TAG, "onPreviewStarted() - isPreviewStarted = true, m_isNeedSwitchCam = " + m_isNeedSwitchCam);

        // Performs the switch that was put off, choosing the camera through `switchMode(boolean,
        // boolean, boolean)` for the current state; in CAPTURED_1ST the UI is unblocked first if
        // the animation already finished.
        if (m_isNeedSwitchCam) {
            switch (captureState.getValue()) {
                case READY:
                case REVIEW:
                case UNAVAILABLE:
                    switchMode(true, true, false);
                    m_isNeedSwitchCam = false;
                    break;

                case CAPTURED_1ST:
                    if ((m_Captured1stAnimationState == AnimationState.FINISHED)) {
                        unblockCaptureUI();
                        enableCapture();
                    }
                    LOG.V(TAG, "onPreviewStarted() - isPreviewStarted = true, switch to front video mode");
                    switchMode(true, false, false);
                    m_isNeedSwitchCam = false;
                    break;

                case PREPARE_RECAPTURE_2ND:
                case READY_RECAPTURE_2ND:
                    unblockCaptureUI();
                    enableCapture();
                    LOG.V(TAG, "onPreviewStarted() - isPreviewStarted = true, switch to front video mode");
                    switchMode(true, true, false);
                    m_isNeedSwitchCam = false;
                    break;

                case PREPARE_RECAPTURE_1ST:
                case READY_RECAPTURE_1ST:
                    unblockCaptureUI();
                    enableCapture();
                    LOG.V(TAG, "onPreviewStarted() - isPreviewStarted = true, switch to main video mode");
                    switchMode(true, true, false);
                    m_isNeedSwitchCam = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns recording transitions into capture-state moves and timer control: Starting advances
     * the state, Started starts the ticks, Stopping measures time, and leaving Stopping computes
     * playback geometry and prepares the next surfaces.
     */
    final void onRecordingStateChanged(final Property<RecordingState> sender, final PropertyChangedEventArgs<RecordingState> args) {
        // The stopped-recording handling below only runs for these new states
        boolean isCheckingStoppedRecording = false;
        switch (args.newValue) {

            case Starting:
                switch (captureState.getValue()) {
                    case RE_CAPTURING_1ST:
                    case CAPTURING_2ND:
                    case RE_CAPTURING_2ND:
                        showSecondPlaybackUI(false);
                        showFirstPlaybackUI(false);
                        showUI(m_SplitCaptureReviewView, false, false);
                        showUI(m_SplitCaptureReviewPlayBtn, false, false);
                        break;

                    // Only a start from READY locks the rotation, disables the action screen and
                    // hands the duration limit to the controller; the rotation stays locked until
                    // reset or exit.
                    case READY:
                        sendMessage(m_Controller, 10013, 0, 0, m_CurrentDurationLimit);
                        isPreparingRecord_1ST = false;
                        captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.CAPTURING_1ST);
                        if (m_RotationManager != null) {
                            m_CurrentCapturingRotation = getUIRotation();
                            m_LockedCapturingRotationHandle = m_RotationManager.lockRotation(getName(), m_CurrentCapturingRotation);
                        }
                        getCameraActivity().disableActionScreen();
                        break;

                    case CAPTURED_1ST:
                        captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.CAPTURING_2ND);
                        break;

                    case READY_RECAPTURE_2ND:
                        captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.RE_CAPTURING_2ND);
                        break;

                    case READY_RECAPTURE_1ST:
                        captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.RE_CAPTURING_1ST);
                        break;

                    default:
                        break;
                }

                switch (captureState.getValue()) {
                    case CAPTURING_1ST:
                    case CAPTURED_1ST:
                        if (m_CaptureBar != null) {
                            LOG.V(TAG, "onRecordingStateChanged() - start to show recording timer");
                            // The first clip's timer shows the limit for a countdown, or 0 for an
                            // unlimited recording.
                            final String zeroTimeString = getRecordingTimeString(0L);
                            final String timerString = !m_CurrentDurationLimit.isInfinite()
                                    ? getRecordingTimeString(m_CurrentDurationLimit.getSeconds())
                                    : zeroTimeString;
                            m_ShowCaptureBarTimerHandle = m_CaptureBar.showRecordingTimer(timerString, 0);
                            if (m_ShowCaptureBarTimerHandle != null) {
                                m_CaptureBar.updateRecordingTimer(m_ShowCaptureBarTimerHandle, false);
                            }
                        }
                        break;

                    case RE_CAPTURING_1ST:
                    case CAPTURING_2ND:
                    case RE_CAPTURING_2ND:
                    case CAPTURED_2ND:
                    case RE_CAPTURED_2ND:
                    case RE_CAPTURED_1ST:
                        if (m_CaptureBar != null) {
                            LOG.V(TAG, "onRecordingStateChanged() - start to show recording timer");
                            // Later clips show the first clip's length, so they count down to it.
                            final long durationSeconds = m_CurrentDurationTime;
                            m_ShowCaptureBarTimerHandle = m_CaptureBar.showRecordingTimer(getRecordingTimeString(durationSeconds), 0);
                            if (m_ShowCaptureBarTimerHandle != null) {
                                m_CaptureBar.updateRecordingTimer(m_ShowCaptureBarTimerHandle, false);
                            }
                        }
                        break;

                    default:
                        break;
                }

                if (isSplitCaptureActive.getValue()) {
                    if (! m_RecordingFrameRateHandleRef.isValidHandle()) {
                        if (m_OpenGLContext != null) {
                            // Caps rendering at 25 fps while recording; it is released when
                            // recording leaves Stopping.
                            m_RecordingFrameRateHandleRef = new CloseableHandleReference(m_OpenGLContext.setDefaultSurfaceRenderingRate(Float.NaN, 25.0f, 0));
                        }
                    }
                }
                break;

            case Ready:
                if (m_HidePreviewGridHandle.isValid()) {
                    m_HidePreviewGridHandle = CloseableHandle.close(m_HidePreviewGridHandle);
                }

                // Ready straight after Starting means the start failed, so the UI is unblocked and
                // the playback views hidden at Starting come back.
                if (args.oldValue == RecordingState.Starting) {
                    LOG.V(TAG, "onRecordingStateChanged() - recording start failed.");
                    unblockCaptureUI();
                    enableCapture();

                    switch (captureState.getValue()) {
                        case RE_CAPTURING_1ST:
                            showSecondPlaybackUI(true);
                            break;

                        case CAPTURING_2ND:
                        case RE_CAPTURING_2ND:
                            showFirstPlaybackUI(true);
                            break;
                        default:
                            break;
                    }
                }
                isCheckingStoppedRecording = true;
                break;

            case Preparing:
            case Reviewing:
                isCheckingStoppedRecording = true;
                break;

            case Started:
                m_IsFirstAttachFrameDrew = false;
                m_AttachFrameCounter = 0;

                switch (captureState.getValue()) {
                    case CAPTURING_1ST:
                    case CAPTURED_1ST:

                        if (m_CaptureBar != null) {
                            if (m_ShowCaptureBarTimerHandle != null) {
                                m_CaptureBar.updateRecordingTimer(m_ShowCaptureBarTimerHandle, true);
                            }
                        }

                        m_Timer.restart();
                        m_CurrentActualDurationTime = 0L;

                        if (!m_CurrentDurationLimit.isInfinite()) {
                            // Ticks start immediately: a 10-second limit posts arg1 10 DECREASING,
                            // and an unlimited recording posts arg1 -1 INCREASING.
                            sendMessage(this, 10009, (int) m_CurrentDurationLimit.getSeconds(), RecordingTimerType.DECREASING.ordinal(), null, Duration.fromMilliseconds(0), true);
                        } else {
                            sendMessage(this, 10009, -1, RecordingTimerType.INCREASING.ordinal(), null, Duration.fromMilliseconds(0), true);
                        }
                        break;

                    case RE_CAPTURING_1ST:
                    case CAPTURING_2ND:
                    case RE_CAPTURING_2ND:
                    case CAPTURED_2ND:
                    case RE_CAPTURED_2ND:
                    case RE_CAPTURED_1ST:
                        // Count down from the duration of the 1st video
                        final long durationSeconds = m_CurrentDurationTime;
                        if (m_CaptureBar != null) {
                            if (m_ShowCaptureBarTimerHandle != null) {
                                m_CaptureBar.updateRecordingTimer(m_ShowCaptureBarTimerHandle, durationSeconds % 2 != 1);
                            }
                        }

                        // Delays the first tick by the fraction of a second left over from the
                        // first clip. For a first clip of 10400 ms counted as 10 s, the gap is 400
                        // ms.
                        final long timeGap = m_CurrentActualDurationTime - durationSeconds * 1000 - 0;
                        sendMessage(this, 10009, (int) durationSeconds, RecordingTimerType.DECREASING.ordinal(), null, Duration.fromMilliseconds(timeGap), true);
                        LOG.V(TAG, "onRecordingStateChanged() - duration diff. of last seconds is " + timeGap + "ms, autual = " + m_CurrentActualDurationTime + "ms, conter = " + durationSeconds + "ms");
                        break;
                    default:
                        //Do nothing
                        break;
                }
                break;

            case Stopping:
                m_IsNeedStoppingVideoLater = false;
                switch (captureState.getValue()) {
                    case CAPTURING_1ST:
                    case CAPTURED_1ST:
                        m_Timer.stop();
                        // Measured before the state changes, so the controller receives the first
                        // clip's real length.
                        m_CurrentActualDurationTime = m_Timer.getElapsedMilliSeconds();
                        LOG.V(TAG, "onRecordingStateChanged() - m_CurrentActualDurationTime = " + m_CurrentActualDurationTime);
                        sendMessage(m_Controller, 10017, 0, 0, Duration.fromMilliseconds(m_CurrentActualDurationTime), true);
                        break;

                    case RE_CAPTURING_1ST:
                    case CAPTURING_2ND:
                    case RE_CAPTURING_2ND:
                    case CAPTURED_2ND:
                    case RE_CAPTURED_2ND:
                    case RE_CAPTURED_1ST:
                        // Stops the countdown ticks of later clips; the first clip's ticks are not
                        // removed here.
                        removeMessages(10009);
                        break;
                    default:
                        //Do nothing
                        break;

                }
                break;

            default:
                break;
        }

        // Runs once recording has fully stopped (Stopping followed by Ready, Preparing or
        // Reviewing).
        if (isCheckingStoppedRecording && args.oldValue == RecordingState.Stopping) {
            switch (captureState.getValue()) {
                case CAPTURING_1ST:
                    // The first clip's playback area is the side it was previewed on: RIGHT unless
                    // left-to-right.
                    m_FirstTextureVertexSet = TextureVertexSet.fromRatios(m_TopSplitRatio, m_BottomSplitRatio,
                            (!isLeft2Right.getValue()) ? SplitAreaType.RIGHT : SplitAreaType.LEFT, m_CurrentCapturingRotation);

                    // Save the camera type info
                    m_FirstVideoCameraType = getCameraType();
                    sendMessage(m_Controller, 10018, 0, 0, m_FirstVideoCameraType);

                    onPreparing1stPlaybackSurface(true, SplitVideoCaptureState.CAPTURED_1ST, true);

                    // The live preview crop moves to the other side for the second clip, for
                    // example from (0,0,0.75,1) to (0.25,0,1,1) when not left-to-right.
                    if (m_PreviewSourceRectHandleRef.isValidHandle()) {
                        m_PreviewSourceRectHandleRef = m_PreviewSourceRectHandleRef.closeHandle();
                    }

                    final RectF sourceRectF;
                    if (! isLeft2Right.getValue()) {
                        sourceRectF = getSourceRectF(SplitAreaType.LEFT, true);
                    } else {
                        sourceRectF = getSourceRectF(SplitAreaType.RIGHT, true);
                    }
                    m_PreviewSourceRectHandleRef = new CloseableHandleReference(m_Viewfinder.setPreviewSourceRect(sourceRectF.left, sourceRectF.top, sourceRectF.right, sourceRectF.bottom, 0));
                    m_Viewfinder.invalidatePreviewBounds();
                    break;

                case RE_CAPTURING_1ST:
                    m_FirstTextureVertexSet = TextureVertexSet.fromRatios(m_TopSplitRatio, m_BottomSplitRatio,
                            (!isLeft2Right.getValue()) ? SplitAreaType.RIGHT : SplitAreaType.LEFT, m_CurrentCapturingRotation);
                    // Falls through on purpose, so a 1st retake also recomputes the second set and
                    // takes the RE_CAPTURED_1ST step below.
                    m_IsRetake1stVideoBefore = true;
                case CAPTURING_2ND:
                case RE_CAPTURING_2ND:
                    m_SecondTextureVertexSet = TextureVertexSet.fromRatios(m_TopSplitRatio, m_BottomSplitRatio,
                            (!isLeft2Right.getValue()) ? SplitAreaType.LEFT : SplitAreaType.RIGHT, m_CurrentCapturingRotation);

                    if (captureState.getValue() == SplitVideoCaptureState.CAPTURING_2ND) {
                        captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.CAPTURED_2ND);
                    } else if (captureState.getValue() == SplitVideoCaptureState.RE_CAPTURING_1ST) {
                        captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.RE_CAPTURED_1ST);
                    } else if (captureState.getValue() == SplitVideoCaptureState.RE_CAPTURING_2ND) {
                        captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.RE_CAPTURED_2ND);
                    }
                    // With an action screen, a full-area surface is prepared for the combined
                    // review, and the flag makes a rebuilt renderer apply the review image.
                    if(getCameraActivity().needsActionScreen()) {
                        final TextureVertexSet secondVideoSurfaceTextureVertexSet = TextureVertexSet.fromRatios(0, 0, SplitAreaType.FULL, m_CurrentCapturingRotation);
                        prepareShaderAndTexture(BrushType.FULL_VIDEO, secondVideoSurfaceTextureVertexSet, false, new Runnable() {
                            @Override
                            public void run() {
                                new SplitVideoUI$40(SplitVideoUI.this, secondVideoSurfaceTextureVertexSet).run();
                                m_CurrentTextureVertexSet = secondVideoSurfaceTextureVertexSet;
                                m_isNeedSetReviewImage = true;
                            }
                        });
                    }
                    m_Viewfinder.invalidatePreviewBounds();
                    break;

                default:
                    break;
            }

            if (m_ShowCaptureBarTimerHandle != null) {
                if (m_CaptureBar != null) {
                    m_CaptureBar.hideRecordingTimer(m_ShowCaptureBarTimerHandle);
                    m_ShowCaptureBarTimerHandle = null;
                }
            }
        }
        if (args.oldValue == RecordingState.Stopping) {
            // Drops the 25 fps cap after any transition out of Stopping.
            m_RecordingFrameRateHandleRef = m_RecordingFrameRateHandleRef.closeHandle();
        }
    }

    final void onRetake1stVideoClicked() {
        LOG.V(TAG, "onRetake1stVideoClicked()");

        // Outside REVIEW this acts as a cancel: the controller gets 10007, the state resets
        // without a camera switch, and the rotate dialog is hidden.
        if (captureState.getValue() != SplitVideoCaptureState.REVIEW) {
            sendMessage(m_Controller, 10007);
            resetState(false, true);

            if(m_RotateDialogManager != null) {
                m_RotateDialogManager.hideDialog(m_ShowRotateDialogHandle);
            }
            return;
        }

        // The playback is hidden during preparation unless a 1st retake happened before and the
        // current brush rect is the very object of the second video.
        final boolean isNeedHidePlaybackSurface = ! m_IsRetake1stVideoBefore || m_SecondVideoSourceRect != m_CurrentBufferBrushSourceRect;

        if (null != m_Viewfinder) {
            m_Viewfinder.queueRenderingEvent(new SplitVideoUI$41(this, isNeedHidePlaybackSurface));
        }
    }

    final void onRetake2ndVideoClicked() {
        LOG.V(TAG, "onRetake2ndVideoClicked()");

        final boolean isNeedHidePlaybackSurface = m_FirstVideoSourceRect != m_CurrentBufferBrushSourceRect;

        if (null != m_Viewfinder) {
            m_Viewfinder.queueRenderingEvent(new SplitVideoUI$42(this, isNeedHidePlaybackSurface));
        }
    }

    /**
     * A swap is honoured only in CAPTURED_1ST. It blocks the capture UI, covers the preview,
     * renders at an unlimited rate and restarts the CAPTURED_1ST animation; the 10012 finish
     * message lifts the block. `resetState` sets READY before clearing the side, so that change
     * lands in the skip branch.
     */
    final void onIsLeft2RightPropertyChanged(final Property<Boolean> sender, final PropertyChangedEventArgs<Boolean> args) {
        if (null != m_Viewfinder) {
            if (captureState.getValue() == SplitVideoCaptureState.CAPTURED_1ST) {
                // Block capture UI during the swap animation
                blockCaptureUI("Swap Surface Location Animation");
                m_ShowPreviewCoverHandleRef.closeHandle();
                m_ShowPreviewCoverHandleRef = new CloseableHandleReference(m_Viewfinder.showPreviewCover(0));
                m_HighFrameRateHandleRef.closeHandle();
                if (m_OpenGLContext != null) {
                    m_HighFrameRateHandleRef = new CloseableHandleReference(m_OpenGLContext.setDefaultSurfaceRenderingRate(Float.NaN, Float.POSITIVE_INFINITY, 0));
                }
                m_Viewfinder.queueRenderingEvent(new Runnable() {
                    @Override
                    public void run() {
                        m_Captured1stAnimationState = AnimationState.STARTING;
                    }

                });
            } else {
                LOG.W(TAG, "onIsLeft2RightPropertyChanged() - incorrect state. Skip.");
            }
        }
    }

    /**
     * Builds two one-item menus; each click adds one to `m_RetakeCounter` before starting its
     * retake.
     */
    final void prepareConfirmMenuListView() {
        LOG.V(TAG, "prepareConfirmMenuListView()");

        m_RetakeConfirmMenuListView = new MenuListView(getCameraActivity(), null);
        m_Retake1stConfirmMenuListView = new MenuListView(getCameraActivity(), null);

        final MenuItem retakeMainMenuItem = new MenuItem(getCameraActivity(), R.string.split_capture_retake_main, 0);
        final MenuItem retakeFrontMenuItem = new MenuItem(getCameraActivity(), R.string.split_capture_retake_front, 0);

        final ArrayList<MenuItem> retakeMainMenuItemList = new ArrayList<>();
        retakeMainMenuItemList.add(retakeMainMenuItem);
        m_Retake1stConfirmMenuListView.setItems(retakeMainMenuItemList);
        m_Retake1stConfirmMenuListView.setOnMenuItemClickedListener(new MenuListView.MenuItemClickedListener() {

            @Override
            public void onItemClicked(MenuListView sender, MenuItem item, int itemIndex, int menuItemId) {
                ++m_RetakeCounter;
                onRetake1stVideoClicked();
            }

        });

        final ArrayList<MenuItem> menuItemList = new ArrayList<>();
        menuItemList.add(retakeFrontMenuItem);
        m_RetakeConfirmMenuListView.setItems(menuItemList);
        m_RetakeConfirmMenuListView.setOnMenuItemClickedListener(new MenuListView.MenuItemClickedListener() {

            @Override
            public void onItemClicked(MenuListView sender, MenuItem item, int itemIndex, int menuItemId) {
                ++m_RetakeCounter;
                onRetake2ndVideoClicked();
            }

        });
    }

    /**
     * Refused with a warning before renderer initialization. With `runSync` the work runs on the
     * caller's thread, so only code already on the rendering queue may pass true; the callers
     * shown pass false.
     */
    private void prepareShaderAndTexture(final BrushType brushType, final TextureVertexSet textureVertexSet, final boolean runSync, final Runnable afterPrepared) {
        if (!m_IsPreviewRendererInitialized) {
            LOG.W(TAG, "prepareShaderAndTexture() - preview renderer hasn't been initialized");
        } else {
            final Runnable prepareRunnable = new SplitVideoUI$46(this, brushType, textureVertexSet, afterPrepared);
            if (runSync) {
                prepareRunnable.run();
            } else if (m_Viewfinder != null) {
                m_Viewfinder.queueRenderingEvent(prepareRunnable);
            } else {
                LOG.E(TAG, "prepareShaderAndTexture() - m_ViewFinder is null");
            }
        }
    }

    /**
     * The model of the area gets the texture coordinates and the shader of the brush, and the
     * controller is told to prepare its player (isForcePrepare: for a new surface).
     */
    final void prepareModel(final SplitAreaType splitAreaType, final BrushType brushType, final TextureVertexSet textureVertexSet, final boolean runSync,
                            final Runnable afterPrepared, final boolean isForcePrepare) {
        // Unlike `prepareShaderAndTexture`, this does not check renderer initialization.
        final Runnable runPrepareModelRunnable = new PrepareModelRunnable(this, splitAreaType, textureVertexSet, brushType, isForcePrepare, afterPrepared);

        if (runSync) {
            runPrepareModelRunnable.run();
        } else if (null != m_Viewfinder) {
            m_Viewfinder.queueRenderingEvent(runPrepareModelRunnable);
        } else {
            LOG.E(TAG, "prepareModel() - m_ViewFinder is null");
        }
    }

    final void resetState(final boolean isNeedSwitchCamera, final boolean isNeedInvalidateViewfinder) {
        LOG.V(TAG, "resetState() - start");

        // A camera switch is requested only on full resets, and it is put off until the preview
        // runs.
        if(isNeedSwitchCamera) {
            sendMessage(m_Controller, 10012);
            sendMessage(m_Controller, 10019);

            if (getCameraActivity().isPreviewStarted.getValue()) {
                switchMode(true, true, true);
            } else {
                m_isNeedSwitchCam = true;
            }
        }
        m_Captured1stAnimationState = AnimationState.NOT_STARTED;
        m_SwapPreivewAnimationState = AnimationState.NOT_STARTED;
        m_EnlargeQuadAnimationState = AnimationState.NOT_STARTED;

        m_IsDeleteResult = false;
        m_IsRetake1stVideoBefore = false;

        m_ToastHandle = null;
        m_PreviousToastHandle = null;

        if (m_LockedCapturingRotationHandle != null && m_RotationManager != null) {
            m_RotationManager.unlockRotation(m_LockedCapturingRotationHandle);
            m_LockedCapturingRotationHandle = null;
        }

        getCameraActivity().enableActionScreen();
        enableSwitchCameraSliding();
        enableCapture();

        if(CloseableHandle.isValid(m_DisableCaptureBarHandle)) {
            m_DisableCaptureBarHandle = CloseableHandle.close(m_DisableCaptureBarHandle);
        }

        // The state goes to READY before the side is cleared, so the side-change callback sees
        // READY and does not start a swap.
        captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.READY);
        m_IsMediaPlaying.setValue(propertyOwnerKey, false);
        isLeft2Right.setValue(propertyOwnerKey, false);

        // Redraw preview
        if (null != m_Viewfinder) {
            if (isNeedInvalidateViewfinder) {
                // Model shaders and the prepared flag are reset on the rendering queue, where the
                // models are used.
                m_Viewfinder.queueRenderingEvent(new Runnable() {

                    @Override
                    public void run() {
                        m_IsMediaPlayerPrepared = false;
                        if (m_LeftMaskModel != null) {
                            m_LeftMaskModel.setFragmentShader(m_MaskShader);
                        }
                        if (m_RightMaskModel != null) {
                            m_RightMaskModel.setFragmentShader(m_MaskShader);
                        }
                    }

                });

                if (null != m_Viewfinder) {
                    m_Viewfinder.invalidatePreviewBounds();
                }
                if (null != m_PreviewOverlay) {
                    m_PreviewOverlay.invalidateOverlay();
                }

                sendMessage(m_Controller, 10006);
            }
        }

        showSecondPlaybackUI(false);
        showFirstPlaybackUI(false);
        showUI(m_SplitCaptureReviewPlayBtn, false, false);
        showUI(m_SplitCaptureReviewView, true, false);

        if(m_SplitCaptureReviewView != null) {
            m_SplitCaptureReviewView.setBackgroundColor(Color.BLACK);
        }
        hideProcessingDialog();

        LOG.V(TAG, "resetState() - end");

        // The finish report is raised once per completed split, and then its counters are cleared.
        if(m_SplitVideoFinished) {
            // Report Split Capture result
            Integer[] extraInts = new Integer[2];
            extraInts[0] = m_SwipeCounter;
            extraInts[1] = m_RetakeCounter;
            raiseEvent(EVENT_SPLIT_CAPTRUE_FINISHED, new SplitCaptureEventArgs(extraInts));

            m_SplitVideoFinished = false;
            m_SwipeCounter = 0;
            m_RetakeCounter = 0;
        }
    }

    @Override
    public void setDuration(final Duration duration) {
        LOG.V(TAG, "setDuration() - Duration limit: ", duration);
        // `Duration.INFINITE` means no limit, and the first clip's timer then counts up.
        m_CurrentDurationLimit = duration;
    }

    /**
     * Takes the left 75% of the chosen rect: for 0..1920 the bounds end at 1440. The secondary
     * panel bounds are posted as message 10016.
     */
    private void setPreviewToLeft(final IOpenGLViewfinder.PreviewBoundsCalculationParams params, final Rect bounds, boolean isDefaultSurface) {
        final Rect rect;
        if (isDefaultSurface) {
            rect = m_FullScreenPreviewBounds;
        } else {
            rect = m_PreviewBounds;
        }
        bounds.left = rect.left;
        bounds.top = rect.top;
        bounds.right = (int) ((rect.right - rect.left) * m_SplitPreviewRatio + rect.left);
        bounds.bottom = rect.bottom;

        final RectF secondaryPanelOuterBounds = getSecondaryPanelOuterBounds(rect);
        if (secondaryPanelOuterBounds != null) {
            sendMessage(this, 10016, 0, 0, secondaryPanelOuterBounds);
        }
    }

    private void setPreviewToRight(final IOpenGLViewfinder.PreviewBoundsCalculationParams params, final Rect bounds, boolean isDefaultSurface) {
        final Rect rect;
        if (isDefaultSurface) {
            rect = m_FullScreenPreviewBounds;
        } else {
            rect = m_PreviewBounds;
        }

        // Takes the right 75%: for 0..1920 the bounds start at 480.
        bounds.left = rect.right - (int) ((rect.right - rect.left) * m_SplitPreviewRatio);
        bounds.top = rect.top;
        bounds.right = rect.right;
        bounds.bottom = rect.bottom;

        final RectF primaryPanelOuterBounds = getPrimaryPanelOuterBounds(rect);
        if (primaryPanelOuterBounds != null) {
            sendMessage(this, 10016, 0, 0, primaryPanelOuterBounds);
        }
    }

    /**
     * @return outer bounds of the right panel, or null if rect is null
     */
    private RectF getPrimaryPanelOuterBounds(final Rect rect) {
        if(rect == null){
            return null;
        }
        // Uses the wider of the two complements so the panel holds the whole slanted edge: with
        // stored ratios 0.3/0.5 and a rect 0..1000, the panel starts at x 300.
        final float panelRatio = Math.max(1 - m_BottomSplitRatio, 1 - m_TopSplitRatio);
        final float left = rect.right - panelRatio * rect.width();
        return new RectF(left, rect.top, rect.right, rect.bottom);
    }

    /**
     * @return outer bounds of the left panel, or null if rect is null
     */
    private RectF getSecondaryPanelOuterBounds(final Rect rect) {
        if(rect == null){
            return null;
        }
        // Uses the narrower complement so the panel reaches the far end of the slanted edge: with
        // ratios 0.3/0.5 and a rect 0..1000, it ends at x 500.
        final float panelRatio = Math.min(1 - m_BottomSplitRatio, 1 - m_TopSplitRatio);
        final float right = rect.right - panelRatio * rect.width();
        return new RectF(rect.left, rect.top, right, rect.bottom);
    }

    @Override
    public <TValue> boolean setProperty(final PropertyKey<TValue> key, final TValue value) {
        // Stored as 1 minus the given value, so a top ratio of 0.7 is kept as 0.3; the value must
        // be a Float.
        if (key == PROPERTY_SPLIT_PRIMARY_RATIO_TOP) {
            m_TopSplitRatio = 1 - (Float) value;
            return true;
        } else if (key == PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM) {
            m_BottomSplitRatio = 1 - (Float) value;
            return true;
        }
        return super.setProperty(key, value);
    }

    final void setReviewImage(final Bitmap mergedCoverImage) {
        if(null != m_Viewfinder) {
            m_Viewfinder.queueRenderingEvent(new Runnable() {
                @Override
                public void run() {
                    // Clears the pending-review flag on the rendering queue.
                    m_isNeedSetReviewImage = false;
                }

            });
        }
    }

    /**
     * Show UI for 1st video.
     */
    private void showFirstPlaybackUI(final boolean isVisible) {
        // The first clip's view is the right one unless left-to-right; the second clip uses the
        // opposite view.
        if (! isLeft2Right.getValue()) {
            showUI(m_SplitCaptureRightView, isVisible, false);
        } else {
            showUI(m_SplitCaptureLeftView, isVisible, false);
        }

        if (m_IsUIInitialized) {
            // Measured once, when positive: a view 720 px wide gives a threshold of 240. A view
            // not yet measured gives 0, and the measurement is tried again on the next call.
            if (m_ScrollThreshold <= 0) {
                m_ScrollThreshold = m_SplitCaptureRightView.getMeasuredWidth() / 3;
                LOG.V(TAG, "showFirstPlaybackUI() - initialized scroll threshold = " + m_ScrollThreshold);
            }
        }
    }

    /**
     * Show UI for 2nd video.
     */
    private void showSecondPlaybackUI(final boolean isVisible) {
        if (! isLeft2Right.getValue()) {
            showUI(m_SplitCaptureLeftView, isVisible, false);
        } else {
            showUI(m_SplitCaptureRightView, isVisible, false);
        }

        if (m_IsUIInitialized) {
            if (m_ScrollThreshold <= 0) {
                m_ScrollThreshold = m_SplitCaptureLeftView.getMeasuredWidth() / 3;
                LOG.V(TAG, "showSecondPlaybackUI() - initialized scroll threshold = " + m_ScrollThreshold);
            }
        }
    }

    final void showProcessingDialog() {
        // Closes a dialog that is still open before showing a new one, so only one handle is held.
        if(m_ProcessingDialogManager == null){
            LOG.E(TAG, "showProcessingDialog() - cannot find IProcessingDialogManager");
            return;
        }

        if(m_ProcessingDialogHandle != null){
            LOG.W(TAG, "showProcessingDialog() - handle exists! Close the last one first");
            hideProcessingDialog();
        }

        if(m_ProcessingDialogManager != null){
            LOG.V(TAG, "showProcessingDialog()");
            m_ProcessingDialogHandle = m_ProcessingDialogManager.showProcessingDialog(R.string.processing_image);
        }
    }

    /**
     * @param startPreview Whether to start preview after switching
     * @param showPreviewCover Whether to show the preview cover while switching
     * @param useFirstVideoCamera If true, switch to the camera of the 1st video regardless of the capture state
     */
    private void switchMode(final boolean startPreview, final boolean showPreviewCover, final boolean useFirstVideoCamera) {

        // Falls back to Main when no first clip has been recorded yet.
        if (m_FirstVideoCameraType == null) {
            LOG.E(TAG, "switchMode() - m_FirstVideoCameraType is null. Reset to \"MAIN\"");
            m_FirstVideoCameraType = CameraType.Main;
        }

        final List<CameraType> cameraTypeList = new ArrayList<>();
        cameraTypeList.add(CameraType.Main);
        cameraTypeList.add(CameraType.Front);
        // The index is 0 for Main and 1 for Front.
        int cameraIndex = cameraTypeList.indexOf(m_FirstVideoCameraType);

        if (! useFirstVideoCamera) {
            // States around the first clip keep its camera, states around the second clip take the
            // other one, and all remaining states use Main. For example, a first clip on Front in
            // CAPTURED_1ST gives (1+1)%2=0, which is Main.
            switch (captureState.getValue()) {
                case READY:
                case REVIEW:
                case PREPARE_RECAPTURE_1ST:
                case READY_RECAPTURE_1ST:
                case UNAVAILABLE:
                    // Do nothing
                    break;

                case CAPTURED_1ST:
                case PREPARE_RECAPTURE_2ND:
                case READY_RECAPTURE_2ND:
                    cameraIndex = (cameraIndex + 1) % cameraTypeList.size();
                    break;

                default:
                    cameraIndex = 0;
                    break;
            }
        }

        switchMode(cameraTypeList.get(cameraIndex), CameraMode.Video, startPreview, showPreviewCover);
    }

    private void switchMode(final CameraType cameraType, final CameraMode cameraMode, final boolean startPreview, final boolean showPreviewCover) {
        LOG.V(TAG, "switchMode() - CameraType = " + cameraType.toString() + ", cameraMode = " + cameraMode.toString() + ", startPreview = " + startPreview + ", showPreviewCover = " + showPreviewCover);
        // The cover is raised only when the camera or the mode actually changes, which avoids a
        // blank flash on a no-op switch.
        final boolean isShowPreviewCover = showPreviewCover && (null != m_Viewfinder) ? true : false;
        if (isShowPreviewCover) {
            if ((getCameraType() != cameraType) || (getCameraMode() != cameraMode)) {
                m_ShowPreviewCoverHandleRef.closeHandle();
                m_ShowPreviewCoverHandleRef = new CloseableHandleReference(m_Viewfinder.showPreviewCover(0));
            }
        }
        getCameraActivity().switchMode(cameraType, cameraMode, startPreview);
        // Makes the next preview frame count as the first one after this switch.
        m_IsFirstFrameReceivedAfterSwitchMode = false;
    }

    private void unblockCaptureUI() {
        LOG.V(TAG, "unblockCaptureUI() - start");

        // Looks up the blocker lazily, as `blockCaptureUI` does; without a blocker it returns and
        // keeps any handle.
        if (m_CaptureUIBlockManager == null) {
            m_CaptureUIBlockManager = getUIComponent(CaptureUIBlocker.class);
            if (m_CaptureUIBlockManager == null) {
                LOG.E(TAG, "unblockCaptureUI() - cannot find ICaptureUIBlockManager");
                return;
            }
        }

        if(m_CaptureUIBlockHandle != null){
            m_CaptureUIBlockManager.unblockCaptureUI(m_CaptureUIBlockHandle);
            m_CaptureUIBlockHandle = null;
        } else {
            LOG.V(TAG, "unblockCaptureUI() - no handle was found");
        }

        LOG.V(TAG, "blockCaptureUI() - end");
    }

    /** Update the recording timer on the capture bar and schedule the next tick */
    private void updateRecordingTime(Long time) {

        // Processes one tick and schedules the next with a 1000 ms duration. In first-clip states
        // the count is capped at the limit and at 0; for example, limit 10 with time 9 shows 9,
        // and `m_CurrentDurationTime` becomes 10-9=1 elapsed second.
        if (m_CaptureBar == null) {
            LOG.E(TAG, "updateRecordingTime() - m_CaptureBar is null. Cannot update timer.");
        }

        if (m_ShowCaptureBarTimerHandle == null) {
            LOG.W(TAG, "updateRecordingTime() - m_ShowCaptureBarTimerHandle is null. Cannot update timer.");
        } else {
            Long counter = 0L;
            switch (captureState.getValue()) {
                case CAPTURING_1ST:
                case CAPTURED_1ST:
                    if(time > m_CurrentDurationLimit.getSeconds()) {
                        counter = m_CurrentDurationLimit.getSeconds();
                    } else {
                        counter = time;
                    }

                    if(counter < 0L) counter = 0L;
                    if (m_CurrentDurationLimit.isInfinite()) {
                        m_CurrentDurationTime = counter;
                        sendMessage(this, 10009, counter.intValue(), RecordingTimerType.INCREASING.ordinal(), null, Duration.fromMilliseconds(1000), true);
                    } else {
                        m_CurrentDurationTime = m_CurrentDurationLimit.getSeconds() - counter;
                        sendMessage(this, 10009, counter.intValue(), RecordingTimerType.DECREASING.ordinal(), null, Duration.fromMilliseconds(1000), true);
                    }
                    break;

                case RE_CAPTURING_1ST:
                case CAPTURING_2ND:
                case RE_CAPTURING_2ND:
                case CAPTURED_2ND:
                case RE_CAPTURED_2ND:
                case RE_CAPTURED_1ST:
                    // The display is clamped at 0, while the next tick carries the unclamped time,
                    // so the countdown keeps running until the Stopping handler removes the ticks.
                    counter = (time >= 0L) ? time : 0L;
                    sendMessage(this, 10009, (int) (time - 0), RecordingTimerType.DECREASING.ordinal(), null, Duration.fromMilliseconds(1000), true);
                    break;
                default:
                    break;
            }

            String timerString = getRecordingTimeString(counter);
            // The tick updates both the shown text and the timer's boolean flag on each pass.
            m_CaptureBar.updateRecordingTimer(m_ShowCaptureBarTimerHandle, timerString);
            m_CaptureBar.updateRecordingTimer(m_ShowCaptureBarTimerHandle, true);
        }
    }

}
