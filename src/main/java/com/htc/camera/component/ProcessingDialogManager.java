/*
 * Shows one rotatable processing dialog with an uppercased message and tracks it by the handle
 * returned from the public show call; a close request acts only if its handle matches the current
 * one. Show and close calls made off the dependency thread are re-posted to it with invokeAsync,
 * so all view work runs on one thread. The container and text views are looked up on the first
 * show, the dialog stub is inflated once, and the width is capped per orientation. A pause trigger
 * closes the dialog if flag bit 0x1 was set, and rotation callbacks re-rotate and resize it while
 * visible.
 */
package com.htc.camera.component;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.SessionHandle;
import com.htc.camera.Util;
import com.htc.camera.ViewUtil;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.trigger.Trigger;
import com.htc.lib1.useragree.R;

public final class ProcessingDialogManager extends ProcessingDialogComponent
{
	// ===========================================================
	// Fields
	// ===========================================================

	// Main dialog and layout
	private View m_Dialog;
	private RotateRelativeLayout m_DialogContainer;
	private TextView m_DialogTextView;

	// Handles
	Handle m_CurrentDialogHandle;
	private Handle m_ShowSystemBarHandle;

	// Cache values for the width of dialogs
	private int m_MaxDialogWidthLandscape = -1;
	/**
	 * A value of -1 means not yet computed; each cap is computed on first use for its orientation
	 * and then reused.
	 */
	private int m_MaxDialogWidthPortrait = -1;

	// Whether close the dialog automatically when pausing
	boolean m_CloseDialogWhenPausing;

