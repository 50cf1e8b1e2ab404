// Stand-in for com.htc.lib1.mediamanager.i (a shortened name in the maker's lib1 platform library,
// not in the tree): converts a media-manager URI to a MediaStore one, as MediaManager does.
package com.htc.lib1.mediamanager;

import android.net.Uri;

public class i {
    public static Uri a(Uri uri) {
        return MediaManager.convertURI_MMPtoMP(uri);
    }
}
