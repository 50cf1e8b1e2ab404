/*
 * Draws a review bitmap onto a translucent surface on its own worker thread, then animates it
 * shrinking toward zero while its center slides from the surface center to a target point.
 * setReviewImage copies the bitmap on the caller's thread and posts it as a message. From there,
 * image, bounds and animation fields are changed only inside handleMessage and the methods it
 * calls. Starting the animation halves the bitmap, records start time and duration, and calls
 * animate, which re-posts ANIMATE after each frame until progress reaches 1. The bitmap is
 * recycled and the surface cleared when the animation ends; stopping drops queued frames and
 * recycles it.
 */
package com.htc.camera.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.htc.camera.WorkerThread;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;

import java.lang.ref.WeakReference;

final class ReviewAnimationThread extends WorkerThread {
    /**
     * Animation length in milliseconds when durationCoeff is 1.0; a coefficient of 1.5 gives 750
     * ms.
     */
    private static final int BASE_DURATION = 500;

    /**
     * Picks the destination rect in draw and stops start from restarting a running animation.
     */
    private boolean m_IsAnimating;
    private long m_AnimationStartTime;
    /**
     * Weak so the holder can be released; draw simply skips a frame once it is cleared.
     */
    private final WeakReference<SurfaceHolder> m_SurfaceHolder;
    private final int m_SurfaceWidth;
    private final int m_SurfaceHeight;
    private Rect m_InitialImageBounds;
    private Rect m_CurrentImageBounds;
    private Point m_CurrentCenterPoint = new Point();
    /**
     * Exponent on progress for the center's movement: at half time 0.5^5 is about 0.031, so the
     * center has covered only about 3% of the distance and most movement happens near the end.
     */
    private double m_OffsetCoeff = 5.0;
    /**
     * Exponent for shrinking, used as scale = 1 - progress^2; at half time the image is drawn at
     * 75% of its initial size, and at the end at zero.
     */
    private double m_ScaleCoeff = 2.0;
    private Point m_TargetCenterPoint = new Point();
    private Bitmap m_Image;
    private int m_Duration;

    public ReviewAnimationThread(SurfaceHolder surfaceHolder, int surfaceWidth, int surfaceHeight,
            int targetX, int targetY) {
        super("Review Animation Thread");
        // Translucent so the areas cleared to transparent show whatever lies beneath the surface.
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        m_SurfaceHolder = new WeakReference<SurfaceHolder>(surfaceHolder);
        m_SurfaceWidth = surfaceWidth;
        m_SurfaceHeight = surfaceHeight;
        m_TargetCenterPoint.set(targetX, targetY);
    }

    private void animate() {
        if (!m_IsAnimating) {
            return;
        }
        // Fraction of the duration elapsed, e.g. 250 ms into a 500 ms run gives 0.5.
        double progress = (double) (SystemClock.elapsedRealtime() - m_AnimationStartTime) / m_Duration;
        if (progress >= 1.0) {
            // Finishing clears the flag and recycles the image before drawing, so the final frame
            // only clears the surface.
            m_IsAnimating = false;
            if (m_Image != null) {
                m_Image.recycle();
                m_Image = null;
            }
            draw();
        } else {
            // (x, y) = (cx, cy) + ((tx, ty) - (cx, cy)) * progress ^ offsetCoeff
            double cx = m_SurfaceWidth / 2.0;
            double cy = m_SurfaceHeight / 2.0;
            double tx = m_TargetCenterPoint.x;
            double ty = m_TargetCenterPoint.y;
            // Example: surface width 1080 gives cx 540; with tx 100 and progress 0.5 the result is
            // 540 - 440 * 0.03125 + 0.5 = 526.75, truncated to 526. The +0.5 rounds positive
            // values to the nearest pixel.
            m_CurrentCenterPoint.x = (int) (cx + (tx - cx) * Math.pow(progress, m_OffsetCoeff) + 0.5);
            m_CurrentCenterPoint.y = (int) (cy + (ty - cy) * Math.pow(progress, m_OffsetCoeff) + 0.5);

            if (m_Image != null) {
                // scale = (scaleStart - progress ^ scaleCoeff) / scaleStart
                double scaleStart = 1.0;
                double scale = (scaleStart - Math.pow(progress, m_ScaleCoeff)) / scaleStart;
                // Scaled from the initial bounds rather than the bitmap, so halving the bitmap at
                // start does not change its size on screen.
                int scaledWidth = (int) ((m_InitialImageBounds.right - m_InitialImageBounds.left) * scale);
                int scaledHeight = (int) ((m_InitialImageBounds.bottom - m_InitialImageBounds.top) * scale);
                int left = m_CurrentCenterPoint.x - (scaledWidth / 2);
                int top = m_CurrentCenterPoint.y - (scaledHeight / 2);
                m_CurrentImageBounds.set(left, top, left + scaledWidth, top + scaledHeight);
            }

            draw();
            // Queuing the next frame keeps the loop running until progress reaches 1 or stop
            // removes the pending ANIMATE message.
            getHandler().sendEmptyMessage(Constants.ANIMATE);
        }
    }

