/*
 * Builds a share-target adapter from a list of media items and creates the share intent for a
 * chosen entry. initialize must run first: it stores the media list, creates a ShareIntentManager
 * once, copies that manager's intents into a reused list and wraps them in a new adapter.
 * createIntent then asks the same manager for the intent at an index over the stored media.
 */
package com.htc.camera.share;

import android.content.Context;
import android.content.Intent;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.media.MediaInfo;
import com.htc.lib1.cc.widget.HtcShareViaMultipleAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShareViaAdapterProvider {

    private final static String TAG = "ShareViaAdapterProvider";

    private ShareIntentManager shareManager = null;
    private List<MediaInfo> mediaInfos = null;
    private Context context;
    private HtcShareViaMultipleAdapter shareViaAdapter;
    private final ArrayList<Intent> totalIntents = new ArrayList<Intent>();

    public ShareViaAdapterProvider(Context context){
        this.context = context;
    }

    /**
     * Returns null until initialize has been called with a non-null list, since only that sets
     * shareManager.
     */
    public Intent createIntent(int index){
    	Intent shareIntent = null;
        if(shareManager==null){
            LOG.E(TAG,"createIntent() - shareManager is null");
        }else{
        	shareIntent = shareManager.createIntent(mediaInfos, index);
        }
        return shareIntent;
    }

    public HtcShareViaMultipleAdapter getShareViaAdapter(){
        return shareViaAdapter;
    }

    public void initialize(final List<MediaInfo> mediaInfoList) {
        if (mediaInfoList == null) {
            LOG.E(TAG, "initialize() - mediaInfoList is null");
        } else {
            mediaInfos = mediaInfoList;

            if (shareManager == null) {
                // The context given to the constructor must be an HTCCamera, or this cast throws
                // ClassCastException.
                shareManager = new ShareIntentManager((HTCCamera) context);
            }

            List<Intent> intentList = shareManager.getShareIntentList(mediaInfos);
            if (intentList == null) {
                LOG.E(TAG, "initialize() - intentList is null");
                // The adapter and totalIntents keep their earlier contents here, though mediaInfos
                // already points at the new list.
                return;
            }

            // Clearing first keeps intents from an earlier initialize call out of the new adapter.
            if (totalIntents.size() > 0) {
                totalIntents.clear();
            }
            totalIntents.addAll(intentList);
            LOG.W(TAG, "Tomlo: totalIntents num = " + totalIntents.size());
            shareViaAdapter = new HtcShareViaMultipleAdapter(totalIntents, context);
        }
    }
}
