/*
 * Resolution provider that also supplies a limited Duration.
 */
package com.htc.camera;

public interface LimitedDurationProvider extends ResolutionProvider {
	Duration getLimitedDuration();
}
