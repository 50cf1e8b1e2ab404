/*
 * Declares the thumbnail button component: a click event carrying the media shown, a property
 * holding the last media info (default null), an enabled property defaulting to false, and a
 * switch for use during an active preview.
 */
package com.htc.camera.ui;

import android.graphics.Rect;

import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;
import com.htc.camera.media.MediaInfo;

public interface IThumbnailImageButton extends IComponent
{
    // The Appearance class for IThumbnailImageButton.
    class Appearance
    {
        /**
         * Final, so the Rect reference never changes, but its coordinates can be updated in place.
         */
        public final Rect thumbnailImageBounds = new Rect();
    }

    // Events
    public static final EventKey<ThumbnailImageEventArgs> EVENT_BUTTON_CLICKED = new EventKey<>(
            "ButtonClicked", ThumbnailImageEventArgs.class, IThumbnailImageButton.class,
            1);

    // Properties
    public static final PropertyKey<MediaInfo> PROPERTY_LAST_MEDIA_INFO = new PropertyKey<MediaInfo>(
            "LastMediaInfo", MediaInfo.class, IThumbnailImageButton.class,
            2, null);

    /**
     * Starts false, so the button reads as disabled until an implementation sets it.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_BUTTON_ENABLED = new PropertyKey<Boolean>(
            "IsButtonEnabled", Boolean.class, IThumbnailImageButton.class, false);

    /**
     * Enables or disables the button while a preview is active.
     */
    void setEnableInActivePreview(boolean enable);
}
