/*
 * Shrinks an ImageView to 90% while pressed. It restores full size on release, on cancel, or when
 * the touch moves outside its bounds. m_IsScaledDown lets each animation start only on a real
 * state change, so repeated events do not restart it.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

public class IconButton extends ImageView {

    // Members
    private boolean m_IsScaledDown;

    // Constructors
    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Public methods
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        float x = event.getX();
        float y = event.getY();

        // Outside the bounds the view is scaled back, and the superclass still sees the event, but
        // false is returned regardless of its result.
        if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
            this.scaleUp();
            super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.scaleDown();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.scaleUp();
                break;
            default:
                break;
            }
            result = super.onTouchEvent(event);
        }
        return result;
    }

    // Internal methods
    private void scaleDown() {
        if (m_IsScaledDown == false) {
            ViewPropertyAnimator pa = this.animate();
            pa.scaleX(0.9f);
            pa.scaleY(0.9f);
            // The view shrinks in 33 ms and grows back in 66 ms.
            pa.setDuration(33);
            pa.start();
            m_IsScaledDown = true;
        }
    }

    private void scaleUp() {
        if (m_IsScaledDown == true) {
            ViewPropertyAnimator pa = this.animate();
            pa.scaleX(1.0f);
            pa.scaleY(1.0f);
            pa.setDuration(66);
            pa.start();
            m_IsScaledDown = false;
        }
    }

}
