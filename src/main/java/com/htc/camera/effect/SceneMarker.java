package com.htc.camera.effect;

// Scene mode
public interface SceneMarker
{
}
