/*
 * Main-thread UI for the low-power warning: it links to PowerWarningController on the camera
 * thread, prepares a landscape container that swallows touches, and reacts to warning and
 * emergency messages, key presses and activity triggers. Messages set m_IsLowPower and call
 * updateWarningLayout, which after null checks hides the layout. The pause and preview-start
 * triggers reset the flags held on HTCCamera and hide it as well. m_IsShown, cleared whenever the
 * layout is hidden, decides whether key presses other than Back are consumed.
 */
package com.htc.camera.component;

import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;

public class PowerWarningUI extends BaseUIComponent
{
	// Messages
	private static final int MSG_PWR_WARNING = 1;
	private static final int MSG_PWR_EMERGENCY = 2;

	// Private fields
	private HTCCamera m_HTCCamera;
	private CameraThread m_CameraThread;

	private View m_PowerWarningBase;
	private RotateRelativeLayout m_PowerWarningContainer;
	private PowerWarningController m_PowerWarningController;
	boolean m_IsShown = false;
	private boolean m_IsLowPower = false;

	public PowerWarningUI(HTCCamera HTCCamera)
	{
		super("PowerWarning UI", true, HTCCamera, 2131624189);
	}

	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();

		// Repeats the lookup until the camera thread returns a component under the controller's
		// registered name, so initialization does not continue until the controller exists.
		while (m_PowerWarningController == null)
		{
			m_PowerWarningController = (PowerWarningController) getCameraThread().getComponent("PowerWarning Controller");
		}
		m_PowerWarningController.link(this);

		this.m_PowerWarningBase = this.getBaseLayout();
		this.m_PowerWarningContainer = (RotateRelativeLayout) this.m_PowerWarningBase.findViewById(R.id.power_warning_container);
		this.m_PowerWarningContainer.setRotation(UIRotation.Landscape);
		// consume all touches on the warning container
		this.m_PowerWarningContainer.setOnTouchListener(
				new View.OnTouchListener()
				{
					public boolean onTouch(View v, MotionEvent e)
					{
						// Returning true marks each touch as handled, so it does not reach the
						// views underneath.
						return true;
					}
				});
		m_HTCCamera = getCameraActivity();
		m_CameraThread = getCameraThread();
		registerListeners();
	}


	@Override
	protected void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_PWR_WARNING:
				if (m_HTCCamera != null)
				{
					// A normal warning is dropped while HTCCamera blocks power warnings; the
					// emergency case below ignores that block.
					if(!m_HTCCamera.isBlockPowerWarning())
					{
						m_IsLowPower = true;
						updateWarningLayout(false);
					}
					else
					{
						LOG.W(TAG, "HTCCamera.isBlockPowerWarning = true");
					}
				}
				break;
			case MSG_PWR_EMERGENCY:
				if (m_HTCCamera != null)
				{
					m_IsLowPower = true;
					updateWarningLayout(true);
				}
				break;
			default:
				super.handleMessage(msg);
		}
	}

	private void registerListeners()
	{
		HTCCamera htccamera = getCameraActivity();

		htccamera.keyDownEvent.addHandler(new EventHandler<KeyEventArgs>()
		{
			@Override
			public void onEventReceived(Event<KeyEventArgs> eventSource, Object sender, KeyEventArgs eventArgs)
			{

				// While the warning is shown, every key except Back is marked handled, leaving
				// Back free to act.
				if (PowerWarningUI.this.m_IsShown && eventArgs.keyCode != KeyEvent.KEYCODE_BACK)
				{
					eventArgs.setHandled();
				}
			}
		});

		this.legacyTriggers.add(new com.htc.camera.trigger.Trigger(htccamera.isActivityPaused, false)
		{
			@Override
			protected void onEnter()
			{
				resetPowerWarningSettings();
			}
		});

		this.legacyTriggers.add(new com.htc.camera.trigger.Trigger(htccamera.isPreviewStarted, true)
		{
			@Override
			protected void onEnter()
			{
				resetPowerWarningSettings();
				updateWarningLayout(false);
			}
		});
	}


	/**
	 * Updates warning layout.
	 * @param isEmergency: whether it is low emergency shutdown.
	 */
	final void updateWarningLayout(boolean isEmergency)
	{
		if (m_HTCCamera == null)
		{
			LOG.E(TAG, "m_HTCCamera == null");
			return;
		}

		if (m_CameraThread == null)
		{
			LOG.E(TAG, "m_CameraThread == null");
			return;
		}

		// isEmergency does not change the outcome; both the warning and the emergency path end
		// here.
		hideLayout();
	}

	/**
	 * Hides power warning layout.
	 */
	private void hideLayout()
	{
		// Before initializeOverride assigns the base view this stays null, so nothing is hidden
		// and m_IsShown is left unchanged.
		if (m_PowerWarningBase != null)
		{
			showUI(m_PowerWarningBase, false, false);
			this.m_IsShown = false;
		}

	}

	/**
	 * Resets power warning settings.
	 */
	final void resetPowerWarningSettings()
	{
		m_IsLowPower = false;
		if (m_HTCCamera != null)
		{
			// m_IsLowPower is cleared even when m_HTCCamera is null; only these camera-side flags
			// depend on it.
			m_HTCCamera.setBlockPowerWarning(false);
			m_HTCCamera.setPowerWarning(false);
		}
		hideLayout();

	}
}
