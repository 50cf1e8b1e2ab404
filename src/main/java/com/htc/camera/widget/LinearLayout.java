package com.htc.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {
    private OnDrawListener m_OnDrawListener;
    
    /**
     * Initialize the LinearLayout instance.
     * 
     * @param context The widget context.
     */
    public LinearLayout(Context context) {
        super(context);
    }
    
    /**
     * Initialize the LinearLayout instance.
     * 
     * @param context The widget context.
     * @param attrs The widget attributes.
     */
    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (m_OnDrawListener != null) {
            m_OnDrawListener.onDraw(canvas);
        }
    }
    
    /**
     * Set the LinearLayout on draw listener.
     * 
     * @param listener The LinearLayout on draw listener.
     */
    public final void setOnDrawListener(OnDrawListener listener) {
        m_OnDrawListener = listener;
        // Drawing is enabled only while a listener is set; without it a LinearLayout skips onDraw
        // and the listener would never be called.
        setWillNotDraw(listener == null);
    }
    
    /**
     * The LinearLayout on draw listener.
     */
    public interface OnDrawListener {
        /**
         * Call when the LinearLayout draw canvas.
         * 
         * @param canvas The canvas.
         */
        void onDraw(Canvas canvas);
    }
}
