/*
 * A level picker built from an inflated layout: a SeekBar, minus and plus buttons, a title bar and
 * a column for scale labels. m_Level holds the current level. setLevel and the buttons keep it
 * within the min and max passed to the constructor, while SeekBar progress changes write it
 * directly. onLevelChanged moves the bar and notifies the listener; bar drags notify only when
 * tracking stops. Subclasses override updateLevel to supply the starting level and may override
 * onLevelChanged. updateLevel runs from this constructor, before a subclass's own fields are
 * assigned.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.useragree.R;

public class ScaleMeterItem extends LinearLayout {
    /**
     * Takes the runtime class's simple name, so subclasses log under their own name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    private LinearLayout m_ScaleTextColumn;
    private LinearLayout m_TitleBar;
    private ImageView m_Icon;
    private TextView m_Title;
    SeekBar m_ControlBar;
    private HtcIconButton m_MinusBtn;
    private HtcIconButton m_PlusBtn;
    private SeekBarBaseDrawable m_seekBarBaseDrawable;

    /**
     * Written by the buttons, setLevel, refreshLevel and every SeekBar progress change.
     */
    int m_Level;

    private OnLevelChangedListener mOnLevelChangedListener;
    OnButtonClickedListener mOnButtonClickedListener;

    /**
     * Also used as the SeekBar's max and passed to the background drawable.
     */
    private int LEVEL_NUMBER_MAX;

    private int LEVEL_NUMBER_MIN;

    public interface OnButtonClickedListener {
        void onButtonClicked(ScaleMeterItem item, View view);
    }

    public interface OnLevelChangedListener {
        void onLevelChanged(ScaleMeterItem item, int newLevel);
    }

    /**
     * The button listener is told about the click even when the level was already at its minimum
     * and nothing changed.
     */
    private OnClickListener m_MinusBtnOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            decreaseLevel();

            if (mOnButtonClickedListener != null) {
                mOnButtonClickedListener.onButtonClicked(ScaleMeterItem.this, v);
            }
        }
    };

    private OnClickListener m_PlusBtnOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            increaseLevel();

            if (mOnButtonClickedListener != null) {
                mOnButtonClickedListener.onButtonClicked(ScaleMeterItem.this, v);
            }
        }
    };

    public ScaleMeterItem(Context context, int maxLevel, int minLevel) {
        super(context);
        LEVEL_NUMBER_MAX = maxLevel;
        // Both bounds must be set before initialize, which uses the max for the bar and calls
        // updateLevel.
        LEVEL_NUMBER_MIN = minLevel;
        initialize();
    }


    public LinearLayout getScaleTextColumn() {
        return m_ScaleTextColumn;
    }

    public LinearLayout getTitleBar() {
        return m_TitleBar;
    }

    public int getLevel() {
        return m_Level;
    }

    /**
     * Clamps before applying: with a max of 3, setLevel(7) stores 3, moves the bar and notifies
     * the listener.
     */
    public void setLevel(int level) {
        m_Level = level;

        if (m_Level > LEVEL_NUMBER_MAX) {
            m_Level = LEVEL_NUMBER_MAX;
        } else if (m_Level < LEVEL_NUMBER_MIN) {
            m_Level = LEVEL_NUMBER_MIN;
        }

        m_ControlBar.setProgress(m_Level);
        onLevelChanged();
    }

    private void initialize() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(com.htc.camera.R.layout.widget_scale_meter, this);

        m_TitleBar = (LinearLayout) view.findViewById(com.htc.camera.R.id.title_bar);
        m_Icon = (ImageView) view.findViewById(R.id.icon);
        m_Title = (TextView) view.findViewById(R.id.title);

        m_seekBarBaseDrawable = new SeekBarBaseDrawable(getResources());
        m_seekBarBaseDrawable.setLevels(LEVEL_NUMBER_MAX);
        m_ControlBar = (SeekBar) view.findViewById(com.htc.camera.R.id.control_bar);
        if (m_ControlBar != null) {
            m_ControlBar.setMax(LEVEL_NUMBER_MAX);
            m_ControlBar.setBackground(m_seekBarBaseDrawable);
        }

        View panel = view.findViewById(com.htc.camera.R.id.panel);
        if (m_ControlBar != null && panel != null) {
            // A press on the panel is turned into MOVE and sent to the bar, then the same event,
            // still MOVE, is sent again. The bar therefore gets two MOVE events for a press and
            // later events unchanged, and the panel reports whatever the bar returns.
            panel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        event.setAction(MotionEvent.ACTION_MOVE);
                        m_ControlBar.dispatchTouchEvent(event);
                    }
                    return m_ControlBar.dispatchTouchEvent(event);
                }
            });
        }

        m_ScaleTextColumn = (LinearLayout) view.findViewById(com.htc.camera.R.id.scale_column);

        m_MinusBtn = (HtcIconButton) view.findViewById(com.htc.camera.R.id.minus_sign);
        m_PlusBtn = (HtcIconButton) view.findViewById(com.htc.camera.R.id.plus_sign);

        // Spoken descriptions for accessibility services.
        m_MinusBtn.setContentDescription(getResources().getText(com.htc.camera.R.string.talkback_button_minus));
        m_PlusBtn.setContentDescription(getResources().getText(com.htc.camera.R.string.talkback_button_plus));

        m_MinusBtn.setOnClickListener(m_MinusBtnOnClickListener);
        m_PlusBtn.setOnClickListener(m_PlusBtnOnClickListener);

        m_MinusBtn.setIconResource(com.htc.camera.R.drawable.icon_minus);
        m_PlusBtn.setIconResource(com.htc.camera.R.drawable.icon_plus);

        if (m_ControlBar != null) {
            // onProgressChanged copies progress into m_Level for every change, including
            // setProgress calls from this class. The level listener fires only when a drag stops.
            m_ControlBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    onLevelChanged();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    m_Level = progress;
                }
            });
        }

        // Buttons react to clicks but do not take focus.
        m_MinusBtn.setFocusable(false);
        m_PlusBtn.setFocusable(false);

        // Loads the starting level during construction; no listener can be set yet and
        // refreshLevel does not notify.
        refreshLevel();
    }

    /**
     * Reloads the level from updateLevel and moves the bar without calling the level listener.
     */
    public void refreshLevel() {
        m_Level = updateLevel();
        m_ControlBar.setProgress(m_Level);
    }

    /**
     * Pushes m_Level to the bar before notifying, so listeners and the bar agree.
     */
    public void onLevelChanged() {
        m_ControlBar.setProgress(m_Level);
        if (mOnLevelChangedListener != null) {
            mOnLevelChangedListener.onLevelChanged(this, m_Level);
        }
    }

    public final void setOnButtonClickedListener(OnButtonClickedListener l) {
        mOnButtonClickedListener = l;
    }

    public final void setOnLevelChangedListener(OnLevelChangedListener l) {
        mOnLevelChangedListener = l;
    }

    /**
     * At the max the level steps back and nothing is notified: with a max of 3, level 3 becomes 4
     * then 3 again, with no callback.
     */
    final void increaseLevel() {
        m_Level++;
        if (m_Level > LEVEL_NUMBER_MAX) {
            m_Level = LEVEL_NUMBER_MAX;
        } else {
            onLevelChanged();
        }
    }

    /**
     * Mirror of increaseLevel: below the min the level is restored and no callback fires.
     */
    final void decreaseLevel() {
        m_Level--;
        if (m_Level < LEVEL_NUMBER_MIN) {
            m_Level = LEVEL_NUMBER_MIN;
        } else {
            onLevelChanged();
        }
    }

    /**
     * Base level source; subclasses override it to read their stored setting.
     */
    public int updateLevel() {
        return 0;
    }
}
