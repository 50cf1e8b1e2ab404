/*
 * Vertical seek bar view with two zones: a top switch zone that toggles a "light on" state
 * (progress -1), and a middle scroll zone that maps finger height to discrete steps from 0 to max.
 * initUI computes the touch, switch, scroll, thumb and indicator regions once, on the first
 * layout, so the thumb and background drawables must be set before then; setters called earlier
 * only store values. onTouchEvent decides between switch and scroll on ACTION_DOWN, turns finger y
 * into progress and a live thumb position, and snaps the thumb to its step on ACTION_UP. Progress
 * changes pass through setProgressInternal, which syncs the light state and notifies the listener.
 * draw paints the background, the rotated indicators, and the thumb only while the light is off.
 */
package com.htc.camera.manualcapture;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.CameraApplication;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.ViewUtil;
import com.htc.camera.widget.ShadowTextDrawable;

import java.util.ArrayList;
import java.util.List;

public class SoundVerticalSeekBar extends View {

    private static final int DEFAULT_TEXT_COLOR;
    private static final Typeface DEFAULT_TYPEFACE;
    private static final float DEFAULT_TEXT_SIZE;

    static {
        // Reads text size and color once per class load from a fixed style resource through the
        // application context, so every label built in setIndicatorValues shares them. The indexes
        // follow the attribute array order, 0 for textSize and 1 for textColor, and -1 is the
        // fallback when an attribute is missing.
        TypedArray defaultTextStyle = CameraApplication.current().obtainStyledAttributes(2130903370,
                new int[] {
                        android.R.attr.textSize,
                        android.R.attr.textColor
                });
        DEFAULT_TEXT_COLOR = defaultTextStyle.getColor(1, -1);
        DEFAULT_TEXT_SIZE = defaultTextStyle.getDimension(0, -1);
        DEFAULT_TYPEFACE = ViewUtil.getTypefaceFromStyle(2130903370);
    }

    /**
     * Callbacks fired from setProgressInternal, on an ACTION_DOWN inside the touch area, and on
     * ACTION_UP.
     */
    public interface OnSeekBarChangeListener {
        /**
         * Receives the stored progress: -1 while the light is on, otherwise a value clamped to
         * getMax() when it was set.
         */
        public void onProgressChanged(SoundVerticalSeekBar seekBar, int progress);

        /**
         * Notification that the user has started a touch gesture.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStartTrackingTouch(SoundVerticalSeekBar seekBar);

        /**
         * Notification that the user has finished a touch gesture.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStopTrackingTouch(SoundVerticalSeekBar seekBar);
    }

    /**
     * Dispersed spreads indicator labels evenly over the indicator area; MatchValue places each
     * label at the step of the seek bar data entry with the same title.
     */
    public static enum AlignMode
    {
        Dispersed,
        MatchValue
    }

    private HTCCamera m_CameraActivity;

    /**
     * Set once by initUI on the first layout; most update methods do nothing until it is true.
     */
    private boolean m_IsInitUI;

    private Drawable m_Background;
    private Drawable m_Thumb;

    private static final int VERTICAL = 1;
    /**
     * Only VERTICAL is handled; the orientation switches below do nothing for other values.
     */
    private int m_Orientation = VERTICAL;

    /**
     * Only Gravity.CENTER positions the background in initUI.
     */
    private int m_Gravity = Gravity.CENTER;

    private int m_MarginLeft;

    /**
     * -1 makes resetBounds use one sixth of the view height for the bottom extend area or the top
     * switch area.
     */
    private int m_ExtendAreaLength = -1;
    private int m_SwitchAreaLength = -1;

    private RectF m_TouchAreaBound;
    private RectF m_SwitchAreaBound;
    private RectF m_ExtendAreaBound;
    private RectF m_ScrollAreaBound;
    private RectF m_ThumbAreaBound;
    private RectF m_IndicatorAreaBound;

