/*
 * Shares an image with the Sina Weibo client through an ACTION_SEND intent aimed at its edit
 * activity. One process-wide instance is created lazily, and each getInst call replaces the static
 * context that start uses. The trigger flag is only stored and returned here.
 */
package com.htc.camera.sina;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.htc.camera.LOG;

public class SinaWeiboStarter {
    
    private static SinaWeiboStarter sWeiboStarter = null;
    private static Context sContext = null;

    private boolean mTrigger = false;

    private SinaWeiboStarter() {
    }
    
    /**
     * The null check outside the lock skips synchronization once the instance exists, but the
     * context is still overwritten on every call.
     */
    public static SinaWeiboStarter getInst(Context context) {
        if (null == sWeiboStarter) {
            synchronized (SinaWeiboStarter.class) {
                if (null == sWeiboStarter) {
                    sWeiboStarter = new SinaWeiboStarter();
                }
            }
        }
        sContext = context;
        return sWeiboStarter;
    }

    public boolean start(Uri imgUri) {
        boolean result = false;

        try {
            String mediaPath = AlbumGifStarter.getAbsoluteImagePathFromUri(sContext, imgUri);
            // An unresolvable Uri ends the share before any intent is built.
            if (mediaPath == null) {
                LOG.E("SinaWeiboStarter", "SinaWeiboStarter start() no media path, cancel share");
                return false;
            }

            Intent weibo = new Intent(Intent.ACTION_SEND);
            weibo.setClassName("com.sina.mfweibo", "com.sina.mfweibo.EditActivity");

            Bundle extras = new Bundle();
            Uri uri = Uri.parse("file://" + mediaPath);
            extras.putParcelable(Intent.EXTRA_STREAM, uri);
            weibo.setType("image/*");
            weibo.putExtras(extras);

            if (null != sContext) {
                sContext.startActivity(weibo);
                LOG.V("SinaWeiboStarter", "SinaWeiboStarter start()");
                result = true;
            } else {
                LOG.E("SinaWeiboStarter", "SinaWeiboStarter start() sContext == null");
            }
        } catch (Exception e) {
            // Any exception, such as no activity matching the explicit class name, is logged and
            // leaves the result false.
            LOG.E("SinaWeiboStarter", "SinaWeiboStarter start() with exception: ", e);
        }
        return result;
    }

    public void setTrigger(boolean trigger) {
        mTrigger = trigger;
    }
    
    public boolean getTrigger() {
        return mTrigger;
    }

}
