package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.CameraThread;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.R;
import com.htc.camera.TakingPictureState;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.effect.EisScene;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

/**
 * Shows a processing dialog during RAW capture, and after the shutter while an EisScene picture is
 * being taken or processed.
 */
public class ProcessingDialogUI extends CameraComponent
{
	// ===========================================================
	// Message ID
	// ===========================================================

	/**
	 * Notify start of capturing RAW photo.
	 */
	private static final int PROCESSING_DIALOG_MSG_START_CAPTURING_RAW_PHOTO = 10000;

	/**
	 * Notify end of capturing RAW photo.
	 */
	private static final int PROCESSING_DIALOG_MSG_END_CAPTURING_RAW_PHOTO = 10001;

	// ===========================================================
	// Fields
	// ===========================================================

	// Processing dialog
	private ProcessingDialogComponent m_ProcessingDialogManager;
	/**
	 * Non-null while this component has a dialog open; it prevents showing a second one.
	 */
	private Handle m_ProcessingDialogHandle;

	// Status
	private boolean m_IsCapturingRawPhoto;
	/**
	 * Set by the shutter event and cleared once the taking picture state returns to Preparing or
	 * Ready.
	 */
	boolean m_IsShutterReceived;

	// ===========================================================
	// Constructors
	// ===========================================================
	public ProcessingDialogUI(HTCCamera activity)
	{
		// Super
		super("Processing Dialog UI", true, activity);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/* Override */

	@Override
	protected void initializeOverride()
	{
		// Super
		super.initializeOverride();

		// Get activity
		HTCCamera activity = getCameraActivity();

		// Get processing dialog manager
		m_ProcessingDialogManager = getUIComponent(ProcessingDialogComponent.class);
		// Without a manager the dialog is never shown; the closing branch still assumes it exists
		// when a handle is held.
		if (m_ProcessingDialogManager == null)
			LOG.E(TAG, "initializeOverride() - Cannot get IProcessingDialogManager");

		// Listen to TakingPictureState change
		activity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>()
		{
			@Override
			public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> e)
			{
				// Update
				updateProcessingDialog();
			}
		});

		// Listen to shutter event
		activity.shutterEvent.addHandler(new EventHandler<CaptureEventArgs>()
		{
			@Override
			public void onEventReceived(Event<CaptureEventArgs> event, Object sender, CaptureEventArgs eventArgs)
			{
				// Mark shutter received
				m_IsShutterReceived = true;

				// Update
				updateProcessingDialog();
			}
		});

		// Link to camera thread
		getCameraThread().invokeAsync(new Runnable()
		{
			@Override
			public void run()
			{
				// Forward
				linkToCameraThread();
			}
		});
	}

	@Override
	protected void handleMessage(Message msg)
	{
		// Check message
		switch (msg.what)
		{
		// Start capturing RAW photo
		case PROCESSING_DIALOG_MSG_START_CAPTURING_RAW_PHOTO:
			// Store
			m_IsCapturingRawPhoto = true;

			// Update
			updateProcessingDialog();
			// RAW capture alone is enough to require the dialog, whatever the taking picture state
			// is.
			break;

		// End capturing RAW photo
		case PROCESSING_DIALOG_MSG_END_CAPTURING_RAW_PHOTO:
			// Store
			m_IsCapturingRawPhoto = false;

			// Update
			updateProcessingDialog();
			break;

		// Others
		default:
			super.handleMessage(msg);
			break;
		}
	}

	/**
	 * Link to camera thread.
	 */
	final void linkToCameraThread()
	{
		// Get camera thread
		CameraThread cameraThread = getCameraThread();

		// Listen to IsCapturingRawPhoto
		cameraThread.addPropertyChangedCallback(CameraThread.PROPERTY_IS_CAPTURING_RAW_PHOTO, new com.htc.camera.base.PropertyChangedListener<Boolean>()
		{
			// Runs on the camera thread; the change is sent as a message so the flag and dialog
			// are updated on this component's thread.
			@Override
			public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e)
			{
				// Check value
				if (e.newValue)
					sendMessage(ProcessingDialogUI.this, PROCESSING_DIALOG_MSG_START_CAPTURING_RAW_PHOTO);
				else
					sendMessage(ProcessingDialogUI.this, PROCESSING_DIALOG_MSG_END_CAPTURING_RAW_PHOTO);
			}
		});
	}

	/**
	 * Update processing dialog.
	 */
	final void updateProcessingDialog()
	{
		// Check whether capturing RAW photo
		boolean processingDialogRequired = m_IsCapturingRawPhoto;

		// Get activity
		HTCCamera activity = getCameraActivity();

		// Check processing dialog
		if (!processingDialogRequired)
		{
			// Check taking picture state
			switch (activity.takingPictureState.getValue())
			{
			// Processing
			case TakingPicture:
			// The EIS case needs a shutter seen in this capture, so entering these states without
			// one shows nothing.
			case Processing:
				// Check scene
				if (m_IsShutterReceived && activity.currentScene.getValue() instanceof EisScene)
					processingDialogRequired = true;
				break;

			// Others
			default:
				break;
			}
		}

		// Check taking picture state
		if (m_IsShutterReceived)
		{
			// The reset happens after the requirement is computed, so the current update still
			// uses this capture's flag.
			switch (activity.takingPictureState.getValue())
			{
			// Not waiting
			case Preparing:
			case Ready:
				// Reset
				m_IsShutterReceived = false;
				break;

			// Others
			default:
				break;
			}
		}

		// Check whether processing dialog is required
		if (processingDialogRequired)
		{
			// Show processing dialog
			if (m_ProcessingDialogHandle == null && m_ProcessingDialogManager != null)
				m_ProcessingDialogHandle = m_ProcessingDialogManager.showProcessingDialog(R.string.processing_image);
		}
		else
		{
			// Close processing dialog
			if (m_ProcessingDialogHandle != null)
			{
				// Close progress dialog
				m_ProcessingDialogManager.closeProcessingDialog(m_ProcessingDialogHandle);
				// Cleared so the next required period opens a new dialog.
				m_ProcessingDialogHandle = null;
			}
		}
	}
}
