/*
 * Activity that shows the capture modes passed in its intent, sorted by name, and opens the camera
 * entry activity in the mode that is tapped. onCreate only registers theme observers and starts
 * theme setup; the theme file callback then runs init, which builds the action bar, the list and
 * the backgrounds. switchStatusBarBkg builds the window background from theme drawables and runs
 * again on each configuration change. A theme change recorded by the observer makes the next
 * onResume recreate the activity.
 */
package com.htc.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ListView;

import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.theme.ThemeFileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HiddenCaptureModeListActivity extends Activity
{
	
	private  Drawable mAppBackGroundDrawable ;
    /**
     * Window background built by switchStatusBarBkg: the status bar drawable in layer 0 under the
     * common app background in layer 1.
     */
    private  LayerDrawable mWindowBkg;
    private  Drawable mActionBarBkg;
    
 
    
    private ActionBarExt mActionBarExt = null;
    private ActionBarContainer mActionBarCustomContainer = null;
    private ActionBarDropDown mActionBarDropDowm = null;
	Context mHiddenCaptureModeListContext;
    private CaptureModeListAdapter mCaptureModeListAdapter;
    private HtcThemeUIController mThemeUI;
    private int statusBarHeight;
    /**
     * Id given to layer 0 of mWindowBkg so the status bar drawable can be replaced and inset by
     * id.
     */
    private final int STATUS_BAR_BKG_ID = 1;
    
    /**
     * Only priorities 0 and 1 set the flag; nothing is rebuilt here, and onResume acts on it.
     */
    private HtcCommonUtil.b mThemeChangeObserver = new HtcCommonUtil.b() {
		@Override
		public void onThemeChange(int themePriority) {
			if (themePriority == 0
					|| themePriority == 1) {
				LOG.V(NAME, "onThemeChange!!!");
				mIsThemeChanged = true;
			}
		}
	};
	/**
	 * init is called whether or not the theme file copy succeeded, so the screen is built in both
	 * cases.
	 */
	private ThemeFileUtil.a mthemeFileCallback = new ThemeFileUtil.a()
	{
		@Override
		public void onCompleted(Context context, ThemeFileUtil.ThemeFileTaskInfo themeTaskInfo)
		{
			if (themeTaskInfo != null && themeTaskInfo.isCopyFileSuccess())
				LOG.V(NAME, "onCompleted, copy theme file success");
			else
				LOG.E(NAME, "copy file fail " + (themeTaskInfo != null ? themeTaskInfo.getAppLocalThemePath() : "") + " cost = " + (themeTaskInfo != null ? (Object) Long.valueOf(themeTaskInfo.getTimeCost()) : ""));
			init();
		}
	};
	
    /**
     * Static, so the flag is shared by every instance and survives recreate(); onResume clears it
     * after scheduling recreation.
     */
    static boolean mIsThemeChanged = false;
    private final String NAME = "HiddenCaptureModeListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        HtcCommonUtil.registerThemeChangeObserver(this, 0, mThemeChangeObserver);
        HtcCommonUtil.registerThemeChangeObserver(this, 1, mThemeChangeObserver);
        // The layout and views are built only when mthemeFileCallback runs init.
        HtcCommonUtil.initTheme(this, 3, mthemeFileCallback);
    }
    
    final void init()
    {
        // On API 19 and later the status bar is translucent, so the window background shows behind
        // it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    	setContentView(R.layout.capture_modes_list);
    	

    	LOG.V(NAME, "onCreate()");
        mHiddenCaptureModeListContext = getBaseContext();
        mActionBarExt = new ActionBarExt(this, getActionBar());
        mActionBarCustomContainer = mActionBarExt.getCustomContainer();
        mActionBarCustomContainer.setBackUpEnabled(true);
        mActionBarDropDowm = new ActionBarDropDown(mHiddenCaptureModeListContext);
        // The drop-down goes into the action bar's center only when it has no parent or a parent
        // other than the custom container; exceptions from adding it are printed and ignored.
        ViewParent temp = mActionBarDropDowm.getParent();
        if(temp == null)
        {
        	try
        	{
        		mActionBarCustomContainer.addCenterView(mActionBarDropDowm);
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        }
        else
        {
        	if(mActionBarCustomContainer != temp)
        	{
        		try
        		{
        			mActionBarCustomContainer.addCenterView(mActionBarDropDowm);
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        	}
        }
        mActionBarDropDowm.setPrimaryText(R.string.add_capture_mode_activity_name);
        mThemeUI = new HtcThemeUIController(mHiddenCaptureModeListContext);
        
		if (mIsThemeChanged)
		{
			LOG.V(NAME, "oncreate - " + mIsThemeChanged);
			mThemeUI.resetResources();
		}
		
        
        ListView captureModeListView;
        captureModeListView = (ListView) this
                .findViewById(R.id.capture_modes_list_view);
        // Expects a PreferenceName string and a CaptureModeValues parcelable list; with no extras
        // b is null, and a missing list fails at size().
        Bundle b = getIntent().getExtras();
        String show_preferences = (String) b.get("PreferenceName");
        
        final ArrayList<CaptureModeObj> list;
        ArrayList<CaptureModeObj> mCaptureModesList=  b.getParcelableArrayList("CaptureModeValues");
        LOG.V(NAME,
                "show Preference = " + show_preferences+" mCaptureModesList size="+mCaptureModesList.size());
        
        LOG.V(NAME, "get preference String value" + PreferenceManager.getDefaultSharedPreferences(this).getString(show_preferences,""));
        for(CaptureModeObj obj:mCaptureModesList)
        	LOG.V(NAME, "CaptureModes V="+obj.getName()+","+obj.getDescription()+","+obj.getBackgroundImageId()+","+obj.getSmallIconId());
         // Copy that is sorted and captured by the click listener, so a clicked position indexes
         // the same order the adapter shows.
         list = new ArrayList<CaptureModeObj>();
        for(int i=0;i<mCaptureModesList.size();i++)
        {
        	LOG.V(NAME, "mCaptureModesList -"+mCaptureModesList.get(i).getName());
        	list.add(mCaptureModesList.get(i));
        }
        
        // String.compareTo is case-sensitive, so "Zoom" sorts before "pan".
        Collections.sort(list, new Comparator<CaptureModeObj>() {

			@Override
			public int compare(CaptureModeObj first, CaptureModeObj second) {
				return first.getName().compareTo(second.getName());
			}
             
		});
        
        
        CaptureModeListAdapter.ImageClickListener listener;
        listener = new CaptureModeListAdapter.ImageClickListener() {

            @Override
            public void onImageClicked(int position) {
                if (list != null) {
                    CaptureModeObj selectedCaptureObj;
                    selectedCaptureObj = list.get(position);
                    if (selectedCaptureObj != null) {
                        LOG.V(NAME, "selected Mode :"
                                        + selectedCaptureObj.getName()
                                        + " position:" + position);
                        // The chosen mode's name reaches CameraEntry as the showHiddenMode extra.
                        Intent i = new Intent(mHiddenCaptureModeListContext,CameraEntry.class);
                        i.putExtra("showHiddenMode", selectedCaptureObj.getName());
                        startActivity(i);
                        
                    }
                }
            }
        };
        // Landscape is passed to the adapter as 2 and any other orientation as 1.
        int orientaion = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        
        mCaptureModeListAdapter  = new CaptureModeListAdapter(
                this, list, listener,orientaion);
        captureModeListView.setAdapter(mCaptureModeListAdapter);
        mActionBarCustomContainer.setBackUpOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                 finish();
         }
				});
        // Fills mWindowBkg and mActionBarBkg, which the next two lines apply.
        switchStatusBarBkg(getResources().getConfiguration().orientation);
        getWindow().setBackgroundDrawable(mWindowBkg);
        mActionBarExt.setBackgroundDrawable(mActionBarBkg);
    }
	 

	void switchStatusBarBkg(int orientation) {

		LOG.E(NAME, "switchStatusBarBkg - orientation :" + orientation);

		Drawable statusBarTextureDrawable;
		Drawable actionBarTextureDrawable;
        // Landscape uses the flat theme color for both bars; otherwise the status bar and action
        // bar textures are used, and each falls back to the color when it is null.
        if(orientation ==Configuration.ORIENTATION_LANDSCAPE)
        {
            statusBarTextureDrawable = mThemeUI.getMultiplyThemeColorDrawable();	
            actionBarTextureDrawable = mThemeUI.getMultiplyThemeColorDrawable();
        }
        else
        {
        	statusBarTextureDrawable = mThemeUI.getStatusBarThemeTextureDrawable();
        	actionBarTextureDrawable = mThemeUI.getAcionBarThemeTextureDrawable();
        	if (statusBarTextureDrawable  == null)
        	{
        		statusBarTextureDrawable  = mThemeUI.getMultiplyThemeColorDrawable();
        		
         	}
        	if(actionBarTextureDrawable == null)
        	{
        		actionBarTextureDrawable = mThemeUI.getMultiplyThemeColorDrawable();
        	}
        }

		// The status bar height comes from the platform's status_bar_height dimension, looked up
		// by name.
		statusBarHeight = getResources()
        		.getDimensionPixelSize(getResources().getIdentifier("status_bar_height",
        				"dimen", "android"));
        mAppBackGroundDrawable = getResources().getDrawable(com.htc.lib1.cc.R.f.common_app_bkg);
        
        Drawable[] drawables = { statusBarTextureDrawable, mAppBackGroundDrawable };
        mWindowBkg = new LayerDrawable(drawables);
        

        if(statusBarTextureDrawable != null)
        {
        	// A bitmap texture is given top gravity within its layer's bounds.
        	if(statusBarTextureDrawable instanceof BitmapDrawable)
        	{
        		BitmapDrawable temp = (BitmapDrawable)statusBarTextureDrawable;
        		temp.setGravity(Gravity.TOP);
        	}
        }
        
		Configuration conf = getResources().getConfiguration();
		// The status bar layer's top is inset by the status bar height; for example, with a 75px
		// status bar the layer starts 75px down.
		mWindowBkg.setId(0, STATUS_BAR_BKG_ID);
		mWindowBkg.setDrawableByLayerId(STATUS_BAR_BKG_ID,
				statusBarTextureDrawable);

		mWindowBkg.setLayerInset(STATUS_BAR_BKG_ID, 0, statusBarHeight, 0, 0);
		// Applied here too, so a change of orientation takes effect without running init again.
		getWindow().setBackgroundDrawable(mWindowBkg);
		// Only stored here; init applies it to the action bar.
		mActionBarBkg =  actionBarTextureDrawable;
	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Removes both observers registered in onCreate.
    	HtcCommonUtil.unregisterThemeChangeObserver(0, mThemeChangeObserver);
    	HtcCommonUtil.unregisterThemeChangeObserver(1, mThemeChangeObserver);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	LOG.V(NAME, "onResume() " + mIsThemeChanged);
    	
    	if (mIsThemeChanged)
		{
			LOG.W(NAME, "onResume() - changeTheme.");
			// Posted to the next animation frame: the theme change is announced first, then the
			// activity recreates. The flag is cleared at once, so one change triggers one
			// recreation.
			getWindow().getDecorView().postOnAnimation(new Runnable() {
				@Override
				public void run() {
					HtcCommonUtil.notifyChange(mHiddenCaptureModeListContext, 4);
		       		recreate();
				}
			});
    		mIsThemeChanged = false;
		}
    }

    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LOG.V(NAME, "onConfigurationChanged ---");
		// Common resources are updated for the new configuration before the backgrounds are
		// rebuilt for the new orientation.
		HtcCommonUtil.updateCommonResConfiguration(mHiddenCaptureModeListContext);	
		 switchStatusBarBkg(newConfig.orientation);
	}
}
