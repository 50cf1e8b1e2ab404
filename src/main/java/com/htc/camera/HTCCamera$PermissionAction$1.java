/*
 * Background thread that rechecks permissions for its enclosing permission action and routes the
 * result: a null list posts message 10800 to the activity's UI handler, lost permissions that need
 * a rationale are requested again, and any other outcome posts 10801.
 */
package com.htc.camera;

class HTCCamera$PermissionAction$1 extends Thread {
    final /* synthetic */ HTCCamera.PermissionAction permissionAction;

    HTCCamera$PermissionAction$1(HTCCamera.PermissionAction permissionAction) {
        this.permissionAction = permissionAction;
    }

    @Override
    public void run() {
        this.permissionAction.mLostPermissions = this.permissionAction.checkPermissions();
        if (this.permissionAction.mLostPermissions == null) {
            MessageUtil.sendMessageObject(this.permissionAction.mActivity.mUIHandler, 10800, 0, 0, null);
        } else if (this.permissionAction.shouldShowRequestPermissionRationale(this.permissionAction.mLostPermissions)) {
            this.permissionAction.requestPermissionImp(this.permissionAction.mLostPermissions);
        } else {
            MessageUtil.sendMessageObject(this.permissionAction.mActivity.mUIHandler, 10801, 0, 0, null);
        }
    }
}
