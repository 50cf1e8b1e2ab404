/*
 * Names the three lifecycle states an animation can be in.
 */
package com.htc.camera.gl.animation;

public enum AnimationState {
    PREPARING, READY, STARTED
}
