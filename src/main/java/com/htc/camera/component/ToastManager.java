/*
 * Shows short messages for the camera UI as highest-priority bubble toasts through the bubble
 * toast manager, and keeps an Android Toast wrapped in a rotatable container that is laid out
 * again when the UI rotation changes. The public showToast and cancelToast can be called from any
 * thread, and the actual work runs on the dependency thread, posted through invokeAsync when the
 * caller is on another thread. Each bubble is closed later by an MSG_SHOW_BUBBLE_TOAST message
 * that carries its handle. A touch autofocus start, activity deactivation, activity pause and
 * rotation changes all cancel the current toast. The message handler and the rotation callback
 * share the current handle, the Toast and the timeout flag.
 */
package com.htc.camera.component;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.AutoFocusMode;
import com.htc.camera.BubbleToastPriority;
import com.htc.camera.CloseableHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IAutoFocusController;
import com.htc.camera.IBubbleToastManager;
import com.htc.camera.LOG;
import com.htc.camera.ScreenResolution;
import com.htc.camera.SessionHandle;
import com.htc.camera.ToastComponent;
import com.htc.camera.ViewUtil;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.trigger.Trigger;

class ToastManager extends ToastComponent
{
	/**
	 * Handle given back to callers. message keeps the text so the toast can be shown again.
	 * bubbleToastHandle is volatile because the dependency thread may set it after showToast has
	 * already returned the handle to a caller on another thread.
	 */
	static final class ToastHandle extends SessionHandle
	{
		public ToastHandle(String msg)
		{
			super("Toast");
			this.message = msg;
		}
		
		public final String message;
		public volatile Handle bubbleToastHandle;
	}
	
	ToastManager(HTCCamera cameraActivity)
	{
		super("Toast Manager", true, cameraActivity, false);
	}
	

	// Private constants
	private static final int MSG_SHOW_TOAST_START = 10001;
	private static final int MSG_SHOW_TOAST_TIMEOUT = 10002;
	private static final int MSG_SHOW_BUBBLE_TOAST = 10003;
	
	@Override
	public void cancelToast(Handle handle)
	{
		// Only a ToastHandle made by showToast can be cancelled. A null handle is logged at
		// verbose level as a normal case, and any other handle type is logged as an error.
		if (handle == null || handle instanceof ToastHandle == false)
		{
			if (handle == null)
				LOG.V(TAG, "cancelToast() - Null handle");
			else
				LOG.E(TAG, "cancelToast() - invalid handle");
			return;
		}
		else if (isDependencyThread())
		{
			// m_BubbleToastManager stays null until the first showToast resolves it, so a cancel
			// before any show does nothing.
			if (m_BubbleToastManager != null)
				m_BubbleToastManager.closeBubbleToast(((ToastHandle)handle).bubbleToastHandle);
		}
		else
		{
			invokeAsync(new Runnable() 
			{
				@Override
				public void run() 
				{
					if (m_BubbleToastManager != null)
						m_BubbleToastManager.closeBubbleToast(((ToastHandle)handle).bubbleToastHandle);
				}
			});
		}
	}

	@Override
	protected void deinitializeOverride()
	{
		if (m_Toast != null)
		{
			m_Toast.cancel();
			m_Toast = null;
		}
		
		super.deinitializeOverride();
	}

	@Override
	protected void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case MSG_SHOW_TOAST_START:
			// The delayed start is dropped if the toast was never built or was released by
			// deinitializeOverride while the message was pending.
			if(m_Toast != null && m_ToastContainer != null)
			{
				m_Toast.setText(m_CurrentHandle.message);
				
				// setToastRotation must run before m_ToastContainerRotation is updated, because it
				// compares the new rotation with the old one to decide whether to swap the
				// offsets.
				setToastRotation();				
				// reset to new state
				m_ToastContainerRotation = getCameraActivity().rotation.getValue();
				m_ToastContainer.setRotation(m_ToastContainerRotation);
				m_Toast.show();
				// Once this fires the timeout flag is raised, so any later rotation cancels the
				// toast instead of showing it again.
				sendMessage(this, MSG_SHOW_TOAST_TIMEOUT, 2000L, true);
			}
			break;
			
