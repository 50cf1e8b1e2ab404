package com.htc.camera.burst;

import android.os.Message;

import com.htc.camera.CameraController;
import com.htc.camera.CameraThread;
import com.htc.camera.Handle;
import com.htc.camera.HtcCallbackEventArgs;
import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

/**
 * Base class of camera used to capture burst shots automatically
 */
abstract public class AutoBurstCameraBase extends BurstCameraBase
{
	//############################################################################################################
	// [Definitions]
	//############################################################################################################

	private static final int DELAY_SECONDS_TO_WAIT_BURST_DONE = 5;
	

	//############################################################################################################
	// [Variables]
	//############################################################################################################

	/**
	 * State of auto-burst image capturing
	 */
	AutoBurstState m_AutoBurstState;

	/**
	 * Indicate whether burst-done call-back is received or not
	 */
	private boolean m_IsBurstDoneReceived;


	//############################################################################################################
	// [Constructor]
	//############################################################################################################

	/**
	 * Initialize AutoBurstCameraBase instance
	 * @param name Camera component name
	 * @param cameraThread CameraThread instance
	 */
	protected AutoBurstCameraBase(String name, CameraThread cameraThread)
	{
		// The true and false flags are passed to BurstCameraBase unchanged. Their meaning is
		// defined there.
		super(name, true, cameraThread, false);

		// enable logs
		burstCameraState.enableLogs(4);
		numberOfTakenPictures.enableLogs(4);
		numberOfReceivedShutters.enableLogs(4);
		numberOfReceivedJpegs.enableLogs(4);

		// [START] Number of taken pictures = Number of received shutters
		numberOfReceivedShutters.addChangedCallback(new PropertyChangedListener<Integer>() {
			@Override
			public void onPropertyChanged(Property<Integer> property, PropertyChangedEventArgs<Integer> e) {
				// Each shutter counts as one taken picture, so the two counts always stay equal.
				numberOfTakenPictures.setValue(propertyOwnerKey, e.newValue);
			}
		});
		// [END] Number of taken pictures = Number of received shutters
	}


	//############################################################################################################
	// [Methods]
	//############################################################################################################

	/**
	 * Check and get properties
	 * @return Auto-burst state
	 */
	protected final AutoBurstState getAutoBurstState()
	{
		return m_AutoBurstState;
	}
	
	
	/**
	 * Handle the specific message sent to this component
	 * @param msg Message to handle
	 */
	@Override
	protected void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			// HTC call-back timeout
			case 10001:
			{
				LOG.E(TAG, "handleMessage() - HTC call-back timeout");
				
				// cancel take-picture() call
				CameraController cameraController = this.getCameraController();
				if (cameraController != null)
					cameraController.cancelTakePicture();

				// handle burst-done
				this.onBurstDoneReceived();

				break;
			}

			// shutter call-back timeout
			case 10002:
			{
				LOG.E(TAG, "handleMessage() - shutter call-back timeout");
				
				// cancel take-picture() call
				CameraController cameraController = this.getCameraController();
				if (cameraController != null)
					cameraController.cancelTakePicture();

				// handle burst-done
				this.onBurstDoneReceived();

				break;
			}
			
