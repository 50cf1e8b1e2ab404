/*
 * Caches five theme colors in static volatile fields, which are filled together under the class
 * lock on the first request that passes a ContextThemeWrapper. The listener registered by
 * initialize clears them on a theme change, so the next request fetches them again. render draws
 * content once normally, then again inside a layer limited to the given rect, and fills that layer
 * with the color in SRC_ATOP mode so only the pixels the content drew are tinted.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.ContextThemeWrapper;

import com.htc.camera.CameraApplication;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.lib1.cc.util.HtcCommonUtil;

public final class ColorMultiplyRenderer
{
    /**
     * Null means not yet loaded; only m_CategoryColor is checked, since all five are set together.
     */
    static volatile Integer m_CategoryColor;
    static volatile Integer m_DarkCategoryColor;
    static volatile Integer m_LightCategoryColor;
    static volatile Integer m_MultiplyColor;
    static volatile Integer m_OverlayColor;
	
	private static volatile EventHandler<EventArgs> m_UpdateThemeIDHandler = new ColorMultiplyRenderer.ThemeUpdateListener();

	private static synchronized boolean getColors(Context c)
	{
		boolean colorsFetched = true;
		
        if (m_CategoryColor == null)
        {
        	// Only a ContextThemeWrapper triggers a fetch, and the colors are always read from the
        	// application, not from c.
        	if (c instanceof ContextThemeWrapper)
        	{
        		// retrieve current theme color to be applied
     		     m_LightCategoryColor = HtcCommonUtil.getCommonThemeColor(CameraApplication.current(), 5);
     		     m_CategoryColor = HtcCommonUtil.getCommonThemeColor(CameraApplication.current(), 6);
     		     m_DarkCategoryColor = HtcCommonUtil.getCommonThemeColor(CameraApplication.current(), 7);
     		     m_MultiplyColor = HtcCommonUtil.getCommonThemeColor(CameraApplication.current(), 8);
     		     m_OverlayColor = HtcCommonUtil.getCommonThemeColor(CameraApplication.current(), 10);
        	}
        	else
        	{
        		colorsFetched = false;
       		}
        }
        
        return colorsFetched;
	}
	
	public static int getCategoryColor(Context c)
	{
		return getColors(c) ? m_CategoryColor : getOverlayColor(c);
	}
	
	public static int getMultiplyColor(Context c)
	{
		return getColors(c) ? m_MultiplyColor : getOverlayColor(c);
	}
	
	public static int getOverlayColor(Context c)
	{
		return getColors(c) ? m_OverlayColor : c.getResources().getIdentifier("overlay_color", "color", "com.htc");
	}
	
	public static void initialize()
	{
		// Without this registration the cached colors stay as first fetched for the life of the
		// process.
		CameraApplication.current().addEventHandler(CameraApplication.EVENT_THEME_ID_UPDATED, m_UpdateThemeIDHandler);
	}
    
	public static void render(Context c, Canvas canvas, RectF rect, Runnable renderContent)
	{
		render(c, canvas, rect, renderContent, getCategoryColor(c));
	}
	
	public static void render(Context c, Canvas canvas, RectF rect, Runnable renderContent, int color)
	{
        // A null context or runnable makes this a no-op.
        if (c != null && renderContent != null)
        {
        	// 1. Render content as is
        	renderContent.run();
     		int applyPoint = canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);

     		// 2. Render content again in a layer and tint it with the color
	   		renderContent.run();
	   		
    		// SRC_ATOP keeps the layer's alpha and replaces its color, so the tint takes the
    		// content's shape; restoring the layer then blends it over the first pass.
    		canvas.drawColor(color, PorterDuff.Mode.SRC_ATOP);
     		canvas.restoreToCount(applyPoint);
        }
	}

	private static class ThemeUpdateListener implements EventHandler<EventArgs>
	{
		@Override
		public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs args)
		{
     		// Clearing m_CategoryColor is what makes getColors fetch again on the next request.
     		m_CategoryColor = null;
     		m_DarkCategoryColor = null;
     		m_LightCategoryColor = null;
     		m_MultiplyColor = null;
    		m_OverlayColor = null;
		}
	};
}
