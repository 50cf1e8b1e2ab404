package com.htc.camera;

import android.view.View;
import android.widget.TextView;

import com.htc.camera.component.ServiceCameraComponent;

/**
 * Base for the bubble toast service. Every public overload funnels into the abstract
 * showBubbleToast(View, priority, delay), so a subclass only has to implement that one, plus
 * closing and alignment.
 */
public abstract class IBubbleToastManager extends ServiceCameraComponent
{
	// MEMBER CONSTRUCTOR
	
	protected IBubbleToastManager(String componentName, boolean isRequired, HTCCamera camera, boolean isThreadContentProvider)
	{
		// The flags go straight to ServiceCameraComponent, and this class adds no state of its
		// own.
		super(componentName, isRequired, camera, isThreadContentProvider);
	}

	// PUBLIC ENUM
	
	public enum ToastAlignMode
	{
		/**
		 * AUTO leaves placement to the implementation, while the other two pin the toast to one
		 * edge. setAlignMode takes one of these for each of the four screen orientations.
		 */
		AUTO,
		ALIGN_TOP,
		ALIGN_BOTTOM,
	}

	// PUBLIC METHOD
	
	/**
	 * Show bubble toast with specified string resource ID and default priority
	 * @param strResId - The string resource ID
	 * @return The closeable handle @see CloseableHandle
	 */
	public final CloseableHandle showBubbleToast(int strResId)
	{
		// The resource is resolved through the camera activity, so this overload needs that
		// activity to be available at call time. It uses Normal priority and no delay.
		return this.showBubbleToast(this.getCameraActivity().getString(strResId), BubbleToastPriority.Normal, 0);
	}
	
	/**
	 * Show bubble toast with specified string resource ID and delay
	 * @param strResId - The string resource ID
	 * @param delay - The delay before showing
	 * @return The closeable handle @see CloseableHandle
	 */
	public final CloseableHandle showBubbleToast(int strResId, int delay)
	{
		// Same as the single-argument resource overload, except that the caller picks the delay.
		return this.showBubbleToast(this.getCameraActivity().getString(strResId), BubbleToastPriority.Normal, delay);
	}
	
	/**
	 * Show bubble toast with specified string and default priority
	 * @param value - The string
	 * @return The closeable handle @see CloseableHandle
	 */
	public final CloseableHandle showBubbleToast(String value)
	{
		// Normal priority with zero delay is the default that every short overload shares.
		return this.showBubbleToast(value, BubbleToastPriority.Normal, 0);
	}
	
	/**
	 * Show bubble toast with specified string, priority and delay
	 * @param value - The string
	 * @param priority - The toast priority
	 * @param delay - The delay before showing
	 * @return The closeable handle @see CloseableHandle
	 */
	public final CloseableHandle showBubbleToast(String value, BubbleToastPriority priority, int delay)
	{
		// A new TextView is built on every call and is owned by the toast from then on, so a
		// handle never shares a view with another toast.
		TextView textView = new TextView(this.getCameraActivity());
		// Style, gravity, text and padding are applied before handing the view over, so
		// implementations receive a fully configured view.
		textView.setTextAppearance(this.getCameraActivity(), R.style.TextAppearance_BubbleToast);
		textView.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		textView.setText(value);
		// The padding is left, top, right, bottom. Left and right share margin_l, but top and
		// bottom differ.
		textView.setPadding(this.getDimension(R.dimen.margin_l), this.getDimension(R.dimen.margin_xs_2), this.getDimension(R.dimen.margin_l), this.getDimension(R.dimen.margin_s_2));
		
		// The priority and delay passed in are forwarded unchanged to the abstract view overload.
		return this.showBubbleToast(textView, priority, delay);
	}
	
	/**
	 * Show bubble toast with specified view and default priority
	 * @param view - The view
	 * @return The closeable handle @see CloseableHandle
	 */
	public final CloseableHandle showBubbleToast(View view)
	{
		// A caller-supplied view also gets Normal priority and no delay.
		return this.showBubbleToast(view, BubbleToastPriority.Normal, 0);
	}

	/**
	 * Show bubble toast with specified view, priority and delay
	 * @param view - The view
	 * @param priority - The toast prority
	 * @param delay - The delay before showing
	 * @return The closeable handle @see CloseableHandle
	 */
	public abstract CloseableHandle showBubbleToast(View view, BubbleToastPriority priority, int delay);

	/**
	 * Close bubble toast
	 * @param handle - The handle to the toast, which was returned by showBubbleToast method
	 */
	public abstract void closeBubbleToast(Handle handle);
	
	/**
	 * Set align mode for bubble toast
	 * @param handle - The handle to the toast, which was returned by showBubbleToast method
	 * @param portrait - The new mode for Portrait mode
	 * @param reversePortrait - The new mode for Reverse portrait mode
	 * @param landscape - The new mode for Landscape mode
	 * @param reverseLandscape - The new mode for Reverse landscape mode
	 */
	public abstract void setAlignMode(Handle handle, ToastAlignMode portrait, ToastAlignMode reversePortrait, ToastAlignMode landscape, ToastAlignMode reverseLandscape);
}
