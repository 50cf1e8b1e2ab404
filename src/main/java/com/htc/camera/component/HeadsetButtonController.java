/*
 * Turns a camera-button broadcast into a take-picture request, disabling the action screen for
 * that capture. It counts how many of those disables it still owes a re-enable. Media-button
 * intents with a headset-hook or play/pause key are turned into camera key events and raised on
 * the activity's key-down or key-up event. The filter built here adds only ACTION_CAMERA_BUTTON.
 * Triggers installed at initialization pay back the owed re-enables: one each time the
 * taking-picture state returns to Ready, and all of them when the activity is paused.
 */
package com.htc.camera.component;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.TakingPictureState;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.trigger.Trigger;

final class HeadsetButtonController extends IntentReceiver
{
    /**
     * Initializes a new instance of the HeadsetButtonController class.
     *
     * @param activity - The camera object which other component access.
     */
    public HeadsetButtonController(HTCCamera activity)
    {
        super("Headset Button Controller", false, activity,
              2,
              3);
    }

    //***************************************
    // Protected Methods
    //***************************************

    @Override
    protected void onIntentReceived(Context context, Intent intent)
    {
    	if (intent.getAction() == Intent.ACTION_CAMERA_BUTTON)
        {
    		LOG.V(TAG, "Trigger taking picture by phone button");
    		
    		// Disable action screen first, re-enable it when take-picture failed
    		final HTCCamera activity = getCameraActivity();
    		// The action screen is disabled before the capture starts. When takePicture succeeds,
    		// the counter records one re-enable owed. When it fails, the screen is re-enabled at
    		// once and nothing is counted.
    		activity.disableActionScreen();
    		if (activity.takePicture("Press Headset Camera Button"))
    		{
    			// Should take picture
    			m_ActionScreenDisableCounter++;
    		}
    		else
    		{
    			LOG.E(TAG, "Cannot take picture");
    			activity.enableActionScreen();
    		}
        }
    	else if (intent.getAction() == Intent.ACTION_MEDIA_BUTTON)
    	{
    		// A media-button intent without a key event is logged and ignored.
    		KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
    		if (keyEvent == null)
    		{
    			 LOG.E(TAG, "onIntentReceived() - No key event");
    		}
    		else
    		{
    			boolean isDown;
                int action = keyEvent.getAction();
                // Only KEYCODE_HEADSETHOOK and KEYCODE_MEDIA_PLAY_PAUSE with ACTION_DOWN or
                // ACTION_UP get through. Any other key or action returns without raising an event.
                switch (keyEvent.getKeyCode())
                {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    switch (action)
                    {
                    case KeyEvent.ACTION_DOWN:
                        isDown = true;
                        break;
                    case KeyEvent.ACTION_UP:
                        isDown = false;
                        break;
                    default:
                        // Do we need to handle KeyEvent.ACTION_MULTIPLE?
                        return;
                    }
                    break;
                default:
                	return;
                }
                
                // The down time, event time, action and repeat count are copied, and only the key
                // code is replaced with KEYCODE_CAMERA. Key listeners therefore see a camera key
                // press.
                KeyEvent cameraKeyEvent = new KeyEvent(keyEvent.getDownTime(),
                                                    keyEvent.getEventTime(),
                                                    keyEvent.getAction(),
                                                    KeyEvent.KEYCODE_CAMERA,
                                                    keyEvent.getRepeatCount());
                
                KeyEventArgs eventArgs = new KeyEventArgs(cameraKeyEvent);
                if (isDown)
                {
                	getCameraActivity().keyDownEvent.raise(this, eventArgs);
                }
                else
                {
                	getCameraActivity().keyUpEvent.raise(this, eventArgs);
                }
    		}
    	}
    }

    //***************************************
    // Protected Methods
    //***************************************

    @Override
    protected void onReceiverRegistered()
    {
        super.onReceiverRegistered();
    }

    @Override
    protected void onReceiverUnregistered()
    {
        super.onReceiverUnregistered();
    }

    @Override
    protected void prepareIntentFilter(IntentFilter filter)
    {
    	filter.addAction(Intent.ACTION_CAMERA_BUTTON);
    	filter.setPriority(1001);
    }
    //***************************************
    // Fields and initialization
    //***************************************
    
    int m_ActionScreenDisableCounter;
	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();
		
		final HTCCamera activity = getCameraActivity();
		// Reset ActionScreen State
		this.legacyTriggers.add(new Trigger(activity.isActivityPaused, true)
		{
			@Override
			protected void onEnter()
			{
				// On pause, every outstanding disable is re-enabled and the counter drops to zero.
				// For example, two successful button captures still pending lead to two
				// enableActionScreen calls.
				while (m_ActionScreenDisableCounter > 0)
                {
					// Re-enable the action screen disabled by the camera button
					getCameraActivity().enableActionScreen();
					m_ActionScreenDisableCounter--;
                }
			}
		});
		this.legacyTriggers.add(new Trigger(activity.takingPictureState, TakingPictureState.Ready)
		{
			@Override
			protected void onEnter()
			{
				// Each return to Ready re-enables one owed disable. With no debt, the counter
				// never goes below zero.
				if(m_ActionScreenDisableCounter > 0)
				{
					m_ActionScreenDisableCounter--;
					getCameraActivity().enableActionScreen();
				}
			}
		});
	}
    
}
