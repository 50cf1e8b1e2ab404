/*
 * Draws a sweep-panorama progress strip: a nine-patch background, the growing stitched thumbnail,
 * a white frame, a tinted blue frame marking the newest frame, and a dashed speed-indicator line.
 * The setters only store panorama data, thumbnail, rotation and direction. onDraw turns that state
 * into a stitched length in pixels, places the image and the blue frame by rotation and direction,
 * and fires the length-limit listeners once the strip is full. The speed indicator chases a target
 * position through a Handler loop that steps it a few pixels every 100 ms and invalidates, while
 * onDraw compares it with the stitched edge to set the too-fast warning. reset() clears this
 * state, recycles the dash bitmap and drops the pending step message.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.camera.HardwarePlatform;
import com.htc.camera.LOG;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.rotate.UIRotation;
import com.htc.lib1.useragree.R;

import java.util.ArrayList;

public class SweepPanoramaThumbnailView extends View
{
    private final String TAG = "SweepPanoramaThumbnailView";

    // Define custom listener
    public interface LengthLimitListener
    {
        /**
         * Invoked from notifyCallbacks inside onDraw, so it runs during a draw pass, and only once
         * until reset() clears the end flag.
         */
        void onLengthLimitReached();
    }

    /**
     * Handled by the constructor's Handler, which calls updateSpeedIndicatorCurrentPosition; that
     * method removes any pending copy before posting a new one, so at most one is queued.
     */
    private final static int MSG_UPDATE_BLUE_FRAME_POSITION = 101;

    // Interval time to update blue frame position
    private final int UPDATE_BLUE_FRAME_POSITION_INTERVAL = 100;

    // Moving speed of speed indicator is accelerated to 'm_SpeedIndicatorTargetPosition'
    private int m_SpeedIndicatorCurrentPosition;
    /**
     * Pixel distance from the leading edge, set in onDraw to min(SPEED_THRESHOLD + stitched
     * length, 2 * inner padding + thumbnail width); the current position steps toward it.
     */
    private int m_SpeedIndicatorTargetPosition;
    private boolean m_IsSpeedIndicatorMoving;  // To determine whether speed indicator is moving or not
    private boolean m_IsMovingTooFast; // To determine whether moving too fast or not
    /**
     * Set by notifyCallbacks; it blocks repeated callbacks and forces m_IsMovingTooFast to false.
     */
    private boolean m_IsThumbnailReachingEnd;
    /**
     * Set once the indicator settles past thumbnail width plus one-side padding; from then on the
     * dashed line is not drawn.
     */
    private boolean m_IsSpeedIndicatorReachingEnd;

    private PanoramaObject m_PanoramaObject;
    private Bitmap m_ThumbnailBitmap;
    private UIRotation m_Rotation;
    /**
     * Width of the blue frame in pixels; 0 means not chosen yet. It is picked once per reset from
     * the landscape or portrait dimension, so later rotation changes keep the first value.
     */
    private int m_SingleFrameLength = 0;

    /**
     * Expected values are 1 to 4; after reset it is 0, which matches no case in the blue-frame and
     * indicator switches.
     */
    private int m_MovingDirection = 0;
    /**
     * Recomputed by every onDraw branch; when true, the blue frame and the indicator are placed
     * from the opposite side for the same direction value.
     */
    private boolean m_inverseMovDirection = false;

    private boolean inputWithPreviewCallback = FeatureTable.current().getBoolean(FeatureTable.SWEEPPANORAMA_INPUT_WITH_PREVIEW_SOURCE, false);
    /**
     * When true, the thumbnail source stays landscape: portrait rotations draw it rotated by 90
     * degrees, and non-landscape rotations measure stitched length with clippingRectHeight.
     */
    private boolean m_IsSourcelockedLandscape = (HardwarePlatform.CURRENT == HardwarePlatform.Broadcom) || inputWithPreviewCallback;

    /**
     * Created on first add; duplicates are not filtered, so a listener added twice is called
     * twice.
     */
    private ArrayList<LengthLimitListener> m_Callbacks;

    /**
     * The constructor casts the context to HTCCamera, so inflating this view under any other
     * context throws ClassCastException.
     */
    HTCCamera m_CameraActivity;

    /**
     * These nine-patch drawables are loaded on the first draw that needs them and reused
     * afterwards.
     */
    private NinePatchDrawable m_Background;
    private NinePatchDrawable m_WhiteFrame;
    NinePatchDrawable m_BlueFrame;
    private NinePatchDrawable m_BlueFrameCover;

    private final int m_InnerPadding;

    /**
     * Together with m_InnerPadding, this gives totalPadding() = 2 * (inner + blue); e.g. inner 4
     * and blue 2 give 12, with 6 on each side.
     */
    private final int m_BlueRectPadding;

    private final int m_SpeedIndicatorDashLength;

    private final int m_SpeedIndicatorDashLengthGap;

    /**
     * Lead, in pixels, that the indicator target keeps ahead of the stitched length: the spacing
     * dimension plus both paddings.
     */
    private final int SPEED_THRESHOLD;

    // The pen to draw line of speed indicator
    private Paint m_SpeedIndicatorLinePen;

    /**
     * Tint for the blue frame while moving too fast; m_WarningFrameColor fills the warning
     * rectangle behind the frame cover.
     */
    private final int m_WarningRectColor;
    private final int m_WarningFrameColor;
    private Paint m_SpeedIndicatorWaringFramePen;

    /**
     * Cached dashed line sized from the view height at first draw; reset() recycles it so the next
     * draw rebuilds it.
     */
    private Bitmap m_DashLineBitmap;

    public SweepPanoramaThumbnailView( Context context,  AttributeSet attrs )
    {
        super(context, attrs);
        m_CameraActivity = (HTCCamera) context;

        m_InnerPadding = m_CameraActivity.getResources().getDimensionPixelSize(R.dimen.sweep_panorama_timer_layout_inner_padding);
        m_BlueRectPadding = m_CameraActivity.getResources().getDimensionPixelSize(R.dimen.sweep_panorama_timer_layout_blue_rect_padding);
        m_SpeedIndicatorDashLength = m_CameraActivity.getResources().getDimensionPixelSize(R.dimen.sweep_panorama_timer_layout_speed_indicator_dash_length);
        m_SpeedIndicatorDashLengthGap = m_CameraActivity.getResources().getDimensionPixelSize(R.dimen.sweep_panorama_timer_layout_speed_indicator_dash_length_gap);
        // totalPadding() reads m_InnerPadding and m_BlueRectPadding, so this must come after both
        // are assigned.
        SPEED_THRESHOLD = m_CameraActivity.getResources().getDimensionPixelSize(R.dimen.spacing) + totalPadding();

        int SPEED_INDICATOR_LINE_WIDTH = m_CameraActivity.getResources().getDimensionPixelSize(R.dimen.sweep_panorama_timer_layout_speed_indicator_line_width);
        m_SpeedIndicatorLinePen = new Paint();
        // Semi-transparent white (alpha 200 of 255).
        m_SpeedIndicatorLinePen.setColor(Color.argb(200, 255, 255, 255));
        m_SpeedIndicatorLinePen.setStrokeWidth(SPEED_INDICATOR_LINE_WIDTH);
        m_SpeedIndicatorLinePen.setStyle(Paint.Style.STROKE);
        m_SpeedIndicatorLinePen.setAntiAlias(true);
        // Equal dash and gap pairs, so the line alternates dash length on and gap length off from
        // its top.
        m_SpeedIndicatorLinePen.setPathEffect(new DashPathEffect(new float[]{ m_SpeedIndicatorDashLength, m_SpeedIndicatorDashLengthGap, m_SpeedIndicatorDashLength, m_SpeedIndicatorDashLengthGap }, 0));

        m_WarningRectColor = m_CameraActivity.getResources().getColor(R.color.sweep_panorama_warning_rect_color);
        m_WarningFrameColor = m_CameraActivity.getResources().getColor(R.color.sweep_panorama_warning_frame_color);
        m_SpeedIndicatorWaringFramePen = new Paint();
        m_SpeedIndicatorWaringFramePen.setColor(m_WarningFrameColor);

        // A Handler built without a Looper binds to the constructing thread's Looper, so the
        // stepping loop and its invalidate() calls run on that thread.
        m_Handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_BLUE_FRAME_POSITION: {
                        updateSpeedIndicatorCurrentPosition();
                        break;
                    }
                }
            }
        };

    }

    /**
     * Setters do not invalidate; the new value shows on the next onDraw.
     */
    public final void setThumbnailBitmap( Bitmap thumbnailBitmap)
    {
        m_ThumbnailBitmap = thumbnailBitmap;
    }

    public final void setUiRotation(UIRotation rotation) {
        m_Rotation = rotation;
    }

    public final void setPanoramaObject(PanoramaObject panoramaObject) {
        m_PanoramaObject = panoramaObject;
    }

    public final void setMovingDirection(int direction)
    {
        m_MovingDirection = direction;
    }

    /**
     * E.g. a 424 px wide view with 12 px total padding gives a 412 px thumbnail area.
     */
    private int getThumbnailWidth( )
    {
        return getWidth() - totalPadding();
    }

    private int getThumbnailHeight( )
    {
        return getHeight() - totalPadding();
    }


    private int totalPadding( )
    {
        return m_InnerPadding * 2 + m_BlueRectPadding * 2;
    }

    private int oneSidePadding( )
    {
        return m_InnerPadding + m_BlueRectPadding;
    }

    /**
     * Clearing m_Rotation and m_ThumbnailBitmap makes onDraw return early until they are set
     * again.
     */
    public final void reset( )
    {
        m_PanoramaObject = null;
        m_ThumbnailBitmap = null;
        m_PanoramaObject = null;
        m_Rotation = null;
        m_SingleFrameLength = 0;

        m_MovingDirection = 0;

        m_SpeedIndicatorCurrentPosition = 0;
        m_SpeedIndicatorTargetPosition = 0;
        m_IsSpeedIndicatorMoving = false;
        m_IsMovingTooFast = false;
        m_IsThumbnailReachingEnd = false;
        m_IsSpeedIndicatorReachingEnd = false;
        if (m_DashLineBitmap != null)
        {
            m_DashLineBitmap.recycle();
            m_DashLineBitmap=null;
        }
        // Stops the indicator loop; without this a queued step would keep invalidating after
        // reset.
        m_Handler.removeMessages(MSG_UPDATE_BLUE_FRAME_POSITION);
    }

    public void addLengthLimitCallback( LengthLimitListener callback )
    {
        // Check & add callback
        if (m_Callbacks == null)
            m_Callbacks = new ArrayList<LengthLimitListener> ();
        m_Callbacks.add(callback);
    }

    // Notify the callback functions
    private void notifyCallbacks( )
    {
        // The end flag is set even with no listeners, so the too-fast check is still turned off.
        m_IsThumbnailReachingEnd = true;

        if (m_Callbacks == null)
            return;

        // Call back
        for(final LengthLimitListener callback : m_Callbacks)
        {
            callback.onLengthLimitReached();
        }
    }

    /**
     * Returns a new bitmap; for 90 degrees its width and height are swapped, which is why the
     * portrait source rectangles use the original height as their x extent.
     */
    private Bitmap rotateBitmap(Bitmap bmp, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Nothing is drawn until the panorama data, the thumbnail and the rotation are set (the
        // first frame's notice sets the rotation just after its thumbnail). reset() clears them.
        if ((m_PanoramaObject == null) || (m_ThumbnailBitmap == null) || (m_Rotation == null)) {
            LOG.W(TAG,  "m_PanoramaObject or m_ThumbnailBitmap is null. Return." );
            return;
        } 

        // Draw background
        if (null == m_Background) {
            m_Background = (NinePatchDrawable)m_CameraActivity.getResources().getDrawable(R.drawable.widget_sweep_panorama_timer_layout_background);
        }
        // The background is inset by the blue-rect padding on every side, leaving room for the
        // blue frame to overlap the edges.
        m_Background.setBounds(new Rect(m_BlueRectPadding, m_BlueRectPadding, getWidth() - m_BlueRectPadding, getHeight() - m_BlueRectPadding));
        m_Background.draw(canvas);

        // Number of source columns of the thumbnail bitmap that hold stitched content so far.
        final int availableThumbnailLength = m_PanoramaObject.availableThumbnailLength;
        final int stitchedImageLength;
        if (m_IsSourcelockedLandscape && !m_Rotation.isLandscape()) {
            // The double cast avoids integer division: e.g. a clipping length of 1500 with a
            // maximum of 6000 on a 412 px thumbnail gives 0.25 * 412 = 103 px.
            stitchedImageLength = (int)((double)m_PanoramaObject.clippingRectHeight / m_PanoramaObject.maxStitchedImageLength * getThumbnailWidth() );
        } else {
            stitchedImageLength = (int)((double)m_PanoramaObject.clippingRectWidth / m_PanoramaObject.maxStitchedImageLength * getThumbnailWidth() );
        }

        if( m_SingleFrameLength == 0)
        {
            if(m_Rotation.isLandscape())
            {
                m_SingleFrameLength  = (int)m_CameraActivity.getResources().getDimension(R.dimen.sweep_panorama_timer_layout_blue_frame_size_landscape);
            }
            else
            {
                m_SingleFrameLength  = (int)m_CameraActivity.getResources().getDimension(R.dimen.sweep_panorama_timer_layout_blue_frame_size);
            }
        }

        Rect dstRect = null;
        Rect srcRect = null;
        // Each branch picks a destination rectangle anchored to the left or right inner edge by
        // direction; a direction not listed in the branch leaves dstRect null, so only the frames
        // are drawn.
        if (m_Rotation.equals(UIRotation.InverseLandscape) && m_IsSourcelockedLandscape) {
            m_inverseMovDirection = true;
            if ( m_MovingDirection == 2 ){
                // Anchored right: e.g. one-side 6, thumbnail 412 and length 103 give left 6 + 412
                // - 103 = 315 and right 418; min() stops the image once it fills the area.
                dstRect = new Rect(oneSidePadding() + getThumbnailWidth() - Math.min(stitchedImageLength, getThumbnailWidth()),
                        oneSidePadding(),
                        oneSidePadding() + getThumbnailWidth() ,
                        oneSidePadding() + getThumbnailHeight());
            }
            else if ( m_MovingDirection == 1) {
                dstRect = new Rect(oneSidePadding(),
                        oneSidePadding(),
                        oneSidePadding() + Math.min(stitchedImageLength,getThumbnailWidth()),
                        oneSidePadding() + getThumbnailHeight());
            }
            if(dstRect != null) {
                srcRect = new Rect(availableThumbnailLength,
                        m_ThumbnailBitmap.getHeight(),
                        0,
                        0);
                canvas.drawBitmap(m_ThumbnailBitmap, srcRect, dstRect, null);
            }
        } else if (m_Rotation.equals(UIRotation.Portrait) && m_IsSourcelockedLandscape) {
            m_inverseMovDirection = false;
            switch (m_MovingDirection) {
                case 3:
                    dstRect = new Rect(oneSidePadding(),
                            oneSidePadding(),
                            oneSidePadding() + Math.min(stitchedImageLength,getThumbnailWidth()),
                            oneSidePadding() + getThumbnailHeight());
                    break;
                case 4:
                    dstRect = new Rect(oneSidePadding() + getThumbnailWidth() - Math.min(stitchedImageLength, getThumbnailWidth()),
                            oneSidePadding(),
                            oneSidePadding() + getThumbnailWidth(),
                            oneSidePadding() + getThumbnailHeight());
                    break;
            }

            if(dstRect != null) {
                // Takes the last availableThumbnailLength columns of the rotated bitmap, whose
                // width is the original height, across its full rotated height.
                srcRect = new Rect(m_ThumbnailBitmap.getHeight()- availableThumbnailLength, 
                        0,
                        m_ThumbnailBitmap.getHeight(),
                         m_ThumbnailBitmap.getWidth());
                canvas.drawBitmap(rotateBitmap(m_ThumbnailBitmap, 90), srcRect, dstRect, null);
            }
        } else if (m_Rotation.equals(UIRotation.InversePortrait) && m_IsSourcelockedLandscape){
            m_inverseMovDirection = true;
            switch (m_MovingDirection) {
                case 3:
                    dstRect = new Rect( oneSidePadding() + getThumbnailWidth() - Math.min(stitchedImageLength,getThumbnailWidth()),
                            oneSidePadding(),
                            oneSidePadding() + getThumbnailWidth(),
                            oneSidePadding() + getThumbnailHeight());
                    break;
                case 4:
                    dstRect = new Rect(oneSidePadding(),
                            oneSidePadding(),
                            oneSidePadding() + Math.min(stitchedImageLength,getThumbnailWidth()),
                            oneSidePadding() + getThumbnailHeight());
            }

            if(dstRect != null) {
                srcRect = new Rect(0 + m_ThumbnailBitmap.getHeight(),
                        m_ThumbnailBitmap.getWidth(),
                        0 + m_ThumbnailBitmap.getHeight()- availableThumbnailLength,
                        0);
                canvas.drawBitmap(rotateBitmap(m_ThumbnailBitmap, 90), srcRect, dstRect, null);
            }
        } else {
            m_inverseMovDirection = false;
            if (m_MovingDirection == 2) {
                // Direction 2 grows from the left inner edge and direction 1 from the right one;
                // the first availableThumbnailLength columns are scaled into that width.
                dstRect = new Rect(oneSidePadding(),
                        oneSidePadding(),
                        oneSidePadding() + Math.min(stitchedImageLength, getThumbnailWidth()),
                        oneSidePadding() + getThumbnailHeight());
            } else if (m_MovingDirection == 1) {
                dstRect = new Rect(oneSidePadding() + getThumbnailWidth() - Math.min(stitchedImageLength, getThumbnailWidth()),
                        oneSidePadding(),
                        oneSidePadding() + getThumbnailWidth(),
                        oneSidePadding() + getThumbnailHeight());
            }

            if (dstRect != null) {
                srcRect = new Rect(0,
                        0,
                        availableThumbnailLength,
                        m_ThumbnailBitmap.getHeight());
                canvas.drawBitmap(m_ThumbnailBitmap, srcRect, dstRect, null);
            }
        }

        // This runs on the first draw where the stitched length fills the thumbnail, so listeners
        // are called once until reset() clears the end flag.
        if (stitchedImageLength >= getThumbnailWidth() && !m_IsThumbnailReachingEnd) {
            notifyCallbacks();
        }

        // Draw white frame
        if (null == m_WhiteFrame) {
            m_WhiteFrame = (NinePatchDrawable)m_CameraActivity.getResources().getDrawable(R.drawable.widget_sweep_panorama_timer_layout_foreground);
        }
        m_WhiteFrame.setBounds(new Rect(m_BlueRectPadding, m_BlueRectPadding, getWidth() - m_BlueRectPadding, getHeight() - m_BlueRectPadding));
        m_WhiteFrame.draw(canvas);

        // E.g. threshold 30, length 103, inner padding 4 and thumbnail 412 give min(133, 420) =
        // 133.
        final int speedIndicatorTargetPosition = Math.min( SPEED_THRESHOLD + stitchedImageLength, m_InnerPadding * 2 + getThumbnailWidth() );
        if( m_SpeedIndicatorTargetPosition != speedIndicatorTargetPosition)
        {
            m_SpeedIndicatorTargetPosition = speedIndicatorTargetPosition;
            // A zero current position, as after reset, is seeded with the first target so the
            // indicator does not slide in from the edge.
            if( m_SpeedIndicatorCurrentPosition == 0)
                m_SpeedIndicatorCurrentPosition = m_SpeedIndicatorTargetPosition;
            onSpeedIndicatorTargetPositionUpdated();
        }
        // Too fast when the stitched edge passes the indicator: e.g. one-side 6 plus length 103 is
        // 109, ahead of a position of 105. This is never true once the end flag is set.
        m_IsMovingTooFast = (oneSidePadding() + stitchedImageLength > m_SpeedIndicatorCurrentPosition && !m_IsThumbnailReachingEnd);

        // Load blue frame
        if (null == m_BlueFrame) {
            m_BlueFrame = (NinePatchDrawable)m_CameraActivity.getResources().getDrawable(R.drawable.widget_sweep_panorama_timer_blue_frame);
        }
        // Load blue frame cover
        if (null == m_BlueFrameCover) {
            m_BlueFrameCover = (NinePatchDrawable)m_CameraActivity.getResources().getDrawable(R.drawable.widget_sweep_panorama_timer_blue_frame_cover);
        }
        // The blue frame is the frame length plus total padding wide and spans the full view
        // height, in view coordinates.
        int blueRectRight = 0;
        int blueRectLeft = 0;

        if(!m_inverseMovDirection) {
            switch (m_MovingDirection) {
                case 1:
                case 4:
                    // Here the frame follows the stitched edge from the right: width 424, length
                    // 103 and padding 12 give left 309 and right 309 + frame length + 12; once the
                    // strip is full, it is pinned at left 0.
                    if ((getThumbnailWidth() - stitchedImageLength) <= 0) {
                        blueRectLeft = 0;
                    } else {
                        blueRectLeft = getWidth() - stitchedImageLength - totalPadding();
                    }
                    blueRectRight = blueRectLeft + m_SingleFrameLength + totalPadding();

                    break;
                case 2:
                case 3:
                    // Here the right edge is the stitched length plus padding, pinned to the view
                    // width once the strip is full, and the left edge is one frame width before
                    // it.
                    if (stitchedImageLength >= getThumbnailWidth()) {
                        blueRectRight = getWidth();
                    } else {
                        blueRectRight = stitchedImageLength + totalPadding();
                    }
                    blueRectLeft = blueRectRight - m_SingleFrameLength - totalPadding();
                    break;
                default:
                    LOG.E(TAG, "Should not enter this state! Direction is " + m_MovingDirection);
                    break;
            }
        } else {
        // moving direction is inverse
            switch (m_MovingDirection) {
                case 1:
                case 4:
                    if( stitchedImageLength >= getThumbnailWidth())
                        blueRectRight = getWidth();
                    else
                        blueRectRight = stitchedImageLength + totalPadding();
                    blueRectLeft = blueRectRight - m_SingleFrameLength - totalPadding();
                    break;
                case 2:
                case 3:
                    if ((getThumbnailWidth() - stitchedImageLength) <= 0) {
                        blueRectLeft = 0;
                    } else {
                        blueRectLeft = getWidth() - stitchedImageLength - totalPadding();
                    }
                    blueRectRight =  blueRectLeft + m_SingleFrameLength + totalPadding();
                    break;
                default:
                    LOG.E(TAG, "Should not enter this state! Direction is " + m_MovingDirection);
                    break;

            }
        }
        // The blue frame gets 0-origin bounds because it is drawn into its own bitmap, later
        // placed at blueRectLeft; the cover is drawn straight onto the view canvas.
        m_BlueFrame.setBounds(new Rect(0, 0, blueRectRight - blueRectLeft, getHeight()));
        m_BlueFrameCover.setBounds(new Rect(blueRectLeft, 0, blueRectRight, getHeight()));
        // Draw a warning rectangle when moving too fast 
        if( m_IsMovingTooFast) 
        {
            // Filled before the cover so the cover lies on top; inset by the blue-rect padding
            // inside the frame area.
            canvas.drawRect(new Rect(blueRectLeft + m_BlueRectPadding, m_BlueRectPadding, blueRectRight - m_BlueRectPadding,
                        getHeight() - m_BlueRectPadding), m_SpeedIndicatorWaringFramePen);
            LOG.V(TAG, " moving too fast!!! " + (stitchedImageLength + oneSidePadding()) + " m_SpeedIndicatorCurrentPosition:"+m_SpeedIndicatorCurrentPosition);
        }
        m_BlueFrameCover.draw(canvas);

        // An offscreen bitmap lets ColorMultiplyRenderer tint only the blue frame; it is recycled
        // right after being drawn onto the view.
        final Bitmap blueBitmap = Bitmap.createBitmap(blueRectRight - blueRectLeft, getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas blueCanvas = new Canvas(blueBitmap);

        int categoryColor = m_IsMovingTooFast ? m_WarningRectColor : ColorMultiplyRenderer.getCategoryColor(m_CameraActivity);
        ColorMultiplyRenderer.render(m_CameraActivity, blueCanvas, new RectF(0, 0, blueRectRight - blueRectLeft, getHeight()), new Runnable() {
            @Override
            public void run() {
                m_BlueFrame.draw(blueCanvas);
            }
        }, categoryColor);
        canvas.drawBitmap(blueBitmap, blueRectLeft, 0, null);
        blueBitmap.recycle();

        // Draw Speed Indicator when speed indicator does not reach end yet
        if( !m_IsSpeedIndicatorReachingEnd )
        {
            // Lazy creation of the bitmap of the dash line
            if( m_DashLineBitmap == null)
            {
                // 6 pixel wide bitmap, line drawn at its center
                m_DashLineBitmap = Bitmap.createBitmap( 6, getHeight() - totalPadding() - m_SpeedIndicatorDashLength, Bitmap.Config.ARGB_8888 );
                // The height is the thumbnail height minus one dash, and the bitmap is drawn at
                // oneSidePadding + dash length, so the line ends at the bottom inner edge.
                Canvas dashCanvas = new Canvas( m_DashLineBitmap );
                Path linePath = new Path( );
                // x = 3 centres the stroke in the 6 px wide bitmap.
                linePath.moveTo(3, 0);
                linePath.lineTo(3, m_DashLineBitmap.getHeight());
                dashCanvas.drawPath(linePath, m_SpeedIndicatorLinePen);
            }

            if (!m_inverseMovDirection) {
                switch (m_MovingDirection) {
                    case 1:
                    case 4:
                        // For frames that grow from the right, the indicator's x is measured back
                        // from the right edge: e.g. width 424 and position 133 draw it at x 291.
                        canvas.drawBitmap(m_DashLineBitmap, getWidth() - m_SpeedIndicatorCurrentPosition, oneSidePadding() + m_SpeedIndicatorDashLength, null);
                        break;
                    case 2:
                    case 3:
                        canvas.drawBitmap(m_DashLineBitmap, m_SpeedIndicatorCurrentPosition, oneSidePadding() + m_SpeedIndicatorDashLength, null);
                        break;
                    default:
                        LOG.E(TAG, "Should not enter this state! Direction is " + m_MovingDirection);
                        break;
                }
            } else {
                switch (m_MovingDirection) {
                    case 1:
                    case 4:
                        canvas.drawBitmap(m_DashLineBitmap, m_SpeedIndicatorCurrentPosition, oneSidePadding() + m_SpeedIndicatorDashLength, null);
                        break;
                    case 2:
                    case 3:
                        canvas.drawBitmap(m_DashLineBitmap, getWidth() - m_SpeedIndicatorCurrentPosition,
                                oneSidePadding() + m_SpeedIndicatorDashLength, null);
                        break;
                    default:
                        LOG.E(TAG, "Should not enter this state! Direction is " + m_MovingDirection);
                        break;
                }
            }
        }
    }

    private Handler m_Handler;

    // Call this function when need to update speed indicator position
    private void onSpeedIndicatorTargetPositionUpdated( )
    {
        LOG.V(TAG, "onSpeedIndicatorTargetPositionUpdated() -  m_SpeedIndicatorTargetPosition is " + m_SpeedIndicatorTargetPosition );

        // Initiate only when 'm_IsSpeedIndicatorMoving' is false
        if( !m_IsSpeedIndicatorMoving ) 
            updateSpeedIndicatorCurrentPosition();
    }

    // This function will be initiated by Handler or onSpeedIndicatorTargetPositionUpdated().
    final void updateSpeedIndicatorCurrentPosition( )
    {
        // Removing first means a direct call and a queued message cannot both step the indicator.
        m_Handler.removeMessages(MSG_UPDATE_BLUE_FRAME_POSITION);
        LOG.V(TAG, "updateSpeedIndicatorCurrentPosition() - m_SpeedIndicatorCurrentPosition is " + m_SpeedIndicatorCurrentPosition );

        // If difference is less than or equal to 5, then 'immediately' set the 'm_SpeedIndicatorCurrentPosition' as 'm_SpeedIndicatorTargetPosition'.
        if( Math.abs(m_SpeedIndicatorTargetPosition - m_SpeedIndicatorCurrentPosition) <= 5)
        {
            LOG.V(TAG, "updateSpeedIndicatorCurrentPosition() -  stopping moving speed indicator" );
            m_SpeedIndicatorCurrentPosition = m_SpeedIndicatorTargetPosition;
            m_IsSpeedIndicatorMoving = false;
            // The end flag is set only after the indicator settles beyond the thumbnail's far
            // inner edge.
            if( m_SpeedIndicatorCurrentPosition > getThumbnailWidth() + oneSidePadding())
                m_IsSpeedIndicatorReachingEnd = true;
            invalidate();
        }
        else
        {
            m_IsSpeedIndicatorMoving = true;
            // The indicator moves 3 px per 100 ms tick, or 6 px while too fast: e.g. from 100
            // toward 133 it goes 103, 106, …, then snaps once within 5 px.
            m_SpeedIndicatorCurrentPosition += m_IsMovingTooFast ? 6:3;
            if( m_SpeedIndicatorCurrentPosition > m_SpeedIndicatorTargetPosition)
                m_SpeedIndicatorCurrentPosition = m_SpeedIndicatorTargetPosition;
            invalidate();
            // The next tick is posted only while the indicator is still more than 5 px from its
            // target.
            m_Handler.sendEmptyMessageDelayed(MSG_UPDATE_BLUE_FRAME_POSITION, UPDATE_BLUE_FRAME_POSITION_INTERVAL );
        }
    }
}
