/*
 * Base component for two seek bars, indexed 0 and 1, each with a panel, bar, plus and minus
 * buttons, background and a touch receiver. Per-bar state (visibility, max, progress, short flag,
 * thumb) lives in arrays that setters change at any time. updateUI pushes that state onto the
 * views once they exist. Views are found lazily by initializeUI, which showControls calls before
 * updateUI and showing the layout. hideControls copies bar progress back into the state first.
 * Subclasses receive progress through onSeekBarProgressChanged from the bar listener, preview size
 * changes and setSeekBarProgress.
 */
package com.htc.camera.component;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.imaging.Size;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.splitcapture.ISplitPhotoController;
import com.htc.lib1.useragree.R;

import java.util.ArrayList;

public abstract class SeekBarUI extends CameraComponent 
{

    protected RelativeLayout m_SeekBarControlPanel0;
    protected RelativeLayout m_SeekBarControlPanel1;
    protected SeekBar m_ControlBar0;
    protected SeekBar m_ControlBar1;    
    protected View m_IncreaseButton0;
    protected View m_IncreaseButton1;
    protected View m_DecreaseButton0;
    protected View m_DecreaseButton1;
    protected View m_Background0;
    protected View m_Background1;
    private ISplitPhotoController m_SplitPhotoController;

    
    /**
     * Per-bar state indexed like m_SeekBarList; it outlives the views, so settings made before
     * initializeUI apply at the next updateUI.
     */
    private int[] m_SeekBarVisibility   = new int[] {View.INVISIBLE, View.INVISIBLE};
    private int[] m_SeekBarMax          = new int[] {100, 100};
    private int[] m_CurrentProgress     = new int[] {0, 0};
    /**
     * When true, the bar keeps the resource height even if updateControlBar is asked for short
     * mode.
     */
    private boolean[] m_IsShoterBar     = new boolean[] {false, false};
    /**
     * Thumb per bar; initializeOverride fills both slots with the default drawable.
     */
    private Drawable[] m_SeekBarTumbDrawable = new Drawable[2];
      
    /**
     * Insertion order in initializeUI defines the index, bar 0 first, that every per-bar array and
     * callback uses.
     */
    ArrayList<SeekBar> m_SeekBarList = new ArrayList<SeekBar>();
    /**
     * Full-area touch targets whose events are forwarded to the bar at the same index.
     */
    private ArrayList<View> m_ReceiverList = new ArrayList<View>();
    
    
    protected SeekBarUI(String id, boolean needFullScreen, HTCCamera cameraActivity)
    {
        super(id, needFullScreen, cameraActivity);
        
        // The layout is inflated elsewhere, so views are only looked up in initializeUI.
        disableAutoInflateView();
        setBaseLayoutId(2131689676);
        }
    
    @Override
    protected void initializeOverride() 
    {
        super.initializeOverride();
        
        HTCCamera cameraActivity = getCameraActivity();
        
        m_SplitPhotoController = getUIComponent(ISplitPhotoController.class);
        // A missing controller is only logged; initialization continues.
        if (null == m_SplitPhotoController)
            LOG.W(TAG, "initializeOverride() - No ISplitPhotoController interface");
        
        // Passing null installs the default thumb resource in every slot.
        for (int i = 0; i < m_SeekBarVisibility.length; i++)
            setSeekBarThumbDrawable(i, null);
        }
    
