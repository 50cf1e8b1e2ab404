package com.htc.lib3.medialinksharedmodule.medialinkhd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

class DLNAPCMTaskHelper extends BroadcastReceiver
{
    private static final String TAG = "DLNAPCMTaskHelper";
    private static final String PCM_TASK_STATE_RECEIVER_IDENTIFIER = "com.htc.dlna.pcm.task.state";
    private static final String PCM_STATE = "pcm_task_state";
    private static final String PCM_TASK_REQUEST_RECEIVER_IDENTIFIER = "com.htc.dlna.pcm.task.request";
    private static final String PCM_TASK_REQUEST = "pcm_task_request";

    private OnDMRMirrorListener mDMRMirrorListener;
    private String mPCMMirrorOnRendrerID;
    private String mPCMMirrorOnRendererName;
    private int mPCMMirrorOnRendererFilterType;
    private Context mContext;

    /**
     * Receive the event that dmr mirror on happen
     *
     */
    public interface OnDMRMirrorListener
    {
        void onDMRMirrorOn(String rendererID, String rendererName, int filtertype);
    }

    /**
     * Returns the provider's answer as it is, or null when the context or its resolver is null or
     * the answer is empty.
     */
    public static String getDMRMirrorOnRendererID(Context context)
    {
        String currentRenderer = null;
        if(context != null && context.getContentResolver() != null)
        {
            Uri uri = Uri.parse("content://dlna/dmr_func_get_pcm_renderer");
            currentRenderer = context.getContentResolver().getType(uri);
            Log.d(TAG, "getPCMOutputRenderer(), currentRenderer: " + currentRenderer);

            if(TextUtils.isEmpty(currentRenderer))
            {
                return null;
            }
        }

        return currentRenderer;
    }

    /**
     * Unlike the other queries, an empty answer is returned as it is rather than turned into null.
     * Null comes back only when the context or resolver is missing or the provider returns none.
     */
    public static String getDMRMirrorState(Context context)
    {
        String state = null;
        if(context != null && context.getContentResolver() != null)
        {
            Uri uri = Uri.parse("content://dlna/dmr_func_get_dmr_mirror_state");
            state = context.getContentResolver().getType(uri);

            Log.d(TAG, "getDMRMirrorOnRendererID(), ret: " + state);
        }

        return state;
    }

    public static String getDMRMirrorRendererID(Context context, int tFilterType)
    {
        if(context != null && context.getContentResolver() != null)
        {
            Uri uri = Uri.parse("content://dlna/dmr_func_get_pcm_renderer_id_filtertype");
            String ret = context.getContentResolver().getType(uri);

            if(TextUtils.isEmpty(ret))
            {
                return null;
            }

            // The provider answers with a renderer ID and a filter-type mask separated by a space.
            // For the answer "r1 6" with tFilterType 2, result is ["r1","6"] and 2 & 6 = 2 > 0, so
            // "r1" is returned. With tFilterType 1, 1 & 6 = 0 and null is returned. An answer with
            // no space gives one token and also returns null.
            String []result = ret.split(" ");
            if(result != null && result.length > 0)
            {
                String currentRenderer = result[0];
                Log.d(TAG, "getDMRMirrorRendererID(), currentRenderer: " + result[0]);
                if(result.length > 1)
                {
                    int tFilterTypeRet = Integer.parseInt(result[1]);
                    Log.d(TAG, "getDMRMirrorRendererID(), tFilterTypeRet: " + tFilterTypeRet);

                    if(compareFilterTypeSupport(tFilterType, tFilterTypeRet))
                    {
                        return currentRenderer;
                    }
                    else
                    {
                        Log.d(TAG, "getDMRMirrorRendererID(), the choosed filterType is not support " + tFilterType);
                        return null;
                    }
                }
                else
                {
                    Log.w(TAG, "getDMRMirrorRendererID(), DLNA provider don't have filter type info ");
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Treats both values as bit masks and returns true when they share at least one set bit. For
     * example, 4 & 6 = 4 gives true, while 1 & 6 = 0 gives false.
     */
    public static boolean compareFilterTypeSupport(int choosedFilterType, int deviceSupportedFilterType)
    {
        if((choosedFilterType & deviceSupportedFilterType) > 0)
        {
            return true;
        }
        return false;
    }

    public DLNAPCMTaskHelper(Context context)
    {
        super();

        mContext = context;
    }

    /*
     * Application can register onDMRMirrorOn callback by this function.
     * Activity can use onDMRMirrorOn function to get current mirror on led info
     *
     * Note: must unregister it if you don't use this function to save power.
     *
     * Param: DMRMirrorListener -- DMRMirrorListener must implement onDMRMirrorOn function.
     */

    public void registerDMRMirrorOutputCallback(OnDMRMirrorListener lis)
    {
        Log.d(TAG, "registerDMRMirrorOutputCallback");
        // The receiver is registered only when there is a context and a non-null listener, but the
        // listener field is set either way.
        if(mContext != null && lis != null)
        {
            IntentFilter filter = new IntentFilter(PCM_TASK_STATE_RECEIVER_IDENTIFIER);
            mContext.registerReceiver(this, filter, "com.htc.permission.APP_MEDIA", null);
        }

        mDMRMirrorListener = lis;
    }

    public void unregisterDMRMirrorOutputCallback()
    {
        Log.d(TAG, "unRegisterDMRMirrorOutputCallback");

        // Unregisters only when a listener is held, which is the same sign register uses to add
        // the receiver. The listener is cleared afterwards, so a second call does nothing.
        if(mContext != null && mDMRMirrorListener != null)
        {
            mContext.unregisterReceiver(this);
        }

        mDMRMirrorListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts with no extras, or whose pcm_task_state is not onDMRMirrorOn, are ignored and
        // leave the cached values unchanged.
        if(intent != null && intent.getExtras() != null)
        {
            String action = intent.getExtras().getString(PCM_STATE);
            if(!TextUtils.isEmpty(action))
            {
                if(action.equals("onDMRMirrorOn"))
                {
                    mPCMMirrorOnRendrerID = intent.getExtras().getString("rendererID");
                    mPCMMirrorOnRendererName = intent.getExtras().getString("rendererName");
                    // A broadcast without a filtertype extra is cached and reported as -1.
                    mPCMMirrorOnRendererFilterType = intent.getExtras().getInt("filtertype",-1);

                    // The values are cached even when no listener is set, so the getters below
                    // still see the latest broadcast.
                    if(mDMRMirrorListener != null)
                    {
                        mDMRMirrorListener.onDMRMirrorOn(mPCMMirrorOnRendrerID, mPCMMirrorOnRendererName,
                                mPCMMirrorOnRendererFilterType);
                    }
                }
            }
        }
    }

    /**
     * Returns the renderer ID cached from the last onDMRMirrorOn broadcast, or null if none has
     * arrived.
     */
    private String getMirrorOnRendererID()
    {
        return mPCMMirrorOnRendrerID;
    }

    /**
     * Returns the cached filter type: 0 before any broadcast, or -1 if the last broadcast lacked
     * the extra.
     */
    private int getFilterType()
    {
        return mPCMMirrorOnRendererFilterType;
    }
}
