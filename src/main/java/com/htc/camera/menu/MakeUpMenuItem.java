/*
 * Builds a face-makeup menu row whose single child is a custom scale-meter widget. A level change
 * on the widget re-runs updateContent, which reads the beautifier level for the active camera,
 * main or front, and shows it as a whole-number summary. A click on the widget's button is passed
 * on as a content click of this row.
 */
package com.htc.camera.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.widget.MakeUpScaleMeterItem;
import com.htc.camera.widget.ScaleMeterItem;

import java.util.Locale;

public class MakeUpMenuItem extends MenuItem {
    private final MakeUpScaleMeterMenuItem[] m_Items;

    private class MakeUpScaleMeterMenuItem extends MenuItem implements ScaleMeterItem.OnButtonClickedListener, ScaleMeterItem.OnLevelChangedListener {
        private MakeUpScaleMeterItem m_ScaleMeterItem;

        public MakeUpScaleMeterMenuItem(HTCCamera context) {
            super(context);
            setSelectable(false);
        }

        @Override
        protected View getViewOverride(Context context, LayoutInflater inflater, int type, View convertView) {
            // A recycled view of another class cannot be reused, so a fresh widget is made, while
            // a recycled meter only has its level refreshed; listeners are reattached in both
            // cases because a recycled widget may have served another item.
            if (!(convertView instanceof MakeUpScaleMeterItem)) {
                this.m_ScaleMeterItem = new MakeUpScaleMeterItem((HTCCamera) getContext());
            } else {
                this.m_ScaleMeterItem = (MakeUpScaleMeterItem) convertView;
                this.m_ScaleMeterItem.refreshLevel();
            }
            LOG.W("MakeUpScaleMeterMenuItem", "initialize() - getView : initialize");
            this.m_ScaleMeterItem.setOnButtonClickedListener(this);
            this.m_ScaleMeterItem.setOnLevelChangedListener(this);
            return this.m_ScaleMeterItem;
        }

        @Override
        public boolean isCustomView() {
            return true;
        }

        @Override
        public void onButtonClicked(ScaleMeterItem item, View view) {
            MakeUpMenuItem.this.notifyItemContentClicked();
        }

        @Override
        public void onLevelChanged(ScaleMeterItem item, int level) {
            MakeUpMenuItem.this.updateContent();
        }
    }

    public MakeUpMenuItem(HTCCamera context, int titleRes) {
        super(context, titleRes, 0);
        this.m_Items = new MakeUpScaleMeterMenuItem[1];
        this.m_Items[0] = new MakeUpScaleMeterMenuItem(context);
        setItems(this.m_Items);
    }

    @Override
    public void updateContent() {
        HTCCamera context = (HTCCamera) getContext();
        float value = context.cameraType.getValue().isMainCamera() ? context.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_MAIN_FACE_BEAUTIFIER_LEVEL).floatValue() : context.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_FRONT_FACE_BEAUTIFIER_LEVEL).floatValue();
        // Locale.US keeps the digits ASCII whatever the device locale, and mapToLevel turns the
        // stored float into the integer level that is shown.
        setSummary(String.format(Locale.US, "%d", Integer.valueOf(MakeUpScaleMeterItem.mapToLevel(value))));
    }
}
