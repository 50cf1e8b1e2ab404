/*
 * Shows caller content in a PopupBubbleWindow dropped below an anchor view, inside a rotatable
 * container that outlives each window. open builds a new window on each call and wires up dismiss,
 * touch and key handling, and it tells an HTCCamera host when a bubble opens or closes. Changes to
 * size or expand direction made while the bubble is showing are applied through reopenWindow.
 * reopenWindow sets m_IsReopeningWindow and dismisses, and the dismiss listener then calls open
 * again with the stored anchor and offsets, without calling the closed or open listeners.
 */
package com.htc.camera.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.htc.camera.HTCCamera;
import com.htc.camera.VolumeKeyType;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.lib1.cc.widget.PopupBubbleWindow;

public final class PopupBubble
{
	final Context m_Context;
	private final RotateRelativeLayout m_ContentContainer;
	private UIRotation m_ContentRotation;
	View m_Anchor;
	OnClosedListener m_OnClosedListener;
	private OnOpenListener m_OnOpenListener;
	private ExpandDirection m_ExpandDirection;
	int m_XOffset;
	int m_YOffset;
	private int m_Height;
	private int m_Width;
	OnOutsideTouchListener m_OnOutsideTouchListener;
	/**
	 * True only between reopenWindow and the next open, so the dismissal in between is not
	 * reported as a close.
	 */
	boolean m_IsReopeningWindow;
	PopupBubbleWindow m_Window;

	public PopupBubble(Context context)
	{
		this.m_ContentRotation = UIRotation.SCREEN_ROTATION;
		this.m_ExpandDirection = ExpandDirection.Default;
		this.m_Height = ViewGroup.LayoutParams.WRAP_CONTENT;
		this.m_Width = ViewGroup.LayoutParams.WRAP_CONTENT;
		this.m_ContentContainer = new RotateRelativeLayout(context);
		this.m_ContentContainer.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.m_Context = context;
	}

	/**
	 * The container is detached before dismissing so it can be added to the next window.
	 */
	public void close()
	{
		if ((this.m_Window != null) && (this.m_Window.isShowing()))
		{
			this.m_Window.setContentView(null);
			this.m_Window.dismiss();
		}
	}

	/**
	 * Keeps -1 and -2 (MATCH_PARENT and WRAP_CONTENT) and turns any pixel size into 0, so that
	 * updateWindowSize sets it with setWidth or setHeight instead; e.g. 300 gives 0 and then
	 * setWidth(300).
	 */
	private int convertToWindowLayoutSize(int value)
	{
		int layoutSize = 0;
		switch (value)
		{
			default:
				break;
			case -1:
			case -2:
				layoutSize = value;
				break;
		}

		return layoutSize;
	}

	public boolean isOpen()
	{
		return (this.m_Window != null) && (this.m_Window.isShowing());
	}

	@SuppressLint({"HTCCheckContentViewParent"})
	public void open(View anchor, int xOffset, int yOffset)
	{
		// Does nothing while a window is already showing.
		if ((this.m_Window == null) || (!this.m_Window.isShowing()))
		{
			this.m_Window = new PopupBubbleWindow(this.m_Context);

			this.m_ContentContainer.setRotation(this.m_ContentRotation);

			this.m_Window.setInputMethodMode(1);
			this.m_Window.setFocusable(true);
			this.m_Window.setTouchable(true);
			this.m_Window.setContentView(this.m_ContentContainer);
			this.m_Window.setExpandDirection(this.m_ExpandDirection.value);
			this.m_Window.setOutsideTouchable(true);

			this.m_Window.setClipToScreenEnabled(true);
			this.m_Window.setOnDismissListener(new PopupBubbleWindow.PopupDismissListener()
			{
				public void onDismiss()
				{
					if (PopupBubble.this.m_Window != null)
					{
						PopupBubble.this.m_Window.setContentView(null);
						// Cleared before the reopen so that open passes its guard and builds a
						// fresh window.
						PopupBubble.this.m_Window = null;
						if (!PopupBubble.this.m_IsReopeningWindow)
						{
							if (PopupBubble.this.m_OnClosedListener != null)
							{
								PopupBubble.this.m_OnClosedListener.onClosed(PopupBubble.this);
							}
						}
						else
						{
							PopupBubble.this.open(PopupBubble.this.m_Anchor, PopupBubble.this.m_XOffset, PopupBubble.this.m_YOffset);
						}

						// On a reopen this runs after the new window has already notified the host
						// of its opening.
						if ((PopupBubble.this.m_Context instanceof HTCCamera))
						{
							((HTCCamera) PopupBubble.this.m_Context).notifyPopupBubbleClosed();
						}
					}
				}
			});
			this.m_Window.setTouchInterceptor(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (PopupBubble.this.m_OnOutsideTouchListener != null)
					{
						int startX = (int) event.getX();
						int startY = (int) event.getY();
						int[] relocation = new int[2];
						v.getLocationOnScreen(relocation);
						// Moves the event to screen coordinates for the listener and then restores
						// it; returning false leaves the window's own touch handling in place.
						event.setLocation(relocation[0] + startX, relocation[1] + startY);
						PopupBubble.this.m_OnOutsideTouchListener.onOutsideTouch(v, event);
						event.setLocation(startX, startY);
					}
					return false;
				}
			});
			this.m_ContentContainer.setFocusable(true);
			this.m_ContentContainer.setFocusableInTouchMode(true);
			this.m_ContentContainer.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					// Every key is reported as handled. With volume type None, down and up are
					// forwarded to the host; with Capture the bubble closes and the host gets a
					// full down and up pair. The casts require the context to be an HTCCamera.
					boolean isHandled = true;
					VolumeKeyType volumeKeyType = ((HTCCamera) m_Context).getProperty(HTCCamera.PROPERTY_SETTINGS).volumeKeyControlType.getValue();
		            if (volumeKeyType.equals(VolumeKeyType.None))
		            {
		            	if (event.getAction() == KeyEvent.ACTION_DOWN)
		            		((HTCCamera) m_Context).onKeyDown(keyCode, event);
		            	else if (event.getAction() == KeyEvent.ACTION_UP)
		    				((HTCCamera) m_Context).onKeyUp(keyCode, event);
		            }
		            // VolumeKeyType.Zoom keeps the window open and only consumes the key
		            else if (volumeKeyType.equals(VolumeKeyType.Capture))
		            {
		            	m_Window.dismiss();
		    			((HTCCamera) m_Context).onKeyDown(keyCode, event);
		    			((HTCCamera) m_Context).onKeyUp(keyCode, event);
		            }
					
