/*
 * Finds the activities that can receive the camera's media and builds a targeted share intent for
 * the one the caller picks by number. setShareIntentList, directly or through getShareIntentList,
 * builds three query intents using the first item's MIME type. addAppInfo resolves each query
 * through the package manager and numbers every matching activity in one running count kept in
 * listSize. createIntent turns a chosen number back into activity, package and action through
 * three chained maps. Those maps stay null until setShareIntentList runs, so it must be called
 * before createIntent.
 */
package com.htc.camera.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.media.MediaInfo;
import com.htc.lib1.mediamanager.i;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareIntentManager
{
    private HTCCamera cameraActivity = null;
    private List<Intent> shareIntentList = new ArrayList<Intent>();
    /**
     * Chained lookups: the running number as text gives an activity name, that name gives its
     * package, and the package gives the action of the query intent that found it.
     */
    private HashMap<String,String> appInfo_activityName = null;
    private HashMap<String,String> appInfo_packageName = null;
    private HashMap<String,String> appInfo_action = null;

    /**
     * Count of activities recorded since the last reset, which is also the next number addAppInfo
     * will assign.
     */
    public int listSize = 0;

    public ShareIntentManager(HTCCamera activity)
    {
        this.cameraActivity = activity;

        this.listSize = 0;
    }

    /**
     * Records every activity that resolves for the intent with MATCH_DEFAULT_ONLY, continuing the
     * numbering from earlier calls; it records nothing if the maps have not been created yet.
     */
    private void addAppInfo(Intent intent)
    {
        if (this.cameraActivity == null)
        {
            LOG.E("Share Intent Manager", "addAppInfo() - cameraActivity is null");
            return;
        }

        if (appInfo_activityName == null || appInfo_packageName == null || appInfo_action == null)
        {
            LOG.E("Share Intent Manager", "addAppInfo() - appInfo is null");
            return;
        }

        PackageManager pm = cameraActivity.getPackageManager();

        List<ResolveInfo> resultApps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        //record activity, package and action of every app handling the intent
        for (int index = 0; index < resultApps.size(); index++)
        {
            String currentPackageName = resultApps.get(index).activityInfo.packageName;
            LOG.V("Share Intent Manager", "addAppInfo() - " + "package:" + currentPackageName + ", action:" + intent.getAction()
                                       + ", name:" + resultApps.get(index).activityInfo.name);
            appInfo_activityName.put(String.valueOf(listSize), resultApps.get(index).activityInfo.name);
            // The activity name is the key here, so if two packages share an activity name, the
            // later package replaces the earlier one.
            appInfo_packageName.put(resultApps.get(index).activityInfo.name, currentPackageName);
            // The package is the key, so a package found by several query intents keeps the action
            // of the last intent queried.
            appInfo_action.put(currentPackageName, intent.getAction());
            listSize++;
        }
    }

    /**
     * mode is a number assigned by addAppInfo. Example: ACTION_SEND resolves 3 activities (0 to
     * 2), USCSEND 1 (3) and vmm.SEND 2 (4 and 5), so a mode of 3 targets the USCSEND activity.
     */
    public Intent createIntent(List<MediaInfo> mediaInfos, int mode)
    {
        if (mediaInfos == null || mediaInfos.size() == 0)
        {
            LOG.E("Share Intent Manager", "createIntent() - mediaInfos is null or size is 0");
            return null;
        }

        Intent intent = new Intent();
        intent.addFlags(16777216);

        int pictureCount = mediaInfos.size();
        // Each item's contentUri is overwritten in place with what i.a returns, so the caller's
        // MediaInfo objects are changed.
        for (int index = 0; index < mediaInfos.size(); index++)
        {
            Uri uri = mediaInfos.get(index).contentUri;
            MediaInfo info = mediaInfos.get(index);
            info.contentUri = i.a(uri);
        }
        MediaInfo info = mediaInfos.get(0);

        String activityName = this.appInfo_activityName.get(String.valueOf(mode));
        String packageName = this.appInfo_packageName.get(activityName);
        String actionName = this.appInfo_action.get(packageName);

        intent.setComponent(new ComponentName(packageName, activityName));
        intent.setAction(actionName);

        LOG.V("Share Intent Manager", "Share - action name: " + intent.getAction());
        LOG.V("Share Intent Manager", "Share - package name: " + packageName);
        LOG.V("Share Intent Manager", "Share - class name: " + activityName);

        // The stream extra and type are set only for a single item; for several items neither is
        // set here.
        if(pictureCount == 1)
        {
            intent.putExtra(Intent.EXTRA_STREAM, info.contentUri);
            String mime = info.getMimeType();
            intent.setType(mime);
        }
        return intent;
    }

    public void setShareIntentList(List<MediaInfo> mediaInfos)
    {
        if (mediaInfos == null || mediaInfos.size() == 0)
        {
            LOG.E("Share Intent Manager", "setShareIntentList() - mediaInfos is null or size is 0");
            return;
        }
        boolean isSinglePicture = (mediaInfos.size() == 1);
        String currentMiniType = mediaInfos.get(0).getMimeType();

        LOG.W("Share Intent Manager", "setShareIntentList() - mimeType = " + currentMiniType);

        // New maps drop the previous lookups, and listSize and shareIntentList are reset, so a
        // second call numbers its entries from zero.
        listSize = 0;
        shareIntentList = new ArrayList<Intent>();
        appInfo_activityName = new HashMap<String, String>();
        appInfo_packageName = new HashMap<String, String>();
        appInfo_action = new HashMap<String, String>();
        
        // The order of these three queries fixes the numbering: ACTION_SEND matches come first,
        // then USCSEND, then the vmm action.
        shareIntentList.add(new Intent(isSinglePicture ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType(currentMiniType));
        addAppInfo(this.shareIntentList.get(this.shareIntentList.size()-1));

        shareIntentList.add(new Intent("com.htc.intent.action.USCSEND").setType(currentMiniType));
        addAppInfo(this.shareIntentList.get(this.shareIntentList.size()-1));

        shareIntentList.add(new Intent(
            isSinglePicture ? "com.htc.vmm.SEND" : "com.htc.vmm.SEND_MULTIPLE").setType(currentMiniType));
        addAppInfo(this.shareIntentList.get(this.shareIntentList.size()-1));
    }

    /**
     * Rebuilds the list and all numbering on every call and returns the new list.
     */
    public List<Intent> getShareIntentList(List<MediaInfo> mediaInfos)
    {
        setShareIntentList(mediaInfos);
        return shareIntentList;
    }

    public int getListSize()
    {
        return listSize;
    }
}