    /**
     * Decided on ACTION_DOWN and kept for the whole gesture, so a drag that starts in the switch
     * area never moves the thumb.
     */
    private boolean m_IsTouchDownInSwitchArea;

    private int m_IndicatorMargin;
    private int m_IndicatorTextSize;
    private AlignMode m_IndicatorAlignMode = AlignMode.Dispersed;

    /**
     * True exactly while progress is -1 after setProgressInternal runs; the thumb is not drawn in
     * this state.
     */
    private boolean m_IsLightOn = true;
    /**
     * When false, progress -1 is replaced by max, and a tap in the switch area cannot turn the
     * light on.
     */
    private boolean m_IsLightOnEnabled = true;

    private int m_Max = 1;
    /**
     * -1 marks the light-on state; any other value is a step from 0 to m_Max.
     */
    private int m_Progress = -1;

    private int m_Rotation;

    private List<ShadowTextDrawable> m_IndicatorTextDrawables = new ArrayList<>();
    private List<Drawable> m_IndicatorDrawables = new ArrayList<>();

    private OnSeekBarChangeListener m_OnSeekBarChangeListener;

    private PointF m_CurrentTouch = new PointF();
    /**
     * Distance between the finger and the thumb center captured on ACTION_DOWN. It is subtracted
     * from later touch y so the grabbed point stays under the finger.
     */
    private float m_TouchOffset = 0;
    /**
     * Set to the thumb's intrinsic width in setThumb.
     */
    private float m_TouchOffsetThreshold;

    /**
     * Full list of steps. Entries flagged as indicators supply the label texts, and MatchValue
     * alignment needs all of the titles.
     */
    private List<MModeData> m_SeekBarData;

    public SoundVerticalSeekBar(Context context) {
        this(context, null);
    }

    public SoundVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context must be an HTCCamera, or this cast throws ClassCastException.
        m_CameraActivity = (HTCCamera) context;
    }

    /**
     * The canvas is rotated about each indicator's own bounds center and rotated back right after,
     * so labels turn in place and later drawing is unaffected.
     */
    @Override
    public void draw(Canvas canvas) {

        //draw background.
        if (m_Background != null) {
            m_Background.draw(canvas);
        }

        //draw Indicators
        for (ShadowTextDrawable d : m_IndicatorTextDrawables) {
            int centerX = d.getBounds().centerX();
            int centerY = d.getBounds().centerY();
            canvas.rotate(m_Rotation, centerX, centerY);
            d.draw(canvas);
            canvas.rotate(-m_Rotation, centerX, centerY);
        }

        for (Drawable d : m_IndicatorDrawables) {
            int centerX = d.getBounds().centerX();
            int centerY = d.getBounds().centerY();
            canvas.rotate(m_Rotation, centerX, centerY);
            d.draw(canvas);
            canvas.rotate(-m_Rotation, centerX, centerY);
        }

        //draw thumb
        if (m_Thumb != null && !m_IsLightOn) {
            m_Thumb.draw(canvas);
        }
    }

