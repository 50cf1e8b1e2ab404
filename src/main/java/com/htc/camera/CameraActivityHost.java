package com.htc.camera;

/**
 * Implemented by the objects that host camera components and run actions on their own thread.
 */
public interface CameraActivityHost extends AsyncInvoker {
}
