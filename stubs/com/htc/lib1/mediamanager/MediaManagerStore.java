// Stand-in for com.htc.lib1.mediamanager.MediaManagerStore, the maker's media-manager provider
// contract (lib1, not in the tree): its tables are the platform MediaStore ones here.
package com.htc.lib1.mediamanager;

import android.net.Uri;
import android.provider.MediaStore;

public final class MediaManagerStore {
    public static final class Files {
        public static final Uri EXTERNAL_CONTENT_URI = MediaStore.Files.getContentUri("external");
    }

    public static final class Images {
        public static final Uri EXTERNAL_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    public static final class Video {
        public static final Uri EXTERNAL_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }
}
