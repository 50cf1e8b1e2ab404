/*
 * Four-valued support status: supported, not supported, not ready, or unknown.
 */
package com.htc.camera;

public enum SupportState
{
	SUPPORT,
	NOT_SUPPORT,
	NOT_READY,
	UNKNOWN;
}
