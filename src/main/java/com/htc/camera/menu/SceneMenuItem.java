/*
 * Shows an effect scene as a radio row with an optional expand button for its sub-items.
 * getViewOverride takes the base row view, then sets the left radio button, text, divider, enabled
 * state and expand button. A touch on the expand button sets a flag that the next onClicked reads
 * to toggle expansion. Clicking also switches the effect manager to this item's scene, in the
 * video or photo scene slot depending on the scene's type.
 */
package com.htc.camera.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.VideoSceneMarker;
import com.htc.lib1.cc.widget.HtcListItem;

/**
 * Scene item type. It shows a radio button for selecting the scene and an expand button
 * for showing its sub-items.
 */
public class SceneMenuItem extends MenuItem {
    protected HTCCamera m_CameraActivity;
    public EffectBase scene;
    
    /**
     * Passes a null context; m_CameraActivity must be set before a click with a non-null scene,
     * because onClicked dereferences it.
     */
    protected SceneMenuItem() {
        super(null);
    }
    
    
    @Override
    protected View getViewOverride(Context context, LayoutInflater inflater, int indentLevel, View convertView) {
        View ret = super.getViewOverride(context, inflater, indentLevel, convertView);
        
        ItemViewInfo tag = (ItemViewInfo)ret.getTag();
        if (tag.leftRadioButton != null) {
        	 tag.leftRadioButton.setVisibility(View.VISIBLE);
        	 tag.leftRadioButton.setChecked(isChecked());
        	 
        }

        setText(tag.textViews, getTitle(), getSummary());
        
        // Set divider visibility
        if (indentLevel != 2) {
            if (hasVisibleItems()) {
                ((HtcListItem)ret.findViewById(2131689615)).setVerticalDividerEnabled(true);
            } else {
                ((HtcListItem)ret.findViewById(2131689615)).setVerticalDividerEnabled(false);
            }
        }
      
        setEnabled(ret, isEnabled());
        if (tag.expandButton != null) {
            tag.expandButton.setVisibility(hasVisibleItems() ? View.VISIBLE : View.GONE);
            tag.expandButton.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the touch continue to the list, so the following click
                    // reaches onClicked with this flag set.
                    m_IsExpandButtonClicked = true;
                    return false;
                }});
            if(isEnabled()){
                tag.expandButton.setAlpha(1.0f);
            }else {
                tag.expandButton.setAlpha(0.3f);
            }
        }
       

                
        return ret;
    }
    
    @Override
    public boolean isCustomView() { return true; }
    boolean m_IsExpandButtonClicked;
    @Override
    protected boolean onClicked() {
        
        // The effect manager is asked to switch only when its current scene differs, and it
        // receives the scene's class rather than the instance.
        if (scene != null) {
            IEffectManager effectMgr = m_CameraActivity.getComponentManager().getComponent(IEffectManager.class);
            if (scene instanceof VideoSceneMarker) {
                if (effectMgr != null && effectMgr.currentVideoScene.getValue() != scene)
                    effectMgr.setCurrentVideoScene(scene.getClass());
            } else {
                if (effectMgr != null && effectMgr.currentScene.getValue() != scene)
                    effectMgr.setCurrentScene(scene.getClass());
            }
        }
        boolean ret = false;
        // The flag is cleared before toggling, so a later plain row click only selects. The method
        // returns true only for an expand toggle.
        if (m_IsExpandButtonClicked) {
            m_IsExpandButtonClicked = false;
            if (isExpanded()) {
                super.collapse();
            } else {
                super.expand();
            }
            ret = true;
        }
        return ret;
    }
}
