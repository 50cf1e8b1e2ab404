/*
 * Event payload holding the caller's Integer array reference, not a copy.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.base.EventArgs;

public class SplitCaptureEventArgs<TValue>  extends EventArgs {
    public final Integer[] biRecord;

    public SplitCaptureEventArgs(Integer[] biRecord){
        this.biRecord = biRecord;
    }
}
