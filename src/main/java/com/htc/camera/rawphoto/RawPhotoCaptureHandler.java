/*
 * Marks photo capture handlers for RAW capture without adding members.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.IPhotoCaptureHandler;

public interface RawPhotoCaptureHandler extends IPhotoCaptureHandler {
}
