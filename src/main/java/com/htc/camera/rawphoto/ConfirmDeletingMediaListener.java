/*
 * Answers the activity's query for a delete-confirmation message. While raw photo mode is on, it
 * sets the result to the raw photo confirmation string, loaded from the activity's resources when
 * the event arrives. Otherwise it leaves the query's result as it was.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.HTCCamera;
import com.htc.camera.QueryEventArgs;
import com.htc.camera.R;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class ConfirmDeletingMediaListener implements EventHandler<QueryEventArgs<String>> {

    final RawPhotoUI owner;
    final HTCCamera cameraActivity;

    ConfirmDeletingMediaListener(RawPhotoUI owner, HTCCamera activity) {
        this.owner = owner;
        cameraActivity = activity;
    }

    @Override
    public void onEventReceived(final Event<QueryEventArgs<String>> source,
            final Object sender, final QueryEventArgs<String> e) {
        if (owner.getProperty(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED)) {
            e.setResult(cameraActivity.getResources().getString(R.string.raw_photo_action_screen_confirm_delete_message));
        }
    }

}
