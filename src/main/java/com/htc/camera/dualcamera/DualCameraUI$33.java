/*
 * Builds lookup tables that turn the ordinals of constants from four enums into small case numbers
 * starting at 1, so code that branches on those enums can switch on a dense integer. Each array is
 * sized to its enum's value count and filled once in the static initializer before any reader can
 * see it. Slots that are never assigned stay 0.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;

class DualCameraUI$33 {

    /**
     * Only ORIGINAL gets a case number (1), so every other HumanJointMaskType ordinal maps to 0.
     */
    static final int[] $SwitchMap$com$htc$camera$dualcamera$HumanJointMaskType = new int[HumanJointMaskType.values().length];
    static final int[] $SwitchMap$com$htc$camera$TakingPictureState;
    static final int[] $SwitchMap$com$htc$camera$RecordingState;
    static final int[] $SwitchMap$com$htc$camera$dualcamera$IDualCameraController$CaptureStyle;

    static {
        try {
            // Each assignment sits in its own try block. If a named constant does not exist at run
            // time, NoSuchFieldError skips just that entry and leaves its slot 0, and class
            // initialization still completes.
            $SwitchMap$com$htc$camera$dualcamera$HumanJointMaskType[HumanJointMaskType.ORIGINAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$htc$camera$TakingPictureState = new int[TakingPictureState.values().length];
        try {
            $SwitchMap$com$htc$camera$TakingPictureState[TakingPictureState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$htc$camera$TakingPictureState[TakingPictureState.Ready.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // RecordingState cases are numbered Starting 1, Stopping 2, Preparing 3, Ready 4, whatever
        // the constants' own ordinals are; for example, Ready maps to 4 even if it is declared
        // first.
        $SwitchMap$com$htc$camera$RecordingState = new int[RecordingState.values().length];
        try {
            $SwitchMap$com$htc$camera$RecordingState[RecordingState.Starting.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$htc$camera$RecordingState[RecordingState.Stopping.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$htc$camera$RecordingState[RecordingState.Preparing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$htc$camera$RecordingState[RecordingState.Ready.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$htc$camera$dualcamera$IDualCameraController$CaptureStyle = new int[IDualCameraController.CaptureStyle.values().length];
        try {
            $SwitchMap$com$htc$camera$dualcamera$IDualCameraController$CaptureStyle[IDualCameraController.CaptureStyle.Normal.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$htc$camera$dualcamera$IDualCameraController$CaptureStyle[IDualCameraController.CaptureStyle.HumanJoint.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$htc$camera$dualcamera$IDualCameraController$CaptureStyle[IDualCameraController.CaptureStyle.HalfSplit.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
