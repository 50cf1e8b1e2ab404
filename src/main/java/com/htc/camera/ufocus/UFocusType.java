/*
 * Names the two uFocus lens configurations; IUFocusController uses SingleLens as its default type.
 */
package com.htc.camera.ufocus;

public enum UFocusType {
    SingleLens,
    DualLens
}