    protected void initializeUI() 
    {
        // Makes repeated calls a no-op once both bars are found, so the lists are not appended
        // twice and listeners are not re-registered.
        if (m_ControlBar0 != null && m_ControlBar1 != null)
            return;
        View baseLayout = getBaseLayout();
        m_SeekBarControlPanel0 = (RelativeLayout) baseLayout.findViewById(R.id.R_id_seek_control_panel0);
        m_SeekBarControlPanel1 = (RelativeLayout) baseLayout.findViewById(R.id.R_id_seek_control_panel1);
        m_ControlBar0 = (SeekBar) m_SeekBarControlPanel0.findViewById(R.id.R_id_seek_control_bar0);
        m_ControlBar1 = (SeekBar) m_SeekBarControlPanel1.findViewById(R.id.R_id_seek_control_bar1);
        m_IncreaseButton0 = m_SeekBarControlPanel0.findViewById(R.id.R_id_seek_control_btn_plus0);
        m_IncreaseButton1 = m_SeekBarControlPanel1.findViewById(R.id.R_id_seek_control_btn_plus1);
        m_DecreaseButton0 = m_SeekBarControlPanel0.findViewById(R.id.R_id_seek_control_btn_min0);
        m_DecreaseButton1 = m_SeekBarControlPanel1.findViewById(R.id.R_id_seek_control_btn_min1);
        m_Background0 = m_SeekBarControlPanel0.findViewById(R.id.R_id_seek_control_panel0_bg);
        m_Background1 = m_SeekBarControlPanel1.findViewById(R.id.R_id_seek_control_panel1_bg);
        m_SeekBarList.add(m_ControlBar0);
        m_SeekBarList.add(m_ControlBar1);
        View mainReceiver = baseLayout.findViewById(R.id.R_id_seek_control_receiver0);
        View secondReceiver = baseLayout.findViewById(R.id.R_id_seek_control_receiver1);
        m_ReceiverList.add(mainReceiver);
        m_ReceiverList.add(secondReceiver);

        // A new preview size re-reports both bars' current progress to the subclass; a null size
        // is ignored.
        getCameraActivity().previewSize.addChangedCallback(new PropertyChangedListener<Size>() {
                    @Override
                    public void onPropertyChanged(Property<Size> property, PropertyChangedEventArgs<Size> e) {
                        if(e.newValue != null){
                            onSeekBarProgressChanged(0,m_ControlBar0.getProgress());
                            onSeekBarProgressChanged(1,m_ControlBar1.getProgress());
                            }
                        }
            }
        );
        for (int i =0;i<m_SeekBarList.size();i++ ){
            SeekBar seekBar = m_SeekBarList.get(i);
            if (seekBar != null) {
                final int index = i;
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser) {
                        // Fires for user drags and programmatic setProgress alike; fromUser is not
                        // checked.
                        onSeekBarProgressChanged(index, progress);
                        }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                }
            }
        for(int j=0;j<m_ReceiverList.size();j++){
            View view = m_ReceiverList.get(j);
            if(view != null){
                final int index = j;
                view.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // shift the touch so it lands on the bar centered inside its parent
                        View parent = (View)m_SeekBarList.get(index).getParent();
                        // Extra height of the parent over the bar. Example: parent 400, bar 100
                        // gives h = 300, so the event moves up 150.
                        int h = parent.getHeight() - m_SeekBarList.get(index).getHeight();
                        event.offsetLocation(0, -h/2);
                        // The bar's own handling decides whether the touch is consumed.
                        return m_SeekBarList.get(index).dispatchTouchEvent(event);
                        }
                    
                    });
                }
            }
        // Runs later, once views are attached. With no fake rotation it exits one with identical
        // source and target; otherwise it enters the fake rotation.
        invokeAsync(new Runnable() {
            @Override
            public void run() {
                UIRotation uiRotation = getFakeUIRotation();
                if (uiRotation == null)  {
                    uiRotation = getUIRotation();
                    onExitingFakeUIRotation(uiRotation, uiRotation);
                    }
                else {
                    onEnteringFakeUIRotation(uiRotation, uiRotation);
                    }
                }
            });    
        // Margins are set before updateUI so that its updateControlBar requestLayout calls pick
        // them up.
        updateUIParams();
        updateUI();
        }
    
    private void updateUIParams(){
        Resources r = getResources();
        // Intrinsic width of a drawable resource, used as the reference width for all horizontal
        // margins below.
        int seekBarWidth = r.getDrawable(2130837665).getIntrinsicWidth();
        int margin_m = getCameraActivity().getResources().getDimensionPixelSize(R.dimen.margin_m);
        int margin_s = getCameraActivity().getResources().getDimensionPixelSize(R.dimen.margin_s);
        int margin_xs = getCameraActivity().getResources().getDimensionPixelSize(R.dimen.margin_xs);
        int marginTop =0;

        if (m_SeekBarControlPanel0 != null) {
            // Centers the panel vertically: a screen height of 1920 and a panel height of 1200
            // give a top margin of 360.
            marginTop = (DisplayDevice.SCREEN_HEIGHT - m_SeekBarControlPanel0.getLayoutParams().height)/2;
            ((MarginLayoutParams)m_SeekBarControlPanel0.getLayoutParams()).topMargin = marginTop;
            
            if (m_ControlBar0 != null){
                // Negative side padding widens the track past the view edges. Left margin example:
                // width 60, margin_m 16 gives 60 - (30 - 16) + 4 = 50.
                m_ControlBar0.setPadding(-margin_s, 0, -margin_s, 0);
                ((MarginLayoutParams)m_ControlBar0.getLayoutParams()).leftMargin = seekBarWidth - (seekBarWidth/2 - margin_m) + 4;
                }
            if(m_Background0 != null){
                MarginLayoutParams layoutParams0 = (MarginLayoutParams) m_Background0.getLayoutParams();
                // Background starts a full reference width plus margin_m from the left, to the
                // right of the bar's start.
                layoutParams0.leftMargin = seekBarWidth + margin_m;           
                layoutParams0.topMargin = margin_xs + 5;
                }
            }
        if (m_SeekBarControlPanel1 != null) {
            marginTop = (DisplayDevice.SCREEN_HEIGHT - m_SeekBarControlPanel1.getLayoutParams().height)/2;
            ((MarginLayoutParams)m_SeekBarControlPanel1.getLayoutParams()).topMargin = marginTop;
            
            if (m_ControlBar1 != null){
                m_ControlBar1.setPadding(-margin_s, 0, -margin_s, 0);
                ((MarginLayoutParams)m_ControlBar1.getLayoutParams()).leftMargin = seekBarWidth - (seekBarWidth/2 - margin_m) + 4;
                }
            
            if(m_Background1 != null){
                MarginLayoutParams layoutParams1 = (MarginLayoutParams) m_Background1.getLayoutParams();
                layoutParams1.leftMargin = seekBarWidth + margin_m;           
                layoutParams1.topMargin = margin_xs + 5;
                }
            }
        }

    private void updateControlBar() {
        updateControlBar(false);
        }
    
    /**
     * Short mode stretches a bar's panel to the full screen height unless that bar is flagged
     * short; otherwise the panel uses the resource height. Each background is always 10 shorter
     * than its panel.
     */
    private void updateControlBar(boolean isShortMode) {    
        if (m_SeekBarControlPanel0 != null) {
            ViewGroup.LayoutParams param = m_SeekBarControlPanel0.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_Background0.getLayoutParams();
            int bg_margin_top = getCameraActivity().getResources().getDimensionPixelSize(R.dimen.margin_xs);
            int marginTop = (DisplayDevice.SCREEN_HEIGHT - m_SeekBarControlPanel0.getLayoutParams().height)/2;
            if(isShortMode && !m_IsShoterBar[0]){
                param.height = DisplayDevice.SCREEN_HEIGHT;
                layoutParams.height = param.height - 10;
                }
            else {
                param.height = getCameraActivity().getResources().getDimensionPixelSize(2131231256);
                layoutParams.height = param.height - 10;
                }
            
            // New heights take effect only after a layout pass, so both views are invalidated.
            m_Background0.requestLayout();
            m_SeekBarControlPanel0.requestLayout();
            }
        
        if (m_SeekBarControlPanel1 != null) {
            ViewGroup.LayoutParams param = m_SeekBarControlPanel1.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_Background1.getLayoutParams();
            int bg_margin_top = getCameraActivity().getResources().getDimensionPixelSize(R.dimen.margin_xs);
            int marginTop = (DisplayDevice.SCREEN_HEIGHT - m_SeekBarControlPanel1.getLayoutParams().height)/2;
            if( isShortMode && !m_IsShoterBar[1]){
                param.height = DisplayDevice.SCREEN_HEIGHT;
                layoutParams.height = param.height - 10;
                }
            else {
                param.height = getCameraActivity().getResources().getDimensionPixelSize(2131231256);
                layoutParams.height = param.height - 10;
                }
            
            m_Background1.requestLayout();
            m_SeekBarControlPanel1.requestLayout();
            }
        }
    
    /**
     * Order matters: views must exist before state is pushed to them, and state must be applied
     * before the layout is shown.
     */
    protected void showControls()
    {
        initializeUI();
        updateUI();
        showUI(getBaseLayout(), true, true);
        }
    
    private void updateUI() 
    {
        if (m_SeekBarControlPanel0 != null) {
            m_SeekBarControlPanel0.setVisibility(this.m_SeekBarVisibility[0]);
            m_SeekBarControlPanel1.setVisibility(this.m_SeekBarVisibility[1]);
            for (int i = 0; i < m_SeekBarList.size(); i++) {
                SeekBar  ctrlBar = m_SeekBarList.get(i);
                if(ctrlBar != null){
                    // A transparent progress drawable leaves only the thumb visible.
                    ctrlBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ctrlBar.setThumb(m_SeekBarTumbDrawable[i]);
                    ctrlBar.setThumbOffset(getCameraActivity().getResources().getDimensionPixelSize(2131231262));
                    // Max is set before progress because SeekBar clamps progress to the current
                    // max.
                    ctrlBar.setMax(m_SeekBarMax[i]);
                    ctrlBar.setProgress(m_CurrentProgress[i]);
                    }
                }
            // Always restores non-short heights.
            updateControlBar();
            }
        }

    /**
     * Indices of 2 or more are ignored; the new value shows only at the next updateUI.
     */
    protected void setSeekBarVisibility(int seekBarIndex, int visibility) {
        if (seekBarIndex < this.m_SeekBarVisibility.length) {
            this.m_SeekBarVisibility[seekBarIndex] = visibility;
            }
        }

    /**
     * Unlike the other setters, this relayouts immediately.
     */
    protected void setIsShortSeekBar(int seekBarIndex, boolean isShort) {
        if (seekBarIndex < this.m_IsShoterBar.length) {
            this.m_IsShoterBar[seekBarIndex] = isShort;
            updateControlBar();
            }
        }
    
    protected int getSeekBarMax(int seekBarIndex) {
        // Returns -1 for an index past the last bar.
        return seekBarIndex >= this.m_SeekBarMax.length ? -1 : this.m_SeekBarMax[seekBarIndex];
        }
    
    protected void setSeekBarProgress(int seekBarIndex, int progress) {
        if (seekBarIndex < this.m_CurrentProgress.length) {
            // Negative progress is ignored and leaves the stored value unchanged.
            if (0 > progress) {
                return;
                }
            // Stored value first, so a later updateUI restores it even if no view exists yet.
            this.m_CurrentProgress[seekBarIndex] = progress;
            // Notifies the subclass and keeps an existing bar view in step with the stored value.
            onSeekBarProgressChanged(seekBarIndex, progress);
            if (seekBarIndex < m_SeekBarList.size() && m_SeekBarList.get(seekBarIndex) != null) {
                // If the value differs, the bar's listener reports it to the subclass a second
                // time.
                m_SeekBarList.get(seekBarIndex).setProgress(progress);
                }
            }
        }
    
    /**
     * Captures user changes so a later updateUI after hiding restores the same positions.
     */
    private void saveCurrentSeekBarProgress(){
        for(int i=0;i < m_SeekBarList.size(); i++){
            SeekBar ctrlBar = m_SeekBarList.get(i);
            if(ctrlBar != null){
                m_CurrentProgress[i] = ctrlBar.getProgress();
                }
            }
        }
    
    protected int getSeekBarProgress(int seekBarIndex) {
        return this.m_CurrentProgress[seekBarIndex];
        }
    
    /**
     * Null selects the default thumb resource; indices of 2 or more are ignored.
     */
    protected void setSeekBarThumbDrawable(int seekBarIndex, Drawable drawable) {
        if (seekBarIndex < this.m_SeekBarVisibility.length) {
            if (drawable == null){
                Resources r = getCameraActivity().getResources();
                this.m_SeekBarTumbDrawable[seekBarIndex] = r.getDrawable(2130837747);
            }else
                this.m_SeekBarTumbDrawable[seekBarIndex] = drawable;
            }
        }
    
    
    protected void hideControls()
    {
        // Progress is saved before hiding so the next showControls restores it.
        saveCurrentSeekBarProgress();
        showUI(getBaseLayout(), false, false);
        }
    
    /**
     * Receives the bar index (0 or 1) and its progress. The base class calls it from the bar
     * listener, from preview size changes and from setSeekBarProgress.
     */
    protected abstract void onSeekBarProgressChanged(int seekbarIndex,int progress);

    @Override
    protected void onEnteringFakeUIRotation(UIRotation uiRotationSource, UIRotation uiRotationTarget)
    {
        
        // Only the plus and minus buttons rotate; on entering, the target passed is 0 rather than
        // uiRotationTarget.
        rotateView(m_IncreaseButton0,uiRotationSource,0);
        rotateView(m_DecreaseButton0,uiRotationSource,0);
        rotateView(m_IncreaseButton1,uiRotationSource,0);
        rotateView(m_DecreaseButton1,uiRotationSource,0);
        }
    
    @Override
    protected void onExitingFakeUIRotation(UIRotation uiRotationSource, UIRotation uiRotationTarget)
    {
        // Exiting rotates the buttons from the source to the target rotation.
        rotateView(m_IncreaseButton0,uiRotationSource,uiRotationTarget);
        rotateView(m_DecreaseButton0,uiRotationSource,uiRotationTarget);
        rotateView(m_IncreaseButton1,uiRotationSource,uiRotationTarget);
        rotateView(m_DecreaseButton1,uiRotationSource,uiRotationTarget);
        }
    
    @Override
    protected void onUIRotationChanged(UIRotation uiRotationOld, UIRotation uiRotationNew)
    {
        // Real rotation changes turn the buttons straight to the new rotation.
        rotateView(m_IncreaseButton0,uiRotationNew);
        rotateView(m_DecreaseButton0,uiRotationNew);
        rotateView(m_IncreaseButton1,uiRotationNew);
        rotateView(m_DecreaseButton1,uiRotationNew);
        }
    
    }
