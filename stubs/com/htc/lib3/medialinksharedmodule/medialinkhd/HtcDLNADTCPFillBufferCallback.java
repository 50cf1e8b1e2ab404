// Stand-in for com.htc.lib3.medialinksharedmodule.medialinkhd.HtcDLNADTCPFillBufferCallback of the
// maker's media-link library (not in the tree): fills a DTCP stream buffer and returns the number
// of bytes written into it.
package com.htc.lib3.medialinksharedmodule.medialinkhd;

public interface HtcDLNADTCPFillBufferCallback {
    int FillBuffer(long position, int numBytes, byte[] buffer);
}
