package com.htc.camera;

import android.content.Intent;

import com.htc.camera.base.EventArgs;

/**
 * Event arguments carrying a single intent, which may be null.
 */
public class IntentEventArgs extends EventArgs 
{
	/// <summary>
    /// Indicates the intent carried by this event.
    /// </summary>
    public final Intent intent;
    
    public IntentEventArgs(Intent intent)
    {
        this.intent = intent;
    }
}
