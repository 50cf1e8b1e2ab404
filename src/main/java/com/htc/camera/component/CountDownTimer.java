/*
 * Runs one self-timer countdown at a time and shows the remaining count in a rotatable on-screen
 * counter. startCountDown stores the handle and calls countDownSelfTimer directly for the first
 * tick. Each tick updates the text, raises timerTickEvent and posts message 6 to itself for the
 * next tick, until zero, when timerFinishedEvent fires. The isSelfTimerStarted property is set
 * true on the first tick and false at the end or on stop, and it drives the counter's visibility
 * through the callback registered in initializeOverride.
 */
package com.htc.camera.component;

import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.camera.AsyncInvoker;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.ScreenResolution;
import com.htc.camera.photopattern.SelfTimerEventArgs;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;

import java.util.Locale;

public class CountDownTimer extends ICountDownTimer {

	/**
	 * Holds the active countdown, or null when idle; startCountDown refuses to start another while
	 * this is set.
	 */
	private CountDownTimerHandle mCurrentHandle;
	private TextView m_SelfTimerCounterTextView;
	
	/**
	 * Holds the elapsedRealtime of the first tick, the reference that every later tick measures
	 * its drift against.
	 */
	private long mSelfTimerStartTime;
	/**
	 * Holds the last timeLeft seen by countDownSelfTimer, which stopCountDown reports in the
	 * cancel event.
	 */
	private long mSelfTimerRemainingTime;
	public CountDownTimer(HTCCamera camera) {
		super("CountDownTimer", true, camera, true);
	}
	
	private RotateRelativeLayout m_SelfTimerCounterContainer;
	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();
		
		// The container may be missing from the layout, so each later use checks it for null.
		m_SelfTimerCounterContainer = (RotateRelativeLayout)getCameraActivity().getCaptureUiContainer().findViewById(R.id.count_down_text);
		
		if(null != m_SelfTimerCounterContainer)
		{
			updateSelfTimerContainerRotation();
			m_SelfTimerCounterTextView = (TextView)m_SelfTimerCounterContainer.findViewById(R.id.count_down_text_textview);
		}
        
