/*
 * Self-timer setting item whose single child is a scale meter widget for choosing the delay. A
 * level change on the child triggers updateContent. That method reads the main or front camera's
 * self-timer interval from settings, depending on the active camera, and maps it to a summary
 * string. A button click on the child is passed up as an item-content click.
 */
package com.htc.camera.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.htc.camera.CameraSettings;
import com.htc.camera.Duration;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.widget.ScaleMeterItem;
import com.htc.camera.widget.SelfTimerScaleMeterItem;

public class SelfTimerMenuItem extends MenuItem {
    
    /**
     * Not selectable itself; it only hosts the meter view and forwards the meter's two callbacks
     * to the outer item.
     */
    private class SelfTimerScaleMeterMenuItem extends MenuItem implements ScaleMeterItem.OnButtonClickedListener, ScaleMeterItem.OnLevelChangedListener {

        public SelfTimerScaleMeterMenuItem(HTCCamera context) {
            super(context);
            setSelectable(false);
        }

        private SelfTimerScaleMeterItem m_ScaleMeterItem;
        
        @Override
        protected View getViewOverride(Context context, LayoutInflater inflater, int indentLevel, View convertView) {
            View result = null;
            // Reuses convertView only when it is already a meter widget, calling refreshLevel so
            // it shows the current setting; otherwise a new widget is made. Listeners are
            // reattached in both cases, since the same view can come back through another call.
            if (!(convertView instanceof SelfTimerScaleMeterItem)) {
                m_ScaleMeterItem = new SelfTimerScaleMeterItem((HTCCamera)getContext());
            } else {
                m_ScaleMeterItem = (SelfTimerScaleMeterItem)convertView;
                m_ScaleMeterItem.refreshLevel();
            } 
            LOG.W("SelfTimerScaleMeterMenuItem", "initialize() - getView : initialize");
            m_ScaleMeterItem.setOnButtonClickedListener(this);
            m_ScaleMeterItem.setOnLevelChangedListener(this);
            
            result = m_ScaleMeterItem;
            return result;
        }

        @Override
        public boolean isCustomView() { return true; }

        @Override
        public void onButtonClicked(ScaleMeterItem item, View button) {
            SelfTimerMenuItem.this.notifyItemContentClicked();
        }

        @Override
        public void onLevelChanged(ScaleMeterItem item, int newLevel) {
            SelfTimerMenuItem.this.updateContent();
        }
    }
    
    /**
     * Fixed one-element array, because the meter is the only child.
     */
    private final SelfTimerScaleMeterMenuItem[] m_Items;

    public SelfTimerMenuItem(HTCCamera context, int titleId) {
        super(context, titleId, 0);
        m_Items = new SelfTimerScaleMeterMenuItem[1];
        m_Items[0] = new SelfTimerScaleMeterMenuItem(context);
        setItems(m_Items);
    }
    
    @Override
    public void updateContent() {
        HTCCamera context = (HTCCamera)getContext();
        Duration time;
        int summaryId;
        if (context.cameraType.getValue().isMainCamera()) {
            time = context.getProperty(HTCCamera.PROPERTY_SETTINGS)
                    .getProperty(CameraSettings.PROPERTY_MAIN_SELF_TIMER_INTERVAL);
        } else {
            time = context.getProperty(HTCCamera.PROPERTY_SETTINGS)
                    .getProperty(CameraSettings.PROPERTY_FRONT_SELF_TIMER_INTERVAL);
        }

        // Only 10, 5 and 2 seconds have their own labels; any other value, such as 0 or 3, shows
        // the "off" summary.
        switch ((int)time.getSeconds()) {
        case 10:
            summaryId = R.string.time_10_seconds;
            break;
        case 5:
            summaryId = R.string.time_5_seconds;
            break;
        case 2:
            summaryId = R.string.time_2_seconds;
            break;
        default:
            summaryId = R.string.off_capital;
            break;
        }
        setSummary(summaryId);
    }
}
