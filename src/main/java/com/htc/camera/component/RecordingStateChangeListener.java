/*
 * Applies a recording state change to the capture bar. Steps specific to each state adjust the
 * timer, the primary highlight and the video-click flag. Four refreshes then run for every state.
 */
package com.htc.camera.component;

import com.htc.camera.RecordingState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class RecordingStateChangeListener implements PropertyChangedListener<RecordingState>
{
    RecordingStateChangeListener(CaptureBar captureBar)
    {
        super();
        this.captureBar = captureBar;
    }

    @Override
    public void onPropertyChanged(Property<RecordingState> sender,
            PropertyChangedEventArgs<RecordingState> e)
    {
        switch (e.newValue)
        {
            case Starting:
                // Starting resets the timer display to 0 seconds and shows the bar before clearing
                // the video-click flag.
                this.captureBar.onElapsedRecordingSecondsChanged(0);
                this.captureBar.showCaptureBar(false);
                this.captureBar.isVideoButtonClicked.setValue(false);
                break;

            case Stopping:
                // Stopping has no break. It clears the highlight, then falls through to Preparing,
                // so it also hides the timer and clears the video-click flag.
                if(this.captureBar.m_RecordingTimerHandles.size() == 0)
                  this.captureBar.setPrimaryButtonHighlightState(false, false);
            case Preparing:
                // Timer and highlight changes are skipped while m_RecordingTimerHandles is
                // non-empty; the flag reset is not skipped.
                if(this.captureBar.m_RecordingTimerHandles.size() == 0)
                this.captureBar.showRecordingTimer(false);
                this.captureBar.isVideoButtonClicked.setValue(false);
                break;

            case Paused:
                // Paused only clears the highlight and Ready only hides the timer, both under the
                // same empty-handles condition.
                if(this.captureBar.m_RecordingTimerHandles.size() == 0)
                this.captureBar.setPrimaryButtonHighlightState(false, false);
                  break;
            case Ready:
                if(this.captureBar.m_RecordingTimerHandles.size() == 0)
                this.captureBar.showRecordingTimer(false);
                  break;
        }

        // Runs after the switch for any state, so functions, style, indicator and enable states
        // reflect the new value.
        this.captureBar.updateCaptureButtonFunctions();
        this.captureBar.updateDefaultCaptureButtonStyle();
        this.captureBar.updateMainIndicator();
        this.captureBar.updateButtonEnableStates();
    }

    private final CaptureBar captureBar;
}
