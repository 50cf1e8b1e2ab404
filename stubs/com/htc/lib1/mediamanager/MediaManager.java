// Stand-in for com.htc.lib1.mediamanager.MediaManager of the maker's lib1 platform library (not in
// the tree): media-manager URIs are MediaStore URIs here and no extra permission is ever lost.
package com.htc.lib1.mediamanager;

import android.content.Context;
import android.net.Uri;

public class MediaManager {
    public interface GrantPermissionListener {
        void onGrantPermissionResult(String[] permissions, int[] grantResults);
    }

    public static Uri convertURI_MMPtoMP(Uri uri) {
        return uri;
    }

    /** Null: no media-manager permission is missing. */
    public static String[] getLostPermissions(Context context) {
        return null;
    }

    /** The platform's media store asks for no permission of its own: each one is granted. */
    public static void grantPermissions(Context context, String[] permissions, GrantPermissionListener listener) {
        listener.onGrantPermissionResult(permissions, new int[permissions.length]);
    }
}
