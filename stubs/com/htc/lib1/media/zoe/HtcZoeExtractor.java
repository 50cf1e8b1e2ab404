// Stand-in for com.htc.lib1.media.zoe.HtcZoeExtractor of the maker's lib1 platform library (not in
// the tree): files here carry no Zoe metadata, so isZoe() is false and extraction throws.
package com.htc.lib1.media.zoe;

import java.io.File;

public class HtcZoeExtractor {
    private String m_Path;

    public void setDataSource(String path) {
        if (path == null || !new File(path).isFile()) {
            throw new IllegalArgumentException("No such file: " + path);
        }
        m_Path = path;
    }

    public boolean isZoe() {
        return false;
    }

    public int extractHtcMetadataAsInt(String key) {
        throw new IllegalStateException("No Zoe metadata " + key + " in " + m_Path);
    }

    public byte[] extractHtcDataByIndexAsByteArray(String key, int index) {
        throw new IllegalStateException("No Zoe data " + key + "[" + index + "] in " + m_Path);
    }

    public void release() {
        m_Path = null;
    }
}
