/*
 * Lists reasons a media deletion can fail; only Unknown exists.
 */
package com.htc.camera;

public enum MediaDeletionFailedReason {
	Unknown,
}
