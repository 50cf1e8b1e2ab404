package com.htc.camera.effect;

// marker interface for effects shown as menu items
public interface EffectMenuItem {
}