        // Shows or hides the counter whenever the started flag changes value.
        isSelfTimerStarted.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args) {
            	showSelfTimerCounter(args.newValue);
            }
        });
	}
	
	/**
	 * Rotation is recomputed before showing so the counter appears in the current orientation;
	 * hiding leaves the layout untouched.
	 */
	final void showSelfTimerCounter(boolean visible)
	{
		if(null != m_SelfTimerCounterContainer){
			if(!visible){					
				showUI(m_SelfTimerCounterContainer,false, false);				
			}else{
				updateSelfTimerContainerRotation();
				showUI(m_SelfTimerCounterContainer,true, true);
			}		
		}
	}	
    /**
     * Repositions only while the counter is visible, since showSelfTimerCounter recomputes the
     * layout on the next show.
     */
    @Override
    protected void onUIRotationChanged(UIRotation oldRotation, UIRotation newRotation)
    {
    	if(null != m_SelfTimerCounterContainer)
		{
			if(m_SelfTimerCounterContainer.getVisibility() == View.VISIBLE)
				updateSelfTimerContainerRotation();
		}
    }
	
	/**
	 * Rotates the container and places it against its parent. For a centered front camera, the
	 * container is vertically centered on the screen height, moved up by an offset that depends on
	 * orientation, and anchored to the top. For a left camera, the chosen margin is applied as a
	 * bottom margin against the parent bottom.
	 */
	private void updateSelfTimerContainerRotation()
	{
		if (m_SelfTimerCounterContainer == null)
		{
			LOG.W(TAG, "updateSelfTimerContainerRotation() - m_SelfTimerCounterContainer is null.");
		}
		else
		{
			UIRotation rotation = getUIRotation();			
			// Set container rotation
			m_SelfTimerCounterContainer.setRotation(rotation);
			
			DisplayDevice.FrontCameraPosition cameraPos = DisplayDevice.getFrontCameraPosition();						
			boolean isFront = cameraPos.equals(DisplayDevice.FrontCameraPosition.Center);			
			boolean isLeft = !isFront && cameraPos == DisplayDevice.FrontCameraPosition.Left;			
			int topMargin = 0;
			int leftMargin;			
			
			if(isFront){		
				 // For example, a screen height of 1920 and a container height of 200 give 860
				 // before the offset is subtracted.
				 topMargin = (ScreenResolution.CURRENT.actualHeight -m_SelfTimerCounterContainer.getHeight())/2;					
				 topMargin = topMargin - (rotation.isLandscape()?  getDimension(R.dimen.count_down_offset_front_h):  getDimension(R.dimen.count_down_offset_front_v));				 
			}
			
			// Left margin depends on rotation only, top margin also on camera position when not centered
			switch (rotation) {
	    	case Portrait:
	    		leftMargin = getDimension(2131231214);
	    		if(!isFront)
	    			topMargin = isLeft ? getDimension(2131231208) : getDimension(2131231218);
				break;
	    	case InverseLandscape:
	    		leftMargin = getDimension(2131231211);
	    		if(!isFront)
	    			topMargin = isLeft ? getDimension(2131231205) : getDimension(2131231215);
	    		break;
			case InversePortrait:
				leftMargin = getDimension(2131231212);
				if(!isFront)
					topMargin = isLeft ? getDimension(2131231206) : getDimension(2131231216);
	    		break;
	    	default:
	    		leftMargin = getDimension(2131231213);	
	    		if(!isFront)
	    			topMargin = isLeft ? getDimension(2131231207) : getDimension(2131231217);
	    		break;
			}
			
				
			// Rules are added to the existing layout params rather than replacing them.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) m_SelfTimerCounterContainer.getLayoutParams();
			if(isFront)				
			{
				param.topMargin = topMargin;
				param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			else {
				if(isLeft)				
				{
					 param.bottomMargin = topMargin;
					 param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				else 
				{
					 param.topMargin = topMargin;
					 param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
			}
			param.leftMargin = leftMargin;
			param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
		
			m_SelfTimerCounterContainer.requestLayout();
		}
	}
	
	@Override
	protected void handleMessage(Message message) {
		switch (message.what) {
		case 6:
			countDownSelfTimer(message.arg1, message.arg2);
			break;
		default:
			super.handleMessage(message);
			break;
		}
	}

	/**
	 * Tick k, where timeLeft is timeout minus k, should land k*1000 ms after the first tick, so
	 * the next delay is 1000 minus the current lateness. For example, with timeout 10, timeLeft 7
	 * and 3050 ms elapsed, the lateness is 50 and the interval is 950. The clamp to 900..1100
	 * limits each correction to 100 ms.
	 */
	private void countDownSelfTimer(int timeout, int timeLeft) {
		
		LOG.V(TAG, "countDownSelfTimer(", timeLeft, "/", timeout, ")");

		SelfTimerEventArgs args = new SelfTimerEventArgs(mCurrentHandle, mCurrentHandle.name, timeout, timeLeft, null);		
		mSelfTimerRemainingTime = timeLeft;
		// The first tick is recognised by timeLeft equal to timeout. A tick with timeLeft 0 never
		// sets the text, so the counter shows down to 1 and then hides.
		if (timeLeft > 0) {
			if (timeout == timeLeft) {
				mSelfTimerStartTime = SystemClock.elapsedRealtime();

				isSelfTimerStarted.setValue(propertyOwnerKey, true);
			}

			// Keep the tick interval close to one second
			long interval = 1000 - (SystemClock.elapsedRealtime() - mSelfTimerStartTime - ((timeout - timeLeft) * 1000));
			if (interval < 900) {
				interval = 900;
			} else if (interval > 1100) {
				interval = 1100;
			}
			
			setCountDownTimerText(timeLeft);

			timerTickEvent.raise(this, args);
			// The next tick carries timeLeft - 1 and runs after the adjusted interval.
			sendMessage(this, 6, timeout, timeLeft - 1, null, interval);
		} else {
			isSelfTimerStarted.setValue(propertyOwnerKey, false);
			timerFinishedEvent.raise(this, args);
			mCurrentHandle = null;
		}
	}
	
	/**
	 * Locale.US keeps the digits ASCII whatever the device locale.
	 */
	private void setCountDownTimerText(int timerCount) {
		if(null != m_SelfTimerCounterTextView)
		{
			m_SelfTimerCounterTextView.setText (String.format (Locale.US, "%d", timerCount));
			LOG.V(TAG, "selfTimerCountDownEven value:"+String.format (Locale.US, "%d", timerCount));
    	}
	}
	
	/**
	 * timerCanceledEvent is raised whenever a countdown is active. Pending ticks are removed and
	 * the state cleared only when handle is the active one; otherwise the countdown keeps running.
	 */
	@Override
	public void stopCountDown(Handle handle) {

		if (mCurrentHandle != null) {
			SelfTimerEventArgs args = new SelfTimerEventArgs(mCurrentHandle, mCurrentHandle.name, mCurrentHandle.totalTime, mSelfTimerRemainingTime, null);			
			timerCanceledEvent.raise(this, args);
			if (handle == mCurrentHandle) {
				removeMessages(6);
				isSelfTimerStarted.setValue(propertyOwnerKey, false);
				mCurrentHandle = null;
			}
		}
	}

	/**
	 * Returns null instead of throwing for a null name, a zero timeout, a component that is not
	 * running, or a countdown already active. Thread access is checked only after the argument
	 * checks. The long timeout is narrowed to int, and the first tick runs inside this call, so
	 * the first tick event fires before the handle is returned.
	 */
	@Override
	public Handle startCountDown(String name, long timeout, AsyncInvoker callbackExecutor, Object state) 
	{

		CountDownTimerHandle handle = null;

		if (name == null) {
			LOG.E(TAG, "startCountDown() - No name specified");			
		} else if (timeout == 0) {
			LOG.E(TAG, "startCountDown() - Totoalseconds = 0");
		} else {
			// Check thread access
			threadAccessCheck();

			// Check state
			if (!isRunning()) {
				LOG.E(TAG, "startCountDown() - Component is not running");
			} else {
				// Start count down timer
				handle = new CountDownTimerHandle(name, timeout, callbackExecutor, state);				
				LOG.V(TAG, "startCountDown() - Handle : ", handle, ", timeout : ", timeout);
				
				if (mCurrentHandle == null) {
					mCurrentHandle = handle;					
					countDownSelfTimer((int) timeout, (int) timeout);
				} else {
					LOG.E(TAG, "startCountDown() - mCurrentHandle not null");
					handle = null;
				}
			}
		}

		return handle;
	}

	/**
	 * Holds one countdown request; its totalTime is reported in cancel events.
	 */
	private static class CountDownTimerHandle extends Handle {
		public final AsyncInvoker callbackExecutor;
		public final long startTime;
		public final long totalTime;
		public final Object userState;

		public CountDownTimerHandle(String name, long totalTime, AsyncInvoker callbackExecutor, Object userState) {
			super(name);
			this.callbackExecutor = callbackExecutor;
			this.startTime = SystemClock.elapsedRealtime();
			this.totalTime = totalTime;
			this.userState = userState;
		}
	}

}
