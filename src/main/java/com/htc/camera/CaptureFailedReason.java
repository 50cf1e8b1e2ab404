/*
 * Reasons a capture can fail, carried as CaptureEventArgs.failedReason.
 */
package com.htc.camera;

public enum CaptureFailedReason {
    Unknown,
    StorageError,
    LowInternalDataSpace,
    ImageQueueIsFull,
    InvalidState,
    DriverFail,
    HasPopupOrDialog,
    DurationTooShort,
    WifiCalling,
    NoAudioResource
}
