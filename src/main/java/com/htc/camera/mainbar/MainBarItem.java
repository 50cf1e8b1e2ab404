/*
 * Base class for one entry of the expandable main bar, each owning a single ExpandableMenuItem
 * widget that is tagged with the entry itself. Package-level notify and release methods forward
 * clicks, rotation changes and teardown to protected hooks that subclasses override. Subclasses
 * report through isDefaultValue whether their setting is untouched, and refreshItemHighlight turns
 * the icon colour on only for an enabled, visible, non-default entry. The enabled flag kept here
 * is combined with the menu UI's global disable flag before it reaches the widget, and the nested
 * drawables paint one bitmap at the canvas origin.
 */
package com.htc.camera.mainbar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.ThreadDependencyObject;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.widget.ExpandableMenuItem;

public abstract class MainBarItem extends ThreadDependencyObject
{
	protected final ExpandableMenuUI expandableMenuUI;
	private final int m_Id;
	/**
	 * Created in the constructor and never reassigned in this class, yet most methods still check
	 * it for null before use.
	 */
	private ExpandableMenuItem m_Item;
	/**
	 * Starts true and changes only through setEnabled; both the highlight and updateItemStatus
	 * read it.
	 */
	private boolean m_IsEnabled;
	protected final HTCCamera cameraActivity;
	protected Resources m_Res;	
	protected Drawable iconDrawable;    

	/**
	 * expandableMenuUI must be non-null, because the activity and its resources are fetched from
	 * it straight away.
	 */
	protected MainBarItem(ExpandableMenuUI expandableMenuUI, int id)
	{
		this.expandableMenuUI = expandableMenuUI;    
		this.m_Id = id;

		cameraActivity = expandableMenuUI.getCameraActivity();
		m_Res = cameraActivity.getResources();

		m_Item = new ExpandableMenuItem(cameraActivity);
		// The tag lets code that holds only the widget recover this entry.
		m_Item.setTag(this);
		this.m_IsEnabled = true;
	}

	abstract protected boolean isDefaultValue();

	final ExpandableMenuItem getItem()
	{
		return this.m_Item;
	}  


	protected View getIconViewContainer()
	{
		return (this.m_Item != null) ? this.m_Item.getIconViewContainer() : null;		
	}

	public int getID()
	{
		return this.m_Id;
	}

	protected final boolean isVisible()
	{
		return (this.m_Item != null) ? this.m_Item.isVisible() : false;
	}


	protected final void invalidate()
	{
		if (this.m_Item != null)
		{
			// The highlight is refreshed before the redraw so the repaint uses the current icon
			// colour.
			this.refreshItemHighlight();
			this.m_Item.invalidate();
		}
	}


	protected void onItemClicked()
	{
	}

	/**
	 * Final entry point for the package; subclasses react by overriding onItemClicked instead.
	 */
	final void notifyItemClicked()
	{
		this.onItemClicked();
	}  

	protected void onUIRotationChanged(UIRotation fromRotation, UIRotation toRotation)
	{
	}
	final void notifyUIRotationChanged(UIRotation fromRotation, UIRotation toRotation)
	{
		this.onUIRotationChanged(fromRotation, toRotation);
	}
            
	protected final void refreshItemHighlight()
	{               	
		// All three conditions must hold: an enabled, visible entry that is still at its default
		// value gives false, so the icon colour stays off.
		boolean isHightlightItem = (this.m_IsEnabled && this.isVisible() && !isDefaultValue());

		LOG.V(TAG, "refreshItemHighlight() - isHightlightItem = " + isHightlightItem + ", m_Item existence = " + (this.m_Item != null));

		if (this.m_Item != null)
			this.m_Item.setIconColorOn(isHightlightItem);
	}

	protected void onReleased()
	{
	}

	public final void release()
	{
		this.onReleased();
	}        

	public void setTitle(int resId)
	{
		if (this.m_Item != null)
			this.m_Item.setTitle(resId);
	}

	protected final void setEnabled(boolean value)
	{
		// Only a real change reaches updateItemStatus, so repeated calls with the same value leave
		// the widget alone; the highlight is not refreshed here.
		if (this.m_IsEnabled != value)
		{
			this.m_IsEnabled = value;
			updateItemStatus();
		}
	}

