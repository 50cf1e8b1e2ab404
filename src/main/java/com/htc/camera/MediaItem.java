package com.htc.camera;

import com.htc.camera.media.MediaInfo;

/**
 * Media item.
 */
public final class MediaItem extends MediaInfo {
}
