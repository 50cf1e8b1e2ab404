package com.htc.camera.mainbar;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

/**
 * Call-back of the main bar for a raised event; gets the sender and the event arguments.
 */
public interface IUIEventCallback extends EventHandler<EventArgs>
{
	void handleEvent(Object... data);
	
	@Override
	default void onEventReceived(Object sender, EventKey<EventArgs> eventKey, EventArgs e)
	{ handleEvent(sender, e); }
}
