/*
 * Where a camera thread is blocked, with Unknown as fallback.
 */
package com.htc.camera;

public enum CameraThreadBlockReason {
    Unknown,
    BlockedInCameraDriver,
    BlockedInMediaRecorder,
    BlockedInIOAccess,
    BlockedIn3rdPartyLibrary
}
