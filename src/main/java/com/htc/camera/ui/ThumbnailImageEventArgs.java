/*
 * Carries the MediaInfo of the clicked thumbnail in a final field set once.
 */
package com.htc.camera.ui;

import com.htc.camera.base.EventArgs;
import com.htc.camera.media.MediaInfo;

public class ThumbnailImageEventArgs extends EventArgs
{
    public final MediaInfo mediaInfo;

    public ThumbnailImageEventArgs(MediaInfo mediaInfo)
    {
        this.mediaInfo = mediaInfo;
    }
}