    private void draw() {
        SurfaceHolder surfaceHolder = m_SurfaceHolder.get();
        if (surfaceHolder != null) {
            Canvas canvas = null;
            try {
                // Any exception while locking or drawing is logged and swallowed; the canvas is
                // posted only if it was actually locked.
                canvas = surfaceHolder.lockCanvas();
                draw(canvas);
            } catch (Throwable throwable) {
                Log.e(TAG, "Cannot draw surface", throwable);
            } finally {
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    private void draw(Canvas canvas) {
        // Clearing every frame erases the previous frame's image; with no image the surface is
        // left empty.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (m_Image != null) {
            Rect source = new Rect(0, 0, m_Image.getWidth(), m_Image.getHeight());
            // During the animation the moving rect is used; otherwise the image sits in its
            // initial bounds.
            Rect destination = m_IsAnimating ? m_CurrentImageBounds : m_InitialImageBounds;
            canvas.drawBitmap(m_Image, source, destination, null);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case Constants.ANIMATE:
                animate();
                break;
            case Constants.SET_IMAGE:
                setReviewImageInternal((Bitmap) msg.obj);
                break;
            case Constants.START_REVIEW_ANIMATION:
                startReviewAnimationInternal((Double) msg.obj);
                break;
            case Constants.STOP_REVIEW_ANIMATION:
                stopReviewAnimationInternal();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    protected void onExit() {
        // Stops first so a running animation's bitmap is recycled and queued frames are dropped
        // before the thread ends.
        stopReviewAnimationInternal();
        super.onExit();
    }

    public void setReviewImage(Bitmap image) {
        if (image != null) {
            // Copy image in current calling thread
            image = image.copy(image.getConfig(), false);
        }
        // The worker recycles the copy later, so the caller's bitmap is never recycled by this
        // thread.
        getHandler().obtainMessage(Constants.SET_IMAGE, image).sendToTarget();
    }

    private void setReviewImageInternal(Bitmap image) {
        // Ends any running animation first, recycling its bitmap and removing pending frames
        // before the new image replaces it.
        stopReviewAnimationInternal();

        if (image != null) {
            // Bounds come from ImageUtility for the whole surface and the image size. They are the
            // draw target while idle and the starting rect of the animation. A null image keeps
            // the previous bounds and the draw only clears.
            m_InitialImageBounds = ImageUtility.getRatioStretchBounds(
                    new Rect(0, 0, m_SurfaceWidth, m_SurfaceHeight),
                    new Size(image.getWidth(), image.getHeight()), true);
        }
        m_Image = image;
        // Draw initially
        draw();
    }

    private void startReviewAnimationInternal(double durationCoeff) {
        // Ignored while already animating or when there is no image to animate.
        if (m_IsAnimating || m_Image == null) {
            return;
        }
        if (m_Image != null) {
            int width = m_Image.getWidth();
            int height = m_Image.getHeight();
            // Shrink image to half size
            Matrix matrix = new Matrix();
            matrix.postScale(0.5f, 0.5f);
            // Builds a half-size copy (a 4000x3000 image becomes 2000x1500) and recycles the
            // full-size one; draw still stretches it to the same destination rect.
            Bitmap bitmap = Bitmap.createBitmap(m_Image, 0, 0, width, height, matrix, true);
            m_Image.recycle();
            m_Image = bitmap;
        }
        m_IsAnimating = true;
        // Truncated to whole milliseconds, e.g. 0.8 gives 400.
        m_Duration = (int) (BASE_DURATION * durationCoeff);
        m_CurrentCenterPoint.set(m_SurfaceWidth / 2, m_SurfaceHeight / 2);
        // A copy, so animate can move and resize the current rect without changing the initial
        // bounds.
        m_CurrentImageBounds = new Rect(m_InitialImageBounds);
        m_AnimationStartTime = SystemClock.elapsedRealtime();

        // Start the animation
        animate();
    }

    private void stopReviewAnimationInternal() {
        if (m_IsAnimating) {
            // Drops an already queued frame so animate does not run again after the stop.
            getHandler().removeMessages(Constants.ANIMATE);
            m_IsAnimating = false;
            if (m_Image != null) {
                m_Image.recycle();
                m_Image = null;
            }
        }
    }

    /**
     * Message codes; each value is distinct and is routed by handleMessage, with any other code
     * passed to the base class.
     */
    private static class Constants {

        public static final int ANIMATE = 0x2712;
        public static final int SET_IMAGE = 0x2710;
        public static final int START_REVIEW_ANIMATION = 0x2711;
        public static final int STOP_REVIEW_ANIMATION = 0x2713;

        private Constants() {

        }
    }
}
