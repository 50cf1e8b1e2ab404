/*
 * A SurfaceView drawn in the media overlay layer whose surface lifetime drives a
 * ReviewAnimationThread. Each surface creation exits any old thread and starts a new one bound to
 * the holder, the current view size and a target point read from dimension resources. Surface
 * destruction exits the thread. setReviewImage forwards bitmaps to the live thread, or logs an
 * error when there is none.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.htc.camera.R;

public final class ReviewAnimationView extends SurfaceView {
    private static final String TAG = "ReviewAnimationView";

    ReviewAnimationThread m_AnimationThread;
    final Point m_TargetCenterPoint;

    public ReviewAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();
        // Target center in pixels, read once and passed to every thread created for this view.
        int x = resources.getDimensionPixelOffset(R.dimen.fast_burst_flag_icon_center_x);
        int y = resources.getDimensionPixelOffset(R.dimen.fast_burst_flag_icon_center_y);
        m_TargetCenterPoint = new Point(x, y);

        setZOrderMediaOverlay(true);
        getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d(TAG, "surfaceDestroyed");
                // Clearing the reference makes later setReviewImage calls log instead of posting
                // to an exited thread.
                if (m_AnimationThread != null) {
                    m_AnimationThread.exit();
                    m_AnimationThread = null;
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d(TAG, "surfaceCreated");
                // Exits any earlier thread so only one thread draws to this holder.
                if (m_AnimationThread != null) {
                    m_AnimationThread.exit();
                }
                // Size is taken from the view at creation; surfaceChanged does nothing, so later
                // size changes do not reach the running thread.
                m_AnimationThread = new ReviewAnimationThread(holder, getWidth(), getHeight(),
                        m_TargetCenterPoint.x, m_TargetCenterPoint.y);
                m_AnimationThread.start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d(TAG, "surfaceChanged");
            }
        });
    }

    public void setReviewImage(Bitmap image) {
        if (m_AnimationThread != null) {
            m_AnimationThread.setReviewImage(image);
        } else {
            Log.e(TAG, "No animation thread to set review image");
        }
    }
}
