/*
 * Turns touches on the capture bar's buttons into press and release calls on CaptureBar. Touches
 * are refused while m_ActiveCaptureButtonType is 2. A touch outside the view bounds cancels any
 * pressed photo or video button. Otherwise the view is matched against the primary, top secondary
 * and bottom secondary buttons. For the primary and bottom buttons, the call is chosen by the
 * CaptureButtonFunction in the button's tag. Every other action, such as ACTION_MOVE, is still
 * returned as handled.
 */
package com.htc.camera.component;

import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.widget.CaptureBarButton;

/** OnTouchListener for capture bar buttons */
class CaptureBarTouchListener implements View.OnTouchListener
{
	//********************************
	// CaptureBarTouchListener
	//********************************
	CaptureBarTouchListener(CaptureBar captureBar)
	{
		this.captureBar = captureBar;
	}
	
	
	//********************************
	// onTouch
	//********************************
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// check parameter
		int width = view.getWidth();
		int height = view.getHeight();
		// Coordinates are relative to the view, so inside means 0..width and 0..height; on a
		// 100-wide view, x = 105 or x = -3 counts as outside.
		int x = (int)event.getX();
		int y = (int)event.getY();

		// Returning false leaves the event unconsumed and changes no button state.
		if (this.captureBar.m_ActiveCaptureButtonType == 2)
		{
			return false;
		}		
		else if (x < 0 || x > width || y < 0 || y > height)
		{
            // Only a button that is currently pressed is reset, so dragging out of an unpressed
            // view does nothing.
            if (this.captureBar.isPhotoCaptureButtonPressed.getValue() || this.captureBar.isVideoCaptureButtonPressed.getValue())
            {
                this.captureBar.resetCaptureButtons(true);
                // reset the video button
                this.captureBar.isVideoButtonClicked.setValue(false);
            }

            return false;
        }

		CaptureBarButton button;
		
		// handle different touch events
		switch (event.getAction())
		{
			//------ touch down ------
			case MotionEvent.ACTION_DOWN:
				// primary button
				if (view == this.captureBar.m_PrimaryButton)
				{
					button = (CaptureBarButton)view;
					
					// The tag must hold a CaptureBar.CaptureButtonFunction: another type makes the
					// cast throw, a null tag makes the switch throw, and any other function value
					// is ignored.
					switch ((CaptureBar.CaptureButtonFunction)button.getTag())
					{
						case TakePicture:
							this.captureBar.onCameraButtonPressed(button, 1);
							break;
							
						case StartStopRecording:
							this.captureBar.onCamcorderButtonPressed(button, 1);
							break;
					}
				}
				
				// top secondary button
				else if (view == this.captureBar.m_TopSecondaryButton)
				{
					this.captureBar.onTopSecondaryButtonPressed();
				}
				else if (view == this.captureBar.m_BottomSecondaryButton)
				{
					// Uses the same tag dispatch as the primary button, so this button can act as
					// shutter or record button.
					button = (CaptureBarButton)view;
					switch ((CaptureBar.CaptureButtonFunction)button.getTag())
					{
						case TakePicture:
							this.captureBar.onCameraButtonPressed(button, 1);
							break;

						case StartStopRecording:
							this.captureBar.onCamcorderButtonPressed(button, 1);
							break;
					}
				}
				break;
				
			//------ touch up ------
			case MotionEvent.ACTION_UP:
				// primary button
				if (view == this.captureBar.m_PrimaryButton)
				{
					button = (CaptureBarButton)view;
					
					switch ((CaptureBar.CaptureButtonFunction)button.getTag())
					{
						case TakePicture:
							this.captureBar.onCameraButtonReleased(button, 1);
							break;
							
						case StartStopRecording:
							this.captureBar.onCamcorderButtonReleased(button, 1);
							break;
					}
				}
				
				// top secondary button
				else if (view == this.captureBar.m_TopSecondaryButton)
				{
					this.captureBar.onTopSecondaryButtonReleased();
				}
				else if (view == this.captureBar.m_BottomSecondaryButton)
				{
					button = (CaptureBarButton)view;
					switch ((CaptureBar.CaptureButtonFunction)button.getTag())
					{
						case TakePicture:
							this.captureBar.onCameraButtonReleased(button, 1);
							break;

						case StartStopRecording:
							this.captureBar.onCamcorderButtonReleased(button, 1);
							break;
					}
				}
				break;
		}
		
		// handled
		return true;
	}


	// Private members
	final CaptureBar captureBar;
}