		case MSG_SHOW_TOAST_TIMEOUT:
			if(m_Toast != null)
			{
				m_IsToastTimeout = true;
			}
			break;
			
		case MSG_SHOW_BUBBLE_TOAST:
			{
				// obj is the bubble handle that showToast queued with the caller's timeout.
				// Closing it here is what ends each bubble.
				Handle oldHandle = (Handle)msg.obj;
				if (m_BubbleToastManager != null && oldHandle != null)
					m_BubbleToastManager.closeBubbleToast(oldHandle);
			}
			break;
			
		default:
			super.handleMessage(msg);
			break;
		}
	}

	@Override
	protected void initializeOverride()
	{
		// The base initialization runs first, and then the handlers are bound.
		super.initializeOverride();
		
		// Bind event handlers
		IAutoFocusController afController = getUIComponent(IAutoFocusController.class);
		final HTCCamera cameraActivity = getCameraActivity();
		if (afController != null)
		{
			afController.autoFocusStartingEvent.addHandler(new EventHandler<AutoFocusEventArgs>()
			{
				@Override
				public void onEventReceived(Event<AutoFocusEventArgs> event, Object sender, AutoFocusEventArgs eventArgs) 
				{
					// Only touch focus clears the toast. Other focus modes leave it on screen.
					if (eventArgs.focusMode == AutoFocusMode.Touch) 
					{
						cancelToast(m_CurrentHandle);
					}
				}
			});
		}
		else
			LOG.W(TAG, "initializeOverride() - No IAutoFocusController interface");
		
		cameraActivity.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new com.htc.camera.base.EventHandler<EventArgs>() 
		{
			@Override
			public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs eventArgs) 		
			{
				cancelToast(m_CurrentHandle);
			}
		});
		
		// Cancels the current toast when the activity's paused state reaches true.
		legacyTriggers.add(new Trigger(cameraActivity.isActivityPaused, true) 
		{
			@Override
			protected void onEnter() 
			{
				cancelToast(m_CurrentHandle);
			}
		});
		
		cameraActivity.rotation.addChangedCallback(new PropertyChangedListener<UIRotation>()
		{
			@Override
			public void onPropertyChanged(Property<UIRotation> property, PropertyChangedEventArgs<UIRotation> eventArgs)
			{
				// A rotation after the timeout closes the toast. A rotation before it shows the
				// same handle again so that it is laid out for the new rotation.
				if(m_Toast != null)
				{
					if(m_IsToastTimeout)
	                {
						ToastManager.this.cancelToast(m_CurrentHandle);
	                }
					else if (m_CurrentHandle != null)
					{						
						showToast(m_CurrentHandle);
					}
				}
			}
			
		});
	}
	
	public void setToastRotation()
	{
		if (m_Toast != null)
		{
			// The current offsets and margins are read back so they can be kept or swapped below.
			int gravity_x = m_Toast.getXOffset();
			int gravity_y = m_Toast.getYOffset();
			float marginX = m_Toast.getHorizontalMargin();
			float marginY = m_Toast.getVerticalMargin();
			int status = ScreenResolution.CURRENT.statusBarHeight;
			int direction;
			// The status bar height becomes a margin on one side of the toast view, and the
			// gravity edge is picked per rotation. Landscape and any other value fall to the
			// default, which is bottom-centred.
			switch(getCameraActivity().rotation.getValue())
			{
				case Portrait:
					ViewUtil.setMargin(m_ToastContainer.getChildAt(0), status, 0, 0, 0);
					direction = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					break;

				case InversePortrait:
					ViewUtil.setMargin(m_ToastContainer.getChildAt(0), 0, 0, status, 0);
					direction = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					break;

				case InverseLandscape:
					ViewUtil.setMargin(m_ToastContainer.getChildAt(0), 0, status, 0, 0);
					direction = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					break;

				default:
					ViewUtil.setMargin(m_ToastContainer.getChildAt(0), 0, 0, 0, status);
					direction = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					break;
			}

			// If the orientation class (portrait or not) is unchanged, the values stay as they
			// are. After a quarter turn x and y swap: for example, x offset 0 and y offset 120
			// become x 120 and y 0, and the margins swap the same way.
			if (getCameraActivity().rotation.getValue().isPortrait() == m_ToastContainerRotation.isPortrait()) {
				m_Toast.setGravity(direction, gravity_x, gravity_y);
				m_Toast.setMargin(marginX, marginY);
			} else {
				m_Toast.setGravity(direction, gravity_y, gravity_x);
				m_Toast.setMargin(marginY, marginX);
			}
		}
	}

	@Override
	public Handle showToast(final String message, final int timeout)
	{
		// Make toast be cancellable
		final ToastHandle handle = new ToastHandle(message);
		
		// The bubble toast manager is looked up lazily on first use. If it cannot be found, null
		// is returned and nothing is shown.
		if (m_BubbleToastManager == null)
		{
			m_BubbleToastManager = getUIComponent(IBubbleToastManager.class);
			if (m_BubbleToastManager == null)
			{
				LOG.E(TAG, "showToast() - cannot find IBubbleToastManager");
				return null;
			}
		}
		
		if (isDependencyThread())
		{
			// The bubble is opened now, and the close message is queued with its handle and the
			// caller's timeout.
			handle.bubbleToastHandle = m_BubbleToastManager.showBubbleToast(message, BubbleToastPriority.Highest, 2);
			sendMessage(this, MSG_SHOW_BUBBLE_TOAST, 0, 0, handle.bubbleToastHandle, timeout);
		}
		else
		{
			LOG.V(TAG, "showToast() - Called from another thread");
			// Off the dependency thread the same steps are posted. The handle is returned at once,
			// and its bubbleToastHandle stays null until the posted task runs.
			invokeAsync(new Runnable() {
				@Override
				public void run() {
					CloseableHandle newHandle = m_BubbleToastManager.showBubbleToast(message, BubbleToastPriority.Highest, 2);
					handle.bubbleToastHandle = newHandle;
					sendMessage(ToastManager.this, MSG_SHOW_BUBBLE_TOAST, 0, 0, newHandle, timeout);
				}
			});
		}
		
		return handle;
	}

	@SuppressLint("ShowToast")
	private void showToast(ToastHandle handle)
	{
		// The toast is not shown or rebuilt while the component is not running.
		if (!isRunning())
		{
			LOG.E(TAG, "showToast() - Component is not running");
			return;
		}

		// An existing Toast is cancelled and reused. Otherwise one is built with LENGTH_LONG, and
		// its default view is wrapped in a RotateRelativeLayout so the container can be rotated.
		if (m_Toast != null)
			m_Toast.cancel();
		else
		{
			m_Toast = Toast.makeText(getCameraActivity(), handle.message, Toast.LENGTH_LONG);

			View toastView = m_Toast.getView();
			toastView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

			m_ToastContainer = new RotateRelativeLayout(getCameraActivity());
			m_ToastContainer.addView(toastView);
			m_Toast.setView(m_ToastContainer);
		}

		m_CurrentHandle = handle;
		m_IsToastTimeout = false;

		// Clearing the flag and removing any pending timeout restart the timeout window. The start
		// message is queued with a delay of 700.
		removeMessages(MSG_SHOW_TOAST_TIMEOUT);
		sendMessage(this, MSG_SHOW_TOAST_START, 700, true);
	}
	
	@Override
	public Handle showToast(String msg)
	{
		// Passes a default timeout of 3000 to the two-argument overload.
		return showToast(msg, 3000);
	}
	
	/**
	 * Resolved on the first showToast and reused after that.
	 */
	IBubbleToastManager m_BubbleToastManager;
	ToastHandle m_CurrentHandle;
	boolean m_IsToastTimeout;
	Toast m_Toast;
	private RotateRelativeLayout m_ToastContainer;
	/**
	 * Rotation the container was last set to. It stays SCREEN_ROTATION until the first start
	 * message records the real value.
	 */
	private UIRotation m_ToastContainerRotation = UIRotation.SCREEN_ROTATION;
}
