/*
 * Names seventeen scene values, from None through Text, with no fields or behaviour of their own.
 */
package com.htc.camera;

public enum AutoDetectedScene {
    None,
    FiveShots,
    Hdr,
    Group,
    ContinuousBurst,
    Wdr,
    Beauty,
    Normal,
    Landscape,
    Macro,
    Snowscape,
    Lowlight,
    Backlight,
    Portrait,
    LowlightPortrait,
    PortraitBacklight,
    Text
}
