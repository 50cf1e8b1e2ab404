/*
 * Turns a media permission grant result into a UI message: 10800 when every requested permission
 * was granted, and 10801 otherwise.
 */
package com.htc.camera;

import com.htc.lib1.mediamanager.MediaManager;

class HTCCamera$MediaProviderPermissionAction$1 implements MediaManager.GrantPermissionListener {
    final /* synthetic */ HTCCamera.MediaProviderPermissionAction mediaProviderPermissionAction;

    HTCCamera$MediaProviderPermissionAction$1(HTCCamera.MediaProviderPermissionAction mediaProviderPermissionAction) {
        this.mediaProviderPermissionAction = mediaProviderPermissionAction;
    }

    public void onGrantPermissionResult(String[] permissions, int[] grantResults) {
        int i;
        int result = 0;
        // Counts leading grants and stops at the first non-zero result. For example, results
        // {0,-1,0} stop the count at 1, which does not equal the length of 3.
        for (i = 0; i < permissions.length && grantResults[i] == 0; i++) {
            result++;
        }
        // An empty permissions array gives a count of 0, which equals the length, so it is treated
        // as granted.
        if (result == permissions.length) {
            HandlerUtils.sendMessageObject(this.mediaProviderPermissionAction.mActivity.mUIHandler, 10800, 0, 0, null);
        } else {
            HandlerUtils.sendMessageObject(this.mediaProviderPermissionAction.mActivity.mUIHandler, 10801, 0, 0, null);
        }
    }
}