    public final boolean isLightOn() {
        return m_IsLightOn;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the view is disabled the event is still consumed, since result stays true, but it
        // is otherwise ignored.
        boolean result = true;
        if (isEnabled()) {
            m_CurrentTouch.set(event.getX(), event.getY());

            // The offset left by the previous gesture is applied first; ACTION_UP reset it to 0,
            // so after a normal gesture this changes nothing.
            applyTouchOffset();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Returning false for a down outside the touch area means the rest of this
                    // gesture is not delivered to the view.
                    if (m_TouchAreaBound.contains(event.getX(), event.getY())) {
                        result = true;

                        // The offset is measured from the raw touch and then applied, so a grab at
                        // y 420 on a thumb at 400 moves m_CurrentTouch to 400 and progress does
                        // not jump.
                        updateTouchOffset();
                        applyTouchOffset();

                        notifyStartTracking();

                        // Must run before updateProgressFromTouch, which reads the switch-area
                        // flag set here.
                        updateLightOnAndOff();

                        updateProgressFromTouch();

                        updateThumbBoundsFromTouch();
                    } else {
                        result = false;
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    updateProgressFromTouch();

                    updateThumbBoundsFromTouch();
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // Clearing the offset and snapping the thumb to the stored step replace the
                    // free, finger-following position used during the drag.
                    resetTouchOffset();

                    updateThumbBoundsFromProgress();

                    notifyStopTracking();
                    break;
                }
            }
        }

        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // initUI acts only on the first layout, so later size changes keep the first bounds.
        initUI();
    }

    private void notifyProgressChanged() {
        if (m_OnSeekBarChangeListener != null) {
            m_OnSeekBarChangeListener.onProgressChanged(SoundVerticalSeekBar.this, m_Progress);
        }
    }

    private void notifyStopTracking() {
        if (m_OnSeekBarChangeListener != null) {
            m_OnSeekBarChangeListener.onStopTrackingTouch(SoundVerticalSeekBar.this);
        }
    }

    private void notifyStartTracking() {
        if (m_OnSeekBarChangeListener != null) {
            m_OnSeekBarChangeListener.onStartTrackingTouch(SoundVerticalSeekBar.this);
        }
    }

    public int getProgress() {
        return m_Progress;
    }

    public int getMax() {
        return m_Max;
    }

    public Rect getThumbBounds() {
        return m_Thumb.getBounds();
    }

    /**
     * Requires m_Thumb to be set. Example with height 600 and default lengths: the switch area
     * spans 0 to 100, the scroll and thumb areas span 100 to 500, and the extend area spans 500 to
     * 600.
     */
    private void resetBounds() {
        float displayWidth = getWidth();
        float displayHeight = getHeight();

        float switchAreaLength = m_SwitchAreaLength == -1 ? (displayHeight / 6) : m_SwitchAreaLength;
        float extendAreaLength = m_ExtendAreaLength == -1 ? (displayHeight / 6) : m_ExtendAreaLength;

        float thumbWidth = m_Thumb.getIntrinsicWidth();

        float marginLeft = m_MarginLeft;

        // The touch area reaches 5 pixels past the right edge of the view.
        m_TouchAreaBound = new RectF(marginLeft, 0, displayWidth + 5, displayHeight);

        m_SwitchAreaBound = new RectF(marginLeft, 0, displayWidth, switchAreaLength);
        m_ExtendAreaBound = new RectF(marginLeft, displayHeight - extendAreaLength, displayWidth, displayHeight);
        m_ScrollAreaBound = new RectF(marginLeft,
                switchAreaLength,
                displayWidth,
                displayHeight - extendAreaLength);

        // The thumb area is as wide as the thumb's intrinsic width and centered between marginLeft
        // and the right edge.
        m_ThumbAreaBound = new RectF(marginLeft + ((displayWidth - marginLeft) / 2) - thumbWidth / 2,
                m_ScrollAreaBound.top,
                marginLeft + ((displayWidth - marginLeft) / 2) + thumbWidth / 2,
                m_ScrollAreaBound.bottom);

        // Indicators sit to the left of the thumb and end m_IndicatorMargin before it.
        m_IndicatorAreaBound = new RectF(marginLeft,
                m_ScrollAreaBound.top,
                m_ThumbAreaBound.left - m_IndicatorMargin,
                m_ScrollAreaBound.bottom);
    }

    public void setThumb(Drawable value) {
        if (value != m_Thumb) {
            m_Thumb = value;
            // A null value throws NullPointerException here, because the threshold reads the thumb
            // width.
            m_TouchOffsetThreshold = m_Thumb.getIntrinsicWidth();
        }
    }

    @Override
    public void setBackground(Drawable value) {
        if (value != m_Background) {
            m_Background = value;
        }
    }

    public void setExtendAreaLength(int value) {
        m_ExtendAreaLength = value;
    }

    public void setSwitchAreaLenth(int value) {
        m_SwitchAreaLength = value;
    }

    public void setLightOn(boolean value) {
        if (m_IsLightOn != value) {
            m_IsLightOn = value;

            // The background must be a CircleSeekBarDrawable. A redraw is requested only when a
            // background exists.
            if (m_Background != null) {
                ((CircleSeekBarDrawable) m_Background).setLightOn(m_IsLightOn);
                invalidate();
            }
        }
    }

    public void setLightOnEnabled(boolean value) {
        if (value != m_IsLightOnEnabled) {
            m_IsLightOnEnabled = value;
        }
    }

    public void setIndicatorAlignMode(AlignMode mode) {
        if (mode != null && m_IndicatorAlignMode != mode) {
            m_IndicatorAlignMode = mode;

            // Safe to call before init, because updateIndicatorBounds checks m_IsInitUI itself.
            updateIndicatorBounds();
        }
    }

    public void setIndicatorDrawables(List<Drawable> drawables) {
        if (drawables != null) {
            m_IndicatorDrawables.clear();

            for (Drawable d : drawables) {
                m_IndicatorDrawables.add(d);
            }

            // Before the first layout only the list is stored; initUI computes the bounds later.
            if (m_IsInitUI) {
                updateIndicatorBounds();
            }
        }
    }

    public void setIndicatorValues(List<String> values) {
        if (values != null) {
            m_IndicatorTextDrawables.clear();

            int count = values.size();
            for(int i = 0; i < count; ++i) {
                // Each label takes the class-wide size, color and typeface.
                ShadowTextDrawable d = new ShadowTextDrawable(values.get(i));
                d.setTextSize(DEFAULT_TEXT_SIZE);
                d.setColor(DEFAULT_TEXT_COLOR);
                d.setTypeface(DEFAULT_TYPEFACE);
                m_IndicatorTextDrawables.add(d);
            }

            if (m_IsInitUI) {
                updateIndicatorBounds();
            }
        }
    }

    public void setIndicatorAreaMargin(int value) {
        m_IndicatorMargin = value;
    }

    public void setIndicatorTextSize(int value) {
        m_IndicatorTextSize = value;
    }

    public void setMarginLeft(int value) {
        m_MarginLeft = value;
    }

    public void setMax(int value) {
        if (value != m_Max) {
            m_Max = value;
        }
    }

    public void setRotation(int rotation) {
        m_Rotation = rotation;

        // Before init the rotation is only stored; initUI passes it to the background.
        if (m_IsInitUI) {
            ((CircleSeekBarDrawable)m_Background).setRotation(m_Rotation);

            updateIndicatorBounds();

            invalidate();
        }
    }

    public void setSeekBarData(List<MModeData> data) {
        if(data != null) {
            m_SeekBarData = data;

            // Only entries whose isIndicator() is true become labels, in data order; the full list
            // is kept for MatchValue alignment.
            List<String> indicatorValues = new ArrayList<>();
            for(MModeData d : data) {
                if (d.isIndicator()) {
                    indicatorValues.add(d.getTitle());
                }
            }

            setIndicatorValues(indicatorValues);
        }
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        m_OnSeekBarChangeListener = listener;
    }

    public void setProgress(int progress) {
        setProgress(progress, false, false);
    }

    public void setProgress(int progress, boolean fromUser) {
        setProgress(progress, fromUser, false);
    }

    public void setProgress(int progress, boolean fromUser, boolean animate) {
        setProgress(progress, fromUser, animate, false);
    }

    /**
     * Example with max 10: 15 becomes 10, -5 becomes -1, and with light-on disabled -1 becomes 10.
     * The change check runs before clamping, and forceRefresh lets initUI re-apply an unchanged
     * value.
     */
    private void setProgress(int progress, boolean fromUser, boolean animate, boolean forceRefresh) {
        if (progress != m_Progress || forceRefresh) {

            if (progress > m_Max) {
                progress = m_Max;
            }

            if (progress < -1) {
                progress = -1;
            }

            setProgressInternal(!m_IsLightOnEnabled && progress == -1 ? m_Max : progress);

            updateThumbBoundsFromProgress();
        }
    }

    /**
     * Each call notifies the listener, and the light state follows progress: on only at -1.
     */
    private void setProgressInternal(int progress) {
        m_Progress = progress;

        setLightOn(m_Progress == -1);
        notifyProgressChanged();
    }

    private void applyTouchOffset() {
        if (m_IsInitUI) {
            switch (m_Orientation) {
                case VERTICAL: {
                    // Shifts the touch up by the stored offset, so later math sees the thumb
                    // position rather than the raw finger.
                    m_CurrentTouch.set(m_CurrentTouch.x, m_CurrentTouch.y - m_TouchOffset);
                    break;
                }
            }
        }
    }

    private void resetTouchOffset() {
        m_TouchOffset = 0;
    }

    /**
     * Example: a thumb area from 100 to 500 with max 4 gives 100 pixels per step, so progress 1
     * sits at y 400 and progress 0 at the bottom.
     */
    private float getPositionFromProgress() {
        float lineHeight = m_ThumbAreaBound.height() / m_Max;
        float position = m_ThumbAreaBound.bottom - (lineHeight * m_Progress);

        return position;
    }

    /**
     * Order matters. The flag is set first because updateIndicatorBounds and the thumb update
     * check it, and the bounds must exist before indicators and the thumb use them. The thumb and
     * background must already be set.
     */
    private void initUI() {
        if (!m_IsInitUI) {
            LOG.V("SoundVerticalSeekBar", "initUI()");

            m_IsInitUI = true;

            resetBounds();

            updateIndicatorBounds();

            ((CircleSeekBarDrawable) m_Background).setRotation(m_Rotation);

            // Forced so the current progress, -1 unless set earlier, is re-applied and the thumb
            // or light state matches the new bounds.
            setProgress(m_Progress, false, false,true);

            switch (m_Gravity) {
                case Gravity.CENTER: {
                    if (m_Orientation == VERTICAL) {
                        // The background is centered horizontally at its intrinsic width and spans
                        // the full height.
                        int left = getWidth() / 2 - m_Background.getIntrinsicWidth() / 2;
                        int right = left + m_Background.getIntrinsicWidth();
                        int top = 0;
                        int bottom = getHeight();

                        m_Background.setBounds(new Rect(left, top, right, bottom));

                        LOG.V("SoundVerticalSeekBar","initUI() - Gravity:center, background:(", left, ",", top, ",", right, ",", bottom, ")");
                    }
                    break;
                }
            }
        }
    }

    private void updateLightOnAndOff() {
        // Uses the touch y after the grab offset, and only the upper 60% of the switch area
        // counts. With a 100-pixel switch area, a down at y 60 may turn the light on, while y 61
        // turns it off and starts a drag.
        if (m_CurrentTouch.y <= (m_SwitchAreaBound.height() * 0.6f)) {
            m_IsTouchDownInSwitchArea = true;

            if (m_IsLightOnEnabled) {
                setLightOn(true);
            }
        } else {
            m_IsTouchDownInSwitchArea = false;
            setLightOn(false);
        }
    }

    private void updateIndicatorBounds() {
        if (m_IsInitUI) {

            AlignMode alignMode = m_IndicatorAlignMode;

            // Without seek bar data, MatchValue cannot look up titles, so the labels fall back to
            // even spacing.
            if(m_SeekBarData == null) {
                alignMode = AlignMode.Dispersed;
            }

            //Get Indicator layout info
            int indicatorCount = m_IndicatorTextDrawables.size();
            // Dividing by count minus one puts the first label at the bottom and the last at the
            // top; for example, 3 labels over 400 pixels sit 0, 200 and 400 above the bottom.
            float indicatorInterval = m_IndicatorAreaBound.height() / (indicatorCount - 1);

            List<String> values = new ArrayList<>();
            List<String> indicators = new ArrayList<>();

            //Check the indicator and values are matched or not. Choose the dispersed mode if values don't match indicator each other.
            if (alignMode == AlignMode.MatchValue) {
                // Any label text missing from the data titles switches the whole layout back to
                // Dispersed.
                for(MModeData d : m_SeekBarData) {
                    values.add(d.getTitle());
                }

                boolean matched = true;

                for (int i = 0; i < indicatorCount; ++i) {
                    String value = m_IndicatorTextDrawables.get(i).getText();
                    int index = values.indexOf(value);
                    if (index >= 0) {
                        indicators.add(value);
                    } else {
                        LOG.W("SoundVerticalSeekBar","updateIndicatorBounds() - Cannot match indicator and value");
                        matched = false;
                        break;
                    }
                }

                if (matched) {
                    // With MatchValue, spacing follows the data count: 5 entries over 400 pixels
                    // give 100 per step, so a label matching the third title sits 200 above the
                    // bottom.
                    indicatorInterval = m_IndicatorAreaBound.height() / (m_SeekBarData.size() - 1);
                } else {
                    alignMode = AlignMode.Dispersed;
                }
            }

            //Update indicator
            for (int i = 0; i < indicatorCount; ++i) {
                int index;
                if (alignMode == AlignMode.MatchValue) {
                    // indexOf returns the first matching title, so duplicate titles share the
                    // first position.
                    index = values.indexOf(indicators.get(i));
                } else {
                    index = i;
                }
                float centerY = m_IndicatorAreaBound.bottom - (index * indicatorInterval);
                float indicatorTextWidth = m_IndicatorTextDrawables.get(i).getIntrinsicWidth();
                float indicatorTextHeight = m_IndicatorTextDrawables.get(i).getIntrinsicHeight();

                // Labels are right-aligned to the indicator area and centered vertically on
                // centerY.
                Rect r = new Rect((int) (m_IndicatorAreaBound.right - indicatorTextWidth), (int) (centerY - (indicatorTextHeight / 2)),
                        (int) m_IndicatorAreaBound.right, (int) (centerY + (indicatorTextHeight / 2)));

                switch (m_Rotation) {
                    case 90:
                    case 270: {
                        //rotated indicators are centered half their height from the right edge
                        int offsetX = r.right - r.height() / 2 - r.centerX();
                        r.offset(offsetX, 0);
                        break;
                    }
                    default: {
                        break;
                    }
                }

                m_IndicatorTextDrawables.get(i).setBounds(r);
            }

            //drawables are default dispersed.
            indicatorCount = m_IndicatorDrawables.size();
            // Drawables ignore the align mode and are spaced by their own count.
            indicatorInterval = m_IndicatorAreaBound.height() / (indicatorCount - 1);

            for (int i = 0; i < indicatorCount; ++i) {
                float centerY = m_IndicatorAreaBound.bottom - (i * indicatorInterval);
                float indicatorWidth = m_IndicatorDrawables.get(i).getIntrinsicWidth();
                float indicatorHeight = m_IndicatorDrawables.get(i).getIntrinsicHeight();

                Rect r = new Rect((int) (m_IndicatorAreaBound.right - indicatorWidth), (int) (centerY - (indicatorHeight / 2)),
                        (int) m_IndicatorAreaBound.right, (int) (centerY + (indicatorHeight / 2)));

                switch (m_Rotation) {
                    case 90:
                    case 270: {
                        //rotated indicators are centered half their height from the right edge
                        int offsetX = r.right - r.height() / 2 - r.centerX();
                        r.offset(offsetX, 0);
                        break;
                    }
                    default: {
                        break;
                    }
                }

                m_IndicatorDrawables.get(i).setBounds(r);
            }
        }
    }

    private void updateProgressFromTouch() {
        if (m_IsInitUI) {
            // A drag that began in the switch area only sets progress to -1, and only while the
            // light is on.
            if (m_IsTouchDownInSwitchArea) {
                if (m_IsLightOn) {
                    if (m_Progress != -1) {
                        setProgressInternal(-1);
                    }
                }
            } else {
                switch (m_Orientation) {
                    case VERTICAL: {
                        float lineHeight = m_ThumbAreaBound.height() / m_Max;

                        float newTouchY = m_CurrentTouch.y;
                        if (newTouchY < m_ThumbAreaBound.top) {
                            newTouchY = m_ThumbAreaBound.top;
                        }
                        if (newTouchY > m_ThumbAreaBound.bottom) {
                            newTouchY = m_ThumbAreaBound.bottom;
                        }

                        // Rounds to the nearest step. With an area from 100 to 500 and max 4, y
                        // 430 gives floor((70 + 50) / 100) = 1, and y 451 gives 0.
                        int index = (int) Math.floor(((m_ThumbAreaBound.bottom - newTouchY) + (lineHeight / 2)) / lineHeight);
                        // setProgress clamps the value, acts only on a change, and snaps the
                        // thumb; updateThumbBoundsFromTouch then moves the thumb back under the
                        // finger.
                        setProgress(index, true);

                        break;
                    }
                }
            }
        }
    }

    private void updateThumbBoundsFromTouch() {
        if (m_IsInitUI) {
            if (!m_IsTouchDownInSwitchArea) {
                switch (m_Orientation) {
                    case VERTICAL: {

                        // During a drag the thumb follows the finger freely within the thumb area
                        // instead of snapping to steps.
                        float newTouchY = m_CurrentTouch.y;
                        if (newTouchY < m_ThumbAreaBound.top) {
                            newTouchY = m_ThumbAreaBound.top;
                        } else if (newTouchY > m_ThumbAreaBound.bottom) {
                            newTouchY = m_ThumbAreaBound.bottom;
                        }

                        int left = (int) m_ThumbAreaBound.left;
                        int top = (int) newTouchY - (m_Thumb.getIntrinsicHeight() / 2);
                        int right = left + m_Thumb.getIntrinsicWidth();
                        int bottom = top + m_Thumb.getIntrinsicHeight();

                        Rect r = new Rect(left, top, right, bottom);
                        m_Thumb.setBounds(r);

                        break;
                    }
                }

                invalidate();
            }
        }
    }

    private void updateThumbBoundsFromProgress() {
        if (m_IsInitUI) {
            // At -1 the thumb keeps its old bounds and only the light is turned on, which hides
            // the thumb in draw.
            if (m_Progress == -1) {
                setLightOn(true);
            } else {
                float position = getPositionFromProgress();
                switch (m_Orientation) {
                    case VERTICAL: {
                        int left = (int) m_ThumbAreaBound.left;
                        if (position < m_ThumbAreaBound.top) {
                            position = m_ThumbAreaBound.top;
                        } else if (position > m_ThumbAreaBound.bottom) {
                            position = m_ThumbAreaBound.bottom;
                        }

                        // Centers the thumb vertically on the step position.
                        int top = (int) (position - (m_Thumb.getIntrinsicHeight() / 2.0f));
                        int right = (int) m_ThumbAreaBound.right;
                        int bottom = top + m_Thumb.getIntrinsicHeight();

                        Rect r = new Rect(left, top, right, bottom);
                        m_Thumb.setBounds(r);

                        break;
                    }
                }

                invalidate();
            }
        }
    }

    private void updateTouchOffset() {
        if (m_IsInitUI) {
            if (m_Progress == -1) {
                // At -1 the thumb is hidden, so there is nothing to grab and the offset stays 0.
                m_TouchOffset = 0;
            } else {
                float position = getPositionFromProgress();

                switch (m_Orientation){
                    case VERTICAL: {
                        m_TouchOffset = m_CurrentTouch.y - position;
                        // Example with a thumb width of 48 and the thumb at 400: a down at 420
                        // keeps an offset of 20, while a down at 480 drops it to 0 so the thumb
                        // jumps to the finger.
                        if (Math.abs(m_TouchOffset) > m_TouchOffsetThreshold) {
                            m_TouchOffset = 0;
                        }
                        break;
                    }
                }
            }
        }
    }
}
