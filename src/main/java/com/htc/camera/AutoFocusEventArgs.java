/*
 * Carries autofocus results as focus and metering rectangle arrays, the focus mode, a handle and a
 * success flag. The shorter constructors chain into the full one, reusing one list for both area
 * sets and defaulting isSuccessful to false.
 */
package com.htc.camera;

import android.graphics.RectF;

import com.htc.camera.event.EventArgs;

import java.util.List;

public class AutoFocusEventArgs extends EventArgs {
    public final RectF[] focusAreas;
    public final RectF[] meteringAreas;
    public final AutoFocusMode focusMode;
    public final Handle handle;
    public final boolean isSuccessful;

    public AutoFocusEventArgs(List<RectF> areas, AutoFocusMode focusMode, Handle handle) {
        this(areas, focusMode, handle, false);
    }

    public AutoFocusEventArgs(List<RectF> areas, AutoFocusMode focusMode, Handle handle, boolean isSuccessful) {
        this(areas, areas, focusMode, handle, isSuccessful);
    }

    /**
     * Each list is copied into a new array, so later changes to the list do not alter the event;
     * the RectF objects themselves are shared. A null list becomes an empty array, so readers
     * never see null.
     */
    public AutoFocusEventArgs(List<RectF> focusAreas, List<RectF> meteringAreas, AutoFocusMode focusMode, Handle handle, boolean isSuccessful) {
        if (focusAreas != null) {
            this.focusAreas = new RectF[focusAreas.size()];
            focusAreas.toArray(this.focusAreas);
        } else {
            this.focusAreas = new RectF[0];
        }
        if (meteringAreas != null) {
            this.meteringAreas = new RectF[meteringAreas.size()];
            meteringAreas.toArray(this.meteringAreas);
        } else {
            this.meteringAreas = new RectF[0];
        }
        this.focusMode = focusMode;
        this.isSuccessful = isSuccessful;
        this.handle = handle;
    }
}
