package com.htc.camera.ui;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.IBaseObject;

public interface IVideoRecordingButton extends IBaseObject
{
    // Events

    /**
     * Fires whenever the video recording button is pressed.
     */
    public static final EventKey<EventArgs> EVENT_PRESSED = new EventKey<>("Pressed",
            EventArgs.class, IVideoRecordingButton.class);

    /**
     * Fires whenever the video recording button is released.
     */
    public static final EventKey<EventArgs> EVENT_RELEASED = new EventKey<>("Released",
            EventArgs.class, IVideoRecordingButton.class);
}