					return isHandled;
				}
			});

			// The window is new and not yet showing, so this applies the stored size instead of
			// reopening.
			updateWindowSize();

			if ((this.m_Context instanceof HTCCamera))
			{
				((HTCCamera) this.m_Context).notifyPopupBubbleOpened();
			}

			// Stored so that the dismiss listener can reopen at the same place.
			this.m_Anchor = anchor;
			this.m_XOffset = xOffset;
			this.m_YOffset = yOffset;
			this.m_Window.showAsDropDown(anchor, this.m_XOffset, this.m_YOffset);
			if ((!this.m_IsReopeningWindow) && (this.m_OnOpenListener != null))
			{
				this.m_OnOpenListener.onOpen(this);
			}
			// Cleared once a reopen completes, so later dismissals are reported as closes.
			this.m_IsReopeningWindow = false;
		}
	}

	private void reopenWindow()
	{
		this.m_IsReopeningWindow = true;
		this.m_Window.dismiss();
	}

	/**
	 * Reuses the view's own layout params, if it has any.
	 */
	public void setContentView(View v)
	{
		ViewGroup.LayoutParams params;
		if (v != null)
		{
			params = v.getLayoutParams();
		}
		else
		{
			params = null;
		}
		setContentView(v, params);
	}

	public void setContentView(View v, ViewGroup.LayoutParams params)
	{
		this.m_ContentContainer.removeAllViews();
		if (v != null)
		{
			// Other params are converted by copying width, height and margins; with no params the
			// view wraps its content both ways. A null view just empties the container.
			if ((params == null) || (!(params instanceof RelativeLayout.LayoutParams)))
			{
				RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(0, 0);
				if (params != null)
				{
					relParams.width = params.width;
					relParams.height = params.height;
					if ((params instanceof ViewGroup.MarginLayoutParams))
					{
						ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
						relParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin, marginParams.bottomMargin);
					}
				}
				else
				{
					relParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					relParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				params = relParams;
			}
			this.m_ContentContainer.addView(v, params);
		}
	}

	public final void setExpandDirection(ExpandDirection expandDirection)
	{
		this.m_ExpandDirection = expandDirection;
		if ((this.m_Window != null) && (this.m_Window.isShowing()))
		{
			reopenWindow();
		}
	}

	public void setOnClosedListener(OnClosedListener listener)
	{
		this.m_OnClosedListener = listener;
	}

	public void setOnOpenListener(OnOpenListener listener)
	{
		this.m_OnOpenListener = listener;
	}

	public void setOnOutsideTouchListener(OnOutsideTouchListener listener)
	{
		this.m_OnOutsideTouchListener = listener;
	}

	public void setSize(int width, int height)
	{
		this.m_Width = width;
		this.m_Height = height;
		ViewGroup.LayoutParams layoutParams = this.m_ContentContainer.getLayoutParams();
		// The container height is WRAP_CONTENT only when asked for; any other height fills the
		// window, whose height updateWindowSize sets.
		layoutParams.height = (height == ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.width = width;
		if ((this.m_Window != null) && (this.m_Window.isShowing()))
		{
			this.m_ContentContainer.requestLayout();
			updateWindowSize();
		}
	}

	/**
	 * On a showing window the new size takes effect through a reopen, which reaches this method
	 * again on the fresh window before it is shown.
	 */
	private void updateWindowSize()
	{
		if (this.m_Window != null)
		{
			if (this.m_Window.isShowing())
			{
				reopenWindow();
			}
			else
			{
				this.m_Window.setWindowLayoutMode(convertToWindowLayoutSize(this.m_Width), convertToWindowLayoutSize(this.m_Height));
				if (this.m_Width > 0)
				{
					this.m_Window.setWidth(this.m_Width);
				}

				if (this.m_Height > 0)
				{
					this.m_Window.setHeight(this.m_Height);
				}
			}
		}
	}

	/**
	 * value is passed to the window's setExpandDirection when the bubble opens.
	 */
	public enum ExpandDirection
	{
		Default(0, 0, 0),
		Up(1, 0, 0),
		Down(2, 0, 0),
		Left(3, 0, 0),
		Right(4, 0, 0);

		public final int value;
		public final int xOffset;
		public final int yOffset;

		private ExpandDirection(int value1, int xOffset1, int yOffset1)
		{
			this.value = value1;
			this.xOffset = xOffset1;
			this.yOffset = yOffset1;
		}
	}

	public static abstract interface OnClosedListener
	{
		void onClosed(PopupBubble ViewAnchor);
	}

	public static abstract interface OnOpenListener
	{
		void onOpen(PopupBubble ViewAnchor);
	}

	public static abstract interface OnOutsideTouchListener
	{
		void onOutsideTouch(View v, MotionEvent motionEvent);
	}
}