			default:
			{
				super.handleMessage(msg);
				break;
			}
		}
	}


	/**
	 * [OVERRIDE-HIDE]
	 * Called by initialize() method
	 */
	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();

		// get camera thread
		CameraThread cameraThread = this.getCameraThread();

		// [START] Handle camera closing event
		cameraThread.cameraClosingEvent.addHandler(new EventHandler<EventArgs>() {
			@Override
			public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs e) {
				// clear auto-burst state
				m_AutoBurstState = null;
			}
		});
		// [END] Handle camera closing event

		// [START] Handle HTC call-back
		cameraThread.HtcCallbackReceivedEvent.addHandler(new EventHandler<HtcCallbackEventArgs>() {
			@Override
			public void onEventReceived(Event<HtcCallbackEventArgs> event, Object sender, HtcCallbackEventArgs e) {
				onHtcCallbackReceived(e);
			}
		});
		// [END] Handle HTC call-back
	}


	/**
	 * Called when burst-done message is received from HTC customized call-back
	 */
	protected void onBurstDoneReceived()
	{
		// check session
		if (this.getSessionHandle() == null)
		{
			LOG.W(TAG, "onBurstDoneReceived() - Not capturing, ignore call-back");
			return;
		}

		// check current state
		switch (burstCameraState.getValue())
		{
			case TakingBurstShots:
			{
				// Setting this flag without leaving TakingBurstShots lets a later stopBurstShots()
				// see that burst-done already arrived and finish the burst right away instead of
				// waiting for the timeout.
				m_IsBurstDoneReceived = true;

				// If burst-done arrives before any shutter, no picture will follow, so the state
				// is forced to StoppingBurstShots and control falls through to finish the burst at
				// once.
				if (numberOfReceivedShutters.getValue() < 1)
				{
					this.burstCameraState.setValue(propertyOwnerKey, BurstCameraState.StoppingBurstShots);
					LOG.W(TAG, "onBurstDoneReceived() - no shutter callback received");
				}
				else
				{
					LOG.W(TAG, "onBurstDoneReceived() - Taking burst-shots, save state");
					return;
				}

				// no break here!
			}
			
			// Reached directly, or by fall-through from TakingBurstShots when no shutter was
			// received. Both timeout messages are removed before resetting so a pending timeout
			// cannot run onBurstDoneReceived() again on the next session.
			case StoppingBurstShots:
			{
				LOG.W(TAG, "onBurstDoneReceived()");
				// remove callback time out message
				removeMessages(10001);
				removeMessages(10002);
				this.onResetStates();
				break;
			}
			
			default:
			{
				LOG.E(TAG, "onBurstDoneReceived() - Current burst camera state is " + this.burstCameraState);
				break;
			}
		}
	}
	
	
	/**
	 * [CALLED_ON_CAMERA_THREAD]
	 * Called when {@link BurstCameraBase#onBurstShotShutterReceived(Handle)} is called
	 * @param sessionHandle Session handle
	 * @return True if received shutter is valid
	 */
	@Override
	protected boolean onBurstShotShutterReceived(Handle sessionHandle)
	{
		// super
		if (!super.onBurstShotShutterReceived(sessionHandle))
			return false;

		// remove callback time out message
		removeMessages(10002);

		// check state
		if (this.burstCameraState.checkValueEquality(BurstCameraState.StoppingBurstShots) &&
			this.numberOfReceivedShutters.checkValueEquality(1) &&
			m_AutoBurstState == AutoBurstState.Capturing)
		{
			// HTC call-back is not received yet
			LOG.V(TAG, "onBurstShotShutterReceived() - Stop burst shots");

			// start waiting HTC call-back
			this.sendMessage(this, 10001, DELAY_SECONDS_TO_WAIT_BURST_DONE * 1000);

			// set auto burst done
			this.setAutoBurstState(AutoBurstState.Done, true);
		}

		// return result
		return true;
	}


	/**
	 * Called when HTC customized call-back is received
	 * @param e Event data
	 */
	protected void onHtcCallbackReceived(HtcCallbackEventArgs e)
	{
		// check event id
		switch (e.type)
		{
			// Only event type 8 with arg1 3 is treated as burst-done. Every other HTC call-back is
			// ignored here.
			case 8:
			{
				switch (e.arg1)
				{
					// burst-done
					case 3:
						this.onBurstDoneReceived();
						break;
				}
				break;
			}
		}
	}


	/**
	 * [CALLED_ON_CAMERA_THREAD]
	 * Called when camera session is reset 
	 */
	@Override
	protected void onResetStates()
	{
		// reset states
		m_IsBurstDoneReceived = false;
		
		// super
		super.onResetStates();
	}


	/**
	 * [CALLED_ON_CAMERA_THREAD]
	 * Set auto-burst state
	 * @param cameraController CameraController instance
	 * @param autoBurstState New auto-burst state to set
	 * @param applyChanges Indicate whether setting parameters to camera immediately or not
	 */
	protected void onSetAutoBurstState(CameraController cameraController, AutoBurstState autoBurstState, boolean applyChanges)
	{
		// The parameter value is queued here. The camera only gets it when applyChanges is true or
		// when parameters are applied later.
		cameraController.setCameraParameter("contiburst-state", autoBurstState.parameterValue);

		if (applyChanges)
			cameraController.doSetCameraParameters();
	}


	/**
	 * [CALLED_ON_CAMERA_THREAD]
	 * Set auto-burst state
	 * @param autoBurstState New auto-burst state to set
	 * @param applyChanges Indicate whether setting parameters to camera immediately or not
	 * @return True if auto-burst state is set successfully, otherwise false
	 */
	protected final boolean setAutoBurstState(AutoBurstState autoBurstState, boolean applyChanges)
	{
		LOG.V(TAG, "setAutoBurstState(", autoBurstState, ")");

		// check state
		if (m_AutoBurstState == autoBurstState)
			return true;

		// get camera controller
		CameraController cameraController = this.getCameraController();
		if (cameraController == null)
		{
			LOG.W(TAG, "setAutoBurstState() - No camera controller to set capture state");
			return false;
		}

		// set auto-burst state
		LOG.V(TAG, "setAutoBurstState() - Set capture state to '" + autoBurstState.parameterValue + "'");
		this.onSetAutoBurstState(cameraController, autoBurstState, applyChanges);
		// The cached state is updated only after the parameter is handed to the controller, so a
		// missing controller leaves it unchanged.
		m_AutoBurstState = autoBurstState;

		// complete
		return true;
	}


	/**
	 * Start burst shots immediately
	 * @return True if burst shots are started successfully, otherwise false
	 */
	@Override
	public boolean startBurstShots()
	{
		this.threadAccessCheck();
		
		// check state
		if (!this.isRunning())
		{
			LOG.E(TAG, "startBurstShots() - Component is not running");
			return false;
		}
		LOG.V(TAG, "startBurstShots()");

		// get burst camera state
		BurstCameraState state = this.burstCameraState.getValue();

		// start taking pictures
		switch (state)
		{
			case TakingBurstShots:
			{
				LOG.V(TAG, "startBurstShots() - Already taking burst shots");
				break;
			}

			case Ready:
			{
				// set auto-burst state
				if (!this.setAutoBurstState(AutoBurstState.Capturing, true))
				{
					LOG.E(TAG, "startBurstShots() - Fail to set auto-burst state");
					return false;
				}

				if (!this.takePicture(true))
					return false;
				break;
			}

			// The state still becomes TakingBurstShots below, so the burst continues after the
			// single shot.
			case TakingOneShot:
			{
				LOG.V(TAG, "startBurstShots() - Taking one shot, start burst shots later");
				break;
			}

			default:
			{
				LOG.E(TAG, "startBurstShots() - Current burst camera state is " + this.burstCameraState);
				return false;
			}
		}

		// set state
		this.burstCameraState.setValue(propertyOwnerKey, BurstCameraState.TakingBurstShots);

		// complete
		return true;
	}


	/**
	 * Stop burst shots
	 */
	@Override
	public void stopBurstShots()
	{
		this.threadAccessCheck();
		
		// check state
		if (!this.isRunning())
		{
			LOG.E(TAG, "stopBurstShots() - Component is not running");
			return;
		}
		LOG.V(TAG, "stopBurstShots()");

		// check current state
		switch (this.burstCameraState.getValue())
		{
			case TakingBurstShots:
			{
				LOG.W(TAG, "stopBurstShots() - Stop burst shots");

				// reset time out limit for stopping auto-burst shots
				if (numberOfReceivedShutters.getValue() > 0)
				{
					this.setAutoBurstState(AutoBurstState.Done, true);

					// When burst-done was already received during TakingBurstShots, no HTC
					// call-back is left to wait for. The burst is finished asynchronously so that
					// the state set below is StoppingBurstShots before onBurstDoneReceived()
					// checks it.
					if (!m_IsBurstDoneReceived)
						this.sendMessage(this, 10001, DELAY_SECONDS_TO_WAIT_BURST_DONE * 1000);
					else
					{
						LOG.W(TAG, "stopBurstShots() - Burst-done call-back is received");

						// handle burst-done asynchronously
						this.invokeAsync(new Runnable() {
							@Override
							public void run() {
								onBurstDoneReceived();
							}
						});
					}
				}
				else
				{
					LOG.W(TAG, "stopBurstShots() - First shutter call-back has not been received, stop burst shots later");
					this.sendMessage(this, 10002, DELAY_SECONDS_TO_WAIT_BURST_DONE * 1000);
					this.setAutoBurstState(AutoBurstState.Done, true);
				}

				// set state
				this.burstCameraState.setValue(propertyOwnerKey, BurstCameraState.StoppingBurstShots);
				break;
			}

			case StoppingBurstShots:
			{
				LOG.W(TAG, "stopBurstShots() - Already stopping burst shots");
				break;
			}

			default:
			{
				LOG.W(TAG, "stopBurstShots() - Current burst camera state is " + this.burstCameraState);
				break;
			}
		}
	}
}
