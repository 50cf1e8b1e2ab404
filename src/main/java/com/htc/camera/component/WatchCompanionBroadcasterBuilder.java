/*
 * Builds a broadcaster component bound to the camera; createComponent simply returns what
 * createBroadcaster builds, and whether it is supported depends on the camera's start mode.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class WatchCompanionBroadcasterBuilder extends HTCCameraComponentBuilder
{
    public Component createComponent(HTCCamera camera)
    {
        return createBroadcaster(camera);
    }

    WatchCompanionBroadcasterBuilder()
    {
        super("Watch-Companion Intent Broadcaster");
    }

    public WatchCompanionBroadcaster createBroadcaster(HTCCamera camera)
    {
        return new WatchCompanionBroadcaster(camera);
    }

    protected boolean isSupported(HTCCamera camera)
    {
        switch (camera.getStartMode())
        {
        // Every start mode except the two watch-companion ones reports unsupported.
        default:
            return false;
        case WatchCompanionPhoto:
        case WatchCompanionVideo:
            return true;
        }
    }
}
