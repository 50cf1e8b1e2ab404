/*
 * Shows one image adjustment (brightness, contrast, saturation or sharpness, chosen by the int
 * passed to initialize) as a nine-position seek bar with minus and plus buttons. Each position
 * from 0 to 8 maps to a float from -1 to 1, with position 4 as zero, and mapToLevel and
 * mapFromLevel convert between the two. The constructor only computes spacing, so initialize must
 * run before the item is used: it inflates or reuses the layout, reads the stored value into
 * m_Level and wires up the bar and the buttons. Drags and button presses both lead to
 * onLevelChanged, which stores the value, applies it through the image settings controller and
 * notifies the level listener.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.htc.camera.CameraSettings;
import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.IImageSettingsController;
import com.htc.camera.ImageSettings;
import com.htc.camera.LOG;
import com.htc.camera.Util;
import com.htc.camera.property.Property;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.useragree.R;

public class ImagePropertyItem extends android.widget.LinearLayout {

    SeekBar m_ControlBar;
    private TextView m_Title;
    /**
     * Current slider position from 0 to 8, kept in range by the bar's max and by increaseLevel and
     * decreaseLevel; the seek bar listener overwrites it on every progress change.
     */
    int m_Level = 0;

    private final int m_degree_background_length;
    private final int m_mid_indicator_width;
    private final int m_distance_between_mid_and_mid_indicator;

    private Context m_Context;
    private HtcIconButton m_MinusBtn;
    private HtcIconButton m_PlusBtn;
    private Property<Float> mValueProperty;

    public ImagePropertyItem(Context context) {
        super(context);
        m_Context = context;
        Resources r = m_Context.getResources();
        m_degree_background_length = r.getDimensionPixelSize(com.htc.camera.R.dimen.moment_setting_lock_view_h)
                - r.getDimensionPixelSize(R.dimen.margin_m_2);
        m_mid_indicator_width = 0;
        // The computed length is split into the eight steps between the nine levels, giving the
        // pixel distance between neighbouring levels; a 400 px length gives 50 px per step.
        m_distance_between_mid_and_mid_indicator = m_degree_background_length / 8;
    }

    /**
     * Selects the adjustment: -1 is brightness, 0 contrast, 1 saturation and 2 sharpness;
     * initialize and onLevelChanged log any other value.
     */
    private int m_TypeValue;
    private SeekBarBaseDrawable m_seekBarBaseDrawable;
    private IImageSettingsController mImageSettingsController;

    public void initialize(int defaultLevel, CameraThread thread) {
        m_TypeValue = defaultLevel;
        mImageSettingsController = ((HTCCamera) m_Context).getComponentManager().getComponent(
                IImageSettingsController.class);
        
        android.widget.LinearLayout viewGroup = null;
        
        // Inflating only when there are no children lets initialize run again without adding a
        // second copy of the layout; otherwise the first child is used as the already inflated
        // root.
        if(this.getChildCount() == 0) {
            viewGroup = (android.widget.LinearLayout) LayoutInflater.from(m_Context).inflate(
                    com.htc.camera.R.layout.moment_image_property_item, this);
        } else {
            viewGroup = (android.widget.LinearLayout) this.getChildAt(0);
        }

        m_seekBarBaseDrawable = new SeekBarBaseDrawable(getResources());
        m_seekBarBaseDrawable.setLevels(8);
        
        m_ControlBar = (SeekBar) viewGroup.findViewById(com.htc.camera.R.id.image_property_control_bar);
        if (m_ControlBar != null) {
            // A max of 8 gives the nine positions 0 to 8 that mapToLevel and mapFromLevel work
            // with.
            m_ControlBar.setMax(8);
           m_ControlBar.setBackground(m_seekBarBaseDrawable);
        }
        final View thumb = viewGroup.findViewById(com.htc.camera.R.id.alignment_btn);
        if (m_ControlBar != null && thumb != null) {
            // Forward touches on the thumb to the seek bar, turning a press into a move
            thumb.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // After the action is rewritten, the return below dispatches the same event
                    // again, so a press reaches the bar as two moves while later moves and the up
                    // arrive once.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        event.setAction(MotionEvent.ACTION_MOVE);
                        m_ControlBar.dispatchTouchEvent(event);
                    }
                    
                    return m_ControlBar.dispatchTouchEvent(event);
                }
    
            });
        }

        m_Title = (TextView) viewGroup.findViewById(R.id.title);
        CameraSettings settings = ((HTCCamera)m_Context).getProperty(HTCCamera.PROPERTY_SETTINGS);
        switch (m_TypeValue) {
        case -1:
            m_Title.setText(Util.toUpperCaseFromResource(m_Context, com.htc.camera.R.string.brightness_level_tile));
            // Brightness has no Property field, so a null here makes updateLevel and
            // setBrightnessValue read and write it by key in the camera settings instead.
            mValueProperty = null;
            break;
        case 0:
            m_Title.setText(Util.toUpperCaseFromResource(m_Context, com.htc.camera.R.string.setting_contrast));
            mValueProperty = settings.contrast;
            break;
        case 1:
            m_Title.setText(Util.toUpperCaseFromResource(m_Context, com.htc.camera.R.string.setting_saturation));
            mValueProperty = settings.saturation;
            break;
        case 2:
            m_Title.setText(Util.toUpperCaseFromResource(m_Context, com.htc.camera.R.string.setting_sharpness));
            mValueProperty = settings.sharpness;
            break;
        default:
            LOG.E("ImagePropertyItem", "initialize - Unknown value!!");
            // An unknown type returns here, before the buttons, the initial level and the
            // listeners are set up.
            return;
        }
        
        
        m_MinusBtn = (HtcIconButton) viewGroup.findViewById(com.htc.camera.R.id.minus_btn);
        m_PlusBtn = (HtcIconButton) viewGroup.findViewById(com.htc.camera.R.id.plus_btn);
        
        m_MinusBtn.setContentDescription(getResources().getText(com.htc.camera.R.string.talkback_button_minus));
        m_PlusBtn.setContentDescription(getResources().getText(com.htc.camera.R.string.talkback_button_plus));
        m_MinusBtn.setIconResource(com.htc.camera.R.drawable.btn_minus);
        m_PlusBtn.setIconResource(com.htc.camera.R.drawable.btn_plus);
        m_MinusBtn.setFocusable(false);
        m_PlusBtn.setFocusable(false);        

        // Init.
        m_Level = updateLevel();
        setDegree(m_Level);
        initLevelPosition(viewGroup);

        m_MinusBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                decreaseLevel();
                if(mOnButtonClickedListener != null) {
                    mOnButtonClickedListener.onButtonClicked(ImagePropertyItem.this, v);
                }
            }
        });

        m_PlusBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                increaseLevel();
                if(mOnButtonClickedListener != null) {
                    mOnButtonClickedListener.onButtonClicked(ImagePropertyItem.this, v);
                }
            }
        });

        if (m_ControlBar != null) {
            m_ControlBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {

                    // Values are applied only when a drag ends; onProgressChanged below just
                    // tracks the position, so positions passed during the drag never reach the
                    // camera.
                    onLevelChanged();
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar arg0,
                        int progress, boolean fromUser) {
                    m_Level = progress;
                }
            });
        }
    }

    /**
     * Pushes m_Level to the setting chosen by m_TypeValue, then calls setDegree so the bar follows
     * a button press, and finally reports the new position to the level listener.
     */
    public void onLevelChanged() {
        switch (m_TypeValue) {
        case -1:
            setBrightnessValue();
            break;
        case 0:
            setContrastValue();
            break;
        case 1:
            setSaturationValue();
            break;
        case 2:
            setSharpnessValue();
            break;
        default:
            LOG.E("ImagePropertyItem", "onLevelChanged - Unknown TypeValue!!");
            break;
        }
        
        setDegree(m_Level);
        if(mOnLevelChangedListener != null) {
            mOnLevelChangedListener.onLevelChanged(this, m_Level);
        }
    }
    
    /**
     * Brightness is written by key into the camera settings; then a fresh ImageSettings built from
     * the camera gets only its brightness replaced and is applied. When no controller was found,
     * only the stored setting changes.
     */
    private void setBrightnessValue() {
        float value = mapFromLevel(m_Level);
        ((HTCCamera)m_Context).getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(
                CameraSettings.PROPERTY_BRIGHTNESS, value);
        ImageSettings imageSettings = new ImageSettings((HTCCamera) m_Context);
        imageSettings.brightness = value;
        if (mImageSettingsController != null) {
            mImageSettingsController.applyImageSettings(imageSettings, true);
        }
    }
    
    /**
     * Follows the same steps as brightness but writes through the contrast Property picked in
     * initialize; the saturation and sharpness setters differ only in the field they set.
     */
    private void setContrastValue() {
        float value = mapFromLevel(m_Level);
        mValueProperty.setValue(value);
        ImageSettings imageSettings = new ImageSettings((HTCCamera) m_Context);
        imageSettings.contrast = value;
        if (mImageSettingsController != null) {
            mImageSettingsController.applyImageSettings(imageSettings, true);
        }
    }
    
    private void setSaturationValue() {
        float value = mapFromLevel(m_Level);
        mValueProperty.setValue(value);
        ImageSettings imageSettings = new ImageSettings((HTCCamera) m_Context);
        imageSettings.saturation = value;
        if (mImageSettingsController != null) {
            mImageSettingsController.applyImageSettings(imageSettings, true);
        }
    }
    
    private void setSharpnessValue() {
        float value = mapFromLevel(m_Level);
        mValueProperty.setValue(value);

        ImageSettings imageSettings = new ImageSettings((HTCCamera) m_Context);
        imageSettings.sharpness = value;
        if (mImageSettingsController != null) {
            mImageSettingsController.applyImageSettings(imageSettings, true);
        }
    }
    

    /**
     * Called on every minus or plus click, including clicks at the limits where the level does not
     * change.
     */
    OnButtonClickedListener mOnButtonClickedListener;
    private OnLevelChangedListener mOnLevelChangedListener;

    public final void setOnButtonClickedListener(OnButtonClickedListener listener) {
        mOnButtonClickedListener = listener;
    }
    public final void setOnLevelChangedListener(OnLevelChangedListener listener) {
        mOnLevelChangedListener = listener;
    }

    /**
     * At the top the level first goes to 9, is pulled back to 8 and skips onLevelChanged, so
     * nothing is reapplied or reported to the level listener.
     */
    final void increaseLevel() {
        m_Level++;
        if (m_Level > 8) {
            m_Level = 8;
        } else {
            onLevelChanged();
        }
    }

    /**
     * From 0 the level drops to -1, is reset to 0, and no change is reported.
     */
    final void decreaseLevel() {
        m_Level--;
        if (m_Level < 0) {
            m_Level = 0;
        } else {
            onLevelChanged();
        }
    }

    /**
     * Clamps to the range -1 to 1 and rounds to the nearest quarter: negative values map onto 0 to
     * 4 and the rest onto 4 to 8. For example, 0.3 gives 0.3*4+0.5 = 1.7, truncated to 1, plus 4,
     * so level 5.
     */
    private int mapToLevel(float x) {
        if (x < -1) {
            x = -1;
        } else if (x > 1) {
            x = 1;
        }

        // The two branches meet at level 4: -0.01 gives 0.99*4+0.5 = 4.46, truncated to 4, the
        // same level that 0 gets in the second branch.
        if (x < 0.0f) {
            return (int) ((x + 1.f) * 4 + 0.5f) + 0;
        } else {
            return (int) (x * 4 + 0.5f) + 4;
        }
    }

    /**
     * Reverses mapToLevel at a quarter per step: level 2 gives 2/4-1 = -0.5, level 6 gives (6-4)/4
     * = 0.5, and levels 0 and 8 give -1 and 1.
     */
    private float mapFromLevel(int level) {
        if (level < 4) {
            return (float) (level) / 4 - 1;
        } else {
            return (float) (level - 4) / 4;
        }
    }

    /**
     * Converts the stored float for this item, read from its Property or by the brightness key,
     * into a bar position; it does not change m_Level itself.
     */
    public int updateLevel() {
        float value;
        if(mValueProperty != null) {
            value = mValueProperty.getValue();
        } else {
            value = ((HTCCamera)m_Context).getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(
                    CameraSettings.PROPERTY_BRIGHTNESS);
        }
        
        return mapToLevel(value);
    }

    /**
     * Once the listener is attached, moving the bar fires onProgressChanged, which copies the
     * degree into m_Level.
     */
    public void setDegree(int degree) {
        m_ControlBar.setProgress(degree);
    }

    /**
     * Places the end labels at levels 2 and 6 using the per-level spacing: the left label's edge
     * sits two steps in, and the right label is centred on six steps by subtracting half its
     * measured width.
     */
    private void initLevelPosition(android.widget.LinearLayout viewGroup) {
        TextView leftTextView = (TextView) viewGroup.findViewById(com.htc.camera.R.id.image_property_left_text);
        TextView midTextView = (TextView) viewGroup.findViewById(com.htc.camera.R.id.image_property_mid_text);
        TextView rightTextView = (TextView) viewGroup.findViewById(com.htc.camera.R.id.image_property_right_text);
        
        // Measuring with unspecified sizes gives the natural text width before layout has run,
        // which the right label's offset needs.
        leftTextView.measure(0, 0);
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftTextView.getLayoutParams();
        leftParams.leftMargin = m_distance_between_mid_and_mid_indicator * 2;

        rightTextView.measure(0, 0);
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightTextView.getLayoutParams();
        rightParams.leftMargin = m_distance_between_mid_and_mid_indicator * 6 - rightTextView.getMeasuredWidth() / 2;
    }
    
    public interface OnButtonClickedListener {
        void onButtonClicked(ImagePropertyItem item, View v);
    }
    
    /**
     * sliderValue is the bar level from 0 to 8, not the mapped float.
     */
    public interface OnLevelChangedListener {
        void onLevelChanged(ImagePropertyItem item, int sliderValue);
    }

}