	protected final void setIcon(Drawable iconDrawable)
	{
		if (this.m_Item != null)
			this.m_Item.setIconDrawable(iconDrawable);
	}

	protected final void setVisibility(boolean isVisible)
	{
		if (this.m_Item != null)
			this.m_Item.setVisibility(isVisible);		
	}

	final void updateItemStatus()
	{
		// The menu UI's global flag wins: while it reports disabled, the widget is disabled even
		// if m_IsEnabled is true, and the stored flag is kept so a later call can restore it.
		if (!this.expandableMenuUI.isMainBarItemDisabled())
		{
			LOG.V(TAG, "updateItemStatus() - m_IsEnabled = " + this.m_IsEnabled);
			this.m_Item.setEnabled(this.m_IsEnabled);
		}
		else
		{
			LOG.V(TAG,	"updateItemStatus() - isMainBarItemDisabled is true, so disable item");
			this.m_Item.setEnabled(false);
		}
	}

	/**
	 * Paints m_Icon unscaled at the canvas origin; the bitmap is loaded elsewhere, and m_Opts asks
	 * BitmapFactory for mutable bitmaps.
	 */
	protected abstract class IconDrawable extends Drawable
	{
		protected Resources m_Res;
		protected Paint m_Paint;
		protected BitmapFactory.Options m_Opts;
		protected Bitmap m_Icon;

		public IconDrawable(Resources res)
		{
			this.m_Res = res;
			this.m_Paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
			this.m_Opts = new BitmapFactory.Options();
			this.m_Opts.inMutable = true;
		}

		@Override
		public void draw(Canvas canvas)
		{
			// A missing or recycled bitmap draws nothing instead of failing.
			if (this.m_Icon != null && !this.m_Icon.isRecycled())
			{
				canvas.drawBitmap(m_Icon, 0.0f, 0.0f, m_Paint);
			}
		}

		@Override
		public void setAlpha(int alpha)
		{
		}

		@Override
		public void setColorFilter(ColorFilter cf)
		{
		}

		@Override
		public int getOpacity()
		{
			return PixelFormat.OPAQUE;
		}

		@Override
		public int getIntrinsicWidth()
		{
			// -1 tells the framework that the drawable has no intrinsic size while no bitmap is
			// loaded.
			return (this.m_Icon != null) ? this.m_Icon.getWidth() : -1;
		}

		@Override
		public int getIntrinsicHeight()
		{
			return (this.m_Icon != null) ? this.m_Icon.getHeight() : -1;
		}
	}

	/**
	 * Draws like IconDrawable but inside a canvas save/restore pair, and keeps a blur of 2 and an
	 * offset of (0, 3) in protected fields.
	 */
	public abstract class ShadowIconDrawable extends Drawable
	{
		protected Resources m_Res;
		protected Paint m_Paint;
		protected BitmapFactory.Options m_Opts;
		protected Bitmap m_Icon;
		protected float mBlurValue = 2.0f;
		protected int m_xOffset;
		protected int m_yOffset;

		public ShadowIconDrawable(Resources res)
		{
			this.m_Res = res;
			this.m_Paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
			this.m_Opts = new BitmapFactory.Options();
			this.m_Opts.inMutable = true;
			this.m_xOffset = 0;
			this.m_yOffset = 3;
		}

		@Override
		public void draw(Canvas canvas)
		{
			if (this.m_Icon != null && !this.m_Icon.isRecycled())
			{
				canvas.save();				
				canvas.drawBitmap(m_Icon, 0.0f, 0.0f, m_Paint);
				canvas.restore();
			}
		}

		@Override
		public void setAlpha(int alpha)
		{
		}

		@Override
		public void setColorFilter(ColorFilter cf)
		{
		}

		@Override
		public int getOpacity()
		{
			return PixelFormat.OPAQUE;
		}

		@Override
		public int getIntrinsicWidth()
		{
			return (this.m_Icon != null) ? this.m_Icon.getWidth() : -1;
		}

		@Override
		public int getIntrinsicHeight()
		{
			return (this.m_Icon != null) ? this.m_Icon.getHeight() : -1;
		}
	}
}
