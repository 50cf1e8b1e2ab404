/*
 * A view that serves as the auto-test entry point and supplies one camera-bound command
 * controller.
 */
package com.htc.camera.autotest;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.lib1.autotest.middleware.CSRController;
import com.htc.lib1.autotest.middleware.ISREntry;

public class AutoTestISREntry extends View implements ISREntry {
	
	private HTCCamera mActivity;
	private AutoTestCSRController mController;

    public void setActivity(HTCCamera camera) {
        mActivity = camera;
    }
    
    public AutoTestISREntry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public CSRController getSRController() {
        if (mController == null) {
            // Built once on the first call; setActivity must come first, since the activity's main
            // looper is read here.
            mController = new AutoTestCSRController(mActivity, new Handler(mActivity.getMainLooper()));
        }
        return mController;
    }

}
