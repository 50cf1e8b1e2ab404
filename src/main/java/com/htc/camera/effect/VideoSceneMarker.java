/*
 * Memberless marker interface that NormalVideoEffect implements to tag a video scene.
 */
package com.htc.camera.effect;

public interface VideoSceneMarker 
{
}
