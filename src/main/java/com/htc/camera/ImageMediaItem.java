/*
 * Final specialization of ImageMediaInfo that adds no members.
 */
package com.htc.camera;

import com.htc.camera.media.ImageMediaInfo;

public final class ImageMediaItem extends ImageMediaInfo {

}
