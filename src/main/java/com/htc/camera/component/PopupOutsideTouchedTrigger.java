/*
 * When the trigger enters and an outside touch on a popup was recorded, replays that touch on the
 * capture bar. A touched capture button runs its picture or recording action. Then message 10001,
 * carrying the button and its function, is sent to the bar and the flag is cleared.
 */
package com.htc.camera.component;

import com.htc.camera.component.CaptureBar.CaptureButtonFunction;
import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.widget.CaptureBarButton;

class PopupOutsideTouchedTrigger extends Trigger
{
    PopupOutsideTouchedTrigger(CaptureBar captureBar, Property property, Object value)
    {
        super(property, value, false);
        this.captureBar = captureBar;
        // Called after captureBar is assigned, so any onEnter reached from this check can already
        // use the bar.
        checkInitialValue();
    }
    
    @Override
    protected void onEnter()
    {
        // With no recorded outside touch, entering does nothing.
        if (this.captureBar.m_IsPopupOutsideTouched == true)
        {
            CaptureButtonFunction function = null;
            CaptureBarButton button = null;
            if (this.captureBar.m_PopupOutsideTouchedView instanceof CaptureBarButton)
            {
                button = (CaptureBarButton) this.captureBar.m_PopupOutsideTouchedView;
                // The function comes from the view's tag. Functions other than TakePicture and
                // StartStopRecording trigger no press and only reach the message.
                function = (CaptureButtonFunction) this.captureBar.m_PopupOutsideTouchedView.getTag();
                switch (function)
                {
                    case TakePicture:
                        this.captureBar.onCameraButtonPressed(button, 1);
                        break;
                    case StartStopRecording:
                        this.captureBar.onCamcorderButtonPressed(button, 1);
                        break;
                    default:
                        break;
                }
            }

            // Sent even when the view is not a CaptureBarButton; in that case both array entries
            // are null.
            this.captureBar.sendMessage(this.captureBar, 10001,
                    0, 0, new Object[] { button, function });
            // Cleared last, so each recorded touch is replayed once.
            this.captureBar.m_IsPopupOutsideTouched = false;
        }
    }
    
    private final CaptureBar captureBar;
}
