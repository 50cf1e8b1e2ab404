/*
 * Landscape variant of the share sheet. It forces fullscreen before base creation and replaces
 * whatever layout the base requests with one fixed layout resource. It then resizes that layout's
 * sliding panel by swapping the screen's width and height, and substitutes exit animations.
 * startShareActivityForResult launches the sheet with a fixed enter animation.
 */
package com.htc.camera.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.htc.lib1.cc.app.HtcShareActivity;
import com.htc.lib1.cc.widget.HtcShareSlidingUpPanelLayout;
import com.htc.lib1.useragree.R;

public class ShareActivityLand extends HtcShareActivity {
    @Override
    public void onCreate(Bundle icicle) {
    	// The flag is set before super.onCreate so the window is already fullscreen when the base
    	// class builds its content.
    	Window window = getWindow();
    	window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(icicle);
    }
	
    @Override
    public void setContentView(int layoutResID) {
    	// The layoutResID argument is ignored; this fixed resource is always inflated instead.
    	int hlayout = 2130968682;
    	int slayout = R.id.sliding_layout;
        super.setContentView(hlayout);

        // Swap width and height of the panel layout for landscape
        DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
        HtcShareSlidingUpPanelLayout slidingUpPanelLayout = (HtcShareSlidingUpPanelLayout) this.findViewById(slayout);
        ViewGroup.LayoutParams layoutParams = slidingUpPanelLayout.getLayoutParams();
        // Width and height are swapped: display metrics of 1080x1920 give a panel 1920 wide and
        // 1080 high.
        layoutParams.width = dm.heightPixels;
        layoutParams.height = dm.widthPixels;

        // Both pivots use half the new width; for a 1920-wide panel the pivot is (960, 960).
        slidingUpPanelLayout.setPivotX(layoutParams.width / 2);
        slidingUpPanelLayout.setPivotY(layoutParams.width / 2);

        slidingUpPanelLayout.requestLayout();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
    	int modAnim;

        // Only the slide-out-down-from-expand exit is mapped to the first fixed animation; every
        // other exit value, 0 included, gets the second.
        if(R.anim.slide_out_down_from_expand == exitAnim)
        	modAnim = 2131034161;
        else
        	modAnim = 2131034160;
        
        super.overridePendingTransition(enterAnim, modAnim);
    }
    
    public static void startShareActivityForResult(Intent intent, int requestCode, Activity activity) {
    	activity.startActivityForResult(intent, requestCode);
    	// An exit animation of 0 leaves the calling activity without an exit animation.
    	activity.overridePendingTransition(2131034159, 0);
    }
}
