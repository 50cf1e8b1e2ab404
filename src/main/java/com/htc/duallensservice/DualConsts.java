/*
 * Holds shared constants for a depth-map workflow: two client names, status flags, operation
 * codes, result codes, warp-reason bits and three warp-mode strings.
 */
package com.htc.duallensservice;

public class DualConsts {
    public static final String CLIENT_CAMERA = "CameraShot";
    public static final String CLIENT_PHOTO = "PhotoEnhancer";

    public static final int DEPTH_MAP_IMAGE_PARSER_DONE    = 0x00000001;
    public static final int DEPTH_MAP_CALCULATION_DONE     = 0x00000010;

    public static final int OP_DEPTH_MAP_CALCULATION       = 0x10000001;

    public static final int OP_DEPTH_MAP_RESUME            = 0x10000100;

    public static final int OP_DEPTH_MAP_ABORT             = 0x10000010;
    public static final int OP_DEPTH_MAP_ABORT_DONE        = 0x10000010;

    /**
     * Some result codes reuse operation-code values: UNKNOWN_ERROR equals OP_DEPTH_MAP_CALCULATION
     * and WARPPED equals OP_DEPTH_MAP_RESUME, so the value alone does not show which one is meant.
     */
    public static final int OP_DEPTH_MAP_CALCULATION_NO_ERROR          = 0x10000000;
    public static final int OP_DEPTH_MAP_CALCULATION_UNKNOWN_ERROR     = 0x10000001;
    public static final int OP_DEPTH_MAP_CALCULATION_WARPPED           = 0x10000100;

    public static final int OP_DEPTH_MAP_CALCULATION_FACE_EXIST        = 0x00000008;
    public static final int OP_DEPTH_MAP_CALCULATION_FIRST             = 0x01000000;

    /**
     * The warp reasons are separate bits (1, 2, 4), so 0x5 carries both geometry variation and
     * hand shaking; NO_DEFORM is 0, so test it with == rather than a bitwise AND.
     */
    public static final int OP_DEPTH_MAP_CALCULATION_WARP_GEO_VARIATION    = 0x00000001;
    public static final int OP_DEPTH_MAP_CALCULATION_WARP_VIEW_ANGLE       = 0x00000002;
    public static final int OP_DEPTH_MAP_CALCULATION_WARP_HAND_SHAKING     = 0x00000004;
    public static final int OP_DEPTH_MAP_CALCULATION_WARP_NO_DEFORM        = 0x00000000;

    public static final String OP_NOWARP                = "DualCamNoWarp";
    public static final String OP_AUTOWARP              = "DualCamAutoWarp";
    public static final String OP_FORCEWARP             = "DualCamForceWarp";

}