	// ===========================================================
	// Constructors
	// ===========================================================
	ProcessingDialogManager(HTCCamera activity)
	{
		// Super
		super("Processing Dialog Manager", true, activity, false);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/* Override */

	@Override
	public void closeProcessingDialog(final Handle handle)
	{
		// Check handle
		if (handle == null)
		{
			LOG.W(TAG, "closeProcessingDialog() - Null handle");
			return;
		}

		// Check thread
		if (!isDependencyThread())
		{
			// Invoke async
			LOG.V(TAG, "closeProcessingDialog() - Called from another thread");
			// The re-posted call captures the same handle object, so the identity check against
			// m_CurrentDialogHandle still matches after the hop.
			invokeAsync(new Runnable()
			{
				@Override
				public void run()
				{
					closeProcessingDialog(handle);
				}
			});

			return;
		}

		// Log
		LOG.V(TAG, "closeProcessingDialog() - Handle : ", handle);

		// Check handle
		if (m_CurrentDialogHandle == handle)
		{
			// Close dialog
			showUI(m_DialogContainer, false, true);

			// Resume navigation bar
			if(m_ShowSystemBarHandle != null)
			{
				getCameraActivity().hideNavigationBar(m_ShowSystemBarHandle);
				m_ShowSystemBarHandle = null;
			}
			
			// Reset handle
			m_CurrentDialogHandle = null;
		}
	}

	@Override
	protected void deinitializeOverride()
	{
		// Close dialog and release views
		closeProcessingDialog(m_CurrentDialogHandle);
		// The views are cleared only after the close, because closeProcessingDialog still hides
		// m_DialogContainer; the next show looks them up again.
		m_DialogContainer = null;
		m_DialogTextView = null;
		super.deinitializeOverride();
	}

	@Override
	protected void initializeOverride()
	{
		// Super
		super.initializeOverride();

		// Get activity
		HTCCamera activity = getCameraActivity();

		// Create trigger to close dialog when pausing
		legacyTriggers.add(new Trigger(activity.isActivityPaused, true)
		{
			// Closes the dialog when the pause trigger enters, but only if a dialog is current and
			// its show call set flag bit 0x1.
			@Override
			protected void onEnter()
			{
				// Close dialog automatically
				if (m_CurrentDialogHandle != null && m_CloseDialogWhenPausing)
				{
					LOG.V(ProcessingDialogManager.this.TAG, "Close dialog automatically");
					closeProcessingDialog(m_CurrentDialogHandle);
				}
			}
		});
	}

	/**
	 * The arguments are swapped, so the dialog is rotated to previousRotation instead of the new
	 * rotation.
	 */
	@Override
	protected void onEnteringFakeUIRotation(UIRotation previousRotation, UIRotation newRotation)
	{
		// Forward
		onUIRotationChanged(newRotation, previousRotation);
	}

	@Override
	protected void onExitingFakeUIRotation(UIRotation previousRotation, UIRotation newRotation)
	{
		// Forward
		onUIRotationChanged(previousRotation, newRotation);
	}

	/**
	 * A hidden dialog is skipped here; it gets the current rotation from getUIRotation when it is
	 * next shown.
	 */
	@Override
	protected void onUIRotationChanged(UIRotation previousRotation, UIRotation newRotation)
	{
		// Check whether it is showing
		if (m_DialogContainer != null && m_DialogContainer.getVisibility() == View.VISIBLE)
		{
			// Update rotation
			m_DialogContainer.setRotation(newRotation);
			updateDialogSize(newRotation);
		}
	}

	@Override
	public Handle showProcessingDialog(final String message, final int flags)
	{
		// Create handle
		final SessionHandle handle = new SessionHandle("ProcessingDialog");
		LOG.V(TAG, "showProcessingDialog() - Create handle : ", handle);

		// Check thread
		if (isDependencyThread())
		{
			// Call directly
			showProcessingDialog(handle, message, flags);
		}
		else
		{
			// Invoke async
			LOG.V(TAG, "showProcessingDialog() - Called from another thread");
			invokeAsync(new Runnable()
			{
				@Override
				public void run()
				{
					showProcessingDialog(handle, message, flags);
				}
			});
		}

		// Return handle
		return handle;
	}

	/**
	 * If the component is not running, the handle never becomes current, and a later close with it
	 * does nothing.
	 */
	final void showProcessingDialog(Handle handle, String message, int flags)
	{
		// Check status
		if (!isRunning())
		{
			LOG.W(TAG, "showProcessingDialog() - Component is not running");
			return;
		}

		// Log
		LOG.V(TAG, "showProcessingDialog() - Handle : ", handle);

		// Save handle
		m_CurrentDialogHandle = handle;
		// Only bit 0 of flags matters here; for example 0x3 gives true and 0x2 gives false.
		m_CloseDialogWhenPausing = (flags & 0x1) != 0;

		// Prepare dialog views
		if (m_DialogContainer == null)
		{
			m_DialogContainer = (RotateRelativeLayout) getCameraActivity().findViewById(com.htc.camera.R.id.large_progress_dialog_container);
			m_Dialog = m_DialogContainer.findViewById(com.htc.camera.R.id.large_progress_dialog);
			// The stub is inflated and styled only on the first lookup, and m_Dialog then refers
			// to the inflated view.
			if (m_Dialog instanceof ViewStub)
			{
				m_Dialog = ((ViewStub) m_Dialog).inflate();
				m_Dialog.setBackgroundResource(R.drawable.common_dialogbox_full_dark);
			}
			m_DialogTextView = (TextView) m_DialogContainer.findViewById(com.htc.camera.R.id.large_progress_dialog_text);
			m_DialogTextView.setTextAppearance(getCameraActivity(), com.htc.lib1.cc.R.style.b_button_primary_m);
		}
		// Rotation, text and width are all set before showUI, so the dialog appears already
		// oriented and sized.
		m_DialogContainer.setRotation(getUIRotation());
		m_DialogTextView.setText(Util.toUpperCase(getCameraActivity(), message));
		updateDialogSize(getUIRotation());
		showUI(m_DialogContainer, true, true);
	}

	/* Private methods */

	/**
	 * Update size of dialog.
	 * 
	 * @param rotation
	 *            The UI rotation.
	 */
	private void updateDialogSize(UIRotation rotation)
	{
		// Check main dialog
		if (m_Dialog != null)
		{
			// Update size
			m_Dialog.measure(0, 0);
			// Measuring with (0, 0), which are unspecified specs, gives the content's natural
			// width, and the orientation cap below then limits it.
			int width;
			if (rotation.isLandscape())
			{

				if (m_MaxDialogWidthLandscape < 0)
				{
					// With a SCREEN_WIDTH of 1920 the cap is (int) 1516.8 = 1516, so a dialog
					// measured at 1800 is set to 1516, while one at 1200 stays at 1200.
					m_MaxDialogWidthLandscape = (int) (DisplayDevice.SCREEN_WIDTH * 0.79);
				}
				width = Math.min(m_MaxDialogWidthLandscape, m_Dialog.getMeasuredWidth());
			}
			else
			{
				if (m_MaxDialogWidthPortrait < 0)
				{
					// In portrait the cap is the screen height minus the margin_m_2 dimension, and
					// it is computed once.
					m_MaxDialogWidthPortrait = DisplayDevice.SCREEN_HEIGHT - getDimension(R.dimen.margin_m_2);
				}
				width = Math.min(m_MaxDialogWidthPortrait, m_Dialog.getMeasuredWidth());
			}

			// Update size of dialog
			ViewUtil.setWidth(m_Dialog, width);
		}
	}
}
