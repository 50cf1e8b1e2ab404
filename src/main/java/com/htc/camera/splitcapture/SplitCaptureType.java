/*
 * Split capture variants; the main bar menu lists three of them.
 */
package com.htc.camera.splitcapture;

public enum  SplitCaptureType {
    SplitPhoto,
    SplitVideo_6_Seconds,
    SplitVideo_15_Seconds,
    DualCamera,
    SplitDualCamera,
    HumanJointCapture;
}
